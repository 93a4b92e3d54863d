/*
 * Shows the terms of service in a WebView, built like the other support screens. onCreate sets up
 * the toolbar, appends an encoded user, device and time query string to
 * UrlConstant.urlTermAndServices(), and hands the address to startWebView. Its client passes
 * mailto: and tel: links to outside apps via proceedUrl and keeps every other link in the view. A
 * spinner is driven by resource, page start and page finish callbacks.
 */
package com.alrozo.reallife_exp.view.supportview;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.alrozo.reallife_exp.R;
import com.alrozo.reallife_exp.constant.UrlConstant;
import com.alrozo.reallife_exp.customview.RealLifeExpActivity;
import com.alrozo.reallife_exp.utils.DeviceInfoUtils;
import com.alrozo.reallife_exp.utils.Utils;

public class TermAndServiceView extends RealLifeExpActivity {

	private WebView webView;
	public Toolbar mToolbar;

	/**
	 * Loads regUrl with JavaScript on; the progress bar shows from the first resource load, and again
	 * as each later page starts, until a page finishes.
	 */
	private void startWebView(String regUrl) {

		webView.setWebViewClient(new WebViewClient() {
			ProgressBar progressBar;

			public void onPageFinished(WebView view, String url) {
				try {
					// When a page finishes before any resource load has found progressBar, this
					// throws and the exception is only logged.
					progressBar.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// mailto: and tel: links go to external apps, everything else stays in the WebView
			private void proceedUrl(WebView view, Uri uri) {
				if (uri.toString().startsWith("mailto:")) {
					// A mailto: URI opens a compose screen in a mail app; with no app to take it,
					// the exception is logged and nothing else happens.
					Intent i = new Intent(Intent.ACTION_SENDTO, uri);
					try {
						startActivity(i);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				} else if (uri.toString().startsWith("tel:")) {
					// The dialer opens with the number filled in, and the user still has to place
					// the call.
					Intent i = new Intent(Intent.ACTION_DIAL, uri);
					try {
						startActivity(i);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					view.loadUrl(uri.toString());
				}
			}

			// Newer platforms call this overload and older ones call the String overload below.
			// Each one forwards to proceedUrl and returns true, so no link is left to the
			// WebView's default handling.
			@Override
			@TargetApi(24)
			public boolean shouldOverrideUrlLoading(WebView view,
					WebResourceRequest request) {
				proceedUrl(view, request.getUrl());
				return true;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				proceedUrl(view, Uri.parse(url));
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
				}
			}

			public void onLoadResource(WebView view, String url) {
				if (progressBar == null) {
					progressBar = (ProgressBar) findViewById(R.id.loadingProgterm);
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(regUrl);
	}
	
	@Override
	public void onBackPressed() {
        // Page history comes first; the activity closes only when there is nothing to go back to.
        if(webView.canGoBack()) {
        	webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_term_and_service);
		
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utils.applyFontForToolbarTitle(this,mToolbar);
        
        webView = (WebView) findViewById(R.id.termWebView);
        PackageInfo pinfo;
		String version = "";
		try {
			pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// User, device and GMT time values are joined, passed through Utils.opensslEncryptData and
		// appended to the base URL; getUserInfoItem must not return null here.
		startWebView(UrlConstant.urlTermAndServices() + Utils.opensslEncryptData("UserId="
				+ Utils.getUserInfoItem(this).getUserID() + "&DeviceId="
				+ DeviceInfoUtils.getDeviceID(this) + "&TimeOffSet="
				+ Utils.getGMTTime(), 1));
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			// The up arrow goes through onBackPressed, so it also steps back within the page
			// history first.
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Utils.removeAllShownNotificationFromNotificationBar(this);
	}
}
