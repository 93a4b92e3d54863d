/*
 * Registers a new account by email and password. The sign-up button checks connectivity and
 * validates the input with showWarningDialog. SignUp then builds a query holding an MD5-hashed
 * password and the device ID, encrypts it into the registration URL, and sendRequestToServer sends
 * it as a gzip GET through the app's Volley queue. The decrypted JSON reply goes to parseJsonFeed,
 * which on success stores the user in SQLite and preferences and shows a dialog whose OK returns
 * RESULT_OK through gotoFrontPage. Back navigation returns RESULT_CANCELED instead.
 */
package com.alrozo.reallife_exp.view.userview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.alrozo.reallife_exp.R;
import com.alrozo.reallife_exp.alertbanner.AlertDialogForAnything;
import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.condetector.ConnectionDetector;
import com.alrozo.reallife_exp.constant.Constants;
import com.alrozo.reallife_exp.constant.DbConfig;
import com.alrozo.reallife_exp.constant.UrlConstant;
import com.alrozo.reallife_exp.customview.CustomTypefaceSpan;
import com.alrozo.reallife_exp.customview.RealLifeExpActivity;
import com.alrozo.reallife_exp.model.UserItem;
import com.alrozo.reallife_exp.sql.SqliteDb;
import com.alrozo.reallife_exp.utils.CustonGson;
import com.alrozo.reallife_exp.utils.DeviceInfoUtils;
import com.alrozo.reallife_exp.utils.GZipRequest;
import com.alrozo.reallife_exp.utils.Utils;
import com.alrozo.reallife_exp.view.supportview.PrivacyPolicyView;
import com.alrozo.reallife_exp.view.supportview.TermAndServiceView;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegistrationActivity extends RealLifeExpActivity {
    /**
     * Must be checked for showWarningDialog to let sign-up proceed; Init clears it on every
     * creation, so acceptance has to be given explicitly.
     */
    public CheckBox checkTermCheckBox;
    public TextView termOfServTxt, privacyPolTxt;
    public Button signUp;
    public EditText emailEd, passEd;
    public ConnectionDetector cd;
    public SqliteDb theDb;
    /**
     * Second progress dialog, created without configuration in Init; each completion path checks
     * and dismisses it alongside progressDialog.
     */
    public ProgressDialog progress;
    public Gson gson;
    public Toolbar mToolbar;
    // password hint icon
    public ImageView imgView;
    /**
     * Indeterminate, non-cancelable "Sign Up..." dialog shown just before the request, so it stays
     * up until a response, error or parse handler dismisses it.
     */
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_registration);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utils.applyFontForToolbarTitle(this, mToolbar);
        // Init assigns signUp, termOfServTxt, privacyPolTxt and imgView, so it must run before the
        // listeners below are attached, or those calls would hit null fields.
        Init();

        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked here before validation and again inside SignUp, so a
                // lost connection is caught on either side of the checks.
                if (cd.isConnectingToInternet()) {
                    if (showWarningDialog()) {
                        progressDialog.show();
                        // Network "1" with an empty UserName marks an email sign-up; the fields
                        // are trimmed the same way showWarningDialog trims them, so the values
                        // sent are the ones that were validated.
                        SignUp("1", "", emailEd.getText().toString().trim(), passEd.getText().toString().trim());
                    }
                } else {
                    ConnectionDetector.showAlertDialogToNetworkConnection(UserRegistrationActivity.this, "No Internet Connection", "You don't have internet connection.", false);
                }
            }
        });

        termOfServTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cd.isConnectingToInternet()) {
                    Intent intent = new Intent(UserRegistrationActivity.this, TermAndServiceView.class);
                    startActivity(intent);
                } else {
                    ConnectionDetector.showAlertDialogToNetworkConnection(UserRegistrationActivity.this, "No Internet Connection", "You don't have internet connection.", false);
                }
            }
        });

        privacyPolTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cd.isConnectingToInternet()) {
                    Intent intent = new Intent(UserRegistrationActivity.this, PrivacyPolicyView.class);
                    startActivity(intent);
                } else {
                    ConnectionDetector.showAlertDialogToNetworkConnection(UserRegistrationActivity.this, "No Internet Connection", "You don't have internet connection.", false);
                }
            }
        });
        // shows the password requirements
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This text describes the same rule the password regex in showWarningDialog
                // enforces, so the two must change together.
                AlertDialogForAnything.showAlertDialogWhenComplte(UserRegistrationActivity.this, "Password Requirement",
                        "Your password must contain 8 - 20 characters, including at least 1 lowercase letter, 1 uppercase letter and 1 number. You may also use =, +, ?, $, #, %",
                        false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //to remove all notification from notification bar.
        Utils.removeAllShownNotificationFromNotificationBar(this);
    }

    private void Init() {
        cd = new ConnectionDetector(UserRegistrationActivity.this);
        theDb = AppController.getsqliteDbInstance();
        // Gson instance used by parseJsonFeed to map the "result" object onto UserItem.
        gson = new CustonGson().create();
        // One font asset is loaded here and applied to the inputs, labels and checkbox.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Roboto Slab light.ttf");
        signUp = (Button) this.findViewById(R.id.signSignupB);
        emailEd = (EditText) this.findViewById(R.id.emailSignEd);
        emailEd.setTypeface(typeface);
        passEd = (EditText) this.findViewById(R.id.passSignEd);
        passEd.setTypeface(typeface);
        termOfServTxt = (TextView) this.findViewById(R.id.termOfSerTxt);
        privacyPolTxt = (TextView) this.findViewById(R.id.privecyPolTxt);
        TextView loginText = (TextView) this.findViewById(R.id.textView2);
        loginText.setTypeface(typeface);
        termOfServTxt.setTypeface(typeface);
        privacyPolTxt.setTypeface(typeface);
        imgView = this.findViewById(R.id.btnPasswordHint);
        checkTermCheckBox = findViewById(R.id.acceptTermcheckBox);
        checkTermCheckBox.setChecked(false);
        checkTermCheckBox.setTypeface(typeface);

        // Built once and reused for every sign-up attempt made while this activity lives.
        progressDialog = new ProgressDialog(UserRegistrationActivity.this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Sign Up...");
        progressDialog.setCancelable(false);

        progress = new ProgressDialog(UserRegistrationActivity.this);
    }

    /**
     * Takes the raw password; it is hashed here for the request and again in parseJsonFeed for
     * local storage.
     */
    private void SignUp(final String Network, final String UserName, String Email, String Password) {

        if (cd.isConnectingToInternet()) {
            // The fields are joined as name=value pairs, then the whole string is encrypted with
            // opensslEncryptData mode 1 and appended to the registration URL, so the server
            // receives only the encrypted form.
            String query = "Network=" + Network + "&UserName=" + UserName + "&EmailID=" + Email + "&Password=" + Utils.newEncryptMd5(Password)
                    + "&DeviceID=" + DeviceInfoUtils.getDeviceID(this);
            String encryptedQuery = Utils.opensslEncryptData(query, 1);
            String url = UrlConstant.urlRegistration() + encryptedQuery;

            // The plain password is passed along so the success path can hash it again for the
            // stored user record.
            sendRequestToServer(url, Network, UserName, Email, Password);


        } else {
            // Reached only when connectivity is lost between the button's check and this one.
            AlertDialogForAnything.showAlertDialogWhenComplte(UserRegistrationActivity.this, "No Internet Connection", "Connection missing.", false);
        }
    }


    public void sendRequestToServer(String url, final String Network, final String UserName, final String Email, final String Password) {
        // GZipRequest hands the body over as a String, which is decrypted before any JSON parsing.
        GZipRequest jsObjRequest = new GZipRequest(Request.Method.GET, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // When Constants.IS_APP_RUNNING is false the reply is dropped and only the
                    // dialogs are closed, so no result handling runs.
                    if (Constants.IS_APP_RUNNING) {
                        String decryptedResponse = Utils.opensslDecryptData(response);
                        JSONObject obj = new JSONObject(decryptedResponse);
                        parseJsonFeed(obj, Network, UserName, Email, Password);
                    } else {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (progress.isShowing()) {
                            progress.dismiss();
                        }
                    }
                } catch (JSONException e) {
                    AlertDialogForAnything.showAlertDialogWhenComplte(UserRegistrationActivity.this, "Sign Up Fail", "Unable to complete sign up. Please try again.", false);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Called for connection failures and for timeouts once the retry policy is used
                // up.
                AlertDialogForAnything.showAlertDialogWhenComplte(UserRegistrationActivity.this, "Sign Up Fail", "Unable to reach the server. Please try again.", false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });

        // Each attempt waits 20000 ms; with Volley's DefaultRetryPolicy each retry grows the
        // timeout by the current timeout times the backoff multiplier.
        int socketTimeout = 20000; // 20 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsObjRequest.setRetryPolicy(policy);
        // Queued on the application-wide Volley queue, which delivers both callbacks on the main
        // thread, so they can touch the dialogs directly.
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    private void parseJsonFeed(JSONObject response, String Network, String UserName, String Email, String Password) {
        try {
            // A present error object with a nonzero code means failure; a null error or code 0
            // falls through to the success branch, which then requires a "result" object.
            if (!response.isNull("error") && response.getJSONObject("error").getInt("code") != 0) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (progress.isShowing()) {
                    progress.dismiss();
                }

                JSONObject error = response.getJSONObject("error");
                int errorCode = error.getInt("code");
                // Code -1 hands the whole error object to the force-update dialog; any other
                // nonzero code shows the server's "msg" text.
                if (errorCode == -1) {
                    AlertDialogForAnything.checkingForceUpdate(UserRegistrationActivity.this, error);
                } else {
                    String message = error.getString("msg");
                    AlertDialogForAnything.showAlertDialogWhenComplte(UserRegistrationActivity.this, "Sign Up Fail", message, false);
                }
            } else {
                JSONObject result = response.getJSONObject("result");
                // The server's user fields are mapped first, then the fields below overwrite
                // stay-logged-in, password and login type with local values.
                UserItem user = gson.fromJson(result.toString(), UserItem.class);
                user.setStayLoggedIn(1);
                user.setPassword(Utils.newEncryptMd5(Password));
                // Integer.parseInt("1") gives 1, the same login type sent as Network in the
                // request.
                user.setLoginType(Integer.parseInt("1"));
                // Writes the user row into the "User" table, with the row values built by the
                // UserItem itself.
                theDb.insertRecordIntoTable("User", DbConfig.UserName, user.getBunchInsertionIntoTableValue(user));
                // Stores the login type as the string "1" for later network checks.
                Utils.setNetwork(UserRegistrationActivity.this, String.valueOf(user.getLoginType()));
                Utils.setUserInfoItem(this, user);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (progress.isShowing()) {
                    progress.dismiss();
                }
                // The success dialog is not cancelable, so the only way out is its OK button,
                // which finishes with RESULT_OK.
                showSignUpSuccessAlertDialog("Signup Success", "You have completed the signup process for the RealLife Exp app as " + user.getUserEmail());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (progress.isShowing()) {
                progress.dismiss();
            }
        } catch (Exception e) {
            AlertDialogForAnything.showAlertDialogWhenComplte(UserRegistrationActivity.this, "Sign Up Fail", "Unable to complete sign up. Please try again.", false);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (progress.isShowing()) {
                progress.dismiss();
            }
        }
        // Runs after every branch; the isShowing guards make the repeated dismissals harmless when
        // a branch already closed the dialogs.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (progress.isShowing()) {
            progress.dismiss();
        }
    }

    private boolean validEmail(String email) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A value of 1 returns RESULT_OK with FromWhere 11; any other value, as with 0 from back
     * navigation, returns RESULT_CANCELED with FromWhere 10, and the activity then finishes.
     */
    public void gotoFrontPage(int signUpSucceed) {
        int result;
        Intent intent = new Intent();
        if (signUpSucceed == 1) {
            result = RESULT_OK;
            intent.putExtra("FromWhere", 11);
        } else {
            result = RESULT_CANCELED;
            intent.putExtra("FromWhere", 10);
        }
        setResult(result, intent);
        finish();
    }

    /**
     * Shows the same alert as the last branch of showWarningDialog and returns false when the box
     * is unchecked, true otherwise.
     */
    public boolean isCheckTermCheckBox() {
        if (!checkTermCheckBox.isChecked()) {
            AlertDialogForAnything.showAlertDialogWhenComplte(this, "Read & Accept",
                    "To Sign Up for an account, please Read and Accept the Terms of Use and Privacy Policy. Check the box to proceed to account creation.",
                    false);
            return false;
        }
        return true;
    }

    public void showSignUpSuccessAlertDialog(String title, String msg) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // The regular-weight font is applied to the title through a span covering its full length,
        // and to the message and buttons after the dialog is shown.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Roboto Slab regular.ttf");
        SpannableStringBuilder SS = new SpannableStringBuilder(title);
        SS.setSpan(new CustomTypefaceSpan("", typeface), 0, title.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        alertDialog.setTitle(SS);
        alertDialog.setMessage(msg);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        gotoFrontPage(1);
                    }
                });
        // The reply can arrive while the activity is finishing; skipping the dialog then avoids
        // attaching a window to an activity that is going away.
        if (!isFinishing()) {
            Dialog b = alertDialog.show();
            // The message and button views exist only after show(), so the typeface can be set
            // only here.
            TextView textView = (TextView) b.findViewById(android.R.id.message);
            TextView textViewOK = (TextView) b.findViewById(android.R.id.button1);
            TextView textViewCANCLE = (TextView) b.findViewById(android.R.id.button2);
            textView.setTypeface(typeface);
            textViewOK.setTypeface(typeface);
            textViewCANCLE.setTypeface(typeface);
        }
    }

    @Override
    public void onBackPressed() {
        // gotoFrontPage sets RESULT_CANCELED and finishes before the default back handling runs,
        // so the caller always gets a result.
        gotoFrontPage(0);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow, enabled in onCreate, goes through onBackPressed so it yields the
        // same cancelled result as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The checks run in a fixed order and only the first failure is reported; true means every
     * check passed and the request may be sent.
     */
    public boolean showWarningDialog() {
        String title = "Invalid Input";
        String primaryText = "";
        // Stays true while the input is acceptable and is set to false by any failed check.
        Boolean isWarning = true;
        // The lookaheads require at least one digit, one lowercase and one uppercase letter; the
        // class allows only letters, digits and =+?$#%, with a length of 8 to 20. "Abcdefg1"
        // passes, "abcdefg1" fails for lack of an uppercase letter, and "Abc1!xyz" fails on the
        // "!".
        if (!passEd.getText().toString().trim().matches("^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])[a-zA-Z0-9=+?$#%]{8,20}$")) {
            primaryText = "Your password must contain 8 - 20 characters, including at least 1 lowercase letter, 1 uppercase letter and 1 number. You may also use =, +, ?, $, #, %";
            isWarning = false;
        } else if (emailEd.getText().toString().trim().isEmpty()) {
            primaryText = "Email cannot be empty. Please enter an email address.";
            isWarning = false;
        } else if (passEd.getText().toString().trim().isEmpty()) {
            primaryText = "Password cannot be empty.";
            isWarning = false;
        } else if (!validEmail(emailEd.getText().toString().trim())) {
            primaryText = "Invalid Email Address. Please use a valid email format (i.e., name@domain.com)";
            isWarning = false;
        } else if (!checkTermCheckBox.isChecked()) {
            isWarning = false;
            title = "Read & Accept";
            primaryText = "To Sign Up for an account, please Read and Accept the Terms of Use and Privacy Policy. Check the box to proceed to account creation.";
        }
        if (!isWarning) {
            AlertDialogForAnything.showAlertDialogWhenComplte(this, title,
                    primaryText, false);
            return false;
        } else {
            return true;
        }
    }
}
