package com.garnonia.mo.client.plugin.navigation;

import android.text.TextUtils;

import com.garnonia.mo.client.module.moworkmain.view.ComPonetDialogManager;

public class NavigationProxy implements Comparable<NavigationProxy> {
  public int backgroundImageResId;
  public int childNum;
  public String desc;
  public ComPonetDialogManager dialogManager;
  public int downloadProgress;
  public String iconUrl;
  public boolean isInstall;
  public String label;
  public String navigationName;
  private int orderNum;
  public int type;

  public NavigationProxy parent;
  public int menuResId = -1;
  public boolean changeTitleByLoad = false;
  public int lefticontype = 0;
  public boolean isMyWork = false;
  public String subType = null;
  public String urlIndex = null;
  public String urlUnzipPat = null;
  public String zoneId = null;
  public int uiType = 0;

  public String subUnit = null;

  public int getOrderNum() {
    return this.orderNum;
  }

  public void setOrderNum(int orderNum) {
    this.orderNum = orderNum;
  }

  /**
   * Depends on subUnit when it is non-empty, otherwise on type, so a change of either while the
   * proxy is in a hash collection makes it unfindable.
   */
  public int hashCode() {
    return TextUtils.isEmpty(this.subUnit) ? this.type + 31 : this.subUnit.hashCode();
  }

  public boolean equals(Object object) {
    boolean sameType = false;
    if (this == object) {
      return true;
    }
    if (object == null) {
      return false;
    }
    if (getClass() != object.getClass()) {
      return false;
    }
    NavigationProxy proxy = (NavigationProxy) object;
    // A non-empty subUnit on either side makes it the identity key. Only when both are empty do the
    // types decide.
    if (!TextUtils.isEmpty(proxy.subUnit) || !TextUtils.isEmpty(this.subUnit)) {
      return TextUtils.equals(proxy.subUnit, this.subUnit);
    }
    if (this.type == proxy.type) {
      sameType = true;
    }
    return sameType;
  }

  public int getItemType() {
    return this.uiType;
  }

  public void setItemType(int uiType) {
    this.uiType = uiType;
  }

  /**
   * Orders ascending by orderNum. Equal orderNum returns 0.
   */
  public int compareTo(NavigationProxy proxy) {
    return getOrderNum() > proxy.getOrderNum() ? 1 : (getOrderNum() < proxy.getOrderNum() ? -1 : 0);
  }
}
