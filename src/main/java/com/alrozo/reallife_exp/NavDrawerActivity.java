/*
 * The app's main screen: a toolbar and side drawer whose selected position either swaps the
 * pak-list fragment into the content area or opens another activity, most of them only when a
 * connection is present. onCreate wires these up in order: it sets up helpers, reads the launch
 * extras, may forward to the notification screen, builds the toolbar and drawer, then checks for a
 * pending dynamic link, a migration prompt and battery-optimization exemption. Several flows start
 * child activities with request code 1, and onActivityResult refreshes the drawer's login status
 * when one returns RESULT_OK. Logout, migration and developer-code dialogs restyle their text
 * views after show(), and the lifecycle callbacks keep the static isVisible flag and permission
 * requests up to date.
 */
package com.alrozo.reallife_exp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.alrozo.reallife_exp.alertbanner.AlertDialogForAnything;
import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.condetector.ConnectionDetector;
import com.alrozo.reallife_exp.constant.Constants;
import com.alrozo.reallife_exp.constant.DbConfig;
import com.alrozo.reallife_exp.customview.CustomTypefaceSpan;
import com.alrozo.reallife_exp.customview.RealLifeExpActivity;
import com.alrozo.reallife_exp.handler.MyHandler;
import com.alrozo.reallife_exp.model.PakItem;
import com.alrozo.reallife_exp.model.UserItem;
import com.alrozo.reallife_exp.services.MyInstanceIDService;
import com.alrozo.reallife_exp.sql.SqliteDb;
import com.alrozo.reallife_exp.utils.GPSUtils;
import com.alrozo.reallife_exp.utils.RunnTimePermissions;
import com.alrozo.reallife_exp.utils.Utils;
import com.alrozo.reallife_exp.view.devactivity.DevMenuToolActiivty;
import com.alrozo.reallife_exp.view.fragments.FragmentDrawer;
import com.alrozo.reallife_exp.view.fragments.MyLifePakListViewFragment;
import com.alrozo.reallife_exp.view.supportview.AboutActivity;
import com.alrozo.reallife_exp.view.supportview.HelpActivity;
import com.alrozo.reallife_exp.view.supportview.IntroActivity;
import com.alrozo.reallife_exp.view.supportview.PrivacyPolicyView;
import com.alrozo.reallife_exp.view.supportview.TermAndServiceView;
import com.alrozo.reallife_exp.view.userview.LoginOrSignUpActivity;
import com.alrozo.reallife_exp.view.userview.SettingActivity;
import com.alrozo.reallife_exp.view.userview.UserLoginActivity;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The drawer fragment calls back into onDrawerItemSelected through FragmentDrawerListener.
 */
@SuppressLint("NewApi")
public class NavDrawerActivity extends RealLifeExpActivity implements FragmentDrawer.FragmentDrawerListener {
	private static final String TAG = "MainActivity";
	public ConnectionDetector cd;
	public Toolbar mToolbar;
	private FragmentDrawer drawerFragment;
	public Fragment fragment = null;
	public SqliteDb theDb;
	public Gson gson;
	/**
	 * Static, so code outside this activity can ask whether it is in the foreground; it is set
	 * true at the end of onResume and false in onPause and onStop.
	 */
	public static Boolean isVisible = false;
	/**
	 * Assigned in onCreate, so it points at the most recently created instance.
	 */
	public static NavDrawerActivity mainActivity;

	/**
	 * Request code handed to the Play services error dialog in checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Copied from the launch intent in onCreate; each is -1 when its extra is absent.
	 */
	public int fromPage, NISInfoID, sessionReminderID;

	/**
	 * Must run before checkDeepLink, gotoNextPage and the drawer actions, which rely on gson,
	 * theDb and cd.
	 */
	private void Init() {
		gson = new Gson();
		theDb = AppController.getsqliteDbInstance();
		cd = new ConnectionDetector(this);

	}

	private void checkDeepLink() {
		FirebaseDynamicLinks.getInstance()
				.getDynamicLink(getIntent())
				.addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
					@Override
					public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
						// Get deep link from result (may be null if no link is found)

						String deepLink = null;
						// The link's query string holds the whole payload, so a link with no query
						// is ignored.
						if (pendingDynamicLinkData != null && pendingDynamicLinkData.getLink() != null
								&& pendingDynamicLinkData.getLink().getQuery() != null) {
							Uri deepLinkUri = pendingDynamicLinkData.getLink();
							// Turns the _e_, _p_ and _s_ tokens back into '=', '+' and '/', the
							// Base64 characters that were swapped out so they could travel in a
							// URL query.
							String queryParam = deepLinkUri.getQuery().replaceAll("_e_", "=").
									replaceAll("_p_", "+").replaceAll("_s_", "/");

							PakItem pack = null;
							try {
								// The decoded bytes form a key=value&key=value string, which
								// paramJson turns into JSON for Gson to map onto PakItem.
								byte[] dataDec = Base64.decode(queryParam.getBytes("UTF-8"), Base64.DEFAULT);
								deepLink = paramJson (new String (dataDec, StandardCharsets.UTF_8));

								pack = gson.fromJson(deepLink, PakItem.class);
								// The title carries its own Base64 layer with the same token
								// swaps, so it is decoded again after the JSON is parsed.
								if (pack.getPakTitle() != null) {
									byte[] dataDecTitle = Base64.decode(pack.getPakTitle().replaceAll("_e_", "=").
											replaceAll("_p_", "+").replaceAll("_s_", "/").getBytes("UTF-8"), Base64.DEFAULT);
									pack.setPakTitle(new String (dataDecTitle, StandardCharsets.UTF_8));
								}


							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
								// Clearing deepLink stops the launch below when the payload isn't
								// valid JSON.
								deepLink = null;
							} catch (IllegalArgumentException e) {
								// Base64.decode throws this on bad input. If the outer decode
								// fails, deepLink is still null and nothing opens; if only the
								// title decode fails, deepLink is already set, so the list still
								// opens with the title left encoded.
								e.printStackTrace();
							}

							// The parsed PakItem is sent back out as JSON in the PakDetail extra,
							// with request code 1, so onActivityResult sees the result.
							if (deepLink != null) {
								Intent pakListView = new Intent(NavDrawerActivity.this,
										LifePakListViewActivity.class);
								pakListView.putExtra("FromNavDrawerActivity", 1);
								pakListView.putExtra("PakDetail", gson.toJson(pack));
								startActivityForResult(pakListView, 1);
							}

						}
					}
				})
				.addOnFailureListener(this, new OnFailureListener() {
					// A failed link lookup is ignored and the screen stays as it is.
					@Override
					public void onFailure(@NonNull Exception e) {
					}
				});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navdrawer_second);
		// Set before anything else so the static reference is ready while the rest of setup runs.
		mainActivity = this;
		Init();
		fromPage = getIntent().getIntExtra("fromPage", -1);

		NISInfoID = getIntent().getIntExtra("NISInfoID", -1);
		sessionReminderID = getIntent().getIntExtra("SessionReminderID", -1);

		// A fromPage of 22 forwards straight to NotifActivity, passing the same three extras on;
		// this activity still finishes its own setup underneath.
		if (fromPage == 22) {

			// Called for its side effect: when a user is cached it stores that user's login type
			// through Utils.setNetwork.
			getUserIsLoginFromDB();
			// Any reminder ID other than 0 is marked as responded to before the notification
			// screen opens.
			if (sessionReminderID != 0) {
				AppController.getNotifManagerInstance().setRespondedForReminderID(sessionReminderID);
			}
			Intent notifAct = new Intent(NavDrawerActivity.this, NotifActivity.class);
			notifAct.putExtra("fromPage", 22);
			notifAct.putExtra("NISInfoID", NISInfoID);
			notifAct.putExtra("SessionReminderID", sessionReminderID);
			startActivity(notifAct);

		}

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.nav_drawer_name));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Utils.applyFontForToolbarTitle(this, mToolbar);
		// The drawer fragment comes from the layout, so it must be set up after setContentView;
		// onPrepareOptionsMenu later reads it.
		drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
		drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), mToolbar);
		drawerFragment.setDrawerListener(this);

		// Position 0 loads the pak-list fragment as the starting content.
		displayView(0);

		MyHandler.createChannelAndHandleNotifications(getApplicationContext());
		gotoNextPage();
		Utils.showDebugDBAddressLogToast(this);//It show the downloading database link during development

		/*
		Request for Deep Link going to the downloading Page with relevant Pak info
		 */
		checkDeepLink();


		//Migrate Dialog pop up
		if (Utils.getUserInfoItem(this) != null) {
			// Users with login type 2 or 3 get the migration prompt each time this screen is
			// created.
			if (Utils.getUserInfoItem(this).getLoginType() == 2 || Utils.getUserInfoItem(this).getLoginType() == 3) {
				showAlertDialogForMigration(Utils.getUserInfoItem(this).getLoginType());
			}
		}
		// Runs on every creation, so the system exemption prompt returns until the user grants it.
		checkOptimisingExcluding();

	}

	/**
	 * Opens the system request to exclude this package from battery optimization only when
	 * PowerManager says it is not already excluded; otherwise it does nothing.
	 */
	public void checkOptimisingExcluding() {
		Context context = getApplicationContext();
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		String packageName = getPackageName();
		Intent intent = new Intent();
		if (!pm.isIgnoringBatteryOptimizations(packageName)){
			intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
			intent.setData(Uri.parse("package:" + packageName));
			startActivity(intent);
		}

	}

	/**
	 * Returns true only when Play services report SUCCESS. A resolvable error shows the system
	 * dialog; any other error finishes this activity. Both cases return false.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode))
				apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			else {
				finish();
			}
			return false;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_nav_drawer, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		switch (id) {
			// Offline, the list screen is not opened and a network alert appears instead.
			case R.id.downloadLifePakMenu:
				if (cd.isConnectingToInternet()) {
					Intent lpack = new Intent(NavDrawerActivity.this,
							LifePakListViewActivity.class);
					lpack.putExtra("FromNavDrawerActivity", 1);
					startActivityForResult(lpack, 1);

				} else
					ConnectionDetector.showAlertDialogToNetworkConnection(
							this, "No Internet Connection",
							"You don't have internet connection.", false);
				break;
			default:
				// Unhandled items, including the toolbar home button, go to the superclass.
				return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// The download item is hidden whenever the drawer fragment reports itself visible.
		boolean open = drawerFragment.isVisible();
		menu.findItem(R.id.downloadLifePakMenu).setVisible(!open);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onDrawerItemSelected(View view, int position) {
		displayView(position);

	}


	/**
	 * Only position 0 assigns a fragment; positions 1 to 10 open activities or dialogs. Because
	 * fragment is a field and keeps its value, once position 0 has run, every later call also
	 * replaces the container with that same instance again. Positions 1, 4, 6, 7 and 8 need a
	 * connection and show a network alert instead when offline.
	 */
	private void displayView(int position) {

		switch (position) {
			case 0:
				fragment = new MyLifePakListViewFragment();

				break;
			case 1:
				if (cd.isConnectingToInternet()) {
					Intent pakIntent = new Intent(
							NavDrawerActivity.this,
							LifePakListViewActivity.class);
					startActivity(pakIntent);

				} else {
					ConnectionDetector.showAlertDialogToNetworkConnection(
							this, "No Internet Connection",
							"You don't have internet connection.", false);
				}
				break;

			case 2:

					Intent i = new Intent(NavDrawerActivity.this, NotifActivity.class);
					// fromPage 11 tells NotifActivity it was opened from the menu rather than from
					// a notification (22).
					i.putExtra("fromPage", 11);
					startActivity(i);

				break;
			case 3:
				Intent setAct = new Intent(NavDrawerActivity.this, SettingActivity.class);
				startActivity(setAct);

				break;



			case 4:
				if (cd.isConnectingToInternet()) {
					Intent about = new Intent(NavDrawerActivity.this,
							AboutActivity.class);
					startActivity(about);
				} else
					ConnectionDetector.showAlertDialogToNetworkConnection(
							this, "No Internet Connection",
							"You don't have internet connection.", false);
				break;
			case 5:
				Intent introVideo = new Intent(NavDrawerActivity.this,
						IntroActivity.class);
				startActivity(introVideo);

				break;
			case 6:
				if (cd.isConnectingToInternet()) {
					Intent help = new Intent(NavDrawerActivity.this,
							HelpActivity.class);
					startActivity(help);
				} else
					ConnectionDetector.showAlertDialogToNetworkConnection(
							this, "No Internet Connection",
							"You don't have internet connection.", false);
				break;
			case 7:
				if (cd.isConnectingToInternet()) {
					Intent term = new Intent(NavDrawerActivity.this,
							TermAndServiceView.class);
					startActivity(term);

				} else
					ConnectionDetector.showAlertDialogToNetworkConnection(
							this, "No Internet Connection",
							"You don't have internet connection.", false);
				break;
			case 8:
				if (cd.isConnectingToInternet()) {
					Intent pri = new Intent(NavDrawerActivity.this,
							PrivacyPolicyView.class);
					startActivity(pri);
				} else
					ConnectionDetector.showAlertDialogToNetworkConnection(
							this, "No Internet Connection",
							"You don't have internet connection.", false);
				break;
			case 9:
				// Acts as a toggle: logs out when a user is cached, otherwise opens sign-in.
				loginOrSingUp();
				break;

			case 10:

				// Opens the code prompt that gates the developer tools.
				showSecreteCodePrompt();
				break;


			default:

				break;

		}

		if (fragment != null) {
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			// The framework FragmentManager is used here, while the drawer fragment comes from the
			// support manager; the content fragment has to match the framework API.
			fragmentTransaction.replace(R.id.container_body, fragment);
			fragmentTransaction.commit();
		}
	}

	private void loginOrSingUp() {
		// A user counts as logged in only when cached user info exists and its user ID is
		// non-zero.
		if (Utils.getUserInfoItem(this) != null && Utils.getUserInfoItem(this).getUserID() != 0) {
			showAlertDialogForLogout("Warning", "Do you really want to log out of RealLife Exp?", false);

		} else {
			Intent intent = new Intent(NavDrawerActivity.this, LoginOrSignUpActivity.class);
			intent.putExtra("FromMenuPage", true);
			// Request code 1 makes the return pass through onActivityResult, which reloads the
			// drawer's login status.
			startActivityForResult(intent, 1);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is shared by the dynamic-link list, the download menu, sign-in and
		// migration, so any of them returning RESULT_OK refreshes the drawer.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				String loginType = data.getStringExtra("loginType");
				if (loginType != null) {
					// Login type "2" or "3" in the result means a migration just completed, so the
					// success dialog is shown.
					if (loginType.equals("2") || loginType.equals("3")) {
						showSignUpSuccessAlertDialog("Successful Migration",
								"You have successfully migrated to a LifeData account.  In the future, use this email address and password to log into this app.");
					}
				}
				drawerFragment.reloadLoginStatus();
			}
		}
	}

	/**
	 * Builds a flat JSON object by text replacement, with every value kept as a string. Example:
	 * "id=5&name=x" becomes {"id":"5","name":"x"}. Values are not escaped, so a value containing a
	 * quote, '=' or '&' changes the structure.
	 */
	public static String paramJson(String query) {
		String json = "{\"" + query.replaceAll("=", "\":\"");
		json = json.replaceAll("&", "\",\"");
		json = json + "\"}";

		return json;
	}

	// The developer code is kept only as its PBKDF2 hash (Base64) with this salt.
	private static final String DEV_CODE_SALT = "aV2+CPznuoeJlDrm";
	private static final String DEV_CODE_HASH = "IUdsnS5KIew2QDGUqWJaWxR7zd71SQLLby3sFo45dcw=";

	/**
	 * The entered text is stretched with PBKDF2-HMAC-SHA1 (10000 iterations, 256 bits) using the
	 * stored salt, Base64-encoded and compared with the stored hash. Only a match opens the
	 * developer tool activity; a wrong code closes the dialog with no message.
	 */
	private void showSecreteCodePrompt() {
		Typeface font = Typeface.createFromAsset(getAssets(),
				"Roboto Slab regular.ttf");
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View promptView = layoutInflater.inflate(R.layout.secret_code_pop_up, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(promptView);

		final EditText userInput = (EditText) promptView.findViewById(R.id.editTextDialogUserInput);
		TextView textView = (TextView) promptView.findViewById(R.id.secret_code_txt);
		// setup a dialog window
		alertDialogBuilder.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {
							byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(
									userInput.getText().toString().toCharArray(), DEV_CODE_SALT.getBytes(StandardCharsets.UTF_8), 10000, 256)).getEncoded();
							if (DEV_CODE_HASH.equals(Utils.encodeBase64(hash))) {
								Intent devAct = new Intent(NavDrawerActivity.this, DevMenuToolActiivty.class);
								startActivity(devAct);
							}
						} catch (GeneralSecurityException e) {
							// A missing PBKDF2 algorithm only logs the error; the developer screen
							// is not opened.
							e.printStackTrace();
						}
					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		// create an alert dialog
		AlertDialog alertD = alertDialogBuilder.show();
		// The button views exist only after show(), so the font is applied here rather than on the
		// builder.
		TextView diaButtonOK = alertD.findViewById(android.R.id.button1);
		TextView diaButtonCancel = alertD.findViewById(android.R.id.button2);
		diaButtonOK.setTypeface(font);
		diaButtonCancel.setTypeface(font);
		textView.setTypeface(font);
		userInput.setTypeface(font);
	}


	/**
	 * The span covers the whole title so the title uses the custom font; status is not read.
	 */
	public void showAlertDialogForLogout(String title, String message, Boolean status) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		Typeface font = Typeface.createFromAsset(getAssets(),
				"Roboto Slab regular.ttf");
		SpannableStringBuilder SS = new SpannableStringBuilder(title);
		SS.setSpan(new CustomTypefaceSpan("", font), 0, title.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		alert.setTitle(SS);
		alert.setMessage(message);
		alert.setPositiveButton("Logout", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Clears the stored login data first, so the drawer reload and list refresh below
				// see the logged-out state.
				Utils.removedDataForLogout(NavDrawerActivity.this, theDb);

				drawerFragment.reloadLoginStatus();

				// The list is refreshed only when the current content fragment is the pak list.
				if (fragment instanceof MyLifePakListViewFragment)
					((MyLifePakListViewFragment) fragment).reloadPakDataAndRefresh();

				showAlertDialogWhenComplte("Logout Successful",
						"You have successfully logged out from RealLife Exp Application.", true);
			}
		});
		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		Dialog alertDialog = alert.show();
		TextView diaMesTxt = alertDialog.findViewById(android.R.id.message);
		TextView diaButtonOK = alertDialog.findViewById(android.R.id.button1);
		TextView diaButtonCancel = alertDialog.findViewById(android.R.id.button2);
		diaMesTxt.setTypeface(font);
		diaButtonOK.setTypeface(font);
		diaButtonCancel.setTypeface(font);
	}

	/**
	 * The user ID must be read before setUserInfoItem(null) clears the cached user; in the reverse
	 * order the lookup would fail. StayLoggedIn is set to "0" for that user's row.
	 */
	public void dataRemoveFromConstantAndUpdateDB() {
		String nameArr[] = {"StayLoggedIn"};
		String valArr[] = {"0"};
		String whrClause = " where UserId='" + Utils.getUserInfoItem(this).getUserID() + "'";
		theDb.updateRecordIntoTable("User", nameArr,
				valArr, whrClause);

		Utils.setNetwork(this, null);
		Utils.setUserInfoItem(this, null);
	}


	/**
	 * Reads the cached user info from Utils rather than querying theDb. Returns 11 when a user
	 * with a non-zero ID is cached and stores that user's login type as the network value;
	 * otherwise returns 10 and changes nothing.
	 */
	public int getUserIsLoginFromDB() {
		UserItem userItem = Utils.getUserInfoItem(this);
		if (userItem != null && userItem.getUserID() != 0) {
			Utils.setNetwork(this, String.valueOf(userItem.getLoginType()));
			return 11;
		} else
			return 10;
	}

	public void showAlertDialogForMigration(int loginType) {
		String ID = "Facebook";
		// Login type 3 picks the second provider name for the message; any other value keeps the
		// first.
		if (loginType == 3) {
			ID = "Twitter";
		}
		String message = ID + " login are no longer supported. Migrate to a LifeData account. Your data will not be lost.";

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		Typeface font = Typeface.createFromAsset(getAssets(),
				"Roboto Slab regular.ttf");
		SpannableStringBuilder SS = new SpannableStringBuilder("Migrate to LifeData Account");
		// 27 is the length of the fixed title string above, so the span covers it exactly;
		// changing the title text without changing this number can make setSpan throw.
		SS.setSpan(new CustomTypefaceSpan("", font), 0, 27,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		alert.setTitle(SS);
		alert.setMessage(message);
		alert.setPositiveButton("Migrate Now", new DialogInterface.OnClickListener() {

					   @Override
					   public void onClick(DialogInterface dialog, int which) {
						   dialog.dismiss();
						   Intent myIntent = new Intent(
								   NavDrawerActivity.this,
								   UserLoginActivity.class);
						   myIntent.putExtra("FromMenuPage", true);
						   // The login type, name and email of the account being migrated are
						   // passed on so the login screen can prefill them; the result comes back
						   // with request code 1.
						   myIntent.putExtra("loginType", "" + Utils.getUserInfoItem(NavDrawerActivity.this).getLoginType());
						   myIntent.putExtra("UserName", Utils.getUserInfoItem(NavDrawerActivity.this).getUserName());
						   myIntent.putExtra("UserEmail", Utils.getUserInfoItem(NavDrawerActivity.this).getUserEmail());
						   startActivityForResult(myIntent, 1);

					   }
				   }
		);
		alert.setNegativeButton("Later",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// Showing a dialog on a finishing activity fails, so the dialog and its font changes are
		// skipped then.
		if (!isFinishing()) {
			Dialog alertDialog = alert.show();
			TextView diaMesTxt = alertDialog.findViewById(android.R.id.message);
			TextView diaButtonOK = alertDialog.findViewById(android.R.id.button1);
			TextView diaButtonCancel = alertDialog.findViewById(android.R.id.button2);
			diaMesTxt.setTypeface(font);
			diaButtonOK.setTypeface(font);
			diaButtonCancel.setTypeface(font);

		}
	}


	/**
	 * Not cancelable, so the user must press OK; the empty handler relies on AlertDialog closing
	 * itself on button clicks. status is not read.
	 */
	public void showAlertDialogWhenComplte(String title, String message, Boolean status) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		Typeface font = Typeface.createFromAsset(getAssets(),
				"Roboto Slab regular.ttf");
		SpannableStringBuilder SS = new SpannableStringBuilder(title);
		SS.setSpan(new CustomTypefaceSpan("", font), 0, title.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		alert.setTitle(SS);
		alert.setMessage(message);
		alert.setCancelable(false);
		alert.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});
		Dialog alertDialog = alert.show();
		TextView diaMesTxt = alertDialog.findViewById(android.R.id.message);
		TextView diaButtonOK = alertDialog.findViewById(android.R.id.button1);
		diaMesTxt.setTypeface(font);
		diaButtonOK.setTypeface(font);
	}

	public void showPopUp(String message) {
		AlertDialogForAnything.showAlertDialogWithoutTitle(this, message, false);
	}


	public void gotoNextPage() {
		// Selects pak names only for rows whose DownloadStatus is 2.
		String whrClause = " Where DownloadStatus = 2";

		ArrayList<HashMap<String, String>> almPak = theDb.selectColumns("Pak",
				DbConfig.PakName, whrClause, "", "");

		if (fromPage != 22 && almPak.size() == 0) {
			Intent lpack = new Intent(NavDrawerActivity.this,
					LifePakListViewActivity.class);
		}
	}

	public void registerWithNotificationHubs() {

		// Schedules the push registration job only when Play services are usable and
		// AppController.isPushRegistered is 0; since this runs on each resume, that flag keeps the
		// job from being scheduled again. checkPlayServices may finish this activity.
		if (checkPlayServices() && AppController.isPushRegistered == 0) {
					new MyInstanceIDService.SchedulePakcage().scheduleJob(this);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Location permission is requested on every start.
		RunnTimePermissions.requestForLocationPermissions(this);
	}

	public void onResume() {
		super.onResume();
		Utils.removeAllShownNotificationFromNotificationBar(this);
		// The GPS check runs once per time Constants.isGPSAlertShow is raised, since the flag is
		// cleared right after.
		if (Constants.isGPSAlertShow) {
			GPSUtils gpsUtils = new GPSUtils();
			gpsUtils.isGPSOn(this);
			Constants.isGPSAlertShow = false;
		}

		// From API level 33 the notification permission must be granted at run time, so it is
		// requested here whenever it is not yet held.
		if(Build.VERSION.SDK_INT >= 33){
			if(ContextCompat.checkSelfPermission(this,
					Manifest.permission.POST_NOTIFICATIONS)!= PackageManager.PERMISSION_GRANTED){
				requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS},1);
			}
		}

		// Set before push registration, after the permission and GPS checks.
		isVisible = true;
		registerWithNotificationHubs();
	}

	@Override
	public void onPause() {
		isVisible = false;
		super.onPause();
	}
	@Override
	public void onStop() {
		super.onStop();
		isVisible = false;
	}

	public void showSignUpSuccessAlertDialog(String title, String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		Typeface font = Typeface.createFromAsset(getAssets(),
				"Roboto Slab regular.ttf");
		SpannableStringBuilder SS = new SpannableStringBuilder(title);
		SS.setSpan(new CustomTypefaceSpan("", font), 0, title.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		alert.setTitle(SS);
		alert.setMessage(message);
		alert.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		// As in the migration dialog, nothing is shown if the activity is finishing.
		if (!isFinishing()) {
			Dialog alertDialog = alert.show();
			TextView diaMesTxt = alertDialog.findViewById(android.R.id.message);
			TextView diaButtonOK = alertDialog.findViewById(android.R.id.button1);
			TextView diaButtonCancel = alertDialog.findViewById(android.R.id.button2);
			diaMesTxt.setTypeface(font);
			diaButtonOK.setTypeface(font);
			diaButtonCancel.setTypeface(font);

		}
	}

}
