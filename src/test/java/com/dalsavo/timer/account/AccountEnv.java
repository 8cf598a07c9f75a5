/*
 * Static setup shared by the account tests. startServer starts ApiServer on a free port and points
 * the app's API, WeChat and Facebook addresses at it, through system properties and by rewriting
 * ApiUrls' fields through reflection. resetApp wipes the app-wide statics that one test leaves
 * behind for the next. The remaining helpers drive the UI through Robolectric shadows: they start
 * the app, open Settings rows, register platform packages with the shadow package manager, and
 * replay WeChat responses the way its SDK delivers them. They also read the app's database as text
 * rows.
 */
package com.dalsavo.timer.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;

import com.dalsavo.timer.GApplication;
import com.dalsavo.timer.R;
import com.dalsavo.timer.TestUtil;
import com.dalsavo.timer.api.DbHelper;
import com.dalsavo.timer.cache.ApiUrls;
import com.dalsavo.timer.cache.AppSettings;
import com.dalsavo.timer.googleplay.util.IabHelper;
import com.dalsavo.timer.googleplay.util.SkuLists;
import com.dalsavo.timer.net.request.DataSyncManager;
import com.dalsavo.timer.server.ApiServer;
import com.dalsavo.timer.share.ShareManager;
import com.dalsavo.timer.ui.SplashActivity;
import com.dalsavo.timer.ui.main.DrawerActivity;
import com.dalsavo.timer.util.ToastUtil;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the account tests share: the server stand-in on a free local port with the app pointed at
 * it, a clean start, and the platforms' apps and answers.
 */
final class AccountEnv {

    private AccountEnv() {
    }

    static ApiServer startServer() throws Exception {
        // Port 0 asks the system for any free port; the addresses set below append paths straight
        // onto getAddress.
        ApiServer server = ApiServer.start(0);
        String address = server.getAddress();
        System.setProperty("timer.api.base", address + "api/");
        System.setProperty("timer.wx.api", address);
        System.setProperty("timer.fb.graph", address);
        // ApiUrls builds its addresses once; one loaded earlier in this run gets them rebuilt.
        Field base = ApiUrls.class.getDeclaredField("apiBase");
        base.setAccessible(true);
        String old = (String) base.get(null);
        for (Field field : ApiUrls.class.getFields()) {
            Object value = field.get(null);
            // The instanceof test skips null and non-String fields, and startsWith leaves fields
            // built on some other base untouched.
            if (value instanceof String && ((String) value).startsWith(old)) {
                field.set(null, address + "api/" + ((String) value).substring(old.length()));
            }
        }
        base.set(null, address + "api/");
        // HTTPS that a platform SDK tries on its own (WeChat's share check, which runs on its own
        // thread) ends at a closed local port: the tests reach no host but this one.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        return server;
    }


    /**
     * The app's own statics outlive a test: no user, no lists, no flags, a new database.
     */
    static void resetApp() {
        AppSettings.setUser(null);
        AppSettings.setSummary(null);
        AppSettings.getObjectCache().clear();
        AppSettings.getProgramsByType(0).clear();
        AppSettings.getProgramsByType(2).clear();
        AppSettings.getHistories().clear();
        // Every purchasable SKU flag is set back to false, the same set UpgradeShareTest checks in
        // assertNothingUnlocked, so an unlock in one test never shows up in the next.
        for (List<String> skus : Arrays.asList(SkuLists.productSkus, SkuLists.ringSkus,
                SkuLists.themeSkus, SkuLists.noiseSkus, SkuLists.noiseBonusSkus)) {
            for (String sku : skus) {
                AppSettings.setFlag(sku, false);
            }
        }
        ShareManager.getInstances().clear();
        try {
            // an upload cut off by the end of an earlier test would block every later one
            Field uploading = DataSyncManager.class.getDeclaredField("uploading");
            uploading.setAccessible(true);
            uploading.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // With no SKU marked paid and channel null, the upgrade screen takes the Google Play path;
        // tests that need the WeChat path set the channel after this call.
        IabHelper.clearPaidForTest();
        GApplication.channel = null;
        DbHelper.init();
        // Leaves an empty text as the latest toast, so a check on the latest toast's text cannot
        // match a message from before the reset.
        ToastUtil.showToast("");
    }

    /**
     * The app as a person starts it: the launcher, then the main screen it opens.
     */
    static DrawerActivity startApp() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        TestUtil.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the intent off the splash shadow's queue, and the drawer is
        // built from that exact intent, extras included.
        return Robolectric.buildActivity(DrawerActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /**
     * Taps a row of the Settings page and returns the screen it opens.
     */
    static <T extends Activity> T tapSetting(DrawerActivity drawer, int row, Class<T> screen) {
        // Opening the Settings page animates, so half a second of looper time passes before the
        // row is looked up and tapped.
        drawer.findViewById(R.id.tv_drawer_set).performClick();
        TestUtil.idleFor(500);
        drawer.findViewById(row).performClick();
        Intent opened = shadowOf(drawer).getNextStartedActivity();
        if (!opened.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("opened " + opened);
        }
        // The screen is created, started and resumed from the captured intent, so it sees the
        // extras the tapped row put on it.
        return Robolectric.buildActivity(screen, opened).setup().get();
    }

    /**
     * The rows of a query on the app's database, columns joined by "|".
     */
    static List<String> rows(String sql) {
        List<String> rows = new ArrayList<String>();
        // The cursor is closed when the loop ends or a read throws.
        try (Cursor cursor = DbHelper.getInstance().getDatabase().rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // The separator goes before every column but the first, so a row with id 3 and
                    // name Learn reads "3|Learn". A SQL NULL comes back from getString as null and
                    // is appended as "null".
                    row.append(i == 0 ? "" : "|").append(cursor.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /**
     * Makes a platform's app present, with the activity the app starts in it.
     */
    static void installApp(String packageName, String activityName) {
        Application app = (Application) GApplication.appContext;
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // WeChat names the activity that takes payments in its own meta-data.
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                packageName + ".plugin.wallet.pay.PayEntryActivity");
        // installPackage makes the package show up to lookups for installed apps, and
        // addActivityIfNotPresent lets an explicit intent to that activity resolve.
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                new ComponentName(packageName, activityName));
        // A SEND filter for any MIME type lets the activity answer share intents, which the
        // Facebook and Twitter share checks depend on.
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            send.addDataType("*/*");
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(
                    new ComponentName(packageName, activityName), send);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * WeChat's answer as the WeChat app sends it, through the SDK's own channel, to the app's
     * wxapi entry activity (WXEntryActivity or WXPayEntryActivity); returns the intent that
     * starts it.
     */
    static Intent weChatAnswer(BaseResp resp, Class<? extends Activity> entry) {
        Application app = (Application) GApplication.appContext;
        Bundle bundle = new Bundle();
        // The response writes its fields into the bundle, which the SDK channel carries and the
        // entry activity reads back.
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = bundle;
        args.content = "weixin://sendresp";
        // send starts the entry activity from the application context, so the application's shadow
        // records the intent, and it is taken from there.
        MMessageActV2.send(app, args);
        // the mark by which the SDK knows an intent comes from WeChat
        return shadowOf(app).getNextStartedActivity()
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }
}
