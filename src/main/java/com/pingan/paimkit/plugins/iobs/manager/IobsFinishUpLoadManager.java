/*
 * finishUpload packs the data of the whole recording into one request. The base class gets a
 * sound-type upload token on a pool thread and calls executeAction. executeAction sends the data
 * as a JSON body, with the token as the Authorization header, and reports the file name or a
 * mapped failure to the listener.
 */
package com.pingan.paimkit.plugins.iobs.manager;

import com.pingan.core.im.utils.PATokenManager;
import com.pingan.paimkit.plugins.iobs.IobsRequest;
import com.pingan.paimkit.plugins.iobs.listener.IobsResultListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;

/**
 * Asks the server to join the parts of a voice message uploaded by IobsDurativeUpLoadManager
 * (POST of the file name, MD5, length and duration to the token's finishUploadUrl); the listener
 * gets the file name.
 */
public class IobsFinishUpLoadManager extends IobsBaseManager {

    private static volatile IobsFinishUpLoadManager manager;

    private IobsFinishUpLoadManager() {
        opType = PATokenManager.Token.OPERATION_TYPE_UPLOAD;
    }

    public static IobsFinishUpLoadManager getInstace() {
        if (manager == null) {
            synchronized (IobsFinishUpLoadManager.class) {
                if (manager == null) {
                    manager = new IobsFinishUpLoadManager();
                }
            }
        }
        return manager;
    }

    public void finishUpload(int recordType, int totalTime, String fileName, String md5, String length,
                             IobsResultListener resultListener) {
        IobsRequest request = new IobsRequest();
        request.setRecordType(recordType);
        request.setFileType(PATokenManager.Token.UPLOAD_FILE_TYPE_SOUND);
        // The file name travels in the file path field, which executeAction reads back as the
        // name.
        request.setFilePath(fileName);
        request.setTotalTime(totalTime);
        request.setMd5(md5);
        request.setLength(length);
        request(resultListener, request);
    }

    @Override
    protected void executeAction(PATokenManager.Token token, IobsResultListener resultListener, IobsRequest iobsRequest) {
        HashMap<String, String> map = getTokenMap(token);
        String fileName = iobsRequest.getFilePath();
        try {
            JSONObject body = new JSONObject();
            // length is sent as a string and the other two values as numbers, e.g.
            // {"fileName":"v.spx","md5":"ab12","length":"2048","totalTime":12,"recordType":1}.
            // org.json drops any key whose value is null.
            body.put("fileName", fileName);
            body.put("md5", iobsRequest.getMd5());
            body.put("length", iobsRequest.getLength());
            body.put("totalTime", iobsRequest.getTotalTime());
            body.put("recordType", iobsRequest.getRecordType());
            // getBytes can fail only with an IOException, which is caught below together with
            // transport and status errors.
            post(map.get("finishUploadUrl"), token.getToken(), "application/json", body.toString().getBytes("UTF-8"));
            resultListener.onSucess(fileName);
        } catch (IOException e) {
            resultListener.onError(fileName, toResponse(e));
        } catch (JSONException e) {
            // Wrapped in a plain IOException so that toResponse yields CODE_NO_RESPONSE, since a
            // JSON error has no HTTP status.
            resultListener.onError(fileName, toResponse(new IOException(e)));
        }
    }
}
