/*
 * Shows one web page in a WebView. The toolbar title and the URL both come from the starting
 * Intent's extras, under Constant.WEB_VIEW_TITLE and Constant.WEB_VIEW_URL, and the toolbar arrow
 * leaves through animFinish.
 */
package com.bradarix.privacy;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.bradarix.privacy.util.Constant;

public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra(Constant.WEB_VIEW_TITLE));
        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animFinish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.wv_webview);
        // The URL is loaded as passed, so the caller must put WEB_VIEW_URL in the Intent.
        webView.loadUrl(getIntent().getStringExtra(Constant.WEB_VIEW_URL));
    }
}
