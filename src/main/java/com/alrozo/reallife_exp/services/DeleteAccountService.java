/*
 * Asks the server to remove the current user's account and, once it agrees, deletes that user's
 * local paks and User row, reporting each stage to a DeleteAccountActivity as an integer status.
 * sendDataAsynchronously builds an encrypted GET query from the stored user info, the given
 * password, the device ID and the GMT offset, then queues it on the app-wide Volley queue. The
 * response handler decrypts the body and, for a nonzero server error code, shows a dialog (or the
 * force-update check for code -1). Otherwise it deletes every pak of the user on a background
 * thread before deleting the User row. A completion dialog is then posted to the UI thread, and
 * its OK button reports FINISH_ACTIVITY.
 */
package com.alrozo.reallife_exp.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.alrozo.reallife_exp.DeleteAccountActivity;
import com.alrozo.reallife_exp.alertbanner.AlertDialogForAnything;
import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.condetector.ConnectionDetector;
import com.alrozo.reallife_exp.constant.Constants;
import com.alrozo.reallife_exp.constant.UrlConstant;
import com.alrozo.reallife_exp.customview.CustomTypefaceSpan;
import com.alrozo.reallife_exp.sql.SqliteDb;
import com.alrozo.reallife_exp.utils.DeviceInfoUtils;
import com.alrozo.reallife_exp.utils.GZipRequest;
import com.alrozo.reallife_exp.utils.PakDeleteUtils;
import com.alrozo.reallife_exp.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteAccountService
{
    /**
     * Status codes passed to the activity's response method: FILE_DELETING before background
     * cleanup starts, SUCCESS after local data is gone, FINISH_ACTIVITY when the completion dialog
     * is dismissed, SERVER_ERROR for a nonzero server error code, and OTHER_ERROR for empty,
     * unparseable or failed responses.
     */
    public final static int SUCCESS=0;
    public final static int FILE_DELETING=1;
    public final static int FINISH_ACTIVITY=2;
    public final static int SERVER_ERROR=5;
    public final static int OTHER_ERROR=6;

    /**
     * Appended to the base URL; the trailing "?" lets the encrypted query string be concatenated
     * directly after it.
     */
    public final static String SEND_RESPONSE_DATA="index.php/UserService/removeAccount?";
    public final static String REPLACE_USERID="REPLACE_USERID";
    public final static String REPLACE_INFO="UserID=REPLACE_USER_ID&Email=REPLACE_EMAIL&Password=REPLACE_PASSWORD&DeviceID=REPLACE_DEVICE_ID";
    public final static String REPLACE_DEVICE_ID="REPLACE_DEVICE_ID";
    public final static String RESPONSE_MAIN_TAG="pushInfoSets";
    public final static String RESPONSE_SUB_TAG="pushInfoSet=";
    public Context context;
    public SqliteDb theDb;
    public Gson  gson;
    public ConnectionDetector cd;
    public HashMap  responseResult=null;
    public DeleteAccountActivity deleteAccountActivity=null;
    public PakDeleteUtils deleteFunctionality=null;


    /**
     * Callback shape that takes one of the status codes above.
     */
    public interface DeleteResponse
    {
        void response(int status);
    }

    /**
     * Takes the shared SqliteDb from AppController; without an activity attached, every status
     * report guarded by a null check is skipped.
     */
    public DeleteAccountService(Context _context)
    {
        context=_context;
        theDb= AppController.getsqliteDbInstance();
        gson = new Gson();
        cd=new ConnectionDetector(context);
        deleteFunctionality=new PakDeleteUtils(context);
    }


    /**
     * Chains to the base constructor, then attaches the activity that receives status codes and
     * whose UI thread shows the completion dialog.
     */
    public DeleteAccountService(Context _context ,DeleteAccountActivity f)
    {
        this(_context);

        deleteAccountActivity=f;
    }


    /**
     * Builds "UserID=..&Email=..&Password=..&DeviceID=..&TimeOffSet=.." in plain text, encrypts
     * the whole string with opensslEncryptData mode 1, and appends the result to the endpoint URL.
     */
    public void sendDataAsynchronously(String password)
    {
        String serverURL= String.format("%s%s", UrlConstant.urlBase(),SEND_RESPONSE_DATA);
        String infoStr="UserID="+Utils.getUserInfoItem(context).getUserID()
                +"&Email="+Utils.getUserInfoItem(context).getUserEmail()
                +"&Password="+password
                +"&DeviceID="+DeviceInfoUtils.getDeviceID(context);
        // The offset is appended before encryption, so it travels inside the encrypted query.
        infoStr=infoStr+"&TimeOffSet="+Utils.getGMTTime();
        infoStr=Utils.opensslEncryptData(infoStr,1);
        serverURL=serverURL+infoStr;

        // When offline, only a network dialog is shown; no status is sent, so the activity's state
        // does not change.
        if(cd.isConnectingToInternet())
        {
            GZipRequest gsObjRequest = new GZipRequest( Request.Method.GET,serverURL,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {
                            // Responses that arrive after the app has stopped running are dropped
                            // without any status report.
                            if(Constants.IS_APP_RUNNING)
                            {
                                // Decryption happens before the length check, so a null or empty
                                // decrypted body falls through to the OTHER_ERROR branch.
                                response=Utils.opensslDecryptData(response);

                                if (response != null && response.length() > 0)
                                {
                                    try
                                    {
                                        JSONObject obj = new JSONObject(response);
                                        // Failure only when an error object exists with a nonzero
                                        // code; for example {"error":{"code":0}} or a body with no
                                        // error key goes on to local deletion.
                                        if(!obj.isNull("error")&&obj.getJSONObject("error").getInt("code")!=0)
                                        {
                                            JSONObject errorObj=obj.getJSONObject("error");
                                            // Code -1 goes to the force-update check instead of
                                            // showing the server's msg text.
                                            if(errorObj.getInt("code")==-1)
                                            {
                                                //force update
                                                AlertDialogForAnything.checkingForceUpdate(context, errorObj);
                                            }
                                            else
                                            {
                                                String message = errorObj.getString("msg");
                                                AlertDialogForAnything.showAlertDialogWhenComplte(context, "Deletion Problem", message, false);
                                            }
                                            // Reported after either dialog, so the activity sees
                                            // SERVER_ERROR for force-update and ordinary errors
                                            // alike.
                                            deleteAccountActivity.response(SERVER_ERROR);
                                        }
                                        else
                                        {
                                            //we need to delete all pak and resource files under this user.
                                            String [] selColumns={"PakID"};
                                            // Pak IDs are collected before the thread starts; each
                                            // row is a HashMap keyed by column name, and its PakID
                                            // is read as a String.
                                            final ArrayList pakIDList=theDb.selectColumns("Pak", selColumns, " Where UserID = "+Utils.getUserInfoItem(context).getUserID(),"", "");

                                            //let's disable editing while deleting...
                                            if(deleteAccountActivity!=null)
                                                deleteAccountActivity.response(FILE_DELETING);

                                            // Cleanup runs off the thread that delivered the
                                            // response, so deleting pak files does not block it.
                                            Thread d=new Thread(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    // Each pak's files are removed first; the User row
                                                    // is deleted only after the loop ends.
                                                    for(int i=0; i< pakIDList.size();i++)
                                                    {
                                                        //delete files from this pak
                                                        if(deleteFunctionality!=null)
                                                            deleteFunctionality.deletePak((String)((HashMap)pakIDList.get(i)).get("PakID"));
                                                    }

                                                    theDb.deleteRecordFromTable("User"," Where UserID = "+Utils.getUserInfoItem(context).getUserID()+" and UserEmail = '"+Utils.getUserInfoItem(context).getUserEmail().replace("'","''")+"'");

                                                    // SUCCESS is reported from the background thread,
                                                    // not the UI thread.
                                                    if(deleteAccountActivity!=null)
                                                        deleteAccountActivity.response(SUCCESS);

                                                    //show the completion dialog
                                                    deleteAccountActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run()
                                                        {
                                                            // Posted through runOnUiThread because dialogs must
                                                            // be built on the UI thread.
                                                            showAlertDialogWhenComplte(context,"Success","Your account was successfully deleted. You can continue using LifePaks with the anonymous feature.",false);
                                                        }
                                                    });
                                                }

                                            });

                                            d.start();
                                        }
                                    }
                                    catch (JSONException e)
                                    {
                                        // A malformed body is logged and reported as OTHER_ERROR.
                                        e.printStackTrace();
                                        if(deleteAccountActivity!=null)
                                            deleteAccountActivity.response(OTHER_ERROR);
                                    }

                                }
                            else if(deleteAccountActivity!=null)
                                deleteAccountActivity.response(OTHER_ERROR);


                            }
                        }
                    },

                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {

                            // Covers network failures and timeouts once the retry policy is
                            // exhausted.
                            if(deleteAccountActivity!=null)
                                deleteAccountActivity.response(OTHER_ERROR);

                        }
                    }
            );


            // 20-second timeout, one retry, backoff multiplier 1.0, so the retry also waits 20
            // seconds.
            gsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000,1,1.0F));

            // Adding String request to request queue
            AppController.getInstance().addToRequestQueue(gsObjRequest);


        }
        else
        {
            ConnectionDetector.showAlertDialogToNetworkConnection(context,"Network Problem","Please make sure you are connected to the internet and then try again.",false);
        }
    }

    /**
     * Shows a dialog with the title in the bundled font, and its OK button reports
     * FINISH_ACTIVITY; with a null context, or a context that is not an active Activity, nothing
     * is shown.
     */
    public void showAlertDialogWhenComplte(Context _context, String title, String msg, Boolean callFunc)
    {
        if (_context != null)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(_context);
            // The font is loaded from assets on every call and reused for the title, message and
            // buttons.
            Typeface font = Typeface.createFromAsset(_context.getAssets(), "Roboto Slab regular.ttf");
            SpannableStringBuilder SS = new SpannableStringBuilder(title);
            // The span covers the whole title, from 0 to title.length().
            SS.setSpan(new CustomTypefaceSpan("", font), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setTitle(SS);
            builder.setMessage(msg);
            // Not cancelable, so OK is the only way out and FINISH_ACTIVITY is always reported
            // when the dialog closes.
            builder.setCancelable(false);

            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.dismiss();
                            deleteAccountActivity.response(FINISH_ACTIVITY);


                        }
                    }
            );

            // Showing a dialog on a finishing Activity is skipped, so the builder is simply
            // discarded.
            if (_context instanceof Activity && !((Activity) _context).isFinishing()) {
                //show dialog
                AlertDialog alertDialog = builder.show();

                // The message and button views are looked up only after show(), since the dialog
                // creates them then.
                final TextView message = (TextView) alertDialog.findViewById(android.R.id.message);
                final TextView yesBtn = (TextView) alertDialog.findViewById(android.R.id.button1);
                final TextView noBtn = (TextView) alertDialog.findViewById(android.R.id.button2);

                message.setTypeface(font);
                yesBtn.setTypeface(font);
                noBtn.setTypeface(font);
            }
        }
    }
}
