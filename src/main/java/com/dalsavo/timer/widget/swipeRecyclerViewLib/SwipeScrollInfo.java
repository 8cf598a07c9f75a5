/*
 * Carries one swipe step's row to a SwipeScrollListener in three final fields; the constructor is
 * package-private, so only classes in this package build one.
 */
package com.dalsavo.timer.widget.swipeRecyclerViewLib;

/**
 * The row a swipe step belongs to: its layout, its adapter position and how far it is scrolled
 * (positive shows the right menu, negative the left one).
 */
public class SwipeScrollInfo {
    public final SwipeMenuLayout layout;
    public final int position;
    public final int scrollX;

    SwipeScrollInfo(SwipeMenuLayout layout, int position, int scrollX) {
        this.layout = layout;
        this.position = position;
        this.scrollX = scrollX;
    }
}
