/*
 * Sends the two organization queries as asynchronous POST requests. Each method puts a request
 * bean's toJson() output into an HttpActionRequestEx aimed at a fixed URL, attaches the caller's
 * listener and a main-looper Handler, and passes it to the inherited mVolleyMethodImpl. Results
 * come back only through that listener.
 */
package com.garnonia.mo.client.module.myorganize.httpmanager;

import android.os.Handler;
import android.os.Looper;

import com.garnonia.mo.client.module.myorganize.bean.MyOrganizeRequestBean;
import com.garnonia.mo.client.module.myorganize.bean.OrganizeColleagueRequestBean;
import com.pingan.core.im.PAConfig;
import com.pingan.core.im.http.IMHostManager;
import com.pingan.core.im.http.listener.HttpSimpleListener;
import com.pingan.mo.volley.volley.VolleyMethod;
import com.pingan.mo.volley.volley.base.BaseHttpManager;
import com.pingan.mo.volley.volley.toolbox.HttpActionRequestEx;

public class MyOrganizeHttpManager extends BaseHttpManager {
    private static final String USER_HOST = IMHostManager.getInstance().getUserHost();
    /**
     * Both URLs are built once when the class loads, from the user host and config keys, so those
     * must be ready before first use; later changes are not picked up.
     */
    private static final String URL_FOR_MY_ORGANIZE_LIST = USER_HOST + PAConfig.getConfig("my_organize_list");
    private static final String URL_FOR_ORGANIZE_COLLEAGUE = USER_HOST + PAConfig.getConfig("my_organize_colleague");

    /**
     * 查询我的组织结构信息
     */
    public void queryMyOrganizeList(MyOrganizeRequestBean requestBean,
                                    HttpSimpleListener simpleHttpListener) {
        HttpActionRequestEx actionRequestEx = new HttpActionRequestEx(
                "POST", URL_FOR_MY_ORGANIZE_LIST);
        actionRequestEx.setDataTransfersType(100);
        actionRequestEx.setParamData(requestBean.toJson());
        actionRequestEx.setHttpListener(simpleHttpListener);
        // A Handler on the main looper posts to the UI thread, whichever thread calls this method.
        actionRequestEx.setHandler(new Handler(Looper.getMainLooper()));
        mVolleyMethodImpl.sendAsyncHttpRequest(actionRequestEx);
    }

    /**
     * 根据组织结构关键词查询同事信息
     */
    public void queryOrganizeColleague(OrganizeColleagueRequestBean organizeColleagueRequestBean,
                                       HttpSimpleListener simpleHttpListener) {
        HttpActionRequestEx actionRequestEx = new HttpActionRequestEx(
                "POST", URL_FOR_ORGANIZE_COLLEAGUE);
        actionRequestEx.setDataTransfersType(100);
        actionRequestEx.setParamData(organizeColleagueRequestBean.toJson());
        actionRequestEx.setHttpListener(simpleHttpListener);
        actionRequestEx.setHandler(new Handler(Looper.getMainLooper()));
        mVolleyMethodImpl.sendAsyncHttpRequest(actionRequestEx);
    }

    @Override
    protected void releaseRequest() {
        // Passes each endpoint URL to the shared VolleyMethod instance, covering both query kinds
        // whichever one this manager sent.
        VolleyMethod.getInstance().removeRequest(URL_FOR_MY_ORGANIZE_LIST);
        VolleyMethod.getInstance().removeRequest(URL_FOR_ORGANIZE_COLLEAGUE);
    }
}
