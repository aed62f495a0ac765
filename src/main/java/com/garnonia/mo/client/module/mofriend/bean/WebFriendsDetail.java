package com.garnonia.mo.client.module.mofriend.bean;

import java.io.Serializable;

/**
 * Contact details handed to H5 by searchcontactdetails. The bridge has no source for them yet.
 */
public class WebFriendsDetail implements Serializable {
}
