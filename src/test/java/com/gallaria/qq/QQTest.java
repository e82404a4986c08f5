/*
 * Exercises the QQ plugin in both its login and social categories: init, SDK ids, supported types,
 * login with and without the QQ app, and image, video and text shares to QQ and QZone. Every test
 * starts the game, and init then registers social before login; that order fixes the order of the
 * two SDKInitResult replies checked in the first test. Host.installPackage decides whether QQ
 * counts as installed. Host.backFromOtherApp returns from the external app, after which the
 * pending request gets its reply, matched by "@MID".
 */
package com.gallaria.qq;

import static com.gallaria.host.Host.msg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.gallaria.cisframework.CISApplication;
import com.gallaria.cisframework.protocol.LoginProtocol;
import com.gallaria.cisframework.protocol.SocialProtocol;
import com.gallaria.host.Host;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QQTest {
    private static final String QQ = "com.gallaria.qq";
    /**
     * LOGIN and SOCIAL are protocol categories; QQ_TYPE and QZONE are social types used in share
     * requests.
     */
    private static final int LOGIN = 0, SOCIAL = 4, QQ_TYPE = 24, QZONE = 6;

    @Before
    public void setUp() {
        Host.startGame();
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    private static void init() {
        Host.send(msg(QQ, "SDKInit_Social", 1, "category", SOCIAL));
        Host.send(msg(QQ, "SDKInit_Login", 2, "category", LOGIN));
    }

    private static JsonObject share(long id, int socialType, int shareType, Map<String, Object> content) {
        Host.send(msg(QQ, "ShareContent", id, "socialType", socialType, "shareType", shareType, "content", content));
        return Host.last("ShareContentResult");
    }

    /**
     * Reads error.code under the given key: login replies keep it under "data", share replies
     * under "result".
     */
    private static long code(JsonObject message, String key) {
        return message.getAsJsonObject(key).getAsJsonObject("error").get("code").getAsLong();
    }

    @Test
    public void initAnswersBothCategoriesWithUnitTestActionsInDebugAndSdkIds() {
        // The debug link turns on the mode in which the plugin also emits UnitTestEmitAction
        // messages, 16 of them after both inits.
        Host.openLink("cathospital://devtoolui?sdkdbg=true");
        init();
        assertEquals("QQSocialSDKInfo", Host.received("SDKInitResult").get(0).get("sdkId").getAsString());
        assertEquals("QQLoginSDKInfo", Host.received("SDKInitResult").get(1).get("sdkId").getAsString());
        assertEquals(16, Host.received("UnitTestEmitAction").size());
        assertEquals("QQSocialSDKInfo", Host.parse(Host.call(msg(QQ, "GetSDKId", 3, "category", SOCIAL))).get("id").getAsString());
        assertEquals("QQLoginSDKInfo", Host.parse(Host.call(msg(QQ, "GetSDKId", 4, "category", LOGIN))).get("id").getAsString());
        assertEquals("[\"QQ\",\"QZone\"]", Host.parse(Host.call(msg(QQ, "GetSupportedSocialTypes", 5))).getAsJsonObject("result").get("data").toString());
        assertEquals("[\"Image\",\"Video\"]", Host.parse(Host.call(msg(QQ, "GetSupportedShareTypes", 6, "socialType", QZONE))).getAsJsonObject("result").get("data").toString());
    }

    @Test
    public void loginWithoutQQTakesTheWebPathAndWithQQAnswersThroughTheListener() throws Exception {
        init();
        // Without QQ installed, login takes the web page and replies at once with an error saying
        // no callback will follow.
        Host.send(msg(QQ, "LoginRequest", 11));
        JsonObject web = Host.last("LoginRequestResult");
        assertEquals(11, web.get("@MID").getAsLong());
        assertEquals("show h5. No callback", web.getAsJsonObject("data").getAsJsonObject("error").get("message").getAsString());

        Host.installPackage("com.tencent.mobileqq");
        Host.send(msg(QQ, "LoginRequest", 12));
        // Coming back from QQ with no answer yields the user-cancel code.
        Host.backFromOtherApp();
        JsonObject cancel = Host.last("LoginRequestResult");
        assertEquals(12, cancel.get("@MID").getAsLong());
        assertEquals(LoginProtocol.CISLoginRetCode.SDK_USER_CANCEL.getValue(), code(cancel, "data"));

        Host.send(msg(QQ, "LoginRequest", 13));
        // The login listener is driven directly on the CISQQ found in the application's SDK list.
        // The JSON with ret 0 comes back with openid as userid and access_token as token.
        CISQQ qq = (CISQQ) CISApplication.getInstance().mSDKs.stream().filter(s -> s instanceof CISQQ).findFirst().get();
        qq.m_loginListener.onComplete(new JSONObject("{\"ret\":0,\"openid\":\"OPEN1\",\"access_token\":\"TOKEN1\"}"));
        JsonObject user = Host.last("LoginRequestResult");
        assertEquals(13, user.get("@MID").getAsLong());
        assertEquals("OPEN1", user.getAsJsonObject("data").getAsJsonObject("data").get("userid").getAsString());
        assertEquals("TOKEN1", user.getAsJsonObject("data").getAsJsonObject("data").get("token").getAsString());

        Host.send(msg(QQ, "Logout", 14));
        // Logout is checked only through the Tencent log line.
        assertTrue(ShadowLog.getLogsForTag("Tencent").stream().anyMatch(l -> l.msg.equals("logout")));
    }

    @Test
    public void sharesToQQAndQZoneAndWhatIsNotSupported() throws Exception {
        init();
        File small = Host.photo("small.png", 50, 50);
        // Without QQ installed, an image share to QQ answers NotSupported.
        assertEquals(SocialProtocol.CISSocialRetCode.NotSupported.getValue(),
                code(share(21, QQ_TYPE, 1, Map.of("imagePath", small.getPath())), "result"));

        Host.installPackage("com.tencent.mobileqq");
        share(22, QQ_TYPE, 1, Map.of("imagePath", small.getPath(), "site", "Cat Hospital"));
        Host.backFromOtherApp();
        JsonObject qq = Host.last("ShareContentResult");
        assertEquals(22, qq.get("@MID").getAsLong());
        assertTrue(qq.getAsJsonObject("result").get("success").getAsBoolean());

        File large = Host.photo("large.png", 1300, 1100);
        // The large photo must exceed 4194304 bytes so that the QZone share has to compress it;
        // the output in the cache dir must come in at or under that size.
        assertTrue(large.length() > 4194304);
        share(23, QZONE, 1, Map.of("imagePath", large.getPath(), "text", "My cat"));
        File compressed = new File(Host.app().getCacheDir(), "compress_output.jpg");
        assertTrue(compressed.length() > 0 && compressed.length() <= 4194304);
        // The authority CISQQ hands to the QQ SDK serves the files it shares.
        assertNotNull(androidx.core.content.FileProvider.getUriForFile(Host.app(), "com.gallaria.cathospital.file_provider", compressed));
        // The last external intent carries the compressed file path as its first imageUrl, not the
        // original file.
        assertEquals(compressed.getPath(), Host.external.get(Host.external.size() - 1).getStringArrayListExtra("imageUrl").get(0));
        Host.backFromOtherApp();
        assertEquals(23, Host.last("ShareContentResult").get("@MID").getAsLong());

        // Share type 4 with an empty imagePath passes the video path through unchanged.
        share(24, QZONE, 4, Map.of("imagePath", "", "videoPath", "/sdcard/cat.mp4", "text", "My cat"));
        assertEquals("/sdcard/cat.mp4", Host.external.get(Host.external.size() - 1).getStringExtra("videoPath"));
        Host.backFromOtherApp();
        assertEquals(24, Host.last("ShareContentResult").get("@MID").getAsLong());

        // A text share (type 0) to QQ is refused by share type, and social type 22 is refused by
        // social type; both replies keep their ids.
        JsonObject text = share(25, QQ_TYPE, 0, Map.of("text", "hi"));
        assertEquals("ShareType not supported", text.getAsJsonObject("result").getAsJsonObject("error").get("message").getAsString());
        JsonObject other = share(26, 22, 1, Map.of("imagePath", small.getPath()));
        assertEquals(26, other.get("@MID").getAsLong());
        assertEquals("SocialType not supported", other.getAsJsonObject("result").getAsJsonObject("error").get("message").getAsString());
    }
}
