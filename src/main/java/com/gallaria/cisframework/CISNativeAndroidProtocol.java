/*
 * Bridges string-named commands from a message dispatcher to Android-side handlers. It also builds
 * the messages that carry results and events back. processMessage handles one-way commands, and
 * processMessageCall handles commands that return a reply. Each reads named properties from the
 * incoming CISApiMessage and passes them to an abstract Receive_ method that a subclass
 * implements. Ret_ helpers wrap a handler's result in a reply message named "ret". Send_ helpers
 * build event messages and push them out through CISApiDispatcher.SendMessage. Names not listed in
 * either switch go to the overridable Dispatch_Message and Dispatch_MessageCall hooks, and every
 * message is stamped with the static PROTOCOL string.
 */
package com.gallaria.cisframework;

import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Abstract base that fixes the command names and property keys of this protocol while leaving all
 * platform work to subclasses. A subclass must implement every abstract Receive_ method. From a
 * call handler it normally returns the message built by the matching Ret_ helper, so reply
 * property keys stay the same as the ones defined here.
 */
abstract class CISNativeAndroidProtocol implements CISApiDispatcher.CISApiProtocol {

    //region Public Config
    public static String PROTOCOL = "com.gallaria.native.android";

    //endregion

    //region CISApiProtocol
    public void Log(String info)
    {
        // Writes at debug level under the fixed tag "CISNativeAndroid". The error logging in the
        // two process methods uses the incoming message's Protocol field as its tag instead.
        Log.d("CISNativeAndroid",info);
    }

    /**
     * Handles commands that expect no reply. It reads each command's arguments by property name,
     * calls the matching abstract handler, and then passes the same message to Dispatch_Message.
     * Every exception thrown while reading properties or inside a handler is caught and logged, so
     * one failing command does not propagate to the caller.
     */
    @Override
    public void processMessage(String sourceClass, CISApiDispatcher.CISApiMessage message) {
        try {
            // A switch on a String calls hashCode on it, so a null sourceClass throws
            // NullPointerException here; that exception is caught below and only logged.
            switch (sourceClass) {
                case "SharedPrefSet": //(String key, String value)
                {
                    Receive_SharedPrefSet(
                            message.getPropertyString("key")
                            ,message.getPropertyString("value")
                    );
                    break;
                }
                case "SharedPrefSetBool": //(String key, boolean value)
                {
                    Receive_SharedPrefSetBool(
                            message.getPropertyString("key")
                            ,message.getPropertyBool("value")
                    );
                    break;
                }
                case "SharedPrefRemoveForKey": //(String key)
                {
                    Receive_SharedPrefRemoveForKey(
                            message.getPropertyString("key")
                    );
                    break;
                }
                // The options map is read as a generic type, so its element types must be passed
                // at runtime.
                case "OpenURL": //(String url, HashMap<String,String> options, boolean newTask)
                {
                    // A TypeToken subclass keeps the HashMap<String,String> type arguments that
                    // erasure would otherwise drop, so the map's JSON can be deserialized as
                    // string to string. The cast is unchecked: it relies on getProperty returning
                    // an object built for that Type.
                    Receive_OpenURL(
                            message.getPropertyString("url")
                            ,(HashMap<String,String>) message.getProperty("options", new TypeToken<HashMap<String,String>>() {
                            }.getType())
                            ,message.getPropertyBool("newTask")
                    );
                    break;
                }
                case "RequestPermission": //(String[] permissions, int code)
                {
                    // An array type can be passed as a plain Class because arrays keep their
                    // component type at runtime, unlike the generic map used for OpenURL.
                    Receive_RequestPermission(
                            message.getProperty("permissions", String[].class)
                            ,message.getPropertyInt("code")
                    );
                    break;
                }
                // message1/message2 and confirmBtnTxt1/confirmBtnTxt2 are forwarded as separate
                // strings in this fixed order. Renaming a key here without changing the sender
                // leaves that argument unread.
                case "RequestPermissionRational": //(String permission, String title, String message1, String message2, String confirmBtnTxt1, String confirmBtnTxt2, String cancelBtnTxt, int code)
                {
                    Receive_RequestPermissionRational(
                            message.getPropertyString("permission")
                            ,message.getPropertyString("title")
                            ,message.getPropertyString("message1")
                            ,message.getPropertyString("message2")
                            ,message.getPropertyString("confirmBtnTxt1")
                            ,message.getPropertyString("confirmBtnTxt2")
                            ,message.getPropertyString("cancelBtnTxt")
                            ,message.getPropertyInt("code")
                    );
                    break;
                }
                case "ShowToast": //(String title, String message)
                {
                    Receive_ShowToast(
                            message.getPropertyString("title")
                            ,message.getPropertyString("message")
                    );
                    break;
                }
                case "ShowAndroidToast": //(String message, boolean isShort)
                {
                    Receive_ShowAndroidToast(
                            message.getPropertyString("message")
                            ,message.getPropertyBool("isShort")
                    );
                    break;
                }
                case "GetPackageSignature": //()
                {
                    Receive_GetPackageSignature();
                    break;
                }
                case "StartToCrash": //()
                {
                    Receive_StartToCrash();
                    break;
                }
                case "OpenAppPreference": //()
                {
                    Receive_OpenAppPreference();
                    break;
                }
                case "RegistBatteryChangedEvent": //()
                {
                    Receive_RegistBatteryChangedEvent();
                    break;
                }
                case "StartVibration": //(long milliseconds, float interval)
                {
                    // milliseconds is read as a long and interval as a float. The types must agree
                    // with the handler signature, because each getProperty variant picks the
                    // conversion.
                    Receive_StartVibration(
                            message.getPropertyLong("milliseconds")
                            ,message.getPropertyFloat("interval")
                    );
                    break;
                }
                case "QueryPermissions": //()
                {
                    Receive_QueryPermissions();
                    break;
                }
                // Unknown names do nothing inside the switch and still fall through to
                // Dispatch_Message below.
                default: {
                    break;
                }
            }
            // This runs after every command, including ones already handled above, so an override
            // of Dispatch_Message sees known commands as well as unknown ones. If a handler
            // throws, control jumps to the catch and this call is skipped.
            Dispatch_Message(sourceClass, message);
        } catch (Exception e) {
            // The log line holds the command name, a newline and the exception's toString. The
            // stack trace is then printed separately.
            Log.e(message.Protocol, "ProcessMsg - " +  sourceClass + "\n " + e);
            e.printStackTrace();
        }
    }

    /**
     * Handles commands that return a reply message. Each known name returns the handler's result
     * directly. Only unknown names reach Dispatch_MessageCall, unlike processMessage, which
     * forwards every message to its hook.
     */
    @Override
    public CISApiDispatcher.CISApiMessage processMessageCall(String sourceClass, CISApiDispatcher.CISApiMessage message) {
        try {
            // Every case returns, so no case falls through to the next one or to the null return
            // below.
            switch (sourceClass) {
                case "NativeIsSupport": //()
                {
                    return Receive_NativeIsSupport();
                }
                case "SharedPrefGet": //(String key)
                {
                    return Receive_SharedPrefGet(
                            message.getPropertyString("key")
                    );
                }
                case "SharedPrefGetBool": //(String key)
                {
                    return Receive_SharedPrefGetBool(
                            message.getPropertyString("key")
                    );
                }
                case "TestTransferClass": //(CISNativeDeviceInfo info)
                {
                    // Deserializes the whole "info" property into the Defines.CISNativeDeviceInfo
                    // class. The handler therefore receives a typed object rather than separate
                    // fields.
                    return Receive_TestTransferClass(
                            message.getProperty("info", Defines.CISNativeDeviceInfo.class)
                    );
                }
                case "GetAppTargetSDKVersion": //()
                {
                    return Receive_GetAppTargetSDKVersion();
                }
                case "GetIsDeviceRooted": //()
                {
                    return Receive_GetIsDeviceRooted();
                }
                case "GetOSVersionRelease": //()
                {
                    return Receive_GetOSVersionRelease();
                }
                case "GetOSVersionSDK": //()
                {
                    return Receive_GetOSVersionSDK();
                }
                case "GetVersionCode": //()
                {
                    return Receive_GetVersionCode();
                }
                case "GetExternalStorageDirectory": //()
                {
                    return Receive_GetExternalStorageDirectory();
                }
                case "GetPrimaryStorageVolumePath": //()
                {
                    return Receive_GetPrimaryStorageVolumePath();
                }
                case "CanOpenURL": //(String url)
                {
                    return Receive_CanOpenURL(
                            message.getPropertyString("url")
                    );
                }
                case "RevokePermissions": //(String[] permissions)
                {
                    // Same array-read as RequestPermission, but here the handler's reply is
                    // returned to the caller.
                    return Receive_RevokePermissions(
                            message.getProperty("permissions", String[].class)
                    );
                }
                case "ShouldShowRequestPermissionRationale": //(String permission)
                {
                    return Receive_ShouldShowRequestPermissionRationale(
                            message.getPropertyString("permission")
                    );
                }
                case "CheckPermission": //(String permission)
                {
                    return Receive_CheckPermission(
                            message.getPropertyString("permission")
                    );
                }
                case "GetURLQueryRecords": //()
                {
                    return Receive_GetURLQueryRecords();
                }
                case "GetRotationLockStatus": //()
                {
                    return Receive_GetRotationLockStatus();
                }
                case "GetIsVPNConnected": //()
                {
                    return Receive_GetIsVPNConnected();
                }
                case "GetIsPackageInstalled": //(String bundleId)
                {
                    return Receive_GetIsPackageInstalled(
                            message.getPropertyString("bundleId")
                    );
                }
                case "GetMemoryInfo": //()
                {
                    return Receive_GetMemoryInfo();
                }
                case "GetLocaleInfo": //()
                {
                    return Receive_GetLocaleInfo();
                }
                case "GetPasteBoardString": //()
                {
                    return Receive_GetPasteBoardString();
                }
                case "SetPasteBoardString": //(String content, boolean isSensitive)
                {
                    // The two arguments are read under the keys "content" and "isSensitive" and
                    // forwarded in that order.
                    return Receive_SetPasteBoardString(
                            message.getPropertyString("content")
                            ,message.getPropertyBool("isSensitive")
                    );
                }
                case "GetDevToolStatus": //()
                {
                    return Receive_GetDevToolStatus();
                }
                case "GetBuildUUID": //()
                {
                    return Receive_GetBuildUUID();
                }
                case "GetAllowBackgroundIntent": //()
                {
                    return Receive_GetAllowBackgroundIntent();
                }
                case "IsSimulator": //()
                {
                    return Receive_IsSimulator();
                }
                case "GetSDKDebugValue": //()
                {
                    return Receive_GetSDKDebugValue();
                }
                case "GetNetworkStatus": //()
                {
                    return Receive_GetNetworkStatus();
                }
                case "GetAndroidID": //()
                {
                    return Receive_GetAndroidID();
                }
                case "GetRawAndroidID": //()
                {
                    return Receive_GetRawAndroidID();
                }
                case "GetIMEI": //()
                {
                    return Receive_GetIMEI();
                }
                case "GetBatteryInfo": //()
                {
                    return Receive_GetBatteryInfo();
                }
                case "ImageCompress": //(String filePath, long maxSize)
                {
                    return Receive_ImageCompress(
                            message.getPropertyString("filePath")
                            ,message.getPropertyLong("maxSize")
                    );
                }
                case "GetAndroidBuildConst": //()
                {
                    return Receive_GetAndroidBuildConst();
                }
                case "GetRoundedCorner": //()
                {
                    return Receive_GetRoundedCorner();
                }
                default: {
                    // Only names missing from this switch arrive here. With the base
                    // implementation the reply is null, the same as when a handler throws.
                    return Dispatch_MessageCall(sourceClass, message);
                }
            }
        } catch (Exception e) {
            // A failing property read or handler is logged here instead of propagated.
            Log.e(message.Protocol, "ProcessMsg - " +  sourceClass + "\n " + e);
            e.printStackTrace();
        }

        // Reached only through the catch block. Callers get null and cannot tell a thrown
        // exception apart from an unknown command handled by the base Dispatch_MessageCall.
        return null;
    }
    //endregion

    //region Android Broadcast Message
    public void Send_OnRequestPermission(int code, String[] permission, int[] result)
    {
        // Each Send_ helper follows the same steps: create a message under PROTOCOL with a fixed
        // event name, add the fields, then hand it to CISApiDispatcher.SendMessage. Nothing is
        // returned to the caller.
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"OnRequestPermission");
        {
            // The int code always goes in. Receive_RequestPermission takes an int code as well.
            msg.putProperty("code",code);

            // Null arrays are left out instead of being stored as null, so a receiver sees the key
            // missing. For example, with permission null and result {0}, only "code" and "result"
            // are present.
            if(permission != null){
                msg.putProperty("permission",permission);
            }

            if(result != null){
                msg.putProperty("result",result);
            }

        }
        CISApiDispatcher.SendMessage(msg);
    }

    /**
     * Primitive arguments (code, result, fromSystemSettings) are always written. Only the
     * reference-typed permission string is dropped when null.
     */
    public void Send_OnRequestPermissionRational(int code, String permission, int result, boolean fromSystemSettings)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"OnRequestPermissionRational");
        {
            msg.putProperty("code",code);

            if(permission != null){
                msg.putProperty("permission",permission);
            }

            msg.putProperty("result",result);

            msg.putProperty("fromSystemSettings",fromSystemSettings);

        }
        CISApiDispatcher.SendMessage(msg);
    }

    public void Send_OnURLQuery(String url)
    {
        // With a null url the OnURLQuery message is still sent, but it has no properties at all.
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"OnURLQuery");
        {
            if(url != null){
                msg.putProperty("url",url);
            }

        }
        CISApiDispatcher.SendMessage(msg);
    }

    /**
     * Sends under the event name "CanOpenURLRet". This differs from Ret_CanOpenURLRet, which
     * builds a reply named "ret" and only returns it.
     */
    public void Send_CanOpenURLRet(boolean result)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"CanOpenURLRet");
        {
            msg.putProperty("result",result);

        }
        CISApiDispatcher.SendMessage(msg);
    }

    public void Send_GetOSVersionSDKRet(int version)
    {
        // Pushes the SDK version as an event. Ret_GetOSVersionSDKRet puts the same "version" key
        // into a returned reply instead.
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"GetOSVersionSDKRet");
        {
            msg.putProperty("version",version);

        }
        CISApiDispatcher.SendMessage(msg);
    }

    public void Send_UnitTestEmitAction(String action, APIResult<Defines.CISNativeUnitTestStatus> status)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"UnitTestEmitAction");
        {
            if(action != null){
                msg.putProperty("action",action);
            }

            // Unlike action, status is added with no null check, so a null APIResult reaches
            // putProperty as it is.
            msg.putProperty("status",status);

        }
        CISApiDispatcher.SendMessage(msg);
    }

    public void Send_ActivityOnConfigurationChange(String json)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"ActivityOnConfigurationChange");
        {
            if(json != null){
                msg.putProperty("json",json);
            }

        }
        CISApiDispatcher.SendMessage(msg);
    }

    public void Send_NetworkStatusChange(Defines.CISNetworkStatus status)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"NetworkStatusChange");
        {
            // Only the enum's getValue() result goes into the message, not the enum itself. A null
            // status throws NullPointerException here before anything is sent, and this method
            // does not catch it.
            msg.putProperty("status",status.getValue());

        }
        CISApiDispatcher.SendMessage(msg);
    }

    public void Send_SystemTimeChange(boolean type)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"SystemTimeChange");
        {
            // The parameter is a boolean even though the key is "type". It is written as is.
            msg.putProperty("type",type);

        }
        CISApiDispatcher.SendMessage(msg);
    }

    public void Send_OnBatteryChanged(Defines.BatteryInfoOnBatteryChange batteryInfo)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"OnBatteryChanged");
        {
            // A null batteryInfo yields an OnBatteryChanged message with no properties.
            if(batteryInfo != null){
                msg.putProperty("batteryInfo",batteryInfo);
            }

        }
        CISApiDispatcher.SendMessage(msg);
    }

    public void Send_OnQueryPermissions(APIResult<HashMap<String,Boolean>> ret)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"OnQueryPermissions");
        {
            // The result wrapper is added without a null check. Its HashMap<String,Boolean>
            // payload is serialized together with it.
            msg.putProperty("ret",ret);

        }
        CISApiDispatcher.SendMessage(msg);
    }

    //endregion

    abstract CISApiDispatcher.CISApiMessage Receive_NativeIsSupport(); //()
    /**
     * Each Ret_ helper builds a message named "ret" under PROTOCOL and returns it without sending
     * it. The call handler returns it from processMessageCall to whoever made the call.
     */
    public CISApiDispatcher.CISApiMessage  Ret_NativeIsSupportRet(boolean supported)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"ret");
        {
            msg.putProperty("supported",supported);
        }
        return msg;
    }
    /**
     * Called from processMessage. Any return value could not reach the sender, so the method is
     * void.
     */
    abstract void Receive_SharedPrefSet(String key, String value);
    abstract CISApiDispatcher.CISApiMessage Receive_SharedPrefGet(String key);
    public CISApiDispatcher.CISApiMessage  Ret_SharedPrefGetRet(String value)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"ret");
        {
            // A null value leaves "value" out of the reply, so a missing key is how a missing
            // preference would show up.
            if(value != null){
                msg.putProperty("value",value);
            }
        }
        return msg;
    }
    abstract void Receive_SharedPrefSetBool(String key, boolean value);
    abstract CISApiDispatcher.CISApiMessage Receive_SharedPrefGetBool(String key);
    public CISApiDispatcher.CISApiMessage  Ret_SharedPrefGetBoolRet(boolean value)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"ret");
        {
            // A primitive boolean is always present in the reply, so unlike the string getter this
            // reply cannot express an absent key.
            msg.putProperty("value",value);
        }
        return msg;
    }
    abstract void Receive_SharedPrefRemoveForKey(String key);
    abstract CISApiDispatcher.CISApiMessage Receive_TestTransferClass(Defines.CISNativeDeviceInfo info);
    /**
     * Echoes a Defines.CISNativeDeviceInfo back under the same "info" key that processMessageCall
     * reads it from.
     */
    public CISApiDispatcher.CISApiMessage  Ret_TestTransferClassRet(Defines.CISNativeDeviceInfo info)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"ret");
        {
            if(info != null){
                msg.putProperty("info",info);
            }
        }
        return msg;
    }
    abstract CISApiDispatcher.CISApiMessage Receive_GetAppTargetSDKVersion(); //()
    public CISApiDispatcher.CISApiMessage  Ret_GetAppTargetSDKVersionRet(int version)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"ret");
        {
            // Always written, because an int cannot be null.
            msg.putProperty("version",version);
        }
        return msg;
    }
    abstract CISApiDispatcher.CISApiMessage Receive_GetIsDeviceRooted(); //()
    public CISApiDispatcher.CISApiMessage  Ret_GetIsDeviceRootedRet(boolean result)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"ret");
        {
            msg.putProperty("result",result);
        }
        return msg;
    }
    abstract void Receive_OpenURL(String url, HashMap<String,String> options, boolean newTask);
    abstract CISApiDispatcher.CISApiMessage Receive_GetOSVersionRelease(); //()
    public CISApiDispatcher.CISApiMessage  Ret_GetOSVersionReleaseRet(String version)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"ret");
        {
            if(version != null){
                msg.putProperty("version",version);
            }
        }
        return msg;
    }
    abstract CISApiDispatcher.CISApiMessage Receive_GetOSVersionSDK(); //()
    public CISApiDispatcher.CISApiMessage  Ret_GetOSVersionSDKRet(int version)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"ret");
        {
            msg.putProperty("version",version);
        }
        return msg;
    }
    abstract CISApiDispatcher.CISApiMessage Receive_GetVersionCode(); //()
    /**
     * The version code travels as a String, unlike the int used by the SDK version replies.
     */
    public CISApiDispatcher.CISApiMessage  Ret_GetVersionCodeRet(String version)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"ret");
        {
            if(version != null){
                msg.putProperty("version",version);
            }
        }
        return msg;
    }
    abstract CISApiDispatcher.CISApiMessage Receive_GetExternalStorageDirectory(); //()
    public CISApiDispatcher.CISApiMessage  Ret_GetExternalStorageDirectoryRet(String path)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"ret");
        {
            if(path != null){
                msg.putProperty("path",path);
            }
        }
        return msg;
    }
    abstract CISApiDispatcher.CISApiMessage Receive_GetPrimaryStorageVolumePath(); //()
    public CISApiDispatcher.CISApiMessage  Ret_GetPrimaryStorageVolumePathRet(String path)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"ret");
        {
            if(path != null){
                msg.putProperty("path",path);
            }
        }
        return msg;
    }
    abstract CISApiDispatcher.CISApiMessage Receive_CanOpenURL(String url);
    public CISApiDispatcher.CISApiMessage  Ret_CanOpenURLRet(boolean result)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"ret");
        {
            msg.putProperty("result",result);
        }
        return msg;
    }
    abstract void Receive_RequestPermission(String[] permissions, int code);
    abstract CISApiDispatcher.CISApiMessage Receive_RevokePermissions(String[] permissions);
    /**
     * Takes a raw APIResult, so any payload type is accepted. The key is added only when the
     * wrapper itself is non-null.
     */
    public CISApiDispatcher.CISApiMessage  Ret_RevokePermissionsRet(APIResult value)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"ret");
        {
            if(value != null){
                msg.putProperty("value",value);
            }
        }
        return msg;
    }
    abstract CISApiDispatcher.CISApiMessage Receive_ShouldShowRequestPermissionRationale(String permission);
    public CISApiDispatcher.CISApiMessage  Ret_ShouldShowRequestPermissionRationaleRet(boolean value)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"ret");
        {
            msg.putProperty("value",value);
        }
        return msg;
    }
    abstract CISApiDispatcher.CISApiMessage Receive_CheckPermission(String permission);
    /**
     * The status is an int written as is. This class does not interpret it.
     */
    public CISApiDispatcher.CISApiMessage  Ret_CheckPermissionRet(int status)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"ret");
        {
            msg.putProperty("status",status);
        }
        return msg;
    }
    abstract void Receive_RequestPermissionRational(String permission, String title, String message1, String message2, String confirmBtnTxt1, String confirmBtnTxt2, String cancelBtnTxt, int code);
    abstract CISApiDispatcher.CISApiMessage Receive_GetURLQueryRecords(); //()
    public CISApiDispatcher.CISApiMessage  Ret_GetURLQueryRecordsRet(String[] urls)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"ret");
        {
            // A null array omits "urls". A non-null but empty array is still written, so the
            // receiver can tell empty from absent.
            if(urls != null){
                msg.putProperty("urls",urls);
            }
        }
        return msg;
    }
    abstract CISApiDispatcher.CISApiMessage Receive_GetRotationLockStatus(); //()
    public CISApiDispatcher.CISApiMessage  Ret_GetRotationLockStatusRet(int code)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"ret");
        {
            msg.putProperty("code",code);
        }
        return msg;
    }
    abstract CISApiDispatcher.CISApiMessage Receive_GetIsVPNConnected(); //()
    public CISApiDispatcher.CISApiMessage  Ret_GetIsVPNConnectedRet(boolean connected)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"ret");
        {
            msg.putProperty("connected",connected);
        }
        return msg;
    }
    abstract CISApiDispatcher.CISApiMessage Receive_GetIsPackageInstalled(String bundleId);
    public CISApiDispatcher.CISApiMessage  Ret_GetIsPackageInstalledRet(boolean isInstalled)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"ret");
        {
            msg.putProperty("isInstalled",isInstalled);
        }
        return msg;
    }
    abstract CISApiDispatcher.CISApiMessage Receive_GetMemoryInfo(); //()
    /**
     * The APIResult wrapper is added even when null.
     */
    public CISApiDispatcher.CISApiMessage  Ret_GetMemoryInfoRet(APIResult<Defines.CISNativeMemoryInfo> memoryInfo)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"ret");
        {
            msg.putProperty("memoryInfo",memoryInfo);
        }
        return msg;
    }
    abstract CISApiDispatcher.CISApiMessage Receive_GetLocaleInfo(); //()
    public CISApiDispatcher.CISApiMessage  Ret_GetLocaleInfoRet(Defines.CISNativeLocaleInfo info)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"ret");
        {
            if(info != null){
                msg.putProperty("info",info);
            }
        }
        return msg;
    }
    abstract void Receive_GetPackageSignature(); //()
    abstract CISApiDispatcher.CISApiMessage Receive_GetPasteBoardString(); //()
    public CISApiDispatcher.CISApiMessage  Ret_GetPasteBoardStringRet(String content)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"ret");
        {
            if(content != null){
                // The content is stored under the key "ret", not "content", so readers of this
                // reply must look up "ret".
                msg.putProperty("ret",content);
            }
        }
        return msg;
    }
    abstract CISApiDispatcher.CISApiMessage Receive_SetPasteBoardString(String content, boolean isSensitive);
    /**
     * A null ret leaves the reply with no properties.
     */
    public CISApiDispatcher.CISApiMessage  Ret_SetPasteBoardStringRet(APIResult ret)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"ret");
        {
            if(ret != null){
                msg.putProperty("ret",ret);
            }
        }
        return msg;
    }
    abstract CISApiDispatcher.CISApiMessage Receive_GetDevToolStatus(); //()
    public CISApiDispatcher.CISApiMessage  Ret_GetDevToolStatusRet(boolean enable)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"ret");
        {
            msg.putProperty("enable",enable);
        }
        return msg;
    }
    abstract CISApiDispatcher.CISApiMessage Receive_GetBuildUUID(); //()
    public CISApiDispatcher.CISApiMessage  Ret_GetBuildUUIDRet(String uuid)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"ret");
        {
            if(uuid != null){
                msg.putProperty("uuid",uuid);
            }
        }
        return msg;
    }
    abstract CISApiDispatcher.CISApiMessage Receive_GetAllowBackgroundIntent(); //()
    public CISApiDispatcher.CISApiMessage  Ret_GetAllowBackgroundIntentRet(boolean allow)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"ret");
        {
            msg.putProperty("allow",allow);
        }
        return msg;
    }
    abstract CISApiDispatcher.CISApiMessage Receive_IsSimulator(); //()
    public CISApiDispatcher.CISApiMessage  Ret_IsSimulatorRet(boolean isSimulator)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"ret");
        {
            msg.putProperty("isSimulator",isSimulator);
        }
        return msg;
    }
    abstract void Receive_ShowToast(String title, String message);
    abstract void Receive_ShowAndroidToast(String message, boolean isShort);
    abstract void Receive_StartToCrash(); //()
    abstract void Receive_OpenAppPreference(); //()
    abstract void Receive_RegistBatteryChangedEvent(); //()
    abstract CISApiDispatcher.CISApiMessage Receive_GetSDKDebugValue(); //()
    public CISApiDispatcher.CISApiMessage  Ret_GetSDKDebugValueRet(boolean value)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"ret");
        {
            // The boolean is stored under the key "ret", not "value".
            msg.putProperty("ret",value);
        }
        return msg;
    }
    abstract CISApiDispatcher.CISApiMessage Receive_GetNetworkStatus(); //()
    public CISApiDispatcher.CISApiMessage  Ret_GetNetworkStatusRet(Defines.CISNetworkStatus status)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"ret");
        {
            // Like Send_NetworkStatusChange, this stores status.getValue(), and a null status
            // throws here. When called from a handler, that exception lands in the catch of
            // processMessageCall, which returns null.
            msg.putProperty("status",status.getValue());
        }
        return msg;
    }
    abstract CISApiDispatcher.CISApiMessage Receive_GetAndroidID(); //()
    public CISApiDispatcher.CISApiMessage  Ret_GetAndroidIDRet(String androidID)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"ret");
        {
            // Both Android ID replies use the same "androidID" key and drop it when the value is
            // null.
            if(androidID != null){
                msg.putProperty("androidID",androidID);
            }
        }
        return msg;
    }
    abstract CISApiDispatcher.CISApiMessage Receive_GetRawAndroidID(); //()
    public CISApiDispatcher.CISApiMessage  Ret_GetRawAndroidIDRet(String androidID)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"ret");
        {
            if(androidID != null){
                msg.putProperty("androidID",androidID);
            }
        }
        return msg;
    }
    abstract CISApiDispatcher.CISApiMessage Receive_GetIMEI(); //()
    public CISApiDispatcher.CISApiMessage  Ret_GetIMEIRet(APIResult<String> result)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"ret");
        {
            // The APIResult<String> is written without a null check, unlike the String-only
            // replies nearby.
            msg.putProperty("result",result);
        }
        return msg;
    }
    abstract CISApiDispatcher.CISApiMessage Receive_GetBatteryInfo(); //()
    public CISApiDispatcher.CISApiMessage  Ret_GetBatteryInfoRet(Defines.BatteryInfo batteryInfo)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"ret");
        {
            if(batteryInfo != null){
                msg.putProperty("batteryInfo",batteryInfo);
            }
        }
        return msg;
    }
    abstract void Receive_StartVibration(long milliseconds, float interval);
    abstract CISApiDispatcher.CISApiMessage Receive_ImageCompress(String filePath, long maxSize);
    public CISApiDispatcher.CISApiMessage  Ret_ImageCompressRet(APIResult<String> ret)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"ret");
        {
            // The result wrapper for the compressed image is added even when null.
            msg.putProperty("ret",ret);
        }
        return msg;
    }
    abstract CISApiDispatcher.CISApiMessage Receive_GetAndroidBuildConst(); //()
    public CISApiDispatcher.CISApiMessage  Ret_GetAndroidBuildConstRet(HashMap<String,String> buildConst)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"ret");
        {
            // The map is added without a null check, unlike the rounded-corner list below.
            msg.putProperty("buildConst",buildConst);
        }
        return msg;
    }
    abstract CISApiDispatcher.CISApiMessage Receive_GetRoundedCorner(); //()
    public CISApiDispatcher.CISApiMessage  Ret_GetRoundedCornerRet(ArrayList<Defines.CISNativeRoundedCorner> roundedCorner)
    {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL,"ret");
        {
            if(roundedCorner != null){
                // A null list omits the key. An empty list is still sent.
                msg.putProperty("roundedCorner",roundedCorner);
            }
        }
        return msg;
    }
    /**
     * Called from processMessage, so its outcome cannot be returned. Send_OnQueryPermissions is
     * the helper here that sends an OnQueryPermissions message carrying an APIResult of a
     * string-to-boolean map.
     */
    abstract void Receive_QueryPermissions();

    /**
     * Default hook that does nothing and returns false. Overrides receive every one-way command
     * after the built-in switch has run. processMessage ignores the returned boolean.
     */
    public boolean Dispatch_Message(String sourceClass, CISApiDispatcher.CISApiMessage message)
    {
        return false;
    }

    /**
     * Default hook for calls with no built-in case. It returns null, so such calls get no reply
     * unless a subclass overrides it and builds one.
     */
    public CISApiDispatcher.CISApiMessage Dispatch_MessageCall(String sourceClass, CISApiDispatcher.CISApiMessage message) {
        return null;
    }
}
