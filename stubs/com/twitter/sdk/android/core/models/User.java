// Stand-in for Twitter Kit's User model.
package com.twitter.sdk.android.core.models;

/** A Twitter user as account/verify_credentials returns it (the fields the app reads). */
public class User {
    public String name;
    public String description;
    public String createdAt;
    public int followersCount;
    public String profileImageUrl;
    public boolean defaultProfileImage;
}
