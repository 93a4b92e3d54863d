package com.alrozo.reallife_exp.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.manager.NotificationManager;

/*
*This class will be used to get
* device boot information and if it exist
* then push notification for NIS
 */
public class FireNotificationAfterBooting extends BroadcastReceiver {

    @Override
    public void onReceive(Context c, Intent intent) {

      // Called only for its side effect, before the notification manager is fetched; the returned
      // instance is unused.
      AppController.getInstance();
      NotificationManager notifManager = AppController.getNotifManagerInstance();
      notifManager.setContext(c);
      // After boot, the manager checks for pending NIS items and fires any that are due.
      notifManager.checkNISForAvailablilityAndFire(true);
    }



}
