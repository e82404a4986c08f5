package com.gallaria.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceRequest;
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

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivacyTest {
    @After
    public void tearDown() {
        Host.reset();
    }

    @Test
    public void firstLaunchShowsTheBundledPageWithAcceptOffUntilTheBottom() {
        Activity consent = Host.start();
        assertTrue(consent instanceof CISPrivacyActivity);
        Host.later(100);
        assertEquals("file:///android_asset/index.html", shadowOf((WebView) Host.view("cis_privacy_view")).getLastLoadedUrl());
        assertFalse(Host.view("cis_accept").isEnabled());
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

        Host.reset();
        assertTrue(Host.start() instanceof CISActivity);
    }

    @Test
    public void consentGivenInTheOlderPlayerPrefsCountsToo() {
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
        Host.tapDialog("negative");
        assertFalse(dialog.isShowing());
        assertSame(consent, Host.top());
    }

    @Test
    public void aLinkOpensTheDetailScreenWithItsUrlAndBackLeavesIt() throws Exception {
        Host.start();
        WebView page = (WebView) Host.view("cis_privacy_view");
        Uri link = Uri.parse("https://example.org/terms");
        boolean handled = shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, new WebResourceRequest() {
            public Uri getUrl() { return link; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
        assertTrue(handled);
        Host.idle();
        Activity detail = Host.top();
        assertTrue(detail instanceof CISPrivacyDetailActivity);
        assertEquals("https://example.org/terms", ((TextView) Host.view("cis_privacy_toolbar_title")).getText().toString());
        assertEquals("https://example.org/terms", shadowOf((WebView) Host.view("cis_privacy_webview")).getLastLoadedUrl());
        Host.screenshot("target/privacy-detail.png");

        detail.onBackPressed();
        assertTrue(detail.isFinishing());
        assertTrue(Host.top() instanceof CISPrivacyActivity);
        Host.screenshot("target/privacy-consent.png");
    }
}
