package com.pingan.paimkit.plugins.iobs.manager;

import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.PATokenManager;
import com.pingan.core.im.utils.ThreadPools;
import com.pingan.iobs.http.Configuration;
import com.pingan.iobs.http.FileRecorder;
import com.pingan.iobs.http.Zone;
import com.pingan.paimkit.plugins.iobs.IobsRequest;
import com.pingan.paimkit.plugins.iobs.IobsResponse;
import com.pingan.paimkit.plugins.iobs.listener.IobsResultListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Base of the object-storage managers: a request first gets a token for its operation (opType
 * upload "0" or download "1") and business type from PATokenManager, on a pool thread, then the
 * subclass carries it out.
 */
public abstract class IobsBaseManager {

    private static final String TAG = IobsBaseManager.class.getSimpleName();

    protected String opType = PATokenManager.Token.OPERATION_TYPE_UPLOAD;

    protected String biztype = PATokenManager.Token.UPLOAD_BIZ_TYPE_PRIVATE;

    /**
     * The storage hosts; the first is replaced by the host the token names.
     */
    protected String[] backupHosts = new String[]{""};

    public void request(final IobsResultListener resultListener, final IobsRequest iobsRequest) {
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                String key = PATokenManager.Token.OPERATION_TYPE_DOWNLOAD.equals(opType) ? iobsRequest.getFilePath() : "";
                PATokenManager.Token token = PATokenManager.getInstance().getTokenByIQ(opType, false,
                        iobsRequest.getFileType(), biztype, key, null);
                if (token == null) {
                    PALog.e(TAG, "no token for " + iobsRequest.getFilePath());
                    resultListener.onError("", new IobsResponse(IobsResponse.CODE_NO_TOKEN));
                    return;
                }
                executeAction(token, resultListener, iobsRequest);
            }
        });
    }

    protected abstract void executeAction(PATokenManager.Token token, IobsResultListener resultListener, IobsRequest iobsRequest);

    /**
     * The transfer settings: the hosts as they stand.
     */
    protected Configuration getConfiguration(HashMap<String, String> map) throws Exception {
        return new Configuration.Builder().zone(new Zone(backupHosts))
                .recorder(new FileRecorder(System.getProperty("java.io.tmpdir"))).build();
    }

    protected HashMap<String, String> getTokenMap(PATokenManager.Token token) {
        return token.getTokenMap(IMClientConfig.getInstance().getUsername());
    }

    /**
     * POSTs the body to the URL with the token in the Authorization header.
     *
     * @return the response body
     * @throws IOException on a transport error or a status other than 2xx
     */
    protected static String post(String url, String token, String contentType, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url.startsWith("http") ? url : "http://" + url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(60000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Authorization", token);
            connection.setRequestProperty("Content-Type", contentType);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IobsHttpException(code);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                return buffer.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * A transfer the server answered with a status other than 2xx.
     */
    protected static class IobsHttpException extends IOException {
        final int statusCode;

        IobsHttpException(int statusCode) {
            super("HTTP " + statusCode);
            this.statusCode = statusCode;
        }
    }

    protected static IobsResponse toResponse(IOException e) {
        return new IobsResponse(e instanceof IobsHttpException ? ((IobsHttpException) e).statusCode : IobsResponse.CODE_NO_RESPONSE);
    }
}
