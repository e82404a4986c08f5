/*
 * Application subclass that forwards each lifecycle callback to the CISApplication singleton right
 * after the framework's own implementation runs, passing itself so the singleton acts on the real
 * Application. attachBaseContext also forwards the base context, and it runs before onCreate.
 */
package com.gallaria.cisframework;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

public class CISBaseApplication extends Application
{
    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext( base );

        CISApplication.getInstance().attachBaseContext( this, base );
    }
    @Override
    public  void onCreate(){
        super.onCreate();
        CISApplication.getInstance().onCreate( this  );
    }

    @Override
    public  void onTerminate(){
        super.onTerminate();
        CISApplication.getInstance().onTerminate( this  );
    }

    @Override
    public  void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged( newConfig  );
        CISApplication.getInstance().onConfigurationChanged( this, newConfig  );
    }

}
