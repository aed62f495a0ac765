// Stand-in for the app's HTTP backend, one area of AppBackendServer: chat services: upload token and object storage, message archive, recall, mute, message hints and limits.
package com.standin.server;

import com.google.gson.JsonObject;

public class ChatApi implements AppBackendServer.Area {
    private final AppBackendServer backend;

    ChatApi(AppBackendServer backend) {
        this.backend = backend;
    }

    @Override
    public JsonObject reply(String path, AppBackendServer.Request request) {
        return null;
    }
}
