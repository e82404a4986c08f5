/*
 * Receives WeChat's payment callback and sends a purchase result through IAPProtocol under the
 * message id stored in CISWeChatSDK.iapMsgID. onCreate creates the API, and both onCreate and
 * onNewIntent pass their intent to it, which leads to onResp. On each response with a pending id,
 * the matching entry in the shared pendingRequests map and the stored id are cleared before the
 * result is sent.
 */
package com.gallaria.wechat.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gallaria.cisframework.APIResult;
import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.CISApplication;
import com.gallaria.cisframework.protocol.IAPProtocol;
import com.gallaria.wechat.CISWeChatSDK;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

//weixin pay
public class CISWXPayEntryActivity extends Activity implements
		IWXAPIEventHandler {

	private static final String TAG = "CISWeChatSDKPayEntryAct";
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CISApplication.LogD(TAG, "on onCreate");
		api = WXAPIFactory.createWXAPI(this, CISWeChatSDK.appId, false);
		Intent intent = getIntent();
		api.handleIntent(intent, this); 
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// With no pending purchase id nothing is sent, but the activity still finishes.
		if(CISWeChatSDK.iapMsgID != null) {
			CISApiDispatcher.SetNextSendMsgId(CISWeChatSDK.iapMsgID);
			
			APIResult result = null;
			if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
				PayResp msg = (PayResp) resp;

				CISApplication.LogD(TAG, "onPayFinish, errCode = " + resp.errCode + ", errStr = " + resp.errStr);
				// 0 is success; -2 maps to PurchaseCancel, while -1 and every other code map to
				// PurchaseFailed, each keeping WeChat's code.
				if(resp.errCode == 0) {
					IAPProtocol.TransactionInfo info = new IAPProtocol.TransactionInfo();
					info.transactionID = msg.transaction;
					// The original purchase request is attached only if one was stored under the
					// same id.
					if (CISWeChatSDK.pendingRequests.containsKey(CISWeChatSDK.iapMsgID))
						info.purchaseRequest = CISWeChatSDK.pendingRequests.get(CISWeChatSDK.iapMsgID);
					result = APIResult.Success(info);
				}
				else {
					if (resp.errCode == -1) // error
						result = APIResult.Error(IAPProtocol.CISIAPRetCode.PurchaseFailed.getValue(), "", msg.errCode);
					else if (resp.errCode == -2) // cancel
						result = APIResult.Error(IAPProtocol.CISIAPRetCode.PurchaseCancel.getValue(), "", msg.errCode);
					else
						result = APIResult.Error(IAPProtocol.CISIAPRetCode.PurchaseFailed.getValue(), "", msg.errCode);
				}
			}
			// Removal must come before the id is nulled, because the id is the map key.
			CISWeChatSDK.pendingRequests.remove(CISWeChatSDK.iapMsgID);
			CISWeChatSDK.iapMsgID = null;
			IAPProtocol.Send_OnPurchaseResult(result);
		}
		finish();
	}
}
