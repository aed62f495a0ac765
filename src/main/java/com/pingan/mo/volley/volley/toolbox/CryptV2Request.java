/*
 * Builds a Volley request whose body comes from the parameter object held by an
 * HttpActionRequestEx, which may be a Map, a JSONObject or a String, and whose response is
 * delivered as a String. getBody tries the map form first, then JSON, then the string. Each
 * parameter getter that recognizes its type also rewrites mContentType, so getBodyContentType
 * reports whatever the last matching getter set. With transfer type 300, every body is turned into
 * JSON text, compressed, hex-encoded, 3DES-encrypted with mSecretKey and hex-encoded again, and
 * parseNetworkResponse undoes those steps on the reply. Each parsed response also updates isSlink
 * from the Connection header.
 */
package com.pingan.mo.volley.volley.toolbox;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.JSONObjectInstrumentation;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.http.util.Hex;
import com.pingan.core.im.http.util.PA3DesCoder;
import com.pingan.core.im.utils.JzlibUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Volley network request implementation
 * 支持map，jsonobj，str以及des加密压缩传输模式
 * method类型无限制
 *
 */
@Instrumented
public class CryptV2Request extends Request<String> {

    /**
     * Cleared by cancelListener, after which deliverResponse drops any result that still arrives.
     */
    private Response.Listener<String> mListener;
    /**
     * This is the default for map bodies. getJSONParams and getStringParams overwrite it as a side
     * effect, so it only reflects the real body after getBody has run.
     */
    private String mContentType = "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    /**
     * Only the value 300 changes behaviour: it switches on compression and encryption for the body
     * and decryption for the response.
     */
    private int mDataTransfersType;
    /**
     * The 3DES key used both to encrypt the body and to decrypt the reply; it is null unless the
     * type is 300 or setSecretKey is called.
     */
    private String mSecretKey = null;
    /**
     * Expected to be a Map, JSONObject or String; null or any other type leaves getBody without
     * map, JSON or string content, so it returns null.
     */
    private Object postParam;
    /**
     * Raw header values, which toHeaders converts to strings on every getHeaders call.
     */
    private Map<String, Object> headMap;
    private String mUrl;
    /**
     * True unless the last parsed response carried Connection: Keep-Alive; false until a response
     * has been parsed.
     */
    private boolean isSlink;

    /**
     * Creates a new request with the given method.
     *
     * @param method              the request method to use
     * @param dataType            传输类型，300 为 des 加密压缩传输
     * @param httpActionRequestEx source of the URL, parameters and headers
     * @param listener            Listener to receive the String response
     * @param errorListener       Error listener, or null to ignore errors
     */
    public CryptV2Request(int method, int dataType, HttpActionRequestEx httpActionRequestEx, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, httpActionRequestEx.getUrl(), errorListener);
        mListener = listener;
        mDataTransfersType = dataType;

        // 目前是以300为做des加密标欲
        if (mDataTransfersType == 300) {
            // The key is read once here, so later changes to IMClientConfig do not reach this
            // request unless setSecretKey is called.
            this.mSecretKey = IMClientConfig.getInstance().getEncryptkey();
        } else {
            this.mSecretKey = null;
        }
        postParam = httpActionRequestEx.getParamData();
        headMap = httpActionRequestEx.getHeaderMap();
        mUrl = httpActionRequestEx.getUrl();
    }

    /***
     * 加密传输KEY
     *
     * @param secretKey
     *            根据加密方法 设置对应的加密key
     */
    public void setSecretKey(String secretKey) {
        // Both getBody and parseNetworkResponse read this key, so set it before the request is
        // queued.
        this.mSecretKey = secretKey;
    }

    private String getSecretKey() {
        return this.mSecretKey;
    }

    public boolean isSlink() {
        return isSlink;
    }

    /**
     * 设置json参数
     *
     * @return
     * @throws AuthFailureError
     */
    protected JSONObject getJSONParams() throws AuthFailureError {
        // Returns an empty object rather than null when postParam is not a JSONObject, which is
        // why getBody tests length() before using it.
        JSONObject jsonObject = new JSONObject();
        if (null != postParam
                && postParam instanceof JSONObject) {
            mContentType = "application/json; charset=" + getParamsEncoding();
            jsonObject = (JSONObject) postParam;
        }
        return jsonObject;
    }

    /**
     * 设置map参数
     *
     * @throws AuthFailureError
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> hashMap = null;
        // The map is cast unchecked. encodeParameters reads its values as Strings, so a map
        // holding other value types fails there with ClassCastException.
        if (null != postParam && postParam instanceof Map) {
            mContentType = "application/x-www-form-urlencoded; charset="
                    + getParamsEncoding();
            hashMap = (Map<String, String>) postParam;
        } else {
            // For a non-Map parameter this falls back to Request.getParams, and getBody treats a
            // null or empty result as having no map parameters.
            hashMap = super.getParams();
        }
        return hashMap;
    }

    /**
     * 设置string参数
     *
     * @return
     * @throws AuthFailureError
     */
    protected String getStringParams() throws AuthFailureError {
        String result = "";
        if (null != postParam && postParam instanceof String) {
            result = (String) postParam;
            // Only a string that begins with the XML declaration switches to text/xml. For
            // example, "a=1&b=2" keeps the form-urlencoded default, while "<?xml version=..."
            // becomes text/xml.
            if (!TextUtils.isEmpty(result) && result.startsWith("<?xml")) {
                mContentType = "text/xml; charset=" + getParamsEncoding();
            }
        }
        return result;
    }

    @Override
    public byte[] getPostBody() throws AuthFailureError {
        byte[] body = null;
        Map<String, String> parmas = getParams();
        if (parmas != null && parmas.size() > 0) {
            body = encodeParameters(parmas, getParamsEncoding());
        } else {
            JSONObject jsonparams = getJSONParams();
            if (jsonparams != null && jsonparams.length() > 0) {
                body = encodeParameters(jsonparams, getParamsEncoding());
            }
        }

        return body;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A new map is built on each call. When headMap is null it stays empty, so the default
        // headers from toHeaders are added only if the caller supplied a header map.
        HashMap<String, String> head = new HashMap<String, String>();
        if (null != headMap) {
            head.putAll(toHeaders(headMap));
        }
        return head;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        byte[] body = null;
        Map<String, String> parmas = getParams();
        if (parmas != null && parmas.size() > 0) {
            body = encodeParameters(parmas, getParamsEncoding());
        } else {
            JSONObject jsonparams = getJSONParams();
            if (jsonparams != null && jsonparams.length() > 0) {
                body = encodeParameters(jsonparams, getParamsEncoding());
            } else {
                String strBody = getStringParams();
                if (strBody != null && strBody.length() > 0) {
                    body = encodeParameters(strBody, getParamsEncoding());
                }
            }
        }

        return body;
    }

    @Override
    public String getBodyContentType() {
        return mContentType;
    }

    // 压缩+des加密
    private byte[] compress_des(String src, String paramsEncoding)
            throws AuthFailureError {
        try {
            // The input is always encoded as UTF-8, whatever paramsEncoding says; paramsEncoding
            // only encodes the final hex text. The steps are: bytes, JzlibUtils compression, hex
            // string, 3DES ECB with the secret key, then hex again.
            byte[] feed = src.getBytes("UTF-8");
            // 压缩
            byte[] compress_result = JzlibUtils.compressfile(feed);
            // des加密
            byte[] des_result = PA3DesCoder.encryptThreeDESECB(
                    Hex.bytesToHex(compress_result), getSecretKey());
            return Hex.bytesToHex(des_result).toString()
                    .getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: "
                    + paramsEncoding, uee);
        } catch (Exception ex) {
            // Every failure other than an unsupported encoding name is reported as
            // AuthFailureError with the same message, so the original cause is visible only in the
            // printed stack trace.
            ex.printStackTrace();
            throw new AuthFailureError("encrypt error!");
        }
    }

    private byte[] encodeParameters(Map<String, String> params,
                                    String paramsEncoding) throws AuthFailureError {
        // The form string is always built, even for type 300, where it is discarded and the map is
        // sent as encrypted JSON instead.
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(),
                        paramsEncoding));
                encodedParams.append('=');

                // A null or empty value still emits its key, and every pair is followed by '&'. So
                // {a=1, b=null} becomes "a=1&b=&", with pairs in the map's iteration order.
                if (!TextUtils.isEmpty(entry.getValue())) {
                    encodedParams.append(URLEncoder.encode(entry.getValue(),
                            paramsEncoding));
                } else {
                    encodedParams.append(URLEncoder.encode("", paramsEncoding));
                }
                encodedParams.append('&');
            }

            byte[] body;
            if (mDataTransfersType == 300) {
                // For type 300 the map becomes a JSON object such as {"a":"1"} before compress_des
                // runs.
                JSONObject jObj = new JSONObject(params);
                body = compress_des(
                        JSONObjectInstrumentation.toString(jObj),
                        paramsEncoding);
            } else {
                body = encodedParams.toString().getBytes(paramsEncoding);
            }
            return body;
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: "
                    + paramsEncoding, uee);
        }
    }

    private byte[] encodeParameters(JSONObject params, String paramsEncoding)
            throws AuthFailureError {
        try {
            byte[] body;
            if (mDataTransfersType == 300) {
                body = compress_des(JSONObjectInstrumentation.toString(params), paramsEncoding);
            } else {
                body = JSONObjectInstrumentation.toString(params).getBytes(paramsEncoding);
            }
            return body;
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: "
                    + paramsEncoding, uee);
        } catch (Exception ex) {
            // Exceptions here are either JSON serialization failures or the AuthFailureError from
            // compress_des; both are re-raised as AuthFailureError with the same message.
            throw new AuthFailureError("encrypt error!");
        }
    }

    private byte[] encodeParameters(String params, String paramsEncoding)
            throws AuthFailureError {
        try {
            byte[] body;
            if (mDataTransfersType == 300) {
                // For type 300 the string must be valid JSON text. XML or form text throws
                // JSONException here, which is reported as AuthFailureError.
                JSONObject jObj = new JSONObject(params);
                body = compress_des(
                        JSONObjectInstrumentation.toString(jObj),
                        paramsEncoding);
            } else {
                body = params.getBytes(paramsEncoding);
            }

            return body;
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: "
                    + paramsEncoding, uee);
        } catch (Exception ex) {
            throw new AuthFailureError("encrypt error!");
        }
    }

    @Override
    protected void deliverResponse(String response) {

        // The null check lets cancelListener silence a response that is already in flight.
        if (null != mListener) {
            mListener.onResponse(response);
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            byte[] respData = response.data;

            // 响应头中的字符集，默认 UTF-8
            parsed = HttpHeaderParser.parseCharset(response.headers, "UTF-8");

            // Type 300 reverses compress_des: the raw reply bytes are 3DES-decrypted into hex
            // text, hex-decoded, uncompressed and finally decoded with the response charset.
            if (mDataTransfersType == 300) {
                // 解密
                String des_result = PA3DesCoder.decryptThreeDESECB(respData,
                        getSecretKey());
                // 解压
                byte[] compressfile = JzlibUtils.uncompressfile(Hex
                        .hexToBytes(des_result));
                parsed = new String(compressfile, parsed);
            } else {
                parsed = new String(respData, parsed);
            }

        } catch (UnsupportedEncodingException e) {
            // An encrypted reply that cannot be decoded becomes a ParseError; other replies fall
            // back to the platform default charset.
            if (mDataTransfersType == 300) {
                return Response.error(new ParseError(e));
            }
            parsed = new String(response.data);
        } catch (Exception e){
            if (mDataTransfersType == 300) {
                return Response.error(new ParseError(e));
            }
            parsed = new String(response.data);
        }

        // 响应未声明 Keep-Alive 时视为短连接
        Map<String, String> headers = response.headers;
        if (headers != null) {
            String Connection = headers.get("Connection");

            // The header is looked up under the exact key "Connection". A missing header gives
            // null, which marks the connection as short.
            this.isSlink = !"Keep-Alive".equalsIgnoreCase(Connection);
        } else {
            this.isSlink = true;
        }


        return Response.success(parsed,
                HttpHeaderParser.parseCacheHeaders(response));
    }

    public void cancelListener() {
        // After this call, deliverResponse becomes a no-op for this request.
        this.onFinish();
        this.mListener = null;
    }

    private String appendParameter(String baseUrl, Map<String, String> params) {
        Uri uri = Uri.parse(baseUrl);
        Uri.Builder builder = uri.buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue()); // 逐个添加参数
        }

        return builder.build().getQuery();
    }

    private Map<String, String> toHeaders(Map<String, Object> header) {
        Map<String, String> result = new HashMap<String, String>();
        // Defaults are put first, so a caller header with exactly the same key overrides them.
        // "Connection" written in a different letter case is a separate HashMap key, and both
        // entries are kept.
        result.put("connection", "keep-alive"); // 默认支持长链连接
        result.put("Accept", "*/*");
        result.put("Accept-Language", "zh-CN");

        if (null != header) {
            Set<String> keys = header.keySet();
            for (String key : keys) {

                Object objs = header.get(key);
                String value;

                // byte[] values are decoded with the platform default charset. Any other value
                // goes through string concatenation, so null becomes the text "null".
                if (objs instanceof byte[]) {
                    byte[] array = (byte[]) objs;
                    value = new String(array);
                } else {
                    value = objs + "";
                }
                result.put(key, value);
            }
        }
        return result;
    }

}
