/*
 * Sets up process-wide state once at start: it keeps the application context for static use,
 * installs the parser that reads server replies and counts the launch. The meta-data helpers read
 * through appContext, so they work only after onCreate has run.
 */
package com.dalsavo.timer;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dalsavo.timer.cache.AppSettings;
import com.dalsavo.timer.net.ApiResponseHandler;
import com.dalsavo.timer.net.ApiResponseParser;
import com.dalsavo.timer.util.AppConfig;

/**
 * The application: holds the process-wide context and the build's channel.
 */
public class GApplication extends Application {

    public static Context appContext;

    public static boolean debugMode = AppConfig.debug;

    /**
     * The store channel, read from the manifest's UMENG_CHANNEL meta-data on first use.
     */
    public static String channel;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        ApiResponseHandler.setParser(new ApiResponseParser());
        // Runs once per process start, not once per screen.
        AppSettings.incrementLaunchCount();
    }

    public static String getChannel() {
        if (channel == null) {
            // getMetaData returns an empty string when the key is missing, and that is not null,
            // so the lookup is never repeated.
            channel = getMetaData("UMENG_CHANNEL");
        }
        return channel;
    }

    /**
     * The channel the app was first published on; it gets its own splash image.
     */
    public static String getFirstPublish() {
        return getMetaData("FIRST_PUBLISH");
    }

    private static String getMetaData(String key) {
        try {
            ApplicationInfo info = appContext.getPackageManager().getApplicationInfo(
                    appContext.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                // String.valueOf is needed because a meta-data value can be parsed as a number; a
                // channel written as 1001, for example, arrives as an Integer.
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
