/*
 * Forwards broadcasts whose action is this class's fully qualified name to the IntentHandler given
 * at construction, through the base class's action check.
 */
package com.dalsavo.timer.reciever;

import android.content.Context;
import android.content.Intent;

import com.dalsavo.timer.util.Logger;

public class ChageWorkNoiseReceiver extends BaseBroadcastReceiver {

    public ChageWorkNoiseReceiver(IntentHandler listener) {
        super(listener);
        // Writes one info log line for each instance created, before any broadcast arrives.
        Logger.logInfo("test","RefreshListReceiver");
    }

    @Override
    public String getFilterAction() {
        return "com.dalsavo.timer.reciever.ChageWorkNoiseReceiver";
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

    }
}
