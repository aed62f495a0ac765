/*
 * Told once a head photo change ends, with its result code and message.
 */
package com.pingan.paimkit.module.userset.listener;

import com.pingan.paimkit.module.userset.bean.InfoUpdateResultBean;

public interface SetHeadPhotoListener {

    void OnUpdatePhotoFinish(InfoUpdateResultBean result);
}
