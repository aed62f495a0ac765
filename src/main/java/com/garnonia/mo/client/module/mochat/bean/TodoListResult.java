package com.garnonia.mo.client.module.mochat.bean;

import java.io.Serializable;
import java.util.List;

public class TodoListResult implements Serializable{
	
	/**
	 * The spelling finisedCount is the key a field-based parser matches, so renaming the field
	 * changes parsing.
	 */
	private int finisedCount;
	private List<TodoBean> todoLists;
	private int total;
	public int getFinisedCount() {
		return finisedCount;
	}
	public void setFinisedCount(int finisedCount) {
		this.finisedCount = finisedCount;
	}
	public List<TodoBean> getTodoLists() {
		return todoLists;
	}
	public void setTodoLists(List<TodoBean> todoLists) {
		this.todoLists = todoLists;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	

}
