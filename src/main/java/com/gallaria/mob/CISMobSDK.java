/*
 * Connects the framework's SMS protocol to MobSDK's SMSSDK code verification and, when configured,
 * to a phone-number verification implementation loaded by reflection. Each Receive_ request stores
 * the dispatcher's current message id in a field. The asynchronous callback restores that id with
 * SetNextSendMsgId and nulls the field before sending the result, so a request is answered at most
 * once and later callbacks are dropped. A new request of the same kind overwrites the stored id,
 * so only one of each kind can be pending. Phone-number verification needs a successful
 * Receive_RequestPNVPreverification before Receive_RequestVerification with the PhoneNumber type.
 */
package com.gallaria.mob;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.gallaria.cisframework.APIError;
import com.gallaria.cisframework.APIResult;
import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.CISApiDispatcher.CISApiMessage;
import com.gallaria.cisframework.CISApplication;
import com.gallaria.cisframework.Defines;
import com.gallaria.cisframework.Defines.APICommonError;
import com.gallaria.cisframework.ICIScustomSDK;
import com.gallaria.cisframework.protocol.SMSProtocol;
import com.gallaria.cisframework.protocol.SMSProtocol.CISSMSRetCode;
import com.gallaria.cisframework.protocol.SMSProtocol.CISSMSVerificationResult;
import com.gallaria.cisframework.protocol.SMSProtocol.CISSMSVerifyType;
import com.gallaria.cisframework.protocol.SMSProtocol.ISMSProtocol;
import com.gallaria.cisframework.protocol.SMSProtocol.SMSSDKEnum;
import com.mob.MobSDK;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CISMobSDK implements ICIScustomSDK, ISMSProtocol {

    private static final String TAG = "CISMobSDK";
    private static final String PROTOCOL_SMS = "com.gallaria.mob.sms";

    /**
     * Provider names reported in results: the first for codes sent by SMS, the second for
     * phone-number verification.
     */
    private static final String PROVIDER_SMS = "sharesdk";
    private static final String PROVIDER_PNV = "mobsecverify";

    /**
     * The handler currently registered with SMSSDK, or null when none is; the activity callbacks
     * keep it in step with registration.
     */
    private EventHandler smsEventHandler = null;
    /**
     * Message ids of pending requests, each null when nothing of that kind is outstanding;
     * callbacks check for null and ignore anything that arrives with no request pending.
     */
    private Long RefreshSMSCountryCodeMsgID;
    private Long RequestVerificationMsgID;
    private Long RequestPreVerificationMsgID;

    /**
     * Zone and phone of the pending SMS request; a successful result echoes them back and then
     * clears them.
     */
    private String m_zone;
    private String m_phone;

    private ISecVerifyInterface secVerifyImpl;

    private boolean isSecverifyEnabled;

    /**
     * Set only from the preverification result, so PhoneNumber verification is refused until a
     * preverification has succeeded.
     */
    private boolean isSecverifyAvailable;

    /**
     * Once initialisation succeeds, later init calls report success without initialising MobSDK
     * again.
     */
    private boolean isInited = false;

    @Override
    public void Receive_SDKInit(HashMap args, Defines.ProtocolCategory category) {
        if (category != Defines.ProtocolCategory.SMS) {
            return;
        }
        if (isInited) {
            SMSProtocol.Send_SDKInitResult(SMSSDKEnum.MobSMSSDKInfo.toString(), true, null);
            return;
        }
        String appKey = (String) args.get("SMS_ID");
        String appSecret = (String) args.get("SMS_TOKEN");
        CISApplication.LogD(TAG, "init appKey: " + appKey);
        // If either key is missing, failure is reported and isInited stays false, so a later init
        // call can try again.
        if (appKey == null || appSecret == null) {
            CISApplication.LogE(TAG, "appKey or appSecret is null. Abort.");
            SMSProtocol.Send_SDKInitResult(SMSSDKEnum.MobSMSSDKInfo.toString(), false, null);
        } else {

            MobSDK.init(CISApplication.getApplication(), appKey, appSecret);

            String secverifyEnabledString = CISApplication.GetConfigData(this.getClass().getName(),"SecVerifyEnabled");
            // Only the exact config string "true" enables this; null or any other value disables
            // it.
            isSecverifyEnabled = "true".equals(secverifyEnabledString);
            if(isSecverifyEnabled) //Load Secverify Implementation
            {
                try {
                    // Loaded by name so the module can be left out of a build. A load failure, or
                    // an object that does not implement ISecVerifyInterface, leaves secVerifyImpl
                    // null. preVerify and Verify then answer with the not-enabled error.
                    Class<?> mobSecVerifyClass = Class.forName("com.gallaria.mob.secverify.CISMobSecVerify");
                    Object obj =mobSecVerifyClass.newInstance();
                    if(obj instanceof ISecVerifyInterface)
                    {
                        secVerifyImpl = (ISecVerifyInterface)obj;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Init CISMobSecVerify faied", e);
                }
            }
            Log.d(TAG, "onCreate: is SecverifyEnabled= " + isSecverifyEnabled);
            // The handler is registered before success is reported, so requests made right after
            // init already have a callback.
            SMSSDK.registerEventHandler(GetSMSCallbackHandler());
            SMSProtocol.Send_SDKInitResult(SMSSDKEnum.MobSMSSDKInfo.toString(), true, null);
            MobSDK.submitPolicyGrantResult(true, null);
            isInited = true;
        }
    }

    @Override
    public CISApiMessage Receive_GetSDKId(Defines.ProtocolCategory category) {
        if (category == Defines.ProtocolCategory.SMS) {
            return SMSProtocol.Ret_GetSDKIdRet(SMSSDKEnum.MobSMSSDKInfo.name());
        } else {
            return null;
        }
    }

    /**
     * PhoneNumber is listed first whenever the config enables it, even if the implementation
     * failed to load; SMS is always listed.
     */
    @Override
    public CISApiMessage Receive_GetSupportedVerifyType() {
        ArrayList<CISSMSVerifyType> list = new ArrayList<>();
        if (isSecverifyEnabled) {
            list.add(CISSMSVerifyType.PhoneNumber);
        }
        list.add(CISSMSVerifyType.SMS);
        return SMSProtocol.Ret_GetSupportedVerifyTypeRet(list);
    }

    /**
     * Creates the handler once and then returns the same object, so registering it again does not
     * add a second handler.
     */
    private EventHandler GetSMSCallbackHandler() {
        if (smsEventHandler != null) {
            return smsEventHandler;
        }
        smsEventHandler = new EventHandler() {
            // A result of -1 is handled as success and 0 as an error; other results are ignored.
            // Event 2 answers the code request and event 1 answers the country list; other events
            // are ignored.
            public void afterEvent(int event, int result, Object data) {
                Log.d(TAG, "event = " + event + "  result = " + result);
                CISSMSVerificationResult verificationResult = new CISSMSVerificationResult();
                verificationResult.usedType = CISSMSVerifyType.SMS;
                verificationResult.provider = PROVIDER_SMS;
                if (result == -1) {
                    if (event == 2) {
                        // Without a pending request, phone and zone, the success callback is
                        // dropped and nothing is cleared.
                        if (RequestVerificationMsgID == null || m_phone == null || m_zone == null) {
                            return;
                        }
                        //验证成功
                        CISApiDispatcher.SetNextSendMsgId(RequestVerificationMsgID);
                        // The id is cleared before sending, so a repeated callback returns early
                        // at the check above.
                        RequestVerificationMsgID = null;

                        verificationResult.errcode = CISSMSRetCode.SUCCESS;
                        verificationResult.phone = m_phone;
                        verificationResult.zone = m_zone;
                        m_phone = null;
                        m_zone = null;
                        SMSProtocol.Send_RequestVerificationResult(APIResult.Success(verificationResult));
                    } else if (event == 1) {
                        //获取支持的国家列表返回成功
                        if (RefreshSMSCountryCodeMsgID == null) {
                            return;
                        }
                        CISApiDispatcher.SetNextSendMsgId(RefreshSMSCountryCodeMsgID);
                        RefreshSMSCountryCodeMsgID = null;
                        CISApplication.LogD(TAG, "国家列表" + data.toString());
                        // The success data for this event is cast to ArrayList and passed on
                        // unchanged.
                        ArrayList data2 = (ArrayList) data;
                        SMSProtocol.Send_RefreshSMSCountryCodeResult(data2);
                    }
                } else if (result == 0) {
                    // Error data is cast to Throwable, and its message carries the service's error
                    // details.
                    Throwable throwable = (Throwable) data;
                    CISApplication.LogE(TAG, "SMSSDK.RESULT_ERROR:" + throwable.getMessage());
                    if (event == 2) {
                        if (RequestVerificationMsgID == null) {
                            return;
                        }
                        CISApiDispatcher.SetNextSendMsgId(RequestVerificationMsgID);
                        RequestVerificationMsgID = null;

                        String errmsg = throwable.getMessage();
                        Log.d(TAG, "errorMsg = " + errmsg);
                        int status = APICommonError.Unknown.getValue();
                        try {
                            // The message is expected to be JSON with an int "status". If it is
                            // not JSON, status stays at the Unknown value, unless the text equals
                            // the exact host-resolution failure message, in which case it becomes
                            // NetworkError.
                            status = new JSONObject(errmsg).getInt("status");
                        } catch (JSONException e) {
                            if(errmsg.equals("Unable to resolve host \"code.sms.mob.com\": No address associated with hostname"))
                            {
                                status = APICommonError.NetworkError.getValue();
                            }
                            e.printStackTrace();
                        }
                        // Statuses 467, 472, 600 and 601 map to the frequency limit, and 603 maps
                        // to an invalid number. Anything else, including the Unknown and
                        // NetworkError values, maps to a send failure. For example, {"status":603}
                        // gives ER_SMS_INVALID_PHONE_NUMBER, and the raw status goes into APIError
                        // alongside that code.
                        if (status == 467 || status == 472) {
                            verificationResult.errcode = CISSMSRetCode.ER_SMS_FREQUENCY_LIMIT;
                        } else if (status == 603) {
                            verificationResult.errcode = CISSMSRetCode.ER_SMS_INVALID_PHONE_NUMBER;
                        } else if (status == 600 || status == 601) {
                            verificationResult.errcode = CISSMSRetCode.ER_SMS_FREQUENCY_LIMIT;
                        } else {
                            verificationResult.errcode = CISSMSRetCode.ER_SMS_SEND_FAIL;
                        }
                        Log.d(TAG, "Get RequestVerificationMsgID = " + RequestVerificationMsgID);
                        SMSProtocol.Send_RequestVerificationResult(APIResult.Error(APIError.create(verificationResult.errcode.getValue(),errmsg,status),verificationResult));
                    } else if (event == 1 && RefreshSMSCountryCodeMsgID != null) {
                        // A failed country list is answered without codes.
                        CISApiDispatcher.SetNextSendMsgId(RefreshSMSCountryCodeMsgID);
                        RefreshSMSCountryCodeMsgID = null;
                        SMSProtocol.Send_RefreshSMSCountryCodeResult(null);
                    }
                }
            }
        };
        return smsEventHandler;
    }

    @Override
    public void Receive_RefreshSMSCountryCode() {
        // The id is stored before the SDK call, so the event 1 callback can route its answer back
        // to this request.
        RefreshSMSCountryCodeMsgID = CISApiDispatcher.MsgCtx().MessageId;
        SMSSDK.getSupportedCountries();
    }


    @Override
    public void Receive_RequestVerification(CISSMSVerifyType type, String zone, String phone, String companyName, HashMap params) {
        // Captured before branching, so every branch, including the immediate error replies,
        // answers with this request's id.
        RequestVerificationMsgID = CISApiDispatcher.MsgCtx().MessageId;
        if (type == CISSMSVerifyType.SMS) {
            CISApplication.LogD(TAG, "GetCode zone :" + zone + " phone: " + phone);
            m_zone = zone;
            m_phone = phone;
            // The code is sent asynchronously; the outcome arrives in the event handler as event
            // 2, which uses the stored zone and phone.
            SMSSDK.getVerificationCode(zone, phone, companyName, null);
        } else if (type == CISSMSVerifyType.PhoneNumber) {
            // isSecverifyAvailable is true only after a successful preverification, so without one
            // the request fails at once.
            if (isSecverifyAvailable == false) {
                CISApiDispatcher.SetNextSendMsgId(RequestVerificationMsgID);
                RequestVerificationMsgID = null;
                SMSProtocol.Send_RequestVerificationResult(
                        GetSendSMSFailedResul("PreVerify is required to be called first."));
                return;
            }
            Verify();
        } else {
            CISApiDispatcher.SetNextSendMsgId(RequestVerificationMsgID);
            RequestVerificationMsgID = null;
            SMSProtocol.Send_RequestVerificationResult(
                    GetSendSMSFailedResul(String.format("Verify Type {%s} not Supported",
                            type.toString())));
        }
    }

    /**
     * Uses the send-failure code both as the error code and as the status.
     */
    private APIResult<CISSMSVerificationResult> GetSendSMSFailedResul(String errmsg) {
        CISSMSVerificationResult resul = new CISSMSVerificationResult();
        resul.errcode = CISSMSRetCode.ER_SMS_SEND_FAIL;
        return APIResult.Error(
                APIError.create(resul.errcode.getValue(), String.format(errmsg), resul.errcode.getValue()),
                resul);
    }

    @Override
    public void Receive_RequestPNVPreverification() {
        RequestPreVerificationMsgID = CISApiDispatcher.MsgCtx().MessageId;
        preVerify();
    }

    private APIError GetSecVerifyNotEnabledError() {
        return APIError.create(CISSMSRetCode.ER_SMS_SEND_FAIL.getValue(), "SecVerify is not enabled", CISSMSRetCode.ER_SMS_SEND_FAIL.getValue());
    }

    /**
     * If verification is disabled or the implementation is missing, the request is answered
     * immediately with an error.
     */
    private void preVerify() {
        if (!isSecverifyEnabled || secVerifyImpl == null) {
            CISApiDispatcher.SetNextSendMsgId(RequestPreVerificationMsgID);
            RequestPreVerificationMsgID = null;
            SMSProtocol.Send_PNVPreVerificationResult(APIResult.Error(GetSecVerifyNotEnabledError()));
            return;
        }
        secVerifyImpl.preVerify(new ISecVerifyInterface.CISPreVerificationCallBack() {
            @Override
            public void OnCallback(APIResult<SMSProtocol.CISSMS_PreVerificationResult> result) {
                if (RequestPreVerificationMsgID != null) {
                    CISApiDispatcher.SetNextSendMsgId(RequestPreVerificationMsgID);
                    RequestPreVerificationMsgID = null;
                    SMSProtocol.Send_PNVPreVerificationResult(result);
                }
                // Updated on every callback, even when no request is pending, so a later failed
                // preverification makes PhoneNumber verification unavailable again.
                isSecverifyAvailable = result.success;
            }
        });
    }

    /**
     * The implementation's result is forwarded as is once a verification request is pending.
     */
    private void Verify() {
        if (!isSecverifyEnabled || secVerifyImpl == null) {
            CISApiDispatcher.SetNextSendMsgId(RequestVerificationMsgID);
            RequestVerificationMsgID = null;
            CISSMSVerificationResult result = new CISSMSVerificationResult();
            result.errcode = CISSMSRetCode.ER_SMS_SEND_FAIL;
            SMSProtocol.Send_RequestVerificationResult(
                    APIResult.Error(GetSecVerifyNotEnabledError(),result));
            return;
        }
        CISSMSVerificationResult verificationResult = new CISSMSVerificationResult();
        verificationResult.usedType = CISSMSVerifyType.PhoneNumber;
        verificationResult.provider = PROVIDER_PNV;
        secVerifyImpl.verify(new ISecVerifyInterface.CISRequestVerificationCallBack() {
            @Override
            public void OnCallback(APIResult<CISSMSVerificationResult> result) {
                // A callback with no pending request, or one already answered, is dropped.
                if(RequestVerificationMsgID == null)
                {
                    return;
                }
                CISApiDispatcher.SetNextSendMsgId(RequestVerificationMsgID);
                RequestVerificationMsgID = null;
                SMSProtocol.Send_RequestVerificationResult(result);
            }
        });
    }

    @Override
    public void onCreate(Application app) {
        // Registration under PROTOCOL_SMS is what lets the dispatcher route the Receive_ calls
        // here; it happens before init.
        SMSProtocol.RegisterProtocol(PROTOCOL_SMS, this);
    }

    @Override
    public void onActivityCreated(Activity activity) {
        // A new main activity after one was destroyed gets the SMS callback back.
        if (isInited && smsEventHandler == null) {
            SMSSDK.registerEventHandler(GetSMSCallbackHandler());
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Runs for any destroyed activity. It unregisters the handler and nulls the field, so
        // onActivityCreated can register it again after init.
        if (smsEventHandler != null) {
            SMSSDK.unregisterEventHandler(smsEventHandler);
            smsEventHandler = null;
        }
    }
}
