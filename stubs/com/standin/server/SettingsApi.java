// Stand-in for the app's HTTP backend, one area of AppBackendServer: notification settings and privileges.
package com.standin.server;

import com.google.gson.JsonObject;

public class SettingsApi implements AppBackendServer.Area {
    private final AppBackendServer backend;

    SettingsApi(AppBackendServer backend) {
        this.backend = backend;
    }

    @Override
    public JsonObject reply(String path, AppBackendServer.Request request) {
        return null;
    }
}
