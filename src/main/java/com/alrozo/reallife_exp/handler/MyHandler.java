/*
 * Receives push messages delivered through the Azure NotificationsHandler API and either hands
 * trigger data to the app's trigger manager or shows a notification. onReceive stores the Context
 * in ctx and parses the bundle's "message" string. sendNotification reads ctx, so it can run only
 * after onReceive has set it. Notifications go to a single high-importance channel with a custom
 * sound and vibration, and tapping one starts NavDrawerActivity on top of its parent stack.
 */
package com.alrozo.reallife_exp.handler;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.alrozo.reallife_exp.NavDrawerActivity;
import com.alrozo.reallife_exp.R;
import com.alrozo.reallife_exp.app.AppController;
import com.microsoft.windowsazure.notifications.NotificationsHandler;
import com.microsoft.windowsazure.notifications.NotificationsManager;

import java.util.HashMap;

public class MyHandler extends NotificationsHandler {

    /**
     * Every notification uses this id, so each new one replaces the one already shown.
     */
    public static final int NOTIFICATION_ID = 1;
    public Context ctx;
    private NotificationManager mNotificationManager;


    public static void createChannelAndHandleNotifications(Context context) {
        // Registers MyHandler as the class the notifications library calls for incoming pushes.
        NotificationsManager.handleNotifications(context, "", MyHandler.class);
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void sendNotification(String msg) {

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        Uri soundUri = Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.instruction);
        // The package com.android.systemui is granted read access to the sound URI so it can play
        // the channel sound.
        ctx.grantUriPermission("com.android.systemui", soundUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        NotificationChannel mChannel = notificationManager.getNotificationChannel("com.alrozo.reallife_exp.push_custom_channel");
        // A channel that already exists is reused as is, and Android fixes a channel's sound and
        // vibration when it is created, so changes to these settings only take effect for a newly
        // created channel.
        if (mChannel == null) {
            mChannel = new NotificationChannel("com.alrozo.reallife_exp.push_custom_channel", "LifeData", NotificationManager.IMPORTANCE_HIGH);
            mChannel.setSound(soundUri, attributes);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(mChannel);
        }
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx, "com.alrozo.reallife_exp.push_custom_channel");


        mBuilder.setContentTitle("LifeData")
                .setSmallIcon(R.drawable.survey_logo)
                .setContentText(msg)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setTicker(msg);

        Intent intent = new Intent(ctx, NavDrawerActivity.class);


        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);

        stackBuilder.addParentStack(NavDrawerActivity.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_ONE_SHOT
                );
        mBuilder.setContentIntent(resultPendingIntent);


        notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }


    @Override
    public void onReceive(Context context, Bundle bundle) {

        ctx = context;
        String nhMessage = bundle.getString("message");

        /*Trigger Notification contains symbol *# to seperate the normal message body from DDL data*/
        nhMessage = nhMessage.replace("\"", "");
        // Quotes are stripped first, and then the text is split on each '*' or '#'. For
        // "k1:a,k2:b*#flag:1" the parts are ["k1:a,k2:b", "", "flag:1"], which is why the trigger
        // flag is read at index 2 and the key-value data at index 0.
        String[] ddlArray = nhMessage.split("[*#]");

        if (ddlArray.length > 2) {


            String[] ddlMessageWholeArray = ddlArray[2].split("[:]");
            // A third part without a ':' ends processing with no notification.
            if (ddlMessageWholeArray.length > 1) {

                // The flag is parsed as an integer, and a non-numeric value throws
                // NumberFormatException out of onReceive.
                String triggerValue = ddlMessageWholeArray[1];


                /*if triggerValue equal to 1 then process trigger on client otherwise display only message*/
                if (Integer.parseInt(triggerValue) == 1) {

                    HashMap<String, Object> ddlDataMap = new HashMap<>();

                    String[] ddlWholeArray = ddlArray[0].split(",");
                    // Data is sent only when there are at least two comma-separated pairs. Either
                    // way, a flag of 1 returns without posting a notification.
                    if (ddlWholeArray.length > 1) {

                        for (int index = 0; index < ddlWholeArray.length; index++) {
                            String[] ddl = ddlWholeArray[index].split("[:]");
                            // Each pair is split on ':' and stored as a key with a string value. A
                            // pair with no ':' throws ArrayIndexOutOfBoundsException, and a
                            // repeated key keeps its last value.
                            ddlDataMap.put(ddl[0], ddl[1]);
                            System.out.println("devlog -> " + ddl[0] + " - " + ddl[1]);
                        }

                        AppController.getTriggerManager().onReceiveTriggerPushNotification(ddlDataMap);

                    }

                    return;
                }
                // For any other flag value, only the text before the first separator is shown.
                nhMessage = ddlArray[0];
            } else {
                return;
            }

        }

        // Messages with fewer than three parts are shown whole after quote removal. String.split
        // drops trailing empty parts, so "hello*#" yields one part and is shown with its
        // separators still in it.
        sendNotification(nhMessage);
    }


}
