/*
 * Uploads session reminder rows that are due and not yet acknowledged by the server, then marks
 * the acknowledged ones. sendSessionReminderDataAsynchronously reads pending rows through
 * getResponseDataFromDB and turns them into one text block with prepareRequestData and
 * prepareSingleData. It hands that block to sendDataAsynchronously, which posts it encrypted
 * through the app's Volley queue. When the reply lists reminder IDs, updateDBWithServerResponse
 * moves their ServerResponseID from -1 to 0 so later reads skip them, while any error leaves them
 * pending for the next run. An optional ManualDataUpdateActivity is told the outcome: status 4
 * once a request finishes, or status 1 when offline.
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
import com.alrozo.reallife_exp.constant.UrlConstant;
import com.alrozo.reallife_exp.model.SessionReminderItem;
import com.alrozo.reallife_exp.sql.SqliteDb;
import com.alrozo.reallife_exp.utils.DeviceInfoUtils;
import com.alrozo.reallife_exp.utils.GZipRequest;
import com.alrozo.reallife_exp.utils.Utils;
import com.alrozo.reallife_exp.view.userview.ManualDataUpdateActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionReminderService
{
    public static final String SEND_RESPONSE_DATA = "index.php/LifePakService/setSessionReminderInfo?";
    public static final String RESPONSE_MAIN_TAG = "responseSets";
    public static final String RESPONSE_SUB_TAG = "reminderInfoSet=";
    public static final String REPLACE_USERID = "REPLACE_USERID";
    public static final String REPLACE_DEVICE_ID = "REPLACE_DEVICE_ID";
    public static final String REPLACE_GMT_OFFSET = "REPLACE_GMT_OFFSET";
    /**
     * Placeholder template in the same UserID/DeviceID/TimeOffSet shape as the query string that
     * sendDataAsynchronously builds from live values.
     */
    public static final String REPLACE_INFO = "UserID=" + REPLACE_USERID + "&DeviceID=" + REPLACE_DEVICE_ID + "&TimeOffSet=" + REPLACE_GMT_OFFSET;

    public SqliteDb theDb;
    public Gson gson;
    public Context context;
    /**
     * Last batch read by sendSessionReminderDataAsynchronously, keyed by SessionReminderID, and
     * replaced on every send.
     */
    public HashMap responseResultHashMap = null;
    public ConnectionDetector cd;
    public ManualDataUpdateActivity manualDataUpdateActivity = null;

    public SessionReminderService(Context context)
    {
        this.context = context;
        theDb = AppController.getsqliteDbInstance();
        gson = new Gson();
        cd = new ConnectionDetector(context);
    }

    /**
     * Same setup as the single-argument constructor, plus an activity that is told the outcome of
     * each send through response(...).
     */
    public SessionReminderService(Context context, ManualDataUpdateActivity ua)
    {
        this.context = context;
        theDb = AppController.getsqliteDbInstance();
        gson = new Gson();
        cd = new ConnectionDetector(context);
        this.manualDataUpdateActivity = ua;
    }

    /**
     * Joins SessionReminder with NISInfo on NISReminderMap and keeps rows still at
     * ServerResponseID -1 whose ScheduleTime is not later than now, at most 400 per call. The rows
     * go through Gson JSON to become SessionReminderItem objects, so the select names must match
     * the item's fields. The map is keyed by SessionReminderID, so a repeated ID keeps only the
     * last row, and an empty result gives an empty map.
     */
    public HashMap<Integer, SessionReminderItem> getResponseDataFromDB()
    {
        // These plain names line up index by index with the qualified columns in
        // whereEqualColumns, so a new column has to go at the same position in both arrays.
        String[] selectColumnNames = new String[]{"SessionReminderID", "ReminderInstanceNo", "isResponded", "ScheduleTime"
                , "NISInstanceNo", "PakID", "SessionDefID", "DownloadNo", "GMTOffset", "DayLightOffset", "UserID", "AppVersion", "OSVersion", "NotificationStatus"};

        String[] whereEqualColumns = new String[]{"sr.SessionReminderID", "sr.ReminderInstanceNo", "sr.isResponded", "sr.ScheduleTime"
                , "n.NISInstanceNo", "sr.PakID", "n.SessionDefID", "n.DownloadNo", "sr.GMTOffset", "sr.DayLightOffset", "n.UserID", "n.AppVersion", "n.OSVersion", "sr.NotificationStatus"};

        // The 400-row cap is written into this WHERE text, and the separate ORDER BY and LIMIT
        // arguments are passed empty.
        String additionalClausesWHERE = " where sr.ServerResponseID = -1 and sr.NISReminderMap = n.NISReminderMap and sr.ScheduleTime <= " + Utils.getCurrentTimestamp() + " limit 400 ";
        String additionalClausesORDER_BY = "";
        String additionalClausesLIMIT = "";

        ArrayList results = theDb.selectColumnsWithDiffColumnName("SessionReminder as sr, NISInfo as n",
                whereEqualColumns, selectColumnNames, additionalClausesWHERE, additionalClausesORDER_BY, additionalClausesLIMIT);

        String jsonText = gson.toJson(results);

        List<SessionReminderItem> responseList = Arrays.asList(gson.fromJson(jsonText, SessionReminderItem[].class));

        HashMap<Integer, SessionReminderItem> responseHashMap = new HashMap<Integer, SessionReminderItem>();

        for (int i = 0; i < responseList.size(); i++)
        {
            responseHashMap.put(responseList.get(i).getSessionReminderID(), responseList.get(i));
        }

        return responseHashMap;
    }

    /**
     * Joins one record per map entry, with no separator other than each record's reminderInfoSet=
     * prefix. HashMap order is unspecified, so the records are not sorted by ID or time. An empty
     * map yields an empty string.
     */
    public String prepareRequestData(HashMap<Integer, SessionReminderItem> result)
    {
        String responseData = "";

        // add data
        Iterator<Integer> iterator = result.keySet().iterator();

        while (iterator.hasNext())
        {
            int key = iterator.next();

            responseData += prepareSingleData(result.get(key));
        }

        return responseData;
    }

    /**
     * Builds the same text as the one-argument overload, but only for the given keys and in the
     * list's order. Each key must be in the map, because prepareSingleData dereferences the item
     * it is given.
     */
    public String prepareRequestData(HashMap<Integer, SessionReminderItem> responseResult, List<Integer> keys)
    {
        String responseData = "";

        for (Integer key : keys)
        {
            responseData += prepareSingleData(responseResult.get(key));
        }

        return responseData;
    }

    /**
     * Formats one reminder as reminderInfoSet= followed by comma-separated name=value pairs.
     * ScheduleTime is multiplied by 1000 as a long, so a stored 1500 is sent as
     * ScheduleTime=1500000. AppVersion and OSVersion use %s, so a null prints as the text null.
     */
    public String prepareSingleData(SessionReminderItem resultItem)
    {
        String formatRecord = RESPONSE_SUB_TAG
                + "SessionReminderID=%d"
                + ",ReminderInstanceNo=%d"
                + ",isResponded=%d"
                + ",ScheduleTime=%d"
                + ",NISInstanceNo=%d"
                + ",PakID=%d"
                + ",SessionDefID=%d"
                + ",DownloadNo=%d"
                + ",GMTOffset=%d"
                + ",DayLightOffset=%d"
                + ",UserID=%d"
                + ",AppVersion=%s"
                + ",OSVersion=%s"
                + ",NotificationStatus=%d";

        return String.format(formatRecord,
                resultItem.getSessionReminderID(),
                resultItem.getReminderInstanceNo(),
                resultItem.getIsResponded(),
                resultItem.getScheduleTime() * 1000L,
                resultItem.getNISInstanceNo(),
                resultItem.getPakID(),
                resultItem.getSessionDefID(),
                resultItem.getDownloadNo(),
                resultItem.getGMTOffset(),
                resultItem.getDayLightOffset(),

                resultItem.getUserID(),
                resultItem.getAppVersion(),
                resultItem.getOSVersion(),
                resultItem.getNotificationStatus());
    }

    /**
     * Posts the serialized records to the setSessionReminderInfo endpoint. User ID, device ID and
     * GMT time are encrypted with mode 1 and appended to the URL, while the body field
     * responseSets carries requestData encrypted with mode 0. The reply is decrypted before
     * parsing. Connectivity is checked again here, so direct callers also get the offline path:
     * status 1 to the activity and a no-connection dialog.
     */
    public void sendDataAsynchronously(final String requestData)
    {
        // Server url
        String serverURL;
        serverURL = String.format("%s%s", UrlConstant.urlBase(), SEND_RESPONSE_DATA);
        String Info = "UserID=" + Utils.getUserInfoItem(context).getUserID()
                + "&DeviceID=" + DeviceInfoUtils.getDeviceID(context)
                + "&TimeOffSet=" + Utils.getGMTTime();

        Info = Utils.opensslEncryptData(Info, 1);

        serverURL = serverURL + Info;

        if (cd.isConnectingToInternet())
        {
            Request stringRequest;

                stringRequest = new GZipRequest(Request.Method.POST, serverURL,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {
                            response = Utils.opensslDecryptData(response);

                            boolean parsingSuccess = false;

                            if (response != null && response.length() > 0)
                            {
                                try
                                {
                                    JSONObject jsonObject = new JSONObject(response);

                                    // Any nonzero error code leaves the rows at -1.
                                    if (!jsonObject.isNull("error") && jsonObject.getJSONObject("error").getInt("code") != 0)
                                    {
                                        JSONObject err = jsonObject.getJSONObject("error");

                                        // A code of -1 also triggers the force-update check, and
                                        // every other nonzero code is only reported as a failed
                                        // send.
                                        if (err.getInt("code") == -1) // app upgrade
                                        {
                                            AlertDialogForAnything.checkingForceUpdate(context, err);
                                        }
                                    } else
                                    {
                                        // get ids
                                        String ids = jsonObject.getString("reminderInfoIDs");

                                        // update server response id
                                        updateDBWithServerResponse(ids);
                                        // Set only after the IDs are read and stored, so a reply
                                        // without reminderInfoIDs throws JSONException first and
                                        // the activity gets the empty failure report instead.
                                        parsingSuccess = true;

                                        if (manualDataUpdateActivity != null)
                                        {
                                            // Passes the server's raw ID string with status 4 so
                                            // the activity sees exactly what was acknowledged.
                                            manualDataUpdateActivity.response("" + ids, 4);
                                        }

                                    }

                                } catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }

                            // Covers an empty reply, a JSON parse error and a nonzero error code,
                            // each reported as an empty result with status 4.
                            if (!parsingSuccess)
                            {
                                if (manualDataUpdateActivity != null)
                                {
                                    manualDataUpdateActivity.response("", 4);
                                }
                            }


                        }
                    }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // in sqlite db, no field update

                    if (manualDataUpdateActivity != null)
                    {
                        // Network and timeout failures also report status 4 with no IDs, and the
                        // rows stay at -1 so the next send picks them up again.
                        manualDataUpdateActivity.response("", 4);
                    }
                }
            })
            {
                @Override
                public Map<String, String> getParams()
                {
                    Map<String, String> params = new HashMap<String, String>();
                    // Volley calls getParams when it builds the POST body, so requestData is
                    // encrypted at that point.
                    params.put(RESPONSE_MAIN_TAG, Utils.opensslEncryptData(requestData, 0));
                    return params;
                }

            };

            // 20-second timeout per attempt, with Volley's default retry count and backoff
            // multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // adding request to request queue
            AppController.getInstance().addToRequestQueue(stringRequest);
        }else
        {
            if (manualDataUpdateActivity != null)
            {
                manualDataUpdateActivity.response("", 1);
            }

            ConnectionDetector.showAlertDialogToNetworkConnection(context, "No Internet Connection", "You don't have internet connection.", false);
        }

    }

    // function for sending response
    public void sendSessionReminderDataAsynchronously()
    {
        // When offline the database is not read and sendDataAsynchronously is never reached, so
        // the activity gets no callback in that case.
        if (cd.isConnectingToInternet())
        {
            responseResultHashMap = getResponseDataFromDB();

            // An empty batch sends no request and gives the activity no callback.
            if (responseResultHashMap != null && responseResultHashMap.size() != 0)
            {
                String requestData = prepareRequestData(responseResultHashMap);

                // send the data with label
                sendDataAsynchronously(requestData);
            }
        }
    }

    /**
     * Sets ServerResponseID to 0 for the acknowledged reminders, which takes them out of the -1
     * filter in getResponseDataFromDB. The ID text is rebuilt by toIdList first, and if nothing
     * numeric remains no update is issued.
     */
    public void updateDBWithServerResponse(String reminderInfoIDs)
    {
        // now update the database

        String[] updateTableColumn = new String[]{"ServerResponseID"};
        String[] updateTableValue = new String[]{"0"};

        String idList = toIdList(reminderInfoIDs);

        if (idList.length() == 0)
        {
            return;
        }

        String whereClause = " Where SessionReminderID IN " + "(" + idList + ")";

        theDb.updateRecordIntoTable("SessionReminder",
                updateTableColumn, updateTableValue, whereClause);
    }

    /**
     * Turns a comma-separated ID string into a list of parsed numbers for the IN clause, trimming
     * spaces and dropping empty or non-numeric parts. For example, " 3, x,,7 " becomes "3,7". A
     * null input gives an empty string.
     */
    private static String toIdList(String ids)
    {
        StringBuilder sb = new StringBuilder();

        if (ids == null)
        {
            return "";
        }

        for (String part : ids.split(","))
        {
            String p = part.trim();

            if (p.isEmpty())
            {
                continue;
            }

            try
            {
                long value = Long.parseLong(p);

                if (sb.length() > 0)
                {
                    sb.append(",");
                }
                sb.append(value);
            } catch (NumberFormatException e)
            {
                // skip entries that are not numeric ids
            }
        }

        return sb.toString();
    }


}
