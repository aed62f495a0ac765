// Stand-in for the Bonree APM agent's entry class (com.bonree.agent.android.Bonree): the app starts
// it from MainApplication; no tracing service exists here, so starting it lets the app run on.
package com.bonree.agent.android;

import android.content.Context;

public class Bonree {
    private final String appToken;

    private Bonree(String appToken) {
        this.appToken = appToken;
    }

    public static Bonree withApplicationToken(String appToken) {
        return new Bonree(appToken);
    }

    public void start(Context context) {
        // no APM collector to report to
    }
}
