package com.alrozo.reallife_exp.sql;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.alrozo.reallife_exp.alertbanner.AlertDialogForAnything;
import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.constant.DbConfig;
import com.alrozo.reallife_exp.encryption.AESFileCrypto256CBC;
import com.alrozo.reallife_exp.model.BlokItem;
import com.alrozo.reallife_exp.model.PromptItem;
import com.alrozo.reallife_exp.model.SessionDefBlokItem;
import com.alrozo.reallife_exp.model.SessionDefItem;
import com.alrozo.reallife_exp.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

public class SqliteDb extends SQLiteOpenHelper {

    public static boolean HAVE_TO_REMOVE_PREV_FIRED_DATA;
    public static boolean HAVE_TO_REMOVE_PREV_FIRED_NIS_AND_REMINDER;

    private static final boolean WRITEABLE = true;

    public static final Object lock = new Object();

    public SQLiteDatabase db;

    public SqliteDb(Context context) {

        super(
                context,                         // Context
                "real_life_exp.db",              // Database Name
                null,                            // Cursor
                219,                             // Database Version
                new SQLiteDatabaseHook() {
                    @Override
                    public void preKey(SQLiteDatabase sqLiteDatabase) {

                    }

                    @Override
                    public void postKey(SQLiteDatabase sqLiteDatabase) {
                        sqLiteDatabase.rawQuery("PRAGMA cipher_migrate", null).close();
                    }
                }
        );

    }

    public String getSqliteVersion() {
        open();
        String sqliteVersion = "nai";
        android.database.Cursor c = null;
        try {
            if (db != null && db.isOpen()) {
                c = db.rawQuery("SELECT sqlite_version()", null);
                if (c.moveToFirst()) {
                    do {
                        sqliteVersion = c.getString(0);
                    } while (c.moveToNext());
                }
            }

        } catch (Exception e) {

        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return sqliteVersion;
    }

    public void open() {
        if (this.db != null && this.db.isOpen()) {
            return;
        }
        this.db = this.getWritableDatabase("DB_KEY_PLACEHOLDER");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String TABLE_NAME[] = DbConfig.TABLE_NAMES;
        String TABLE_ITEM[][] = DbConfig.TABLE_ITEM;
        String TABLE_TYPE[][] = DbConfig.TABLE_TYPE;
        String TABLE_PROERTY[][] = DbConfig.TABLE_PROPERTY;
        createTable(db, TABLE_NAME, TABLE_ITEM, TABLE_TYPE, TABLE_PROERTY);
    }

    public void createTable(SQLiteDatabase db, String TABLE_NAME[], String TABLE_ITEM[][], String TABLE_TYPE[][], String TABLE_PROPERTY[][]) {
        String forCreation[] = new String[TABLE_NAME.length];
        for (int i = 0; i < TABLE_NAME.length; i++) {
            // CREATE TABLE table_name ( column1 datatype PRIMARY KEY(one or more columns), column2 datatype, column3 datatype, ....columnN datatype);
            for (int j = 0; j < TABLE_ITEM[i].length; j++) {
                if (j != 0) {
                    forCreation[i] = forCreation[i] + ", " + TABLE_ITEM[i][j] + " " + TABLE_TYPE[i][j] + TABLE_PROPERTY[i][j];
                } else {
                    forCreation[i] = TABLE_ITEM[i][j] + " " + TABLE_TYPE[i][j] + TABLE_PROPERTY[i][j];
                }
            }
        }

        for (int i = 0; i < TABLE_NAME.length; i++) {

            String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME[i] + " (" + forCreation[i] + ")";
            if (db != null && db.isOpen()) {
                db.execSQL(CREATE_TABLE);
            }
        }
    }

    public void deleteTables(String TABLE_NAME[]) {
        open();
        for (int i = 0; i < TABLE_NAME.length; i++) {
            String DELETE_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME[i];

            if (db != null && db.isOpen()) {
                db.execSQL(DELETE_TABLE);
            }

        }

    }

    public void clearTables(String TABLE_NAME) {

        SQLiteDatabase readableDb = getReadableDatabase("DB_KEY_PLACEHOLDER");
        String DELETE_TABLE = "DELETE From " + TABLE_NAME;

        if (readableDb != null && readableDb.isOpen()) {
            readableDb.execSQL(DELETE_TABLE);
        }
    }

    public void deleteRecordFromTable(String TABLE_NAME, String CONDITION) {
        open();
        String DELETE_RECORD = "DELETE FROM " + TABLE_NAME + " " + CONDITION;

        if (db != null && db.isOpen()) {
            db.execSQL(DELETE_RECORD);
        }
    }

    public void insertRecordIntoTable(String TABLE_NAME, String[] ITEMS, String VALUES) {
        open();

        String INSERT_RECORD = "INSERT OR REPLACE INTO " + TABLE_NAME + " (" + getArrayToSingleString(ITEMS, 2) + ") VALUES " + VALUES;


        if (db != null && db.isOpen()) {
            db.execSQL(INSERT_RECORD);
        }

    }

    public int updateRecordIntoTable(String TABLE_NAME, String[] TABLE_ITEMS, String[] TABLE_VALUES, String WHERE) {
        open();

        String UPDATE = "UPDATE " + TABLE_NAME + " SET " + convertUpdateKeyValueToString(TABLE_ITEMS, TABLE_VALUES) + " " + WHERE;

        if (db != null && db.isOpen()) {
            db.execSQL(UPDATE);
            return 1;
        }
        return 0;

    }

    private String convertUpdateKeyValueToString(String keys[], String values[]) {
        String target = "";
        for (int i = 0; i < keys.length; i++) {
            target += keys[i] + " = " + "'" + String.valueOf(values[i]).replace("'", "''") + "'";
            if (i != keys.length - 1)
                target += ", ";
        }

        return target;
    }

    public int existInTable(String TABLE_NAME, String CONDITION) {
        open();

        String SELECT = "SELECT * FROM " + TABLE_NAME + " WHERE " + CONDITION;
        android.database.Cursor c = null;

        try {
            if (db == null || !db.isOpen()) {
                return 0;
            }

            c = db.rawQuery(SELECT, null);
            if (c.moveToFirst()) {
                return 1;
            }

        } catch (Exception ex) {

        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return 0;

    }

    public int getRowCount(String TABLE_NAME, String COUNT, String CONDITION) {
        open();

        String SELECT = "SELECT " + COUNT + " FROM " + TABLE_NAME + " " + CONDITION;
        android.database.Cursor c = null;

        try {
            if (db == null || !db.isOpen()) {
                return 0;
            }

            c = db.rawQuery(SELECT, null);
            if (c.moveToFirst()) {
                return c.getInt(0);
            }

        } catch (Exception ex) {

        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return 0;

    }

    public HashMap<Integer, Integer> selectColumnsForUisNisCount(String TABLE_NAME, String ITEMS[], String CONDITION,
                                                                 String distinct, String Order) {
        open();
        String COLUMNS = getArrayToSingleString(ITEMS, 2);

        HashMap<Integer, Integer> RESULT = new HashMap<>();
        String SELECT = "SELECT " + distinct + " " + COLUMNS + " FROM " + TABLE_NAME + " " + CONDITION + " " + Order;

        android.database.Cursor c = null;

        try {
            if (db != null && db.isOpen()) {
                c = db.rawQuery(SELECT, null);
                if (c.moveToFirst()) {
                    do {
                        RESULT.put(c.getInt(0), c.getInt(1));
                    } while (c.moveToNext());
                }
            }

        } catch (Exception ex) {

        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return RESULT;
    }

    public ArrayList<HashMap<String, String>> selectColumns(String TABLE_NAME, String ITEMS[], String CONDITION,
                                                            String distinct, String Order) {
        open();
        String COLUMNS = getArrayToSingleString(ITEMS, 2);

        HashMap<String, String> TEMP;
        ArrayList<HashMap<String, String>> RESULT = new ArrayList<>();
        String SELECT = "SELECT " + distinct + " " + COLUMNS + " FROM " + TABLE_NAME + " " + CONDITION + " " + Order;

        android.database.Cursor c = null;

        try {
            if (db != null && db.isOpen()) {
                c = db.rawQuery(SELECT, null);
                if (c.moveToFirst()) {
                    do {
                        TEMP = new HashMap<>();
                        for (int i = 0; i < ITEMS.length; i++) {
                            TEMP.put(ITEMS[i], c.getString(i));
                        }
                        RESULT.add(TEMP);
                    } while (c.moveToNext());
                }
            }

        } catch (Exception ex) {

        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return RESULT;
    }

    public ArrayList<HashMap<String, String>> selectColumns(SQLiteDatabase db, String TABLE_NAME, String ITEMS[], String CONDITION,
                                                            String distinct, String Order) {
        String COLUMNS = getArrayToSingleString(ITEMS, 2);

        HashMap<String, String> TEMP;
        ArrayList<HashMap<String, String>> RESULT = new ArrayList<>();
        String SELECT = "SELECT " + distinct + " " + COLUMNS + " FROM " + TABLE_NAME + " " + CONDITION + " " + Order;

        android.database.Cursor c = null;

        try {
            if (db != null && db.isOpen()) {
                c = db.rawQuery(SELECT, null);
                if (c.moveToFirst()) {
                    do {
                        TEMP = new HashMap<>();
                        for (int i = 0; i < ITEMS.length; i++) {
                            TEMP.put(ITEMS[i], c.getString(i));
                        }
                        RESULT.add(TEMP);
                    } while (c.moveToNext());
                }
            }

        } catch (Exception ex) {

        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return RESULT;
    }

    public ArrayList<HashMap<String, String>> selectColumnsWithDiffColumnName(String TABLE_NAME, String ITEMS[], String
            KEYS[], String CONDITION, String distinct, String Order) {
        open();
        String COLUMNS = getArrayToSingleString(ITEMS, 2);

        HashMap<String, String> TEMP;
        ArrayList<HashMap<String, String>> RESULT = new ArrayList<>();
        String SELECT = "SELECT " + distinct + " " + COLUMNS + " FROM " + TABLE_NAME + " " + CONDITION + " " + Order;

        android.database.Cursor c = null;

        try {
            if (db != null && db.isOpen()) {
                c = db.rawQuery(SELECT, null);
                if (c.moveToFirst()) {
                    do {
                        TEMP = new HashMap<>();
                        for (int i = 0; i < ITEMS.length; i++) {
                            TEMP.put(KEYS[i], c.getString(i));
                        }
                        RESULT.add(TEMP);
                    } while (c.moveToNext());
                }
            }

        } catch (Exception ex) {

        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return RESULT;
    }

    public Cursor simpleQuery(String SQL) {
        open();
        net.sqlcipher.Cursor c = null;

        try {
            if (db == null || !db.isOpen()) {
                return null;
            }
            c = db.rawQuery(SQL, null);
        } catch (Exception ex) {
            return null;
        }
        return c;
    }

    public String getArrayToSingleString(String This[], int flag) {
        String Rstring = "";
        switch (flag) {
            case 1: {  // For inserting values. Add '' in every value of array

                for (int i = 0; i < This.length; i++) {
                    This[i] = This[i].replaceAll("'", "''");
                    if (i != 0) {
                        Rstring += ", " + "'" + This[i] + "'";
                    } else {
                        Rstring += "'" + This[i] + "'";
                    }
                }

                break;
            }
            case 2: {  // For selecting or updating column of a table

                for (int i = 0; i < This.length; i++) {
                    if (i != 0) {
                        Rstring += ", " + This[i];
                    } else {
                        Rstring += This[i];
                    }
                }
                break;
            }
        }

        return Rstring;
    }

    public void executeQuery(String query) {
        open();
        if (db != null && db.isOpen()) {
            db.execSQL(query);
        }
    }

    public void getPakIDForSync(SQLiteDatabase db) {
        ArrayList<HashMap<String, String>> pakIDs = selectColumns(db, "Pak", new String[]{"PakID"}, "", "", "");

        String pakIDSTR = "";
        int pakID = -1;
        for (int i = 0; i < pakIDs.size(); i++) {
            pakID = Integer.parseInt(pakIDs.get(i).get("PakID"));
            if (i > 0) {
                pakIDSTR += ",";
            }
            pakIDSTR += pakID;
        }

        if (pakIDSTR.isEmpty()) {
            return;
        }

        Utils.putStringValueFromSharedPreference("syncPakIDs", pakIDSTR, AppController.getInstance());
        Utils.putStringValueFromSharedPreference("syncNISRemoved", "1", AppController.getInstance());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion >= newVersion)
            return;

        int versionFrom[] = new int[]{1, 200, 201, 202, 203, 204, 205, 206, 207, 208, 209, 210, 211, 212, 213, 214, 215, 216, 217, 218, 219}; // from database version
        int versionTo_RunningScript_From[] = new int[]{0, 1, 22, 22, 22, 24, 37, 38, 49, 49, 54, 70, 73, 73, 77, 78, 86, 93, 95, 95, 96};  // up to this, occurring files
        String SqlString[] = new String[]{
                "alter table Response add column isSkipped int default (0)",     //0

                "alter table Pak add column ShowUISResponseRate int default (0)",  //1
                "alter table Pak add column ShowNISResponseRate int default (0)",
                "alter table Pak add column DownloadNo int default (1)",
                "alter table Response add column DownloadNo int default (1)",
                "alter table Response add column PromptOrder int",
                "alter table Response add column NISInstanceNo int default (0)",  //6
                "alter table SessionResponse add column SessDefType text default ('')",
                "alter table SessionResponse add column SessionInstanceStartTime int default (0)",
                "alter table SessionResponse add column DownloadNo int default (1)",
                "alter table SessionResponse add column NISInstanceNo int default (0)",

                "alter table NISInfo add column ServerResponseID int default (-1)",              //11
                "alter table NISInfo add column DownloadNo int default (1)",
                "alter table NISInfo add column NISInstanceNo int default (1)",
                "update NISInfo set NISInstanceNo = (select count(*) from  NISInfo as n where NISInfo.PakID = n.PakID and NISInfo.SessionDefID = n.SessionDefID and NISInfo.DownloadNo = n.DownloadNo and NISInfo.ScheduleTime >= n.ScheduleTime) where NISInfo.NISInfoID > 0 and NISInfo.NISInstanceNo = 1",
                "alter table NISInfo add column ScheduledInOS int default (1)",

                "alter table Pak add column StartUpEndTime int default (-1)",       //16
                "update Pak set StartUpEndtime = PakStartTime",
                "alter table Pak add column PakDownloadTime int default (-1)",
                "update Pak set PakDownloadTime = PakStartTime",

                "alter table Option add column OptionSeq int",     //20
                "update Option set OptionSeq = OptionID where OptionID > 1",

                "alter table Prompt add column ResponseOptionLimit int default (0)",      //22
                "alter table Prompt add column PromptInstruction text default ('')",

                "alter table Response add column UserID int default (0)",
                "alter table Response add column AppVersion text default ('')",       //25
                "alter table Response add column OSVersion text default ('')",
                "alter table Response add column GMTOffset int default (-1)",
                "alter table SessionResponse add column UserID int default (0)",
                "alter table SessionResponse add column AppVersion text default ('')",
                "alter table SessionResponse add column OSVersion text default ('')",  //30
                "alter table SessionResponse add column GMTOffset int default (-1)",
                "alter table NISInfo add column UserID int default (0)",
                "alter table NISInfo add column AppVersion text default ('')",
                "alter table NISInfo add column OSVersion text default ('')",
                "alter table NISInfo add column GMTOffset int default (-1)",         //35
                "alter table NISInfo add column InsertTimeStamp int default (-1)",
                "alter table Prompt add column BackDisabled int default (0)",
                "alter table SessDefTimeWindowPattern add column ReminderSpacing int",
                "alter table SessDefTimeWindowPattern add column TotalReminder int",
                "alter table SessDefTimeWindowFixed add column ReminderSpacing int",             //40
                "alter table SessDefTimeWindowFixed add column TotalReminder int",
                "alter table NotifSchedPattern add column ReminderSpacing int",
                "alter table NotifSchedPattern add column TotalReminder int",
                "alter table NotifSchedFixedTime add column ReminderSpacing int",
                "alter table NotifSchedFixedTime add column TotalReminder int",               //45
                "alter table NISInfo add column NISReminderMap int default (-1)",
                "alter table NISInfo add column FireNotificationID int default (0)",
                "create table SessionReminder (SessionReminderID integer primary key autoincrement, NISReminderMap int, ScheduleTime int, ReminderInstanceNo int, PakID int, isResponded int default (0), GMTOffset int, ServerResponseID int default (-1), ScheduledInOS int default (0), FireNotificationID int default (0))",
                "update Response set TimeStamp = TimeStamp * 1000",
                "update Response set ResponseLapse = ResponseLapse * 1000",     //50
                "update SessionResponse set ResponseLapse = ResponseLapse * 1000",
                "update SessionResponse set SessionInstanceStartTime = SessionInstanceStartTime * 1000",
                "alter table Prompt add column ShowNumericFeedback int default (1)",
                "create table if not exists TriggerTimedNISScheduleFixed (TriggerTimedNISScheduleFixedID integer primary key, SessionDefID int, ScheduleTime int, ReminderSpacing int, TotalReminder int)",
                "create table if not exists TriggerTimedNISScheduleRandom (TriggerTimedNISScheduleRandomID integer primary key, SessionDefID int, ScheduleStartTime int, ScheduleEndTime int, NotifSessPerDay int, NotifRandSpacing int, ReminderSpacing int, TotalReminder int)",   //55
                "create table if not exists PromptTriggerCondition (PromptTriggerConditionID integer primary key, PromptTriggerInformationID int, TriggerCondition int, ValueFrom int, ValueTo int)",
                "create table if not exists PromptTriggerInformation (PromptTriggerInformationID integer primary key, PromptID int, SessionDefID int, TriggerYokeUser int)",
                "create table if not exists PushData (PushID integer primary key autoincrement, PushInformationID int, UserID int, PakID int, SessionDefID int, PromptID int, Response text, ResponseTime int, ResponseTimeOffset int, ReceiveTime int, ReceiveTimeOffset int, IsPushReceived int, ServerResponseID int default (-1), DownloadNo int default (0))",
                "alter table Prompt add column TriggerSession int default (0)",
                "alter table SessionDef add column NISType int default (1)",  //60
                "alter table SessionDef add column TriggerType int default (0)",
                "alter table SessionDef add column ResetSession int default (0)",
                "alter table SessionDef add column IsSessionEnable int default (1)",
                "alter table Option add column OptionVal int",

                "alter table User add column isPushRegistered int default (0)",   //65
                "alter table NISInfo add column TriggerPromptID int default (0)",
                "alter table NISInfo add column PushID int default (0)",
                "alter table SessionDef add column YokedNISMaxDelay int default (0)",
                "alter table SessionResponse add column SessionInstanceEndTime int default (0)",
                "alter table NISInfo add column DayLightOffset int default (0)",   //70
                "alter table SessionReminder add column DayLightOffset int default (0)",
                "update Pak set EndDate = 0",
                "alter table SessionDef add column MinimumSpacingForResetSession int default (0)",
                "alter table SessionDef add column LastResetTime int default (0)",  //74
                "delete FROM PromptTriggerCondition WHERE PromptTriggerInformationID IN (select PromptTriggerInformationID from PromptTriggerInformation WHERE SessionDefID NOT IN (select SessionDefID from SessionDef))",
                "delete FROM PromptTriggerInformation WHERE SessionDefID NOT IN (select SessionDefID from SessionDef)",
                "create table if not exists Consent (ConsentPromptID integer primary key, PromptID int, ConsentBody text, ConsentPromptType int, RequestParticipantName int, RequestParticipantNameLabel text, AcknowledgmentLabel text)",
                "create table if not exists MediaData (MediaID integer primary key, MediaType text, MediaPath text, MediaName text, MediaExtension text, MediaCreateDate int, MediaImportDate int, MediaSource text, MediaNo int, ServerResponseID int, MediaUploadTry int default (0))",  //78
                "create table if not exists ResponseMediaXRef (ResponseID integer, MediaID int)",
                "alter table Pak add column DisableLocation int default (0)",
                "alter table Pak add column ClientID int default (0)",  //81
                "alter table Pak add column DownloadStatus int default (1)",
                "alter table Pak add column TotalImage int default (0)", //83
                "alter table Pak add column TotalImageSize int default (0)",
                "update Pak set DownloadStatus = 2",
                "DROP TABLE Category",  //86
                "DROP TABLE SubCategory",
                "DROP TABLE PakCategory",
                "alter table Pak add column UserID int default (0)", //89
                "alter table Pak add column AnonymousUserID int default (0)",
                "alter table Pak add column DataCollectionType int default (1)",
                "Update Pak set UserID = (Select UserID from User Where LastLoginTime = (SELECT max(LastLoginTime) from User))",
                "alter table NISInfo add column NotificationStatus int default (0)",  // 93
                "alter table SessionReminder add column NotificationStatus int default (0)",  // 94
                "alter table Pak add column IsRTL int default (0)",  // 95
        }; // nothing will occur when upgrading from version "count(versionFrom) - 1"

        // 1 -> 200 -> 201 -> 202 -> 203 -> 204 -> 205 -> 206 -> 207
        int OldVersionCount = 20, NewVersionCount = 20;
        for (int i = 0; i < versionFrom.length; i++) {
            if (versionFrom[i] == oldVersion) {
                OldVersionCount = i;
            }
            if (versionFrom[i] == newVersion) {
                NewVersionCount = i;
            }
        }

        // UPGRADE STATEMENTS GO HERE
        if (OldVersionCount < NewVersionCount) {
            for (int i = versionTo_RunningScript_From[OldVersionCount]; i < versionTo_RunningScript_From[NewVersionCount]; i++) {
                // Version 203 may already contain the Prompt columns added by scripts 22 and 23
                if (oldVersion == 203 && (i == 22 || i == 23)) {
                    Cursor cursor = null;
                    try {
                        cursor = db.rawQuery("SELECT * from Prompt", null);
                        int promptInstructionIndex = cursor.getColumnIndex("PromptInstruction");
                        if (promptInstructionIndex < 0) {
                            db.execSQL(SqlString[22]);
                            db.execSQL(SqlString[23]);
                        }
                    } catch (Exception ex) {
                        cursor = db.rawQuery("SELECT * from Prompt", null);
                        int promptInstructionIndex = cursor.getColumnIndex("PromptInstruction");
                        if (promptInstructionIndex < 0) {
                            db.execSQL(SqlString[22]);
                            db.execSQL(SqlString[23]);
                        }
                        ex.printStackTrace();
                    } finally {
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                } else {
                    db.execSQL(SqlString[i]);
                }
            }
        }

        if (oldVersion < 200 && newVersion >= 200) {
            Cursor cursor = null;
            try {
//                Format: SELECT ColumnName(s) FROM TableName;
                String ColumnName[] = new String[]{"UserID", "Password"};
                String selectQuery = "SELECT " + ColumnName[0] + "," + ColumnName[1] + " FROM User";
                cursor = db.rawQuery(selectQuery, null);
                if (cursor.moveToFirst()) {
                    do {
                        String temp = null;
                        String UserID = cursor.getString(0);
                        String Password = cursor.getString(1);

                        if (UserID != null && Password != null) {
                            temp = "UPDATE User SET " + "Password=" + "'" + Utils.newEncryptMd5(Password) + "'" + " Where UserID = " + UserID;
                            db.execSQL(temp);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception ex) {
//                Format: SELECT ColumnName(s) FROM TableName;
                String ColumnName[] = new String[]{"UserID", "Password"};
                String selectQuery = "SELECT " + ColumnName[0] + "," + ColumnName[1] + " FROM User";
                cursor = db.rawQuery(selectQuery, null);
                if (cursor.moveToFirst()) {
                    do {
                        String temp = null;
                        String UserID = cursor.getString(0);
                        String Password = cursor.getString(1);

                        if (UserID != null && Password != null) {
                            temp = "UPDATE User SET " + "Password=" + "'" + Utils.newEncryptMd5(Password) + "'" + " Where UserID = " + UserID;
                            db.execSQL(temp);
                        }

                    } while (cursor.moveToNext());
                }
                ex.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

        }

        if (oldVersion < 208) {
            int FireNotificationID = 0;

            String QUERY = "update NISInfo set FireNotificationID = (select max(FireNotificationID) from NISInfo as n where NISInfo.FireNotificationId > -1) + 1 where NISInfo.FireNotificationID = 0";
            db.execSQL(QUERY);

            QUERY = "select max(FireNotificationID) from NISInfo";
            Cursor c = null;
            try {
                c = db.rawQuery(QUERY, null);
                if (c.moveToFirst()) {
                    FireNotificationID = c.getInt(0);
                }
            } catch (Exception ex) {

            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }

            QUERY = "update SessionReminder set FireNotificationID = " + FireNotificationID;
            db.execSQL(QUERY);

            QUERY = "update SessionReminder set FireNotificationID = (select max(FireNotificationID) from SessionReminder as sr where SessionReminder.FireNotificationId > " + (FireNotificationID - 1) + ") + 1 where SessionReminder.FireNotificationID = " + FireNotificationID;
            db.execSQL(QUERY);
        }

        if (oldVersion < 208) {
            HAVE_TO_REMOVE_PREV_FIRED_DATA = true;
        }

        if (oldVersion < 212) {
            getPakIDForSync(db);
        }

        if (oldVersion < 215) {
            db.execSQL("update SessionResponse set SessionInstanceEndTime = (select max(sr.SessionInstanceEndTime) from SessionResponse as sr where sr.SessionDefID = SessionResponse.SessionDefID) where SessDefType = 'Start-Up'");
            db.execSQL("update SessionResponse set ResponseLapse = SessionInstanceEndTime - SessionInstanceStartTime where SessDefType = 'Start-Up'");
            db.execSQL("delete from SessionResponse where SessDefType = 'Start-Up' and SessionInstanceNo > 1");
            db.execSQL("update Response set SessionInstanceNo = 1 where SessDefType = 'Start-Up'");
            moveFileFromSDCardToInternalStorage();
        }

        if (newVersion == 218 && oldVersion == 217) {
            HAVE_TO_REMOVE_PREV_FIRED_NIS_AND_REMINDER = true;
        }
    }

    @Override
    public void close() {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    public ArrayList<PromptItem> getPromptDataOfSessionDef(Context context, int sessionDefID) {
        ArrayList<PromptItem> promptItems = new ArrayList<>();
        Gson gson = new Gson();

        int isSessionExpire = 0;

        int timestamp = Utils.getCurrentTimestamp();

        String sql = "select case when p.EndDate > 0 and p.EndDate < " + timestamp + " then 1 " +
                "when s.EndDate > 0 and s.EndDate < " + timestamp + " then 1 " +
                "when s.SessDefType = 'Notif-Init' and s.NotifResponseWin > 0 and (max(ScheduleTime) + s.NotifResponseWin * 60) < " + timestamp + " then 1 " +
                "else 0 end IsSessionExpire from [Pak] as p inner join [SessionDef] as s on (p.PakID = s.PakID) " +
                "left join [NISInfo] as n on (s.PakID = n.PakID and s.SessionDefID = n.SessionDefID and p.DownloadNo = n.DownloadNo and ScheduleTime < " + timestamp + ") " +
                "where s.SessionDefID = " + sessionDefID + " " +
                "group by s.PakID, s.SessionDefID, p.DownloadNo, p.EndDate, s.EndDate";

        Cursor c = simpleQuery(sql);
        if (c != null && c.moveToFirst()) {
            do {
                isSessionExpire = c.getInt(0);
            } while (c.moveToNext());
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }

        String columns[] = DbConfig.SessionDefName;
        ArrayList<HashMap<String, String>> trackerItem = selectColumns("SessionDef", columns, "where SessionDef.SessionDefID = '" + sessionDefID + "'", "", "");
        List<SessionDefItem> sessionDefItemList = Arrays.asList(gson.fromJson(gson.toJson(trackerItem), SessionDefItem[].class));

        SessionDefItem sessionDefItem = sessionDefItemList.get(0);

        if (isSessionExpire == 1) {
            String contentMsg = sessionDefItem.getSessDefType().equals("Notif-Init") ? "This notification has expired" : "This session has expired";
            AlertDialogForAnything.showAlertDialogWithoutTitle(context, contentMsg, false);
            return promptItems;
        }

        trackerItem = selectColumns("SessionDefBlok", DbConfig.SessionDefBlokName, "where SessionDefID = '" + sessionDefItem.getSessionDefID() + "'", "distinct", " order by BlokSeq asc");

        List<SessionDefBlokItem> sessionDefBlokItemList = Arrays.asList(gson.fromJson(gson.toJson(trackerItem), SessionDefBlokItem[].class));
        for (int i = 0; i < trackerItem.size(); i++) {
            SessionDefBlokItem sessionDefBlokItem = sessionDefBlokItemList.get(i);
            ArrayList<HashMap<String, String>> blokItemList = selectColumns("Blok", DbConfig.BlokName, "where blokID = '" + sessionDefBlokItem.getBlokID() + "'", "", "");
            List<BlokItem> blokItemsList = Arrays.asList(gson.fromJson(gson.toJson(blokItemList), BlokItem[].class));
            for (int j = 0; j < blokItemList.size(); j++) {
                BlokItem blok = blokItemsList.get(j);
                if (sessionDefItem.getSessDefType().equals("Start-Up") &&
                        blok.getLastPromptID() == -1) {
                    return promptItems;
                }
                ArrayList<HashMap<String, String>> promptColumns = selectColumns("Prompt", DbConfig.PromptName, "Where BlokID = '" + blok.getBlokID() + "' and PromptID not in (select BranchPromptID from OptionBranch)", "", " order by PromptSeq, PromptID ");
                int TrackingSet;
                if (blok.getSetSize() == 0 || blok.getSetSize() > promptColumns.size()) {
                    TrackingSet = promptColumns.size();
                } else {
                    TrackingSet = blok.getSetSize();
                }

                int k = 0;

                if (blok.getRandom() == 1 && !sessionDefItem.getSessDefType().equals("Start-Up")) {
                    promptItems.addAll(Arrays.asList((gson.fromJson(gson.toJson(selectColumns("Prompt", DbConfig.PromptName, "Where BlokID = '" + blok.getBlokID() + "' and PromptID not in (select BranchPromptID from OptionBranch) ", "", " ORDER BY RANDOM() LIMIT " + TrackingSet)), PromptItem[].class))));
                } else {
                    int LastPromptPoint = -1;

                    ArrayList<PromptItem> promptItemsTempArray = new ArrayList<>();

                    String json = gson.toJson(promptColumns);
                    promptItemsTempArray.addAll(Arrays.asList((gson.fromJson(gson.toJson(promptColumns), PromptItem[].class))));

                    for (int l = 0; l < promptColumns.size(); l++) {
                        PromptItem list_promptItem = promptItemsTempArray.get(l);

                        if (list_promptItem.getPromptID() == blok.getLastPromptID()) {
                            LastPromptPoint = l;
                        }
                    }

                    k = 0;

                    for (int l = LastPromptPoint + 1; l < promptColumns.size(); l++) {
                        promptItems.add(promptItemsTempArray.get(l));
                        k++;

                        if (k >= TrackingSet) {
                            break;
                        }
                    }

                    if (k < TrackingSet && !sessionDefItem.getSessDefType().equals("Start-Up")) {
                        for (int l = 0; l <= LastPromptPoint; l++) {
                            promptItems.add(promptItemsTempArray.get(l));

                            k++;

                            if (k >= TrackingSet) {
                                break;
                            }
                        }
                    }
                }
            }
        }
        return promptItems;
    }

    public void syncDBForTimeZoneChangeWithCurrentGMTOffset(long newOffset, long diff) {

        int timestamp = Utils.getCurrentTimestamp();
        int currentOffset = Utils.getTimeDSTOffsetInSec(timestamp);
        int nextDSTTransition = Utils.nextDaylightSavingTimeTransitionInSec();
        int currentOffsetAfterTransition = Utils.getTimeDSTOffsetInSec(nextDSTTransition);
        int currentGMTOffsetAfterTransition = Utils.getTimeOffset(nextDSTTransition);

        String query = "";
        if (nextDSTTransition == -1) {
            query = String.format("update %s set ScheduleTime = ScheduleTime + GMTOffset - %d, GMTOffset = %d, DayLightOffset = %d where ScheduleTime + GMTOffset - %d > %d and isValid = 1", "NISInfo", (int) newOffset, (int) newOffset, currentOffset, (int) newOffset, timestamp);
            executeQuery(query);

            query = String.format("update %s set ScheduleTime = ScheduleTime + GMTOffset - %d, GMTOffset = %d, DayLightOffset = %d where ScheduleTime + GMTOffset - %d > %d and NISReminderMap in (select NISReminderMap from %s where isValid = 1)", "SessionReminder", (int) newOffset, (int) newOffset, currentOffset, (int) newOffset, timestamp, "NISInfo");
            executeQuery(query);
        } else {
            query = String.format("update %s set ScheduleTime = ScheduleTime + GMTOffset - %d, GMTOffset = %d, DayLightOffset = %d where ScheduleTime + GMTOffset - %d > %d and ScheduleTime + GMTOffset - %d < %d and isValid = 1", "NISInfo", (int) newOffset, (int) newOffset, currentOffset, (int) newOffset, timestamp, (int) newOffset, nextDSTTransition);
            executeQuery(query);

            query = String.format("update %s set ScheduleTime = ScheduleTime + GMTOffset - %d, GMTOffset = %d, DayLightOffset = %d where ScheduleTime + GMTOffset - %d > %d and ScheduleTime + GMTOffset - %d >= %d and isValid = 1", "NISInfo", currentGMTOffsetAfterTransition, currentGMTOffsetAfterTransition, currentOffsetAfterTransition, (int) newOffset, timestamp, (int) newOffset, nextDSTTransition);
            executeQuery(query);

            query = String.format("update %s set ScheduleTime = ScheduleTime + GMTOffset - %d, GMTOffset = %d, DayLightOffset = %d where ScheduleTime + GMTOffset - %d > %d and ScheduleTime + GMTOffset - %d < %d and NISReminderMap in (select NISReminderMap from %s where isValid = 1)", "SessionReminder", (int) newOffset, (int) newOffset, currentOffset, (int) newOffset, timestamp, (int) newOffset, nextDSTTransition, "NISInfo");
            executeQuery(query);

            query = String.format("update %s set ScheduleTime = ScheduleTime + GMTOffset - %d, GMTOffset = %d, DayLightOffset = %d where ScheduleTime + GMTOffset - %d > %d and ScheduleTime + GMTOffset - %d >= %d and NISReminderMap in (select NISReminderMap from %s where isValid = 1)", "SessionReminder", currentGMTOffsetAfterTransition, currentGMTOffsetAfterTransition, currentOffsetAfterTransition, (int) newOffset, timestamp, (int) newOffset, nextDSTTransition, "NISInfo");
            executeQuery(query);
        }

        query = "update User set LastLoginTime = LastLoginTime - " + diff;
        executeQuery(query);

        query = "update Pak set StartDate = StartDate - " + diff + " where StartDate > 0";
        executeQuery(query);

        query = "update Pak set EndDate = EndDate - " + diff + " where EndDate > 0";
        executeQuery(query);

        query = "update Pak set PakStartTime = PakStartTime - " + diff + " where PakStartTime > 0";
        executeQuery(query);

        query = "update Pak set StartUpEndTime = StartUpEndTime - " + diff + " where StartUpEndTime > 0";
        executeQuery(query);

        query = "update Pak set PakDownloadTime = PakDownloadTime - " + diff;
        executeQuery(query);

        query = "update SessionDef set StartDate = StartDate - " + diff + " where StartDate > 0";
        executeQuery(query);

        query = "update SessionDef set EndDate = EndDate - " + diff + " where EndDate > 0";
        executeQuery(query);
    }

    private boolean move(File from, File to) {
        if (from.isDirectory()) { //move directory
            File[] fileDistLeaves = from.listFiles();
            if (fileDistLeaves == null) {
                return false;
            }
            for (File fileDistLeaf : fileDistLeaves) {
                File fileDestLeaf;
                if (fileDistLeaf.isDirectory()) {
                    fileDestLeaf = new File(to, fileDistLeaf.getName());
                    if (!fileDestLeaf.exists()) {
                        fileDestLeaf.mkdir();
                    }
                } else{
                    fileDestLeaf = new File(to, fileDistLeaf.getName());
                    if (!fileDestLeaf.exists()) {
                        try {
                            fileDestLeaf.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.e("devuser-->> ", " fileDistLeaf " + fileDestLeaf.getPath());
                        }
                    }
                }
                move(fileDistLeaf, fileDestLeaf);
            }
            return false;
        }
        // move file
        try {
            moveFile(from, to);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void moveFile(File inputFile, File outputFile) throws IOException {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;

        try {
            long fileSize = inputFile.length();
            inputStream = new BufferedInputStream(new FileInputStream(inputFile));
            outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
            byte fileBytes[] = new byte[(int) fileSize];
            inputStream.read(fileBytes, 0, (int) fileSize);
            inputStream.close();

            byte decryptedFileBytes[] = AESFileCrypto256CBC.getInstance().decodeFile(fileBytes);
            outputStream.write(decryptedFileBytes);
            outputStream.flush();
            outputStream.close();
            inputFile.delete();
        } catch (FileNotFoundException fne) {
            fne.printStackTrace();
            throw fne;
        } catch (IOException io) {
            io.printStackTrace();
            throw io;
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }

            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    public void moveFileFromSDCardToInternalStorage() {
        File outputDirectory = Utils.getPakImageStoragePath();
        outputDirectory.mkdir();
        String sourceDirPath = Environment.getExternalStorageDirectory() + "/surveyImg/";
        move(new File(sourceDirPath), outputDirectory);
    }


    public static byte[] readFile(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            long longLength = f.length();
            int HEADER_SIZE = 16;
            byte[] data = new byte[HEADER_SIZE];
            if (HEADER_SIZE > longLength) return null;
            f.readFully(data);
            return data;
        } finally {
            f.close();
        }
    }

    public void encrypt(Context context) throws IOException {
        File originalFile = context.getDatabasePath("real_life_exp.db");
        if (originalFile.exists()) {
            byte[] header = readFile(originalFile);
            String headerText = new String(header);
            boolean fileIsEncrypted = headerText.equals("SQLite format 3\u0000");
            if (fileIsEncrypted) {
                try {
                    File newFile = File.createTempFile("sqlcipherutils", "tmp", context.getCacheDir());
                    db = getWritableDatabase("");
                    db.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s';", newFile.getAbsolutePath(), "DB_KEY_PLACEHOLDER"));
                    db.rawExecSQL("SELECT sqlcipher_export('encrypted')");
                    db.rawExecSQL("DETACH DATABASE encrypted;");
                    int userVersion = db.getVersion();
                    db.close();
                    db = SQLiteDatabase.openDatabase(newFile.getAbsolutePath(), "DB_KEY_PLACEHOLDER", null, SQLiteDatabase.OPEN_READWRITE);
                    db.setVersion(userVersion);
                    db.close();
                    originalFile.delete();
                    newFile.renameTo(originalFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
