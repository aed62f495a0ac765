package com.pingan.paimkit.module.login.processor;

import com.pingan.paimkit.core.BaseProcessor;
import com.pingan.paimkit.core.interfaces.IBusManger;

/**
 * The login manager's processor on the bus.
 */
public class LoginProcessor extends BaseProcessor {

    public LoginProcessor(IBusManger busManger) {
        super(busManger);
    }
}
