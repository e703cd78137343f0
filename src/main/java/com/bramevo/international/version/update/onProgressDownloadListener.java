/*
 * Turns download callbacks into status-bar notifications that all share notificationId, so each
 * one replaces the last. Start posts a notification whose tap opens SystemSettingFragment through
 * TerminalActivity. Progress redraws the progress bar inside the stored notification's content
 * view. Finish posts a success notification in its place. The context, notificationManager,
 * notification and notificationId fields are never assigned here, so whoever creates the listener
 * must fill them before callbacks arrive, and onDownloadProgress needs notification to already
 * carry a contentView.
 */
package com.bramevo.international.version.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.download.OnFileDownloadListener;
import com.bramevo.android.similarity.download.model.DownloadBaseInfo;
import com.bramevo.international.R;
import com.bramevo.international.ui.setting.fragment.SystemSettingFragment;
import com.bramevo.international.utils.NotificationHelper;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class onProgressDownloadListener implements OnFileDownloadListener {

    protected Context context;
    protected NotificationManager notificationManager;
    protected Notification notification;
    protected int notificationId;
    /**
     * Last percentage drawn; it starts at 0, so a first report of 0 is skipped.
     */
    protected int progress;

    @Override
    public void onDownloadProgress(DownloadBaseInfo downloadBaseInfo, int progress, int totalSize) {
        if (downloadBaseInfo != null) {
            // Redraws only when the value changed and is a multiple of 5, e.g. 3 and 4 are
            // skipped, 5 redraws once and a repeated 5 is skipped; the bar's max of 100 treats
            // progress as a percentage.
            if (this.progress != progress && progress % 5 == 0) {
                this.progress = progress;
                notification.contentView.setProgressBar(R.id.progress, 100, this.progress, false);
                notificationManager.notify(notificationId, notification);
                // Reports the same notify call to the VdsAgent SDK hook.
                VdsAgent.onNotify(notificationManager, notificationId, notification);
            }
        }
    }

    @Override
    public void onDownloadFinished(DownloadBaseInfo downloadBaseInfo, String filePath) {
        if (downloadBaseInfo != null) {
            NotificationHelper helper = new NotificationHelper(context);
            // Uses the same id so the success notification takes the place of the progress one,
            // with an empty Intent as its tap target.
            helper.showNotification(notificationId, R.drawable.icon_launcher, R.drawable.icon_launcher, downloadBaseInfo.name,
                    context.getResources().getString(R.string.download_success), context.getResources().getString(R.string.download_success),
                    true, false, new Intent(), 257);
        }
    }

    @Override
    public void onDownloadStart(DownloadBaseInfo downloadBaseInfo) {
        if (downloadBaseInfo != null) {
            // Fixed prefix joined directly to the version with no separator, e.g. version "2.0"
            // gives the prefix followed by "2.0".
            String ticker = "Lumora" + downloadBaseInfo.version;

            Bundle bundle = new Bundle();
            TerminalActivity.WrapIntent intent = TerminalActivity.buildIntent(context, SystemSettingFragment.class, bundle);
            // NEW_TASK is needed to start an activity from a non-activity context such as a
            // notification; CLEAR_TOP reuses an existing instance of the target and closes
            // activities stacked above it.
            intent.getIntent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            NotificationHelper helper = new NotificationHelper(context);
            helper.showNotification(notificationId, R.drawable.icon_launcher, R.drawable.icon_launcher,
                    ticker, ticker,
                    ticker,
                    true, false, intent.getIntent(), 257);
        }
    }

}
