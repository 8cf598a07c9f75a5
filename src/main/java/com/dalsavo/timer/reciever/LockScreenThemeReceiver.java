/*
 * Forwards the system ACTION_SCREEN_ON broadcast to the supplied handler; Android delivers that
 * action only to receivers registered in code.
 */
package com.dalsavo.timer.reciever;

import android.content.Context;
import android.content.Intent;

public class LockScreenThemeReceiver extends BaseBroadcastReceiver {

    public LockScreenThemeReceiver(IntentHandler listener) {
        super(listener);
    }

    @Override
    public String getFilterAction() {
        return Intent.ACTION_SCREEN_ON;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

    }
}
