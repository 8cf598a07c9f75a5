/*
 * One lazily created object that the share platforms ask for their app keys and service addresses.
 * The keys are plain fields with no setters, so they stay fixed for the run. Each address is
 * looked up again on every call and so follows any change to its property.
 */
package com.dalsavo.timer.share;

/**
 * The app's keys on the share platforms and the addresses of their sign-in services. The keys
 * are placeholders for the ones the platforms give the app. Each address is read from a system
 * property, so that a run can point it at a sign-in service on this machine.
 */
public class DefaultShareConfig {

    private static DefaultShareConfig instance;

    private String wxAppId = "wx0000000000000000";
    private String wxPartnerId = "0000000000";
    private String wxApiKey = "00000000000000000000000000000000";
    private String facebookAppId = "000000000000000";
    private String twitterConsumerKey = "twitter-consumer-key";
    private String twitterConsumerSecret = "twitter-consumer-secret";

    public static DefaultShareConfig getInstance() {
        // Created on the first call and kept for the life of the process; nothing can replace it.
        if (instance == null) {
            instance = new DefaultShareConfig();
        }
        return instance;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public String getWxPartnerId() {
        return wxPartnerId;
    }

    public String getWxApiKey() {
        return wxApiKey;
    }

    /**
     * Where WeChat's sign-in code is exchanged for the user's identity.
     */
    public String getWxApiBase() {
        // The second argument is the default used when timer.wx.api is not set.
        return System.getProperty("timer.wx.api", "https://api.weixin.qq.com/");
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }

    /**
     * Where a Facebook access token is exchanged for the user's profile.
     */
    public String getFacebookGraphBase() {
        return System.getProperty("timer.fb.graph", "https://graph.facebook.com/");
    }

    public String getTwitterConsumerKey() {
        return twitterConsumerKey;
    }

    public String getTwitterConsumerSecret() {
        return twitterConsumerSecret;
    }
}
