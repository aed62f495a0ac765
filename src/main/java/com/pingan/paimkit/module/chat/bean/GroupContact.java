/*
 * Holds one group chat as a contact entry: its id, display name, avatar path, member counts and
 * several flags. It also orders groups for sorted lists. Several flags are kept in a stored
 * encoding (int or string codes) and exposed through boolean getters and setters, with raw
 * overloads for values already in stored form. Sorting compares sortKey first and falls back to a
 * character-by-character nickname comparison. sortKey and pinYin are only filled through their
 * setters; nothing here derives them.
 */
package com.pingan.paimkit.module.chat.bean;

import android.text.TextUtils;

import com.pingan.paimkit.common.bean.IContact;
import com.garnonia.lib.androidtools.util.PinyinUtil;

import java.io.Serializable;

public class GroupContact  implements IContact ,Serializable,Comparable<GroupContact>{
    private static final long serialVersionUID = 1L;
	
	private String groupId;
	private String nickname;
	private String imagePath;
	private String password;
	private String groupType = "0";
	/**
	 * setLocal(boolean) stores 1 or -1, but setLocal(int) can store any value, and getLocal treats
	 * every value but -1 as true, so 0 reads as true.
	 */
	private int    local = 1;
	private int    maxNumber;
	private int    currentNumber;
	/**
	 * getNamestatus is true for any value other than "0", null included, while
	 * setNamestatus(boolean) writes only "1" or "0".
	 */
	private String namestatus = "0";
	/**
	 * getMsgswitch is true only for exactly "1", so null or any other code reads as off.
	 */
	private String msgswitch = "1";//消息开关 0:关闭   1:开启
	/**
	 * The encoding is inverted: getAddressBook is true only for "0", so the default "1" reads as
	 * false, and setAddressBook(true) stores "0".
	 */
	private String addressBook = "1";
	private String version;
	private String chatType = "room";
	
	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public String getPinYin() {
		return pinYin;
	}

	public void setPinYin(String pinYin) {
		this.pinYin = pinYin;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	
	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}
	
	public boolean getLocal() {
		return local != -1;
	}

	public void setLocal(boolean local) {
		this.local = local ? 1 : -1;
	}
	
	public int getMaxNumber() {
		return maxNumber;
	}

	public void setMaxNumber(int maxNumber) {
		this.maxNumber = maxNumber;
	}
	
	public int getCurrentNumber() {
		return currentNumber;
	}

	public void setCurrentNumber(int currentNumber) {
		this.currentNumber = currentNumber;
	}
	
	public boolean getNamestatus() {
		return !"0".equals(namestatus);
	}

	public void setNamestatus(boolean namestatus) {
		this.namestatus = namestatus ? "1" : "0";
	}
	
	public boolean getMsgswitch() {
		return "1".equals(msgswitch);
	}

	public void setMsgswitch(boolean msgswitch) {
		this.msgswitch = msgswitch ? "1" : "0";
	}

	public boolean getAddressBook() {
		return "0".equals(addressBook);
	}

	public void setAddressBook(boolean addressBook) {
		this.addressBook = addressBook ? "0" : "1";
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getChatType() {
		return chatType;
	}

	public void setChatType(String chatType) {
		this.chatType = chatType;
	}
	

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public String getUserName() {
		// The group id doubles as the IContact user name, so getUserName and getGroupId always
		// return the same value.
		return groupId;
	}

	@Override
	public int getType() {
		return 0;
	}

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public static final String LIMIT_GROUP = "5";
	public static final String DEFAULT_CATEGORY_GROUP = "0";

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * This overload and the three string overloads below store values as given and skip the
     * normalising done by the boolean setters. For example, setLocal(0) leaves local at 0, which
     * getLocal reads as true.
     */
    public void setLocal(int local) {
        this.local = local;
    }

    public void setNamestatus(String namestatus) {
        this.namestatus = namestatus;
    }

    public void setMsgswitch(String msgswitch) {
        this.msgswitch = msgswitch;
    }

    public void setAddressBook(String addressBook) {
        this.addressBook = addressBook;
    }
	private long id;
	private int headImageResId;
	private int deleteTextResId;
	private boolean showCategory;
    private String groupChatId;
    private String ownerId;
    //是否是加密群
    private boolean encrypted;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getHeadImageResId() {
        return headImageResId;
    }

    public void setHeadImageResId(int headImageResId) {
        this.headImageResId = headImageResId;
    }

    public int getDeleteTextResId() {
        return deleteTextResId;
    }

    public void setDeleteTextResId(int deleteTextResId) {
        this.deleteTextResId = deleteTextResId;
    }

    public boolean isShowCategory() {
        return showCategory;
    }

    public void setShowCategory(boolean showCategory) {
        this.showCategory = showCategory;
    }

    public String getGroupChatId() {
        return groupChatId;
    }

    public void setGroupChatId(String groupChatId) {
        this.groupChatId = groupChatId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }
    //是否是固定时限群
    private String isLimittime;
    public String getIsLimittime() {
        return isLimittime;
    }

    public void setIsLimittime(String isLimittime) {
        this.isLimittime = isLimittime;
    }

    /**
     * A contact whose sortKey or nickname is empty sorts before one that has both, and two such
     * contacts compare equal. When the sort keys are equal, the nicknames decide the order.
     */
    @Override
    public int compareTo(GroupContact another) {
        boolean thisEmpty = TextUtils.isEmpty(this.sortKey) || TextUtils.isEmpty(this.nickname);
        boolean otherEmpty = TextUtils.isEmpty(another.getSortKey()) || TextUtils.isEmpty(another.getNickname());
        if (thisEmpty || otherEmpty) {
            return thisEmpty == otherEmpty ? 0 : (thisEmpty ? -1 : 1);
        }
        if (this.sortKey.equals(another.getSortKey())) {
            // Both nicknames are non-empty here because the check above has already returned for
            // any empty one, so the helper's empty-string branches are never reached from this
            // call.
            return compareTo(this.nickname, another.getNickname());
        } else {
            // This is plain String order by UTF-16 code units, so the result can be any int and
            // not just -1 or 1. For example, "c" against "a" gives 2.
            return sortKey.compareTo(another.getSortKey());
        }
    }
    /**
     * Returns 0 only for identical non-empty strings, which reach the length test with equal
     * lengths. Every other branch yields -1 or 1.
     */
    private int compareTo(String s1, String s2) {

        // Starts at -1, meaning s1 sorts first. An empty s1 therefore sorts first even when s2 is
        // empty as well.
        int comparNumber = -1;

        if (TextUtils.isEmpty(s1)) {
            return comparNumber;
        }

        if (TextUtils.isEmpty(s2)) {
            return -comparNumber;
        }

        int minlen = Math.min(s1.length(), s2.length());
        int i;
        for (i = 0; i < minlen; ++i) {
            char c1 = s1.charAt(i);
            char c2 = s2.charAt(i);
            if (c1 != c2) {
                // Only a pair that PinyinUtil.isLetter accepts and that differs by exactly 32 gets
                // special order. With 'a' (97) against 'A' (65), c1 >= c2 returns -1, putting the
                // higher code first. Other letter pairs fall through to plain code order.
                if (PinyinUtil.isLetter(c1) && PinyinUtil.isLetter(c2)) {
                    if (Math.abs(c1 - c2) == 32) {
                        return c1 >= c2 ? comparNumber : -comparNumber;
                    }
                } else if ((PinyinUtil.isNumber(c1) && c2 < '0')) {
                    return comparNumber;
                } else if ((PinyinUtil.isNumber(c2) && c1 < '0')) {
                    return -comparNumber;
                }

                // This is the fallback plain code order. For example, 'b' (98) against 'c' (99)
                // gives -1, so s1 comes first.
                return c1 >= c2 ? -comparNumber : comparNumber;
            }
        }

        // When one string is a prefix of the other, the shorter one comes first: "ab" before
        // "abc". Equal lengths give 0.
        if (s1.length() >= s2.length()) {
            comparNumber = s1.length() == s2.length() ? 0 : -comparNumber;
        }

        return comparNumber;
    }

    @Override
    public String toString() {
        // Prints the raw stored codes for local, namestatus, msgswitch and addressBook rather than
        // their boolean views. sortKey and catalog are not printed.
        return "GroupContact{" +
                "groupId='" + groupId + '\'' +
                ", nickname='" + nickname + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", password='" + password + '\'' +
                ", groupType='" + groupType + '\'' +
                ", local=" + local +
                ", maxNumber=" + maxNumber +
                ", currentNumber=" + currentNumber +
                ", namestatus='" + namestatus + '\'' +
                ", msgswitch='" + msgswitch + '\'' +
                ", addressBook='" + addressBook + '\'' +
                ", version='" + version + '\'' +
                ", chatType='" + chatType + '\'' +
                ", id=" + id +
                ", headImageResId=" + headImageResId +
                ", deleteTextResId=" + deleteTextResId +
                ", showCategory=" + showCategory +
                ", groupChatId='" + groupChatId + '\'' +
                ", ownerId='" + ownerId + '\'' +
                ", encrypted=" + encrypted +
                ", isLimittime='" + isLimittime + '\'' +
                ", pinYin='" + pinYin + '\'' +
                '}';
    }

    /**
     * Set only through setPinYin. getPinYinNickName computes its own value and never writes this
     * field.
     */
    private String pinYin;
    /**
     * Primary key for compareTo. An empty value puts this contact ahead of every contact that has
     * both sortKey and nickname.
     */
    private String sortKey;

    private String catalog;

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public String getPinYinNickName(){
        // Converted on every call from the current nickname and not cached. A null nickname is
        // passed straight to PinyinUtil.change2Pinyin.
        return PinyinUtil.change2Pinyin(nickname);
    }
}
