/*
 * Connects the framework's login and social-share protocols to the QQ SDK. onCreate and
 * onActivityCreated store the Application and Activity, and onActivityCreated also registers this
 * object under PROTOCOL with both protocols. Receive_SDKInit then creates the SDK instance once,
 * and login, logout and share all use that instance. Each login or share request saves the
 * dispatcher's current message id in a static field. The SDK listener callbacks, which
 * onActivityResult may feed, restore that id with SetNextSendMsgId before sending a result, so
 * each reply goes back to the request that started it.
 */
package com.gallaria.qq;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.gallaria.cisframework.APIError;
import com.gallaria.cisframework.APIResult;
import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.CISApplication;
import com.gallaria.cisframework.CISNative;
import com.gallaria.cisframework.CISUnitTest;
import com.gallaria.cisframework.Defines;
import com.gallaria.cisframework.ICIScustomSDK1;
import com.gallaria.cisframework.protocol.LoginProtocol;
import com.gallaria.cisframework.protocol.SocialProtocol;
import com.gallaria.cisframework.utility.CISImageCompress;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CISQQ implements ICIScustomSDK1,
        SocialProtocol.ISocialProtocol,
        LoginProtocol.ILoginExtProtocol,
        LoginProtocol.ILoginProtocol {

    /**
     * Key under which onActivityCreated registers this object with both protocols; it is also the
     * name passed to every TriggerAction and unit-test action call.
     */
    public static final String PROTOCOL = "com.gallaria.qq";
    /**
     * All three share listeners read this flag; when it is true, their onCancel sends Success and
     * resets it to false.
     */
    boolean cancelIsSuccededFlag;
    private static final String TAG = "CISQQ";

    /**
     * Used only in SDKInit, where the package name builds the file-provider authority.
     */
    private Application m_app;
    /**
     * Replaced on every onActivityCreated; the SDK calls, the cache directory for compression and
     * the support checks all use the latest activity.
     */
    private Activity m_activity;
    /**
     * Null until SDKInit runs, and login, logout and share use it without a null check, so
     * Receive_SDKInit has to come before them.
     */
    private Tencent m_sdkInstance;

    /**
     * Guards SDKInit so its body runs once per object, even when both the Social and Login
     * categories send Receive_SDKInit.
     */
    private Boolean m_inited = false;

    /**
     * Listener of the most recent login request; onActivityResult hands it to
     * Tencent.onActivityResultData for request code 11101.
     */
    public IUiListener m_loginListener;
    /**
     * Replaced by each QQ or QZone share; onActivityResult forwards every result that is not a
     * login result to it.
     */
    private IUiListener m_shareListener;

    /**
     * Message id of the pending login, shared by all instances because it is static. A null value
     * means no login is waiting, and each login callback returns early on null, so only the first
     * outcome is sent.
     */
    static Long LoginRequestMsgID = null;
    /**
     * Message id of the latest share request; every share reply, early or from a listener, is sent
     * to it through SetNextSendMsgId, and onActivityResult forwards share results only while it is
     * non-null.
     */
    static Long SocialRequestMsgID = null;

    @Override
    public void onCreate(Application app) {
        m_app = app;
    }

    @Override
    public void onCreateInAllProcesses(Application app, boolean isMainProcess) {

    }

    /**
     * The protocols can reach this object only after the first activity is created; each later
     * creation swaps m_activity and calls RegisterProtocol again.
     */
    @Override
    public void onActivityCreated(Activity activity) {
        m_activity = activity;
        CISApplication.Log(TAG,"register receiver");
        SocialProtocol.RegisterProtocol(PROTOCOL, this);
        LoginProtocol.RegisterProtocol(PROTOCOL, this);

    }

    @Override
    public void onActivityStarted(Activity activity) {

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
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Creates the SDK instance on its first call and does nothing on later calls. It reads
     * m_activity, so onActivityCreated has to run first.
     */
    private void SDKInit()
    {
        if(m_inited)
            return;
        // The flag is set before the instance is created, so a failure below is not retried on a
        // later call.
        m_inited = true;
        CISApplication.Log(TAG,"start init");
        // The app id is looked up under this class's full name, "com.gallaria.qq.CISQQ", with the
        // key "AppID".
        String appid = CISApplication.GetConfigData(this.getClass().getName(), "AppID");
        CISApplication.LogD(TAG,"appid: " + appid);
        // The provider authority is the package name plus ".file_provider"; for a package
        // "com.example.game" that gives "com.example.game.file_provider".
        m_sdkInstance = Tencent.createInstance(appid,m_activity.getApplicationContext(),m_app.getPackageName()+".file_provider");
        // Marks permission as granted to the SDK, with Build.MODEL as the device model string.
        Tencent.setIsPermissionGranted(true, Build.MODEL);
    }

    /**
     * Runs SDKInit, then reports init success to the protocol named by the category; the reported
     * result is always true, and any category other than Social or Login gets no reply.
     */
    @Override
    public void Receive_SDKInit(HashMap prop, Defines.ProtocolCategory protocolCategory) {
        SDKInit();
        switch (protocolCategory) {
            case Social:
                SocialProtocol.Send_SDKInitResult(SocialProtocol.SocialSDKEnum
                        .QQSocialSDKInfo.toString(), true, null);
                // In SDK debug mode this registers one parent action per share target under
                // "Social" and three result actions under each parent. Receive_ShareContent and
                // the share listeners trigger these actions by the same names.
                if(CISApplication.getSDKDbg()){
                    CISUnitTest.InitAndAwakeAction("ShareContent_ShareImage_QQ", PROTOCOL, "Social");
                    CISUnitTest.InitAndAwakeAction("ShareContent_ShareImage_QQ_Result_Succeeded",PROTOCOL,"ShareContent_ShareImage_QQ");
                    CISUnitTest.InitAndAwakeAction("ShareContent_ShareImage_QQ_Result_Failed",PROTOCOL,"ShareContent_ShareImage_QQ");
                    CISUnitTest.InitAndAwakeAction("ShareContent_ShareImage_QQ_Result_Canceled",PROTOCOL,"ShareContent_ShareImage_QQ");
                    CISUnitTest.InitAndAwakeAction("ShareContent_ShareImage_QZone", PROTOCOL, "Social");
                    CISUnitTest.InitAndAwakeAction("ShareContent_ShareImage_QZone_Result_Succeeded",PROTOCOL,"ShareContent_ShareImage_QZone");
                    CISUnitTest.InitAndAwakeAction("ShareContent_ShareImage_QZone_Result_Failed",PROTOCOL,"ShareContent_ShareImage_QZone");
                    CISUnitTest.InitAndAwakeAction("ShareContent_ShareImage_QZone_Result_Canceled",PROTOCOL,"ShareContent_ShareImage_QZone");
                }
                break;
            case Login:
                LoginProtocol.Send_SDKInitResult(Defines.LoginSDKEnum.QQLoginSDKInfo.toString(), true, null);
                break;
            default:
                break;
        }
    }

    /**
     * Starts QQ authorization and replies through LoginProtocol from the listener, or at once when
     * login returns 2.
     */
    @Override
    public void Receive_LoginRequest(HashMap prop) {
        // Captured as final for the listener's onCancel; onComplete and onError read the static
        // field instead.
        final long curMsgId =  CISApiDispatcher.MsgCtx().MessageId;
        LoginRequestMsgID = curMsgId;
        m_loginListener = new IUiListener() {
            @Override
            public void onComplete(Object object) {
                CISApplication.LogD(TAG,"login complete:" + object);

                // A null id means a reply was already sent, for example by the loginRet == 2 path,
                // so this late callback is dropped.
                if (LoginRequestMsgID == null) return;

                APIResult<LoginProtocol.CISLoginUserData> apiResult;
                try {
                    // 返回登录回参 ret 为 0 为成功
                    JSONObject loginJOSN = new JSONObject(object.toString());
                    // For example, {"ret":0,"openid":"A","access_token":"T"} gives userid A, token
                    // T and ptype "qq". A ret of 1 gives SDK_AUTH_FAILED with detail -1. A missing
                    // key or bad JSON throws, which gives SDK_AUTH_FAILED with the exception
                    // message and detail -2.
                    int ret = loginJOSN.getInt("ret");
                    if (ret == 0) {
                        // 登录成功
                        String openId = loginJOSN.getString("openid");
                        String accessToken = loginJOSN.getString("access_token");
                        LoginProtocol.CISLoginUserData loginUserData = new LoginProtocol.CISLoginUserData();
                        loginUserData.userid = openId;
                        loginUserData.token = accessToken;
                        loginUserData.ptype = "qq";
                        apiResult = APIResult.Success(loginUserData);

                    }else {
                        // 登录失败
                        apiResult = APIResult.Error(LoginProtocol.CISLoginRetCode.SDK_AUTH_FAILED.getValue(),
                                "parse data error", -1);
                    }
                } catch (Exception ex) {
                    //授权失败
                    apiResult = APIResult.Error(LoginProtocol.CISLoginRetCode.SDK_AUTH_FAILED.getValue(), ex.getMessage(), -2);
                }

                // The id is restored before sending so the reply is addressed to the login
                // request, and cleared first so a duplicate callback hits the null guard.
                CISApiDispatcher.SetNextSendMsgId(LoginRequestMsgID);
                LoginRequestMsgID = null;
                LoginProtocol.Send_LoginRequestResult(apiResult);
            }

            @Override
            public void onError(UiError uiError) {
                CISApplication.LogD(TAG,"login error:" + uiError);
                if (LoginRequestMsgID == null) return;
                // The SDK's own error code and message are passed through, and the framework code
                // is SDK_AUTH_FAILED.
                APIResult<LoginProtocol.CISLoginUserData> apiResult = APIResult.Error(
                        LoginProtocol.CISLoginRetCode.SDK_AUTH_FAILED.getValue(),
                        uiError.errorMessage,
                        uiError.errorCode);
                CISApiDispatcher.SetNextSendMsgId(LoginRequestMsgID);
                LoginRequestMsgID = null;
                LoginProtocol.Send_LoginRequestResult(apiResult);
            }

            @Override
            public void onCancel() {
                CISApplication.LogD(TAG,"login cancel");
                if (LoginRequestMsgID == null) return;
                APIResult<LoginProtocol.CISLoginUserData> apiResult = APIResult.Error(
                        LoginProtocol.CISLoginRetCode.SDK_USER_CANCEL.getValue(),
                        "user cancel",
                        0);
                // Re-addresses the id captured when this listener was built; that id equals
                // LoginRequestMsgID unless a newer login request has replaced it.
                CISApiDispatcher.SetNextSendMsgId(curMsgId);
                LoginRequestMsgID = null;
                LoginProtocol.Send_LoginRequestResult(apiResult);
            }

            @Override
            public void onWarning(int i) {

            }
        };

        // 登录授权
        int loginRet = m_sdkInstance.login(m_activity,
                "get_simple_userinfo",
                m_loginListener, true);
        // When login returns 2 and no callback has cleared the id yet, an error with code -1 and
        // the message "show h5. No callback" is sent right away; clearing the id makes any later
        // callback return early.
        if (loginRet == 2 && LoginRequestMsgID != null) {
            APIResult<LoginProtocol.CISLoginUserData> apiResult = APIResult.Error(-1L, "show h5. No callback", 0);
            CISApiDispatcher.SetNextSendMsgId(LoginRequestMsgID);
            LoginRequestMsgID = null;
            LoginProtocol.Send_LoginRequestResult(apiResult);
        }

    }


    /**
     * Always returns null; no user data is cached here.
     */
    @Override
    public CISApiDispatcher.CISApiMessage Receive_GetLoginUserData(HashMap prop) {
        return null;
    }

    @Override
    public void Receive_Logout() {
        CISApplication.LogD(TAG,"logout");
        // Uses m_sdkInstance directly, so Receive_SDKInit has to come first; no result is sent.
        m_sdkInstance.logout(m_activity);
    }

    @Override
    public void Receive_ReportUserInfo(HashMap prop) {

    }

    @Override
    public void Receive_NotifyUserAgreed() {}

    /**
     * Checks the share type, compresses oversized images, checks that the target is supported,
     * then builds a Bundle for shareToQQ or publishToQzone; the result comes back through
     * m_shareListener.
     */
    @Override
    public void Receive_ShareContent(final SocialProtocol.CISSocialType socialType, final SocialProtocol.CISShareType shartype, SocialProtocol.CISShareContent shareContent) {

        // The id is taken before any check so that every early error reply can be addressed to it.
        SocialRequestMsgID = CISApiDispatcher.MsgCtx().MessageId;
        CISApplication.LogD(TAG,"shareContent:" + socialType + " shartype:" + shartype + " msgId:" + SocialRequestMsgID);

        // The test action fires before validation, so it fires even when the request is rejected
        // below.
        if (socialType == SocialProtocol.CISSocialType.QQ) {
            SocialProtocol.TriggerAction(PROTOCOL,"ShareContent_ShareImage_QQ");
        }
        else if (socialType == SocialProtocol.CISSocialType.QZone) {
            SocialProtocol.TriggerAction(PROTOCOL,"ShareContent_ShareImage_QZone");
        }

        // Only Image and Video pass. Any other type, such as Text, is rejected with NotSupported
        // before the social type is examined, so an unsupported social type with a Text share gets
        // this share-type error.
        if (shartype != SocialProtocol.CISShareType.Image && shartype != SocialProtocol.CISShareType.Video) {
            APIError apiError = APIError.create(
                    SocialProtocol.CISSocialRetCode.NotSupported.getValue(),
                    "ShareType not supported",
                    0L);
            CISApiDispatcher.SetNextSendMsgId(SocialRequestMsgID);
            SocialProtocol.Send_ShareContentResult(APIResult.<String> Error(apiError));
            return;
        }

        if (socialType == SocialProtocol.CISSocialType.QZone || socialType == SocialProtocol.CISSocialType.QQ) {
            // File.length() returns 0 for a path that does not exist, so a missing image skips
            // compression and goes on with its path unchanged.
            File imgInfo = new File(shareContent.imagePath);
            Long length = imgInfo.length();
            CISApplication.LogD(TAG,"origin size is " + length);

            // 4194304 is 4 * 1024 * 1024 bytes. A 5,000,000-byte file is compressed, and a
            // 4,194,304-byte file is not, because the test is strictly greater than.
            long imageShareLimitLength = 4194304;

            /*长度限制，压缩至4M，采用压缩替换掉已申请的本地图片文件*/
            if(length > imageShareLimitLength) {
                //图片压缩
                // 说明图片超过 4M 需要压缩
                String compressInputPath = shareContent.imagePath;
                // The output name is fixed, so each compression overwrites the previous output in
                // the cache directory.
                String compressOutputPath = m_activity.getCacheDir().getAbsolutePath() + "/compress_output.jpg";
                boolean compressSuccess = CISImageCompress.compressImage(compressInputPath, compressOutputPath, imageShareLimitLength,m_activity);
                //压缩成功
                if (compressSuccess) {
                    // Changes the caller's shareContent, so the QQ or QZone Bundle below picks up
                    // the compressed file.
                    shareContent.imagePath = compressOutputPath;
                }else {
                    //压缩失败
                    CISApiDispatcher.SetNextSendMsgId(SocialRequestMsgID);
                    // After a compression failure the id is cleared, so onActivityResult forwards
                    // nothing more for this request.
                    SocialRequestMsgID = null;
                    SocialProtocol.Send_ShareContentResult(APIResult.<String> Error(SocialProtocol.CISSocialRetCode.Failed.getValue(), "Compress Failed.", 2));
                    return;
                }

            }

            if (socialType == SocialProtocol.CISSocialType.QQ) {
                // Android Api 30 之上的版本需要检测是否安装了对应包名的QQ。
                if (!Tencent.isSupportShareToQQ(m_activity) || CheckQQPkg()) {
                    APIResult<String> result = APIResult.<String> Error(
                            SocialProtocol.CISSocialRetCode.NotSupported.getValue(),
                            "share not supported",
                            2);
                    CISApplication.Log(TAG,"sdk:share to qq not support");
                    CISApiDispatcher.SetNextSendMsgId(SocialRequestMsgID);
                    SocialProtocol.Send_ShareContentResult(result);
                    return;
                }
                Bundle params = new Bundle();

                params.putInt("req_type", 5);//分享类型设置为分享纯图片。
                params.putString("imageLocalUrl", shareContent.imagePath);//图片地址
                params.putString("appName", shareContent.site);//应用的名称
                params.putInt("cflag", 2); //QQ好友选择列表隐藏QQ空间项

                // Every outcome restores SocialRequestMsgID before sending, so the reply reaches
                // the request that was most recent when the callback runs.
                m_shareListener = new IUiListener() {

                    @Override
                    public void onComplete(Object o) {
                        CISApplication.Log(TAG,"share qq success id:" + SocialRequestMsgID);
                        SocialProtocol.TriggerAction(PROTOCOL,"ShareContent_ShareImage_QQ_Result_Succeeded");
                        CISApiDispatcher.SetNextSendMsgId(SocialRequestMsgID);
                        SocialProtocol.Send_ShareContentResult(APIResult.<String>Success());
                    }

                    @Override
                    public void onError(UiError uiError) {
                        CISApplication.LogE(TAG,"share to qq error:" + uiError.toString());
                        APIResult<String> apiResult = APIResult.Error(
                                SocialProtocol.CISSocialRetCode.Failed.getValue(),
                                uiError.errorMessage,
                                uiError.errorCode);
                        // The APIError built from the UiError goes to the Failed test action and,
                        // unchanged, to the protocol reply.
                        SocialProtocol.TriggerAction(PROTOCOL,"ShareContent_ShareImage_QQ_Result_Failed",apiResult.error);
                        CISApiDispatcher.SetNextSendMsgId(SocialRequestMsgID);
                        SocialProtocol.Send_ShareContentResult(apiResult);
                    }

                    @Override
                    public void onCancel() {
                        // Reading the flag here relies on onActivityResult having set it before it
                        // forwarded the result to the SDK.
                        if(cancelIsSuccededFlag){
                            CISApiDispatcher.SetNextSendMsgId(SocialRequestMsgID);
                            SocialProtocol.Send_ShareContentResult(APIResult.<String>Success());
                            cancelIsSuccededFlag = false;
                        } else {
                            APIResult<String> apiResult = APIResult.Error(
                                    SocialProtocol.CISSocialRetCode.Cancel.getValue(),
                                    "user cancel",
                                    0);
                            CISApplication.Log(TAG,"share qq cancel:" + SocialRequestMsgID);
                            SocialProtocol.TriggerAction(PROTOCOL,"ShareContent_ShareImage_QQ_Result_Canceled",apiResult.error);
                            CISApiDispatcher.SetNextSendMsgId(SocialRequestMsgID);
                            SocialProtocol.Send_ShareContentResult(apiResult);
                        }
                    }

                    @Override
                    public void onWarning(int i) {

                    }
                };

                // The result arrives through m_shareListener, which onActivityResult may feed when
                // the share activity returns.
                m_sdkInstance.shareToQQ(m_activity,  params, m_shareListener);
            } else {

                // QZone support is checked for both video and image; on failure it triggers
                // "ShareContentResult_Failed" and sends NotSupported with detail 2.
                if (!Tencent.isSupportPushToQZone(m_activity)) {
                    CISApplication.Log(TAG,"sdk:share to qzone not support");
                    APIResult<String> result = APIResult.<String> Error(
                            SocialProtocol.CISSocialRetCode.NotSupported.getValue(),
                            "share not supported",
                            2);
                    SocialProtocol.TriggerAction(PROTOCOL, "ShareContentResult_Failed", result.error);
                    CISApiDispatcher.SetNextSendMsgId(SocialRequestMsgID);
                    SocialProtocol.Send_ShareContentResult(result);
                    return;
                }

                // A video share sends text and the local video path, and does not read imagePath.
                if (shartype == SocialProtocol.CISShareType.Video) {
                    final Bundle v_params = new Bundle();
                    //分享类型
                    v_params.putInt("req_type", 4);
                    v_params.putString("summary", shareContent.text);
                    String videoLocalPath = shareContent.videoPath;

                    //视频本地地址
                    v_params.putString("videoPath", videoLocalPath);

                    // Same handling as the image QZone listener below: Succeeded, Failed and
                    // Canceled test actions with the matching replies.
                    m_shareListener = new IUiListener() {

                        @Override
                        public void onComplete(Object o) {
                            CISApplication.Log(TAG, "share qzone success");
                            SocialProtocol.TriggerAction(PROTOCOL, "ShareContent_ShareImage_QZone_Result_Succeeded");
                            CISApiDispatcher.SetNextSendMsgId(SocialRequestMsgID);
                            SocialProtocol.Send_ShareContentResult(APIResult.<String>Success());
                        }

                        @Override
                        public void onError(UiError uiError) {
                            CISApplication.LogE(TAG, "share to qzone error:" + uiError.toString());
                            APIResult<String> apiResult = APIResult.Error(
                                    SocialProtocol.CISSocialRetCode.Failed.getValue(),
                                    uiError.errorMessage,
                                    uiError.errorCode);
                            SocialProtocol.TriggerAction(PROTOCOL, "ShareContent_ShareImage_QZone_Result_Failed", apiResult.error);
                            CISApiDispatcher.SetNextSendMsgId(SocialRequestMsgID);
                            SocialProtocol.Send_ShareContentResult(apiResult);
                        }

                        @Override
                        public void onCancel() {
                            // Same flag rule as the QQ listener: a cancel after a RESULT_CANCELED
                            // return from a share counts as success.
                            if (cancelIsSuccededFlag) {
                                CISApiDispatcher.SetNextSendMsgId(SocialRequestMsgID);
                                SocialProtocol.Send_ShareContentResult(APIResult.<String>Success());
                                cancelIsSuccededFlag = false;
                            } else {
                                APIResult<String> apiResult = APIResult.Error(
                                        SocialProtocol.CISSocialRetCode.Cancel.getValue(),
                                        "user cancel",
                                        0);
                                CISApplication.Log(TAG, "share qzone cancel:" + SocialRequestMsgID);
                                SocialProtocol.TriggerAction(PROTOCOL, "ShareContent_ShareImage_QZone_Result_Canceled", apiResult.error);
                                CISApiDispatcher.SetNextSendMsgId(SocialRequestMsgID);
                                SocialProtocol.Send_ShareContentResult(apiResult);
                            }
                        }

                        @Override
                        public void onWarning(int i) {

                        }
                    };

                    // Both QZone branches use publishToQzone and differ only in the Bundle.
                    m_sdkInstance.publishToQzone(m_activity, v_params, m_shareListener);

                }

                else {
                    // A list with one element, the image path, which may now point to the
                    // compressed file.
                    final ArrayList<String> pictures = new ArrayList<String>();
                    pictures.add(shareContent.imagePath);

                    Bundle params = new Bundle();

                    params.putInt("req_type", 3);//分享类型

                    params.putString("summary", shareContent.text);//摘要
                    params.putStringArrayList("imageUrl", pictures);//本地图片路径列表

                    m_shareListener = new IUiListener() {

                        @Override
                        public void onComplete(Object o) {
                            CISApplication.Log(TAG, "share qzone success");
                            SocialProtocol.TriggerAction(PROTOCOL, "ShareContent_ShareImage_QZone_Result_Succeeded");
                            CISApiDispatcher.SetNextSendMsgId(SocialRequestMsgID);
                            SocialProtocol.Send_ShareContentResult(APIResult.<String>Success());
                        }

                        @Override
                        public void onError(UiError uiError) {
                            CISApplication.LogE(TAG, "share to qzone error:" + uiError.toString());
                            APIResult<String> apiResult = APIResult.Error(
                                    SocialProtocol.CISSocialRetCode.Failed.getValue(),
                                    uiError.errorMessage,
                                    uiError.errorCode);
                            SocialProtocol.TriggerAction(PROTOCOL, "ShareContent_ShareImage_QZone_Result_Failed", apiResult.error);
                            CISApiDispatcher.SetNextSendMsgId(SocialRequestMsgID);
                            SocialProtocol.Send_ShareContentResult(apiResult);
                        }

                        @Override
                        public void onCancel() {
                            if (cancelIsSuccededFlag) {
                                CISApiDispatcher.SetNextSendMsgId(SocialRequestMsgID);
                                SocialProtocol.Send_ShareContentResult(APIResult.<String>Success());
                                cancelIsSuccededFlag = false;
                            } else {
                                APIResult<String> apiResult = APIResult.Error(
                                        SocialProtocol.CISSocialRetCode.Cancel.getValue(),
                                        "user cancel",
                                        0);
                                CISApplication.Log(TAG, "share qzone cancel:" + SocialRequestMsgID);
                                SocialProtocol.TriggerAction(PROTOCOL, "ShareContent_ShareImage_QZone_Result_Canceled", apiResult.error);
                                CISApiDispatcher.SetNextSendMsgId(SocialRequestMsgID);
                                SocialProtocol.Send_ShareContentResult(apiResult);
                            }
                        }

                        @Override
                        public void onWarning(int i) {

                        }
                    };

                    m_sdkInstance.publishToQzone(m_activity, params, m_shareListener);
                }

            }
        }
        else {
            // 暂时只实现了 QQ 与 Qzone 的分享，其他类型没有实现。
            APIResult<String> result = APIResult.<String> Error(SocialProtocol.CISSocialRetCode.NotSupported.getValue(), "SocialType not supported", 1);
            // Social types other than QQ and QZone get NotSupported with detail 1; no compression
            // or SDK call happens for them.
            CISApplication.LogD(TAG,"socialTypeNotSupported:" + socialType);
            CISApiDispatcher.SetNextSendMsgId(SocialRequestMsgID);
            SocialProtocol.Send_ShareContentResult(result);
        }

    }







    /**
     * Returns the QQ SDK id for the Social or Login category, and null for any other category.
     */
    @Override
    public CISApiDispatcher.CISApiMessage Receive_GetSDKId(Defines.ProtocolCategory protocolCategory) {
        switch (protocolCategory) {
            case Social:
                return SocialProtocol.Ret_GetSDKIdRet(SocialProtocol.SocialSDKEnum
                        .QQSocialSDKInfo.toString());
            case Login:
                return LoginProtocol.Ret_GetSDKIdRet(Defines.LoginSDKEnum.QQLoginSDKInfo.toString());
            default:
                return null;
        }
    }

    /**
     * For QQ this returns Image only, and for QZone it returns Image and Video; any other type
     * still gets a Success result, wrapping a null array.
     */
    @Override
    public CISApiDispatcher.CISApiMessage Receive_GetSupportedShareTypes(SocialProtocol.CISSocialType socialType) {

        CISApplication.LogD(TAG,"get supported shareTypes");

        SocialProtocol.CISShareType[] shareTypes = null;
        if (socialType == SocialProtocol.CISSocialType.QQ) {
            shareTypes = new SocialProtocol.CISShareType[]{SocialProtocol.CISShareType.Image};
        }

        if (socialType == SocialProtocol.CISSocialType.QZone) {
            shareTypes = new SocialProtocol.CISShareType[]{SocialProtocol.CISShareType.Image, SocialProtocol.CISShareType.Video};

        }
        // The reply is wrapped as Success in every case.
        return SocialProtocol.Ret_GetSupportedShareTypesRet(APIResult.Success(shareTypes));

    }

    /**
     * Always returns QQ and QZone, in that order.
     */
    @Override
    public CISApiDispatcher.CISApiMessage Receive_GetSupportedSocialTypes() {

        CISApplication.LogD(TAG,"get supported socialType");

        ArrayList<SocialProtocol.CISSocialType> types = new ArrayList<SocialProtocol.CISSocialType>();
        types.add(SocialProtocol.CISSocialType.QQ);
        types.add(SocialProtocol.CISSocialType.QZone);
        SocialProtocol.CISSocialType[] socialTypes = types.toArray(new SocialProtocol.CISSocialType[types.size()]);
        return SocialProtocol.Ret_GetSupportedSocialTypesRet(APIResult.Success(socialTypes));
    }


    /**
     * Sends activity results to the matching SDK listener and sets the cancel-as-success flag
     * first, when it applies.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CISApplication.LogD(TAG,"on activity result " + resultCode);
        // A result code of RESULT_CANCELED for a share (not the login's request code 11101)
        // while a share id is set sets cancelIsSuccededFlag, so the share listener's next onCancel
        // reports Success instead of Cancel and then clears the flag. The flag is set before the
        // result is forwarded to the SDK, so it is already in place when that onCancel runs.
        if(resultCode == Activity.RESULT_CANCELED && SocialRequestMsgID != null && requestCode != 11101) {
            // Logged through android.util.Log directly, not CISApplication.
            Log.d(TAG,"Back from icon");
            cancelIsSuccededFlag = true;
        }
        // 登录回调
        if (requestCode == 11101) {
            // A login result is forwarded only while a login is pending; if the id is already
            // null, the result is dropped.
            if (LoginRequestMsgID != null) {
                Tencent.onActivityResultData(requestCode, resultCode, data, m_loginListener);
            }

        }else { // 分享回调
            // Every request code other than 11101 counts as a share result and goes to the latest
            // m_shareListener.
            if (SocialRequestMsgID != null) {
                Tencent.onActivityResultData(requestCode, resultCode, data, m_shareListener);
            }
        }
    }

    /**
     * Returns true when the package "com.tencent.mobileqq" is not installed and SDK_INT is above Q
     * (29). On API 30 without the package it returns true, and on API 29 it returns false whether
     * or not the package is there.
     */
    private boolean CheckQQPkg(){
        boolean isInstalled = CISNative.IsPackageInstalled("com.tencent.mobileqq");
        return !isInstalled && Build.VERSION.SDK_INT  > Build.VERSION_CODES.Q;
    }
}
