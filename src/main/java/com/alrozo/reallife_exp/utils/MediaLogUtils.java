/*
 * Logs media upload timing into the LogMediaUploadInfo table and shows a banner toast for each
 * event. setMediaUploadTimeDict is meant to be called twice per upload. With isStartTime true it
 * stores the start time and media name in the shared mediaUploadTime map and inserts a row. With
 * false it reads those entries, clears the map, shows the elapsed time and updates the row.
 * stopDataUploadLog returns true, so as written setMediaUploadTimeDict returns before any of this
 * runs.
 */
package com.alrozo.reallife_exp.utils;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alrozo.reallife_exp.R;
import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.model.MediaData;
import com.alrozo.reallife_exp.sql.SqliteDb;

import java.util.HashMap;

public class MediaLogUtils{
    public Context context;
    /**
     * Raw map that carries "uploadStartTime" (Integer) and "mediaName" (String) from the start
     * call to the matching end call.
     */
    public HashMap mediaUploadTime;

    public MediaLogUtils(Context c){
        context=c;
        mediaUploadTime=new HashMap();
    }

    public void createMediaLogTable(){
        SqliteDb theDB=AppController.getsqliteDbInstance();
        // "if not exists" lets this run on every start without failing once the table is present.
        theDB.executeQuery("create table if not exists LogMediaUploadInfo (MediaID int, MediaName text, MediaCreateDate text, MediaImportDate text, MediaUploadTry int)");
    }

    public void deleteMediaLogForPak(String pakID){
        // Removes log rows for media linked through ResponseMediaXRef to responses of the given
        // pak. The id goes through Utils.checkInteger and %d, so only an integer is spliced into
        // the SQL.
        String sqlQuery=String.format("delete from %s where MediaID in (select MediaID from %s where ResponseID in (select ResponseID from %s where PakID = %d))","LogMediaUploadInfo","ResponseMediaXRef","Response",Integer.valueOf(Utils.checkInteger(pakID)));
        SqliteDb theDB=AppController.getsqliteDbInstance();
        theDB.executeQuery(sqlQuery);
    }

    public void setMediaUploadTimeDict(MediaData mediaData,int UID,boolean isStartTime,int cntr){
        if(stopDataUploadLog()){
            return;
        }
        String sql;
        if(!isStartTime){
            int currTimeStamp=Utils.getCurrentTimestamp();
            // Requires a prior start call. Without one, get returns null and unboxing throws a
            // NullPointerException.
            int timeElapsedFromStart=currTimeStamp-((Integer)mediaUploadTime.get("uploadStartTime")).intValue();
            String mediaName=(String)mediaUploadTime.get("mediaName");
            mediaUploadTime.clear();
            String currTimeStampStr=Utils.timeStampToDateFormat(currTimeStamp);
            // Current time minus elapsed time gives back the stored start timestamp for display.
            String startTimeStampStr=Utils.timeStampToDateFormat(currTimeStamp-timeElapsedFromStart);
            // For example, 135 seconds elapsed gives mins 2 and secs 15, so the text is "2 mins 15
            // secs". 61 seconds gives "1 min 1 sec", and 0 seconds gives "0 min 0 sec", because
            // the plural "s" is added only above 1.
            int mins=timeElapsedFromStart/60;
            int secs=timeElapsedFromStart-(mins*60);
            String str1=String.format("%d min%s %d sec%s",mins,(mins>1 ? "s" : ""),secs,(secs>1 ? "s" : ""));
            String str2=String.format("[StartTime: %s]\n[EndTime: %s]\n[MediaName: %s]",startTimeStampStr,currTimeStampStr,mediaName);
            showMediaUploadTime(str1,str2);
            // The end call stores the finish timestamp as MediaImportDate on the row whose MediaID
            // equals UID.
            sql=String.format("update %s set MediaImportDate = %d where MediaID = %d","LogMediaUploadInfo",Integer.valueOf(currTimeStamp),Integer.valueOf(UID));
        } else{
            int iTimeStamp=Utils.getCurrentTimestamp();
            String timeStamp=String.format("%d",new Object[]{Integer.valueOf(iTimeStamp)});
            mediaUploadTime.put("uploadStartTime",Integer.valueOf(iTimeStamp));
            mediaUploadTime.put("mediaName",mediaData.getMediaName());
            String str1="Upload Started";
            String str2=String.format("[StartTime: %s]\n[MediaName: %s]",new Object[]{Utils.timeStampToDateFormat(iTimeStamp),mediaData.getMediaName()});

            showMediaUploadTime(str1,str2);
            // sqlEscapeString adds its own quotes, which is why MediaName uses a bare %s. The
            // start time is stored as quoted text in MediaCreateDate, and cntr is stored as
            // MediaUploadTry.
            sql=String.format("insert or replace into '%s' (MediaID, MediaName, MediaCreateDate, MediaUploadTry) values (%d, %s, '%s', %d)",new Object[]{"LogMediaUploadInfo",mediaData.getMediaID(),DatabaseUtils.sqlEscapeString(String.valueOf(mediaData.getMediaName())),timeStamp,Integer.valueOf(cntr)});
        }
        SqliteDb theDB=AppController.getsqliteDbInstance();
        theDB.executeQuery(sql);
    }

    private boolean stopDataUploadLog(){
        return true;
    }

    public void showMediaUploadTime(final String title,final String description){
        // Posting to the main looper lets this be called from any thread. The banner appears about
        // one second later.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){
            public void run(){
                LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view=inflater.inflate(R.layout.download_banner,null);

                TextView textView=(TextView)view.findViewById(R.id.toastTxt);
                TextView titleTextView=(TextView)view.findViewById(R.id.toastTitle);

                textView.setText(description);
                titleTextView.setText(title);
                // makeText's text is replaced by setView, so the inflated layout's two text views
                // carry what the user sees.
                Toast toast=Toast.makeText(context,title+"\n"+description,Toast.LENGTH_SHORT);
                toast.setView(view);
                toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL,0,0);
                toast.setDuration(Toast.LENGTH_SHORT);

                toast.show();
            }
        },1000);

    }
}
