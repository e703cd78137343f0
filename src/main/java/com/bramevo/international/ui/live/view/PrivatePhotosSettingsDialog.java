/*
 * Modal dialog built from a custom layout whose width is the screen width minus 50dp on each side.
 * It offers a later button that only closes it and an upload button that closes it and then
 * notifies an optional listener. The listener may be set after construction, because it is read
 * only when the button is clicked.
 */
package com.bramevo.international.ui.live.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bramevo.android.similarity.utils.DensityUtils;
import com.bramevo.international.R;

public class PrivatePhotosSettingsDialog extends Dialog {

    public PrivatePhotosSettingsDialog(Context context) {
        super(context, R.style.MyDialog);
        //使用自定义的布局
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_private_photos_settings, null, false);
        //1.得到当前窗体宽度
        int width = context.getResources().getDisplayMetrics().widthPixels - DensityUtils.dip2px(context, 50.0F) * 2;
        setContentView(view, new ViewGroup.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Button cancelButton = (Button) view.findViewById(R.id.dialog_private_photos_later);
        Button uploadButton = (Button) view.findViewById(R.id.dialog_private_photos_upload);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrivatePhotosSettingsDialog.this.dismiss();
            }
        });

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing before the callback means the listener runs with the dialog already
                // closed; a null listener just closes it.
                PrivatePhotosSettingsDialog.this.dismiss();
                if (buttonClickedListener != null) {
                    buttonClickedListener.onButtonClicked();
                }
            }
        });
    }

    /**
     * Null until setOnButtonClickedListener is called; only the upload button reads it.
     */
    private OnButtonClickedListener buttonClickedListener;

    public void setOnButtonClickedListener(OnButtonClickedListener listener) {
        buttonClickedListener = listener;
    }

    public interface OnButtonClickedListener {
        void onButtonClicked();
    }
}
