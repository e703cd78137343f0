/*
 * Plain holder for the Twitter session and profile fields gathered after login.
 */
package com.bramevo.android.share.twitter;

public class TwitterLoginBean {
    public String twToken;
    public String twInfoID;
    public String twInfoName;
    public String twHeaderUrl;
    public boolean twIsDefaultAvatar;

}
