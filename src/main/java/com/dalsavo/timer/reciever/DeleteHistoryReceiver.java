/*
 * Delivers broadcasts whose action equals this class's fully qualified name to the listener passed
 * in; other actions are ignored by the base check.
 */
package com.dalsavo.timer.reciever;

import android.content.Context;
import android.content.Intent;

public class DeleteHistoryReceiver extends BaseBroadcastReceiver {

    public DeleteHistoryReceiver(IntentHandler listener) {
        super(listener);
    }

    @Override
    public String getFilterAction() {
        return "com.dalsavo.timer.reciever.DeleteHistoryReceiver";
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

    }
}
