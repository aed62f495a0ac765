// Stand-in for the app's HTTP backend, one area of AppBackendServer: IM over HTTP and the message pull (offline and online messages, receipts, conversation list).
package com.standin.server;

import com.google.gson.JsonObject;

public class ImHttpApi implements AppBackendServer.Area {
    private final AppBackendServer backend;

    ImHttpApi(AppBackendServer backend) {
        this.backend = backend;
    }

    @Override
    public JsonObject reply(String path, AppBackendServer.Request request) {
        return null;
    }
}
