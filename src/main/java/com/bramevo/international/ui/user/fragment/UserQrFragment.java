/*
 * Shows the logged-in user's QR card and lets the user save it as a picture. onCreateView inflates
 * the layout once and keeps it across view re-creation. initViews fills in the header and the
 * user's avatar, name and city, and shows any QR bitmap already cached under the uid. loadQrCode
 * then fetches the QR image. It shows the result and writes it to that same cache path, with a
 * loading dialog open from onStart to onFinish. A long press on the QR opens a one-item action
 * sheet that renders saveView to a PNG, registers it with the media scanner and shows a toast.
 */
package com.bramevo.international.ui.user.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.android.core.net.BinaryHttpResponseHandler;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.international.R;
import com.bramevo.international.customview.ActionSheet;
import com.bramevo.international.customview.IconfontTextView;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.GlobalValue;
import com.bramevo.international.utils.ImageDispose;
import com.bramevo.international.utils.ImageUtils;
import com.bramevo.international.view.tip.CommonShowBottomWindow;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;

public class UserQrFragment extends BaseFragment {
    /**
     * Set from getActivity() on every onCreateView call before it is used by initViews and
     * loadQrCode.
     */
    private Context activity;

    /**
     * Inflated only on the first onCreateView and then reused, so the views and the request are
     * set up once per fragment instance.
     */
    private View rootView;
    private LinearLayout saveView;// 保存区域
    private ImageView qrImage;
    private Dialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();
        // The first call builds the views and starts the network request; later calls only return
        // the existing view.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_my_qr, container, false);
            initViews();
            loadQrCode();
        } else {
            // A View can have only one parent, so the kept view is detached from its old
            // container; otherwise attaching it again throws IllegalStateException.
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    private void initViews() {
        // Created before loadQrCode runs, because the request's onStart shows this dialog.
        loadingDialog = CommonMethod.getLoadingDialog(activity);

        saveView = (LinearLayout) rootView.findViewById(R.id.sava_view);
        qrImage = (ImageView) rootView.findViewById(R.id.my_qr_img);

        qrImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSaveDialog();
                // Returning false reports the long click as not consumed.
                return false;
            }
        });

        TextView  ctt_left  = (TextView) rootView.findViewById(R.id.ctt_left);
        ctt_left.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Closes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });
        ctt_left.setVisibility(View.VISIBLE);

        IconfontTextView ctt_right = (IconfontTextView) rootView.findViewById(R.id.ctt_right);
        ctt_right.setVisibility(View.GONE);

        TextView  ctt_center  = (TextView) rootView.findViewById(R.id.ctt_center);
        ctt_center.setVisibility(View.VISIBLE);
        ctt_center.setText(activity.getResources().getText(R.string.qr_card));

        RoundedImageView header_view = (RoundedImageView) rootView.findViewById(R.id.header_view);

        // The same round drawable is used while loading and when loading fails.
        LoadOptions lodOptions = new LoadOptions();
        lodOptions.defaultImageResId = R.drawable.user_bg_round;
        lodOptions.failImageResId = R.drawable.user_bg_round;

        String url = ImageUtils.appendSizeSuffix(0, UserInfo.getInstance().getLoginResult().getAvatar());
        header_view.loadImage(url, lodOptions, null);

        // Cache path is the app's internal files dir plus the uid with ".bmp". For example, uid 42
        // gives "<filesDir>/42.bmp". showAndSaveQrCode writes to this same path.
        String savePath = getActivity().getFilesDir() + "/" + UserInfo.getInstance().getLoginResult().getUid() + ".bmp";
        File file = new File(savePath);
        // With no cached file the QR image stays empty until the request succeeds.
        if (file.exists())
            {
            qrImage.setImageBitmap(ImageUtils.loadBitmapFromFile(savePath));
            }

        ((TextView) rootView.findViewById(R.id.qr_tv_my_name)).setText(UserInfo.getInstance().getLoginResult().getName());
        ((TextView) rootView.findViewById(R.id.qr_tv_my_description)).setText(CommonMethod.getCityName(UserInfo.getInstance().getLoginResult().getCity_settled()));

    }

    /**
     * 显示对话框
     */
    private void showSaveDialog() {

        String[] items = new String[] {getActivity().getString(R.string.qr_save)};
        // 弹出对话框
        CommonShowBottomWindow.showActionSheet(getActivity(), items, new ActionSheet.ActionSheetListener() {

            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }

            @Override
            public void onItemClick(ActionSheet actionSheet, int index) {
                // The items array has one entry, so index 0 is the only choice handled.
                switch (index) {
                    case 0:
                        String filePath = GlobalValue.getInstance().getImageSaveDir();
                        // A millisecond timestamp name gives each save a fresh file instead of
                        // overwriting an earlier one.
                        String fileName = String.valueOf(System.currentTimeMillis()) + ".png";
                        String filePathName = filePath + fileName;
                        Bitmap bitmap = createBitmapFromView(saveView);
                        // The scan broadcast and the toast happen only when saveBitmap returns
                        // non-null; otherwise the user gets no message.
                        if(ImageDispose.saveBitmap(filePath,fileName,bitmap,100)!=null){
                            // Asks the media scanner to index the new file so gallery apps can
                            // list it.
                            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePathName)));
                            AppMethods.showToast((getString(R.string.pic_save) + filePath + fileName));
                        }
                        break;
                }
            }
        });
    }

    /**
     * 把控件绘制成 Bitmap
     * @param view 需要保存的控件
     */
    private Bitmap createBitmapFromView(View view) {
        // Sized from the view's current layout. A width or height of 0 makes createBitmap throw
        // IllegalArgumentException, so the view must already be laid out, as it is once it can be
        // long-pressed.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the view and its children onto the new bitmap, producing a snapshot of what is on
        // screen.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void loadQrCode() {
        CommonHttpUtils.getQrCode(activity, new BinaryHttpResponseHandler(true) {
            @Override
            public void onFailure(Throwable error, int statusCode, byte[] content) {
                 handleFailure(error,statusCode,content);
            }

            @Override
            public void onSuccess(byte[] content) {
                showAndSaveQrCode(content);
            }

            @Override
            public void onStart() {
                super.onStart();
                // Paired with onFinish below, which closes the same dialog.
                CommonMethod.showDialog(loadingDialog);
            }

            public void showAndSaveQrCode(byte[] content){
                                // The same bytes are decoded twice into two separate Bitmap
                                // objects: one is displayed and the other goes to
                                // saveBitmapToFile. decodeByteArray returns null when the bytes
                                // are not a decodable image.
                                Bitmap saveBitmap = BitmapFactory.decodeByteArray(content, 0, content.length);
                                Bitmap showBitmap = BitmapFactory.decodeByteArray(content, 0, content.length);
                                qrImage.setImageBitmap(showBitmap);
                                // The same path initViews reads, so the next time the screen opens
                                // it shows this QR at once.
                                String savePath = getActivity().getFilesDir() + "/" + UserInfo.getInstance().getLoginResult().getUid() + ".bmp";
                                ImageDispose.saveBitmapToFile(savePath,saveBitmap,100,true);
            }

            public void handleFailure(Throwable error, int statusCode, byte[] content){
                    // Hands the failure to the base handler's own onFailure.
                    super.onFailure(error,statusCode,content);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the dialog opened in onStart.
                CommonMethod.closeDialog(loadingDialog);
            }
        }, fragmentActive);
    }

}
