/*
 * Shows the URL passed in the "URL" intent extra inside a WebView, under a toolbar with an up
 * arrow and a text view that shows that URL. Links keep loading in the same WebView, and back
 * steps through its history before the screen closes.
 */
package com.gallaria.privacy;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class CISPrivacyDetailActivity extends AppCompatActivity {

    private WebView m_webview;
    TextView mTitleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("URL");
        setContentView(R.layout.cis_privacy_detail_activity);
        // The toolbar title is empty and the URL goes into the separate title text view.
        SetUpToolbar("",url);

        m_webview = (WebView) findViewById(R.id.cis_privacy_webview);
        m_webview.loadUrl(url);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        m_webview.setWebViewClient(new WebViewClient());
    }

    @Override
    public void onBackPressed() {
        // Each back press goes one page back in the WebView history; the screen closes only when
        // there is no earlier page.
        if(m_webview != null && m_webview.canGoBack())
            m_webview.goBack();
        else
            finish();
    }

    // cooperate with toolbar
    public void SetUpToolbar(String title,String url) {
        Toolbar toolbar = findViewById(R.id.cis_privacy_toolbar);
        toolbar.setTitleTextColor(0xFFFFFFFF);
        toolbar.setTitle(title);
        mTitleTextView = (TextView) findViewById(R.id.cis_privacy_toolbar_title);
        mTitleTextView.setText(url);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The mode is read from the application's resources configuration and masked down to
            // the night bits.
            int currentNightMode = getApplication().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if (currentNightMode == Configuration.UI_MODE_NIGHT_NO) {
                // Only in light mode on API 29 and up is the up arrow tinted black; other cases
                // keep the default tint.
                toolbar.getNavigationIcon().setTint(0xFF000000);
            }
        }
        // The up arrow closes the screen directly and does not go back through WebView history.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
