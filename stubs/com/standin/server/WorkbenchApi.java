// Stand-in for the app's HTTP backend, one area of AppBackendServer: the workbench items.
//   POST /workbench_getlist          the items in their groups and the caller's own choice: body {appMaximun,
//                                    selfList [{appId, appType, orderNum}], groupList [{appId, appName,
//                                    appType "0", orderNum, childItems: the group's items as a JSON string
//                                    [{appId, appName, appType "1", parentId, iconUrl, clientUrl, isValid, orderNum}]}]}
//   POST /workbench_updateself_list  saves the caller's own choice {data: "[{appId, orderNum}]"}
// Until a user saves a choice, selfList is empty (the app then picks one item itself).
package com.standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WorkbenchApi implements AppBackendServer.Area {
    /** The most items a user's own choice holds. */
    private static final int MAX_SELF = 12;

    private final AppBackendServer backend;
    /** group name -> the group, with its items under "items", in the order they were added */
    private final Map<String, JsonObject> groups = new LinkedHashMap<String, JsonObject>();
    /** username -> own choice [{appId, appType, orderNum}] */
    private final Map<String, JsonArray> selfLists = new ConcurrentHashMap<String, JsonArray>();

    WorkbenchApi(AppBackendServer backend) {
        this.backend = backend;
    }

    /**
     * Adds an item that opens url to a group (made on first use); appId "9999" is the app's own
     * to-do list.
     */
    public synchronized void addItem(String group, String appId, String name, String iconUrl, String url) {
        JsonObject parent = groups.get(group);
        if (parent == null) {
            parent = new JsonObject();
            parent.addProperty("appId", "group" + (groups.size() + 1));
            parent.addProperty("appName", group);
            parent.addProperty("appType", "0");
            parent.addProperty("orderNum", groups.size() + 1);
            parent.add("items", new JsonArray());
            groups.put(group, parent);
        }
        JsonArray children = parent.getAsJsonArray("items");
        JsonObject item = new JsonObject();
        item.addProperty("appId", appId);
        item.addProperty("appName", name);
        item.addProperty("appType", "1");
        item.addProperty("parentId", parent.get("appId").getAsString());
        item.addProperty("iconUrl", iconUrl);
        item.addProperty("clientUrl", url);
        item.addProperty("isValid", "1");
        item.addProperty("orderNum", children.size() + 1);
        children.add(item);
    }

    @Override
    public JsonObject reply(String path, AppBackendServer.Request request) {
        if (!"/workbench_getlist".equals(path) && !"/workbench_updateself_list".equals(path)) {
            return null;
        }
        if (request.caller == null) {
            return AppBackendServer.result("203", "token invalid", null);
        }
        return "/workbench_getlist".equals(path) ? list(request.caller) : saveSelf(request.caller, request.json);
    }

    private synchronized JsonObject list(String username) {
        JsonObject body = new JsonObject();
        body.addProperty("appMaximun", MAX_SELF);
        JsonArray self = selfLists.get(username);
        body.add("selfList", self == null ? new JsonArray() : self);
        JsonArray groupList = new JsonArray();
        for (JsonObject group : groups.values()) {
            JsonObject copy = group.deepCopy();
            copy.addProperty("childItems", copy.remove("items").toString());
            groupList.add(copy);
        }
        body.add("groupList", groupList);
        return AppBackendServer.result("200", "ok", body);
    }

    private JsonObject saveSelf(String username, JsonObject request) {
        JsonArray self = new JsonArray();
        try {
            for (JsonElement element : new JsonParser().parse(AppBackendServer.string(request, "data")).getAsJsonArray()) {
                JsonObject entry = element.getAsJsonObject();
                entry.addProperty("appType", "1");
                self.add(entry);
            }
        } catch (RuntimeException e) {
            return AppBackendServer.result("400", "data is no list of apps", null);
        }
        selfLists.put(username, self);
        return AppBackendServer.result("200", "ok", null);
    }
}
