/*
 * Acts on remote control messages of the log-upload kind. One command changes the level at which
 * logs are saved; another packs the local log folders into a zip and uploads it. processNotity
 * picks the action from the message command, getLogFilePath and getXiaoYuLogFile build the
 * archive, and the upload reports back only through log lines.
 */
package com.garnonia.mo.client.module.main.imnotify.processor;

import android.os.Environment;
import android.text.TextUtils;

import com.garnonia.lib.commutils.CommFileUtil;
import com.garnonia.lib.commutils.CommZipUtil;
import com.garnonia.mo.client.app.MoEnvironment;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.NetworkTool;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.LocalLogUploadMessage;
import com.pingan.paimkit.plugins.iobs.IobsResponse;
import com.pingan.paimkit.plugins.iobs.listener.IobsResultListener;
import com.pingan.paimkit.plugins.iobs.manager.IobsUploadManager;

import java.io.File;

public class LocalLogUploadMessageProcessor extends MessageNotificationProcessor {

    /**
     * Level names are compared with the message's log level ignoring case.
     */
    private static final String LOG_LEVEL_DEBUG = "debug";
    private static final String LOG_LEVEL_INFO = "info";
    private static final String LOG_LEVEL_WARN = "warn";
    private static final String LOG_LEVEL_ERROR = "error";


    @Override
    public boolean accept(BaseChatMessage message) {
        // Logs every message offered, whether or not it is accepted.
        PALog.d("process_test","回调LocalLogUploadMessageProcessor");
        return super.accept(message) && message instanceof LocalLogUploadMessage && message.isLogUploadMessage;
    }

    @Override
    protected void processNotity(String chatJid, BaseChatMessage message) {
        PALog.d("process_test", "上传日志 --> NormalNotifyMessageProcessor : processNotity()");
        LocalLogUploadMessage localLogMessage = (LocalLogUploadMessage) message;
        if (null == localLogMessage){
            return;
        }
        String command = localLogMessage.getCommand();
        // An empty or null command does nothing.
        if (TextUtils.isEmpty(command)){
            return;
        }
        if ("CHANGE_LOG_LEVE".equals(command)) {
            // 修改日志记录级别
            String logLevel = localLogMessage.getLogLevel();
            // Maps the name to a numeric save level: debug 2, info 3, warn 4, error 5. Any other
            // name, or null, keeps the default 3; for example "WARN" gives 4 and "verbose" gives
            // 3.
            int levelInt = 3;
            if (LOG_LEVEL_DEBUG.equalsIgnoreCase(logLevel)) {
                levelInt = 2;
            } else if (LOG_LEVEL_INFO.equalsIgnoreCase(logLevel)) {
                levelInt = 3;
            } else if (LOG_LEVEL_WARN.equalsIgnoreCase(logLevel)) {
                levelInt = 4;
            } else if (LOG_LEVEL_ERROR.equalsIgnoreCase(logLevel)) {
                levelInt = 5;
            }
            PALog.setLogSaveLevel(levelInt);
        } else if ("UPLOAD_LOG".equals(command)) {
            // 上传日志文件，2g网络下不上传
            String type = NetworkTool.getNetworkType(MoEnvironment.getInstance().getContext());
            // On a network reported as 2g the upload is dropped, not deferred.
            if ("2g".equalsIgnoreCase(type)) {
                return;
            }
            String filePath;
            File mFile = getLogFilePath();
            // A null archive means building it failed, and nothing is uploaded.
            if (mFile != null) {
                filePath = mFile.getAbsolutePath();

                // The packet ID of the triggering message is passed along with the upload. The
                // callbacks only log, and progress is ignored.
                IobsUploadManager.getInstace().uploadFile(filePath, "", new IobsResultListener() {
                    @Override
                    public void onProgress(double v) {
                    }

                    @Override
                    public void onSucess(String s) {
                        PALog.d("process_test", "上传日志 --> onSucess : " + s);
                    }

                    @Override
                    public void onError(String s, IobsResponse iobsResponse) {
                        // An error is logged only when a response object is present.
                        if (iobsResponse != null) {
                            PALog.d("process_test", "上传日志 --> onError : "+s+" ， code = "+iobsResponse.getmStateCode());
                        }
                    }
                }, localLogMessage.getMsgPacketId());
            }
        }
    }

    /**
     * Order matters here. The external folder is copied and the second zip is written into
     * PALog.LOG_ABS_PATH before that directory is zipped, so both end up inside mo_log.zip in the
     * app's external files directory. An exception at any step leaves the result null.
     */
    private File getLogFilePath() {
        File mFile = null;
        try {
            String pathDEV = android.os.Environment.getExternalStorageDirectory() + File.separator + "sangfor";
            CommFileUtil.copyFolder(pathDEV, PALog.LOG_ABS_PATH);
            getXiaoYuLogFile();
            // zip mobo log path
            String zipPath = CommFileUtil.getExternalFileDir(MoEnvironment.getInstance().getContext()).toString();
            CommZipUtil.zip(PALog.LOG_ABS_PATH, zipPath, "mo_log.zip");
            mFile = new File(zipPath + File.separator + "mo_log.zip");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mFile;
    }

    /**
     * 小鱼日志文件
     */
    private File getXiaoYuLogFile() {
        // Zips the external folder into PALog.LOG_ABS_PATH as xiaoyu_log.zip. Exceptions are
        // printed and swallowed, so getLogFilePath carries on without this archive.
        File mFile = new File("");
        try {
            String zipPath = PALog.LOG_ABS_PATH;
            String xiaoYuFilePath = Environment.getExternalStorageDirectory()+ File.separator+".ainemo.sdk.com.paic.mo.client";
            CommZipUtil.zip(xiaoYuFilePath, zipPath, "xiaoyu_log.zip");
            mFile = new File(zipPath + File.separator + "xiaoyu_log.zip");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mFile;
    }

}
