/*
 * Routes Supply-category messages between CISApiDispatcher and SDK-side handler objects, and
 * builds the messages those handlers send back. RegisterProtocol stores a handler under a tag and
 * registers one shared SupplyProtocol receiver with the dispatcher, so each incoming message later
 * finds its handler by matching message.Protocol against that tag. processMessage handles one-way
 * messages and processMessageCall handles calls that expect a reply. Both walk a fixed chain of
 * per-interface helpers that use instanceof to find which capability interfaces the handler
 * implements, then switch on message.Method. Handlers answer calls by returning a message from a
 * Ret_ builder and report later results through Send_ methods, which post new messages under
 * PROTOCOL; the nested enums and classes describe the values carried in message properties.
 */
package com.gallaria.cisframework.protocol;

import com.gallaria.cisframework.APIResult;
import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.CISApiDispatcher.CISApiMessage;
import com.gallaria.cisframework.CISApiDispatcher.CISApiProtocol;
import com.gallaria.cisframework.CISApplication;
import com.gallaria.cisframework.Defines;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * Implements CISApiProtocol so the dispatcher can hand it messages. All routing state is static,
 * and only one instance is created, lazily, for the dispatcher to call back into.
 */
public final class SupplyProtocol implements CISApiProtocol {
    /**
     * Protocol name stamped on every message built by the Send_ and Ret_ methods below. The field
     * is not final, so reassigning it changes the protocol of every message those methods build
     * afterwards.
     */
    public static String PROTOCOL = "com.gallaria.supply";
    /**
     * Text form of Defines.ProtocolCategory.Supply, the same category that RegisterProtocol passes
     * to the dispatcher as an enum value.
     */
    public static final String CATEGORY = Defines.ProtocolCategory.Supply.toString();
    /**
     * The single receiver handed to the dispatcher for every tag. GetInstance creates it the first
     * time RegisterProtocol runs.
     */
    private static SupplyProtocol instance;
    /**
     * Maps each registration tag to its handler. Lookups use message.Protocol as the key, so a
     * message reaches a handler only when its Protocol equals the tag given to RegisterProtocol.
     * Registering twice under one tag replaces the earlier handler, because HashMap.put overwrites
     * the old value.
     */
    private static HashMap<String, SupplyProtocol.ISupplyProtocol> SDKProtocolDict = new HashMap();

    /**
     * Creates the receiver on the first call and returns that same object on every later call. As
     * a result, every tag registered with the dispatcher points at one SupplyProtocol whose
     * routing data lives in the static map.
     */
    private static SupplyProtocol GetInstance() {
        if (instance == null) {
            instance = new SupplyProtocol();
        }

        return instance;
    }

    /**
     * Writes a debug-level entry under the fixed Android log tag CISSupply. The error paths in
     * processMessage and processMessageCall log under the message's Protocol instead.
     */
    public void Log(String message) {
        android.util.Log.d("CISSupply", message);
    }

    /**
     * Stores the handler before registering with the dispatcher, so any message routed for this
     * tag after registration finds the handler in the map. Example: after RegisterProtocol("X",
     * h), a message whose Protocol is "X" is dispatched to h. The receiver is registered for the
     * Supply category only.
     */
    public static void RegisterProtocol(String tag, SupplyProtocol.ISupplyProtocol protocol) {
        SDKProtocolDict.put(tag, protocol);
        // String.valueOf prints "null" instead of throwing when protocol is null, so the log line
        // cannot fail.
        CISApplication.Log("CIS", "Supply regist:" + String.valueOf(protocol));
        // The same singleton is passed for every tag. The receiver tells handlers apart only
        // through the message's Protocol field, which the lookups below use as the map key.
        CISApiDispatcher.RegistReceiver(tag, GetInstance(), new Defines.ProtocolCategory[]{Defines.ProtocolCategory.Supply});
    }

    /**
     * Entry point for one-way messages. Here key decides the SDKInit_Supply case, while the
     * Dispatch_ helpers read message.Method instead. Any exception from the lookup, a property
     * read or a handler is caught, logged with the key and printed, so it never reaches the
     * dispatcher.
     */
    public void processMessage(String key, CISApiMessage message) {
        try {
            // SDK init is handled here first; the message is then offered to the sub-protocol dispatchers as well
            if (key.equals("SDKInit_Supply")) {
                // The data property is read as a raw HashMap and the category integer is converted
                // to a Defines.ProtocolCategory. Both go to Receive_SDKInit of the handler
                // registered under message.Protocol.
                HashMap data = message.getProperty("data", HashMap.class);
                // If no handler is registered for message.Protocol, the map returns null and the
                // call below throws NullPointerException. The catch block logs that exception, and
                // Dispatch_Message is then skipped for this message.
                Defines.ProtocolCategory category = Defines.ProtocolCategory.fromInteger(message.getPropertyInt("category"));
                ((SupplyProtocol.ISupplyProtocol) SDKProtocolDict.get(message.Protocol)).Receive_SDKInit(data, category);
            }

            // Runs for every key, including SDKInit_Supply after its init call. The boolean result
            // is dropped here.
            Dispatch_Message(key, message);
        } catch (Exception e) {
            // The log tag is message.Protocol, so errors appear under the registered tag rather
            // than under CISSupply.
            android.util.Log.e(message.Protocol, "ProcessMsg - " + key + "\n " + e);
            e.printStackTrace();
        }

    }

    /**
     * Entry point for calls that expect a reply. GetSDKId is answered directly by the registered
     * handler, and every other key goes through Dispatch_MessageCall. The caller gets null in
     * three cases: no helper produced a reply, no handler is registered, or an exception was
     * caught and logged.
     */
    public CISApiMessage processMessageCall(String key, CISApiMessage message) {
        try {
            if (key.equals("GetSDKId")) {
                // The handler's Receive_GetSDKId result is returned unchanged. Ret_GetSDKIdRet
                // below builds a reply of that shape, with an id property.
                Defines.ProtocolCategory category = Defines.ProtocolCategory.fromInteger(message.getPropertyInt("category"));
                return ((SupplyProtocol.ISupplyProtocol) SDKProtocolDict.get(message.Protocol)).Receive_GetSDKId(category);
            }

            // GetSDKId never reaches this chain because the branch above returns first.
            return this.Dispatch_MessageCall(key, message);
        } catch (Exception e) {
            android.util.Log.e(message.Protocol, "ProcessMsg - " + key + "\n " + e);
            e.printStackTrace();
            // After an exception the caller gets null, the same result as a call that no helper
            // answered.
            return null;
        }
    }

    /**
     * Posts an SDKInitResult message through the dispatcher instead of returning it, so a handler
     * can report init completion after its Receive_SDKInit call has returned. success is always
     * written. sdkId and extra are left out when null, so a null sdkId produces a message with no
     * sdkId key at all.
     */
    public static void Send_SDKInitResult(String sdkId, boolean success, HashMap extra) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "SDKInitResult");
        if (sdkId != null) {
            message.putProperty("sdkId", sdkId);
        }

        message.putProperty("success", success);
        if (extra != null) {
            message.putProperty("extra", extra);
        }

        CISApiDispatcher.SendMessage(message);
    }

    /**
     * Builds a reply without sending it. Its method is the fixed name ret, which every Ret_
     * builder in this class uses, and the id property is omitted when id is null.
     */
    public static CISApiMessage Ret_GetSDKIdRet(String id) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "ret");
        if (id != null) {
            message.putProperty("id", id);
        }

        return message;
    }

    // Offers the message to each sub-protocol dispatcher in turn until one reports it as handled
    public boolean Dispatch_Message(String key, CISApiMessage message) {
        // The handler is found by message.Protocol. If no handler is registered, the method
        // returns false without calling any helper.
        SupplyProtocol.ISupplyProtocol sdkprotocol = (SupplyProtocol.ISupplyProtocol) SDKProtocolDict.get(message.Protocol);
        if (sdkprotocol == null) {
            return false;
        } else {
            // Every Dispatch_ helper in this class returns false, whether or not its switch
            // matched. So bHandled stays false and the message is offered to each helper in the
            // order listed, with each helper acting only when the handler implements its interface
            // and the method name is one of its cases.
            boolean bHandled = Dispatch_ISDKConfigProtocol(sdkprotocol, message);

            if (!bHandled) {
                bHandled = Dispatch_ISupplyLocationProtocol(sdkprotocol, message);
            }

            if (!bHandled) {
                bHandled = Dispatch_ISupplyRatingProtocol(sdkprotocol, message);
            }

            if (!bHandled) {
                bHandled = Dispatch_ISupplyImageProtocol(sdkprotocol, message);
            }

            if (!bHandled) {
                bHandled = Dispatch_ISupplyScreenshotProtocol(sdkprotocol, message);
            }

            if (!bHandled) {
                bHandled = Dispatch_ISupplyLocalNotificationProtocol(sdkprotocol, message);
            }

            if (!bHandled) {
                bHandled = Dispatch_ISupplyTapTapForumProtocol(sdkprotocol, message);
            }

            if (!bHandled) {
                bHandled = Dispatch_ISupplyTapTapAntiAddictionProtocol(sdkprotocol, message);
            }

            if (!bHandled) {
                bHandled = Dispatch_ISupplyGameCommunityProtocol(sdkprotocol, message);
            }

            if (!bHandled) {
                bHandled = Dispatch_ISupplyWebViewProtocol(sdkprotocol, message);
            }

            if (!bHandled) {
                bHandled = Dispatch_ISupplyGameSvcProtocol(sdkprotocol, message);
            }

            if (!bHandled) {
                bHandled = Dispatch_ISupplyKeyboardProtocol(sdkprotocol, message);
            }

            if (!bHandled) {
                bHandled = Dispatch_ISupplyMSAAndroidIdsProtocol(sdkprotocol, message);
            }

            if (!bHandled) {
                bHandled = Dispatch_ISupplyAndroidScreenFitProtocol(sdkprotocol, message);
            }

            if (!bHandled) {
                bHandled = Dispatch_IAppPreferenceProtocol(sdkprotocol, message);
            }

            if (!bHandled) {
                bHandled = Dispatch_IPADProtocol(sdkprotocol, message);
            }

            if (!bHandled) {
                bHandled = Dispatch_IHealthKitProtocol(sdkprotocol, message);
            }

            if (!bHandled) {
                bHandled = Dispatch_ICustomerServiceProtocol(sdkprotocol, message);
            }

            if (!bHandled) {
                bHandled = Dispatch_ITwitterProtocol(sdkprotocol, message);
            }

            if (!bHandled) {
                bHandled = Dispatch_IFacebookProtocol(sdkprotocol, message);
            }

            // As the helpers stand, this returns false for every message, including one that some
            // helper acted on.
            return bHandled;
        }
    }

    // Offers the call to each sub-protocol dispatcher in turn until one returns a reply
    public CISApiMessage Dispatch_MessageCall(String key, CISApiMessage message) {
        // Looks up the handler the same way Dispatch_Message does; null here means no handler is
        // registered for message.Protocol.
        SupplyProtocol.ISupplyProtocol sdkprotocol = (SupplyProtocol.ISupplyProtocol) SDKProtocolDict.get(message.Protocol);
        if (sdkprotocol == null) {
            return null;
        } else {
            // Each DispatchCall_ helper returns null unless the handler implements its interface
            // and message.Method is one of its call names. The first non-null reply skips every
            // later helper. The call names in these switches are all distinct, so the order does
            // not change which helper answers. If a Receive_ method itself returns null, the chain
            // continues and the caller ends with null.
            CISApiMessage obj = DispatchCall_ISDKConfigProtocol(sdkprotocol, message);
            if (obj == null) {
                obj = DispatchCall_ISupplyLocationProtocol(sdkprotocol, message);
            }

            if (obj == null) {
                obj = DispatchCall_ISupplyRatingProtocol(sdkprotocol, message);
            }

            if (obj == null) {
                obj = DispatchCall_ISupplyImageProtocol(sdkprotocol, message);
            }

            if (obj == null) {
                obj = DispatchCall_ISupplyScreenshotProtocol(sdkprotocol, message);
            }

            if (obj == null) {
                obj = DispatchCall_ISupplyLocalNotificationProtocol(sdkprotocol, message);
            }

            if (obj == null) {
                obj = DispatchCall_ISupplyTapTapForumProtocol(sdkprotocol, message);
            }

            if (obj == null) {
                obj = DispatchCall_ISupplyTapTapAntiAddictionProtocol(sdkprotocol, message);
            }

            if (obj == null) {
                obj = DispatchCall_ISupplyGameCommunityProtocol(sdkprotocol, message);
            }

            if (obj == null) {
                obj = DispatchCall_ISupplyWebViewProtocol(sdkprotocol, message);
            }

            if (obj == null) {
                obj = DispatchCall_ISupplyGameSvcProtocol(sdkprotocol, message);
            }

            if (obj == null) {
                obj = DispatchCall_ISupplyKeyboardProtocol(sdkprotocol, message);
            }

            if (obj == null) {
                obj = DispatchCall_ISupplyMSAAndroidIdsProtocol(sdkprotocol, message);
            }

            if (obj == null) {
                obj = DispatchCall_ISupplyAndroidScreenFitProtocol(sdkprotocol, message);
            }

            if (obj == null) {
                obj = DispatchCall_IAppPreferenceProtocol(sdkprotocol, message);
            }

            if (obj == null) {
                obj = DispatchCall_IPADProtocol(sdkprotocol, message);
            }

            if (obj == null) {
                obj = DispatchCall_IHealthKitProtocol(sdkprotocol, message);
            }

            if (obj == null) {
                obj = DispatchCall_ICustomerServiceProtocol(sdkprotocol, message);
            }

            if (obj == null) {
                obj = DispatchCall_ITwitterProtocol(sdkprotocol, message);
            }

            if (obj == null) {
                obj = DispatchCall_IFacebookProtocol(sdkprotocol, message);
            }

            // Null when no helper produced a reply.
            return obj;
        }
    }

    /**
     * Reply builder for GetSDKConfig. A null value yields a ret message with no value key.
     */
    public static CISApiMessage Ret_GetSDKConfigRet(String value) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "ret");
        if (value != null) {
            message.putProperty("value", value);
        }

        return message;
    }

    /**
     * Handles SetSDKConfig for handlers implementing ISDKConfigProtocol. The instanceof test makes
     * this helper do nothing for handlers without that capability.
     */
    private static boolean Dispatch_ISDKConfigProtocol(SupplyProtocol.ISupplyProtocol sdkprotocol, CISApiMessage message) {
        if (sdkprotocol instanceof SupplyProtocol.ISDKConfigProtocol) {
            SupplyProtocol.ISDKConfigProtocol protocol = (SupplyProtocol.ISDKConfigProtocol) sdkprotocol;
            String method = message.Method;
            if (method.equals("SetSDKConfig")) {
                // The anonymous TypeToken subclass captures HashMap<String, String> as a
                // java.lang.reflect.Type. getProperty receives that Type in place of a raw class,
                // so the generic argument is kept for the read.
                HashMap config = (HashMap) message.getProperty("config", new TypeToken<HashMap<String, String>>() {
                }.getType());
                protocol.Receive_SetSDKConfig(config);
            }
        }

        // Returns false even after calling Receive_SetSDKConfig, so Dispatch_Message goes on to
        // the next helper.
        return false;
    }

    /**
     * Answers GetSDKConfig by passing the key property to the handler and returning the handler's
     * reply unchanged; Ret_GetSDKConfigRet builds a reply of that form.
     */
    private static CISApiMessage DispatchCall_ISDKConfigProtocol(SupplyProtocol.ISupplyProtocol sdkprotocol, CISApiMessage message) {
        if (sdkprotocol instanceof SupplyProtocol.ISDKConfigProtocol) {
            SupplyProtocol.ISDKConfigProtocol protocol = (SupplyProtocol.ISDKConfigProtocol) sdkprotocol;
            String method = message.Method;
            if (method.equals("GetSDKConfig")) {
                String key = message.getPropertyString("key");
                return protocol.Receive_GetSDKConfig(key);
            }
        }

        return null;
    }

    /**
     * Posts the location-init result as a Location_InitLocationRet message.
     * Ret_Location_InitLocationRet below carries the same success flag as a direct call reply
     * instead.
     */
    public static void Send_Location_InitLocationRet(boolean success) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "Location_InitLocationRet");
        message.putProperty("success", success);
        CISApiDispatcher.SendMessage(message);
    }

    /**
     * Reports the outcome of Receive_Location_RequestLocation, which itself returns nothing.
     * status is sent as its integer, for example LocationQueryStatus.Timeout as 3, and it must not
     * be null because getValue() is called on it. The three place strings are omitted when null.
     * Longitude and latitude are always written, so a failed query still carries whatever
     * coordinates the caller passed.
     */
    public static void Send_Location_RequestLocationRet(SupplyProtocol.LocationQueryStatus status, String isoCountry, String locality, String subLocality, double longitude, double latitude) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "Location_RequestLocationRet");
        message.putProperty("status", status.getValue());
        if (isoCountry != null) {
            message.putProperty("isoCountry", isoCountry);
        }

        if (locality != null) {
            message.putProperty("locality", locality);
        }

        if (subLocality != null) {
            message.putProperty("subLocality", subLocality);
        }

        message.putProperty("longitude", longitude);
        message.putProperty("latitude", latitude);
        CISApiDispatcher.SendMessage(message);
    }

    /**
     * Pushes a country-code result as a Location_GetTelephonyCountryCodeRet message. It carries
     * the same content as the Ret_ variant below, which instead answers the
     * Location_GetTelephonyCountryCode call directly.
     */
    public static void Send_Location_GetTelephonyCountryCodeRet(SupplyProtocol.LocationQueryStatus status, String isoCountry) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "Location_GetTelephonyCountryCodeRet");
        message.putProperty("status", status.getValue());
        if (isoCountry != null) {
            message.putProperty("isoCountry", isoCountry);
        }

        CISApiDispatcher.SendMessage(message);
    }

    /**
     * Reply for the Location_InitLocation call routed by DispatchCall_ISupplyLocationProtocol,
     * with success stored under the key success.
     */
    public static CISApiMessage Ret_Location_InitLocationRet(boolean success) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "ret");
        message.putProperty("success", success);
        return message;
    }

    /**
     * Reply for Location_GetTelephonyCountryCode. status must be non-null, and isoCountry is
     * dropped when null.
     */
    public static CISApiMessage Ret_Location_GetTelephonyCountryCodeRet(SupplyProtocol.LocationQueryStatus status, String isoCountry) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "ret");
        message.putProperty("status", status.getValue());
        if (isoCountry != null) {
            message.putProperty("isoCountry", isoCountry);
        }

        return message;
    }

    /**
     * Location_RequestLocation is the only location method that arrives as a one-way message. Its
     * result goes back later through Send_Location_RequestLocationRet.
     */
    private static boolean Dispatch_ISupplyLocationProtocol(SupplyProtocol.ISupplyProtocol sdkprotocol, CISApiMessage message) {
        if (sdkprotocol instanceof SupplyProtocol.ISupplyLocationProtocol) {
            SupplyProtocol.ISupplyLocationProtocol protocol = (SupplyProtocol.ISupplyLocationProtocol) sdkprotocol;
            String method = message.Method;
            if (method.equals("Location_RequestLocation")) {
                protocol.Receive_Location_RequestLocation();
            }
        }

        return false;
    }

    /**
     * Location has two calls: GetTelephonyCountryCode and InitLocation. A switch on a null String
     * throws NullPointerException, which processMessageCall catches and logs.
     */
    private static CISApiMessage DispatchCall_ISupplyLocationProtocol(SupplyProtocol.ISupplyProtocol sdkprotocol, CISApiMessage message) {
        if (sdkprotocol instanceof SupplyProtocol.ISupplyLocationProtocol) {
            SupplyProtocol.ISupplyLocationProtocol protocol = (SupplyProtocol.ISupplyLocationProtocol) sdkprotocol;
            String method = message.Method;
            switch (method) {
                case "Location_GetTelephonyCountryCode":
                    return protocol.Receive_Location_GetTelephonyCountryCode();
                case "Location_InitLocation":
                    return protocol.Receive_Location_InitLocation();
                default:
                    break;
            }
        }

        return null;
    }

    /**
     * Reports the outcome of Rating_LaunchPlatformRating. status is sent as its integer, for
     * example AppRequired as 2.
     */
    public static void Send_Rating_LaunchPlatformRatingRet(SupplyProtocol.RatingQueryStatus status) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "Rating_LaunchPlatformRatingRet");
        message.putProperty("status", status.getValue());
        CISApiDispatcher.SendMessage(message);
    }

    /**
     * Same shape as the platform-rating result but posted as Rating_LaunchInGameRatingRet, so
     * receivers tell the two flows apart only by the method name.
     */
    public static void Send_Rating_LaunchInGameRatingRet(SupplyProtocol.RatingQueryStatus status) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "Rating_LaunchInGameRatingRet");
        message.putProperty("status", status.getValue());
        CISApiDispatcher.SendMessage(message);
    }

    /**
     * Reply for Rating_IsSupportInGameRating, with the boolean stored under res.
     */
    public static CISApiMessage Ret_Rating_IsSupportInGameRatingRet(boolean res) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "ret");
        message.putProperty("res", res);
        return message;
    }

    /**
     * Both launch methods read appId and platform. The braces around each case keep their repeated
     * local variable names separate.
     */
    private static boolean Dispatch_ISupplyRatingProtocol(SupplyProtocol.ISupplyProtocol sdkprotocol, CISApiMessage message) {
        if (sdkprotocol instanceof SupplyProtocol.ISupplyRatingProtocol) {
            SupplyProtocol.ISupplyRatingProtocol protocol = (SupplyProtocol.ISupplyRatingProtocol) sdkprotocol;
            String method = message.Method;
            switch (method) {
                case "Rating_LaunchInGameRating": {
                    String appId = message.getPropertyString("appId");
                    // RatingPlatform.fromInteger returns null for any integer outside 1 to 3, for
                    // example 0, and that null is passed to the handler unchanged.
                    SupplyProtocol.RatingPlatform platform = SupplyProtocol.RatingPlatform.fromInteger(message.getPropertyInt("platform"));
                    protocol.Receive_Rating_LaunchInGameRating(appId, platform);
                    break;
                }
                case "Rating_LaunchPlatformRating": {
                    String appId = message.getPropertyString("appId");
                    SupplyProtocol.RatingPlatform platform = SupplyProtocol.RatingPlatform.fromInteger(message.getPropertyInt("platform"));
                    protocol.Receive_Rating_LaunchPlatformRating(appId, platform);
                    break;
                }
                default:
                    break;
            }
        }

        return false;
    }

    /**
     * The platform is converted the same way as in the launch methods, so an unknown integer
     * reaches the handler as null here too.
     */
    private static CISApiMessage DispatchCall_ISupplyRatingProtocol(SupplyProtocol.ISupplyProtocol sdkprotocol, CISApiMessage message) {
        if (sdkprotocol instanceof SupplyProtocol.ISupplyRatingProtocol) {
            SupplyProtocol.ISupplyRatingProtocol protocol = (SupplyProtocol.ISupplyRatingProtocol) sdkprotocol;
            String method = message.Method;
            if (method.equals("Rating_IsSupportInGameRating")) {
                SupplyProtocol.RatingPlatform platform = SupplyProtocol.RatingPlatform.fromInteger(message.getPropertyInt("platform"));
                return protocol.Receive_Rating_IsSupportInGameRating(platform);
            }
        }

        return null;
    }

    /**
     * Posts the picked-image result wrapped in APIResult. Unlike most senders in this class, image
     * is passed to putProperty without a null check.
     */
    public static void Send_Image_PickImageRet(APIResult<CISImageInfo> image) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "Image_PickImageRet");
        message.putProperty("image", image);
        CISApiDispatcher.SendMessage(message);
    }

    /**
     * Posts the outcome of Receive_Image_SaveImage, with a String payload inside APIResult under
     * the key result.
     */
    public static void Send_Image_SaveImageRet(APIResult<String> result) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "Image_SaveImageRet");
        message.putProperty("result", result);
        CISApiDispatcher.SendMessage(message);
    }

    /**
     * Takes an APIResult with no payload type. Unlike the stop and display senders, it leaves ret
     * out of the message when it is null.
     */
    public static void Send_Image_StartRecordingRet(APIResult ret) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "Image_StartRecordingRet");
        if (ret != null) {
            message.putProperty("ret", ret);
        }

        CISApiDispatcher.SendMessage(message);
    }

    /**
     * Stored under ret rather than image, as in Send_Image_DisplayRecordedRet, so receivers of
     * these two messages read the same key.
     */
    public static void Send_Image_StopRecordingRet(APIResult<CISImageInfo> image) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "Image_StopRecordingRet");
        message.putProperty("ret", image);
        CISApiDispatcher.SendMessage(message);
    }

    public static void Send_Image_DisplayRecordedRet(APIResult<CISImageInfo> image) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "Image_DisplayRecordedRet");
        message.putProperty("ret", image);
        CISApiDispatcher.SendMessage(message);
    }

    /**
     * Wraps an Integer status code in APIResult and stores it under status.
     */
    public static void Send_Image_RequirePhotoPermissionRet(APIResult<Integer> status) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "Image_RequirePhotoPermissionRet");
        message.putProperty("status", status);
        CISApiDispatcher.SendMessage(message);
    }

    /**
     * Every image operation here is one-way, and Image_SaveImage is the only case that reads a
     * property. Results for picking, recording, display and permission come back later through the
     * Send_Image_ methods above.
     */
    private static boolean Dispatch_ISupplyImageProtocol(SupplyProtocol.ISupplyProtocol sdkprotocol, CISApiMessage message) {
        if (sdkprotocol instanceof SupplyProtocol.ISupplyImageProtocol) {
            SupplyProtocol.ISupplyImageProtocol protocol = (SupplyProtocol.ISupplyImageProtocol) sdkprotocol;
            String method = message.Method;
            switch (method) {
                case "Image_PickImage":
                    protocol.Receive_Image_PickImage();
                    break;
                case "Image_StartRecording":
                    protocol.Receive_Image_StartRecording();
                    break;
                case "Image_StopRecording":
                    protocol.Receive_Image_StopRecording();
                    break;
                case "Image_DisplayRecorded":
                    protocol.Receive_Image_DisplayRecorded();
                    break;
                case "Image_SaveImage":
                    // filePath is declared in a case without braces, so its name stays in scope
                    // for the rest of this switch.
                    String filePath = message.getPropertyString("filePath");
                    protocol.Receive_Image_SaveImage(filePath);
                    break;
                case "Image_DiscardRecorded":
                    protocol.Receive_Image_DiscardRecorded();
                    break;
                case "Image_RequirePhotoPermission":
                    protocol.Receive_Image_RequirePhotoPermission();
                    break;
                default:
                    break;
            }
        }

        return false;
    }

    /**
     * Has no call cases. For a handler with this capability it only checks that message.Method is
     * non-null, throwing NullPointerException otherwise, and it returns null so the call chain
     * continues.
     */
    private static CISApiMessage DispatchCall_ISupplyImageProtocol(SupplyProtocol.ISupplyProtocol sdkprotocol, CISApiMessage message) {
        if (sdkprotocol instanceof SupplyProtocol.ISupplyImageProtocol) {
            SupplyProtocol.ISupplyImageProtocol protocol = (SupplyProtocol.ISupplyImageProtocol) sdkprotocol;
            Objects.requireNonNull(message.Method);
        }

        return null;
    }

    /**
     * Posts a Screenshot_OnScreenshotEvent message with the path, or with no path key when path is
     * null. It is the outgoing counterpart of the Screenshot_Register message handled below.
     */
    public static void Send_Screenshot_OnScreenshotEvent(String path) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "Screenshot_OnScreenshotEvent");
        if (path != null) {
            message.putProperty("path", path);
        }

        CISApiDispatcher.SendMessage(message);
    }

    /**
     * Screenshot_Register passes no properties to the handler.
     */
    private static boolean Dispatch_ISupplyScreenshotProtocol(SupplyProtocol.ISupplyProtocol sdkprotocol, CISApiMessage message) {
        if (sdkprotocol instanceof SupplyProtocol.ISupplyScreenshotProtocol) {
            SupplyProtocol.ISupplyScreenshotProtocol protocol = (SupplyProtocol.ISupplyScreenshotProtocol) sdkprotocol;
            String method = message.Method;
            if (method.equals("Screenshot_Register")) {
                protocol.Receive_Screenshot_Register();
            }
        }

        return false;
    }

    /**
     * Has no call cases. For a handler with this capability it only null-checks message.Method,
     * and it always returns null.
     */
    private static CISApiMessage DispatchCall_ISupplyScreenshotProtocol(SupplyProtocol.ISupplyProtocol sdkprotocol, CISApiMessage message) {
        if (sdkprotocol instanceof SupplyProtocol.ISupplyScreenshotProtocol) {
            SupplyProtocol.ISupplyScreenshotProtocol protocol = (SupplyProtocol.ISupplyScreenshotProtocol) sdkprotocol;
            Objects.requireNonNull(message.Method);
        }

        return null;
    }

    /**
     * Reply for LocalNotification_HasLocalNotificationPermission, with the boolean under
     * permission. This is the only local-notification method answered as a call.
     */
    public static CISApiMessage Ret_LocalNotification_HasLocalNotificationPermissionRet(boolean permission) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "ret");
        message.putProperty("permission", permission);
        return message;
    }

    /**
     * Register and CleanAllNotifications take no arguments. ScheduleNotification builds a
     * CISLocalNotificationData from the data property before handing it on.
     */
    private static boolean Dispatch_ISupplyLocalNotificationProtocol(SupplyProtocol.ISupplyProtocol sdkprotocol, CISApiMessage message) {
        if (sdkprotocol instanceof SupplyProtocol.ISupplyLocalNotificationProtocol) {
            SupplyProtocol.ISupplyLocalNotificationProtocol protocol = (SupplyProtocol.ISupplyLocalNotificationProtocol) sdkprotocol;
            String method = message.Method;
            switch (method) {
                case "LocalNotification_CleanAllNotifications":
                    protocol.Receive_LocalNotification_CleanAllNotifications();
                    break;
                case "LocalNotification_RegisterNotification":
                    protocol.Receive_LocalNotification_RegisterNotification();
                    break;
                case "LocalNotification_ScheduleNotification":
                    // The cast matches the class passed to getProperty, and the resulting object
                    // goes to the handler without further checks.
                    CISLocalNotificationData data = (CISLocalNotificationData) message.getProperty("data", CISLocalNotificationData.class);
                    protocol.Receive_LocalNotification_ScheduleNotification(data);
                    break;
                default:
                    break;
            }
        }

        return false;
    }

    /**
     * Answers only LocalNotification_HasLocalNotificationPermission, returning the handler's
     * reply. Ret_LocalNotification_HasLocalNotificationPermissionRet builds a reply of that form.
     */
    private static CISApiMessage DispatchCall_ISupplyLocalNotificationProtocol(SupplyProtocol.ISupplyProtocol sdkprotocol, CISApiMessage message) {
        if (sdkprotocol instanceof SupplyProtocol.ISupplyLocalNotificationProtocol) {
            SupplyProtocol.ISupplyLocalNotificationProtocol protocol = (SupplyProtocol.ISupplyLocalNotificationProtocol) sdkprotocol;
            String method = message.Method;
            if (method.equals("LocalNotification_HasLocalNotificationPermission")) {
                return protocol.Receive_LocalNotification_HasLocalNotificationPermission();
            }
        }

        return null;
    }

    /**
     * orientation is passed on as a raw int; no enum in this class maps it.
     */
    private static boolean Dispatch_ISupplyTapTapForumProtocol(SupplyProtocol.ISupplyProtocol sdkprotocol, CISApiMessage message) {
        if (sdkprotocol instanceof SupplyProtocol.ISupplyTapTapForumProtocol) {
            SupplyProtocol.ISupplyTapTapForumProtocol protocol = (SupplyProtocol.ISupplyTapTapForumProtocol) sdkprotocol;
            String method = message.Method;
            if (method.equals("TapTapForum_OpenTapTapForum")) {
                int orientation = message.getPropertyInt("orientation");
                protocol.Receive_TapTapForum_OpenTapTapForum(orientation);
            }
        }

        return false;
    }

    /**
     * Has no call cases. For a handler with this capability it only null-checks message.Method,
     * and it always returns null.
     */
    private static CISApiMessage DispatchCall_ISupplyTapTapForumProtocol(SupplyProtocol.ISupplyProtocol sdkprotocol, CISApiMessage message) {
        if (sdkprotocol instanceof SupplyProtocol.ISupplyTapTapForumProtocol) {
            SupplyProtocol.ISupplyTapTapForumProtocol protocol = (SupplyProtocol.ISupplyTapTapForumProtocol) sdkprotocol;
            Objects.requireNonNull(message.Method);
        }

        return null;
    }

    /**
     * resultCode is sent as a plain int. AntiAddictionResultCode lists the codes this class names,
     * for example PAY_LIMIT as 1025, and its fromInteger turns a received code back into the
     * constant, or into null for any other number.
     */
    public static void Send_TapTapAntiAddiction_AntiAddicCallBackRet(int resultCode, String msg) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "TapTapAntiAddiction_AntiAddicCallBackRet");
        message.putProperty("resultCode", resultCode);
        if (msg != null) {
            message.putProperty("msg", msg);
        }

        CISApiDispatcher.SendMessage(message);
    }

    /**
     * Reply for TapTapAntiAddiction_GetUserType, with an APIResult<Integer> stored under userType.
     */
    public static CISApiMessage Ret_TapTapAntiAddiction_GetUserTypeRet(APIResult<Integer> userType) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "ret");
        message.putProperty("userType", userType);
        return message;
    }

    /**
     * PaySuccess and CheckPayLimit both read amount as an int, each inside its own braces;
     * CheckState reads nothing.
     */
    private static boolean Dispatch_ISupplyTapTapAntiAddictionProtocol(SupplyProtocol.ISupplyProtocol sdkprotocol, CISApiMessage message) {
        if (sdkprotocol instanceof SupplyProtocol.ISupplyTapTapAntiAddictionProtocol) {
            SupplyProtocol.ISupplyTapTapAntiAddictionProtocol protocol = (SupplyProtocol.ISupplyTapTapAntiAddictionProtocol) sdkprotocol;
            String method = message.Method;
            switch (method) {
                case "TapTapAntiAddiction_PaySuccess": {
                    int amount = message.getPropertyInt("amount");
                    protocol.Receive_TapTapAntiAddiction_PaySuccess(amount);
                    break;
                }
                case "TapTapAntiAddiction_CheckPayLimit": {
                    int amount = message.getPropertyInt("amount");
                    protocol.Receive_TapTapAntiAddiction_CheckPayLimit(amount);
                    break;
                }
                case "TapTapAntiAddiction_CheckState":
                    protocol.Receive_TapTapAntiAddiction_CheckState();
                    break;
                default:
                    break;
            }
        }

        return false;
    }

    /**
     * TapTapAntiAddiction_GetUserType is the only anti-addiction call, and the handler returns its
     * reply directly.
     */
    private static CISApiMessage DispatchCall_ISupplyTapTapAntiAddictionProtocol(SupplyProtocol.ISupplyProtocol sdkprotocol, CISApiMessage message) {
        if (sdkprotocol instanceof SupplyProtocol.ISupplyTapTapAntiAddictionProtocol) {
            SupplyProtocol.ISupplyTapTapAntiAddictionProtocol protocol = (SupplyProtocol.ISupplyTapTapAntiAddictionProtocol) sdkprotocol;
            String method = message.Method;
            if (method.equals("TapTapAntiAddiction_GetUserType")) {
                return protocol.Receive_TapTapAntiAddiction_GetUserType();
            }
        }

        return null;
    }

    /**
     * Forwards the map under the key hashtable, the same key that WebView_Open reads, and leaves
     * it out when null.
     */
    public static void Send_WebView_OnClose(HashMap hashtable) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "WebView_OnClose");
        if (hashtable != null) {
            message.putProperty("hashtable", hashtable);
        }

        CISApiDispatcher.SendMessage(message);
    }

    /**
     * Reply for WebView_IsSupported, with the boolean under supported.
     */
    public static CISApiMessage Ret_WebView_IsSupportedRet(boolean supported) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "ret");
        message.putProperty("supported", supported);
        return message;
    }

    /**
     * Reply for WebView_GetScreenSize. width and height go out as floats, the same type
     * WebViewFrameConfig uses for its frame.
     */
    public static CISApiMessage Ret_WebView_GetScreenSizeRet(float width, float height) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "ret");
        message.putProperty("width", width);
        message.putProperty("height", height);
        return message;
    }

    /**
     * WebView_Open reads url, the hashtable map and a frame config. WebView_Show reads only the
     * config, and WebView_Hide reads nothing.
     */
    private static boolean Dispatch_ISupplyWebViewProtocol(SupplyProtocol.ISupplyProtocol sdkprotocol, CISApiMessage message) {
        if (sdkprotocol instanceof SupplyProtocol.ISupplyWebViewProtocol) {
            SupplyProtocol.ISupplyWebViewProtocol protocol = (SupplyProtocol.ISupplyWebViewProtocol) sdkprotocol;
            String method = message.Method;
            switch (method) {
                case "WebView_Hide":
                    protocol.Receive_WebView_Hide();
                    break;
                case "WebView_Open": {
                    String url = message.getPropertyString("url");
                    HashMap hashtable = (HashMap) message.getProperty("hashtable", HashMap.class);
                    // config is built from the message as a WebViewFrameConfig, whose style is a
                    // WebViewStyle and whose position and size are floats.
                    WebViewFrameConfig config = (WebViewFrameConfig) message.getProperty("config", WebViewFrameConfig.class);
                    protocol.Receive_WebView_Open(url, hashtable, config);
                    break;
                }
                case "WebView_Show": {
                    WebViewFrameConfig config = (WebViewFrameConfig) message.getProperty("config", WebViewFrameConfig.class);
                    protocol.Receive_WebView_Show(config);
                    break;
                }
                default:
                    break;
            }
        }

        return false;
    }

    /**
     * Answers both webview calls, screen size and support, by returning the handler's reply. The
     * Ret_WebView_ builders above build replies of that form.
     */
    private static CISApiMessage DispatchCall_ISupplyWebViewProtocol(SupplyProtocol.ISupplyProtocol sdkprotocol, CISApiMessage message) {
        if (sdkprotocol instanceof SupplyProtocol.ISupplyWebViewProtocol) {
            SupplyProtocol.ISupplyWebViewProtocol protocol = (SupplyProtocol.ISupplyWebViewProtocol) sdkprotocol;
            String method = message.Method;
            switch (method) {
                case "WebView_GetScreenSize":
                    return protocol.Receive_WebView_GetScreenSize();
                case "WebView_IsSupported":
                    return protocol.Receive_WebView_IsSupported();
                default:
                    break;
            }
        }

        return null;
    }

    /**
     * Posts the outcome of Receive_GameSvc_LocalPlayerAuth under result, and leaves result out
     * when res is null.
     */
    public static void Send_GameSvc_LocalPlayerAuthResult(APIResult res) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "GameSvc_LocalPlayerAuthResult");
        if (res != null) {
            message.putProperty("result", res);
        }

        CISApiDispatcher.SendMessage(message);
    }

    /**
     * Sends the achievement list under achievements, and leaves the key out when the list is null.
     */
    public static void Send_GameSvc_LoadAchievementResult(ArrayList<CISGameSvcAchievement> achievements) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "GameSvc_LoadAchievementResult");
        if (achievements != null) {
            message.putProperty("achievements", achievements);
        }

        CISApiDispatcher.SendMessage(message);
    }

    /**
     * Sends the achievement descriptions under descs, and omits the key when the list is null.
     */
    public static void Send_GameSvc_LoadAchievementDescResult(ArrayList<CISGameSvcAchievementDesc> descs) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "GameSvc_LoadAchievementDescResult");
        if (descs != null) {
            message.putProperty("descs", descs);
        }

        CISApiDispatcher.SendMessage(message);
    }

    /**
     * Posts the progress-report outcome under result. The score-report sender below uses the same
     * key, so the two are told apart only by method name.
     */
    public static void Send_GameSvc_ReportProgressResult(APIResult res) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "GameSvc_ReportProgressResult");
        if (res != null) {
            message.putProperty("result", res);
        }

        CISApiDispatcher.SendMessage(message);
    }

    /**
     * Posts the score-report outcome under result, and omits the key when res is null.
     */
    public static void Send_GameSvc_ReportScoreResult(APIResult res) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "GameSvc_ReportScoreResult");
        if (res != null) {
            message.putProperty("result", res);
        }

        CISApiDispatcher.SendMessage(message);
    }

    /**
     * The list is sent under the key scores, not under the parameter's name, and is omitted when
     * null.
     */
    public static void Send_GameSvc_LoadScoresResult(ArrayList<CISGameSvcLeaderBoardScore> scoreLoadResult) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "GameSvc_LoadScoresResult");
        if (scoreLoadResult != null) {
            message.putProperty("scores", scoreLoadResult);
        }

        CISApiDispatcher.SendMessage(message);
    }

    /**
     * impl is sent under the key protocol, not impl, and is omitted when null.
     */
    public static void Send_GameSvc_RegisterImpl(String impl) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "GameSvc_RegisterImpl");
        if (impl != null) {
            message.putProperty("protocol", impl);
        }

        CISApiDispatcher.SendMessage(message);
    }

    /**
     * Reply for GameSvc_IsPlayerAuthenticated. The boolean is stored under result, the same key
     * the Send_GameSvc_ result messages use for their APIResult.
     */
    public static CISApiMessage Ret_GameSvc_IsPlayerAuthenticatedRet(boolean res) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "ret");
        message.putProperty("result", res);
        return message;
    }

    /**
     * Each case reads its own typed properties. ReportScore reads a long score and a
     * leaderboardId, ShowLeaderBoardUI a leaderboardIdentifier, LoadScores a CISGameSvcLeaderBoard
     * object, and ReportProgress an achievementId with a double progress. The remaining cases read
     * nothing.
     */
    private static boolean Dispatch_ISupplyGameSvcProtocol(SupplyProtocol.ISupplyProtocol sdkprotocol, CISApiMessage message) {
        if (sdkprotocol instanceof SupplyProtocol.ISupplyGameSvcProtocol) {
            SupplyProtocol.ISupplyGameSvcProtocol protocol = (SupplyProtocol.ISupplyGameSvcProtocol) sdkprotocol;
            String method = message.Method;
            switch (method) {
                case "GameSvc_ReportScore": {
                    // score is read as a long, matching Receive_GameSvc_ReportScore and the long
                    // value field of CISGameSvcLeaderBoardScore.
                    long score = message.getPropertyLong("score");
                    String leaderboardId = message.getPropertyString("leaderboardId");
                    protocol.Receive_GameSvc_ReportScore(score, leaderboardId);
                    break;
                }
                case "GameSvc_ShowLeaderBoardUI": {
                    String leaderboardIdentifier = message.getPropertyString("leaderboardIdentifier");
                    protocol.Receive_GameSvc_ShowLeaderBoardUI(leaderboardIdentifier);
                    break;
                }
                case "GameSvc_LocalPlayerAuth":
                    protocol.Receive_GameSvc_LocalPlayerAuth();
                    break;
                case "GameSvc_LoadAchievementDesc":
                    protocol.Receive_GameSvc_LoadAchievementDesc();
                    break;
                case "GameSvc_LoadAchievement":
                    protocol.Receive_GameSvc_LoadAchievement();
                    break;
                case "GameSvc_ShowAchievementsUI":
                    protocol.Receive_GameSvc_ShowAchievementsUI();
                    break;
                case "GameSvc_LoadScores": {
                    // The leaderboard object carries the ID together with its time-scope and
                    // user-scope enums, so the handler receives all three in one argument.
                    CISGameSvcLeaderBoard leaderboard = (CISGameSvcLeaderBoard) message.getProperty("leaderboard", CISGameSvcLeaderBoard.class);
                    protocol.Receive_GameSvc_LoadScores(leaderboard);
                    break;
                }
                case "GameSvc_ReportProgress": {
                    String achievementId = message.getPropertyString("achievementId");
                    double progress = message.getPropertyDouble("progress");
                    protocol.Receive_GameSvc_ReportProgress(achievementId, progress);
                    break;
                }
                default:
                    break;
            }
        }

        return false;
    }

    /**
     * GameSvc_IsPlayerAuthenticated is the only game-service call.
     * Ret_GameSvc_IsPlayerAuthenticatedRet builds a reply of the form it returns.
     */
    private static CISApiMessage DispatchCall_ISupplyGameSvcProtocol(SupplyProtocol.ISupplyProtocol sdkprotocol, CISApiMessage message) {
        if (sdkprotocol instanceof SupplyProtocol.ISupplyGameSvcProtocol) {
            SupplyProtocol.ISupplyGameSvcProtocol protocol = (SupplyProtocol.ISupplyGameSvcProtocol) sdkprotocol;
            String method = message.Method;
            if (method.equals("GameSvc_IsPlayerAuthenticated")) {
                return protocol.Receive_GameSvc_IsPlayerAuthenticated();
            }
        }

        return null;
    }

    /**
     * The state travels as a CISKeyboardListenState inside APIResult, for example Show with value
     * 1 or Hide with value 2.
     */
    public static void Send_Keyboard_OnKeyboardEvent(APIResult<SupplyProtocol.CISKeyboardListenState> state) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "Keyboard_OnKeyboardEvent");
        message.putProperty("state", state);
        CISApiDispatcher.SendMessage(message);
    }

    /**
     * Keyboard_Register carries the boolean bListen, read with getPropertyBool and passed to the
     * handler unchanged.
     */
    private static boolean Dispatch_ISupplyKeyboardProtocol(SupplyProtocol.ISupplyProtocol sdkprotocol, CISApiMessage message) {
        if (sdkprotocol instanceof SupplyProtocol.ISupplyKeyboardProtocol) {
            SupplyProtocol.ISupplyKeyboardProtocol protocol = (SupplyProtocol.ISupplyKeyboardProtocol) sdkprotocol;
            String method = message.Method;
            if (method.equals("Keyboard_Register")) {
                boolean bListen = message.getPropertyBool("bListen");
                protocol.Receive_Keyboard_Register(bListen);
            }
        }

        return false;
    }

    /**
     * Has no call cases. For a handler with this capability it only null-checks message.Method,
     * and it returns null so the call chain continues.
     */
    private static CISApiMessage DispatchCall_ISupplyKeyboardProtocol(SupplyProtocol.ISupplyProtocol sdkprotocol, CISApiMessage message) {
        if (sdkprotocol instanceof SupplyProtocol.ISupplyKeyboardProtocol) {
            SupplyProtocol.ISupplyKeyboardProtocol protocol = (SupplyProtocol.ISupplyKeyboardProtocol) sdkprotocol;
            Objects.requireNonNull(message.Method);
        }

        return null;
    }

    /**
     * Reply for GetOAID. Each of the three id builders stores its APIResult under a key equal to
     * the id's name, OAID here.
     */
    public static CISApiMessage Ret_GetOAIDRet(APIResult<String> OAID) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "ret");
        message.putProperty("OAID", OAID);
        return message;
    }

    /**
     * Reply for GetAAID, stored under the key AAID.
     */
    public static CISApiMessage Ret_GetAAIDRet(APIResult<String> AAID) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "ret");
        message.putProperty("AAID", AAID);
        return message;
    }

    /**
     * Reply for GetVAID, stored under the key VAID.
     */
    public static CISApiMessage Ret_GetVAIDRet(APIResult<String> VAID) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "ret");
        message.putProperty("VAID", VAID);
        return message;
    }

    /**
     * Has no one-way cases. For a handler with this capability it only null-checks message.Method,
     * then returns false.
     */
    private static boolean Dispatch_ISupplyMSAAndroidIdsProtocol(SupplyProtocol.ISupplyProtocol sdkprotocol, CISApiMessage message) {
        if (sdkprotocol instanceof SupplyProtocol.ISupplyMSAAndroidIdsProtocol) {
            SupplyProtocol.ISupplyMSAAndroidIdsProtocol protocol = (SupplyProtocol.ISupplyMSAAndroidIdsProtocol) sdkprotocol;
            Objects.requireNonNull(message.Method);
        }

        return false;
    }

    /**
     * Maps GetAAID, GetOAID and GetVAID to the handler. An unknown name and a handler without the
     * capability both return null, so the chain moves on.
     */
    private static CISApiMessage DispatchCall_ISupplyMSAAndroidIdsProtocol(SupplyProtocol.ISupplyProtocol sdkprotocol, CISApiMessage message) {
        if (sdkprotocol instanceof SupplyProtocol.ISupplyMSAAndroidIdsProtocol) {
            SupplyProtocol.ISupplyMSAAndroidIdsProtocol protocol = (SupplyProtocol.ISupplyMSAAndroidIdsProtocol) sdkprotocol;
            String method = message.Method;
            switch (method) {
                case "GetAAID":
                    return protocol.Receive_GetAAID();
                case "GetOAID":
                    return protocol.Receive_GetOAID();
                case "GetVAID":
                    return protocol.Receive_GetVAID();
                default:
                    return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Reply for ScreenFit_GetStatusHeight, with an int under statusHeight.
     */
    public static CISApiMessage Ret_ScreenFit_GetStatusHeightRet(int statusHeight) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "ret");
        message.putProperty("statusHeight", statusHeight);
        return message;
    }

    /**
     * Reply for ScreenFit_GetNotchHeight, with an int under notchHeight.
     */
    public static CISApiMessage Ret_ScreenFit_GetNotchHeightRet(int notchHeight) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "ret");
        message.putProperty("notchHeight", notchHeight);
        return message;
    }

    /**
     * Reply for ScreenFit_GetFullScreenState, using the same key, bFullScreen, that
     * ScreenFit_SetFullScreen reads.
     */
    public static CISApiMessage Ret_ScreenFit_GetFullScreenStateRet(boolean bFullScreen) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "ret");
        message.putProperty("bFullScreen", bFullScreen);
        return message;
    }

    /**
     * ScreenFit_SetFullScreen is the only one-way screen-fit method; the current state is queried
     * with the ScreenFit_GetFullScreenState call instead.
     */
    private static boolean Dispatch_ISupplyAndroidScreenFitProtocol(SupplyProtocol.ISupplyProtocol sdkprotocol, CISApiMessage message) {
        if (sdkprotocol instanceof SupplyProtocol.ISupplyAndroidScreenFitProtocol) {
            SupplyProtocol.ISupplyAndroidScreenFitProtocol protocol = (SupplyProtocol.ISupplyAndroidScreenFitProtocol) sdkprotocol;
            String method = message.Method;
            if (method.equals("ScreenFit_SetFullScreen")) {
                boolean bFullScreen = message.getPropertyBool("bFullScreen");
                protocol.Receive_ScreenFit_SetFullScreen(bFullScreen);
            }
        }

        return false;
    }

    /**
     * Answers the three screen-fit getter calls. An unknown name or a handler without the
     * capability yields null.
     */
    private static CISApiMessage DispatchCall_ISupplyAndroidScreenFitProtocol(SupplyProtocol.ISupplyProtocol sdkprotocol, CISApiMessage message) {
        if (sdkprotocol instanceof SupplyProtocol.ISupplyAndroidScreenFitProtocol) {
            SupplyProtocol.ISupplyAndroidScreenFitProtocol protocol = (SupplyProtocol.ISupplyAndroidScreenFitProtocol) sdkprotocol;
            String method = message.Method;
            switch (method) {
                case "ScreenFit_GetStatusHeight":
                    return protocol.Receive_ScreenFit_GetStatusHeight();
                case "ScreenFit_GetNotchHeight":
                    return protocol.Receive_ScreenFit_GetNotchHeight();
                case "ScreenFit_GetFullScreenState":
                    return protocol.Receive_ScreenFit_GetFullScreenState();
                default:
                    return null;
            }
        } else {
            return null;
        }
    }

    /**
     * The type integer goes through AppPreferenceType.fromInteger, so any value outside 0 to 4
     * reaches the handler as null.
     */
    private static boolean Dispatch_IAppPreferenceProtocol(SupplyProtocol.ISupplyProtocol sdkprotocol, CISApiMessage message) {
        if (sdkprotocol instanceof SupplyProtocol.IAppPreferenceProtocol) {
            SupplyProtocol.IAppPreferenceProtocol protocol = (SupplyProtocol.IAppPreferenceProtocol) sdkprotocol;
            String method = message.Method;
            if (method.equals("AppPreference_OpenPage")) {
                SupplyProtocol.AppPreferenceType type = SupplyProtocol.AppPreferenceType.fromInteger(message.getPropertyInt("type"));
                protocol.Receive_AppPreference_OpenPage(type);
            }
        }

        return false;
    }

    /**
     * Has no call cases. For a handler with this capability it only null-checks message.Method,
     * and it returns null.
     */
    private static CISApiMessage DispatchCall_IAppPreferenceProtocol(SupplyProtocol.ISupplyProtocol sdkprotocol, CISApiMessage message) {
        if (sdkprotocol instanceof SupplyProtocol.IAppPreferenceProtocol) {
            SupplyProtocol.IAppPreferenceProtocol protocol = (SupplyProtocol.IAppPreferenceProtocol) sdkprotocol;
            Objects.requireNonNull(message.Method);
        }

        return null;
    }

    /**
     * Reply for PAD_GetAssetLocation, wrapping a CISAssetLocation, which holds a path with a long
     * offset and size.
     */
    public static CISApiMessage Ret_PAD_GetAssetLocationRet(APIResult<CISAssetLocation> assetLocation) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "ret");
        message.putProperty("assetLocation", assetLocation);
        return message;
    }

    /**
     * Has no one-way cases. For a handler with this capability it only null-checks message.Method,
     * then returns false.
     */
    private static boolean Dispatch_IPADProtocol(SupplyProtocol.ISupplyProtocol sdkprotocol, CISApiMessage message) {
        if (sdkprotocol instanceof SupplyProtocol.IPADProtocol) {
            SupplyProtocol.IPADProtocol protocol = (SupplyProtocol.IPADProtocol) sdkprotocol;
            Objects.requireNonNull(message.Method);
        }

        return false;
    }

    /**
     * Passes packName and assetName to the handler and returns its reply;
     * Ret_PAD_GetAssetLocationRet builds a reply of that form.
     */
    private static CISApiMessage DispatchCall_IPADProtocol(SupplyProtocol.ISupplyProtocol sdkprotocol, CISApiMessage message) {
        if (sdkprotocol instanceof SupplyProtocol.IPADProtocol) {
            SupplyProtocol.IPADProtocol protocol = (SupplyProtocol.IPADProtocol) sdkprotocol;
            String method = message.Method;
            if (method.equals("PAD_GetAssetLocation")) {
                String packName = message.getPropertyString("packName");
                String assetName = message.getPropertyString("assetName");
                return protocol.Receive_PAD_GetAssetLocation(packName, assetName);
            }
        }

        return null;
    }

    /**
     * Posts the step-count result, an APIResult<Integer> under ret. The method name string must
     * match what the receiving side listens for character by character.
     */
    public static void Send_HealthKit_RequestStepCounthRet(APIResult<Integer> ret) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "HealthKit_RequestStepCounthRet");
        message.putProperty("ret", ret);
        CISApiDispatcher.SendMessage(message);
    }

    /**
     * Posts the permission-check outcome as an APIResult<Boolean> under ret.
     */
    public static void Send_HealthKit_CheckPermssionRet(APIResult<Boolean> ret) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "HealthKit_CheckPermssionRet");
        message.putProperty("ret", ret);
        CISApiDispatcher.SendMessage(message);
    }

    /**
     * Posts the permission-request outcome under ret, the same key as the check result above.
     */
    public static void Send_HealthKit_RequirePermssionRet(APIResult<Boolean> ret) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "HealthKit_RequirePermssionRet");
        message.putProperty("ret", ret);
        CISApiDispatcher.SendMessage(message);
    }

    /**
     * RequestStepCount reads start_time and end_time as longs; these are the only snake_case
     * property keys in this class. Its case has no braces, so startTime and endTime stay in scope
     * for the rest of the switch.
     */
    private static boolean Dispatch_IHealthKitProtocol(SupplyProtocol.ISupplyProtocol sdkprotocol, CISApiMessage message) {
        if (sdkprotocol instanceof SupplyProtocol.IHealthKitProtocol) {
            SupplyProtocol.IHealthKitProtocol protocol = (SupplyProtocol.IHealthKitProtocol) sdkprotocol;
            String method = message.Method;
            switch (method) {
                case "HealthKit_CheckPermssion":
                    protocol.Receive_HealthKit_CheckPermssion();
                    break;
                case "HealthKit_RequestStepCount":
                    long startTime = message.getPropertyLong("start_time");
                    long endTime = message.getPropertyLong("end_time");
                    protocol.Receive_HealthKit_RequestStepCount(startTime, endTime);
                    break;
                case "HealthKit_RequirePermssion":
                    protocol.Receive_HealthKit_RequirePermssion();
                    break;
                default:
                    break;
            }
        }

        return false;
    }

    /**
     * Has no call cases. For a handler with this capability it only null-checks message.Method,
     * and it returns null.
     */
    private static CISApiMessage DispatchCall_IHealthKitProtocol(SupplyProtocol.ISupplyProtocol sdkprotocol, CISApiMessage message) {
        if (sdkprotocol instanceof SupplyProtocol.IHealthKitProtocol) {
            SupplyProtocol.IHealthKitProtocol protocol = (SupplyProtocol.IHealthKitProtocol) sdkprotocol;
            Objects.requireNonNull(message.Method);
        }

        return null;
    }

    /**
     * CustomerService_Open reads userId and passes it to the handler unchanged.
     */
    private static boolean Dispatch_ICustomerServiceProtocol(SupplyProtocol.ISupplyProtocol sdkprotocol, CISApiMessage message) {
        if (sdkprotocol instanceof SupplyProtocol.ICustomerServiceProtocol) {
            SupplyProtocol.ICustomerServiceProtocol protocol = (SupplyProtocol.ICustomerServiceProtocol) sdkprotocol;
            String method = message.Method;
            if (method.equals("CustomerService_Open")) {
                String userId = message.getPropertyString("userId");
                protocol.Receive_CustomerService_Open(userId);
            }
        }

        return false;
    }

    /**
     * Has no call cases. For a handler with this capability it only null-checks message.Method,
     * and it returns null.
     */
    private static CISApiMessage DispatchCall_ICustomerServiceProtocol(SupplyProtocol.ISupplyProtocol sdkprotocol, CISApiMessage message) {
        if (sdkprotocol instanceof SupplyProtocol.ICustomerServiceProtocol) {
            SupplyProtocol.ICustomerServiceProtocol protocol = (SupplyProtocol.ICustomerServiceProtocol) sdkprotocol;
            Objects.requireNonNull(message.Method);
        }

        return null;
    }

    /**
     * Posts the outcome of Twitter_IsFollowingTo as an APIResult<Boolean> under ret.
     */
    public static void Send_Twitter_IsFollowingToRet(APIResult<Boolean> ret) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "Twitter_IsFollowingToRet");
        message.putProperty("ret", ret);
        CISApiDispatcher.SendMessage(message);
    }

    /**
     * Posts the outcome of Twitter_NavigateToHomepage under ret, so the two results differ only by
     * method name.
     */
    public static void Send_Twitter_NavigateToHomepageRet(APIResult<Boolean> ret) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "Twitter_NavigateToHomepageRet");
        message.putProperty("ret", ret);
        CISApiDispatcher.SendMessage(message);
    }

    /**
     * Both methods read the target under the key id, whereas Dispatch_IFacebookProtocol reads the
     * key targetId.
     */
    private static boolean Dispatch_ITwitterProtocol(SupplyProtocol.ISupplyProtocol sdkprotocol, CISApiMessage message) {
        if (sdkprotocol instanceof SupplyProtocol.ITwitterProtocol) {
            SupplyProtocol.ITwitterProtocol protocol = (SupplyProtocol.ITwitterProtocol) sdkprotocol;
            String method = message.Method;
            switch (method) {
                case "Twitter_NavigateToHomepage": {
                    String targetId = message.getPropertyString("id");
                    protocol.Receive_Twitter_NavigateToHomepage(targetId);
                    break;
                }
                case "Twitter_IsFollowingTo": {
                    String targetId = message.getPropertyString("id");
                    protocol.Receive_Twitter_IsFollowingTo(targetId);
                    break;
                }
                default:
                    break;
            }
        }

        return false;
    }

    /**
     * Has no call cases. For a handler with this capability it only null-checks message.Method,
     * and it returns null.
     */
    private static CISApiMessage DispatchCall_ITwitterProtocol(SupplyProtocol.ISupplyProtocol sdkprotocol, CISApiMessage message) {
        if (sdkprotocol instanceof SupplyProtocol.ITwitterProtocol) {
            SupplyProtocol.ITwitterProtocol protocol = (SupplyProtocol.ITwitterProtocol) sdkprotocol;
            Objects.requireNonNull(message.Method);
        }

        return null;
    }

    /**
     * Posts the outcome of Facebook_IsLikeTo as an APIResult<Boolean> under ret.
     */
    public static void Send_Facebook_IsLikeToRet(APIResult<Boolean> ret) {
        CISApiMessage message = CISApiMessage.create(PROTOCOL, "Facebook_IsLikeToRet");
        message.putProperty("ret", ret);
        CISApiDispatcher.SendMessage(message);
    }

    /**
     * Both methods read the target from the targetId property, each inside its own braces.
     */
    private static boolean Dispatch_IFacebookProtocol(SupplyProtocol.ISupplyProtocol sdkprotocol, CISApiMessage message) {
        if (sdkprotocol instanceof SupplyProtocol.IFacebookProtocol) {
            SupplyProtocol.IFacebookProtocol protocol = (SupplyProtocol.IFacebookProtocol) sdkprotocol;
            String method = message.Method;
            switch (method) {
                case "Facebook_IsLikeTo": {
                    String targetId = message.getPropertyString("targetId");
                    protocol.Receive_Facebook_IsLikeTo(targetId);
                    break;
                }
                case "Facebook_NavigateToHomepage": {
                    String targetId = message.getPropertyString("targetId");
                    protocol.Receive_Facebook_NavigateToHomepage(targetId);
                    break;
                }
                default:
                    break;
            }
        }

        return false;
    }

    /**
     * Has no call cases. For a handler with this capability it only null-checks message.Method,
     * and it returns null.
     */
    private static CISApiMessage DispatchCall_IFacebookProtocol(SupplyProtocol.ISupplyProtocol sdkprotocol, CISApiMessage message) {
        if (sdkprotocol instanceof SupplyProtocol.IFacebookProtocol) {
            SupplyProtocol.IFacebookProtocol protocol = (SupplyProtocol.IFacebookProtocol) sdkprotocol;
            Objects.requireNonNull(message.Method);
        }

        return null;
    }

    /**
     * The three game-community methods carry no properties and go straight to the handler.
     */
    private static boolean Dispatch_ISupplyGameCommunityProtocol(SupplyProtocol.ISupplyProtocol sdkprotocol, CISApiMessage message) {
        if (sdkprotocol instanceof SupplyProtocol.ISupplyGameCommunityProtocol) {
            SupplyProtocol.ISupplyGameCommunityProtocol protocol = (SupplyProtocol.ISupplyGameCommunityProtocol) sdkprotocol;
            String method = message.Method;
            switch (method) {
                case "GameCommunityClose":
                    protocol.Receive_GameCommunityClose();
                    break;
                case "GameCommunityFetchNotification":
                    protocol.Receive_GameCommunityFetchNotification();
                    break;
                case "GameCommunityOpen":
                    protocol.Receive_GameCommunityOpen();
                    break;
                default:
                    break;
            }
        }

        return false;
    }

    /**
     * Has no call cases. For a handler with this capability it only null-checks message.Method,
     * and it returns null.
     */
    private static CISApiMessage DispatchCall_ISupplyGameCommunityProtocol(SupplyProtocol.ISupplyProtocol sdkprotocol, CISApiMessage message) {
        if (sdkprotocol instanceof SupplyProtocol.ISupplyGameCommunityProtocol) {
            SupplyProtocol.ISupplyGameCommunityProtocol protocol = (SupplyProtocol.ISupplyGameCommunityProtocol) sdkprotocol;
            Objects.requireNonNull(message.Method);
        }

        return null;
    }

    /**
     * Numbers supplementary SDK kinds from 0 to 43 with no gaps, in declaration order.
     */
    public static enum SupplementarySDKEnum {
        DummySupplementarySDKInfo(0),
        QRLaunchSupplementarySDKInfo(1),
        QRScanSupplementarySDKInfo(2),
        RatingSupplementarySDKInfo(3),
        LocaleInfoSupplementarySDKInfo(4),
        LocalNotificationSupplementarySDKInfo(5),
        ImagePickerSupplementarySDKInfo(6),
        FacebookAdvertisingSupplementarySDKInfo(7),
        QRScanLiteSupplementarySDKInfo(8),
        UGUIDialogBoxSupplementarySDKInfo(9),
        SaveImageSupplementarySDKInfo(10),
        TapjoySupplementarySDKInfo(11),
        TapTapAntiAddictionSupplementarySDKInfo(12),
        AdjustSupplementarySDKInfo(13),
        PasteboardSupplementarySDKInfo(14),
        WebViewSupplementarySDKInfo(15),
        TapTapForumSupplementarySDKInfo(16),
        MSDKSupplementarySDKInfo(17),
        LocationSupplementarySDKInfo(18),
        OBBSupplementarySDKInfo(19),
        ScreenShotSupplementarySDKInfo(20),
        ImageSupplementarySDKInfo(21),
        XcrashSupplementarySDKInfo(22),
        GMSGamesSupplementarySDKInfo(23),
        KeyboardSupplementarySDKInfo(24),
        AppleADsSupplementarySDKInfo(25),
        MSAAndroidIdsSDKInfo(26),
        AppPreferenceSupplementarySDKInfo(27),
        AndroidScreenFitSupplementarySDKInfo(28),
        ATTSupplementarySDKInfo(29),
        GameCenterSupplementarySDKInfo(30),
        PADSupplementarySDKInfo(31),
        XcodeAppExtSupplementarySDKInfo(32),
        HealthKitSupplementarySDKInfo(33),
        CustomerServiceSupplementarySDKInfo(34),
        TapTapSDKMomentSupplementarySDKInfo(35),
        GoogleHealthKitSupplementarySDKInfo(36),
        HuaweiHealthKitSupplementarySDKInfo(37),
        XiaomiHealthKitSupplementarySDKInfo(38),
        ZendeskSupplementarySDKInfo(39),
        TwitterSupplementarySDKInfo(40),
        PrivacySupplementarySDKInfo(41),
        FacebookSupplementarySDKInfo(42),
        HuaweiGameCommunitySupplementarySDKInfo(43);

        /**
         * The integer used on the wire. It is the constant given in each declaration rather than
         * ordinal(), although for this enum the two coincide.
         */
        private final int value;

        public int getValue() {
            return this.value;
        }

        private SupplementarySDKEnum(int value) {
            this.value = value;
        }

        /**
         * Maps integers through an explicit switch: fromInteger(26) returns MSAAndroidIdsSDKInfo,
         * and fromInteger(44) or any other value outside 0 to 43 returns null, which callers must
         * handle.
         */
        public static SupplyProtocol.SupplementarySDKEnum fromInteger(int value) {
            switch (value) {
                case 0:
                    return DummySupplementarySDKInfo;
                case 1:
                    return QRLaunchSupplementarySDKInfo;
                case 2:
                    return QRScanSupplementarySDKInfo;
                case 3:
                    return RatingSupplementarySDKInfo;
                case 4:
                    return LocaleInfoSupplementarySDKInfo;
                case 5:
                    return LocalNotificationSupplementarySDKInfo;
                case 6:
                    return ImagePickerSupplementarySDKInfo;
                case 7:
                    return FacebookAdvertisingSupplementarySDKInfo;
                case 8:
                    return QRScanLiteSupplementarySDKInfo;
                case 9:
                    return UGUIDialogBoxSupplementarySDKInfo;
                case 10:
                    return SaveImageSupplementarySDKInfo;
                case 11:
                    return TapjoySupplementarySDKInfo;
                case 12:
                    return TapTapAntiAddictionSupplementarySDKInfo;
                case 13:
                    return AdjustSupplementarySDKInfo;
                case 14:
                    return PasteboardSupplementarySDKInfo;
                case 15:
                    return WebViewSupplementarySDKInfo;
                case 16:
                    return TapTapForumSupplementarySDKInfo;
                case 17:
                    return MSDKSupplementarySDKInfo;
                case 18:
                    return LocationSupplementarySDKInfo;
                case 19:
                    return OBBSupplementarySDKInfo;
                case 20:
                    return ScreenShotSupplementarySDKInfo;
                case 21:
                    return ImageSupplementarySDKInfo;
                case 22:
                    return XcrashSupplementarySDKInfo;
                case 23:
                    return GMSGamesSupplementarySDKInfo;
                case 24:
                    return KeyboardSupplementarySDKInfo;
                case 25:
                    return AppleADsSupplementarySDKInfo;
                case 26:
                    return MSAAndroidIdsSDKInfo;
                case 27:
                    return AppPreferenceSupplementarySDKInfo;
                case 28:
                    return AndroidScreenFitSupplementarySDKInfo;
                case 29:
                    return ATTSupplementarySDKInfo;
                case 30:
                    return GameCenterSupplementarySDKInfo;
                case 31:
                    return PADSupplementarySDKInfo;
                case 32:
                    return XcodeAppExtSupplementarySDKInfo;
                case 33:
                    return HealthKitSupplementarySDKInfo;
                case 34:
                    return CustomerServiceSupplementarySDKInfo;
                case 35:
                    return TapTapSDKMomentSupplementarySDKInfo;
                case 36:
                    return GoogleHealthKitSupplementarySDKInfo;
                case 37:
                    return HuaweiHealthKitSupplementarySDKInfo;
                case 38:
                    return XiaomiHealthKitSupplementarySDKInfo;
                case 39:
                    return ZendeskSupplementarySDKInfo;
                case 40:
                    return TwitterSupplementarySDKInfo;
                case 41:
                    return PrivacySupplementarySDKInfo;
                case 42:
                    return FacebookSupplementarySDKInfo;
                case 43:
                    return HuaweiGameCommunitySupplementarySDKInfo;
                default:
                    return null;
            }
        }
    }

    /**
     * Values are sparse (1020, 1025, 1030 and so on), so getValue() differs from ordinal(), and
     * fromInteger(1021) returns null.
     */
    public static enum AntiAddictionResultCode {
        PAY_NO_LIMIT(1020),
        PAY_LIMIT(1025),
        TIME_LIMIT(1030),
        CHECK_SUCCESS(1040),
        NIGHT_STRICT(1050),
        SUBMIT_PAY_SUCCESS(3000),
        SUBMIT_PAY_FAIL(3500);

        private final int value;

        public int getValue() {
            return this.value;
        }

        private AntiAddictionResultCode(int value) {
            this.value = value;
        }

        public static SupplyProtocol.AntiAddictionResultCode fromInteger(int value) {
            switch (value) {
                case 1020:
                    return PAY_NO_LIMIT;
                case 1025:
                    return PAY_LIMIT;
                case 1030:
                    return TIME_LIMIT;
                case 1040:
                    return CHECK_SUCCESS;
                case 1050:
                    return NIGHT_STRICT;
                case 3000:
                    return SUBMIT_PAY_SUCCESS;
                case 3500:
                    return SUBMIT_PAY_FAIL;
                default:
                    return null;
            }
        }
    }

    /**
     * Provides the style field of WebViewFrameConfig. Its values 0 to 2 follow declaration order,
     * and any other integer gives null from fromInteger.
     */
    public static enum WebViewStyle {
        FullScreen(0),
        Popover(1),
        Custom(2);

        private final int value;

        public int getValue() {
            return this.value;
        }

        private WebViewStyle(int value) {
            this.value = value;
        }

        public static SupplyProtocol.WebViewStyle fromInteger(int value) {
            switch (value) {
                case 0:
                    return FullScreen;
                case 1:
                    return Popover;
                case 2:
                    return Custom;
                default:
                    return null;
            }
        }
    }

    /**
     * Provides CISImageInfo.source. Unknown is 0, but fromInteger returns null rather than Unknown
     * for any value outside 0 to 3.
     */
    public static enum CISImagePickerSource {
        Unknown(0),
        Photo(1),
        Camera(2),
        SaveedPhotosAlbum(3);

        private final int value;

        public int getValue() {
            return this.value;
        }

        private CISImagePickerSource(int value) {
            this.value = value;
        }

        public static SupplyProtocol.CISImagePickerSource fromInteger(int value) {
            switch (value) {
                case 0:
                    return Unknown;
                case 1:
                    return Photo;
                case 2:
                    return Camera;
                case 3:
                    return SaveedPhotosAlbum;
                default:
                    return null;
            }
        }
    }

    /**
     * Starts at 1, so getValue() is ordinal() + 1 and fromInteger(0) returns null. The rating
     * dispatch helpers pass that null straight to the handler.
     */
    public static enum RatingPlatform {
        AppStore(1),
        GooglePlay(2),
        Taptap(3);

        private final int value;

        public int getValue() {
            return this.value;
        }

        private RatingPlatform(int value) {
            this.value = value;
        }

        public static SupplyProtocol.RatingPlatform fromInteger(int value) {
            switch (value) {
                case 1:
                    return AppStore;
                case 2:
                    return GooglePlay;
                case 3:
                    return Taptap;
                default:
                    return null;
            }
        }
    }

    /**
     * Unknow is 0, matching its ordinal. An out-of-range integer gives null from fromInteger, not
     * Unknow.
     */
    public static enum CISKeyboardListenState {
        Unknow(0),
        Show(1),
        Hide(2);

        private final int value;

        public int getValue() {
            return this.value;
        }

        private CISKeyboardListenState(int value) {
            this.value = value;
        }

        public static SupplyProtocol.CISKeyboardListenState fromInteger(int value) {
            switch (value) {
                case 0:
                    return Unknow;
                case 1:
                    return Show;
                case 2:
                    return Hide;
                default:
                    return null;
            }
        }
    }

    /**
     * Used by Dispatch_IAppPreferenceProtocol to turn the type property into a constant, with
     * values running 0 to 4.
     */
    public static enum AppPreferenceType {
        Android_Notification(0),
        Android_Network(1),
        Android_Permission(2),
        Android_InstallUnKonwApp(3),
        Android_FloatingWindow(4);

        private final int value;

        public int getValue() {
            return this.value;
        }

        private AppPreferenceType(int value) {
            this.value = value;
        }

        public static SupplyProtocol.AppPreferenceType fromInteger(int value) {
            switch (value) {
                case 0:
                    return Android_Notification;
                case 1:
                    return Android_Network;
                case 2:
                    return Android_Permission;
                case 3:
                    return Android_InstallUnKonwApp;
                case 4:
                    return Android_FloatingWindow;
                default:
                    return null;
            }
        }
    }

    /**
     * Type of CISGameSvcLeaderBoard.userScope; only 0 and 1 map to constants.
     */
    public static enum CISGameSvcUserScope {
        Global(0),
        FriendsOnly(1);

        private final int value;

        public int getValue() {
            return this.value;
        }

        private CISGameSvcUserScope(int value) {
            this.value = value;
        }

        public static SupplyProtocol.CISGameSvcUserScope fromInteger(int value) {
            switch (value) {
                case 0:
                    return Global;
                case 1:
                    return FriendsOnly;
                default:
                    return null;
            }
        }
    }

    /**
     * Type of CISGameSvcLeaderBoard.timeScope; 0 to 2 map to constants and anything else gives
     * null.
     */
    public static enum CISGameSvcTimeScope {
        Today(0),
        Week(1),
        AllTime(2);

        private final int value;

        public int getValue() {
            return this.value;
        }

        private CISGameSvcTimeScope(int value) {
            this.value = value;
        }

        public static SupplyProtocol.CISGameSvcTimeScope fromInteger(int value) {
            switch (value) {
                case 0:
                    return Today;
                case 1:
                    return Week;
                case 2:
                    return AllTime;
                default:
                    return null;
            }
        }
    }

    /**
     * Type of CISGameSvcPlayer.state; values run 0 to 4 in declaration order.
     */
    public static enum CISGameSvcPlayerState {
        Online(0),
        OnlineAndAway(1),
        OnlineAndBusy(2),
        Offline(3),
        Playing(4);

        private final int value;

        public int getValue() {
            return this.value;
        }

        private CISGameSvcPlayerState(int value) {
            this.value = value;
        }

        public static SupplyProtocol.CISGameSvcPlayerState fromInteger(int value) {
            switch (value) {
                case 0:
                    return Online;
                case 1:
                    return OnlineAndAway;
                case 2:
                    return OnlineAndBusy;
                case 3:
                    return Offline;
                case 4:
                    return Playing;
                default:
                    return null;
            }
        }
    }

    /**
     * Success is 0 and the error codes start at 1001, so fromInteger returns null for every value
     * from 1 to 1000.
     */
    public static enum TwitterAPIErrorCode {
        Success(0),
        TwitterLoginError(1001),
        TwitterAPIRequestFail(1002),
        TwitterAPIReceiveError(1003),
        InvalidArugments(1004);

        private final int value;

        public int getValue() {
            return this.value;
        }

        private TwitterAPIErrorCode(int value) {
            this.value = value;
        }

        public static SupplyProtocol.TwitterAPIErrorCode fromInteger(int value) {
            switch (value) {
                case 0:
                    return Success;
                case 1001:
                    return TwitterLoginError;
                case 1002:
                    return TwitterAPIRequestFail;
                case 1003:
                    return TwitterAPIReceiveError;
                case 1004:
                    return InvalidArugments;
                default:
                    return null;
            }
        }
    }

    /**
     * Sent as the status integer by the two rating senders. Timeout is 4 here but 3 in
     * LocationQueryStatus, so status integers from the two flows cannot be read with the same
     * enum.
     */
    public static enum RatingQueryStatus {
        Success(0),
        Failed(1),
        AppRequired(2),
        SystemUnavailable(3),
        Timeout(4);

        private final int value;

        public int getValue() {
            return this.value;
        }

        private RatingQueryStatus(int value) {
            this.value = value;
        }

        public static SupplyProtocol.RatingQueryStatus fromInteger(int value) {
            switch (value) {
                case 0:
                    return Success;
                case 1:
                    return Failed;
                case 2:
                    return AppRequired;
                case 3:
                    return SystemUnavailable;
                case 4:
                    return Timeout;
                default:
                    return null;
            }
        }
    }

    /**
     * Sent as the status integer by the location senders and the country-code reply; fromInteger
     * gives null outside 0 to 3.
     */
    public static enum LocationQueryStatus {
        Success(0),
        Failed(1),
        PermissionRequired(2),
        Timeout(3);

        private final int value;

        public int getValue() {
            return this.value;
        }

        private LocationQueryStatus(int value) {
            this.value = value;
        }

        public static SupplyProtocol.LocationQueryStatus fromInteger(int value) {
            switch (value) {
                case 0:
                    return Success;
                case 1:
                    return Failed;
                case 2:
                    return PermissionRequired;
                case 3:
                    return Timeout;
                default:
                    return null;
            }
        }
    }

    /**
     * Sparse codes 0, 100, 190, 200 and 368; fromInteger returns null for any other number.
     */
    public static enum FacebookAPIErrorCode {
        Success(0),
        INVALIDP_ARAMETER(100),
        INVALID(190),
        PERMISSIONS_ERROR(200),
        DISALLOWED(368);

        private final int value;

        public int getValue() {
            return this.value;
        }

        private FacebookAPIErrorCode(int value) {
            this.value = value;
        }

        public static SupplyProtocol.FacebookAPIErrorCode fromInteger(int value) {
            switch (value) {
                case 0:
                    return Success;
                case 100:
                    return INVALIDP_ARAMETER;
                case 190:
                    return INVALID;
                case 200:
                    return PERMISSIONS_ERROR;
                case 368:
                    return DISALLOWED;
                default:
                    return null;
            }
        }
    }

    /**
     * Both methods are one-way and are reached from Dispatch_IFacebookProtocol with the targetId
     * property.
     */
    public interface IFacebookProtocol extends SupplyProtocol.ISupplyProtocol {
        void Receive_Facebook_NavigateToHomepage(String targetId);

        void Receive_Facebook_IsLikeTo(String targetId);
    }

    /**
     * Both methods are one-way and receive the id property read in Dispatch_ITwitterProtocol.
     */
    public interface ITwitterProtocol extends SupplyProtocol.ISupplyProtocol {
        void Receive_Twitter_NavigateToHomepage(String id);

        void Receive_Twitter_IsFollowingTo(String id);
    }

    /**
     * Reached from Dispatch_ICustomerServiceProtocol with the userId property.
     */
    public interface ICustomerServiceProtocol extends SupplyProtocol.ISupplyProtocol {
        void Receive_CustomerService_Open(String userId);
    }

    /**
     * startTime and endTime come from the start_time and end_time message properties. All three
     * methods are one-way, with results posted through the Send_HealthKit_ methods.
     */
    public interface IHealthKitProtocol extends SupplyProtocol.ISupplyProtocol {
        void Receive_HealthKit_RequestStepCount(long startTime, long endTime);

        void Receive_HealthKit_CheckPermssion();

        void Receive_HealthKit_RequirePermssion();
    }

    /**
     * Its only method is a call, so the implementation must return the reply message itself;
     * returning null lets the call chain run on and end with null.
     */
    public interface IPADProtocol extends SupplyProtocol.ISupplyProtocol {
        CISApiMessage Receive_PAD_GetAssetLocation(String packName, String assetName);
    }

    /**
     * The single method receives a converted AppPreferenceType, which is null when the incoming
     * integer is outside 0 to 4.
     */
    public interface IAppPreferenceProtocol extends SupplyProtocol.ISupplyProtocol {
        void Receive_AppPreference_OpenPage(SupplyProtocol.AppPreferenceType type);
    }

    /**
     * The three getters return replies directly, while SetFullScreen is one-way.
     */
    public interface ISupplyAndroidScreenFitProtocol extends SupplyProtocol.ISupplyProtocol {
        CISApiMessage Receive_ScreenFit_GetStatusHeight();

        CISApiMessage Receive_ScreenFit_GetNotchHeight();

        CISApiMessage Receive_ScreenFit_GetFullScreenState();

        void Receive_ScreenFit_SetFullScreen(boolean bFullScreen);
    }

    /**
     * All three methods are calls answered from DispatchCall_ISupplyMSAAndroidIdsProtocol, and
     * each reply is built with the matching Ret_ builder.
     */
    public interface ISupplyMSAAndroidIdsProtocol extends SupplyProtocol.ISupplyProtocol {
        CISApiMessage Receive_GetAAID();

        CISApiMessage Receive_GetVAID();

        CISApiMessage Receive_GetOAID();
    }

    /**
     * Reached only for Keyboard_Register; keyboard state changes go out through
     * Send_Keyboard_OnKeyboardEvent.
     */
    public interface ISupplyKeyboardProtocol extends SupplyProtocol.ISupplyProtocol {
        void Receive_Keyboard_Register(boolean bListen);
    }

    /**
     * Only IsPlayerAuthenticated returns a reply. The other methods are one-way, and their results
     * travel through the Send_GameSvc_ methods.
     */
    public interface ISupplyGameSvcProtocol extends SupplyProtocol.ISupplyProtocol {
        void Receive_GameSvc_LocalPlayerAuth();

        void Receive_GameSvc_ShowAchievementsUI();

        void Receive_GameSvc_LoadAchievement();

        void Receive_GameSvc_LoadAchievementDesc();

        void Receive_GameSvc_ReportProgress(String achievementId, double progress);

        void Receive_GameSvc_LoadScores(SupplyProtocol.CISGameSvcLeaderBoard leaderboard);

        void Receive_GameSvc_ReportScore(long score, String leaderboardId);

        void Receive_GameSvc_ShowLeaderBoardUI(String leaderboardIdentifier);

        CISApiMessage Receive_GameSvc_IsPlayerAuthenticated();
    }

    /**
     * Open and Show receive a frame config built from the message. IsSupported and GetScreenSize
     * are calls and must return their reply.
     */
    public interface ISupplyWebViewProtocol extends SupplyProtocol.ISupplyProtocol {
        void Receive_WebView_Open(String url, HashMap hashtable, SupplyProtocol.WebViewFrameConfig config);

        void Receive_WebView_Show(SupplyProtocol.WebViewFrameConfig config);

        void Receive_WebView_Hide();

        CISApiMessage Receive_WebView_IsSupported();

        CISApiMessage Receive_WebView_GetScreenSize();
    }

    /**
     * GetUserType is the only call; the other three methods are one-way.
     */
    public interface ISupplyTapTapAntiAddictionProtocol extends SupplyProtocol.ISupplyProtocol {
        void Receive_TapTapAntiAddiction_CheckState();

        void Receive_TapTapAntiAddiction_PaySuccess(int amount);

        void Receive_TapTapAntiAddiction_CheckPayLimit(int amount);

        CISApiMessage Receive_TapTapAntiAddiction_GetUserType();
    }

    /**
     * The orientation argument is the raw int from the orientation property.
     */
    public interface ISupplyTapTapForumProtocol extends SupplyProtocol.ISupplyProtocol {
        void Receive_TapTapForum_OpenTapTapForum(int orientation);
    }

    /**
     * All three methods are one-way and take no arguments.
     */
    public interface ISupplyGameCommunityProtocol extends SupplyProtocol.ISupplyProtocol {
        void Receive_GameCommunityOpen();

        void Receive_GameCommunityClose();

        void Receive_GameCommunityFetchNotification();
    }

    /**
     * HasLocalNotificationPermission is the only call; ScheduleNotification receives the object
     * built from the data property.
     */
    public interface ISupplyLocalNotificationProtocol extends SupplyProtocol.ISupplyProtocol {
        void Receive_LocalNotification_RegisterNotification();

        void Receive_LocalNotification_CleanAllNotifications();

        CISApiMessage Receive_LocalNotification_HasLocalNotificationPermission();

        void Receive_LocalNotification_ScheduleNotification(CISLocalNotificationData data);
    }

    /**
     * Reached only for Screenshot_Register; events go out through
     * Send_Screenshot_OnScreenshotEvent.
     */
    public interface ISupplyScreenshotProtocol extends SupplyProtocol.ISupplyProtocol {
        void Receive_Screenshot_Register();
    }

    /**
     * Every method is one-way; only SaveImage takes an argument, the filePath property.
     */
    public interface ISupplyImageProtocol extends SupplyProtocol.ISupplyProtocol {
        void Receive_Image_PickImage();

        void Receive_Image_SaveImage(String filePath);

        void Receive_Image_RequirePhotoPermission();

        void Receive_Image_StartRecording();

        void Receive_Image_StopRecording();

        void Receive_Image_DiscardRecorded();

        void Receive_Image_DisplayRecorded();
    }

    /**
     * The two launch methods are one-way, and IsSupportInGameRating is a call. All three receive a
     * platform that can be null when the integer is out of range.
     */
    public interface ISupplyRatingProtocol extends SupplyProtocol.ISupplyProtocol {
        void Receive_Rating_LaunchPlatformRating(String appId, SupplyProtocol.RatingPlatform platform);

        void Receive_Rating_LaunchInGameRating(String appId, SupplyProtocol.RatingPlatform platform);

        CISApiMessage Receive_Rating_IsSupportInGameRating(SupplyProtocol.RatingPlatform platform);
    }

    /**
     * RequestLocation is one-way, while InitLocation and GetTelephonyCountryCode are calls
     * answered through the Ret_Location_ builders.
     */
    public interface ISupplyLocationProtocol extends SupplyProtocol.ISupplyProtocol {
        void Receive_Location_RequestLocation();

        CISApiMessage Receive_Location_InitLocation();

        CISApiMessage Receive_Location_GetTelephonyCountryCode();
    }

    /**
     * SetSDKConfig receives string-to-string entries read through a Gson TypeToken; GetSDKConfig
     * is a call keyed by the key property.
     */
    public interface ISDKConfigProtocol extends SupplyProtocol.ISupplyProtocol {
        void Receive_SetSDKConfig(HashMap<String, String> config);

        CISApiMessage Receive_GetSDKConfig(String key);
    }

    /**
     * Base interface that every handler implements, and the only type RegisterProtocol accepts.
     * Dispatch detects the capability sub-interfaces with instanceof, so a handler gains a feature
     * just by implementing that feature's interface. Receive_SDKInit gets SDKInit_Supply messages,
     * and Receive_GetSDKId answers GetSDKId calls.
     */
    public interface ISupplyProtocol {
        void Receive_SDKInit(HashMap data, Defines.ProtocolCategory category);

        CISApiMessage Receive_GetSDKId(Defines.ProtocolCategory category);
    }

    /**
     * Frame settings read from the config property of WebView_Open and WebView_Show. The float
     * position and size sit beside a WebViewStyle.
     */
    public static class WebViewFrameConfig {
        public SupplyProtocol.WebViewStyle style;
        public float x;
        public float y;
        public float width;
        public float height;

        public WebViewFrameConfig() {
        }
    }

    /**
     * Player record whose state uses CISGameSvcPlayerState.
     */
    public static class CISGameSvcPlayer {
        public String playerId;
        public String userName;
        public String userNameAlias;
        public SupplyProtocol.CISGameSvcPlayerState state;

        public CISGameSvcPlayer() {
        }
    }

    /**
     * Argument of Receive_GameSvc_LoadScores, pairing a leaderboard ID with its time and user
     * scopes.
     */
    public static class CISGameSvcLeaderBoard {
        public String leaderboardID;
        public SupplyProtocol.CISGameSvcTimeScope timeScope;
        public SupplyProtocol.CISGameSvcUserScope userScope;

        public CISGameSvcLeaderBoard() {
        }
    }

    /**
     * Element type of the list sent by Send_GameSvc_LoadAchievementDescResult under descs.
     */
    public static class CISGameSvcAchievementDesc {
        public String identifier;
        public String title;
        public String unachievedDescription;
        public String image;
        public String achievedDescription;
        public int points;
        public boolean hidden;
        public boolean replayable;

        public CISGameSvcAchievementDesc() {
        }
    }

    /**
     * Element type of the list sent by Send_GameSvc_LoadAchievementResult. percentCompleted is a
     * double, the same type ReportProgress reads for progress.
     */
    public static class CISGameSvcAchievement {
        public String identifier;
        public double percentCompleted;
        public boolean completed;
        public long lastReportedDate;

        public CISGameSvcAchievement() {
        }
    }

    /**
     * Element type of the list sent by Send_GameSvc_LoadScoresResult. value is a long, matching
     * the score read by GameSvc_ReportScore.
     */
    public static class CISGameSvcLeaderBoardScore {
        public long value;
        public int rank;
        public String playerId;
        public long date;
        public String leaderboardID;

        public CISGameSvcLeaderBoardScore() {
        }
    }

    /**
     * Payload of Ret_PAD_GetAssetLocationRet: a path plus a long offset and size.
     */
    public static class CISAssetLocation {
        public String path;
        public long offset;
        public long size;

        public CISAssetLocation() {
        }
    }

    /**
     * Built from the data property of LocalNotification_ScheduleNotification. delayTime is a long,
     * and extra is a raw HashMap.
     */
    public static class CISLocalNotificationData {
        public String notifyId;
        public long delayTime;
        public String title;
        public String bodyContent;
        public HashMap extra;

        public CISLocalNotificationData() {
        }
    }

    /**
     * Payload of the image results, wrapped in APIResult. source uses CISImagePickerSource, and
     * width and height are ints.
     */
    public static class CISImageInfo {
        public String filePath;
        public String imageType;
        public int width;
        public int height;
        public SupplyProtocol.CISImagePickerSource source;
        public String localIdentifier;

        public CISImageInfo() {
        }
    }
}
