/*
 * Turns a text chat message that holds a link into a link card. A hidden WebView loads the
 * address, and page script reports a title, description and image back through a JavaScript
 * bridge. The message is then filled in and sent via the chat fragment's session. run starts the
 * load; MyWebViewClient records the packet id in ChatMessageDataCache when the page starts, arms a
 * ten second timer, and on finish cancels it and hands the WebView to WebViewTools. The success,
 * no-network, error, timeout and not-found paths all meet in refreshMessage, whose isRefreshed
 * flag lets only the first one send.
 */
package com.garnonia.mo.client.module.mochat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.WebViewInstrumentation;
import com.garnonia.lib.androidtools.util.ComStringUtils;
import com.garnonia.lib.commutils.CommNetworkUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.fragment.NewAbstractChatFragment;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageForwardSlink;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 如果是认为是链接的TEXT消息, 需要首先解析为相应的title, desc, album
 * 开启异步任务, 使用webview加载文本, 解析相应的内容。
 */
@Instrumented
public class DealUrlToForwardMessageTask {

    private static final String TAG = DealUrlToForwardMessageTask.class.getSimpleName();
    private WebView mWebView;
    private ChatMessageForwardSlink forwardMessage;
    private Context mContext;
    /**
     * Timer for the ten second timeout; created in onPageStarted and cancelled in onPageFinished.
     */
    private Timer timer;
    /**
     * Set by the first refresh: a load error or the timeout, and the page finishing after it, each
     * end in a refresh, but the message goes out once.
     */
    private boolean isRefreshed;

    private NewAbstractChatFragment mChatFragment;

    /**
     * The cast needs a ChatMessageForwardSlink; any other message type throws ClassCastException.
     */
    public DealUrlToForwardMessageTask(BaseChatMessage message, Context mContext, NewAbstractChatFragment fragment) {
        mWebView = new WebView(mContext);
        this.forwardMessage = (ChatMessageForwardSlink) message;
        this.mContext = mContext;
        this.mChatFragment = fragment;
        initWebView();
    }

    private void initWebView() {
        WebSettings websettings = mWebView.getSettings();
        websettings.setJavaScriptEnabled(true);
        // Script must stay enabled so the page can call the android bridge; network images are
        // blocked, so the page's pictures are not fetched during the load.
        websettings.setBlockNetworkImage(true);
        websettings.setAllowFileAccess(false);
        websettings.setBuiltInZoomControls(false);
        websettings.setSupportZoom(false);
    }

    public void run() {
        String packetId = forwardMessage.getMsgPacketId();
        // onPageStarted stores this packet id in the cache, so a repeated run for the same message
        // stops here.
        if (ChatMessageDataCache.isExist(packetId)) {
            return;
        }
        PALog.i(TAG, "开始加载" + packetId);
        String url = forwardMessage.getUrl();
        boolean isConnected = CommNetworkUtil.isNetworkAvailable(mContext);
        // With no network the plain link card is sent at once with isFailed false, which also
        // makes onFailedLoad set the message state to -1.
        if (!isConnected) {
            onFailedLoad(url, false);
            PALog.e(TAG, "首次进入开始加载失败" + packetId);
            return;
        }
        try {
            WebAppInterface appInterface = new WebAppInterface(forwardMessage);
            // Page script reaches WebAppInterface.setHtmlInfo as android.setHtmlInfo. The client
            // receives the address before the scheme is added below, so msgUrl keeps the raw text.
            mWebView.addJavascriptInterface(appInterface, "android");
            WebViewInstrumentation.setsetWebViewClient(mWebView, new MyWebViewClient(forwardMessage, url));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        mWebView.loadUrl(url);
        PALog.i(TAG, "进入开始加载" + packetId);
    }

    /**
     * Synchronized because the timeout runs on the Timer's thread while bridge and page callbacks
     * come from the WebView. Checking and setting isRefreshed under the lock lets just one caller
     * send.
     */
    private synchronized void refreshMessage(String title, String desc, String album, String url, boolean isFailed) {
        if (isRefreshed) {
            return;
        }
        isRefreshed = true;
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        // The message is switched from a text URL to a link card before sending. The scheme is
        // added again here because msgUrl and the message's own URL were stored without it.
        forwardMessage.setUrlText(false);
        forwardMessage.setUrl(url);
        forwardMessage.setAlbum(album);
        forwardMessage.setDesc(desc);
        forwardMessage.setTitle(title);
        mChatFragment.getBaseChatSession().sendForwardMessage(forwardMessage, isFailed);
    }

    /**
     * 网页加载失败，使用默认超链接显示样式
     */
    private void onFailedLoad(String norm, boolean isFailed) {
        String title = mContext.getString(R.string.share_link);
        String desc = norm;
        String url = norm;
        String album = "";
        if (!isFailed) {
            forwardMessage.setMsgState(-1);
        }
        refreshMessage(title, desc, album, url, isFailed);
    }

    class WebAppInterface {
        ChatMessageForwardSlink forwardSingleLink;

        WebAppInterface(ChatMessageForwardSlink forwardSingleLink) {
            this.forwardSingleLink = forwardSingleLink;
        }

        @JavascriptInterface
        public void setHtmlInfo(String title, String desc, String album) {
            // Runs on the WebView's JavaScript bridge thread. The URL is read back from the
            // message, which still holds the raw link text.
            String url = "";
            if(forwardSingleLink != null)
                url = forwardSingleLink.getUrl();
            // A title containing the not-found text, or an empty title together with an empty
            // description, counts as a failed page and gets the plain link card.
            if (title.contains("找不到网页") || (TextUtils.isEmpty(title) && TextUtils.isEmpty(desc))) {
                onFailedLoad(url, true);
                PALog.e(TAG, "找不到网页的失败" + url);
                return;
            }
            if (ComStringUtils.isLegitimateString(desc)) {
                desc = ComStringUtils.getNormContentString(desc);
            } else {
                // A description that ComStringUtils does not accept is replaced by the link
                // itself, so the card shows the address under the title.
                desc = url;
            }
            title = ComStringUtils.getNormContentString(title);
            refreshMessage(title, desc, album, url, true);
            PALog.i(TAG, "走到最终的地方" + url);
        }
    }

    @Instrumented
    class MyWebViewClient extends WebViewClient {

        BaseChatMessage uiMessage;
        String packetId;
        String msgUrl;

        MyWebViewClient(BaseChatMessage uiMessage, String msgUrl) {
            this.uiMessage = uiMessage;
            this.msgUrl = msgUrl;
            packetId = uiMessage.getMsgPacketId();
        }

        //超链接解析估计超过十秒，就做加载失败处理
        private long timeout = 10000;


        @Override
        public void onPageStarted(WebView view, final String url, Bitmap favicon) {
            // The packet id is stored with the started URL so the checks in run and onPageFinished
            // find it. The timer then gives the page ten seconds before onFailedLoad sends the
            // plain card.
            if (!ChatMessageDataCache.isExist(packetId)) {
                ChatMessageDataCache.map.put(packetId, url);
                timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        onFailedLoad(msgUrl, true);
                        PALog.e(TAG, "timeout" + url);
                    }
                };
                timer.schedule(task, timeout);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Parsing happens only once the packet was recorded at page start. Cancelling first
            // stops the timeout from sending the plain card while the page data is being read.
            if (ChatMessageDataCache.isExist(packetId)) {
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
                WebViewTools.parserHtmlInfo(mWebView);
            }
            WebViewInstrumentation.webViewPageFinished(DealUrlToForwardMessageTask.class, view);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A load error sends the plain card with isFailed true. If the page later finishes and
            // reports data, isRefreshed keeps the message from being sent twice.
            onFailedLoad(msgUrl, true);
            PALog.e(TAG, "onReceivedError" + failingUrl);
        }
    }
}
