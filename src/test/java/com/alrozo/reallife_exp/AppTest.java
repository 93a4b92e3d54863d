package com.alrozo.reallife_exp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.constant.Constants;
import com.alrozo.reallife_exp.constant.UrlConstant;
import com.alrozo.reallife_exp.model.PakItem;
import com.alrozo.reallife_exp.model.UserItem;
import com.alrozo.reallife_exp.utils.DeviceInfoUtils;
import com.alrozo.reallife_exp.utils.LifePakDownloadUtils;
import com.alrozo.reallife_exp.utils.Utils;
import com.alrozo.reallife_exp.view.adapter.LifePakListAdapter;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Base of the tests: the app (AppController from the manifest) against the replacement server on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;
    protected Application app;

    @Before
    public void pointAppAtServer() throws Exception {
        if (server == null) server = StubServer.start(0, new File(System.getProperty("server.data", "stubs/server/data")));
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("server_url", "http://127.0.0.1:" + server.port() + "/").commit();
        resetAppStatics();
    }

    /**
     * Static state that a real process starts with and the tests of one JVM would otherwise carry over: the download
     * helper is a singleton that keeps the database of the app it was made for.
     */
    protected static void resetAppStatics() {
        try {
            Field single = LifePakDownloadUtils.class.getDeclaredField("lifePakDownloadUtils");
            single.setAccessible(true);
            single.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        LifePakDownloadUtils.isPakDownloading = 0;
        Constants.isFinish = false;
        Constants.countRunningDownFlag = 0;
        Constants.isGPSAlertShow = false;
        AppController.setCurrentUploadingMediaID(-999);
    }

    /**
     * Requests still under way belong to this test's app: none may answer into the next test. Nor may the timer that
     * clears the key 10 s after the app went to the background (it runs in real time, and the key is the process's).
     */
    @After
    public void stopThisApp() {
        AppController c = AppController.getInstance();
        c.getRequestQueue().cancelAll(request -> true);
        c.getRequestQueue().stop();
        if (c.timer != null) c.timer.cancel();
    }

    /** Runs the main looper (and lets the network threads work) until the condition holds; fails after 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        fail("timed out waiting for " + what);
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        c.setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /** The activity the given one has started (intents for other apps are passed over), set up as Android would. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && next.getComponent() == null) next = shadowOf(from).getNextStartedActivity();
        if (next == null) fail("no activity started from " + from.getClass().getSimpleName());
        try {
            return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** One value (first column of the first row) of a query on the app's database, or null. */
    public static String sql(String query, String... args) {
        Cursor c = AppController.getsqliteDbInstance().db.rawQuery(query, args);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** Runs a statement on the app's database; its ? take the given values. */
    public static void exec(String statement, Object... args) {
        AppController.getsqliteDbInstance().db.execSQL(statement, args);
    }

    // ---- accounts, paks and the network, as a user has them ----

    private static int accounts;

    /** An email address that no account has yet. */
    public static String newEmail() {
        return "user" + System.nanoTime() + "x" + (accounts++) + "@example.com";
    }

    /** Registers an account at the server as the sign-up screen of another device does; returns its UserID. */
    public static int signUpAtServer(String email, String password) throws Exception {
        String q = "Network=1&UserName=&EmailID=" + email + "&Password=" + Utils.newEncryptMd5(password) + "&DeviceID=other";
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
                + "/index.php/UserService/registration?" + Utils.opensslEncryptData(q, 1)).openConnection();
        try (InputStream in = c.getInputStream()) {
            in.readAllBytes();
        }
        return account(email).userID;
    }

    /** The server's account with this email, or null. */
    public static StubServer.User account(String email) {
        return server.getUsers().stream().filter(u -> u.email.equals(email)).findFirst().orElse(null);
    }

    /** Logged in as the login screen leaves it: the account at the server (made if new), its User row and the stored user. */
    public static UserItem logIn(String email, String password, int loginType) throws Exception {
        int id = signUpAtServer(email, password);
        UserItem user = new UserItem(id, email, email, Utils.newEncryptMd5(password), 1, loginType, Utils.getCurrentTimestamp());
        sql("insert or replace into User (UserID, UserName, UserEmail, Password, StayLoggedIn, LoginType, LastLoginTime, isPushRegistered)"
                + " values (?, ?, ?, ?, 1, ?, ?, 0)", "" + id, email, email, user.getPassword(), "" + loginType,
                "" + user.getLastLoginTime());
        Application app = RuntimeEnvironment.getApplication();
        Utils.setNetwork(app, "" + loginType);
        Utils.setUserInfoItem(app, user);
        return user;
    }

    /** Every network of the device reports itself disconnected. */
    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo())
            shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    info.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Downloads a pak from the server for the stored user through the app's own download code, as the download button does. */
    public static void download(int pakID, String secretCode) {
        resetAppStatics();
        Application app = RuntimeEnvironment.getApplication();
        LifePakDownloadUtils downloader = LifePakDownloadUtils.getInstance();
        downloader.setContext(app, null, null);
        LifePakListAdapter.PakHolder holder = new LifePakListAdapter.PakHolder(null);
        holder.pakItem = new PakItem();
        holder.pakItem.setPakID(pakID);
        downloader.makeVolleyRequest(app, UrlConstant.urlPakDownload() + Utils.opensslEncryptData("UserID=" + Utils.getUserInfoItem(app).getUserID()
                + "&DeviceID=" + DeviceInfoUtils.getDeviceID(app) + "&PakID=" + pakID + "&SecretCode=" + secretCode + "&TimeOffSet=" + Utils.getGMTTime(), 1), holder, 0, null);
        waitFor("the download of pak " + pakID, () -> "2".equals(sql("select DownloadStatus from Pak where PakID = ?", "" + pakID)));
    }

    // ---- screens ----

    /** The activities started since the last call (all activities share one list). */
    public static List<Intent> started(Activity any) {
        List<Intent> list = new ArrayList<>();
        for (Intent i; (i = shadowOf(any).getNextStartedActivity()) != null; ) list.add(i);
        return list;
    }

    /** The last activity of the given class that was started (the others started are dropped), or null. */
    public static Intent startedOf(Activity any, Class<?> cls) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent found = null;
        for (Intent i : started(any)) if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found = i;
        return found;
    }

    /** Sets up the activity of the given class that the app started last, as Android would. */
    public static <T extends Activity> ActivityController<T> controller(Activity any, Class<T> cls) {
        Intent found = startedOf(any, cls);
        assertNotNull("no " + cls.getSimpleName() + " started", found);
        ActivityController<T> c = Robolectric.buildActivity(cls, found).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    public static <T extends Activity> T opened(Activity any, Class<T> cls) {
        return controller(any, cls).get();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** The row view at a position of a list, laid out as on screen. */
    public static View row(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A tap on a list row, a second after the last one (the lists ignore taps within one second). */
    public static void tap(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of My LifePaks on the main screen. */
    public static ListView myPaks(Activity nd) {
        return nd.findViewById(R.id.listview_my_pak);
    }

    /** The navigation drawer's rows from Settings (3) down to Login/Logout (9). */
    public static List<String> drawer(Activity nd) {
        RecyclerView list = nd.findViewById(R.id.drawerList);
        list.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        return texts(list);
    }

    /** Taps a row of the navigation drawer as a finger would. */
    public static void tapDrawerRow(Activity nd, int row) {
        RecyclerView list = nd.findViewById(R.id.drawerList);
        list.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idle();
        View child = list.getLayoutManager().findViewByPosition(row);
        assertNotNull("drawer row " + row, child);
        float x = child.getX() + child.getWidth() / 2f, y = child.getY() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- dialogs ----

    /** The alert dialog shown last that is still on screen, or null. */
    public static AlertDialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) return (AlertDialog) shown.get(i);
        return null;
    }

    public static String title(AlertDialog d) {
        return String.valueOf(shadowOf(d).getTitle());
    }

    public static String message(AlertDialog d) {
        return String.valueOf(shadowOf(d).getMessage());
    }

    public static String dialogTitle() {
        AlertDialog d = dialog();
        return d == null ? "" : title(d);
    }

    public static String dialogMessage() {
        AlertDialog d = dialog();
        return d == null ? "" : message(d);
    }

    public static void click(AlertDialog d, int button) {
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the button with that label of the dialog on screen. */
    public static void clickDialog(String button) {
        AlertDialog d = dialog();
        assertNotNull("no dialog for " + button, d);
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            Button b = d.getButton(which);
            if (b != null && button.equals(String.valueOf(b.getText()))) {
                click(d, which);
                return;
            }
        }
        throw new AssertionError("no button " + button + " in " + title(d) + " / " + message(d));
    }

    /** Every shown text of a view tree, in order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }
}
