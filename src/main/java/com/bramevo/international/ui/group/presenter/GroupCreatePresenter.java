package com.bramevo.international.ui.group.presenter;

import android.content.Context;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.net.IRequestHost;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.international.R;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.find.observer.SystemSettingObserver;
import com.bramevo.international.ui.group.GroupUtils;
import com.bramevo.international.ui.group.contract.GroupCreateContract;
import com.bramevo.international.ui.group.fragment.GroupCreateFragment;
import com.bramevo.international.ui.group.model.BluedCreatedGroupInfo;
import com.bramevo.international.ui.group.model.BluedGroupCheck;
import com.bramevo.international.user.UserInfo;

/**
 * Creates the group the create screen describes. Once it exists, the chosen photo is uploaded as
 * its avatar and the invite screen opens for it (request code 990); when that returns, the
 * permission check runs again and closes the screen if no further group may be created.
 */
public class GroupCreatePresenter implements GroupCreateContract.Presenter {
    private IRequestHost requestHost;
    private GroupCreateFragment view;

    public GroupCreatePresenter(Context context, IRequestHost requestHost, GroupCreateFragment view) {
        this.requestHost = requestHost;
        this.view = view;
    }

    @Override
    public void createGroup(String groupName, String groupDesc, String cityCode, int group_type) {
        CommonHttpUtils.createGroup(new BluedUIHttpResponse<BluedEntityA<BluedCreatedGroupInfo>>(requestHost) {
            @Override
            protected void onUIStart() {
                view.showLoading();
            }

            @Override
            protected void onUIUpdate(BluedEntityA<BluedCreatedGroupInfo> entity) {
                BluedCreatedGroupInfo group = entity.getSingleData();
                if (group != null) {
                    view.showHeaderImage(group.getGroups_gid());
                    AppMethods.showToast(R.string.group_create_success);
                    UserInfo.getInstance().getLoginResult().setGroupsCount(1);
                    SystemSettingObserver.getInstance().notifyObservers();
                    GroupUtils.getInstance().openInviteFragment(view, group.getGroups_gid(), group, "group_invite_from_create");
                }
            }

            @Override
            protected void onUIFinish() {
                view.hideLoading();
            }
        }, groupName, groupDesc, cityCode, group_type);
    }

    @Override
    public void checkPermission() {
        CommonHttpUtils.getGroupMe(new BluedUIHttpResponse<BluedEntityA<BluedGroupCheck>>(requestHost) {
            @Override
            public void onFailure(Throwable error, int statusCode, String content) {
                // The server's message says why (shown by the default handling); the form is of
                // no further use.
                super.onFailure(error, statusCode, content);
                if (statusCode == 403) {
                    view.postIfActive(new Runnable() {
                        @Override
                        public void run() {
                            view.getActivity().finish();
                        }
                    });
                }
            }
        }, UserInfo.getInstance().getLoginResult().getUid());
    }
}
