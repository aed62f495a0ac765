/*
 * Uploads a voice message in 5120-byte slices while it is recorded, then asks for a merge. Each
 * slice is registered in mAudioMap under its upload file name, read from the local file at pageNo
 * times the slice size, and handed to IobsDurativeUpLoadManager with a BurstUploadListener.
 * Confirmed slices leave the list; once the last slice is registered and the list is empty,
 * finishUpload sends the file's MD5 and size, and the merged URL completes the message. A failed
 * slice marks the entry failed, and once the last slice is known the whole message is sent again
 * through the complete path. Compound map changes are made under the manager's monitor.
 */
package com.pingan.paimkit.plugins.voice;

import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.common.util.FileKitUtil;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageAudio;
import com.pingan.paimkit.module.chat.bean.message.audio.BurstRecordAudio;
import com.pingan.paimkit.module.chat.bean.message.audio.RecordAudioInfo;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;
import com.pingan.paimkit.plugins.iobs.IobsResponse;
import com.pingan.paimkit.plugins.iobs.listener.IobsResultListener;
import com.pingan.paimkit.plugins.iobs.manager.IobsDurativeUpLoadManager;
import com.pingan.paimkit.plugins.iobs.manager.IobsFinishUpLoadManager;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 语音消息上传
 * 分片处理
 */
public class VoiceUploaderManager {
    /**
     * Slice n covers bytes n*5120 up to n*5120+5119; slice 2, for example, starts at offset 10240.
     */
    private int pageSize = 5120;

    private static VoiceUploaderManager INSTANCE;
    private ConcurrentHashMap<String, RecordAudioInfo> mAudioMap;//保存上传中的语音或即将上传的语音 key是上传时的文件名，value是分片语音数据

    private VoiceUploaderManager() {
        mAudioMap = new ConcurrentHashMap<>();
    }

    /**
     * Lazily creates the one instance; the method lock keeps two threads from each building one.
     */
    public static synchronized VoiceUploaderManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new VoiceUploaderManager();
        }
        return INSTANCE;
    }

    /**
     *
     * @param burstaudio 分片后的数据
     * @param audioFilePath 语音文件path
     * @param isFinished 是否是最后一片
     * @param messageAudio 最终生成一条音频消息的
     */
    public boolean uploadBurstAduioFile(final BurstRecordAudio burstaudio, String audioFilePath, boolean isFinished, ChatMessageAudio messageAudio) {
        boolean isToBeUpload = false;//是否满足分片上传的条件
        try {
            if (addBurstRecordAudioList(burstaudio, isFinished)) {
                // The file is opened again for each slice and closed in the finally block, even if
                // the read throws.
                RandomAccessFile raf = new RandomAccessFile(audioFilePath, "r");
                byte[] buffer = new byte[pageSize];
                int bytesRead;
                try {
                    raf.seek(burstaudio.getPageNo() * pageSize);
                    bytesRead = raf.read(buffer);
                } finally {
                    raf.close();
                }
                // The last slice is usually shorter: a read of 3000 bytes gives a 3000-byte array.
                // A seek at or past the end reads -1, the array allocation throws, and the catch
                // below handles that as a failure.
                byte[] targetBuffer = new byte[bytesRead];
                System.arraycopy(buffer, 0, targetBuffer, 0, bytesRead);
                burstaudio.setAudioData(targetBuffer);
                IobsDurativeUpLoadManager.getInstace().uploadDurativeFile(messageAudio.getRecordType(), burstaudio, new BurstUploadListener(audioFilePath, burstaudio, messageAudio));
                isToBeUpload = true;
            }
        } catch (Exception e) {
            // Later chunks are refused, so the final one comes back false and the caller sends
            // the whole message; if this was the final one, nothing is left to wait for.
            synchronized (this) {
                RecordAudioInfo info = mAudioMap.get(burstaudio.getUploadFileName());
                if (null != info) {
                    info.setTaskFailed(true);
                    if (info.isFinish()) {
                        mAudioMap.remove(burstaudio.getUploadFileName());
                    }
                }
            }
        }
        return isToBeUpload;
    }

    /**
     * 将分片语音数据放到缓存中
     * @param burstaudio 当前分片数据
     * @param isAllSend 是否是最后一个分片
     * @return true 表示缓存成功 false 表示失败
     */
    private synchronized boolean addBurstRecordAudioList(final BurstRecordAudio burstaudio, boolean isAllSend) {
        // setFinish is overwritten on every add, so it reflects the most recent slice; a slice
        // that arrives after the task has failed is refused and returns false.
        String key = burstaudio.getUploadFileName();
        if (mAudioMap.containsKey(key)) {
            RecordAudioInfo info = mAudioMap.get(key);
            if (info.isTaskFailed())
                return false;
            info.getRecordAudios().add(burstaudio);
            info.setFinish(isAllSend);//指明当前数据中是否有最后一个分片
        } else {
            RecordAudioInfo info = new RecordAudioInfo();
            List<BurstRecordAudio> list = new ArrayList<>(13);
            list.add(burstaudio);
            info.setRecordAudios(list);
            info.setFinish(isAllSend);
            mAudioMap.put(key, info);
        }
        return true;
    }

    /**
     * 分片上传结束请求合并
     */
    public void finishUpload(String fileName, String audioFilePath, ChatMessageAudio messageAudio) {
        // The MD5 and byte length of the whole local file go with the merge request; the length is
        // sent as a decimal string.
        String md5 = FileKitUtil.getFileMD5(audioFilePath);
        String length = String.valueOf(FileKitUtil.getFileSize(audioFilePath));
        IobsFinishUpLoadManager.getInstace().finishUpload(messageAudio.getRecordType(), messageAudio.getmTotalTime(), fileName, md5, length,
                new FinishUploadListener(messageAudio));
    }

    /**
     * 分片上传失败后利用完整链路发送语音
     */
    private void sendCompleteAudio(String fileName, ChatMessageAudio messageAudio) {
        // Removing the entry makes later callbacks for this name find nothing, so the complete
        // message is sent only once even if several slices fail.
        PALog.i("AudioDebug", "----分片失败：已结束请求完整上传");
        sendCompleteAudio(messageAudio);
        mAudioMap.remove(fileName);
    }

    /**
     * Used without touching the map, because a merge is requested only from the slice success
     * path, which removes the entry itself.
     */
    private void sendCompleteAudio(ChatMessageAudio messageAudio) {
        PALog.i("AudioDebug", "请求完整链路上传");
        PMChatBaseManager.getInstace().sendChatMessageToServers(messageAudio);
    }

    private class FinishUploadListener implements IobsResultListener {

        private ChatMessageAudio messageAudio;

        /**
         * @param messageAudio 语音消息 最终的一条音频消息
         */
        public FinishUploadListener(ChatMessageAudio messageAudio) {
            this.messageAudio = messageAudio;
        }

        @Override
        public void onProgress(double v) {
        }

        @Override
        public void onSucess(String s) {
            // A successful merge returns the file's URL: the message is flagged as uploaded, given
            // that URL, sent, and then updated in local storage.
            messageAudio.setIsUpload(1);
            messageAudio.setmUrlPath(s);
            PMChatBaseManager.getInstace().sendChatMessageToServer(messageAudio);
            PMChatBaseManager.getInstace().updateMessageAll(messageAudio.getChatSessionUsername(),messageAudio);
            PALog.i("AudioDebug", "分片合并成成功。。。" + s);
        }

        @Override
        public void onError(String fileName, IobsResponse iobsResponse) {
            sendCompleteAudio(messageAudio);
        }
    }

    private class BurstUploadListener implements IobsResultListener {

        private String filePath;
        private BurstRecordAudio recordAudio;
        private ChatMessageAudio messageAudio;

        /**
         * @param filePath
         * @param recordAudio 分片数据
         * @param messageAudio 最终的语音消息(也就是组包后的消息)
         */
        public BurstUploadListener(String filePath, BurstRecordAudio recordAudio, ChatMessageAudio messageAudio) {
            this.filePath = filePath;
            this.recordAudio = recordAudio;
            this.messageAudio = messageAudio;
        }

        @Override
        public void onProgress(double v) {
        }

        @Override
        public void onSucess(String s) {
            PALog.i("AudioDebug", s + "----分片成功：" + recordAudio.getPageNo());
            // The key is the name the upload reports. If it does not match getUploadFileName,
            // nothing is removed and the merge is never requested.
            // The chunks' uploads end on pool threads at once: one at a time here, as the adds.
            synchronized (VoiceUploaderManager.this) {
                if (mAudioMap.containsKey(s)) {
                    // The slice's bytes are dropped once the server has them, and the slice leaves
                    // the pending list, so the list reaches empty only when every registered slice
                    // has succeeded.
                    recordAudio.setAudioData(null);
                    mAudioMap.get(s).getRecordAudios().remove(recordAudio);
                    // The merge needs both conditions. With slices 0, 1 and 2, where 2 is last, if
                    // 2 succeeds first the list still holds 0 and 1, and the merge is requested
                    // when the later of those succeeds.
                    if (mAudioMap.get(s).isFinish() && mAudioMap.get(s).getRecordAudios().size() == 0) {
                        PALog.i("AudioDebug", "请求合并 当前分片索引：" + recordAudio.getPageNo());
                        finishUpload(s, filePath, messageAudio);
                        // The entry is removed right after the merge request, so a late callback
                        // with the same name is ignored.
                        mAudioMap.remove(s);
                    }
                }
            }
        }

        @Override
        public void onError(String s, IobsResponse iobsResponse) {
            PALog.i("AudioDebug", s + "----分片失败：" + recordAudio.getPageNo());
            synchronized (VoiceUploaderManager.this) {
                RecordAudioInfo info = mAudioMap.get(s);
                if (null != info) {
                    // Marking the task failed makes addBurstRecordAudioList refuse later slices;
                    // the fallback runs here only if the last slice was already registered. A
                    // failure whose entry is already gone does nothing.
                    info.setTaskFailed(true);
                    if (info.isFinish()) {
                        sendCompleteAudio(s, messageAudio);
                    }
                }
            }
        }
    }
}
