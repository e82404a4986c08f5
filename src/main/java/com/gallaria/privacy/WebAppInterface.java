/*
 * JavaScript bridge whose SetPageReachBottom forwards to the current CISPrivacyActivity instance,
 * found through its static accessor.
 */
package com.gallaria.privacy;

import android.content.Context;
import android.webkit.JavascriptInterface;

class WebAppInterface {

    Context mContext;

    WebAppInterface(Context c) {
        mContext = c;
    }

    @JavascriptInterface
    public void SetPageReachBottom() {
        CISPrivacyActivity.getWebViewActivity().SetPageReachBottom();
    }
}
