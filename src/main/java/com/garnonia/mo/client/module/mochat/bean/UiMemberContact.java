/*
 * Wraps a group member contact for member lists, deriving a display name (the remark when
 * non-empty, else the nickname), its pinyin, and sort keys; it also carries catalog header fields
 * that callers set. There are two orderings: compareTo(another) compares keys stored through
 * setSortKey, while compareTo(another, initKey) computes both keys on the fly from the pinyin.
 * Equality and hash depend only on the wrapped contact, not on sort or catalog state.
 */
package com.garnonia.mo.client.module.mochat.bean;

import android.text.TextUtils;

import com.garnonia.lib.androidtools.util.PinyinUtil;
import com.pingan.paimkit.module.chat.bean.GroupMemberContact;

public  class  UiMemberContact implements Cloneable, Comparable<UiMemberContact>{
	private String sortKey;
	private GroupMemberContact groupMemberContact;
	public UiMemberContact(GroupMemberContact groupMemberContact) {
		this.groupMemberContact = groupMemberContact;
	}

	public GroupMemberContact getGroupMemberContact() {
		return groupMemberContact;
	}
	public void setGroupMemberContact(GroupMemberContact groupMemberContact) {
		this.groupMemberContact = groupMemberContact;
	}
	/**
	 * Both branches read groupMemberContact, so a null contact throws here and in everything built
	 * on it (pinyin, sort keys, comparisons).
	 */
	public String getNickName(){
        return TextUtils.isEmpty(groupMemberContact.getMemberRemark()) ? groupMemberContact.getMemberNick():groupMemberContact.getMemberRemark();
	}
	/**
	 * Nothing in this class sets these; callers fill them, typically after sorting, to mark where
	 * a new index group starts.
	 */
	private boolean showCatalog;
	private String catalog;

	public boolean isShowCatalog() {
		return showCatalog;
	}

	public void setShowCatalog(boolean showCatalog) {
		this.showCatalog = showCatalog;
	}

	public String getCatalog() {
		return catalog;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public String getPinyin() {
		return PinyinUtil.change2Pinyin(getNickName());
	}

	public int compareTo(UiMemberContact another, String initKey) {
		String sortKey = getSortKey(initKey);
		String anSortKey = another.getSortKey(initKey);
		// Equal keys fall back to the display name so the order stays stable among members whose
		// pinyin matches.
		if (sortKey.equals(anSortKey)) {
			return getNickName().compareTo(another.getNickName());
		} else {
			return sortKey.compareTo(anSortKey);

		}
	}
	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}
	public String getSortKey() {
		return  sortKey;
	}

	public String getSortKey(String initKey) {
		String sortKey = null;
		if (initKey == null) {
			initKey = "";
		}
		String pinyin = getPinyin();
		if (pinyin == null || pinyin.trim().length() == 0) {
			sortKey = initKey + '\u00ff' + getNickName();
		} else {
			char firstChar = pinyin.charAt(0);
			if (!isLetter(firstChar)) {
				char king = '\u00ff';
				sortKey = initKey + king + pinyin;
			} else {
				sortKey = initKey + pinyin;
			}
		}
		return sortKey;
	}

	private boolean isLetter(char c) {
		return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
	}

	@Override
	public int compareTo(UiMemberContact another){
		// Uses the stored key, so setSortKey must have been called on both objects, or
		// getSortKey() returns null and equals throws.
		if (getSortKey().equals(another.getSortKey())) {
			return getNickName().compareTo(another.getNickName());
		} else {
			return getSortKey().compareTo(another.getSortKey());
		}
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((groupMemberContact == null) ? 0 : groupMemberContact.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UiMemberContact other = (UiMemberContact) obj;
		if (groupMemberContact == null) {
			if (other.groupMemberContact != null)
				return false;
		} else if (!groupMemberContact.equals(other.groupMemberContact))
			return false;
		return true;
	}
}
