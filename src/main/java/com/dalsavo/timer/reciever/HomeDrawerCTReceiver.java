/*
 * Matches its own class-name action but gives the base class a null listener, so onReceive
 * forwards nothing unless a subclass assigns listener.
 */
package com.dalsavo.timer.reciever;

import android.content.Context;
import android.content.Intent;

public class HomeDrawerCTReceiver extends BaseBroadcastReceiver {

    protected HomeDrawerCTReceiver() {
        super(null);
    }

    @Override
    public String getFilterAction() {
        return "com.dalsavo.timer.reciever.HomeDrawerCTReceiver";
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }
}
