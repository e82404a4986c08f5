/*
 * Gives an empty implementation of every callback in ICIScustomSDK, ICISAttachBaseContext and
 * ICISCustomSDK2, which cover application and activity lifecycle, base-context attachment,
 * intents, results, permissions, back presses and configuration changes. A subclass overrides only
 * the callbacks it needs and inherits no-ops for the rest, and nothing here keeps state or needs
 * calls in a set order.
 */
package com.gallaria.cisframework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

// 모든 이벤트에 대해서 불필요하면 구현 하지 않아도 되는 CustomSDK
public class CISCustomSDK  implements ICIScustomSDK, ICISAttachBaseContext, ICISCustomSDK2
{

    @Override
    public  void onCreate( Application app ){
    }

    @Override
    public  void onTerminate( Application app ){
    }

    @Override
    public   void onConfigurationChanged( Application app,   Configuration newConfig ){

    }

    @Override
    public void attachBaseContext(Application app, Context base) {

    }

    @Override
    public void onActivityCreated(Activity act) {

    }

    @Override
    public  void onActivityRestart( Activity act ){

    }

    @Override
    public  void onActivityNewIntent( Activity act,  Intent intent ){

    }

    @Override
    public  void  onActivityStarted( Activity act ){

    }

    @Override
    public  void onActivityResumed( Activity act ){

    }

    @Override
    public  void onWindowFocusChanged( Activity act, boolean hasFocus  ){

    }

    @Override
    public  void onActivityPaused( Activity act ){

    }

    @Override
    public void  onActivityStopped( Activity act ){

    }

    @Override
    public void  onActivityDestroyed( Activity act ){

    }

    @Override
    public void  onActivityResult( Activity act,  int requestCode,  int resultCode,  Intent data){

    }

    /**
     * The permission and grant arrays arrive unchanged. As with every method here, the default
     * does nothing, so an override need not call super.
     */
    @Override
    public void  onRequestPermissionsResult(
             Activity activity,
             int requestCode,
             String[] permissions,
             int[] grantResults){

    }

    @Override
    public  void onBackPressed( Activity act ){

    }

    @Override
    public  void onActivityConfigurationChanged( Activity act,  Configuration newConfig ){


    }
}
