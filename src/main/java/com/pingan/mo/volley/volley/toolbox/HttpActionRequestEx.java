/*
 * Extends HttpActionRequest with Volley settings: a timeout, a tag, a retry flag and the Volley
 * Request built for it. It delivers the finished HttpResponse to mHttpListener, either on a
 * Handler or on a ThreadPools thread. getmTimeout returns an explicitly set value, or derives one
 * from the current network type when none is set.
 */
package com.pingan.mo.volley.volley.toolbox;

import android.os.Handler;

import com.android.volley.Request;
import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.action.HttpActionRequest;
import com.pingan.core.im.utils.NetworkTool;
import com.pingan.core.im.utils.ThreadPools;

import java.util.HashMap;

public class HttpActionRequestEx extends HttpActionRequest {

    public static final int TIMEOUT_DEFAULT = 10000;

    public static final float RETRY_BACKOFF_MULT = 1f;

    public static final int RETRY_MAX_DEFAULT = 2;

    private int mTimeout = TIMEOUT_DEFAULT;

    private Object mTag;

    private boolean isNeedRetry = false;

    private Request<?> mRequest;

    public HttpActionRequestEx(String action, String url) {
        // This constructor takes action first, but the superclass receives url first.
        super(url, action);
    }

    public HttpActionRequestEx(String action, String url,
                               HashMap<String, Object> header){
        super(url, action);
        setHeaderMap(header);
    }

    public HttpActionRequestEx(String action, String url,
                               HashMap<String, Object> header, Handler handler){
        super(url, action);
        setHeaderMap(header);
        setHandler(handler);
    }

    /***
     * 如果设置了超时更新为设置的时间，否则按网络类型决定超时：wifi/4G，3G，2G 各自不同
     *
     * @return
     */
    public int getmTimeout() {
        // A value of 10000 counts as unset, as do zero and negatives, so setmTimeout(10000) still
        // yields a network-based value. Otherwise wifi or 4g gives 25000 ms, 3g gives 30000 ms, 2g
        // gives 35000 ms and anything else gives 10000 ms; the network type is queried on every
        // call.
        if (mTimeout > 0 && mTimeout != TIMEOUT_DEFAULT) {
            return mTimeout;
        } else {
            String mNetType = NetworkTool.getNetworkType(AppGlobal.getInstance().getApplicationContext());
            int timeout;
            if ("wifi".equals(mNetType) || "4g".equals(mNetType)) {
                timeout = 25 * 1000;
            } else if ("3g".equals(mNetType)) {
                timeout = 30 * 1000;
            } else if ("2g".equals(mNetType)) {
                timeout = 30 * 1000 + 5 * 1000;
            } else {
                timeout = TIMEOUT_DEFAULT;
            }
            return timeout;
        }
    }

    public void setmTimeout(int mTimeout) {
        this.mTimeout = mTimeout;
    }

    public Object getmTag() {
        return mTag;
    }

    public void setmTag(Object mTag) {
        this.mTag = mTag;
    }

    public void setDataTransfersType(int type) {
        super.setDataTransfersType(type, null);
    }

    public boolean isNeedRetry() {
        return isNeedRetry;
    }

    public void setNeedRetry(boolean isNeedRetry) {
        this.isNeedRetry = isNeedRetry;
    }

    @Override
    public Object getParamData() {
        return super.getParamData();
    }

    public Request getmRequest() {
        return mRequest;
    }

    public void setmRequest(Request<?> mRequest) {
        this.mRequest = mRequest;
    }


    /**
     * 在handler 中返回，handler 为空时在线程池中返回
     *
     * @param handler
     * @param httpResponse
     */
    public void postHttpFinish(Handler handler, final HttpResponse httpResponse) {
        // mHttpListener is read when the Runnable runs, not when it is posted, so clearing it in
        // between suppresses the callback.
        if (handler == null) {
            ThreadPools.execute(new Runnable() {
                @Override
                public void run() {
                    if (mHttpListener != null) {
                        mHttpListener
                                .onHttpFinish(httpResponse);
                    }
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mHttpListener != null) {
                        mHttpListener.onHttpFinish(httpResponse);
                    }
                }
            });
        }
    }
}
