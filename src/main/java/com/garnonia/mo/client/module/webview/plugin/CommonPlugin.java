/*
 * Bridges a web page in an embedded WebView to native Android features: each public method is an
 * entry point the page calls, and most of them post their work to mHandler, where it acts on
 * mWebView, mWebviewFragment or the hosting activity, which many of them cast to WebViewActivity.
 * Results go back to the page by loading a javascript: URL built from the caller's callback name,
 * mostly through CommonUtilities.getFormatJscipt. The asynchronous flows (camera and album, QR
 * scanning, location, head image) first store the callback name in the shared static
 * PluginTools.javascriptCallback and read it back when onActivityResult, the location listener or
 * a background task finishes, so a later call replaces the target of an earlier pending one. The
 * photo flows also share getPhotoType and photoName between the chooser popup and
 * onActivityResult. The location flow shares isLocating, timer and localService between startTimer
 * and MyLocationListener.
 */
package com.garnonia.mo.client.module.webview.plugin;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.bonree.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.JSONArrayInstrumentation;
import com.bonree.agent.android.instrumentation.JSONObjectInstrumentation;
import com.google.gson.Gson;
import com.garnonia.lib.androidtools.util.BitmapUtils;
import com.garnonia.lib.androidtools.util.CameraUtils;
import com.garnonia.lib.androidtools.util.CommonUtilities;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.lib.commutils.CommBase64Util;
import com.garnonia.lib.commutils.CommToastUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.base.basemo.BaseWebViewActivity;
import com.garnonia.mo.client.commons.Debug;
import com.garnonia.mo.client.commons.modialog.CommonDialog;
import com.garnonia.mo.client.commons.utils.BitmapConpressNativeUtil;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.module.mochat.bean.MoLocation;
import com.garnonia.mo.client.module.mochat.util.CommonUtils;
import com.garnonia.mo.client.module.mochat.view.Voice2TextInputView;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.mochat.view.dialog.MessageDialog;
import com.garnonia.mo.client.module.mochatsession.activity.CodeScanActivity;
import com.garnonia.mo.client.module.mofriend.bean.LocalPhoneContact;
import com.garnonia.mo.client.module.mofriend.bean.PersonInfo;
import com.garnonia.mo.client.module.mofriend.bean.PhoneNumber;
import com.garnonia.mo.client.module.mofriend.bean.SearchOrgOrPersonRequest;
import com.garnonia.mo.client.module.mofriend.bean.SearchOrgOrPersonResult;
import com.garnonia.mo.client.module.mofriend.bean.WebFriendsDetail;
import com.garnonia.mo.client.module.mofriend.bean.WebPhoneContact;
import com.garnonia.mo.client.module.mofriend.util.PhoneNumberParser;
import com.garnonia.mo.client.module.webview.WebViewActivity;
import com.garnonia.mo.client.module.webview.X5WebViewFragment;
import com.garnonia.mo.client.module.webview.bean.LoginInfo2H5Bean;
import com.garnonia.mo.client.module.webview.bean.LoginUserInfo2H5Bean;
import com.garnonia.mo.client.module.webview.bean.QualityPhoto;
import com.garnonia.mo.client.module.webview.bean.ThirdApp2H5Bean;
import com.garnonia.mo.client.module.webview.bean.WifiInfo2H5Bean;
import com.garnonia.mo.client.module.webview.listener.PluginCommonListener;
import com.garnonia.mo.client.module.webview.utils.NetworkInformation;
import com.garnonia.mo.client.module.webview.utils.PermissionUtils;
import com.garnonia.mo.client.module.webview.utils.PluginTools;
import com.garnonia.mo.client.plugin.maplocation.LocationService;
import com.garnonia.mo.client.plugin.photoalbum.PhotoAlbumActivity;
import com.garnonia.mo.client.widgets.views.PupDialog;
import com.garnonia.mo.client.wxopenapi.wxshare.Constants;
import com.garnonia.module.paimageload.ImageConfig;
import com.garnonia.module.paimageload.PAImage;
import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.http.util.ApplicationUtil;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.DeviceUtil;
import com.pingan.core.im.utils.NetworkTool;
import com.pingan.core.im.utils.SharedPreferencesUtil;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.manager.PMContactManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 有关平台相关API的javascript接口插件,如打开浏览器、打电话
 * 
 */
@Instrumented
public class CommonPlugin extends BasePlugin implements PluginCommonListener,
		CommonInterface {

	/**
	 * Photo modes kept in getPhotoType. ONE_COMM takes or picks one picture and sends it back with
	 * a name. TWO_COMM lets the album pick up to six pictures and answers with a JSON array.
	 * ONE_GQ picks one picture and checks it against the limits in PluginTools.qualityPhoto before
	 * a quality-based compression.
	 */
	public static final int ONE_COMM = 0;
	public static final int ONE_GQ = 2;
	public static final int TWO_COMM = 1;

	/**
	 * Taken from the runtime class, so a subclass logs under its own simple name.
	 */
	private String TAG = getClass().getSimpleName();
	/**
	 * URL reported by lastLoadURL. It starts empty; href overwrites it with each navigation target
	 * and reload with the page's current URL.
	 */
	private String loadUrl = "";
	/**
	 * True until lastLoadURL first runs. That first call seeds loadUrl from mWebView.getUrl() and
	 * clears the flag, so later changes to loadUrl come only from href and reload.
	 */
	private boolean firstLoadUrlTag = true;
	
	public CommonPlugin() {
		super();
	}


	/* 金融超市重定向地址 */
	public static String JINRONG_CHAOSHI_STG = "http://wap-stg.company.example:8010/c3/chaoshi/index.shtml";
	/**
	 * The entry addresses in this group are matched exactly by location(). In production, a match
	 * on either of the two addresses here opens the address, with '?' and the param appended, in a
	 * new activity through toWLT.
	 */
	public static String JINRONG_CHAOSHI_PRD = "http://m.company.example/c3/chaoshi/index.shtml";
	public static String JINRONG_CHAOSHI_PRD_NEW = "http://events.company.example/h5/ip8ygng/index.html";
	/* 重定向一账钱  */
	public static String YIZHUANQIAN_STG = "https://f-stg1.company.example:43067/#login/login/index";
	/**
	 * Matched exactly by location() when MoEnvironment reports production; the line above is the
	 * one compared when it reports staging.
	 */
	public static String YIZHUANQIAN_PRD = "https://f.company.example/#login/login/index";
	/*工资单查询相对路径*/
	public static String GZD_CHAXUN = "/mobile/pamo/mobile/mysalary/gzd-chaxun.html";
	
	/**
	 * 唤起客户端软键盘信息
	 */
	@Override
    public void showKeyBoard() {
		
		// The log lines here and in the other entry points are written only while Debug reports
		// webview debugging as enabled.
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/showKeyBoard:be called");
		}
		// Posted to mHandler, so it runs later on that handler's looper. The checks inside are
		// made when the task runs, so a fragment or activity that went away in the meantime is
		// skipped.
		mHandler.post(new Runnable() {
			public void run() {
				if (mWebviewFragment != null && getActivity() != null && !getActivity().isFinishing()) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				    // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, for
				    // example by hideKeyBoard.
				    imm.showSoftInput(mWebView, InputMethodManager.SHOW_FORCED);
				}
			}
		});
	}

	/**
	 * 隐藏客户端软键盘信息
	 */
	@Override
	public void hideKeyBoard() {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/hideKeyBoard:be called");
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mWebviewFragment != null && getActivity() != null && !getActivity().isFinishing()) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides by the WebView's window token; flag 0 asks for no special hide
					// behavior.
					imm.hideSoftInputFromWindow(mWebView.getWindowToken(), 0);
				}
			}
		});
	}

	@Override
    public void setParam(String str) {
		
	}
	
	@Override
	public void setEoaParam(String eoaParam) {
		
	}

	@Override
    public void confirm(final String content, final String callback) {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/alert:be called. title:" + content);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mWebviewFragment != null && getActivity() != null && !getActivity().isFinishing()) {
					// The dialog has a fixed title. A tap outside dismisses it without running the
					// callback; only a click routed to the listener below runs it.
					CommonDialog dialog = new CommonDialog(getActivity());
					dialog.setTitle("提示");
					dialog.setCanceledOnTouchOutside(true);
					dialog.setMessage(content);
					dialog.setOnClickListener(new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The callback is called with no arguments, whatever button 'which'
							// identifies, so the page only learns that the listener fired.
							String script = CommonUtilities.getFormatJscipt(callback, false);
							loadJavascriptMethod(script);
						}
					});
					dialog.show();
				}
			}
		});
	}
	
	@Override
    public void setHomeTitle(final String imageUrl, final String imageMD5, final String likeMD5, final String callback) {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG,"webview/setHomeTitle() be called.,type:" + imageUrl + ",array:" + imageMD5 + "index:" + likeMD5 + ",callback:" + callback);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Here and in the other title and menu methods, the host must be a WebViewActivity
				// for the cast to succeed; any other activity throws ClassCastException inside the
				// posted task.
				if (getActivity() != null) {
					((WebViewActivity) getActivity()).setHomeTitle(imageUrl, imageMD5, likeMD5, callback);
				}
			}
		});
	}
	
	
	@Override
    public void changeTitle(final String title) {
		
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/changeTitle:" + title );
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {

				//先判断是否为跳转外网环境，如果是不设置标题
				if("外网邮件追踪".equals(title)) {

				} else {
					if (getActivity() != null) {
						((WebViewActivity) getActivity()).setmTitle(title);
					}
				}
			}
		});
	}
	
	@Override
    public void hideMenu() {
		
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/hideMenu:be called");
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null) {
					((WebViewActivity) getActivity()).hideMenu();
				}
			}
		});
	}
	
	@Override
    public void setTitleBarVisibility(final String isHide){
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/setTitleBarVisibility:" + isHide);
		}
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// The raw string is passed through unchanged; WebViewActivity.setmTitleVisibility
				// decides what it means.
				if (getActivity() != null) {
					((WebViewActivity) getActivity()).setmTitleVisibility(isHide);
				}
			}
			
		});

		
	}

	/**
	 * 跳转到员工信息详情
	 */
	@Override
	public void goStaffDetails(final String umid) {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/goStaffDetails:" + umid);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null) {
					((WebViewActivity) getActivity()).goStaffDetails(umid);
				}
			}
		});
	}

	/**
	 * 设置标题栏颜色，并把颜色回传给页面
	 */
	@Override
	public void setTitleBarColor(final String titleBarColor, final String javaCallback) {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/setTitleBarColor:" + titleBarColor);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The color is still sent back to the page when no activity is attached; only the
				// bar update is skipped.
				if (getActivity() != null) {
					((WebViewActivity) getActivity()).setmTitleColor(titleBarColor);
				}
				// The reply is built by hand instead of through getFormatJscipt. With callback cb
				// and color 0xff0000, the loaded URL is javascript:cb(0xff0000), with the color
				// inserted exactly as given.
				StringBuilder result = new StringBuilder();
				if (!TextUtils.isEmpty(javaCallback)) {
					result.append("javascript:").append(javaCallback);
				}
				result.append("(").append(titleBarColor).append(")");
				String msg = result.toString();
				mWebView.loadUrl(msg);
			}
		});
	}

	@Override
	public void setTitleBarColor(final String titleBarColor) {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/setTitleBarColor:" + titleBarColor);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Uses the activity's newer setter, setmTitleColorNew, and sends nothing back to
				// the page.
				if (getActivity() != null) {
					((WebViewActivity) getActivity()).setmTitleColorNew(titleBarColor);
				}
			}
		});
	}
	
	@Override
    public void hrefLocal(final String url)
    	{
    		if (Debug.isDebugWebview()) {
    			PALog.d(TAG, "webview/hrefLocal:===url:" + url );
    		}
    		mHandler.post(new Runnable() {
    			@Override
    			public void run() {
		    			// The sub-unit name kept in PluginTools picks the base address. An empty
		    			// or null name loads nothing at all.
		    			String name = PluginTools.subUnit;
		    			if (!TextUtils.isEmpty(name))
		    			{
		    				if("EOA".equals(name) || "PS".equals(name) || "zztj-mobile".equals(name) || "YZ".equals(name))
		    				{
		    					//先判断是否为地址缓存处理的，这样先加载外网地址
		    					if(!TextUtils.isEmpty(PluginTools.localDirPath))
		    					{
		    						// Without an activity there is no files directory to look in,
		    						// so nothing is loaded.
		    						if(getActivity() != null)
		    						{
		    							String pathParent = getActivity().getFilesDir()+ PluginTools.localDirPath;
		    							String lastCompantUrl = pathParent+url;
		    							File lastFile = new File(lastCompantUrl);
		    							if(lastFile.exists())
		    							{
		    								mWebView.loadUrl("file://"+lastCompantUrl);
		    							}
		    							else
		    							{
		    								// 加载默认的外网地址
    		    							String compantPath = MoEnvironment.getInstance().getAsset()+url;
    		    							mWebView.loadUrl(compantPath);
		    							}
		    						}
		    					}
		    					else
		    					{
		    						String compantPath = MoEnvironment.getInstance().getAsset()+url;
	    	    	    			mWebView.loadUrl(compantPath);
		    					}
		    				}
		    				else
		    				{
		    					//先判断是否为地址缓存处理的，这样先加载外网地址
		    					if(!TextUtils.isEmpty(PluginTools.localDirPath))
		    					{
		    						String compantPath = PluginTools.compantPath+url;
		    						mWebView.loadUrl(compantPath);
		    					}
		    					else
		    					{
		    						String compantPath = MoEnvironment.getInstance().getMoHost()+url;
		    						mWebView.loadUrl(compantPath);
		    					}
		    				}
		    			}
    			}
    		});
		
	}

	@Override
    public void lastLoadURL(final String callback)
	{
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/lastLoadURL() be called.callback:"+callback);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Only the first call captures the WebView's current URL. Later calls report
				// loadUrl as href and reload last set it.
				if (firstLoadUrlTag) {
					loadUrl = mWebView.getUrl();
					firstLoadUrlTag = false;
				}
				// An empty loadUrl means the page gets no callback.
				if(!loadUrl.isEmpty()){
					String script = CommonUtilities.getFormatJscipt(
							callback, false, loadUrl);
					mWebView.loadUrl(script);
				}
			}
			
		});

	}

	// 导航栏
	@Override
    public void setTitle(final String keyTitle)
	{
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/setTitle:"+keyTitle);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
	    		// Mirrors changeTitle's ignored title. In addition, the account-security page's
	    		// title is replaced by a localized string resource.
	    		if("外网邮件追踪".equals(keyTitle))
	    		{
	    			
	    		}
	    		// UM账号安全设置 修改标题
	    		else if("UM账号安全设置".equals(keyTitle))
			    {
	    			if (getActivity() != null) {
	    				String title = getActivity().getString(R.string.login_user_account_unlock_tip1);
	    				((WebViewActivity) getActivity()).setmTitle(title);
	    			}
			    }
	    		else
	    		{
	    			if (getActivity() != null) {
						((WebViewActivity) getActivity()).setmTitle(keyTitle);
					}
	    		}
			}
	    });
	}

	@Override
    public void isPamo(final String callback)
	{
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/isPamo() be called.callback:"+callback);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The answer is the constant string true, whatever the state.
				String script = CommonUtilities.getFormatJscipt(callback, false, "true");
				mWebView.loadUrl(script);
			}
		});
	}

	@Override
    public void qrCodeScan(final String callback)
	{
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/qrCodeScan() be called.javascriptCallback:"+callback);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null) {
					// Stored before the scanner starts, because the scan result comes back later
					// through onActivityResult, which reads it via
					// PluginTools.getJavascriptCallback().
					PluginTools.javascriptCallback = callback;
					// When the camera check fails, only a toast is shown and the page's callback
					// is never called.
					if(CameraUtils.isCameraCanUse()){
						CodeScanActivity.actionStart(getActivity(), 2, true);
					}else {
						CommToastUtil.show(getActivity(),getActivity().getString(R.string.permission_check_camera));
					}
				}
			}
		});
		
	}

	@Override
	public void getClientVersion(final String callback) {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/getClientVersion:be called. callback:" + callback);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// The version is looked up only with a live, non-finishing activity and an
					// attached fragment; otherwise the page gets no reply.
					if (getActivity() != null && mWebviewFragment != null && getActivity() != null && !getActivity().isFinishing()) {
						PackageInfo pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
						String script = CommonUtilities.getFormatJscipt(callback, false, pi.versionName);
						mWebView.loadUrl(script);
					}
				} catch (PackageManager.NameNotFoundException e) {
					// If the package cannot be found, the page still gets a reply: the fixed
					// string 1.0.1.
					String script = CommonUtilities.getFormatJscipt(callback, false, "1.0.1");
					mWebView.loadUrl(script);
				}
			}
		});

	}

	/**
	 * 关闭当前WebView页面，回到工作平台
	 */
	@Override
	public void goBackWorkPlace() {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/goBackWorkPlace:be called");
		}
		// Finishes the activity directly on the calling thread instead of posting to mHandler.
		if (getActivity() != null) {
			getActivity().finish();
		}
	}

	/**
	 * 加载完成时调用
	 */
	@Override
	public void loadFinish() {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/loadFinish:be called");
		}
		mHandler.post(new Runnable() {
			public void run() {
				// Hides the loading dialog that reload, and the request-code-5 result in
				// onActivityResult, show through mWebviewFragment.showDialog().
				if (getActivity() != null && mWebviewFragment != null) {
					mWebviewFragment.hideDialog();
				}
			}
		});
	}

	@Override
	public void goToBack() {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/goToBack:");
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Goes back through the WebView history first. Only when there is nothing to go
				// back to is the whole activity finished.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					if (getActivity() != null) {
						getActivity().finish();
					}
				}
			}
		});
	}

	@Override
    public void onAddText(final String text, final String javascriptCallback) {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/onAddText:be called ,text:" + text+",javascriptCallback"+javascriptCallback);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Echoes the text straight back. text + "" turns a null text into the four-letter
				// string null.
				String script = CommonUtilities.getFormatJscipt(javascriptCallback, false,text+"");
				mWebView.loadUrl(script);
			}
		});

	}

	@Override
	public void startVoiceIdentify(String javascriptCallback) {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/startVoiceIdentify:be called. callback:" + javascriptCallback);
		}
		final String callback = javascriptCallback;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// addVoice2TextInputView is called to reach the view; stopVoiceIdentify calls the
				// same method to reach the view it hides.
				if (getActivity() != null && mWebviewFragment != null) {
					Voice2TextInputView view = mWebviewFragment.addVoice2TextInputView();
					UiUtilities.setVisibilitySafe(view, View.VISIBLE);
					// The view receives the WebView and the callback name to use for its results.
					view.start(mWebView, callback);
				}
			}
		});
	}
	
	@Override
	public void stopVoiceIdentify() {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/stopVoiceIdentify:be called");
		}
		mHandler.post(new Runnable() {
			public void run() {
				// Checks the WebView's context instead of the activity; a missing fragment ends
				// the call.
				if (mWebView.getContext() == null || mWebviewFragment == null) {
					return;
				}
				Voice2TextInputView view = mWebviewFragment.addVoice2TextInputView();
				UiUtilities.setVisibilitySafe(view, View.GONE);
			}
		});
	}

	@Override
	public void showMenu(final String title, final String callback) {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/showMenu:be called. title:" + title+". callback:"+callback);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null) {
					((WebViewActivity) getActivity()).showMenu(title, callback);
				}
			}
		});

	}

	@Override
	public void toWLT(final String url) {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/toWLT:be called. url:"+url);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null && mWebviewFragment != null && getActivity() != null && !getActivity().isFinishing()) {
					// Opens the URL in a new BaseWebViewActivity instead of this WebView;
					// location() uses this for its recognised external addresses.
					BaseWebViewActivity.actionStart(getActivity(), url);
				}
			}
		});
	}

	@Override
	public void getPhoto(final String javascriptCallback) {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/getPhoto:be called. callback:" + javascriptCallback);
		}
		mHandler.post(new Runnable() {
			public void run() {
				if (getActivity() != null) {
					// Stored for onActivityResult, which answers after the camera returns;
					// takePicture shows a camera-only popup.
					PluginTools.javascriptCallback = javascriptCallback;
					takePicture();
				}
			}
		});
	}

	@Override
	public void getPhotoSource(final String javascriptCallback) {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/getPhotoSource:be called. callback:" + javascriptCallback);
		}
		mHandler.post(new Runnable() {
			public void run() {
				if (getActivity() != null) {
					// Same as getPhoto, but the popup also offers the album, and the mode is
					// ONE_COMM.
					PluginTools.javascriptCallback = javascriptCallback;
					takeupPhoto(ONE_COMM);
				}
			}
		});
	}

	@Override
	public void getDeviceInfo(final String javascriptCallback) {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/getDeviceInfo:be called. callback:" + javascriptCallback);
		}
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				String result = "";
				// Collects the account, nickname, cached phone number, device model and OS
				// version, and app version into one JSON object.
				JSONObject obj = new JSONObject();
				try {
					String accound = IMClientConfig.getInstance().getUsername();
					FriendsContact mFriendsContactMinePersonInfo = PMContactManager.getInstance().getUserInfoFromDB(accound);
					String displayName = "";
					if (mFriendsContactMinePersonInfo != null) {
						displayName = mFriendsContactMinePersonInfo.getNickname();
					}
					// The phone number is the value cached under preference file and key
					// current_login_user, or empty when absent.
					String phonenumber = (String) SharedPreferencesUtil.getValue(getActivity(), "current_login_user", "current_login_user", "");
					obj.put("feedbackSubmitter", accound);
					obj.put("submitterName", displayName);
					obj.put("submitterPhone", phonenumber);
					obj.put("deviceBrand", "Android");
					obj.put("deviceType", DeviceUtil.getModel());
					obj.put("deviceVersion", DeviceUtil.getOSVersion());
					obj.put("appVersion", ApplicationUtil.getAppVersionName());
					result =  JSONObjectInstrumentation.toString(obj);
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure replaces the JSON with the exception's stack trace text, so the
					// page still receives a reply, but not JSON.
					result = Log.getStackTraceString(e);
				}
				String script = CommonUtilities.getFormatJscipt(
						javascriptCallback, false, result);
				mWebView.loadUrl(script);

			}

		});
	}

	@Override
	public void getPhoneNumber(final String javascriptCallback) {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/getPhoneNumber:be called. callback:" + javascriptCallback);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				String phonenumber = "";
				FriendsContact info = PMDataManager.getInstance().getUserInformation();
				// Without loaded user information, the reply is an empty string.
				if (info != null) {
					phonenumber = info.getMobilePhone();
				}
				String script = CommonUtilities.getFormatJscipt(
						javascriptCallback, false, phonenumber);
				mWebView.loadUrl(script);
			}

		});
	}

	/**
	 * 提示窗显示内容
	 */
	@Override
	public void alert(final String title) {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/alert:be called. title:" + title);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mWebviewFragment != null && getActivity() != null && !getActivity().isFinishing()) {
					try {
						// warningDialog may return null. A dialog that is already showing is not
						// shown again, and any exception while building or showing it is
						// swallowed.
						MessageDialog dialog = DialogFactory.warningDialog(getActivity(), title);
						if (dialog != null && !dialog.isShowing()) {
							dialog.show();
						}
					} catch (Exception e) {}
				}
			}
		});
	}
	
	/**
	 * 重新加载页面
	 */
	@Override
    public void reload() {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/reload:be called");
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null && mWebviewFragment != null) {
					// The loading dialog shown here is hidden again when the page calls
					// loadFinish.
					mWebviewFragment.showDialog();
					// Remembered so that lastLoadURL reports the reloaded page.
					loadUrl = mWebView.getUrl();
					if (Debug.isDebugWebview()) {
						PALog.d(TAG, "webview/reload url:"+loadUrl);
					}
					// On API levels 14 and 15 the URL is cut before loading: at the first '#' if
					// there is one, else at the first '?'. For example, a.html?x=1#top becomes
					// a.html?x=1, and a.html?x=1 becomes a.html. Other API levels load the URL
					// unchanged.
					if(Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
						if(loadUrl.contains("#")){
							String url = loadUrl.substring(0, loadUrl.indexOf('#'));
							mWebView.loadUrl(url);
						}else if(loadUrl.contains("?")){
							String url = loadUrl.substring(0, loadUrl.indexOf('?'));
							mWebView.loadUrl(url);
						}else{
							mWebView.loadUrl(loadUrl);
						}
					}else{
						mWebView.loadUrl(loadUrl);
					}
				}
			}
		});
	}

	@Override
	public void getSysVerison(final String javascriptCallback) {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/getSysVerison:be called. callback:" + javascriptCallback);
		}
		mHandler.post(new Runnable() {
			public void run() {
				// Replies with the OS release string from Build.VERSION.RELEASE.
				String result = android.os.Build.VERSION.RELEASE;
				String script = CommonUtilities.getFormatJscipt(
						javascriptCallback, false, result);
				mWebView.loadUrl(script);
			}
		});
	}

	@Override
	public void getDeviceNameAndVersion(final String javascriptCallback) {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/getDeviceNameAndVersion:be called. callback:" + javascriptCallback);
		}
		mHandler.post(new Runnable() {
			public void run() {
				StringBuilder result = new StringBuilder();
				// The format is BRAND-MODEL+android followed by the release; brand Brand, model
				// Model and release 9 give Brand-Model+android9.
				result.append(android.os.Build.BRAND).append("-").append(android.os.Build.MODEL).append("+").append("android").append(android.os.Build.VERSION.RELEASE);
				String script = CommonUtilities.getFormatJscipt(
						javascriptCallback, false, result.toString());
				mWebView.loadUrl(script);
			}
		});
	}

	@Override
    public void goModifyPwdPage() {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/goModifyPwdPage:be called");
		}
		mHandler.post(new Runnable() {
			public void run() {
				// Calls the page's fixed function goModifyPwdPage with no arguments; no callback
				// name is involved.
				String script = "javascript:goModifyPwdPage()";
				mWebView.loadUrl(script);
			}
		});
	}

	/**
	 * 获取JavascriptCallback
	 */
	@Override
	public String getJavascriptCallback() {
		// Returns the shared static value, so it reflects the most recent entry point that stored
		// one, not necessarily the call being answered.
		return PluginTools.javascriptCallback;
	}

	@Override
    public void WltGoCaiku() {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/WltGoCaiku:be called");
		}
		mHandler.post(new Runnable() {
			public void run() {
				// Posted finish of the hosting activity.
				if (getActivity() != null) {
					getActivity().finish();
				}
			}
		});
	}
	
	@Override
    public boolean goBack() {
		// Hands the back action to the page by calling its function back with one empty-string
		// argument, and returns true to report the key as handled.
		mWebView.loadUrl(CommonUtilities.getFormatJscipt("back", false, new String[]{""}));
		return true;
	}

	@Override
    public void href(final String url) {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/href:===url:" + url );
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// Encoding to UTF-8 and decoding again yields an equal string. The checked
					// UnsupportedEncodingException is the only failure path, and after it nothing
					// is loaded.
					String newUrl = new String(url.getBytes("UTF-8"), "UTF-8");
					if (Debug.isDebugWebview()) {
						PALog.d(TAG, "webview/newUrl:" + newUrl);
					}
					// Set before loading, so lastLoadURL reports this target.
					loadUrl = newUrl;
					mWebView.loadUrl(newUrl);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
    public void showWarnHUD(final String title) {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/showWarnHUD:===title:" + title );
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Shows a long toast; skipped when the activity or fragment is gone or the
				// activity is finishing.
				if (getActivity() != null && mWebviewFragment != null && getActivity() != null && !getActivity().isFinishing()) {
					Toast.makeText(getActivity(), title, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	public void getHeadImage(final String callback) {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/getHeadImage:===javascriptCallback:" + callback );
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null) {
					// Stored so that UploadPhotoTask can answer later. uploadPhoto loads the
					// user's head image in the background and sends it back as base64 JSON.
					PluginTools.javascriptCallback = callback;
					uploadPhoto();
				}
			}
		});
	}
	
	
	@Override
    public void CallPhone(final String phone) {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/TellPhone():===phone:" + phone );
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null) {
					// ACTION_CALL places the call at once, without a dialer confirmation screen,
					// and needs the CALL_PHONE permission. The number is trimmed first, and a null
					// phone throws NullPointerException inside the posted task.
					Uri tel = Uri.parse("tel:" + phone.trim());
					Intent i = new Intent(Intent.ACTION_CALL, tel);
					startActivity(i);
				}
			}
		});
	}

	@Override
    public void CopyText(final String content, final String tips) {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/Copy():===content:" + content );
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mWebviewFragment != null && getActivity() != null && !getActivity().isFinishing()) {
					ClipboardManager cmb = (ClipboardManager) getActivity()
							.getSystemService(Context.CLIPBOARD_SERVICE);
					// The clip gets an empty label and the trimmed content. tips becomes the
					// prefix of the success or failure toast.
					cmb.setPrimaryClip(ClipData.newPlainText("", content.trim()));
					// Success is judged only by whether the clipboard holds any clip after the
					// set.
					if (cmb.hasPrimaryClip()) {
						Toast.makeText(getActivity(),
								tips + "复制成功", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getActivity(),
								tips + "复制失败", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	@Override
    public void AddContact(final String names, final String code) {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/AddContact():===name:" + names + " ,phone:"+ code);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null) {
					Intent intent = new Intent(Intent.ACTION_INSERT);
					intent.setType("vnd.android.cursor.dir/person"); 
					intent.setType("vnd.android.cursor.dir/contact"); 
					intent.setType("vnd.android.cursor.dir/raw_contact");
					// Opens the system insert-contact screen with the name filled in and code as
					// the secondary phone; the user completes or cancels it there.
					intent.putExtra(ContactsContract.Intents.Insert.NAME, names); 					
					intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, code);					
					startActivity(intent);
				}
			}
		});
	}
	
	// 点击打开浏览器
	@Override
    public void OpenBrows(final String address){
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/OpenBrows():===address:" + address);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null) {
					// The address is handed to ACTION_VIEW and the system picks the app. When no
					// app can handle it, startActivity throws ActivityNotFoundException.
					Uri uri = Uri.parse(address);
				 	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				    startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * 跳转外网的，首先判断是否为测试环境：
	 * 金融超市、一账钱地址通过toWLT打开，
	 * 其余地址按子系统及本地缓存路径加载
	 */
	@Override
    public void location(final String url, final String param)
	{
		
		// Stored before any branch, so GetParam can return it whatever route is taken.
		PluginTools.param = param;
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/location():===url:" + url+",param"+param);
		}
		// The staging flag decides which addresses are recognised. A match opens url?param in a
		// new activity through toWLT; for example, param a=1 gives the address followed by ?a=1.
		if(MoEnvironment.getInstance().isStg()){
			//金融超市
			if(JINRONG_CHAOSHI_STG.equals(url)){
				String cusUrl = url+"?"+param;
				toWLT(cusUrl);
			}
			else if(YIZHUANQIAN_STG.equals(url))
			{
				String cusUrl = url+"?"+param;
				toWLT(cusUrl);
			}
			else
			{
				mHandler.post(new Runnable() {
	    			@Override
	    			public void run() {
		    			String name = PluginTools.subUnit;
		    				// Unlike hrefLocal, only these three sub-units use the on-disk cache
		    				// here. YZ falls to the branch that chooses between compantPath and
		    				// the host.
		    				if("EOA".equals(name) || "PS".equals(name) || "zztj-mobile".equals(name))
		    				{
		    					//先判断是否为地址缓存处理的，这样先加载外网地址
		    					if(TextUtils.isEmpty(PluginTools.localDirPath))
		    					{
		    						String compantPath = MoEnvironment.getInstance().getAsset() + url;
		    		    			mWebView.loadUrl(compantPath);
		    					}
		    					else
		    					{
		    						String pathParent = getActivity().getFilesDir()+ PluginTools.localDirPath;
		    						String lastCompantUrl = pathParent+url;
		    						File lastFile = new File(lastCompantUrl);
		    						if(lastFile.exists())
		    						{
		    							mWebView.loadUrl("file://"+lastCompantUrl);
		    						}
		    						else
		    						{
		    							// 加载默认的外网地址
		    							String compantPath = MoEnvironment.getInstance().getAsset() + url;
		    							mWebView.loadUrl(compantPath);
		    						}
		    					}
		    				}
		    			else
		    			{
		    				//先判断是否为地址缓存处理的，这样先加载外网地址
		    				if(!TextUtils.isEmpty(PluginTools.localDirPath))
	    					{
		    					String compantPath = PluginTools.compantPath + url;
	    		    			mWebView.loadUrl(compantPath);
	    					}
		    				else
		    				{
		    					String compantPath =  MoEnvironment.getInstance().getMoHost() + url;
		    	    			mWebView.loadUrl(compantPath);
		    				}
		    			}
	    			}
	    		});
			}
		}
		else{
			//金融超市
			if(JINRONG_CHAOSHI_PRD.equals(url) || JINRONG_CHAOSHI_PRD_NEW.equals(url)){
				String cusUrl = url+"?"+param;
				toWLT(cusUrl);
			}
			else if(YIZHUANQIAN_PRD.equals(url))
			{
				String cusUrl = url+"?"+param;
				toWLT(cusUrl);
			}
			else
			{
	    		// Production repeats the staging routing for addresses that are not redirected.
	    		String name = PluginTools.subUnit;
    				if("EOA".equals(name) || "PS".equals(name) || "zztj-mobile".equals(name) )
    				{
	    				//先判断是否为地址缓存处理的，这样先加载外网地址
    					if(TextUtils.isEmpty(PluginTools.localDirPath))
    					{
    						String compantPath = MoEnvironment.getInstance().getAsset()+url;
    		    			mWebView.loadUrl(compantPath);
    					}
    					else
    					{
    						String pathParent = getActivity().getFilesDir()+ PluginTools.localDirPath;
    						String lastCompantUrl = pathParent+url;
    						File lastFile = new File(lastCompantUrl);
    						if(lastFile.exists())
    						{
    							mWebView.loadUrl("file://"+lastCompantUrl);
    						}
    						else
    						{
    							// 加载默认的外网地址
    							String compantPath = MoEnvironment.getInstance().getAsset()+url;
    							mWebView.loadUrl(compantPath);
    						}
    					}
    				}
    			else
    			{
    				//先判断是否为地址缓存处理的，这样先加载外网地址
    				if(!TextUtils.isEmpty(PluginTools.localDirPath))
					{
    					String compantPath = PluginTools.compantPath+url;
	    				mWebView.loadUrl(compantPath);
					}
    				else
    				{
    					String compantPath = MoEnvironment.getInstance().getMoHost()+url;
		    			mWebView.loadUrl(compantPath);
    				}
    			}
	    	}
		}
	}

	@Override
	public void GetParam(final String callback) {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/GetParam:be called. callback:" + callback+",param:"+ PluginTools.param);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Returns the value the most recent location() call stored, as read when the
				// posted task runs.
				String script = CommonUtilities.getFormatJscipt(callback, false, PluginTools.param);
				mWebView.loadUrl(script);
			}
		});
	}

	@Override
	public void GetEoaParam(final String callback) {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/GetEoaParam:be called. callback:" + callback+",eoaParam:"+ PluginTools.eoaParam);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Returns the shared PluginTools.eoaParam, as read when the posted task runs.
				String script = CommonUtilities.getFormatJscipt(callback, false, PluginTools.eoaParam);
				mWebView.loadUrl(script);
			}
		});
	}

	@Override
	public void searchfriend(String seachkey, String callback) {
	}

	@Override
	public void searchcontact(final String seachKey,final String callback) {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/searchcontact() be called.seachKey:" + seachKey +",callback"+callback);
		}
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(mWebviewFragment != null && getActivity() != null && !getActivity().isFinishing())
	    		{
					// The search runs in a background MoAsyncTask and answers in onSuccess. A null
					// list is sent as an empty string and also hides the loading indicator;
					// otherwise the list is sent as Gson JSON.
					new MoAsyncTask<Void, Void, List<WebPhoneContact>>(null)
		    		{
		    			@Override
		    			protected List<WebPhoneContact> doInBackground(Void... params)
		    			{
		    				try
		    				{
	    				    	SearchOrgOrPersonRequest request = new SearchOrgOrPersonRequest();
	    					    request.setQuery(seachKey);
	    					    request.setPageSize(null);
	    					    SearchOrgOrPersonResult result = new SearchOrgOrPersonResult();

	    					    result.setOrgInfos(null);
	    					    boolean hasUser = result.getUserInfos() != null && !result.getUserInfos().isEmpty();
	    					    
	    					    List<WebPhoneContact> list = new ArrayList<WebPhoneContact>();
    						    if (hasUser) {
	    					    	for(PersonInfo info : result.getUserInfos()){
	    					    		WebPhoneContact contact = new WebPhoneContact();
	    					    		// Each person becomes a WebPhoneContact. A null org name
	    					    		// becomes empty, and the mobile field and the two
	    					    		// office-number fields are split into numbers and merged
	    					    		// without duplicates.
	    					    		contact.setDepartment(info.getORG_NAME() == null ? "" : info.getORG_NAME());
	    					    		List<String> cellphones = new ArrayList<String>();
	    					    		addCellPhones(info.getMOBILE_NO(), cellphones);
	    					    		contact.setMobile(cellphones);
	    					    		
	    					    		List<String> telphones = new ArrayList<String>();
										addTelPhones(info.getIP_TEL(), telphones);
										addTelPhones(info.getIP_NO_OFFICE(),telphones);
										contact.setOfficephone(telphones);
	    					    		contact.setUmid(info.getUID());
	    					    		contact.setUsername(info.getSURNAME());
	    					    		list.add(contact);
	    					    	}
	    					    	return list;
	    					    }
		    				} catch (Exception e) {
		    					PALog.e(TAG, "searchcontact error:" + e);
		    				} 
		    				return null;
		    				
		    			}
		    			
		    			protected void onSuccess(List<WebPhoneContact> list)
		    			{
		    				if(list == null){
								String script = CommonUtilities.getFormatJscipt(
										callback, false, "");
								mWebView.loadUrl(script);
								//网络慢没有数据时隐藏loading
								hideLoading();
							}else{
								Gson gson = new Gson();
								String json = gson.toJson(list);
								String script = CommonUtilities.getFormatJscipt(callback, false, json);
								mWebView.loadUrl(script);
							}
		    				
		    			}
		    			
		    		}.executeParallel();
	    		}
			}
		});
	}
	
	/**
	 * Parses a raw office-number string and appends each value not already in the list, so calling
	 * it for IP_TEL and then IP_NO_OFFICE merges both. If the first parses to 123 and the second
	 * to 123 and 456, the list ends as [123, 456].
	 */
	private static void addTelPhones(String telphone,List<String> telphones) {
		List<PhoneNumber> cellPhones = PhoneNumberParser.parserTelphone(telphone);
    	for(PhoneNumber cell :cellPhones){
    		if(!telphones.contains(cell.value)){
    			telphones.add(cell.value);
    		}
    	}
	}

	/**
	 * Same merge for mobile numbers, using the cellphone parser. Values keep the order in which
	 * they first appear.
	 */
	private static void addCellPhones(String cellphone,List<String> cellphones) {
		List<PhoneNumber> cellPhones = PhoneNumberParser.parserCellphone(cellphone);
    	for(PhoneNumber cell :cellPhones){
    		if(!cellphones.contains(cell.value)){
    			cellphones.add(cell.value);
    		}
    	}
		
	}

	@Override
	public void searchphonecontact(final String seachKey, final String callback) {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/searchphonecontact() be called.seachKey:" + seachKey +",callback"+callback);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if(getActivity() != null && mWebviewFragment != null && getActivity() != null && !getActivity().isFinishing())
	    		{
					// The keyword allcontacts lists every contact: an empty name makes the LIKE
					// pattern %%, which matches any display name.
					if("allcontacts".equals(seachKey))
					{
						List<LocalPhoneContact> phoneNumberList = new ArrayList<LocalPhoneContact>();
						queryLocalNameByName(mWebviewFragment, "",phoneNumberList);
	    	    		
	    	    		Gson gson = new Gson();
						String json = gson.toJson(phoneNumberList);
						String script = CommonUtilities.getFormatJscipt(callback, false, json);
						mWebView.loadUrl(script);
					}
					else
					{
						 List<LocalPhoneContact> phoneNumberList = new ArrayList<LocalPhoneContact>();
						 // Name matches are appended first, then number matches, into one list, so
						 // a contact matching both ways appears twice.
						 queryLocalNameByName(mWebviewFragment, seachKey,phoneNumberList);
						 queryLocalNameByNum(mWebviewFragment, seachKey,phoneNumberList);
	    	    		
	    	    		Gson gson = new Gson();
						String json = gson.toJson(phoneNumberList);
						String script = CommonUtilities.getFormatJscipt(callback, false, json);
						mWebView.loadUrl(script);
					}
	    		}
			}
		});
	}

	@Override
	public void searchcontactdetails(final String umid, final String callback) {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/searchcontactdetails() be called.umid:" + umid +",callback"+callback);
		}
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(getActivity() != null && mWebviewFragment != null && getActivity() != null && !getActivity().isFinishing())
	    		{
					new MoAsyncTask<Void, Void, List<WebFriendsDetail>>(null)
		    		{
		    			@Override
		    			protected List<WebFriendsDetail> doInBackground(Void... params)
		    			{
		    				return null;
		    			}
		    			
		    			protected void onSuccess(List<WebFriendsDetail> list)
		    			{
		    				// A null list is sent as an empty string; otherwise the list is sent
		    				// as Gson JSON.
		    				if(list == null){
								String script = CommonUtilities.getFormatJscipt(callback, false, "");
								mWebView.loadUrl(script);
							}else{
								Gson gson = new Gson();
								String json = gson.toJson(list);
								String script = CommonUtilities.getFormatJscipt(callback, false, json);
								mWebView.loadUrl(script);
							}
		    			}
		    		}.executeParallel();
	    		}
			}
		});
	}

	@Override
	public void showcontactmenu() {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/showcontactmenu() be called.");
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null) {
					((WebViewActivity) getActivity()).showcontactmenu();
				}
			}
		});
	}

	@Override
	public void hidecontactmenu() {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/hidecontactmenu() be called.");
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null) {
					((WebViewActivity) getActivity()).hidecontactmenu();
				}
			}
		});
	}
	
	@Override
    public void test()
	{
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(getActivity(), "test.......", Toast.LENGTH_SHORT).show();
			}
		});

	}

	@Override
	public void previewFiles(final String url,final String title) {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/previewFiles() be called.url:" + url);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Opens the URL in a new WebViewActivity with the given title; without an activity
				// nothing happens.
				if (getActivity() == null)return;
				WebViewActivity.actionStart(getActivity(), url, title);
			}
		});
	}

	// 左侧按钮返回
	@Override
	public void backToHome() {
		// Finishes the activity before the base class runs its own handling.
		if (getActivity() != null) {
			getActivity().finish();
		}
		super.backToHome();
	}

	@Override
	public boolean onBackPressed() {
		// Returning false leaves the back key to the host; the plugin does not consume it.
		return false;
	}

	@Override
	public void getPhotos(String javascriptCallback) {
		PluginTools.javascriptCallback = javascriptCallback;
		// TWO_COMM allows up to six album pictures and answers with a JSON array, even for a
		// single camera shot.
		takeupPhoto(TWO_COMM);
	}
	
	// 分享全局处理
	@Override
	public void shareGlobel(String type, String url, String title,
			String desc, String imagedata, String extras, String WXScene, String javascriptCallback) {
		PluginTools.javascriptCallback = javascriptCallback;
		final String WXMediaType = type, mUrl = url, mTitle = title, 
				mDescription = desc, mImagedata = imagedata,
				mWXScene = WXScene;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getActivity() == null) return;
				// WXScene must be numeric because Integer.parseInt turns it into the scene of
				// every request; otherwise a toast is shown and nothing is sent.
				if(!CommonUtils.isNumeric(mWXScene)){
					Toast.makeText(getActivity(), "参数 WXScene不是数字", Toast.LENGTH_SHORT).show();
				}else{
					// The WeChat API is created with the app id from Constants. If WeChat is not
					// installed, the user is told and nothing is sent.
					IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), Constants.APP_ID);
					if(!api.isWXAppInstalled()){
						Toast.makeText(getActivity(), "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
						return;
					}
					//分享网页
					else if("0".equals(WXMediaType)){
						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = mUrl;
						WXMediaMessage msg = new WXMediaMessage(webpage);
						msg.title = mTitle;
						msg.description = mDescription;
						msg.mediaObject = webpage;
						// Thumbnail data may come as a data URL. With a comma, only the segment
						// after the first comma is decoded, so data:image/png;base64,QUJD decodes
						// QUJD; without a comma the whole string is decoded. Newlines are removed
						// first.
						if(!TextUtils.isEmpty(mImagedata)){
							String[] parts = mImagedata.split(",");  
							if(parts.length >= 2){  
								String imageString = parts[1];
								imageString = imageString.replace("\n", "");
								msg.thumbData = Base64.decode(imageString, Base64.DEFAULT);
							}else{
								String imageString = mImagedata.replace("\n", "");
								msg.thumbData = Base64.decode(imageString, Base64.DEFAULT);
							}
						}
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						// The transaction id joins a kind prefix with the current time in
						// milliseconds.
						req.transaction = buildTransaction("webpage");
						req.message = msg;
						req.scene = Integer.parseInt(mWXScene);
						api.sendReq(req);
					}
					//分享图片
					else if("1".equals(WXMediaType)){
						WXImageObject imageObj = new WXImageObject();
						WXMediaMessage msg = new WXMediaMessage();
						// For images, the imagedata string is used as the image URL, not decoded.
						imageObj.imageUrl = mImagedata;
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("img");
						req.message = msg;
						msg.mediaObject = imageObj;
						req.scene = Integer.parseInt(mWXScene);
						api.sendReq(req);
					}
					//分享文本
					else if("2".equals(WXMediaType)){
						WXTextObject textObj = new WXTextObject();
						// Text sharing puts the description both into the text object and into the
						// message description.
						textObj.text = mDescription;
						
						WXMediaMessage msg = new WXMediaMessage();
						
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						msg.title = mTitle;
						msg.mediaObject = textObj;
						msg.description = mDescription;
						req.transaction = buildTransaction("txt");
						req.message = msg;
						req.scene = Integer.parseInt(mWXScene);
						api.sendReq(req);
					}
					
				}
			}
		});
	}

	/**
	 * Returns type followed by System.currentTimeMillis(), for example img and then the
	 * millisecond count; a null type gives just the count.
	 */
	private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

	@Override
	public void locationServicesEnabled(final String javascriptCallback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				String status = "0";
				// Replies 1 when CommonUtilities.isOPen reports location services on, else 0,
				// using the same four-argument getFormatJscipt form as the other location replies.
				status = CommonUtilities.isOPen(getActivity()) ? "1" : "0";
				String script = CommonUtilities.getFormatJscipt(javascriptCallback, false, false, status);
				mWebView.loadUrl(script);
			}
		});
		
	}

	@Override
	public void startLocation(String javascriptCallback) {
		final String callback = javascriptCallback;
		mHandler.post(new Runnable() {
			public void run() {
			    // Without a WebView context there is nothing to answer, so the call ends.
			    if(mWebView.getContext() == null)return;
			    // Stored before the permission check, because both the failure reply below and
			    // MyLocationListener read it back through getJavascriptCallback.
			    PluginTools.javascriptCallback = callback;
			    // Without location permission, the user gets a toast and the page gets an
			    // immediate {"code":"0"} reply.
			    if(!PermissionUtils.locationPermission(getActivity()))
			    {
			    	CommToastUtil.show(getActivity(),getActivity().getResources().getString(R.string.permission_check_location));
			    	String script = CommonUtilities.getFormatJscipt(getJavascriptCallback(), false, false, new String[]{"{\"code\":\"0\"}"});
					mWebView.loadUrl(script);
					//测试
					PALog.d("manling", "传过去的数据为： ===  "+CommonUtilities.getFormatJscipt(PluginTools.javascriptCallback, false, false, new String[]{"{\"code\":\"0\"}"}));
					return;
			    }
			    // 一秒内重复调用只定位一次
				long lastClick2 = System.currentTimeMillis();
				// A call within 1000 ms of the last accepted one is dropped: calls at 0 ms and 400
				// ms start one fix, and a call at 1500 ms is accepted again. startTimer still
				// returns early while a fix is running.
				if ((lastClick2 - lastClickLocation) > 1000) {
					lastClickLocation = lastClick2;
					startTimer();

				}
			}
		});
	}
	
	/**
	 * 查询设备号
	 */
	@Override
	public void queryMoDeviceId(final String javascriptCallback) {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, TAG ,"webview/queryMoDeviceId:be called. callback:" + javascriptCallback);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null && mWebviewFragment != null && getActivity() != null && !getActivity().isFinishing()) {
					String script = javascriptCallback;
					// The id comes from DeviceUtil.getDeviceIdForZZ. It is logged only when cookie
					// and webview debugging are both enabled.
					String result = DeviceUtil.getDeviceIdForZZ(getActivity());
					if(Debug.isDebugCookie() && Debug.isDebugWebview()){
			    		PALog.d(TAG, TAG, "webview/queryMoDeviceId:"+result);
			    	}
					script = CommonUtilities.getFormatJscipt(script, false, result);
					mWebView.loadUrl(script);
				}
			}
		});
	}
	
	
	/**
	 * 开始第三方请求日志（仅调试输出）
	 */
	@Override
	public void startUploadThirdPartRequestLog(String requestUrl,String requestId,String systemName,String params) {
		if (Debug.isDebugWebview()) {
			PALog.d("webview", "webview/startUploadThirdPartRequestLog:be called,requestUrl:" + requestUrl + "requestID:"
					+ requestId + "systemName:" + systemName + "params:" + params + "jscallback:"+PluginTools.javascriptCallback);
		}
	}

	/**
	 * 结束第三方请求日志（仅调试输出）
	 */
	@Override
	public void endUploadThirdPartRequestLog(String requestUrl,String requestId,String systemName,String resultCode,String requestResult) {
		if (Debug.isDebugWebview()) {
			PALog.d("webview", "webview/endUploadThirdPartRequestLog:be called"
					+",requestUrl:"+requestUrl+ "requestID:"  + requestId +
                  "systemName:" + systemName + "resultCode:" + resultCode + "requestResult:" + requestResult + 
                  "jscallback:"+PluginTools.javascriptCallback);
		}
	}
	
	/**
     * 拍照类型 (type = 0：拍照， type = 1可以拍照相册选择多张， type = 2按质量要求选择一张)
     * @param type
     */
    public void takeupPhoto(int type) {
    	// Must be set before the popup shows, because pupEvent and later onActivityResult branch
    	// on getPhotoType.
    	getPhotoType = type;
        PupDialog pup = new PupDialog(getActivity());
        // pupEvent maps position 0 to the camera and position 1 to the album.
        pup.setPup(1, pupEvent);
        pup.showAtLocation(mWebView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    
    public void takePicture()
    {
    	// Camera-only variant: the mode is always ONE_COMM, and the popup is given the single item
    	// 拍照.
    	getPhotoType = ONE_COMM;
    	PupDialog pup = new PupDialog(getActivity());
        pup.setPup(1, pupEvent , new String[]{"拍照"}, null);
        pup.showAtLocation(mWebView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    
    /**
     * Shared between the chooser popup and onActivityResult; it holds ONE_COMM, TWO_COMM or
     * ONE_GQ.
     */
    private int getPhotoType = 0;
    /**
     * True from startTimer until the listener or the timeout ends a fix. While it is true, further
     * startTimer calls return at once.
     */
    private boolean isLocating;
    /**点击的监听**/
    protected PupDialog.PupEvent pupEvent = new PupDialog.PupEvent()
	{
		@Override
		public void onEventItemClick(PupDialog pup, View arg1, int position)
		{
			switch(position)
			{
				//拍照
				case 0:
					// Each capture gets a fresh timestamped name in photoName, because
					// onActivityResult rebuilds the file from that field under external storage,
					// where EXTRA_OUTPUT makes the camera write it.
					if(CameraUtils.isCameraCanUse()){
						photoName = getPhotoFileName();
						Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), photoName)));
						startActivityForResult(intent, PluginTools.RequestActivityCode.PHOTOHRAPH);
					}else{
						CommToastUtil.show(getActivity(),getActivity().getString(R.string.permission_check_camera));
					}
				break;
				//相册
				case 1:
					Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
					// TWO_COMM allows six album picks; both other modes allow one.
					if (getPhotoType == TWO_COMM) {
						intent.putExtra("choose_max_size", 6);
					}else{
						if(getPhotoType == ONE_GQ){
							intent.putExtra("choose_max_size", 1);
						}else{
							intent.putExtra("choose_max_size", 1);
						}
					}
					// Album picks come back under PHOTOIWTHDATA as the photo_list string array.
					startActivityForResult(intent, PluginTools.RequestActivityCode.PHOTOIWTHDATA);
				break;
			}
		}
	};
	/**
	 * Receives fixes from LocationService and answers the stored callback. Every exit stops the
	 * timer and the service, unregisters this listener and clears isLocating, so the next
	 * startLocation can run.
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(final BDLocation location) {
			// A null location or a server-error type counts as failure and is answered with code
			// 0.
			if (location != null && (location.getLocType() != BDLocation.TypeServerError)) {
				if (NetworkTool.isNetworkAvailable(getActivity())) {
					MoLocation loc = new MoLocation();
					loc.setLocationFlag("1");
					loc.setLongitude(Double.toString(location.getLongitude()));
					loc.setLatitude(Double.toString(location.getLatitude()));
					// address is the street and street number joined without a separator;
					// addressDetail holds the full address string.
					loc.setAddress(location.getStreet()
							+ location.getStreetNumber());
					loc.setAddressDetail(location.getAddrStr());
					loc.setCode("1");

					final String param = new Gson().toJson(loc);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							String script = CommonUtilities.getFormatJscipt(
									getJavascriptCallback(), false, false,
									new String[] { param });
							mWebView.loadUrl(script);
							// 测试
							PALog.d("manling", "传过去的数据为： ===  "
									+ CommonUtilities.getFormatJscipt(
											PluginTools.javascriptCallback,
											false, false, new String[] { param }));
						}
					});
				} else {
					// 网络无连接 弹出吐司提醒
					CommToastUtil.show(getActivity(), getActivity().getResources().getString(R.string.network_is_disconnect));
					// Without network the fix is discarded and the page gets code 0 after the
					// toast.
					String script = CommonUtilities.getFormatJscipt(getJavascriptCallback(), false, false, new String[]{"{\"code\":\"0\"}"});
					mWebView.loadUrl(script);
					isLocating = false;
					timer.cancel();
					localService.stop();
					localService.unregisterListener(locallistener);
					return;
				}
				
				isLocating = false;
 				timer.cancel();
				localService.stop();
				localService.unregisterListener(locallistener);
			} else {
				String script = CommonUtilities.getFormatJscipt(
						getJavascriptCallback(), false, false,
						new String[] { "{\"code\":\"0\"}" });
				mWebView.loadUrl(script);
				// 测试
				PALog.d("manling", "传过去的数据为： ===  "
						+ CommonUtilities.getFormatJscipt(PluginTools.javascriptCallback, false,
								false, new String[] { "{\"code\":\"0\"}" }));
				
				isLocating = false;
				timer.cancel();
				localService.stop();
				localService.unregisterListener(locallistener);
			}
		}
		
	}
	
	
	// ============================上传头像
	public void uploadPhoto() {
		// Only uid and jid carry the username. The task reads jid to choose between the stored
		// head image and the default one.
		UserInfo info = new UserInfo();
		info.accountId = 1l;
		info.uid = PMDataManager.getInstance().getUsername();
		info.jid = PMDataManager.getInstance().getUsername();
		
		UploadPhotoTask task = new UploadPhotoTask(null, getActivity(), info);
		task.executeParallel();
	}
	/**
	 * Produces head-image bytes in the background. On success it passes them to
	 * requestPicUpload(byte[]), which answers with base64 only.
	 */
	@Instrumented
	private class UploadPhotoTask extends MoAsyncTask<Void, Void, byte[]> {
		private UserInfo info;
		private Context context;

		public UploadPhotoTask(MoAsyncTask.Tracker tracker, Context context, UserInfo info) {
			super(tracker);
			this.context = context;
			this.info = info;
		}

		@Override
		protected byte[] doInBackground(Void... params) {
			FileInputStream fis = null;
			byte[] bytes = null;
			try {
				// A null jid gives the bundled default head. With a jid, the stored image path
				// decides. No path leaves bytes null and nothing is sent, and a path that loads to
				// no file falls back to the default.
				if (info.jid != null) {
					ImageConfig config = new ImageConfig();
					config.isCacheMemory = false;
					//为了获取网络头像地址，不缓存大图
					FriendsContact contact = PMDataManager.getInstance().getUserInformation();
					String path = contact != null ? contact.getImagePath() : null;
					if(path != null) {
						File file = PAImage.getInstance(context).loadImageUrlToFile(path, config);
						if (file != null) {
							fis = new FileInputStream(file);
							// Reads the file in 1024-byte chunks into a buffer that grows as
							// needed. A 2500-byte file takes reads of 1024, 1024 and 452 bytes
							// before read returns -1.
							ByteArrayBuffer buffer = new ByteArrayBuffer(0);
							byte[] chunk = new byte[1024];
							int count;
							while ((count = fis.read(chunk, 0, 1024)) != -1) {
								buffer.append(chunk, 0, count);
							}
							bytes = buffer.toByteArray();
						} else {
							bytes = getDefaultHead();
						}
					}
				} else {
					bytes = getDefaultHead();
				}
			} catch (FileNotFoundException e) {
				// An I/O failure leaves bytes as they were, possibly null, and onSuccess then
				// sends nothing.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fis != null)
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
			return bytes;
		}

		@Override
		protected void onSuccess(byte[] bytes) {
			if(bytes != null) 
			{
				requestPicUpload(bytes);
			}
			
		}
		
		private byte[] getDefaultHead(){
			// Decodes the default contact drawable and converts it to bytes through BitmapUtils.
			Bitmap bitmap = BitmapFactoryInstrumentation.decodeResource(getActivity().getResources(), R.drawable.ic_contact_head_default);
			return BitmapUtils.Bitmap2Bytes(bitmap);
		}
	};
	
	/**
	 * Plain holder passed into UploadPhotoTask.
	 */
	static class UserInfo {
		long accountId;
		String uid;
		String jid;
	}
	
	/**
	 * Stays at this default until the camera branch of pupEvent replaces it with a timestamped
	 * name. onActivityResult finds the captured file in external storage by this name.
	 */
	private String photoName = "uploadimg.jpg";
	/**
	 * Bounds passed to BitmapUtils.compressBitmap for ordinary picks and camera shots.
	 */
	private static final int reqWidth = 640, reqHeight = 960;

	/**
	 * Builds names like IMG_ followed by year-month-day-hour-minute-second and .jpg; the quoted
	 * IMG in the pattern is literal text. Two captures in the same second get the same name.
	 */
	private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyy-MM-dd-HH-mm-ss");
        return dateFormat.format(date) + ".jpg";
    }

	@Override
	public boolean handleMessage(Message arg0) {
		// Declines every message.
		return false;
	}

	@Override
	public boolean onActivityResult(int requestCode, int responseCode,
			Intent param) {
		// Camera results are read from photoName under external storage, not from the Intent,
		// because EXTRA_OUTPUT sent the capture there.
		if(PluginTools.RequestActivityCode.PHOTOHRAPH == requestCode){
			if(Activity.RESULT_OK == responseCode){
				// TWO_COMM wraps the single camera picture in a one-element JSON array, the same
				// shape as album results. A picture that fails to compress leaves the array empty,
				// and the empty array is still sent.
				if(getPhotoType == TWO_COMM){
					JSONArray photoInfo = new JSONArray();
					try {
						File file = new File(Environment.getExternalStorageDirectory(), photoName);
						JSONObject tmpData = new JSONObject();
						tmpData.put("name", file.getName());
						byte[] bytes = BitmapUtils.compressBitmap(file, reqWidth, reqHeight);
						if (bytes != null) {
							tmpData.put("size", bytes.length);
							tmpData.put("base64data",Base64.encodeToString(bytes, Base64.DEFAULT).replace("\n", ""));
							photoInfo.put(tmpData);
						}
					 } catch(Exception e){
							e.printStackTrace();
					}
					final JSONArray jsonArray = photoInfo;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							String script = CommonUtilities.getFormatJscipt(PluginTools.javascriptCallback, false, false, JSONArrayInstrumentation.toString(jsonArray));
							mWebView.loadUrl(script);
							//测试
							PALog.d("manling", "传过去的数据为： ===  "+CommonUtilities.getFormatJscipt(getJavascriptCallback(), false, false, JSONArrayInstrumentation.toString(jsonArray)));
						}
					});
				}else if(getPhotoType == ONE_GQ){
					File file = new File(Environment.getExternalStorageDirectory(), photoName);
					// The size check has already answered the page on a violation, so processing
					// stops here.
					if(requestQualityPicErr(file)){
						return false;
					}
					// compressBitmap writes the quality-compressed copy to its own file, and
					// CommBase64Util.readContent reads it back from the returned path.
					requestQualityPicUpload(CommBase64Util.readContent(compressBitmap(file, PluginTools.qualityPhoto)), file.getName());
				}else{
					File file = new File(Environment.getExternalStorageDirectory(), photoName);
					// ONE_COMM sends one picture, with the file's absolute path as its name.
					requestPicUpload(BitmapUtils.compressBitmap(file, reqWidth, reqHeight),file.getAbsolutePath());
				}
			}
		}
		
		//处理获取的图片
		if (requestCode == PluginTools.RequestActivityCode.PHOTOIWTHDATA) {
			if(responseCode == Activity.RESULT_OK){
				if(getPhotoType == TWO_COMM){
					// 从相册中获取
					if (param != null) {
						String[] pathList = param.getStringArrayExtra("photo_list");
						// A missing or empty photo_list gives a toast and no callback.
						if (pathList == null || (pathList.length == 0 && getActivity() != null))
						{
		                	Toast.makeText(getActivity(), R.string.chat_fetch_image_error, Toast.LENGTH_LONG).show();
			            }
						else
						{
							JSONArray photoInfo = new JSONArray();
							try {
								// Each path is compressed to the 640x960 bounds and added with its
								// name, size and newline-free base64. A picture that fails to
								// compress is skipped, and an exception ends the loop, but the
								// entries collected so far are still sent.
								for (String path : pathList) {
									File file = new File(path);
									JSONObject tmpData = new JSONObject();
									tmpData.put("name", file.getName());
									byte[] bytes = BitmapUtils.compressBitmap(file, reqWidth, reqHeight);
									if (bytes != null) {
										tmpData.put("size", bytes.length);
										tmpData.put("base64data",Base64.encodeToString(bytes, Base64.DEFAULT).replace("\n", ""));
										photoInfo.put(tmpData);
									}
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
							final JSONArray jsonArray = photoInfo;
			                mHandler.post(new Runnable() {
			                	@Override
			        			public void run() {
			        				String script = CommonUtilities.getFormatJscipt(PluginTools.javascriptCallback, false, false, JSONArrayInstrumentation.toString(jsonArray));
			        				mWebView.loadUrl(script);
			        			}
			                });
			            }
					}
				}else{
					if(getPhotoType == ONE_GQ){
						if (param != null) {
							String[] pathList = param.getStringArrayExtra("photo_list");
							if (pathList == null || (pathList.length == 0 && getActivity() != null))
							{
			                	Toast.makeText(getActivity(), R.string.chat_fetch_image_error, Toast.LENGTH_LONG).show();
				            }
							else
							{
								// The single-picture modes use only the first path.
								File file = new File(pathList[0]);
								if(requestQualityPicErr(file)){
									return false;
								}
								requestQualityPicUpload(CommBase64Util.readContent(compressBitmap(file, PluginTools.qualityPhoto)), pathList[0]);
							}
						}
					}else{
						//从相册中获取
						if(param != null){
							String[] pathList = param.getStringArrayExtra("photo_list");
							if (pathList == null || (pathList.length == 0 && getActivity() != null))
							{
			                	Toast.makeText(getActivity(), R.string.chat_fetch_image_error, Toast.LENGTH_LONG).show();
				            }else{
								File file = new File(pathList[0]);
								requestPicUpload(BitmapUtils.compressBitmap(file, reqWidth, reqHeight),pathList[0]);
							}
						}
					}
					
				}
			}
		}
		else if (requestCode == 5)
		{
			if (responseCode == Activity.RESULT_OK)
			{
				// Request code 5 reloads PluginTools.currentUrl and shows the loading dialog.
				mWebView.loadUrl(PluginTools.currentUrl);
				mWebviewFragment.showDialog();
			}
		}
		else if(requestCode == PluginTools.RequestActivityCode.REQUEST_QRCODE_SCAN && responseCode == Activity.RESULT_OK){
			if (param != null) {
				// The scanned text arrives under qr_result and goes to the callback stored by
				// qrCodeScan.
				String result = param.getStringExtra("qr_result");
				String script = CommonUtilities.getFormatJscipt(PluginTools.getJavascriptCallback(), false, new String[] {result});
				mWebView.loadUrl(script);
				//测试
				PALog.d("manling", "传过去的数据为： ===  "+CommonUtilities.getFormatJscipt(PluginTools.getJavascriptCallback(), false, new String[] {result}));
			}
		}
		// Every path returns false, including those that handled the request.
		return false;
	}
	
	/**
	 * Picks a JPEG quality from the file length and the configured quality array, rotates the
	 * image by the degree read from the file, and writes it to the fixed file quality_photo.jpg in
	 * external storage, returning that path. A quality of 0.75 becomes 75. Each call overwrites
	 * the previous output. A null file returns null, and any exception returns an empty string.
	 */
	public static String compressBitmap(File file, QualityPhoto photo) {
		if (null == file) {
			return null;
		}
		float quality = BitmapUtils.selectQuality(file.length(), photo.qualityArray);
		int qual = (int) (quality * 100);
		Bitmap bitmap = null;
		FileInputStream fis = null;
		String filePath = "";
		try {
			fis = new FileInputStream(file);
			int degree = BitmapUtils.readPictureDegree(file.getAbsolutePath());
			bitmap = BitmapFactoryInstrumentation.decodeStream(fis);
			bitmap = BitmapUtils.rotaingImageView(degree, bitmap);
			File qualityFile = new File(Environment.getExternalStorageDirectory(), "quality_photo.jpg");
			BitmapConpressNativeUtil.compress(bitmap, qual, qualityFile.getAbsolutePath());
			filePath = qualityFile.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The bitmap is recycled after writing, so its memory is released before returning.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return filePath;
	}

	/**
	 * Builds the reply JSON by hand as name, size and base64data, with size quoted as a string; 3
	 * bytes give size "3" and 4 base64 characters. Null bytes send nothing.
	 */
	private void requestPicUpload(byte[] bytes,final String name) {
		if (bytes != null) {
			final int length = bytes.length;
			StringBuffer buffer = new StringBuffer();
			// Base64.DEFAULT inserts line breaks, which are stripped so the value stays a
			// single-line JSON string.
			String base64Data = Base64.encodeToString(bytes, Base64.DEFAULT).replace("\n", "");
			buffer.append("{\"name\":\"").append(name).append("\", \"size\":\"").append(length).append("\", ").append("\"base64data\":").append("\"")
			.append(base64Data).append("\"" + "}");
			final String json = buffer.toString();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					String script = CommonUtilities.getFormatJscipt(getJavascriptCallback(), false, false, new String[]{json});
					mWebView.loadUrl(script);
					//测试
					PALog.d("manling", "传过去的数据为： ===  "+CommonUtilities.getFormatJscipt(getJavascriptCallback(), false, false, new String[]{json}));
				}
			});
		}
	}

	/**
	 * Head-image variant that sends only base64data, without a name or size.
	 */
	private void requestPicUpload(byte[] bytes) {
		if(bytes != null){
			StringBuffer buffer = new StringBuffer();
			String base64Data = Base64.encodeToString(bytes, Base64.DEFAULT).replace("\n", "");
			buffer.append("{\"base64data\":").append("\"").append(base64Data).append("\"").append("}");
			final String json = buffer.toString();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					String script = CommonUtilities.getFormatJscipt(getJavascriptCallback(), false, false, new String[]{json});
					mWebView.loadUrl(script);
				}
			});
		}
	}
	
	/**
	 * Compares the file length with the configured limits, each parsed with Long.parseLong, so a
	 * non-numeric limit throws NumberFormatException. Too large reports maxSizeNote and too small
	 * reports minSizeNote, as code -1 with a message. With a maximum of 500000, a 600000-byte file
	 * fails. Returns true when an error reply was posted.
	 */
	private boolean requestQualityPicErr(File file){
		long size =  file.length();
		StringBuffer buffer = new StringBuffer();
		boolean hasErr = false;
		if(size > Long.parseLong(PluginTools.qualityPhoto.maxSize)){
			buffer.append("{\"code\":\"").append(-1).append("\",")
			.append("\"message\":").append(" \"").append(PluginTools.qualityPhoto.maxSizeNote).append("\"}");
			hasErr = true;
		}else{
			if(size < Long.parseLong(PluginTools.qualityPhoto.minSize)){
				buffer.append("{\"code\":\"").append(-1).append("\",")
				.append("\"message\":").append(" \"").append(PluginTools.qualityPhoto.minSizeNote).append("\"}");
				hasErr = true;
			}
		}	
		final String result = buffer.toString();
		if(hasErr){
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					String script = CommonUtilities.getFormatJscipt(getJavascriptCallback(), false, false, new String[]{result});
					mWebView.loadUrl(script);
				}
			});
		}
		return hasErr;
	}
	
	/**
	 * Wraps the picture as code 1 with a data object holding name, size and base64data; this is
	 * the success counterpart of requestQualityPicErr's code -1.
	 */
	private void requestQualityPicUpload(byte[] bytes,final String name){
		if (bytes != null) {
			final int length = bytes.length;
			StringBuffer buffer = new StringBuffer();
			String base64Data = Base64.encodeToString(bytes, Base64.DEFAULT).replace("\n", "");
			buffer.append("{\"code\":\"").append(1).append("\",")
			.append("\"data\":").append("{\"name\":\"").append(name).append("\", \"size\":\"").append(length).append("\", ").append("\"base64data\":").append("\"")
			.append(base64Data).append("\""+ "}").append("}");
			final String json = buffer.toString();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					String script = CommonUtilities.getFormatJscipt(getJavascriptCallback(), false, false, new String[]{json});
					mWebView.loadUrl(script);
					//测试
					PALog.d("manling", "传过去的数据为： ===  "+CommonUtilities.getFormatJscipt(getJavascriptCallback(), false, false, new String[]{json}));
				}
			});
		}
	}

	@Override
	public void onPluginDestory() {
		
	}
	

	/**
	 * Queries phone rows whose display name contains name (LIKE %name%), ordered by the primary
	 * sort key. It appends one LocalPhoneContact per phone row, so a person with two numbers
	 * appears twice. Any exception is printed, and the rows added so far stay in the list.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void queryLocalNameByName(X5WebViewFragment mWebviewFragment2,String name,List<LocalPhoneContact> list) {

    	Cursor cursor = null;
    	try {
    		ContentResolver cr = mWebviewFragment2.getActivity().getContentResolver();
        	String[] projectioNeeds = new String[] { Phone.DISPLAY_NAME,Phone.NUMBER };

			cursor = cr.query(Phone.CONTENT_URI, projectioNeeds, Phone.DISPLAY_NAME
					+" like ?",new String[] { "%"+name+"%" }, Phone.SORT_KEY_PRIMARY);

        	while (cursor.moveToNext()) {
        		LocalPhoneContact contact = new LocalPhoneContact();
        		String username = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
				String mobile = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
				// Keeps only digits: a stored +1 (555) 010-9999 becomes 15550109999.
				mobile = mobile.replaceAll("[^0-9]", "");
				contact.setUsername(username);
				contact.setDepartment("");
				contact.setUmid("");
				contact.setOfficephone("");
				contact.setMobile(mobile);
				list.add(contact);
        	}
        	// Closed and nulled here so the finally block skips it; finally closes the cursor only
        	// on the exception path.
        	cursor.close();
        	cursor = null;
    	} catch (Exception e) {
    		e.printStackTrace();
    	}finally{
    		if(cursor!=null){
    			cursor.close();
    			cursor = null;
    		}
    	}
}
	
	/**
	 * Same shape as queryLocalNameByName, but it matches the stored number text instead of the
	 * display name.
	 */
	@SuppressWarnings("rawtypes")
	private static void queryLocalNameByNum(X5WebViewFragment mWebviewFragment2,String number,List<LocalPhoneContact> list) {

    	Cursor cursor = null;
    	try {
    		ContentResolver cr = mWebviewFragment2.getActivity().getContentResolver();
        	String[] projectioNeeds = new String[] { Phone.DISPLAY_NAME,Phone.NUMBER };
        	cursor = cr.query(Phone.CONTENT_URI, projectioNeeds, Phone.NUMBER
					+" like ?",new String[] { "%"+number+"%" }, Phone.SORT_KEY_PRIMARY);
        	while (cursor.moveToNext()) {
        		LocalPhoneContact contact = new LocalPhoneContact();
        		String username = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
				String mobile = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
				mobile = mobile.replaceAll("[^0-9]", "");
				contact.setUsername(username);
				contact.setDepartment("");
				contact.setUmid("");
				contact.setOfficephone("");
				contact.setMobile(mobile);
				list.add(contact);
        	}
        	cursor.close();
        	cursor = null;
    	} catch (Exception e) {
    		e.printStackTrace();
    	}finally{
    		if(cursor!=null){
    			cursor.close();
    			cursor = null;
    		}
    	}
	}
	
	// 定位管理器
	private MyLocationListener locallistener;
	/**
	 * Built anew on the first tick of each fix and stopped by the listener or the timeout.
	 */
	private LocationService localService;
	/**
	 * One Timer per fix, cancelled by the listener or the timeout.
	 */
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Counts timer ticks within one fix: tick 0 starts location, and tick 1, ten seconds later, is
	 * the timeout.
	 */
	private int timeCount;
	/**
	 * Time of the last accepted startLocation, used for its 1000 ms debounce.
	 */
	private long lastClickLocation = 0;
	public void startTimer() {
		if (isLocating)
		{
			return;
		}
		isLocating = true;
		timeCount = 0;
		timer = new Timer();
		timerTask = new TimerTask() {

			@Override
			public void run() {
				// Tick 1 comes 10 seconds after tick 0. If the listener has not cancelled the
				// timer by then, code 0 is posted to the page and location stops.
				if (timeCount>=1) {					
					PALog.i("定位超时22222222。。。。。。。。。。", "定位超时。。。。。。。。。。。。");	
					final String script = CommonUtilities.getFormatJscipt(
							getJavascriptCallback(), false, false,
							new String[] { "{\"code\":\"0\"}" });
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mWebView.loadUrl(script);
						}
					});
					localService.stop();
					timer.cancel();
					isLocating = false;
				} else if (timeCount == 0) {

					// The listener is created once and reused, while a new LocationService is
					// built each time on the application context.
					if (locallistener == null) {
						locallistener = new MyLocationListener();
					}
					localService = new LocationService(getActivity()
							.getApplication().getApplicationContext());
					localService.setLocationOption(localService
							.getDefaultLocationClientOption());
					localService.registerListener(locallistener);
					localService.start();
				}
				timeCount++;

			}
		};
		// Runs first at once, then every 10000 ms until cancelled.
		timer.schedule(timerTask, 0, 1000 * 10);
	}

	@Override
    public void getQualityPhoto(String maxSize, String maxSizeNote, String minSize,
            String minSizeNote, String qualityArray, String javascriptCallback){
    	PluginTools.javascriptCallback = javascriptCallback;
    	// The limits and quality table are stored for requestQualityPicErr and compressBitmap,
    	// which read them after the user picks.
    	PluginTools.qualityPhoto = new QualityPhoto(maxSize, maxSizeNote, minSize, minSizeNote, qualityArray);
    	takeupPhoto(ONE_GQ);
    }
    
    
    /** 
	 * 获取当前字体大小
	 */
	@Override
	public void queryNativeFontSize(final String callback) {
		// Reads the stored text size from a per-user preference file named text_size_ plus the
		// username. The read happens on the calling thread; only the reply is posted.
		final String 
			fontDir = (String) SharedPreferencesUtil.getValue(mWebView.getContext(), 
					"text_size_" + PMDataManager.getInstance().getUsername(), "textsize", "textsize_mid");
		
		String tmpSize = "5";
		
		// textsize_mid maps to 5, textsize_big to 6 and textsize_biger to 7; any other stored
		// value also gives 5.
		if("textsize_mid".equals(fontDir)){
			tmpSize = "5";
		}else if("textsize_big".equals(fontDir)){
			tmpSize = "6";
		}else if("textsize_biger".equals(fontDir)){
			tmpSize = "7";
		}

		final String size = tmpSize;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				String script = CommonUtilities.getFormatJscipt(callback, false,
						size);
				mWebView.loadUrl(script);
			}
		});
	}
	
	
	/**
	 * 获取登录信息
	 */
	@Override
	public void getLoginInfo(final String javascriptCallback) {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/getLoginInfo()be called.javascriptCallback:" + javascriptCallback);
		}
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// Sends the access token, nickname and account as Gson JSON, called as
				// javascript:callback({...}) without getFormatJscipt.
				LoginInfo2H5Bean userDetails = new LoginInfo2H5Bean();
				userDetails.setAccessToken(IMClientConfig.getInstance().getAccesstoken());
				userDetails.setNickname(PMDataManager.getInstance().getNickname());
				userDetails.setAccount(PMDataManager.getInstance().getUsername());
				String json = new Gson().toJson(userDetails);
				StringBuilder result = new StringBuilder();
				if (!TextUtils.isEmpty(javascriptCallback)) {
					result.append("javascript:").append(javascriptCallback);
				}
				result.append("(").append(json).append(")");
				String msg = result.toString();
				mWebView.loadUrl(msg);
			}

		});
	}
	
	
	
	/**
	 * 获取本地个人信息
	 */
	@Override
	public void getPersonInfo(final String javascriptCallback) {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/getPersonInfo()be called.javascriptCallback:" + javascriptCallback);
		}
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				FriendsContact info = PMDataManager.getInstance().getUserInformation();
				// Without loaded user information the page gets no reply at all.
				if (info != null) {
					LoginUserInfo2H5Bean userDetails = new LoginUserInfo2H5Bean();
					// Empty or null fields are sent as empty strings.
					userDetails.setNickname(TextUtils.isEmpty(info.getNickname())?"":info.getNickname());
					userDetails.setPhone(TextUtils.isEmpty(info.getMobilePhone())?"":info.getMobilePhone());
					userDetails.setEmail(TextUtils.isEmpty(info.getEmail())?"":info.getEmail());
					userDetails.setDepartment(TextUtils.isEmpty(info.getOrganizeNameList())?"":info.getOrganizeNameList());
					userDetails.setJob(TextUtils.isEmpty(info.getJob())?"":info.getJob());
					String json = new Gson().toJson(userDetails);
					StringBuilder result = new StringBuilder();
					if (!TextUtils.isEmpty(javascriptCallback)) {
						result.append("javascript:").append(javascriptCallback);
					}
					result.append("(").append(json).append(")");
					String msg = result.toString();
					mWebView.loadUrl(msg);
				}
			}

		});
	}
    
    
    /**
     * 获取Wifi信息
     * 
     * @param callback
     */
	@Override
    public void getWifiInformation(final String callback) {
    	if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/getWifiInformation()be called.callback:" + callback);
		}
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                String SSID;
                
                // The shared NetworkInformation instance is given the application context before
                // each query.
                NetworkInformation.sharedManager().setContext(AppGlobal.getInstance().getApplicationContext());
                String type = NetworkInformation.sharedManager().getNetworkType(AppGlobal.getInstance().getApplicationContext());
                
                // A null network type sends no reply. WIFI reports the SSID; any other type
                // reports the operator name in the SSID field.
                if(type != null){
                    if (type.equals("WIFI"))
                    {
                        SSID = NetworkInformation.sharedManager().getWifiSSID();
                    }
                    
                    else
                    {
                        SSID = NetworkInformation.sharedManager().getOperatorName(AppGlobal.getInstance().getApplicationContext());
                    }
                    
                    WifiInfo2H5Bean userDetails = new WifiInfo2H5Bean();
                    userDetails.setSSID(TextUtils.isEmpty(SSID)?"":SSID);
                    userDetails.setTYPE(type);
                    String json = new Gson().toJson(userDetails);
                    StringBuilder result = new StringBuilder();
                    if (!TextUtils.isEmpty(callback)) {
                        result.append("javascript:").append(callback);
                    }
                    result.append("(").append(json).append(")");
                    String msg = result.toString();
                    mWebView.loadUrl(msg);
                }
                
                
            }
            
        });
    }
    
    
    
    
	@Override
	public void getTicket(final String javascriptCallback) {
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/getTicket()be called.javascriptCallback:" + javascriptCallback);
		}
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// The ticket from IMClientConfig is wrapped in a ThirdApp2H5Bean and sent as JSON
				// in the same hand-built call form.
				String ticket = IMClientConfig.getInstance().getTicket();
				ThirdApp2H5Bean userDetails = new ThirdApp2H5Bean();
				userDetails.setTicket(ticket);
				String json = new Gson().toJson(userDetails);
				StringBuilder result = new StringBuilder();
				if (!TextUtils.isEmpty(javascriptCallback)) {
					result.append("javascript:").append(javascriptCallback);
				}
				result.append("(").append(json).append(")");
				String msg = result.toString();
				mWebView.loadUrl(msg);
			}

		});
	}

}
