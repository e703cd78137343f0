package com.bramevo.android.chat.model;

/**
 * The name, avatar and badge a session is shown with.
 */
public class SessionProfileModel {
    public String nickname;
    public String avatar;
    public int vBadge;
}
