package com.garnonia.mo.client.module.mochat.bean;

import com.google.gson.Gson;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the to-do list query: one page after lastTodoId with the given status.
 */
public class QueryTodoListRequest {

    private String userId;
    private String status;
    private String lastTodoId;
    private int pageSize;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setLastTodoId(String lastTodoId) {
        this.lastTodoId = lastTodoId;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * The fields (with those of subclasses) as the request body.
     */
    public JSONObject toJson() {
        try {
            return new JSONObject(new Gson().toJson(this));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

}
