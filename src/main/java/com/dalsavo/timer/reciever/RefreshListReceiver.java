/*
 * Forwards broadcasts whose action is this class's fully qualified name to the IntentHandler given
 * at construction.
 */
package com.dalsavo.timer.reciever;

import android.content.Context;
import android.content.Intent;

import com.dalsavo.timer.util.Logger;

public class RefreshListReceiver extends BaseBroadcastReceiver {

    public RefreshListReceiver(IntentHandler listener) {
        super(listener);
        // Writes an info log line each time an instance is created.
        Logger.logInfo("test","RefreshListReceiver");
    }

    @Override
    public String getFilterAction() {
        return "com.dalsavo.timer.reciever.RefreshListReceiver";
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

    }
}
