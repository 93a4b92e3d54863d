/*
 * Holds one reminder record as plain mutable state. It has fifteen private fields, each with its
 * own getter and setter, and only the implicit default constructor. Every int therefore starts at
 * 0 and both Strings start null until a setter runs. Nothing here validates or converts values, so
 * each getter returns exactly what its setter last stored.
 */
package com.alrozo.reallife_exp.model;

public class SessionReminderItem {
    private int SessionReminderID;
    private int SessionDefID;
    private int NISInstanceNo;
    private int NotificationStatus;
    private int PakID;
    /**
     * Stored as an int rather than a long, so a caller must narrow any larger time value before
     * passing it to the setter.
     */
    private int ScheduleTime;
    private int ScheduledInOS;
    private int UserID;
    private int ReminderInstanceNo;
    private String AppVersion;
    private String OSVersion;
    private int GMTOffset;
    private int DayLightOffset;
    private int DownloadNo;
    private int isResponded;

    public String getAppVersion() {
        return AppVersion;
    }

    public int getDayLightOffset() {
        return DayLightOffset;
    }

    public int getDownloadNo() {
        return DownloadNo;
    }

    public int getGMTOffset() {
        return GMTOffset;
    }

    public int getIsResponded() {
        return isResponded;
    }

    public int getNISInstanceNo() {
        return NISInstanceNo;
    }

    public int getNotificationStatus() {
        return NotificationStatus;
    }

    public String getOSVersion() {
        return OSVersion;
    }

    public int getPakID() {
        return PakID;
    }

    public int getReminderInstanceNo() {
        return ReminderInstanceNo;
    }

    public int getScheduleTime() {
        return ScheduleTime;
    }

    public int getScheduledInOS() {
        return ScheduledInOS;
    }

    public int getSessionDefID() {
        return SessionDefID;
    }

    public int getSessionReminderID() {
        return SessionReminderID;
    }

    public int getUserID() {
        return UserID;
    }

    public void setAppVersion(String appVersion) {
        AppVersion = appVersion;
    }

    public void setDayLightOffset(int dayLightOffset) {
        DayLightOffset = dayLightOffset;
    }

    public void setDownloadNo(int downloadNo) {
        DownloadNo = downloadNo;
    }

    /**
     * The parameter has the same name as the field, so the this. qualifier is what makes the
     * assignment reach the field. Without it, the parameter would be assigned to itself and the
     * field would stay 0.
     */
    public void setGMTOffset(int GMTOffset) {
        this.GMTOffset = GMTOffset;
    }

    public void setIsResponded(int isResponded) {
        this.isResponded = isResponded;
    }

    /**
     * This has the same name shadowing as setGMTOffset, and dropping this. would leave the field
     * untouched; setIsResponded and setOSVersion rely on it the same way.
     */
    public void setNISInstanceNo(int NISInstanceNo) {
        this.NISInstanceNo = NISInstanceNo;
    }

    public void setNotificationStatus(int notificationStatus) {
        NotificationStatus = notificationStatus;
    }

    public void setOSVersion(String OSVersion) {
        this.OSVersion = OSVersion;
    }

    public void setPakID(int pakID) {
        PakID = pakID;
    }

    public void setReminderInstanceNo(int reminderInstanceNo) {
        ReminderInstanceNo = reminderInstanceNo;
    }

    public void setScheduleTime(int scheduleTime) {
        ScheduleTime = scheduleTime;
    }

    public void setScheduledInOS(int scheduledInOS) {
        ScheduledInOS = scheduledInOS;
    }

    public void setSessionDefID(int sessionDefID) {
        SessionDefID = sessionDefID;
    }

    public void setSessionReminderID(int sessionReminderID) {
        SessionReminderID = sessionReminderID;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }


}
