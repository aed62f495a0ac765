/*
 * Wraps the iFlytek speech SDK for an h5 plugin. The constructor initialises the SDK with server
 * settings chosen by environment. Callers then create a dictation recognizer or a speech
 * understander, start it with fixed parameters, and later stop, cancel or destroy it.
 * createRecognizer or createUnderstander must run before the matching start, because each start
 * uses its field with no null check. parseResult turns a dictation result in JSON into plain text.
 */
package com.garnonia.mo.client.plugin.helper;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUnderstander;
import com.iflytek.cloud.SpeechUnderstanderListener;
import com.iflytek.cloud.SpeechUtility;
import com.garnonia.mo.client.app.MoEnvironment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 语音识别工具类
 * (h5 插件)
 */
public class SpeechHelper {
    public static final String TAG = "SpeechHelper";
    private SpeechRecognizer iat;
    private SpeechUnderstander speechUnderstander;

    private Context context;

    private static final String PARAM_STG = "engine_mode=msc,server_url=https://speech-test.corp.example:48005/msp.do," +
            "default_url=speech-test.corp.example,default_ip=203.0.113.10,appid=YOUR_APP_ID";

    private static final String PARAM1 = "appid=YOUR_APP_ID,bsts=0,surl=" + MoEnvironment.getInstance().getSpeechHost();
    private static final String PARAM_PRD = "engine_mode=msc,server_url=https://speech.corp.example/msp.do," +
            "default_url=speech.corp.example,default_ip=203.0.113.10,appid=YOUR_APP_ID";

    public SpeechHelper(Context context) {
        // Keeps the application context rather than the one passed in, so an Activity given here
        // is not held by the helper. The SDK utility is created once per helper instance.
        this.context = context.getApplicationContext();
        SpeechUtility.createUtility(this.context, getParam());
    }

    /**
     * Only UAT and production use the production settings; test and any other environment fall
     * back to the test settings.
     */
    public String getParam() {
        if (MoEnvironment.getInstance().isStg()) {
            return PARAM_STG;
        } else if (MoEnvironment.getInstance().isUat() || MoEnvironment.getInstance().isProduce()) {
            return PARAM_PRD;
        } else {
            return PARAM_STG;
        }
    }


    /**
     * 解析语音识别结果
     */
    public String parseResult(String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        // Expects an object with a ws array, each entry holding a cw array of candidates. The w of
        // each entry's first candidate is appended in order, so {ws:[{cw:[{w:a}]},{cw:[{w:b}]}]}
        // gives ab. On any parse error the stack trace is printed and the text gathered so far is
        // returned, which is empty if ws is missing.
        StringBuilder ret = new StringBuilder();
        try {
            JSONTokener tokener = new JSONTokener(data);
            JSONObject joResult = new JSONObject(tokener);

            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // 转写结果词，默认使用第一个结果
                JSONArray items = words.optJSONObject(i).optJSONArray("cw");
                JSONObject obj = items.optJSONObject(0);
                ret.append(obj.getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

    /**
     * Creates the recognizer only once. Later calls keep the first instance and its first listener
     * until destroy clears the field.
     */
    public void createRecognizer(InitListener listener) {
        if (iat == null) {
            // 使用SpeechRecognizer对象，可根据回调消息自定义界面；
            iat = SpeechRecognizer.createRecognizer(context, listener);
        }
    }

    /**
     * Applies the dictation parameters again on every start, then begins listening.
     * createRecognizer must have run first.
     */
    public void start(RecognizerListener listener) {
        iat.setParameter("params", "ent=sms16k");
        iat.setParameter("cloud_grammar", null);

        iat.setParameter("domain", "iat");
        iat.setParameter("language", "zh_cn");
        iat.setParameter("accent", "mandarin");

        //语音录制最长时间，超过该时间断开录制
        iat.setParameter("speech_timeout", "60000");

        // 16 kHz sampling, matching the sms16k engine named in params.
        iat.setParameter("sample_rate", "16000");

        iat.setParameter("vad_bos", "4000");  //内容前检测时长,超过该时长判定为静音直接断开,单位ms
        iat.setParameter("vad_eos", "2000");   //内容后检测时长,超过该时长判定为静音直接断开,单位ms

        iat.startListening(listener);
    }

    public void createUnderstander(InitListener listener) {
        if (speechUnderstander == null) {
            speechUnderstander = SpeechUnderstander.createUnderstander(context, listener);
        }
    }

    /**
     * Returns the SDK's code from startUnderstanding, so callers can detect a failed start.
     * Compared with dictation it uses a 30 s limit, 8 kHz sampling and a 700 ms end-of-speech
     * silence. It asks for XML results, which are not in the JSON shape that parseResult reads.
     */
    public int start(SpeechUnderstanderListener listener) {
        speechUnderstander.setParameter("params", "ent=sms16k");
        speechUnderstander.setParameter("language", "zh_cn");
        speechUnderstander.setParameter("accent", "mandarin");

        //语音录制最长时间，超过该时间断开录制
        speechUnderstander.setParameter("speech_timeout", "30000");

        speechUnderstander.setParameter("sample_rate", "8000");
        speechUnderstander.setParameter("vad_bos", "4000");
        speechUnderstander.setParameter("vad_eos", "700");

        speechUnderstander.setParameter("asr_ptt", "0");//设置标点符号
        speechUnderstander.setParameter("result_type", "xml");

        return speechUnderstander.startUnderstanding(listener);
    }

    /**
     * Checks isListening and isUnderstanding first, so calling this while idle, or before either
     * engine exists, does nothing.
     */
    public void stop() {
        if (iat != null && iat.isListening()) {
            iat.stopListening();
        }

        if (speechUnderstander != null && speechUnderstander.isUnderstanding()) {
            speechUnderstander.stopUnderstanding();
        }
    }

    /**
     * Cancels each engine that exists, whether or not a session is running.
     */
    public void cancel() {
        if (iat != null) {
            iat.cancel();
        }

        if (speechUnderstander != null) {
            speechUnderstander.cancel();
        }
    }

    /**
     * Nulls each field after destroying it. The create methods then build fresh instances, and
     * start fails until they have been called again.
     */
    public void destroy() {
        if (iat != null) {
            iat.destroy();
            iat = null;
        }

        if (speechUnderstander != null) {
            speechUnderstander.destroy();
            speechUnderstander = null;
        }
    }

}
