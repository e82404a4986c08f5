/*
 * Bridges the Alipay SDK to the framework's IAP protocol. onCreate registers this object under
 * PROTOCOL. Receive_PurchaseProduct stores the request and its dispatcher message id, runs payV2
 * on a new thread, and posts the result map to mHandler. mHandler turns the status into an
 * APIResult and sends it through IAPProtocol.Send_OnPurchaseResult. iapMsgID and request hold the
 * single pending purchase shared by the handler, onActivityResumed and the purchase call, and
 * every path that reports a result first calls SetNextSendMsgId so the reply is tied to the
 * original message. onActivityCreated must run before a purchase, because the pay task and the
 * toasts use activity.
 */
package com.gallaria.alipay;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.gallaria.cisframework.APIResult;
import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.Defines;
import com.gallaria.cisframework.ICIScustomSDK;
import com.gallaria.cisframework.protocol.IAPProtocol;

import java.util.HashMap;
import java.util.Map;

public class CISAliPay implements IAPProtocol.IIAPProtocol, ICIScustomSDK {
    public static final String PROTOCOL = "com.gallaria.alipay";
    private Activity activity;
    private IAPProtocol.PurchaseRequest request;
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    /**
     * Message id of the purchase in flight; null means no purchase is pending.
     */
    private Long iapMsgID;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds this object, so results
     * posted from the pay thread are handled, toasted and reported on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // If onActivityResumed has already reported a cancel and cleared the id, a
                    // late SDK result is dropped, so each purchase gets at most one result.
                    if(iapMsgID == null)
                        return;

                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    CISApiDispatcher.SetNextSendMsgId(iapMsgID);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                        IAPProtocol.TransactionInfo trans = new IAPProtocol.TransactionInfo();
                        trans.purchaseRequest = request;
                        // The transaction id reuses the framework order id from the original
                        // request.
                        trans.transactionID = request.cisOrderID;
                        trans.ptype = IAPProtocol.IAPProviderType.ALIPAY;
                        IAPProtocol.Send_OnPurchaseResult(APIResult.Success(trans));
                    } else {
                        // Status "6001" becomes PurchaseCancel with raw code 6001; any other
                        // non-success status becomes PurchaseFailed.
                        if(TextUtils.equals(resultStatus, "6001")){
                            CISApiDispatcher.SetNextSendMsgId(iapMsgID);
                            IAPProtocol.Send_OnPurchaseResult(APIResult.Error(IAPProtocol.CISIAPRetCode.PurchaseCancel.getValue(), "Purchase cancel", 6001));
                        }else{
                            Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                            CISApiDispatcher.SetNextSendMsgId(iapMsgID);
                            // rawcode stays -1 when the status is null or not an integer: "4000"
                            // gives 4000, while "abc" gives -1.
                            int rawcode = -1;
                            try{
                                rawcode = Integer.parseInt(resultStatus);
                            }catch (Exception e){}
                            IAPProtocol.Send_OnPurchaseResult(APIResult.Error(IAPProtocol.CISIAPRetCode.PurchaseFailed.getValue(), "Purchase Failed", rawcode));
                        }
                    }

                    // Clearing both fields ends the pending purchase, so a later resume cannot
                    // report it a second time.
                    iapMsgID = null;
                    request = null;
                    break;
                }
                // Auth results only show a toast; nothing is sent to the dispatcher.
                case SDK_AUTH_FLAG: {
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(activity,
                                "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(activity,
                                "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }

        };
    };


    @Override
    public void onCreate(Application app) {
        IAPProtocol.RegisterProtocol(CISAliPay.PROTOCOL, (IAPProtocol.IIAPProtocol) this);
    }

    @Override
    public void onActivityCreated(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityStarted( Activity activity) {

    }

    @Override
    public void onActivityResumed( Activity activity) {
        // On return to the activity with a purchase still pending, the code checks for a fixed app
        // package.
        if(iapMsgID != null){
            PackageInfo pi = null;
            try {
                pi = activity.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
            } catch (PackageManager.NameNotFoundException e) {

            }
            // If that package lookup fails, the purchase is reported as cancelled with raw code
            // -1, and the pending id is cleared so the SDK result is ignored later.
            if(pi == null) {
                CISApiDispatcher.SetNextSendMsgId(iapMsgID);
                IAPProtocol.Send_OnPurchaseResult(APIResult.Error(IAPProtocol.CISIAPRetCode.PurchaseCancel.getValue(), "purchase cancel", -1));
                iapMsgID = null;
            }
        }
    }

    @Override
    public void onActivityPaused( Activity activity) {

    }

    @Override
    public void onActivityStopped( Activity activity) {

    }

    @Override
    public void onActivityDestroyed( Activity activity) {

    }

    @Override
    public void Receive_SDKInit(HashMap initparams, Defines.ProtocolCategory category) {
        // Only the IAP category is answered; init calls for other categories send nothing.
        if (category == Defines.ProtocolCategory.IAP) {
            IAPProtocol.Send_SDKInitResult(Defines.IAPSDKEnum.AlipayIAPSDKInfo.toString(), true, null);
        }
    }

    @Override
    public void Receive_PurchaseProduct(final IAPProtocol.PurchaseRequest pcr_data) {
        // A request without a "data" extra returns without sending any result and leaves the
        // earlier pending state untouched.
        if (!pcr_data.extra.containsKey("data"))
            return;

        // The id comes from the dispatcher's current message context, so this must run while that
        // message is being handled.
        iapMsgID = CISApiDispatcher.MsgCtx().MessageId;
        request = pcr_data;
        // The "data" value is passed as the order string to payV2.
        final String orderInfo = pcr_data.extra.get("data").toString();

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // payV2 blocks until the SDK returns, which is why it runs on its own thread.
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在后台线程调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void Receive_ConfirmPurchase(IAPProtocol.TransactionInfo trans) {

    }


    @Override
    public void Receive_RestorePurchase() {

    }

    @Override
    public CISApiDispatcher.CISApiMessage Receive_GetSDKId(Defines.ProtocolCategory category) {
        CISApiDispatcher.CISApiMessage reply = null;

        // Any category other than IAP gets a null reply.
        if (category == Defines.ProtocolCategory.IAP) {
            reply = IAPProtocol.Ret_GetSDKIdRet(Defines.IAPSDKEnum.AlipayIAPSDKInfo.toString());
        }

        return reply;
    }
}
