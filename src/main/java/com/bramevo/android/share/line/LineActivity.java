package com.bramevo.android.share.line;

import android.content.Intent;

import com.bramevo.android.share.Constants;
import com.bramevo.android.share.IntentShareActivity;

/** Shares the extras "content" and "linkUrl" as one text through LINE. */
public class LineActivity extends IntentShareActivity {

    @Override
    protected String getPlatformName() {
        return Constants.LineNAME;
    }

    @Override
    protected Intent buildShareIntent() {
        return textIntent("jp.naver.line.android", contentAndLink());
    }
}
