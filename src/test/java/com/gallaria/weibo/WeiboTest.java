/*
 * Robolectric tests that drive the Weibo social plugin only through Host messages. Before each
 * test the game starts and SDKInit_Social is sent with category SOCIAL; after each test Host is
 * reset. share sends a ShareContent request and reads back the newest ShareContentResult, and code
 * pulls the numeric error code out of that result. The tests check what init reports, then run
 * share requests before and after the Weibo package is installed.
 */
package com.gallaria.weibo;

import static com.gallaria.host.Host.msg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.gallaria.cisframework.protocol.SocialProtocol.CISSocialRetCode;
import com.gallaria.host.Host;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeiboTest {
    private static final String WEIBO = "com.gallaria.weibo";
    /**
     * SOCIAL is the category value sent at init and with GetSDKId. SINA is the socialType used by
     * every accepted share in these tests.
     */
    private static final int SOCIAL = 4, SINA = 1;

    @Before
    public void setUp() {
        Host.startGame();
        Host.send(msg(WEIBO, "SDKInit_Social", 1, "category", SOCIAL));
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    private static JsonObject share(long id, int socialType, int shareType, Map<String, Object> content) {
        Host.send(msg(WEIBO, "ShareContent", id, "socialType", socialType, "shareType", shareType, "content", content));
        // When a share hands off to the Weibo app, its result arrives only after
        // Host.backFromOtherApp. Until then this returns the previous result, so callers in that
        // case read Host.last again.
        return Host.last("ShareContentResult");
    }

    private static long code(JsonObject result) {
        return result.getAsJsonObject("result").getAsJsonObject("error").get("code").getAsLong();
    }

    @Test
    public void initIdAndTypes() {
        JsonObject init = Host.last("SDKInitResult");
        assertEquals("WeiboSocialSDKInfo", init.get("sdkId").getAsString());
        assertTrue(init.get("success").getAsBoolean());
        assertEquals("WeiboSocialSDKInfo", Host.parse(Host.call(msg(WEIBO, "GetSDKId", 2, "category", SOCIAL))).get("id").getAsString());
        assertEquals("[\"Image\",\"Video\"]", Host.parse(Host.call(msg(WEIBO, "GetSupportedShareTypes", 3, "socialType", SINA))).getAsJsonObject("result").get("data").toString());
        assertEquals("[\"SinaWeibo\"]", Host.parse(Host.call(msg(WEIBO, "GetSupportedSocialTypes", 4))).getAsJsonObject("result").get("data").toString());
    }

    @Test
    public void sharesImageAndVideoWithOneResultEachAndRejectsTheRest() throws Exception {
        // The Weibo package is not installed yet, so this video share fails right away and becomes
        // the first ShareContentResult.
        assertEquals(CISSocialRetCode.AppNotInstalled.getValue(), code(share(11, SINA, 4, Map.of("videoPath", "/sdcard/cat.mp4"))));

        Host.installPackage("com.sina.weibo");
        File image = Host.photo("cat.png", 400, 400);
        // The photo must be larger than 300 KiB so that the check below proves the plugin
        // compressed it.
        assertTrue(image.length() > 300 * 1024);
        share(12, SINA, 1, Map.of("imagePath", image.getPath(), "text", "My cat"));
        File compressed = new File(Host.top().getExternalCacheDir(), "compress_output.jpg");
        assertTrue(compressed.length() > 0 && compressed.length() <= 300 * 1024);
        // The stub Weibo app always backs out, so the image share reports Cancel under its own
        // message id, 12.
        Host.backFromOtherApp();
        JsonObject imageResult = Host.last("ShareContentResult");
        assertEquals(12, imageResult.get("@MID").getAsLong());
        assertEquals(CISSocialRetCode.Cancel.getValue(), code(imageResult));

        share(13, SINA, 4, Map.of("videoPath", "/sdcard/cat.mp4", "text", "My cat"));
        Host.backFromOtherApp();
        assertEquals(13, Host.last("ShareContentResult").get("@MID").getAsLong());
        // Shares 11, 12 and 13 each produced exactly one result, with no duplicates from the
        // handoffs.
        assertEquals(3, Host.received("ShareContentResult").size());

        // shareType 0 is not in the supported list, so the plugin rejects it at once without
        // opening Weibo.
        JsonObject text = share(14, SINA, 0, Map.of("text", "hi"));
        assertEquals(CISSocialRetCode.NotSupported.getValue(), code(text));
        assertEquals("ShareType not supported", text.getAsJsonObject("result").getAsJsonObject("error").get("message").getAsString());
        // socialType 22 is unsupported, yet the reply still carries the request's @MID, 15.
        JsonObject other = share(15, 22, 1, Map.of("imagePath", image.getPath()));
        assertEquals(15, other.get("@MID").getAsLong());
        assertEquals("SocialType not supported", other.getAsJsonObject("result").getAsJsonObject("error").get("message").getAsString());
    }
}
