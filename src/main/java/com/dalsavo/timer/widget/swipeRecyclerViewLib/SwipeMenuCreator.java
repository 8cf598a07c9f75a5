package com.dalsavo.timer.widget.swipeRecyclerViewLib;

/**
 * Fills the two side menus of a new row.
 */
public interface SwipeMenuCreator {
    /**
     * 创建条目的左右侧滑菜单
     *
     * @param leftMenu  shown when the row is swiped to the right
     * @param rightMenu shown when the row is swiped to the left
     * @param viewType  the row's view type; a menu left empty cannot be swiped open
     */
    void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType);
}
