/*
 * Wraps an ImGroupMember for a sorted list grouped by letter. The sort order comes from a key
 * built from the pinyin of the member's name, with umId breaking ties. catalog and showCatalog
 * hold heading state that callers set. Equality and hashing follow only the wrapped member.
 */
package com.garnonia.mo.client.module.mochat.bean;

import com.garnonia.lib.androidtools.util.PinyinUtil;

public class UiImGroupMember implements Comparable<UiImGroupMember> {
	private ImGroupMember imGroupMember;
	private String catalog;
	private boolean showCatalog;
	private String sortKey;

	public UiImGroupMember(ImGroupMember imGroupMember) {
		super();
		this.imGroupMember = imGroupMember;
	}

	public ImGroupMember getImGroupMember() {
		return imGroupMember;
	}

	public String getUmName() {
		return imGroupMember.getUmName();
	}

	public String getUmId() {
		return imGroupMember.getUmId();
	}

	public String getPinyin() {
		String pinyin = PinyinUtil.change2Pinyin(getUmName());
		return pinyin;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public String getCatalog() {
		return catalog;
	}

	public boolean isShowCatalog() {
		return showCatalog;
	}

	public void setShowCatalog(boolean showCatalog) {
		this.showCatalog = showCatalog;
	}

	private boolean isLetter(char ch) {
		return (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z');
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public String getSortKey() {
		return sortKey;
	}

	/**
	 * Builds prefix plus pinyin. When the pinyin is blank or does not start with an ASCII letter,
	 * char 255 is inserted before the pinyin, or before the raw name if the pinyin is blank. Char
	 * 255 is above every ASCII letter, so such members sort after all members whose pinyin starts
	 * with a letter. Example: a null key and pinyin zhang give zhang.
	 */
	public String getSortKey(String key) {
		String result = key != null ? key : "";
		String utf = getPinyin();
		if (utf != null && utf.trim().length() != 0) {
			if (!isLetter(utf.charAt(0))) {
				result += ((char) 255) + utf;
			} else {
				result += utf;
			}
		} else {
			result += ((char) 255) + getUmName();
		}
		return result;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((imGroupMember == null) ? 0 : imGroupMember.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (getClass() != o.getClass())
			return false;
		UiImGroupMember other = (UiImGroupMember) o;
		if (imGroupMember == null) {
			if (other.imGroupMember != null)
				return false;
		} else if (!imGroupMember.equals(other.imGroupMember)) {
			return false;
		}
		return true;
	}

	@Override
	public int compareTo(UiImGroupMember another) {
		// Keys are rebuilt on every comparison, so a sort calls getPinyin again each time; the
		// stored sortKey field is not consulted.
		if (getSortKey("").equals(another.getSortKey(""))) {
			// On equal keys, umIds break the tie. A null umId sorts first only against a non-null
			// one; two null umIds give 1.
			if (getUmId() != null && another.getUmId() != null) {
				return getUmId().compareTo(another.getUmId());
			} else if (getUmId() == null && another.getUmId() != null) {
				return -1;
			} else {
				return 1;
			}
		} else {
			return getSortKey("").compareTo(another.getSortKey(""));
		}

	}

}
