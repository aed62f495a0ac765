/*
 * Each uploadDurativeFile call sends one part. The base class fetches a sound-type upload token on
 * a pool thread, then executeAction builds the URL from the token map and the part, POSTs the raw
 * bytes, and maps the outcome for the listener. No per-upload state is kept, so one instance
 * serves every part.
 */
package com.pingan.paimkit.plugins.iobs.manager;

import com.pingan.core.im.utils.PATokenManager;
import com.pingan.paimkit.module.chat.bean.message.audio.BurstRecordAudio;
import com.pingan.paimkit.plugins.iobs.IobsRequest;
import com.pingan.paimkit.plugins.iobs.listener.IobsResultListener;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Uploads a voice message part by part while it is recorded: each part is POSTed to the token's
 * durativeUploadUrl with the file name and the part number; the listener gets the file name.
 */
public class IobsDurativeUpLoadManager extends IobsBaseManager {

    /**
     * Volatile, so the double-checked locking in getInstace never hands out a half-built instance.
     */
    private static volatile IobsDurativeUpLoadManager manager;

    private IobsDurativeUpLoadManager() {
        opType = PATokenManager.Token.OPERATION_TYPE_UPLOAD;
    }

    public static IobsDurativeUpLoadManager getInstace() {
        if (manager == null) {
            synchronized (IobsDurativeUpLoadManager.class) {
                if (manager == null) {
                    manager = new IobsDurativeUpLoadManager();
                }
            }
        }
        return manager;
    }

    public void uploadDurativeFile(int recordType, BurstRecordAudio burstAudio, IobsResultListener resultListener) {
        IobsRequest request = new IobsRequest();
        request.setRecordType(recordType);
        request.setFileType(PATokenManager.Token.UPLOAD_FILE_TYPE_SOUND);
        request.setBurstAudio(burstAudio);
        // In upload mode the base class sends an empty key, so this path appears only in its log
        // line when no token comes.
        request.setFilePath(burstAudio.getUploadFileName());
        request(resultListener, request);
    }

    @Override
    protected void executeAction(PATokenManager.Token token, IobsResultListener resultListener, IobsRequest iobsRequest) {
        HashMap<String, String> map = getTokenMap(token);
        BurstRecordAudio audio = iobsRequest.getBurstAudio();
        String fileName = audio.getUploadFileName();
        try {
            // Only the name is URL-encoded: "a b.spx" with page 3 and type 1 gives
            // ?fileName=a+b.spx&pageNo=3&recordType=1.
            String url = map.get("durativeUploadUrl") + "?fileName=" + URLEncoder.encode(fileName, "UTF-8")
                    + "&pageNo=" + audio.getPageNo() + "&recordType=" + iobsRequest.getRecordType();
            byte[] data = audio.getAudioData();
            // A null part is sent as an empty body.
            post(url, token.getToken(), "application/octet-stream", data == null ? new byte[0] : data);
            resultListener.onSucess(fileName);
        } catch (IOException e) {
            // HTTP failures pass on their status, and other I/O errors give -10005. The file name
            // takes the place of the error code.
            resultListener.onError(fileName, toResponse(e));
        }
    }
}
