// Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.openapi.WXTextObject): shared text.
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
