/*
 * Holds one weekly-pattern time-window record tied to a session definition and renders a list of
 * such records as comma-separated SQL value tuples. Every field is an int, so values are written
 * bare with no quoting or escaping. The layout matches the fixed-window item except that
 * STWPDayOfWk takes the seventh column. The constructor sets seven fields, leaving ReminderSpacing
 * and TotalReminder at 0 unless their setters run.
 */
package com.alrozo.reallife_exp.model;

import java.util.List;

public class SessDefTimeWindowPatternItem {
    /**
     * Reads only its argument, not this instance, and returns null for a null or empty list.
     * Otherwise each tuple holds nine values in this order: SessDefTWPID, SessionDefID,
     * SDTWStartTime, SDTWEndTime, NotifSessPerDay, NotifRandSpacing, STWPDayOfWk, ReminderSpacing,
     * TotalReminder. Two items give "(a, ..., i ),(a, ..., i )"; separator becomes empty when i
     * equals size - 1, so no comma follows the last tuple.
     */
    public String getBunchInsertionIntoTableValue(List<SessDefTimeWindowPatternItem> list) {
        String separator = ",";
        if (!(list == null || list.size() <= 0)) {
            int i = 0;
            String values = "";
            while (i < list.size()) {
                SessDefTimeWindowPatternItem sessDefTimeWindowPatternItem = list.get(i);
                if (i == list.size() - 1) {
                    separator = "";
                }
                String openParen = "(";
                values = values + openParen + sessDefTimeWindowPatternItem.getSessDefTWPID() + ", " + sessDefTimeWindowPatternItem.getSessionDefID() + ", " + sessDefTimeWindowPatternItem.getSDTWStartTime() + ", " + sessDefTimeWindowPatternItem.getSDTWEndTime() + ", " + sessDefTimeWindowPatternItem.getNotifSessPerDay() + ", " + sessDefTimeWindowPatternItem.getNotifRandSpacing() + ", " + sessDefTimeWindowPatternItem.getSTWPDayOfWk() + ", " + sessDefTimeWindowPatternItem.getReminderSpacing() + ", " + sessDefTimeWindowPatternItem.getTotalReminder() + " )" + separator;
                i++;
            }
            return values;
        }
        return null;
    }

    public int getNotifRandSpacing() {
        return NotifRandSpacing;
    }

    public int getNotifSessPerDay() {
        return NotifSessPerDay;
    }

    public int getReminderSpacing() {
        return ReminderSpacing;
    }

    public int getSDTWEndTime() {
        return SDTWEndTime;
    }

    public int getSDTWStartTime() {
        return SDTWStartTime;
    }

    public int getSTWPDayOfWk() {
        return STWPDayOfWk;
    }

    public int getSessDefTWPID() {
        return SessDefTWPID;
    }

    public int getSessionDefID() {
        return SessionDefID;
    }

    public int getTotalReminder() {
        return TotalReminder;
    }

    public void setNotifRandSpacing(int notifRandSpacing) {
        NotifRandSpacing = notifRandSpacing;
    }

    public void setNotifSessPerDay(int notifSessPerDay) {
        NotifSessPerDay = notifSessPerDay;
    }

    public void setReminderSpacing(int reminderSpacing) {
        ReminderSpacing = reminderSpacing;
    }

    public void setSDTWEndTime(int sdtwEndTime) {
        SDTWEndTime = sdtwEndTime;
    }

    public void setSDTWStartTime(int sdtwStartTime) {
        SDTWStartTime = sdtwStartTime;
    }

    public void setSTWPDayOfWk(int stwpDayOfWk) {
        STWPDayOfWk = stwpDayOfWk;
    }

    public void setSessDefTWPID(int sessDefTWPID) {
        SessDefTWPID = sessDefTWPID;
    }

    public void setSessionDefID(int sessionDefID) {
        SessionDefID = sessionDefID;
    }

    public void setTotalReminder(int totalReminder) {
        TotalReminder = totalReminder;
    }

    private int NotifRandSpacing;

    private int NotifSessPerDay;

    private int ReminderSpacing;

    private int SDTWEndTime;

    private int SDTWStartTime;

    private int STWPDayOfWk;

    private int SessDefTWPID;

    private int SessionDefID;

    private int TotalReminder;

    /**
     * Sets everything except ReminderSpacing and TotalReminder, which stay 0 until set. The seven
     * parameters line up, in order, with the first seven columns of the list insertion.
     */
    public SessDefTimeWindowPatternItem(int sessDefTWPID, int sessionDefID, int sdtwStartTime, int sdtwEndTime, int notifSessPerDay, int notifRandSpacing, int stwpDayOfWk) {
        SessDefTWPID = sessDefTWPID;
        SessionDefID = sessionDefID;
        SDTWStartTime = sdtwStartTime;
        SDTWEndTime = sdtwEndTime;
        NotifSessPerDay = notifSessPerDay;
        NotifRandSpacing = notifRandSpacing;
        STWPDayOfWk = stwpDayOfWk;
    }
}
