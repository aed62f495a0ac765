/*
 * Task callback with a start hook and a completion hook that carries a boolean result.
 */
package com.garnonia.mo.client.module.mochat.listener;

public interface TaskCallback {
	public void onPreExecute();
	public void onSuccess(boolean result);
}
