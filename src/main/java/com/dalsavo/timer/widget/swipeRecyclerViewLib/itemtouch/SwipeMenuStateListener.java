package com.dalsavo.timer.widget.swipeRecyclerViewLib.itemtouch;

import com.dalsavo.timer.widget.swipeRecyclerViewLib.SwipeMenuLayout;

/**
 * Reports a SwipeMenuLayout's side-menu changes along with a state and a code.
 */
public interface SwipeMenuStateListener {
    /**
     * 侧滑菜单状态变化的监听
     *
     * @param swipeMenuLayout SwipeMenuLayout
     */
    void onMenuStateChanged(SwipeMenuLayout swipeMenuLayout, int state, int code);
}
