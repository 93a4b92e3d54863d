/*
 * Represents one fixed-time schedule row and formats a list of such rows as SQL value tuples for a
 * multi-row insert. The fields are public and also have accessors. The formatting method reads
 * each item through its getters and ignores the instance it is called on.
 */
package com.alrozo.reallife_exp.model;

import java.util.List;

public class TriggerTimedNISScheduleFixedItem {

    public int ReminderSpacing;

    public int ScheduleTime;

    public int SessionDefID;

    public int TotalReminder;

    public int TriggerTimedNISScheduleFixedID;

    /**
     * Arguments arrive in the same order the insertion tuple emits them: ID, session definition,
     * schedule time, reminder spacing, total reminders.
     */
    public TriggerTimedNISScheduleFixedItem(int triggerTimedNISScheduleFixedID, int sessionDefID, int scheduleTime, int reminderSpacing, int totalReminder) {

        TriggerTimedNISScheduleFixedID = triggerTimedNISScheduleFixedID;
        SessionDefID = sessionDefID;
        ScheduleTime = scheduleTime;
        ReminderSpacing = reminderSpacing;
        TotalReminder = totalReminder;

    }

    public String getBunchInsertionIntoTableValue(List<TriggerTimedNISScheduleFixedItem> arrTriggerTimedNISScheduleFixedItems) {

        // Null or empty input returns null, not an empty string.
        if(arrTriggerTimedNISScheduleFixedItems != null && arrTriggerTimedNISScheduleFixedItems.size() > 0) {
            String strValue = "";
            String strCommaChar = ",";
            for (int i = 0; i < arrTriggerTimedNISScheduleFixedItems.size(); i++) {
                TriggerTimedNISScheduleFixedItem item = arrTriggerTimedNISScheduleFixedItems.get(i);

                // Only the last tuple loses its trailing comma, so items are joined by a comma
                // with no space.
                if (i == arrTriggerTimedNISScheduleFixedItems.size() - 1) {
                    strCommaChar = "";
                }


                // Each tuple holds five unquoted integers. For example, an item built as (1, 4,
                // 900, 10, 3) becomes (1, 4, 900, 10, 3 ), followed by a comma unless it is last.
                strValue += "(" +
                        item.getTriggerTimedNISScheduleFixedID() + ", " +
                        item.getSessionDefID() + ", " +
                        item.getScheduleTime() + ", " +
                        item.getReminderSpacing() + ", " +
                        item.getTotalReminder() +" )" +
                        strCommaChar;
            }
            return strValue;
        }else {
            return null;
        }
    }




    public int getReminderSpacing() {
        return ReminderSpacing;
    }

    public int getScheduleTime() {
        return ScheduleTime;
    }

    public int getSessionDefID() {
        return SessionDefID;
    }

    public int getTotalReminder() {
        return TotalReminder;
    }

    public int getTriggerTimedNISScheduleFixedID() {
        return TriggerTimedNISScheduleFixedID;
    }

    public void setReminderSpacing(int reminderSpacing) {
        ReminderSpacing = reminderSpacing;
    }

    public void setScheduleTime(int scheduleTime) {
        ScheduleTime = scheduleTime;
    }

    public void setSessionDefID(int sessionDefID) {
        SessionDefID = sessionDefID;
    }

    public void setTotalReminder(int totalReminder) {
        TotalReminder = totalReminder;
    }

    public void setTriggerTimedNISScheduleFixedID(int triggerTimedNISScheduleFixedID) {
        TriggerTimedNISScheduleFixedID = triggerTimedNISScheduleFixedID;
    }
}
