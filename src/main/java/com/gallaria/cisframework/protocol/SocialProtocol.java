/*
 * Routes social-sharing messages between the CIS API dispatcher and platform SDK adapters. An
 * adapter registers an ISocialProtocol receiver under a protocol name with RegisterProtocol, which
 * stores it in a static map and registers one shared SocialProtocol instance with the dispatcher
 * for the Social category. The dispatcher then calls processMessage or processMessageCall, which
 * turn integer properties into enums and forward them to the receiver found under the message's
 * Protocol. Adapters answer through the static Send_ and Ret_ helpers, which build messages under
 * PROTOCOL. The unit-test hooks do nothing unless the dev tool flag is set.
 */
package com.gallaria.cisframework.protocol;

import android.util.Log;

import com.gallaria.cisframework.APIError;
import com.gallaria.cisframework.APIResult;
import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.CISApplication;
import com.gallaria.cisframework.CISUnitTest;
import com.gallaria.cisframework.Defines;

import java.util.HashMap;

public final class SocialProtocol implements CISApiDispatcher.CISApiProtocol {
    /**
     * Protocol name placed on every message built by the Send_ and Ret_ helpers below.
     */
    public static String PROTOCOL = "com.gallaria.social";

    /**
     * Created on the first call to GetInstance, so every registered protocol gets the same
     * dispatcher target.
     */
    private static SocialProtocol instance;
    public static final String CATEGORY = Defines.ProtocolCategory.Social.toString();

    public void Log(String log) {
        Log.d("CISSocial", log);
    }

    public SocialProtocol() {
    }

    /**
     * Lazily creates the single instance on first use and then returns that same object on every
     * later call, including each RegisterProtocol.
     */
    private static SocialProtocol GetInstance() {
        if (instance == null) {
            instance = new SocialProtocol();
        }

        return instance;
    }

    /**
     * Share payload read from the "content" property of a ShareContent message; its fields are not
     * checked here and go straight to the receiver.
     */
    public static class CISShareContent {
        public String title;
        public String text;
        public String url;
        public String imageURL;
        public String imagePath;
        public String videoPath; // 用于发送的视频本地地址
        public String site;
        public HashMap extra;
    }

    /**
     * fromInteger maps only 0 through 5 and returns null for any other value, so callers must
     * handle null; for example 6 gives null.
     */
    public enum CISSocialRetCode {
        Success(0),
        NotSupported(1),
        Failed(2),
        Cancel(3),
        AppNotInstalled(4),
        Unknown(5);

        private final int value;

        public int getValue() {
            return value;
        }

        CISSocialRetCode(int value) {
            this.value = value;
        }

        public static CISSocialRetCode fromInteger(int value) {
            switch (value) {
                case 0:
                    return Success;
                case 1:
                    return NotSupported;
                case 2:
                    return Failed;
                case 3:
                    return Cancel;
                case 4:
                    return AppNotInstalled;
                case 5:
                    return Unknown;
                default:
                    return null;
            }
        }
    }

    /**
     * The values are sparse, so ordinal() and getValue() differ and only getValue() matches the
     * wire integer; for example WeChat has ordinal 6 but value 22, and fromInteger(6) returns
     * QZone.
     */
    public enum CISSocialType {
        SinaWeibo(1),
        QZone(6),
        Facebook(10),
        Twitter(11),
        LineChat(13),
        LineTimeLine(14),
        WeChat(22),
        WeChatMoments(23),
        QQ(24),
        Instagram(30),
        CoconutForum(1000),
        WeChatGames(1100),
        Douyin(1200),
        Kuaishou(1300),
        ShareSheet(1400),
        Bilibili(1401);

        private final int value;

        public int getValue() {
            return value;
        }

        CISSocialType(int value) {
            this.value = value;
        }

        /**
         * Returns null for any integer not listed, such as 2, and processMessage and
         * processMessageCall pass that null on to the receiver unchecked.
         */
        public static CISSocialType fromInteger(int value) {
            switch (value) {
                case 1:
                    return SinaWeibo;
                case 6:
                    return QZone;
                case 10:
                    return Facebook;
                case 11:
                    return Twitter;
                case 13:
                    return LineChat;
                case 14:
                    return LineTimeLine;
                case 22:
                    return WeChat;
                case 23:
                    return WeChatMoments;
                case 24:
                    return QQ;
                case 30:
                    return Instagram;
                case 1000:
                    return CoconutForum;
                case 1100:
                    return WeChatGames;
                case 1200:
                    return Douyin;
                case 1300:
                    return Kuaishou;
                case 1400:
                    return ShareSheet;
                case 1401:
                    return Bilibili;
                default:
                    return null;
            }
        }
    }

    /**
     * Here the values run 0 to 4 in declaration order, so they equal the ordinals.
     */
    public enum CISShareType {
        Text(0),
        Image(1),
        Structure(2),
        Link(3),
        Video(4);

        private final int value;

        public int getValue() {
            return value;
        }

        CISShareType(int value) {
            this.value = value;
        }

        public static CISShareType fromInteger(int value) {
            switch (value) {
                case 0:
                    return Text;
                case 1:
                    return Image;
                case 2:
                    return Structure;
                case 3:
                    return Link;
                case 4:
                    return Video;
                default:
                    return null;
            }
        }
    }

    /**
     * The values run from 0 to 15 in declaration order, and fromInteger returns null outside that
     * range.
     */
    public enum SocialSDKEnum {
        DummySocialSDKInfo(0),
        ShareSocialSDKInfo(1),
        FacebookSocialSDKInfo(2),
        CoconutForumSocialSDKInfo(3),
        WeChatSocialSDKInfo(4),
        MSDKSocialSDKInfo(5),
        InstagramSocialSDKInfo(6),
        WeiboSocialSDKInfo(7),
        TwitterSocialSDKInfo(8),
        LineSocialSDKInfo(9),
        QQSocialSDKInfo(10),
        YSDKSocialSDKInfo(11),
        DouyinSocialSDKInfo(12),
        KwaiSocialSDKInfo(13),
        ShareSheetSocialSDKInfo(14),
        BilibiliSocialSDKInfo(15);

        private final int value;

        public int getValue() {
            return value;
        }

        SocialSDKEnum(int value) {
            this.value = value;
        }

        public static SocialSDKEnum fromInteger(int value) {
            switch (value) {
                case 0:
                    return DummySocialSDKInfo;
                case 1:
                    return ShareSocialSDKInfo;
                case 2:
                    return FacebookSocialSDKInfo;
                case 3:
                    return CoconutForumSocialSDKInfo;
                case 4:
                    return WeChatSocialSDKInfo;
                case 5:
                    return MSDKSocialSDKInfo;
                case 6:
                    return InstagramSocialSDKInfo;
                case 7:
                    return WeiboSocialSDKInfo;
                case 8:
                    return TwitterSocialSDKInfo;
                case 9:
                    return LineSocialSDKInfo;
                case 10:
                    return QQSocialSDKInfo;
                case 11:
                    return YSDKSocialSDKInfo;
                case 12:
                    return DouyinSocialSDKInfo;
                case 13:
                    return KwaiSocialSDKInfo;
                case 14:
                    return ShareSheetSocialSDKInfo;
                case 15:
                    return BilibiliSocialSDKInfo;
                default:
                    return null;
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////
    /// Upper layer receiver
    //////////////////////////////////////////////////////////////////////////
    public interface ISocialProtocol {
        /**
         * Called for "SDKInit_Social" messages, with the raw "data" map and the decoded
         * "category".
         */
        void Receive_SDKInit(HashMap data, Defines.ProtocolCategory category);

        /**
         * Whatever is returned becomes the call result; Ret_GetSDKIdRet builds a matching reply.
         */
        CISApiDispatcher.CISApiMessage Receive_GetSDKId(Defines.ProtocolCategory category);

        /**
         * The reply can be built with Ret_GetSupportedShareTypesRet; socialType may be null when
         * the request held an unknown integer.
         */
        CISApiDispatcher.CISApiMessage Receive_GetSupportedShareTypes(CISSocialType socialType);

        /**
         * The reply can be built with Ret_GetSupportedSocialTypesRet.
         */
        CISApiDispatcher.CISApiMessage Receive_GetSupportedSocialTypes();

        /**
         * Returns nothing; the outcome is reported later through Send_ShareContentResult.
         */
        void Receive_ShareContent(CISSocialType socialType, CISShareType shareType, CISShareContent content);
    }

    /**
     * Keyed by protocol name and looked up with message.Protocol. Registering the same name again
     * replaces the earlier receiver. A name that was never registered gives null, and the
     * NullPointerException that follows is caught and logged by the process methods.
     */
    private static HashMap<String, ISocialProtocol> SDKProtocolDict = new HashMap<>();

    /**
     * The receiver is stored in the map before the dispatcher registration, so lookups for this
     * protocol succeed once routing starts.
     */
    public static void RegisterProtocol(String protocol, ISocialProtocol receiver) {
        SDKProtocolDict.put(protocol, receiver);
        CISApplication.Log("CIS", "Social regist:" + receiver);
        CISApiDispatcher.RegistReceiver(protocol, SocialProtocol.GetInstance(), new Defines.ProtocolCategory[]{Defines.ProtocolCategory.Social});
    }

    //////////////////////////////////////////////////////////////////////////
    /// SDK receiver
    //////////////////////////////////////////////////////////////////////////
    public static void Send_SDKInitResult(String id, boolean success, HashMap extra) {
        // sdkId and extra are left out when null, while success is always set.
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "SDKInitResult");
        if (id != null)
            msg.putProperty("sdkId", id);
        msg.putProperty("success", success);
        if (extra != null)
            msg.putProperty("extra", extra);
        CISApiDispatcher.SendMessage(msg);
    }

    public static CISApiDispatcher.CISApiMessage Ret_GetSDKIdRet(String id) {
        // Replies use the message type "ret"; a null id is left out, giving a reply with no "id"
        // property.
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret");
        if (id != null)
            msg.putProperty("id", id);
        return msg;
    }

    public static CISApiDispatcher.CISApiMessage Ret_GetSupportedShareTypesRet(APIResult<CISShareType[]> apiRet) {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret");

        // apiRet is stored even when null, unlike in Send_ShareContentResult.
        msg.putProperty("result", apiRet);

        return msg;
    }

    public static CISApiDispatcher.CISApiMessage Ret_GetSupportedSocialTypesRet(APIResult<CISSocialType[]> apiRet) {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret");

        msg.putProperty("result", apiRet);

        return msg;
    }

    public static void Send_ShareContentResult(APIResult apiRet) {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ShareContentResult");
        // With a null apiRet the message is still sent, but it has no "result" property.
        if (apiRet != null)
            msg.putProperty("result", apiRet);
        CISApiDispatcher.SendMessage(msg);
    }

    //////////////////////////////////////////////////////////////////////////
    /// Message Dispatch
    //////////////////////////////////////////////////////////////////////////
    @Override
    public void processMessage(final String messageType, final CISApiDispatcher.CISApiMessage message) {
        try {
            // Message types that match no case skip the switch and reach only Dispatch_Message.
            switch (messageType) {
                case "SDKInit_Social": {
                    HashMap data = message.getProperty("data", HashMap.class);
                    // The category arrives as an integer and is turned into an enum before
                    // forwarding.
                    Defines.ProtocolCategory category = Defines.ProtocolCategory.fromInteger(message.getPropertyInt("category"));
                    SDKProtocolDict.get(message.Protocol).Receive_SDKInit(data, category);
                    break;
                }
                case "ShareContent": {
                    // Unknown integers become null enums, and these are passed on without checks.
                    CISSocialType socialType = CISSocialType.fromInteger(message.getPropertyInt("socialType"));
                    CISShareType shareType = CISShareType.fromInteger(message.getPropertyInt("shareType"));
                    CISShareContent shareContent = message.getProperty("content", CISShareContent.class);
                    SDKProtocolDict.get(message.Protocol).Receive_ShareContent(socialType, shareType, shareContent);
                    break;
                }
            }

            // Runs after every message, whether or not a case above handled it; its return value
            // is ignored.
            Dispatch_Message(messageType, message);

        } catch (Exception e) {
            // Any exception, such as a missing receiver, is logged under the message's protocol
            // tag and swallowed, so the dispatcher never sees it.
            Log.e(message.Protocol, "ProcessMsg - " + messageType + "\n " + e);
            e.printStackTrace();
        }
    }

    @Override
    public CISApiDispatcher.CISApiMessage processMessageCall(String callType, final CISApiDispatcher.CISApiMessage message) {
        try {
            // Each case returns at once, so Dispatch_MessageCall is only reached for call types
            // that match no case.
            switch (callType) {
                case "GetSDKId": {
                    Defines.ProtocolCategory category = Defines.ProtocolCategory.fromInteger(message.getPropertyInt("category"));
                    return SDKProtocolDict.get(message.Protocol).Receive_GetSDKId(category);
                }
                case "GetSupportedShareTypes": {
                    CISSocialType socialType = CISSocialType.fromInteger(message.getPropertyInt("socialType"));
                    return SDKProtocolDict.get(message.Protocol).Receive_GetSupportedShareTypes(socialType);
                }
                case "GetSupportedSocialTypes":
                    return SDKProtocolDict.get(message.Protocol).Receive_GetSupportedSocialTypes();
            }

            // A non-null hook result is returned; otherwise the call falls through to return null.
            CISApiDispatcher.CISApiMessage ret_msg = Dispatch_MessageCall(callType, message);
            if (ret_msg != null) return ret_msg;

        } catch (Exception e) {
            Log.e(message.Protocol, "ProcessMsg - " + callType + "\n " + e);
            e.printStackTrace();
        }

        // Null is returned both for unhandled call types and after a caught exception, so callers
        // cannot tell the two apart.
        return null;
    }

    /**
     * Does nothing and returns false; processMessage ignores the result.
     */
    public boolean Dispatch_Message(String messageType, final CISApiDispatcher.CISApiMessage message) {
        return false;
    }

    /**
     * Always returns null, so unmatched call types give a null reply.
     */
    public CISApiDispatcher.CISApiMessage Dispatch_MessageCall(String callType, final CISApiDispatcher.CISApiMessage message) {
        return null;
    }

    //////////////////// 初始化测试用 ////////////////////
    public static void InitUnitTest(String id) {
        // Registers seven share test actions under id with the literal category "Social", and only
        // when the dev tool flag is on.
        if (CISApplication.s_devTool) {
            CISApplication.LogD("SocialProtocol", "Init unittest " + id);
            CISUnitTest.InitAction("ShareContent_ShareImage_AppInstalled", id, "Social");
            CISUnitTest.InitAction("ShareContent_ShareImage_AppNotInstalled", id, "Social");
            CISUnitTest.InitAction("ShareContent_ShareText_AppInstalled", id, "Social");
            CISUnitTest.InitAction("ShareContent_ShareText_AppNotInstalled", id, "Social");
            CISUnitTest.InitAction("ShareContentResult_Succeeded", id, "Social");
            CISUnitTest.InitAction("ShareContentResult_Failed", id, "Social");
            CISUnitTest.InitAction("ShareContentResult_Canceled", id, "Social");
        }
    }

    /**
     * Forwards to CISUnitTest with CATEGORY, and only when the dev tool flag is on; error may be
     * null.
     */
    public static void TriggerAction(String id, String action, APIError error) {
        if (CISApplication.s_devTool) {
            CISUnitTest.TriggerAction(action, id, CATEGORY, error);
        }
    }

    public static void TriggerAction(String id, String action) {
        // Shorthand that triggers the action with no error.
        TriggerAction(id, action, null);
    }

    /**
     * Like TriggerAction, this is a no-op unless the dev tool flag is set.
     */
    public static void AwakeAction(String id, String action) {
        if (CISApplication.s_devTool) {
            CISUnitTest.AwakeAction(action, id, CATEGORY);
        }
    }

    /**
     * Also gated by the dev tool flag, and it uses CATEGORY as its category.
     */
    public static void KillAction(String id, String action) {
        if (CISApplication.s_devTool) {
            CISUnitTest.KillAction(action, id, CATEGORY);
        }
    }
}
