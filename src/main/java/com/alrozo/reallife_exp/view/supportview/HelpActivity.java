/*
 * Shows the Help page in a WebView, set up the same way as the other support screens. onCreate
 * adds a toolbar with an up arrow, appends an encoded user, device and time query string to
 * UrlConstant.urlHelp(), and loads the result through startWebView. Links open inside the same
 * view and a spinner shows while content loads. Back navigation walks page history before the
 * activity closes.
 */
package com.alrozo.reallife_exp.view.supportview;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.alrozo.reallife_exp.R;
import com.alrozo.reallife_exp.constant.UrlConstant;
import com.alrozo.reallife_exp.customview.RealLifeExpActivity;
import com.alrozo.reallife_exp.utils.DeviceInfoUtils;
import com.alrozo.reallife_exp.utils.Utils;

@SuppressLint("NewApi")
public class HelpActivity extends RealLifeExpActivity {

	private WebView webView;
	public Toolbar mToolbar;

	private void startWebView(String regUrl) {

		webView.setWebViewClient(new WebViewClient() {
			// Found on the first onLoadResource call, and null before that.
			ProgressBar progressBar;

			public void onPageFinished(WebView view, String url) {
				try {
					// Throws when no resource load has yet set progressBar; the catch just logs
					// it.
					progressBar.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void onLoadResource(WebView view, String url) {
				if (progressBar == null) {
					progressBar = (ProgressBar) findViewById(R.id.loadingProgHelp);
					progressBar.setVisibility(View.VISIBLE);
				}
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded in this view, and returning true tells the WebView not to
				// handle it itself.
				view.loadUrl(url);

				return true;
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(regUrl);
	}
	
	@Override
	public void onBackPressed() {
        // With history, back only moves to the previous page; without it, the activity closes.
        if(webView.canGoBack()) {
        	webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_view);
		
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utils.applyFontForToolbarTitle(this,mToolbar);
        
        webView = (WebView) findViewById(R.id.helpWebView);
        PackageInfo pinfo;
		String version = "";
		try {
			pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		startWebView(UrlConstant.urlHelp() + Utils.opensslEncryptData("UserId="
				+ Utils.getUserInfoItem(this).getUserID() + "&DeviceId="
				+ DeviceInfoUtils.getDeviceID(this) + "&TimeOffSet="
				+ Utils.getGMTTime(), 1));
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The up arrow shares the back logic, so it also goes back a page first.
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Clears shown notifications each time this screen comes back to the foreground.
		Utils.removeAllShownNotificationFromNotificationBar(this);
	}
}
