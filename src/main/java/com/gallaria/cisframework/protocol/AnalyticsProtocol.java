/*
 * Routes analytics messages from CISApiDispatcher to SDK receivers registered by protocol name,
 * and builds the messages those SDKs send back. RegisterProtocol stores a receiver in a static map
 * and registers one shared AnalyticsProtocol instance with the dispatcher under that protocol in
 * the Analytics category. Each incoming message is matched to its receiver through msg.Protocol,
 * unpacked into typed arguments and passed to the matching Receive_ method. A protocol must be
 * registered before any message for it arrives, or the lookup yields null.
 */
package com.gallaria.cisframework.protocol;

import android.util.Log;

import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.CISApplication;
import com.gallaria.cisframework.Defines;

import java.util.HashMap;

public final class AnalyticsProtocol implements CISApiDispatcher.CISApiProtocol {
	public static String PROTOCOL = "com.gallaria.analytics";
	private static AnalyticsProtocol instance = null;
	/**
	 * Shared by every registration; registering the same protocol name again replaces the earlier
	 * receiver, because HashMap.put overwrites the key.
	 */
	private static HashMap<String, IAnalyticsProtocol> SDKProtocolDict = new HashMap<String, AnalyticsProtocol.IAnalyticsProtocol>();
	/**
	 * Lazily creates the single instance handed to the dispatcher for every protocol, so one
	 * object serves all SDKs and tells them apart only by msg.Protocol.
	 */
	private static AnalyticsProtocol GetInstance(){
		if(instance == null) {
			instance = new AnalyticsProtocol();
		}
		return instance;
	}
	
	// common method
	public void Log(String txt)
	{
		Log.d("CISAnalytics", txt);
	}
	// interface for SDK implementation

	public static void RegisterProtocol(final String protocol, final IAnalyticsProtocol receiver){
		// Stored before dispatcher registration so the receiver is already in the map when
		// messages for this protocol start arriving.
		SDKProtocolDict.put(protocol, receiver);
		CISApplication.Log("CIS", "Analytics regist:" + receiver);
		CISApiDispatcher.RegistReceiver(protocol, GetInstance(), new Defines.ProtocolCategory[]{Defines.ProtocolCategory.Analytics});
	}
	
	@Override
	public void processMessage(String method, CISApiDispatcher.CISApiMessage msg) {
		try {
			// Each case reads named properties from msg and forwards them to the receiver for
			// msg.Protocol; a protocol with no receiver makes get return null, and the resulting
			// NullPointerException is caught and logged below.
			switch (method) {
			case "SDKInit_Analytics":
			{
				
				HashMap data = msg.getProperty("data", HashMap.class);
				
				// The category travels as an integer and is turned back into the enum here.
				Defines.ProtocolCategory category = Defines.ProtocolCategory.fromInteger(msg.getPropertyInt("category"));
				
				
				SDKProtocolDict.get(msg.Protocol).Receive_SDKInit(data, category);
			}
				break;
			case "LogEvent":
			{
				
				String name = msg.getPropertyString("name");
				HashMap data = msg.getProperty("data", HashMap.class);
				
				SDKProtocolDict.get(msg.Protocol).Receive_LogEvent(name, data);
			}
				break;
			case "LogTransection":
			{
				
				String item = msg.getPropertyString("item");
				
				String transId = msg.getPropertyString("transId");
				String sku = msg.getPropertyString("sku");
				double price = msg.getPropertyDouble("price");
				String currencyCode = msg.getPropertyString("currencyCode");
				HashMap data = msg.getProperty("data", HashMap.class);
				
				SDKProtocolDict.get(msg.Protocol).Receive_LogTransection(item, transId, sku, price, currencyCode, data);
			}
				break;
			case "LogException":
			{
				
				String desc = msg.getPropertyString("desc");
				boolean isFatal = msg.getPropertyBool("isFatal");
				String exceptType = msg.getPropertyString("exceptType");
				String stackTrace = msg.getPropertyString("stackTrace");
				HashMap data = msg.getProperty("data", HashMap.class);
				
				SDKProtocolDict.get(msg.Protocol).Receive_LogException(desc, isFatal, exceptType, stackTrace, data);
			}
				break;
			case "LogSpecialEvent":
			{
				
				Defines.AnalyticsSpecialEvent eventType = Defines.AnalyticsSpecialEvent.fromInteger(msg.getPropertyInt("eventType"));
				
				HashMap data = msg.getProperty("data", HashMap.class);
				SDKProtocolDict.get(msg.Protocol).Receive_LogSpecialEvent(eventType, data);
			}
				break;
			case "LogUserData":
			{
				
				String userId = msg.getPropertyString("userId");
				String gender = msg.getPropertyString("gender");
				int age = msg.getPropertyInt("age");
				String version = msg.getPropertyString("version");
				
				SDKProtocolDict.get(msg.Protocol).Receive_LogUserData(userId, gender, age, version);
			}
				break;
			case "RegisterAccount":
			{
				
				String userId = msg.getPropertyString("userId");
				
				SDKProtocolDict.get(msg.Protocol).Receive_RegisterAccount(userId);
			}
				break;
			case "StartSession":
			{
				
				String userId = msg.getPropertyString("userId");
				
				SDKProtocolDict.get(msg.Protocol).Receive_StartSession(userId);
			}
				break;
			case "EndSession":
			{
				
				String userId = msg.getPropertyString("userId");
				
				SDKProtocolDict.get(msg.Protocol).Receive_EndSession(userId);
			}
				break;
			case "RegistSuperProperty":
			{
				
				HashMap data = msg.getProperty("data", HashMap.class);

				
				SDKProtocolDict.get(msg.Protocol).Receive_RegistSuperProperty(data);
			}
				break;
			case "UnregisterSuperProperty":
			{
				
				String[] keys = msg.getProperty("keys", String[].class);
				
				SDKProtocolDict.get(msg.Protocol).Receive_UnregisterSuperProperty(keys);
			}
				break;
				
				default:
					break;
			}
			// Runs after every case, including unknown method names; here it does nothing and its
			// result is ignored.
			Dispatch_Message(method, msg);
		} catch (Exception e) {
			// Failures from property reads or receivers are logged with the protocol name as the
			// tag and not rethrown, so the sender sees no error.
			Log.e(msg.Protocol, "ProcessMsg - " + method + "\n " + e);
			
			e.printStackTrace();
		}
		
	}
			
	@Override
	public CISApiDispatcher.CISApiMessage processMessageCall(String method,
			CISApiDispatcher.CISApiMessage msg) {
		try {
			switch (method) {
			case "GetSDKId":
			{
				
				Defines.ProtocolCategory category = Defines.ProtocolCategory.fromInteger(msg.getPropertyInt("category"));
				// Returns the receiver's message directly, so GetSDKId never reaches
				// Dispatch_MessageCall.
				return SDKProtocolDict.get(msg.Protocol).Receive_GetSDKId(category);
			}
				
				default:
					break;
			}
			// Any method other than GetSDKId ends here, which yields null.
			return Dispatch_MessageCall(method, msg);
		} catch (Exception e) {
			Log.e(msg.Protocol, "ProcessMsg - " + method + "\n " + e);
			
			e.printStackTrace();
		}
		// Reached only after an exception, so the caller gets null instead of a reply.
		return null;
	}
	
	/**
	 * One method per case in processMessage, plus Receive_GetSDKId, whose return value is handed
	 * to the caller of processMessageCall as is.
	 */
	public interface IAnalyticsProtocol {
		 void Receive_SDKInit(HashMap extra, Defines.ProtocolCategory category);
		 void Receive_LogEvent(String eventName, HashMap data);
		 void Receive_LogTransection(String item, String transId, String sku, double price, String currencyCode, HashMap data); 
		 void Receive_LogException(String desc, boolean isFatal, String exceptType, String stackTrace, HashMap data); 
		 void Receive_LogSpecialEvent(Defines.AnalyticsSpecialEvent eventType, HashMap data); 
		 void Receive_LogUserData(String userId, String gender, int age, String version); 
		 void Receive_RegisterAccount(String userId); 
		 void Receive_StartSession(String userId); 
		 void Receive_EndSession(String userId); 
		 void Receive_RegistSuperProperty(HashMap extra);
		 CISApiDispatcher.CISApiMessage Receive_GetSDKId(Defines.ProtocolCategory category);
		 void Receive_UnregisterSuperProperty(String[]keys);
	}
	/**
	 * Always returns false; processMessage calls it after every message.
	 */
	public boolean Dispatch_Message(String method, CISApiDispatcher.CISApiMessage msg) {
		return false;
	}	
	
	public CISApiDispatcher.CISApiMessage Dispatch_MessageCall(String method, CISApiDispatcher.CISApiMessage msg) {
		return null;
	}

	// interface for SDK callback
	public static void Send_SDKInitResult(String sdkId, boolean success, HashMap extra)
	{
		// Sent under the analytics protocol name; null sdkId or extra are left out rather than
		// stored, while success is always included.
		CISApiDispatcher.CISApiMessage m = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "SDKInitResult");
		if( null != sdkId) {
			m.putProperty("sdkId", sdkId);
		}
		m.putProperty("success", success);
		if(null != extra) {
			m.putProperty("extra", extra);
		}
		CISApiDispatcher.SendMessage(m);
	}

	public static CISApiDispatcher.CISApiMessage Ret_GetSDKIdRet(String id)
	{
		// Reply named "ret"; a null id leaves out the "id" property, so the caller receives a
		// reply without it.
		CISApiDispatcher.CISApiMessage ret = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret");
		if(null != id) {
			ret.putProperty("id", id);
		}
		return ret;
	}

}
