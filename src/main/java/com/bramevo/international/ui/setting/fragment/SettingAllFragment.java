/*
 * Builds and runs a settings screen. The first onCreateView inflates the layout, hooks each row
 * into one onClick switch, fills in local preferences (unit system, language, sound, vibrate) and
 * starts two jobs: a background read of the cache size and a server load of the account settings.
 * The server response sets the message-request, follow/group and invisibility toggles and only
 * then sets dataLoaded. The toggle listeners send changes to the server only once that flag is
 * true, so the setChecked calls made while loading are not sent back. A session listener,
 * registered between onStart and onStop, keeps a filtered list of stranger sessions, which the
 * message-request dialog hides when the user turns the feature off.
 */
package com.bramevo.international.ui.setting.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bramevo.android.chat.ChatManager;
import com.bramevo.android.chat.StableSessionListListener;
import com.bramevo.android.chat.model.SessionModel;
import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.BlueAppLocal;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.utils.LocaleUtils;
import com.bramevo.android.similarity_operation_provider.DebugFragment;
import com.bramevo.international.R;
import com.bramevo.international.http.BluedHttpUrl;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.manager.ThreadPoolManager;
import com.bramevo.international.manager.ThreadPoolRunnable;
import com.bramevo.international.ui.login_register.LoginRegisterTools;
import com.bramevo.international.ui.msg.controller.tools.ChatHelperV4;
import com.bramevo.international.ui.msg.controller.tools.MsgControllerUtils;
import com.bramevo.international.ui.setting.SettingUtils;
import com.bramevo.international.ui.setting.model.SettingAllEntity;
import com.bramevo.international.ui.setting.model.SettingRemind;
import com.bramevo.international.ui.user.UserUtils;
import com.bramevo.international.ui.web.WebViewShowInfoFragment;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.BluedCommonUtils;
import com.bramevo.international.utils.BluedPreferences;
import com.bramevo.international.utils.CacheManager;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.Methods;
import com.bramevo.international.utils.StringDealwith;
import com.bramevo.international.view.tip.CommonAlertDialog;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SettingAllFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created once in initViews. Every settings update shows it when its request starts and closes
     * it when the request finishes.
     */
    private Dialog loadingDialog;

    /**
     * Kept across onCreateView calls, so later calls reuse the same view tree and its widget state
     * instead of inflating it again.
     */
    private View rootView;
    private Activity activity;
    private LinearLayout notificationItem;
    private TextView unitSystemText;
    private LinearLayout unitSystemItem;
    private TextView languageText;
    private LinearLayout languageItem;
    private LinearLayout helpFaqItem;
    private LinearLayout customerServiceItem;
    private LinearLayout reportBugItem;
    private LinearLayout termsItem;
    private LinearLayout privacyPolicyItem;
    private LinearLayout blogItem;
    private LinearLayout websiteItem;
    private LinearLayout debugItem;
    private TextView logOutText;
    private LinearLayout changeIconItem;
    private LinearLayout clearCacheItem;
    private LinearLayout clearChatHistoryItem;
    private TextView clearCacheSizeText;
    private TextView versionText;
    private ToggleButton messageRequestToggle;
    private ToggleButton soundToggle;
    private ToggleButton vibrateToggle;

    private LinearLayout followGroupRoot;
    private LinearLayout followStarItem;
    private LinearLayout deleteAccountItem;
    private ToggleButton followGroupToggle;
    private ToggleButton starToggle;

    /**
     * The flag is static, so it is shared across instances. It blocks a second clear while one is
     * running, and it is reset by clearCache once the background clear has finished.
     */
    public static boolean clearingCache = false;
    /**
     * Used on worker threads by loadCacheSize to read the size and by clearCache to delete the
     * cache.
     */
    private CacheManager cacheManager = new CacheManager();

    /**
     * False until the first settings response that has data. It guards every toggle listener that
     * talks to the server, and updateRemindSetting. Nothing in this class sets it back to false.
     */
    private boolean dataLoaded;

    /**
     * One final instance, so onStop unregisters the same object that onStart registered.
     */
    private final MsgSessionListener msgSessionListener = new MsgSessionListener();
    /**
     * Replaced on each session callback with the filtered stranger sessions. It stays null until
     * the first callback, and that null is what hideSessions receives if the user confirms the
     * dialog before any callback has come.
     */
    private List<SessionModel> sessionList;

    /**
     * Shared by every privacy update. It is built with fragmentActive, and on success it only
     * records in preferences that a privacy update has gone through.
     */
    public BluedUIHttpResponse settingUpdateResponse = new BluedUIHttpResponse(fragmentActive) {
        @Override
        public void onUIUpdate(BluedEntity entity) {
            handleSettingUpdate((BluedEntityA) entity);
        }

        @Override
        public void onUIStart() {
            super.onUIStart();
            CommonMethod.showDialog(loadingDialog);
        }

        // Ignores the response body. The flag it sets stops handleSettingsResponse from forcing
        // the follow/group defaults again on later loads.
        public void handleSettingUpdate(BluedEntityA response) {

            BluedPreferences.setPrivacySettingUpdated(true);
        }

        @Override
        public void onUIFinish() {
            super.onUIFinish();
            CommonMethod.closeDialog(loadingDialog);
        }
    };

    /**
     * Each argument is sent as given. Callers pass "1" or "0" for the fields they change and an
     * empty string for the others; for example, checking the star toggle sends ("", "", "1"). The
     * uid comes from the login result, so this needs a logged-in user.
     */
    public void updatePrivacySettings(String is_access_follows, String is_access_groups, String is_invisible) {
        CommonHttpUtils.setPrivacy(getActivity(), settingUpdateResponse, UserInfo.getInstance().getLoginResult().getUid(), is_access_follows, is_access_groups, is_invisible);
    }

    /**
     * Uses the activity field, so it may run only after onCreateView has set it. Its result is
     * handled by settingsLoadResponse.
     */
    public void loadSettings() {
        CommonHttpUtils.getUserSetting(activity, settingsLoadResponse, UserInfo.getInstance().getLoginResult().getUid(), fragmentActive);
    }

    /**
     * Handles the single settings load started from initSettings. It copies the server values into
     * the toggles and preferences, then unlocks the toggle listeners.
     */
    private BluedUIHttpResponse settingsLoadResponse = new BluedUIHttpResponse<BluedEntityA<SettingAllEntity>>(fragmentActive) {
        @Override
        public void onUIUpdate(BluedEntityA<SettingAllEntity> entity) {
            handleSettingsResponse((BluedEntityA) entity);
        }

        // Only the first element of data is read. If hasData is false, nothing changes and
        // dataLoaded stays false, so no toggle reaches the server for the life of this fragment.
        public void handleSettingsResponse(BluedEntityA<SettingAllEntity> response) {
            if (response.hasData()) {
                SettingAllEntity entity = response.data.get(0);

                // An is_invisible value of 1 checks the star toggle; any other value unchecks it.
                if (entity.is_invisible == 1) {
                    starToggle.setChecked(true);
                } else {
                    starToggle.setChecked(false);
                }
                // Until a privacy update has succeeded once, the server values are ignored: the
                // toggle shows unchecked and ("1", "1", "") is sent, which is the same pair the
                // unchecked listener sends. After that, the toggle is unchecked only when both
                // flags are 1. For example, follows 1 and groups 0 gives checked.
                if (!BluedPreferences.isPrivacySettingUpdated()) {
                    followGroupToggle.setChecked(false);
                    updatePrivacySettings("1", "1", "");
                } else if (entity.is_access_follows == 1 && entity.is_access_groups == 1) {
                    followGroupToggle.setChecked(false);
                } else {
                    followGroupToggle.setChecked(true);
                }

                // A value of 0 unchecks the toggle; any other value checks it. The result is also
                // written to preferences, so the local stranger-message flag follows the server.
                if (entity.is_strangers_msg == 0) {
                    messageRequestToggle.setChecked(false);
                    BluedPreferences.setStrangerMsgEnabled(false);
                } else {
                    messageRequestToggle.setChecked(true);
                    BluedPreferences.setStrangerMsgEnabled(true);
                }

                // Set last so the setChecked calls above reach the listeners while dataLoaded is
                // still false, which keeps those listeners from sending anything.
                dataLoaded = true;
            }
        }
    };

    /**
     * Sends a remind setting switch to the server, only after the settings have been loaded.
     *
     * @param type  remind setting type
     * @param value switch value
     **/
    private void updateRemindSetting(int type, int value) {
        // Calls made before the load finishes are dropped silently and are not retried.
        if (this.dataLoaded) {
            // A new callback is made for each call. It only shows and closes the loading dialog;
            // the response body is not used.
            CommonHttpUtils.updatePushSetting(new BluedUIHttpResponse(fragmentActive) {

                @Override
                public void onUIUpdate(BluedEntity entity) {
                    handleRemindResponse((BluedEntityA<SettingRemind>) entity);
                }

                @Override
                public void onUIStart() {
                    CommonMethod.showDialog(loadingDialog);
                }

                public void handleRemindResponse(BluedEntityA<SettingRemind> response) {
                }

                @Override
                public void onUIFinish() {
                    CommonMethod.closeDialog(loadingDialog);
                }

            }, type, value);
        }
    }

    /**
     * Takes the activity on every call, but builds the views and starts the loads only on the
     * first call; later calls return the same root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        if (rootView == null) {
            // Builds the screen in a fixed order: title bar, then view lookups, then initSettings,
            // which reads the fields that initViews has set.
            rootView = inflater.inflate(R.layout.setting_layout, null);
            StatusBarUtil.setColor(activity, activity.getResources().getColor(R.color.colorListViewPressed), 0);
            initTitleBar();
            initViews();
            initSettings();
        } else {
            // A view that still has a parent cannot be added to another one; Android throws
            // IllegalStateException. So the reused root is detached from its old container first.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Colours the title bar and hides its right button. Only the left button gets a click
     * listener; it finishes the activity.
     */
    private void initTitleBar() {
        rootView.findViewById(R.id.rl_top_title).setBackgroundColor(activity.getResources().getColor(R.color.colorListViewPressed));
        TextView centerTitle = (TextView) rootView.findViewById(R.id.ctt_center);
        centerTitle.setText(R.string.me_set_setting);
        TextView rightBtn = (TextView) rootView.findViewById(R.id.ctt_right);
        rightBtn.setVisibility(View.GONE);
        TextView leftBack = (TextView) rootView.findViewById(R.id.ctt_left);
        leftBack.setOnClickListener(this);
    }

    /**
     * Looks up each row and sets this fragment as the click listener of the tappable rows.
     * Toggles, text labels and the two follow rows get no click listener here; the toggles get
     * their change listeners in initSettings.
     */
    private void initViews() {
        loadingDialog = CommonMethod.getLoadingDialog(activity);
        notificationItem = (LinearLayout) rootView.findViewById(R.id.me_set_notification);
        notificationItem.setOnClickListener(this);
        messageRequestToggle = (ToggleButton) rootView.findViewById(R.id.me_set_tb_message_request);
        soundToggle = (ToggleButton) rootView.findViewById(R.id.me_set_tb_sound);
        vibrateToggle = (ToggleButton) rootView.findViewById(R.id.me_set_tb_vibrate);
        followGroupToggle = (ToggleButton) rootView.findViewById(R.id.me_set_tb_follow_group);
        starToggle = (ToggleButton) rootView.findViewById(R.id.me_set_tb_star);
        unitSystemText = (TextView) rootView.findViewById(R.id.me_set_unit_system_text);
        unitSystemItem = (LinearLayout) rootView.findViewById(R.id.me_set_unit_system);
        unitSystemItem.setOnClickListener(this);
        languageText = (TextView) rootView.findViewById(R.id.me_set_language_text);
        languageItem = (LinearLayout) rootView.findViewById(R.id.me_set_language);
        languageItem.setOnClickListener(this);
        helpFaqItem = (LinearLayout) rootView.findViewById(R.id.me_set_help_faq);
        helpFaqItem.setOnClickListener(this);
        customerServiceItem = (LinearLayout) rootView.findViewById(R.id.me_set_customer_service);
        customerServiceItem.setOnClickListener(this);
        reportBugItem = (LinearLayout) rootView.findViewById(R.id.me_set_report_bug);
        reportBugItem.setOnClickListener(this);
        termsItem = (LinearLayout) rootView.findViewById(R.id.me_set_terms);
        termsItem.setOnClickListener(this);
        privacyPolicyItem = (LinearLayout) rootView.findViewById(R.id.me_set_pricay_policy);
        privacyPolicyItem.setOnClickListener(this);
        blogItem = (LinearLayout) rootView.findViewById(R.id.me_set_blog);
        blogItem.setOnClickListener(this);
        websiteItem = (LinearLayout) rootView.findViewById(R.id.me_set_website);
        websiteItem.setOnClickListener(this);
        debugItem = (LinearLayout) rootView.findViewById(R.id.me_set_debug);
        debugItem.setOnClickListener(this);
        logOutText = (TextView) rootView.findViewById(R.id.me_set_log_out);
        logOutText.setOnClickListener(this);
        changeIconItem = (LinearLayout) rootView.findViewById(R.id.me_set_change_icon);
        changeIconItem.setOnClickListener(this);
        clearCacheItem = (LinearLayout) rootView.findViewById(R.id.me_set_clear_cache);
        clearCacheItem.setOnClickListener(this);
        clearChatHistoryItem = (LinearLayout) rootView.findViewById(R.id.me_set_clear_chat_history);
        clearChatHistoryItem.setOnClickListener(this);
        clearCacheSizeText = (TextView) rootView.findViewById(R.id.me_set_clear_cache_size);
        versionText = (TextView) rootView.findViewById(R.id.me_set_version);

        followGroupRoot = (LinearLayout) rootView.findViewById(R.id.me_set_follow_group_root);
        followStarItem = (LinearLayout) rootView.findViewById(R.id.me_set_follow_star);
        deleteAccountItem = (LinearLayout) rootView.findViewById(R.id.me_set_delete_account);
        deleteAccountItem.setOnClickListener(this);
    }

    private void initSettings() {
        // The stored preference and the default locale are mapped to a type. Type 1 shows metric
        // and type 2 shows imperial; any other result leaves the text as laid out. The onClick
        // handler stores 1 for "cm/kg" and 2 for "ft/lb", which matches these cases.
        switch (CommonMethod.getUnitSystemType(BluedPreferences.getUnitSystem(), BlueAppLocal.getDefault())) {
            case 1: {
                unitSystemText.setText(activity.getResources().getString(R.string.me_set_terms_metric));
            }
            break;
            case 2:
                unitSystemText.setText(activity.getResources().getString(R.string.me_set_terms_imperial));
                break;
            default:
                break;
        }

        // The language label is set only when the locale has both a language and a country. A
        // locale with a language but no country keeps the layout text.
        Locale currentLocale = LocaleUtils.getLocale(getActivity());
        if (currentLocale != null) {
            final String language = currentLocale.getLanguage();
            final String country = currentLocale.getCountry();
            if (!TextUtils.isEmpty(language) && !TextUtils.isEmpty(country)) {
                showLanguage(language, country);
            }
        }
        // Runs in the background; the size label is filled in later on the UI thread.
        loadCacheSize();

        // Sound and vibrate are local only. Each one is checked from preferences before its
        // listener is attached, so the first setChecked does not write back. Each later change is
        // stored at once, with no server call.
        boolean sound = BluedPreferences.isSoundEnabled();
        soundToggle.setChecked(sound);
        soundToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BluedPreferences.setSoundEnabled(isChecked);
            }
        });

        boolean vibrate = BluedPreferences.isVibrateEnabled();
        vibrateToggle.setChecked(vibrate);
        vibrateToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BluedPreferences.setVibrateEnabled(isChecked);
            }
        });

        // This toggle gets no starting value here; settingsLoadResponse sets it from the server.
        messageRequestToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                if (dataLoaded) {
                    if (isChecked) {
                        BluedPreferences.setStrangerMsgEnabled(true);
                        // Turning the toggle on saves the flag first, then sends type 4 with value
                        // 1.
                        updateRemindSetting(4, 1);
                    } else {
                        // Turning it off asks first. One button's listener sets the toggle back to
                        // checked, and so does cancelling the dialog. That state change fires this
                        // listener again with isChecked true, which stores the flag as enabled and
                        // sends value 1. The other button hides the stranger sessions, stores the
                        // flag as disabled and sends value 0.
                        CommonAlertDialog.showDialog(activity, null, activity.getResources().getString(R.string.msg_stranger_hi_close_dialog_title),
                                activity.getResources().getString(R.string.msg_stranger_hi_close_dialog_content),
                                activity.getResources().getString(R.string.yes), activity.getResources().getString(R.string.msg_too_much_text_no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        messageRequestToggle.setChecked(true);
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //隐藏陌生人Hi会话
                                        MsgControllerUtils.getInstance().hideSessions(sessionList);
                                        // Sessions are hidden before the flag is stored and the
                                        // server update is sent. All three run on the dialog's
                                        // click, not in the background.
                                        BluedPreferences.setStrangerMsgEnabled(false);
                                        updateRemindSetting(4, 0);
                                    }
                                }, new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        messageRequestToggle.setChecked(true);
                                    }
                                },
                                true);

                    }
                }
            }
        });

        // The version name is put into the localized template.
        String version = String.format(activity.getResources().getString(R.string.me_set_version), CommonMethod.getVersionName());
        versionText.setText(version);

        // The follow/group row is hidden here, and nothing in this class shows it again. Its
        // toggle is still set by the settings response and its listener still sends updates.
        followGroupRoot.setVisibility(View.GONE);
        // The invisibility row is shown only when UserUtils accepts the badge from the login
        // result.
        if (UserUtils.getInstance().isTypeSix(UserInfo.getInstance().getLoginResult().getVBadge())) {
            followStarItem.setVisibility(View.VISIBLE);
        } else {
            followStarItem.setVisibility(View.GONE);
        }

        // Checked sends ("0", "0", "") and unchecked sends ("1", "1", ""). Both go through the
        // same settingUpdateResponse, so a success also marks the privacy setting as updated.
        followGroupToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (dataLoaded) {
                    if (isChecked) {
                        updatePrivacySettings("0", "0", "");
                    } else {
                        updatePrivacySettings("1", "1", "");
                    }
                }
            }
        });

        // Changes only the invisibility field; the two follow fields are sent empty.
        starToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (dataLoaded) {
                    if (isChecked) {
                        updatePrivacySettings("", "", "1");
                    } else {
                        updatePrivacySettings("", "", "0");
                    }
                }
            }
        });


        // Runs after every listener is attached. The response's setChecked calls therefore do
        // reach the listeners, but the dataLoaded check keeps them from sending anything.
        loadSettings();
    }

    /**
     * Session updates arrive only while the fragment is started. They fill sessionList for the
     * message-request dialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        ChatManager.getInstance().registerSessionListener(msgSessionListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        ChatManager.getInstance().unregisterSessionListener(msgSessionListener);
    }

    /**
     * If the lookup returns an empty name, the label keeps whatever it showed before.
     */
    private void showLanguage(String language, String country) {
        String languageStr = SettingUtils.getInstance().getLanguageName(getActivity(), language, country);
        if (!TextUtils.isEmpty(languageStr)) {
            languageText.setText(languageStr);
        }
    }

    /**
     * Sends each row tap to its own action by view id. Ids not listed are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ctt_left:
                getActivity().finish();
                break;
            case R.id.me_set_notification:
                TerminalActivity.showFragment(getActivity(), RemindSettingFragment.class, null);
                break;
            case R.id.me_set_unit_system:
                // The chosen label is matched against these same literals, so renaming an item
                // means changing both places.
                String[] items = new String[]{"cm/kg", "ft/lb"};
                CommonAlertDialog.showListDialog(getActivity(), activity.getResources().getString(R.string.unit_system), null, null,
                        null, items, null, new CommonAlertDialog.TextOnClickListener() {
                            @Override
                            public void onTextClick(String str) {
                                // A null or empty selection changes nothing. The setting is stored
                                // before the label is updated.
                                if (!StringDealwith.isNullOrEmpty(str)) {
                                    if ("cm/kg".equals(str)) {
                                        // 公制 id 1
                                        BluedPreferences.setUnitSystem(1);
                                        unitSystemText.setText(activity.getResources().getString(R.string.me_set_terms_metric));
                                    } else if ("ft/lb".equals(str)) {
                                        // 英制 id 2
                                        BluedPreferences.setUnitSystem(2);
                                        unitSystemText.setText(activity.getResources().getString(R.string.me_set_terms_imperial));
                                    }
                                }
                            }
                        });
                break;
            case R.id.me_set_language:
                LanguageSelectFragment.launch(getActivity());
                break;
            case R.id.me_set_change_icon:
                ChangeBluedIconFragment.start(activity);
                break;
            case R.id.me_set_clear_cache:
                // The flag is static, so while a clear is running a tap shows no dialog, even from
                // another instance of this screen.
                if (!clearingCache) {
                    // Only the confirming listener is given. It sets the flag on the UI thread
                    // before clearCache schedules its work, so a quick second tap is already
                    // blocked.
                    CommonAlertDialog.showDialog(getActivity(), null,
                            "", activity.getResources().getString(R.string.hint_clear_cache),
                            activity.getResources().getString(R.string.common_cancel), activity.getResources().getString(R.string.clear),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    clearingCache = true;
                                    clearCache();
                                }
                            }, null, null, true);
                }
                break;
            case R.id.me_set_clear_chat_history:
                CommonAlertDialog.showDialog(getActivity(), null,
                        activity.getResources().getString(R.string.common_string_notice),
                        activity.getResources().getString(R.string.confirm_clear_chat_record),
                        null, null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The progress dialog is shown on the UI thread before the delete
                                // is queued. Only the posted runnable below dismisses it.
                                final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                                progressDialog.show();
                                ThreadPoolManager.getInstance().executeWithPriority(new ThreadPoolRunnable("deleteAllChattings") {
                                    @Override
                                    public void run() {
                                        super.run();
                                        boolean deleted = false;
                                        try {
                                            // A failure here is only printed. The dismiss below
                                            // still runs, but the toast only follows success.
                                            ChatHelperV4.getInstance().deleteAllChattings();
                                            deleted = true;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Copied into a final local so the inner Runnable can read
                                        // it.
                                        final boolean success = deleted;
                                        // Two checks apply before the UI is touched: postIfActive,
                                        // then isFragmentAlive. If either fails, the dialog is
                                        // never dismissed from here.
                                        postIfActive(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (Methods.isFragmentAlive(SettingAllFragment.this)) {
                                                    progressDialog.dismiss();
                                                    if (success) {
                                                        AppMethods.showToast(R.string.cancel_success);
                                                    }
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        }, null, null, true);
                break;
            // Help, blog and website each open a fixed address in the web view. Terms builds its
            // address from the base URL, and customer service takes its address from BluedHttpUrl.
            case R.id.me_set_help_faq:
                WebViewShowInfoFragment.open(getActivity(), "https://www.app.example/en/help.html", activity
                        .getResources().getString(R.string.me_set_help_faq), false);
                break;
            case R.id.me_set_customer_service:
                String url = BluedHttpUrl.getCustomerServiceUrl();
                WebViewShowInfoFragment.open(getActivity(), url, true);
                break;
            case R.id.me_set_report_bug:
                FeedbackFragment.start(getActivity());
                break;
            case R.id.me_set_terms:
                WebViewShowInfoFragment.open(getActivity(), BluedHttpUrl.getBaseUrl() + "/blued/items", activity.getResources().getString(R.string.me_set_terms_use));
                break;
            case R.id.me_set_pricay_policy:
                LoginRegisterTools.openPrivacyPolicy(activity);
                break;
            case R.id.me_set_blog:
                WebViewShowInfoFragment.open(getActivity(), "http://blog.app.example", activity.getResources().getString(R.string.microblogging), true);
                break;
            case R.id.me_set_website:
                WebViewShowInfoFragment.open(getActivity(), "https://www.app.example/intl/", activity.getResources().getString(R.string.official), false);
                break;
            case R.id.me_set_debug:
                DebugFragment.show(getContext());
                break;
            // Logout also asks for confirmation. The positive listener calls logout with an empty
            // string; the dialog is given no other listener.
            case R.id.me_set_log_out:
                CommonAlertDialog.showDialog(getActivity(), null,
                        activity.getResources().getString(R.string.common_string_notice),
                        activity.getResources().getString(R.string.confirm_logout),
                        null, null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BluedCommonUtils.logout("");
                            }
                        }, null, null, true);
                break;
            case R.id.me_set_delete_account:
                SettingDeleteAccountFragment.open(activity);
                break;
            default:
                break;
        }
    }

    /**
     * This may be called only after clearingCache has been set. The background task resets it once
     * the clear has finished.
     */
    public void clearCache() {
        // Runs on the thread pool, so the delete does not block the UI thread.
        ThreadPoolManager.getInstance().executeWithPriority(new ThreadPoolRunnable("clearImageCacheSize") {
            @Override
            public void run() {
                super.run();
                // The field is set where it is declared and is never reassigned in this class, so
                // this check normally passes.
                if (cacheManager != null)
                    cacheManager.clearCache();
                // The flag is cleared on the worker thread before any UI work. A new clear can
                // start even if this fragment is gone by then.
                SettingAllFragment.clearingCache = false;

                // The label is set to "0M" directly instead of reading the size again. The toast
                // and label change happen only if postIfActive runs the runnable.
                postIfActive(new Runnable() {
                    @Override
                    public void run() {
                        AppMethods.showToast(R.string.clear_cache_successfully);
                        clearCacheSizeText.setText("0M");
                    }
                });
            }
        });
    }

    /**
     * Reads the size on a worker thread and posts the text back. If there is no manager, an empty
     * string is shown.
     */
    public void loadCacheSize() {
        ThreadPoolManager.getInstance().executeWithPriority(new ThreadPoolRunnable("setImageCacheSize") {
            @Override
            public void run() {
                super.run();
                final String cacheSize = cacheManager != null ? cacheManager.getCacheSize() : "";

                postIfActive(new Runnable() {
                    @Override
                    public void run() {
                        // An extra check that the activity is still alive, on top of postIfActive,
                        // before writing the label.
                        if (Methods.isActivityAlive(getActivity()))
                            clearCacheSizeText.setText(cacheSize);
                    }
                });
            }
        });
    }


    /**
     * Turns each session-list change into the list of stranger sessions that the message-request
     * dialog hides.
     */
    class MsgSessionListener extends StableSessionListListener {

        @Override
        public void onUISessionDataChanged(List<SessionModel> sessionModelList) {
            // A null list becomes an empty one, so the filter always gets a list. Only a real list
            // goes through prepareSessionList first.
            if (sessionModelList == null) {
                sessionModelList = new ArrayList<>();
            } else {
                ChatHelperV4.prepareSessionList(sessionModelList);

            }
            // Replaces the whole list on each callback; nothing merges with the previous value.
            sessionList = MsgControllerUtils.getInstance().filterStrangerSessions(sessionModelList);
        }
    }

}
