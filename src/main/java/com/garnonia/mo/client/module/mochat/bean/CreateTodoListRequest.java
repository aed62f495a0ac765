/*
 * Collects the fields of a new to-do and turns them into a JSON request body with Gson.
 */
package com.garnonia.mo.client.module.mochat.bean;

import com.google.gson.Gson;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the create to-do request; UpdateTodoListRequest adds the id.
 */
public class CreateTodoListRequest {

    private String userId;
    private String status;
    private String content;
    private String remindTime;
    private String attachmentType;
    private String attachment;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

    public void setAttachmentType(String attachmentType) {
        this.attachmentType = attachmentType;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    /**
     * The fields (with those of subclasses) as the request body.
     */
    public JSONObject toJson() {
        // Gson serializes the runtime class, so a subclass's fields come along, and by default it
        // leaves out null fields: with only content "buy milk" set, the body is {"content":"buy
        // milk"}.
        try {
            return new JSONObject(new Gson().toJson(this));
        } catch (JSONException e) {
            // If org.json cannot parse Gson's output, an empty object is returned instead of an
            // exception.
            return new JSONObject();
        }
    }

}
