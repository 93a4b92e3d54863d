/*
 * Lists the sessions whose notifications have fired and are still valid, and opens a session's
 * prompts when its row is tapped. onResume refreshes the shared firedNotifList through
 * refreshNotificationListTillTime, which queries SessionDef joined with NISInfo and notifies the
 * adapter that wraps the same list. A broadcast receiver, registered in onResume and unregistered
 * in onPause, and startPromptAuto both widen the list up to a given NISInfo row's ScheduleTime.
 * Opening a session first marks its NISInfo rows scheduled before now as invalid, so it drops off
 * the next refresh, then starts PromptViewActivity only when the session has prompts.
 */
package com.alrozo.reallife_exp;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.constant.DbConfig;
import com.alrozo.reallife_exp.manager.NotificationManager;
import com.alrozo.reallife_exp.model.FireNotifItem;
import com.alrozo.reallife_exp.model.PromptItem;
import com.alrozo.reallife_exp.model.SessionDefItem;
import com.alrozo.reallife_exp.sql.SqliteDb;
import com.alrozo.reallife_exp.utils.CustonGson;
import com.alrozo.reallife_exp.utils.Utils;
import com.alrozo.reallife_exp.view.adapter.NotificationListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class NotificationListActivity extends AppCompatActivity{
	public SqliteDb theDb;
	public Gson gson;
	public ListView notifListView;
	public TextView noNotifAvailTxt;
	/**
	 * The adapter holds this exact list object, so the list is cleared and refilled in place and
	 * is never reassigned.
	 */
	public ArrayList firedNotifList;
	public NotificationListAdapter notificationListAdapter;
	public NotificationManager notifManager;
	public int fromPage;
	public boolean loadPromptFirst;
	public IntentFilter filter1;
	public Toolbar mToolbar;
	private void Init() {
		theDb = AppController.getsqliteDbInstance();
		notifManager = AppController.getNotifManagerInstance();
		// Points the shared manager at this activity so that the checks it runs in onResume use
		// this context.
		notifManager.setContext(this);
		gson = new CustonGson().create();
		filter1 = new IntentFilter("com.alrozo.reallife_exp.add_counter");
		loadPromptFirst = true;
		fromPage =  getIntent().getIntExtra("fromPage", -1);
		noNotifAvailTxt = (TextView) findViewById(R.id.noNotifAvailTxt);
		firedNotifList = new ArrayList<FireNotifItem>();
		notifListView = (ListView) findViewById(R.id.notif_listview);
		notificationListAdapter = new NotificationListAdapter(this, firedNotifList);
		notifListView.setAdapter(notificationListAdapter);
		// Once firedNotifList is empty the ListView hides itself and shows noNotifAvailTxt in its
		// place.
		notifListView.setEmptyView(noNotifAvailTxt);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_listview);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Utils.applyFontForToolbarTitle(this,mToolbar);
		Init();
		notifListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FireNotifItem fireNotifItem = (FireNotifItem) firedNotifList.get(position);
				// The tapped position indexes straight into firedNotifList, which works because
				// the adapter is backed by that same list.
				String whereString = " Where SessionDefID=" + fireNotifItem.getSessionDefID();
				 ArrayList<HashMap<String, String>> fieldList = theDb.selectColumns("SessionDef" ,DbConfig.SessionDefName, whereString, "", "");
				 // The rows come back as maps of column to string; serialising them to JSON and
				 // parsing that JSON as SessionDefItem[] maps each row onto a typed object.
				 SessionDefItem[] sessionArray = gson.fromJson(gson.toJson(fieldList), SessionDefItem[].class);
				 List<SessionDefItem> sessionDefItemArray = Arrays.asList(sessionArray);
				 // Assumes the lookup by SessionDefID returns at least one row.
				 SessionDefItem defItem = sessionDefItemArray.get(0);
				 String[] columnNameUpdate = {"isValid"};
		    	 String[] valueNameUpdate = {"0"};
		    	 // Sets isValid to 0 on every NISInfo row for this session scheduled strictly
		    	 // before now, so the refresh query (isValid = 1) no longer lists the session;
		    	 // rows still in the future are left unchanged.
		    	 whereString = " Where ScheduleTime <" + Utils.getCurrentTimestamp() + " and SessionDefID="+defItem.getSessionDefID();
		    	 theDb.updateRecordIntoTable("NISInfo", columnNameUpdate, valueNameUpdate, whereString);
				
				// A fromPage of -1 tells PromptViewActivity that the user opened the prompts by
				// hand.
				goToPrompViewActivity(fireNotifItem.getSessionDefID(),-1);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id){
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	
	@Override
    public void onPause() {
          super.onPause();
          // Unregister since the activity is not visible
          unregisterReceiver(myReceiver);
    }

	@Override
	public void onResume(){
		super.onResume();
		// Paired with unregisterReceiver in onPause, so broadcasts only reach the activity while
		// it is in the foreground.
		registerReceiver(myReceiver, filter1);
	    notifManager.checkNotificationsForAllPak();
		notifManager.removeTimedOutNotificationWithPakID(-999);
	    // A limit of 0 stands for the current time.
	    refreshNotificationListTillTime(0);
		if(fromPage == 22){ 
			// An automatic open happens only on the first resume of a launch with fromPage 22 and
			// only when exactly one session is listed; with several sessions the user has to
			// choose one.
			if(firedNotifList.size() == 1 && loadPromptFirst == true){
		 		FireNotifItem fniItem = (FireNotifItem) firedNotifList.get(0);
		 		gotoNextPage(fniItem.getSessionDefID(), 22);
		 	}
		 	// Cleared even when nothing opened, so coming back from the prompt screen never
		 	// triggers a second automatic open.
		 	loadPromptFirst = false;
		 }
		 Utils.removeAllShownNotificationFromNotificationBar(this);
	}

	public void refreshNotificationListTillTime(int timeLimit){
		firedNotifList.clear();
		if(timeLimit == 0){
			 // Example: with timeLimit 0 and the current timestamp at 5000, the query lists
			 // notifications scheduled at or before 5000.
			 timeLimit = Utils.getCurrentTimestamp();
		 }
		// The subquery keeps, for each session, only rows at the latest ScheduleTime at or before
		// the limit. Example: rows at 100, 200 and 300 with limit 250 leave the row at 200. The
		// max is taken over all rows, valid or not, so the session is hidden if that latest row is
		// invalid.
		String whereString = " Where s.SessionDefID = n.SessionDefID and isValid = 1 and ScheduleTime <= " + timeLimit
				+ " and ScheduleTime = (select max(ScheduleTime) from NISInfo as n1 where n.SessionDefID = n1.SessionDefID and ScheduleTime <= "+timeLimit+")";
    	String[] columnSelectName = {"s.SessionDefID", "s.SessDefName", "n.ScheduleTime"};
    	ArrayList<HashMap<String, String>> fieldList = theDb.selectColumns("SessionDef as s, NISInfo as n" ,columnSelectName, whereString, "", " order by n.ScheduleTime ASC ");
    	// Uses the same JSON round trip as the click handler, turning each joined row into a
    	// FireNotifItem; the rows arrive sorted by ScheduleTime ascending.
    	FireNotifItem[] notifArray = gson.fromJson(gson.toJson(fieldList), FireNotifItem[].class);
    	firedNotifList.addAll(Arrays.asList(notifArray));
    	
		notificationListAdapter.notifyDataSetChanged();
		checkEmptyStatus();
	}
	public void goToPrompViewActivity(int parseInt,int fromActivity){
    	SqliteDb theApp = AppController.getsqliteDbInstance();
    	ArrayList<PromptItem> promptList = theApp.getPromptDataOfSessionDef(this, parseInt);
		// With no prompts for the session nothing opens, although the caller may already have
		// marked its NISInfo rows invalid.
		if(promptList.size() > 0){
			Intent promptIntent = new Intent(NotificationListActivity.this, PromptViewActivity.class);
			promptIntent.putExtra("SessionDefID", parseInt);
			promptIntent.putExtra("fromPage", fromActivity);
			promptIntent.putExtra("PromptItemList", promptList);
			startActivity(promptIntent);
		}
	}
	private void gotoNextPage(int sessionDefID,int fromActivity){
		String[] columnNameUpdate = {"isValid"};
   	 	String[] valueNameUpdate = {"0"};
	   	 // Performs the same invalidation as a tap on a list row, so an automatic open also takes
	   	 // the session off the list.
	   	 String whereString = " Where ScheduleTime <" + Utils.getCurrentTimestamp() + " and SessionDefID="+sessionDefID;
	    theDb.updateRecordIntoTable("NISInfo", columnNameUpdate, valueNameUpdate, whereString);
	    goToPrompViewActivity(sessionDefID,fromActivity);
	}
	private void checkEmptyStatus(){
	}
	private void removeAllNotificationFromNotificaitonBar(){
		android.app.NotificationManager notificationMgr = (android.app.NotificationManager) NotificationListActivity.this
                .getSystemService(NotificationListActivity.this.NOTIFICATION_SERVICE);
		notificationMgr.cancelAll();
	}
   private final BroadcastReceiver myReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        if (intent.getAction().equalsIgnoreCase("com.alrozo.reallife_exp.add_counter")) {
	        	// -1 is the default used when the broadcast carries no NISInfoID, and in that case
	        	// the list is left as it is.
	        	int NISInfoID = intent.getIntExtra("NISInfoID", -1);
	        	if(NISInfoID != -1){
	        		String whereString = " Where NISInfoID = " + NISInfoID;
	        		String[] columnSelectName = {"ScheduleTime"};	        		
	        		ArrayList<HashMap<String, String>> fieldList = theDb.selectColumns("NISInfo" ,columnSelectName, whereString, "", "");
	        		int scheduleTime = Utils.checkInteger(fieldList.get(0).get(columnSelectName[0]));
	        		// Refreshing up to the broadcast row's ScheduleTime, not up to now, lists
	        		// every session that had fired by that moment.
	        		refreshNotificationListTillTime(scheduleTime);
	        	}
	        }
	    }
	};
	/**
	 * Performs the receiver's lookup on a direct call: it reads the row's ScheduleTime, parses it
	 * with Utils.checkInteger and refreshes up to it.
	 */
	public void startPromptAuto(int NISInfoID){
		String whereString = " Where NISInfoID = " + NISInfoID;
		String[] columnSelectName = {"ScheduleTime"};	        		
		ArrayList<HashMap<String, String>> fieldList = theDb.selectColumns("NISInfo" ,columnSelectName, whereString, "", "");
		int scheduleTime = Utils.checkInteger(fieldList.get(0).get(columnSelectName[0]));
		refreshNotificationListTillTime(scheduleTime);	
	}
}
