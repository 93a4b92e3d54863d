/*
 * Uploads session responses that have not yet reached the server, then marks them as sent.
 * sendSessionResponseDataAsynchronously loads rows whose ServerResponseID is -1 and turns them
 * into SessionResponseItem objects keyed by ResponseID. It joins one text record per item and
 * passes the result to sessionInstanceUpdateService. That method POSTs the encrypted records under
 * the responseSets form field to a URL carrying encrypted user, device and offset data. On a
 * successful reply the acknowledged ids get ServerResponseID 0, so they are not selected again;
 * when a ManualDataUpdateActivity was given, it is told the outcome through response(..., 2).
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
import com.alrozo.reallife_exp.constant.DbConfig;
import com.alrozo.reallife_exp.constant.UrlConstant;
import com.alrozo.reallife_exp.model.SessionResponseItem;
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

/**
 * Define SessionInstanceUpdateService class
 */
public class SessionInstanceUpdateService {

    /**
     * The instance of {@link Gson}
     */
    public Gson gson;

    /**
     * The instance of {@link SqliteDb}
     */
    public SqliteDb theDb;

    /**
     * The instance of {@link ConnectionDetector}
     */
    public ConnectionDetector cd;

    /**
     * The instance of {@link Context}
     */
    public Context context;


    /**
     * Key for the main tag
     */
    public final String RESPONSE_MAIN_TAG = "responseSets";

    /**
     * Key for the sub tag
     */
    public final String RESPONSE_SUB_TAG = "responseSet=";

    /**
     * Url build constant for sending session instance.
     */
    public final String SEND_SESSION_RESPONSE_DATA = "index.php/LifePakService/updatesSessionInstanceStatus?";

    /**
     * The instance of {@link HashMap}
     */
    public HashMap sessionResponseResult = null;

    /**
     * The instance of {@link ManualDataUpdateActivity}
     */
    public ManualDataUpdateActivity manualDataUpdateActivity = null;

    /**
     * Constructor method
     *
     * @param context are being passed to used context in this class
     */
    public SessionInstanceUpdateService(Context context) {
        this.context = context;
        theDb = AppController.getsqliteDbInstance();
        gson = new Gson();
        cd = new ConnectionDetector(context);
    }

    /**
     * Constructor method
     *
     * @param context                are being passed to used context in this class
     * @param manualDataUpdateActivity the object of {@link ManualDataUpdateActivity}
     */
    public SessionInstanceUpdateService(Context context, ManualDataUpdateActivity manualDataUpdateActivity) {
        this.context = context;
        theDb = AppController.getsqliteDbInstance();
        gson = new Gson();
        cd = new ConnectionDetector(context);
        // Only this constructor sets the activity, so activity callbacks happen only for instances
        // built here.
        this.manualDataUpdateActivity = manualDataUpdateActivity;
    }

    /**
     * Get session response data from DB.
     *
     */
    public HashMap<Integer, SessionResponseItem> getSessionResponseDataFromDB() {

        ArrayList<HashMap<String, String>> returnedValue;

        // -1 marks rows not yet acknowledged; a successful upload sets them to 0.
        String wherClause = " Where ServerResponseID = -1 ";
        returnedValue = theDb.selectColumns("SessionResponse",
                DbConfig.SessionResponseName, wherClause, "", "");


        // The row maps go through JSON so Gson can map their column names onto SessionResponseItem
        // fields.
        String jsonBody = gson.toJson(returnedValue);

        List<SessionResponseItem> arr = Arrays.asList(gson.fromJson(jsonBody, SessionResponseItem[].class));
        HashMap<Integer, SessionResponseItem> result = new HashMap<>();

        for (int i = 0; i < arr.size(); i++) {
            // Items are keyed by ResponseID; if two rows share an id, only the later one is kept.
            result.put(arr.get(i).getResponseID(), arr.get(i));
        }

        return result;
    }

    /**
     * Prepare session response data to send.
     *
     * @param localData are being passed as SessionResponseItem item
     */
    public String prepareSessionResponseDataToSend(HashMap<Integer, SessionResponseItem> localData) {

        String preparedValue = "";
        // Records are joined with no separator beyond each record's responseSet= prefix, in
        // HashMap iteration order. Two items give
        // responseSet=ResponseID=5,...responseSet=ResponseID=6,...
        for (Iterator it = localData.keySet().iterator(); it.hasNext(); ) {
            int currentKey = (int) it.next();
            preparedValue = preparedValue + prepareSingleSessionResponseData((localData.get(currentKey)));
        }
        return preparedValue;
    }

    /**
     * Prepare session response data to send.
     *
     * @param localData are being passed as SessionResponseItem item
     * @param keys are being passed as array
     */
    public String prepareSessionResponseDataToSend(HashMap<Integer, SessionResponseItem> localData, List<Integer> keys) {

        // Same output as the overload above, but in the order of keys. Every key must be present
        // in localData, since the looked-up item goes straight to
        // prepareSingleSessionResponseData.
        String preparedValue = "";
        for (Iterator it = keys.iterator(); it.hasNext(); ) {
            int currentKey = (int) it.next();
            preparedValue = preparedValue + prepareSingleSessionResponseData((localData.get(currentKey)));
        }
        return preparedValue;
    }

    /**
     * Prepare single session response data.
     *
     * @param sessionResponse are being passed as SessionResponseItem item
     */
    public String prepareSingleSessionResponseData(SessionResponseItem sessionResponse) {

        // The %d slots need integral values from the getters; otherwise String.format throws an
        // IllegalFormatConversionException.
        String sourcString = "%sResponseID=%d" +
                ",SessionDefID=%d" +
                ",SessDefType=%s" +
                ",SessionInstanceNo=%d" +
                ",SessionInstanceStartTime=%d" +
                ",SessionInstanceEndTime=%d" +
                ",SessionResponseLapse=%d" +
                ",IsComplete=%d" +
                ",DownloadNo=%d" +
                ",NISInstanceNo=%d" +
                ",UserID=%d" +
                ",AppVersion=%s" +
                ",OSVersion=%s" +
                ",GMTOffset=%d";


        // The leading %s receives RESPONSE_SUB_TAG. For example, ResponseID 5 and SessionDefID 2
        // give responseSet=ResponseID=5,SessionDefID=2,...
        String preparedSessionRespData = String.format(sourcString, RESPONSE_SUB_TAG,
                sessionResponse.getResponseID(), sessionResponse.getSessionDefID(),
                sessionResponse.getSessDefType(), sessionResponse.getSessionInstanceNo(),
                sessionResponse.getSessionInstanceStartTime(), sessionResponse.getSessionInstanceEndTime(),
                sessionResponse.getResponseLapse(), sessionResponse.getIsComplete(),
                sessionResponse.getDownloadNo(), sessionResponse.getNISInstanceNo(),
                sessionResponse.getUserID(), sessionResponse.getAppVersion(),
                sessionResponse.getOSVersion(), sessionResponse.getGMTOffset());

        return preparedSessionRespData;
    }

    /**
     * Send session response data asynchronously.
     *
     */
    public void sendSessionResponseDataAsynchronously() {

        // check network connection
        if (cd.isConnectingToInternet()) {
            // retrieve all session responses that are not yet sent to the server
            sessionResponseResult = getSessionResponseDataFromDB();

            // With no unsent rows, no request is made and no activity callback happens.
            if (sessionResponseResult != null && sessionResponseResult.size() != 0) {
                sessionInstanceUpdateService(prepareSessionResponseDataToSend(sessionResponseResult));
            }
        }
    }

    /**
     * Send session instance data.
     *
     * @param sessRespDataToSent are being passed in string
     */
    public void sessionInstanceUpdateService(final String sessRespDataToSent) {

        // A stored user is required here, as getUserInfoItem is dereferenced without a check.
        String userInfoString = "UserID=" + Utils.getUserInfoItem(context).getUserID() + "&DeviceID=" + DeviceInfoUtils.getDeviceID(context) +
        "&TimeOffSet=" + Utils.getGMTTime();

        // Only user, device and offset go into the URL; the response records travel in the POST
        // body built by getParams.
        String encryptString = UrlConstant.urlBase() + SEND_SESSION_RESPONSE_DATA + Utils.opensslEncryptData(userInfoString, 1);

        // Checked again because this public method can be called directly, not only through
        // sendSessionResponseDataAsynchronously.
        if (cd.isConnectingToInternet()) {
            Request<String> retryRequest = new GZipRequest(Request.Method.POST, encryptString, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    if (Constants.IS_APP_RUNNING) {
                        // Stays 0 unless the DB update runs; a zero value at the end leads to the
                        // empty callback below.
                        int updateStatus = 0;
                        String decryptedString = Utils.opensslDecryptData(response);

                        if (decryptedString != null && decryptedString.length() > 0) {

                            try {

                                JSONObject responseObject = new JSONObject(decryptedString);

                                // Success means the error entry is missing or null, or has code 0.
                                if (responseObject.isNull("error") || responseObject.getJSONObject("error").getInt("code") == 0) {

                                    // getString throws when responseIDs is absent, which ends in
                                    // the catch and then the empty callback.
                                    String responseIds = responseObject.getString("responseIDs");

                                    // update ServerResponseID = 0 in session response table.
                                    String[] key = new String[]{"ServerResponseID"};
                                    // 0 marks the rows as acknowledged, so the -1 filter in
                                    // getSessionResponseDataFromDB skips them next time.
                                    String[] values = new String[]{"0"};
                                    String idList = toIdList(responseIds);
                                    // When toIdList rejects the server's list, no row is updated
                                    // and updateStatus stays 0.
                                    if (idList != null) {
                                        String cond = " Where ResponseID IN (" + idList + ")";
                                        updateStatus = theDb.updateRecordIntoTable("SessionResponse", key, values, cond);
                                    }

                                    // The activity gets the server's id string only when the
                                    // update returns 1.
                                    if (manualDataUpdateActivity != null && updateStatus == 1) {
                                        manualDataUpdateActivity.response(responseIds, 2);
                                    }
                                }else{
                                    JSONObject jsOnErrorObject = responseObject.getJSONObject("error");
                                    // The context is cast to Activity here, so a reply with code
                                    // -1 requires this service to have been built with an
                                    // Activity.
                                    if (jsOnErrorObject.getInt("code")==-1)
                                        AlertDialogForAnything.checkingForceUpdate((Activity) context,jsOnErrorObject);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Only a completed DB update returns here. App not running, empty
                        // decryption, error codes, JSON failures and rejected ids all fall through
                        // to the empty callback.
                        if (updateStatus != 0) {
                            return;
                        }
                    }

                    if (manualDataUpdateActivity != null) {
                        manualDataUpdateActivity.response("", 2);
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Network or HTTP failures report an empty id string with the same code 2.
                    if (manualDataUpdateActivity != null) {
                        manualDataUpdateActivity.response("", 2);
                    }
                }
            }){

                @Override
                public Map<String, String> getParams() {
                    // Volley form-encodes these params into the POST body. The records are
                    // encrypted with a second argument of 0, while the URL part uses 1.
                    Map<String, String> params = new HashMap<>();
                    params.put(RESPONSE_MAIN_TAG, Utils.opensslEncryptData(sessRespDataToSent, 0) );
                    return params;
                }
            };

            // A 20 second first timeout and one retry; Volley grows the retry timeout by 20000 × 1
            // to 40 seconds.
            retryRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
            AppController.getInstance().addToRequestQueue(retryRequest);

        }else{

            // When offline, the activity still gets its empty callback and the user sees a
            // no-connection dialog.
            if (manualDataUpdateActivity != null) {
                manualDataUpdateActivity.response("", 2);
            }
            ConnectionDetector.showAlertDialogToNetworkConnection(context, "No Internet Connection",
                    "You don't have internet connection.", Boolean.FALSE);
        }
    }

    /**
     * Rebuilds a comma separated list of numeric ids, or returns null if any entry is not a number.
     *
     * @param ids comma separated ids
     */
    private static String toIdList(String ids) {
        // Each entry is trimmed, parsed as a long and appended back, so " 12, 007" becomes "12,7".
        // A single entry that does not parse, such as in "12,x", makes the whole result null.
        StringBuilder list = new StringBuilder();
        for (String part : ids.split(",")) {
            try {
                long id = Long.parseLong(part.trim());
                if (list.length() > 0) {
                    list.append(',');
                }
                list.append(id);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return list.toString();
    }

}
