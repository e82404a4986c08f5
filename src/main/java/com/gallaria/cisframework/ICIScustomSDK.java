package com.gallaria.cisframework;

import android.app.Activity;
import android.app.Application;

/**
 * The contract of every SDK plug-in that CISApplication creates from the config: the application's
 * onCreate and the main activity's lifecycle.
 */
public interface ICIScustomSDK
{
    void onCreate(Application app);
    void onActivityCreated(Activity act);
    void onActivityStarted(Activity act);
    void onActivityResumed(Activity act);
    void onActivityPaused(Activity act);
    void onActivityStopped(Activity act);
    void onActivityDestroyed(Activity act);
}
