/*
 * Connects the CIS framework's social, login and payment protocols to the WeChat Open SDK.
 * onCreate registers this object under PROTOCOL, and the first Receive_SDKInit registers the app
 * with WeChat; until then every request is dropped. Each share, login or purchase stores the
 * dispatcher's current message id in a static slot and then sends a WeChat request. If sending
 * fails, a result is sent at once against that id and the slot is cleared. When the activity
 * resumes, any slot still set gets a fallback result, and restartMsgID starts WeChatEmptyActivity.
 */
package com.gallaria.wechat;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.gallaria.cisframework.APIError;
import com.gallaria.cisframework.APIResult;
import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.CISApplication;
import com.gallaria.cisframework.Defines;
import com.gallaria.cisframework.ICIScustomSDK;
import com.gallaria.cisframework.protocol.IAPProtocol;
import com.gallaria.cisframework.protocol.LoginProtocol;
import com.gallaria.cisframework.protocol.SocialProtocol;
import com.gallaria.cisframework.utility.CISImageCompress;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class   CISWeChatSDK implements CISApiDispatcher.CISApiProtocol, ICIScustomSDK,
        SocialProtocol.ISocialProtocol, LoginProtocol.ILoginProtocol, IAPProtocol.IIAPProtocol{
    /**
     * Key used to register with the dispatcher and the three protocol registries, and set as the
     * protocol of the messages returned from processMessageCall.
     */
    public static final String PROTOCOL = "com.gallaria.wechat";
    public static final String TAG = CISWeChatSDK.class.getName();
    /**
     * Read from config in regToWx and copied into every PayReq, so a purchase only carries it
     * after the first init.
     */
    public static String appId;
    /**
     * Message id of the outstanding share, login or purchase, or null when none is open. A new
     * request of the same kind overwrites the old id, and each path that sends a result here
     * clears it so onActivityResumed does not answer twice.
     */
    public static Long socialMsgID = null;
    public static Long authMsgID = null;
    public static Long iapMsgID = null;
    /**
     * Set by every share, login and purchase request and only cleared in onActivityResumed, even
     * when the request already failed at once.
     */
    public static Long restartMsgID = null;

    /**
     * Purchase requests keyed by message id. An entry is added before the PayReq is sent and
     * removed here on send failure or on resume.
     */
    public static HashMap<Long, IAPProtocol.PurchaseRequest> pendingRequests = new HashMap<Long, IAPProtocol.PurchaseRequest>();

    /**
     * Stays null until the first Receive_SDKInit; isWXAppInstalled checks for this, while the
     * other callers rely on m_inited.
     */
    private static IWXAPI wxApi = null;
    private Activity mActivity;

    /**
     * Set once by the first Receive_SDKInit of any category; the request handlers return early
     * while it is false.
     */
    private boolean m_inited;

    @Override
    public void onCreate(Application application) {
        // Only registers handlers; WeChat itself is not contacted until Receive_SDKInit.
        CISApiDispatcher.RegistReceiver(PROTOCOL, this);
        SocialProtocol.RegisterProtocol(PROTOCOL, this);
        LoginProtocol.RegisterProtocol(PROTOCOL, this);
        IAPProtocol.RegisterProtocol(PROTOCOL, this);
    }

    private void regToWx(Application application) {
        appId = CISApplication.GetConfigData(TAG, "AppID");
        wxApi = WXAPIFactory.createWXAPI(application, appId, true);
        wxApi.registerApp(appId);
        CISApplication.LogD(TAG, "java: Reg to WeChat, appId = " + appId);
    }

    // define callback functions
    /// Interface SDKInit
    @Override
    public void Receive_SDKInit(HashMap config, Defines.ProtocolCategory category) {
        // WeChat registration happens once, whichever category arrives first; later calls for the
        // other categories only send their own init result.
        if(!m_inited) {
            m_inited = true;
            regToWx(CISApplication.getApplication());
        }
        if(category == Defines.ProtocolCategory.Social)
        {
            SocialProtocol.Send_SDKInitResult(SocialProtocol.SocialSDKEnum.WeChatSocialSDKInfo.toString(), true, null);
            // In SDK debug mode, share outcomes are set up as named test actions, which
            // Receive_ShareContent can fire through TriggerAction.
            if(CISApplication.getSDKDbg())
            {
                SocialProtocol.InitUnitTest(PROTOCOL);
                SocialProtocol.AwakeAction(PROTOCOL, "ShareContent_ShareImage_AppInstalled");
                SocialProtocol.AwakeAction(PROTOCOL, "ShareContent_ShareImage_AppNotInstalled");
                SocialProtocol.AwakeAction(PROTOCOL, "ShareContentResult_Succeeded");
                SocialProtocol.AwakeAction(PROTOCOL, "ShareContentResult_Failed");
                SocialProtocol.AwakeAction(PROTOCOL, "ShareContentResult_Canceled");
            }
        } else if(category == Defines.ProtocolCategory.Login){
            LoginProtocol.Send_SDKInitResult(LoginProtocol.LoginSDKEnum.WeChatLoginSDKInfo.toString(), true, null);
        } else if(category == Defines.ProtocolCategory.IAP) {
            IAPProtocol.Send_SDKInitResult(IAPProtocol.IAPSDKEnum.WXPayIAPSDKInfo.toString(), true, null);
        }
    }

    /// Interface GetSDKID
    @Override
    public CISApiDispatcher.CISApiMessage Receive_GetSDKId(Defines.ProtocolCategory category) {

        CISApiDispatcher.CISApiMessage ret = null;
        // A category outside these three leaves ret null.
        switch(category){
            case Login: {
                ret = LoginProtocol.Ret_GetSDKIdRet(LoginProtocol.LoginSDKEnum.WeChatLoginSDKInfo.toString());
            } break;
            case IAP: {
                ret = IAPProtocol.Ret_GetSDKIdRet(IAPProtocol.IAPSDKEnum.WXPayIAPSDKInfo.toString());
            } break;
            case Social: {
                ret = SocialProtocol.Ret_GetSDKIdRet(SocialProtocol.SocialSDKEnum.WeChatSocialSDKInfo.toString());
            } break;
        }
        return ret;
    }

    /// Interface LoginRequest
    @Override
    public void Receive_Logout() {

    }

    @Override
    public void Receive_LoginRequest(HashMap extras) {
        if(!m_inited) return;
        CISApplication.LogD(TAG, "java: Send login auth request");
        // The id of the message now being handled is kept so the reply to this request, sent later
        // from another path, can be tagged with it.
        authMsgID = CISApiDispatcher.MsgCtx().MessageId;
        restartMsgID = authMsgID;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        // A false return means WeChat took no request. SetNextSendMsgId must come before the send
        // so the error carries the original id. Clearing authMsgID stops onActivityResumed from
        // also reporting a cancel.
        if(!wxApi.sendReq(req))
        {
            CISApiDispatcher.SetNextSendMsgId(authMsgID);
            authMsgID = null;
            LoginProtocol.Send_LoginRequestResult(APIResult.Error(LoginProtocol.CISLoginRetCode.SDK_APP_NOT_INSTALLED.getValue(), LoginProtocol.CISLoginRetCode.SDK_APP_NOT_INSTALLED.toString()));
        }
    }

    /// Interface IAPRequest
    @Override
    public void Receive_RestorePurchase() {

    }

    @Override
    public void Receive_PurchaseProduct(IAPProtocol.PurchaseRequest request) {
        if(!m_inited) return;
        iapMsgID = CISApiDispatcher.MsgCtx().MessageId;
        restartMsgID = iapMsgID;
        // Each extra value is cast to String: a missing key gives a null field, while a value of
        // another type throws ClassCastException.
        String partnerId = (String) request.extra.get("partnerId");
        String prepayId = (String) request.extra.get("prepayId");
        String nonceStr = (String) request.extra.get("nonceStr");
        String timeStamp = (String) request.extra.get("timeStamp");
        String sign = (String) request.extra.get("sig");
        CISApplication.LogD(TAG, "sendPayRequest -> " + partnerId + ", " + prepayId + ", " + nonceStr + ", " + timeStamp + ", " + sign);

        PayReq req = new PayReq();

        req.appId = appId;
        req.partnerId = partnerId;// 微信支付分配的商户号
        req.prepayId = prepayId;// 微信返回的支付交易会话ID
        // Fixed package string that WeChat Pay expects for app payments.
        req.packageValue = "Sign=WXPay";// 暂填写固定值
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;
        // Stored before sending so the request can be found by id when the payment answer arrives.
        pendingRequests.put(iapMsgID, request);
        if(!wxApi.sendReq(req))
        {
            CISApiDispatcher.SetNextSendMsgId(iapMsgID);
            pendingRequests.remove(iapMsgID);
            // The id is set before the error is sent, and the slot is cleared afterwards so resume
            // does not report a second result.
            IAPProtocol.Send_OnPurchaseResult(APIResult.Error(Defines.CISIAPRetCode.PurchaseFailed.getValue(), "BuyItem Failed"));
            iapMsgID = null;
        }
    }

    @Override
    public void Receive_ConfirmPurchase(IAPProtocol.TransactionInfo transaction) {

    }

    @Override
    public void Receive_ShareContent(SocialProtocol.CISSocialType socialType,
                                     SocialProtocol.CISShareType shareType,
                                     SocialProtocol.CISShareContent content) {
        if(!m_inited) return;
        socialMsgID = CISApiDispatcher.MsgCtx().MessageId;
        restartMsgID = socialMsgID;
        if(!isWXAppInstalled()) {
            SocialProtocol.CISSocialRetCode code = SocialProtocol.CISSocialRetCode.AppNotInstalled;
            // The return code is passed both as the error code and as the extra argument, and the
            // enum itself is put into data.
            APIResult r = APIResult.Error(code.getValue(), code.name(), code.getValue());
            r.data = code;
            SocialProtocol.TriggerAction(PROTOCOL, "ShareContent_ShareImage_AppNotInstalled", r.error);
            CISApiDispatcher.SetNextSendMsgId(socialMsgID);
            socialMsgID = null;
            SocialProtocol.Send_ShareContentResult(r);
            return;
        }
        // Every social type except WeChat, WeChatMoments included, goes to the timeline scene.
        boolean wechatMoments = false;
        switch (socialType) {
            case WeChat:
                break;
            default:
                wechatMoments = true;
                break;
        }

        // Share types other than Text and Image send nothing. socialMsgID stays set, so the next
        // resume answers it with Unknown.
        switch (shareType) {
            case Text:
                SendMessageToWeChat(socialMsgID.toString(), content, wechatMoments);
                break;
            case Image:
                SendImageToWeChat(socialMsgID.toString(), content, wechatMoments);
                break;
        }
    }

    @Override
    public CISApiDispatcher.CISApiMessage Receive_GetSupportedShareTypes(SocialProtocol.CISSocialType socialType) {
        // The same two share types are returned whatever socialType asks for.
        SocialProtocol.CISShareType shareTypes[] = new SocialProtocol.CISShareType[2];
        shareTypes[0] = SocialProtocol.CISShareType.Text;
        shareTypes[1] = SocialProtocol.CISShareType.Image;
        return SocialProtocol.Ret_GetSupportedShareTypesRet(APIResult.Success(shareTypes));
    }

    @Override
    public CISApiDispatcher.CISApiMessage Receive_GetSupportedSocialTypes() {
        SocialProtocol.CISSocialType socialTypes[] = new SocialProtocol.CISSocialType[2];
        socialTypes[0] = SocialProtocol.CISSocialType.WeChat;
        socialTypes[1] = SocialProtocol.CISSocialType.WeChatMoments;
        return SocialProtocol.Ret_GetSupportedSocialTypesRet(APIResult.Success(socialTypes));
    }

    private void SendImageToWeChat(String transaction, SocialProtocol.CISShareContent content, boolean wechatMoments) {
        if(!m_inited) return;
        CISApplication.LogD(TAG, "java: send share image request");

        // length() of a missing file is 0, so it passes the size check and later fails to decode.
        // The long is rounded through float to int, which clamps at Integer.MAX_VALUE.
        int currentSize = Math.round(new File(content.imagePath).length());
        int maxSize = 0;
        // Above Android 10 the limit is 1024 * 262 = 268,288 bytes; otherwise it is 25 * 1024 *
        // 1024 = 26,214,400 bytes. A "maxPhotoSize" extra overrides both, and it must be a Double
        // or the cast throws.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            maxSize = 1024 * 262;
        } else {
            maxSize = 25 * 1024 * 1024;
        }
        if(content.extra != null && content.extra.containsKey("maxPhotoSize")) {
            maxSize = (int) ((double) content.extra.get("maxPhotoSize"));
        }
        if(currentSize <= maxSize) {
            CISApplication.LogD(TAG, "No Compression needed.");
        } else {
            // Every oversized image is compressed into the same cache file, which is overwritten
            // on each share; mActivity must already have been set by onActivityCreated.
            String newPath = mActivity.getExternalCacheDir().getAbsolutePath() + "/compress_output.jpg";
            if (!CISImageCompress.compressImage(content.imagePath, newPath,
                    maxSize, mActivity)) {
                CISApiDispatcher.SetNextSendMsgId(socialMsgID);
                socialMsgID = null;
                // The extra value 2 marks a compression failure, against 3 for argument errors in
                // SendShareArgsError.
                SocialProtocol.Send_ShareContentResult(APIResult.Error(SocialProtocol.CISSocialRetCode.Failed.getValue(), "Compress Failed.", 2));
                return;
            } else {
                content.imagePath = newPath;
            }

        }

        //instantiate a WXImageObject object, imagePath is the local path of the image to be sent
        Bitmap bitmapImgOrigin = BitmapFactory.decodeFile(content.imagePath);
        // A missing file, or one that is no image, decodes to null.
        if(bitmapImgOrigin == null) {
            SendShareArgsError();
            return;
        }
        WXImageObject imgObj;
        // Above Android 10 the decoded bitmap is embedded in the message; on older versions only
        // the file path is passed.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            imgObj = new WXImageObject(bitmapImgOrigin);
        } else {
            imgObj = new WXImageObject();
            imgObj.setImagePath(content.imagePath);
        }
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        msg.mediaObject.checkArgs();
        //compress bitmap
        int MAX_LENGTH = 128;
        // The longer side is scaled to MAX_LENGTH and the shorter side keeps the ratio. Integer
        // division truncates before Math.round sees the value, so 1000x333 gives 128x42 (42624 /
        // 1000 = 42, not 43). A square image becomes 128x128.
        int targetWidth = 0;
        int targetHeight = 0;
        int inWidth = bitmapImgOrigin.getWidth();
        int inHeight = bitmapImgOrigin.getHeight();
        if (inWidth > inHeight) {
            targetWidth = MAX_LENGTH;
            targetHeight = Math.round(inHeight * MAX_LENGTH / inWidth);
        } else if (inWidth < inHeight) {
            targetWidth = Math.round(inWidth * MAX_LENGTH / inHeight);
            targetHeight = MAX_LENGTH;
        } else if (inWidth == inHeight) {
            targetWidth = MAX_LENGTH;
            targetHeight = MAX_LENGTH;
        }

        Bitmap needMsgTumb = Bitmap.createScaledBitmap(bitmapImgOrigin, targetWidth, targetHeight, true);
        // Exceeding 32 KB is only logged and the thumbnail is still used. At 4 bytes per pixel a
        // 128x128 thumbnail takes 65,536 bytes, so square images always hit this log.
        if(needMsgTumb.getAllocationByteCount() > 32 * 1024) {
            CISApplication.LogE(TAG, "thumb is large then 32kb, current is " + (needMsgTumb.getAllocationByteCount() / 1024) + "kb.");
        }
        msg.setThumbImage(needMsgTumb);
        //construct a Req.
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = transaction;
        req.message = msg;
        // wechatMoments picks the timeline scene; otherwise the message goes to a chat session.
        req.scene = wechatMoments ? SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;

        if(!wxApi.sendReq(req))
            SendShareArgsError();
    }

    // WeChat's checks refused the share, so no answer will come back for it.
    private void SendShareArgsError() {
        // socialMsgID is cleared after tagging the reply so that the next resume does not also
        // send an Unknown result.
        CISApiDispatcher.SetNextSendMsgId(socialMsgID);
        socialMsgID = null;
        SocialProtocol.Send_ShareContentResult(APIResult.Error(Defines.APICommonError.ParamInvalid.getValue(), "Args error", 3));
    }

    private void SendMessageToWeChat(String transaction, SocialProtocol.CISShareContent content, boolean wechatMoments) {
        if(!m_inited) return;
        CISApplication.LogD(TAG, "java: send share text request");

        WXTextObject textObj = new WXTextObject();
        // The same text is used both as the shared text and as the message description.
        textObj.text = content.text;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = content.text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = transaction;
        req.message = msg;
        req.scene = wechatMoments ? SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
        if(!wxApi.sendReq(req))
            SendShareArgsError();
    }


    @Override
    public void onActivityCreated(Activity activity) {
        // Kept for image compression, for launching WeChat and for the restart activity started on
        // resume.
        mActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // A share still open on return reports success with code Unknown, because this path cannot
        // tell the real outcome.
        if(socialMsgID != null)
        {
            CISApiDispatcher.SetNextSendMsgId(socialMsgID);
            socialMsgID = null;
            SocialProtocol.Send_ShareContentResult(APIResult.Success(SocialProtocol.CISSocialRetCode.Unknown));
        }
        // Report the login as cancelled if no result has arrived within one second
        if(authMsgID != null) {
            // The id is captured so the timer only cancels this login. If authMsgID has been
            // cleared or replaced by a newer login within the second, nothing is sent.
            long delayedID = authMsgID;
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer's thread ends with its one task.
                    timer.cancel();
                    // Runs on the Timer's own thread, not the UI thread.
                    if(authMsgID!= null && authMsgID == delayedID) {
                        CISApiDispatcher.SetNextSendMsgId(delayedID);
                        LoginProtocol.Send_LoginRequestResult(APIResult.Error(APIError.create(LoginProtocol.CISLoginRetCode.SDK_USER_CANCEL.getValue(), "CIS Remedy Callback")));
                        authMsgID = null;
                    }
                }
            }, 1000);
        }
        // A purchase still open on return is reported as cancelled, and its pending request is
        // dropped.
        if(iapMsgID != null)
        {
            CISApiDispatcher.SetNextSendMsgId(iapMsgID);
            pendingRequests.remove(iapMsgID);
            IAPProtocol.Send_OnPurchaseResult(APIResult.Error(Defines.CISIAPRetCode.PurchaseCancel.getValue(), "BuyItem Cancel"));
            iapMsgID = null;
        }
        if(restartMsgID != null) {
            // Launched after any share, login or purchase, whether it succeeded, failed at once or
            // timed out.
            mActivity.startActivity(new Intent(mActivity, WeChatEmptyActivity.class));
            restartMsgID = null;
        }

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void processMessage(String action, CISApiDispatcher.CISApiMessage message) {

    }

    @Override
    public CISApiDispatcher.CISApiMessage processMessageCall(String action, CISApiDispatcher.CISApiMessage message) {
        // Only these two synchronous actions are handled; any other action returns null.
        switch(action) {
            case "JumpToWeChat": {
                return Receive_JumpToWeChat();
            }
            case "IsWXAppInstalled": {
                return Receive_IsWXAppInstalled();
            }
            default: {
                return null;
            }
        }
    }


    CISApiDispatcher.CISApiMessage Receive_IsWXAppInstalled()
    {
        CISApiDispatcher.CISApiMessage ret = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret");
        ret.putProperty("isInstalled", isWXAppInstalled());
        return ret;
    }

    CISApiDispatcher.CISApiMessage Receive_JumpToWeChat() {
        boolean installed = isWXAppInstalled();
        // WeChat is launched only when it is installed; "success" is true only if both the check
        // and the launch succeed.
        boolean success = installed ? jumpToWeChatApp() : false;

        CISApiDispatcher.CISApiMessage ret = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret");
        ret.putProperty("success", installed && success);
        return ret;
    }

    private boolean isWXAppInstalled() {
        // Reports false before the first init, when wxApi is still null.
        return wxApi != null ? wxApi.isWXAppInstalled() : false;
    }

    private boolean jumpToWeChatApp() {
        boolean ret = true;
        try {
            // Launch WeChat's main screen directly by component name
            Intent in = new Intent();
            // Starts WeChat's launcher activity by package and class. Any exception, such as the
            // activity not being found, makes the result false.
            ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            in.setAction(Intent.ACTION_MAIN);
            in.addCategory(Intent.CATEGORY_LAUNCHER);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            in.setComponent(cn);
            mActivity.startActivity(in);
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }
}
