/*
 * Shows a searchable list of LifePaks, either fetched from the server or given as one pak through
 * the PakDetail intent extra. onCreate builds the views and binds the adapter and the shared
 * LifePakDownloadUtils instance. It then either sends an encrypted GET request, whose decrypted
 * JSON reply is merged with the local Pak table and sorted, or puts the single given pak in the
 * list and may start its download. pakItems is shared with the adapter, which is told of each
 * change. The download helper is bound to this activity and adapter after a reply without an error
 * code is parsed, and again on every resume.
 */
package com.alrozo.reallife_exp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.alrozo.reallife_exp.alertbanner.AlertDialogForAnything;
import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.condetector.ConnectionDetector;
import com.alrozo.reallife_exp.constant.Constants;
import com.alrozo.reallife_exp.constant.DbConfig;
import com.alrozo.reallife_exp.constant.UrlConstant;
import com.alrozo.reallife_exp.customview.RealLifeExpActivity;
import com.alrozo.reallife_exp.model.PakItem;
import com.alrozo.reallife_exp.sql.SqliteDb;
import com.alrozo.reallife_exp.utils.CustonGson;
import com.alrozo.reallife_exp.utils.DeviceInfoUtils;
import com.alrozo.reallife_exp.utils.GZipRequest;
import com.alrozo.reallife_exp.utils.LifePakDownloadUtils;
import com.alrozo.reallife_exp.utils.RunnTimePermissions;
import com.alrozo.reallife_exp.utils.Utils;
import com.alrozo.reallife_exp.view.adapter.LifePakListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LifePakListViewActivity extends RealLifeExpActivity {

	private String TAG_PAKVOS="PakVOs";
	/**
	 * TAG_ERROR names the reply's error object, whose "code" field is checked, and TAG_RESULT
	 * names the array of paks.
	 */
	private String TAG_ERROR = "error";
	private String TAG_RESULT = "result";

	public LifePakDownloadUtils pakDownloadUtils;
	
	/**
	 * Raw list shared with the adapter. It holds PakItem objects, taken from the server reply or
	 * the single deep-link pak, and the sort casts them back to PakItem.
	 */
	public ArrayList pakItems;
	/**
	 * Static lowercase copy of the search box text. init resets it to empty and the text watcher
	 * updates it on every edit.
	 */
	public static String searchText;
	public EditText search;
	public LifePakListAdapter pakListAdapter;

	public Gson gson;
	public ProgressBar pBar;
	public ListView pakListView;
	public static RelativeLayout mainRelativeLayout;
	public ConnectionDetector cd;
	public LinearLayout emptyView;
	public SqliteDb theDb;
	public Toolbar mToolbar;

	/**
	 * parseJsonFeed sets this when the reply's error code is -1, and it is cleared before each
	 * parse. The response handler checks it afterwards to show the force-update dialog.
	 */
	public boolean isShowForceUpdateDialog = false;

	/**
	 * Stays -1 when the launching intent has no FromNavDrawerActivity extra.
	 */
	public int fromNavDrawerActivity = -1;

	public String pakDetail;
	/**
	 * True whenever a PakDetail extra was passed, in which case one pak is shown instead of the
	 * server list.
	 */
	public boolean isDeepLink;

	/**
	 * Set by onActivityResult and cleared at the end of onCreate. While it is true, leaving with
	 * back returns RESULT_OK to the caller.
	 */
	public boolean isLoginOrSingUpSuccess = false;

	/**
	 * The pre-draw listener stays registered and runs before every draw, so this flag keeps the
	 * deep-link download from starting more than once.
	 */
	public boolean is1stTimeLoaded = true;

	/**
	 * Needs setContentView to have run first, since it looks up views. pakItems is created here,
	 * so the adapter can only be built after this call.
	 */
	private void init() {
		Typeface font = Typeface.createFromAsset(getAssets(),
				"Roboto Slab regular.ttf");
		gson = new CustonGson().create();
		cd = new ConnectionDetector(LifePakListViewActivity.this);
		pBar = (ProgressBar) findViewById(R.id.loadingProgressBar);

		theDb = AppController.getsqliteDbInstance();

		searchText = "";
		search = (EditText) findViewById(R.id.searchED1);
		search.setTypeface(font);

		TextView noInternetTextView = (TextView) findViewById(R.id.emptyTextView);
		noInternetTextView.setTypeface(font);

		pakItems = new ArrayList<>();
		mainRelativeLayout = (RelativeLayout) findViewById(R.id.RelativeLayout1);
		
		pakListView = (ListView) findViewById(R.id.pakListView);
		emptyView = (LinearLayout) findViewById(R.id.emptyView);
		// The ListView shows this layout whenever the adapter has no rows, for example before the
		// reply arrives or when the filter matches nothing.
		pakListView.setEmptyView(emptyView);

	}

	
	/**
	 * With a connection, it encrypts a query string of user ID, device ID and GMT offset and
	 * appends it to the get-all-pak URL. Without one, it shows a dialog, sends no request and
	 * leaves the progress bar visible.
	 */
	private void loadAllData() 
	{
		if (cd.isConnectingToInternet())
		{
			sendRequestToServer(UrlConstant.urlGetAllPak()+Utils.opensslEncryptData("UserID=" + Utils.getUserInfoItem(this).getUserID() + "&DeviceID=" + DeviceInfoUtils.getDeviceID(this)+"&TimeOffSet="+Utils.getGMTTime(), 1));
		} 
		else 
		{
			ConnectionDetector.showAlertDialogToNetworkConnection(LifePakListViewActivity.this,"No Internet Connection", "You don't have internet connection.", false);
		}
	}

	/**
	 * A nonzero error code merges nothing, and only -1 raises the force-update flag. A missing
	 * error object or code 0 merges the result array into pakItems and binds the download helper
	 * to the adapter. A JSONException, such as a missing result array, is printed and leaves
	 * pakItems as built so far.
	 */
	private void parseJsonFeed(JSONObject response1) 
	{
		try 
		{
			if (response1.isNull(TAG_ERROR)==false && response1.getJSONObject(TAG_ERROR).getInt("code")!=0) 
			{
            	if(response1.getJSONObject(TAG_ERROR).getInt("code")==-1) {
            		isShowForceUpdateDialog = true;
            	}
			}
			else if(response1.isNull(TAG_ERROR)==true || response1.getJSONObject(TAG_ERROR).getInt("code")==0) 
			{
				removeDownloadedPakFromServerResponse(response1);
				pakDownloadUtils.setContext(
						LifePakListViewActivity.this, LifePakListViewActivity.this,
						pakListAdapter);
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}

	}
	/**
	 * Keys local paks with nonzero status by PakID, then adds server paks unless a local copy
	 * keeps them out. Example: local {5: status 2, 7: status 3} and server 5, 7, 9 give 7 with
	 * status 3, then 9, and omit 5.
	 */
	private void removeDownloadedPakFromServerResponse(JSONObject response1)
            throws JSONException {
        ArrayList pakItemsFromSqlite =theDb.selectColumns("Pak", DbConfig.PakName,"","","");
        HashMap<Integer, PakItem> downloadedPakItemMap = new HashMap<>();

        for (int i=0;i<pakItemsFromSqlite.size();i++)
        {
            // A round trip through JSON turns each local row into a PakItem.
            PakItem pakItem=gson.fromJson(gson.toJson(pakItemsFromSqlite.get(i)),PakItem.class);
            if(pakItem.getDownloadStatus()!= 0)
            {
                downloadedPakItemMap.put(pakItem.getPakID(),pakItem);
            }
        }

       JSONArray jsonArr =response1.getJSONArray(TAG_RESULT);
       for(int i = 0 ; i < jsonArr.length(); i++)
       {
           JSONObject jObj=jsonArr.getJSONObject(i);
           PakItem pakItem=gson.fromJson(jObj.toString(),PakItem.class);

           if(pakItem!=null)
           {
               if(downloadedPakItemMap.get(pakItem.getPakID())!=null)//check the pak is already on the database
               {
                   PakItem dbPakItem=downloadedPakItemMap.get(pakItem.getPakID());

                   // A pak stored with status 3 keeps that status and its image count in the list.
                   // If the download helper reports 0 for it, the helper is given status 3 again
                   // and its image info is reloaded.
                   if(dbPakItem.getDownloadStatus()==3)
                   {
                       pakItem.setDownloadStatus(3);
                       pakItem.setTotalImage(dbPakItem.getTotalImage());
                       downloadedPakItemMap.remove(dbPakItem.getPakID());
                       if(pakDownloadUtils.getDownloadStatusForPak(pakItem.getPakID())==0)
                       {
                           pakDownloadUtils.setDownloadStatusForPak(pakItem.getPakID(), 3);
                          pakDownloadUtils.storePakImageInfoFromPromptForPakID(dbPakItem);
                       }
                   }
                   // Status 1 keeps the stored image count and lets the server copy into the list.
                   if(dbPakItem.getDownloadStatus()==1)
                   {
                       pakItem.setTotalImage(dbPakItem.getTotalImage());
                       downloadedPakItemMap.remove(dbPakItem.getPakID());
                   }
               }

               // True for paks never stored and for ones just removed above. Paks left in the map,
               // with a local status other than 1 or 3, stay out of the list.
               if(downloadedPakItemMap.get(pakItem.getPakID())==null)//not found in database
               {
                   // org.json getString throws when the key is absent, which stops the merge
                   // through the caller's catch.
                   if(jObj.getString("PakRichDescription")!=null) {
                       pakItem.setPakDescription(jObj.getString("PakRichDescription"));
                   }
                   this.pakItems.add(pakItem);
               }

           }
       }


        // Status-3 paks sort first and ties go by title, ignoring case. For example, "beta" with
        // status 3 comes before "Alpha" with status 1, and "Alpha" comes before "beta" when both
        // have status 1.
        Collections.sort(pakItems, new Comparator() {

            @Override
            public int compare(Object lhs, Object rhs) {
                PakItem o1 = (PakItem) lhs;
                PakItem o2 = (PakItem) rhs;
                        int result = 0;

                        if (!(o1.getDownloadStatus() == 3 &&
                                o2.getDownloadStatus() == 3)) {
                            if (o1.getDownloadStatus() == 3) {
                                return -1;
                            } else if (o2.getDownloadStatus() == 3) {
                                return 1;
                            }
                        }

                        result = o1.getPakTitle().compareToIgnoreCase(o2.getPakTitle());

                        return result;
                    }
                }

        );

    }
	/**
	 * Any returned result, whatever its code, counts as a login or signup success and is passed on
	 * to the adapter.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		isLoginOrSingUpSuccess=true;
		pakListAdapter.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * After a login or signup, the caller receives RESULT_OK with an empty intent before the usual
	 * back handling.
	 */
	public void onBackPressed() 
	{
		if(isLoginOrSingUpSuccess)
		{
			setResult(Activity.RESULT_OK,new Intent());
			finish();
		}
		super.onBackPressed();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_life_pak_listview_loading);
		
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Utils.applyFontForToolbarTitle(this, mToolbar);

		fromNavDrawerActivity = getIntent().getIntExtra("FromNavDrawerActivity", -1);

		pakDetail = getIntent().getStringExtra("PakDetail");

		// When this is true, the single-pak branch below runs instead of loadAllData.
		isDeepLink = pakDetail != null;
		
		init();

		pakListAdapter  = new LifePakListAdapter(this, pakItems, this,isDeepLink);

		pakListView.setAdapter(pakListAdapter);

		// Singleton download helper, first bound with no adapter, which later bindings supply.
		pakDownloadUtils=LifePakDownloadUtils.getInstance();
		pakDownloadUtils.setContext(this, this,null);

		search.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				// The filter text is lowercased with the default locale before it is stored and
				// passed to the adapter.
				String text = search.getText().toString().toLowerCase(Locale.getDefault());
				searchText = text;
				pakListAdapter.filter(text);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
									  int count) 
			{
			}
		});

		if (pakDetail == null) {
			loadAllData();
		}
		else
		{
			PakItem pakItem;

			if(isDeepLink) {
				// While another pak is downloading, that pak is shown instead of the requested one
				// and the user is asked to wait.
				if (pakDownloadUtils.isPakDownloading == 1
						&& pakDownloadUtils.pakItemGlobal != null) {
					pakItem = pakDownloadUtils.pakItemGlobal;
					AlertDialogForAnything.showAlertDialogWhenComplte(LifePakListViewActivity.this, "Please Wait", "You can't download another Lifepak till your current download is finished.", false);
				}
				else {
					pakItem = gson.fromJson(pakDetail, PakItem.class);
				}
			}
            else {
				pakItem = gson.fromJson(pakDetail, PakItem.class);
			}

            // The pak ID is joined into a where clause that matches local rows of this pak with
            // DownloadStatus 2.
            String selectionArg = " Where PakID = "+pakItem.getPakID()+" and DownloadStatus = 2";
            ArrayList<HashMap<String, String>> downloadedPakArrayList = theDb.selectColumns("Pak", DbConfig.PakName, selectionArg, "", "");
            // With no such row, the pak is listed alone and a download may start once the list is
            // about to draw.
            if (downloadedPakArrayList==null || downloadedPakArrayList.size()==0) {
                pakItems.add(pakItem);
                pakListAdapter.setPakItems(pakItems);
                pakListAdapter.notifyDataSetChanged();
                pakListView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (isDeepLink && is1stTimeLoaded) {
                            // The download starts only while the helper has no download running
                            // and no global pak.
                            if (pakDownloadUtils.isPakDownloading != 1 && pakDownloadUtils.pakItemGlobal == null) {
                                is1stTimeLoaded = false;
                                pakListAdapter.downloadStartForClickedPak();
                            }
                        }
                        return true;
                    }
                });
            }
            else {

                // a pak of data collection type 1 can only be used by the user who downloaded it

                int ownerID = Utils.checkInteger(downloadedPakArrayList.get(0).get("UserID"));
                // For data collection type 1, the first matching row's UserID must equal the
                // current user, or the user is asked to log in.
                if (pakItem.getDataCollectionType() == 1 &&
                        ownerID != Utils.getUserInfoItem(this).getUserID()) {
                    pakListAdapter.showAlertDialogWhenComplte(LifePakListViewActivity.this, "LifePak Available",
                            "This LifePak is already downloaded and ready to use. Please go to the menu and login to use this LifePak.", "OK",null,0);
                } else {
                    pakListAdapter.showAlertDialogWhenComplte(LifePakListViewActivity.this, "LifePak Available", "This LifePak is already downloaded and ready to use.", "View LifePak",null,0);
                }
            }

			// Setting the text fires the watcher, which filters the list to this title. Disabling
			// the field stops the user from changing it.
			search.setText(pakItem.getPakTitle());
			search.setEnabled(false);
			pBar.setVisibility(View.GONE);
			findViewById(R.id.paklistAfterProg).setVisibility(View.VISIBLE);
		}

		// Runs last, so a back press before any activity result never returns RESULT_OK.
		isLoginOrSingUpSuccess=false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_life_pak_listview, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		switch (id)
		{
			case android.R.id.home:
				onBackPressed();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Posts a gzip GET through the app's shared Volley queue, and the reply is handled on the
	 * listener below.
	 */
	public void sendRequestToServer(String url)
	{
		GZipRequest jsonObjReq = new GZipRequest(Request.Method.GET,url, new Response.Listener<String>() 
		{
			@Override
			public void onResponse(String response) 
			{
				if(Constants.IS_APP_RUNNING)
				{
					try
					{
						String decryptResponse= Utils.opensslDecryptData(response);
						// When decryption yields null, it returns with the progress bar still
						// showing.
						if(decryptResponse == null){
							return;
						}
						isShowForceUpdateDialog = false;
						JSONObject response1=new JSONObject(decryptResponse);
						parseJsonFeed(response1);
						// pakItems has already been merged and sorted, and the adapter is given it
						// again before it is told of the change.
						pakListAdapter.setPakItems(pakItems);
						pakListAdapter.notifyDataSetChanged();

						pBar.setVisibility(View.GONE);
						findViewById(R.id.paklistAfterProg).setVisibility(View.VISIBLE);
						if(isShowForceUpdateDialog) {
							AlertDialogForAnything.checkingForceUpdate(LifePakListViewActivity.this, response1.getJSONObject("error"));
						}
						// Only a fully parsed reply returns here. A JSONException or a stopped app
						// falls through to hide the progress bar.
						return;
					}
					catch (JSONException localJSONException)
					{

					}
				}

				pBar.setVisibility(View.GONE);
			}
		}
		, new Response.ErrorListener() 
		{

			@Override
			public void onErrorResponse(VolleyError error) 
			{
				// On a network error, the bar is made invisible but the list container stays
				// hidden.
				pBar.setVisibility(View.INVISIBLE);

			}
		});

		// Adding request to volley request queue
		jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// The retry policy set just before gives each attempt a 20000 ms timeout with Volley's
		// default retry count and backoff multiplier.
		AppController.getInstance().addToRequestQueue(jsonObjReq);
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode)
		{
			case 456:
				// An empty or denied result for request 456 records the show status for the
				// storage permission.
				if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					RunnTimePermissions.setShouldShowStatus(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				}
				break;
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// Binds the download helper to this activity and its adapter again, so that its callbacks
		// reach the visible screen.
		pakDownloadUtils.setContext(this, this, pakListAdapter);
		Utils.removeAllShownNotificationFromNotificationBar(this);
	}
}
