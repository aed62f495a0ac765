/*
 * Extends the camera QR scanner with decoding from a gallery picture and with routing of the
 * decoded text. A picked image goes to PhotoManageActivity for cropping, the cropped file is
 * decoded on a background executor, and handleDecodeResult posts the outcome to mHandler on the
 * main thread. In webview mode the raw text goes back to the caller. Otherwise, codes with a
 * person, group or public-account marker open the matching screen, and any other text is returned
 * as a url or text result. Failures from the group lookup come back to the caller through
 * setResult with success false.
 */
package com.garnonia.mo.client.module.mochatsession.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.ComScreenInfoUtils;
import com.garnonia.lib.androidtools.util.QrUtils;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.main.BackgroundHandler;
import com.garnonia.mo.client.module.mochat.activity.ChatActivity;
import com.garnonia.mo.client.module.mochat.activity.PublicAccountDetailActivity;
import com.garnonia.mo.client.module.mochat.activity.ScanAddGroupResultActivity;
import com.garnonia.mo.client.module.mochat.bean.GroupInfoBean;
import com.garnonia.mo.client.module.mochat.httpmanger.ScanAddGroupMemberTask;
import com.garnonia.mo.client.module.mochat.presenter.GroupChatPresenter;
import com.garnonia.mo.client.module.mochat.util.PictureUtil;
import com.garnonia.mo.client.module.mochat.view.photocut.PhotoManageActivity;
import com.garnonia.mo.client.module.mofriend.activity.PersonInfoActivity;
import com.garnonia.mo.client.plugin.qrcode.activity.CaptureActivity;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.core.im.utils.Base64;

@Instrumented
public class CodeScanActivity extends CaptureActivity {
	private static final int REQUEST_CODE_GALLERY = 2;
	private static final int REQUEST_PHOTO_RESULT = 3;
	private static final int PARSE_BARCODE_SUC = 300;
	private static final int PARSE_BARCODE_FAIL = 303;
	private ProgressDialog mProgress;
	private String photo_path;
	private Bitmap scanBitmap;
	/**
	 * Set only through the three-argument actionStart; when true, every decoded result is returned
	 * raw and the album button is hidden.
	 */
	private boolean isFromWebview = false;

	public static void actionStart(Context context) {
		Intent intent = new Intent(context, CodeScanActivity.class);
		context.startActivity(intent);
	}

	public static void actionStart(Fragment fragment, int requestCode) {
		Intent intent = new Intent(fragment.getActivity(), CodeScanActivity.class);
		fragment.startActivityForResult(intent, requestCode);
	}

	public static void actionStart(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, CodeScanActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void actionStart(Activity activity, int requestCode, boolean isFromWebview) {
		Intent intent = new Intent(activity, CodeScanActivity.class);
		intent.putExtra("isFromWebview", isFromWebview);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(getClass().getName());
		// Read before super.onCreate, then used to show or hide the album button.
		isFromWebview = getIntent().getBooleanExtra("isFromWebview",false);
		super.onCreate(savedInstanceState);
		if(isFromWebview){
			hideAlbumBtn();
		}else{
			showAlbumBtn();
		}
		ActivityInfo.endTraceActivity(getClass().getName());
	}

	public void onClickLeft(View view) {
		MoTCAgent.onEvent(this, getString(R.string.eventid_scan), getString(R.string.labelid_scan_back));
		finish();
	}

	public void onClickRight(View view) {
		MoTCAgent.onEvent(this, getString(R.string.eventid_scan), getString(R.string.labelid_scan_photo));
		Intent innerIntent = new Intent(Intent.ACTION_PICK, null);
		innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// The picked image comes back through onActivityResult under REQUEST_CODE_GALLERY.
		startActivityForResult(innerIntent, REQUEST_CODE_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_GALLERY:

					if (data != null) {
						String path = PictureUtil.getImageAbsolutePath(this, data.getData());
						//跳转到裁剪界面
						Intent intent = new Intent(this, PhotoManageActivity.class);
						intent.putExtra("path", path);
						int width = ComScreenInfoUtils.getScreenWidth(this);
						intent.putExtra("extra_width", width);
						// Both extras carry the screen width, so the crop request is square.
						int height = ComScreenInfoUtils.getScreenWidth(this);
						intent.putExtra("extra_height", height);
						startActivityForResult(intent, REQUEST_PHOTO_RESULT);
					}

					break;
				case REQUEST_PHOTO_RESULT:

					if (data != null) {
						photo_path = data.getStringExtra("path");
						if (!TextUtils.isEmpty(photo_path)) {
							// Not cancelable, so it stays up until mHandler dismisses it on either
							// outcome message.
							mProgress = new ProgressDialog(this);
							mProgress.setMessage(getString(R.string.qr_scanning));
							mProgress.setCancelable(false);
							mProgress.show();
							// 开始解析图片
							new MoAsyncTask<Void, Void, Void>(new MoAsyncTask.Tracker()) {
								@Override
								protected Void doInBackground(Void... params) {
									//扫呀扫就开始扫描图片
									String result = decodeImage(photo_path);
									// Called off the main thread; handleDecodeResult only posts
									// messages, so all UI work happens in mHandler.
									handleDecodeResult(true, result);
									return null;
								}
							}.execute(BackgroundHandler.getExecutor());
						}
					}

					break;
			}
		}

	}

	private void addContactOrGroup(String result) {
		if (!TextUtils.isEmpty(result)) {
			// Keeps the text after the first '@'. With no '@', indexOf gives -1 and the whole
			// string is kept; for example "a@XYZ" yields "XYZ".
			int index = result.indexOf('@');
			String qrCode = result.substring(index + 1, result.length());
			String cipher = null;
			try {
				// A failed decode leaves cipher null.
				cipher = new String(Base64.decode(qrCode));
			} catch (IllegalArgumentException e) {
				// 非Base64内容：群码、公众号码不处理
			}
			// Person codes are checked first and use the raw text after '@', so they work even
			// when it is not Base64. Group and public-account codes need the decoded form and are
			// dropped otherwise.
			if (result.contains("person.pingan.com@")) {
				handlePersonalQRCode(1, qrCode);
			} else if (cipher == null) {
				// Returns without feedback, and the scanner stays open.
				return;
			} else if (result.contains("conference.pingan.com@")) {
				handleGroupQRCode(1, cipher);
			} else if (result.contains("txt.public.pingan@")) {
				handlePublicDecode(cipher);
			}
		}
	}

	private void handlePersonalQRCode(long myScganId, String userId) {
		PersonInfoActivity.actionStart(this, userId, true);
	}

	private void handleGroupQRCode(final long myScganId, final String groupId) {
		//先拿到群聊基本信息
		new ScanAddGroupMemberTask(this, myScganId, groupId, new GroupChatPresenter.GroupChatInfoListener() {

			@Override
			public void queryGroupInfoSuccess(GroupInfoBean groupInfoBean) {
				// A missing bean or an empty member icon list is treated as a dissolved group.
				if (groupInfoBean == null || groupInfoBean.value == null || groupInfoBean.value.memberIcon == null || groupInfoBean.value.memberIcon.size() == 0) {
					String error = getString(R.string.qrcode_scan_group_dissolve_result);
					handlerError(error);
				} else {
					// With result code 200, members go straight to the chat, typed "secret" for
					// time-limited groups and "room" otherwise, and non-members get the join
					// screen.
					if (groupInfoBean == null || groupInfoBean.getResultCode() == 200) {
						if (groupInfoBean.value.isGroupMember) {
							String type = groupInfoBean.value.isLimitTime ? "secret" : "room";
							ChatActivity.actionStart(CodeScanActivity.this, groupId, type, groupInfoBean.value.groupName, "", "");
						} else {
							ScanAddGroupResultActivity.actionStart(CodeScanActivity.this, myScganId, groupId, groupInfoBean);
						}
					} else {
						// Any other code reports a server-data error, with a more specific message
						// for 500.
						String error = getString(R.string.login_error_server_data);
						if (groupInfoBean.getResultCode() == 500) {
							error = getString(R.string.query_group_detail_list_error);
						}
						handlerError(error);
					}

				}
			}

			@Override
			public void queryGroupInfoError() {
				handlerError(getString(R.string.login_error_server_data));
			}
		}).executeParallel();
	}

	/**
	 * Reports the error to the caller as RESULT_OK with success false and the message under
	 * "error", then closes the scanner.
	 */
	private void handlerError(String error) {
		Intent intent = new Intent();
		intent.putExtra("error", error);
		intent.putExtra("success", false);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * 重写父类的handleDecodeResult方法
	 */
	@Override
	protected void handleDecodeResult(boolean fromPhoto, String result) {

		// A null result means nothing was found; the fromPhoto flag only chooses the analytics
		// event id.
		if (result != null) {
			if (fromPhoto) {
				MoTCAgent.onEvent(this, getString(R.string.eventid_scan_photo), getString(R.string.labelid_scan_photo_decode_success));
			} else {
				MoTCAgent.onEvent(this, getString(R.string.eventid_scan), getString(R.string.labelid_scan_photo_decode_success));

			}
			Message.obtain(mHandler, PARSE_BARCODE_SUC, result).sendToTarget();
		} else {
			Message.obtain(mHandler, PARSE_BARCODE_FAIL, getString(R.string.qr_not_find)).sendToTarget();
		}
	}

	private void handlePublicDecode(String url) {
		// An id containing '@' is reduced to its username part before the account page opens;
		// other values pass as they are.
		PublicAccountDetailActivity.actionStart(CodeScanActivity.this, !TextUtils.isEmpty(url)
				&& url.contains("@") ? JidManipulator.Factory.create().getUsername(url) : url);
	}

	/**
	 * Created during construction, so it handles messages on the thread that built the activity.
	 * Every message first dismisses the progress dialog.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}

			switch (msg.what) {
				case PARSE_BARCODE_SUC:

					// Webview callers get the raw text with success true, without marker routing.
					if (isFromWebview) {
						String result = (String) msg.obj;
						Intent intent = new Intent();
						intent.putExtra("qr_result", result);
						intent.putExtra("success", true);
						setResult(Activity.RESULT_OK, intent);
						finish();
					} else {
						String result = (String) msg.obj;

						// Only texts with one of the three app markers are re-encoded with
						// QrUtils.rencode and routed.
						if (result != null && (result.contains("txt.public.pingan@") || result.contains("conference.pingan.com@") || result.contains("person.pingan.com@"))) {
							result = QrUtils.rencode(result);
							addContactOrGroup(result);
						} else {
							Intent intent = new Intent();
							intent.putExtra("qr_result", result);
							// The "http" prefix also matches "https" links.
							if (result != null && result.startsWith("http")) {
								intent.putExtra("type", "url");
							} else {
								intent.putExtra("type", "text");
							}
							intent.putExtra("success", true);
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					}
					break;
				case PARSE_BARCODE_FAIL:
					// Shows the not-found message and leaves the scanner open.
					Toast.makeText(CodeScanActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
					break;
			}
		}
	};
}
