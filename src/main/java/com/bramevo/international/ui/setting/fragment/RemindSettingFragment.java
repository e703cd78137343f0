/*
 * Shows the user's reminder settings: two toggles and three scope rows, filled from a server fetch
 * and written back one setting at a time through pushSetting(type, status). Every write is dropped
 * until the first fetch finishes, which also keeps the fetch's own setChecked calls from echoing
 * back to the server. Scope rows open ScopeSettingFragment, whose result under request code 601
 * raises one pending flag and sends the chosen scope. The response's value then becomes the local
 * scope and label. While started, the fragment also listens for chat session changes and keeps a
 * filtered copy in sessions.
 */
package com.bramevo.international.ui.setting.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bramevo.android.chat.ChatManager;
import com.bramevo.android.chat.StableSessionListListener;
import com.bramevo.android.chat.model.SessionModel;
import com.bramevo.android.core.ui.BaseFragment;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.international.R;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.msg.controller.tools.ChatHelperV4;
import com.bramevo.international.ui.msg.controller.tools.MsgControllerUtils;
import com.bramevo.international.ui.setting.model.SettingRemind;
import com.bramevo.international.utils.BluedPreferences;
import com.bramevo.international.utils.CommonMethod;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class RemindSettingFragment extends BaseFragment {
  private View rootView;
  private Context context;

  private ToggleButton pushToggle;
  private ToggleButton followerToggle;
  private TextView commentScopeText;
  private TextView likesScopeText;
  private TextView mentionsScopeText;
  private View newCommentRow;
  private View newLikesRow;
  private View mentionsRow;

  /**
   * Scope codes 0, 1 and 2 display as closed, following and anyone, and are passed to
   * ScopeSettingFragment as the current choice.
   */
  private int commentScope;
  private int likesScope;
  private int mentionsScope;

  private Dialog loadingDialog;

  /**
   * Becomes true when the first fetch completes, with or without data; pushSetting and the push
   * toggle listener do nothing before then.
   */
  private boolean settingsLoaded;
  /**
   * Each pending flag marks which scope row the next pushSetting response belongs to;
   * onActivityResult raises one, and each write's onUIFinish clears all three.
   */
  private boolean commentPending;
  private boolean likesPending;
  private boolean mentionsPending;

  private List<SessionModel> sessions;
  /**
   * One final instance, so onStop unregisters exactly the listener that onStart registered.
   */
  private final MsgSessionListener sessionListener = new MsgSessionListener();


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The view is inflated and the settings fetched only on the first call. Later calls reuse
    // rootView and detach it from its old parent, since a view cannot be added while it has one.
    // Inflating with a null root drops the layout root's own layout parameters.
    if (rootView == null) {
      context = getActivity();
      rootView = inflater.inflate(R.layout.fragment_remind_setting, null);
      initTitleBar();
      initViews();
      loadSettings();
    } else {
      if (rootView.getParent() != null) {
        ((ViewGroup) rootView.getParent()).removeView(rootView);
      }
    }

    return rootView;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Runs here rather than in onCreateView because the activity's window and content view exist
    // by now.
    setStatusBarBackground(getActivity(),R.drawable.app_title_bg);
  }

  private void setStatusBarBackground(Activity activity, int resId) {
    // Drawing system bar backgrounds and clearing translucent status lets the window paint the
    // status bar itself. The first child of the content view then gets the title background, and
    // an empty content view is left alone.
    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
    if (decor.getChildCount() > 0) {
      decor.getChildAt(0).setBackgroundResource(resId);
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // Session updates reach this fragment only between onStart and onStop.
    ChatManager.getInstance().registerSessionListener(sessionListener);
  }

  @Override
  public void onStop() {
    super.onStop();
    ChatManager.getInstance().unregisterSessionListener(sessionListener);
  }

  public void initTitleBar() {
    View view = rootView.findViewById(R.id.view_remind_title);
    TextView centerTxt = (TextView) view.findViewById(R.id.ctt_center);
    centerTxt.setText(R.string.remind_setting);
    TextView cttRight = (TextView) view.findViewById(R.id.ctt_right);
    cttRight.setVisibility(View.INVISIBLE);
    ((TextView) view.findViewById(R.id.ctt_left)).setOnClickListener(new View.OnClickListener() {
      @Override
      @Instrumented
      public void onClick(View view) {
        VdsAgent.onClick(this, view);
        getActivity().finish();
      }
    });
  }

  public void initViews() {
    loadingDialog = CommonMethod.getLoadingDialog(context);

    pushToggle = (ToggleButton) rootView.findViewById(R.id.tglbtn_push_notice_onoff);
    // The saved preference sets the first state before any listener is attached, so this triggers
    // no write.
    pushToggle.setChecked(BluedPreferences.isPushNoticeOn());
    pushToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      @Instrumented
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        VdsAgent.onCheckedChanged(this, buttonView, isChecked);
        // The fetch calls setChecked while settingsLoaded is still false, so loading neither
        // writes the preference nor sends an update. After that a change sends type 0 with status
        // 1 for on and 0 for off.
        if (settingsLoaded) {
          BluedPreferences.setPushNoticeOn(isChecked);
          if (isChecked) {
            pushSetting(0, 1);
          } else {
            pushSetting(0, 0);
          }
        }
      }
    });

    // 关注的新人互动冒泡提醒
    followerToggle = (ToggleButton) rootView.findViewById(R.id.tglbtn_setting_remind_follower);
    followerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      @Instrumented
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        VdsAgent.onCheckedChanged(this, buttonView, isChecked);
        // Sends type 1 without touching any preference; pushSetting itself drops the change before
        // the first fetch completes.
        if (isChecked) {
          pushSetting(1, 1);
        } else {
          pushSetting(1, 0);
        }
      }
    });

    // 新用户评论提醒
    newCommentRow = rootView.findViewById(R.id.setting_remind_new_comment);
    // Hidden from the start; the fetch still fills its label.
    newCommentRow.setVisibility(View.GONE);
    newCommentRow.setOnClickListener(new View.OnClickListener() {
      @Override
      @Instrumented
      public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // onActivityResult matches the returned from_tag extra against this same string to know
        // which row changed.
        ScopeSettingFragment.showForResult(RemindSettingFragment.this, commentScope, "from_tag_comment");
      }
    });
    commentScopeText = (TextView) rootView.findViewById(R.id.setting_remind_comment_select);

    // 新用户的点赞提醒
    newLikesRow = rootView.findViewById(R.id.setting_remind_new_likes);
    newLikesRow.setVisibility(View.GONE);
    newLikesRow.setOnClickListener(new View.OnClickListener() {
      @Override
      @Instrumented
      public void onClick(View v) {
        VdsAgent.onClick(this, v);
        ScopeSettingFragment.showForResult(RemindSettingFragment.this, likesScope, "from_tag_like");
      }
    });
    likesScopeText = (TextView) rootView.findViewById(R.id.setting_remind_likes_select);


    // 新用户的@提醒
    mentionsRow = rootView.findViewById(R.id.setting_remind_mentions);
    mentionsRow.setVisibility(View.GONE);
    mentionsRow.setOnClickListener(new View.OnClickListener() {
      @Override
      @Instrumented
      public void onClick(View v) {
        VdsAgent.onClick(this, v);
        ScopeSettingFragment.showForResult(RemindSettingFragment.this, mentionsScope, "from_tag_at");
      }
    });
    mentionsScopeText = (TextView) rootView.findViewById(R.id.setting_remind_mentions_select);
  }

  public void loadSettings() {
      fetchSettings();
  }

  private void fetchSettings() {
    BluedUIHttpResponse handler = new BluedUIHttpResponse<BluedEntityA<SettingRemind>>(fragmentActive) {
      @Override
      public void onUIUpdate(BluedEntityA<SettingRemind> userEntity) {
        handleSuccess(userEntity);
      }

      @Override
      public void onUIStart() {
        CommonMethod.showDialog(loadingDialog);
      }

      public void handleSuccess(BluedEntityA<SettingRemind> settingRemindEntity) {
        // Only the first element of data is read; without data nothing changes except
        // settingsLoaded.
        if (settingRemindEntity.hasData()) {
          SettingRemind remind = settingRemindEntity.data.get(0);
          // Any non-zero value turns the toggle on.
          if (remind.getIs_show_msg_txt() == 0) {
            pushToggle.setChecked(false);
          } else {
            pushToggle.setChecked(true);
          }
          if (remind.getIs_followed_push() == 0) {
            followerToggle.setChecked(false);
          } else {
            followerToggle.setChecked(true);
          }

          commentScope = remind.getIs_comment_push();
          updateCommentScope(commentScope);

          likesScope = remind.is_like_push;
          updateLikesScope(likesScope);

          mentionsScope = remind.is_at_push;
          updateMentionsScope(mentionsScope);
        }
        // Set after the setChecked calls on purpose: set earlier, the toggle listeners would send
        // each loaded value straight back to the server.
        settingsLoaded = true;
      }

      @Override
      public void onUIFinish() {
        CommonMethod.closeDialog(loadingDialog);
      }
    };

    CommonHttpUtils.getMySetting(handler, fragmentActive);
  }

  private void updateCommentScope(int scope) {
    // Any value other than 0, 1 or 2 leaves the label's previous text.
    if (scope == 0) {
      commentScopeText.setText(R.string.closed);
    } else if (scope == 1) {
      commentScopeText.setText(R.string.following);
    } else if (scope == 2) {
      commentScopeText.setText(R.string.setting_remind_comments_anyone);
    }
  }

  private void updateLikesScope(int scope) {
    if (scope == 0) {
      likesScopeText.setText(R.string.closed);
    } else if (scope == 1) {
      likesScopeText.setText(R.string.following);
    } else if (scope == 2) {
      likesScopeText.setText(R.string.setting_remind_comments_anyone);
    }
  }

  private void updateMentionsScope(int scope) {
    if (scope == 0) {
      mentionsScopeText.setText(R.string.closed);
    } else if (scope == 1) {
      mentionsScopeText.setText(R.string.following);
    } else if (scope == 2) {
      mentionsScopeText.setText(R.string.setting_remind_comments_anyone);
    }
  }

  private void pushSetting(int type, int status) {

    // Before the first fetch completes, the request is dropped with no dialog and no response.
    if (settingsLoaded) {
      BluedUIHttpResponse handler = new BluedUIHttpResponse<BluedEntityA<SettingRemind>>(fragmentActive) {
        @Override
        public void onUIUpdate(BluedEntityA<SettingRemind> o) {
          handleSuccess(o);
        }

        @Override
        public void onUIStart() {
          CommonMethod.showDialog(loadingDialog);
        }

        public void handleSuccess(BluedEntityA<SettingRemind> settingRemindEntity) {
          // Only the first raised flag is served, in the order comment, likes, mentions, and the
          // server's returned value rather than the requested one becomes the scope. Example:
          // choosing anyone for likes raises likesPending and sends type 5 with status 2, and the
          // response's is_like_push fills likesScope and its label. Toggle writes raise no flag,
          // so their responses change nothing here.
          if (commentPending && settingRemindEntity.hasData()) {
            int status = settingRemindEntity.data.get(0).getIs_comment_push();
            commentScope = status;
            updateCommentScope(status);
            commentPending = false;
          } else if (likesPending && settingRemindEntity.hasData()) {
            int status = settingRemindEntity.data.get(0).is_like_push;
            likesScope = status;
            updateLikesScope(status);
            likesPending = false;
          } else if (mentionsPending && settingRemindEntity.hasData()) {
            int status = settingRemindEntity.data.get(0).is_at_push;
            mentionsScope = status;
            updateMentionsScope(status);
            mentionsPending = false;
          }
        }

        @Override
        public void onUIFinish() {
          // Clearing all flags on finish means a failed or empty response leaves every label at
          // its old scope.
          commentPending = false;
          likesPending = false;
          mentionsPending = false;
          CommonMethod.closeDialog(loadingDialog);
        }
      };

      CommonHttpUtils.updatePushSetting(handler, type, status);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 601:
        if (resultCode == Activity.RESULT_OK && data != null) {
          // A missing setting_status extra defaults to 2.
          int status = data.getIntExtra("setting_status", 2);
          String fromTag = data.getStringExtra("from_tag");

          // The tag picks both the row and the type code: 2 for comments, 5 for likes, 6 for
          // mentions. The flag is raised before the request so the response knows which label to
          // update.
          if ("from_tag_comment".equals(fromTag)) {
            commentPending = true;
            pushSetting(2, status);
          } else if ("from_tag_like".equals(fromTag)) {
            likesPending = true;
            pushSetting(5, status);
          } else if ("from_tag_at".equals(fromTag)) {
            mentionsPending = true;
            pushSetting(6, status);
          }
        }
        break;
    }
  }

  class MsgSessionListener extends StableSessionListListener {
    private MsgSessionListener() {
    }

    @Override
    public void onUISessionDataChanged(List<SessionModel> sessions) {
      // A null list becomes empty; a non-null one is first passed to
      // ChatHelperV4.prepareSessionList, and either way the list is run through
      // filterStrangerSessions before being stored.
      if (sessions == null) {
        sessions = new ArrayList<>();
      } else {
        ChatHelperV4.prepareSessionList(sessions);
      }
      sessions = MsgControllerUtils.getInstance().filterStrangerSessions(sessions);
      RemindSettingFragment.this.sessions = sessions;
    }
  }
}
