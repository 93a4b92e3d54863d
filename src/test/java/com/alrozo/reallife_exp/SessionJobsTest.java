/*
 * Drives the app's session flows through its real screens: a pak's Start-Up session,
 * user-initiated sessions and notification sessions. It checks both what each screen shows and the
 * rows written to the database. Each test seeds a pak with download, opens the main list through
 * myLifePaks, and moves between screens by clicking views and picking up the activity started by
 * the previous one, through startUp, openSessions and answerDailyCheckIn. Time-dependent cases
 * rewrite schedule and end times relative to now() with exec, then pause and resume the controller
 * that shows them so it reloads its data.
 */
package com.alrozo.reallife_exp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

public class SessionJobsTest extends AppTest {

    /** The Start-Up session (text, consent, free text) unlocks the pak's other sessions. */
    @Test
    public void startUpSessionUnlocksPak() {
        download(101, "");
        ActivityController<NavDrawerActivity> nd = myLifePaks();
        PromptViewActivity pva = startUp(nd);
        // PakStartTime is stored in seconds, like now(); the 60-second margin allows for the clock
        // ticking between the tap and this check.
        assertTrue(Integer.parseInt(sql("select PakStartTime from Pak")) >= now() - 60);

        assertTrue(question(pva).contains("Welcome to Daily Mood Check!"));
        // On the first prompt there is no earlier one, so Back is disabled.
        assertFalse(pva.backB.isEnabled());
        ok(pva);
        assertTrue(question(pva).contains("collects your answers without your name"));
        assertEquals("I agree to take part", pva.consentCheckBox.getText().toString());
        // The consent prompt keeps OK and Skip disabled until the box is ticked, so consent can be
        // neither passed nor skipped without agreeing.
        assertFalse(pva.okBtn.isEnabled());
        assertFalse(pva.skipB.isEnabled());
        pva.consentCheckBox.setChecked(true);
        ok(pva);
        pva.freeTextEdTxt.setText("Sam");
        ok(pva);
        finishSession(pva);

        assertTrue(pva.isFinishing());
        assertEquals("1", sql("select StartupComplete from Pak where PakID = 101"));
        // After a finished Start-Up, LastPromptID is -1; when the session is left early (next
        // test) it keeps the last answered prompt's id, 10111.
        assertEquals("-1", sql("select LastPromptID from Blok where BlokID = 1011"));
        assertEquals("Sam", sql("select ResponseValue from Response where PromptID = 10113"));
        assertEquals("0", sql("select isSkipped from Response where PromptID = 10112"));
        assertEquals("1", sql("select IsComplete from SessionResponse where SessionDefID = 1011"));
        // After finishing, at least one NISInfo row exists for notification session 1013.
        assertTrue(Integer.parseInt(sql("select count(*) from NISInfo where SessionDefID = 1013")) > 0);
        // startUp paused the main screen, so it must be resumed before its list reflects the
        // completed Start-Up.
        nd.resume();
        View unlocked = row(myPaks(nd.get()), 0);
        assertEquals(View.VISIBLE, unlocked.findViewById(R.id.linear2).getVisibility());
        assertEquals(View.GONE, unlocked.findViewById(R.id.linear3).getVisibility());
    }

    /** Leaving the Start-Up session early warns, keeps the pak locked, and the next start continues after the last answer. */
    @Test
    public void leavingStartUpWarnsAndContinuesLater() {
        download(101, "");
        ActivityController<NavDrawerActivity> nd = myLifePaks();
        PromptViewActivity pva = startUp(nd);
        // Only the first prompt is answered, so the session is left part-way.
        ok(pva);
        pva.onBackPressed();
        assertEquals("Warning", dialogTitle());
        assertEquals("By going back you will leave this session. You will need to complete this session to unlock the rest of the LifePak", dialogMessage());
        // Cancel keeps the session open; only OK on the second back press finishes the activity.
        clickDialog("Cancel");
        assertFalse(pva.isFinishing());
        pva.onBackPressed();
        clickDialog("OK");
        assertTrue(pva.isFinishing());
        assertEquals("0", sql("select StartupComplete from Pak"));
        assertEquals("0", sql("select IsComplete from SessionResponse where SessionDefID = 1011"));
        assertEquals("10111", sql("select LastPromptID from Blok where BlokID = 1011"));

        // The main screen is resumed first because startUp left it paused.
        pva = startUp(nd.resume());
        assertTrue(question(pva).contains("collects your answers without your name"));
        // Starting again continues the existing SessionResponse row instead of adding another, so
        // the count stays 1.
        assertEquals("1", sql("select count(*) from SessionResponse where SessionDefID = 1011"));
    }

    /**
     * With a logged-in user: the study's consent needs the box and the typed name before OK; the age wheel and the
     * picture follow; Finish tells that a copy of the consent goes to the account's email.
     */
    @Test
    public void studyConsentNeedsNameAndSendsCopy() throws Exception {
        // Kept in a variable because the final dialog must echo this exact address.
        String email = "sleeper" + newEmail();
        logIn(email, "Sleep1234", 1);
        download(202, "RLX-2024");
        PromptViewActivity pva = startUp(myLifePaks());
        assertTrue(question(pva).contains("You are invited to take part in a study"));
        assertEquals("Your full name", pva.consentEditText.getHint().toString());
        pva.consentCheckBox.setChecked(true);
        // OK needs both a ticked box and a name that is not blank: spaces alone keep it off, and
        // unticking the box turns it off again after a name was typed.
        assertFalse(pva.okBtn.isEnabled());
        pva.consentEditText.setText("   ");
        assertFalse(pva.okBtn.isEnabled());
        pva.consentEditText.setText("Robin Sleeper");
        assertTrue(pva.okBtn.isEnabled());
        pva.consentCheckBox.setChecked(false);
        assertFalse(pva.okBtn.isEnabled());
        pva.consentCheckBox.setChecked(true);
        ok(pva);

        assertTrue(question(pva).contains("How old are you?"));
        // The wheel starts at 18, but OK stays off until the wheel is actually turned.
        assertEquals(18, pva.numberWheelPicker.getRealValue());
        assertFalse(pva.okBtn.isEnabled());
        turnWheel(pva.numberWheelPicker, 3);
        // The value after three turns is read rather than assumed, then compared with the stored
        // response for prompt 20212.
        int age = pva.numberWheelPicker.getRealValue();
        assertTrue(age > 18);
        ok(pva);
        assertTrue(question(pva).contains("random time between 6 and 10 pm"));
        assertNotNull(pva.picOptionalImView.getDrawable());
        ok(pva);
        finishSession(pva);
        assertEquals("If you are connected to the internet, we will now send a linked copy of this consent to the email associated with your account ("
                + email + "). If you are not connected, we will send a copy once you reconnect.", dialogMessage());
        clickDialog("OK");
        assertTrue(pva.isFinishing());
        assertEquals("Robin Sleeper", sql("select ResponseValue from Response where PromptID = 20211"));
        assertEquals(String.valueOf(age), sql("select ResponseValue from Response where PromptID = 20212"));
        assertEquals("1", sql("select StartupComplete from Pak where PakID = 202"));
    }

    /** The pak's User-Init sessions are listed with the completed count; a tap opens its prompts once. */
    @Test
    public void userInitiatedSessionOpensPrompts() {
        // startedPak leaves the main screen resumed with the pak unlocked; usiB leads to its
        // User-Init sessions.
        ActivityController<SessionActivity> sc = openSessions(startedPak(), R.id.usiB);
        SessionActivity sessions = sc.get();
        assertEquals("Daily Mood Check", sessions.mToolbar.getTitle().toString());
        assertEquals("[Check in now]", texts(sessions.sessionListView).toString());
        assertEquals("Sessions Completed", sessions.sessionCompleteTxt.getText().toString());
        assertEquals("0", sessions.sessCompleteRateTxt.getText().toString());
        // Called before the taps so that the list returned afterwards, expected to hold one
        // intent, concerns only the taps.
        started(sessions);
        // Two clicks, a tap and then a direct item click, must start only one PromptViewActivity.
        tap(sessions.sessionListView, 0);
        sessions.sessionListView.performItemClick(row(sessions.sessionListView, 0), 0, 0);
        List<Intent> opened = started(sessions);
        assertEquals(1, opened.size());
        PromptViewActivity pva = open(PromptViewActivity.class, opened.get(0));
        assertTrue(question(pva).contains("How is your mood right now?"));
        // Opening the session adds one incomplete SessionResponse row for 1012.
        assertEquals("1", sql("select count(*) from SessionResponse where SessionDefID = 1012 and IsComplete = 0"));
    }

    /** User-Init sessions are listed by their dates and completion range; an expired pak's session does not open. */
    @Test
    public void userSessionsFollowDatesRangesAndExpiry() {
        ActivityController<SessionActivity> sc = openSessions(startedPak(), R.id.usiB);
        ListView list = sc.get().sessionListView;
        // An end time a minute in the past removes the session from the list; pause and resume
        // make the screen reload.
        exec("update SessionDef set EndDate = ? where SessionDefID = 1012", now() - 60);
        sc.pause().resume();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("No available sessions", sc.get().noNotifAvailTxt.getText().toString());

        // With limitOnRange and a range of 1 to 2, CompletedInstance 0 hides the session, 1 lists
        // it and 2 hides it again.
        exec("update SessionDef set EndDate = 0, SessLifeType = 'limitOnRange', SchedRangeFrom = 1, SchedRangeTo = 2 where SessionDefID = 1012");
        sc.pause().resume();
        assertEquals(0, list.getAdapter().getCount());
        exec("update SessionDef set CompletedInstance = 1 where SessionDefID = 1012");
        sc.pause().resume();
        assertEquals(1, list.getAdapter().getCount());
        exec("update SessionDef set CompletedInstance = 2 where SessionDefID = 1012");
        sc.pause().resume();
        assertEquals(0, list.getAdapter().getCount());

        // With sameAsPak the session follows the pak's end date: the row is still listed, but the
        // tap shows the expiry dialog and starts nothing.
        exec("update SessionDef set SessLifeType = 'sameAsPak' where SessionDefID = 1012");
        exec("update Pak set EndDate = ?", now() - 60);
        sc.pause().resume();
        started(sc.get());
        tap(list, 0);
        assertEquals("This session has expired", dialogMessage());
        assertEquals(0, started(sc.get()).size());
    }

    /** A due notification session is listed with the response rate, answered, and leaves the list. */
    @Test
    public void notificationSessionIsAnswered() {
        ActivityController<NavDrawerActivity> nd = startedPak();
        String nis = sql("select min(NISInfoID) from NISInfo where SessionDefID = 1013");
        // The earliest instance of notification session 1013 is made due a minute ago, inside its
        // response window.
        exec("update NISInfo set ScheduleTime = ? where NISInfoID = ?", now() - 60, nis);
        nd.pause().resume();
        ListView paks = myPaks(nd.get());
        // waitFor is used instead of a direct assertion, since the badge count "1" may appear
        // after resume returns.
        waitFor("the notification badge", () -> texts(row(paks, 0)).contains("1"));
        ActivityController<SessionActivity> sc = openSessions(nd, R.id.nisB);
        SessionActivity sessions = sc.get();
        assertEquals("[Daily check-in]", texts(sessions.sessionListView).toString());
        assertEquals("Response Rate", sessions.sessionCompleteTxt.getText().toString());
        assertEquals("0%", sessions.sessCompleteRateTxt.getText().toString());
        // Reminders belong to the instance through the shared NISReminderMap value; answering
        // takes their count from non-zero to 0.
        String reminders = "select count(*) from SessionReminder where NISReminderMap = (select NISReminderMap from NISInfo where NISInfoID = ?)";
        assertNotEquals("0", sql(reminders, nis));
        PromptViewActivity pva = answerDailyCheckIn(sc);
        // Answering marks the instance invalid, which takes it out of the list.
        assertEquals("0", sql("select isValid from NISInfo where NISInfoID = ?", nis));
        assertEquals("0", sql(reminders, nis));
        assertTrue(pva.isFinishing());
        sc.resume();
        assertEquals(0, sessions.sessionListView.getAdapter().getCount());
        assertEquals("You currently have no notifications", sessions.noNotifAvailTxt.getText().toString());
        // One instance delivered and one answered gives a rate of 100%.
        assertEquals("100%", sessions.sessCompleteRateTxt.getText().toString());
        assertEquals("7", sql("select ResponseValue from Response where PromptID = 10131"));
        // GregorianCalendar months are zero-based; the stored value is in seconds, so it is
        // divided by 60 and the calendar's milliseconds by 60000 to compare whole minutes.
        long wanted = new java.util.GregorianCalendar(2030, 0, 2, 7, 30).getTimeInMillis() / 60000;
        assertEquals(wanted, Long.parseLong(sql("select ResponseValue from Response where PromptID = 10132")) / 60);
        String instance = sql("select NISInstanceNo from NISInfo where NISInfoID = ?", nis);
        assertEquals("1", sql("select IsComplete from SessionResponse where SessionDefID = 1013 and NISInstanceNo = ?", instance));
        assertEquals("1", sql("select CompletedInstance from SessionDef where SessionDefID = 1013"));
    }

    /** A notification past its response window is not offered; a new one appears live; one that runs out while listed does not open. */
    @Test
    public void notificationsExpireAfterTheirWindow() {
        ActivityController<NavDrawerActivity> nd = startedPak();
        String nis = sql("select min(NISInfoID) from NISInfo where SessionDefID = 1013");
        // Two hours back puts the instance past its response window, so it is not offered and
        // opening the list marks it invalid.
        exec("update NISInfo set ScheduleTime = ? where NISInfoID = ?", now() - 7200, nis);
        nd.pause().resume();
        ActivityController<SessionActivity> sc = openSessions(nd, R.id.nisB);
        assertEquals(0, sc.get().sessionListView.getAdapter().getCount());
        assertEquals("You currently have no notifications", sc.get().noNotifAvailTxt.getText().toString());
        assertEquals("0", sql("select isValid from NISInfo where NISInfoID = ?", nis));

        exec("update NISInfo set isValid = 1, ScheduleTime = ? where NISInfoID = ?", now() - 60, nis);
        // The add_counter broadcast carrying the instance id makes the open list add the instance
        // without a reload; idling the looper lets the receiver run.
        app.sendBroadcast(new Intent("com.alrozo.reallife_exp.add_counter").putExtra("NISInfoID", Integer.parseInt(nis)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sc.get().sessionListView.getAdapter().getCount());
        // The instance is moved back out of its window while it is still listed, so the tap finds
        // it expired.
        exec("update NISInfo set ScheduleTime = ? where NISInfoID = ?", now() - 7200, nis);
        started(sc.get());
        tap(sc.get().sessionListView, 0);
        assertEquals("This notification has expired", dialogMessage());
        assertEquals(0, started(sc.get()).size());
    }

    /** The response rate screen shows completed notification sessions against those delivered. */
    @Test
    public void responseRateCountsDeliveredNotifications() {
        ActivityController<NavDrawerActivity> nd = startedPak();
        // The two earliest instances become due; answering one of them gives 1 of 2, which is 50%.
        exec("update NISInfo set ScheduleTime = ? where NISInfoID in (select NISInfoID from NISInfo where SessionDefID = 1013 order by ScheduleTime limit 2)", now() - 60);
        nd.pause().resume();
        ActivityController<SessionActivity> sc = openSessions(nd, R.id.nisB);
        answerDailyCheckIn(sc);
        sc.resume();
        assertEquals("50%", sc.get().sessCompleteRateTxt.getText().toString());
        started(sc.get());
        // respRateLayout opens the detailed response-rate screen, picked up below by opened.
        sc.get().respRateLayout.performClick();
        ResponseRateActivity rate = opened(sc.get(), ResponseRateActivity.class);
        assertEquals("Sessions Completed For Daily Mood Check", rate.pakTitleTxt.getText().toString());
        assertEquals("50%", rate.sessCompleteRateTxt.getText().toString());
        assertEquals("1", rate.completedResTxt.getText().toString());
        assertEquals("2", rate.totResTxt.getText().toString());
        // Each row pairs a notification session with its own rate.
        assertEquals("[Daily check-in, 50%]", texts(row(rate.sessResponseRateListView, 0)).toString());
    }

    // ---- helpers shared with PromptJobsTest ----

    /** Downloads the sample pak "Daily Mood Check", completes its Start-Up session and returns My LifePaks. */
    static ActivityController<NavDrawerActivity> startedPak() {
        download(101, "");
        ActivityController<NavDrawerActivity> nd = myLifePaks();
        PromptViewActivity pva = startUp(nd);
        // The same answers as the Start-Up test: past the welcome, tick the consent, type a name,
        // then finish.
        ok(pva);
        pva.consentCheckBox.setChecked(true);
        ok(pva);
        pva.freeTextEdTxt.setText("Sam");
        ok(pva);
        finishSession(pva);
        // Resumed so the list reloads with the pak unlocked, ready for openSessions.
        nd.resume();
        return nd;
    }

    /** Taps the first pak's Start-Up button and returns the prompt screen it opens. */
    static PromptViewActivity startUp(ActivityController<NavDrawerActivity> nd) {
        // sisB is the Start-Up button of the first row.
        row(myPaks(nd.get()), 0).findViewById(R.id.sisB).performClick();
        // The main screen is paused, as when another activity covers it; callers must resume it
        // before using it again.
        return opened(nd.pause().get(), PromptViewActivity.class);
    }

    /** Opens the sessions list of the first pak through its User-Init (R.id.usiB) or Notif-Init (R.id.nisB) button. */
    static ActivityController<SessionActivity> openSessions(ActivityController<NavDrawerActivity> nd, int button) {
        ListView list = myPaks(nd.get());
        // The click is made only after waitFor sees the button enabled.
        waitFor("the session button", () -> row(list, 0).findViewById(button).isEnabled());
        row(list, 0).findViewById(button).performClick();
        // A controller is returned instead of the activity, so tests can pause and resume the list
        // to make it reload.
        return controller(nd.pause().get(), SessionActivity.class);
    }

    /** Taps "Daily check-in" in the notification sessions list and answers it (energy 7, last meal 2 Jan 2030 7:30); the list is left paused. */
    static PromptViewActivity answerDailyCheckIn(ActivityController<SessionActivity> sc) {
        started(sc.get());
        tap(sc.get().sessionListView, 0);
        PromptViewActivity pva = opened(sc.pause().get(), PromptViewActivity.class);
        assertTrue(question(pva).contains("How energetic do you feel?"));
        // The slider's end labels are searched for anywhere in the window's text.
        assertTrue(texts(pva.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Exhausted", "Full of energy")));
        assertFalse(pva.okBtn.isEnabled());
        // Dragging to the right edge (fraction 1.0) gives the answer 7.
        slide(pva.rangeSliderSeekBar, 1.0f);
        assertEquals("7", pva.rangeSliderAnswer.getText().toString());
        ok(pva);
        assertFalse(pva.okBtn.isEnabled());
        // Changing only the date already enables OK; the time is set afterwards, so both parts go
        // into the stored answer.
        pva.timeDayDatePick.updateDate(2030, 0, 2);
        assertTrue("a changed date alone enables OK", pva.okBtn.isEnabled());
        pva.timeDayTimePic.setHour(7);
        pva.timeDayTimePic.setMinute(30);
        ok(pva);
        // The caller's sc is still paused and must be resumed to show the updated list.
        finishSession(pva);
        return pva;
    }

    /** Drags a seek bar from its middle to the given fraction of its width, as a finger does. */
    static void slide(SeekBar bar, float to) {
        // Idled first so the bar has been laid out; without a width there would be nowhere to
        // drag.
        shadowOf(Looper.getMainLooper()).idle();
        int w = bar.getWidth(), y = bar.getHeight() / 2;
        assertTrue("seek bar laid out", w > 0);
        // Down at the middle, then move and up at the target: for a 400px bar and to = 1.0, the
        // finger goes from x=200 to x=400.
        touch(bar, MotionEvent.ACTION_DOWN, w / 2f, y);
        touch(bar, MotionEvent.ACTION_MOVE, w * to, y);
        touch(bar, MotionEvent.ACTION_UP, w * to, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns a number wheel up with the finger: taps below its middle. */
    static void turnWheel(NumberPicker wheel, int steps) {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Each tap lands at five sixths of the height (y=250 on a 300px wheel); idling one
            // second lets each step settle before the next tap.
            touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, wheel.getHeight() * 5 / 6f);
            touch(wheel, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, wheel.getHeight() * 5 / 6f);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /**
     * Seconds since the epoch as an int, the unit the tests write into ScheduleTime and EndDate
     * and compare PakStartTime against.
     */
    static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** The app's main screen (My LifePaks) as the launcher opens it after a download. */
    static ActivityController<NavDrawerActivity> myLifePaks() {
        // setup drives the activity through create, start and resume until it is visible, as a
        // launch would.
        ActivityController<NavDrawerActivity> c = Robolectric.buildActivity(NavDrawerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NavDrawerActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /** The question text shown in the prompt's web view. */
    static String question(PromptViewActivity pva) {
        // The question is loaded into the textEntryTxt web view with loadDataWithBaseURL, so the
        // shadow's last such call holds its HTML; before any load the result is "", and contains
        // checks then fail.
        ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) pva.findViewById(R.id.textEntryTxt)).getLastLoadDataWithBaseURL();
        return data == null ? "" : data.data;
    }

    static void ok(PromptViewActivity pva) {
        // A prompt whose required answer is missing fails here, at the prompt itself, rather than
        // further on.
        assertTrue("OK enabled", pva.okBtn.isEnabled());
        pva.okBtn.performClick();
        // Idles so the next prompt has loaded before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the last-prompt dialog and presses Finish. */
    static void finishSession(PromptViewActivity pva) {
        // The dialog's title is polled with waitFor rather than read at once.
        waitFor("the last-prompt dialog", () -> dialogTitle().equals("That's all for now"));
        assertEquals("Finish this session or Go Back", dialogMessage());
        clickDialog("Finish");
    }
}
