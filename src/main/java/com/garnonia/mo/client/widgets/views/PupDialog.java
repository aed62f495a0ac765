/*
 * Shows a full-width action menu and calls back with the index of the tapped button. The ID
 * constants select an entry in two string arrays: one gives the button labels separated by "/",
 * and the other gives an optional message shown above them. Opening through either show method
 * first adds a translucent mask window under the popup using the anchor's window token. dismiss
 * removes that mask. Item buttons are tagged 0..n-1 and the cancel button is tagged n. Clicks
 * dismiss the popup before passing the tag to PupEvent.
 */
package com.garnonia.mo.client.widgets.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;

@Instrumented
public class PupDialog extends PopupWindow implements View.OnClickListener {
	
	private View contentView;

	/**
	 * The ID values are positions in the pupwindow_contents and pupwindow_messages arrays. Their
	 * order must match the order of entries in those arrays.
	 */
	public static final int ID_CALL = 0;

	public static final int ID_PICK_PHOTO = ID_CALL + 1;

	public static final int ID_CLEAR_IM_RECORD = ID_CALL + 2;

	public static final int ID_DELETE_FRIEND = ID_CALL + 3;

	public static final int ID_QUIT_GROUP = ID_CALL + 4;
	public static final int ID_CONTACT_MORE1 = ID_CALL + 5;
	public static final int ID_CONTACT_MORE2 = ID_CALL + 6;
	public static final int ID_VOICE_HELPER = ID_CALL + 7;
	public static final int ID_BUSINESS_CARD = ID_CALL + 8;
	public static final int ID_VOTE = ID_CALL + 9;
	public static final int ID_VOTE_RESULT = ID_CALL + 10;
	public static final int ID_LOTTER_DETAIL = ID_CALL + 11;
	public static final int ID_LOTTER_DRAFT = ID_CALL + 12;
	public static final int ID_LOTTER_FINISH = ID_CALL + 13;
	public static final int ID_CLOSE_NOTIFY = ID_CALL + 14;
	public static final int ID_MAIL_NOTIFY = ID_CALL + 15;
	public static final int ID_MAIL_zipPic = ID_CALL + 16;
	public static final int ID_CONTACT_MORE3 = ID_CALL + 17;
	public static final int ID_CONTACT_CHAT = ID_CALL + 18;
	public static final int ID_CHAT_MESSAGE_DELETE = ID_CALL + 19;
	public static final int ID_CHAT_MESSAGES_FORWARD = ID_CALL + 20;
	public static final int ID_MAIL_FORWARD = ID_CALL + 21;
	public static final int ID_MAIL_FORWARD_GROUP = ID_CALL + 22;
	public static final int ID_MAIL_FORWARD_SINGLE = ID_CALL + 23;
	public static final int ID_MSG_RECALL = ID_CALL + 24;
	public static final int ID_MAP_FORWARD = ID_CALL + 25;
	public static final int ID_CALL1 = ID_CALL + 26;
	public static final int ID_FORWARD_ONLY_BY_ITEM = ID_CALL + 27;
	public static final int ID_CLOSE_AUDIO_NOTIFY = ID_CALL + 28;
	public static final int ID_FORWARD_ONLY_COMB = ID_CALL + 29;
	public static final int ID_CLOSE_NOTIFY_CONTENT = ID_CALL + 30;

	protected Context context;

	private String[] contents;

	private String[] messages;

	private PupEvent pupEvent;

	private int pupid;

	private int textColor;

	/**
	 * The constants are button positions within particular menus. They repeat, such as many zeros,
	 * because each menu numbers its own buttons from 0. They are compared with the index passed to
	 * onEventItemClick.
	 */
	public interface PupEvent {
		int SEND_MSG = 0;

		int QUIT_GROUP = 0;

		int DELETE_FRIEND = 0;

		int CLEAR_IM_RECORD = 0;

		int SEND_CALL = 1;

		int PICK_PHOTO_CAMARE = 0;
		int PICK_PHOTO_GALLERY = 1;

		int ADD_CONTACT_TO_PHONE = 0;

		int CONTACT_MORE1_ADD2PHONE = 1;
		int CONTACT_MORE1_ADD = 0;

		int CONTACT_MORE2_ADD2PHONE = 1;
		int CONTACT_MORE2_DELETE = 0;

		int CALL_PHONE1 = 0;
		int CALL_SEND_MSG1 = 1;
		int CALL_COPY_NUM1 = 2;

		int CALL_NET = 0;
		int CALL_PHONE = 1;
		int CALL_SEND_MSG = 2;
		int CALL_COPY_NUM = 3;

		int CARD_EDIT = 0;
		int CARD_SEND = 1;

		int VOTE_DELETE = 0;

		int VOTE_RESILT_EMAIL = 0;

		int PICK_EDIT_LOTTER = 0;
		int PICK_CANCSEL_LOTTER = 1;

		int PICK_SAVE_DRAFT_LOTTER = 0;
		int PICK_EDIT_LOTTER_FINISHED = 0;
		int PICK_NOT_DRAFT_LOTTER = 1;
		int PICK_CANCEL_DRAFT_LOTTER = 2;

		int NOTIFY_CLOSE_BUTTON_ALERT = 0;
		int NOTIFY_CLOSE_CANCEL = 1;

		int BIRTHDAY_CELEBRATE_SWITCH = 0;

		// Mail picture zip.
		int MOMAIL_PIC_SMALL = 0;
		int MOMAIL_PIC_MID = 1;
		int MOMAIL_PIC_LARGE = 2;

		int MOMAIL_PHOTO = 0;
		int MOMAIL_CAMERA = 1;
		int MOMAIL_FILE = 2;

		// Contacts more.
		int CONTACT_CHAT_NORMAL = 0;
		int CONTACT_CHAT_PRIVATE = 1;

		int ID_CHAT_MESSAGE_DELETE_CONFIRM = 0;
		int ID_CHAT_MEASSAGE_FORWARD_ITEM_BY_ITEM = 0;
		int ID_CHAT_MEASSAGE_FORWARD_CONBINE = 1;

		int ID_MAIL_MEASSAGE_FORWARD_OTHERS = 1;
		int ID_MAIL_MEASSAGE_FORWARD_GROUP_MEMBER = 0;
		// 部门转发
		int ID_MAIL_MEASSAGE_FORWARD_SINGLE_OTHERS = 1;
		// 单人转发
		int ID_MAIL_MEASSAGE_FORWARD_SINGLE = 0;

		int ID_MSG_RECALL_OK = 0;
		int ID_MSG_RECALL_CANCEL = 1;

		int ID_MAP_FORWARD_BAIDU = 0;
		int ID_MAP_FORWARD_GAODE = 1;
		
		// 邮件管家 item by item, 不转发本省
		int MOMAIL_FORWARD_ITEM = 0;
		int MOMAIL_NO_FORWARD_ITEM = 1;

		void onEventItemClick(PupDialog instance, View currentView, int index);
	}

	public PupDialog(Context context) {
		super();
		this.context = context;
		wm = (WindowManager) (context.getSystemService(Context.WINDOW_SERVICE));
		Resources resources = context.getResources();
		contents = resources
				.getStringArray(R.array.pupwindow_contents);
		messages = resources
				.getStringArray(R.array.pupwindow_messages);

		setContentView(View.inflate(context, R.layout.cpopupwindow_layout,
				null));
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Outside touches are delivered and, together with the non-null background, let the
		// interceptor below see ACTION_OUTSIDE.
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		this.setBackgroundDrawable(context.getResources().getDrawable(
				android.R.color.transparent));
		setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					// Goes through the overridden dismiss, so an outside tap also removes the
					// mask.
					dismiss();
					return true;
				}
				return false;
			}
		});
		this.setAnimationStyle(R.style.AnimBottom);
		contentView = getContentView();
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	private View maskView;
	private WindowManager wm;

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// The mask is added before the popup, so it is stacked beneath it. It needs the parent's
		// token to be attached as a panel of that window.
		IBinder token = parent.getWindowToken();
		addMaskView(token);
		super.showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		IBinder token = anchor.getWindowToken();
		addMaskView(token);
		super.showAsDropDown(anchor, xoff, yoff);
	}

	@Override
	public void dismiss() {
		removeMaskView();
		super.dismiss();
	}

	private void addMaskView(IBinder token) {
		WindowManager.LayoutParams maskParams = new WindowManager.LayoutParams();
		maskParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		maskParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		maskParams.format = PixelFormat.TRANSLUCENT;
		maskParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		maskParams.token = token;
		maskParams.windowAnimations = android.R.style.Animation_Toast;
		maskView = new View(context);
		// A translucent black layer that dims the screen behind the menu.
		maskView.setBackgroundColor(0x5F000000);
		maskView.setFitsSystemWindows(false);// 如果true,会为statusbar留位置
		maskView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// A back key received by the mask removes only the mask and consumes the key.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					removeMaskView();
					return true;
				}
				return false;
			}
		});

		wm.addView(maskView, maskParams);
	}

	private void removeMaskView() {
		// The null check lets dismiss run again after the mask is gone without trying to remove a
		// view twice.
		if (null != maskView) {
			wm.removeViewImmediate(maskView);
			maskView = null;
		}
	}

	public void setPup(int index, PupEvent pupEvent) {
		setPup(index, pupEvent, null);
	}

	/**
	 * textColor is a color resource id, resolved later with getColor. It stays set for later
	 * setPup calls on this instance. Values of 0 or less mean no explicit color.
	 */
	public void setPup(int index, PupEvent pupEvent, int textColor) {
		this.textColor = textColor;
		setPup(index, pupEvent, null);
	}

	public void setPup(int index, PupEvent pupEvent, String message) {
		setPup(index, pupEvent, null, message);
	}

	public void setPup(int index, PupEvent pupEvent, String[] names,
			String message) {
		this.pupEvent = pupEvent;
		this.pupid = index;

		// Without explicit names, the labels come from the resource entry. For example, "A/B/C"
		// gives three buttons indexed 0 to 2. An index outside the array throws.
		if (names == null) {
			names = contents[index].split("/");
		}
		// An empty message falls back to the resource message. If that is also empty, no message
		// is shown.
		if (TextUtils.isEmpty(message)) {

			message = messages[index];
		}

		init(context, pupEvent, names, message);

	}

	/**
	 * Labels come straight from the "/"-separated group string. The message is used without
	 * fallback. pupid is left as it was, which affects the red colouring in init.
	 */
	public void setPup(PupEvent pupEvent, String group, String message) {
		this.pupEvent = pupEvent;
		String[] items = group.split("/");
		init(context, pupEvent, items, message);
	}

	private void init(Context context, PupEvent pupEvent, String[] items,
			String message) {
		// When a message is shown it sits above the buttons, so the first button does not get the
		// rounded top background.
		boolean bShowMsg = !TextUtils.isEmpty(message) ? true : false;
		ViewGroup rootView = (ViewGroup) getContentView();
		LinearLayout group = (LinearLayout) rootView
				.findViewById(R.id.pop_layout);
		for (int i = 0; i < items.length; i++) {
			View view = createBotton(context, group, items[i], i);
			if (i == 0 && !bShowMsg) {
				view.setBackgroundResource(R.drawable.pup_menu_item_first_bg);
			}
			// With a single button this overrides the first-item background chosen above.
			if (i == items.length - 1) {
				view.setBackgroundResource(R.drawable.pup_menu_item_last_bg);
			}
			Button button = (Button) view;
			// When no text color was given, this sets the color, red for
			// ID_CHAT_MESSAGE_DELETE and blue otherwise.
			if (textColor <= 0 && ID_CHAT_MESSAGE_DELETE == pupid) {
				button.setTextColor(context.getResources().getColor(
						R.color.color_FE3824));
			} else if (textColor <= 0) {
				button.setTextColor(context.getResources().getColor(
						R.color.color_0076FF));
			}
			group.addView(view);
		}
		View btnLayoutItem = rootView.findViewById(R.id.pup_cancel_button);
		// The cancel button reports the index one past the last item. With three items, the items
		// report 0 to 2 and cancel reports 3.
		btnLayoutItem.setTag(items.length);
		btnLayoutItem.setOnClickListener(this);

		if (bShowMsg) {
			TextView msgView = (TextView) rootView
					.findViewById(R.id.pop_message);
			msgView.setText(message);
			UiUtilities.setVisibilitySafe(msgView, View.VISIBLE);
		}
	}

	public Button createBotton(Context context, ViewGroup layout,
			String title, int id) {
		Button button = (Button) LayoutInflater.from(context)
				.inflate(R.layout.pup_menu_button, layout, false);
		button.setText(title);
		// The tag is the button's position and becomes the index passed to PupEvent.
		button.setTag(id);
		if (textColor > 0) {
			button.setTextColor(context.getResources().getColor(
					textColor));
		}
		button.setOnClickListener(this);
		return button;
	}

	@Override
	public void onClick(View view) {
		CrashTrail.getInstance().onClickEventEnter(view, PupDialog.class);
		// Every clickable view here was tagged with an Integer. dismiss runs before the callback,
		// so the mask is already gone when the listener runs.
		int index = (Integer) view.getTag();
		dismiss();
		pupEvent.onEventItemClick(PupDialog.this, view, index);
	}

}
