/*
 * Shows a web page inside a fragment, using the imported WebView with a JavaScript bridge object
 * and forwarding page and lifecycle events to plugins. onCreateView reads the arguments, writes
 * session and host cookies, picks the bridge (a plugin class named in the arguments, or
 * MainPlugin), applies settings and a custom user agent, and loads the start URL if the whitelist
 * allows it. Inner clients handle progress, titles, navigation, errors, SSL, downloads and file
 * inputs. A failed load is replaced by a local error page; the next touch on it retries mUrl and
 * clears the history. PluginCallbackManager receives almost every event, and it is created during
 * view setup, so the lifecycle hooks that call it need onCreateView to have run first.
 */
package com.garnonia.mo.client.module.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lorrira.ThreadPools2;
import com.garnonia.lib.androidtools.util.CommonUtilities;
import com.garnonia.lib.androidtools.util.QrUtils;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.lib.androidtools.util.Utils;
import com.garnonia.lib.commutils.CommFileUtil;
import com.garnonia.lib.commutils.CommToastUtil;
import com.garnonia.mo.client.BuildConfig;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.base.baseim.BaseFragment;
import com.garnonia.mo.client.commons.Debug;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.module.main.BackgroundHandler;
import com.garnonia.mo.client.module.mochat.util.Tools;
import com.garnonia.mo.client.module.mochat.view.Voice2TextInputView;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.moworkmain.httpmanger.MoCookieManager;
import com.garnonia.mo.client.module.webview.plugin.BasePlugin;
import com.garnonia.mo.client.module.webview.plugin.MainPlugin;
import com.garnonia.mo.client.module.webview.plugin.PluginCallbackManager;
import com.garnonia.mo.client.module.webview.plugin.PluginInfo;
import com.garnonia.mo.client.module.webview.utils.PluginTools;
import com.garnonia.mo.client.module.webview.utils.WebViewTools;
import com.garnonia.mo.client.plugin.qrcode.decoding.DecodeUtils;
import com.garnonia.mo.client.plugin.qrcode.utils.HandleQrHelper;
import com.garnonia.view.custom.CommonLoadingView;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.http.util.FileUtil;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.NetworkTool;
import com.pingan.paimkit.module.chat.manager.PMChatAppNoticeMessageManager;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * mHandler, used throughout, is inherited from BaseFragment, as are the overridden handleMessage
 * and onBackPressed hooks.
 */
public class X5WebViewFragment extends BaseFragment {

    
    /**
     * 添加JS
     */
    private static final String JAVASCRIPT_NAME = "android";
    
    private final String TAG = X5WebViewFragment.class.getSimpleName();
    
    /**
     * 自定义错误页面
     */
    private static String ERROR_PAGE = "file:///android_asset/failload/failLoadPage1.html";
    
    private static String TEST = "file:///android_asset/failload/test.html";
    
    
    
    /**
     * 加载的URL
     */
    private String mUrl = "";
    /**
     * 图片选择请求标识
     */
    private static final int IMAGE_CHOOSE_REQUEST_CODE = 102;
    /**
     * 页面参数
     */
    private String urlParam;
    /**
     * 来源标识，默认是-1
     * 区别在处理点击后退事件上面
     */
    private int sourceType = -1;
    /**
     * 浏览器主要容器
     */
    public WebView mWebView = null;
    
    /**
     * Layout root from onCreateView. The loading overlay and the voice input view are added into
     * it at runtime, and onDestroy removes the WebView from it before destroying it.
     */
    private ViewGroup rootView; 
    
    /**
     * Created lazily by inflateLoadingView during initView. showDialog, showLoadingView and
     * disimissLoadingView call it without a null check, so they rely on initView having run with
     * an attached activity.
     */
    private CommonLoadingView loadingView;
    
    /**
     * 页面是否加载结束
     */
    private boolean isLoadFinish = false;
    /**
     * 分享内容json
     */
    private String shareJson;
    
    /**
     * file: URI of the temporary camera image made by onShowFileChooser. When the chooser result
     * carries no data string, onActivityResult returns this path as the picked file.
     */
    private String mPhotoPath;
    
    /**
     * Share metadata stored by setHtmlShareInfo and read back through the getters. mHtmlUrl is
     * instead set by onPageFinished to the URL of the last finished page.
     */
    private String mHtmlTitle = null;
    private String mHtmlImage = null;
    private String mHtmlDes = null;
    private String mHtmlUrl = null;
    
    /**
     * Set in onAttach and nulled in onDetach, so the code paths that can run after detach check it
     * for null first.
     */
    public Activity mActivity = null;
    
    /**
     * 插件名
     */
    private String pluginName;
    /**
     * 插件类型
     */
    private int pluginType;
    /**
     * 进度条
     */
    private ProgressBar progressbar;
    /**
     * 是否点击后退时直接退出该页面
     */
    private boolean isDirectlyFinish = false;
    /**
     * 是否在页面加载完成后更新title
     */
    private boolean isChangeTitleByLoad = false;
    
    /**
     * When true, onBackPressed only calls the page's own onBackPressed script function and skips
     * plugins and the sourceType rules.
     */
    private boolean isJsBack = false;
    
    /**
     * 是否长按有事件
     */
    private boolean isLongClickEnable = false;
    /**
     * 是否由调用插件加载
     */
    private boolean isLoadUrlByPlugin = false;
    
    /**
     * Created on demand by addVoice2TextInputView and hidden again by onRefresh and
     * onSwitchAction.
     */
    private Voice2TextInputView inputView;
    
    /**
     * Assigned only in initConfigWebClient. Every lifecycle, page, message and activity-result
     * hook forwards through it, so those hooks depend on view creation having completed.
     */
    private PluginCallbackManager pluginCallbackManager;
    /***
     * 标记是否webview是否含historyurl并且需要清空
     */
    private boolean isNeedClearHistory = false;
    
    /**
     * Non-null only when initPlugin loads and instantiates the class named by pluginName. When
     * null, initConfigWebClient builds a MainPlugin as the bridge instead.
     */
    private BasePlugin basePlugin; 
    
    /**
     * Class object loaded by name in initPlugin; basePlugin is an instance of it.
     */
    private Class inject;
    
    /**
     * Set to true in onStop when the app is no longer in the foreground, and reset by photo
     * results in onActivityResult.
     */
    private boolean  isAppOnBackground = false;
    
    /**
     * Registered in onCreate and removed in onDestroy. A token change is re-posted to mHandler, so
     * the cookie rewrite runs on that handler's thread and not on the thread that reported the
     * change.
     */
    private MoCookieManager.Observer cookieObserver = new MoCookieManager.Observer() {
        @Override
        public void onSsoTokenChange(String token) {
            PALog.i(TAG, "onSsoTokenChange:" + token);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    initMoCookieConfig();
                }
            });
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MoCookieManager.getInstance().addObserver(cookieObserver);
    }
    
    /**
     * Plugins are told before super runs. In the fragment lifecycle this callback follows
     * onCreateView, so pluginCallbackManager already exists here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        pluginCallbackManager.onActivityCreated();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Order matters here. initData must fill mUrl, sourceType and the plugin fields before
     * initView reads them. A missing network only shows a toast, and the load is still attempted.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.x5_common_webview, container, false);
        initData();
        initView(rootView);
        if (!NetworkTool.isNetworkAvailable(mActivity)) {
            Toast.makeText(mActivity, R.string.network_error_notice, Toast.LENGTH_LONG).show();
        }
        return rootView;
    }
    
    /**
     * Hides voice input, shows the overlay and loads a fixed page under PluginTools.compantPath.
     * The call goes straight to loadUrl, not through loadHttpUrl, so neither the whitelist nor the
     * isLoadUrlByPlugin flag applies.
     */
    public void onSwitchAction() {
        UiUtilities.setVisibilitySafe(inputView, View.GONE);
        showDialog();
        String url = PluginTools.compantPath + "/csms_mob/switch_action.html";
        mWebView.loadUrl(url);
    }
    
    /**
     * For sourceType 8, every resume reloads the page. Plugins are notified first.
     */
    @Override
    public void onResume() {
        super.onResume();
        pluginCallbackManager.onPluginResume();
        if (sourceType == 8) {
            mWebView.reload();
        }
    }

    /**
     * Forwards the pause to plugins after the fragment's own pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        pluginCallbackManager.onPluginPause();
    }
    
    /**
     * The activity is stored before super runs, so later setup code such as initConfigSetting and
     * the cookie writers can use it.
     */
    @Override
    public void onAttach(Activity activity) {
        mActivity = activity;
        super.onAttach(activity);
    }
    
    /**
     * Cleared so that late callbacks such as downloads, hideDialog and setWebTitle see null
     * instead of a finished activity.
     */
    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }
    
    
    /**
     * Tools.isAppOnForeground decides whether the stop means the app went to the background.
     * Plugins are told afterwards either way.
     */
    @Override
    public void onStop() {
    	super.onStop();
    	if(!Tools.isAppOnForeground(mActivity)){
    		isAppOnBackground = true;
    	}
    	pluginCallbackManager.onPluginStop();
    }
    
    /**
     * 
     * 描述: 获取参数初始化界面
     */
    private void initData() {
        // Each optional value falls back to its field's initializer, so arguments only override
        // what they carry. For example, no "sourceType" key leaves -1, and pluginType defaults to
        // PluginInfo.TYPE_FRAGMENT, which disables initPlugin. getArguments() must be non-null
        // here.
        mUrl = getArguments().getString("url", "");
        urlParam = getArguments().getString("param");
        pluginName = getArguments().getString("pluginName");
        pluginType = getArguments().getInt("pluginType", PluginInfo.TYPE_FRAGMENT);
        sourceType = getArguments().getInt("sourceType", sourceType);
        isDirectlyFinish = getArguments().getBoolean("isDirectlyFinish", isDirectlyFinish);
        isChangeTitleByLoad = getArguments().getBoolean("changeTitleByLoad", isChangeTitleByLoad);
        isJsBack = getArguments().getBoolean("isJsBack", isJsBack);
        isLongClickEnable = getArguments().getBoolean("isLongClickEnable", isLongClickEnable);
        handleBundle();
     }

    /**
     * Runs only when both appId and noticeId are non-empty. The notice state update (state
     * argument 1) runs on a cached pool thread, so the fragment's setup does not wait for it.
     */
    private void handleBundle() {
        if(getArguments() != null){
            final String appId = getArguments().getString("appId");
            final String noticeId = getArguments().getString("noticeId");
            /**
             * 不为空的话，重置工作通知为已读状态
             */
            if(!TextUtil.isEmpty(appId) && !TextUtil.isEmpty(noticeId)){
                ThreadPools2.Builder.ofCached().build().execute(new Runnable() {
                    
                    @Override
                    public void run() {
                        /**业务层修改工作通知为已读 附带参数为 appId noticeId*/
                        PMChatAppNoticeMessageManager.getInstance().updateNoticeReadState(appId, noticeId,
                                1);
                        PALog.d(TAG, "修改工作通知为已读，appId = " + appId + "," +
                                  "noticeId = " + noticeId);
                    }
                });
            }
        }
      
    }

    /**
     * 
     * 描述: 初始化title以及webview
     */
    private void initView(View rootView) {
        // Cookies are written first because initWebView, at the end of this sequence, starts
        // loading mUrl.
        initIMConfigCookie();
        initMoCookieConfig();
        mWebView = (WebView) rootView.findViewById(R.id.common_webview);
        //增加loading页面
        loadingView = inflateLoadingView();
        //设置到点不消失
        loadingView.setCanceledOnTouch(false);
        // initPlugin must run before initWebView, because initConfigWebClient chooses between
        // basePlugin and MainPlugin based on what initPlugin produced. findViewById comes first so
        // the plugin receives the real WebView.
        initPlugin();
        initWebView();
        // The progress bar is shown only for sourceType -1. Other sources rely on the loading
        // overlay that initWebView shows.
        progressbar = (ProgressBar) rootView.findViewById(R.id.mprogressBar);
        if(sourceType == -1){
            progressbar.setVisibility(View.VISIBLE);
        }

        // When isLongClickEnable is true, returns false so the WebView's default long-press
        // handling runs. Otherwise every long press is consumed. On the error page nothing else
        // happens, and on an image hit a background decode of the image URL from getExtra starts.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View arg0) {
                if (!isLongClickEnable) {
                    final WebView.HitTestResult htr = mWebView.getHitTestResult();
                    if (ERROR_PAGE.equals(mWebView.getUrl())) {
                        return true;
                    }
                    if (htr.getType() == WebView.HitTestResult.IMAGE_TYPE || htr.getType() == WebView.HitTestResult.IMAGE_ANCHOR_TYPE || htr.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        // Decoding runs on BackgroundHandler's executor. handleDecodeResult then
                        // sends the text to mHandler, and the dialog is built in handleMessage on
                        // the handler's thread.
                        MoAsyncTask<Void, Void, Void>  decodeBitmapTask = new MoAsyncTask<Void, Void, Void>(new MoAsyncTask.Tracker()) {
                            @Override
                            protected Void doInBackground(Void... params) {
                                String decodeString = new DecodeUtils(10003).decodeImageUrl(htr.getExtra(), mActivity);
                                handleDecodeResult(decodeString);
                                return null;
                            }
                        };
                        decodeBitmapTask.execute(BackgroundHandler.getExecutor(), new Void[] { });
                    }
                    return true;
                }
                return false;
            }
        });
        
        // A touch-down on the error page retries mUrl. isNeedClearHistory makes
        // doUpdateVisitedHistory wipe the history, so back no longer returns to the error page.
        // Returns false so the WebView still receives the touch.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (ERROR_PAGE.equals(mWebView.getUrl())) {
                        isNeedClearHistory = true;
                        mWebView.loadUrl(mUrl);
                    }
                }
                return false;
            }
        });
        
    }
    
    /**
     * 处理二维码扫描结果
     * @param result
     */
    private void handleDecodeResult(String result) {
        if (!TextUtil.isEmpty(result)) {
            Message.obtain(mHandler, PluginTools.RequestActivityCode.DECODE_QRCODE_SUCCESS, result).sendToTarget();
        }
    }
    
    /**
     * Inflates and attaches only once. Later calls return the same view. It stays null if the
     * fragment has no activity yet.
     */
    private CommonLoadingView inflateLoadingView(){
        if(loadingView == null && mActivity != null){
            loadingView = (CommonLoadingView) mActivity.getLayoutInflater().inflate(R.layout.common_loading_view, rootView, false);
            rootView.addView(loadingView);
        }
         return loadingView;
     }
    
    /**
     * Same lazy pattern as the loading view: inflated into rootView on the first call and reused
     * afterwards. Returns null when detached and not yet created.
     */
    public Voice2TextInputView addVoice2TextInputView(){
       if(inputView == null && mActivity != null){
           inputView = (Voice2TextInputView) mActivity.getLayoutInflater()
                   .inflate(R.layout.layout_voice2text_input, rootView, false);
           rootView.addView(inputView);
       }
        return inputView;
    }
    
    /**
     * 
     * 描述: 首先判断是不是插件，再初始化插件的js内容
     */
    private void initPlugin() {
        // Only non-fragment plugin types load a class. The name must be fully qualified and the
        // class needs a public no-arg constructor. A missing class or a failed instantiation only
        // prints a stack trace and leaves basePlugin null, so MainPlugin becomes the bridge.
        if (!TextUtil.isEmpty(pluginName) && pluginType != PluginInfo.TYPE_FRAGMENT) {
            try {
                /**
                 * Plugin注意：
                 * 混淆的时候，要配置该插件的类
                 */
                inject = Class.forName(pluginName);
                try {
                    basePlugin = (BasePlugin) inject.newInstance();
                    basePlugin.setHandler(mHandler);
                    basePlugin.setWebviewFragment(this);
                    basePlugin.setWebView(mWebView);
                   
                } catch (java.lang.InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        }
        
    }

    /**
     * 
     * 描述: 初始化webview
     */
    private void initWebView() {
        // initConfig must come first because it creates pluginCallbackManager, which
        // onPluginCreate then uses. Non-default sources show the overlay before loading, and
        // onPageFinished hides it through hideDialog.
        initConfig();
        pluginCallbackManager.onPluginCreate();
        if(sourceType != -1){
            showDialog();
        }
        loadHttpUrl(mUrl);
        setWebContentsDebuggingEnabled();
    }

    /**
     * 
     * 描述:初始化config 
     */
    private void initConfig() {
        
        initConfigSetting();
        initConfigWebClient();
    }
    

    /**
     * 
     * 描述:初始化Webview 处理事件
     */
    @SuppressLint("JavascriptInterface")
    private void initConfigWebClient() {

        // Clients and the bridge are installed only on API 17 and above. The bridge is exposed to
        // page scripts as window.android, the object the title script in onPageFinished calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebView.setWebChromeClient(mWebChromeClient);
            mWebView.setWebViewClient(mWebViewClient);
            
            if (basePlugin != null) {
                 mWebView.addJavascriptInterface(basePlugin, JAVASCRIPT_NAME);
                 pluginCallbackManager = new PluginCallbackManager(basePlugin);
            } else {
                MainPlugin mainPlugin = new MainPlugin(this, mHandler, mWebView);
                pluginCallbackManager = new PluginCallbackManager(mainPlugin.getPluginList(), pluginName);
                mWebView.addJavascriptInterface(mainPlugin, JAVASCRIPT_NAME);
            }
        }
      }

    /**
     * 
     * 描述: 初始化setting
     */
    @SuppressWarnings("deprecation")
    private void initConfigSetting() {
        // Returns without applying any settings when not attached, since the version lookup,
        // package manager and cache directory all need the activity.
        if (mActivity == null) {
            return;
        }
        // Value from Utils.getLocalVersionName, inserted twice into the short suffix that
        // sourceType -1 uses.
        String packageName = Utils.getLocalVersionName(mActivity);
        mWebView.requestFocus(View.FOCUS_DOWN);
        
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        //支持缩放
        webSetting.setBuiltInZoomControls(true);
        //隐藏缩放工具
        webSetting.setDisplayZoomControls(false);
        StringBuilder builder = new StringBuilder();
        String appendStr = MoEnvironment.getInstance().getAppendString();
        String postfix = null;
        // For sourceType -1 the suffix is a short fixed-form string with its own leading space.
        // For other sources the builder itself starts with the current user agent, and the
        // concatenation below prepends the default string once more.
        if(sourceType == -1){
            postfix = " PAChat"+"(Android APP/"+packageName+" Build/" + packageName +" "+ appendStr;
        }else{
            String appName = null ;
            try {
                // Turns app_name into bytes with the platform charset, rebuilds it as UTF-8 and
                // appends a fixed tag. If the charset throws, appName stays null and StringBuilder
                // appends the text "null".
                appName = new String(getString(R.string.app_name).getBytes(), "UTF-8") + "PA_KLPA";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Stays empty if the package lookup fails, so the token then reads "PAMOVersion/" with
            // nothing after it.
            String pamoVersion = "";
            try {
                pamoVersion =  mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            //普通webview 在webview原有的UA的基础上 追加一份自定义的。
            builder.append(
                    webSetting.getUserAgentString()).append(" ")
                    .append("pamo").append(" ")
                    .append("BUILD/").append(
                            android.os.Build.VERSION.RELEASE)
                    .append(" ")
                    .append(appName)
                    .append(
                            MoEnvironment.getInstance()
                                    .getAppendUPString()).append(" ")
                    .append(
                            MoEnvironment.getInstance()
                                    .getMailString()).append(" ")
                    .append("PAMOVersion/"+pamoVersion);
            
            postfix = builder.toString();
        }
        // The suffix is joined directly onto the default user agent read from the settings, with
        // no separator added here.
        String userAgentString = webSetting.getUserAgentString() + postfix;
            
        //更改webview默认UA
        webSetting.setUserAgentString(userAgentString);

        //网页缓存
        webSetting.setAppCacheEnabled(true);
        // The cache lives in the app's external cache directory. The size limit is 1024 * 1024 *
        // 100 = 104,857,600 bytes, or 100 MiB.
        webSetting.setAppCachePath(CommFileUtil.getExternalCacheDir(mActivity).getAbsolutePath());
        webSetting.setAppCacheMaxSize(1024 * 1024 * 100);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // File access, including access from file: pages, is enabled so the local asset pages such
        // as the error page can load their resources.
        webSetting.setAllowFileAccess(true);
        webSetting.setAllowFileAccessFromFileURLs(true);
        
        //允许file协议跨域访问
        kuayuURL();
        
        setWebContentsDebuggingEnabled();
        
        // From API 19 images load at once. Below that they start disabled, and onPageFinished
        // switches the setting on after the page has finished.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.getSettings().setLoadsImagesAutomatically(true);  
        } else {  
            mWebView.getSettings().setLoadsImagesAutomatically(false);  
        }  
        // Downloads started by the page go to MyWebViewDownLoadListener instead of being ignored
        // by the WebView.
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());
    }
    
    /** 跨域 **/
    public void kuayuURL() {
        try {
            Method setAllowUniversalAccessFromFileURLs = mWebView.getSettings().getClass()
                    .getMethod("setAllowUniversalAccessFromFileURLs", new Class[] { boolean.class });
            if (setAllowUniversalAccessFromFileURLs != null) {
                setAllowUniversalAccessFromFileURLs.invoke(mWebView.getSettings(), true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chrome 浏览器 console  设置debug
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setWebContentsDebuggingEnabled() {
        // Remote debugging of page content follows BuildConfig.DEBUG, so it is on only in debug
        // builds, and only from API 19 where the static setter exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
        }
    }

    
    /** 
     * 
     * 描述: 从imcore获取session ,设置到cookie中
     */
    public void initIMConfigCookie() {
        //1.获取sessionId
        String sessionId = IMClientConfig.getInstance().getLoginSession();
        //2.集成到webview  
        CookieSyncManager.createInstance(mActivity);  
        // The hm_sessionid cookie is scoped to mUrl, which initData has filled by the time
        // initView calls this. A null session becomes the literal value "null" through string
        // concatenation.
        CookieManager cookieManager = CookieManager.getInstance();  
        String newCookie = "hm_sessionid=" + sessionId;
        cookieManager.setCookie(mUrl, newCookie);
        // Sync flushes the cookie to storage before the first load starts.
        CookieSyncManager.getInstance().sync(); 
    }
    
    /**
     * Does nothing when detached. If Content-Disposition names a file containing ".apk", the URL
     * goes to an ACTION_VIEW intent, and a launch failure is swallowed. Anything else is queued
     * with DownloadManager into the public "download" directory, with a notification shown on
     * completion.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @SuppressLint("NewApi")
        @Override  
        public void onDownloadStart(String url, String userAgent,  
                String contentDisposition, String mimetype, long contentLength) {  
              
            if(mActivity != null){
                DownloadManager downloadManager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);   
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));   
                // The file name comes from the URL through FileUtil.getFileName, not from
                // Content-Disposition.
                String fileName = FileUtil.getFileName(url);
                //apk文件交给系统打开
                if(!TextUtils.isEmpty(contentDisposition) && contentDisposition.contains("filename") && contentDisposition.contains(".apk")){
                    try {
                        Intent mIntent = new Intent(Intent.ACTION_VIEW);
                        Uri mUri = Uri.parse(url);
                        mIntent.setData(mUri);
                        startActivity(mIntent);
                    } catch (Exception e) {
                    }
                }else{
                    request.setDestinationInExternalPublicDir("download" , fileName);   
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);   
                    downloadManager.enqueue(request);
                }
            }
        }  
    }
    
    /**
     * Extends WebChromeClientFileInput, so page file inputs use the chooser defined in that class.
     * Progress first animates the bar, then reaches plugins.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClientFileInput() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        	// A delay of 0 steps the bar up to newProgress with no sleep between increments.
        	updateProgress(newProgress, 0l);
        	super.onProgressChanged(view, newProgress);
        	pluginCallbackManager.onProgressChanged(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The host title follows the page title only when changeTitleByLoad was passed in the
            // arguments.
            if(isChangeTitleByLoad){
                setWebTitle(title);
            }
        }
        
        @Override
        public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
            return super.onJsAlert(webView, s, s1, jsResult);
        }

    };
    
    private WebViewClient mWebViewClient = new WebViewClient() {    
        
        // Plugins run first, then the fragment marks the load finished and records the URL. With
        // title tracking on, a script passes document.title to the bridge's setHtmlTitle. The
        // overlay is removed one second later through hideDialog.
        @Override
        public void onPageFinished(WebView webView, String url)    {
            super.onPageFinished(webView, url);
             
            pluginCallbackManager.onPageFinished(webView, url);
            
            isLoadFinish = true;
            mHtmlUrl = url;
            if(isChangeTitleByLoad){
                loadJavascriptUrl("javascript:(function(){window.android.setHtmlTitle(document.title)})();");
            }
            //如果图片是加载动态解析
            if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
                mWebView.getSettings().setLoadsImagesAutomatically(true);
            }

          
            hideDialog();
        }

        @SuppressLint("NewApi")
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Resetting isLoadFinish makes normalGoBack finish the activity, instead of going
            // back, while a page is still loading.
            super.onPageStarted(view, url, favicon);
            
            pluginCallbackManager.onPageStarted(view, url, favicon);

            if(sourceType == -1){
                startProgressbar();
            }
            isLoadFinish = false;
        }
        

        // Any reported load error replaces the page with the local error page. The touch handler,
        // normalGoBack, reload and getCurrentPageUrl all treat that URL specially and map it back
        // to mUrl.
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            
            PALog.i(TAG, "onReceivedError...");

            mWebView.loadUrl(ERROR_PAGE);

        }


        // Always returns true, so the WebView never navigates on its own. Whitelisted http, https
        // and file URLs are loaded explicitly in this view. Every other URL, including other
        // schemes such as tel:, goes to an ACTION_VIEW intent, and if no app takes it the
        // exception is swallowed.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            PALog.i(TAG, "shouldOverrideUrlLoading url:"+url);
            if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:") ) {
                if (WebViewTools.isFileWhiteList(url, mActivity)) {
                    view.loadUrl(url);
                    return true;
                }
                // 白名单外的链接交给系统处理
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    
                }
                return true;
            } else {
                // 其它协议交给系统处理
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    
                }
                return true;
            }
        }
        
        // super is not called. WebViewTools.checkCertification receives the handler together with
        // the page URL and decides whether to proceed or cancel.
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            WebViewTools.checkCertification(handler, view.getUrl(), mActivity);
        }

        // Plugins are told about each request on the string-URL path, but their return value is
        // discarded, and the default response is returned.
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

            // 通知插件们，结果不使用
            pluginCallbackManager.shouldInterceptRequest(view, url);

            return super.shouldInterceptRequest(view, url);
        }

        // On the request-object path the manager's return value is used directly. A null response
        // lets the WebView load the resource as usual.
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // 由插件们来决定下一步动作
            return pluginCallbackManager.shouldInterceptRequest(view, request);
        }

        // Clearing waits until the retried page has been recorded in history. The flag is reset
        // first, so one error-page retry causes exactly one clear.
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            if (isNeedClearHistory) {
                isNeedClearHistory = false;
                mWebView.clearHistory();   
            }
        }
    };
    
    /**
     * 
     * 描述: 设置标题，在H5的需求下
     *
     * @param webTitle
     */
    private void setWebTitle(String webTitle) {
        // The host activity must be a WebViewActivity, because the cast would fail otherwise.
        if (mActivity != null) {
            ((WebViewActivity) mActivity).setmTitle(webTitle);
        }
    }
    
    /**
     * Shows the bar and animates it toward 50, with 200 ms per step.
     */
    private void startProgressbar(){
    	UiUtilities.setVisibilitySafe(progressbar, View.VISIBLE);
    	updateProgress(50, 200);
    }
    
	/**
	 * Runs on a cached pool thread and adds 2 per step, sleeping mills between steps, until
	 * progress passes newProgress. Example: starting at 0 with a target of 50 and 200 ms steps
	 * gives 26 steps (2 to 52), about 5.2 s. Reaching 100 posts a reset to 0 and a hide, 500 ms
	 * later, on mHandler.
	 */
	public void updateProgress(final int newProgress, final long mills) {
		ThreadPools2.Builder.ofCached().build().execute(new Runnable() {
			public void run() {
				int progress = progressbar.getProgress();
				while (progress <= newProgress) {
					progress = progressbar.getProgress();
					progress += 2;
					progressbar.setProgress(progress);
					try {
						Thread.sleep(mills);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (progress >= 100) {
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								progressbar.setProgress(0);
								progressbar.setVisibility(View.GONE);
							}
						}, 500);
					}
				}
			}
		});
	}
	
	/**
	 * Hides only the progress bar. The loading overlay is handled by hideDialog and
	 * disimissLoadingView.
	 */
	public void dismissLoadingDialog(){
		UiUtilities.setVisibilitySafe(progressbar, View.GONE);
	}
    
    /**
     * 加载白名单内的URL，否则提示并关闭页面
     * @param url
     */
    public void loadHttpUrl(String url) {
            // Does nothing once a plugin has taken over loading through setLoadUrlByPlugin(true).
            // A URL outside the whitelist shows a toast and finishes the host activity, so
            // mActivity must be attached.
            if (mWebView != null && !isLoadUrlByPlugin) {
                if (WebViewTools.isFileWhiteList(url, mActivity)) {
                    mWebView.loadUrl(url);
                } else {
                	Toast.makeText(mActivity, R.string.webview_outof_whitelist, Toast.LENGTH_LONG).show();
                	mActivity.finish();
                }
            }
    }
    
    /**
     * Loads the string as given, with no whitelist check. Used for javascript: URLs that run code
     * in the current page.
     */
    public void loadJavascriptUrl(String url){
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }
    
    /**
     * Set by plugins. While true, loadHttpUrl ignores every call, including the initial load in
     * initWebView if it is set before that.
     */
    public void setLoadUrlByPlugin(boolean isLoadUrlByPlugin) {
        this.isLoadUrlByPlugin = isLoadUrlByPlugin;
    }
    
    public Activity getCurActivity() {
        return mActivity;
    }
    
    /**
     * Returns true when the press is consumed. Plugins get the first chance. Then sourceType
     * decides: one group finishes the activity, another uses normalGoBack, -18 finishes when the
     * current page still matches the first history entry, -6 runs window.history.back in the page,
     * 13 uses normalGoBack only in the stg environment, and any other value calls the page's back
     * function.
     */
    @Override
    public boolean onBackPressed() {
        if (isJsBack) {
            mWebView.loadUrl("javascript:onBackPressed()");
        } else  {
            if (pluginCallbackManager.onBackPressed()) {
                return true;
            }
            if (sourceType == -1) {
                return normalGoBack();
            } else if (sourceType == 10 || sourceType == 99993
                    || ((!TextUtils.isEmpty(urlParam) && urlParam.equals("staticpagefag")) || sourceType == 99991)
                    || sourceType == 88884 || sourceType == 88883) {
                // This is the only path that returns false: the finish group while detached, which
                // leaves the press to the caller.
                if (mActivity != null) {
                    mActivity.finish();
                } else {
                    return false;
                }
            } else if (sourceType == 88886 || sourceType == 14
                    || sourceType == 88887 || sourceType == -5
                    || sourceType == -12 || sourceType == -16
                    || sourceType == 8) {
                return normalGoBack();
            } else if (sourceType == -18) {
                WebBackForwardList backForwardList = mWebView.copyBackForwardList();
                if (backForwardList.getSize() > 0) {
                    String urlString = backForwardList.getItemAtIndex(0).getUrl();
                    if (urlString.indexOf("umCode=") > 0) {
                        String myBorrowDemandUrl = urlString.substring(0, urlString.indexOf("umCode="));
                        String currentUrl = backForwardList.getItemAtIndex(backForwardList.getCurrentIndex()).getUrl();
                        if (currentUrl.contains(myBorrowDemandUrl)) {
                            if (mActivity != null) {
                                mActivity.finish();
                            }
                            return true;
                        }
                    }
                }
                return normalGoBack();
            }else if(sourceType == -6){
            	// CommonUtilities.getFormatJscipt builds the script call for window.history.back,
            	// and it is loaded into the page.
            	loadJavascriptUrl(CommonUtilities.getFormatJscipt("window.history.back", false , new String[]{""}));
            }else if(sourceType == 13 && MoEnvironment.getInstance().isStg()){
                return normalGoBack();
            }else {
                    // Unlisted sourceType values leave back handling to a page function named
                    // back, built the same way.
                    mWebView.loadUrl(CommonUtilities.getFormatJscipt("back", false, new String[] { "" }));
            }
        }
        return true;
    }
    
    /**
     * 
     * 描述: 处理正常后退事件
     * @return 
     */
    private boolean normalGoBack() {
        // On the error page the activity finishes. Otherwise goBack is used only when loading has
        // finished, a direct finish was not requested and history exists. For example, pressing
        // back during a load finishes the activity.
        if(ERROR_PAGE.equals(mWebView.getUrl())){
            if (mActivity != null) {
                mActivity.finish();
            }
        }else{
            if (isLoadFinish && !isDirectlyFinish && mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                if (mActivity != null) {
                    mActivity.finish();
                }
            }
        }
        return true;
    }

    @SuppressLint("NewApi")
    @Override
    public void onDestroy() {
        // Observer removal pairs with the registration in onCreate. The WebView is taken out of
        // its parent before destroy(), and only if both views exist.
        super.onDestroy();
        pluginCallbackManager.onPluginDestory();
        MoCookieManager.getInstance().removeObserver(cookieObserver);
        DialogFactory.setmMessageDialogNull();
        if (mWebView != null && rootView != null) {
            rootView.removeView(mWebView);
            mWebView.destroy();
        }

    }
    
    /**
     * 
     * 描述: 页面加载是否结束
     *
     * @return
     */
    public boolean isLoadFinish() {
        // False from onPageStarted until onPageFinished, and false before the first load.
        return isLoadFinish;
    }

    /**
     * Plugins see every message before the fragment handles its own codes. Decoded text containing
     * one of three fixed markers is turned into an id with QrUtils.rencode and passed to
     * HandleQrHelper. Any other text gets a dialog that cannot be dismissed by tapping outside,
     * whose positive button opens http links or copies the text.
     */
    @Override
    public void handleMessage(Message msg) {
        pluginCallbackManager.handleMessage(msg);
        switch (msg.what) {
        case PluginTools.RequestActivityCode.DECODE_QRCODE_SUCCESS:
            final String result = (String) msg.obj;
            if (result != null
                    && (result.contains("txt.public.pingan@") || result.contains("conference.pingan.com@") || result
                            .contains("person.pingan.com@"))) {
                HandleQrHelper handler = new HandleQrHelper(mActivity, mHandler);
                String id = QrUtils.rencode(result);
                handler.addContactOrGroup(id);
                break;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(result);
            builder.setNegativeButton(R.string.qrcode_scan_close, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // The button label and the click action use the same "http" prefix test, so the label
            // always matches what the tap does.
            builder.setPositiveButton(
                    !TextUtils.isEmpty(result) && result.startsWith("http") ? R.string.qrcode_scan_open_link
                            : R.string.qrcode_scan_copy_text, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DecodeUtils decodeUtils = new DecodeUtils(10003);
                            if (!TextUtils.isEmpty(result) && result.startsWith("http")) {
                                decodeUtils.openURL(result, mActivity);
                            } else {
                                decodeUtils.copyText(result, mActivity);
                            }
                        }
                    });
            builder.setCancelable(false);
            AlertDialog alert = builder.create();
            alert.show();
            break;
        // Shows msg.obj as a long toast, so senders of this code must put a String there.
        case 10:
            String text = (String) msg.obj;
            Toast.makeText(mActivity, text, Toast.LENGTH_LONG).show();
            break;

        default:
            break;
        }
    }
    
    /**
     * Both photo request codes count as a return to the foreground. Plugins receive every result
     * before the fragment's own cases run.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PluginTools.RequestActivityCode.PHOTOHRAPH || requestCode == PluginTools.RequestActivityCode.PHOTOIWTHDATA) {
            isAppOnBackground  = false;
        }
        pluginCallbackManager.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PluginTools.RequestActivityCode.REQUEST_FORWARD:
                if (resultCode == Activity.RESULT_OK && mActivity != null) {
                    CommToastUtil.show(mActivity, getResources().getString(R.string.forward_hadsend));
                }
                break;
                
            // From API 21 the array callback is answered: the data string if present, otherwise
            // the camera file path. A cancel sends null, which releases the page's file input, and
            // the field is cleared for the next chooser. Below API 21 the single-Uri callback gets
            // the data URI, or null on cancel.
            case IMAGE_CHOOSE_REQUEST_CODE:    
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Uri[] results = null;
                        if (resultCode == Activity.RESULT_OK) {
                            if(mUploadMessageArray == null) {
                                return;
                            }
                            if (data == null || data.getDataString() == null) {
                                if (mPhotoPath != null) {
                                    results = new Uri[]{Uri.parse(mPhotoPath)};
                                }
                            } else {
                                String dataString = data.getDataString();
                                if (dataString != null) {
                                    results = new Uri[]{Uri.parse(dataString)};
                                } 
                            }
                        }
                        mUploadMessageArray.onReceiveValue(results);
                        mUploadMessageArray = null;
                        return;
                    }

                    if (mUploadMessage != null) {
                        Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                        mUploadMessage.onReceiveValue(result);
                        mUploadMessage = null;
                    }
                break;

            default:
                break;
        }
    }
    
    /**
     * Pending file-input callbacks, one of each kind. Each is answered once and then nulled, which
     * is why onShowFileChooser answers an older pending array callback with null before replacing
     * it.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessageArray;
    
    /**
     * Inner, not static, so its chooser methods can set the fragment's callback fields and call
     * the fragment's startActivityForResult.
     */
    public class WebChromeClientFileInput extends WebChromeClient {
        
        /**
         * Creates an empty .jpg in the public Pictures directory. The name starts with img_
         * followed by a second-resolution timestamp, and createTempFile adds a unique suffix so
         * two calls in the same second do not collide. Throws IOException if the file cannot be
         * created.
         */
        private File createImageFile() throws IOException {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "img_" + timeStamp + "_";
            return File.createTempFile(imageFileName,  ".jpg", Environment .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        }
        
        // 打开文件选择
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            // Older WebView entry point: stores the callback and opens a chooser for any openable
            // file type. The result arrives in onActivityResult under IMAGE_CHOOSE_REQUEST_CODE.
            mUploadMessage = valueCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            X5WebViewFragment.this.startActivityForResult(
                    Intent.createChooser(i, getResources().getString(R.string.file_select)),
                    IMAGE_CHOOSE_REQUEST_CODE);

        }

        /**
         * The accept type and capture hints are ignored, and every call takes the single-argument
         * path.
         */
        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            openFileChooser(valueCallback);
        }

        /**
         * The chooser's main intent picks any openable file. A camera capture is added as an
         * initial option only when a camera app resolves and the temp file was created. Returning
         * true tells the WebView the callback is now held here until onActivityResult answers it.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if(mUploadMessageArray != null) {
                mUploadMessageArray.onReceiveValue(null); 
            }
            mUploadMessageArray = filePathCallback;
            
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", mPhotoPath);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    Log.e(TAG, "Image file creation failed", ex);
                }
                if (photoFile != null) {
                    // Stored with a "file:" prefix so Uri.parse in onActivityResult yields a file
                    // URI for the photo.
                    mPhotoPath = "file:" + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                } else {
                    // Without a file to write into, the camera option is removed, leaving only the
                    // file picker.
                    takePictureIntent = null;
                }
            }

            Intent[] intentArray;
            if(takePictureIntent != null){
                intentArray = new Intent[]{takePictureIntent};
            } else{
                intentArray = new Intent[0];
            }

            Intent fileChooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
            fileChooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
            fileChooserIntent.setType("*/*");

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.selected_album_photo));
            chooserIntent.putExtra(Intent.EXTRA_INTENT, fileChooserIntent);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            X5WebViewFragment.this.startActivityForResult(chooserIntent, IMAGE_CHOOSE_REQUEST_CODE);
            return true;
        }

    }
    
    /**
     * 
     * 描述: 隐藏对话框
     */
    public void hideDialog() {
       // The hide runs one second later on mHandler. The null check covers the case where the
       // overlay was never inflated.
       mHandler.postDelayed(new Runnable() {
           @Override
           public void run() {
               if(loadingView != null){
                   loadingView.hideLoading();
               }
           }
       }, 1000);
    }
    /**
     * 
     * 描述: 显示对话框
     */
    public void showDialog() {
        // loadingView must already exist. It is created in initView, which runs before any caller
        // of this method.
        loadingView.showLoading();
    }
    
    /**
     * 
     * 描述: 页面显示loading view
     */
    public void showLoadingView() {
            loadingView.showLoading();

    }
    
    /**
     * 
     * 描述: 隐藏loading view
     */
    public void disimissLoadingView() {
        // Hides at once, unlike hideDialog, which waits one second.
        loadingView.hideLoading();
    }
    
    /**
     * 
     * 描述: 获取当前webview加载的URL
     * @return 
     */
    public String getCurrentPageUrl() {
        // As a side effect it stores the WebView's URL into mUrl unless that URL is the error
        // page, so later retries and reloads target the last real page. Returns null only when the
        // WebView is null, and any exception falls back to the cached mUrl.
        String url = null;
        if (mWebView != null) {
            try {
                if (!ERROR_PAGE.equals(mWebView.getUrl())) {
                    mUrl = mWebView.getUrl();
                }
                url =  mUrl;
            } catch(Exception e) {
                url =  mUrl;
            }
        }
        return url;
    }

    /**
     * 获取主要UI：mWebView
     *
     * @return
     */
    public WebView getmWebView() {
        return mWebView;
    }

	/**
	 * Hides voice input before reloading, so the refreshed page is not covered by it.
	 */
	public void onRefresh() {
		UiUtilities.setVisibilitySafe(inputView, View.GONE);
		// 刷新当前Url
		reload();
	}

	/**
	 * Loads mUrl directly with no whitelist check, and does nothing when it is empty.
	 */
	public void onTitle() {
		if (!TextUtils.isEmpty(mUrl)) {
			mWebView.loadUrl(mUrl);
		}
	}

	/**
	 * The error page is mapped back to mUrl. On API 14 and 15 the URL is cut at the first '#', or
	 * failing that at the first '?'. Example: a/b?x=1#t loads a/b?x=1. On every API, reload() is
	 * then also called after loadUrl.
	 */
	public void reload() {

		showDialog();
		String url = mWebView.getUrl();
		if (ERROR_PAGE.equals(url)) {
			url = mUrl;
		}
		if (Debug.isDebugWebview()) {
			PALog.d(TAG, "webview/reload url:" + url);
		}
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			if (url.contains("#")) {
				String cUrl = url.substring(0, url.indexOf('#'));
				mWebView.loadUrl(cUrl);
			} else if (url.contains("?")) {
				String cUrl = url.substring(0, url.indexOf('?'));
				mWebView.loadUrl(cUrl);
			} else {
				mWebView.loadUrl(url);
			}
		} else {
			mWebView.loadUrl(url);
		}
		mWebView.reload();
	}
	
	
	/**
	 * Builds a call to the named page function with CommonUtilities.getFormatJscipt and runs it as
	 * a javascript: URL.
	 */
	public void execJavascript(String key) {
        String jscript = CommonUtilities.getFormatJscipt(key, false, new String[] { "" });
        mWebView.loadUrl(jscript);
    }

	/**
	 * Called from initView and from the SSO token observer. Each host in MoEnvironment's list has
	 * its cookies rewritten.
	 */
	protected void initMoCookieConfig() {
		for (String host : MoEnvironment.getInstance().getHostList()) {
			syncCookie(host);
			PALog.i(TAG, "syncCookie:" + host + "/");
		}
	}

	/**
	 * Does nothing when detached. Cookies are accepted before MoCookieManager writes them for host
	 * + "/", and sync then flushes them.
	 */
	protected void syncCookie(String host) {
		if(getActivity() != null){
		CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(getActivity());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		MoCookieManager moCookieManager = MoCookieManager.getInstance();
		//处理成统一格式，保证同时ssoToken
		moCookieManager.syncCookie(cookieManager, host + "/");
		
		cookieSyncManager.sync();
		}
	}

    /**
     * The description is cut to its first 50 characters, so an 80-character text keeps 50. Null
     * and short values are stored unchanged.
     */
    public void setHtmlShareInfo(String title, String des, String imgUrl) {
        mHtmlTitle = title;
        if(des != null && des.length() > 50){
            mHtmlDes = des.substring(0, 50);
        }else{
            mHtmlDes = des;
        }
        mHtmlImage = imgUrl;
    }
    
    public String getHtmlTitle() {
        return mHtmlTitle;
    }
    
    public String getHtmlImage() {
        return mHtmlImage;
    }
    
    public String getHtmlDes() {
        return mHtmlDes;
    }
    
    /**
     * Null until the first page finishes loading.
     */
    public String getHtmlUrl() {
        return mHtmlUrl;
    }
    
    public String getmUrl() {
        return mUrl;
    }
    
    /**
     * Changes the URL that the error-page touch, reload and onTitle fall back to. It does not load
     * anything itself.
     */
    public void setUrl(String url) {
        this.mUrl = url;
    }
    
    /**
     * Stored and returned as given. Nothing here parses the JSON.
     */
    public String getShareJson() {
        return shareJson;
    }

    public void setShareJson(String shareJson) {
        this.shareJson = shareJson;
    }
    
}
