/*
 * Passes broadcasts carrying this class's fully qualified name as action on to the supplied
 * IntentHandler, leaving all other actions unhandled.
 */
package com.dalsavo.timer.reciever;

import android.content.Context;
import android.content.Intent;

public class LockScreenRefreshReceiver extends BaseBroadcastReceiver {

    public LockScreenRefreshReceiver(IntentHandler listener) {
        super(listener);
    }

    @Override
    public String getFilterAction() {
        return "com.dalsavo.timer.reciever.LockScreenRefreshReceiver";
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

    }
}
