/*
 * Checks the WeChat plugin across its login, payment and social categories, on a device where
 * WeChat is missing until Host.installPackage adds it. setUp starts the game and inits all three
 * categories, so each test begins with three SDKInitResult replies. Requests go out with
 * Host.send, and answers are read by name and matched by "@MID"; the call helper uses Host.call
 * for queries that return a value. With WeChat installed but silent, pending login and purchase
 * requests are answered when the game resumes. Two tests drive that by draining started activities
 * and then pausing and resuming.
 */
package com.gallaria.wechat;

import static com.gallaria.host.Host.msg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.gallaria.cathospital.wxapi.WXEntryActivity;
import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.Defines;
import com.gallaria.cisframework.protocol.IAPProtocol;
import com.gallaria.cisframework.protocol.LoginProtocol;
import com.gallaria.cisframework.protocol.SocialProtocol;
import com.gallaria.host.Host;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeChatTest {
    private static final String WECHAT = "com.gallaria.wechat";
    /**
     * Protocol category numbers; the loop in setUp maps each one to its SDKInit_ suffix, in the
     * order Login, Social, IAP.
     */
    private static final int LOGIN = 0, IAP = 1, SOCIAL = 4;

    @Before
    public void setUp() {
        Host.startGame();
        for (int category : new int[]{LOGIN, SOCIAL, IAP})
            Host.send(msg(WECHAT, "SDKInit_" + (category == LOGIN ? "Login" : category == IAP ? "IAP" : "Social"), 1, "category", category));
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    private static JsonObject call(String method, Object... pairs) {
        // Every query uses message id 1, because only the reply's value is read.
        return Host.parse(Host.call(msg(WECHAT, method, 1, pairs)));
    }

    private static long errorCode(JsonObject message, String key) {
        return message.getAsJsonObject(key).getAsJsonObject("error").get("code").getAsLong();
    }

    @Test
    public void initIdsTypesInstalledAndJump() {
        assertEquals(3, Host.received("SDKInitResult").size());
        assertEquals("WeChatLoginSDKInfo", call("GetSDKId", "category", LOGIN).get("id").getAsString());
        assertEquals("WXPayIAPSDKInfo", call("GetSDKId", "category", IAP).get("id").getAsString());
        assertEquals("WeChatSocialSDKInfo", call("GetSDKId", "category", SOCIAL).get("id").getAsString());
        // Social type 22 lists Image among its share types.
        assertTrue(call("GetSupportedShareTypes", "socialType", 22).toString().contains("Image"));
        assertTrue(call("GetSupportedSocialTypes").toString().contains("WeChatMoments"));

        // Without WeChat, both the installed query and the jump answer false; after install, the
        // jump starts an intent into the WeChat package.
        assertFalse(call("IsWXAppInstalled").get("isInstalled").getAsBoolean());
        assertFalse(call("JumpToWeChat").get("success").getAsBoolean());
        Host.installPackage("com.tencent.mm");
        assertTrue(call("IsWXAppInstalled").get("isInstalled").getAsBoolean());
        assertTrue(call("JumpToWeChat").get("success").getAsBoolean());
        assertEquals("com.tencent.mm", Host.external.get(0).getComponent().getPackageName());
    }

    @Test
    public void loginWithoutWeChatThenThroughTheEntryActivity() {
        Host.send(msg(WECHAT, "LoginRequest", 11));
        JsonObject absent = Host.last("LoginRequestResult");
        assertEquals(11, absent.get("@MID").getAsLong());
        // With WeChat absent the reply is SDK_APP_NOT_INSTALLED; with it installed but not
        // answering, the reply is SDK_USER_CANCEL.
        assertEquals(LoginProtocol.CISLoginRetCode.SDK_APP_NOT_INSTALLED.getValue(), errorCode(absent, "data"));

        Host.installPackage("com.tencent.mm");
        Host.send(msg(WECHAT, "LoginRequest", 12));
        JsonObject cancel = Host.last("LoginRequestResult");
        assertEquals(12, cancel.get("@MID").getAsLong());
        assertEquals(LoginProtocol.CISLoginRetCode.SDK_USER_CANCEL.getValue(), errorCode(cancel, "data"));

        // authMsgID is set by hand so the entry activity's answer belongs to request 13. The entry
        // activity returns the auth code as the token and finishes itself.
        CISWeChatSDK.authMsgID = 13L;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        SendAuth.Resp ok = new SendAuth.Resp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        ok.code = "auth-code-1";
        entry.onResp(ok);
        JsonObject success = Host.last("LoginRequestResult");
        assertEquals(13, success.get("@MID").getAsLong());
        assertEquals("auth-code-1", success.getAsJsonObject("data").getAsJsonObject("data").get("token").getAsString());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void loginWithNoAnswerIsCancelledASecondAfterTheGameResumes() {
        Host.installPackage("com.tencent.mm");
        // The dispatcher is called directly, and the loop takes every started activity off the
        // queue, so the request is left with no answer.
        CISApiDispatcher.CISAPIProtocol_Receive(msg(WECHAT, "LoginRequest", 14));
        while (shadowOf(Host.app()).getNextStartedActivity() != null) {
            // WeChat never answers: the player came back by the task switcher.
        }
        // On resume the plugin's WeChatEmptyActivity is finishing, and the reply arrives within
        // one second with the remedy message.
        Host.pauseAndResume();
        assertTrue(Host.activities.stream().anyMatch(c -> c.get() instanceof WeChatEmptyActivity && c.get().isFinishing()));
        JsonObject late = Host.await("LoginRequestResult", 1);
        assertEquals(14, late.get("@MID").getAsLong());
        assertEquals("CIS Remedy Callback", late.getAsJsonObject("data").getAsJsonObject("error").get("message").getAsString());
    }

    @Test
    public void shareTextAndImageWithAndWithoutWeChat() throws Exception {
        Host.send(msg(WECHAT, "ShareContent", 21, "socialType", 22, "shareType", 0, "content", Map.of("text", "Meow")));
        JsonObject absent = Host.last("ShareContentResult");
        assertEquals(21, absent.get("@MID").getAsLong());
        assertEquals(SocialProtocol.CISSocialRetCode.AppNotInstalled.getValue(), errorCode(absent, "result"));

        Host.installPackage("com.tencent.mm");
        Host.send(msg(WECHAT, "ShareContent", 22, "socialType", 22, "shareType", 0, "content", Map.of("text", "Meow")));
        JsonObject text = Host.last("ShareContentResult");
        assertEquals(22, text.get("@MID").getAsLong());
        assertEquals(SocialProtocol.CISSocialRetCode.Cancel.getValue(), errorCode(text, "result"));

        File image = Host.photo("cat.png", 500, 400);
        // The photo must be larger than 262 KiB, so the share to social type 23 compresses it into
        // the external cache dir at or under that size.
        assertTrue(image.length() > 262 * 1024);
        Host.send(msg(WECHAT, "ShareContent", 23, "socialType", 23, "shareType", 1, "content", Map.of("imagePath", image.getPath())));
        assertEquals(23, Host.last("ShareContentResult").get("@MID").getAsLong());
        File compressed = new File(Host.top().getExternalCacheDir(), "compress_output.jpg");
        assertTrue(compressed.length() > 0 && compressed.length() <= 262 * 1024);

        // WeChat refuses an empty text, and a path that holds no image has nothing to share.
        Host.send(msg(WECHAT, "ShareContent", 24, "socialType", 22, "shareType", 0, "content", Map.of("text", "")));
        Host.send(msg(WECHAT, "ShareContent", 25, "socialType", 22, "shareType", 1, "content",
                Map.of("imagePath", new File(image.getParent(), "none.png").getPath())));
        List<JsonObject> results = Host.received("ShareContentResult");
        // The last two replies belong to requests 24 and 25, and both carry ParamInvalid.
        List<JsonObject> refused = results.subList(results.size() - 2, results.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(24 + i, refused.get(i).get("@MID").getAsLong());
            assertEquals(Defines.APICommonError.ParamInvalid.getValue(), errorCode(refused.get(i), "result"));
        }
    }

    @Test
    public void purchaseWithAndWithoutWeChatAndAPendingOneOnResume() {
        // extra carries partnerId, prepayId, nonceStr, timeStamp and sig through to the plugin.
        Map<String, Object> request = Map.of("sku", "gems", "extra", Map.of("partnerId", "p", "prepayId", "pp",
                "nonceStr", "n", "timeStamp", "1", "sig", "s"));
        Host.send(msg(WECHAT, "PurchaseProduct", 31, "request", request));
        JsonObject absent = Host.last("OnPurchaseResult");
        assertEquals(31, absent.get("@MID").getAsLong());
        // Without WeChat the purchase fails; with WeChat installed but silent, it comes back
        // cancelled.
        assertEquals(IAPProtocol.CISIAPRetCode.PurchaseFailed.getValue(), errorCode(absent, "res"));

        Host.installPackage("com.tencent.mm");
        Host.send(msg(WECHAT, "PurchaseProduct", 32, "request", request));
        JsonObject unpaid = Host.last("OnPurchaseResult");
        assertEquals(32, unpaid.get("@MID").getAsLong());
        assertEquals(IAPProtocol.CISIAPRetCode.PurchaseCancel.getValue(), errorCode(unpaid, "res"));

        // Request 33 stays pending once the queue is drained, and resuming the game answers it
        // with PurchaseCancel.
        CISApiDispatcher.CISAPIProtocol_Receive(msg(WECHAT, "PurchaseProduct", 33, "request", request));
        while (shadowOf(Host.app()).getNextStartedActivity() != null) {
            // WeChat never answers.
        }
        Host.pauseAndResume();
        JsonObject pending = Host.last("OnPurchaseResult");
        assertEquals(33, pending.get("@MID").getAsLong());
        assertEquals(IAPProtocol.CISIAPRetCode.PurchaseCancel.getValue(), errorCode(pending, "res"));
    }
}
