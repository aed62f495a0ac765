/*
 * Carries no data; its type alone signals that the to-do list should be refreshed.
 */
package com.garnonia.mo.client.module.mochat.event;

/**这是一个代办列表的刷新信息
 *
 */
public class RefreshTodoEvent {
	public RefreshTodoEvent(){

	}
}
