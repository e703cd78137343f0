package com.bramevo.android.chat.model;

/**
 * The part of a session's local setting that identifies it: the login user it belongs to
 * (loadName) and the session. The app's SessionSettingModel adds the settings themselves.
 */
public class SessionSettingBaseModel {
    private long loadName;
    private short sessionType;
    private long sessionId;

    public long getLoadName() {
        return loadName;
    }

    public void setLoadName(long loadName) {
        this.loadName = loadName;
    }

    public short getSessionType() {
        return sessionType;
    }

    public void setSessionType(short sessionType) {
        this.sessionType = sessionType;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }
}
