/*
 * Runs the two organization lookups and turns each HTTP reply into a listener call. Each query
 * builds a request bean, creates a new MyOrganizeHttpManager, and gives it an anonymous
 * HttpSimpleListener. That listener checks the HTTP status, reads the JSON "code", and parses the
 * whole reply with Gson into an OrganizeBean. The result code is 1111 when no JSON code could be
 * read.
 */
package com.garnonia.mo.client.module.myorganize.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.garnonia.mo.client.module.myorganize.bean.MyOrganizeRequestBean;
import com.garnonia.mo.client.module.myorganize.bean.OrganizeBean;
import com.garnonia.mo.client.module.myorganize.bean.OrganizeColleagueRequestBean;
import com.garnonia.mo.client.module.myorganize.httpmanager.MyOrganizeHttpManager;
import com.garnonia.mo.client.module.myorganize.listener.QueryMyOrganizeListListener;
import com.garnonia.mo.client.module.myorganize.listener.QueryOrganizeColleagueByKeyListener;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.action.HttpActionResponse;
import com.pingan.core.im.http.listener.HttpSimpleListener;
import com.pingan.paimkit.common.userdata.PMDataManager;

import org.json.JSONObject;

/**
 * @description: 将组织结构集成到PMP展示过程中的相关逻辑业务处理
 */
public class MyOrganizePresenter {

    /**
     * Volatile, so the double-checked locking in getInstance sees a fully built instance; the lock
     * is only taken while it is still null.
     */
    private static volatile MyOrganizePresenter mMyOrganizePresenter;

    public static MyOrganizePresenter getInstance() {
        if (null == mMyOrganizePresenter) {
            synchronized (MyOrganizePresenter.class) {
                if (null == mMyOrganizePresenter) {
                    mMyOrganizePresenter = new MyOrganizePresenter();
                }
            }
        }
        return mMyOrganizePresenter;
    }

    /**
     * 场景条件下 查询我的组织
     */
    public void queryMyOrganizeList(boolean isFirstQuery, String orgId, final QueryMyOrganizeListListener listener) {
        MyOrganizeRequestBean requestBean = new MyOrganizeRequestBean();
        // A first query identifies the caller by the logged-in username and ignores orgId; later
        // queries send only orgId and leave username null.
        if (isFirstQuery) {
            requestBean.setUsername(PMDataManager.getInstance().getUsername());
        } else {
            requestBean.setOrgId(orgId);
        }
        MyOrganizeHttpManager myOrganizeHttpManager = new MyOrganizeHttpManager();
        myOrganizeHttpManager.queryMyOrganizeList(requestBean, new HttpSimpleListener() {
            @Override
            public void onHttpFinish(HttpResponse response) {
                try {
                    // A null response, a non-200 HTTP status or another response type skips the
                    // parse and falls through to the 1111 callback at the end.
                    if (null != response && 200 == response.getStateCode() && response instanceof HttpActionResponse) {
                        String responseData = (String) ((HttpActionResponse) response).getResponseData();
                        if (!TextUtils.isEmpty(responseData)) {
                            JSONObject jsonObject = new JSONObject(responseData);
                            // optInt gives 0 when "code" is missing or not a number, so
                            // {"msg":"x"} reports success false, result code 0 and a null bean.
                            int code = jsonObject.optInt("code");
                            if (200 == code) {
                                Gson gson = new Gson();
                                OrganizeBean bean = gson.fromJson(responseData, OrganizeBean.class);
                                // A 200 reply without a body list still fails: {"code":200} gives
                                // success false, code 200 and a bean whose body is null.
                                if (bean != null && bean.getBody() != null) {
                                    if (null != listener) {
                                        listener.onQueryMyOrganizeListFinish(isFirstQuery, true, 200, bean);
                                    }
                                } else {
                                    if (null != listener) {
                                        listener.onQueryMyOrganizeListFinish(isFirstQuery, false, 200, bean);
                                    }
                                }
                            } else {
                                if (null != listener) {
                                    listener.onQueryMyOrganizeListFinish(isFirstQuery, false, code, null);
                                }
                            }
                            // Once a JSON body was read, the listener has already been called, so
                            // this return keeps the 1111 fallback from running too.
                            return;
                        }
                    }
                } catch (Exception e) {
                    // Malformed JSON, a non-String payload or a Gson failure ends here, then falls
                    // to the 1111 callback.
                    e.printStackTrace();
                }
                if (null != listener) {
                    listener.onQueryMyOrganizeListFinish(isFirstQuery, false, 1111, null);
                }
            }
        });
    }

    /**
     * 场景条件下 根据关键词查询模糊匹配同事信息
     */
    public void queryOrganizeByKey(String searchName, final QueryOrganizeColleagueByKeyListener listener) {
        OrganizeColleagueRequestBean requestBean = new OrganizeColleagueRequestBean();
        // Unlike the list query, the search always sends the logged-in username with the keyword.
        requestBean.setUsername(PMDataManager.getInstance().getUsername());
        requestBean.setSearchName(searchName);
        MyOrganizeHttpManager myOrganizeHttpManager = new MyOrganizeHttpManager();
        myOrganizeHttpManager.queryOrganizeColleague(requestBean, new HttpSimpleListener() {
            @Override
            public void onHttpFinish(HttpResponse response) {
                try {
                    // Same handling as the list query: success only with HTTP 200, JSON code 200
                    // and a non-null body; other codes pass through with a null bean.
                    if (null != response && 200 == response.getStateCode() && response instanceof HttpActionResponse) {
                        String responseData = (String) ((HttpActionResponse) response).getResponseData();
                        if (!TextUtils.isEmpty(responseData)) {
                            JSONObject jsonObject = new JSONObject(responseData);
                            int code = jsonObject.optInt("code");
                            if (200 == code) {
                                Gson gson = new Gson();
                                OrganizeBean bean = gson.fromJson(responseData, OrganizeBean.class);
                                if (bean != null && bean.getBody() != null) {
                                    if (null != listener) {
                                        listener.onQueryOrganizeColleagueFinish(true, 200, bean);
                                    }
                                } else {
                                    if (null != listener) {
                                        listener.onQueryOrganizeColleagueFinish(false, 200, bean);
                                    }
                                }
                            } else {
                                if (null != listener) {
                                    listener.onQueryOrganizeColleagueFinish(false, code, null);
                                }
                            }
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached when no JSON body was read or parsing threw; an empty response string
                // gives success false, code 1111 and a null bean.
                if (null != listener) {
                    listener.onQueryOrganizeColleagueFinish(false, 1111, null);
                }
            }
        });
    }
}
