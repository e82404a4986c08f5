/*
 * Bridges the framework's analytics calls to the Umeng game analytics SDK. onCreate registers this
 * object with the dispatcher and the analytics protocol and pre-initializes Umeng. Full
 * initialization through SDKInit runs there only when privacy consent is already granted;
 * otherwise it waits for a Receive_SDKInit call. The m_inited flag is the shared state: it lets
 * SDKInit run once and gates the resume and pause forwarding, so lifecycle events before
 * initialization are dropped. Unit-test actions report the init outcome and the first LogEvent and
 * LogException calls.
 */
package com.gallaria.umeng;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.gallaria.cisframework.APIError;
import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.CISApplication;
import com.gallaria.cisframework.CISUnitTest;
import com.gallaria.cisframework.Defines;
import com.gallaria.cisframework.ICIScustomSDK;
import com.gallaria.cisframework.protocol.AnalyticsProtocol;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.statistics.common.DeviceConfig;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class CISUmeng implements 
	CISApiDispatcher.CISApiProtocol 
	,ICIScustomSDK
	,AnalyticsProtocol.IAnalyticsProtocol 
{	
	/**
	 * Set true at the start of SDKInit, before any SDK call, so it stays true even when
	 * initialization throws, and every later SDKInit call returns at once.
	 */
	private boolean m_inited = false ;
	private Defines.CISNativeUnitTestStatus m_initStatus = Defines.CISNativeUnitTestStatus.Pending;
	/**
	 * Latch so the unit-test success action for LogEvent fires at most once per instance;
	 * m_unitTestLogErr does the same for LogException.
	 */
	private boolean m_unitTestLogEvt = false;
	private boolean m_unitTestLogErr = false;
	
 	/**
 	 * Key under which this object registers with the dispatcher and the analytics protocol, and
 	 * the source tag of its unit-test actions.
 	 */
 	public static String PROTOCOL = "com.gallaria.umeng";
	private static final String TAG		= "CISUmeng";
	private Application m_app ;

	public void Log(String msg){
		Log.d(TAG,msg);
	}
	public static final String PROTOCOL_ANALYTICS	= "com.gallaria.analytics";
 
	@Override
	public void processMessage(String fullType, CISApiDispatcher.CISApiMessage msg) {

	}
	@Override
	public CISApiDispatcher.CISApiMessage processMessageCall(String fullType, CISApiDispatcher.CISApiMessage msg) {
		CISApiDispatcher.CISApiMessage retMsg = null ;
		try{
			// Only "GetDeviceInfo" builds a reply; any other type, or an exception while building
			// it, returns null.
			switch (fullType) 
			{
				case "GetDeviceInfo":
					retMsg = Receive_GetDeviceInfo();
					break;
			} 
		}catch (Exception ex) 
		{
			Log.e(msg.Protocol, "ProcessMsg - " + fullType + "\n "+ ex ) ;
			ex.printStackTrace();
		}
		return  retMsg;
	} 	
					
	@Override
	public void Receive_SDKInit(HashMap params, Defines.ProtocolCategory category)
	{	
		// Init path for when consent was not granted during onCreate; params and category are
		// ignored, and repeated calls do nothing once m_inited is set.
		Log("Umeng SDKInit");
		SDKInit();	
	} 
	
	@Override
	public void Receive_LogEvent(String eventName, HashMap params) {
		try
		{
			Log("Umeng-> LogEvent");
			// Uses m_app, which onCreate sets before any message can reach this object through the
			// dispatcher.
			UMGameAgent.onEvent(m_app, eventName, params);
			
			if(!m_unitTestLogEvt)
			{
				m_unitTestLogEvt = true;
				CISUnitTest.TriggerAction("LogEvent",PROTOCOL,"analytics");
			}
		} catch (Exception ex)
		{
			// The latch is not set on this path, so a later call that succeeds still reports
			// success.
			Log.e(PROTOCOL, "Receive_LogEvent: " + ex);
			APIError error = APIError.create(Defines.APICommonError.Unknown.getValue(), ex.toString(), Defines.APICommonError.Unknown.getValue());
			CISUnitTest.TriggerAction("LogEvent",PROTOCOL,"analytics",error);
		}
	}
	@Override
	public void Receive_LogTransection(String productId, String transactionId, String currencyType, double value,
			String receipt, HashMap params) {
		//Umeng replace logTransection
		Log("Umeng-> LogTransection");
		// Only value and currencyType reach the SDK, with value passed in two argument positions;
		// productId, transactionId, receipt and params are not used.
		UMGameAgent.pay(value, currencyType, 1, value, 20);
	}

	@Override
	public void Receive_LogSpecialEvent(Defines.AnalyticsSpecialEvent event, HashMap params) {
		Log("Umeng-> LogSpecialEvent");
		 
	}
	@Override
	public void Receive_LogUserData(String nickName, String language, int level, String iap) {
		Log("Umeng-> LogUserData");
		 
	}
	@Override
	public void Receive_LogException(String tag, boolean crashed,String msg, String type, HashMap params) {
		try
		{
			
			// Nothing is sent to Umeng here; the method only reports to the unit-test hook on its
			// first call.
			if(!m_unitTestLogErr)
			{
				m_unitTestLogErr = true;
				CISUnitTest.TriggerAction("LogException",PROTOCOL,"analytics");
			}
			
		} catch (Exception ex)
		{
			 
			APIError error = APIError.create(Defines.APICommonError.Unknown.getValue(), ex.toString(), Defines.APICommonError.Unknown.getValue());
			CISUnitTest.TriggerAction("LogException",PROTOCOL,"analytics",error);
		}
	}

	@Override
	public void Receive_StartSession(String sessionTag) 
	{
		CISApplication.Log("CISUmeng","start session:" + sessionTag);
		// Signs the profile in under the session tag and opens a page with the same tag, which the
		// timer below closes after 500 ms on the timer's own thread; each call creates a separate
		// Timer.
		UMGameAgent.onProfileSignIn(sessionTag);
		MobclickAgent.onPageStart(sessionTag); 
        Timer timer = new Timer(); 
        timer.schedule(new TimerTask() 
        { 
            public void run() 
            {
             	CISApplication.Log("CISUmeng","onPageEnd " + sessionTag);
             	MobclickAgent.onPageEnd(sessionTag);
             	timer.cancel(); // the timer's thread ends with its one task
            } 
        }, 500); 
	}
	
	@Override
	public void Receive_EndSession(String sessionTag) {			 
	}

	@Override
	public CISApiDispatcher.CISApiMessage Receive_GetSDKId(Defines.ProtocolCategory category) {
		return AnalyticsProtocol.Ret_GetSDKIdRet(Defines.GASDKEnum.UMengGASDKInfo
				.toString());
	}
	private CISApiDispatcher.CISApiMessage Receive_GetDeviceInfo(){
		// android_id,mac
		String deviceInfo = "";
		// Reads the device id and MAC through Umeng's DeviceConfig and returns them in a "ret"
		// message under "device_info_json", e.g. id abc and MAC 02:00 give
		// {"device_id":"abc","mac":"02:00"}.
		String android_id = DeviceConfig.getDeviceIdForGeneral(m_app);
		String mac = DeviceConfig.getMac(m_app);
		deviceInfo = String.format("{\"device_id\":\"%s\",\"mac\":\"%s\"}",android_id,mac);
		CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret");
		msg.putProperty("device_info_json", deviceInfo);
		return msg;
	}
	@Override
	public void Receive_RegistSuperProperty(HashMap params) {		 
	}

	@Override
	public void Receive_UnregisterSuperProperty(String[] propertyName) {
		 
	}
	
	@Override
	public void Receive_RegisterAccount(String accountId) {
		 
	}

	@Override
	public void onCreate(Application app) {
		// Must be stored before SDKInit runs below, because SDKInit and the device-info calls all
		// use m_app.
		m_app = app;
		CISApiDispatcher.RegistReceiver(PROTOCOL, this);
		// Pre-initialization reads the same two config keys as SDKInit and runs whether or not
		// consent was given.
		UMConfigure.preInit(app,
				CISApplication.GetConfigData(this.getClass().getName(),"appid_Android"),
				CISApplication.GetConfigData(this.getClass().getName(),"channelid")	);
		AnalyticsProtocol.RegisterProtocol(PROTOCOL, this);
		if (CISApplication.getPrivacyGranted()) {
			SDKInit();
			CISApplication.LogD(TAG,"Init OnCreate");
		}
	}

	private void SDKInit()
	{ 
		if(m_inited)
		{
			return;
		}
		m_inited = true;
		
		CISUnitTest.InitAndAwakeAction("UMengInit",PROTOCOL,"analytics");
		
		try 
		{ 
			String appkey =  CISApplication.GetConfigData(this.getClass().getName(),"appid_Android");
			String channelid =  CISApplication.GetConfigData(this.getClass().getName(),"channelid");
			// The secret comes from the config entry of the push module's class name, not from
			// this class's own entry.
			String psw = CISApplication.GetConfigData("com.gallaria.umeng.push.CISUMengPush", "Secret");
			CISApplication.LogD(TAG," appkey:" + appkey + " channel:" + channelid);
			
			
			// SDK logging follows the framework's verbosity setting.
			UMConfigure.setLogEnabled(CISApplication.getLogVerb());
			UMConfigure.init(m_app, appkey, channelid, UMConfigure.DEVICE_TYPE_PHONE, psw);
			UMGameAgent.init(m_app);
			MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
			CISUnitTest.TriggerAction("UMengInit",PROTOCOL,"analytics");
		}catch (Exception ex)
		{
			Log.e(TAG, "onCreate: " + ex);
			APIError error = APIError.create(Defines.APICommonError.Unknown.getValue(), ex.toString(), Defines.APICommonError.Unknown.getValue());
			CISUnitTest.TriggerAction("UMengInit",PROTOCOL,"analytics",error);
		}
		
		// Runs even when initialization threw, since it sits outside the try block.
		PrintUmengDeviceId();
	}
	
	private void PrintUmengDeviceId() 
	{
		String deviceId = DeviceConfig.getDeviceIdForGeneral(m_app);

		String deviceMac = DeviceConfig.getMac(m_app);

		Log("TestDeviceId:"
				+ deviceId
				+ " deviceMac:" + deviceMac);
	}

	@Override
	public void onActivityCreated(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// Forwarded only after SDKInit, so activities resumed before consent are not reported.
		if(m_inited){
			UMGameAgent.onResume(activity);
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		if(m_inited){
			UMGameAgent.onPause(activity);
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {


	}

	@Override
	public void onActivityDestroyed(Activity activity) {

	}
}
