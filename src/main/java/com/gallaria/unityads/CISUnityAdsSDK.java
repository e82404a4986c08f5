/*
 * Connects dispatcher messages to the Unity Ads SDK for video ads. "AdInit" initializes the SDK
 * with an app id taken from the message, "IsAdReady" answers from the cached load state while
 * starting a load, and "ShowAd" plays a placement. SDK show callbacks become OnVideoAd* messages
 * sent back through the dispatcher. isReady and m_placementId are shared: the load listener sets
 * them, the show listener clears isReady, and the readiness query reads both. mActivity comes from
 * onActivityCreated and must be set before "AdInit" or "ShowAd", since both pass it to the SDK.
 */
package com.gallaria.unityads;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.ICIScustomSDK;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import java.util.HashMap;
import java.util.Map;

public class CISUnityAdsSDK implements CISApiDispatcher.CISApiProtocol
        ,ICIScustomSDK
        ,IUnityAdsInitializationListener
{
    /**
     * Dispatcher key, and the protocol of every outgoing message.
     */
    public final static String PROTOCOL	= "com.gallaria.unityads";
    public final static String TAG		= "CISUnityAdsSDK";

    /**
     * Holds the most recently created activity; it is never cleared when an activity is destroyed.
     */
    private Activity mActivity;
    /**
     * Kept from the last "AdInit" message; static, so it is shared by all instances.
     */
    private static String appId;
    /**
     * Nothing here sets it, so initialization always runs with test and debug mode off.
     */
    private static boolean isTestMode = false;
    /**
     * True from a successful load until a show starts or fails.
     */
    private boolean isReady;
    /**
     * Last placement that finished loading; only one is cached at a time, and "ShowAd" falls back
     * to it when no placement id is given.
     */
    private String m_placementId;

    @Override
    public void onCreate(Application app) {
        // Only registration happens here; the SDK itself starts on "AdInit".
        CISApiDispatcher.RegistReceiver(PROTOCOL, this);
    }
    private void initUnityAds(String init_appId,boolean testMode){
        // This object is the init listener, and both of its callbacks only log.
        UnityAds.initialize(mActivity, init_appId, testMode, this);
        UnityAds.setDebugMode(testMode);
    }
    /**
     * Starts a load of the placement ("rewardedVideo" when none is given) when it is not the one
     * ready and returns the current state at once. The first query therefore answers false, and
     * the result arrives later through loadListener.
     */
    private boolean isUnityAdsReady(String placementId){
        if (placementId == null || placementId.isEmpty()) {
            placementId = "rewardedVideo";
        }
        // Ready only when the cached placement matches, e.g. after "rewardedVideo" loads, asking
        // for "interstitial" returns false and starts its load, which on success overwrites
        // m_placementId, so the next "rewardedVideo" query is false again.
        boolean ready = isReady && placementId.equals(m_placementId);
        if(!ready) {
            // A failed load sends nothing back, so each later query answers false and starts
            // another load.
            UnityAds.load(placementId,loadListener);
        }
        return ready;
    }
    private void showUnityAds(String placementId){
        // 激励视频广告
        String adId = m_placementId;
        // With no placement id the cached m_placementId is used, which is null when nothing has
        // loaded yet.
        if (placementId != null && !placementId.isEmpty()) {
            adId = placementId;
        }
        // isReady is not checked before showing; the result arrives only through showListener.
        UnityAds.show(mActivity,adId,showListener);
    }
    @Override
    public  void onActivityCreated(Activity activity){
        mActivity = activity;
    }

    @Override
    public void onActivityDestroyed( Activity activity )
    {
    }

    @Override
    public void onActivityPaused( Activity activity )
    {
    }

    @Override
    public void onActivityResumed( Activity activity )
    {
    }

    @Override
    public void onActivityStarted( Activity activity )
    {
    }

    @Override
    public void onActivityStopped( Activity activity )
    {


    }
    //message dispatch触发函数
    @Override
    public void processMessage(String fullType,CISApiDispatcher.CISApiMessage msg){
        //unity2sdk
        switch(fullType){
            // Initialization is asynchronous; completion or failure is only logged.
            case "AdInit":
                appId = msg.getPropertyString("appId");
                initUnityAds(appId, isTestMode);
                break;
            // Fire-and-forget: the show, click and finish events come back later as separate
            // messages.
            case "ShowAd":
                String placementId = msg.getPropertyString("placementId");
                showUnityAds(placementId);
                break;
        }
    }

    @Override
    public CISApiDispatcher.CISApiMessage processMessageCall(String fullType, CISApiDispatcher.CISApiMessage msg) {
        switch(fullType){

            // The only synchronous query; the reply holds a boolean "isReady", and any other type
            // returns null.
            case "IsAdReady":
                String placementId = msg.getPropertyString("placementId");
                boolean isReady = isUnityAdsReady(placementId);
                CISApiDispatcher.CISApiMessage unityMsg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,
                        "IsAdReady");
                unityMsg.putProperty("isReady",isReady);
                return unityMsg;
        }

        return null;
    }


    //sdk2unity
    private void sendOnVideoAdShow(String info){
        // Each info string is the toString of a HashMap, e.g. {placementId=rewardedVideo}, not
        // JSON; with several keys their order is not fixed.
        CISApiDispatcher.CISApiMessage unityMsg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,
                "OnVideoAdShow");
        unityMsg.putProperty("info",info);
        CISApiDispatcher.SendMessage(unityMsg);
    }
    private void sendOnVideoAdClick(String info){
        CISApiDispatcher.CISApiMessage unityMsg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,
                "OnVideoAdClick");
        unityMsg.putProperty("info",info);
        CISApiDispatcher.SendMessage(unityMsg);
    }
    private void sendOnVideoAdFinish(boolean success,String info){
        CISApiDispatcher.CISApiMessage unityMsg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,
                "OnVideoAdFinish");

        unityMsg.putProperty("success",success);
        unityMsg.putProperty("info",info);
        CISApiDispatcher.SendMessage(unityMsg);
    }
    private void sendOnVideoAdReady(boolean success,String info){
        CISApiDispatcher.CISApiMessage unityMsg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,
                "OnVideoAdReady");
        unityMsg.putProperty("success",success);
        unityMsg.putProperty("info",info);
        CISApiDispatcher.SendMessage(unityMsg);
    }
    @Override
    public void onInitializationComplete() {
        Log.d(TAG, "Unity Ads initialization complete");
    }

    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
        Log.e(TAG, "Unity Ads initialization failed with error: [" + error + "] " + message);
    }
    private IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            Map<String, Object> extraInfo = new HashMap<>();
            extraInfo.put("placementId", placementId);
            Log.d(TAG, "java: onUnityAdsReady, " + extraInfo.toString());

            // Replaces any earlier cached placement, which is why a query for another placement
            // reports false.
            m_placementId = placementId;
            isReady = true;
        }


        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {

        }
    };

    private IUnityAdsShowListener showListener = new IUnityAdsShowListener() {
        //Listener for events fired by a Unity Ads ad unit.
        /**
         * Invoked when the rewarded ad has been shown to the user.
         * @param placementId              the placement the ad was played for
         */
        @Override
        public void onUnityAdsShowStart(String placementId) {
            Map<String,Object> extraInfo = new HashMap<>();
            extraInfo.put("placementId", placementId);
            sendOnVideoAdShow(extraInfo.toString());
            // Cleared once playback starts, so the next "IsAdReady" starts a fresh load.
            isReady = false;
        }
        /**
         * Invoked when the rewarded ad was clicked, e.g. in case of a video with an active CTA button.
         * @param placementId
         */
        @Override
        public void onUnityAdsShowClick(String placementId) {
            Map<String,Object> extraInfo = new HashMap<>();
            extraInfo.put("placementId", placementId);
            sendOnVideoAdClick(extraInfo.toString());
        }

        /**
         * Invoked when the rewarded ad completed playing.
         * @param placementId              the placement id the ad was fetched for
         * @param state         the state of the ad when it completed
         */
        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
            Map<String,Object> extraInfo = new HashMap<>();
            extraInfo.put("placementId", placementId);
            extraInfo.put("finishState", state.name());
            // Only COMPLETED counts as success; a skipped ad or any other state sends false.
            if (state == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                sendOnVideoAdFinish(true,extraInfo.toString());
            } else  {
                sendOnVideoAdFinish(false,extraInfo.toString());
            }
        }

        /**
         * Invoked when there is an error showing the rewarded ad.
         * @param placementId              the placement id the ad was fetched for
         * @param error
         * @param message
         */
        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            Map<String,Object> extraInfo = new HashMap<>();
            // Unlike the other callbacks, this info carries the error name and message rather than
            // the placement id, and it is reported as an unsuccessful finish.
            extraInfo.put("error", error.name());
            extraInfo.put("message", message);
            Log.d(TAG, "java: onUnityAdsError, " + extraInfo.toString());
            sendOnVideoAdFinish(false,extraInfo.toString());
            isReady = false;
        }

    };

}
