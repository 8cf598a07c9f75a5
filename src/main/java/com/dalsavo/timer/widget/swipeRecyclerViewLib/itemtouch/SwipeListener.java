package com.dalsavo.timer.widget.swipeRecyclerViewLib.itemtouch;

import android.support.v7.widget.RecyclerView;

/**
 * Told of every selection change, after the callback's own super handling.
 */
public interface SwipeListener {
    /**
     * 条目的选中状态变化时调用
     *
     * @param viewHolder 被用户交互的itemView的ViewHolder
     * @param actionState 当前用户交互ItemView的状态
     */
    void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState);
}
