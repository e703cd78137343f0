package com.bramevo.international.ui.setting.presenter;

import android.app.Activity;
import android.content.Context;

import com.bramevo.android.core.net.IRequestHost;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.setting.contract.PrivacySettingContract;
import com.bramevo.international.ui.setting.fragment.PrivacySettingFragment;
import com.bramevo.international.ui.setting.model.SettingAllEntity;
import com.bramevo.international.ui.user.UserUtils;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.BluedPreferences;

/**
 * Loads the privacy settings into the screen's toggles and, on leaving, saves what they show and
 * closes the screen. A checked toggle hides: the follow list (is_access_follows 0), the group list
 * (is_access_groups 0), or a star account (is_invisible 1).
 */
public class PrivacySettingPresenter implements PrivacySettingContract.Presenter {

    private final Context context;
    private final IRequestHost requestHost;
    private final PrivacySettingFragment view;

    public PrivacySettingPresenter(Context context, IRequestHost requestHost, PrivacySettingFragment view) {
        this.context = context;
        this.requestHost = requestHost;
        this.view = view;
    }

    @Override
    public void loadSettings() {
        String uid = UserInfo.getInstance().getLoginResult().getUid();
        CommonHttpUtils.getUserSetting(context, new BluedUIHttpResponse<BluedEntityA<SettingAllEntity>>(requestHost) {
            @Override
            protected void onUIStart() {
                view.showLoading();
            }

            @Override
            protected void onUIUpdate(BluedEntityA<SettingAllEntity> entity) {
                SettingAllEntity setting = entity.getSingleData();
                if (setting != null) {
                    view.setProfileHidden(setting.is_access_follows == 0);
                    view.setNotifyChecked(setting.is_access_groups == 0);
                    view.setPrivateAlbumChecked(setting.is_invisible == 1);
                }
            }

            @Override
            protected void onUIFinish() {
                view.hideLoading();
            }
        }, uid, requestHost);
    }

    /**
     * Star accounts save only the invisible flag, others only the two list flags. The screen
     * closes when the request ends, saved or not.
     */
    @Override
    public void saveSettings() {
        String uid = UserInfo.getInstance().getLoginResult().getUid();
        String follows = "";
        String groups = "";
        String invisible = "";
        if (UserUtils.getInstance().isTypeSix(UserInfo.getInstance().getLoginResult().getVBadge())) {
            invisible = view.starVisibleToggle.isChecked() ? "1" : "0";
        } else {
            follows = view.attentionToggle.isChecked() ? "0" : "1";
            groups = view.groupListToggle.isChecked() ? "0" : "1";
        }
        CommonHttpUtils.setPrivacy(context, new BluedUIHttpResponse(requestHost) {
            @Override
            protected void onUIStart() {
                view.showLoading();
            }

            @Override
            protected void onUIUpdate(BluedEntity entity) {
                // The settings screen trusts the server values once a privacy update went through.
                BluedPreferences.setPrivacySettingUpdated(true);
            }

            @Override
            protected void onUIFinish() {
                view.hideLoading();
                ((Activity) context).finish();
            }
        }, uid, follows, groups, invisible);
    }
}
