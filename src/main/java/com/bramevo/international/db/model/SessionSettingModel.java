package com.bramevo.international.db.model;

import com.bramevo.android.chat.model.SessionSettingBaseModel;

/**
 * A session's local settings: whether its messages are muted (remindAudio 1 = do not disturb)
 * and the note shown with it. Stored by SessionSettingDao.
 */
public class SessionSettingModel extends SessionSettingBaseModel {
    private int remindAudio;
    private String sessionNote;

    public int getRemindAudio() {
        return remindAudio;
    }

    public void setRemindAudio(int remindAudio) {
        this.remindAudio = remindAudio;
    }

    public String getSessionNote() {
        return sessionNote;
    }

    public void setSessionNote(String sessionNote) {
        this.sessionNote = sessionNote;
    }
}
