/*
 * Holds the download state of one component and drives its transfer through the iobs
 * RequestManager. startDownloadCompent marks the proxy as downloading, builds the zip file name
 * and target path, and hands them to getFile, which splits the URL into a host zone and a relative
 * path for the request. DownLoadCompentRequestListener receives the result: on success it unpacks
 * the zip in a background task, then updates the four state flags, informs the listener and asks
 * ComponentController for the next download; on error it deletes the partial file. The listener is
 * held through a WeakReference, so a listener that is only referenced here can be collected, and
 * callbacks then go nowhere.
 */
package com.garnonia.mo.client.module.moworkmain.httpmanger;

import android.content.Context;
import android.text.TextUtils;

import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.lib.commutils.CommFileUtil;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.module.moworkmain.listener.onComponentDownLoadListener;
import com.garnonia.mo.client.module.moworkmain.util.ComponetUtil;
import com.garnonia.mo.client.plugin.navigation.Compant;
import com.pingan.core.im.log.PALog;
import com.pingan.iobs.NetworkResponse;
import com.pingan.iobs.http.Configuration;
import com.pingan.iobs.http.FileRecorder;
import com.pingan.iobs.http.RequestListener;
import com.pingan.iobs.http.RequestManager;
import com.pingan.iobs.http.Zone;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * <p>
 * 功能：组件下载请求代理类<br>
 */
public class ComponentDownloadProxy {

    /**
     * 进度提示时间
    */
    private static final long NOTIFY_TIME = 200;

    /**
     * 上一次更新时间
     */
    private long tempNotifyTime;

    /**
     * http
     */
    public static final String http = "http://";

    /**
     * https
     */
    public static final String https = "https://";

    /**
     * down
     */
    public static final String downloadStr = "/download/";
    /**
     * 下载失败标志
     */
    public boolean isDownLoadError = false;
    /**
     * 正在下载标志
     */
    public boolean isDownLoading = false;
    /**
     * 下载成功标志
     */
    public boolean isDownLoadSuccess = false;
    /**
     * 下载等待中标志
     */
    public boolean isDownLoadWaiting = false;
    /**
     * 下载Url
     */
    public String mDownLoadUrl;
    /**
     * 下载组件实体类
     */
    public Compant mCompant;
    /**
     * 下载组件监听
     */
    public WeakReference<onComponentDownLoadListener> listenerReference;

    /**
     * 下载组件代理类构造函数
     * @param component
     */
    public ComponentDownloadProxy(Compant component) {
        // All flags start false and no listener is set, so the controller treats a new proxy as
        // idle until it is started or marked waiting.
        this.mCompant = component;
    }

    /**
     * 重置下载组件标志
     */
    public void reset() {
        // Only the flags are cleared; the listener and the last request path are kept.
        isDownLoadError = false;
        isDownLoading = false;
        isDownLoadSuccess = false;
        isDownLoadWaiting = false;
    }

    /**
     * 设置下载组件监听
     * @param listener
     */
    public void setDownLoadListener(onComponentDownLoadListener listener) {
        // Passing null keeps the previous listener. ComponentController detaches a listener by
        // clearing listenerReference directly.
        if (listener != null) {
            listenerReference = new WeakReference<>(listener);
        }
    }

    /**
     * 开始下载组件
     * @param mContext
     */
    public void startDownloadCompent(Context mContext) {
        PALog.i(ComponentController.TAG, "startDownloadCompent,开始下载组件");
        // A second start while a transfer is running is ignored, so the same file is never
        // requested twice at once.
        if (isDownLoading) {
            PALog.i(ComponentController.TAG, "startDownloadCompent,组件正在下载,不能重复下载");
            return;
        }

        if (mCompant != null) {
            // The flags are set before the request, so the controller sees this proxy as busy even
            // if getFile fails synchronously; the onError callback then sets the error state.
            isDownLoading = true;
            isDownLoadWaiting = false;
            isDownLoadError = false;
            isDownLoadSuccess = false;

            // This local value holds the full URL and shadows the field. getFile later stores only
            // the relative path in the field.
            String mDownLoadUrl = mCompant.getDownloadUrl();
            // substring(1) drops the first character of the sub path, so a sub path "/abc" gives
            // "abc.zip" in the SD card root.
            String pageZipName = mCompant.getSub_path().substring(1) + ".zip";
            String packageZipSdPath = CommFileUtil.getSDCardPath() + File.separator;
            getFile(mDownLoadUrl, packageZipSdPath, pageZipName, new DownLoadCompentRequestListener(mDownLoadUrl, pageZipName, packageZipSdPath, mContext, mCompant));

        }

    }

    /**
     * 从网络下载文件到指定目录
     * @param resourceUrl
     * @param targetPath
     * @param targetName
     * @param listener
     */
    public void getFile(String resourceUrl, String targetPath,
                        String targetName, RequestListener listener) {
        try {

            if (!TextUtils.isEmpty(resourceUrl)) {
                String host = "";
                int index = resourceUrl.indexOf(downloadStr);
                if (index > http.length() || index > https.length()) {
                    if (resourceUrl.contains(http)) {
                        host = resourceUrl.substring(http.length(), index);
                    } else {
                        host = resourceUrl.substring(https.length(), index);
                    }
                }

                Zone newZone = null;
                // Without a host, Zone.b is used; otherwise a zone is built from that single host.
                if (TextUtil.isEmpty(host)) {
                    newZone = Zone.b;
                } else {
                    newZone = new Zone(new String[]{host});
                }

                Configuration configRecorder = new Configuration.Builder()
                        .zone(newZone)
                        .recorder(new FileRecorder(CommFileUtil.getSDCardPath()))
                        .build();

                this.mDownLoadUrl = resourceUrl;
                // Without "/download/", the full URL is passed on unchanged; otherwise only the
                // rest after it is used.
                if (index > -1) {
                    this.mDownLoadUrl = resourceUrl.substring(index + downloadStr.length(), resourceUrl.length());
                }

                // The request is identified by the same string that cancelDownLoad later passes to
                // cancel.
                RequestManager.getInstance().downloadFile(this.mDownLoadUrl, targetPath, targetName, configRecorder, listener);
            } else if (listener != null) {
                // An empty URL goes through onError, so the proxy ends in the error state instead
                // of staying marked as downloading.
                listener.onError("download url is empty", null);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions thrown while setting up the request also reach onError.
            if (listener != null) {
                listener.onError(e.getMessage(), null);
            }
        }
    }

    /**
     * 取消下载
     */
    public void cancelDownLoad() {

        // Before any getFile call the path is null, so nothing is cancelled. The flags are not
        // changed here.
        if (!TextUtils.isEmpty(mDownLoadUrl)) {
            RequestManager.getInstance().cancel(mDownLoadUrl);
        }
    }

    /**
     * 组件下载监听类
     */
    private class DownLoadCompentRequestListener implements RequestListener {
        /**
         * 下载Url字符串
         */
        String packageZipUrl;
        /**
         * 下载组件zip名字
         */
        String pageZipName;
        /**
         * 下载组件Zip包路径
         */
        String packageZipSdPath;
        /**
         * 全局上下文
         */
        Context context;
        /**
         * 当前下载组件实体
         */
        Compant compant;

        /**
         * 构造函数
         * @param packageZipUrl
         * @param pageZipName
         * @param packageZipSdPath
         * @param context
         * @param compant
         */
        public DownLoadCompentRequestListener(String packageZipUrl, String pageZipName, String packageZipSdPath, Context context, Compant compant) {
            this.packageZipUrl = packageZipUrl;
            this.pageZipName = pageZipName;
            this.packageZipSdPath = packageZipSdPath;
            this.context = context;
            this.compant = compant;

        }

        @Override
        public void onSuccess(int code, String message) {

            // Unpacking runs in doInBackground, and the flags and callbacks are updated in the
            // task's onSuccess.
            MoAsyncTask<Void, Void, Boolean> task = new MoAsyncTask<Void, Void, Boolean>(new MoAsyncTask.Tracker()) {
                @Override
                protected Boolean doInBackground(Void... params) {
                    // A response code other than 200 is handled like a failed unpack, leaving the
                    // proxy in the error state.
                    if (200 == code) {
                        File pageZip = new File(packageZipSdPath + pageZipName);
                        try {
                            // Only an IOException is caught here; any other exception is not
                            // turned into false.
                            ComponetUtil.movePackageFiles(context, pageZip, compant);
                            return true;
                        } catch (IOException e) {
                            PALog.e(ComponentController.TAG, "组件下载成功,解压失败!!组件名字:" + compant.getC_title());
                            e.printStackTrace();
                        }
                    }

                    return false;
                }

                @Override
                protected void onSuccess(Boolean result) {
                    if (result) {
                        //解压成功
                        ComponentController.getInstance().removeUpdateCompent(compant.getSubUnit());
                        isDownLoadSuccess = true;
                        isDownLoading = false;
                        isDownLoadWaiting = false;
                        isDownLoadError = false;
                        // The weak reference may already be cleared, so the listener is checked
                        // before each call.
                        if (listenerReference != null && listenerReference.get() != null) {
                            listenerReference.get().onDownLoadSuccess();
                        }
                        //回调自动切换下一个组件下载
                        ComponentController.getInstance().onDownLoadNext();

                    } else {
                        isDownLoadSuccess = false;
                        isDownLoading = false;
                        isDownLoadWaiting = false;
                        isDownLoadError = true;
                        //下载成功，但是解压失败
                        Compant compent = ComponentController.getInstance().getCompentByUpdateList(compant.getSubUnit());
                        if (compent != null) {
                            if (listenerReference != null && listenerReference.get() != null) {
                                listenerReference.get().onDownLoadError();
                            }
                        } else {
                            //组件已被隐藏
                            ComponentController.getInstance().removeDownloadManager(compant.getSubUnit());
                            ComponentController.getInstance().onDownLoadNext();
                        }
                    }
                }
            };

            task.executeParallel();
            return;
        }


        @Override
        public void onProgress(double sumLen, double curLen) {
            // Updates closer than 200 ms to the last one sent are dropped. Because tempNotifyTime
            // starts at 0, the first update always passes.
            long curTime = System.currentTimeMillis();
            long differTime = curTime - tempNotifyTime;
            if (differTime >= NOTIFY_TIME) {//间隔达到200毫秒才发送通知给观察者
                tempNotifyTime = System.currentTimeMillis();
            } else {
                return;
            }
            // For example, 512 of 2048 gives (512 × 100) / 2048 = 25.
            int percent = (int) ((curLen * 100) / sumLen);
            // Each reported update reasserts the downloading state, which overrides a reset made
            // while the transfer is still running.
            isDownLoadWaiting = false;
            isDownLoadSuccess = false;
            isDownLoading = true;
            isDownLoadError = false;

            if (listenerReference != null && listenerReference.get() != null) {
                listenerReference.get().onDownLoadProgress(percent);
            }
        }

        @Override
        public void onError(String errMsg, NetworkResponse response) {
            PALog.i(ComponentController.TAG, "下载组件:" + "失败:" + errMsg);
            File localFile = new File(packageZipSdPath + pageZipName);
            // The partial zip is deleted so that a retry writes a fresh file.
            if (localFile.exists()) {
                //下载出错时删除文件
                localFile.delete();
            }

            isDownLoadSuccess = false;
            isDownLoadWaiting = false;
            isDownLoading = false;
            isDownLoadError = true;

            // As with a failed unpack, a component that is still listed only reports the error,
            // while one that is no longer listed is removed and the next download starts.
            Compant compent = ComponentController.getInstance().getCompentByUpdateList(compant.getSubUnit());
            if (compent != null) {
                //该组件没有被隐藏,可重试下载
                if (listenerReference != null && listenerReference.get() != null) {
                    listenerReference.get().onDownLoadError();
                }
            } else {
                //组件已被隐藏,移出下载队列,下载下一个组件
                ComponentController.getInstance().removeDownloadManager(compant.getSubUnit());
                ComponentController.getInstance().onDownLoadNext();
            }
        }

    }


}
