// Stand-in for the app's HTTP backend, one area of AppBackendServer: MDM: device registration, remote commands, wipe, log upload.
package com.standin.server;

import com.google.gson.JsonObject;

public class MdmApi implements AppBackendServer.Area {
    private final AppBackendServer backend;

    MdmApi(AppBackendServer backend) {
        this.backend = backend;
    }

    @Override
    public JsonObject reply(String path, AppBackendServer.Request request) {
        return null;
    }
}
