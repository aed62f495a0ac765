package com.pingan.mo.volley.volley;

/**
 * Hosts whose TLS certificates {@link com.pingan.mo.volley.volley.toolbox.OkHttpStack} checks.
 * A URL containing a white-listed host is verified; one containing a black-listed host never is.
 */
public class VolleyConstant {

    public static final String[] mVervifyHostWhiteList = {"corp-host.example"};

    public static final String[] mVervifyHostBlackList = {};
}
