// Stand-in for Bonree APM's JSONObject wrapper (com.bonree.agent.android.instrumentation
// .JSONObjectInstrumentation): hands on to org.json.JSONObject.toString.
package com.bonree.agent.android.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectInstrumentation {
    public static String toString(JSONObject object) {
        return object.toString();
    }

    public static String toString(JSONObject object, int indentSpaces) throws JSONException {
        return object.toString(indentSpaces);
    }
}
