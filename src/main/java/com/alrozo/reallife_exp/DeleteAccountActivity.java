/*
 * Lets a signed-in user delete their account. A checkbox must be ticked to enable the button, and
 * a dialog then asks for the account password. The password is hashed with Utils.newEncryptMd5 and
 * passed to DeleteAccountService.sendDataAsynchronously. The service reports status codes back
 * through response(), which clears local user data, updates or dismisses the progress dialog, or
 * finishes with a result for the caller.
 */
package com.alrozo.reallife_exp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.services.DeleteAccountService;
import com.alrozo.reallife_exp.utils.Utils;

public class DeleteAccountActivity extends AppCompatActivity implements DeleteAccountService.DeleteResponse {

    public CheckBox consentCheckBox;
    public Button uploadDataBtn;
    public TextView deletedAccountTxt;
    public ProgressDialog progressBar;

    public DeleteAccountService deleteAccountService;

    public Typeface robRegFont, robMedFont;
    public Typeface robSlabLighFont;

    public Toolbar mToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_account);

        // The activity is passed as both the context and the DeleteResponse callback, so the
        // service's results arrive in response().
        deleteAccountService = new DeleteAccountService(this, this);

        robRegFont = Typeface.createFromAsset(getAssets(),
                "Roboto regular.ttf");
        robMedFont = Typeface.createFromAsset(getAssets(),
                "Roboto medium.ttf");
        robSlabLighFont = Typeface.createFromAsset(getAssets(), "Roboto Slab light.ttf");

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // getSupportActionBar() returns the toolbar that was just installed, so it is non-null
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utils.applyFontForToolbarTitle(this, mToolbar);
        deletedAccountTxt = findViewById(R.id.deletedAccountTxt);
        consentCheckBox = findViewById(R.id.consentCheckBox);
        uploadDataBtn = findViewById(R.id.uploadDataBtn);
        deletedAccountTxt.setTypeface(robRegFont);
        consentCheckBox.setTypeface(robRegFont);
        uploadDataBtn.setTypeface(robRegFont);
        // The email from Utils.getUserInfoItem is placed after two line separators, which leave a
        // blank line between the general warning and the account-specific part.
        String message = "Deleting this account will delete your email address from the Northwind system."
                + " Any downloaded LifePaks linked to this account will also be deleted. "
                + " If you have downloaded anonymous LifePaks, they will continue working."
                + System.getProperty("line.separator")
                + System.getProperty("line.separator")
                + Utils.getUserInfoItem(this).getUserEmail()
                + " is the email linked to your account. It will no longer be valid"
                + " after deletion. Future use of some LifePaks may require you to create a new account.";
        deletedAccountTxt.setText(message);

        // Sets the starting state from the checkbox. The listener below then keeps the button
        // enabled exactly while consent is ticked.
        uploadDataBtn.setEnabled(consentCheckBox.isChecked());
        consentCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean isChecked) {
                if (isChecked) {
                    uploadDataBtn.setEnabled(true);
                } else {
                    uploadDataBtn.setEnabled(false);
                }
            }
        });
        uploadDataBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is created on each tap but shown only after the user confirms. It
                // must exist before the service calls response(), which shows, updates and
                // dismisses it.
                progressBar = new ProgressDialog(view.getContext());
                progressBar.setCancelable(true);
                progressBar.setMessage("Sending Request ...");
                progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                showAlertDialogForDeletion();
            }

            private void showAlertDialogForDeletion() {
                String dialogMessage = "Are you sure you want to delete your account? If not, tap Cancel. To permanently delete your account,"
                        + " please provide the password for " + Utils.getUserInfoItem(DeleteAccountActivity.this).getUserEmail() + " and tap Delete Account.";
                Typeface robMedFont = Typeface.createFromAsset(getAssets(), "Roboto Slab regular.ttf");
                LayoutInflater layoutInflaterAndroid = LayoutInflater.from(DeleteAccountActivity.this);
                // Inflated with no parent, because AlertDialog.Builder.setView attaches the view
                // itself.
                View mView = layoutInflaterAndroid.inflate(R.layout.delete_account_popup, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DeleteAccountActivity.this);
                alertDialogBuilder.setView(mView);

                final EditText accountDeletePasswordEd = mView.findViewById(R.id.account_delete_password_input);
                TextView dialogTextView = mView.findViewById(R.id.account_delete_txt);
                dialogTextView.setText(dialogMessage);
                accountDeletePasswordEd.setTypeface(robRegFont);
                accountDeletePasswordEd.setHint("Please enter account password");
                // With cancelling turned off, back and outside taps do nothing, so only Delete
                // Account or Cancel can close the dialog.
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder
                        .setPositiveButton("Delete Account",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        // Only the hash of the typed password is passed to the
                                        // service, never the raw text.
                                        String encryptedPassword=Utils.newEncryptMd5(accountDeletePasswordEd.getText().toString());
                                        progressBar.show();
                                        deleteAccountService.sendDataAsynchronously(encryptedPassword);
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void response(int status) {
        if (status == DeleteAccountService.SUCCESS) {
            Utils.removedDataForLogout(this, AppController.getsqliteDbInstance());
            progressBar.dismiss();
        }
        if (status == DeleteAccountService.FINISH_ACTIVITY) {
            Intent data = new Intent();
            data.putExtra("result", DeleteAccountService.FINISH_ACTIVITY);
            setResult(RESULT_OK, data);
            finish();
        } else if (status == DeleteAccountService.FILE_DELETING) {
            progressBar.setMessage("File Deleting...");
        } else {
            progressBar.dismiss();
        }

    }
}
