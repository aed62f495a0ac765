// Stand-in for the app's HTTP backend, one area of AppBackendServer: companies, departments and members, the organisation, account changes in the company.
package com.standin.server;

import com.google.gson.JsonObject;

public class EnterpriseApi implements AppBackendServer.Area {
    private final AppBackendServer backend;

    EnterpriseApi(AppBackendServer backend) {
        this.backend = backend;
    }

    @Override
    public JsonObject reply(String path, AppBackendServer.Request request) {
        return null;
    }
}
