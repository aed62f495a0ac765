/*
 * Lays out a centered template message as a red-packet card, with a subject, date, subtitle,
 * amount and a container of detail rows, drawn without a bubble background. onBind leaves the
 * views as the layout defines them. A click only records a MoTCAgent event, and long press offers
 * delete alone. The private helpers parse content split by "<br>": the first segment becomes the
 * subtitle and amount, and the rest become title/value rows from inflateRowContent.
 */
package com.garnonia.mo.client.module.mochat.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnonia.lib.androidtools.util.DateFormatUtil;
import com.garnonia.lib.androidtools.util.DensityUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.fragment.ChatSessionDecorator;
import com.garnonia.mo.client.module.mochat.holder.base.CenterMessageViewHolder;
import com.garnonia.mo.client.module.mochat.util.CommonUtils;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenu;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuDelete;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板消息展示viewholder
 */
public class TemplateMessageViewHolder extends CenterMessageViewHolder{
	
	private TextView subejctTv;
	
	private TextView dateTv;
	
	private TextView subtitleTv;
	
	private TextView moneyTv;
	
	private LinearLayout extraInfoContainer;
	
	private String templateId;
	
	private String orderId;
	
    /**
     * This template ID is compared case-insensitively in inflateRowContent to choose the narrower
     * 80dp value margin.
     */
    private static final String TYPE_RED_PACKET_SUCCEED_REFUND= "PEIMCHB001";//从模板ID确定消息类型，PEIMCHB001为红包退款消息

	
	public TemplateMessageViewHolder(Context context, View itemView, ChatSessionDecorator sessionDecorator) {
		super(context, itemView, sessionDecorator);
		initView(itemView);
	}
	
    @Override
    public boolean isShowBackground() {
        return false;
    }

	private void initView(View view){
		subejctTv = (TextView)view.findViewById(R.id.tv_title);
		dateTv = (TextView)view.findViewById(R.id.tv_date);
		subtitleTv = (TextView)view.findViewById(R.id.tv_subtitle);
		moneyTv = (TextView)view.findViewById(R.id.tv_money_value);
		extraInfoContainer = (LinearLayout)view.findViewById(R.id.ll_extra_info_container);
	}

	@Override
	protected int getContentView() {
		return R.layout.gaizao_chat_message_item_red_packet_template_view;
	}

	@Override
	public void onBind(BaseChatMessage msg) {

	}
	
	@Override
	protected void onMessageClick(BaseChatMessage msg){
		// Only the analytics event is sent; the click opens nothing.
		MoTCAgent.onEvent(mContext, mContext.getString(R.string.eventid_wallet_publicaccount),mContext.getString(R.string.labelid_wallet_msg_item_click));
		//点击不处理
	}

	@Override
	protected List<LongClickMenu> createNormalClickMenu() {
		List<LongClickMenu> menus = new ArrayList<LongClickMenu>();
		menus.add(new LongClickMenuDelete());
		return menus;
	}

	@Override
	protected List<LongClickMenu> createChatHistoryMenu() {
		// Chat-history mode gets null rather than an empty list.
		return null;
	}

	/**
	 * For "Amount:1250<br>Reason:timeout", the text before the first "<br>" ("Amount:1250") goes
	 * to setMoneyInfoContainer. Skipping the 4 characters of "<br>" leaves "Reason:timeout" for
	 * setExtraDetailContainer. Content without "<br>" changes nothing.
	 */
	private void setSubtitleAndContent(String content){
		if(TextUtils.isEmpty(content) || !content.contains("<br>")){
        	return;
        }
        int firstBRCharIndex = content.indexOf("<br>");
        if(firstBRCharIndex > -1){
        	String subTitle = content.substring(0, firstBRCharIndex);
        	setMoneyInfoContainer(subTitle);
        	firstBRCharIndex += 4;
        	String details = content.substring(firstBRCharIndex);
        	setExtraDetailContainer(details);
        }
	}
	
	private void setMoneyInfoContainer(String content){
		if(!content.contains(":")){
			return;
		}
		// Only the first two colon-separated parts are read, so "Amount:1250:x" still yields 1250.
		// The amount part must be a plain integer, or Integer.parseInt throws
		// NumberFormatException.
		String[] strs = content.split(":");
		if(strs == null || strs.length <= 1){//格式
			return;
		}
		String title = content.split(":")[0];//获取标题
		String money = content.split(":")[1];//获取金额
		subtitleTv.setText(title);
		String convertToYuanMoney = CommonUtils.convertCentToYuan(Integer.parseInt(money));//转化成元
		moneyTv.setText(String.format(mContext.getString(R.string.wallet_money_rmb), convertToYuanMoney));
	}
	
	/**
	 * Clears extraInfoContainer, then adds one row for each non-empty "<br>" segment that has a
	 * colon with text after it.
	 */
	private void setExtraDetailContainer(String content){
		/**
		 * 构造数组
		 */
		String[] strs = content.split("<br>");
		if(strs == null){
			return;
		}
		/**
		 * 清空
		 */
		extraInfoContainer.removeAllViews();
		/**
		 * 构造
		 */
		for(int i = 0;i<strs.length;i++){
			String s = strs[i];
			if(TextUtils.isEmpty(s)){
				continue;
			}
			// Splitting at the last colon keeps that colon in the title, so "Time:12:30" becomes
			// title "Time:12:" and value "30". Segments with no colon, or ending in one, are
			// skipped.
			int colonCharIndex = s.lastIndexOf(':');
			if(colonCharIndex < 0 || colonCharIndex >= s.length() - 1){
				continue;
			}
			String theTitle = s.substring(0, colonCharIndex + 1);
			String theOtherSide = s.substring(colonCharIndex + 1);
    		// When the title contains the wallet_time string and the value is numeric, the value
    		// is parsed as a long timestamp and shown as a formatted date and time.
    		if(!TextUtils.isEmpty(theTitle) && theTitle.contains(mContext.getString(R.string.wallet_time)) && CommonUtils.isNumeric(theOtherSide)){
    			theOtherSide = DateFormatUtil.format(Long.parseLong(theOtherSide), "yyyy-MM-dd    HH:mm:ss");
    		}
			View infoView = inflateRowContent(theTitle, theOtherSide);
			extraInfoContainer.addView(infoView);
		}
	}
	
	/**
	 * 
	 * @param title 标题栏内容
	 * @param value 值栏内容
	 * @return 返回构建好的view
	 */
	private View inflateRowContent(String title, String value){
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Each row is inflated fresh with no parent. The value view's params are cast to
		// RelativeLayout.LayoutParams, which requires its parent in item_wallet_state_detail to be
		// a RelativeLayout.
		View itemRowView = inflater.inflate(R.layout.item_wallet_state_detail, null, false);
		TextView tvDetailTitle = (TextView)itemRowView.findViewById(R.id.tv_detail_title);
		TextView tvDetailContent = (TextView)itemRowView.findViewById(R.id.tv_detail_content);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)tvDetailContent.getLayoutParams();
		// Rows of template PEIMCHB001 get an 80dp left margin on the value, and all others get
		// 100dp. equalsIgnoreCase is called on templateId, so it must be non-null when rows are
		// built.
		if(templateId.equalsIgnoreCase(TYPE_RED_PACKET_SUCCEED_REFUND)){
			params.leftMargin = DensityUtil.dip2px(mContext, 80);// 解决边距下的不同模版 左右对齐的处理
		}else{
			params.leftMargin = DensityUtil.dip2px(mContext, 100);// 解决边距下的不同模版 左右对齐的处理
		}
		tvDetailContent.setText(value);
		tvDetailContent.setLayoutParams(params);
		tvDetailTitle.setText(title);
		return itemRowView;
	}
}
