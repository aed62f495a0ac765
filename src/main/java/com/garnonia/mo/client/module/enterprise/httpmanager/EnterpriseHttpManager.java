/*
 * Sends the company directory calls: listing and searching members, fetching company details,
 * leaving or dissolving a company, and rebinding a phone number. Each URL joins the user host from
 * IMHostManager with a path from PAConfig, both read once when the class loads. Every call takes
 * the same steps: a POST with transfer type 100, the request bean's JSON as parameters, a Handler
 * on the main looper, the caller's listener, and an asynchronous send through the inherited
 * mVolleyMethodImpl. releaseRequest removes requests by the same URL constants the send methods
 * use.
 */
package com.garnonia.mo.client.module.enterprise.httpmanager;

import android.os.Handler;
import android.os.Looper;

import com.garnonia.mo.client.module.enterprise.bean.EnterpriseRequestBean;
import com.pingan.core.im.PAConfig;
import com.pingan.core.im.http.IMHostManager;
import com.pingan.core.im.http.listener.HttpSimpleListener;
import com.pingan.mo.volley.volley.VolleyMethod;
import com.pingan.mo.volley.volley.base.BaseHttpManager;
import com.pingan.mo.volley.volley.toolbox.HttpActionRequestEx;

public class EnterpriseHttpManager extends BaseHttpManager {
    /**
     * Static final, so HOST and every URL built from it are fixed at class load. A later change of
     * user host does not reach them.
     */
    public static final String HOST = IMHostManager.getInstance().getUserHost();


    private static final String URL_ENTERPRISE_ADDRESS_LIST = HOST + PAConfig.getConfig("enterprise_address_list");
    
    private static final String URL_ENTERPRISE_ADDRESS_QUERY = HOST + PAConfig.getConfig("enterprise_address_query");

    /**
     * 公司详情
     */
    private static final String URL_ENTERPRISE_INFO = HOST + PAConfig.getConfig("enterprise_address_info");
    /*退出公司*/
    private static final String URL_QUIT_ENTERPRISE = HOST + PAConfig.getConfig("enterprise_address_quit");
    /*解散公司*/
    private static final String URL_DISBAND_ENTERPRISE = HOST + PAConfig.getConfig("enterprise_address_disband");

    /*改绑接口*/
    public static final String URL_REBOND= HOST + PAConfig.getConfig("enterprise_address_changeMobilephone");

    /**
     * 公司通讯录列表
     *
     */
    public void queryEnterpriseAddressList(EnterpriseRequestBean enterpriseRequestBean,HttpSimpleListener httpSimpleListener){
        HttpActionRequestEx httpRequestEx = new HttpActionRequestEx("POST", URL_ENTERPRISE_ADDRESS_LIST);
        httpRequestEx.setDataTransfersType(100);
        httpRequestEx.setParamData(enterpriseRequestBean.toJson());
        httpRequestEx.setHandler(new Handler(Looper.getMainLooper()));
        httpRequestEx.setHttpListener(httpSimpleListener);

        // Returns at once; the outcome arrives later through httpSimpleListener.
        mVolleyMethodImpl.sendAsyncHttpRequest(httpRequestEx);
    }

    /**
     * 查询公司通讯录
     *
     */
    public void queryFromEnterpriseAddressByKey(EnterpriseRequestBean enterpriseRequestBean,HttpSimpleListener httpSimpleListener){
        HttpActionRequestEx httpRequestEx = new HttpActionRequestEx("POST", URL_ENTERPRISE_ADDRESS_QUERY);
        httpRequestEx.setDataTransfersType(100);
        httpRequestEx.setParamData(enterpriseRequestBean.toJson());
        httpRequestEx.setHandler(new Handler(Looper.getMainLooper()));
        httpRequestEx.setHttpListener(httpSimpleListener);

        mVolleyMethodImpl.sendAsyncHttpRequest(httpRequestEx);
    }

    /**
     * 获取公司信息
     *
     */
    public void queryEnterpriseInfo(EnterpriseRequestBean enterpriseRequestBean,HttpSimpleListener httpSimpleListener){
        HttpActionRequestEx httpRequestEx = new HttpActionRequestEx("POST", URL_ENTERPRISE_INFO);
        httpRequestEx.setDataTransfersType(100);
        httpRequestEx.setParamData(enterpriseRequestBean.toJson());
        httpRequestEx.setHandler(new Handler(Looper.getMainLooper()));
        httpRequestEx.setHttpListener(httpSimpleListener);

        mVolleyMethodImpl.sendAsyncHttpRequest(httpRequestEx);
    }

    /**
     * 退出解散公司
     *
     */
    public void quitOrDisbandCompany(int flag,EnterpriseRequestBean enterpriseRequestBean,HttpSimpleListener httpSimpleListener){
        String url = "";
        // Only flag 1 selects the quit URL; any other value, such as 0 or 2, sends the dissolve
        // request.
        if(1 == flag){
            url = URL_QUIT_ENTERPRISE;
        } else {
            url = URL_DISBAND_ENTERPRISE;
        }
        HttpActionRequestEx httpRequestEx = new HttpActionRequestEx("POST", url);
        httpRequestEx.setDataTransfersType(100);
        httpRequestEx.setParamData(enterpriseRequestBean.toJson());
        httpRequestEx.setHandler(new Handler(Looper.getMainLooper()));
        httpRequestEx.setHttpListener(httpSimpleListener);

        mVolleyMethodImpl.sendAsyncHttpRequest(httpRequestEx);
    }

    /**
     * 手机改绑换绑
     *
     */
    public void rebond(EnterpriseRequestBean enterpriseRequestBean,HttpSimpleListener httpSimpleListener){
        HttpActionRequestEx httpRequestEx = new HttpActionRequestEx("POST", URL_REBOND);
        httpRequestEx.setDataTransfersType(100);
        httpRequestEx.setParamData(enterpriseRequestBean.toJson());
        httpRequestEx.setHandler(new Handler(Looper.getMainLooper()));
        httpRequestEx.setHttpListener(httpSimpleListener);

        mVolleyMethodImpl.sendAsyncHttpRequest(httpRequestEx);
    }

    @Override
    protected void releaseRequest() {
        // All six URLs a send method can use are removed here, including both outcomes of
        // quitOrDisbandCompany.
        VolleyMethod.getInstance().removeRequest(URL_ENTERPRISE_ADDRESS_LIST);
        VolleyMethod.getInstance().removeRequest(URL_ENTERPRISE_ADDRESS_QUERY);
        VolleyMethod.getInstance().removeRequest(URL_ENTERPRISE_INFO);
        VolleyMethod.getInstance().removeRequest(URL_QUIT_ENTERPRISE);
        VolleyMethod.getInstance().removeRequest(URL_DISBAND_ENTERPRISE);
        VolleyMethod.getInstance().removeRequest(URL_REBOND);
    }
}
