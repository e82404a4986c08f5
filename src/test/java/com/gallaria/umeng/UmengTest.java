/*
 * Checks the Umeng analytics plugin by reading what it writes under the UMeng log tag. Starting
 * the game pre-initialises the SDK with the app key and channel. Full init follows the first
 * SDKInit_Analytics message, or comes at start-up once privacy.granted is stored. Pause and resume
 * reach the agent only after full init. Each test starts the game itself. agent collects the tag's
 * messages, and agentGot matches one by prefix.
 */
package com.gallaria.umeng;

import static com.gallaria.host.Host.msg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.gallaria.host.Host;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class UmengTest {
    private static final String UMENG = "com.gallaria.umeng";
    private static final int ANALYTICS = 3;

    @After
    public void tearDown() {
        Host.reset();
    }

    private static List<String> agent() {
        return ShadowLog.getLogsForTag("UMeng").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private static boolean agentGot(String prefix) {
        return agent().stream().anyMatch(m -> m.startsWith(prefix));
    }

    @Test
    public void preInitAtStartAndFullInitOnSdkInitOnceOnly() {
        Host.startGame();
        assertTrue(agent().contains("preInit key=cathospital-umeng-appkey channel=official"));
        assertFalse(agentGot("init "));
        // Before full init, a pause and resume leave no resume line.
        Host.pauseAndResume();
        assertFalse(agentGot("resume"));

        Host.send(msg(UMENG, "SDKInit_Analytics", 1, "category", ANALYTICS));
        // The second init message adds no second init line.
        Host.send(msg(UMENG, "SDKInit_Analytics", 2, "category", ANALYTICS));
        assertEquals(1, agent().stream().filter(m -> m.startsWith("init ")).count());
        assertTrue(agent().contains("init key=cathospital-umeng-appkey channel=official deviceType=1 secret=cathospital-umeng-secret"));
        Host.pauseAndResume();
        assertTrue(agentGot("pause com.gallaria.cisframework.CISActivity"));
        assertTrue(agentGot("resume com.gallaria.cisframework.CISActivity"));
    }

    @Test
    public void storedPrivacyGrantInitsAtStart() {
        Host.startGame();
        // The grant is written through the native plugin's shared-preference message, then the
        // process restarts so that start-up reads it.
        Host.send(msg("com.gallaria.native.android", "SharedPrefSetBool", 1, "key", "privacy.granted", "value", true));
        Host.restartProcess();
        assertTrue(agentGot("init key=cathospital-umeng-appkey"));
    }

    @Test
    public void eventsTransactionsSessionsAndExceptions() {
        Host.startGame();
        Host.openLink("cathospital://devtoolui?sdkdbg=true");
        // Clearing the recorded messages first means the UnitTestEmitAction counts below cover
        // only these calls.
        Host.unity.clear();
        Host.send(msg(UMENG, "LogEvent", 1, "name", "level_up", "data", Map.of("level", "3")));
        Host.send(msg(UMENG, "LogEvent", 2, "name", "level_up", "data", Map.of("level", "4")));
        assertTrue(agent().contains("event level_up {level=3}"));
        assertTrue(agent().contains("event level_up {level=4}"));
        // Both events are logged, yet only one UnitTestEmitAction for LogEvent is emitted;
        // LogException below behaves the same way.
        assertEquals(1, Host.received("UnitTestEmitAction").stream().filter(m -> m.get("action").getAsString().equals("LogEvent")).count());

        Host.send(msg(UMENG, "LogTransection", 3, "item", "gems", "transId", "T1", "sku", "gem_pack", "price", 6.0,
                "currencyCode", "CNY"));
        // The log line shows the sku as the item and the price 6.0 both as the amount and as the
        // unit price.
        assertTrue(agent().contains("pay 6.0 item=gem_pack number=1 price=6.0 source=20"));

        Host.send(msg(UMENG, "LogException", 4, "desc", "boom", "isFatal", false, "exceptType", "NPE", "stackTrace", "at x"));
        Host.send(msg(UMENG, "LogException", 5, "desc", "boom", "isFatal", false, "exceptType", "NPE", "stackTrace", "at x"));
        assertEquals(1, Host.received("UnitTestEmitAction").stream().filter(m -> m.get("action").getAsString().equals("LogException")).count());

        // A session signs the user in and opens a page named by the user id. The page ends later,
        // so the test waits for the pageEnd line.
        Host.send(msg(UMENG, "StartSession", 6, "userId", "player-1"));
        assertTrue(agent().contains("profileSignIn player-1"));
        assertTrue(agent().contains("pageStart player-1"));
        Host.waitFor(() -> agent().contains("pageEnd player-1"));
        assertTrue(agent().contains("pageEnd player-1"));
    }

    @Test
    public void deviceInfoAndSdkId() {
        Host.startGame();
        Settings.Secure.putString(Host.app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // device_info_json is itself a JSON string, so it is parsed a second time; the ANDROID_ID
        // set above comes back as device_id.
        JsonObject info = Host.parse(Host.parse(Host.call(msg(UMENG, "GetDeviceInfo", 1))).get("device_info_json").getAsString());
        assertEquals("a1b2c3", info.get("device_id").getAsString());
        // mac must be six lowercase hex pairs joined by colons.
        assertTrue(info.get("mac").getAsString().matches("([0-9a-f]{2}:){5}[0-9a-f]{2}"));
        assertEquals("UMengGASDKInfo", Host.parse(Host.call(msg(UMENG, "GetSDKId", 2, "category", ANALYTICS))).get("id").getAsString());
    }
}
