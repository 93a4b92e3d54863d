/*
 * Developer tools menu screen that fills a list with five fixed tool entries and opens a detail
 * screen for the tapped one. onCreate makes the toolbar the action bar with an Up button. It then
 * runs init to find the views and create the list, runs loadAllDataFromDb to add the entries, and
 * attaches the adapter. A tap picks the target activity by row position and passes the entry's id
 * as the "tooltype" extra, while the Up button goes back.
 */
package com.alrozo.reallife_exp.view.devactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.alrozo.reallife_exp.R;
import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.customview.RealLifeExpActivity;
import com.alrozo.reallife_exp.model.MenuToolItem;
import com.alrozo.reallife_exp.sql.SqliteDb;
import com.alrozo.reallife_exp.utils.CustonGson;
import com.alrozo.reallife_exp.utils.Utils;

import java.util.ArrayList;

public class DevMenuToolActiivty extends RealLifeExpActivity {

    public Gson gson;
    public ListView devMenuListView;
    public TextView goToDownloadPakTxt;
    public ArrayList menuToolItems;
    public DevMenuToolAdapter devMenuToolAListAdapter;
    public SqliteDb theDb;

    public Toolbar mToolbar;

    /**
     * Must run before loadAllDataFromDb, which adds to the list created here.
     */
    private void init()
    {
        menuToolItems = new ArrayList();
        theDb = AppController.getsqliteDbInstance();
        CustonGson cgson = new CustonGson();
        gson = cgson.create();

        goToDownloadPakTxt = (TextView)findViewById(R.id.noNotifAvailTxt);
        devMenuListView = (ListView)findViewById(R.id.dev_menu_tool_listview);
    }

    /**
     * Adds fixed entries without reading theDb. Each id equals its position in the list, which the
     * click handler depends on when it routes by position and sends the id.
     */
    private void loadAllDataFromDb()
    {
        menuToolItems.add(new MenuToolItem(0, "NIS Schedules For a Single Pak Using Mobile DB"));
        menuToolItems.add(new MenuToolItem(1, "Reminder Schedules For a Single Pak Using Mobile DB"));
        menuToolItems.add(new MenuToolItem(2, "Current NIS and Reminder Schedules For All Pak in OS (64 Maximum)"));
        menuToolItems.add(new MenuToolItem(3, "Push Notification Data"));
        menuToolItems.add(new MenuToolItem(4, "PRP Image Upload Info"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_menu_tool_list);
        // Find the toolbar view inside the activity layout
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        // Note: Make sure the toolbar exists in the activity and is not null
        setSupportActionBar(mToolbar);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();

        // Enable the Up button
        ab.setDisplayHomeAsUpEnabled(true);
        Utils.applyFontForToolbarTitle(this, mToolbar);
        init();
        loadAllDataFromDb();

        devMenuToolAListAdapter = new DevMenuToolAdapter(this, menuToolItems);
        devMenuListView.setAdapter(devMenuToolAListAdapter);



        devMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 2 opens AllNotificationListActivity, rows 3 and 4 open PushDataListActivity,
                // and every other row opens DownloadedPakListActivity. The id goes out as the
                // tooltype extra, so rows that share a target screen still send distinct values;
                // row 4, for example, sends 4.
                MenuToolItem menuToolItem = (MenuToolItem) menuToolItems.get(position);
                Intent intents;
                if(position == 2){
                    intents = new Intent(DevMenuToolActiivty.this, AllNotificationListActivity.class);

                }
                else if(position == 3 || position == 4)
                {
                    intents = new Intent(DevMenuToolActiivty.this, PushDataListActivity.class);
                }
                else {
                    intents = new Intent(DevMenuToolActiivty.this, DownloadedPakListActivity.class);
                }
                intents.putExtra("tooltype", menuToolItem.getId());
                DevMenuToolActiivty.this.startActivity(intents);


            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar's Up button acts as Back.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
