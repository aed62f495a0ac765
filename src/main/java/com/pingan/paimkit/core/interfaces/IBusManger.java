/*
 * Registry of processors and the send path; BaseProcessor registers itself here and sends its
 * envelopes through it.
 */
package com.pingan.paimkit.core.interfaces;

import com.pingan.paimkit.core.bean.PackageEventMessage;

/**
 * The bus processors register with.
 */
public interface IBusManger {

    void register(IBaseProcessor baseProcesser);

    void unregister(IBaseProcessor baseProcesser);

    void sendMessage(PackageEventMessage message);
}
