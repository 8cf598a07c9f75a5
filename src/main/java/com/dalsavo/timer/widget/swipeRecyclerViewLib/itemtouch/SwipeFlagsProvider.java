/*
 * Lets callers supply their own drag and swipe direction flags for each row, replacing the
 * layout-based defaults.
 */
package com.dalsavo.timer.widget.swipeRecyclerViewLib.itemtouch;

import android.support.v7.widget.RecyclerView;

public interface SwipeFlagsProvider {

    /**
     * 自定义拖拽标记回调
     */
    int getDragFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

    /**
     * 自定义滑动删除标记回调
     */
    int getSwipeFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);
}
