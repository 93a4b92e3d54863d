/*
 * Shows the page named by the launching intent's "url" extra in a CustomWebView, with back,
 * forward, reload and close controls, a progress bar and a bottom bar. onCreate binds the views in
 * init() and then hands the URL to startWebView, whose WebViewClient keeps the progress bar and
 * the back and forward buttons in step with each page load. Links that end in ".pdf" are opened
 * through an online document viewer. Scrolling shows or hides the bottom bar. A connectivity
 * receiver is registered for as long as the activity is resumed and raises an alert whenever no
 * network reports a connected state.
 */
package com.alrozo.reallife_exp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrozo.reallife_exp.condetector.ConnectionDetector;
import com.alrozo.reallife_exp.customview.CustomWebView;
import com.alrozo.reallife_exp.customview.RealLifeExpActivity;

public class CustomBrowser extends RealLifeExpActivity implements View.OnClickListener {

    private CustomWebView webView;

    public RelativeLayout container_bottom;

    public ImageView btn_back, btn_forward, btn_reload;
    public TextView btn_close;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_browser);
        init();
        // The intent is expected to carry a "url" string, because startWebView calls endsWith on
        // it before loading anything.
        startWebView(getIntent().getStringExtra("url"));
    }

    /**
     * Must run before startWebView, because the client callbacks and the scroll listener use these
     * fields. The bottom bar and the progress bar start hidden, and a maximum of 100 matches the 0
     * to 100 progress that the WebView reports.
     */
    private void init() {
        webView = findViewById(R.id.aboutWebView);
        container_bottom = findViewById(R.id.container_bottom);
        container_bottom.setVisibility(View.GONE);

        btn_back = findViewById(R.id.img_back);
        btn_back.setOnClickListener(this);

        btn_forward = findViewById(R.id.img_right);
        btn_forward.setOnClickListener(this);

        btn_reload = findViewById(R.id.btn_reload);
        btn_reload.setOnClickListener(this);

        btn_close = findViewById(R.id.tv_close);
        btn_close.setOnClickListener(this);

        progressBar = findViewById(R.id.loadingProgAbout);
        progressBar.setVisibility(View.GONE);
        progressBar.setMax(100);
    }

    /**
     * Treats the device as online if any network reports CONNECTED. The alert is shown only when
     * none does, or when no ConnectivityManager or network list is available.
     */
    private BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isConnected = false;
            if (cm != null) {
                NetworkInfo[] info = cm.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            isConnected = true;
                            break;
                        }
                    }
                }
            }
            if (!isConnected) {
                ConnectionDetector.showAlertDialogToNetworkConnection(CustomBrowser.this, "No Internet Connection",
                        "You don't have internet connection.", Boolean.FALSE);
            }
        }
    };

    private void startWebView(String url) {

        WebViewClient client = new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Every time a page finishes loading, this JavaScript hides each element with that
                // class name. It needs the setJavaScriptEnabled(true) call made in startWebView.
                try {
                    view.loadUrl("javascript:var con = document.getElementsByClassName('ndfHFb-c4YZDc-Wrql6b'); " +
                            "for (var i = 0; i < con.length; i++) { con[i].style.display = 'none'; } ");
                    progressBar.setVisibility(View.GONE);
                    // Back is only switched on here and is never switched off. Forward is set both
                    // ways, so its icon and state follow the history after each load.
                    if (webView.canGoBack()) {
                        btn_back.setEnabled(true);
                        btn_back.setImageResource(R.drawable.back_active);
                    }
                    if (webView.canGoForward()) {
                        btn_forward.setEnabled(true);
                        btn_forward.setImageResource(R.drawable.forward_active);
                    } else {
                        btn_forward.setEnabled(false);
                        btn_forward.setImageResource(R.drawable.forward_inactive);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // The bar is reset to 0 for each new page, and a fresh chrome client is attached
                // to feed it progress.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
                view.setWebChromeClient(new WebChromeClientDemo());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Loads every link inside this WebView and returns true, so WebView treats the
                // navigation as handled and does not pass it to another app.
                webView.loadUrl(url);
                webView.setWebChromeClient(new WebChromeClientDemo());
                return true;
            }

            // Copies the WebView's 0 to 100 load progress straight into the progress bar, whose
            // maximum init() set to 100.
            public class WebChromeClientDemo extends WebChromeClient {
                @Override public void onProgressChanged(WebView view, int progress) {
                    progressBar.setProgress(progress);
                }
            }
        };
        webView.setWebViewClient(client);
        webView.getSettings().setJavaScriptEnabled(true);


        String pdfUrl = url;
        if (url.endsWith(".pdf")) {
            // set the url to be displayed
            pdfUrl = "https://docs.google.com/gview?embedded=true&url=" + url;
        }
        // load the url
        webView.loadUrl(pdfUrl);

        webView.setOnScrollChangeListener(new CustomWebView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(WebView web, int x, int y, int oldX, int oldY) {
                //The scroll movement
                if((oldY - y) > 0) {
                    //This is upward movement
                    container_bottom.setVisibility(View.VISIBLE);

                } else {
                    //This is a downward movement
                    container_bottom.setVisibility(View.GONE);

                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registered BroadcastReceiver
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with the unregister call in onPause. Unregistering a receiver that is not
        // registered throws, so the two calls must stay balanced across the lifecycle.
        registerReceiver(networkStateReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        // Unregistered BroadcastReceiver
        unregisterReceiver(networkStateReceiver);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Steps back through the page history first, and leaves the activity only when there is
        // nothing left to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // These checks are separate ifs, and at most one id matches per click.
        if (id == R.id.img_right) {
            webView.goForward();
        }
        if (id == R.id.img_back) {
            if (!webView.canGoBack()) {
                // finish() does not return early, so goBack still runs after it. With no history
                // it has nothing to do.
                finish();
            }
            webView.goBack();
        }
        if (id == R.id.tv_close) {
            finish();
        }

        if (id == R.id.btn_reload) {
            webView.reload();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Sends the toolbar's up arrow through onBackPressed, so it steps back through page
            // history before it closes the screen.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
