/*
 * Filters on the system ACTION_USER_PRESENT action but starts with a null listener, so matching
 * broadcasts reach no handler unless a subclass sets one.
 */
package com.dalsavo.timer.reciever;

import android.content.Context;
import android.content.Intent;

public class UnLockScreenThemeReceiver extends BaseBroadcastReceiver {

    protected UnLockScreenThemeReceiver() {
        super(null);
    }

    @Override
    public String getFilterAction() {
        return Intent.ACTION_USER_PRESENT;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

    }
}
