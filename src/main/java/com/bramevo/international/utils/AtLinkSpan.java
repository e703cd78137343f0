/*
 * Clickable span for an @-mention: a tap clears the TextView's selection and hands the stored
 * mention text and user id to the listener, which must be set before any tap. The widget must be a
 * TextView holding Spannable text.
 */
package com.bramevo.international.utils;

import android.support.v4.content.ContextCompat;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.bramevo.android.core.AppInfo;
import com.bramevo.international.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class AtLinkSpan extends ClickableSpan {
    BluedCommonUtils.ClickAtLinkListener listener;
    String atText;
    String userId;

    @Override
    @Instrumented
    public void onClick(View widget) {
        VdsAgent.onClick(this, widget);
        Selection.removeSelection((Spannable) ((TextView) widget).getText());
        listener.onLinkClick(atText,  userId);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // The default link styling from super is replaced by the fixed link colour resource, with
        // no underline and no shadow.
        ds.setColor(ContextCompat.getColor(AppInfo.getAppContext(), R.color.biao_msg_link_color));
        ds.setUnderlineText(false);
        ds.clearShadowLayer();
    }
}
