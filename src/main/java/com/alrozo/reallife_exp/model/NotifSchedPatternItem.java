/*
 * Holds one weekly-pattern entry of a notification schedule: its id, schedule id, day of week,
 * time, session definition id, reminder spacing and reminder count. It also formats a list of
 * entries as value tuples for a multi-row insert. As in the fixed-time entry, the constructor
 * leaves ReminderSpacing and TotalReminder at 0 until their setters run.
 */
package com.alrozo.reallife_exp.model;

import java.util.List;

public class NotifSchedPatternItem {
	private int NSPatternID;
	private int NotifSchedID;
	private int NSPDayOfWk;
	private int NSPTime;
	private int SessionDefID;
	/**
	 * Not a constructor parameter; it and TotalReminder stay 0 unless set, and are written to the
	 * insert text as 0.
	 */
	private int ReminderSpacing;
	private int TotalReminder;

	/**
	 * Takes five of the seven fields, in declared order; the reminder fields are set separately.
	 */
	public NotifSchedPatternItem(int nSPatternID, int notifSchedID,
			int nSPDayOfWk, int nSPTime, int sessionDefID) {
		super();
		NSPatternID = nSPatternID;
		NotifSchedID = notifSchedID;
		NSPDayOfWk = nSPDayOfWk;
		NSPTime = nSPTime;
		SessionDefID = sessionDefID;
	}
	/**
	 * Uses only the list argument. Each item becomes "(NSPatternID, NotifSchedID, NSPDayOfWk,
	 * NSPTime, SessionDefID, ReminderSpacing, TotalReminder )", e.g. "(3, 2, 1, 540, 7, 0, 0 )",
	 * with commas between tuples and none after the last. All values are ints and are written
	 * unquoted. A null or empty list returns null, not an empty string.
	 */
	public String getBunchInsertionIntoTableValue(List<NotifSchedPatternItem> swSessionNotifSchedPatternList) {
		if (swSessionNotifSchedPatternList != null && swSessionNotifSchedPatternList.size() > 0) {
			String returnValues = "";
			String terminateCharacter = ",";
			for (int i = 0; i < swSessionNotifSchedPatternList.size(); i++) {
				NotifSchedPatternItem swNotifSchedPatternItem = swSessionNotifSchedPatternList.get(i);
				if (i == swSessionNotifSchedPatternList.size() - 1) {
					terminateCharacter = "";
				}
				returnValues = returnValues
						+ "("
						+ swNotifSchedPatternItem.getNSPatternID()
						+ ", "
						+ swNotifSchedPatternItem.getNotifSchedID()
						+ ", "
						+ swNotifSchedPatternItem.getNSPDayOfWk()
						+ ", "
						+ swNotifSchedPatternItem.getNSPTime()
						+ ", "
						+ swNotifSchedPatternItem.getSessionDefID()
						+ ", "
						+swNotifSchedPatternItem.getReminderSpacing()
						+ ", "
						+swNotifSchedPatternItem.getTotalReminder() +" )"
						+ terminateCharacter;
			}
			return returnValues;
		} else
			return null;
	}
	public int getNSPDayOfWk() {
		return NSPDayOfWk;
	}
	public int getNSPTime() {
		return NSPTime;
	}
	public int getNSPatternID() {
		return NSPatternID;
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
	public void setNSPDayOfWk(int nSPDayOfWk) {
		NSPDayOfWk = nSPDayOfWk;
	}
	public void setNSPTime(int nSPTime) {
		NSPTime = nSPTime;
	}
	public void setNSPatternID(int nSPatternID) {
		NSPatternID = nSPatternID;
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
