package com.bramevo.android.update_version;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.international.R;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.utils.NotificationHelper;

/**
 * Asks the backend whether a newer app version exists (CommonHttpUtils.updateVersion sends the
 * installed one); the backend answers with one VersionInfo in data when there is, and no data
 * otherwise. A newer version is offered in a dialog, or in a notification when called without an
 * activity; either opens its download address.
 */
public class UpdateVersionUtils {

    private static final int NOTIFICATION_ID = 0x5501;

    /** The newer version the backend offers. */
    public static class VersionInfo {
        public String version;
        public String description;
        public String download_url;
    }

    /**
     * @param showLatestTip tell the user when there is nothing newer (a check the user asked for)
     */
    public static void checkUpdate(final Context context, final boolean showLatestTip) {
        CommonHttpUtils.updateVersion(context, new BluedUIHttpResponse<BluedEntityA<VersionInfo>>() {
            @Override
            protected void onUIUpdate(BluedEntityA<VersionInfo> entity) {
                if (entity.hasData()) {
                    offerUpdate(context, entity.data.get(0));
                } else if (showLatestTip) {
                    AppMethods.showToast(R.string.update_version_latest);
                }
            }
        });
    }

    private static void offerUpdate(final Context context, final VersionInfo info) {
        final Intent download = new Intent(Intent.ACTION_VIEW, Uri.parse(info.download_url))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String title = context.getString(R.string.update_version_new, info.version);
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(info.description)
                    .setPositiveButton(R.string.update_version_download, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            context.startActivity(download);
                        }
                    })
                    .setNegativeButton(R.string.common_cancel, null)
                    .show();
        } else {
            new NotificationHelper(context).showNotification(NOTIFICATION_ID, R.drawable.icon_launcher,
                    R.drawable.icon_launcher, title, title, info.description, false, false, download, 257);
        }
    }
}
