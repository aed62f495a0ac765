package com.garnonia.mo.client.module.mochat.bean;

/**
 * Carries the create-request fields plus the id of the to-do list being updated.
 */
public class UpdateTodoListRequest extends CreateTodoListRequest {

    private String todolistId;

    public String getTodolistId() {
        return todolistId;
    }

    public void setTodolistId(String todolistId) {
        this.todolistId = todolistId;
    }
}
