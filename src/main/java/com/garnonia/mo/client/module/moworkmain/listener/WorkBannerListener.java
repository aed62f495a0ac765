/*
 * Callbacks for loading banner adverts: the advert list on success, or a bare error signal.
 */
package com.garnonia.mo.client.module.moworkmain.listener;

import com.garnonia.mo.client.module.moworkmain.bean.AdvertData;

import java.util.ArrayList;

public interface WorkBannerListener {
    public void loadBannerSuccess(ArrayList<AdvertData> adverData);
    public void loadBannerError();
}
