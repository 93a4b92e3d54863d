/*
 * Shows a username and password login screen and reports the outcome to the calling activity
 * through setResult. The login button checks both fields, builds a query string with the
 * MD5-hashed password and the device ID, encrypts it, and sends it as a GET request on the shared
 * Volley queue; the decrypted JSON reply goes to parseJsonFeed. On success the user is saved to
 * the local "User" table and to Utils, then gotoFrontPage finishes with RESULT_OK; an error reply
 * shows a dialog instead. Init must run after setContentView because it looks up views, and it
 * creates both progress dialogs that the response paths dismiss.
 */
package com.alrozo.reallife_exp.view.userview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.alrozo.reallife_exp.R;
import com.alrozo.reallife_exp.alertbanner.AlertDialogForAnything;
import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.condetector.ConnectionDetector;
import com.alrozo.reallife_exp.constant.Constants;
import com.alrozo.reallife_exp.constant.DbConfig;
import com.alrozo.reallife_exp.constant.UrlConstant;
import com.alrozo.reallife_exp.customview.CustomTypefaceSpan;
import com.alrozo.reallife_exp.customview.RealLifeExpActivity;
import com.alrozo.reallife_exp.model.UserItem;
import com.alrozo.reallife_exp.sql.SqliteDb;
import com.alrozo.reallife_exp.utils.CustonGson;
import com.alrozo.reallife_exp.utils.DeviceInfoUtils;
import com.alrozo.reallife_exp.utils.GZipRequest;
import com.alrozo.reallife_exp.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class UserLoginActivity extends RealLifeExpActivity {
	/**
	 * progressDialog is shown before a login request; every response path checks both dialogs and
	 * dismisses whichever is showing.
	 */
	public ProgressDialog progressDialog, progress;
	public SqliteDb theDb;
	/**
	 * userName and password are captured when the button is clicked, and loginType is set there or
	 * read from the intent; parseJsonFeed reads them later, so they must still hold the values of
	 * the request in flight.
	 */
	public String userName, loginType, password;
	public EditText userNameEd, passwordEd;
	public Button loginB;
	public CheckBox staySignCheckBox;
	public TextView forgetPassTxt, errorTextView;
	public ConnectionDetector cd;
	private Menu mMenu;
	/**
	 * True only when the intent carries "FromMenuPage" as true; it decides whether the close menu
	 * item is visible and what it does.
	 */
	public boolean isFromNavDrawerDirect;
	public Gson gson;
	/**
	 * Filled by getUserDataFromDB from the most recent stored login.
	 */
	public UserItem userItem;
	public Toolbar mToolbar;

	/**
	 * Every findViewById here needs the layout set first, so this runs after setContentView in
	 * onCreate.
	 */
	private void Init() {
		gson = new CustonGson().create();
		theDb = AppController.getsqliteDbInstance();
		cd = new ConnectionDetector(this);
		loginB = (Button) findViewById(R.id.loginInnerB);

		Typeface normal = Typeface.createFromAsset(this.getAssets(), "Roboto Slab light.ttf");

		userNameEd = (EditText) findViewById(R.id.username_email_loginED);
		userNameEd.setTypeface(normal);
		passwordEd = (EditText) findViewById(R.id.pasword_ed);
		passwordEd.setTypeface(normal);
		forgetPassTxt = (TextView) findViewById(R.id.forgotPassTxt);
		forgetPassTxt.setTypeface(normal);
		staySignCheckBox = (CheckBox) findViewById(R.id.stayLogIncheckBox);
		staySignCheckBox.setTypeface(normal);
		errorTextView = (TextView) findViewById(R.id.textView2);
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Login...");
		progressDialog.setCancelable(false);
		progress = new ProgressDialog(this);
	}

	/**
	 * Example: type "1", user "bob", empty registration ID and email give
	 * "Network=1&UserName=bob&OldUserName=&UserEmail=&Password=<md5>&DeviceID=<id>"; the whole
	 * string is encrypted with mode 1 and appended to the login URL. When offline nothing is sent
	 * and a dialog explains why.
	 */
	private void LoginCheck(String loginType, String userName, String registrationID, String email, String passWord) {
		if (cd.isConnectingToInternet()) {
			String urlParameter = "Network=" + loginType;
			urlParameter = urlParameter + "&UserName=" + userName;
			urlParameter = urlParameter + "&OldUserName=" + registrationID;
			urlParameter = urlParameter + "&UserEmail=" + email;
			String md5_password = Utils.newEncryptMd5(passWord);
			urlParameter = urlParameter + "&Password=" + md5_password;
			urlParameter = urlParameter + "&DeviceID=" + DeviceInfoUtils.getDeviceID(this);

			String encryptedData = Utils.opensslEncryptData(urlParameter, 1);
			String url = UrlConstant.urlUserLogin() + encryptedData;
			sendRequestToServer(url);

		} else {
			ConnectionDetector.showAlertDialogToNetworkConnection(this, "No Internet Connection", "You don't have internet connection.", false);
		}
	}

	private void parseJsonFeed(JSONObject response) {
		try {
			// The error branch runs only when "error" is present with a non-zero code; a missing
			// error or code 0 counts as success, which then requires a "result" object.
			if (!response.isNull("error") && response.getJSONObject("error").getInt("code") != 0) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (progress.isShowing()) {
					progress.dismiss();
				}
				JSONObject errorObj = response.getJSONObject("error");
				int errorCode = errorObj.getInt("code");
				// -1 signals that a forced app update is required
				if (errorCode == -1) {
					AlertDialogForAnything.checkingForceUpdate(this, errorObj);
				} else {
					AlertDialogForAnything.showAlertDialogWhenComplte(this, "Login Fail", errorObj.getString("msg"), false);
				}

			} else {
				JSONObject result = response.getJSONObject("result");

				// The checkbox state at reply time, not at click time, decides whether this login
				// is remembered.
				int stay = staySignCheckBox.isChecked() ? 1 : 0;
				UserItem loginItem = gson.fromJson(result.toString(), UserItem.class);
				// Stores the hash of the password typed for this request, the same hash that was
				// sent to the server.
				loginItem.setPassword(Utils.newEncryptMd5(password));
				loginItem.setStayLoggedIn(stay);
				// Type "3" is stored as 1, and type "2" keeps the typed username over the one
				// returned by the server.
				loginItem.setLoginType(Integer.parseInt(loginType));
				if (loginType.equals("3"))
					loginItem.setLoginType(Integer.parseInt("1"));
				if (loginType.equals("2"))
					loginItem.setUserName(userName);
				theDb.insertRecordIntoTable("User", DbConfig.UserName, loginItem.getBunchInsertionIntoTableValue(loginItem));

				Utils.setNetwork(this, String.valueOf(loginItem.getLoginType()));

				Utils.setUserInfoItem(this, loginItem);

				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (progress.isShowing()) {
					progress.dismiss();
				}
				// Finishes the activity with RESULT_OK and the loginType string.
				gotoFrontPage(1, loginType);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		// Runs after every outcome, including a JSONException thrown before the branch's own
		// dismissal, such as a reply with no "result".
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (progress.isShowing()) {
			progress.dismiss();
		}

	}

	/**
	 * Matches a row only if the latest LastLoginTime in the table belongs to a row with
	 * StayLoggedIn = 1; if the most recent login did not opt in, nothing matches and the result is
	 * false. The row maps are turned into UserItem objects by a Gson round trip, and the first is
	 * kept in userItem.
	 */
	public boolean getUserDataFromDB() {
		String where = "  where StayLoggedIn = 1 and LastLoginTime = (select max(LastLoginTime) from User) ";
		ArrayList<HashMap<String, String>> cursor = theDb.selectColumns("User", DbConfig.UserName, where, "", "");
		if (cursor.size() > 0) {
			String resultfromDB = gson.toJson(cursor);
			UserItem[] array_lab = gson.fromJson(resultfromDB, UserItem[].class);
			userItem = Arrays.asList(array_lab).get(0);
			if (userItem.getStayLoggedIn() == 1) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * A responseCode of 1 gives RESULT_OK with FromWhere 11 and the loginType; any other value
	 * gives RESULT_CANCELED with FromWhere 10 and no loginType.
	 */
	public void gotoFrontPage(int responseCode, String loginType) {
		Intent data = new Intent();
		int resultCode;
		if (responseCode == 1) {
			resultCode = RESULT_OK;
			data.putExtra("FromWhere", 11);
			data.putExtra("loginType", loginType);
		} else {
			resultCode = RESULT_CANCELED;
			data.putExtra("FromWhere", 10);
		}
		setResult(resultCode, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		// The canceled result is set and finish is called before the default back handling runs.
		gotoFrontPage(0, loginType);
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_login_common);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Utils.applyFontForToolbarTitle(UserLoginActivity.this, mToolbar);
		Init();

		// loginType comes from the intent only for drawer launches; a button click later
		// overwrites it with "1".
		isFromNavDrawerDirect = getIntent().getBooleanExtra("FromMenuPage", false);

		if (isFromNavDrawerDirect) {
			loginType = getIntent().getStringExtra("loginType");
		}
		// The boolean result is ignored here; only the userItem field is filled.
		getUserDataFromDB();
		// setChecked does not fire the OnClickListener attached below, so no warning dialog
		// appears at startup.
		staySignCheckBox.setChecked(true);

		loginB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cd.isConnectingToInternet()) {
					userName = userNameEd.getText().toString();
					password = passwordEd.getText().toString();
					loginType = "1";
					// The progress dialog and the request start only when neither field is empty.
					if (showWarningDialog()) {
						progressDialog.show();
						LoginCheck("1", userName, "", "", password);
					}
				} else
					ConnectionDetector.showAlertDialogToNetworkConnection(UserLoginActivity.this, "No Internet Connection", "You don't have internet connection.", false);
			}
		});
		staySignCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox checkBox = (CheckBox) v;
				// Only unchecking warns; in the dialog YES leaves the box cleared and NO checks it
				// again.
				if (!checkBox.isChecked())
					showAlertDialogWhenComplte(UserLoginActivity.this, "Warning", "Clearing the Stay Signed In box will require server authentication for future Logins, and it may hamper your offline activity if you close this application.", true);
			}
		});
		forgetPassTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(UserLoginActivity.this, ForgotPassActivity.class);
				UserLoginActivity.this.startActivity(intent);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_user_login, menu);
		mMenu = menu;
		// The close item stays hidden unless the screen was opened from the navigation drawer.
		if (!isFromNavDrawerDirect) {
			menu.findItem(R.id.action_close).setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_close) {
			// Outside a drawer launch, close shows the login layout, hides itself and restores the
			// up arrow; from the drawer it finishes without setting a result.
			if (!isFromNavDrawerDirect) {
				findViewById(R.id.loginLayout).setVisibility(View.VISIBLE);
				showCloseImageOption(false);
			} else {
				finish();
			}
			return true;
		}  else if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each return to this screen clears all shown notifications.
		Utils.removeAllShownNotificationFromNotificationBar(this);
	}

	public void sendRequestToServer(String url) {
		GZipRequest request = new GZipRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// When Constants.IS_APP_RUNNING is false the reply is not parsed and only the
					// dialogs are dismissed.
					if(Constants.IS_APP_RUNNING) {
						String decryptedStr = Utils.opensslDecryptData(response);
						if(decryptedStr != null && decryptedStr != ""){
							JSONObject responseOfJson = new JSONObject(decryptedStr);
							parseJsonFeed(responseOfJson);
						}
					}else{
						if (progressDialog.isShowing())
							progressDialog.dismiss();
						if (progress.isShowing())
							progress.dismiss();
					}
				} catch (JSONException e) {
					if (progressDialog.isShowing())
						progressDialog.dismiss();
					if (progress.isShowing())
						progress.dismiss();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				if (progress.isShowing())
					progress.dismiss();
			}
		});
		// Each attempt waits up to 20 seconds, with Volley's default retry count and backoff
		// multiplier.
		request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AppController.getInstance().addToRequestQueue(request);
	}

	/**
	 * Builds the YES/NO warning shown when the stay-signed-in box is cleared; nothing happens for
	 * a null context.
	 */
	public void showAlertDialogWhenComplte(Context con, String title, String text, Boolean cancelable) {
		if (con != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(con);
			Typeface font = Typeface.createFromAsset(getAssets(), "Roboto Slab regular.ttf");
			SpannableStringBuilder SS = new SpannableStringBuilder(title);
			SS.setSpan(new CustomTypefaceSpan("", font), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setTitle(SS);
			builder.setMessage(text);
			builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					staySignCheckBox.setChecked(false);
				}
			});
			builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					staySignCheckBox.setChecked(true);
				}
			});
			// The dialog is shown only for an Activity that is not finishing, and its message and
			// button views exist only after show, so their fonts are set afterwards.
			if (con instanceof Activity && !((Activity) con).isFinishing()) {
				AlertDialog dialog = builder.show();
				TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
				TextView yesBtnText = (TextView) dialog.findViewById(android.R.id.button1);
				TextView noBtnText = (TextView) dialog.findViewById(android.R.id.button2);
				messageText.setTypeface(font);
				yesBtnText.setTypeface(font);
				noBtnText.setTypeface(font);
			}
		}
	}

	/**
	 * The close item and the up arrow are always set to opposite states; mMenu is null until
	 * onCreateOptionsMenu has run, so before then only the arrow changes.
	 */
	public void showCloseImageOption(boolean visible) {
		if (mMenu != null) {
			mMenu.findItem(R.id.action_close).setVisible(visible);
		}
		showHomeImageOption(!visible);
	}

	public void showHomeImageOption(boolean visible) {
		// The title is reset to "Login" only when the up arrow is shown.
		getSupportActionBar().setDisplayHomeAsUpEnabled(visible);
		if(visible){
			mToolbar.setTitle("Login");
		}
	}

	/**
	 * Stops at the first empty field and shows one dialog for it; text made only of spaces is not
	 * empty, so it passes.
	 */
	public boolean showWarningDialog(){
		if(userNameEd.getText().toString().isEmpty()){
			AlertDialogForAnything.showAlertDialogWhenComplte(UserLoginActivity.this, "Invalid Input", "Username cannot be empty. Please enter a Username.", false);
			return false;
		}
		if(passwordEd.getText().toString().isEmpty()){
			AlertDialogForAnything.showAlertDialogWhenComplte(UserLoginActivity.this, "Invalid Input", "Password cannot be empty.", false);
			return false;
		}
		return true;
	}






}
