/*
 * Unity player activity that forwards its lifecycle callbacks to CISApplication hooks. It
 * implements INativeMethod so framework code can reach the Unity view and send Unity messages.
 * onCreate registers this activity with CISApplication. When SDK debug is on, onCreate also
 * registers a TestProtocol receiver under "cis.test", which answers messages with a fixed map and
 * answers "call" with a "callresp" message. Most overrides call super first and the CISApplication
 * hook after it, but onConfigurationChanged notifies nativeImpl before super.
 */
package com.gallaria.cisframework;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Map;

public class CISActivity extends UnityPlayerActivity implements ActivityCompat.OnRequestPermissionsResultCallback, INativeMethod {

    /**
     * Static, so a proxy set through SetNativeProxy is shared by every instance of this activity.
     */
    private static CISNativeInterface s_nativeInterface = null;

    @Override
    public ViewGroup GetViewGroup(){
        return this.mUnityPlayer;
    }

    @Override
    public void SendMessage(String gObject, String func, String msg){
        UnityPlayer.UnitySendMessage(gObject, func, msg);
    }

    @Override
    public View GetView(){
        return this.mUnityPlayer.getView();
    }

    public static void SetNativeProxy(CISNativeInterface _interface){
        s_nativeInterface = _interface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, where UnityPlayerActivity sets up mUnityPlayer, which GetView
        // and GetViewGroup return.
        CISApplication.RegistNativeMothod(this);

        CISApplication.LogD(CISApplication.LOG_TAG, "cis activity");

        if(CISApplication.getSDKDbg())
            CISApiDispatcher.RegistReceiver("cis.test", new TestProtocol());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        CISApplication.LogD("[CIS]",  "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);

        CISApplication.onMainActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration config){
        CISApplication.LogD("[CIS]",  "onConfigurationChanged");
        // When nativeImpl is null the notification is skipped, but the CISApplication hook still
        // runs after super.
        if(CISApplication.nativeImpl != null)
            CISApplication.nativeImpl.Send_ActivityOnConfigurationChange(null);

        super.onConfigurationChanged(config);
        CISApplication.onMainActivityConfigurationChanged(this, config);
    }

    @Override
    protected void onRestart(){
        CISApplication.LogD("[CIS]",  "onRestart");
        super.onRestart();

        CISApplication.onMainActivityRestart(this);
    }

    @Override
    protected void onNewIntent(Intent intent){
        CISApplication.LogD("[CIS]",  "on new Intent");
        super.onNewIntent(intent);

        CISApplication.onMainActivityNewIntent(this, intent);
    }

    @Override
    public void onBackPressed(){
        CISApplication.LogD("[CIS]",  "on new onBackPressed");
        super.onBackPressed();
        CISApplication.onMainActivityBackPressed(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super is not called here; results go to nativeImpl when it is present and then to
        // CISApplication.
        CISNative nativeimpl = CISApplication.nativeImpl;
        if(nativeimpl != null)
            nativeimpl.onRequestPermissionsResult(requestCode, permissions, grantResults);

        CISApplication.onMainActivityRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    public String getAndroidID(){
        // Reads the device's Settings.Secure ANDROID_ID string.
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        CISApplication.LogD("[CIS]",  "onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);

        CISApplication.onMainActivityWindowFocusChanged(this, hasFocus);
    }

    /**
     * Debug-only receiver used to exercise the dispatcher round trip.
     */
    static private class TestProtocol implements CISApiDispatcher.CISApiProtocol{
        @Override
        public void processMessage(String action, CISApiDispatcher.CISApiMessage msg) {
            CISApplication.LogD("CIS", "APIProtocol Test message: " + action);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("str", "android java");
            params.put("int", 11);

            // Replies with the incoming MessageId so the sender can match the reply.
            CISApiDispatcher.SendMessage("cis.test", "messagenative", params, msg.MessageId);
        }

        @Override
        public CISApiDispatcher.CISApiMessage processMessageCall(String func, CISApiDispatcher.CISApiMessage inData) {
            CISApiDispatcher.CISApiMessage retMsgData = null;
            // Any function name other than "call" returns null.
            if(func.equals("call")){
                retMsgData = CISApiDispatcher.CISApiMessage.create("cis.test", "callresp", null, null);
            }
            return retMsgData;
        }
    }
}
