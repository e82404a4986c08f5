package com.gallaria.wechat;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started once on the first resume after a WeChat request; it closes at once.
 */
public class WeChatEmptyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
