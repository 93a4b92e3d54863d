/*
 * Describes the whole SQLite schema as plain string constants: a database file name and version,
 * column-name tags, table names, and three parallel arrays per table listing each column's name,
 * SQL type and trailing constraint text. Position i in a table's Name, Type and Property arrays
 * together describes one column, so index 0 of Pak reads PakID, INTEGER and " PRIMARY KEY". The
 * four arrays at the end gather these per-table arrays in one shared table order, so one index
 * picks a table's name, columns, types and properties together. Any edit must keep every array
 * pair the same length and order.
 */
package com.alrozo.reallife_exp.constant;

/**
 * All members are static. The per-table arrays are final references, but their elements can still
 * be changed. The four aggregate arrays are not final.
 */
public class DbConfig {
    public static final String DB_PASSWORD = "DB_PASSWORD_PLACEHOLDER";
    /**
     * File name and schema version are kept here beside the column arrays, but nothing in this
     * class ties DB_VERSION to their contents. Editing a column array does not change the version
     * by itself.
     */
    public static final String DB_NAME = "real_life_exp.db";
    public static final int DB_VERSION = 219;

    /**
     * Tag values are separate literals that happen to equal column names in the arrays below.
     * USER_ID_TAG's "UserID" appears in Pak, Response, SessionResponse, User, NISInfo and
     * PushData. MEDIA_ID_TAG's "MediaID" appears in MediaData and ResponseMediaXRef. Changing a
     * tag here does not rename those columns, so both sides must be edited together.
     */
    public static final String USER_ID_TAG = "UserID";
    public static final String PROMPT_ID_TAG = "PromptID";
    public static final String RESPONSE_ID_TAG = "ResponseID";
    public static final String NIS_INFO_ID_TAG = "NISInfoID";
    public static final String MEDIA_ID_TAG = "MediaID";
    public static final String PROMPT_IMAGE_TAG = "PromptImage";
    public static final String PROMPT_TYPES_TAG = "PromptTypes";
    public static final String PAK_ID_TAG = "PakID";
    public static final String SESSION_DEF_ID_TAG = "SessionDefID";

    /**
     * Unlike the tags above, these two are referenced inside column arrays. LAST_LOGIN_TIME_TAG is
     * the seventh UserName entry. SCHEDULE_TIME_TAG is the fourth NISInfoName entry and the third
     * SessionReminderName entry, so changing either string renames those columns.
     * TriggerTimedNISScheduleFixedName spells "ScheduleTime" as its own literal and would not
     * follow.
     */
    public static final String LAST_LOGIN_TIME_TAG = "LastLoginTime";
    public static final String SCHEDULE_TIME_TAG = "ScheduleTime";


    /**
     * Each value is the SQL table name. Its place in TABLE_NAMES, not its place here, decides
     * which column arrays it is paired with.
     */
    public static final String TABLE_PAK = "Pak";
    public static final String TABLE_SESSION_DEF = "SessionDef";
    public static final String TABLE_BLOK = "Blok";
    public static final String TABLE_SESSION_DEF_BLOK = "SessionDefBlok";
    public static final String TABLE_SESS_DEF_TIME_WINDOW_PATTERN = "SessDefTimeWindowPattern";
    public static final String TABLE_SESS_DEF_TIME_WINDOW_FIXED = "SessDefTimeWindowFixed";
    public static final String TABLE_NOTIF_SCHED_PATTERN = "NotifSchedPattern";
    public static final String TABLE_NOTIF_SCHED_FIXED_TIME = "NotifSchedFixedTime";
    public static final String TABLE_PROMPT = "Prompt";
    public static final String TABLE_OPTION = "Option";
    /**
     * Holds "OptionBranch" and sits at index 10 of TABLE_NAMES, matching OptionBranchName,
     * OptionBranchType and OptionBranchProperty at index 10 of the other aggregates.
     */
    public static final String TABLE_OPTION_BRANCE = "OptionBranch";
    public static final String TABLE_RESPONSE = "Response";
    public static final String TABLE_SESSION_RESPONSE = "SessionResponse";
    public static final String TABLE_USER = "User";
    public static final String TABLE_NIS_INFO = "NISInfo";
    public static final String TABLE_SESSION_REMINDER = "SessionReminder";
    public static final String TABLE_TRIGGER_TIMED_NIS_SCHEDULE_FIXED = "TriggerTimedNISScheduleFixed";
    public static final String TABLE_TRIGGER_TIMED_NIS_SCHEDULE_RANDOM = "TriggerTimedNISScheduleRandom";
    public static final String TABLE_PROMPT_TRIGGER_CONDITION = "PromptTriggerCondition";
    public static final String TABLE_PROMPT_TRIGGER_INFORMATION = "PromptTriggerInformation";
    public static final String TABLE_PUSH_DATA = "PushData";
    public static final String TABLE_CONSENT = "Consent";
    public static final String TABLE_MEDIA_DATA = "MediaData";
    public static final String TABLE_RESPONSE_MEDIA_XREF = "ResponseMediaXRef";

    /**
     * Pak has 25 columns, and PakType and PakProperty also have 25 entries each. Index 10, for
     * example, pairs PakStartTime with INTEGER and " default -1". Adding a column means inserting
     * at the same index in all three arrays.
     */
    public static final String[] PakName = {
            "PakID",
            "PakTitle",
            "PakDescription",
            "SubCategoryIDs",
            "PakAvailability",
            "StartDate",
            "EndDate",
            "ClientName",
            "Organization",
            "StartupComplete",
            "PakStartTime",
            "ShowUISResponseRate",
            "ShowNISResponseRate",
            "DownloadNo",
            "StartUpEndTime",
            "PakDownloadTime",
            "DisableLocation",
            "ClientID",
            "DownloadStatus",
            "TotalImage",
            "TotalImageSize",
            "UserID",
            "AnonymousUserID",
            "DataCollectionType",
            "IsRTL"
    };
    /**
     * Every Pak column except PakTitle, PakDescription, SubCategoryIDs, PakAvailability,
     * ClientName and Organization is INTEGER. That includes StartDate and EndDate, which therefore
     * hold numbers rather than text.
     */
    public static final String[] PakType = {
            "INTEGER",
            "TEXT",
            "TEXT",
            "TEXT",
            "TEXT",
            "INTEGER",
            "INTEGER",
            "TEXT",
            "TEXT",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER"
    };
    /**
     * Each non-empty property starts with a space so it can follow the type directly, for example
     * INTEGER plus " default 1" for DownloadNo at index 13. An empty entry adds no constraint, so
     * SQLite stores NULL when an insert omits that column.
     */
    public static final String[] PakProperty = {
            " PRIMARY KEY",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            " default -1",
            " default 0",
            " default 0",
            " default 1",
            " default -1",
            " default -1",
            " default 0",
            " default 0",
            " default 1",
            " default 0",
            " default 0",
            " default 0",
            " default 0",
            " default 1",
            " default 0"
    };

    /**
     * SessionDef has 22 columns in each of its three arrays. PakID at index 1 holds the same value
     * as Pak's primary key, but no constraint enforces the link.
     */
    public static final String[] SessionDefName = {
            "SessionDefID",
            "PakID",
            "SessDefType",
            "SessDefName",
            "SessDefSeq",
            "SessLifeType",
            "SchedRangeFrom",
            "SchedRangeTo",
            "NotifResponseWin",
            "NotifRandSched",
            "NotifSchedID",
            "NotifSchedType",
            "StartDate",
            "EndDate",
            "CompletedInstance",
            "NISType",
            "TriggerType",
            "ResetSession",
            "IsSessionEnable",
            "YokedNISMaxDelay",
            "MinimumSpacingForResetSession",
            "LastResetTime"
    };
    /**
     * SessDefType, SessDefName, SessLifeType, NotifRandSched and NotifSchedType are TEXT. The
     * other 17 columns are INTEGER.
     */
    public static final String[] SessionDefType = {
            "INTEGER",
            "INTEGER",
            "TEXT",
            "TEXT",
            "INTEGER",
            "TEXT",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "TEXT",
            "INTEGER",
            "TEXT",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER"
    };
    /**
     * Only the last seven columns, NISType through LastResetTime, get defaults. NISType and
     * IsSessionEnable default to 1 and the rest to 0. Every earlier column except the key is NULL
     * when omitted.
     */
    public static final String[] SessionDefProperty = {
            " PRIMARY KEY",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            " default 1",
            " default 0",
            " default 0",
            " default 1",
            " default 0",
            " default 0",
            " default 0"
    };

    /**
     * Five INTEGER columns, keyed by BlokID. Random and LastPromptID have no defaults.
     */
    public static final String[] BlokName = {
            "BlokID",
            "PakID",
            "SetSize",
            "Random",
            "LastPromptID"
    };
    public static final String[] BlokType = {
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER"
    };
    public static final String[] BlokProperty = {
            " PRIMARY KEY",
            "",
            "",
            "",
            ""
    };

    /**
     * Join rows between SessionDef and Blok. All three properties are empty, so there is no
     * primary key or uniqueness rule. The schema accepts the same SessionDefID and BlokID pair
     * more than once.
     */
    public static final String[] SessionDefBlokName = {
            "SessionDefID",
            "BlokID",
            "BlokSeq"
    };
    public static final String[] SessionDefBlokType = {
            "INTEGER",
            "INTEGER",
            "INTEGER"
    };
    public static final String[] SessionDefBlokProperty = {
            "",
            "",
            ""
    };

    /**
     * Nine INTEGER columns keyed by SessDefTWPID. Apart from the key name, the only column that
     * differs from SessDefTimeWindowFixedName is index 6: day of week here, NSTWFDate there.
     */
    public static final String[] SessDefTimeWindowPatternName = {
            "SessDefTWPID",
            "SessionDefID",
            "SDTWStartTime",
            "SDTWEndTime",
            "NotifSessPerDay",
            "NotifRandSpacing",
            "STWPDayOfWk",
            "ReminderSpacing",
            "TotalReminder"
    };
    public static final String[] SessDefTimeWindowPatternType = {
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER"
    };
    public static final String[] SessDefTimeWindowPatternProperty = {
            " PRIMARY KEY",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            ""
    };

    /**
     * Same shape as the pattern table: nine INTEGER columns with a primary key at index 0 and no
     * defaults. Index 6 holds NSTWFDate instead of a day of week.
     */
    public static final String[] SessDefTimeWindowFixedName = {
            "SessDefTWFID",
            "SessionDefID",
            "SDTWStartTime",
            "SDTWEndTime",
            "NotifSessPerDay",
            "NotifRandSpacing",
            "NSTWFDate",
            "ReminderSpacing",
            "TotalReminder"
    };
    public static final String[] SessDefTimeWindowFixedType = {
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER"
    };
    public static final String[] SessDefTimeWindowFixedProperty = {
            " PRIMARY KEY",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            ""
    };

    /**
     * Seven INTEGER columns keyed by NSPatternID. NotifSchedID and SessionDefID are plain columns
     * with no foreign key constraint.
     */
    public static final String[] NotifSchedPatternName = {
            "NSPatternID",
            "NotifSchedID",
            "NSPDayOfWk",
            "NSPTime",
            "SessionDefID",
            "ReminderSpacing",
            "TotalReminder"
    };
    public static final String[] NotifSchedPatternType = {
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER"
    };
    public static final String[] NotifSchedPatternProperty = {
            " PRIMARY KEY",
            "",
            "",
            "",
            "",
            "",
            ""
    };

    /**
     * Six INTEGER columns keyed by NSFixedTimeID. NSFDateTime, at index 2, is numeric like the
     * other time columns in this schema.
     */
    public static final String[] NotifSchedFixedTimeName = {
            "NSFixedTimeID",
            "NotifSchedID",
            "NSFDateTime",
            "SessionDefID",
            "ReminderSpacing",
            "TotalReminder"
    };
    public static final String[] NotifSchedFixedTimeType = {
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER"
    };
    public static final String[] NotifSchedFixedTimeProperty = {
            " PRIMARY KEY",
            "",
            "",
            "",
            "",
            ""
    };

    /**
     * Prompt has 21 columns in each of its three arrays. SessDefType at index 16 is TEXT, matching
     * the TEXT type of the same-named column in SessionDef and Response.
     */
    public static final String[] PromptName = {
            "PromptID",
            "BlokID",
            "PromptType",
            "PromptSeq",
            "PromptText",
            "PromptImage",
            "RangeType",
            "RangeLoVal",
            "RangeHiVal",
            "RangeInterval",
            "RangeLoPrompt",
            "RangeHiPrompt",
            "RequireResponse",
            "BackDisabled",
            "PakID",
            "SessionDefID",
            "SessDefType",
            "ResponseOptionLimit",
            "PromptInstruction",
            "ShowNumericFeedback",
            "TriggerSession"
    };
    /**
     * TEXT is used for PromptText, PromptImage, RangeLoPrompt, RangeHiPrompt, SessDefType and
     * PromptInstruction. The rest are INTEGER.
     */
    public static final String[] PromptType = {
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "TEXT",
            "TEXT",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "TEXT",
            "TEXT",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "TEXT",
            "INTEGER",
            "TEXT",
            "INTEGER",
            "INTEGER"
    };
    /**
     * Only three defaults are set. ResponseOptionLimit (index 17) is 0, ShowNumericFeedback (index
     * 19) is 1 and TriggerSession (index 20) is 0.
     */
    public static final String[] PromptProperty = {
            " PRIMARY KEY",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            " default 0",
            "",
            " default 1",
            " default 0"
    };

    /**
     * Option is keyed by OptionID and carries the owning PromptID. Caption is the only TEXT
     * column.
     */
    public static final String[] OptionName = {
            "OptionID",
            "PromptID",
            "Caption",
            "OptionSeq",
            "OptionVal"
    };
    public static final String[] OptionType = {
            "INTEGER",
            "INTEGER",
            "TEXT",
            "INTEGER",
            "INTEGER"
    };
    public static final String[] OptionProperty = {
            " PRIMARY KEY",
            "",
            "",
            "",
            ""
    };

    /**
     * OptionBranch has no key and no constraints. Several rows may share an OptionID, each naming
     * a BranchPromptID and a BranchSeq.
     */
    public static final String[] OptionBranchName = {
            "OptionID",
            "BranchPromptID",
            "BranchSeq"
    };
    public static final String[] OptionBranchType = {
            "INTEGER",
            "INTEGER",
            "INTEGER"
    };
    public static final String[] OptionBranchProperty = {
            "",
            "",
            ""
    };

    /**
     * Response has 21 columns in each array. ResponseValue and SessDefType are TEXT, as are
     * GPSLatitude and GPSLongitude, which therefore hold coordinates as strings.
     */
    public static final String[] ResponseName = {
            "ResponseID",
            "PromptID",
            "PromptType",
            "ResponseValue",
            "TimeStamp",
            "ResponseLapse",
            "GPSLatitude",
            "GPSLongitude",
            "ServerResponseID",
            "PakID",
            "SessionDefID",
            "SessDefType",
            "SessionInstanceNo",
            "isSkipped",
            "DownloadNo",
            "PromptOrder",
            "NISInstanceNo",
            "UserID",
            "AppVersion",
            "OSVersion",
            "GMTOffset"
    };
    /**
     * Index 0 must stay INTEGER. SQLite accepts AUTOINCREMENT only on an INTEGER PRIMARY KEY, and
     * ResponseProperty puts it on that column.
     */
    public static final String[] ResponseType = {
            "INTEGER",
            "INTEGER",
            "TEXT",
            "TEXT",
            "INTEGER",
            "INTEGER",
            "TEXT",
            "TEXT",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "TEXT",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "TEXT",
            "TEXT",
            "INTEGER"
    };
    /**
     * " PRIMARY KEY autoincrement" makes SQLite assign ResponseID and never reuse a deleted id.
     * ServerResponseID defaults to -1, isSkipped to 0, DownloadNo to 1, NISInstanceNo and UserID
     * to 0, and GMTOffset to -1.
     */
    public static final String[] ResponseProperty = {
            " PRIMARY KEY autoincrement",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            " default -1",
            "",
            "",
            "",
            "",
            " default 0",
            " default 1",
            "",
            " default 0",
            " default 0",
            "",
            "",
            " default -1"
    };

    /**
     * SessionResponse has 15 columns and its own autoincrement ResponseID, separate from the
     * Response table's ResponseID.
     */
    public static final String[] SessionResponseName = {
            "ResponseID",
            "SessionDefID",
            "SessDefType",
            "SessionInstanceNo",
            "SessionInstanceStartTime",
            "ResponseLapse",
            "IsComplete",
            "ServerResponseID",
            "DownloadNo",
            "NISInstanceNo",
            "UserID",
            "AppVersion",
            "OSVersion",
            "GMTOffset",
            "SessionInstanceEndTime"
    };
    /**
     * SessDefType, AppVersion and OSVersion are TEXT. Both session instance times are INTEGER.
     */
    public static final String[] SessionResponseType = {
            "INTEGER",
            "INTEGER",
            "TEXT",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "TEXT",
            "TEXT",
            "INTEGER",
            "INTEGER"
    };
    /**
     * SessionInstanceNo defaults to 1, ServerResponseID and GMTOffset to -1, DownloadNo to 1, and
     * SessionInstanceEndTime to 0. Only SessDefType, AppVersion and OSVersion have neither a key
     * nor a default.
     */
    public static final String[] SessionResponseProperty = {
            " PRIMARY KEY autoincrement",
            "",
            "",
            " default 1",
            " default 0",
            " default 0",
            " default 0",
            " default -1",
            " default 1",
            " default 0",
            " default 0",
            "",
            "",
            " default -1",
            " default 0"
    };

    /**
     * Eight columns. Index 6 takes its name from LAST_LOGIN_TIME_TAG rather than from a literal.
     */
    public static final String[] UserName = {
            "UserID",
            "UserName",
            "UserEmail",
            "Password",
            "StayLoggedIn",
            "LoginType",
            LAST_LOGIN_TIME_TAG,
            "isPushRegistered"
    };
    public static final String[] UserType = {
            "INTEGER",
            "TEXT",
            "TEXT",
            "TEXT",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER"
    };
    /**
     * UserID is a plain INTEGER PRIMARY KEY without autoincrement, so SQLite supplies one when the
     * insert omits it. Only isPushRegistered has a default, 0.
     */
    public static final String[] UserProperty = {
            " PRIMARY KEY",
            "",
            "",
            "",
            "",
            "",
            "",
            " default 0"
    };

    /**
     * NISInfo has 20 columns. Index 3 is named by SCHEDULE_TIME_TAG, and NISReminderMap at index
     * 14 shares its name with a SessionReminder column.
     */
    public static final String[] NISInfoName = {
            "NISInfoID",
            "PakID",
            "SessionDefID",
            SCHEDULE_TIME_TAG,
            "isValid",
            "ServerResponseID",
            "DownloadNo",
            "NISInstanceNo",
            "ScheduledInOS",
            "UserID",
            "AppVersion",
            "OSVersion",
            "GMTOffset",
            "InsertTimeStamp",
            "NISReminderMap",
            "TriggerPromptID",
            "PushID",
            "FireNotificationID",
            "DayLightOffset",
            "NotificationStatus"
    };
    /**
     * Only AppVersion and OSVersion, at indexes 10 and 11, are TEXT. Every other column, including
     * ScheduleTime and InsertTimeStamp, is INTEGER.
     */
    public static final String[] NISInfoType = {
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "TEXT",
            "TEXT",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER"
    };
    /**
     * isValid, DownloadNo and NISInstanceNo default to 1. ServerResponseID, GMTOffset,
     * InsertTimeStamp and NISReminderMap default to -1. The remaining flag and id columns after
     * index 7 default to 0.
     */
    public static final String[] NISInfoProperty = {
            " PRIMARY KEY autoincrement",
            "",
            "",
            "",
            " default 1",
            " default -1",
            " default 1",
            " default 1",
            " default 0",
            " default 0",
            "",
            "",
            " default -1",
            " default -1",
            " default -1",
            " default 0",
            " default 0",
            " default 0",
            " default 0",
            " default 0"
    };

    /**
     * SessionReminder has 12 columns, all INTEGER. Index 2 comes from SCHEDULE_TIME_TAG, so it
     * renames together with NISInfo's column.
     */
    public static final String[] SessionReminderName = {
            "SessionReminderID",
            "NISReminderMap",
            SCHEDULE_TIME_TAG,
            "ReminderInstanceNo",
            "PakID",
            "isResponded",
            "GMTOffset",
            "ServerResponseID",
            "ScheduledInOS",
            "FireNotificationID",
            "DayLightOffset",
            "NotificationStatus"
    };
    public static final String[] SessionReminderType = {
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER"
    };
    /**
     * The lowercase keywords and doubled leading spaces make no difference in SQL. Keywords are
     * case-insensitive and extra whitespace is ignored, so "  default 0" behaves like " default
     * 0".
     */
    public static final String[] SessionReminderProperty = {
            " primary key autoincrement",
            "",
            "",
            "",
            "",
            "  default 0",
            "",
            "  default -1",
            "  default 0",
            "  default 0",
            "  default 0",
            "  default 0"
    };

    /**
     * Five INTEGER columns with an autoincrement key. ScheduleTime is a literal here, not
     * SCHEDULE_TIME_TAG.
     */
    public static final String[] TriggerTimedNISScheduleFixedName = {
            "TriggerTimedNISScheduleFixedID",
            "SessionDefID",
            "ScheduleTime",
            "ReminderSpacing",
            "TotalReminder"
    };
    public static final String[] TriggerTimedNISScheduleFixedType = {
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER"
    };
    public static final String[] TriggerTimedNISScheduleFixedProperty = {
            " primary key autoincrement",
            "",
            "",
            "",
            ""
    };

    /**
     * Eight INTEGER columns. A start and end time replace the single ScheduleTime of the fixed
     * variant, along with the same per-day count, spacing and reminder fields used by the
     * time-window tables.
     */
    public static final String[] TriggerTimedNISScheduleRandomName = {
            "TriggerTimedNISScheduleRandomID",
            "SessionDefID",
            "ScheduleStartTime",
            "ScheduleEndTime",
            "NotifSessPerDay",
            "NotifRandSpacing",
            "ReminderSpacing",
            "TotalReminder"
    };
    public static final String[] TriggerTimedNISScheduleRandomType = {
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER"
    };
    public static final String[] TriggerTimedNISScheduleRandomProperty = {
            " primary key autoincrement",
            "",
            "",
            "",
            "",
            "",
            "",
            ""
    };

    /**
     * Each condition row points at a PromptTriggerInformation row through
     * PromptTriggerInformationID. ValueFrom and ValueTo are INTEGER bounds.
     */
    public static final String[] PromptTriggerConditionName = {
            "PromptTriggerConditionID",
            "PromptTriggerInformationID",
            "TriggerCondition",
            "ValueFrom",
            "ValueTo"
    };
    public static final String[] PromptTriggerConditionType = {
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER"
    };
    public static final String[] PromptTriggerConditionProperty = {
            " primary key autoincrement",
            "",
            "",
            "",
            ""
    };

    /**
     * Four INTEGER columns linking a PromptID and SessionDefID to a TriggerYokeUser value, with an
     * autoincrement key that condition rows refer to.
     */
    public static final String[] PromptTriggerInformationName = {
            "PromptTriggerInformationID",
            "PromptID",
            "SessionDefID",
            "TriggerYokeUser"
    };
    public static final String[] PromptTriggerInformationType = {
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER"
    };
    public static final String[] PromptTriggerInformationProperty = {
            " primary key autoincrement",
            "",
            "",
            ""
    };

    /**
     * PushData has 14 columns. Response is the only TEXT column, and every time and offset is
     * INTEGER.
     */
    public static final String[] PushDataName = {
            "PushID",
            "PushInformationID",
            "UserID",
            "PakID",
            "SessionDefID",
            "PromptID",
            "Response",
            "ResponseTime",
            "ResponseTimeOffset",
            "ReceiveTime",
            "ReceiveTimeOffset",
            "IsPushReceived",
            "ServerResponseID",
            "DownloadNo"
    };
    public static final String[] PushDataType = {
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "TEXT",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER",
            "INTEGER"
    };
    /**
     * Only the last two columns have defaults: ServerResponseID is -1 and DownloadNo is 0.
     */
    public static final String[] PushDataProperty = {
            " primary key autoincrement",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            " default -1",
            " default 0"
    };

    /**
     * Seven columns keyed by an autoincrement ConsentPromptID. ConsentBody and the two label
     * columns are TEXT.
     */
    public static final String[] ConsentName = {
            "ConsentPromptID",
            "PromptID",
            "ConsentBody",
            "ConsentPromptType",
            "RequestParticipantName",
            "RequestParticipantNameLabel",
            "AcknowledgmentLabel"
    };
    public static final String[] ConsentType = {
            "INTEGER",
            "INTEGER",
            "TEXT",
            "INTEGER",
            "INTEGER",
            "TEXT",
            "TEXT"
    };
    public static final String[] ConsentProperty = {
            " primary key autoincrement",
            "",
            "",
            "",
            "",
            "",
            ""
    };

    /**
     * MediaData has 11 columns. MediaType, MediaPath, MediaName, MediaExtension and MediaSource
     * are TEXT, and both dates are INTEGER.
     */
    public static final String[] MediaDataName = {
            "MediaID",
            "MediaType",
            "MediaPath",
            "MediaName",
            "MediaExtension",
            "MediaCreateDate",
            "MediaImportDate",
            "MediaSource",
            "MediaNo",
            "ServerResponseID",
            "MediaUploadTry"
    };
    public static final String[] MediaDataType = {
            "INTEGER",
            "TEXT",
            "TEXT",
            "TEXT",
            "TEXT",
            "INTEGER",
            "INTEGER",
            "TEXT",
            "INTEGER",
            "INTEGER",
            "INTEGER"
    };
    /**
     * Only MediaUploadTry, the last column, has a default, 0. ServerResponseID here has none,
     * unlike in Response.
     */
    public static final String[] MediaDataProperty = {
            " primary key autoincrement",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            " default 0"
    };

    /**
     * Cross-reference rows linking a ResponseID to a MediaID. Neither column is a key on its own.
     */
    public static final String[] ResponseMediaXRefName = {
            "ResponseID",
            "MediaID"
    };
    public static final String[] ResponseMediaXRefType = {
            "INTEGER",
            "INTEGER"
    };
    /**
     * The second entry starts with " , ", which closes the MediaID column and adds a table-level
     * UNIQUE constraint. SQLite requires table constraints after every column definition, so this
     * text must stay on the last column. With ON CONFLICT REPLACE, inserting an existing
     * ResponseID and MediaID pair replaces the old row instead of failing.
     */
    public static final String[] ResponseMediaXRefProperty = {
            "",
            " , UNIQUE(ResponseID, MediaID) ON CONFLICT REPLACE"
    };

    /**
     * Fixes the table order used by all four aggregates. There are 24 entries, from Pak at index 0
     * to ResponseMediaXRef at index 23. A new table must be inserted at the same index in this
     * array and in TABLE_ITEM, TABLE_TYPE and TABLE_PROPERTY.
     */
    public static String[] TABLE_NAMES = {
            TABLE_PAK,
            TABLE_SESSION_DEF,
            TABLE_BLOK,
            TABLE_SESSION_DEF_BLOK,
            TABLE_SESS_DEF_TIME_WINDOW_PATTERN,
            TABLE_SESS_DEF_TIME_WINDOW_FIXED,
            TABLE_NOTIF_SCHED_PATTERN,
            TABLE_NOTIF_SCHED_FIXED_TIME,
            TABLE_PROMPT,
            TABLE_OPTION,
            TABLE_OPTION_BRANCE,
            TABLE_RESPONSE,
            TABLE_SESSION_RESPONSE,
            TABLE_USER,
            TABLE_NIS_INFO,
            TABLE_SESSION_REMINDER,
            TABLE_TRIGGER_TIMED_NIS_SCHEDULE_FIXED,
            TABLE_TRIGGER_TIMED_NIS_SCHEDULE_RANDOM,
            TABLE_PROMPT_TRIGGER_CONDITION,
            TABLE_PROMPT_TRIGGER_INFORMATION,
            TABLE_PUSH_DATA,
            TABLE_CONSENT,
            TABLE_MEDIA_DATA,
            TABLE_RESPONSE_MEDIA_XREF
    };
    /**
     * Column-name arrays in the same 24-entry order as TABLE_NAMES. TABLE_ITEM[13] is UserName,
     * for example, because TABLE_NAMES[13] is TABLE_USER.
     */
    public static String[][] TABLE_ITEM = {
            PakName,
            SessionDefName,
            BlokName,
            SessionDefBlokName,
            SessDefTimeWindowPatternName,
            SessDefTimeWindowFixedName,
            NotifSchedPatternName,
            NotifSchedFixedTimeName,
            PromptName,
            OptionName,
            OptionBranchName,
            ResponseName,
            SessionResponseName,
            UserName,
            NISInfoName,
            SessionReminderName,
            TriggerTimedNISScheduleFixedName,
            TriggerTimedNISScheduleRandomName,
            PromptTriggerConditionName,
            PromptTriggerInformationName,
            PushDataName,
            ConsentName,
            MediaDataName,
            ResponseMediaXRefName
    };

    /**
     * Type arrays in the same order. Each TABLE_TYPE[i] must have as many entries as
     * TABLE_ITEM[i], or columns pair with the wrong type.
     */
    public static String[][] TABLE_TYPE = {
            PakType,
            SessionDefType,
            BlokType,
            SessionDefBlokType,
            SessDefTimeWindowPatternType,
            SessDefTimeWindowFixedType,
            NotifSchedPatternType,
            NotifSchedFixedTimeType,
            PromptType,
            OptionType,
            OptionBranchType,
            ResponseType,
            SessionResponseType,
            UserType,
            NISInfoType,
            SessionReminderType,
            TriggerTimedNISScheduleFixedType,
            TriggerTimedNISScheduleRandomType,
            PromptTriggerConditionType,
            PromptTriggerInformationType,
            PushDataType,
            ConsentType,
            MediaDataType,
            ResponseMediaXRefType
    };
    /**
     * Property arrays in the same order. TABLE_PROPERTY[23][1] carries the UNIQUE table
     * constraint, so ResponseMediaXRef's column order matters as well as its table index.
     */
    public static String[][] TABLE_PROPERTY = {
            PakProperty,
            SessionDefProperty,
            BlokProperty,
            SessionDefBlokProperty,
            SessDefTimeWindowPatternProperty,
            SessDefTimeWindowFixedProperty,
            NotifSchedPatternProperty,
            NotifSchedFixedTimeProperty,
            PromptProperty,
            OptionProperty,
            OptionBranchProperty,
            ResponseProperty,
            SessionResponseProperty,
            UserProperty,
            NISInfoProperty,
            SessionReminderProperty,
            TriggerTimedNISScheduleFixedProperty,
            TriggerTimedNISScheduleRandomProperty,
            PromptTriggerConditionProperty,
            PromptTriggerInformationProperty,
            PushDataProperty,
            ConsentProperty,
            MediaDataProperty,
            ResponseMediaXRefProperty
    };
}
