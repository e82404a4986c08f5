/*
 * Connects a framework's social-sharing protocol to the Weibo SDK. The framework registers this
 * object in onCreate, calls Receive_SDKInit to build the SDK handle from a configured app key,
 * then calls Receive_ShareContent. That method stores the request's message id in the static
 * MsgId, checks that the Weibo app is installed, and has SharePhoto build and send an image or
 * video message. Outcomes come back through onActivityResult into the WbShareCallback methods, or
 * through onNewIntent. These reply against the stored id only while it is set, clearing it before
 * sending.
 */
package com.gallaria.weibo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.gallaria.cisframework.APIError;
import com.gallaria.cisframework.APIResult;
import com.gallaria.cisframework.CISApiDispatcher.CISApiMessage;
import com.gallaria.cisframework.CISApplication;
import com.gallaria.cisframework.Defines.APICommonError;
import com.gallaria.cisframework.Defines.ProtocolCategory;
import com.gallaria.cisframework.ICIScustomSDK1;
import com.gallaria.cisframework.protocol.SocialProtocol;
import com.gallaria.cisframework.protocol.SocialProtocol.CISShareContent;
import com.gallaria.cisframework.protocol.SocialProtocol.CISShareType;
import com.gallaria.cisframework.protocol.SocialProtocol.CISSocialRetCode;
import com.gallaria.cisframework.protocol.SocialProtocol.CISSocialType;
import com.gallaria.cisframework.protocol.SocialProtocol.ISocialProtocol;
import com.gallaria.cisframework.protocol.SocialProtocol.SocialSDKEnum;
import com.gallaria.cisframework.utility.CISImageCompress;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoSourceObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.io.File;
import java.util.HashMap;

import static com.gallaria.cisframework.CISApiDispatcher.MsgCtx;
import static com.gallaria.cisframework.CISApiDispatcher.SendMessage;
import static com.gallaria.cisframework.CISApiDispatcher.SetNextSendMsgId;
import static com.gallaria.cisframework.protocol.SocialProtocol.AwakeAction;
import static com.gallaria.cisframework.protocol.SocialProtocol.InitUnitTest;
import static com.gallaria.cisframework.protocol.SocialProtocol.RegisterProtocol;
import static com.gallaria.cisframework.protocol.SocialProtocol.Ret_GetSDKIdRet;
import static com.gallaria.cisframework.protocol.SocialProtocol.Ret_GetSupportedShareTypesRet;
import static com.gallaria.cisframework.protocol.SocialProtocol.Ret_GetSupportedSocialTypesRet;
import static com.gallaria.cisframework.protocol.SocialProtocol.Send_SDKInitResult;
import static com.gallaria.cisframework.protocol.SocialProtocol.Send_ShareContentResult;
import static com.gallaria.cisframework.protocol.SocialProtocol.TriggerAction;

/**
 * Serves three roles: activity lifecycle hooks, protocol Receive_* handlers, and the Weibo share
 * callback passed to doResultIntent.
 */
public class CISWeibo implements ICIScustomSDK1,ISocialProtocol, WbShareCallback {
    public static final String PROTOCOL = "com.gallaria.weibo";

    public static final String TAG = "[CISWeibo] java ";
    /**
     * Static and null until SDKInit runs; onActivityResult checks for null, while startAuth and
     * SharePhoto call it directly.
     */
    private static IWBAPI mWBAPI;
    /**
     * Set by onActivityCreated and used as the context for SDK setup, the install check, the share
     * call and the cache directory.
     */
    private Activity mActivity;
    /**
     * Set at the start of SDKInit so that later init requests return at once.
     */
    private boolean m_inited;
    private static final String WB_PACKAGE = "com.sina.weibo";
    private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    private static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog," + "invitation_write";
    /**
     * Id of the share request still waiting for a reply; null means nothing is pending, so
     * callbacks skip sending.
     */
    static Long MsgId = null;
     /**
      * Set true when a message is handed to the SDK; isReceiveShareCallback is reset to false at
      * the same moment and set true by the share callbacks.
      */
     public static boolean isShared = false;
     public static boolean isReceiveShareCallback = false;

    /**
     * Creates and registers the SDK handle once, then reports success as whether the handle is
     * non-null.
     */
    private void SDKInit()
    {
        if(m_inited)return;
        m_inited = true;
        CISApplication.Log(TAG, "register receiver");


        // The app key is looked up in framework config under this class's full name.
        String Appkey = CISApplication.GetConfigData("com.gallaria.weibo.CISWeibo","Appkey");
        AuthInfo authInfo = new AuthInfo(mActivity, Appkey, REDIRECT_URL,SCOPE);
        mWBAPI = WBAPIFactory.createWBAPI(mActivity);
        mWBAPI.registerApp(mActivity,authInfo);
        mWBAPI.setLoggerEnable(CISApplication.getLogVerb());
        Send_SDKInitResult(SocialSDKEnum.WeiboSocialSDKInfo.toString(), mWBAPI != null, null);
    }

    // Reports the auth outcome as "state": 1 success, 2 error, 3 cancel
    private void startAuth() {
        Log.d(TAG, "startAuth: ");
        Log.d(TAG, REDIRECT_URL);

        // The listener receives its result once onActivityResult forwards the activity result to
        // authorizeCallback; each branch sends only a state value, not the token.
        mWBAPI.authorize(mActivity, new WbAuthListener() {
            @Override
            public void onComplete(Oauth2AccessToken token) {
                Log.d(TAG, "------>SUCCESS");
                CISApiMessage msg = CISApiMessage.create(PROTOCOL,"AuthInfo",null,null);
                msg.putProperty("state",1);
                SendMessage(msg);
            }

            @Override
            public void onError(UiError error) {
                Log.d(TAG, "------>error");
                CISApiMessage msg = CISApiMessage.create(PROTOCOL,"AuthInfo",null,null);
                msg.putProperty("state",2);
                SendMessage(msg);
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "----->cancel");
                CISApiMessage msg = CISApiMessage.create(PROTOCOL,"AuthInfo",null,null);
                msg.putProperty("state",3);
                SendMessage(msg);
            }
        });
    }

    @Override
    public void onCreate(Application app) {
        // Registering under PROTOCOL lets the framework route the Receive_* calls to this
        // instance.
        RegisterProtocol(PROTOCOL,this);
    }


    @Override
    public void onActivityCreated(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        CISApplication.Log(TAG, "OnDestroy");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before SDKInit the handle is null and results are ignored; the same result goes to both
        // the auth and share handlers, and the share outcome reaches this class's onComplete,
        // onError or onCancel.
        if (mWBAPI != null)
        {
            mWBAPI.authorizeCallback(mActivity, requestCode, resultCode, data);
            mWBAPI.doResultIntent(data, this);
        }
    }

    @Override
    public void onCreateInAllProcesses(Application application, boolean isMainProcess) {

    }

    @Override
    public void onComplete() {
        // Unlike onError and onCancel, the success action fires only when a request is still
        // pending.
        if (MsgId == null)
        {
            return;
        }
        TriggerAction(PROTOCOL, "ShareContentResult_Succeeded");
        // Setting the next id ties the reply to the original request, and clearing MsgId first
        // stops a second callback from replying again.
        SetNextSendMsgId(MsgId);
        MsgId = null;
        Send_ShareContentResult(APIResult.Success());
        isReceiveShareCallback = true;
    }

    @Override
    public void onError(UiError uiError) {
        // The failed action fires even when no request is pending; the reply below carries the
        // SDK's error message and code.
        TriggerAction(PROTOCOL, "ShareContentResult_Failed",
                APIError.create(CISSocialRetCode.Failed.getValue(), uiError.errorMessage, uiError.errorCode));
        if (MsgId == null)
        {
            return;
        }
        SetNextSendMsgId(MsgId);
        MsgId = null;
       Send_ShareContentResult(APIResult.Error(CISSocialRetCode.Failed.getValue(), uiError.errorMessage, uiError.errorCode));
        isReceiveShareCallback = true;
    }

    @Override
    public void onCancel() {
        TriggerAction(PROTOCOL, "ShareContentResult_Canceled",
                APIError.create(CISSocialRetCode.Cancel.getValue(), "User canceled", 0L));
        if (MsgId == null)
        {
            return;
        }
        SetNextSendMsgId(MsgId);
        MsgId = null;
        // Detail code 0 marks a cancel reported by the SDK; onNewIntent sends the same cancel with
        // detail 1.
        Send_ShareContentResult(APIResult.Error(CISSocialRetCode.Cancel.getValue(), "User cancel", 0));
        isReceiveShareCallback = true;
    }
    /**
     * Checks the share and social types, then builds a text-plus-image or text-plus-video message
     * and hands it to the SDK. Rejections reply NotSupported with detail 0 for a bad share type
     * and 1 for a bad social type.
     */
    private void SharePhoto(CISSocialType socialType, CISShareType shareType, CISShareContent content){
        CISApplication.LogD(TAG,"shareContent:" + socialType + " shartype:" + shareType + " msgId:" + MsgId);
        // Any share type other than Image or Video is refused here, which is why the switch's
        // default branch is never reached.
        if(shareType != CISShareType.Image && shareType != CISShareType.Video){
            TriggerAction(PROTOCOL, "ShareContentResult_Failed",
                    APIError.create(CISSocialRetCode.NotSupported.getValue(), "Share Type not supported", 0L));
            if (MsgId == null)
            {
                return;
            }
            SetNextSendMsgId(MsgId);
            MsgId = null;
            Send_ShareContentResult(APIResult.Error(CISSocialRetCode.NotSupported.getValue(), "ShareType not supported", 0));
            return;
        }
        if(socialType != CISSocialType.SinaWeibo)
        {
            CISApplication.LogD(TAG,"socialTypeNotSupported:" + socialType);
            TriggerAction(PROTOCOL, "ShareContentResult_Failed",
                    APIError.create(CISSocialRetCode.NotSupported.getValue(), "Share to Weibo not supported", 1L));
            if (MsgId == null)
            {
                return;
            }
            SetNextSendMsgId(MsgId);
            MsgId = null;
            Send_ShareContentResult(APIResult.Error(CISSocialRetCode.NotSupported.getValue(), "SocialType not supported", 1));
            return;
        }
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        // The same text object is attached to both image and video messages.
        textObject.text = content.text;

        switch (shareType){
            case Image:
                ImageObject imageObject = new ImageObject();
                File imageFile = new File(content.imagePath);
                CISApplication.Log(TAG, "imageFile.length() " + imageFile.length() );
                // Default limit: 300 KB (307200 bytes) above Android 10 and 1 MB (1048576 bytes)
                // at or below it.
                int MAX_IMAGE_SIZE = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ? 300 * 1024 : 1024 * 1024;
                String outputImagePath = content.imagePath;
                // The extra value is unboxed as a Double before the cast, so it must be stored as
                // a Double; 512000.0 gives a 512000-byte limit.
                if(content.extra != null && content.extra.containsKey("maxPhotoSize")){
                    MAX_IMAGE_SIZE = (int) (double) content.extra.get("maxPhotoSize");
                }

                // Example: a 2 MB image on Android 11 exceeds 307200 bytes and is compressed to a
                // fixed cache file, which each compression overwrites.
                if (imageFile.length() > MAX_IMAGE_SIZE) {
                    outputImagePath = mActivity.getExternalCacheDir().getAbsolutePath() + "/compress_output.jpg";
                    boolean compressSuccess = CISImageCompress.compressImage(content.imagePath, outputImagePath, MAX_IMAGE_SIZE, mActivity);
                    if (!compressSuccess) {
                        // A compression failure replies Failed with detail 2 and fires no failed
                        // action.
                        SetNextSendMsgId(MsgId);
                        MsgId = null;
                        Send_ShareContentResult(APIResult.Error(CISSocialRetCode.Failed.getValue(), "Compress Failed.", 2));
                        return;
                    }
                }else{
                    CISApplication.Log(TAG, "No compression required.");
                }
                weiboMessage.textObject = textObject;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap bitmap = BitmapFactory.decodeFile(outputImagePath, options);
                // Above Android 10 the decoded bitmap is embedded; at or below, only the file path
                // is passed, though the file is decoded in both cases.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    imageObject.setImageData(bitmap);
                }else{
                    imageObject.setImagePath(outputImagePath);
                }
                // If the SDK's own argument check fails, the reply is ParamInvalid with detail 3
                // and nothing is shared.
                if(!imageObject.checkArgs()){
                    SetNextSendMsgId(MsgId);
                    MsgId = null;
                    Send_ShareContentResult(APIResult.Error(APICommonError.ParamInvalid.getValue(), "Args error", 3));
                    return;
                }
                weiboMessage.imageObject = imageObject;
                // No reply is sent here; the result arrives later through onActivityResult or
                // onNewIntent.
                isShared = true;
                isReceiveShareCallback =false;
                mWBAPI.shareMessage(mActivity, weiboMessage, false);
                break;
            case Video:
                VideoSourceObject videoObject = new VideoSourceObject();
                CISApplication.LogD(TAG, "Video Path: " + content.videoPath);
                // The video goes to the SDK as a file Uri, with no size limit or compression.
                videoObject.videoPath = Uri.fromFile(new File(content.videoPath));
                weiboMessage.textObject = textObject;
                weiboMessage.videoSourceObject = videoObject;
                isShared = true;
                isReceiveShareCallback =false;
                mWBAPI.shareMessage(mActivity, weiboMessage, false);
                break;
            default:
                break;
        }
    }
    /**
     * Returns false for a null or empty name or when the package manager throws
     * NameNotFoundException, and true only when package info is found.
     */
    private boolean checkAppInstalled(Context context, String pkgName) {
        boolean result = false;
        PackageInfo info = null;
        if(pkgName != null && !pkgName.isEmpty()) {
            try {
                info = context.getPackageManager().getPackageInfo(pkgName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.d(TAG, pkgName + " isn't exist!");
            }
            result = info != null;
        }
        return result;
    }


    @Override
    public void Receive_SDKInit(HashMap infoMap, ProtocolCategory protocol_Category) {
        // After init, the named actions that the share paths later trigger are awakened.
        SDKInit();
        InitUnitTest(PROTOCOL);
        AwakeAction(PROTOCOL, "ShareContent_ShareImage_AppInstalled");
        AwakeAction(PROTOCOL, "ShareContent_ShareImage_AppNotInstalled");
        AwakeAction(PROTOCOL, "ShareContentResult_Succeeded");
        AwakeAction(PROTOCOL, "ShareContentResult_Failed");
        AwakeAction(PROTOCOL, "ShareContentResult_Canceled");
    }

    @Override
    public CISApiMessage Receive_GetSDKId(ProtocolCategory protocolCategory) {
        // Only the Social category gets an SDK id; any other category returns null.
        switch (protocolCategory) {
            case Social:
                return  Ret_GetSDKIdRet(SocialSDKEnum.WeiboSocialSDKInfo.toString());
        }
        return null;
    }

    @Override
    public CISApiMessage Receive_GetSupportedShareTypes(CISSocialType socialType) {
        // Returns Image and Video whatever social type is asked for.
        return Ret_GetSupportedShareTypesRet(APIResult.Success(new CISShareType[] { CISShareType.Image, CISShareType.Video}));
    }

    @Override
    public CISApiMessage Receive_GetSupportedSocialTypes() {
        return Ret_GetSupportedSocialTypesRet(APIResult.Success(new SocialProtocol.CISSocialType[] { CISSocialType.SinaWeibo }));
    }

    @Override
    public void Receive_ShareContent(CISSocialType socialType, CISShareType shareType, CISShareContent shareContent) {
        // Reads the id from the current dispatcher context, replacing any earlier pending id, so
        // only the latest request can get a reply.
        MsgId = MsgCtx().MessageId;
       // When the Weibo package is missing, the reply is AppNotInstalled with detail 0 and
       // SharePhoto is not called.
       if(checkAppInstalled(mActivity, WB_PACKAGE)){
           TriggerAction(PROTOCOL, "ShareContent_ShareImage_AppInstalled");
           SharePhoto(socialType,shareType,shareContent);
       }else{
           CISApplication.LogD(TAG, "shareContent:" + socialType + " shartype:" + shareType + " msgId:" + MsgId);
           TriggerAction(PROTOCOL, "ShareContent_ShareImage_AppNotInstalled");
           if (MsgId == null)
           {
               return;
           }
           SetNextSendMsgId(MsgId);
           MsgId = null;
           Send_ShareContentResult( APIResult.Error(CISSocialRetCode.AppNotInstalled.getValue(), "App not installed", 0));
       }
    }

    /**
     * A new intent that arrives while a share is pending is answered as a cancel with detail 1;
     * because MsgId is then cleared, a later SDK callback sends no reply.
     */
    public void onNewIntent(Intent intent){
        Log.d(TAG, "OnNewIntent");
        if (MsgId == null)
        {
            return;
        }
        SetNextSendMsgId(MsgId);
        MsgId = null;
        Send_ShareContentResult(APIResult.Error(CISSocialRetCode.Cancel.getValue(), "User cancel", 1));
    }
}
