package com.bramevo.android.chat.data;

/**
 * A badge entry of a user profile, as parsed from server JSON. Nothing reads its fields.
 */
public class BadgeData {
}
