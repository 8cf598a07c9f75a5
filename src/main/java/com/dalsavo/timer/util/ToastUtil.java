package com.dalsavo.timer.util;

import android.content.Context;
import android.widget.Toast;

import com.dalsavo.timer.GApplication;

/**
 * Toast Util is used to show toast.
 */
public class ToastUtil {
    private static Toast toast = null;

    /**
     * The last shown content should not be duplicate within one second
     */
    private static String lastMessage = "";

    private static long lastShownTime = 0l;

    public static void initToast(Context context) {
        if (toast == null) {
            toast = Toast.makeText(context, null, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Show toast with message
     * @param resId the id of message to show
     */
    public static void showToast(int resId) {
        showToast(GApplication.appContext.getString(resId));
    }

    public static void showToast(String msg) {
        // Always uses LENGTH_LONG.
        showToastInternal(msg, Toast.LENGTH_LONG);
    }

    private static void showToastInternal(String message, int duration) {
        if (message == null) {
            return;
        }

        long now = System.currentTimeMillis();
        // The same text within 1000 ms is dropped; different text shows at once. For example, "a"
        // at 0 ms and again at 800 ms shows once, and again at 1000 ms shows twice.
        if (now - lastShownTime >= 1000l || !lastMessage.equals(message)) {
            lastMessage = message;
            lastShownTime = System.currentTimeMillis();
            // A new Toast is made on every call, using the application context.
            Toast.makeText(GApplication.appContext, lastMessage, duration).show();
        }
    }

}
