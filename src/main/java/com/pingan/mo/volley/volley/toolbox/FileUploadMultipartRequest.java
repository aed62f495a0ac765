/*
 * Uploads files together with string form fields as one multipart POST body (Volley method 1),
 * built with Apache's MultipartEntity. Both constructors fill the entity once through
 * buildMultipartEntity, so later changes to the file list or parameter map do not reach the body.
 * getBody serializes the entity into memory, and getBodyContentType reads the content type from
 * the same entity, which keeps the boundary consistent. The reply is decoded as text, and its
 * Connection header sets isSlink the same way CryptV2Request does.
 */
package com.pingan.mo.volley.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.pingan.core.im.log.PALog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class FileUploadMultipartRequest extends Request<String> {

    /**
     * The single-file constructor wraps its file in a new list, which is empty when the file is
     * null. The list constructor keeps the caller's list, which may be null.
     */
    private List<File> mFileParts;
    /**
     * Every file is added under this one part name.
     */
    private String mFilePartName;
    private Map<String, String> mParams;
    private Response.Listener<String> mListener;
    /**
     * Initialized before either constructor body runs, so buildMultipartEntity always has an
     * entity to fill.
     */
    private MultipartEntity entity = new MultipartEntity();
    private boolean isSlink;

    public FileUploadMultipartRequest(String url, Response.ErrorListener errorListener,
                                      Response.Listener<String> listener, String filePartName, File file,
                                      Map<String, String> params) {
        super(1, url, errorListener); // POST
        mFileParts = new ArrayList<File>();
        if (null != file) {
            mFileParts.add(file);
        }
        mFilePartName = filePartName;
        mListener = listener;
        mParams = params;
        buildMultipartEntity();
    }

    public FileUploadMultipartRequest(String url, Response.ErrorListener errorListener,
                                      Response.Listener<String> listener, String filePartName,
                                      List<File> fileParts, Map<String, String> params) {
        super(1, url, errorListener); // POST
        mFilePartName = filePartName;
        mListener = listener;
        mFileParts = fileParts;
        mParams = params;
        buildMultipartEntity();
    }

    private void buildMultipartEntity() {
        // Files are added before string fields, so the parts appear in that order in the body.
        if (null != mFileParts && mFileParts.size() > 0) {
            for (File file : mFileParts) {
                FileBody fileBody = new FileBody(file);
                entity.addPart(mFilePartName, fileBody);
            }
            long l = entity.getContentLength();
            PALog.d("FileUploadMultipartRequest",mFileParts.size()+"个，长度："+l);
        }
        try {
            // String fields are encoded as UTF-8. An encoding failure is logged, and the fields
            // after the failing one are not added.
            if (mParams != null && mParams.size() > 0) {
                for (Map.Entry<String, String> entry : mParams
                        .entrySet()) {
                    entity.addPart(
                            entry.getKey(),
                            new StringBody(entry.getValue(), Charset
                                    .forName("UTF-8")));
                }
            }
        } catch (UnsupportedEncodingException e) {
            VolleyLog.e("UnsupportedEncodingException");
        }
    }

    public boolean isSlink() {
        return isSlink;
    }

    /**
     * Always null here, as is getJSONParams: the body comes only from the multipart entity.
     */
    protected String getStringParams() throws AuthFailureError {
        return null;
    }

    protected JSONObject getJSONParams() throws AuthFailureError {
        return null;
    }

    public void cancelListener() {
        this.onFinish();
        this.mListener = null;
    }

    @Override
    public String getBodyContentType() {
        // Includes the boundary generated by the entity, so it matches getBody because both use
        // the same entity object.
        return entity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Every file is read fully into a byte array on each call, so memory use grows with the
        // total upload size. Any write failure becomes AuthFailureError.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            entity.writeTo(bos);
        } catch (Exception e) {
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
            throw new AuthFailureError("IOException writing to ByteArrayOutputStream", e);
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        PALog.d("FileUploadMultipartRequest","parseNetworkResponse");
        if (VolleyLog.DEBUG) {
            if (response.headers != null) {
                for (Map.Entry<String, String> entry : response.headers
                        .entrySet()) {
                    VolleyLog.d(entry.getKey() + "=" + entry.getValue());
                }
            }
        }
        String json;
        try {
            // Uses the one-argument parseCharset, so a response without a charset gets Volley's
            // default instead of the UTF-8 that CryptV2Request passes. An unknown charset falls
            // back to the platform default.
            json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            json = new String(response.data);
        }

        // 响应未声明 Keep-Alive 时视为短连接
        Map<String, String> headers = response.headers;
        if (headers != null) {
            String Connection = headers.get("Connection");

            this.isSlink = !"Keep-Alive".equalsIgnoreCase(Connection);
        } else {
            this.isSlink = true;
        }


        return Response.success(json,
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        VolleyLog.d("getHeaders");
        Map<String, String> headers = super.getHeaders();
        // Any empty map equals Collections.emptyMap(), so an empty result from the superclass is
        // replaced with a mutable HashMap that callers can add to.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }
        return headers;
    }

    @Override
    protected void deliverResponse(String response) {
        if (null != mListener) {
            mListener.onResponse(response);
        }
    }

}
