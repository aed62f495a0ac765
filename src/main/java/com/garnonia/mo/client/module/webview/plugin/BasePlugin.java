/*
 * A base bridge whose @JavascriptInterface methods let page JavaScript in an X5 WebView drive its
 * host X5WebViewFragment: titles, the loading dialog, closing the activity, the session token and
 * analytics events. setWebView, setHandler and setWebviewFragment must all run before any bridge
 * call, because most methods dereference those fields without null checks. Bridge calls may arrive
 * off the UI thread, so methods that touch views post a Runnable to mHandler. getPasession formats
 * a callback script carrying the SSO token and sends it back to the page through
 * loadJavascriptMethod, which runs inline only when already on the main looper.
 */
package com.garnonia.mo.client.module.webview.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.garnonia.lib.androidtools.util.CommonUtilities;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.moworkmain.httpmanger.MoCookieManager;
import com.garnonia.mo.client.module.webview.WebViewActivity;
import com.garnonia.mo.client.module.webview.X5WebViewFragment;
import com.garnonia.mo.client.module.webview.business.webinterface.BaseInterface;
import com.tencent.smtt.sdk.WebView;

/**
 * @className:
 * @description: 用于WEbView的基类
 */
public class BasePlugin implements BaseInterface {

    /**
     * Target for page loads and callback scripts; loadUrl and loadJavascriptMethod throw
     * NullPointerException if it is unset.
     */
    protected WebView mWebView;

    /**
     * Queue for view work requested from JavaScript; every posting method throws
     * NullPointerException if setHandler was not called.
     */
    protected Handler mHandler;


    /**
     * Host fragment that supplies the activity, the arguments bundle, the loading dialog and
     * activity launches.
     */
    protected X5WebViewFragment mWebviewFragment;

    public void setWebviewFragment(X5WebViewFragment fragment) {
        this.mWebviewFragment = fragment;
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    public void setWebView(WebView webView) {
        this.mWebView = webView;
    }

    /**
     * @param title
     * @Description: 给对应的标题赋值
     */
    @JavascriptInterface
    public void setHtmlTitle(final String title) {
        // The cast assumes the host activity is a WebViewActivity; if it is not, a
        // ClassCastException is thrown inside the posted Runnable.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    ((WebViewActivity) getActivity()).setmTitle(title);
                }
            }
        });
    }

    /**
     * @return void
     * @Description:返回首页
     */

    @JavascriptInterface
    public void backToHome() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                finishActivity();
            }
        });
    }

    /**
     * @param intent
     * @Param requestCode
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        // Launching through the fragment sends the result back to the fragment's onActivityResult
        // rather than the activity's.
        mWebviewFragment.startActivityForResult(intent, requestCode);
    }

    /**
     * @param intent 传到下一个
     * @return void
     * @Description: 跳转对应的Activiy 方法
     */
    protected void startActivity(Intent intent) {
        if (mWebviewFragment != null) {
            mWebviewFragment.startActivity(intent);
        }
    }

    /**
     * @return
     * @Enclosing_Method
     * @return: 获取当前该activity
     */
    protected Activity getActivity() {
        // Reads the fragment's mActivity field, not Fragment.getActivity(), so it can be null
        // while the fragment itself is set.
        return mWebviewFragment.mActivity;
    }

    /**
     * @return
     * @Enclosing_Method
     * @return: 当前activity是否正在结束
     */
    protected boolean isActivityFinish() {
        return getActivity().isFinishing();
    }

    /*
    * 用于获取当前对应的参数实体
    * */
    public Bundle getParamBundle() {
        // Expects the fragment arguments to hold a nested Bundle under "bundleParam"; returns null
        // when that key is absent.
        return mWebviewFragment.getArguments().getBundle(
                "bundleParam");
    }

    /**
     * @renturn void 区别于対应的loadjavascript 方法
     * @Description: 关闭对应的Activity
     */
    public void finishActivity() {
        if (mWebviewFragment != null && mWebviewFragment.getActivity() != null) {
            mWebviewFragment.getActivity().finish();
        }
    }

    /**
     * 加载对应的h5界面
     *
     * @param url
     */
    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    /**
     * @param javascriptCallback
     * @Description: 拼读对应的javascript
     */
    @Override
    @JavascriptInterface
    public synchronized void getPasession(final String javascriptCallback) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // The page's callback name is wrapped into a script whose single argument is the
                // current SSO token from MoCookieManager.
                String formatScript = CommonUtilities.getFormatJscipt(
                        javascriptCallback, false, new String[]{MoCookieManager.getInstance().getSsoToken()});
                loadJavascriptMethod(formatScript);
            }
        });
    }

    /**
     * @return
     * @Description: 加载对应的Jscript Tips:一定要在UI线程中
     * 进行操作
     */
    public void loadJavascriptMethod(final String javascript) {
        // Null or empty scripts are dropped, so a missing callback name produces no call.
        if (TextUtils.isEmpty(javascript)) {
            return;
        }
        // On the main thread the script runs at once; from any other thread it is posted to
        // mHandler.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // A disabled WebView silently drops the script.
            if (mWebView.isEnabled()) {
                mWebView.loadUrl(javascript);
            }
        } else {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mWebView.isEnabled()) {
                        mWebView.loadUrl(javascript);
                    }
                }
            });
        }
    }

    @Override
    @JavascriptInterface
    public void showLoading() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (getActivity() != null && mWebviewFragment != null) {
                    mWebviewFragment.showDialog();
                }
            }
        });
    }

    @Override
    @JavascriptInterface
    public void hideLoading() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (getActivity() != null && mWebviewFragment != null) {
                    mWebviewFragment.hideDialog();
                }
            }
        });
    }

    @Override
    @JavascriptInterface
    public void sendTalkingData(String eventId, String label) {
        // Not posted: the event is sent on the calling thread, using the application context from
        // MoEnvironment.
        MoTCAgent.onEvent(MoEnvironment.getInstance().getContext(), eventId, label);
    }
}
