package com.zendedor.promodoro.activity.help;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zendedor.promodoro.R;

/**
 * Shows one help page. Extras: "urlPath" (String), the page to load, and "title" (int), a string
 * resource id used as the screen title.
 */
public class HelpWebViewActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_web_view);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        int title = getIntent().getIntExtra("title", 0);
        if (title != 0)
            setTitle(title);

        webView = (WebView) findViewById(R.id.webViewHelp);
        // Links open inside this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        String urlPath = getIntent().getStringExtra("urlPath");
        if (urlPath != null)
            webView.loadUrl(urlPath);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
