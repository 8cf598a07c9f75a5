/*
 * Passes a received broadcast to an IntentHandler only when the intent's action equals the string
 * the subclass returns from getFilterAction.
 */
package com.dalsavo.timer.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BaseBroadcastReceiver extends BroadcastReceiver {

    protected IntentHandler listener;

    public abstract String getFilterAction();

    public BaseBroadcastReceiver(IntentHandler listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the filter string tolerates a null intent action, so getFilterAction
        // must never return null.
        if (getFilterAction().equals(intent.getAction()) && listener != null) {
            listener.handleIntent(intent);
        }
    }
}
