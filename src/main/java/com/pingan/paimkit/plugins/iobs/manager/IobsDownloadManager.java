/*
 * downloadFile wraps the key, type and message id in a request, and the base class fetches a token
 * for that key on a pool thread. executeAction then hands the token's URL to the iobs
 * RequestManager and relays the library's callbacks to the listener. The singleton keeps no
 * per-download state, because each download gets its own callback object.
 */
package com.pingan.paimkit.plugins.iobs.manager;

import android.text.TextUtils;

import com.pingan.core.im.utils.PATokenManager;
import com.pingan.iobs.NetworkResponse;
import com.pingan.iobs.http.Configuration;
import com.pingan.iobs.http.FileRecorder;
import com.pingan.iobs.http.RequestListener;
import com.pingan.iobs.http.RequestManager;
import com.pingan.iobs.http.Zone;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.common.util.FileKitUtil;
import com.pingan.paimkit.module.chat.http.HttpUploadOrDownload;
import com.pingan.paimkit.plugins.iobs.IobsRequest;
import com.pingan.paimkit.plugins.iobs.IobsResponse;
import com.pingan.paimkit.plugins.iobs.listener.IobsResultListener;

import java.io.File;

/**
 * Downloads the file of a message: the download token holds the file's URL, and the file goes to
 * the user's cache folder of its type; the listener gets the local path.
 */
public class IobsDownloadManager extends IobsBaseManager {

    /**
     * Volatile, so the double-checked locking in getInstace never hands out a half-built instance.
     */
    private static volatile IobsDownloadManager downloadManager;

    private IobsDownloadManager() {
        // In download mode, the base class passes the file key when it asks for the token.
        opType = PATokenManager.Token.OPERATION_TYPE_DOWNLOAD;
    }

    public static IobsDownloadManager getInstace() {
        if (downloadManager == null) {
            synchronized (IobsDownloadManager.class) {
                // Checked again under the lock, so two threads that both saw null still build only
                // one instance.
                if (downloadManager == null) {
                    downloadManager = new IobsDownloadManager();
                }
            }
        }
        return downloadManager;
    }

    /**
     * @param fileKey  the file's key (as the sender's upload reported it)
     * @param fileType "1" image, "2" voice, "3" video, other files otherwise
     */
    public void downloadFile(String fileKey, String fileType, IobsResultListener resultListener, String msgId) {
        IobsRequest request = new IobsRequest();
        request.setFilePath(fileKey);
        request.setFileType(fileType);
        request.setMsgId(msgId);
        request(resultListener, request);
    }

    @Override
    protected void executeAction(PATokenManager.Token token, final IobsResultListener resultListener, IobsRequest iobsRequest) {
        String url = token.getToken();
        // An empty token leaves no URL, so it is reported like a missing token.
        if (TextUtils.isEmpty(url)) {
            resultListener.onError("", new IobsResponse(IobsResponse.CODE_NO_TOKEN));
            return;
        }
        File dir = new File(getTargetDir(iobsRequest.getFileType()));
        FileKitUtil.checkDirectory(dir);
        // The local name is the key's last path segment: key "a/b/v.spx" gives "v.spx". Keys that
        // share that segment therefore share one file.
        String name = new File(iobsRequest.getFilePath()).getName();
        final String target = new File(dir, name).getAbsolutePath();
        try {
            // Unlike getConfiguration, this has no hosts, and the recorder points at the target
            // folder rather than the temp folder.
            Configuration config = new Configuration.Builder().zone(new Zone(new String[0]))
                    .recorder(new FileRecorder(dir.getAbsolutePath())).build();
            String tag = RequestManager.getInstance().downloadFile(url, dir.getAbsolutePath(), name, config, new RequestListener() {
                // The last percentage sent for this download, starting at 0.
                private int lastProgress;

                @Override
                public void onSuccess(int responseCode, String response) {
                    resultListener.onSucess(target);
                }

                @Override
                public void onProgress(double total, double now) {
                    // For example, 300 of 1000 gives 30, and an unknown total gives 0.
                    int progress = total > 0 ? (int) (now / total * 100) : 0;
                    // Only jumps of more than 5 are sent: from 0, 5 is held back and 6 is sent.
                    // After 95 has been sent, a final 100 is not sent.
                    if (progress - lastProgress > 5) {
                        lastProgress = progress;
                        resultListener.onProgress(progress);
                    }
                }

                @Override
                public void onError(String message, NetworkResponse networkResponse) {
                    resultListener.onError(message, new IobsResponse(networkResponse == null
                            ? IobsResponse.CODE_NO_RESPONSE : networkResponse.statusCode));
                }
            });
            // The tag is stored only when a message id is given, so downloads without one are not
            // registered in HttpUploadOrDownload.
            if (!TextUtils.isEmpty(iobsRequest.getMsgId())) {
                HttpUploadOrDownload.addRequestTag(iobsRequest.getMsgId(), tag);
            }
        } catch (Exception e) {
            // Failures in building the configuration or starting the download land here, and no
            // tag is stored for them.
            resultListener.onError("", new IobsResponse(IobsResponse.CODE_NO_RESPONSE));
        }
    }

    /**
     * Picks the folder by the PATokenManager file-type constant, and types that match none go to
     * the general file folder. An empty path falls back to a "download" folder in the context's
     * cache directory.
     */
    private static String getTargetDir(String fileType) {
        String dir;
        if (PATokenManager.Token.UPLOAD_FILE_TYPE_IMAGE.equals(fileType)) {
            dir = FileKitUtil.getUserImageCacheDir(PMDataManager.getInstance().getUsername());
        } else if (PATokenManager.Token.UPLOAD_FILE_TYPE_SOUND.equals(fileType)) {
            dir = FileKitUtil.getUserRecordCacheDir();
        } else if (PATokenManager.Token.UPLOAD_FILE_TYPE_VIDEO.equals(fileType)) {
            dir = FileKitUtil.RESOURCE_USER_VIDEO_CACHE_PATH;
        } else {
            dir = FileKitUtil.RESOURCE_USER_FILE_CACHE_PATH;
        }
        if (TextUtils.isEmpty(dir)) {
            dir = new File(PMDataManager.getInstance().getContext().getCacheDir(), "download").getAbsolutePath();
        }
        return dir;
    }
}
