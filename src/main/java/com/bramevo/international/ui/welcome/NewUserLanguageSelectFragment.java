/*
 * Shows a one-time language picker for new users inside TerminalActivity, started through start
 * with an openHome flag. Tapping a language toggles it and clears the others, and the confirm
 * button is enabled only while one is selected. Confirming saves and applies the chosen locale,
 * opens WelcomeFragment, marks the language as selected and finishes the activity. After that,
 * shouldShow returns false. submitLanguageSetting later reports the saved locale to the server
 * once per install, after login.
 */
package com.bramevo.international.ui.welcome;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.utils.LocaleUtils;
import com.bramevo.international.R;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.BluedPreferences;
import com.bramevo.international.utils.CommonMethod;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.Locale;

public class NewUserLanguageSelectFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = NewUserLanguageSelectFragment.class.getSimpleName();

    private static final String ARG_OPEN_HOME = "arg_open_home";

    /**
     * Parallel arrays indexed together. For example, index 2 pairs the mr view with Locale("mr",
     * "IN"). All three must keep the same length and order.
     */
    private static final int[] languageViewIds = {
            R.id.tv_new_user_language_select_en,
            R.id.tv_new_user_language_select_hi,
            R.id.tv_new_user_language_select_mr,
            R.id.tv_new_user_language_select_kn,
            R.id.tv_new_user_language_select_ta,
            R.id.tv_new_user_language_select_te,
            R.id.tv_new_user_language_select_ml};
    private static final String[] languageCodes = {"en", "hi", "mr", "kn", "ta", "te", "ml"};
    private static final String[] countryCodes = {"US", "IN", "IN", "IN", "IN", "IN", "IN"};

    private boolean openHome = true;
    private Context context;
    private View rootView;

    public static void start(Context context, boolean openHome) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_OPEN_HOME, openHome);
        TerminalActivity.showFragment(context, NewUserLanguageSelectFragment.class, args);
    }

    public static boolean shouldShow() {
        return !BluedPreferences.isLanguageSelected();
    }

    /**
     * 给服务器上报设置的语言。
     */
    public static void submitLanguageSetting(Context context) {
        // Does nothing unless the user is logged in, a language was chosen and it is not yet
        // reported. A null saved locale also skips the request. Only a successful response sets
        // the reported flag, so a failure lets a later call retry.
        if (UserInfo.getInstance().isLoggedIn() && BluedPreferences.isLanguageSelected() && !BluedPreferences.isLanguageReported()) {
            Locale locale = LocaleUtils.getSavedLocale(context.getApplicationContext());
            if (locale != null) {
                CommonHttpUtils.setUserLang(context, new BluedUIHttpResponse(null) {
                    @Override
                    protected void onUIUpdate(BluedEntity bluedEntity) {
                        handleEntity((BluedEntityA) bluedEntity);
                    }

                    protected void handleEntity(BluedEntityA entityA) {
                        BluedPreferences.setLanguageReported(true);
                    }
                }, UserInfo.getInstance().getLoginResult().getUid(), null);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // With no arguments or no key, openHome stays true.
            openHome = bundle.getBoolean(ARG_OPEN_HOME, openHome);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is cached, so listeners and setupActivity run only on the first inflation and
        // later calls reuse the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_new_user_language_select, container, false);

            rootView.findViewById(R.id.tv_new_user_language_select_confirm).setOnClickListener(this);
            for (int viewId : languageViewIds) {
                rootView.findViewById(viewId).setOnClickListener(this);
            }

            CommonMethod.setupActivity(getActivity());
        }
        context = getActivity().getApplicationContext();

        // Preselect the language that is currently saved
        Locale locale = LocaleUtils.getSavedLocale(context);
        if (locale != null) {
            String language = locale.getLanguage();
            // Matches on language only. For example, a saved hi_IN selects index 1.
            // updateSelection toggles, so it is skipped when the view is already selected; calling
            // it would deselect the view.
            for (int i = 0; i < languageCodes.length; i++) {
                if (language.equals(languageCodes[i])) {
                    if (!rootView.findViewById(languageViewIds[i]).isSelected()) {
                        updateSelection(languageViewIds[i]);
                    }
                    break;
                }
            }
        }

        return rootView;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Forwards the click to GrowingIO's agent before handling it.
        VdsAgent.onClick(this, v);
        int id = v.getId();
        if (id == R.id.tv_new_user_language_select_confirm) {
            confirmLanguage();
        } else if (isLanguageView(id)) {
            updateSelection(id);
        }
    }

    private boolean isLanguageView(int id) {
        for (int languageViewId : languageViewIds) {
            if (id == languageViewId) {
                return true;
            }
        }
        return false;
    }

    private void updateSelection(int selectViewId) {
        for (int languageViewId : languageViewIds) {
            if (selectViewId == languageViewId) {
                View view = rootView.findViewById(languageViewId);
                // Tapping the selected language again deselects it and disables confirm.
                view.setSelected(!view.isSelected());
                rootView.findViewById(R.id.tv_new_user_language_select_confirm).setEnabled(view.isSelected());
            } else {
                rootView.findViewById(languageViewId).setSelected(false);
            }
        }
    }

    private void confirmLanguage() {
        // The first selected view wins. If none is selected, no locale is saved, but the flow
        // still continues.
        for (int i = 0; i < languageViewIds.length; i++) {
            if (rootView.findViewById(languageViewIds[i]).isSelected()) {
                LocaleUtils.saveLocale(context, new Locale(languageCodes[i], countryCodes[i]));
                LocaleUtils.applySavedLocale(AppInfo.getAppContext());
                break;
            }
        }

        // Uses getActivity before finishActivity, while the fragment is still attached.
        WelcomeFragment.show(getActivity(), openHome);

        BluedPreferences.setLanguageSelected(true);
        finishActivity();
    }

    private void finishActivity() {
        getActivity().finish();
    }
}
