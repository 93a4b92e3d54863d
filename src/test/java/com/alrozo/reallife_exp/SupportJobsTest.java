/*
 * Drives push registration, the support web pages, the intro tutorial and the developer tools
 * through their real screens under Robolectric. The push tests log in and click Register. They
 * then run, by hand, the IntentService that Android was asked to start, because Robolectric only
 * records started services. assertRegistered then checks that shared preferences, the static
 * AppController.isPushRegistered flag and the User table agree. That flag outlives a single test,
 * so reset zeroes it first. The user field carries the id returned by logIn into the helpers,
 * which build the expected hub tag and encrypted page query from it.
 */
package com.alrozo.reallife_exp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.constant.UrlConstant;
import com.alrozo.reallife_exp.services.MyInstanceIDService;
import com.alrozo.reallife_exp.services.PushRegJobService;
import com.alrozo.reallife_exp.services.RegistrationIntentService;
import com.alrozo.reallife_exp.utils.DeviceInfoUtils;
import com.alrozo.reallife_exp.utils.Utils;
import com.alrozo.reallife_exp.view.devactivity.AllNotificationListActivity;
import com.alrozo.reallife_exp.view.devactivity.DevMenuToolActiivty;
import com.alrozo.reallife_exp.view.devactivity.PushDataListActivity;
import com.alrozo.reallife_exp.view.supportview.IntroActivity;
import com.alrozo.reallife_exp.view.userview.PushNotificationStatusActivity;
import com.alrozo.reallife_exp.view.userview.SettingActivity;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Push registration, support pages, intro, developer tools. */
public class SupportJobsTest extends AppTest {

    /**
     * Compared by full equality against the status text, so any change to the app's wording must
     * be made here as well.
     */
    private static final String REGISTERED = "You are registered for push notifications. This allows you to receive notifications from \"Yoked\" LifePaks, which connect you with another mobile user. To optimize performance with Yoking-enabled LifePaks, remain connected to the internet and run this app in the background.\n\nPush Notification Registration does not affect the delivery of regularly scheduled (local) notifications.";
    /**
     * Shown both before the first Register click and to each new user after a log out.
     */
    private static final String NOT_REGISTERED = "You are not registered for push notifications. This will not affect delivery of notifications for most LifePaks. But if you are using a \"Yoked\" LifePak that is connected to another mobile user, you will need to register to receive notifications triggered from their device.\n\nMake sure you have an internet connection and click \"register\" to enable delivery of notifications triggered by other mobile users.";
    /** The user logged in. */
    private int user;

    /**
     * isPushRegistered is static and lives on between tests in the same sandbox. Without this
     * reset, a registration left by an earlier test would break the NOT_REGISTERED checks.
     */
    @Before
    public void reset() {
        AppController.isPushRegistered = 0;
    }

    /** The registration id the hub stand-in gives this token under the tag "prod-<user>". */
    private static String hubRegistration(String token, int user) {
        // A name-based UUID over the hub name, the token and the tag, joined by newlines, is
        // deterministic. The expected id can therefore be computed from the token and the user
        // alone. A second user gets tag prod-<other id> and so a different id.
        return UUID.nameUUIDFromBytes(("YOUR_NOTIFICATION_HUB_NAME\n" + token + "\nprod-" + user)
                .getBytes(StandardCharsets.UTF_8)).toString();
    }

    private void assertRegistered() {
        // Four places must agree after a registration: the stored id for this user's tag, the
        // stored token equal to the current one, the static flag, and the User row's column. The
        // column is read back as text, hence "1".
        String token = FirebaseInstanceId.getInstance().getToken();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(hubRegistration(token, user), prefs.getString("registrationID", null));
        assertEquals(token, prefs.getString("FCMtoken", null));
        assertEquals(1, AppController.isPushRegistered);
        assertEquals("1", sql("select isPushRegistered from User where UserID = ?", String.valueOf(user)));
    }

    /** Android runs the IntentService it was asked to start. */
    private void runStartedService() {
        // Taking the next recorded start both proves that RegistrationIntentService was the one
        // requested and consumes it, so the next call sees the following start.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        // create and startCommand run the IntentService's work for this intent on the test's side,
        // with flags 0 and start id 1.
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().startCommand(0, 1);
    }

    // Settings > Push Notification Status; Register registers the token at the hub and the screen says so.
    @Test
    public void pushStatusRegisterRegistersAtTheHub() throws Exception {
        // The id is kept in the field so that assertRegistered and hubRegistration use this user's
        // tag.
        user = logIn(newEmail(), "Secret123", 1).getUserID();
        SettingActivity settings = open(SettingActivity.class, new Intent(app, SettingActivity.class));
        // The click only records a start; follow turns it into the live status screen.
        settings.findViewById(R.id.push_status_txt).performClick();
        PushNotificationStatusActivity screen = (PushNotificationStatusActivity) follow(settings);
        assertEquals(NOT_REGISTERED, text(screen, R.id.push_status_txt));

        // The waiting text appears at once, before any service has run. The reply comes only after
        // runStartedService, so waitFor polls until the text changes.
        screen.findViewById(R.id.push_registered_txt).performClick();
        assertEquals("Registration in progress. Please wait...", text(screen, R.id.push_status_txt));
        runStartedService();
        waitFor("the service's reply", () -> text(screen, R.id.push_status_txt).equals(REGISTERED));
        // Once registered, the Register control is made INVISIBLE rather than removed.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.push_registered_txt).getVisibility());
        assertRegistered();

        // After a log out the next user is not registered until it registers, under its own tag.
        NavDrawerActivity main = open(NavDrawerActivity.class, new Intent(app, NavDrawerActivity.class));
        // Drawer row 9 is selected with a null view. Its confirm dialog's positive button is
        // pressed, and the main looper is idled so the posted work runs before the next logIn.
        main.onDrawerItemSelected(null, 9);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        user = logIn(newEmail(), "Secret123", 1).getUserID();
        PushNotificationStatusActivity next = open(PushNotificationStatusActivity.class,
                new Intent(app, PushNotificationStatusActivity.class));
        // The device token is unchanged, yet the new user starts unregistered, so the state is per
        // user. Its stored id differs because the tag now carries the new user id.
        assertEquals(NOT_REGISTERED, text(next, R.id.push_status_txt));
        next.findViewById(R.id.push_registered_txt).performClick();
        runStartedService();
        waitFor("the service's reply", () -> text(next, R.id.push_status_txt).equals(REGISTERED));
        assertRegistered();
    }

    // Mistakes: offline the screen asks for a connection; logged out, Settings disables the entry and the
    // service registers nothing (the screen keeps waiting).
    @Test
    public void pushStatusOfflineAndLoggedOut() {
        // Without logIn, the Settings entry is disabled. The status screen is then opened directly
        // to see what Register does with no user.
        SettingActivity settings = open(SettingActivity.class, new Intent(app, SettingActivity.class));
        assertFalse(settings.findViewById(R.id.push_status_txt).isEnabled());

        PushNotificationStatusActivity screen = open(PushNotificationStatusActivity.class,
                new Intent(app, PushNotificationStatusActivity.class));
        screen.findViewById(R.id.push_registered_txt).performClick();
        // The service runs, but the text stays at the waiting message and no registrationID is
        // stored: with no user nothing is registered and nothing replies.
        runStartedService();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Registration in progress. Please wait...", text(screen, R.id.push_status_txt));
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("registrationID", null));

        // Opening the screen alone shows the connection message; no click is needed.
        offline();
        PushNotificationStatusActivity offline = open(PushNotificationStatusActivity.class,
                new Intent(app, PushNotificationStatusActivity.class));
        assertEquals("Please check your internet connection.", text(offline, R.id.push_status_txt));
    }

    /**
     * Scans every job the JobScheduler holds for id 123. It returns null when none was scheduled,
     * which the caller's assertNotNull turns into a failure.
     */
    private static JobInfo pushJob(Context context) {
        for (JobInfo job : ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs())
            if (job.getId() == 123) return job;
        return null;
    }

    // A token refresh schedules the registration job; Android runs it and it registers at the hub.
    // (The main screen schedules it too, but only when Play services are there, which they are not under Robolectric.)
    @Test
    public void tokenRefreshSchedulesThePushRegistrationJob() throws Exception {
        user = logIn(newEmail(), "Secret123", 1).getUserID();
        // Starts the token-refresh service with the instance-id event action; this is the step
        // expected to schedule the job.
        Robolectric.buildService(MyInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        JobInfo job = pushJob(app);
        assertNotNull(job);
        assertEquals(PushRegJobService.class.getName(), job.getService().getClassName());
        // The job needs any network and is persisted, so it survives a device reboot and runs once
        // a connection exists.
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
        assertTrue(job.isPersisted());

        // Robolectric does not run scheduled jobs, so onStartJob is called directly with null
        // parameters. Its true result means work continues elsewhere, hence the two waits that
        // follow.
        PushRegJobService service = Robolectric.buildService(PushRegJobService.class).create().get();
        assertTrue(service.onStartJob(null));
        waitFor("the registration", () -> AppController.isPushRegistered == 1);
        assertRegistered();
        // The shadow records whether jobFinished was called after the registration.
        waitFor("the job to finish", () -> shadowOf(service).getIsJobFinished());
    }

    /** The screen the drawer row opens, set up. */
    private Activity fromDrawer(NavDrawerActivity main, int row) {
        // Idling the main looper lets any deferred start run before follow reads it.
        main.onDrawerItemSelected(null, row);
        shadowOf(Looper.getMainLooper()).idle();
        return follow(main);
    }

    /** The page a support screen shows: loaded from the server with the user's encrypted ids, and served there. */
    private void assertShowsServerPage(Activity screen, int webViewId, String url, String page) throws Exception {
        WebView web = screen.findViewById(webViewId);
        // The loaded URL is the page URL followed by an encrypted query. Removing the prefix and
        // decrypting must give exactly the user id, the device id and the GMT offset, in that
        // order.
        String loaded = shadowOf(web).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(url));
        assertEquals("UserId=" + user + "&DeviceId=" + DeviceInfoUtils.getDeviceID(app) + "&TimeOffSet=" + Utils.getGMTTime(),
                Utils.opensslDecryptData(loaded.substring(url.length())));
        // Fetches the same URL over HTTP and compares the UTF-8 body with the file under
        // stubs/server/data/pages. This proves the screen points at a page the server really
        // serves.
        HttpURLConnection c = (HttpURLConnection) new URL(loaded).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            assertEquals(new String(Files.readAllBytes(new File("stubs/server/data/pages/" + page).toPath()), StandardCharsets.UTF_8),
                    new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // a link on the page opens inside the same screen
        String link = UrlConstant.urlBase() + "pages/help?";
        // Calls the client's override hook directly. The last loaded URL then equals the link, so
        // the link was loaded into this WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
    }

    // About, Help, Terms of Use and Privacy Policy from the drawer show the server's pages.
    @Test
    public void supportPagesShowTheServersPages() throws Exception {
        user = logIn(newEmail(), "Secret123", 1).getUserID();
        NavDrawerActivity main = open(NavDrawerActivity.class, new Intent(app, NavDrawerActivity.class));
        // Rows 4, 6, 7 and 8 each start one page screen from the same main activity; fromDrawer
        // follows each start in turn.
        assertShowsServerPage(fromDrawer(main, 4), R.id.aboutWebView, UrlConstant.urlAbout(), "about.html");
        assertShowsServerPage(fromDrawer(main, 6), R.id.helpWebView, UrlConstant.urlHelp(), "help.html");
        // The terms screen is kept for the mail-link check below.
        Activity terms = fromDrawer(main, 7);
        assertShowsServerPage(terms, R.id.termWebView, UrlConstant.urlTermAndServices(), "terms.html");
        assertShowsServerPage(fromDrawer(main, 8), R.id.privacyPolicyWebView, UrlConstant.urlPrivacyPolicy(), "privacy.html");

        WebView web = terms.findViewById(R.id.termWebView);
        // A mailto link is not loaded as a page. The client starts an ACTION_SENDTO activity that
        // carries the same URI.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:study@example.org");
        Intent mail = shadowOf(terms).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:study@example.org", mail.getDataString());
    }

    // Mistake: offline, the drawer's page rows only say there is no connection.
    @Test
    public void supportPagesNeedAConnection() {
        NavDrawerActivity main = open(NavDrawerActivity.class, new Intent(app, NavDrawerActivity.class));
        // Discards whatever the main screen started on opening, so that the final assertNull sees
        // only what row 4 did.
        shadowOf(main).getNextStartedActivity();
        offline();
        main.onDrawerItemSelected(null, 4);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Internet Connection", shadowOf(alert).getTitle().toString());
        assertEquals("You don't have internet connection.", shadowOf(alert).getMessage().toString());
        // Offline, only the alert appears and no screen is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * The intro swaps pictures through a TransitionDrawable, and layer 1 is the picture faded to.
     * The shadow reports the drawable resource it was created from.
     */
    private static int shownPicture(IntroActivity intro) {
        android.graphics.drawable.TransitionDrawable fade =
                (android.graphics.drawable.TransitionDrawable) intro.introImageView.getDrawable();
        return shadowOf(fade.getDrawable(1)).getCreatedFromResId();
    }

    /**
     * Each flag is true where that button must be VISIBLE; false covers both INVISIBLE and GONE.
     */
    private static void assertButtons(IntroActivity intro, boolean start, boolean next, boolean back, boolean skip, boolean finish) {
        assertEquals(start, intro.startButton.getVisibility() == View.VISIBLE);
        assertEquals(next, intro.nextButton.getVisibility() == View.VISIBLE);
        assertEquals(back, intro.backButton.getVisibility() == View.VISIBLE);
        assertEquals(skip, intro.skipButton.getVisibility() == View.VISIBLE);
        assertEquals(finish, intro.finishButton.getVisibility() == View.VISIBLE);
    }

    // The tutorial from the drawer: Start, Next through the pictures, Back, Skip to the end, Finish closes it.
    @Test
    public void introTutorialWalksThroughItsPictures() {
        NavDrawerActivity main = open(NavDrawerActivity.class, new Intent(app, NavDrawerActivity.class));
        // Drops the start the main screen made on opening, so fromDrawer follows the intro.
        shadowOf(main).getNextStartedActivity();
        IntroActivity intro = (IntroActivity) fromDrawer(main, 5);
        // The first page shows only Start and Skip.
        assertButtons(intro, true, false, false, true, false);
        assertEquals(R.drawable.download_lifepak01, shownPicture(intro));

        // Start moves to a new picture and reveals Next and Back.
        intro.startButton.performClick();
        assertEquals(R.drawable.download_publicpak03, shownPicture(intro));
        assertButtons(intro, false, true, true, true, false);
        // Ten Next clicks, for pages 3 through 12, reach tutorial13. On that last picture Next and
        // Skip vanish and Finish appears.
        for (int page = 3; page <= 12; page++) intro.nextButton.performClick();
        assertEquals(R.drawable.tutorial13, shownPicture(intro));
        assertButtons(intro, false, false, true, false, true);
        intro.backButton.performClick();
        assertEquals(R.drawable.tutorial12, shownPicture(intro));
        // Skip from tutorial12 jumps straight to the last picture.
        intro.skipButton.performClick();
        assertEquals(R.drawable.tutorial13, shownPicture(intro));

        intro.finishButton.performClick();
        // Finish only closes the screen; nothing else is started.
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    /**
     * Builds the row's view through the adapter and passes it to performItemClick, with the
     * position used as both position and id. This fires the list's item listener like a tap, and
     * follow then returns the screen the row started.
     */
    private static Activity clickRow(Activity screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return follow(screen);
    }

    private static String title(Activity a) {
        // String.valueOf turns a null title into "null" text instead of throwing.
        return String.valueOf(((AppCompatActivity) a).getSupportActionBar().getTitle());
    }

    // The developer tools: NIS and reminder schedules per pak, alarms in the OS, push data,
    // and Copy of a list.
    @Test
    public void developerToolsListTheSchedules() throws Exception {
        user = logIn(newEmail(), "Secret123", 1).getUserID();
        // Pak 101 is downloaded for this user before a NIS is stored for it.
        download(101, "");
        int now = Utils.getCurrentTimestamp();
        // Stores one NIS named "Daily check-in" for pak 101. insertRemainingDataAndSchedule writes
        // it with its reminder and arms them, and the lists below count these rows.
        AppController.getNotifManagerInstance().prepareNISInfoDataWithPakID(101, user, 1013, now + 3600, 1, 1, 15,
                now + 7200, 0, 0, false, "Daily check-in", Utils.getGMTTime(), Utils.getTimeDSTOffsetInSec(now));
        AppController.getNotifManagerInstance().insertRemainingDataAndSchedule();

        // the drawer's secret-code prompt opens them on the code alone
        NavDrawerActivity main = open(NavDrawerActivity.class, new Intent(app, NavDrawerActivity.class));
        while (shadowOf(main).getNextStartedActivity() != null) ; // what the start opened
        // Two codes are entered in turn through the row-10 prompt. The assertNull before each
        // shows that the first code alone opens nothing; only after the second is there a start
        // for follow.
        for (String code : new String[] {"1Aaaaaab", "1Aaaaaaa"}) {
            assertNull(shadowOf(main).getNextStartedActivity());
            main.onDrawerItemSelected(null, 10);
            ((EditText) dialog().findViewById(R.id.editTextDialogUserInput)).setText(code);
            clickDialog("OK");
        }
        DevMenuToolActiivty menu = (DevMenuToolActiivty) follow(main);
        // The tool menu has five rows; rows 0 to 3 are opened below.
        assertEquals(5, ((ListView) menu.findViewById(R.id.dev_menu_tool_listview)).getAdapter().getCount());

        // Row 0 leads to a pak list, and that pak's row leads to its NIS list.
        Activity paks = clickRow(menu, R.id.dev_menu_tool_listview, 0);
        assertEquals("Pak List For Nis", title(paks));
        AllNotificationListActivity nis = (AllNotificationListActivity) clickRow(paks, R.id.pak_listview, 0);
        assertEquals("NIS Information", title(nis));
        ListView rows = nis.findViewById(R.id.pakListView);
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(texts(rows.getAdapter().getView(0, null, rows)).contains("Daily check-in"));
        // Copy puts every listed row on the clipboard and confirms the count in a dialog; with one
        // NIS the count is 1.
        shadowOf(nis).clickMenuItem(R.id.copyItem);
        AlertDialog copied = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Copy Completed", shadowOf(copied).getTitle().toString());
        assertEquals("All the 1 data are copied to clipboard successfully for further investigation.",
                shadowOf(copied).getMessage().toString());
        String clip = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0)
                .getText().toString();
        // The clipboard text begins with the first row's fields in bracketed form.
        assertTrue(clip, clip.startsWith("[Row: 1] [Session: Daily check-in] [NISInstanceNo: 1] [DownloadNo: 1]"));

        // Row 1 takes the same pak-list path and ends on the reminder list, which holds the single
        // reminder.
        AllNotificationListActivity reminders = (AllNotificationListActivity) clickRow(clickRow(menu,
                R.id.dev_menu_tool_listview, 1), R.id.pak_listview, 0);
        assertEquals("Reminder Information", title(reminders));
        assertEquals(1, ((ListView) reminders.findViewById(R.id.pakListView)).getAdapter().getCount());

        // Row 2 opens the alarm list at once, with no pak list in between.
        AllNotificationListActivity os = (AllNotificationListActivity) clickRow(menu, R.id.dev_menu_tool_listview, 2);
        assertEquals("OS Notification", title(os));
        assertEquals("the NIS and its reminder are armed", 2, ((ListView) os.findViewById(R.id.pakListView)).getAdapter().getCount());

        // Row 3 opens the push data list for all users.
        Activity push = clickRow(menu, R.id.dev_menu_tool_listview, 3);
        assertEquals(PushDataListActivity.class, push.getClass());
        assertEquals("Push Data(All Users)", title(push));
    }
}
