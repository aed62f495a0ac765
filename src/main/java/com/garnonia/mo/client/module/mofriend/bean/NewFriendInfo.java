/*
 * Serializable pair of lists, friend applications and TXTVipInfo entries. They sit in public
 * fields that can also be reached through getters and setters whose names differ from the fields.
 */
package com.garnonia.mo.client.module.mofriend.bean;

import java.io.Serializable;
import java.util.List;

public class NewFriendInfo implements Serializable {

    private static final long serialVersionUID = 7313737500525835879L;

    public List<ApplyFriendInfo> applyList;
    public List<TXTVipInfo> txtVip;

    public List<ApplyFriendInfo> getmApplyFriendInfo() {
        return applyList;
    }

    public void setmApplyFriendInfo(List<ApplyFriendInfo> mFriendInfo) {
        this.applyList = mFriendInfo;
    }

    public List<TXTVipInfo> getmTXTVipInfo() {
        return txtVip;
    }

    public void setmTXTVipInfo(List<TXTVipInfo> mTXTVipInfo) {
        this.txtVip = mTXTVipInfo;
    }

    @Override
    public String toString() {
        // Returns null, not a string, when both lists are null. If only one list is null, it
        // returns the other list's text. If both are set, it joins the two list strings with no
        // separator, as in "[a][b]".
        if(applyList == null && txtVip == null) {
            return null;
        }else if(applyList == null) {
            return txtVip.toString();
        }else if(txtVip == null) {
            return applyList.toString();
        }else {
            return applyList.toString()+txtVip.toString();
        }
    }

}
