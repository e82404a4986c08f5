// Small working replacement for the Umeng analytics SDK (not served here): it records what the
// app hands it in the app's log, under the tag "UMeng", and sends nothing anywhere.
package com.umeng.analytics;

import android.util.Log;

public class MobclickAgent {
    public enum PageMode { AUTO, MANUAL }

    public static void setPageCollectionMode(PageMode mode) {
        Log.i("UMeng", "pageCollectionMode " + mode);
    }

    public static void onPageStart(String page) {
        Log.i("UMeng", "pageStart " + page);
    }

    public static void onPageEnd(String page) {
        Log.i("UMeng", "pageEnd " + page);
    }
}
