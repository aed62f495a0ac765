/*
 * Response wrapper carrying a TotalVersion payload on top of BaseResult.
 */
package com.garnonia.mo.client.module.moworkmain.bean;

import com.garnonia.mo.client.commons.httpvolley.BaseResult;

public class TotalVersionResult extends BaseResult {
    private TotalVersion value;

    public TotalVersion getValue() {
        return value;
    }

    public void setValue(TotalVersion value) {
        this.value = value;
    }
}
