/*
 * Signs in and shares through the Facebook app by starting it with explicit intents and matching
 * its answers by request code in onActivityResult. login asks the app's ProxyAuth activity for a
 * token for the configured app id. A token that comes back is sent with a Graph "me" request
 * through fetchJson, and the reply is turned into a Profile before success is reported. share
 * sends the url set earlier as plain text, so setUrl must come before share.
 */
package com.dalsavo.timer.share.platform;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dalsavo.timer.callback.Converter;
import com.dalsavo.timer.share.DefaultShareConfig;
import com.dalsavo.timer.share.ShareManager;
import com.facebook.Profile;
import com.facebook.internal.NativeProtocol;

import org.json.JSONObject;

/**
 * Facebook through the Facebook app. Its sign-in answer (an access token) and its share answer
 * come back to the screen's onActivityResult; the token is exchanged for the user's Profile.
 */
public class FacebookShare extends SharePlatform {

    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    // the request codes of Facebook's own login and share
    private static final int REQUEST_LOGIN = 0xface;
    /**
     * REQUEST_SHARE is one more than REQUEST_LOGIN, so onActivityResult can tell the two answers
     * apart.
     */
    private static final int REQUEST_SHARE = 0xface + 1;

    /**
     * Sent as EXTRA_TEXT by share; null until setUrl is called.
     */
    private String url;

    public FacebookShare(ShareManager manager) {
        super(manager, ShareManager.PLATFORM_FACEBOOK);
    }

    public FacebookShare setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * 1 = a link; the link is what is shared either way.
     */
    public FacebookShare setContentType(int contentType) {
        return this;
    }

    @Override
    protected String getName() {
        return "Facebook";
    }

    @Override
    public void login() {
        // The explicit class name means only the Facebook app's ProxyAuth activity can take the
        // request; response_type "token" asks for the access token as the "access_token" extra of
        // the result.
        Intent intent = new Intent()
                .setClassName(FACEBOOK_PACKAGE, FACEBOOK_PACKAGE + ".ProxyAuth")
                .putExtra(NativeProtocol.FACEBOOK_PROXY_AUTH_APP_ID_KEY,
                        manager.getConfig().getFacebookAppId())
                .putExtra(NativeProtocol.FACEBOOK_PROXY_AUTH_PERMISSIONS_KEY, "public_profile")
                .putExtra("response_type", "token");
        // startForResult is false when there is no activity or the app is missing; then no result
        // will arrive, so the error is the only answer the listener gets.
        if (!startForResult(intent, REQUEST_LOGIN)) {
            reportError(ShareManager.STATUS_LOGIN, "Facebook is not installed");
        }
    }

    @Override
    public void share() {
        // setPackage sends ACTION_SEND straight to the Facebook app instead of letting the user
        // pick a target.
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setPackage(FACEBOOK_PACKAGE)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, url);
        if (!startForResult(intent, REQUEST_SHARE)) {
            reportError(ShareManager.STATUS_SHARE, "Facebook is not installed");
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes return true, telling the caller the result belonged to this platform.
        if (requestCode == REQUEST_SHARE) {
            reportShareResult(resultCode);
            return true;
        }
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        // Cancel is checked before the token, so RESULT_CANCELED with null data counts as a
        // cancel, not an error.
        if (resultCode == Activity.RESULT_CANCELED) {
            reportCancel(null, ShareManager.STATUS_LOGIN);
        } else if (data == null || data.getStringExtra("access_token") == null) {
            // The message is the app's "error" extra, which may itself be null.
            reportError(ShareManager.STATUS_LOGIN,
                    data == null ? "no answer" : data.getStringExtra("error"));
        } else {
            fetchProfile(data.getStringExtra("access_token"));
        }
        return true;
    }

    private void fetchProfile(String accessToken) {
        DefaultShareConfig config = manager.getConfig();
        // The base is joined directly to "me", so it must end in a slash; the Uri builder encodes
        // the token and field list as query parameters.
        String meUrl = Uri.parse(config.getFacebookGraphBase() + "me").buildUpon()
                .appendQueryParameter("fields", "id,first_name,middle_name,last_name,name,link")
                .appendQueryParameter("access_token", accessToken)
                .build().toString();
        fetchJson(meUrl, new Converter<Void, JSONObject>() {
            @Override
            public Void apply(JSONObject me) {
                // optString returns "" for a missing id, so a reply without one counts as a failed
                // sign-in.
                if (me == null || me.optString("id").isEmpty()) {
                    reportError(ShareManager.STATUS_LOGIN, "Facebook sign-in failed");
                    return null;
                }
                // The null fallback keeps missing fields null rather than "", and the link is
                // parsed into a Uri only when present.
                String link = me.optString("link", null);
                reportSuccess(new Profile(me.optString("id"), me.optString("first_name", null),
                        me.optString("middle_name", null), me.optString("last_name", null),
                        me.optString("name", null), link == null ? null : Uri.parse(link)),
                        ShareManager.STATUS_LOGIN);
                return null;
            }
        });
    }
}
