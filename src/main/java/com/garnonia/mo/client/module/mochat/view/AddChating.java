/*
 * Shows a drop-down popup menu under an anchor view for starting a new chat and dims the host
 * activity's window while the menu is open. ShowUp builds the PopupWindow on its first call from a
 * layout whose meeting, scan and add-friend rows are hidden. It sizes the popup to its content,
 * anchors it and halves the window alpha. Clicking a row logs an analytics event, opens contact
 * selection for the two chat rows, then dismisses the popup, and onDismiss restores full alpha.
 * The context must be an Activity, because both the dimming and the activity start cast it to one.
 */
package com.garnonia.mo.client.module.mochat.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.baseim.ImBaseFragment;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mofriend.contact.SelectContactCreateChatNewActivity;

@Instrumented
public class AddChating implements View.OnClickListener,PopupWindow.OnDismissListener {
	private Context context;
	/**
	 * Created on the first ShowUp and reused by every later call, so its content, listeners and
	 * size are fixed the first time.
	 */
	private PopupWindow window;
	private View mParent;
	private long mAccountId;
	private ImBaseFragment mFragment;
	
	public AddChating(Context context,View v,ImBaseFragment f,long accountId) {
		this.context = context;
		this.mParent = v;
		this.mFragment = f;
		this.mAccountId = accountId;
	}

	public void ShowUp() {
		// Any exception while inflating, building or showing is caught and dropped, so the caller
		// gets no signal that the popup did not appear.
		try {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.popup_session_add, null,
					false);

			if (window == null) {

				view.findViewById(R.id.item_create_talk_container)
						.setOnClickListener(this);
				view.findViewById(R.id.item_create_talk_private)
						.setOnClickListener(this);
				view.findViewById(R.id.item_add_friend_container)
						.setOnClickListener(this);
				view.findViewById(R.id.item_add_qrcode_scan).setOnClickListener(
						this);
				view.findViewById(R.id.item_add_air_meeting).setOnClickListener(
						this);
				view.findViewById(R.id.item_add_video_meeting).setOnClickListener(
						this);
				
				
				// These rows are hidden before measuring, so the popup's measured size leaves them
				// out.
				UiUtilities.setVisibilitySafe(view.findViewById(R.id.item_add_video_meeting), View.GONE);
				UiUtilities.setVisibilitySafe(view.findViewById(R.id.item_add_air_meeting), View.GONE);
				UiUtilities.setVisibilitySafe(view.findViewById(R.id.item_add_qrcode_scan), View.GONE);
				UiUtilities.setVisibilitySafe(view.findViewById(R.id.item_add_friend_container), View.GONE);
				
				// UNSPECIFIED specs let the content take its natural size, which then becomes the
				// popup's width and height.
				int w = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				int h = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				view.measure(w, h);
				window = new PopupWindow(view, view.getMeasuredWidth(),view.getMeasuredHeight());
				window.setOnDismissListener(this);
			}
			window.setFocusable(true);
			window.setTouchable(true);
			window.setOutsideTouchable(true);

			// A fully transparent background drawable is set so that touches outside the popup can
			// dismiss it without anything being drawn behind the content.
			PaintDrawable dw = new PaintDrawable(0x00000000);
			window.setBackgroundDrawable(dw);
			// The negative x offset shifts the popup left of the anchor's left edge by the
			// configured dimension.
			window.showAsDropDown(mParent, -context.getResources().getDimensionPixelSize(R.dimen.popup_session_menu_marging), 0);
			window.update();

			// Dimming runs only after the popup is shown, and onDismiss undoes it.
			setBackgroundAlpha(0.5f);
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onClick(View v) {
		CrashTrail.getInstance().onClickEventEnter(v, AddChating.class);
		switch (v.getId()) {
		
		case R.id.item_create_talk_container:
			// 创建讨论组

			MoTCAgent
					.onEvent(context, context.getString(R.string.eventid_rightadd), context.getString(R.string.labelid_rightadd_addgroup));
			// The argument is passed through as is; the private-chat branch below passes limit
			// instead.
			SelectContactCreateChatNewActivity
					.actionStart((Activity) context,"no_limit");
			
			break;
		case R.id.item_create_talk_private:
			// create private chat

			MoTCAgent
					.onEvent(context, context.getString(R.string.eventid_rightadd), context.getString(R.string.labelid_rightadd_privatechat));
			SelectContactCreateChatNewActivity
					.actionStart((Activity) context,"limit");
			break;
		// The meeting rows only log an event and open nothing.
		case R.id.item_add_air_meeting:
			MoTCAgent.onEvent(context, context.getString(R.string.eventid_rightadd),
					context.getString(R.string.create_meeting_home_create_meeting));
			
			break;
		case R.id.item_add_video_meeting:
			MoTCAgent.onEvent(context, context.getString(R.string.event_video_meeting_message),
					context.getString(R.string.event_video_meeting_phone));
			
			break;
		default:
			break;
		}

		// This runs for every click, including rows with no case, and the dismissal calls
		// onDismiss, which restores the window alpha.
		if (window != null && window.isShowing()) {
			window.dismiss();
		}

	}

	@Override
	public void onDismiss() {
		setBackgroundAlpha(1f);
	}

	/**
	 * 设置添加屏幕的背景透明度
	 */
	private void setBackgroundAlpha(float bgAlpha) {
		// The alpha applies to the whole activity window, so 0.5 dims everything under the popup
		// and 1 returns it to normal.
		WindowManager.LayoutParams lp = ((Activity) context).getWindow()
				.getAttributes();
		lp.alpha = bgAlpha;
		((Activity) context).getWindow().setAttributes(lp);
	}

}
