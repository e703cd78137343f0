package com.bramevo.android.share;

import android.app.Activity;
import android.content.Intent;

/**
 * Hands a share to another app by intent, then reports to ShareProvider: onResume when the user
 * comes back (the other app does not say whether it shared), onFailure when no app takes the
 * intent. Either way the callback is unregistered and the activity closes.
 */
public abstract class IntentShareActivity extends Activity {
    private boolean isHandled = false;

    /** The platform name reported to ShareProvider (see Constants). */
    protected abstract String getPlatformName();

    /** The intent that hands the share over, built from this activity's extras. */
    protected abstract Intent buildShareIntent();

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume sends the share; the next one is the user's return.
        if (isHandled) {
            ShareProvider.getInstance().onResume(getPlatformName());
            ShareProvider.getInstance().unregisterCallback();
            finish();
            return;
        }
        Intent intent = buildShareIntent();
        if (intent.resolveActivity(getPackageManager()) != null) {
            isHandled = true;
            startActivity(intent);
        } else {
            ShareProvider.getInstance().onFailure(getPlatformName());
            ShareProvider.getInstance().unregisterCallback();
            finish();
        }
    }

    /** The extras "content" (when sent, then a space) and "linkUrl" as one text. */
    protected String contentAndLink() {
        String content = getIntent().getStringExtra("content");
        return (content == null ? "" : content + " ") + getIntent().getStringExtra("linkUrl");
    }

    /** A plain-text share of text to the app with this package name. */
    protected static Intent textIntent(String packageName, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        intent.setPackage(packageName);
        return intent;
    }
}
