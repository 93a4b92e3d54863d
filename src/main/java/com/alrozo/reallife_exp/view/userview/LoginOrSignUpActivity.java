/*
 * Landing screen that sends the user to log in or register and passes a successful outcome back to
 * whatever started it. The caller's position and NISPosition extras are kept in fields. When
 * either child screen finishes with RESULT_OK, they are returned unchanged together with the
 * child's loginType. The FromMenuPage flag only changes the banner text and the title. On creation
 * it also writes two Twitter credential strings into this activity's private preferences.
 */
package com.alrozo.reallife_exp.view.userview;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alrozo.reallife_exp.R;
import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.customview.RealLifeExpActivity;
import com.alrozo.reallife_exp.sql.SqliteDb;
import com.alrozo.reallife_exp.utils.Utils;

public class LoginOrSignUpActivity extends RealLifeExpActivity {
    /**
     * Both default to -1 when the launching intent omits them, and both are echoed back in the
     * result intent.
     */
    public int position = -1, nisPosition = -1;
    public Toolbar mToolbar;
    public boolean isItFromMenuPage = false;
    private String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    private String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
    public SharedPreferences pref; // 0 - for private mode
    public ImageButton logInB, signUpB;
    public TextView warningTxt;
    public SqliteDb sqlDb;

    /**
     * Reads isItFromMenuPage and calls getSupportActionBar, so onCreate must load the intent
     * extras and install the toolbar before calling it.
     */
    private void Init() {
        sqlDb = AppController.getsqliteDbInstance();
        logInB = (ImageButton) findViewById(R.id.loginLANDSB);
        signUpB = (ImageButton) findViewById(R.id.signUpLANDSB);

        Typeface font = Typeface.createFromAsset(this.getAssets(), "Roboto regular.ttf");
        warningTxt = findViewById(R.id.warningTxt);
        warningTxt.setTypeface(font);
        if (isItFromMenuPage) {
            warningTxt.setText("To download and access some LifePaks, Log In or Sign Up for a free account.");
            getSupportActionBar().setTitle("Account Log In");
        }
    }

    /* Stores the consumer key and secret in shared preferences
     * for use with the Twitter APIs.
     */
    private void saveConsumerKeyForTwitter() {
        // Mode 0 is Context.MODE_PRIVATE, and getPreferences uses a file tied to this activity, so
        // any code reading these keys must open that same file. commit writes synchronously on the
        // calling thread.
        pref = getPreferences(0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("CONSUMER_KEY", CONSUMER_KEY); // Storing Consumer Key
        editor.putString("CONSUMER_SECRET", CONSUMER_SECRET); // Storing Consumer Secret
        editor.commit(); // commit changes
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both buttons use request code 1, so login and registration are handled alike; -1 is
        // Activity.RESULT_OK. data must be non-null here because its loginType is read. The result
        // carries FromWhere 11 plus the stored positions, and this screen then closes so the
        // caller receives it.
        if (requestCode == 1 && resultCode == -1) {
            Intent intent = new Intent();
            intent.putExtra("FromWhere", 11);
            intent.putExtra("loginType", data.getStringExtra("loginType"));
            intent.putExtra("position", position);
            intent.putExtra("NISPosition", nisPosition);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_or_sign_up);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        Utils.applyFontForToolbarTitle(this, mToolbar);
        position = getIntent().getIntExtra("position", -1);
        nisPosition = getIntent().getIntExtra("NISPosition", -1);
        isItFromMenuPage = getIntent().getBooleanExtra("FromMenuPage", false);
        Init();
        saveConsumerKeyForTwitter();
        logInB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginOrSignUpActivity.this,
                        UserLoginActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        signUpB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginOrSignUpActivity.this,
                        UserRegistrationActivity.class);
                startActivityForResult(intent, 1);
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login_or_sign_up, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.closeButton) {
            // The close item ends the screen without setting a result, so the caller receives
            // RESULT_CANCELED.
            finish();
            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.removeAllShownNotificationFromNotificationBar(this);
    }

    @Override
    public void onStart() {
        super.onStart();


    }
}
