/*
 * Shows whether the device is registered for push notifications and lets the user retry
 * registration. Status comes from three sources. onResume reads AppController.isPushRegistered and
 * the connection check. A connectivity broadcast receiver is registered in onResume and
 * unregistered in onPause. RegistrationIntentService reaches the Handler through a Messenger
 * passed in the start intent. Every path leads to setTextMessage, which maps one of five status
 * codes to the message text.
 */
package com.alrozo.reallife_exp.view.userview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alrozo.reallife_exp.R;
import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.customview.RealLifeExpActivity;
import com.alrozo.reallife_exp.services.RegistrationIntentService;
import com.alrozo.reallife_exp.utils.Utils;

public class PushNotificationStatusActivity extends RealLifeExpActivity {
    /**
     * Status codes understood by setTextMessage; any other value leaves the text unchanged.
     */
    public static final int REGISTRATION_SUCCESS = 1;
    public static final int INTERNET_ERROR = 2;
    public static final int PUSH_REGISTRATION_ERROR = 3;
    public static final int REGISTRSTION_IN_PROGRESS = 4;
    public static final int REGISTRSTION_TRY_FAIL = 5;
    public Toolbar mToolbar;
    private TextView pushStatusTxt;
    private Button registerBtn;
    /**
     * Created during construction on the main thread, so replies sent through the Messenger are
     * handled on the UI thread. The register button is re-enabled after any reply, including an
     * arg1 other than 0 or 1, which leaves the text alone.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1 is 1 on successful registration, 0 on failure
            switch (msg.arg1) {
                case 1:
                    setTextMessage(REGISTRATION_SUCCESS);
                    break;
                case 0:
                    setTextMessage(REGISTRSTION_TRY_FAIL);
                    break;
                default:
                    break;
            }
            registerBtn.setEnabled(true);
        }
    };

    private void Init() {
        pushStatusTxt = findViewById(R.id.push_status_txt);
        registerBtn = findViewById(R.id.push_registered_txt);
        Typeface font = Typeface.createFromAsset(this.getAssets(), "Roboto Slab light.ttf");
        pushStatusTxt.setTypeface(font);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_status_view);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utils.applyFontForToolbarTitle(this, mToolbar);
        Init();
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays disabled until the handler gets a reply, which prevents a
                // second start of the service in the meantime.
                registerBtn.setEnabled(false);
                setTextMessage(REGISTRSTION_IN_PROGRESS);
                Intent intent = new Intent(PushNotificationStatusActivity.this, RegistrationIntentService.class);
                // The service locates the Messenger by this extra key, so the string must match
                // the key RegistrationIntentService reads.
                intent.putExtra("com.alrozo.reallife_exp.servicess.EXTRA_MESSENGER", new Messenger(handler));
                startService(intent);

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
    public void onPause() {
        // This call pairs with the registration in onResume. The two must stay balanced, because
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        unregisterReceiver(networkStateReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no connection, the internet message is shown whatever the registration state. If
        // isPushRegistered is neither 1 nor 0, the text is left as it was.
        if (!AppController.getConnectionDetector().isConnectingToInternet()) {
            setTextMessage(INTERNET_ERROR);
        } else {
            if (AppController.isPushRegistered == 1) {
                setTextMessage(REGISTRATION_SUCCESS);
            } else if (AppController.isPushRegistered == 0) {
                setTextMessage(PUSH_REGISTRATION_ERROR);
            }
        }
        registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void setTextMessage(int code) {
        switch (code) {
            case REGISTRATION_SUCCESS:
                // Once hidden, the button is not made visible again by this class, even when a
                // later status is shown.
                registerBtn.setVisibility(View.INVISIBLE);
                pushStatusTxt.setText("You are registered for push notifications. This allows you to receive notifications from \"Yoked\" LifePaks, which connect you with another mobile user. To optimize performance with Yoking-enabled LifePaks, remain connected to the internet and run this app in the background.\n\nPush Notification Registration does not affect the delivery of regularly scheduled (local) notifications.");
                break;
            case INTERNET_ERROR:
                pushStatusTxt.setText("Please check your internet connection.");
                break;
            case PUSH_REGISTRATION_ERROR:
                pushStatusTxt.setText("You are not registered for push notifications. This will not affect delivery of notifications for most LifePaks. But if you are using a \"Yoked\" LifePak that is connected to another mobile user, you will need to register to receive notifications triggered from their device.\n\nMake sure you have an internet connection and click \"register\" to enable delivery of notifications triggered by other mobile users.");
                break;
            case REGISTRSTION_IN_PROGRESS:
                pushStatusTxt.setText("Registration in progress. Please wait...");
                break;
            case REGISTRSTION_TRY_FAIL:
                pushStatusTxt.setText("Push notification registration failed. Please try again later, or check your internet connection and retry now.");
                break;
            default:
                return;
        }
    }

    /**
     * Uses the first network reported as CONNECTED. A registration state of 1 or 0 picks the
     * matching message; any other value returns and leaves the text as it is. The internet error
     * is shown only when the service is missing, the list is null or no network is connected. For
     * example, Wi-Fi DISCONNECTED with mobile CONNECTED still shows the registration status.
     */
    private BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager != null) {
                NetworkInfo[] netInfo = connManager.getAllNetworkInfo();
                if (netInfo != null) {
                    for (int i = 0; i < netInfo.length; i++) {
                        if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                            if (AppController.isPushRegistered == 1) {
                                setTextMessage(REGISTRATION_SUCCESS);
                                return;
                            } else if (AppController.isPushRegistered == 0) {
                                setTextMessage(PUSH_REGISTRATION_ERROR);
                                return;
                            }
                            return;
                        }
                    }
                }
            }
            setTextMessage(INTERNET_ERROR);

        }
    };
}
