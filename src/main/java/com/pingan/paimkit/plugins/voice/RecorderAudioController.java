/*
 * Drives a SpeexRecorder for voice messages and relays its end-of-recording event to a UI
 * callback. startRecoding creates a new recorder for the given path, registers this object as its
 * callback and starts it; onEnd then forwards the event to the stored callback. stopVoiceRecoding
 * clears the recording flag, restartWriter switches the output file for the next slice, and
 * release stops and frees the underlying AudioRecord.
 */
package com.pingan.paimkit.plugins.voice;

import android.media.AudioRecord;
import android.text.TextUtils;

import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.common.util.FileKitUtil;
import com.pingan.plugins.voice.SpeexRecorder;
import com.pingan.plugins.voice.SpeexWriter;

import java.io.File;

public class RecorderAudioController implements SpeexRecorder.Callback{
    private SpeexRecorder recorder;
    private SpeexRecorder.Callback callback;//录音的点击事件
    private String voiceFilePath;
    private static final boolean isLogin = true;

    public SpeexRecorder.Callback getCallback() {
        return callback;
    }

    public void setCallback(SpeexRecorder.Callback callback) {
        this.callback = callback;
    }

    public RecorderAudioController(){
    }

    @Override
    public void onEnd() {
        PALog.i("AudioDebug", this.recorder + " record end 1");
        if (null != callback) {
            callback.onEnd();//通知UI录音结束
        }
    }

    /**
     * 开始录音
     * @param callback 录音的点击事件
     * @param recordDir 语音文件路径
     * @param writeListener 语音片段监听
     * @param permissionListener 录音权限监听
     */
    public void startRecoding(SpeexRecorder.Callback callback, String recordDir, SpeexWriter.WriteListener writeListener
    , SpeexRecorder.PermissionListener permissionListener) {
        // Each call replaces the recorder. getAmplitude, getAudioPermisionState and
        // stopVoiceRecoding use it without a null check, so they need a prior startRecoding.
        this.callback = callback;
        this.voiceFilePath = recordDir;
        recorder = new SpeexRecorder(voiceFilePath, writeListener, permissionListener);
        recorder.setCallback(this);
        recorder.setRecording(true);
        recorder.start();//异步
        PALog.i("AudioDebug", this.recorder + " record start.");
    }

    /**
     * 重启文件录制
     * @param voiceFilePath
     */
    public void restartWriter(String voiceFilePath) {
        // The path is stored even when the recorder is missing or the path is empty, but the
        // recorder only switches files when both are present.
        this.voiceFilePath = voiceFilePath;
        // 切片需要重置文件的录制
        if (recorder != null && !TextUtils.isEmpty(voiceFilePath)) {
            recorder.restartWriter(voiceFilePath);
        }
    }

    /**
     * Joins the user record cache directory and the current time in milliseconds plus .spx, giving
     * <dir>/<millis>.spx. Two calls in the same millisecond give the same name, and an exception
     * from the directory lookup yields null.
     */
    public String getFilePath() {
        String audioFilePath = null;
        try {
                String dir = FileKitUtil.getUserRecordCacheDir();
                String audioFileName = System.currentTimeMillis() + ".spx";
                audioFilePath = dir + File.separator + audioFileName;
        } catch (Exception e) {
        }
        return audioFilePath;
    }

    /**
     * 获取当前录音的声音
     * @return
     */
    public double getAmplitude() {
        return recorder.getAmplitude();
    }

    public int getAudioPermisionState() {
        return recorder.getAudioPermisionState();
    }

    public boolean isRecording() {
        if(recorder != null) {
            return recorder.isRecording();
        }
        return false;
    }

    /**
     * Deletes whatever voiceFilePath currently names, so after restartWriter only the latest slice
     * file is removed; with no path set, constructing the File throws.
     */
    public boolean deleteFile() {
        PALog.i("AudioDebug", " delete voice file  --- " + voiceFilePath);
        File file = new File(voiceFilePath);
        return file.delete();
    }

    public String getVoiceFilePath() {
        return voiceFilePath;
    }

    public void stopVoiceRecoding() {
        PALog.i("AudioDebug", this.recorder + " record stop.");
        // Only the flag is cleared here; the AudioRecord itself is stopped and freed in release.
        recorder.setRecording(false);
    }

    public synchronized void release() {
        log(this.recorder + " record end 2");
        // 防止 java.lang.IllegalStateException: stop called in an invalid state
        if (recorder != null)
            if (recorder.getRecordInstance() != null
                    && recorder.getRecordInstance().getState() != AudioRecord.STATE_UNINITIALIZED) {
                // Stop comes before release, and the instance is nulled afterwards so a second
                // release call skips it; exceptions are printed and swallowed.
                try {
                    recorder.getRecordInstance().stop();
                    recorder.getRecordInstance().release();
                    recorder.setRecordInstance(null);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
    }

    private void log(String str) {
        PALog.i("voiceTalk", "voiceTalk --- " + str);
    }

}
