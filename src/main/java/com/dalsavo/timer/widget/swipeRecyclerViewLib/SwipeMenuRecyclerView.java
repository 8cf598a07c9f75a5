/*
 * Keeps the menu creator and pushes it into whichever SwipeMenuAdapter the list holds, whether the
 * adapter or the creator is set first. Drag support comes from a SwipeItemTouchHelper that the
 * first of the three setters needing it makes and attaches, so a list that never calls them has
 * none. The swipe scroll listener is only stored here; each SwipeMenuLayout reads it while
 * following the finger.
 */
package com.dalsavo.timer.widget.swipeRecyclerViewLib;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.dalsavo.timer.widget.swipeRecyclerViewLib.itemtouch.ItemMoveListener;
import com.dalsavo.timer.widget.swipeRecyclerViewLib.itemtouch.SwipeItemTouchHelper;
import com.dalsavo.timer.widget.swipeRecyclerViewLib.itemtouch.SwipeListener;

/**
 * RecyclerView whose rows open side menus when swiped (see SwipeMenuAdapter) and move when
 * long-pressed and dragged (through a SwipeItemTouchHelper attached on first use).
 */
public class SwipeMenuRecyclerView extends RecyclerView {

    /**
     * Null until one of the drag or listener setters runs.
     */
    private SwipeItemTouchHelper itemTouchHelper;
    private SwipeMenuCreator swipeMenuCreator;
    private SwipeScrollListener swipeScrollListener;

    public SwipeMenuRecyclerView(Context context) {
        super(context);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private SwipeItemTouchHelper getItemTouchHelper() {
        if (itemTouchHelper == null) {
            itemTouchHelper = new SwipeItemTouchHelper();
            itemTouchHelper.attachToRecyclerView(this);
        }
        return itemTouchHelper;
    }

    /**
     * Null switches the side menus off until a creator is set again.
     */
    public void setSwipeMenuCreator(SwipeMenuCreator swipeMenuCreator) {
        this.swipeMenuCreator = swipeMenuCreator;
        // Rows that already have menus keep them. Rows made or first bound after this get menus
        // from a new non-null creator, while a null creator stops every row from starting a swipe.
        if (getAdapter() instanceof SwipeMenuAdapter) {
            ((SwipeMenuAdapter) getAdapter()).setSwipeMenuCreator(swipeMenuCreator);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Set before super.setAdapter, so the adapter has the creator before any of its rows is
        // created.
        if (adapter instanceof SwipeMenuAdapter) {
            ((SwipeMenuAdapter) adapter).setSwipeMenuCreator(swipeMenuCreator);
        }
        super.setAdapter(adapter);
    }

    public void setLongPressDragEnabled(boolean longPressDragEnabled) {
        getItemTouchHelper().setLongPressDragEnabled(longPressDragEnabled);
    }

    public void setOnItemMoveListener(ItemMoveListener listener) {
        getItemTouchHelper().setItemMoveListener(listener);
    }

    public void setOnItemStateChangedListener(SwipeListener listener) {
        getItemTouchHelper().setSwipeListener(listener);
    }

    /**
     * Told of each step of a row being swiped sideways.
     */
    public void setSwipeScrollListener(SwipeScrollListener listener) {
        this.swipeScrollListener = listener;
    }

    SwipeScrollListener getSwipeScrollListener() {
        return swipeScrollListener;
    }
}
