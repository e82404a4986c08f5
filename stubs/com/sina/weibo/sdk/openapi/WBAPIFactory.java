// Stand-in for the Weibo SDK (a sign-in and share service, not rebuilt here). shareMessage and
// authorize hand the request to the Weibo app (package com.sina.weibo) for a result; the Weibo
// stand-in app only ever backs out, so the result that comes back to the activity is reported as
// a cancel: authorizeCallback to a pending auth listener, doResultIntent to the share callback.
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.share.WbShareCallback;

public final class WBAPIFactory {
    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    private static final int REQUEST_AUTH = 32973;
    private static final int REQUEST_SHARE = 10001;

    private WBAPIFactory() {}

    public static IWBAPI createWBAPI(Context context) {
        return new IWBAPI() {
            private AuthInfo authInfo;
            private WbAuthListener pendingAuth;

            @Override
            public void registerApp(Context ctx, AuthInfo info) {
                authInfo = info;
                Log.i("Weibo", "registerApp appKey=" + info.appKey);
            }

            @Override
            public void setLoggerEnable(boolean enable) {
                Log.i("Weibo", "logger " + enable);
            }

            @Override
            public void authorize(Activity activity, WbAuthListener listener) {
                pendingAuth = listener;
                activity.startActivityForResult(weibo("AUTH"), REQUEST_AUTH);
            }

            @Override
            public void authorizeCallback(Activity activity, int requestCode, int resultCode, Intent data) {
                if (requestCode != REQUEST_AUTH || pendingAuth == null)
                    return;
                WbAuthListener listener = pendingAuth;
                pendingAuth = null;
                listener.onCancel();
            }

            @Override
            public void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
                Intent share = weibo("SHARE");
                if (message.textObject != null)
                    share.putExtra("text", message.textObject.text);
                if (message.imageObject != null)
                    share.putExtra("image", message.imageObject.imageData).putExtra("imagePath", message.imageObject.imagePath);
                if (message.videoSourceObject != null)
                    share.putExtra("video", message.videoSourceObject.videoPath);
                activity.startActivityForResult(share, REQUEST_SHARE);
            }

            @Override
            public void doResultIntent(Intent data, WbShareCallback callback) {
                callback.onCancel();
            }

            private Intent weibo(String action) {
                return new Intent(WEIBO_PACKAGE + "." + action).setPackage(WEIBO_PACKAGE)
                        .putExtra("appKey", authInfo == null ? null : authInfo.appKey);
            }
        };
    }
}
