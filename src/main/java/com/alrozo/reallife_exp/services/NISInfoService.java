/*
 * Uploads locally stored NISInfo rows to the server and marks the ones the server acknowledges.
 * Rows that are unsent and already due are read from SQLite and keyed by NISInfoID. Each row is
 * serialized into one text record, and the records are joined and POSTed through the shared
 * AppController request queue. On success, the IDs the server returns get ServerResponseID set to
 * 0, so they are not picked up again. On failure or an empty result, the optional
 * ManualDataUpdateActivity receives an empty response instead.
 */
package com.alrozo.reallife_exp.services;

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
import com.alrozo.reallife_exp.constant.DbConfig;
import com.alrozo.reallife_exp.constant.UrlConstant;
import com.alrozo.reallife_exp.model.NISInfoItem;
import com.alrozo.reallife_exp.sql.SqliteDb;
import com.alrozo.reallife_exp.utils.DeviceInfoUtils;
import com.alrozo.reallife_exp.utils.GZipRequest;
import com.alrozo.reallife_exp.utils.Utils;
import com.alrozo.reallife_exp.view.userview.ManualDataUpdateActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NISInfoService {

    public Context context;
    public SqliteDb theDb;
    public Gson gson;
    public ConnectionDetector cd;
    /**
     * Holds the map last read by sendNISInfoItemDataAsynchronously; it is null until then, and the
     * other methods leave it as it is.
     */
    public HashMap nisInfoItemHashMap;

    /**
     * Stays null with the one-argument constructor; every callback checks it before reporting,
     * always with 1 as the second argument.
     */
    public ManualDataUpdateActivity manualDataUpdateActivity = null;

    public static final String REPLACE_DEVICE_ID="REPLACE_DEVICE_ID";
    public static final String REPLACE_USERID="REPLACE_USERID";
    /**
     * Ends with ? so that the encrypted query string built in sendNISInfoWithUserID can be
     * appended straight after it.
     */
    public static final String SEND_RESPONSE_DATA="index.php/LifePakService/setNISInfo?";
    public static final String REPLACE_INFO="UserID="+REPLACE_USERID+"&DeviceID="+REPLACE_DEVICE_ID;
    public static final String RESPONSE_MAIN_TAG="responseSets";
    /**
     * Prefix written before each row, so rows are concatenated with no other separator between
     * them.
     */
    public static final String RESPONSE_SUB_TAG="nisInfoSet=";

    public NISInfoService(Context context) {
        this.context = context;
        this.nisInfoItemHashMap = null;
        this.theDb = AppController.getsqliteDbInstance();
        this.gson = new Gson();
        this.cd = new ConnectionDetector(context);
    }

    public NISInfoService(Context context, ManualDataUpdateActivity manualDataUpdateActivity) {
        this.context = context;
        this.nisInfoItemHashMap = null;
        this.theDb = AppController.getsqliteDbInstance();
        this.gson = new Gson();
        this.cd = new ConnectionDetector(context);
        this.manualDataUpdateActivity = manualDataUpdateActivity;
    }

    public HashMap<Integer, NISInfoItem> getNISInfoDataFromDB() {
        String[] columns = DbConfig.NISInfoName;
        String groupBy = "";
        String orderBy = "";
        // Despite its name, this string carries the WHERE filter as well as the cap: unsent rows
        // (ServerResponseID -1) whose ScheduleTime has passed, at most 400 per call.
        String limit = " where ServerResponseID = -1 and ScheduleTime <= " + Utils.getCurrentTimestamp() + " limit 400 ";
        ArrayList nisInfoList = theDb.selectColumns("NISInfo", columns, limit, groupBy, orderBy);
        // A JSON round trip turns the generic row list into typed NISInfoItem objects; an empty
        // table gives an empty map.
        String nisInfoString = gson.toJson(nisInfoList);
        List<NISInfoItem> nisInfoItemList = Arrays.asList(gson.fromJson(nisInfoString, NISInfoItem[].class));

        HashMap<Integer, NISInfoItem> nisInfoMap = new HashMap<>();

        // Keyed by NISInfoID, so a later row with an ID already present replaces the earlier one.
        for (int i = 0; i < nisInfoItemList.size(); i++) {
            nisInfoMap.put(nisInfoItemList.get(i).getNISInfoID(), nisInfoItemList.get(i));
        }

        return nisInfoMap;
    }

    public String prepareNisInfoDataToSend(HashMap<Integer, NISInfoItem> nisInfoList) {
        StringBuffer nisInfoStringBuffer = new StringBuffer();

        // HashMap key order is unspecified, so rows are sent in no fixed order.
        for (Object key : nisInfoList.keySet()) {
            NISInfoItem nisInfoItem = nisInfoList.get(key);
            nisInfoStringBuffer.append(prepareSingleNISInfoData(nisInfoItem));
        }
        return nisInfoStringBuffer.toString();
    }

    public String prepareNisInfoDataToSend(HashMap<Integer, NISInfoItem> nisInfoList, List<Integer> nisInfoIDs) {
        StringBuffer nisDatastringbuffer = new StringBuffer();

        // Only the listed IDs are written, in list order.
        for (Integer nisInfoID : nisInfoIDs) {
            NISInfoItem nisInfoItem = nisInfoList.get(nisInfoID);
            nisDatastringbuffer.append(prepareSingleNISInfoData(nisInfoItem));
        }
        return nisDatastringbuffer.toString();
    }

    public String prepareSingleNISInfoData(NISInfoItem singleNisInfoItem) {
        // Builds one row as nisInfoSet=NISInfoID=..,PakID=..,...,NotificationStatus=.. with no
        // trailing separator, so two rows join as ...NotificationStatus=0nisInfoSet=NISInfoID=...
        // The cast applies before the multiply, so ScheduleTime is scaled by 1000 in long
        // arithmetic: 2000000000 becomes 2000000000000 instead of overflowing int.
        String nisData = String.format(
        "%s" +
        "NISInfoID=%d," +
        "PakID=%d," +
        "SessionDefID=%d," +
        "ScheduleTime=%d," +
        "DownloadNo=%d," +
        "NISInstanceNo=%d," +
        "UserID=%d," +
        "AppVersion=%s," +
        "OSVersion=%s," +
        "GMTOffset=%d," +
        "DayLightOffset=%d," +
        "InsertTimeStamp=%d," +
        "TriggerPromptID=%d," +
        "PushID=%d," +
        "NotificationStatus=%d", RESPONSE_SUB_TAG,
        singleNisInfoItem.getNISInfoID(),
        singleNisInfoItem.getPakID(),
        singleNisInfoItem.getSessionDefID(),
        (long)singleNisInfoItem.getScheduleTime()*1000,
        singleNisInfoItem.getDownloadNo(),
        singleNisInfoItem.getNISInstanceNo(),
        singleNisInfoItem.getUserID(),
        singleNisInfoItem.getAppVersion(),
        singleNisInfoItem.getOSVersion(),
        singleNisInfoItem.getGMTOffset(),
        singleNisInfoItem.getDayLightOffset(),
        singleNisInfoItem.getInsertTimeStamp(),
        singleNisInfoItem.getTriggerPromptID(),
        singleNisInfoItem.getPushID(),
        singleNisInfoItem.getNotificationStatus());

        return nisData;
    }

    public void sendNISInfoItemDataAsynchronously() {
        // Returns silently when offline, unlike sendNISInfoWithUserID, which also shows the user
        // an alert.
        if(! cd.isConnectingToInternet())
            return;

        nisInfoItemHashMap = getNISInfoDataFromDB();
        if (nisInfoItemHashMap == null || nisInfoItemHashMap.size() == 0)
            return;

        String nisInfoRespDataToSent = prepareNisInfoDataToSend(nisInfoItemHashMap);
        // Every due row read above goes out in this single request.
        sendNISInfoWithUserID(nisInfoRespDataToSent);
    }

    public void sendNISInfoWithUserID(final String nisInfoRespDataToSent) {
        String url = UrlConstant.urlBase()+SEND_RESPONSE_DATA;

        // User ID, device ID and GMT offset go into the URL query, passed through
        // opensslEncryptData with mode 1, while the row data goes into the POST body with mode 0.
        String params = "UserID=" + Utils.getUserInfoItem(context).getUserID()
                + "&DeviceID=" + DeviceInfoUtils.getDeviceID(context);

        int offset=Utils.getGMTTime();

        params+=("&TimeOffSet="+offset);
        params= Utils.opensslEncryptData(params,1);

        url+=params;

        // Checked again because this public method can be called directly; the activity is told of
        // the failure before the dialog is shown.
        if(! cd.isConnectingToInternet()) {
            if (manualDataUpdateActivity != null) {
                manualDataUpdateActivity.response("", 1);
            }

            ConnectionDetector.showAlertDialogToNetworkConnection(context, "No Internet Connection", "You don't have internet connection.", Boolean.FALSE);
            return;
        }

        GZipRequest stringRequest = new GZipRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Responses that arrive after the app has stopped are dropped without updating the
                // database or calling the activity.
                if (!Constants.IS_APP_RUNNING) {
                    return;
                }

                String decryptedResponse = Utils.opensslDecryptData(response);

                if (decryptedResponse != null && decryptedResponse.length() > 0) {
                    int nisInfoIDsUpdateCountToDB = 0;

                    try  {
                        JSONObject jsonObject = new JSONObject(decryptedResponse);
                        // A missing or null error field counts as success; a non-zero error code
                        // goes to the force-update check and leaves the count at 0.
                        if (!jsonObject.isNull("error") && jsonObject.getJSONObject("error").getInt("code") != 0) {
                            AlertDialogForAnything.checkingForceUpdate(context,jsonObject.getJSONObject("error"));
                            nisInfoIDsUpdateCountToDB = 0;
                        } else {
                            final String nisInfoIDsStrInp = jsonObject.getString("nisInfoIDs");

                            String[] newColumnToChange = new String[] { "ServerResponseID"};
                            String[] newValuesForColoumn = new String[] {"0"};
                            // The server's ID list is rebuilt by toIdList, so only numeric IDs
                            // reach the SQL; setting ServerResponseID to 0 keeps these rows out of
                            // the next getNISInfoDataFromDB query.
                            String whereClause = " Where NISInfoID IN ("+toIdList(nisInfoIDsStrInp)+")";
                            nisInfoIDsUpdateCountToDB = theDb.updateRecordIntoTable("NISInfo", newColumnToChange, newValuesForColoumn, whereClause);

                            // Any non-zero update count passes the IDs back to the activity.
                            if (manualDataUpdateActivity != null && nisInfoIDsUpdateCountToDB != 0) {
                                manualDataUpdateActivity.response(nisInfoIDsStrInp,1);
                            }
                        }
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    } catch (final NumberFormatException e) {
                        e.printStackTrace();
                    }

                    // Only a successful update returns early; every other path, including an empty
                    // decrypted response or zero rows updated, falls through to the empty response
                    // below.
                    if(nisInfoIDsUpdateCountToDB != 0) {
                        return;
                    }
                }
                if (manualDataUpdateActivity != null) {
                    manualDataUpdateActivity.response("", 1);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(manualDataUpdateActivity != null) {
                    manualDataUpdateActivity.response("" ,1);
                }
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(RESPONSE_MAIN_TAG,Utils.opensslEncryptData(nisInfoRespDataToSent,0));
                return params;
            }

        };

        // Each attempt waits up to 20 seconds, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    private static String toIdList(String ids) {
        StringBuilder idList = new StringBuilder();
        // Trims whitespace and skips blank entries, so " 12, ,7 " becomes "12,7"; each part is
        // written back from Long.parseLong, so "007" becomes 7.
        for (String part : ids.split(",")) {
            String trimmed = part.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            if (idList.length() > 0) {
                idList.append(',');
            }
            idList.append(Long.parseLong(trimmed));
        }
        return idList.toString();
    }

}
