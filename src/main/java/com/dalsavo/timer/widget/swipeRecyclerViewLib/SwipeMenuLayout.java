/*
 * Holds the row's content as its first child and up to two menu LinearLayouts laid out just past
 * its edges. A menu is revealed by scrolling the whole layout with scrollTo, not by moving the
 * children. onInterceptTouchEvent decides when a sideways drag beats the list. onTouchEvent then
 * follows the finger within the menu widths and, on release, hands the velocity to settle. settle
 * and the close calls end in smoothScrollTo, whose end position goes to onSettled, the only method
 * that reports a menu state.
 */
package com.dalsavo.timer.widget.swipeRecyclerViewLib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalsavo.timer.widget.swipeRecyclerViewLib.itemtouch.SwipeMenuStateListener;

/**
 * A list row with a side menu on each edge. Swiping the row sideways scrolls it over the menu;
 * released past half of the menu (or flung), the menu opens fully, and only then the adapter's
 * SwipeMenuStateListener is told, with 1 for the left menu and -1 for the right one. Closing tells
 * no one.
 */
public class SwipeMenuLayout extends FrameLayout {

    public static final int DEFAULT_SCROLLER_DURATION = 200;

    private SwipeMenuAdapter adapter;
    private int viewType;
    private View contentView;
    private LinearLayout leftMenuView;
    private LinearLayout rightMenuView;
    /**
     * Stops a rebind from adding a second pair of menu views.
     */
    private boolean menusCreated;

    private int touchSlop;
    private int minFlingVelocity;
    /**
     * Where the gesture began, for the slop test; lastX and lastY instead move with each step of a
     * drag.
     */
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean swiping;
    private VelocityTracker velocityTracker;
    private ValueAnimator scrollAnimator;

    /**
     * 0 closed, 1 left menu open, -1 right menu open.
     */
    private int openState;

    public SwipeMenuLayout(Context context) {
        super(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // a flick, well above the slowest fling the platform counts
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 8;
    }

    void setContentView(SwipeMenuAdapter adapter, View view, int viewType) {
        this.adapter = adapter;
        this.viewType = viewType;
        this.contentView = view;
        // The content keeps the height from its own layout params, if it has any, but always fills
        // the row's width.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height));
    }

    /**
     * Asks the creator for the two menus, once per row.
     */
    void createMenus(SwipeMenuCreator creator) {
        if (menusCreated) {
            return;
        }
        menusCreated = true;
        SwipeMenu leftMenu = new SwipeMenu();
        SwipeMenu rightMenu = new SwipeMenu();
        creator.onCreateMenu(leftMenu, rightMenu, viewType);
        // A menu view stays null when its side got no items; canSwipe, measuring and layout all
        // check for that.
        leftMenuView = createMenuView(leftMenu);
        rightMenuView = createMenuView(rightMenu);
    }

    private LinearLayout createMenuView(SwipeMenu menu) {
        if (menu.getMenuItems().isEmpty()) {
            return null;
        }
        LinearLayout menuView = new LinearLayout(getContext());
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        // The menu's width is the sum of its items' widths. Two 80 px items make a 160 px menu,
        // which is also how far the row can scroll that way.
        int width = 0;
        for (SwipeMenuItem item : menu.getMenuItems()) {
            menuView.addView(item.createView());
            width += item.getWidth();
        }
        addView(menuView, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        return menuView;
    }

    private int getMenuWidth(View menuView) {
        // Read from the layout params set in createMenuView, so the width is known before any
        // layout pass.
        return menuView == null ? 0 : menuView.getLayoutParams().width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the content sets the row's size. The menus are then measured exactly at their own
        // width and the row's height, so they never make the row taller.
        measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
        int width = resolveSize(contentView.getMeasuredWidth(), widthMeasureSpec);
        int height = contentView.getMeasuredHeight();
        setMeasuredDimension(width, height);
        for (View menuView : new View[]{leftMenuView, rightMenuView}) {
            if (menuView != null) {
                menuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(menuView), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        contentView.layout(0, 0, width, height);
        // the menus wait beyond the two edges until the row scrolls over them
        if (leftMenuView != null) {
            // A negative scrollX brings the left menu in: with a 160 px left menu, scrollX -160
            // shows all of it.
            leftMenuView.layout(-getMenuWidth(leftMenuView), 0, 0, height);
        }
        if (rightMenuView != null) {
            rightMenuView.layout(width, 0, width + getMenuWidth(rightMenuView), height);
        }
    }

    /**
     * A swipe may start while the list has a creator (it takes it away during a drag) and there
     * is a menu on the side the finger uncovers, or an open menu to push back.
     */
    private boolean canSwipe(float dx) {
        if (adapter == null || adapter.getSwipeMenuCreator() == null) {
            return false;
        }
        // dx > 0 is a finger moving right, which lowers scrollX. It either pushes back an open
        // right menu or uncovers the left one.
        if (dx > 0) {
            return getScrollX() > 0 || leftMenuView != null;
        }
        return getScrollX() < 0 || rightMenuView != null;
    }

    private boolean startSwipeIfMoved(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // A swipe needs more sideways movement than the slop and more sideways than vertical
        // movement. With a slop of 24, dx 30 and dy 10 start a swipe, while dx 30 and dy 40 do
        // not.
        if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && canSwipe(dx)) {
            swiping = true;
            lastX = ev.getX();
            lastY = ev.getY();
            // A running open or close animation would fight the finger, so it is stopped.
            if (scrollAnimator != null) {
                scrollAnimator.cancel();
            }
            ViewParent parent = getParent();
            if (parent != null) {
                // Keeps the RecyclerView from taking the rest of the gesture as a vertical scroll.
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return swiping;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // For the return below: with the right menu open at scrollX 160 in a 1080 px row,
                // a tap at x 500 maps to 660 on the content, so it is taken here, and its release
                // closes the menu. A tap at x 1000 maps to 1160, which is on the menu, so it goes
                // through to the button.
                swiping = false;
                // a tap on the row while a menu is open only closes the menu
                return getScrollX() != 0 && ev.getX() + getScrollX() >= 0 && ev.getX() + getScrollX() <= getWidth();
            case MotionEvent.ACTION_MOVE:
                return startSwipeIfMoved(ev);
            default:
                return swiping;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            // Obtained for each gesture and recycled on release or cancel.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Claiming the down keeps the rest of the gesture coming here. A row with no menus
                // and nothing open lets it go.
                return leftMenuView != null || rightMenuView != null || getScrollX() != 0;
            case MotionEvent.ACTION_MOVE:
                if (startSwipeIfMoved(ev)) {
                    // lastX minus the new x: a finger moving left gives a positive step and
                    // scrolls towards the right menu.
                    int dx = (int) (lastX - ev.getX());
                    int dy = (int) (ev.getY() - lastY);
                    // Clamped to the menus. With no left menu and a 160 px right one, scrollX
                    // stays between 0 and 160, so dragging right from closed does nothing.
                    int scrollX = Math.max(-getMenuWidth(leftMenuView), Math.min(getMenuWidth(rightMenuView), getScrollX() + dx));
                    scrollTo(scrollX, 0);
                    lastX = ev.getX();
                    lastY = ev.getY();
                    if (getParent() instanceof SwipeMenuRecyclerView) {
                        SwipeScrollListener listener = ((SwipeMenuRecyclerView) getParent()).getSwipeScrollListener();
                        // The listener gets the finger's own deltas and the side being shown, 1
                        // for left and -1 for right, as in openState.
                        if (listener != null) {
                            listener.onSwipeScroll(new SwipeScrollInfo(this, getAdapterPosition(), scrollX), -dx, dy, Integer.signum(-scrollX));
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A units value of 1000 gives pixels per second. A cancelled gesture counts as
                // still, so it settles by position alone.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = ev.getActionMasked() == MotionEvent.ACTION_UP ? velocityTracker.getXVelocity() : 0;
                velocityTracker.recycle();
                velocityTracker = null;
                if (swiping) {
                    swiping = false;
                    settle(velocityX);
                } else if (getScrollX() != 0) {
                    // A tap with no swipe on an open row closes it.
                    smoothCloseMenu(DEFAULT_SCROLLER_DURATION);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Past half of the menu, or flung towards it, the menu opens; otherwise the row goes back.
     */
    private void settle(float velocityX) {
        int scrollX = getScrollX();
        if (scrollX > 0) {
            int menuWidth = getMenuWidth(rightMenuView);
            // With a 160 px right menu, a release at 90 opens it and a release at 70 closes it.
            // Flung left faster than minFlingVelocity it opens even at 10; flung right that fast
            // it closes even at 150.
            boolean open = velocityX < -minFlingVelocity || (velocityX <= minFlingVelocity && scrollX > menuWidth / 2);
            smoothScrollTo(open ? menuWidth : 0, DEFAULT_SCROLLER_DURATION);
        } else if (scrollX < 0) {
            int menuWidth = getMenuWidth(leftMenuView);
            boolean open = velocityX > minFlingVelocity || (velocityX >= -minFlingVelocity && -scrollX > menuWidth / 2);
            smoothScrollTo(open ? -menuWidth : 0, DEFAULT_SCROLLER_DURATION);
        } else {
            onSettled(0);
        }
    }

    private void smoothScrollTo(final int targetX, int duration) {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        // No animation for a zero duration or when the row is already there; onSettled runs at
        // once.
        if (duration <= 0 || getScrollX() == targetX) {
            scrollTo(targetX, 0);
            onSettled(targetX);
            return;
        }
        scrollAnimator = ValueAnimator.ofInt(getScrollX(), targetX).setDuration(duration);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        scrollAnimator.addListener(new AnimatorListenerAdapter() {
            // One flag per animation. onAnimationEnd also runs after a cancel, and a cancelled
            // scroll must not report a position it never reached.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    onSettled(targetX);
                }
            }
        });
        scrollAnimator.start();
    }

    /**
     * Tells the listener when a menu has just opened fully.
     */
    private void onSettled(int scrollX) {
        // The sign of -scrollX gives the same 1, -1 or 0 as openState.
        int state = Integer.signum(-scrollX);
        // Only a change to an open side is reported, so closing is silent and settling again on
        // the same open side tells no one twice.
        if (state != 0 && state != openState) {
            openState = state;
            SwipeMenuStateListener listener = adapter == null ? null : adapter.getSwipeMenuStateListener();
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onMenuStateChanged(this, position, state);
            }
        }
        openState = state;
    }

    private int getAdapterPosition() {
        if (getParent() instanceof RecyclerView) {
            return ((RecyclerView) getParent()).getChildAdapterPosition(this);
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Closes the open menu over the default duration.
     */
    public void closeMenu() {
        smoothCloseMenu(DEFAULT_SCROLLER_DURATION);
    }

    /**
     * Closes the open menu over the given time; 0 closes it at once.
     */
    public void smoothCloseMenu(int duration) {
        // Closing ends in onSettled(0), which resets openState without calling the listener.
        smoothScrollTo(0, duration);
    }
}
