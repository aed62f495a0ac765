package com.pingan.mo.volley.volley.base;

import com.google.gson.Gson;

/**
 * A request body bean: its fields are sent as a JSON object (null fields left out).
 */
public class BaseData {

    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }
}
