package com.gallaria.cisframework;

import static com.gallaria.host.Host.msg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.gallaria.host.Host;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    private static final String NATIVE = "com.gallaria.native.android";

    @After
    public void tearDown() {
        Host.reset();
    }

    private static JsonObject call(String method) {
        return Host.parse(Host.call(msg(NATIVE, method, 1)));
    }

    @Test
    public void linkIsRecordedBringsUpTheGameAndReachesCSharp() {
        Host.startGame();
        Activity top = Host.openLink("cathospital://invite?code=XY");
        assertTrue(top instanceof CISActivity);
        assertEquals("cathospital://invite?code=XY", Host.last("OnURLQuery").get("url").getAsString());
        // The records reply holds the urls as a JSON array, compared here as text.
        assertEquals("[\"cathospital://invite?code=XY\"]", call("GetURLQueryRecords").get("urls").toString());
        // An ordinary link does not switch the dev tool on.
        assertFalse(CISApplication.getIsDevTool());
    }

    @Test
    public void devToolLinkSetsStoresAndShowsItsFlagsAndAutodbgKeepsThemAtTheNextStart() {
        Host.startGame();
        Host.openLink("cathospital://devtoolui?sdkdbg=true&logverb=true&autodbg=true&devenv=qa");
        assertTrue(call("GetDevToolStatus").get("enable").getAsBoolean());
        assertTrue(call("GetSDKDebugValue").get("ret").getAsBoolean());
        assertTrue(CISApplication.getLogVerb());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("devenv:qa"));
        // The preference set by autodbg=true is checked here; the next block shows the flags
        // surviving a process restart.
        assertTrue(CISApplication.getSharedPrefernce().getBoolean("autodbg", false));

        Host.restartProcess();
        // The dialog shadow is cleared, so the dialog checked next must come from the new start
        // and not the first one.
        ShadowAlertDialog.reset();
        Host.startGame();
        assertTrue(CISApplication.getIsDevTool());
        assertTrue(CISApplication.getSDKDbg());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("sdkdbg:true"));

        // A later link with sdkdbg=false changes only that flag: after another restart sdkdbg is
        // off, while logverb, which this link does not mention, stays on.
        Host.openLink("cathospital://devtoolui?sdkdbg=false");
        Host.restartProcess();
        Host.startGame();
        assertFalse(CISApplication.getSDKDbg());
        assertTrue(CISApplication.getLogVerb());
    }
}
