package com.dalsavo.timer.widget.swipeRecyclerViewLib;

/**
 * Told of every step of a finger swiping a row sideways.
 */
public interface SwipeScrollListener {
    /**
     * @param dragInfo      the row being swiped
     * @param dx            horizontal distance of this step, in px
     * @param dy            vertical distance of this step, in px
     * @param swipeEdgeType the side whose menu shows: -1 right, 1 left, 0 none
     */
    void onSwipeScroll(SwipeScrollInfo dragInfo, int dx, int dy, int swipeEdgeType);
}
