/*
 * Holds one fixed-time entry of a notification schedule: its id, schedule id, date-time, session
 * definition id, reminder spacing and reminder count. It also formats a list of entries as value
 * tuples for a multi-row insert. The constructor leaves both reminder fields at 0, so they must be
 * set before formatting if other values are wanted in the output.
 */
package com.alrozo.reallife_exp.model;

import java.util.List;

public class NotifSchedFixedTimeItem {
	private int NSFixedTimeID;
	private int NotifSchedID;
	private int NSFDateTime;
	private int SessionDefID;
	/**
	 * Not a constructor parameter; it stays 0 until setReminderSpacing is called.
	 */
	private int ReminderSpacing;
	/**
	 * Not a constructor parameter; it stays 0 until setTotalReminder is called.
	 */
	private int TotalReminder;
	public NotifSchedFixedTimeItem(int nSFixedTimeID, int notifSchedID,
			int nSFDateTime, int sessionDefID) {
		super();
		NSFixedTimeID = nSFixedTimeID;
		NotifSchedID = notifSchedID;
		NSFDateTime = nSFDateTime;
		SessionDefID = sessionDefID;
	}
	
	/**
	 * Uses only the list argument. Each item becomes "(NSFixedTimeID, NotifSchedID, NSFDateTime,
	 * SessionDefID, ReminderSpacing, TotalReminder )", e.g. "(5, 2, 1000, 7, 0, 0 )" for an item
	 * set only by the constructor. Tuples are joined by commas with none after the last. All
	 * values are ints, so none are quoted. A null or empty list returns null.
	 */
	public String getBunchInsertionIntoTableValue(
			List<NotifSchedFixedTimeItem> swSessionNotifSchedFixedTimeList) {
		if (swSessionNotifSchedFixedTimeList != null && swSessionNotifSchedFixedTimeList.size() > 0) {
			String returnValues = "";
			String terminateCharacter = ",";
			for (int i = 0; i < swSessionNotifSchedFixedTimeList.size(); i++) {
				NotifSchedFixedTimeItem swNotifSchedFixedTimeItem = swSessionNotifSchedFixedTimeList.get(i);
				// The separator is cleared on the last item so the result ends with ")" and not
				// ",".
				if (i == swSessionNotifSchedFixedTimeList.size() - 1) {
					terminateCharacter = "";
				}
				returnValues = returnValues
						+ "("
						+ swNotifSchedFixedTimeItem.getNSFixedTimeID()
						+ ", "
						+ swNotifSchedFixedTimeItem.getNotifSchedID()
						+ ", "
						+ swNotifSchedFixedTimeItem.getNSFDateTime()
						+ ", "
						+ swNotifSchedFixedTimeItem.getSessionDefID()
						+ ", "
						+ swNotifSchedFixedTimeItem.getReminderSpacing()
						+ ", "
						+ swNotifSchedFixedTimeItem.getTotalReminder()
						+" )"+ terminateCharacter;
			}
			return returnValues;
		} else
			return null;
	}

	public int getNSFDateTime() {
		return NSFDateTime;
	}

	public int getNSFixedTimeID() {

		return NSFixedTimeID;
	}

	public int getNotifSchedID() {
		return NotifSchedID;
	}

	public int getReminderSpacing() {
		return ReminderSpacing;
	}

	public int getSessionDefID() {
		return SessionDefID;
	}

	public int getTotalReminder() {
		return TotalReminder;
	}

	public void setNSFDateTime(int nSFDateTime) {
		NSFDateTime = nSFDateTime;
	}

	public void setNSFixedTimeID(int nSFixedTimeID) {
		NSFixedTimeID = nSFixedTimeID;
	}

	public void setNotifSchedID(int notifSchedID) {
		NotifSchedID = notifSchedID;
	}

	public void setReminderSpacing(int reminderSpacing) {
		ReminderSpacing = reminderSpacing;
	}

	public void setSessionDefID(int sessionDefID) {
		SessionDefID = sessionDefID;
	}

	public void setTotalReminder(int totalReminder) {
		TotalReminder = totalReminder;
	}

}
