package com.bramevo.international.ui.group;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bramevo.android.core.net.BinaryHttpResponseHandler;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.ImageDispose;

class GroupUtils$6 extends BinaryHttpResponseHandler {
    Context   context;
    ImageView imageView;
    Dialog    dialog;

    @Override
    public void onStart() {
        super.onStart();
        // The loading dialog spans the request and closes in onFinish, whether the request
        // succeeds or fails.
        CommonMethod.showDialog(dialog);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        CommonMethod.closeDialog(dialog);
    }

    @Override
    public void onSuccess(byte[] imageDatas) {
        // The bytes are decoded twice. One bitmap is displayed, and the other is written to disk
        // at full quality.
        Bitmap bm = BitmapFactory.decodeByteArray(imageDatas, 0,
                imageDatas.length);
        Bitmap qrBm = BitmapFactory.decodeByteArray(imageDatas, 0,
                imageDatas.length);
        imageView.setImageBitmap(qrBm);

        // The file name depends only on the uid, so each download overwrites the previous file for
        // that user.
        String savePath = context.getFilesDir() + "/" + UserInfo.getInstance().getLoginResult().getUid()  + ".bmp";
        ImageDispose.saveBitmapToFile(savePath, bm, 100, true);
    }

    @Override
    public void onFailure(Throwable error, int status,
                          byte[] data) {
        super.onFailure(error, status, data);
    }

}
