/*
 * Tells a view whether the user data it shows was updated.
 */
package com.pingan.paimkit.module.userset.listener;


public interface UserUpdateViewListener {

    void updataUser(boolean isUpdate);
}
