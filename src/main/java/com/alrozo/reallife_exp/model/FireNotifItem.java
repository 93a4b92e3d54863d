/*
 * Carries one notification to fire: package title, session definition id and name, and a schedule
 * time that the constructor rebases onto the device's present GMT and daylight offsets. The
 * offsets passed in are kept as given in GMTOffset and DayLightOffset, so they describe the
 * conditions under which the time was computed, while ScheduleTime holds the adjusted value. The
 * setters change fields directly and never redo the adjustment.
 */
package com.alrozo.reallife_exp.model;

import com.alrozo.reallife_exp.utils.Utils;

public class FireNotifItem {
	private String PakTitle;
	private int SessionDefID;
	private String SessDefName;
	private int ScheduleTime;
	private int GMTOffset;
	private int DayLightOffset;

	public FireNotifItem(String packageTitle, int sessDefID,
			String sessionDefName, int scheduleTime, int gmtOffset,
			int dayLightOffset) {
		super();
		PakTitle = packageTitle;
		SessionDefID = sessDefID;
		SessDefName = sessionDefName;
		ScheduleTime = scheduleTime;
		GMTOffset = gmtOffset;
		DayLightOffset = dayLightOffset;

		int gmtOffsetInMilSec = Utils.getGMTTime();
		int daylightOffsetInMilSec = Utils.getTimeDSTOffsetInSec(Utils
				.getCurrentTimestamp());

		// If startTime was calculated in different blocked where GMT offset and
		// Day light offset may be different then,
		// adjust start time with respect to current GMT offset and Day light
		// offset
		if (GMTOffset != gmtOffsetInMilSec) {
			// Shifts by the difference between the stored and current GMT offsets, e.g.
			// ScheduleTime 100000, GMTOffset 3600 and a current offset of 7200 give 100000 + 3600
			// - 7200 = 96400.
			ScheduleTime = ScheduleTime + GMTOffset - gmtOffsetInMilSec;
		}
		// Runs after the GMT step, so it compares the daylight offset at the already shifted
		// ScheduleTime with the one at the current timestamp. When they differ, the stored
		// DayLightOffset is taken out and the current one is added in its place.
		if (Utils.getTimeDSTOffsetInSec(ScheduleTime) != daylightOffsetInMilSec) {
			ScheduleTime = ScheduleTime - DayLightOffset + daylightOffsetInMilSec;
		}

	}

	public int getDayLightOffset() {
		return DayLightOffset;
	}

	public int getGMTOffset() {
		return GMTOffset;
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

	public int getSessionDefID() {
		return SessionDefID;
	}

	public void setDayLightOffset(int dayLightOffset) {
		DayLightOffset = dayLightOffset;
	}

	public void setGMTOffset(int gMTOffset) {
		GMTOffset = gMTOffset;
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

	public void setSessionDefID(int sessionDefID) {
		SessionDefID = sessionDefID;
	}

}
