// Stand-in for the app's HTTP backend, one area of AppBackendServer: groups and their members, group sync, face-to-face groups.
package com.standin.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class GroupApi implements AppBackendServer.Area {
    private final AppBackendServer backend;

    GroupApi(AppBackendServer backend) {
        this.backend = backend;
    }

    @Override
    public JsonObject reply(String path, AppBackendServer.Request request) {
        return null;
    }

    /** The usernames of a group's members (for the IM server's group chat). */
    List<String> members(String groupId) {
        return new ArrayList<String>();
    }
}
