/*
 * Shows every row of the Pak table as a list sorted by title, and opens
 * AllNotificationListActivity for the tapped pak. onCreate reads the tooltype extra and sets the
 * toolbar title from it. It then calls init to create the list, database handle and Gson, lets
 * loadAllDataFromDb fill pakItems, and only then builds the adapter over that list. A tap passes
 * the same tooltype on, together with the tapped item's PakID.
 */
package com.alrozo.reallife_exp.view.devactivity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.alrozo.reallife_exp.R;
import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.constant.DbConfig;
import com.alrozo.reallife_exp.customview.RealLifeExpActivity;
import com.alrozo.reallife_exp.model.PakItem;
import com.alrozo.reallife_exp.sql.SqliteDb;
import com.alrozo.reallife_exp.utils.CustonGson;
import com.alrozo.reallife_exp.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class DownloadedPakListActivity extends RealLifeExpActivity
{
	public TextView goToDownloadPakTxt;
	public int toolType;
	
	
	public SqliteDb theDb;
	public DownloadedPakAdapter downPakListAdapter;
	public ListView pakListView;
	public Toolbar mToolbar;
	public Gson gson;
	
	/**
	 * Filled once by loadAllDataFromDb. List positions index straight into it, which is how the
	 * click handler finds the tapped PakItem.
	 */
	public ArrayList pakItems;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_downloaded_pak_list);
		
		// Defaults to -1 when the extra is missing. Only 0, 1 and 2 get a specific title below;
		// any other value leaves the toolbar title as it was.
		toolType = getIntent().getIntExtra("tooltype", -1);

		
		//Toolbar
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Utils.applyFontForToolbarTitle(this, mToolbar);
		
		if (toolType == 0)
			getSupportActionBar().setTitle("Pak List For Nis");
		else if (toolType == 1)
			getSupportActionBar().setTitle("Pak List For Reminder");
		else if (toolType == 2)
			getSupportActionBar().setTitle("Pak List For NIS and Reminder Schedules");
			
		
		// Must run before loadAllDataFromDb, which needs theDb, gson and the pakItems list that
		// init creates.
		init();
		
		loadAllDataFromDb();
		
		downPakListAdapter = new DownloadedPakAdapter(this, pakItems);
		pakListView.setAdapter(downPakListAdapter);
		
		pakListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				PakItem pakItem = (PakItem)pakItems.get(position);
				
				Intent editIntent = new Intent(DownloadedPakListActivity.this, AllNotificationListActivity.class);
				editIntent.putExtra("tooltype", toolType);
				editIntent.putExtra("PakID", pakItem.getPakID());
				startActivity(editIntent);
			}
		});
	}
	
	private void init()
	{
		pakItems = new ArrayList();
		
		theDb = AppController.getsqliteDbInstance();
		gson = new CustonGson().create();
		
		Typeface roboto_regular = Typeface.createFromAsset(getAssets(), "Roboto Slab regular.ttf");
		
		goToDownloadPakTxt = (TextView)findViewById(R.id.noNotifAvailTxt);
		goToDownloadPakTxt.setTypeface(roboto_regular);
		
		pakListView = (ListView)findViewById(R.id.pak_listview);
	}
	
	private void loadAllDataFromDb()
	{
		//Select All Rows from Pak Table
		ArrayList<HashMap<String, String>> allRow = theDb.selectColumns("Pak", DbConfig.PakName, "", "", "");
		
		// Round-trips the row maps through JSON so Gson can map each column key onto the PakItem
		// field with the same serialized name.
		String json = gson.toJson(allRow);
		PakItem[] pakItemArray = gson.fromJson(json, PakItem[].class);
		List<PakItem> pakItemList = Arrays.asList(pakItemArray);
		// Case-insensitive title order puts "apple" before "Banana"; plain compareTo would put it
		// after, because uppercase letters sort first.
		Collections.sort(pakItemList, new Comparator() 
		{
			@Override
			public int compare(Object p1, Object p2)
			{
				return ((PakItem) p1).getPakTitle().compareToIgnoreCase(((PakItem) p2).getPakTitle());
			}
		});

		// Sorting the fixed-size Arrays.asList view works because sort only sets elements in
		// place; the sorted items are then appended to pakItems.
		pakItems.addAll(pakItemList);
		
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if (id == android.R.id.home)
		{
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
