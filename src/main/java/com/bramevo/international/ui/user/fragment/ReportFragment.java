/*
 * Runs a report screen where the user picks one report category, may add a text description, may
 * attach up to six photos, and then submits a report about the target passed in the arguments.
 * Each category click sets selectedReportType and calls updateSubmitState, and the submit button
 * and the back dialog both read the submitState it leaves behind. Photos live in the
 * SelectPhotoManager singleton and are reread into local lists by refreshPhotos on every onResume.
 * The description comes back from a text editor screen through onActivityResult with request code
 * 100. On submit, photos are uploaded one at a time, each success starting the next, and the last
 * success sends the report with the collected URLs.
 */
package com.bramevo.international.ui.user.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.BlueAppLocal;
import com.bramevo.android.core.imagecache.RecyclingUtils;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.Houyi;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.international.R;
import com.bramevo.international.customview.PhotoGridView;
import com.bramevo.international.fragment.CommonWriteTextFragment;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.feed.adapter.NewsFeedGirdAdapter;
import com.bramevo.international.ui.feed.fragment.PhotoRemoveFragment;
import com.bramevo.international.ui.feed.fragment.PhotoSelectFragment;
import com.bramevo.international.ui.feed.manager.ChildPhotoManager;
import com.bramevo.international.ui.feed.manager.SelectPhotoManager;
import com.bramevo.international.ui.feed.model.ChildImageInfo;
import com.bramevo.international.ui.user.model.ReportPic;
import com.bramevo.international.ui.user.observer.ReportPhotoChooseObserver;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.StringDealwith;
import com.bramevo.international.view.tip.CommonAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Shown through TerminalActivity by start(), and acts as its own click listener for the title-bar
 * back button and the submit button.
 */
public class ReportFragment extends BaseFragment implements View.OnClickListener, ReportPhotoChooseObserver.IReportPhotoChooseObserver {
    /**
     * Static, so it outlives this fragment instance. It holds one uploaded URL per selected photo,
     * in the same order, and a slot stays null until that photo's upload succeeds. It is sized
     * lazily in uploadPhoto from selectedPhotos and set back to null by refreshPhotos.
     */
    private static String[] uploadedImageUrls;
    public static String REPORT_TARGET_KEY = "report_target";
    public static String REPORT_TARGET_ID_KEY = "report_target_id";
    /**
     * The three values are only compared with submitState inside this class and are never sent in
     * a request.
     */
    private static int STATE_EMPTY_DESCRIPTION = 0;// 描述为空
    private static int STATE_NO_REPORT_TYPE = 2;// 没有举报类型
    private static int STATE_READY = 1;// 可以提交

    private View rootView;
    private Context context;

    private TextView titleLeftButton;
    private TextView titleRightButton;
    private TextView titleCenterText;
    private TextView submitButton;
    private TextView uploadHelpText;
    private ImageView adCheck, politicalCheck, sexCheck, drugCheck, otherCheck;
    private LinearLayout
            adLayout,
            politicalLayout,
            sexLayout,
            drugLayout,
            otherLayout,
            descriptionLayout,
            uploadLayout,
            gridViewContainer;
    private TextView adLabel,
            politicalLabel,
            pornLabel,
            drugLabel,
            otherLabel,
            descriptionLabel,
            uploadLabel,
            descriptionValueText,
            uploadCountText,
            otherDivider,
            uploadDivider;
    private Dialog loadingDialog;
    private PhotoGridView photoGridView;
    private NewsFeedGirdAdapter photoAdapter;

    /**
     * Set only by the category click handlers: 1 ad, 4 political, 2 sex, 5 drug, 0 other. It is
     * passed to reportContent as the report category.
     */
    private int selectedReportType = -1; //-1 = 未选中
    /**
     * Starts as STATE_NO_REPORT_TYPE to match selectedReportType -1, and only updateSubmitState
     * changes it.
     */
    private int submitState = STATE_NO_REPORT_TYPE; // 提交按钮状态
    private String reportDescription = "";
    private int targetType = 0;
    private String targetId = "";
    /**
     * selectedPhotos is the real selection. displayPhotos is the same list plus, when there is
     * room, a trailing placeholder with a null path, and it backs the grid so that tapping the
     * last cell opens the picker.
     */
    private List<ChildImageInfo> selectedPhotos = new ArrayList<>();
    private List<ChildImageInfo> displayPhotos = new ArrayList<>();
    /**
     * Set by the first grid tap so that further taps are ignored until onResume clears it, so a
     * quick double tap opens only one screen.
     */
    private boolean uploadedOnce = false;
    /**
     * Shown in the "n / 6" counter, and it decides whether refreshPhotos appends the add
     * placeholder.
     */
    private int maxPhotoCount = 6;

    /**
     * 打开举报页面
     */
    public static void start(Context context, int reportTarget, String reportTargetId) {
        // onCreateView reads these two keys back into targetType and targetId.
        Bundle bundle = new Bundle();
        bundle.putInt(REPORT_TARGET_KEY, reportTarget);
        bundle.putString(REPORT_TARGET_ID_KEY, reportTargetId);
        TerminalActivity.showFragment(context, ReportFragment.class, bundle);
    }

    /**
     * Rebuilds both photo lists from SelectPhotoManager and updates the grid. With 3 photos,
     * displayPhotos gets 4 entries and the counter reads "3 / 6". With 6 photos no placeholder is
     * added. With 0 photos the grid is hidden and the help text is shown. Clearing
     * uploadedImageUrls first drops any partial upload, because its slots may no longer match the
     * new list.
     */
    private void refreshPhotos() {
        uploadedImageUrls = null;
        // The placeholder is built on every call but is only added when the selection has between
        // 1 and 5 photos.
        ChildImageInfo photoSelectItem = new ChildImageInfo();
        selectedPhotos.clear();
        selectedPhotos.addAll(SelectPhotoManager.getInstance().getImages());
        // displayPhotos is refilled in place rather than replaced, so it stays the same list
        // object that initViews handed to the adapter.
        displayPhotos.clear();
        displayPhotos.addAll(SelectPhotoManager.getInstance().getImages());
        if (selectedPhotos.size() < maxPhotoCount && selectedPhotos.size() >= 1) {
            photoSelectItem.mImagePath = null;
            displayPhotos.add(photoSelectItem);
        }
        if (selectedPhotos.size() == 0) {
            gridViewContainer.setVisibility(View.GONE);
            photoGridView.setVisibility(View.GONE);
            uploadHelpText.setVisibility(View.VISIBLE);
            uploadDivider.setVisibility(View.GONE);
        } else {
            gridViewContainer.setVisibility(View.VISIBLE);
            photoGridView.setVisibility(View.VISIBLE);
            uploadHelpText.setVisibility(View.GONE);
            uploadDivider.setVisibility(View.VISIBLE);
        }
        uploadCountText.setText(selectedPhotos.size() + " / " + maxPhotoCount);
        if (photoAdapter != null) {
            photoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // rootView is cached, so the layout, the arguments and all listeners are set up only once
        // per instance, and later onCreateView calls return the same views.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_report, null);
            if ( getArguments() != null) {
                // If the key is missing, getInt returns 0 and getString returns null.
                targetType =  getArguments().getInt( REPORT_TARGET_KEY);
                targetId =  getArguments().getString( REPORT_TARGET_ID_KEY);
            }
            initViews();
            initTitleBar();
        }

        return rootView;
    }

    private void initViews() {

        // Cancelling the loading dialog goes through onBackPressed2, which either finishes the
        // screen or asks whether to drop the report.
        loadingDialog = CommonMethod.getLoadingDialog(getActivity());
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onBackPressed2();
            }
        });
        // Every category row is the same included layout with child ids img, ll and tv, so each
        // child is found by looking up the row id first.
        adCheck = (ImageView) rootView.findViewById(R.id.layout_ad).findViewById(R.id.img);
        politicalCheck = (ImageView) rootView.findViewById(R.id.layout_poli).findViewById(R.id.img);
        sexCheck = (ImageView) rootView.findViewById(R.id.layout_sex).findViewById(R.id.img);
        drugCheck = (ImageView) rootView.findViewById(R.id.layout_drug).findViewById(R.id.img);
        otherCheck = (ImageView) rootView.findViewById(R.id.layout_other).findViewById(R.id.img);

        adLayout = (LinearLayout) rootView.findViewById(R.id.layout_ad).findViewById(R.id.ll);
        // Each category handler sets all five checks to unchosen and then animates only the tapped
        // one, so at most one category looks selected. The five handlers differ only in which
        // check they animate and which type code they store.
        adLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adCheck.setImageResource(R.drawable.report_unchoosen);
                politicalCheck.setImageResource(R.drawable.report_unchoosen);
                sexCheck.setImageResource(R.drawable.report_unchoosen);
                drugCheck.setImageResource(R.drawable.report_unchoosen);
                otherCheck.setImageResource(R.drawable.report_unchoosen);

                playSelectAnimation(adCheck);
                selectedReportType = 1;
                updateSubmitState();
            }
        });

        politicalLayout = (LinearLayout) rootView.findViewById(R.id.layout_poli).findViewById(R.id.ll);
        // The political category is hidden unless the locale is Chinese, so it can only be picked
        // there.
        if (!BlueAppLocal.isChineseLocale()) {
            politicalLayout.setVisibility(View.GONE);
        }
        politicalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adCheck.setImageResource(R.drawable.report_unchoosen);
                politicalCheck.setImageResource(R.drawable.report_unchoosen);
                sexCheck.setImageResource(R.drawable.report_unchoosen);
                drugCheck.setImageResource(R.drawable.report_unchoosen);
                otherCheck.setImageResource(R.drawable.report_unchoosen);

                playSelectAnimation(politicalCheck);
                selectedReportType = 4;
                updateSubmitState();
            }
        });

        sexLayout = (LinearLayout) rootView.findViewById(R.id.layout_sex).findViewById(R.id.ll);
        sexLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adCheck.setImageResource(R.drawable.report_unchoosen);
                politicalCheck.setImageResource(R.drawable.report_unchoosen);
                sexCheck.setImageResource(R.drawable.report_unchoosen);
                drugCheck.setImageResource(R.drawable.report_unchoosen);
                otherCheck.setImageResource(R.drawable.report_unchoosen);

                playSelectAnimation(sexCheck);
                selectedReportType = 2;
                updateSubmitState();
            }
        });

        drugLayout = (LinearLayout) rootView.findViewById(R.id.layout_drug).findViewById(R.id.ll);
        drugLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adCheck.setImageResource(R.drawable.report_unchoosen);
                politicalCheck.setImageResource(R.drawable.report_unchoosen);
                sexCheck.setImageResource(R.drawable.report_unchoosen);
                drugCheck.setImageResource(R.drawable.report_unchoosen);
                otherCheck.setImageResource(R.drawable.report_unchoosen);

                playSelectAnimation(drugCheck);
                selectedReportType = 5;
                updateSubmitState();
            }
        });

        otherLayout = (LinearLayout) rootView.findViewById(R.id.layout_other).findViewById(R.id.ll);
        // "Other" is the only category that needs a description. updateSubmitState runs before the
        // editor opens, so submitState stays STATE_EMPTY_DESCRIPTION until a non-empty result
        // arrives.
        otherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adCheck.setImageResource(R.drawable.report_unchoosen);
                politicalCheck.setImageResource(R.drawable.report_unchoosen);
                sexCheck.setImageResource(R.drawable.report_unchoosen);
                drugCheck.setImageResource(R.drawable.report_unchoosen);
                otherCheck.setImageResource(R.drawable.report_unchoosen);


                playSelectAnimation(otherCheck);
                selectedReportType = 0;
                updateSubmitState();
                if (StringDealwith.isNullOrEmpty(reportDescription)) {// 还没有描述时打开描述输入页
                    Bundle bundle = new Bundle();
                    // The editor takes the maximum length as a string, not an int.
                    bundle.putString(CommonWriteTextFragment.KEY_MAX_LENGTH, "256");
                    bundle.putString(CommonWriteTextFragment.KEY_HINT, getActivity().getResources().getString(R.string.describ_report_here));
                    bundle.putString(CommonWriteTextFragment.KEY_CONTENT, reportDescription);
                    bundle.putString(CommonWriteTextFragment.KEY_TITLE, getActivity().getResources().getString(R.string.add_description));
                    TerminalActivity.showFragmentForResult(ReportFragment.this, CommonWriteTextFragment.class, bundle, 100);
                }
            }
        });

        descriptionLayout = (LinearLayout) rootView.findViewById(R.id.layout_add_description).findViewById(R.id.ll);
        // Opens the editor filled with the current description. The result comes back to
        // onActivityResult under request code 100.
        descriptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(CommonWriteTextFragment.KEY_MAX_LENGTH, "256");
                bundle.putString(CommonWriteTextFragment.KEY_HINT, getActivity().getResources().getString(R.string.describ_report_here));
                bundle.putString(CommonWriteTextFragment.KEY_CONTENT, reportDescription);
                bundle.putString(CommonWriteTextFragment.KEY_TITLE, getActivity().getResources().getString(R.string.add_description));
                TerminalActivity.showFragmentForResult(ReportFragment.this, CommonWriteTextFragment.class, bundle, 100);

            }
        });

        uploadLayout = (LinearLayout) rootView.findViewById(R.id.layout_upload).findViewById(R.id.ll);
        uploadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker writes into SelectPhotoManager, and this screen reads that back in
                // refreshPhotos when it resumes.
                PhotoSelectFragment.start(ReportFragment.this, 7, 0);
            }
        });

        gridViewContainer = (LinearLayout) rootView.findViewById(R.id.ll_gridview);

        // Both dividers start hidden. refreshPhotos shows uploadDivider only while at least one
        // photo is selected.
        otherDivider = (TextView) rootView.findViewById(R.id.layout_other).findViewById(R.id.tv_line);
        otherDivider.setVisibility(View.GONE);

        uploadDivider = (TextView) rootView.findViewById(R.id.layout_upload).findViewById(R.id.tv_line);
        uploadDivider.setVisibility(View.GONE);

        adLabel = (TextView) rootView.findViewById(R.id.layout_ad).findViewById(R.id.tv);
        adLabel.setText(getResources().getString(R.string.ad_report));

        politicalLabel = (TextView) rootView.findViewById(R.id.layout_poli).findViewById(R.id.tv);
        politicalLabel.setText(getResources().getString(R.string.political_report));

        pornLabel = (TextView) rootView.findViewById(R.id.layout_sex).findViewById(R.id.tv);
        pornLabel.setText(getResources().getString(R.string.porn_repot));

        drugLabel = (TextView) rootView.findViewById(R.id.layout_drug).findViewById(R.id.tv);
        drugLabel.setText(getResources().getString(R.string.drug_report));

        otherLabel = (TextView) rootView.findViewById(R.id.layout_other).findViewById(R.id.tv);
        otherLabel.setText(getResources().getString(R.string.other_report));

        descriptionLabel = (TextView) rootView.findViewById(R.id.layout_add_description).findViewById(R.id.tv_left);
        descriptionLabel.setText(getResources().getString(R.string.add_description));

        uploadLabel = (TextView) rootView.findViewById(R.id.layout_upload).findViewById(R.id.tv_left);
        uploadLabel.setText(getResources().getString(R.string.post_picture));

        descriptionValueText = (TextView) rootView.findViewById(R.id.layout_add_description).findViewById(R.id.tv_right);
        descriptionValueText.setText(getResources().getString(R.string.unfilled));

        uploadCountText = (TextView) rootView.findViewById(R.id.layout_upload).findViewById(R.id.tv_right);
        // Starting counter. refreshPhotos overwrites it with the real count on resume.
        uploadCountText.setText("0 / " + maxPhotoCount);

        uploadHelpText = (TextView) rootView.findViewById(R.id.tv_upload_to_help);

        submitButton = (TextView) rootView.findViewById(R.id.tv_submit);
        submitButton.setOnClickListener(this);

        photoGridView = (PhotoGridView) rootView.findViewById(R.id.grid_view);
        photoAdapter = new NewsFeedGirdAdapter(context, displayPhotos);
        photoGridView.setAdapter(photoAdapter);
        // A cell with an empty path is the placeholder and opens the picker. A real photo opens
        // PhotoRemoveFragment with its position, which matches its index in SelectPhotoManager
        // because displayPhotos starts with those images in the same order.
        photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (uploadedOnce == false) {
                    if (displayPhotos != null && position < displayPhotos.size()) {
                        if (StringDealwith.isNullOrEmpty(displayPhotos.get(position).mImagePath)) {
                            PhotoSelectFragment.start(ReportFragment.this, 7, 0);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putInt("photo_index", position);
                            TerminalActivity.showFragment(getActivity(), PhotoRemoveFragment.class, bundle);
                        }
                        uploadedOnce = true;
                    }

                }

            }
        });

    }

    /**
     * Hides the right title button, and routes the left one to onClick, which calls
     * onBackPressed2.
     */
    private void initTitleBar() {
        titleLeftButton = (TextView) rootView.findViewById(R.id.ctt_left);
        titleLeftButton.setOnClickListener(this);

        titleRightButton = (TextView) rootView.findViewById(R.id.ctt_right);
        titleRightButton.setVisibility(View.GONE);

        titleCenterText = (TextView) rootView.findViewById(R.id.ctt_center);
        titleCenterText.setText(getResources().getString(R.string.report_unpro_content));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ctt_left:
                onBackPressed2();
                break;
            case R.id.tv_submit:
                // Shows a toast naming the missing input and sends nothing. Any other state shows
                // the loading dialog and starts sending.
                if (submitState == STATE_EMPTY_DESCRIPTION) {
                    AppMethods.showToast(R.string.plz_add_description);
                } else if (submitState == STATE_NO_REPORT_TYPE) {
                    AppMethods.showToast(R.string.plz_choose_report);
                } else {
                    loadingDialog.show();
                    // With photos, the report is sent only after the upload chain reaches the last
                    // photo. A non-null uploadedImageUrls means an earlier attempt stopped
                    // partway, so the chain restarts at the first empty slot instead of at 0.
                    if (selectedPhotos.size() > 0) {// 需要先上传图片
                        if (uploadedImageUrls != null) {
                            if (uploadedImageUrls.length > 0) {
                                uploadPhoto(firstMissingUploadIndex());
                            }
                        } else {
                            uploadPhoto(0);
                        }
                    } else {
                        // With no photos, the report is sent at once with a null URL array.
                        submitReport(reportDescription, targetType, targetId, null);
                    }
                }
                break;
        }
    }

    /**
     * Uploads the photo at index and, if it succeeds, moves on to the next one. With 3 photos, the
     * calls run 0, then 1, then 2, and the response for 2 calls submitReport with three URLs. If a
     * response has no data, the report is sent right away with the URLs collected so far. The work
     * is posted through postIfActive, and the HTTP callback is bound to fragmentActive.
     */
    private void uploadPhoto(final int index) {

        Runnable upload_avatar = new Runnable() {
            @Override
            public void run() {
                // The array is created only for the first upload of a selection, and its size is
                // fixed from selectedPhotos at that moment.
                if (uploadedImageUrls == null) {
                    uploadedImageUrls = new String[selectedPhotos.size()];
                }
                if (selectedPhotos != null) {
                    if (index < selectedPhotos.size()) {
                        ChildImageInfo photoSelectItem = selectedPhotos.get(index);
                        String netUrl = photoSelectItem.mImagePath;
                        String avatarCacheKey = RecyclingUtils.getCacheFilePath("photo");

                        // Starts a load of the photo path into a cache path named from "photo".
                        // The upload below is given the original netUrl, not this cache path.
                        Houyi.getInstance().load(netUrl, avatarCacheKey).launch();

                        CommonHttpUtils.uploadReportAttachments(context, new BluedUIHttpResponse<BluedEntityA<ReportPic>>(fragmentActive) {
                            protected void handleResponse(BluedEntityA<ReportPic> entity) {
                                if (entity.hasData()) {
                                    // Keeps only the URL of the first ReportPic in the response,
                                    // stored in this photo's slot.
                                    uploadedImageUrls[index] = entity.data.get(0).url;
                                    if (index == selectedPhotos.size() - 1) {
                                        submitReport(reportDescription, targetType, targetId, uploadedImageUrls);
                                    } else {
                                        uploadPhoto(index + 1);
                                    }
                                } else {
                                    submitReport(reportDescription, targetType, targetId, uploadedImageUrls);
                                }
                            }

                            @Override
                            protected void onUIUpdate(BluedEntityA<ReportPic> entity) {
                                handleResponse((BluedEntityA) entity);
                            }

                            @Override
                            public void onUIFinish() {
                                super.onUIFinish();
                                loadingDialog.dismiss();
                            }

                        }, netUrl);

                    }
                }

            }
        };
        postIfActive(upload_avatar);

    }

    /**
     * Finds where a stopped upload chain should resume. ["a", null, null] gives 1. If every slot
     * is filled, ["a","b","c"] gives 2, so the last photo is uploaded again and its success sends
     * the report. Callers must check that uploadedImageUrls is non-null and not empty first.
     */
    private int firstMissingUploadIndex() {
        for (int i = 0; i < uploadedImageUrls.length; i++) {
            if (uploadedImageUrls[i] == null) {
                return i;
            }
        }
        return uploadedImageUrls.length - 1;
    }

    /**
     * 提交举报的方法
     */
    private void submitReport(String content, int targetType, String targetId, String[] imageUrls) {
        CommonHttpUtils.reportContent(context, new BluedUIHttpResponse(fragmentActive) {
            protected void handleResponse(BluedEntityA<Object> entity) {
                if (entity.code == 200) {
                    AppMethods.showToast(R.string.biao_report_ok);
                    getActivity().finish();
                }
            }

            @Override
            protected void onUIUpdate(BluedEntity entity) {
                handleResponse((BluedEntityA) entity);
            }

            @Override
            public void onUIFinish() {
                super.onUIFinish();
                loadingDialog.dismiss();
            }

        }, content, imageUrls, targetType, targetId, 0L, selectedReportType, fragmentActive);
    }

    /**
     * Plays a three-step pop on the chosen check, scaled around its centre. First it grows from
     * 1.0 to 1.1 over 200 ms. When that ends the icon switches to photo_selected and it scales
     * from 0.5 to 1.1 over 100 ms. Then it settles from 1.1 back to 1.0 over 50 ms. The caller's
     * reset to unchosen happens at once, so the selected icon appears only after the first step
     * ends.
     */
    private void playSelectAnimation(final ImageView imagePlace) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        final ScaleAnimation pressAnimation = new ScaleAnimation(
                0.5f, 1.1f, 0.5f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        pressAnimation.setDuration(100);

        final ScaleAnimation releaseAnimation = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        releaseAnimation.setDuration(50);

        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imagePlace.setImageResource(R.drawable.photo_selected);
                imagePlace.startAnimation(pressAnimation);
            }
        });
        pressAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imagePlace.startAnimation(releaseAnimation);
            }
        });
        imagePlace.startAnimation(scaleAnimation);

    }

    /**
     * 更新提交按钮状态
     */
    private int updateSubmitState() {
        if (selectedReportType != -1) {
            if (selectedReportType == 0) {//选了 其他 这种type
                if (!StringDealwith.isNullOrEmpty(reportDescription)) {
                    submitButton.setBackgroundColor(getResources().getColor(R.color.common_v4_blue_frame_font));
                    submitState = STATE_READY;
                } else {
                    // 描述未填写
                    submitButton.setBackgroundColor(getResources().getColor(R.color.common_v4_gray_font));
                    submitState = STATE_EMPTY_DESCRIPTION;
                }
            } else {
                submitButton.setBackgroundColor(getResources().getColor(R.color.common_v4_blue_frame_font));
                submitState = STATE_READY;
            }
        } else {
            submitButton.setBackgroundColor(getResources().getColor(R.color.common_v4_gray_font));
            submitState = STATE_NO_REPORT_TYPE;
        }
        return submitState;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 100 with non-empty content changes the description. An
        // empty result keeps the old text, so the description cannot be cleared through the
        // editor.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:// 添加描述
                    if (data != null && !"".equals(data)) {
                        if (!StringDealwith.isNullOrEmpty(data.getStringExtra(CommonWriteTextFragment.KEY_CONTENT))) {
                            reportDescription = data.getStringExtra(CommonWriteTextFragment.KEY_CONTENT);
                            descriptionValueText.setText(reportDescription);
                            updateSubmitState();
                        }
                    }
                    break;
                default:
                    break;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Clears both photo singletons so that the next report screen starts with no photos.
        SelectPhotoManager.getInstance().clear();
        ChildPhotoManager.getInstance().clear();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Reloads photos after returning from the picker or the remove screen, and turns grid taps
        // back on.
        refreshPhotos();
        uploadedOnce = false;
        super.onResume();
    }

    @Override
    public boolean onBackPressed2() {
        // With no category, no description and no photos, the screen finishes at once. Otherwise a
        // dialog is shown. Its first listener repeats the submit path from onClick, including the
        // state checks, and its second finishes the activity without sending. Returning true marks
        // the back press as handled.
        if (selectedReportType == -1 && StringDealwith.isNullOrEmpty(reportDescription) && selectedPhotos.size() == 0) {
            // 没有任何数据时，直接退出
            getActivity().finish();
        } else {
            //弹窗询问是否要放弃提交举报
            CommonAlertDialog.showDialog(getActivity(), null, getResources().getString(R.string.hint), getResources().getString(R.string.confirm_submit_cancel), getResources().getString(R.string.cancel_report),
                    getResources().getString(R.string.continue_report), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadingDialog.show();
                            if (submitState == STATE_EMPTY_DESCRIPTION) {
                                AppMethods.showToast(R.string.plz_add_description);
                                loadingDialog.dismiss();
                            } else if (submitState == STATE_NO_REPORT_TYPE) {
                                AppMethods.showToast(R.string.plz_choose_report);
                                loadingDialog.dismiss();
                            } else {
                                loadingDialog.show();
                                if (selectedPhotos.size() > 0) {// 需要先上传图片
                                    if (uploadedImageUrls != null) {
                                        if (uploadedImageUrls.length > 0) {
                                            uploadPhoto(firstMissingUploadIndex());
                                        }
                                    } else {
                                        uploadPhoto(0);
                                    }
                                } else {
                                    submitReport(reportDescription, targetType, targetId, null);
                                }
                            }
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    }, null, true);

        }
        return true;
    }

    /**
     * 吐槽种类
     */
    public interface report_type {
    }

}
