package com.alrozo.reallife_exp.view.fragments;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.google.gson.Gson;
import com.alrozo.reallife_exp.LifePakListViewActivity;
import com.alrozo.reallife_exp.R;
import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.condetector.ConnectionDetector;
import com.alrozo.reallife_exp.constant.Constants;
import com.alrozo.reallife_exp.constant.DbConfig;
import com.alrozo.reallife_exp.manager.NotificationManager;
import com.alrozo.reallife_exp.model.CounterTypeItem;
import com.alrozo.reallife_exp.model.DownloadStausNotifierListener;
import com.alrozo.reallife_exp.model.NISInfoItem;
import com.alrozo.reallife_exp.model.PakItem;
import com.alrozo.reallife_exp.services.MediaDataService;
import com.alrozo.reallife_exp.services.NISInfoService;
import com.alrozo.reallife_exp.services.PromptResponseDataService;
import com.alrozo.reallife_exp.services.SessionInstanceUpdateService;
import com.alrozo.reallife_exp.services.SyncPakInfoService;
import com.alrozo.reallife_exp.sql.SqliteDb;
import com.alrozo.reallife_exp.utils.CustonGson;
import com.alrozo.reallife_exp.utils.LifePakDownloadUtils;
import com.alrozo.reallife_exp.utils.PakDeleteUtils;
import com.alrozo.reallife_exp.utils.Utils;
import com.alrozo.reallife_exp.view.adapter.MyPakListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyLifePakListViewFragment extends Fragment implements DownloadStausNotifierListener {

	public IntentFilter filter1;

	public PakDeleteUtils deletF;

	public ConnectionDetector cd;

	public NotificationManager notifManager;

	public MyPakListAdapter downPakListAdapter;
	public SwipeListView pakListView;

	public TextView goToDownloadPakTxt;
	public NISInfoService nisInfoService;
	public SessionInstanceUpdateService sessionInstanceUpdateService;
	public PromptResponseDataService promptResponseDataService;

	public SyncPakInfoService syncPakInfoService;

	public Gson gson;
	public SqliteDb theDb;
	public ArrayList counterTypeItems;
	// this hash map will contain all the uis session count belonging to per
	// suitable pak id.
	// like <PakID, TotalUISCount>
	public HashMap uisSessionMap, nisSessionMap;
	public LinearLayout noPakLayout;

	private void Init(View rootView) {

		cd = new ConnectionDetector(getActivity());

		theDb = AppController.getsqliteDbInstance();

		notifManager = AppController.getNotifManagerInstance();
		notifManager.setContext(getActivity());

		gson = new CustonGson().create();

		filter1 = new IntentFilter("com.alrozo.reallife_exp.add_counter");
		// fancy typeface
		Typeface instructionTypeface = Typeface.createFromAsset(getActivity()
				.getAssets(), "Roboto Slab regular.ttf");

		noPakLayout = (LinearLayout) rootView.findViewById(R.id.noPakLayout);
		goToDownloadPakTxt = (TextView) rootView
				.findViewById(R.id.goToDownloadPakTxt);

		TextView downloadTextInstruction = (TextView) rootView
				.findViewById(R.id.downloadTextInstruction);

		goToDownloadPakTxt.setTypeface(instructionTypeface);
		downloadTextInstruction.setTypeface(instructionTypeface);

		// list declaration
		counterTypeItems = new ArrayList();
		uisSessionMap = new HashMap();
		nisSessionMap = new HashMap();
		pakListView = (SwipeListView) rootView
				.findViewById(R.id.listview_my_pak);

		downPakListAdapter = new MyPakListAdapter(getActivity(),
				getActivity(), counterTypeItems, uisSessionMap, nisSessionMap);
		deletF = new PakDeleteUtils(getActivity());

	}

	/**
	 * Marks every open Start-Up response complete once its pak has StartupComplete = 1, then sends
	 * the session responses. Rows are matched on the joined key DownloadNo || '-' || SessionDefID;
	 * the '-' keeps pairs apart, so download 1 with definition 23 gives "1-23" and download 12
	 * with definition 3 gives "12-3", where plain joining would give "123" for both.
	 */
	private void checkStartUpComplete() {
		/*
		 * It basically checks all the startupcomplete flags which are on and
		 * only combinations of "downloadno" and "sessiondefid" whose pak
		 * StartupComplete is 1
		 */

		String qry = "update SessionResponse set IsComplete = 1, ServerResponseID = -1 where DownloadNo || '-' || SessionDefID in "
				+ "(select sr.DownloadNo || '-' || sr.SessionDefID "
				+ "from Pak as p "
				+ "inner join SessionDef as s on (s.PakID = p.PakID) "
				+ "inner join SessionResponse as sr on (sr.SessionDefID = s.SessionDefID and p.DownloadNo = sr.DownloadNo) "
				+ "where sr.SessDefType = 'Start-Up' and sr.IsComplete = 0 and p.StartupComplete = 1)";

		AppController.getsqliteDbInstance().executeQuery(qry);

		sessionInstanceUpdateService.sendSessionResponseDataAsynchronously();

	}

	/**
	 * EndDate 0 means the pak has no end date, so only a positive EndDate already in the past
	 * counts as expired.
	 */
	private boolean checkedIsExpired(int PakID) {
		boolean pakExpired = false;

		int currentTimeStamp = Utils.getCurrentTimestamp();
		// check whether the pak is expired or not
		String toWhere = " Where EndDate > 0 and EndDate < "
				+ currentTimeStamp + " and PakID = " + PakID;
		ArrayList mapList = theDb.selectColumns("Pak", DbConfig.PakName,
				toWhere, "", "");

		if (mapList.size() > 0) {
			pakExpired = true;
		}

		return pakExpired;

	}

	/**
	 * Counts the pak's User-Init sessions open at currentTimeStamp. Date-based life types count
	 * when StartDate <= now and EndDate >= now, with EndDate 0 meaning no end. 'limitOnRange'
	 * counts while the pak's total CompletedInstance lies in [SchedRangeFrom, SchedRangeTo): with
	 * a range of 2 to 5, a total of 4 counts and a total of 5 does not.
	 */
	private int getCountUIS(PakItem pakItem, long currentTimeStamp) {
		int pakID = pakItem.getPakID();

		String toWhere = " Where p.PakID = " + pakID
				+ " and p.PakID = s.PakID and SessDefType = 'User-Init' "
				+ "and (((SessLifeType = 'sameAsPak' or SessLifeType = 'dateRange' or SessLifeType = 'limitOnDay' ) and (s.StartDate <= "
				+ currentTimeStamp
				+ ") and (s.EndDate >= "
				+ currentTimeStamp
				+ " or s.EndDate = 0))"
				+ " or  (SessLifeType = 'limitOnRange' and s.SchedRangeFrom <= (select sum(CompletedInstance) from SessionDef where PakID = "
				+ pakID
				+ " and SessDefType = 'User-Init') and "
				+ " (select sum(CompletedInstance) from SessionDef where PakID = "
				+ pakID
				+ " and SessDefType = 'User-Init') < s.SchedRangeTo))";

		int uisCount = theDb.getRowCount("Pak as p,SessionDef as s",
				" count(*) ", toWhere);

		if (uisCount > 0) {
			return uisCount;
		} else {
			return 0;
		}

	}

	/**
	 * Counts distinct session definitions of the pak that have at least one valid NISInfo
	 * scheduled at or before now. Several due notifications for one definition count once.
	 */
	private int getNISCountForPakID(int pakID, int currentTimeStamp) {

		int nisCount = 0;

		String qry = " Where s.SessionDefID = n.SessionDefID and isValid = 1 and ScheduleTime <= "
				+ currentTimeStamp + " and s.PakID = " + pakID;

		nisCount = theDb
				.getRowCount(
						" SessionDef as s, NISInfo as n ",
						"count(distinct(s.SessionDefID))", qry);
		if (nisCount > 0) {
			return nisCount;
		} else {
			return 0;
		}
	}

	/**
	 * This method converts dp unit to equivalent device specific value in
	 * pixels.
	 * 
	 * @param dp
	 *            A value in dp (density independent pixels) unit. Which we need
	 *            to convert into pixels
	 * @return An int value to represent px equivalent to dp depending on
	 *         device density
	 */
	public int convertDpToPixel(float dp) {
		Resources resources = getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// 160 dpi is the baseline density. For example, 80 dp at 320 dpi gives 160 px. The
		// fractional part is dropped.
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}

	// our main helper method to populate the data for the pak listview
	public ArrayList<CounterTypeItem> loadAllDataFromDb() {
		// The maps the adapter currently holds are left untouched. The new maps built below reach
		// the adapter only through swapItems, so every reload must be followed by swapItems.
		String[] col1 = new String[] { "PakID", "count(SessionDefID)" };
		uisSessionMap = theDb.selectColumnsForUisNisCount("SessionDef", col1,
				" where SessDefType = 'User-Init' ", "", " group by PakID ");
		nisSessionMap = theDb.selectColumnsForUisNisCount("SessionDef", col1,
				" where SessDefType = 'Notif-Init' ", "", " group by PakID ");

		// list contains item of counterdownloadtypeitems
		ArrayList list = new ArrayList();
		// query for getting downloaded pak which are complete
		// and whose DataCollectionType is 2 or which belong to the current user
		String whereToquery = " Where DownloadStatus = 2 and (DataCollectionType = 2 or (DataCollectionType != 2 and UserID = "
				+ Utils.getUserInfoItem(getActivity()).getUserID() + "))";

		ArrayList<HashMap<String, String>> pakList = theDb.selectColumns(
				"Pak", DbConfig.PakName, whereToquery, "", "");

		String pakJSON = gson.toJson(pakList);
		// Turns the row maps into PakItem objects through JSON, which relies on the column names
		// matching PakItem's fields. The array has one entry per row, so it lines up with pakList
		// by index.
		PakItem[] pakItemArray = gson.fromJson(pakJSON, PakItem[].class);
		List<PakItem> pakListItem = Arrays.asList(pakItemArray);

		for (int i = 0; i < pakList.size(); i++) {
			PakItem currentPakItemLocal = pakListItem.get(i);
			CounterTypeItem com = new CounterTypeItem(currentPakItemLocal,
					getCountUIS(currentPakItemLocal,
							Utils.getCurrentTimestamp()),
					getNISCountForPakID(currentPakItemLocal.getPakID(),
							Utils.getCurrentTimestamp()),
					0);

			if (checkedIsExpired(currentPakItemLocal.getPakID()) == true) {
				com.setIsExpired(1);
			}

			list.add(com);
		}

		// Resulting order: unexpired paks first, and among those StartupComplete 1 before 0. Ties,
		// and all expired paks, go by title ignoring case. Flag values other than 0 and 1 skip the
		// first rules and fall through to the title compare.
		Collections.sort(list, new Comparator() {

			@Override
			public int compare(Object obj1, Object obj2) {

				int compare_value = 0;
				CounterTypeItem no1 = (CounterTypeItem) obj1;
				CounterTypeItem no2 = (CounterTypeItem) obj2;

				if (no1.getIsExpired() == 0 && no2.getIsExpired() == 0) {

					// paks with completed startup come first

					if (no1.getPakItem().getStartupComplete() == 1
							&& no2.getPakItem().getStartupComplete() == 1) {
						// startupcomplete specififed
						// no need to change any order

						// fall down to pakTitle
					} else if (no1.getPakItem().getStartupComplete() == 1
							&& no2.getPakItem().getStartupComplete() == 0) {
						// first one is placed above
						return -1;
					} else if (no1.getPakItem().getStartupComplete() == 0
							&& no2.getPakItem().getStartupComplete() == 1) {
						// second one is placed above
						return 1;
					} else if (no1.getPakItem().getStartupComplete() == 0
							&& no2.getPakItem().getStartupComplete() == 0) {
						// both are not completed in startup, leave them in
						// their original order of pakTitle
					}

				}

				// if only one is expired, the expired one is placed below
				if (no1.getIsExpired() == 0 && no2.getIsExpired() == 1) {
					// first one is placed above
					return -1;
				}

				if (no1.getIsExpired() == 1 && no2.getIsExpired() == 0) {
					// second one is placed above
					return 1;
				}

				if (no1.getIsExpired() == 1 && no2.getIsExpired() == 1) {
					// means both are expired
				}

				String pakTitle = no1.getPakItem().getPakTitle();
				String pakTitle1 = no2.getPakItem().getPakTitle();
				compare_value = pakTitle.compareToIgnoreCase(pakTitle1);

				return compare_value;
			}
		});

		return list;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_my_pak_listview,
				container, false);

		nisInfoService = new NISInfoService(getActivity());
		promptResponseDataService = new PromptResponseDataService(getActivity());
		sessionInstanceUpdateService = new SessionInstanceUpdateService(
				getActivity());
		syncPakInfoService = new SyncPakInfoService(getActivity());

		// our main start buildup
		Init(rootView);

		// send reminders to server
		notifManager.sendReminderToServer();

		// this is for swipeopen action
		pakListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onOpened(int position, boolean toRight) {
			}

			@Override
			public void onClosed(int position, boolean fromRight) {
			}

			@Override
			public void onListChanged() {

				// Closes any swiped-open row so it does not stay open over a different item after
				// the data changes.
				pakListView.closeOpenedItems();

			}

			@Override
			public void onMove(int position, float x) {
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
			}

			@Override
			public void onStartClose(int position, boolean right) {
			}

			@Override
			public void onClickFrontView(int position) {
			}

			@Override
			public void onClickBackView(int position) {
			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {
			}

		});

		// swipe mode and actions of the SwipeListView
		pakListView.setSwipeMode(2);
		pakListView.setSwipeActionLeft(3);
		pakListView.setSwipeActionRight(0);
		// Offsets are given in dp and converted, so the swipe distance looks the same at every
		// screen density.
		pakListView.setOffsetLeft(convertDpToPixel(80f));
		pakListView.setOffsetRight(convertDpToPixel(200f));
		pakListView.setAnimationTime(300); // Animation time
		pakListView.setSwipeOpenOnLongPress(false); // enable or disable
													// SwipeOpenOnLongPress

		pakListView.setAdapter(downPakListAdapter);
		// noPakLayout is shown instead of the list whenever the adapter has no items.
		pakListView.setEmptyView(noPakLayout);
		downPakListAdapter.notifyDataSetChanged();

		goToDownloadPakTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The download list is opened only when a connection is available; otherwise an
				// alert is shown instead.
				if (cd.isConnectingToInternet() == true) {
					Intent startLifePakListView = new Intent(getActivity(),
							LifePakListViewActivity.class);
					startActivity(startLifePakListView);
				} else {
					ConnectionDetector.showAlertDialogToNetworkConnection(getActivity(),
							"No Internet Connection",
							"You don't have internet connection.", Boolean.FALSE);
				}

			}
		});

		return rootView;
	}

	private final BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action.equalsIgnoreCase("com.alrozo.reallife_exp.add_counter")) {
				int nisInfoId = intent.getIntExtra("NISInfoID", -1);

				// -1 is the default when the extra is missing; such broadcasts are ignored.
				if (nisInfoId != -1) {

					receiveNotification(nisInfoId);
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

		checkStartUpComplete();

		// send those previous nisinfo record which are not cancelled
		nisInfoService.sendNISInfoItemDataAsynchronously();

		// The flag is used once: a resume right after the prompt view skips the duplicate send,
		// and resetting it makes the next resume send again.
		if (AppController.isResponseServiceCallFromPromptView == false) {

			promptResponseDataService.sendPromptResponseDataAsynchronously();

		}
		AppController.isResponseServiceCallFromPromptView = false;

		syncPakInfoService.getSyncPakInfo();

		Constants.isFinish = false;
		BackgroungTaskRunner runner = new BackgroungTaskRunner();
		runner.execute();

		// Registered here and unregistered in onPause; the pair must stay balanced, because
		// unregistering a receiver that is not registered throws IllegalArgumentException.
		getActivity().registerReceiver(myReceiver, filter1);

		Utils.removeAllShownNotificationFromNotificationBar(getActivity());

		notifManager.checkNotificationsForAllPak();

		BackgroungUploadTaskRunner uploadTaskRunner = new BackgroungUploadTaskRunner();
		uploadTaskRunner.execute();

		// register this fragment to listen to the pak download progress if any
		LifePakDownloadUtils.getInstance().setContext(getActivity(),
				getActivity(), this);

	}

	/**
	 * Precondition: nisInfoId must match a row in NISInfo, since an empty result makes get(0)
	 * throw. Only that pak's NIS counter in the adapter is updated, not the whole list.
	 */
	public void receiveNotification(int nisInfoId) {

		String toWhere = " Where NISInfoID = " + nisInfoId;

		ArrayList list = theDb.selectColumns("NISInfo",
				DbConfig.NISInfoName, toWhere, "", "");

		String nisInfoAsJson = gson.toJson(list);
		NISInfoItem[] itemArray = gson.fromJson(nisInfoAsJson,
				NISInfoItem[].class);
		List<NISInfoItem> list1 = Arrays.asList(itemArray);
		NISInfoItem calculatedNISInfoItem = list1.get(0);
		int pakID = calculatedNISInfoItem.getPakID();

		downPakListAdapter.setNisCounterAtPosition(calculatedNISInfoItem
				.getPakID(), getNISCountForPakID(pakID, Utils
				.getCurrentTimestamp()));

	}

	public void reloadPakDataAndRefresh(){
		counterTypeItems = loadAllDataFromDb();
		downPakListAdapter.swapItems(counterTypeItems, uisSessionMap,
				nisSessionMap);
	}
	
	/**
	 * Runs the push-data fetch, its confirmation and the list reload under nisAndPromptSyncLock,
	 * so they cannot interleave with other holders of that lock. doInBackground runs on a worker
	 * thread, and onPostExecute hands the result to the adapter on the UI thread.
	 */
	public class BackgroungTaskRunner extends
			AsyncTask<String, String, String> {

		// result of the background load
		public ArrayList counterTypeItems = null;

		@Override
		public void onPreExecute() {
		}

		// sync with the server and load the pak data in background
		@Override
		public String doInBackground(String... params) {

			// we are trying to get all push information from server
			synchronized (AppController.nisAndPromptSyncLock) {

				// fetch push data from server
				AppController.getTriggerManager()
						.getPushDataFromServer();

				// confirm received push info to server
				AppController.getTriggerManager()
						.sendPushInfoConfirmationToServer();

				// cancel the always past timed out notification from
				// the notification bar
				notifManager.removeTimedOutNotificationWithPakID(-999);

				// load all the data in this background task
				counterTypeItems = loadAllDataFromDb();

				notifManager.checkNISForAvailablilityAndFire(true);
				return null;
			}

		}

		@Override
		public void onPostExecute(String result) {

			// just refresh the data as we have all latest mList
			downPakListAdapter.swapItems(counterTypeItems, uisSessionMap,
					nisSessionMap);

		}

	}

	
	// And next background task is related to media
	// data uploading
	public class BackgroungUploadTaskRunner extends AsyncTask<String, String, String>{

		@Override
		public String doInBackground(String... params) {
			
			if (AppController.getCurrentUploadingMediaID() == MediaDataService.INVALID) {
				
				AppController.getMediaDataServiceInstance().prepareAllMediaRawDataToSendAsynchronously(true);
				
			}
			
			
			
			return null;
		}
		
		@Override
		public void onPreExecute() {
		}
		
		@Override
		public void onPostExecute(String result) {
			
		}
	}
	
	
	/**
	 * Shows the download_banner layout as a long toast anchored at the top center.
	 */
	public void showCustomAlert(String title, String message) {

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.download_banner, null);

		TextView messageText = (TextView) view.findViewById(R.id.toastTxt);
		TextView titleText = (TextView) view.findViewById(R.id.toastTitle);
		messageText.setText(message);
		titleText.setText(title);
		Toast toast = new Toast(getActivity());
		toast.setView(view);
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	@Override
	public void notifyDownloadStatus(PakItem pakItem) {
		
	}

	/**
	 * Reloads and swaps the list so the new pak shows up, then clears the downloading flag after
	 * the banner is shown.
	 */
	@Override
	public void notifyCompleteStatus(PakItem pakItem) {
		
		counterTypeItems = loadAllDataFromDb();
		downPakListAdapter.swapItems(counterTypeItems, uisSessionMap,
				nisSessionMap);
		showCustomAlert(
				"Download Completed",
				"You will find "
						+ pakItem.getPakTitle()
						+ " in My LifePak Section. View your downloaded Pak.");
		LifePakDownloadUtils.isPakDownloading = 0;
		
	}

	@Override
	public void notifyErrorStatus(PakItem pakItem) {
		
	}

	@Override
	public void notifyPakDownloadErrorStatus(JSONObject errorObject) {
		
	}

}
