// Stand-in for Bonree APM's JSONArray wrapper (com.bonree.agent.android.instrumentation
// .JSONArrayInstrumentation): hands on to org.json.JSONArray.toString.
package com.bonree.agent.android.instrumentation;

import org.json.JSONArray;
import org.json.JSONException;

public class JSONArrayInstrumentation {
    public static String toString(JSONArray array) {
        return array.toString();
    }

    public static String toString(JSONArray array, int indentSpaces) throws JSONException {
        return array.toString(indentSpaces);
    }
}
