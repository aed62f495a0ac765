/*
 * Shows the add-contact screen and turns taps on its rows into navigation. The search box opens
 * AddContactSearchActivity once the title bar has slid away. The face-to-face row opens
 * FaceToFaceGroupPassword, the scan row opens the code scanner, and the public-account row opens
 * its search. The launch type read in onCreate only chooses which analytics event id is logged
 * with each tap. The scanner is started with request code 10, and onActivityResult turns its reply
 * into a dialog that either opens a scanned URL or copies scanned text. onResume brings the title
 * bar back if a search left the layout shifted up.
 */
package com.garnonia.mo.client.module.mofriend.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.CameraUtils;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.BaseActivity;
import com.garnonia.mo.client.commons.modialog.CommonDialog;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.activity.PublicAccountSearchActivity;
import com.garnonia.mo.client.module.mochatsession.activity.CodeScanActivity;
import com.garnonia.mo.client.widgets.views.TitleController;

/**
 * 添加好友/群
 */
@Instrumented
public class AddContactActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Values of the "type" extra. They only select which analytics event id is logged per tap, and
	 * FROM_SESSION_FRAGMENT is used when the extra is missing.
	 */
	public static final int FROM_SESSION_FRAGMENT = 0;
	public static final int FROM_FRIEND_FRAGMENT = 1;

	private View root;
	private View headTileContainer;
	private TitleController banner;
	private TextView tvBack;
	/** 搜索框点击区域 */
	private View searchView;

	/** item: 面对面建群 */
	private RelativeLayout contactIcGroup;

	/** item: 扫一扫 */
	private RelativeLayout contactIcScan;

	/** item: 二维码 */
	private TextView qrCodeContainer;
    
    /**
     * Launch source, one of the FROM_ constants. For any other value, the rows that check it log
     * no event but still navigate.
     */
    private int type;
	
    public static void actionStart(Context context, int type) {
		Intent intent = new Intent(context, AddContactActivity.class);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(getClass() .getName());
		super.onCreate(savedInstanceState);
		// Runs before initView because a window feature has to be requested before setContentView
		// is called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        type = getIntent().getIntExtra("type", FROM_SESSION_FRAGMENT);
		initView();
		initData();
		ActivityInfo.endTraceActivity(getClass() .getName());
	}

	public void initView() {
		setContentView(R.layout.activity_add_contact);
		// The first child of the content frame is the inflated layout root. TitleController slides
		// it together with the title container, and onResume reads its Y position to tell whether
		// it is still shifted.
		root = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
		headTileContainer = root.findViewById(R.id.add_contact_title_container);
		banner = new TitleController(this, root, headTileContainer);
		tvBack = (TextView) root.findViewById(R.id.back_left_container);
		tvBack.setOnClickListener(this);
		searchView = findViewById(R.id.search_root);
        TextView tv = (TextView) searchView.findViewById(R.id.search_tip);
        tv.setText(R.string.contact_search_person_hint);
        tv.setGravity(Gravity.LEFT);
        searchView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			    CrashTrail.getInstance().onClickEventEnter(arg0, AddContactActivity.class);
				searchContactOrGroup();
			}
		});
		setTitle(getResources().getString(R.string.contact_add_title));
		contactIcGroup = (RelativeLayout) findViewById(R.id.contact_ic_group);
		contactIcScan = (RelativeLayout) findViewById(R.id.contact_ic_scan);

		findViewById(R.id.contact_public_account).setOnClickListener(this);
		qrCodeContainer = (TextView) findViewById(R.id.my_qr_code_container);

		contactIcGroup.setOnClickListener(this);
		contactIcScan.setOnClickListener(this);
		qrCodeContainer.setOnClickListener(this);
	}

	public void initData() {
	}

	/**
	 * Hides the title bar first, and only when that animation ends logs the search event and opens
	 * the search screen. The event id depends on type, while the label is the same either way.
	 */
	protected void searchContactOrGroup() {
		banner.dismiss(new TitleController.AnimationCallback() {
			
			@Override
			public void onAnimationEnd() {
				if (type == FROM_FRIEND_FRAGMENT) {
					MoTCAgent.onEvent(AddContactActivity.this, getString(R.string.eventid_address_book_rightadd),
						getString(R.string.labelid_rightadd_addfirend_serch));
				} else if (type == FROM_SESSION_FRAGMENT) {
					MoTCAgent.onEvent(AddContactActivity.this, getString(R.string.labelid_rightadd_addfirend),
						getString(R.string.labelid_rightadd_addfirend_serch));
				}
				AddContactSearchActivity.actionStart(AddContactActivity.this);
			}
		});
	}

	@Override
	protected void onResume() {
		ActivityInfo.resumeActivity(getClass() .getName(), getClass() .getName());
		super.onResume();
		// A negative Y means the layout is still moved up by the dismiss in searchContactOrGroup.
		// Showing the banner with the content frame's top padding restores it when the user comes
		// back; at Y of 0 or above nothing changes.
		if (root.getY() < 0) {
			final View topView = getWindow().getDecorView().findViewById(android.R.id.content);
			banner.show(topView.getPaddingTop());
		}
		ActivityInfo.endResumeTrace(getClass() .getName());
	}

	@Override
	public void onClick(View v) {
	    CrashTrail.getInstance().onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.back_left_container:
			finish();
			break;
		case R.id.contact_ic_group:
                if (type == FROM_FRIEND_FRAGMENT)  {
                    MoTCAgent.onEvent(this, getString(R.string.eventid_address_book_rightadd),
                            getString(R.string.labelid_address_book_face_to_face_create_group));
                } else if (type == FROM_SESSION_FRAGMENT) {
                    MoTCAgent.onEvent(this, getString(R.string.labelid_rightadd_addfirend),
                            getString(R.string.labelid_address_book_face_to_face_create_group));
                }
				Intent inte = new Intent(this, FaceToFaceGroupPassword.class);
				inte.putExtra("chatType", "no_limit");
				startActivity(inte);
			break;
		case R.id.contact_ic_scan:
			// The scanner opens only when the camera can be used. Otherwise a toast asks for the
			// camera permission and no event is logged.
			if (CameraUtils.isCameraCanUse()) {
			    if (type == FROM_FRIEND_FRAGMENT)  {
                    MoTCAgent.onEvent(this, getString(R.string.eventid_address_book_rightadd),
                            getString(R.string.labelid_address_book_scan));
                } else if (type == FROM_SESSION_FRAGMENT) {
                    MoTCAgent.onEvent(this, getString(R.string.labelid_rightadd_addfirend),
                            getString(R.string.labelid_address_book_scan));
                }
				// Request code 10 is the value onActivityResult checks to recognise the scan
				// reply.
				CodeScanActivity .actionStart(this, 10);
			} else {
				Toast.makeText(this, getString(R.string.permission_check_camera),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.contact_public_account:
			PublicAccountSearchActivity.actionStart(this);
			MoTCAgent.onEventWithParam(this, getString(R.string.event_add_contact), getString(R.string.label_public_account));
			break;
		case R.id.my_qr_code_container:
            if (type == FROM_FRIEND_FRAGMENT)  {
                MoTCAgent.onEvent(this, getString(R.string.eventid_address_book_rightadd),
                        getString(R.string.labelid_address_book_my_qrcode));
            } else if (type == FROM_SESSION_FRAGMENT) {
                MoTCAgent.onEvent(this, getString(R.string.labelid_rightadd_addfirend),
                        getString(R.string.labelid_address_book_my_qrcode));
            }
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only replies to request code 10 that carry data are handled, and resultCode is not
		// looked at. A reply without a "success" extra counts as a success.
		if (requestCode == 10 && data != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			if (data.getBooleanExtra("success", true)) {
				final String result = data.getStringExtra("qr_result");
				builder.setMessage(result);
				builder.setNegativeButton(R.string.qrcode_scan_close,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int which) {
								d.dismiss();
							}
						});
				// This local type shadows the launch-type field and holds the scanned content's
				// kind. "url" switches the positive button to open-link; any other value, or null,
				// gives copy-text.
				final String type = data.getStringExtra("type");
				int positiveButton = type != null && "url".equals(type) ? R.string.qrcode_scan_open_link
						: R.string.qrcode_scan_copy_text;
				builder.setPositiveButton(positiveButton,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int which) {
								if ("url".equals(type)) {
									openURL(result);
								} else {
									copyText(result);
								}
							}
						});
			} else {
				builder.setMessage(data.getStringExtra("error"));
				builder.setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}
			// Not cancelable, so the dialog closes only through its buttons.
			builder.setCancelable(false);
			builder.create().show();
		}
	}

	@SuppressWarnings("deprecation")
	void copyText(String msg) {
		// Copies the trimmed text as a plain clip with an empty label. Success is reported when
		// the clipboard holds a primary clip right afterwards.
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("", msg.trim());
		clipboard.setPrimaryClip(clip);
		if (clipboard.hasPrimaryClip()) {
			Toast.makeText(AddContactActivity.this, R.string.copy_successful,Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(AddContactActivity.this, R.string.copy_fail, Toast.LENGTH_SHORT).show();
		}
	}

	final void openURL(String uriString) {
		if (uriString.startsWith("HTTP://")) {
			uriString = "http" + uriString.substring(4);
		} else if (uriString.startsWith("HTTPS://")) {
			uriString = "https" + uriString.substring(5);
		}
		launchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uriString)));
	}

	/**
	 * If no activity can handle the intent, a dialog with the app name and a failure message is
	 * shown instead of letting the exception escape.
	 */
	final void launchIntent(Intent intent) {
		try {
			rawLaunchIntent(intent);
		} catch (ActivityNotFoundException ignored) {
			CommonDialog dialog = new CommonDialog(this);
			dialog.setTitle(R.string.app_name);
			dialog.setMessage(getString(R.string.msg_intent_failed));
			dialog.setOnClickListener((DialogInterface.OnClickListener) this);
			dialog.setOnCancelListener((DialogInterface.OnCancelListener) this);
			dialog.show();
		}
	}

	final void rawLaunchIntent(Intent intent) {
		if (intent != null) {
			// A null intent is ignored. Otherwise FLAG_ACTIVITY_NEW_DOCUMENT opens the target as
			// its own document task in recents.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			startActivity(intent);
		}
	}

}
