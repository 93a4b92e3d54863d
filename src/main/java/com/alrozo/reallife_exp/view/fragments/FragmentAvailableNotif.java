/*
 * Shows the notifications that have fired and still await an answer, read from the SQLite NISInfo,
 * SessionDef and Pak tables, and opens the prompt screen for the one chosen. Each resume clears
 * the list, registers a broadcast receiver and runs a background task that lets the notification
 * manager check and time out notifications before the list is rebuilt on the UI thread. The
 * receiver rebuilds the list again when an add_counter broadcast names an NISInfo row. Tapping a
 * row, or arriving with fromPage 22 and an NISInfoID argument, invalidates the session's past
 * NISInfo rows and starts PromptViewActivity. When isUserLoginNeeded says so, it first routes
 * through LoginOrSignUpActivity, whose result comes back through onActivityResult. All these paths
 * share tappedSessionDefID so the same session is not launched twice before a refresh resets it.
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
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.alrozo.reallife_exp.PromptViewActivity;
import com.alrozo.reallife_exp.R;
import com.alrozo.reallife_exp.alertbanner.AlertDialogForAnything;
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
import com.alrozo.reallife_exp.view.userview.LoginOrSignUpActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FragmentAvailableNotif extends Fragment {
    public ListView notifListView;
    /**
     * Raw list of FireNotifItem entries. refreshNotificationListTillTime refills it in place, and
     * the start-prompt methods remove the chosen entry.
     */
    public ArrayList firedNotifList;
    /**
     * True until the first call of the no-argument startPromptForNISSession, so the session named
     * by the NISInfoID argument is matched against the list only once per view creation.
     */
    public boolean loadPromptFirst;
    /**
     * NISInfoID, nisPosition and fromPage come from the fragment arguments and are each -1 when
     * absent. tappedSessionDefID holds the last session whose prompts were launched, with -999
     * meaning none.
     */
    public int NISInfoID, nisPosition, fromPage, tappedSessionDefID;
    public SqliteDb theDb;
    public Context mContext;
    public NotificationManager notifManager;
    public IntentFilter filter1;
    public Gson gson;
    public TextView noNotifAvailTxt;
    public ProgressBar progressBar;
    public NotificationListAdapter notificationListAdapter;
    /**
     * Limits the automatic login redirect in onPostExecute to one per Init, so coming back from
     * the login screen without signing in does not reopen it on every resume.
     */
    public boolean isFirstAttempt = true;
    public View rootView = null;

    /**
     * mContext stays null until onAttach, and gotoNextPage, startPromptForNISSession and
     * onPostExecute check it before acting.
     */
    public FragmentAvailableNotif() {
        mContext = null;
    }

    /**
     * Needs getArguments() to be non-null, because the three integer arguments are read without a
     * check. Every value set here is reset each time the view is created.
     */
    private void Init(View view) {
        isFirstAttempt = true;
        theDb = AppController.getsqliteDbInstance();
        notifManager = AppController.getNotifManagerInstance();
        notifManager.setContext(getActivity());
        gson = (new CustonGson()).create();
        filter1 = new IntentFilter("com.alrozo.reallife_exp.add_counter");
        loadPromptFirst = true;
        tappedSessionDefID = -999;
        fromPage = getArguments().getInt("fromPage", -1);
        NISInfoID = getArguments().getInt("NISInfoID", -1);
        nisPosition = getArguments().getInt("NISPosition", -1);

        Typeface roboto = Typeface.createFromAsset(getActivity().getAssets(), "Roboto Slab light.ttf"); // Roboto light font
        noNotifAvailTxt = view.findViewById(R.id.noNotifAvailTxt);
        noNotifAvailTxt.setTypeface(roboto);
        progressBar = view.findViewById(R.id.loadingProgressBar);


        firedNotifList = new ArrayList();
        notifListView = view.findViewById(R.id.notif_listview);
        // The adapter is given this same list instance, which later code empties and refills
        // rather than replacing.
        notificationListAdapter = new NotificationListAdapter(getActivity(), firedNotifList);
        notifListView.setAdapter(notificationListAdapter);
        // With the empty view set, noNotifAvailTxt appears whenever the list has no rows, which is
        // why its text is set or cleared around launches.
        notifListView.setEmptyView(noNotifAvailTxt);
    }

    /**
     * Called only from the no-argument startPromptForNISSession, with fromPage 22, which is
     * forwarded to PromptViewActivity.
     */
    private void gotoNextPage(int SessionDefID, int fromPage, Context mContext) {
        String[] columns = {"isValid"};
        String[] values = {"0"};

        // Invalidates every NISInfo row of the session scheduled at or before now, so
        // refreshNotificationListTillTime stops listing that session.
        String whereClause = " Where ScheduleTime <=" + (Utils.getCurrentTimestamp()) + " and SessionDefID=" + SessionDefID + " and isValid = 1";
        theDb.updateRecordIntoTable("NISInfo", columns, values, whereClause);

        // Skips the launch when this session was already launched since the last refresh. With no
        // prompt items nothing opens, but the rows stay invalidated.
        if (mContext != null && tappedSessionDefID != SessionDefID) {
            tappedSessionDefID = SessionDefID;
            SqliteDb theDb = AppController.getsqliteDbInstance();
            ArrayList<PromptItem> promptItemList = theDb.getPromptDataOfSessionDef(mContext, SessionDefID);
            if (promptItemList.size() > 0) {
                Intent intent = new Intent(mContext, PromptViewActivity.class);
                intent.putExtra("SessionDefID", SessionDefID);
                intent.putExtra("fromPage", fromPage);
                intent.putExtra("PromptItemList", promptItemList);
                startActivity(intent);
            }
        }

    }


    /**
     * Handles a session given by NISInfoID rather than by a tapped row. It looks up that row's
     * SessionDefID and, if that session is still in the list, removes it, deletes its reminders
     * and opens its prompts.
     */
    private void startPromptForNISSession() {
        String[] columns = {"SessionDefID"};
        String whereClause = " where NISInfoID = " + NISInfoID;
        ArrayList<HashMap<String, String>> resultSet = theDb.selectColumns("NISInfo", columns, whereClause, "", "");

        if (resultSet != null && resultSet.size() > 0) {
            boolean hasMatchingSessionItem = false;
            // After the first pass loadPromptFirst is false, so later calls only reset the
            // empty-list text.
            if (loadPromptFirst) {
                int SessionDefID = Utils.checkInteger(resultSet.get(0).get(columns[0]));
                for (int i = 0; i < firedNotifList.size(); i++) {
                    if (SessionDefID == ((FireNotifItem) firedNotifList.get(i)).getSessionDefID()) {
                        hasMatchingSessionItem = true;
                        firedNotifList.remove(i);
                        notificationListAdapter.notifyDataSetChanged();
                        notifManager.deleteRemindersWithSessionDefID(SessionDefID);
                        gotoNextPage(SessionDefID, 22, mContext);
                        break;
                    }
                }

                loadPromptFirst = false;

                // When nothing matched, the notification is treated as expired, and the dialog
                // wording depends on whether other entries remain.
                if (hasMatchingSessionItem || mContext == null) {
                    return;
                }

                if (firedNotifList.size() > 0)
                    AlertDialogForAnything.showAlertDialogWithoutTitle(mContext, "This notification has expired. You have other notifications waiting for you. Please click on them to respond now.", false);
                else
                    AlertDialogForAnything.showAlertDialogWithoutTitle(mContext, "This notification has expired. If possible, please try to respond earlier to the next one.", false);
            }
            noNotifAvailTxt.setText("No Notifications available");
        }


    }

    /**
     * pos must index firedNotifList. The session row is read with the DbConfig.SessionDefName
     * columns and turned into a SessionDefItem by serialising the result set to JSON and parsing
     * it back, and only the first row is used.
     */
    private void startPromptForNISSession(int pos) {
        FireNotifItem fireNotifItem = (FireNotifItem) firedNotifList.get(pos);

        String whereClause = " Where SessionDefID=" + fireNotifItem.getSessionDefID();
        ArrayList<HashMap<String, String>> resultSet = theDb.selectColumns("SessionDef", DbConfig.SessionDefName, whereClause, "", "");

        String resultJson = gson.toJson(resultSet);
        SessionDefItem[] sessionDefArray = gson.fromJson(resultJson, SessionDefItem[].class);
        List<SessionDefItem> sessionDefItemList = Arrays.asList(sessionDefArray);

        SessionDefItem sessionDefItem = sessionDefItemList.get(0);

        String[] columns = {"isValid"};
        String[] values = {"0"};
        // Here only rows scheduled strictly before now are invalidated for this session.
        whereClause = " Where ScheduleTime <" + (Utils.getCurrentTimestamp()) + " and SessionDefID=" + sessionDefItem.getSessionDefID();
        theDb.updateRecordIntoTable("NISInfo", columns, values, whereClause);

        // The entry is removed from the list before the prompt data is loaded. So it disappears
        // even when the session has no prompts, and the empty text is shown instead.
        if (getActivity() != null && tappedSessionDefID != sessionDefItem.getSessionDefID()) {
            noNotifAvailTxt.setText("");
            tappedSessionDefID = sessionDefItem.getSessionDefID();
            firedNotifList.remove(pos);
            notificationListAdapter.notifyDataSetChanged();

            SqliteDb theDb = AppController.getsqliteDbInstance();
            ArrayList<PromptItem> promptItemList = theDb.getPromptDataOfSessionDef(getActivity(), fireNotifItem.getSessionDefID());
            if (promptItemList.size() > 0) {
                Intent intent = new Intent(getActivity(), PromptViewActivity.class);
                intent.putExtra("SessionDefID", fireNotifItem.getSessionDefID());
                intent.putExtra("PromptItemList", promptItemList);
                startActivity(intent);
            } else {
                noNotifAvailTxt.setText("No Notifications available");
            }
        }
    }

    /**
     * Recurses through every descendant, so enabling or disabling the root view covers the list
     * and all its rows.
     */
    public void enableDisableView(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int idx = 0; idx < group.getChildCount(); idx++) {
                enableDisableView(group.getChildAt(idx), enabled);
            }
        }
    }


    /**
     * Login is needed only when there is no stored user, or its user ID is 0, and the session's
     * Pak is not of DataCollectionType 2. For example, no user with type 2 gives false, and no
     * user with type 1 or with no Pak row gives true. Any signed-in user gives false.
     */
    public boolean isUserLoginNeeded(int sessionDefID) {
        if (Utils.getUserInfoItem(getActivity()) == null || (Utils.getUserInfoItem(getActivity()) != null && Utils.getUserInfoItem(getActivity()).getUserID() == 0)) {

            String[] columns = {"p.DataCollectionType"};
            String whereClause = " Where p.PakID = s.PakID and s.SessionDefID = " + sessionDefID;
            ArrayList<HashMap<String, String>> pakResultSet = theDb.selectColumns(" Pak as p, SessionDef as s ", columns, whereClause, "", "");

            if (pakResultSet.size() > 0) {
                if (Utils.checkInteger(pakResultSet.get(0).get("p.DataCollectionType")) == 2) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }

        } else {
            return false;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the login screen, started from a row tap or from onPostExecute. A tap
        // passes NISPosition so the same row is opened; the automatic redirect passes none and
        // falls back to the NISInfoID path.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            int pos = data.getIntExtra("NISPosition", -1);
            if (pos != -1 && firedNotifList.size() > 0)
                startPromptForNISSession(pos);
            else
                startPromptForNISSession();

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so the NISInfoID path and onPostExecute can tell whether the fragment is attached.
        this.mContext = context;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_notification_listview, container, false);
        Init(rootView);
        notifListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Prevent repeated calls
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                FireNotifItem fireNotifItem = (FireNotifItem) firedNotifList.get(position);
                // A session needing login is not opened here. Its position is passed to the login
                // screen so onActivityResult can open that row afterwards.
                if (!isUserLoginNeeded(fireNotifItem.getSessionDefID()))
                    startPromptForNISSession(position);
                else {
                    Intent intent = new Intent(getActivity(), LoginOrSignUpActivity.class);
                    intent.putExtra("NISInfoID", NISInfoID);
                    intent.putExtra("NISPosition", position);
                    startActivityForResult(intent, 1);
                }
            }
        });

        return rootView;
    }

    /**
     * Elapsed-realtime of the last accepted row tap. It starts at 0, so the first tap is accepted
     * once elapsedRealtime exceeds 1000 ms.
     */
    private long mLastClickTime = 0;

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is active only while the
        // fragment is resumed.
        getActivity().unregisterReceiver(myReceiver);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is emptied before the background task runs, so old entries are not shown while
        // notifications are rechecked.
        firedNotifList.clear();
        getActivity().registerReceiver(myReceiver, filter1);

        DataManipulationAsync dataManipulationAsync = new DataManipulationAsync();
        dataManipulationAsync.execute();

        // A pending force-update notice is shown once, and the flag is cleared whether or not it
        // was shown.
        if (AppController.isForceUpDateDialogShow && AppController.forceUpdateErrorJsonObject != null)
            AlertDialogForAnything.checkingForceUpdate(getActivity(), AppController.forceUpdateErrorJsonObject);
        AppController.isForceUpDateDialogShow = false;
    }

    /**
     * Creating Async Class
     */
    public class DataManipulationAsync extends AsyncTask<String, String, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            noNotifAvailTxt.setText("");
            noNotifAvailTxt.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            // The whole view tree is disabled so rows cannot be tapped while the notifications are
            // being checked off the UI thread.
            enableDisableView(rootView, false); // disable touching on screen to prevent user to touch listview items
        }

        @Override
        public String doInBackground(String... params) {
            // Runs off the UI thread. The manager checks notifications across all Paks and removes
            // timed-out ones, with -999 passed as the Pak ID.
            notifManager.checkNotificationsForAllPak();
            notifManager.removeTimedOutNotificationWithPakID(-999);
            return null;
        }

        @Override
        public void onPostExecute(String fileUrl) {
            // The fragment may have been detached while the task ran, in which case no view or
            // database work is done.
            if (!isAdded() || mContext == null) {

                return;
            }

            // The list the adapter holds is refilled here, on the UI thread, as the receiver does.
            refreshNotificationListTillTime(0);
            notificationListAdapter.notifyDataSetChanged();
            // Resetting to -999 lets any session be launched again after a fresh load.
            tappedSessionDefID = -999;
            // fromPage 22 means the fragment was opened for a specific NISInfoID. That session is
            // opened automatically, or the login screen is shown once when isUserLoginNeeded is
            // true.
            if (fromPage == 22) {
                String[] columns = {"SessionDefID"};
                String whereClause = " where NISInfoID = " + NISInfoID;
                ArrayList<HashMap<String, String>> resultSet = theDb.selectColumns("NISInfo", columns, whereClause, "", "");

                if (resultSet != null && resultSet.size() > 0)
                    if (!isUserLoginNeeded(Utils.checkInteger(resultSet.get(0).get(columns[0])))) {
                        startPromptForNISSession();
                    } else {
                        if (isFirstAttempt) {
                            isFirstAttempt = false;
                            Intent intent = new Intent(getActivity(), LoginOrSignUpActivity.class);
                            intent.putExtra("NISInfoID", NISInfoID);
                            startActivityForResult(intent, 1);
                        }
                    }
            } else {
                noNotifAvailTxt.setText("No Notifications available");
            }

            progressBar.setVisibility(View.GONE);
            // Re-enabled only after the list is rebuilt and any automatic launch has been started.
            enableDisableView(rootView, true); // re-enable touching on screen

        }
    }

    /**
     * An add_counter broadcast carrying an NISInfoID rebuilds the list up to that row's
     * ScheduleTime instead of the current time.
     */
    private final BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.alrozo.reallife_exp.add_counter")) {
                int NISInfoID = intent.getIntExtra("NISInfoID", -1);
                if (NISInfoID != -1) {
                    String[] columns = {"ScheduleTime"};
                    String whereClause = " Where NISInfoID = " + NISInfoID;
                    ArrayList<HashMap<String, String>> resultSet = theDb.selectColumns("NISInfo", columns, whereClause, "", "");
                    // Reads the first row without a size check, so the broadcast's NISInfoID is
                    // expected to exist in NISInfo.
                    int ScheduleTime = Utils.checkInteger(resultSet.get(0).get(columns[0]));
                    refreshNotificationListTillTime(ScheduleTime);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                                notificationListAdapter.notifyDataSetChanged();
                                tappedSessionDefID = -999;
                        }
                    });


                }
            }
        }
    };

    /**
     * For each session it takes the NISInfo row with the latest ScheduleTime at or before the
     * cutoff, and lists it only if that row is still valid. Results are ordered oldest first, and
     * a cutoff of 0 means the current timestamp.
     */
    public void refreshNotificationListTillTime(int showNotificationFromThisTime) {
        ArrayList<FireNotifItem> checkingNotificationList = new ArrayList<FireNotifItem>();
        checkingNotificationList.clear();

        if (showNotificationFromThisTime == 0)
            showNotificationFromThisTime = Utils.getCurrentTimestamp();

        // For example, a session with rows at 100 (valid) and 200 (invalid) and a cutoff of 250
        // picks 200 and is left out. With a cutoff of 150 it picks 100 and is listed.
        String whereClause = " Where n.PakID = p.PakID and s.SessionDefID = n.SessionDefID and n.isValid = 1 and n.ScheduleTime <= " +showNotificationFromThisTime+ " and ScheduleTime = (select max(ScheduleTime) from NISInfo as n1 where n.SessionDefID = n1.SessionDefID and ScheduleTime <= " + showNotificationFromThisTime+ ")";
        String [] columns = { "p.PakTitle", "s.SessionDefID","s.SessDefName", "n.ScheduleTime", "n.GMTOffset", "n.DayLightOffset" };

        ArrayList<HashMap<String, String>> resultSet = theDb.selectColumns("SessionDef as s, NISInfo as n, Pak as p",columns, whereClause,"", " order by n.ScheduleTime ASC ");
        // Each result row becomes a FireNotifItem built from the six columns in order, with the
        // numeric ones parsed through Utils.checkInteger.
        for (int i=0; i<resultSet.size(); i++) {

            checkingNotificationList.add(new FireNotifItem(
                    resultSet.get(i).get(columns[0]), Utils.checkInteger(resultSet.get(i).get(columns[1])), resultSet.get(i).get(columns[2]), Utils.checkInteger(resultSet.get(i).get(columns[3])),
                    Utils.checkInteger(resultSet.get(i).get(columns[4])), Utils.checkInteger(resultSet.get(i).get(columns[5]))));
        }


        // Cleared and refilled rather than reassigned, keeping the instance given to the adapter
        // in Init. Callers still call notifyDataSetChanged themselves.
        firedNotifList.clear();
        firedNotifList.addAll(checkingNotificationList);
    }

}
