/*
 * Wraps an OkHttp ResponseBody so that reading it counts bytes. source() lazily wraps the original
 * source once in a counting ForwardingSource, and after each read reportProgress is called with
 * the running total. The URL and the progress flag must be set before reading starts for any
 * report to be made.
 */
package com.garnonia.module.http;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Wraps an image response body to report download progress: when progress is wanted, each read
 * stores the percentage under the image URL in {@link PAImageListenerManager} and tells the
 * listener registered for that URL.
 */
public class PAImageResponseBody extends ResponseBody {

    private final ResponseBody responseBody;
    /**
     * Created once in source() and reused, so all callers read the same stream and the bytes are
     * counted once.
     */
    private BufferedSource bufferedSource;
    /**
     * volatile makes the values set by the setters visible to the thread that reads the body.
     */
    private volatile String url;
    private volatile boolean isNeedProgress;

    public PAImageResponseBody(ResponseBody responseBody) {
        this.responseBody = responseBody;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIsNeedProgress(boolean isNeedProgress) {
        this.isNeedProgress = isNeedProgress;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(progressSource(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source progressSource(Source source) {
        return new ForwardingSource(source) {
            // A running total for this one wrapped source.
            private long totalBytesRead;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // A read of -1 marks the end of the stream and adds nothing, but progress is still
                // reported with the final total.
                if (bytesRead != -1) {
                    totalBytesRead += bytesRead;
                }
                reportProgress(totalBytesRead);
                return bytesRead;
            }
        };
    }

    private void reportProgress(long bytesRead) {
        if (!isNeedProgress || url == null) {
            return;
        }
        // When the length is unknown (not above 0), no percentage is stored, but the listener is
        // still called with that total. Example: 50,000 of 200,000 bytes stores 25.
        long total = contentLength();
        if (total > 0) {
            PAImageListenerManager.addProgressByUrl(url, (int) (bytesRead * 100 / total));
        }
        PAImageProgressListener listener = PAImageListenerManager.findGlideProgressListener(url);
        if (listener != null) {
            listener.imageLoadProgress(url, total, bytesRead);
        }
    }
}
