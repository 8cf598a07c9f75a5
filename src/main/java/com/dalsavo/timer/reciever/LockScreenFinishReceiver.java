/*
 * Hands broadcasts whose action is this class's fully qualified name to the listener given at
 * construction; any other action is dropped.
 */
package com.dalsavo.timer.reciever;

import android.content.Context;
import android.content.Intent;

public class LockScreenFinishReceiver extends BaseBroadcastReceiver {
    public LockScreenFinishReceiver(IntentHandler listener) {
        super(listener);
    }
    @Override
    public String getFilterAction() {
        return "com.dalsavo.timer.reciever.LockScreenFinishReceiver";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

    }
}
