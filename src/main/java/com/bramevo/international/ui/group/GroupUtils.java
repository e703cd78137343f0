/*
 * Collects group helpers behind one lazily created instance: a server check that opens the
 * group-creation flow, launching the member-invite screen with a JSON summary of the group,
 * sending a group card into chat, loading the user's QR image, a bottom sheet that saves or
 * forwards a snapshot of a QR view, a text dialog with a length counter, and a sync of per-group
 * reminder switches. The reminder sync runs as a chain. A pooled task first uploads every stored
 * session setting of type 3. Only after that upload succeeds, or when there are none, does it
 * download the server's values into local settings and mark the sync done in preferences. The QR
 * loader and the QR sheet share the caller's qrView, which is what gets captured when the user
 * saves or forwards.
 */
package com.bramevo.international.ui.group;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramevo.android.chat.ChatManager;
import com.bramevo.android.chat.listener.FetchDataListener;
import com.bramevo.android.chat.model.SessionSettingBaseModel;
import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.net.BinaryHttpResponseHandler;
import com.bramevo.android.core.ui.ActivityFragmentActive;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.http.BluedHttpUtils;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.international.R;
import com.bramevo.international.db.SessionSettingDao;
import com.bramevo.international.db.model.GroupMsgExtra;
import com.bramevo.international.db.model.SessionSettingModel;
import com.bramevo.international.http.BluedHttpUrl;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.manager.ThreadPoolManager;
import com.bramevo.international.manager.ThreadPoolRunnable;
import com.bramevo.international.ui.forward.BluedForwardUtils;
import com.bramevo.international.ui.group.fragment.GroupTypeSelectFragment;
import com.bramevo.international.ui.group.model.BluedCreatedGroupInfo;
import com.bramevo.international.ui.group.model.BluedGroupCheck;
import com.bramevo.international.ui.group.model.GroupNotifyEntities;
import com.bramevo.international.ui.group.model.GroupNotifySettingEntity;
import com.bramevo.international.ui.msg.controller.tools.ChatHelperV4;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.BiaoCommonUtils;
import com.bramevo.international.utils.BluedPreferences;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.GlobalValue;
import com.bramevo.international.utils.ImageDispose;
import com.bramevo.international.utils.LogUtils;
import com.bramevo.international.utils.StringDealwith;
import com.bramevo.international.view.tip.CommonAlertDialog;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class GroupUtils {

    /**
     * Used as the log tag for the reminder-sync messages.
     */
    private static final String TAG = GroupUtils.class.getSimpleName();
    /**
     * Created on the first getInstance call and then reused; besides TAG it is the class's only
     * field, so the instance carries no state of its own.
     */
    private static GroupUtils instance;

    // Lets the QR long-click listener open the private dialog.
    static void openQrDialog(GroupUtils utils, Context context, View qrView) {
        utils.showQrDialog(context, qrView);
    }

    public static GroupUtils getInstance() {
        if (instance == null) {
            instance = new GroupUtils();
        }
        return instance;
    }

    /**
     * Built from the current base URL on each call and ending in "id=", so a group id can be
     * appended directly.
     */
    public String getGroupUrl() {
        return BluedHttpUrl.getBaseUrl() + "/group?id=";
    }

    /**
     * Shows a loading dialog while asking the server about the logged-in user's group status. A
     * successful response opens the group-type selection screen without reading the returned
     * entity. The context is cast to Activity for the lifecycle guard, so passing any other
     * Context throws ClassCastException. The listener's start and finish callbacks bracket the
     * request.
     */
    public void checkCreatePermission(final Context context,
                                      final CheckGroupPermissionListener listener) {
        final Dialog dialog = CommonMethod.getLoadingDialog(context);
        CommonHttpUtils.getGroupMe(new BluedUIHttpResponse<BluedEntityA<BluedGroupCheck>>(
                new ActivityFragmentActive(
                        (Activity) context)) {
            @Override
            public void onUIStart() {
                super.onUIStart();
                listener.onCheckStart();
                CommonMethod.showDialog(dialog);
            }

            @Override
            public void onUIUpdate(BluedEntityA<BluedGroupCheck> entity) {
                Bundle bundle = new Bundle();
                // The group_from_tag value tells GroupTypeSelectFragment it was opened on the
                // create path.
                bundle.putString("group_from_tag", "group_from_tag_create");
                GroupTypeSelectFragment.launch(context, bundle);
            }


            @Override
            public void onFailure(Throwable throwable, int statusCode, String content) {
                // Only status 403 gets special handling: the body is parsed into a code and
                // message pair, and two specific codes each show a single-button alert. Any other
                // 403 code, and every other status, falls through to the default failure handling.
                if (statusCode == 403) {
                    final Pair<Integer, String> pair =
                            BluedHttpUtils.parseError(statusCode, content);
                    switch (pair.first) {
                        // This code shows the server-supplied message taken from the parsed pair.
                        case 40300902:
                            // Posted to the UI handler so the alert is built on the main thread,
                            // whichever thread delivers the failure.
                            AppInfo.getUIHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    CommonAlertDialog.showSingleButtonDialog(context, null,
                                            "", pair.second,
                                            context.getResources().getString(R.string.i_know),

                                            null, null, true);
                                }
                            });
                            break;
                        // This code shows a fixed local string rather than the server message.
                        case 403009031:
                            AppInfo.getUIHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    CommonAlertDialog.showSingleButtonDialog(context, null,
                                            "", context.getResources().getString(R.string.e40300902),
                                            context.getResources().getString(R.string.i_know),

                                            null, null, true);
                                }
                            });
                            break;
                        default:
                            super.onFailure(throwable, statusCode, content);
                            break;
                    }
                } else {

                    super.onFailure(throwable, statusCode, content);
                }
            }


            @Override
            public void onUIFinish() {
                // Closes the loading dialog opened in onUIStart, then reports finish to the
                // listener.
                super.onUIFinish();
                CommonMethod.closeDialog(dialog);
                listener.onCheckFinish();
            }
        }, UserInfo.getInstance().getLoginResult().getUid());
    }

    /**
     * Returns without doing anything when fragment, info or gid is missing. Otherwise it opens the
     * invite screen for a result with request code 990, so the calling fragment receives the
     * outcome in its result callback.
     */
    public void openInviteFragment(BaseFragment fragment, String gid,
                                   BluedCreatedGroupInfo info, String from) {
        if (fragment == null) {
            return;
        }
        if (info == null) {
            return;
        }
        if (TextUtils.isEmpty(gid)) {
            return;
        }

        // For invites coming from a share, the gid given to the invite screen is blanked. The
        // empty-gid check above still runs first, so this path requires a gid to be passed in
        // anyway.
        if ("group_invite_from_share".equals(from)) {
            gid = "";
        }


        Bundle bundle = new Bundle();
        bundle.putString("gid", gid);
        // True when either flag equals "1". A null flag just compares false here, since the
        // literal is the receiver.
        if ("1".equals(info.getGroups_is_created()) || "1".equals(info
                .getGroups_is_admins())) {
            bundle.putBoolean(GroupMemberInviteFragment.IS_CREATOR_OR_ADMIN, true);

        } else {
            bundle.putBoolean(GroupMemberInviteFragment.IS_CREATOR_OR_ADMIN, false);

        }

        // Copies the group's display fields into a GroupMsgExtra, which is serialised below as
        // group_extra_json.
        GroupMsgExtra msgExtra = new GroupMsgExtra();
        msgExtra.setGroups_avatar(info.getGroups_avatar());
        msgExtra.setGroups_city(info.getGroups_city());
        msgExtra.setGroups_members_count(info.getGroups_members_count());
        msgExtra.setGroups_name(info.getGroups_name());
        msgExtra.setGroups_gid(info.getGroups_gid());
        msgExtra.setGroups_description(info.getGroups_description());
        info.getGroups_gid();
        String isCreate = info.getGroups_is_created();
        String isAdmin = info.getGroups_is_admins();


        // A three-way value: "" when either field is null or empty, "1" when either is "1",
        // otherwise "0". Example: isCreate "0" and isAdmin "1" give "1". isCreate "1" and isAdmin
        // "" give "", even though IS_CREATOR_OR_ADMIN above is true for that pair.
        String flag = (StringDealwith.isNullOrEmpty(isCreate) || StringDealwith.isNullOrEmpty(isAdmin)) ? "" : ((isCreate
                .equals("1") || isAdmin.equals("1")) ? "1" : "0");


        bundle.putString("group_extra_json", new Gson().toJson(msgExtra));
        bundle.putString("flag", flag);
        bundle.putString("group_invite_from", from);

        TerminalActivity.showFragmentForResult(fragment,
                GroupMemberInviteFragment.class, bundle,
                990);
    }

    public void sendGroupCard(Context context, String groupId, String Name, String iconUrl, String text) {
        // The group id is parsed as a long, with 0 used when groupId can't be parsed. The trailing
        // empty strings and the 1 are passed to startChat as they stand.
        ChatHelperV4.getInstance().startChat(context, StringDealwith.parseLongOrDefault(groupId, 0L), Name, iconUrl, text, "","", 1);
    }

    /**
     * Shows the login user's QR image in imageView: downloaded, and kept as <filesDir>/<uid>.bmp.
     * A long press on the image opens the save/forward sheet for qrView.
     */
    public void loadQrCode(final Context context, final ImageView imageView, final View qrView) {
        // Registered before the download starts, so a long press opens the sheet even while the
        // image is loading. Returning false leaves the long-click event unconsumed.
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                GroupUtils.openQrDialog(GroupUtils.this, context, qrView);
                return false;
            }
        });

        final Dialog dialog = CommonMethod.getLoadingDialog(context);
        // The loading dialog is shown in onStart and closed in onFinish.
        CommonHttpUtils.getQrCode(context, new BinaryHttpResponseHandler(true) {
            @Override
            public void onStart() {
                super.onStart();
                CommonMethod.showDialog(dialog);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                CommonMethod.closeDialog(dialog);
            }

            @Override
            public void onSuccess(byte[] imageDatas) {
                // The bytes are decoded twice into separate bitmaps: one goes to the view and the
                // other to the file. decodeByteArray returns null for data it cannot decode.
                Bitmap bm = BitmapFactory.decodeByteArray(imageDatas, 0,
                        imageDatas.length);
                Bitmap qrBm = BitmapFactory.decodeByteArray(imageDatas, 0,
                        imageDatas.length);
                imageView.setImageBitmap(qrBm);

                // The file is named after the login uid, so each successful download replaces that
                // user's previous copy.
                String savePath = context.getFilesDir() + "/" + UserInfo.getInstance().getLoginResult().getUid()  + ".bmp";
                ImageDispose.saveBitmapToFile(savePath, bm, 100, true);
            }

            @Override
            public void onFailure(Throwable error, int status,
                                  byte[] data) {
                super.onFailure(error, status, data);
            }
        }, null);
    }

    /**
     * Builds a sheet anchored to the bottom, passing theme argument 3 to the builder, slides its
     * content up, and wires the cancel, save and forward buttons. AlertDialog installs its own
     * layout when first shown, so the custom layout is set after show() to replace it; the view
     * lookups below depend on that layout.
     */
    private void showQrDialog(final Context context, final View qrView) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context, 3).create();
        alertDialog.setCanceledOnTouchOutside(true);
        final Window window = alertDialog.getWindow();

        window.setGravity(Gravity.BOTTOM);

        alertDialog.show();
        VdsAgent.showDialog(alertDialog); // 加载布局，别换顺序
        window.setContentView(R.layout.dialog_qr_save);

        View dialog_view = window.findViewById(R.id.qr_dialog_view);
        Animation animation = createSlideUpAnimation();
        dialog_view.startAnimation(animation);


        TextView cancle = (TextView) window.findViewById(R.id.cancel_agree);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                alertDialog.cancel();
            }
        }); // show save QrPic

        final TextView qr_save = (TextView) window.findViewById(R.id.qr_dialog_save);
        TextView qr_forword = (TextView) window.findViewById(R.id.qr_dialog_forword);
        // Forward and save share one handler. saveOrForwardQr tells them apart by the clicked
        // view's id, and the sheet closes after either.
        qr_forword.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                saveOrForwardQr(context, v, qrView);
                alertDialog.cancel();
            }
        });
        qr_save.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                saveOrForwardQr(context, v, qrView);
                alertDialog.cancel();
            }
        });
    }

    /**
     * Captures qrView as a bitmap and saves it as a PNG named with the current time in
     * milliseconds in the image save directory. It then broadcasts a media-scan request for the
     * file. Nothing else happens when saveBitmap returns null. On success, the save button shows a
     * toast with the directory plus name, and the forward button passes the same path to the
     * forward helper.
     */
    private void saveOrForwardQr(Context context, View v, View qrView) {
        String filepath = GlobalValue.getInstance().getImageSaveDir();
        String name = String.valueOf(System.currentTimeMillis()) + ".png";
        // Directory and name are joined with no separator, so srcPath names the saved file only if
        // the save directory string already ends with one.
        String srcPath = filepath + name;
        Bitmap bitmap = CommonMethod.getViewBitmap(qrView);
        String path = ImageDispose.saveBitmap(filepath, name, bitmap, 100);
        if (path != null) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri localUri = Uri.parse("file://" + srcPath);
            intent.setData(localUri);
            context.sendBroadcast(intent);
            if (v.getId() == R.id.qr_dialog_save) {
                AppMethods.showToast(context.getResources().getString(R.string.pic_save) + filepath + name);
            } else if (v.getId() == R.id.qr_dialog_forword) {
                BluedForwardUtils.getInstance().forwardImage(context, srcPath);
            }
        }
    }

    public interface QR_TYPE {
    }

    private Animation createSlideUpAnimation() {
        // Moves from one full own-height below (Y from 1.0 to 0.0, relative to self) up to its
        // resting place over 300 ms; X stays at 0.
        TranslateAnimation anim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF,
                0.0F, TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0F,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0F);
        anim.setDuration(300);
        return anim;
    }

    /**
     * Shows a content dialog whose input is limited to maxLength, with a counter that starts at
     * "0/maxLength" and is rewritten on each length change. For example, 12 characters with a
     * maximum of 50 reads "12/50". Submit cancels the dialog and passes the field's text to the
     * listener. The close button only cancels.
     */
    public AlertDialog createNearbyRequestDialog(Context context,
                                                 final int maxLength, final GroupDialogSubmitListener listener) {
        View dialogView = LayoutInflater.from(context).inflate(
                R.layout.group_nearby_request_dialog, null);
        final TextView numText = (TextView) dialogView
                .findViewById(R.id.group_nearby_request_textnum);
        numText.setText("0/" + maxLength);
        final EditText editText = (EditText) dialogView
                .findViewById(R.id.group_nearby_request_edit);

        final AlertDialog dialog = CommonAlertDialog.showContentDialog(
                context, dialogView);
        // Every cancel clears the field, so a reused dialog starts empty the next time it is
        // shown.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                editText.setText("");
            }
        });
        BiaoCommonUtils.addInputLimitWatcher(editText, maxLength,
                new BiaoCommonUtils.EditTextBackListener() {
                    @Override
                    public void onTextLengthChanged(int length) {
                        numText.setText(length + "/" + maxLength);
                    }
                }, 0, true);

        TextView submitText = (TextView) dialogView
                .findViewById(R.id.group_nearby_request_submit);
        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialog.cancel();
                listener.onSubmit(editText.getText().toString());
            }
        });

        ImageView closeBtn = (ImageView) dialogView
                .findViewById(R.id.group_iv_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialog.cancel();
            }
        });

        return dialog;
    }

    public interface GroupDialogSubmitListener {
        public void onSubmit(String msg);
    }

    /**
     * onCheckStart is called when the permission request starts and onCheckFinish when it
     * finishes.
     */
    public interface CheckGroupPermissionListener {
        void onCheckStart();

        void onCheckFinish();
    }

    /**
     * Does nothing once the synced flag is set in preferences; otherwise it queues the
     * upload-then-download chain on the thread pool. The flag is set only after a download returns
     * data. A failed upload, a failed download or a response without data therefore leaves the
     * flag unset, and the sync runs again on a later call.
     */
    public void syncGroupRemind() {
        if (!BluedPreferences.isGroupRemindSynced()) {
            ThreadPoolManager.getInstance().executeWithPriority(new ThreadPoolRunnable("groupRemindSync") {
                @Override
                public void run() {
                    super.run();
                    uploadRemindSettings();
                }
            });
        }

  /*If the database does not have an on or off switch, we're going through the server, syncing through the server to the local database*/

    }

    /**
     * Reads every stored session setting of type 3 and sends two parallel arrays, where index i
     * pairs a session id with its remindAudio value. For example, sessions 11 and 12 with values 0
     * and 1 become ["11","12"] and [0,1].
     */
    private void uploadRemindSettings() { /*Upload all local databases*/
        List<SessionSettingModel> dbSetings = SessionSettingDao.getInstance().getSessionSettingsByType((short) 3);
        if (dbSetings != null && dbSetings.size() > 0) {
            String[] groupIds = new String[dbSetings.size()];
            int[] settings = new int[dbSetings.size()];
            for (int i = 0; i < dbSetings.size(); i++) {
                groupIds[i] = String.valueOf(dbSetings.get(i).getSessionId());
                settings[i] = dbSetings.get(i).getRemindAudio();
            }

            // onUIUpdate is left empty. The download is chained from onSuccess, so it runs only
            // after the upload succeeds.
            CommonHttpUtils.updateGroupNotifySettings(new BluedUIHttpResponse<BluedEntityA<Object>>() {
                @Override
                public void onUIUpdate(BluedEntityA<Object> entity) {

                }

                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    LogUtils.logHttp(TAG,
                            "本地库里同步到服务器所有的开关：" + content);
                    downloadRemindSettings();
                }
            }, null, groupIds, settings);
        } else {
            LogUtils.logHttp(TAG, "本地库里没有开关数据，直接查询服务器===");
            downloadRemindSettings();
        }
    }

    /**
     * Takes the groups list from the first data entry. For each group, it writes the server's
     * nodisturb value into that group's session setting as remindAudio, creating a setting for the
     * logged-in user when the lookup returns none.
     */
    private void downloadRemindSettings() { /*Search for settings on the service*/
        CommonHttpUtils.getGroupSettings(new BluedUIHttpResponse<BluedEntityA<GroupNotifyEntities>>() {
            @Override
            public void onUIUpdate(BluedEntityA<GroupNotifyEntities> entityA) {
                try {
                    if (entityA.hasData()) {
                        List<GroupNotifySettingEntity> settings = entityA.data.get(0).groups;

                        for (int i = 0; i < settings.size(); i++) {
                            // Captured as final so each fetch callback writes the value of its own
                            // group, not of whatever setting the loop has reached.
                            final GroupNotifySettingEntity setting = settings.get(i);
                            LogUtils.logHttp(TAG,
                                    "  gid:" + setting.gid + ",nodisturb:" + setting
                                            .nodisturb);

                            ChatManager.getInstance().getSessionSettingModel(
                                    (short) 3, Long.valueOf(setting.gid), new FetchDataListener() {
                                        @Override
                                        public void onFetchData(Object result) {
                                            applySetting((SessionSettingBaseModel) result);
                                        }

                                        public void applySetting(SessionSettingBaseModel applyData) {
                                            SessionSettingModel sessionSettingModel = (SessionSettingModel) applyData;
                                            if (sessionSettingModel != null) {
                                                sessionSettingModel.setRemindAudio(setting.nodisturb);
                                                ChatManager.getInstance().setSessionSetting(sessionSettingModel.getSessionType(),
                                                        sessionSettingModel.getSessionId(), sessionSettingModel);
                                            } else if (sessionSettingModel == null) {
                                                // A new setting is created only when the login uid
                                                // parses to a non-zero value; otherwise that group
                                                // is skipped.
                                                Long uid = StringDealwith.parseLongOrDefault(UserInfo.getInstance().getLoginResult().getUid(), 0L);
                                                if (uid.longValue() != 0L) {
                                                    sessionSettingModel = new SessionSettingModel();
                                                    sessionSettingModel.setLoadName(uid);
                                                    sessionSettingModel.setSessionType((short) 3);
                                                    sessionSettingModel.setSessionId(Long.valueOf(setting.gid));
                                                    sessionSettingModel.setRemindAudio(setting.nodisturb);
                                                    ChatManager.getInstance().setSessionSetting((short) 3,
                                                            Long.valueOf(setting.gid), sessionSettingModel);
                                                }
                                            }
                                        }
                                    });
                        }

                        // Reached only after the loop over every group has finished without
                        // throwing.
                        BluedPreferences.setGroupRemindSynced(true);
                        LogUtils.logHttp(TAG, "服务器上的，同步到本地成功！");
                    }
                } catch (Exception e) {
                    // Catches exceptions thrown in this method, for example a gid that
                    // Long.valueOf cannot parse. Such an exception ends the loop before the synced
                    // flag is set, so the sync is tried again on a later call.
                    e.printStackTrace();
                }
            }
        }, null);
    }
}
