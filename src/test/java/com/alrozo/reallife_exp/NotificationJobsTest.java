/*
 * Drives the app's notification pipeline end to end under Robolectric and checks the result in the
 * app's SQLite tables and in the shadow AlarmManager and NotificationManager. A typical test
 * downloads a pak, marks its Start-Up session finished, and has the notification manager schedule
 * NISInfo rows and their SessionReminder rows. It then simulates elapsed time by shifting the
 * stored instants back rather than moving the clock. Alarms are delivered by cancelling them and
 * broadcasting their saved intent. Push, boot and time-zone events go through real broadcasts, and
 * the static helpers at the end are shared with other test classes.
 */
package com.alrozo.reallife_exp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.constant.Constants;
import com.alrozo.reallife_exp.constant.UrlConstant;
import com.alrozo.reallife_exp.utils.Utils;
import com.alrozo.reallife_exp.view.userview.LoginOrSignUpActivity;
import com.google.android.material.tabs.TabLayout;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The notification jobs: scheduling, alarms, boot, time zone, triggers, push and the notification screens. */
public class NotificationJobsTest extends AppTest {

    /**
     * Broadcast action the push receiver is registered for; tests send it with a "message" extra
     * to simulate an incoming push.
     */
    private static final String PUSH = "com.microsoft.windowsazure.notifications.RECEIVE";
    /**
     * The JVM default zone is global, so it is saved here and put back after each test, keeping
     * the UTC override and the Kolkata switch from leaking into other tests.
     */
    private TimeZone zone;

    /**
     * UTC makes now - now % 86400 fall on local midnight, which the slot arithmetic below relies
     * on. AppController.foreground and Constants.isGPSAlertShow are static flags, so each test
     * starts them from false. The media info gives the raw notification sound a duration, because
     * Robolectric's player has no data for an unregistered source.
     */
    @Before
    public void reset() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        AppController.foreground = false;
        Constants.isGPSAlertShow = false;
        // the device can play the app's notification sound
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                + app.getPackageName() + "/" + R.raw.access_promp_sound)), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Runs even when a test fails, so the default zone is always restored.
     */
    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** The Notifications screen schedules the daily 09:00 and 20:00 check-ins for 95 days and arms the earliest 64. */
    @Test
    public void openingNotificationsSchedulesDailyCheckInsAndArmsTheEarliest64() throws Exception {
        // Pak 101 with an empty code, its Start-Up marked done; nothing is due yet, so the
        // Available list shows its empty text.
        download(101, "");
        startUpDone(101);
        NotifActivity screen = openNotifications();
        assertTrue(texts(screen.getWindow().getDecorView()).contains("No Notifications available"));

        // Worked example: if now is 10:00 UTC, today is that day's midnight and the loop walks 96
        // days. Today's 09:00 slot is already past and skipped, giving 96*2 - 1 = 191 expected
        // instants.
        long now = Utils.getCurrentTimestamp(), today = now - now % 86400, end = today + 96 * 86400;
        List<Long> expected = new ArrayList<>();
        for (long day = today; day < end; day += 86400)
            for (long at : new long[]{day + 9 * 3600, day + 20 * 3600}) if (at > now) expected.add(at);
        // Each future 09:00 and 20:00 slot must have exactly one valid row of session 1013, with
        // no duplicates and no past slots.
        assertEquals("" + expected.size(), sql("select count(*) from NISInfo where SessionDefID = 1013 and isValid = 1"));
        assertEquals("" + expected.get(0), sql("select min(ScheduleTime) from NISInfo"));
        assertEquals("" + expected.get(expected.size() - 1), sql("select max(ScheduleTime) from NISInfo"));
        // Instance numbers start at 1 on the first future slot and end at the row count, so a past
        // slot skipped today takes no number.
        assertEquals("1," + expected.size(), sql("select min(NISInstanceNo) || ',' || max(NISInstanceNo) from NISInfo"));
        // 09:00 has two reminders 15 minutes apart, 20:00 one
        assertEquals("" + (3 * expected.size() / 2), sql("select count(*) from SessionReminder"));
        // Session 1014 is only scheduled by a trigger answer (see
        // ownAnswerTriggersTheFollowUpSession), so plain scheduling creates none.
        assertEquals("0", sql("select count(*) from NISInfo where SessionDefID = 1014"));

        // At most 64 alarms are armed across NIS and reminder instants together; the rest stay
        // unarmed in the tables.
        assertEquals(64, alarms().size());
        // The ScheduledInOS flags in both tables must agree with the 64 alarms actually held by
        // AlarmManager.
        assertEquals("64", sql("select (select count(*) from NISInfo where ScheduledInOS = 1) + (select count(*) from SessionReminder where ScheduledInOS = 1)"));
        // Trigger times are in milliseconds while the tables store seconds, hence the * 1000.
        assertEquals(expected.get(0) * 1000, nextAlarm().getTriggerAtMs());
        // The latest armed alarm must equal the 64th earliest instant of both tables merged, so
        // arming picks by time across NIS rows and reminders, not table by table.
        assertEquals(Long.parseLong(sql("select max(ScheduleTime) from (select ScheduleTime from NISInfo union all select ScheduleTime from SessionReminder order by ScheduleTime limit 64)")) * 1000,
                alarms().stream().mapToLong(ShadowAlarmManager.ScheduledAlarm::getTriggerAtMs).max().getAsLong());
    }

    /** A due NIS alarm with the app in the background posts "Daily check-in / Access Session" on the app's channel. */
    @Test
    public void alarmInBackgroundPostsTheSessionNotification() throws Exception {
        // timePasses(dueIn(nis)) moves the first NIS to exactly now, and fire then delivers its
        // alarm as AlarmManager would.
        scheduled101();
        int nis = firstNIS();
        timePasses(dueIn(nis));
        fire(alarm(nis, 0));

        // With the app in the background, the alarm leaves exactly one posted notification and
        // sets the row's status to 3.
        assertEquals(1, posted().size());
        Notification n = posted().get(0);
        assertEquals("Daily check-in", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Access Session", n.extras.getString(Notification.EXTRA_TEXT));
        // The channel is looked up from the posted notification's id, so this checks both its name
        // and its importance.
        android.app.NotificationChannel channel = ((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(n.getChannelId());
        assertEquals("com.alrozo.reallife_exp.custom_channel RealLife Exp " + android.app.NotificationManager.IMPORTANCE_HIGH,
                channel.getId() + " " + channel.getName() + " " + channel.getImportance());
        assertEquals("3", sql("select NotificationStatus from NISInfo where NISInfoID = " + nis));
    }

    /** In the foreground the alarm shows the toast, lists the session, marks status 2, re-arms the next 64 and uploads the NIS. */
    @Test
    public void alarmInForegroundShowsToastRearmsAndUploads() throws Exception {
        // The list is read before the alarm, so the count of 1 after it shows the open screen was
        // refreshed by the alarm itself.
        scheduled101();
        ListView list = openNotifications().fragmentAvailableNotif.notifListView;
        assertEquals(0, list.getAdapter().getCount());
        int nis = firstNIS();
        timePasses(dueIn(nis));
        fire(alarm(nis, 0));

        assertEquals(Arrays.asList("Notification Received", "Daily check-in"), texts(ShadowToast.getLatestToast().getView()));
        assertEquals(0, posted().size());
        // In the foreground, status becomes 2 instead of 3, no notification is posted, and
        // ScheduledInOS is cleared for the delivered instant.
        assertEquals("2,0", sql("select NotificationStatus || ',' || ScheduledInOS from NISInfo where NISInfoID = " + nis));
        // fire cancelled one alarm, leaving 63, so a count of 64 means the next earliest unarmed
        // instant was armed.
        assertEquals(64, alarms().size());
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(texts(row(list, 0)).get(0).endsWith("Respond to Daily check-in from Daily Mood Check."));
        // The upload runs asynchronously, so waitFor polls the test server until a record with
        // this NIS id and session 1013 arrives. A ServerResponseID of 0 then marks the stored
        // reply.
        waitFor("the NIS upload", () -> server.getNISInfos().stream().anyMatch(r -> r.get("NISInfoID").equals("" + nis) && r.get("SessionDefID").equals("1013")));
        waitFor("the upload reply", () -> "0".equals(sql("select ServerResponseID from NISInfo where NISInfoID = " + nis)));
    }

    /** A reminder alarm brings the session's notification back (same id) while its NIS is still open. */
    @Test
    public void reminderAlarmRepostsTheSessionNotification() throws Exception {
        scheduled101();
        int nis = firstNIS(), reminder = firstReminder(nis);
        // The first 09:00 reminder is 15 minutes after its NIS, so shifting by dueIn + 900 s makes
        // both due. The NIS alarm fires before the reminder, as it would in real time.
        timePasses(dueIn(nis) + 15 * 60);
        fire(alarm(nis, 0));
        fire(alarm(nis, reminder));

        // Still one notification after two alarms: the reminder reuses the NIS notification's id
        // and replaces it.
        assertEquals(1, posted().size());
        assertEquals("Daily check-in", posted().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("3", sql("select NotificationStatus from SessionReminder where SessionReminderID = " + reminder));
    }

    /** The reminder of a NIS that is no longer open (answered) is dropped. */
    @Test
    public void reminderOfAnAnsweredSessionIsDropped() throws Exception {
        scheduled101();
        int nis = firstNIS(), reminder = firstReminder(nis);
        timePasses(dueIn(nis) + 15 * 60);
        // isValid = 0 closes the NIS as answering it would, while leaving the reminder's alarm
        // armed.
        exec("update NISInfo set isValid = 0 where NISInfoID = ?", nis);
        fire(alarm(nis, reminder));

        assertEquals(0, posted().size());
        // Status 0 means the reminder row was not touched when it was dropped.
        assertEquals("0", sql("select NotificationStatus from SessionReminder where SessionReminderID = " + reminder));
    }

    /** Tapping the reminder's notification opens the app on the session: reminder responded, later reminders gone. */
    @Test
    public void tappingTheNotificationOpensTheSession() throws Exception {
        scheduled101();
        int nis = firstNIS(), reminder = firstReminder(nis);
        timePasses(dueIn(nis) + 15 * 60);
        // Only the reminder fires here, so the notification that is tapped is the one the reminder
        // posted.
        fire(alarm(nis, reminder));

        NotifActivity notifications = tapNotification();
        assertEquals("1", sql("select isResponded from SessionReminder where SessionReminderID = " + reminder));
        waitFor("the session to open", () -> shadowOf(notifications).peekNextStartedActivity() != null);
        assertEquals(1013, startedOf(notifications, PromptViewActivity.class).getIntExtra("SessionDefID", 0));
        assertEquals("0", sql("select isValid from NISInfo where NISInfoID = " + nis));
        // Opening the session leaves only the fired reminder linked to this NIS through
        // NISReminderMap; its later reminders are deleted.
        assertEquals("1", sql("select count(*) from SessionReminder r, NISInfo n where r.NISReminderMap = n.NISReminderMap and n.NISInfoID = " + nis));
    }

    /** A notification tapped after its window has passed opens the list with "This notification has expired". */
    @Test
    public void notificationTappedTooLateSaysExpired() throws Exception {
        scheduled101();
        int nis = firstNIS();
        timePasses(dueIn(nis));
        fire(alarm(nis, 0));
        // 61 minutes takes the NIS past its 60-minute response window after it was posted.
        timePasses(61 * 60);

        NotifActivity notifications = tapNotification();
        waitFor("the list to load", () -> notifications.fragmentAvailableNotif.notifListView.isEnabled());
        assertEquals("This notification has expired. If possible, please try to respond earlier to the next one.", dialogMessage());
        // For an expired notification the screen only shows the dialog and starts no session.
        assertNull(shadowOf(notifications).getNextStartedActivity());
        assertEquals("0", sql("select isValid from NISInfo where NISInfoID = " + nis));
    }

    /** The Notifications screen has the Available and Expired tabs and explains them in its menu. */
    @Test
    public void notificationsScreenHasTwoTabsAndAbout() {
        NotifActivity screen = openNotifications();
        TabLayout tabs = screen.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Available Expired", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText());
        shadowOf(screen).clickMenuItem(R.id.about_menu);
        assertEquals("About Notifications", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Only the opening sentence of the About text is checked.
        assertTrue(dialogMessage().startsWith("Notifications are available for a limited time."));
    }

    /** A due notification is listed; tapping it opens the session and takes it off the list. */
    @Test
    public void availableNotificationIsListedAndOpens() throws Exception {
        scheduled101();
        int nis = firstNIS();
        // One minute into the 60-minute window, so the row is still available.
        timePasses(dueIn(nis) + 60);
        NotifActivity screen = openNotifications();
        ListView list = screen.fragmentAvailableNotif.notifListView;
        // The expected text is formatted in the default zone, which reset() set to UTC, matching
        // how the app renders times.
        String received = new SimpleDateFormat("MMM dd yyyy hh:mm a").format(new Date(scheduleTime(nis) * 1000));
        assertEquals("Received: " + received + ". Respond to Daily check-in from Daily Mood Check.", texts(row(list, 0)).get(0));

        tap(list, 0);
        assertEquals(1013, startedOf(screen, PromptViewActivity.class).getIntExtra("SessionDefID", 0));
        // Opening the session marks the NIS invalid, which takes it off the Available list at
        // once.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("0", sql("select isValid from NISInfo where NISInfoID = " + nis));
    }

    /** Without a login, a session of a pak that collects data per user asks for the login first, then opens. */
    @Test
    public void availableNotificationOfAUserPakNeedsLogin() throws Exception {
        String account = newEmail();
        // A login exists while pak 202 is downloaded with its code and scheduled.
        // removedDataForLogout then logs out, leaving the NIS rows in place.
        logIn(account, "Secret12", 1);
        download(202, "RLX-2024");
        startUpDone(202);
        AppController.getNotifManagerInstance().checkNotificationsForAllPak();
        Utils.removedDataForLogout(app, AppController.getsqliteDbInstance());
        int nis = firstNIS();
        timePasses(dueIn(nis) + 60);
        NotifActivity screen = openNotifications();

        tap(screen.fragmentAvailableNotif.notifListView, 0);
        Intent login = startedOf(screen, LoginOrSignUpActivity.class);
        // The list position travels to the login screen and back in the NISPosition extra; -1
        // would mean it was not passed.
        assertEquals(0, login.getIntExtra("NISPosition", -1));
        // The NIS stays valid while the user is sent to log in; it is closed only once the session
        // really opens.
        assertEquals("1", sql("select isValid from NISInfo where NISInfoID = " + nis));
        logIn(account, "Secret12", 1);
        // The login result carries the position back, and the screen then opens that row's session
        // 2022.
        shadowOf(screen).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("NISPosition", 0));
        assertEquals(2022, startedOf(screen, PromptViewActivity.class).getIntExtra("SessionDefID", 0));
    }

    /** A notification left past its 60-minute window moves from Available to Expired. */
    @Test
    public void missedNotificationIsListedAsExpired() throws Exception {
        scheduled101();
        int nis = firstNIS();
        // The NIS window has closed one minute ago before the screen is opened, so loading the
        // list expires it.
        timePasses(dueIn(nis) + 61 * 60);
        NotifActivity screen = openNotifications();
        assertEquals(0, screen.fragmentAvailableNotif.notifListView.getAdapter().getCount());
        assertEquals("0", sql("select isValid from NISInfo where NISInfoID = " + nis));

        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(1);
        ListView expired = screen.fragmentExpiredNotif.notifListView;
        waitFor("the expired list", () -> expired.getAdapter().getCount() == 1);
        SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy, hh:mm a");
        // The expiry shown is the scheduled time plus the 3600 s window. Both times use the
        // comma-separated format of the expired rows.
        assertEquals("Received " + format.format(new Date(scheduleTime(nis) * 1000)) + "; Expired " + format.format(new Date((scheduleTime(nis) + 3600) * 1000))
                + ". Daily check-in from Daily Mood Check.", texts(row(expired, 0)).get(0));
    }

    /** After a reboot (no alarms left) the boot broadcast arms the earliest 64 again. */
    @Test
    public void bootArmsTheEarliest64Again() throws Exception {
        scheduled101();
        // Cancelling every alarm mimics a reboot: the tables still say ScheduledInOS = 1, but
        // AlarmManager holds nothing.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms()) ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(a.operation);

        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(64, alarms().size());
        assertEquals(scheduleTime(firstNIS()) * 1000, nextAlarm().getTriggerAtMs());
        // The re-armed earliest alarm carries the session's name in its SessDefName extra, as
        // alarms set during scheduling do.
        assertEquals("Daily check-in", shadowOf(nextAlarm().operation).getSavedIntent().getStringExtra("SessDefName"));
    }

    /** Moving to another time zone keeps the check-ins at 09:00 and 20:00 local time, and their alarms with them. */
    @Test
    public void timeZoneChangeKeepsLocalTimes() throws Exception {
        scheduled101();
        TimeZone kolkata = TimeZone.getTimeZone("Asia/Kolkata");
        // The zone is changed before the broadcast, as the system does before sending
        // ACTION_TIMEZONE_CHANGED.
        TimeZone.setDefault(kolkata);
        broadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));

        long tomorrow = Utils.getCurrentTimestamp() + 86400;
        // 19800 s is Kolkata's +5:30 offset. Every row more than a day ahead must have been
        // recomputed with it.
        assertEquals("0", sql("select count(*) from NISInfo where ScheduleTime > " + tomorrow + " and GMTOffset != 19800"));
        Calendar local = Calendar.getInstance(kolkata);
        // The earliest row after tomorrow and the last row are both checked to land exactly on
        // 09:00 or 20:00 Kolkata time.
        for (String t : new String[]{sql("select min(ScheduleTime) from NISInfo where ScheduleTime > " + tomorrow), sql("select max(ScheduleTime) from NISInfo")}) {
            local.setTimeInMillis(Long.parseLong(t) * 1000);
            assertTrue(t, local.get(Calendar.MINUTE) == 0 && (local.get(Calendar.HOUR_OF_DAY) == 9 || local.get(Calendar.HOUR_OF_DAY) == 20));
        }
        // rows whose new local time would already be past stay as they were, and unarmed
        String now = "" + Utils.getCurrentTimestamp(), next = sql("select min(ScheduleTime) from (select ScheduleTime from NISInfo where GMTOffset = 19800 and ScheduleTime > ?"
                + " union select r.ScheduleTime from SessionReminder r, NISInfo n where r.NISReminderMap = n.NISReminderMap and n.GMTOffset = 19800 and r.ScheduleTime > ?)", now, now);
        // The next armed alarm must be the earliest future instant among the recomputed rows and
        // their reminders.
        assertEquals(Long.parseLong(next) * 1000, nextAlarm().getTriggerAtMs());
    }

    /** A plain push message (through the hub stand-in) shows as a notification on the push channel that opens the app. */
    @Test
    public void pushMessageShowsAPushNotification() throws Exception {
        // The main screen is opened first, so the push arrives while the app has been started.
        open(NavDrawerActivity.class, new Intent(app, NavDrawerActivity.class));
        broadcast(new Intent(PUSH).putExtra("message", "Your study starts on Monday."));

        assertEquals(1, posted().size());
        Notification n = posted().get(0);
        // Pushes use their own channel, separate from the session channel checked in
        // alarmInBackgroundPostsTheSessionNotification.
        assertEquals("com.alrozo.reallife_exp.push_custom_channel", n.getChannelId());
        String channel = String.valueOf(((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(n.getChannelId()).getName());
        // The title is the push channel's name and the text is the message as sent.
        assertEquals(channel + ": Your study starts on Monday.", n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT));
        // Android 12 and later refuse a PendingIntent without a mutability flag
        assertTrue(shadowOf(n.contentIntent).isImmutable());
        // Sending the content intent simulates the tap; the started activity is then read from the
        // application's shadow.
        n.contentIntent.send();
        assertEquals(NavDrawerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** A trigger push for the user's answer "Bad" enables "Support check" and notifies at once (its slot is past). */
    @Test
    public void triggerPushSchedulesTheYokedSession() throws Exception {
        // The user id must match the UserID in the push, or the push is ignored (see the next
        // test).
        int user = logIn(newEmail(), "Secret12", 1).getUserID();
        download(202, "RLX-2024");
        startUpDone(202);
        open(NavDrawerActivity.class, new Intent(app, NavDrawerActivity.class));
        assertEquals("0", sql("select IsSessionEnable from SessionDef where SessionDefID = 2023"));
        // Opening the main screen may change the flag, so it is forced back to false before the
        // push arrives.
        AppController.foreground = false;
        // The message is comma-separated Key:Value fields ending in the *#Trigger:1 marker.
        // Response 202232 is the "Bad" answer to prompt 20223, and a ResponseTime two hours ago
        // puts the yoked slot in the past.
        broadcast(new Intent(PUSH).putExtra("message", "\"PushInformationID:41,UserID:" + user + ",PakID:202,DownloadNo:1,SessionDefID:2022,PromptID:20223,"
                + "Response:202232,ResponseTime:" + (Utils.getCurrentTimestamp() - 7200) + ",ResponseTimeOffset:0*#Trigger:1\""));

        // The push is recorded under its PushInformationID and marked received.
        assertEquals("1", sql("select IsPushReceived from PushData where PushInformationID = 41"));
        assertEquals("1", sql("select IsSessionEnable from SessionDef where SessionDefID = 2023"));
        // The push enables session 2023 and creates its NIS, linked back to the push through
        // PushID.
        int nis = Integer.parseInt(sql("select NISInfoID from NISInfo where SessionDefID = 2023"));
        assertEquals(sql("select PushID from PushData where PushInformationID = 41"), sql("select PushID from NISInfo where NISInfoID = " + nis));
        // Because its slot is past, the NIS is scheduled for now, within a 5-second tolerance for
        // the test's own running time.
        assertTrue(Math.abs(scheduleTime(nis) - Utils.getCurrentTimestamp()) < 5);
        assertEquals("Support check", shadowOf(alarm(nis, 0).operation).getSavedIntent().getStringExtra("SessDefName"));
        assertEquals(0, posted().size());
    }

    /** A trigger push for another user, or one already received, changes nothing. */
    @Test
    public void triggerPushForAnotherUserOrAgainIsIgnored() throws Exception {
        int user = logIn(newEmail(), "Secret12", 1).getUserID();
        download(202, "RLX-2024");
        startUpDone(202);
        open(NavDrawerActivity.class, new Intent(app, NavDrawerActivity.class));
        String push = ",PakID:202,DownloadNo:1,SessionDefID:2022,PromptID:20223,Response:202232,ResponseTime:" + (Utils.getCurrentTimestamp() - 7200) + ",ResponseTimeOffset:0*#Trigger:1";
        // user + 1000 names another user, so the push is dropped without a PushData row.
        broadcast(new Intent(PUSH).putExtra("message", "PushInformationID:42,UserID:" + (user + 1000) + push));
        assertEquals("0", sql("select count(*) from PushData"));

        broadcast(new Intent(PUSH).putExtra("message", "PushInformationID:43,UserID:" + user + push));
        // The NIS count after the first delivery of push 43 is the baseline; the second delivery
        // must add neither a PushData row nor a NIS.
        String nis = sql("select count(*) from NISInfo where SessionDefID = 2023");
        broadcast(new Intent(PUSH).putExtra("message", "PushInformationID:43,UserID:" + user + push));
        assertEquals("1", sql("select count(*) from PushData"));
        assertEquals(nis, sql("select count(*) from NISInfo where SessionDefID = 2023"));
    }

    /** An answer stored on the server for the user comes back as a push on the next visit of My LifePaks; the visit after confirms it. */
    @Test
    public void serverPushIsFetchedScheduledAndConfirmed() throws Exception {
        int user = logIn(newEmail(), "Secret12", 1).getUserID();
        download(202, "RLX-2024");
        startUpDone(202);
        // The server may already hold pushes, so the new one is found by its index after the
        // earlier count.
        int pushes = server.getPushes().size();
        storeAnswerOnServer(user, 202, 2022, 20223, "202232");
        assertEquals(pushes + 1, server.getPushes().size());
        int pushInformationID = server.getPushes().get(pushes).PushInformationID;

        // Setting up the main screen starts the fetch of pending pushes; the processing is
        // asynchronous, hence the waits.
        ActivityController<NavDrawerActivity> main = Robolectric.buildActivity(NavDrawerActivity.class, new Intent(app, NavDrawerActivity.class)).setup();
        waitFor("the push to be processed", () -> "1".equals(sql("select count(*) from PushData where PushInformationID = " + pushInformationID)));
        waitFor("the session to be scheduled", () -> !"0".equals(sql("select count(*) from NISInfo where SessionDefID = 2023")));
        assertEquals("1", sql("select IsSessionEnable from SessionDef where SessionDefID = 2023"));
        String pushID = sql("select PushID from PushData where PushInformationID = " + pushInformationID);

        // The next resume sends the confirmation for the push that was processed, carrying both
        // the server's PushInformationID and the local PushID.
        main.pause().resume();
        waitFor("the confirmation", () -> server.getPushConfirms().stream().anyMatch(r -> r.get("PushInformationID").equals("" + pushInformationID) && r.get("PushID").equals(pushID)));
        waitFor("the confirmation reply", () -> "0".equals(sql("select ServerResponseID from PushData where PushID = " + pushID)));
    }

    /** Answering "Working" in "Check in now" and leaving the session schedules "Work stress follow-up" 15 minutes later. */
    @Test
    public void ownAnswerTriggersTheFollowUpSession() throws Exception {
        download(101, "");
        startUpDone(101);
        PromptViewActivity prompts = openPrompts(1012);
        // The first Next passes the opening prompt, checking the first option answers "Working",
        // and the second Next records it.
        prompts.findViewById(R.id.nextQuestionB).performClick();
        RadioGroup options = prompts.findViewById(R.id.optionRadioMult);
        options.check(options.getChildAt(0).getId());
        prompts.findViewById(R.id.nextQuestionB).performClick();
        // The answer time is taken before leaving, so the 900 s offset is measured from it.
        int answered = Utils.getCurrentTimestamp();
        prompts.onBackPressed();
        // Leaving asks for confirmation; pressing the positive button ends the session, and idling
        // the looper lets the trigger run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // An answer given on the device is stored as a push with PushInformationID 0. Its Response
        // 101221 is the chosen option of prompt 10122, aimed at session 1014.
        assertEquals("101221", sql("select Response from PushData where PushInformationID = 0 and PromptID = 10122 and SessionDefID = 1014"));
        assertEquals("1", sql("select IsSessionEnable from SessionDef where SessionDefID = 1014"));
        int nis = Integer.parseInt(sql("select NISInfoID from NISInfo where SessionDefID = 1014"));
        long due = scheduleTime(nis);
        // Worked example: answered at t, the follow-up is due at t + 900. A tolerance of 2 s
        // covers the clicks and looper work in between.
        assertTrue("" + (due - answered), Math.abs(due - answered - 900) <= 2);
        assertEquals("10122", sql("select TriggerPromptID from NISInfo where NISInfoID = " + nis));
        // The follow-up's first reminder comes 600 s after it is due.
        assertEquals("" + (due + 600), sql("select ScheduleTime from SessionReminder where SessionReminderID = " + firstReminder(nis)));
        assertEquals("Work stress follow-up", shadowOf(alarm(nis, 0).operation).getSavedIntent().getStringExtra("SessDefName"));
    }

    /** A session limited to the range 1..2 of answered notifications starts after the first and stops after the second. */
    @Test
    public void rangeLimitedSessionFollowsTheAnsweredCount() throws Exception {
        download(101, "");
        startUpDone(101);
        // the sample paks have no such session: the pak makes "Daily check-in" one
        exec("update SessionDef set SessLifeType = 'limitOnRange', SchedRangeFrom = 1, SchedRangeTo = 2 where SessionDefID = 1013");
        AppController.getNotifManagerInstance().checkNotificationsForAllPak();
        // With no answered instance yet, the count is below the range, so nothing is scheduled.
        assertEquals("0", sql("select count(*) from NISInfo"));

        answerDailyCheckIn();
        // The first answer sets CompletedInstance to 1, which enters the range and schedules
        // future instants, with alarms armed up to the 64 cap.
        assertEquals("1", sql("select CompletedInstance from SessionDef where SessionDefID = 1013"));
        assertNotEquals("0", sql("select count(*) from NISInfo where SessionDefID = 1013 and ScheduleTime > " + Utils.getCurrentTimestamp()));
        assertEquals(64, alarms().size());

        // The second answer reaches the end of the range. All future rows and reminders are
        // removed, and every alarm is cancelled.
        answerDailyCheckIn();
        assertEquals("0", sql("select count(*) from NISInfo where ScheduleTime > " + Utils.getCurrentTimestamp()));
        assertEquals("0", sql("select count(*) from SessionReminder where ScheduleTime > " + Utils.getCurrentTimestamp()));
        assertEquals(0, alarms().size());
    }

    /** The main screen asks for location and notification permission, battery exemption, location services and Play services. */
    @Test
    public void mainScreenAsksForWhatTheDeviceLacks() {
        // Both permissions are denied and both location providers are off, so each check on the
        // main screen has something to ask for.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Constants.isGPSAlertShow = true;
        ActivityController<NavDrawerActivity> controller = Robolectric.buildActivity(NavDrawerActivity.class, new Intent(app, NavDrawerActivity.class));
        NavDrawerActivity main = controller.create().start().get();
        // Location is requested first, in onCreate/onStart, with request code 457.
        assertEquals(457, shadowOf(main).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // The notification permission request comes only after the screen resumes and the looper
        // runs.
        controller.postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, shadowOf(main).getLastRequestedPermission().requestedPermissions);

        List<String> asked = new ArrayList<>();
        // The started intents are drained one by one, so every request the screen made is
        // collected, including the battery-optimization exemption for this package.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) asked.add(i.getAction() + " " + i.getDataString());
        assertTrue(asked.toString(), asked.contains(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS + " package:com.alrozo.reallife_exp"));
        List<String> dialogs = dialogTexts();
        assertTrue(dialogs.toString(), dialogs.contains("Location Service Disabled"));
        assertTrue(dialogs.toString(), dialogs.stream().anyMatch(t -> t.contains("Google Play services")));
        // Showing the location dialog resets the static flag, so the dialog is not shown again.
        assertFalse(Constants.isGPSAlertShow);
    }

    /** With permissions granted, the exemption given and location on, only the Play services check remains. */
    @Test
    public void mainScreenAsksNothingWhenAllIsThere() {
        // The exemption is granted and the network provider is on, so neither the exemption intent
        // nor the location dialog should appear.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Constants.isGPSAlertShow = true;
        NavDrawerActivity main = open(NavDrawerActivity.class, new Intent(app, NavDrawerActivity.class));

        // No permission request at all means the default shadow grants every permission the screen
        // checks.
        assertNull(shadowOf(main).getLastRequestedPermission());
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; )
            assertNotEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, i.getAction());
        assertFalse(dialogTexts().contains("Location Service Disabled"));
        assertFalse(Constants.isGPSAlertShow);
    }

    // ---- helpers (SchedulingRulesTest uses them too) ----

    static Application app() {
        // The application of the running Robolectric test; static helpers use it because they
        // cannot reach the instance field app.
        return RuntimeEnvironment.getApplication();
    }

    /** What finishing the pak's Start-Up session writes (PromptViewActivity.updatePromptStatus). */
    static void startUpDone(int pakID) {
        // Setting LastPromptID to -1 on every Blok of the pak's Start-Up sessions marks their
        // prompts finished.
        exec("update Blok set LastPromptID = -1 where BlokID in (select b.BlokID from SessionDefBlok b, SessionDef s where b.SessionDefID = s.SessionDefID and s.SessDefType = 'Start-Up' and s.PakID = ?)", pakID);
        // StartUpEndTime is set to now; scheduling and timePasses both read it.
        exec("update Pak set StartupComplete = 1, StartUpEndTime = ? where PakID = ?", Utils.getCurrentTimestamp(), pakID);
    }

    /**
     * Pak 101 downloaded, Start-Up done and all its notifications scheduled: the common starting
     * state of many tests.
     */
    static void scheduled101() throws Exception {
        download(101, "");
        startUpDone(101);
        AppController.getNotifManagerInstance().checkNotificationsForAllPak();
    }

    static int firstNIS() {
        // The NIS with the earliest ScheduleTime; it throws if no NIS exists.
        return Integer.parseInt(sql("select NISInfoID from NISInfo order by ScheduleTime limit 1"));
    }

    static int firstReminder(int nisInfoID) {
        // The lowest reminder id linked to the NIS through NISReminderMap, which for the 09:00
        // slot is its first reminder.
        return Integer.parseInt(sql("select min(SessionReminderID) from SessionReminder r, NISInfo n where r.NISReminderMap = n.NISReminderMap and n.NISInfoID = " + nisInfoID));
    }

    static long scheduleTime(int nisInfoID) {
        return Long.parseLong(sql("select ScheduleTime from NISInfo where NISInfoID = " + nisInfoID));
    }

    /** Seconds until the NIS is due. */
    static int dueIn(int nisInfoID) {
        // The cast applies to scheduleTime before the subtraction, so the result is in seconds; a
        // negative value means the NIS is already past.
        return (int) scheduleTime(nisInfoID) - Utils.getCurrentTimestamp();
    }

    /** The clock moves on: every stored instant moves back by that many seconds (armed alarms keep theirs). */
    static void timePasses(int seconds) {
        // Worked example: a NIS due at now + 3600 with a reminder at now + 4500 becomes due now
        // with its reminder at now + 900 after timePasses(3600).
        exec("update NISInfo set ScheduleTime = ScheduleTime - ?", seconds);
        exec("update SessionReminder set ScheduleTime = ScheduleTime - ?", seconds);
        // Pak times move too, so windows measured from start-up or download stay consistent. Armed
        // alarms keep their triggers, so alarm() still finds them by their extras.
        exec("update Pak set StartUpEndTime = StartUpEndTime - ?, PakStartTime = PakStartTime - ?, PakDownloadTime = PakDownloadTime - ? where StartupComplete = 1", seconds, seconds, seconds);
    }

    static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        // Every alarm currently held by the shadow AlarmManager; fire() and cancel() remove
        // entries from it.
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    static ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        // The alarm with the earliest trigger time, or null when none is armed.
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    /** The armed alarm of a NIS (reminderID 0) or of a reminder. */
    static ShadowAlarmManager.ScheduledAlarm alarm(int nisInfoID, int reminderID) {
        // Matching is by the extras of the saved intent. An absent extra reads as -1, so a NIS
        // alarm matches reminderID 0 only if it carries SessionReminderID 0.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (i.getIntExtra("NISInfoID", -1) == nisInfoID && i.getIntExtra("SessionReminderID", -1) == reminderID) return a;
        }
        // Failing here means the instant has no armed alarm, for example because it lies beyond
        // the 64 cap.
        throw new AssertionError("no alarm armed for NIS " + nisInfoID + " reminder " + reminderID);
    }

    /** AlarmManager delivers the alarm: the alarm goes and its intent is broadcast. */
    static void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        ((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        // The alarm is cancelled first so the shadow drops it, as AlarmManager does with a
        // delivered one-shot alarm. The app's re-arming therefore sees the real count.
        broadcast(shadowOf(alarm.operation).getSavedIntent());
    }

    /** Sends a broadcast as Android does: the manifest's receivers get it. */
    static void broadcast(Intent intent) {
        app().sendBroadcast(intent);
        // Idling the main looper runs the receivers and whatever they post before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<Notification> posted() {
        // All notifications currently posted; a repost under the same id replaces an entry rather
        // than adding one.
        return shadowOf((android.app.NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The user taps the posted notification: the app opens and hands over to the Notifications screen. */
    static NotifActivity tapNotification() throws Exception {
        // The first posted notification is tapped. The main screen opens from the intent it
        // started and then hands over to the Notifications screen it starts.
        posted().get(0).contentIntent.send();
        NavDrawerActivity main = open(NavDrawerActivity.class, shadowOf(app()).getNextStartedActivity());
        return open(NotifActivity.class, startedOf(main, NotifActivity.class));
    }

    /** The Notifications screen as the drawer opens it, once its list has loaded. */
    static NotifActivity openNotifications() {
        // fromPage 11 marks the screen as opened from the drawer; the list is disabled until it
        // has loaded, hence the wait.
        NotifActivity screen = open(NotifActivity.class, new Intent(app(), NotifActivity.class).putExtra("fromPage", 11));
        waitFor("the list to load", () -> screen.fragmentAvailableNotif.notifListView.isEnabled());
        return screen;
    }

    static PromptViewActivity openPrompts(int sessionDefID) {
        // The prompts are loaded from the database and passed in the intent, as the app does when
        // it starts a session.
        return open(PromptViewActivity.class, new Intent(app(), PromptViewActivity.class).putExtra("SessionDefID", sessionDefID)
                .putParcelableArrayListExtra("PromptItemList", AppController.getsqliteDbInstance().getPromptDataOfSessionDef(app(), sessionDefID)));
    }

    /** The user answers both prompts of "Daily check-in" and finishes it. */
    static void answerDailyCheckIn() {
        PromptViewActivity prompts = openPrompts(1013);
        prompts.findViewById(R.id.nextQuestionB).performClick();
        prompts.findViewById(R.id.nextQuestionB).performClick();
        // Both prompts are passed, and the finish dialog is identified by its title, so a dialog
        // left over from an earlier step is not clicked by mistake.
        waitFor("the finish dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "That's all for now".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        // Text from every dialog shown so far, not just the latest, since the main screen may
        // stack several.
        for (Dialog d : ShadowDialog.getShownDialogs()) out.addAll(texts(d.getWindow().getDecorView()));
        return out;
    }

    /** The user's answer to a prompt, uploaded to the server from another device (setResponse, as the app sends it). */
    static void storeAnswerOnServer(int userID, int pakID, int sessionDefID, int promptID, String value) throws Exception {
        // The response record is a comma-separated Key=Value list for prompt promptID. Its
        // TimeStamp is in milliseconds, two hours back.
        String record = "responseSet=ResponseID=1,PakID=" + pakID + ",PromptID=" + promptID + ",PromptType=4,SessionDefID=" + sessionDefID
                + ",SessDefType=Notif-Init,SessionInstanceNo=1,ResponseValue=" + value + ",TimeStamp=" + (System.currentTimeMillis() - 7200000)
                + ",ResponseLapse=3,GPSLatitude=0,GPSLongitude=0,IsSkipped=0,DownloadNo=1,PromptOrder=1,NISInstanceNo=1,UserID=" + userID
                + ",AppVersion=2.8.16,OSVersion=15,GMTOffset=0";
        // The query string and the body are encrypted with Utils.opensslEncryptData before
        // sending, the query with mode 1 and the record with mode 0.
        HttpURLConnection c = (HttpURLConnection) new URL(UrlConstant.urlBase() + "index.php/LifePakService/setResponse?"
                + Utils.opensslEncryptData("UserID=" + userID + "&DeviceID=other-device&TimeOffSet=0", 1)).openConnection();
        c.setDoOutput(true);
        // The mediaDataSets= field is appended to the encrypted record inside the same URL-encoded
        // responseSets value.
        c.getOutputStream().write(("responseSets=" + URLEncoder.encode(Utils.opensslEncryptData(record, 0) + "mediaDataSets=", "UTF-8")).getBytes());
        // A 200 reply is required; reading and closing the input stream completes the request.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }
}
