// Stand-in for the app's HTTP backend, one area of AppBackendServer: friends and the roster, and the user queries (/login/userQuery …).
package com.standin.server;

import com.google.gson.JsonObject;

public class FriendApi implements AppBackendServer.Area {
    private final AppBackendServer backend;

    FriendApi(AppBackendServer backend) {
        this.backend = backend;
    }

    @Override
    public JsonObject reply(String path, AppBackendServer.Request request) {
        return null;
    }
}
