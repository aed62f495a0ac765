/*
 * Serializable advert record holding a redirect URL, an image, a static-page flag, a title, a
 * local drawable id and a description. It also defines a query parameter name and a content URI
 * under the chat database's authority for reading advert rows.
 */
package com.garnonia.mo.client.module.moworkmain.bean;

import android.net.Uri;

import com.garnonia.mo.client.module.mochat.db.MoImContent;

import java.io.Serializable;

public class AdvertData implements Serializable{
    /**
     * Fixed serial version, so serialized copies stay readable as long as the fields keep
     * compatible types.
     */
    private static final long serialVersionUID = 1L;
    private String redirectUrl;// 重定向路径
    private String image;
    private String staticPageFag; // 是否静态标识
    private String titie;
    /**
     * int field, so it is 0 until set.
     */
    private int resId; //广告图片的id
    private String desc;
    public static final String PARAM_IS_STATICPAGEFAG = "staticpagefag";
    public static final Uri ADVERT_URI = Uri.parse("content://" + MoImContent.AUTHORITIE + "/" + "advertData");

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getStaticPageFag() {
        return staticPageFag;
    }

    public void setStaticPageFag(String staticPageFag) {
        this.staticPageFag = staticPageFag;
    }

    public String getTitie() {
        return titie;
    }

    public void setTitie(String titie) {
        this.titie = titie;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
