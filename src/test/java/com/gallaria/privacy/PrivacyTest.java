/*
 * Checks the privacy-consent flow at first launch. The bundled page loads in a WebView, the accept
 * button stays off until that page has been scrolled to its bottom, and cancel asks for
 * confirmation. Links in the page open a detail screen, and consent stored earlier skips the flow.
 * No setUp starts the game, because each test controls its own launch; tearDown resets Host.
 * Native graphics mode lets the two screenshots render real pixels.
 */
package com.gallaria.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.webkit.WebView;
import android.widget.TextView;

import com.gallaria.cisframework.CISActivity;
import com.gallaria.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivacyTest {
    @After
    public void tearDown() {
        Host.reset();
    }

    @Test
    public void firstLaunchShowsTheBundledPageWithAcceptOffUntilTheBottom() {
        // With no stored consent, the launch lands on CISPrivacyActivity rather than the game.
        Activity consent = Host.start();
        assertTrue(consent instanceof CISPrivacyActivity);
        Host.later(100);
        assertEquals("file:///android_asset/index.html", shadowOf((WebView) Host.view("cis_privacy_view")).getLastLoadedUrl());
        assertFalse(Host.view("cis_accept").isEnabled());
        // Tapping the disabled button does nothing: the consent screen stays on top.
        Host.tap("cis_accept");
        assertSame(consent, Host.top());

        Host.pageReachesBottom("cis_privacy_view");
        assertTrue(Host.view("cis_accept").isEnabled());
    }

    @Test
    public void acceptStoresConsentAndTheNextLaunchGoesStraightToTheGame() {
        Host.start();
        Host.pageReachesBottom("cis_privacy_view");
        Host.tap("cis_accept");
        assertTrue(Host.top() instanceof CISActivity);

        // relaunch shows that the consent survives: the game opens directly.
        assertTrue(Host.relaunch() instanceof CISActivity);
    }

    @Test
    public void consentGivenInTheOlderPlayerPrefsCountsToo() {
        // Consent found in the older PlayerPrefs file, as int 1 under PrivacyPolicyAgreed, is
        // enough. commit writes it synchronously, before start reads it.
        Host.app().getSharedPreferences("com.gallaria.cathospital.v2.playerprefs", Context.MODE_PRIVATE)
                .edit().putInt("PrivacyPolicyAgreed", 1).commit();
        assertTrue(Host.start() instanceof CISActivity);
    }

    @Test
    public void cancelAsksAndGoingBackKeepsTheScreen() {
        Activity consent = Host.start();
        Host.tap("cis_cancel");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(consent.getString(R.string.privacy_cancel_tips), shadowOf(dialog).getMessage().toString());
        // The negative button dismisses the dialog and leaves the consent screen in place.
        Host.tapDialog("negative");
        assertFalse(dialog.isShowing());
        assertSame(consent, Host.top());
    }

    @Test
    public void thePagesOwnLinkOpensTheDetailScreenAndBackLeavesIt() throws Exception {
        Host.start();
        // The link is read from the bundled page itself, so the test follows whatever page ships.
        // Opening and closing the target asset fails the test if that file is missing.
        String page = new String(Host.app().getAssets().open("index.html").readAllBytes(), StandardCharsets.UTF_8);
        Matcher href = Pattern.compile("<a href=\"([^\"]+)\"").matcher(page);
        assertTrue(href.find());
        Host.app().getAssets().open(href.group(1)).close();
        String link = "file:///android_asset/" + href.group(1);
        Host.followLink("cis_privacy_view", link);
        Activity detail = Host.top();
        assertTrue(detail instanceof CISPrivacyDetailActivity);
        // The detail screen uses the full URL both as its toolbar title and as the page it loads.
        assertEquals(link, ((TextView) Host.view("cis_privacy_toolbar_title")).getText().toString());
        assertEquals(link, shadowOf((WebView) Host.view("cis_privacy_webview")).getLastLoadedUrl());
        Host.screenshot("target/privacy-detail.png");

        // Back finishes the detail screen and returns to consent.
        Host.back();
        assertTrue(detail.isFinishing());
        assertTrue(Host.top() instanceof CISPrivacyActivity);
        Host.screenshot("target/privacy-consent.png");
    }
}
