/*
 * Declares an album activity that adds nothing to TerminalActivity.
 */
package com.bramevo.android.foundation.media.activity;

import com.bramevo.android.core.ui.TerminalActivity;

public class ShowAlbumActivity extends TerminalActivity {
}
