/*
 * Hands broadcasts carrying this class's fully qualified name as action to the supplied
 * IntentHandler; senders must use exactly that string.
 */
package com.dalsavo.timer.reciever;

import android.content.Context;
import android.content.Intent;

public class ChangeThemeReceiver extends BaseBroadcastReceiver {

    public ChangeThemeReceiver(IntentHandler listener) {
        super(listener);
    }

    @Override
    public String getFilterAction() {
        return "com.dalsavo.timer.reciever.ChangeThemeReceiver";
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

    }
}
