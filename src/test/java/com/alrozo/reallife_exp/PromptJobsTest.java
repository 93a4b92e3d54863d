/*
 * Robolectric tests drive the prompt screen, the photo viewer and the in-app browser the way a
 * user would, then check the result in the app's SQLite tables through sql and on the local test
 * server. Each test starts from a fresh pak download and opens a session list from the navigation
 * drawer. openFirstSession then taps the first session, which opens a PromptViewActivity. Each
 * answer is committed with ok before the next prompt is read. The static helpers at the end answer
 * prompts, fake the web engine and stand in for the device's camera and gallery.
 */
package com.alrozo.reallife_exp;

import static com.alrozo.reallife_exp.SessionJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.alrozo.reallife_exp.utils.Utils;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Relies on the statically imported helpers from SessionJobsTest and on the shared test server;
 * the tests call them in the order the app needs: pak started, session list opened, prompt screen
 * opened, prompts answered.
 */
public class PromptJobsTest extends AppTest {

    /**
     * The User-Init session's slider, choice with its branch, rating, multi-select, number, image,
     * web page and picture prompts are stored; the "Working" answer triggers the follow-up session, whose amount of time
     * and text prompts are answered in turn.
     */
    @Test
    public void userSessionStoresEveryAnswer() {
        ActivityController<NavDrawerActivity> nd = startedPak();
        ActivityController<SessionActivity> sc = openSessions(nd, R.id.usiB);
        PromptViewActivity pva = openFirstSession(sc);
        // Sliding to the far end (fraction 1.0) gives the top of this range, which the answer text
        // shows as 10.
        slide(pva.rangeSliderSeekBar, 1.0f);
        assertEquals("10", pva.rangeSliderAnswer.getText().toString());
        ok(pva);
        assertTrue(question(pva).contains("What are you doing right now?"));
        assertEquals("[Working, Resting, Out with friends]", texts(pva.optionGroup).toString());
        // Seven prompts before the choice; choosing "Working" splices its branch prompt into the
        // list, which is why the size becomes 8 below.
        assertEquals(7, pva.promptItems.size());
        ((RadioButton) pva.optionGroup.getChildAt(0)).performClick();
        ok(pva);
        assertEquals(8, pva.promptItems.size());
        assertTrue(question(pva).contains("How stressful is your work right now?"));
        slide(pva.ratingScaleSeekBar, 1.0f);
        assertEquals("Extremely", pva.ratingScaleAnswer.getText().toString());
        ok(pva);
        assertTrue(question(pva).contains("Who is with you?"));
        assertEquals("Select all that apply.", pva.promptInstructionTxt.getText().toString());
        pva.checkBoxes[1].performClick();
        pva.checkBoxes[2].performClick();
        ok(pva);
        pva.numericEdTxt.setText("2");
        ok(pva);
        assertTrue(question(pva).contains("Take a moment to look at this picture."));
        assertNotNull(pva.picOptionalImView.getDrawable());
        ok(pva);
        WebView page = pva.findViewById(R.id.textEntryTxt);
        assertEquals(url("pages/help?"), shadowOf(page).getLastLoadedUrl());
        // The shadow web view never loads pages, so the page-finished callback is fired by hand
        // before OK.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        ok(pva);
        assertTrue(question(pva).contains("Take a photo of where you are."));
        ok(pva);
        // The closing dialog appears asynchronously, so it is polled for; "Go Back" must return to
        // the photo prompt without finishing the session.
        waitFor("the last-prompt dialog", () -> dialogTitle().equals("That's all for now"));
        clickDialog("Go Back");
        assertTrue(question(pva).contains("Take a photo of where you are."));
        ok(pva);
        finishSession(pva);
        // Resuming the list is what refreshes its completed count to 1.
        sc.resume();
        assertEquals("1", sc.get().sessCompleteRateTxt.getText().toString());

        // Rows ordered by PromptOrder put the branch prompt 10128 right after 10122. The
        // multi-select 10123 stores the two checked values comma-joined. The picture and photo
        // prompts store empty values, and the web page stores 1.
        assertEquals("10121=10,10122=101221,10128=101285,10123=101232,101233,10124=2,10125=,10126=1,10127=",
                sql("select group_concat(PromptID||'='||ResponseValue) from (select * from Response where SessionDefID = 1012 order by PromptOrder)"));
        assertEquals("1", sql("select IsComplete from SessionResponse where SessionDefID = 1012"));
        assertEquals("10127", sql("select LastPromptID from Blok where BlokID = 1012"));
        // Upload happens in the background, so the server's received responses are polled rather
        // than read once.
        waitFor("the answers on the server", () -> server.getResponses().stream()
                .anyMatch(r -> "10123".equals(r.get("PromptID")) && "101232,101233".equals(r.get("ResponseValue"))));
        // Answering "Working" wrote one PushData row for the follow-up session 1014, holding the
        // triggering prompt and option.
        assertEquals("10122,101221", sql("select PromptID||','||Response from PushData where SessionDefID = 1014"));
        int responded = Integer.parseInt(sql("select ResponseTime from PushData where SessionDefID = 1014"));
        // The follow-up is scheduled 900 seconds after the response; a response at 1000 gives a
        // ScheduleTime of 1900.
        assertEquals(String.valueOf(responded + 900), sql("select ScheduleTime from NISInfo where SessionDefID = 1014"));

        // Moving the schedule a minute into the past makes the follow-up due, so the NIS list
        // offers it.
        exec("update NISInfo set ScheduleTime = ? where SessionDefID = 1014", now() - 60);
        sc.pause().stop();
        nd.resume();
        ActivityController<SessionActivity> nis = openSessions(nd, R.id.nisB);
        assertEquals("[Work stress follow-up]", texts(nis.get().sessionListView).toString());
        pva = openFirstSession(nis);
        assertTrue(question(pva).contains("How long have you been working without a break?"));
        // OK stays disabled until an amount of time is picked.
        assertFalse(pva.okBtn.isEnabled());
        pva.amountTimePic.setHour(1);
        pva.amountTimePic.setMinute(30);
        ok(pva);
        assertTrue(question(pva).contains("Remember to take a short break."));
        ok(pva);
        finishSession(pva);
        // 1 h 30 min is stored in seconds: 3600 + 1800 = 5400; the text prompt stores an empty
        // value.
        assertEquals("10141=5400,10142=", sql("select group_concat(PromptID||'='||ResponseValue) from Response where SessionDefID = 1014"));
    }

    /** Mistakes: OK waits for a touch of the slider, a fourth selection is refused, keys that break the number are undone. */
    @Test
    public void okWaitsForAValidAnswer() {
        PromptViewActivity pva = openFirstSession(openSessions(startedPak(), R.id.usiB));
        // Before the slider is touched neither OK nor Skip can be used.
        assertFalse(pva.okBtn.isEnabled());
        assertFalse(pva.skipB.isEnabled());
        slide(pva.rangeSliderSeekBar, 1.0f);
        ok(pva);
        // On the new choice prompt OK is disabled again until an option is chosen.
        assertFalse(pva.okBtn.isEnabled());
        ((RadioButton) pva.optionGroup.getChildAt(1)).performClick();
        ok(pva);

        assertFalse(pva.okBtn.isEnabled());
        // Clicking every box reaches the fourth, which is refused with a dialog; the counter stays
        // at the limit of 3.
        for (CheckBox box : pva.checkBoxes) box.performClick();
        assertEquals("Selection Limit", dialogTitle());
        assertEquals("You cannot select more than 3 options.", dialogMessage());
        assertFalse(pva.checkBoxes[3].isChecked());
        assertEquals(3, pva.checkBoxCounter);
        ok(pva);

        assertTrue(question(pva).contains("How many cups of coffee"));
        // Appending 7 after a leading 0 is undone, leaving "0".
        pva.numericEdTxt.getText().append("0");
        pva.numericEdTxt.getText().append("7");
        assertEquals("0", pva.numericEdTxt.getText().toString());
        pva.numericEdTxt.setText("12");
        // A trailing decimal point is undone too, so only whole numbers remain.
        pva.numericEdTxt.getText().append(".");
        assertEquals("12", pva.numericEdTxt.getText().toString());
        ok(pva);
        // The three accepted boxes, in box order, are stored comma-joined in one row.
        assertEquals("101231,101232,101233", sql("select ResponseValue from Response where PromptID = 10123"));
        assertEquals("12", sql("select ResponseValue from Response where PromptID = 10124"));
    }

    /**
     * Rules: Back shows the earlier answer; a changed choice removes its branch prompt with its row and its trigger;
     * Skip over a stored answer asks first and stores an empty skipped row; going back out of the session saves it unfinished.
     */
    @Test
    public void backSkipAndBranchesKeepTheRowsRight() {
        PromptViewActivity pva = openFirstSession(openSessions(startedPak(), R.id.usiB));
        slide(pva.rangeSliderSeekBar, 1.0f);
        ok(pva);
        ((RadioButton) pva.optionGroup.getChildAt(0)).performClick();
        ok(pva);
        slide(pva.ratingScaleSeekBar, 1.0f);
        ok(pva);
        // After the rating, the branch prompt's row exists and holds the rating's value.
        assertEquals("101285", sql("select ResponseValue from Response where PromptID = 10128"));
        // Each Back shows the prompt before with its stored answer restored.
        pva.backB.performClick();
        assertEquals("Extremely", pva.ratingScaleAnswer.getText().toString());
        pva.backB.performClick();
        assertTrue(((RadioButton) pva.optionGroup.getChildAt(0)).isChecked());
        ((RadioButton) pva.optionGroup.getChildAt(1)).performClick();
        ok(pva);
        // Switching from "Working" to another option takes the branch prompt out of the list (8
        // back to 7), so OK lands on the multi-select.
        assertEquals(7, pva.promptItems.size());
        assertTrue(question(pva).contains("Who is with you?"));
        // The branch prompt's row is gone, and the choice row now holds the new option's value.
        assertEquals(null, sql("select ResponseValue from Response where PromptID = 10128"));
        assertEquals("101222", sql("select ResponseValue from Response where PromptID = 10122"));

        pva.checkBoxes[0].performClick();
        ok(pva);
        pva.numericEdTxt.setText("3");
        ok(pva);
        // An answered prompt is stored with isSkipped 0 and its value.
        assertEquals("0,3", sql("select isSkipped||','||ResponseValue from Response where PromptID = 10124"));
        pva.backB.performClick();
        assertEquals("3", pva.numericEdTxt.getText().toString());
        // Skip over a stored answer asks first; choosing Skip turns the row into a skipped row
        // with an empty value.
        pva.skipB.performClick();
        assertEquals("Caution", dialogTitle());
        assertEquals("Using Skip will delete your response. To keep your response select Cancel and then OK.", dialogMessage());
        clickDialog("Skip");
        assertTrue(question(pva).contains("Take a moment to look at this picture."));
        assertEquals("1,", sql("select isSkipped||','||ResponseValue from Response where PromptID = 10124"));

        // Leaving the session asks, then finishes the screen. It leaves the session incomplete
        // with no completed instance. No PushData remains, because the trigger went with the
        // changed choice.
        pva.onBackPressed();
        assertEquals("Going back will end this session", dialogMessage());
        clickDialog("OK");
        assertTrue(pva.isFinishing());
        assertEquals("0", sql("select IsComplete from SessionResponse where SessionDefID = 1012"));
        assertEquals("0", sql("select CompletedInstance from SessionDef where SessionDefID = 1012"));
        assertEquals("0", sql("select count(*) from PushData"));
    }

    /**
     * A photo from the camera and one from the gallery fill the two slots; the viewer deletes the camera photo;
     * OK stores the gallery photo encrypted with its MediaData rows, and Finish uploads it.
     */
    @Test
    public void pictureResponseFromCameraAndGallery() throws Exception {
        // Registers the fake media store under the MediaStore authority, so the app's Uri lookups
        // for camera and gallery pictures reach its map.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        PromptViewActivity pva = openFirstSession(openSessions(startedPak(), R.id.usiB));
        answerUpToPicture(pva);
        // Only the first two picture slots start out visible.
        assertEquals(View.VISIBLE, pva.prpFrameLayout[1].getVisibility());
        assertEquals(View.GONE, pva.prpFrameLayout[2].getVisibility());

        Intent camera = choosePictureSource(pva, 0, R.id.camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent carries the Uri the picture must be written to; mapping a JPEG to it
        // plays the camera's part before the result returns.
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        MediaProvider.files.put(shot, jpeg(0xff0000));
        shadowOf(pva).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, pva.zoomOverlayimageView[0].getVisibility());
        // Back with a picture taken warns that the response will be deleted; Cancel keeps the
        // screen on the photo prompt.
        pva.backB.performClick();
        assertEquals("Going back will delete your response. To keep your response, select Cancel and then OK", dialogMessage());
        clickDialog("Cancel");
        assertTrue(question(pva).contains("Take a photo of where you are."));

        Intent gallery = choosePictureSource(pva, 1, R.id.gallery);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/77");
        MediaProvider.files.put(picked, jpeg(0x0000ff));
        // The gallery picture is also read as a stream, so the content resolver is given the
        // file's bytes for that Uri.
        shadowOf(pva.getContentResolver()).registerInputStream(picked, new FileInputStream(MediaProvider.files.get(picked)));
        shadowOf(pva).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(View.VISIBLE, pva.zoomOverlayimageView[1].getVisibility());

        pva.zoomOverlayimageView[0].performClick();
        // Tapping the camera thumbnail starts the viewer for a result; the viewer is built from
        // that same intent.
        Intent view = shadowOf(pva).getNextStartedActivityForResult().intent;
        ActivityController<PopUpImageViewForPRPActivity> viewer = Robolectric.buildActivity(PopUpImageViewForPRPActivity.class, view).setup();
        // Recreating the viewer stands in for a rotation, and the delete must still act on the
        // same picture.
        viewer.recreate(); // a rotation keeps the picture
        shadowOf(viewer.get()).clickMenuItem(R.id.deleteBtn);
        ((BottomSheetDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.deleteBtn).performClick();
        assertTrue(viewer.get().isFinishing());
        // The viewer's result is handed back to the prompt screen by hand, which is what hides the
        // first thumbnail.
        shadowOf(pva).receiveResult(view, shadowOf(viewer.get()).getResultCode(), shadowOf(viewer.get()).getResultIntent());
        assertEquals(View.GONE, pva.zoomOverlayimageView[0].getVisibility());

        // OK writes the remaining gallery photo before the closing dialog appears.
        ok(pva);
        waitFor("the last-prompt dialog", () -> dialogTitle().equals("That's all for now"));
        String name = sql("select MediaName from MediaData where MediaPath != ''");
        // The media name embeds 1012 and 10127, the session and prompt IDs used throughout this
        // test.
        assertTrue(name, name.matches("7_101_\\d+_\\d+_1012_1_10127_2_\\d+"));
        assertEquals("2", sql("select MediaSource from MediaData where MediaName = ?", name));
        assertEquals("2", sql("select count(*) from ResponseMediaXRef x join Response r on r.ResponseID = x.ResponseID where r.PromptID = 10127"));
        File stored = new File(Utils.getSurveryImageUploadFolderPath(), name + ".jpeg");
        // The stored file must decrypt to a non-empty picture; plain is kept to compare with the
        // bytes the server receives.
        byte[] plain = Utils.opensslDecryptData(Files.readAllBytes(stored.toPath()));
        assertTrue(plain.length > 0);

        clickDialog("Finish");
        assertEquals("Upload Status", String.valueOf(shadowOf(ShadowDialog.getLatestDialog()).getTitle()));
        waitFor("the photo upload", () -> server.getPhotos().containsKey(name + ".jpeg"));
        waitFor("the upload message", () -> "All photos uploaded successfully.".equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        assertTrue(Arrays.equals(plain, server.getPhotos().get(name + ".jpeg")));
        // After a successful upload the local encrypted copy is deleted.
        assertFalse(stored.exists());
        clickDialog("Close");
        assertTrue(pva.isFinishing());
    }

    /**
     * A link in the pak's description opens the in-app browser; its bar shows on an upward scroll, Back walks the
     * page history, a PDF opens in the document viewer, and losing the network warns.
     */
    @Test
    public void linksOpenTheInAppBrowser() {
        // Downloads pak 101 with an empty code.
        download(101, "");
        ActivityController<NavDrawerActivity> nd = myLifePaks();
        // A question's link without a scheme gets http:// inside its href.
        assertTrue(question(startUp(nd)).contains("<a href=\"http://www.example.org/tips\">Tips</a>"));
        nd.resume();
        row(myPaks(nd.get()), 0).findViewById(R.id.infB).performClick();
        PakInfoActivity info = opened(nd.pause().get(), PakInfoActivity.class);
        String help = url("pages/help?");
        // Calls the description view's client as a link tap would; the app starts CustomBrowser,
        // which is then built from that started intent.
        shadowOf(info.descriptionTxt).getWebViewClient().shouldOverrideUrlLoading(info.descriptionTxt, help);
        ActivityController<CustomBrowser> browser = Robolectric.buildActivity(CustomBrowser.class,
                shadowOf(info).getNextStartedActivity()).setup();
        WebView page = browser.get().findViewById(R.id.aboutWebView);
        assertEquals(help, shadowOf(page).getLastLoadedUrl());
        loaded(page);
        // The browser's bottom bar starts hidden; scrolling down to 300 then up to 100 is an
        // upward scroll, which shows it.
        assertEquals(View.GONE, browser.get().container_bottom.getVisibility());
        page.scrollTo(0, 300);
        page.scrollTo(0, 100);
        assertEquals(View.VISIBLE, browser.get().container_bottom.getVisibility());

        String about = url("pages/about?");
        // A link inside the browser loads in the same view, adding a second history entry once
        // loaded.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, about);
        assertEquals(about, shadowOf(page).getLastLoadedUrl());
        loaded(page);
        assertTrue(browser.get().btn_back.isEnabled());
        // With history present, Back goes back one page instead of closing; only the close button
        // finishes the browser.
        browser.get().onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(browser.get().isFinishing());
        browser.get().btn_close.performClick();
        assertTrue(browser.get().isFinishing());

        String pdf = url("consent.pdf");
        ActivityController<CustomBrowser> viewer = Robolectric.buildActivity(CustomBrowser.class,
                new Intent(info, CustomBrowser.class).putExtra("url", pdf)).setup();
        // A PDF address is not loaded directly but wrapped in the Google Docs viewer address.
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + pdf,
                shadowOf((WebView) viewer.get().findViewById(R.id.aboutWebView)).getLastLoadedUrl());
        // After going offline the connectivity broadcast is delivered only once the main looper
        // runs, which raises the warning dialog.
        offline();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No Internet Connection", dialogTitle());
    }

    static String url(String path) {
        return "http://127.0.0.1:" + server.port() + "/" + path;
    }

    /** The web engine's part: the page last asked for has loaded. */
    static void loaded(WebView page) {
        // Pushing the entry first makes the history non-empty before the page-finished callback,
        // so Back can see a page to return to.
        shadowOf(page).pushEntryToHistory(shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
    }

    /** Answers the User-Init session up to its picture prompt (resting, with nobody, no coffee). */
    static void answerUpToPicture(PromptViewActivity pva) {
        slide(pva.rangeSliderSeekBar, 1.0f);
        ok(pva);
        ((RadioButton) pva.optionGroup.getChildAt(1)).performClick();
        ok(pva);
        pva.checkBoxes[0].performClick();
        ok(pva);
        // Skip leaves the coffee-count prompt unanswered; the looper is idled before the next OK.
        // The two OKs then pass the picture and web page prompts.
        pva.skipB.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ok(pva);
        ok(pva);
        assertTrue(question(pva).contains("Take a photo of where you are."));
    }

    /** Taps a picture slot, then Camera or Gallery in the sheet; returns the intent the app started for the picture. */
    static Intent choosePictureSource(PromptViewActivity pva, int slot, int source) {
        // Tapping a slot opens the source sheet; idling lets the chosen source start its activity
        // before the intent is read.
        pva.picResponseImageView[slot].performClick();
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(pva).getNextStartedActivityForResult().intent;
    }

    /** A small JPEG file such as a camera or the gallery holds. */
    static File jpeg(int rgb) throws Exception {
        // A 40 by 30 image filled with one colour, such as 0xff0000, written as JPEG to a
        // temporary file.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) for (int y = 0; y < 30; y++) image.setRGB(x, y, rgb);
        File f = File.createTempFile("photo", ".jpg");
        javax.imageio.ImageIO.write(image, "jpg", f);
        return f;
    }

    /** The device's media store as far as the camera and gallery use it: a picture's file path by its content Uri. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so the tests fill the same map the provider instance reads. onCreate clears it,
         * so each registration starts empty.
         */
        static final Map<Uri, File> files = new HashMap<>();

        @Override public boolean onCreate() { files.clear(); return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * New Uris take their ID from the map size; with two pictures mapped the next is 102.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 100 + files.size()); }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns one row holding only the file path, so the Uri must already be in files and
            // the projection must ask for a single column.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] {files.get(uri).getPath()});
            return c;
        }
    }

    /** Taps the first session of a sessions list and returns its prompt screen (the list is left paused). */
    static PromptViewActivity openFirstSession(ActivityController<SessionActivity> sc) {
        // Starts the list and taps its first row; the list is paused before the prompt screen is
        // taken from the started intent.
        started(sc.get());
        tap(sc.get().sessionListView, 0);
        return opened(sc.pause().get(), PromptViewActivity.class);
    }
}
