/*
 * Lets the signed-in user change the password. On tap, showWarningDialog checks the fields and
 * password rules. The click handler then passes both passwords through Utils.newEncryptMd5 and
 * rejects an unchanged password or one that differs from the stored UserItem password before
 * calling changePass. changePass builds and encrypts the request, and only when a connection
 * exists does sendRequestToServer queue a Volley GET behind a progress dialog. parseJsonFeed then
 * stores the new transformed password in the saved UserItem and the local User table, so later
 * checks on this screen compare against the new value.
 */
package com.alrozo.reallife_exp.view.userview;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

@SuppressLint("NewApi")
public class ChangePassActivity extends RealLifeExpActivity {

    public EditText oldPassEd, newPassEd;
    public ImageView passwordHintImg;

    public ProgressDialog progressDialog;

    public SqliteDb theDb;

    public Toolbar mToolbar;
    public Button changePassB;

    public ConnectionDetector cd;

    /**
     * Must run after setContentView, because it looks up views in the inflated layout. It also
     * prepares the progress dialog that sendRequestToServer shows.
     */
    private void Init() {

        cd = new ConnectionDetector(ChangePassActivity.this);
        theDb = AppController.getsqliteDbInstance();

        progressDialog = new ProgressDialog(ChangePassActivity.this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Changing Passwod...");

        Typeface fontLight = Typeface.createFromAsset(this.getAssets(), "Roboto Slab light.ttf");

        TextView headerText = (TextView) findViewById(R.id.changePassTxt);
        headerText.setTypeface(fontLight);

        oldPassEd = (EditText) findViewById(R.id.oldPassEd);
        oldPassEd.setTypeface(fontLight);

        newPassEd = (EditText) findViewById(R.id.newPassEd);
        newPassEd.setTypeface(fontLight);

        changePassB = (Button) findViewById(R.id.changeChangePassB);
        passwordHintImg = (ImageView) findViewById(R.id.btnPasswordHint);
    }

    /**
     * Expects both passwords already transformed by Utils.newEncryptMd5. The connection check
     * happens here, after all input checks, so a missing connection is reported only for otherwise
     * valid input, and no progress dialog appears in that case.
     */
    private void changePass(int userId, String oldPass, String newPass) {

        // Plain key=value pairs are joined by &, encrypted by Utils.opensslEncryptData and
        // appended to the change-password base URL.
        String postInfo = "UserID=" + userId
                + "&OldPassword=" + oldPass
                + "&NewPassword=" + newPass
                + "&DeviceID=" + DeviceInfoUtils.getDeviceID(ChangePassActivity.this);

        String url = UrlConstant.urlChangePass() + Utils.opensslEncryptData(postInfo, 1);
        if (cd.isConnectingToInternet())
            sendRequestToServer(url);
        else {
            AlertDialogForAnything.showAlertDialogWhenComplte(ChangePassActivity.this, "No Internet Connection", "Connection missing.", false);
        }
    }

    private void parseJsonFeed(JSONObject response) {
        try {

            // The dialog is closed before parsing, so any alert shown below is not covered by it.
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            // Success means "error" is missing or null, or its code is 0.
            if (response.isNull("error") || (!response.isNull("error") && response.getJSONObject("error").getInt("code") == 0)) {

                // Recomputed from the field at reply time with trim, the same way the click
                // handler computed the value it sent. The stored value therefore matches what the
                // server received as long as the field was not edited in between.
                String newPass = Utils.newEncryptMd5(newPassEd.getText().toString().trim());
                // Only a presence check: a missing or non-object "result" throws JSONException,
                // which skips the local updates and the success alert.
                response.getJSONObject("result");

                UserItem user = Utils.getUserInfoItem(ChangePassActivity.this);
                // Storing the transformed value keeps it comparable with the click handler's
                // current-password check on the next change.
                user.setPassword(newPass);
                Utils.setUserInfoItem(ChangePassActivity.this, user);

                String[] upCol = {"Password"};
                String[] upColValues = {newPass};
                // The user ID is read from the UserItem that was just saved, and the row is
                // matched by its UserId column.
                theDb.updateRecordIntoTable("User", upCol, upColValues, " where UserId='" + Utils.getUserInfoItem(ChangePassActivity.this).getUserID() + "'");

                AlertDialogForAnything.showAlertDialogWhenComplte(ChangePassActivity.this, "Success", "Your Password Successfully Changed.", true);
            } else {
                JSONObject errorJson = response.getJSONObject("error");

                // Code -1 hands the full error object to checkingForceUpdate. Any other code shows
                // the server's "msg" text.
                if (errorJson.getInt("code") == -1) {
                    AlertDialogForAnything.checkingForceUpdate(ChangePassActivity.this, errorJson);
                } else {
                    String error = errorJson.getString("msg");
                    AlertDialogForAnything.showAlertDialogWhenComplte(ChangePassActivity.this, "Invalid input", error, false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

        // Also reached after either catch, because neither handler returns.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }


//---------------------------------On Create---------------------------------

    /**
     * Creates activity and set all resources.
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utils.applyFontForToolbarTitle(this, mToolbar);

        Init();

        changePassB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order: field rules first, then equal old and new values, then
                // the old value against the stored UserItem password. changePass runs only when
                // all of them pass. For example, an old "Abcdef12" and a new "Abcdef12" transform
                // to the same string and are rejected as unchanged.
                if (showWarningDialog()) {
                    String oldPass = Utils.newEncryptMd5(oldPassEd.getText().toString().trim());
                    String newPass = Utils.newEncryptMd5(newPassEd.getText().toString().trim());
                    // The comparison uses the transformed strings, and both come from trimmed
                    // input, so "Abcdef12 " and "Abcdef12" count as the same.
                    if (oldPass.equals(newPass)) {
                        AlertDialogForAnything.showAlertDialogWhenComplte(ChangePassActivity.this, "Invalid input", "Current password and new password can't be same.", false);
                        return;
                    }
                    // Checked locally against the password held in the saved UserItem, so a wrong
                    // current password never produces a request.
                    if (!oldPass.equals(Utils.getUserInfoItem(ChangePassActivity.this).getPassword())) {
                        AlertDialogForAnything.showAlertDialogWhenComplte(ChangePassActivity.this, "Invalid input", "Please insert current password correctly.", false);
                        return;
                    }
                    changePass(Utils.getUserInfoItem(ChangePassActivity.this).getUserID(), oldPass, newPass);
                }
            }
        });

        // The hint alert repeats the rule text that showWarningDialog enforces with its regular
        // expression.
        passwordHintImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialogForAnything.showAlertDialogWhenComplte(
                        ChangePassActivity.this,
                        "Password Requirement",
                        "Your password must contain 8 - 20 characters, including at least 1 lowercase letter, 1 uppercase letter and 1 number. You may also use =, +, ?, $, #, %",
                        false);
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
        // Clears shown notifications whenever this screen resumes.
        Utils.removeAllShownNotificationFromNotificationBar(ChangePassActivity.this);
    }

    public void sendRequestToServer(String url) {

        // Creating volley request obj
        progressDialog.show();
        // Volley GET request. Its listener decrypts the body with Utils.opensslDecryptData before
        // parsing it as JSON.
        GZipRequest jsonObjReq = new GZipRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // If Constants.IS_APP_RUNNING is false, the reply is ignored and only the
                    // dialog is closed.
                    if (Constants.IS_APP_RUNNING) {
                        String decryptedResponse = Utils.opensslDecryptData(response);
                        parseJsonFeed(new JSONObject(decryptedResponse));
                    } else {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    // JSON error
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server failure only closes the dialog, and the user gets no alert.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Shows at most one alert and returns true only when every check passes; both empty-field
     * checks use the same message. The new password must match a regex that allows 8 to 20
     * characters drawn from letters, digits and =+?$#%, with lookaheads requiring at least one
     * digit, one lowercase and one uppercase letter. "Abcdef12" passes, "abcdef12" fails for
     * lacking an uppercase letter, "Abc!def12" fails on '!', and any 21-character value fails on
     * length.
     */
    public boolean showWarningDialog() {
        if (oldPassEd.getText().toString().trim().isEmpty())
            AlertDialogForAnything.showAlertDialogWhenComplte(ChangePassActivity.this, "Invalid Input", "Password cannot be empty.", false);
        else if (newPassEd.getText().toString().trim().isEmpty())
            AlertDialogForAnything.showAlertDialogWhenComplte(ChangePassActivity.this, "Invalid Input", "Password cannot be empty.", false);
        else if (!newPassEd.getText().toString().trim().matches("^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])[a-zA-Z0-9=+?$#%]{8,20}$"))
            AlertDialogForAnything.showAlertDialogWhenComplte(ChangePassActivity.this, "Invalid Input", "Your password must contain 8 - 20 characters, including at least 1 lowercase letter, 1 uppercase letter and 1 number. You may also use =, +, ?, $, #, %", false);
        else
            return true;

        return false;
    }
}
