/*
 * Keeps the shared VolleyMethod together with a static HttpFilterListener and a recorded stack
 * type. Requests reach Volley only through this class: attachVolley or attachVolleyRequestQueue
 * must run before addRequest, because addRequest uses the queue field directly. removeRequest
 * cancels every queued request whose tag contains the given object's text. It also pulls each
 * match out of Volley's internal network queue, read by reflection, and detaches the listeners of
 * the two request types that offer cancelListener.
 */
package com.pingan.mo.volley.volley;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.pingan.core.im.client.app.PAIMApi;
import com.pingan.core.im.client.http.HttpBasicMethod;
import com.pingan.core.im.http.listener.HttpFilterListener;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.server.socket.IMHttpFilter;
import com.pingan.mo.volley.volley.toolbox.CryptV2Request;
import com.pingan.mo.volley.volley.toolbox.FileUploadMultipartRequest;
import com.pingan.mo.volley.volley.toolbox.OkHttpStack;

import java.lang.reflect.Field;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Process-wide holder of one Volley queue and one HttpVolleyMethodImpl. The first getInstance call
 * also installs the default IMHttpFilter if no filter has been set.
 */
public class VolleyMethod {
    private final String TAG = getClass().getSimpleName();
    /**
     * Static so that a filter stored before the singleton exists is still there when getInstance
     * runs its default check.
     */
    private static HttpFilterListener mHttpFilterListener;  //http 网络过滤

    private static final String VOLLY_LOG_TITLE = "Http Volley: ";

    private VolleyMethod() {
    }

    public static String getLogTitle() {
        return VOLLY_LOG_TITLE;
    }

    /**
     * 当前HTTP Stack
     */
    public static final int HTTP_STACK_TYPE_DEFAULT = 1;
    /**
     * 当前HTTP Stack
     */
    public static final int HTTP_STACK_TYPE_OK = 2;

    /**
     * Holds the value from the last attachHttpBasicMethod call and starts at
     * HTTP_STACK_TYPE_DEFAULT.
     */
    private static int mStackType = HTTP_STACK_TYPE_DEFAULT;


    /**
     * The no-argument form always stores HTTP_STACK_TYPE_OK, while the overload stores whatever
     * int the caller passes; both return the same shared HttpVolleyMethodImpl.
     */
    public static HttpBasicMethod attachHttpBasicMethod() {
        mStackType = HTTP_STACK_TYPE_OK;
        return VolleyMethod.getInstance().attachHttpVolleyMethod();
    }

    public static HttpVolleyMethodImpl attachHttpBasicMethod(int stackType) {
        mStackType = stackType;
        return VolleyMethod.getInstance().attachHttpVolleyMethod();
    }



    /**
     * 直接使用Volley
     */
    public static void attachVolleyRequestQueue() {
        VolleyMethod.getInstance().attachVolley();
    }


    private static VolleyMethod s_VolleyMethod;

    public static VolleyMethod getInstance() {
        // Locking on the class object makes creation and the default-filter step one step, so two
        // threads calling first cannot build two instances.
        synchronized (VolleyMethod.class) {
            if (null == s_VolleyMethod) {
                s_VolleyMethod = new VolleyMethod();
                // This runs only on first creation; a filter set through setmHttpFilterListener
                // before any getInstance call is kept.
                if (null == mHttpFilterListener) {
                    mHttpFilterListener=new IMHttpFilter();//默认filter
                }
            }
            return s_VolleyMethod;
        }
    }

    private HttpVolleyMethodImpl mHttpVolleyMethod;

    /**
     * 唯一调用 保证单例
     */
    public HttpVolleyMethodImpl attachHttpVolleyMethod() {
        // Created on first call, then the same object is handed to every later caller.
        if (null == mHttpVolleyMethod) {
            mHttpVolleyMethod = new HttpVolleyMethodImpl();
        }
        return mHttpVolleyMethod;
    }

    private RequestQueue mVolley;

    /**
     * 保证只获得一个volley
     */
    public void attachVolley() {
        // Built once with the application context from PAIMApi and an OkHttpStack transport; later
        // calls leave the existing queue alone.
        if (null == mVolley) {
            mVolley = Volley.newRequestQueue(PAIMApi.getInstance().getApplicationContext(), new OkHttpStack());
        }
    }

    public void addRequest(Request request) {
        // Precondition: attachVolley must already have run, since mVolley stays null until then.
        mVolley.add(request);
    }


    /**
     * 删除请求
     *
     * @param obj
     */
    public void removeRequest(final Object obj) {
        // Before the queue exists there is nothing to cancel, and a null obj gives no text to
        // match against.
        if (mVolley == null || obj == null) {
            return;
        }
        // Read once before cancelAll so the filter can also drop matches still waiting for a
        // network dispatcher; if reflection fails this is null and only cancellation happens.
        final PriorityBlockingQueue queue = getNetQueue();
        mVolley.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // Matching is by substring of the tag's string form, so obj "chat" matches tags
                // "chat" and "chat_42"; returning true makes cancelAll cancel that request.
                if (request.getTag().toString().contains(obj.toString())) {
                    PALog.d(TAG, getLogTitle() + "找到相同的tag，current 移除该请求，url:" + request.getUrl());
                    if (queue != null) {
                        queue.remove(request);
                        PALog.d(TAG, getLogTitle() + "找到相同的tag，mNetworkQueue 移除该请求，url:" + request.getUrl());
                    }
                    //取消CryptV2Request / FileUploadMultipartRequest 的listener
                    if (request instanceof CryptV2Request) {
                        ((CryptV2Request) request).cancelListener();
                        PALog.d(TAG, getLogTitle() + "找到相同的tag，CryptV2Request 移除该listener，url:" + request.getUrl());
                    } else if (request instanceof FileUploadMultipartRequest) {
                        ((FileUploadMultipartRequest) request).cancelListener();
                    }
                    return true;
                }
                return false;
            }
        });
    }


    /**
     * Reads the private mNetworkQueue field of the RequestQueue by reflection; any failure, such
     * as the field not existing, is logged and yields null.
     */
    private PriorityBlockingQueue getNetQueue() {
        Class clas = mVolley.getClass();
        PriorityBlockingQueue netqueue = null;
        try {
            Field field = clas.getDeclaredField("mNetworkQueue");
            field.setAccessible(true);
            netqueue = (PriorityBlockingQueue) field.get(mVolley);
        } catch (Exception e) {
            PALog.e(TAG, "getNetQueue error " + e.getMessage());
        }
        return netqueue;
    }

    public static HttpFilterListener getmHttpFilterListener() {
        // Calling getInstance first makes sure the default IMHttpFilter has been considered, so
        // this returns non-null unless null was stored later.
        getInstance();
        return mHttpFilterListener;
    }

    /**
     * 设置http filter
     */
    public static void setmHttpFilterListener(HttpFilterListener mHttpFilterListener) {
        // Takes effect for every later getmHttpFilterListener call; storing null after the
        // singleton exists leaves it null, because the default is applied only at creation.
        VolleyMethod.mHttpFilterListener = mHttpFilterListener;
    }

}
