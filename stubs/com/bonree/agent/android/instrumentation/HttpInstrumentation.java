// Stand-in for Bonree APM's URLConnection wrapper (com.bonree.agent.android.instrumentation
// .HttpInstrumentation): the connection is handed back as it is.
package com.bonree.agent.android.instrumentation;

import java.net.URLConnection;

public class HttpInstrumentation {
    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
