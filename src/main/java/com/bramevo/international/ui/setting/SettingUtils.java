/*
 * Fetches the user's reminder settings from the server at most until one sync succeeds, and maps a
 * language code to a localized language name. requestRemindSettings checks a synced flag in
 * BluedPreferences, sends the request only when it is false, and on a response with data copies
 * the message-text flag and the two 1v1 video values into BluedPreferences before setting the
 * flag. getLanguageName is independent of the request path and only reads string resources.
 */
package com.bramevo.international.ui.setting;

import android.content.Context;

import com.bramevo.android.core.net.IRequestHost;
import com.bramevo.android.core.net.StringHttpResponseHandler;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.international.R;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.setting.model.SettingRemind;
import com.bramevo.international.utils.BluedPreferences;
import com.bramevo.international.utils.LogUtils;

public class SettingUtils {

    private String tag = SettingUtils.class.getSimpleName();
    /**
     * Lazily created by getInstance with no locking; the instance holds only the log tag.
     */
    private static SettingUtils instance;

    public static SettingUtils getInstance() {
        if (instance == null) {
            instance = new SettingUtils();
        }
        return instance;
    }

    public void requestRemindSettings() {
        // The synced flag is set only inside the hasData branch, so a failed or empty response
        // leaves it false and the next call sends the request again.
        if (!BluedPreferences.isSettingRemindSynced()) {
            CommonHttpUtils.getMySetting((StringHttpResponseHandler) new BluedUIHttpResponse<BluedEntityA<SettingRemind>>() {
                @Override
                public void onUIUpdate(BluedEntityA<SettingRemind> bluedEntity) {
                    handleRemindData((BluedEntityA) bluedEntity);
                }

                @Override
                public void onUIStart() {
                }

                @Override
                public void onUIFinish() {

                }

                public void handleRemindData(BluedEntityA<SettingRemind> bluedEntityA) {
                    if (bluedEntityA.hasData()) {
                        // Only the first element of the returned list is read; any further entries
                        // are ignored.
                        SettingRemind settingRemind = bluedEntityA.data.get(0);
                        LogUtils.infoTagged(tag, "getIs_show_msg_txt===" + settingRemind.getIs_show_msg_txt());
                        // Zero maps to false and any other value, for example 1 or 2, maps to
                        // true.
                        if(settingRemind.getIs_show_msg_txt()==0){
                            BluedPreferences.setShowMsgText(false);
                        }else{
                            BluedPreferences.setShowMsgText(true);
                        }

                        BluedPreferences.setVideo1v1Permissions(settingRemind.video_1v1_permissions);
                        BluedPreferences.setVideo1v1Warning(settingRemind.video_1v1_warning);
                        // Written last, after all three values are stored, so later calls skip the
                        // request.
                        BluedPreferences.setSettingRemindSynced(true);
                    }
                }
            }, (IRequestHost) null);
        }
    }

    /**
     * 通过语言编码获取语言名，未知编码时返回英语
     */
    public String getLanguageName(Context context, String localLang, String country) {
        // English is the default, so any code outside the listed seven, such as "fr", returns the
        // English name. localLang must not be null because equals is called on it. The match is
        // case-sensitive: "HI" does not match "hi" and yields English.
        String language = context.getResources().getString(R.string.laguage_english);
        if (localLang.equals("en")) {
            language = context.getResources().getString(R.string.laguage_english);
        } else if (localLang.equals("hi")) {
            language = context.getResources().getString(R.string.laguage_hi);
        } else if (localLang.equals("mr")) {
            language = context.getResources().getString(R.string.laguage_mr);
        } else if (localLang.equals("ta")) {
            language = context.getResources().getString(R.string.laguage_ta);
        } else if (localLang.equals("te")) {
            language = context.getResources().getString(R.string.laguage_te);
        } else if (localLang.equals("ml")) {
            language = context.getResources().getString(R.string.laguage_ml);
        } else if (localLang.equals("kn")) {
            language = context.getResources().getString(R.string.laguage_kn);
        }
        return language;
    }

}
