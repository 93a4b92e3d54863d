/*
 * Reports to the server which push notifications the device received or answered, then marks the
 * reported rows as sent. sendPushInfoDataAsynchronously loads up to 400 PushData rows with
 * ServerResponseID -1, prepareDataToSend flattens them into tagged text, and
 * sendDataAsynchronously posts that text encrypted. The PushIDs the server returns are set to
 * ServerResponseID 0 so they are not sent again. The last loaded batch stays in responseResult,
 * and an optional ManualDataUpdateActivity gets result callbacks with code 6.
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
import com.alrozo.reallife_exp.model.PushDataItem;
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

public class PushConfirmService {
    public final static String REPLACE_DEVICE_ID = "REPLACE_DEVICE_ID";
    public final static String REPLACE_USERID = "REPLACE_USERID";
    public final static String REPLACE_INFO = "UserID=" + REPLACE_USERID + "&DeviceID=" + REPLACE_DEVICE_ID + "&TimeOffSet=REPLACE_GMT_OFFSET";

    /**
     * The trailing "?" lets the encrypted user-info string follow directly as the query.
     */
    public final static String SEND_RESPONSE_DATA = "index.php/PushNotificationService/userReceivedNotifications?";

    public final static String RESPONSE_MAIN_TAG = "pushInfoSets";
    /**
     * Prefixes each record; records are joined with no other separator.
     */
    public final static String RESPONSE_SUB_TAG = "pushInfoSet=";
    public Context context = null;
    public ConnectionDetector cd;
    public SqliteDb theDb;

    public HashMap responseResult = null;
    public Gson gson;

    public ManualDataUpdateActivity manualDataUpdateActivity = null;

    public PushConfirmService(Context context) {

        this.context = context;
        theDb = AppController.getsqliteDbInstance();
        gson = new Gson();
        cd = new ConnectionDetector(context);

    }

    public PushConfirmService(Context context, ManualDataUpdateActivity manualDataUpdateActivity) {

        this.context = context;
        theDb = AppController.getsqliteDbInstance();
        gson = new Gson();
        cd = new ConnectionDetector(context);
        this.manualDataUpdateActivity = manualDataUpdateActivity;

    }


    public HashMap<Integer, PushDataItem> getResponseDataFromDB() {

        // The limit of 400 caps one request. Rows beyond it stay at -1 and go out on a later call,
        // once these rows are marked.
        ArrayList mList = theDb.selectColumns("PushData",
                DbConfig.PushDataName,
                " where ServerResponseID = -1 limit 400", "", "");

        // Never returns null: no rows give "[]" and so an empty map. The Gson round trip needs the
        // column names to match PushDataItem's fields.
        String jaStr = gson.toJson(mList);
        PushDataItem[] responseData = gson.fromJson(jaStr, PushDataItem[].class);
        List mList_pakItem = Arrays.asList(responseData);
        // Keyed by PushID, so a duplicate ID keeps only the last row.
        HashMap<Integer, PushDataItem> mapRes = new HashMap<Integer, PushDataItem>();
        for (int i = 0; i < mList_pakItem.size(); i++) {
            mapRes.put(((PushDataItem) mList_pakItem.get(i)).getPushID(), ((PushDataItem) mList_pakItem.get(i)));
        }
        return mapRes;

    }

    public String prepareDataToSend(HashMap<Integer, PushDataItem> mapRes) {

        // Order follows HashMap iteration. Two items give
        // "pushInfoSet=PushID=1,...pushInfoSet=PushID=2,..." and an empty map gives "".
        Iterator<Integer> itr = mapRes.keySet().iterator();
        String data = "";
        while (itr.hasNext()) {
            Integer responseID = itr.next();
            PushDataItem responseItem = mapRes.get(responseID);
            String str = prepareSingleResponseData(responseItem);
            data = data + str;

        }
        return data;

    }


    /**
     * Emits items in responseIDList order. Each listed ID must be a key of mapRes, or a null item
     * reaches prepareSingleResponseData.
     */
    public String prepareDataToSend(HashMap<Integer, PushDataItem> mapRes, List<Integer> responseIDList) {

        Iterator<Integer> itr = responseIDList.iterator();
        String data = "";
        while (itr.hasNext()) {
            Integer responseID = itr.next();
            PushDataItem responseItem = mapRes.get(responseID);
            String str = prepareSingleResponseData(responseItem);
            data = data + str;

        }
        return data;

    }

    public String prepareSingleResponseData(PushDataItem responseItem) {
        // Every %d argument must be an integer type, or String.format throws; the Response text is
        // inserted as is.
        String str = String.format(
                "%sPushID=%d,PushInformationID=%d,UserID=%d,PakID=%d,DownloadNo=%d,SessionDefID=%d,PromptID=%d,Response=%s,ResponseTime=%d,ResponseTimeOffset=%d,ReceiveTime=%d,ReceiveTimeOffset=%d,IsPushReceived=%d",
                RESPONSE_SUB_TAG,
                responseItem.getPushID(),
                responseItem.getPushInformationID(),
                responseItem.getUserID(),
                responseItem.getPakID(),
                responseItem.getDownloadNo(),
                responseItem.getSessionDefID(),
                responseItem.getPromptID(),
                responseItem.getResponse(),

                responseItem.getResponseTime(),
                responseItem.getResponseTimeOffset(),

                responseItem.getReceiveTime(),
                responseItem.getReceiveTimeOffset(),
                responseItem.getIsPushReceived()

        );

        return str;

    }

    public void sendDataAsynchronously(final String dataToSent) {

        // The URL and user info are built before the connectivity check, so
        // Utils.getUserInfoItem(context) must return a user even when offline.
        String urlBase = UrlConstant.urlBase();
        String urlString = String.format("%s%s", urlBase, SEND_RESPONSE_DATA);
        String userInfo = "UserID="
                + Utils.getUserInfoItem(context).getUserID() + "&DeviceID="
                + DeviceInfoUtils.getDeviceID(context) + "&TimeOffSet="
                + Utils.getGMTTime();
        String tmpUrl = urlString + Utils.opensslEncryptData(userInfo, 1);

        if (cd.isConnectingToInternet()) {
            GZipRequest stringRequest = new GZipRequest(
                    Request.Method.POST, tmpUrl,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            // Replies are ignored while IS_APP_RUNNING is false; the rows stay at
                            // -1 and are sent again on a later call.
                            if (Constants.IS_APP_RUNNING) {
                                int isSuccess = 0;
                                response = Utils.opensslDecryptData(response);
                                if (response != null && response.length() > 0) {

                                    try {
                                        JSONObject errorObj = null;
                                        JSONObject jsoResponse = new JSONObject(
                                                response);
                                        if (jsoResponse.isNull("error")
                                                || jsoResponse
                                                .getJSONObject("error")
                                                .getInt("code") == 0) {
                                            // "PushIDs" is a comma-separated list of the PushIDs
                                            // the server accepted.
                                            String returnResponseIDs = jsoResponse
                                                    .getString("PushIDs");
                                            updateDBWithServerResponse(returnResponseIDs);
                                            // Set whatever the update changed, unlike the
                                            // prompt-response upload, which takes success from the
                                            // update's return value.
                                            isSuccess = 1;
                                            if (manualDataUpdateActivity != null) {

                                                manualDataUpdateActivity
                                                        .response(returnResponseIDs,
                                                                6);

                                            }
                                        } else {
                                            // Any non-zero code goes to the force-update check
                                            // with the stored context; the decision is made inside
                                            // AlertDialogForAnything.
                                            errorObj = jsoResponse
                                                    .getJSONObject("error");
                                            AlertDialogForAnything
                                                    .checkingForceUpdate(
                                                            PushConfirmService.this.context,
                                                            errorObj);

                                        }
                                    } catch (JSONException e) {
                                        // Bad JSON or a missing "PushIDs" key lands here with
                                        // isSuccess 0, which gives the empty callback below.
                                        e.printStackTrace();
                                    }

                                }
                                if (manualDataUpdateActivity != null
                                        && isSuccess == 0) {
                                    manualDataUpdateActivity.response("", 6);

                                }

                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley failures arrive here after the retries; the rows stay pending.
                    if (manualDataUpdateActivity != null) {
                        manualDataUpdateActivity.response("", 6);

                    }

                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // The whole payload goes under "pushInfoSets", encrypted with mode 0.
                    params.put(RESPONSE_MAIN_TAG, Utils.opensslEncryptData(dataToSent, 0));
                    return params;
                }

            };
            // 20-second timeout with Volley's default retry count and backoff multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(stringRequest);

        } else {

            // Offline: only the alert is shown; this branch makes no activity callback.
            ConnectionDetector.showAlertDialogToNetworkConnection(context,
                    "No Internet Connection",
                    "You don't have internet connection.", false);
        }

    }

    /**
     * Does nothing when offline or when no row is pending; sendDataAsynchronously checks
     * connectivity again.
     */
    public void sendPushInfoDataAsynchronously() {
        if (cd.isConnectingToInternet()) {

            responseResult = getResponseDataFromDB();
            if (responseResult == null || responseResult.size() == 0) {
                return;
            }

            String dataToSent = "";

            dataToSent = prepareDataToSend(responseResult);

            sendDataAsynchronously(dataToSent);

        }

    }

    /**
     * Marks the listed PushData rows as sent. It returns early when no numeric ID remains, so no
     * empty "IN ()" clause is built. Example: "8,9" gives "PushID IN (8,9)".
     */
    public void updateDBWithServerResponse(String responseIDs) {
        String idList = toNumericIdList(responseIDs);
        if (idList.length() == 0) {
            return;
        }
        String whereClause = " Where PushID IN (" + idList + ")";
        String[] updateColumn = {"ServerResponseID"};
        String[] updateValue = {"0"};
        theDb.updateRecordIntoTable(
                "PushData", updateColumn, updateValue,
                whereClause);
    }

    /**
     * Keeps only parts that parse as longs and joins them with commas, so "5, ,x,6" gives "5,6"
     * and input with no numbers gives "".
     */
    private static String toNumericIdList(String ids) {
        StringBuilder sb = new StringBuilder();
        for (String part : ids.split(",")) {
            long value;
            try {
                value = Long.parseLong(part.trim());
            } catch (NumberFormatException e) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(value);
        }
        return sb.toString();
    }
}
