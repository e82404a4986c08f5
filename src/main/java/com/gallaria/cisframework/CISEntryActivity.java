/*
 * Acts as a pass-through activity for incoming links. It records the intent's data URL, hands it
 * to CISApplication.HandleURLQuery, starts the package's launcher activity, forwards the URL to
 * CISApplication.nativeImpl when one exists, and then finishes. urls collects the URL from every
 * launch, and lastURL holds the most recent; both are static so other code can read them after
 * this activity is gone.
 */
package com.gallaria.cisframework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;

public class CISEntryActivity extends Activity {
    public static ArrayList<String> urls = new ArrayList<>();

    public void Log(String data) {
        CISApplication.LogD("CISNativeAndroid", data);
    }

    public static String lastURL;

    /**
     * Records the incoming URL, starts the app's launcher activity and forwards the URL to native code.
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        Intent intent = getIntent();
        // A null data string is still added to urls; only the native forwarding below checks for
        // null.
        urls.add(intent.getDataString());
        lastURL = intent.getDataString();
        CISApplication.HandleURLQuery(lastURL);


        Context appCtx = getApplicationContext();

        String entryActivityName = appCtx.getPackageName();
        PackageManager pm =  appCtx.getPackageManager();

        // Resolves the class of the activity declared as this package's launcher, so the link
        // opens the app's normal entry screen.
        entryActivityName = pm.getLaunchIntentForPackage( entryActivityName )
                .getComponent()
                .getClassName();

        try {
            Class<?> c = Class.forName (entryActivityName);
            Intent launchIntent  = new Intent(this, c );
            startActivity( launchIntent );
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        if (lastURL != null) {
            if (CISApplication.nativeImpl != null) {
                CISApplication.nativeImpl.Send_OnURLQuery(lastURL);
            }
        }

        finish();
    }

}
