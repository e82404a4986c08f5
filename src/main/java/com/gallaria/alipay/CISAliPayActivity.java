/*
 * Unity-facing Alipay helper that reports to Unity through UnitySendMessage rather than the
 * framework dispatcher. onCreate stores this object as the static instance that getInstance
 * returns, and onActivityCreated stores the activity. StartAlipay and authV2 run the blocking SDK
 * calls on new threads and post the result maps to mHandler. mHandler shows a toast and, for
 * payments, calls BuyItemSuccess or BuyItemFailed on the "AlipaySDKMgr" object. onActivityCreated
 * must run before any of these methods, because they all use m_mainActivity.
 */
package com.gallaria.alipay;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.gallaria.cisframework.ICIScustomSDK;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class CISAliPayActivity implements ICIScustomSDK {

	/**
	 * Set in onCreate and null before that.
	 */
	private static CISAliPayActivity s_instance;
	private Activity m_mainActivity;
	
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_AUTH_FLAG = 2;

	/**
	 * Runs on the Looper of the thread that created this object; the worker threads only post
	 * messages here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						// Unity receives the success call with an empty argument, so no order
						// detail reaches the game side.
						Toast.makeText(m_mainActivity, "支付成功", Toast.LENGTH_SHORT).show();
						
						// 发送消息给Unity
						 UnityPlayer.UnitySendMessage( "AlipaySDKMgr", "BuyItemSuccess", "");
						
					} else {
						// Every status other than "9000", including a cancel, is reported to Unity
						// as BuyItemFailed.
						Toast.makeText(m_mainActivity, "支付失败", Toast.LENGTH_SHORT).show();
						UnityPlayer.UnitySendMessage( "AlipaySDKMgr", "BuyItemFailed", "");
					}
					break;
				}
				case SDK_AUTH_FLAG: {
					AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
					String resultStatus = authResult.getResultStatus();

					// 判断resultStatus 为“9000”且result_code
					// 为“200”则代表授权成功
					if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
						Toast.makeText(m_mainActivity,
								"授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

					} else {
						// 其他状态值则为授权失败
						Toast.makeText(m_mainActivity,
								"授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

					}
					break;
				}
				default:
					break;
			}

		};
	};
	/**
	 * Returned as Object, so callers must cast it; the value is null until onCreate has run.
	 */
	public static Object getInstance() {
		return s_instance;
	}

	//////// ICIScustomSDK Implement//////////////////////////////////////
	@Override
	public void onCreate(Application app) {
		s_instance = this;
	}

	@Override
	public void onActivityCreated(Activity activity) {
 		m_mainActivity = activity;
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
	//////// ICIScustomSDK Implement end//////////////////////////////////////

	public void StartAlipay(final String orderInfo) {

		// payV2 blocks, so it runs on its own thread; the result map is also logged under the
		// "msp" tag.
		final Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(m_mainActivity);
				Map<String, String> result = alipay.payV2(orderInfo, true);
				Log.i("msp", result.toString());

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


	/**
	 * 支付宝账户授权业务
	 *
	 * @param v
	 */
	public void authV2(View v) {

		// The result is posted as SDK_AUTH_FLAG and is only shown as a toast; the View argument is
		// not used.
		Runnable authRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造AuthTask 对象
				AuthTask authTask = new AuthTask(m_mainActivity);
				// 调用授权接口，获取授权结果
				Map<String, String> result = authTask.authV2("", true);

				Message msg = new Message();
				msg.what = SDK_AUTH_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 在后台线程调用
		Thread authThread = new Thread(authRunnable);
		authThread.start();
	}

	/**
	 * 获取SDK版本号
	 *
	 */
	public void getSDKVersion() {
		// Runs on the calling thread and shows the SDK version string as a toast.
		PayTask payTask = new PayTask(m_mainActivity);
		String version = payTask.getVersion();
		Toast.makeText(m_mainActivity, version, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 支付宝wap支付业务示例
	 */
	public void h5Pay(View v) {
		// Opens H5PayActivity with a fixed "url" extra; the View argument is not used.
		Intent intent = new Intent(m_mainActivity, H5PayActivity.class);
		Bundle extras = new Bundle();
		String url = "http://m.taobao.com";
		extras.putString("url", url);
		intent.putExtras(extras);
		m_mainActivity.startActivity(intent);
	}




	
}
