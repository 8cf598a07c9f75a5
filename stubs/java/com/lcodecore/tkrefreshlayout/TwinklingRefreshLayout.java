package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A stand-in for TwinklingRefreshLayout (com.lcodecore:tkrefreshlayout), which no registry serves.
 * It has only the setters the app calls. The app sets no refresh listener and asks only for the
 * list's bounce at its ends, so this layout hands that to the platform's own over-scroll effect on
 * the list it wraps: on while pure-scroll mode, refresh or load-more is on, off when all are off.
 */
public class TwinklingRefreshLayout extends FrameLayout {

    private boolean pureScrollModeOn;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;

    public TwinklingRefreshLayout(Context context) {
        super(context);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPureScrollModeOn(boolean pureScrollModeOn) {
        this.pureScrollModeOn = pureScrollModeOn;
        applyOverScroll();
    }

    public void setEnableRefresh(boolean enableRefresh) {
        this.enableRefresh = enableRefresh;
        applyOverScroll();
    }

    public void setEnableLoadmore(boolean enableLoadmore) {
        this.enableLoadmore = enableLoadmore;
        applyOverScroll();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        applyOverScroll();
    }

    private void applyOverScroll() {
        int mode = pureScrollModeOn || enableRefresh || enableLoadmore ? View.OVER_SCROLL_ALWAYS : View.OVER_SCROLL_NEVER;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOverScrollMode(mode);
        }
    }
}
