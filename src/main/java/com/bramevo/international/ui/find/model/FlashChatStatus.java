/*
 * Holds a single flag, is_open_flash_video, typed as an int rather than a boolean.
 */
package com.bramevo.international.ui.find.model;

import com.bramevo.android.similarity.annotations.NotProguard;

@NotProguard
public class FlashChatStatus {
	public int is_open_flash_video;
}
