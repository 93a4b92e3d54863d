/*
 * Lets the signed-in user change the account email. Tapping the button checks connectivity, then
 * validates the inputs in showWarningDialog. sendRequestToServer then builds a query string,
 * encrypts it into a GET URL and queues it on the shared Volley queue while a non-cancelable
 * progress dialog shows. The decrypted reply goes to parseJsonFeed, which on success writes the
 * new email into the stored UserItem and the local User table and shows a success alert. The
 * progress dialog is dismissed on every path that receives a reply, an error or a parse failure.
 */
package com.alrozo.reallife_exp.view.userview;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrozo.reallife_exp.R;
import com.alrozo.reallife_exp.alertbanner.AlertDialogForAnything;
import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.condetector.ConnectionDetector;
import com.alrozo.reallife_exp.constant.Constants;
import com.alrozo.reallife_exp.constant.UrlConstant;
import com.alrozo.reallife_exp.customview.RealLifeExpActivity;
import com.alrozo.reallife_exp.model.UserItem;
import com.alrozo.reallife_exp.sql.SqliteDb;
import com.alrozo.reallife_exp.utils.DeviceInfoUtils;
import com.alrozo.reallife_exp.utils.GZipRequest;
import com.alrozo.reallife_exp.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class ChangeEmailActivity extends RealLifeExpActivity {

    public EditText newEmailEd, curPassEd;

    public Toolbar mToolbar;
    public ProgressDialog pDialog;

    public SqliteDb theDb;
    public ConnectionDetector cd;

    public Button changeEmailB;

    /**
     * Must run after setContentView, because every findViewById here needs the inflated layout. It
     * also creates the dialog, database handle and connection detector used by later calls.
     */
    private void Init() {

        theDb = AppController.getsqliteDbInstance();

        cd = new ConnectionDetector(this);

        Typeface fontLight = Typeface.createFromAsset(this.getAssets(), "Roboto Slab light.ttf");

        TextView headerText = (TextView) findViewById(R.id.changeEmailTxt);
        headerText.setTypeface(fontLight);

        newEmailEd = (EditText) findViewById(R.id.newEmailEd);
        newEmailEd.setTypeface(fontLight);

        curPassEd = (EditText) findViewById(R.id.curPassEd);
        curPassEd.setTypeface(fontLight);

        changeEmailB = (Button) findViewById(R.id.changeEmailB);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Progressing...");
        // The dialog is not cancelable, so the user cannot close it while the request is pending.
        // Only the dismiss calls in the response paths close it.
        pDialog.setCancelable(false);
    }

    private void parseJsonFeed(JSONObject response) {
        try {
            // Success means "error" is missing or null, or present with code 0. Any other code
            // takes the else branch.
            if (response.isNull("error") || (!response.isNull("error") && response.getJSONObject("error").getInt("code") == 0)) {
                // Called only as a check: getJSONObject throws JSONException when "result" is
                // absent or not an object. That skips every local update below and jumps to the
                // catch.
                response.getJSONObject("result");

                UserItem user = Utils.getUserInfoItem(ChangeEmailActivity.this);
                // The new email is read from the input field when the reply arrives, not passed
                // along from the request.
                String newEmail = newEmailEd.getText().toString().trim();
                user.setUserEmail(newEmail);
                // Both the saved UserItem and the User row get the new email, so the two local
                // copies agree.
                Utils.setUserInfoItem(ChangeEmailActivity.this, user);

                String[] upCol = {"UserEmail"};
                String[] upColValues = {newEmail};
                theDb.updateRecordIntoTable("User", upCol, upColValues, " where UserId='" + user.getUserID() + "'");

                AlertDialogForAnything.showAlertDialogWhenComplte(ChangeEmailActivity.this, "Success", "Your Email successfully changed.", true);

            } else {

                JSONObject errorJson = response.getJSONObject("error");
                String error = errorJson.getString("msg");

                // Code -1 hands the whole error object to
                // AlertDialogForAnything.checkingForceUpdate. Other codes show the server's "msg"
                // text in a failure alert.
                if (errorJson.getInt("code") == -1) {
                    AlertDialogForAnything.checkingForceUpdate(ChangeEmailActivity.this, errorJson);
                } else {
                    AlertDialogForAnything.showAlertDialogWhenComplte(ChangeEmailActivity.this, "Fail", error, false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs after the try/catch, so the dialog also closes when a JSONException was thrown
        // above.
        if (pDialog.isShowing()) pDialog.dismiss();
    }

    private boolean validEmail(String email) {
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        return pattern.matcher(email).matches();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_email);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utils.applyFontForToolbarTitle(this, mToolbar);

        Init();

        changeEmailB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked before validation, so without a connection the user sees
                // the connection alert even when the fields are empty.
                if (cd.isConnectingToInternet()) {
                    if (showWarningDialog()) {
                        int userId = Utils.getUserInfoItem(ChangeEmailActivity.this).getUserID();
                        String newEmail = newEmailEd.getText().toString().trim();
                        // Only the current password goes through Utils.newEncryptMd5 before
                        // sending. The email is sent trimmed, as typed.
                        String curPass = Utils.newEncryptMd5(curPassEd.getText().toString());
                        sendRequestToServer(userId, newEmail, curPass);
                    }
                } else {
                    AlertDialogForAnything.showAlertDialogWhenComplte(ChangeEmailActivity.this, "No Internet Connection", "Connection missing.", false);
                }
            }
        });
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the app's shown notifications each time this screen comes back to the foreground.
        Utils.removeAllShownNotificationFromNotificationBar(ChangeEmailActivity.this);
    }

    /**
     * Sends the encrypted change-email request to the server.
     */
    public void sendRequestToServer(int userId, String email, String pass) {

        // Fields are joined as plain key=value pairs separated by &. The whole string is passed to
        // Utils.opensslEncryptData, and the result is appended to the change-email base URL.
        String postInfo = "UserID=" + userId
                + "&Email=" + email
                + "&DeviceID=" + DeviceInfoUtils.getDeviceID(ChangeEmailActivity.this)
                + "&Password=" + pass
                + "&TimeOffSet=" + Utils.getGMTTime();

        String url = UrlConstant.urlChangeEmail() + Utils.opensslEncryptData(postInfo, 1);

        // Creating volley request obj
        pDialog.show();

        GZipRequest jsonObjReq = new GZipRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // When Constants.IS_APP_RUNNING is false, the reply is dropped and only the
                    // dialog is closed, with no alert and no local update.
                    if (Constants.IS_APP_RUNNING) {
                        String decryptedResponse = Utils.opensslDecryptData(response);
                        // A JSONException here means the decrypted text was not a JSON object. The
                        // catch below only closes the dialog and gives the user no message.
                        parseJsonFeed(new JSONObject(decryptedResponse));
                    } else {
                        if (pDialog.isShowing())
                            pDialog.dismiss();
                    }
                } catch (JSONException e) {
                    // JSON error
                    if (pDialog.isShowing())
                        pDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors only close the dialog and show no alert.
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Returns true only when all checks pass. Otherwise it shows a single alert for the first
     * failing check and returns false. The order is empty email, then empty password, then email
     * format, so an empty email never reaches the format check.
     */
    public boolean showWarningDialog() {
        if (newEmailEd.getText().toString().trim().isEmpty())
            AlertDialogForAnything.showAlertDialogWhenComplte(ChangeEmailActivity.this, "Invalid Input", "Email cannot be empty. Please enter an email address.", false);
        else if (curPassEd.getText().toString().trim().isEmpty())
            AlertDialogForAnything.showAlertDialogWhenComplte(ChangeEmailActivity.this, "Invalid Input", "Password cannot be empty.", false);
        else if (!validEmail(newEmailEd.getText().toString().trim()))
            AlertDialogForAnything.showAlertDialogWhenComplte(ChangeEmailActivity.this, "Invalid Input", "Invalid Email Address. Please use a valid email format (i.e., name@domain.com)", false);
        else
            return true;

        return false;
    }

}
