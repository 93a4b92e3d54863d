/*
 * Receives scheduled alarm broadcasts for a session notification or a session reminder and turns
 * each into either an in-app alert or a system notification. onReceive reads the extras and drops
 * a reminder (non-zero SessionReminderID) unless its NISInfo row is still the latest valid
 * schedule at or before now. It then branches on AppController.foreground: in the foreground it
 * updates shared notification state under AppController.nisAndPromptSyncLock, plays a sound and
 * shows a custom toast, and in the background it posts through createNotification. Each branch
 * writes its status code to the NISInfo or SessionReminder row through updateNotificationStatus.
 */
package com.alrozo.reallife_exp.broadcast;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.alrozo.reallife_exp.NavDrawerActivity;
import com.alrozo.reallife_exp.R;
import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.manager.NotificationManager;
import com.alrozo.reallife_exp.model.UserItem;
import com.alrozo.reallife_exp.services.NISInfoService;
import com.alrozo.reallife_exp.utils.Utils;

@SuppressLint("NewApi")
public class NotificationBuilder extends BroadcastReceiver {

	/**
	 * Looked up on the first createNotification call and reused by this receiver instance
	 * afterwards.
	 */
	private android.app.NotificationManager systemNotifManager;
	/**
	 * Progress marker for the latest onReceive: 1 while processing, 2 for the in-app alert, 3 for
	 * the system notification and 4 after a failure; it stays 1 when a reminder is dropped as
	 * stale.
	 */
	public int notificationStatus = 0;
	public NotificationManager notifManager;

	/**
	 * Set by onReceive; showCustomAlert and getUserIsLoginFromDB read it, so they need onReceive
	 * to have run first.
	 */
	public Context context;
	private Vibrator vib;

	/**
	 * Writes the status to NISInfo by NISInfoID when isNISInfo is true, otherwise to
	 * SessionReminder by ReminderId; the other id is not used.
	 */
	private void updateNotificationStatus(boolean isNISInfo, int NISInfoID, int ReminderId, int status){
		String query;
		if(isNISInfo){
			query = "Update NISInfo set NotificationStatus = "+status+" where NISInfoID = "+NISInfoID;
		}else{
			query = "Update SessionReminder set NotificationStatus = "+status+" where SessionReminderID = "+ReminderId;
		}
		AppController.getsqliteDbInstance().executeQuery(query);
	}

	/**
	 * Posts a high-importance notification whose tap opens NavDrawerActivity with both ids as
	 * extras, reusing NISInfoID as the notification id so a second post for the same NISInfoID
	 * replaces the first.
	 */
	public void createNotification(String msg, boolean playSound, int NISInfoID, int ReminderId, Context context) {

		//Get Uri for sound.
		Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.access_promp_sound);
		// Lets the system UI process read the raw sound resource so the channel can play it.
		context.grantUriPermission("com.android.systemui", soundUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

		if(systemNotifManager == null) {
			systemNotifManager = (android.app.NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		int icon = R.drawable.survey_logo;

		String title = msg;

		AudioAttributes audioAttrs = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_NOTIFICATION).build();

		//set notification channel
		if(systemNotifManager.getNotificationChannel("com.alrozo.reallife_exp.custom_channel") == null) {
			// The channel is created only when absent, and Android fixes a channel's sound and
			// vibration at creation, so changing these values does not affect a channel that
			// already exists on a device.
			String id = "com.alrozo.reallife_exp.custom_channel";
			CharSequence name = "RealLife Exp";

			int importance = android.app.NotificationManager.IMPORTANCE_HIGH;

			NotificationChannel channel = new NotificationChannel(id, name, importance);
			channel.setSound(soundUri,audioAttrs);
			channel.enableVibration(true);
			// Values alternate wait and vibrate durations in milliseconds, starting with a 100 ms
			// wait.
			channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

			systemNotifManager.createNotificationChannel(channel);
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context,"com.alrozo.reallife_exp.custom_channel");
		builder.setContentTitle(title)
		.setSmallIcon(icon) 
		.setContentText("Access Session")
		.setDefaults(Notification.DEFAULT_ALL)
		.setAutoCancel(true)
		.setTicker(title);
		// On Android 8 and later the channel's sound and vibration take precedence, so these
		// builder settings only matter on older releases.
		if(playSound){
			builder.setSound(soundUri);
			builder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
		}
		
		Intent intent = new Intent(context, NavDrawerActivity.class);
		intent.putExtra("fromPage", 22);
		intent.putExtra("NISInfoID", NISInfoID);
		intent.putExtra("SessionReminderID", ReminderId);
		// Extras don't count when Android matches PendingIntents, so a unique action per call
		// keeps request code 0 from returning an earlier intent with its old ids.
		intent.setAction(Long.toString(System.currentTimeMillis()));

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(NavDrawerActivity.class);
		stackBuilder.addNextIntent(intent);

		int intentFlags;
		// Android 12 (S) and later require an explicit mutability flag on each PendingIntent.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
			intentFlags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
		}else{
			intentFlags = PendingIntent.FLAG_ONE_SHOT;
		}

		PendingIntent ppIntent = stackBuilder.getPendingIntent(
				0, intentFlags);

		builder.setContentIntent(ppIntent);
		Notification notification = builder.build();

		systemNotifManager.notify(NISInfoID, notification);
	}

	/**
	 * Returns 11 when a stored user with a non-zero ID exists, after recording its login type
	 * through Utils.setNetwork, and 10 otherwise; for example, a user with ID 0 gives 10.
	 */
	public int getUserIsLoginFromDB(){
		int userIsLoggedIn = 10;
		UserItem user = Utils.getUserInfoItem(context);
		if(user != null && user.getUserID() != 0){
			Utils.setNetwork(context,user.getLoginType()+"");
			userIsLoggedIn = 11;
		}

		return userIsLoggedIn;
	}

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context c, Intent intent) {
		
		this.context = c;
		notificationStatus = 1;//Started Processing Data for Notification

		notifManager = AppController.getNotifManagerInstance();
		notifManager.setContext(c);

		// NISInfoID defaults to -1 and SessionReminderID to 0, so a broadcast without a reminder
		// id is handled as a session notification.
		int NISInfoID = intent.getIntExtra("NISInfoID", -1);
		int ReminderId = intent.getIntExtra("SessionReminderID", 0);
		String msg = intent.getStringExtra("SessDefName");
		boolean playSound =intent.getBooleanExtra("playSound", true);
		boolean isNISInfo = ReminderId == 0;

		//If Not NISInfo So check integrity.
		if(!isNISInfo){
			//Check integrity before pushing notification for session
			int currTS = Utils.getCurrentTimestamp();
			// Matches only a valid NISInfo row with this id whose ScheduleTime is the latest for
			// its SessionDefID not after now, joined to its SessionDef and Pak.
			String whereClause = " Where n.PakID = p.PakID and s.SessionDefID = n.SessionDefID and n.isValid = 1 and n.ScheduleTime <= "+currTS+" and ScheduleTime = (select max(ScheduleTime) from NISInfo as n1 where n.SessionDefID = n1.SessionDefID and ScheduleTime <= "+currTS+") and n.NISInfoID = "+NISInfoID;
			String []columns = new String[]{"n.NISInfoID", "n.ScheduleTime", "n.GMTOffset", "n.DayLightOffset"};
			int nisItemCount = AppController.getsqliteDbInstance()
					.selectColumns("SessionDef as s, NISInfo as n, Pak as p", columns, whereClause, "", "").size();
			// No matching row means the reminder's session was cancelled or superseded, so nothing
			// is shown and no status is written.
			if(nisItemCount <= 0){//has been canceled
				return;
			}
		}

		try {
			if (AppController.foreground) {
				notificationStatus = 2;//Started Showing Dialog
				updateNotificationStatus(isNISInfo, NISInfoID, ReminderId, 2);
				// The lock serialises these updates with other code that also takes
				// AppController.nisAndPromptSyncLock.
				synchronized (AppController.nisAndPromptSyncLock) {
					if (isNISInfo) {
						// For a session notification, earlier ones for the same pak are
						// invalidated before availability is rechecked.
						notifManager.markPreviousNISAsInvalidForPak(NISInfoID);
					}

					notifManager.checkNISForAvailablilityAndFire(true);

					//Pushing data to server
					NISInfoService nisInfoService = new NISInfoService(c);
					nisInfoService.sendNISInfoItemDataAsynchronously();
					//Send reminder
					notifManager.sendReminderToServer();
				}

				if(isNISInfo) {
					// Tells in-app receivers of this action about the new session notification;
					// reminders don't send it.
					Intent filterIntent=new Intent("com.alrozo.reallife_exp.add_counter");
					filterIntent.putExtra("NISInfoID", NISInfoID);
					filterIntent.putExtra("SessDefName", msg);
					c.sendBroadcast(filterIntent);
				}

				if(playSound){
					vib = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
					vib.vibrate(150);

					Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + c.getPackageName() + "/" + R.raw.access_promp_sound);
					Ringtone ringtone = RingtoneManager.getRingtone(c, soundUri);
					ringtone.play();
				}

				showCustomAlert(msg,isNISInfo);
			} else {
				notificationStatus = 3;
				updateNotificationStatus(isNISInfo, NISInfoID, ReminderId, 3);
				createNotification(msg, playSound, NISInfoID, ReminderId, c);
			}

		}catch (Throwable th){
			// Any Throwable from either branch, including the locked block and sound playback, is
			// recorded as status 4 instead of being propagated.
			notificationStatus = 4;
			updateNotificationStatus(isNISInfo, NISInfoID, ReminderId, 4);
		}
	}


	/**
	 * Shows a long toast at the top centre from the toast layout, with a heading that tells a
	 * session notification apart from a reminder.
	 */
	public void showCustomAlert(String msg, boolean isNISInfo) {
		//Creating Custom Toast Message..
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.toast, null);
		TextView text = (TextView) layout.findViewById(R.id.toastTxt);
		TextView heading =(TextView) layout.findViewById(R.id.toastTitle);
		text.setText(msg);
		if(isNISInfo) {
			heading.setText("Notification Received");
		} else {
			heading.setText("Notification Reminder");
		}

		Toast toast1 = new Toast(context);
		toast1.setView(layout);
		toast1.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
		toast1.setDuration(Toast.LENGTH_LONG);
		toast1.show();
	}
}
