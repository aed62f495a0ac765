/*
 * Carries a reference to one EnterpriseSelectSearchActivity instance, so a receiver can act on
 * that specific screen object.
 */
package com.garnonia.mo.client.module.mofriend.bean;

import com.garnonia.mo.client.module.mofriend.activity.EnterpriseSelectSearchActivity;

public class ClearSelectSearchActivityEvent {
  private EnterpriseSelectSearchActivity activityBean;

  /**
   * Holds a strong reference to the activity, which keeps it reachable for as long as this object
   * is.
   */
  public ClearSelectSearchActivityEvent(EnterpriseSelectSearchActivity activityBean) {
    this.activityBean = activityBean;
  }

  public EnterpriseSelectSearchActivity getActivityBean() {
    return activityBean;
  }

  public void setActivityBean(EnterpriseSelectSearchActivity activityBean) {
    this.activityBean = activityBean;
  }
}
