/*
 * Chat voice-message bubble. bind sets it up from a ChattingModel: bubble side, duration-based
 * width, playing animation, unread dot and the tap and long-press handlers. A tap plays the
 * message's audio file through the shared MediaRecordHelper once it exists on disk, or stops it if
 * it is the message the callback reports as playing. The callback holds the currently playing URL
 * across rows and is told of every start and stop. play routes audio and, on completion, clears
 * the playing URL and calls restoreAudioState, which puts back the audio mode captured in bind. A
 * long press offers a speaker option, delete, and recall for the user's own recent messages,
 * passing the chosen index back.
 */
package com.bramevo.international.customview;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramevo.android.chat.ChatManager;
import com.bramevo.android.chat.model.ChattingModel;
import com.bramevo.android.core.imagecache.view.AutoAttachRecyclingImageView;
import com.bramevo.android.core.net.http.FileDownloader;
import com.bramevo.android.similarity.utils.DensityUtils;
import com.bramevo.international.R;
import com.bramevo.international.ui.msg.controller.tools.IMV4Method;
import com.bramevo.international.ui.msg.controller.tools.MediaRecordHelper;
import com.bramevo.international.ui.msg.controller.tools.MediaUtils;
import com.bramevo.international.ui.msg.controller.tools.MsgAudioUtils;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.BluedPreferences;
import com.bramevo.international.utils.LogUtils;
import com.bramevo.international.utils.StringDealwith;
import com.bramevo.international.view.tip.CommonAlertDialog;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;

public class VoiceView extends LinearLayout{

	public VoiceView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public VoiceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	public VoiceView(Context context) {
		super(context);
		initViews();
	}

	/**
	 * 缓存跟语音播放相关的工具
	 */
	private MsgAudioUtils audioUtils;

	/**
	 * Audio mode captured in bind only while nothing is playing, so routing changed for playback
	 * is not saved; it is written back when playback stops.
	 */
	private int savedAudioMode;

	/**
	 * Local file of the message last tapped. play() reads it, so onClick sets it before calling
	 * play.
	 */
	private String localUrl = "";

	/**
	 * Prefix of the message this view started; cleared on stop or completion and passed to
	 * callback.onPlayUrlChanged.
	 */
	private String playingUrl = "";

	private MediaRecordHelper recordHelper;

	private AutoAttachRecyclingImageView audioImage;

	private TextView durationText;

	private ImageView unreadIcon;
	
	private RelativeLayout voiceContainer;
	
	private void initViews() {
		// attachToRoot true makes the inflated children direct children of this LinearLayout; the
		// casts below assume those ids have those view types.
		LayoutInflater.from(getContext()).inflate(R.layout.voice_layout,this,true);
		audioImage = (AutoAttachRecyclingImageView) findViewById(R.id.chat_img_audio);
		durationText = (TextView) findViewById(R.id.chat_tv_time_audio);
		unreadIcon = (ImageView) findViewById(R.id.voice_has_state);
		voiceContainer = (RelativeLayout) findViewById(R.id.voice_view);
	}

	/**
	 * True only when the audio file is on disk. For an http URL the local path comes from
	 * buildFileKey; if it is missing, a download to that path starts and false is returned, so a
	 * later tap can play it. Any other content is treated as a local path.
	 */
	private boolean isAudioReady(ChattingModel chattingModel) {
		String url = IMV4Method.getContentPrefix(chattingModel);
		boolean ready = false;
		if (!TextUtils.isEmpty(url)) {
			if (url.startsWith("http")) {
				String fileKey = IMV4Method.buildFileKey(chattingModel.sessionType, chattingModel.sessionId, url);
				File audioFile = new File(fileKey);
				if (audioFile.exists()) {
					ready = true;
				} else {
					// 指定文件名
					FileDownloader.download(url, fileKey, null, null);
				}
			} else {
				File audioFile = new File(url);
				if (audioFile.exists()) {
					ready = true;
				}
			}
		}
		return ready;
	}
	
	/**
	 * 设置语音条的长度
	 * @param msgContent
	 */
	private void setVoiceLength(String msgContent){
		if (!TextUtils.isEmpty(msgContent)) {
			// Content is split on ",,", and the second field holds the duration; with fewer than
			// two fields nothing changes.
			String[] content = msgContent.split(",,");
			if (content.length >= 2) {
				// 语音长度 (int)
				int duration = StringDealwith.parseIntOrDefault(content[1], 0);
				// An unparsable or zero duration leaves the width and text as they were.
				if (duration != 0) {
					// Integer division adds 12.5 dp per full 5 units after the first: duration 1
					// gives 90 dp, duration 12 gives 90 + 2*12.5 = 115 dp. The 365 cap is reached
					// from duration 111.
					float width = 90 + (duration -1) / 5 * 12.5f;
					// 宽度上限 365
					width = width > 365 ? 365 : width;
					LayoutParams params = (LinearLayout.LayoutParams) voiceContainer.getLayoutParams();
					final int densityWidth = DensityUtils.dip2px(getContext(), width);
					params.width = densityWidth;
					voiceContainer.setLayoutParams(params);
					durationText.setText(duration + "”");
				}
			}
		}
	}
	
	/**
	 * Direction 0 styles the bubble with the right-side drawables and colour, image at left and
	 * time at right; direction 1 mirrors it. Other values leave everything unchanged.
	 */
	private void setBubbleSide(int direction){
		RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) audioImage.getLayoutParams();
		RelativeLayout.LayoutParams timeLayoutParams = (RelativeLayout.LayoutParams) durationText.getLayoutParams();
		switch (direction) {
			case 0:
				voiceContainer.setBackgroundResource(R.drawable.selector_chat_right_qp);
				// setBackgroundResource skips a resource id equal to the current one, so clearing
				// first forces a fresh drawable, starting from its first frame.
				audioImage.setBackgroundResource(0);
				audioImage.setBackgroundResource(R.drawable.chat_audio_right_play);
				
				// Passing 0 removes the opposite alignment rule, so a rebound view never holds
				// both.
				timeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				timeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				
				imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				
				durationText.setTextColor(getResources().getColor(R.color.biao_msg_right_text_color));
				break;
			case 1:
				voiceContainer.setBackgroundResource(R.drawable.selector_chat_left_qp);
				audioImage.setBackgroundResource(0);
				audioImage.setBackgroundResource(R.drawable.chat_audio_left_play);
				
				timeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				timeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				
				durationText.setTextColor(getResources().getColor(R.color.biao_msg_left_text_color));
				break;
	
			default:
				break;
		}
	}

	/**
	 * check 是否可以播放
	 * check 设置语音条的长度
	 * check 设置语音条播放背景
	 * check 设置语音文本
	 * 设置语音条 onClickListener
	 * 设置语音条 onLongClickListener
	 * 语音（文字）动画播放
	 * 语音红点显隐
	 * 语音播放的路由调用/移除 (代理 audiorecord 暂停播放)
	 * @param chattingModel
	 * @param callback
	 * @param recordHelper
	 */

	public void bind(final ChattingModel chattingModel, final VoiceCallback callback, MediaRecordHelper recordHelper) {
		this.recordHelper = recordHelper;
		audioUtils = MsgAudioUtils.getInstance();
		// Captured at bind time while nothing plays and put back by restoreAudioState after playback stops.
		String voicePath = IMV4Method.getContentPrefix(chattingModel);
		// Empty means no voice is playing anywhere, which is the only time the audio mode is
		// saved.
		String callbackPath = callback.getPlayUrl();
		if (TextUtils.isEmpty(callbackPath)) {
			savedAudioMode = audioUtils.getMode();
		}

		int direction = IMV4Method.getDirection(chattingModel.fromId);
		// 设置气泡方向
		setBubbleSide(direction);
		
		// The cast assumes the play drawables are AnimationDrawables. The row whose message is
		// playing restarts its animation on rebind.
		AnimationDrawable voiceAnimation = (AnimationDrawable) audioImage.getBackground();
		if (!TextUtils.isEmpty(callbackPath)
				&& callbackPath.equals(voicePath)) {
			voiceAnimation.start();
		} else {
			// Other rows stop a running animation and reload the drawable so it shows its first
			// frame again.
			if (voiceAnimation.isRunning()) {
				voiceAnimation.stop();
				if (direction == 1) {
					audioImage.setBackgroundResource(0);
					audioImage.setBackgroundResource(R.drawable.chat_audio_left_play);
				} else {
					audioImage.setBackgroundResource(0);
					audioImage.setBackgroundResource(R.drawable.chat_audio_right_play);
				}
			}
		}
		setVoiceLength(chattingModel.msgContent);
		
		// Tapping reads the model from this tag, so the handler always acts on the last bound
		// message.
		voiceContainer.setTag(chattingModel);
		
		voiceContainer.setOnClickListener(new OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				final ChattingModel model = (ChattingModel) v.getTag();
				// Until the file is on disk a tap does nothing apart from the download
				// isAudioReady may start.
				if (isAudioReady(model)) {
					String voicePrefix = IMV4Method.getContentPrefix(model);
					localUrl = resolveUrl(voicePrefix,model);
					String playUrl = callback.getPlayUrl();
					LogUtils.logDefault("onClick playingUrl = " + playingUrl);
					// Any playback is stopped first. If it was this message, the tap acts as a
					// stop and ends here without starting again.
					if (!TextUtils.isEmpty(playUrl)) {
						// 先中断
						VoiceView.this.recordHelper.stop();
						if (playUrl.equals(voicePrefix)) {// 停止播放
							playingUrl = "";
							if (callback!=null) {
								callback.onPlayUrlChanged(playingUrl);
							}
							restoreAudioState();
							return;
						}
					}
					// Otherwise this message starts with play(false).
					playingUrl = voicePrefix;
					play(false, callback);
					int direction = IMV4Method.getDirection(model.fromId);
					// For direction 1 the tap sets state 5, the same value that hides the unread
					// dot in bind.
					if (direction == 1) {
						if (model.msgStateCode != 5) {
							ChatManager.getInstance().updateMsgState(model, (short) 5);
						}
					}
					if (callback!=null) {
						callback.onPlayStarted();
						callback.onPlayUrlChanged(playingUrl);
					}
				}
			}
		});
		
		// The unread dot is only shown for incoming messages.
		if (IMV4Method.getDirection(chattingModel.fromId) == 1) {
			if (chattingModel.msgStateCode != 5) {
				unreadIcon.setVisibility(View.VISIBLE);
			} else {
				unreadIcon.setVisibility(View.GONE);
			}
		} else {
			unreadIcon.setVisibility(View.GONE);
		}
		
		voiceContainer.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				final String[] items;
				// The first item's label depends on the stored earpiece preference. The index
				// given to onMenuItemSelected is 0 for that item, 1 for delete and 2 for recall
				// when present.
				boolean toLoudSpeaker = BluedPreferences.isEarpiecePlayback();
				String speakerState;
				if (toLoudSpeaker) {
					speakerState = getResources().getString(R.string.biao_to_loudspeaker);
				} else {
					speakerState = getResources().getString(R.string.biao_to_listen);
				}
				items = new String[] { speakerState,
				getResources().getString(R.string.msg_delete) };
				final String[] itemsFinal = appendRecallOption(chattingModel, items);
				CommonAlertDialog.showItemsDialog(getContext(),"", itemsFinal, new DialogInterface.OnClickListener() {

					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						if (callback!=null) {
							callback.onMenuItemSelected(which);
						}
						dialog.cancel();
					}
				});
				// Returning true consumes the long press, so the click listener does not also
				// fire.
				return true;
			}
		});
	}

	/**
	 * Needs bind to have run, for audioUtils and recordHelper, and localUrl to be set. The
	 * completion listener goes onto the helper's MediaPlayer after play starts.
	 */
	public void play(boolean toLoudSpeaker, final VoiceCallback callback) {
		// 音频路由
		int mode = audioUtils.routeAudio(toLoudSpeaker);
		recordHelper.play(localUrl,mode);
		recordHelper.getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Natural end of playback: clear the playing URL, tell the callback, play sound 2,
				// then restore the saved audio mode.
				playingUrl = "";
				if (callback!=null) {
					callback.onPlayUrlChanged(playingUrl);
				}
				MediaUtils.getInstance().loadSound(2);
				// 还原到之前的mode
				restoreAudioState();
			}
		});
	}

	/**
	 * Called on both stop paths, the repeat tap and completion.
	 */
	private void restoreAudioState() {
		audioUtils.setMode(savedAudioMode);
		audioUtils.requestAudioFocus(false);
	}

	/**
	 * Same mapping as isAudioReady, so playback reads the path the download wrote to.
	 */
	private String resolveUrl(String url, ChattingModel model) {
		if (url.startsWith("http")) {
			return IMV4Method.buildFileKey(model.sessionType,model.sessionId,url);
		} else {
			return url;
		}
	}
	
	/**
	 * Adds recall as the last item only for the user's own message that passes canRecall. For
	 * example, [speaker, delete] becomes [speaker, delete, recall]; otherwise the array is
	 * returned unchanged.
	 */
	private String[] appendRecallOption(ChattingModel chattingModel,String[] items) {
		if (chattingModel != null && isSelfMessage(chattingModel) && items != null && items.length > 0) {
			// 是自己的消息
			if (canRecall(chattingModel)) {
				// 数组 扩展 添加 撤回
				final String[] newItems = new String[items.length + 1];
				for (int i = 0; i < newItems.length; i++) {
					if (i == items.length) {
						newItems[i] = getResources().getString(R.string.msg_recall);
					} else {
						newItems[i] = items[i];
					}
				}
				return newItems;
			}
		}
		return items;
	}
	
	private boolean isSelfMessage(ChattingModel model) {
		return model.fromId == Long.valueOf(UserInfo.getInstance().getLoginResult().getUid());
	}

	private boolean canRecall(ChattingModel model) {
		// Recall needs the sender to be the logged-in user, msgLocalId 0, and a timestamp inside
		// the window.
		if (model.fromId == Long.valueOf(UserInfo.getInstance().getLoginResult().getUid())
				&& model.msgLocalId == 0) {
			// 在一个小时之内
			boolean canRecall  = isWithinRecallWindow(model);
			return canRecall;
		}
		return false;
	}
	
	private boolean isWithinRecallWindow(ChattingModel model) {
		// 相差的分钟数，一个小时之内
		final long minutes = (System.currentTimeMillis() - model.msgTimestamp) / 60000L;
		boolean canRecall = minutes < 60 && minutes >= 0;
		return canRecall;
	}

	/**
	 * getPlayUrl must return what onPlayUrlChanged last set, or neither the stop toggle nor the
	 * row animation matches the playing message.
	 */
	public interface VoiceCallback {
		void onPlayStarted();
		void onMenuItemSelected(int menuItem);
		void onPlayUrlChanged(String url);
		String getPlayUrl();
	}
}
