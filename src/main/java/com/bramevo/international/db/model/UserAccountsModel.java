/*
 * Holds one saved account, with a plain getter and setter for each field and no checks, so any
 * value, including null, is kept as given. UserAccountsManager's table has a column for each of
 * these fields, plus is_current, which has no field here.
 */
package com.bramevo.international.db.model;

/**
 * One saved login: the account name, its password hash or access token, the login type
 * (0 email, 1 mobile, 2 third party, 3 fast) and the server's login reply as received.
 */
public class UserAccountsModel {

    /** The login types as the login request names them. */
    public static final String LOGIN_TYPE_EMAIL = "email";
    /**
     * These String names are separate from the int loginType field, which holds the numeric codes.
     * No name is given here for the third-party type (2).
     */
    public static final String LOGIN_TYPE_MOBILE = "mobile";
    public static final String LOGIN_TYPE_FAST = "fast";

    private String username;
    private String passwordSha;
    private String accessToken;
    /**
     * Holds the numeric code (0 to 3), not one of the String names above.
     */
    private int loginType;
    /**
     * The uid is kept as text, not as a number.
     */
    private String uid;
    /**
     * The reply stays an unparsed String, so any part of it must be parsed out again where it is
     * needed.
     */
    private String loginresult;
    private String extra;
    private long lastHandleTime;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPasswordSha() {
        return passwordSha;
    }

    public void setPasswordSha(String passwordSha) {
        this.passwordSha = passwordSha;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLoginresult() {
        return loginresult;
    }

    public void setLoginresult(String loginresult) {
        this.loginresult = loginresult;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public long getLastHandleTime() {
        return lastHandleTime;
    }

    public void setLastHandleTime(long lastHandleTime) {
        this.lastHandleTime = lastHandleTime;
    }
}
