package com.pingan.paimkit.module.voip.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of a VoIP signalling message: the call type plus whatever else the peer put in the
 * JSON, kept so that it goes back out unchanged.
 */
public class ExtenssionData {

    private static final String JSON_CALL_TYPE = "callType";

    public int callType;

    private JSONObject json = new JSONObject();

    public ExtenssionData() {
    }

    public ExtenssionData(int callType) {
        this.callType = callType;
    }

    /**
     * @return null when the text is no JSON object
     */
    public static ExtenssionData parseJson(String text) {
        try {
            ExtenssionData data = new ExtenssionData();
            data.json = new JSONObject(text);
            data.callType = data.json.optInt(JSON_CALL_TYPE);
            return data;
        } catch (JSONException e) {
            return null;
        }
    }

    public String toJson() {
        try {
            json.put(JSON_CALL_TYPE, callType);
        } catch (JSONException e) {
            return null;
        }
        return json.toString();
    }
}
