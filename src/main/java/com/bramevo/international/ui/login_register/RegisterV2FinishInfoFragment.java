/*
 * Collects the last profile details of a sign-up (nickname, birthday, height and weight, an
 * optional race and avatar) and submits them to finish registration. Arguments from the previous
 * step supply the account, the password (hashed here), a suggested nickname and avatar, and the
 * login type used to pick tracking events. Each picker writes its value into a field and into a
 * TextView, and updateConfirmState then decides whether the confirm button still looks unready.
 * The submit path reads the height/weight and birthday TextViews again, so their "a / b" and date
 * text formats must be kept. The nickname check and the final register call go through two
 * response handlers whose encrypted payloads are decrypted and parsed with Gson. A successful
 * registration stores the session and the account, starts the avatar upload and opens the main
 * screen.
 */
package com.bramevo.international.ui.login_register;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.BlueAppLocal;
import com.bramevo.android.core.imagecache.BaseImageLoadingListener;
import com.bramevo.android.core.imagecache.FailReason;
import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.RecyclingUtils;
import com.bramevo.android.core.imagecache.view.RecyclingImageView;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.android.core.net.StringHttpResponseHandler;
import com.bramevo.android.core.ui.StatusBarHelper;
import com.bramevo.android.similarity.activity.keyboardpage.KeyBoardFragment;
import com.bramevo.android.similarity.activity.keyboardpage.KeyboardListenLinearLayout;
import com.bramevo.android.similarity.http.BluedHttpTools;
import com.bramevo.android.similarity.http.BluedHttpUtils;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.utils.AesCrypto;
import com.bramevo.android.similarity.utils.KeyboardTool;
import com.bramevo.international.R;
import com.bramevo.international.customview.ClearEditText;
import com.bramevo.international.customview.MDatePickerDialog;
import com.bramevo.international.db.UserAccountsVDao;
import com.bramevo.international.db.model.UserAccountsModel;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.feed.fragment.PhotoSelectFragment;
import com.bramevo.international.ui.login_register.model.BluedCheckResult;
import com.bramevo.international.ui.login_register.model.BluedLoginResult;
import com.bramevo.international.ui.login_register.model.Invite;
import com.bramevo.international.ui.login_register.model.InviteExtra;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.AdjustUtils;
import com.bramevo.international.utils.AvatarUtils;
import com.bramevo.international.utils.BluedPreferences;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.FirebaseUtils;
import com.bramevo.international.utils.LogUtils;
import com.bramevo.international.utils.StringDealwith;
import com.bramevo.international.view.tip.CommonAlertDialog;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.datepicker.DatePickerDialog;
import net.simonvt.numberpicker.NumberPicker;

/**
 * Extends KeyBoardFragment to receive onKeyboardStateChanged callbacks, and handles its own view
 * clicks through the single onClick switch below.
 */
public class RegisterV2FinishInfoFragment extends KeyBoardFragment implements View.OnClickListener {

    /**
     * Log tag shared by the response handlers and the race dialog.
     */
    private String tag = RegisterV2FinishInfoFragment.class.getSimpleName();

    private View rootView;
    private Context context;
    private Dialog loadingDialog;
    private AlertDialog avatarDialog;

    private ClearEditText nicknameEdit;
    private TextView nicknameNumView;
    private TextView confirmButton;
    private TextView birthdayView;
    private TextView heightWeightView;
    private TextView raceView;
    private LinearLayout raceLayout;
    private TextView nicknameErrorView;
    private RoundedImageView avatarView;
    /**
     * Upper bound on the nickname as measured by CommonMethod.getTextLength; the watcher trims
     * input back under it and shows the count as "n/20".
     */
    private int maxNicknameLength = 20;
    /**
     * Position in raceArray chosen in the race dialog, kept as a string for the completeProfile
     * call; "-1" is sent when no race was picked.
     */
    private String raceIndex = "-1";
    /**
     * Chooses which tracking events fire: 0, 1 and 3 map to fixed event names and 2 is further
     * split by thirdPartyType; the value is also stored on the saved account model.
     */
    private int loginType;
    private String thirdPartyType;
    private String userName;
    /**
     * Unit preference recorded just before a unit toggle overwrites it, so refreshHeightWeightText
     * can tell whether the unit actually changed.
     */
    private int previousUnitType;

    private KeyboardListenLinearLayout keyboardLayout;
    private View keyboardView;

    /**
     * 登录注册相关
     */
    private String accountName;
    /**
     * Result of BluedHttpTools.hashPassword on the password argument, sent on registration and
     * saved with the account; it stays empty if hashing throws NoSuchAlgorithmException.
     */
    private String passwordSha = "";
    private String password = "";

    /** 时间选择 */
    private int birthYear = 1994;
    /**
     * Zero-based month, as Calendar and the date picker use it; the displayed text adds one.
     */
    private int birthMonth = 0;
    private int birthDay = 1;
    /**
     * Set only when an accepted date is picked, in unpadded "yyyy-M-d" form, and used as the
     * birthday-filled flag by updateConfirmState and isFormIncomplete.
     */
    private String birthday = "";

    /**
     * Height label for the confirm step: a centimetre number in metric mode or an entry of
     * inchHeightList in imperial mode; "0" or empty means unset.
     */
    private String heightText = "";
    /**
     * Non-empty once a height/weight pair has been confirmed in the dialog; it is the filled flag
     * for that field.
     */
    private String heightWeightValue;
    /**
     * Current weight picker value in the active unit; 0 means nothing has been chosen yet.
     */
    private int weightValue = 0;
    /**
     * The default and limit fields are reset by setupHeightWeightPickers for the active unit:
     * 175/65 with 120–220 and 30–200 in metric, index 21/132 with 0..last index and 70–440 in
     * imperial.
     */
    private int defaultHeight = 175;
    private int defaultWeight = 65;
    private int minHeight = 120;
    private int maxHeight = 220;
    private int minWeight = 30;
    private int maxWeight = 200;

    /**
     * Avatar file path from the photo picker or from the cache of the auto-loaded argument image;
     * while it is empty, confirm asks about an avatar before submitting.
     */
    private String avatarPath;
    private String originalAvatarPath;

    private String[] raceArray;
    /**
     * Imperial height labels; the imperial height picker works with indices into this array.
     */
    private String[] inchHeightList;

    /**
     * Inclusive age bounds enforced by dateSetListener.
     */
    private int minAge = 18, maxAge = 80;

    /**
     * Builds the view only on the first call and returns the same rootView afterwards, first
     * detaching it from any previous parent because a view can have only one parent; field state
     * therefore survives view recreation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context and inchHeightList are refreshed on every call, including when the cached view
        // is reused.
        inchHeightList = getResources().getStringArray(R.array.inch_height_list);
        context = getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_register_v2_finish_info, null);
            // Order matters: the views must exist before readArguments writes the suggested
            // nickname and avatar into them.
            initBirthdayDefaults();
            initViews();
            readArguments();
            StatusBarHelper.setTranslucentStatus(getActivity());
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Starts the date picker twenty years before today, which lies inside the 18–80 age window
     * that dateSetListener accepts.
     */
    private void initBirthdayDefaults() {
        Calendar calendar = Calendar.getInstance();
        birthYear = calendar.get(Calendar.YEAR) - 20;
        birthMonth = calendar.get(Calendar.MONTH);
        birthDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    private void initViews() {
        // The loading dialog is built once here and shown and closed by registerResponseHandler
        // around the register request.
        loadingDialog = CommonMethod.getLoadingDialog(context);

        rootView.findViewById(R.id.icon_back).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Back closes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });

        nicknameEdit = (ClearEditText) rootView.findViewById(R.id.et_nickname);
        nicknameNumView = (TextView) rootView.findViewById(R.id.et_nickname_num);
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The listener is detached while it edits the text, so its own deletions don't
                    // re-enter afterTextChanged.
                    nicknameEdit.removeTextChangedListener(this);
                    selectionStart = nicknameEdit.getSelectionStart();
                    selectionEnd = nicknameEdit.getSelectionEnd();
                    // Deletes the character before the cursor until the measured length fits. For
                    // example, if each character counts as one, a 22-character text with the
                    // cursor at 22 loses characters 21 and 20 and the cursor ends at 20.
                    while (CommonMethod.getTextLength(s) > maxNicknameLength) {
                        s.delete(selectionStart - 1, selectionEnd);
                        selectionStart--;
                        selectionEnd--;
                    }
                    nicknameNumView.setText(CommonMethod.getTextLength(s) + "/" + maxNicknameLength);
                    nicknameEdit.setSelection(selectionStart);
                    // Re-attached before the space replacement below, so setText runs the watcher
                    // again on the underscored text, which then takes the else branch.
                    nicknameEdit.addTextChangedListener(this);
                    if (s.toString().contains(" ")) {
                        String replaceNickname = s.toString().replace(" ", "_");
                        nicknameEdit.setText(replaceNickname);
                        nicknameEdit.setSelection(replaceNickname.length());
                    } else {
                        nicknameEdit.setSelection(s.length());
                        // An empty nickname marks the form unready at once; otherwise
                        // updateConfirmState(0) checks the other fields and treats the nickname as
                        // filled.
                        if (TextUtils.isEmpty(s)) {
                            confirmButton.setSelected(true);
                        } else {
                            updateConfirmState(0);
                        }
                        nicknameErrorView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // On any failure the counter is cleared and the listener is re-registered;
                    // removing it first keeps it from being attached twice, whether or not the try
                    // block detached it.
                    e.printStackTrace();
                    nicknameNumView.setText("");
                    nicknameEdit.removeTextChangedListener(this);
                    nicknameEdit.addTextChangedListener(this);
                }
            }
        });
        confirmButton = (TextView) rootView.findViewById(R.id.tv_confirm);
        // Selected means not ready: onClick then only scrolls and does not submit.
        confirmButton.setSelected(true);
        confirmButton.setOnClickListener(this);

        rootView.findViewById(R.id.ll_birthday).setOnClickListener(this);
        rootView.findViewById(R.id.ll_height_weight).setOnClickListener(this);
        raceLayout = (LinearLayout) rootView.findViewById(R.id.ll_race);
        // The race row starts hidden; updateConfirmState requires a race only while this row is
        // visible.
        raceLayout.setVisibility(View.GONE);
        raceLayout.setOnClickListener(this);
        birthdayView = (TextView) rootView.findViewById(R.id.tv_birthday);
        heightWeightView = (TextView) rootView.findViewById(R.id.tv_height_weight);
        raceView = (TextView) rootView.findViewById(R.id.tv_race);

        nicknameErrorView = (TextView) rootView.findViewById(R.id.error_nickname);
        // Tapping the avatar opens the photo picker, whose result comes back through
        // onActivityResult.
        avatarView = (RoundedImageView) rootView.findViewById(R.id.header_view);
        avatarView.setOnClickListener(this);

        keyboardLayout = (KeyboardListenLinearLayout) rootView.findViewById(R.id.keyboardRelativeLayout);
        keyboardView = rootView.findViewById(R.id.keyboard_view);
        setupKeyboard(keyboardLayout);
    }

    public void setupKeyboard(KeyboardListenLinearLayout editLayout) {
        super.setKeyboardLayout(editLayout);
    }

    /**
     * updateType names the field the caller has just filled (0 nickname, 1 birthday, 2
     * height/weight, 3 race), and that field's check is skipped. The button is selected (unready)
     * if any other required field is empty; for example, updateConfirmState(1) after a date pick
     * still selects it when no height/weight has been confirmed.
     */
    private void updateConfirmState(int updateType) {
        if (updateType != 0 && TextUtils.isEmpty(nicknameEdit.getText().toString()))
            confirmButton.setSelected(true);
        else if (updateType != 1 && TextUtils.isEmpty(birthday))
            confirmButton.setSelected(true);
        else if (updateType != 2 && TextUtils.isEmpty(heightWeightValue))
            confirmButton.setSelected(true);
        else if (updateType != 3 && raceLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(raceIndex))
            confirmButton.setSelected(true);
        else
            confirmButton.setSelected(false);
    }

    /**
     * 读取参数
     */
    private void readArguments() {
        // Loaded before the argument check, so the race dialog has items even when no arguments
        // were passed.
        raceArray = context.getResources().getStringArray(R.array.race_array_key_2);
        if (getArguments() != null) {
            // Account identifier passed to both the nickname check and the registration request.
            accountName = getArguments().getString(LoginRegisterTools.KEY_TOKEN);
            String passwordRaw = getArguments().getString(LoginRegisterTools.KEY_PASSWORD);
            // If hashing fails, the exception is only logged and passwordSha stays empty, which is
            // then what gets sent and saved.
            try {
                passwordSha = BluedHttpTools.hashPassword(passwordRaw);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            String nickname = getArguments().getString(LoginRegisterTools.EXTRA_NICKNAME);
            if (!StringDealwith.isNullOrEmpty(nickname)) {
                // Spaces become underscores, as the watcher would make them; setText here also
                // runs the watcher, which updates the counter and the confirm state.
                String replaceNickname = nickname.replace(" ", "_");
                nicknameEdit.setText(replaceNickname);
            }

            final String avatar = getArguments().getString(LoginRegisterTools.EXTRA_AVATAR);
            boolean disableAutoDownloadAvatar = getArguments().getBoolean(LoginRegisterTools.EXTRA_NO_AVATAR);
            // Loads a suggested avatar unless the caller disabled it; only a completed load sets
            // avatarPath, so after a failed load confirm still asks about an avatar.
            if (!TextUtils.isEmpty(avatar) && !disableAutoDownloadAvatar) {
                LoadOptions options = new LoadOptions();
                options.defaultImageResId = R.drawable.lr_reg_find_finish_avatar;
                options.failImageResId = R.drawable.lr_reg_find_finish_avatar;
                avatarView.loadImage(avatar, options, new BaseImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, RecyclingImageView recyclingImageView, LoadOptions loadOptions) {
                    }

                    @Override
                    public void onLoadingCancelled(String s, RecyclingImageView recyclingImageView, LoadOptions loadOptions) {
                    }

                    @Override
                    public void onLoadingFailed(String s, RecyclingImageView recyclingImageView, LoadOptions loadOptions, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String s, RecyclingImageView recyclingImageView, LoadOptions loadOptions, Drawable drawable, boolean isNetwork) {
                        // Takes the image cache's local file for this URL, so the later upload
                        // works from a file path.
                        avatarPath = RecyclingUtils.getCachedPath(avatar);
                        super.onLoadingComplete(s, recyclingImageView, loadOptions, drawable, isNetwork);
                    }

                    @Override
                    public void onProgressUpdate(int i, int i1) {
                    }

                    @Override
                    public boolean isCancelled() {
                        return false;
                    }
                });
            }
            // These drive the tracking events here and in registerResponseHandler and
            // trackAndSubmit; userName is stored with the session and the account.
            loginType = getArguments().getInt(LoginRegisterTools.KEY_LOGIN_TYPE);
            thirdPartyType = getArguments().getString(LoginRegisterTools.EXTRA_THIRD_TYPE);
            userName = getArguments().getString(LoginRegisterTools.KEY_ACCOUNT);

            // Tracking runs only when arguments were present.
            trackRegisterInfoPage();
        }
    }

    /**
     * Track注册信息填写页
     */
    private void trackRegisterInfoPage() {
        // Emits one page-view event per login type; type 2 with an unmatched thirdPartyType, or
        // any type outside 0–3, emits nothing.
        if (loginType == 0) {
            TrackEventTool.getInstance().trackRegisterEvent("mail_info");
        } else if (loginType == 1) {
            TrackEventTool.getInstance().trackRegisterEvent("mo_info");
        } else if (loginType == 2) {
            if ("facebook".equals(thirdPartyType)) {
                TrackEventTool.getInstance().trackRegisterEvent("face_info");
            } else if ("twitter".equals(thirdPartyType)) {
                TrackEventTool.getInstance().trackRegisterEvent("twitter_info");
            } else if ("google".equals(thirdPartyType)) {
                TrackEventTool.getInstance().trackRegisterEvent("google_reg_page");
            }
        } else if (loginType == 3) {
            TrackEventTool.getInstance().trackRegisterEvent("users_profile_fast");
        }
    }

    /**
     * Builds a unit toggle and two pickers inside a dialog. Picker changes only update heightText
     * and weightValue; the values reach the screen when the dialog's positive callback runs.
     */
    private void showHeightWeightDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.lr_finish_info_height_weight, null);
        final TextView cm = (TextView) view.findViewById(R.id.tv_cm);
        final TextView feet = (TextView) view.findViewById(R.id.tv_feet);
        // Type 1 is metric and 2 imperial, derived from the stored preference and the locale; only
        // the toggle styling follows it here.
        switch (CommonMethod.getUnitSystemType(BluedPreferences.getUnitSystem(), BlueAppLocal.getDefault())) {
            case 1:
                //公制
                selectMetricUnitStyle(cm, feet);
                break;
            case 2:
                //非公制
                selectImperialUnitStyle(cm, feet);
                break;
            default:
                break;
        }

        final NumberPicker heightPicker = (NumberPicker) view.findViewById(R.id.numberPicker1);
        final NumberPicker weightPicker = (NumberPicker) view.findViewById(R.id.numberPicker2);

        cm.setText("cm/kg");
        cm.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                switchToMetric(heightPicker, weightPicker, cm, feet);
            }
        });

        feet.setText("ft/lb");
        feet.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                switchToImperial(heightPicker, weightPicker, cm, feet);
            }
        });

        // Initial picker setup also resets the default and limit fields for the active unit, which
        // the confirm callback below relies on.
        setupHeightWeightPickers(heightPicker, weightPicker);

        CommonAlertDialog.showDialogWithCancelTouch(context, view, "", "", "", "", new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                // If the height picker was never moved after a metric setup with no prior value,
                // heightText can still be "0"; the unit's default is used then, e.g.
                // inchHeightList[21] in imperial mode.
                if ("0".equals(heightText) || StringDealwith.isNullOrEmpty(heightText)) {
                    heightText = "" + defaultHeight;
                    switch (CommonMethod.getUnitSystemType(BluedPreferences.getUnitSystem(), BlueAppLocal.getDefault())) {
                        case 1:
                            //公制
                            heightText = "" + defaultHeight;
                            break;
                        case 2:
                            //非公制
                            heightText = inchHeightList[defaultHeight];
                            break;
                        default:
                            break;
                    }
                }
                // An untouched weight picker has already seeded weightValue, so this default
                // applies only if that seed was 0.
                if (weightValue == 0) {
                    weightValue = defaultWeight;
                }
                // Writes the pair with " / " between the values; setupHeightWeightPickers,
                // refreshHeightWeightText and submitInfo all split on exactly that separator.
                heightWeightView.setTextColor(ContextCompat.getColor(context, R.color.lr_info_text));
                heightWeightView.setText(heightText + " / " + weightValue);
                heightWeightValue = heightText + " / " + weightValue;
                // Height/weight counts as filled, so only the other fields decide the button
                // state.
                updateConfirmState(2);
            }
        }, null, null, true, true);
    }

    /**
     * Highlights the metric tab and dims the imperial one; this only affects styling.
     */
    private void selectMetricUnitStyle(TextView cm, TextView feet) {
        cm.setBackgroundResource(R.drawable.shape_finish_info_select_left);
        cm.setTextColor(ContextCompat.getColor(context, R.color.white));
        feet.setBackgroundResource(R.drawable.shape_finish_info_select_no_right);
        feet.setTextColor(ContextCompat.getColor(context, R.color.common_blue));
    }

    /**
     * Highlights the imperial tab and dims the metric one; this only affects styling.
     */
    private void selectImperialUnitStyle(TextView cm, TextView feet) {
        cm.setBackgroundResource(R.drawable.shape_finish_info_select_no_left);
        cm.setTextColor(ContextCompat.getColor(context, R.color.common_blue));
        feet.setBackgroundResource(R.drawable.shape_finish_info_select_right);
        feet.setTextColor(ContextCompat.getColor(context, R.color.white));
    }

    /**
     * Order matters: the old preference is saved before it is overwritten, and the displayed text
     * is converted before the pickers read it again in the new unit.
     */
    private void switchToMetric(NumberPicker heightPicker, NumberPicker weightPicker,TextView cm, TextView feet) {
        previousUnitType = BluedPreferences.getUnitSystem();
        BluedPreferences.setUnitSystem(1);
        selectMetricUnitStyle(cm, feet);
        refreshHeightWeightText();
        setupHeightWeightPickers(heightPicker, weightPicker);
    }

    /**
     * Imperial counterpart of switchToMetric, with the same order of steps.
     */
    private void switchToImperial(NumberPicker heightPicker, NumberPicker weightPicker,TextView cm, TextView feet) {
        previousUnitType = BluedPreferences.getUnitSystem();
        BluedPreferences.setUnitSystem(2);
        selectImperialUnitStyle(cm, feet);
        refreshHeightWeightText();
        setupHeightWeightPickers(heightPicker, weightPicker);
    }

    /**
     * Seeds both pickers from the displayed height/weight text, or from unit defaults when no
     * valid pair is shown, and resets the unit's range and default fields. Imperial height is an
     * index into inchHeightList shown through displayed values; metric height is the centimetre
     * number itself.
     */
    private void setupHeightWeightPickers(NumberPicker heightPicker, NumberPicker weightPicker) {
        int height = 0, weight = 0;
        int unitType = CommonMethod.getUnitSystemType(BluedPreferences.getUnitSystem(), BlueAppLocal.getDefault());
        // Defaults apply when no pair was confirmed or the text lacks the separator: 175 and 65 in
        // metric, index 21 and 143 in imperial.
        if (TextUtils.isEmpty(heightWeightValue) || TextUtils.isEmpty("" + heightWeightView.getText()) || !("" + heightWeightView.getText()).contains(" / ")) {
            switch (unitType) {
                case 1:
                    //公制
                    height = 175;
                    weight = 65;
                    break;
                case 2:
                    //非公制
                    height = 21;
                    weight = 143;
                    break;
                default:
                    break;
            }
        } else {
            switch (unitType) {
                case 1:
                    //公制
                    height = Integer.parseInt(("" + heightWeightView.getText()).split(" / ")[0]);
                    break;
                case 2:
                    //非公制
                    String heightStr = ("" + heightWeightView.getText()).split(" / ")[0];
                    // Linear search for the label's index; if the label isn't found, height stays
                    // 0 and is replaced by defaultHeight below.
                    for (int i = 0; i < inchHeightList.length; i++) {
                        if (inchHeightList[i].equals(heightStr)) {
                            height = i;
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
            // Weight is the number after the separator in either unit and must also be a plain
            // integer.
            weight = Integer.parseInt(("" + heightWeightView.getText()).split(" / ")[1]);
        }

        heightPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Each height change rewrites heightText for the active unit: the number itself in
                // metric, the label at that index in imperial.
                heightText = "" + newVal;
                switch (CommonMethod.getUnitSystemType(BluedPreferences.getUnitSystem(), BlueAppLocal.getDefault())) {
                    case 1:
                        //公制
                        heightText = "" + newVal;
                        break;
                    case 2:
                        //非公制
                        heightText = inchHeightList[newVal];
                        break;
                    default:
                        break;
                }
            }
        });

        switch (unitType) {
            case 1:
                //公制
                heightText = "" + height;
                minHeight = 120;
                maxHeight = 220;
                defaultHeight = 175;
                // Displayed values are cleared before the range changes, so the imperial label
                // list is never applied to the centimetre range.
                heightPicker.setDisplayedValues(null);
                if (height == 0) {
                    height = defaultHeight;
                }
                heightPicker.setMinValue(minHeight);
                heightPicker.setMaxValue(maxHeight);
                heightPicker.setValue(height);
                heightPicker.setFocusable(true);
                heightPicker.setFocusableInTouchMode(true);
                heightPicker.setDisplayedValues(null);

                minWeight = 30;
                maxWeight = 200;
                defaultWeight = 65;
                break;

            case 2:
                //非公制
                if (height < 0) {
                    heightText = inchHeightList[0];
                } else if (height > inchHeightList.length - 1) {
                    heightText = inchHeightList[inchHeightList.length - 1];
                } else {
                    heightText = inchHeightList[height];
                }
                minHeight = 0;
                maxHeight = inchHeightList.length - 1;
                defaultHeight = 21;
                heightPicker.setDisplayedValues(null);
                if (height == 0) {
                    height = defaultHeight;
                }
                heightPicker.setMinValue(minHeight);
                heightPicker.setMaxValue(maxHeight);
                heightPicker.setValue(height);
                heightPicker.setFocusable(true);
                heightPicker.setFocusableInTouchMode(true);
                // Labels are attached only after the 0..length-1 range is set, so there is one
                // label per picker value.
                heightPicker.setDisplayedValues(inchHeightList);

                minWeight = 70;
                maxWeight = 440;
                defaultWeight = 132;
                break;
            default:
                break;
        }

        weightPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                weightValue = newVal;
            }
        });
        // weightValue is seeded with the starting weight, so confirming without touching the
        // weight picker keeps that value.
        weightValue = weight;
        weightPicker.setMinValue(minWeight);
        weightPicker.setMaxValue(maxWeight);
        weightPicker.setValue(weight);
        weightPicker.setFocusable(true);
        weightPicker.setFocusableInTouchMode(true);
    }

    /**
     * The chosen position indexes raceArray for the label and is stored as a string in raceIndex.
     */
    private void showRaceDialog() {
        CommonAlertDialog.showItemsDialog(context, context.getResources().
                getString(R.string.filter_race), raceArray, new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                LogUtils.infoTagged(tag, "which==" + which);
                raceIndex = which + "";
                raceView.setTextColor(ContextCompat.getColor(context, R.color.lr_info_text));
                raceView.setText(raceArray[which]);
                updateConfirmState(3);
            }
        });
    }

    /**
     * The required fields are nickname, birthday and height/weight; avatar and race are not
     * checked here.
     */
    private boolean isFormIncomplete() {
        return TextUtils.isEmpty(nicknameEdit.getText().toString()) ||
                TextUtils.isEmpty(birthday) ||
                TextUtils.isEmpty(heightWeightValue);
    }

    /**
     * 提交信息前的必要条件检查
     */
    public StringHttpResponseHandler checkResponseHandler = new BluedUIHttpResponse<BluedEntityA<BluedCheckResult>>(fragmentActive) {
        // Handles the nickname check response: the first data item's payload is decrypted by
        // AesCrypto and parsed as BluedCheckResult, and its message goes to msgHandler as what
        // 3000 so handleUiMessage can show it under the nickname.
        @Override
        protected void onUIUpdate(BluedEntityA<BluedCheckResult> entity) {
            handleCheckResult(entity);
        }

        protected void handleCheckResult(BluedEntityA<BluedCheckResult> entity) {
            // An empty response, or a decrypt or parse failure, leaves the error view unchanged.
            if (entity.hasData()) {
                try {
                    String deData = AesCrypto.decrypt(entity.data.get(0).get_());
                    LogUtils.infoTagged(tag, "解密：deData===" + deData);
                    BluedCheckResult result = new Gson().fromJson(deData, BluedCheckResult.class);
                    if (result != null) {
                        String ret = result.getMsg();
                        LogUtils.infoTagged(tag, "ret===" + ret);
                        // A message is sent even when its text is null or empty; handleUiMessage
                        // ignores those.
                        Message msg = new Message();
                        msg.what = 3000;
                        msg.obj = ret;
                        msgHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 提交注册请求
     */
    public BluedUIHttpResponse<BluedEntity<BluedLoginResult, InviteExtra>> registerResponseHandler = new BluedUIHttpResponse<BluedEntity<BluedLoginResult, InviteExtra>>(fragmentActive) {
        @Override
        protected void onUIStart() {
            super.onUIStart();
            // Shows the loading dialog for the length of the register request; onUIFinish closes
            // it.
            CommonMethod.showDialog(loadingDialog);
        }

        @Override
        protected void onUIFinish() {
            CommonMethod.closeDialog(loadingDialog);
            super.onUIFinish();
        }

        @Override
        protected void onUIUpdate(BluedEntity<BluedLoginResult, InviteExtra> entity) {
            // On success, the decrypted BluedLoginResult becomes the current session in UserInfo
            // and a saved account record. If decryption or parsing fails, nothing is stored and
            // the page stays open.
            Invite invite = null;
            if (entity.hasData()) {
                Gson mGson = new Gson();
                String result = entity.data.get(0).get_();
                BluedLoginResult loginResult = null;
                try {
                    String deData = AesCrypto.decrypt(result);
                    LogUtils.infoTagged(tag, "注册 成功返回 解密");
                    loginResult = mGson.fromJson(deData, BluedLoginResult.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (loginResult == null) {
                    return;
                }
                // The session is filled before the account record, using the same hash, user name,
                // formatted token and login type.
                UserInfo.getInstance().setPasswordSha(passwordSha);
                UserInfo.getInstance().setLoginResult(loginResult);
                UserInfo.getInstance().setUsername(userName);
                String token = LoginRegisterTools.formatAccessToken(loginResult.getAccess_token());
                UserInfo.getInstance().setAccessToken(token);
                UserInfo.getInstance().setLoginType(loginType);
                UserAccountsModel model = new UserAccountsModel();
                model.setExtra("");
                // The raw response entity, not the decrypted result, is serialized as the saved
                // login result.
                model.setLoginresult(mGson.toJson(entity));
                model.setPasswordSha(passwordSha);
                model.setUid(loginResult.getUid());
                model.setLastHandleTime(System.currentTimeMillis());
                model.setUsername(userName);
                // The login type is copied to the model only for values 0–3, and each of these
                // also fires its own success event.
                if (loginType == 0) {
                    model.setLoginType(0);
                    TrackEventTool.getInstance().trackRegisterEvent("mail_suc");
                } else if (loginType == 1) {
                    model.setLoginType(1);
                    TrackEventTool.getInstance().trackRegisterEvent("mo_suc");
                } else if (loginType == 2) {
                    model.setLoginType(2);
                    if ("facebook".equals(thirdPartyType)) {
                        TrackEventTool.getInstance().trackRegisterEvent("face_suc");
                    } else if ("twitter".equals(thirdPartyType)) {
                        TrackEventTool.getInstance().trackRegisterEvent("twitter_suc");
                    } else if ("google".equals(thirdPartyType)) {
                        TrackEventTool.getInstance().trackRegisterEvent("google_reg_success");
                    }
                } else if (loginType == 3) {
                    model.setLoginType(3);
                    TrackEventTool.getInstance().trackRegisterEvent("access_main_fast");
                }
                model.setAccessToken(token);
                UserAccountsVDao.getInstance().saveAccount(model);

                // The avatar upload starts with whatever paths are set; both fields are still null
                // when no avatar was picked or loaded.
                AvatarUtils.startUploadAvatar(context, avatarPath, originalAvatarPath);
                if (entity.extra != null) {
                    invite = entity.extra.invite;
                }
                Bundle bundle = new Bundle();
                // Invite data is forwarded only when it names an inviting uid.
                if (invite != null && !StringDealwith.isNullOrEmpty(invite.invite_uid)) {
                    bundle.putParcelable("invite", invite);
                }
                bundle.putString("from_tag_page", "from_tag_register");
                // The main screen is opened with a tag that marks the registration flow as its
                // origin.
                LoginRegisterTools.startMainActivity(context, bundle);
                //Firebase埋点
                FirebaseUtils.getInstance().logAuthEvent("lr_type_reg", loginType, thirdPartyType);

                AdjustUtils.trackEvent(AdjustUtils.EVENT_REGISTER);
            }
        }

        @Override
        public void onFailure(final Throwable error, final int responseCode, final String content) {
            LogUtils.infoTagged(tag + "===error", "responseCode:" + responseCode + ",responseJson:" + content);
            if (responseCode == 403) {
                final Pair<Integer, String> pair = BluedHttpUtils.parseError(responseCode, content);
                // The decision runs on the UI handler because one branch finishes the activity.
                AppInfo.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        switch (pair.first) {
                            case 4036001:
                                //没有授权，结束当前页面
                                getActivity().finish();
                                break;
                            default:
                                BluedHttpUtils.handleError(error, responseCode, content);
                                break;
                        }
                    }
                });
            } else if (responseCode == 401) {
                AppMethods.showToast(R.string.biao_register_error);
            } else {
                BluedHttpUtils.handleError(error, responseCode, content);
            }
        }
    };

    /**
     * 检验昵称
     */
    private void checkNickname() {
        // Only a non-empty nickname is checked remotely, with the reply arriving through
        // checkResponseHandler; an empty one just hides the error.
        if (!StringDealwith.isNullOrEmpty(nicknameEdit.getText().toString())) {
            CommonHttpUtils.updatePassportName(checkResponseHandler, accountName, nicknameEdit.getText().toString());
        } else {
            nicknameErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * 提交个人信息，最后注册
     */
    public void submitInfo() {
        // Reads height and weight back from the displayed text rather than from the fields; if the
        // text lacks " / ", no request is sent.
        String heightWeight = heightWeightView.getText() + "";
        if (!StringDealwith.isNullOrEmpty(heightWeight) && heightWeight.contains(" / ")) {
            String height = heightWeight.split(" / ")[0];
            String weight = heightWeight.split(" / ")[1];
            // Imperial values are converted to centimetres and kilograms before sending; metric
            // values go as shown.
            switch (CommonMethod.getUnitSystemType(BluedPreferences.getUnitSystem(), BlueAppLocal.getDefault())) {
                case 1:
                    //公制
                    break;
                case 2:
                    //非公制
                    height = CommonMethod.convertHeightToCm(height) + "";
                    weight = CommonMethod.convertWeightToKg(weight + "") + "";
                    break;
                default:
                    break;
            }
            LogUtils.errorTagged("height,weight", height + ":" + weight);
            // The birthday is reformatted from the unpadded displayed date to yyyy-MM-dd;
            // raceIndex is "-1" if no race was chosen.
            CommonHttpUtils.completeProfile(registerResponseHandler, accountName, nicknameEdit.getText().toString(), passwordSha,
                    height + "", weight + "", CommonMethod.convertDate(birthdayView.getText().toString(), "yyyy-MM-dd"), raceIndex);
        }
    }

    /**
     * 头像选择框
     */
    private void openAvatarSelector() {
        // Request code 22 is the one onActivityResult handles.
        PhotoSelectFragment.start(this,1, 22);
    }

    /**
     * Activity回调相关
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with request code 22 and data is used; every result is still
        // passed on to the superclass afterwards.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 22:
                    if (data != null) {
                        // The two paths from the picker are both handed to the avatar upload after
                        // registration.
                        avatarPath = data.getStringExtra("photo_path");
                        originalAvatarPath = data.getStringExtra("original_photo_path");
                        LoadOptions options = new LoadOptions();
                        options.defaultImageResId = R.drawable.lr_reg_find_finish_avatar;
                        options.failImageResId = R.drawable.lr_reg_find_finish_avatar;
                        // The local file is wrapped in the cache's file scheme so the same image
                        // loader can display it.
                        avatarView.loadImage(RecyclingUtils.Scheme.FILE.wrap(avatarPath), options, null);
                        // Picking a photo also submits straight away, but only once the required
                        // fields are filled.
                        if (!isFormIncomplete()) {
                            trackAndSubmit();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 消息处理
     */
    static class MsgHandler extends Handler {
        /**
         * Weak reference, so a queued message doesn't keep the fragment alive; messages that
         * arrive after it has been collected are dropped.
         */
        private WeakReference<Fragment> fragmentRef;

        MsgHandler(Fragment fragment) {
            fragmentRef = new WeakReference<Fragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The cast assumes the handler was created by this fragment class.
            RegisterV2FinishInfoFragment fragment = (RegisterV2FinishInfoFragment) fragmentRef.get();
            if (fragment != null) {
                fragment.handleUiMessage(msg);
            }
        }
    }

    /**
     * Created with this fragment as its owner during field initialization, before onCreateView
     * runs.
     */
    public Handler msgHandler = new MsgHandler(this);

    public void handleUiMessage(Message message) {
        // Only what 3000, the nickname check result, is handled; a non-empty text replaces the
        // nickname error and reveals it.
        switch (message.what) {
            case 3000:
                String ret = (String) message.obj;
                if (!TextUtils.isEmpty(ret)) {
                    nicknameErrorView.setText(ret);
                    nicknameErrorView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    private void refreshHeightWeightText() {
        // Converts the displayed pair after the unit toggle changes it, and returns early when
        // nothing has been picked or the unit did not actually change.
        if (StringDealwith.isNullOrEmpty(heightText) || weightValue == 0) {
            return;
        }
        int unitType = CommonMethod.getUnitSystemType(BluedPreferences.getUnitSystem(), BlueAppLocal.getDefault());
        if (previousUnitType == unitType) {
            return;
        }
        String heightWeight = heightWeightView.getText() + "";
        if (!StringDealwith.isNullOrEmpty(heightWeight) && heightWeight.contains(" / ")) {
            String height = heightWeight.split(" / ")[0];
            String weight = heightWeight.split(" / ")[1];
            // Switching to metric converts the imperial text to cm/kg; switching to imperial
            // passes the metric numbers on to the formatters unchanged.
            switch (unitType) {
                case 1:
                    //公制
                    height = CommonMethod.convertHeightToCm(height) + "";
                    weight = CommonMethod.convertWeightToKg(weight) + "";
                    break;
                case 2:
                    //非公制
                    height = height + "";
                    weight = weight + "";
                    break;
                default:
                    break;
            }
            // weightValue takes the number before formatting, and the " lbs" suffix from
            // formatWeight is stripped so the text keeps the plain "a / b" shape that the parsers
            // split.
            weightValue = Integer.parseInt(weight);
            height = CommonMethod.formatHeight(height, BlueAppLocal.getDefault(), false);
            weight = CommonMethod.formatWeight(weight, BlueAppLocal.getDefault(), false).replace(" lbs", "");
            heightWeightView.setTextColor(ContextCompat.getColor(context, R.color.lr_info_text));
            heightWeightView.setText(height + " / " + weight);
            // heightText still holds the previous unit's label here; setupHeightWeightPickers,
            // which runs next, rewrites it for the new unit.
            heightWeightValue = heightText + " / " + weightValue;
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.header_view:
                openAvatarSelector();
                break;
            case R.id.tv_confirm:
                // A selected button means a required field is missing, so the click only scrolls
                // to reveal the rest of the form.
                if (confirmButton.isSelected()) {
                    scrollToShowContent();
                    return;
                }
                /** 判断必填项 */
                if (isFormIncomplete()) {
                    // This check still guards the case where the button state and the fields
                    // disagree.
                    AppMethods.showToast(R.string.biao_v4_to_finishinfo);
                    return;
                }

                //是否需要上传头像
                if (TextUtils.isEmpty(avatarPath)) {
                    // The avatar prompt is built once and reused; choosing opens the photo picker,
                    // and skipping submits without an avatar.
                    if(null == this.avatarDialog) {
                        this.avatarDialog = LoginRegisterTools.createAvatarDialog(context, new LoginRegisterTools.AvatarDialogListener() {
                            @Override
                            public void onSelectAvatar() {
                                RegisterV2FinishInfoFragment.this.avatarDialog.cancel();
                                openAvatarSelector();
                            }

                            @Override
                            public void onSkip() {
                                RegisterV2FinishInfoFragment.this.avatarDialog.cancel();
                                trackAndSubmit();
                            }
                        });
                        this.avatarDialog.show();
                        VdsAgent.showDialog((Dialog) this.avatarDialog);
                    } else {
                        this.avatarDialog.show();
                        VdsAgent.showDialog((Dialog) this.avatarDialog);
                    }
                } else {
                    trackAndSubmit();
                }
                break;
            case R.id.ll_birthday:
                // The picker opens at the last accepted date, or at the twenty-years-back default.
                MDatePickerDialog mDatePickerDialog = new MDatePickerDialog(context,
                        dateSetListener, birthYear, birthMonth, birthDay);
                mDatePickerDialog.show();
                VdsAgent.showDialog((Dialog) mDatePickerDialog);
                break;
            case R.id.ll_height_weight:
                showHeightWeightDialog();
                break;
            case R.id.ll_race:
                showRaceDialog();
                break;
            default:
                break;
        }
    }

    private void scrollToShowContent() {
        // Scrolls to the bottom of the form: with content 1200 px tall in an 800 px scroll view,
        // it scrolls to y 400; nothing moves when everything fits.
        if (rootView != null) {
            ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.sv_register_v2_finish_input_content);
            View content = scrollView.getChildAt(0);
            if (content != null) {
                int scrollViewHeight = scrollView.getHeight();
                int contentViewHeight = content.getHeight();
                LogUtils.logObjects(tag, "mayScrollContent: ", scrollViewHeight, " ", contentViewHeight);
                if (contentViewHeight > scrollViewHeight) {
                    scrollView.smoothScrollTo(0, (contentViewHeight - scrollViewHeight));
                }
            }
        }
    }


    private void trackAndSubmit() {
        // Fires a completion event for the matched third-party types and for type 3, then submits;
        // types 0 and 1 fire no event here.
        if (loginType == 2 && "google".equals(thirdPartyType)) {
            TrackEventTool.getInstance().trackRegisterEvent("google_reg_done");
        } else if (loginType == 2 && "facebook".equals(thirdPartyType)) {
            TrackEventTool.getInstance().trackRegisterEvent("face_reg_done");
        } else if (loginType == 2 && "twitter".equals(thirdPartyType)) {
            TrackEventTool.getInstance().trackRegisterEvent("twitter_reg_done");
        } else if (loginType == 3) {
            TrackEventTool.getInstance().trackRegisterEvent("reg_finish_fast");
        }
        submitInfo();
    }

    /**
     * Accepts a date only when the derived age is within 18–80 inclusive, and otherwise shows a
     * toast and keeps the previous date. monthOfYear is zero-based, so the fifth day of the third
     * month is stored as "year-3-5", unpadded.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {
            int age = CommonMethod.getAge(CommonMethod.parseDate(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth, "yyyy-MM-dd"));
            if (age < minAge) {
                AppMethods.showToast(R.string.age_low);
            } else if (age > maxAge) {
                AppMethods.showToast(R.string.age_high);
            } else {
                birthYear = year;
                birthMonth = monthOfYear;
                birthDay = dayOfMonth;
                birthdayView.setTextColor(ContextCompat.getColor(context, R.color.lr_info_text));
                birthdayView.setText(birthYear + "-" + (birthMonth + 1) + "-" + birthDay);
                birthday = birthYear + "-" + (birthMonth + 1) + "-" + birthDay;

                updateConfirmState(1);
            }
        }
    };

    /**
     * Distance -3 shows an overlay whose touch-down hides the keyboard; the listener returns
     * false, so the overlay does not consume the touch. Distance -2 removes the overlay and checks
     * the nickname 500 ms later.
     */
    @Override
    public void onKeyboardStateChanged(final int distance) {
        switch (distance) {
            case -3:
                keyboardView.setVisibility(View.VISIBLE);
                keyboardView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                KeyboardTool.hideKeyboard(getActivity());
                                break;
                        }
                        return false;
                    }
                });
                break;
            case -2:
                keyboardView.setVisibility(View.GONE);
                keyboardView.setOnTouchListener(null);
                AppInfo.getUIHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkNickname();
                    }
                }, 500);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != this.avatarDialog) {
            this.avatarDialog.cancel();
            this.avatarDialog = null;
        }
    }

}
