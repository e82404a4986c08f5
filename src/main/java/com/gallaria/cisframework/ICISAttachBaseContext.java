/*
 * Declares one callback that receives an Application and a Context.
 */
package com.gallaria.cisframework;

import android.app.Application;
import android.content.Context;

public interface ICISAttachBaseContext extends ICIScustomSDK
{
    void attachBaseContext(Application applicaiton, Context context);
}
