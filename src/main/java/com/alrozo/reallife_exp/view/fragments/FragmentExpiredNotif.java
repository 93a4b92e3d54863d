/*
 * Shows a list of expired notifications: scheduled notification rows marked invalid, whose time
 * has passed and that have no recorded session response. Loading runs on an AsyncTask when the
 * fragment resumes or first becomes visible, and runs directly when a counter broadcast names a
 * specific notification. Each load builds a fresh list apart from the shared field, then copies it
 * into the adapter's list on the UI thread. The list view shows its empty-message view whenever
 * that list is empty.
 */
package com.alrozo.reallife_exp.view.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.alrozo.reallife_exp.R;
import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.model.ExpiredNotification;
import com.alrozo.reallife_exp.sql.SqliteDb;
import com.alrozo.reallife_exp.utils.CustonGson;
import com.alrozo.reallife_exp.utils.Utils;
import com.alrozo.reallife_exp.view.adapter.ExpiredNotificationListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentExpiredNotif extends Fragment {
	public IntentFilter filter1;
	public SqliteDb theDb;
	public Gson gson;
	public ArrayList expiredNotificationList;//this will contain all the data for notification
	public ListView notifListView;//declare a listview for showing the notifications
	public ExpiredNotificationListAdapter notificationListAdapter;
	public ProgressBar progressBar;
	public TextView noNotifAvailTxt;
	/**
	 * isFirstVisisble lets setUserVisibleHint start only one load; isVisisbleFragment decides
	 * whether onPreExecute shows the spinner.
	 */
	public boolean isFirstVisisble = true;
	public boolean isVisisbleFragment = false;
	
	public FragmentExpiredNotif(){ }
	
	public class DataManipulationAsync extends AsyncTask <String, String, String>{
		public Context mContext;
		public DataManipulationAsync () {
			mContext = null;
		}
		
		@Override
		public String doInBackground(String... param) {
			// A time of 0 means the current timestamp is used as the cutoff.
			refreshNotificationListTillTime(0);
			return null;
		}

		@Override
		public void onPostExecute(String result){
			// Only the spinner is hidden here; the list was already updated through runOnUiThread
			// inside the refresh.
			if(progressBar.getVisibility() == View.VISIBLE)
				progressBar.setVisibility(View.GONE);
		}
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// When the fragment is not the visible page the spinner stays hidden, so loads for an
			// offscreen page show nothing.
			if(isVisisbleFragment){
				noNotifAvailTxt.setVisibility(View.INVISIBLE);//hide the no notification message
				progressBar.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void Init(View layout){

		theDb = AppController.getsqliteDbInstance();
		gson = new CustonGson().create();
		filter1 =  new IntentFilter("com.alrozo.reallife_exp.add_counter");
		
		Typeface myTypeface = Typeface.createFromAsset(getActivity().getAssets(), "Roboto Slab light.ttf");
		
		noNotifAvailTxt = (TextView)layout.findViewById(R.id.noNotifAvailTxt);
    	noNotifAvailTxt.setText("There are no expired notifications");
		noNotifAvailTxt.setTypeface(myTypeface);
		
		// The adapter keeps this same list instance, so later refreshes clear and refill it rather
		// than replacing it.
		expiredNotificationList = new ArrayList();
		notifListView = (ListView) layout.findViewById(R.id.notif_listview);//retrive the listview from the layout
		notificationListAdapter = new ExpiredNotificationListAdapter(getActivity(), expiredNotificationList);//prepare the adapter for retriving data from the arraylist and displaying it to view
		notifListView.setAdapter(notificationListAdapter);//set the adapter on the listview
		progressBar = (ProgressBar)layout.findViewById(R.id.loadingProgressBar);//declare a progress bar for showing a progress dialog of loading
		// The empty view replaces the list whenever the list has no rows, including before the
		// first load finishes.
		notifListView.setEmptyView(noNotifAvailTxt);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View expiredNotifLayout = inflater.inflate(R.layout.activity_notification_listview, container, false);
    	Init(expiredNotifLayout);
    	return expiredNotifLayout;
    }
	
	// refreshes the list up to the schedule time of the received notification
    private final BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
        	if (intent.getAction().equalsIgnoreCase("com.alrozo.reallife_exp.add_counter")){
        		// -1 is the default when the broadcast carries no NISInfoID, and such broadcasts
        		// are ignored.
        		int NISInfoID = intent.getIntExtra("NISInfoID", -1);
        		if(NISInfoID != -1){
        			String[] keyArr = {"ScheduleTime"};
        			String qry = " Where NISInfoID = " + NISInfoID;
        			// The cutoff becomes that notification's ScheduleTime, so the list covers
        			// everything scheduled up to it; this query and the refresh run on the thread
        			// that delivers the broadcast, not on the AsyncTask.
        			int nisDt = Utils.checkInteger(theDb.selectColumns("NISInfo", keyArr, qry, "", "").get(0).get(keyArr[0]));
        			
        			refreshNotificationListTillTime(nisDt);        			
        		}
        	}
        }
	};
	
	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(myReceiver);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume registers the receiver and reloads; onPause unregisters it, which keeps the
		// two calls paired.
		getActivity().registerReceiver(myReceiver, filter1);
		new DataManipulationAsync().execute();
	}

	/**
	 * time is a cutoff on n.ScheduleTime, with 0 meaning now. Rows must have isValid = 0 and no
	 * SessionResponse row with the same SessionDefID, DownloadNo and NISInstanceNo, compared as
	 * one joined key such as 12-3-4. The left join pairs each notification with the next instance
	 * in the same session and download, supplying its schedule time and offsets; when there is no
	 * next instance those columns are null. Results come newest first.
	 */
	public void refreshNotificationListTillTime(final int time){
		final ArrayList expiredNotificationAList = new ArrayList();
		expiredNotificationAList.clear();
		
		//Query to pull data from database
		String qry = " where n.PakID = p.PakID and n.DownloadNo = p.DownloadNo and s.SessionDefID = n.SessionDefID and " +
				"n.isValid = 0 and n.ScheduleTime <= " + ((time == 0 ) ? Utils.getCurrentTimestamp() : time) 
        		+ "  and s.SessionDefID || '-' || n.DownloadNo || '-' || n.NISInstanceNo not in (select SessionDefID || '-' || DownloadNo || '-' || NISInstanceNo from SessionResponse)";
		
		String[] keyArr = {"p.PakTitle", "p.EndDate", "s.NotifResponseWin", "s.EndDate", 
				"n.ScheduleTime", "s.SessDefName", " n2.ScheduleTime",
				"n.GMTOffset", "n.DayLightOffset", "n2.GMTOffset", "n2.DayLightOffset"};
		
		//Retrieve the data from SessionDef, NISInfo and Pak table
		ArrayList<HashMap<String, String>> resultAList = theDb.selectColumns(" SessionDef as s, Pak as p, NISInfo as n " +
				"left join NISInfo as n2 on (n.SessionDefID=n2.SessionDefID and n.DownloadNo=n2.DownloadNo and n.NISInstanceNo+1=n2.NISInstanceNo)", keyArr, qry, "", " order by n.ScheduleTime DESC ");
		//Loop to add data to bean
		for(int i = 0; i < resultAList.size(); i++){
			// Column values are passed by position in keyArr order, so keyArr and the
			// ExpiredNotification constructor's parameters must stay aligned.
			expiredNotificationAList.add(new ExpiredNotification(resultAList.get(i).get(keyArr[0]), 
					Utils.checkInteger(resultAList.get(i).get(keyArr[1])), 
					Utils.checkInteger(resultAList.get(i).get(keyArr[2])), 
					Utils.checkInteger(resultAList.get(i).get(keyArr[3])), 
					Utils.checkInteger(resultAList.get(i).get(keyArr[4])), 
					resultAList.get(i).get(keyArr[5]), Utils.checkInteger(resultAList.get(i).get(keyArr[6])), 
					Utils.checkInteger(resultAList.get(i).get(keyArr[7])), 
					Utils.checkInteger(resultAList.get(i).get(keyArr[8])), 
					Utils.checkInteger(resultAList.get(i).get(keyArr[9])), 
					Utils.checkInteger(resultAList.get(i).get(keyArr[10]))));
		}
		//Notify the UI thread to diplay changes in the UI
		final Activity activity = getActivity();
		// A detached fragment has no activity, so the result is dropped instead of posted.
		if (activity == null)
			return;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The shared list is changed only here, on the UI thread where the adapter reads
				// it.
				expiredNotificationList.clear();//clear the notification arraylist before add changes to it.
				expiredNotificationList.addAll(expiredNotificationAList);//add data to the expired notification list
				notificationListAdapter.notifyDataSetChanged();//notify the listview adapter to display changes
			}
		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    isVisisbleFragment = isVisibleToUser;
	    // getView() is null before onCreateView, so an earlier hint does not load and leaves
	    // isFirstVisisble true for the next visible hint.
	    if(isVisibleToUser && isFirstVisisble && getView() != null){
	    	new DataManipulationAsync().execute();
	    	isFirstVisisble = false;
	    }
	}
}
