/*
 * Abstract base whose instances start with a null listener; subclasses supply the action and must
 * set listener for dispatch.
 */
package com.dalsavo.timer.reciever;

public abstract class MulBaseBroadcastReceiver extends BaseBroadcastReceiver {

    protected MulBaseBroadcastReceiver() {
        super(null);
    }
}
