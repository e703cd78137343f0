/*
 * Collects users ticked across three child tabs, then acts on them according to the
 * "group_invite_from" argument. The pager adapter keeps the three tab fragments in fields and
 * replaces them with the instances the child fragment manager actually attaches. getSelectedUsers
 * merges the selection from each tab's adapter. onDone then does one of three things: returns ids
 * and names as a result, sends each user a chat card, or asks the server to add them to the group.
 */
package com.bramevo.international.ui.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramevo.android.chat.model.ChattingModel;
import com.bramevo.android.chat.utils.ChatHelper;
import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.core.ui.TerminalActivity;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.international.R;
import com.bramevo.international.customview.TabPageFourIndicator;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.group.adapter.GroupInviteBaseAdapter;
import com.bramevo.international.ui.msg.controller.tools.ChatHelperV4;
import com.bramevo.international.utils.StringDealwith;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Picks users from three tabs (followed, nearby, visitors) and, by "group_invite_from":
 * invites them to the group "gid" (the default), sends them the group's card in a chat message
 * ("group_invite_from_share", card JSON in "group_extra_json"), or returns them to mention
 * ("group_invite_from_feed_at": extras "at_ids" and "at_names").
 */
public class GroupMemberInviteFragment extends BaseFragment {
    public static final String IS_CREATOR_OR_ADMIN = "is_creator_or_admin";

    /**
     * Values of "group_invite_from". Any other value, including none, falls through to inviting
     * the users into the group.
     */
    private static final String FROM_SHARE = "group_invite_from_share";
    private static final String FROM_FEED_AT = "group_invite_from_feed_at";

    private String from;
    /**
     * Starting instances only. instantiateItem swaps in the fragments the child FragmentManager
     * really attaches, which after re-creation can be restored ones rather than these.
     */
    private GroupInviteFromConcernFragment concernFragment = new GroupInviteFromConcernFragment();
    private GroupInviteFromNearbyFragment nearbyFragment = new GroupInviteFromNearbyFragment();
    private GroupInviteFromVisitFragment visitFragment = new GroupInviteFromVisitFragment();

    public static void showForResult(Fragment fragment, Bundle bundle, int requestCode) {
        TerminalActivity.showFragmentForResult(fragment, GroupMemberInviteFragment.class, bundle, requestCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        from = getArguments().getString("group_invite_from");
        View rootView = inflater.inflate(R.layout.fragment_group_member_invite, container, false);
        ((TextView) rootView.findViewById(R.id.ctt_center)).setText(FROM_FEED_AT.equals(from) ? R.string.group_invite_at : R.string.group_invite);
        rootView.findViewById(R.id.ctt_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        TextView doneButton = (TextView) rootView.findViewById(R.id.ctt_right);
        doneButton.setText(R.string.done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDone();
            }
        });

        final String[] titles = {getString(R.string.group_invite_followed), getString(R.string.group_invite_nearby),
                getString(R.string.group_invite_visitors)};
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.p_viewpager);
        // A limit of 2 keeps both other tabs alive, so all three tab fragments and their adapters
        // exist while the pager shows. getSelectedUsers needs them to read the selections.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is followed, 1 is nearby, and anything else is visitors, matching the
                // order of titles.
                return position == 0 ? concernFragment : position == 1 ? nearbyFragment : visitFragment;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // FragmentPagerAdapter.instantiateItem returns an already attached fragment found
                // by its tag and calls getItem only when none exists. Storing its result keeps the
                // fields pointing at the fragments actually on screen.
                Object item = super.instantiateItem(container, position);
                if (position == 0) {
                    concernFragment = (GroupInviteFromConcernFragment) item;
                } else if (position == 1) {
                    nearbyFragment = (GroupInviteFromNearbyFragment) item;
                } else {
                    visitFragment = (GroupInviteFromVisitFragment) item;
                }
                return item;
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabPageFourIndicator) rootView.findViewById(R.id.group_members_invite)).setViewPager(viewPager);
        return rootView;
    }

    /**
     * The users ticked on all tabs, uid to name.
     */
    private Map<String, String> getSelectedUsers() {
        // A user ticked on two tabs becomes one entry, and the later tab's name wins. Insertion
        // order follows the tab order. For example, uid "7" picked on followed and on visitors
        // yields a single "7" entry.
        Map<String, String> users = new LinkedHashMap<>();
        for (GroupInviteBaseAdapter<?> adapter : new GroupInviteBaseAdapter<?>[]{concernFragment.adapter,
                nearbyFragment.adapter, visitFragment.adapter}) {
            // A tab whose adapter is not set yet contributes nothing.
            if (adapter != null) {
                users.putAll(adapter.getSelectedUsers());
            }
        }
        return users;
    }

    private void onDone() {
        Map<String, String> users = getSelectedUsers();
        // With no one ticked, only a toast is shown and the screen stays open.
        if (users.isEmpty()) {
            AppMethods.showToast(R.string.group_invite_none);
        } else if (FROM_FEED_AT.equals(from)) {
            Intent data = new Intent();
            // keySet and values of one LinkedHashMap iterate in the same order, so at_ids.get(i)
            // and at_names.get(i) describe the same user.
            data.putStringArrayListExtra("at_ids", new ArrayList<>(users.keySet()));
            data.putStringArrayListExtra("at_names", new ArrayList<>(users.values()));
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        } else if (FROM_SHARE.equals(from)) {
            sendGroupCard(users);
        } else {
            // All uids go in one request. The result is set and the screen closes only in the
            // success callback.
            CommonHttpUtils.addGroupMembers(new BluedUIHttpResponse<BluedEntityA<Object>>(fragmentActive) {
                @Override
                protected void onUIUpdate(BluedEntityA<Object> entity) {
                    AppMethods.showToast(R.string.group_invite_sent);
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }, getArguments().getString("gid"), users.keySet().toArray(new String[0]), fragmentActive);
        }
    }

    /**
     * Sends each user a chat message naming the group, with the group's card as its extra.
     */
    private void sendGroupCard(Map<String, String> users) {
        String cardJson = getArguments().getString("group_extra_json");
        // The card JSON is parsed as a raw Map only to read groups_name and groups_gid for the
        // message text. The unparsed string is what travels as each message's extra.
        Map card = new Gson().fromJson(cardJson, Map.class);
        String text = getString(R.string.group_share_content, card.get("groups_name"), card.get("groups_gid"));
        for (Map.Entry<String, String> user : users.entrySet()) {
            // Each uid is parsed to a long, with 0 when parsing fails. The message type is fixed
            // at 1 and the session type at 2, the same value ForwardSelectFragment treats as a
            // private chat.
            ChattingModel msg = ChatHelper.getChattingModelForSendmsg(StringDealwith.parseLongOrDefault(user.getKey(), 0L),
                    (short) 1, text, ChatHelperV4.getInstance().getSenderInfo(), cardJson, (short) 2);
            // The user's name from the map is passed along with each message. The loop handles
            // every ticked user, with no server reply awaited before the toast and finish.
            ChatHelperV4.getInstance().updateSessionProfile(msg, user.getValue(), "", 0, true);
        }
        AppMethods.showToast(R.string.group_invite_sent);
        getActivity().finish();
    }
}
