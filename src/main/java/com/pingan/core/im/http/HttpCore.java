/*
 * Runs one HTTP or HTTPS request described by an HttpRequest on the calling thread, and each
 * excuteHttp call builds a fresh HttpCore, so the connection field is never shared between
 * requests. run drives the request's lifecycle callbacks around httpConnect. For every attempt,
 * httpConnect opens a new connection, applies timeouts, cookies and headers, writes POST data,
 * checks the status line and lets the request parse the body. A parsed state other than 200
 * triggers another attempt, up to the request's repeat count, while any thrown exception ends the
 * loop and surfaces through postHttpError. A global filter listener may then ask for one more full
 * round.
 */
package com.pingan.core.im.http;

import com.bonree.agent.android.instrumentation.HttpInstrumentation;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.JSONObjectInstrumentation;
import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.http.listener.HttpFilterListener;
import com.pingan.core.im.http.listener.HttpWriteParamCallback;
import com.pingan.core.im.http.util.ApplicationUtil;
import com.pingan.core.im.http.util.DesecUtil;
import com.pingan.core.im.http.util.Tools;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.DeviceUtil;

import java.io.DataOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

@Instrumented
public class HttpCore {

    /**
     * Connection for the current attempt. openConnection replaces it on each attempt and every
     * later step of that attempt reads it, so openConnection must run first.
     */
    private HttpURLConnection urlConnection;

    private final String TAG = HttpCore.class.getSimpleName();

    /**
     * The request this instance serves. httpConnect and its helpers also receive it as a
     * parameter, while the log lines read this field.
     */
    private HttpRequest mHttpRequest;

    private HttpCore(HttpRequest request) {
        this.mHttpRequest = request;
    }

    /**
     * Blocks the calling thread until a parsed response, an error response or a pre-made response
     * is returned.
     */
    public static HttpResponse excuteHttp(HttpRequest request) {
        return new HttpCore(request).run();
    }

    /**
     * A non-null result from onPreExecute() skips the network and is only passed to
     * postHttpFinish, without onPostExecute. Otherwise onPostExecute receives true only when the
     * final state code is 200. An exception from any step, including the callbacks, or an
     * OutOfMemoryError is logged, and the result becomes whatever postHttpError returns.
     */
    private HttpResponse run() {
        HttpResponse httpResponse = null;
        try {
            httpResponse = mHttpRequest.onPreExecute();
            if (httpResponse == null) {
                // 1.回调网络请求前
                mHttpRequest.postHttpBegin();
                // 2.创建连接
                httpResponse = httpConnect(mHttpRequest);
                // 3.筛选是否需要再次请求
                httpResponse = httpRepeatFilter(httpResponse, mHttpRequest);
                // 4.回调网络请求结束
                mHttpRequest.postHttpFinish(httpResponse);
                if (httpResponse.getStateCode() == 200) {
                    mHttpRequest.onPostExecute(true);
                } else {
                    mHttpRequest.onPostExecute(false);
                }
            } else {
                mHttpRequest.postHttpFinish(httpResponse);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 5.回调网络请求失败
            PALog.e(TAG, "httpFrame  " + mHttpRequest.getClass().getSimpleName() + "  threadName:"
                            + Thread.currentThread().getName() + " HttpThread 连接失败 ：url ==> "
                            + mHttpRequest.getUrl() + " Exception:" + e.toString(),
                    PALog.FILE_NAME_DEFAULT, Tools.getHttpFileLogName(mHttpRequest));
            httpResponse = mHttpRequest.postHttpError();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            PALog.e(TAG, "httpFrame  " + mHttpRequest.getClass().getSimpleName() + "  threadName:"
                            + Thread.currentThread().getName() + " 内存溺出",
                    PALog.FILE_NAME_DEFAULT, Tools.getHttpFileLogName(mHttpRequest));
            httpResponse = mHttpRequest.postHttpError();
        }
        return httpResponse;
    }

    /**
     * Consults the global listener from HttpConnector after the normal attempts. If it answers
     * true, the whole of httpConnect, retries included, runs once more and its result replaces the
     * first one. The listener is not asked again after that second round.
     */
    private HttpResponse httpRepeatFilter(HttpResponse httpResponse, HttpRequest request) throws Exception {
        boolean repeateFlag = false;
        HttpFilterListener filterListener = HttpConnector.getHttpFilterListener();
        if (filterListener != null) {
            repeateFlag = filterListener.onRepeatFilter(request, httpResponse);
        }
        if (repeateFlag) {
            httpResponse = httpConnect(request);
        }
        return httpResponse;
    }

    /**
     * 普通连接服务器
     *
     * @throws Exception
     */
    private HttpResponse httpConnect(HttpRequest httpRequest) throws Exception {
        HttpResponse httpResponse = null;
        // Attempts run until one parses to state code 200 or index exceeds repeatCount. With
        // repeatCount 2 there are at most three attempts: after the third, index becomes 3 and 2 <
        // 3 ends the loop. A repeatCount of zero or below still makes exactly one attempt.
        int repeatCount = httpRequest.getRepeatCount();
        int index = 0;
        while (true) {
            // Exceptions are logged and rethrown, so only a parsed non-200 state leads to another
            // attempt. Connection failures and HTTP status errors end the request at once.
            try {
                // --------- 1.创建URL连接并打开 -------------
                openConnection(httpRequest);
                // --------- 2.设置cookie 和 全局Header参数---
                setHttpProperty(httpRequest);
                // --------- 3.处理例如POST数据写入 -------------
                handleParam(httpRequest);
                PALog.i(TAG, "httpFrame  " + mHttpRequest.getClass().getSimpleName() + "  threadName:"
                                + Thread.currentThread().getName() + " HttpThread  准备开始建立连接",
                        PALog.FILE_NAME_DEFAULT, Tools.getHttpFileLogName(mHttpRequest));
                // --------- 4.建立连接 -------------
                urlConnection.connect();
                PALog.i(TAG, "httpFrame  " + mHttpRequest.getClass().getSimpleName() + "  threadName:"
                                + Thread.currentThread().getName() + " HttpThread  已经成功建立连接",
                        PALog.FILE_NAME_DEFAULT, Tools.getHttpFileLogName(mHttpRequest));
                // --------- 5.处理Http Response Code -------------
                if (handleResponseHead()) {
                    // Reached only for status 200 or 206, because handleResponseHead throws
                    // otherwise. Response cookies are stored before the body is handed to the
                    // request.
                    HttpCookie
                            .getResponseCookies(urlConnection, mHttpRequest.getClass()
                                    .getSimpleName());
                    // --------- 6.返回获取的数据 -------------
                    httpResponse = handleResponseData(httpRequest);
                    // A non-200 state falls through to the attempt count below, with httpResponse
                    // holding this attempt's result, which is returned if no later attempt
                    // succeeds.
                    if (httpResponse.getStateCode() == 200) {
                        break;
                    }
                }
            } catch (Exception e) {
                PALog.w(TAG, "httpFrame  " + mHttpRequest.getClass().getSimpleName() + "  threadName:"
                                + Thread.currentThread().getName() + " HttpThread  网络交互失败  "
                                + e.toString(),
                        PALog.FILE_NAME_DEFAULT, Tools.getHttpFileLogName(mHttpRequest));
                e.printStackTrace();
                throw e;
            }
            PALog.w(TAG, "httpFrame  " + mHttpRequest.getClass().getSimpleName() + "  threadName:"
                            + Thread.currentThread().getName() + " HttpThread  网络交互失败  "
                            + "当前尝试次数" + index + "  需要尝试次数" + repeatCount,
                    PALog.FILE_NAME_DEFAULT, Tools.getHttpFileLogName(mHttpRequest));
            index++;
            if (repeatCount < index) {
                break;
            }
        }
        // Substitutes an error response built with code -1 if no attempt assigned a response.
        if (httpResponse == null) {
            httpResponse = httpRequest.createErrorResponse(-1,
                    httpRequest);
        }
        return httpResponse;
    }

    /**
     * 创建HttpURLConnection 或者 HttpsURLConnection
     */
    private void openConnection(HttpRequest httpRequest) throws Exception {
        // POST requests put getPostUrlParamData into the URL and send getParamData as the body
        // later in handleParam. Other methods put getParamData itself into the URL.
        String url;
        if ("POST".equals(httpRequest.getRequestMethod())) {
            url = HttpHelper.initURL(httpRequest.getUrl(), httpRequest.getPostUrlParamData(),
                    httpRequest.getClass().getSimpleName());
            PALog.i(TAG, "httpFrame  " + mHttpRequest.getClass().getSimpleName() + "  threadName:"
                            + Thread.currentThread().getName() + " POST 打开连接：",
                    PALog.FILE_NAME_DEFAULT, Tools.getHttpFileLogName(mHttpRequest));
        } else {
            url = HttpHelper
                    .initURL(httpRequest.getUrl(), httpRequest.getParamData(),
                            httpRequest.getClass().getSimpleName());
            PALog.i(TAG, "httpFrame  " + mHttpRequest.getClass().getSimpleName() + "  threadName:"
                            + Thread.currentThread().getName() + " GET 打开连接：",
                    PALog.FILE_NAME_DEFAULT, Tools.getHttpFileLogName(mHttpRequest));
        }

        PALog.d(TAG, "httpFrame  " + mHttpRequest.getClass().getSimpleName() + "  threadName:"
                        + Thread.currentThread().getName() + "  开始请求==> " + url,
                PALog.FILE_NAME_DEFAULT, Tools.getHttpFileLogName(mHttpRequest));

        // Checked after logging, so a null URL still appears in the log before the exception ends
        // the request.
        if (url == null) {
            throw new Exception("请求url地址错误  url:" + url);
        }
        URL serverUrl = new URL(url);
        // The prefix test is case-sensitive. For https, a TLS context initialised with null
        // managers, which uses the platform's default key and trust managers, becomes the
        // process-wide default socket factory for every HttpsURLConnection created afterwards. If
        // that setup throws, the error is printed and the connection opens with whatever default
        // was already in place.
        if (url.startsWith("https")) {
            try {
                SSLContext sslcontext = SSLContext.getInstance("TLS");
                sslcontext.init(null, null, null);
                SSLSocketFactory NSsf = sslcontext.getSocketFactory();
                HttpsURLConnection.setDefaultSSLSocketFactory(NSsf);
            } catch (Exception e) {
                e.printStackTrace();
            }
            urlConnection = (HttpsURLConnection) HttpInstrumentation.openConnection((serverUrl.openConnection()));

        } else {
            urlConnection = (HttpURLConnection) HttpInstrumentation.openConnection((serverUrl.openConnection()));
        }
        urlConnection.setDoInput(true);
    }

    private void setHttpProperty(HttpRequest httpRequest) throws Exception {
        // The request's timeouts are cast to int because setConnectTimeout and setReadTimeout take
        // int milliseconds.
        urlConnection.setConnectTimeout((int) httpRequest.getConnectTimeout());
        urlConnection.setReadTimeout((int) httpRequest.getReadTimeout());
        String tempCookies = null;
        // Cookies are looked up by the request URL and sent in their toString form. When there are
        // none, the Cookie header is given a null value.
        Object cookies = HttpCookie.getRequestCookies(httpRequest.getUrl(), httpRequest
                .getClass()
                .getSimpleName());
        if (cookies != null) {
            tempCookies = cookies.toString();
        }

        String loginSession = HttpCookie.getLoginSession();
        // 将 session 写入请求的参数里面
        httpRequest.setLoginSession(loginSession);

        // Cookie and session values are masked as ****** in these logs, so only whether they are
        // present is recorded.
        PALog.i(TAG, "httpFrame  " + mHttpRequest.getClass().getSimpleName() + "  " + httpRequest.getClass().getSimpleName() + "  threadName:"
                        + Thread.currentThread().getName() + " HttpThread  当前url："
                        + httpRequest.getUrl(),
                PALog.FILE_NAME_SESSION_AND_DEFAULT);
        PALog.i(TAG, "httpFrame  " + mHttpRequest.getClass().getSimpleName() + "  " + httpRequest.getClass().getSimpleName() + "  threadName:"
                        + Thread.currentThread().getName() + " HttpThread  正在设置cookie:"
                        + (tempCookies != null ? "******" : null),
                PALog.FILE_NAME_SESSION_AND_DEFAULT);

        PALog.i(TAG, "httpFrame  " + mHttpRequest.getClass().getSimpleName() + "  " + httpRequest.getClass().getSimpleName() + "  threadName:"
                        + Thread.currentThread().getName() + " HttpThread  当前LoginSession详情:"
                        + (loginSession != null ? "******" : null),
                PALog.FILE_NAME_SESSION_AND_DEFAULT);

        // Order matters here. These fixed headers come first, and the request's
        // onPreExecute(urlConnection) may then change them. buildHeader's global headers then
        // overwrite any same-named ones through setRequestProperty, and setGeneralHttpProperty
        // appends last.
        urlConnection.setRequestProperty("Cookie", tempCookies);
        urlConnection.setRequestProperty("connection", "keep-alive");
        urlConnection.setRequestProperty("Accept-Language", "zh-CN");
        urlConnection.setRequestProperty("Charset", "UTF-8");

        // 回调设置HttpUrlConnection属性
        httpRequest.onPreExecute(urlConnection);
        buildHeader(httpRequest);
        setGeneralHttpProperty();
    }

    /**
     * build item with global header
     */
    private void buildHeader(HttpRequest httpRequest) {
        // The global entries are written into the request's own header map, which is created and
        // stored if absent, so they stay there afterwards and a retry simply overwrites the same
        // keys. Every map entry is sent, not only the global ones.
        HashMap<String, Object> headerMap = httpRequest.getHeaderMap();
        if (headerMap == null) {
            headerMap = new HashMap<String, Object>();
            httpRequest.setHeaderMap(headerMap);
        }
        // If any lookup throws, the exception is printed and the loop never runs, so none of the
        // map's headers are set for this attempt while the request continues.
        try {
            headerMap.put("accesstoken", IMClientConfig.getInstance().getAccesstoken());
            headerMap.put("appVersion", DeviceUtil.getVersionName(AppGlobal.getInstance().getApplicationContext()));
            headerMap.put("deviceId", IMClientConfig.getInstance().getDeviceId());
            headerMap.put("username", IMClientConfig.getInstance().getUsername());
            headerMap.put("resourceType", "android");
            for (String keyTemp : headerMap.keySet()) {
                Object objTemp = headerMap.get(keyTemp);
                // byte[] values are decoded with the platform default charset. Other values go
                // through string concatenation, so a null value is sent as the text null.
                String valTemp = (objTemp instanceof byte[]) ? new String((byte[]) objTemp) : "" + objTemp;
                urlConnection.setRequestProperty(keyTemp, valTemp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    private void setGeneralHttpProperty() {
        // addRequestProperty appends rather than replaces, so a User-Agent or rymsdkversion
        // already set by the request's callback or header map is sent alongside these values. Each
        // attempt has a fresh connection, so retries do not repeat them.
        urlConnection.addRequestProperty("User-Agent", ApplicationUtil.getAppInfo());
        urlConnection.addRequestProperty("rymsdkversion", "20141130");
    }

    /**
     * 设置请求参数
     */
    private void handleParam(HttpRequest httpRequest) throws Exception {
        // 设置提交方式 post or get
        if ("POST".equals(httpRequest.getRequestMethod())) {
            PALog.d(TAG, "httpFrame  " + mHttpRequest.getClass().getSimpleName() + "  threadName:"
                            + Thread.currentThread().getName() + " handleParam  POST 正在设置参数",
                    PALog.FILE_NAME_DEFAULT, Tools.getHttpFileLogName(mHttpRequest));

            // setDoOutput and the method must be set before getOutputStream, which opens the
            // connection itself, so the later connect() call is then ignored. When getParamData()
            // is null, the POST goes out without a body.
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            Object objTemp = httpRequest.getParamData();
            if (objTemp != null) {
                if (objTemp instanceof byte[]) {// 二进制数据
                    // Raw bytes are written unchanged. JSON and map parameters below are first
                    // passed through DesecUtil.compressByteArrary with the request before being
                    // printed.
                    byte[] param = (byte[]) objTemp;
                    PALog.d(TAG, "httpFrame  " + mHttpRequest.getClass().getSimpleName() + "  threadName:"
                                    + Thread.currentThread().getName()
                                    + " handleParam  POST paramData 二进制数据的长度是："
                                    + param.length,
                            PALog.FILE_NAME_DEFAULT, Tools.getHttpFileLogName(mHttpRequest));
                    DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());
                    out.write(param, 0, param.length);
                    out.flush();
                    out.close();
                } else if (objTemp instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) objTemp;
                    String jsonStr;
                    if(jsonObject instanceof JSONObject){
                        jsonStr = JSONObjectInstrumentation.toString(jsonObject);
                    }else{
                        jsonStr = jsonObject.toString();
                    }
                    PALog.d(TAG, "httpFrame  " + mHttpRequest.getClass().getSimpleName() + "  threadName:"
                                    + Thread.currentThread().getName() + " handleParam  POST JsonParam :"
                                    + (jsonStr != null ? "******" : null),
                            PALog.FILE_NAME_DEFAULT, Tools.getHttpFileLogName(mHttpRequest));
                    // PrintStream encodes the string with the platform default charset.
                    PrintStream out = new PrintStream(urlConnection.getOutputStream());
                    String param = DesecUtil.compressByteArrary(jsonStr, httpRequest);
                    out.print(param);
                    out.close();
                } else if (objTemp instanceof HashMap) {
                    // The map is turned into a parameter string by HttpHelper.getRequestURLParam
                    // before compression.
                    String paramStr = HttpHelper.getRequestURLParam(objTemp);
                    PALog.d(TAG, "httpFrame  " + mHttpRequest.getClass().getSimpleName() + "  threadName:"
                                    + Thread.currentThread().getName()
                                    + " handleParam  POST mapParam :" + (paramStr != null ? "******" : null),
                            PALog.FILE_NAME_DEFAULT, Tools.getHttpFileLogName(mHttpRequest));
                    PrintStream out = new PrintStream(urlConnection.getOutputStream());
                    String param = DesecUtil.compressByteArrary(paramStr, httpRequest);
                    out.print(param);
                    out.close();
                } else if (objTemp instanceof HttpWriteParamCallback) {
                    ((HttpWriteParamCallback) objTemp).writeParam(urlConnection);
                    PALog.d(TAG, "httpFrame  " + mHttpRequest.getClass().getSimpleName() + "  threadName:"
                                    + Thread.currentThread().getName() + " handleParam  POST paramData 自定义格式  ",
                            PALog.FILE_NAME_DEFAULT, Tools.getHttpFileLogName(mHttpRequest));
                } else {
                    // Any other parameter type is sent as its toString text.
                    PrintStream out = new PrintStream(urlConnection.getOutputStream());
                    out.print(httpRequest.getParamData());
                    out.close();

                    PALog.d(TAG, "httpFrame  " + mHttpRequest.getClass().getSimpleName() + "  threadName:"
                                    + Thread.currentThread().getName() + " handleParam  POST paramData ："
                                    + "******",
                            PALog.FILE_NAME_DEFAULT, Tools.getHttpFileLogName(mHttpRequest));
                }
                PALog.d(TAG, "httpFrame  " + mHttpRequest.getClass().getSimpleName() + "  threadName:"
                                + Thread.currentThread().getName() + " handleParam  POST 设置参数完毕",
                        PALog.FILE_NAME_DEFAULT, Tools.getHttpFileLogName(mHttpRequest));
            }
        } else {
            PALog.d(TAG, "httpFrame  " + mHttpRequest.getClass().getSimpleName() + "  threadName:"
                            + Thread.currentThread().getName() + " HttpThread  本次请求是GET",
                    PALog.FILE_NAME_DEFAULT, Tools.getHttpFileLogName(mHttpRequest));
            // GET parameters were already placed in the URL by openConnection, so nothing is
            // written here.
            urlConnection.setRequestMethod("GET");
        }
    }

    /**
     * Only 200 and 206 pass, so the boolean result is only ever true. Any other code reads the
     * error body for the log, disconnects and throws. httpConnect rethrows that without retrying,
     * and run turns it into postHttpError.
     */
    private boolean handleResponseHead() throws Exception {
        int reponseCode = urlConnection.getResponseCode();
        PALog.d(TAG, "httpFrame  " + mHttpRequest.getClass().getSimpleName() + "  threadName:"
                        + Thread.currentThread().getName() + " handleResponseHead reponseCode = "
                        + reponseCode,
                PALog.FILE_NAME_DEFAULT, Tools.getHttpFileLogName(mHttpRequest));
        if (reponseCode != 200
                && reponseCode != 206) {
            String responseMessage = urlConnection.getResponseMessage();
            String errorMsg = urlConnection.getErrorStream() != null ? Tools
                    .inputStream2String(urlConnection.getErrorStream()) : "";
            PALog.e(TAG, urlConnection.getURL() + " handleResponseHead reponseCode = " + reponseCode
                            + "   responseMessage:" + responseMessage + "  errorMsg:"
                            + errorMsg,
                    PALog.FILE_NAME_DEFAULT, Tools.getHttpFileLogName(mHttpRequest));
            urlConnection.disconnect();
            throw new Exception("网络请求错误");
        }
        return true;
    }

    private HttpResponse handleResponseData(HttpRequest httpRequest) throws Exception {
        // Parsing the body is left to the request. The state code on the HttpResponse it returns,
        // not the HTTP status, decides whether httpConnect retries.
        return httpRequest.onDoingExecute(urlConnection);
    }

}
