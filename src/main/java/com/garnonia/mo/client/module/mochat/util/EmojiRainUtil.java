/*
 * Finds chat keywords in a typed message and returns the drawable resource ID of the emoji to
 * rain, or -1 when none match. A lazily created singleton builds the keyword list once from string
 * resources in its constructor. matchChatKey then checks every keyword, passes the time-limited
 * ones through isAtTime, and picks one winner. It reports that winner through doTcAgent before
 * returning its drawable. The keyword beans are shared state: each match writes its position into
 * the bean's index field, and matchIndexList is cleared and refilled on every call.
 */
package com.garnonia.mo.client.module.mochat.util;

import android.content.Context;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.bean.EmojiShowBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * 表白神器检测
 */
public class EmojiRainUtil {
	/**
	 * 聊天优美中的关键字
	 */
	public ArrayList<EmojiShowBean> mChatKeyList = new ArrayList<EmojiShowBean>();
	
	/**
	 * Scratch list for one matchChatKey call. It is cleared at the start of each call, so its
	 * contents hold only until the next call.
	 */
	private ArrayList<EmojiShowBean> matchIndexList = new ArrayList<EmojiShowBean>();
	
	/**
	 * Parses isAtTime's day strings in the default time zone, so a parsed day starts at local
	 * midnight. One instance is reused by every isAtTime call.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	private EmojiRainUtil(){
		// The keyword list is built here, so the first getInstance call needs MoEnvironment to
		// already hold a Context.
		init();
	}

	/**
	 * 获取单例实例
	 * @return EmojiRainUtil
	 */
	public static EmojiRainUtil getInstance() {
		// The holder class is initialized on first access, which the JVM does exactly once, so the
		// constructor and init run a single time without explicit locking.
		return EmoJiRainHodler.instance;
	}
	
	/**
	 * 匹配用户输入的关键字
	 * @param text
	 * @return int
	 */
	public int matchChatKey(String text){
		// Spaces are removed and letters lowercased before searching, so "Happy Birthday" and
		// "happybirthday" look alike. Keys are searched as stored, so only keys that are already
		// lowercase and without spaces can match. A null text throws here.
		text = text.replaceAll(" ", "").toLowerCase();
	    EmojiShowBean bean = null;
	    matchIndexList.clear();
	    for (EmojiShowBean bean2 : mChatKeyList) {
	    	// indexOf gives the first position of the key in the cleaned text, or -1 when it is
	    	// absent.
	    	int id = text.indexOf(bean2.chatKeyName);
	    	// A key matches when it is present and, if it carries a time window, the current time
	    	// lies inside that window. Keys without a window match whenever they appear.
	    	if(id>-1 && (bean2.isNeedShowAtTime ? isAtTime(bean2.startTime, bean2.endTime) : true)){
	    		// The position is written onto the shared bean in mChatKeyList, replacing the
	    		// value left by any earlier call.
	    		bean2.index = id;
	    		matchIndexList.add(bean2);
	    		bean = bean2;
	    	}
		}
	    
	    // With one match, bean already holds it. With several, the list is sorted by
	    // EmojiShowBean's natural order and the first element wins. Collections.sort is stable, so
	    // beans that compare equal keep the order init added them in.
	    if(matchIndexList.size()>1){
	    	Collections.sort(matchIndexList);
	    	bean = matchIndexList.get(0);
	    }
	    // Called even when nothing matched, because doTcAgent does nothing for null.
	    doTcAgent(bean);
	    // No match, including empty text, yields -1.
	    return bean!=null?bean.emojiResourceID:-1;
	}
	
	/**
	 * 更详细表白神器埋点分析
	 * @param bean
	 * @return void
	 */
	private void doTcAgent(EmojiShowBean bean) {
		// Only the drawables listed in the switch log an event. A match on any other drawable,
		// such as the birthday one, falls to default and logs nothing.
		if(bean != null){
			Context mContext = MoEnvironment.getInstance().getContext();
			String label = null;
	    	// Every case sends the same event name and differs only in the label string.
	    	switch (bean.emojiResourceID) {
			case R.drawable.ic_red_packet_emoji:
				label = mContext.getString(R.string.label_newyear);
				MoTCAgent.onEvent(mContext, mContext.getString(R.string.event_rain), label);
				break;
			case R.drawable.ic_yellow_dog:
				label = mContext.getString(R.string.label_dogyear);
				MoTCAgent.onEvent(mContext, mContext.getString(R.string.event_rain), label);
				break;
			case R.drawable.valentine_day:
				label = mContext.getString(R.string.label_loveday);
				MoTCAgent.onEvent(mContext, mContext.getString(R.string.event_rain), label);
				break;
			case R.drawable.emoji_7:
				label = mContext.getString(R.string.label_love);
				MoTCAgent.onEvent(mContext, mContext.getString(R.string.event_rain), label);
				break;
			case R.drawable.emoji_9:
				label = mContext.getString(R.string.label_singledog);
				MoTCAgent.onEvent(mContext, mContext.getString(R.string.event_rain), label);
				break;
			case R.drawable.ic_lantern:
				label = mContext.getString(R.string.label_yuanxiao);
				MoTCAgent.onEvent(mContext, mContext.getString(R.string.event_rain), label);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 检测是否在有效期内
	 * @param start
	 * @param end
	 * @return boolean
	 */
	public boolean isAtTime(String start,String end){
		// Stays false if either date fails to parse, so a bad window hides its keyword instead of
		// failing the whole match.
		boolean isAtTime = false;
		try {
			long time = System.currentTimeMillis();
			Calendar c1 = Calendar.getInstance();    
			c1.setTime(dateFormat.parse(start));
			long startTimeMillis = c1.getTimeInMillis();
			
			c1.setTime(dateFormat.parse(end));
			// One day in milliseconds (24*60*60*1000 = 86,400,000, which fits in an int) is added
			// so the end day is included. With start and end on the same day, the window runs from
			// that day's midnight to the next midnight.
			long endTimeMillis = c1.getTimeInMillis() + 24*60*60*1000;
			// Both bounds are inclusive.
			isAtTime = (time >= startTimeMillis && time <= endTimeMillis) ? true : false; 
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return isAtTime;
	}
	
	private void init(){
		// Beans are added in a fixed order, which matters only when several keys compare equal
		// during the sort in matchChatKey.
		Context mContext = MoEnvironment.getInstance().getContext();
		//生日关键字检测
		mChatKeyList.clear();
		EmojiShowBean beBean = new EmojiShowBean();
		beBean.chatKeyName = mContext.getString(R.string.birthday1);
		beBean.emojiResourceID = R.drawable.birthday_small;
		mChatKeyList.add(beBean);
		EmojiShowBean beBean_ = new EmojiShowBean();
		beBean_.chatKeyName = mContext.getString(R.string.birthday2);
		beBean_.emojiResourceID = R.drawable.birthday_small;
		mChatKeyList.add(beBean_);
		//春节关键字
		EmojiShowBean esBean = new EmojiShowBean();
		esBean.chatKeyName = mContext.getString(R.string.happy_new_year1);
		esBean.emojiResourceID = R.drawable.ic_red_packet_emoji;
		// Several keywords share this drawable and the same window, so any one of them triggers
		// the same rain.
		esBean.startTime = "2018-02-08";
		esBean.endTime = "2018-03-02";
		esBean.isNeedShowAtTime = true;
		mChatKeyList.add(esBean);
		EmojiShowBean esBean200 = new EmojiShowBean();
		esBean200.chatKeyName = mContext.getString(R.string.happy_new_year2);
		esBean200.emojiResourceID = R.drawable.ic_red_packet_emoji;
		esBean200.startTime = "2018-02-08";
		esBean200.endTime = "2018-03-02";
		esBean200.isNeedShowAtTime = true;
		mChatKeyList.add(esBean200);
		EmojiShowBean esBean300 = new EmojiShowBean();
		esBean300.chatKeyName = mContext.getString(R.string.happy_new_year3);
		esBean300.emojiResourceID = R.drawable.ic_red_packet_emoji;
		esBean300.startTime = "2018-02-08";
		esBean300.endTime = "2018-03-02";
		esBean300.isNeedShowAtTime = true;
		mChatKeyList.add(esBean300);
		EmojiShowBean esBean400 = new EmojiShowBean();
		esBean400.chatKeyName = mContext.getString(R.string.happy_new_year4);
		esBean400.emojiResourceID = R.drawable.ic_red_packet_emoji;
		esBean400.startTime = "2018-02-08";
		esBean400.endTime = "2018-03-02";
		esBean400.isNeedShowAtTime = true;
		mChatKeyList.add(esBean400);
		EmojiShowBean esBean500 = new EmojiShowBean();
		esBean500.chatKeyName = mContext.getString(R.string.happy_new_year5);
		esBean500.emojiResourceID = R.drawable.ic_red_packet_emoji;
		esBean500.startTime = "2018-02-08";
		esBean500.endTime = "2018-03-02";
		esBean500.isNeedShowAtTime = true;
		mChatKeyList.add(esBean500);
		EmojiShowBean esBean600 = new EmojiShowBean();
		esBean600.chatKeyName = mContext.getString(R.string.happy_new_year6);
		esBean600.emojiResourceID = R.drawable.ic_red_packet_emoji;
		esBean600.startTime = "2018-02-08";
		esBean600.endTime = "2018-03-02";
		esBean600.isNeedShowAtTime = true;
		mChatKeyList.add(esBean600);
		
		EmojiShowBean yuanxiaoBean = new EmojiShowBean();
		yuanxiaoBean.chatKeyName = mContext.getString(R.string.yuan_xiao);
		yuanxiaoBean.emojiResourceID = R.drawable.ic_lantern;
		yuanxiaoBean.startTime = "2018-02-08";
		yuanxiaoBean.endTime = "2018-03-02";
		yuanxiaoBean.isNeedShowAtTime = true;
		mChatKeyList.add(yuanxiaoBean);
		
		EmojiShowBean EmojiShowBean = new EmojiShowBean();
		EmojiShowBean.chatKeyName = mContext.getString(R.string.dog_year1);
		EmojiShowBean.emojiResourceID = R.drawable.ic_yellow_dog;
		EmojiShowBean.startTime = "2018-02-08";
		EmojiShowBean.endTime = "2018-03-02";
		EmojiShowBean.isNeedShowAtTime = true;
		mChatKeyList.add(EmojiShowBean);
		EmojiShowBean EmojiShowBean100 = new EmojiShowBean();
		EmojiShowBean100.chatKeyName = mContext.getString(R.string.dog_year2);
		EmojiShowBean100.emojiResourceID = R.drawable.ic_yellow_dog;
		EmojiShowBean100.startTime = "2018-02-08";
		EmojiShowBean100.endTime = "2018-03-02";
		EmojiShowBean100.isNeedShowAtTime = true;
		mChatKeyList.add(EmojiShowBean100);
		EmojiShowBean EmojiShowBean200 = new EmojiShowBean();
		EmojiShowBean200.chatKeyName = mContext.getString(R.string.dog_year3);
		EmojiShowBean200.emojiResourceID = R.drawable.ic_yellow_dog;
		EmojiShowBean200.startTime = "2018-02-08";
		EmojiShowBean200.endTime = "2018-03-02";
		EmojiShowBean200.isNeedShowAtTime = true;
		mChatKeyList.add(EmojiShowBean200);

		EmojiShowBean EmojiShowBean4 = new EmojiShowBean();
		EmojiShowBean4.chatKeyName = mContext.getString(R.string.love_day);
		EmojiShowBean4.emojiResourceID = R.drawable.valentine_day;
		// Start and end are the same day, so with isAtTime's extra day this key is active for that
		// one calendar day only.
		EmojiShowBean4.startTime = "2018-02-14";
		EmojiShowBean4.endTime = "2018-02-14";
		EmojiShowBean4.isNeedShowAtTime = true;
		mChatKeyList.add(EmojiShowBean4);

		// This key and the ones after it set no start or end time.
		EmojiShowBean EmojiShowBean2 = new EmojiShowBean();
		EmojiShowBean2.chatKeyName = mContext.getString(R.string.love_str);
		EmojiShowBean2.emojiResourceID = R.drawable.emoji_7;
		mChatKeyList.add(EmojiShowBean2);
		
		EmojiShowBean EmojiShowBean3 = new EmojiShowBean();
		EmojiShowBean3.chatKeyName = mContext.getString(R.string.love_520);
		EmojiShowBean3.emojiResourceID = R.drawable.emoji_7;
		mChatKeyList.add(EmojiShowBean3);
		
		EmojiShowBean EmojiShowBean5 = new EmojiShowBean();
		EmojiShowBean5.chatKeyName = mContext.getString(R.string.i_love);
		EmojiShowBean5.emojiResourceID = R.drawable.emoji_7;
		mChatKeyList.add(EmojiShowBean5);

		EmojiShowBean EmojiShowBean6 = new EmojiShowBean();
		EmojiShowBean6.chatKeyName = mContext.getString(R.string.single_dog);
		EmojiShowBean6.emojiResourceID = R.drawable.emoji_9;
		mChatKeyList.add(EmojiShowBean6);
	}
	
	/**
	 * Holding the instance in a nested class delays construction until getInstance first touches
	 * it.
	 */
	static class EmoJiRainHodler{
		public final static EmojiRainUtil instance = new EmojiRainUtil();
	}
}
