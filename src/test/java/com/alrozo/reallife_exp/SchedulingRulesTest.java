package com.alrozo.reallife_exp;

import static com.alrozo.reallife_exp.NotificationJobsTest.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.database.Cursor;

import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.manager.NotificationManager;
import com.alrozo.reallife_exp.manager.TriggerManager;
import com.alrozo.reallife_exp.model.PakItem;
import com.alrozo.reallife_exp.utils.CustonGson;
import com.alrozo.reallife_exp.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The rules the notification schedule rests on: daylight saving, day limits, random spacing, the 64-alarm cap, expiry, triggers. */
public class SchedulingRulesTest extends AppTest {

    private TimeZone zone;

    @Before
    public void reset() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        AppController.foreground = false;
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Daily 09:00 and 20:00 and a fixed date stay on the wall clock when summer time starts and ends. */
    @Test
    public void fixedTimesStayOnTheWallClockAcrossDaylightSaving() throws Exception {
        TimeZone summer = summerTime(10, 40);
        TimeZone.setDefault(summer);
        download(101, "");
        startUpDone(101);
        Calendar day20 = localMidnight(20);
        // NSFDateTime is the local date and time written as if it were UTC
        exec("update NotifSchedFixedTime set NSFDateTime = ? where NSFixedTimeID = 10131", (int) (day20.getTimeInMillis() / 1000 + summer.getOffset(day20.getTimeInMillis()) / 1000 + 12 * 3600));
        AppController.getNotifManagerInstance().checkNotificationsForAllPak();

        List<Integer> times = ints("select ScheduleTime from NISInfo where SessionDefID = 1013 order by ScheduleTime");
        int[] perDay = new int[100];
        List<Integer> noon = new ArrayList<>();
        for (int t : times) {
            Calendar c = local(t);
            int h = c.get(Calendar.HOUR_OF_DAY);
            assertTrue(c.getTime().toString(), c.get(Calendar.MINUTE) == 0 && (h == 9 || h == 20 || h == 12));
            if (h == 12) noon.add(dayIndex(t));
            else perDay[dayIndex(t)]++;
        }
        assertEquals(List.of(20), noon);
        for (int d = 1; d < 95; d++) assertEquals("day " + d, 2, perDay[d]);
    }

    /** "Evening diary": two random times a day between 18:00 and 22:00, at least 30 minutes apart, only on days 1 to 14 after the Start-Up, also across a change to summer time. */
    @Test
    public void randomTimesStayInTheirWindowSpacedAndWithinTheDays() throws Exception {
        TimeZone.setDefault(summerTime(5, 60));
        logIn(newEmail(), "Secret12", 1);
        download(202, "RLX-2024");
        startUpDone(202);
        AppController.getNotifManagerInstance().checkNotificationsForAllPak();

        List<Integer> times = ints("select ScheduleTime from NISInfo where SessionDefID = 2022 order by ScheduleTime");
        int[] perDay = new int[20];
        int last = 0;
        for (int t : times) {
            Calendar c = local(t);
            int seconds = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
            assertTrue(c.getTime().toString(), seconds > 18 * 3600 && seconds <= 22 * 3600);
            if (last > 0 && dayIndex(t) == dayIndex(last)) assertTrue(c.getTime().toString(), t - last >= 30 * 60);
            perDay[dayIndex(t)]++;
            last = t;
        }
        for (int d = 1; d < 14; d++) assertEquals("day " + (d + 1), 2, perDay[d]);
        assertEquals(0, perDay[14]);
        assertTrue(times.get(0) > Utils.getCurrentTimestamp());
    }

    /** A pattern for one weekday repeats every 7 days on that day. */
    @Test
    public void weekdayPatternRepeatsOnThatDayOnly() throws Exception {
        download(101, "");
        startUpDone(101);
        exec("delete from NotifSchedPattern where NSPatternID = 10132");
        exec("update NotifSchedPattern set NSPDayOfWk = ? where NSPatternID = 10131", Calendar.TUESDAY);
        AppController.getNotifManagerInstance().checkNotificationsForAllPak();

        List<Integer> times = ints("select ScheduleTime from NISInfo order by ScheduleTime");
        assertTrue(times.size() >= 13);
        for (int i = 0; i < times.size(); i++) {
            assertEquals(Calendar.TUESDAY, local(times.get(i)).get(Calendar.DAY_OF_WEEK));
            assertEquals(9, local(times.get(i)).get(Calendar.HOUR_OF_DAY));
            if (i > 0) assertEquals(7 * 86400, times.get(i) - times.get(i - 1));
        }
        assertTrue(times.get(0) - Utils.getCurrentTimestamp() <= 7 * 86400);
    }

    /** A pak start date and a session end date narrow the 95 days; the end counts to the end of its day. */
    @Test
    public void startAndEndDatesNarrowTheHorizon() throws Exception {
        download(101, "");
        startUpDone(101);
        exec("update Pak set StartDate = ? where PakID = 101", (int) (localMidnight(3).getTimeInMillis() / 1000) + 10 * 3600);
        exec("update SessionDef set EndDate = ? where SessionDefID = 1013", (int) (localMidnight(10).getTimeInMillis() / 1000) + 12 * 3600);
        AppController.getNotifManagerInstance().checkNotificationsForAllPak();

        List<Integer> times = ints("select ScheduleTime from NISInfo order by ScheduleTime");
        assertEquals(localMidnight(3).getTimeInMillis() / 1000 + 20 * 3600, (long) times.get(0));
        assertEquals(localMidnight(10).getTimeInMillis() / 1000 + 20 * 3600, (long) times.get(times.size() - 1));
        assertEquals(15, times.size());
    }

    /** Of all paks together only the earliest 64 get alarms, and only rows made in the current standard zone. */
    @Test
    public void onlyTheEarliest64OfTheCurrentZoneAreArmed() throws Exception {
        logIn(newEmail(), "Secret12", 1);
        download(101, "");
        startUpDone(101);
        download(202, "RLX-2024");
        startUpDone(202);
        NotificationManager nm = AppController.getNotifManagerInstance();
        nm.checkNotificationsForAllPak();
        assertEquals(64, alarms().size());
        String[] earliest = AppTest.sql("select group_concat(ScheduleTime) from (select ScheduleTime from NISInfo union all select ScheduleTime from SessionReminder order by ScheduleTime limit 64)").split(",");
        long latest = 0;
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : alarms()) latest = Math.max(latest, a.getTriggerAtMs());
        assertEquals(Long.parseLong(earliest[63]) * 1000, latest);
        assertTrue(AppTest.sql("select group_concat(distinct PakID) from (select PakID, ScheduleTime from NISInfo where ScheduledInOS = 1)").contains("2"));

        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        nm.checkNISForAvailablilityAndFire(true);
        assertEquals(0, alarms().size());
        broadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        assertEquals(64, alarms().size());
    }

    /** Past their window notifications become invalid; without a window only the newest due one stays; a session past its end date has none. */
    @Test
    public void expiredAndSupersededNotificationsBecomeInvalid() throws Exception {
        download(101, "");
        startUpDone(101);
        AppController.getNotifManagerInstance().checkNotificationsForAllPak();
        List<Integer> nis = ints("select NISInfoID from NISInfo order by ScheduleTime limit 3");
        timePasses(Integer.parseInt(AppTest.sql("select ScheduleTime from NISInfo where NISInfoID = " + nis.get(1))) - Utils.getCurrentTimestamp() + 30 * 60);
        NotificationManager nm = AppController.getNotifManagerInstance();

        exec("update SessionDef set NotifResponseWin = 0 where SessionDefID = 1013");
        nm.removeTimedOutNotificationWithPakID(-999);
        assertEquals("0,1,1", valid(nis));

        exec("update SessionDef set NotifResponseWin = 20 where SessionDefID = 1013");
        nm.removeTimedOutNotificationWithPakID(101);
        assertEquals("0,0,1", valid(nis));

        exec("update SessionDef set EndDate = ? where SessionDefID = 1013", Utils.getCurrentTimestamp() - 1);
        nm.removeTimedOutNotificationWithPakID(-999);
        assertEquals("0", AppTest.sql("select count(*) from NISInfo where isValid = 1"));
    }

    /** "Work stress follow-up" resets on a new trigger only when an hour has passed since the last reset. */
    @Test
    public void triggerResetsOnlyAfterTheMinimumSpacing() throws Exception {
        download(101, "");
        startUpDone(101);
        int t = Utils.getCurrentTimestamp();
        answerWorking(t);
        assertEquals(List.of(t + 900), ints("select ScheduleTime from NISInfo where SessionDefID = 1014 and isValid = 1"));
        answerWorking(t + 1800);
        assertEquals(List.of(t + 900), ints("select ScheduleTime from NISInfo where SessionDefID = 1014 and isValid = 1"));
        answerWorking(t + 3601);
        assertEquals(List.of(t + 3601 + 900), ints("select ScheduleTime from NISInfo where SessionDefID = 1014"));
        assertEquals("" + (t + 3601), AppTest.sql("select LastResetTime from SessionDef where SessionDefID = 1014"));
    }

    /** The trigger conditions compare the chosen option's value: =, <, <=, >, >=, between. */
    @Test
    public void triggerConditionsCompareTheOptionValue() throws Exception {
        download(101, "");
        TriggerManager tm = AppController.getTriggerManager();
        // condition, from, to, then the outcome for the options valued 1, 2 and 3
        int[][] cases = {{1, 2, 0, 0, 1, 0}, {2, 2, 0, 1, 0, 0}, {3, 2, 0, 1, 1, 0}, {4, 2, 0, 0, 0, 1}, {5, 2, 0, 0, 1, 1}, {6, 2, 3, 0, 1, 1}};
        for (int[] c : cases) {
            exec("update PromptTriggerCondition set TriggerCondition = ?, ValueFrom = ?, ValueTo = ? where PromptTriggerConditionID = 1011", c[0], c[1], c[2]);
            for (int v = 1; v <= 3; v++)
                assertEquals("condition " + c[0] + " value " + v, c[2 + v] == 1, tm.isTriggerConditionFullfilledForResponse("10122" + v, 10122, 1011));
        }
    }

    // ---- helpers ----

    /** What the prompt screen does when "Check in now" ends with "Working" answered at that time. */
    private static void answerWorking(int at) {
        TriggerManager tm = AppController.getTriggerManager();
        PakItem pak = new CustonGson().create().fromJson(new CustonGson().create().toJson(
                AppController.getsqliteDbInstance().selectColumns("Pak", com.alrozo.reallife_exp.constant.DbConfig.PakName, " where PakID = 101", "", "").get(0)), PakItem.class);
        ArrayList<HashMap<String, String>> triggered = tm.checkTriggerInformationWithPromptID(10122, 0, "101221", at, Utils.getGMTTime(), pak, 1012, 0);
        HashMap pushIDs = tm.insertPromptResponsesInPushData(triggered, at, Utils.getGMTTime());
        for (int k = 0; k < triggered.size(); k++) triggered.get(k).put("PushID", (String) pushIDs.get("" + k));
        tm.updateSessionEnableToDB();
        tm.scheduleTriggerNIS(triggered);
    }

    /** isValid of these NIS, in order. */
    private static String valid(List<Integer> nis) {
        StringBuilder b = new StringBuilder();
        for (int id : nis) b.append(b.length() == 0 ? "" : ",").append(AppTest.sql("select isValid from NISInfo where NISInfoID = " + id));
        return b.toString();
    }

    private static List<Integer> ints(String query) {
        List<Integer> out = new ArrayList<>();
        Cursor c = AppController.getsqliteDbInstance().db.rawQuery(query, null);
        while (c.moveToNext()) out.add(c.getInt(0));
        c.close();
        return out;
    }

    /** A zone one hour east of UTC whose summer time (+1 h at 02:00) starts and ends that many days from today. */
    private static TimeZone summerTime(int startDays, int endDays) {
        Calendar s = localMidnight(startDays), e = localMidnight(endDays);
        return new SimpleTimeZone(3600000, "Test/Summer", s.get(Calendar.MONTH), s.get(Calendar.DAY_OF_MONTH), 0, 2 * 3600000,
                e.get(Calendar.MONTH), e.get(Calendar.DAY_OF_MONTH), 0, 2 * 3600000, 3600000);
    }

    /** Local midnight that many days from today. */
    private static Calendar localMidnight(int days) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, days);
        return c;
    }

    private static Calendar local(long epochSeconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(epochSeconds * 1000);
        return c;
    }

    /** Local days from today (0 = today). */
    private static int dayIndex(long epochSeconds) {
        for (int d = 0; d < 200; d++) if (localMidnight(d + 1).getTimeInMillis() / 1000 > epochSeconds) return d;
        throw new AssertionError();
    }
}
