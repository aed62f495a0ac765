// Stand-in for the app's HTTP backend, one area of AppBackendServer: the workbench items.
package com.standin.server;

import com.google.gson.JsonObject;

public class WorkbenchApi implements AppBackendServer.Area {
    private final AppBackendServer backend;

    WorkbenchApi(AppBackendServer backend) {
        this.backend = backend;
    }

    @Override
    public JsonObject reply(String path, AppBackendServer.Request request) {
        return null;
    }
}
