/*
 * Supplies tokens for HTTP downloads and uploads. Each token is cached in memory under a key built
 * from the request parameters. When no valid cached entry exists, a new one is fetched from the
 * server through HttpUtilsManager. Token holds the parsed server response and the time it was
 * built, and treats download tokens as usable for four minutes and upload tokens for fourteen.
 * getInstance returns null until init has created the singleton, and every cache access is
 * synchronized on mTokenSaveMap.
 */
package com.pingan.core.im.utils;

import android.content.Context;

import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.client.http.HttpUtilsManager;
import com.pingan.core.im.http.HttpRequest;
import com.pingan.core.im.http.download.HttpDownloadRequest;
import com.pingan.core.im.http.listener.TokenCallback;
import com.pingan.core.im.http.upload.HttpUploadContinueRequest;
import com.pingan.core.im.http.upload.HttpUploadRequest;
import com.pingan.core.im.log.PALog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 生成token管理
 */
public class PATokenManager implements TokenCallback {
    private final static String TAG = "PATokenManager";
    private static PATokenManager mInstance;
    private Context mContext;
    /**
     * Cache keyed by the concatenated operation type, file type, biz type, file name and style or
     * size values; expired entries are purged on each lookup.
     */
    private HashMap<String, Token> mTokenSaveMap;
    /**
     * Provider string sent with every token request; it is set in the constructor and not
     * reassigned anywhere in this class.
     */
    private String provider;
    private Token mTempToken;


    /**
     * One server-issued token with its Etc value, the URLs and bucket the server returned, and its
     * build time; the constructors are private and parseIQ is the factory used in this class.
     */
    public static class Token {
        public static final String OPERATION_TYPE_UPLOAD = "0";
        public static final String OPERATION_TYPE_DOWNLOAD = "1";
        public static final String PROVIDER_YU_POO = "yupoo";
        public static final String PROVIDER_QI_NIU = "qiniu";
        private static final String PROVIDER_MY_SERVER = "aaazzz";


        public static final String UPLOAD_FILE_TYPE_OTHER = "0";
        public static final String UPLOAD_FILE_TYPE_IMAGE = "1";
        public static final String UPLOAD_FILE_TYPE_SOUND = "2";
        public static final String UPLOAD_FILE_TYPE_VIDEO = "3";

        public static final String UPLOAD_BIZ_TYPE_PRIVATE = "0";
        public static final String UPLOAD_BIZ_TYPE_COMM = "1";

        /**
         * Lifetimes in milliseconds, measured from mBuildTime: 240000 ms is 4 minutes for download
         * tokens and 840000 ms is 14 minutes for upload tokens.
         */
        private final long VALID_DOWNLOAD_TIME = 240000;
        private final long VALID_UPLOAD_TIME = 840000;

        private final String mToken;
        private final String mEtc;
        private final long mBuildTime;
        private final String mOPType;
        private String uploadUrl;
        private String durativeUploadUrl;
        private String finishUploadUrl;
        private String mbucket;
        private String mType;

        private Token(String token, String etc, String opType) {
            mToken = token;
            mEtc = etc;
            // Build time is taken when the server response is parsed, so the lifetime is counted
            // on the client clock.
            mBuildTime = System.currentTimeMillis();
            mOPType = opType;
        }

        private Token(String token, String etc, String opType, String durativeUploadUrl, String finishUploadUrl, String uploadUrl, String mbucket) {
            this(token, etc, opType);
            this.uploadUrl = uploadUrl;
            this.durativeUploadUrl = durativeUploadUrl;
            this.finishUploadUrl = finishUploadUrl;
            this.mbucket = mbucket;
        }

        private Token(String token, String etc, String opType, String durativeUploadUrl, String finishUploadUrl, String uploadUrl, String mbucket, String type) {
            this(token, etc, opType);
            this.uploadUrl = uploadUrl;
            this.durativeUploadUrl = durativeUploadUrl;
            this.finishUploadUrl = finishUploadUrl;
            this.mbucket = mbucket;
            this.mType = type;
        }

        /**
         * Compares the token's age with the lifetime for its operation type. For example, a
         * download token built 250000 ms ago is invalid because 250000 > 240000, while one built
         * exactly 240000 ms ago is still valid. Any other operation type is logged and treated as
         * valid, so such a token is never evicted by age.
         */
        private boolean isValid() {
            long tempTime = System.currentTimeMillis();
            if (OPERATION_TYPE_DOWNLOAD.equals(mOPType)) {
                if (tempTime - mBuildTime > VALID_DOWNLOAD_TIME) {
                    return false;
                }
            } else if (OPERATION_TYPE_UPLOAD.equals(mOPType)) {
                if (tempTime - mBuildTime > VALID_UPLOAD_TIME) {
                    return false;
                }
            } else {
                PALog.e(TAG, "httpFrame  isValid  位置的token标示   mOPType：" + mOPType);
            }
            return true;
        }

        /**
         * Returns a Token only when the response code is 200. A missing body makes the optString
         * calls throw inside the try, which is caught and yields null like every other failure.
         * Missing string fields come back from optString as empty strings, not null.
         */
        public static Token parseIQ(JSONObject jsonObject, String opType) {
            try {
                if (jsonObject.optInt("code") == 200) {
                    JSONObject body = jsonObject.optJSONObject("body");

                    String token = body.optString("Token");
                    String etc = body.optString("Etc");
                    String uploadUrl = body.optString("uploadurl");
                    String bucket = body.optString("bucket");
                    String durativeUploadUrl = body.optString("durativeUploadUrl");
                    String finishUploadUrl = body.optString("finishUploadUrl");
                    String type = body.optString("type");

                    // A type of MY_SERVER, compared without case, skips the Token and Etc check,
                    // so such tokens may carry empty values; every other type requires both to be
                    // non-empty.
                    if (!("MY_SERVER".equalsIgnoreCase(body.optString("type")))) {
                        if (null == token || null == etc || "".equals(token) || "".equals(etc)) {
                            PALog.e(TAG, "httpFrame 找不到相应的iq");
                            return null;
                        }
                    }

                    PALog.i(TAG, "httpFrame token信息   etc:" + etc);
                    // The constructor taking the type is used, so type is kept for getType and
                    // getTokenMap.
                    return new Token(token, etc, opType, durativeUploadUrl, finishUploadUrl, uploadUrl, bucket, type);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public String getToken() {
            return mToken;
        }

        /**
         * Builds the map that getToken(HttpRequest) returns, with jid set to the caller's user
         * name; fields absent from the response appear as empty strings.
         */
        public HashMap<String, String> getTokenMap(String jid) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("jid", jid);
            map.put("Etc", mEtc);
            map.put("Token", mToken);
            map.put("finishUploadUrl", finishUploadUrl);
            map.put("durativeUploadUrl", durativeUploadUrl);
            map.put("uploadUrl", uploadUrl);
            map.put("bucket", mbucket);
            map.put("type", mType);
            return map;
        }

        public String getEtc() {
            return mEtc;
        }

        public String getType() {
            return mType;
        }
    }

    private PATokenManager(Context context) {
        mTokenSaveMap = new HashMap<String, PATokenManager.Token>();
        provider = "aaazzz";
        mContext = context;

    }

    /**
     * Returns null until init has been called.
     */
    public static PATokenManager getInstance() {
        return mInstance;
    }

    /**
     * Only the first call creates the instance; later calls with another Context are ignored.
     */
    public static void init(Context context) {
        if (mInstance == null) {
            mInstance = new PATokenManager(context);
        }
    }

    /**
     * Builds one log line describing the request. It logs at error level when a download has no
     * file name, or when an upload has an unrecognised file type or biz type; otherwise it logs at
     * info level. A true isAsy selects the first thread label.
     */
    private void printDebuggerLog(String message, String operation_type, boolean isAsy, String fileType, String biz, String fileName, String style) {
        boolean isError = false;
        String logInfo = "";
        if (isAsy) {
            logInfo += "同步线程  ";
        } else {
            logInfo += "异步线程  ";
        }
        if (operation_type == Token.OPERATION_TYPE_DOWNLOAD) {
            logInfo += "下载Token  ";
            if (fileName == null || "".equals(fileName)) {
                //文件名为空情况
                isError = true;
            }
            logInfo += "文件名：" + fileName + "  资源样式：" + style;
        } else if (operation_type == Token.OPERATION_TYPE_UPLOAD) {
            logInfo += "上传token";
            if (fileType == Token.UPLOAD_FILE_TYPE_IMAGE) {
                logInfo += "  上传文件类型：图片";
            } else if (fileType == Token.UPLOAD_FILE_TYPE_OTHER) {
                logInfo += "  上传文件类型：其他";
            } else if (fileType == Token.UPLOAD_FILE_TYPE_SOUND) {
                logInfo += "  上传文件类型：音频";
            } else if (fileType == Token.UPLOAD_FILE_TYPE_VIDEO) {
                logInfo += "  上传文件类型：视频";
            } else {
                logInfo += "  上传文件类型：未知";
                isError = true;
            }
            if (biz == Token.UPLOAD_BIZ_TYPE_COMM) {
                logInfo += "  上传资源类型：公共";
            } else if (biz == Token.UPLOAD_BIZ_TYPE_PRIVATE) {
                logInfo += "  上传资源类型：私有";
            } else {
                logInfo += "  上传资源类型：未知";
                isError = true;
            }
        } else {
            logInfo += "未知token";
        }
        if (isError) {
            PALog.e(TAG, message + logInfo);
        } else {
            PALog.i(TAG, message + logInfo);
        }
    }

    /**
     * Purges every expired entry, then looks up the key and returns null for a missing or expired
     * token. The nested synchronized block in removeAllIsValidToken re-enters the same monitor,
     * because Java locks are reentrant.
     */
    private Token getTokenFromCache(String key) {
        synchronized (mTokenSaveMap) {
            this.removeAllIsValidToken();
            Token token = mTokenSaveMap.get(key);
            if (token != null) {
                //如果token已经失效.那么将不予返回
                if (!token.isValid()) {
                    token = null;
                }
            }
            return token;
        }
    }

    /**
     * Removes every expired token. The keys are copied into a list first, because removing from a
     * HashMap while iterating its key set would throw ConcurrentModificationException.
     */
    private void removeAllIsValidToken() {
        synchronized (mTokenSaveMap) {
            Iterator<String> tokenIt = mTokenSaveMap.keySet().iterator();
            List<String> tokenList = new ArrayList<String>();
            String key = null;
            while (tokenIt.hasNext()) {
                key = tokenIt.next();
                tokenList.add(key);
            }
            for (int i = 0; i < tokenList.size(); i++) {
                key = tokenList.get(i);
                if (!mTokenSaveMap.get(key).isValid()) {
                    mTokenSaveMap.remove(key);
                }
            }
        }
    }

    /**
     * Looks in the cache first and fetches from the server only on a miss. Null parts of the key
     * become the text "null" in the concatenation. For example, an upload with fileType "1", biz
     * "0" and null name and style is keyed "010nullnull".
     */
    public Token getTokenByIQ(String operation_type, boolean isAsy, String fileType, String biz, String fileName, String style) {
        if (PALog.IS_DEBUG) {
            printDebuggerLog("httpFrame Token正在请求  ", operation_type, isAsy, fileType, biz, fileName, style);
        }
        String key = operation_type + fileType + biz + fileName + style;
        Token m_token = this.getTokenFromCache(key);
        if (m_token != null) {
            PALog.i(TAG, "httpFrame Token已经从缓存中拿取");
            return m_token;
        }
        HttpUtilsManager httpUtilsManager = HttpUtilsManager.Factory.create();
        // Null fileType and style are sent as empty strings, while biz and fileName are passed
        // unchanged.
        JSONObject json = httpUtilsManager.syncGetQiNiuToken(operation_type, provider, (fileType == null ? "" : fileType), biz, fileName, (style == null ? "" : style), "2.0", mContext);
        if (json != null) {
            if (PALog.IS_DEBUG) {
                printDebuggerLog("httpFrame Token返回处理  ", operation_type, isAsy, fileType, biz, fileName, style);
            }
            // The network call above is made without holding the lock, so cache lookups by other
            // threads are not blocked while it runs.
            synchronized (mTokenSaveMap) {
                m_token = Token.parseIQ(json, operation_type);
                if (m_token != null) {
                    mTokenSaveMap.put(key, m_token);
                    return m_token;
                }
            }
        } else {
            // A null response returns null at once; a response that parses to null falls through
            // to the final return, which is also null.
            return null;
        }
        return m_token;
    }

    /**
     * Same cache-then-fetch flow, keyed on width, height and quality instead of style. For
     * example, a 100x100 download of "a.jpg" at quality 80 with empty file and biz types is keyed
     * "1a.jpg10010080". Unlike the other overload, it writes no debug log.
     */
    public Token getTokenByIQ(String operation_type, boolean isAsy, String fileType, String biz, String fileName, int width, int heigth, int q) {
        String key = operation_type + fileType + biz + fileName + width + heigth + q;
        Token m_token = getTokenFromCache(key);
        if (m_token != null) {
            PALog.i(TAG, "httpFrame Token已经从缓存中拿取");
            return m_token;
        }
        HttpUtilsManager httpUtilsManager = HttpUtilsManager.Factory.create();
        JSONObject json = httpUtilsManager.syncGetQiNiuToken(operation_type, provider, (fileType == null ? "" : fileType), biz, fileName, width, heigth, "2.0", q);
        if (json != null) {
            synchronized (mTokenSaveMap) {
                m_token = Token.parseIQ(json, operation_type);
                if (m_token != null) {
                    mTokenSaveMap.put(key, m_token);
                    return m_token;
                }
            }
        } else {
            return null;
        }

        return m_token;
    }

    /**
     * Maps the request type to token parameters. Downloads use the file and style names with empty
     * file and biz types. Uploads use the request's file and biz types with no file name or style,
     * and a plain upload's sound type is sent as "spx". Any other request type leaves every
     * parameter null. Returns null when no token is obtained.
     */
    @Override
    public HashMap<String, String> getToken(HttpRequest request) {
        mTempToken = null;
        String fileType = null;
        String biz = null;
        String operation_type = null;
        String fileName = null;
        String style = null;
        if (request instanceof HttpDownloadRequest) {
            HttpDownloadRequest download = (HttpDownloadRequest) request;
            operation_type = Token.OPERATION_TYPE_DOWNLOAD;
            fileType = "";
            biz = "";
            fileName = download.getFileName();
            style = download.getStyleName();
        } else if (request instanceof HttpUploadRequest) {
            HttpUploadRequest upload = (HttpUploadRequest) request;
            operation_type = Token.OPERATION_TYPE_UPLOAD;
            fileType = upload.getFileType();
            if (Token.UPLOAD_FILE_TYPE_SOUND.equals(fileType)) {
                fileType = "spx";
            }
            biz = upload.getBizType();
        } else if (request instanceof HttpUploadContinueRequest) {
            HttpUploadContinueRequest upload = (HttpUploadContinueRequest) request;
            operation_type = Token.OPERATION_TYPE_UPLOAD;
            fileType = upload.getFileType();
            biz = upload.getBizType();
        }

        // isAsy is passed as true for every request made through this callback; it only changes
        // the debug log label.
        Token token = getTokenByIQ(operation_type, true, fileType, biz, fileName, style);
        HashMap<String, String> hm = null;
        if (token != null) {
            hm = token.getTokenMap(IMClientConfig.getInstance().getUsername());
        }
        return hm;
    }

    /**
     * Non-positive sizes default to 100, so width 0 and height 300 request 100x300. The token's
     * Token field is returned to the caller as the URL, or null on failure.
     */
    @Override
    public String getDownloadUrl(String url, int width, int height, int quality) {
        mTempToken = null;
        if (width <= 0) {
            width = 100;
        }
        if (height <= 0) {
            height = 100;
        }
        PALog.e("LoadImageUrl", width + ":" + height);
        Token token = getTokenByIQ(Token.OPERATION_TYPE_DOWNLOAD, true, "", "", url, width, height, quality);
        String sUrl = null;
        if (token != null) {
            sUrl = token.getToken();

        }
        return sUrl;

    }

    /**
     * Same size defaults as getDownloadUrl, but returns the whole Token so callers can also read
     * Etc, type and the map.
     */
    public Token getToken(String url, int width, int height, int quality) {
        mTempToken = null;
        if (width <= 0) {
            width = 100;
        }
        if (height <= 0) {
            height = 100;
        }
        PALog.e("LoadImageUrl", width + ":" + height);
        return getTokenByIQ(Token.OPERATION_TYPE_DOWNLOAD, true, "", "", url, width, height, quality);
    }

}
