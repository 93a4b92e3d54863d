/*
 * Stand-in for com.microsoft.windowsazure.notifications.NotificationsManager. It only remembers the
 * handler class (in memory and in the "com.microsoft.windowsazure.notifications" preferences, so it
 * survives a restart); NotificationsBroadcastReceiver hands received pushes to it. The sender id is
 * not used (no push service is contacted).
 */
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationsManager {

    private static final String PREFERENCES = "com.microsoft.windowsazure.notifications";
    private static final String HANDLER_CLASS = "handlerClass";

    private static Class<? extends NotificationsHandler> handlerClass;

    public static void handleNotifications(Context context, String gcmAppId,
                                           Class<? extends NotificationsHandler> notificationsHandlerClass) {
        synchronized (NotificationsManager.class) {
            handlerClass = notificationsHandlerClass;
        }
        preferences(context).edit().putString(HANDLER_CLASS, notificationsHandlerClass.getName()).apply();
    }

    /** The remembered handler, or null when handleNotifications was never called. */
    static NotificationsHandler getHandler(Context context) throws ReflectiveOperationException {
        Class<? extends NotificationsHandler> type;
        synchronized (NotificationsManager.class) {
            type = handlerClass;
        }
        if (type == null) {
            String name = preferences(context).getString(HANDLER_CLASS, null);
            if (name == null) {
                return null;
            }
            type = Class.forName(name, true, context.getClassLoader()).asSubclass(NotificationsHandler.class);
        }
        return type.getDeclaredConstructor().newInstance();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
