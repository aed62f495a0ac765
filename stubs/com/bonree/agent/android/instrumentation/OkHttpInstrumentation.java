// Stand-in for Bonree APM's OkHttp wrapper (com.bonree.agent.android.instrumentation
// .OkHttpInstrumentation): hands on to OkHttpClient.newCall.
package com.bonree.agent.android.instrumentation;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpInstrumentation {
    public static Call newCall3(OkHttpClient client, Request request) {
        return client.newCall(request);
    }
}
