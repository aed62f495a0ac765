/*
 * Checks a server for a newer app version, turns the response into a cached UpgradeData holding
 * version, prompt, URL, local APK path and an upgrade state, then downloads and installs that APK.
 * One shared instance comes from a lazily loaded holder class. parseNewVersionResponse writes the
 * cached upgradeData that startDownLoadAPK later reads, so a check must succeed before a download
 * can start. Manual checks run on a background task and report status codes to a one-off listener,
 * while automatic checks run on the calling thread and notify weakly held listeners. Downloads
 * also run on the calling thread and can be stopped through a volatile flag.
 */
package com.garnonia.mo.client.plugin.upgrade;

import android.text.TextUtils;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.OkHttpInstrumentation;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.plugin.upgrade.bean.AppUpgradeBaseVersionBean;
import com.garnonia.mo.client.plugin.upgrade.bean.UpgradeData;
import com.garnonia.mo.client.plugin.upgrade.bean.UpgradeInfoResult;
import com.garnonia.mo.client.plugin.upgrade.http.UpgradeHttpManager;
import com.garnonia.mo.client.plugin.upgrade.listener.OnApkDownLoadListener;
import com.garnonia.mo.client.plugin.upgrade.listener.OnCheckRequestListener;
import com.garnonia.mo.client.plugin.upgrade.listener.OnUpgradeListener;
import com.garnonia.mo.client.plugin.upgrade.utils.UpgradeAppUtil;
import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.log.PALog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 检查App升级工具类
 * 一般只要检查是否升级app 返回UpgradeData大部分就已足够
 * 当需要检查时调用 
 */
@Instrumented
public class UpgradeAppManager {

    /**
     * Used for both the connect and read timeouts of the download client, in milliseconds, so 10
     * seconds each.
     */
    private static final int DEFAULT_TIMEOUT = 10000;
    public static final String TAG = "UpgradeAppManager";
    /**
     * 建议升级
     */
    public static final int STATUS_UPGRADE_ADVISE = 0;
    /**
     * 必须升级
     */
    public static final int STATUS_UPGRADE_FORCE = 1;
    /**
     * 无需升级
     */
    public static final int STATUS_UPGRADE_NOTHING = 2;
    /**
     * 正在进行版本检查
     */
    public static final int UPGRADE_REQUEST_CHECKING = 10;
    /**
     * 版本检查失败
     */
    public static final int UPGRADE_REQUEST_FAILD = 11;
    /**
     * 版本检查成功
     */
    public static final int UPGRADE_REQUEST_SUCCESS = 12;
    /**
     * 保存一份升级数据对象
     */
    public UpgradeData upgradeData;
    /**
     * Set to the wall-clock time in milliseconds after every check, manual or automatic, whether
     * or not parsing produced data.
     */
    public long mLastCheckTime;

    /**
     * Lets only one manual check run at a time; it is set on the caller's thread and cleared only
     * in the background task's onSuccess callback.
     */
    private boolean isUserChecking = false;
    /**
     * 升级监听保存列表
     */

    private CopyOnWriteArrayList<WeakReference<OnUpgradeListener>> mUpgradeListeners = new CopyOnWriteArrayList<WeakReference<OnUpgradeListener>>();

    /**
     * 静态内部类持有单例的引用
     */
    private static class Holder {
        /**
         * The JVM loads Holder on the first getInstance call, so the instance is created then,
         * once, without explicit locking.
         */
        public static UpgradeAppManager instance = new UpgradeAppManager();
    }

    private UpgradeAppManager() {

    }

    public static UpgradeAppManager getInstance() {
        return Holder.instance;
    }

    /**
     * 增加接口监听
     *
     * @param upgradeListener
     */

    public void addUpgradeListener(OnUpgradeListener upgradeListener){
        // Only a weak reference is kept, so the caller must hold its own strong reference or
        // notifyNewVersion will silently skip the listener; adding the same listener twice stores
        // two entries.
        WeakReference<OnUpgradeListener> wr = new WeakReference<OnUpgradeListener>(upgradeListener);
        mUpgradeListeners.add(wr);

    }

    /**
     * 取消接口监听
     * @param upgradeListener
     */
    public void removeUpgradeListener(OnUpgradeListener upgradeListener){
        // A CopyOnWriteArrayList iterates over a snapshot, so removing inside the loop does not
        // disturb iteration; entries whose referent was already collected stay in the list.
        for(WeakReference<OnUpgradeListener> wr : mUpgradeListeners){
            if(null != wr && wr.get() == upgradeListener){
                mUpgradeListeners.remove(wr);
            }
        }
    }

    /**
     * 手动请求新版本
     * 检查结果回调{@link OnCheckRequestListener}
     *
     * @param listener
     */
    public void sendNewVersionRequestByUser(final OnCheckRequestListener listener) {
        //未在检查时才发起请求
        if(!isUserChecking){
            //设置正在检查状态
            isUserChecking = true;
            // CHECKING is reported synchronously on the caller's thread, before the background
            // task starts.
            if(listener != null){
                listener.onCheckReqeust(UPGRADE_REQUEST_CHECKING);
            }
            new MoAsyncTask<Void, Void, Void>(new MoAsyncTask.Tracker()) {

                @Override
                protected Void doInBackground(Void... params) {
                    // This runs off the caller's thread, and parseNewVersionResponse also caches
                    // the result in this.upgradeData for manual checks.
                    UpgradeHttpManager upgradeHttpManager = new UpgradeHttpManager();
                    UpgradeInfoResult upgradeInfoResult = upgradeHttpManager.getNewVersionInfo();
                    UpgradeData upgradeData = parseNewVersionResponse(upgradeInfoResult);
                    mLastCheckTime = System.currentTimeMillis();
                    // SUCCESS or FAILD is reported from the background thread, so a listener that
                    // touches UI must switch threads itself; SUCCESS only means parsing produced
                    // data, not that a newer version exists.
                    if(null != listener){
                        if(null != upgradeData ){
                            listener.onCheckReqeust(UPGRADE_REQUEST_SUCCESS);
                        } else {
                            listener.onCheckReqeust(UPGRADE_REQUEST_FAILD);
                        }
                    }
                    return null;
                }

                /**
                 * 手动点击 取消正在检查状态
                 * @param result void
                 */
                @Override
                protected void onSuccess(Void result) {
                    super.onSuccess(result);
                    // Until this runs, further calls to sendNewVersionRequestByUser do nothing.
                    isUserChecking = false;
                }


            }.executeParallel();
        }
    }

    /**
     * 自动请求新版本 有新版本时回调{@link OnUpgradeListener}
     */
    public void sendNewVersionRequestByAuto() {

        // The request and the parsing both run on the calling thread.
        String versionName = UpgradeAppUtil.getAppVersionName();
        UpgradeHttpManager upgradeHttpManager = new UpgradeHttpManager();
        UpgradeInfoResult upgradeInfoResult = upgradeHttpManager.getNewVersionInfo();

        UpgradeData upgradeData = parseNewVersionResponse(upgradeInfoResult);
        mLastCheckTime = System.currentTimeMillis();
        // The installed name and the server version are compared as plain strings, so any
        // difference, even an older server version, triggers notification; upgradeState is not
        // consulted here.
        if(null != upgradeData && !versionName.equals(upgradeData.version)){
            notifyNewVersion(upgradeData);
        }

    }



    /**
     * 解析返回请求 封装为升级数据对象 
     *
     * @param upgradeInfoResult {@link UpgradeInfoResult}
     * @return UpgradeData
     */
    public UpgradeData parseNewVersionResponse(UpgradeInfoResult upgradeInfoResult) {
        UpgradeData upgradeData = null;
        //请求信息错误
        if (upgradeInfoResult == null || upgradeInfoResult.body == null || upgradeInfoResult.body.baseVersion == null) {
            // A null result, body or baseVersion returns null and leaves the cached upgradeData
            // untouched.
            return upgradeData;
        }
        if (null != upgradeInfoResult) {
            PALog.i(TAG, "升级信息请求结果:" + upgradeInfoResult);
            //解析body信息 封装为UpgradeData对象
            upgradeData = new UpgradeData();
            AppUpgradeBaseVersionBean bodyInfo = upgradeInfoResult.body.baseVersion;
            // Unlike the null case above, a missing version, URL or status also clears the cache,
            // so a later startDownLoadAPK reports failure.
            if(TextUtils.isEmpty(bodyInfo.version) || TextUtils.isEmpty(bodyInfo.updateUrl) ||
                    TextUtils.isEmpty(bodyInfo.updateStatus)){
                PALog.i(TAG,"升级信息请求返回版本号或下载地址为空");
                this.upgradeData = null;
                return null;
            }
            try {
                upgradeData.version = bodyInfo.version;
                upgradeData.prompt = bodyInfo.property;
                upgradeData.url = bodyInfo.updateUrl;
                // getUpdateStatus can overwrite prompt and url here when the installed version is
                // below the server's minimum version.
                upgradeData.upgradeState = getUpdateStatus(upgradeInfoResult,upgradeData,bodyInfo);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                // A version or status that is not numeric after dots are removed falls back to no
                // upgrade instead of failing the parse.
                upgradeData.upgradeState = STATUS_UPGRADE_NOTHING;
            }
            //封装本地下载地址
            upgradeData.downFilePath = UpgradeAppUtil.getAppDownLoadPath() + File.separator + "pamo" + upgradeData.version + ".apk";
            //缓存upgradeData
            saveUpgradeData(upgradeData);
        }
        // The returned object is the same one now held in the cache.
        return upgradeData;
    }

    /**
     * 获得升级状态
     * @param upgradeInfoResult
     * @param upgradeData
     * @param bodyInfo
     * @return
     */
    private int getUpdateStatus(UpgradeInfoResult upgradeInfoResult,UpgradeData upgradeData, AppUpgradeBaseVersionBean bodyInfo){
        /**
         * 优先检查服务器返回的包版本号是否高于本版本号  若不高于 则无需升级 直接返回
         */
        if(!TextUtils.isEmpty(bodyInfo.version)){
            int npVersionCode = UpgradeAppUtil.getAppVersionCode();
            // Dots are removed and the digits read as one integer, for example "2.1.3" gives 213;
            // if the installed version code is at least that, no upgrade is needed.
            int serverVersionCode = Integer.parseInt(bodyInfo.version.replace(".", ""));
            if(npVersionCode >= serverVersionCode){
                return STATUS_UPGRADE_NOTHING;
            }
        }
        /**
         * 以下根据版本号判断，并处理低版本强制升级
         */
        int upgradeState = STATUS_UPGRADE_FORCE;
        //升级状态
        String versionName = UpgradeAppUtil.getAppVersionName();
        // The server status uses the same codes as the STATUS_UPGRADE constants; a value of 1
        // skips the checks below and stays forced.
        int upgradeForce = Integer.parseInt(bodyInfo.updateStatus);
        if(!(STATUS_UPGRADE_FORCE == upgradeForce)){
            //如果有特殊版本号 更新的话 走特殊
            String specialVersion = bodyInfo.specialVersion;
            // specialVersion is matched by substring containment of the installed name, so a value
            // such as "1.0.1,1.0.2" forces an upgrade for either name.
            if(!TextUtils.isEmpty(specialVersion) && specialVersion.contains(versionName)){
                upgradeState = STATUS_UPGRADE_FORCE;
            } else{
                // Otherwise the server status is used as it stands, and the minimum-version check
                // below can still raise it to forced.
                upgradeState = upgradeForce;
                if(null != upgradeInfoResult.body.minVersion){
                    if(!TextUtils.isEmpty(upgradeInfoResult.body.minVersion.version)){
                        String minVersion = upgradeInfoResult.body.minVersion.version.replace(".", "");
                        int minVersionCode = Integer.parseInt(minVersion);
                        //旧版本
                        int oldVersionCode = Integer.parseInt(versionName.replace(".", ""));
                        if(oldVersionCode < minVersionCode){
                            //强制升级
                            upgradeData.url = bodyInfo.updateUrl;
                            upgradeData.prompt = AppGlobal.getInstance()
                                    .getApplicationContext().getString(R.string.app_upgrade_for_low_version);
                            // Set only on this path, so it marks upgrades forced by the minimum
                            // version rather than by the server status or specialVersion.
                            upgradeData.isMinVersionUpgrade = true;
                            upgradeState = STATUS_UPGRADE_FORCE;
                        }
                    }

                }
            }
        }
        return upgradeState;

    }


    /**
     * 缓存一份UpgradeData
     *
     * @param upgradeData UpgradeData
     */
    public void saveUpgradeData(UpgradeData upgradeData) {
        // A null never replaces the cache; only the empty-field branch of parseNewVersionResponse
        // and clearInstance clear it.
        if (null != upgradeData) {
            this.upgradeData = upgradeData;
        }
    }

    /**
     * 清空当前单例数据
     */
    public void clearInstance() {
        if (null != this.upgradeData) {
            upgradeData = null;
        }
        // Live listeners are removed too, so callers must register again after clearing.
        mUpgradeListeners.clear();
        /**
         * 重置停止标志位
         */
        isStopDownLoadAPK = false;
        //置空弱引用
        if(null != downloadListener){
            downloadListener = null;
        }
    }

    /**
     * 当版本升级时 接口回调
     */
    public void notifyNewVersion(UpgradeData updateData){
        // Callbacks run on whatever thread calls this method, and entries whose referent was
        // collected are skipped.
        for(WeakReference<OnUpgradeListener> wr : mUpgradeListeners){
            if(null != wr && null != wr.get()){
                wr.get().onUpgradeNewVersion(updateData);
            }
        }
    }

    /**APK下载相关 ********************************************************/
    /**
     * ApK下载监听 回调上报进度及状态
     */
    private WeakReference<OnApkDownLoadListener> downloadListener;

    /**
     * 由Manager直接控制开始 及 停止下载
     * 此处存放停下载标志位
     */

    private volatile boolean isStopDownLoadAPK = false;
    /**
     * Replaces any earlier download listener, so only one listener receives progress and result
     * callbacks.
     */
    public void setDownloadListener(OnApkDownLoadListener currentListener) {
        downloadListener = new WeakReference<OnApkDownLoadListener>(currentListener);
    }

    /**
     * The whole download runs on this thread, so callers are expected to call it off the main
     * thread. Resetting the flag first keeps a stop issued earlier from cancelling this download.
     */
    public void startDownLoadAPK() {
        //重置停止标志位
        isStopDownLoadAPK = false;
        //url
        if(null != upgradeData && !TextUtils.isEmpty(upgradeData.url) && !TextUtils.isEmpty(upgradeData.downFilePath)){
            final File file = new File(upgradeData.downFilePath);
            downloadAPk(upgradeData,file);
        } else{
            PALog.i(TAG,"app下载地址或本地存储地址为空!");
            if(null != downloadListener && null != downloadListener.get()){
                downloadListener.get().onApkDownLoadFaild();
            }
        }
    }

    /**
     * 下载暂停
     */
    public void stopDownLoadAPK(){
        PALog.i(TAG,"stopDownLoadAPK 停止下载APK~");
        // The flag is read only between chunk reads in downloadAPk, so the download ends after the
        // current read returns.
        isStopDownLoadAPK = true;
    }




    /**
     * 开始下载APK   
     *
     * @param file
     */
    private boolean downloadAPk(UpgradeData upgradeData,final File file) {
        String downAPKPath = upgradeData.url;
        FileOutputStream os = null;
        InputStream is = null;
        try {
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                    .readTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                    .build();
            Request request = new Request.Builder().url(downAPKPath).build();
            Call call = null;
            // A client built just above always passes this check, so the call is created through
            // the instrumentation helper.
            if (okHttpClient instanceof OkHttpClient) {
                call = OkHttpInstrumentation.newCall3(okHttpClient, request);
            } else {
                call = okHttpClient.newCall(request);
            }

            Response response = call.execute();
            // A non-2xx response is closed, any file already at the target path is deleted and
            // failure is reported.
            if (response == null || !response.isSuccessful()) {
                if (response != null) {
                    response.close();
                }
                if (file.exists()) {
                    file.delete();
                }
                //下载通知界面显示失败
                if(null != downloadListener && null != downloadListener.get()){
                    downloadListener.get().onApkDownLoadFaild();
                }
                return false;
            }
            ResponseBody body = response.body();
            // contentLength is -1 when the length is unknown; then no progress is reported, but
            // bytes are still written.
            long totalLength = body.contentLength();
            is = body.byteStream();
            if (!file.exists()) {
                file.createNewFile();
            }
            // Opening the stream truncates any earlier partial file, so each start writes again
            // from byte zero.
            os = new FileOutputStream(file);
            /** TODO 是否适合用死的10K 应为okhttp支持获取文件大小
             */
            byte[] bytes = new byte[10*1024];
            // 当前读取位置
            long currentLength = 0;
            // 上次的更新进度
            int lastPos = 0;
            // 实际长度
            int realLength = -1;
            // The stop flag is checked after each read and before writing; a stopped download
            // reports failure and keeps the partially written file.
            while ((realLength = is.read(bytes)) != -1) {
                //停止下载
                if(isStopDownLoadAPK){
                    if(null != downloadListener && null != downloadListener.get()){
                        downloadListener.get().onApkDownLoadFaild();
                    }
                    PALog.i(TAG,"apk暂停下载");
                    return false;
                }
                os.write(bytes, 0, realLength);
                currentLength += realLength;
                if (totalLength <= 0) {
                    continue;
                }
                // The percent is computed in long arithmetic and then cast, for example 5,242,880
                // of 20,971,520 bytes gives 25; a callback fires only when it rises by at least
                // one.
                int pos = (int)(100 * currentLength / totalLength);
                if (pos - lastPos < 1) {
                    continue;
                }
                if(null != downloadListener && null != downloadListener.get()){
                    downloadListener.get().onApkProgress(pos);
                }
                lastPos = pos;
            }
            // Success is only logged when no listener is set, and the install below runs either
            // way.
            if(null != downloadListener && null != downloadListener.get()){
                PALog.i(TAG,"apk下载成功,回调UI");
                downloadListener.get().onApkDownLoadSuccess();
            } else {
                PALog.i(TAG,"apk下载成功,listener为空,无法回调UI");
            }

            //下载完成后安装
            UpgradeAppUtil.installAPK(AppGlobal.getInstance().getApplicationContext(), upgradeData, upgradeData.downFilePath);

                        return true;
        } catch (IOException e) {
            e.printStackTrace();
            PALog.i(TAG,"apk下载失败,IO异常:" + e.getMessage());
            if (file.exists()) {
                file.delete();
            }
            //下载通知界面显示失败
            if(null != downloadListener && null != downloadListener.get()){
                downloadListener.get().onApkDownLoadFaild();
            }
            return false;
        } finally {
            // Streams are closed quietly, so a close error cannot change the returned result.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }


}
