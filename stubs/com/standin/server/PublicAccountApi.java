// Stand-in for the app's HTTP backend, one area of AppBackendServer: public (official) accounts: lists, follow, search, history.
package com.standin.server;

import com.google.gson.JsonObject;

public class PublicAccountApi implements AppBackendServer.Area {
    private final AppBackendServer backend;

    PublicAccountApi(AppBackendServer backend) {
        this.backend = backend;
    }

    @Override
    public JsonObject reply(String path, AppBackendServer.Request request) {
        return null;
    }
}
