/*
 * Opens every activity declared under the app's package with the extras its callers would pass,
 * then walks its view tree and collects readability faults. The test method first seeds state: a
 * login and two downloaded paks, with 202 marked as started. For each activity it fills the intent
 * through extras, opens it, and passes its content, any dialog it shows and, for
 * NavDrawerActivity, the opened drawer to check. check recurses through the tree and compares each
 * text colour with the colour found by behind, which reads solid colours out of backgrounds
 * through solid; contrast and luminance turn that pair into a ratio. Faults go into one list that
 * a single final assertion reports.
 */
package com.alrozo.reallife_exp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.constant.UrlConstant;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Every activity of the manifest opens with the extras and stored state its callers give it (a logged-in user, a pak
 * downloaded from the replacement server, one of them started) and shows its views, the main screen's drawer too: readable
 * text (contrast with what is behind it) and visible controls. All faults are collected and reported at once.
 */
public class ScreensTest extends AppTest {

    /**
     * Pak whose stored rows feed the extras of the pak-specific screens; it is the unstarted pak
     * 101, not the started 202.
     */
    private static final int PAK = 101;

    @Test
    public void everyScreenOpensAndShowsReadableViews() throws Exception {
        // Seeds what the screens may read: an account, then two paks, so list and pak screens have
        // rows to render.
        logIn(newEmail(), "Secret123", 1);
        download(101, "");
        download(202, "RLX-2024");
        // 202 as after its Start-Up session (a started pak's row has another colour)
        AppController.getsqliteDbInstance().updateRecordIntoTable("Pak", new String[]{"StartupComplete"}, new String[]{"1"}, " where PakID = 202");

        // Faults are gathered instead of asserted one at a time, so one broken screen does not
        // hide faults in the others.
        List<String> faults = new ArrayList<>();
        // The activity list comes from the package manager's view of the manifest, so a newly
        // declared screen is checked without editing this test.
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (!info.name.startsWith(app.getPackageName())) continue; // library activities (Dexter, Play services)
            // Simple class name, used both as the prefix of every fault and as the key that extras
            // switches on.
            String name = info.name.substring(info.name.lastIndexOf('.') + 1);
            try {
                // asSubclass throws ClassCastException for a manifest entry that is not an
                // Activity, and the catch below records that as this screen's fault.
                Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
                // Cleared before each open so getLatestDialog can only return a dialog raised by
                // this screen, not one left from the previous pass of the loop.
                ShadowDialog.reset();
                Activity shown = open(cls, extras(new Intent(app, cls), name));
                Dialog dialog = ShadowDialog.getLatestDialog();
                // A dialog lives in its own window outside android.R.id.content, so its decor view
                // is checked as a separate tree.
                if (dialog != null && dialog.isShowing()) check(name + " dialog", dialog.getWindow().getDecorView(), faults);
                View content = shown.findViewById(android.R.id.content);
                // A screen that finished itself, has an empty content frame, a hidden first child
                // or zero height is reported as showing nothing, and check is skipped because
                // nothing laid out is there to measure.
                if (shown.isFinishing() || !(content instanceof ViewGroup) || ((ViewGroup) content).getChildCount() == 0
                        || !((ViewGroup) content).getChildAt(0).isShown() || content.getHeight() == 0)
                    faults.add(name + ": shows no views");
                else
                    check(name, content, faults);
                // check skips views that are not shown, so the drawer is opened and the main
                // looper idled until it settles; only then is the navigation fragment visible to
                // check.
                if (shown instanceof NavDrawerActivity) {
                    ((DrawerLayout) shown.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
                    shadowOf(Looper.getMainLooper()).idle();
                    check(name + " drawer", shown.findViewById(R.id.fragment_navigation_drawer), faults);
                }
            } catch (Throwable t) {
                // Catches Throwable rather than Exception, so errors and failed assertions inside
                // a screen also become named faults instead of ending the loop.
                faults.add(name + ": " + t);
            }
        }
        assertTrue(faults.size() + " fault(s):\n" + String.join("\n", faults), faults.isEmpty());
    }

    /** The extras each screen gets from its callers. */
    private Intent extras(Intent intent, String name) {
        // Read from the stored Pak row, so the pak info and session screens receive the title that
        // was actually downloaded.
        String title = sql("select PakTitle from Pak where PakID = ?", "" + PAK);
        switch (name) {
            case "PakInfoActivity":
                return intent.putExtra("PakTitle", title).putExtra("ClientName", "RealLife Lab").putExtra("Organization", "RealLife Lab")
                        .putExtra("Description", sql("select PakDescription from Pak where PakID = ?", "" + PAK)).putExtra("IsRTL", 0);
            case "SessionActivity":
            case "ResponseRateActivity":
                return intent.putExtra("PakID", PAK).putExtra("PakTitle", title).putExtra("SessDefType", "User-Init")
                        .putExtra("ShowResponseRate", 1).putExtra("DownloadNo", 1).putExtra("isRTL", 0);
            case "PromptViewActivity":
                // The prompt list is loaded for session definition 1012, the same id that is
                // passed as SessionDefID, so the two extras agree.
                return intent.putExtra("SessionDefID", 1012).putParcelableArrayListExtra("PromptItemList",
                        AppController.getsqliteDbInstance().getPromptDataOfSessionDef(app, 1012));
            case "PopUpImageViewForPRPActivity":
                // The popup is fed through the static jpegByteArray field, so a blank 40x30 bitmap
                // is encoded as JPEG at quality 90 and stored there before the screen opens.
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                PopUpImageViewForPRPActivity.jpegByteArray = jpeg.toByteArray();
                return intent.putExtra("PromptType", 15);
            case "NotifActivity":
            case "NotificationListActivity":
                return intent.putExtra("fromPage", 11);
            case "CustomBrowser":
                return intent.putExtra("url", UrlConstant.urlHelp());
            case "LoginOrSignUpActivity":
            case "UserLoginActivity":
                return intent.putExtra("FromMenuPage", true);
            case "AllNotificationListActivity":
            case "PushDataListActivity":
                // AllNotificationListActivity gets tooltype 0 and PushDataListActivity gets 3;
                // both get PAK.
                return intent.putExtra("tooltype", name.startsWith("All") ? 0 : 3).putExtra("PakID", PAK);
            case "DownloadedPakListActivity":
                return intent.putExtra("tooltype", 0);
            // Screens that are not listed open with the bare intent.
            default:
                return intent;
        }
    }

    /**
     * Every shown text has a size and a contrast of at least 4.5:1 (WCAG AA) with what is behind it (2:1 for disabled
     * controls, dimmed on purpose); every shown control and image has a size and something to see.
     */
    private static void check(String screen, View v, List<String> faults) {
        // isShown is false when any ancestor is hidden, so returning here skips the whole hidden
        // subtree.
        if (!v.isShown()) return;
        // A view without an id (View.NO_ID is -1) is named by its class, e.g. "TextView", in the
        // fault message.
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : v.getClass().getSimpleName();
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty field is judged by its hint and the hint colour, since that is what the
            // user sees then; a view with neither text nor hint gets no readability check.
            boolean hint = t.getText().length() == 0;
            CharSequence text = hint ? t.getHint() : t.getText();
            int color = hint ? t.getCurrentHintTextColor() : t.getCurrentTextColor();
            if (text != null && text.length() > 0) {
                double contrast = contrast(color, behind(t));
                // The minimum size is 9sp turned into pixels with scaledDensity: at 1.0 an 8px
                // text fails, and at 2.0 any text under 18px fails. Disabled views only need a
                // contrast of 2.
                if (t.getWidth() == 0 || t.getHeight() == 0 || contrast < (t.isEnabled() ? 4.5 : 2)
                        || t.getTextSize() < 9 * t.getResources().getDisplayMetrics().scaledDensity)
                    faults.add(String.format("%s: text \"%s\" (%s) is not readable: %08X on %08X, contrast %.1f, %.0fpx, %dx%d",
                            screen, text.length() > 30 ? text.subSequence(0, 30) + "…" : text, id, color, behind(t), contrast,
                            t.getTextSize(), t.getWidth(), t.getHeight()));
            }
        }
        // Button-like TextViews get both the text check above and this size check; ImageView and
        // ProgressBar are also counted as controls.
        boolean control = v instanceof android.widget.Button || v instanceof CompoundButton || v instanceof EditText
                || v instanceof ImageView || v instanceof ProgressBar;
        if (control && (v.getWidth() == 0 || v.getHeight() == 0))
            faults.add(screen + ": " + id + " has no size");
        // An image passes if it has either a drawable or a background.
        if (v instanceof ImageView && ((ImageView) v).getDrawable() == null && v.getBackground() == null)
            faults.add(screen + ": image " + id + " shows nothing");
        // Recurses depth first with the same screen label, so every fault names its screen.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) check(screen, ((ViewGroup) v).getChildAt(i), faults);
    }

    /** The first solid colour behind the view (its own background or tint, its parents', the window's). */
    private static int behind(View v) {
        // Climbs from the view itself through getParent until the parent is no longer a View (the
        // view root is not one), so the nearest colour that is opaque enough wins.
        for (Object p = v; p instanceof View; p = ((View) p).getParent()) {
            View view = (View) p;
            // When a background has a tint list, the tint's colour for the view's current drawable
            // state is used; otherwise solid extracts the background's own colour.
            Integer c = view.getBackground() != null && view.getBackgroundTintList() != null // e.g. a MaterialButton
                    ? (Integer) view.getBackgroundTintList().getColorForState(view.getDrawableState(), 0)
                    : solid(view.getBackground(), view.getDrawableState());
            // Colours below alpha 0x80, about half opaque, are passed over so that a faint overlay
            // does not stand in for the backdrop; for example 0x40000000 is skipped.
            if (c != null && Color.alpha(c) >= 0x80) return c;
        }
        // White is assumed when no usable colour is found up to the root.
        return Color.WHITE;
    }

    /**
     * Returns one colour from a drawable, or null when it has none (a bitmap, a gradient without a
     * solid colour, or null itself), so that behind keeps climbing.
     */
    private static Integer solid(Drawable d, int[] state) {
        if (d instanceof ColorDrawable) return ((ColorDrawable) d).getColor();
        if (d instanceof GradientDrawable && ((GradientDrawable) d).getColor() != null)
            return ((GradientDrawable) d).getColor().getColorForState(state, 0);
        // The current drawable of a container such as a state list is the child picked for the
        // view's state.
        if (d instanceof DrawableContainer) return solid(d.getCurrent(), state);
        // Only the last layer, the one drawn on top, is examined.
        if (d instanceof LayerDrawable && ((LayerDrawable) d).getNumberOfLayers() > 0)
            return solid(((LayerDrawable) d).getDrawable(((LayerDrawable) d).getNumberOfLayers() - 1), state);
        return null;
    }

    /** WCAG contrast ratio of two colours (the text's alpha blended over the background). */
    private static double contrast(int text, int back) {
        // The text's alpha is composited over the background first. For example, black text with
        // alpha 0x80 on white blends to about rgb(127,127,127).
        float a = Color.alpha(text) / 255f;
        int blended = Color.rgb((int) (Color.red(text) * a + Color.red(back) * (1 - a)),
                (int) (Color.green(text) * a + Color.green(back) * (1 - a)), (int) (Color.blue(text) * a + Color.blue(back) * (1 - a)));
        double l1 = luminance(blended), l2 = luminance(back);
        // The ratio runs from 1 to 21: black on white gives (1+0.05)/(0+0.05)=21, and equal
        // colours give 1.
        return (Math.max(l1, l2) + 0.05) / (Math.min(l1, l2) + 0.05);
    }

    private static double luminance(int c) {
        // Each channel is linearised from sRGB, then the channels are weighted with green
        // heaviest; white gives 1.0 and black gives 0.
        double[] rgb = {Color.red(c) / 255.0, Color.green(c) / 255.0, Color.blue(c) / 255.0};
        for (int i = 0; i < 3; i++) rgb[i] = rgb[i] <= 0.03928 ? rgb[i] / 12.92 : Math.pow((rgb[i] + 0.055) / 1.055, 2.4);
        return 0.2126 * rgb[0] + 0.7152 * rgb[1] + 0.0722 * rgb[2];
    }
}
