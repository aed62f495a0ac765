/*
 * Turns an HTTP response body into a payload whose form depends on the result type: plain text,
 * raw bytes, or by default a JSON object. When JSON fails it falls back to an XML-parsed map, then
 * to plain text. Before the request runs, the caller sets the result type, the transfer type with
 * its key, and the parameters, and the getters hand these back out. onDoingExecute builds an
 * HttpActionResponse with status 200, while createErrorResponse builds one that carries only the
 * error code.
 */
package com.pingan.core.im.http.action;

import com.pingan.core.im.http.HttpRequest;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.datahandle.PADataHandler;
import com.pingan.core.im.http.util.DesecUtil;
import com.pingan.core.im.http.util.PAHashMap;
import com.pingan.core.im.http.util.Tools;
import com.pingan.core.im.log.PALog;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 提供JSONObject数据交互的httpFrame请求类
 *
 */
public class HttpActionRequest extends HttpRequest {

    private final String TAG = "HttpActionRequest";
    /**
     * 当前接口的返回结果类型 默认为json
     */
    private int mResultType = RESULT_TYLE_NORMAL;
    /**
     * 数据传输方式 默认为明文传输
     */
    private int mDataTransfersType = DATA_TRANSFERS_TYPE_NORMAL;
    /**
     * Set only together with the transfer type through setDataTransfersType; it stays null until
     * then.
     */
    private String mSecretKey = null;
    /**
     * 请求网络时设置参数的对象
     */
    private Object mParamData;
    /**
     * 结果类型为 明文
     */
    public static final int RESULT_TYLE_STRING = 100;
    /**
     * 结果类型为json
     */
    public static final int RESULT_TYLE_NORMAL = 200;
    /**
     * 结果类型为字节流
     */
    public static final int RESULT_TYLE_BYTES = 300;
    /**
     * 数据传输为 明文
     */
    public static final int DATA_TRANSFERS_TYPE_NORMAL = 100;
    /**
     * 数据传输为 v1密文
     */
    public static final int DATA_TRANSFERS_TYPE_V1 = 200;
    /**
     * 数据传输为 v2密文
     */
    public static final int DATA_TRANSFERS_TYPE_V2 = 300;

    public HttpActionRequest(String url, String requestMethod) {
        super(url, requestMethod);

    }

    /**
     * Always returns null, so no response is offered before the connection runs.
     */
    @Override
    public HttpResponse onPreExecute() throws Exception {
        return null;
    }

    @Override
    public HttpResponse onDoingExecute(HttpURLConnection connection) throws Exception {
        HttpResponse response = null;
        boolean shortlink;//是否短链接
        // Short link means the server did not answer with Connection: Keep-Alive. A missing header
        // makes getHeaderField return null, and equalsIgnoreCase(null) is false, so shortlink
        // becomes true.
        if (!"Keep-Alive".equalsIgnoreCase(connection.getHeaderField("Connection"))) {
            shortlink = true;
        } else {
            shortlink = false;
        }
        // Every later branch reads from this one array, which DesecUtil.uncompressByteArrary fills
        // from the stream and is also given the connection and this request.
        byte[] b = DesecUtil.uncompressByteArrary(connection.getInputStream(), connection, this);
        if (mResultType == RESULT_TYLE_STRING) {
            // new String(b) decodes with the platform default charset, as in the default branch
            // below.
            String result = new String(b);
            response = new HttpActionResponse(200, this, result, shortlink);
        } else if (mResultType == RESULT_TYLE_BYTES) {
            response = new HttpActionResponse(200, this, b, shortlink);
        } else {
            // Any result type other than RESULT_TYLE_STRING or RESULT_TYLE_BYTES, including
            // RESULT_TYLE_NORMAL and unknown values, tries JSON first.
            String result = new String(b);
            try {
                JSONObject json = new JSONObject(result);
                response = new HttpActionResponse(200, this, json, shortlink);
            } catch (Exception e) {
                PALog.w(TAG, "httpFrame  " + getClass().getSimpleName() + "  threadName:" + Thread.currentThread().getName() + "  服务器返回的不是json数据", PALog.FILE_NAME_DEFAULT, Tools.getHttpFileLogName(this));
                e.printStackTrace();
                try {
                    //尝试按XML解析
                    PADataHandler mHandler = new PADataHandler();
                    // The text that failed as JSON is re-encoded and given to PADataHandler. A
                    // non-null object map returns at once with status 200; a null map or an
                    // exception falls through to plain text.
                    mHandler.parseData(result.getBytes());
                    PAHashMap<String, Object> resultMap = mHandler.getObjectMap();
                    if (resultMap != null) {
                        return new HttpActionResponse(200, this, resultMap, shortlink);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    PALog.w(TAG, "httpFrame  " + getClass().getSimpleName() + "  threadName:" + Thread.currentThread().getName() + "  服务器返回的不是XML数据", PALog.FILE_NAME_DEFAULT, Tools.getHttpFileLogName(this));
                }
                //如果既不是json也不是XML数据则直接当成字符串处理
                response = new HttpActionResponse(200, this, result, shortlink);
            }
        }
        // Every path here carries status 200, with a JSON object, text or bytes as payload, or
        // with the raw text when both JSON and XML failed.
        return response;
    }

    @Override
    public void onPostExecute(boolean success) {
    }


    /**
     * Failure responses hold no payload, so getResponseData on them returns null.
     */
    @Override
    public HttpResponse createErrorResponse(int errorCode, HttpRequest request) {
        return new HttpActionResponse(errorCode, request);
    }

    /**
     * 获取请求类型
     *
     * @return
     */
    @Override
    public int getRequestType() {
        return REQUEST_TYPE_ACTION;
    }

    /**
     * 获取请求的一级分类
     */
    @Override
    public int getFirstLevel() {
        return 2;
    }

    /**
     * 获取读取超时时间
     */
    @Override
    public long getReadTimeout() {
        // Read and connect timeouts are each 40 * 1000 = 40000.
        return 40 * 1000;
    }

    /**
     * 获取连接超时时间
     */
    @Override
    public long getConnectTimeout() {
        return 40 * 1000;
    }

    @Override
    public void onPreExecute(HttpURLConnection conn) throws Exception {
    }

    /**
     * Runnable only with a non-empty URL; otherwise it logs an error and returns false.
     */
    @Override
    public boolean isComplete() {
        if (Tools.isEmpty(getUrl())) {
            PALog.e(TAG, "httpFrame 访问的地址不能为空");
            return false;
        }
        return true;
    }

    /**
     * 设置接口的返回结果类型
     */
    public void setResultType(int type) {
        mResultType = type;
    }

    /**
     * 设置数据传输方式
     * <p/>
     * 默认情况下为 明文方式传输
     *
     * @param dataTransfersType DATA_TRANSFERS_TYPE_NORMAL为明文传输
     *                          DATA_TRANSFERS_TYPE_V1为v1的密文传输
     *                          DATA_TRANSFERS_TYPE_V2为v2的密文传输
     */
    public void setDataTransfersType(int dataTransfersType, String secretkey) {
        mDataTransfersType = dataTransfersType;
        // Type and key are replaced together on each call, so passing null clears any earlier key.
        mSecretKey = secretkey;
    }

    /**
     * 设置接口请求的参数
     */
    public void setParamData(JSONObject json) {
        // All setParamData overloads write this one field, so the last call wins whatever its
        // type, and getParamData returns it as an Object that consumers must check by type.
        mParamData = json;
    }

    public void setParamData(byte[] bytes) {
        mParamData = bytes;
    }

    /**
     * 设置接口请求的参数集合
     */
    public void setParamData(HashMap<String, String> params) {
        mParamData = params;
    }

    public void setParamData(Object data) {
        mParamData = data;
    }

    /**
     * 获取接口请求的参数
     */
    @Override
    public Object getParamData() {
        return mParamData;
    }

    /**
     * 获取接口返回数据的类型
     */
    public int getResultType() {
        return mResultType;
    }

    /**
     * 获取数据传输的类型
     */
    public int getDataTransfersType() {
        return mDataTransfersType;
    }

    /**
     * 获取数据传输类型的密钥
     */
    public String getSecretKey() {
        return mSecretKey;
    }
}
