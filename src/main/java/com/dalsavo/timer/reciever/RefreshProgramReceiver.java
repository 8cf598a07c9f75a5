/*
 * Passes broadcasts with this class's fully qualified name as action to the supplied listener; the
 * base check ignores every other action.
 */
package com.dalsavo.timer.reciever;

import android.content.Context;
import android.content.Intent;

public class RefreshProgramReceiver extends BaseBroadcastReceiver {

    public RefreshProgramReceiver(IntentHandler listener) {
        super(listener);
    }

    @Override
    public String getFilterAction() {
        return "com.dalsavo.timer.reciever.RefreshProgramReceiver";
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

    }
}
