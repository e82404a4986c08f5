// Small working replacement for the Umeng common SDK (not served here): it records the keys the
// app configures it with in the app's log, under the tag "UMeng".
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void preInit(Context context, String appKey, String channel) {
        Log.i("UMeng", "preInit key=" + appKey + " channel=" + channel);
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.i("UMeng", "init key=" + appKey + " channel=" + channel + " deviceType=" + deviceType + " secret=" + pushSecret);
    }

    public static void setLogEnabled(boolean enabled) {
        Log.i("UMeng", "logEnabled " + enabled);
    }
}
