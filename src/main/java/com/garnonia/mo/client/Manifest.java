/*
 * Constant holder of custom permission name strings for the application, grouped in a nested
 * permission class.
 */
package com.garnonia.mo.client;

public final class Manifest {
    /**
     * Permissions for this application.
     */
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.garnonia.enterprise.client.mls.permission.MIPUSH_RECEIVE";
        public static final String mls = "com.garnonia.enterprise.client.mls";
    }
}
