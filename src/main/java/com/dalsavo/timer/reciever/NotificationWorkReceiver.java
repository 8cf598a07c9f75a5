/*
 * Matches its own class-name action but passes a null listener to the base class, so nothing is
 * forwarded unless a subclass sets listener.
 */
package com.dalsavo.timer.reciever;

import android.content.Context;
import android.content.Intent;

public class NotificationWorkReceiver extends BaseBroadcastReceiver {

    protected NotificationWorkReceiver() {
        super(null);
    }

    @Override
    public String getFilterAction() {
        return "com.dalsavo.timer.reciever.NotificationWorkReceiver";
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

    }
}
