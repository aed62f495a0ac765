/*
 * Serializable row model for a contact-picker list, holding a contact's id, avatar, display text,
 * pinyin sort data and an optional wrapped FriendsContact. Entries sort by sortKey and then by
 * display text. equals matches two entries by the wrapped contact's user name. hashCode uses that
 * same name when it exists and otherwise mixes most of the other fields.
 */
package com.pingan.paimkit.module.contact.bean;

import java.io.Serializable;

public class UiSelectContactData implements Serializable, Comparable<UiSelectContactData> {
	private static final long serialVersionUID = 4267723872958358687L;
	
	public static final String SRARCH_CARD_TYPE = "search_card_type";

	public long id;

	public String jid;

	public int headImageResId;

	public String headImageUrl;

	public FriendsContact fc;

	public String display;

	public String pinyin;

	/** 排序的首字母 **/
	public String category;

	/** 是否显示首字母 **/
	public boolean showCategory;

	/** 不同的拼音，相同的显示效果排序 **/
	public String sortKey;

	public int Type;

	public int checkType;

	public String error;

	@Override
	public int compareTo(UiSelectContactData another) {
		// Both sortKey and display must be non-null on both sides, since String.compareTo
		// dereferences its receiver and throws NullPointerException on a null argument. Example:
		// sortKey "A" against "B" gives a negative result without looking at display.
		int diff = sortKey.compareTo(another.sortKey);
		// Ties on sortKey, for example two entries both keyed "zhang", fall back to the display
		// text so their relative order is still decided.
		if (diff == 0) {
			diff = display.compareTo(another.display);
		}
		return diff;
	}
	
    @Override
    public boolean equals(final Object obj) {
    	if (this == obj) {
    		return true;
    	}
    	UiSelectContactData uiCard = (UiSelectContactData) obj;
        // Apart from an instance compared with itself, equality rests only on the user names of the
        // two contacts; unless both names are present the result is false.
        if (this.fc != null && uiCard.fc != null && this.fc.getUserName() != null
        		&& uiCard.fc.getUserName() != null) {
            return this.fc.getUserName().equals(uiCard.fc.getUserName());
        }
        return false;
    }
    
    
    
    @Override
	public int hashCode() {
		
    	// With a user name present, the hash comes from the same value equals compares, so two
    	// entries equal by user name also hash alike.
    	if (fc != null && fc.getUserName() != null) {
    		return fc.getUserName().hashCode();
    	}
    	// Without a user name, the fields below are folded in with the usual 31-multiplier scheme,
    	// and the long id contributes its high and low 32 bits joined by XOR. Type, checkType and
    	// error are left out.
    	int hashCode = 0;
		hashCode = 31 * hashCode + (int) (id ^ (id >>> 32));
		hashCode = 31 * hashCode + (null == jid ? 0 : jid.hashCode());
		hashCode = 31 * hashCode + headImageResId;
		hashCode = 31 * hashCode + (null == headImageUrl ? 0 : headImageUrl.hashCode());
		hashCode = 31 * hashCode + (null == fc ? 0 : fc.hashCode());
		hashCode = 31 * hashCode + (null == display ? 0 : display.hashCode());
		hashCode = 31 * hashCode + (null == pinyin ? 0 : pinyin.hashCode());
		hashCode = 31 * hashCode + (null == category ? 0 : category.hashCode());
		hashCode = 31 * hashCode + (showCategory ? 1 : 0);
		hashCode = 31 * hashCode + (null == sortKey ? 0 : sortKey.hashCode());
		return hashCode;
	}



	@Override
	public String toString() {
		return "UiSelectContactData{" +
				"id=" + id +
				", jid='" + jid + '\'' +
				", headImageResId=" + headImageResId +
				", headImageUrl='" + headImageUrl + '\'' +
				", fc=" + fc +
				", display='" + display + '\'' +
				", pinyin='" + pinyin + '\'' +
				", category='" + category + '\'' +
				", showCategory=" + showCategory +
				", sortKey='" + sortKey + '\'' +
				", Type=" + Type +
				", checkType=" + checkType +
				", error='" + error + '\'' +
				'}';
	}
}
