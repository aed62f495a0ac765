/*
 * Callbacks that IMDataProcessBase makes during a fetch. The start and stop callbacks bracket the
 * whole fetch loop. onHttpFetchMessage may replace each raw page response, and null keeps it.
 * onHandleFetchMessage returning true means the page is only counted, not dispatched or saved. The
 * nested helper keeps every response, lets every page through, and only reports the status.
 */
package com.pingan.core.im.syncdata.message;

import com.pingan.core.im.http.HttpResponse;

public interface IMMessageDataListener {

    void onStartFetchMessage(IMDataProcessBase imMessageDataProcess);

    HttpResponse onHttpFetchMessage(IMDataProcessBase imMessageDataProcess, HttpResponse response);

    boolean onHandleFetchMessage(IMDataProcessBase imMessageDataProcess, MessageReult messageResult);

    void onStopFetchMessage(IMDataProcessBase imMessageDataProcess);

    /**
     * 
     * 提供的一个辅助类, 方便用户进行处理
     * 
     */
    static abstract class IMMessageOfflineListene implements IMMessageDataListener {
        @Override
        public void onStartFetchMessage(IMDataProcessBase imMessageDataProcess) {
            // Always START_MSG_STATUS here, since fetchMessage sets it before this callback.
            onStartFetchOfflineMessage(imMessageDataProcess.getfMsgStatus());
        }

        @Override
        public HttpResponse onHttpFetchMessage(IMDataProcessBase imMessageDataProcess, HttpResponse response) {
            return null;
        }


        @Override
        public boolean onHandleFetchMessage(IMDataProcessBase imMessageDataProcess, MessageReult messageResult) {
            return false;
        }

        @Override
        public void onStopFetchMessage(IMDataProcessBase imMessageDataProcess) {
            // STOP_MSG_STATUS after a final empty page, or ERROR_MSG_STATUS after three failures
            // in a row.
            onStopFetchOfflineMessage(imMessageDataProcess.getfMsgStatus());
        }

        public abstract void onStartFetchOfflineMessage(IMDataProcessBase.FetchMessageStatus status);

        public abstract void onStopFetchOfflineMessage(IMDataProcessBase.FetchMessageStatus status);
    }

}
