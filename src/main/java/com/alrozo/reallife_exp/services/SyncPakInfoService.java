/*
 * Pulls schedule date updates for the paks listed in the syncPakIDs preference, writes them into
 * local tables and then reschedules notifications. getSyncPakInfo returns early without that
 * preference and otherwise sends an encrypted GET. Its response listener rewrites rows in
 * SessionDef, NotifSchedFixedTime and SessDefTimeWindowFixed. The preference is cleared only after
 * at least one statement ran, so failed, empty or error replies leave it set and the next call
 * asks again.
 */
package com.alrozo.reallife_exp.services;

import android.app.Activity;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.alrozo.reallife_exp.alertbanner.AlertDialogForAnything;
import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.condetector.ConnectionDetector;
import com.alrozo.reallife_exp.constant.Constants;
import com.alrozo.reallife_exp.constant.UrlConstant;
import com.alrozo.reallife_exp.sql.SqliteDb;
import com.alrozo.reallife_exp.utils.DeviceInfoUtils;
import com.alrozo.reallife_exp.utils.GZipRequest;
import com.alrozo.reallife_exp.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncPakInfoService
{
    public final String SYNC_PAK_INFO = "index.php/LifePakService/syncLifePakInfo?";

    public SqliteDb theDb;
    public Gson gson;
    public Context context;
    public HashMap responseResult = null;
    public ConnectionDetector cd;

    public SyncPakInfoService(Context context)
    {
        this.context = context;
        theDb = AppController.getsqliteDbInstance();
        gson = new Gson();
        cd = new ConnectionDetector(context);
    }


    /**
     * Reads the pak list, builds the query string (user, device, PakIDs and GMT time, encrypted
     * with mode 1) and queues a GET. Nothing is sent when offline, and the preference stays set
     * for a later call.
     */
    public void getSyncPakInfo()
    {
        // get pakids
        String pakids = Utils.getStringValueFromSharedPreference("syncPakIDs", context);

        if(pakids == null)
        {
            return;
        }

        // The syncNISRemoved flag is used up before any request: it is removed and future
        // notifications are rescheduled even when the device is offline.
        if(Utils.getStringValueFromSharedPreference("syncNISRemoved", context)!=null)
        {
            Utils.removeStringValueFromSharedPreference("syncNISRemoved", context);
            AppController.getNotifManagerInstance().removeFutureNotificationsAndReschedule();
        }

        String serverURL;
        serverURL = String.format("%s%s", UrlConstant.urlBase(), SYNC_PAK_INFO);// url

        String Info = "UserID=" + Utils.getUserInfoItem(context).getUserID()
                + "&DeviceID=" + DeviceInfoUtils.getDeviceID(context)
                + "&PakIDs=" + pakids
                + "&TimeOffSet=" + Utils.getGMTTime();

        Info = Utils.opensslEncryptData(Info, 1);
        serverURL = serverURL + Info;

        if (cd.isConnectingToInternet())
        {
            Request stringRequest;

                stringRequest = new GZipRequest(Request.Method.GET, serverURL,
                        new Response.Listener<String>()
                        {
                            @Override
                            public void onResponse(String response)
                            {
                                // Replies that arrive after the app has stopped running are
                                // dropped without touching the database, so syncPakIDs stays set
                                // and the sync repeats later.
                                if (Constants.IS_APP_RUNNING == false)
                                {
                                    return;
                                }


                                response = Utils.opensslDecryptData(response);

                                if (response != null && response.length() > 0)
                                {
                                    try
                                    {
                                        JSONObject jsonObject = new JSONObject(response);

                                        // A nonzero error code skips all updates, and -1 also
                                        // triggers the force-update check.
                                        if (!jsonObject.isNull("error") && jsonObject.getJSONObject("error").getInt("code") != 0)
                                        {
                                            JSONObject err = jsonObject.getJSONObject("error");

                                            if (err.getInt("code") == -1) // app upgrade
                                            {
                                                AlertDialogForAnything.checkingForceUpdate((Activity) context, err);
                                            }
                                        } else
                                        {
                                            // result maps each table name to an array of row
                                            // objects, and only the three table names handled
                                            // below produce SQL.
                                            JSONObject result = jsonObject.getJSONObject("result");

                                            Iterator<String> keys = result.keys();

                                            boolean isUpdated = false;

                                            while (keys.hasNext())
                                            {
                                                String tableName = keys.next();

                                                JSONArray array = result.getJSONArray(tableName);

                                                // Reset per table, not per row, so for a table
                                                // without a matching branch it stays empty and that
                                                // table's rows are skipped.
                                                String query = "";

                                                for (int i = 0; i < array.length(); i++)
                                                {
                                                    // Reuses jsonObject for the row, since the outer
                                                    // reply object is no longer needed once result has
                                                    // been read.
                                                    jsonObject = array.getJSONObject(i);

                                                    if (tableName.equals("SessionDef"))
                                                    {
                                                        long startDate = jsonObject.getLong("StartDate");
                                                        long endDate = jsonObject.getLong("EndDate");

                                                        long sessionDefID = jsonObject.getLong("SessionDefID");

                                                        // Values come from getLong and are written with %d,
                                                        // so only numbers enter the statement. For example,
                                                        // SessionDefID 12, StartDate 100 and EndDate 200
                                                        // give update SessionDef set StartDate = 100,
                                                        // EndDate = 200 where SessionDefID = 12.
                                                        query = String.format("update SessionDef set StartDate = %d, EndDate = %d where SessionDefID = %d",
                                                                startDate, endDate, sessionDefID);
                                                    } else if (tableName.equals("NotifSchedFixedTime"))
                                                    {
                                                        long dateTime = jsonObject.getLong("NSFDateTime");
                                                        long nsFixedTimeID = jsonObject.getLong("NSFixedTimeID");

                                                        query = String.format("update NotifSchedFixedTime set NSFDateTime = %d where NSFixedTimeID = %d",
                                                                dateTime, nsFixedTimeID);
                                                    } else if (tableName.equals("SessDefTimeWindowFixed"))
                                                    {
                                                        long date = jsonObject.getLong("NSTWFDate");
                                                        long twID = jsonObject.getLong("SessDefTWFID");

                                                        query = String.format("update SessDefTimeWindowFixed set NSTWFDate = %d where SessDefTWFID = %d",
                                                                date, twID);
                                                    }

                                                    if (!query.equals(""))
                                                    {
                                                        AppController.getsqliteDbInstance().executeQuery(query);
                                                        // Becomes true as soon as any statement runs, even
                                                        // one that matched no row.
                                                        isUpdated = true;
                                                    }
                                                }
                                            }

                                            // Rescheduling runs once after all tables are written.
                                            // Clearing syncPakIDs makes later getSyncPakInfo calls
                                            // return at once until the preference is set again.
                                            if (isUpdated)
                                            {
                                                AppController.getNotifManagerInstance().removeFutureNotificationsAndReschedule();

                                                Utils.removeStringValueFromSharedPreference("syncPakIDs", context);
                                            }
                                        }
                                    } catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, new Response.ErrorListener()
                {
                    // Failures change nothing, which leaves syncPakIDs in place for a retry.
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // in sqlite db, no field update
                    }
                });

            // 20-second timeout per attempt, with Volley's default retries and backoff.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // adding request to request queue
            AppController.getInstance().addToRequestQueue(stringRequest);
        }
    }

}
