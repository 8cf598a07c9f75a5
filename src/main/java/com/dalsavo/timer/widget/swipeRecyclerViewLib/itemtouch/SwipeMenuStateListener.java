package com.dalsavo.timer.widget.swipeRecyclerViewLib.itemtouch;

import com.dalsavo.timer.widget.swipeRecyclerViewLib.SwipeMenuLayout;

/**
 * Reports that a SwipeMenuLayout's side menu has opened: the row's adapter position, then the
 * side, 1 for the left menu and -1 for the right one.
 */
public interface SwipeMenuStateListener {
    /**
     * 侧滑菜单状态变化的监听
     *
     * @param swipeMenuLayout SwipeMenuLayout
     */
    void onMenuStateChanged(SwipeMenuLayout swipeMenuLayout, int position, int direction);
}
