/*
 * Forwards broadcasts carrying this class's fully qualified name as action to the listener given
 * at construction; other actions go unhandled.
 */
package com.dalsavo.timer.reciever;

import android.content.Context;
import android.content.Intent;

public class WorkButtonClickReceiver extends BaseBroadcastReceiver {

    public WorkButtonClickReceiver(IntentHandler listener) {
        super(listener);
    }

    @Override
    public String getFilterAction() {
        return "com.dalsavo.timer.reciever.WorkButtonClickReceiver";
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

    }
}
