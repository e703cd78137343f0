/*
 * Shows the detail page of one chat group, chosen by the "gid" argument, and lets the viewer join,
 * chat, quit, dismiss, report, share or clear the local chat. A creator or admin can also edit the
 * name, intro, location, type, avatar and hidden state. onCreateView wires the views, reads the
 * arguments and the stored session settings, then loadGroupInfo fetches the group; its handler
 * fills createdGroupInfos and the isCreated/isInMembers/isAdmin flags, which onClick,
 * showMemberAvatars and openMemberList read later. Each edit opens a sub-screen for a result, and
 * onActivityResult turns the request code into a server update whose shared response reloads the
 * group. The reminder toggle is kept in step with the local session setting and the server, and
 * leaving the page hands the current name and reminder state back to the caller.
 */
package com.bramevo.international.ui.group;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bramevo.android.chat.ChatManager;
import com.bramevo.android.chat.listener.FetchDataListener;
import com.bramevo.android.chat.model.SessionModel;
import com.bramevo.android.chat.model.SessionProfileModel;
import com.bramevo.android.chat.model.SessionSettingBaseModel;
import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.RecyclingUtils;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.android.similarity.utils.EncryptTool;
import com.bramevo.international.R;
import com.bramevo.international.customview.ActionSheet;
import com.bramevo.international.customview.IconfontTextView;
import com.bramevo.international.customview.PopMenuFromBottom;
import com.bramevo.international.db.model.SessionSettingModel;
import com.bramevo.international.fragment.CommonWriteTextFragment;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.model.BluedAlbum;
import com.bramevo.international.model.QiniuUploadExtra;
import com.bramevo.international.ui.feed.fragment.PhotoSelectFragment;
import com.bramevo.international.ui.find.observer.SystemSettingObserver;
import com.bramevo.international.ui.group.fragment.GroupTypeSelectFragment;
import com.bramevo.international.ui.group.model.BluedCreatedGroupInfo;
import com.bramevo.international.ui.group.model.BluedGroupAdminLists;
import com.bramevo.international.ui.group.model.BluedGroupInfoMembers;
import com.bramevo.international.ui.group.model.BluedGroupMembers;
import com.bramevo.international.ui.login_register.TrackEventTool;
import com.bramevo.international.ui.msg.MsgChattingFragment;
import com.bramevo.international.ui.msg.controller.tools.ChatHelperV4;
import com.bramevo.international.ui.photo.BasePhotoFragment;
import com.bramevo.international.ui.user.fragment.ChooseCountryFragment;
import com.bramevo.international.ui.user.fragment.ReportFragment;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.AdjustUtils;
import com.bramevo.international.utils.BluedPreferences;
import com.bramevo.international.utils.CommonDataRefreshObserver;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.GrowingIOHelper;
import com.bramevo.international.utils.ImageUtils;
import com.bramevo.international.utils.LogUtils;
import com.bramevo.international.utils.ShareTool;
import com.bramevo.international.utils.StringDealwith;
import com.bramevo.international.view.tip.CommonAlertDialog;
import com.bramevo.international.view.tip.CommonShowBottomWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment - 群信息内容主页
 */

public class GroupInfoFragment extends BaseFragment implements View.OnClickListener {
    private String tag = GroupInfoFragment.class.getSimpleName();
    /**
     * Taken from the host activity before super.onCreate; later used for dialogs, resources and
     * the requests that need a Context.
     */
    private Context context;
    /**
     * One loading dialog shared by every request here. Each response shows it in onUIStart and
     * closes it in onUIFinish or on an error, so overlapping requests share one visible dialog.
     */
    private Dialog loadingDialog;
    private View rootView;
    private IconfontTextView leftIcon;
    private TextView centerTitle;

    private RoundedImageView groupHeadImage;
    private TextView groupNameView;
    private TextView groupNoView;
    private TextView adminCountView;
    private TextView introView;
    private TextView introTopView;
    private TextView introTitleView;
    private TextView introTitleTopView;
    private TextView membersAmountView;
    private TextView locationInfoView;
    private TextView typeInfoView;
    private ImageView groupHeadIcon;
    private ToggleButton msgRemindToggle;
    private ImageView muteDotImage;

    /**
     * Hidden until the first successful load, so the member strip and edit rows cannot be used
     * before the role flags are known.
     */
    private LinearLayout groupInfoLayout;
    /**
     * Slots two to six of the member strip; the first slot is kept for the creator and has no
     * layout field of its own.
     */
    private RelativeLayout secondMemberLayout;
    private RelativeLayout thirdMemberLayout;
    private RelativeLayout fourthMemberLayout;
    private RelativeLayout fifthMemberLayout;
    private RelativeLayout sixthMemberLayout;
    private ImageView firstMemberRole;
    private ImageView secondMemberRole;
    private ImageView thirdMemberRole;
    private ImageView fourthMemberRole;
    private ImageView fifthMemberRole;
    private ImageView sixthMemberRole;
    private LinearLayout introLayout;
    private LinearLayout introTopLayout;
    private LinearLayout locationLayout;
    private LinearLayout typeLayout;
    private LinearLayout msgRemindLayout;
    private LinearLayout clearChatLayout;
    private LinearLayout reportLayout;
    private LinearLayout memberListsLayout;
    private LinearLayout adminsSetLayout;
    private LinearLayout adminsSetCopyLayout;
    private LinearLayout onlyCreateLayout;
    private TextView createAdminLine;

    private ImageView editIcon;
    private IconfontTextView arrowIcon;
    private TextView locationArrow;
    private TextView typeArrow;
    private ImageView typeDotImage;
    private Button optionsButton;
    private Button chatStartButton;
    private ImageView groupToChatImage;

    /**
     * The first avatar shows the creator and gets no click listener. Clicks on the other five are
     * routed by onClick from the size of memberAvatars, matching the tiles that showMemberAvatars
     * places.
     */
    private RoundedImageView firstMemberAvatar;
    private RoundedImageView secondMemberAvatar;
    private RoundedImageView thirdMemberAvatar;
    private RoundedImageView fourthMemberAvatar;
    private RoundedImageView fifthMemberAvatar;
    private RoundedImageView sixthMemberAvatar;

    /**
     * Created in initData only when arguments are present; every remote avatar load here uses it,
     * with user_bg_round as the placeholder and the failure image.
     */
    private LoadOptions loadOptions;
    /**
     * Read from the "gid" argument. initData passes it to Long.parseLong and updateSessionProfile
     * and deleteChatSession pass it to Long.valueOf, so a missing or non-numeric id throws there.
     */
    private String groupId;
    /**
     * Holds the server response of the last load, but only element 0 is ever read. Many click
     * handlers call get(0) directly and so rely on one successful load having happened.
     */
    private List<BluedCreatedGroupInfo> createdGroupInfos;
    private List<BluedGroupMembers> groupMembers;
    private List<BluedGroupAdminLists> groupAdmins;
    /**
     * Role flags copied from the response as strings, compared against "1" (and "0" for joining).
     * They are null until the first load, and several handlers call equals on them directly.
     */
    private String isCreated;
    private String isInMembers;
    private String isAdmin;
    /**
     * Rebuilt on every load: admins first with flag "1", then ordinary members with flag "0". Its
     * size decides which slots show avatars and which show invite or remove tiles.
     */
    private List<BluedGroupInfoMembers> memberAvatars = new ArrayList<BluedGroupInfoMembers>();
    /**
     * Built fresh on each avatar click: one item when the group has no avatar, two when there is
     * one to view.
     */
    private String[] actionSheetItems;
    private String currentLocation;
    private String profileText;
    /**
     * Member count text of the last load. openMemberList passes it on and it stays null when the
     * server sent neither count nor total.
     */
    private String membersCount;
    /**
     * Argument and result keys shared with other screens; they are public static so callers can
     * fill the fragment's Bundle.
     */
    public static String groupCreateIdKey = "group_create_id";
    public static String adminAmountKey = "admin_amount";
    public static String adminTotalKey = "admin_total";
    public static String iidKey = "iid";
    public static String fromPageKey = "from_page";
    /**
     * The argument under this key holds one of the tags below. trackEnterSource turns each tag
     * into a fixed entry-source event and ignores any other value.
     */
    public static String fromTagTrackKey     = "from_tag_track";
    public static String fromTagTrackRecommendKey       = "from_tag_track_recommend";
    public static String fromTagTrackRecommendMoreKey   = "from_tag_track_recommend_more";
    public static String fromTagTrackNearbyKey          = "from_tag_track_nearby";
    public static String fromTagTrackSearchKey          = "from_tag_track_search";
    public static String fromTagTrackChatGroupKey       = "from_tag_track_chat_group";
    public static String fromTagTrackChatPrivateKey     = "from_tag_track_chat_private";
    public static String fromTagTrackProfileGroupKey    = "from_tag_track_PROFILE_GROUP";
    /**
     * Invitation id from the arguments. When it is set and the viewer is not a member, the join
     * button sends a direct join with this id instead of opening the join-verify screen.
     */
    private String iid;
    private String fromPage;

    private ChatHelperV4 chatHelper;
    /**
     * Local per-session settings for this group. The reminder toggle reads and writes its
     * remind-audio value, and initData creates a fresh one when none is stored.
     */
    private SessionSettingModel sessionSettingModel;

    private ToggleButton hideGroupToggle;
    /**
     * 0 for off and 1 for on. It mirrors the reminder toggle and is returned to the caller by
     * finishWithResult.
     */
    private int remindAudioState;

    /**
     * Latest avatar URL and name. updateSessionProfile copies them into the local chat session
     * after loads, renames and avatar uploads.
     */
    private String groupAvatarUrl;
    private String groupName;

    private LinearLayout hideGroupLayout;
    /**
     * Set just before handleGroupInfo changes the hide toggle in code, so the listener skips that
     * one change instead of sending it back to the server.
     */
    private boolean suppressHideCheck;

    /**
     * Local file of the most recently picked avatar. It is shown at once instead of the uploaded
     * copy, and sharing uses it after a change.
     */
    private String photoPath;
    /**
     * Set when the name editor returns an "icon" extra; sharing then reads the local file instead
     * of the server avatar.
     */
    private boolean avatarChanged;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the context is ready before any later lifecycle call
        // uses it.
        context = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order below matters: initViews must bind the views before initData sets the reminder
        // toggle, and initData must read groupId before loadGroupInfo sends it.
        rootView = inflater.inflate(R.layout.fragment_group_info, container, false);
        initViews();
        initTitleBar();
        initData();
        loadGroupInfo(true);
        // Hands the group id to the analytics helper. The string concatenation turns a null id
        // into the text "null" rather than passing null.
        GrowingIOHelper.setGroupInfoVariable(this,""+groupId);
        return rootView;
    }

    private void initTitleBar() {
        View title = rootView.findViewById(R.id.title);
        leftIcon = (IconfontTextView) title.findViewById(R.id.ctt_left);
        centerTitle = (TextView) title.findViewById(R.id.ctt_center);

        // Looked up from rootView rather than the title view. It shows the share icon glyph, and
        // its click opens the share menu in onClick under ctt_right.
        TextView rightText = (TextView) rootView.findViewById(R.id.ctt_right);
        rightText.setOnClickListener(this);
        rightText.setText(getResources().getString(R.string.icon_share));
        rightText.setTextSize(18);
        rightText.setVisibility(View.VISIBLE);

        centerTitle.setText(R.string.group_info);
        leftIcon.setOnClickListener(this);
    }

    private void initViews() {
        // The dialog is created once here and reused by every request, so none of the response
        // handlers need to create their own.
        loadingDialog = CommonMethod.getLoadingDialog(context);

        // Empty lists are set up before any request so that clear, addAll and size calls work
        // before the first response arrives.
        createdGroupInfos = new ArrayList<>();
        groupMembers = new ArrayList<>();
        groupAdmins = new ArrayList<>();

        groupHeadImage = (RoundedImageView) rootView.findViewById(R.id.iv_group_profile_pic);
        groupNameView = (TextView) rootView.findViewById(R.id.tv_group_name);
        groupNoView = (TextView) rootView.findViewById(R.id.tv_group_no);
        locationInfoView = (TextView) rootView.findViewById(R.id.tv_group_location_info);
        typeInfoView = (TextView) rootView.findViewById(R.id.tv_group_type_info);
        locationArrow = (TextView) rootView.findViewById(R.id.tv_location_arrow);
        typeArrow = (TextView) rootView.findViewById(R.id.tv_type_arrow);
        typeDotImage = (ImageView) rootView.findViewById(R.id.img_new_dot_type);
        // Both "new" dots start hidden; handleGroupInfo shows each one only on its first display
        // ever, based on a stored preference.
        typeDotImage.setVisibility(View.GONE);

        adminCountView = (TextView) rootView.findViewById(R.id.tv_group_admin_count);
        introView = (TextView) rootView.findViewById(R.id.tv_group_intro);
        introTopView = (TextView) rootView.findViewById(R.id.tv_group_intro_top);

        introTitleView = (TextView) rootView.findViewById(R.id.tv_group_intro_title);
        introTitleTopView = (TextView) rootView.findViewById(R.id.tv_group_intro_title_top);

        msgRemindToggle = (ToggleButton) rootView.findViewById(R.id.sbt_msgRemind_onoff);
        muteDotImage = (ImageView) rootView.findViewById(R.id.img_new_dot_mute);
        muteDotImage.setVisibility(View.GONE);

        chatStartButton =(Button) rootView.findViewById(R.id.bt_chat_start);
        // The chat and join controls stay hidden until data arrives, because their click handling
        // needs isInMembers and would fail while it is null.
        chatStartButton.setVisibility(View.GONE);
        groupToChatImage = (ImageView) rootView.findViewById(R.id.group_to_chat);
        groupToChatImage.setVisibility(View.GONE);

        groupInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_group_info);
        groupInfoLayout.setVisibility(View.GONE);
        secondMemberLayout = (RelativeLayout) rootView.findViewById(R.id.rl_second_member);
        thirdMemberLayout = (RelativeLayout) rootView.findViewById(R.id.rl_third_member);
        fourthMemberLayout = (RelativeLayout) rootView.findViewById(R.id.rl_fourth_member);
        fifthMemberLayout = (RelativeLayout) rootView.findViewById(R.id.rl_fifth_member);
        sixthMemberLayout = (RelativeLayout) rootView.findViewById(R.id.rl_sixth_member);
        firstMemberAvatar = (RoundedImageView) rootView.findViewById(R.id.iv_first_member);
        secondMemberAvatar = (RoundedImageView) rootView.findViewById(R.id.iv_second_member);
        thirdMemberAvatar = (RoundedImageView) rootView.findViewById(R.id.iv_third_member);
        fourthMemberAvatar = (RoundedImageView) rootView.findViewById(R.id.iv_fourth_member);
        fifthMemberAvatar = (RoundedImageView) rootView.findViewById(R.id.iv_fifth_member);
        sixthMemberAvatar = (RoundedImageView) rootView.findViewById(R.id.iv_sixth_member);
        firstMemberRole = (ImageView) rootView.findViewById(R.id.tv_first_member_role);
        secondMemberRole = (ImageView) rootView.findViewById(R.id.tv_second_member_role);
        thirdMemberRole = (ImageView) rootView.findViewById(R.id.tv_third_member_role);
        fourthMemberRole = (ImageView) rootView.findViewById(R.id.tv_fourth_member_role);
        fifthMemberRole = (ImageView) rootView.findViewById(R.id.tv_fifth_member_role);
        sixthMemberRole = (ImageView) rootView.findViewById(R.id.tv_sixth_member_role);
        groupHeadIcon = (ImageView) rootView.findViewById(R.id.iv_group_head_icon);
        arrowIcon = (IconfontTextView) rootView.findViewById(R.id.tv_arrow);
        membersAmountView = (TextView) rootView.findViewById(R.id.tv_group_members_amount);
        membersAmountView.setOnClickListener(this);
        introLayout = (LinearLayout) rootView.findViewById(R.id.ll_group_intro);
        introTopLayout = (LinearLayout) rootView.findViewById(R.id.ll_group_intro_top);
        locationLayout = (LinearLayout) rootView.findViewById(R.id.ll_groupinfo_location);
        typeLayout = (LinearLayout) rootView.findViewById(R.id.ll_groupinfo_type);
        msgRemindLayout = (LinearLayout) rootView.findViewById(R.id.ll_group_msgRemind);
        clearChatLayout = (LinearLayout) rootView.findViewById(R.id.liner_group_clear_chat);
        optionsButton = (Button) rootView.findViewById(R.id.btn_group_options);
        reportLayout = (LinearLayout) rootView.findViewById(R.id.tv_group_report);

        onlyCreateLayout = (LinearLayout) rootView.findViewById(R.id.only_create_liner);
        createAdminLine = (TextView) rootView.findViewById(R.id.view_line_create_admin);
        memberListsLayout = (LinearLayout) rootView.findViewById(R.id.ll_group_member_lists);
        adminsSetLayout = (LinearLayout) rootView.findViewById(R.id.liner_group_admins_set);
        adminsSetCopyLayout = (LinearLayout) rootView.findViewById(R.id.liner_group_admins_set_copy);

        editIcon = (ImageView) rootView.findViewById(R.id.group_edit_icon);
        editIcon.setOnClickListener(this);
        hideGroupLayout = (LinearLayout) rootView.findViewById(R.id.liner_group_hide_group);
        hideGroupToggle = (ToggleButton) rootView.findViewById(R.id.tb_hide_group);
        // Every user change of the hide toggle is sent straight to the server; changes made from
        // code are filtered out by suppressHideCheck.
        hideGroupToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtils.logDefault("isChecked==" + isChecked);
                // The flag is used up on the first event it blocks, so the user's next tap is sent
                // as normal.
                if (suppressHideCheck) {
                    suppressHideCheck = false;
                } else {
                    updateHideGroup(isChecked);
                }
            }
        });
        chatHelper = ChatHelperV4.getInstance();

        reportLayout.setOnClickListener(this);
        optionsButton.setOnClickListener(this);
        adminsSetLayout.setOnClickListener(this);
        memberListsLayout.setOnClickListener(this);
        introLayout.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        clearChatLayout.setOnClickListener(this);
        groupHeadImage.setOnClickListener(this);
        chatStartButton.setOnClickListener(this);
        groupToChatImage.setOnClickListener(this);
        secondMemberAvatar.setOnClickListener(this);
        thirdMemberAvatar.setOnClickListener(this);
        fourthMemberAvatar.setOnClickListener(this);
        fifthMemberAvatar.setOnClickListener(this);
        sixthMemberAvatar.setOnClickListener(this);
    }

    /**
     * Sends only the hidden state: "hide" when checked, "visible" otherwise, with empty strings
     * for every other field of updateGroup. The response body is ignored and the toggle is not
     * reset if the request fails.
     */
    private void updateHideGroup(boolean isChecked) {
        String is_hide = isChecked ? "hide" : "visible";
        // Empty on purpose: the update needs no UI change beyond the loading dialog.
        CommonHttpUtils.updateGroup(this.getActivity(), new BluedUIHttpResponse(fragmentActive) {
            public void handleResponse(BluedEntityA<BluedCreatedGroupInfo> entity) {
            }

            @Override
            public void onUIStart() {
                CommonMethod.showDialog(loadingDialog);
            }

            @Override
            public void onUIFinish() {
                CommonMethod.closeDialog(loadingDialog);
            }

            @Override
            public void onUIUpdate(BluedEntity entity) {
                handleResponse((BluedEntityA) entity);
            }
        }, groupId, "", "", "", "", is_hide, "", fragmentActive);
    }

    /**
     * Fetches the group detail and redraws the page from it. showLoading is true only on the first
     * load; reloads after edits pass false so they run without a second dialog.
     */
    private void loadGroupInfo(final boolean showLoading) {
        // The "detail" argument selects the detail form of the group info; the response is handled
        // by handleGroupInfo below.
        CommonHttpUtils.getGroupInfo(context, new BluedUIHttpResponse<BluedEntityA<BluedCreatedGroupInfo>>(fragmentActive) {

            @Override
            protected void onUIUpdate(BluedEntityA<BluedCreatedGroupInfo> entity) {
                handleGroupInfo(entity);
            }

            @Override
            protected void onUIStart() {
                super.onUIStart();
                if (showLoading) {
                    CommonMethod.showDialog(loadingDialog);
                }
            }

            protected void handleGroupInfo(BluedEntityA<BluedCreatedGroupInfo> groupInfo) {
                // An empty response leaves the page as it is, which keeps it hidden on the first
                // load.
                if (groupInfo.hasData()) {
                    groupInfoLayout.setVisibility(View.VISIBLE);
                    chatStartButton.setVisibility(View.VISIBLE);
                    createdGroupInfos.clear();
                    createdGroupInfos.addAll(groupInfo.data);
                    // Only the first group in the response is used; members, admins and the three
                    // role flags are all taken from it.
                    groupMembers = createdGroupInfos.get(0).getGroups_members();
                    groupAdmins = createdGroupInfos.get(0).getGroups_admins();
                    isCreated = createdGroupInfos.get(0).getGroups_is_created();
                    isInMembers = createdGroupInfos.get(0).getGroups_in_members();
                    isAdmin = createdGroupInfos.get(0).getGroups_is_admins();

                    // The type dot is shown once to members who are creator or admin, and the
                    // preference is set in the same pass so it never appears again.
                    if ("1".equals(isInMembers) && ("1".equals(isCreated) || "1".equals(isAdmin))) {
                        if (BluedPreferences.isGroupTypeDotShown()) {
                            typeDotImage.setVisibility(View.GONE);
                        } else {
                            typeDotImage.setVisibility(View.VISIBLE);
                            BluedPreferences.setGroupTypeDotShown(true);
                        }
                    }

                    // Unlike the type dot, the mute dot is shown once to every viewer, whatever
                    // their role.
                    if (BluedPreferences.isGroupMuteDotShown()) {
                        muteDotImage.setVisibility(View.GONE);
                    } else {
                        muteDotImage.setVisibility(View.VISIBLE);
                        BluedPreferences.setGroupMuteDotShown(true);
                    }

                    // Admins go first, then members. Example: 2 admins and 3 members give 5
                    // entries, where entries 0 and 1 have flag "1" and show a role badge in slots
                    // two and three.
                    memberAvatars.clear();
                    for (int i = 0; i < groupAdmins.size(); i++) {
                        BluedGroupInfoMembers bluedGroupInfoMembers = new BluedGroupInfoMembers("1", groupAdmins.get(i).getUsers_avatar());
                        memberAvatars.add(bluedGroupInfoMembers);
                    }
                    for (int i = 0; i < groupMembers.size(); i++) {
                        BluedGroupInfoMembers bluedGroupInfoMembers = new BluedGroupInfoMembers("0", groupMembers.get(i).getUsers_avatar());
                        memberAvatars.add(bluedGroupInfoMembers);
                    }

                    // With no avatar the default group image is shown instead of a remote load.
                    if (StringDealwith.isNullOrEmpty(createdGroupInfos.get(0).getGroups_avatar())) {
                        groupHeadImage.setImageResource(R.drawable.group_default_head);
                    } else {
                        groupHeadImage.loadImage(createdGroupInfos.get(0).getGroups_avatar(), loadOptions, null);
                    }

                    if (StringDealwith.isNullOrEmpty(createdGroupInfos.get(0).getGroups_name())) {
                        groupNameView.setVisibility(View.GONE);
                    } else {
                        groupNameView.setText(createdGroupInfos.get(0).getGroups_name());
                    }
                    // Cached for updateSessionProfile and kept in fields so later edits can change
                    // them independently of the response.
                    groupAvatarUrl = createdGroupInfos.get(0).getGroups_avatar();
                    groupName = createdGroupInfos.get(0).getGroups_name();

                    if (StringDealwith.isNullOrEmpty(createdGroupInfos.get(0).getGroups_gid())) {
                        groupNoView.setVisibility(View.GONE);
                    } else {
                        groupNoView.setText(createdGroupInfos.get(0).getGroups_gid());
                    }
                    // The description fills both intro views; the membership branch below decides
                    // which of the two is visible.
                    introView.setText(createdGroupInfos.get(0).getGroups_description());
                    introTopView.setText(createdGroupInfos.get(0).getGroups_description());
                    if (StringDealwith.isNullOrEmpty(createdGroupInfos.get(0).getGroups_city())) {
                        locationInfoView.setVisibility(View.GONE);
                    } else {
                        locationInfoView.setText(CommonMethod.getCityName(createdGroupInfos.get(0).getGroups_city()));
                    }
                    // The type label comes from groups_type_2 through GroupTypeSelectFragment's
                    // text lookup.
                    typeInfoView.setText(GroupTypeSelectFragment.getTypeTextResId(createdGroupInfos.get(0).groups_type_2));
                    // Hidden only when count and total are both empty. Example: count "12" and
                    // total "200" give the text " 12/200 ", with a space on each side.
                    if (StringDealwith.isNullOrEmpty(createdGroupInfos.get(0).getGroups_members_count()) && StringDealwith.isNullOrEmpty
                            (createdGroupInfos.get(0).getGroups_members_total())) {
                        membersAmountView.setVisibility(View.GONE);
                    } else {
                        membersAmountView.setText(" " + createdGroupInfos.get(0).getGroups_members_count() + "/" +
                                createdGroupInfos.get(0).getGroups_members_total() + " ");
                        // Stored only in this branch, so it keeps its earlier value when the count
                        // view is hidden.
                        membersCount = createdGroupInfos.get(0).getGroups_members_count();
                    }
                    // The admin counter is written only when both numbers are present; otherwise
                    // it keeps the previous or layout text.
                    if (!StringDealwith.isNullOrEmpty(createdGroupInfos.get(0).getGroups_admins_count()) && !StringDealwith.isNullOrEmpty
                            (createdGroupInfos.get(0).getGroups_admins_total())) {
                        adminCountView.setText(createdGroupInfos.get(0).getGroups_admins_count() + "/"
                                + createdGroupInfos.get(0).getGroups_admins_total());
                    }
                    // The first slot always shows the creator's avatar and role badge, separate
                    // from memberAvatars.
                    if (!StringDealwith.isNullOrEmpty(createdGroupInfos.get(0).getCreated_avatar())) {
                        firstMemberAvatar.loadImage(createdGroupInfos.get(0).getCreated_avatar(), loadOptions, null);
                    } else {
                        firstMemberAvatar.setImageResource(R.drawable.user_bg_round);
                    }
                    firstMemberRole.setVisibility(View.VISIBLE);

                    // Must run after the role flags are set above, because it uses them to place
                    // the invite and remove tiles.
                    showMemberAvatars(memberAvatars);
                    // The role layout is applied only when both in_members and is_created strings
                    // are present; otherwise controls keep their earlier state.
                    if (!StringDealwith.isNullOrEmpty(createdGroupInfos.get(0).getGroups_in_members()) && !StringDealwith
                            .isNullOrEmpty(createdGroupInfos.get(0).getGroups_is_created())) {
                        // Member view: the intro sits in the lower editable row, and the chat icon
                        // replaces the start button.
                        if ("1".equals(isInMembers)) {
                            introTitleTopView.setVisibility(View.GONE);
                            introTopLayout.setVisibility(View.GONE);
                            introLayout.setVisibility(View.VISIBLE);
                            introTitleView.setVisibility(View.VISIBLE);

                            chatStartButton.setText(R.string.chat_start);
                            chatStartButton.setVisibility(View.GONE);
                            groupToChatImage.setVisibility(View.VISIBLE);
                            // Only the creator and admins see the hide-group row and its divider
                            // line.
                            if (isCreated.equals("1") || isAdmin.equals("1")) {
                                hideGroupLayout.setVisibility(View.VISIBLE);
                                createAdminLine.setVisibility(View.VISIBLE);
                            } else {
                                hideGroupLayout.setVisibility(View.GONE);
                                createAdminLine.setVisibility(View.GONE);
                            }
                            // setChecked only fires the listener when the state actually changes.
                            // Suppression is therefore armed only when the toggle was unchecked;
                            // arming it on an already checked toggle would swallow the user's next
                            // tap.
                            if (createdGroupInfos.get(0).groups_is_hide == 1) {
                                suppressHideCheck = !hideGroupToggle.isChecked();
                                hideGroupToggle.setChecked(true);

                            }
                            // The creator gets the dismiss button and the creator-only section,
                            // and cannot report their own group.
                            if (isCreated.equals("1")) {

                                optionsButton.setText(R.string.btn_dismissgroup);
                                onlyCreateLayout.setVisibility(View.VISIBLE);
                                reportLayout.setVisibility(View.GONE);
                                groupHeadIcon.setVisibility(View.VISIBLE);
                                arrowIcon.setVisibility(View.VISIBLE);
                            } else {
                                onlyCreateLayout.setVisibility(View.GONE);

                                // An admin can quit and report, and the name, intro, location and
                                // type rows stay enabled for editing.
                                if (isAdmin.equals("1")) {
                                    optionsButton.setText(R.string.btn_quitgroup);
                                    reportLayout.setVisibility(View.VISIBLE);
                                    groupHeadIcon.setVisibility(View.VISIBLE);
                                    arrowIcon.setVisibility(View.VISIBLE);
                                    locationLayout.setEnabled(true);
                                    typeLayout.setEnabled(true);
                                    introLayout.setEnabled(true);
                                    groupNameView.setEnabled(true);
                                } else {
                                    optionsButton.setText(R.string.btn_quitgroup);
                                    locationLayout.setEnabled(false);
                                    typeLayout.setEnabled(false);
                                    locationArrow.setVisibility(View.GONE);
                                    typeArrow.setVisibility(View.GONE);
                                    editIcon.setVisibility(View.GONE);
                                    introLayout.setEnabled(false);
                                    groupNameView.setEnabled(false);
                                    arrowIcon.setVisibility(View.GONE);
                                    groupHeadIcon.setVisibility(View.VISIBLE);
                                    CommonMethod.setVerifyIcon(groupHeadIcon, createdGroupInfos.get(0).getVbadge(), "", 3);
                                }
                            }
                        } else {
                            // Non-member view: management rows and the options button are hidden,
                            // the main button becomes a join button, and the intro moves to the
                            // top layout.
                            locationArrow.setVisibility(View.GONE);
                            typeArrow.setVisibility(View.GONE);
                            editIcon.setVisibility(View.GONE);
                            onlyCreateLayout.setVisibility(View.GONE);
                            hideGroupLayout.setVisibility(View.GONE);
                            createAdminLine.setVisibility(View.GONE);
                            optionsButton.setVisibility(View.GONE);

                            chatStartButton.setText(R.string.btn_joingroup);
                            groupToChatImage.setVisibility(View.GONE);
                            msgRemindLayout.setVisibility(View.GONE);

                            locationLayout.setEnabled(false);
                            typeLayout.setEnabled(false);
                            introLayout.setEnabled(false);
                            introTitleView.setVisibility(View.GONE);
                            introLayout.setVisibility(View.GONE);
                            introTopLayout.setVisibility(View.VISIBLE);
                            introTitleTopView.setVisibility(View.VISIBLE);
                            groupNameView.setEnabled(false);
                            groupHeadIcon.setVisibility(View.VISIBLE);
                            CommonMethod.setVerifyIcon(groupHeadIcon, createdGroupInfos.get(0).getVbadge(), "", 3);
                            // When an invite id came with the arguments, the join button text
                            // changes to accept the invitation.
                            if (!StringDealwith.isNullOrEmpty(iid)) {
                                chatStartButton.setText(R.string.group_join_agree);
                            }
                        }
                    }
                }
            }

            @Override
            protected void onUIFinish() {
                // The dialog is closed only when this load opened it, matching onUIStart.
                if (showLoading) {
                    CommonMethod.closeDialog(loadingDialog);
                }
                super.onUIFinish();
            }
        }, groupId, "detail", fragmentActive);
    }

    /**
     * Sends one entry-source event for a known tag. Matching is exact against the public key
     * constants, and a null, empty or unknown tag sends nothing.
     */
    private void trackEnterSource(String fromTag){
        if(TextUtils.isEmpty(fromTag)){
            return;
        }
        if(fromTag.equals(fromTagTrackRecommendKey)){
            TrackEventTool.getInstance().trackOtherEvent("groupdetail_approach",
                    "group[profile]<group[recommend]");
        } else if(fromTag.equals(fromTagTrackRecommendMoreKey)){
            TrackEventTool.getInstance().trackOtherEvent("groupdetail_approach",
                    "group[profile]<group[recommend][more]");
        } else if(fromTag.equals(fromTagTrackNearbyKey)){
            TrackEventTool.getInstance().trackOtherEvent("groupdetail_approach",
                    "group[profile]<group[nearby]");
        } else if(fromTag.equals(fromTagTrackSearchKey)){
            TrackEventTool.getInstance().trackOtherEvent("groupdetail_approach",
                    "group[profile]<group[search]");
        } else if(fromTag.equals(fromTagTrackChatGroupKey)){
            TrackEventTool.getInstance().trackOtherEvent("groupdetail_approach",
                    "group[profile]<chat[group]");
        } else if(fromTag.equals(fromTagTrackChatPrivateKey)){
            TrackEventTool.getInstance().trackOtherEvent("groupdetail_approach",
                    "group[profile]<chat[private]");
        } else if(fromTag.equals(fromTagTrackProfileGroupKey)){
            TrackEventTool.getInstance().trackOtherEvent("groupdetail_approach",
                    "group[profile]<profile[group]");
        }
    }

    /**
     * Everything here depends on arguments: without a Bundle, groupId, loadOptions, the session
     * settings and the reminder listener all stay unset.
     */
    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupId = bundle.getString("gid");
            iid = bundle.getString(iidKey);
            fromPage = bundle.getString(fromPageKey);
            trackEnterSource(bundle.getString(fromTagTrackKey));

            // Remote avatars use user_bg_round both while loading and on failure.
            loadOptions = new LoadOptions();
            loadOptions.failImageResId = R.drawable.user_bg_round;
            loadOptions.defaultImageResId = R.drawable.user_bg_round;

            // On a fresh instance remindAudioState is still 0 here, so the toggle starts off. The
            // change listener is attached only at the end of this method, so these setChecked
            // calls send nothing to the server.
            if (remindAudioState == 0) {
                msgRemindToggle.setChecked(false);
            } else {
                msgRemindToggle.setChecked(true);
            }
            // 查询会话设置
            SessionModel sessionModel = ChatManager.getInstance().getSnapSessionModel((short) 3,
                    Long.parseLong(groupId));
            // The cached session snapshot is read synchronously, so the toggle shows the stored
            // value before the first draw. A remind value other than 0 or 1 leaves the toggle as
            // set above.
            if (sessionModel != null) {
                sessionSettingModel = (SessionSettingModel) sessionModel.sessionSettingModel;
                if (sessionSettingModel != null) {
                    if (sessionSettingModel.getRemindAudio() == 0) {
                        remindAudioState = 0;
                        msgRemindToggle.setChecked(false);
                    } else if (sessionSettingModel.getRemindAudio() == 1) {
                        remindAudioState = 1;
                        msgRemindToggle.setChecked(true);
                    }
                }
            }

            // Reads the stored settings again through a callback. The result replaces
            // sessionSettingModel, and the toggle update is posted with postIfActive so it only
            // touches views while the fragment is active.
            ChatManager.getInstance().getSessionSettingModel((short) 3,
                    Long.parseLong(groupId), new FetchDataListener() {
                        @Override
                        public void onFetchData(Object data) {
                            applySessionSettings((SessionSettingBaseModel) data);
                        }

                        void applySessionSettings(SessionSettingBaseModel data) {
                            sessionSettingModel = (SessionSettingModel) data;
                            if (sessionSettingModel != null) {
                                // This runs after initData has returned, so the reminder listener
                                // is attached by then. If the state changes here, the listener
                                // also fires, writes the setting back locally and calls
                                // setRemindAudio.
                                postIfActive(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (sessionSettingModel.getRemindAudio() == 0) {
                                            remindAudioState = 0;
                                            msgRemindToggle.setChecked(false);
                                        } else if (sessionSettingModel.getRemindAudio() == 1) {
                                            remindAudioState = 1;
                                            msgRemindToggle.setChecked(true);
                                        }
                                    }
                                });
                            }

                            // When nothing is stored, a new setting keyed by the login uid, the
                            // group id and session type 3 is created, so later toggles have a
                            // model to save into.
                            if (sessionSettingModel == null) {
                                sessionSettingModel = new SessionSettingModel();
                                sessionSettingModel.setLoadName(Long.valueOf(UserInfo.getInstance().getLoginResult().getUid()));
                                sessionSettingModel.setSessionId(Long.valueOf(groupId));
                                sessionSettingModel.setSessionType((short) 3);
                            }
                        }
                    });

            // Each user change sets remindAudioState, saves the local session setting when one
            // exists, and then sends the value to the server.
            msgRemindToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        remindAudioState = 1;
                        if (sessionSettingModel != null) {
                            sessionSettingModel.setRemindAudio(1);
                            ChatManager.getInstance().setSessionSetting(sessionSettingModel.getSessionType(),
                                    sessionSettingModel.getSessionId(), sessionSettingModel);
                        }
                        setRemindAudio(1);
                    } else {
                        remindAudioState = 0;
                        if (sessionSettingModel != null) {
                            sessionSettingModel.setRemindAudio(0);
                            ChatManager.getInstance().setSessionSetting(sessionSettingModel.getSessionType(),
                                    sessionSettingModel.getSessionId(), sessionSettingModel);
                        }
                        setRemindAudio(0);
                    }
                }
            });
        }
    }


    /**
     * Sends the reminder value for this single group as one-element arrays; the server reply is
     * not used beyond the loading dialog.
     */
    private void setRemindAudio(int remindAudio) {
        CommonHttpUtils.updateGroupNotifySettings(new BluedUIHttpResponse(fragmentActive) {
            public void handleResponse(BluedEntityA<Object> entity) {
            }

            @Override
            public void onUIStart() {
                super.onUIStart();
                CommonMethod.showDialog(loadingDialog);
            }

            @Override
            public void onUIUpdate(BluedEntity entity) {
                handleResponse((BluedEntityA) entity);
            }

            @Override
            public void onUIFinish() {
                super.onUIFinish();
                CommonMethod.closeDialog(loadingDialog);
            }
        }, fragmentActive, new String[]{groupId}, new int[]{remindAudio});
    }

    /**
     * Fills slots two to six from memberAvatars and the role flags. All five slots are reset
     * first, so a reload never leaves stale tiles. Example: 2 entries, viewer is creator: slots
     * two and three show avatars, four is the invite tile, five is the remove tile, six stays
     * hidden.
     */
    private void showMemberAvatars(List<BluedGroupInfoMembers> memberAvatars) {
        secondMemberAvatar.setVisibility(View.INVISIBLE);
        secondMemberRole.setVisibility(View.GONE);
        thirdMemberAvatar.setVisibility(View.INVISIBLE);
        thirdMemberRole.setVisibility(View.GONE);
        fourthMemberAvatar.setVisibility(View.INVISIBLE);
        fourthMemberRole.setVisibility(View.GONE);
        fifthMemberAvatar.setVisibility(View.INVISIBLE);
        fifthMemberRole.setVisibility(View.GONE);
        sixthMemberAvatar.setVisibility(View.INVISIBLE);
        sixthMemberRole.setVisibility(View.GONE);
        // With no members, only a member sees slot two, as the invite tile.
        if (memberAvatars.size() == 0) {
            if ("1".equals(isInMembers)) {
                secondMemberAvatar.setVisibility(View.VISIBLE);
                // Pending remote loads are cancelled before a tile image is set, so an earlier
                // avatar load cannot overwrite the tile when it finishes.
                secondMemberAvatar.cancelLoading();
                secondMemberAvatar.setImageResource(R.drawable.group_member_add);
            }
        } else if (memberAvatars.size() == 1) {
            secondMemberAvatar.setVisibility(View.VISIBLE);
            if (!StringDealwith.isNullOrEmpty(memberAvatars.get(0).getAvatar())) {
                secondMemberAvatar.loadImage(memberAvatars.get(0).getAvatar(), loadOptions, null);
            } else {
                secondMemberAvatar.setImageResource(R.drawable.user_bg_round);
            }
            if (isInMembers.equals("1")) {
                thirdMemberAvatar.setVisibility(View.VISIBLE);
                thirdMemberAvatar.cancelLoading();
                thirdMemberAvatar.setImageResource(R.drawable.group_member_add);
                if (isCreated.equals("1") || isAdmin.equals("1")) {
                    fourthMemberAvatar.setVisibility(View.VISIBLE);
                    fourthMemberAvatar.cancelLoading();
                    fourthMemberAvatar.setImageResource(R.drawable.group_admin_remove);
                }
            }
            // The role badge under each avatar follows the entry's admin flag, so only admins get
            // it.
            if (memberAvatars.get(0).getIs_admin().equals("1")) {
                secondMemberRole.setVisibility(View.VISIBLE);
            } else {
                secondMemberRole.setVisibility(View.GONE);
            }
        } else if (memberAvatars.size() == 2) {
            secondMemberAvatar.setVisibility(View.VISIBLE);
            thirdMemberAvatar.setVisibility(View.VISIBLE);
            if (!StringDealwith.isNullOrEmpty(memberAvatars.get(0).getAvatar())) {
                secondMemberAvatar.loadImage(memberAvatars.get(0).getAvatar(), loadOptions, null);
            } else {
                secondMemberAvatar.setImageResource(R.drawable.user_bg_round);
            }
            if (!StringDealwith.isNullOrEmpty(memberAvatars.get(1).getAvatar())) {
                thirdMemberAvatar.loadImage(memberAvatars.get(1).getAvatar(), loadOptions, null);
            } else {
                thirdMemberAvatar.setImageResource(R.drawable.user_bg_round);
            }
            if (isInMembers.equals("1")) {
                fourthMemberAvatar.setVisibility(View.VISIBLE);
                fourthMemberAvatar.cancelLoading();
                fourthMemberAvatar.setImageResource(R.drawable.group_member_add);
                if (isCreated.equals("1") || isAdmin.equals("1")) {
                    fifthMemberAvatar.setVisibility(View.VISIBLE);
                    fifthMemberAvatar.cancelLoading();
                    fifthMemberAvatar.setImageResource(R.drawable.group_admin_remove);
                }
            }
            if (memberAvatars.get(0).getIs_admin().equals("1")) {
                secondMemberRole.setVisibility(View.VISIBLE);
            } else {
                secondMemberRole.setVisibility(View.GONE);
            }
            if (memberAvatars.get(1).getIs_admin().equals("1")) {
                thirdMemberRole.setVisibility(View.VISIBLE);
            } else {
                thirdMemberRole.setVisibility(View.GONE);
            }
        } else if (memberAvatars.size() == 3) {
            secondMemberAvatar.setVisibility(View.VISIBLE);
            thirdMemberAvatar.setVisibility(View.VISIBLE);
            fourthMemberAvatar.setVisibility(View.VISIBLE);
            if (!StringDealwith.isNullOrEmpty(memberAvatars.get(0).getAvatar())) {
                secondMemberAvatar.loadImage(memberAvatars.get(0).getAvatar(), loadOptions, null);
            } else {
                secondMemberAvatar.setImageResource(R.drawable.user_bg_round);
            }
            if (!StringDealwith.isNullOrEmpty(memberAvatars.get(1).getAvatar())) {
                thirdMemberAvatar.loadImage(memberAvatars.get(1).getAvatar(), loadOptions, null);
            } else {
                thirdMemberAvatar.setImageResource(R.drawable.user_bg_round);
            }
            if (!StringDealwith.isNullOrEmpty(memberAvatars.get(2).getAvatar())) {
                fourthMemberAvatar.loadImage(memberAvatars.get(2).getAvatar(), loadOptions, null);
            } else {
                fourthMemberAvatar.setImageResource(R.drawable.user_bg_round);
            }
            if (isInMembers.equals("1")) {
                fifthMemberAvatar.setVisibility(View.VISIBLE);
                fifthMemberAvatar.cancelLoading();
                fifthMemberAvatar.setImageResource(R.drawable.group_member_add);
                if (isCreated.equals("1") || isAdmin.equals("1")) {
                    sixthMemberAvatar.setVisibility(View.VISIBLE);
                    sixthMemberAvatar.cancelLoading();
                    sixthMemberAvatar.setImageResource(R.drawable.group_admin_remove);
                }
            }

            if (memberAvatars.get(0).getIs_admin().equals("1")) {
                secondMemberRole.setVisibility(View.VISIBLE);
            } else {
                secondMemberRole.setVisibility(View.GONE);
            }
            if (memberAvatars.get(1).getIs_admin().equals("1")) {
                thirdMemberRole.setVisibility(View.VISIBLE);
            } else {
                thirdMemberRole.setVisibility(View.GONE);
            }
            if (memberAvatars.get(2).getIs_admin().equals("1")) {
                fourthMemberRole.setVisibility(View.VISIBLE);
            } else {
                fourthMemberRole.setVisibility(View.GONE);
            }
        } else {
            secondMemberAvatar.setVisibility(View.VISIBLE);
            thirdMemberAvatar.setVisibility(View.VISIBLE);
            fourthMemberAvatar.setVisibility(View.VISIBLE);
            fifthMemberAvatar.setVisibility(View.VISIBLE);
            if (!StringDealwith.isNullOrEmpty(memberAvatars.get(0).getAvatar())) {
                secondMemberAvatar.loadImage(memberAvatars.get(0).getAvatar(), loadOptions, null);
            } else {
                secondMemberAvatar.setImageResource(R.drawable.user_bg_round);
            }
            if (!StringDealwith.isNullOrEmpty(memberAvatars.get(1).getAvatar())) {
                thirdMemberAvatar.loadImage(memberAvatars.get(1).getAvatar(), loadOptions, null);
            } else {
                thirdMemberAvatar.setImageResource(R.drawable.user_bg_round);
            }
            if (!StringDealwith.isNullOrEmpty(memberAvatars.get(2).getAvatar())) {
                fourthMemberAvatar.loadImage(memberAvatars.get(2).getAvatar(), loadOptions, null);
            } else {
                fourthMemberAvatar.setImageResource(R.drawable.user_bg_round);
            }
            if (!StringDealwith.isNullOrEmpty(memberAvatars.get(3).getAvatar())) {
                fifthMemberAvatar.loadImage(memberAvatars.get(3).getAvatar(), loadOptions, null);
            } else {
                fifthMemberAvatar.setImageResource(R.drawable.user_bg_round);
            }
            if (memberAvatars.get(0).getIs_admin().equals("1")) {
                secondMemberRole.setVisibility(View.VISIBLE);
            } else {
                secondMemberRole.setVisibility(View.GONE);
            }
            if (memberAvatars.get(1).getIs_admin().equals("1")) {
                thirdMemberRole.setVisibility(View.VISIBLE);
            } else {
                thirdMemberRole.setVisibility(View.GONE);
            }
            if (memberAvatars.get(2).getIs_admin().equals("1")) {
                fourthMemberRole.setVisibility(View.VISIBLE);
            } else {
                fourthMemberRole.setVisibility(View.GONE);
            }
            if (memberAvatars.get(3).getIs_admin().equals("1")) {
                fifthMemberRole.setVisibility(View.VISIBLE);
            } else {
                fifthMemberRole.setVisibility(View.GONE);
            }

            // Exactly four: a creator or admin sees slot five turned into the invite tile and slot
            // six into the remove tile. A plain member keeps the fourth avatar and gets the invite
            // tile in slot six. A non-member just sees four avatars.
            if (memberAvatars.size() == 4) {
                if (isInMembers.equals("1")) {
                    if (isCreated.equals("1") || isAdmin.equals("1")) {
                        fifthMemberAvatar.setVisibility(View.VISIBLE);
                        fifthMemberAvatar.cancelLoading();
                        fifthMemberRole.setVisibility(View.GONE);
                        fifthMemberAvatar.setImageResource(R.drawable.group_member_add);
                        sixthMemberAvatar.setVisibility(View.VISIBLE);
                        sixthMemberAvatar.cancelLoading();
                        sixthMemberAvatar.setImageResource(R.drawable.group_admin_remove);
                    } else {
                        sixthMemberAvatar.setVisibility(View.VISIBLE);
                        sixthMemberAvatar.cancelLoading();
                        sixthMemberAvatar.setImageResource(R.drawable.group_member_add);
                        if (memberAvatars.get(3).getIs_admin().equals("1")) {
                            fifthMemberRole.setVisibility(View.VISIBLE);
                        } else {
                            fifthMemberRole.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (memberAvatars.get(3).getIs_admin().equals("1")) {
                        fifthMemberRole.setVisibility(View.VISIBLE);
                    } else {
                        fifthMemberRole.setVisibility(View.GONE);
                    }
                }
            } else if (memberAvatars.size() >= 5) {
                sixthMemberAvatar.setVisibility(View.VISIBLE);
                if (!StringDealwith.isNullOrEmpty(memberAvatars.get(4).getAvatar())) {
                    sixthMemberAvatar.loadImage(memberAvatars.get(4).getAvatar(), loadOptions, null);
                } else {
                    sixthMemberAvatar.setImageResource(R.drawable.user_bg_round);
                }
                if (isInMembers.equals("1")) {
                    // A creator or admin loses both the fourth and fifth avatars to the invite and
                    // remove tiles, so three avatars remain visible.
                    if (isCreated.equals("1") || isAdmin.equals("1")) {
                        fifthMemberAvatar.cancelLoading();
                        fifthMemberAvatar.setImageResource(R.drawable.group_member_add);
                        fifthMemberRole.setVisibility(View.GONE);
                        sixthMemberAvatar.cancelLoading();
                        sixthMemberAvatar.setImageResource(R.drawable.group_admin_remove);
                    } else {
                        sixthMemberAvatar.cancelLoading();
                        sixthMemberAvatar.setImageResource(R.drawable.group_member_add);
                    }
                } else {
                    if (memberAvatars.get(3).getIs_admin().equals("1")) {
                        fifthMemberRole.setVisibility(View.VISIBLE);
                    } else {
                        fifthMemberRole.setVisibility(View.GONE);
                    }
                    if (memberAvatars.get(4).getIs_admin().equals("1")) {
                        sixthMemberRole.setVisibility(View.VISIBLE);
                    } else {
                        sixthMemberRole.setVisibility(View.GONE);
                    }
                }
            }

        }
    }

    /**
     * Copies the cached name and avatar into the local chat session of type 3, so the chat list
     * shows them without waiting for the server.
     */
    private void updateSessionProfile(){
        SessionProfileModel profileModel = new SessionProfileModel();
        profileModel.avatar = groupAvatarUrl;
        profileModel.nickname = groupName;
        ChatManager.getInstance().updateSessionInfoData((short) 3, Long.valueOf(groupId), profileModel);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // Request codes match the launches in this class: 22 for photo select, 1000 for the name
        // editor, 2000 for the intro editor, 3000 for the country chooser, 3001 for the type
        // picker, 4000 for admin settings and 7000 for the member list.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 22:
                // The picked photo path is kept in the field before uploading, because
                // updateGroupAvatar later shows that same field.
                if (null != data) {
                    photoPath = data.getStringExtra("photo_path");
                    uploadGroupAvatar(photoPath);
                }
                break;
            case 1000:
                // A non-empty name is applied on screen and to the local session even without
                // RESULT_OK; the server update is sent only on RESULT_OK.
                if (data != null && !StringDealwith.isNullOrEmpty(data.getStringExtra("name"))) {
                    groupNameView.setText(data.getStringExtra("name"));
                    groupName = data.getStringExtra("name");
                    updateSessionProfile();
                    if (resultCode == Activity.RESULT_OK) {
                        CommonHttpUtils.updateGroup(getActivity(), modifyGroupResponse,
                                groupId, groupNameView.getText().toString(), "", "", "", "", "", fragmentActive);
                    }
                }
                // An "icon" extra shows the local file at once and stores its file-scheme form as
                // the group avatar, which sharing and the viewer then use.
                if (data != null && !StringDealwith.isNullOrEmpty(data.getStringExtra("icon"))) {
                    avatarChanged = true;
                    photoPath = data.getStringExtra("icon");
                    groupHeadImage.loadImage(RecyclingUtils.Scheme.FILE.wrap(photoPath));
                    createdGroupInfos.get(0).setGroups_avatar(RecyclingUtils.Scheme.FILE.wrap(photoPath));
                }
                break;
            case 2000:
                // A non-empty profile extra updates both intro views. On RESULT_OK the text now in
                // introView is sent, which is the old text when the extra was empty.
                if (data != null && !StringDealwith.isNullOrEmpty(data.getStringExtra("profile"))) {
                    introView.setText(data.getStringExtra("profile"));
                    introTopView.setText(data.getStringExtra("profile"));
                }
                if (resultCode == Activity.RESULT_OK) {
                    CommonHttpUtils.updateGroup(getActivity(), modifyGroupResponse,
                            groupId, "", introView.getText().toString(), "", "", "", "", fragmentActive);
                }
                break;
            case 3000:
                // A chosen area code is sent as the location field without checking resultCode;
                // the reload comes from modifyGroupResponse.
                if (data != null && !StringDealwith.isNullOrEmpty(data.getStringExtra(ChooseCountryFragment.areaCodeExtra))) {
                    String location = data.getStringExtra(ChooseCountryFragment.areaCodeExtra);
                    CommonHttpUtils.updateGroup(getActivity(), modifyGroupResponse,
                            groupId, "", "", location, "", "", "", fragmentActive);
                }
                break;
            // The type picker saves by itself, so this screen only reloads, and only on RESULT_OK.
            case 3001:
                if (resultCode == Activity.RESULT_OK) {
                    loadGroupInfo(false);
                }
                break;
            case 4000:
                // Any return from admin settings triggers a quiet reload, whatever the result
                // code.
                loadGroupInfo(false);
                break;
            case 5000:
                if (resultCode == Activity.RESULT_OK) {
                    loadGroupInfo(false);
                }
                break;
            case 6000:
                // The report is sent with an empty content string when no text came back;
                // reportGroupResponse only shows a toast.
                String content = "";
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && !StringDealwith.isNullOrEmpty(data.getStringExtra(CommonWriteTextFragment.KEY_CONTENT))) {
                        content = data.getStringExtra(CommonWriteTextFragment.KEY_CONTENT);
                    }
                    CommonHttpUtils.reportGroup(getActivity(), reportGroupResponse, groupId, content);
                }
                break;
            case 7000:
                // A reload after the member list, since members may have been invited or removed
                // there.
                if (resultCode == Activity.RESULT_OK) {
                    loadGroupInfo(false);
                }
            default:
                break;
        }
    }

    /**
     * 获取七牛token
     */
    private void uploadGroupAvatar(final String photoPath) {
        // Starts the avatar upload chain: fetch an upload token, upload the file in
        // uploadQiniuAvatar, then register the URL in updateGroupAvatar. The dialog opened here
        // stays open until that last step finishes or some step fails.
        CommonHttpUtils.getGroupsQiniuToken(new BluedUIHttpResponse<BluedEntity<BluedAlbum, QiniuUploadExtra>>(fragmentActive) {

            @Override
            protected void onUIStart() {
                super.onUIStart();
                CommonMethod.showDialog(loadingDialog);
            }

            @Override
            protected void onUIUpdate(BluedEntity<BluedAlbum, QiniuUploadExtra> bluedEntity) {
                // The first album entry is the token. Host, backup and ip come from the extra and
                // are passed as null when it is missing.
                if (bluedEntity.hasData()) {
                    //上传
                    String upHost = null;
                    String upbackup = null;
                    String ip = null;
                    BluedAlbum upToken = bluedEntity.data.get(0);
                    QiniuUploadExtra qiniuUoloadExtra = bluedEntity.extra;
                    if (qiniuUoloadExtra != null) {
                        upHost = qiniuUoloadExtra.upload.host;
                        upbackup = qiniuUoloadExtra.upload.backup;
                        ip = qiniuUoloadExtra.upload.ip;
                    }
                    uploadQiniuAvatar(upHost, upbackup, ip, photoPath, upToken);
                } else {
                    // Without data the chain stops here, so the dialog must be closed now; this
                    // response has no onUIFinish that would close it.
                    CommonMethod.closeDialog(loadingDialog);
                }
            }

            @Override
            public boolean onHandleError(int errorCode, String message, String content) {
                CommonMethod.closeDialog(loadingDialog);
                return super.onHandleError(errorCode, message, content);
            }
        }, groupId);
    }

    /**
     * 七牛上传
     */
    private void uploadQiniuAvatar(String upHost, String upbackup, String ip, String photoPath, BluedAlbum upToken) {

        // Progress is ignored and the upload is never cancelled from here; only success and
        // failure are handled.
        CommonMethod.uploadToQiniu(upHost, upbackup, ip, photoPath, upToken, new CommonMethod.QiNiuListener() {
            @Override
            public void onSuccess(String url, String response) {
                // On success the uploaded URL replaces the cached avatar, the local session is
                // updated, and the URL is then registered with the group.
                groupAvatarUrl = url;
                updateSessionProfile();
                updateGroupAvatar(url);
            }

            @Override
            public void onFailure(String url) {
                // Failure only closes the dialog; the UI work is posted with postIfActive so it
                // does not touch views after the fragment has gone.
                postIfActive(new Runnable() {
                    @Override
                    public void run() {
                        CommonMethod.closeDialog(loadingDialog);
                    }
                });
            }

            @Override
            public void onProgress(String url, double percent) {
            }

            @Override
            public boolean isCancelled() {
                return false;
            }
        });

    }

    /**
     * Registers the uploaded URL as the group's attachment. Its onUIFinish closes the dialog that
     * uploadGroupAvatar opened, ending the chain.
     */
    private void updateGroupAvatar(String url) {
        CommonHttpUtils.uploadGroupAttachment(new BluedUIHttpResponse(fragmentActive) {

            @Override
            protected void onUIUpdate(BluedEntity bluedEntity) {
                handleAvatarResult((BluedEntityA<BluedAlbum>) bluedEntity);
            }

            @Override
            protected void onUIStart() {
                super.onUIStart();
            }

            @Override
            protected void onUIFinish() {
                CommonMethod.closeDialog(loadingDialog);
                super.onUIFinish();
            }

            protected void handleAvatarResult(BluedEntityA<BluedAlbum> entity) {
                // On success the local file in the photoPath field is shown instead of downloading
                // the upload, and its file-scheme form becomes the stored avatar.
                if (entity.hasData()) {
                    groupHeadImage.loadImage(RecyclingUtils.Scheme.FILE.wrap(photoPath));
                    createdGroupInfos.get(0).setGroups_avatar(RecyclingUtils.Scheme.FILE.wrap(photoPath));
                }
            }
        }, url, groupId);

    }


    @Override
    public void onClick(View v) {
        // All clickable views of the page share this handler and are told apart by view id.
        switch (v.getId()) {
            case R.id.ctt_left:
                finishWithResult();
                break;
            case R.id.ctt_right:
                // The three social targets share one link built from GroupUtils' group URL, the id
                // decoded by EncryptTool and a fixed suffix; "from" names the target. Forwarding
                // opens the invite screen instead.
                ShareTool.getInstance().showSharePopMenu(getActivity(), 2, new PopMenuFromBottom.ActionSheetListener() {
                    @Override
                    public void onItemClick(int resId) {
                        switch (resId) {
                            case R.id.share_icon_facebook:
                            case R.id.share_icon_facebook_lite:
                            case R.id.share_icon_twitter:
                                String shareUrl = GroupUtils.getInstance().getGroupUrl() + EncryptTool.decodeIds(groupId) + "&app=4";
                                String shareTitle = getActivity().getString(R.string.group_share_title);
                                String shareContent = String.format(getActivity().getString(R.string.group_share_content),
                                        groupNameView.getText().toString(), groupId);
                                Bitmap bmp = null;
                                String from = "fb";
                                if (resId == R.id.share_icon_twitter) {
                                    from = "twitter";
                                } else if (resId == R.id.share_icon_facebook_lite) {
                                    from = "fb_lite";
                                }
                                // With no avatar the default share image is used and the method
                                // returns at once. Otherwise a bitmap is loaded from the local
                                // file after a change, or from the server avatar.
                                if (createdGroupInfos != null && createdGroupInfos.size() > 0) {
                                    if (StringDealwith.isNullOrEmpty(createdGroupInfos.get(0).getGroups_avatar())) {
                                        ShareTool.getInstance().shareContent(getActivity(), ShareTool.defaultImageUrl, null, null,
                                                shareUrl, shareTitle, shareContent, 0, from);
                                        return;
                                    }
                                    bmp = ImageUtils.loadBitmap(avatarChanged ? RecyclingUtils.Scheme.FILE.wrap(photoPath) : createdGroupInfos.get(0).getGroups_avatar(),
                                            avatarChanged ? null : loadOptions);
                                    ShareTool.getInstance().shareContent(getActivity(), avatarChanged ? photoPath : createdGroupInfos.get(0).getGroups_avatar(), groupHeadImage, bmp,
                                            shareUrl, shareTitle, shareContent, 0, from);
                                }
                                break;
                            case R.id.share_icon_forward:
                                openInviteFromShare("group_invite_from_share");
                                break;
                            default:
                                break;
                        }
                    }
                });

                break;
            case R.id.iv_group_profile_pic:
            // A creator or admin gets an action sheet: item 0 opens photo select with request code
            // 22, and item 1 opens the viewer. Other viewers open the viewer directly, and only
            // when an avatar exists.
            if (isCreated.equals("1") || isAdmin.equals("1")) {
                if(TextUtils.isEmpty(createdGroupInfos.get(0).getGroups_avatar())) {
                    actionSheetItems = new String[1];
                    actionSheetItems[0] = context.getResources().getString(R.string.group_head_pic_update);
                }else {
                    actionSheetItems = new String[2];
                    actionSheetItems[0] = context.getResources().getString(R.string.group_head_pic_update);
                    actionSheetItems[1] = context.getResources().getString(R.string.group_head_pic_view);
                }
                CommonShowBottomWindow.showActionSheet(getActivity(), actionSheetItems,
                        new ActionSheet.ActionSheetListener() {
                            @Override
                            public void onDismiss(ActionSheet actionSheep, boolean isCancel) {
                            }

                            @Override
                            public void onItemClick(ActionSheet actionSheet, int index) {
                                switch (index) {
                                    case 0:
                                        PhotoSelectFragment.start(GroupInfoFragment.this, 3, 22);
                                        break;
                                    case 1:
                                        String[] urls = {createdGroupInfos.get(0).getGroups_avatar()};
                                        BasePhotoFragment.show(context, urls, 0, 2, loadOptions);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
            }else{
                if(StringDealwith.isNullOrEmpty(createdGroupInfos.get(0).getGroups_avatar())) {
                    return;
                }else {
                    String[] urls = {createdGroupInfos.get(0).getGroups_avatar()};
                    BasePhotoFragment.show(context, urls, 0, 2, loadOptions);
                }
            }
            break;

            case R.id.group_edit_icon:
                // The name editor opens only when both role strings are present and the viewer is
                // creator or admin; it returns through request code 1000.
                if (!StringDealwith.isNullOrEmpty(createdGroupInfos.get(0).getGroups_is_created()) && !StringDealwith.isNullOrEmpty
                        (createdGroupInfos.get(0).getGroups_is_admins())) {
                    if (isCreated.equals("1") || isAdmin.equals("1")) {
                        Bundle bundle_name = new Bundle();
                        bundle_name.putString("name", groupNameView.getText().toString());
                        TerminalActivity.showFragmentForResult(this, ModifyGroupNameFragment.class, bundle_name, 1000);
                    }
                }
                break;
            case R.id.tv_group_members_amount:
                openMemberList("");
                break;
            case R.id.ll_group_member_lists:
                openMemberList("");
                break;
            // Slot clicks mirror the tiles placed by showMemberAvatars. Slot two is the invite
            // tile only for a member when the list is empty; otherwise it opens the full member
            // list.
            case R.id.iv_second_member:
                if (memberAvatars.size() == 0 && isInMembers.equals("1")) {
                    openInviteMembers();
                } else {
                    openMemberList("");
                }
                break;
            case R.id.iv_third_member:
                if (memberAvatars.size() == 1 && isInMembers.equals("1")) {
                    openInviteMembers();
                } else {
                    openMemberList("");
                }
                break;
            case R.id.iv_fourth_member:
                // With one entry, slot four is the remove tile for creator or admin (admin member
                // list) and the invite tile otherwise. With two entries, it is the invite tile.
                if (memberAvatars.size() == 1 && isInMembers.equals("1")) {
                    if (isCreated.equals("1") || isAdmin.equals("1")) {
                        openAdminMemberList();
                    } else {
                        openInviteMembers();
                    }
                } else if (memberAvatars.size() == 2 && isInMembers.equals("1")) {
                    openInviteMembers();
                } else {
                    openMemberList("");
                }

                break;
            case R.id.iv_fifth_member:
                // With two entries, slot five is remove or invite by role. With three or more, a
                // creator or admin gets invite; a plain member gets invite at three and the member
                // list when slot five shows the fourth avatar.
                if (memberAvatars.size() == 2 && isInMembers.equals("1")) {
                    if (isCreated.equals("1") || isAdmin.equals("1")) {
                        openAdminMemberList();
                    } else {
                        openInviteMembers();
                    }
                } else if (memberAvatars.size() >= 3 && isInMembers.equals("1")) {
                    if (isCreated.equals("1") || isAdmin.equals("1")) {
                        openInviteMembers();
                    } else {
                        if (memberAvatars.size() == 3) {
                            openInviteMembers();
                        } else {
                            openMemberList("");
                        }
                    }
                } else {
                    openMemberList("");
                }
                break;
            case R.id.iv_sixth_member:
                // With three or more entries, slot six is the remove tile for creator or admin. A
                // plain member gets the member list at three entries and the invite tile beyond
                // that.
                if (memberAvatars.size() >= 3 && isInMembers.equals("1")) {
                    if (isCreated.equals("1") || isAdmin.equals("1")) {
                        openAdminMemberList();
                    } else {
                        if (memberAvatars.size() == 3) {
                            openMemberList("");
                        } else {
                            openInviteMembers();
                        }
                    }
                } else {
                    openMemberList("");
                }
                break;
            case R.id.ll_groupinfo_type:
                // Opening the type picker hides the type dot for good and passes the group id in
                // modify mode, returning through request code 3001.
                typeDotImage.setVisibility(View.GONE);
                BluedPreferences.setGroupTypeDotShown(true);
                Bundle typeBundle = new Bundle();
                typeBundle.putString("group_id", groupId);
                typeBundle.putString("group_from_tag", "group_from_tag_modify");
                GroupTypeSelectFragment.launchForResult(this, typeBundle, 3001);
                break;
            case R.id.ll_groupinfo_location:
                // Only creator or admin can open the country chooser; the chosen code comes back
                // through request code 3000.
                if (!StringDealwith.isNullOrEmpty(createdGroupInfos.get(0).getGroups_is_created()) && !StringDealwith.isNullOrEmpty
                        (createdGroupInfos.get(0).getGroups_is_admins())) {
                    if (isCreated.equals("1") || isAdmin.equals("1")) {
                        Bundle bundle = new Bundle();
                        currentLocation = locationInfoView.getText().toString();
                        bundle.putString("currentLoc", currentLocation);
                        bundle.putString("locTitle", context.getResources().getString(R.string.group_location_modification));
                        ChooseCountryFragment.showForResult(this, 3000);
                    }
                }
                break;
            case R.id.liner_group_clear_chat:
                // After confirmation this deletes the local session and its messages for this
                // group and shows a success toast right away; nothing is sent to the server.
                String[] clearChatItems = {context.getResources().getString(R.string.biao_v4_chat_setting_clearchat)};
                CommonShowBottomWindow.showActionSheet(getActivity(), clearChatItems,
                        new ActionSheet.ActionSheetListener() {
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            @Override
                            public void onItemClick(ActionSheet actionSheet, int index) {
                                switch (index) {
                                    case 0:
                                        deleteChatSession();
                                        AppMethods.showToast(R.string.group_chat_delete_success);
                                        break;
                                    default:
                                        break;
                                }
                            }

                            @Override
                            public void onDismiss(ActionSheet actionSheep, boolean isCancel) {
                            }
                        });
                break;
            case R.id.liner_group_admins_set:
                // The admin limits are passed on only when the total exists; the screen returns
                // through request code 4000, which always reloads.
                Bundle admin_bundle = new Bundle();
                admin_bundle.putString("gid", groupId);
                if (!StringDealwith.isNullOrEmpty(createdGroupInfos.get(0).getGroups_admins_total())) {
                    admin_bundle.putString(adminTotalKey, createdGroupInfos.get(0).getGroups_admins_total());
                }
                if (!StringDealwith.isNullOrEmpty(createdGroupInfos.get(0).getGroups_admins_total())) {
                    admin_bundle.putString(adminAmountKey, createdGroupInfos.get(0).getGroups_admins_count());
                }
                TerminalActivity.showFragmentForResult(this, GroupAdminSetFragment.class, admin_bundle, 4000);
                break;
            case R.id.tv_group_report:
                // Opens the report screen for this group id whenever the list exists, even before
                // a load has filled it.
                if(createdGroupInfos != null){
                    ReportFragment.start(getActivity(), 4, groupId);
                }
                break;
            case R.id.ll_group_intro:
                // Only creator or admin can edit the intro; the current text is passed in and the
                // result comes back through request code 2000.
                if (!StringDealwith.isNullOrEmpty(createdGroupInfos.get(0).getGroups_is_created()) && !StringDealwith.isNullOrEmpty
                        (createdGroupInfos.get(0).getGroups_is_admins())) {
                    if (isCreated.equals("1") || isAdmin.equals("1")) {
                        Bundle bundle = new Bundle();
                        profileText = introView.getText().toString();
                        bundle.putString("profile", profileText);
                        TerminalActivity.showFragmentForResult(this, ModifyGroupProfileFragment.class, bundle, 2000);
                    }
                }
                break;
            case R.id.btn_group_options:
                // The creator is detected by comparing the login uid with created_uid. The creator
                // is asked to dismiss, a member is asked to quit, and anyone else opens the
                // join-verify screen; nothing happens when created_uid is empty.
                String creator_id = createdGroupInfos.get(0).getCreated_uid();
                if (!StringDealwith.isNullOrEmpty(creator_id)) {
                    if (UserInfo.getInstance().getLoginResult().getUid().equals(creator_id)) {
                        CommonAlertDialog.showDialog(context, null, context.getResources().getString(R.string.common_string_notice), context
                                        .getResources().getString(R.string.group_dismiss_dialog),
                                context.getResources().getString(R.string.common_cancel), context.getResources().getString(R.string.common_ok),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        CommonHttpUtils.dismissGroup(getActivity(), dismissGroupResponse, groupId);
                                    }
                                }, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }, null, true);
                    } else {
                        if (createdGroupInfos.get(0).getGroups_in_members().equals("1")) {
                            CommonAlertDialog.showDialog(context, null, context.getResources().getString(R.string.common_string_notice), context
                                            .getResources().getString(R.string.group_quit_dialog),
                                    context.getResources().getString(R.string.common_cancel), context.getResources().getString(R.string.common_ok),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            CommonHttpUtils.quitGroup(getActivity(), quitGroupResponse, groupId);
                                        }
                                    }, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }, null, true);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("gid", groupId);
                            TerminalActivity.showFragment(getActivity(), GroupJoinVerifyFragment.class, bundle);
                        }
                    }
                }
                break;
            case R.id.bt_chat_start:
            case R.id.group_to_chat:
            // A non-member with an invite id joins directly through addGroupInformation; a member
            // opens the group chat; anyone else opens the join-verify screen. Both join paths send
            // the join event to the event tracker.
            if (!StringDealwith.isNullOrEmpty(iid) && isInMembers.equals("0")) {
                AdjustUtils.trackEvent(AdjustUtils.joinGroupEventToken);
                CommonHttpUtils.addGroupInformation(context, joinGroupResponse, UserInfo.getInstance().getLoginResult()
                        .getUid(), iid);
            } else {
                if (isInMembers.equals("1")) {
                    openGroupChat();
                } else {
                    AdjustUtils.trackEvent(AdjustUtils.joinGroupEventToken);
                    Bundle bundle = new Bundle();
                    bundle.putString("gid", groupId);
                    TerminalActivity.showFragment(getActivity(), GroupJoinVerifyFragment.class, bundle);
                }
            }
            break;
            default:
                break;
        }
    }

    private void openGroupChat() {
        // Passes the loaded group's gid, name, avatar and badge to GroupUtils.sendGroupCard.
        BluedCreatedGroupInfo bluedCreatedGroupInfo = createdGroupInfos.get(0);
        if (bluedCreatedGroupInfo != null) {
            GroupUtils.getInstance().sendGroupCard(context, bluedCreatedGroupInfo.getGroups_gid(), bluedCreatedGroupInfo.getGroups_name(), bluedCreatedGroupInfo.getGroups_avatar(), bluedCreatedGroupInfo.getVbadge());
        }

    }

    @Override
    public boolean onBackPressed2() {
        // Back sends the same result as the title's back icon and returns false after finishing.
        finishWithResult();
        return false;
    }

    private void finishWithResult() {
        // Always reports RESULT_OK with the name on screen and the current reminder state, so the
        // caller can refresh its chat header.
        Intent intent = new Intent();
        intent.putExtra(MsgChattingFragment.KEY_NICKNAME, groupNameView.getText().toString());
        intent.putExtra(MsgChattingFragment.KEY_REMIND_AUDIO, remindAudioState);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    private void openAdminMemberList() {
        // Opens the member list in admin-removal mode through the list's FROM_ADMIN_REMOVE key.
        openMemberList(GroupMembersListFragment.FROM_ADMIN_REMOVE);
    }

    private void openInviteMembers() {
        showGroupInvite("");
    }

    private void openInviteFromShare(String from) {
        showGroupInvite(from);
    }

    private void showGroupInvite(String from) {
        // Does nothing until a group has loaded, since the invite screen needs the loaded group
        // info.
        if (createdGroupInfos == null || createdGroupInfos.size() < 1) {
            return;
        }

        GroupUtils.getInstance().openInviteFragment(this, groupId, createdGroupInfos.get(0), from);
    }

    private void openMemberList(final String from) {
        // Passes the role flags as raw strings, which may be null before the first load. The list
        // returns through request code 7000 and a reload follows on RESULT_OK.
        Bundle memberBundle = new Bundle();
        memberBundle.putString("gid", groupId);
        memberBundle.putString("membersCount", membersCount);
        memberBundle.putString("member", isInMembers);
        memberBundle.putString("admin", isAdmin);
        memberBundle.putString("creator", isCreated);
        memberBundle.putString(GroupMembersListFragment.KEY_FROM, from);
        TerminalActivity.showFragmentForResult(this, GroupMembersListFragment.class, memberBundle, 7000);
    }

    private void deleteChatSession() {
        // Removes the local session and its messages for this group under session type 3.
        ChatManager.getInstance().deleteSessionAndChatting(Short.valueOf((short) 3), Long.valueOf(groupId).longValue());
    }


    /**
     * On a successful quit the local chat is removed and the page reloads, so it switches to the
     * non-member view. The groups count gets -1 and both observers are notified so other screens
     * refresh.
     */
    public BluedUIHttpResponse quitGroupResponse = new BluedUIHttpResponse(fragmentActive) {

        @Override
        protected void onUIStart() {
            super.onUIStart();
            CommonMethod.showDialog(loadingDialog);
        }

        @Override
        protected void onUIUpdate(BluedEntity entity) {
            deleteChatSession();
            AppMethods.showToast(R.string.btn_quitgroup_prompt);
            loadGroupInfo(false);
            UserInfo.getInstance().getLoginResult().setGroupsCount(-1);
            SystemSettingObserver.getInstance().notifyObservers();
            CommonDataRefreshObserver.getInstance().notifyObservers();
        }

        @Override
        protected void onUIFinish() {
            CommonMethod.closeDialog(loadingDialog);
            super.onUIFinish();
        }
    };

    /**
     * Same as quitting, except the activity is closed instead of reloaded. finishWithResult is not
     * called, so no result extras are set.
     */
    public BluedUIHttpResponse dismissGroupResponse = new BluedUIHttpResponse(fragmentActive) {

        @Override
        protected void onUIStart() {
            super.onUIStart();
            CommonMethod.showDialog(loadingDialog);
        }

        @Override
        protected void onUIUpdate(BluedEntity entity) {
            deleteChatSession();
            AppMethods.showToast(R.string.btn_dismissgroup_prompt);
            UserInfo.getInstance().getLoginResult().setGroupsCount(-1);
            SystemSettingObserver.getInstance().notifyObservers();
            CommonDataRefreshObserver.getInstance().notifyObservers();
            getActivity().finish();
        }

        @Override
        protected void onUIFinish() {
            CommonMethod.closeDialog(loadingDialog);
            super.onUIFinish();
        }
    };

    /**
     * Shared by the name, intro and location updates: it shows a success toast and reloads
     * quietly, since this response already owns the dialog.
     */
    public BluedUIHttpResponse modifyGroupResponse = new BluedUIHttpResponse(fragmentActive) {

        @Override
        protected void onUIStart() {
            super.onUIStart();
            CommonMethod.showDialog(loadingDialog);
        }

        @Override
        protected void onUIUpdate(BluedEntity entity) {
            AppMethods.showToast(R.string.group_modify_success);
            loadGroupInfo(false);
        }

        @Override
        protected void onUIFinish() {
            CommonMethod.closeDialog(loadingDialog);
            super.onUIFinish();
        }
    };

    /**
     * Shows a confirmation toast only; no dialog is shown for reports.
     */
    public BluedUIHttpResponse reportGroupResponse = new BluedUIHttpResponse(fragmentActive) {

        @Override
        protected void onUIUpdate(BluedEntity entity) {
            AppMethods.showToast(R.string.btn_reportgroup);
        }
    };

    /**
     * After joining, the groups count gets 1, the settings observer is notified and the activity
     * closes, so the page is never redrawn as a member.
     */
    public BluedUIHttpResponse joinGroupResponse = new BluedUIHttpResponse(fragmentActive) {

        @Override
        protected void onUIStart() {
            super.onUIStart();
            CommonMethod.showDialog(loadingDialog);
        }

        @Override
        protected void onUIUpdate(BluedEntity entity) {
            AppMethods.showToast(R.string.group_join_success);
            UserInfo.getInstance().getLoginResult().setGroupsCount(1);
            SystemSettingObserver.getInstance().notifyObservers();
            getActivity().finish();
        }

        @Override
        protected void onUIFinish() {
            CommonMethod.closeDialog(loadingDialog);
            super.onUIFinish();
        }
    };

}
