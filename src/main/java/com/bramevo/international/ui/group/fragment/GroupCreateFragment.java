/*
 * Collects a new group's name and description and lets the user pick a cover photo, then asks for
 * a country before handing everything to the presenter to create the group. The view is built once
 * per instance, and Next stays disabled until the name reaches minNameLength. Tapping Next opens
 * the country picker for a result, and the returned area code triggers createGroup with both text
 * fields and groupType. The photo picker's result is previewed in the header and kept for the crop
 * step. The presenter reports back through showLoading, hideLoading and showHeaderImage.
 */
package com.bramevo.international.ui.group.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.RecyclingUtils;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.android.core.ui.ActivityFragmentActive;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.international.R;
import com.bramevo.international.customview.IconfontTextView;
import com.bramevo.international.ui.feed.fragment.PhotoSelectFragment;
import com.bramevo.international.ui.group.contract.GroupCreateContract;
import com.bramevo.international.ui.group.presenter.GroupCreatePresenter;
import com.bramevo.international.ui.user.fragment.ChooseCountryFragment;
import com.bramevo.international.utils.AvatarUtils;
import com.bramevo.international.utils.BiaoCommonUtils;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.LogUtils;
import com.bramevo.international.view.tip.CommonAlertDialog;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class GroupCreateFragment extends BaseFragment implements View.OnClickListener, GroupCreateContract.View {

    private Context activity;
    /**
     * Handed to GroupCreatePresenter along with this fragment as its view.
     */
    public final ActivityFragmentActive fragmentActive2 = new ActivityFragmentActive(this);
    private GroupCreateContract.Presenter presenter;
    private View rootView;
    private IconfontTextView leftButton;
    private TextView titleView;
    private IconfontTextView rightButton;
    /**
     * Request code for the country picker; onActivityResult matches it through the literal 800.
     */
    private final int chooseCountryRequestCode = 800;
    private Dialog loadingDialog;
    private RoundedImageView headerView;
    private EditText nameEdit;

    private EditText descEdit;
    /**
     * Null until the photo picker returns a result; showHeaderImage later passes it to the avatar
     * crop flow.
     */
    private String photoPath;
    /**
     * Sent unchanged to createGroup. It is read from the "group_type2" argument and stays 0 when
     * there are no arguments or the key is absent, since Bundle.getInt defaults to 0.
     */
    public int groupType = 0;
    /**
     * Next is enabled only at or above this length: one character keeps it disabled, two enable
     * it.
     */
    private int minNameLength = 2;//群名字最小长度
    private int maxNameLength = 20;//群名字最大长度
    private int minDescLength = 0;//群介绍最小长度
    private int maxDescLength = 256;//群介绍最大长度
    private TextView descCountView;
    private String className = GroupCreateFragment.class.getSimpleName();
    private String cityCode;

    public GroupCreateFragment() {}

    /**
     * The caller's bundle is passed on to TerminalActivity.showFragment; readArguments later
     * expects the group type as an int under "group_type2".
     */
    public static void startFragment(Context activity, Bundle bundle) {
        TerminalActivity.showFragment(activity, GroupCreateFragment.class, bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once per instance. When the view is requested again, the cached
        // rootView is first detached from its old parent, because a View can have only one parent.
        if (rootView == null) {
            //设置输入框弹起时，activity一起弹起，防止遮挡
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            // Set before initTitleBar, since updateNextButton resolves button colors through this
            // context.
            activity = getActivity();

            presenter = new GroupCreatePresenter(activity, fragmentActive2, this);
            rootView = inflater.inflate(R.layout.fragment_create_group, null);
            initTitleBar();
            initInputViews();
            // Runs after the views exist; it only sets groupType, which is read when createGroup
            // is called.
            readArguments();
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    public void initInputViews() {
        loadingDialog = CommonMethod.getLoadingDialog(activity);

        headerView = (RoundedImageView)rootView.findViewById(R.id.header_view);
        headerView.setOnClickListener(this);

        nameEdit = (EditText) rootView.findViewById(R.id.group_create_group_name);
        // The length callback drives the Next button: below minNameLength it is disabled,
        // otherwise enabled. maxNameLength is passed along as the input limit.
        BiaoCommonUtils.addInputLimitWatcher(nameEdit, maxNameLength, new BiaoCommonUtils.EditTextBackListener() {
            @Override
            public void onTextLengthChanged(int num) {
                if(num < minNameLength) {
                    updateNextButton(false);
                } else {
                    updateNextButton(true);
                }
            }
        }, 0, true);

        descEdit = (EditText) rootView.findViewById(R.id.group_create_group_desc);
        descCountView = (TextView) rootView.findViewById(R.id.group_create_group_desc_textnum);
        // The counter starts at 0/256 and the watcher rewrites it on every length change; for
        // example, 12 characters show 12/256.
        descCountView.setText("0/"+maxDescLength);
        BiaoCommonUtils.addInputLimitWatcher(descEdit, maxDescLength, new BiaoCommonUtils.EditTextBackListener() {
            @Override
            public void onTextLengthChanged(int num) {
                descCountView.setText(num+"/"+maxDescLength);
            }
        }, 0, true);

    }

    private void readArguments() {
        if (getArguments() != null) {
            groupType = getArguments().getInt("group_type2");//创建群组时的群组类型
        }
    }

    private void initTitleBar() {
        leftButton = (IconfontTextView) rootView.findViewById(R.id.ctt_left);
        leftButton.setOnClickListener(this);

        rightButton = (IconfontTextView) rootView.findViewById(R.id.ctt_right);
        rightButton.setOnClickListener(this);

        titleView = (TextView) rootView.findViewById(R.id.ctt_center);
        titleView.setText(R.string.group_create);

        rightButton.setTextSize(17f);
        rightButton.setText(R.string.biao_new_register_next);
        // Next starts disabled because the name field is empty when the screen opens.
        updateNextButton(false);
    }

    /**
     * Enabled state and text color change together, so the button shows the light color while it
     * can't be tapped and white once it can.
     */
    private void updateNextButton(boolean isEnabled) {
        if(isEnabled) {//可用
            rightButton.setEnabled(true);
            rightButton.setTextColor(ContextCompat.getColor(activity, R.color.white));
        } else {//不可用
            rightButton.setEnabled(false);
            rightButton.setTextColor(ContextCompat.getColor(activity, R.color.common_title_light_font));
        }
    }

    @Override
    public void showLoading() {
        CommonMethod.showDialog(loadingDialog);
    }

    @Override
    public void hideLoading() {
        CommonMethod.closeDialog(loadingDialog);
    }

    /**
     * Hands the locally picked photoPath together with the presenter's url to the avatar cropping
     * flow.
     */
    @Override
    public void showHeaderImage(String url) {
        AvatarUtils.startCropAvatar(activity, photoPath, url);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.ctt_left:
                getActivity().finish();
                break;
            case R.id.ctt_right://下一步
                // The description length is checked first. Only when it passes is the country
                // picker opened, and its result comes back in onActivityResult under request code
                // 800.
                if(descEdit.getText().toString().length() < minDescLength) {
                    CommonAlertDialog.showSingleButtonDialog(activity, null, "", activity.getResources().getString(R.string.group_create_desc_num_notice),
                            activity.getResources().getString(R.string.i_know), null, null, true);
                } else {
                    ChooseCountryFragment.showForResult(this, chooseCountryRequestCode);//国家列表选择
                }
                break;
            case R.id.header_view:
                openPhotoSelect();//打开选择图片界面
                break;
            default:
                break;

        }
    }

    private void openPhotoSelect() {
        // The picker's result returns under request code 22, which routes it to the photo branch
        // of onActivityResult.
        PhotoSelectFragment.start(this, 1, 22);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches are chosen by request code alone; a null data leaves the 22 and 800 branches
        // without effect.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 22://图库或者拍照
                if (data != null) {
                    // The path is kept for the later crop step and previewed at once as a file
                    // URI, with group_create_icon shown while loading and on failure.
                    photoPath = data.getStringExtra("photo_path");
                    LoadOptions options = new LoadOptions();
                    options.defaultImageResId = R.drawable.group_create_icon;
                    options.failImageResId = R.drawable.group_create_icon;
                    headerView.loadImage(RecyclingUtils.Scheme.FILE.wrap(photoPath), options, null);
                }
                break;
            case 800://国家编码
                // Group creation starts only here: a non-empty area code from the country picker
                // triggers createGroup with the current name and description text and groupType.
                if (data != null && !TextUtils.isEmpty(data.getStringExtra(ChooseCountryFragment.areaCodeExtra))) {
                    cityCode = data.getStringExtra(ChooseCountryFragment.areaCodeExtra);
                    LogUtils.logCommon(className, "cityCode=="+cityCode);
                    if(!TextUtils.isEmpty(cityCode)){
                        presenter.createGroup(nameEdit.getText().toString(), descEdit.getText().toString(), cityCode, groupType);
                    }
                }
                break;
            // Carries no data; this branch just re-runs the presenter's permission check.
            case 990://重新检查发群的权限
                presenter.checkPermission();
                break;
            default:
                break;
        }
    }
}
