/*
 * Represents one selectable group member: display fields, a checked flag, a catalog header letter
 * with its show flag, and a stored sort key. compareTo orders members by the stored sort key and
 * breaks ties by nickname, so the key must be set on every member before sorting.
 * getSortKey(prefix) instead builds a key on the fly from the nickname's pinyin. It puts char 255
 * in front of names whose pinyin is empty or starts with a non-ASCII letter, so those sort after
 * names that start with a letter.
 */
package com.garnonia.mo.client.module.mochat.activity.chooseMember.info;

import com.garnonia.lib.androidtools.util.PinyinUtil;

import java.io.Serializable;

/**
 * @ClassName MemberInfo
 * @Description 群成员属性信息，共包括：catalog，showCatalog，nickname，iconUrl，jid，isChecked
 * 
 */
public class MemberInfo implements Serializable, Comparable<MemberInfo> {
	/** serialVersionUID **/
	private static final long serialVersionUID = -3823723499986927848L;
	/** 标题文字 **/
	private String catalog;
	/** 标题是否显示 **/
	private boolean showCatalog;
	/** 昵称 **/
	private String nickName;
	/** 头像网络地址 **/
	private String iconUrl;
	/** 成员jid **/
	private String jid;
	/** 是否被选中 **/
	private boolean isChecked;
	/** 排序key **/
	private String sortKey;

	/**
	 * getCatalog
	 * 
	 * @return String
	 */
	public String getCatalog() {
		return catalog;
	}

	/**
	 * setCatalog
	 * 
	 * @param catalog
	 */
	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	/**
	 * isShowCatalog
	 * 
	 * @return boolean
	 */
	public boolean isShowCatalog() {
		return showCatalog;
	}

	/**
	 * setShowCatalog
	 * 
	 * @param showCatalog
	 */
	public void setShowCatalog(boolean showCatalog) {
		this.showCatalog = showCatalog;
	}

	/**
	 * getNickame
	 * 
	 * @return String
	 */
	public String getNickame() {
		// Can be null; callers check it with TextUtils.isEmpty before use.
		return nickName;
	}

	/**
	 * setNickName
	 * 
	 * @param nickName
	 */
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * getIconUrl
	 * 
	 * @return String
	 */
	public String getIconUrl() {
		return iconUrl;
	}

	/**
	 * setIconUrl
	 * 
	 * @param iconUrl
	 */
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	/**
	 * getJid
	 * 
	 * @return String
	 */
	public String getJid() {
		return jid;
	}

	/**
	 * setJid
	 * 
	 * @param jid
	 */
	public void setJid(String jid) {
		this.jid = jid;
	}

	/**
	 * isChecked
	 * 
	 * @return boolean
	 */
	public boolean isChecked() {
		return isChecked;
	}

	/**
	 * setIsChecked
	 * 
	 * @param isChecked
	 */
	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getPinyin() {
		// Recomputed from the current nickname on every call; nothing is cached.
		return PinyinUtil.change2Pinyin(getNickame());
	}

	private boolean isLetter(char ch) {
		// Accepts ASCII letters only, so a digit, a symbol or a CJK character returns false.
		if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z'))
			return true;
		return false;
	}

	/**
	 * setSortKey
	 * 
	 * @param sortKey
	 */
	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	/**
	 * getSortKey
	 * 
	 * @return the sortKey
	 */
	public String getSortKey() {
		return sortKey;
	}

	public String getSortKey(String prefix) {
		// A null prefix is treated as empty, so the key starts with the pinyin or with char 255.
		if (prefix == null) {
			prefix = "";
		}
		String pinyin = getPinyin();
		// With no usable pinyin, the raw nickname follows char 255, so these names sort after any
		// key that starts with an ASCII letter.
		if (pinyin == null || pinyin.trim().length() == 0) {
			prefix += String.valueOf((char) 255) + getNickame();
			return prefix;
		}
		// For example, prefix "1" with pinyin "zhang" gives "1zhang", while pinyin "123" gives "1"
		// + char 255 + "123", which sorts after it because 255 is above 'z' (122).
		char c = pinyin.charAt(0);
		if (!isLetter(c)) {
			prefix += String.valueOf((char) 255) + pinyin;
		} else {
			prefix += pinyin;
		}
		return prefix;
	}

	@Override
	public int compareTo(MemberInfo another) {
		// Equal keys fall back to a case-sensitive nickname comparison. For example, two members
		// with key "1li" are ordered as "Li A" before "Li B".
		if (this.getSortKey().equals(another.getSortKey())) {
			return getNickame().compareTo(another.getNickame());
		}
		return this.getSortKey().compareTo(another.getSortKey());
	}
}
