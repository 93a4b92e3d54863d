/*
 * Exercises the data upload paths against the test's server object: the manual upload screen, the
 * background upload started by the main screen, the filter for due and unsent rows, the key wipe
 * after time in the background, and the forced-update reply. The @Before method logs in a fresh
 * user, and most tests then call storeRows to write pending NIS, reminder, session, response and
 * photo rows straight into SQLite. Rows waiting to be sent carry ServerResponseID -1, and
 * acknowledged rows carry 0. assertAllUploaded compares the server's records of this user with the
 * local rows, and checks that every row moved to 0 and the photo file was deleted.
 */
package com.alrozo.reallife_exp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ActivityManager;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import com.alrozo.reallife_exp.constant.Constants;
import com.alrozo.reallife_exp.view.userview.SettingActivity;
import com.android.volley.RequestQueue;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import static org.junit.Assert.assertNotNull;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.constant.DbConfig;
import com.alrozo.reallife_exp.manager.NotificationManager;
import com.alrozo.reallife_exp.sql.SqliteDb;
import com.alrozo.reallife_exp.utils.DeviceInfoUtils;
import com.alrozo.reallife_exp.utils.Utils;
import com.alrozo.reallife_exp.view.userview.ManualDataUpdateActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The uploads and the manual data upload against the replacement server. */
public class UploadJobsTest extends AppTest {

    /**
     * Set for each test by logIn. Every inserted row and the filter in mine use it, so records of
     * other tests' users on the shared server are ignored.
     */
    private int userID;
    /**
     * The plain bytes of the photo. The file on disk holds their encrypted form, and the server's
     * copy is compared against these plain bytes.
     */
    private byte[] photo;
    private String mediaName;
    private File photoFile;

    @Before
    public void logInAndStoreRows() throws Exception {
        // Only logs in. Tests that need pending data call storeRows themselves, so
        // manualUploadWithNothingPendingIsDisabled sees none.
        userID = logIn(newEmail(), "Secret123", 1).getUserID();
    }

    /** The rows a user leaves behind: a due notification with two due reminders, one answered session with a photo. */
    private void storeRows() throws Exception {
        SqliteDb db = AppController.getsqliteDbInstance();
        int now = Utils.getCurrentTimestamp();
        NotificationManager nm = AppController.getNotifManagerInstance();
        // A NIS scheduled an hour ago, so it is already due. Once insertRemainingDataAndSchedule
        // writes it, the NIS row and the two reminder rows that assertAllUploaded expects are
        // present.
        nm.prepareNISInfoDataWithPakID(101, userID, 1013, now - 3600, 1, 2, 5, now, 0, 0, false, "Daily check-in",
                Utils.getGMTTime(), Utils.getTimeDSTOffsetInSec(now));
        nm.insertRemainingDataAndSchedule();

        // The local variable app shadows the field, hence this.app for the context.
        String app = DeviceInfoUtils.getAppVersion(this.app), os = Utils.getOSVersion();
        // The session started a minute ago, and its two answers are stamped 20 s and 40 s later,
        // both before now.
        long start = Utils.getCurrentTimestampInMillis() - 60000;
        // The values go in as one raw SQL tuple string, with text columns quoted inline.
        db.insertRecordIntoTable("SessionResponse", new String[]{"SessionDefID", "SessDefType", "SessionInstanceNo",
                        "SessionInstanceStartTime", "ResponseLapse", "DownloadNo", "NISInstanceNo", "UserID", "AppVersion",
                        "OSVersion", "GMTOffset"},
                "(1012, 'User-Init', 1, " + start + ", 45000, 1, 0, " + userID + ", '" + app + "', '" + os + "', "
                        + Utils.getGMTTime() + ")");
        String[] responseColumns = {"PromptID", "PromptType", "ResponseValue", "TimeStamp", "ResponseLapse", "GPSLatitude",
                "GPSLongitude", "PakID", "SessionDefID", "SessDefType", "SessionInstanceNo", "isSkipped", "DownloadNo",
                "PromptOrder", "NISInstanceNo", "UserID", "AppVersion", "OSVersion", "GMTOffset"};
        // Two answers in session 1012 of pak 101. Prompt 10127 is the one the photo is linked to.
        // The latitude '12.5' is expected back from the server as '12.50'.
        db.insertRecordIntoTable("Response", responseColumns, "(10123, '13', '101231,101233', " + (start + 20000)
                + ", 5200, '12.5', '-3.25', 101, 1012, 'User-Init', 1, 0, 1, 3, 0, " + userID + ", '" + app + "', '" + os
                + "', " + Utils.getGMTTime() + ")");
        db.insertRecordIntoTable("Response", responseColumns, "(10127, '15', '1', " + (start + 40000)
                + ", 9000, '12.5', '-3.25', 101, 1012, 'User-Init', 1, 0, 1, 7, 0, " + userID + ", '" + app + "', '" + os
                + "', " + Utils.getGMTTime() + ")");

        // ISO-8859-1 maps every char below 256 to exactly one byte, so these chars become these
        // exact bytes.
        photo = ("\u00ff\u00d8 photo of user " + userID).getBytes(StandardCharsets.ISO_8859_1);
        File dir = Utils.getSurveryImageUploadFolderPath();
        dir.mkdirs();
        // The name joins ids with underscores and ends with the current timestamp. myMedia and the
        // server's photo map look the upload up by this name, the latter with ".jpeg" added.
        mediaName = "7_101_" + userID + "_1_1012_1_10127_1_" + now;
        photoFile = new File(dir, mediaName);
        try (FileOutputStream out = new FileOutputStream(photoFile)) {
            // The file holds the encrypted bytes, while assertAllUploaded expects the plain photo
            // on the server.
            out.write(Utils.opensslEncryptDataByte(photo));
        }
        // ServerResponseID -1 marks the photo as not yet sent.
        db.insertRecordIntoTable("MediaData", new String[]{"MediaType", "MediaPath", "MediaName", "MediaExtension",
                        "MediaCreateDate", "MediaImportDate", "MediaSource", "MediaNo", "ServerResponseID"},
                "('image', '" + photoFile.getPath() + "', '" + mediaName + "', 'jpeg', " + (now - 30) + ", " + (now - 20)
                        + ", 'camera', 1, -1)");
        // Links the photo to the prompt-10127 response by reading both generated ids back. The
        // MediaData query has no filter because storeRows inserts a single media row.
        db.insertRecordIntoTable("ResponseMediaXRef", DbConfig.ResponseMediaXRefName,
                "(" + sql("select ResponseID from Response where PromptID = 10127") + ", "
                        + sql("select MediaID from MediaData") + ")");
    }

    /** The server's records of this test's user. */
    private List<Map<String, String>> mine(List<Map<String, String>> records) {
        List<Map<String, String>> out = new ArrayList<>();
        // The server keeps records across tests, so only those whose UserID text equals this
        // user's id are kept.
        for (Map<String, String> r : records) if (String.valueOf(userID).equals(r.get("UserID"))) out.add(r);
        return out;
    }

    private Map<String, String> myMedia() {
        // Gives null when no upload of this name arrived, and the later media.get then throws.
        for (Map<String, String> m : server.getMediaDataSets()) if (mediaName.equals(m.get("MediaName"))) return m;
        return null;
    }

    /** Everything the server stored equals the rows the app held, and the app marked every row sent. */
    private void assertAllUploaded() {
        List<Map<String, String>> nis = mine(server.getNISInfos());
        assertEquals(1, nis.size());
        assertEquals(sql("select NISInfoID from NISInfo"), nis.get(0).get("NISInfoID"));
        assertEquals("1013", nis.get(0).get("SessionDefID"));
        // ScheduleTime is stored in seconds locally and in milliseconds on the server, so the
        // local value is multiplied by 1000: 3600 becomes 3600000.
        assertEquals(Long.parseLong(sql("select ScheduleTime from NISInfo")) * 1000, Long.parseLong(nis.get(0).get("ScheduleTime")));
        assertEquals(sql("select NISInstanceNo from NISInfo"), nis.get(0).get("NISInstanceNo"));

        List<Map<String, String>> reminders = mine(server.getReminders());
        assertEquals(2, reminders.size());
        for (Map<String, String> r : reminders) {
            String id = r.get("SessionReminderID");
            assertEquals(Long.parseLong(sql("select ScheduleTime from SessionReminder where SessionReminderID = ?", id)) * 1000,
                    Long.parseLong(r.get("ScheduleTime")));
            assertEquals(sql("select ReminderInstanceNo from SessionReminder where SessionReminderID = ?", id),
                    r.get("ReminderInstanceNo"));
            assertEquals("1013", r.get("SessionDefID"));
        }

        List<Map<String, String>> sessions = mine(server.getSessionInstances());
        assertEquals(1, sessions.size());
        // Compared as text. storeRows wrote this start time in milliseconds, so no conversion
        // applies here, unlike the schedule times above.
        assertEquals(sql("select SessionInstanceStartTime from SessionResponse"), sessions.get(0).get("SessionInstanceStartTime"));
        assertEquals("45000", sessions.get(0).get("SessionResponseLapse"));
        assertEquals("User-Init", sessions.get(0).get("SessDefType"));

        List<Map<String, String>> responses = mine(server.getResponses());
        assertEquals(2, responses.size());
        for (Map<String, String> r : responses) {
            String id = r.get("ResponseID");
            assertEquals(sql("select ResponseValue from Response where ResponseID = ?", id), r.get("ResponseValue"));
            assertEquals(sql("select TimeStamp from Response where ResponseID = ?", id), r.get("TimeStamp"));
            assertEquals(sql("select PromptID from Response where ResponseID = ?", id), r.get("PromptID"));
            assertEquals("12.50", r.get("GPSLatitude"));
        }

        Map<String, String> media = myMedia();
        assertEquals(sql("select ResponseID from Response where PromptID = 10127"), media.get("ResponseID"));
        assertEquals(sql("select MediaID from MediaData"), media.get("MediaID"));
        assertEquals("image", media.get("MediaType"));
        assertEquals("1", media.get("MediaNo"));
        assertArrayEquals(photo, server.getPhotos().get(mediaName + ".jpeg"));

        // After the upload every row's ServerResponseID is 0, and the local photo file is removed.
        assertEquals("0", sql("select count(*) from NISInfo where ServerResponseID != 0"));
        assertEquals("0", sql("select count(*) from SessionReminder where ServerResponseID != 0"));
        assertEquals("0", sql("select count(*) from SessionResponse where ServerResponseID != 0"));
        assertEquals("0", sql("select count(*) from Response where ServerResponseID != 0"));
        assertEquals("0", sql("select ServerResponseID from MediaData"));
        assertFalse(photoFile.exists());
    }

    /** Settings > Data Upload, as the user opens it. */
    private ManualDataUpdateActivity openManualUpload() {
        // Opens the screen the way a user does, through the Settings row.
        SettingActivity settings = open(SettingActivity.class, new Intent(app, SettingActivity.class));
        settings.findViewById(R.id.manual_data_update_txt).performClick();
        return (ManualDataUpdateActivity) follow(settings);
    }

    private static void pressUpload(ManualDataUpdateActivity screen) {
        screen.findViewById(R.id.upload_data).performClick();
        // Upload asks for confirmation first. The positive button starts the upload, and idling
        // the main looper runs what it posted.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Initiate Data Upload", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Settings > Data Upload sends every pending unit and the photo, then reports success.
    @Test
    public void manualUploadSendsAllPendingDataAndReports() throws Exception {
        storeRows();
        ManualDataUpdateActivity screen = openManualUpload();
        // The 6 units are one NIS, two reminders, one session and two responses from storeRows;
        // the photo is counted on its own.
        assertEquals("You have 6 units of data and 1 photo that need to be uploaded to the server.", text(screen, R.id.upload_info));

        pressUpload(screen);
        waitFor("the upload to end", () -> text(screen, R.id.progress_status).equals("Data upload ended."));
        assertEquals("Data uploaded successfully.", text(screen, R.id.upload_info));
        assertAllUploaded();
        // Back is accepted once the upload has ended.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    // With nothing pending the screen says so and the button is disabled.
    @Test
    public void manualUploadWithNothingPendingIsDisabled() {
        ManualDataUpdateActivity screen = openManualUpload();
        // storeRows is not called, so nothing is pending.
        assertEquals("All your responses have been sent to the server.", text(screen, R.id.upload_info));
        assertFalse(((Button) screen.findViewById(R.id.upload_data)).isEnabled());
    }

    // Offline, Upload only tells the user; nothing is sent.
    @Test
    public void manualUploadOfflineShowsNoConnection() throws Exception {
        storeRows();
        ManualDataUpdateActivity screen = openManualUpload();
        // Going offline after the screen opens means the counts load normally, and only the upload
        // attempt meets the missing connection.
        offline();
        pressUpload(screen);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Internet Connection", shadowOf(alert).getTitle().toString());
        assertEquals("You don't have internet connection.", shadowOf(alert).getMessage().toString());
        // The NIS is still pending locally, and the server holds nothing of this user.
        assertEquals("1", sql("select count(*) from NISInfo where ServerResponseID = -1"));
        assertTrue(mine(server.getNISInfos()).isEmpty());
    }

    // Error path: the server can't be reached; each category is tried twice, the screen reports what was sent,
    // the page is unlocked and every row stays pending.
    @Test
    public void manualUploadWithServerDownReportsNothingSent() throws Exception {
        storeRows();
        ManualDataUpdateActivity screen = openManualUpload();
        // Points the app at a loopback port where the test expects no server to answer.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url", "http://127.0.0.1:9/").commit();
        pressUpload(screen);
        // The loader disappearing marks the end of every retry.
        waitFor("the retries to end", () -> screen.findViewById(R.id.progressBarLoader).getVisibility() == View.GONE);
        // Nothing was acknowledged, so the rows stay at -1 and the photo file is kept for a later
        // attempt.
        assertEquals("0 of 6 units of data and 0 of 1 photo was uploaded successfully.", text(screen, R.id.upload_info));
        assertEquals("-1", sql("select max(ServerResponseID) from NISInfo"));
        assertEquals("-1", sql("select max(ServerResponseID) from Response"));
        assertEquals("-1", sql("select ServerResponseID from MediaData"));
        assertTrue(photoFile.exists());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    // In the background: My LifePaks sends every pending row and then the photo.
    @Test
    public void myLifePaksUploadsInTheBackground() throws Exception {
        storeRows();
        // Opening the main screen alone starts the uploads. The wait ends once the photo and all
        // reminders are acknowledged, and only then is everything checked.
        open(NavDrawerActivity.class, new Intent(app, NavDrawerActivity.class));
        waitFor("the photo upload", () -> "0".equals(sql("select ServerResponseID from MediaData"))
                && "0".equals(sql("select count(*) from SessionReminder where ServerResponseID != 0")));
        assertAllUploaded();
    }

    // Rules: only rows that are due and not yet acknowledged are sent.
    @Test
    public void onlyDueUnsentRowsAreUploaded() throws Exception {
        int now = Utils.getCurrentTimestamp();
        NotificationManager nm = AppController.getNotifManagerInstance();
        // One NIS due ten minutes ago and one due in an hour.
        nm.prepareNISInfoDataWithPakID(101, userID, 1013, now - 600, 1, 1, 5, now + 3600, 0, 0, false, "Due",
                Utils.getGMTTime(), Utils.getTimeDSTOffsetInSec(now));
        nm.prepareNISInfoDataWithPakID(101, userID, 1013, now + 3600, 1, 1, 5, now + 7200, 0, 0, false, "Later",
                Utils.getGMTTime(), Utils.getTimeDSTOffsetInSec(now));
        nm.insertRemainingDataAndSchedule();
        // Every reminder is marked acknowledged by hand, so only the two NIS rows are candidates
        // for sending.
        AppController.getsqliteDbInstance().executeQuery("update SessionReminder set ServerResponseID = 0");

        AppController.getNotifManagerInstance().sendNISInfoToServer();
        // The wait ends when exactly one NIS is at 0; only the past one must reach the server.
        waitFor("the NIS upload", () -> "1".equals(sql("select count(*) from NISInfo where ServerResponseID = 0")));
        List<Map<String, String>> nis = mine(server.getNISInfos());
        assertEquals(1, nis.size());
        assertEquals(sql("select NISInfoID from NISInfo where ScheduleTime < ?", String.valueOf(now)), nis.get(0).get("NISInfoID"));
        assertTrue(mine(server.getReminders()).isEmpty());
        // The future NIS stays pending at -1.
        assertEquals("-1", sql("select ServerResponseID from NISInfo where ScheduleTime > ?", String.valueOf(now)));
    }

    // 10 s in the background wipe the key; a reply arriving then is ignored; coming back restores the key.
    @Test
    public void keyIsClearedInTheBackgroundAndRestoredOnReturn() throws Exception {
        storeRows();
        AppController controller = (AppController) app;
        // An ActivityController lets the test drive pause, stop and restart itself.
        ActivityController<ManualDataUpdateActivity> screen = Robolectric.buildActivity(ManualDataUpdateActivity.class,
                new Intent(app, ManualDataUpdateActivity.class)).setup();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Makes ActivityManager report this process at IMPORTANCE_CACHED, a background state, when
        // the activity stops.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(background));

        try {
            screen.pause().stop();
            // Stopping in the background fills controller.timer; resuming before it fires cancels
            // it and sets the field back to null.
            assertNotNull("a clear is scheduled", controller.timer);
            screen.restart().start().resume();
            assertNull("coming back in time cancels it", controller.timer);

            // The latch drops when Volley reports any request finished.
            CountDownLatch finished = new CountDownLatch(1);
            controller.getRequestQueue().addRequestEventListener((request, event) -> {
                if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) finished.countDown();
            });
            screen.pause().stop();
            AppController.getNisInfoService().sendNISInfoItemDataAsynchronously();
            // the reply is queued for the main thread, which does not run until the key is gone
            long end = System.currentTimeMillis() + 20000;
            while (mine(server.getNISInfos()).isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20);
            // Runs the scheduled task now instead of waiting for the timer. It clears
            // IS_APP_RUNNING and the key, after which encryption returns null.
            controller.myTimerTask.run();
            assertFalse(Constants.IS_APP_RUNNING);
            assertNull(Utils.opensslEncryptData("UserID=1", 1));
            // The reply is finished only after the key is gone, and the NIS row stays at -1.
            waitFor("the reply", () -> finished.getCount() == 0);
            assertEquals("the reply was ignored", "-1", sql("select ServerResponseID from NISInfo"));

            // Returning to the foreground sets IS_APP_RUNNING again with no timer pending. A
            // second send is then acknowledged, which shows the key came back.
            screen.restart().start().resume();
            assertTrue(Constants.IS_APP_RUNNING);
            assertNull(controller.timer);
            AppController.getNisInfoService().sendNISInfoItemDataAsynchronously();
            waitFor("the NIS to be acknowledged", () -> "0".equals(sql("select ServerResponseID from NISInfo")));
        } finally {
            // Cancels any pending timer so its task cannot fire during a later test.
            if (controller.timer != null) controller.timer.cancel();
        }
    }

    // A server that asks for an update shows one dialog that can't be closed; its button opens the store page.
    @Test
    public void forceUpdateBlocksTheApp() throws Exception {
        storeRows();
        ManualDataUpdateActivity screen = openManualUpload();
        // The server demands an update on its replies until finally resets the flag, so later
        // tests get normal replies.
        server.setForceUpdate(true);
        try {
            pressUpload(screen);
            waitFor("the force-update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "Update Required".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
            // Each upload category still runs to its end.
            waitFor("every category to be tried", () -> screen.findViewById(R.id.progressBarLoader).getVisibility() == View.GONE);
        } finally {
            server.setForceUpdate(false);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Counts the "Update Required" dialogs still showing; several such replies must leave
        // exactly one on screen.
        int shown = 0;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && "Update Required".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) shown++;
        assertEquals(1, shown);
        assertEquals("This version of RealLife Exp is no longer supported. Please update the app to continue.",
                shadowOf(dialog).getMessage().toString());
        // The dialog cannot be cancelled, and it stays showing even after its button has opened
        // the store page.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.alrozo.reallife_exp", store.getDataString());
        assertTrue(dialog.isShowing());
        // Nothing is acknowledged while an update is demanded.
        assertEquals("-1", sql("select max(ServerResponseID) from NISInfo"));

        // The background uploads of My LifePaks meet it too, the reminder log (sent through the Application) included.
        CountDownLatch reminders = new CountDownLatch(1);
        // The listener on the Application's queue matches only the reminder upload's URL, so the
        // second part waits for that reply specifically.
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.getUrl().contains("setSessionReminderInfo")) reminders.countDown();
        });
        server.setForceUpdate(true);
        try {
            NavDrawerActivity main = open(NavDrawerActivity.class, new Intent(app, NavDrawerActivity.class));
            waitFor("the reminder reply", () -> reminders.getCount() == 0);
            // The dialog must belong to the new main screen, not to the upload screen opened
            // earlier.
            waitFor("the force-update dialog", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                    && d.getOwnerActivity() == main && "Update Required".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))));
        } finally {
            server.setForceUpdate(false);
        }
        // The reminders remain unacknowledged.
        assertEquals("-1", sql("select max(ServerResponseID) from SessionReminder"));
    }
}
