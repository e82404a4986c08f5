/*
 * Checks the Unity Ads plugin: init with the game id it receives, readiness per placement, and the
 * show, finish and click events the game gets back. Every test starts the game first. isReady asks
 * IsAdReady about a placement, "rewardedVideo" by default, and logged searches the plugin's own
 * log tag.
 */
package com.gallaria.unityads;

import static com.gallaria.host.Host.msg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gallaria.cisframework.CISApplication;
import com.gallaria.host.Host;
import com.google.gson.JsonObject;
import com.unity3d.ads.IUnityAdsShowListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class UnityAdsTest {
    private static final String ADS = "com.gallaria.unityads";

    @Before
    public void setUp() {
        Host.startGame();
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    private static boolean isReady() {
        return isReady("rewardedVideo");
    }

    private static boolean isReady(String placementId) {
        return Host.parse(Host.call(msg(ADS, "IsAdReady", 1, "placementId", placementId))).get("isReady").getAsBoolean();
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("CISUnityAdsSDK").stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void adInitUsesTheGameIdItReceived() {
        // An empty appId logs a failed init, while a real id reaches the Unity Ads SDK, as that
        // SDK's own log shows.
        Host.send(msg(ADS, "AdInit", 1, "appId", ""));
        assertTrue(logged("initialization failed"));
        Host.send(msg(ADS, "AdInit", 2, "appId", "5012345"));
        assertTrue(logged("initialization complete"));
        assertTrue(ShadowLog.getLogsForTag("UnityAds").stream().anyMatch(l -> l.msg.contains("gameId=5012345")));
    }

    @Test
    public void readyQueryLoadsFirstThenShowSendsItsEventsAndNeedsAFreshLoad() throws Exception {
        // The first query starts a load and answers false; the next query answers true.
        assertFalse(isReady());
        assertTrue(isReady());
        // Another placement is not ready until it is loaded in turn.
        assertFalse(isReady("bonusVideo"));
        assertTrue(isReady("bonusVideo"));

        // Showing an ad sends OnVideoAdShow and then OnVideoAdFinish, both naming the placement.
        // Afterwards the default placement answers false again, so it needs a new load.
        Host.send(msg(ADS, "ShowAd", 3, "placementId", "bonusVideo"));
        assertEquals("{placementId=bonusVideo}", Host.last("OnVideoAdShow").get("info").getAsString());
        JsonObject finish = Host.last("OnVideoAdFinish");
        assertTrue(finish.get("success").getAsBoolean());
        assertTrue(finish.get("info").getAsString().contains("placementId=bonusVideo"));
        assertFalse(isReady());

        // ShowAd without a placementId uses rewardedVideo.
        Host.send(msg(ADS, "ShowAd", 4));
        assertEquals("{placementId=rewardedVideo}", Host.last("OnVideoAdShow").get("info").getAsString());

        // The click callback is reached through the private showListener field of the
        // CISUnityAdsSDK registered in the application's SDK list.
        Field listener = CISUnityAdsSDK.class.getDeclaredField("showListener");
        listener.setAccessible(true);
        Object sdk = CISApplication.getInstance().mSDKs.stream()
                .filter(s -> s instanceof CISUnityAdsSDK).findFirst().get();
        ((IUnityAdsShowListener) listener.get(sdk)).onUnityAdsShowClick("rewardedVideo");
        assertEquals("{placementId=rewardedVideo}", Host.last("OnVideoAdClick").get("info").getAsString());
    }
}
