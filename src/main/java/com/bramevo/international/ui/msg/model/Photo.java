package com.bramevo.international.ui.msg.model;

/**
 * A photo of the message being viewed (kept in CurrentMsg; nothing reads its fields).
 */
public class Photo {
}
