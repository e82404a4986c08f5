/*
 * Checks a cold start from end to end. The encoded config asset must decode, with the package name
 * as the RC4 key, to the readable JSON in the source tree. The privacy screen must then be
 * scrolled to the bottom and accepted before the game activity appears. Last, the test checks the
 * config-driven portrait orientation, that the game activity is the native method target, and the
 * exact set of SDK plug-ins created.
 */
package com.gallaria.cisframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.gallaria.host.Host;
import com.gallaria.privacy.CISPrivacyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @After
    public void tearDown() {
        Host.reset();
    }

    @Test
    public void bootsWithTheShippedConfigAndReachesTheGame() throws Exception {
        String readable = Files.readString(Path.of("src/main/config/CISFrameworkData.json"), StandardCharsets.UTF_8);
        String asset = new String(Host.app().getAssets().open("CISFrameworkData").readAllBytes(), StandardCharsets.UTF_8);
        // RC4 with the same key both encodes and decodes, so Encrypt on the asset restores the
        // readable text; a config edited without encoding it again fails here.
        assertEquals(readable, RC4.Encrypt(asset, "com.gallaria.cathospital"));

        assertTrue(Host.start() instanceof CISPrivacyActivity);
        Host.pageReachesBottom("cis_privacy_view");
        Host.tap("cis_accept");
        Activity activity = Host.top();
        assertTrue(activity instanceof CISActivity);
        assertEquals("Portrait", CISApplication.GetConfigData("android-orientation"));
        assertTrue(CISApplication.getIsDefaultPortrait());
        assertTrue(CISApplication.GetNativeMethod() == activity);

        // Compared by simple class name in sorted sets, so the order of creation does not matter,
        // but any extra or missing plug-in does.
        Set<String> created = new TreeSet<>();
        for (ICIScustomSDK sdk : CISApplication.getInstance().mSDKs)
            created.add(sdk.getClass().getSimpleName());
        assertEquals(new TreeSet<>(List.of("CISAliPay", "CISAliPayActivity", "CISLocalNotification", "CISMobSDK",
                "CISNative", "CISPrivacy", "CISQQ", "CISUmeng", "CISUnityAdsSDK", "CISWeChatSDK", "CISWeibo")), created);
    }
}
