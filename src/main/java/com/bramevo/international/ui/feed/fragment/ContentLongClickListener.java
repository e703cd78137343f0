/*
 * Shows a chooser dialog when a feed comment's content view is long-pressed. Every user gets the
 * copy entry; the second entry appears only when the logged-in user wrote the comment or owns the
 * feed. The listener reads its adapter and comment fields, so both must be set before any long
 * press. Choosing copy puts the comment on the clipboard as plain text and shows a toast; choosing
 * the second entry passes the comment to the adapter's confirmDeleteComment.
 */
package com.bramevo.international.ui.feed.fragment;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.AppMethods;
import com.bramevo.android.similarity.utils.RegExpUtils;
import com.bramevo.international.R;
import com.bramevo.international.ui.feed.model.FeedComment;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.LogUtils;
import com.bramevo.international.view.tip.CommonAlertDialog;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class ContentLongClickListener implements View.OnLongClickListener {
    FeedDetailsFragment.FeedDetailsListAdapter adapter;
    FeedComment comment;

    public boolean onLongClick(View v) {
        LogUtils.errorTagged("on contentview longclick", "");
        // The full item array is used when the login uid matches either comment_uid or feed_uid;
        // otherwise a one-element array holds only its first entry, so index 1 can be picked only
        // by those two users.
        String[] items = (comment.comment_uid.equals(UserInfo.getInstance().getLoginResult().getUid()) || comment.feed_uid.equals(UserInfo.getInstance().getLoginResult().getUid()) ? AppInfo.getAppContext().getResources().getStringArray(R.array.feedComment_items) : new String[]{AppInfo.getAppContext().getResources().getStringArray(R.array.feedComment_items)[0]});
        CommonAlertDialog.showItemsDialog(this.adapter.activity, null, items, new DialogInterface.OnClickListener() {

            @Override
            @TargetApi(11)
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                String tmp;
                switch (which) {
                    case 0:
                        // The stored content is run through RegExpUtils.toPlainText before it
                        // reaches the clipboard, so the copied text is the converted form, not the
                        // raw field.
                        tmp = ContentLongClickListener.this.comment.comment_content;
                        // Use the legacy text clipboard below API 11 and on API 18
                        if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT != 18) {
                            ((ClipboardManager) ContentLongClickListener.this.adapter.activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("simple text", RegExpUtils.toPlainText(tmp)));
                        } else {
                            ((android.text.ClipboardManager) ContentLongClickListener.this.adapter.activity.getSystemService(Context.CLIPBOARD_SERVICE)).setText(RegExpUtils.toPlainText(tmp));
                        }
                        // The toast text comes from the activity's resources, after either
                        // clipboard path has run.
                        AppMethods.showToast(ContentLongClickListener.this.adapter.activity.getResources().getString(R.string.copy));
                        return;
                    case 1:
                        // Only reachable with the full item list, because the short list has no
                        // index 1.
                        ContentLongClickListener.this.adapter.confirmDeleteComment(ContentLongClickListener.this.comment);
                        return;
                    default:
                        return;
                }
            }
        });
        // Returning true consumes the long press, so the view does not also treat it as a normal
        // click.
        return true;
    }
}
