/*
 * Shows a chat video from a local file path and closes the screen if that message is recalled.
 * newInstance packs the path, load flag, username, message id and packet id into arguments.
 * onCreate reads them back, or reads the saved state under the same keys, and registers a recall
 * listener. onCreateView then either shows the progress layout or prepares the video. Playback
 * state is shared by the VideoView, an overlay ImageView shown when playback pauses or ends, and
 * MusicUtils, which starts music when the video pauses and stops it when the video plays.
 */
package com.garnonia.mo.client.module.mochat.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.garnonia.lib.commutils.CommToastUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.baseim.BaseFragment;
import com.garnonia.mo.client.module.mochat.util.MusicUtils;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNotice;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;

import java.io.File;

/**
 * 通用的视频播放页
 */
public class CommonVideoViewFragment extends BaseFragment {

	/**
	 * Argument keys that onSaveInstanceState also uses as saved-state keys, so
	 * restoreInstanceState reads both sources the same way.
	 */
	public static final String ARG_VIDEO_PATH = "arg_video_path";
	public static final String ARG_VIDEO_LOAD = "arg_video_load";
	public static final String ARG_VIDEO_USERNAME = "arg_video_username";
	public static final String ARG_VIDEO_MSG_ID = "arg_video_msg_id";
	public static final String ARG_VIDEO_MSG_PACKET_ID = "arg_video_msg_packet_id";

	private String TAG = CommonVideoViewFragment.class.getSimpleName();

	private Activity mActivity;
	private View mContentView;
	private VideoView mVideoView;
	private ImageView mImageView;
	private LinearLayout mLinearLayout;
	private ProgressBar mProgressBar;
	private TextView mTextView;
	private int mContentLayout = R.layout.common_video_player;
	/**
	 * When true the fragment only shows the progress layout and never prepares the video.
	 */
	private boolean isLoad = false;
	@SuppressWarnings("unused")
	private boolean isPlay = false;
	private String path;
	private String msgID;
	private String msgPacketId;
	private String username;

	/**
	 * onCreate reads these arguments only on a fresh start; after recreation the saved state
	 * replaces them.
	 */
	public static Fragment newInstance(String path, boolean isLoad, String username, String msgId, String msgPacketId) {
		Fragment f = new CommonVideoViewFragment();
		Bundle args = new Bundle();
		args.putString(ARG_VIDEO_PATH, path);
		args.putBoolean(ARG_VIDEO_LOAD, isLoad);
		args.putString(ARG_VIDEO_USERNAME, username);
		args.putString(ARG_VIDEO_MSG_ID, msgId);
		args.putString(ARG_VIDEO_MSG_PACKET_ID, msgPacketId);
		f.setArguments(args);
		return f;
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			path = getArguments().getString(ARG_VIDEO_PATH);
			isLoad = getArguments().getBoolean(ARG_VIDEO_LOAD);
			msgID = getArguments().getString(ARG_VIDEO_MSG_ID);
			username = getArguments().getString(ARG_VIDEO_USERNAME);
			msgPacketId = getArguments().getString(ARG_VIDEO_MSG_PACKET_ID);
		} else {
			restoreInstanceState(savedInstanceState);
		}

		// Registered on every creation, including recreation, and removed again in onDestroy.
		addListener();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(ARG_VIDEO_PATH, path);
		outState.putBoolean(ARG_VIDEO_LOAD, isLoad);
		outState.putString(ARG_VIDEO_MSG_ID, msgID);
		outState.putString(ARG_VIDEO_USERNAME, username);
		outState.putString(ARG_VIDEO_MSG_PACKET_ID, msgPacketId);
	}

	protected void restoreInstanceState(Bundle savedInstanceState) {
		if (null != savedInstanceState) {
			path = savedInstanceState.getString(ARG_VIDEO_PATH);
			isLoad = savedInstanceState.getBoolean(ARG_VIDEO_LOAD);
			msgID = savedInstanceState.getString(ARG_VIDEO_MSG_ID);
			username = savedInstanceState.getString(ARG_VIDEO_USERNAME);
			msgPacketId = savedInstanceState.getString(ARG_VIDEO_MSG_PACKET_ID);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// All views are looked up before the branch, so every field is set whichever layout is
		// shown.
		mContentView = inflater.inflate(mContentLayout, container, false);
		mVideoView = (VideoView) mContentView.findViewById(R.id.common_video_player_surface);
		mImageView = (ImageView) mContentView.findViewById(R.id.common_video_player_image);
		mLinearLayout = (LinearLayout) mContentView.findViewById(R.id.common_video_player_linear_layout);
		mProgressBar = (ProgressBar) mContentView.findViewById(R.id.common_video_player_progress_bar);
		mTextView = (TextView) mContentView.findViewById(R.id.common_video_player_text_view);
		// Loading mode hides the video and the overlay and shows the progress layout on a 0–100
		// scale.
		if (isLoad) {
			mVideoView.setVisibility(View.GONE);
			mImageView.setVisibility(View.GONE);
			mLinearLayout.setVisibility(View.VISIBLE);
			mProgressBar.setMax(100);
		} else {
			mImageView.setVisibility(View.GONE);
			mVideoView.setVisibility(View.VISIBLE);
			mLinearLayout.setVisibility(View.GONE);
			prepareVideo();
		}
		return mContentView;
	}

	/**
	 * Needs path set and the views inflated. A missing file only shows a toast and attaches no
	 * listeners.
	 */
	private void prepareVideo() {
		final File file = new File(path);
		if (!file.exists()) {
			CommToastUtil.show(mActivity, getString(R.string.video_file_not_exists));
		} else {
			mVideoView.setVideoPath(file.getAbsolutePath());

			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					// Fits the video inside the screen and keeps its aspect ratio: a video wider
					// than the screen fills the width, otherwise it fills the height. For example,
					// a 1920x1080 video (ratio 1.78) on a 1080x1920 screen (ratio 0.5625) takes
					// the first branch and gets 1080 x 606.
					float videoW = mediaPlayer.getVideoWidth();
					float videoH = mediaPlayer.getVideoHeight();
					float videoRatio = videoW / videoH;

					int screenW = getActivity().getWindowManager().getDefaultDisplay().getWidth();
					int screenH = getActivity().getWindowManager().getDefaultDisplay().getHeight();
					float screenRatio = (float) screenW / screenH;

					ViewGroup.LayoutParams params = mVideoView.getLayoutParams();

					if (videoRatio > screenRatio) {
						params.width = screenW;
						params.height = (int) ((float) screenW / videoRatio);
					} else {
						params.width = (int) (videoRatio * screenH);
						params.height = screenH;
					}
					mVideoView.setLayoutParams(params);
					// Playback starts on its own as soon as the video is prepared.
					mVideoView.start();
				}
			});

			mVideoView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (mVideoView.isPlaying()) {
						mImageView.setVisibility(View.VISIBLE);
						mVideoView.pause();
						MusicUtils.getInstance().startMusic();
					} else {
						mImageView.setVisibility(View.GONE);
						mVideoView.start();
						MusicUtils.getInstance().stopMusic();
					}
					return false;
				}
			});

			mImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CrashTrail.getInstance().onClickEventEnter(v, CommonVideoViewFragment.class);
					// Tapping the overlay resumes playback and hides the overlay.
					mVideoView.start();
					mImageView.setVisibility(View.GONE);
				}
			});

			mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					// Rewinds to the start and shows the overlay, so the next touch or overlay tap
					// plays the video from the beginning.
					mVideoView.seekTo(0);
					mImageView.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
	}

	public void onDestroy() {
		super.onDestroy();
		// Removes the listener added in addListener and hands audio back to music before playback
		// stops.
		PMChatBaseManager.getInstace().removeRecallMsgNotificationListener();
		MusicUtils.getInstance().startMusic();
		mVideoView.stopPlayback();
		mVideoView.destroyDrawingCache();
	}

	public void handleMessage(Message msg) {

	}

	private void addListener() {
		// Acts only on a ChatMessageNotice whose command is "RECALL_MSG" and whose packet id
		// equals this video's; when msgPacketId is null nothing happens.
		PMChatBaseManager.getInstace().setRecallMsgNotificationListener(new PMChatBaseManager.RecallMsgNotificationListener() {
			@Override
			public void notification(String id, BaseChatMessage baseChatMessage) {
				if (baseChatMessage instanceof ChatMessageNotice) {
					ChatMessageNotice chatMessageNotice = (ChatMessageNotice) baseChatMessage;
					if (chatMessageNotice.getmCommand().equals("RECALL_MSG")) {
						if (null != msgPacketId && baseChatMessage.getMsgPacketId().equals(msgPacketId)) {
							// The UI work is posted to the main thread through runOnUiThread.
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Pauses a playing video the same way the touch handler does.
									// It then shows a dialog that cannot be cancelled, and its OK
									// button finishes the hosting activity.
									if (mVideoView != null && mVideoView.isPlaying()) {
										mImageView.setVisibility(View.VISIBLE);
										mVideoView.pause();
										MusicUtils.getInstance().startMusic();
									}
									new AlertDialog.Builder(mActivity).setMessage(mActivity.getString(R.string.msg_recall_alert))
											.setPositiveButton(mActivity.getString(R.string.action_ok), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													mActivity.finish();
												}
											}).setCancelable(false).create().show();
								}
							});
						}
					}
				}
			}
		});
	}

}
