/*
 * Lists push-data records for inspection and lets the user copy the currently filtered records to
 * the clipboard. onCreate reads the PakID and tooltype extras and sets the title. init then
 * creates the views, the database handle and an empty list, and loadAllData fills that list from
 * one of two tables chosen by tooltype. The PushDataListAdapter is built over that list. Typing in
 * the search box filters the adapter by exact PushInfoID, and the copy menu item reads back the
 * adapter's filtered list, so the clipboard holds what the list currently shows.
 */
package com.alrozo.reallife_exp.view.devactivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.alrozo.reallife_exp.R;
import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.constant.DbConfig;
import com.alrozo.reallife_exp.customview.CustomTypefaceSpan;
import com.alrozo.reallife_exp.customview.RealLifeExpActivity;
import com.alrozo.reallife_exp.model.PushDataItem;
import com.alrozo.reallife_exp.sql.SqliteDb;
import com.alrozo.reallife_exp.utils.CustonGson;
import com.alrozo.reallife_exp.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class PushDataListActivity extends RealLifeExpActivity
{
	public int pakID = -1;
	public int toolType = -1;
	public ProgressBar pBar;
	
	public ListView allNotificationListView;
	/**
	 * Static, so the last search text outlives an instance; init resets it to empty on each
	 * creation.
	 */
	public static String searchText;
	public SqliteDb theDb;
	public PushDataListAdapter pushDataListAdapter;
	public EditText search;
	public ArrayList pushDataListItems;
	public static RelativeLayout mainRelativeLayout;
	public Toolbar mToolbar;
	
	public Gson gson;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_notification_list);
		
		
		pakID = getIntent().getIntExtra("PakID", -1);
		toolType = getIntent().getIntExtra("tooltype", -1);
		
		//Toolbar
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Utils.applyFontForToolbarTitle(this, mToolbar);
		
		// Default title for every tooltype; only tooltype 4 replaces it.
		getSupportActionBar().setTitle("Push Data(All Users)");
		if (toolType == 4)
			getSupportActionBar().setTitle("PRP Image Upload Info");
			
		// init must come first: loadAllData uses theDb, gson and pushDataListItems, all created
		// there.
		init();
		
		loadAllData();
		
		// The adapter copies the items when it is constructed, so it has to be built after
		// loadAllData. Later changes to pushDataListItems do not reach it.
		pushDataListAdapter = new PushDataListAdapter(this, pushDataListItems, toolType);
		allNotificationListView.setAdapter(pushDataListAdapter);
		
		search.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				// Every edit refilters using the whole lowercased text. Clearing the box restores
				// all rows, because the adapter treats an empty string as no filter.
				PushDataListActivity.searchText = search.getText().toString().toLowerCase(Locale.getDefault());
				if (toolType == 4)
					pushDataListAdapter.filter(PushDataListActivity.searchText);
				else
					pushDataListAdapter.filter(PushDataListActivity.searchText);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
		});

	}
	
	private void init()
	{
		gson = new CustonGson().create();
		pBar = (ProgressBar)findViewById(R.id.loadingProgressBar);
		theDb = AppController.getsqliteDbInstance();
		PushDataListActivity.searchText = "";
		//Set the hint of search edittext
		
		search = (EditText)findViewById(R.id.searchED1);
		
		search.setHint("Search by PushInfoID");
		
		pushDataListItems = new ArrayList();
		mainRelativeLayout = (RelativeLayout)findViewById(R.id.RelativeLayout1);
		allNotificationListView = (ListView)findViewById(R.id.pakListView);
	}
	
	private void loadAllData()
	{
		// A missing tooltype extra (-1) leaves the list empty, so the adapter shows no rows. Any
		// value other than -1 and 4 reads the PushData table.
		if (toolType == -1)
			return;
		else if (toolType == 4)
		{
			ArrayList<HashMap<String, String>> allRow;
			SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM dd, yyyy hh:mm:ss a");
			Calendar calendar = Calendar.getInstance();
			// current date and time in the time zone of where the user is located

			String currentTime = getCurrentTimezoneOffset();
			// Upload-log columns; each one is copied by hand into a PushDataItem below.
			String[] columnName = { "MediaID", "MediaName", "MediaCreateDate", "MediaImportDate", "MediaUploadTry" };

			String whrCls = "";

			// Ordered by MediaID, so rows appear in ascending MediaID order.
			allRow = theDb.selectColumns("LogMediaUploadInfo", columnName, whrCls, "", " order by MediaID");
			// A null result returns early and leaves the list empty.
			if (allRow == null)
				return;

			ArrayList<PushDataItem> tempList = new ArrayList();
			for (HashMap<String, String> row : allRow)
			{
				// Media fields are stored in push fields: MediaID into pushID, MediaName into
				// response, MediaCreateDate into receiveTime, MediaImportDate into
				// receiveTimeOffset, and MediaUploadTry into isPushReceived. The adapter's
				// tooltype 4 branch reads them back through these same getters. A missing or
				// non-numeric value makes Integer.parseInt throw NumberFormatException.
				PushDataItem pushDataListItem = new PushDataItem();
				pushDataListItem.setPushID(Integer.parseInt(row.get("MediaID")));
				pushDataListItem.setResponse(row.get("MediaName"));
				pushDataListItem.setReceiveTime(Integer.parseInt(row.get("MediaCreateDate")));
				pushDataListItem.setReceiveTimeOffset(Integer.parseInt(row.get("MediaImportDate")));
				pushDataListItem.setIsPushReceived(Integer.parseInt(row.get("MediaUploadTry")));
				tempList.add(pushDataListItem);
			}
			
			pushDataListItems.addAll(tempList);
		}
		else
		{
			ArrayList<HashMap<String, String>> allRow;
			SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM dd, yyyy hh:mm:ss a");
			Calendar calendar = Calendar.getInstance();
			// current date and time in the time zone of where the user is located

			String currentTime = getCurrentTimezoneOffset();
			
			// Sorts rows by push info, then user, pak, session definition and prompt, so records
			// of one push stay together.
			String orderBy = " order by PushInformationID, UserID, PakID, SessionDefID, PromptID";

			allRow = theDb.selectColumns("PushData", DbConfig.PushDataName, "", "", orderBy);
			if (allRow == null)
				return;

			// Gson round trip: each column key of a row map becomes the PushDataItem field with
			// the same serialized name.
			String json = gson.toJson(allRow);
			PushDataItem[] notificationdataItemArray = gson.fromJson(json, PushDataItem[].class);
			List<PushDataItem> pushDataListItemsItemArray = Arrays.asList(notificationdataItemArray);
			pushDataListItems.addAll(pushDataListItemsItemArray);
		}
	}
	
	/**
	 * Builds a "GMT+hh:mm" label from the default time zone's current offset, including any
	 * daylight saving in effect now.
	 */
	public String getCurrentTimezoneOffset()
	{

		TimeZone tz = TimeZone.getDefault();
		Calendar cal = Calendar.getInstance(tz);
		int tzt = tz.getOffset(cal.getTimeInMillis());
		String timeZoneGMT = "GMT";
		timeZoneGMT += (tzt >= 0) ? "+" : "-";

		// Both parts use Math.abs because the sign was already appended. For -12600000 ms,
		// tzt/3600000 is -3 and (tzt/60000) % 60 is -210 % 60 = -30, giving "GMT-03:30". For
		// +19800000 ms it gives "GMT+05:30".
		Object[] objs = { Math.abs(tzt / (60 * 60 * 1000)), Math.abs((tzt / (60 * 1000)) % 60) };
		String gmtInt = String.format("%02d:%02d", objs);

		timeZoneGMT += gmtInt;

		return timeZoneGMT;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_all_notification_listview, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if (id == android.R.id.home)
		{
			// app icon in action bar clicked
			onBackPressed();
			return true;
		}
		else if (id == R.id.copyItem)
		{
			// The "Copy" message argument is overwritten inside the method with a count of copied
			// records.
			showAlertDialogForCopyClipboard("Copy Completed", "Copy", "fdfdf");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void showAlertDialogForCopyClipboard(String title, String message, String clipboardLabel)
	{
		String copy2ClipboardStr = "";
		
		// This is the adapter's live visible list, so only records that pass the current search
		// are copied.
		ArrayList<PushDataItem> arrList = pushDataListAdapter.getFilteredData();
		for (int i = 0; i < arrList.size(); i++)
		{
			PushDataItem sessionDefItem =  arrList.get(i);
			
			// These are the same four format strings the adapter uses for non-4 rows, so the
			// copied text matches the rows. %-8d left-aligns in eight columns: ID 42 becomes "42"
			// followed by six spaces.
			String pakInfoStr = String.format("PushInfoID: %-8d UserID: %-7d PushReceived: %-1d", sessionDefItem.getPushInformationID(), sessionDefItem.getUserID(), sessionDefItem.getIsPushReceived());
			String pushDataStr = String.format("PakID: %-7d SessionDefID: %-7d PromptID: %-8d Response: %s", sessionDefItem.getPakID(), sessionDefItem.getSessionDefID(), sessionDefItem.getPromptID(), sessionDefItem.getResponse());
			String responseTimeStr = String.format("Res.T: [%-6d] %s", sessionDefItem.getResponseTimeOffset(), Utils.timeStampToDateFormat(sessionDefItem.getResponseTime()));
			String insertTimeStr = String.format("Ins.T: [%-6d] %s", sessionDefItem.getReceiveTimeOffset(), Utils.timeStampToDateFormat(sessionDefItem.getReceiveTime()));
			
			// Each record takes four lines ending in " \n", plus one more newline to separate
			// records. An empty filtered list copies an empty string.
			copy2ClipboardStr += pakInfoStr + " \n" + pushDataStr + " \n" + responseTimeStr + " \n" + insertTimeStr +  " \n\n";
		}
		
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("label", copy2ClipboardStr);
		clipboard.setPrimaryClip(clip);
		
		// Reports the count, for example "All the 0 data..." when the filter matched nothing.
		message = "All the " + arrList.size() + " data are copied to clipboard successfully for further investigation.";

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		Typeface roboto_regular = Typeface.createFromAsset(getAssets(), "Roboto Slab regular.ttf");
		SpannableStringBuilder SS = new SpannableStringBuilder(title);
		// The span covers the whole title so the custom font applies to every character.
		SS.setSpan(new CustomTypefaceSpan("", roboto_regular), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setTitle(SS);

		builder.setMessage(message);

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{

			}
		});

		// The dialog's views exist only after show(), so the message and button lookups must come
		// after this call.
		Dialog alertDialog = builder.show();
		TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);

		TextView alertTitle = (TextView) alertDialog.findViewById(android.R.id.button1);
		TextView alertTitle2 = (TextView) alertDialog.findViewById(android.R.id.button2);

		messageText.setTypeface(roboto_regular);
		alertTitle.setTypeface(roboto_regular);
		alertTitle2.setTypeface(roboto_regular);
	}
}
