/*
 * Holds back each batch of item animations on the main thread by a whole number of add durations.
 */
package com.dalsavo.timer.animator;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.DefaultItemAnimator;

/**
 * The lists' item animator: the default fades and moves, whose pending animations can be held
 * back by a number of add durations (setDelay), e.g. so that a row inserted at the top appears
 * after the list has scrolled there.
 */
public class HistoryItemAnimator extends DefaultItemAnimator {

    private int delay;

    /**
     * The main looper, because RecyclerView animations must run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The next animations wait delay times the add duration; 0 runs them at once.
     */
    public void setDelay(int delay) {
        this.delay = delay;
    }

    @Override
    public void runPendingAnimations() {
        if (delay > 0) {
            // The delay is kept after the run, so every later batch waits too until setDelay(0);
            // with an add duration of 120 ms, a delay of 2 waits 240 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    HistoryItemAnimator.super.runPendingAnimations();
                }
            }, delay * getAddDuration());
        } else {
            super.runPendingAnimations();
        }
    }
}
