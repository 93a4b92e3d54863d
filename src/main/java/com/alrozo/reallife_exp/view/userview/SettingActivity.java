/*
 * Settings hub that lists account-related screens and, on each resume, reflects whether a user is
 * logged in. The stored user info is read through Utils.getUserInfoItem each time rather than
 * cached. It decides which list rows open their screens and whether the push-status and
 * delete-account links are enabled. Delete account is started for a result, so a FINISH_ACTIVITY
 * reply from it also closes this screen.
 */
package com.alrozo.reallife_exp.view.userview;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alrozo.reallife_exp.DeleteAccountActivity;
import com.alrozo.reallife_exp.R;
import com.alrozo.reallife_exp.customview.RealLifeExpActivity;
import com.alrozo.reallife_exp.services.DeleteAccountService;
import com.alrozo.reallife_exp.utils.DeviceInfoUtils;
import com.alrozo.reallife_exp.utils.Utils;
import com.alrozo.reallife_exp.view.adapter.SettingListviewAdapter;

import java.util.ArrayList;

public class SettingActivity extends RealLifeExpActivity {
    /**
     * Request code matched in onActivityResult to recognise the delete-account reply.
     */
    public static final int DELETE_ACCOUNT_CALLBACK_REQUEST = 150;
    public SettingListviewAdapter settingAdapter;
    public Toolbar mToolbar;
    private TextView userNameTxt, userIDTxt, userEmailTxt,
            manualDataUpdateTxt,showVersionTxt,deleteAccountTxt;
    private TextView pushNotifStatusTxt;
    private ArrayList<String> settingsName;
    private ListView listView;


    /**
     * Looks up every view and creates settingsName, so it must run after setContentView and before
     * onCreate fills the list. The user name view is hidden here but still receives text in
     * onResume.
     */
    private void Init() {
        userNameTxt = findViewById(R.id.user_name_set_txt);
        Typeface font = Typeface.createFromAsset(this.getAssets(), "Roboto Slab light.ttf");
        Typeface fontRegular = Typeface.createFromAsset(this.getAssets(), "Roboto Slab regular.ttf");
        showVersionTxt = (TextView) findViewById(R.id.showVersionTxt);

        showVersionTxt.setTypeface(font);
        userNameTxt.setTypeface(font);

        userNameTxt.setVisibility(View.INVISIBLE);
        userEmailTxt = findViewById(R.id.user_email_txt);
        userEmailTxt.setTypeface(font);
        userIDTxt = findViewById(R.id.user_id_txt);
        userIDTxt.setTypeface(font);
        listView = findViewById(R.id.setting_listView);
        manualDataUpdateTxt = findViewById(R.id.manual_data_update_txt);
        manualDataUpdateTxt.setTypeface(fontRegular);
        pushNotifStatusTxt = findViewById(R.id.push_status_txt);
        pushNotifStatusTxt.setTypeface(fontRegular);

        deleteAccountTxt=(TextView)findViewById(R.id.deleteAccountTxt);
        deleteAccountTxt.setTypeface(fontRegular);
        settingsName = new ArrayList<String>();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == DELETE_ACCOUNT_CALLBACK_REQUEST) {
            if (resultCode == RESULT_OK) {
               int result= data.getIntExtra("result",-1);
                // A FINISH_ACTIVITY result from the delete-account screen closes settings too; data
                // must be non-null whenever the result is OK.
                if(result==DeleteAccountService.FINISH_ACTIVITY){
                    finish();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_view);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utils.applyFontForToolbarTitle(this, mToolbar);
        Init();
        showVersionTxt.setText("version:" + DeviceInfoUtils.getAppVersion(this) + " ");
        // Row order fixes the click mapping below: 0 is the anonymous ID, 1 is change email and 2
        // is change password.
        settingsName.add("Anonymous User ID");
        settingsName.add("Change Email");
        settingsName.add("Change Password");
        settingAdapter = new SettingListviewAdapter(this, settingsName);
        listView.setAdapter(settingAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Row 0 always opens. Rows 1 and 2 open only when a user with a non-zero ID is
                // stored and its login type equals checkInteger("1"); otherwise the tap does
                // nothing. Short-circuiting keeps getLoginType from being called on null info,
                // because for i greater than 0 the outer test has already confirmed the info is
                // non-null. For example, logged out with i=2 fails the outer test, and logged in
                // with another login type and i=1 fails the inner test.
                if ((Utils.getUserInfoItem(SettingActivity.this) != null &&
                        Utils.getUserInfoItem(SettingActivity.this).getUserID() != 0) ||
                        i <= 0) {
                    if (i <= 0 ||
                            Utils.getUserInfoItem(SettingActivity.this).getLoginType() == Utils.checkInteger("1")) {
                        Intent intent;
                        if (i == 0) {
                            intent = new Intent(SettingActivity.this,
                                    AnonymousUserIDActivity.class);

                        } else if (i == 1) {
                            intent = new Intent(SettingActivity.this,
                                    ChangeEmailActivity.class);
                        } else {
                            intent = new Intent(SettingActivity.this,
                                    ChangePassActivity.class);

                        }
                        startActivity(intent);
                    }
                }
            }
        });
        manualDataUpdateTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this,
                        ManualDataUpdateActivity.class);
                startActivity(intent);
            }
        });
        pushNotifStatusTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this,
                        PushNotificationStatusActivity.class);
                startActivity(intent);
            }
        });
        deleteAccountTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this,
                        DeleteAccountActivity.class);
                // Started for a result so that onActivityResult can close settings once the
                // account is gone.
                startActivityForResult(intent,DELETE_ACCOUNT_CALLBACK_REQUEST);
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
        // A null user or a user ID of zero counts as logged out: the links are disabled and the
        // text fields cleared. The list is only enabled in the logged-in branch and is not
        // disabled here, so taps while logged out are filtered by the click listener instead.
        if ((Utils.getUserInfoItem(this) == null
                || Utils.getUserInfoItem(this).getUserID() == 0)) {
            pushNotifStatusTxt.setEnabled(false);
            deleteAccountTxt.setEnabled(false);
            userNameTxt.setText("");
            userEmailTxt.setText("");
            userIDTxt.setText("");
        } else {
            listView.setEnabled(true);
            pushNotifStatusTxt.setEnabled(true);
            deleteAccountTxt.setEnabled(true);
            userNameTxt.setText(Utils.getUserInfoItem(SettingActivity.this).
                    getUserName());
            userEmailTxt.setText(Utils.getUserInfoItem(this).getUserEmail());
            // Shows the numeric ID after a prefix; for example, ID 42 appears as LifeData ID: 42.
            userIDTxt.setText("LifeData ID: " +
                    Utils.getUserInfoItem(SettingActivity.this).getUserID());
        }
    }
}
