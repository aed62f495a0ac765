/*
 * Shows a shared location on a map when a location chat message is opened. initView reads the
 * coordinates, address, zoom, nickname and message packet id from the launching Intent, converts
 * the coordinates with PALocationUtils.encrypt and hands everything to the PAMapView. The map
 * view's resume, pause and destroy calls follow the activity lifecycle. A recall listener is
 * registered on the chat manager singleton; when a recall notice arrives for the same packet id, a
 * dialog is shown and confirming it closes the screen. The listener is removed again in onDestroy.
 */
package com.garnonia.mo.client.plugin.maplocation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.baseim.ImBaseActivity;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNotice;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;

/**
 * @description:这个类负责加载对位置消息点击后查看位置地图界面。
 */
@Instrumented
public class LocationLookActivity extends ImBaseActivity {
	private PAMapView mPAMapView;
	/**
	 * Packet id of the displayed message, taken from the Intent; when that extra is absent it
	 * stays null and recall notices never close this screen.
	 */
	private String currentMsgPacketId;
	/**
	 * Intent extra keys callers must use when starting this activity; the coordinates are read as
	 * doubles and the zoom as a float, so extras stored under other types fall back to the
	 * defaults.
	 */
	public static class Param{
		public static final String LATITUDE = "latitude"; 	//纬度
		public static final String LONGITUDE = "longitude"; //经度
		public static final String LOCATION_ADDRESS = "location_address"; //地址
		public static final String LOCATION_ZOOM = "location_zoom";	//缩放级别
		public static final String LOCATION_NICKNAME = "location_nickname";//命名
		public static final String INTENT_KEY_PACKETID = "packetid";
	} 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView sets currentMsgPacketId, which the listener from addListener compares against
		// later, and assigns mPAMapView, which onResume, onPause and onDestroy dereference.
		ActivityInfo.startTraceActivity(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_location_look);
		initView();
		addListener();
        ActivityInfo.endTraceActivity(getClass().getName());
	}
	
	private void initView() {
		setTitle(R.string.map_location_title);
		
		// 传过来的坐标点是加密的，这里还原它
		double[] ds = PALocationUtils.encrypt(
				getIntent().getDoubleExtra(Param.LATITUDE, -1),
				getIntent().getDoubleExtra(Param.LONGITUDE, -1));
		// Missing coordinate extras default to -1 before conversion, so the map receives the
		// converted value of (-1, -1) rather than an error.
		double latitude = ds[0];
		double longitude = ds[1];
		String locaAddress = getIntent().getStringExtra(
				Param.LOCATION_ADDRESS);
		// A missing zoom extra falls back to level 20.
		float zoom = getIntent().getFloatExtra(Param.LOCATION_ZOOM, 20);
		String locaNickname = getIntent().getStringExtra(
				Param.LOCATION_NICKNAME);
		currentMsgPacketId = getIntent().getStringExtra( Param.INTENT_KEY_PACKETID);
		
		mPAMapView = (PAMapView) findViewById(R.id.pa_mapview);
		// Address and nickname are passed as read and are null when their extras are absent.
		mPAMapView.initForLookLocation(latitude, longitude, locaAddress, zoom,
				locaNickname); 
	}

	@Override
	protected void onResume() {
		ActivityInfo.resumeActivity(getClass().getName(), getClass().getName());
		super.onResume();
		mPAMapView.onResume();
		ActivityInfo.endResumeTrace(getClass().getName());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in addListener on the shared chat manager.
		PMChatBaseManager.getInstace().removeRecallMsgNotificationListener();
		mPAMapView.onDestroy();
	}

	@Override
	public void onPause() {
		ActivityInfo.pauseActivity(getClass().getName());
		super.onPause();
		mPAMapView.onPause();
	}
	
	private void addListener() {
		PMChatBaseManager.getInstace().setRecallMsgNotificationListener(
				new PMChatBaseManager.RecallMsgNotificationListener() {
					@Override
					public void notification(String packetId, BaseChatMessage message) {
						// Only a notice whose command is RECALL_MSG and whose packet id matches
						// the displayed message has any effect; every other notification is
						// ignored.
						if (message instanceof ChatMessageNotice) {
							String cmd = ((ChatMessageNotice) message).getmCommand();
							if (cmd.equals("RECALL_MSG")) {
								if (currentMsgPacketId != null) {
									if (message.getMsgPacketId().equals(currentMsgPacketId)) {
										// The dialog is built and shown through runOnUiThread, so
										// the notification may be delivered on any thread.
										LocationLookActivity.this.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												new AlertDialog.Builder(LocationLookActivity.this)
														.setMessage(getString(R.string.msg_recall_alert))
														.setPositiveButton(getString(R.string.action_ok),
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(DialogInterface dialog,
																						int which) {
																		dialog.dismiss(); 
																		// Closes the map once the user acknowledges that the
																		// message was recalled.
																		finish();
																	}

																})
														.create().show();
											}
										});
									}
								}
							}
						}	
					}
				});
	}
}
