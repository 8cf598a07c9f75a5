/*
 * Keeps a static registry of managers by key and, for each manager, the screen, the keys, the
 * listener and the platform objects made so far. A screen gets its manager with getInstance,
 * registers it with initialize or initShare, asks getTarget for a platform, forwards its activity
 * results and calls release when it closes. Only registered managers can be found by answers that
 * arrive in other activities.
 */
package com.dalsavo.timer.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.dalsavo.timer.share.platform.FacebookShare;
import com.dalsavo.timer.share.platform.SharePlatform;
import com.dalsavo.timer.share.platform.TwitterShare;
import com.dalsavo.timer.share.platform.WeChatShare;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * One screen's access to the share platforms: it logs in, shares and pays through them and hands
 * their answers to the screen's listener. Each screen keeps its own manager under its own key;
 * WeChat's answers, which arrive in the wxapi activities, go to the listener of every manager
 * that is set up.
 */
public class ShareManager {

    public static final int PLATFORM_FACEBOOK = 3;
    public static final int PLATFORM_WECHAT = 6;
    public static final int PLATFORM_TWITTER = 7;

    public static final int STATUS_LOGIN = 1;
    public static final int STATUS_SHARE = 2;
    public static final int STATUS_PAY = 3;

    /**
     * A LinkedHashMap keeps the order in which keys were first set up, so any walk over
     * getInstances meets the managers in that order.
     */
    private static HashMap<String, ShareManager> instances = new LinkedHashMap<String, ShareManager>();

    private final String key;
    private Activity activity;
    private DefaultShareConfig config;
    private ShareListener listener;
    private SparseArray<SharePlatform> targets = new SparseArray<SharePlatform>();

    private ShareManager(String key) {
        this.key = key;
    }

    /**
     * The manager kept under key, or a new one, which joins the others once it is set up.
     */
    public static synchronized ShareManager getInstance(String key) {
        ShareManager manager = instances.get(key);
        // The new manager isn't stored yet, so two calls with a fresh key before initShare return
        // two different managers.
        return manager != null ? manager : new ShareManager(key);
    }

    /**
     * The managers that are set up, by key.
     */
    public static HashMap<String, ShareManager> getInstances() {
        // The live map itself, returned without taking the lock that guards put and remove.
        return instances;
    }

    public ShareListener getListener() {
        return listener;
    }

    public Activity getActivity() {
        return activity;
    }

    public DefaultShareConfig getConfig() {
        return config;
    }

    /**
     * Sets the manager up for the screen in one call: initShare, then initialize.
     */
    public void initialize(Bundle savedInstanceState, Activity activity, DefaultShareConfig config,
                           ShareListener listener) {
        initShare(savedInstanceState, activity, config, listener);
        // Sets activity a second time and clears any platforms made for an earlier screen.
        initialize(activity);
    }

    /**
     * Takes the keys and the listener; the manager receives answers from now on.
     */
    public void initShare(Bundle savedInstanceState, Activity activity, DefaultShareConfig config,
                          ShareListener listener) {
        this.activity = activity;
        this.config = config;
        this.listener = listener;
        synchronized (ShareManager.class) {
            // put replaces a manager registered earlier under the same key.
            instances.put(key, this);
        }
    }

    /**
     * Binds the platforms to the screen; they are made on first use.
     */
    public void initialize(Activity activity) {
        this.activity = activity;
        // Dropping the platforms makes getTarget build fresh ones for the new screen.
        targets.clear();
    }

    public SharePlatform getTarget(int platform) {
        SharePlatform target = targets.get(platform);
        if (target == null) {
            if (platform == PLATFORM_WECHAT) {
                target = new WeChatShare(this);
            } else if (platform == PLATFORM_FACEBOOK) {
                target = new FacebookShare(this);
            } else if (platform == PLATFORM_TWITTER) {
                target = new TwitterShare(this);
            } else {
                // Only 3, 6 and 7 are known; any other number, such as 4, throws.
                throw new IllegalArgumentException("no platform " + platform);
            }
            targets.put(platform, target);
        }
        return target;
    }

    public <T> T getTarget(int platform, Class<T> type) {
        // Class.cast throws ClassCastException when the platform is not of the requested type, for
        // example when asking for FacebookShare with 6.
        return type.cast(getTarget(platform));
    }

    /**
     * Hands the screen's activity results to the platforms; the one that started the request
     * reads its answer.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (int i = 0; i < targets.size(); i++) {
            // Stops at the first platform that claims the result, so later platforms never see it;
            // a result that no platform claims is dropped.
            if (targets.valueAt(i).onActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
    }

    /**
     * Lets go of the screen and its listener when the screen closes.
     */
    public void release() {
        synchronized (ShareManager.class) {
            // Removes the entry only while it is still this manager, so releasing an older manager
            // leaves a newer one under the same key in place.
            if (instances.get(key) == this) {
                instances.remove(key);
            }
        }
        targets.clear();
        activity = null;
        listener = null;
    }
}
