// Stand-in for the app's HTTP backend, one area of AppBackendServer: the to-do list of each user.
package com.standin.server;

import com.google.gson.JsonObject;

public class TodoApi implements AppBackendServer.Area {
    private final AppBackendServer backend;

    TodoApi(AppBackendServer backend) {
        this.backend = backend;
    }

    @Override
    public JsonObject reply(String path, AppBackendServer.Request request) {
        return null;
    }
}
