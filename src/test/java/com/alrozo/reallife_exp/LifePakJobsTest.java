/*
 * Robolectric tests that drive the LifePak flows of the app through its real activities, against a
 * stub server and the app's encrypted database. Each test opens screens with helpers from AppTest,
 * types or clicks through dialogs, idles the main looper until the expected dialog or row appears,
 * and then checks the outcome in the database, on disk, in the alarm shadow or in the next started
 * intent. The tests share static state: Constants.promptTypesSet,
 * LifePakDownloadUtils.isPakDownloading, Constants.isGPSAlertShow and the shared preferences,
 * including the server_url override used by the tests that start their own StubServer. The helpers
 * at the end wrap the list search, row lookup, dialog waiting, deep-link building, stub-data
 * copying and process restart.
 */
package com.alrozo.reallife_exp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.constant.Constants;
import com.alrozo.reallife_exp.model.UserItem;
import com.alrozo.reallife_exp.utils.LifePakDownloadUtils;
import com.alrozo.reallife_exp.utils.Utils;
import com.alrozo.reallife_exp.view.userview.LoginOrSignUpActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * LifePaks: launch, My LifePaks, drawer, browse/search, download, deep link, info, delete, sync, database.
 */
public class LifePakJobsTest extends AppTest {

    /**
     * One test removes prompt type 14 from the static set to act as an app that does not support
     * it. Adding the type back after every test keeps that change from leaking into later tests,
     * whichever order they run in.
     */
    @After
    public void restorePromptTypes() {
        Constants.promptTypesSet.add(14);
    }

    // ---- launch ----

    @Test
    public void splashOpensMainScreenWhenAPakIsDownloaded() {
        // Seeds pak 101 as already downloaded, so the splash has a pak to hand over to instead of
        // sending the user elsewhere.
        download(101, "");
        Activity splash = open(SplashActivity.class, new Intent(app, SplashActivity.class));
        // The splash hands over after a delay. Each poll advances the main looper by one second of
        // virtual time and then checks whether the splash has finished.
        waitFor("the splash to hand over", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            return splash.isFinishing();
        });
        // The cast fails with a ClassCastException if the splash started any screen other than the
        // main one.
        NavDrawerActivity nd = (NavDrawerActivity) follow(splash);
        ListView paks = myPaks(nd);
        waitFor("the pak row", () -> paks.getChildCount() == 1);
        assertEquals("Daily Mood Check", myTitle(paks.getChildAt(0)));
        assertEquals(View.VISIBLE, paks.getChildAt(0).findViewById(R.id.linear3).getVisibility()); // Start-Up first
    }

    // ---- download ----

    @Test
    public void downloadPublicPakWithTerms() {
        // openPakList returns only once the progress bar is hidden, so the server list has already
        // loaded when the search runs.
        LifePakListViewActivity list = openPakList();
        View row = search(list, "mood", "Daily Mood Check");
        row.findViewById(R.id.downloadB).performClick();
        // The first reply to the Download button is the terms dialog. Accepting it with the
        // positive button is what sends the download request.
        AlertDialog terms = dialog();
        assertEquals("Privacy and Terms", title(terms));
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        awaitDialog("Download Completed");
        assertEquals("You will find Daily Mood Check in My LifePak Section. View your downloaded Pak.", dialogMessage());
        // Status 2 is what every completed download in this file ends at. A failed image leaves
        // status 3 instead, as the retry test shows.
        assertEquals("2", sql("select DownloadStatus from Pak where PakID = 101"));
        assertEquals("0", sql("select StartupComplete from Pak where PakID = 101"));
        assertTrue(Integer.parseInt(sql("select AnonymousUserID from Pak where PakID = 101")) > 0); // from the reply
        // Only prompts attached to a session are counted here. The database test later counts 15
        // prompts with no filter.
        assertEquals("15", sql("select count(*) from Prompt where PakID = 101 and SessionDefID > 0"));
        assertEquals("1", sql("select RangeHiVal from Prompt where PromptImage = 'calm_blue.png'"));
        assertEquals("0", sql("select IsSessionEnable from SessionDef where SessionDefID = 1014"));
        assertTrue(new File(Utils.getImageFilePath(101, 0), "calm_blue.png").length() > 0);
        // The download sets this static flag as a side effect, so it stays set for code that runs
        // later in the same process.
        assertTrue(Constants.isGPSAlertShow);
        // Confirming the completion dialog closes the list screen and puts the static download
        // counter back to 0, which lets the next download start.
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isFinishing());
        assertEquals(0, LifePakDownloadUtils.isPakDownloading);
    }

    @Test
    public void privatePakGoesThroughLoginWarningAndSecretCode() throws Exception {
        LifePakListViewActivity list = openPakList();
        search(list, "evening", "Evening Reflection Study").findViewById(R.id.downloadB).performClick();
        // Without a login, a private pak sends the user to the login screen first. The row
        // position goes with the request so that the result can resume that same row.
        Intent login = shadowOf(list).getNextStartedActivity();
        assertEquals(LoginOrSignUpActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(0, login.getIntExtra("position", -1));

        // Logs in, then adds four active paks owned by that user. This makes the limit warning
        // appear before the secret-code dialog.
        int userID = logIn("gates" + newEmail(), "Secret123", 1).getUserID();
        for (int i = 1; i <= 4; i++) {
            AppController.getsqliteDbInstance().executeQuery("insert into Pak (PakID, PakTitle, UserID, DataCollectionType, EndDate, DownloadStatus) values ("
                    + i + ", 'Pak " + i + "', " + userID + ", 1, 0, 2)");
        }
        // Returning RESULT_OK with position 0 resumes the download of row 0. The gates then run in
        // order: first the active-pak warning, then the secret-code prompt.
        shadowOf(list).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("position", 0));
        assertEquals("Warning", dialogTitle());
        assertTrue(dialogMessage().startsWith("You already have 4 active LifePaks running."));
        click(dialog(), AlertDialog.BUTTON_POSITIVE);

        // A wrong code must not store the pak, so no row for 202 may exist after the error.
        enterSecretCode("WRONG");
        waitFor("the code error", () -> dialogMessage().startsWith("The secret code is not correct"));
        assertEquals("", dialogTitle()); // untitled, with Retry and Cancel
        assertEquals("0", sql("select count(*) from Pak where PakID = 202"));
        // Retry starts over at the first gate, so the warning has to be accepted again before the
        // code dialog comes back.
        click(dialog(), AlertDialog.BUTTON_POSITIVE); // Retry runs the gates again
        assertEquals("Warning", dialogTitle());
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        // With the accepted code the download completes, and the pak is stored under the logged-in
        // user's ID rather than an anonymous one.
        enterSecretCode("RLX-2024");
        awaitDialog("Download Completed");
        assertEquals("2", sql("select DownloadStatus from Pak where PakID = 202"));
        assertEquals(String.valueOf(userID), sql("select UserID from Pak where PakID = 202"));
        assertTrue(new File(Utils.getImageFilePath(202, 0), "sunset_orange.png").exists());
    }

    @Test
    public void downloadRefusedWhileAnotherRunsOrWhenUnsupported() {
        LifePakListViewActivity list = openPakList();
        // The single letter "e" matches both paks, so both rows are shown. Accepting the terms for
        // Daily Mood Check leaves its request in flight.
        search(list, "e", "Daily Mood Check").findViewById(R.id.downloadB).performClick();
        click(dialog(), AlertDialog.BUTTON_POSITIVE); // terms: the request is on its way
        // While a download is running, the other row's button only shows a Please Wait dialog and
        // sends no request.
        row(list, "Evening Reflection Study").findViewById(R.id.downloadB).performClick();
        assertEquals("Please Wait", dialogTitle());
        assertEquals("You can't download another Lifepak till your current download is finished.", dialogMessage());
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        // awaitDialog scans every dialog shown so far, so it still finds the completion dialog if
        // that dialog appeared while the Please Wait dialog was open.
        awaitDialog("Download Completed").getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // may have come before the wait
        shadowOf(Looper.getMainLooper()).idle();
        // The refused click left no trace: pak 202 was never stored.
        assertEquals("0", sql("select count(*) from Pak where PakID = 202"));

        LifePakListViewActivity again = openPakList();
        // Pak 202 needs a prompt type that the set no longer holds, so the app refuses it before
        // any terms or code dialog.
        Constants.promptTypesSet.remove(14); // an app that does not know consent prompts
        search(again, "evening", "Evening Reflection Study").findViewById(R.id.downloadB).performClick();
        assertEquals("LifePak Not Supported", dialogTitle());
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        // The positive button of the refusal sends the user to the store page of the app's own
        // package.
        assertEquals("market://details?id=com.alrozo.reallife_exp", shadowOf(again).getNextStartedActivity().getDataString());
        assertEquals("0", sql("select count(*) from Pak where PakID = 202"));
    }

    @Test
    public void downloadErrorsFromTheServerAndOffline() {
        // Stores a user with ID 99 as the current login. The server answers the download with a
        // permission error instead of the pak.
        UserItem stale = new UserItem(99, "gone", "gone@example.com", "", 1, 1, 0); // a login the server no longer knows
        Utils.setUserInfoItem(app, stale);
        LifePakListViewActivity list = openPakList();
        search(list, "evening", "Evening Reflection Study").findViewById(R.id.downloadB).performClick();
        enterSecretCode("RLX-2024");
        awaitDialog("You Need Permission");
        assertEquals("Please log in to download this LifePak.", dialogMessage());
        // After the server error, the counter is back to 0 and the Download button is visible
        // again, so the user can try once more.
        assertEquals(0, LifePakDownloadUtils.isPakDownloading);
        View row = row(list, "Evening Reflection Study");
        assertEquals(View.VISIBLE, row.findViewById(R.id.downloadB).getVisibility());

        // Offline, the code dialog still comes first, but submitting it ends in the no-connection
        // dialog and no download is counted.
        offline();
        row.findViewById(R.id.downloadB).performClick();
        enterSecretCode("RLX-2024");
        assertEquals("No Internet Connection", dialogTitle());
        assertEquals(0, LifePakDownloadUtils.isPakDownloading);
    }

    @Test
    public void failedImageGivesRetryWhichFinishesTheDownload() throws Exception {
        // A private copy of the stub data lets this test hide an image without changing the data
        // other tests use. Port 0 lets the server pick any free port, which own.port() then
        // reports.
        File data = copyServerData();
        File image = new File(data, "images/calm_blue.png");
        StubServer own = StubServer.start(0, data);
        try {
            // Moving the image out of the images folder makes the server fail that one request.
            // The rest of the pak still downloads.
            File hidden = new File(data, "calm_blue.png");
            assertTrue(image.renameTo(hidden));
            // commit() writes synchronously, so the very next request already goes to this test's
            // own server.
            android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("server_url", "http://127.0.0.1:" + own.port() + "/").commit();
            LifePakListViewActivity list = openPakList();
            search(list, "mood", "Daily Mood Check").findViewById(R.id.downloadB).performClick();
            click(dialog(), AlertDialog.BUTTON_POSITIVE);
            waitFor("the image error", () -> dialogMessage().startsWith("This LifePak cannot be downloaded now."));
            // A pak whose image failed stays stored with status 3. Its row shows both the Retry
            // button and the progress bar.
            assertEquals("3", sql("select DownloadStatus from Pak where PakID = 101"));
            View row = row(list, "Daily Mood Check");
            assertEquals(View.VISIBLE, row.findViewById(R.id.retryB).getVisibility());
            assertEquals(View.VISIBLE, row.findViewById(R.id.downloadProgressBar).getVisibility());

            // After a restart of the app the list still offers the half-downloaded pak with Retry.
            click(dialog(), AlertDialog.BUTTON_POSITIVE);
            // resetAppStatics clears the in-memory state as a restart would. The Retry button can
            // then only come from the status 3 kept in the database.
            resetAppStatics();
            LifePakListViewActivity later = openPakList();
            row = search(later, "mood", "Daily Mood Check");
            assertEquals(View.VISIBLE, row.findViewById(R.id.retryB).getVisibility());
            // The image is put back before Retry, so this time the download can finish.
            assertTrue(hidden.renameTo(image));
            row.findViewById(R.id.retryB).performClick();
            awaitDialog("Download Completed");
            assertEquals("2", sql("select DownloadStatus from Pak where PakID = 101"));
            assertTrue(new File(Utils.getImageFilePath(101, 0), "calm_blue.png").exists());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            own.stop();
        }
    }

    @Test
    public void picturePromptWithoutImageStillCompletesTheDownload() throws Exception {
        // The break reminder becomes a picture prompt whose picture the server does not name.
        File data = copyServerData();
        // Rewrites the break reminder in pak 101 from type 9 with an empty image name to type 10
        // with a null image. The search text must match the JSON exactly, spacing included, for
        // the replacement to take effect.
        java.nio.file.Path pak = new File(data, "paks/101.json").toPath();
        java.nio.file.Files.writeString(pak, java.nio.file.Files.readString(pak)
                .replace("\"PromptType\": 9, \"PromptSeq\": 2, \"PromptText\": \"Remember to take a short break.\", \"PromptImage\": \"\"",
                        "\"PromptType\": 10, \"PromptSeq\": 2, \"PromptText\": \"Remember to take a short break.\", \"PromptImage\": null"));
        StubServer own = StubServer.start(0, data);
        try {
            android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("server_url", "http://127.0.0.1:" + own.port() + "/").commit();
            LifePakListViewActivity list = openPakList();
            search(list, "mood", "Daily Mood Check").findViewById(R.id.downloadB).performClick();
            click(dialog(), AlertDialog.BUTTON_POSITIVE);
            awaitDialog("Download Completed");
            // group_concat joins the RangeHiVal of both prompts, so "1,1" means each of the two
            // got 1, including the picture prompt without a picture.
            assertEquals("1,1", sql("select group_concat(RangeHiVal) from Prompt where PromptID in (10125, 10142)"));
        } finally {
            own.stop();
        }
    }

    // ---- browse and search ----

    @Test
    public void searchShowsRankedHighlightedMatches() {
        // Marks pak 101 as downloaded, so the list must leave it out of the search results.
        AppController.getsqliteDbInstance().executeQuery("insert into Pak (PakID, PakTitle, DownloadStatus) values (101, 'Daily Mood Check', 2)");
        LifePakListViewActivity list = openPakList();
        // The list stays empty and shows the empty view until something is typed.
        assertEquals(0, list.pakListView.getChildCount()); // nothing until the user types
        assertEquals(View.VISIBLE, list.emptyView.getVisibility());
        search(list, "E", "Evening Reflection Study");
        assertEquals(1, list.pakListView.getCount()); // the downloaded pak is not offered again

        // Setting the status back to 0 makes pak 101 count as not downloaded, so a fresh list
        // offers it again.
        AppController.getsqliteDbInstance().executeQuery("update Pak set DownloadStatus = 0 where PakID = 101");
        LifePakListViewActivity all = openPakList();
        search(all, "e", "Evening Reflection Study");
        // For "e", Evening Reflection Study is ranked above Daily Mood Check.
        assertEquals("Evening Reflection Study", title(all.pakListView.getChildAt(0)));
        assertEquals("Daily Mood Check", title(all.pakListView.getChildAt(1)));
        CharSequence shown = ((TextView) all.pakListView.getChildAt(0).findViewById(R.id.pakTitleTx)).getText();
        // Each match is highlighted, whatever its case. Worked example: "Evening Reflection Study"
        // holds E and e in Evening plus two e in Reflection, which gives the 4
        // ForegroundColorSpans counted here.
        assertEquals(4, ((android.text.Spanned) shown).getSpans(0, shown.length(), android.text.style.ForegroundColorSpan.class).length);

        ((EditText) all.findViewById(R.id.searchED1)).setText("xyz");
        // Idling lets the filter publish its result to the list before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, all.pakListView.getCount());
        assertEquals(View.VISIBLE, all.emptyView.getVisibility());
        assertEquals("No LifePaks found.", ((TextView) all.findViewById(R.id.emptyTextView)).getText().toString());
    }

    // ---- My LifePaks, drawer ----

    @Test
    public void myLifePaksListsPaksWithTheirButtons() {
        download(101, "");
        int now = Utils.getCurrentTimestamp();
        // Marks pak 101 as started, with both start times set to now, so it is listed as a running
        // pak with session buttons.
        AppController.getsqliteDbInstance().executeQuery("update Pak set StartupComplete = 1, PakStartTime = " + now + ", StartUpEndTime = " + now);
        // Pak 6 has not finished Start-Up, pak 7 has, pak 8 has EndDate 1000 and so is expired,
        // and pak 9 belongs to user 42.
        AppController.getsqliteDbInstance().executeQuery("insert into Pak (PakID, PakTitle, UserID, DataCollectionType, EndDate, DownloadStatus, StartupComplete) values "
                + "(6, 'Aardvark Pak', 0, 2, 0, 2, 0), (7, 'Another Pak', 0, 2, 0, 2, 1), (8, 'Old Pak', 0, 2, 1000, 2, 1), (9, 'Somebody Else', 42, 1, 0, 2, 1)");
        NavDrawerActivity nd = open(NavDrawerActivity.class, new Intent(app, NavDrawerActivity.class));
        ListView paks = myPaks(nd);
        // Four rows, not five: pak 9, owned by user 42, is not listed.
        waitFor("the pak rows", () -> paks.getChildCount() == 4);
        // The order shows that started paks come first (Another, then Daily Mood Check), then the
        // pak still in Start-Up, then the expired one.
        assertEquals("Another Pak", myTitle(paks.getChildAt(0)));
        assertEquals("Daily Mood Check", myTitle(paks.getChildAt(1)));
        assertEquals("Aardvark Pak", myTitle(paks.getChildAt(2)));
        assertEquals("Old Pak", myTitle(paks.getChildAt(3)));
        View mood = paks.getChildAt(1);
        assertEquals(View.VISIBLE, mood.findViewById(R.id.linear2).getVisibility());
        assertTrue(mood.findViewById(R.id.usiB).isEnabled());
        assertTrue(texts(mood.findViewById(R.id.linear2)).toString(), texts(mood.findViewById(R.id.linear2)).contains("1")); // one User-Init session
        assertFalse(paks.getChildAt(0).findViewById(R.id.usiB).isEnabled()); // a pak without sessions
        assertEquals(View.VISIBLE, paks.getChildAt(3).findViewById(R.id.linear4).getVisibility()); // expired
        // Opening the screen schedules notification rows for session 1013. The test waits for them
        // so that the later insert is not mixed up with that work.
        waitFor("the notifications the resume schedules", () -> !"0".equals(sql("select count(*) from NISInfo where SessionDefID = 1013")));

        // Adds notification 900, due a minute ago and valid. The add_counter broadcast carrying
        // its ID makes the row refresh its counts.
        AppController.getsqliteDbInstance().executeQuery("insert into NISInfo (NISInfoID, PakID, SessionDefID, ScheduleTime, isValid, DownloadNo) values (900, 101, 1013, " + (now - 60) + ", 1, 1)");
        app.sendBroadcast(new Intent("com.alrozo.reallife_exp.add_counter").putExtra("NISInfoID", 900));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Sessions", "1", "Notifications", "1"), texts(paks.getChildAt(1).findViewById(R.id.linear2)));

        // A drag to the right opens the row on its back view (info, delete); one to the left does not.
        View front = paks.getChildAt(1).findViewById(R.id.front);
        float y = paks.getChildAt(1).getTop() + paks.getChildAt(1).getHeight() / 2f;
        for (float to : new float[] {-300, 300}) {
            touch(paks, MotionEvent.ACTION_DOWN, 50, y);
            touch(paks, MotionEvent.ACTION_MOVE, 50 + to, y);
            touch(paks, MotionEvent.ACTION_UP, 50 + to, y);
            assertEquals(to > 0, front.getTranslationX() > 0);
            assertFalse(front.getTranslationX() < 0);
        }
        started(nd);
        paks.getChildAt(1).findViewById(R.id.infB).performClick();
        // The info button passes the pak title to the screen it starts, as the PakTitle extra.
        assertEquals("Daily Mood Check", shadowOf(nd).getNextStartedActivity().getStringExtra("PakTitle"));
    }

    @Test
    public void emptyMyLifePaksLinksToTheDownloadList() {
        NavDrawerActivity nd = open(NavDrawerActivity.class, new Intent(app, NavDrawerActivity.class));
        // With no paks, the main screen shows the no-pak layout, and its link opens the download
        // list.
        View link = nd.findViewById(R.id.goToDownloadPakTxt);
        assertEquals(View.VISIBLE, nd.findViewById(R.id.noPakLayout).getVisibility());
        started(nd);
        link.performClick();
        assertEquals(LifePakListViewActivity.class.getName(), shadowOf(nd).getNextStartedActivity().getComponent().getClassName());
        offline();
        link.performClick();
        // The same link checks the connection first: offline it shows a dialog instead of opening
        // the list.
        assertEquals("No Internet Connection", dialogTitle());
    }

    @Test
    @Config(qualifiers = "w360dp-h900dp") // all ten rows on screen
    public void drawerRowsCounterAndLogin() throws Exception {
        NavDrawerActivity nd = open(NavDrawerActivity.class, new Intent(app, NavDrawerActivity.class));
        RecyclerView drawer = nd.findViewById(R.id.drawerList);
        assertEquals(10, drawer.getAdapter().getItemCount());
        assertTrue(drawer(nd).contains("Login"));
        // With no pending notifications, the counter in row 2 is hidden.
        assertEquals(View.INVISIBLE, drawer.getChildAt(2).findViewById(R.id.counter).getVisibility());

        int userID = logIn("drawer" + newEmail(), "Secret123", 1).getUserID();
        AppController.getsqliteDbInstance().executeQuery("insert into Pak (PakID, PakTitle, UserID, DataCollectionType, DownloadStatus) values (5, 'P', " + userID + ", 1, 2)");
        // Three valid rows (two for session 51, one for 52) and one invalid row for 53. The shown
        // count of 2 equals the number of distinct sessions among the valid rows, not the 3 valid
        // rows or the 4 rows in total.
        AppController.getsqliteDbInstance().executeQuery("insert into NISInfo (PakID, SessionDefID, ScheduleTime, isValid, UserID) values "
                + "(5, 51, 1000, 1, " + userID + "), (5, 51, 2000, 1, " + userID + "), (5, 52, 1000, 1, " + userID + "), (5, 53, 1000, 0, " + userID + ")");
        app.sendBroadcast(new Intent("com.alrozo.reallife_exp.add_counter"));
        waitFor("the counter", () -> drawer.getChildAt(2).findViewById(R.id.counter).getVisibility() == View.VISIBLE);
        assertEquals("2", ((TextView) drawer.getChildAt(2).findViewById(R.id.counter)).getText().toString());

        started(nd);
        tapDrawerRow(nd, 1);
        assertEquals(LifePakListViewActivity.class.getName(), shadowOf(nd).getNextStartedActivity().getComponent().getClassName());
        // Delivers the login result for request code 1, after which the drawer rebuilds with
        // Logout instead of Login.
        nd.onActivityResult(1, Activity.RESULT_OK, new Intent());
        assertTrue(drawer(nd).contains("Logout"));
        // The last row asks for confirmation before it logs out.
        tapDrawerRow(nd, 9);
        assertEquals("Do you really want to log out of RealLife Exp?", dialogMessage());
        offline();
        // Row 4 needs a connection, so offline it shows the no-connection dialog.
        tapDrawerRow(nd, 4);
        assertEquals("No Internet Connection", dialogTitle());
    }

    // ---- deep link ----

    @Test
    public void deepLinkDownloadsThePak() {
        // The deep link reaches the main screen, which forwards it to the list. The list fills the
        // search field with the pak title and locks the field.
        NavDrawerActivity nd = open(NavDrawerActivity.class, deepLink(101, "Daily Mood Check"));
        LifePakListViewActivity list = opened(nd, LifePakListViewActivity.class);
        EditText search = list.findViewById(R.id.searchED1);
        assertEquals("Daily Mood Check", search.getText().toString());
        assertFalse(search.isEnabled());
        // The terms dialog appears without any tap, because the link itself starts the download.
        awaitDialog("Privacy and Terms");
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        awaitDialog("Download Completed");
        assertEquals("2", sql("select DownloadStatus from Pak where PakID = 101"));
        click(dialog(), AlertDialog.BUTTON_POSITIVE);

        // A second link to a pak with status 2 only tells the user that the pak is already there.
        NavDrawerActivity nd2 = open(NavDrawerActivity.class, deepLink(101, "Daily Mood Check"));
        opened(nd2, LifePakListViewActivity.class);
        assertEquals("LifePak Available", dialogTitle());
        assertEquals("This LifePak is already downloaded and ready to use.", dialogMessage());

        // Pak 202 is stored as owned by user 42, so the notice also asks the user to log in.
        AppController.getsqliteDbInstance().executeQuery("insert into Pak (PakID, PakTitle, UserID, DataCollectionType, DownloadStatus) values (202, 'Evening', 42, 1, 2)");
        NavDrawerActivity nd3 = open(NavDrawerActivity.class, deepLink(202, "Evening"));
        opened(nd3, LifePakListViewActivity.class);
        assertEquals("This LifePak is already downloaded and ready to use. Please go to the menu and login to use this LifePak.", dialogMessage());

        // A link without a query only opens the main screen.
        NavDrawerActivity bare = open(NavDrawerActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://reallifeexp.page.link/pak")).setClass(app, NavDrawerActivity.class));
        // A link with no query is not forwarded, so no list screen is started.
        assertNull(startedOf(bare, LifePakListViewActivity.class));
    }

    @Test
    public void deepLinkToAnUnknownPakShowsTheServerMessage() {
        // Pak 999 is unknown to the stub server. Its reply message is shown after the terms, and
        // nothing is stored.
        NavDrawerActivity nd = open(NavDrawerActivity.class, deepLink(999, "Gone"));
        opened(nd, LifePakListViewActivity.class);
        awaitDialog("Privacy and Terms");
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        waitFor("the server message", () -> "This LifePak is not available.".equals(dialogMessage()));
        assertEquals("0", sql("select count(*) from Pak"));
    }

    // ---- info ----

    @Test
    public void infoShowsThePakAndOpensItsLinks() {
        LifePakListViewActivity list = openPakList();
        search(list, "mood", "Daily Mood Check").findViewById(R.id.showInfoB).performClick();
        // follow returns the screen started by the info button, cast to the info activity.
        PakInfoActivity info = (PakInfoActivity) follow(list);
        List<String> shown = texts(info.findViewById(R.id.rootLinearLayout));
        assertTrue(shown.toString(), shown.containsAll(List.of("Daily Mood Check", "RealLife Lab")));
        WebView web = info.findViewById(R.id.descriptionInfoTxt);
        // The description is loaded into a WebView as HTML, so markup such as the bold tag reaches
        // the page unchanged.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("your <b>mood</b>"));
        // The WebViewClient routes links by scheme. mailto becomes ACTION_SEND with the address
        // taken from before the query, tel becomes ACTION_DIAL, and http opens CustomBrowser with
        // the URL under KEY_URL.
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, "mailto:lab@example.com?subject=Hi");
        Intent mail = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("lab@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        client.shouldOverrideUrlLoading(web, "tel:5551234");
        assertEquals(Intent.ACTION_DIAL, shadowOf(info).getNextStartedActivity().getAction());
        client.shouldOverrideUrlLoading(web, "http://example.com/more");
        Intent browser = shadowOf(info).getNextStartedActivity();
        assertEquals(CustomBrowser.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://example.com/more", browser.getStringExtra(PakInfoActivity.KEY_URL));

        // Descriptions are written for the web: links without a scheme get http://, px sizes become pt.
        PakInfoActivity other = open(PakInfoActivity.class, new Intent(app, PakInfoActivity.class).putExtra("PakTitle", "T")
                .putExtra("Description", "<p style=\"font-size: 12px\"><a href=\"www.example.com/study\">study</a> <a href='mailto:a@b.c'>mail</a></p>"));
        String html = shadowOf((WebView) other.findViewById(R.id.descriptionInfoTxt)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<a href=\"http://www.example.com/study\">") && html.contains("href='mailto:a@b.c'"));
        assertTrue(html, html.contains("font-size: 12pt"));
    }

    // ---- delete ----

    @Test
    public void deleteAPakAfterTheWarning() {
        download(101, "");
        int now = Utils.getCurrentTimestamp();
        AppController.getsqliteDbInstance().executeQuery("update Pak set StartupComplete = 1, PakStartTime = " + now + ", StartUpEndTime = " + now);
        NavDrawerActivity nd = open(NavDrawerActivity.class, new Intent(app, NavDrawerActivity.class));
        ListView paks = myPaks(nd);
        waitFor("the pak row", () -> paks.getChildCount() == 1);
        android.app.AlarmManager alarms = (android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The test waits until alarms are scheduled, so the later empty check proves that deleting
        // the pak cancelled them.
        waitFor("the notification alarms", () -> !shadowOf(alarms).getScheduledAlarms().isEmpty());
        paks.getChildAt(0).findViewById(R.id.delB).performClick();
        assertEquals("Warning!", dialogTitle());
        click(dialog(), AlertDialog.BUTTON_NEGATIVE); // Keep it
        assertEquals("1", sql("select count(*) from Pak"));
        paks.getChildAt(0).findViewById(R.id.delB).performClick();
        // Confirming the warning deletes the pak. The row then disappears, and everything that
        // belongs to it goes with it.
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        waitFor("the row to go", () -> paks.getAdapter().getCount() == 0);
        // Every table holding part of a pak must be empty afterwards, not only the Pak table.
        for (String table : new String[]{"Pak", "SessionDef", "Prompt", "Option", "Blok", "Consent", "NotifSchedPattern", "PromptTriggerInformation"}) {
            assertEquals(table, "0", sql("select count(*) from " + table));
        }
        // The pak's image folder is removed from disk as well.
        assertFalse(new File(Utils.getImageFilePath(101, 0)).exists());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        // No notification rows are left in the future. Rows older than now are not checked.
        assertEquals("0", sql("select count(*) from NISInfo where ScheduleTime >= ?", String.valueOf(now)));
        assertEquals(View.VISIBLE, nd.findViewById(R.id.noPakLayout).getVisibility());
    }

    @Test
    public void deleteAnExpiredPak() {
        download(101, "");
        // EndDate 1000 is already past, so the row shows the expired button instead of the session
        // buttons.
        AppController.getsqliteDbInstance().executeQuery("update Pak set EndDate = 1000, StartupComplete = 1");
        NavDrawerActivity nd = open(NavDrawerActivity.class, new Intent(app, NavDrawerActivity.class));
        ListView paks = myPaks(nd);
        waitFor("the pak row", () -> paks.getChildCount() == 1);
        paks.getChildAt(0).findViewById(R.id.expB).performClick();
        assertEquals("This LifePak is expired.", dialogMessage());
        // Accepting the expired notice deletes the pak, including its prompts.
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, paks.getAdapter().getCount());
        assertEquals("0", sql("select count(*) from Prompt"));
    }

    // ---- Start-Up catch-up, sync ----

    @Test
    public void startUpResponsesOfACompletedStartUpAreClosedAndSent() {
        download(101, "");
        AppController.getsqliteDbInstance().executeQuery("update Pak set StartupComplete = 1");
        // Responses 1 and 2 are open Start-Up responses with DownloadNo 1 and 2. Response 3 is an
        // open User-Init response with DownloadNo 1.
        AppController.getsqliteDbInstance().executeQuery("insert into SessionResponse (ResponseID, SessionDefID, SessDefType, IsComplete, ServerResponseID, DownloadNo) values "
                + "(1, 1011, 'Start-Up', 0, 0, 1), (2, 1011, 'Start-Up', 0, 0, 2), (3, 1012, 'User-Init', 0, 0, 1)");
        // The stub server's instance count is taken before opening, so exactly one new upload can
        // be checked.
        int before = server.getSessionInstances().size();
        open(NavDrawerActivity.class, new Intent(app, NavDrawerActivity.class));
        waitFor("the upload", () -> "0".equals(sql("select ServerResponseID from SessionResponse where ResponseID = 1")));
        // Only the Start-Up response with DownloadNo 1 is closed. The User-Init response with the
        // same DownloadNo stays open.
        assertEquals("1", sql("select IsComplete from SessionResponse where ResponseID = 1"));
        assertEquals("0", sql("select IsComplete from SessionResponse where ResponseID = 2")); // another download of the pak
        assertEquals("0", sql("select IsComplete from SessionResponse where ResponseID = 3"));
        // Exactly one session instance reaches the server, namely the one closed here.
        assertEquals(before + 1, server.getSessionInstances().size());
    }

    @Test
    public void syncAfterUpgradeUpdatesDatesAndReschedules() {
        download(101, "");
        // Overwrites the fixed notification times and sets both sync flags, the state that an
        // upgrade leaves behind.
        AppController.getsqliteDbInstance().executeQuery("update NotifSchedFixedTime set NSFDateTime = 5");
        Utils.putStringValueFromSharedPreference("syncPakIDs", "101", app);
        Utils.putStringValueFromSharedPreference("syncNISRemoved", "1", app);
        open(NavDrawerActivity.class, new Intent(app, NavDrawerActivity.class));
        // The sync removes syncPakIDs when it finishes, which is the signal this wait uses.
        waitFor("the sync", () -> Utils.getStringValueFromSharedPreference("syncPakIDs", app) == null);
        // The fixed time is replaced by the value from the server, not left at 5.
        assertEquals("1925035200", sql("select NSFDateTime from NotifSchedFixedTime where NSFixedTimeID = 10131"));
        assertNull(Utils.getStringValueFromSharedPreference("syncNISRemoved", app));
    }

    // ---- database ----

    @Test
    public void databaseIsCreatedAtVersion219AndKeepsItsData() {
        // A fresh database reports user_version 219, and each table name in DbConfig.TABLE_NAMES
        // exists exactly once.
        assertEquals("219", sql("pragma user_version"));
        for (String table : com.alrozo.reallife_exp.constant.DbConfig.TABLE_NAMES) {
            assertEquals(table, "1", sql("select count(*) from sqlite_master where type = 'table' and name = ?", table));
        }
        download(101, "");
        // Closing the database and re-running onCreate must keep the downloaded pak and all 15
        // prompts.
        restartApp();
        assertEquals("2", sql("select DownloadStatus from Pak where PakID = 101"));
        assertEquals("15", sql("select count(*) from Prompt"));
    }

    @Test
    public void olderDatabaseIsUpgradedKeepingItsPaks() {
        // A version 211 database: the columns and tables of later versions are not there yet.
        net.sqlcipher.database.SQLiteDatabase db = AppController.getsqliteDbInstance().db;
        db.execSQL("insert into Pak (PakID, PakTitle, StartDate, EndDate, PakStartTime) values (101, 'Daily Mood Check', 0, 0, 5)");
        // Two Start-Up instances of session 1011, running from 100 to 150 and from 200 to 300.
        db.execSQL("insert into SessionResponse (ResponseID, SessionDefID, SessDefType, SessionInstanceNo, SessionInstanceStartTime, SessionInstanceEndTime) values "
                + "(1, 1011, 'Start-Up', 1, 100, 150), (2, 1011, 'Start-Up', 2, 200, 300)");
        // Drops each column that the later schema versions add, so the upgrade has to add them
        // back.
        for (String[] c : new String[][]{{"SessionDef", "MinimumSpacingForResetSession"}, {"SessionDef", "LastResetTime"},
                {"Pak", "DisableLocation"}, {"Pak", "ClientID"}, {"Pak", "DownloadStatus"}, {"Pak", "TotalImage"}, {"Pak", "TotalImageSize"},
                {"Pak", "UserID"}, {"Pak", "AnonymousUserID"}, {"Pak", "DataCollectionType"}, {"NISInfo", "NotificationStatus"},
                {"SessionReminder", "NotificationStatus"}, {"Pak", "IsRTL"}}) {
            db.execSQL("alter table " + c[0] + " drop column " + c[1]);
        }
        // Removes the tables that the later versions add, and creates three simple category tables
        // in the shape the version 211 schema is mocked with here.
        for (String t : new String[]{"Consent", "MediaData", "ResponseMediaXRef"}) db.execSQL("drop table " + t);
        for (String t : new String[]{"Category", "SubCategory", "PakCategory"}) db.execSQL("create table " + t + " (ID int)");
        // Setting the version to 211 makes the next open run the upgrade steps from 211 up to 219.
        db.setVersion(211);
        restartApp();
        assertEquals("219", sql("pragma user_version"));
        // The pak that already existed gets status 2 and IsRTL 0 from the upgrade, so it stays
        // usable.
        assertEquals("2", sql("select DownloadStatus from Pak where PakID = 101"));
        assertEquals("0", sql("select IsRTL from Pak where PakID = 101"));
        // The two Start-Up instances end up as a single response row.
        assertEquals("1", sql("select count(*) from SessionResponse"));
        assertEquals("200", sql("select ResponseLapse from SessionResponse where ResponseID = 1"));
        // The upgrade queues pak 101 for the sync that the syncAfterUpgrade test covers.
        assertEquals("101", Utils.getStringValueFromSharedPreference("syncPakIDs", app));
        assertEquals("0", sql("select count(*) from Consent"));
    }

    // ---- helpers ----

    private LifePakListViewActivity openPakList() {
        LifePakListViewActivity list = open(LifePakListViewActivity.class, new Intent(app, LifePakListViewActivity.class));
        // The progress bar hides once the server list has loaded. Until then, a search would find
        // no rows.
        waitFor("the pak list", () -> list.pBar.getVisibility() != View.VISIBLE);
        return list;
    }

    /** Types the text into the search field and returns the shown row with that title. */
    private static View search(LifePakListViewActivity list, String text, String title) {
        ((EditText) list.findViewById(R.id.searchED1)).setText(text);
        // Idling lets the text watcher filter the list before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        return row(list, title);
    }

    /**
     * Only rows attached as children are searched, so a row scrolled off screen is not found. The
     * error message lists the texts of all rows that are shown.
     */
    private static View row(LifePakListViewActivity list, String title) {
        ListView lv = list.pakListView;
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (title.equals(title(lv.getChildAt(i)))) return lv.getChildAt(i);
        }
        throw new AssertionError("no row " + title + " in " + texts(lv));
    }

    /**
     * The download list and My LifePaks use different title views, hence the two helpers.
     */
    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.pakTitleTx)).getText().toString();
    }

    private static String myTitle(View row) {
        return ((TextView) row.findViewById(R.id.pakTitleDownTxt)).getText().toString();
    }

    /**
     * Fills the text field of the secret-code dialog and submits it with the positive button.
     */
    private static void enterSecretCode(String code) {
        ((EditText) dialog().findViewById(R.id.editTextDialogUserInput)).setText(code);
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
    }

    /** Idles until a dialog with this title is showing and returns it; fails naming the latest dialog. */
    private static AlertDialog awaitDialog(String title) {
        // The one-element array gives the lambda a slot it may write to. It keeps the last
        // matching dialog that is still showing, in shown order.
        AlertDialog[] found = new AlertDialog[1];
        try {
            waitFor("dialog " + title, () -> {
                for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d instanceof AlertDialog && d.isShowing() && title.equals(title((AlertDialog) d))) found[0] = (AlertDialog) d;
                }
                return found[0] != null;
            });
        } catch (AssertionError e) {
            // Adds the title and message of the latest dialog to the timeout error, so a failure
            // shows what appeared instead.
            throw new AssertionError(e.getMessage() + "; shown: " + dialogTitle() + " / " + dialogMessage());
        }
        return found[0];
    }

    /** A LifePak link (query: Base64 of the pak's fields, title Base64 again), as Android routes it to the main screen. */
    private Intent deepLink(int pakID, String title) {
        // The pak ID decides DataCollectionType: 1 for 202 and 2 for any other pak. The title is
        // encoded on its own, and then the whole field string is encoded again.
        String fields = "PakID=" + pakID + "&PakTitle=" + token(title) + "&PakAvailability=Public&PromptTypes=1,2&DataCollectionType=" + (pakID == 202 ? 1 : 2);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://reallifeexp.page.link/pak?" + token(fields)))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving through the manifest filters, with the BROWSABLE category, checks that the
        // main screen receives such links. Setting the class afterwards makes open start exactly
        // that activity.
        ResolveInfo to = app.getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(NavDrawerActivity.class.getName(), to.activityInfo.name);
        return link.setClassName(app, to.activityInfo.name);
    }

    private static String token(String text) {
        // URL-sensitive Base64 characters are swapped for markers: "=" becomes "_e_", "+" becomes
        // "_p_" and "/" becomes "_s_". Worked example: "ab" encodes to "YWI=", which becomes
        // "YWI_e_".
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)
                .replace("=", "_e_").replace("+", "_p_").replace("/", "_s_");
    }

    private File copyServerData() throws Exception {
        // Copies the paks, images and pages folders from stubs/server/data into a new temporary
        // directory, resolved against the working directory.
        File to = java.nio.file.Files.createTempDirectory("lifepak-data").toFile();
        for (String dir : new String[]{"paks", "images", "pages"}) {
            new File(to, dir).mkdirs();
            for (File f : new File("stubs/server/data", dir).listFiles()) {
                java.nio.file.Files.copy(f.toPath(), new File(new File(to, dir), f.getName()).toPath());
            }
        }
        return to;
    }

    /** The process restarts: the database is closed and the Application created again. */
    private void restartApp() {
        // Closing the database first makes onCreate open it again, and run any upgrade, just as a
        // new process would.
        AppController.getsqliteDbInstance().close();
        ((AppController) app).onCreate();
    }
}
