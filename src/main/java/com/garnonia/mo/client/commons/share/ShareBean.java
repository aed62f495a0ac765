package com.garnonia.mo.client.commons.share;

import java.io.Serializable;

/**
 * What a share carries: a link with its title, description and picture. A web page hands it in as
 * JSON (read with Gson). platform lists the MoreIcon types to offer, e.g. "2,3"; empty offers all.
 */
public class ShareBean implements Serializable {

    private String title;

    private String description;

    private String url;

    private String imageUrl;

    private String platform;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
