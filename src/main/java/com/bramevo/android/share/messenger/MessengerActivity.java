/*
 * Fits Messenger into IntentShareActivity's flow, but unlike the other text shares it sends the
 * link alone, without "content", and reports under MessengerNAME.
 */
package com.bramevo.android.share.messenger;

import android.content.Intent;

import com.bramevo.android.share.Constants;
import com.bramevo.android.share.IntentShareActivity;

/** Sends the extra "linkUrl" through Facebook Messenger. */
public class MessengerActivity extends IntentShareActivity {

    @Override
    protected String getPlatformName() {
        return Constants.MessengerNAME;
    }

    @Override
    protected Intent buildShareIntent() {
        return textIntent("com.facebook.orca", getIntent().getStringExtra("linkUrl"));
    }
}
