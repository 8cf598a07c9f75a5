/*
 * Wraps ItemTouchHelper around a SwipeItemTouchCallback that it creates itself. Each setter and
 * the getter are forwarded to that one callback, which holds all the drag and swipe settings and
 * listeners.
 */
package com.dalsavo.timer.widget.swipeRecyclerViewLib.itemtouch;

import android.support.v7.widget.helper.ItemTouchHelper;

public class SwipeItemTouchHelper extends ItemTouchHelper {
    private SwipeItemTouchCallback callback;

    /**
     * The public constructor delegates to the private one so that the same callback instance is
     * both handed to super and stored, since super(...) must be the first statement.
     */
    public SwipeItemTouchHelper() {
        this(new SwipeItemTouchCallback());
    }

    private SwipeItemTouchHelper(SwipeItemTouchCallback callback) {
        super(callback);
        // ItemTouchHelper has no public getter for its callback, so it is kept here.
        this.callback = callback;
    }

    /**
     * 注册条目移动拖拽监听
     */
    public void setItemMoveListener(ItemMoveListener listener) {
        callback.setItemMoveListener(listener);
    }

    /**
     * 注册自定义拖拽滑动标记
     */
    public void setSwipeFlagsProvider(SwipeFlagsProvider provider) {
        callback.setSwipeFlagsProvider(provider);
    }

    /**
     * 设置单行条目滑动删除开关 true(开), false(关)
     */
    public void setItemViewSwipeEnabled(boolean itemViewSwipeEnabled) {
        callback.setItemViewSwipeEnabled(itemViewSwipeEnabled);
    }

    /**
     * 设置长按拖拽开关 true(开), false(关)
     */
    public void setLongPressDragEnabled(boolean longPressDragEnabled) {
        callback.setLongPressDragEnabled(longPressDragEnabled);
    }

    /**
     * 监听条目选中状态的变化
     */
    public void setSwipeListener(SwipeListener swipeListener) {
        callback.setSwipeListener(swipeListener);
    }

    /**
     * 获取swipeListener
     */
    public SwipeListener getSwipeListener() {
        return callback.getSwipeListener();
    }
}
