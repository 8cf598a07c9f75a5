/*
 * Subclasses TwinklingRefreshLayout without changing its behaviour; each constructor is only
 * passed through.
 */
package com.dalsavo.timer.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

/**
 * The refresh layout wrapping the app's lists (tlrly, tlrly_main, tlrly_history), used only for
 * the bounce at the list's ends.
 */
public class MyTwinklingRefreshLayout extends TwinklingRefreshLayout {

    /**
     * For creating the layout in code.
     */
    public MyTwinklingRefreshLayout(Context context) {
        super(context);
    }

    /**
     * The constructor that layout inflation calls, with the attributes from the XML.
     */
    public MyTwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
