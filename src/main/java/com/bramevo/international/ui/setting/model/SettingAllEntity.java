package com.bramevo.international.ui.setting.model;

/**
 * The user's privacy settings from GET /users/{uid}/setting: 1 means others may see the user's
 * follow and group lists, is_invisible 1 hides a star account, is_strangers_msg 0 turns message
 * requests from strangers off.
 */
public class SettingAllEntity {
    public int is_invisible;
    public int is_access_follows;
    public int is_access_groups;
    public int is_strangers_msg;
}
