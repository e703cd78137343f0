package com.bramevo.android.share.facebookLite;

import android.content.Intent;

import com.bramevo.android.share.Constants;
import com.bramevo.android.share.IntentShareActivity;

/** Shares the extras "content" and "linkUrl" as one text through Facebook Lite. */
public class FacebookLiteActivity extends IntentShareActivity {

    @Override
    protected String getPlatformName() {
        return Constants.FacebookLiteNAME;
    }

    @Override
    protected Intent buildShareIntent() {
        return textIntent("com.facebook.lite", contentAndLink());
    }
}
