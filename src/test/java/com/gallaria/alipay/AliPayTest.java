/*
 * Robolectric tests that drive the Alipay plug-in through the host harness, sending JSON messages
 * to the com.gallaria.alipay protocol and reading back what the harness recorded. Two shadows
 * replace PayTask.payV2 and AuthTask.authV2 with fixed successful answers. @Config enables them
 * per test, and tests without them expect cancel and failure answers. Each test starts the game in
 * setUp and resets the host in tearDown, so no state carries over between tests.
 */
package com.gallaria.alipay;

import static com.gallaria.host.Host.msg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.gallaria.cisframework.protocol.IAPProtocol;
import com.gallaria.host.Host;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AliPayTest {
    private static final String ALIPAY = "com.gallaria.alipay";
    /**
     * Category value sent with SDKInit_IAP and GetSDKId to select the plug-in's in-app purchase
     * side.
     */
    private static final int IAP = 1;

    /** A payment that goes through: tests only; the stand-in never pays. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showLoading) {
            // A resultStatus of 9000 is the status PayResult treats as paid; trade_no T1 and the
            // empty memo fill the other keys.
            return Map.of("resultStatus", "9000", "result", "{\"trade_no\":\"T1\"}", "memo", "");
        }
    }

    /** An authorization the user grants: tests only; the stand-in always backs out. */
    @Implements(AuthTask.class)
    public static class GrantedAuthTask {
        @Implementation
        protected Map<String, String> authV2(String authInfo, boolean showLoading) {
            // The result text uses the quoted key=value&... form AuthResult parses, so after quote
            // stripping the auth code is A1.
            return Map.of("resultStatus", "9000", "result", "success=\"true\"&result_code=\"200\"&auth_code=\"A1\"");
        }
    }

    @Before
    public void setUp() {
        Host.startGame();
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    private static void purchase(long id, Map<String, Object> extra) {
        // Every purchase uses sku gems and order id order-9; only the message id and the extra map
        // vary, and the extra decides which answer comes back.
        Host.send(msg(ALIPAY, "PurchaseProduct", id, "request", Map.of("sku", "gems", "cisOrderID", "order-9", "extra", extra)));
    }

    @Test
    public void initAndSdkIdAnswerForIap() {
        Host.send(msg(ALIPAY, "SDKInit_IAP", 1, "category", IAP));
        // SDKInit_IAP answers with a one-way SDKInitResult message, while GetSDKId is a call whose
        // reply is parsed directly; both carry the same sdk id, and the IAP category query then
        // lists the plug-in.
        assertEquals("AlipayIAPSDKInfo", Host.last("SDKInitResult").get("sdkId").getAsString());
        JsonObject id = Host.parse(Host.call(msg(ALIPAY, "GetSDKId", 2, "category", IAP)));
        assertEquals(IAPProtocol.PROTOCOL, id.get("@PRTO").getAsString());
        assertEquals("AlipayIAPSDKInfo", id.get("id").getAsString());
        assertTrue(Host.query("IAP").contains("\"com.gallaria.alipay\""));
    }

    @Test
    public void unpaidPurchaseAnswersCancelOrFailureWithTheRequestId() {
        purchase(41, Map.of("data", "app_id=1&biz_content=gems"));
        // Without the paying shadow the first order comes back cancelled under the request's
        // message id 41, with protocol code PurchaseCancel and the payment status 6001 kept as
        // rawcode.
        JsonObject cancel = Host.await("OnPurchaseResult", 1);
        assertEquals(41, cancel.get("@MID").getAsLong());
        JsonObject error = cancel.getAsJsonObject("res").getAsJsonObject("error");
        assertEquals(IAPProtocol.CISIAPRetCode.PurchaseCancel.getValue(), error.get("code").getAsLong());
        assertEquals(6001, error.get("rawcode").getAsLong());

        // An empty order string fails instead: rawcode 4000 maps to PurchaseFailed.
        purchase(42, Map.of("data", ""));
        JsonObject failed = Host.await("OnPurchaseResult", 2);
        assertEquals(42, failed.get("@MID").getAsLong());
        assertEquals(IAPProtocol.CISIAPRetCode.PurchaseFailed.getValue(), failed.getAsJsonObject("res").getAsJsonObject("error").get("code").getAsLong());
        assertEquals(4000, failed.getAsJsonObject("res").getAsJsonObject("error").get("rawcode").getAsLong());

        // An extra with no data entry gets no answer at all; after waiting 200 ms there are still
        // only two results.
        purchase(43, Map.of("other", "x"));
        Host.later(200);
        assertEquals(2, Host.received("OnPurchaseResult").size());
    }

    @Test
    @Config(shadows = PaidPayTask.class)
    public void paidPurchaseAnswersTheTransaction() {
        purchase(44, Map.of("data", "app_id=1&biz_content=gems"));
        JsonObject paid = Host.await("OnPurchaseResult", 1);
        assertEquals(44, paid.get("@MID").getAsLong());
        JsonObject res = paid.getAsJsonObject("res");
        assertTrue(res.get("success").getAsBoolean());
        // A paid order reports the cis order id order-9 as its transactionID, not the trade_no T1
        // from the payment result.
        assertEquals("order-9", res.getAsJsonObject("data").get("transactionID").getAsString());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());

        ((CISAliPayActivity) CISAliPayActivity.getInstance()).StartAlipay("app_id=1&biz_content=gems");
        awaitUnity("AlipaySDKMgr");
        assertTrue(Host.unity.contains("AlipaySDKMgr BuyItemSuccess "));
    }

    @Test
    @Config(shadows = GrantedAuthTask.class)
    public void grantedAuthorizationShowsItsAuthCode() {
        ((CISAliPayActivity) CISAliPayActivity.getInstance()).authV2(null);
        // Authorization finishes asynchronously, so the test waits for a toast before reading it;
        // the text carries the auth code parsed from the shadow's result.
        Host.waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("授权成功\nauthCode:A1", ShadowToast.getTextOfLatestToast());
    }

    private static void awaitUnity(String text) {
        // Polls the lines the host recorded for Unity until one contains the text.
        Host.waitFor(() -> Host.unity.stream().anyMatch(l -> l.contains(text)));
    }

    @Test
    public void olderUnityPathReportsItsResultAndShowsAuthVersionAndH5() {
        CISAliPayActivity alipay = (CISAliPayActivity) CISAliPayActivity.getInstance();
        alipay.StartAlipay("app_id=1&biz_content=gems");
        awaitUnity("AlipaySDKMgr");
        // Without shadows, both older-path calls fail: the purchase line reads BuyItemFailed, and
        // the auth toast below shows a null auth code.
        assertTrue(Host.unity.contains("AlipaySDKMgr BuyItemFailed "));

        alipay.authV2(null);
        Host.waitFor(() -> ShadowToast.shownToastCount() > 1);
        assertEquals("授权失败authCode:null", ShadowToast.getTextOfLatestToast());

        alipay.getSDKVersion();
        assertEquals("stand-in", ShadowToast.getTextOfLatestToast());

        // h5Pay with null still opens H5PayActivity, whose WebView is the first child of the
        // content frame and has loaded the fixed URL checked below.
        alipay.h5Pay(null);
        Host.idle();
        assertTrue(Host.top() instanceof H5PayActivity);
        ViewGroup content = Host.top().findViewById(android.R.id.content);
        assertEquals("http://m.taobao.com", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
    }
}
