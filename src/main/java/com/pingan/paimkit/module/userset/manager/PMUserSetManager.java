/*
 * Exposes the current user's profile and notification settings through one shared instance,
 * validating input before handing each change to a new UserSetProcessing that gets this manager as
 * its SetUserListener. Profile edits update the in-memory user first and report back through
 * onSetUserResult, which broadcasts a CommandMessage carrying the current user when the result
 * code is 200. commandMessage handles incoming FriendsContact commands and calls the registered
 * UserUpdateViewListener only when the contact is the logged-in user. Reads come from memory and
 * fall back to one server fetch.
 */
package com.pingan.paimkit.module.userset.manager;

import android.text.TextUtils;

import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.connect.PAConnectManager;
import com.pingan.paimkit.core.BaseManager;
import com.pingan.paimkit.core.BaseProcessor;
import com.pingan.paimkit.core.bean.message.CommandMessage;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.userset.bean.InfoUpdateResultBean;
import com.pingan.paimkit.module.userset.listener.PMGetUserInfoListener;
import com.pingan.paimkit.module.userset.listener.SetHeadPhotoListener;
import com.pingan.paimkit.module.userset.listener.SetNotifyListener;
import com.pingan.paimkit.module.userset.listener.SetUserListener;
import com.pingan.paimkit.module.userset.listener.UserUpdateViewListener;
import com.pingan.paimkit.module.userset.processing.UserSetProcessing;
import com.pingan.paimkit.plugins.emoji.EmojiParser;

/**
 * 
 * 用户信息设置类。提供设置当前用户信息功能
 * 
 */
public class PMUserSetManager extends BaseManager implements SetUserListener {
	private static final String TAG = PMUserSetManager.class.getSimpleName();
	private static PMUserSetManager mSetManager;
	/**
	 * Lazy singleton; the method is synchronized so concurrent first calls still build only one
	 * instance.
	 */
	public static synchronized PMUserSetManager getInstanct() {
		if (mSetManager == null) {
			mSetManager = new PMUserSetManager();
		}
		return mSetManager;
	}
	private UserUpdateViewListener mUserUpdateViewListener;
	private PMUserSetManager() {
		super(new BaseProcessor(PAConnectManager.getInstace()));
	}
	
	/**
	 * 
	 * 获取当前用户信息。会从内存中获取，如果内存中不存在，会去网络请求一次
	 * @param listener 请求返回监听接口
	 */
	public void getUserInformation(PMGetUserInfoListener listener) {
		// A cached user answers the listener synchronously with 200. A null user starts a server
		// fetch, and the listener is then answered later from the HTTP callback.
		FriendsContact info = PMDataManager.getInstance().getUserInformation();
		if (info != null) {
			listener.getUserInfo(new InfoUpdateResultBean(200,"从内存中获取"), info);
		} else {
			//去服务器获取一次
			new UserSetProcessing(this).getUserInfoFromServer(listener);
		}
	}
	/**
	 * 更新用户信息，昵称。同步操作
	 * @param nickName
	 */
	public InfoUpdateResultBean updateNickName(String nickName) {
		InfoUpdateResultBean infoBean = new InfoUpdateResultBean();
		// Checks run in order (empty, then '&' or space, then emoji), and the first failure
		// returns 500 with its message. For example, "Tom Lee" fails on the space. A 200 here only
		// means the value was accepted locally and sent; the server reply is not awaited.
		if (TextUtils.isEmpty(nickName)) {
			infoBean.setmResultCode(500);
			infoBean.setMassage("昵称不能为空");
		} else if (nickName.contains("&") || nickName.contains(" ")) {
			infoBean.setmResultCode(500);
			infoBean.setMassage("昵称中含有空格或者其他非法字符比如&");
		} else if (EmojiParser.isEmojiFace(null, nickName)) {
			infoBean.setmResultCode(500);
			infoBean.setMassage("昵称中含有表情符号");
		} else {
			new UserSetProcessing(this).updateNickName(nickName);
			infoBean.setmResultCode(200);
		}
		return infoBean;
	}
	/**
	 * 更新用户信息，性别。同步操作
	 * @param sex
	 */
	public void updateSex(String sex) {
		// Sex and region are passed on without any validation.
		new UserSetProcessing(this).updateSex(sex);
	}
	/**
	 * 更新用户信息，地区。同步操作
	 * 
	 * @param region
	 */
	public void updateRegion(String region) {
		new UserSetProcessing(this).updateRegion(region);
	}
	
	/**
	 * 更新用户信息，签名。同步操作
	 * @param signature
	 */
	public InfoUpdateResultBean updateSignature(String signature) {
		InfoUpdateResultBean infoBean = new InfoUpdateResultBean();
		// Only emoji are rejected, so an empty or null signature is passed on.
		if (EmojiParser.isEmojiFace(null, signature)) {
			infoBean.setmResultCode(500);
			infoBean.setMassage("暂时不支持个性签名中含有表情符号");
		} else {
			new UserSetProcessing(this).updateSignature(signature);
			infoBean.setmResultCode(200);
		}
		return infoBean;
	}
	
	/**
	 * 保定新的用户手机号。同步操作. 请不要在主线程里面调用，所以需要线程.
	 * 可能返回值 500请求或解析失败     608电话号码格式非法   1001此号码已经被别人占用  
	 *                             1005此号码已经绑定自己,不需要重复绑定
	 * @param mobilePhone
	 * @return  null返回数据格式错误  InfoUpdateResultBean 结果bean
	 */
	public InfoUpdateResultBean updateMoblePhone(String mobilePhone) {
		// Blocks on the network request inside UserSetProcessing and returns its result unchanged.
		return new UserSetProcessing(this).updateMoblePhone(mobilePhone);
	}
	
	/**
	 * 更新用户头像。会根据Token自动获取上传地址，所以请确保Token正常。
	 * @param filePath 头像的文件路径
	 * @param listener 请求返回的监听
	 */
	public void updateUserPhoto(String filePath,SetHeadPhotoListener listener) {
		// An empty path is reported as 500 through the listener at once, and no upload starts.
		if (TextUtils.isEmpty(filePath)) {
			listener.OnUpdatePhotoFinish(new InfoUpdateResultBean(500, "参数错误"));
		} else {
			new UserSetProcessing(this).updteUserPhoto(filePath,listener);
		}
	}
	
	/**
	 * 更新用户信息监听。同步和异步都在这里
	 * 
	 * @param type
	 * @param resultBean
	 */
	@Override
	public void onSetUserResult(UserSetType type, InfoUpdateResultBean resultBean) {
		// Only a 200 result is broadcast. The message carries the in-memory user, which the
		// processing methods have already updated before calling back.
		if (resultBean != null && resultBean.getmResultCode() == 200) {
			PALog.v(TAG, "发送了一个更新到其他模块，更新的信息："+type.toString());
			//发送更新消息给本地
			sendNotifiMessage(new CommandMessage(2, PMDataManager.getInstance().getUserInformation()));
		}
	}
	
	@Override
	protected void commandMessage(int what, int arg1, Object obj) {
		if (obj instanceof FriendsContact) {
			FriendsContact contact = (FriendsContact) obj;
			// Compares the logged-in username with the contact's, so updates to other contacts
			// never reach the view listener.
			if (PMDataManager.getInstance().getUsername().equals(contact.getUserName())
					&& mUserUpdateViewListener != null) {
				mUserUpdateViewListener.updataUser(true);
			}
		}
	}
	
	/**
	 * Holds a single listener; a new call replaces the previous one.
	 */
	public void setUserUpdateViewListener(UserUpdateViewListener listener) {
		mUserUpdateViewListener = listener;
	}
	
	public class SetupField {
		/**
		 * Server-side setting keys; their values are sent and read as the strings "1" and "0".
		 */
		public static final String KEY_NOTIFY = "revPushmessage";//是否接收推送消息  revPushmessage	是否接收消息免打扰	1表示接收，0表示不接收
		public static final String KEY_SHOWCONTENT = "cutNotifyContent";//推送时是否起用详细信息        cutNotifyContent	推送时是否起用详细信息  1表示不接收，0表示接收
		public static final String KEY_CHAT_NOTIFY = "revChatPushmessage";
	}
	
	/**
	 * 设置是否接收推送消息
	 *
	 * @param msgNotify
	 * @param listener
	 */
	public void setMsgNotifyState(boolean msgNotify, SetNotifyListener listener) {
		// true is sent as "1" and false as "0".
		new UserSetProcessing(this).updateSetUp(SetupField.KEY_NOTIFY, msgNotify ? "1" : "0", listener);
	}
	
	/**
	 * 设置推送是否返回消息内容，或是“您收到了一条消息”
	 * @param setNotifyTitle
	 * 	true:推送显示消息标题和内容， false:推送显示“您收到了一条消息”
	 */
	public void setMsgNotifyContentState(boolean setNotifyTitle, SetNotifyListener listener) {
		// The mapping is inverted: showing the content (true) sends "0", and hiding it sends "1".
		new UserSetProcessing(this).updateSetUp(SetupField.KEY_SHOWCONTENT, setNotifyTitle ? "0" : "1", listener);
	}
}
