/*
 * Does the same Firebase token registration with the notification hub as PushRegJobService, but as
 * an IntentService, so each start intent is handled on its worker thread. After registering, or
 * skipping an unchanged token, it reports the outcome to a Messenger the caller passed in the
 * intent extras, with arg1 carrying AppController.isPushRegistered. Nothing is sent back when no
 * user with a non-zero UserID is stored.
 */
package com.alrozo.reallife_exp.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.utils.Utils;
import com.microsoft.windowsazure.messaging.NotificationHub;

/**
 * Define RegistrationIntentService class
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    /**
     * Extras key under which a caller puts the Messenger that receives the registration result.
     */
    public static final String EXTRA_MESSENGER
            = "com.alrozo.reallife_exp.servicess.EXTRA_MESSENGER";

    private NotificationHub hub;

    /**
     * Constructor method
     *
     */
    public RegistrationIntentService() {

        // The name given to the superclass labels the worker thread.
        super(TAG);
    }

    /**
     * Receives the Intent the service has been started with.
     *
     * @param intent contains information about the data to handle
     */
    @Override
    public void onHandleIntent(Intent intent) {
        String connectionString = "Endpoint=sb://notificationhub.example/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=YOUR_LISTEN_ACCESS_KEY";

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (Utils.getUserInfoItem(this)!=null && Utils.getUserInfoItem(this).getUserID()!= 0 ) {

            try {

                FirebaseInstanceId instanceID = FirebaseInstanceId.getInstance();
                String FCM_token=instanceID.getToken();
                String regID =null;
                // The cached registration id and token decide what happens: with none cached it
                // registers, an equal token skips, and a changed token registers again and
                // overwrites both.
                if (prefs.getString("registrationID", null) == null) {
                    NotificationHub hub = new NotificationHub("YOUR_NOTIFICATION_HUB_NAME",
                            connectionString, this);
                    regID = hub.register(FCM_token,"prod-"+Utils.getUserInfoItem(this).getUserID()).getRegistrationId();
                    int userID=Utils.getUserInfoItem(this).getUserID();
                    prefs.edit().putString("registrationID", regID).apply();
                    prefs.edit().putString("FCMtoken", FCM_token).apply();
                }
                else if (prefs.getString("FCMtoken", "").equals(FCM_token)){
                    // this means we are already registered
                    int userID=Utils.getUserInfoItem(this).getUserID();
                }
                else {
                    NotificationHub hub = new NotificationHub("YOUR_NOTIFICATION_HUB_NAME",
                            connectionString, this);
                    regID = hub.register(FCM_token,"prod-"+Utils.getUserInfoItem(this).getUserID()).getRegistrationId();
                    int userID=Utils.getUserInfoItem(this).getUserID();
                    prefs.edit().putString("registrationID", regID).apply();
                    prefs.edit().putString("FCMtoken", FCM_token).apply();
                }


                // Reached on every branch, including the skip, so the flag is set to 1 each time
                // registration succeeds or is already current.
                updateUserInfoWithPushRegistered();
            } catch (Exception e) {
                AppController.isPushRegistered = 0;
            }
            BaseBundle extras;
            // The reply is optional: without extras or a Messenger entry, the outcome is kept only
            // in the flag and the DB.
            if (intent != null && (extras = intent.getExtras()) != null) {
                if (extras.get(EXTRA_MESSENGER) != null) {
                    Messenger messenger = (Messenger) extras.get(EXTRA_MESSENGER);
                    Message msg = Message.obtain();

                    // arg1 is 1 after a success and 0 after an exception in the block above.
                    msg.arg1 = AppController.isPushRegistered;

                    try {
                        // If the receiving side is gone, send fails and the result is dropped
                        // without a retry.
                        messenger.send(msg);
                    } catch (RemoteException e1) {

                    }
                }
            }
        }
    }

    /**
     * Update user info with push registered.
     *
     */
    public void updateUserInfoWithPushRegistered() {
        AppController.isPushRegistered = 1;
        String[] key = new String[] { "isPushRegistered" };
        String[] values = new String[] { "1" };
        String cond = " Where UserID = " + Utils.getUserInfoItem(this).getUserID();
        AppController.getsqliteDbInstance().updateRecordIntoTable("User", key, values, cond);

    }
}
