/*
 * Builds and drives the app's side navigation drawer: a RecyclerView of ten menu entries read from
 * resource arrays, one showing a count of due notifications and one switching between Login and
 * Logout. The hosting activity must call setUp to attach the DrawerLayout and toolbar, and
 * setDrawerListener to receive item taps, because taps use both. The count is recomputed from the
 * SQLite tables when the fragment resumes, when the drawer opens and when a counter broadcast
 * arrives while resumed. Each update changes the shared item list in place and notifies the
 * adapter.
 */
package com.alrozo.reallife_exp.view.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.reallife_exp.R;
import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.condetector.ConnectionDetector;
import com.alrozo.reallife_exp.manager.NotificationManager;
import com.alrozo.reallife_exp.model.NavDrawerItem;
import com.alrozo.reallife_exp.sql.SqliteDb;
import com.alrozo.reallife_exp.utils.Utils;
import com.alrozo.reallife_exp.view.adapter.NavigationDrawerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentDrawer extends Fragment{
	private static String TAG = FragmentDrawer.class.getSimpleName();
	public IntentFilter filter1;
	public NotificationManager notifManager;
	public SqliteDb theDb;
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;
	private NavigationDrawerAdapter adapter;
	private View containerView;
	private String[] navMenuTitles;
	private TypedArray navMenuIcons;
	private FragmentDrawerListener drawerListener;
	/**
	 * Holds the list built by getData and shared with the adapter; index 2 is the notification
	 * entry and index 9 the login entry, and the update methods write into those entries in place,
	 * so getData must have run before any of them.
	 */
	public List navDrawerItems;
	private RecyclerView recyclerView;
	public ConnectionDetector cd;
	// refreshes the notification counter when a new notification arrives
	private final BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked again even though the filter only matches this action; the
			// receiver is registered only between onResume and onPause, so the count updates live
			// only while the fragment is resumed.
			if (intent.getAction().equalsIgnoreCase("com.alrozo.reallife_exp.add_counter"))  
				receiveNotificaiton();
		}
	};

	public FragmentDrawer() {
		
	}
	/**
	 * Gets the shared database and notification manager instances and points the manager at the
	 * current activity; it runs from onCreateView so theDb is ready before getData queries the
	 * count.
	 */
	private void Init(){
		theDb = AppController.getsqliteDbInstance();
		notifManager = AppController.getNotifManagerInstance();
		notifManager.setContext(getActivity());
		cd = new ConnectionDetector(getActivity());
		filter1 =  new IntentFilter("com.alrozo.reallife_exp.add_counter");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getData reads titles and icons by index, so both arrays need at least ten entries in
		// matching order.
		navMenuTitles = getActivity().getResources().getStringArray(R.array.nav_drawer_items);
		navMenuIcons = getActivity().getResources().obtainTypedArray(R.array.nav_drawer_icons);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Init();
		View drawerView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		
		// to render text view of title correctly
		TextView titleView = (TextView)drawerView.findViewById(R.id.menuTitleID);
		Typeface myTypeface = Typeface.createFromAsset(getActivity().getAssets(), "Roboto Slab regular.ttf");
		titleView.setTypeface(myTypeface);
			
		recyclerView = (RecyclerView) drawerView.findViewById(R.id.drawerList);

		// getData runs here, after Init, because it queries theDb for the initial count.
		adapter = new NavigationDrawerAdapter(getActivity(), getData());
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new ClickListener() {
			@Override
			public void onClick(View view, int position) {
				// drawerListener and mDrawerLayout come from setDrawerListener and setUp, so both
				// must be called before the first tap.
				drawerListener.onDrawerItemSelected(view, position);
				// item 10 keeps the drawer open
				if (position != 10) {
					mDrawerLayout.closeDrawer(containerView);
				}
			}

			@Override
			public void onLongClick(View view, int position) {

			}
		}));
		
		// Sets the login entry's title as soon as the list exists, before the first resume.
		reloadLoginStatus();
		
		filter1 =  new IntentFilter("com.alrozo.reallife_exp.add_counter");
		
		return drawerView;
	}
	
	@Override
	public void onPause() {		
		// This mirrors the registration in onResume; the two calls must stay paired, because
		// unregisterReceiver throws for a receiver that is not registered.
		getActivity().unregisterReceiver(myReceiver);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		getActivity().registerReceiver(myReceiver, filter1);
		
		// Both the counter and the login entry are refreshed on every return to the screen, since
		// either may have changed while the fragment was paused.
		updateNavdrawerNotification();
		
		reloadLoginStatus();
		
		super.onResume();
	}
	
	/**
	 * Performs the same update as updateNavdrawerNotification but is reached from the broadcast; a
	 * count of 0 hides the badge while still storing the text "0".
	 */
	public void receiveNotificaiton() {
		int count = getNISCount();
		
		((NavDrawerItem)navDrawerItems.get(2)).setCount(String.valueOf(count));
		((NavDrawerItem)navDrawerItems.get(2)).setCounterVisibility((count != 0) ? true : false);
		
		adapter.notifyDataSetChanged();
	}
	
	private void updateNavdrawerNotification() {
		int count = getNISCount();
		
		((NavDrawerItem)navDrawerItems.get(2)).setCount(String.valueOf(count));
		((NavDrawerItem)navDrawerItems.get(2)).setCounterVisibility((count != 0) ? true : false);
		
		adapter.notifyDataSetChanged();
	}
	/**
	 * A user counts as logged in only when stored user info exists and its user ID is nonzero;
	 * otherwise entry 9 offers Login.
	 */
	public void reloadLoginStatus(){
		if (Utils.getUserInfoItem(getActivity())!=null && Utils.getUserInfoItem(getActivity()).getUserID()!= 0){
			((NavDrawerItem)navDrawerItems.get(9)).setTitle("Logout");
			((NavDrawerItem)navDrawerItems.get(9)).setIcon(R.drawable.menu_icon_logout);
		}else{
			((NavDrawerItem)navDrawerItems.get(9)).setTitle("Login");
			((NavDrawerItem)navDrawerItems.get(9)).setIcon(R.drawable.menu_icon_login);
		}
		adapter.notifyDataSetChanged();
	}
	public static interface ClickListener {
		public void onClick(View view, int position);

		public void onLongClick(View view, int position);
	}

	/**
	 * Turns raw touches on the list into tap and long-press callbacks, passing the adapter
	 * position of the row under the finger.
	 */
	public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

		private GestureDetector gestureDetector;
		private ClickListener clickListener;

		public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
			this.clickListener = clickListener;
			// Because onSingleTapUp returns true, gestureDetector.onTouchEvent reports true only
			// on the up event of a tap, and that gates onClick below; long presses arrive
			// separately through onLongPress.
			gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					return true;
				}

				@Override
				public void onLongPress(MotionEvent e) {
					View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
					if (child != null && clickListener != null) {
						clickListener.onLongClick(child, recyclerView.getChildPosition(child));
					}
				}
			});
		}

		@Override
		public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
			View child = rv.findChildViewUnder(e.getX(), e.getY());
			// Returning false never takes over the gesture, so scrolling and the rows' own touch
			// handling go on; touches that land outside any row are ignored.
			if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
				clickListener.onClick(child, rv.getChildPosition(child));
			}
			return false;
		}

		@Override
		public void onTouchEvent(RecyclerView rv, MotionEvent e) {
		}

		@Override
		public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

		}
	}

	public interface FragmentDrawerListener {
		public void onDrawerItemSelected(View view, int position);
	}

	/**
	 * containerView is the view that a tap closes, and the toggle keeps the toolbar icon in step
	 * with the drawer's open or closed state.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
		containerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.app_name, R.string.app_name) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				getActivity().invalidateOptionsMenu();
				// Opening the drawer queries the count again, so the badge is current even if no
				// broadcast arrived.
				updateNavdrawerNotification();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				
				getActivity().invalidateOptionsMenu();
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
				// when drawer slides, fade the toolbar
				toolbar.setAlpha(1 - slideOffset / 2);
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);
		
		// syncState is posted so it runs after the DrawerLayout has been laid out and has restored
		// its open or closed state.
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				mDrawerToggle.syncState();
			}
		});

	}
	
	/**
	 * Counts distinct sessions, not rows: two valid NISInfo rows with ScheduleTime at or before
	 * now and the same SessionDefID count as one. Rows must also join to a Pak row with the same
	 * UserID.
	 */
	public int getNISCount(){
		String qry = " Where isValid = 1 and ScheduleTime <= " +
		Utils.getCurrentTimestamp()+ " and p.UserID = n.UserID"; 
		int rowCount = theDb.getRowCount(" NISInfo as n, Pak as p ", " count(distinct(SessionDefID)) ", qry);
		
    	return rowCount;
	}

	/**
	 * The order is fixed: the third entry carries the count badge, shown only when the count is
	 * nonzero, and index 9 is later rewritten by reloadLoginStatus. The method also replaces the
	 * navDrawerItems field.
	 */
	public List<NavDrawerItem> getData() {
		List<NavDrawerItem> navDrawerItems = new ArrayList<NavDrawerItem>();

		// adding nav drawer items to array
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[0], navMenuIcons.getResourceId(0, -1)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[1], navMenuIcons.getResourceId(1, -1)));
		int count = getNISCount();
		if (count != 0) {
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[2], navMenuIcons.getResourceId(2, -1), true, String.valueOf(count)));
		} else {
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[2], navMenuIcons.getResourceId(2, -1), false, String.valueOf(count)));
		}
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[3], navMenuIcons.getResourceId(3, -1)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[4], navMenuIcons.getResourceId(4, -1)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[5], navMenuIcons.getResourceId(5, -1)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[6], navMenuIcons.getResourceId(6, -1)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[7], navMenuIcons.getResourceId(7, -1)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[8], navMenuIcons.getResourceId(8, -1)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[9], navMenuIcons.getResourceId(9, -1)));
		this.navDrawerItems = navDrawerItems;
		// The icon array is released after use, so each call to getData relies on onCreate having
		// obtained the array again.
		navMenuIcons.recycle();

		return navDrawerItems;
	}	

	/**
	 * Must be called before the first tap, since onClick calls the listener without a null check.
	 */
	public void setDrawerListener(FragmentDrawerListener listener) {
		this.drawerListener = listener;
	}
}
