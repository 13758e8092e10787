/*
 * Shows the privacy policy by loading a fixed web page into a WebView, and the back button
 * finishes the screen. The base setupWindow is always called with true, whatever the light
 * argument is.
 */
package com.meldatec.itangying;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

public class PrivacyActivity extends CheckPermission implements View.OnClickListener {

    @Override
    public final void setupWindow(Bundle savedInstanceState, boolean light) {
        super.setupWindow(savedInstanceState, true);

        setContentView(R.layout.activity_privacy);
        findViewById(R.id.iv_Back).setOnClickListener(this);

        WebView webView =findViewById(R.id.web_privacy);
        webView.loadUrl("https://www.vendor.example/privacy_policy.html");

    }


    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.iv_Back) {
            finish();
        }
    }
}
