/*
 * Fetches the user's earlier push notifications from the server for the content packs stored
 * locally, and hands them to a PushGetServiceListener. getPushListWithCompletionBlock reads the
 * PakID column of the Pak table. It builds a query with user, device, pack ids and GMT offset,
 * encrypts that query into a GET URL and queues it on the app's Volley queue. The reply is
 * decrypted and parsed as JSON; a successful reply delivers its result array, and any other
 * outcome after sending reports the string error. Nothing is sent, and the listener is never
 * called, when no user is logged in, no packs exist or the device is offline.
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
import com.alrozo.reallife_exp.call_back_interface.PushGetServiceListener;
import com.alrozo.reallife_exp.condetector.ConnectionDetector;
import com.alrozo.reallife_exp.constant.Constants;
import com.alrozo.reallife_exp.constant.UrlConstant;
import com.alrozo.reallife_exp.sql.SqliteDb;
import com.alrozo.reallife_exp.utils.DeviceInfoUtils;
import com.alrozo.reallife_exp.utils.GZipRequest;
import com.alrozo.reallife_exp.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushGetService {

    /**
     * The instance of {@link Context}
     */
    public Context context;

    /**
     * The instance of {@link SqliteDb}
     */
    public SqliteDb theDb;
    /**
     * The instance of {@link HashMap}
     */
    public HashMap responseResult = null;


    /**
     * The instance of {@link ConnectionDetector}
     */
    public ConnectionDetector cd;

    /**
     * The instance of {@link Gson}
     */
    public Gson gson;


    /**
     * Request url build constant for getting push notification
     */
    public static final String GET_PUSH_DATA = "index.php/PushNotificationService/getAllPreviousNotifications?";
    public static final String REPLACE_INFO = "UserID=REPLACE_USERID&DeviceID=REPLACE_DEVICE_ID&TimeOffSet=REPLACE_GMT_OFFSET";
    public static final String REPLACE_STRING_PAK_IDS = "REPLACE_STRING_PAK_IDS";

    /**
     * Key for replace user id in url
     */
    public static final String REPLACE_USERID = "REPLACE_USERID";

    /**
     * Key for replace device id in url
     */
    public static final String REPLACE_DEVICE_ID = "REPLACE_DEVICE_ID";

    /**
     * Key for the main tag
     */
    public static final String RESPONSE_MAIN_TAG = "pushInfoSets";

    /**
     * Key for the sub tag
     */
    public static final String RESPONSE_SUB_TAG = "pushInfoSet=";


    private static final String RESULT_KEY = "result";

    /**
     * Constructor method
     * <p/>
     * <p/>
     * 1. To get all the push notification.
     *
     * @param context the context used by this service
     */
    public PushGetService(Context context) {
        this.context = context;
        theDb = AppController.getsqliteDbInstance();
        gson = new Gson();
        cd = new ConnectionDetector(context);

    }

    /**
     * Get all push notification list with completion block.
     *
     * @param pushGetServiceListener the object of {@link PushGetServiceListener}
     */
    public void getPushListWithCompletionBlock(final PushGetServiceListener pushGetServiceListener) {

        // A stored user with a non-zero UserID is required; otherwise the method returns silently
        // without calling the listener.
        if (Utils.getUserInfoItem(context) != null && Utils.getUserInfoItem(context).getUserID() != 0) {

            String[] pakIDs = {"PakID"};
            // Reads only the PakID column of every Pak row; with no rows the method returns before
            // any request is built, again without a callback.
            ArrayList<HashMap<String, String>> pakList = theDb.selectColumns("Pak", pakIDs, "", "", "");
            String stringPakIds = "";
            if (pakList.size() == 0) {
                return;
            } else {
                for (int i = 0; i < pakList.size(); i++) {

                    HashMap<String, String> pakMap = pakList.get(i);
                    // Joins the ids with commas and no leading separator, so rows with ids 3, 5
                    // and 9 give "3,5,9".
                    stringPakIds = stringPakIds + ((i == 0) ? "" : ",") + pakMap.get("PakID");
                }
            }

            String getDataString = "UserID=" + Utils.getUserInfoItem(context).getUserID()
                    + "&DeviceID=" + DeviceInfoUtils.getDeviceID(context)
                    + "&PakIDs=" + stringPakIds
                    + "&TimeOffSet=" + Utils.getGMTTime();

            // Only the query string is encrypted; it follows the service path, whose trailing
            // question mark starts the query.
            String encryptString = UrlConstant.urlBase() + GET_PUSH_DATA + Utils.opensslEncryptData(getDataString, 1);
            // When offline, no request is queued and the listener is not told.
            if (cd.isConnectingToInternet()) {

                Request<String> retryRequest = new GZipRequest(Request.Method.GET, encryptString, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // If Constants.IS_APP_RUNNING is false, the body is not parsed and control
                        // drops to the error callback below.
                        if (Constants.IS_APP_RUNNING) {

                            JSONArray decryptedArray = null;
                            String responseString = Utils.opensslDecryptData(response);

                            if (responseString != null && responseString.length() > 0) {

                                try {

                                    JSONObject responseObject = new JSONObject(responseString);

                                    // A reply counts as successful when its error entry is missing
                                    // or null, or holds code 0.
                                    if (responseObject.isNull("error") || responseObject.getJSONObject("error").getInt("code") == 0) {

                                        decryptedArray = responseObject.getJSONArray(RESULT_KEY);
                                        if(pushGetServiceListener!=null)
                                            pushGetServiceListener.onPushGetService(decryptedArray,null);
                                        // Returning here keeps the success path from also reaching
                                        // the error callback at the end.
                                        return;

                                    }else{

                                        JSONObject jsOnErrorObject = responseObject.getJSONObject("error");
                                        // Code -1 triggers the force-update check; the listener
                                        // still gets the error callback afterwards.
                                        if (jsOnErrorObject.getInt("code")==-1)
                                            AlertDialogForAnything.checkingForceUpdate(context,jsOnErrorObject);

                                    }
                                } catch (JSONException e) {
                                    // A malformed body, or a success reply without the result
                                    // array, ends here and falls through to the error callback.
                                    e.printStackTrace();

                                }
                            }
                        }

                        // Reached by every path that did not return above: app not running, empty
                        // decryption, a server error code or a JSON failure.
                        if(pushGetServiceListener!=null)
                            pushGetServiceListener.onPushGetService(null,"error");



                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if(pushGetServiceListener!=null)
                            pushGetServiceListener.onPushGetService(null,"error");
                    }
                });

                // A 20 second first timeout and one retry; with multiplier 1, Volley grows the
                // retry timeout by 20000 × 1 to 40 seconds.
                retryRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
                // Queued on the shared queue owned by AppController; the listener runs when Volley
                // delivers the reply.
                AppController.getInstance().addToRequestQueue(retryRequest);
            }
        }
    }

}
