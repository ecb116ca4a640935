/*
 * Shows one web page with the title and URL passed in the intent by start(). Pages run with
 * JavaScript on, and the up arrow acts as back.
 */
package com.dradato.ui.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradato.R;
import com.dradato.controller.AppController;
import com.dradato.ui.base.BaseActivity;
import com.dradato.utils.StringUtils;

/**
 * Shows the page at the "web_url" extra, titled with the "web_title" extra. Links open in the same
 * view.
 */
public class WebViewApp extends BaseActivity {

    public static final String WEB_TITLE = "web_title";
    public static final String WEB_URL = "web_url";

    /**
     * Builds the intent with both extras; onCreate reads them by the same keys.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewApp.class);
        intent.putExtra(WEB_TITLE, title);
        intent.putExtra(WEB_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_check_out_app);
        AppController.setCurrentActivity(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView webView = (WebView) findViewById(R.id._web_portal);
        webView.getSettings().setJavaScriptEnabled(true);
        // A WebView with no client hands link navigation to other apps; setting a plain client
        // keeps it in this view.
        webView.setWebViewClient(new WebViewClient());

        Bundle bundle = getIntent().getExtras();
        // Without extras the page stays blank and the default title remains.
        if (bundle != null) {
            String title = bundle.getString(WEB_TITLE);
            // An invalid title leaves the default title in place.
            if (StringUtils.isValid(title)) {
                getSupportActionBar().setTitle(title);
            }
            String url = bundle.getString(WEB_URL);
            // An invalid URL loads nothing.
            if (StringUtils.isValid(url)) {
                webView.loadUrl(url);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.setCurrentActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up acts as back, which leaves this screen, not the page history.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
