/*
 * Forwards broadcasts with this class's fully qualified name as action to the handler given at
 * construction, and ignores every other action.
 */
package com.dalsavo.timer.reciever;

import android.content.Context;
import android.content.Intent;

public class FinishReceiver extends BaseBroadcastReceiver {

    public FinishReceiver(IntentHandler listener) {
        super(listener);
    }

    @Override
    public String getFilterAction() {
        return "com.dalsavo.timer.reciever.FinishReceiver";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }
}
