package com.alrozo.reallife_exp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.constant.DbConfig;
import com.alrozo.reallife_exp.model.UserItem;
import com.alrozo.reallife_exp.utils.Utils;

import java.util.Random;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Rules of the project's own helpers (issue 3): Utils with the native PrivateSecurity library, time zones, the stored user. */
public class CoreRulesTest extends AppTest {

    private static final TimeZone NEW_YORK = TimeZone.getTimeZone("America/New_York");
    private TimeZone savedZone;

    @Before
    public void saveZone() {
        savedZone = TimeZone.getDefault();
    }

    @After
    public void restoreZoneAndKey() {
        TimeZone.setDefault(savedZone);
        AppController.getAESCrypto256CBC().aesInit(Utils.getKeyType());
    }

    @Test
    public void encryptionRoundTripsAndFailsWithNull() {
        String query = "UserID=7&EmailID=a+b/c@example.org&Name=Zoë ✓";
        String standard = Utils.opensslEncryptData(query, 0);
        String urlSafe = Utils.opensslEncryptData(query, 1);
        assertEquals(query, Utils.opensslDecryptData(standard));
        assertEquals(query, Utils.opensslDecryptData(urlSafe));
        assertFalse(urlSafe, urlSafe.contains("+") || urlSafe.contains("/"));

        byte[] photo = new byte[70001];
        new Random(3).nextBytes(photo);
        photo[0] = (byte) 0xFF;
        photo[1] = (byte) 0xD8;
        byte[] file = Utils.opensslEncryptDataByte(photo);
        assertArrayEquals(photo, Utils.opensslDecryptData(file));

        assertNull(Utils.opensslDecryptData("this is not a reply of the server"));
        assertNull(Utils.opensslDecryptData(""));
        assertNull(Utils.opensslDecryptData(java.util.Arrays.copyOf(file, file.length - 1)));
        assertNull(Utils.opensslDecryptData(new byte[5]));

        AppController.getAESCrypto256CBC().aesClean();
        assertNull(Utils.opensslDecryptData(standard));
        assertNull(Utils.opensslDecryptData(file));
        assertNull(Utils.opensslEncryptData(query, 1));
        assertNull(Utils.opensslEncryptDataByte(photo));

        AppController.getAESCrypto256CBC().aesInit(Utils.getKeyType());
        assertEquals(query, Utils.opensslDecryptData(standard));
    }

    @Test
    public void checkIntegerGivesZeroForBadInput() {
        assertEquals(42, Utils.checkInteger("42"));
        assertEquals(-7, Utils.checkInteger("-7"));
        for (String bad : new String[]{null, "", "abc", "1.5", "99999999999", "12abc"})
            assertEquals(bad, 0, Utils.checkInteger(bad));
    }

    @Test
    public void offsetHelpersFollowDaylightSavingTime() {
        TimeZone.setDefault(NEW_YORK);
        int winter = 1705320000, summer = 1719835200, springForward = 1710054000; // 2024-01-15, 07-01, 03-10 07:00 UTC
        assertEquals(-5 * 3600, Utils.getTimeOffset(winter));
        assertEquals(-4 * 3600, Utils.getTimeOffset(summer));
        assertEquals(0, Utils.getTimeDSTOffsetInSec(winter));
        assertEquals(3600, Utils.getTimeDSTOffsetInSec(summer));
        assertEquals(springForward, Utils.nextDaylightSavingTimeTransitionAfterDateInSec(winter));
        assertEquals(1730613600, Utils.nextDaylightSavingTimeTransitionAfterDateInSec(summer)); // 2024-11-03 06:00 UTC
        // Midnight of the spring-forward day is still in winter time.
        assertEquals(1710046800, Utils.getTimeStampFromDate(Utils.getMidNightForDate(springForward + 3600)));
        int next = Utils.nextDaylightSavingTimeTransitionInSec();
        assertFalse(Utils.getTimeOffset(next - 1) == Utils.getTimeOffset(next));
        assertEquals(Utils.getTimeOffset(Utils.getCurrentTimestamp()), Utils.getGMTTime());

        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        assertEquals(19800, Utils.getGMTTime());
        assertEquals(-1, Utils.nextDaylightSavingTimeTransitionInSec());
        assertEquals(0, Utils.getTimeDSTOffsetInSec(summer));
    }

    @Test
    public void loggedInUserSurvivesANewReadUntilLogout() {
        UserItem user = new UserItem(41, "ana", "ana@example.org", Utils.newEncryptMd5("Secret123"), 1, 1, 1700000000);
        AppController.getsqliteDbInstance().insertRecordIntoTable("User", DbConfig.UserName, user.getBunchInsertionIntoTableValue(user));
        Utils.setUserInfoItem(app, user);
        Utils.setNetwork(app, "1");

        UserItem read = Utils.getUserInfoItem(app);
        assertEquals(41, read.getUserID());
        assertEquals("ana", read.getUserName());
        assertEquals("ana@example.org", read.getUserEmail());
        assertEquals(user.getPassword(), read.getPassword());
        assertEquals(1, read.getStayLoggedIn());
        assertEquals(1, read.getLoginType());
        assertEquals(1700000000, read.getLastLoginTime());

        Utils.removedDataForLogout(app, AppController.getsqliteDbInstance());
        assertEquals(0, Utils.getUserInfoItem(app).getUserID());
        assertEquals("0", sql("select StayLoggedIn from User where UserID = ?", "41"));
    }

    /**
     * A time zone change (the system's TIMEZONE_CHANGED broadcast) keeps each stored notification at its local wall-clock
     * time, also past the new zone's next DST change, and moves the stored pak dates by the offset difference.
     */
    @Test
    public void timeZoneChangeKeepsScheduleAtItsLocalTime() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        int now = Utils.getCurrentTimestamp();
        int kolkata = 19800;
        int nyNow = NEW_YORK.getOffset(now * 1000L) / 1000;
        int transition = nextTransition(now);
        int nyAfter = NEW_YORK.getOffset(transition * 1000L) / 1000;
        int soon = now + 600, later = transition + 3 * 86400; // wanted UTC times in New York
        exec("insert into Pak (PakID, PakTitle, StartDate, EndDate, DownloadStatus) values (77, 'Zone', ?, 0, 2)", 1700000000);
        exec("insert into NISInfo (NISInfoID, PakID, SessionDefID, isValid, ScheduleTime, GMTOffset, DayLightOffset, NISReminderMap)"
                + " values (1, 77, 1, 1, ?, ?, 0, 5), (2, 77, 1, 1, ?, ?, 0, 6)", soon + nyNow - kolkata, kolkata, later + nyAfter - kolkata, kolkata);
        exec("insert into SessionReminder (SessionReminderID, NISReminderMap, PakID, isResponded, ScheduleTime, GMTOffset, DayLightOffset)"
                + " values (1, 5, 77, 0, ?, ?, 0)", soon + 300 + nyNow - kolkata, kolkata);

        TimeZone.setDefault(NEW_YORK);
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(String.valueOf(soon), sql("select ScheduleTime from NISInfo where NISInfoID = 1"));
        assertEquals(String.valueOf(nyNow), sql("select GMTOffset from NISInfo where NISInfoID = 1"));
        assertEquals(String.valueOf(later), sql("select ScheduleTime from NISInfo where NISInfoID = 2"));
        assertEquals(String.valueOf(nyAfter), sql("select GMTOffset from NISInfo where NISInfoID = 2"));
        assertEquals(String.valueOf(soon + 300), sql("select ScheduleTime from SessionReminder where SessionReminderID = 1"));
        assertEquals(String.valueOf(1700000000 - (nyNow - kolkata)), sql("select StartDate from Pak where PakID = 77"));

        // A second broadcast without a change moves nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(String.valueOf(soon), sql("select ScheduleTime from NISInfo where NISInfoID = 1"));
    }

    /** New York changes its offset on a whole UTC hour. */
    private static int nextTransition(int from) {
        int t = (from / 3600 + 1) * 3600;
        while (NEW_YORK.getOffset(t * 1000L) == NEW_YORK.getOffset(from * 1000L)) t += 3600;
        return t;
    }

    private static void exec(String query, Object... args) {
        String path = AppController.getInstance().getDatabasePath("real_life_exp.db").getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE)) {
            db.execSQL(query, args);
        }
    }
}
