/*
 * Keeps a content view sized to the part of the window the soft keyboard leaves visible. attachTo
 * registers a global layout listener, and on each layout pass the view's height is set to the
 * visible frame height when the keyboard is judged open. Otherwise it is set back to the root
 * view's full height.
 */
package com.dalsavo.timer.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * This class is used to solve the issue of that the input area is covered by keyboard
 */

public class KeyboardAdjuster {

    private int visibleHeight;
    private View contentView;
    private ViewGroup.MarginLayoutParams layoutParams;
    private boolean removeAfterFirstLayout = false;

    /**
     * Attach to target activity
     */
    public static KeyboardAdjuster attachTo(Activity activity, int contentViewId) {
        return new KeyboardAdjuster(activity, contentViewId);
    }

    private KeyboardAdjuster(Activity activity, int contentViewId) {
        removeAfterFirstLayout = false;
        FrameLayout content = activity.findViewById(android.R.id.content);
        // An id of 0 or less means the first child of the activity's content frame.
        if (contentViewId <= 0) {
            contentView = content.getChildAt(0);
        } else {
            contentView = content.findViewById(contentViewId);
        }
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        // The view's layout params must be MarginLayoutParams, or this cast throws
        // ClassCastException.
        layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
    }

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            adjustContentHeight();
            if (removeAfterFirstLayout) {
                contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }
    };

    private void adjustContentHeight() {

        int visibleFrameHeight = getVisibleHeight();
        // Reacts only when the visible height changed since the last pass; visibleHeight starts at
        // 0, so the first layout always adjusts.
        if (visibleFrameHeight != visibleHeight) {
            int contentHeight = contentView.getRootView().getHeight();
            int frameHeightDiff = contentHeight - visibleFrameHeight;
            // the keyboard counts as shown when it hides more than a quarter of the root view
            if (frameHeightDiff > contentHeight / 4) {
                // With a 2000 px root and 1200 px visible, the difference is 800, above 500, so
                // the height becomes 1200; with 1900 px visible, the difference is 100 and the
                // height is the full 2000.
                layoutParams.height = contentHeight - frameHeightDiff;
            } else {
                layoutParams.height = contentHeight;
            }
            contentView.requestLayout();
            // Recording the new height lets the layout pass triggered by requestLayout see no
            // change and return without adjusting again.
            visibleHeight = visibleFrameHeight;
        }
    }

    private int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }
}
