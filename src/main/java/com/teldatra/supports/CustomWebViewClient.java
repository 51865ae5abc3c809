/*
 * WebViewClient whose only change is that every clicked link loads in the current WebView.
 */
package com.teldatra.supports;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CustomWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Keep the page in the WebView
        return false;
    }
}
