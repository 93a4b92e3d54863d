/*
 * Holds one fixed time-window record tied to a session definition and renders a list of such
 * records as comma-separated SQL value tuples. Every field is an int, so values are written bare
 * with no quoting or escaping. The constructor sets seven fields; ReminderSpacing and
 * TotalReminder come only from their setters and otherwise are written as 0.
 */
package com.alrozo.reallife_exp.model;

import java.util.List;

public class SessDefTimeWindowFixedItem {
    /**
     * Reads only its argument, not this instance, and returns null for a null or empty list.
     * Otherwise each tuple holds nine values in this order: SessDefTWFID, SessionDefID,
     * SDTWStartTime, SDTWEndTime, NotifSessPerDay, NotifRandSpacing, NSTWFDate, ReminderSpacing,
     * TotalReminder. Two items give "(a, ..., i ),(a, ..., i )"; the comma is dropped after the
     * last tuple because separator is cleared when i equals size - 1.
     */
    public String getBunchInsertionIntoTableValue(List<SessDefTimeWindowFixedItem> list) {
        String separator = ",";
        if (!(list == null || list.size() <= 0)) {
            int i = 0;
            String values = "";
            while (i < list.size()) {
                SessDefTimeWindowFixedItem sessDefTimeWindowFixedItem = list.get(i);
                if (i == list.size() - 1) {
                    separator = "";
                }
                String openParen = "(";
                values = values + openParen + sessDefTimeWindowFixedItem.getSessDefTWFID() + ", " + sessDefTimeWindowFixedItem.getSessionDefID() + ", " + sessDefTimeWindowFixedItem.getSDTWStartTime() + ", " + sessDefTimeWindowFixedItem.getSDTWEndTime() + ", " + sessDefTimeWindowFixedItem.getNotifSessPerDay() + ", " + sessDefTimeWindowFixedItem.getNotifRandSpacing() + ", " + sessDefTimeWindowFixedItem.getNSTWFDate() + ", " + sessDefTimeWindowFixedItem.getReminderSpacing() + ", " + sessDefTimeWindowFixedItem.getTotalReminder() + " )" + separator;
                i++;
            }
            return values;
        }
        return null;
    }

    public int getNSTWFDate() {
        return NSTWFDate;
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

    public int getSessDefTWFID() {
        return SessDefTWFID;
    }

    public int getSessionDefID() {
        return SessionDefID;
    }

    public int getTotalReminder() {
        return TotalReminder;
    }

    public void setNSTWFDate(int nstwfDate) {
        NSTWFDate = nstwfDate;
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

    public void setSessDefTWFID(int sessDefTWFID) {
        SessDefTWFID = sessDefTWFID;
    }

    public void setSessionDefID(int sessionDefID) {
        SessionDefID = sessionDefID;
    }

    public void setTotalReminder(int totalReminder) {
        TotalReminder = totalReminder;
    }

    private int NSTWFDate;

    private int NotifRandSpacing;

    private int NotifSessPerDay;

    private int ReminderSpacing;

    private int SDTWEndTime;

    private int SDTWStartTime;

    private int SessDefTWFID;

    private int SessionDefID;

    private int TotalReminder;

    /**
     * Sets everything except ReminderSpacing and TotalReminder, which stay 0 until their setters
     * run. The seven parameters match, in order, the first seven columns the list insertion
     * writes.
     */
    public SessDefTimeWindowFixedItem(int sessDefTWFID, int sessionDefID, int sdtwStartTime, int sdtwEndTime, int notifSessPerDay, int notifRandSpacing, int nstwfDate) {
        SessDefTWFID = sessDefTWFID;
        SessionDefID = sessionDefID;
        SDTWStartTime = sdtwStartTime;
        SDTWEndTime = sdtwEndTime;
        NotifSessPerDay = notifSessPerDay;
        NotifRandSpacing = notifRandSpacing;
        NSTWFDate = nstwfDate;
    }
}
