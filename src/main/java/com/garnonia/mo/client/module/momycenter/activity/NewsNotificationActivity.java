/*
 * Notification settings screen with four switches. Receive and show-content are read from the IM
 * client config and written through the user-settings manager; sound and vibration live in local
 * preferences and default to on. Listeners are attached only after the stored states are applied,
 * and the handler reacts only to presses, so the setChecked calls that confirm or revert a switch
 * do not loop back into it. Turning either server-backed switch off first asks for confirmation in
 * a bottom popup. Each server request shows a shared progress dialog, then sets the switch to the
 * requested value on success or back on failure.
 */
package com.garnonia.mo.client.module.momycenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.commons.modialog.CommonProgressDialog;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.util.SpfUtil;
import com.garnonia.mo.client.module.momycenter.util.NotificationUtils;
import com.garnonia.mo.client.widgets.views.PupDialog;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.paimkit.module.userset.listener.SetNotifyListener;
import com.pingan.paimkit.module.userset.manager.PMUserSetManager;

@Instrumented
public class NewsNotificationActivity extends BackActivity implements
		CompoundButton.OnCheckedChangeListener {

	/** 接收新消息通知 **/
	private Switch notifyReceive;
	/** 开启新消息显示详细内容 **/
	private Switch notifyShowContent;
	/** 声音 **/
	private Switch voiceReceive;
	/** 震动 **/
	private Switch vibrateReceive;
	/** 是否点击了Pup下面的关闭按钮 **/
	private boolean isPupCloseBtnClicked;
	/** 进度条对话框 **/
	private CommonProgressDialog progressDialog;

	public static void actionStart(Context context, long accountId) {
		Intent intent = new Intent(context, NewsNotificationActivity.class);
		intent.putExtra("_account_id", accountId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(this.getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_notify);
		initViews();
		loadSettingData();
		ActivityInfo.endTraceActivity(this.getClass().getName());
	}

	/**
	 * 加载设置数据
	 */
	private void loadSettingData() {
		Context context = getApplicationContext();
		boolean voiceState = false;
		boolean vibrateState = false;
		// Receive and show-content come from IMClientConfig; the other two come from SpfUtil
		// preferences.
		boolean notifyState = IMClientConfig.getInstance().getMsgNotifySwitch();
		boolean notifyContentState = IMClientConfig.getInstance()
				.getMsgNotifyShowContent();

		// Sound and vibration read as true when nothing has been stored yet.
		voiceState = (boolean) SpfUtil.getValue(context,
				SpfUtil.getSetVoice(), true);
		vibrateState = (boolean) SpfUtil.getValue(context,
				SpfUtil.getSetVibrate(), true);

		// States are applied before the listeners below are set, so this initial setup triggers no
		// handler.
		notifyReceive.setChecked(notifyState);
		notifyShowContent.setChecked(notifyContentState);
		voiceReceive.setChecked(voiceState);
		vibrateReceive.setChecked(vibrateState);

		notifyReceive.setOnCheckedChangeListener(this);
		notifyShowContent.setOnCheckedChangeListener(this);
		voiceReceive.setOnCheckedChangeListener(this);
		vibrateReceive.setOnCheckedChangeListener(this);

		// When system notifications for the app are enabled, the spacer is shown; otherwise the
		// hint text view takes its place.
		if (NotificationUtils.isSystemNotificationEnabled(this)) {
			findViewById(R.id.empty_space).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_notify_textView).setVisibility(View.GONE);
		} else {
			findViewById(R.id.empty_space).setVisibility(View.GONE);
			findViewById(R.id.tv_notify_textView).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		setTitle(R.string.setting_notify_center);

		notifyReceive = (Switch) findViewById(R.id.notify_receive);
		notifyShowContent = (Switch) findViewById(R.id.notify_show);
		voiceReceive = (Switch) findViewById(R.id.voice_receive);
		vibrateReceive = (Switch) findViewById(R.id.vibrate_receive);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only changes made while the user is pressing the switch are handled; setChecked calls
		// from the popups and request callbacks are skipped here.
		if (buttonView.isPressed()) {
			switch (buttonView.getId()) {
			case R.id.notify_receive:
				isPupCloseBtnClicked = false;
				// Switching on goes straight to the server. Switching off detaches the listener
				// and waits for the popup's answer.
				if (isChecked) {
					updateNotifySwitchState(isChecked);
					MoTCAgent.onEvent(this,
							getString(R.string.event_user_center_detail),
							getString(R.string.label_user_setting_notify_center_rec_on));
				} else {
					notifyReceive.setOnCheckedChangeListener(null);
					showNotifyPupDialog(isChecked);
				}
				// Logged as soon as the switch moves, before any popup answer or server reply.
				if (isChecked) {
					ArrayMap<String, Object> map = new ArrayMap<String, Object>();
					map.put(getString(R.string.label_user_setting_notify_center_on), MoTCAgent.getUmValue());
					MoTCAgent.onEvent(this, getString(R.string.event_user_center_detail),
							getString(R.string.label_user_setting_notify_center_on), map);
				} else {
					ArrayMap<String, Object> map = new ArrayMap<String, Object>();
					map.put(getString(R.string.label_user_setting_notify_center_off), MoTCAgent.getUmValue());
					MoTCAgent.onEvent(this, getString(R.string.event_user_center_detail),
							getString(R.string.label_user_setting_notify_center_off), map);
				}
				break;
			case R.id.notify_show:
				// Cleared so the popup's dismiss listener can tell whether a button was chosen.
				isPupCloseBtnClicked = false;
				// Turning on is sent at once; only turning off asks for confirmation first.
				showNotifyContentDialog(isChecked);
				break;
			case R.id.voice_receive:
				// A local-only setting: the change is logged, then saved to preferences with no
				// server call.
				if (isChecked) {
					MoTCAgent.onEvent(
							this,
							getString(R.string.event_user_center_detail),
							getString(R.string.label_user_setting_notify_center_voice_on));
				} else {
					MoTCAgent.onEvent(
							this,
							getString(R.string.event_user_center_detail),
							getString(R.string.label_user_setting_notify_center_voice_off));
				}
				onVoiceChanged(isChecked);
				break;
			case R.id.vibrate_receive:
				// Same as sound: logged, then stored locally by onVibrateChanged.
				if (isChecked) {
					MoTCAgent.onEvent(
							this,
							getString(R.string.event_user_center_detail),
							getString(R.string.label_user_setting_notify_center_vibrate_on));
				} else {
					MoTCAgent.onEvent(
							this,
							getString(R.string.event_user_center_detail),
							getString(R.string.label_user_setting_notify_center_vibrate_off));
				}
				onVibrateChanged(isChecked);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 通知接收开关选项Pup提示
	 */
	private void showNotifyPupDialog(final boolean isChecked) {
		// Position 0 confirms switching off and sends it to the server; position 1 cancels and
		// turns the switch back on. Both set isPupCloseBtnClicked and reattach the listener
		// removed before the popup opened.
		PupDialog pupDialog = new PupDialog(this);
		pupDialog.setPup(
				14,
				new PupDialog.PupEvent() {

					@Override
					public void onEventItemClick(PupDialog dialog, View v,
							int position) {
						if (position == 0) {
							isPupCloseBtnClicked = true;
							notifyReceive
									.setOnCheckedChangeListener(NewsNotificationActivity.this);
							updateNotifySwitchState(isChecked);
							MoTCAgent.onEvent(
									NewsNotificationActivity.this,
									getString(R.string.event_user_center_detail),
									getString(R.string.label_user_setting_notify_center_rec_off));
						} else if (position == 1) {
							isPupCloseBtnClicked = true;
							notifyReceive
									.setOnCheckedChangeListener(NewsNotificationActivity.this);
							notifyReceive.setChecked(!isChecked);
						}
					}
				}, R.color.text_notification_pup_item);
		// Runs however the popup closes. If no button was chosen, it reverts the switch, which
		// puts it back on because isChecked is false on this path.
		pupDialog
				.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						notifyReceive
								.setOnCheckedChangeListener(NewsNotificationActivity.this);
						if (!isPupCloseBtnClicked) {
							notifyReceive.setChecked(!isChecked);
						}
					}
				});
		pupDialog.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
				0);
	}

	/**
	 * 通知内容开关选项Pup提示
	 */
	private void showNotifyContentDialog(final boolean isChecked) {
		// Turning show-content on needs no confirmation.
		if (isChecked) {
			updateNotifyContentState(isChecked);
		} else {
			PupDialog pupDialog = new PupDialog(this);
			pupDialog.setPup(30,
					new PupDialog.PupEvent() {

						@Override
						public void onEventItemClick(PupDialog dialog, View v,
								int position) {
							if (position == 0) {
								isPupCloseBtnClicked = true;
								notifyShowContent
										.setOnCheckedChangeListener(NewsNotificationActivity.this);
								updateNotifyContentState(isChecked);
							} else if (1 == position) {
								// Cancel leaves the flag false, so the dismiss listener also sets
								// the switch back on; both calls set the same value.
								isPupCloseBtnClicked = false;
								notifyShowContent
										.setOnCheckedChangeListener(NewsNotificationActivity.this);
								notifyShowContent.setChecked(true);
							}
						}
					}, R.color.text_notification_pup_item);
			pupDialog
					.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							notifyShowContent
									.setOnCheckedChangeListener(NewsNotificationActivity.this);
							if (!isPupCloseBtnClicked) {
								notifyShowContent.setChecked(true);
							}
						}
					});
			pupDialog.showAtLocation(getWindow().getDecorView(),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	/**
	 * 显示进度条对话框
	 */
	private void showDialog() {
		// Created once and reused. A request made while it is showing leaves the single dialog up,
		// and the first dismissDialog closes it.
		if (progressDialog == null) {
			progressDialog = new CommonProgressDialog(this);
			progressDialog
					.setMessage(getString(R.string.setting_notify_synchro_doing));
		}
		if (progressDialog.isShowing()) {
			return;
		}
		progressDialog.show();
	}

	/**
	 * 取消进度条对话框
	 */
	private void dismissDialog() {
		// Returns without action when the dialog was never created or is already closed.
		if (progressDialog == null || !progressDialog.isShowing()) {
			return;
		}
		progressDialog.dismiss();
	}

	/**
	 * 更新接收通知开关状态
	 */
	private void updateNotifySwitchState(final boolean isNotify) {
		showDialog();
		// On success the switch is set to the requested value. On failure a toast is shown and the
		// switch is set to the opposite value, undoing the user's change.
		PMUserSetManager.getInstanct().setMsgNotifyState(isNotify,
				new SetNotifyListener() {

					@Override
					public void onSuccess(int code) {
						// Posted with runOnUiThread so that dismissing the dialog and changing the
						// switch run on the UI thread, whatever thread calls back.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissDialog();
								onNotifySwitchChanged(isNotify);
							}
						});
					}

					@Override
					public void onFail(int code, String message) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(NewsNotificationActivity.this,
										R.string.request_error,
										Toast.LENGTH_SHORT).show();
								dismissDialog();
								onNotifySwitchChanged(!isNotify);
							}
						});
					}
				});
	}

	/**
	 * 更新接收通知内容开关状态
	 */
	private void updateNotifyContentState(final boolean isNotify) {
		showDialog();
		// Same pattern as updateNotifySwitchState, applied to the show-content setting.
		PMUserSetManager.getInstanct().setMsgNotifyContentState(isNotify,
				new SetNotifyListener() {

					@Override
					public void onSuccess(int code) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissDialog();
								onNotifyContentChanged(isNotify);
							}
						});
					}

					@Override
					public void onFail(int code, String message) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(NewsNotificationActivity.this,
										R.string.request_error,
										Toast.LENGTH_SHORT).show();
								dismissDialog();
								onNotifyContentChanged(!isNotify);
							}
						});
					}
				});
	}

	/**
	 * 通知开关状态改变
	 */
	private void onNotifySwitchChanged(boolean isNotify) {
		notifyReceive.setChecked(isNotify);
	}

	/**
	 * 通知内容开关状态改变
	 */
	private void onNotifyContentChanged(boolean isNotify) {
		notifyShowContent.setChecked(isNotify);
	}

	/**
	 * 震动开关状态改变
	 */
	private void onVibrateChanged(boolean isNotify) {
		// Saves first, then sets the switch. After a press the switch already holds this value, so
		// setChecked fires no change there.
		SpfUtil.setValue(getApplicationContext(), SpfUtil.getSetVibrate(),
				isNotify);
		vibrateReceive.setChecked(isNotify);
	}

	/**
	 * 声音开关状态改变
	 */
	private void onVoiceChanged(boolean isNotify) {
		SpfUtil.setValue(getApplicationContext(), SpfUtil.getSetVoice(),
				isNotify);
		voiceReceive.setChecked(isNotify);
	}
}
