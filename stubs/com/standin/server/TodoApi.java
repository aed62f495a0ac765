// Stand-in for the app's HTTP backend, one area of AppBackendServer: the to-do list of each user.
//   POST /todolist/queryTodolists        {status "0" open / "1" done, lastTodoId ("0": from the start), pageSize}
//                                        -> body {todoLists: the page after lastTodoId, newest first
//                                        [{todolistId, content, status, remindTime, createTime, finishedTime,
//                                        attachmentType}], total (of that status), finisedCount}
//   POST /todolist/queryTodolistDetailed {todolistId} -> body {status, content, remindTime, attachment}
//   POST /todolist/createTodolist        {status, content, remindTime, attachmentType, attachment}
//   POST /todolist/updateTodolist        {todolistId, and the fields to change}; status "1" sets finishedTime
//   POST /todolist/batchDelTodolist      {ids: comma-separated todolistIds}
// Bodies come as JSON or as a form (detail and delete). The list is the caller's (the access
// token's user; 203 without one); an id not in it answers 640.
package com.standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TodoApi implements AppBackendServer.Area {
    private static final String[] FIELDS = {"status", "content", "remindTime", "attachmentType", "attachment"};

    private final AppBackendServer backend;
    /** username -> the user's to-dos */
    private final Map<String, List<JsonObject>> lists = new ConcurrentHashMap<String, List<JsonObject>>();
    private long lastId;
    private long lastTime;

    TodoApi(AppBackendServer backend) {
        this.backend = backend;
    }

    /** Adds an open to-do to the user's list and returns its id. */
    public String add(String username, String content) {
        JsonObject todo = new JsonObject();
        todo.addProperty("status", "0");
        todo.addProperty("content", content);
        return create(username, todo);
    }

    /** The contents of the user's to-dos with the status ("0" open, "1" done). */
    public synchronized List<String> contents(String username, String status) {
        List<String> contents = new ArrayList<String>();
        for (JsonObject todo : list(username)) {
            if (status.equals(AppBackendServer.string(todo, "status"))) {
                contents.add(AppBackendServer.string(todo, "content"));
            }
        }
        return contents;
    }

    @Override
    public JsonObject reply(String path, AppBackendServer.Request request) throws UnsupportedEncodingException {
        if (!path.startsWith("/todolist/")) {
            return null;
        }
        if (request.caller == null) {
            return AppBackendServer.result("203", "token invalid", null);
        }
        JsonObject json = request.json.size() > 0 ? request.json : form(request.body);
        if ("/todolist/queryTodolists".equals(path)) {
            return query(request.caller, json);
        } else if ("/todolist/createTodolist".equals(path)) {
            JsonObject todo = new JsonObject();
            copy(json, todo);
            create(request.caller, todo);
            return AppBackendServer.result("200", "ok", null);
        } else if ("/todolist/batchDelTodolist".equals(path)) {
            for (String id : AppBackendServer.orKeep(AppBackendServer.string(json, "ids"), "").split(",")) {
                list(request.caller).remove(find(request.caller, id));
            }
            return AppBackendServer.result("200", "ok", null);
        }
        JsonObject todo = find(request.caller, AppBackendServer.string(json, "todolistId"));
        if (todo == null) {
            return AppBackendServer.result("640", "no such to-do", null);
        } else if ("/todolist/queryTodolistDetailed".equals(path)) {
            return AppBackendServer.result("200", "ok", todo);
        } else if ("/todolist/updateTodolist".equals(path)) {
            synchronized (this) {
                copy(json, todo);
                todo.addProperty("finishedTime", "1".equals(AppBackendServer.string(todo, "status")) ? now() : 0);
            }
            return AppBackendServer.result("200", "ok", null);
        }
        return null;
    }

    private synchronized String create(String username, JsonObject todo) {
        String id = String.valueOf(++lastId);
        todo.addProperty("todolistId", id);
        todo.addProperty("createTime", now());
        todo.addProperty("finishedTime", 0);
        list(username).add(todo);
        return id;
    }

    private synchronized JsonObject query(String username, JsonObject request) {
        final String status = AppBackendServer.orKeep(AppBackendServer.string(request, "status"), "0");
        List<JsonObject> matching = new ArrayList<JsonObject>();
        int finished = 0;
        for (JsonObject todo : list(username)) {
            finished += "1".equals(AppBackendServer.string(todo, "status")) ? 1 : 0;
            if (status.equals(AppBackendServer.string(todo, "status"))) {
                matching.add(todo);
            }
        }
        // newest first: open ones by creation, done ones by when they were done
        Collections.sort(matching, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                String key = "1".equals(status) ? "finishedTime" : "createTime";
                return Long.compare(b.get(key).getAsLong(), a.get(key).getAsLong());
            }
        });
        int from = matching.indexOf(find(username, AppBackendServer.string(request, "lastTodoId"))) + 1;
        int size = request.has("pageSize") ? request.get("pageSize").getAsInt() : 20;
        JsonArray page = new JsonArray();
        for (JsonObject todo : matching.subList(from, Math.min(matching.size(), from + size))) {
            page.add(todo);
        }
        JsonObject body = new JsonObject();
        body.add("todoLists", page);
        body.addProperty("total", matching.size());
        body.addProperty("finisedCount", finished);
        return AppBackendServer.result("200", "ok", body);
    }

    private List<JsonObject> list(String username) {
        List<JsonObject> list = lists.get(username);
        if (list == null) {
            list = Collections.synchronizedList(new ArrayList<JsonObject>());
            lists.put(username, list);
        }
        return list;
    }

    private synchronized JsonObject find(String username, String id) {
        for (JsonObject todo : list(username)) {
            if (AppBackendServer.string(todo, "todolistId").equals(id)) {
                return todo;
            }
        }
        return null;
    }

    private static void copy(JsonObject from, JsonObject to) {
        for (String field : FIELDS) {
            if (AppBackendServer.string(from, field) != null) {
                to.addProperty(field, AppBackendServer.string(from, field));
            }
        }
    }

    /** Now in ms, later than any time given before, so that the order of two to-dos is never a tie. */
    private synchronized long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    /** A form body (a=1&b=2) as JSON. */
    private static JsonObject form(byte[] body) throws UnsupportedEncodingException {
        JsonObject json = new JsonObject();
        for (String pair : new String(body, "UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                json.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return json;
    }
}
