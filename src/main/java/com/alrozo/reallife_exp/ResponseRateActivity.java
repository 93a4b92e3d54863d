/*
 * Shows completion statistics for one pak's sessions of a single session type, read from the
 * shared SQLite database. onCreate reads the pak, download and type from the intent, builds the
 * views and list adapter in init, adjusts the header by type, then runs both calculations through
 * refreashingView. The header figure is a response rate for Notif-Init and a plain count
 * otherwise, and the list gives a per-session value. For Notif-Init a broadcast receiver,
 * registered in onResume and removed in onPause, reruns the calculations whenever the add_counter
 * action arrives.
 */
package com.alrozo.reallife_exp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alrozo.reallife_exp.alertbanner.AlertDialogForAnything;
import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.customview.RealLifeExpActivity;
import com.alrozo.reallife_exp.model.SessResponseRateItem;
import com.alrozo.reallife_exp.sql.SqliteDb;
import com.alrozo.reallife_exp.utils.Utils;
import com.alrozo.reallife_exp.view.adapter.SessResponseRateListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ResponseRateActivity extends RealLifeExpActivity {
    public int pakID;
    public SqliteDb theDb;
    public String pakTitle = "";

    public SessResponseRateListAdapter sessResponseRateListAdapter;

    public ListView sessResponseRateListView;
    public TextView pakTitleTxt, sessCompleteRateTxt, completedResTxt, totResTxt, ofTxt, noNotifAvailTxt;

    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place rather
     * than replaced.
     */
    public ArrayList sessResponseRateItems;

    public ImageView iconSessTyprIv;

    /**
     * Points at the most recent query result rows, after rows without a session name have been
     * removed.
     */
    public ArrayList sessiondefHashmapList;

    public String SessDefType = "";

    public int showResponseRate, downloadNo, isRTL;

    public IntentFilter filter1;

    private final BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the add_counter action recomputes both figures, using a fresh timestamp.
            if (intent.getAction().equalsIgnoreCase("com.alrozo.reallife_exp.add_counter")) {
                refreashingView();
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_response_stat);

        pakID = getIntent().getIntExtra("PakID", -1);
        pakTitle = getIntent().getStringExtra("PakTitle");
        showResponseRate = getIntent().getIntExtra("ShowResponseRate", -1);
        // The type must be present, since filteringView, the menu handler and the lifecycle
        // methods all call equals on it.
        SessDefType = getIntent().getStringExtra("SessDefType");
        downloadNo = getIntent().getIntExtra("DownloadNo", -1);

        isRTL = getIntent().getIntExtra("isRTL", 0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Sessions Completed");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Utils.applyFontForToolbarTitle(this, toolbar);

        init();
        // The argument matches the field, and the method reads the SessDefType field directly.
        filteringView(SessDefType);

        pakTitleTxt.setText("Sessions Completed For " + pakTitle);

        refreashingView();

    }

    private void filteringView(String sessType) {

        // User-Init shows only a count, so the "x of y" parts are hidden; a type other than the
        // two named leaves the header unchanged.
        if (SessDefType.equals("User-Init")) {
            iconSessTyprIv.setImageResource(R.drawable.uis_head);

            completedResTxt.setVisibility(View.GONE);
            totResTxt.setVisibility(View.GONE);
            ofTxt.setVisibility(View.GONE); // Of text

        } else if (SessDefType.equals("Notif-Init")) {

            iconSessTyprIv.setImageResource(R.drawable.nis_head);
        }

    }

    private void init() {

        theDb = AppController.getsqliteDbInstance();

        filter1 = new IntentFilter("com.alrozo.reallife_exp.add_counter");

        Typeface typeface_regular = Typeface.createFromAsset(getAssets(), "Roboto regular.ttf");
        Typeface typeface_medium = Typeface.createFromAsset(getAssets(), "Roboto medium.ttf");
        Typeface typeface_sloab_light = Typeface.createFromAsset(getAssets(), "Roboto Slab light.ttf");

        iconSessTyprIv = (ImageView) findViewById(R.id.sessTYpeIconImg);
        pakTitleTxt = (TextView) findViewById(R.id.pakNameTitleTxt);
        pakTitleTxt.setTypeface(typeface_regular);

        sessCompleteRateTxt = (TextView) findViewById(R.id.persRespndTxt);
        sessCompleteRateTxt.setTypeface(typeface_medium);

        completedResTxt = (TextView) findViewById(R.id.countResTxt);
        completedResTxt.setTypeface(typeface_regular);

        totResTxt = (TextView) findViewById(R.id.totSessTxt);
        ofTxt = (TextView) findViewById(R.id.ofTxt);

        noNotifAvailTxt = (TextView) findViewById(R.id.noNotifAvailTxt);
        noNotifAvailTxt.setTypeface(typeface_sloab_light);

        sessiondefHashmapList = new ArrayList<HashMap<String, String>>();
        sessResponseRateItems = new ArrayList<SessResponseRateItem>();

        sessResponseRateListView = (ListView) findViewById(R.id.session_listview);

        sessResponseRateListAdapter = new SessResponseRateListAdapter(this, sessResponseRateItems, SessDefType, isRTL);

        sessResponseRateListView.setAdapter(sessResponseRateListAdapter);
        sessResponseRateListView.setEmptyView(noNotifAvailTxt);
    }

    private void calculateResponsePercentage(final int currentTime) {
        String colName = "ResponseID";

        // Completed responses whose session definition belongs to this pak, limited to the given
        // download and session type.
        String andConditionString = " where SessionDefID in " +
                "(select SessionDefID from SessionDef" +
                " where PakID = " + pakID + ")" + " and DownloadNo = " + downloadNo +
                " and SessDefType = '" + SessDefType + "'" + " and IsComplete = 1";

        ArrayList<HashMap<String, String>> nistNoList = theDb.selectColumns("SessionResponse", new String[]{"count(" + colName + ")"}, andConditionString, "", "");
        // A count query yields a single row, so only index 0 is read.
        int noOfRes = Utils.checkInteger(nistNoList.get(0).get("count(" + colName + ")"));

        if (SessDefType.equals("Notif-Init")) {

            andConditionString = " Where n.ScheduleTime <= " + currentTime + " and " +
                    "p.PakID = " + pakID + " and p.PakID" +
                    " = n.PakID and p.DownloadNo = n.DownloadNo";
            // Notifications for this pak whose schedule time has passed, matched to the Pak row on
            // download number, form the denominator.
            int noOfSessDelivered = theDb.getRowCount("NISInfo as n, Pak as p", "count(NISInfoID)", andConditionString);

            long rate = 0;

            // With nothing delivered yet the rate stays 0 instead of dividing by zero; 7 completed
            // of 9 delivered gives 700 / 9.0 = 77.8, rounded to 78%.
            if (noOfSessDelivered > 0) {
                rate = Math.round(noOfRes * 100 / (float) noOfSessDelivered);
            }

            sessCompleteRateTxt.setText(rate + "%");

            completedResTxt.setText(noOfRes + "");
            totResTxt.setText(noOfSessDelivered + "");
        } else {

            // User-Init sessions have no delivered total, so the raw completed count is shown
            // instead of a percentage.
            sessCompleteRateTxt.setText(noOfRes + "");
        }
    }

    private void refreashingView() {

        // Both calculations share one timestamp, so the header and the list use the same cutoff.
        int currentTimeStamp = Utils.getCurrentTimestamp();

        calculateResponsePercentage(currentTimeStamp);
        calculateSessionPercentage(currentTimeStamp);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notfications_activity, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.about_menu) {

            String message = "";

            if (SessDefType.equals("User-Init")) {
                message = "Response statistics reflect the number of completed UIS sessions for a LifePak. If all prompts within a UIS session are not completed, that session will not be included in the count.";

            } else {
                message = "Response rate = number of completed notification sessions ÷ total notifications delivered. If all prompts within a NIS session are not completed, that session will not be considered complete.";

            }

            Boolean computeButton = false;
            AlertDialogForAnything.showAlertDialogWhenComplte(this, "Information", message, computeButton);
            return true;
        }else if(id == android.R.id.home){

            // Home behaves the same as the back button.
            onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration uses the same condition as onPause, and SessDefType does not change after
        // onCreate, so each unregister matches a register; unregistering a receiver that was never
        // registered would throw.
        if (SessDefType.equals("Notif-Init")) {

            registerReceiver(myReceiver, filter1);

        }

    }

    /**
     * Rebuilds the per-session list from a grouped query, then notifies the adapter.
     */
    public void calculateSessionPercentage(final int currentTime) {
        sessResponseRateItems.clear();

        ArrayList<HashMap<String, String>> pakList;

        String colName[];

        String tableName = "SessionDef";
        String andConditionString;
        String groupBy;

        if (SessDefType.equals("Notif-Init")) {

            // The left join keeps delivered notifications with no response, so they count in the
            // denominator; 3 complete of 4 delivered gives 75.0. With no matched responses the sum
            // would be null, so the case returns 0.
            colName = new String[]{"s.SessDefName", " case when count(sr.IsComplete) = 0 then 0 else sum(sr.IsComplete) * 100.00 / count(NISInfoID) end as SessionCount"};

            andConditionString = " Where n.PakID = " + pakID + " and n.ScheduleTime <= " +
                    currentTime;

            tableName = "[NISInfo] as n inner join [SessionDef] as s on (n.SessionDefID" +
                    " = s.SessionDefID) left join " +
                    "[SessionResponse] as sr on (n.UserID = sr.UserID" +
                    " and n.DownloadNo = sr.DownloadNo" +
                    " and n.SessionDefID = sr.SessionDefID" +
                    " and n.NISInstanceNo = sr.NISInstanceNo)";

            // One row per session definition, ordered by name and then by value.
            groupBy =  " group by n.SessionDefID" +
                    " order by s.SessDefName, SessionCount";



        } else {

            // Other types read the stored completed-instance count of each definition whose start
            // date has passed.
            colName = new String[]{"SessDefName", "CompletedInstance as SessionCount"};

            andConditionString = " Where PakID=" + pakID + " and SessDefType = '" + SessDefType + "' and StartDate <= " + currentTime;

            groupBy =  " group by SessionDefID order by SessDefName, SessionCount";

        }

        pakList = theDb.selectColumns(tableName, colName, andConditionString, "", groupBy);
        // Both names now refer to the same list, so rows removed below also disappear from the
        // field.
        sessiondefHashmapList = pakList;

        // Walking backwards lets remove(i) drop a row without shifting rows not yet visited. Each
        // item is inserted at the front, so the list keeps the query's ORDER BY.
        for (int i = pakList.size() - 1; i >= 0; i--) {

            // Walking backwards lets remove(i) drop a row without shifting rows not yet visited,
            // and rows lacking a session name are skipped.
            String title = pakList.get(i).get(colName[0]);

            if (title == null) {
                pakList.remove(i);
                continue;
            }
            // session name and its rounded completion value

            int completion = Math.round(Utils.checkFloat(pakList.get(i).get(colName[1])));

            // Fractional percentages round to the nearest whole number, for example 66.67 becomes
            // 67.
            SessResponseRateItem sessResponseRateItem = new SessResponseRateItem(pakList.get(i).get(colName[0]), completion);

            sessResponseRateItems.add(0, sessResponseRateItem);

        }

        // Because the adapter holds sessResponseRateItems itself, this redraws the rebuilt rows.
        sessResponseRateListAdapter.notifyDataSetChanged();

    }

    @Override
    public void onPause() {

        // Mirrors onResume so the receiver is only removed when it was added.
        if (SessDefType.equals("Notif-Init")) {
            unregisterReceiver(myReceiver);

        }

        super.onPause();

    }
}
