package com.pingan.paimkit.module.chat.bean;

/**
 * Which classifies a public account is listed under (names joined by ";").
 */
public class PublicAccount2ClassifyBean {

    private String username;
    private String classify;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }
}
