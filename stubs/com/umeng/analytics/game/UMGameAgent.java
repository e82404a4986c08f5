// Small working replacement for the Umeng game analytics SDK (not served here): it records what
// the app hands it in the app's log, under the tag "UMeng", and sends nothing anywhere.
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class UMGameAgent {
    public static void init(Context context) {
        Log.i("UMeng", "gameAgent init " + context.getPackageName());
    }

    public static void onEvent(Context context, String eventId, Map<String, ?> data) {
        Log.i("UMeng", "event " + eventId + " " + data);
    }

    public static void pay(double money, String item, int number, double price, int source) {
        Log.i("UMeng", "pay " + money + " item=" + item + " number=" + number + " price=" + price + " source=" + source);
    }

    public static void onProfileSignIn(String userId) {
        Log.i("UMeng", "profileSignIn " + userId);
    }

    public static void onResume(Context context) {
        Log.i("UMeng", "resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.i("UMeng", "pause " + context.getClass().getName());
    }
}
