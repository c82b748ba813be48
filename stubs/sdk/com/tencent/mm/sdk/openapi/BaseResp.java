/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi): an answer from WeChat.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
}
