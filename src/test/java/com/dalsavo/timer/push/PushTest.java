/*
 * Delivers a JPush notification-received broadcast to the app's own package and checks the result.
 * A notification is posted under the pushed id 7 with the alert as its text, and the preference
 * "043" reads "0". Its content intent, when sent, starts DrawerActivity as the application's next
 * activity. The short idle lets the receiver run before the checks.
 */
package com.dalsavo.timer.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dalsavo.timer.GApplication;
import com.dalsavo.timer.TestUtil;
import com.dalsavo.timer.ui.main.DrawerActivity;
import com.dalsavo.timer.util.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void pushPostsANotificationThatOpensTheMainScreen() throws Exception {
        Context context = GApplication.appContext;
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .setPackage(context.getPackageName())
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7)
                .putExtra(JPushInterface.EXTRA_ALERT, "Time for a break");
        context.sendBroadcast(push);
        TestUtil.idleFor(100);

        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification notification = notifications.getNotification(7);
        assertEquals("Time for a break",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("0", PrefsUtil.getString(context, "043"));

        // Sending the pending intent records the start on the application's shadow, which is where
        // the next line looks.
        notification.contentIntent.send();
        Intent opened = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(DrawerActivity.class.getName(), opened.getComponent().getClassName());
    }
}
