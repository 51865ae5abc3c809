/*
 * Shows a web page chosen by the "openTab" argument in a WebView, matching four known tab names
 * case-insensitively to fixed addresses. When the "isHome" argument is true, tearing down the view
 * resets the host Perspective activity's title. JavaScript, plugins and zoom are enabled, and the
 * page starts at 150 percent scale.
 */
package com.teldatra.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.teldatra.Perspective;
import com.teldatra.R;
import com.teldatra.supports.CustomWebViewClient;

public class OpenWebView extends Fragment {
    public static String title = "Web View";
    WebView webView;
    String url, tabName;
    boolean fromHome;
    Perspective perspective;

    /**
     * fromHome defaults to false, so without arguments the title is left untouched on teardown.
     */
    public OpenWebView() {
        // Required empty public constructor
        fromHome = false;
    }

    public Perspective getPerspective() {
        if (perspective == null) {
            perspective = (Perspective) getActivity();
        }
        return perspective;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.webview_, container, false);
    }

    @Override
    public void onDestroyView() {

        // Runs before super.onDestroyView, only for pages opened from the home screen.
        if (fromHome) {
            getPerspective().setTitle("Health Shop");
        }
        super.onDestroyView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        Bundle extras = getArguments();
        if (extras != null) {
            tabName = extras.getString("openTab");
            fromHome = extras.getBoolean("isHome");
        }
        webView = (WebView) view.findViewById(R.id.webView1);
        // These are independent checks rather than an else-if chain; a tab name matching none
        // leaves url null.
        if (tabName.equalsIgnoreCase("help")) {
            url = "https://www.info.example/App/about-us.html";
        }
        if (tabName.equalsIgnoreCase("terms & conditions")) {
            url = "https://pharmacy.example/homes/terms_and_conditions";
        }
        if (tabName.equalsIgnoreCase("Return Policy")) {
            url = "https://pharmacy.example/homes/return_policy";
        }
        if (tabName.equalsIgnoreCase("privacy policy")) {
            url = "https://pharmacy.example/homes/privacy_policy";
        }

        Log.e(title, "Opening URL is : " + url);

        // Load website in web-view
        webView.setWebViewClient(new CustomWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        // The value is a percentage, so 150 renders the page at one and a half times its size.
        webView.setInitialScale(150);
        webView.loadUrl(url);
    }
}
