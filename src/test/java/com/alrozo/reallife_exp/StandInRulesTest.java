package com.alrozo.reallife_exp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.constant.DbConfig;
import com.alrozo.reallife_exp.handler.MyHandler;
import com.alrozo.reallife_exp.model.UserItem;
import com.alrozo.reallife_exp.sql.SqliteDb;

import java.util.List;

import org.junit.Test;

/** Rules of the library stand-ins (issue 5) that jobs rest on: SQLCipher's database kept across a restart, a push reaching MyHandler. */
public class StandInRulesTest extends AppTest {

    @Test
    public void databaseKeepsItsDataWhenTheAppStartsAgain() {
        SqliteDb first = AppController.getsqliteDbInstance();
        UserItem user = new UserItem(12, "kim", "kim@example.org", "0f", 1, 1, 1700000000);
        first.insertRecordIntoTable("User", DbConfig.UserName, user.getBunchInsertionIntoTableValue(user));
        first.close();

        app.onCreate(); // a new start: new SqliteDb, its SQLCipher migration (encrypt) and open
        assertNotSame(first, AppController.getsqliteDbInstance());
        assertEquals("kim@example.org", sql("select UserEmail from User where UserID = ?", "12"));

        app.onCreate();
        assertEquals("1", sql("select count(*) from User"));
    }

    @Test
    public void pushBroadcastReachesMyHandler() {
        MyHandler.createChannelAndHandleNotifications(app);
        app.sendBroadcast(new Intent("com.microsoft.windowsazure.notifications.RECEIVE")
                .setPackage(app.getPackageName()).putExtra("message", "Your study team says hello"));
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> shown = shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        String channel = String.valueOf(((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(shown.get(0).getChannelId()).getName());
        assertEquals(channel, shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("Your study team says hello", shadowOf(shown.get(0)).getContentText().toString());
    }
}
