package com.bramevo.international.ui.login_register.model;

import com.bramevo.android.similarity.annotations.NotProguard;

/**
 * A third-party (facebook, twitter, google) account, kept as JSON in the username of a type-2
 * login.
 */
@NotProguard
public class ThreeAccount {
    public String three_type;
    public String access_token;
    public String user_id;
    public String user_name;
}
