/*
 * Handles what WeChat sends back to the app after a login (auth) or share request: each response
 * becomes a framework result that goes to the matching protocol sender, and then the activity
 * closes. onCreate and onNewIntent both give the incoming intent to the WeChat API, which calls
 * back onResp or onReq on this object. Before each send, the dispatcher's next message id is set.
 * For a login it comes from the stored auth id, and for a share from the response's transaction
 * string; the stored CISWeChatSDK id is then cleared.
 */
package com.gallaria.wechat.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gallaria.cisframework.APIError;
import com.gallaria.cisframework.APIResult;
import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.CISApplication;
import com.gallaria.cisframework.protocol.LoginProtocol;
import com.gallaria.cisframework.protocol.SocialProtocol;
import com.gallaria.wechat.CISWeChatSDK;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class CISWXEntryActivity extends Activity implements
IWXAPIEventHandler {

	private static final String TAG = "CISWeChatSDKEntryAct";
	/**
	 * Created in onCreate and reused by onNewIntent, which Android only calls on an instance that
	 * already exists.
	 */
	private IWXAPI api;

	/**
	 * Source name passed to SocialProtocol.TriggerAction for every share outcome.
	 */
	public static final String PROTOCOL = "com.gallaria.wechat";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CISApplication.LogD(TAG, "java: WXEntry Activity onCreate");
        Intent intent = getIntent();
		//first init api
		api = WXAPIFactory.createWXAPI(this, CISWeChatSDK.appId, false);
		// handleIntent parses the intent and calls onResp or onReq on this handler.
		api.handleIntent(intent, this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		CISApplication.LogD(TAG, "java: onNewIntent");
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls return this one rather than the
		// launch intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	// weixin send back
	@Override
	public void onResp(BaseResp baseResp) {
		CISApplication.LogD(TAG, "java: onResp baseResp.getType = " + baseResp.getType() + ", result code = " + baseResp.errCode);

		APIResult apiResult = null;
		// Only auth and send-message responses are handled; any other type sends nothing and just
		// reaches finish.
		if(baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH)
		{
			String code = null;
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            code = resp.code;

			// Builds a message such as "null(-4)" when errStr is null and errCode is -4, since %s
			// prints null as "null".
			String apiError = String.format("%s(%s)", resp.errStr, resp.errCode);
			CISApplication.LogD(TAG, "onResp:" + apiError);
			
			//wechat error code is passed back with the result
			int errCode = resp.errCode;
            // Denied, unsupported and any unlisted code all map to SDK_AUTH_FAILED, and only
            // cancel maps to SDK_USER_CANCEL; each error keeps WeChat's raw code as its third
            // argument.
            switch (baseResp.errCode) {
            	case BaseResp.ErrCode.ERR_AUTH_DENIED:
            	  	{
            	  		CISApplication.LogD(TAG, "auth resp denied");
            	  		apiResult = APIResult.Error(LoginProtocol.CISLoginRetCode.SDK_AUTH_FAILED.getValue(),apiError,errCode);
            	  	}
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
            	  	{
            	  		CISApplication.LogD(TAG, "auth resp cancel");
            	  		apiResult = APIResult.Error(LoginProtocol.CISLoginRetCode.SDK_USER_CANCEL.getValue(),apiError,errCode);
            	  		
            	  	}
                    break;
                case BaseResp.ErrCode.ERR_OK:
            	  	{
            	  		CISApplication.LogD(TAG, "auth resp success");
            	  		LoginProtocol.CISLoginUserData loginUserData = new LoginProtocol.CISLoginUserData();
            	  		// The auth code WeChat returned is handed on as the login token.
            	  		loginUserData.token = code;
            	  		loginUserData.ptype = "wechat";
            	  		apiResult = APIResult.Success(loginUserData);
            	  	}
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT:
    	  			CISApplication.LogD(TAG, "auth resp unSupport");
    	  			apiResult = APIResult.Error(LoginProtocol.CISLoginRetCode.SDK_AUTH_FAILED.getValue(),apiError,errCode);
    	  			break;
    	  	default:
    	  			{
	              		CISApplication.LogD(TAG, "auth resp failed other");
	              		apiResult = APIResult.Error(LoginProtocol.CISLoginRetCode.SDK_AUTH_FAILED.getValue(),apiError,errCode);
              		}
                    break;
            }
            
            // The id must be set before Send_LoginRequestResult so the result goes out under the
            // stored auth id; clearing it afterwards leaves no login id for the next response.
            CISApiDispatcher.SetNextSendMsgId(CISWeChatSDK.authMsgID);
            LoginProtocol.Send_LoginRequestResult(apiResult);
            CISWeChatSDK.authMsgID = null;
        }
        else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX)
        {
            SendMessageToWX.Resp resp = (SendMessageToWX.Resp) baseResp;
            
            switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
            {
            	 CISApplication.LogD(TAG, "java: share msg success");
            	 SocialProtocol.TriggerAction(PROTOCOL, "ShareContentResult_Succeeded");
                 // The transaction string is parsed as the message id, so it must be numeric or
                 // parseLong throws NumberFormatException.
                 CISApiDispatcher.SetNextSendMsgId(Long.parseLong(baseResp.transaction));
                 SocialProtocol.Send_ShareContentResult(APIResult.Success(SocialProtocol.CISSocialRetCode.Unknown));
            }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
            {
            	 CISApplication.LogD(TAG, "java: share msg cancel");
                 SocialProtocol.CISSocialRetCode ret = SocialProtocol.CISSocialRetCode.Cancel;
                 // Cancel is reported twice, as a triggered action and as the error result, both
                 // with the Cancel ret code.
                 SocialProtocol.TriggerAction(PROTOCOL, "ShareContentResult_Canceled", APIError.create(ret.getValue(), "User canceled", 0L));
                    
                 CISApiDispatcher.SetNextSendMsgId(Long.parseLong(baseResp.transaction));
                 SocialProtocol.Send_ShareContentResult(APIResult.Error(APIError.create(ret.getValue(), "ERR_USER_CANCEL", ret.getValue())));
            }
                break;
            default:
            {
            	 CISApplication.LogE(TAG, "java: onResp errCode = " + baseResp.errCode + ", errStr = " + baseResp.errStr);
            	 
            	 // Other failures also use the Cancel ret code, but carry WeChat's errStr and
            	 // errCode instead of a fixed message.
            	 SocialProtocol.CISSocialRetCode ret = SocialProtocol.CISSocialRetCode.Cancel;
                 SocialProtocol.TriggerAction(PROTOCOL, "ShareContentResult_Failed", APIError.create(ret.getValue(), baseResp.errStr, baseResp.errCode));
                    
                 CISApiDispatcher.SetNextSendMsgId(Long.parseLong(baseResp.transaction));
                 SocialProtocol.Send_ShareContentResult(APIResult.Error(APIError.create(ret.getValue(), baseResp.errStr, baseResp.errCode)));
            }
                	break;
            }
            // Cleared after every share outcome, although the id sent above came from the
            // transaction rather than this field.
            CISWeChatSDK.socialMsgID = null;
        }
        // Runs for every response type, so the activity never stays open after WeChat returns.
        finish();
	}

	@Override
	public void onReq(BaseReq req) {
		CISApplication.LogD(TAG, "java: onReq, getType = " + req.getType());
		// Incoming requests from WeChat are only logged, then the activity closes.
		finish();
	}
}
