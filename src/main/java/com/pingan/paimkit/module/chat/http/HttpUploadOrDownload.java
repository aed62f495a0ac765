/*
 * Uploads and downloads chat media files through one of two transfer paths, and reflects each
 * transfer's progress and outcome in the chat message, the chat manager and any registered UI
 * listener. Three static maps, keyed by message packet ID, are shared by every instance: current
 * progress percentages, weakly held ProgressNotifyListener objects, and request tags for
 * cancelling. The by-type entry points fetch a PATokenManager token on a pool thread. A token of
 * type MY_SERVER sends the transfer through HttpConnector; any other token, or none, uses the Iobs
 * upload and download managers. The listener inner classes then set the message's isUpload state,
 * persist it through updateMessageAll and call the chat manager and the registered listener.
 */
package com.pingan.paimkit.module.chat.http;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pingan.core.im.http.HttpConnector;
import com.pingan.core.im.http.HttpRequest;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.download.HttpDownloadRequest;
import com.pingan.core.im.http.download.HttpDownloadResponse;
import com.pingan.core.im.http.download.HttpFileDownloadRequest;
import com.pingan.core.im.http.listener.HttpProgressListener;
import com.pingan.core.im.http.listener.HttpSimpleListener;
import com.pingan.core.im.http.upload.HttpFileUploadRequest;
import com.pingan.core.im.http.upload.HttpUploadResponse;
import com.pingan.core.im.http.util.FileUtil;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.PATokenManager;
import com.pingan.core.im.utils.ThreadPools;
import com.pingan.iobs.http.RequestManager;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.garnonia.lib.commutils.CommHandlerUtil;
import com.pingan.paimkit.common.util.FileKitUtil;
import com.pingan.paimkit.module.chat.ChatUtil;
import com.pingan.paimkit.module.chat.PublicAccountUrlAdapter;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageAudio;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageImage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNetData;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageVideo;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;
import com.pingan.paimkit.plugins.iobs.IobsResponse;
import com.pingan.paimkit.plugins.iobs.listener.IobsResultListener;
import com.pingan.paimkit.plugins.iobs.manager.IobsDownloadManager;
import com.pingan.paimkit.plugins.iobs.manager.IobsUploadManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

public class HttpUploadOrDownload {
    private static final String TYPE_IOBS = "IOBS";
    /**
     * Token type that selects the HttpConnector path. It is compared case-insensitively, so any
     * other type, TYPE_IOBS included, goes to the Iobs managers.
     */
    private static final String TYPE_MY_SERVER = "MY_SERVER";
    /**
     * 存放上传进度监听器
     */
    private static volatile ConcurrentHashMap<String, WeakReference<ProgressNotifyListener>> mListenerMap = new ConcurrentHashMap<String, WeakReference<ProgressNotifyListener>>();
    /**
     * 存放当前上传进度
     */
    private static volatile ConcurrentHashMap<String, Integer> mProgressMap = new ConcurrentHashMap<String, Integer>();
    /**
     * 请求TAG(key-消息PackId，value-请求TAG)
     */
    private static ConcurrentHashMap<String,String> mRequestMap = new ConcurrentHashMap<String,String>();

    /**
     * 上传监听器
     */
    UploadHttpListener uploadHttpListener;

    /**
     * 下载监听器
     */
    DownloadHttpSimpleListener downloadHttpSimpleListener;

    /**
     * 聊天信息管理器
     */
    private final PMChatBaseManager mChatManager;
    /**
     * Handler bound to the main looper, handed to each HttpConnector request through setHandler.
     */
    private Handler handler = new CommHandlerUtil.StaticHandler(Looper.getMainLooper(), null);

    /**
     * Listeners use this manager to send the message to the server and to report transfer success
     * or failure. Persisting goes through the static PMChatBaseManager.getInstace() instead.
     */
    public HttpUploadOrDownload(PMChatBaseManager manager) {
        mChatManager = manager;
    }

    /**
     * 判断是否上传中/下载中
     */
    public static boolean isExistProgress(String msgPackId) {
        // A key exists from the moment a listener is built until removeProgress is called. Upload
        // success re-puts 100 after removing the key, and download success never removes it, so a
        // finished transfer still reports true.
        return mProgressMap.containsKey(msgPackId);
    }

    /**
     * 获取当前/下载中文件的进度
     */
    public static int getCurrentProgress(String msgPackId) {
        Integer progress = mProgressMap.get(msgPackId);
        // Unknown IDs and transfers that have just started both read as 0.
        return progress != null ? progress : 0;
    }

    /**
     * 添加请求监听器
     */
    public static void addProgressListener(String msgPackId, ProgressNotifyListener listener) {
        // Only a weak reference is stored, so the caller must keep its own strong reference or
        // notifications stop once the listener is collected. An empty ID or a null listener is
        // ignored. Adding again for the same ID replaces the earlier listener.
        if (!TextUtils.isEmpty(msgPackId) && listener != null)
            mListenerMap.put(msgPackId, new WeakReference<ProgressNotifyListener>(listener));
    }

    /**
     * 获取请求监听器
     *
     * @param msgPackId
     * @return
     */
    public ProgressNotifyListener getNotifyListener(String msgPackId) {
        // Yields null when there is no entry or when the referent has already been collected.
        return mListenerMap.containsKey(msgPackId) ? mListenerMap.get(msgPackId).get() : null;
    }

    /**
     * 删除请求监听器
     */
    public static void removeListener(String msgPackId) {
        if (!TextUtils.isEmpty(msgPackId)) {
            // clear() also empties the reference that listener classes may have cached in their
            // notifyListener field.
            WeakReference<ProgressNotifyListener> remove = mListenerMap.remove(msgPackId);
            if (remove != null)
            remove.clear();
        }
    }

    /**
     * 移除进度
     *
     * @param msgPackId
     */
    public static void removeProgress(String msgPackId) {
        if (!TextUtils.isEmpty(msgPackId)) {
            // Once the key is gone, getCurrentProgress returns 0 and the upload onProgress guards
            // skip every further update for this ID.
            mProgressMap.remove(msgPackId);
        }
    }

    /**
     * 添加请求TAG
     *
     * @param tag
     */
    public static void addRequestTag(String msgPackId, String tag) {
        // A null ID is ignored. A null tag makes ConcurrentHashMap.put throw NullPointerException.
        if (msgPackId!=null){
            mRequestMap.put(msgPackId,tag);
        }
    }

    /**
     * 取消请求
     *
     * @param msgPackId 本地消息ID
     */
    public static void cancleRquest(String msgPackId) {
        // Passes the stored tag to RequestManager.cancel and leaves the map entry in place.
        if (mRequestMap.containsKey(msgPackId)){
            RequestManager.getInstance().cancel(mRequestMap.get(msgPackId));
        }
    }



    /**
     * http 上传文件
     *
     * @param tag
     * @param url
     * @param sampleId
     */
    public void httpUploadFile(String tag, int url, ChatMessageNetData sampleId) {
        // "3" is kept for any url value other than 1 or 2, and tag is then uploaded unchanged.
        String contentFileType = "3";
        // 1-图片 2-语音
        if (1 == url) {
            // When url is 1 the message must be a ChatMessageImage, or the cast throws
            // ClassCastException.
            ChatMessageImage imageDetail = (ChatMessageImage) sampleId;
            String executePath = null;
            // Reuses an already processed file that still exists on disk, so a retry skips bitmap
            // processing. Otherwise onPreExecuteBitmap builds a new file from the source path,
            // with the original flag set when getOriginal() is "1", and the result is saved on the
            // message for the next attempt.
            if (!TextUtils.isEmpty(imageDetail.getExecutePath()) && FileUtil.isExists(imageDetail.getExecutePath())) {
                executePath = imageDetail.getExecutePath();
            } else {
                executePath = IobsUploadManager.getInstace().onPreExecuteBitmap(tag, "1".equals(imageDetail.getOriginal()));
                imageDetail.setExecutePath(executePath);
            }
            // The processed file is uploaded, not the source path.
            tag = executePath;
            contentFileType = "1";
        } else if (2 == url) {
            contentFileType = "2";
            ChatMessageAudio audioDetail = (ChatMessageAudio) sampleId;
            // Audio uses the overload that also takes the record type, then returns early.
            // Building UploadHttpListener puts progress 0 and isUpload 2 before the upload starts.
            // The uploadHttpListener field is replaced on every call.
            IobsUploadManager.getInstace().uploadFile(audioDetail.getRecordType(), tag, contentFileType, uploadHttpListener = new UploadHttpListener(sampleId),sampleId.getMsgPacketId());
            return;
        }

        // Images and other types end here, with the message packet ID as the last argument.
        IobsUploadManager.getInstace().uploadFile(tag, contentFileType, uploadHttpListener = new UploadHttpListener(sampleId),sampleId.getMsgPacketId());
    }

    /**
     * http 上传文件
     *
     * @param tag
     * @param fileType
     * @param describe
     * @param sampleId
     */
    public void httpUploadFileByIobs(String tag, String fileType, String describe, final HttpSimpleListener sampleId) {
        // Adapts Iobs callbacks to HttpSimpleListener. Progress is dropped. Success becomes a 200
        // response whose file name and download URL are both the returned url. An error becomes
        // state -1. tag is passed both as the file and as the final argument, where the chat
        // upload paths pass the packet ID.
        IobsUploadManager.getInstace().uploadFile(tag, fileType, describe, new IobsResultListener() {
            @Override
            public void onProgress(double percent) {

            }

            @Override
            public void onSucess(String url) {
                if (sampleId != null) {
                    HttpUploadResponse response = new HttpUploadResponse(200, null);
                    response.setmFileName(url);
                    response.setDownloadUrl(url);
                    sampleId.onHttpFinish(response);
                }

            }

            @Override
            public void onError(String arg0, IobsResponse arg1) {
                if (sampleId != null)
                    sampleId.onHttpFinish(new HttpUploadResponse(-1, null));

            }

        }, tag);
    }

    /**
     * 上传文件通过lass
     *
     * @param tag
     * @param url
     * @param sampleId
     */
    private void httpUploadFileByLass(String tag, int url, ChatMessageNetData sampleId) {
        // The mapping here is 3 to "3", 1 to "1" and anything else to "2", so its default differs
        // from httpUploadFile, which defaults to "3".
        String contentFileType = "2";
        // 3-视频 1-图片
        if (3 == url) {
            contentFileType = "3";
        } else if (1 == url) {
            contentFileType = "1";
        }
        // Authenticated with the token manager. The outcome arrives in PublicUploadHttpListener,
        // whose constructor already puts progress 0 and isUpload 2.
        HttpFileUploadRequest request = new HttpFileUploadRequest(PMDataManager.getInstance().getContext(), tag, contentFileType, PATokenManager.getInstance());
        request.setHttpListener(new PublicUploadHttpListener(sampleId));
        request.setHandler(handler);
        HttpConnector.sendHttpRequest(request);
    }

    /**
     * 上传文件通过lass
     *
     * @param tag
     * @param type
     * @param describe
     * @param sampleId
     */
    private void httpUploadFileByLass(String tag, String type, String describe, final HttpSimpleListener sampleId) {
        // type and describe are forwarded unchanged, and the caller's listener receives the raw
        // HttpConnector response.
        HttpFileUploadRequest request = new HttpFileUploadRequest(PMDataManager.getInstance().getContext(), tag, type, describe, PATokenManager.getInstance());
        request.setHttpListener(sampleId);
        request.setHandler(handler);
        HttpConnector.sendHttpRequest(request);
    }

    /**
     * 下载文件
     *
     * @param tag
     * @param url
     * @param sampleId
     */
    public void httpDownFile(String tag, int url, ChatMessageNetData sampleId) {
        // Values that ChatUtil.isUrl accepts are rewritten by switchFileUrl and fetched over plain
        // HTTP. Every other value is treated as an Iobs file key.
        if (ChatUtil.isUrl(tag)) {
            httpDownPublicAccountFile(PublicAccountUrlAdapter.switchFileUrl(tag), url, sampleId);
        } else {
            // Without a packet ID nothing is started and no callback ever fires, so the message
            // state stays unchanged.
            if (!TextUtils.isEmpty(sampleId.getMsgPacketId())) {
                // The int type is sent as its decimal string, for example 3 becomes "3".
                IobsDownloadManager.getInstace().downloadFile(tag, "" + url, downloadHttpSimpleListener = new DownloadHttpSimpleListener(sampleId),sampleId.getMsgPacketId());
            }
        }
    }

    /**
     * http 下载公众号文件
     *
     * @param tag
     * @param type
     * @param baseChatMessage
     */
    public void httpDownPublicAccountFile(final String tag, final int type, final ChatMessageNetData baseChatMessage) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Cache directory by type: 3 uses the video directory, 1 the image directory,
                // anything else the record directory.
                String cachePath = FileKitUtil.RESOURCE_USER_RECORD_CACHE_PATH;
                if (3 == type) {
                    cachePath = FileKitUtil.RESOURCE_USER_VIDEO_CACHE_PATH;
                } else if (1 == type) {
                    cachePath = FileKitUtil.RESOURCE_USER_IMAGE_CACHE_PATH;
                }
                // If the chosen directory is empty or the shared static ROOT_PATH is unset, this
                // recomputes ROOT_PATH and falls back to a per-user temp directory, creating it.
                // For user u1 that is ROOT_PATH/u1/temp.
                if (TextUtils.isEmpty(cachePath) || FileKitUtil.ROOT_PATH == null) {
                    FileKitUtil.ROOT_PATH = FileKitUtil.getAppStorageDir(PMDataManager.getInstance().getContext());
                    cachePath = FileKitUtil.ROOT_PATH + File.separator + PMDataManager.getInstance().getUsername() + File.separator + "temp";
                    File file = new File(cachePath);
                    file.mkdirs();
                }
                // A plain HttpDownloadRequest with no token, unlike httpDownloadFileByLass. It
                // runs on the pool thread inside doInBackground.
                HttpDownloadRequest request = new HttpDownloadRequest(PMDataManager.getInstance().getContext(), tag, cachePath);
                request.setHttpListener(new PublicAccountDownloadHttpListener(baseChatMessage));
                request.setHandler(handler);
                HttpConnector.sendHttpRequest(request);
                return null;
            }
        }.executeOnExecutor(ThreadPools.THREAD_POOL_EXECUTOR);
    }

    /**
     * @param tag
     * @param type
     * @param baseChatMessage
     */
    private void httpDownloadFileByLass(final String tag, final int type, final ChatMessageNetData baseChatMessage) {
        // Uses the same directory selection as httpDownPublicAccountFile, but the request is
        // authenticated with the token manager. Results go to the same
        // PublicAccountDownloadHttpListener, which keys updates by getMsgFrom.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                String cachePath = FileKitUtil.RESOURCE_USER_RECORD_CACHE_PATH;
                if (3 == type) {
                    cachePath = FileKitUtil.RESOURCE_USER_VIDEO_CACHE_PATH;
                } else if (1 == type) {
                    cachePath = FileKitUtil.RESOURCE_USER_IMAGE_CACHE_PATH;
                }
                if (TextUtils.isEmpty(cachePath) || FileKitUtil.ROOT_PATH == null) {
                    FileKitUtil.ROOT_PATH = FileKitUtil.getAppStorageDir(PMDataManager.getInstance().getContext());
                    cachePath = FileKitUtil.ROOT_PATH + File.separator + PMDataManager.getInstance().getUsername() + File.separator + "temp";
                    File file = new File(cachePath);
                    file.mkdirs();
                }
                HttpFileDownloadRequest request = new HttpFileDownloadRequest(PMDataManager.getInstance().getContext(), tag, cachePath, PATokenManager.getInstance());
                request.setHttpListener(new PublicAccountDownloadHttpListener(baseChatMessage));
                request.setHandler(handler);
                HttpConnector.sendHttpRequest(request);
                return null;
            }
        }.executeOnExecutor(ThreadPools.THREAD_POOL_EXECUTOR);
    }


    /**
     * 下载文件
     *
     * @param url
     * @param type
     * @param baseChatMessage
     */
    public void downloadHttpFileByType(final String url, final int type, final ChatMessageNetData baseChatMessage) {
        // Works in two phases: the token lookup runs in doInBackground, and the routing runs in
        // onPostExecute on the main thread. The chosen download method is therefore started from
        // the main thread.
        new AsyncTask<Void, Void, PATokenManager.Token>() {

            @Override
            protected PATokenManager.Token doInBackground(Void... voids) {
                // The first argument is "1" here and "0" in both upload paths. type is passed as a
                // decimal string and url as the file.
                PATokenManager.Token token = PATokenManager.getInstance().getTokenByIQ("1", true, String.valueOf(type), "", url, null);
                return token;
            }

            @Override
            protected void onPostExecute(PATokenManager.Token token) {
                super.onPostExecute(token);
                if (token != null) {
                    // Only a MY_SERVER token takes the HttpConnector route. Any other type, and
                    // also a null token, falls through to httpDownFile.
                    if (TYPE_MY_SERVER.equalsIgnoreCase(token.getType())) {
                        httpDownloadFileByLass(url, type, baseChatMessage);
                    } else {
                        httpDownFile(url, type, baseChatMessage);
                    }
                } else {
                    httpDownFile(url, type, baseChatMessage);
                }
            }
        }.executeOnExecutor(ThreadPools.THREAD_POOL_EXECUTOR);
    }

    /**
     * 上传文件
     *
     * @param url
     * @param type
     * @param baseChatMessage
     */
    public void uploadHttpFileByType(final String url, final int type, final ChatMessageNetData baseChatMessage) {
        // Unlike the download path, the routing happens inside doInBackground. httpUploadFile,
        // including its bitmap preprocessing, therefore runs on the pool thread.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                // The token is requested with the message's int type as a string, and the same url
                // is then used as the upload source path.
                PATokenManager.Token token = PATokenManager.getInstance().getTokenByIQ("0", true, String.valueOf(type), "0", url, null);
                if (token != null) {
                    if (TYPE_MY_SERVER.equalsIgnoreCase(token.getType())) {
                        httpUploadFileByLass(url, type, baseChatMessage);
                    } else {
                        httpUploadFile(url, type, baseChatMessage);
                    }
                } else {
                    httpUploadFile(url, type, baseChatMessage);
                }
                return null;
            }
        }.executeOnExecutor(ThreadPools.THREAD_POOL_EXECUTOR);
    }

    /**
     * 上传更新文件
     *
     * @param url
     * @param httpListener
     */
    public void updateHttpFile(final String url, final String type, final String bucketName, final HttpSimpleListener httpListener) {
        new AsyncTask<Void, Void, PATokenManager.Token>() {

            @Override
            protected PATokenManager.Token doInBackground(Void... voids) {
                // The string type is passed to the token lookup and then to the upload method
                // unchanged.
                PATokenManager.Token token = PATokenManager.getInstance().getTokenByIQ("0", true, type, "0", url, null);
                if (token != null) {
                    if (TYPE_MY_SERVER.equalsIgnoreCase(token.getType())) {
                        httpUploadFileByLass(url, type, bucketName, httpListener);
                    } else {
                        httpUploadFileByIobs(url, type, bucketName, httpListener);
                    }
                } else {
                    // With no token, failure (-1) is reported straight away on the pool thread,
                    // not through the main-looper handler.
                    httpListener.onHttpFinish(new HttpUploadResponse(-1, null));
                }
                return null;
            }
        }.executeOnExecutor(ThreadPools.THREAD_POOL_EXECUTOR);

    }

    /**
     * 上传进度通知监听器
     */
    public interface ProgressNotifyListener {
        /**
         * 通知当前进度
         *
         * @param msgPackId 消息Pack ID
         * @param percent  进度百分比
         */
        public void notifyProgress(String msgPackId, float percent);

        /**
         * 任务执行成功回调
         *
         * @param msgPackId 消息Pack ID
         * @param url      执行成功返回的地址
         */
        public void onSuccess(String msgPackId, String url);

        /**
         * 任务执行失败回调
         *
         * @param msgPackId 消息Pack ID
         */
        public void onError(String msgPackId);
    }

    /**
     * 默认上传进度监听器
     */
    public class UploadHttpListener implements IobsResultListener {
        /**
         * 聊天信息的基本打包信息
         */
        private ChatMessageNetData chatMessageNetData;

        /**
         * 构造函数
         *
         * @param chatMessageNetData 聊天信息的基本打包信息
         */
        public UploadHttpListener(ChatMessageNetData chatMessageNetData) {
            this.chatMessageNetData = chatMessageNetData;
            // Registering the transfer must happen before any callback, because onProgress only
            // updates IDs that are present in mProgressMap. isUpload 2 marks the upload as in
            // progress.
            mProgressMap.put(chatMessageNetData.getMsgPacketId(), 0);
            // 2-上传中
            chatMessageNetData.setIsUpload(2);
        }

        /**
         * Holds the last lookup from mListenerMap. It is fetched again before every notification,
         * so a listener re-registered mid-transfer is picked up.
         */
        private WeakReference<ProgressNotifyListener> notifyListener;//进度监听器

        /**
         * 进度回调
         *
         * @param percent
         */
        @Override
        public void onProgress(double percent) {
            // Any exception from the lookup or from the UI listener is logged under uploadTrace
            // and not passed back to the Iobs manager.
            try {
                Integer  tempProgress = mProgressMap.get(this.chatMessageNetData.getMsgPacketId());
                // Progress only rises, in whole percents. With 12 stored, 12.7 truncates to 12 and
                // is skipped, while 13.1 stores 13 and notifies with the raw 13.1. A missing entry
                // (removed or failed) stops all updates.
                if (tempProgress != null && (int) percent > tempProgress ){
                    mProgressMap.put(this.chatMessageNetData.getMsgPacketId(), (int) percent);
                    notifyListener = mListenerMap.get(this.chatMessageNetData.getMsgPacketId());
                    if (notifyListener != null && notifyListener.get() != null)
                        notifyListener.get().notifyProgress(this.chatMessageNetData.getMsgPacketId(), (float) percent);
                }
            } catch (Exception e) {
                PALog.e("uploadTrace", e.toString());
            }
        }

        /**
         * 成功回调
         *
         * @param download_url
         */
        @Override
        public void onSucess(String download_url) {
            // The key is removed first and re-put as 100 at the end. A reader in between sees no
            // transfer, and afterwards getCurrentProgress reports 100.
            removeProgress(this.chatMessageNetData.getMsgPacketId());
            this.chatMessageNetData.setIsUpload(1);
            this.chatMessageNetData.setmUrlPath(download_url);
            // The chat message is sent to the server only now, once the upload has produced the
            // download URL that was just set.
            mChatManager.sendChatMessageToServer(chatMessageNetData);
            PMChatBaseManager.getInstace().updateMessageAll(this.chatMessageNetData.getChatSessionUsername(), this.chatMessageNetData);
            mProgressMap.put(this.chatMessageNetData.getMsgPacketId(), 100);
            notifyListener = mListenerMap.get(this.chatMessageNetData.getMsgPacketId());
            if (notifyListener != null && notifyListener.get() != null)
            notifyListener.get().onSuccess(this.chatMessageNetData.getMsgPacketId(), download_url);
        }

        /**
         * 错误回调
         *
         * @param fileUrl
         * @param state
         */
        @Override
        public void onError(String fileUrl, IobsResponse state) {
            // On failure the progress entry is dropped, so getCurrentProgress returns 0. The
            // registered ProgressNotifyListener is not called on this path.
            removeProgress(this.chatMessageNetData.getMsgPacketId());
            this.chatMessageNetData.setMsgState(BaseChatMessage.MsgState.MSG_STATE_FAILED);
            this.chatMessageNetData.setIsUpload(-1);
            PMChatBaseManager.getInstace().updateMessageAll(this.chatMessageNetData.getChatSessionUsername(), this.chatMessageNetData);
            mChatManager.updateTransmissionFailed(this.chatMessageNetData.getChatSessionJid(), this.chatMessageNetData.getMsgPacketId(), this.chatMessageNetData);
        }
    }

    /**
     * 默认下载监听器
     */
    private class DownloadHttpSimpleListener implements IobsResultListener {
        /**
         * 聊天信息的基本打包信息
         */
        private ChatMessageNetData chatMessageNetData;

        /**
         * 构造函数
         *
         * @param chatMessageNetData 聊天信息的基本打包信息
         */
        public DownloadHttpSimpleListener(ChatMessageNetData chatMessageNetData) {
            this.chatMessageNetData = chatMessageNetData;
            // Unlike the upload listeners, isUpload is not changed when a download starts; only
            // progress 0 is registered.
            mProgressMap.put(this.chatMessageNetData.getMsgPacketId(), 0);
        }

        private WeakReference<ProgressNotifyListener> notifyListener;//进度监听器

        /**
         * 进度回调函数
         *
         * @param percent
         */
        @Override
        public void onProgress(double percent) {
            Integer tempProgress = mProgressMap.get(this.chatMessageNetData.getMsgPacketId());
            // Throttles notifications to steps of more than 5 whole percent. With 0 stored, 5.9
            // truncates to 5, and 5 - 0 is not > 5, so it is skipped; 6.2 stores 6 and notifies.
            if ( tempProgress != null && ( (int) percent - tempProgress ) > 5) {
                mProgressMap.put(this.chatMessageNetData.getMsgPacketId(), (int) percent);
                notifyListener = mListenerMap.get(this.chatMessageNetData.getMsgPacketId());
                if (notifyListener != null && notifyListener.get() != null)
                    notifyListener.get().notifyProgress(this.chatMessageNetData.getMsgPacketId(), (float) percent);
            }
        }

        /**
         * 成功回调
         *
         * @param fileUrl
         */
        @Override
        public void onSucess(String fileUrl) {
            // 100 is stored and never removed here, so isExistProgress keeps returning true for a
            // finished download.
            mProgressMap.put(this.chatMessageNetData.getMsgPacketId(), 100);
            // 3 marks a completed download; image messages get 6 instead.
            this.chatMessageNetData.setIsUpload(3);
            // 图片消息使用单独的下载完成状态
            if (BaseChatMessage.MsgContentType.CONTENT_TYPE_IMAGE == this.chatMessageNetData.getMsgContentType()) {
                this.chatMessageNetData.setIsUpload(6);
            }
            // For a video message, a returned path ending in "vimage100" is stored as the
            // thumbnail. Every other result becomes the local file path.
            if (fileUrl.endsWith("vimage100") && this.chatMessageNetData instanceof ChatMessageVideo) {
                ((ChatMessageVideo) chatMessageNetData).setmThumbnailPath(fileUrl);
            } else {
                this.chatMessageNetData.setmLocalPath(fileUrl);
            }
            // The message is persisted under the session username, and the manager is then told of
            // success under the session JID.
            PMChatBaseManager.getInstace().updateMessageAll(this.chatMessageNetData.getChatSessionUsername(), this.chatMessageNetData);
            mChatManager.updateTransmissionSuccess(this.chatMessageNetData.getChatSessionJid(), this.chatMessageNetData.getMsgPacketId(), this.chatMessageNetData);
            notifyListener = mListenerMap.get(this.chatMessageNetData.getMsgPacketId());
            if (notifyListener != null && notifyListener.get() != null)
            notifyListener.get().onSuccess(this.chatMessageNetData.getMsgPacketId(), fileUrl);

        }

        /**
         * 失败回调
         *
         * @param fileUrl
         * @param state
         */
        @Override
        public void onError(String fileUrl, IobsResponse state) {
            // A failure on a video that already has a thumbnail path is ignored completely,
            // leaving the progress entry, the message state and the listeners untouched.
            if (!(this.chatMessageNetData instanceof ChatMessageVideo)
                    || TextUtils.isEmpty(((ChatMessageVideo) chatMessageNetData).getmThumbnailPath())) {
                removeProgress(this.chatMessageNetData.getMsgPacketId());
                this.chatMessageNetData.setMsgState(BaseChatMessage.MsgState.MSG_STATE_FAILED);
                this.chatMessageNetData.setIsUpload(-1);
                // 图片消息使用单独的下载失败状态
                if (BaseChatMessage.MsgContentType.CONTENT_TYPE_IMAGE == this.chatMessageNetData.getMsgContentType()) {
                    // Image messages get the failure state 7 instead of -1.
                    this.chatMessageNetData.setIsUpload(7);
                }
                PMChatBaseManager.getInstace().updateMessageAll(this.chatMessageNetData.getChatSessionUsername(), this.chatMessageNetData);
                mChatManager.updateTransmissionFailed(this.chatMessageNetData.getChatSessionJid(), this.chatMessageNetData.getMsgPacketId(), this.chatMessageNetData);
                notifyListener = mListenerMap.get(this.chatMessageNetData.getMsgPacketId());
                // Unlike the upload listeners, a failed download also calls the UI listener's
                // onError.
                if (notifyListener != null && notifyListener.get() != null)
                    notifyListener.get().onError(this.chatMessageNetData.getMsgPacketId());
            }
        }
    }

    /**
     * 默认上传进度监听器
     */
    private class PublicUploadHttpListener implements HttpProgressListener {
        /**
         * 聊天信息的基本打包信息
         */
        private ChatMessageNetData chatMessageNetData;

        /**
         * 构造函数
         *
         * @param chatMessageNetData 聊天信息的基本打包信息
         */
        public PublicUploadHttpListener(ChatMessageNetData chatMessageNetData) {
            this.chatMessageNetData = chatMessageNetData;
            // Same registration as UploadHttpListener: progress 0 and isUpload 2 before the
            // request completes.
            mProgressMap.put(this.chatMessageNetData.getMsgPacketId(), 0);
            this.chatMessageNetData.setIsUpload(2);
        }

        private WeakReference<ProgressNotifyListener> notifyListener;//进度监听器

        @Override
        public void onHttpFinish(HttpResponse response) {
            // Success needs both state 200 and an HttpUploadResponse. A 200 of any other response
            // type is handled as a failure.
            if (response.getStateCode() == 200 && response instanceof HttpUploadResponse) {
                // Same order as UploadHttpListener.onSucess: the key is removed, the state and URL
                // are set, the message is sent and persisted, and only then is 100 stored and the
                // listener told.
                removeProgress(this.chatMessageNetData.getMsgPacketId());
                this.chatMessageNetData.setIsUpload(1);
                HttpUploadResponse uploadResponse = (HttpUploadResponse) response;
                this.chatMessageNetData.setmUrlPath(uploadResponse.getDownloadUrl());
                mChatManager.sendChatMessageToServer(chatMessageNetData);
                PMChatBaseManager.getInstace().updateMessageAll(this.chatMessageNetData.getChatSessionUsername(), this.chatMessageNetData);
                mProgressMap.put(this.chatMessageNetData.getMsgPacketId(), 100);
                notifyListener = mListenerMap.get(this.chatMessageNetData.getMsgPacketId());
                if (notifyListener != null && notifyListener.get() != null)
                    notifyListener.get().onSuccess(this.chatMessageNetData.getMsgPacketId(), uploadResponse.getDownloadUrl());
            } else {
                // This path mirrors UploadHttpListener.onError and likewise does not call the UI
                // listener.
                removeProgress(this.chatMessageNetData.getMsgPacketId());
                this.chatMessageNetData.setMsgState(BaseChatMessage.MsgState.MSG_STATE_FAILED);
                this.chatMessageNetData.setIsUpload(-1);
                PMChatBaseManager.getInstace().updateMessageAll(this.chatMessageNetData.getChatSessionUsername(), this.chatMessageNetData);
                mChatManager.updateTransmissionFailed(this.chatMessageNetData.getChatSessionJid(), this.chatMessageNetData.getMsgPacketId(), this.chatMessageNetData);
            }
        }

        @Override
        public void onHttpBegin(HttpRequest request) { //上传开始
        }

        @Override
        public void onProgress(HttpRequest request, float percent, long completedByte, long totalByte) { //上传进度回调
            try {
                Integer tempProgress = mProgressMap.get(this.chatMessageNetData.getMsgPacketId());
                // percent is already a float and is passed through unchanged. Progress is stored
                // as the truncated whole percent and only ever increases.
                if ( tempProgress != null && (int) percent > tempProgress) {
                    mProgressMap.put(this.chatMessageNetData.getMsgPacketId(), (int) percent);
                    notifyListener = mListenerMap.get(this.chatMessageNetData.getMsgPacketId());
                    if (notifyListener != null && notifyListener.get() != null)
                        notifyListener.get().notifyProgress(this.chatMessageNetData.getMsgPacketId(), percent);
                }
            } catch (Exception e) {
                PALog.e("uploadTrace", e.toString());
            }
        }

    }

    /**
     * 默认下载监听器
     */
    private class PublicAccountDownloadHttpListener implements HttpSimpleListener {
        /**
         * 聊天信息的基本打包信息
         */
        private ChatMessageNetData chatMessageNetData;

        /**
         * 构造函数
         *
         * @param chatMessageNetData 聊天信息的基本打包信息
         */
        public PublicAccountDownloadHttpListener(ChatMessageNetData chatMessageNetData) {
            // No progress entry is created, so isExistProgress stays false for these downloads and
            // no ProgressNotifyListener is ever called.
            this.chatMessageNetData = chatMessageNetData;
        }

        @Override
        public void onHttpFinish(HttpResponse response) {
            // Success needs state 200 and an HttpDownloadResponse. The saved file path becomes the
            // local path, and isUpload is 3 even for image messages.
            if (response.getStateCode() == 200 && response instanceof HttpDownloadResponse) {
                String fileUrl = ((HttpDownloadResponse) response).getFilePath();
                this.chatMessageNetData.setIsUpload(3);
                this.chatMessageNetData.setmLocalPath(fileUrl);
                // getMsgFrom is used both as the username for persisting and as the JID for the
                // manager callback.
                PMChatBaseManager.getInstace().updateMessageAll(this.chatMessageNetData.getMsgFrom(), this.chatMessageNetData);
                mChatManager.updateTransmissionSuccess(this.chatMessageNetData.getMsgFrom(), this.chatMessageNetData.getMsgPacketId(), this.chatMessageNetData);
            } else {
                // Any other response marks the message failed with isUpload -1, for images too,
                // and is persisted and reported under getMsgFrom.
                this.chatMessageNetData.setMsgState(BaseChatMessage.MsgState.MSG_STATE_FAILED);
                this.chatMessageNetData.setIsUpload(-1);
                PMChatBaseManager.getInstace().updateMessageAll(this.chatMessageNetData.getMsgFrom(), this.chatMessageNetData);
                mChatManager.updateTransmissionFailed(this.chatMessageNetData.getMsgFrom(), this.chatMessageNetData.getMsgPacketId(), this.chatMessageNetData);
            }
        }

    }
}
