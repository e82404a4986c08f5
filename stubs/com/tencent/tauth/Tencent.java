// Stand-in for the QQ SDK (a sign-in and share service, not rebuilt here). QQ counts as installed
// when the package com.tencent.mobileqq is on the device. Without it, login returns 2 (the web
// path, which calls no listener back). With it, login and shares open "QQ" for a result (login
// with request code 11101); the QQ stand-in app only ever backs out, so onActivityResultData
// answers the listener with onCancel.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class Tencent {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final int REQUEST_LOGIN = 11101;
    private static final int REQUEST_SHARE_TO_QQ = 10103;
    private static final int REQUEST_QZONE = 10104;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        Log.i("Tencent", "createInstance appId=" + appId + " authorities=" + authorities);
        return new Tencent(appId);
    }

    public static void setIsPermissionGranted(boolean granted, String model) {
        Log.i("Tencent", "permissionGranted " + granted + " model=" + model);
    }

    private static boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isSupportShareToQQ(Context context) {
        return isQQInstalled(context);
    }

    public static boolean isSupportPushToQZone(Context context) {
        return isQQInstalled(context);
    }

    private void openQQ(Activity activity, String action, Bundle params, int requestCode) {
        Intent intent = new Intent(QQ_PACKAGE + "." + action).setPackage(QQ_PACKAGE).putExtra("appid", appId);
        if (params != null)
            intent.putExtras(params);
        activity.startActivityForResult(intent, requestCode);
    }

    public int login(Activity activity, String scope, IUiListener listener, boolean qrcode) {
        if (!isQQInstalled(activity))
            return 2;
        openQQ(activity, "LOGIN", null, REQUEST_LOGIN);
        return 0;
    }

    public void logout(Context context) {
        Log.i("Tencent", "logout");
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (!isQQInstalled(activity)) {
            listener.onError(new UiError(-6, "QQ is not installed", null));
            return;
        }
        openQQ(activity, "SHARE", params, REQUEST_SHARE_TO_QQ);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        if (!isQQInstalled(activity)) {
            listener.onError(new UiError(-6, "QQ is not installed", null));
            return;
        }
        openQQ(activity, "QZONE", params, REQUEST_QZONE);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null)
            return false;
        listener.onCancel();
        return true;
    }
}
