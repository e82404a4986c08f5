// Stand-in for the WeChat OpenSDK (a sign-in, share and payment service, not rebuilt here): see
// openapi/WXAPIFactory.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
