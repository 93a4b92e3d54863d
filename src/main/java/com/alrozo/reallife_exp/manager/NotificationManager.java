/*
 * Builds a database-backed schedule of local notifications, called NIS rows here, plus their
 * follow-up reminders for every Pak's session definitions, and registers the nearest ones with the
 * Android AlarmManager. checkNotificationsForAllPak walks each started Pak. Its session
 * definitions pass through getSessionScheduleRange and scheduleNISBasedOnSchedTypeForSession into
 * the fixed or random time generators, which hand each chosen time to prepareNISInfoDataWithPakID.
 * That method buffers multi-row INSERT text in instance fields and flushes it every 400 rows.
 * insertRemainingDataAndSchedule then flushes the remainder, numbers instances and cancels and
 * re-arms up to 64 alarms. The reminder-map and fire-id counters are seeded from the database at
 * construction, and alarm methods do nothing until setContext supplies a Context.
 */
package com.alrozo.reallife_exp.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.gson.Gson;
import com.alrozo.reallife_exp.NavDrawerActivity;
import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.broadcast.NotificationBuilder;
import com.alrozo.reallife_exp.constant.DbConfig;
import com.alrozo.reallife_exp.model.NISInfoItem;
import com.alrozo.reallife_exp.model.NotifSchedFixedTimeItem;
import com.alrozo.reallife_exp.model.NotifSchedPatternItem;
import com.alrozo.reallife_exp.model.PakItem;
import com.alrozo.reallife_exp.model.SessDefTimeWindowFixedItem;
import com.alrozo.reallife_exp.model.SessDefTimeWindowPatternItem;
import com.alrozo.reallife_exp.model.SessionDefItem;
import com.alrozo.reallife_exp.services.NISInfoService;
import com.alrozo.reallife_exp.services.SessionReminderService;
import com.alrozo.reallife_exp.utils.CustonGson;
import com.alrozo.reallife_exp.utils.DeviceInfoUtils;
import com.alrozo.reallife_exp.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Nearly every method reads or mutates the public counters and buffers below, so calls on one
 * instance are not independent: a scheduling pass must reach insertRemainingDataAndSchedule before
 * its buffered rows exist in the database.
 */
public class NotificationManager {

    /**
     * Stays null until setContext is called, and setContext ignores every call after the first
     * non-null one; fireLocalNotificationWithTime and removeAllNotificationFromOS return
     * immediately while it is null.
     */
    public Context context;

    /**
     * Last NISReminderMap value handed out, which links one NISInfo row to its SessionReminder
     * rows; seeded from the table maximum and incremented once for each NIS that has at least one
     * reminder.
     */
    public int maxNISReminderMap;
    /**
     * Last request code given to a PendingIntent; incremented once for every NIS and every
     * reminder so each alarm gets its own code, and the value is stored in the FireNotificationID
     * column so removeAllNotificationFromOS can rebuild the same PendingIntent to cancel it.
     */
    public int fireNotificationID = 0;
    /**
     * Rows written in the current pass, whether from flushed batches or immediate past inserts;
     * insertRemainingDataAndSchedule uses it to re-arm alarms even when a 400-row flush has
     * already emptied the buffer.
     */
    public int NISTotalInsert = 0;
    /**
     * Number of value tuples currently held in NISInsertData; zero means the next tuple needs no
     * leading comma.
     */
    public int NISInsertCount = 0;
    public int ReminderInsertCount = 0;
    /**
     * Comma-joined value tuples waiting for insertDataIntoNISInfo; it must stay in step with
     * NISInsertCount because the separator is chosen from the count.
     */
    public String NISInsertData = "";
    public String ReminderInsertData = "";

    /**
     * Database rows arrive as lists of string maps and are turned into model arrays by a toJson
     * and fromJson round trip through this instance.
     */
    public Gson gson;
    public SessionReminderService sessionReminderService;
    public NISInfoService nisInfoService;

    /**
     * NISInfoID to a map of ScheduleTime, SessDefName and fireNotificationID strings, filled by
     * insertPastNISDataIntoDBWithPakID and read by schedulePastNISToOS; it is cleared only at the
     * end of processPastNIS.
     */
    public HashMap pastNISScheduleDict = new HashMap();
    /**
     * SessionDefID to the latest past schedule time seen during a pass;
     * storePastNISForLateProcessingWithPakID keeps only the largest value per session.
     */
    public HashMap pastSessionDefIDNISTimeDict = new HashMap();
    /**
     * SessionDefID to the Pak, user, reminder and range values captured alongside the time above,
     * read back by processPastNIS.
     */
    public HashMap pastSessionDefIDNISDetailDict = new HashMap();

    {
        // Instance initializer that runs at construction, so the AppController database and
        // services must already be available when this object is created.
        gson = new CustonGson().create();
        sessionReminderService = AppController.getSessionReminderService();
        nisInfoService = AppController.getNisInfoService();

        // Both counters must be seeded before any row is prepared, otherwise new reminder maps and
        // request codes would restart at 0 and collide with stored ones.
        setMaxNISReminderMap();
        updateFireNotificationIDWithMaxValue();
    }

    /**
     * Returns a pseudo-random value from 1 to bound-1: nextInt yields 0 to bound-1 and the 0 case
     * is mapped to 1, so bound 3 gives 1 or 2 and bound 1 always gives 1. The bound must be
     * positive because Random.nextInt throws IllegalArgumentException otherwise.
     */
    public int arc4random(int bound) {
        Random rand = new Random();
        int r = rand.nextInt(bound);
        if (r < 0)
            r = r * -1;
        if (r == 0 || r == bound)
            r = 1;

        return r;
    }

    public void calculateNISInstanceNo() {

        // For every row whose NISInstanceNo is still 1, counts the rows with the same PakID,
        // SessionDefID and DownloadNo scheduled at or before it, giving its 1-based chronological
        // position; rows at 100, 200 and 300 become 1, 2 and 3, and rows with equal times count
        // each other.
        String sql = "update NISInfo set NISInstanceNo = (select count(*) from  NISInfo as n where NISInfo.PakID = n.PakID and NISInfo.SessionDefID = n.SessionDefID and NISInfo.DownloadNo = n.DownloadNo and NISInfo.ScheduleTime >= n.ScheduleTime) where NISInfo.NISInfoID > 0 and NISInfo.NISInstanceNo = 1";

        AppController.getsqliteDbInstance().executeQuery(sql);
    }

    /**
     * Passing true cancels every alarm flagged ScheduledInOS before re-arming, so the set
     * registered with the OS is replaced rather than added to.
     */
    public void checkNISForAvailablilityAndFire(boolean isNISPreviouslyScheduledForOS) {

        if (isNISPreviouslyScheduledForOS)
            removeAllNotificationFromOS();

        int currentTimestamp = Utils.getCurrentTimestamp();
        int daylightOffset = Utils.getTimeDSTOffsetInSec(currentTimestamp);
        // Subtracting the current DST offset gives the standard offset, and the query matches it
        // against each row's GMTOffset minus DayLightOffset, so rows prepared under another
        // standard zone are not armed.
        int currentGMTOffset = Utils.getGMTTime() - daylightOffset;

        // The first half returns NIS rows with SessionReminderID forced to 0, and the second
        // returns reminders joined through NISReminderMap; both require a valid NIS and a time
        // still in the future.
        String notificationQuery = " ( " +
                "select n.NISInfoID as NISInfoID, 0 as SessionReminderID, n.FireNotificationID as FireNotificationID, n.ScheduleTime as ScheduleTime, s.SessDefName as SessDefName" +
                " from NISInfo as n, SessionDef as s " +
                " where n.SessionDefID = s.SessionDefID and n.isValid = 1 and n.ScheduleTime > " + currentTimestamp +
                "  and n.GMTOffset - n.DayLightOffset = " + currentGMTOffset +

                " union " +
                "select n.NISInfoID as NISInfoID, sr.SessionReminderID as SessionReminderID, sr.FireNotificationID as FireNotificationID, sr.ScheduleTime as ScheduleTime, s.SessDefName as SessDefName" +
                " from NISInfo as n, SessionReminder as sr, SessionDef as s" +
                " where n.NISReminderMap = sr.NISReminderMap and n.SessionDefID = s.SessionDefID and n.isValid = 1 and sr.ScheduleTime > " + currentTimestamp +
                " and n.GMTOffset - n.DayLightOffset = " + currentGMTOffset +

                ") tempTable ";

        // The loop below reads these by index, so the order here defines which value is the id,
        // the title, the time and the request code.
        String[] columnNames = {"NISInfoID", "SessionReminderID", "SessDefName", "ScheduleTime", "FireNotificationID"};

        // Take only First 64 th record
        String condition = " order by ScheduleTime Limit 64";

        // Only the 64 soonest entries across both kinds are armed; later ones stay unflagged until
        // a later call, once earlier ones have passed.
        ArrayList<HashMap<String, String>> results = AppController.getsqliteDbInstance().selectColumns(notificationQuery, columnNames, "", "", condition);

        // With no upcoming rows nothing is armed or flagged; any cancellation done above still
        // stands.
        if (results.size() == 0)
            return;

        String NISInfoIDs = "", SessionReminderIDs = "";
        boolean IsNISInfoScheduled = false, IsSessionReminderScheduled = false;

        for (int i = 0; i < results.size(); i++) {

            int nisInfoId = Utils.checkInteger(results.get(i).get(columnNames[0]));
            int sessionReminderID = Utils.checkInteger(results.get(i).get(columnNames[1]));
            String title = results.get(i).get(columnNames[2]);
            int scheduleTime = Utils.checkInteger(results.get(i).get(columnNames[3]));

            // fire NIS
            fireLocalNotificationWithTime(
                    Utils.checkInteger(results.get(i).get(columnNames[4])),
                    scheduleTime,
                    nisInfoId,
                    title,
                    sessionReminderID,
                    true);

            // A SessionReminderID of 0 marks a row from the NIS half of the union, so its id goes
            // to the NISInfo update; every other row is a reminder.
            if (sessionReminderID == 0) {
                // The flag stands in for "list is not empty", so a separator is added before every
                // id except the first, giving for example 4, 7, 9.
                if (IsNISInfoScheduled)
                    NISInfoIDs += ", ";

                NISInfoIDs += nisInfoId;
                IsNISInfoScheduled = true;

            } else {
                if (IsSessionReminderScheduled)
                    SessionReminderIDs += ", ";

                SessionReminderIDs += sessionReminderID;
                IsSessionReminderScheduled = true;
            }
        }

        // Update NISInfoTable
        if (IsNISInfoScheduled) {
            // ScheduledInOS = 1 is what removeAllNotificationFromOS later selects on to find
            // alarms that need cancelling.
            String updateQuery = "update NISInfo set ScheduledInOS = 1 where NISInfoID in (" + NISInfoIDs + ")";
            AppController.getsqliteDbInstance().executeQuery(updateQuery);
        }

        if (IsSessionReminderScheduled) {
            // Update SessionReminderTable
            String updateReminderQuery = "update SessionReminder set ScheduledInOS = 1 where SessionReminderID in (" + SessionReminderIDs + ")";
            AppController.getsqliteDbInstance().executeQuery(updateReminderQuery);
        }
    }

    /**
     * Schedules regular notifications for one Pak; a StartUpEndTime of -1 skips the Pak entirely.
     */
    public void checkNISForPak(PakItem pakItem) {

        if (pakItem.getStartUpEndTime() == -1)
            return;

        // Takes enabled Notif-Init sessions that are not limitOnRange, plus limitOnRange ones
        // whose SchedRangeFrom is 0; other limitOnRange sessions are scheduled by
        // scheduleLimitToRangeOfResponseForPak.
        String condition = " Where PakID = '" + pakItem.getPakID() + "'" +
                " and SessDefType = 'Notif-Init' and IsSessionEnable = 1 " +
                " and (SessLifeType != 'limitOnRange' or (SessLifeType = 'limitOnRange' and SchedRangeFrom = 0) )";

        // Sessions are processed in SessDefSeq order, which is also the order in which their rows
        // take fire ids.
        String orderBy = " order by SessDefSeq ASC ";

        ArrayList rows = AppController.getsqliteDbInstance().selectColumns("SessionDef", DbConfig.SessionDefName, condition, "", orderBy);
        SessionDefItem[] sessionDefArray = gson.fromJson(gson.toJson(rows), SessionDefItem[].class);
        List<SessionDefItem> sessionDefList = Arrays.asList(sessionDefArray);

        for (int i = 0; i < sessionDefList.size(); i++) {
            SessionDefItem sessionItem = sessionDefList.get(i);

            int pushId = 0, promptId = 0;
            // Only NISType 2 sessions carry the push and prompt ids from the trigger manager; all
            // others pass 0 for both.
            if (sessionItem.getNISType() == 2) {
                // Trigger NIS Type
                HashMap result = AppController.getTriggerManager().getPushDataForSessionDefID(
                        sessionItem.getSessionDefID(),
                        pakItem.getDownloadNo()
                );

                pushId = Utils.checkInteger((String) result.get("PushID"));
                promptId = Utils.checkInteger((String) result.get("TriggerPromptID"));
            }

            // A regular pass is not a previous-day round and has no push date, so the start time
            // is clamped to now and no past times are stored.
            scheduleNISForSessionDef(sessionItem, pakItem, pushId, promptId, false, 0);
        }

        // Flushes whatever this Pak left in the buffers and re-arms the OS alarms.
        insertRemainingDataAndSchedule();
    }

    /**
     * Only Paks with StartupComplete equal to 1 are scheduled; both calls below end with their own
     * flush-and-re-arm step.
     */
    public void checkNotificationsForAllPak() {

        ArrayList rows = AppController.getsqliteDbInstance().selectColumns("Pak", DbConfig.PakName, "", "", "");
        PakItem[] pakArray = gson.fromJson(gson.toJson(rows), PakItem[].class);
        List<PakItem> pakList = Arrays.asList(pakArray);

        for (int i = 0; i < pakList.size(); i++) {
            PakItem pakItem = pakList.get(i);

            if (pakItem.getStartupComplete() == 1) {
                // schedule normal daily notifications
                checkNISForPak(pakItem);

                // schedule limit to range of response sessions for pak
                scheduleLimitToRangeOfResponseForPak(pakItem);
            }
        }
    }

    /**
     * Deletes the not-yet-due reminders of the most recent NIS of this session that is already
     * due; the subquery picks that NIS's NISReminderMap as the latest ScheduleTime not after now.
     */
    public void deleteRemindersWithSessionDefID(int sessionDefID) {

        // delete all the notification from OS first
        removeAllNotificationFromOS();

        int currentTimestamp = Utils.getCurrentTimestamp();
        String deleteCondition = " Where ScheduleTime > " + currentTimestamp +
                "  and NISReminderMap in (select NISReminderMap from NISInfo where SessionDefID = " + sessionDefID +
                " and ScheduleTime <= " + currentTimestamp + " order by ScheduleTime desc limit 1)";

        AppController.getsqliteDbInstance().deleteRecordFromTable("SessionReminder", deleteCondition);

        // schedule all the available Notifications
        checkNISForAvailablilityAndFire(false);
    }

    /**
     * Registers one exact alarm that broadcasts to NotificationBuilder with the NIS id, title,
     * reminder id and sound flag as extras; fireNotificationID becomes the request code, so a
     * second call with the same code replaces the earlier PendingIntent instead of adding another.
     */
    public void fireLocalNotificationWithTime(int fireNotificationID, int timeStamp, int nisInfoID, String title, int sessionReminderID, boolean playSound) {

        // return if instance missing
        if (context == null)
            return;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Any other failure leaves this alarm unset and nothing is reported to the caller.
        try {
            Intent notificationIntent = new Intent(context, NotificationBuilder.class);
            notificationIntent.putExtra("NISInfoID", nisInfoID);
            notificationIntent.putExtra("SessDefName", title);
            notificationIntent.putExtra("SessionReminderID", sessionReminderID);
            notificationIntent.putExtra("playSound", playSound);

            // PendingIntent.FLAG_IMMUTABLE from Android 12 on
            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= 31) {
                pendingIntent = PendingIntent.getBroadcast(context, fireNotificationID, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getBroadcast(context, fireNotificationID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // Seconds are converted to milliseconds in long arithmetic; as an int product,
            // 1,700,000,000 times 1000 would overflow.
            long scheduleTime = timeStamp * 1000L;
            // The activity PendingIntent only backs the AlarmClockInfo shown for the alarm, and
            // every call uses request code 0 for it.
            Intent currentIntent = new Intent(context, NavDrawerActivity.class);

            PendingIntent currentPendingIntent;
            if (Build.VERSION.SDK_INT >= 31) {
                currentPendingIntent = PendingIntent.getActivity(context, 0, currentIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                currentPendingIntent = PendingIntent.getActivity(context, 0, currentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(scheduleTime, currentPendingIntent);
            try {
                // setAlarmClock requests an exact wake-up at scheduleTime and may throw
                // SecurityException when the app may not set exact alarms.
                alarmManager.setAlarmClock(alarmClockInfo, pendingIntent);
            } catch (SecurityException se) {
                // exact alarms not permitted: fall back to an inexact alarm
                alarmManager.set(AlarmManager.RTC_WAKEUP, scheduleTime, pendingIntent);
            }

        } catch (Exception e) {}
    }

    /**
     * Turns each stored NSFDateTime for the session into a device timestamp and feeds it to the
     * buffer or the past store. The isLimitToRangeOfResponseEvent argument receives the caller's
     * isPreviousDayNISRound flag.
     */
    public void fixedExactDate(SessionDefItem sessionDefItem, int pakID, int userID, int downloadNo, int startScheduleTime, int endScheduleTime, int pushID, int triggerPromptID, boolean isLimitToRangeOfResponseEvent) {

        int currentTimestamp = Utils.getCurrentTimestamp();
        int currentGMTOffset = Utils.getGMTTime();
        int dateTimestamp = 0;

        // Next DST transition in seconds, or -1 when none is coming; the offset at that transition
        // bounds the window used below.
        int isDSTChanging = Utils.nextDaylightSavingTimeTransitionInSec();
        int daylightOffset = Utils.getTimeDSTOffsetInSec(isDSTChanging);

        // With no transition ahead, isDSTChanging becomes 0 and dateTimestamp equals the current
        // offset, so the adjustment below subtracts the same offset and the window test below
        // cannot match a real timestamp.
        if (isDSTChanging == -1) {

            // no upcoming daylight saving transition
            dateTimestamp = currentGMTOffset;
            isDSTChanging = 0;

        } else {

            // offset after the next daylight saving transition
            dateTimestamp = Utils.getTimeOffset(isDSTChanging);
        }

        String condition = " Where SessionDefID = " + sessionDefItem.getSessionDefID();
        ArrayList rows = AppController.getsqliteDbInstance().selectColumns("NotifSchedFixedTime", DbConfig.NotifSchedFixedTimeName, condition, "", "");
        NotifSchedFixedTimeItem[] timeArray = gson.fromJson(gson.toJson(rows), NotifSchedFixedTimeItem[].class);
        List<NotifSchedFixedTimeItem> timeList = Arrays.asList(timeArray);

        for (int i = 0; i < timeList.size(); i++) {

            int nsfDate = 0, fireDate = 0;

            // get the date according to (old timeOffset - current timeOffset)
            nsfDate = timeList.get(i).getNSFDateTime() - currentGMTOffset;

            // Times at or after the transition are recomputed with the post-transition offset
            // instead of today's.
            if (nsfDate >= isDSTChanging) {
                nsfDate = timeList.get(i).getNSFDateTime() - dateTimestamp;
            }

            // Times landing inside the hour just after the transition are shifted again by the
            // difference between the two offsets.
            if (isDSTChanging < timeList.get(i).getNSFDateTime() - currentGMTOffset && (timeList.get(i).getNSFDateTime() - currentGMTOffset) < (isDSTChanging + daylightOffset)) {
                nsfDate = nsfDate - (currentGMTOffset - dateTimestamp);
            }

            fireDate = nsfDate;

            // Both bounds are exclusive, so a time exactly at startScheduleTime or endScheduleTime
            // is dropped.
            if (fireDate <= startScheduleTime || fireDate >= endScheduleTime) {
                continue;
            }

            // Future times are buffered with the GMT and DST offsets in force at the fire time;
            // past ones are only remembered in previous-day rounds and are otherwise discarded.
            if (fireDate > currentTimestamp) {

                int gmtOffset = Utils.getTimeOffset(fireDate);
                int dstOffset = Utils.getTimeDSTOffsetInSec(fireDate);

                prepareNISInfoDataWithPakID(
                        pakID,
                        userID,
                        sessionDefItem.getSessionDefID(),
                        fireDate,
                        downloadNo,
                        timeList.get(i).getTotalReminder(),
                        timeList.get(i).getReminderSpacing(),
                        endScheduleTime,
                        pushID,
                        triggerPromptID,
                        false,
                        "",
                        gmtOffset, dstOffset);
            } else {

                if (isLimitToRangeOfResponseEvent) {
                    storePastNISForLateProcessingWithPakID(
                            pakID,
                            userID,
                            sessionDefItem.getSessionDefID(),
                            fireDate,
                            downloadNo,
                            timeList.get(i).getTotalReminder(),
                            timeList.get(i).getReminderSpacing(),
                            endScheduleTime,
                            pushID, triggerPromptID);
                }
            }
        }
    }

    /**
     * Schedules one fixed pattern time per day, or per week when NSPDayOfWk is 1 to 7 in
     * Calendar.DAY_OF_WEEK numbering, from now until endScheduleTime; a day of 0 means every day.
     */
    public void fixedWeekDays(SessionDefItem sessionDefItem, NotifSchedPatternItem notifSchedPatternItem, int pakID, int userID, int downloadNo, int startScheduleTime, int endScheduleTime, int pushID, int triggerPromptID, boolean isLimitToRangeOfResponseEvent) {

        int currentTimestamp = Utils.getCurrentTimestamp();
        int isDSTChanging = Utils.nextDaylightSavingTimeTransitionInSec();
        int daylightOffset = Utils.getTimeDSTOffsetInSec(isDSTChanging);

        int dayOfWeek = 0, interval = 1;

        if (notifSchedPatternItem.getNSPDayOfWk() != 0) {

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

            // Days until the target weekday, including today: on a Thursday (5) a Monday (2)
            // target gives 7 + 2 - 5 = 4 days ahead, while a Monday target on a Monday gives 0.
            if (currentDayOfWeek <= notifSchedPatternItem.getNSPDayOfWk()) {
                dayOfWeek = notifSchedPatternItem.getNSPDayOfWk();
            } else {
                dayOfWeek = 7 + notifSchedPatternItem.getNSPDayOfWk();
            }

            // subtract currentDayOfWeek
            dayOfWeek = dayOfWeek - currentDayOfWeek;
            interval = 7;
        }

        // The calendar starts at the midnight returned by getMidNightForDate(0), moved forward by
        // dayOfWeek days; the calendar, not startTimestamp, carries the date being scheduled.
        int DaysTimeStamp = Utils.getTimeStampFromDate(Utils.getMidNightForDate(0));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(DaysTimeStamp * 1000L);
        calendar.add(Calendar.DATE, dayOfWeek);

        // startTimestamp only counts iterations: one per interval from now while it stays within
        // endScheduleTime, so a weekly pattern with the end 14 days away runs for day offsets 0, 7
        // and 14.
        for (int startTimestamp = currentTimestamp; startTimestamp <= endScheduleTime; startTimestamp += interval * 86400) {

            int midNightTimestamp = (int) (calendar.getTimeInMillis() / 1000);

            // NSPTime is seconds after midnight, and Calendar.add(SECOND) adds elapsed time. When
            // the DST offset at the firing time is 3600 more than at midnight, subtracting 3600
            // makes 9 × 3600 − 3600 elapsed seconds land on 09:00 local time.
            int daylightOffsetFordiff = getDaylightDiffBetweenStartAndEndOfTheDayWithAnyTimestampOfTheDay(midNightTimestamp, notifSchedPatternItem.getNSPTime());

            // If the firing time falls in the window just after the next transition, no difference
            // is subtracted.
            if (isDSTChanging < (midNightTimestamp + notifSchedPatternItem.getNSPTime()) && (midNightTimestamp + notifSchedPatternItem.getNSPTime()) < (isDSTChanging + daylightOffset)) {
                daylightOffsetFordiff = 0;
            }

            // calendar add difference 1 hour (should be 0)
            int _nspReferenceTime = notifSchedPatternItem.getNSPTime() - daylightOffsetFordiff;
            // Moves the calendar from midnight to the firing instant; it is rebuilt from the day's
            // midnight at the end of the loop, so no undo is needed.
            calendar.add(Calendar.SECOND, _nspReferenceTime);

            int dateTimestamp = (int) (calendar.getTimeInMillis() / 1000);
            // Exclusive range test, as in fixedExactDate; future times are buffered and past ones
            // kept only when the flag is set.
            if (dateTimestamp > startScheduleTime && dateTimestamp < endScheduleTime) {

                if (dateTimestamp > currentTimestamp) {

                    int gmtOffset = Utils.getTimeOffset(dateTimestamp);
                    int dstOffset = Utils.getTimeDSTOffsetInSec(dateTimestamp);

                    prepareNISInfoDataWithPakID(
                            pakID,
                            userID,
                            sessionDefItem.getSessionDefID(),
                            dateTimestamp,
                            downloadNo,
                            notifSchedPatternItem.getTotalReminder(),
                            notifSchedPatternItem.getReminderSpacing(),
                            endScheduleTime,
                            pushID, triggerPromptID,
                            false,
                            "",
                            gmtOffset,
                            dstOffset);

                } else {

                    if (isLimitToRangeOfResponseEvent) {
                        storePastNISForLateProcessingWithPakID(
                                pakID,
                                userID,
                                sessionDefItem.getSessionDefID(),
                                dateTimestamp,
                                downloadNo,
                                notifSchedPatternItem.getTotalReminder(),
                                notifSchedPatternItem.getReminderSpacing(),
                                endScheduleTime,
                                pushID, triggerPromptID);
                    }
                }
            }

            // offset the daylight difference
            calendar.setTimeInMillis(Utils.getTimeStampFromDate(Utils.getMidNightForDate(dateTimestamp)) * 1000L);
            // Adding whole days with Calendar.DATE keeps the next pass on local midnight even when
            // a day is 23 or 25 hours long.
            calendar.add(Calendar.DATE, interval);
        }
    }

    /**
     * Returns the DST offset at the given second of the local day minus the offset at that day's
     * midnight: 3600 when DST begins between midnight and the firing time, -3600 when it ends, and
     * 0 on an ordinary day. Only the day of timeStamp matters.
     */
    public int getDaylightDiffBetweenStartAndEndOfTheDayWithAnyTimestampOfTheDay(int timeStamp, int firingTimeAtReferenceTimezone) {

        int loggingTimeStamp = timeStamp;

        int midnightTimestampLocalTimezone = Utils.getTimeStampFromDate(Utils.getMidNightForDate(loggingTimeStamp));
        int midnightdaylightOffset = Utils.getTimeDSTOffsetInSec(midnightTimestampLocalTimezone);
        int firingTimestampLocalTimezone = firingTimeAtReferenceTimezone + midnightTimestampLocalTimezone;

        int firingdaylightOffset = Utils.getTimeDSTOffsetInSec(firingTimestampLocalTimezone);

        return (firingdaylightOffset - midnightdaylightOffset);
    }

    /**
     * Upper bound for scheduling: the smallest of start + 95 days, pakEndDate and sessDefEndDate
     * (each ignored when 0 or less) and now + 95 days, moved to 23:59:59 of that day. For example,
     * with no end dates and a start of now, the bound is the last second of the day 95 days ahead.
     */
    public int getEndScheduleTimeWithSessionEndTime(int sessDefEndDate, int pakEndDate, int startScheduleTime) {

        int currentTimestamp = Utils.getCurrentTimestamp();

        int endScheduleTime = startScheduleTime + 95 * 86400;

        if (pakEndDate > 0) {
            endScheduleTime = (endScheduleTime <= pakEndDate) ? endScheduleTime : pakEndDate;
        }

        if (sessDefEndDate > 0) {
            endScheduleTime = (endScheduleTime <= sessDefEndDate) ? endScheduleTime : sessDefEndDate;
        }

        endScheduleTime = currentTimestamp + 95 * 86400 < endScheduleTime ? currentTimestamp + 95 * 86400 : endScheduleTime;
        // Midnight plus 86399 is the final second of the chosen day, so times on that last day
        // still pass the exclusive upper test.
        endScheduleTime = Utils.getTimeStampFromDate(Utils.getMidNightForDate(endScheduleTime)) + 86399;

        return endScheduleTime;
    }

    /**
     * Returns start, end and fired flag as strings. For limitOnDay sessions it also clamps to days
     * SchedRangeFrom through SchedRangeTo counted from a base day; with base midnight M, From 2
     * and To 3, the window runs from M + 86400 to M + 3 × 86400 − 1.
     */
    public HashMap getSessionScheduleRange (SessionDefItem sessionDefItem, int pakID, int pakStartDate, int pakEndDate, boolean isPreviousDayNISRound, int pushDate) {

        // get the start date for schedule
        HashMap dateInfo = getStartScheduleTimeForSessionDef(sessionDefItem, sessionDefItem.getStartDate(), pakStartDate, isPreviousDayNISRound, pushDate);
        int startScheduleTime = Utils.checkInteger((String) dateInfo.get("startScheduleTime"));
        int isSessionFired = Utils.checkInteger((String) dateInfo.get("isSessionFired"));

        int endDate = getEndScheduleTimeWithSessionEndTime(sessionDefItem.getEndDate(), pakEndDate, startScheduleTime);

        // limit on days types of session def item
        if (sessionDefItem.getSessLifeType().equals("limitOnDay")) {

            // for trigger type of NIS take the day of the latest response
            int startDate = 0;
            // Trigger-type sessions count their days from the midnight of the latest response, as
            // the trigger manager reports it.
            if (sessionDefItem.getNISType() == 2) {
                startDate = Utils.getTimeStampFromDate(Utils.getMidNightForDate(AppController.getTriggerManager().getMaxResponseTimeForCurrentGMTForSessionDefID(sessionDefItem.getSessionDefID())));
            }

            if (startDate == 0) {
                // otherwise take the day of the pak startup end time
                String[] dateColumn = {"StartUpEndTime"};

                ArrayList rows = AppController.getsqliteDbInstance().selectColumns("Pak", dateColumn, " Where PakID = " + pakID, "", "");

                // Falls back to the Pak's StartUpEndTime day; a Pak row must exist and hold a
                // numeric value, or get(0) or parseInt throws.
                startDate = Utils.getTimeStampFromDate(Utils.getMidNightForDate(Integer.parseInt((String) ((HashMap) rows.get(0)).get("StartUpEndTime"))));
            }

            // add the range from of session def item
            int sessRangeFrom = startDate + (sessionDefItem.getSchedRangeFrom() - 1) * 86400;
            int currentTimestamp = Utils.getCurrentTimestamp();

            // assign start sart date greater than currenttimestamp if it is not firing next round of NIS
            sessRangeFrom = ((isPreviousDayNISRound || sessRangeFrom >= currentTimestamp) ? sessRangeFrom : currentTimestamp);

            int sessRangeTo = startDate + sessionDefItem.getSchedRangeTo() * 86400 - 1;

            // adjust the time according to the range date.
            startScheduleTime = (startScheduleTime <= sessRangeFrom) ? sessRangeFrom : startScheduleTime;
            endDate = (endDate <= sessRangeTo) ? endDate : sessRangeTo;
        }

        HashMap scheduleInformation = new HashMap();
        scheduleInformation.put("startScheduleTime", "" + startScheduleTime);
        scheduleInformation.put("endScheduleTime", "" + endDate);
        scheduleInformation.put("isSessionFired", "" + isSessionFired);

        return scheduleInformation;
    }

    /**
     * Start time for a session. Once any NIS row exists, scheduling resumes at the midnight after
     * the latest scheduled day, so days already filled are not scheduled twice. Later steps can
     * raise it to a push date, to now, and then to the Pak and session start dates.
     */
    public HashMap getStartScheduleTimeForSessionDef(SessionDefItem sessionDefItem, int sessDefStartDate, int pakStartDate, boolean isPreviousDayNISRound, int pushDate) {

        boolean isSessionFired = false;
        int pakStartScheduleTime = 0;
        int currentTimestamp = Utils.getCurrentTimestamp();

        // get the last scheduled time stamp for the session
        int lastScheduledTimeStamp = AppController.getsqliteDbInstance().getRowCount("NISInfo", "max(scheduleTime)", " Where SessionDefID = " + sessionDefItem.getSessionDefID());

        if (lastScheduledTimeStamp != 0) {
            isSessionFired = true;

            // Session will be fired after the session reset or it is being scheduled for next week
            if ((isPreviousDayNISRound == true) && (sessionDefItem.getResetSession() == 1)) {
                // In a previous-day round, a session with ResetSession equal to 1 restarts from
                // now instead of the next day.
                pakStartScheduleTime = currentTimestamp;
            } else {
                // Example: a latest NIS at 15:00 on day D gives a start of day D + 1 at 00:00.
                pakStartScheduleTime = Utils.getTimeStampFromDate(Utils.getMidNightForDate(lastScheduledTimeStamp)) + 86400;
            }
        }

        // A later push date becomes the start unless YokedNISMaxDelay is positive and the push is
        // more than that many seconds old.
        if (isPreviousDayNISRound == true && pushDate > 0) {
            // avoid date set before the latest timestamp
            if (pushDate > pakStartScheduleTime) {
                // special case to avoid important delayed Push being discarded
                if ((sessionDefItem.getYokedNISMaxDelay() == 0) || (sessionDefItem.getYokedNISMaxDelay() + pushDate >= currentTimestamp)) {
                    // yoked session on push id
                    pakStartScheduleTime = pushDate;
                }
            }
        }

        // check if start date is less than current time stamp
        if (currentTimestamp > pakStartScheduleTime && isPreviousDayNISRound == false) {
            pakStartScheduleTime = currentTimestamp;
        }

        // if the pak has a start date, start no earlier than it
        if (pakStartDate > 0)
            pakStartScheduleTime = (pakStartScheduleTime >= pakStartDate) ? pakStartScheduleTime : pakStartDate;

        // if sessionDef has start date then check with pakStartSchedule time
        if (sessDefStartDate > 0)
            pakStartScheduleTime = (pakStartScheduleTime >= sessDefStartDate) ? pakStartScheduleTime : sessDefStartDate;

        HashMap scheduleInformaion = new HashMap();
        scheduleInformaion.put("startScheduleTime", "" + pakStartScheduleTime);
        scheduleInformaion.put("isSessionFired", "" + (isSessionFired ? 1 : 0));

        return scheduleInformaion;
    }

    /**
     * Sends all buffered NIS tuples as one multi-row INSERT; the 14 columns must stay in the same
     * order as the tuple built in prepareNISInfoDataWithPakID.
     */
    public void insertDataIntoNISInfo() {

        if (NISInsertCount > 0) {

            String insertQuery = "insert into NISInfo ( PakID, SessionDefID, ScheduleTime, DownloadNo, UserID, AppVersion, OSVersion, GMTOffset, DayLightOffset, InsertTimeStamp, NISReminderMap, PushID, TriggerPromptID, FireNotificationID ) values " + NISInsertData;
            AppController.getsqliteDbInstance().executeQuery(insertQuery);

            // Reset the NISCount
            NISInsertData = "";
            // Rows are added to NISTotalInsert before the count is cleared, so the pass still
            // reports that it wrote data.
            NISTotalInsert += NISInsertCount;
            NISInsertCount = 0;
        }
    }

    /**
     * Same flush for reminders; the 7 columns match the tuple order in
     * prepareReminderDataWithPakID.
     */
    public void insertDataIntoSessionReminder() {

        if (ReminderInsertCount > 0) {

            String insertQuery = "insert into SessionReminder ( NISReminderMap, ScheduleTime, ReminderInstanceNo, PakID, GMTOffset, DayLightOffset, FireNotificationID ) values " + ReminderInsertData;
            AppController.getsqliteDbInstance().executeQuery(insertQuery);

            // Reset the reminder count
            ReminderInsertData = "";
            ReminderInsertCount = 0;
        }
    }

    /**
     * Writes one NISInfo row at once instead of buffering it, leaving out DayLightOffset and
     * FireNotificationID and taking GMTOffset from Utils.getGMTTime. It then records the new row
     * under its id for schedulePastNISToOS.
     */
    public void insertPastNISDataIntoDBWithPakID(int pakID, int userID, int sessDefId, int scheduleTime, int downloadNo, int totalReminder, int reminderSpacing, int nisReminderMap, int pushID, int triggerPromptID, String sessionName, int FireNotificationID) {

        String insertQuery = String.format("insert into %s (PakID, SessionDefID, ScheduleTime, DownloadNo, UserID, AppVersion, OSVersion, GMTOffset, InsertTimeStamp, NISReminderMap, TriggerPromptID, PushID) values (%d, %d, %d, %d, %d, '%s', '%s', %d, %d, %d, %d, %d)",
                "NISInfo", pakID, sessDefId, scheduleTime, downloadNo, userID, DeviceInfoUtils.getAppVersion(context), Utils.getOSVersion(), Utils.getGMTTime(), Utils.getCurrentTimestamp(), nisReminderMap, triggerPromptID, pushID);

        AppController.getsqliteDbInstance().executeQuery(insertQuery);

        // get the inserted records ID
        String[] columnName = {"max(NISInfoID)"};
        // The new row's id is taken as the highest NISInfoID for this Pak, session, download and
        // user, which relies on ids growing and no other insert happening in between.
        String condition = " Where PakID = " + pakID + " and SessionDefID = " + sessDefId + " and DownloadNo = " + downloadNo + " and UserID = " + userID;

        ArrayList rows = AppController.getsqliteDbInstance().selectColumns("NISInfo", columnName, condition, "", "");
        int NISInfoID = Utils.checkInteger((String) ((HashMap) rows.get(0)).get("max(NISInfoID)"));

        NISTotalInsert += 1;

        // setting NISInfoID and ScheduleData
        HashMap scheduleData = new HashMap();
        scheduleData.put("ScheduleTime", "" + scheduleTime);
        scheduleData.put("SessDefName", sessionName);
        scheduleData.put("fireNotificationID", "" + FireNotificationID);

        pastNISScheduleDict.put(NISInfoID, scheduleData);
    }

    public void insertRemainingDataAndSchedule() {

        // Runs when rows are still buffered or some were already written in this pass; when
        // nothing was produced, alarms are left as they are.
        if (NISInsertCount > 0 || NISTotalInsert > 0) {

            // Order matters: NIS rows must be in the table before instance numbering, and reminder
            // rows before the query that arms alarms.
            insertDataIntoNISInfo();
            calculateNISInstanceNo();
            insertDataIntoSessionReminder();

            // Check the scheudle for NIS and reminder
            checkNISForAvailablilityAndFire(true);

            NISInsertCount = 0;
            NISTotalInsert = 0;
        }
    }

    /**
     * Invalidates every still-valid NIS of the same Pak, session and download scheduled before the
     * given one; get(0) throws if that id has no row.
     */
    public void markPreviousNISAsInvalidForPak(int NISInfoID) {

        AppController.getsqliteDbInstance().open();

        String condition = " Where NISInfoID = " + NISInfoID;
        ArrayList rows = AppController.getsqliteDbInstance().selectColumns("NISInfo", DbConfig.NISInfoName, condition, "", "");
        NISInfoItem[] nisInfoIdArray = gson.fromJson(gson.toJson(rows), NISInfoItem[].class);
        List<NISInfoItem> nisInfoList = Arrays.asList(nisInfoIdArray);

        NISInfoItem nisInfoItem = nisInfoList.get(0);

        String updateQuery = "update NISInfo set isValid=0 where PakID=" + nisInfoItem.getPakID() + " and SessionDefID=" + nisInfoItem.getSessionDefID() + " and isValid=1 and DownloadNo=" + nisInfoItem.getDownloadNo() + " and ScheduleTime < " + nisInfoItem.getScheduleTime();
        AppController.getsqliteDbInstance().executeQuery(updateQuery);
    }

    /**
     * Adds one NIS and its reminders to the pending data, or writes it at once when isPastNIS is
     * set; reminderEnd caps reminder times.
     */
    public void prepareNISInfoDataWithPakID(int pakID, int userID, int sessDefID, int scheduleTime, int downloadNo, int totalReminder, int reminderSpacing, int reminderEnd, int pushID, int triggerPromptID, boolean isPastNIS, String sessionName, int gmtOffset, int daylightOffset) {

        int reminderMap = -1;
        // Reminders are generated first so the NIS row can carry their map value; -1 marks an NIS
        // without reminders.
        if (totalReminder > 0) {
            // set the NISReminderMap
            maxNISReminderMap += 1;
            reminderMap = maxNISReminderMap;
            setRemindersWithPakID(pakID, reminderMap, scheduleTime, totalReminder, reminderSpacing, reminderEnd);
        }

        // get the last FireNotificationID
        fireNotificationID += 1;

        if (isPastNIS) {
            insertPastNISDataIntoDBWithPakID(pakID, userID, sessDefID, scheduleTime, downloadNo, totalReminder, reminderSpacing, reminderMap, pushID, triggerPromptID, sessionName, fireNotificationID);
        } else {

            // insert all the NIS
            String prefix = ((NISInsertCount == 0) ? "" : ", ");

            NISInsertData = NISInsertData + prefix + "(" + pakID + ", " + sessDefID + ", " + scheduleTime + ", " + downloadNo + ", " + userID + ", '" + DeviceInfoUtils.getAppVersion(AppController.getInstance()) + "', '" + Utils.getOSVersion() + "', " + gmtOffset + ", " + daylightOffset + ", " + Utils.getCurrentTimestamp() + ", " + reminderMap + ", " + pushID + ", " + triggerPromptID + ", " + fireNotificationID + ")";

            NISInsertCount += 1;

            // 400 inserting in one query
            if (NISInsertCount == 400)
                insertDataIntoNISInfo();
        }
    }

    /**
     * Appends one reminder tuple with its own new fire id; instance numbers are assigned by
     * setRemindersWithPakID starting at 1.
     */
    public void prepareReminderDataWithPakID(int pakID, int nisReminderMap, int reminderInstance, int scheduleTime, int gmtOffset, int daylightOffset) {

        fireNotificationID += 1;
        String prefix = ((ReminderInsertCount == 0) ? "" : ", ");

        String insertQuery = ReminderInsertData + prefix + "(" + nisReminderMap + ", " + scheduleTime + ", " + reminderInstance + ", " + pakID + ", " + gmtOffset + ", " + daylightOffset + ", " + fireNotificationID + ")";
        ReminderInsertData = insertQuery;

        ReminderInsertCount += 1;

        // 400 inserting in one query
        if (ReminderInsertCount == 400)
            insertDataIntoSessionReminder();
    }

    /**
     * Turns stored past times into one late NIS per session, stamped with the current time. Its
     * reminders run until the session's next future NIS, or until the stored EndScheduleTime when
     * none exists. The method then fires these entries and clears all three dictionaries.
     */
    public void processPastNIS() {

        Set keySet = pastSessionDefIDNISTimeDict.keySet();
        Iterator iterator = keySet.iterator();

        if (keySet.size() == 0)
            return;

        int currentTimestamp = Utils.getCurrentTimestamp();
        String sessionDefIDs = "";

        // generate sessionDefIDs from NISTime set
        boolean isFirst = true;
        while (iterator.hasNext()) {

            // Keys were stored as Integer objects, and the cast unboxes them to build an id list
            // such as 3, 8.
            int key = (int) iterator.next();
            if (isFirst) {
                sessionDefIDs += key;
                isFirst = false;
                continue;
            }

            sessionDefIDs += ", " + key;
        }

        String[] columnNames = {"s.SessionDefID as SessionDefID", "s.SessDefName as SessDefName", "min(n.ScheduleTime) as MinScheduleTime"};
        String left_join_condition = "p.DownloadNo = n.DownloadNo and s.SessionDefID = n.SessionDefID and p.PakID = n.PakID and n.ScheduleTime > " + currentTimestamp;
        // The left join keeps sessions with no future NIS, returning a null minimum for them,
        // which is why the null check below is needed.
        String table = " Pak as p inner join SessionDef as s on (p.PakID = s.PakID) left join NISInfo as n on (" + left_join_condition + ")";
        String condition = " where s.SessionDefID in (" + sessionDefIDs + ")";
        String condition2 = " group by s.SessionDefID, s.SessDefName";

        ArrayList<HashMap<String, String>> rows = AppController.getsqliteDbInstance().selectColumns(table, columnNames, condition, "", condition2);

        for (int j = 0; j < rows.size(); j++) {

            HashMap row = rows.get(j);

            int sessionDefID = Utils.checkInteger((String) row.get(columnNames[0]));
            String sessionName = (String) row.get(columnNames[1]);

            // if there are future NIS then take min else the end schedule time
            int scheduleTime = 0;
            if (rows.get(j).get(columnNames[2]) != null) {
                scheduleTime = Utils.checkInteger((String) row.get(columnNames[2]));
            }

            // Every session id in the result came from the time dictionary, and
            // storePastNISForLateProcessingWithPakID fills the detail dictionary with it, so a map
            // exists for each one.
            HashMap detailData = ((HashMap) pastSessionDefIDNISDetailDict.get(sessionDefID));
            int pakID = (int) detailData.get("PakID");
            int userID = (int) detailData.get("UserID");
            int downloadNo = (int) detailData.get("DownloadNo");
            int totalReminder = (int) detailData.get("TotalReminder");
            int reminderSpacing = (int) detailData.get("ReminderSpacing");
            int pushID = (int) detailData.get("PushID");
            int triggerPromptID = (int) detailData.get("TriggerPromptID");

            if (scheduleTime == 0) {
                scheduleTime = (int) detailData.get("EndScheduleTime");
            }

            int gmtOffset = Utils.getTimeOffset(currentTimestamp);
            int dstOffset = Utils.getTimeDSTOffsetInSec(currentTimestamp);

            // isPastNIS true writes the row at once and fills pastNISScheduleDict; its reminders
            // still go to the pending buffer and reach the table on the next reminder flush.
            prepareNISInfoDataWithPakID(
                    pakID, userID, sessionDefID,
                    currentTimestamp,
                    downloadNo,
                    totalReminder, reminderSpacing,
                    scheduleTime, pushID,
                    triggerPromptID,
                    true, sessionName,
                    gmtOffset, dstOffset);
        }

        // Schedule Past NIS
        schedulePastNISToOS();

        // clearing past values
        pastNISScheduleDict.clear();
        pastSessionDefIDNISTimeDict.clear();
        pastSessionDefIDNISDetailDict.clear();
    }

    /**
     * Splits a window of seconds into notifSessPerDay equal slots and picks one time per slot. One
     * random shift is applied to the whole list, plus a random position per slot and the spacing.
     * notifSessPerDay must be positive, and notifRandomSpacing must be less than the slot length
     * for arc4random to get a positive bound.
     */
    public LinkedList randomDistributionForNISCount(int notifSessPerDay, int daySTWStartTimeFromMidNight, int sessionDefSTWEndTime, int notifRandomSpacing) {

        LinkedList randomTimeList = new LinkedList();

        int daySTWRange = sessionDefSTWEndTime - daySTWStartTimeFromMidNight;

        // final time to be scheduled
        int timeToBeScheduledInSession = 0;

        // find the interval
        int timePerSession = daySTWRange / notifSessPerDay;

        // range of each time frame for update
        int timePerSessionGap = timePerSession - notifRandomSpacing;

        // set the start time from start scheduled time
        int timeGap = daySTWStartTimeFromMidNight;

        // Gap for start time
        timeGap += arc4random(timePerSession);

        // find the actual timings
        for (int i = 0; i < notifSessPerDay; i++) {

            // only difference for timing
            // make sure that random time is within the boundary
            int difference = timePerSessionGap;
            int arcTime = arc4random(difference);

            // final time
            timeToBeScheduledInSession = (arcTime + (i * timePerSession) + timeGap + notifRandomSpacing);
            randomTimeList.add(timeToBeScheduledInSession);
        }

        // adjust the entreis in the window
        if (timeToBeScheduledInSession > sessionDefSTWEndTime) {

            // remove last object
            randomTimeList.remove(notifSessPerDay - 1);
            randomTimeList.addFirst(timeToBeScheduledInSession - daySTWRange);
        }

        return randomTimeList;
    }

    /**
     * Schedules random times inside each dated window stored for the session; unlike
     * randomWeekDays, the window bounds passed to the distribution are absolute timestamps, the
     * day's midnight plus the start and end seconds.
     */
    public void randomExactDate(SessionDefItem sessionDefItem, int pakID, int userID, int downloadNo, int startScheduleTime, int endScheduleTime, int isSessionFired, int pushID, int triggerPromptID, boolean isLimitToRangeOfResponseEvent) {

        int currentTimestamp = Utils.getCurrentTimestamp();

        String condition = " Where SessionDefID=" + sessionDefItem.getSessionDefID();
        ArrayList rows = AppController.getsqliteDbInstance().selectColumns("SessDefTimeWindowFixed", DbConfig.SessDefTimeWindowFixedName, condition, "", "");

        SessDefTimeWindowFixedItem[] timeWindowFixedArray = gson.fromJson(gson.toJson(rows), SessDefTimeWindowFixedItem[].class);
        List<SessDefTimeWindowFixedItem> sessDefTimeWindowFixedList = Arrays.asList(timeWindowFixedArray);

        for (int i = 0; i < sessDefTimeWindowFixedList.size(); i++) {

            SessDefTimeWindowFixedItem dayTimeItem = sessDefTimeWindowFixedList.get(i);

            // get the notifSession in a day from current timestamp
            int notifSPD = dayTimeItem.getNotifSessPerDay();

            // if only one NIS is required then set spacing to 0
            int notifRandomSpacing = (notifSPD == 1 ? 0 : dayTimeItem.getNotifRandSpacing() * 60);
            // The stored date is reduced by the offset in force at it and by the change in offset
            // just before it, and the midnight of that result is the base for the window seconds.
            int timeOffSet = Utils.getTimeOffset(dayTimeItem.getNSTWFDate());
            int currentTimeZoneOffset = Utils.getTimeOffset(dayTimeItem.getNSTWFDate() - timeOffSet) - timeOffSet;
            int SDTWFDate = Utils.getTimeStampFromDate(Utils.getMidNightForDate(dayTimeItem.getNSTWFDate() - timeOffSet - currentTimeZoneOffset));

            // It is required to check next daylight saving change from the nistwFDate
            int nextDSTDateInSec = Utils.nextDaylightSavingTimeTransitionAfterDateInSec(SDTWFDate);
            // daylight saving offset for current dst
            int adjacentDSTOffset = (Utils.getTimeOffset(nextDSTDateInSec - 1) - Utils.getTimeOffset(nextDSTDateInSec));
            // random distribution
            LinkedList randomTimeList = randomDistributionForNISCount(
                    notifSPD, dayTimeItem.getSDTWStartTime() + SDTWFDate,
                    SDTWFDate + dayTimeItem.getSDTWEndTime(), notifRandomSpacing
            );

            int loopCount = notifSPD;

            for (int j = 0; j < loopCount; j++) {

                SDTWFDate = (int) randomTimeList.get(j);

                // calculate next transition date
                if ((nextDSTDateInSec <= SDTWFDate) && (SDTWFDate <= (nextDSTDateInSec + adjacentDSTOffset))) {
                    // within this time frame there won't be dst change
                } else if ((nextDSTDateInSec - adjacentDSTOffset) < SDTWFDate) {
                    // date is in range between two dst hour
                    if (SDTWFDate < Utils.getTimeStampFromDate(Utils.getMidNightForDate(nextDSTDateInSec + 86400))) {
                        // chnage dsttransiction date time
                        SDTWFDate += adjacentDSTOffset;
                    }
                }

                int dateTimestamp = SDTWFDate;

                // Same exclusive range test and future-or-past split as the fixed generators.
                if (dateTimestamp <= startScheduleTime || dateTimestamp >= endScheduleTime)
                    continue;

                if (dateTimestamp > currentTimestamp) {

                    int gmtOffset = Utils.getTimeOffset(dateTimestamp);
                    int dstOffset = Utils.getTimeDSTOffsetInSec(dateTimestamp);

                    prepareNISInfoDataWithPakID(
                            pakID, userID,
                            sessionDefItem.getSessionDefID(),
                            dateTimestamp,
                            downloadNo,
                            dayTimeItem.getTotalReminder(),
                            dayTimeItem.getReminderSpacing(),
                            endScheduleTime, pushID, triggerPromptID, false, "", gmtOffset, dstOffset);

                } else {

                    if (isLimitToRangeOfResponseEvent) {

                        // store the data for processing
                        storePastNISForLateProcessingWithPakID(
                                pakID, userID,
                                sessionDefItem.getSessionDefID(),
                                dateTimestamp, downloadNo,
                                dayTimeItem.getTotalReminder(),
                                dayTimeItem.getReminderSpacing(),
                                endScheduleTime, pushID, triggerPromptID);
                    }
                }
            }
        }
    }

    /**
     * Random counterpart of fixedWeekDays: for each day, or each matching weekday, it draws fresh
     * random seconds-after-midnight inside the window, so each day gets different times.
     */
    public void randomWeekDays(SessionDefItem sessionDefItem, SessDefTimeWindowPatternItem sessDefTimeWindowPatternItem, int pakID, int userID, int downloadNo, int startScheduleTime, int endScheduleTime, int isSessionFired, int pushID, int triggerPromptID, boolean isLimitToRangeOfResponseEvent) {

        int currentTimestamp = Utils.getCurrentTimestamp();
        int isDSTChanging = Utils.nextDaylightSavingTimeTransitionInSec();
        int daylightOffset = Utils.getTimeDSTOffsetInSec(isDSTChanging);

        // get the notifSession in a day from current timestamp
        int notifSPD = sessDefTimeWindowPatternItem.getNotifSessPerDay();

        // if only one NIS is required then set spacing to 0
        int notifRandomSpacing = (notifSPD == 1 ? 0 : sessDefTimeWindowPatternItem.getNotifRandSpacing() * 60);
        int dayOfWeek = 0, interval = 1;

        if (sessDefTimeWindowPatternItem.getSTWPDayOfWk() != 0) {

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

            if (currentDayOfWeek <= sessDefTimeWindowPatternItem.getSTWPDayOfWk()) {
                dayOfWeek = sessDefTimeWindowPatternItem.getSTWPDayOfWk();
            } else {
                dayOfWeek = 7 + sessDefTimeWindowPatternItem.getSTWPDayOfWk();
            }

            dayOfWeek = dayOfWeek - currentDayOfWeek;
            interval = 7;
        }

        int DaysTimeStamp = Utils.getTimeStampFromDate(Utils.getMidNightForDate(0));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(DaysTimeStamp * 1000L);
        calendar.add(Calendar.DATE, dayOfWeek);

        calendar.getTimeInMillis();

        // Uses < where fixedWeekDays uses <=, so a day starting exactly at endScheduleTime is
        // skipped here.
        for (int startTimestamp = currentTimestamp; startTimestamp < endScheduleTime; startTimestamp += interval * 86400) {

            int midNightTimestamp = (int) (calendar.getTimeInMillis() / 1000);
            // This value is only used to find the day for the DST checks; it is overwritten below
            // with each firing instant.
            midNightTimestamp = midNightTimestamp + sessDefTimeWindowPatternItem.getSDTWStartTime();

            LinkedList randomTimeList = randomDistributionForNISCount(
                    sessDefTimeWindowPatternItem.getNotifSessPerDay(),
                    sessDefTimeWindowPatternItem.getSDTWStartTime(),
                    sessDefTimeWindowPatternItem.getSDTWEndTime(),
                    notifRandomSpacing
            );

            for (int i = 0; i < sessDefTimeWindowPatternItem.getNotifSessPerDay(); i++) {

                int timeFromMidNight = (int) randomTimeList.get(i);

                // Same wall-clock correction as fixedWeekDays, measured from the day's midnight to
                // the random time.
                int daylightOffsetFordiff = getDaylightDiffBetweenStartAndEndOfTheDayWithAnyTimestampOfTheDay(midNightTimestamp, timeFromMidNight);

                if (isDSTChanging < midNightTimestamp && midNightTimestamp < (isDSTChanging + daylightOffset)) {
                    daylightOffsetFordiff = 0;
                }

                timeFromMidNight = timeFromMidNight - daylightOffsetFordiff;

                // calendar add difference 1 hour (should be 0)
                calendar.add(Calendar.SECOND, timeFromMidNight);
                midNightTimestamp = (int) (calendar.getTimeInMillis() / 1000L);

                if (midNightTimestamp <= startScheduleTime || midNightTimestamp >= endScheduleTime) {
                    // Undoes the add before continue, because the reset at the end of the inner
                    // loop is skipped and the next time must again be measured from midnight.
                    calendar.add(Calendar.SECOND, -timeFromMidNight);
                    continue;
                }

                if (midNightTimestamp > currentTimestamp) {

                    int gmtOffset = Utils.getTimeOffset(midNightTimestamp);
                    int dstOffset = Utils.getTimeDSTOffsetInSec(midNightTimestamp);

                    prepareNISInfoDataWithPakID(
                            pakID, userID, sessionDefItem.getSessionDefID(),
                            midNightTimestamp,
                            downloadNo,
                            sessDefTimeWindowPatternItem.getTotalReminder(),
                            sessDefTimeWindowPatternItem.getReminderSpacing(),
                            endScheduleTime,
                            pushID, triggerPromptID, false,
                            "", gmtOffset, dstOffset);

                } else {
                    if (isLimitToRangeOfResponseEvent) {
                        storePastNISForLateProcessingWithPakID(
                                pakID, userID,
                                sessionDefItem.getSessionDefID(),
                                midNightTimestamp, downloadNo, sessDefTimeWindowPatternItem.getTotalReminder(),
                                sessDefTimeWindowPatternItem.getReminderSpacing(),
                                endScheduleTime,
                                pushID, triggerPromptID);
                    }
                }

                // reset the calendar
                calendar.add(Calendar.SECOND, -timeFromMidNight);
            }

            // offset the daylight difference
            calendar.setTimeInMillis(Utils.getTimeStampFromDate(Utils.getMidNightForDate(midNightTimestamp)) * 1000L);
            calendar.add(Calendar.DATE, interval);
        }
    }

    /**
     * Cancels every alarm flagged ScheduledInOS and clears the flags. Each PendingIntent is
     * rebuilt from the same component and stored FireNotificationID; PendingIntent matching
     * ignores extras, so those extras need not match what was armed.
     */
    public void removeAllNotificationFromOS() {

        if (context == null)
            return;

        String condition =  " Where ScheduledInOS > 0 ";
        ArrayList NISRows = AppController.getsqliteDbInstance().selectColumns("NISInfo", DbConfig.NISInfoName, condition, "", "");

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        String NISInfoIDs = "( ";
        if (NISRows.size() > 0) {

            for (int i = 0; i < NISRows.size(); i++) {

                int nisInfoID = Utils.checkInteger((String) ((HashMap) NISRows.get(i)).get("NISInfoID"));
                int fireNotificationID = Utils.checkInteger((String)((HashMap)NISRows.get(i)).get("FireNotificationID"));

                Intent notificationIntent = new Intent(context, NotificationBuilder.class);
                notificationIntent.putExtra("NISInfoID", nisInfoID);
                notificationIntent.putExtra("SessionReminderID", 0);

                // PendingIntent.FLAG_IMMUTABLE from Android 12 on
                PendingIntent pendingIntent;
                if (Build.VERSION.SDK_INT >= 31) {
                    pendingIntent = PendingIntent.getBroadcast(context, fireNotificationID, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getBroadcast(context, fireNotificationID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                // deleting
                pendingIntent.cancel();
                alarmManager.cancel(pendingIntent);

                // The last id closes the list, so ids 5 and 9 become ( 5, 9 ), a ready SQL IN
                // list.
                String appender = ((NISRows.size() - 1) != i ? ", " : " )");
                NISInfoIDs = NISInfoIDs + nisInfoID + appender;
            }

            // update the ScheduledInOS to 0
            String updateQuery = "update NISInfo set ScheduledInOS = 0 where NISInfoID in " + NISInfoIDs;
            AppController.getsqliteDbInstance().executeQuery(updateQuery);
        }

        String _condition =  " Where ScheduledInOS > 0 ";

        ArrayList ReminderRows = AppController.getsqliteDbInstance().selectColumns("SessionReminder", DbConfig.SessionReminderName, _condition, "", "");

        Utils.getCurrentTimestampInMillis();
        String reminderIDs = "( ";

        // Reminders are cancelled the same way, using the request codes stored in SessionReminder.
        if (ReminderRows.size() > 0) {
            for (int i = 0; i < ReminderRows.size(); i++) {

                int nisInfoID = Utils.checkInteger((String) ((HashMap) ReminderRows.get(i)).get("NISInfoID"));
                int sessionReminderID = Utils.checkInteger((String) ((HashMap) ReminderRows.get(i)).get("SessionReminderID"));
                int fireNotificationID = Utils.checkInteger((String) ((HashMap) ReminderRows.get(i)).get("FireNotificationID"));

                Intent notificationIntent = new Intent(context, NotificationBuilder.class);
                notificationIntent.putExtra("NISInfoID", nisInfoID);
                notificationIntent.putExtra("SessionReminderID", sessionReminderID);

                PendingIntent pendingIntent;
                // PendingIntent.FLAG_IMMUTABLE from Android 12 on
                if (Build.VERSION.SDK_INT >= 31) {
                    pendingIntent = PendingIntent.getBroadcast(context, fireNotificationID, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getBroadcast(context, fireNotificationID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                // deleting
                pendingIntent.cancel();
                alarmManager.cancel(pendingIntent);

                String appender = ((ReminderRows.size() - 1) != i) ? ", " : " )";

                reminderIDs = reminderIDs + sessionReminderID + appender;
            }

            // update the ScheduledInOS to 0
            String updateQuery = "update SessionReminder set ScheduledInOS = 0 where SessionReminderID in " + reminderIDs;
            AppController.getsqliteDbInstance().executeQuery(updateQuery);
        }

        Utils.getCurrentTimestampInMillis();
    }

    public void removeFutureNotificationsAndReschedule() {

        // days end midnight timestamp
        int DaysTimeStamp = (Utils.getTimeStampFromDate(Utils.getMidNightForDate(0))) + 86399;

        // remove all the notification from OS
        removeAllNotificationFromOS();

        // remove the reminders of the NIS scheduled after today
        String deleteReminderCondition = " Where NISReminderMap in (select NISReminderMap from NISInfo where ScheduleTime > " + DaysTimeStamp + ")";
        AppController.getsqliteDbInstance().deleteRecordFromTable("SessionReminder", deleteReminderCondition);

        // remove the NISInfo scheduled after today
        String deleteNISCondition = " Where ScheduleTime > " + DaysTimeStamp;
        AppController.getsqliteDbInstance().deleteRecordFromTable("NISInfo", deleteNISCondition);

        // schedule the next upcoming notifications and reminders
        checkNotificationsForAllPak();
    }

    public void removePreInstallNotification() {

        // With no User rows, all OS alarms are cancelled; stored NIS rows stay in place.
        long userCount = AppController.getsqliteDbInstance().getRowCount("User", " count(*) ", "");

        if (userCount == 0)
            removeAllNotificationFromOS();
    }

    /**
     * Marks NIS rows invalid once their response window, NotifResponseWin minutes, has passed,
     * skipping sessions whose window is 0 or empty. For example, a window of 30 invalidates a row
     * scheduled more than 1800 seconds ago.
     */
    public void removeTimedOutNotificationWithPakID(int pakID) {

        int moment = (int) (System.currentTimeMillis() / 1000l);
        String condition;

        // update all non participated event which has been acceptable
        if (pakID == -999) {
            condition = " Where isValid = 1 and ((" + moment + " - ScheduleTime) > 60 * (select NotifResponseWin from SessionDef where SessionDefID = NISInfo.SessionDefID) and NISInfo.SessionDefID not in (select s.SessionDefID from SessionDef as s where s.NotifResponseWin = 0 or s.NotifResponseWin = ''))";
        } else {
            condition = " Where isValid = 1 and ( NISInfo.PakID = " + pakID + " and ((" + moment + " - ScheduleTime) > 60 * (select NotifResponseWin from SessionDef where SessionDefID = NISInfo.SessionDefID)) and NISInfo.SessionDefID not in (select s.SessionDefID from SessionDef as s where s.NotifResponseWin = 0 or s.NotifResponseWin = ''))";
        }

        // Because AND binds tighter than OR, this clause also invalidates every row of a
        // non-limitOnRange session whose EndDate has passed, whatever its Pak or isValid value.
        String condition1 = condition + " or (NISInfo.SessionDefID in (select SessionDefID from 'SessionDef' where SessLifeType != 'limitOnRange' and EndDate > 0 and EndDate < " + moment + "))";

        String[] columns = {"isValid"};
        String[] values = {"0"};

        AppController.getsqliteDbInstance().updateRecordIntoTable("NISInfo", columns, values, condition1);

        // For every Pak, only the highest-numbered instance that is already due stays valid per
        // session: instances 1, 2 and 3 due leave only 3 valid.
        if (pakID == -999) {
            // get the previous insance respond
            String[] columnName = {"SessionDefID", "max(NISInstanceNo)"};
            String condition2 = " where isValid = 1 and ScheduleTime <= " + moment;
            String condition3 = " group by SessionDefID";

            ArrayList rootRow = AppController.getsqliteDbInstance().selectColumns("NISInfo", columnName, condition2, "", condition3);

            for (int i = 0; i < rootRow.size(); i++) {
                int sessionDefID = Utils.checkInteger((String) ((HashMap) rootRow.get(i)).get(columnName[0]));
                int instanceMax = Utils.checkInteger((String) ((HashMap) rootRow.get(i)).get(columnName[1]));
                String condition4 = " where SessionDefID = " + sessionDefID + " and NISInstanceNo < " + instanceMax + " and isValid = 1";
                AppController.getsqliteDbInstance().updateRecordIntoTable("NISInfo", columns, values, condition4);
            }
        }
    }

    /**
     * Cancels alarms for rows flagged ScheduledInOS = 1 using the NISInfoID itself as the request
     * code, not the FireNotificationID, then clears the flags.
     */
    public void removedPreviousVersionNotification() {

        String[] NISInfoColumn = {"NISInfoID"};
        String condition = " Where ScheduledInOS = 1";

        ArrayList rows = AppController.getsqliteDbInstance().selectColumns("NISInfo", NISInfoColumn, condition, "", "");

        if (rows.size() > 0) {
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            Utils.getCurrentTimestampInMillis();

            String NISInfoIDs = "( ";
            for (int i = 0; i < rows.size(); i++) {
                HashMap row = (HashMap)rows.get(i);
                int nisInfoID = Utils.checkInteger((String) (row.get("NISInfoID")));

                Intent notificationIntent = new Intent(context, NotificationBuilder.class);
                notificationIntent.putExtra("NISInfoID", nisInfoID);

                // PendingIntent.FLAG_IMMUTABLE from Android 12 on
                PendingIntent pendingIntent;
                if (Build.VERSION.SDK_INT >= 31) {
                      pendingIntent = PendingIntent.getBroadcast(context, nisInfoID, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getBroadcast(context, nisInfoID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                // deleting
                pendingIntent.cancel();
                alarmManager.cancel(pendingIntent);

                String appender = ((rows.size() - 1) != i) ? ", " : " )";
                NISInfoIDs = NISInfoIDs + nisInfoID + appender;
            }

            // update the ScheduledInOS to 0
            String updateQuery = "update NISInfo set ScheduledInOS = 0 where NISInfoID in " + NISInfoIDs;
            AppController.getsqliteDbInstance().executeQuery(updateQuery);
        }
    }

    /**
     * Decides whether a limitOnRange session gets scheduled from its participation count, and
     * otherwise deletes its NIS and reminders from now on; NISType values other than 1 and 2 do
     * nothing.
     */
    public void scheduleLimitToRangOfResponseNISForSessionDef(SessionDefItem sessionDefItem, PakItem pakItem, int participatedNIS, int pushID, int triggerPromptID, boolean isPreviousDayNISRound, int pushDate) {

        HashMap scheduleInformation = getSessionScheduleRange(sessionDefItem, pakItem.getPakID(), pakItem.getStartDate(), pakItem.getEndDate(), isPreviousDayNISRound, pushDate);
        int currentTimestamp = Utils.getCurrentTimestamp();
        int participationNIS = participatedNIS;

        // for trigger type of notification update the participation count
        if (sessionDefItem.getNISType() == 2) {
            // Trigger sessions count only their own CompletedInstance and keep scheduling while it
            // is below SchedRangeFrom.
            participationNIS = AppController.getsqliteDbInstance().getRowCount("SessionDef", "CompletedInstance", " Where SessionDefID = " + sessionDefItem.getSessionDefID());

            // only schedule when the count is less
            if (participationNIS < sessionDefItem.getSchedRangeFrom()) {
                scheduleNISBasedOnSchedTypeForSession(sessionDefItem, pakItem.getPakID(), pakItem.getUserID(), pakItem.getDownloadNo(), scheduleInformation, pushID, triggerPromptID, isPreviousDayNISRound);
            } else {

                // delete the NIS
                AppController.getTriggerManager().deleteAllNISAndRemindersForSessionDefID(sessionDefItem.getSessionDefID(), currentTimestamp);
            }
        }

        // if session type is normal event type
        if (sessionDefItem.getNISType() == 1) {

            // check if event falls within range
            if (sessionDefItem.getSchedRangeFrom() > participationNIS || sessionDefItem.getSchedRangeTo() <= participationNIS) {
                // delete the NIS
                AppController.getTriggerManager().deleteAllNISAndRemindersForSessionDefID(sessionDefItem.getSessionDefID(), currentTimestamp);
            } else {
                scheduleNISBasedOnSchedTypeForSession(sessionDefItem, pakItem.getPakID(), pakItem.getUserID(), pakItem.getDownloadNo(), scheduleInformation, pushID, triggerPromptID, isPreviousDayNISRound);
            }
        }
    }

    public void scheduleLimitToRangeOfResponseForPak(PakItem pakItem) {

        // get participation count
        String condition1 = " Where PakID =" + pakItem.getPakID() + " and SessDefType = 'Notif-Init' and NISType = 1";
        // Total completed instances over the Pak's Notif-Init sessions of NISType 1, passed to
        // every session below.
        int participatedNIS = AppController.getsqliteDbInstance().getRowCount("SessionDef", "sum(CompletedInstance)", condition1);

        String condition2 = " Where PakID =" + pakItem.getPakID() + " and SessDefType = 'Notif-Init' and SessLifeType = 'limitOnRange' and IsSessionEnable = 1";
        String orderBy = " order by SessDefSeq ASC ";

        ArrayList rows = AppController.getsqliteDbInstance().selectColumns("SessionDef", DbConfig.SessionDefName, condition2, "", orderBy);
        SessionDefItem[] sessionDefArray = gson.fromJson(gson.toJson(rows), SessionDefItem[].class);
        List<SessionDefItem> sessionDefList = Arrays.asList(sessionDefArray);

        for (int i = 0; i < sessionDefList.size(); i++) {
            SessionDefItem sessionDefItem = sessionDefList.get(i);

            // Trigger NIS Type
            int pushId = 0, promptId = 0;

            if (sessionDefItem.getNISType() == 2) {
                HashMap result = AppController.getTriggerManager().getPushDataForSessionDefID(
                        sessionDefItem.getSessionDefID(),
                        pakItem.getDownloadNo()
                );

                pushId = Utils.checkInteger((String) result.get("PushID"));
                promptId = Utils.checkInteger((String) result.get("TriggerPromptID"));
            }

            // As in checkNISForPak, this is not a previous-day round, so past times are not
            // stored.
            scheduleLimitToRangOfResponseNISForSessionDef(sessionDefItem, pakItem, participatedNIS, pushId, promptId, false, 0);
        }

        insertRemainingDataAndSchedule();
    }

    /**
     * "fixed" sessions use both the dated NotifSchedFixedTime rows and every NotifSchedPattern
     * row; any other type uses both random tables. isPreviousDayNISRound is forwarded as the flag
     * that enables storing past times.
     */
    public void scheduleNISBasedOnSchedTypeForSession(SessionDefItem sessionDefItem, int pakID, int userID, int downloadNo, HashMap<String, String> scheduleInformation, int pushID, int triggerPromptID, boolean isPreviousDayNISRound) {

        int startScheduleTime = Utils.checkInteger(scheduleInformation.get("startScheduleTime"));
        int endScheduleTime = Utils.checkInteger(scheduleInformation.get("endScheduleTime"));

        if (sessionDefItem.getNotifSchedType().equals("fixed")) {

            // Schedule notification Session of fixed type
            fixedExactDate(sessionDefItem, pakID, userID, downloadNo, startScheduleTime, endScheduleTime, pushID, triggerPromptID, isPreviousDayNISRound);

            String condition = " Where SessionDefID = " + sessionDefItem.getSessionDefID();
            // Patterns are handled by weekday and then time, which sets the order in which their
            // rows take fire ids.
            String orderBy = " order by NSPDayOfWk,NSPTime ASC ";

            ArrayList rows = AppController.getsqliteDbInstance().selectColumns("NotifSchedPattern", DbConfig.NotifSchedPatternName, condition, "", orderBy);
            NotifSchedPatternItem[] notifArray = gson.fromJson(gson.toJson(rows), NotifSchedPatternItem[].class);
            List<NotifSchedPatternItem> notifList = Arrays.asList(notifArray);

            for (int i = 0; i < notifList.size(); i++) {
                fixedWeekDays(sessionDefItem, notifList.get(i), pakID, userID, downloadNo, startScheduleTime, endScheduleTime, pushID, triggerPromptID, isPreviousDayNISRound);
            }

        } else {

            // Schedule notification Session of random type
            int isSessionFired = Utils.checkInteger(scheduleInformation.get("isSessionFired"));
            randomExactDate(sessionDefItem, pakID, userID, downloadNo, startScheduleTime, endScheduleTime, isSessionFired, pushID, triggerPromptID, isPreviousDayNISRound);

            String condition = " Where SessionDefID = " + sessionDefItem.getSessionDefID();
            ArrayList rows = AppController.getsqliteDbInstance().selectColumns("SessDefTimeWindowPattern", DbConfig.SessDefTimeWindowPatternName, condition, "", "");

            SessDefTimeWindowPatternItem[] windowPatternArray = gson.fromJson(gson.toJson(rows), SessDefTimeWindowPatternItem[].class);
            List<SessDefTimeWindowPatternItem> windowPatternList = Arrays.asList(windowPatternArray);

            for (int i = 0; i < windowPatternList.size(); i++) {
                randomWeekDays(sessionDefItem, windowPatternList.get(i), pakID, userID, downloadNo, startScheduleTime, endScheduleTime, isSessionFired, pushID, triggerPromptID, isPreviousDayNISRound);
            }
        }
    }

    public void scheduleNISForSessionDef(SessionDefItem sessionDefItem, PakItem pakItem, int pushID, int triggerPromptID, boolean isPreviousDayNISRound, int pushDate) {

        // Sessions with TriggerType 1 are scheduled entirely by the trigger manager and skip the
        // range logic here.
        if (sessionDefItem.getTriggerType() == 1) {
            // sessionDef that needs to schedule individually based on triggers
            AppController.getTriggerManager().scheduleTimedTriggerNISWithSession(sessionDefItem, pakItem.getStartDate(), pakItem.getEndDate(), 0, pakItem.getPakID(), pakItem.getUserID(), pakItem.getDownloadNo(), false, pushID, triggerPromptID, false);
            return;
        }

        HashMap scheduleInformation = getSessionScheduleRange(sessionDefItem, pakItem.getPakID(), pakItem.getStartDate(), pakItem.getEndDate(), isPreviousDayNISRound, pushDate);
        scheduleNISBasedOnSchedTypeForSession(sessionDefItem, pakItem.getPakID(), pakItem.getUserID(), pakItem.getDownloadNo(), scheduleInformation, pushID, triggerPromptID, isPreviousDayNISRound);
    }

    /**
     * Fires the late NIS entries collected by processPastNIS. In the foreground only one entry is
     * fired, with the generic title; in the background all are fired and only the first plays a
     * sound. HashMap order is unspecified, so which entry comes first is arbitrary.
     */
    public void schedulePastNISToOS() {

        boolean appIsInForeGround = AppController.foreground;

        Set keySet = pastNISScheduleDict.keySet();
        Iterator iterator = keySet.iterator();

        // Schedule the past NIS; only the first one when the app is in foreground
        int ct = 0;
        while (iterator.hasNext()) {

            // Integer object
            int NISInfoID = (int) iterator.next();

            HashMap scheduleData = (HashMap) pastNISScheduleDict.get(NISInfoID);

            // get the session name
            String notificationTitle = (String) scheduleData.get("SessDefName");

            // get the schedule data to fire notification
            int scheduleTime = Utils.checkInteger((String) scheduleData.get("ScheduleTime"));

            // get fire notification ID
            int fireNotificationID = Utils.checkInteger((String) scheduleData.get("fireNotificationID"));

            String title = (appIsInForeGround ? "New sessions available." : notificationTitle);
            boolean playSound = ++ct == 1 ? true : false;

            // The stored time is the moment the late row was written, so the alarm is set for a
            // time already reached and goes off right away.
            fireLocalNotificationWithTime(fireNotificationID, scheduleTime, NISInfoID, title, 0, playSound);

            if (appIsInForeGround)
                break;
        }
    }

    /**
     * Both uploads are started through the services, and reminders are always sent after NIS data.
     */
    public void sendNISInfoToServer() {
        nisInfoService.sendNISInfoItemDataAsynchronously();
        sendReminderToServer();
    }

    public void sendReminderToServer() {

        sessionReminderService.sendSessionReminderDataAsynchronously();
    }

    public void setContext(Context cntext) {

        // return if context already exists
        if (context != null)
            return;

        context = cntext;
    }

    /**
     * Rows without reminders store -1, so they cannot raise the maximum once any positive map
     * exists; with no rows the counter starts from 0.
     */
    public void setMaxNISReminderMap() {

        // get the NISReminder Map
        int maxNISReminder = AppController.getsqliteDbInstance().getRowCount("NISInfo", "max(NISReminderMap)", "");

        maxNISReminderMap = 0;
        if (maxNISReminder != 0) {
            maxNISReminderMap = maxNISReminder;
        }
    }

    /**
     * The k-th reminder falls k × reminderSpacing minutes after scheduleTime and the loop stops at
     * the first one that reaches reminderEnd. With 3 reminders, spacing 10 and an end at +25
     * minutes, only +10 and +20 are kept.
     */
    public void setRemindersWithPakID(int pakID, int nisReminderMap, int scheduleTime, int totalReminder, int reminderSpacing, int reminderEnd) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(scheduleTime * 1000L);
        calendar.add(Calendar.MINUTE, reminderSpacing);

        // i is stored as ReminderInstanceNo, so reminders of one NIS are numbered from 1.
        for (int i = 1; i <= totalReminder; i++) {

            int reminderScheduleTime = (int) (calendar.getTimeInMillis() / 1000L);

            // adding next reminder within interval
            calendar.add(Calendar.MINUTE, reminderSpacing);

            // break if the reminder time reaches the end range time
            if (reminderScheduleTime >= reminderEnd)
                break;

            int gmtOffset = Utils.getTimeOffset(reminderScheduleTime);
            int dstOffset = Utils.getTimeDSTOffsetInSec(reminderScheduleTime);

            prepareReminderDataWithPakID(pakID, nisReminderMap, i, reminderScheduleTime, gmtOffset, dstOffset);
        }
    }

    /**
     * Marks one reminder as responded; no alarm is changed here.
     */
    public void setRespondedForReminderID(int reminderID) {

        String condition = " where SessionReminderID = " + reminderID;
        String[] columns = {"isResponded"};
        String[] values = {"1"};

        AppController.getsqliteDbInstance().updateRecordIntoTable("SessionReminder", columns, values, condition);
    }

    /**
     * Keeps only the latest past time per session: an equal or earlier time is ignored, and a
     * later one replaces both the time and its details.
     */
    public void storePastNISForLateProcessingWithPakID(int pakID, int userID, int sessionDefID, int scheduleTime, int downloadNO, int totalReminder, int reminderSpacing, int endScheduleTime, int pushID, int triggerPromptID) {

        if (pastSessionDefIDNISTimeDict.get(sessionDefID) != null) {
            // process only if the stored value is less than the scheduleTime
            if (scheduleTime <= (int) pastSessionDefIDNISTimeDict.get(sessionDefID)) {
                return;
            }
        }

        // saving the past time stamp and other informations
        pastSessionDefIDNISTimeDict.put(sessionDefID, scheduleTime);

        HashMap map = new HashMap();

        map.put("PakID", pakID);
        map.put("UserID", userID);
        map.put("SessionDefID", sessionDefID);
        map.put("DownloadNo", downloadNO);
        map.put("TotalReminder", totalReminder);
        map.put("ReminderSpacing", reminderSpacing);
        map.put("EndScheduleTime", endScheduleTime);
        map.put("PushID", pushID);
        map.put("TriggerPromptID", triggerPromptID);

        // setting dictionary value for sessionDefID
        pastSessionDefIDNISDetailDict.put(sessionDefID, map);
    }

    /**
     * Takes the highest id across both tables so new alarms never reuse a request code that a
     * stored alarm may still hold.
     */
    public void updateFireNotificationIDWithMaxValue() {

        String table = " ( select max(FireNotificationID) as fireNotificationID from NISInfo " +
                "union select max(FireNotificationID) as fireNotificationID from SessionReminder) tempTable";

        int updatedFireNotificationID = AppController.getsqliteDbInstance().getRowCount(table, "max(fireNotificationID)", "");

        fireNotificationID = updatedFireNotificationID;
    }

    /**
     * For limitOnDay sessions, either User-Init or Notif-Init of NISType 1, writes StartDate as
     * today's midnight plus (From − 1) days and EndDate as the last second of day To. EndDate is 0
     * when To is not positive and is then capped by the end dates.
     */
    public void updateSessionDateForLimitOnDays(PakItem pakItem) {

        int currentTimestamp = Utils.getTimeStampFromDate(Utils.getMidNightForDate(0));

        // get all sessionDef for limit on days and Notif-Init
        String condition2 = " Where PakID = " + pakItem.getPakID() + " and SessLifeType = 'limitOnDay' and " +
                "(SessDefType = 'User-Init' or (SessDefType = 'Notif-Init' and NISType = 1))";

        ArrayList rows = AppController.getsqliteDbInstance().selectColumns("SessionDef", DbConfig.SessionDefName, condition2, "", "");
        SessionDefItem[] sessionDefArray = gson.fromJson(gson.toJson(rows), SessionDefItem[].class);
        List<SessionDefItem> sessionDefList = Arrays.asList(sessionDefArray);

        for (int i = 0; i < rows.size(); i++) {

            SessionDefItem sessionDefItem = sessionDefList.get(i);
            int sessionRangeFrom = currentTimestamp + (sessionDefItem.getSchedRangeFrom() - 1) * 86400;
            int sessionRangeTO = (sessionDefItem.getSchedRangeTo() > 0 ? (currentTimestamp - 1 + sessionDefItem.getSchedRangeTo() * 86400) : 0);

            // Earlier non-zero end of Pak and session, or 0 when both are 0.
            int pakEndingDate = (pakItem.getEndDate() == 0 || (sessionDefItem.getEndDate() != 0 && pakItem.getEndDate() >= sessionDefItem.getEndDate())) ? sessionDefItem.getEndDate() : pakItem.getEndDate();

            // check if session date is greater than pak endDate.
            sessionRangeTO = (sessionRangeTO == 0 || (pakEndingDate != 0 && sessionRangeTO >= pakEndingDate) ) ? pakEndingDate : sessionRangeTO;

            String[] columnNames = {"StartDate", "EndDate"};
            String[] values = {String.valueOf(sessionRangeFrom), String.valueOf(sessionRangeTO)};
            String condition = " Where SessionDefID = " + sessionDefItem.getSessionDefID();

            AppController.getsqliteDbInstance().updateRecordIntoTable("SessionDef", columnNames, values, condition);
        }
    }
}
