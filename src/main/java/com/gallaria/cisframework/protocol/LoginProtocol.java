/*
 * Routes login-related dispatcher messages to per-SDK handler objects and builds the messages that
 * go back. Each SDK registers an ILoginProtocol under a tag. Registration stores the handler in a
 * static map and subscribes one shared LoginProtocol instance as the dispatcher receiver for that
 * tag in the Login category. Incoming messages reach processMessage (no reply) or
 * processMessageCall (reply expected), which pick the handler by the message's Protocol field, run
 * the core tags directly, then try chains of optional extension interfaces found with instanceof.
 * Handlers answer through the static Send_ helpers, which post new messages under PROTOCOL, or by
 * returning a message built by a Ret_ helper.
 */
package com.gallaria.cisframework.protocol;

import android.util.Log;

import com.gallaria.cisframework.APIResult;
import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.CISApiDispatcher.CISApiMessage;
import com.gallaria.cisframework.CISApplication;
import com.gallaria.cisframework.Defines.ProtocolCategory;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Implements the dispatcher's receiver interface; every registered SDK tag is served by the same
 * instance, so per-SDK state lives only in the handler map.
 */
public final class LoginProtocol implements CISApiDispatcher.CISApiProtocol{

    /**
     * Protocol name stamped on every outgoing message built by the Send_ and Ret_ helpers.
     */
    public static String PROTOCOL = "com.gallaria.login";

    /**
     * Writes debug output under the CISLogin log tag.
     */
    public void Log(String msg) {
        Log.d("CISLogin", msg);
    }

    /**
     * Created lazily by GetInstance, the first time RegisterProtocol runs.
     */
    private static LoginProtocol instance = null;
    /**
     * Returns the one receiver that RegisterProtocol hands to the dispatcher for every tag.
     */
    private static LoginProtocol GetInstance() {
        if(instance == null) {
            instance = new LoginProtocol();
        }

        return instance;
    }

    /**
     * Result codes, each carrying the integer given in its constructor.
     */
    public enum CISLoginRetCode {
        Success(0),
        SDK_AUTH_FAILED(8401),
        SDK_LOCAL_TIME_MODIFIED(8402),
        SDK_USER_CANCEL(84011),
        SDK_APP_NOT_INSTALLED(84013),
        SDK_INVALID_VER(84014),
        ;

        private final int value;

        public int getValue() {
            return value;
        }
        CISLoginRetCode(int value) {
            this.value = value;
        }

        /**
         * Maps an integer back to its constant by the same values as the constructors; for example
         * 84011 gives SDK_USER_CANCEL, while any unlisted value such as 84012 gives null, so
         * callers must check before using the result.
         */
        public static CISLoginRetCode fromInteger(int value) {
            switch (value) {
                case 0:
                    return Success; 
                case 8401:
                    return SDK_AUTH_FAILED; 
                case 8402:
                    return SDK_LOCAL_TIME_MODIFIED; 
                case 84011:
                    return SDK_USER_CANCEL; 
                case 84013:
                    return SDK_APP_NOT_INSTALLED; 
                case 84014:
                    return SDK_INVALID_VER; 
            }
            return null;
        }
    }

    /**
     * Kind of an anti-addiction message, carried in CISAntiAddictionMsg.type; values run 0 to 3 in
     * declaration order.
     */
    public enum CISAntiAddictionMsgType {
        Tips(0),
        Exit(1),
        Unknown(2),
        Success(3),
        ;

        private final int value;

        public int getValue() {
            return value;
        }
        CISAntiAddictionMsgType(int value) {
            this.value = value;
        }

        /**
         * Inverse of getValue for 0 to 3; any other integer returns null.
         */
        public static CISAntiAddictionMsgType fromInteger(int value) {
            switch (value) {
                case 0:
                    return Tips; 
                case 1:
                    return Exit; 
                case 2:
                    return Unknown; 
                case 3:
                    return Success; 
            }
            return null;
        }
    }

    /**
     * Identifies a login SDK, carried in CISAntiAddictionMsg.sdk; the values run 0 to 30 in
     * declaration order with no gaps.
     */
    public enum LoginSDKEnum {
        DummyLoginSDKInfo(0),
        HuaWeiLoginSDKInfo(1),
        DouYuLoginSDKInfo(2),
        WeChatLoginSDKInfo(3),
        YiJieLoginSDKInfo(4),
        SMSLoginSDKInfo(5),
        MsdkLoginSDKInfo(6),
        DeviceLoginSDKInfo(7),
        FacebookLoginSDKInfo(8),
        YsdkLoginSDKInfo(9),
        OppoOLLoginSDKInfo(10),
        XiaoMiLoginSDKInfo(11),
        UCOLLoginSDKInfo(12),
        BilibiliLoginSDKInfo(13),
        MeiZuOLLoginSDKInfo(14),
        M4399OLLoginSDKInfo(15),
        VivoOLLoginSDKInfo(16),
        ToutiaoLoginSDKInfo(17),
        GoogleLoginSDKInfo(18),
        GuoPanLoginSDKInfo(19),
        WeGameLoginSDKInfo(20),
        SteamLoginSDKInfo(21),
        AppleLoginSDKInfo(22),
        UsernameLoginSDKInfo(23),
        QQLoginSDKInfo(24),
        TapTapLoginSDKInfo(25),
        RocketCNLoginSDKInfo(26),
        KwaiLoginSDKInfo(27),
        TwitterLoginSDKInfo(28),
        TapTapSDKLoginSDKInfo(29),
        HonorLoginSDKInfo(30),
        ;

        private final int value;

        public int getValue() {
            return value;
        }
        LoginSDKEnum(int value) {
            this.value = value;
        }

        /**
         * Inverse of getValue; for example 18 gives GoogleLoginSDKInfo, and anything outside 0 to
         * 30 returns null.
         */
        public static LoginSDKEnum fromInteger(int value) {
            switch (value) {
                case 0:
                    return DummyLoginSDKInfo; 
                case 1:
                    return HuaWeiLoginSDKInfo; 
                case 2:
                    return DouYuLoginSDKInfo; 
                case 3:
                    return WeChatLoginSDKInfo; 
                case 4:
                    return YiJieLoginSDKInfo; 
                case 5:
                    return SMSLoginSDKInfo; 
                case 6:
                    return MsdkLoginSDKInfo; 
                case 7:
                    return DeviceLoginSDKInfo; 
                case 8:
                    return FacebookLoginSDKInfo; 
                case 9:
                    return YsdkLoginSDKInfo; 
                case 10:
                    return OppoOLLoginSDKInfo; 
                case 11:
                    return XiaoMiLoginSDKInfo; 
                case 12:
                    return UCOLLoginSDKInfo; 
                case 13:
                    return BilibiliLoginSDKInfo; 
                case 14:
                    return MeiZuOLLoginSDKInfo; 
                case 15:
                    return M4399OLLoginSDKInfo; 
                case 16:
                    return VivoOLLoginSDKInfo; 
                case 17:
                    return ToutiaoLoginSDKInfo; 
                case 18:
                    return GoogleLoginSDKInfo; 
                case 19:
                    return GuoPanLoginSDKInfo; 
                case 20:
                    return WeGameLoginSDKInfo; 
                case 21:
                    return SteamLoginSDKInfo; 
                case 22:
                    return AppleLoginSDKInfo; 
                case 23:
                    return UsernameLoginSDKInfo; 
                case 24:
                    return QQLoginSDKInfo; 
                case 25:
                    return TapTapLoginSDKInfo; 
                case 26:
                    return RocketCNLoginSDKInfo; 
                case 27:
                    return KwaiLoginSDKInfo; 
                case 28:
                    return TwitterLoginSDKInfo; 
                case 29:
                    return TapTapSDKLoginSDKInfo; 
                case 30:
                    return HonorLoginSDKInfo; 
            }
            return null;
        }
    }

    /**
     * Handler for each SDK tag, looked up by a message's Protocol field; static, so it is shared
     * by the whole process.
     */
    private static HashMap<String, ILoginProtocol> SDKProtocolDict = new HashMap<String, ILoginProtocol>();

    /**
     * Must run before any message for sdkTag arrives, or the lookups below find no handler;
     * registering the same tag again replaces the stored handler.
     */
    public static void RegisterProtocol(String sdkTag, ILoginProtocol protocol) {
        SDKProtocolDict.put(sdkTag, protocol);
        CISApplication.Log("CIS", "Login regist:" + protocol);
        // Subscribes the shared receiver to this tag for the Login category only, so messages sent
        // under sdkTag arrive in processMessage or processMessageCall.
        CISApiDispatcher.RegistReceiver(sdkTag, GetInstance(), new ProtocolCategory[] { ProtocolCategory.Login });
    }

    /**
     * Handles messages that need no reply: three core tags go straight to the handler's base
     * ILoginProtocol methods, then every tag is also offered to the extension chain.
     */
    @Override
    public void processMessage(String msgTag, CISApiDispatcher.CISApiMessage msg) {
        try {
            switch (msgTag) {
                case "LoginRequest":{
                    // The extra map is read from the message and passed on as is; the handler gets
                    // whatever getProperty returns for a missing key.
                    HashMap extra = msg.getProperty("extra", HashMap.class);
                    // With no handler registered for msg.Protocol, get returns null and this call
                    // throws NullPointerException, which the catch below logs, so Dispatch_Message
                    // is skipped for that message.
                    SDKProtocolDict.get(msg.Protocol).Receive_LoginRequest(extra);
                }break;
                case "SDKInit_Login":{
                    HashMap data = msg.getProperty("data", HashMap.class);
                    // Reads the integer category property and converts it with
                    // ProtocolCategory.fromInteger before handing it to the handler together with
                    // the data map.
                    ProtocolCategory category = ProtocolCategory.fromInteger(msg.getPropertyInt("category"));
                    SDKProtocolDict.get(msg.Protocol).Receive_SDKInit(data, category);
                }break;
                case "Logout":{
                    SDKProtocolDict.get(msg.Protocol).Receive_Logout();
                }break;
            }
            // Runs for every tag, including the three handled above, so an extension interface
            // also sees those messages when its switch matches msg.Method.
            Dispatch_Message(msgTag, msg);
        } catch (Exception e) {
            Log.e(msg.Protocol, "ProcessMsg - " + msgTag + "\n " + e);
            e.printStackTrace();
        }
    }

    /**
     * Handles messages that expect a reply message; the first handler that produces one answers,
     * and null means nobody did.
     */
    @Override
    public CISApiDispatcher.CISApiMessage processMessageCall(String msgTag, CISApiDispatcher.CISApiMessage msg) {
        CISApiDispatcher.CISApiMessage ret = null;
        try {
            switch (msgTag) {
                // GetSDKId returns the handler's reply at once and skips the extension chain
                // entirely.
                case "GetSDKId":{
                    ProtocolCategory category = ProtocolCategory.fromInteger(msg.getPropertyInt("category"));
                    return SDKProtocolDict.get(msg.Protocol).Receive_GetSDKId(category);
                }
            }
            // Every other tag goes through the extension chain, which returns the first non-null
            // reply.
            ret = Dispatch_MessageCall(msgTag, msg);
        } catch (Exception e) {
            Log.e(msg.Protocol, "ProcessMsg - " + msgTag + "\n " + e);
            e.printStackTrace();
        }
        // Null when no handler replied or when an exception was caught above.
        return ret;
    }

    /**
     * Reports SDK initialisation as an SDKInitResult message; sdkId and extra are left out when
     * null, while success is always sent.
     */
    public static void Send_SDKInitResult(String sdkId, boolean success, HashMap extra) {
        CISApiDispatcher.CISApiMessage msg = CISApiMessage.create(PROTOCOL, "SDKInitResult");
        if(sdkId != null) {
            msg.putProperty("sdkId", sdkId);
        }
        msg.putProperty("success", success);
        if(extra != null) {
            msg.putProperty("extra", extra);
        }
        CISApiDispatcher.SendMessage(msg);
    }

    /**
     * Posts a login outcome as LoginRequestResult, with the whole APIResult stored under data.
     */
    public static void Send_LoginRequestResult(APIResult<CISLoginUserData> data) {
        CISApiDispatcher.CISApiMessage msg = CISApiMessage.create(PROTOCOL, "LoginRequestResult");
        msg.putProperty("data", data);
        CISApiDispatcher.SendMessage(msg);
    }

    /**
     * Builds the reply for GetSDKId; like every Ret_ helper it uses the method name ret, and a
     * null id leaves the property absent.
     */
    public static CISApiDispatcher.CISApiMessage Ret_GetSDKIdRet(String id) {
        CISApiDispatcher.CISApiMessage msg = CISApiMessage.create(PROTOCOL, "ret");
        if(id != null) {
            msg.putProperty("id", id);
        }
        return msg;
    }

    /**
     * Base contract each SDK handler implements; processMessage and processMessageCall call these
     * four methods directly by tag.
     */
    public interface ILoginProtocol {
        void Receive_SDKInit(HashMap data, ProtocolCategory category);
        void Receive_LoginRequest(HashMap extra);
        void Receive_Logout();
        CISApiDispatcher.CISApiMessage Receive_GetSDKId(ProtocolCategory category);
    }

    /**
     * Plain holder of public fields set by SDK handlers and sent in SDKEventSwitch or, wrapped in
     * APIResult, in LoginRequestResult and the user-data replies.
     */
    public static class CISLoginUserData {
        public String userid;
        public String token;
        public String ptype;
        public String provider;
        public String email;
        public String username;
        public HashMap extra;
    }

    /**
     * Looks up the handler again and offers the message to each extension helper in a fixed order
     * until one returns true; each helper shown here returns false, so all five are tried and the
     * result is false, as it is when no handler is registered.
     */
    public boolean Dispatch_Message(String msgTag, CISApiDispatcher.CISApiMessage msg) {
        ILoginProtocol protocol = SDKProtocolDict.get(msg.Protocol);
        if(protocol == null) {
            return false;
        }
        // Each helper first checks instanceof, so a handler implementing several extension
        // interfaces has every matching switch run.
        boolean ret = Dispatch_ISDKConfigProtocol(protocol, msg);
        if(!ret) {
            ret = Dispatch_ILoginExtProtocol(protocol, msg);
        }
        if(!ret) {
            ret = Dispatch_IRealNameExtProtocol(protocol, msg);
        }
        if(!ret) {
            ret = Dispatch_ISDKEventExtProtocol(protocol, msg);
        }
        if(!ret) {
            ret = Dispatch_IAutoLoginExtProtocol(protocol, msg);
        }
        return ret;
    }

    /**
     * Same lookup and order as Dispatch_Message, but for calls: the first helper that returns a
     * non-null reply ends the chain.
     */
    public CISApiDispatcher.CISApiMessage Dispatch_MessageCall(String msgTag, CISApiDispatcher.CISApiMessage msg) {
        ILoginProtocol protocol = SDKProtocolDict.get(msg.Protocol);
        if(protocol == null) {
            return null;
        }
        // Null from a helper means either the interface is not implemented or msg.Method is not
        // one of its call methods, and in both cases the next helper is tried.
        CISApiDispatcher.CISApiMessage ret = DispatchCall_ISDKConfigProtocol(protocol, msg);
        if(ret == null) {
            ret = DispatchCall_ILoginExtProtocol(protocol, msg);
        }
        if(ret == null) {
            ret = DispatchCall_IRealNameExtProtocol(protocol, msg);
        }
        if(ret == null) {
            ret = DispatchCall_ISDKEventExtProtocol(protocol, msg);
        }
        if(ret == null) {
            ret = DispatchCall_IAutoLoginExtProtocol(protocol, msg);
        }
        return ret;
    }

    /**
     * Optional extension for reading and writing SDK settings held by the handler.
     */
    public interface ISDKConfigProtocol extends ILoginProtocol {
        void Receive_SetSDKConfig(HashMap<String,String> config);
        CISApiDispatcher.CISApiMessage Receive_GetSDKConfig(String key);
    }

    /**
     * Builds the GetSDKConfig reply; a null value leaves the property absent.
     */
    public static CISApiDispatcher.CISApiMessage Ret_GetSDKConfigRet(String value) {
        CISApiDispatcher.CISApiMessage msg = CISApiMessage.create(PROTOCOL, "ret");
        if(value != null) {
            msg.putProperty("value", value);
        }
        return msg;
    }

    /**
     * Handles SetSDKConfig for handlers that implement ISDKConfigProtocol.
     */
    private static boolean Dispatch_ISDKConfigProtocol(ILoginProtocol protocol, CISApiDispatcher.CISApiMessage msg) {
        if(!(protocol instanceof ISDKConfigProtocol)) {
            return false;
        }
        ISDKConfigProtocol prt = (ISDKConfigProtocol)protocol;
        switch (msg.Method) {
            case "SetSDKConfig": {
                // The config property is read with a Gson TypeToken so the full
                // HashMap<String,String> type, not just the raw class, is given to getProperty.
                prt.Receive_SetSDKConfig((HashMap<String,String>)msg.getProperty("config", new TypeToken<HashMap<String,String>>(){}.getType()));
            }
        }
        // Returns false even after SetSDKConfig was handled, so Dispatch_Message carries on down
        // the chain.
        return false;
    }

    /**
     * Answers GetSDKConfig with the handler's reply for the requested key; any other method gives
     * null.
     */
    private static CISApiDispatcher.CISApiMessage DispatchCall_ISDKConfigProtocol(ILoginProtocol protocol, CISApiDispatcher.CISApiMessage msg) {
        if(!(protocol instanceof ISDKConfigProtocol)) {
            return null;
        }
        ISDKConfigProtocol prt = (ISDKConfigProtocol)protocol;
        switch (msg.Method) {
            case "GetSDKConfig": {
                return prt.Receive_GetSDKConfig(
                    msg.getPropertyString("key")
                );
            }
        }
        return null;
    }

    /**
     * Builds the GetLoginUserData reply, storing the APIResult under data without a null check.
     */
    public static CISApiDispatcher.CISApiMessage Ret_GetLoginUserDataRet(APIResult<CISLoginUserData> data) {
        CISApiDispatcher.CISApiMessage msg = CISApiMessage.create(PROTOCOL, "ret");
        msg.putProperty("data", data);
        return msg;
    }

    /**
     * Optional extension for reporting user info, recording user agreement and fetching the
     * logged-in user's data.
     */
    public interface ILoginExtProtocol extends ILoginProtocol {
        void Receive_ReportUserInfo(HashMap info);
        void Receive_NotifyUserAgreed();
        CISApiDispatcher.CISApiMessage Receive_GetLoginUserData(HashMap data);
    }

    /**
     * Routes ReportUserInfo and NotifyUserAgreed to the handler; the result stays false either
     * way, so later helpers still run.
     */
    private static boolean Dispatch_ILoginExtProtocol(ILoginProtocol protocol, CISApiDispatcher.CISApiMessage msg) {
        if(!(protocol instanceof ILoginExtProtocol)) {
            return false;
        }
        ILoginExtProtocol prt = (ILoginExtProtocol)protocol;
        switch (msg.Method) {
            case "ReportUserInfo": {
                prt.Receive_ReportUserInfo(
                    msg.getProperty("info", HashMap.class)
                );
            }break;
            case "NotifyUserAgreed": {
                prt.Receive_NotifyUserAgreed();
            }break;
        }
        return false;
    }

    /**
     * Answers GetLoginUserData, passing the data map from the message; any other method gives
     * null.
     */
    private static CISApiDispatcher.CISApiMessage DispatchCall_ILoginExtProtocol(ILoginProtocol protocol, CISApiDispatcher.CISApiMessage msg) {
        if(!(protocol instanceof ILoginExtProtocol)) {
            return null;
        }
        ILoginExtProtocol prt = (ILoginExtProtocol)protocol;
        switch (msg.Method) {
            case "GetLoginUserData": {
                return prt.Receive_GetLoginUserData(
                    msg.getProperty("data", HashMap.class)
                );
            }
        }
        return null;
    }

    /**
     * Real-name status sent back, inside an APIResult, by Send_GetRealNameUserInfoResult.
     */
    public static class RealNameUserInfo {
        public String userid;
        public boolean isVerified;
        public boolean isAdult;
        public int age;
        public int playerDuration;
        public HashMap extra;
    }

    /**
     * Optional extension for real-name checks; its methods return nothing, so handlers reply
     * through the Send_ helpers below.
     */
    public interface IRealNameExtProtocol extends ILoginProtocol {
        void Receive_GetRealNameUserInfo();
        void Receive_AntiAddictionConfirm(HashMap data);
        void Receive_RequestRealNameVerify();
    }

    /**
     * Anti-addiction notice sent by Send_AntiAddictionMessage under the msg property.
     */
    public static class CISAntiAddictionMsg {
        public CISAntiAddictionMsgType type;
        public String title;
        public String content;
        public LoginSDKEnum sdk;
        public HashMap extra;
    }

    /**
     * Posts the real-name lookup outcome as GetRealNameUserInfoResult.
     */
    public static void Send_GetRealNameUserInfoResult(APIResult<RealNameUserInfo> result) {
        CISApiDispatcher.CISApiMessage msg = CISApiMessage.create(PROTOCOL, "GetRealNameUserInfoResult");
        msg.putProperty("result", result);
        CISApiDispatcher.SendMessage(msg);
    }

    /**
     * Posts the verification outcome; a null result is left out of the message.
     */
    public static void Send_RequestRealNameVerifyRet(APIResult result) {
        CISApiDispatcher.CISApiMessage msg = CISApiMessage.create(PROTOCOL, "RequestRealNameVerifyRet");
        if(result != null) {
            msg.putProperty("result", result);
        }
        CISApiDispatcher.SendMessage(msg);
    }

    /**
     * Posts an anti-addiction notice; a null message still posts AntiAddictionMessage, but with no
     * msg property.
     */
    public static void Send_AntiAddictionMessage(CISAntiAddictionMsg message) {
        CISApiDispatcher.CISApiMessage msg = CISApiMessage.create(PROTOCOL, "AntiAddictionMessage");
        if(message != null) {
            msg.putProperty("msg", message);
        }
        CISApiDispatcher.SendMessage(msg);
    }

    /**
     * Routes the three real-name methods to the handler, reading data only for
     * AntiAddictionConfirm.
     */
    private static boolean Dispatch_IRealNameExtProtocol(ILoginProtocol protocol, CISApiDispatcher.CISApiMessage msg) {
        if(!(protocol instanceof IRealNameExtProtocol)) {
            return false;
        }
        IRealNameExtProtocol prt = (IRealNameExtProtocol)protocol;
        switch (msg.Method) {
            case "GetRealNameUserInfo": {
                prt.Receive_GetRealNameUserInfo();
            }break;
            case "AntiAddictionConfirm": {
                prt.Receive_AntiAddictionConfirm(
                    msg.getProperty("data", HashMap.class)
                );
            }break;
            case "RequestRealNameVerify": {
                prt.Receive_RequestRealNameVerify();
            }break;
        }
        // Always false, so ISDKEventExtProtocol and IAutoLoginExtProtocol are still offered the
        // message.
        return false;
    }

    /**
     * Returns null on every path, so calls always continue to the next helper.
     */
    private static CISApiDispatcher.CISApiMessage DispatchCall_IRealNameExtProtocol(ILoginProtocol protocol, CISApiDispatcher.CISApiMessage msg) {
        if(!(protocol instanceof IRealNameExtProtocol)) {
            return null;
        }
        IRealNameExtProtocol prt = (IRealNameExtProtocol)protocol;
        switch (msg.Method) {
        }
        return null;
    }

    /**
     * Marker extension with no methods; handlers report SDK-side events through the two Send_
     * helpers below.
     */
    public interface ISDKEventExtProtocol extends ILoginProtocol {
    }

    /**
     * Posts an SDK-side logout; sdkextra is left out when null.
     */
    public static void Send_SDKEventLogout(HashMap sdkextra) {
        CISApiDispatcher.CISApiMessage msg = CISApiMessage.create(PROTOCOL, "SDKEventLogout");
        if(sdkextra != null) {
            msg.putProperty("sdkextra", sdkextra);
        }
        CISApiDispatcher.SendMessage(msg);
    }

    /**
     * Posts an SDK-side account switch with the new user data; either argument is left out when
     * null.
     */
    public static void Send_SDKEventSwitch(CISLoginUserData data, HashMap sdkextra) {
        CISApiDispatcher.CISApiMessage msg = CISApiMessage.create(PROTOCOL, "SDKEventSwitch");
        if(data != null) {
            msg.putProperty("data", data);
        }
        if(sdkextra != null) {
            msg.putProperty("sdkextra", sdkextra);
        }
        CISApiDispatcher.SendMessage(msg);
    }

    /**
     * Returns false on every path, so only the type check runs here.
     */
    private static boolean Dispatch_ISDKEventExtProtocol(ILoginProtocol protocol, CISApiDispatcher.CISApiMessage msg) {
        if(!(protocol instanceof ISDKEventExtProtocol)) {
            return false;
        }
        ISDKEventExtProtocol prt = (ISDKEventExtProtocol)protocol;
        switch (msg.Method) {
        }
        return false;
    }

    /**
     * Returns null on every path, so the call chain continues.
     */
    private static CISApiDispatcher.CISApiMessage DispatchCall_ISDKEventExtProtocol(ILoginProtocol protocol, CISApiDispatcher.CISApiMessage msg) {
        if(!(protocol instanceof ISDKEventExtProtocol)) {
            return null;
        }
        ISDKEventExtProtocol prt = (ISDKEventExtProtocol)protocol;
        switch (msg.Method) {
        }
        return null;
    }

    /**
     * Optional extension for fetching user data for an automatic login without a login request.
     */
    public interface IAutoLoginExtProtocol extends ILoginProtocol {
        CISApiDispatcher.CISApiMessage Receive_GetAutoLoginUserData(HashMap extra);
    }

    /**
     * Builds the GetAutoLoginUserData reply with the APIResult stored under data.
     */
    public static CISApiDispatcher.CISApiMessage Ret_GetAutoLoginUserDataRet(APIResult<CISLoginUserData> data) {
        CISApiDispatcher.CISApiMessage msg = CISApiMessage.create(PROTOCOL, "ret");
        msg.putProperty("data", data);
        return msg;
    }

    /**
     * Returns false on every path; this is the last helper in Dispatch_Message.
     */
    private static boolean Dispatch_IAutoLoginExtProtocol(ILoginProtocol protocol, CISApiDispatcher.CISApiMessage msg) {
        if(!(protocol instanceof IAutoLoginExtProtocol)) {
            return false;
        }
        IAutoLoginExtProtocol prt = (IAutoLoginExtProtocol)protocol;
        switch (msg.Method) {
        }
        return false;
    }

    /**
     * Last helper in the call chain: answers GetAutoLoginUserData with the extra map from the
     * message, and otherwise null, which becomes processMessageCall's result.
     */
    private static CISApiDispatcher.CISApiMessage DispatchCall_IAutoLoginExtProtocol(ILoginProtocol protocol, CISApiDispatcher.CISApiMessage msg) {
        if(!(protocol instanceof IAutoLoginExtProtocol)) {
            return null;
        }
        IAutoLoginExtProtocol prt = (IAutoLoginExtProtocol)protocol;
        switch (msg.Method) {
            case "GetAutoLoginUserData": {
                return prt.Receive_GetAutoLoginUserData(
                    msg.getProperty("extra", HashMap.class)
                );
            }
        }
        return null;
    }

}
