package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's request base type (see IWXAPI.sendReq).
 */
public abstract class BaseReq {
}
