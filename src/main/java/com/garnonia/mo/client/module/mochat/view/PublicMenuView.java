/*
 * Builds a row of menu buttons from a list of PublicButton items and turns taps into MenuCallback
 * calls. Each button's item is stored as its view tag. onClick reads the tag and either sends the
 * item's key, opens its URL with its name, or shows its sub_button list in a PopupWindow below the
 * button. Popup entries are wired to the same onClick, so tapping one closes the popup and then
 * dispatches that entry by its own type.
 */
package com.garnonia.mo.client.module.mochat.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.bean.PublicButton;
import com.pingan.core.im.utils.DeviceUtil;

import java.util.List;

@Instrumented
public class PublicMenuView extends LinearLayout implements View.OnClickListener {

	/**
	 * The constructor casts its context to Activity, so this view must be created with an
	 * Activity.
	 */
	private Activity activity;
	private MenuCallback menuCallback;
	/**
	 * The most recent popup from showMenuPop, dismissed at the start of every click.
	 */
	private PopupWindow window;

	public PublicMenuView(Context context,List<PublicButton> buttonList) {
		super(context);
		activity = (Activity) context;
		initView(buttonList);
	}

	private void initView(List<PublicButton> buttonList) {
        LayoutInflater inflater = activity.getLayoutInflater();
        for (PublicButton publicButton : buttonList) {
            View view = inflater.inflate(R.layout.chat_bottom_menu_button, this, false);
            TextView textView = (TextView) view.findViewById(R.id.tv_public_menu);
            textView.setText(publicButton.getName());
            // getType must be non-null here. Only items of type list show the tips image.
            if(publicButton.getType().equals("list")){
            	view.findViewById(R.id.imageview_tips).setVisibility(View.VISIBLE);
            }else{
            	view.findViewById(R.id.imageview_tips).setVisibility(View.GONE);
            }
            view.setTag(publicButton);
            view.setOnClickListener(this);
            addView(view);
        }
    }
	
	@Override
	public void onClick(View v) {
		CrashTrail.getInstance().onClickEventEnter(v ,PublicMenuView.class);
		PublicButton publicButton = (PublicButton) v.getTag();
		String type = publicButton.getType() ;
		
		 // Dismissing first means a tap on a popup entry closes the popup before its action runs.
		 if(null != window && window.isShowing()){
	         window.dismiss();
	     }
		 
		 // menuCallback must be set before any click of type click, view, message or link. click
		 // and message both send the key, view and link both open the URL, and other types are
		 // ignored.
		 switch (type) {
			case "click":
				menuCallback.onSendMessage(publicButton.getKey());
				break;
			case "view":
				menuCallback.moveToWebView(publicButton.getUrl(), publicButton.getName());
				break;
			case "message":
				menuCallback.onSendMessage(publicButton.getKey());
				break;
			case "link":
				menuCallback.moveToWebView(publicButton.getUrl(), publicButton.getName());
				break;
			case "list": 
				// 下拉式menu
				showMenuPop(v, publicButton.getSub_button());
				break;
			default:
				break; 
				
		 		} 
	}
	


	private void showMenuPop(View view, List<PublicButton> subList) {
		// A null or empty sub list shows nothing.
		if (subList != null && subList.size() > 0) {
			//定义PopupWindow的样式及点击事件
			window = initPopupWindow(subList);
			View contentView = window.getContentView();
	        // Measuring with 0 for both specs (unspecified) yields the content's natural width
	        // before the popup is shown.
	        contentView.measure(0, 0);
		    int contentWidth = contentView.getMeasuredWidth() ;
	        // Shifting left by half the width difference centers the popup under the button:
	        // content 300 and button 200 give a shift of 50.
	        int deltaWidth = (contentWidth - view.getWidth()) / 2 ;

	        int[] location = new int[2];
	        view.getLocationOnScreen(location);
	        // If the popup would pass the screen's right edge, with 10 px of slack, it is instead
	        // moved to end 10 px left of the button's right edge. For a button at x 900, width
	        // 180, with content 300 on a 1080 screen: 900 + 300 + 10 = 1210 > 1080, so the shift
	        // is 130 and the popup spans 770 to 1070.
	        if (location[0] + contentWidth + 10 > DeviceUtil.getResolutionWidth(activity)) {
	        	deltaWidth = contentWidth - view.getWidth() + 10;
			} 
	        window.showAsDropDown(view,-deltaWidth,0 );
		}

	}

	private PopupWindow initPopupWindow(List<PublicButton> subList) {

		LinearLayout rootView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.chat_public_self_defination, null);
		LinearLayout contentLayout = (LinearLayout) rootView.findViewById(R.id.dynamic_menu_content);
		
		// Entry height by screen density: below 300 it is 70, 300 to 399 keeps 100, 400 to 599
		// gives 130, and 600 and above gives 200.
		int buttonHeight = 100;
		if (DeviceUtil.getScreenDensityDPI(activity) < 300) {
			buttonHeight = 70;
		} else if (DeviceUtil.getScreenDensityDPI(activity) >= 400 || 300 < DeviceUtil.getScreenDensityDPI(activity)) {
			if (DeviceUtil.getScreenDensityDPI(activity) >= 400
					&& DeviceUtil.getScreenDensityDPI(activity) < 600) {
				buttonHeight = 130;
			} else if (DeviceUtil.getScreenDensityDPI(activity) >= 600) {
				buttonHeight = 200;
			}
		}
		
		// The height is the entry count times the entry height plus 50; three entries at density
		// 480 give 3 * 130 + 50 = 440.
		PopupWindow popupWindow = new PopupWindow(rootView, LayoutParams.WRAP_CONTENT, subList.size() * buttonHeight + 50);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		int i = 0;
		for (PublicButton button : subList) {
			// A 1 px separator goes between entries, never before the first.
			if (i != 0) {
				ImageView lineView = new ImageView(activity);
				LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT,
						1);
				lineView.setLayoutParams(lineParams);
				lineView.setBackgroundDrawable(getResources().getDrawable(R.drawable.public_dynamic_menu_vertical_line));
				contentLayout.addView(lineView);
			}
			i++;
			TextView textView = new TextView(activity);
			textView.setBackgroundResource(R.drawable.public_dynamic_menu_item);
			textView.setText(button.getName());
			textView.setTextAppearance(activity, R.style.public_dynamic_menu_item_txt);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, buttonHeight);
			textView.setGravity(Gravity.CENTER);
			textView.setLayoutParams(params);
			textView.setTag(button);
			// Entries reuse this view's onClick, so each entry's own type decides its action.
			textView.setOnClickListener(this);
			contentLayout.addView(textView);
		}

		return popupWindow;
	}


	public void setMenuCallback(MenuCallback menuCallback) {
		this.menuCallback = menuCallback;
	}

	public interface MenuCallback {

		/**
		 * 
		 * @Title: onSendMessage
		 * @Description: 发送文本消息的回调方法
		 * @param content
		 * @return void 返回类型
		 */
		void onSendMessage(String content);

		/**
		 * 跳转到webview
		 * 
		 * @param url
		 */
		void moveToWebView(String url, String title);

	}

}
