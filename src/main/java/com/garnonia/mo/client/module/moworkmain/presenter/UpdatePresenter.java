/*
 * Asks the server whether components need updating and turns the answer into a TotalVersionResult,
 * through one lazily created shared presenter. needToUpdate returns a parsed result only when
 * UpdateHttpManager yields an HttpActionResponse with state code 200 and a non-empty body; every
 * other path returns null, so callers must treat null as no update information.
 */
package com.garnonia.mo.client.module.moworkmain.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.garnonia.mo.client.module.moworkmain.bean.TotalVersionResult;
import com.garnonia.mo.client.module.moworkmain.httpmanger.UpdateHttpManager;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.action.HttpActionResponse;
import com.pingan.core.im.log.PALog;

public class UpdatePresenter {


    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private volatile static UpdatePresenter mUpdatePresenter;

    public static UpdatePresenter getInstance(){
        if(mUpdatePresenter ==null){
            synchronized (UpdatePresenter.class){
                if (mUpdatePresenter ==null){
                    mUpdatePresenter  =new UpdatePresenter();
                }
            }
        }
        return mUpdatePresenter ;
    }



    public TotalVersionResult needToUpdate(String parms) {
        HttpResponse response = new UpdateHttpManager().needToUpdate(parms);
        if (response != null && 200 == response.getStateCode()) {
            if (response instanceof HttpActionResponse) {
                String responseData = (String) ((HttpActionResponse) response).getResponseData();
                PALog.i("UpdatePresenter", "needToUpdate: " + responseData);
                if (TextUtils.isEmpty(responseData)) {
                    return null;
                }
                TotalVersionResult componentVersionResult = new Gson().fromJson(responseData, TotalVersionResult.class);
                if (componentVersionResult != null) {
                    return componentVersionResult;
                }
            }
        }
        return null;
    }
}
