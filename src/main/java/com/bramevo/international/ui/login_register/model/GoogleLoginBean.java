package com.bramevo.international.ui.login_register.model;

/**
 * The Google account a sign-in returned.
 */
public class GoogleLoginBean {
    public String googleToken;
    public String googleInfoID;
    public String googleInfoName;
    public String googleHeaderUrl;
}
