/*
 * Gates entry into the main activity on privacy consent. onCreate first checks two stored
 * agreement markers and, if either is set, goes straight to enterGame; otherwise it shows a
 * WebView with the configured page and a disabled accept button. The page calls SetPageReachBottom
 * through the "CIS" JavaScript bridge, which enables the button; accepting stores the flag and
 * starts the main activity. The static instance reference is what lets WebAppInterface reach this
 * screen, and it is cleared on destroy. Declining exits the process after a confirmation dialog.
 */
package com.gallaria.privacy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gallaria.cisframework.CISApplication;

public class CISPrivacyActivity extends AppCompatActivity  {

    /**
     * Read by WebAppInterface through getWebViewActivity; null before onCreate runs and after
     * onDestroy.
     */
    private static CISPrivacyActivity s_activityInst;
    private String m_url;
    private WebView m_webview;
    /**
     * Null until refreshUI finds the view, and SetPageReachBottom does nothing while it is null.
     */
    private TextView m_confirmBtn;

    public static CISPrivacyActivity getWebViewActivity() {
        return s_activityInst;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before anything else, so it is set even on the paths that go straight to
        // enterGame.
        s_activityInst = this;
        super.onCreate(savedInstanceState);

        // new 2 old
        boolean hasNew = CISApplication.getSharedPrefernce().getBoolean("CIS_PRIVACY_STATUS", false);
        // enterGame writes this flag, so after one acceptance every later launch skips the screen.
        if (hasNew) {
            enterGame();
            return;
        }

        // 老版本 apk 升级上来且已同意过用户协议的，直接跳过
        SharedPreferences old = this.getSharedPreferences(this.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
        if (old != null ) {
            int value = old.getInt("PrivacyPolicyAgreed", 0);
            if (value != 0) {
                enterGame();
                return;
            }
        }

        // May come back null, empty or the text "null"; refreshWebView replaces all three with the
        // bundled asset page.
        m_url = CISApplication.GetConfigData("com.gallaria.privacy.CISPrivacy", "launchURL");
        setContentView(R.layout.cis_privacy_activity);
        refreshUI();
        refreshWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        s_activityInst = null;
    }
    
    @Override 
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is rebuilt, so refreshUI disables the accept button again and the page
        // reloads; the button stays disabled until the page calls SetPageReachBottom again.
        setContentView(R.layout.cis_privacy_activity);
        refreshUI();
        refreshWebView();
    }

    public void SetPageReachBottom()
    {
        if (m_confirmBtn != null) {
            // JavaScript interface methods run on a WebView background thread, so the view changes
            // are posted to the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    m_confirmBtn.setEnabled(true);
                    m_confirmBtn.setBackground(getDrawable(R.drawable.btn_accept_enable));
                }
            });
        } 
    }
    
    private void refreshWebView() {
        // Covers a missing key and a config value stored as empty or as the literal text "null".
        if (m_url == null || m_url.equals("") || m_url.equals("null")) {
            m_url = "file:///android_asset/index.html";
        }

        // web
        m_webview = (WebView) findViewById(R.id.cis_privacy_view);
        m_webview.getSettings().setJavaScriptEnabled(true);
        m_webview.getSettings().setTextZoom(100);
        m_webview.getSettings().setAllowContentAccess(true);
        m_webview.setVerticalScrollBarEnabled(true);
        m_webview.setHorizontalScrollBarEnabled(false);
        m_webview.setScrollbarFadingEnabled(false);
        // Page script reaches WebAppInterface.SetPageReachBottom as CIS.SetPageReachBottom().
        m_webview.addJavascriptInterface(new WebAppInterface(this), "CIS");
        m_webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Below this level the method returns false, so the WebView follows every link
                // itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // A link on the page's own web host stays here; a page from the app's files
                    // has no host, so each of its links opens the detail screen.
                    String host = Uri.parse(m_url).getHost();
                    // If the page and the link share the same host, false lets this WebView load
                    // the link; any other host, or no host at all, opens the detail screen
                    // instead.
                    if (host != null && !host.isEmpty() && host.equals(request.getUrl().getHost())) {
                        return false;
                    }
                    try {
                        // The detail screen is looked up by name; if it cannot be found, the link
                        // is still consumed by returning true, so nothing loads.
                        Class<?> theParentActivity = Class.forName("com.gallaria.privacy.CISPrivacyDetailActivity");
                        Intent intent = new Intent(CISPrivacyActivity.this, theParentActivity);
                        intent.putExtra("URL", request.getUrl().toString());
                        CISPrivacyActivity.this.startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                } 
                return false;
            }
        });
        // The load runs 100 ms later on the main thread and reads m_url at that moment.
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                m_webview.loadUrl(m_url);
            }
        }, 100);
    }

    private void refreshUI() {
        // cancel
        TextView cancel = (TextView) findViewById(R.id.cis_cancel);
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Confirming calls finish and then System.exit(0) without storing the flag, so
                    // the screen appears again on the next launch; the negative button only closes
                    // the dialog.
                    new AlertDialog.Builder(s_activityInst , android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                        .setMessage(CISPrivacyActivity.this.getString(R.string.privacy_cancel_tips))
                        .setPositiveButton(CISPrivacyActivity.this.getString(R.string.privacy_cancel_tips_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                        System.exit(0);
                                    }
                                })
                        .setNegativeButton(CISPrivacyActivity.this.getString(R.string.privacy_cancel_tips_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
                }
            });
        }

        // confirm
        m_confirmBtn = (TextView) findViewById(R.id.cis_accept);
        if (m_confirmBtn != null) {
            // Every refreshUI call resets the button to disabled with the matching background;
            // only SetPageReachBottom enables it.
            m_confirmBtn.setEnabled(false);
            m_confirmBtn.setBackground(getDrawable(R.drawable.btn_accept_disable));
            m_confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    enterGame();
                }
            });
        }
    }

    /**
     * Runs on accept and on both early paths in onCreate.
     */
    private void enterGame() {
        // go to game
        try {
            // The flag is written before the class lookup, so it stays set even if launching the
            // main activity fails; apply updates memory at once and writes to disk in the
            // background.
            CISApplication.getSharedPrefernce().edit().putBoolean("CIS_PRIVACY_STATUS", true).apply();
            Class<?> theParentActivity = Class.forName("com.gallaria.cisframework.CISActivity");
            Intent intent = new Intent(this, theParentActivity);
            startActivity(intent);
            // This screen is finished only when the start succeeds; on ClassNotFoundException it
            // stays open.
            finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

}
