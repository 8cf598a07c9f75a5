/*
 * Delivers broadcasts whose action is this class's fully qualified name to the listener passed at
 * construction, through the base class's action check.
 */
package com.dalsavo.timer.reciever;

import android.content.Context;
import android.content.Intent;

public class LoginAndSyncDataCompleteReceiver extends BaseBroadcastReceiver {

    public LoginAndSyncDataCompleteReceiver(IntentHandler listener) {
        super(listener);
    }

    @Override
    public String getFilterAction() {
        return "com.dalsavo.timer.reciever.LoginAndSyncDataCompleteReceiver";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

    }
}
