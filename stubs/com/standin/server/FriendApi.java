// Stand-in for the app's HTTP backend, one area of AppBackendServer: friends and the roster, and the user queries.
// It answers from the backend's accounts and its own in-memory state: a roster a user (other user -> status "sub",
// the owner's remark "nickname", group) and the friend requests waiting for each user.
//   POST /login/userQuery          {viewusername, username} -> the profile of viewusername as the caller sees it
//                                  (username, mobilephone, name; sub and realname where it is on the caller's roster)
//   POST /login/userMixQuery       {paramList, username} -> body [that profile of the user whose number (username) is
//                                  paramList], [] where there is none
//   POST /SyncOfRosterUrl          {username, k3, pageno, pagesize} -> body {list, pageNo, totalPage, totalRecord, isEnd,
//                                  version}: the caller's entries changed after version k3 ({jid, name, nickname,
//                                  groupName, sub, mobilephone}), in the order of change
//   POST /login/newcreateroster    {username, jid, nickname, groupName, source, message} asks jid to be friends; where
//                                  jid has asked the caller already, both are friends at once -> body {rosterstatus, name,
//                                  group, source}
//   POST /login/removeroster       {username, jid, rosterstatus "remove"} -> jid leaves the caller's roster
//   POST /EditRosterNick           {username, jid, nickname} -> the caller's remark for jid
//   POST /EditRosterGroup          {username, jid, groupName}: 2 puts jid on the blacklist, 1 back among the friends
//   POST /BatchRosterDeny          {username, jids} -> the requests of those users to the caller are denied
//   POST /BatchDenyAndClearCommend {} -> every request to the caller is denied
// Status: 3 friends both ways, 1 asked and waiting, 7 removed. Codes: 203 invalid token, 605 no such user or not on
// the caller's roster. The runs add friends and requests with addFriend / addFriendRequest, and see one with asked.
package com.standin.server;

import static com.standin.server.AppBackendServer.orKeep;
import static com.standin.server.AppBackendServer.result;
import static com.standin.server.AppBackendServer.string;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FriendApi implements AppBackendServer.Area {
    private static final List<String> PATHS = Arrays.asList("/login/userQuery", "/login/userMixQuery", "/SyncOfRosterUrl",
            "/login/newcreateroster", "/login/removeroster", "/EditRosterNick", "/EditRosterGroup", "/BatchRosterDeny",
            "/BatchDenyAndClearCommend");

    private final AppBackendServer backend;
    /** user -> (other user -> the user's roster entry for them) */
    private final Map<String, Map<String, Entry>> rosters = new HashMap<String, Map<String, Entry>>();
    /** user -> (who asked -> their message), the requests waiting for the user */
    private final Map<String, Map<String, String>> requests = new HashMap<String, Map<String, String>>();
    /** The version of the last roster change. */
    private long version;

    private static class Entry {
        String sub = "";
        String nickname = "";
        String group = "";
        long version;
    }

    FriendApi(AppBackendServer backend) {
        this.backend = backend;
    }

    /** Makes the two users friends both ways. */
    public synchronized void addFriend(String user, String friend) {
        change(user, friend).sub = "3";
        change(friend, user).sub = "3";
    }

    /** A friend request from one user to another, waiting for an answer. */
    public synchronized void addFriendRequest(String from, String to, String message) {
        requests(to).put(from, message);
        change(from, to).sub = "1";
    }

    /** Whether a request from one user to another waits for an answer. */
    public synchronized boolean asked(String from, String to) {
        return requests(to).containsKey(from);
    }

    @Override
    public synchronized JsonObject reply(String path, AppBackendServer.Request request) {
        if (!PATHS.contains(path)) {
            return null;
        }
        String caller = request.caller;
        if (caller == null) {
            return result("203", "token invalid", null);
        }
        JsonObject json = request.json;
        if ("/SyncOfRosterUrl".equals(path)) {
            return sync(caller, json);
        }
        if ("/BatchRosterDeny".equals(path)) {
            JsonArray jids = json.has("jids") ? json.getAsJsonArray("jids") : new JsonArray();
            for (JsonElement jid : jids) {
                requests(caller).remove(user(jid.getAsString()));
            }
            return result("200", "ok", null);
        }
        if ("/BatchDenyAndClearCommend".equals(path)) {
            requests(caller).clear();
            return result("200", "ok", null);
        }
        if ("/login/userMixQuery".equals(path)) {
            JsonObject reply = result("200", "ok", null);
            JsonArray found = new JsonArray();
            if (backend.hasUser(string(json, "paramList"))) {
                found.add(profile(caller, string(json, "paramList")));
            }
            reply.add("body", found);
            return reply;
        }
        String other = "/login/userQuery".equals(path) ? string(json, "viewusername") : user(string(json, "jid"));
        if (!backend.hasUser(other)) {
            return result("605", "no such user", null);
        }
        if ("/login/userQuery".equals(path)) {
            return result("200", "ok", profile(caller, other));
        }
        if ("/login/newcreateroster".equals(path)) {
            return add(caller, other, json);
        }
        Entry entry = roster(caller).get(other);
        if (entry == null || "7".equals(entry.sub)) {
            return result("605", "not on the roster", null);
        }
        entry = change(caller, other);
        if ("/login/removeroster".equals(path)) {
            entry.sub = "7";
        } else if ("/EditRosterNick".equals(path)) {
            entry.nickname = orKeep(string(json, "nickname"), "");
        } else {
            entry.group = "2".equals(string(json, "groupName")) ? "blacklist" : "friends";
        }
        return result("200", "ok", null);
    }

    /** The profile of a user as the viewer sees it. */
    private JsonObject profile(String viewer, String username) {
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

    /** The caller asks the other user to be friends, or answers the other's request. */
    private JsonObject add(String caller, String other, JsonObject json) {
        Entry entry;
        if (requests(caller).remove(other) != null) {
            addFriend(caller, other);
            entry = roster(caller).get(other);
        } else {
            requests(other).put(caller, orKeep(string(json, "message"), ""));
            entry = change(caller, other);
            entry.sub = "1";
        }
        entry.nickname = orKeep(string(json, "nickname"), "");
        entry.group = orKeep(string(json, "groupName"), "");
        JsonObject body = new JsonObject();
        body.addProperty("rosterstatus", entry.sub);
        body.addProperty("name", backend.name(other));
        body.addProperty("group", entry.group);
        body.addProperty("source", orKeep(string(json, "source"), ""));
        return result("200", "ok", body);
    }

    /** One page of the caller's roster entries changed after version k3. */
    private JsonObject sync(String caller, JsonObject json) {
        long known = Long.parseLong(orKeep(string(json, "k3"), "0"));
        List<Map.Entry<String, Entry>> changed = new ArrayList<Map.Entry<String, Entry>>();
        long latest = known;
        for (Map.Entry<String, Entry> item : roster(caller).entrySet()) {
            if (item.getValue().version > known) {
                changed.add(item);
                latest = Math.max(latest, item.getValue().version);
            }
        }
        Collections.sort(changed, new Comparator<Map.Entry<String, Entry>>() {
            @Override
            public int compare(Map.Entry<String, Entry> a, Map.Entry<String, Entry> b) {
                return Long.compare(a.getValue().version, b.getValue().version);
            }
        });
        int size = Math.max(1, Integer.parseInt(orKeep(string(json, "pagesize"), "50")));
        int page = Math.max(1, Integer.parseInt(orKeep(string(json, "pageno"), "1")));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(changed.size(), page * size); i++) {
            Entry entry = changed.get(i).getValue();
            String friend = changed.get(i).getKey();
            JsonObject item = new JsonObject();
            item.addProperty("jid", friend);
            item.addProperty("name", backend.name(friend));
            item.addProperty("nickname", entry.nickname);
            item.addProperty("groupName", entry.group);
            item.addProperty("sub", entry.sub);
            item.addProperty("mobilephone", friend);
            list.add(item);
        }
        JsonObject body = new JsonObject();
        body.add("list", list);
        body.addProperty("pageNo", page);
        body.addProperty("totalPage", (changed.size() + size - 1) / size);
        body.addProperty("totalRecord", changed.size());
        body.addProperty("isEnd", page * size >= changed.size());
        body.addProperty("version", String.valueOf(latest));
        return result("200", "ok", body);
    }

    /** The owner's entry for the other user, marked as changed now. */
    private Entry change(String owner, String other) {
        Entry entry = roster(owner).get(other);
        if (entry == null) {
            roster(owner).put(other, entry = new Entry());
        }
        entry.version = ++version;
        return entry;
    }

    private Map<String, Entry> roster(String user) {
        Map<String, Entry> roster = rosters.get(user);
        if (roster == null) {
            rosters.put(user, roster = new LinkedHashMap<String, Entry>());
        }
        return roster;
    }

    private Map<String, String> requests(String user) {
        Map<String, String> waiting = requests.get(user);
        if (waiting == null) {
            requests.put(user, waiting = new LinkedHashMap<String, String>());
        }
        return waiting;
    }

    /** The username of a jid (user@server/resource), or null. */
    private static String user(String jid) {
        return jid == null ? null : jid.split("@")[0];
    }
}
