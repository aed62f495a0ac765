/*
 * A single callback that receives an event type string and an untyped payload.
 */
package com.garnonia.mo.client.module.mochat.listener;

public interface EventListener {

    public void onEvent(String eventType, Object data);
}
