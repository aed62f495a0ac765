// Stand-in for the app's HTTP backend, one area of AppBackendServer: notification settings and privileges.
//   POST /set_up                 sets one of the caller's settings {field, value} (revPushmessage "1" receive
//                                pushes / "0" not; cutNotifyContent "0" show content / "1" hide it; others kept too)
//   POST /query_all_privilege    the settings of queryusername (else the caller): body {field: value, ...};
//                                a field never set is left out (the app's default applies)
//   POST /Update_Third_Info_Url  the caller's profile fields for the IM side {name, realname, mobilephone, sex,
//                                albumurl, signature, region}: each one given is kept
package com.standin.server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SettingsApi implements AppBackendServer.Area {
    private static final String[] PROFILE = {"name", "realname", "mobilephone", "sex", "albumurl", "signature", "region"};

    private final AppBackendServer backend;
    /** username -> {field: value} */
    private final Map<String, JsonObject> settings = new ConcurrentHashMap<String, JsonObject>();
    /** username -> the profile fields sent for the IM side */
    private final Map<String, JsonObject> profiles = new ConcurrentHashMap<String, JsonObject>();

    SettingsApi(AppBackendServer backend) {
        this.backend = backend;
    }

    /** Sets a setting of the user, as the user's own set_up would. */
    public void set(String username, String field, String value) {
        of(settings, username).addProperty(field, value);
    }

    @Override
    public JsonObject reply(String path, AppBackendServer.Request request) {
        if (!"/set_up".equals(path) && !"/query_all_privilege".equals(path) && !"/Update_Third_Info_Url".equals(path)) {
            return null;
        }
        if (request.caller == null) {
            return AppBackendServer.result("203", "token invalid", null);
        }
        if ("/query_all_privilege".equals(path)) {
            String user = AppBackendServer.orKeep(AppBackendServer.string(request.json, "queryusername"), request.caller);
            return AppBackendServer.result("200", "ok", of(settings, user).deepCopy());
        }
        if ("/set_up".equals(path)) {
            String field = AppBackendServer.string(request.json, "field");
            if (field == null) {
                return AppBackendServer.result("400", "no field", null);
            }
            set(request.caller, field, AppBackendServer.string(request.json, "value"));
        } else {
            JsonObject profile = of(profiles, request.caller);
            for (String field : PROFILE) {
                if (request.json.has(field)) {
                    profile.add(field, request.json.get(field));
                }
            }
        }
        return AppBackendServer.result("200", "ok", null);
    }

    private static synchronized JsonObject of(Map<String, JsonObject> map, String username) {
        JsonObject values = map.get(username);
        if (values == null) {
            values = new JsonObject();
            map.put(username, values);
        }
        return values;
    }
}
