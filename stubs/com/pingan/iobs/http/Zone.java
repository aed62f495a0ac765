// Stand-in for the IOBS object-storage SDK's server list (com.pingan.iobs.http.Zone): the hosts
// (host or host:port) a transfer tries in turn.
package com.pingan.iobs.http;

public class Zone {
    /** The zone with no hosts of its own: a download key is then a full URL. */
    public static final Zone b = new Zone(new String[0]);

    final String[] hosts;

    public Zone(String[] hosts) {
        this.hosts = hosts != null ? hosts.clone() : new String[0];
    }
}
