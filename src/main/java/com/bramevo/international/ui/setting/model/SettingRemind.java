package com.bramevo.international.ui.setting.model;

/**
 * The user's notification settings as GET/PUT /users/{uid}/setting return them. The push flags
 * are 0 off / 1 on; the comment, like and mention scopes are 0 closed, 1 following, 2 anyone.
 */
public class SettingRemind {
    public int is_show_msg_txt;
    public int is_followed_push;
    public int is_comment_push;
    public int is_like_push;
    public int is_at_push;
    public int video_1v1_permissions;
    public int video_1v1_warning;

    public int getIs_show_msg_txt() {
        return is_show_msg_txt;
    }

    public int getIs_followed_push() {
        return is_followed_push;
    }

    public int getIs_comment_push() {
        return is_comment_push;
    }
}
