/*
 * Defines the view and presenter pair for the group-creation screen: the presenter creates a group
 * from name, description, city code and type, and checks permission, while the view toggles
 * loading and shows a header image.
 */
package com.bramevo.international.ui.group.contract;

import com.bramevo.android.similarity.mvp.BasePresenter;
import com.bramevo.android.similarity.mvp.BaseView;

public class GroupCreateContract {

    public interface View extends BaseView<Presenter> {
        void showLoading();
        void hideLoading();
        void showHeaderImage(String url);
    }

    public interface Presenter extends BasePresenter {
        void createGroup(String groupName,String groupDesc,String cityCode,int group_type);
        void checkPermission();
    }
}
