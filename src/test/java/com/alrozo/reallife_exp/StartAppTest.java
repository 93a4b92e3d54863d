package com.alrozo.reallife_exp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.alrozo.reallife_exp.app.AppController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;

/**
 * The start of the app as Android does it: the Application, then the launcher activity and the screen it hands over to.
 * start.sh runs this test with -Dstart.activity=<class> [-Dstart.extras=key=value,...] to open another screen instead.
 * Prints the activity on screen with its texts and saves target/screen-<activity>.png (the pom sets Robolectric's
 * native graphics mode for every test: one sandbox, so the native library is loaded once).
 */
public class StartAppTest extends AppTest {

    @Test
    public void appStartsAndSplashHandsOver() throws Exception {
        assertTrue(app instanceof AppController);
        String name = System.getProperty("start.activity", "");
        Activity shown;
        if (name.isEmpty()) {
            Activity splash = open(SplashActivity.class, new Intent(app, SplashActivity.class));
            show(splash);
            waitFor("the splash to hand over", () -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return splash.isFinishing();
            });
            shown = follow(splash);
            assertEquals(LifePakListViewActivity.class, shown.getClass());
        } else {
            Class<? extends Activity> cls = Class.forName(name.startsWith("com.") ? name : "com.alrozo.reallife_exp." + name)
                    .asSubclass(Activity.class);
            Intent intent = new Intent(app, cls);
            for (String kv : System.getProperty("start.extras", "").split(",")) {
                if (!kv.contains("=")) continue;
                String k = kv.substring(0, kv.indexOf('=')), v = kv.substring(kv.indexOf('=') + 1);
                if (v.matches("-?\\d+")) intent.putExtra(k, Integer.parseInt(v));
                else intent.putExtra(k, v);
            }
            shown = open(cls, intent);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        show(shown);
    }

    private static void show(Activity a) throws Exception {
        View root = a.getWindow().getDecorView().getRootView();
        System.out.println("ON SCREEN: " + a.getClass().getName());
        for (String t : texts(root)) System.out.println("  text: " + t);
        Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 320), Math.max(root.getHeight(), 480), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File f = new File("target/screen-" + a.getClass().getSimpleName() + ".png");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + f.getAbsolutePath());
    }
}
