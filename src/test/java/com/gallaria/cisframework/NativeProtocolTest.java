/*
 * Tests the "com.gallaria.native.android" protocol end to end. Each test starts the game past the
 * consent screen and sends JSON messages as C# writes them. Host.call is used when a reply is
 * expected and Host.send when the outcome comes later, as a UnitySendMessage line or as device
 * state, and both run the main looper before the assertions. Robolectric shadows play the device's
 * services. tearDown resets the app's statics, since they outlive each test's application.
 */
package com.gallaria.cisframework;

import static com.gallaria.host.Host.msg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.gallaria.cathospital.BuildConfig;
import com.gallaria.host.Host;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class NativeProtocolTest {
    private static final String NATIVE = "com.gallaria.native.android";
    /**
     * The activity on top after consent, used as the context for system services and for
     * dispatching activity results.
     */
    private CISActivity game;

    @Before
    public void setUp() {
        // The cast relies on the top activity after consent being the CISActivity.
        game = (CISActivity) Host.startGame();
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    /**
     * A null reply means the app answered nothing, so it is passed on as null rather than parsed;
     * the clipboard test depends on this.
     */
    private static JsonObject call(String method, Object... pairs) {
        String reply = Host.call(msg(NATIVE, method, 1, pairs));
        return reply == null ? null : Host.parse(reply);
    }

    /**
     * For methods that send no reply.
     */
    private static void send(String method, Object... pairs) {
        Host.send(msg(NATIVE, method, 1, pairs));
    }

    @Test
    public void deviceAndAppFacts() {
        assertTrue(call("NativeIsSupport").get("supported").getAsBoolean());
        assertEquals(34, call("GetAppTargetSDKVersion").get("version").getAsInt());
        assertEquals(35, call("GetOSVersionSDK").get("version").getAsInt());
        assertEquals(Build.VERSION.RELEASE, call("GetOSVersionRelease").get("version").getAsString());
        assertEquals("162", call("GetVersionCode").get("version").getAsString());
        assertEquals(BuildConfig.CIS_BUILD_UUID, call("GetBuildUUID").get("uuid").getAsString());
        assertEquals("en", call("GetLocaleInfo").getAsJsonObject("info").get("Language").getAsString());
        JsonObject memory = call("GetMemoryInfo").getAsJsonObject("memoryInfo");
        assertTrue(memory.get("success").getAsBoolean());
        assertTrue(memory.getAsJsonObject("data").has("totalMem"));
        assertTrue(call("GetBatteryInfo").getAsJsonObject("batteryInfo").has("current_now"));
        assertEquals(Build.MODEL, call("GetAndroidBuildConst").getAsJsonObject("buildConst").get("MODEL").getAsString());
        // The facts from here on are checked only for presence or a fixed expectation, since their
        // values come from the Robolectric device rather than from the app.
        assertNotNull(call("GetRoundedCorner"));
        assertNotNull(call("IsSimulator").get("isSimulator"));
        assertFalse(call("GetIsDeviceRooted").get("result").getAsBoolean());
        assertNotNull(call("GetIsVPNConnected").get("connected"));
        assertFalse(call("GetExternalStorageDirectory").get("path").getAsString().isEmpty());
        assertNotNull(call("GetPrimaryStorageVolumePath").get("path"));
        assertNotNull(call("GetRotationLockStatus").get("code"));
        assertTrue(call("GetAllowBackgroundIntent").get("allow").getAsBoolean());
        assertFalse(call("GetSDKDebugValue").get("ret").getAsBoolean());
        assertFalse(call("GetDevToolStatus").get("enable").getAsBoolean());
        // The app's own package counts as installed, and an unknown name does not.
        assertTrue(call("GetIsPackageInstalled", "bundleId", "com.gallaria.cathospital").get("isInstalled").getAsBoolean());
        assertFalse(call("GetIsPackageInstalled", "bundleId", "no.such.app").get("isInstalled").getAsBoolean());
        // The nested map must come back under "info" field by field, which checks that an object
        // payload survives the round trip.
        JsonObject info = call("TestTransferClass", "info", Map.of("IMEI", "123", "AdID", "ad")).getAsJsonObject("info");
        assertEquals("123", info.get("IMEI").getAsString());
        assertEquals("ad", info.get("AdID").getAsString());
    }

    @Test
    public void androidIdIsACachedUuidOfTheRawId() throws Exception {
        // Overwrites the random id that Host.start set, before GetAndroidID is first called.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
        assertEquals("abc123", call("GetRawAndroidID").get("androidID").getAsString());
        // GetAndroidID is expected to be a name-based UUID built from the raw id's UTF-8 bytes.
        String id = UUID.nameUUIDFromBytes("abc123".getBytes(StandardCharsets.UTF_8)).toString();
        assertEquals(id, call("GetAndroidID").get("androidID").getAsString());
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "changed");
        // The raw id has changed, but the derived id stays the same, so the first computed value
        // is kept and reused.
        assertEquals(id, call("GetAndroidID").get("androidID").getAsString());
    }

    @Test
    public void imeiNeedsReadPhoneState() {
        // Without READ_PHONE_STATE the result comes back with success false and the NoPermission
        // code instead of an IMEI.
        JsonObject denied = call("GetIMEI").getAsJsonObject("result");
        assertFalse(denied.get("success").getAsBoolean());
        assertEquals(Defines.APICommonError.NoPermission.getValue(), denied.getAsJsonObject("error").get("code").getAsLong());

        // The permission is granted first and the shadow TelephonyManager then given an IMEI, so
        // the second call passes the check and reads that value.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setImei("356938035643809");
        JsonObject granted = call("GetIMEI").getAsJsonObject("result");
        assertTrue(granted.get("success").getAsBoolean());
        assertEquals("356938035643809", granted.get("data").getAsString());
    }

    @Test
    public void sharedPreferences() {
        // The setters reply nothing, so they go through send; the getters go through call.
        send("SharedPrefSet", "key", "name", "value", "Tom");
        send("SharedPrefSetBool", "key", "sound", "value", true);
        assertEquals("Tom", call("SharedPrefGet", "key", "name").get("value").getAsString());
        assertTrue(call("SharedPrefGetBool", "key", "sound").get("value").getAsBoolean());
        send("SharedPrefRemoveForKey", "key", "name");
        // A removed string key leaves "value" out of the reply entirely, whereas the boolean
        // getter answers false for a key never set.
        assertFalse(call("SharedPrefGet", "key", "name").has("value"));
        assertFalse(call("SharedPrefGetBool", "key", "missing").get("value").getAsBoolean());
    }

    @Test
    public void turningTheDeviceReachesCSharpAndKeepsTheGame() {
        // Host.turnDevice swaps the orientation and the screen width and height through
        // ActivityController. Exactly one ActivityOnConfigurationChange message and the same
        // activity on top show the change was handled without recreating the game.
        Host.turnDevice();
        assertEquals(1, Host.received("ActivityOnConfigurationChange").size());
        assertSame(game, Host.top());
    }

    @Test
    public void checkAndRequestPermission() {
        // -1 and 0 are PackageManager.PERMISSION_DENIED and PERMISSION_GRANTED, as CheckPermission
        // reports them.
        assertEquals(-1, call("CheckPermission", "permission", Manifest.permission.RECORD_AUDIO).get("status").getAsInt());
        send("RequestPermission", "permissions", new String[]{Manifest.permission.RECORD_AUDIO}, "code", 5);
        // Host.answerPermissions grants RECORD_AUDIO in the shadow app and dispatches the result
        // as Android does. OnRequestPermission then carries request code 5 and one result per
        // permission, here [0].
        Host.answerPermissions(true);
        JsonObject result = Host.last("OnRequestPermission");
        assertEquals(5, result.get("code").getAsInt());
        assertEquals("[0]", result.get("result").toString());
        assertEquals(0, call("CheckPermission", "permission", Manifest.permission.RECORD_AUDIO).get("status").getAsInt());

        // The answer ended the first request, so a second one waits for its own answer.
        send("RequestPermission", "permissions", new String[]{Manifest.permission.CAMERA}, "code", 6);
        // Only the first answer has been reported, since nothing is sent before the user answers
        // the second request.
        assertEquals(1, Host.received("OnRequestPermission").size());
        // Denying CAMERA gives code 6 and [-1].
        Host.answerPermissions(false);
        assertEquals(6, Host.last("OnRequestPermission").get("code").getAsInt());
        assertEquals("[-1]", Host.last("OnRequestPermission").get("result").toString());
    }

    /**
     * Sends the rationale request with both message texts and button captions. The tests below
     * show the dialog uses message1 when the system says to show a rationale, and message2
     * (leading to settings) otherwise.
     */
    private static void askRational(int code) {
        send("RequestPermissionRational", "permission", Manifest.permission.RECORD_AUDIO, "title", "Mic",
                "message1", "We need the mic", "message2", "Turn it on in settings", "confirmBtnTxt1", "OK",
                "confirmBtnTxt2", "Settings", "cancelBtnTxt", "No", "code", code);
    }

    @Test
    public void rationaleDialogRequestsAgainOrReportsCancel() {
        // Makes the shadow package manager say a rationale should be shown, which selects the
        // first message and its request-again branch.
        shadowOf(Host.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        assertTrue(call("ShouldShowRequestPermissionRationale", "permission", Manifest.permission.RECORD_AUDIO).get("value").getAsBoolean());
        askRational(8);
        assertEquals("We need the mic", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The negative button reports Cancel with fromSystemSettings false.
        Host.tapDialog("negative");
        JsonObject cancel = Host.last("OnRequestPermissionRational");
        assertEquals(Defines.AndroidPermissionStatus.Cancel.getValue(), cancel.get("result").getAsInt());
        assertFalse(cancel.get("fromSystemSettings").getAsBoolean());

        // The system interrupts the request: it ends with empty arrays, as a cancel.
        askRational(10);
        Host.tapDialog("positive");
        // The same internal "@android:requestPermissions:" result key Host.answerPermissions uses,
        // but with RESULT_CANCELED and a null Intent, so no names or results arrive.
        shadowOf(game).internalCallDispatchActivityResult("@android:requestPermissions:", 10, Activity.RESULT_CANCELED, null);
        assertEquals(Defines.AndroidPermissionStatus.Cancel.getValue(), Host.last("OnRequestPermissionRational").get("result").getAsInt());

        // Here the positive button leads to a granted request, reported as code 9 with result 0.
        askRational(9);
        Host.tapDialog("positive");
        Host.answerPermissions(true);
        JsonObject granted = Host.last("OnRequestPermissionRational");
        assertEquals(9, granted.get("code").getAsInt());
        assertEquals(0, granted.get("result").getAsInt());
        // The rationale path answers only through OnRequestPermissionRational, so C# gets one
        // answer per request.
        assertEquals(0, Host.received("OnRequestPermission").size());
    }

    @Test
    public void settingsBranchOpensSettingsAndReportsOnReturn() {
        // The devtool link is opened first, and the recorded lines are cleared afterwards so the
        // UnitTestEmitAction count below covers only the rationale flow.
        Host.openLink("cathospital://devtoolui?sdkdbg=true");
        Host.unity.clear();
        // No rationale flag is set here, so the dialog shows the second message and its settings
        // branch.
        askRational(11);
        assertEquals("Turn it on in settings", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Host.tapDialog("positive");
        // The settings page belongs to another app, so Host records its intent in external instead
        // of launching it.
        Intent settings = Host.external.get(Host.external.size() - 1);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.gallaria.cathospital", settings.getDataString());
        // Three UnitTestEmitAction messages have arrived since clearing, the newest being
        // LaunchPermissionConfigPage.
        assertEquals(3, Host.received("UnitTestEmitAction").size());
        assertEquals("LaunchPermissionConfigPage", Host.last("UnitTestEmitAction").get("action").getAsString());

        // The report arrives only on coming back from settings. It is Denied because RECORD_AUDIO
        // was never granted, and it is marked fromSystemSettings.
        Host.pauseAndResume();
        JsonObject back = Host.last("OnRequestPermissionRational");
        assertEquals(11, back.get("code").getAsInt());
        assertEquals(Defines.AndroidPermissionStatus.Denied.getValue(), back.get("result").getAsInt());
        assertTrue(back.get("fromSystemSettings").getAsBoolean());
        // A second pause and resume sends nothing more, since the first return used up the pending
        // settings report.
        Host.pauseAndResume();
        assertEquals(1, Host.received("OnRequestPermissionRational").size());

        // After the settings visit, even a cancel from the next dialog is reported with
        // fromSystemSettings true.
        askRational(12);
        Host.tapDialog("negative");
        assertTrue(Host.last("OnRequestPermissionRational").get("fromSystemSettings").getAsBoolean());
    }

    @Test
    public void grantedPermissionShowsNoRationaleDialog() {
        shadowOf(Host.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        askRational(3);
        // With the permission already granted, no dialog is shown at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void queryRevokeAndAppPreference() {
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The manifest's first permissions are not defined on this device; its last one is.
        PermissionInfo notifications = new PermissionInfo();
        notifications.name = Manifest.permission.POST_NOTIFICATIONS;
        shadowOf(Host.app().getPackageManager()).addPermissionInfo(notifications);
        // QueryPermissions answers by message, and its data maps each permission's short name to
        // whether it is granted. NORMAL_NOTIFICATION is checked only for presence.
        send("QueryPermissions");
        JsonObject query = Host.last("OnQueryPermissions").getAsJsonObject("ret").getAsJsonObject("data");
        assertTrue(query.get("ACCESS_FINE_LOCATION").getAsBoolean());
        assertFalse(query.get("RECORD_AUDIO").getAsBoolean());
        assertTrue(query.has("NORMAL_NOTIFICATION"));
        assertFalse(query.get("POST_NOTIFICATIONS").getAsBoolean());

        // Without a "permissions" list, RevokePermissions fails with OperationFailed under the key
        // "value".
        JsonObject failed = call("RevokePermissions").getAsJsonObject("value");
        assertEquals(Defines.APICommonError.OperationFailed.getValue(), failed.getAsJsonObject("error").get("code").getAsLong());
        // The dispatcher is called directly because Host.call would idle the looper and hit the
        // failing revocation before the success reply could be read.
        JsonObject revoke = Host.parse(CISApiDispatcher.CISAPIProtocol_Receive_Call(
                msg(NATIVE, "RevokePermissions", 1, "permissions", new String[]{Manifest.permission.ACCESS_FINE_LOCATION})));
        assertTrue(revoke.getAsJsonObject("value").get("success").getAsBoolean());
        // The revocation itself runs later in the system's permission controller, which
        // Robolectric does not provide.
        assertThrows(NullPointerException.class, Host::idle);

        // The app details page is the only outside intent so far, since the revoke recorded none.
        send("OpenAppPreference");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Host.external.get(0).getAction());
    }

    @Test
    public void openAndCanOpenUrl() {
        // True only for a scheme that an activity of this app resolves; an unknown scheme and an
        // empty string give false.
        assertTrue(call("CanOpenURL", "url", "cathospital://ward").get("result").getAsBoolean());
        assertFalse(call("CanOpenURL", "url", "nosuchscheme://x").get("result").getAsBoolean());
        assertFalse(call("CanOpenURL", "url", "").get("result").getAsBoolean());

        // The app's own URL is handled inside the app: options are appended as query parameters,
        // and C# receives OnURLQuery with the full URL.
        send("OpenURL", "url", "cathospital://ward", "options", Map.of("bed", "3"), "newTask", true);
        assertEquals("cathospital://ward?bed=3", Host.last("OnURLQuery").get("url").getAsString());
        // An unresolvable URL opens nothing, and no outside intent is recorded.
        send("OpenURL", "url", "nosuchscheme://x", "newTask", false);
        assertTrue(Host.external.isEmpty());
    }

    @Test
    public void clipboard() {
        // An empty clipboard gives no reply at all, so call returns null.
        assertNull(call("GetPasteBoardString"));
        // The set reply wraps a result under "ret", and the sensitive flag does not stop
        // GetPasteBoardString from reading the text back.
        assertTrue(call("SetPasteBoardString", "content", "meow", "isSensitive", true).getAsJsonObject("ret").get("success").getAsBoolean());
        assertEquals("meow", call("GetPasteBoardString").get("ret").getAsString());
    }

    @Test
    public void dialogAndToast() {
        // ShowToast puts up an AlertDialog with the title and message, while ShowAndroidToast
        // shows a real Toast.
        send("ShowToast", "title", "Hello", "message", "World");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Hello", shadowOf(dialog).getTitle().toString());
        assertEquals("World", shadowOf(dialog).getMessage().toString());

        send("ShowAndroidToast", "message", "Saved", "isShort", true);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vibrationBatteryAndNetworkEvents() {
        // Only checks that the shadow vibrator is on after a 200 ms request.
        send("StartVibration", "milliseconds", 200L, "interval", 0.5f);
        assertTrue(shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        Host.battery(4200, 310);
        // Before RegistBatteryChangedEvent, battery broadcasts send nothing to C#.
        assertNull(Host.last("OnBatteryChanged"));
        send("RegistBatteryChangedEvent");
        Host.battery(4100, 300);
        JsonObject battery = Host.last("OnBatteryChanged").getAsJsonObject("batteryInfo");
        // The reply carries the broadcast's voltage and temperature extras unchanged.
        assertEquals(4100, battery.get("votage").getAsInt());
        assertEquals(300, battery.get("temperature").getAsInt());

        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected wifi network is reported as LocalAreaNetwork, both by the broadcast-driven
        // NetworkStatusChange message and by a direct GetNetworkStatus call.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The connectivity broadcast is delivered on the main looper, so the report exists only
        // after idling.
        Host.idle();
        assertEquals(Defines.CISNetworkStatus.LocalAreaNetwork.getValue(), Host.last("NetworkStatusChange").get("status").getAsInt());
        assertEquals(Defines.CISNetworkStatus.LocalAreaNetwork.getValue(), call("GetNetworkStatus").get("status").getAsInt());
        // With no active network, the status becomes NotReachable.
        shadowOf(cm).setActiveNetworkInfo(null);
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.idle();
        assertEquals(Defines.CISNetworkStatus.NotReachable.getValue(), Host.last("NetworkStatusChange").get("status").getAsInt());
    }

    @Test
    public void crashesOnTheUiThread() throws Exception {
        // StartToCrash arrives on another thread, as messages from Unity do. The crash is posted
        // to the main looper, so the ArithmeticException surfaces only when Host.idle runs it.
        Thread unity = new Thread(() -> CISApiDispatcher.CISAPIProtocol_Receive(msg(NATIVE, "StartToCrash", 1)));
        unity.start();
        unity.join();
        assertThrows(ArithmeticException.class, Host::idle);
    }
}
