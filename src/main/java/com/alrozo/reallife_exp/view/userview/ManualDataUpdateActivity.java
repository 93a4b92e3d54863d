/*
 * Runs a screen where the user manually uploads data still stored on the device: NIS info, session
 * reminders, session responses, prompt responses, push confirmations and photos. Loading pulls
 * each category from its service into a map keyed by integer id, copies the keys into a matching
 * id list, and shows how much is pending. After the user confirms, one batch of the first
 * non-empty category is sent. Each service then reports back through response(), which removes the
 * confirmed ids, updates the progress views and sends the next batch in a fixed category order.
 * Photo results also arrive as a local broadcast, and back navigation stays blocked until the
 * upload ends or every category has used its allowed passes.
 */
package com.alrozo.reallife_exp.view.userview;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.alrozo.reallife_exp.R;
import com.alrozo.reallife_exp.alertbanner.AlertDialogForAnything;
import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.condetector.ConnectionDetector;
import com.alrozo.reallife_exp.customview.CustomTypefaceSpan;
import com.alrozo.reallife_exp.customview.RealLifeExpActivity;
import com.alrozo.reallife_exp.model.MediaData;
import com.alrozo.reallife_exp.services.MediaDataService;
import com.alrozo.reallife_exp.services.NISInfoService;
import com.alrozo.reallife_exp.services.PromptResponseDataService;
import com.alrozo.reallife_exp.services.PushConfirmService;
import com.alrozo.reallife_exp.services.SessionInstanceUpdateService;
import com.alrozo.reallife_exp.services.SessionReminderService;
import com.alrozo.reallife_exp.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The services built in init() receive this activity as their callback, so their server replies
 * come back through response().
 */
public class ManualDataUpdateActivity extends RealLifeExpActivity implements View.OnClickListener, InterfaceResponseDataRequest {

    public Toolbar mToolbar;
    private TextView upload_info;
    private Button upload_data;
    private RelativeLayout progressBarHolder;
    private ProgressBar progressBar, progressBarLoader;
    private TextView progressStatusInsideBar;
    /**
     * Set when an upload starts and cleared when response() sees it finished. While it is set,
     * back navigation and the about dialog are ignored, and media broadcasts are treated as upload
     * results.
     */
    private boolean isFreezeActivity = false;
    public IntentFilter successMediaIDIntentFilet;
    /**
     * Last computed progress, from 0 to 100, read by the UI runnable that response() posts.
     */
    private int progressPercentage = 00;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it
     * update the views on that thread.
     */
    private Handler handler = new Handler();

    public Pair dataAndPhotoPair = new Pair(0, 0);
    /**
     * Pending counts loaded by setInitialInformation(). Their sum is the denominator for progress
     * and the target the confirmed count must reach.
     */
    public int totalUnit = 0;
    public int totalMediaData = 0;

    /**
     * Pending records per category, keyed by integer id. Confirmed ids are removed, so each map
     * holds only what is still unsent.
     */
    public HashMap responseResult = new HashMap<>();
    public HashMap mediaDataResult = new HashMap<>();
    public HashMap nisInfoResult = new HashMap<>();
    public HashMap sessionResponseResult = new HashMap<>();
    public HashMap sessionReminderResult = new HashMap<>();
    public HashMap pushDataResult = new HashMap<>();

    public ConnectionDetector cd;

    public PromptResponseDataService promptResponseDataService;
    public NISInfoService nisInfoService;
    public SessionReminderService sessionReminderService;
    public PushConfirmService pushDataService;
    public MediaDataService mediaDataService;
    public SessionInstanceUpdateService sessionInstanceUpdateService;

    /**
     * Id lists copied from the map keys. The send methods walk them in slices, and response()
     * refills them from the remaining keys after each full pass.
     */
    public ArrayList responseIdsArray = null,
            nisInfoIdsArray = null,
            sessionResponseIdsArray = null,
            sessionReminderIdsArray = null,
            pushDataIdsArray = null,
            mediaDataIdsArray = null;

    /**
     * Cursor into responseIdsArray. Prompt responses go out in one request, so it jumps to the
     * list size after each send.
     */
    public int leftPaddingForPromptResponse = 0;
    /**
     * The most ids sent in one request for NIS info, session reminders, session responses and push
     * confirmations.
     */
    public final int MAX_SIZE_BLOCK = 400;
    /**
     * Ids the server has confirmed so far, counted separately for units and photos; totalSyncCount
     * is their sum.
     */
    public int totalSyncCount = 0;
    public int totalSycMediaDataCount = 0;
    public int totalSycUnitDataCount = 0;

    /**
     * Full passes completed per category; response() stops sending a category once its count
     * reaches MAX_TRY_COUNT. An empty category counts a pass on every response() call, so it
     * passes the limit after two calls.
     */
    public int totalTryCountForPromptResponse = 0;
    public int totalTryCountForNisInfo = 0;
    public int totalTryCountForSessionResponse = 0;
    public int totalTryCountForSessionReminder = 0;
    public int totalTryCountForPushData = 0;
    public int totalTryCountForMediaData = 0;
    public int MAX_TRY_COUNT = 2;
    /**
     * Read from AppController in setInitialInformation(); sendMediaDataToServer() checks
     * AppController directly instead.
     */
    public int currentUploadingMediaID = MediaDataService.INVALID;
    public boolean isUploadButtonClicked = false;
    /**
     * Cursors holding the index of the next id to send in each list. Each advances by
     * MAX_SIZE_BLOCK for a full slice and by the remainder for the last slice.
     */
    public int leftPaddingForNisInfo = 0;
    public int leftPaddingForSessionReminder = 0;
    public int leftPaddingForSessionResponse = 0;
    public int leftPaddingForPushData = 0;
    /**
     * Index of the next photo id in mediaDataIdsArray; photos are sent one per request.
     */
    public int mediaDataIdsCount = 0;

    /**
     * Builds the text shown inside the progress bar. Once completedCount reaches unitCount +
     * mediaCount it reports the end. Otherwise it names photos when type is 5, the photo code in
     * response(), and appends the percentage. For example, type 3 at 50 gives "Uploading Data
     * [Total Progress: 50%]".
     */
    private String generateProgressStatusText(int percentage, int type, int completedCount, int unitCount, int mediaCount) {

        String progressStatusText = "";

        if (completedCount >= (unitCount + mediaCount)) {
            progressStatusText = "Data upload ended.";
        } else {

            if (type == 5) {
                progressStatusText = "Uploading " + (mediaCount > 1 ? "Photos" : "Photo");
            } else progressStatusText = "Uploading Data";

            progressStatusText += " [Total Progress: " + percentage + "%]";
        }

        return progressStatusText;
    }

    /**
     * Builds the summary text from the running counts, treating a -1 unit count as 0. With 3 units
     * (1 done) and 2 photos (0 done) it yields "1 of 3 units of data and 0 of 2 photos was
     * uploaded successfully". The verb becomes "were" only when more than one item in total is
     * done.
     */
    private String generateUploadInfoText(int totalSyncCount, int totalUnit, int completedUnitCount, int totalMedia, int completedMediaCount) {
        String finalText = "";
        String subject = "";
        if (completedUnitCount == -1) completedUnitCount = 0;

        if (completedUnitCount + completedMediaCount > 1) subject = " were";
        else subject = " was";
        String message = "";

        // Reaching the combined total replaces the whole message; a partial upload lists each
        // non-empty category.
        if (totalSyncCount >= (totalUnit + totalMedia)) {
            finalText = "Data uploaded successfully.";
        } else {
            if (totalUnit > 0 && completedUnitCount > -1)
                message = (completedUnitCount == totalUnit) ? "All " + totalUnit + " "
                        + (totalUnit > 1 ? "units" : "unit") + " of data"
                        : completedUnitCount + " of " + totalUnit + " " + (totalUnit > 1 ? "units" : "unit") + " of data";

            message += (totalUnit > 0 && totalMedia > 0) ? " and " : "";

            if (totalMedia > 0 && completedMediaCount > -1)
                message += (completedMediaCount == totalMedia) ? ((totalUnit > 0) ? "all" : "All") + " " + totalMedia + " "
                        + (totalMedia > 1 ? "photos" : "photo")
                        : completedMediaCount + " of " + totalMedia + " " + (totalMedia > 1 ? "photos" : "photo");

            finalText = message + subject + " uploaded successfully.";
        }

        return finalText;
    }

    /**
     * Wires the filter, services and views, then loads pending data. The services must exist
     * before setInitialInformation(), which reads through them.
     */
    private void init() {
        // The action mediaIDBroadcastReceiver matches. onResume() registers with this filter,
        // which works because onCreate() runs init() before the first onResume().
        successMediaIDIntentFilet = new IntentFilter("com.alrozo.reallife_exp.media_id");

        Typeface customFont = Typeface.createFromAsset(getAssets(), "Roboto Slab regular.ttf");

        cd = AppController.getConnectionDetector();

        promptResponseDataService = new PromptResponseDataService(this, this);
        sessionInstanceUpdateService = new SessionInstanceUpdateService((this), this);
        nisInfoService = new NISInfoService((this), this);
        sessionReminderService = new SessionReminderService((this), this);
        pushDataService = new PushConfirmService((this), this);
        mediaDataService = new MediaDataService(this, this);

        upload_info = (TextView) findViewById(R.id.upload_info);
        upload_info.setTypeface(customFont);
        upload_data = (Button) findViewById(R.id.upload_data);
        upload_data.setOnClickListener(this);


        progressBarHolder = (RelativeLayout) findViewById(R.id.progressBarHolder);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBarLoader = (ProgressBar) findViewById(R.id.progressBarLoader);
        progressStatusInsideBar = (TextView) findViewById(R.id.progress_status);
        progressStatusInsideBar.setTypeface(customFont);


        setInitialInformation();
    }

    /**
     * Sends one photo, the one at mediaDataIdsCount, and advances that index before the request so
     * the next call moves on. It does nothing while AppController reports a current uploading id
     * other than MediaDataService.INVALID, so a new photo does not start while one is still
     * reported.
     */
    private void sendMediaDataToServer() {

        int mediaDataResponse = AppController.getCurrentUploadingMediaID();
        if (mediaDataResponse != MediaDataService.INVALID) return;

        if (mediaDataResult != null && mediaDataResult.size() > 0) {

            // An index at or past the list end means the current photo pass is over; response()
            // resets it and refills the list.
            if (mediaDataIdsCount < mediaDataIdsArray.size()) {
                int currentMediaId = (int) mediaDataIdsArray.get(mediaDataIdsCount);

                String mediaIds = "";
                for (int i : (ArrayList<Integer>) mediaDataIdsArray) {
                    if (mediaDataResult.get(i) == null) continue;
                    mediaIds += i + ", ";
                }

                Log.e("UploadDebug", "##### -------------->> ManualDataUpdateActivity: " + AppController.getCurrentUploadingMediaID());
                mediaDataIdsCount++;

                // A photo result reaches response() with type 5; mediaIDBroadcastReceiver is one
                // route for it.
                mediaDataService.prepareMediaRawDataToSendAsynchronously((MediaData) mediaDataResult.get(currentMediaId));
            }
        }
    }

    /**
     * Sends the next slice of NIS info ids, starting at leftPaddingForNisInfo. A full slice of
     * MAX_SIZE_BLOCK ids goes when enough remain; otherwise the tail is sent. With 900 ids, three
     * calls send 0–400, 400–800 and 800–900. The last step adds 900 % 400 = 100, so the cursor
     * lands on 900. At the end of the list nothing is sent.
     */
    private void sendNisInfoDataToServer() {
        if (nisInfoResult != null && nisInfoResult.size() > 0) {
            int leftPadding = leftPaddingForNisInfo + MAX_SIZE_BLOCK;
            if (leftPadding <= nisInfoIdsArray.size()) {
                String nisDataToSend = nisInfoService.prepareNisInfoDataToSend(nisInfoResult, nisInfoIdsArray.subList(leftPaddingForNisInfo, leftPadding));
                nisInfoService.sendNISInfoWithUserID(nisDataToSend);
                leftPaddingForNisInfo += MAX_SIZE_BLOCK;
            } else if (leftPaddingForNisInfo < nisInfoIdsArray.size() && (leftPaddingForNisInfo + MAX_SIZE_BLOCK) > nisInfoIdsArray.size()) {
                String nisDataToSend = nisInfoService.prepareNisInfoDataToSend(nisInfoResult, nisInfoIdsArray.subList(leftPaddingForNisInfo, nisInfoIdsArray.size()));
                nisInfoService.sendNISInfoWithUserID(nisDataToSend);
                leftPaddingForNisInfo += (nisInfoIdsArray.size() % MAX_SIZE_BLOCK);

            }
        }
    }

    /**
     * Same slicing as sendNisInfoDataToServer(), for push confirmations, driven by
     * leftPaddingForPushData.
     */
    private void sendPushDataToServer() {
        if (pushDataResult != null && pushDataResult.size() > 0) {
            int leftPadding = leftPaddingForPushData + MAX_SIZE_BLOCK;
            if (leftPadding <= pushDataIdsArray.size()) {
                String data = pushDataService.prepareDataToSend(pushDataResult, pushDataIdsArray.subList(leftPaddingForPushData, leftPadding));
                pushDataService.sendDataAsynchronously(data);
                leftPaddingForPushData += MAX_SIZE_BLOCK;
            } else if (leftPaddingForPushData < pushDataIdsArray.size() && (leftPaddingForPushData + MAX_SIZE_BLOCK) > pushDataIdsArray.size()) {
                String data = pushDataService.prepareDataToSend(pushDataResult, pushDataIdsArray.subList(leftPaddingForPushData, pushDataIdsArray.size()));
                pushDataService.sendDataAsynchronously(data);
                leftPaddingForPushData += (pushDataIdsArray.size() % MAX_SIZE_BLOCK);

            }
        }
    }

    /**
     * Same slicing as sendNisInfoDataToServer(), for session reminders, driven by
     * leftPaddingForSessionReminder.
     */
    private void sendSessionReminderDataToServer() {
        if (sessionReminderResult != null && sessionReminderResult.size() > 0) {
            int leftPadding = leftPaddingForSessionReminder + MAX_SIZE_BLOCK;
            if (leftPadding <= sessionReminderIdsArray.size()) {
                String data = sessionReminderService.prepareRequestData(sessionReminderResult, sessionReminderIdsArray.subList(leftPaddingForSessionReminder, leftPadding));
                sessionReminderService.sendDataAsynchronously(data);
                leftPaddingForSessionReminder += MAX_SIZE_BLOCK;
            } else if (leftPaddingForSessionReminder < sessionReminderIdsArray.size() && (leftPaddingForSessionReminder + MAX_SIZE_BLOCK) > sessionReminderIdsArray.size()) {
                String data = sessionReminderService.prepareRequestData(sessionReminderResult, sessionReminderIdsArray.subList(leftPaddingForSessionReminder, sessionReminderIdsArray.size()));
                sessionReminderService.sendDataAsynchronously(data);
                leftPaddingForSessionReminder += (sessionReminderIdsArray.size() % MAX_SIZE_BLOCK);

            }
        }
    }

    /**
     * Same slicing as sendNisInfoDataToServer(), for session responses, driven by
     * leftPaddingForSessionResponse.
     */
    private void sendSessionResponseDataToServer() {
        if (sessionResponseResult != null && sessionResponseResult.size() > 0) {
            int leftPadding = leftPaddingForSessionResponse + MAX_SIZE_BLOCK;
            if (leftPadding <= sessionResponseIdsArray.size()) {
                String sessionResponseData = sessionInstanceUpdateService.prepareSessionResponseDataToSend(sessionResponseResult, sessionResponseIdsArray.subList(leftPaddingForSessionResponse, leftPadding));
                sessionInstanceUpdateService.sessionInstanceUpdateService(sessionResponseData);
                leftPaddingForSessionResponse += MAX_SIZE_BLOCK;
            } else if (leftPaddingForSessionResponse < sessionResponseIdsArray.size() && (leftPaddingForSessionResponse + MAX_SIZE_BLOCK) > sessionResponseIdsArray.size()) {
                String sessionResponseData = sessionInstanceUpdateService.prepareSessionResponseDataToSend(sessionResponseResult, sessionResponseIdsArray.subList(leftPaddingForSessionResponse, sessionResponseIdsArray.size()));
                sessionInstanceUpdateService.sessionInstanceUpdateService(sessionResponseData);
                leftPaddingForSessionResponse += (sessionResponseIdsArray.size() % MAX_SIZE_BLOCK);
            }
        }
    }

    /**
     * Reloads all pending data, then sets the summary text and button state from the two totals;
     * it is also called again when a media broadcast arrives outside an upload.
     */
    private void setInitialInformation() {
        currentUploadingMediaID = AppController.getCurrentUploadingMediaID();

        Pair<Integer, Integer> dbDataAndPhotoPair = getDbDataAndCastHahMap();
        totalUnit = (int) dbDataAndPhotoPair.first;
        totalMediaData = (int) dbDataAndPhotoPair.second;


        // Four cases follow: nothing pending, only units, only photos, or both. For example, 2
        // units and 1 photo give "You have 2 units of data and 1 photo that need to be uploaded to
        // the server."
        if (totalUnit == 0 && totalMediaData == 0) {
            // if both are zero
            upload_info.setText("All your responses have been sent to the server.");
            // With nothing pending the button is disabled, so no upload can start from this
            // screen.
            upload_data.setEnabled(false);
            upload_data.setBackgroundResource(R.drawable.upload_data_button_disable);
        } else if (totalUnit > 0 && totalMediaData == 0) {
            // if total unit has data but not any media
            // for example,
            // you data has 1 unit of data but not any media
            upload_info.setText("You have " + totalUnit + (totalUnit > 1 ? " units of data that need" : " unit of data that needs") + " to be uploaded to the server.");
            upload_data.setEnabled(true);
            upload_data.setBackgroundResource(R.drawable.upload_data_active);
        } else if (totalUnit == 0 && totalMediaData > 0) {
            // if total unit has no data but has media
            // for example,
            // you data has 1 media of data but not any unit
            upload_info.setText("You have " + totalMediaData + (totalMediaData > 1 ? " photos that need" : " photo that needs") + " to be uploaded to the server.");
            upload_data.setEnabled(true);
            upload_data.setBackgroundResource(R.drawable.upload_data_active);
        } else {
            // if both of them has data
            // for example, you have 2 units of data
            // and 1 media to send to the server
            String unitText = (totalUnit > 1 ? totalUnit + " units of data" : totalUnit + " unit of data");
            String photoText = (totalMediaData > 1 ? totalMediaData + " photos" : totalMediaData + " photo");
            upload_info.setText("You have " + unitText + " and " + photoText + " that need to be uploaded to the server.");
            upload_data.setEnabled(true);
            upload_data.setBackgroundResource(R.drawable.upload_data_active);
        }
    }

    /**
     * Starts an upload only when connected; otherwise it shows a no-connection dialog and leaves
     * the page unchanged. It sends just the first batch of the first non-empty category, in the
     * same order response() uses. Later batches and categories are started from response() as
     * replies arrive.
     */
    private void startSendingData() {

        if (cd.isConnectingToInternet()) {
            upload_data.setVisibility(View.GONE);

            progressBarHolder.setVisibility(View.VISIBLE);
            progressBarLoader.setVisibility(View.VISIBLE);
            // Locks the page until response() sees the upload finished or all passes used.
            isFreezeActivity = true;

            if (nisInfoIdsArray.size() > 0) {
                sendNisInfoDataToServer();
            } else if (sessionReminderIdsArray.size() > 0) {
                sendSessionReminderDataToServer();
            } else if (sessionResponseIdsArray.size() > 0) {
                sendSessionResponseDataToServer();
            } else if (responseIdsArray.size() > 0) {
                sendResponseDataToServer();
            } else if (pushDataIdsArray.size() > 0) {
                sendPushDataToServer();
            } else if (mediaDataResult.size() > 0) {
                sendMediaDataToServer();
            }

        } else
            ConnectionDetector.showAlertDialogToNetworkConnection(this, "No Internet Connection", "You don't have internet connection.", false);

    }

    // removes the ids confirmed by the server from the pending data
    // and returns how many were removed, or -1 if nothing was removed
    private int updateHashMapWithServerResponse(String responseID) {
        // Ids arrive comma-separated, like "12, 15"; each piece is trimmed and parsed as an
        // integer, so a non-numeric piece throws NumberFormatException. The count returned is the
        // number of pieces, whether or not each id was in the map. An empty string splits into one
        // empty piece, which is why the length check returns -1 for it.
        String[] responseIDs = responseID.split(",");
        int totalCount = responseIDs.length;
        if (responseID.length() != 0 && (responseResult != null && responseResult.size() != 0)) {
            for (int i = 0; i < totalCount; i++)
                responseResult.remove(Integer.parseInt(responseIDs[i].trim()));
        } else totalCount = -1;
        return totalCount;
    }

    /**
     * Same parsing and return rule as updateHashMapWithServerResponse(), applied to session
     * responses.
     */
    private int updateHashMapWithSessionResponse(String sessionInfoID) {
        String[] sessionInfoIDs = sessionInfoID.split(",");
        int totalCount = sessionInfoIDs.length;
        if (sessionInfoID.length() != 0 && (sessionResponseResult != null && sessionResponseResult.size() != 0)) {
            for (int i = 0; i < totalCount; i++)
                sessionResponseResult.remove(Integer.parseInt(sessionInfoIDs[i].trim()));
        } else totalCount = -1;
        return totalCount;
    }

    /**
     * Same parsing and return rule as updateHashMapWithServerResponse(), applied to NIS info.
     */
    private int updateHashMapWithNISInfoResponse(String responseID) {
        String[] responseIDs = responseID.split(",");
        int totalCount = responseIDs.length;
        if (responseID.length() != 0 && (nisInfoResult != null && nisInfoResult.size() != 0)) {
            for (int i = 0; i < totalCount; i++)
                nisInfoResult.remove(Integer.parseInt(responseIDs[i].trim()));
        } else totalCount = -1;
        return totalCount;
    }

    /**
     * Same parsing and return rule as updateHashMapWithServerResponse(), applied to session
     * reminders.
     */
    private int updateHashMapWithSessionReminder(String responseID) {
        String[] responseIDs = responseID.split(",");
        int totalCount = responseIDs.length;
        if (responseID.length() != 0 && (sessionReminderResult != null && sessionReminderResult.size() != 0)) {
            for (int i = 0; i < totalCount; i++)
                sessionReminderResult.remove(Integer.parseInt(responseIDs[i].trim()));
        } else totalCount = -1;
        return totalCount;
    }

    /**
     * A photo reply carries a single id, so one parsed id is removed and 1 is returned. An empty
     * id, such as the receiver sends when the broadcast had no valid id, or an empty map returns
     * -1 and leaves the counts unchanged.
     */
    private int updateHashMapWithMediaData(String responseID) {
        int totalCount = responseID.length();
        if (totalCount != 0 && (mediaDataResult != null && mediaDataResult.size() != 0)) {
            mediaDataResult.remove(Integer.parseInt(responseID));
            totalCount = 1;
        } else totalCount = -1;
        return totalCount;
    }

    /**
     * Reloads every category and rebuilds all six id lists from the map keys, in the maps' key
     * iteration order. Returns (units, photos); for example, 2 prompt responses, 1 session
     * reminder and 3 photos give (3, 3).
     */
    public Pair<Integer, Integer> getDbDataAndCastHahMap() {

        responseResult = promptResponseDataService.getResponseDataFromDB();
        // Clears the cached results of AppController's shared MediaDataService before this
        // screen's own instance loads photos from the database.
        AppController.getMediaDataServiceInstance().clearMediaDataResult();
        mediaDataResult = mediaDataService.getAllMediaDataFromDB();
        nisInfoResult = nisInfoService.getNISInfoDataFromDB();
        sessionReminderResult = sessionReminderService.getResponseDataFromDB();
        sessionResponseResult = sessionInstanceUpdateService.getSessionResponseDataFromDB();
        pushDataResult = pushDataService.getResponseDataFromDB();


        responseIdsArray = new ArrayList();
        nisInfoIdsArray = new ArrayList();
        sessionResponseIdsArray = new ArrayList();
        sessionReminderIdsArray = new ArrayList();
        pushDataIdsArray = new ArrayList();
        mediaDataIdsArray = new ArrayList();

        if (responseResult != null && responseResult.size() > 0) {
            responseIdsArray.addAll(responseResult.keySet());
        }

        if (nisInfoIdsArray != null && nisInfoResult.size() > 0) {
            nisInfoIdsArray.addAll(nisInfoResult.keySet());
        }

        if (sessionResponseIdsArray != null && sessionResponseResult.size() > 0) {
            sessionResponseIdsArray.addAll(sessionResponseResult.keySet());
        }

        if (sessionReminderIdsArray != null && sessionReminderResult.size() > 0) {
            sessionReminderIdsArray.addAll(sessionReminderResult.keySet());
        }

        if (pushDataIdsArray != null && pushDataResult.size() > 0) {
            pushDataIdsArray.addAll(pushDataResult.keySet());
        }

        if (mediaDataIdsArray != null && mediaDataResult.size() > 0) {
            mediaDataIdsArray.addAll(mediaDataResult.keySet());
        }

        // units of data are all pending non-media ids together
        int totalCountUnitData = nisInfoIdsArray.size() + sessionResponseIdsArray.size() + responseIdsArray.size() + sessionReminderIdsArray.size() + pushDataIdsArray.size();

        // photos are counted by the size of the media hashmap
        int totalCountMediaData = mediaDataResult.size();
        // Only the photo count comes from a map size here; the unit count sums the five non-media
        // id lists.
        return new Pair<>(totalCountUnitData, totalCountMediaData);
    }

    /**
     * Back does nothing while an upload runs; the toolbar home button routes here as well, so it
     * is blocked too.
     */
    @Override
    public void onBackPressed() {
        // activity is freeze when data is uploading
        if (!isFreezeActivity) super.onBackPressed();
    }

    @Override
    public void onClick(View view) {

        // Only the upload button uses this listener; it asks for confirmation first, and the
        // dialog's Upload button starts sending.
        if (view.getId() == R.id.upload_data) {
            showAlertDialogForUpload();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before init(), which looks up its views.
        setContentView(R.layout.activity_manual_data_update);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utils.applyFontForToolbarTitle(this, mToolbar);


        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notfications_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {
            case R.id.about_menu:
                // The explanation dialog is suppressed while an upload runs.
                if (!isFreezeActivity)
                    AlertDialogForAnything.showAlertDialogWhenComplte(this, "Data Upload", "Usually data is automatically uploaded to the server. If you do not have an internet connection, you can upload the data manually later. When you have data to upload, make sure you have a connection and click the Upload Data button. The app will upload your responses and other information it has gathered.", false);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Unregister receiver on pause
     */
    @Override
    public void onPause() {
        // The receiver is registered in every onResume(), and unregistered here, so photo
        // broadcasts sent while the page is paused are not seen.
        if (mediaIDBroadcastReceiver != null) unregisterReceiver(mediaIDBroadcastReceiver);
        super.onPause();
    }

    /**
     * Register receiver on resume
     */
    @Override
    public void onResume() {
        super.onResume();
        // Registered as not exported, so other apps cannot deliver this broadcast to it.
        ContextCompat.registerReceiver(this, mediaIDBroadcastReceiver, successMediaIDIntentFilet, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Handles the photo-finished broadcast. During an upload it swaps the reported id to the front
     * of mediaDataIdsArray, advances the photo index and passes the id to response() as type 5.
     * Outside an upload it only refreshes the pending counts.
     */
    private final BroadcastReceiver mediaIDBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase("com.alrozo.reallife_exp.media_id")) {
                String mediaID = "";
                int tempID = intent.getIntExtra("MediaID", MediaDataService.INVALID);


                if (isFreezeActivity) {

                    if (tempID != MediaDataService.INVALID) {
                        int pos = 0;
                        // Swap example: ids [7, 9, 4] and a broadcast for 4 give [4, 9, 7]; if 4
                        // is already first, nothing moves.
                        int newID = tempID, oldId = (int) mediaDataIdsArray.get(pos);
                        if (tempID != oldId) {
                            breakpoint:
                            for (int i = pos + 1; i < mediaDataIdsArray.size(); i++) {
                                if (tempID == (int) mediaDataIdsArray.get(i)) {
                                    mediaDataIdsArray.set(i, oldId);
                                    mediaDataIdsArray.set(pos, newID);
                                    break breakpoint;
                                }
                            }
                        }

                        // Stays the empty string when the extra is missing or INVALID, so
                        // updateHashMapWithMediaData() returns -1 and no count changes.
                        mediaID = String.valueOf(tempID);
                    }

                    // Advances the photo index before response(), which compares it with the list
                    // size to decide whether a photo pass has ended.
                    mediaDataIdsCount++;
                    response(mediaID, 5);
                } else setInitialInformation();

            }
        }
    };

    /**
     * Called after a request finishes, by the services and, for photos, by the receiver. It
     * removes confirmed ids, updates counts and progress, and refills any id list whose cursor
     * reached its end, counting a pass for it. It then sends the next batch from the first
     * category that still has ids and passes left.
     */
    @Override
    public void response(String responseText, int eventDataType) {

        int deletedCountForDataHashMap = -1, deletedCountForImageHashMap = -1;

        // Type codes: 1 NIS info, 4 session reminders, 2 session responses, 3 prompt responses, 5
        // photos. Any other code leaves both counts at -1, so no totals change.
        if (eventDataType == 1)
            deletedCountForDataHashMap = updateHashMapWithNISInfoResponse(responseText);
        else if (eventDataType == 4)
            deletedCountForDataHashMap = updateHashMapWithSessionReminder(responseText);
        else if (eventDataType == 2)
            deletedCountForDataHashMap = updateHashMapWithSessionResponse(responseText);
        else if (eventDataType == 3)
            deletedCountForDataHashMap = updateHashMapWithServerResponse(responseText);
        else if (eventDataType == 5)
            deletedCountForImageHashMap = updateHashMapWithMediaData(responseText);


        if (deletedCountForDataHashMap != -1) {
            // Units and photos are tallied separately for the summary text, and together for
            // progress.
            totalSycUnitDataCount += deletedCountForDataHashMap;
            totalSyncCount += deletedCountForDataHashMap;
        }

        if (deletedCountForImageHashMap != -1) {
            totalSycMediaDataCount += deletedCountForImageHashMap;
            totalSyncCount += deletedCountForImageHashMap;
        }

        // Integer percentage of all items confirmed; for example, 3 of 4 gives 300 / 4 = 75.
        progressPercentage = totalSyncCount * 100 / (totalUnit + totalMediaData);

        final String uploadProgressPercentageText = generateProgressStatusText(progressPercentage, eventDataType, totalSyncCount, totalUnit, totalMediaData);
        final String uploadInfoFinalText = generateUploadInfoText(totalSyncCount, totalUnit, totalSycUnitDataCount, totalMediaData, totalSycMediaDataCount);

        // Posted to the handler made on the main thread, so the views change on that thread even
        // if a service calls back from another one.
        handler.post(new Runnable() {
            public void run() {
                progressBar.setProgress(progressPercentage);

                progressStatusInsideBar.setText(uploadProgressPercentageText);
                upload_info.setText(uploadInfoFinalText);

                // Hides the progress views once everything is confirmed.
                if (totalSyncCount >= (totalUnit + totalMediaData)) {
                    // all data of user has been uploaded
                    // stop the progress bar
                    progressBarHolder.setVisibility(View.GONE);
                }

                // The page is unlocked once the confirmed count reaches units plus photos, or once
                // every category has used MAX_TRY_COUNT passes.
                if (totalSyncCount >= (totalUnit + totalMediaData) || ((totalTryCountForNisInfo >= MAX_TRY_COUNT && totalTryCountForSessionResponse >= MAX_TRY_COUNT)
                        && (totalTryCountForPromptResponse >= MAX_TRY_COUNT && totalTryCountForSessionReminder >= MAX_TRY_COUNT)
                        && totalTryCountForPushData >= MAX_TRY_COUNT && totalTryCountForMediaData >= MAX_TRY_COUNT)
                        ) {
                    // Unlocks back navigation and the about dialog, and hides the loader.
                    isFreezeActivity = false;
                    progressBarLoader.setVisibility(View.GONE);

                }
            }
        });


        // chekcing if current response connections is done for all data
        if (leftPaddingForNisInfo >= nisInfoIdsArray.size()) {
            leftPaddingForNisInfo = 0; // reset the index position if reached end
            // Each full pass counts toward MAX_TRY_COUNT; a category with no ids reaches this
            // branch on every call.
            totalTryCountForNisInfo += 1;
            // Refilling from the map keys drops the ids already confirmed, so the next pass
            // resends only what the server did not confirm. For example, 900 NIS ids with 850
            // confirmed leave 50 for pass two.
            nisInfoIdsArray.clear();
            if (nisInfoResult != null)
                nisInfoIdsArray.addAll(nisInfoResult.keySet());
        }

        if (leftPaddingForSessionReminder >= sessionReminderIdsArray.size()) {
            leftPaddingForSessionReminder = 0; // reset the index position if reached end
            totalTryCountForSessionReminder += 1;
            sessionReminderIdsArray.clear();
            if (sessionReminderResult != null)
                sessionReminderIdsArray.addAll(sessionReminderResult.keySet());
        }

        if (leftPaddingForSessionResponse >= sessionResponseIdsArray.size()) {
            leftPaddingForSessionResponse = 0; // reset the index position if reached end
            totalTryCountForSessionResponse += 1;
            sessionResponseIdsArray.clear();
            if (sessionResponseResult != null)
                sessionResponseIdsArray.addAll(sessionResponseResult.keySet());
        }


        if (leftPaddingForPromptResponse >= responseIdsArray.size()) {
            leftPaddingForPromptResponse = 0; // reset the index position if reached end
            totalTryCountForPromptResponse += 1;
            responseIdsArray.clear();
            if (responseResult != null)
                responseIdsArray.addAll(responseResult.keySet());
        }

        if (leftPaddingForPushData >= pushDataIdsArray.size()) {
            leftPaddingForPushData = 0; // reset the index position if reached end
            totalTryCountForPushData += 1;
            pushDataIdsArray.clear();
            if (pushDataResult != null)
                pushDataIdsArray.addAll(pushDataResult.keySet());
        }


        // Photos use the index mediaDataIdsCount rather than a slice cursor, but follow the same
        // reset, count and refill rule.
        if (mediaDataIdsCount >= mediaDataIdsArray.size()) {
            mediaDataIdsCount = 0; // reset the index position if reached end
            totalTryCountForMediaData += 1;
            mediaDataIdsArray.clear();
            if (mediaDataResult != null)
                mediaDataIdsArray.addAll(mediaDataResult.keySet());
        }


        // At most one request starts per reply, in the same category order as startSendingData(),
        // skipping categories that are exhausted or out of passes. When none qualify, nothing more
        // is sent and the views keep the last update.
        if (leftPaddingForNisInfo < nisInfoIdsArray.size()
                && totalTryCountForNisInfo < MAX_TRY_COUNT) {
            sendNisInfoDataToServer();
        } else if (leftPaddingForSessionReminder < sessionReminderIdsArray.size()
                && totalTryCountForSessionReminder < MAX_TRY_COUNT) {
            sendSessionReminderDataToServer();
        } else if (leftPaddingForSessionResponse < sessionResponseIdsArray.size()
                && totalTryCountForSessionResponse < MAX_TRY_COUNT) {
            sendSessionResponseDataToServer();
        } else if (leftPaddingForPromptResponse < responseIdsArray.size()
                && totalTryCountForPromptResponse < MAX_TRY_COUNT) {
            sendResponseDataToServer();
        } else if (leftPaddingForPushData < pushDataIdsArray.size()
                && totalTryCountForPushData < MAX_TRY_COUNT) {
            sendPushDataToServer();
        } else if (mediaDataIdsCount < mediaDataIdsArray.size()
                && totalTryCountForMediaData < MAX_TRY_COUNT) {
            sendMediaDataToServer();
        }


    }

    // sends all pending prompt responses together with any media data stored for them
    public void sendResponseDataToServer() {
        // Unlike the other categories, all prompt response ids go in one request, along with any
        // media data the service returns. The cursor then moves to the list size, so response()
        // sees the pass as finished.
        if (responseResult != null && responseResult.size() > 0) {
            String data = promptResponseDataService.prepareResponseDataToSend(responseResult, responseIdsArray);
            HashMap<Integer, MediaData> mediaDataHashMap = promptResponseDataService.getMediaDataFromDB();
            String mediaData = "";
            if (mediaDataHashMap != null && mediaDataHashMap.size() > 0) {
                mediaData = promptResponseDataService.prepareMediaDataToSend(mediaDataHashMap);
            }
            promptResponseDataService.sentPromptResponseWithUserID(data, mediaData);
            leftPaddingForPromptResponse += responseIdsArray.size();
        }
    }

    /**
     * Shows a confirmation dialog styled with the app font; only its Upload button calls
     * startSendingData().
     */
    public void showAlertDialogForUpload() {

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        Typeface customFont = Typeface.createFromAsset(getAssets(), "Roboto Slab regular.ttf");

        String title = "Initiate Data Upload";
        SpannableStringBuilder detailSB = new SpannableStringBuilder(title);
        detailSB.setSpan(new CustomTypefaceSpan("", customFont), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Setting Dialog Title
        alertDialog.setTitle(detailSB);
        // Setting Dialog Message
        alertDialog.setMessage("Data upload will take some time. During that time, you will not be able to leave this page. Please do not close the app while data is uploading.");

        alertDialog.setPositiveButton("Upload", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startSendingData();
                dialog.cancel();
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alert = alertDialog.show();
        // The message and button views exist only after show(), so the font is applied to them
        // here rather than through the builder.
        TextView alertDialogText = (TextView) alert.findViewById(android.R.id.message);
        TextView btnPositive = (TextView) alert.findViewById(android.R.id.button1);
        TextView btnNegative = (TextView) alert.findViewById(android.R.id.button2);
        alertDialogText.setTypeface(customFont);
        btnPositive.setTypeface(customFont);
        btnNegative.setTypeface(customFont);

    }
}
