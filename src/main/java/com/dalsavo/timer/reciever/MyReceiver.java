/*
 * Handles JPush broadcasts: it logs each one with its extras, and it reposts a
 * notification-received broadcast as a system notification that opens DrawerActivity. onReceive
 * looks up the NotificationManager once per instance and logs the bundle through
 * buildExtrasString. It builds and posts the notification only for ACTION_NOTIFICATION_RECEIVED.
 * buildExtrasString reads each extra with the type its key needs and expands the JSON extra
 * payload into one line per field. After posting, a preference value is written through PrefsUtil.
 */
package com.dalsavo.timer.reciever;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.dalsavo.timer.GApplication;
import com.dalsavo.timer.R;
import com.dalsavo.timer.util.Logger;
import com.dalsavo.timer.util.PrefsUtil;
import com.dalsavo.timer.ui.main.DrawerActivity;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {

    /**
     * Looked up on the first broadcast this instance handles and reused after that.
     */
    private NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Any exception, including a null extras bundle, ends handling without posting, and is
        // logged.
        try {
            Bundle bundle = intent.getExtras();
            Logger.logDebug("JPush", intent.getAction());
            Logger.logDebug("JPush", "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + buildExtrasString(bundle));
            Logger.logWarning("JPush", "title:" + bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
            Logger.logWarning("JPush", "extra:" + bundle.getString(JPushInterface.EXTRA_EXTRA));
            Logger.logWarning("JPush", "message:" + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            // Bundle.getInt returns 0 when the id is absent; posting under an id that is already
            // shown replaces that notification rather than adding another.
            int notifiyId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            // Other JPush actions are only logged above.
            if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                Notification.Builder builder = new Notification.Builder(GApplication.appContext);
                // Since Android O a notification shows only on a channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Creating a channel whose id already exists adds no duplicate, so this runs
                    // on every push.
                    notificationManager.createNotificationChannel(new NotificationChannel("push",
                            GApplication.appContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
                    builder.setChannelId("push");
                }
                builder.setSmallIcon(R.mipmap.ic_notifi);
                Intent launchIntent = new Intent(GApplication.appContext, DrawerActivity.class);
                // Request code 0 with FLAG_UPDATE_CURRENT makes every push reuse one
                // PendingIntent, which is updated in place.
                PendingIntent pi = PendingIntent.getActivity(GApplication.appContext, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pi);
                builder.setColor(GApplication.appContext.getResources().getColor(R.color.t0level0));
                builder.setWhen(0);
                builder.setContentTitle(GApplication.appContext.getString(R.string.app_name));
                // The pushed alert becomes the body, and the title is always the app name rather
                // than the pushed title logged above.
                builder.setContentText(bundle.getString(JPushInterface.EXTRA_ALERT));
                notificationManager.notify(notifiyId, builder.build());
                // This runs only after notify returns, so an exception earlier in the block leaves
                // the stored value unchanged.
                PrefsUtil.putString(GApplication.appContext, "043", "0");
            }
        } catch (Exception e) {
            Logger.logErrorWithException("JPush", "[MyReceiver] onReceive failed", e);
        }
    }


    /**
     * Builds a multi-line dump of the bundle for logging, one "key:..., value:..." line per extra;
     * a null bundle throws here, and onReceive's catch absorbs it.
     */
    private static String buildExtrasString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // The notification id and connection-change extras are int and boolean, so they are
            // read with matching getters instead of getString.
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                // A missing or empty JSON payload adds no line and moves on to the next key.
                if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                    Logger.logInfo("JPush", "This message has no Extra data");
                    continue;
                }

                try {
                    // Each top-level field becomes its own line: the payload {"a":"1","b":"2"}
                    // adds the lines [a - 1] and [b - 2] under the EXTRA_EXTRA key, with optString
                    // turning non-string values into text.
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // Malformed JSON drops only this extra's lines, and the loop goes on with the
                    // remaining keys.
                    Logger.logError("JPush", "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
}
