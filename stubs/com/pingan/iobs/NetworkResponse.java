// Stand-in for the IOBS object-storage SDK's HTTP reply (com.pingan.iobs.NetworkResponse): the
// status code and body of a transfer that the server answered with an error.
package com.pingan.iobs;

public class NetworkResponse {
    public final int statusCode;
    public final byte[] data;

    public NetworkResponse(int statusCode, byte[] data) {
        this.statusCode = statusCode;
        this.data = data;
    }
}
