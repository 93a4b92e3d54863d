/*
 * Uploads locally saved media files to the server one at a time, then marks each uploaded
 * MediaData row and deletes its file. prepareAllMediaRawDataToSendAsynchronously loads the pending
 * queue (mediaDataResult) from the database. sendSingleMediaRawDataAsynchronously takes the head
 * of the queue, counts the attempt and passes it on; prepareMediaRawDataToSendAsynchronously reads
 * and Base64-encodes the file, and sendDataAsynchronously posts it. With no
 * ManualDataUpdateActivity attached, each outcome ends in setUpdateMediaTransferStateToIdle, which
 * clears the current upload ID and starts the next item, plus a broadcast of the finished ID or
 * INVALID. With an activity attached, the request's outcome is reported to it with code 5, and the
 * response handlers do not start the next item.
 */
package com.alrozo.reallife_exp.services;

import android.content.Context;
import android.content.Intent;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.alrozo.reallife_exp.alertbanner.AlertDialogForAnything;
import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.condetector.ConnectionDetector;
import com.alrozo.reallife_exp.constant.Constants;
import com.alrozo.reallife_exp.constant.DbConfig;
import com.alrozo.reallife_exp.constant.UrlConstant;
import com.alrozo.reallife_exp.model.MediaData;
import com.alrozo.reallife_exp.sql.SqliteDb;
import com.alrozo.reallife_exp.utils.DeviceInfoUtils;
import com.alrozo.reallife_exp.utils.GZipRequest;
import com.alrozo.reallife_exp.utils.MediaLogUtils;
import com.alrozo.reallife_exp.utils.Utils;
import com.alrozo.reallife_exp.view.userview.ManualDataUpdateActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaDataService
{
    /**
     * Sentinel for "no media": used as the current upload ID while idle, and broadcast when an
     * upload fails.
     */
    public final static int INVALID=-999;

    /**
     * Form field name under which the Base64 file content is posted.
     */
    public final String MEDIA_RAW_DATA_TAG="mediaRawData";
    public final String SEND_RESPONSE_DATA="index.php/LifePakService/setResponse?";
    public final String RESPONSE_MAIN_TAG="responseSets";
    public final String RESPONSE_SUB_TAG="responseSet=";
    public final String REPLACE_USERID="REPLACE_USERID";
    public final String REPLACE_DEVICE_ID="REPLACE_DEVICE_ID";
    public final String REPLACE_GMT_OFFSET="REPLACE_GMT_OFFSET";
    public final String REPLACE_MEDIA_ID="REPLACE_MEDIA_ID";
    public final String REPLACE_MEDIA_NAME="REPLACE_MEDIA_NAME";
    /**
     * Upload endpoint; the trailing "?" lets the encrypted query be appended directly.
     */
    public final String UPLOAD_MEDIA_DATA="index.php/LifePakService/uploadMediaData?";
    public final String REPLACE_INFO="MediaID=REPLACE_MEDIA_ID&MediaName=REPLACE_MEDIA_NAME&UserID=REPLACE_USERID&DeviceID=REPLACE_DEVICE_ID&TimeOffSet=REPLACE_GMT_OFFSET";

    public Context context;
    public SqliteDb theDb;
    public Gson  gson;
    public ConnectionDetector cd;
    private final Object lock = new Object();
    public HashMap  responseResult=null;
    /**
     * Pending upload queue shared across calls; index 0 is next, and it is reloaded only when
     * firstTimeFlag is true.
     */
    public ArrayList mediaDataResult = new ArrayList();
    public MediaLogUtils mediaLogUtils;

    public ManualDataUpdateActivity manualDataUpdateActivity=null;

    /**
     * Creates the media log table up front, because sendDataAsynchronously and
     * updateDBWithServerResponse write to it.
     */
    public MediaDataService(Context _context)
    {
        context=_context;
        theDb= AppController.getsqliteDbInstance();
        gson = new Gson();
        cd=new ConnectionDetector(context);
        mediaLogUtils=new MediaLogUtils(context);
        mediaLogUtils.createMediaLogTable();

    }

    /**
     * Same setup, but attaching an activity switches upload outcomes to activity callbacks instead
     * of broadcasts and chaining.
     */
    public MediaDataService(Context _context,ManualDataUpdateActivity f)
    {
        context = _context;
        theDb = AppController.getsqliteDbInstance();
        gson = new Gson();
        cd = new ConnectionDetector(context);
        manualDataUpdateActivity = f;
        mediaLogUtils=new MediaLogUtils(context);
        mediaLogUtils.createMediaLogTable();

    }

    /**
     * Guarded because mediaDataResult is public and could be set to null.
     */
    public void clearMediaDataResult()
    {
        if(mediaDataResult!=null)
            mediaDataResult.clear();
    }

    /**
     * Selects rows not yet uploaded (ServerResponseID -1) with a nonempty name, ordered by fewest
     * upload tries. It converts the row maps to MediaData with a Gson JSON round trip and keys
     * them by media ID, so a duplicate ID keeps the later row in that order.
     */
    public HashMap<Integer, MediaData> getAllMediaDataFromDB()
    {
        String theCondition=" Where ServerResponseID = -1 and MediaName != ''";
        String orderBy=" order by MediaUploadTry";
        ArrayList results = theDb.selectColumns("MediaData", DbConfig.MediaDataName, theCondition, "", orderBy);
        String json = gson.toJson(results);
        List<MediaData> mediaDataList = Arrays.asList(gson.fromJson(json, MediaData[].class));

        HashMap<Integer, MediaData>  mediaDataDict = new HashMap<Integer, MediaData>();
        for(int i=0;i < mediaDataList.size();i++)
        {
            mediaDataDict.put(mediaDataList.get(i).getMediaID(), mediaDataList.get(i));
        }

        return mediaDataDict;
    }
    /**
     * Returns only pending media linked through ResponseMediaXRef to a Response whose
     * ServerResponseID is 0, least-tried first; a media row linked to several such responses
     * appears once per link.
     */
    public ArrayList<MediaData> getMediaDataFromDB()
    {
        // Cloned so that prefixing "m." does not alter the shared DbConfig array.
        String [] columns = DbConfig.MediaDataName.clone();
        for(int i = 0; i < columns.length; i++)
        {
            columns[i] = "m." + columns[i];
        }
        // The "m." prefix disambiguates ServerResponseID, which both MediaData and Response have;
        // the unprefixed names are passed separately as result keys so Gson can map them.
        String tables = "MediaData as m inner join ResponseMediaXRef as rm on (m.MediaID = rm.MediaID) inner join Response as r on (rm.ResponseID = r.ResponseID)";
        String theCondition=" Where r.ServerResponseID = 0 and m.ServerResponseID = -1 and m.MediaName != ''";
        String orderBy=" order by m.MediaUploadTry";
        ArrayList results = theDb.selectColumnsWithDiffColumnName(tables, columns, DbConfig.MediaDataName, theCondition, "", orderBy);
        String json = gson.toJson(results);
        // Copied into an ArrayList because Arrays.asList is fixed-size and the queue later removes
        // items.
        ArrayList<MediaData> mediaDataList = new ArrayList<>(Arrays.asList(gson.fromJson(json, MediaData[].class)));
        return mediaDataList;
    }

    public MediaLogUtils getMediaLogUtils() {
        return mediaLogUtils;
    }



    /**
     * Sends the finished media ID, or INVALID, under the extra "MediaID".
     */
    public void sendBroadCast(int mediaID)
    {
        //send a broadcast
        Intent intent=new Intent("com.alrozo.reallife_exp.media_id");
        intent.putExtra("MediaID",mediaID);
        context.sendBroadcast(intent);
    }


    /**
     * true reloads the queue from the database; false continues with what remains, and an empty
     * queue ends the chain silently.
     */
    public void prepareAllMediaRawDataToSendAsynchronously(boolean firstTimeFlag)
    {
        //if first time sending data, lets get all data in DB.
        if(firstTimeFlag)
        {
            clearMediaDataResult();
            mediaDataResult= getMediaDataFromDB();
        }

        if(mediaDataResult.size() > 0)
        {
            sendSingleMediaRawDataAsynchronously();
        }
    }

    /**
     * Requires a nonempty queue. The head is removed before upload so it is not retried in this
     * pass. The try counter is incremented first, so on the next reload an item with 0 tries sorts
     * ahead of one with 2.
     */
    public void sendSingleMediaRawDataAsynchronously()
    {
        //send Media one by one.
        MediaData mediaData = (MediaData) mediaDataResult.get(0);
        // Publishes which media is uploading until setUpdateMediaTransferStateToIdle resets it.
        AppController.setCurrentUploadingMediaID(mediaData.getMediaID());
        //remove it from the pending list
        mediaDataResult.remove(0);
        //count this upload attempt
        theDb.executeQuery("update MediaData set MediaUploadTry = MediaUploadTry + 1 where MediaID = " + mediaData.getMediaID());

        prepareMediaRawDataToSendAsynchronously(mediaData);
    }

    /**
     * Resets the ID, then re-enters the loader with false; the queue advances through these
     * callbacks, not through a loop.
     */
    public void setUpdateMediaTransferStateToIdle()
    {
        AppController.setCurrentUploadingMediaID(INVALID);
        //move on to the next pending media
        prepareAllMediaRawDataToSendAsynchronously(false);
    }

    public void prepareMediaRawDataToSendAsynchronously(MediaData data)
    {
        if(cd.isConnectingToInternet())
        {
            String filePath = data.getMediaPath();
            // A missing, zero-length or unreadable file yields an empty array, since File.length()
            // is 0 for a missing file.
            byte [] imageData = readByteFromFile(filePath);
            if (imageData.length > 0)
            {
                String base64EncodedData = Utils.encodeBase64(imageData);
                sendDataAsynchronously(base64EncodedData, data);
            }
            else
            {
                //view
                if(manualDataUpdateActivity!=null){
                    manualDataUpdateActivity.response(""+data.getMediaID(),5);
                }

                // Skipping an empty file always advances the chain, even when an activity is
                // attached.
                setUpdateMediaTransferStateToIdle();
            }
        }
        else
        {
            // Offline with an activity: only a report, with no advance; without one, the item is
            // abandoned and the next is tried.
            if(manualDataUpdateActivity!=null)
                //view
                manualDataUpdateActivity.response("",5);
            else
            { //error ,but we need to send next.
                setUpdateMediaTransferStateToIdle();
                sendBroadCast(INVALID);
            }
        }
    }


    public void sendDataAsynchronously(final String mediaRawData, MediaData data)
    {
        if(cd.isConnectingToInternet())
        {
            // Logs the item with flag true before sending; updateDBWithServerResponse logs it
            // again with false once the server confirms.
            mediaLogUtils.setMediaUploadTimeDict(data, data.getMediaID(), true, 0);

            final String filePath = data.getMediaPath();
            String requestString = String.format("%s%s",UrlConstant.urlBase(), UPLOAD_MEDIA_DATA);
            // The server-side name gets a ".jpeg" suffix; the query is encrypted exactly as in
            // account deletion.
            String infoStr = "MediaID=" + data.getMediaID()
                    + "&MediaName=" + data.getMediaName() + ".jpeg"
                    + "&UserID=" + Utils.getUserInfoItem(context).getUserID()
                    + "&DeviceID=" + DeviceInfoUtils.getDeviceID(context)
                    + "&TimeOffSet=" + Utils.getGMTTime();
            infoStr = Utils.opensslEncryptData(infoStr, 1);
            requestString = requestString + infoStr;
            // POST: the encrypted query stays in the URL, while the Base64 content goes in the
            // body through getParams.
            GZipRequest gsObjRequest = new GZipRequest( Request.Method.POST,requestString,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {
                            if(Constants.IS_APP_RUNNING)
                            {
                                response=Utils.opensslDecryptData(response);

                                // id stays INVALID unless a parseable mediaID comes back; ret
                                // keeps the row-update result, and the activity treats 1 as
                                // success.
                                int id = INVALID;
                                int ret = 0;
                                if (response != null && response.length() > 0)
                                {
                                    try
                                    {
                                        JSONObject obj = new JSONObject(response);
                                        // Any nonzero code goes to the force-update check, and id
                                        // stays INVALID.
                                        if(!obj.isNull("error")&&obj.getJSONObject("error").getInt("code")!=0)
                                        {
                                            //force update
                                            AlertDialogForAnything.checkingForceUpdate(context, obj.getJSONObject("error"));
                                        }
                                        else
                                        {
                                            String mediaID = obj.getString("mediaID");
                                            // A non-numeric mediaID throws NumberFormatException
                                            // from parseInt before the database is touched, and is
                                            // caught below.
                                            ret = updateDBWithServerResponse(mediaID, filePath);
                                            id = Integer.parseInt(mediaID);
                                            //view
                                            if(manualDataUpdateActivity!=null&&ret==1){
                                                manualDataUpdateActivity.response(mediaID,5);
                                            }

                                        }
                                    }
                                    catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    catch (NumberFormatException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                                // Without an activity, every response advances the queue and
                                // broadcasts id, which is INVALID on failure.
                                if(manualDataUpdateActivity==null)
                                {
                                    setUpdateMediaTransferStateToIdle();
                                    sendBroadCast(id);
                                }
                                else{
                                    // Success was already reported above, so only a failed update
                                    // is reported here.
                                    if(ret==0)
                                        manualDataUpdateActivity.response("",5);

                                }

                            }

                        }

                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {

                            //view
                            if(manualDataUpdateActivity!=null)
                                manualDataUpdateActivity.response("",5);
                            else
                            { //error ,but we need to send next.
                                setUpdateMediaTransferStateToIdle();
                                sendBroadCast(INVALID);
                            }
                        }

                    }) {
                        @Override
                        public Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put(MEDIA_RAW_DATA_TAG, mediaRawData);
                            return params;
                        }

                    };
            // 20-second timeout, one retry, backoff multiplier 1.0.
            gsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000,1,1.0F));

            // Adding String request to request queue
            AppController.getInstance().addToRequestQueue(gsObjRequest);
        }
        else
        {
            // Connectivity can drop between the check in prepareMediaRawDataToSendAsynchronously
            // and this one.
            if(manualDataUpdateActivity!=null)
                //view
                manualDataUpdateActivity.response("",5);
            else
            { //error ,but we need to send next.
                setUpdateMediaTransferStateToIdle();
                sendBroadCast(INVALID);
            }

        }
    }


    /**
     * Marks the row uploaded by changing ServerResponseID from -1 to 0, and returns the SqliteDb
     * update result; an empty ID returns 0 and leaves both the database and the file untouched.
     */
    public int updateDBWithServerResponse(String mediaID, String filePath)
    {
        int ret = 0;
        if(mediaID.length() > 0)
        {
            // Set media log dict
            mediaLogUtils.setMediaUploadTimeDict(null, Integer.parseInt(mediaID), false, 0);

            String [] updateColumnName = {"ServerResponseID"};
            String [] updateColumnValue = {"0"};
            String theCondition = " Where MediaID = " + mediaID;
            ret = theDb.updateRecordIntoTable("MediaData", updateColumnName, updateColumnValue, theCondition);

            //delete the file, as we've already up-to-date with db
            prpDeleteSavedImage(filePath);
        }
        return ret;
    }

    /**
     * Removes the local copy once its row is marked as uploaded.
     */
    public void prpDeleteSavedImage(String filePath)
    {
        //delete the file, as we've already up-to-date with db
        File file = new File(filePath);
        file.delete();
    }


    /**
     * Allocates an array of File.length() bytes and fills it with one read. A missing file returns
     * that array, which is empty, while another IOException replaces it with an empty array.
     */
    public byte [] readByteFromFile(String path)
    {
        File f=new File(path);
        int size=(int)f.length();
        byte [] bytes=new byte [size];
        BufferedInputStream buf=null;
        try
        {
            buf= new BufferedInputStream(new FileInputStream(f));
            buf.read(bytes, 0, bytes.length);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch(IOException ioe)
        {
            ioe.printStackTrace();
            bytes = new byte[0];
        }

        finally
        {
            // Closed in finally, so the stream is released on both the success and error paths.
            if (buf != null)
                try
                {
                    buf.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
        }

        return bytes;
    }

}
