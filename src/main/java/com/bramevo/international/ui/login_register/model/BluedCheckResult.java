package com.bramevo.international.ui.login_register.model;

import com.bramevo.android.similarity.annotations.NotProguard;
import com.google.gson.annotations.SerializedName;

/**
 * A passport check reply. On the wire only "_" is set: the AES-encrypted JSON of the same class,
 * which carries the verification token, the captcha image URL and a message.
 */
@NotProguard
public class BluedCheckResult {
    @SerializedName("_")
    private String encrypted;
    private String token;
    private String captcha;
    private String msg;

    public String get_() {
        return encrypted;
    }

    public String getToken() {
        return token;
    }

    public String getCaptcha() {
        return captcha;
    }

    public String getMsg() {
        return msg;
    }
}
