/*
 * Checks the SMS verification plugin built on the Mob SMSSDK by sending it protocol messages
 * through Host and reading the replies recorded by name. init sends the app key and secret, which
 * most tests need first. request sends one verification request and returns the latest
 * RequestVerificationResult. Replies carry the request's id under "@MID", so each test matches an
 * answer to its request by that id. One test skips Host and feeds an error straight into the SDK's
 * registered event handlers to reach the failure path.
 */
package com.gallaria.mob;

import static com.gallaria.host.Host.msg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.protocol.SMSProtocol.CISSMSRetCode;
import com.gallaria.host.Host;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

@RunWith(RobolectricTestRunner.class)
public class MobSmsTest {
    private static final String MOB = "com.gallaria.mob.sms";
    /**
     * Category value sent with SDKInit_SMS and GetSDKId.
     */
    private static final int SMS = 7;

    @Before
    public void setUp() {
        Host.startGame();
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    private static void init() {
        // SMS_ID and SMS_TOKEN are both required: the first test shows that without SMS_TOKEN the
        // reply has success false.
        Host.send(msg(MOB, "SDKInit_SMS", 1, "category", SMS, "data", Map.of("SMS_ID", "mobkey", "SMS_TOKEN", "mobsecret")));
    }

    private static JsonObject request(long id, int type, String zone, String phone) {
        Host.send(msg(MOB, "RequestVerification", id, "type", type, "zone", zone, "phone", phone));
        return Host.last("RequestVerificationResult");
    }

    @Test
    public void initNeedsBothKeysAndARepeatDoesNotInitAgain() {
        // Only SMS_ID is given, so init fails but still replies.
        Host.send(msg(MOB, "SDKInit_SMS", 1, "category", SMS, "data", Map.of("SMS_ID", "mobkey")));
        assertFalse(Host.last("SDKInitResult").get("success").getAsBoolean());
        init();
        init();
        // Three init messages give three SDKInitResult replies, yet the MobSDK log shows one init
        // with this key, so a repeat answers without initialising the SDK again.
        assertEquals(3, Host.received("SDKInitResult").size());
        assertTrue(Host.last("SDKInitResult").get("success").getAsBoolean());
        assertEquals("MobSMSSDKInfo", Host.last("SDKInitResult").get("sdkId").getAsString());
        assertEquals(1, ShadowLog.getLogsForTag("MobSDK").stream().filter(l -> l.msg.startsWith("init appKey=mobkey")).count());

        assertEquals("MobSMSSDKInfo", Host.parse(Host.call(msg(MOB, "GetSDKId", 2, "category", SMS))).get("id").getAsString());
        // The supported verify types come back as a JSON array holding only "SMS".
        assertEquals("[\"SMS\"]", Host.parse(Host.call(msg(MOB, "GetSupportedVerifyType", 3))).get("result").toString());
    }

    @Test
    public void countryCodesComeBackForTheRequest() {
        init();
        Host.send(msg(MOB, "RefreshSMSCountryCode", 21));
        JsonObject codes = Host.last("RefreshSMSCountryCodeResult");
        assertEquals(21, codes.get("@MID").getAsLong());
        assertEquals("86", codes.getAsJsonArray("codes").get(0).getAsJsonObject().get("zone").getAsString());

        // The SDK answers with an error, as it does without a network: the request still gets its reply.
        CISApiDispatcher.CISAPIProtocol_Receive(msg(MOB, "RefreshSMSCountryCode", 22));
        // Iterating over a copy keeps the loop valid even if a handler changes the static list
        // while it runs.
        for (EventHandler handler : new ArrayList<>(ReflectionHelpers.<List<EventHandler>>getStaticField(SMSSDK.class, "handlers")))
            handler.afterEvent(1, 0, new Throwable("Unable to resolve host \"code.sms.mob.com\""));
        Host.idle();
        JsonObject failed = Host.last("RefreshSMSCountryCodeResult");
        assertEquals(22, failed.get("@MID").getAsLong());
        // The failure reply keeps request id 22 but has no codes; there are two replies in all,
        // one per request.
        assertFalse(failed.has("codes"));
        assertEquals(2, Host.received("RefreshSMSCountryCodeResult").size());
    }

    @Test
    public void aNewGameActivityAfterTheFirstEndedStillGetsAnswers() {
        init();
        // The first game activity goes through pause, stop and destroy before a new one starts;
        // the reply to id 23 shows the plugin still answers through the new activity.
        Host.topController().pause().stop().destroy();
        Host.start();
        Host.send(msg(MOB, "RefreshSMSCountryCode", 23));
        assertEquals(23, Host.last("RefreshSMSCountryCodeResult").get("@MID").getAsLong());
    }

    @Test
    public void smsCodeRequestAnswersSuccessOrTheStandInsErrorCodes() {
        init();
        JsonObject ok = request(31, 0, "86", "13800138000");
        assertEquals(31, ok.get("@MID").getAsLong());
        JsonObject data = ok.getAsJsonObject("result").getAsJsonObject("data");
        assertTrue(ok.getAsJsonObject("result").get("success").getAsBoolean());
        assertEquals("86", data.get("zone").getAsString());
        assertEquals("13800138000", data.get("phone").getAsString());

        // Repeating the same zone and phone right away gives the frequency-limit code, and the
        // SDK's raw code is kept beside the mapped one.
        JsonObject again = request(32, 0, "86", "13800138000");
        assertEquals(32, again.get("@MID").getAsLong());
        assertEquals(CISSMSRetCode.ER_SMS_FREQUENCY_LIMIT.getValue(), again.getAsJsonObject("result").getAsJsonObject("error").get("code").getAsLong());
        assertEquals(472, again.getAsJsonObject("result").getAsJsonObject("error").get("rawcode").getAsLong());

        // A short phone number maps to the invalid-number code, and the unknown zone "999" maps to
        // a send failure.
        assertEquals(CISSMSRetCode.ER_SMS_INVALID_PHONE_NUMBER.getValue(),
                request(33, 0, "86", "12345").getAsJsonObject("result").getAsJsonObject("error").get("code").getAsLong());
        assertEquals(CISSMSRetCode.ER_SMS_SEND_FAIL.getValue(),
                request(34, 0, "999", "12345").getAsJsonObject("result").getAsJsonObject("error").get("code").getAsLong());
    }

    @Test
    public void phoneNumberPathAnswersAtOnceWhileSecVerifyIsAbsent() {
        init();
        // Without SecVerify, preverification still replies at once, with an error message in place
        // of a result.
        Host.send(msg(MOB, "RequestPNVPreverification", 41));
        JsonObject pre = Host.last("PNVPreVerificationResult");
        assertEquals(41, pre.get("@MID").getAsLong());
        assertEquals("SecVerify is not enabled", pre.getAsJsonObject("result").getAsJsonObject("error").get("message").getAsString());

        // Type 1 takes the phone-number path: it fails with the send-fail code and still answers
        // request 42.
        JsonObject verify = request(42, 1, "86", "13800138000").getAsJsonObject("result");
        assertFalse(verify.get("success").getAsBoolean());
        assertEquals(CISSMSRetCode.ER_SMS_SEND_FAIL.getValue(), verify.getAsJsonObject("error").get("code").getAsLong());
        assertEquals(42, Host.last("RequestVerificationResult").get("@MID").getAsLong());
    }
}
