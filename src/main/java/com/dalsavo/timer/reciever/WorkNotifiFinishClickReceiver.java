/*
 * Delivers broadcasts whose action is this class's fully qualified name to the supplied
 * IntentHandler, through the action check in BaseBroadcastReceiver.
 */
package com.dalsavo.timer.reciever;

import android.content.Context;
import android.content.Intent;

public class WorkNotifiFinishClickReceiver extends BaseBroadcastReceiver {

    public WorkNotifiFinishClickReceiver(IntentHandler listener) {
        super(listener);
    }
    @Override
    public String getFilterAction() {
        return "com.dalsavo.timer.reciever.WorkNotifiFinishClickReceiver";
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

    }
}
