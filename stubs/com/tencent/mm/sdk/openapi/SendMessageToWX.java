// Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.openapi.SendMessageToWX): share a message to a chat or the timeline.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;
        /** Request type of a share. */
        static final int TYPE = 2;

        public WXMediaMessage message;
        public int scene = WXSceneSession;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
