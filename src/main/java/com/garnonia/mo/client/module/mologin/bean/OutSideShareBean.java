/*
 * Plain holder for shared content: one video data string and an image string list.
 */
package com.garnonia.mo.client.module.mologin.bean;

import java.util.List;

public class OutSideShareBean {

    public String videoShareData;
    public List<String> imgShareData;
}
