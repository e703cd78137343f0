/*
 * Turns a list of chat-room messages into list rows, choosing one of six row layouts from who sent
 * a message and whether it is text, a GIF or an image. getItemView asks getItemViewType for the
 * row kind. It then builds a matching holder through createHolder on first use, or takes it from
 * the recycled view's tag, and calls bind, which fills the shared time header before the holder's
 * own bindData. Received rows let the user open a private-chat invite or insert a mention from the
 * avatar, while sent rows show sending, sent or failed state and offer a resend dialog. The
 * constructor registers a local broadcast listener that opens a private-chat invite for a user id,
 * and release is the only place that unregisters it.
 */
package com.bramevo.international.chatroom;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramevo.android.chat.model.ChattingModel;
import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.BlueAppLocal;
import com.bramevo.android.core.imagecache.LoadOptions;
import com.bramevo.android.core.imagecache.view.AutoAttachRecyclingImageView;
import com.bramevo.android.core.imagecache.view.RoundedImageView;
import com.bramevo.international.R;
import com.bramevo.international.customview.XRoundedImageView;
import com.bramevo.international.ui.forward.BluedForwardUtils;
import com.bramevo.international.ui.msg.adapter.BaseListAdapter;
import com.bramevo.international.ui.msg.controller.tools.ChatHelperV4;
import com.bramevo.international.ui.msg.controller.tools.IMV4Method;
import com.bramevo.international.ui.msg.model.Gif;
import com.bramevo.international.ui.msg.model.MsgChattingImageModel;
import com.bramevo.international.ui.msg.model.MsgGifModel;
import com.bramevo.international.utils.BluedCommonUtils;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.LocalBrocastUtils;
import com.bramevo.international.utils.LogUtils;
import com.bramevo.international.utils.ReceiverAction;
import com.bramevo.international.utils.StringDealwith;
import com.bramevo.international.view.tip.CommonAlertDialog;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.Date;
import java.util.List;

public class ChatRoomMessageAdapter extends BaseListAdapter<ChattingModel> {
  /**
   * Listener registration made in the constructor; release() unregisters through this same object.
   */
  private LocalBrocastUtils localBroadcastUtils;
  /**
   * Owning fragment; every avatar action and the broadcast handler check its activity before
   * calling back into it.
   */
  private ChatRoomFragment fragment;

  public ChatRoomMessageAdapter(ChatRoomFragment fragment, List<ChattingModel> glList) {
    super(fragment.getActivity(), glList);
    this.fragment = fragment;
    localBroadcastUtils = new LocalBrocastUtils(fragment.getActivity());
    // Listens for ACTION_CHAT_ROOM_USER, whose intent carries a user id as a string extra; the
    // first loaded message whose sender matches that id gets its private-chat invite shown.
    localBroadcastUtils.register(new LocalBrocastUtils.BrocastListener() {
      @Override
      public void onReceive2(Context context, Intent intent) {
        String converStringId = intent.getStringExtra(ReceiverAction.EXTRA_UID);
        // A missing or empty extra is ignored and nothing is shown.
        if (!TextUtils.isEmpty(converStringId)) {
          for (ChattingModel m : items) {
            // The extra is parsed again for each item; text that isn't a number becomes -1, which
            // then matches only a message whose fromId is -1. Example: extra "1234" matches a
            // message with fromId 1234.
            if (m.fromId == StringDealwith.parseLongOrDefault(converStringId, -1L)) {
              // Bail out when the fragment has no activity, is detached, or its activity is
              // finishing or destroyed (isDestroyed exists only from API 17), so no invite is
              // shown on a screen that is going away.
              if (ChatRoomMessageAdapter.this.fragment.getActivity() == null ||
                  ChatRoomMessageAdapter.this.fragment.getActivity().isFinishing() ||
                  ChatRoomMessageAdapter.this.fragment.isDetached() ||
                  (Build.VERSION.SDK_INT >= 17 && ChatRoomMessageAdapter.this.fragment
                      .getActivity().isDestroyed())) {
                return;
              }
              ChatRoomMessageAdapter.this.fragment.showPrivateChatInvite(m);
              // Only the first matching message is used; later messages from the same sender are
              // not visited.
              break;
            }
          }
        }
      }
    }, ReceiverAction.ACTION_CHAT_ROOM_USER);
  }

  /**
   * Maps a message to one of six row kinds: 0/1 text, 2/3 GIF (msgType 58), 4/5 image (msgType 2).
   * Odd kinds are used when direction is 0 and pair with the Send holders in createHolder; even
   * kinds are used for any other direction and pair with the Receive holders. Example: msgType 2
   * with direction 0 gives 5, a SendImgMessageHolder.
   */
  @Override
  public int getItemViewType(int position) {
    ChattingModel m = items.get(position);
    // Direction is derived from the sender id alone by IMV4Method.
    int direction = IMV4Method.getDirection(m.fromId);
    int type = 0;
    if (direction == 0) {
      // Every msgType other than 58 and 2 falls to the text layout, so unknown types still render
      // as text.
      switch (m.msgType) {
        case 58:
          type = 3;
          break;
        default:
          type = 1;
          break;
        case 2:
          type = 5;
          break;
      }
    } else {
      // Same mapping as above, shifted down by one for the other direction.
      switch (m.msgType) {
        case 58:
          type = 2;
          break;
        default:
          type = 0;
          break;
        case 2:
          type = 4;
          break;
      }
    }
    return type;
  }

  /**
   * Must stay equal to the number of distinct kinds getItemViewType returns (0 through 5);
   * ListView keeps recycled views per kind and expects each kind to lie below this count.
   */
  @Override
  public int getViewTypeCount() {
    return 6;
  }

  /**
   * Returns the row for a position, reusing convertView when the list hands one back, and always
   * rebinding the holder to the message at that position.
   */
  @Override
  public View getItemView(int position, View convertView, ViewGroup parent) {
    ChattingModel m = items.get(position);
    BaseHolder holder = null;
    int type = getItemViewType(position);
    if (convertView == null) {
      // First use of a row: the holder inflates its layout, looks up its child views and is stored
      // as the view's tag so a later recycle can find it.
      holder = createHolder(type);
      convertView = holder.inflateView(inflater);
      convertView.setTag(holder);
    } else {
      // The list only offers a recycled view of the same view kind, so the holder in the tag is
      // already of the class cast to here.
      switch (type) {
        case 0:
          holder = (ReceiveTextMessageHolder) convertView.getTag();
          break;
        case 1:
          holder = (SendTextMessageHolder) convertView.getTag();
          break;
        case 2:
          holder = (ReceiveGifMessageHolder) convertView.getTag();
          break;
        case 3:
          holder = (SendGifMessageHolder) convertView.getTag();
          break;
        case 4:
          holder = (ReceiveImgMessageHolder) convertView.getTag();
          break;
        case 5:
          holder = (SendImgMessageHolder) convertView.getTag();
          break;
        default:
          break;
      }
    }
    // bind runs on every call, for new and recycled rows alike, so each holder must set all of its
    // view state in bindData every time.
    holder.bind(position, m);
    return convertView;
  }

  /**
   * Builds the holder for a row kind from getItemViewType; the numbering here must match that
   * method, and a value outside 0–5 yields null.
   */
  private BaseHolder createHolder(int type) {
    BaseHolder holder = null;
    switch (type) {
      case 0:
        holder = new ReceiveTextMessageHolder();
        break;
      case 1:
        holder = new SendTextMessageHolder();
        break;
      case 2:
        holder = new ReceiveGifMessageHolder();
        break;
      case 3:
        holder = new SendGifMessageHolder();
        break;
      case 4:
        holder = new ReceiveImgMessageHolder();
        break;
      case 5:
        holder = new SendImgMessageHolder();
        break;
      default:
        break;
    }
    return holder;
  }

  /**
   * Base for the six row holders. A holder is built once per inflated view and then rebound to
   * whichever message the recycled row shows next, so model and position change on each bind.
   */
  abstract class BaseHolder {
    protected ChattingModel model;
    protected int position;
    protected TextView timeView;
    protected View rootView;

    public BaseHolder() {
    }

    /**
     * Stores position and model first because needsTimeHeader and bindData both read them.
     */
    public final void bind(int position, ChattingModel model) {
      this.position = position;
      this.model = model;
      // The header is skipped entirely when the layout provided no time view.
      if (timeView != null) {
        if (needsTimeHeader()) {
          timeView.setVisibility(View.VISIBLE);
          timeView.setText(formatTime(this.model.msgTimestamp));
        } else {
          timeView.setVisibility(View.GONE);
        }
      }
      bindData();
    }

    /**
     * Order matters: createView supplies the root, attachView stores it in rootView, and only then
     * can findViews look up children from it.
     */
    public final View inflateView(LayoutInflater inflater) {
      View view = createView(inflater);
      attachView(view);
      return view;
    }

    private final void attachView(View view) {
      this.rootView = view;
      findViews();
      // The holder becomes the view's tag, which getItemView reads back when the view is recycled.
      rootView.setTag(this);
    }

    /**
     * A time header appears on the first row and wherever more than three minutes separate a
     * message from the one above it. Example: previous at 1,000,000 ms and this at 1,180,001 ms
     * gives 180,001 > 180,000, so it shows; at exactly 1,180,000 ms it stays hidden.
     */
    final protected boolean needsTimeHeader() {
      if (position == 0) {
        return true;
      }
      // Reads the adapter's shared items list, so it relies on position matching that list at bind
      // time.
      ChattingModel preModel = items.get(position - 1);
      return model.msgTimestamp - preModel.msgTimestamp > 3 * 60 * 1000; // 3 mins
    }

    protected abstract View createView(LayoutInflater inflater);

    protected abstract void findViews();

    protected abstract void bindData();
  }

  /**
   * Row for a received GIF: sender avatar, masked nickname, distance, the GIF sized to half the
   * screen width, a badge for .gif sources and a forward button.
   */
  class ReceiveGifMessageHolder extends BaseHolder {
    public RoundedImageView avatarView;
    public TextView distanceView;
    public TextView nicknameView;
    public ImageView distanceIcon;
    private AutoAttachRecyclingImageView gifView;
    private ImageView forwardView;
    private ImageView gifTypeView;

    private ReceiveGifMessageHolder() {
      super();
    }

    @Override
    protected void findViews() {
      timeView = (TextView) rootView.findViewById(R.id.tv_chat_room_left_message_time);
      avatarView = (RoundedImageView) rootView
          .findViewById(R.id.riv_chat_room_left_message_avatar);
      distanceView = (TextView) rootView
          .findViewById(R.id.tv_chat_room_left_message_distance);
      nicknameView = (TextView) rootView
          .findViewById(R.id.tv_chat_room_left_message_nickname);
      distanceIcon = (ImageView) rootView
          .findViewById(R.id.iv_chat_room_left_message_distance);
      gifView = (AutoAttachRecyclingImageView) rootView.findViewById(R.id.img_pic_gif);
      forwardView = (ImageView) rootView.findViewById(R.id.chat_state_forward);
      gifTypeView = (ImageView) rootView.findViewById(R.id.chat_image_type);
      // The forward button is always visible on received GIFs, unlike the sent GIF row where it
      // appears only after sending succeeded.
      forwardView.setVisibility(View.VISIBLE);
      // Tapping the avatar opens a private-chat invite for this row's sender; the listener reads
      // model at tap time, so it follows whatever message the recycled row currently shows.
      avatarView.setOnClickListener(new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View view) {
          // Reports the click to the GrowingIO SDK before handling it.
          VdsAgent.onClick(this, view);
          if (ChatRoomMessageAdapter.this.fragment.getActivity() == null ||
              ChatRoomMessageAdapter.this.fragment.getActivity().isFinishing() ||
              ChatRoomMessageAdapter.this.fragment.isDetached() ||
              (Build.VERSION.SDK_INT >= 17 && ChatRoomMessageAdapter.this.fragment
                  .getActivity().isDestroyed())) {
            return;
          }
          ChatRoomMessageAdapter.this.fragment.showPrivateChatInvite(model);
        }
      });
      // Long press inserts an @mention of the sender; returning true on both paths consumes the
      // press so no click follows it.
      avatarView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          if (ChatRoomMessageAdapter.this.fragment.getActivity() == null ||
              ChatRoomMessageAdapter.this.fragment.getActivity().isFinishing() ||
              ChatRoomMessageAdapter.this.fragment.isDetached() ||
              (Build.VERSION.SDK_INT >= 17 && ChatRoomMessageAdapter.this.fragment
                  .getActivity().isDestroyed())) {
            return true;
          }
          ChatRoomMessageAdapter.this.fragment.insertAtMention(model);
          return true;
        }
      });
      forwardView.setOnClickListener(new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View view) {
          VdsAgent.onClick(this, view);
          // Forwards the GIF's raw JSON content as message type 58, the same type getItemViewType
          // treats as a GIF.
          BluedForwardUtils.getInstance().forward(context, (short) 58, model.msgContent, "");
        }
      });
    }

    @Override
    protected View createView(LayoutInflater inflater) {
      return inflater.inflate(R.layout.item_chat_room_left_message_gif, null);
    }

    /**
     * Fills the sender header, then parses msgContent to size and load the GIF; delivery state
     * does not apply to received rows.
     */
    @Override
    protected void bindData() {
      bindAvatar(avatarView, model);
      nicknameView.setText(ChatRoomEditionHelper.maskName(model.fromNickName));
      // The distance and its icon are hidden when the value is empty or doesn't parse to a
      // positive number; "0" or "abc" hide it, "1.5" shows it formatted for the default locale.
      if (TextUtils.isEmpty(model.fromDistance) ||
          StringDealwith.parseDoubleOrDefault(model.fromDistance, 0.0) <= 0.0) {
        distanceView.setVisibility(View.GONE);
        distanceIcon.setVisibility(View.GONE);
      } else {
        // 计算距离
        distanceView.setVisibility(View.VISIBLE);
        distanceIcon.setVisibility(View.VISIBLE);
        distanceView.setText(CommonMethod.formatDistance(model.fromDistance, BlueAppLocal.getDefault(), false));
      }
      try {
        // The placeholder is set first so the row never keeps a previous message's picture while
        // the new one loads or if parsing below fails.
        gifView.setImageResource(R.drawable.msg_gif_bg);
        // msgContent holds the GIF metadata as JSON: its width w, height h and source gif.
        MsgGifModel gifModel = new Gson().fromJson(model.msgContent, MsgGifModel.class);
        android.view.ViewGroup.LayoutParams para = gifView.getLayoutParams();
        // Width is half the screen and height keeps the GIF's aspect ratio in integer math.
        // Example: a 1080 px screen and a 200×100 GIF give width 540 and height 100*540/200 = 270.
        para.width = (int) (AppInfo.screenWidth * 0.5);
        para.height = gifModel.h * para.width / gifModel.w;
        LogUtils.logDefault("图片大小===para.width：" + para.width + "，para.height：" + para.height);
        gifView.setLayoutParams(para);
        gifView.requestLayout();
        LoadOptions mLoadOptions = new LoadOptions();
        mLoadOptions.defaultImageResId = R.drawable.msg_gif_bg;
        mLoadOptions.cacheInMemory = true;
        mLoadOptions.scaleToSize = false;
        mLoadOptions.cacheOnDisk = true;
        // The badge shows only when the source ends in ".gif"; any other source hides it.
        if (!TextUtils.isEmpty(gifModel.gif) && gifModel.gif.endsWith(".gif")) {
          gifTypeView.setVisibility(View.VISIBLE);
        } else {
          gifTypeView.setVisibility(View.GONE);
        }
        gifView.loadImage(Gif.gifReplace(gifModel.gif), mLoadOptions, null);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Row for a received image: the same sender header as the other received rows, with size taken
   * from msgExtra and the picture URL from msgContent; no avatar listeners are attached here.
   */
  class ReceiveImgMessageHolder extends BaseHolder {
    public RoundedImageView avatarView;
    public TextView distanceView;
    public TextView nicknameView;
    public ImageView distanceIcon;
    private XRoundedImageView imageView;

    private ReceiveImgMessageHolder() {
      super();
    }

    @Override
    protected void findViews() {
      timeView = (TextView) rootView.findViewById(R.id.tv_chat_room_left_message_time);
      avatarView = (RoundedImageView) rootView
          .findViewById(R.id.riv_chat_room_left_message_avatar);
      distanceView = (TextView) rootView
          .findViewById(R.id.tv_chat_room_left_message_distance);
      nicknameView = (TextView) rootView
          .findViewById(R.id.tv_chat_room_left_message_nickname);
      distanceIcon = (ImageView) rootView
          .findViewById(R.id.iv_chat_room_left_message_distance);
      imageView = (XRoundedImageView) rootView.findViewById(R.id.img_pic_gif);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
      return inflater.inflate(R.layout.item_chat_room_left_message_img, null);
    }

    @Override
    protected void bindData() {
      bindAvatar(avatarView, model);
      nicknameView.setText(ChatRoomEditionHelper.maskName(model.fromNickName));
      if (TextUtils.isEmpty(model.fromDistance) ||
          StringDealwith.parseDoubleOrDefault(model.fromDistance, 0.0) <= 0.0) {
        distanceView.setVisibility(View.GONE);
        distanceIcon.setVisibility(View.GONE);
      } else {
        // 计算距离
        distanceView.setVisibility(View.VISIBLE);
        distanceIcon.setVisibility(View.VISIBLE);
        distanceView.setText(CommonMethod.formatDistance(model.fromDistance, BlueAppLocal.getDefault(), false));
      }
      try {
        imageView.setImageResource(R.drawable.msg_gif_bg);
        MsgChattingImageModel imageModel = new Gson().fromJson(model.getMsgExtra(),
            MsgChattingImageModel.class);
        // Size is changed only when msgExtra parses with positive width and height; otherwise the
        // view keeps its current layout size, which for a recycled row is the previous message's.
        if (imageModel != null && imageModel.getPicWidth() > 0 && imageModel.getPicHeight() > 0) {
          final int[] maxSizes = CommonMethod.getScaledImageSize(imageModel.getPicWidth(),
              imageModel.getPicHeight());
          ViewGroup.LayoutParams lp = imageView.getLayoutParams();
          // Width is half the screen and height is width * maxSizes[0] / maxSizes[1] from
          // CommonMethod.getScaledImageSize; the layout params object is changed in place, so
          // requestLayout alone applies it.
          lp.width = (int) (AppInfo.screenWidth * 0.5);
          lp.height = (lp.width * maxSizes[0]) / maxSizes[1];
          imageView.requestLayout();
        }
        LoadOptions mLoadOptions = new LoadOptions();
        mLoadOptions.defaultImageResId = R.drawable.msg_gif_bg;
        mLoadOptions.cacheInMemory = true;
        mLoadOptions.scaleToSize = false;
        mLoadOptions.cacheOnDisk = true;
        // Unlike the GIF rows, the URL is msgContent itself rather than a field parsed out of it.
        imageView.loadImage(Gif.gifReplace(model.msgContent), mLoadOptions, null);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Row for a received text message, with the same avatar tap and long-press actions as the
   * received GIF row.
   */
  class ReceiveTextMessageHolder extends BaseHolder {
    public RoundedImageView avatarView;
    public TextView distanceView;
    public TextView nicknameView;
    public TextView contentView;
    public ImageView distanceIcon;

    public ReceiveTextMessageHolder() {
      super();
    }

    @Override
    protected void findViews() {
      timeView = (TextView) rootView.findViewById(R.id.tv_chat_room_left_message_time);
      avatarView = (RoundedImageView) rootView
          .findViewById(R.id.riv_chat_room_left_message_avatar);
      distanceView = (TextView) rootView
          .findViewById(R.id.tv_chat_room_left_message_distance);
      nicknameView = (TextView) rootView
          .findViewById(R.id.tv_chat_room_left_message_nickname);
      contentView = (TextView) rootView
          .findViewById(R.id.tv_chat_room_left_message_content);
      distanceIcon = (ImageView) rootView
          .findViewById(R.id.iv_chat_room_left_message_distance);
      // Tap opens a private-chat invite for the sender currently bound to this row, after the same
      // activity checks as the broadcast handler.
      avatarView.setOnClickListener(new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View view) {
          VdsAgent.onClick(this, view);
          if (ChatRoomMessageAdapter.this.fragment.getActivity() == null ||
              ChatRoomMessageAdapter.this.fragment.getActivity().isFinishing() ||
              ChatRoomMessageAdapter.this.fragment.isDetached() ||
              (Build.VERSION.SDK_INT >= 17 && ChatRoomMessageAdapter.this.fragment
                  .getActivity().isDestroyed())) {
            return;
          }
          ChatRoomMessageAdapter.this.fragment.showPrivateChatInvite(model);
        }
      });
      // Long press inserts an @mention and always consumes the event.
      avatarView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          if (ChatRoomMessageAdapter.this.fragment.getActivity() == null ||
              ChatRoomMessageAdapter.this.fragment.getActivity().isFinishing() ||
              ChatRoomMessageAdapter.this.fragment.isDetached() ||
              (Build.VERSION.SDK_INT >= 17 && ChatRoomMessageAdapter.this.fragment
                  .getActivity().isDestroyed())) {
            return true;
          }
          ChatRoomMessageAdapter.this.fragment.insertAtMention(model);
          return true;
        }
      });
    }

    @Override
    protected View createView(LayoutInflater inflater) {
      return inflater.inflate(R.layout.item_chat_room_left_message, null);
    }

    @Override
    protected void bindData() {
      bindAvatar(avatarView, model);
      nicknameView.setText(ChatRoomEditionHelper.maskName(model.fromNickName));
      if (TextUtils.isEmpty(model.fromDistance) ||
          StringDealwith.parseDoubleOrDefault(model.fromDistance, 0.0) <= 0.0) {
        distanceView.setVisibility(View.GONE);
        distanceIcon.setVisibility(View.GONE);
      } else {
        // 计算距离
        distanceView.setVisibility(View.VISIBLE);
        distanceIcon.setVisibility(View.VISIBLE);
        distanceView.setText(CommonMethod.formatDistance(model.fromDistance, BlueAppLocal.getDefault(), false));
      }
      // Renders msgContent as rich text in white; 3 and true are passed straight through to
      // BluedCommonUtils.
      BluedCommonUtils.setRichText(context, contentView, model.msgContent,
          R.color.white, 3, true);
      // mutate() gives this view its own copy of the bubble drawable, so recoloring it does not
      // recolor other bubbles that share the same drawable state.
      GradientDrawable shape =
          (GradientDrawable) contentView.getBackground().mutate();
      // The bubble color is chosen by ChatRoomManager for this message.
      shape.setColor(ChatRoomManager.getInstance().getAvatarColor(model));
    }
  }

  /**
   * Row for a GIF the user sent, with delivery-state icons, a resend prompt on failure and
   * forwarding once sent.
   */
  class SendGifMessageHolder extends BaseHolder {
    public TextView contentView;
    private ImageView sendingView;
    private ImageView errorView;
    private TextView sentView;
    private AutoAttachRecyclingImageView gifView;
    private ImageView forwardView;
    private ImageView gifTypeView;

    private SendGifMessageHolder() {
      super();
    }

    @Override
    protected void findViews() {
      timeView = ((TextView) rootView.findViewById(R.id.tv_chat_room_right_message_time));
      contentView = ((TextView) rootView
          .findViewById(R.id.tv_chat_room_right_message_content));
      sendingView = ((ImageView) rootView
          .findViewById(R.id.iv_chat_room_right_message_sending));
      errorView = ((ImageView) rootView
          .findViewById(R.id.iv_chat_room_right_message_error));
      sentView = ((TextView) rootView
          .findViewById(R.id.tv_chat_room_right_message_sent));
      gifView = ((AutoAttachRecyclingImageView) rootView.findViewById(R.id.img_pic_gif));
      forwardView = (ImageView) rootView.findViewById(R.id.chat_state_forward);
      gifTypeView = (ImageView) rootView.findViewById(R.id.chat_image_type);
      // Tapping the failure icon asks for confirmation; OK resends the message and Cancel only
      // records the click.
      errorView.setOnClickListener(new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
          VdsAgent.onClick(this, v);
          CommonAlertDialog.showDialog(context, null,
              context.getResources().getString(R.string.biao_new_signin_tip),
              context.getResources().getString(R.string.biao_v4_is_resend),
              context.getResources().getString(R.string.common_cancel),
              context.getResources().getString(R.string.common_ok),
              new DialogInterface.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(DialogInterface dialog, int which) {
                  VdsAgent.onClick(this, dialog, which);
                  // Resends the same ChattingModel object held by this row, with empty strings, 0
                  // and true as the remaining arguments.
                  ChatHelperV4.getInstance().sendMessage(model, "", "", 0, true);
                }
              }, new DialogInterface.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(DialogInterface dialog, int which) {
                  VdsAgent.onClick(this, dialog, which);
                }
              }, null, true);
        }
      });
      forwardView.setOnClickListener(new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View view) {
          VdsAgent.onClick(this, view);
          BluedForwardUtils.getInstance().forward(context, (short) 58, model.msgContent, "");
        }
      });
    }

    @Override
    protected View createView(LayoutInflater inflater) {
      return inflater.inflate(R.layout.item_chat_room_right_message_gif, null);
    }

    /**
     * Sizes and loads the GIF exactly as the received GIF row does, then switches the state icons
     * from msgStateCode.
     */
    @Override
    protected void bindData() {
      try {
        gifView.setImageResource(R.drawable.msg_gif_bg);
        MsgGifModel gifModel = new Gson().fromJson(model.msgContent, MsgGifModel.class);
        android.view.ViewGroup.LayoutParams para = gifView.getLayoutParams();
        para.width = (int) (AppInfo.screenWidth * 0.5);
        para.height = (para.width * gifModel.h) / gifModel.w;
        LogUtils.logDefault("图片大小===para.width：" + para.width + "，para.height：" + para.height);
        gifView.setLayoutParams(para);
        gifView.requestLayout();
        LoadOptions mLoadOptions = new LoadOptions();
        mLoadOptions.defaultImageResId = R.drawable.msg_gif_bg;
        mLoadOptions.cacheInMemory = true;
        mLoadOptions.scaleToSize = false;
        mLoadOptions.cacheOnDisk = true;
        if (!TextUtils.isEmpty(gifModel.gif) && gifModel.gif.endsWith(".gif")) {
          gifTypeView.setVisibility(View.VISIBLE);
        } else {
          gifTypeView.setVisibility(View.GONE);
        }
        gifView.loadImage(Gif.gifReplace(gifModel.gif), mLoadOptions, null);
      } catch (Exception e) {
        e.printStackTrace();
      }
      // message state: 2 sent, 6 failed, 1 sending
      if (2 == model.msgStateCode) {
        sendingView.setVisibility(View.GONE);
        // Each branch that hides the sending icon also stops its animation, pairing with
        // startGifAnimation in the sending branch.
        stopGifAnimation(sendingView);
        errorView.setVisibility(View.GONE);
        sentView.setVisibility(View.VISIBLE);
        // Forwarding is offered only for a GIF that reached the sent state.
        forwardView.setVisibility(View.VISIBLE);
      } else if (6 == model.msgStateCode) {
        sendingView.setVisibility(View.GONE);
        stopGifAnimation(sendingView);
        errorView.setVisibility(View.VISIBLE);
        sentView.setVisibility(View.GONE);
        forwardView.setVisibility(View.GONE);
      } else if (1 == model.msgStateCode) {
        sendingView.setVisibility(View.VISIBLE);
        startGifAnimation(sendingView);
        errorView.setVisibility(View.GONE);
        sentView.setVisibility(View.GONE);
        forwardView.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Row for an image the user sent: the image is sized and loaded as in the received image row,
   * plus the same delivery-state handling as the other sent rows, without a forward button.
   */
  class SendImgMessageHolder extends BaseHolder {
    public TextView contentView;
    private ImageView sendingView;
    private ImageView errorView;
    private TextView sentView;
    private XRoundedImageView imageView;

    private SendImgMessageHolder() {
      super();
    }

    @Override
    protected void findViews() {
      timeView = (TextView) rootView.findViewById(R.id.tv_chat_room_right_message_time);
      contentView = (TextView) rootView
          .findViewById(R.id.tv_chat_room_right_message_content);
      sendingView = (ImageView) rootView
          .findViewById(R.id.iv_chat_room_right_message_sending);
      errorView = (ImageView) rootView
          .findViewById(R.id.iv_chat_room_right_message_error);
      sentView = (TextView) rootView
          .findViewById(R.id.tv_chat_room_right_message_sent);
      imageView = (XRoundedImageView) rootView.findViewById(R.id.img_pic_gif);
      // Same resend confirmation as the sent GIF row, resending this row's current model on OK.
      errorView.setOnClickListener(new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
          VdsAgent.onClick(this, v);
          CommonAlertDialog.showDialog(context, null,
              context.getResources().getString(R.string.biao_new_signin_tip),
              context.getResources().getString(R.string.biao_v4_is_resend),
              context.getResources().getString(R.string.common_cancel),
              context.getResources().getString(R.string.common_ok),
              new DialogInterface.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(DialogInterface dialog, int which) {
                  VdsAgent.onClick(this, dialog, which);
                  ChatHelperV4.getInstance().sendMessage(model, "", "", 0, true);
                }
              }, new DialogInterface.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(DialogInterface dialog, int which) {
                  VdsAgent.onClick(this, dialog, which);
                }
              }, null, true);
        }
      });
    }

    @Override
    protected View createView(LayoutInflater inflater) {
      return inflater.inflate(R.layout.item_chat_room_right_message_img, null);
    }

    @Override
    protected void bindData() {
      try {
        imageView.setImageResource(R.drawable.msg_gif_bg);
        MsgChattingImageModel imageModel = new Gson().fromJson(model.getMsgExtra(),
            MsgChattingImageModel.class);
        if (imageModel != null && imageModel.getPicWidth() > 0 && imageModel.getPicHeight() > 0) {
          final int[] maxSizes = CommonMethod.getScaledImageSize(imageModel.getPicWidth(),
              imageModel.getPicHeight());
          ViewGroup.LayoutParams lp = imageView.getLayoutParams();
          lp.width = (int) (AppInfo.screenWidth * 0.5);
          lp.height = (lp.width * maxSizes[0]) / maxSizes[1];
          imageView.requestLayout();
        }
        LoadOptions mLoadOptions = new LoadOptions();
        mLoadOptions.defaultImageResId = R.drawable.msg_gif_bg;
        mLoadOptions.cacheInMemory = true;
        mLoadOptions.scaleToSize = false;
        mLoadOptions.cacheOnDisk = true;
        imageView.loadImage(Gif.gifReplace(model.msgContent), mLoadOptions, null);
      } catch (Exception e) {
        e.printStackTrace();
      }
      // State codes as in the sent GIF row; any other code leaves the icons unchanged.
      if (2 == model.msgStateCode) {
        sendingView.setVisibility(View.GONE);
        stopGifAnimation(sendingView);
        errorView.setVisibility(View.GONE);
        sentView.setVisibility(View.VISIBLE);
      } else if (6 == model.msgStateCode) {
        sendingView.setVisibility(View.GONE);
        stopGifAnimation(sendingView);
        errorView.setVisibility(View.VISIBLE);
        sentView.setVisibility(View.GONE);
      } else if (1 == model.msgStateCode) {
        sendingView.setVisibility(View.VISIBLE);
        startGifAnimation(sendingView);
        errorView.setVisibility(View.GONE);
        sentView.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Row for a sent text message with delivery-state icons and the resend prompt.
   */
  class SendTextMessageHolder extends BaseHolder {
    private ImageView sendingView;
    private ImageView errorView;
    private TextView sentView;
    public TextView contentView;

    public SendTextMessageHolder() {
      super();
    }

    @Override
    protected void findViews() {
      timeView = (TextView) rootView.findViewById(R.id.tv_chat_room_right_message_time);
      contentView = (TextView) rootView
          .findViewById(R.id.tv_chat_room_right_message_content);
      sendingView = (ImageView) rootView
          .findViewById(R.id.iv_chat_room_right_message_sending);
      errorView = (ImageView) rootView
          .findViewById(R.id.iv_chat_room_right_message_error);
      sentView = (TextView) rootView
          .findViewById(R.id.tv_chat_room_right_message_sent);
      // Same resend confirmation as the other sent rows.
      errorView.setOnClickListener(new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
          VdsAgent.onClick(this, v);
          CommonAlertDialog.showDialog(context, null,
              context.getResources().getString(R.string.biao_new_signin_tip),
              context.getResources().getString(R.string.biao_v4_is_resend),
              context.getResources().getString(R.string.common_cancel),
              context.getResources().getString(R.string.common_ok),
              new DialogInterface.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(DialogInterface dialog, int which) {
                  VdsAgent.onClick(this, dialog, which);
                  ChatHelperV4.getInstance().sendMessage(model, "", "", 0, true);
                }
              }, new DialogInterface.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(DialogInterface dialog, int which) {
                  VdsAgent.onClick(this, dialog, which);
                }
              }, null, true);
        }
      });
    }

    @Override
    protected View createView(LayoutInflater inflater) {
      return inflater.inflate(R.layout.item_chat_room_right_message, null);
    }

    @Override
    protected void bindData() {
      // Renders rich text in white without the extra flag the received text row passes; the bubble
      // keeps its layout background rather than a per-sender color.
      BluedCommonUtils.setRichText(context, contentView, model.msgContent, R.color.white, 3);
      // State codes as in the sent GIF row; other codes leave the icons as they were.
      if (2 == model.msgStateCode) {
        sendingView.setVisibility(View.GONE);
        stopGifAnimation(sendingView);
        errorView.setVisibility(View.GONE);
        sentView.setVisibility(View.VISIBLE);
      } else if (6 == model.msgStateCode) {
        sendingView.setVisibility(View.GONE);
        stopGifAnimation(sendingView);
        errorView.setVisibility(View.VISIBLE);
        sentView.setVisibility(View.GONE);
      } else if (1 == model.msgStateCode) {
        sendingView.setVisibility(View.VISIBLE);
        startGifAnimation(sendingView);
        errorView.setVisibility(View.GONE);
        sentView.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Picks the header format from how recent the message is: today shows only the time, yesterday
   * puts the localized "yesterday" string before the time, other days this year use the this-year
   * date format, and earlier years use the full date format.
   */
  private String formatTime(long timestamp) {
    String timeText;
    // isToday and isYesterday are consulted only for timestamps that fall in the current year.
    if (CommonMethod.isThisYear(timestamp)) {
      if (CommonMethod.isToday(timestamp)) {
        timeText = CommonMethod.TIME_FORMAT.get().format(new Date(timestamp));
      } else if (CommonMethod.isYesterday(timestamp)) {
        timeText = context.getResources().getString(R.string.biao_msg_yesterday)
            + " "
            + CommonMethod.TIME_FORMAT.get().format(new Date(timestamp));
      } else {
        timeText = CommonMethod.DATE_FORMAT_THIS_YEAR.get().format(new Date(timestamp));
      }
    } else {
      timeText = CommonMethod.DATE_FORMAT_FULL.get().format(new Date(timestamp));
    }
    return timeText;
  }

  /**
   * Every received holder loads its avatar through this one call, which defers to
   * ChatRoomEditionHelper.
   */
  private void bindAvatar(RoundedImageView imageView, ChattingModel model) {
    ChatRoomEditionHelper.loadAvatar(imageView, model);
  }

  /**
   * Starts the frame animation set as the sending icon's background; a view with no background is
   * skipped, and any background that is not an AnimationDrawable makes the cast throw.
   */
  public void startGifAnimation(ImageView imageview) {
    AnimationDrawable anim = (AnimationDrawable) imageview.getBackground();
    if (anim != null) {
      anim.start();
    }
  }

  /**
   * Counterpart of startGifAnimation with the same cast rule, called in each branch that hides the
   * sending icon.
   */
  public void stopGifAnimation(ImageView imageview) {
    AnimationDrawable anim = (AnimationDrawable) imageview.getBackground();
    if (anim != null) {
      anim.stop();
    }
  }

  /**
   * Unregisters the listener registered in the constructor; nothing else in the adapter does so,
   * so the owner must call this when it is finished with the adapter.
   */
  public void release() {
    if (localBroadcastUtils != null) {
      localBroadcastUtils.unregister();
    }
  }
}
