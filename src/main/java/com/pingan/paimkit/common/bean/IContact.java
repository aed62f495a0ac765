package com.pingan.paimkit.common.bean;

/**
 * What every contact kind (friend, group, group member, public account) shows.
 */
public interface IContact {

    String getUserName();

    String getNickname();

    String getImagePath();

    int getType();
}
