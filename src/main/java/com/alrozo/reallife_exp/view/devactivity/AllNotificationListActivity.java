/*
 * Shows a developer-facing list of scheduled notifications for one tool type: it reads rows from
 * the SQLite database, turns each schedule timestamp into display text, and hands the rows to a
 * filterable adapter. onCreate reads the "PakID" and "tooltype" extras and sets the toolbar title.
 * It then calls init, which creates gson, theDb and the empty item list, before loadAllData, which
 * uses all three; the adapter is built only after loading. Each edit of the search box lowercases
 * the text into the static searchText and filters the adapter. The copy menu item puts the
 * adapter's filtered rows on the clipboard and confirms this in a dialog.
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
import com.alrozo.reallife_exp.customview.CustomTypefaceSpan;
import com.alrozo.reallife_exp.customview.RealLifeExpActivity;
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

public class AllNotificationListActivity extends RealLifeExpActivity {

	/**
	 * toolType picks the query in loadAllData: 0 lists NIS rows of one pak, 1 lists reminder rows
	 * of one pak, 2 lists rows scheduled in the OS across all paks; -1 (extra absent) loads
	 * nothing.
	 */
	public int toolType = -1, pakID = -1;
	public Gson gson;
	public ListView allNotificationListView;
	public SqliteDb theDb;
	public ArrayList allNotificationListItems;
	public AllNotificationListAdapter allNotificationListAdapter;
	public ProgressBar pBar;
	public EditText search;
	/**
	 * Static, so the value is shared by every instance of this activity and outlives any one of
	 * them; init resets it on each creation.
	 */
	public static String searchText;
	public static RelativeLayout mainRelativeLayout;
	public Toolbar mToolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_notification_list);
		// Both extras default to -1 when absent, which loadAllData treats as "load nothing" for
		// the cases that need them.
		pakID = getIntent().getIntExtra("PakID", -1);
		toolType = getIntent().getIntExtra("tooltype", -1);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Utils.applyFontForToolbarTitle(AllNotificationListActivity.this,
				mToolbar);

		// Any other toolType, including -1, leaves the title unchanged.
		if (toolType == 0) {
			getSupportActionBar().setTitle("NIS Information");
		} else if (toolType == 1) {
			getSupportActionBar().setTitle("Reminder Information");
		} else if (toolType == 2) {
			getSupportActionBar().setTitle("OS Notification");
		}

		// init must come first, since loadAllData fills allNotificationListItems and uses gson and
		// theDb, and the adapter below wraps that same list.
		init();
		loadAllData();

		allNotificationListAdapter = new AllNotificationListAdapter(this,
				allNotificationListItems, toolType);
		allNotificationListView.setAdapter(allNotificationListAdapter);

		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
				// Retrieves list from Adapter, applies filter, and sets as list
				// for view
				searchText = search.getText().toString().toLowerCase(Locale.getDefault());
				allNotificationListAdapter.filter(searchText);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

		});
	}

	private void init() {
		gson = new CustonGson().create();

		pBar = (ProgressBar) findViewById(R.id.loadingProgressBar);

		theDb = AppController.getsqliteDbInstance();
		// Clears text left in the static field by an earlier instance.
		searchText = "";
		search = (EditText) findViewById(R.id.searchED1);
		allNotificationListItems = new ArrayList();

		mainRelativeLayout = (RelativeLayout) findViewById(R.id.RelativeLayout1);

		allNotificationListView = (ListView) findViewById(R.id.pakListView);
	}

	/**
	 * Runs the query chosen by toolType, turns the resulting string maps into
	 * AllNotificationListItem objects, gives each a formatted schedule string, and appends them
	 * all to allNotificationListItems. It returns early, leaving the list empty, when toolType is
	 * -1, when pakID is -1 for types 0 and 1, or when the query gives null.
	 */
	private void loadAllData() {
		if (toolType == -1) {
			return;
		}

		SimpleDateFormat sdf = new SimpleDateFormat("EEE, MM/dd/yyyy hh:mm:ss a");
		Calendar cal = Calendar.getInstance();
		getCurrentTimezoneOffset();
		ArrayList<HashMap<String, String>> tempListObj = null;
		if (toolType == 0) {
			if (pakID == -1)
				return;

			// The second array gives, position by position, the key each selected column gets in
			// the result maps; the keys match the field names of AllNotificationListItem so the
			// Gson round trip below fills those fields.
			String columnsArr[] = { "scheduleTime", "NISInstanceNo", "downloadNo", "sessDefName", "GMTOffset", "DayLightOffset" };
			String columnsArrDiffName[] = { "scheduleTime", "nisInstanceNo", "downloadNo", "sessDefName", "gmtOffset",
					"dayLightOffset" };
			// Joins NISInfo to SessionDef on PakID and sessionDefID, limited to the pak passed in
			// the intent.
			String wherClauseStr = " where n.PakID = " + pakID + " and n.PakID = s.PakID and n.sessionDefID = s.sessionDefID";
			String orderByStr = "order by scheduleTime";
			tempListObj = theDb.selectColumnsWithDiffColumnName("NISInfo as n, SessionDef as s", columnsArr,
					columnsArrDiffName, wherClauseStr, "", orderByStr);
		} else if (toolType == 1) {
			if (pakID == -1) {
				return;
			}
			// Adds SessionReminder through NISReminderMap; columns it shares with NISInfo carry
			// the sr. prefix so the reminder's own values are read.
			String columnsArr[] = { "sr.scheduleTime", "sr.ReminderInstanceNo", "sr.isResponded", "NISInstanceNo", "downloadNo",
					"sessDefName", "sr.GMTOffset", "sr.DayLightOffset" };
			String columnsArrDiffName[] = { "scheduleTime", "reminderInstanceNo", "isResponded", "nisInstanceNo", "downloadNo",
					"sessDefName", "gmtOffset", "dayLightOffset" };
			String wherClauseStr = " where n.NISReminderMap = sr.NISReminderMap and" + " n.PakID = " + pakID
					+ " and n.PakID = s.PakID and n.sessionDefID = s.sessionDefID";
			String orderByStr = "order by sr.scheduleTime";
			tempListObj = theDb.selectColumnsWithDiffColumnName(
					"NISInfo as n, SessionDef as s, SessionReminder as sr ", columnsArr, columnsArrDiffName, wherClauseStr, "",
					orderByStr);
		} else if (toolType == 2) {
			// Get all NISInfo IDs where ScheduledInOS = 1
			String columnsArr[] = { "NISInfoID" };
			String wherClauseStr = " where ScheduledInOS = 1";
			String groupByStr = "";
			String orderByStr = "";
			String notifCroppedList = "";
			boolean isAppendComa = false;
			// Joins the NISInfoID values into a comma-separated list; the flag puts ", " before
			// every id but the first, so ids 4, 7 and 9 give "4, 7, 9".
			ArrayList<HashMap<String, String>> allNotifNISInfoObj = theDb.selectColumns("NISInfo", columnsArr, wherClauseStr,
					groupByStr, orderByStr);
			for (int i = 0; i < allNotifNISInfoObj.size(); i++) {
				if (isAppendComa == false) {
					notifCroppedList += (String) ((HashMap) allNotifNISInfoObj.get(i)).get(columnsArr[0]);
				} else {
					notifCroppedList += ", " + (String) ((HashMap) allNotifNISInfoObj.get(i)).get(columnsArr[0]);
				}
				isAppendComa = true;
			}

			// Get all SessionReminder IDs where ScheduledInOS = 1
			String columnsArr1[] = { "SessionReminderID" };
			String wherClauseStr1 = " where ScheduledInOS = 1";
			String groupByStr1 = "";
			String orderByStr1 = "";
			String reminderCroppedList = "";
			isAppendComa = false;
			// Builds the same kind of list from SessionReminderID values.
			ArrayList<HashMap<String, String>> allReminderObj = theDb.selectColumns("SessionReminder", columnsArr1, wherClauseStr1,
					groupByStr1, orderByStr1);
			for (int i = 0; i < allReminderObj.size(); i++) {
				if (isAppendComa == false) {
					reminderCroppedList += (String) ((HashMap) allReminderObj.get(i)).get(columnsArr1[0]);
				} else {
					reminderCroppedList += ", " + (String) ((HashMap) allReminderObj.get(i)).get(columnsArr1[0]);
				}

				isAppendComa = true;
			}

			String columnsArr02[] = { "scheduleTime", "reminderInstanceNo", "nisInstanceNo", "downloadNo", "sessDefName",
					"pakID", "gmtOffset", "dayLightOffset" };

			// A derived table holding the union of the initial notifications (reminderInstanceNo
			// fixed at 0) and their reminders, both limited to sessions of type 'Notif-Init' and
			// to the ids gathered above. The alias tempTable lets selectColumns treat the subquery
			// as a table name and sort it by scheduleTime; UNION also drops duplicate rows.
			String reminderSQL = "(select n.ScheduleTime as scheduleTime, n.PakID as pakID, s.SessDefName as sessDefName,";
			reminderSQL += " n.NISInstanceNo as nisInstanceNo, n.DownloadNo as downloadNo,";
			reminderSQL += " 0 as reminderInstanceNo, n.GMTOffset as gmtOffset, n.DayLightOffset as dayLightOffset";

			reminderSQL += " from NISInfo as n, SessionDef as s where s.SessDefType = 'Notif-Init' and n.SessionDefID = s.SessionDefID and";
			reminderSQL += " NISInfoID in (" + notifCroppedList + ")";

			reminderSQL += " union";

			reminderSQL += " select sr.ScheduleTime as scheduleTime, n.PakID as pakID, s.SessDefName as sessDefName,";
			reminderSQL += " n.NISInstanceNo as nisInstanceNo, n.DownloadNo as downloadNo,";
			reminderSQL += " sr.ReminderInstanceNo as reminderInstanceNo, sr.GMTOffset as gmtOffset, sr.DayLightOffset as dayLightOffset";
			reminderSQL += " from NISInfo as n, SessionReminder as sr,";
			reminderSQL += " SessionDef as s where s.SessDefType = 'Notif-Init' and n.SessionDefID = s.SessionDefID and ";
			reminderSQL += " n.NISReminderMap = sr.NISReminderMap and (sr.SessionReminderID in (" + reminderCroppedList + "))";
			reminderSQL += " ) tempTable";

			String wherClauseStr02 = "";
			String groupByStr02 = "";
			String orderByStr02 = "order by scheduleTime";

			tempListObj = theDb.selectColumns(reminderSQL, columnsArr02, wherClauseStr02, groupByStr02, orderByStr02);
		}

		if (tempListObj == null) {
			return;
		}

		// Serialising the maps to JSON and parsing them back converts each string-valued map into
		// a typed item, with numeric strings landing in the int fields.
		String data = gson.toJson(tempListObj);

		AllNotificationListItem reminderInfoDetailsObj[] = gson.fromJson(data, AllNotificationListItem[].class);
		// Arrays.asList gives a fixed-size list backed by the array, so the setter calls below
		// update the same objects that are added to allNotificationListItems.
		List<AllNotificationListItem> list = Arrays.asList(reminderInfoDetailsObj);
		for (int scheduleTimeFullTextItems = 0; scheduleTimeFullTextItems < list.size(); scheduleTimeFullTextItems++) {
			// Load timezone offset from system
			int currentGMTOffset = Utils.getGMTTime();
			int curretDayLightOffset = Utils.getTimeDSTOffsetInSec(Utils.getCurrentTimestamp());
			// Load timezone offset from db
			int tempGmtOffset = list.get(scheduleTimeFullTextItems).getGmtOffset();
			int tempDayLightOffset = list.get(scheduleTimeFullTextItems).getDayLightOffset();
			int tempScheduleTimeUnix = list.get(scheduleTimeFullTextItems).getScheduleTime();

			// Shifts the stored time by the difference between the stored and current GMT offsets;
			// for example scheduleTime 1000000 with stored offset 3600 and current offset 7200
			// becomes 1000000 + 3600 - 7200 = 996400.
			if (tempGmtOffset != currentGMTOffset) {
				// update gmt time.
				tempScheduleTimeUnix = tempScheduleTimeUnix + tempGmtOffset - currentGMTOffset;
			}

			// Update Daylight Saving time
			int scheduleDayLightOffset = Utils.getTimeDSTOffsetInSec(tempScheduleTimeUnix);
			// When the DST offset in force at the shifted time differs from the current one, the
			// stored DST offset is swapped for the current one; with stored 3600, current 0 and
			// 3600 in force at that time, 3600 is subtracted.
			if (scheduleDayLightOffset != curretDayLightOffset) {
				tempScheduleTimeUnix = tempScheduleTimeUnix - tempDayLightOffset + curretDayLightOffset;
			}

			// The timestamp is in seconds; multiplying by 1000L makes the product a long, so it
			// cannot overflow int.
			cal.setTimeInMillis(tempScheduleTimeUnix * 1000L);
			String scheduleTimeStr = sdf.format(cal.getTime());
			// Appends the zone offset in force at that instant, such as "GMT+05:30", to the
			// formatted date.
			scheduleTimeStr = scheduleTimeStr + " " + getTimezoneOffset(tempScheduleTimeUnix);
			list.get(scheduleTimeFullTextItems).setScheduleTimeInText(scheduleTimeStr);
		}

		allNotificationListItems.addAll(list);
	}

	/**
	 * Formats the default zone's offset at the current moment. For 19800000 ms, 19800000 / 3600000
	 * = 5 hours and (19800000 / 60000) % 60 = 30 minutes, giving "GMT+05:30". Java division and
	 * remainder keep the sign, so -12600000 gives -3 and -30, which Math.abs turns into
	 * "GMT-03:30".
	 */
	public String getCurrentTimezoneOffset() {
		TimeZone tz = TimeZone.getDefault();
		Calendar cal = Calendar.getInstance(tz);
		int offsetInMillis = tz.getOffset(cal.getTimeInMillis());

		String offset = String.format("%02d:%02d", Math.abs(offsetInMillis / 3600000),
				Math.abs((offsetInMillis / 60000) % 60));
		offset = "GMT" + (offsetInMillis >= 0 ? "+" : "-") + offset;

		return offset;
	}

	/**
	 * Same format as getCurrentTimezoneOffset, but for a timestamp in seconds, so the DST rule of
	 * that instant applies rather than today's.
	 */
	public String getTimezoneOffset(int time_stamp) {
		TimeZone tz = TimeZone.getDefault();
		Calendar.getInstance(tz);
		int offsetInMillis = tz.getOffset(time_stamp * 1000L);

		String offset = String.format("%02d:%02d", Math.abs(offsetInMillis / 3600000),
				Math.abs((offsetInMillis / 60000) % 60));
		offset = "GMT" + (offsetInMillis >= 0 ? "+" : "-") + offset;

		return offset;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_all_notification_listview, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		case R.id.copyItem:
			// The third argument is replaced inside the method by a message holding the row count.
			showAlertDialogForCopyClipboard("Copy Completed", "Copy", "fdfdf");
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void showAlertDialogForCopyClipboard(String title, String buttonLabel, String message) {
		// Only rows that pass the current search filter are copied.
		ArrayList filteredAllNotificationListItem = allNotificationListAdapter.getFilteredData();

		// Create clipboard
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

		// Copy all data from the filter list.
		String clipboardStr = "";
		for (int i = 0; i < filteredAllNotificationListItem.size(); i++) {
			// Each row becomes one line such as "[Row: 1] [Session: ...] [NISInstanceNo: ...]
			// [DownloadNo: ...] [Schedule: ...] [Unix: ...]; " with a 1-based row number.
			clipboardStr += "[Row: " + (i+1) + "]" + " [Session: " + ((AllNotificationListItem) filteredAllNotificationListItem.get(i)).getSessionName() + "]" + " [NISInstanceNo: " + ((AllNotificationListItem) filteredAllNotificationListItem.get(i)).getNisInstanceNo() + "]" 
					+ " [DownloadNo: " + ((AllNotificationListItem) filteredAllNotificationListItem.get(i)).getDownloadNo() + "]" + " [Schedule: " + ((AllNotificationListItem) filteredAllNotificationListItem.get(i)).getScheduleTimeInText() + "]" 
					+ " [Unix: " + ((AllNotificationListItem) filteredAllNotificationListItem.get(i)).getScheduleTime() + "]; \n";
		}

		ClipData clip = ClipData.newPlainText("label", clipboardStr);
		clipboard.setPrimaryClip(clip);

		message = "All the " + filteredAllNotificationListItem.size() + " data are copied to clipboard successfully for further investigation.";

		// Initialize a new instance of alert dialog builder object
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AllNotificationListActivity.this);
		// The font is loaded from assets once and used for the title span here, and for the
		// message and button views once the dialog is shown, since those views exist only after
		// show.
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "Roboto Slab regular.ttf");

		// Set the title of alert dialog
		SpannableStringBuilder spanTitle = new SpannableStringBuilder(title);
		spanTitle.setSpan(new CustomTypefaceSpan("", typeFace), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		alertDialogBuilder.setTitle(spanTitle);

		// Display a message on alert dialog
		alertDialogBuilder.setMessage(message);

		// Specify a button on alert dialog
		String buttonLabel2 = "OK";

		// The listener is empty; pressing an AlertDialog button dismisses the dialog anyway.
		alertDialogBuilder.setPositiveButton(buttonLabel2, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// Finally, make the alert dialog using builder
		Dialog dialog = alertDialogBuilder.show();

		// Get the alert dialog components
		TextView textView = (TextView) dialog.findViewById(android.R.id.message);
		// button1 is the positive "OK" button and button2 the negative button slot.
		TextView textView2 = (TextView) dialog.findViewById(android.R.id.button1);
		TextView textView3 = (TextView) dialog.findViewById(android.R.id.button2);

		// Apply custom typeface to the alert dialog message and button text
		textView.setTypeface(typeFace);
		textView2.setTypeface(typeFace);
		textView3.setTypeface(typeFace);
	}

	/**
	 * One row of the list. Gson fills it by matching the JSON keys made from the query's column
	 * names to these field names. ScheduleTimeInText is never read from the query and is set only
	 * by loadAllData.
	 */
	public class AllNotificationListItem {

		private int isResponded;
		private int pakID;
		private String sessDefName;
		private int downloadNo;
		private int scheduleTime;
		private String ScheduleTimeInText;
		private int reminderInstanceNo;
		private int dayLightOffset;
		private int gmtOffset;
		private int nisInstanceNo;

		/**
		 * The constructor sets only four fields; the rest keep their Java defaults (0 or null)
		 * unless set through the setters.
		 */
		public AllNotificationListItem(String sessName, int nisInstNo, int dowNo, int schTime) {
			sessDefName = sessName;
			nisInstanceNo = nisInstNo;
			downloadNo = dowNo;
			scheduleTime = schTime;
		}

		public int getDayLightOffset() {
			return dayLightOffset;
		}

		public int getDownloadNo() {
			return downloadNo;
		}

		public int getGmtOffset() {
			return gmtOffset;
		}

		public int getIsResponded() {
			return isResponded;
		}

		public int getNisInstanceNo() {
			return nisInstanceNo;
		}

		public int getPakID() {
			return pakID;
		}

		public int getReminderInstanceNo() {
			return reminderInstanceNo;
		}

		public int getScheduleTime() {
			return scheduleTime;
		}

		public String getScheduleTimeInText() {
			return ScheduleTimeInText;
		}

		public String getSessDefName() {
			return sessDefName;
		}

		/**
		 * Alias of getSessDefName; setSessionName below writes the same field.
		 */
		public String getSessionName() {
			return sessDefName;
		}

		public void setDayLightOffset(int dayLightOffset) {
			this.dayLightOffset = dayLightOffset;
		}

		public void setDownloadNo(int downloadNo) {
			this.downloadNo = downloadNo;
		}

		public void setGmtOffset(int gmtOffset) {
			this.gmtOffset = gmtOffset;
		}

		public void setIsResponded(int isResponded) {
			this.isResponded = isResponded;
		}

		public void setNisInstanceNo(int nisInstanceNo) {
			this.nisInstanceNo = nisInstanceNo;
		}

		public void setPakID(int pakID) {
			this.pakID = pakID;
		}

		public void setReminderInstanceNo(int reminderInstanceNo) {
			this.reminderInstanceNo = reminderInstanceNo;
		}

		public void setScheduleTime(int scheduleTime) {
			this.scheduleTime = scheduleTime;
		}

		public void setScheduleTimeInText(String ScheduleTimeInText) {
			this.ScheduleTimeInText = ScheduleTimeInText;
		}

		public void setSessDefName(String sessDefName) {
			this.sessDefName = sessDefName;
		}

		public void setSessionName(String sessionName) {
			this.sessDefName = sessionName;
		}
	}
}
