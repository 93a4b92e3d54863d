/*
 * Stand-in for the Azure notifications receiver. Declared in the manifest for the action
 * "com.microsoft.windowsazure.notifications.RECEIVE"; a broadcast with that action is a received push
 * (the message in the extras, e.g. "message"). The handler class remembered by
 * NotificationsManager.handleNotifications is created and its onReceive gets the intent's extras.
 */
package com.microsoft.windowsazure.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class NotificationsBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationsHandler handler;
        try {
            handler = NotificationsManager.getHandler(context);
        } catch (ReflectiveOperationException e) {
            Log.e("NotificationsReceiver", "cannot create the notifications handler", e);
            return;
        }
        if (handler == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        handler.onReceive(context, extras != null ? extras : new Bundle());
    }
}
