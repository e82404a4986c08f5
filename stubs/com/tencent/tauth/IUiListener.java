// Stand-in for the QQ SDK (a sign-in and share service, not rebuilt here): see Tencent.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
