// Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.openapi.IWXAPIEventHandler): requests and responses from WeChat.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
