/*
 * Callback that BaseBroadcastReceiver invokes with each intent whose action matches its filter.
 */
package com.dalsavo.timer.reciever;

import android.content.Intent;

public interface IntentHandler {

    void handleIntent(Intent intent);
}
