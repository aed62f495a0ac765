/*
 * Exposes instant-messaging helpers to page script: sharing metadata and the share button, opening
 * a public-account page, returning the login session, closing the page, and fetching a user's
 * avatar as Base64. setHtmlInfo, showHideShareButton and shareHelper post their view changes to
 * mHandler, while goAttentionView and onBack act directly on the activity. The avatar request runs
 * through UserHeadImageCallbackTask. That task downloads the image to a file in doInBackground,
 * then calls the named JavaScript function on the fragment with a data URI.
 */
package com.garnonia.mo.client.module.webview.business.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.bonree.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.garnonia.lib.androidtools.util.BitmapUtils;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.module.mochat.activity.PublicAccountDetailActivity;
import com.garnonia.mo.client.module.webview.WebViewActivity;
import com.garnonia.mo.client.module.webview.X5WebViewFragment;
import com.garnonia.mo.client.module.webview.business.webinterface.IMCommonInterface;
import com.garnonia.mo.client.module.webview.plugin.FragmentPlugin;
import com.garnonia.module.paimageload.ImageConfig;
import com.garnonia.module.paimageload.PAImage;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.parser.JidManipulator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.apache.http.util.ByteArrayBuffer;

public class IMCommonPlugin extends FragmentPlugin implements IMCommonInterface {

    @JavascriptInterface
    @Override
    public void setHtmlInfo(final String title, final String content, final String imgsrc) {
        // Passes the page's title, summary and image URL to the fragment as share info.
        mHandler.post(new Runnable() {
            public void run() {
                mWebviewFragment.setHtmlShareInfo(title, content, imgsrc);
            }
        });

    }

    @Override
    public void onPluginCreate() {
        super.onPluginCreate();
    }

    @JavascriptInterface
    @Override
    public void goAttentionView(String jid) { // 公众号详情页
        if (getActivity() != null) {
            // Only the username part of the jid is passed to the detail screen.
            PublicAccountDetailActivity.actionStart(getActivity(), JidManipulator.Factory.create().getUsername(jid));
        }

    }

    @JavascriptInterface
    @Override
    public void showHideShareButton(final String operation, final String title, final String desc, final String imgUrl) {
        // Acts only when the operation is non-empty and the activity reports isChangeTitleByLoad.
        // show makes the share button VISIBLE, hide makes it GONE, and any other string is
        // ignored.
        if (!TextUtil.isEmpty(operation)) {
            if (getActivity() != null && ((WebViewActivity) getActivity()).isChangeTitleByLoad()) {
                if ("show".equals(operation)) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            ((WebViewActivity) getActivity()).setShareBtnVisibility(View.VISIBLE);
                        }
                    });
                } else if ("hide".equals(operation)) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            ((WebViewActivity) getActivity()).setShareBtnVisibility(View.GONE);
                        }
                    });
                }
            }
        }
    }

    @JavascriptInterface
    @Override
    public void getPaimSession(final String functionName) {
        // Only a plain dotted identifier such as app.onSession passes. A name like f() or an empty
        // string returns without calling anything, because the name is spliced straight into a
        // javascript: URL.
        if (TextUtils.isEmpty(functionName) || !functionName.matches("[A-Za-z_$][A-Za-z0-9_$.]*")) {
            return;
        }
        String session = IMClientConfig.getInstance().getLoginSession();
        // The session is wrapped in single quotes with spaces around it; for example, session abc
        // gives functionName(' hm_sessionid=abc ').
        loadJavascriptMethod("javascript:" + functionName + "(' hm_sessionid=" + session + " ')");
    }

    @JavascriptInterface
    @Override
    public void onBack() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @JavascriptInterface
    @Override
    public void userHeadImgUrl(String imgJid, String functionName) {
        // For imgJid u1, the request is the image action URL followed by ?imageUrl=u1; imgJid is
        // appended without encoding.
        String path = MoEnvironment.getInstance().getImageAction() + "?imageUrl=" + imgJid;
        // The callback name travels to the task as its second parameter.
        new UserHeadImageCallbackTask(mWebviewFragment).executeParallel(path, functionName);
    }

    /**
     * 保存分享信息。
     * 
     * @param jsonStr
     *            分享内容信息。
     */
    @JavascriptInterface
    @Override
    public void shareHelper(final String jsonStr) {
        mHandler.post(new Runnable() {
            public void run() {
                // An empty string leaves the stored share JSON and the share button untouched.
                if (!TextUtils.isEmpty(jsonStr)) {
                    mWebviewFragment.setShareJson(jsonStr);
                    ((WebViewActivity) getActivity()).showWeixinShareButton();
                }
            }
        });
    }

    /**
     * Holds the fragment weakly, so a pending download does not keep a closed page alive. function
     * is written in doInBackground and read later in onSuccess.
     */
    private static class UserHeadImageCallbackTask extends MoAsyncTask<String, Void, String> {
        private WeakReference<X5WebViewFragment> fragmentWeakReference;
        private String function;

        public UserHeadImageCallbackTask(X5WebViewFragment fragment) {
            super(null);
            fragmentWeakReference = new WeakReference<X5WebViewFragment>(fragment);
        }

        @Override
        protected String doInBackground(String... params) {
            String base64Data = null;
            X5WebViewFragment fragment = fragmentWeakReference.get();
            if (fragment != null) {
                String url = params[0];
                function = params[1];
                byte[] head = loadFromUrl(fragment.getCurActivity(), url);
                if (head != null) {
                    // Base64.DEFAULT inserts line breaks, which are removed so the data fits
                    // inside a one-line JavaScript string literal.
                    base64Data = Base64.encodeToString(head, Base64.DEFAULT).replace("\n", "");
                }
            }
            return base64Data;
        }

        @Override
        protected void onSuccess(String basse64) {

            X5WebViewFragment fragment = fragmentWeakReference.get();
            if (fragment != null) {
                // A null result, whether from a gone fragment or a failed load, sends no callback
                // at all.
                if (basse64 != null) {
                    // The payload is always labelled image/png, whatever the format of the
                    // downloaded file.
                    fragment.loadJavascriptUrl(String.format("javascript:%s({\"base64Data\":\"data:image/png;base64,%s\"})", function, basse64));
                }

            }

        }

        /**
         * Decodes the bundled default avatar and converts it to bytes; loadFromUrl uses it when no
         * file is available.
         */
        private byte[] getDefaultHead(Context context) {
            Bitmap bitmap = BitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.ic_contact_head_default);
            return BitmapUtils.Bitmap2Bytes(bitmap);
        }

        private byte[] loadFromUrl(Context context, String url) {
            byte[] bytes = null;
            FileInputStream inputStream = null;
            try {
                ImageConfig config = new ImageConfig();
                // The image is fetched into a file, and the in-memory cache is turned off for this
                // load.
                config.isCacheMemory = false;
                File file = PAImage.getInstance(context).loadImageUrlToFile(url, config);
                // A null url or a null file yields the default avatar rather than null.
                if (url == null || file == null) {
                    bytes = getDefaultHead(context);
                } else {
                    inputStream = new FileInputStream(file);
                    ByteArrayBuffer baf = new ByteArrayBuffer(0);
                    int length = 1024;
                    byte[] buffer = new byte[length];
                    int read;

                    // Copies the file in 1 KB chunks into a growing buffer until read returns -1.
                    while ((read = inputStream.read(buffer, 0, length)) != -1) {
                        baf.append(buffer, 0, read);
                        buffer = new byte[length];
                    }
                    bytes = baf.toByteArray();
                }

            } catch (Exception e) {
                // Any exception leaves bytes at its earlier value, null if it was never assigned,
                // and a null result means no callback is made.
                e.printStackTrace();
            } finally {
                // The stream is closed whether or not the read succeeded.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return bytes;
        }
    }

}
