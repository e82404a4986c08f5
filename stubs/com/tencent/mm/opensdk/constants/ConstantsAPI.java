// Stand-in for the WeChat OpenSDK (a sign-in, share and payment service, not rebuilt here): see
// openapi/WXAPIFactory.
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {
    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {}
}
