/*
 * Hook on HTTP traffic that only logs; onRepeatFilter always returns false, and the begin and
 * finish hooks do nothing. For an HttpActionResponse with status 200, the body is taken as a JSON
 * object, either parsed from a string or used directly. It is logged, and codes 611, 606 and 1111
 * are written as errors to the session log. String bodies starting with "[" are skipped, bodies of
 * other types are logged as non-JSON, and any exception is swallowed.
 */
package com.pingan.core.im.server.socket;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.pingan.core.im.http.HttpRequest;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.action.HttpActionResponse;
import com.pingan.core.im.http.listener.HttpFilterListener;
import com.pingan.core.im.log.PALog;

import org.json.JSONObject;

@Instrumented
public class IMHttpFilter implements HttpFilterListener {
     private final String TAG = IMHttpFilter.class.getSimpleName();

    @Override
    public void onBeginFilter(HttpRequest request) {

    }

    @Override
    public boolean onRepeatFilter(HttpRequest request, HttpResponse action) {
        try {
            if (action instanceof HttpActionResponse) {
                if (action.getStateCode() == 200) {
                    Object data = ((HttpActionResponse) action).getResponseData();
                    JSONObject jsonObject = null;
                    if (data instanceof String) {
                        // A JSON array body returns before any parsing or logging.
                        if (((String) data).startsWith("[")) {
                            return false;
                        }
                        jsonObject = new JSONObject(data.toString());
                    } else if (data instanceof JSONObject) {
                        jsonObject = ((JSONObject) data);
                    }
                    if (null != jsonObject) {
                        PALog.d(TAG, jsonObject.toString());
                        // optInt returns 0 when "code" is missing or not numeric, so such bodies
                        // log nothing further.
                        int code = jsonObject.optInt("code");
                        if (611 == code || 606 == code || 1111 == code) {
                            if (request != null) {
                                PALog.e(TAG, request.getUrl() + "请求失败 code:" + code, PALog.FILE_NAME_SESSION_AND_DEFAULT);
                            } else {
                                PALog.e(TAG, "请求失败 code:" + code, PALog.FILE_NAME_SESSION_AND_DEFAULT);
                            }
                        }
                    } else {
                        // Reached when the body is neither a String nor a JSONObject, for example
                        // a byte array or null.
                        PALog.w(TAG, "httpFrame  " + request.getClass().getSimpleName() + "  threadName:" + Thread.currentThread().getName() + "  url:" + request.getUrl() + "  返回的数据不是json格式  responseData：" + data, PALog.FILE_NAME_SESSION_AND_DEFAULT);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every path returns false, so this filter never changes the request flow.
        return false;
    }

    @Override
    public void onFinishFilter(HttpRequest request) {

    }
}
