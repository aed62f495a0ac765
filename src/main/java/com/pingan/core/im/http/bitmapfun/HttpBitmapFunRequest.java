/*
 * Downloads a URL into a given file and resumes from the file's current length. onPreExecute()
 * makes sure a regular file exists at the path. The connection hook then requests a byte range
 * starting at that length. onDoingExecute writes the body at that offset and posts progress as it
 * goes. The offset mHasDownload is shared by the two execute hooks, so the connection hook has to
 * run before onDoingExecute. onPostExecute closes the RandomAccessFile kept in the field.
 */
package com.pingan.core.im.http.bitmapfun;

import android.os.Handler;

import com.pingan.core.im.http.HttpRequest;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

public class HttpBitmapFunRequest extends HttpRequest {
    private File mFile;
    private RandomAccessFile mRandomAccessFile;
    private long mHasDownload;

    public HttpBitmapFunRequest(String url, File file, Handler uiHandler, String reqCode) {
        super(url, uiHandler, reqCode);
        this.mFile = file;
    }

    @Override
    public int getFirstLevel() {
        return 2;
    }

    @Override
    public long getReadTimeout() {
        return 40000;
    }

    @Override
    public long getConnectTimeout() {
        return 40000;
    }

    @Override
    public Object getParamData() throws Exception {
        return null;
    }

    @Override
    public HttpResponse onPreExecute() throws Exception {
        // A path that is not a regular file, such as a directory, is deleted so that createNewFile
        // below can make a plain file in its place.
        if (!mFile.isFile())
            mFile.delete();

        if (!mFile.exists()) {
            try {
                if (!mFile.createNewFile())
                    return new HttpBitmapFunResponse(mFile.length(), -1L, 4, this);
            } catch (Exception e) {
                return new HttpBitmapFunResponse(mFile.length(), -1L, 4, this);
            }
        }
        return null;
    }

    @Override
    public void onPreExecute(HttpURLConnection mUrlCollection) throws Exception {
        // The bytes already on disk are the resume offset, so an empty or new file sends no Range
        // header and gets the whole body.
        mHasDownload = mFile.length();
        if (mHasDownload > 0) {
            mUrlCollection.setRequestProperty("Range", "bytes=" + mHasDownload + "-");
        }
    }

    @Override
    public HttpResponse onDoingExecute(HttpURLConnection mUrlCollection) throws Exception {
        int code = mUrlCollection.getResponseCode();
        int mContentLength = mUrlCollection.getContentLength();

        // Data is written only when free space in the parent directory exceeds the reported body
        // length; otherwise status 4 is returned.
        if (FileUtil.getSDFreeSize(mFile.getParent()) > mContentLength) {
            // A 206 reply reports only the remaining bytes, so the offset is added to get the full
            // size: 1000 bytes on disk plus a Content-Length of 500 gives 1500. Any other code
            // means the whole body is coming, so writing restarts at 0.
            if (code == 206) { //断点
                if (mContentLength >= 0)
                    mContentLength += mHasDownload;
            } else {
                mHasDownload = 0;
            }

            InputStream in = mUrlCollection.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(in);
            mRandomAccessFile = new RandomAccessFile(mFile, "rw");
            // Truncating to the offset, which is 0 on a full restart, leaves no stale bytes past
            // the newly written data.
            mRandomAccessFile.setLength(mHasDownload);
            mRandomAccessFile.seek(mHasDownload);

            try {
                byte[] cache = new byte[1024];
                int len = 0;
                while ((len = bis.read(cache, 0, cache.length)) > 0) {
                    mHasDownload += len;
                    mRandomAccessFile.write(cache, 0, len);
                    postUploadProgress(mHasDownload, mContentLength);
                }
            } catch (SocketTimeoutException e) {
                // On a read timeout the bytes written so far stay in the file and status 6 is
                // returned, so the next run resumes from them.
                return new HttpBitmapFunResponse(mFile.length(), mContentLength, 6, this);
            } finally {
                if (mRandomAccessFile != null) {
                    mRandomAccessFile.close();
                }
                in.close();
                bis.close();
            }

            // When the length is unknown (-1) or 0, the final file length is reported as the
            // total.
            if (mContentLength == -1 || mContentLength == 0) {
                return new HttpBitmapFunResponse(mFile.length(), mFile.length(), 200, this);
            } else {
                return new HttpBitmapFunResponse(mFile.length(), mContentLength, 200, this);
            }
        } else {
            return new HttpBitmapFunResponse(mFile.length(), mContentLength, 4, this);
        }
    }

    @Override
    public void onPostExecute(boolean mUrlCollection) {
        if (mRandomAccessFile != null) {
            try {
                mRandomAccessFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public HttpResponse createErrorResponse(int code, HttpRequest request) {
        return new HttpBitmapFunResponse(-1, -1, -1, this);
    }

    @Override
    public int getRequestType() {
        return REQUEST_TYPE_ACTION;
    }
}
