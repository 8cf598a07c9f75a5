/*
 * Signs in and tweets through the Twitter app, started with explicit intents and answered through
 * onActivityResult, where request codes tell the two flows apart. login hands the configured
 * consumer key and secret to the app's single sign-on activity. An answer carrying a "tk" extra
 * counts as success, and its user id and screen name are kept in user for onAuthResponse. share
 * sends description and url as one text and attaches imageUrl as a stream when it is set, so the
 * setters must be called before share.
 */
package com.dalsavo.timer.share.platform;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dalsavo.timer.callback.Converter;
import com.dalsavo.timer.share.DefaultShareConfig;
import com.dalsavo.timer.share.ShareManager;
import com.twitter.sdk.android.core.models.User;

/**
 * Twitter through the Twitter app: its single sign-on and its tweet composer. Both answers come
 * back to the screen's onActivityResult.
 */
public class TwitterShare extends SharePlatform {

    private static final String TWITTER_PACKAGE = "com.twitter.android";
    // the request code of Twitter's own sign-on
    private static final int REQUEST_LOGIN = 140;
    /**
     * Kept distinct from REQUEST_LOGIN so onActivityResult can route each answer.
     */
    private static final int REQUEST_SHARE = 141;

    private String description;
    private String imageUrl;
    private String url;

    /**
     * Set only by a successful sign-in and kept until the next one; onAuthResponse hands it out.
     */
    private User user;

    public TwitterShare(ShareManager manager) {
        super(manager, ShareManager.PLATFORM_TWITTER);
    }

    public TwitterShare setDescription(String description) {
        this.description = description;
        return this;
    }

    public TwitterShare setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public TwitterShare setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * 1 = a link; the text, the link and the picture are what is tweeted either way.
     */
    public TwitterShare setContentType(int contentType) {
        return this;
    }

    @Override
    protected String getName() {
        return "Twitter";
    }

    @Override
    public void login() {
        DefaultShareConfig config = manager.getConfig();
        Intent intent = new Intent()
                .setClassName(TWITTER_PACKAGE, TWITTER_PACKAGE + ".SingleSignOnActivity")
                .putExtra("ck", config.getTwitterConsumerKey())
                .putExtra("cs", config.getTwitterConsumerSecret());
        if (!startForResult(intent, REQUEST_LOGIN)) {
            reportError(ShareManager.STATUS_LOGIN, "Twitter is not installed");
        }
    }

    @Override
    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setPackage(TWITTER_PACKAGE)
                .putExtra(Intent.EXTRA_TEXT, description + " " + url);
        if (imageUrl != null) {
            intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUrl));
        } else {
            intent.setType("text/plain");
        }
        if (!startForResult(intent, REQUEST_SHARE)) {
            reportError(ShareManager.STATUS_SHARE, "Twitter is not installed");
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SHARE) {
            reportShareResult(resultCode);
            return true;
        }
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        // Success needs RESULT_OK, data and a "tk" extra; RESULT_OK without "tk" falls through to
        // the error branch, not to cancel.
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("tk") != null) {
            // user_id is read as a long, 0 when missing, and stored as text, so 42L becomes "42";
            // the success report carries no result, and the user is read later through
            // onAuthResponse.
            user = new User(String.valueOf(data.getLongExtra("user_id", 0)),
                    data.getStringExtra("screen_name"), null);
            reportSuccess(null, ShareManager.STATUS_LOGIN);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            reportCancel(null, ShareManager.STATUS_LOGIN);
        } else {
            reportError(ShareManager.STATUS_LOGIN, "Twitter sign-in failed");
        }
        return true;
    }

    /**
     * Hands the signed-in user to converter, or null when no sign-in has succeeded.
     */
    public void onAuthResponse(Converter<Void, Object> converter) {
        // The converter gets the field as it stands, null until a sign-in succeeds.
        converter.apply(user);
    }
}
