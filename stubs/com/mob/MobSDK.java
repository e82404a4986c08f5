// Small working replacement for the Mob SDK core (not served here): it records the app's keys and
// its users' privacy answer in the app's log, under the tag "MobSDK".
package com.mob;

import android.content.Context;
import android.util.Log;

public class MobSDK {
    public static void init(Context context, String appKey, String appSecret) {
        Log.i("MobSDK", "init appKey=" + appKey + " secret set=" + (appSecret != null && !appSecret.isEmpty()));
    }

    public static void submitPolicyGrantResult(boolean granted, Object callback) {
        Log.i("MobSDK", "policyGrant " + granted);
    }
}
