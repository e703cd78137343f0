/*
 * Edits the login user's profile on one page. onCreateView wires the fields and requests the
 * current profile, which fills the text fields and the working state: citySettled, languageIds and
 * languageNames, lookingForIds and privatePhotos. The city, languages, looking-for and photo
 * pickers answer through onActivityResult, which updates that state. Save sends that state with
 * the trimmed text fields; the answer is copied into the login result, and both the settings and
 * user-data observers are notified. The avatar goes through UploadAvatarManager. A private photo
 * is uploaded first and then added, and after each add or delete the returned list redraws the
 * photo strip.
 */
package com.bramevo.international.ui.setting.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.view.AutoAttachRecyclingImageView;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.international.R;
import com.bramevo.international.customview.CommonTopTitleNoTrans;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.feed.fragment.PhotoSelectFragment;
import com.bramevo.international.ui.feed.model.PrivatePhoto;
import com.bramevo.international.ui.find.observer.SystemSettingObserver;
import com.bramevo.international.ui.find.observer.UserInfoDataObserver;
import com.bramevo.international.ui.login_register.model.BluedLoginResult;
import com.bramevo.international.ui.user.UploadAvatarManager;
import com.bramevo.international.ui.user.fragment.ChooseCountryFragment;
import com.bramevo.international.ui.user.fragment.TagLookForFragment;
import com.bramevo.international.ui.user.model.UserInfoEntity;
import com.bramevo.international.ui.user.model.UserTag;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.ImageUtils;
import com.bramevo.international.view.tip.CommonAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The own-profile editor. It loads the profile (GET /users/{uid}); Save sends name, about, height,
 * weight, city, languages and looking-for (PUT /users/{uid}) and copies the answer into the login
 * result. The avatar and the private photos are saved as soon as they are picked. "from" names the
 * opener; 604 (the private-photos prompt) starts at the private photos.
 */
public class ModifyUserInfoFragment extends BaseFragment implements View.OnClickListener {
    private static final String KEY_FROM = "from";
    private static final String KEY_SHOW_PRIVATE_PHOTOS = "show_private_photos";
    private static final int FROM_PRIVATE_PHOTOS_PROMPT = 604;
    /**
     * Request codes keep each picker's answer apart in onActivityResult.
     */
    private static final int REQUEST_AREA = 1;
    private static final int REQUEST_LANGUAGES = 2;
    private static final int REQUEST_LOOKING_FOR = 3;
    private static final int REQUEST_PRIVATE_PHOTO = 4;

    private View rootView;
    private RoundedImageView avatarView;
    private EditText nameEdit, descriptionEdit, heightEdit, weightEdit;
    private TextView cityText, languagesText, lookingForText;
    private LinearLayout privatePhotosLayout;
    private UploadAvatarManager uploadAvatarManager;
    private LoadOptions loadOptions;

    /**
     * Working copies of the fields that are not typed in, sent by save(). If Save is pressed
     * before the profile arrives, the name is still empty and save() stops at the name check.
     */
    private String citySettled = "";
    /**
     * Ids are sent comma-joined as languages. The display names are kept separately and sent back
     * as languages_text.
     */
    private ArrayList<String> languageIds = new ArrayList<String>();
    private String languageNames = "";
    private ArrayList<String> lookingForIds = new ArrayList<String>();
    /**
     * Mirrors the strip on screen. It is read only to choose the next pid.
     */
    private List<PrivatePhoto> privatePhotos = new ArrayList<PrivatePhoto>();

    /**
     * Private photos are shown by default.
     */
    public static void show(Context context, int from) {
        show(context, from, true);
    }

    /**
     * @param showPrivatePhotos false leaves the private photos out of the page
     */
    public static void show(Context context, int from, boolean showPrivatePhotos) {
        Bundle args = new Bundle();
        args.putInt(KEY_FROM, from);
        args.putBoolean(KEY_SHOW_PRIVATE_PHOTOS, showPrivatePhotos);
        TerminalActivity.showFragment(context, ModifyUserInfoFragment.class, args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_modify_user_info, container, false);
        CommonTopTitleNoTrans title = (CommonTopTitleNoTrans) rootView.findViewById(R.id.top_title);
        title.setCenterText(getString(R.string.edit_profile));
        title.setRightText(R.string.save);
        title.setLeftClickListener(this);
        title.setRightClickListener(this);

        avatarView = (RoundedImageView) rootView.findViewById(R.id.header_view);
        avatarView.setOnClickListener(this);
        nameEdit = (EditText) rootView.findViewById(R.id.et_name);
        descriptionEdit = (EditText) rootView.findViewById(R.id.et_description);
        heightEdit = (EditText) rootView.findViewById(R.id.et_height);
        weightEdit = (EditText) rootView.findViewById(R.id.et_weight);
        cityText = (TextView) rootView.findViewById(R.id.tv_city);
        languagesText = (TextView) rootView.findViewById(R.id.tv_languages);
        lookingForText = (TextView) rootView.findViewById(R.id.tv_looking_for);
        privatePhotosLayout = (LinearLayout) rootView.findViewById(R.id.ll_private_photos);
        rootView.findViewById(R.id.ll_city).setOnClickListener(this);
        rootView.findViewById(R.id.ll_languages).setOnClickListener(this);
        rootView.findViewById(R.id.ll_looking_for).setOnClickListener(this);
        rootView.findViewById(R.id.tv_add_private_photo).setOnClickListener(this);
        // getBoolean defaults to true, so a Bundle without the key still shows the section.
        if (!getArguments().getBoolean(KEY_SHOW_PRIVATE_PHOTOS, true)) {
            rootView.findViewById(R.id.ll_private_photo_section).setVisibility(View.GONE);
        }

        // One LoadOptions object is shared by the avatar and every thumbnail.
        loadOptions = new LoadOptions();
        loadOptions.defaultImageResId = R.drawable.user_bg_round;
        loadOptions.failImageResId = R.drawable.user_bg_round;
        // onActivityResult forwards every result to this manager.
        uploadAvatarManager = new UploadAvatarManager(getActivity(), this);
        // The avatar comes from the cached login result, so it shows before the profile request
        // answers.
        showAvatar();
        loadProfile();
        return rootView;
    }

    private void showAvatar() {
        avatarView.loadImage(ImageUtils.appendSizeSuffix(1, UserInfo.getInstance().getLoginResult().getAvatar()), loadOptions, null);
    }

    private void loadProfile() {
        CommonHttpUtils.getUserInfo(new BluedUIHttpResponse<BluedEntityA<UserInfoEntity>>(fragmentActive) {
            @Override
            protected void onUIUpdate(BluedEntityA<UserInfoEntity> entity) {
                if (entity.hasData()) {
                    // An answer without data leaves every field empty.
                    showProfile(entity.getSingleData());
                }
            }
        }, UserInfo.getInstance().getLoginResult().getUid(), "", fragmentActive);
    }

    private void showProfile(UserInfoEntity profile) {
        nameEdit.setText(profile.name);
        descriptionEdit.setText(profile.description);
        heightEdit.setText(profile.height);
        weightEdit.setText(profile.weight);
        // null becomes "", so save() never sends null as city_settled.
        citySettled = profile.city_settled == null ? "" : profile.city_settled;
        cityText.setText(CommonMethod.getCityName(citySettled));
        languageIds = splitIds(profile.languages);
        // For example, languages_text ["English", "French"] shows "English,French", and save()
        // sends that string back unchanged.
        languageNames = profile.languages_text == null ? "" : TextUtils.join(",", profile.languages_text);
        languagesText.setText(languageNames);
        // Cleared and refilled in place, so a second load does not append to the first.
        lookingForIds.clear();
        List<String> names = new ArrayList<String>();
        if (profile.tags_oversea != null && profile.tags_oversea.looking_for != null) {
            for (UserTag tag : profile.tags_oversea.looking_for) {
                lookingForIds.add(tag.id);
                names.add(tag.name);
            }
        }
        lookingForText.setText(TextUtils.join(",", names));
        showPrivatePhotos(profile.privacy_photos);
        // Only the private-photos prompt opens scrolled down to the photo section.
        if (getArguments().getInt(KEY_FROM) == FROM_PRIVATE_PHOTOS_PROMPT) {
            final ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scrollview);
            // post() waits for layout, so getTop() gives the section's laid-out position rather
            // than 0.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, rootView.findViewById(R.id.ll_private_photo_section).getTop());
                }
            });
        }
    }

    /**
     * For example, "3,7" gives [3, 7], and null or "" gives an empty list. "3,,7" keeps an empty
     * middle entry, while a trailing comma adds nothing.
     */
    private static ArrayList<String> splitIds(String ids) {
        ArrayList<String> list = new ArrayList<String>();
        if (!TextUtils.isEmpty(ids)) {
            for (String id : ids.split(",")) {
                list.add(id);
            }
        }
        return list;
    }

    /** One thumbnail per private photo; a long press deletes it. */
    private void showPrivatePhotos(PrivatePhoto[] photos) {
        // The list and the views are rebuilt from scratch on every call, because each server
        // answer carries the whole list.
        privatePhotos.clear();
        privatePhotosLayout.removeAllViews();
        // null leaves the strip empty.
        if (photos == null) {
            return;
        }
        // Converts 72dp to pixels. On a density-2 screen each thumbnail is 144 px square with an
        // 18 px right margin.
        int size = (int) (72 * getResources().getDisplayMetrics().density);
        for (final PrivatePhoto photo : photos) {
            privatePhotos.add(photo);
            AutoAttachRecyclingImageView thumb = new AutoAttachRecyclingImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = size / 8;
            privatePhotosLayout.addView(thumb, params);
            thumb.loadImage(photo.avatar, loadOptions, null);
            thumb.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    confirmDeletePrivatePhoto(photo);
                    return true;
                }
            });
        }
    }

    private void confirmDeletePrivatePhoto(final PrivatePhoto photo) {
        CommonAlertDialog.showDialog(getActivity(), null, getString(R.string.common_string_notice),
                getString(R.string.delete_private_photo_confirm), null, null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes by the photo's pid. The answer redraws the strip through
                        // PrivatePhotosResponse.
                        CommonHttpUtils.deletePrivacyPhoto(UserInfo.getInstance().getLoginResult().getUid(), photo.pid,
                                new PrivatePhotosResponse(), fragmentActive);
                    }
                }, null, null, true);
    }

    /** The server answers a private photo change with the whole new list. */
    private class PrivatePhotosResponse extends BluedUIHttpResponse<BluedEntityA<PrivatePhoto>> {
        /**
         * An inner class, so the fragmentActive it passes is this fragment's.
         */
        PrivatePhotosResponse() {
            super(fragmentActive);
        }

        @Override
        protected void onUIUpdate(BluedEntityA<PrivatePhoto> entity) {
            // An empty list gives an empty array, and a null list gives null; either one clears
            // the strip.
            showPrivatePhotos(entity.data == null ? null : entity.data.toArray(new PrivatePhoto[0]));
        }
    }

    private void uploadPrivatePhoto(String path) {
        final Context context = getActivity();
        CommonMethod.uploadToQiniu(null, null, null, path, null, new CommonMethod.QiNiuListener() {
            @Override
            public void onProgress(String key, double percent) {
            }

            @Override
            public boolean isCancelled() {
                // Stops the upload once the fragment is no longer active, for example after the
                // page closes.
                return !fragmentActive.isActive();
            }

            @Override
            public void onSuccess(String url, String key) {
                // A new photo takes the number after the highest one.
                int pid = 0;
                // With pids 0, 1 and 4 this gives 5, and with no photos it gives 0. Gaps left by
                // deletions are not reused.
                for (PrivatePhoto photo : privatePhotos) {
                    pid = Math.max(pid, photo.pid + 1);
                }
                // Registers the uploaded file's url under the chosen pid. The answer redraws the
                // strip.
                CommonHttpUtils.addPrivacyPhoto(UserInfo.getInstance().getLoginResult().getUid(), url, pid,
                        new PrivatePhotosResponse(), fragmentActive);
            }

            @Override
            public void onFailure(String path) {
                // Uses the context captured before the upload, since getActivity() can be null by
                // the time this runs.
                AppMethods.showToast(context.getString(R.string.common_net_error));
            }
        });
    }

    private void save() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", nameEdit.getText().toString().trim());
        params.put("description", descriptionEdit.getText().toString().trim());
        params.put("height", heightEdit.getText().toString().trim());
        params.put("weight", weightEdit.getText().toString().trim());
        params.put("city_settled", citySettled);
        params.put("languages", TextUtils.join(",", languageIds));
        params.put("languages_text", languageNames);
        // Lists go as comma-joined ids, and an empty list sends "".
        params.put("looking_for", TextUtils.join(",", lookingForIds));
        // Checked after trimming, so a name of only spaces is rejected before any request.
        if (TextUtils.isEmpty(params.get("name"))) {
            AppMethods.showToast(R.string.name_required);
            return;
        }
        CommonHttpUtils.updateUserInfo(getActivity(), new BluedUIHttpResponse<BluedEntityA<UserInfoEntity>>(fragmentActive) {
            @Override
            protected void onUIUpdate(BluedEntityA<UserInfoEntity> entity) {
                UserInfoEntity profile = entity.getSingleData();
                // An answer without a profile leaves the page open and the cache untouched.
                if (profile == null) {
                    return;
                }
                // Copies the server's values rather than the typed ones into the cached login
                // result. The observers notified next then read what was actually stored.
                BluedLoginResult me = UserInfo.getInstance().getLoginResult();
                me.setName(profile.name);
                me.setDescription(profile.description);
                me.setHeight(profile.height);
                me.setWeight(profile.weight);
                me.setCity_settled(profile.city_settled);
                me.setLanguages(profile.languages);
                me.setLanguagesText(profile.languages_text);
                me.setTags_oversea(profile.tags_oversea);
                SystemSettingObserver.getInstance().notifyObservers();
                UserInfoDataObserver.getInstance().notifyObservers();
                AppMethods.showToast(R.string.save_success);
                getActivity().finish();
            }
        }, UserInfo.getInstance().getLoginResult().getUid(), params, fragmentActive);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ctt_left:
                getActivity().finish();
                break;
            case R.id.ctt_right:
                save();
                break;
            case R.id.header_view:
                // Once the upload succeeds, the avatar is redrawn from the login result and other
                // screens are told the user data changed.
                uploadAvatarManager.showAvatarChooser(new UploadAvatarManager.UploadOkCallBack() {
                    @Override
                    public void onUploadSuccess() {
                        showAvatar();
                        UserInfoDataObserver.getInstance().notifyObservers();
                    }
                });
                break;
            case R.id.ll_city:
                ChooseCountryFragment.showForResult(this, REQUEST_AREA);
                break;
            case R.id.ll_languages:
                // Passes the current ids to the picker. Its answer comes back as
                // REQUEST_LANGUAGES.
                TagLookForFragment.start(this, languageIds, 1, REQUEST_LANGUAGES);
                break;
            case R.id.ll_looking_for:
                TagLookForFragment.start(this, lookingForIds, 0, REQUEST_LOOKING_FOR);
                break;
            case R.id.tv_add_private_photo:
                PhotoSelectFragment.start(this, 6, REQUEST_PRIVATE_PHOTO);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded first, for every request code and result, so the avatar flow sees its own
        // answers.
        uploadAvatarManager.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one returning no Intent, changes nothing.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_AREA:
                    // The area code returned by the picker is stored, and the city name is shown
                    // for it.
                    citySettled = data.getStringExtra(ChooseCountryFragment.areaCodeExtra);
                    cityText.setText(CommonMethod.getCityName(citySettled));
                    break;
                case REQUEST_LANGUAGES:
                    languageIds = withoutEmpty(data.getStringArrayListExtra(TagLookForFragment.CHOOSED_LIST_KEY));
                    // The picker's display string replaces languageNames, which save() sends as
                    // languages_text.
                    languageNames = data.getStringExtra(TagLookForFragment.CHOOSED_STRING_KEY);
                    languagesText.setText(languageNames);
                    break;
                case REQUEST_LOOKING_FOR:
                    lookingForIds = withoutEmpty(data.getStringArrayListExtra(TagLookForFragment.CHOOSED_LIST_KEY));
                    lookingForText.setText(data.getStringExtra(TagLookForFragment.CHOOSED_STRING_KEY));
                    break;
                case REQUEST_PRIVATE_PHOTO:
                    // The picked image's path is uploaded, then added as a private photo.
                    uploadPrivatePhoto(data.getStringExtra("photo_path"));
                    break;
            }
        }
        // super runs last, after this page's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** The tag picker answers [""] when nothing is chosen. */
    private static ArrayList<String> withoutEmpty(ArrayList<String> ids) {
        // For example, ["2", ""] becomes ["2"], so the joined value is "2" instead of "2,".
        ArrayList<String> list = new ArrayList<String>();
        if (ids != null) {
            for (String id : ids) {
                if (!TextUtils.isEmpty(id)) {
                    list.add(id);
                }
            }
        }
        return list;
    }
}
