package com.alrozo.reallife_exp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.constant.Constants;
import com.alrozo.reallife_exp.utils.LifePakDownloadUtils;

import java.io.File;
import java.lang.reflect.Field;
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
    protected static void resetAppStatics() throws Exception {
        Field single = LifePakDownloadUtils.class.getDeclaredField("lifePakDownloadUtils");
        single.setAccessible(true);
        single.set(null, null);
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
