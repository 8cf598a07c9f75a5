/*
 * Base class for each share platform. It holds the ShareManager and the platform constant and
 * sends every outcome to the manager's listener together with getName() and that constant.
 * Subclasses start the platform's app through startForResult, sort activity results by request
 * code in onActivityResult, and report through reportSuccess, reportCancel, reportError or
 * reportShareResult. fetchJson wraps an HTTP GET and reduces every kind of reply to a JSONObject
 * or null, so callers need only one null check. The listener is looked up each time a report is
 * made, and with no listener the report is dropped.
 */
package com.dalsavo.timer.share.platform;

import android.app.Activity;
import android.content.Intent;

import com.dalsavo.timer.callback.Converter;
import com.dalsavo.timer.net.HttpHelper;
import com.dalsavo.timer.share.ShareListener;
import com.dalsavo.timer.share.ShareManager;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One share platform of a ShareManager: logs in, shares and pays through it and reports the
 * answers to the manager's listener.
 */
public abstract class SharePlatform {

    /**
     * manager supplies the activity, the config and the listener; platform is the id passed with
     * every listener call.
     */
    protected final ShareManager manager;
    protected final int platform;

    protected SharePlatform(ShareManager manager, int platform) {
        this.manager = manager;
        this.platform = platform;
    }

    public abstract void login();

    public abstract void share();

    /**
     * Pays an order the server has placed; only WeChat pays.
     */
    public void sendPayRequest(String prepayId, String nonceStr) {
        // Platforms that don't override this report a pay error at once.
        reportError(ShareManager.STATUS_PAY, "no payment on this platform");
    }

    /**
     * Reads an activity result this platform asked for; false when the result is not its own.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // By default a platform claims no results, so the caller keeps looking for the platform
        // that asked.
        return false;
    }

    protected abstract String getName();

    protected Activity getActivity() {
        return manager.getActivity();
    }

    /**
     * Starts the platform's app for its answer; false when the app is not installed.
     */
    protected boolean startForResult(Intent intent, int requestCode) {
        // A null activity is treated like a missing app; resolveActivity checks that some activity
        // matches the intent before it is started, so startActivityForResult never gets an intent
        // nothing can handle.
        Activity activity = getActivity();
        if (activity == null
                || activity.getPackageManager().resolveActivity(intent, 0) == null) {
            return false;
        }
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    /**
     * The listener is fetched on every report, so a listener set after a request still receives
     * that request's answer.
     */
    protected void reportSuccess(Object result, int status) {
        ShareListener listener = manager.getListener();
        if (listener != null) {
            listener.onSuccess(result, status, getName(), platform);
        }
    }

    protected void reportCancel(Object result, int status) {
        ShareListener listener = manager.getListener();
        if (listener != null) {
            // The message passed on a cancel is always "cancel".
            listener.onCancel(result, status, "cancel", getName(), platform);
        }
    }

    protected void reportError(int status, String message) {
        ShareListener listener = manager.getListener();
        if (listener != null) {
            // Errors always pass a null result; only status and message describe them.
            listener.onError(null, status, message, getName(), platform);
        }
    }

    /**
     * The answer of a share started with startForResult: done, cancelled or failed.
     */
    protected void reportShareResult(int resultCode) {
        // RESULT_OK gives success and RESULT_CANCELED gives cancel; any other code, for example
        // RESULT_FIRST_USER, is reported as an error.
        if (resultCode == Activity.RESULT_OK) {
            reportSuccess(null, ShareManager.STATUS_SHARE);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            reportCancel(null, ShareManager.STATUS_SHARE);
        } else {
            reportError(ShareManager.STATUS_SHARE, "share failed");
        }
    }

    /**
     * Reads a JSON object from a sign-in service; done receives null when the request fails.
     */
    protected void fetchJson(String url, final Converter<Void, JSONObject> done) {
        // A JSON array or plain-text body counts as failure just like an HTTP error: done then
        // receives null, so only a JSON object reaches it.
        HttpHelper.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                done.apply(response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                done.apply(null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                done.apply(null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                done.apply(null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response) {
                done.apply(null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                done.apply(null);
            }
        });
    }
}
