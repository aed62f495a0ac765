/*
 * Sends video chat messages, compressing the source file in the background first when VideoUtil
 * reports it is not yet compressed. A single shared instance holds the current chat's username and
 * type, set by initChatInfo, and an optional failure listener. sendVideoMessage either stores the
 * message as compressing and hands it to CompressTask, or sends an already compressed copy
 * directly, then logs an analytics event. CompressTask marks the file as compressing, compresses
 * it off the main thread, then checks the result and sends it through the chat session or marks it
 * failed.
 */
package com.garnonia.mo.client.plugin.video;

import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.util.ChatTDUtils;
import com.garnonia.mo.client.module.mochat.util.FileUiUtil;
import com.garnonia.mo.client.module.mochat.util.VideoUtil;
import com.pingan.core.im.http.util.FileUtil;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.common.util.CommonUtils;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageVideo;
import com.pingan.paimkit.module.chat.chatsession.BaseChatSession;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;

import mabeijianxi.camera.model.AutoVBRMode;
import mabeijianxi.camera.model.BaseMediaBitrateConfig;
import mabeijianxi.camera.model.LocalMediaConfig;
import mabeijianxi.camera.LocalMediaCompress;
import mabeijianxi.camera.model.OnlyCompressOverBean;

/**
 * 视频压缩管理类
 *
 */
public class VideoCompressManager {

    /**
     * 压缩监听
     */
    private ComPressResultListener listener;
    private String currentUserName;
    private String chatType;
    /**
     * Public and created lazily by getInstance, which is synchronized so concurrent first calls
     * get the same instance.
     */
    public static VideoCompressManager compressManager;

    private VideoCompressManager() {

    }

    public static synchronized VideoCompressManager getInstance() {
        if (compressManager == null) {
            compressManager = new VideoCompressManager();
        }
        return compressManager;
    }

    public void setComPressListener(ComPressResultListener l) {
        listener = l;
    }

    /**
     * Must be called before compressAndSendVideoMsg: CompressTask builds its session jid from
     * these fields when constructed, and isCallBack compares against currentUserName.
     */
    public void initChatInfo(String username, String chatType) {
        this.currentUserName = JidManipulator.Factory.create().getUsername(username);
        this.chatType = chatType;
    }

    /**
     * Does nothing when the path is empty or is not a file.
     */
    public void sendVideoMessage(String filePath, int totalTime, int totalSize, String topicId, BaseChatSession session, String to) {
        // 如果文件存在
        if (!TextUtils.isEmpty(filePath) && FileUtil.isFile(filePath)) {
            String messageId;
            ChatMessageVideo messageVideo = new ChatMessageVideo();
            messageVideo.setTopicId(topicId);
            messageVideo.setmTotalTime(totalTime);

            // Uncompressed: the message is only inserted locally in state 5 (compressing) and is
            // sent later by CompressTask. Already compressed: the compressed copy is checked
            // against the size limit and sent at once.
            if (!VideoUtil.isVideoCompressed(filePath)) {
                messageVideo.setmLocalPath(filePath);
                messageVideo.setmTotalSize(totalSize);
                // 设置为压缩中状态
                messageVideo.setMsgState(5);
                // 插入数据库
                messageId = session.insertSendMessageOnly(messageVideo, false);
                compressAndSendVideoMsg(messageVideo);
            } else {
                // 如果已经压缩
                String temPath = VideoUtil.getVideoCompressedPath(filePath);
                // A size above 25600, as getVideoSize reports it, fails with a null message and
                // sends nothing, so no analytics event is logged either.
                if (VideoUtil.getVideoSize(temPath) > 25600) {
                    if (listener != null) {
                        listener.onCompressFail(R.string.video_compressed_size_limited, null);
                    }
                    return;
                }
                messageVideo.setmTotalSize(VideoUtil.getVideoSize(temPath));
                messageVideo.setmLocalPath(temPath);
                messageVideo.setCompressed(true);
                messageId = session.sendChatMessage(messageVideo, true, false);
            }

            String type = ChatTDUtils.getType(MoEnvironment.getInstance().getContext(), to);
            String eventId = MoEnvironment.getInstance().getContext().getString(R.string.labelid_singlechat_sendvideo);

            // The analytics event is skipped when the message id, chat type or event label is
            // empty.
            if(TextUtil.isEmpty(messageId) || TextUtil.isEmpty(type) || TextUtil.isEmpty(eventId)){
                return;
            }

            ArrayMap<String, Object> tyMap = MoTCAgent.getTyMap();
            if(tyMap!=null) {
                tyMap.put("messageid", messageId);
                MoTCAgent.onEvent(MoEnvironment.getInstance().getContext(),type,eventId,tyMap);
            }
        }
    }

    public void compressAndSendVideoMsg(ChatMessageVideo messageVideo) {
        // A packet id and path already being compressed is ignored, so repeated calls for one
        // message start only one task.
        if (VideoUtil.isCompressing(messageVideo.getMsgPacketId(), messageVideo.getmLocalPath())) {
            return;
        }
        new CompressTask(messageVideo).execute();
    }

    /**
     * Failure callbacks fire only when a listener is set and the message's recipient matches the
     * chat last passed to initChatInfo.
     */
    private boolean isCallBack(String username) {
        return listener != null && username.equals(currentUserName);
    }

    /**
     * Drops the listener; tasks still running then update the database but report nothing.
     */
    public void relesae() {
        this.listener = null;
    }

    public class CompressTask extends AsyncTask<Void, Void, ChatMessageVideo> {

        private ChatMessageVideo messageVideo;
        /**
         * Captured at construction, so a later initChatInfo for another chat does not change which
         * session this task sends through.
         */
        private final String sessionJid;

        public CompressTask(ChatMessageVideo msg) {
            this.messageVideo = msg;
            this.sessionJid = CommonUtils.getFullJid(currentUserName, chatType);
        }

        /**
         * onPreExecute runs on the calling thread before doInBackground, so the message counts as
         * compressing before compressAndSendVideoMsg returns.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // 将视频存入压缩队列
            VideoUtil.addCompressingPath(messageVideo.getMsgPacketId(), messageVideo.getmLocalPath());
        }

        @Override
        protected ChatMessageVideo doInBackground(Void... params) {
            try {
                String filePath = messageVideo.getmLocalPath();
                // 压缩
                LocalMediaConfig.Buidler buidler = new LocalMediaConfig.Buidler();
                // Re-encodes with H.264 at frame rate 16 and a thumbnail captured at time 1, using
                // the values 35 and ultrafast as given.
                BaseMediaBitrateConfig baseMediaBitrateConfig = new AutoVBRMode(35).setVelocity("ultrafast");
                LocalMediaConfig onlyOneConfig = buidler
                        .setVideoPath(filePath)
                        .captureThumbnailsTime(1)
                        .doH264Compress(baseMediaBitrateConfig)
                        .setFramerate(16)
                        .build();
                OnlyCompressOverBean onlyCompressOverBean = new LocalMediaCompress(onlyOneConfig).startCompress();

                // On failure or an exception the message keeps its original path and size, and
                // onPostExecute still checks that file against the limit.
                if (onlyCompressOverBean != null && onlyCompressOverBean.isSucceed()) {
                    messageVideo.setmLocalPath(onlyCompressOverBean.getVideoPath());
                    messageVideo.setmTotalSize(VideoUtil.getVideoSize(onlyCompressOverBean.getVideoPath()));
                }
                return messageVideo;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return messageVideo;
        }

        @Override
        protected void onPostExecute(ChatMessageVideo messageVideo) {
            super.onPostExecute(messageVideo);
            // 将该消息移出压缩队列
            VideoUtil.removeCompressPath(messageVideo.getMsgPacketId());
            // The packet id leaves the compressing set before any early return, so a retry is
            // possible. If the session no longer exists, the stored message is left in state 5.
            BaseChatSession session = PMChatBaseManager.getInstace().getSession(sessionJid);
            if (session == null) {
                return;
            }
            // A stored message in state 4 (recalled) is not sent.
            BaseChatMessage message = session.findMsgById(messageVideo.getMsgPacketId());
            // 如果消息已撤回，不发送
            if (message != null && message.getMsgState() == 4) {
                return;
            }

            if (messageVideo == null) {
                return;
            }
            // Flagged as compressed even if compression failed, so the record points at whichever
            // file messageVideo now holds.
            messageVideo.setCompressed(true);
            // 如果文件不存在，提示不能发送视频
            if (!FileUiUtil.isFileExists(messageVideo.getmLocalPath())) {
                handleError(R.string.video_source_deleted, session);
                return;
            }

            // 如果文件大小超过限制，提示不能发送视频
            if (VideoUtil.getVideoSize(messageVideo.getmLocalPath()) > 25600) {
                // The same limit that sendVideoMessage applies to already compressed files.
                handleError(R.string.video_compressed_size_limited, session);
                return;
            }

            // State 0 marks the message as sending; it is stored before sendMsgToservers is
            // called.
            messageVideo.setMsgState(0);

            // 更新数据库，设置为发送中状态
            session.updateMessage(messageVideo);
            // 发送
            session.sendMsgToservers(messageVideo);
        }

        /**
         * Stores state -1 (send failed) in the database, then notifies the listener only when
         * isCallBack allows it.
         */
        void handleError(int errorId, BaseChatSession session) {

            messageVideo.setMsgState(-1);
            // 更新数据库，设置为发送失败
            session.updateMessage(messageVideo);
            if (isCallBack(messageVideo.getToUsername())) {
                listener.onCompressFail(errorId, messageVideo);
            }
        }
    }

    /**
     * Receives a string resource id for the failure reason and the affected message, which is null
     * when the size check in sendVideoMessage fails.
     */
    public interface ComPressResultListener {

        void onCompressFail(int error, ChatMessageVideo messageVideo);
    }
}
