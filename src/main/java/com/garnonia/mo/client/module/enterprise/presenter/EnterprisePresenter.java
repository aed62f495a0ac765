/*
 * Wraps the enterprise HTTP calls in one shared presenter that turns each raw response into a
 * typed listener callback. Each request builds an EnterpriseRequestBean, hands it to a new
 * EnterpriseHttpManager, and its HttpSimpleListener checks for HTTP status 200, a non-empty body
 * and a JSON "code" of 200 before parsing the body with Gson. A non-200 "code" is passed to the
 * listener unchanged, and other failures are reported as 1111. Address list queries also fill a
 * static, insertion-ordered map that getLocalEnterpriseList trims, and root queries write a
 * per-user disk cache. release empties the map and drops the instance.
 */
package com.garnonia.mo.client.module.enterprise.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.garnonia.mo.client.module.enterprise.bean.EnterpriseAddressInfoBean;
import com.garnonia.mo.client.module.enterprise.bean.EnterprisePersonInfoBean;
import com.garnonia.mo.client.module.enterprise.bean.EnterpriseRequestBean;
import com.garnonia.mo.client.module.enterprise.bean.EnterpriseResultBean;
import com.garnonia.mo.client.module.enterprise.httpmanager.EnterpriseHttpManager;
import com.garnonia.mo.client.module.enterprise.listener.QueryEnterpriseAddressListener;
import com.garnonia.mo.client.module.enterprise.listener.QueryEnterpriseDetailListener;
import com.garnonia.mo.client.module.enterprise.listener.QueryPersonInfoFromEnterpriseListener;
import com.garnonia.mo.client.module.enterprise.listener.QuitOrDisbandCompanyListener;
import com.garnonia.mo.client.module.enterprise.listener.UserInfolistener;
import com.garnonia.mo.client.module.mologin.bean.RegisterOrLoginResultBean;
import com.garnonia.mo.client.module.mologin.presenter.LoginPresenter;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.action.HttpActionResponse;
import com.pingan.core.im.http.listener.HttpSimpleListener;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.garnonia.mo.client.commons.utils.ComDiskCacheUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 企业模块UI代理层
 */
public class EnterprisePresenter {

	/** 离开 短信类型 */
	public static final String SMS_TYPE_QUIT = "5";

	/** 解散 短信类型 */
	public static final String SMS_TYPE_DISMISS = "6";

	/**
	 * Prefix of the root disk cache key; the username current at each read or write is appended
	 * to it.
	 */
	private static final String ENTERPRISE_ADDRESS_ROOT = "enterprise_address_root_";
	/**
	 * 企业通讯录列表map，key为企业通讯录id（比如企业id，部门id，小组id），value为对应的联系人列表
	 */
	private static Map<String, EnterpriseResultBean> mEnterpriseAddressMap = new LinkedHashMap<String, EnterpriseResultBean>();

	/**
	 * 单例
	 */
	private static volatile EnterprisePresenter mEnterprisePresenter;

	/**
	 * 创建企业通讯录全局实例
	 * 
	 * @return 全局通讯录实例对象
	 */
	public static EnterprisePresenter getInstance() {
		// The first check runs without the lock so it is skipped once the instance exists, and the
		// volatile field makes the new instance visible to other threads.
		if (mEnterprisePresenter == null) {
			synchronized (EnterprisePresenter.class) {
				// This check is repeated under the lock so that two threads which both saw null
				// still create only one instance.
				if (mEnterprisePresenter == null) {
					mEnterprisePresenter = new EnterprisePresenter();
				}
			}
		}

		// After release() this field is null again, so the next call builds a fresh presenter.
		return mEnterprisePresenter;
	}

	
	/**
	 * 获取本地的企业通讯录最顶层数据
	 * 
	 * @return 获取本地的企业通讯录最顶层数据
	 */
	public EnterpriseResultBean getEnterpriseAddressRootData() {
		// The key is rebuilt from the current username on every read, so each account reads only
		// the root list saved under its own name.
		EnterpriseResultBean bean = (EnterpriseResultBean) ComDiskCacheUtil.getCache(ENTERPRISE_ADDRESS_ROOT + PMDataManager.getInstance().getUsername());
		return bean;
	}

	/**
	 * 缓存通讯录最外层数据
	 * 
	 * @param bean 企业通讯录最顶层数据
	 */
	private void saveEnterpriseAddressRoot(EnterpriseResultBean bean) {
		// Called only from the successful root-query branch of queryEnterpriseAddressList, with
		// the same username-derived key that getEnterpriseAddressRootData reads.
		ComDiskCacheUtil.addCache(ENTERPRISE_ADDRESS_ROOT + PMDataManager.getInstance().getUsername(), bean);
	}
	
	/**
	 * 缓存企业通讯录列表
	 * @param key 通讯录列表的标识
	 * @param bean 通讯录列表对象
	 */
	private void saveEnterpriseList(String key, EnterpriseResultBean bean) {
		// Putting an existing key replaces its bean but keeps its original position, because an
		// insertion-ordered LinkedHashMap is not reordered by re-insertion. getLocalEnterpriseList
		// trims the map based on that position.
		mEnterpriseAddressMap.put(key, bean);
	}

	/**
	 * 获取本地企业通讯录的内容，并移除排在该id之后的缓存
	 * 
	 * @param orgId 企业通讯录id
	 * @return 企业通讯录缓存信息
	 */
	public EnterpriseResultBean getLocalEnterpriseList(String orgId) {
		// Walks the map in insertion order, so it works like a stack of opened lists. Example:
		// with keys "0", "d1" and "g7" in that order, passing "D1" matches case-insensitively,
		// returns the "d1" bean and removes "g7", which leaves "0" and "d1".
		EnterpriseResultBean bean = null;

		try {
			// An empty or null id returns null without touching the map.
			if (!TextUtils.isEmpty(orgId)) {
				boolean findKey = false;
				Iterator<Map.Entry<String, EnterpriseResultBean>> iterator = mEnterpriseAddressMap.entrySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next().getKey();
					// Entries before a match are kept. An id that is not present leaves the map
					// unchanged and returns null.
					if (orgId.equalsIgnoreCase(key)) {
						findKey = true;
						bean = mEnterpriseAddressMap.get(key);
					} else if (findKey) {
						// Entries are removed through the iterator so that the ongoing iteration
						// stays valid, which would not be the case if they were removed through
						// the map.
						iterator.remove();
					}
				}
			}

		} catch (Exception e) {
			// The exception is only logged, and the method returns whatever bean it found before
			// the exception, possibly null.
			e.printStackTrace();
		}

		return bean;
	}
	
	/**
	 * 查询企业通讯录列表（通过orgId来查询），orgId为空时，查询最顶层数据.<br>
	 * 返回的是企业通讯录列表（{@link EnterpriseResultBean}）
	 * 
	 * @param isQueryRootData 是否为查询企业通讯录最顶层数据
	 * @param orgId 企业通讯录列表id
	 * @param listener 查询回调
	 */
	public void queryEnterpriseAddressList(final boolean isQueryRootData, final String orgId, final QueryEnterpriseAddressListener listener) {

		// The request carries the username for a root query and the orgId otherwise. This method
		// sets only one of the two.
		EnterpriseRequestBean bean = new EnterpriseRequestBean();
		if (isQueryRootData) {
			bean.username = IMClientConfig.getInstance().getUsername();
		} else {
			// 查询根据id获取对应的通讯录列表
			bean.orgId = orgId;
		}
		
		EnterpriseHttpManager httpManager = new EnterpriseHttpManager();
		httpManager.queryEnterpriseAddressList(bean, new HttpSimpleListener() {
			
			@Override
			public void onHttpFinish(HttpResponse response) {
				try {
					// Copy of orgId that serves as the in-memory cache key. It is replaced below
					// when it is empty.
					String localEnterpriseList = orgId;					
					// This is the transport status. The JSON "code" checked afterwards is a
					// separate, application-level result.
					if (response != null && 200 == response.getStateCode() && response instanceof HttpActionResponse) {
						String jsonResult = (String) ((HttpActionResponse) response).getResponseData();
						if (!TextUtils.isEmpty(jsonResult)) {
							JSONObject jo = new JSONObject(jsonResult);
							// optInt yields 0 when "code" is absent, so such a reply is reported
							// as a failure with error code 0.
							int errCode = jo.optInt("code");

							if (200 == errCode) {
								// 获取到企业数据
								Gson gson = new Gson();
								EnterpriseResultBean resultBean = gson.fromJson(jsonResult, EnterpriseResultBean.class);
								// Only root queries persist their result to disk. Other lists stay
								// in memory only.
								if (isQueryRootData) {
									// 成功获取到根数据，并缓存
									saveEnterpriseAddressRoot(resultBean);
								}

								// An empty orgId is cached under "0". For example, a root query
								// made with a null orgId stores its result at key "0", and a later
								// getLocalEnterpriseList("0") finds it.
								if (TextUtils.isEmpty(localEnterpriseList)) {
									localEnterpriseList = "0";
								}
								
								// 根据orgId缓存
								saveEnterpriseList(localEnterpriseList, resultBean);

								// The return sits inside the null check. With no listener, control
								// falls through to the end, where the same null check prevents any
								// callback, and the map has already been updated either way.
								if (listener != null) {
									listener.onQueryEnterpriseAddressFinish(true, 200, resultBean);
									return;
								}
							} else {
								if (listener != null) {
									listener.onQueryEnterpriseAddressFinish(false, errCode, null);
									return;
								}
							}
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (listener != null) {
					// Reached on a non-200 status, a response of another type, an empty body,
					// unparsable JSON or any thrown exception. 1111 marks these local failures,
					// apart from the codes the server returns.
					listener.onQueryEnterpriseAddressFinish(false, 1111, null);
				}
			}
		});
	}
	
	/**
	 * 通过userInfoId获取对应用户的信息
	 * 
	 * @param userInfoId 用户id
	 * @param listener 查询用户信息的回调
	 */
	public void queryEnterprisePersonInfo(final String userInfoId, final QueryPersonInfoFromEnterpriseListener listener) {
		
		// Only userInfoId is set. The request goes through the same queryEnterpriseAddressList
		// HTTP call used for list queries, but the reply is parsed as EnterprisePersonInfoBean and
		// nothing is cached.
		EnterpriseRequestBean bean = new EnterpriseRequestBean();
		bean.userInfoId = userInfoId;
		
		EnterpriseHttpManager httpManager = new EnterpriseHttpManager();
		
		httpManager.queryEnterpriseAddressList(bean, new HttpSimpleListener() {
			
			@Override
			public void onHttpFinish(HttpResponse response) {
				try {
					
					if (response != null && 200 == response.getStateCode() && response instanceof HttpActionResponse) {
						String jsonResult = (String) ((HttpActionResponse) response).getResponseData();
						if (!TextUtils.isEmpty(jsonResult)) {
							JSONObject jo = new JSONObject(jsonResult);
							int errCode = jo.optInt("code");

							if (200 == errCode) {
								// 获取到企业数据
								Gson gson = new Gson();
								EnterprisePersonInfoBean resultBean = gson.fromJson(jsonResult, EnterprisePersonInfoBean.class);
								
								if (listener != null) {
									listener.onQueryPersonInfoFinish(true, 200, resultBean);
									return;
								}
							} else {
								if (listener != null) {
									listener.onQueryPersonInfoFinish(false, errCode, null);
									return;
								}
							}
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (listener != null) {
					listener.onQueryPersonInfoFinish(false, 1111, null);
				}
			}
		});
	}
	
	/**
	 * 通过关键字查询企业通讯录
	 * 
	 * @param searchName 关键字搜索内容
	 * @param listener 查询回调
	 */
	public void queryFromEnterpriseAddressByKey(String searchName, final QueryEnterpriseAddressListener listener) {
		
		EnterpriseRequestBean bean = new EnterpriseRequestBean();
		bean.searchName = searchName;
		
		// 获取当前用户的企业id
		RegisterOrLoginResultBean result = LoginPresenter.getInstance().getLoginResult(IMClientConfig.getInstance().getUsername());
		// companyId comes from the stored login result for the current username. When no result or
		// no body is stored, the field is not set and the search is sent without it.
		if (result != null && result.body != null) {
			bean.companyId = Integer.toString(result.body.getCompanyId());
		}

		EnterpriseHttpManager httpManager = new EnterpriseHttpManager();
		
		httpManager.queryFromEnterpriseAddressByKey(bean, new HttpSimpleListener() {
			
			@Override
			public void onHttpFinish(HttpResponse response) {
				try {
										
					if (response != null && 200 == response.getStateCode() && response instanceof HttpActionResponse) {
						String jsonResult = (String) ((HttpActionResponse) response).getResponseData();
						if (!TextUtils.isEmpty(jsonResult)) {
							JSONObject jo = new JSONObject(jsonResult);
							int errCode = jo.optInt("code");

							if (200 == errCode) {
								// 获取到企业数据
								Gson gson = new Gson();
								EnterpriseResultBean resultBean = gson.fromJson(jsonResult, EnterpriseResultBean.class);
								
								if (listener != null) {
									listener.onQueryEnterpriseAddressFinish(true, 200, resultBean);
									return;
								}
							} else {
								if (listener != null) {
									listener.onQueryEnterpriseAddressFinish(false, errCode, null);
									return;
								}
							}
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
						
				if (listener != null) {
					listener.onQueryEnterpriseAddressFinish(false, 1111, null);
				}
			}
		});
		
	}
	
	/**
	 * 获取企业id对应的详情
	 * 
	 * @param companyId 企业id
	 * @param listener 查询回调
	 */
	public void queryEnterpriseInfo(String companyId, final QueryEnterpriseDetailListener listener) {
		
		EnterpriseRequestBean bean = new EnterpriseRequestBean();
		bean.companyId = companyId;
		
		EnterpriseHttpManager httpManager = new EnterpriseHttpManager();
		
		httpManager.queryEnterpriseInfo(bean, new HttpSimpleListener() {
			
			@Override
			public void onHttpFinish(HttpResponse response) {
				try {
										
					if (response != null && 200 == response.getStateCode() && response instanceof HttpActionResponse) {
						String jsonResult = (String) ((HttpActionResponse) response).getResponseData();
						if (!TextUtils.isEmpty(jsonResult)) {
							JSONObject jo = new JSONObject(jsonResult);
							int errCode = jo.optInt("code");

							if (200 == errCode) {
								// 获取到企业数据
								Gson gson = new Gson();
								EnterpriseAddressInfoBean resultBean = gson.fromJson(jsonResult, EnterpriseAddressInfoBean.class);
								// In this method a code of 200 alone is not enough. A reply
								// without a body skips the success callback and falls through to
								// the 1111 failure below.
								if (resultBean != null && resultBean.body != null) {
									
									if (listener != null) {
										listener.onQueryEnterpriseDetailFinish(true, 200, resultBean);
									}
									
									// This return is outside the listener check, so a valid reply
									// never reaches the 1111 callback, even when there is no
									// listener.
									return;
								}								
							} else {
								if (listener != null) {
									listener.onQueryEnterpriseDetailFinish(false, errCode, null);
									return;
								}
							}
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (listener != null) {
					listener.onQueryEnterpriseDetailFinish(false, 1111, null);
				}
			}
		});
		
	}
	
	/**
	 * 退出企业
	 * 
	 * @param companyId 企业id
	 * @param listener 操作企业回调
	 */
	public void quitCompany(String companyId, String mobilephone, String smsValidCode, QuitOrDisbandCompanyListener listener) {
		// Quit sends operation type 1 with SMS type "5", while disbandCompany sends type 2 with
		// "6", and both go through the same private method.
		quitOrDisbandCompany(QuitOrDisbandCompanyListener.TYPE_QUITE, companyId, mobilephone, smsValidCode, SMS_TYPE_QUIT, listener);
	}
		
	/**
	 * 解散企业
	 * 
	 * @param companyId 企业id
	 * @param listener 操作企业回调
	 */
	public void disbandCompany(String companyId, String mobilephone, String smsValidCode, QuitOrDisbandCompanyListener listener) {
		quitOrDisbandCompany(QuitOrDisbandCompanyListener.TYPE_DISBAND, companyId, mobilephone, smsValidCode, SMS_TYPE_DISMISS, listener);
	}
	
	/**
	 * 退出和解散企业专用方法
	 * 
	 * @param type 1为退出，2为解散
	 * @param companyId 企业id
	 * @param listener 操作企业的回调
	 */
	private void quitOrDisbandCompany(final int type, String companyId, String mobilephone, String smsValidCode, String smsType, final QuitOrDisbandCompanyListener listener) {
		
		// The bean carries the company id, SMS code, phone number, SMS type and current username.
		// The operation type is passed to the HTTP manager separately.
		EnterpriseRequestBean bean = new EnterpriseRequestBean();
		bean.companyId = companyId;
		bean.smsValidCode = smsValidCode;
		bean.username = IMClientConfig.getInstance().getUsername();
		bean.mobilephone = mobilephone;
		bean.smsType = smsType;
		
		EnterpriseHttpManager httpManager = new EnterpriseHttpManager();
		
		httpManager.quitOrDisbandCompany(type, bean, new HttpSimpleListener() {
			
			@Override
			public void onHttpFinish(HttpResponse response) {
				try {
										
					if (response != null && 200 == response.getStateCode() && response instanceof HttpActionResponse) {
						String jsonResult = (String) ((HttpActionResponse) response).getResponseData();
						if (!TextUtils.isEmpty(jsonResult)) {
							JSONObject jo = new JSONObject(jsonResult);
							int errCode = jo.optInt("code");

							if (200 == errCode) {
								// 执行成功
								if (listener != null) {
									listener.onQuitOrDisbandCompanyFinish(true, 200);
								}
							} else {
								if (listener != null) {
									listener.onQuitOrDisbandCompanyFinish(false, errCode);
								}
							}
							
							// Any parsed reply returns here whatever its code, so only bad-status,
							// empty-body and exception cases reach the 1111 callback.
							return;
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (listener != null) {
					listener.onQuitOrDisbandCompanyFinish(false, 1111);
				}
			}
		});
	}
	
	/**
	 * 离职后要通知服务器重绑定
	 * 
	 * @param mobilephone 手机号
	 * @param listener 重绑定回调
	 */
	public void rebond(String mobilephone, final UserInfolistener listener) {
		
		// Sends the current username with the given phone number. On success the listener receives
		// the server code, which is 200 on that branch.
		EnterpriseRequestBean bean = new EnterpriseRequestBean();
		bean.username = IMClientConfig.getInstance().getUsername();
		bean.mobilephone = mobilephone;
		
		EnterpriseHttpManager httpManager = new EnterpriseHttpManager();
		
		httpManager.rebond(bean, new HttpSimpleListener() {
			
			@Override
			public void onHttpFinish(HttpResponse response) {
				
				try {
										
					if (response != null && 200 == response.getStateCode() && response instanceof HttpActionResponse) {
						String jsonResult = (String) ((HttpActionResponse) response).getResponseData();
						if (!TextUtils.isEmpty(jsonResult)) {
							JSONObject jo = new JSONObject(jsonResult);
							int errCode = jo.optInt("code");

							if (200 == errCode) {
								if (listener != null) {
									listener.onSetUserInfoFinish(true, errCode);
								}
								
								return;
							} else {
								if (listener != null) {
									listener.onSetUserInfoFinish(false, errCode);
								}
								
								return;
							}
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (listener != null) {
					listener.onSetUserInfoFinish(false, 1111);
				}
			}
		});
	}

	/**
	 * 释放Presenter
	 */
	public static void release() {
		// Only in-memory state is reset. The per-user root entry in the disk cache stays, and
		// getEnterpriseAddressRootData can still return it.
		mEnterpriseAddressMap.clear();
		// A presenter obtained earlier keeps working, but the next getInstance call creates a new
		// one. Because the map is static, the old and new presenters share it.
		mEnterprisePresenter = null;
	}
	
	
}
