/*
 * A BaseResult reply whose only payload is one String value, read and set through the accessors.
 */
package com.garnonia.mo.client.module.mochat.bean;

import com.garnonia.mo.client.commons.httpvolley.BaseResult;

public class HeadImageResult extends BaseResult {
    String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
