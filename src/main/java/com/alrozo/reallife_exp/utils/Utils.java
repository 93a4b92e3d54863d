package com.alrozo.reallife_exp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.alrozo.reallife_exp.BuildConfig;
import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.constant.DbConfig;
import com.alrozo.reallife_exp.model.UserItem;
import com.alrozo.reallife_exp.sql.SqliteDb;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/**
 * Shared static helpers. Timestamps are epoch seconds as int unless a name says millis. Offsets
 * are seconds east of UTC (local - UTC), DST included unless a name says DST.
 *
 * Everything kept between runs lives in the default SharedPreferences.
 */
public class Utils {

    private static final String USER_INFO_KEY = "userInfo";
    private static final String NETWORK_KEY = "network";
    // The GMT offset the stored dates were last converted with (see updateTimeOffestInApp).
    private static final String TIME_OFFSET_KEY = "timeOffset";

    private static final Random random = new Random();

    //================ Time and time zone ================

    public static int getCurrentTimestamp() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    public static long getCurrentTimestampInMillis() {
        return System.currentTimeMillis();
    }

    // The current UTC offset of the default time zone in seconds, DST included.
    public static int getGMTTime() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }

    // The UTC offset in seconds, DST included, in effect at the given instant.
    public static int getTimeOffset(int timestamp) {
        return TimeZone.getDefault().getOffset(timestamp * 1000L) / 1000;
    }

    // The DST amount in seconds in effect at the given instant, 0 outside DST.
    public static int getTimeDSTOffsetInSec(int timestamp) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(timestamp * 1000L);
        return calendar.get(Calendar.DST_OFFSET) / 1000;
    }

    // The first second of the next DST transition from now, or -1 if there is none.
    public static int nextDaylightSavingTimeTransitionInSec() {
        return nextDaylightSavingTimeTransitionAfterDateInSec(getCurrentTimestamp());
    }

    /**
     * The first second of the next DST transition after the given time, or -1 if there is none: looks up to a year
     * ahead, a day at a time, for the first change of the UTC offset, then narrows it down to the second.
     */
    public static int nextDaylightSavingTimeTransitionAfterDateInSec(int timestamp) {
        TimeZone timeZone = TimeZone.getDefault();
        if (!timeZone.useDaylightTime()) {
            return -1;
        }
        long from = timestamp;
        int startOffset = timeZone.getOffset(from * 1000L);
        for (int day = 1; day <= 366; day++) {
            long to = timestamp + day * 86400L;
            if (timeZone.getOffset(to * 1000L) != startOffset) {
                // The offset at from is still startOffset and the one at to is not.
                while (to - from > 1) {
                    long middle = (from + to) / 2;
                    if (timeZone.getOffset(middle * 1000L) == startOffset) {
                        from = middle;
                    } else {
                        to = middle;
                    }
                }
                return (int) to;
            }
            from = to;
        }
        return -1;
    }

    // Local midnight (default time zone) of the day containing the given time; 0 means today.
    public static Date getMidNightForDate(int timestamp) {
        Calendar calendar = Calendar.getInstance();
        if (timestamp != 0) {
            calendar.setTimeInMillis(timestamp * 1000L);
        }
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static int getTimeStampFromDate(Date date) {
        return (int) (date.getTime() / 1000L);
    }

    /**
     * Called at start-up and on every time zone change. When the current GMT offset differs from
     * the one stored last time, the stored schedule and dates are moved by the difference
     * (SqliteDb.syncDBForTimeZoneChangeWithCurrentGMTOffset) and the alarms are set again. The first
     * run only stores it.
     */
    public static void updateTimeOffestInApp(Context context) {
        int newOffset = getGMTTime();
        String lastOffset = getStringValueFromSharedPreference(TIME_OFFSET_KEY, context);
        if (lastOffset != null) {
            int diff = newOffset - checkInteger(lastOffset);
            if (diff != 0) {
                AppController.getsqliteDbInstance().syncDBForTimeZoneChangeWithCurrentGMTOffset(newOffset, diff);
                // the alarms follow the moved rows
                AppController.getNotifManagerInstance().checkNISForAvailablilityAndFire(true);
            }
        }
        putStringValueFromSharedPreference(TIME_OFFSET_KEY, String.valueOf(newOffset), context);
    }

    // Formats epoch seconds as local "yyyy-MM-dd HH:mm:ss" for logs and dev screens.
    public static String timeStampToDateFormat(long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return format.format(new Date(timestamp * 1000L));
    }

    // A random int from 0 to bound - 1; 0 when bound is not positive.
    public static int arc4random(int bound) {
        if (bound <= 0) {
            return 0;
        }
        return random.nextInt(bound);
    }

    //================ Parsing and encoding ================

    // The int value of the string, or 0 for null or anything that is not an int.
    public static int checkInteger(String number) {
        try {
            return Integer.parseInt(number);
        } catch (Exception e) {
            return 0;
        }
    }

    public static long checkLong(String number) {
        try {
            return Long.parseLong(number);
        } catch (Exception e) {
            return 0;
        }
    }

    public static float checkFloat(String number) {
        try {
            return Float.parseFloat(number);
        } catch (Exception e) {
            return 0;
        }
    }

    public static String encodeBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    // Password hash: the lowercase hex MD5 of the UTF-8 bytes.
    public static String newEncryptMd5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    //================ Encryption (native AESCrypto256CBC) ================

    /**
     * Encrypts for the server and returns Base64. mode 0 uses the standard alphabet (a form value,
     * which Volley escapes); mode 1 the URL-safe one ('-' and '_'), as the result is appended to a
     * URL as its whole query. Returns null if the crypto state is not initialised.
     */
    public static String opensslEncryptData(String plainText, int mode) {
        try {
            String encrypted = AppController.getAESCrypto256CBC().encryptData(plainText);
            if (mode == 1) {
                encrypted = encrypted.replace('+', '-').replace('/', '_');
            }
            return encrypted;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Decrypts a server reply (Base64 in either alphabet) to text. Returns null for an empty or
     * undecryptable reply, or when the crypto state is not initialised.
     */
    public static String opensslDecryptData(String encryptedText) {
        try {
            byte[] data = Base64.decode(encryptedText.replace('-', '+').replace('_', '/'), Base64.NO_WRAP);
            byte[] decrypted = AppController.getAESCrypto256CBC().decrypt(data, data.length);
            return decrypted == null ? null : new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    // Decrypts the raw bytes of an encrypted photo file; null on failure.
    public static byte[] opensslDecryptData(byte[] encryptedData) {
        try {
            return AppController.getAESCrypto256CBC().decrypt(encryptedData, encryptedData.length);
        } catch (Exception e) {
            return null;
        }
    }

    // Encrypts photo bytes to the raw file format read by opensslDecryptData(byte[]); null on failure.
    public static byte[] opensslEncryptDataByte(byte[] data) {
        try {
            return AppController.getAESCrypto256CBC().encryptByte(data, data.length);
        } catch (Exception e) {
            return null;
        }
    }

    // The key selector passed to the native aesinit.
    public static int getKeyType() {
        return 1;
    }

    //================ User and preferences ================

    /**
     * The logged-in user. When nobody is logged in this is an empty UserItem whose UserID is 0, so
     * callers can always read getUserID().
     */
    public static UserItem getUserInfoItem(Context context) {
        String json = getStringValueFromSharedPreference(USER_INFO_KEY, context);
        UserItem user = null;
        if (json != null) {
            try {
                user = new Gson().fromJson(json, UserItem.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return user != null ? user : new UserItem();
    }

    // Stores the logged-in user; null logs out.
    public static void setUserInfoItem(Context context, UserItem user) {
        if (user == null) {
            removeStringValueFromSharedPreference(USER_INFO_KEY, context);
        } else {
            putStringValueFromSharedPreference(USER_INFO_KEY, new Gson().toJson(user), context);
        }
    }

    // Stores the login network (the user's LoginType: 1 own account, 2 Facebook, 3 Twitter); null clears it.
    public static void setNetwork(Context context, String loginType) {
        if (loginType == null) {
            removeStringValueFromSharedPreference(NETWORK_KEY, context);
        } else {
            putStringValueFromSharedPreference(NETWORK_KEY, loginType, context);
        }
    }

    // After logout or account deletion: the user no longer stays logged in, the stored login is cleared, and so is its
    // push registration (tagged with its UserID), so that the next user registers under its own tag.
    public static void removedDataForLogout(Context context, SqliteDb theDb) {
        int userID = getUserInfoItem(context).getUserID();
        if (userID != 0) {
            theDb.db.execSQL("update User set StayLoggedIn = 0 where UserId = ?", new Object[]{userID});
        }
        setNetwork(context, null);
        setUserInfoItem(context, null);
        removeStringValueFromSharedPreference("registrationID", context);
        removeStringValueFromSharedPreference("FCMtoken", context);
        AppController.isPushRegistered = 0;
    }

    // The stored value, or null when the key is absent.
    public static String getStringValueFromSharedPreference(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    public static void putStringValueFromSharedPreference(String key, String value, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void removeStringValueFromSharedPreference(String key, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove(key);
        editor.commit();
    }

    //================ Files ================

    /**
     * The folder of a pak's prompt images, ending with a separator. kind 0 is the current folder,
     * where downloads are written (its parent always exists, so mkdir() is enough). -998 and -999
     * are where older versions kept them, inside getPakImageStoragePath(): -998 a folder per pak
     * and -999 the one folder shared by all paks.
     */
    public static String getImageFilePath(int pakID, int kind) {
        if (kind == -999) {
            return getPakImageStoragePath().getPath() + File.separator;
        }
        if (kind == -998) {
            return getPakImageStoragePath().getPath() + File.separator + pakID + File.separator;
        }
        File pakImages = AppController.getInstance().getDir("pakImages", Context.MODE_PRIVATE);
        return pakImages.getPath() + File.separator + pakID + File.separator;
    }

    // Internal-storage folder that receives the images of the old <external>/surveyImg/ folder.
    public static File getPakImageStoragePath() {
        return new File(AppController.getInstance().getFilesDir(), "surveyImg");
    }

    // Folder of the encrypted photo answers waiting for upload.
    public static File getSurveryImageUploadFolderPath() {
        return new File(AppController.getInstance().getFilesDir(), "surveyImgUpload");
    }

    //================ UI and misc ================

    /**
     * Sets the app font on the toolbar's title views. The font is set on the views, so a title set
     * later keeps it.
     */
    public static void applyFontForToolbarTitle(Context context, Toolbar toolbar) {
        Typeface font = Typeface.createFromAsset(context.getAssets(), "Roboto Slab regular.ttf");
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                ((TextView) view).setTypeface(font);
            }
        }
    }

    // Clears the app's notifications from the status bar (not the scheduled alarms).
    public static void removeAllShownNotificationFromNotificationBar(Context context) {
        android.app.NotificationManager notificationManager =
                (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    // Debug builds only: shows where the database file is.
    public static void showDebugDBAddressLogToast(Context context) {
        if (BuildConfig.DEBUG) {
            Toast.makeText(context, context.getDatabasePath(DbConfig.DB_NAME).getPath(), Toast.LENGTH_LONG).show();
        }
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }
}
