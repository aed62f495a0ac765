package com.lansalix.pingan.mdm.logic.base;

/**
 * Switches of the MDM client.
 */
public class ConfigParameter {

    /** Turns the MDM log on or off. */
    public static boolean isDebug = true;

    /** Time between two polls of the MDM server, in ms. */
    public static final long DELAY = 60 * 1000L;
}
