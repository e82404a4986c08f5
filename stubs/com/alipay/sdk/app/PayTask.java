// Stand-in for the Alipay SDK's PayTask (a payment service, not rebuilt here). It never pays: an
// empty order fails ("4000"), any other order ends as a user who backs out ("6001").
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        boolean empty = orderInfo == null || orderInfo.isEmpty();
        result.put("resultStatus", empty ? "4000" : "6001");
        result.put("memo", empty ? "order is empty" : "user cancelled");
        result.put("result", "");
        return result;
    }

    public String getVersion() {
        return "stand-in";
    }
}
