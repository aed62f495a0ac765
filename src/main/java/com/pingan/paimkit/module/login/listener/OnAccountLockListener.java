/*
 * Has one callback with no arguments, so it carries no result data itself.
 */
package com.pingan.paimkit.module.login.listener;


public interface OnAccountLockListener {

    void onLockLogoutResult();
}
