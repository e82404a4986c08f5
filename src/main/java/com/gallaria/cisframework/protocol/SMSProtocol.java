/*
 * Routes SMS verification messages between the CISApiDispatcher and per-SDK ISMSProtocol handlers.
 * RegisterProtocol stores a handler under its sdkId and registers one lazily created instance as
 * the SMS-category receiver. processMessage and processMessageCall then pick the handler by the
 * message's Protocol field and unpack typed properties for it. Results go back through the static
 * Send_ helpers, which send messages named under PROTOCOL, and the Ret_ helpers, which only build
 * ret messages for call replies. No extension interface exists here, so the fallback dispatch
 * methods do nothing.
 */
package com.gallaria.cisframework.protocol;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.gallaria.cisframework.APIResult;
import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.CISApplication;
import com.gallaria.cisframework.Defines;

import java.util.ArrayList;
import java.util.HashMap;

@Keep
public final class SMSProtocol implements CISApiDispatcher.CISApiProtocol{
    /**
     * Element type of the list sent by Send_RefreshSMSCountryCodeResult.
     */
    public static class CISSMSCountryCode {
        public String zone;
        public String rule;
    };
    /**
     * fromInteger maps 0, 1 and 2 to a constant and any other int to null; processMessage passes
     * such a null straight to Receive_RequestVerification.
     */
    @Keep
    public enum CISSMSVerifyType {
        SMS(0),
        PhoneNumber(1),
        Combined(2),
        ;

        private final int value;

        public int getValue() {
            return value;
        }

        CISSMSVerifyType(int value) {
            this.value = value;
        }

        static public CISSMSVerifyType fromInteger(int value){
            switch (value){
                case 0: return SMS;
                case 1: return PhoneNumber;
                case 2: return Combined;
            }
            return null;
        }
    };
    /**
     * fromInteger maps 0 to 2 back to a constant and returns null for any other value.
     */
    @Keep
    public enum SMSSDKEnum {
        DummySMSSDKInfo(0),
        MobSMSSDKInfo(1),
        LeanSMSSDKInfo(2),
        ;

        private final int value;

        public int getValue() {
            return value;
        }

        SMSSDKEnum(int value) {
            this.value = value;
        }

        static public SMSSDKEnum fromInteger(int value){
            switch (value){
                case 0: return DummySMSSDKInfo;
                case 1: return MobSMSSDKInfo;
                case 2: return LeanSMSSDKInfo;
            }
            return null;
        }
    };
    public static class CISSMS_PreVerificationResult {
        public String privacyName;
        public String privacyUrl;
        public String service_operator;
        public String securityPhone;
        public String slogan;
    };
    /**
     * Payload for Send_RequestVerificationResult; errcode and usedType hold enum constants rather
     * than their int values.
     */
    public static class CISSMSVerificationResult {
        public String phone;
        public String zone;
        public CISSMSRetCode errcode;
        public String provider;
        public CISSMSVerifyType usedType;
        public String token;
    };
    /**
     * Apart from SUCCESS the codes form the contiguous range 8300 to 8306; fromInteger(8305)
     * returns ER_CODE_INVALID, while fromInteger(8307) or any value outside these eight returns
     * null.
     */
    @Keep
    public enum CISSMSRetCode {
        SUCCESS(0),
        ER_SMS_SEND_FAIL(8300),
        ER_SMS_SEND_LIMIT(8301),
        ER_SMS_FREQUENCY_LIMIT(8302),
        ER_SMS_INVALID_PHONE_NUMBER(8303),
        ER_SMS_INVALID_PARAMS(8304),
        ER_CODE_INVALID(8305),
        ER_SMS_CANCEL(8306),
        ;

        private final int value;

        public int getValue() {
            return value;
        }

        CISSMSRetCode(int value) {
            this.value = value;
        }

        static public CISSMSRetCode fromInteger(int value){
            switch (value){
                case 0: return SUCCESS;
                case 8300: return ER_SMS_SEND_FAIL;
                case 8301: return ER_SMS_SEND_LIMIT;
                case 8302: return ER_SMS_FREQUENCY_LIMIT;
                case 8303: return ER_SMS_INVALID_PHONE_NUMBER;
                case 8304: return ER_SMS_INVALID_PARAMS;
                case 8305: return ER_CODE_INVALID;
                case 8306: return ER_SMS_CANCEL;
            }
            return null;
        }
    };

    /**
     * Single shared receiver, created on the first GetInstance call in RegisterProtocol, so every
     * sdkId is registered with this same object.
     */
    private static SMSProtocol instance;

    private static SMSProtocol GetInstance(){
        if(instance == null){
            instance = new SMSProtocol();
        }
        return instance;
    }

    public void Log(String msg){
        android.util.Log.d("CISSMS",msg);
    }

    /**
     * Non-final static, so reassigning it renames every message built afterwards by the Send_ and
     * Ret_ helpers.
     */
    public static String PROTOCOL = "com.gallaria.sms";

    public interface ISMSProtocol
    {
        void Receive_SDKInit(HashMap data, Defines.ProtocolCategory category);
        void Receive_RefreshSMSCountryCode();
        CISApiDispatcher.CISApiMessage Receive_GetSupportedVerifyType();
        void Receive_RequestVerification(CISSMSVerifyType type, String zone, String phone, String tempId, HashMap extra);
        void Receive_RequestPNVPreverification();
        CISApiDispatcher.CISApiMessage Receive_GetSDKId(Defines.ProtocolCategory category);
    }

    /**
     * Keyed by sdkId and read with msg.Protocol, so only messages whose Protocol equals a
     * registered sdkId reach a handler; a repeated sdkId replaces the earlier handler.
     */
    private static @NonNull HashMap<String, ISMSProtocol> SDKProtocolDict = new HashMap<String,ISMSProtocol>();
    /**
     * The handler is put in the map before the dispatcher registration, so it is present by the
     * time messages for that sdkId can be routed.
     */
    public static void RegisterProtocol(@NonNull String sdkId, @NonNull ISMSProtocol impl)
    {
        SDKProtocolDict.put(sdkId, impl);
        CISApplication.Log("CIS", "SMS regist:" + impl);

        CISApiDispatcher.RegistReceiver(sdkId, GetInstance(), new Defines.ProtocolCategory[]{Defines.ProtocolCategory.SMS});
    }

    @SuppressLint("LogNotTimber")
    @Override
    public void processMessage(String method, CISApiDispatcher.CISApiMessage msg) {
        // An unregistered msg.Protocol makes get(...) return null and the handler call throw; that
        // exception is caught and logged below, with msg.Protocol as the log tag.
        try {

            switch (method) {
                case "SDKInit_SMS": {
                    HashMap data = msg.getProperty("data", HashMap.class);
                    Defines.ProtocolCategory category = Defines.ProtocolCategory.fromInteger(msg.getPropertyInt("category"));
                    SDKProtocolDict.get(msg.Protocol).Receive_SDKInit(data, category); }
                    break;
                case "RefreshSMSCountryCode": {
                    SDKProtocolDict.get(msg.Protocol).Receive_RefreshSMSCountryCode(); }
                    break;
                case "RequestVerification": {
                    CISSMSVerifyType type = CISSMSVerifyType.fromInteger(msg.getPropertyInt("type"));
                    String zone = msg.getPropertyString("zone");
                    String phone = msg.getPropertyString("phone");
                    // The template id is read from the key template but passed to the handler as
                    // tempId.
                    String tempId = msg.getPropertyString("template");
                    HashMap extra = msg.getProperty("extra", HashMap.class);
                    SDKProtocolDict.get(msg.Protocol).Receive_RequestVerification(type, zone, phone, tempId, extra); }
                    break;
                case "RequestPNVPreverification": {
                    SDKProtocolDict.get(msg.Protocol).Receive_RequestPNVPreverification(); }
                    break;
            }

            // Always called after the switch, but Dispatch_Message here returns false without
            // reading the message.
            Dispatch_Message(method, msg);
        }
        catch (Exception e){
            Log.e(msg.Protocol,"ProcessMsg - " + method + "\n " + e);
            e.printStackTrace();
        }
    }

    @Override
    public CISApiDispatcher.CISApiMessage processMessageCall(String method, CISApiDispatcher.CISApiMessage msg) {
        // Remains null for unknown methods, for methods the handler answers with null, and
        // whenever an exception is caught.
        CISApiDispatcher.CISApiMessage ret = null;
        try {
            switch (method) {
                case "GetSupportedVerifyType": {
                    ret = SDKProtocolDict.get(msg.Protocol).Receive_GetSupportedVerifyType();
                    }
                    break;
                case "GetSDKId": {
                    Defines.ProtocolCategory category = Defines.ProtocolCategory.fromInteger(msg.getPropertyInt("category"));
                    ret = SDKProtocolDict.get(msg.Protocol).Receive_GetSDKId(category);
                    }
                    break;
                default: {
                    // Dispatch_MessageCall returns null unconditionally, so any method other than
                    // the two above yields null.
                    ret = Dispatch_MessageCall(method, msg);
                }
                break;
            }

        }
        catch (Exception e){
            Log.e(msg.Protocol,"ProcessMsg - " + method + "\n " + e);
            e.printStackTrace();
        }
        return ret;
    }
    /**
     * sdkId and extra are omitted when null; success is always set.
     */
    public static void Send_SDKInitResult(String sdkId, boolean success, HashMap extra) {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "SDKInitResult");
        if(sdkId != null){
            msg.putProperty("sdkId", sdkId);
        }
        msg.putProperty("success", success);
        if(extra != null){
            msg.putProperty("extra", extra);
        }
        CISApiDispatcher.SendMessage(msg);
    }
    /**
     * A null list leaves the codes property out, while an empty list is still sent.
     */
    public static void Send_RefreshSMSCountryCodeResult(ArrayList<CISSMSCountryCode> codes) {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "RefreshSMSCountryCodeResult");
        if(codes != null){
            msg.putProperty("codes", codes);
        }
        CISApiDispatcher.SendMessage(msg);
    }
    /**
     * result is always passed to putProperty, with no null check.
     */
    public static void Send_RequestVerificationResult(APIResult<CISSMSVerificationResult> result) {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "RequestVerificationResult");
        msg.putProperty("result", result);
        CISApiDispatcher.SendMessage(msg);
    }
    public static void Send_PNVPreVerificationResult(APIResult<CISSMS_PreVerificationResult> result) {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "PNVPreVerificationResult");
        msg.putProperty("result", result);
        CISApiDispatcher.SendMessage(msg);
    }
    /**
     * Builds, but does not send, a ret message a handler can return from Receive_GetSDKId; a null
     * id is left out.
     */
    public static CISApiDispatcher.CISApiMessage Ret_GetSDKIdRet(String id) {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret");
        if(id != null){
            msg.putProperty("id", id);
        }
        return msg;
    }
    /**
     * Reply a handler can return from Receive_GetSupportedVerifyType; a null list leaves the
     * result property out.
     */
    public static CISApiDispatcher.CISApiMessage Ret_GetSupportedVerifyTypeRet(ArrayList<CISSMSVerifyType> result) {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret");
        if(result != null){
            msg.putProperty("result", result);
        }
        return msg;
    }
    public boolean Dispatch_Message(String method, CISApiDispatcher.CISApiMessage msg){
        return false;
    }

    public CISApiDispatcher.CISApiMessage Dispatch_MessageCall(String method, CISApiDispatcher.CISApiMessage msg){
        return null;
    }

}
