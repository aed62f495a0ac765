/*
 * Turns HTTP results into typed callbacks: the JSON is checked for server error codes, then parsed
 * with Gson into the class given as the subclass's type argument and passed to onHttpFinish(T).
 * Every failure path ends in onError(HttpError, String) instead. onHttpFinish(HttpResponse) is the
 * HttpSimpleListener entry point and sends successful response data, as text, through
 * getObject(String). onHttpFinish(String) and onHttpFinishForPublicAccount take text directly but
 * follow different error-code conventions. Each parsing method finds the target class through
 * getGenericSuperclass, so a subclass must extend this class directly with a concrete class
 * argument, as in new MyHttpSimpleListener<Foo>(){}.
 */
package com.pingan.mo.volley.volley.base;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.JSONObjectInstrumentation;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.action.HttpActionResponse;
import com.pingan.core.im.http.listener.HttpSimpleListener;
import com.pingan.core.im.log.PALog;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * http回调 在这里过一次
 */
@Instrumented
public abstract class MyHttpSimpleListener<T> implements HttpSimpleListener {
    private static final String TAG = MyHttpSimpleListener.class.getSimpleName();

    @Override
    public void onHttpFinish(HttpResponse response) {
        // Only HttpActionResponse is parsed. Any other type, or a 200 with null data, is reported
        // through onError.
        if (response instanceof HttpActionResponse) {
            HttpActionResponse httpresponse = (HttpActionResponse) response;

            // Only a success state with response data is parsed; the data's toString text goes
            // through the same checks as onHttpFinish(String).
            if (httpresponse != null && httpresponse.getStateCode() == HttpResponse.STATE_SUCCESS && httpresponse.getResponseData() != null) {
                getObject(httpresponse.getResponseData().toString());
            } else if (httpresponse.getStateCode() != HttpResponse.STATE_SUCCESS) {
                // Any non-success state passes the server's error code and message straight into
                // onError without looking at the body.
                HttpError httpError = new HttpError(httpresponse .getErrorCode(), httpresponse
                        .getErrorMessage());
                onError(httpError, httpError.getMessage());
            } else {
                HttpError httpError = HttpError.getHttpError(HttpError.CodeType.RESULT_NULL);
                onError(httpError, httpError.getMessage());
            }
        } else {
            HttpError httpError = HttpError.getHttpError(HttpError.CodeType.NOT_HTTP_ACTION);
            onError(httpError, httpError.getMessage());
        }
    }

    /**
     * Entry for callers that already hold the raw response text; here 200 is the success code,
     * unlike the 1/-1 convention of onHttpFinishForPublicAccount.
     */
    public void onHttpFinish(String response) {
        getObject(response);
    }

    /**
     * Works from a whole HttpResponse: null, STATE_FAILED, a non-action response and a missing
     * JSON body each map to their own error type before Gson runs, and no code or resultCode field
     * is inspected.
     */
    private void getObject(HttpResponse response) {
        /**
         * 取得具体类型
         */
        Type type = getClass().getGenericSuperclass();
        // Throws ClassCastException if the direct superclass carries no type argument, and the
        // cast below fails if the argument is itself generic, such as List<Foo>.
        ParameterizedType pType = (ParameterizedType) type;
        Class clazz = (Class) pType.getActualTypeArguments()[0];
        PALog.d(TAG, "className" + clazz.getName());

        if (null == response) {

            HttpError httpError = HttpError.getHttpError(HttpError.CodeType.RESULT_NULL);
            onError(httpError, httpError.getMessage());
            return;
        }
        if (response.getStateCode() == HttpResponse.STATE_FAILED) {

            HttpError httpError = HttpError.getHttpError(HttpError.CodeType.HTTP_FAILED);
            onError(httpError, httpError.getMessage());
            return;
        }
        if (!(response instanceof HttpActionResponse)) {
            HttpError httpError = HttpError.getHttpError(HttpError.CodeType.NOT_HTTP_ACTION);
            onError(httpError, httpError.getMessage());
            return;
        }
        HttpActionResponse httpActionResponse = (HttpActionResponse) response;
        JSONObject jsonObject = httpActionResponse.getResponseJSONObject();
        if (null == jsonObject) {
            HttpError httpError = HttpError.getHttpError(HttpError.CodeType.JSON_ERROR);
            onError(httpError, httpError.getMessage());
        } else {
            try {
                // The cast to T is not checked at runtime; Gson has already built an instance of
                // clazz.
                onHttpFinish((T) (new Gson().fromJson(JSONObjectInstrumentation.toString(jsonObject), clazz)));
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                PALog.d(TAG, "解析错误" + e.getMessage());
                HttpError httpError = HttpError.getHttpError(HttpError.CodeType.JSON_ERROR);
                onError(httpError, httpError.getMessage());
            }
        }
    }


    private void getObject(String response) {
        PALog.d(TAG, "response:" + response);
        /**
         * 取得具体类型
         */
        Type type = getClass().getGenericSuperclass();
        ParameterizedType pType = (ParameterizedType) type;
        Class clazz = (Class) pType.getActualTypeArguments()[0];
        PALog.d(TAG, "className" + clazz.getName());
        //如果是数组 转换一下
        JSONObject jsonObject;
        // A top-level array cannot be parsed as a JSONObject, so its text is stored as a string
        // value under key array, e.g. [1,2] becomes {"array":"[1,2]"}, and the model class must
        // read it from that field.
        if (response.startsWith("[")) {
            jsonObject = new JSONObject();//需要自动包一层
            try {
                jsonObject.put("array", response);
            } catch (JSONException e1) {
                e1.printStackTrace();
                HttpError httpError = HttpError.getHttpError(HttpError.CodeType.JSON_ERROR);
                onError(httpError, httpError.getMessage());
                return;
            }
        } else {
            try {
                // Malformed text, including an empty string, throws here and ends as JSON_ERROR.
                jsonObject = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
                HttpError httpError = HttpError.getHttpError(HttpError.CodeType.JSON_ERROR);
                onError(httpError, httpError.getMessage());
                return;
            }
        }

        if (jsonObject == null) {
            HttpError httpError = HttpError.getHttpError(HttpError.CodeType.JSON_ERROR);
            onError(httpError, httpError.getMessage());
        } else {
            // A code field takes precedence: when it is present resultCode is never examined, so
            // {"code":200,"resultCode":500} parses as success. Any other code, e.g.
            // {"code":404,"message":"x"}, reports HttpError(404, "x"), and a non-numeric code
            // reads as 0 and also fails.
            if (jsonObject.has("code")) {
                if (jsonObject.optInt("code") != 200) {
                    int resultCode = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    HttpError httpError = new HttpError(resultCode, message);
                    onError(httpError, message);
                    return;
                }
            } else if (jsonObject.has("resultCode") && (jsonObject.optInt("resultCode") != 200 && jsonObject.optInt("resultCode")!=401000)) {
                int resultCode = jsonObject.optInt("resultCode");
                String message = jsonObject.optString("resultMessage");
                switch (resultCode) {
                    case 300200://房间数量已满
                        HttpError httpError = HttpError.getHttpError(HttpError.CodeType.ROOM_IS_MAX);
                        onError(httpError, message);
                        break;
                    case 400100:
                    case 400600:
                    case 400710:
                        // These codes are delivered as success. A JsonSyntaxException here is
                        // reported through onError.
                        try {
                            onHttpFinish((T) (new Gson().fromJson(JSONObjectInstrumentation.toString(jsonObject), clazz)));
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            PALog.d(TAG, "解析错误:" + e.getMessage());
                            HttpError parseError = HttpError.getHttpError(HttpError.CodeType.JSON_ERROR);
                            onError(parseError, parseError.getMessage());
                        }
                        // Returning here keeps the shared parse below from delivering the same
                        // body a second time.
                        return;
                    default: {
                        // Any other non-success resultCode keeps the server's values, e.g. 500
                        // with resultMessage "busy" becomes HttpError(500, "busy").
                        HttpError errorCode = new HttpError(resultCode, message);
                        onError(errorCode, message);
                        return;
                    }
                }
            }

            // Reached whenever no branch above returned; a body that does not fit clazz becomes
            // JSON_ERROR.
            try {
                onHttpFinish((T) (new Gson().fromJson(JSONObjectInstrumentation.toString(jsonObject), clazz)));

            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                PALog.d(TAG, "解析错误:" + e.getMessage());
                HttpError httpError = HttpError.getHttpError(HttpError.CodeType.JSON_ERROR);
                onError(httpError, httpError.getMessage());
            }
        }
    }

    /**
     * Uses a public-account convention where errors are flagged by specific values rather than by
     * anything other than 200, so 0 or 200 parse as success. The fields code, resultCode and
     * responseCode are checked in that order and only the first one present is inspected; code
     * fails only on 1.
     */
    private void getObjectForPublicAccount(String response) {
        PALog.d(TAG, "response:" + response);
        /**
         * 取得具体类型
         */
        Type type = getClass().getGenericSuperclass();
        ParameterizedType pType = (ParameterizedType) type;
        Class clazz = (Class) pType.getActualTypeArguments()[0];
        PALog.d(TAG, "className:" + clazz.getName());
        try {
            // No array wrapping is done here, so a top-level array throws JSONException and
            // reports JSON_ERROR from the outer catch.
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("code")) {
                if (jsonObject.optInt("code") == 1) {
                    int resultCode = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    HttpError httpError = new HttpError(resultCode, message);
                    onError(httpError, message);
                    return;
                }
            } else if (jsonObject.has("resultCode")) {
                int resultCode = jsonObject.optInt("resultCode");
                if (1 == resultCode) {
                    String message = jsonObject.optString("resultMessage");
                    // Value 1 maps to NOT_UCCESS but passes the server's resultMessage as the text
                    // instead of the preset message.
                    HttpError httpError = HttpError.getHttpError(HttpError.CodeType.NOT_UCCESS);
                    onError(httpError, message);
                    return;
                } else if (-1 == resultCode) {
                    HttpError httpError = HttpError.getHttpError(HttpError.CodeType.SERVICE_ERROR);
                    onError(httpError, jsonObject.optString("resultMessage"));
                    return;
                } else if(2==resultCode) {
                    HttpError httpError = HttpError.getHttpError(HttpError.CodeType.NOT_UCCESS);
                    // Value 2 reuses NOT_UCCESS and overwrites its code with 2 so a callback can
                    // tell it apart from value 1.
                    httpError.setCode(2);
                    onError(httpError, jsonObject.optString("resultMessage"));
                    return;
                }
            }else if(jsonObject.has("responseCode")){
                // Same 1 and -1 handling as resultCode, but the text comes from responseMsg, and
                // value 2 has no special case here.
                int resultCode = jsonObject.optInt("responseCode");
                if (1 == resultCode) {
                    String message = jsonObject.optString("responseMsg");
                    HttpError httpError = HttpError.getHttpError(HttpError.CodeType.NOT_UCCESS);
                    onError(httpError, message);
                    return;
                }else if (-1 == resultCode) {
                    HttpError httpError = HttpError.getHttpError(HttpError.CodeType.SERVICE_ERROR);
                    onError(httpError, jsonObject.optString("responseMsg"));
                    return;
                }
            }

            try {
                String string = JSONObjectInstrumentation.toString(jsonObject);
                String gbk= new String(string.getBytes("UTF-8"),"UTF-8");
                onHttpFinish((T) (new Gson().fromJson(gbk, clazz)));

            } catch (Exception e) {
                e.printStackTrace();
                PALog.d(TAG, "解析错误:" + e.getMessage());
                HttpError httpError = HttpError.getHttpError(HttpError.CodeType.JSON_ERROR);
                onError(httpError, httpError.getMessage());
            }

        } catch (JSONException e) {
            e.printStackTrace();
            HttpError httpError = HttpError.getHttpError(HttpError.CodeType.JSON_ERROR);
            onError(httpError, httpError.getMessage());
        }
    }

    /**
     * Routes text through the 1/-1 error convention of getObjectForPublicAccount instead of the
     * 200-based rules of onHttpFinish(String).
     */
    public  void onHttpFinishForPublicAccount(String response){
        getObjectForPublicAccount(response);
    }



    /**
     * 返回的是p包结构类 对象，代表正确返回
     *
     * @param object
     */
    public abstract void onHttpFinish(T object);

    /**
     * @param httpError
     * @param msg
     */
    public abstract void onError(HttpError httpError, String msg);

}
