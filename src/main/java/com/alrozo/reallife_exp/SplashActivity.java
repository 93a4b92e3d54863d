/*
 * Shows the splash layout, clears notification-bar entries, and runs the notification manager's
 * removePreInstallNotification on a background AsyncTask. When the task finishes, a Handler waits
 * 3000 ms and then opens NavDrawerActivity if any Pak row has DownloadStatus = 2, or
 * LifePakListViewActivity otherwise, and closes the splash. onDestroy cancels the task and any
 * pending callback, so navigation does not start after the activity is destroyed.
 */
package com.alrozo.reallife_exp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.constant.DbConfig;
import com.alrozo.reallife_exp.manager.NotificationManager;
import com.alrozo.reallife_exp.sql.SqliteDb;
import com.alrozo.reallife_exp.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class SplashActivity extends AppCompatActivity {
    public SqliteDb theDb;
    private loadingData loadingTask;
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Init();
        Utils.removeAllShownNotificationFromNotificationBar(SplashActivity.this);
        loadingTask = new loadingData();
        loadingTask.execute();
    }

    @Override
    protected void onDestroy() {
        if (loadingTask != null) {
            // cancel(false) lets a running doInBackground finish, but AsyncTask then skips
            // onPostExecute, so no delayed navigation is scheduled.
            loadingTask.cancel(false);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void Init(){
        theDb = AppController.getsqliteDbInstance();
    }

    public class loadingData extends AsyncTask<String, String, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        public String doInBackground(String... args) {
            appDelegate();
            return null;
        }

        @Override
        public void onPostExecute(String file_url) {

            // Created in onPostExecute, which runs on the main thread, so the delayed navigation
            // runs there too.
            handler = new Handler();
            // Only the run method is used; the object is posted as a plain Runnable and never
            // started as a thread.
            Runnable run = new Thread() {
                @Override
                public void run() {
                    gotoNextPage();
                }
            };
            handler.postDelayed(run, 3000);

        }

    }

    private void appDelegate(){
        NotificationManager notifManager = AppController.getNotifManagerInstance();
        notifManager.setContext(SplashActivity.this);
        notifManager.removePreInstallNotification();
    }

    public void gotoNextPage() {
        Intent i;
        ArrayList<HashMap<String, String>> resArray = theDb.selectColumns("Pak",
                DbConfig.PakName, " Where DownloadStatus = 2", "", "");
        if (resArray.size() > 0) {
            i = new Intent(SplashActivity.this,NavDrawerActivity.class);
        } else {
            i = new Intent(SplashActivity.this,LifePakListViewActivity.class);
        }
        startActivity(i);
        finish();
        overridePendingTransition(R.layout.fadein, R.layout.fadeout);
    }


}
