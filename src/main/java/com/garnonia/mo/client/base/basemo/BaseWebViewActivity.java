/*
 * Activity that shows a web page, given by the "url" extra, in an X5WebViewFragment placed in
 * fl_content. actionStart packs the url into the intent, and initwebView reads it back, checks
 * that it parses as a URL and adds the fragment when none is there yet. The WebActivityCallback
 * methods are empty except onFinish, which closes the activity like onClickHome.
 */
package com.garnonia.mo.client.base.basemo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.webview.WebActivityCallback;
import com.garnonia.mo.client.module.webview.WebViewActivity;
import com.garnonia.mo.client.module.webview.X5WebViewFragment;

import java.net.MalformedURLException;
import java.net.URL;

@Instrumented
public class BaseWebViewActivity extends WebViewActivity implements WebActivityCallback.Callback {
    private String url;

    public static void actionStart(Context context, String loadUrl) {
        Intent intent = new Intent(context, BaseWebViewActivity.class);
        intent.putExtra("url", loadUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The trace calls bracket super.onCreate so the agent times the activity's setup under its
        // class name.
        ActivityInfo.startTraceActivity(this.getClass().getName());
        super.onCreate(savedInstanceState);
        ActivityInfo.endTraceActivity(this.getClass().getName());

    }

    @Override
    public void initwebView() {
        setContentView(R.layout.activity_wlt_web);
        url = getIntent().getStringExtra("url");

        URL validURL = null;
        String host = null;
        try {
            // A url that does not parse throws here, is printed, and leaves the content area
            // without a fragment.
            validURL = new URL(url);
            host = validURL.getHost();
            // getPort returns -1 when the url has no explicit port, so in that case the built
            // string ends in ":-1/".
            String domain = validURL.getProtocol() + "://" + host + ":" + validURL.getPort() + "/";
            X5WebViewFragment fragment = (X5WebViewFragment) getSupportFragmentManager().findFragmentById(getContentId());
            FragmentTransaction ftr = getSupportFragmentManager().beginTransaction();
            // An existing fragment, such as one restored by the fragment manager, is kept as is,
            // so no second fragment is added.
            if (fragment == null) {
                fragment = new X5WebViewFragment();
                Bundle b = new Bundle();
                b.putString("url", url);
                b.putInt("sourceType", -1);
                fragment.setArguments(b);
                ftr.replace(getContentId(), fragment);
                // commitAllowingStateLoss lets the transaction go through even after the
                // activity's state has been saved.
                ftr.commitAllowingStateLoss();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public static int getContentId() {
        return R.id.fl_content;
    }


    @Override
    public void onChangeTitle(String title) {

    }

    @Override
    public void showMenu(String number, String workflowNo) {

    }

    @Override
    public void hideMenu() {

    }

    @Override
    public void showcontactmenu() {

    }

    @Override
    public void hidecontactmenu() {

    }

    @Override
    public void setHomeTitle(String title, String l, String cl, String r) {

    }

    @Override
    public void onFinish() {
        finish();
    }

    public void onClickHome(View v) {
        finish();
    }

    public void onClickRefresh(View v) {
        Fragment f = getSupportFragmentManager().findFragmentById(getContentId());
        // Refresh only reaches the page when the content fragment is an X5WebViewFragment;
        // otherwise the click does nothing.
        if (f != null && f instanceof X5WebViewFragment) {
            X5WebViewFragment webFragment = (X5WebViewFragment) f;
            webFragment.onRefresh();
        }
    }
}
