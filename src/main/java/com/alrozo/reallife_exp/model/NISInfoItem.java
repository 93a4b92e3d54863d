/*
 * Holds one notification-schedule record, with its ids, schedule time, validity flag, version
 * strings, offsets and timestamps. It can also turn a list of such records into the value text for
 * a multi-row insert. The constructor sets every field but NotificationStatus.
 * getBunchInsertionIntoTableValue reads only its list argument, not this instance, and takes
 * validity through getIsValid, which reports a stored 0 as 1.
 */
package com.alrozo.reallife_exp.model;

import java.util.List;

public class NISInfoItem {
	private int NISInfoID;
	private int PakID;
	private int SessionDefID;
	private int ScheduleTime;	
	/**
	 * Raw stored value. getIsValid maps 0 to 1, so anything read through the getter, including the
	 * insert text, is never 0.
	 */
	private int isValid;
	private int ServerResponseID;
	private int DownloadNo;
	private int NISInstanceNo;
	private int ScheduledInOS;
	private int UserID;
	private String AppVersion;
	private String OSVersion;
	private int GMTOffset;
	private int InsertTimeStamp;
	private int NISReminderMap;
	private int TriggerPromptID;
	private int PushID;
	private int DayLightOffset;
	/**
	 * Not a constructor parameter; it stays 0 until setNotificationStatus is called.
	 */
	private int NotificationStatus;
	/**
	 * Parameters follow the declared field order from NISInfoID through DayLightOffset; only
	 * NotificationStatus is left out.
	 */
	public NISInfoItem(int nISInfoID, int pakID, int sessionDefID,
			int scheduleTime, int isValid, int serverResponseID,
			int downloadNo, int nISInstanceNo, int scheduledInOS, int userID,
			String appVersion, String osVersion, int gMTOffset,
			int insertTimeStamp, int nISReminderMap, int triggerPromptID,
			int pushID, int dayLightOffset) {
		super();
		NISInfoID = nISInfoID;
		PakID = pakID;
		SessionDefID = sessionDefID;
		ScheduleTime = scheduleTime;
		this.isValid = isValid;
		ServerResponseID = serverResponseID;
		DownloadNo = downloadNo;
		NISInstanceNo = nISInstanceNo;
		ScheduledInOS = scheduledInOS;
		UserID = userID;
		AppVersion = appVersion;
		OSVersion = osVersion;
		GMTOffset = gMTOffset;
		InsertTimeStamp = insertTimeStamp;
		NISReminderMap = nISReminderMap;
		TriggerPromptID = triggerPromptID;
		PushID = pushID;
		DayLightOffset = dayLightOffset;
	}
	
	public String getAppVersion() {
		return AppVersion;
	}
	
	/**
	 * Builds one parenthesized tuple per list item, in list order, joined by commas, e.g. two
	 * items give "(1, ... )" + "," + "(2, ... )". Each tuple holds 17 values, and ScheduledInOS
	 * and NISReminderMap are not written. A null or empty list returns null rather than an empty
	 * string, so callers must check for null before building a statement.
	 */
	public String getBunchInsertionIntoTableValue(
			List<NISInfoItem> swNIFInfoList) {
		if (swNIFInfoList != null && swNIFInfoList.size() > 0) {
			String returnValues = "";
			String terminateCharacter = ",";
			for (int i = 0; i < swNIFInfoList.size(); i++) {
				NISInfoItem swNIFInfoItem = swNIFInfoList.get(i);
				// Clearing the separator on the final pass keeps a trailing comma out of the
				// result; a one-item list yields a single tuple with no comma.
				if (i == swNIFInfoList.size() - 1) {
					terminateCharacter = "";
				}
				// Integer fields are written bare. The two version strings go inside single
				// quotes, with each embedded quote doubled so it stays inside the literal, e.g.
				// O'S is written as 'O''S'. String.valueOf turns a null version into the text
				// null, so it is written as 'null' instead of throwing.
				returnValues = returnValues + "(" + swNIFInfoItem.getNISInfoID()
						+ ", " + swNIFInfoItem.getPakID() + ", "
						+ swNIFInfoItem.getSessionDefID() + ", "
						+ swNIFInfoItem.getScheduleTime() + ", "
						+ swNIFInfoItem.getIsValid() + ", "
						+ swNIFInfoItem.getServerResponseID() + ", "
						+ swNIFInfoItem.getDownloadNo() + ", "
						+ swNIFInfoItem.getNISInstanceNo() + ", "
						+ swNIFInfoItem.getUserID() + ", '"
						+ String.valueOf(swNIFInfoItem.getAppVersion()).replace("'", "''") + "', '"
						+ String.valueOf(swNIFInfoItem.getOSVersion()).replace("'", "''") + "', "
						+ swNIFInfoItem.getGMTOffset() + ", "
						+ swNIFInfoItem.getInsertTimeStamp() + ", "
						+ swNIFInfoItem.getTriggerPromptID() + ", "
						+ swNIFInfoItem.getPushID() + ", "
						+ swNIFInfoItem.getDayLightOffset() + ", "
						+ swNIFInfoItem.getNotificationStatus() + " )"
						+ terminateCharacter;
			}
			return returnValues;
		} else
			return null;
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
	public int getInsertTimeStamp() {
		return InsertTimeStamp;
	}
	/**
	 * A stored 0 returns 1; any other value, including a negative one, is returned unchanged, e.g.
	 * 2 gives 2 and -1 gives -1.
	 */
	public int getIsValid() {
		if(isValid==0){
			return 1;
		}
		else
			return isValid;
	}
	public int getNISInfoID() {
		return NISInfoID;
	}
	public int getNISInstanceNo() {
		return NISInstanceNo;
	}
	public int getNISReminderMap() {
		return NISReminderMap;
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
	public int getPushID() {
		return PushID;
	}
	public int getScheduleTime() {
		return ScheduleTime;
	}
	public int getScheduledInOS() {
		return ScheduledInOS;
	}
	public int getServerResponseID() {
		return ServerResponseID;
	}
	public int getSessionDefID() {
		return SessionDefID;
	}
	public int getTriggerPromptID() {
		return TriggerPromptID;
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
	public void setGMTOffset(int offset) {
		GMTOffset = offset;
	}
	public void setInsertTimeStamp(int insertTimeStamp) {
		InsertTimeStamp = insertTimeStamp;
	}
	/**
	 * Storing 0 here is still read back as 1 through getIsValid.
	 */
	public void setIsValid(int isValid) {
		this.isValid = isValid;
	}
	public void setNISInfoID(int nISInfoID) {
		NISInfoID = nISInfoID;
	}
	public void setNISInstanceNo(int nISInstanceNo) {
		NISInstanceNo = nISInstanceNo;
	}
	public void setNISReminderMap(int nISReminderMap) {
		NISReminderMap = nISReminderMap;
	}
	public void setNotificationStatus(int notificationStatus) {
		NotificationStatus = notificationStatus;
	}
	public void setOSVersion(String osVersion) {
		OSVersion = osVersion;
	}
	public void setPakID(int pakID) {
		PakID = pakID;
	}
	public void setPushID(int pushID) {
		PushID = pushID;
	}
	public void setScheduleTime(int scheduleTime) {
		ScheduleTime = scheduleTime;
	}
	public void setScheduledInOS(int scheduledInOS) {
		ScheduledInOS = scheduledInOS;
	}
	public void setServerResponseID(int serverResponseID) {
		ServerResponseID = serverResponseID;
	}
	public void setSessionDefID(int sessionDefID) {
		SessionDefID = sessionDefID;
	}
	public void setTriggerPromptID(int triggerPromptID) {
		TriggerPromptID = triggerPromptID;
	}
	public void setUserID(int userID) {
		UserID = userID;
	}
	
	
}
