/*
 * Touch callback given the view and raw event; true consumes it.
 */
package com.dalsavo.timer.adapter;

import android.view.MotionEvent;
import android.view.View;

public interface OnItemTouchListener<T> {

    boolean onItemTouch(View view, MotionEvent event);
}
