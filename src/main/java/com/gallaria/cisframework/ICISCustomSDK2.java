/*
 * Declares callbacks an implementer receives for activity and application events: new intents,
 * activity results, configuration and focus changes, restarts, permission results, termination and
 * back presses, each passed the Activity or Application it concerns.
 */
package com.gallaria.cisframework;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

public interface ICISCustomSDK2
{
    void onActivityNewIntent(Activity act, Intent intent);
    void onActivityResult(Activity act, int iRequestCode, int iResultCode, Intent intent);
    void onActivityConfigurationChanged(Activity act, Configuration conf);
    void onActivityRestart(Activity act);
    void onWindowFocusChanged(Activity act, boolean bFocus);
    void onRequestPermissionsResult(Activity act, int requestCode, String[] permissions, int[] grantResults);
    void onConfigurationChanged(Application application, Configuration conf);
    void onTerminate(Application application);


    void onBackPressed(Activity act);
}
