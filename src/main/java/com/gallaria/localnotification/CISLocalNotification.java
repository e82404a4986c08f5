/*
 * Schedules, shows and clears local notifications on behalf of the framework's supply protocol. A
 * schedule request sets an AlarmManager alarm whose broadcast targets this same class, and
 * onReceive then posts the notification. Each scheduled id is also stored as a JSON array in the
 * default SharedPreferences, so cancelAllAlarms can rebuild and cancel every pending alarm later.
 * Firing or cancelling an alarm removes its id from that list again. The activity captured in
 * onActivityCreated is static and therefore shared by every instance. onCreate must run first so
 * the dispatcher can route protocol calls here.
 */
package com.gallaria.localnotification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.gallaria.cisframework.CISApiDispatcher.CISApiMessage;
import com.gallaria.cisframework.CISApplication;
import com.gallaria.cisframework.Defines;
import com.gallaria.cisframework.ICIScustomSDK;
import com.gallaria.cisframework.protocol.SupplyProtocol;
import com.gallaria.cisframework.protocol.SupplyProtocol.CISLocalNotificationData;
import com.gallaria.cisframework.protocol.SupplyProtocol.ISupplyLocalNotificationProtocol;
import com.gallaria.cisframework.protocol.SupplyProtocol.ISupplyProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * One class is both the registered protocol handler and the alarm's broadcast target. Android
 * creates a new receiver object for each delivered broadcast, so only static fields are shared
 * with the object that scheduled the alarm.
 */
public class CISLocalNotification extends BroadcastReceiver implements ICIScustomSDK, ISupplyProtocol, ISupplyLocalNotificationProtocol {

    private static final String TAG = "CISLocalNotification";
    private static final String PROTOCOL = "com.gallaria.localNotification";
    /**
     * Appended to the package name to form the preferences key holding the id list, for example
     * "com.example.app:alarms".
     */
    private static final String alarmsKey = ":alarms";

    /**
     * Set only by onActivityCreated. While it is null, scheduling and clearing return without
     * doing anything; showing opens the main activity class instead.
     */
    private static Activity mCisActivity = null;

    /**
     * Setup needs no arguments, so success is reported at once for the Supply category; other
     * categories get no result at all.
     */
    @Override
    public void Receive_SDKInit(HashMap args, Defines.ProtocolCategory category) {
        if (category == Defines.ProtocolCategory.Supply) {
            SupplyProtocol.Send_SDKInitResult(SupplyProtocol.SupplementarySDKEnum.LocalNotificationSupplementarySDKInfo.name(), true, null);
        }
    }

    /**
     * Answers only for the Supply category and returns null otherwise, so the same object can be
     * asked about categories it does not serve.
     */
    @Override
    public CISApiMessage Receive_GetSDKId(Defines.ProtocolCategory category) {
        if (category == Defines.ProtocolCategory.Supply) {
            return SupplyProtocol.Ret_GetSDKIdRet(SupplyProtocol.SupplementarySDKEnum.LocalNotificationSupplementarySDKInfo.name());
        } else {
            return null;
        }
    }

    /**
     * Uses the application context rather than the activity, so this check works before any
     * activity has been created.
     */
    @Override
    public CISApiMessage Receive_LocalNotification_HasLocalNotificationPermission() {
        return SupplyProtocol.Ret_LocalNotification_HasLocalNotificationPermissionRet(
                NotificationManagerCompat.from(CISApplication.getApplication()).areNotificationsEnabled());
    }

    @Override
    public void Receive_LocalNotification_ScheduleNotification(CISLocalNotificationData notificationData) {
        // notifyId arrives as a string and must parse as an int; a non-numeric value throws
        // NumberFormatException before any alarm is set. The same int becomes the PendingIntent
        // request code and the notification id, so scheduling an id again replaces the earlier
        // alarm.
        setAlarm(mCisActivity, notificationData.delayTime,
                notificationData.title, notificationData.bodyContent,
                Integer.parseInt(notificationData.notifyId));
    }

    @Override
    public void Receive_LocalNotification_RegisterNotification() {

    }

    @Override
    public void Receive_LocalNotification_CleanAllNotifications() {
        // Pending alarms are cancelled first, then notifications already in the status bar are
        // removed; both steps need the captured activity as their context.
        cancelAllAlarms(mCisActivity);
        clearShowingNotifications(mCisActivity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CISApplication.LogD(TAG, "java: Broadcast received");
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU running while the notification is built and posted
        // after an RTC_WAKEUP alarm; it is released before the stored id is removed.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.gallaria.localNotification:CISLocalNotification");
        wl.acquire();
        String title = intent.getStringExtra("title");
        String text = intent.getStringExtra("text");
        // An intent without an "id" extra falls back to 100000, and that value is then used both
        // as the notification id and as the id removed from the stored list.
        int id = intent.getIntExtra("id", 100000);
        showNotification(title, text, id, context);
        wl.release();
        // Drops the fired alarm's id so a later cancelAllAlarms does not try to cancel it again.
        removeAlarmId(context, id);
    }

    /**
     * Tapping the notification brings the app's activity to the front with the title and text as
     * extras. The notification replaces any earlier one that has the same nid.
     */
    public void showNotification(String title, String text, int nid, Context context) {
        if (context == null)
            return;
        // An alarm can fire in a process that has no activity yet.
        Intent notificationIntent = new Intent(context, mCisActivity != null ? mCisActivity.getClass() : CISApplication.mainActivityClass);
        // set intent so it does not start a new activity
        notificationIntent.putExtra("title", title)
                .putExtra("text", text)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                .setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER);
        // From API 31 a PendingIntent must declare its mutability, hence FLAG_IMMUTABLE. The fixed
        // request code 0 with FLAG_UPDATE_CURRENT means all notifications share one PendingIntent
        // whose extras hold the latest title and text.
        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // The channel id must match the channel created below on API 26 and later, or the
        // notification is not shown there. The small icon is the app's own icon from its
        // application info.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "cis_notify_channelId")
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // create Notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not reset its importance, so
            // repeating this on every notification keeps the first settings.
            NotificationChannel channel = new NotificationChannel("cis_notify_channelId", "cis_notify_channel", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        Notification notification = builder.build();
        notificationManager.notify(nid, notification);
    }

    /**
     * The delay is in seconds and is converted to an absolute wall-clock time; for example, a
     * delay of 60 at time T gives T + 60000 ms. RTC_WAKEUP wakes the device at that time, and a
     * time already past fires at once.
     */
    public static void setAlarm(Context context, long delayTimeInSeconds, String title, String text, int nid) {
        if (context == null)
            return;
        CISApplication.LogD(TAG, "java: setAlarm from native delay: " + delayTimeInSeconds + "s, title: " + title + ", content: " + text);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, CISLocalNotification.class)
                .putExtra("title", title)
                .putExtra("text", text)
                .putExtra("id", nid);
        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The request code nid keeps alarms for different ids apart, while scheduling the same
            // id again updates its extras and replaces its alarm.
            pendingIntent = PendingIntent.getBroadcast(context, nid, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, nid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayTimeInSeconds * 1000, pendingIntent);
        CISApplication.LogD(TAG, "java: Alarm set from native");
        // The id is recorded only after the alarm is set, and only once, so the stored list
        // mirrors the ids scheduled through here.
        saveAlarmId(context, nid);
    }

    // clear all notify showing in status bar
    public static void clearShowingNotifications(Context context) {
        if (context == null)
            return;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only those created by this
        // class.
        notificationManager.cancelAll();
    }

    /**
     * Matches only a PendingIntent with request code 0, so it affects just an alarm scheduled with
     * id 0 and leaves the stored id list untouched.
     */
    public static void cancelAlarm(Context context) {
        Intent intent = new Intent(context, CISLocalNotification.class);
        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    /**
     * A missing key yields "[]" and an empty list. Any parse error is logged, and the ids read
     * before the failure are returned.
     */
    private static List<Integer> getAlarmIds(Context context) {
        List<Integer> ids = new ArrayList<>();
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String idsString = sp.getString(context.getPackageName() + alarmsKey, "[]");
            JSONArray jsonArray = new JSONArray(idsString);
            for (int i = 0; i < jsonArray.length(); i++) {
                ids.add(jsonArray.getInt(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        CISApplication.LogD(TAG, "java: getAlarmIds: " + ids.toString());
        return ids;
    }

    private static void saveAlarmIds(Context context, List<Integer> ids) {
        // Writes the whole list as a JSON array string such as "[3,7]", replacing the previous
        // value.
        JSONArray ja = new JSONArray(ids);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        String key = context.getPackageName() + alarmsKey;
        editor.putString(key, ja.toString());
        // apply() updates the in-memory preferences immediately and writes to disk in the
        // background, so the getString just below already sees the new value.
        editor.apply();
        CISApplication.LogD(TAG, "java: saveAlarmIds: " + sp.getString(key, "[]"));
    }

    private static void saveAlarmId(Context context, int id) {
        List<Integer> ids = getAlarmIds(context);
        // The contains check keeps the stored list free of duplicates when the same id is
        // scheduled more than once.
        if (ids.contains(id)) {
            // already existed
        } else {
            ids.add(id);
            saveAlarmIds(context, ids);
        }
    }

    /**
     * Rebuilds the list without every copy of id and writes it back even if nothing was removed.
     * Integer elements are unboxed here, so the comparison is by value.
     */
    private static void removeAlarmId(Context context, int id) {
        if (context == null)
            return;
        List<Integer> ids = getAlarmIds(context);
        List<Integer> newIds = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            if (ids.get(i) != id) {
                newIds.add(ids.get(i));
            }
        }

        saveAlarmIds(context, newIds);
    }

    /**
     * The list is read once, and each cancelAlarmById call rereads and rewrites it. For stored ids
     * [3, 7], cancelling 3 leaves [7] and cancelling 7 leaves [], so all listed ids are gone
     * afterwards.
     */
    public static void cancelAllAlarms(Context context) {
        if (context == null)
            return;
        Intent intent = new Intent(context, CISLocalNotification.class);
        List<Integer> ids = getAlarmIds(context);
        // get all Intents and cancel Alarms(Notifications)
        for (Integer id : ids) {
            cancelAlarmById(context, intent, id);
        }
    }

    public static void cancelAlarmById(Context context, int id) {
        if (context == null)
            return;
        Intent intent = new Intent(context, CISLocalNotification.class);
        cancelAlarmById(context, intent, id);
    }

    /**
     * The intent carries no extras, but PendingIntent and AlarmManager match intents by component
     * and request code, ignoring extras. FLAG_CANCEL_CURRENT cancels the existing PendingIntent
     * and creates a new one. am.cancel then removes the alarm matching it, and
     * pendingIntent.cancel discards the new one.
     */
    public static void cancelAlarmById(Context context, Intent intent, int id) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        am.cancel(pendingIntent);
        pendingIntent.cancel();
        removeAlarmId(context, id);
    }

    @Override
    public void onCreate(Application application) {
        CISApplication.LogD(TAG, "java: onCreate(app)");
        // Registers this object under PROTOCOL so the dispatcher routes local-notification calls
        // to it; the Receive_ methods depend on this.
        SupplyProtocol.RegisterProtocol(PROTOCOL, this);
    }

    @Override
    public void onActivityCreated(Activity activity) {
        CISApplication.LogD(TAG, "java: onActivityCreated(activity)");
        // The most recently created activity replaces any earlier one and becomes the context for
        // scheduling, clearing and the notification's tap target.
        mCisActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
