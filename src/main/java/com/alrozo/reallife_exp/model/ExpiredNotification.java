/*
 * Holds the data for one expired notification: package title and end date, response window,
 * session end date, session definition name, and two schedule times (current and next), each with
 * its own GMT and daylight offsets. The constructor stores its arguments unchanged and does no
 * time-zone adjustment. Every field but expiredTimeStamp has a public getter and setter that read
 * or write the field directly.
 */
package com.alrozo.reallife_exp.model;

public class ExpiredNotification {
	private String PakTitle;
	private int PakEndDate;
	private int NotifResponseWin;
	private int SessionEndDate;
	private int ScheduleTime;
	private String SessDefName;
	private int NextScheduleTime;
	/**
	 * Not a constructor parameter, so it keeps the int default 0 until setExpiredTimeStamp is
	 * called.
	 */
	private int expiredTimeStamp;  
	private int GMTOffset;
	private int DayLightOffset;
	private int NextGMTOffset;
	private int NextDayLightOffset;
	
	/**
	 * The four offset arguments come last, current pair before next pair, and each pair is GMT
	 * before daylight. All are int, so swapping two of them still compiles; callers must keep this
	 * order or the wrong offset lands in each field.
	 */
	public ExpiredNotification( String packagetitle, int packageEndDate,
			int responseWindow, int seessionEndDate, int scheduleTime,
			String sessionDefName, int nextScheduleTime, int currentGMTOffset, int currentDayLights,int nextGMTOffset, int nextDayLights) {
		super();
		PakTitle = packagetitle;
		PakEndDate = packageEndDate;
		NotifResponseWin = responseWindow;
		SessionEndDate = seessionEndDate;
		ScheduleTime = scheduleTime;
		SessDefName = sessionDefName;
		NextScheduleTime = nextScheduleTime;
		GMTOffset = currentGMTOffset;
		DayLightOffset = currentDayLights;
		NextGMTOffset = nextGMTOffset;
		NextDayLightOffset = nextDayLights;
	}
	private int getExpiredTimeStamp() {
		return expiredTimeStamp;
	}
	
	public int getDayLightOffset() {
		return DayLightOffset;
	}
	public int getGMTOffset() {
		return GMTOffset;
	}
	public int getNextDayLightOffset() {
		return NextDayLightOffset;
	}
	public int getNextGMTOffset() {
		return NextGMTOffset;
	}
	public int getNextScheduleTime() {
		return NextScheduleTime;
	}
	public int getNotifResponseWin() {
		return NotifResponseWin;
	}
	public int getPakEndDate() {
		return PakEndDate;
	}
	public String getPakTitle() {
		return PakTitle;
	}
	public int getScheduleTime() {
		return ScheduleTime;
	}
	public String getSessDefName() {
		return SessDefName;
	}
	public int getSessionEndDate() {
		return SessionEndDate;
	}
	public void setDayLightOffset(int dayLightOffset) {
		DayLightOffset = dayLightOffset;
	}
	public void setExpiredTimeStamp(int expiredTimeStamp) {
		this.expiredTimeStamp = expiredTimeStamp;
	}
	public void setGMTOffset(int offset) {
		GMTOffset = offset;
	}
	public void setNextDayLightOffset(int nextDayLightOffset) {
		NextDayLightOffset = nextDayLightOffset;
	}
	public void setNextGMTOffset(int nextGMTOffset) {
		NextGMTOffset = nextGMTOffset;
	}
	public void setNextScheduleTime(int nextScheduleTime) {
		NextScheduleTime = nextScheduleTime;
	}
	public void setNotifResponseWin(int notifResponseWin) {
		NotifResponseWin = notifResponseWin;
	}
	public void setPakEndDate(int pakEndDate) {
		PakEndDate = pakEndDate;
	}
	public void setPakTitle(String pakTitle) {
		PakTitle = pakTitle;
	}
	public void setScheduleTime(int scheduleTime) {
		ScheduleTime = scheduleTime;
	}
	public void setSessDefName(String sessDefName) {
		SessDefName = sessDefName;
	}
	public void setSessionEndDate(int sessionEndDate) {
		SessionEndDate = sessionEndDate;
	}
	
	
}
