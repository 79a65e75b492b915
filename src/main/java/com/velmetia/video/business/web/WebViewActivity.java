/*
 * Shows a web page in its own screen with a back button and a title bar. open packs a title and a
 * URL into the Intent; onCreate shows that title, then sets up the WebView and loads the URL. The
 * base activity's loading animation shows while a page loads, and any non-empty title the page
 * reports replaces the title from the Intent.
 */
package com.velmetia.video.business.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velmetia.video.R;
import com.velmetia.video.base.VelmeTiaBaseActivity;
import com.velmetia.video.utils.StatusBarUtils;

public class WebViewActivity extends VelmeTiaBaseActivity {

    private static final String INTENT_TITLE = "title";
    private static final String INTENT_URL = "url";


    private WebView webView;
    private TextView titleView;

    /**
     * This only fires after loadUrl in initWebView, and by then onCreate has assigned titleView.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
        }
    };

    /**
     * Each page start shows the loading animation and each finish dismisses it; because a client
     * is set, links tapped in the page load in this WebView.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showLoadingAnimation();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            dismissLoadingAnimation();
        }
    };

    /**
     * Passes the title and URL as extras, which onCreate reads back under the same keys.
     */
    public static void open(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(INTENT_TITLE, title);
        intent.putExtra(INTENT_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        StatusBarUtils.setFakeStatusBarHeight(findViewById(R.id.fakeStatusBar));
        Intent intent = getIntent();
        String title = intent.getStringExtra(INTENT_TITLE);
        String url = intent.getStringExtra(INTENT_URL);

        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        titleView = findViewById(R.id.titleView);
        // The Intent title shows first; onReceivedTitle may replace it once the page reports one.
        titleView.setText(title);
        initWebView(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(String url) {
        webView = findViewById(R.id.webView);

        WebSettings webSettings = webView.getSettings();
        // Wide viewport with overview mode lays the page out at its declared width and zooms out
        // to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // An HTTPS page loads no HTTP subresources.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // A failure to enable JavaScript is only logged, and the page is still loaded.
        try {
            webSettings.setJavaScriptEnabled(true);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
        // Both clients are attached before loadUrl, so the first page's start, finish and title
        // reach them.
        webView.loadUrl(url);
    }
}
