package com.twitter.sdk.android.core.models;

/**
 * A stand-in for Twitter Kit's User model (Twitter Kit is served by no registry): only the fields
 * the app reads, filled from the Twitter app's sign-in answer.
 */
public class User {

    public final String idStr;
    public final String name;
    public final String profileImageUrl;

    public User(String idStr, String name, String profileImageUrl) {
        this.idStr = idStr;
        this.name = name;
        this.profileImageUrl = profileImageUrl;
    }
}
