/*
 * Drives the local-notification plugin through the game's message protocol under Robolectric and
 * checks what it leaves on the Android side: alarms in the shadow AlarmManager, notifications in
 * the NotificationManager, and the list of pending ids kept in default shared preferences. Each
 * test starts the game in setUp, sends protocol messages through Host, then moves the clock and
 * fires due alarms. tearDown resets Host, so alarms and stored ids do not carry into the next
 * test. schedule is the shared way in, and storedIds is the shared probe.
 */
package com.gallaria.localnotification;

import static com.gallaria.host.Host.msg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;

import com.gallaria.cisframework.CISActivity;
import com.gallaria.host.Host;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    private static final String PROTOCOL = "com.gallaria.localNotification";
    /**
     * Category value sent with SDKInit_Supply and GetSDKId; both replies name the supplementary
     * SDK.
     */
    private static final int SUPPLY = 6;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        Host.startGame();
        // The shadow is kept rather than the manager itself, so tests can list scheduled alarms
        // and read their trigger times.
        alarms = shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    /**
     * delay is in seconds: a delay of 60 is expected to trigger 60_000 ms later. The body text is
     * fixed, so tests tell notifications apart only by id and title.
     */
    private static void schedule(String id, String title, long delay) {
        Host.send(msg(PROTOCOL, "LocalNotification_ScheduleNotification", 1, "data",
                Map.of("notifyId", id, "title", title, "bodyContent", "Your cat is hungry", "delayTime", delay)));
    }

    private static String storedIds() {
        // Falls back to "[]", so a missing key and an empty list read the same.
        return PreferenceManager.getDefaultSharedPreferences(Host.app()).getString("com.gallaria.cathospital:alarms", "[]");
    }

    @Test
    public void initAndSdkIdAnswerForSupply() {
        Host.send(msg(PROTOCOL, "SDKInit_Supply", 2, "category", SUPPLY));
        JsonObject init = Host.last("SDKInitResult");
        assertEquals("LocalNotificationSupplementarySDKInfo", init.get("sdkId").getAsString());
        assertTrue(init.get("success").getAsBoolean());
        assertEquals("LocalNotificationSupplementarySDKInfo",
                Host.parse(Host.call(msg(PROTOCOL, "GetSDKId", 3, "category", SUPPLY))).get("id").getAsString());
    }

    @Test
    public void scheduledNotificationFiresWithItsTextAndLeavesTheStore() {
        long now = System.currentTimeMillis();
        schedule("7", "Feeding time", 60);
        // Scheduling id 7 a second time replaces the first request: one alarm remains, the store
        // holds 7 once, and the title shown later is the second one.
        schedule("7", "Feeding time!", 60);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // The 1000 ms tolerance covers the time spent between reading now and scheduling.
        assertEquals(now + 60_000, scheduled.get(0).triggerAtTime, 1000);
        assertEquals("[7]", storedIds());

        // Firing before the clock moves shows nothing, which proves the alarm is not due yet.
        Host.fireDueAlarms();
        assertEquals(0, shadowOf(notifications).size());
        Host.later(60_000);
        Host.fireDueAlarms();
        Notification shown = shadowOf(notifications).getNotification(7);
        assertEquals("Feeding time!", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your cat is hungry", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Android shows no notification without a small icon: it is the app's icon.
        assertNotNull(shown.getSmallIcon());
        // Once the notification is shown, its id leaves the store.
        assertEquals("[]", storedIds());

        // The process ends before the alarm fires: it starts again for the alarm alone.
        schedule("8", "Checkup", 60);
        Host.restartProcess();
        Host.later(60_000);
        Host.fireDueAlarms();
        Notification again = shadowOf(notifications).getNotification(8);
        assertEquals("Checkup", again.extras.getString(Notification.EXTRA_TITLE));
        // The notification's tap intent opens the game activity, CISActivity.
        assertEquals(CISActivity.class.getName(), shadowOf(again.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void cleanAllCancelsStoredAlarmsAndShownNotifications() {
        // Delay 0 makes the first notification due at once, so one is shown while two remain
        // pending.
        schedule("1", "Now", 0);
        Host.fireDueAlarms();
        schedule("2", "Later", 300);
        schedule("3", "Much later", 900);
        assertEquals(1, shadowOf(notifications).size());

        Host.send(msg(PROTOCOL, "LocalNotification_CleanAllNotifications", 4));
        // CleanAll must empty all three places: pending alarms, shown notifications and the stored
        // ids.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, shadowOf(notifications).size());
        assertEquals("[]", storedIds());
    }

    @Test
    public void permissionQueryFollowsTheNotificationSetting() {
        // The permission reply follows the manager's enabled flag, true by default and false once
        // it is switched off.
        String ask = msg(PROTOCOL, "LocalNotification_HasLocalNotificationPermission", 5);
        assertTrue(Host.parse(Host.call(ask)).get("permission").getAsBoolean());
        shadowOf(notifications).setNotificationsEnabled(false);
        assertFalse(Host.parse(Host.call(ask)).get("permission").getAsBoolean());
    }
}
