/*
 * Notified with the username once a logout has succeeded.
 */
package com.pingan.paimkit.module.login.listener;


public interface ILogoutManagerListener {

    void onLogoutSuccess(String username);
}
