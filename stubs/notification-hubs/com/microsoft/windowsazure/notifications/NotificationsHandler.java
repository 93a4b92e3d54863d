/*
 * Stand-in for the Azure notifications handler base class
 * com.microsoft.windowsazure.notifications.NotificationsHandler. Subclasses need a public no-argument
 * constructor: NotificationsBroadcastReceiver creates one for each push it receives.
 */
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

public class NotificationsHandler {

    /** Called with the extras of a received push. */
    public void onReceive(Context context, Bundle bundle) {
    }
}
