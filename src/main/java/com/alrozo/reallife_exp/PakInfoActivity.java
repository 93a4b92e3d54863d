package com.alrozo.reallife_exp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.customview.RealLifeExpActivity;
import com.alrozo.reallife_exp.sql.SqliteDb;
import com.alrozo.reallife_exp.utils.Utils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PakInfoActivity extends RealLifeExpActivity {

	/**
	 * The extra key under which CustomBrowser receives the tapped link.
	 */
	public static final String KEY_URL = "url";
	public SqliteDb theDb;
	public TextView pakTitleTxt;
	public TextView clientNameTxt;
	public WebView descriptionTxt;
	public TextView organizationNameTxt;
	public ProgressBar progressBar;
	/**
	 * 1 means right-to-left; any other value, including the default 0, keeps left-to-right layout.
	 */
	public int isRtl = 0;
	public LinearLayout rootLinearLayout;
	public Toolbar mToolbar;
	private void Init() {
		theDb = AppController.getsqliteDbInstance();
		Typeface typeFaceRegular = Typeface.createFromAsset(getAssets(), "Roboto regular.ttf");
        Typeface typeFaceMedium = Typeface.createFromAsset(getAssets(), "Roboto medium.ttf" );
        Typeface.createFromAsset(getAssets(),"Roboto Slab light.ttf");
        rootLinearLayout = (LinearLayout)findViewById(R.id.rootLinearLayout);
        pakTitleTxt = (TextView) findViewById(R.id.pakTitleInfoTxt);
        pakTitleTxt.setTypeface(typeFaceMedium);
        clientNameTxt = (TextView) findViewById(R.id.clientNameInfoTxt);
        clientNameTxt.setTypeface(typeFaceRegular);
        organizationNameTxt = (TextView) findViewById(R.id.orgNameInfoTxt);
        organizationNameTxt.setTypeface(typeFaceRegular);
        descriptionTxt = (WebView) findViewById(R.id.descriptionInfoTxt);
        descriptionTxt.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        descriptionTxt.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // LOAD_NO_CACHE keeps the WebView from reusing cached resources when it loads the
        // description.
        descriptionTxt.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        progressBar = (ProgressBar) findViewById(R.id.loadingProgBar);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pak_info);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		Utils.applyFontForToolbarTitle(this,mToolbar);
		Init();
		String title = getIntent().getStringExtra("PakTitle");
		String clientName = getIntent().getStringExtra("ClientName");
		String orgName = getIntent().getStringExtra("Organization");
		String description = getIntent().getStringExtra("Description");
		isRtl = getIntent().getIntExtra("IsRTL", 0);
		if(title != null){
			pakTitleTxt.setText(title);
		}
		if(clientName != null){
			clientNameTxt.setText(clientName);;
		}
		if(orgName != null){
			organizationNameTxt.setText(orgName);;
		}
		// Without a description nothing will be loaded, so the spinner is hidden here; otherwise
		// setDescription hides it.
		if(description != null){
			setDescription(description);
		}else{
			progressBar.setVisibility(View.GONE);
		}
		// Only the three TextViews are right-aligned here; the description gets its direction from
		// dir="rtl" in setDescription.
		if(isRtl == 1){
			pakTitleTxt.setGravity(Gravity.RIGHT);
			clientNameTxt.setGravity(Gravity.RIGHT);
			organizationNameTxt.setGravity(Gravity.RIGHT);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_pak_info, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id){
			case R.id.closeButton:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onResume(){
		super.onResume();
		Utils.removeAllShownNotificationFromNotificationBar(this);
	}
	public void setDescription(String InputString){
		String htmlText = parseAndChangeHREFForHTMLString(InputString);
		// Wraps the fragment in a full page that sets a 14pt font size on every element inside the
		// body and adds dir="rtl" when isRtl is 1.
		htmlText = "<html><head><style>body * {" +
				"    font-size: 14pt;" +
				"}</style></head><body " +
				((isRtl == 1) ? "dir=\"rtl\"" : "") +">" +
				"<div style=\"font: Roboto Slab regular, RobotoSlab-Regular;\">" +
				htmlText +
				"</div></body></html>";
		// Rewrite px font sizes to pt
		Pattern pattern = Pattern.compile("font-size *: *\\d* *px");
		// The matcher keeps scanning the string captured here even though htmlText is reassigned
		// in the loop; this works because each rewrite swaps one character and leaves every offset
		// unchanged.
		Matcher matcher = pattern.matcher(htmlText);
		while (matcher.find()){
			// A match always ends in "px", so end()-1 is the 'x'. Example: "font-size: 12px"
			// becomes "font-size: 12pt".
			if(htmlText.charAt(matcher.end() -1) == 'x'){
				String str = htmlText.substring(0,matcher.end() -1) + "t";
				str += htmlText.substring(matcher.end());
				htmlText = str;
			}
		}

		// With a null base URL, relative links have nothing to resolve against, which is one
		// reason hrefs are given a scheme beforehand.
		descriptionTxt.loadDataWithBaseURL(null, htmlText, "text/html", "utf-8",null);
		final WebViewClient wvc = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String unvmutatedUrl) {
				//Handle the click and launch your own activity
				if(unvmutatedUrl.startsWith("mailto:")) {
					Activity context = PakInfoActivity.this;
					if (context != null) {
						// MailTo splits the link into its to, subject, body and cc parts, which
						// newEmailIntent copies into the send Intent.
						MailTo mailTo = MailTo.parse(unvmutatedUrl);
						Intent i = newEmailIntent(context, mailTo.getTo(), mailTo.getSubject(),
								mailTo.getBody(), mailTo.getCc());
						try {
							context.startActivity(i);
						} catch (ActivityNotFoundException e) {
							// If no app can handle the Intent, the exception is only logged and
							// the link is still reported as handled.
							e.printStackTrace();
						}
						return true;
					}
				} else if(unvmutatedUrl.startsWith("tel:")) {
						Uri uri = Uri.parse(unvmutatedUrl);
						Intent intent = new Intent(Intent.ACTION_DIAL, uri);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
						return true;
					}
				else {
					PakInfoActivity.this.startActivity(new Intent(PakInfoActivity.this, CustomBrowser.class).putExtra(KEY_URL, unvmutatedUrl));
				}
				return true;
			}
		};
		descriptionTxt.setWebViewClient(wvc);
		descriptionTxt.getSettings();
		descriptionTxt.getSettings().setJavaScriptEnabled(true);
		descriptionTxt.getSettings().setDomStorageEnabled(true);
		if(progressBar.getVisibility() == View.VISIBLE){
			progressBar.setVisibility(View.GONE);
		}
	}
	private Intent newEmailIntent(Context context, String address, String subject, String body, String cc) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// EXTRA_EMAIL and EXTRA_CC expect String arrays, so each single address is wrapped; with
		// no cc the extra is set to null.
		intent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[]{cc});
		// The message/rfc822 type narrows the chooser to apps that handle email messages.
		intent.setType("message/rfc822");
		return intent;
	}
	public String parseAndChangeHREFForHTMLString(String inputHTMLString){
		
		ArrayList<String> list = new ArrayList<String>();
		ArrayList<String> resultList = new ArrayList<String>();
		
		// Group 1 captures the attribute value as written: double-quoted (closing quote included),
		// single-quoted, or unquoted. group() also takes in any whitespace before href, in any
		// letter case.
		Pattern pattern = Pattern.compile("\\s*(?i)href\\s*=\\s*(\"([^\"]*\")|'[^']*'|([^'\">\\s]+))");
		Matcher matcher = pattern.matcher(inputHTMLString);
		while (matcher.find()){
			String TEMP_URL_STRING = matcher.group();
			// mailto and tel links are left as they are, so shouldOverrideUrlLoading can still
			// recognise their schemes.
			if(TEMP_URL_STRING.toLowerCase().contains("mailto:") || TEMP_URL_STRING.toLowerCase().contains("tel:")){
				continue;
			}
			// The prefix goes inside the attribute value (after its opening quote), not before "href".
			String value = matcher.group(1);
			String quote = value.startsWith("\"") || value.startsWith("'") ? value.substring(0, 1) : "";
			String SAVED_URL_STRING = TEMP_URL_STRING.replace(value, quote + checkAndAddHTMLPrefix(value.substring(quote.length())));
			list.add(TEMP_URL_STRING);
			resultList.add(SAVED_URL_STRING);
		}
		// The edits are made afterwards on the whole string, so the matcher above scans the
		// unmodified input.
		return stringByReplacingOccurrencesOfString(inputHTMLString, list, resultList);
	 }
	
	public String checkAndAddHTMLPrefix(String urlString){
		String prefix = "http://";
		String lowerUrlString = urlString.toLowerCase();
		
		if(lowerUrlString.contains("http://") || lowerUrlString.contains("https://") || lowerUrlString.contains("ftp://") || lowerUrlString.contains("news://")){
			prefix = "";
		}
		return prefix + urlString;
	}
	public String stringByReplacingOccurrencesOfString(String str, ArrayList<String> oldStrings, ArrayList<String> newStrings){
		String str2 = str;
		// Each pair replaces all occurrences. A repeated href appears twice in the lists, but
		// after the first pass its old text is gone, so the second replace changes nothing.
		for(int i=0; i<oldStrings.size();i++){
			str2 = str2.replace(oldStrings.get(i), newStrings.get(i));
		}
		return str2;
	}
}
