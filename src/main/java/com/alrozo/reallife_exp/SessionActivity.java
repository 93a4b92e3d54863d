/*
 * Lists the session definitions of one pak, given by intent extras, and lets the user open a
 * session's prompts. The SessDefType extra picks the data path. For "User-Init" it queries session
 * definitions whose life-type window holds now. For "Notif-Init" it lists sessions with valid,
 * already-due notification records and, while resumed, listens for a broadcast that rebuilds the
 * list. Every onResume rebuilds the list through refreashPage, which also resets the tap guard
 * and, when enabled, recomputes the count or rate shown in the top layout.
 */
package com.alrozo.reallife_exp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alrozo.reallife_exp.alertbanner.AlertDialogForAnything;
import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.constant.Constants;
import com.alrozo.reallife_exp.constant.DbConfig;
import com.alrozo.reallife_exp.customview.RealLifeExpActivity;
import com.alrozo.reallife_exp.manager.NotificationManager;
import com.alrozo.reallife_exp.model.PromptItem;
import com.alrozo.reallife_exp.model.SessionDefItem;
import com.alrozo.reallife_exp.sql.SqliteDb;
import com.alrozo.reallife_exp.utils.Utils;
import com.alrozo.reallife_exp.view.adapter.SessionLlistAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SessionActivity extends RealLifeExpActivity {
    public Toolbar mToolbar;
    public int pakID;
    public int isRTL;
    public int showResponseRate;
    public String PakTitle;
    public String SessDefType;
    public String[] selectColumnsSessDef;
    public int downloadNo;
    /**
     * Raw query rows, each a map from selected column name to string value; both populate methods
     * overwrite it.
     */
    public ArrayList wordList;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place so the adapter
     * keeps the same reference, and notifyDataSetChanged must follow each change.
     */
    public ArrayList sessionDefItems;
    public ListView sessionListView;
    public SessionLlistAdapter sessionListAdapter;
    public SqliteDb theDb;
    public NotificationManager notifManager;
    public IntentFilter filter1;
    public RelativeLayout respRateLayout;
    /**
     * Session definition ID opened by the last accepted tap, or -999 when none; another tap on the
     * same ID is ignored until refreashPage resets it.
     */
    public int tappedSessionDefID;
    public TextView sessCompleteRateTxt;
    public TextView sessionCompleteTxt;
    public TextView noNotifAvailTxt;
    /**
     * Uptime in milliseconds of the last accepted list tap, used to drop taps less than a second
     * apart.
     */
    private long mLastClickTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_listview);

        tappedSessionDefID = -999;
        PakTitle = getIntent().getStringExtra("PakTitle");
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(PakTitle);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utils.applyFontForToolbarTitle(this, mToolbar);
        // Missing extras fall back to -1 (0 for isRTL); a PakID of -1 leaves the list and the rate
        // layout without click handlers below.
        pakID = getIntent().getIntExtra("PakID", -1);
        // Read with no default and dereferenced a few lines down, so callers must always supply
        // SessDefType.
        SessDefType = getIntent().getStringExtra("SessDefType");
        showResponseRate = getIntent().getIntExtra("ShowResponseRate", -1);
        downloadNo = getIntent().getIntExtra("DownloadNo", -1);
        isRTL = getIntent().getIntExtra("isRTL", 0);

        respRateLayout = (RelativeLayout) findViewById(R.id.responseRateLayout);

        Typeface responseStatusTypeface = Typeface.createFromAsset(this.getAssets(), "Roboto regular.ttf");
        Typeface typeface = Typeface.createFromAsset(this.getAssets(), "Roboto Slab light.ttf");
        sessionCompleteTxt = (TextView) findViewById(R.id.responseRateStatus);
        sessionCompleteTxt.setTypeface(responseStatusTypeface);

        sessCompleteRateTxt = (TextView) findViewById(R.id.responseRateTxt);
        sessCompleteRateTxt.setTypeface(responseStatusTypeface);

        noNotifAvailTxt = (TextView) findViewById(R.id.noNotifAvailTxt);
        noNotifAvailTxt.setTypeface(typeface);
        String noNotifAvilText = "No available sessions";
        if (SessDefType.equals("Notif-Init")) {
            noNotifAvilText = "You currently have no notifications";
        }
        noNotifAvailTxt.setText(noNotifAvilText);

        // The database and notification manager come from AppController; the manager is pointed at
        // this activity before any of its methods are called here.
        theDb = AppController.getsqliteDbInstance();
        notifManager = AppController.getNotifManagerInstance();
        notifManager.setContext(SessionActivity.this);
        sessionDefItems = new ArrayList();

        sessionListView = (ListView) findViewById(R.id.session_listview);
        sessionListAdapter = new SessionLlistAdapter(this, sessionDefItems, isRTL);
        sessionListView.setAdapter(sessionListAdapter);
        // The list shows noNotifAvailTxt in its place whenever sessionDefItems is empty.
        sessionListView.setEmptyView(noNotifAvailTxt);

        if (pakID != -1) {
            // Clone the shared column list so prefixing leaves DbConfig.SessionDefName unchanged,
            // then prefix each name with the SessionDef alias "s." used by both join queries; rows
            // are later read back by these same prefixed names.
            selectColumnsSessDef = DbConfig.SessionDefName.clone();
            for (int i = 0; i < selectColumnsSessDef.length; i++) {
                selectColumnsSessDef[i] = "s." + selectColumnsSessDef[i];
            }

            sessionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View clickedView, int position,
                                        long id) {

                    // ignore taps within one second of the previous one
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();

                    noNotifAvailTxt.setText("");
                    SessionDefItem sessItem = (SessionDefItem) sessionDefItems.get(position);
                    // Opening a notification session consumes it: its reminders are deleted, every
                    // valid NISInfo row for it that is already due is set to isValid = 0 so
                    // populateNISWithTime no longer returns it, and it is removed from the list,
                    // which triggers a reload.
                    if (SessDefType.equals("Notif-Init")) {
                        notifManager.deleteRemindersWithSessionDefID(sessItem.getSessionDefID());

                        String[] updateColName = {"isValid"};
                        String[] updateValues = {"0"};
                        String whereEmPak = " Where ScheduleTime <= "
                                + Utils.getCurrentTimestamp() + " and SessionDefID = "
                                + sessItem.getSessionDefID() + " and isValid = 1";
                        theDb.updateRecordIntoTable("NISInfo", updateColName, updateValues,
                                whereEmPak);

                        removeNotificationSession(sessItem.getSessionDefID());
                    }

                    // In Notif-Init mode the reload above has just reset tappedSessionDefID to
                    // -999, so a consumed notification always gets here; in User-Init mode a
                    // repeat tap on the same session is skipped until the next refresh.
                    if (tappedSessionDefID != sessItem.getSessionDefID()) {
                        tappedSessionDefID = sessItem.getSessionDefID();
                        SqliteDb db = AppController.getsqliteDbInstance();
                        ArrayList<PromptItem> listofPrompList = db
                                .getPromptDataOfSessionDef(SessionActivity.this,
                                        sessItem.getSessionDefID());

                        // The prompt screen only starts when the session has at least one prompt;
                        // the tap is recorded in tappedSessionDefID either way.
                        if (listofPrompList.size() > 0) {
                            Intent i = new Intent(SessionActivity.this, PromptViewActivity.class);
                            i.putExtra("SessionDefID", sessItem.getSessionDefID());
                            i.putParcelableArrayListExtra("PromptItemList", listofPrompList);
                            startActivity(i);
                        }
                    }
                }
            });

            // Passes every pak extra this screen received on to the response rate screen.
            respRateLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(SessionActivity.this, ResponseRateActivity.class);
                    i.putExtra("PakID", pakID);
                    i.putExtra("PakTitle", PakTitle);
                    i.putExtra("ShowResponseRate",showResponseRate);
                    i.putExtra("SessDefType",SessDefType);
                    i.putExtra("DownloadNo",downloadNo);
                    i.putExtra("isRTL",isRTL);
                    startActivity(i);
                }
            });
        }

        // The action myReceiver checks for; the filter is registered in onResume only in
        // Notif-Init mode.
        filter1 = new IntentFilter("com.alrozo.reallife_exp.add_counter");
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Unregisters under the same condition that onResume registers, so the receiver is only
        // removed when it was added.
        if (SessDefType.equals("Notif-Init")) {
            unregisterReceiver(myReceiver);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list from the database on every return, so changes made on other screens
        // show up here.
        refreashPage();

        if (SessDefType.equals("Notif-Init")) {
            registerReceiver(myReceiver, filter1);
            noNotifAvailTxt.setText("You currently have no notifications");
        } else {
            noNotifAvailTxt.setText("No available sessions");
        }

        // A shared flag that other screens can set to close this activity on resume; it is cleared
        // here so later resumes are not affected.
        if (Constants.isFinish) {
            finish();
            Constants.isFinish = false;
        }
        Utils.removeAllShownNotificationFromNotificationBar(SessionActivity.this);

        // force update
        if (AppController.isForceUpDateDialogShow && AppController.forceUpdateErrorJsonObject != null)
            AlertDialogForAnything.checkingForceUpdate(this, AppController.forceUpdateErrorJsonObject);

        // Cleared on every resume, whether the dialog was shown or not.
        AppController.isForceUpDateDialogShow = false;
    }

    /**
     * Builds the User-Init list for one timestamp. It includes sessions of this pak with life type
     * sameAsPak, dateRange or limitOnDay whose StartDate <= timestamp and whose EndDate >=
     * timestamp or is 0. It also includes limitOnRange sessions where SchedRangeFrom <= the total
     * CompletedInstance over the pak's User-Init sessions < SchedRangeTo. For example, with a
     * range of 2 to 5, totals from 2 to 4 show the session and 5 hides it.
     */
    private void populateUISWithTime(int timestamp) {
        sessionDefItems.clear();
        String whereEmPak = " Where p.PakID = " + pakID
                + " and p.PakID = s.PakID and SessDefType = 'User-Init' and (((SessLifeType = 'sameAsPak' or SessLifeType = 'dateRange' or SessLifeType = 'limitOnDay' ) and (s.StartDate <= "
                + timestamp
                + ") and (s.EndDate >= "
                + timestamp
                + " or s.EndDate = 0)) or  (SessLifeType = 'limitOnRange' and s.SchedRangeFrom <= (select sum(CompletedInstance) from SessionDef where PakID = "
                + pakID
                + " and SessDefType = 'User-Init') and  (select sum(CompletedInstance) from SessionDef where PakID = "
                + pakID + " and SessDefType = 'User-Init') < s.SchedRangeTo))";

        // Rows come back ordered by SessDefSeq, and the list keeps that order.
        wordList = theDb.selectColumns("Pak as p,SessionDef as s",
                selectColumnsSessDef, whereEmPak, "", " order by SessDefSeq ");

        // Each row maps to a SessionDefItem from its first 22 selected columns in order. Indexes
        // 2, 3, 5, 9 and 11 pass through as strings; all others go through Integer.parseInt, which
        // throws NumberFormatException on a null or non-numeric value.
        for (int i = 0; i < wordList.size(); i++) {
            SessionDefItem item = new SessionDefItem(Integer
                    .parseInt(((HashMap<String, String>) wordList.get(i))
                            .get(selectColumnsSessDef[0])), Integer
                    .parseInt(((HashMap<String, String>) wordList.get(i))
                            .get(selectColumnsSessDef[1])),
                    ((HashMap<String, String>) wordList.get(i)).get(selectColumnsSessDef[2]),
                    ((HashMap<String, String>) wordList.get(i)).get(selectColumnsSessDef[3]),
                    Integer.parseInt(((HashMap<String, String>) wordList.get(i))
                            .get(selectColumnsSessDef[4])),
                    ((HashMap<String, String>) wordList.get(i)).get(selectColumnsSessDef[5]),
                    Integer.parseInt(((HashMap<String, String>) wordList.get(i))
                            .get(selectColumnsSessDef[6])), Integer
                    .parseInt(((HashMap<String, String>) wordList.get(i))
                            .get(selectColumnsSessDef[7])),
                    Integer.parseInt(((HashMap<String, String>) wordList.get(i))
                            .get(selectColumnsSessDef[8])),
                    ((HashMap<String, String>) wordList.get(i)).get(selectColumnsSessDef[9]),
                    Integer.parseInt(((HashMap<String, String>) wordList.get(i))
                            .get(selectColumnsSessDef[10])),
                    ((HashMap<String, String>) wordList.get(i)).get(selectColumnsSessDef[11]),
                    Integer.parseInt(((HashMap<String, String>) wordList.get(i))
                            .get(selectColumnsSessDef[12])), Integer
                    .parseInt(((HashMap<String, String>) wordList.get(i))
                            .get(selectColumnsSessDef[13])),
                    Integer.parseInt(((HashMap<String, String>) wordList.get(i))
                            .get(selectColumnsSessDef[14])), Integer
                    .parseInt(((HashMap<String, String>) wordList.get(i))
                            .get(selectColumnsSessDef[15])),
                    Integer.parseInt(((HashMap<String, String>) wordList.get(i))
                            .get(selectColumnsSessDef[16])), Integer
                    .parseInt(((HashMap<String, String>) wordList.get(i))
                            .get(selectColumnsSessDef[17])),
                    Integer.parseInt(((HashMap<String, String>) wordList.get(i))
                            .get(selectColumnsSessDef[18])), Integer
                    .parseInt(((HashMap<String, String>) wordList.get(i))
                            .get(selectColumnsSessDef[19])),
                    Integer.parseInt(((HashMap<String, String>) wordList.get(i))
                            .get(selectColumnsSessDef[20])), Integer
                    .parseInt(((HashMap<String, String>) wordList.get(i))
                            .get(selectColumnsSessDef[21])));
            sessionDefItems.add(item);
        }
        // Redraws after the in-place refill.
        sessionListAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the Notif-Init list in two steps. First it takes one row per session with valid
     * NISInfo records due by timestamp, holding its latest due ScheduleTime, oldest first. Then,
     * for each row, it joins the SessionDef with the NISInfo record at exactly that time. Example:
     * session 7 has records at 100 and 300 and session 9 at 200; with timestamp 250 the list is 7
     * (from 100) then 9, and the record at 300 is not yet due.
     */
    public void populateNISWithTime(int timestamp) {
        sessionDefItems.clear();
        String[] selectCol = {"SessionDefID", "max(ScheduleTime) as MaxScheduleTime"};
        String whereEmNIS = " Where PakID = " + pakID + " and ScheduleTime <= " + timestamp
                + " and IsValid = 1";
        ArrayList<HashMap<String, String>> resArray = theDb.selectColumns("NISInfo",
                selectCol, whereEmNIS, "", " group by SessionDefID order by MaxScheduleTime ASC ");

        for (int i = 0; i < resArray.size(); i++) {

            int sessDefID = Utils.checkInteger(resArray.get(i).get(selectCol[0]));
            int maxSchedTime = Utils.checkInteger(resArray.get(i).get(selectCol[1]));

            // If several valid records of the session share that ScheduleTime, the join returns
            // one row for each, and each becomes its own list entry.
            String whereForSessDef = " Where s.SessionDefID = n.SessionDefID and isValid = 1 "
                    + "and s.PakID = " + pakID + " and ScheduleTime = " + maxSchedTime
                    + " and s.SessionDefID = " + sessDefID;

            wordList = theDb.selectColumns("SessionDef as s, NISInfo as n",
                    selectColumnsSessDef, whereForSessDef, "", "");

            for (int j = 0; j < wordList.size(); j++) {

                // Same 22-column mapping as in populateUISWithTime.
                SessionDefItem item = new SessionDefItem(Integer
                        .parseInt(((HashMap<String, String>) wordList.get(j))
                                .get(selectColumnsSessDef[0])), Integer
                        .parseInt(((HashMap<String, String>) wordList.get(j))
                                .get(selectColumnsSessDef[1])),
                        ((HashMap<String, String>) wordList.get(j)).get(selectColumnsSessDef[2]),
                        ((HashMap<String, String>) wordList.get(j)).get(selectColumnsSessDef[3]),
                        Integer.parseInt(((HashMap<String, String>) wordList.get(j))
                                .get(selectColumnsSessDef[4])),
                        ((HashMap<String, String>) wordList.get(j)).get(selectColumnsSessDef[5]),
                        Integer.parseInt(((HashMap<String, String>) wordList.get(j))
                                .get(selectColumnsSessDef[6])), Integer
                        .parseInt(((HashMap<String, String>) wordList.get(j))
                                .get(selectColumnsSessDef[7])),
                        Integer.parseInt(((HashMap<String, String>) wordList.get(j))
                                .get(selectColumnsSessDef[8])), ((HashMap<String, String>) wordList.get(j))
                        .get(selectColumnsSessDef[9]), Integer.parseInt(((HashMap<String, String>) wordList
                        .get(j)).get(selectColumnsSessDef[10])),
                        ((HashMap<String, String>) wordList.get(j)).get(selectColumnsSessDef[11]),
                        Integer.parseInt(((HashMap<String, String>) wordList.get(j))
                                .get(selectColumnsSessDef[12])), Integer
                        .parseInt(((HashMap<String, String>) wordList.get(j))
                                .get(selectColumnsSessDef[13])),
                        Integer.parseInt(((HashMap<String, String>) wordList.get(j))
                                .get(selectColumnsSessDef[14])), Integer
                        .parseInt(((HashMap<String, String>) wordList.get(j))
                                .get(selectColumnsSessDef[15])),
                        Integer.parseInt(((HashMap<String, String>) wordList.get(j))
                                .get(selectColumnsSessDef[16])), Integer
                        .parseInt(((HashMap<String, String>) wordList.get(j))
                                .get(selectColumnsSessDef[17])),
                        Integer.parseInt(((HashMap<String, String>) wordList.get(j))
                                .get(selectColumnsSessDef[18])), Integer
                        .parseInt(((HashMap<String, String>) wordList.get(j))
                                .get(selectColumnsSessDef[19])),
                        Integer.parseInt(((HashMap<String, String>) wordList.get(j))
                                .get(selectColumnsSessDef[20])), Integer
                        .parseInt(((HashMap<String, String>) wordList.get(j))
                                .get(selectColumnsSessDef[21])));

                sessionDefItems.add(item);
            }
        }

        sessionListAdapter.notifyDataSetChanged();

    }

    /**
     * Walks the list backwards so removing index i does not shift entries still to be checked;
     * every entry with the ID is dropped.
     */
    public void removeNotificationSession(int sessDefID) {
        boolean isFound = false;

        for (int i = sessionDefItems.size() - 1; i >= 0; i--) {
            SessionDefItem sessItem = ((SessionDefItem) sessionDefItems.get(i));
            if (sessItem.getSessionDefID() == sessDefID) {
                sessionDefItems.remove(i);
                isFound = true;
            }
        }

        // Only when something was removed is the list reloaded from the database, which also
        // recomputes the rate and resets the tap guard.
        if (isFound == true) {
            refreashPage();
        }
    }

    /**
     * Recomputes the screen for the current time: picks the query and label by SessDefType. In
     * Notif-Init mode the notification manager first drops timed-out notifications for the pak.
     * Any other SessDefType leaves the list as it was.
     */
    private void refreashPage() {
        int timestamp = Utils.getCurrentTimestamp();

        if (SessDefType.equals("User-Init")) {
            sessionCompleteTxt.setText("Sessions Completed");
            populateUISWithTime(timestamp);
        } else if (SessDefType.equals("Notif-Init")) {
            sessionCompleteTxt.setText("Response Rate");
            notifManager.removeTimedOutNotificationWithPakID(pakID);
            populateNISWithTime(timestamp);
        }

        // Clearing the tap guard after every reload lets any session be opened again.
        tappedSessionDefID = -999;

        // A ShowResponseRate of 0 hides the summary; any other value, including the -1 default,
        // shows it.
        if (showResponseRate != 0) {
            calculateResponsePercentage(timestamp);
            respRateLayout.setVisibility(View.VISIBLE);
        } else {
            respRateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Counts completed SessionResponse rows for this pak's session definitions with the same
     * DownloadNo and SessDefType. In Notif-Init mode it divides by this pak's NISInfo rows
     * scheduled by timestamp under the pak's DownloadNo and shows a rounded percentage: 3 of 8
     * gives 3 * 100 / 8 = 37.5, shown as 38%. In User-Init mode it shows the raw count.
     */
    private void calculateResponsePercentage(int timestamp) {
        int sessResCount = 0;
        int totalCount = 0;

        // Find responseCount
        String[] select = {"count(ResponseID)"};
        String whereEm = " where SessionDefID in (select SessionDefID from SessionDef where PakID = "
                + pakID
                + ") and DownloadNo = "
                + downloadNo
                + " and SessDefType = '" + SessDefType + "' and IsComplete = 1";
        ArrayList<HashMap<String, String>> resArray = theDb.selectColumns("SessionResponse", select, whereEm, "", "");
        // A count query returns a single row, so only index 0 is read.
        sessResCount = Utils.checkInteger(resArray.get(0).get(select[0]));

        //Find totalCount
        if (SessDefType.equals("Notif-Init")) {
            // NOTIF
            String[] column = {"count(NISInfoID)"};
            String whereEmNIS = " Where n.ScheduleTime <= "
                    + timestamp
                    + " and p.PakID = " + pakID + " and p.PakID = n.PakID and p.DownloadNo = n.DownloadNo";
            totalCount = theDb.getRowCount("NISInfo as n, Pak as p", column[0], whereEmNIS);

            long percentage = 0;
            // With nothing scheduled yet, the rate stays 0% instead of dividing by zero.
            if (totalCount > 0) {
                percentage = Math.round(sessResCount * 100.0F / totalCount);
            }
            sessCompleteRateTxt.setText(percentage + "%");
        } else {
            sessCompleteRateTxt.setText(sessResCount + "");
        }
    }

    /**
     * Handles a broadcast for one NISInfo record. If the record belongs to this pak, the list is
     * rebuilt as of that record's ScheduleTime, so the record counts as due. Records of other paks
     * and IDs with no row change nothing, and the rate text is left as it was.
     */
    public void receiveNotification(int notifID) {
        String whereForNIS = " Where NISInfoID = " + notifID;
        ArrayList<HashMap<String, String>> resArray = theDb.selectColumns("NISInfo",
                DbConfig.NISInfoName, whereForNIS, "", "");
        if (resArray.size() > 0) {
            int pakIDNIS = Integer.parseInt(resArray.get(0).get("PakID"));
            if (pakIDNIS == pakID) {
                //refresh
                int schedTime = Integer.parseInt(resArray.get(0).get("ScheduleTime"));
                populateNISWithTime(schedTime);
            }
        }
    }

    /**
     * Registered only between onResume and onPause in Notif-Init mode; it runs on the main thread
     * and passes the NISInfoID extra of matching broadcasts to receiveNotification.
     */
    private final BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.alrozo.reallife_exp.add_counter")) {
                int notifID = intent.getIntExtra("NISInfoID", -1);
                receiveNotification(notifID);
            }
        }
    };

}
