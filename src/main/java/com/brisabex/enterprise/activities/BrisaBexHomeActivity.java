/*
 * Shows a web app in a WebView once ButterKnife has bound the layout's views, passing the push id
 * from the starting intent as a pushId query parameter. With no connected network it shows the
 * no-internet layout and loads nothing. The WebViewClient shows the progress bar while a page
 * loads and sends main-page load errors and main-frame HTTP errors to showPageNotFound, which
 * swaps the WebView for the error layout. onDestroy releases the bindings through the Unbinder
 * saved in onCreate.
 */
package com.brisabex.enterprise.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisabex.enterprise.R;
import com.brisabex.enterprise.utils.NetworkUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Shows the company's web app in a WebView, with this device's push id in the page's address.
 */
public class BrisaBexHomeActivity extends BaseActivity {

    /**
     * These fields are package-visible and filled by ButterKnife.bind in onCreate; they are null
     * before that and again after unbind.
     */
    @BindView(R.id.webview) WebView webview;
    @BindView(R.id.progressbar) ProgressBar progressBar;
    @BindView(R.id.layout_no_internet) RelativeLayout noInternetLayout;
    @BindView(R.id.layout_page_not_found) RelativeLayout layoutPageNotFound;
    @BindView(R.id.txt_page_not_found) TextView txtPageNotFound;
    @BindView(R.id.rootview) RelativeLayout rootLayout;

    /**
     * Kept from onCreate so onDestroy can unbind; a second unbind throws IllegalStateException.
     */
    Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Must follow setContentView, because the bound ids are looked up in the inflated layout.
        unbinder = ButterKnife.bind(this);

        // A missing extra gives 0, so the page then loads with pushId=0.
        int pushId = getIntent().getIntExtra("KEY_PUSH_ID", 0);

        if(!NetworkUtils.isNetworkAvailable(getApplicationContext())) {

            webview.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
            // Returning here skips both the client and loadUrl, but the views are already bound,
            // so onDestroy can still unbind.
            return;
        }

        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

            // Called for the main page only.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                showPageNotFound(description);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

                // This callback also fires for sub-resources such as images; only a failure of the
                // main document replaces the page, shown for example as "404 Not Found".
                if(request.isForMainFrame()) {
                    showPageNotFound(errorResponse.getStatusCode() + " " + errorResponse.getReasonPhrase());
                }
            }
        });
        // web_app_url must carry no query of its own, because the push id is added with "?"; with
        // push id 7 this loads web_app_url followed by ?pushId=7.
        webview.loadUrl(getString(R.string.web_app_url) + "?pushId=" + pushId);
    }

    private void showPageNotFound(String reason) {

        webview.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        // page_not_found is a format string whose single argument is the reason.
        txtPageNotFound.setText(getString(R.string.page_not_found, reason));
        layoutPageNotFound.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
    }
}
