// Stand-in for the IOBS object-storage SDK's transfer manager (com.pingan.iobs.http.RequestManager):
// uploads and downloads files over HTTP(S) with HttpURLConnection, on a small thread pool, trying
// the hosts of the configured zone in turn, and reports progress and the result on the main thread.
// Wire protocol (what a server for this build answers):
//   upload:   PUT {scheme}://{host}/upload/{bucket}/{key}, header "Authorization: <token>", body =
//             the file; any 2xx is success and its body is handed to onSuccess.
//   download: GET {scheme}://{host}/download/{key}, or GET {key} itself when the zone has no host;
//             the body is written to targetPath/targetName (through a ".tmp" file in the recorder
//             folder or beside the target), and onSuccess gets the status code and the file path.
// The tag of a transfer (the key) is what cancel takes; a cancelled transfer ends in onError.
// Over HTTPS the server's certificate is taken as it comes (as the app's own TrustAllCerts does):
// the storage host of this build is the stand-in on this machine, whose certificate is self-signed.
package com.pingan.iobs.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pingan.iobs.NetworkResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class RequestManager {
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 60000;
    private static final int BUFFER = 16 * 1024;
    private static final RequestManager INSTANCE = new RequestManager();

    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Transfer> running = new ConcurrentHashMap<String, Transfer>();
    private Context context;

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Uploads filePath as key into bucket; returns the tag that cancel takes. */
    public String uploadFile(String bucket, String key, String filePath, String token, String contentType,
                             Configuration config, RequestListener listener) {
        File file = new File(filePath);
        if (!file.isFile()) {
            throw new IllegalArgumentException("no file " + filePath);
        }
        Transfer transfer = new Transfer(key, listener);
        transfer.upload = true;
        transfer.bucket = bucket;
        transfer.file = file;
        transfer.token = token;
        transfer.contentType = TextUtils.isEmpty(contentType) ? "application/octet-stream" : contentType;
        transfer.config = config;
        start(transfer);
        return key;
    }

    /** Downloads key (a path under the zone's hosts, or a full URL) to targetPath/targetName. */
    public String downloadFile(String key, String targetPath, String targetName, Configuration config,
                               RequestListener listener) {
        Transfer transfer = new Transfer(key, listener);
        transfer.file = new File(targetPath, targetName);
        transfer.config = config;
        start(transfer);
        return key;
    }

    public void cancel(String tag) {
        Transfer transfer = tag != null ? running.get(tag) : null;
        if (transfer != null) {
            transfer.cancelled = true;
            HttpURLConnection connection = transfer.connection;
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void start(final Transfer transfer) {
        running.put(transfer.tag, transfer);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    transfer.run();
                } finally {
                    running.remove(transfer.tag);
                }
            }
        });
    }

    private static String path(String segment) throws IOException {
        return URLEncoder.encode(segment, "UTF-8").replace("+", "%20");
    }

    private static javax.net.ssl.SSLSocketFactory anyCertificate() throws IOException {
        try {
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(null, new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, null);
            return tls.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private class Transfer {
        final String tag;
        final RequestListener listener;
        boolean upload;
        String bucket;
        File file;
        String token;
        String contentType;
        Configuration config;
        volatile boolean cancelled;
        volatile HttpURLConnection connection;

        Transfer(String tag, RequestListener listener) {
            this.tag = tag;
            this.listener = listener;
        }

        void run() {
            String[] hosts = config.zone.hosts;
            String scheme = config.useHttps ? "https://" : "http://";
            IOException lastError = null;
            int tries = Math.max(1, hosts.length);
            for (int i = 0; i < tries && !cancelled; i++) {
                String url;
                try {
                    if (upload) {
                        if (hosts.length == 0) {
                            throw new IOException("no upload host");
                        }
                        url = scheme + hosts[i] + "/upload/" + path(bucket) + "/" + path(tag);
                    } else {
                        url = hosts.length == 0 ? tag : scheme + hosts[i] + "/download/" + tag;
                    }
                    if (upload) {
                        sendFile(url);
                    } else {
                        receiveFile(url);
                    }
                    return;
                } catch (IOException e) {
                    lastError = e;
                }
            }
            fail(cancelled ? "canceled" : String.valueOf(lastError != null ? lastError.getMessage() : "failed"), null);
        }

        private HttpURLConnection open(String url) throws IOException {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            if (c instanceof HttpsURLConnection) {
                ((HttpsURLConnection) c).setSSLSocketFactory(anyCertificate());
            }
            c.setConnectTimeout(CONNECT_TIMEOUT_MS);
            c.setReadTimeout(READ_TIMEOUT_MS);
            connection = c;
            return c;
        }

        private void sendFile(String url) throws IOException {
            HttpURLConnection c = open(url);
            try {
                long total = file.length();
                c.setRequestMethod("PUT");
                c.setDoOutput(true);
                c.setFixedLengthStreamingMode(total);
                c.setRequestProperty("Content-Type", contentType);
                if (token != null) {
                    c.setRequestProperty("Authorization", token);
                }
                InputStream in = new FileInputStream(file);
                try {
                    OutputStream out = c.getOutputStream();
                    copy(in, out, total);
                    out.close();
                } finally {
                    in.close();
                }
                int code = c.getResponseCode();
                if (code / 100 == 2) {
                    succeed(code, new String(readAll(c.getInputStream()), "UTF-8"));
                } else {
                    fail("HTTP " + code, new NetworkResponse(code, readAll(c.getErrorStream())));
                }
            } finally {
                c.disconnect();
            }
        }

        private void receiveFile(String url) throws IOException {
            HttpURLConnection c = open(url);
            try {
                int code = c.getResponseCode();
                if (code / 100 != 2) {
                    fail("HTTP " + code, new NetworkResponse(code, readAll(c.getErrorStream())));
                    return;
                }
                File dir = config.recorder != null ? config.recorder.directory : file.getParentFile();
                if (dir != null) {
                    dir.mkdirs();
                }
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                File part = new File(dir, file.getName() + ".tmp");
                InputStream in = c.getInputStream();
                OutputStream out = new FileOutputStream(part);
                try {
                    copy(in, out, c.getContentLength());
                } finally {
                    out.close();
                    in.close();
                }
                if (cancelled) {
                    part.delete();
                    throw new IOException("canceled");
                }
                if (file.exists()) {
                    file.delete();
                }
                if (!part.renameTo(file)) {
                    InputStream from = new FileInputStream(part);
                    OutputStream to = new FileOutputStream(file);
                    try {
                        copy(from, to, -1);
                    } finally {
                        to.close();
                        from.close();
                        part.delete();
                    }
                }
                succeed(code, file.getAbsolutePath());
            } finally {
                c.disconnect();
            }
        }

        private void copy(InputStream in, OutputStream out, long total) throws IOException {
            byte[] buffer = new byte[BUFFER];
            long done = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (cancelled) {
                    throw new IOException("canceled");
                }
                out.write(buffer, 0, n);
                long before = done * 100 / Math.max(1, total);
                done += n;
                if (total > 0 && done * 100 / total != before) {
                    progress(total, done);
                }
            }
        }

        private void progress(final double total, final double now) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(total, now);
                }
            });
        }

        private void succeed(final int code, final String response) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(code, response);
                }
            });
        }

        private void fail(final String message, final NetworkResponse response) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(message, response);
                }
            });
        }
    }
}
