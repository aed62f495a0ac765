/*
 * Collects diagnostic logs plus user and device details and hands them to an email app.
 * startLogSend runs getFileTask, whose background step writes a text summary and a zip of the log
 * folder into a MailContent. Its onSuccess then opens a chooser for ACTION_SEND addressed to
 * DEV_EMAIL, with the zip attached when one was made. Failures at any step are printed and
 * swallowed, so the mail may come without text or attachment, or the chooser may not open at all.
 */
package com.garnonia.mo.client.module.momycenter.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.garnonia.lib.commutils.CommFileUtil;
import com.garnonia.lib.commutils.CommZipUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.pingan.core.im.http.util.ApplicationUtil;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.DeviceUtil;
import com.pingan.core.im.utils.NetworkTool;
import com.pingan.paimkit.common.userdata.PMDataManager;

import java.io.File;
import java.io.Serializable;

public class LogSendEmail {
    private static final String[] DEV_EMAIL = new String[]{"applogs@support.example"};
    /**
     * Kept for the task's lifetime, since both the background step and the chooser call use it.
     */
    private Context mContext;

    public LogSendEmail(Context context) {
        super();
        this.mContext = context;
    }

    public void startLogSend() {
        getFileTask.executeParallel();
    }

    private File getLogFile() {
        File logFile = null;
        try {
            // Copies an extra folder from external storage into the log directory first, so the
            // zip below includes it alongside the app's own logs.
            CommFileUtil.copyFolder(Environment.getExternalStorageDirectory()+File.separator + "sangfor", PALog.LOG_ABS_PATH);
            String dirPath = CommFileUtil.getExternalFileDir(mContext).toString();
            // Zips the whole log directory into mo_log.zip under the app's external files
            // directory; the File built next points at that path.
            CommZipUtil.zip(PALog.LOG_ABS_PATH, dirPath, "mo_log.zip");
            logFile = new File(dirPath + File.separator + "mo_log.zip");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If copying or zipping throws, null is returned instead of the zip.
        return logFile;
    }

    private void startChooseActivity(MailContent mailContent) {
        try {
            final Intent emailIntent = new Intent(
                    android.content.Intent.ACTION_SEND);

            emailIntent.setType("application/octet-stream");
            emailIntent.setType("text/html");
            emailIntent
                    .putExtra(android.content.Intent.EXTRA_EMAIL, DEV_EMAIL);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.log_send_email_title));
            emailIntent.putExtra(Intent.EXTRA_TEXT, mailContent.content);
            // Attaches the zip as a file URI when present; any exception while building or starting the intent
            // is caught, and no chooser appears.
            if (mailContent.logZipFile != null) {
                emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mailContent.logZipFile));
            }

            mContext.startActivity(Intent.createChooser(emailIntent, mContext.getString(R.string.log_send_email_choose_title)));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 异步任务获取日志文件
     */
    private MoAsyncTask getFileTask = new MoAsyncTask(new MoAsyncTask.Tracker()) {

        @Override
        protected Object doInBackground(Object[] params) {
            MailContent content = new MailContent();
            try {
                PackageManager pm = mContext.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(),
                        PackageManager.GET_CONFIGURATIONS);

                StringBuilder builder = new StringBuilder(100);
                // The summary is built before the zip. If reading user info or package info
                // throws, the zip step is skipped, and the returned MailContent keeps null text
                // and no attachment.
                builder.append("****** 用户信息 ******")
                        .append(" \n UserName: ").append(PMDataManager.getInstance().getUserInformation().getUserName())
                        .append(" \n Nickname: ").append(PMDataManager.getInstance().getUserInformation().getNickname())
                        .append(" \n MobilePhone: ").append(PMDataManager.getInstance().getUserInformation().getMobilePhone())
                        .append(" \n ")
                        .append(" \n ****** 应用和设备信息 ****** ")
                        .append(" \n appVersion: ").append(pi.versionName)
                        .append(" \n Android: ").append(DeviceUtil.getOSVersion())
                        .append(" \n device: ").append(ApplicationUtil.DEVICE_NAME)
                        .append(" \n netType:").append(NetworkTool.getNetworkType(mContext));
                content.content = builder.toString();
                // getLogFile returns null on failure, which startChooseActivity treats as no
                // attachment.
                content.logZipFile = getLogFile();
                content.emailTo = DEV_EMAIL;
                content.emailSubject = mContext.getString(R.string.log_send_email_title);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return content;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onSuccess(Object result) {
            // Runs after the background step and opens the chooser with whatever MailContent that
            // step produced.
            if (result != null && result instanceof MailContent) {
                MailContent content = (MailContent) result;
                startChooseActivity(content);
            }
        }
    };

    /**
     * Carries the mail parts from the background step to onSuccess. startChooseActivity reads only
     * content and logZipFile; it takes the recipient from DEV_EMAIL and the subject from the
     * string resource.
     */
    public static class MailContent implements Serializable{
        public String[] emailTo;
        public String emailSubject;
        public String content;
        public File logZipFile;
    }

}
