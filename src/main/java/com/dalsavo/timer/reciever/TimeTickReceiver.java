/*
 * Reacts to the system time tick, sent once a minute, by running the base receiver's handling and
 * then updating BackTimeContarlService.
 */
package com.dalsavo.timer.reciever;

import android.content.Context;
import android.content.Intent;

import com.dalsavo.timer.service.BackTimeContarlService;

public class TimeTickReceiver extends BaseBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        BackTimeContarlService.update(context);
    }


    public TimeTickReceiver(ReceiverConfig.IActionListener listener) {
        super(listener);
    }

    @Override
    public String getAction() {
        // Android delivers ACTION_TIME_TICK only to receivers registered at runtime, not to ones
        // declared in the manifest.
        return Intent.ACTION_TIME_TICK;
    }
}
