/*
 * Shows a page in a WebView: after the status-bar setup it inflates the layout, makes the back
 * button close the screen, and takes both the title text and the address from the starting
 * intent's extras.
 */
package com.tencent.app.ocr.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.tencent.app.ocr.R;

/**
 * Shows the web page named by the "url" extra, titled by the "title" extra.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .init();
        setContentView(R.layout.activity_web_view);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        TextView title = findViewById(R.id.title);
        title.setText(getIntent().getStringExtra("title"));
        WebView webView = findViewById(R.id.webView);
        // The url extra is loaded exactly as given, with the WebView's default settings left
        // unchanged.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
