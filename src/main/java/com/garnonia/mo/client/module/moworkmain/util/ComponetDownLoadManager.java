/*
 * Runs component downloads one at a time from a FIFO queue shared through a single instance.
 * addDownLoadTask registers a listener under the item's subUnit and queues the item; if nothing is
 * downloading it takes the queue head and starts it, otherwise it reports waiting. startDownLoad's
 * background task advances a per-subUnit progress value by one every 100 ms up to 100, reporting
 * each step, and on success calls downLoadNext to start the next queued item. An error flag set
 * through setDownloadError stops the task, leaves downLoadingItem set and stalls the queue until
 * reDownLoad restarts it.
 */
package com.garnonia.mo.client.module.moworkmain.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.garnonia.mo.client.plugin.navigation.NavigationProxy;

import java.util.ArrayList;

public class ComponetDownLoadManager {
    /**
     * Handler() binds to the looper of whichever thread first calls getInstance. MSG_ADD only
     * appends the NavigationProxy in msg.obj if it is absent; it does not start a download.
     */
    private Handler mhandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what){
                case MSG_ADD:
                    if(msg.obj!=null){
                        NavigationProxy itemBean = (NavigationProxy)msg.obj;
                        if(!queneList.contains(itemBean)){
                            queneList.add(itemBean);
                        }
                    }
                    break;
            }
        }
    };

    public static final int MSG_ADD = 100;
    public static final int MSG_REDWONLOAD = 101;



    private ComponetDownLoadManager() {

    }

    public static ComponetDownLoadManager getInstance() {
        return ComponetDownLoadManagerHolder.instance;
    }


    /**
     * 将下载替换成队列形式(通过Listener标示将要下载的组件和对应的回调监听器)
     */
    public ArrayMap<String, ComDownLoadListener> listenerMap = new ArrayMap<>();

    public ArrayMap<String, Integer> progressMap = new ArrayMap<>();
    public ArrayList<NavigationProxy> queneList = new ArrayList<>();


    public NavigationProxy downLoadingItem;


    private static class ComponetDownLoadManagerHolder {
        public static final ComponetDownLoadManager instance = new ComponetDownLoadManager();
    }

    /**
     * 通过subUnit区分比对组件
     *
     * @param itemBean
     */
    public synchronized void addDownLoadTask(NavigationProxy itemBean, ComDownLoadListener comDownLoadListener) {
        // A second registration for the same subUnit replaces the earlier listener.
        listenerMap.put(itemBean.subUnit, comDownLoadListener);


        if (!queneList.contains(itemBean)) {
            queneList.add(itemBean);
        } else {
            //下载列队中已存在, 判断是否与正在下载的组件相同
            if (downLoadingItem != null && downLoadingItem.subUnit.equals(itemBean.subUnit)) {
                //正在下载且再次点击下载
                queneList.add(itemBean);
            }
        }

        // The new item stays queued and is started later by downLoadNext.
        if (downLoadingItem != null) {
            //如果有下载中的任务, 通知该任务等待
            if (comDownLoadListener != null) {
                comDownLoadListener.downLoadWaiting(itemBean.subUnit);
            }

            return;
        }

        if (queneList.size() > 0) {
            // The head may be an item queued earlier rather than itemBean.
            downLoadingItem = queneList.remove(0);
            startDownLoad(downLoadingItem);
        }
    }

    public void removeDownLoadTask(NavigationProxy itemBean) {
        listenerMap.remove(itemBean.subUnit);
    }


    public void startDownLoad(final NavigationProxy itemBean) {
        // The listener is read once here, so a listener stored later only reaches tasks started
        // afterwards; the progress, error and success callbacks run on the AsyncTask background
        // thread.
        final ComDownLoadListener comDownLoadListener = listenerMap.get(itemBean.subUnit);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                // Progress resumes from the saved value: saved 40 continues from 41 to 100, saved
                // -1 after an error counts from 0 to 100, and saved 100 skips the loop and reports
                // success at once.
                Integer progress = progressMap.get(itemBean.subUnit);

                if (progress == null) {
                    progress = new Integer(0);
                }

                while (progress< 100) {
                    if (!isDownloadError) {
                        progress = progress + 1;
                        progressMap.put(itemBean.subUnit, progress);
                        SystemClock.sleep(100);
                        Log.e("zptest", "组件下载进度:" + progress + ",组件id:" + itemBean.subUnit);
                        if (comDownLoadListener != null) {
                            comDownLoadListener.downLoadProgress(itemBean.subUnit, progress);
                        }
                    } else {
                        if (comDownLoadListener != null) {
                            comDownLoadListener.downLoadError(itemBean.subUnit);
                        }
                        // -1 marks the failed state; downLoadNext is not called, so
                        // downLoadingItem stays set.
                        progressMap.put(itemBean.subUnit, -1);

                        //出错 列队中的数据需要重新下载
                        return null;
                    }


                }
                if (comDownLoadListener != null) {
                    comDownLoadListener.downLoadSuccess(itemBean.subUnit);
                }
                progressMap.put(itemBean.subUnit, 100);

                downLoadNext();
                return null;
            }
        }.execute();

    }

    /**
     * volatile so a flag written on another thread is seen by the running loop on its next step.
     */
    public volatile boolean isDownloadError = false;

    public void setDownloadError(boolean isError) {
        this.isDownloadError = isError;
    }

    /**
     * 下载下一条
     */
    public synchronized void downLoadNext() {
        downLoadingItem = null;
        isDownloadError = false;
        if (queneList.size() > 0) {
            downLoadingItem = queneList.remove(0);
            startDownLoad(downLoadingItem);
        }
    }


    /**
     * 异常后再次下载
     *
     * @param subUnit
     */
    public synchronized void reDownLoad(String subUnit, ComDownLoadListener downLoadListener) {

        // It restarts downLoadingItem whatever subUnit is passed; the listener is stored under
        // subUnit, so it only receives callbacks when subUnit matches the current item.
        if (downLoadingItem != null) {
            listenerMap.put(subUnit, downLoadListener);
            isDownloadError = false;
            startDownLoad(downLoadingItem);
        }

    }


    public interface ComDownLoadListener {
        void downLoadSuccess(String componetId);

        void downLoadWaiting(String componetId);

        void downLoadProgress(String componetId, int progress);

        void downLoadError(String componetId);
    }

}
