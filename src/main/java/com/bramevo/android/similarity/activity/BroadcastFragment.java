package com.bramevo.android.similarity.activity;

import com.bramevo.android.similarity.activity.keyboardpage.KeyBoardFragment;

/**
 * Base of the feed pages (post, details, topics): a keyboard page. The pages register their own
 * observers; this level adds nothing of its own.
 */
public class BroadcastFragment extends KeyBoardFragment {
}
