/*
 * Lets the user pick one of seven app languages and save the choice to the server and to the
 * stored locale. initLanguageViews maps the saved locale to a numeric code in currentLanguage and
 * marks it; tapping a row sets selectedLanguage and enables Save. Save calls changeLanguage, which
 * records previousLocale, applies the new locale and sends setUserLang with updateResponse as its
 * callback. On success, onLanguageResult keeps the new locale and restarts HomeActivity in a fresh
 * task. Otherwise, onUIFinish or a back press restores previousLocale.
 */
package com.bramevo.international.ui.setting.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramevo.android.chat.ChatManager;
import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.utils.LocaleUtils;
import com.bramevo.international.R;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.home.HomeActivity;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.CommonMethod;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.Locale;

public class LanguageSelectFragment extends BaseFragment implements View.OnClickListener {
    private String TAG = LanguageSelectFragment.class.getSimpleName();

    private View rootView;
    private Context hostContext;

    private TextView backText;
    private TextView saveText;
    private LinearLayout englishLayout;
    private LinearLayout hindiLayout;
    private LinearLayout marathiLayout;
    private LinearLayout tamilLayout;
    private LinearLayout teluguLayout;
    private LinearLayout malayalamLayout;
    private LinearLayout kannadaLayout;
    private TextView selectEnText;
    private TextView selectHiText;
    private TextView selectMrText;
    private TextView selectTaText;
    private TextView selectTeText;
    private TextView selectMlText;
    private TextView selectKnText;


    /**
     * Created in initLanguageViews, shown by updateResponse.onUIStart and closed by onUIFinish.
     */
    private Dialog loadingDialog;

    // language codes: 2 zh-CN, 3 zh-TW, 4 en, 13 hi, 14 mr, 15 ta, 16 te, 17 ml, 18 kn
    private int selectedLanguage;
    /**
     * Code of the language saved when the view was built. A selection equal to it does not enable
     * Save, and a save request with it is ignored.
     */
    private int currentLanguage;

    /**
     * Kept from the last changeLanguage call so the success callback saves the same locale that
     * was sent.
     */
    private String languageCode;
    private String countryCode;
    // Locale in use before changeLanguage; non-null only while an update is pending.
    private Locale previousLocale;

    private long timeoutMillis = 3000;

    /**
     * Callback for the setUserLang request. onBackPressed2 also uses it to reach the running
     * request and cancel it.
     */
    private BluedUIHttpResponse updateResponse = new BluedUIHttpResponse(fragmentActive) {
        @Override
        public void onUIUpdate(BluedEntity entity) {
            // The response body is cast to BluedEntityA, but only the fact that the update
            // succeeded is used.
            onLanguageResult((BluedEntityA) entity);
        }

        @Override
        public void onUIStart() {
            super.onUIStart();
            // The loading dialog covers the screen for the whole request, from start until
            // onUIFinish closes it.
            CommonMethod.showDialog(loadingDialog);
        }

        public void onLanguageResult(BluedEntityA t) {
            // Clearing previousLocale first means the restorePreviousLocale call in onUIFinish has
            // nothing to undo once the update is accepted.
            previousLocale = null;
            LocaleUtils.saveLocale(hostContext.getApplicationContext(), new Locale(languageCode, countryCode));
            LocaleUtils.applySavedLocale(AppInfo.getAppContext());

            Intent intent = new Intent(getActivity(), HomeActivity.class);
            // CLEAR_TASK together with NEW_TASK removes every activity in the current task,
            // including this one. The app is then rebuilt from HomeActivity under the new locale.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getActivity().startActivity(intent);
            // Chat language is refreshed after the app locale has been applied, so it picks up the
            // new setting.
            ChatManager.getInstance().initLanguage();
        }

        @Override
        public void onUIFinish() {
            // The previous locale is restored before the dialog closes, so a failed update leaves
            // the app in the old language.
            restorePreviousLocale();
            CommonMethod.closeDialog(loadingDialog);
            super.onUIFinish();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // hostContext is refreshed on every call, even when the cached root view is reused.
        hostContext = getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_language_select,
                    null);
            initTitleBar();
            initLanguageViews();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initTitleBar() {
        TextView titleText = (TextView) rootView.findViewById(R.id.ctt_center);
        titleText.setText(R.string.laguage_more);
        backText = (TextView) rootView.findViewById(R.id.ctt_left);
        backText.setOnClickListener(this);
        saveText = (TextView) rootView.findViewById(R.id.ctt_right);
        saveText.setText(R.string.save);
        // TextView.setTextSize(float) takes scaled pixels (sp), so this is 15sp.
        saveText.setTextSize(15);
        saveText.setTypeface(Typeface.DEFAULT);
        saveText.setOnClickListener(this);
        // Save stays disabled until selectLanguage sees a pick that differs from currentLanguage.
        saveText.setEnabled(false);
        saveText.setClickable(false);
    }

    public static void launch(Context context) {
        TerminalActivity.showFragment(context, LanguageSelectFragment.class, null);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.ctt_left:
                onBackPressed2();
                break;
            case R.id.ctt_right: {
                // 0 is the field's default and means no row has been tapped yet. Example: with a
                // saved "hi" locale, currentLanguage is 13; tapping Hindi and then Save sends
                // nothing.
                if (selectedLanguage != 0 && selectedLanguage != currentLanguage) {
                    // Maps each selectable code to a language and country; every code except 4
                    // (en-US) uses country "IN". The Chinese codes 2 and 3 have no row here, so
                    // they are never selected.
                    if (selectedLanguage == 4) {
                        changeLanguage("en", "US");
                    } else if (selectedLanguage == 13) {
                        changeLanguage("hi", "IN");
                    } else if (selectedLanguage == 14) {
                        changeLanguage("mr", "IN");
                    } else if (selectedLanguage == 15) {
                        changeLanguage("ta", "IN");
                    } else if (selectedLanguage == 16) {
                        changeLanguage("te", "IN");
                    } else if (selectedLanguage == 17) {
                        changeLanguage("ml", "IN");
                    } else if (selectedLanguage == 18) {
                        changeLanguage("kn", "IN");
                    }
                }
                break;
            }
            case R.id.ll_en: {
                selectedLanguage = 4;
                selectLanguage();
                break;
            }
            case R.id.ll_hi: {
                selectedLanguage = 13;
                selectLanguage();
                break;
            }
            case R.id.ll_mr: {
                selectedLanguage = 14;
                selectLanguage();
                break;
            }
            case R.id.ll_kn: {
                selectedLanguage = 18;
                selectLanguage();
                break;
            }
            case R.id.ll_ta: {
                selectedLanguage = 15;
                selectLanguage();
                break;
            }
            case R.id.ll_te: {
                selectedLanguage = 16;
                selectLanguage();
                break;
            }
            case R.id.ll_ml: {
                selectedLanguage = 17;
                selectLanguage();
                break;
            }
        }
    }

    /**
     * The check mark follows every tap. Save is only ever enabled here, never disabled, so tapping
     * back to the current language leaves it enabled, and the guard in onClick then ignores the
     * save.
     */
    private void selectLanguage() {
        showLanguageMark(selectedLanguage);
        if (selectedLanguage != currentLanguage) {
            saveText.setEnabled(true);
            saveText.setClickable(true);
            showLanguageMark(selectedLanguage);
        }
    }

    /**
     * Shows exactly one check mark for codes 4 and 13–18. Any other value, including 0 and the
     * Chinese codes 2 and 3, hides all seven marks. The parameter shadows the field of the same
     * name.
     */
    private void showLanguageMark(int selectedLanguage) {
        if (selectedLanguage == 13) {
            selectHiText.setVisibility(View.VISIBLE);
            selectEnText.setVisibility(View.GONE);
            selectMrText.setVisibility(View.GONE);
            selectTaText.setVisibility(View.GONE);
            selectTeText.setVisibility(View.GONE);
            selectMlText.setVisibility(View.GONE);
            selectKnText.setVisibility(View.GONE);
        } else if (selectedLanguage == 4) {
            selectHiText.setVisibility(View.GONE);
            selectEnText.setVisibility(View.VISIBLE);
            selectMrText.setVisibility(View.GONE);
            selectTaText.setVisibility(View.GONE);
            selectTeText.setVisibility(View.GONE);
            selectMlText.setVisibility(View.GONE);
            selectKnText.setVisibility(View.GONE);
        } else if (selectedLanguage == 14) {
            selectHiText.setVisibility(View.GONE);
            selectEnText.setVisibility(View.GONE);
            selectMrText.setVisibility(View.VISIBLE);
            selectTaText.setVisibility(View.GONE);
            selectTeText.setVisibility(View.GONE);
            selectMlText.setVisibility(View.GONE);
            selectKnText.setVisibility(View.GONE);
        } else if (selectedLanguage == 15) {
            selectHiText.setVisibility(View.GONE);
            selectEnText.setVisibility(View.GONE);
            selectMrText.setVisibility(View.GONE);
            selectTaText.setVisibility(View.VISIBLE);
            selectTeText.setVisibility(View.GONE);
            selectMlText.setVisibility(View.GONE);
            selectKnText.setVisibility(View.GONE);
        } else if (selectedLanguage == 16) {
            selectHiText.setVisibility(View.GONE);
            selectEnText.setVisibility(View.GONE);
            selectMrText.setVisibility(View.GONE);
            selectTaText.setVisibility(View.GONE);
            selectTeText.setVisibility(View.VISIBLE);
            selectMlText.setVisibility(View.GONE);
            selectKnText.setVisibility(View.GONE);
        } else if (selectedLanguage == 17) {
            selectHiText.setVisibility(View.GONE);
            selectEnText.setVisibility(View.GONE);
            selectMrText.setVisibility(View.GONE);
            selectTaText.setVisibility(View.GONE);
            selectTeText.setVisibility(View.GONE);
            selectMlText.setVisibility(View.VISIBLE);
            selectKnText.setVisibility(View.GONE);
        } else if (selectedLanguage == 18) {
            selectHiText.setVisibility(View.GONE);
            selectEnText.setVisibility(View.GONE);
            selectMrText.setVisibility(View.GONE);
            selectTaText.setVisibility(View.GONE);
            selectTeText.setVisibility(View.GONE);
            selectMlText.setVisibility(View.GONE);
            selectKnText.setVisibility(View.VISIBLE);
        } else {
            selectHiText.setVisibility(View.GONE);
            selectEnText.setVisibility(View.GONE);
            selectMrText.setVisibility(View.GONE);
            selectTaText.setVisibility(View.GONE);
            selectTeText.setVisibility(View.GONE);
            selectMlText.setVisibility(View.GONE);
            selectKnText.setVisibility(View.GONE);
        }
    }

    private void changeLanguage(String language, String country) {
        languageCode = language;
        countryCode = country;
        // The request carries the language only as its Accept-Language header, so the new locale is
        // applied before it is sent. The previous locale is put back if the update is not accepted.
        Locale saved = LocaleUtils.getSavedLocale(hostContext.getApplicationContext());
        // If no locale has been saved, the system default is used as the locale to return to.
        previousLocale = saved != null ? saved : Locale.getDefault();
        LocaleUtils.saveLocale(hostContext.getApplicationContext(), new Locale(language, country));
        LocaleUtils.applySavedLocale(AppInfo.getAppContext());
        // The request is sent after the locale switch, so the server sees the new language; its
        // result lands in updateResponse.
        CommonHttpUtils.setUserLang(getActivity(), updateResponse, UserInfo.getInstance()
                .getLoginResult().getUid(), fragmentActive);
    }

    /**
     * Called from both onUIFinish and onBackPressed2. It clears the field after restoring, so a
     * second call does nothing.
     */
    private void restorePreviousLocale() {
        if (previousLocale != null) {
            LocaleUtils.saveLocale(hostContext.getApplicationContext(), previousLocale);
            LocaleUtils.applySavedLocale(AppInfo.getAppContext());
            previousLocale = null;
        }
    }

    private void initLanguageViews() {
        // The dialog must exist before any request can run, because updateResponse shows and
        // closes it.
        loadingDialog = CommonMethod.getLoadingDialog(getActivity());

        selectEnText = (TextView) rootView.findViewById(R.id.tv_select_en);
        selectHiText = (TextView) rootView.findViewById(R.id.tv_select_hi);
        selectMrText = (TextView) rootView.findViewById(R.id.tv_select_mr);
        selectTaText = (TextView) rootView.findViewById(R.id.tv_select_ta);
        selectTeText = (TextView) rootView.findViewById(R.id.tv_select_te);
        selectMlText = (TextView) rootView.findViewById(R.id.tv_select_ml);
        selectKnText = (TextView) rootView.findViewById(R.id.tv_select_kn);
        // Examples: zh-TW gives 3; zh-CN or zh with no country gives 2; "kn" gives 18. No saved
        // locale, an empty language, or an unlisted language such as "fr" all fall back to 4
        // (English).
        Locale locale = LocaleUtils.getSavedLocale(hostContext.getApplicationContext());
        String language = "";
        String country = "";
        if (locale != null) {
            language = locale.getLanguage();
            country = locale.getCountry();
        }
        if (!TextUtils.isEmpty(language)) {
            if (language.equals("zh")) {
                if ("TW".equals(country)) {
                    currentLanguage = 3;
                } else {
                    currentLanguage = 2;
                }
            } else if (language.equals("en")) {
                currentLanguage = 4;
            } else if (language.equals("hi")) {
                currentLanguage = 13;
            } else if (language.equals("mr")) {
                currentLanguage = 14;
            } else if (language.equals("ta")) {
                currentLanguage = 15;
            } else if (language.equals("te")) {
                currentLanguage = 16;
            } else if (language.equals("ml")) {
                currentLanguage = 17;
            } else if (language.equals("kn")) {
                currentLanguage = 18;
            } else {
                currentLanguage = 4;
            }
        } else {
            currentLanguage = 4;
        }
        // For a Chinese locale (2 or 3) no row is marked, because showLanguageMark has no mark for
        // those codes.
        showLanguageMark(currentLanguage);

        // The row ids attached here are the ones onClick maps to language codes.
        hindiLayout = (LinearLayout) rootView.findViewById(R.id.ll_hi);
        hindiLayout.setOnClickListener(this);
        englishLayout = (LinearLayout) rootView.findViewById(R.id.ll_en);
        englishLayout.setOnClickListener(this);
        marathiLayout = (LinearLayout) rootView.findViewById(R.id.ll_mr);
        marathiLayout.setOnClickListener(this);
        tamilLayout = (LinearLayout) rootView.findViewById(R.id.ll_ta);
        tamilLayout.setOnClickListener(this);
        teluguLayout = (LinearLayout) rootView.findViewById(R.id.ll_te);
        teluguLayout.setOnClickListener(this);
        malayalamLayout = (LinearLayout) rootView.findViewById(R.id.ll_ml);
        malayalamLayout.setOnClickListener(this);
        kannadaLayout = (LinearLayout) rootView.findViewById(R.id.ll_kn);
        kannadaLayout.setOnClickListener(this);
    }


    @Override
    public boolean onBackPressed2() {
        // Stops any request still running, so its callback cannot switch languages after this
        // screen is gone. The callback and its request wrapper are null-checked before cancelling.
        if (updateResponse != null&&updateResponse.getRequestWrapper()!=null) {
            updateResponse.getRequestWrapper().cancel(true);
        }
        // If a save was started but not confirmed, the locale applied in changeLanguage is rolled
        // back before leaving.
        restorePreviousLocale();
        getActivity().finish();
        return true;
    }
}
