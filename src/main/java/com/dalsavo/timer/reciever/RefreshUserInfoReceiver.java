/*
 * Hands broadcasts whose action equals this class's fully qualified name to the IntentHandler
 * passed in at construction, and drops all others.
 */
package com.dalsavo.timer.reciever;

import android.content.Context;
import android.content.Intent;

public class RefreshUserInfoReceiver extends BaseBroadcastReceiver {

    public RefreshUserInfoReceiver(IntentHandler listener) {
        super(listener);
    }

    @Override
    public String getFilterAction() {
        return "com.dalsavo.timer.reciever.RefreshUserInfoReceiver";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

    }
}
