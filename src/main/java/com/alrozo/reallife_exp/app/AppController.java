/*
 * Application subclass that builds the process-wide singletons at startup and exposes them through
 * static getters: a connection detector, an encrypted SQLite database, an AES helper, services and
 * managers. It also owns a lazily created Volley request queue, bitmap cache and image loader. It
 * registers itself for activity lifecycle callbacks to manage the crypto state. When the app is
 * stopped in the background, or the screen is off while an activity saves state, a Timer schedules
 * MyTimerTask, which clears the AES state and sets Constants.IS_APP_RUNNING to false. When an
 * activity is created, started or resumed, the pending timer is cancelled where present and AES is
 * set up again if that flag was cleared. The flag and the AES reset or re-init are guarded by
 * synchronizing on this instance. The static getters return null until onCreate has run.
 */
package com.alrozo.reallife_exp.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alrozo.reallife_exp.condetector.ConnectionDetector;
import com.alrozo.reallife_exp.constant.Constants;
import com.alrozo.reallife_exp.encryption.AESCrypto256CBC;
import com.alrozo.reallife_exp.manager.NotificationManager;
import com.alrozo.reallife_exp.manager.TriggerManager;
import com.alrozo.reallife_exp.services.MediaDataService;
import com.alrozo.reallife_exp.services.NISInfoService;
import com.alrozo.reallife_exp.services.PromptResponseDataService;
import com.alrozo.reallife_exp.services.PushConfirmService;
import com.alrozo.reallife_exp.services.PushGetService;
import com.alrozo.reallife_exp.services.SessionReminderService;
import com.alrozo.reallife_exp.sql.SqliteDb;
import com.alrozo.reallife_exp.utils.Utils;
import com.alrozo.reallife_exp.volley.LruBitmapCache;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;

public class AppController extends Application implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = AppController.class.getSimpleName();
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private static AppController mInstance;

    private static ConnectionDetector cd;
    public LruBitmapCache mLruBitmapCache;

    private static AESCrypto256CBC aesCrypto256CBC;
    private static boolean promptActivityVisible;

    public static JSONObject forceUpdateErrorJsonObject;
    public static boolean isForceUpDateDialogShow = false;
    /**
     * new Integer creates a distinct object, so locking on it does not share identity with the
     * cached boxed 5 that autoboxing elsewhere would return.
     */
    public static Integer nisAndPromptSyncLock = new Integer(5);

    public static int isPushRegistered;
    public static boolean foreground = false;
    public static boolean isSceenAwake;
    public static boolean isResponseServiceCallFromPromptView = false;

    private static MediaDataService mediaDataService;
    private static PushGetService pushGetServiceInstance;
    private static PushConfirmService pushConfirmServiceInstance;

    private static PromptResponseDataService promptResponseDataService;

    private static SqliteDb sqliteDbInstance;

    public Timer timer;
    public MyTimerTask myTimerTask;

    private static NISInfoService nisInfoService;

    private static SessionReminderService sessionReminderService;

    private static TriggerManager triggerManager;

    private static NotificationManager notifManagerInstance;
    /**
     * Starts at MediaDataService.INVALID until an upload sets an id. It is read and written only
     * under lock.
     */
    private static int currentUploadingMediaID = MediaDataService.INVALID;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded from then on.
        MultiDex.install(this);
    }

    /**
     * Appends one line, formatted as timestamp, colon, text, to logger.txt in the given directory,
     * creating the file if it does not exist. I/O errors are printed, and the writer is closed in
     * finally even when writing fails.
     */
    private void appendTofile(String filePath, String dataLog) {
        String fullFilePath = filePath + "/logger.txt";
        File f = new File(fullFilePath);
        boolean append = true;
        Writer writer = null;

        try {
            if (!f.exists())
                f.createNewFile();

            writer = new FileWriter(f, append);
            String dateFormat = Utils.timeStampToDateFormat(System.currentTimeMillis());
            writer.write(dateFormat + ": " + dataLog + "\n");

            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static synchronized NISInfoService getNisInfoService() {
        return nisInfoService;
    }

    public static PushConfirmService getPushConfirmServiceInstance() {
        return pushConfirmServiceInstance;
    }

    /**
     * Calls open() on every access so callers always get an opened database. It relies on onCreate
     * having assigned sqliteDbInstance.
     */
    public static synchronized SqliteDb getsqliteDbInstance() {
        sqliteDbInstance.open();
        return sqliteDbInstance;
    }

    public static boolean isPromptActivityVisible() {
        return promptActivityVisible;
    }

    public static void promptActivityPaused() {
        promptActivityVisible = false;
    }

    public static void promptActivityResumed() {
        promptActivityVisible = true;
    }

    public static TriggerManager getTriggerManager() {
        return triggerManager;
    }

    public static synchronized NotificationManager getNotifManagerInstance() {
        return notifManagerInstance;
    }

    public static synchronized SessionReminderService getSessionReminderService() {
        return sessionReminderService;
    }

    public static synchronized boolean isIsSceenAwake() {
        return isSceenAwake;
    }

    /**
     * A separate monitor for currentUploadingMediaID, so its getter and setter do not contend with
     * the class-level lock held by the synchronized static getters.
     */
    private static Integer lock = new Integer(5);

    public static int getCurrentUploadingMediaID() {
        //Synchronization for getting current uploading media file ID.
        synchronized (lock) {
            return currentUploadingMediaID;
        }
    }

    public static void setCurrentUploadingMediaID(int currentUploadingMediaID) {
        //Synchronization of Setting current uploading media file ID.
        synchronized (lock) {
            AppController.currentUploadingMediaID = currentUploadingMediaID;
        }
    }

    public static MediaDataService getMediaDataServiceInstance() {
        return mediaDataService;
    }

    public static PushGetService getPushGetServiceInstance() {
        return pushGetServiceInstance;
    }

    public static PromptResponseDataService getPromptResponseDataService() {
        return promptResponseDataService;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public static synchronized AESCrypto256CBC getAESCrypto256CBC() {
        return aesCrypto256CBC;
    }

    public static synchronized ConnectionDetector getConnectionDetector() {
        return cd;
    }

    /**
     * Lazily created from the application context, so the queue is not tied to any one activity's
     * lifetime.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * getRequestQueue() and getLruBitmapCache() are called first only to make sure both fields are
     * non-null before they are passed to the ImageLoader.
     */
    public ImageLoader getImageLoader() {
        getRequestQueue();
        if (mImageLoader == null) {
            getLruBitmapCache();
            mImageLoader = new ImageLoader(this.mRequestQueue, mLruBitmapCache);
        }
        return this.mImageLoader;
    }

    public LruBitmapCache getLruBitmapCache() {
        if (mLruBitmapCache == null) mLruBitmapCache = new LruBitmapCache();
        return this.mLruBitmapCache;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so these requests are cancelled by
        // cancelPendingRequests(TAG).
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // Does nothing if no request was ever queued, because the queue is never created just to
        // cancel.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isResponseServiceCallFromPromptView = false;

        mInstance = this;
        registerActivityLifecycleCallbacks(this);

        cd = new ConnectionDetector(this);
        // SQLCipher's native libraries must be loaded before the SqliteDb is built, encrypted or
        // opened. If encrypt fails with an IOException, the error is printed and the database is
        // still opened.
        SQLiteDatabase.loadLibs(this);
        sqliteDbInstance = new SqliteDb(this);
        try {
            sqliteDbInstance.encrypt(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        sqliteDbInstance.open();
        aesCrypto256CBC = new AESCrypto256CBC();
        // The AES helper is set up before IS_APP_RUNNING is set to true. The lifecycle callbacks
        // and MyTimerTask use that flag to tell whether the crypto state is live.
        aesCrypto256CBC.aesinit(Utils.getKeyType());
        Constants.IS_APP_RUNNING = true;

        sessionReminderService = new SessionReminderService(this);
        nisInfoService = new NISInfoService(this);

        notifManagerInstance = new NotificationManager();
        // The context is set before the removal calls below, which use the manager.
        notifManagerInstance.setContext(this);

        // Each cleanup flag is reset right after it runs, so the cleanup happens at most once per
        // process.
        if (SqliteDb.HAVE_TO_REMOVE_PREV_FIRED_DATA) {
            notifManagerInstance.removedPreviousVersionNotification();
            SqliteDb.HAVE_TO_REMOVE_PREV_FIRED_DATA = false;
        }

        if (SqliteDb.HAVE_TO_REMOVE_PREV_FIRED_NIS_AND_REMINDER) {
            notifManagerInstance.removeAllNotificationFromOS();
            SqliteDb.HAVE_TO_REMOVE_PREV_FIRED_NIS_AND_REMINDER = false;
        }

        triggerManager = new TriggerManager(this);

        pushConfirmServiceInstance = new PushConfirmService(this);
        pushGetServiceInstance = new PushGetService(this);

        mediaDataService = new MediaDataService(this);

        promptResponseDataService = new PromptResponseDataService(this);

        // Enables Crashlytics crash-report collection for this process.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        Utils.updateTimeOffestInApp(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Marks the screen as awake and reopens the database. If MyTimerTask cleared the crypto
        // state while the app was away, AES is set up again under the same monitor the task uses.
        isSceenAwake = true;
        sqliteDbInstance.open();
        synchronized (this) {
            if (!Constants.IS_APP_RUNNING) {
                aesCrypto256CBC.aesinit(Utils.getKeyType());
                Constants.IS_APP_RUNNING = true;
            }
        }

    }

    @Override
    public void onActivityStarted(Activity activity) {
        sqliteDbInstance.open();
        // An activity is becoming visible, so a pending cleanup from a stop or screen-off is
        // cancelled before it can fire.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        synchronized (this) {
            if (!Constants.IS_APP_RUNNING) {
                aesCrypto256CBC.aesinit(Utils.getKeyType());
                Constants.IS_APP_RUNNING = true;
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        sqliteDbInstance.open();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        synchronized (this) {
            if (!Constants.IS_APP_RUNNING) {
                aesCrypto256CBC.aesinit(Utils.getKeyType());
                Constants.IS_APP_RUNNING = true;
            }
        }
        // foreground becomes true here and is recomputed only in onActivityStopped.
        foreground = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        try {
            // Runs ForegroundCheckTask on the thread pool and blocks this callback with get()
            // until the result arrives. It returns true only if a running process with this
            // package's name has foreground importance.
            foreground = new ForegroundCheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getApplicationContext()).get();

            if(!foreground){
                // Clear the crypto state once the app has been in the background for a while
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                myTimerTask = new MyTimerTask();
                // The delay is 10000 ms, so the crypto state is cleared 10 s after the app leaves
                // the foreground, unless a start or resume cancels the timer first.
                timer.schedule(myTimerTask, 10000);
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // If the screen is not interactive when an activity saves state, cleanup is scheduled
        // after 30000 ms (30 s). isSceenAwake then records the current screen state either way.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        boolean isScreenOn = pm.isInteractive(); // check if screen is on
        if (!isScreenOn) {
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            myTimerTask = new MyTimerTask();
            timer.schedule(myTimerTask, 30000);
        }
        isSceenAwake = isScreenOn;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Runs on the Timer's own thread. Holding the AppController monitor keeps it from interleaving
     * with the re-init blocks in the lifecycle callbacks, and the flag check means aesClean runs
     * only once per live period.
     */
    public class MyTimerTask extends TimerTask {
        public void run() {
            synchronized (AppController.this) {
                if (Constants.IS_APP_RUNNING) {
                    aesCrypto256CBC.aesClean();
                    Constants.IS_APP_RUNNING = false;
                }
            }
        }
    }

    public class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {

        @Override
        public Boolean doInBackground(Context... params) {
            // Only the first Context argument is used, so the task must be executed with at least
            // one.
            final Context context = params[0];
            return isAppOnForeground(context);
        }

        private boolean isAppOnForeground(Context context) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            // A null process list is treated as not in the foreground, which leads to the cleanup
            // being scheduled.
            if (appProcesses == null) {
                return false;
            }
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
            return false;
        }
    }
}
