/*
 * Describes one chat keyword effect rule: its trigger keyword, a url, animation type and time,
 * scope, create and update times, and Bitmap and Drawable slots for a loaded image. Fields are set
 * one at a time. getAnimationTime substitutes 4 for an unset time, while toString and copyBean
 * read the raw field.
 */
package com.garnonia.mo.client.module.mochat.bean;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class ChatKeywordsEffectsRuleBean {

	private String ruleId;
	private String keyword;
	private String url;
	private int type;
	private int animationType;
	private int animationTime;
	private int scope;
	private String createTime;
	private String updateTime;
	private int isUse;

	private int id;

	private String serviceUrl;

	/**
	 * Starts at -1 rather than 0, so callers can tell that no local resource has been assigned.
	 */
	private int imageResId = -1;

	public String getRuleId() {
		return ruleId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getAnimationType() {
		return animationType;
	}

	public void setAnimationType(int animationType) {
		this.animationType = animationType;
	}

	/**
	 * Returns 4 when the stored time is 0 (the int default) and otherwise the stored value. For
	 * example, an unset rule reports 4 and a rule set to 6 reports 6. Negative values pass through
	 * unchanged.
	 */
	public int getAnimationTime() {
		return animationTime == 0 ? 4 : animationTime;
	}

	public void setAnimationTime(int animationTime) {
		this.animationTime = animationTime;
	}

	public int getScope() {
		return scope;
	}

	public void setScope(int scope) {
		this.scope = scope;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public int getIsUse() {
		return isUse;
	}

	public void setIsUse(int isUse) {
		this.isUse = isUse;
	}

	public int getImageResId() {
		return imageResId;
	}

	public void setImageResId(int imageResId) {
		this.imageResId = imageResId;
	}

	@Override
	public String toString() {
		// Prints only the rule's text and numeric fields, leaving out isUse, id, serviceUrl,
		// imageResId and the image objects. animationTime shows the raw value, so an unset time
		// prints 0 even though the getter reports 4.
		StringBuffer sb = new StringBuffer();
		sb.append("ruleId[").append(ruleId).append("] ");
		sb.append("keyword[").append(keyword).append("] ");
		sb.append("url[").append(url).append("] ");
		sb.append("type[").append(type).append("] ");
		sb.append("animationType[").append(animationType).append("] ");
		sb.append("animationTime[").append(animationTime).append("] ");
		sb.append("scope[").append(scope).append("] ");
		sb.append("createTime[").append(createTime).append("] ");
		sb.append("updateTime[").append(updateTime).append("] ");

		return sb.toString();
	}

	/**
	 * Copies type, animationType, ruleId, url and the raw animationTime. Keyword, scope, the time
	 * strings, isUse, id, serviceUrl and both images stay at their defaults, and the copy's
	 * imageResId is -1.
	 */
	public ChatKeywordsEffectsRuleBean copyBean() {
		ChatKeywordsEffectsRuleBean bean = new ChatKeywordsEffectsRuleBean();
		bean.setType(type);
		bean.setAnimationType(animationType);
		bean.setRuleId(ruleId);
		bean.setUrl(url);
		bean.setAnimationTime(animationTime);
		return bean;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	private Bitmap effectsBitmap;

	public Bitmap getEffectsBitmap() {
		return effectsBitmap;
	}

	public void setEffectsBitmap(Bitmap effectsBitmap) {
		this.effectsBitmap = effectsBitmap;
	}

	public String getServiceUrl() {
		return serviceUrl;
	}

	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

	private Drawable drawable;

	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}
}
