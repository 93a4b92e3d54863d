package com.alrozo.reallife_exp.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alrozo.reallife_exp.utils.Utils;

/**
 * This class will be used to detect
 * if timezon of the device gets changed 
 * and if it exist then update the new time offset in the app
 */
public class TimeZoneChangedReceiver extends BroadcastReceiver {

	/**
	 * Recomputes the app's time offset on every time zone change. The intent's contents are not
	 * read.
	 */
	@Override
	public void onReceive(Context c, Intent timeZoneIntent) {
		//If time zon changed , then update it in app controller.
		Utils.updateTimeOffestInApp(c);
	}
	
}
