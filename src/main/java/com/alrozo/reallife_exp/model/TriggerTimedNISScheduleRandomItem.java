/*
 * Represents one random-window schedule row and formats a list of such rows as SQL value tuples
 * for a multi-row insert. All eight fields are public and each also has a getter and setter. The
 * single constructor fills all eight in the same order the formatting method writes them.
 * getBunchInsertionIntoTableValue formats only its argument, reading each item through its
 * getters, and never uses the instance it is called on.
 */
package com.alrozo.reallife_exp.model;

import java.util.List;

public class TriggerTimedNISScheduleRandomItem {
    public int NotifRandSpacing;

    public int NotifSessPerDay;

    public int ReminderSpacing;

    public int ScheduleEndTime;

    public int ScheduleStartTime;

    public int SessionDefID;

    public int TotalReminder;

    public int TriggerTimedNISScheduleRandomID;

    public TriggerTimedNISScheduleRandomItem(int triggerTimedNISScheduleRandomID, int sessionDefID, int scheduleStartTime, int scheduleEndTime, int notifSessPerDay, int notifRandSpacing, int reminderSpacing, int totalReminder) {
        TriggerTimedNISScheduleRandomID = triggerTimedNISScheduleRandomID;
        SessionDefID = sessionDefID;
        ScheduleStartTime = scheduleStartTime;
        ScheduleEndTime = scheduleEndTime;
        NotifSessPerDay = notifSessPerDay;
        NotifRandSpacing = notifRandSpacing;
        ReminderSpacing = reminderSpacing;
        TotalReminder = totalReminder;
    }

    /**
     * Returns null for a null or empty list; otherwise it concatenates one tuple per item, in list
     * order.
     */
    public String getBunchInsertionIntoTableValue(List<TriggerTimedNISScheduleRandomItem> arrTriggerTimedNISScheduleRandomItems) {

        if(arrTriggerTimedNISScheduleRandomItems != null && arrTriggerTimedNISScheduleRandomItems.size() > 0) {
            String strValue = "";
            String strCommaChar = ",";
            for (int i = 0; i < arrTriggerTimedNISScheduleRandomItems.size(); i++) {
                TriggerTimedNISScheduleRandomItem item = arrTriggerTimedNISScheduleRandomItems.get(i);

                // The separator is dropped only for the final item, so two items give (...),(...)
                // with no trailing comma.
                if (i == arrTriggerTimedNISScheduleRandomItems.size() - 1) {
                    strCommaChar = "";
                }


                // Emits eight unquoted integers in constructor order: ID, session definition,
                // start, end, sessions per day, random spacing, reminder spacing, total reminders.
                // An item built as (2, 7, 480, 1200, 3, 60, 15, 2) becomes (2, 7, 480, 1200, 3,
                // 60, 15, 2 ). Values are written exactly as stored, with no check between start
                // and end or against the spacing.
                strValue += "(" +
                        item.getTriggerTimedNISScheduleRandomID() + ", " +
                        item.getSessionDefID() + ", " +
                        item.getScheduleStartTime() + ", " +
                        item.getScheduleEndTime() + ", " +
                        item.getNotifSessPerDay() + ", " +
                        item.getNotifRandSpacing() + ", " +
                        item.getReminderSpacing() + ", " +
                        item.getTotalReminder() +" )" +
                        strCommaChar;
            }
            return strValue;
        }else {
            return null;
        }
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

    public int getScheduleEndTime() {
        return ScheduleEndTime;
    }

    public int getScheduleStartTime() {
        return ScheduleStartTime;
    }

    public int getSessionDefID() {
        return SessionDefID;
    }

    public int getTotalReminder() {
        return TotalReminder;
    }

    public int getTriggerTimedNISScheduleRandomID() {
        return TriggerTimedNISScheduleRandomID;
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

    public void setScheduleEndTime(int scheduleEndTime) {
        ScheduleEndTime = scheduleEndTime;
    }

    public void setScheduleStartTime(int scheduleStartTime) {
        ScheduleStartTime = scheduleStartTime;
    }

    public void setSessionDefID(int sessionDefID) {
        SessionDefID = sessionDefID;
    }

    public void setTotalReminder(int totalReminder) {
        TotalReminder = totalReminder;
    }

    public void setTriggerTimedNISScheduleRandomID(int triggerTimedNISScheduleRandomID) {
        TriggerTimedNISScheduleRandomID = triggerTimedNISScheduleRandomID;
    }
}
