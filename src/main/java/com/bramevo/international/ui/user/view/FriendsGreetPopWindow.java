/*
 * Bottom-anchored dialog that shows two avatars above a formatted greeting line, with chat and
 * cancel buttons. The constructor inflates and wires the layout, setGreetInfo fills in the text
 * and images afterwards, and setChatClickedListener decides what the chat button does. The chat
 * path is the only one that reaches caller code, through OnChatClickedListener, and the dialog
 * closes after that callback returns.
 */
package com.bramevo.international.ui.user.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.international.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class FriendsGreetPopWindow extends Dialog {

    private RoundedImageView selfAvatar;
    private RoundedImageView otherAvatar;
    private TextView chatButton;
    private TextView cancelButton;
    private TextView descText;
    private OnChatClickedListener chatClickedListener;

    public FriendsGreetPopWindow(Context context) {
        super(context, R.style.MyDialog);
        View popView = LayoutInflater.from(context).inflate(R.layout.pop_friends_greet, null);

        descText = popView.findViewById(R.id.pop_friends_greet_desc);
        selfAvatar = popView.findViewById(R.id.pop_friends_greet_self);
        otherAvatar = popView.findViewById(R.id.pop_friends_greet_other);
        chatButton = popView.findViewById(R.id.pop_friends_greet_chat);
        cancelButton = popView.findViewById(R.id.pop_friends_greet_cancel);

        // Pins the dialog to the bottom of the screen. The width is forced to AppInfo.screenWidth
        // in setContentView below, and the height follows the content.
        getWindow().setGravity(Gravity.BOTTOM);

        setContentView(popView, new ViewGroup.LayoutParams(AppInfo.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Without a listener the chat button does nothing and the dialog stays open. With
                // one, the callback runs before dismiss.
                if (chatClickedListener != null) {
                    chatClickedListener.onChatClicked();
                    FriendsGreetPopWindow.this.dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                FriendsGreetPopWindow.this.dismiss();
            }
        });

    }

    /**
     * otherName is placed into the friend_greet_desc resource string through String.format. Both
     * avatars share one LoadOptions that sets the same placeholder drawable as the default image
     * and the fail image.
     */
    public void setGreetInfo(String myUid, String myAvatarUrl, String otherName, String otherAvatarUrl) {
        String format = getContext().getString(R.string.friend_greet_desc);
        descText.setText(String.format(format, otherName));

        LoadOptions loadOptions = new LoadOptions();
        loadOptions.defaultImageResId = R.drawable.group_default_head;
        loadOptions.failImageResId = R.drawable.group_default_head;

        selfAvatar.loadImage(myAvatarUrl, loadOptions, null);
        otherAvatar.loadImage(otherAvatarUrl, loadOptions, null);
    }

    public void setChatClickedListener(OnChatClickedListener chatClickedListener) {
        this.chatClickedListener = chatClickedListener;
    }

    /**
     * The caller implements this to act when chat is tapped.
     */
    public interface OnChatClickedListener {
        void onChatClicked();
    }
}
