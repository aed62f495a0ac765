package com.pingan.mo.volley.volley.base;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A request body bean: its fields are sent as a JSON object (null fields left out).
 */
public class BaseData {

    public String toJson() {
        return new Gson().toJson(this);
    }

    /** The non-null fields as form parameters: name to value text. */
    public HashMap<String, String> getMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        JsonObject object = new Gson().toJsonTree(this).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            map.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return map;
    }

    @Override
    public String toString() {
        return toJson();
    }
}
