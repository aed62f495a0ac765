/*
 * Static helpers for the chat layer that turn JIDs into usernames and chat-type strings by
 * comparing a JID's server part with hosts read from the PMDataManager singleton, and turn a type
 * back into a full JID. The type strings produced by the two getChatType methods are the same ones
 * getLimit, getChatTableName(type, name) and getFullJid test for. Other helpers map group codes
 * between server digits and local names, read fields from a JSON message extension, normalise
 * null-like strings, URLs and full-width characters, build packet ids and format durations in
 * Chinese. The class holds no state of its own; session values are read at call time.
 */
package com.pingan.paimkit.common.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.pingan.core.im.parser.JidManipulator;
import com.pingan.core.im.utils.ComRandomNumberUtils;
import com.pingan.core.im.utils.StringUtils;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.dao.chatdao.PublicAccountDao;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

@SuppressLint("ShowToast")
public class CommonUtils {
	private static final String TAG = CommonUtils.class.getSimpleName();

	public static final int CAHT_CONTACT_IS_LIMITED = 1;//私聊黑名单、同事、公众号（未关注）
	public static final int CAHT_CONTACT_NOT_LIMITED = 0;//好友、公众号（已关注）
	
	/**
	 * Only the username parts are compared, so two JIDs on different hosts with the same user
	 * match. An empty first name always gives false, and a null second name also gives false
	 * through equals.
	 */
	public static boolean isEquUserName(String name1, String name2){
		JidManipulator manipulator = JidManipulator.Factory.create();
		name1 = manipulator.getUsername(name1);
		name2 = manipulator.getUsername(name2);
		boolean isCurrentUser = false;
		if(TextUtils.isEmpty(name1)){
			return isCurrentUser;
		}
		isCurrentUser = name1.equals(name2);
		
		return isCurrentUser;
	}
	
	/**
	 * 根据umid获取email.
	 * 
	 * @param umid
	 * @return
	 *
	 */
	public static String getEmailByUMID(String umid) {
		// A null or empty umid gives an empty string rather than a bare domain.
		return TextUtils.isEmpty(umid) ? "" : (umid + "@corp.example");
	}
	
	/**
	 * 为null判断
	 * 
	 */
	public static boolean StringIsNull(String value ) {
		return value == null || "".equals(value.trim());
	}
	
	/**
	 * Extends the blank check with the literal text "null", matched exactly, so " null " only
	 * passes because trim makes it non-blank and it is not equal to "null".
	 */
	public static boolean StringReplaceNull(String value){
		return StringIsNull(value) || "null".equals(value);
	}
	
	public static String getStringFilteNull(String source, String replacer){
		// Example: getStringFilteNull("null", "-") and getStringFilteNull("  ", "-") both give
		// "-".
		return StringReplaceNull(source) ? replacer : source;
	}
	
	/**
	 * 过滤服务器域名的usrname
	 * 
	 */
	public static String getUsernameByJid(String jid) {
		// Null and empty both give "", and a JID such as "alice@host/res" gives "alice"; a string
		// without "@" is returned unchanged.
		if (TextUtils.isEmpty(jid)) {
			jid = "";
		} else if (jid.contains("@")) {
			int index = jid.indexOf("@");
			jid = jid.substring(0, index);
		}
		return jid;
	}
	
	public static boolean checkIsLoginUser(String jid) {
		String username = JidManipulator.Factory.create().getUsername(jid);
		// Blank or literal "null" usernames count as no user, so they never match the logged-in
		// user.
		if (StringReplaceNull(username)) {
			return false;
		} else {
			return username.equals(PMDataManager.getInstance().getUsername());
		}
	}
	
	public static String processURL(String url) {
        if(url.startsWith("HTTP://")) url = "http" + url.substring(4);
        else if(url.startsWith("HTTPS://")) url = "https" + url.substring(5);
        if (!url.startsWith("http://") && !url.startsWith("https://")) return "http://" + url;
        return url;
    }
	
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// Char 12288 becomes a plain space, and chars 65281 to 65374 are shifted down by 65248
			// into 33 to 126, so 65297 becomes 49, the digit '1'. All other chars stay as they
			// are.
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}
	
	public static String getLifeSingleType(String msgExtension) {
		String type = "";
		// An empty extension or JSON that fails to parse gives "", while valid JSON without a
		// "type" key gives "1".
		if (!TextUtils.isEmpty(msgExtension)) {
			try {
				JSONObject jsonObject = new JSONObject(msgExtension);
				if (jsonObject != null) {
					type = jsonObject.optString("type", "1");
				} else {
					type = "1";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return type;
	}
	
	/**
	 * 获取接收人的集合
	 * @param msgExtension
	 * @return
	 *
	 */
	public static Set<String> getLifeSingleUsernames(String msgExtension) {
		Set<String> jids = new HashSet<String>();
		if (!TextUtils.isEmpty(msgExtension)) {
			try {
				JSONObject jsonObject = new JSONObject(msgExtension);				
				String usernames = jsonObject.optString("usernames");
				if (!TextUtils.isEmpty(usernames)) {
					// Comma-separated names go into a set, so duplicates collapse and order is not
					// kept; "a,b,a" yields two entries.
					String[] ids = usernames.split(",");
					for (int i = 0; ids != null && i < ids.length; i++) {
						jids.add(ids[i]);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return jids;
	}
	
	public static String getLifeSingleContent(String msgExtension){
		String content = "";
		if (!TextUtils.isEmpty(msgExtension)) {
			try {
				JSONObject jsonObject = new JSONObject(msgExtension);
				if (jsonObject != null) {
					content = jsonObject.optString("content", "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return content;
	}
	
	/**
	 * 获取群组的类型
	 * @param memType
	 * @return
	 *
	 */
	public static String getGroupType(String memType) {
		// Unknown codes, including null, are returned unchanged; getGroupServerType below is the
		// inverse mapping.
		if ("0".equals(memType)) { //普通群
			memType = "room";
		} else if ("2".equals(memType)) { //工作群
			memType = "work";
		} else if ("3".equals(memType)) {//部门群
			memType = "personnel";
		}else if ("5".equals(memType)) {//私密群
			memType = "secret";
		} 
		return memType;
	}
	
	public static String getGroupServerType(String roomType) {
		if ("room".equals(roomType)) { //普通群
			roomType = "0";
		} else if ("work".equals(roomType)) { //工作群
			roomType = "2";
		} else if ("personnel".equals(roomType)) {//部门群
			roomType = "3";
		}else if ("secret".equals(roomType)) {//私密群
			roomType = "5";
		}
		return roomType;
	}
	
	public static String getGroupMemberRole(String role) {
		// Only "20" maps to "member"; every other value, null included, maps to "owner".
		return ("20".equals(role)) ? "member" : "owner";
	}

	public static String getChatType(String toUser) {
		String chatType = null;
		// Checks run in order and the first host that matches wins, so "self" is only reached when
		// the server part matches none of the three hosts. No match, or empty input, gives null.
		if (!TextUtils.isEmpty(toUser)) {
			String resource = JidManipulator.Factory.create().getServerName(toUser);
			if (PMDataManager.getInstance().getConferenceHost().equals(resource)) {
				chatType = "room";
			} else if (PMDataManager.getInstance().getPublicSpaceName().equals(resource)) {
				chatType = "public";
			} else if (PMDataManager.getInstance().getServerName().equals(resource)) {
				chatType = "friends";
			} else if(PMDataManager.getInstance().getUsername() != null && 
					PMDataManager.getInstance().getUsername().equals(JidManipulator.Factory.create().getUsername(toUser))){
				chatType = "self";
			}
		}
		return chatType;
	}

	/**
	 * 获取聊天类型
	 * @param toUser
	 * @param isPrivateBlock
	 * @return
	 *
	 */
	public static String getChatType(String toUser,String isPrivateBlock){
		String chatType = null;
		
		// isPrivateBlock == 1 时即为私密群及私聊
		if (!TextUtils.isEmpty(toUser)) {
			String serverName = JidManipulator.Factory.create().getServerName(toUser);
			if (PMDataManager.getInstance().getConferenceHost().equals(serverName)) {
				if ("1".equalsIgnoreCase(isPrivateBlock)){
					chatType = "secret";
				}else {
					chatType = "room";
				}
			} else if (PMDataManager.getInstance().getPublicSpaceName().equals(serverName)) {
				chatType = "public";
			} else if (PMDataManager.getInstance().getServerName().equals(serverName)) {
				if ("1".equalsIgnoreCase(isPrivateBlock)){
					chatType = "private";
				}else {
					chatType = "friends";
				}
			} else if(PMDataManager.getInstance().getUsername() != null &&
					PMDataManager.getInstance().getUsername().equals(JidManipulator.Factory.create().getUsername(toUser))){
				chatType = "self";
			}
		}
		return chatType;
	}

	public static boolean isSubscription(String toUser) {
		String chatType = getChatType(toUser);
		// Only public-account chats reach the database; every other type gives false without a
		// query.
		if (chatType != null && chatType.equals("public")) {// 公众号
			return new PublicAccountDao(PMDataManager.defaultDbHelper()).isSubscribePublicAccount(toUser);
		}

		return false;
	}

	public static String getFullJid(String username, String type) {
		String serverName = null;
		// Either argument empty gives null. An unrecognised type leaves just "username@" with no
		// host.
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(type)) {
			serverName = username + "@";
			if ("room".equals(type) || "secret".equals(type)) {// 群组
				serverName += PMDataManager.getInstance().getConferenceHost();
			} else if ("public".equals(type)) {// 公众号
				serverName += PMDataManager.getInstance().getPublicSpaceName();
			} else if ("friends".equals(type) || "private".equals(type)) {// 好友或者私聊
				serverName += PMDataManager.getInstance().getServerName();
			} else if ("self".equals(type)) {
				serverName += PMDataManager.getInstance().getServerName();
			}
		}

		return serverName;
	}
	
	/**
	 * 聊天黑名单强制返回1，不进行会话时间限制的查询；返回0，进行时间限制的查询
	 * @param chatType
	 * @return
	 */
	public static int getLimit(String chatType) {
		// 注意 私聊黑名单  私密群不用时间限制
		return ((chatType != null && ("secret".equals(chatType) || "private".equals(chatType)))) ? CAHT_CONTACT_IS_LIMITED : CAHT_CONTACT_NOT_LIMITED;
	}
	
	/**
	 * Joins StringUtils.randomString(8) and ComRandomNumberUtils.getNextInt(9) with a hyphen.
	 */
	public static String getPacketId() {  
        int nextInt = ComRandomNumberUtils.getNextInt(9);  
        String  id = StringUtils.randomString(8) + "-" + String.valueOf (nextInt);  
   
       return id;  
    } 
	
	/**
	 * 判断是私聊
	 * @param type
	 * @return
	 *
	 */
	public static boolean isPrivateType(String type) {
    	return (!TextUtils.isEmpty(type) && type.equals("1"));
    }
	
	/**
	 * 聊天记录表转成想要的名字
	 * @param name
	 * @return
	 *
	 */
	public static String getChatTableName(String name){
		// contains rather than startsWith is used, so any name already holding "private_" anywhere
		// is left alone; "abc" becomes "private_abc".
		if (!name.contains("private_")) {
			name = "private_" + name;
		}

		return name;
	}
	
	public static String getChatTableName(String type, String name) {
		// Only type "private", as produced by getChatType(toUser, isPrivateBlock), adds the
		// prefix.
		if (!TextUtils.isEmpty(type) && type.equals("private")
				&& !name.contains("private_")) {
			name = "private_" + name;
		}
		return name;
	}

	/**
	 * 格式化时间
	 * @param d
	 * @return
	 *
	 */
	public static String formatSecond(Object d){
		String strTime = "0秒";
		if(d!=null){
			// The argument must be a Double or the cast throws ClassCastException. Example: 3725.0
			// gives hour 1, min 2, second 5, so "1时2分5秒"; fractions of a second are dropped.
			Double  sec = (Double)d;
			Integer hour = (int) (sec/3600);
			Integer min = (int) (sec/60-hour*60);
			Integer second = (int)(sec-min*60-hour*60*60);
			if(hour > 0){
				strTime = String.format("%1$,d时%2$,d分%3$,d秒", hour, min, second);
			}else if(min > 0){
				strTime = String.format("%1$,d分%2$,d秒", min, second);
			}else{
				strTime = String.format("%1$,d秒", second);
			}
		}
		return strTime;
	}
	
	/**
	 * 格式化时间
	 * @param d
	 * @return
	 *
	 */
	public static String formatLimitTime(Object d) {
		String strTime = "0秒";
		if (d != null) {
			Double sec = (Double) d;
			StringBuffer buffer = new StringBuffer();
			Integer hour = (int) (sec / 3600);
			Integer min = (int) (sec / 60 - hour * 60);
			Integer second = (int) (sec - min * 60 - hour * 60 * 60);
			// Zero parts are left out, and the positional indexes are renumbered to match the
			// arguments actually passed. Example: 3605.0 builds "%1$,d小时%2$,d秒" with (1, 5),
			// giving "1小时5秒"; 3600.0 gives "1小时".
			if (hour > 0) {
				buffer.append("%1$,d小时");
				if (min > 0) {
					buffer.append("%2$,d分钟");

					if (second > 0) {
						buffer.append("%3$,d秒");
						strTime = String.format(buffer.toString(), hour, min, second);
					} else {
						strTime = String.format(buffer.toString(), hour, min);
					}
				} else {
					if (second > 0) {
						buffer.append("%2$,d秒");
						strTime = String.format(buffer.toString(), hour, second);
					} else {
						strTime = String.format(buffer.toString(), hour);
					}

				}
				
			} else if (min > 0) {
				buffer.append("%1$,d分钟");
				if (second > 0) {
					buffer.append("%2$,d秒");
					strTime = String.format(buffer.toString(), min, second);
				} else {
					strTime = String.format(buffer.toString(), min);
				}
			} else {
				// Under a minute, zero seconds still prints "0秒".
				strTime = String.format("%1$,d秒", second);
			}
		}
		return strTime;
	}
	
	/**
	 * 将List<String> 转为，字符串拼接，接口需要
	 * @param list
	 * @return
	 */
	public static String listToString(List<String> list) {
		// A null list gives null, and an empty list gives "".
		if (list == null) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		boolean first = true;
		// 第一个前面不拼接","
		for (String string : list) {
			if (first) {
				first = false;
			} else {
				result.append(",");
			}
			result.append(string);
		}
		return result.toString();
	}
	
	/**
	 * list转为String[]数组
	 * @param list
	 * @return
	 */
	public static String[] list2Array(List<String> list) {
		if (list == null) {
			return null;
		}
		// Sizing the array to the list lets toArray fill it in place; a null list gives null.
		String[] array = new String[list.size()];
		list.toArray(array);
		return array;
	}
}
