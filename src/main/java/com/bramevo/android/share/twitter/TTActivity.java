package com.bramevo.android.share.twitter;

import android.content.Intent;
import android.net.Uri;

import com.bramevo.android.share.Constants;
import com.bramevo.android.share.IntentShareActivity;
import com.bramevo.android.share.msg.MsgImageText;

/**
 * Twitter share without the Twitter app: opens Twitter's web tweet page in the browser with the
 * summary and link of the MsgImageText extra (TwitterActivity.BUNDLE_SHOW). The image is left
 * out, as the web page cannot take one.
 */
public class TTActivity extends IntentShareActivity {
    private static final String WEB_TWEET = "https://twitter.com/intent/tweet";

    @Override
    protected String getPlatformName() {
        return Constants.TwitterNAME;
    }

    @Override
    protected Intent buildShareIntent() {
        MsgImageText msg = getIntent().getParcelableExtra(TwitterActivity.BUNDLE_SHOW);
        Uri uri = Uri.parse(WEB_TWEET).buildUpon()
                .appendQueryParameter("text", msg.summary)
                .appendQueryParameter("url", msg.targetUrl)
                .build();
        return new Intent(Intent.ACTION_VIEW, uri);
    }
}
