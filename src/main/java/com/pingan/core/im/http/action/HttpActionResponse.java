/*
 * Wraps a finished request as a status code plus one untyped payload, which may be text, bytes, a
 * JSON object or a parsed map depending on how it was built. The static builders fix the status:
 * 200 for success, -1 for a plain error, or the bean's error code with its message as the payload.
 */
package com.pingan.core.im.http.action;

import com.pingan.core.im.http.HttpRequest;
import com.pingan.core.im.http.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * httpFrame请求的回调类
 * 主要是用来返回该接口的json数据
 */
public class HttpActionResponse extends HttpResponse {

    private Object mResponseData;

    protected HttpActionResponse(int stateCode, HttpRequest request) {
        super(stateCode, request);
    }

    protected HttpActionResponse(int stateCode, HttpRequest request, Object data) {
        super(stateCode, request);
        mResponseData = data;
    }

    protected HttpActionResponse(int stateCode, HttpRequest request, Object data, boolean shortLink2) {
        super(stateCode, request);
        mResponseData = data;
        isShortlink = shortLink2;
    }

    public static HttpResponse buildSuccessResponse(HttpRequest request, Object data, boolean shortLink) {
        return new HttpActionResponse(200, request, data, shortLink);
    }

    public static HttpResponse buildErrorResponse(HttpRequest request, Object data, boolean shortLink) {
        return new HttpActionResponse(-1, request, data, shortLink);
    }

    public static HttpResponse buildErrorResponse(HttpRequest request, boolean shortLink, HttpResponseBean responseBean) {
        return new HttpActionResponse(responseBean.errorCode, request, responseBean.getErrorMessage(), shortLink);
    }

    /**
     * Returns null instead of a response bound to the other request.
     */
    @Override
    public HttpResponse createSameResponse(HttpRequest request) {

        return null;
    }

    /**
     * 获取json结果集
     */
    public Object getResponseData() {
        return mResponseData;
    }

    @Override
    public String toString() {
        if (getStateCode() == 200) {
            return "接口请求成功     接口返回数据为:" + mResponseData;
        } else {
            return "接口请求失败";
        }
    }

    /**
     * Only String and JSONObject payloads yield a JSONObject. A string that is not valid JSON, a
     * byte array, a map or a null payload all give null.
     */
    public org.json.JSONObject getResponseJSONObject() {
        if (mResponseData instanceof String) {
            try {
                return new org.json.JSONObject(((String) mResponseData));
            } catch (JSONException e) {
            }
        } else if (mResponseData instanceof org.json.JSONObject) {
            return (org.json.JSONObject) mResponseData;
        }
        return null;
    }

}
