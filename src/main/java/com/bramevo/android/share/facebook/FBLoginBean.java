package com.bramevo.android.share.facebook;

/** The Facebook account a login returned: id, name, access token and profile picture. */
public class FBLoginBean {
    public String fbInfoID;
    public String fbInfoName;
    public String fbToken;
    public String fbHeaderUrl;
    public boolean fbIsDefaultAvatar;
}
