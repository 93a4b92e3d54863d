/*
 * Drives the account screens under Robolectric against a stub server. Each test creates an account
 * at the server or logs a user in, opens screens, types into fields and clicks buttons and dialog
 * buttons. It then checks the server account, the stored user preferences and the local User and
 * Pak tables. Dialogs that follow a request are awaited with waitForDialog, because the reply
 * arrives later; dialogs shown at once are checked with assertDialog. Results between screens are
 * passed by hand with returnTo, innermost screen first. The static checked field links successive
 * dialog assertions, so each one expects a newly shown dialog.
 */
package com.alrozo.reallife_exp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alrozo.reallife_exp.model.UserItem;
import com.alrozo.reallife_exp.utils.DeviceInfoUtils;
import com.alrozo.reallife_exp.utils.Utils;
import com.alrozo.reallife_exp.view.userview.AnonymousUserIDActivity;
import com.alrozo.reallife_exp.view.userview.ChangeEmailActivity;
import com.alrozo.reallife_exp.view.userview.ChangePassActivity;
import com.alrozo.reallife_exp.view.userview.ForgotPassActivity;
import com.alrozo.reallife_exp.view.userview.LoginOrSignUpActivity;
import com.alrozo.reallife_exp.view.userview.SettingActivity;
import com.alrozo.reallife_exp.view.userview.UserLoginActivity;
import com.alrozo.reallife_exp.view.userview.UserRegistrationActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Accounts: log in, sign up, passwords, email, log out, settings, anonymous IDs, delete account. */
public class AccountJobsTest extends AppTest {

    /**
     * The exact text of the password rule dialog. The hint button and every rejected password show
     * it, in sign-up and in change password alike.
     */
    private static final String RULE = "Your password must contain 8 - 20 characters, including at least 1 lowercase letter,"
            + " 1 uppercase letter and 1 number. You may also use =, +, ?, $, #, %";

    // ---- log in -----------------------------------------------------------------------------

    @Test
    public void logInFromTheDrawer() throws Exception {
        // At first the account exists only at the server: the failed login test sees no local User
        // row after signUpAtServer, so the row here comes from the login reply.
        String email = newEmail();
        int id = signUpAtServer(email, "Secret12");
        NavDrawerActivity nd = openMain();
        assertTrue(drawer(nd).contains("Login"));
        // Drawer row 9 is Login while logged out and Logout while logged in, as
        // logOutFromTheDrawer shows.
        tapDrawerRow(nd, 9);
        LoginOrSignUpActivity choose = opened(nd, LoginOrSignUpActivity.class);
        assertTrue(texts(choose.getWindow().getDecorView())
                .contains("To download and access some LifePaks, Log In or Sign Up for a free account."));
        choose.findViewById(R.id.loginLANDSB).performClick();
        UserLoginActivity login = opened(choose, UserLoginActivity.class);
        type(login, R.id.username_email_loginED, email);
        type(login, R.id.pasword_ed, "Secret12");
        login.findViewById(R.id.loginInnerB).performClick();
        // The login request completes asynchronously, and the screen finishes only on success, so
        // the test waits for that instead of asserting right away.
        waitFor("the login reply", login::isFinishing);
        // Results are handed back innermost first, login to chooser and then chooser to drawer,
        // just as the screens were stacked in reverse.
        returnTo(choose, login);
        returnTo(nd, choose);

        assertTrue(drawer(nd).contains("Logout"));
        assertEquals(id, Utils.getUserInfoItem(app).getUserID());
        // The network preference holds the login type as a string, and "1" is an own email
        // account.
        assertEquals("1", Utils.getStringValueFromSharedPreference("network", app));
        // Four columns joined with '|': StayLoggedIn 1 (the box starts checked), LoginType 1, the
        // MD5 hex of the password instead of its plain text, and the email.
        assertEquals("1|1|" + Utils.newEncryptMd5("Secret12") + "|" + email,
                sql("select StayLoggedIn || '|' || LoginType || '|' || Password || '|' || UserEmail from User where UserID = ?", "" + id));
    }

    /**
     * Local checks run in field order before any reply is needed: username first, then password.
     * Only the wrong password waits for the server.
     */
    @Test
    public void logInChecksItsFieldsAndTheServerAnswer() throws Exception {
        String email = newEmail();
        signUpAtServer(email, "Secret12");
        UserLoginActivity login = open(UserLoginActivity.class, new Intent(app, UserLoginActivity.class));
        login.findViewById(R.id.loginInnerB).performClick();
        assertDialog("Invalid Input", "Username cannot be empty. Please enter a Username.");
        type(login, R.id.username_email_loginED, email);
        login.findViewById(R.id.loginInnerB).performClick();
        assertDialog("Invalid Input", "Password cannot be empty.");
        type(login, R.id.pasword_ed, "Wrong123");
        login.findViewById(R.id.loginInnerB).performClick();
        // The refusal keeps the screen open and writes neither a User row nor stored user info, so
        // the user id still reads 0.
        waitForDialog("Login Fail", "The password is incorrect.");
        assertFalse(login.isFinishing());
        assertEquals("0", sql("select count(*) from User"));
        assertEquals(0, Utils.getUserInfoItem(app).getUserID());

        // Offline, the same click stops at the connectivity check, so the dialog is there at once
        // and needs no wait.
        offline();
        login.findViewById(R.id.loginInnerB).performClick();
        assertDialog("No Internet Connection", "You don't have internet connection.");
    }

    @Test
    public void clearingStaySignedInWarnsAndIsStored() throws Exception {
        String email = newEmail();
        int id = signUpAtServer(email, "Secret12");
        UserLoginActivity login = open(UserLoginActivity.class, new Intent(app, UserLoginActivity.class));
        TextView stay = login.findViewById(R.id.stayLogIncheckBox);
        // The first click tries to clear the box and asks first. BUTTON_NEGATIVE keeps it checked,
        // and on the second click BUTTON_POSITIVE lets it clear.
        stay.performClick();
        AlertDialog warning = assertDialog("Warning", "Clearing the Stay Signed In box will require server authentication"
                + " for future Logins, and it may hamper your offline activity if you close this application.");
        click(warning, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(((android.widget.CheckBox) stay).isChecked());
        stay.performClick();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(((android.widget.CheckBox) stay).isChecked());

        type(login, R.id.username_email_loginED, email);
        type(login, R.id.pasword_ed, "Secret12");
        login.findViewById(R.id.loginInnerB).performClick();
        waitFor("the login reply", login::isFinishing);
        // The choice is stored per user in StayLoggedIn: 0 here, against the 1 seen in
        // logInFromTheDrawer.
        assertEquals("0", sql("select StayLoggedIn from User where UserID = ?", "" + id));
    }

    /** The login gates of downloads and notifications get their list positions back with the login result. */
    @Test
    public void loginResultCarriesTheGatePositionsBack() throws Exception {
        String email = newEmail();
        signUpAtServer(email, "Secret12");
        // The gates pass the list positions they came from as extras. Any values do, as long as 4
        // and 2 come back unchanged.
        Intent gate = new Intent(app, LoginOrSignUpActivity.class).putExtra("position", 4).putExtra("NISPosition", 2);
        LoginOrSignUpActivity choose = open(LoginOrSignUpActivity.class, gate);
        // Opened with these extras, the chooser shows the shorter prompt, not the LifePaks
        // sentence seen when it is opened from the drawer.
        assertTrue(texts(choose.getWindow().getDecorView()).contains("Log In or Sign Up for a free account."));
        choose.findViewById(R.id.loginLANDSB).performClick();
        UserLoginActivity login = opened(choose, UserLoginActivity.class);
        type(login, R.id.username_email_loginED, email);
        type(login, R.id.pasword_ed, "Secret12");
        login.findViewById(R.id.loginInnerB).performClick();
        waitFor("the login reply", login::isFinishing);
        returnTo(choose, login);

        // After the login result the chooser finishes itself with RESULT_OK and echoes both
        // positions. FromWhere is 11 and loginType is "1", the own-account type.
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        Intent result = shadowOf(choose).getResultIntent();
        assertEquals(11, result.getIntExtra("FromWhere", 0));
        assertEquals("1", result.getStringExtra("loginType"));
        assertEquals(4, result.getIntExtra("position", -1));
        assertEquals(2, result.getIntExtra("NISPosition", -1));
    }

    // ---- sign up ----------------------------------------------------------------------------

    @Test
    public void signUpFromTheDrawer() throws Exception {
        String email = newEmail();
        NavDrawerActivity nd = openMain();
        tapDrawerRow(nd, 9);
        LoginOrSignUpActivity choose = opened(nd, LoginOrSignUpActivity.class);
        choose.findViewById(R.id.signUpLANDSB).performClick();
        UserRegistrationActivity signUp = opened(choose, UserRegistrationActivity.class);
        // The spaces around the address are trimmed: the server account is then found by the bare
        // email.
        type(signUp, R.id.emailSignEd, " " + email + " ");
        // Nine characters, with one lower case letter, one upper case letter, one digit and each
        // of the allowed symbols =+?$#%, so it passes the rule within its 8 to 20 range.
        type(signUp, R.id.passSignEd, "Ab1=+?$#%");
        signUp.findViewById(R.id.acceptTermcheckBox).performClick();
        signUp.findViewById(R.id.signSignupB).performClick();
        AlertDialog done = waitForDialog("Signup Success",
                "You have completed the signup process for the RealLife Exp app as " + email);
        // The success dialog is confirmed first; returnTo then asserts that the sign-up screen has
        // finished.
        click(done, DialogInterface.BUTTON_POSITIVE);
        returnTo(choose, signUp);
        returnTo(nd, choose);

        assertTrue(drawer(nd).contains("Logout"));
        StubServer.User account = account(email);
        // The server keeps the same MD5 hex the app computes, so Utils.newEncryptMd5 of the typed
        // password must match the server field and the local Password column.
        assertEquals(Utils.newEncryptMd5("Ab1=+?$#%"), account.password);
        assertEquals(account.userID, Utils.getUserInfoItem(app).getUserID());
        assertEquals("1|1|" + account.password, sql("select StayLoggedIn || '|' || LoginType || '|' || Password from User where UserID = ?",
                "" + account.userID));
    }

    /**
     * The checks come in a fixed order, password, email, terms and then the server, and each step
     * is reached only once the one before passes.
     */
    @Test
    public void signUpChecksPasswordEmailTermsAndTheServerAnswer() throws Exception {
        String taken = newEmail();
        signUpAtServer(taken, "Secret12");
        UserRegistrationActivity signUp = open(UserRegistrationActivity.class, new Intent(app, UserRegistrationActivity.class));
        signUp.findViewById(R.id.btnPasswordHint).performClick();
        assertDialog("Password Requirement", RULE);
        // The password rule comes first: 8-20 characters, a lower and an upper case letter and a digit, =+?$#% allowed.
        for (String bad : new String[] {"", "Secret1", "secret12", "SECRET12", "Secretxx", "Secret12!", "Secret12Secret12Secr1"}) {
            // Each bad case breaks one part: empty, 7 characters, no upper case, no lower case, no
            // digit, a '!' outside the allowed set, and 21 characters (8 + 8 + 5).
            type(signUp, R.id.passSignEd, bad);
            signUp.findViewById(R.id.signSignupB).performClick();
            assertDialog("Invalid Input", RULE);
        }
        // Exactly 20 characters, the longest accepted, so the empty email is the next thing
        // reported.
        type(signUp, R.id.passSignEd, "Secret12Secret12Secr");
        signUp.findViewById(R.id.signSignupB).performClick();
        assertDialog("Invalid Input", "Email cannot be empty. Please enter an email address.");
        // "name@domain" has no dot after the @ and is rejected as a format, not as empty.
        type(signUp, R.id.emailSignEd, "name@domain");
        signUp.findViewById(R.id.signSignupB).performClick();
        assertDialog("Invalid Input", "Invalid Email Address. Please use a valid email format (i.e., name@domain.com)");
        type(signUp, R.id.emailSignEd, taken);
        signUp.findViewById(R.id.signSignupB).performClick();
        assertDialog("Read & Accept", "To Sign Up for an account, please Read and Accept the Terms of Use and Privacy Policy."
                + " Check the box to proceed to account creation.");
        // With the terms box checked, the taken address gets past every local check and is refused
        // only by the server, leaving no stored user and no User row.
        signUp.findViewById(R.id.acceptTermcheckBox).performClick();
        signUp.findViewById(R.id.signSignupB).performClick();
        waitForDialog("Sign Up Fail", "This email address is already registered.");
        assertFalse(signUp.isFinishing());
        assertEquals(0, Utils.getUserInfoItem(app).getUserID());
        assertEquals("0", sql("select count(*) from User"));
    }

    // ---- forgot password --------------------------------------------------------------------

    @Test
    public void forgotPasswordFromTheLoginScreen() throws Exception {
        String email = newEmail();
        signUpAtServer(email, "Secret12");
        UserLoginActivity login = open(UserLoginActivity.class, new Intent(app, UserLoginActivity.class));
        // The forgot-password link opens its screen on top of login, and the request for the
        // registered address is awaited.
        login.findViewById(R.id.forgotPassTxt).performClick();
        ForgotPassActivity forgot = opened(login, ForgotPassActivity.class);
        type(forgot, R.id.emailForPassEd, email);
        forgot.findViewById(R.id.sendBForPassB).performClick();
        waitForDialog("Success", "A temporary password was sent to the email address you provided. Once you log in,"
                + " select Settings and Change Password to create a new password.");
    }

    @Test
    public void forgotPasswordChecksTheEmailAndTheServerAnswer() throws Exception {
        ForgotPassActivity forgot = open(ForgotPassActivity.class, new Intent(app, ForgotPassActivity.class));
        // Blank spaces count as empty, so the address is trimmed before the empty check.
        type(forgot, R.id.emailForPassEd, "  ");
        forgot.findViewById(R.id.sendBForPassB).performClick();
        assertDialog("Invalid Input", "Email cannot be empty. Please enter an email address.");
        // An address that never signed up gets past the local checks and is refused by the server.
        type(forgot, R.id.emailForPassEd, newEmail());
        forgot.findViewById(R.id.sendBForPassB).performClick();
        waitForDialog("Fail", "No account is registered with this email address.");
        offline();
        forgot.findViewById(R.id.sendBForPassB).performClick();
        // Offline, this screen says "Connection missing.", whereas login uses a longer message
        // under the same title.
        assertDialog("No Internet Connection", "Connection missing.");
    }

    // ---- log out ----------------------------------------------------------------------------

    @Test
    public void logOutFromTheDrawer() throws Exception {
        // The third argument matches the LoginType column: 1 is an own account here, and 2 and 3
        // in the migration tests are Facebook and Twitter.
        UserItem user = logIn(newEmail(), "Secret12", 1);
        // Mood Pak belongs to the user with DataCollectionType 1. Sleep Pak is anonymous (type 2,
        // anonymous id 5001) and has UserID 0.
        addPak(301, "Mood Pak", user.getUserID(), 1, 0);
        addPak(302, "Sleep Pak", 0, 2, 5001);
        NavDrawerActivity nd = openMain();
        assertTrue(texts(myPaks(nd)).containsAll(List.of("Mood Pak", "Sleep Pak")));

        tapDrawerRow(nd, 9);
        // Cancelling the warning leaves the login as it was.
        click(assertDialog("Warning", "Do you really want to log out of RealLife Exp?"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(user.getUserID(), Utils.getUserInfoItem(app).getUserID());

        tapDrawerRow(nd, 9);
        // Confirming logs out: the user's own pak leaves My Paks while the anonymous one stays,
        // the drawer offers Login again and the stored user and network are cleared.
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertDialog("Logout Successful", "You have successfully logged out from RealLife Exp Application.");
        assertTrue(drawer(nd).contains("Login"));
        List<String> paks = texts(myPaks(nd));
        assertTrue(paks.contains("Sleep Pak"));
        assertFalse(paks.contains("Mood Pak"));
        assertEquals(0, Utils.getUserInfoItem(app).getUserID());
        assertNull(Utils.getStringValueFromSharedPreference("network", app));
        // The User row itself remains; only its StayLoggedIn flag drops to 0.
        assertEquals("0", sql("select StayLoggedIn from User where UserID = ?", "" + user.getUserID()));
    }

    // ---- migration prompt -------------------------------------------------------------------

    @Test
    public void oldFacebookLoginIsAskedToMigrate() throws Exception {
        String email = newEmail();
        // A stored login of type 2 makes the main screen prompt, on opening, to move to an email
        // account.
        UserItem old = logIn(email, "Secret12", 2);
        NavDrawerActivity nd = openMain();
        AlertDialog ask = assertMigrationDialog("Facebook");
        // Accepting opens login; logging in there with email and password turns the same user id
        // into LoginType 1, both in the preferences and in the User row.
        click(ask, DialogInterface.BUTTON_POSITIVE);
        UserLoginActivity login = opened(nd, UserLoginActivity.class);
        type(login, R.id.username_email_loginED, email);
        type(login, R.id.pasword_ed, "Secret12");
        login.findViewById(R.id.loginInnerB).performClick();
        waitFor("the login reply", login::isFinishing);
        returnTo(nd, login);

        assertEquals(1, Utils.getUserInfoItem(app).getLoginType());
        assertEquals("1", sql("select LoginType from User where UserID = ?", "" + old.getUserID()));
        assertTrue(drawer(nd).contains("Logout"));
        // Opening the main screen again with the migrated login shows no new migration prompt
        // among the visible dialogs.
        openMain();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d instanceof AlertDialog
                && title((AlertDialog) d).startsWith("Migrate to ")));
    }

    @Test
    public void migrationPromptNamesTwitterAndCanWait() throws Exception {
        logIn(newEmail(), "Secret12", 3);
        NavDrawerActivity nd = openMain();
        AlertDialog ask = assertMigrationDialog("Twitter");
        // Choosing to wait closes the prompt, starts no login screen and keeps LoginType 3.
        click(ask, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ask.isShowing());
        assertNull(startedOf(nd, UserLoginActivity.class));
        assertEquals(3, Utils.getUserInfoItem(app).getLoginType());
    }

    // ---- settings ---------------------------------------------------------------------------

    @Test
    public void settingsShowTheAccountWhenLoggedIn() throws Exception {
        String email = newEmail();
        UserItem user = logIn(email, "Secret12", 1);
        NavDrawerActivity nd = openMain();
        // Drawer row 3 opens settings.
        tapDrawerRow(nd, 3);
        SettingActivity settings = opened(nd, SettingActivity.class);
        List<String> shown = texts(settings.getWindow().getDecorView());
        // The id line carries a label before " ID: ", so only its end is matched.
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.endsWith(" ID: " + user.getUserID())));
        // The version line is built from DeviceInfoUtils.getAppVersion with a trailing space, so
        // the expected text is built the same way.
        assertTrue(shown.toString(), shown.containsAll(List.of(email,
                "version:" + DeviceInfoUtils.getAppVersion(settings) + " ", "Manual Data Update")));
        ListView entries = settings.findViewById(R.id.setting_listView);
        assertEquals(List.of("Anonymous User ID", "Change Email", "Change Password"),
                List.of(entries.getAdapter().getItem(0), entries.getAdapter().getItem(1), entries.getAdapter().getItem(2)));
        // For an own-account login, push status and delete account are enabled; the next test
        // covers the logged-out side.
        assertTrue(settings.findViewById(R.id.push_status_txt).isEnabled());
        assertTrue(settings.findViewById(R.id.deleteAccountTxt).isEnabled());
        // Rows 1 and 2 start the change email and change password screens.
        tapSetting(settings, 1);
        assertNotNull(startedOf(settings, ChangeEmailActivity.class));
        tapSetting(settings, 2);
        assertNotNull(startedOf(settings, ChangePassActivity.class));
    }

    @Test
    public void settingsWhenLoggedOutOrNotAnOwnAccount() throws Exception {
        SettingActivity settings = open(SettingActivity.class, new Intent(app, SettingActivity.class));
        // With no user, the email and id fields are empty strings.
        assertEquals("", ((TextView) settings.findViewById(R.id.user_email_txt)).getText().toString());
        assertEquals("", ((TextView) settings.findViewById(R.id.user_id_txt)).getText().toString());
        assertFalse(settings.findViewById(R.id.push_status_txt).isEnabled());
        assertFalse(settings.findViewById(R.id.deleteAccountTxt).isEnabled());
        // Logged out, rows 1 and 2 start nothing, while row 0 (anonymous IDs) and manual data
        // update still open screens.
        tapSetting(settings, 1);
        tapSetting(settings, 2);
        assertNull(shadowOf(settings).getNextStartedActivity());
        tapSetting(settings, 0);
        assertNotNull(startedOf(settings, AnonymousUserIDActivity.class));
        settings.findViewById(R.id.manual_data_update_txt).performClick();
        assertNotNull(shadowOf(settings).getNextStartedActivity());

        // An old Facebook login may not change email or password.
        logIn(newEmail(), "Secret12", 2);
        // Settings is opened anew so it reads the new login. Delete account is enabled for this
        // login, but rows 1 and 2 still start nothing.
        settings = open(SettingActivity.class, new Intent(app, SettingActivity.class));
        assertTrue(settings.findViewById(R.id.deleteAccountTxt).isEnabled());
        tapSetting(settings, 1);
        tapSetting(settings, 2);
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    // ---- anonymous user IDs -----------------------------------------------------------------

    @Test
    public void anonymousUserIDsOfTheAnonymousPaks() throws Exception {
        // Two anonymous paks (type 2) and one owned by user 3: each anonymous pak is listed with
        // its title and an "Anonymous User ID : " line, and the owned one is left out.
        addPak(401, "Sleep Pak", 0, 2, 5007);
        addPak(402, "Mood Pak", 3, 1, 0);
        addPak(403, "Walk Pak", 0, 2, 5009);
        SettingActivity settings = open(SettingActivity.class, new Intent(app, SettingActivity.class));
        tapSetting(settings, 0);
        AnonymousUserIDActivity ids = opened(settings, AnonymousUserIDActivity.class);
        List<String> shown = texts(ids.findViewById(R.id.anonymousListView));
        assertTrue(shown.toString(), shown.containsAll(List.of("Anonymous User ID : 5007", "Sleep Pak",
                "Anonymous User ID : 5009", "Walk Pak")));
        assertFalse(shown.contains("Mood Pak"));
        // The empty-list message stays hidden while there are rows.
        assertFalse(ids.findViewById(R.id.emptyTextView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anonymousUserIDsWithoutAnonymousPaks() throws Exception {
        // Only a non-anonymous pak exists, so the list is empty and the screen shows its empty
        // message.
        addPak(402, "Mood Pak", 3, 1, 0);
        AnonymousUserIDActivity ids = open(AnonymousUserIDActivity.class, new Intent(app, AnonymousUserIDActivity.class));
        assertTrue(texts(ids.getWindow().getDecorView()).contains("No anonymous user IDs"));
    }

    // ---- change email -----------------------------------------------------------------------

    @Test
    public void changeEmailFromSettings() throws Exception {
        UserItem user = logIn(newEmail(), "Secret12", 1);
        String email = newEmail();
        SettingActivity settings = open(SettingActivity.class, new Intent(app, SettingActivity.class));
        tapSetting(settings, 1);
        ChangeEmailActivity change = opened(settings, ChangeEmailActivity.class);
        // The spaces are trimmed, and then the server, the stored user info and the User row all
        // take the new address.
        type(change, R.id.newEmailEd, " " + email + " ");
        type(change, R.id.curPassEd, "Secret12");
        change.findViewById(R.id.changeEmailB).performClick();
        waitForDialog("Success", "Your Email successfully changed.");

        assertEquals(email, server.getUser(user.getUserID()).email);
        assertEquals(email, Utils.getUserInfoItem(app).getUserEmail());
        assertEquals(email, sql("select UserEmail from User where UserID = ?", "" + user.getUserID()));
    }

    @Test
    public void changeEmailChecksItsFieldsAndTheServerAnswer() throws Exception {
        String old = newEmail();
        UserItem user = logIn(old, "Secret12", 1);
        ChangeEmailActivity change = open(ChangeEmailActivity.class, new Intent(app, ChangeEmailActivity.class));
        change.findViewById(R.id.changeEmailB).performClick();
        assertDialog("Invalid Input", "Email cannot be empty. Please enter an email address.");
        // Unlike sign-up, both fields are checked for emptiness first, so "name.domain.com" is
        // reported as a bad format only once a password is typed.
        type(change, R.id.newEmailEd, "name.domain.com");
        change.findViewById(R.id.changeEmailB).performClick();
        assertDialog("Invalid Input", "Password cannot be empty.");
        type(change, R.id.curPassEd, "Secret12");
        change.findViewById(R.id.changeEmailB).performClick();
        assertDialog("Invalid Input", "Invalid Email Address. Please use a valid email format (i.e., name@domain.com)");
        type(change, R.id.newEmailEd, newEmail());
        // A wrong current password is refused by the server, and the old email stays in all three
        // places.
        type(change, R.id.curPassEd, "Secret13");
        change.findViewById(R.id.changeEmailB).performClick();
        waitForDialog("Fail", "The password is incorrect.");
        assertEquals(old, server.getUser(user.getUserID()).email);
        assertEquals(old, Utils.getUserInfoItem(app).getUserEmail());
        assertEquals(old, sql("select UserEmail from User where UserID = ?", "" + user.getUserID()));
        offline();
        change.findViewById(R.id.changeEmailB).performClick();
        // Offline, this screen also answers with "Connection missing.".
        assertDialog("No Internet Connection", "Connection missing.");
    }

    // ---- change password --------------------------------------------------------------------

    @Test
    public void changePasswordFromSettings() throws Exception {
        UserItem user = logIn(newEmail(), "Secret12", 1);
        SettingActivity settings = open(SettingActivity.class, new Intent(app, SettingActivity.class));
        tapSetting(settings, 2);
        ChangePassActivity change = opened(settings, ChangePassActivity.class);
        type(change, R.id.oldPassEd, "Secret12");
        type(change, R.id.newPassEd, "Better34");
        change.findViewById(R.id.changeChangePassB).performClick();
        waitForDialog("Success", "Your Password Successfully Changed.");

        // The new password is kept only as its MD5 hex: at the server, in the stored user info and
        // in the User row.
        String md5 = Utils.newEncryptMd5("Better34");
        assertEquals(md5, server.getUser(user.getUserID()).password);
        assertEquals(md5, Utils.getUserInfoItem(app).getPassword());
        assertEquals(md5, sql("select Password from User where UserID = ?", "" + user.getUserID()));
    }

    @Test
    public void changePasswordChecksItsFieldsAndTheServerAnswer() throws Exception {
        UserItem user = logIn(newEmail(), "Secret12", 1);
        ChangePassActivity change = open(ChangePassActivity.class, new Intent(app, ChangePassActivity.class));
        change.findViewById(R.id.btnPasswordHint).performClick();
        assertDialog("Password Requirement", RULE);
        // Empty fields come first, old then new, and both with the same message.
        change.findViewById(R.id.changeChangePassB).performClick();
        assertDialog("Invalid Input", "Password cannot be empty.");
        type(change, R.id.oldPassEd, "Secret12");
        change.findViewById(R.id.changeChangePassB).performClick();
        assertDialog("Invalid Input", "Password cannot be empty.");
        // "better34" has no upper case letter.
        type(change, R.id.newPassEd, "better34");
        change.findViewById(R.id.changeChangePassB).performClick();
        assertDialog("Invalid Input", RULE);
        // A new password equal to the current one is rejected at once.
        type(change, R.id.newPassEd, "Secret12");
        change.findViewById(R.id.changeChangePassB).performClick();
        assertDialog("Invalid input", "Current password and new password can't be same.");
        // Shown at once without waiting for a reply: "Secret13" does not match the stored hash of
        // "Secret12".
        type(change, R.id.oldPassEd, "Secret13");
        type(change, R.id.newPassEd, "Better34");
        change.findViewById(R.id.changeChangePassB).performClick();
        assertDialog("Invalid input", "Please insert current password correctly.");

        // The password was changed on another device: the server refuses the old one.
        server.getUser(user.getUserID()).password = Utils.newEncryptMd5("Other567");
        // The local hash matches again, so the request goes out; the server's refusal then leaves
        // both local copies of the hash unchanged.
        type(change, R.id.oldPassEd, "Secret12");
        change.findViewById(R.id.changeChangePassB).performClick();
        waitForDialog("Invalid input", "The old password is not correct.");
        assertEquals(Utils.newEncryptMd5("Secret12"), sql("select Password from User where UserID = ?", "" + user.getUserID()));
        assertEquals(Utils.newEncryptMd5("Secret12"), Utils.getUserInfoItem(app).getPassword());
    }

    // ---- delete account ---------------------------------------------------------------------

    @Test
    public void deleteAccountFromSettings() throws Exception {
        String email = newEmail();
        UserItem user = logIn(email, "Secret12", 1);
        addPak(501, "Mood Pak", user.getUserID(), 1, 0);
        addPak(502, "Sleep Pak", 0, 2, 5001);
        SettingActivity settings = open(SettingActivity.class, new Intent(app, SettingActivity.class));
        settings.findViewById(R.id.deleteAccountTxt).performClick();
        DeleteAccountActivity delete = opened(settings, DeleteAccountActivity.class);
        assertTrue(((TextView) delete.findViewById(R.id.deletedAccountTxt)).getText().toString()
                .contains(email + " is the email linked to your account."));
        // The upload button stays disabled until the consent box is checked.
        assertFalse(delete.findViewById(R.id.uploadDataBtn).isEnabled());
        delete.findViewById(R.id.consentCheckBox).performClick();
        assertTrue(delete.findViewById(R.id.uploadDataBtn).isEnabled());
        delete.findViewById(R.id.uploadDataBtn).performClick();
        // The confirmation dialog takes the password in its own input field.
        AlertDialog ask = dialog();
        ((TextView) ask.findViewById(R.id.account_delete_password_input)).setText("Secret12");
        click(ask, DialogInterface.BUTTON_POSITIVE);
        AlertDialog done = waitForDialog("Success",
                "Your account was successfully deleted. You can continue using LifePaks with the anonymous feature.");

        // After deletion the account is gone from the server and from User, pak 501 (owned by the
        // user) is removed while anonymous pak 502 stays, and nobody is logged in.
        assertNull(server.getUser(user.getUserID()));
        assertEquals("0", sql("select count(*) from User where UserID = ?", "" + user.getUserID()));
        assertEquals("502", sql("select group_concat(PakID) from Pak"));
        assertEquals(0, Utils.getUserInfoItem(app).getUserID());
        // Confirming the success dialog finishes the delete screen, and settings also finishes
        // once the result reaches it.
        click(done, DialogInterface.BUTTON_POSITIVE);
        returnTo(settings, delete);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void deleteAccountWithAWrongPasswordOrOffline() throws Exception {
        UserItem user = logIn(newEmail(), "Secret12", 1);
        addPak(501, "Mood Pak", user.getUserID(), 1, 0);
        DeleteAccountActivity delete = open(DeleteAccountActivity.class, new Intent(app, DeleteAccountActivity.class));
        // Checking and then unchecking the box disables the button again, and a third click
        // enables it.
        delete.findViewById(R.id.consentCheckBox).performClick();
        delete.findViewById(R.id.consentCheckBox).performClick();
        assertFalse(delete.findViewById(R.id.uploadDataBtn).isEnabled());
        delete.findViewById(R.id.consentCheckBox).performClick();
        delete.findViewById(R.id.uploadDataBtn).performClick();
        ((TextView) dialog().findViewById(R.id.account_delete_password_input)).setText("Secret13");
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        // A wrong password keeps the server account, pak 501 and the login, and the screen stays
        // open.
        waitForDialog("Deletion Problem", "The password is incorrect.");
        assertNotNull(server.getUser(user.getUserID()));
        assertEquals("501", sql("select group_concat(PakID) from Pak"));
        assertEquals(user.getUserID(), Utils.getUserInfoItem(app).getUserID());
        assertFalse(delete.isFinishing());

        // Offline, the failure shows at once and the server account is untouched.
        offline();
        delete.findViewById(R.id.uploadDataBtn).performClick();
        ((TextView) dialog().findViewById(R.id.account_delete_password_input)).setText("Secret12");
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertDialog("Network Problem", "Please make sure you are connected to the internet and then try again.");
        assertNotNull(server.getUser(user.getUserID()));
    }

    // ---- force update (every account request) ---------------------------------------------------

    @Test
    public void accountRequestsShowTheForceUpdate() throws Exception {
        String email = newEmail();
        UserItem user = logIn(email, "Secret12", 1);
        String update = "This version of RealLife Exp is no longer supported. Please update the app to continue.";
        // With the server demanding an update, each of the six account requests ends in the same
        // dialog and changes nothing.
        server.setForceUpdate(true);
        try {
            UserLoginActivity login = open(UserLoginActivity.class, new Intent(app, UserLoginActivity.class));
            type(login, R.id.username_email_loginED, email);
            type(login, R.id.pasword_ed, "Secret12");
            login.findViewById(R.id.loginInnerB).performClick();
            waitForDialog("Update Required", update);

            UserRegistrationActivity signUp = open(UserRegistrationActivity.class, new Intent(app, UserRegistrationActivity.class));
            type(signUp, R.id.emailSignEd, newEmail());
            type(signUp, R.id.passSignEd, "Secret12");
            signUp.findViewById(R.id.acceptTermcheckBox).performClick();
            signUp.findViewById(R.id.signSignupB).performClick();
            waitForDialog("Update Required", update);

            ForgotPassActivity forgot = open(ForgotPassActivity.class, new Intent(app, ForgotPassActivity.class));
            type(forgot, R.id.emailForPassEd, email);
            forgot.findViewById(R.id.sendBForPassB).performClick();
            waitForDialog("Update Required", update);

            ChangeEmailActivity changeEmail = open(ChangeEmailActivity.class, new Intent(app, ChangeEmailActivity.class));
            type(changeEmail, R.id.newEmailEd, newEmail());
            type(changeEmail, R.id.curPassEd, "Secret12");
            changeEmail.findViewById(R.id.changeEmailB).performClick();
            waitForDialog("Update Required", update);

            ChangePassActivity changePass = open(ChangePassActivity.class, new Intent(app, ChangePassActivity.class));
            type(changePass, R.id.oldPassEd, "Secret12");
            type(changePass, R.id.newPassEd, "Better34");
            changePass.findViewById(R.id.changeChangePassB).performClick();
            waitForDialog("Update Required", update);

            DeleteAccountActivity delete = open(DeleteAccountActivity.class, new Intent(app, DeleteAccountActivity.class));
            delete.findViewById(R.id.consentCheckBox).performClick();
            delete.findViewById(R.id.uploadDataBtn).performClick();
            ((TextView) dialog().findViewById(R.id.account_delete_password_input)).setText("Secret12");
            click(dialog(), DialogInterface.BUTTON_POSITIVE);
            waitForDialog("Update Required", update);
        } finally {
            // Runs even when a wait or assertion throws, so the server is not left demanding
            // updates.
            server.setForceUpdate(false);
        }
        // The server account, the stored user and the User row all keep the original email and
        // password hash.
        StubServer.User account = server.getUser(user.getUserID());
        assertEquals(email, account.email);
        assertEquals(Utils.newEncryptMd5("Secret12"), account.password);
        assertEquals(user.getUserID(), Utils.getUserInfoItem(app).getUserID());
        assertEquals(email + "|" + account.password,
                sql("select UserEmail || '|' || Password from User where UserID = ?", "" + user.getUserID()));
    }

    // ---- helpers ------------------------------------------------------------------------------

    /**
     * The main screen (where the splash hands over once a pak is downloaded). Google Play services are not installed
     * under Robolectric, so its push registration check puts Google's error dialog on top: it is closed here.
     */
    private NavDrawerActivity openMain() {
        NavDrawerActivity nd = open(NavDrawerActivity.class, new Intent(app, NavDrawerActivity.class));
        // Every dialog shown so far is scanned, and only those whose message mentions Google Play
        // services are dismissed.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains("Google Play services"))
                d.dismiss();
        return nd;
    }

    /** A downloaded pak (DataCollectionType 2 = anonymous). */
    private static void addPak(int pakID, String title, int userID, int dataCollectionType, int anonymousUserID) {
        // The ints are passed as strings. The row is fixed to DownloadStatus 2, StartupComplete 1,
        // StartDate 0 and EndDate 2000000000 epoch seconds.
        sql("insert into Pak (PakID, PakTitle, UserID, DataCollectionType, AnonymousUserID, DownloadStatus, StartupComplete,"
                + " StartDate, EndDate) values (?, ?, ?, ?, ?, 2, 1, 0, 2000000000)", "" + pakID, title, "" + userID,
                "" + dataCollectionType, "" + anonymousUserID);
    }

    /**
     * Sets the text directly, as if the user had typed it.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Hands the finished child's result back to the activity that started it. */
    private static void returnTo(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        // Robolectric does not deliver results between activities by itself, so the child's
        // request intent, result code and result data are passed to the parent by hand.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // Idling the main looper runs what the parent posts in response, such as finishing itself
        // or showing a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapSetting(Activity settings, int row) {
        ListView list = settings.findViewById(R.id.setting_listView);
        // performItemClick needs a row view; a fresh one from the adapter serves, with position
        // and id both set to the row index.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The dialog the last assertion matched, kept so that the next assertion can tell a newly
     * shown dialog from one left on screen.
     */
    private static AlertDialog checked;

    /** The dialog shown last (and not the one checked before) has this title and message. */
    private static AlertDialog assertDialog(String title, String message) {
        AlertDialog d = dialog();
        assertNotNull("no dialog, expected " + title, d);
        // This compares identity, so two clicks with the same error pass only because each shows a
        // new dialog: the two "Password cannot be empty." checks in change password need that.
        assertNotSame("no new dialog, expected " + title, checked, d);
        checked = d;
        assertEquals(title, title(d));
        assertEquals(message, String.valueOf(shadowOf(d).getMessage()));
        return d;
    }

    /** The main screen's prompt to move an old social login to an email account. */
    private static AlertDialog assertMigrationDialog(String network) {
        AlertDialog d = dialog();
        assertNotNull("no migration dialog", d);
        assertNotSame("no new dialog, expected the migration prompt", checked, d);
        checked = d;
        String message = String.valueOf(shadowOf(d).getMessage());
        // Only the fixed parts around the network name are matched; the account wording between
        // them is left open.
        assertTrue(title(d), title(d).startsWith("Migrate to "));
        assertTrue(message, message.startsWith(network + " login are no longer supported. Migrate to ")
                && message.endsWith(" account. Your data will not be lost."));
        return d;
    }

    /** Waits for the server's reply to show a dialog with this title, then checks it. */
    private static AlertDialog waitForDialog(String title, String message) {
        waitFor("the dialog " + title, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // some dialogs are posted with a short delay
            // The dialog must be new and carry the title, so a leftover dialog or one with another
            // title keeps the wait going.
            return dialog() != null && dialog() != checked && title.equals(title(dialog()));
        });
        // The full check then also compares the message and records the dialog as checked.
        return assertDialog(title, message);
    }
}
