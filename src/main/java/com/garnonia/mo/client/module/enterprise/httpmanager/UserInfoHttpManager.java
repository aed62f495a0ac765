/*
 * Sends user profile and company membership calls to fixed /login paths on the user host.
 * getUserInfo hands the caller's HttpSimpleListener straight to the request. The other methods
 * wrap an HttpResult in a MyHttpSimpleListener that passes onHttpFinish on as onSuccess and
 * onError unchanged. Birthday, sex, head image and name updates all post to /login/thirdEditUser,
 * so which field changes depends only on what the request bean carries. Every request is a POST
 * with transfer type 100, the bean's JSON as parameters and a main-looper Handler, sent
 * asynchronously through the inherited mVolleyMethodImpl.
 */
package com.garnonia.mo.client.module.enterprise.httpmanager;

import android.os.Handler;
import android.os.Looper;

import com.garnonia.mo.client.module.mologin.bean.UserInfoRequestBean;
import com.pingan.core.im.http.IMHostManager;
import com.pingan.core.im.http.listener.HttpSimpleListener;
import com.pingan.mo.volley.volley.VolleyMethod;
import com.pingan.mo.volley.volley.base.BaseHttpManager;
import com.pingan.mo.volley.volley.base.BaseResult;
import com.pingan.mo.volley.volley.base.HttpError;
import com.pingan.mo.volley.volley.base.HttpResult;
import com.pingan.mo.volley.volley.base.MyHttpSimpleListener;
import com.pingan.mo.volley.volley.toolbox.HttpActionRequestEx;

public class UserInfoHttpManager extends BaseHttpManager {
    /**
     * Read once at class load; every URL constant below is built from it and keeps this value for
     * the life of the process.
     */
    public static final String HOST = IMHostManager.getInstance().getUserHost();

    public static final String URL_DISBAND_COMPANY = HOST + "/login/disbandCompany";

    public static final String URL_QUIT_COMPANY = HOST + "/login/quitCompany";

    public static final String GET_USER_INFO = HOST + "/login/getUserInfo";
    
    public static final String SET_NAME = HOST + "/login/thirdEditUser";


    /**
     * Unlike the methods below, the caller's listener goes to the request unwrapped, so the caller
     * handles the library's callbacks directly.
     */
    public void getUserInfo(UserInfoRequestBean enterpriseRequestBean,HttpSimpleListener httpSimpleListener){
        HttpActionRequestEx httpRequestEx = new HttpActionRequestEx("POST", GET_USER_INFO);
        httpRequestEx.setDataTransfersType(100);
        httpRequestEx.setParamData(enterpriseRequestBean.toJson());
        httpRequestEx.setHandler(new Handler(Looper.getMainLooper()));
        httpRequestEx.setHttpListener(httpSimpleListener);

        mVolleyMethodImpl.sendAsyncHttpRequest(httpRequestEx);
    }

    /**
     * 设置生日,性别统一调用该方法
     */
    private static final String URL_SET_BIRTHDAY = HOST + "/login/thirdEditUser";
    /**
     * T is chosen by the caller and the cast to T is unchecked and erased, so it cannot fail here.
     * A mismatch shows up only where the caller uses the value as its T.
     */
    public <T> void setBirthday(UserInfoRequestBean userInfoRequestBean, final HttpResult<T> result){
        HttpActionRequestEx httpRequestEx = new HttpActionRequestEx("POST", URL_SET_BIRTHDAY);
        httpRequestEx.setDataTransfersType(100);
        httpRequestEx.setParamData(userInfoRequestBean.toJson());
        httpRequestEx.setHandler(new Handler(Looper.getMainLooper()));
        httpRequestEx.setHttpListener(new MyHttpSimpleListener<BaseResult>() {
            @Override
            public void onHttpFinish(BaseResult baseResult) {
                // The BaseResult the library produced is passed on as is; no check of its contents
                // happens here.
                result.onSuccess((T) baseResult);
            }

            @Override
            public void onError(HttpError errorBean, String errorMsg) {
                result.onError(errorBean, errorMsg);
            }
        });

        mVolleyMethodImpl.sendAsyncHttpRequest(httpRequestEx);
    }
    /**
     * 设置sex,性别统一调用该方法
     */
    private static final String URL_SET_SEX = HOST + "/login/thirdEditUser";
    /**
     * URL_SET_SEX holds the same path as URL_SET_BIRTHDAY. The two methods differ only in the
     * constant they name.
     */
    public <T> void setSex(UserInfoRequestBean userInfoRequestBean, final HttpResult<T> result){
        HttpActionRequestEx httpRequestEx = new HttpActionRequestEx("POST", URL_SET_SEX);
        httpRequestEx.setDataTransfersType(100);
        httpRequestEx.setParamData(userInfoRequestBean.toJson());
        httpRequestEx.setHandler(new Handler(Looper.getMainLooper()));
        httpRequestEx.setHttpListener(new MyHttpSimpleListener<BaseResult>() {
            @Override
            public void onHttpFinish(BaseResult baseResult) {
                result.onSuccess((T) baseResult);
            }

            @Override
            public void onError(HttpError errorBean, String errorMsg) {
                result.onError(errorBean, errorMsg);
            }
        });

        mVolleyMethodImpl.sendAsyncHttpRequest(httpRequestEx);
    }
    /**
     * 解散公司
     *
     */
    public <T> void disbandCompany(UserInfoRequestBean userInfoRequestBean, final HttpResult<T> result){
        // This posts to the fixed /login/disbandCompany path, not the PAConfig-based dissolve URL
        // of EnterpriseHttpManager.
        HttpActionRequestEx httpRequestEx = new HttpActionRequestEx("POST", URL_DISBAND_COMPANY);
        httpRequestEx.setDataTransfersType(100);
        httpRequestEx.setParamData(userInfoRequestBean.toJson());
        httpRequestEx.setHandler(new Handler(Looper.getMainLooper()));
        httpRequestEx.setHttpListener(new MyHttpSimpleListener<BaseResult>() {
            @Override
            public void onHttpFinish(BaseResult baseResult) {
                result.onSuccess((T) baseResult);
            }

            @Override
            public void onError(HttpError errorBean, String errorMsg) {
                result.onError(errorBean, errorMsg);
            }
        });

        mVolleyMethodImpl.sendAsyncHttpRequest(httpRequestEx);
    }

    /**
     * 退出公司
     *
     */
    public <T> void quitCompany(UserInfoRequestBean userInfoRequestBean, final HttpResult<T> result){
        // This posts to the fixed /login/quitCompany path, separate from the PAConfig-based quit
        // URL of EnterpriseHttpManager.
        HttpActionRequestEx httpRequestEx = new HttpActionRequestEx("POST", URL_QUIT_COMPANY);
        httpRequestEx.setDataTransfersType(100);
        httpRequestEx.setParamData(userInfoRequestBean.toJson());
        httpRequestEx.setHandler(new Handler(Looper.getMainLooper()));
        httpRequestEx.setHttpListener(new MyHttpSimpleListener<BaseResult>() {
            @Override
            public void onHttpFinish(BaseResult baseResult) {
                result.onSuccess((T) baseResult);
            }

            @Override
            public void onError(HttpError errorBean, String errorMsg) {
                result.onError(errorBean, errorMsg);
            }
        });

        mVolleyMethodImpl.sendAsyncHttpRequest(httpRequestEx);
    }


    /**
     * 更新用户头像
     *
     */
    public static final String SET_ALBUM_URL = HOST + "/login/thirdEditUser";
    /**
     * Only the bean's JSON is sent, to the same /login/thirdEditUser path as the other profile
     * edits; no file upload happens in this method.
     */
    public <T> void setHeadImage(UserInfoRequestBean userInfoRequestBean, final HttpResult<T> result){
        HttpActionRequestEx httpRequestEx = new HttpActionRequestEx("POST", SET_ALBUM_URL);
        httpRequestEx.setDataTransfersType(100);
        httpRequestEx.setParamData(userInfoRequestBean.toJson());
        httpRequestEx.setHandler(new Handler(Looper.getMainLooper()));
        httpRequestEx.setHttpListener(new MyHttpSimpleListener<BaseResult>() {
            @Override
            public void onHttpFinish(BaseResult baseResult) {
                result.onSuccess((T) baseResult);
            }

            @Override
            public void onError(HttpError errorBean, String errorMsg) {
                result.onError(errorBean, errorMsg);
            }
        });

        mVolleyMethodImpl.sendAsyncHttpRequest(httpRequestEx);
    }

    /**
     * 设置姓名
     */
    public <T> void setName(UserInfoRequestBean userInfoRequestBean, final HttpResult<T> result){
        // SET_NAME is the same /login/thirdEditUser path, so the name change depends on which
        // fields the bean fills.
        HttpActionRequestEx httpRequestEx = new HttpActionRequestEx("POST", SET_NAME);
        httpRequestEx.setDataTransfersType(100);
        httpRequestEx.setParamData(userInfoRequestBean.toJson());
        httpRequestEx.setHandler(new Handler(Looper.getMainLooper()));
        httpRequestEx.setHttpListener(new MyHttpSimpleListener<BaseResult>() {
            @Override
            public void onHttpFinish(BaseResult baseResult) {
                result.onSuccess((T) baseResult);
            }

            @Override
            public void onError(HttpError errorBean, String errorMsg) {
                result.onError(errorBean, errorMsg);
            }
        });

        mVolleyMethodImpl.sendAsyncHttpRequest(httpRequestEx);
    }
    /**
     * Seven removals are issued, but four of them name the same /login/thirdEditUser string, so
     * that URL is requested for removal four times.
     */
    @Override
    protected void releaseRequest() {
        VolleyMethod.getInstance().removeRequest(GET_USER_INFO);
        VolleyMethod.getInstance().removeRequest(URL_SET_BIRTHDAY);
        VolleyMethod.getInstance().removeRequest(URL_SET_SEX);
        VolleyMethod.getInstance().removeRequest(URL_DISBAND_COMPANY);
        VolleyMethod.getInstance().removeRequest(URL_QUIT_COMPANY);
        VolleyMethod.getInstance().removeRequest(SET_ALBUM_URL);
        VolleyMethod.getInstance().removeRequest(SET_NAME);
    }
}
