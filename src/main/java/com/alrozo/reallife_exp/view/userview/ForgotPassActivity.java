/*
 * Lets a user request a temporary password by email. A tap on the send button validates the
 * trimmed email text. PassRecovery then builds a URL whose query, holding the email and device ID,
 * is encrypted; when a connection is present, sendRequestToServer issues a GET through the shared
 * Volley queue. The reply is decrypted, parsed as JSON and passed to parseJsonFeed, which shows a
 * force-update prompt, a failure dialog or a success dialog. The progress dialog created in init
 * is shown before each request and dismissed on each response, parse-error or network-error path.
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

import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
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
import com.alrozo.reallife_exp.utils.DeviceInfoUtils;
import com.alrozo.reallife_exp.utils.GZipRequest;
import com.alrozo.reallife_exp.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class ForgotPassActivity extends RealLifeExpActivity {
    private static final String TAG_ERROR = "error";
    private static final String TAG_RESULT = "result";
    private static final String TAG_ErrorMsg = "msg";
    public EditText emailEd;
    public Button sendB;
    public ConnectionDetector cd;
    public ProgressDialog progressDialog;
    public Toolbar mToolbar;

    private void PassRecovery(String userid, String userEmail) {
        String httpurl = UrlConstant.urlforgetPass() + Utils.opensslEncryptData("EmailID=" + userEmail + "&DeviceID=" + DeviceInfoUtils.getDeviceID(this), 1);

        if (cd.isConnectingToInternet()) {
            sendRequestToServer(httpurl);
        } else {
            AlertDialogForAnything.showAlertDialogWhenComplte(this, "No Internet Connection", "Connection missing.", false);
        }
    }

    /**
     * Must run after setContentView because it looks up views, and before any click because
     * PassRecovery and sendRequestToServer use cd and progressDialog.
     */
    private void init() {
        cd = new ConnectionDetector(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Recovery Password");

        Typeface font = Typeface.createFromAsset(this.getAssets(), "Roboto Slab light.ttf");
        emailEd = findViewById(R.id.emailForPassEd);
        emailEd.setTypeface(font);
        sendB = findViewById(R.id.sendBForPassB);
    }

    /**
     * The progress dialog is dismissed first, so every outcome below leaves it closed, including a
     * JSON exception. An error object with a non-zero code takes priority. A missing, null or
     * zero-code error falls to the success path, which needs a result object; if result is absent
     * the lookup throws, the exception is only logged and no dialog appears.
     */
    private void parseJsonFeed(JSONObject response) {
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (!response.isNull(TAG_ERROR) && response.getJSONObject(TAG_ERROR).getInt("code") != 0) {
                JSONObject errorObj = response.getJSONObject(TAG_ERROR);
                // code -1 signals that a forced app update is required
                if (errorObj.getInt("code") == -1) {
                    AlertDialogForAnything.checkingForceUpdate(this, errorObj);
                } else {
                    // A code other than 0 or -1, such as 2, shows the server's msg text; a missing
                    // msg throws and is logged like the other JSON errors.
                    String errorUserRegi = errorObj.getString(TAG_ErrorMsg);
                    AlertDialogForAnything.showAlertDialogWhenComplte(this, "Fail", errorUserRegi, false);
                }
            } else {

                response.getJSONObject(TAG_RESULT);
                AlertDialogForAnything.showAlertDialogWhenComplte(this, "Success", "A temporary password was sent to the email address you provided. Once you log in, select Settings and Change Password to create a new password.", false);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
    }

    private boolean validEmail(String email) {
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        return pattern.matcher(email).matches();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utils.applyFontForToolbarTitle(this, mToolbar);
        // setSupportActionBar must come before getSupportActionBar is used, and init must run
        // before the listener is attached because it assigns sendB.
        init();
        sendB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isEmailID = showWarningDialog();
                if (isEmailID) {
                    // The text is trimmed here, as in the check below.
                    PassRecovery("", emailEd.getText().toString().trim());
                }

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.removeAllShownNotificationFromNotificationBar(this);
    }


    public void sendRequestToServer(String httpurl) {

        // Shown before the request is queued; each callback path dismisses it only if it is still
        // showing, so a dialog already closed by parseJsonFeed is not dismissed a second time.
        progressDialog.show();

        GZipRequest strRequest = new GZipRequest(Request.Method.GET, httpurl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // When the app-wide running flag is false, the reply is discarded and only the
                    // dialog is closed, so no alert is raised.
                    if (Constants.IS_APP_RUNNING) {
                        String decrypted = Utils.opensslDecryptData(response);
                        JSONObject obj = new JSONObject(decrypted);
                        parseJsonFeed(obj);
                    } else {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                    }

                } catch (JSONException e) {

                    // A reply that decrypts to text that is not JSON lands here and gets a generic
                    // failure alert.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    AlertDialogForAnything.showAlertDialogWhenComplte(ForgotPassActivity.this, "Fail", "Unable to process the server response. Please try again.", false);


                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                AlertDialogForAnything.showAlertDialogWhenComplte(ForgotPassActivity.this, "Fail", "The request could not be completed. Please try again.", false);

            }
        });
        // Each attempt times out after 20000 ms (20 s); Volley's default retry count and backoff
        // multiplier apply.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strRequest);


    }


    /**
     * This method is to show dialog
     *
     * @return boolean
     */
    public boolean showWarningDialog() {
        // Checks run in order: empty text first, then format. Each failed check shows its own
        // alert and returns false, and only a passing address lets the click continue. For
        // example, "   " trims to empty and gets the empty-email alert.
        String emailID = emailEd.getText().toString().trim();

        if (emailID.isEmpty()) {

            AlertDialogForAnything.showAlertDialogWhenComplte(this, "Invalid Input", "Email cannot be empty. Please enter an email address.", false);
            return false;
        } else if (!validEmail(emailID)) {

            AlertDialogForAnything.showAlertDialogWhenComplte(this, "Invalid Input", "Invalid Email Address. Please use a valid email format (i.e., name@domain.com)", false);
            return false;
        } else {

            return true;
        }

    }


}
