/*
 * Shows the web page whose address arrives in the intent extra "url", inside a WebView.
 */
package com.calroria.multitenant.ui.showclaimfrom;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calroria.multitenant.R;

/**
 * 理赔单：在 WebView 中打开 "url" 传入的网址。
 */
public class ShowClaimFromActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_claim_from);
        WebView webView = findViewById(R.id.claim_web);
        // With a plain WebViewClient set, links open inside this WebView instead of being handed
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        // If the extra is absent, getStringExtra returns null.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
