// WeChat OpenSDK stand-in, not the real SDK.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
