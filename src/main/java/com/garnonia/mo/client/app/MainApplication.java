/*
 * Application subclass that sets up the process: MultiDex is installed before onCreate, and
 * onCreate picks the chat kit configuration and crash recovery for the loaded environment. When
 * Tools.isCurrentAppProcess is true, it also sets up screenshot and clipboard observers, the map
 * SDK and location service, image loaders and chat notification routing. Other start-up work runs
 * on ThreadPools, some of it after short sleeps. Two separate activity start/stop counters track
 * visibility. appCount removes the screenshot and clipboard observers at zero, and refCount starts
 * DaemonService when no activity is started and stops it when one starts. The static getInstance
 * returns the object stored in onCreate.
 */
package com.garnonia.mo.client.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.multidex.MultiDex;

import com.baidu.mapapi.SDKInitializer;
import com.bonree.agent.android.Bonree;
import com.iflytek.cloud.SpeechUtility;
import com.garnonia.mo.client.base.ProcessorListener;
import com.garnonia.mo.client.commons.keeplive.foreground.DaemonService;
import com.garnonia.mo.client.commons.utils.ClipBoardObserver;
import com.garnonia.mo.client.commons.utils.ScreenshotContentObserver;
import com.garnonia.mo.client.module.main.MessageNotifyManager;
import com.garnonia.mo.client.module.main.imnotify.processor.ImMessageNotifyManager;
import com.garnonia.mo.client.module.mochat.util.FileUiUtil;
import com.garnonia.mo.client.plugin.maplocation.LocationService;
import com.garnonia.module.paimageload.PAImage;
import com.pingan.bitmapfun.util.PAImageFetcher;
import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.ConfigEnum;
import com.pingan.core.im.http.util.Tools;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.ThreadPools;
import com.pingan.iobs.http.RequestManager;
import com.pingan.paimkit.PAIMKitInfo;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;
import com.tencent.smtt.sdk.QbSdk;
import com.zxy.recovery.core.Recovery;

import java.lang.reflect.Method;

import mabeijianxi.camera.VCamera;

public class MainApplication extends Application implements Application.ActivityLifecycleCallbacks{
    private static final String TAG = MainApplication.class.getSimpleName();

    public static boolean isRestartApp = false;
    /**
     * Filled in onCreate from the manifest meta-data keys "versionMi" and "isBeta"; both stay 0
     * when the package lookup fails or a key is absent.
     */
    public static int isAppBuildVersion = 0;
    public static int isBeta = 0;
    private ProcessorListener processorListener;
    /**
     * Assigned at the start of onCreate; getInstance returns null before that.
     */
    private static MainApplication mInstance;
    private int refCount = 0;// 定义一个计数器，记录打开Activity的个数
    /**
     * Holds the handler created in onCreate when running in the app process; otherwise it stays
     * null unless setHandler is called.
     */
    private Handler mHandler = null;
    private String imgNum;
    private String savePath;
    private boolean is_real;
    private boolean is_flag;

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setImgNum(String imgNum) {
        this.imgNum = imgNum;
    }
    public void setHandler(Handler handler){
        this.mHandler = handler;
    }
    public Handler getHandler(){
        return this.mHandler;
    }

    public ProcessorListener getProcessorListener() {
        return processorListener;
    }

    public void setProcessorListener(ProcessorListener processorListener) {
        this.processorListener = processorListener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is stored before any SDK setup, so getInstance returns this object from
        // here on.
        mInstance = this;
        // This registers the anonymous appCount callbacks; the call at 385 registers this class's
        // own refCount callbacks, and both stay active.
        registerLifeCycleCallback();
        // The environment must be loaded first, because the branches below and several SDK calls
        // read it.
        MoEnvironment.getInstance().load(getApplicationContext());
        AppGlobal.getInstance().setApplicationContext(this);
        registerActivityLifecycleCallbacks(this);
        initX5WebView();

        // The two staging environments also turn on crash Recovery with activity stack restore.
        // Production and UAT only set up the chat kit, and if no environment matches, the chat kit
        // is not set up here.
        if (MoEnvironment.getInstance().isStg()) {
            PAIMKitInfo.initPAIMKit(this, ConfigEnum.STG4);
            Recovery.getInstance()
                .debug(true)
                .recoverInBackground(false)
                .recoverStack(true)
                .recoverEnabled(true)
                .silent(false, Recovery.SilentMode.RECOVER_ACTIVITY_STACK)
                .init(this);

        } else if(MoEnvironment.getInstance().isStg2()){
            PAIMKitInfo.initPAIMKit(this, ConfigEnum.STG3);
            Recovery.getInstance()
                .debug(true)
                .recoverInBackground(false)
                .recoverStack(true)
                .recoverEnabled(true)
                .silent(false, Recovery.SilentMode.RECOVER_ACTIVITY_STACK)
                .init(this);
        } else if(MoEnvironment.getInstance().isProduce()){
            PAIMKitInfo.initPAIMKit(this, ConfigEnum.PRD);
        } else if(MoEnvironment.getInstance().isUat()){
            PAIMKitInfo.initPAIMKit(this, ConfigEnum.UAT);
        }

        // Everything in this block runs only in the app's own process, so other processes skip
        // these SDKs and observers.
        if (Tools.isCurrentAppProcess(this)) {
            // 截屏监听初始化
            ScreenshotContentObserver instance = ScreenshotContentObserver.getInstance(this);
            // The screenshot observer is set to delete captured screenshots and to disallow
            // screenshots; the clipboard observer is created here too.
            instance.setDeleteScreenShotPicture(true);
            instance.setIsCanScreenShot(false);
            ClipBoardObserver.getInstance(this);

            // 百度地图初始化
            SDKInitializer.initialize(this);
            locationService = new LocationService(getApplicationContext());
            FileUiUtil.initAppStoragePath(this);
            PAImage.init(this);
            PAImageFetcher.init(this);

            // 1001: 移除该会话的通知 (其他设备删除了会话, NormalNotifyMessageProcessor)
            setHandler(new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == 1001) {
                        MessageNotifyManager.getInstance(MainApplication.this).hideNotification((String) msg.obj);
                    }
                    return true;
                }
            }));
            // Incoming chat message notifications from the chat manager are passed to
            // ImMessageNotifyManager.
            PMChatBaseManager.getInstace().setMessageNotificationListener(new PMChatBaseManager.MessageNotificationListener() {
                @Override
                public void notification(String from, BaseChatMessage baseChatMessage) {
                    ImMessageNotifyManager.getInstance().processorNotity(from,baseChatMessage);
                }
            });
        }

        // Runs off the main thread. It waits 200 ms, then starts Bonree with the environment's app
        // key. In the app process it waits a further 100 ms and then sets up RequestManager. An
        // interrupt only cuts a wait short.
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                }

                Bonree.withApplicationToken(MoEnvironment.getInstance().getBonreeAppKey()).start(MainApplication.this.getApplicationContext());

                if (Tools.isCurrentAppProcess(MainApplication.this)) {
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                    }

                    RequestManager.getInstance().init(MainApplication.this);
                }
            }
        });

        setImgNum(imgNum);
        setSavePath(savePath);
        setIs_real(is_real);
        setIs_flag(is_flag);
        try {
            // Reads integer meta-data from the manifest; a NameNotFoundException is ignored and
            // leaves both values at 0.
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            isAppBuildVersion = applicationInfo.metaData.getInt("versionMi");
            isBeta = applicationInfo.metaData.getInt("isBeta");
        } catch (PackageManager.NameNotFoundException e) {
        }
        // The video camera set-up runs on the thread pool; speech set-up runs on the calling
        // thread.
        initFFmepg();
        initSpeech();

    }

    public static Context getInstance() {
        return mInstance;
    }

    /**
     * Created in onCreate only in the app process, so it stays null in other processes.
     */
    public LocationService locationService;

    /**
     * The pre-init callback only logs whether view init finished; onCoreInitFinished does nothing.
     */
    private void initX5WebView(){
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean arg0) {
                // x5內核初始化完成的回调
                PALog.d("app"," onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        QbSdk.initX5Environment(getApplicationContext(),cb);
    }

    /**
     * appCount is changed only by this callback and by setAppCount, separately from refCount.
     */
    private void registerLifeCycleCallback() {
        registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                appCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                appCount--;
                // Reaching zero means no activity is started, so both observers are removed.
                // Nothing shown here registers them again.
                if(appCount == 0) {
                    ScreenshotContentObserver.getInstance(MainApplication.this.getApplicationContext()).remove();
                    ClipBoardObserver.getInstance(MainApplication.this.getApplicationContext()).remove();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    private int appCount = 0;

    public int getAppCount() {
        return appCount;
    }

    public void setAppCount(int appCount) {
        this.appCount = appCount;
    }

    private boolean is_develop = false;
    /**
     * Starts as "0" until setUserId is called; getUserId_2 returns it.
     */
    private String userId = "0";

    /**
     * 初始化FFmeg
     */
    private void initFFmepg() {
        // Runs on the thread pool with VCamera debug mode on, caching video under the compress
        // path; exceptions are printed and do not stop start-up.
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    VCamera.setVideoCachePath(FileUiUtil.getCompressPath(getApplicationContext()));
                    VCamera.setDebugMode(true);
                    VCamera.initialize(getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化讯飞语音识别
     */
    private void initSpeech() {
        // Uses the speech parameters supplied by the loaded environment.
        SpeechUtility.createUtility(this, MoEnvironment.getInstance().getSpeechParams());
    }

    /**
     * Acts only in a staging environment. With FLAG_DEBUGGABLE, the thread policy logs and flashes
     * the screen on slow calls, disk or network use, and the VM policy kills the process on leaked
     * SQLite or closeable objects. Without the flag, StrictMode.enableDefaults is called by
     * reflection and any failure is ignored.
     */
    private void initStrictMode() {
        if (isApkDebuggable()) {
            Context context = getApplicationContext();
            if (context != null) {
                ApplicationInfo applicationInfo = context.getApplicationInfo();
                if ((applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) { // 如果是调试模式打开针对线程和虚拟执行机的严格模式 
                    StrictMode
                        .setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectCustomSlowCalls().detectDiskReads()
                            .detectDiskWrites().detectNetwork().penaltyLog().penaltyFlashScreen().build());
                    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                        .detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());
                } else {
                    try {
                        Class<?> strictMode = Class.forName("android.os.StrictMode");
                        Method enableDefaults = strictMode.getMethod("enableDefaults");
                        enableDefaults.invoke(null);
                    } catch (Exception e) {
                    }

                }
            }
        }
    }

    /**
     * Here "debuggable" means the staging environment is loaded, not the manifest flag.
     */
    public static boolean isApkDebuggable() {
        return MoEnvironment.getInstance().isStg();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // MultiDex is installed in attachBaseContext so classes in secondary dex files can load
        // before onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        refCount++;
        // 监听到有activity在运行，则表示app由后台切换到前台
        if (refCount > 0) {
            setAppGoBackGround(false);
        }

    }

    /**
     * 当app切换到前后台时的处理
     * @param isGoBackGround true为退到后台
     */
    private void setAppGoBackGround(boolean isGoBackGround) {
        // The same explicit intent is used for starting and for stopping, so both calls address
        // one DaemonService.
        Intent daemonService = new Intent(this, DaemonService.class);
        if (isGoBackGround) {
            startService(daemonService);
            PALog.d("DaemonService", "==========退到了后台，开启保活服务");
        } else {
            stopService(daemonService);
            PALog.d("DaemonService", "==========回到前台，关闭保活服务");
        }

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        refCount--;
        // Zero means the last started activity has stopped, so the app is treated as in the
        // background.
        if (refCount == 0) {
            setAppGoBackGround(true);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public String getUserId_2() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    private Uri bitmapUri = null;

    public void setBitmapUri(Uri uri) {
        // A null Uri is ignored and the previous value is kept.
        if (uri != null) {
            this.bitmapUri = uri;
        }
    }

    public Uri getBitmapUri() {
        return bitmapUri;
    }

    public boolean isIs_flag() {
        return is_flag;
    }

    public void setIs_flag(boolean is_flag) {
        this.is_flag = is_flag;
    }
    public boolean isIs_real() {
        return is_real;
    }

    public void setIs_real(boolean is_real) {
        this.is_real = is_real;
    }

}
