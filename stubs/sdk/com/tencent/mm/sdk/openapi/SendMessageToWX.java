/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi): sharing a message to a chat or
 * to the friends' timeline.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

    public static final int TYPE = 2;

    public static class Req extends BaseReq {

        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene = WXSceneSession;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
