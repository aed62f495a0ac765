/*
 * Callback contract: implementers receive one String key per onProcessorListener call.
 */
package com.garnonia.mo.client.base;

public interface ProcessorListener {
	void onProcessorListener(String key);
}
