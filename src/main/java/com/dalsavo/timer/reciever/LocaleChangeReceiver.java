/*
 * Forwards the system ACTION_LOCALE_CHANGED broadcast to the supplied handler, so its owner can
 * react when the device language changes.
 */
package com.dalsavo.timer.reciever;

import android.content.Context;
import android.content.Intent;

public class LocaleChangeReceiver extends BaseBroadcastReceiver {

    public LocaleChangeReceiver(IntentHandler listener) {
        super(listener);
    }

    @Override
    public String getFilterAction() {
        return Intent.ACTION_LOCALE_CHANGED;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }
}
