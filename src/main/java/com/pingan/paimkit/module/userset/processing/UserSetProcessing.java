/*
 * Applies changes to the current user's profile and settings. Each profile setter writes the
 * in-memory user, reports 200 to the SetUserListener immediately, then sends the change to the
 * server with this object as the HTTP callback. onHttpFinish routes replies by URL: it persists
 * the in-memory user to the contacts table after an accepted update, or replaces the in-memory and
 * stored user after a full fetch. Photo upload, phone binding and notification settings use their
 * own flows: an upload callback, a blocking request, and background tasks that copy accepted
 * values into IMClientConfig.
 */
package com.pingan.paimkit.module.userset.processing;

import android.os.AsyncTask;

import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.action.HttpActionResponse;
import com.pingan.core.im.http.listener.HttpSimpleListener;
import com.pingan.core.im.http.upload.HttpUploadResponse;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.PATokenManager;
import com.pingan.core.im.utils.ThreadPools;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.dao.FriendsDao;
import com.pingan.paimkit.module.userset.bean.InfoUpdateResultBean;
import com.pingan.paimkit.module.userset.http.UserSetHttpManager;
import com.pingan.paimkit.module.userset.listener.PMGetUserInfoListener;
import com.pingan.paimkit.module.userset.listener.SetHeadPhotoListener;
import com.pingan.paimkit.module.userset.listener.SetNotifyListener;
import com.pingan.paimkit.module.userset.listener.SetUserListener;
import com.pingan.paimkit.module.userset.listener.SetUserListener.UserSetType;
import com.pingan.paimkit.module.userset.manager.PMUserSetManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 用户自己信息设置的处理类。主要负责联网之前的数据组合。
 * 
 */
public class UserSetProcessing implements HttpSimpleListener {

	private static final String TAG = UserSetProcessing.class.getSimpleName();
	/**
	 * Each instance owns its HTTP manager; onHttpFinish matches reply URLs against this manager's
	 * URLs.
	 */
	UserSetHttpManager mUserSetHttpManager = new UserSetHttpManager();
	private SetUserListener mSetUserListener;
	
	public UserSetProcessing(SetUserListener listener) {
		this.mSetUserListener = listener;
	}

	// 修改昵称
	public boolean updateNickName(String nickName) {
		// The in-memory value changes before the server answers. A server rejection leaves it in
		// place, and only the database write in doUserSetFinish depends on the reply.
		PMDataManager.getInstance().getUserInformation().setNickname(nickName);
		// 先调用监听，通知本地修改UI。再去联网（不用等待返回）
		InfoUpdateResultBean updateInfoBean = new InfoUpdateResultBean(200,"成功");
		mSetUserListener.onSetUserResult(UserSetType.NICK_NAME, updateInfoBean);
		mUserSetHttpManager.sendUserSetHttp(nickName, UserSetType.NICK_NAME, this);
		// The return value is always false; the manager does not read it.
		return false;
	}

	// 修改个性签名
	public void updateSignature(String signature) {
		PMDataManager.getInstance().getUserInformation().setSignContent(signature);
		InfoUpdateResultBean updateInfoBean = new InfoUpdateResultBean(200,"成功");
		mSetUserListener.onSetUserResult(UserSetType.SIGNATURE, updateInfoBean);
		mUserSetHttpManager.sendUserSetHttp(signature, UserSetType.SIGNATURE, this);
	}

	// 修改地区
	public void updateRegion(String region) {
		PMDataManager.getInstance().getUserInformation().setRegion(region);
		InfoUpdateResultBean updateInfoBean = new InfoUpdateResultBean(200,"成功");
		mSetUserListener.onSetUserResult(UserSetType.REGION, updateInfoBean);
		mUserSetHttpManager.sendUserSetHttp(region, UserSetType.REGION,
				this);
	}
	
	// 修改性别
	public void updateSex(String sex) {
		PMDataManager.getInstance().getUserInformation().setSex(sex);
		InfoUpdateResultBean updateInfoBean = new InfoUpdateResultBean(200,"成功");
		mSetUserListener.onSetUserResult(UserSetType.SEX,updateInfoBean);
		mUserSetHttpManager.sendUserSetHttp(sex, UserSetType.SEX, this);
	}

	@Override
	public void onHttpFinish(HttpResponse httpResponse) {
		// 根据不同的请求，调用不同的方法
		String url = httpResponse.getHttpRequest().getUrl();
		// Matches when the configured URL string contains the request URL. Replies whose URLs
		// match neither are ignored.
		if (mUserSetHttpManager.getUpdateThirdInfoUrl().contains(url)) {
			doUserSetFinish(httpResponse);
		} else if (mUserSetHttpManager.getSyncBaseUserUrl().contains(url)) {
			doGetUserInfoFinish(httpResponse);
		}
	}

	private void doUserSetFinish(HttpResponse httpResponse) {
		UserSetType type = null;
		HttpActionResponse response = (HttpActionResponse) httpResponse;
		// The UserSetType is read back from the data attached to the request, which is how one
		// callback tells nick name, sign, region, sex and photo updates apart.
		Object obj = (response).getHttpRequest().getData();
		if (obj instanceof UserSetType) {
			type = (UserSetType) obj;
		}
		PALog.v(TAG, "更改一个用户信息成功："+type.toString());
		// 拿到code,判断是否更新数据库。
		if (200 == response.getStateCode()) {
			Object responseObj = (response).getResponseData();
			if (responseObj instanceof JSONObject) {
				JSONObject contentJson = (JSONObject) responseObj;
				try {
					if (200 == contentJson.optInt("code")) {
						// 成功，则更新数据库
						FriendsDao mFriendsDao = new FriendsDao(PMDataManager.defaultDbHelper());
						// 更新数据库只更新联系人表的这条记录。不能全部替换
						if (mFriendsDao.updateFriendContact(PMDataManager.getInstance().getUserInformation())) {
							PALog.v(TAG, "修改类型："+type.toString()+"  存入DB成功");
						} else {
							PALog.v(TAG, "修改类型："+type.toString()+"  存入DB失败");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
    }
	
	
	private void doGetUserInfoFinish(HttpResponse httpResponse) {
		// Records whether parsing and storing finished. The fetch listener below is answered in
		// every case, with 500 whenever this stays false, including after a caught exception.
		boolean isSuess = false;
		HttpActionResponse response = (HttpActionResponse) httpResponse;
		if (200 == response.getStateCode()) {
			Object responseObj = (response).getResponseData();
			if (responseObj instanceof JSONObject) {
				JSONObject contentJson = (JSONObject) responseObj;
				try {
					if (200 == contentJson.optInt("code")) {
						// A missing "body" gives null here, and the next call throws. The catch
						// absorbs it, and the fetch is then reported as 500.
						JSONObject bodyJson = contentJson.optJSONObject("body");
						FriendsContact userChangeInfo = new FriendsContact();
						userChangeInfo.setImagePath(bodyJson.optString("albumurl", ""));
						userChangeInfo.setEmail(bodyJson.optString("email", ""));
						userChangeInfo.setHeartid(bodyJson.optString("heartid", ""));
						userChangeInfo.setMobilePhone(bodyJson.optString("mobilephone", ""));
						userChangeInfo.setNickname(bodyJson.optString("name", ""));
						userChangeInfo.setRemarkName(bodyJson.optString("realname", ""));
						userChangeInfo.setRegion(bodyJson.optString("region", ""));
						userChangeInfo.setSex(bodyJson.optString("sex", ""));
						userChangeInfo.setSignContent(bodyJson.optString("signature", ""));
						userChangeInfo.setUsername(bodyJson.optString("username", ""));
						userChangeInfo.setAuthInfo(bodyJson.optString("authInfo", ""));
						userChangeInfo.setAuthImgUrl(bodyJson.optString("authImgUrl", ""));
						// The group "self" marks the user's own record in the contacts table, and
						// subscription is stored as "-1".
						userChangeInfo.setContactGroup("self");
						userChangeInfo.setSubscription(Integer.toString(-1));
						// 设置白名单显示
						userChangeInfo.setWhiteListFlag(bodyJson.optBoolean("whiteListFlag", false));
						// 改变内存里的用户信息
						PMDataManager.getInstance().updateUserInformation(userChangeInfo);
						// 存入数据库
						FriendsDao mFriendsDao = new FriendsDao(PMDataManager.defaultDbHelper());
						// 把当前用户的联系人记录添加到数据库，但是 联系人组为  "self"
						mFriendsDao.updateOrInsertFriendContact(userChangeInfo);
						isSuess = true;
						if (mSetUserListener != null) {
							InfoUpdateResultBean updateInfoBean = new InfoUpdateResultBean(200,"全都更新");
							mSetUserListener.onSetUserResult(UserSetType.ALL, updateInfoBean);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// Both branches hand over the current in-memory user. On failure this is whatever memory
		// held before the fetch, so callers should not assume it is non-null.
		if (mGetUserInfoListener != null) {
			if (isSuess) {
				InfoUpdateResultBean updateInfoBean = new InfoUpdateResultBean(200,"全都更新");
				mGetUserInfoListener.getUserInfo(updateInfoBean, PMDataManager.getInstance().getUserInformation());
			} else {
				InfoUpdateResultBean updateInfoBean = new InfoUpdateResultBean(500,"服务器拉取失败");
				mGetUserInfoListener.getUserInfo(updateInfoBean, PMDataManager.getInstance().getUserInformation());
			}
		}
		
		
    }	
	
	
	/**
	 * 更新用户头像。根据token来做一次上传操作。之后会返回头像URL，用这个URL来调用PA接口保存数据。
	 * @param filePath 用户头像本地路径
	 * @param listener
	 */
	public void updteUserPhoto(String filePath,
			SetHeadPhotoListener listener) {
		PALog.v(TAG, "updteUserPhoto:获取到上传的路径："+filePath);
		// Checked before uploading, because the upload address depends on the token.
		if (PATokenManager.getInstance() == null) {
			listener.OnUpdatePhotoFinish(new InfoUpdateResultBean(500, "上传七牛的token未初始化"));
			return;
		}
		mUserSetHttpManager.updateUserPhoto(filePath, new HttpSimpleListener() {
			@Override
			public void onHttpFinish(HttpResponse httpResponse) {
				// On 200 the new URL goes to memory, is sent to the server as ALBUMURL, and
				// success is reported to both listeners without waiting for that save. A 200 that
				// is not an HttpUploadResponse triggers no callback.
				if (httpResponse.getStateCode() == 200) {
					if (httpResponse instanceof HttpUploadResponse) {
						// 拿到用户更新成功以后的用户头像URL
						String url = ((HttpUploadResponse) httpResponse).getDownloadUrl();
						PALog.e(TAG, "updteUserPhoto:获取到上传后的地址："+url);
						// 当获取到头像URL之后，把头像URL存入到内存
						PMDataManager.getInstance().updateUserHearUrl(url);
						mUserSetHttpManager.sendUserSetHttp(url,UserSetType.ALBUMURL, UserSetProcessing.this);
						InfoUpdateResultBean updateInfoBean = new InfoUpdateResultBean(200,"上传成功");
						listener.OnUpdatePhotoFinish(updateInfoBean);
						mSetUserListener.onSetUserResult(UserSetType.ALBUMURL, updateInfoBean);
					}
				} else {
					if (listener != null) {
						InfoUpdateResultBean updateInfoBean = new InfoUpdateResultBean(500, "无网络或者服务器出现问题");
						listener.OnUpdatePhotoFinish(updateInfoBean);
					}
				}
			}
		});

	}
	
	/**
	 * 更新用户电话号码
	 * @param mobilePhone 新的手机号码
	 * @return InfoUpdateResultBean 例如：608电话号码格式非法   1001此号码已经被别人占用  1005此号码已经绑定自己,不需要重复绑定
	 */
	public InfoUpdateResultBean updateMoblePhone(String mobilePhone) {
		InfoUpdateResultBean updateInfoBean = null;
		// A synchronous request, so this method blocks its calling thread until the server
		// answers.
		HttpActionResponse response = (HttpActionResponse) mUserSetHttpManager.updateUserMoberlPhone(mobilePhone);
		
		// A non-200 status gives 500 "network failed". A 200 whose data is not a JSONObject leaves
		// the result null.
		if (response.getStateCode() == 200) {
		  Object responseObj = (response).getResponseData();
		  if (responseObj instanceof JSONObject) {
			  JSONObject contentJson = (JSONObject) responseObj;
				
			  try {
				int resultCode = contentJson.optInt("code");
				// Server code 200 updates memory and then the database, and the result follows the
				// database write: server 200 with a failed write returns 500. Codes 608, 1001 and
				// 1005 get fixed messages, and any other code is returned with the server's
				// "message".
				switch (resultCode) {
				case 200:
					PMDataManager.getInstance().getUserInformation().setMobilePhone(mobilePhone);
					// 存入数据库
					FriendsDao mFriendsDao = new FriendsDao(PMDataManager.defaultDbHelper());
					// 更新数据库只更新联系人表的这条记录。不能全部替换
					if (mFriendsDao.updateFriendContact(PMDataManager.getInstance().getUserInformation())) {
						PALog.v(TAG, "修改类型手机号： 存入DB成功");
						updateInfoBean = new InfoUpdateResultBean(200,"成功");
					} else {
						PALog.v(TAG, "修改类型手机号：存入DB失败");
						updateInfoBean = new InfoUpdateResultBean(500, "存DB失败");
					}
					break;
				case 608:
					updateInfoBean = new InfoUpdateResultBean(608,"电话号码格式非法, 不能绑定");
					break;
				case 1001:
					updateInfoBean = new InfoUpdateResultBean(1001, "此号码已经被别人占用, 不能再次绑定");
					break;
				case 1005:
					updateInfoBean = new InfoUpdateResultBean(1005, "此号码已经被自己绑定, 不能重复绑定");
					break;
				default:
					updateInfoBean = new InfoUpdateResultBean(resultCode, contentJson.optString("message"));
					break;
				}
				// Returns from inside the try. An exception skips this return and falls through to
				// the final return with 500.
				return updateInfoBean;
			} catch (Exception e) {
				e.printStackTrace();
				updateInfoBean = new InfoUpdateResultBean(500, "解析出现异常");
			}
			  
		  }
		} else {
			updateInfoBean = new InfoUpdateResultBean(500, "网络请求失败");
		}
		
		return updateInfoBean;
	}
	
	/**
	 * Set by getUserInfoFromServer and read when the fetch reply arrives, so each fetch should use
	 * its own instance.
	 */
	private PMGetUserInfoListener mGetUserInfoListener;
	/**
	 * 从服务器获取一次用户信息
	 * @param listener
	 */
	public void getUserInfoFromServer(PMGetUserInfoListener listener) {
		// Stored before sending so the reply can find it.
		mGetUserInfoListener = listener;
		mUserSetHttpManager.sendGetUserInfo(this);
	}

	public void updateSetUp(final String key, final String value, final SetNotifyListener listener) {
		// Callbacks fire from doInBackground, that is, on the executor's worker thread rather than
		// the main thread.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... arg0) {
				HttpResponse httpResponse = mUserSetHttpManager.updateSetUp(key, value);
				// With a null listener the request is still sent, but its result is ignored and
				// nothing is saved locally. A non-200 status produces no callback at all.
				if (listener != null && httpResponse instanceof HttpActionResponse) {
					if (httpResponse.getStateCode() == 200) {
						HttpActionResponse actionResponse = (HttpActionResponse) httpResponse;
						String response = (String) actionResponse.getResponseData();
						JSONObject contentJson = null;
						try {
							contentJson = new JSONObject(response);
						}catch (JSONException e){
							e.printStackTrace();
						}

						// A missing code defaults to 0 and counts as a failure. Only an accepted
						// value is copied into local config.
						if (contentJson!=null && 200==contentJson.optInt("code", 0)){
							//同步到本地
							saveSetUp(key, value);

							listener.onSuccess(1);
						} else {
							listener.onFail(1, contentJson != null ? contentJson.optString("message") : "server error");
						}
					}
				}
				return null;
			}
		}.executeOnExecutor(ThreadPools.UI_THREAD_EXECUTOR);
	}

	private void saveSetUp(String key, String value) {
		// KEY_NOTIFY "1" turns the switch on, and KEY_SHOWCONTENT "0" turns content display on.
		// Any other key, such as KEY_CHAT_NOTIFY, is not stored locally.
		if (PMUserSetManager.SetupField.KEY_NOTIFY.equals(key)){
			//是否推送消息
			IMClientConfig.getInstance().setMsgNotifySwitch("1".equals(value));
		} else if (PMUserSetManager.SetupField.KEY_SHOWCONTENT.equals(key)){
			//消息隐私
			IMClientConfig.getInstance().setMsgNotifyShowcontent("0".equals(value));
		}
	}

	/**
	 * 同步设置状态
	 *
	 * @param userName
	 */
	public void syncUserSet(final String userName) {
		// Pulls the server's setting state and overwrites local config; there is no listener, and
		// failures are silent.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... arg0) {
				HttpResponse httpResponse = mUserSetHttpManager.syncUserSet(userName);
				if (httpResponse instanceof HttpActionResponse) {
					if (httpResponse.getStateCode() == 200) {
						HttpActionResponse actionResponse = (HttpActionResponse) httpResponse;
						String response = (String) actionResponse.getResponseData();
						JSONObject contentJson = null;
						try {
							contentJson = new JSONObject(response);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if (contentJson != null && 200 == contentJson.optInt("code", 0)) {
							JSONObject body = contentJson.optJSONObject("body");
							//兼容body中的数据返回是String串的情况
							if (body == null) {
								try {
									body = new JSONObject(contentJson.optString("body"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							if (body != null) {
								// The defaults mean missing keys turn notifications on ("1") and
								// show the message content ("0").
								boolean notifySwitch = "1".equals(body.optString(PMUserSetManager.SetupField.KEY_NOTIFY, "1"));
								boolean notifyContent = "0".equals(body.optString(PMUserSetManager.SetupField.KEY_SHOWCONTENT, "0"));
								//同步到本地
								IMClientConfig.getInstance().setMsgNotifySwitch(notifySwitch);
								IMClientConfig.getInstance().setMsgNotifyShowcontent(notifyContent);
							}
						}
					}
				}
				return null;
			}
		}.executeOnExecutor(ThreadPools.THREAD_POOL_EXECUTOR);
	}
	
	
}
