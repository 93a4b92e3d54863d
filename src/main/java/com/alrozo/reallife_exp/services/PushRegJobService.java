/*
 * Runs push registration as a scheduled job. onStartJob starts a RetrieveFeedTask; its background
 * step calls pushRegistration and its completion calls jobFinished. pushRegistration registers the
 * current Firebase token with a notification hub under the tag prod- plus the user id. It caches
 * the registration id and token in the default shared preferences, so an unchanged token is not
 * registered again. On success the User row and AppController.isPushRegistered are set to 1; any
 * exception sets the flag to 0 instead.
 */
package com.alrozo.reallife_exp.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.annotation.RequiresApi;

import com.google.firebase.iid.FirebaseInstanceId;
import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.utils.Utils;
import com.microsoft.windowsazure.messaging.NotificationHub;

/**
 * Define PushRegJobService class
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class PushRegJobService extends JobService {
    private static final String TAG = "PushRegJobService";
    /**
     * Kept so onStopJob can cancel the task started for the current job.
     */
    public PushRegJobService.RetrieveFeedTask retrieveFeedTask;

    /**
     * This method is called when JobService is opened. onStartJob() is executed when a JobInfo is
     * scheduled with a JobScheduler
     */
    @Override
    public boolean onStartJob(JobParameters jobParameters) {

        retrieveFeedTask =
                new PushRegJobService.RetrieveFeedTask(jobParameters);
        // execute runs doInBackground on a worker thread and then onPostExecute on the main
        // thread.
        retrieveFeedTask.execute();
        return true;// the job still runs background thread, so onStartJob() returns true
    }

    /**
     * This method is called when the job is stopped; it cancels the running task.
     */
    @Override
    public boolean onStopJob(JobParameters jobParameters) {

        if (retrieveFeedTask != null) {
            // A cancelled AsyncTask does not run onPostExecute, so jobFinished is not called for
            // this run; returning true below asks the system to reschedule the job.
            retrieveFeedTask.cancel(true);
        }
        return true;
    }


    public class RetrieveFeedTask extends AsyncTask<String, Void, String> {
        public JobParameters params;

        public RetrieveFeedTask(JobParameters params) {
            this.params = params;
        }

        @Override
        public String doInBackground(String... urls) {

            // pushRegistration makes its network calls synchronously, which is why it runs off the
            // main thread.
            pushRegistration();
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // The work is done, so the job and its wakelock are released.
            jobFinished(params, false);
        }
    }

    /**
     * Method for FCM push registration
     *
     */
    public void pushRegistration() {
        String connectionString = "Endpoint=sb://notificationhub.example/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=YOUR_LISTEN_ACCESS_KEY";

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Without a stored user with a non-zero UserID, nothing is registered and no flag changes.
        if (Utils.getUserInfoItem(this) != null && Utils.getUserInfoItem(this).getUserID() != 0) {

            try {

                FirebaseInstanceId instanceID = FirebaseInstanceId.getInstance();
                String FCM_token = instanceID.getToken();
                String regID = null;
                // Three cases: with no cached registration id it registers; with a cached token
                // equal to the current one it skips; with a different token it registers again and
                // overwrites both cached values.
                if (prefs.getString("registrationID", null) == null) {
                    NotificationHub hub = new NotificationHub("YOUR_NOTIFICATION_HUB_NAME",
                            connectionString, this);
                    // The tag is the prefix plus the user id, so user 42 is registered under
                    // prod-42.
                    regID = hub.register(FCM_token, "prod-" + Utils.getUserInfoItem(this).getUserID()).getRegistrationId();
                    int userID = Utils.getUserInfoItem(this).getUserID();
                    prefs.edit().putString("registrationID", regID).apply();
                    prefs.edit().putString("FCMtoken", FCM_token).apply();
                } else if (prefs.getString("FCMtoken", "").equals(FCM_token)) {
                    // this means we are already registered
                    int userID = Utils.getUserInfoItem(this).getUserID();
                } else {
                    NotificationHub hub = new NotificationHub("YOUR_NOTIFICATION_HUB_NAME",
                            connectionString, this);
                    regID = hub.register(FCM_token, "prod-" + Utils.getUserInfoItem(this).getUserID()).getRegistrationId();
                    int userID = Utils.getUserInfoItem(this).getUserID();
                    prefs.edit().putString("registrationID", regID).apply();
                    prefs.edit().putString("FCMtoken", FCM_token).apply();
                }


                // Runs after all three branches, so the already-registered case also writes the
                // flag to the DB.
                updateUserInfoWithPushRegistered();
            } catch (Exception e) {
                // Any failure in getting the token, registering or saving leaves the DB row
                // untouched and clears the in-memory flag.
                AppController.isPushRegistered = 0;
            }
        }
    }

    /**
     * Update user info with push registered.
     *
     */
    public void updateUserInfoWithPushRegistered() {
        AppController.isPushRegistered = 1;
        String[] key = new String[]{"isPushRegistered"};
        String[] values = new String[]{"1"};
        // The condition targets only the current user's row. It needs a stored user, because
        // getUserInfoItem is dereferenced directly.
        String cond = " Where UserID = " + Utils.getUserInfoItem(this).getUserID();
        AppController.getsqliteDbInstance().updateRecordIntoTable("User", key, values, cond);

    }
}
