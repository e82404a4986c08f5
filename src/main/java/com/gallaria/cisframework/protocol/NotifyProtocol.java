/*
 * Routes notification-related messages between the CISApiDispatcher and per-SDK handler objects.
 * RegisterProtocol stores a handler under its sdkId in a shared static map. It also registers one
 * lazily created instance of this class as the Notify-category receiver for that sdkId. One-way
 * messages arrive at processMessage and two-way calls at processMessageCall; both pick the handler
 * by the message's Protocol field and read typed properties before calling it. Handlers that also
 * implement INotifyAttributionProtocol receive badge, attribute, tag and account messages through
 * a second dispatch step, while the static Send_ and Ret_ helpers build outgoing messages under
 * PROTOCOL.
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
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

@Keep
public final class NotifyProtocol implements CISApiDispatcher.CISApiProtocol{
    /**
     * Payload type for the APIResult passed to Send_OnNotifyReceived and
     * Send_OnNotifyReceivedClick.
     */
    @Keep
    public static class NotifyMessage{
        public String title;      //通知栏标题
        public String content;    //通知栏内容
        public String customContent; //自定义内容
        public String traceId;
    }

    /**
     * Single shared receiver, created by the first GetInstance call in RegisterProtocol, so every
     * registration hands the dispatcher this same object.
     */
    private static NotifyProtocol instance;

    private static NotifyProtocol GetInstance(){
        if(instance == null){
            instance = new NotifyProtocol();
        }
        return instance;
    }

    public void Log(String msg){
        android.util.Log.d("CISNotify",msg);
    }

    /**
     * Protocol name stamped on every message built by the Send_ and Ret_ helpers; being a
     * non-final static, reassigning it changes the name of all later messages.
     */
    public static String PROTOCOL = "com.gallaria.notify";

    /**
     * fromInteger maps 0 to 3 back to a constant, e.g. fromInteger(2) gives
     * TPNSNotificationSDKInfo, and returns null for any other int, so callers must check for null.
     */
    @Keep
    public enum NotificationSDKEnum {
        DummyNotificationSDKInfo(0),
        UMengNotificationSDKInfo(1),
        TPNSNotificationSDKInfo(2),
        FirebaseNotificationSDKInfo(3),
        ;

        private final int value;

        public int getValue() {
            return value;
        }

        NotificationSDKEnum(int value) {
            this.value = value;
        }

        static public NotificationSDKEnum fromInteger(int value){
            switch (value){
                case 0: return DummyNotificationSDKInfo;
                case 1: return UMengNotificationSDKInfo;
                case 2: return TPNSNotificationSDKInfo;
                case 3: return FirebaseNotificationSDKInfo;
            }
            return null;
        }
    };

    /**
     * Round-trips through its int: OperateFailed.getValue() is 1 and fromInteger(1) returns
     * OperateFailed; any int other than 0 or 1 yields null.
     */
    @Keep
    public enum CISNotifyRetCode {
        Success(0),
        OperateFailed(1),
        ;

        private final int value;

        public int getValue() {
            return value;
        }

        CISNotifyRetCode(int value) {
            this.value = value;
        }

        static public CISNotifyRetCode fromInteger(int value){
            switch (value){
                case 0: return Success;
                case 1: return OperateFailed;
            }
            return null;
        }
    };

    /**
     * Base contract for a notification SDK adapter: the void methods are driven by processMessage,
     * and the two methods returning CISApiMessage by processMessageCall, which passes their return
     * value back as the call's result.
     */
    public interface INotifyProtocol
    {
        void Receive_SDKInit(HashMap data, Defines.ProtocolCategory category);
        void Receive_NotifyEnable(boolean enable);
        void Receive_FetchCacheMsg(HashMap config);
        CISApiDispatcher.CISApiMessage Receive_GetSDKId(Defines.ProtocolCategory category);
        CISApiDispatcher.CISApiMessage Receive_NotifyGetToken();
    }

    /**
     * Lookups use the incoming message's Protocol, so a message reaches a handler only if its
     * Protocol equals a registered sdkId; registering the same sdkId again replaces the earlier
     * handler.
     */
    private static @NonNull HashMap<String, INotifyProtocol> SDKProtocolDict = new HashMap<String,INotifyProtocol>();
    /**
     * Must run before messages for this sdkId arrive, since every dispatch path reads the handler
     * from SDKProtocolDict; the map entry is written before the dispatcher registration for that
     * reason.
     */
    public static void RegisterProtocol(@NonNull String sdkId, @NonNull INotifyProtocol impl)
    {
        SDKProtocolDict.put(sdkId, impl);
        CISApplication.Log("CIS", "Notify regist:" + impl);

        CISApiDispatcher.RegistReceiver(sdkId, GetInstance(), new Defines.ProtocolCategory[]{Defines.ProtocolCategory.Notify});
    }

    @SuppressLint("LogNotTimber")
    @Override
    public void processMessage(String method, CISApiDispatcher.CISApiMessage msg) {
        // Any exception, including the NullPointerException from calling get(...) on an
        // unregistered Protocol in the cases below, is caught and logged here rather than thrown
        // back to the dispatcher.
        try {

            switch (method) {
                case "SDKInit_Notify": {
                    HashMap data = msg.getProperty("data", HashMap.class);
                    Defines.ProtocolCategory category = Defines.ProtocolCategory.fromInteger(msg.getPropertyInt("category"));
                    SDKProtocolDict.get(msg.Protocol).Receive_SDKInit(data, category); }
                    break;
                case "NotifyEnable": {
                    boolean bEnable = msg.getPropertyBool("bEnable");
                    SDKProtocolDict.get(msg.Protocol).Receive_NotifyEnable(bEnable); }
                    break;
                case "FetchCacheMsg": {
                    HashMap config = msg.getProperty("config", HashMap.class);
                    SDKProtocolDict.get(msg.Protocol).Receive_FetchCacheMsg(config); }
                    break;
            }

            // Runs after the switch for every method, including the three handled above; those
            // names match no attribution case, so for them it only does the lookup and type check.
            Dispatch_Message(method, msg);
        }
        catch (Exception e){
            Log.e(msg.Protocol,"ProcessMsg - " + method + "\n " + e);
            e.printStackTrace();
        }
    }

    @Override
    public CISApiDispatcher.CISApiMessage processMessageCall(String method, CISApiDispatcher.CISApiMessage msg) {
        // ret stays null when the method is unknown, no handler answers, or an exception is
        // caught, so callers get null in all those cases.
        CISApiDispatcher.CISApiMessage ret = null;
        try {
            switch (method) {
                case "GetSDKId": {
                    Defines.ProtocolCategory category = Defines.ProtocolCategory.fromInteger(msg.getPropertyInt("category"));
                    ret = SDKProtocolDict.get(msg.Protocol).Receive_GetSDKId(category);
                    }
                    break;
                case "NotifyGetToken": {
                    ret = SDKProtocolDict.get(msg.Protocol).Receive_NotifyGetToken();
                    }
                    break;
                default: {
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
     * sdkId and extra are left out of the message when null, while success is always set.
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
     * result has no null check and is always passed to putProperty, unlike the optional fields of
     * the other Send_ helpers.
     */
    public static void Send_OnNotifyReceivedClick(APIResult<NotifyMessage> result) {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "OnNotifyReceivedClick");
        msg.putProperty("result", result);
        CISApiDispatcher.SendMessage(msg);
    }
    public static void Send_OnNotifyReceived(APIResult<NotifyMessage> result) {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "OnNotifyReceived");
        msg.putProperty("result", result);
        CISApiDispatcher.SendMessage(msg);
    }
    /**
     * Builds, but does not send, a message named ret that a handler can return from
     * Receive_GetSDKId; a null id leaves the id property out.
     */
    public static CISApiDispatcher.CISApiMessage Ret_GetSDKIdRet(String id) {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret");
        if(id != null){
            msg.putProperty("id", id);
        }
        return msg;
    }
    public static CISApiDispatcher.CISApiMessage Ret_NotifyGetTokenRet(String token) {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret");
        if(token != null){
            msg.putProperty("token", token);
        }
        return msg;
    }
    /**
     * Returns true whenever a handler is registered for msg.Protocol and implements
     * INotifyAttributionProtocol, even if no case matched; processMessage ignores the result.
     */
    public boolean Dispatch_Message(String method, CISApiDispatcher.CISApiMessage msg){
        INotifyProtocol impl = SDKProtocolDict.get(msg.Protocol);
        if (impl == null){
            return false;
        }
        if(Dispatch_INotifyAttributionProtocol(impl, msg)){
            return true;
        }
        return false;
    }

    /**
     * Returns null when no handler is registered, otherwise whatever
     * DispatchCall_INotifyAttributionProtocol yields.
     */
    public CISApiDispatcher.CISApiMessage Dispatch_MessageCall(String method, CISApiDispatcher.CISApiMessage msg){
        INotifyProtocol impl = SDKProtocolDict.get(msg.Protocol);
        if (impl == null){
            return null;
        }
        CISApiDispatcher.CISApiMessage ret = null;
        ret = DispatchCall_INotifyAttributionProtocol(impl, msg);
        if (ret != null){
            return ret;
        }
        return null;
    }

    /**
     * Optional extension an adapter may implement; Dispatch_INotifyAttributionProtocol detects it
     * with instanceof, so plain INotifyProtocol handlers never see these methods.
     */
    public static  @Keep
    interface INotifyAttributionProtocol extends INotifyProtocol {
        void Receive_NotifySetBadge(int badgeNum);
        void Receive_NotifyAddUserAttrs(HashMap attrs);
        void Receive_NotifySetUserAttrs(HashMap attrs);
        void Receive_NotifyDelUserAttrs(HashMap attrs);
        void Receive_NotifyAddTags(ArrayList<String> tags);
        void Receive_NotifyDeleteTags(ArrayList<String> tags);
        void Receive_NotifyGetTags();
        void Receive_NotifyClearAccounts(HashMap accountInfos);
        void Receive_NotifySetAccounts(HashMap accountInfos);
        void Receive_NotifyAddAccounts(HashMap accountInfos);
        void Receive_NotifyDelAccounts(HashMap accountInfos);
    }
    public static void Send_OnNotifyGetTags(APIResult<ArrayList<String>> result) {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "OnNotifyGetTags");
        msg.putProperty("result", result);
        CISApiDispatcher.SendMessage(msg);
    }
    /**
     * The message text is stored under the key method, not message; both it and result are omitted
     * when null.
     */
    public static void Send_OnNotifyReturnMessage(String message, APIResult result) {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "OnNotifyReturnMessage");
        if(message != null){
            msg.putProperty("method", message);
        }
        if(result != null){
            msg.putProperty("result", result);
        }
        CISApiDispatcher.SendMessage(msg);
    }
    /**
     * Switches on msg.Method rather than the method argument of Dispatch_Message, reads each
     * payload by its own key (badge, attrs, tags or accountInfos), and returns true for any
     * attribution handler.
     */
    private static boolean Dispatch_INotifyAttributionProtocol(INotifyProtocol impl, CISApiDispatcher.CISApiMessage msg){
        if (!(impl instanceof INotifyAttributionProtocol)){
            return false;
        }
        INotifyAttributionProtocol cur_impl = (INotifyAttributionProtocol)impl;
        switch (msg.Method) {
            case "NotifySetBadge" : {
                int badgeNum = msg.getPropertyInt("badge");
                cur_impl.Receive_NotifySetBadge(badgeNum); }
                break;
            case "NotifyAddUserAttrs" : {
                HashMap attrs = msg.getProperty("attrs", HashMap.class);
                cur_impl.Receive_NotifyAddUserAttrs(attrs); }
                break;
            case "NotifySetUserAttrs" : {
                HashMap attrs = msg.getProperty("attrs", HashMap.class);
                cur_impl.Receive_NotifySetUserAttrs(attrs); }
                break;
            case "NotifyDelUserAttrs" : {
                HashMap attrs = msg.getProperty("attrs", HashMap.class);
                cur_impl.Receive_NotifyDelUserAttrs(attrs); }
                break;
            case "NotifyAddTags" : {
                // The Gson TypeToken keeps the ArrayList<String> element type, which a plain class
                // literal would lose to erasure.
                ArrayList<String> tags = msg.getProperty("tags", new TypeToken<ArrayList<String>>(){}.getType());
                cur_impl.Receive_NotifyAddTags(tags); }
                break;
            case "NotifyDeleteTags" : {
                ArrayList<String> tags = msg.getProperty("tags", new TypeToken<ArrayList<String>>(){}.getType());
                cur_impl.Receive_NotifyDeleteTags(tags); }
                break;
            case "NotifyGetTags" : {
                cur_impl.Receive_NotifyGetTags(); }
                break;
            case "NotifyClearAccounts" : {
                HashMap accountInfos = msg.getProperty("accountInfos", HashMap.class);
                cur_impl.Receive_NotifyClearAccounts(accountInfos); }
                break;
            case "NotifySetAccounts" : {
                HashMap accountInfos = msg.getProperty("accountInfos", HashMap.class);
                cur_impl.Receive_NotifySetAccounts(accountInfos); }
                break;
            case "NotifyAddAccounts" : {
                HashMap accountInfos = msg.getProperty("accountInfos", HashMap.class);
                cur_impl.Receive_NotifyAddAccounts(accountInfos); }
                break;
            case "NotifyDelAccounts" : {
                HashMap accountInfos = msg.getProperty("accountInfos", HashMap.class);
                cur_impl.Receive_NotifyDelAccounts(accountInfos); }
                break;
        }
        return true;
    }

    /**
     * Its switch has no cases, so it returns null for attribution handlers as well, and
     * processMessageCall's default branch therefore yields null.
     */
    private static CISApiDispatcher.CISApiMessage DispatchCall_INotifyAttributionProtocol(INotifyProtocol impl, CISApiDispatcher.CISApiMessage msg){
        if (!(impl instanceof INotifyAttributionProtocol)){
            return null;
        }
        INotifyAttributionProtocol cur_impl = (INotifyAttributionProtocol)impl;
        switch (msg.Method) {
            }
        return null;
    }
}
