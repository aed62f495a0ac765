// Stand-in for the app's HTTP backend, one area of AppBackendServer: friends and the roster, and the user queries.
// It answers from the backend's accounts and its own in-memory rosters (one a user: friend -> status, remark, group):
//   POST /login/userQuery     {viewusername, username} -> the profile of viewusername as the caller sees it
//                             (username, mobilephone, name; sub and realname where it is on the caller's roster)
// Codes: 203 invalid token, 605 no such user.
package com.standin.server;

import static com.standin.server.AppBackendServer.result;
import static com.standin.server.AppBackendServer.string;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class FriendApi implements AppBackendServer.Area {
    private final AppBackendServer backend;
    /** user -> (other user -> the user's roster entry for them) */
    private final Map<String, Map<String, Entry>> rosters = new HashMap<String, Map<String, Entry>>();

    /** A roster entry: sub "3" friends both ways, "7" removed; nickname is the owner's remark. */
    private static class Entry {
        String sub;
        String nickname;
    }

    FriendApi(AppBackendServer backend) {
        this.backend = backend;
    }

    @Override
    public synchronized JsonObject reply(String path, AppBackendServer.Request request) {
        if (!"/login/userQuery".equals(path)) {
            return null;
        }
        if (request.caller == null) {
            return result("203", "token invalid", null);
        }
        JsonObject profile = profile(request.caller, string(request.json, "viewusername"));
        return profile == null ? result("605", "no such user", null) : result("200", "ok", profile);
    }

    /** The user's profile as the viewer sees it, or null where there is no such account. */
    private JsonObject profile(String viewer, String username) {
        if (!backend.hasUser(username)) {
            return null;
        }
        JsonObject profile = new JsonObject();
        profile.addProperty("username", username);
        profile.addProperty("mobilephone", username);
        profile.addProperty("name", backend.name(username));
        Entry entry = roster(viewer).get(username);
        if (entry != null) {
            profile.addProperty("sub", entry.sub);
            profile.addProperty("realname", entry.nickname);
        }
        return profile;
    }

    private Map<String, Entry> roster(String user) {
        Map<String, Entry> roster = rosters.get(user);
        if (roster == null) {
            rosters.put(user, roster = new HashMap<String, Entry>());
        }
        return roster;
    }
}
