package com.bramevo.international.ui.msg.model;

/**
 * The user of the message being viewed (kept in CurrentMsg; nothing reads its fields).
 */
public class UserInfoModel {
}
