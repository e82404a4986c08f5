/*
 * Routes in-app purchase messages between the CIS message dispatcher and per-SDK payment handlers.
 * Each SDK registers an IIAPProtocol under its sdk id, which also registers the shared singleton
 * with CISApiDispatcher for the IAP category. processMessage and processMessageCall look the
 * handler up by the message's Protocol field, run the core purchase methods, then offer the
 * message to the optional extension interfaces a handler may implement. Results go back through
 * the static Send_ and Ret_ builders, which wrap payloads in messages under the PROTOCOL name.
 */
package com.gallaria.cisframework.protocol;

import android.util.Log;

import com.gallaria.cisframework.APIResult;
import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.CISApplication;
import com.gallaria.cisframework.Defines;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds no per-instance state: the handler map and the instance are static, so every registered
 * SDK shares one receiver object.
 */
final public class IAPProtocol implements CISApiDispatcher.CISApiProtocol {
	//------------------------------------------------------------------
	// constant and enum
	//------------------------------------------------------------------

	public enum CISIAPType {
		/**
		 * Each constant carries an explicit integer code that matches its declaration position (0
		 * to 31); fromInteger mirrors these codes one by one.
		 */
		Dummy (0),
		HuaWei (1),
		YiJie (2),
		Unity (3),
		JinLi (4),
		Oppo (5),
		Vivo (6),
		MeiZu (7),
		UC (8),
		WDJ (9),
		Midas (10),
		ZSY (11),
		YSDK (12),
		DangLe (13),
		Alipay (14),
		Unity2017 (15),
		OppoOL (16),
		XiaoMi (17),
		UCOL (18),
		M4399 (19),
		TaptapDLC (20),
		Bilibili (21),
		MeiZuOL (22),
		VivoOL (23),
		M4399OL (24),
		WXPay (25),
		Toutiao (26),
		GuoPan (27),
		WeGame (28),
		Steam (29),
		Google (30),
		StoreKit(31)
        ;

		private final int value;

		public int getValue() {
			return value;
		}

		CISIAPType(int value) {
			this.value = value;
		}

		/**
		 * Maps a wire integer back to its constant by an explicit switch rather than values()[i],
		 * so codes stay stable if constants are reordered; any code outside 0..31 yields null,
		 * which callers must check before use.
		 */
		public static CISIAPType fromInteger(int value) {
			switch (value) {
				case 0: return Dummy;
				case 1: return HuaWei;
				case 2: return YiJie;
				case 3: return Unity;
				case 4: return JinLi;
				case 5: return Oppo;
				case 6: return Vivo;
				case 7: return MeiZu;
				case 8: return UC;
				case 9: return WDJ;
				case 10: return Midas;
				case 11: return ZSY;
				case 12: return YSDK;
				case 13: return DangLe;
				case 14: return Alipay;
				case 15: return Unity2017;
				case 16: return OppoOL;
				case 17: return XiaoMi;
				case 18: return UCOL;
				case 19: return M4399;
				case 20: return TaptapDLC;
				case 21: return Bilibili;
				case 22: return MeiZuOL;
				case 23: return VivoOL;
				case 24: return M4399OL;
				case 25: return WXPay;
				case 26: return Toutiao;
				case 27: return GuoPan;
				case 28: return WeGame;
				case 29: return Steam;
				case 30: return Google;
				case 31: return StoreKit;

			}
			return null;
		}
	}

	/**
	 * Codes 0..2 classify a product for purchase handling; fromInteger returns null for anything
	 * else, such as 3 or -1.
	 */
	public enum IAPProductType {
		Consumable (0),
		NonConsumable (1),
		Subscription (2)
		;

		private final int value;

		public int getValue() {
			return value;
		}

		IAPProductType(int value) {
			this.value = value;
		}

		public static IAPProductType fromInteger(int value) {
			switch (value) {
				case 0: return Consumable;
				case 1: return NonConsumable;
				case 2: return Subscription;
			}
			return null;
		}
	}

	/**
	 * Codes are not contiguous: 23 is unused, and TEST sits far apart at 1000.
	 */
	public enum IAPProviderType {
		NA (0),
		APPLE (1),
		GOOGLE (2),
		ALIPAY (3),
		WECHAT (4),
		BILI (5),
		DOWNJOY (6),
		GUOPAN (7),
		HUAWEI (8),
		TOUTIAO (9),
		MEIZU (10),
		YYB (11),
		MIDAS (12),
		OPPO (13),
		M4399 (14),
		STEAM (15),
		UC (16),
		VIVO (17),
		WEGAME (18),
		XIAOMI (19),
		YIJIE (20),
		APPLEPDOWNLOAD (21),
		GIFT (22),
		QIANMIAN (24),
		WECHATMINIGAME (25),
		HONOR (26),
		TEST (1000)
		;

		private final int value;

		public int getValue() {
			return value;
		}

		IAPProviderType(int value) {
			this.value = value;
		}

		/**
		 * fromInteger(23) falls through every case and returns null, as does any value other than
		 * the listed codes; fromInteger(1000) returns TEST.
		 */
		public static IAPProviderType fromInteger(int value) {
			switch (value) {
				case 0: return NA;
				case 1: return APPLE;
				case 2: return GOOGLE;
				case 3: return ALIPAY;
				case 4: return WECHAT;
				case 5: return BILI;
				case 6: return DOWNJOY;
				case 7: return GUOPAN;
				case 8: return HUAWEI;
				case 9: return TOUTIAO;
				case 10: return MEIZU;
				case 11: return YYB;
				case 12: return MIDAS;
				case 13: return OPPO;
				case 14: return M4399;
				case 15: return STEAM;
				case 16: return UC;
				case 17: return VIVO;
				case 18: return WEGAME;
				case 19: return XIAOMI;
				case 20: return YIJIE;
				case 21: return APPLEPDOWNLOAD;
				case 22: return GIFT;
				case 24: return QIANMIAN;
				case 25: return WECHATMINIGAME;
				case 26: return HONOR;
				case 1000: return TEST;
			}
			return null;
		}
	}

	/**
	 * Success is 0 and every failure code lies in the 9001..9010 block, so a non-zero code is
	 * never Success.
	 */
	public enum CISIAPRetCode {
		Success (0),
		ProductNotFound (9001),
		SDKNotSupported (9002),
		PurchaseFailed (9003),
		PurchaseCancel (9004),
		PurchasePending (9005),
		CreateOrderFailed(9006),
        RequirePermissionGP(9007),
        QRNotSupport(9008),
		NeedLogin (9009),
		PayLimit (9010)
		;

		private final int value;

		public int getValue() {
			return value;
		}

		CISIAPRetCode(int value) {
			this.value = value;
		}

		/**
		 * Unlisted codes, for example 9011, return null rather than a generic failure.
		 */
		public static CISIAPRetCode fromInteger(int value) {
			switch (value) {
				case 0: return Success;
				case 9001: return ProductNotFound;
				case 9002: return SDKNotSupported;
				case 9003: return PurchaseFailed;
                case 9004: return PurchaseCancel;
                case 9005: return PurchasePending;
                case 9006: return CreateOrderFailed;
                case 9007: return RequirePermissionGP;
                case 9008: return QRNotSupport;
				case 9009: return NeedLogin;
				case 9010: return PayLimit;
			}
			return null;
		}
	}

	/**
	 * Codes 0..31 line up with CISIAPType by position (HuaWei is 1 in both), and 32..34 extend
	 * past the CISIAPType range.
	 */
	public enum IAPSDKEnum {
		DummyIAPSDKInfo (0),
		HuaWeiIAPSDKInfo (1),
		YiJieIAPSDKInfo (2),
		UnityIAPSDKInfo (3),
		JinLiIAPSDKInfo (4),
		OppoIAPSDKInfo (5),
		VivoIAPSDKInfo (6),
		MeiZuIAPSDKInfo (7),
		UCIAPSDKInfo (8),
		WDJIAPSDKInfo (9),
		MidasIAPSDKInfo (10),
		ZSYIAPSDKInfo (11),
		YSDKIAPSDKInfo (12),
		DangLeIAPSDKInfo (13),
		AlipayIAPSDKInfo (14),
		Unity2017IAPSDKInfo (15),
		OppoOLIAPSDKInfo (16),
		XiaoMiIAPSDKInfo (17),
		UCOLIAPSDKInfo (18),
		M4399IAPSDKInfo (19),
		TaptapDLCIAPSDKInfo (20),
		BilibiliIAPSDKInfo (21),
		MeiZuOLIAPSDKInfo (22),
		VivoOLIAPSDKInfo (23),
		M4399OLIAPSDKInfo (24),
		WXPayIAPSDKInfo (25),
		ToutiaoIAPSDKInfo (26),
		GuoPanIAPSDKInfo (27),
		WeGameIAPSDKInfo (28),
		SteamIAPSDKInfo (29),
		GoogleIAPSDKInfo (30),
		StoreKitIAPSDKInfo (31),
        RocketCNPayIAPSDKInfo (32),
		KwaiIAPSDKInfo (33),
		HonorIAPSDKInfo (34)
        ;

		private final int value;

		public int getValue() {
			return value;
		}

		IAPSDKEnum(int value) {
			this.value = value;
		}

		/**
		 * Returns null for any value outside 0..34.
		 */
		public static IAPSDKEnum fromInteger(int value) {
			switch (value) {
				case 0: return DummyIAPSDKInfo;
				case 1: return HuaWeiIAPSDKInfo;
				case 2: return YiJieIAPSDKInfo;
				case 3: return UnityIAPSDKInfo;
				case 4: return JinLiIAPSDKInfo;
				case 5: return OppoIAPSDKInfo;
				case 6: return VivoIAPSDKInfo;
				case 7: return MeiZuIAPSDKInfo;
				case 8: return UCIAPSDKInfo;
				case 9: return WDJIAPSDKInfo;
				case 10: return MidasIAPSDKInfo;
				case 11: return ZSYIAPSDKInfo;
				case 12: return YSDKIAPSDKInfo;
				case 13: return DangLeIAPSDKInfo;
				case 14: return AlipayIAPSDKInfo;
				case 15: return Unity2017IAPSDKInfo;
				case 16: return OppoOLIAPSDKInfo;
				case 17: return XiaoMiIAPSDKInfo;
				case 18: return UCOLIAPSDKInfo;
				case 19: return M4399IAPSDKInfo;
				case 20: return TaptapDLCIAPSDKInfo;
				case 21: return BilibiliIAPSDKInfo;
				case 22: return MeiZuOLIAPSDKInfo;
				case 23: return VivoOLIAPSDKInfo;
				case 24: return M4399OLIAPSDKInfo;
				case 25: return WXPayIAPSDKInfo;
				case 26: return ToutiaoIAPSDKInfo;
				case 27: return GuoPanIAPSDKInfo;
				case 28: return WeGameIAPSDKInfo;
				case 29: return SteamIAPSDKInfo;
				case 30: return GoogleIAPSDKInfo;
				case 31: return StoreKitIAPSDKInfo;
				case 32: return RocketCNPayIAPSDKInfo;
				case 33: return KwaiIAPSDKInfo;
				case 34: return HonorIAPSDKInfo;
			}
			return null;
		}
	}

	// sdk 和上层之间回调的消息类型
	public static String PROTOCOL = "com.gallaria.iap";

	/**
	 * Writes debug output under the fixed "CISIAP" tag regardless of which SDK is active.
	 */
	public void Log(String msg){
		Log.d("CISIAP", msg);
	}

	/**
	 * Lazily created single receiver passed to CISApiDispatcher on every registration.
	 */
	static private IAPProtocol instance; // singleton

	/**
	 * Creates the instance on the first call and returns the same object afterwards, so every
	 * sdkId is bound to one shared receiver.
	 */
	static private IAPProtocol GetInstance()
	{
		if (instance == null)
			instance = new IAPProtocol();

		return instance;
	}

	//------------------------------------------------------------------
	// interfaces and message receive/send
	//------------------------------------------------------------------
	static private HashMap<String, IIAPProtocol> SDKProtocolDict = new HashMap<>();

	/**
	 * Core contract every payment SDK handler implements; the extension interfaces below extend it
	 * and are detected with instanceof at dispatch time.
	 */
	public interface IIAPProtocol {
		void Receive_SDKInit(HashMap config, Defines.ProtocolCategory category);
		void Receive_PurchaseProduct(PurchaseRequest product);
		void Receive_ConfirmPurchase(TransactionInfo transaction);
		void Receive_RestorePurchase();
		CISApiDispatcher.CISApiMessage Receive_GetSDKId(Defines.ProtocolCategory category);
	}

	/**
	 * Must run before messages for sdkId arrive, otherwise the map lookups in processMessage and
	 * processMessageCall find no handler.
	 */
	static public void RegisterProtocol(String sdkId, IIAPProtocol protocol)
	{
		// Registering the same sdkId again replaces the earlier handler, because HashMap.put
		// overwrites the existing key.
		SDKProtocolDict.put(sdkId, protocol);
        CISApplication.Log("CIS", "IAP regist:"+protocol);
		// Only the IAP category is subscribed, so this receiver is registered for IAP messages
		// alone.
		CISApiDispatcher.RegistReceiver(sdkId, IAPProtocol.GetInstance(), new Defines.ProtocolCategory[] {
				Defines.ProtocolCategory.IAP
		});
	}

	/**
	 * Handles fire-and-forget messages; the method name is first turned into an action id so that
	 * unknown names fall through to the extension dispatch.
	 */
	@Override
	public void processMessage(String method, CISApiDispatcher.CISApiMessage msg) {
		try {
			int actionId = -1;
			switch (method)
			{
				case "SDKInit_IAP": actionId = 0; break;
				case "PurchaseProduct": actionId = 1; break;
				case "RestorePurchase": actionId = 2; break;
				case "ConfirmPurchase": actionId = 3; break;
			}
			// Action -1 matches no case, so unrecognised methods skip straight to
			// Dispatch_Message.
			switch (actionId) {
				case 0:	{
					HashMap data = msg.getProperty("data", HashMap.class);
					// The category arrives as an integer and is turned back into the enum before
					// the handler sees it.
					Defines.ProtocolCategory category = Defines.ProtocolCategory.fromInteger(msg.getPropertyInt("category"));
					// If no handler was registered for msg.Protocol, get returns null and the call
					// throws a NullPointerException, which the catch below logs.
					SDKProtocolDict.get(msg.Protocol).Receive_SDKInit(data, category);
					break; }
				case 1:	{
					// The request object is rebuilt from the message's "request" property as a
					// PurchaseRequest.
					PurchaseRequest request = msg.getProperty("request", PurchaseRequest.class);
					SDKProtocolDict.get(msg.Protocol).Receive_PurchaseProduct(request);
					break;
				}
				case 2:	{
					SDKProtocolDict.get(msg.Protocol).Receive_RestorePurchase();
					break;
				}
				case 3:	{
					TransactionInfo transaction = msg.getProperty("transaction", TransactionInfo.class);
					SDKProtocolDict.get(msg.Protocol).Receive_ConfirmPurchase(transaction);
					break;
				}
			}
			// Runs for every method, core ones included; the extension dispatchers match on
			// msg.Method, so a core method reaches an extension only if its name equals one they
			// handle.
			Dispatch_Message(method, msg);
		}catch(Exception ex)
		{
			// Errors are logged under the SDK's protocol name and swallowed, so a failed message
			// produces no reply to the sender.
			Log.e(msg.Protocol, "ProcessMsg - "+method+"\n "+ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Handles request/response calls; GetSDKId is answered by the core interface, everything else
	 * by the extension call dispatch.
	 */
	@Override
	public CISApiDispatcher.CISApiMessage processMessageCall(String method, CISApiDispatcher.CISApiMessage msg) {
		try {
			int actionId = -1;
			switch (method)
			{
				case "GetSDKId":	actionId = 0; break;
			}
			switch (actionId) {
				case 0:	{
					Defines.ProtocolCategory category = Defines.ProtocolCategory.fromInteger(msg.getPropertyInt("category"));
					// The handler builds the reply itself, typically through Ret_GetSDKIdRet.
					return SDKProtocolDict.get(msg.Protocol).Receive_GetSDKId(category);
				}
			}
			// Returns null when no extension recognises the method, which the caller receives as a
			// call with no answer.
			return Dispatch_MessageCall(method, msg);
		}catch(Exception ex)
		{
			Log.e(msg.Protocol, "ProcessMsg - "+method+"\n "+ex);
			ex.printStackTrace();
		}
		// Reached only after an exception, including a missing handler for msg.Protocol.
		return null;
	}

	/**
	 * Notifies the upper layer that an SDK finished initialising; "sdkId" and "extra" are omitted
	 * from the message when null, while "success" is always set.
	 */
	static public void Send_SDKInitResult(String sdkId, boolean success, HashMap extra) {
		CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "SDKInitResult");
		if (sdkId != null)
			msg.putProperty("sdkId", sdkId);
		msg.putProperty("success", success);
		if (extra != null)
		msg.putProperty("extra", extra);
		CISApiDispatcher.SendMessage(msg);
	}

	//------------------------------------------------------------------
	// dispatch message to interfaces
	//------------------------------------------------------------------
	static public class IAPProductInfo {
		/**
		 * Product details reported by an SDK after a refresh; sent in bulk by
		 * Send_OnRefreshResult.
		 */
		public String name;
		public String desc;
		public String sku;
		public double price;
		public String currencyCode;
		public IAPProductType type;
	}

	/**
	 * Subscription status fields; the date values are doubles whose unit is set by the SDK that
	 * fills them.
	 */
	static public class SubscriptionInfo {
        public String subscriptionID;
        public boolean isTrial;
        public IAPProtocol.SubscriptionState subState;
        public double subPurchaseDate;
        public double subOriginalPurchaseDate;
        public double subExpirationDate;
	}

	/**
	 * fromInteger covers codes 0..5 and returns null for any other value.
	 */
	public enum SubscriptionState {
        Active(0),
        Cancelled(1),
        InGracePeriod(2),
        OnHold(3),
        Paused(4),
        Expired(5);

		private final int value;

		public int getValue() {
			return value;
		}

		SubscriptionState(int value) {
			this.value = value;
		}

		public static SubscriptionState fromInteger(int value) {
			switch (value) {
                case 0: return Active;
                case 1: return Cancelled;
                case 2: return InGracePeriod;
                case 3: return OnHold;
                case 4: return Paused;
                case 5: return Expired;
            }
			return null;
		}
	}
	/**
	 * Purchase parameters passed into Receive_PurchaseProduct and carried inside TransactionInfo
	 * so a confirmed transaction still knows what was bought.
	 */
	static public class PurchaseRequest {
		public String sku;
		public String desc;
		public String name;
		public double price;
		public String currencyCode;
		public String cisOrderID;
		public String clientID;
		public String meta;
		public HashMap extra;
	}

	/**
	 * Result of a purchase, passed back to the upper layer and returned later in ConfirmPurchase,
	 * so an SDK should fill it with whatever it needs to finish the transaction.
	 */
	static public class TransactionInfo {
		public IAPProviderType ptype;  // 渠道id， 让cis API 判断执行验证所需要的渠道sdk
		public String transactionID;
		public PurchaseRequest purchaseRequest;
		public HashMap extra;
		public String token;		// 验证token，不同渠道不同功能
	}

	/**
	 * Wraps the purchase outcome, success or failure, under the "res" property of an
	 * OnPurchaseResult message.
	 */
	static public void Send_OnPurchaseResult(APIResult<TransactionInfo> transaction) {
		CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "OnPurchaseResult");
			msg.putProperty("res", transaction);
		CISApiDispatcher.SendMessage(msg);
	}

	/**
	 * Restore results travel as a list under "restoreList", unlike the single-result messages,
	 * which use "res".
	 */
	static public void Send_OnRestoreResult(APIResult<ArrayList<TransactionInfo>> transactions) {
		CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "OnRestoreResult");
			msg.putProperty("restoreList", transactions);
		CISApiDispatcher.SendMessage(msg);
	}

	/**
	 * Builds the reply for GetSDKId; the method name "ret" marks it as a call return, and a null
	 * id leaves the "id" property absent.
	 */
	static public CISApiDispatcher.CISApiMessage Ret_GetSDKIdRet(String id) {
		CISApiDispatcher.CISApiMessage msg= CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret");
		if (id != null)
			msg.putProperty("id", id);
		return msg;
	}

	/**
	 * Payload for anti-addiction payment notices raised by an SDK; sdk says which channel produced
	 * it.
	 */
	static public class CISAntiAddictionIAPMsg {
		public IAPSDKEnum sdk;
		public CISAntiAddictionIAPMsgType type;
		public String title;
		public String content;
		public HashMap extra;
	}

	/**
	 * fromInteger maps 0..2 and returns null for any other value.
	 */
	public enum CISAntiAddictionIAPMsgType {
		Unknown(0),
		Success(1),
		PayLimit(2);

		private final int value;

		public int getValue() {
			return value;
		}

		CISAntiAddictionIAPMsgType(int value) {
			this.value = value;
		}

		public static CISAntiAddictionIAPMsgType fromInteger(int value) {
			switch (value) {
			case 0:
				return Unknown;
			case 1:
				return Success;
			case 2:
				return PayLimit;
			}
			return null;
		}
	}

	/**
	 * Offers the message to each extension interface the handler implements, in the order refresh,
	 * config, anti-addiction, stopping once one reports it processed the message.
	 */
	public boolean Dispatch_Message(String method, CISApiDispatcher.CISApiMessage msg) {
		IIAPProtocol receive = SDKProtocolDict.get(msg.Protocol);
		if (receive != null) {
			boolean processed = false;
			// processed starts false, so the first check always passes; the chain form keeps each
			// step identical.
			if (!processed)
				processed = Dispatch_IRefreshRequestProtocol(receive, msg);
			if (!processed)
				processed = Dispatch_ISDKConfigProtocol(receive, msg);
			if (!processed)
				processed = Dispatch_IAntiAddictionIAPExtProtocol(receive, msg);
			// The dispatch helpers shown all return false, so every applicable helper runs and
			// this method returns false even after a handler was invoked.
			return processed;
		}
		return false;
	}

	/**
	 * Same lookup as Dispatch_Message but for calls: the first helper that returns a non-null
	 * message supplies the reply.
	 */
	public CISApiDispatcher.CISApiMessage Dispatch_MessageCall(String method, CISApiDispatcher.CISApiMessage msg) {
		IIAPProtocol receive = SDKProtocolDict.get(msg.Protocol);
		if (receive != null) {
			CISApiDispatcher.CISApiMessage ret = null;
			if (ret == null)
				ret = DispatchCall_IRefreshRequestProtocol(receive, msg);
			if (ret == null)
				ret = DispatchCall_ISDKConfigProtocol(receive, msg);
			if (ret == null)
				ret = DispatchCall_IAntiAddictionIAPExtProtocol(receive, msg);
			// Among the shown helpers only GetSDKConfig can produce a non-null reply; other
			// methods end here with null.
			return ret;
		}
		return null;
	}

	/**
	 * Opt-in interface for SDKs that can refresh a product list; results return through
	 * Send_OnRefreshResult.
	 */
	public interface IRefreshRequestProtocol extends IIAPProtocol {
		void Receive_RefreshProducts(ArrayList<String> products);
	}

	static public void Send_OnRefreshResult(APIResult<ArrayList<IAPProductInfo>> products) {
		CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "OnRefreshResult");
			msg.putProperty("res", products);
		CISApiDispatcher.SendMessage(msg);
	}

	/**
	 * Returns false without touching the message when the handler lacks this interface, letting
	 * the next dispatcher try.
	 */
	static private boolean Dispatch_IRefreshRequestProtocol(IIAPProtocol receive, CISApiDispatcher.CISApiMessage msg) {
		if (!(receive instanceof IRefreshRequestProtocol))
			return false;

		IRefreshRequestProtocol protocol = (IRefreshRequestProtocol)receive;
		switch (msg.Method) {
			case "RefreshProducts":
					// A TypeToken keeps the generic ArrayList<String> type for deserialisation,
					// which a plain class literal would lose to erasure.
					ArrayList<String> products = msg.getProperty("products", new TypeToken<ArrayList<String>>(){}.getType());
					protocol.Receive_RefreshProducts(products);
				break;
		}
		return false;
	}

	/**
	 * Defines no call methods, so any handler reaching it gets null and dispatch moves on.
	 */
	static private CISApiDispatcher.CISApiMessage DispatchCall_IRefreshRequestProtocol(IIAPProtocol receive, CISApiDispatcher.CISApiMessage msg) {
		if (!(receive instanceof IRefreshRequestProtocol))
			return null;

		IRefreshRequestProtocol protocol = (IRefreshRequestProtocol)receive;
		switch (msg.Method) {
			default: return null;
		}
	}

	/**
	 * Opt-in interface for SDKs that accept key/value configuration and answer single-key queries.
	 */
	public interface ISDKConfigProtocol extends IIAPProtocol {
		void Receive_SetSDKConfig(HashMap<String, String> config);
		CISApiDispatcher.CISApiMessage Receive_GetSDKConfig(String id);
	}

	/**
	 * Reply builder for GetSDKConfig; a null value leaves the "value" property out of the message.
	 */
	static public CISApiDispatcher.CISApiMessage Ret_GetSDKConfigRet(String value) {
		CISApiDispatcher.CISApiMessage msg= CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret");
		if (value != null)
			msg.putProperty("value", value);
		return msg;
	}

	static private boolean Dispatch_ISDKConfigProtocol(IIAPProtocol receive, CISApiDispatcher.CISApiMessage msg) {
		if (!(receive instanceof ISDKConfigProtocol))
			return false;

		ISDKConfigProtocol protocol = (ISDKConfigProtocol)receive;
		switch (msg.Method) {
			case "SetSDKConfig":
					// The config map is deserialised with its generic types intact via TypeToken.
					HashMap<String, String> config = msg.getProperty("config", new TypeToken<HashMap<String, String>>(){}.getType());
					protocol.Receive_SetSDKConfig(config);
				break;
		}
		return false;
	}

	static private CISApiDispatcher.CISApiMessage DispatchCall_ISDKConfigProtocol(IIAPProtocol receive, CISApiDispatcher.CISApiMessage msg) {
		if (!(receive instanceof ISDKConfigProtocol))
			return null;

		ISDKConfigProtocol protocol = (ISDKConfigProtocol)receive;
		switch (msg.Method) {
			case "GetSDKConfig":
					// The property read is "key" and is passed as the interface's id argument; the
					// handler's returned message becomes the call reply.
					return protocol.Receive_GetSDKConfig(msg.getPropertyString("key"));
			default: return null;
		}
	}

	/**
	 * Sends an anti-addiction notice to the upper layer, with the APIResult wrapped under "msg".
	 */
	static public void Send_AntiAddictionIAPMessage(APIResult<CISAntiAddictionIAPMsg> msg) {
		CISApiDispatcher.CISApiMessage positiveMsg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "AntiAddictionIAPMessage");
			positiveMsg.putProperty("msg", msg);
		CISApiDispatcher.SendMessage(positiveMsg);
	}

	/**
	 * Opt-in interface for SDKs that apply spending limits; check and confirm each receive an
	 * integer amount.
	 */
	public interface IAntiAddictionIAPExtProtocol extends IIAPProtocol {
		void Receive_AntiAddictionIAPCheck(int price);
		void Receive_AntiAddictionIAPConfirm(int price);
	}

	/**
	 * Both methods read the "amount" property as an int and forward it; other method names are
	 * ignored.
	 */
	static private boolean Dispatch_IAntiAddictionIAPExtProtocol(IIAPProtocol receive, CISApiDispatcher.CISApiMessage msg) {
		if (!(receive instanceof IAntiAddictionIAPExtProtocol))
			return false;

		IAntiAddictionIAPExtProtocol protocol = (IAntiAddictionIAPExtProtocol)receive;
		switch (msg.Method) {
			case "AntiAddictionIAPCheck":
					int price = msg.getPropertyInt("amount");
					protocol.Receive_AntiAddictionIAPCheck(price);
				break;
			case "AntiAddictionIAPConfirm":
					int price1 = msg.getPropertyInt("amount");
					protocol.Receive_AntiAddictionIAPConfirm(price1);
				break;
		}
		return false;
	}

	/**
	 * Defines no call methods, so it always returns null and ends the call dispatch chain.
	 */
	static private CISApiDispatcher.CISApiMessage DispatchCall_IAntiAddictionIAPExtProtocol(IIAPProtocol receive, CISApiDispatcher.CISApiMessage msg) {
		if (!(receive instanceof IAntiAddictionIAPExtProtocol))
			return null;

		IAntiAddictionIAPExtProtocol protocol = (IAntiAddictionIAPExtProtocol)receive;
		switch (msg.Method) {
			default: return null;
		}
	}
}
