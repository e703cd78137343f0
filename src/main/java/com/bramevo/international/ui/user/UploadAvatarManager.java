/*
 * Runs the flow for replacing the user's avatar, from picking a photo to saving the new avatar on
 * the server. showAvatarChooser stores the callback and opens the picker with request code 177.
 * The host's onActivityResult then returns the cropped and original paths. Each image is
 * compressed, gets an upload token and is uploaded in two passes: first the cropped image, then
 * the original. After both uploads, updateUserAvatar sends the two URLs to the server and updates
 * the cached login result. photoPath and originalPhotoPath hold local paths until each is replaced
 * by its uploaded URL, and the code uses that change to tell the passes apart.
 */
package com.bramevo.international.ui.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.imagecache.RecyclingUtils;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.similarity.Houyi;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.international.R;
import com.bramevo.international.customview.ActionSheet;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.model.BluedAlbum;
import com.bramevo.international.model.QiniuUploadExtra;
import com.bramevo.international.ui.feed.fragment.PhotoSelectFragment;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.LogUtils;
import com.bramevo.international.utils.Methods;
import com.bramevo.international.utils.StringDealwith;
import com.bramevo.international.view.tip.CommonShowBottomWindow;

/**
 * 上传头像管理器
 */
public class UploadAvatarManager {

    private static String TAG = UploadAvatarManager.class.getSimpleName();

    private String originalPhotoPath; //原图地址
    private String photoPath; //截图地址
    private Context context;
    private BaseFragment fragment;
    private Dialog loadingDialog;

    /**
     * The loading dialog is created once here and reused for every step; each step shows or closes
     * it.
     */
    public UploadAvatarManager(Context context, BaseFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        this.loadingDialog = CommonMethod.getLoadingDialog(this.context);
    }


    /**
     * 在Fragment或Activity的 onActivityResult 中调用
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 177 is handled, which is the code showAvatarChooser passes to
        // PhotoSelectFragment, and only when the picker returned RESULT_OK with data.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 177: // 选图页返回
                    if (data != null) {
                        originalPhotoPath = data.getStringExtra("original_photo_path");
                        photoPath = data.getStringExtra("photo_path");
                        // Only the cropped image is sent at this point; the original waits until
                        // this upload succeeds.
                        compressAndUpload(photoPath); // 压缩图片并上传
                    }
                    break;
            }
        }
    }

    private UploadOkCallBack callback;

    public interface UploadOkCallBack {
        void onUploadSuccess();
    }

    /**
     * 底部弹出头像选择
     */
    public void showAvatarChooser(UploadOkCallBack callback) {
        // The callback is kept in a field so that updateUserAvatar can call it when the whole flow
        // ends.
        this.callback = callback;
        String[] headPicMenuItem = context.getResources().getStringArray(R.array.headpic_items);
        String[] tmpArrayMenuItem = new String[1];
        // Only the first entry of headpic_items is shown, so the sheet has a single choice at
        // index 0.
        tmpArrayMenuItem[0] = headPicMenuItem[0];

        CommonShowBottomWindow.showActionSheet(fragment.getActivity(), tmpArrayMenuItem, new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
            }

            @Override
            public void onItemClick(ActionSheet actionSheet, int index) {
                switch (index) {
                    case 0:
                        // The result comes back through the host's onActivityResult, which must
                        // call this manager's onActivityResult for the flow to continue.
                        PhotoSelectFragment.start(fragment, 2, 177);
                        break;
                    default:
                }
            }
        });
    }

    /**
     * 压缩和上传
     */
    private void compressAndUpload(String photoPath) {
        // With a null or empty path the flow stops and shows the network error toast, with no
        // upload and no callback.
        if (StringDealwith.isNullOrEmpty(photoPath)) {
            AppMethods.showToast(context.getResources().getString(R.string.common_net_error));
            return;
        }
        final String dir = RecyclingUtils.getDiskCachePath("photo");
        Houyi.getInstance().load(photoPath, dir).setCompressListener(new Houyi.OnCompressListener() {

            @Override
            public void onCompressStart() {
            }

            @Override
            public void onCompressSuccess(String formatImgPath/*格式化图片路径*/) {
                // Compression ends in requestUploadToken with the formatted path, not with the
                // path that was passed in.
                requestUploadToken(formatImgPath);
            }

            @Override
            public void onCompressError(Throwable e) {
                CommonMethod.closeDialog(loadingDialog);
            }
        }).launch();
    }

    /**
     * 获取上传七牛的 token 等信息
     */
    private void requestUploadToken(final String photoPath) {
        // The dialog appears when the token request starts and closes in onUIFinish. Later uploads
        // may run after it has closed.
        CommonMethod.showDialog(loadingDialog);
        CommonHttpUtils.getAvatarQiniuToken(new BluedUIHttpResponse<BluedEntity<BluedAlbum, QiniuUploadExtra>>() {
            @Override
            protected void onUIUpdate(BluedEntity<BluedAlbum, QiniuUploadExtra> entity) {
                // If the entity has no data, nothing is uploaded and the flow ends quietly apart
                // from closing the dialog.
                if (entity.hasData()) {

                    // 七牛上传用
                    BluedAlbum bluedAlbum = entity.data.get(0);
                    String host = null;
                    String backup = null;
                    String ip = null;

                    QiniuUploadExtra qiniuUploadExtra = entity.extra;
                    // Without extra, host, backup and ip stay null and are passed to the uploader
                    // as null.
                    if (qiniuUploadExtra != null) {
                        host = qiniuUploadExtra.upload.host;
                        backup = qiniuUploadExtra.upload.backup;
                        ip = qiniuUploadExtra.upload.ip;
                    }
                    // 上传 七牛云
                    uploadToQiniu(host, backup, ip, photoPath, bluedAlbum);
                }
            }

            @Override
            protected void onUIFinish() {
                super.onUIFinish();
                CommonMethod.closeDialog(loadingDialog);
            }
        });
    }

    /**
     * 上传七牛云
     */
    private void uploadToQiniu(final String host, final String backup, final String ip, String photoPath, final BluedAlbum bluedAlbum) {
        CommonMethod.uploadToQiniu(host, backup, ip, photoPath, bluedAlbum, new CommonMethod.QiNiuListener() {
            @Override
            public void onProgress(String key, double percent) {
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public void onSuccess(String url, String photoOriginal) {
                LogUtils.infoTagged(TAG, "uploadQiNiu===" + "url:" + url + "," + "key:" + photoOriginal);
                // This tells the passes apart. Before the first success photoPath is still a local
                // path. Once it becomes the returned URL, which starts with "http", the next
                // success is the original's upload. For example, the crop uploads, photoPath
                // becomes the URL, and the original is compressed next. When that upload succeeds,
                // the else branch runs.
                if (!UploadAvatarManager.this.photoPath.startsWith("http")) {
                    UploadAvatarManager.this.photoPath = url; //压缩的
                    compressAndUpload(originalPhotoPath); //压缩上传原图
                } else {
                    originalPhotoPath = url; //原图

                    // 资料入库
                    updateUserAvatar();
                }
            }

            @Override
            public void onFailure(String arg0) {
                // A failure in either pass ends the flow with a toast, and the callback is not
                // called.
                AppMethods.showToast(context.getResources().getString(R.string.common_net_error));
                CommonMethod.closeDialog(loadingDialog);
            }
        });
    }

    /**
     * 更新用户头像到 app server 服务器
     */
    private void updateUserAvatar() {
        // The call passes photoPath as the cropped URL and originalPhotoPath as the original URL,
        // both set by the two upload passes.
        CommonHttpUtils.updateAvatarPid(context, new BluedUIHttpResponse<BluedEntityA<BluedAlbum>>() {
            @Override
            protected void onUIUpdate(BluedEntityA<BluedAlbum> entity) {
                updateAvatarInfo(entity);
            }

            protected void updateAvatarInfo(BluedEntityA<BluedAlbum> fragmentAll) {
                try {
                    // If the fragment is no longer alive, neither the cached login result nor the
                    // callback is touched.
                    if (Methods.isFragmentAlive(fragment)) {

                        if (fragmentAll.data != null && fragmentAll.data.size() > 0) {
                            if (fragmentAll.data.get(0) != null) {
                                // Only the first returned album entry is read. The cached login
                                // result takes its url and pid, a VBadge of "0" and the original
                                // upload URL as the raw avatar.
                                UserInfo.getInstance().getLoginResult().setAvatar(fragmentAll.data.get(0).getUrl());
                                UserInfo.getInstance().getLoginResult().setAvatarPid(fragmentAll.data.get(0).getPid());
                                UserInfo.getInstance().getLoginResult().setVBadge("0");
                                UserInfo.getInstance().getLoginResult().setRaw_avatar(originalPhotoPath);
                            }
                        }

                        // The callback runs whenever the fragment is alive, even when the response
                        // carried no album entry.
                        if (callback != null) {
                            callback.onUploadSuccess();
                        }
                    }
                } catch (Exception e) {
                    AppMethods.showToast(context.getResources().getString(R.string.common_net_error));
                    e.printStackTrace();
                }
            }

            @Override
            protected void onUIFinish() {
                super.onUIFinish();
                CommonMethod.closeDialog(loadingDialog);
            }
        }, photoPath, originalPhotoPath, fragment.fragmentActive);
    }
}
