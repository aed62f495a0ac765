/*
 * Collects the optional parameters of the public account requests as strings. getMap turns the
 * ones that were set into a form parameter map keyed by the field names. Callers set only the
 * parameters a given action needs; the rest stay null and are left out.
 */
package com.garnonia.mo.client.module.mochat.bean;

import com.pingan.mo.volley.volley.base.BaseRequest;

import java.util.HashMap;

/**
 * Parameters of the public account requests (follow, list, search, recommend, type sync); only
 * the fields that are set are sent.
 */
public class PublicAccountAttentionRequestBean extends BaseRequest {

    private String publicAccountId;
    private String action;
    /**
     * appVersion, clientVersion, v and version are four separate parameters, each sent only under
     * its own key.
     */
    private String appVersion;
    private String clientVersion;
    private String fetchCount;
    private String k6;
    private String keywords;
    private String offset;
    private String pagesize;
    private String recommendId;
    private String username;
    private String v;
    private String version;

    public void setPublicAccountId(String publicAccountId) {
        this.publicAccountId = publicAccountId;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setFetchCount(String fetchCount) {
        this.fetchCount = fetchCount;
    }

    public void setK6(String k6) {
        this.k6 = k6;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public void setPagesize(String pagesize) {
        this.pagesize = pagesize;
    }

    public void setRecommendId(String recommendId) {
        this.recommendId = recommendId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setV(String v) {
        this.v = v;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * The fields that are set, by name, as form parameters.
     */
    public HashMap<String, String> getMap() {
        // A new map is built on each call, so later setter calls do not change maps already handed
        // out; HashMap gives the parameters no fixed order.
        HashMap<String, String> map = new HashMap<String, String>();
        // The check is against null only, so an empty string is still sent as an empty parameter;
        // for example, setKeywords("abc") and setOffset("0") alone give {keywords=abc, offset=0}.
        if (publicAccountId != null) {
            map.put("publicAccountId", publicAccountId);
        }
        if (action != null) {
            map.put("action", action);
        }
        if (appVersion != null) {
            map.put("appVersion", appVersion);
        }
        if (clientVersion != null) {
            map.put("clientVersion", clientVersion);
        }
        if (fetchCount != null) {
            map.put("fetchCount", fetchCount);
        }
        if (k6 != null) {
            map.put("k6", k6);
        }
        if (keywords != null) {
            map.put("keywords", keywords);
        }
        if (offset != null) {
            map.put("offset", offset);
        }
        if (pagesize != null) {
            map.put("pagesize", pagesize);
        }
        if (recommendId != null) {
            map.put("recommendId", recommendId);
        }
        if (username != null) {
            map.put("username", username);
        }
        if (v != null) {
            map.put("v", v);
        }
        if (version != null) {
            map.put("version", version);
        }
        // Empty when no setter was called.
        return map;
    }
}
