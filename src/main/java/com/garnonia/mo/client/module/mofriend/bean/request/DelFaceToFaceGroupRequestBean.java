/*
 * Request body carrying only the temporary ID of the face-to-face group to delete; the field is
 * null until setTempGroupId is called.
 */
package com.garnonia.mo.client.module.mofriend.bean.request;

import com.pingan.mo.volley.volley.base.BaseRequest;

/**
 * 删除当面建群网络请求bean
 */
public class DelFaceToFaceGroupRequestBean extends BaseRequest{
    private String tempGroupId;

    public String getTempGroupId() {
        return tempGroupId;
    }

    public void setTempGroupId(String tempGroupId) {
        this.tempGroupId = tempGroupId;
    }
}
