/*
 * Lets page script open a customer-service page inside the same web view. switchActionForCsms
 * posts to mHandler, and on that thread it only acts if an activity and the fragment are still
 * attached: it shows the fragment's dialog and loads PluginTools.compantPath with the given url
 * appended.
 */
package com.garnonia.mo.client.module.webview.business.plugin;

import com.garnonia.mo.client.commons.Debug;
import com.garnonia.mo.client.module.webview.business.webinterface.CsmsInterface;
import com.garnonia.mo.client.module.webview.plugin.BasePlugin;
import com.garnonia.mo.client.module.webview.utils.PluginTools;
import com.pingan.core.im.log.PALog;

/**
 * 客服消息
 */
public class CsmsPlugin extends BasePlugin implements CsmsInterface {

    private String TAG = getClass().getSimpleName();

    @Override
    public void switchActionForCsms(final String url) {
        if (Debug.isDebugWebview()) {
            PALog.d(TAG, "webview/switchActionForCsms:be called");
        }

        mHandler.post(new Runnable() {
            public void run() {
                if (getActivity() != null && mWebviewFragment != null) {
                    mWebviewFragment.showDialog();
                    // url is appended as given, with no separator or encoding added.
                    String web = PluginTools.compantPath + url;
                    mWebView.loadUrl(web);
                }
            }
        });
    }
}
