/*
 * Caches the Instagram binding state, sync flag and account name in memory and mirrors each change
 * into the private "instagram_config" preferences file. The constructor reads every value once.
 * Each setter then updates its field and commits synchronously, so the getters never touch
 * storage.
 */
package com.bramevo.international.user;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Instagram帐号的本地设置
 */
class InstagramConfig {

    private boolean bound; // 是否绑定过ins帐号
    private boolean synced; // 是否同步过 ins 照片
    private String username; // ins帐号的名称
    private boolean firstUsed; // 是否是第一次使用

    private final String bindKey = "bind";
    private final String syncKey = "sync";
    private final String usernameKey = "username";
    private final String firstUsedKey = "first_used";

    private SharedPreferences preferences;

    InstagramConfig(Context context) {
        preferences = context.getSharedPreferences("instagram_config", Context.MODE_PRIVATE);
        this.bound = preferences.getBoolean(bindKey, false);
        this.synced = preferences.getBoolean(syncKey, false);
        this.username = preferences.getString(usernameKey, null);
        // firstUsed defaults to true when the key is absent, while bound and synced default to
        // false.
        this.firstUsed = preferences.getBoolean(firstUsedKey, true);
    }

    public void setBound(boolean bound) {
        this.bound = bound;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(bindKey, bound);
        // commit() writes synchronously on the calling thread and returns only after the file is
        // written.
        editor.commit();
    }

    public boolean isBound() {
        return this.bound;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(syncKey, synced);
        editor.commit();
    }

    public void setUsername(String username) {
        this.username = username;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(usernameKey, username);
        editor.commit();
    }

    public String getUsername() {
        return username;
    }

    public boolean isSynced() {
        return synced;
    }


    /**
     * 清楚本地配置信息
     */
    void clearConfig() {
        // Only the bind, sync and username keys are removed, so the first-use flag survives a
        // clear; the in-memory fields are then reset to the same defaults the constructor would
        // read.
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(bindKey);
        editor.remove(syncKey);
        editor.remove(usernameKey);
        editor.commit();

        bound = false;
        synced = false;
        username = null;
    }
}
