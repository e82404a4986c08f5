/*
 * Extends the plug-in contract with a creation hook run in all processes, told whether it is the
 * main one, and with activity results.
 */
package com.gallaria.cisframework;

import android.app.Application;
import android.content.Intent;

public interface ICIScustomSDK1 extends ICIScustomSDK
{
    void onCreateInAllProcesses(Application app, boolean isMainProcess);
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
