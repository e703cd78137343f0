/*
 * Forwards a text share to WhatsApp and reports back through ShareProvider. The first onResume
 * sends ACTION_SEND targeted at the WhatsApp package and sets isHandled. The resume after the user
 * comes back reports onResume, unregisters the callback and finishes. If no activity can handle
 * the intent, the same report and finish happen at once.
 */
package com.bramevo.android.share.whatsapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bramevo.android.similarity.utils.CommonTools;
import com.bramevo.android.share.Constants;
import com.bramevo.android.share.ShareProvider;

public class WhatsappActivity extends Activity {

    private String mLinkUrl;
    private String mContent;
    /**
     * Marks that WhatsApp was launched, so the next onResume ends the flow instead of sending
     * again.
     */
    private boolean isHandled = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLinkUrl = getIntent().getStringExtra("linkUrl");
        mContent = getIntent().getStringExtra("content");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isHandled) {
            ShareProvider.getInstance().onResume(Constants.WhatsappNAME);
            ShareProvider.getInstance().unregisterCallback();
            finish();
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // The strings are joined with no separator, so content "Hi " and link "x" give "Hi x". A
        // missing extra adds the text "null".
        intent.putExtra(Intent.EXTRA_TEXT, mContent + mLinkUrl);
        intent.setType("text/plain");
        intent.setPackage("com.whatsapp");

        if (CommonTools.isIntentResolvable(intent)) {
            isHandled = true;
            startActivity(intent);
        } else {
            ShareProvider.getInstance().onResume(Constants.WhatsappNAME);
            ShareProvider.getInstance().unregisterCallback();
            finish();

        }

    }
}
