/*
 * Builds and sends synchronous POST requests to the MO host for the work item list, the adverts,
 * sub-unit details and saving the user's own functions. Each method sets up an
 * HttpActionRequestEx, attaches parameters and sends it through the mVolleyMethodImpl inherited
 * from BaseHttpManager. The HttpResponse comes back to the caller. releaseRequest removes queued
 * requests by URL.
 */
package com.garnonia.mo.client.module.moworkmain.httpmanger;

import android.support.v4.util.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.module.moworkmain.bean.SubUnitInfoRequest;
import com.garnonia.mo.client.module.moworkmain.bean.SubUnitReq;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.mo.volley.volley.VolleyMethod;
import com.pingan.mo.volley.volley.base.BaseHttpManager;
import com.pingan.mo.volley.volley.toolbox.HttpActionRequestEx;

import java.util.List;
import java.util.Map;

/**
 * 用于http请求
 *
 */
public class WorkItemHttpManager extends BaseHttpManager {

    /**
     * These URLs are built when the class loads, from the host the environment reports at that
     * moment.
     */
    public static final String URL_GET_ITEM = MoEnvironment.getInstance().getMoHost() + "/mo/work/getLists.do";
    // 广告接口
    public static final String GET_ADVERT_URL = MoEnvironment.getInstance().getMoHost() + "/mo/playbill/find.do";
    //获取应用的详细信息
    private static final String URL_QUERY_SUB_UNIT_INFO = MoEnvironment.getInstance().getMoHost() + "/mo/subUnit/querySubUnitInfo.do";
    private static final String URL_SAVE_My_WORK = MoEnvironment.getInstance().getMoHost() + "/mo/work/saveSelfFunction.do";


    /* 获取WorkItem */
    public HttpResponse getWorkItemList() {
        HttpActionRequestEx httpActionRequest = new HttpActionRequestEx("POST",
                URL_GET_ITEM);
        httpActionRequest.setDataTransfersType(100);
        // An empty parameter map is attached, so the POST carries no form fields.
        httpActionRequest.setParamData(new ArrayMap<String, String>());
        httpActionRequest.setResultType(100);
        httpActionRequest.setDataTransfersType(100);
        // 30 * 1000 gives 30000, the same timeout used by the sub-unit and save calls.
        httpActionRequest.setmTimeout(30 * 1000);

        return mVolleyMethodImpl.sendSyncHttpRequest(httpActionRequest);
    }

    public HttpResponse getAdvertisment() {
        HttpActionRequestEx httpActionRequest = new HttpActionRequestEx("POST",
                GET_ADVERT_URL);
        // Only the transfer type is set; timeout and result type keep the request class defaults.
        httpActionRequest.setDataTransfersType(100);

        return mVolleyMethodImpl.sendSyncHttpRequest(httpActionRequest);
    }

    public HttpResponse querySubUnitInfo(SubUnitInfoRequest infoRequest){
        HttpActionRequestEx httpActionRequest = new HttpActionRequestEx("POST",
                URL_QUERY_SUB_UNIT_INFO);
        httpActionRequest.setDataTransfersType(100);
        // The TypeToken gives Gson the generic element type, so getValue() is written as a JSON
        // array of SubUnitReq. infoRequest must not be null.
        String jsonStr = new Gson().toJson(infoRequest.getValue(), new TypeToken<List<SubUnitReq>>(){}.getType());
        Map<String,String> paramMap = new ArrayMap<String, String>();
        // The whole JSON array travels as one form field named "data".
        paramMap.put("data", jsonStr);
        httpActionRequest.setParamData(paramMap);
        httpActionRequest.setmTimeout(30 * 1000);

        return mVolleyMethodImpl.sendSyncHttpRequest(httpActionRequest);
    }

    @Override
    public void releaseRequest() {
        // Requests are removed by URL, so any queued advert, work item list or sub-unit request
        // for these addresses is dropped.
        VolleyMethod.getInstance().removeRequest(GET_ADVERT_URL);//停止广告加载请求
        VolleyMethod.getInstance().removeRequest(URL_GET_ITEM);
        VolleyMethod.getInstance().removeRequest(URL_QUERY_SUB_UNIT_INFO);
    }

    /* 保存我常用的 */
    public HttpResponse saveMyWorkItem(String selfIds) {
        HttpActionRequestEx httpActionRequest = new HttpActionRequestEx("POST",
                URL_SAVE_My_WORK);
        httpActionRequest.setDataTransfersType(100);
        Map<String, String> params = new ArrayMap<String, String>();
        // selfIds is sent as given in the "data" field, with no encoding here.
        params.put("data", selfIds);
        httpActionRequest.setParamData(params);
        httpActionRequest.setResultType(100);
        httpActionRequest.setDataTransfersType(100);
        httpActionRequest.setmTimeout(30 * 1000);

        return mVolleyMethodImpl.sendSyncHttpRequest(httpActionRequest);
    }
}
