/*
 * Runs one survey session: the launching intent supplies the session definition ID and the list of
 * prompts, and onCreate loads pak and schedule data, opens a SessionResponse instance and shows
 * the first prompt. ShowPrompt picks a layout by numeric prompt type and fills it from the
 * prompt's stored result value. The OK, Skip and Back listeners move the shared Index through
 * promptItems, write each answer into the Response table, and insert or remove branch prompts when
 * a choice changes. Picture-response prompts keep up to three images in memory and encrypt them to
 * disk when saved. After the last prompt a background task saves the final answer, and a dialog
 * ends the session, sends the data and schedules any sessions triggered by responses.
 */
package com.alrozo.reallife_exp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.MailTo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.alrozo.reallife_exp.alertbanner.AlertDialogForAnything;
import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.condetector.ConnectionDetector;
import com.alrozo.reallife_exp.constant.Constants;
import com.alrozo.reallife_exp.constant.DbConfig;
import com.alrozo.reallife_exp.custom_view.SignedNumberPicker;
import com.alrozo.reallife_exp.customview.CustomTypefaceSpan;
import com.alrozo.reallife_exp.customview.FontFitTextView;
import com.alrozo.reallife_exp.customview.RealLifeExpActivity;
import com.alrozo.reallife_exp.manager.NotificationManager;
import com.alrozo.reallife_exp.model.ConsentItem;
import com.alrozo.reallife_exp.model.MediaData;
import com.alrozo.reallife_exp.model.OptionItem;
import com.alrozo.reallife_exp.model.PakItem;
import com.alrozo.reallife_exp.model.PromptItem;
import com.alrozo.reallife_exp.model.ResponseItem;
import com.alrozo.reallife_exp.model.SessionDefItem;
import com.alrozo.reallife_exp.model.UserItem;
import com.alrozo.reallife_exp.services.MediaDataService;
import com.alrozo.reallife_exp.services.PromptResponseDataService;
import com.alrozo.reallife_exp.services.SessionInstanceUpdateService;
import com.alrozo.reallife_exp.sql.SqliteDb;
import com.alrozo.reallife_exp.utils.CustonGson;
import com.alrozo.reallife_exp.utils.DeviceInfoUtils;
import com.alrozo.reallife_exp.utils.ExifUtil;
import com.alrozo.reallife_exp.utils.RunnTimePermissions;
import com.alrozo.reallife_exp.utils.Utils;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Activity that shows the prompts of a session one after another.
// Shows the prompts of a session and stores the participant's responses and attached media.
public class PromptViewActivity extends RealLifeExpActivity {

	public static final String KEY_URL = "url"; //for url
	public static final String MEDIA_IMAGE_EXTENSION = "jpeg";
	public static final String MEDIA_TYPE_IMAGE = "image";
	/**
	 * Public and static, so code outside this activity can read it; onResume sets it to true and
	 * onDestroy sets it back to false.
	 */
	public static boolean isPromptViewShowed = false;
	/**
	 * True only while a web page prompt (type 12) is on screen; onCreateOptionsMenu reads it to
	 * show the reload item and networkStateReceiver reads it to decide whether to warn. Being
	 * static, it is shared by every instance of this activity.
	 */
	private static boolean isWebView = false;

	public TextView amountOfTimeHourText;
	public TextView amountOfTimeMinuteText;
	public TimePicker amountTimePic;
	public Button backB;
	//for detecting Back
	public boolean backDetection;
	/**
	 * Built by createBlokPromptMapping for sessions other than Start-Up, and run once by
	 * updatePromptStatus when the prompt with lastParentPromptID is passed.
	 */
	public String blokUpdateQuery;
	public BottomSheetDialog bottomSheetDialog;
	public ConnectionDetector cd;
	public CheckBox[] checkBoxes;
	/**
	 * Set true in onCreate and cleared by sessionEndCalculation when a session ends complete.
	 */
	public boolean checkUpdateLastPromptOnce;
	public CheckBox consentCheckBox;
	public EditText consentEditText;
	public EditText freeTextEdTxt;
	public WebView freeTextTxt;
	/**
	 * Read from the intent extra "fromPage", -1 when the extra is absent.
	 */
	public int fromPage;
	public Gson gson;
	public Uri imageUri;
	/**
	 * Prompt ID of the last item in the initial prompt list; reaching it triggers the Blok update
	 * query.
	 */
	public int lastParentPromptID;
	public Toolbar mToolbar;
	public LinearLayout multiSelectionLinearLayout;
	/**
	 * Latest NISInfo instance number for Notif-Init sessions and 0 otherwise; it is part of every
	 * key used to find or delete Response rows of this session.
	 */
	public int nisInstanceNo;
	public NotificationManager notifManager;
	public SignedNumberPicker numberWheelPicker;
	public EditText numericEdTxt;
	public Button okBtn;
	public RadioGroup optionGroup;
	public PakItem pakInfo;
	public ImageButton picOptionalImButton;
	public ImageView picOptionalImView;
	public ProgressBar progressBar;
	public ProgressDialog progressBarDialog;
	public TextView promptInstructionTxt;
	/**
	 * The working prompt sequence. Branch prompts are inserted into it right after their parent
	 * when an option is chosen, and removed again when the choice changes, so its size and the
	 * positions after Index can change while the session runs.
	 */
	public ArrayList<PromptItem> promptItems;
	public ArrayList promptSequenceItems;
	public HashMap prpAllModelData; // PRP prompt promptID vs media data map
	public HashMap prpImageData; // PRP prompt media index vs image bytes
	/**
	 * picturePrompt replaces prpModelData with a copy of the entry stored in prpAllModelData, so
	 * slot edits are lost unless savePRPData or resetPRPData stores them back.
	 */
	public HashMap prpModelData; // PRP prompt media index vs media data
	public Typeface rRFont;  // fonts
	public TextView rangeSliderAnswer;
	public LinearLayout rangeSliderAnswerLLayout;
	public TextView rangeSliderHighPrompt;
	public TextView rangeSliderLowPrompt;
	public TextView rangeSliderPer;
	public SeekBar rangeSliderSeekBar;
	public LinearLayout rangeSliderYourAnswerLLayout;
	public FontFitTextView ratingScaleAnswer;
	public LinearLayout ratingScaleAnswerLLayout;
	public TextView ratingScaleHighPrompt;
	public TextView ratingScaleLowPrompt;
	public SeekBar ratingScaleSeekBar;
	public LinearLayout ratingScaleYourAnswerLLayout;
	public RelativeLayout relativeLayoutAnswer;
	public RelativeLayout relativeLayoutQuestion;
	public ImageView scrollDownImgViewForMultiChoice;
	public ImageView scrollDownImgViewForMultiSelection;
	public ScrollView scrollViewForMultiChoice;
	public ScrollView scrollViewForMultiSelection;
	/**
	 * Maps a parent prompt ID (as a string) to the list of branch prompt IDs (as strings) inserted
	 * for its answer; checkHashMap walks it recursively to count all descendants of a parent.
	 */
	public HashMap sequenceHelper;
	/**
	 * Read from the intent extra "SessionDefID"; onCreate loads the matching SessionDef row with
	 * it.
	 */
	public int sessionDefId;
	public SessionDefItem sessionDefItem;
	/**
	 * Number of SessionResponse rows already stored for this session definition, download and
	 * user, plus one; Start-Up sessions always use 1. Response rows and media file names are keyed
	 * by it.
	 */
	public int sessionInstanceCount;
	/**
	 * In milliseconds; updateSessionInstanceCount subtracts it from the current time to get the
	 * session response lapse.
	 */
	public long sessionScheduleTime;
	public Button skipB;
	/**
	 * Reset each time ShowPrompt runs; insertDataResposeTable adds the time since then to the
	 * lapse already stored for the prompt.
	 */
	public long startTime;
	/**
	 * Set by updatePromptStatus when the last Start-Up prompt is reached; it changes the
	 * back-button warning and lets the closing task recheck notification schedules.
	 */
	public boolean startupComplete;
	/**
	 * RangeInterval of the current range slider; the seek bar listener replaces 0 with 1 before
	 * dividing by it.
	 */
	public int stepSizeRangeSlider;
	public SqliteDb theDb;
	public DatePicker timeDayDatePick;
	public TimePicker timeDayTimePic;
	/**
	 * True from createBlokPromptMapping until the Blok update query has run once.
	 */
	public boolean updateBlokComplete;

	public ImageView[] picResponseImageView = new ImageView[3];  // up to 3 images;
	public ImageView[] zoomOverlayimageView = new ImageView[3]; // Zoomable Overlay for the View Image Data
	public FrameLayout[] prpFrameLayout = new FrameLayout[3];
	/**
	 * 1 when the web page finished loading while a connection was present, otherwise 0;
	 * insertResultVal stores it as the result of a web page prompt.
	 */
	public int isWebPagePromptLoad = 0;
	/**
	 * loadingFinished and redirect are shared with the WebViewClient set by webPagePrompt, which
	 * uses them to tell the final page load apart from loads started by redirects.
	 */
	public boolean loadingFinished = true;
	public boolean redirect = false;
	public int Index = 0;// index of the current prompt in promptItems
	/**
	 * Insertion point for branch prompts: the OK listener sets it to Index, and each inserted
	 * branch prompt goes at ++SequenceID, so branches keep their query order directly after the
	 * parent.
	 */
	public int SequenceID = 0;
	/**
	 * Index of the chosen option in the current radio group or rating scale, set by their
	 * listeners and by restoring a stored answer.
	 */
	public int pos = 0;
	/**
	 * -1 until a radio option is checked in the current multiple-choice prompt; while it is -1,
	 * insertResultVal stores an empty result.
	 */
	public int resultPos = -1;
	/**
	 * Set to 0 in onCreate before the first prompt is shown.
	 */
	public int firstPrompt = 0;
	public PromptResponseDataService promptResponseDataService = null;
	public SessionInstanceUpdateService sessionInstanceUpdateService = null;
	/**
	 * Prompt ID mapped to the trigger rows computed from its latest response;
	 * populateTriggerSessions fills or clears entries and
	 * scheduleTriggerSessionsForPromptResponses consumes them when the session ends.
	 */
	public HashMap triggerPromptSessionMap = new HashMap();
	//for consent
	public HashMap<Integer, ConsentItem> consentHashMap = new HashMap<>();
	/**
	 * Set by numericEntryPrompt; while it is null, isValid in the numeric text watcher accepts any
	 * text.
	 */
	public Pattern mPattern = null;
	/**
	 * Options of the current multiple-choice or rating prompt in OptionSeq order; stored results
	 * of types 4 and 8 are indexes into this list, so it must belong to the prompt being saved.
	 */
	public ArrayList<OptionItem> optionItems = new ArrayList<>();
	/**
	 * Options of the current multi-selection prompt; checkBoxes holds one box per entry at the
	 * same index.
	 */
	public ArrayList<OptionItem> optionItemsForMulSel = new ArrayList<>();
	/**
	 * Number of checked boxes in the current multi-selection prompt, kept by each box's listener.
	 */
	public int checkBoxCounter = 0;

	// Enables OK and Skip when the date of a time-of-day prompt changes.
	private final DatePicker.OnDateChangedListener timeDayDateChangedListener = new DatePicker.OnDateChangedListener() {
		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			enableOrDisable_Ok_Skip_B(1);
		}
	};

	// Shows an alert while a web page prompt is open and no network is connected
	private BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver returns as soon as any network reports CONNECTED, so the alert below is
			// reached only when no network is connected or the service is unavailable.
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
				if (networkInfos != null) {
					for (int i = 0; i < networkInfos.length; i++) {
						if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
							return;
						}
					}
				}
			}
			// Registered in onResume and unregistered in onPause, so the warning only appears
			// while this screen is active and a web page prompt is showing.
			if (isWebView) {
				ConnectionDetector.showAlertDialogToNetworkConnection(PromptViewActivity.this, "No Internet Connection",
						"You don't have internet connection.", false);
			}
		}
	};

	public int countBranchPrompt = 0;
	public int countExistingData = 0;
	/**
	 * Starts with the media ID action only; showAlertDialogProgressBar adds the remaining-count
	 * action before registering mediaIDBroadcastReceiver with it.
	 */
	public IntentFilter successMediaIDIntentFilet = new IntentFilter("com.alrozo.reallife_exp.media_id");
	/**
	 * countTotalRemainMedia is the number of media items pending upload and countRemainMedia the
	 * number of upload results received; the dialog shows their ratio.
	 */
	public int countTotalRemainMedia = 0;
	public int countRemainMedia = 0;
	/**
	 * Keeps showAlertDialogProgressBar from registering the receiver and building the dialog
	 * twice; onDestroy unregisters only while it is true.
	 */
	public boolean isRegisteredBroadCast = false;
	/**
	 * Raised for each image stored for a picture prompt and lowered when one is removed or reset;
	 * gotoFrontPage shows the upload dialog only when it is above 0.
	 */
	public int countMediaDataInThisSession = 0;

	// Updates the photo upload progress dialog
	private final BroadcastReceiver mediaIDBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("com.alrozo.reallife_exp.media_id")) {
				// A missing extra is read as MediaDataService.INVALID, the same value as a failed
				// upload.
				int mediaID = intent.getIntExtra("MediaID", MediaDataService.INVALID);
				// -999 means the media could not be uploaded
				final boolean isDataRemained = mediaID == MediaDataService.INVALID;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Each broadcast counts as one finished item, whether the upload succeeded
						// or not.
						countRemainMedia++;
						String message;
						// Once every pending item has reported, the final message depends only on
						// whether the latest broadcast carried INVALID. Otherwise, with 4 pending
						// and 3 reported, percent is 3 / 4 * 100 = 75 and the message reads "Photo
						// upload in progress [75% Completed]."
						if (countTotalRemainMedia <= countRemainMedia) {
							message = isDataRemained ? "Some photos did not upload. We will keep trying."
									: "All photos uploaded successfully.";
						} else {
							// Multiplying by 1.0f makes the division float; integer division would
							// give 0 until the last item.
							float percent = countRemainMedia * 1.0f / countTotalRemainMedia * 100.0f;
							message = String.format("Photo upload in progress [%.0f", percent) + "% Completed].";
						}
						progressBarDialog.setMessage(message);
						progressBarDialog.setProgress(countRemainMedia);
					}
				});
			} else if (intent.getAction().equalsIgnoreCase("com.alrozo.reallife_exp.remainMediaDataCount")) {
				// The remaining count is reread from the database and only applied while the
				// dialog is on screen.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (progressBarDialog != null && progressBarDialog.isShowing()) {
							ArrayList<MediaData> mediaDataFromDB = AppController.getMediaDataServiceInstance()
									.getMediaDataFromDB();
							countTotalRemainMedia = mediaDataFromDB.size();
							progressBarDialog.setMax(countTotalRemainMedia);
						}
					}
				});
			}
		}
	};


	/**
	 * Must run after setContentView, because it looks up every view, and before listener(), which
	 * attaches handlers to those views. It also resets Index, SequenceID and backDetection and
	 * creates empty prompt, sequence and picture maps.
	 */
	private void Init()
	{
		Index = 0;
		SequenceID = 0;
		backDetection = false;

		// This Gson is used throughout to turn database rows (lists of string maps) into model
		// objects by serialising them and reading them back as model arrays.
		gson = new CustonGson().create();
		theDb = AppController.getsqliteDbInstance();
		notifManager =AppController.getNotifManagerInstance();
		notifManager.setContext(this);
		cd = new ConnectionDetector(this);
		// onCreate replaces this empty list with the prompt list from the intent.
		promptItems = new ArrayList();
		promptSequenceItems = new ArrayList();
		sequenceHelper = new HashMap();

		relativeLayoutQuestion = (RelativeLayout) findViewById(R.id.relativeLayout);
		relativeLayoutAnswer = (RelativeLayout) findViewById(R.id.relativeLayout2);

		okBtn = (Button) findViewById(R.id.nextQuestionB);
		skipB=(Button)findViewById(R.id.skipQuestionB);
		backB=(Button)findViewById(R.id.backQuestionB);
		rRFont= Typeface.createFromAsset(getAssets(), "Roboto regular.ttf");
		// The typeface created here is not stored; showAlertDialogWithoutTitle and the other
		// dialog methods create it again when they need it.
		Typeface.createFromAsset(getAssets(), "Roboto Slab regular.ttf");
		// The light slab font is applied to the free text field, the consent checkbox and the
		// consent name field.
		Typeface rSlabLightFont = Typeface.createFromAsset(getAssets(), "Roboto Slab light.ttf");

		freeTextEdTxt = (EditText) findViewById(R.id.textEntryEdTxt);
		freeTextEdTxt.setTypeface(rSlabLightFont);
		freeTextEdTxt.setHint("Write a message...");
		freeTextEdTxt.setImeOptions(EditorInfo.IME_ACTION_DONE);
		freeTextEdTxt.setRawInputType(InputType.TYPE_CLASS_TEXT);


		numericEdTxt = (EditText) findViewById(R.id.numericEdTxt);
		rangeSliderAnswer = (TextView) findViewById(R.id.ranger_slider_answerTxt);
		rangeSliderAnswer.setTypeface(rRFont);
		rangeSliderPer = (TextView) findViewById(R.id.rangPercentTxt);
		rangeSliderPer.setTypeface(rRFont);
		rangeSliderLowPrompt = (TextView) findViewById(R.id.ranger_slider_lowpromt);
		rangeSliderLowPrompt.setTypeface(rRFont);
		rangeSliderHighPrompt = (TextView) findViewById(R.id.ranger_slider_hignpromt);
		rangeSliderHighPrompt.setTypeface(rRFont);
		freeTextTxt = (WebView) findViewById(R.id.textEntryTxt);

		// The question WebView renders with a hardware layer and never reads from its cache, so
		// each question or page load is fetched again.
		WebSettings webSettings = freeTextTxt.getSettings();
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		freeTextTxt.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		freeTextTxt.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		ratingScaleAnswer = (FontFitTextView) findViewById(R.id.rating_scale_answerTxt);
		ratingScaleAnswer.setTypeface(rRFont);
		ratingScaleLowPrompt = (TextView) findViewById(R.id.raitng_scale_lowTxt);
		ratingScaleLowPrompt.setTypeface(rRFont);
		ratingScaleHighPrompt = (TextView) findViewById(R.id.rating_scale_highTxt);
		ratingScaleHighPrompt.setTypeface(rRFont);
		promptInstructionTxt = (TextView)findViewById(R.id.promptInstructionTxt);
		promptInstructionTxt.setTypeface(rRFont);
		scrollDownImgViewForMultiSelection = (ImageView)findViewById(R.id.scroll_down_imgV_M_S);
		scrollViewForMultiSelection = (ScrollView)findViewById(R.id.scrollViewMulti);

		scrollDownImgViewForMultiChoice = (ImageView)findViewById(R.id.scroll_down_imgV_Mu_Ch);
		scrollViewForMultiChoice = (ScrollView)findViewById(R.id.scrollViewForMultiChoice);


		rangeSliderSeekBar = (SeekBar) findViewById(R.id.rang_slider_seekBar);

		ratingScaleSeekBar = (SeekBar) findViewById(R.id.rating_scale_seekBar);
		optionGroup = (RadioGroup) findViewById(R.id.optionRadioMult);
		numberWheelPicker = (SignedNumberPicker) findViewById(R.id.number_wheel_numberPicker);
		timeDayDatePick = (DatePicker) findViewById(R.id.timeOfDayDatePic);
		timeDayTimePic = (TimePicker) findViewById(R.id.timeOfDayTimePic);
		amountTimePic = (TimePicker) findViewById(R.id.amount_time_timePicker);
		amountTimePic.setIs24HourView(true);
		amountOfTimeHourText = (TextView) findViewById(R.id.hourLeftText);
		amountOfTimeMinuteText = (TextView) findViewById(R.id.minuteRightText);
		picOptionalImView = (ImageView) findViewById(R.id.pic_option_ImageView);
		picOptionalImButton = (ImageButton) findViewById(R.id.pic_option_imageButton);
		rangeSliderAnswerLLayout = (LinearLayout) findViewById(R.id.ranger_slider_answerLL);
		rangeSliderYourAnswerLLayout = (LinearLayout) findViewById(R.id.rangeSliderYourAnswerLL);
		ratingScaleAnswerLLayout = (LinearLayout) findViewById(R.id.rating_scale_answerLL);
		ratingScaleYourAnswerLLayout = (LinearLayout) findViewById(R.id.rating_scale_your_answerLL);
		multiSelectionLinearLayout =(LinearLayout) findViewById(R.id.llForComboBox);
		consentCheckBox = (CheckBox) findViewById(R.id.consentCheckBox);
		consentCheckBox.setTypeface(rSlabLightFont);
		// Get the screen's density scale
		final float scale = getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		int lft = (int) (6 * scale + 0.5f);
		// Example: on a density 2.0 screen lft is (int)(6 * 2 + 0.5) = 12 pixels, added to the
		// checkbox's existing left padding.
		consentCheckBox.setPadding(lft+consentCheckBox.getPaddingLeft(),consentCheckBox.getPaddingTop(),
				consentCheckBox.getPaddingRight(),consentCheckBox.getPaddingBottom() );
		consentEditText = (EditText) findViewById(R.id.consentEditext);
		consentEditText.setTypeface(rSlabLightFont);

		picResponseImageView[0] =(ImageView) findViewById(R.id.picResponseimageView1);
		picResponseImageView[1] =(ImageView) findViewById(R.id.picResponseimageView2);
		picResponseImageView[2] =(ImageView) findViewById(R.id.picResponseimageView3);
		zoomOverlayimageView[0] =(ImageView) findViewById(R.id.zoomOverlayView1);
		zoomOverlayimageView[1] =(ImageView) findViewById(R.id.zoomOverlayView2);
		zoomOverlayimageView[2] =(ImageView) findViewById(R.id.zoomOverlayView3);

		prpFrameLayout[0] =(FrameLayout) findViewById(R.id.picResFrame1);
		prpFrameLayout[1] =(FrameLayout) findViewById(R.id.picResFrame2);
		prpFrameLayout[2] =(FrameLayout) findViewById(R.id.picResFrame3);
		// Shown by webPagePrompt while a page loads and hidden when the page finishes or a
		// question is rendered.
		progressBar = (ProgressBar)findViewById(R.id.loadingProgHelp);

		// The three picture maps start empty; picturePrompt and the save and reset methods fill
		// them per prompt.
		prpImageData=new HashMap();
		prpModelData = new HashMap();
		prpAllModelData = new HashMap();
	}


	/**
	 * Order matters: OK is disabled and every input cleared before the new prompt fills its
	 * widgets, so no value from the previous prompt carries over. Types -1, 9, 10 and 12 enable OK
	 * at once because they need no input, and any prompt with a non-empty stored result enables OK
	 * at the end so a revisited answer can be submitted unchanged.
	 */
	private void ShowPrompt(PromptItem promtItem) {
		// enableOrDisable_Ok_Skip_B also sets Skip and Back from the current prompt's
		// RequireResponse and BackDisabled values.
		enableOrDisable_Ok_Skip_B(0);
		clearDataOfAllEntryOfLayout();
		startTime = Utils.getCurrentTimestampInMillis(); //captured start time
		//make working layout visible

		findViewById(R.id.mainPartID).setVisibility(View.VISIBLE);
		// 12 is the web page prompt, 9 the text prompt without response: question area takes the whole space
		if(promtItem.getPromptType() != 12 && promtItem.getPromptType() != 9) {
			// Question and answer areas share the screen 0.8 to 1.2; for web page and text-only
			// prompts below, the question area takes all of it (2 to 0).
			LinearLayout.LayoutParams queParams = (LinearLayout.LayoutParams) relativeLayoutQuestion.getLayoutParams();
			queParams.weight = 0.8f;
			relativeLayoutQuestion.setLayoutParams(queParams);

			LinearLayout.LayoutParams ansParams = (LinearLayout.LayoutParams) relativeLayoutAnswer.getLayoutParams();
			ansParams.weight = 1.2f;
			relativeLayoutAnswer.setLayoutParams(ansParams);
		}else{
			// consentPrompt sets its own weights later, overriding these.
			LinearLayout.LayoutParams queParams = (LinearLayout.LayoutParams) relativeLayoutQuestion.getLayoutParams();
			queParams.weight = 2f;
			relativeLayoutQuestion.setLayoutParams(queParams);

			LinearLayout.LayoutParams ansParams = (LinearLayout.LayoutParams) relativeLayoutAnswer.getLayoutParams();
			ansParams.weight = 0f;
			relativeLayoutAnswer.setLayoutParams(ansParams);
		}

		// A web page prompt uses the question WebView for the page itself, so no question text is
		// loaded; invalidateOptionsMenu rebuilds the menu so the reload item follows isWebView.
		if(promtItem.getPromptType() != 12) {
			isWebView = false;
			invalidateOptionsMenu();
			setPromptQuestion(promtItem.getPromptText());
		}else{
			isWebView = true;
			invalidateOptionsMenu();
		}

		// layoutHideOrShow has no branch for -1, so layout visibility is left as it was and only
		// OK is enabled.
		if(promtItem.getPromptType() == -1) {
			layoutHideOrShow(promtItem.getPromptType(), 1);
			enableOrDisable_Ok_Skip_B(1);
		}
		else if(promtItem.getPromptType() == 1) {
			layoutHideOrShow(promtItem.getPromptType(), 1);
			rangeSliderPrompt(promtItem);
		}
		else if(promtItem.getPromptType() == 2) {
			layoutHideOrShow(promtItem.getPromptType(), 1);
			textEntryPrompt(promtItem);
		}
		else if(promtItem.getPromptType() == 3) {
			layoutHideOrShow(promtItem.getPromptType(), 1);
			numericEntryPrompt(promtItem);
		}
		else if(promtItem.getPromptType() == 4) {
			layoutHideOrShow(promtItem.getPromptType(), 1);
			multiChoicePrompt(promtItem);
		}
		else if(promtItem.getPromptType() == 5) {
			layoutHideOrShow(promtItem.getPromptType(), 1);
			numberWheelPrompt(promtItem);
		}
		else if(promtItem.getPromptType() == 6) {
			layoutHideOrShow(promtItem.getPromptType(), 1);
			timeOfDayPrompt(promtItem);
		}
		else if(promtItem.getPromptType() == 7) {
			layoutHideOrShow(promtItem.getPromptType(), 1);
			amountOfTimePrompt(promtItem);
		}
		else if(promtItem.getPromptType() == 8) {
			layoutHideOrShow(promtItem.getPromptType(), 1);
			ratingScalePrompt(promtItem);
		}
		else if(promtItem.getPromptType() == 9) {
			layoutHideOrShow(promtItem.getPromptType(), 1);
			textNoResponsePrompt(promtItem);
			enableOrDisable_Ok_Skip_B(1);
		}
		else if(promtItem.getPromptType() == 10) {
			layoutHideOrShow(promtItem.getPromptType(), 1);
			picOptionalTxtPrompt(promtItem);
			enableOrDisable_Ok_Skip_B(1);
		}
		else if(promtItem.getPromptType() == 12) {
			layoutHideOrShow(promtItem.getPromptType(),1);
			webPagePrompt(promtItem);
			enableOrDisable_Ok_Skip_B(1);
		}
		else if(promtItem.getPromptType() == 13) {
			layoutHideOrShow(promtItem.getPromptType(),1);
			multiSelectionPrompt(promtItem);
		}
		else if(promtItem.getPromptType() == 14) {
			layoutHideOrShow(promtItem.getPromptType(),1);
			consentPrompt(promtItem);
		}
		else if(promtItem.getPromptType() == 15) {
			layoutHideOrShow(promtItem.getPromptType(),1);
			picturePrompt(promtItem);
		}
		else{
			// Any unlisted prompt type shows nothing new and keeps OK disabled unless a stored
			// result exists.
			clearDataOfAllEntryOfLayout();
		}
		// A stored answer enables OK after the type-specific setup, overriding any disabling done
		// above.
		if(promtItem.getResultVal()!=null  && !promtItem.getResultVal().equals("")){
			okBtn.setEnabled(true);
		}

	}


	/**
	 * Steps Index back by one and shows that prompt again; at the first prompt the result would be
	 * -1, so the screen is left through gotoFrontPage instead.
	 */
	private void actionBackButton(){
		int result = Index-1;
		if (result >-1) {
			Index = result;
			// Returning to a multiple-choice or rating prompt sets backDetection; checking a radio
			// option clears it again.
			if(promptItems.get(Index).getPromptType() == 4 ||promptItems.get(Index).getPromptType() == 8){
				backDetection=true;
			}
			if (Index >-1) {
				// updatePromptStatus runs with the prompt being returned to, so Blok progress
				// follows the prompt now on screen.
				updatePromptStatus(promptItems.get(Index),Index, promptItems.size());
				ShowPrompt(promptItems.get(Index));
			}
		} else {
			//run Frontpage Activity
			gotoFrontPage();
		}

	}

	/**
	 * Skipping a choice prompt (types 4, 8, 13) first removes the branch prompts its earlier
	 * answer inserted, so skipped answers leave no branches behind. Before the last prompt, the
	 * skipped prompt is saved with an empty, skipped Response row and the next prompt is shown; on
	 * the last prompt, the same save runs in AsyncTaskForLastPromptDealy, which then offers to
	 * finish.
	 */
	private void actionSkipButton(){

		if(promptItems.get(Index).getPromptType() == 4 || promptItems.get(Index).getPromptType() == 8 || promptItems.get(Index).getPromptType() == 13){
			removeExtraPromptIfChangedOption(String.valueOf(promptItems.get(Index).getPromptID()));
		}
		updatePromptStatus(promptItems.get(Index),Index, promptItems.size());

		if(Index +1 < promptItems.size()) {
			Index++;
			// The result is cleared before saving because insertDataResposeTable converts stored
			// indexes of types 1, 4, 8 and 13 into values, and an empty result skips that lookup.
			promptItems.get(Index-1).setResultVal("");
			insertDataResposeTable(promptItems.get(Index-1), true,Index-1);
			// A skipped picture prompt deletes its images and leaves blank media rows linked to
			// the response.
			if(promptItems.get(Index-1).getPromptType() == 15) {
				resetPRPData(promptItems.get(Index - 1));
			}
			ShowPrompt(promptItems.get(Index));

		} else {
			// Index is not advanced here; the task saves promptItems.get(Index) as skipped.
			new AsyncTaskForLastPromptDealy(true).execute();
		}
	}

  /**
   * promptIDs is a comma-separated ID list. The join follows Response to ResponseMediaXRef to
   * MediaData for picture responses (type 15) of this session instance, download, NIS instance and
   * user; every matching image file is deleted, then the link and media rows of those IDs.
   */
  private void checkAndDeleteBranchMediaResponseWithPromptID(String promptIDs) {
    // Columns are selected with the "M." prefix but returned under their plain names, so the rows
    // convert straight into MediaData.
    String[] MediaDataColumns = new String[DbConfig.MediaDataName.length];
    for (int i = 0; i < MediaDataColumns.length; i++) {
      MediaDataColumns[i] = "M." + DbConfig.MediaDataName[i];
    }
    String whereStr = "WHERE R.PromptID in (" + promptIDs + ") AND R.PromptType = "
        + 15 + " and R.SessionInstanceNo = " + sessionInstanceCount + " and R.DownloadNo = " + pakInfo.getDownloadNo() + " and R.NISInstanceNo = " + nisInstanceNo + " and R.UserID = " + pakInfo.getUserID();
    ArrayList<HashMap<String, String>> mediaDataList = theDb.selectColumnsWithDiffColumnName("Response as R INNER JOIN ResponseMediaXRef as RMX on (R.ResponseID = RMX.ResponseID) INNER JOIN MediaData as M on (RMX.MediaID = M.MediaID)", MediaDataColumns, DbConfig.MediaDataName, whereStr, "", "");

    if (mediaDataList.size() > 0) {
      String mediaIDs = "";
      // Gson round trip: the list of string maps becomes JSON and is read back as a MediaData
      // array.
      MediaData[] mediaData = gson.fromJson(gson.toJson(mediaDataList), MediaData[].class);
      List<MediaData> mediaDataListConverted = Arrays.asList(mediaData);
      boolean first = true;
      for (int index = 0; index < mediaDataListConverted.size(); index++) {
        MediaData data = mediaDataListConverted.get(index);
        // Builds the ID list without a leading comma; media IDs 7 and 9 give "7,9".
        if (first) {
          mediaIDs += data.getMediaID() + "";
          first = false;
        } else {
          mediaIDs += "," + data.getMediaID();
        }
        deleteImageFromFile(data.getMediaPath());
      }
      deleteMediaTableDataWithMediaIDs(mediaIDs);
    }
  }


  /**
   * Deletes the file of the given slot in prpModelData; File.delete only returns false when the
   * file is missing, and the result is ignored.
   */
  private void deleteImageFromFile(int index) {
    MediaData data = (MediaData) prpModelData.get(index);
    File fdelete = new File(data.getMediaPath());
    fdelete.delete();
  }

  private void deleteImageFromFile(String imagePath) {
    File fdelete = new File(imagePath);
    fdelete.delete();
  }

  private void deleteMediaTableDataWithMediaIDs(String mediaIDs) {
    // Nothing is deleted when the list is empty, so no "in ()" clause is run.
    if (mediaIDs != null && !mediaIDs.isEmpty()) {
      theDb.deleteRecordFromTable("ResponseMediaXRef", " WHERE MediaID in (" + mediaIDs + ")");
      theDb.deleteRecordFromTable("MediaData", " WHERE MediaID in (" + mediaIDs + ")");
    }
  }

  /**
   * Converts the prompt's stored result into the value saved for its type, adds location, lapse
   * and device details, and writes one Response row. The ResponseID is looked up by prompt,
   * session instance, download, NIS instance and user, so saving the same prompt again replaces
   * its row; when none exists the subquery gives NULL and a new row is inserted. Finally the
   * trigger sessions for this response are refreshed.
   */
  private void insertDataResposeTable(PromptItem promptItem, boolean isSkipped, int index) {
    String[] responseTableColumns = new String[DbConfig.ResponseName.length - 1];
    int tableIndex = 0;
    for (int i = tableIndex; i < responseTableColumns.length; i++) {
      responseTableColumns[i] = DbConfig.ResponseName[i + 1];
    }
    String GPSLatitude = "";
    String GPSLongitude = "";

    // Coordinates are stored only when the pak allows location (DisableLocation 0) and a last
    // known fix exists; otherwise both stay empty strings.
    Location currentLocation = getMyLocation();
    if (pakInfo.getDisableLocation() == 0 && currentLocation != null) {
      GPSLatitude = String.valueOf(currentLocation.getLatitude());
      GPSLongitude = String.valueOf(currentLocation.getLongitude());
    }

    ResponseItem ri = new ResponseItem();
    ri.setPromptID(promptItem.getPromptID());

    // Calendar.set leaves the seconds and milliseconds of the current time in place; dividing by
    // 1000 turns the chosen moment into Unix seconds.
    if (promptItem.getPromptType() == 6) {
      //timeDayDatePick
      Calendar calendar = Calendar.getInstance();
      calendar.set(timeDayDatePick.getYear(), timeDayDatePick.getMonth(),
          timeDayDatePick.getDayOfMonth(), timeDayTimePic.getCurrentHour(),
          timeDayTimePic.getCurrentMinute());
      ri.setResponseValue(String.valueOf(calendar.getTimeInMillis() / 1000L));
    } else if (promptItem.getPromptType() == 7) {
      //amountTimePic
      int hourToSeconds = amountTimePic.getCurrentHour() * 60 * 60;
      int minuteToSeconds = amountTimePic.getCurrentMinute() * 60;
      // Amount of time is saved as total seconds; 1 hour 30 minutes gives 3600 + 1800 = 5400.
      int seconds = hourToSeconds + minuteToSeconds;
      ri.setResponseValue(String.valueOf(seconds));
    }
    else if (promptItem.getPromptType() == 4) {
      // For multiple choice and rating scale the result is an index into optionItems and the saved
      // value is that option's OptionID; result "2" saves optionItems.get(2).getOptionID().
      if (promptItem.getResultVal().equals("")) {
        ri.setResponseValue("");
      } else {
        int optionId = optionItems.get(Integer.parseInt(promptItem.getResultVal())).getOptionID();
        ri.setResponseValue(String.valueOf(optionId));
      }
    } else if (promptItem.getPromptType() == 8) {
      if (promptItem.getResultVal().equals("")) {
        ri.setResponseValue("");
      } else {
        int optionId = optionItems.get(Integer.parseInt(promptItem.getResultVal())).getOptionID();
        ri.setResponseValue(String.valueOf(optionId));
      }
    } else if (promptItem.getPromptType() == 1) {

      // The slider result is stored as an offset from RangeLoVal and saved as the real value;
      // RangeLoVal 10 and result "5" save "15".
      if (promptItem.getResultVal().equals("")) {
        ri.setResponseValue("");
      } else {
        ri.setResponseValue(String.valueOf(Integer.parseInt(promptItem.getResultVal())+promptItem.getRangeLoVal()));
      }
    } else if (promptItem.getPromptType() == 13) {

      if (promptItem.getResultVal().equals("")) {
        ri.setResponseValue("");
      } else {
        // Result "0,2," splits into "0" and "2" because split drops the trailing empty part, and
        // the option IDs at those indexes are joined with commas, such as "11,13".
        String[] parts= promptItem.getResultVal().split(",");
        String optionIDs="";
        for (int partIndex = 0; partIndex < parts.length; partIndex++) {
          optionIDs += optionItemsForMulSel.get(Integer.parseInt(parts[partIndex])).getOptionID();
          if (partIndex != parts.length - 1) {
            optionIDs += ",";
          }
        }
        ri.setResponseValue(optionIDs);
      }
    }
    else {
      // Other types (free text, numeric, number wheel, web page, consent and others) save their
      // result text as it is.
      ri.setResponseValue(promptItem.getResultVal());
    }

    // The lapse from earlier visits to this prompt is read back so the total grows across visits;
    // the result map is read with the same string that was passed as the column.
    String selectColumns[] = {"ResponseLapse as PreviousResponseLapse"};
    String wherePreviousLapseClause = String.format(" Where PromptID = " + "%d" + " and SessionInstanceNo = " + "%d" + " and DownloadNo = " + "%d"
        + " and NISInstanceNo = " + "%d" + " and UserID = " + "%d",
        promptItem.getPromptID(), sessionInstanceCount, pakInfo.getDownloadNo(),
        nisInstanceNo, pakInfo.getUserID());
    ArrayList<HashMap<String, String>> previousResponseItemList = theDb.selectColumns("Response", selectColumns, wherePreviousLapseClause, "", "");

    long previousResponceLapse = 0;
    if (previousResponseItemList.size() > 0) {
      if (previousResponseItemList.get(0).get("ResponseLapse as PreviousResponseLapse") != null) {
        previousResponceLapse = Integer.parseInt(previousResponseItemList.get(0).get("ResponseLapse as PreviousResponseLapse"));
      }
    }

    // Example: 4000 ms stored from the first visit plus 2500 ms on this visit saves a lapse of
    // 6500 ms.
    ri.setResponseLapse(previousResponceLapse + (Utils.getCurrentTimestampInMillis() - startTime));
    ri.setGPSLatitude(GPSLatitude);
    ri.setGPSLongitude(GPSLongitude);
    ri.setServerResponseID(-1);
    ri.setPakID(promptItem.getPakID());
    ri.setSessionDefID(promptItem.getSessionDefID());
    ri.setSessDefType(String.valueOf(promptItem.getSessDefType()));
    ri.setPromptType(String.valueOf(promptItem.getPromptType()));
    ri.setSessionInstanceNo(sessionInstanceCount);
    ri.setDownloadNo(pakInfo.getDownloadNo());
    ri.setPromptOrder(index + 1);
    ri.setNISInstanceNo(nisInstanceNo);
    // A skip overrides any value computed above with an empty value and the skipped flag.
    if (isSkipped) {
      ri.setResponseValue("");
      ri.setIsSkipped(1);
    }
    ri.setUserID(pakInfo.getUserID());
    ri.setAppVersion(DeviceInfoUtils.getAppVersion(PromptViewActivity.this));
    ri.setOSVersion(Utils.getOSVersion());
    ri.setGMTOffset(Utils.getGMTTime());
    ri.setTimeStamp(Utils.getCurrentTimestampInMillis());

    // Single quotes are doubled so the value can sit inside a SQL string literal; "it's" becomes
    // "it''s".
    String replacedString = ri.getResponseValue();
    replacedString = replacedString.replaceAll("'", "''");

    // numeric answers are stored with a dot as decimal separator
    if (Utils.checkInteger(ri.getPromptType()) == 3) {
      // Example: "12,25" is saved as "12.25".
      String restrainText = replacedString;
      replacedString = restrainText.replaceAll(",", ".");
    }

    String updateQuery = "insert or replace into Response (ResponseID, PromptID, PromptType"
        + ", ResponseValue, TimeStamp, ResponseLapse"
        + ", GPSLatitude, GPSLongitude"
        + ", PakID, SessionDefID, SessDefType"
        + ", SessionInstanceNo, isSkipped"
        + ", DownloadNo, PromptOrder"
        + ", NISInstanceNo, UserID"
        + ", AppVersion, OSVersion, GMTOffset"
        + ") values (" + "(select ResponseID from Response where PromptID"
        + " = " + ri.getPromptID() + " and SessionInstanceNo = " + ri.getSessionInstanceNo() + " and "
        + "DownloadNo = " + ri.getDownloadNo()
        + " and NISInstanceNo = " + ri.getNISInstanceNo() + " and UserID = " + ri.getUserID() + ")" + "," + ri.getPromptID() + ", " + "'"
        + ri.getPromptType() + "'" + ", " + "'" + replacedString + "'" + ", "
        + ri.getTimeStamp() + ", " + ri.getResponseLapse() + ", " + "'" + ri.getGPSLatitude() + "'" + ", "
        + "'" + ri.getGPSLongitude() + "'" + ", " + ri.getPakID() + ", " + ri.getSessionDefID()
        + ", " + "'" + ri.getSessDefType() + "'" + ", " + ri.getSessionInstanceNo() + ", " + ri.getIsSkipped() + ", " + ri.getDownloadNo()
        + ", " + ri.getPromptOrder() + ", " + ri.getNISInstanceNo() + ", " + ri.getUserID() + ", " + "'" + ri.getAppVersion() + "'" + ", "
        + "'" + ri.getOSVersion() + "'" + ", " + ri.getGMTOffset() + ")";
    theDb.executeQuery(updateQuery);

    // The timestamp in seconds is passed as the session instance ID; a skip removes any trigger
    // rows pending for this prompt.
    populateTriggerSessions(promptItem, ri, (int) (ri.getTimeStamp() / 1000), isSkipped);
  }

  /**
   * Writes one MediaData row per slot from 0 to count - 1. A slot with a MediaID replaces its own
   * row; a slot without one inserts a new row and then takes MAX(MediaID) from the table as its
   * ID, so the link table can refer to it.
   */
  private void insertDataToModelDataTable(int count) {
    for (int i = 0; i < count; i++) {
      MediaData mediaData = (MediaData) prpModelData.get(i);
      String query = "insert or replace into MediaData ";
      if (mediaData != null && mediaData.getMediaID() != 0) {
        query += "(MediaID, MediaType, MediaPath, MediaName, MediaExtension, MediaCreateDate, MediaImportDate, MediaSource, MediaNo, ServerResponseID) values (" + mediaData.getMediaID() + ", " + "'";
      } else {
        query += "(MediaType, MediaPath, MediaName, MediaExtension, MediaCreateDate, MediaImportDate, MediaSource, MediaNo, ServerResponseID) values (" + "'";
      }
      query += sqlText(mediaData.getMediaType()) + "'" + ", " + "'"
          + sqlText(mediaData.getMediaPath()) + "'" + ", " + "'" + sqlText(mediaData.getMediaName())
          + "'" + ", " + "'" + sqlText(mediaData.getMediaExtension()) + "'"
          + ", " + mediaData.getMediaCreateDate() + ", " + mediaData.getMediaImportDate()
          + ", " + "'" + sqlText(mediaData.getMediaSource()) + "'" + ", " + mediaData.getMediaNo()
          + ", " + mediaData.getServerResponseID() + ")";
      theDb.executeQuery(query);
      if (mediaData != null && mediaData.getMediaID() == 0) {
        String[] selectColumns = new String[1];
        selectColumns[0] = "MAX(MediaID)";
        ArrayList<HashMap<String, String>> selectData = theDb.selectColumns("MediaData", selectColumns, "", "", "");
        String MAX_RESPONSE_ID_COLUMN = selectData.get(0).get("MAX(MediaID)");

        mediaData.setMediaID(Integer.parseInt(MAX_RESPONSE_ID_COLUMN));
      }
    }
  }

  /**
   * String.valueOf turns null into "null", and single quotes are doubled for use inside a SQL
   * literal.
   */
  private static String sqlText(Object value) {
    return String.valueOf(value).replace("'", "''");
  }

  /**
   * Links the first count slots of prpModelData to the largest ResponseID stored for this prompt
   * ID; with ResponseID 42 and media 5 and 6 the values list is "(42, 5), (42, 6)".
   */
  private void insertDataToResponseMediaXRefTable(int promtID, int count) {
    int MAX_RESPONSE_ID = -1;

    String selectColumns[] = {"MAX(ResponseID)"};
    String whereClause = " Where promptID" + " = " + promtID;

    ArrayList<HashMap<String, String>> responseArrayList = theDb.selectColumns("Response", selectColumns, whereClause, "", "");
    String maxResponseIdValue = responseArrayList.get(0).get("MAX(ResponseID)");

    if (responseArrayList.size() > 0) {
      MAX_RESPONSE_ID = Integer.parseInt(maxResponseIdValue);
    }

    if (MAX_RESPONSE_ID > -1 && prpModelData.size() > 0) {
      String query = "";
      //(ResponseID, MediaID)
      for (int i = 0; i < count; i++) {
        // Each slot must already hold a MediaID, which insertDataToModelDataTable or
        // resetDataFromMediaTable assign before this runs.
        query += "(" + MAX_RESPONSE_ID + ", " + ((MediaData) prpModelData.get(i)).getMediaID() + ")";
        if (i != count - 1) {
          query += ", ";
        }
      }

      Log.e("jordan", "insertDataToResponseMediaXRefTable: ResponseMediaXRef (ResponseID, MediaID) : " + query);
      String updateQuery = "insert or replace into ResponseMediaXRef (ResponseID, "
          + "MediaID) values " + query;
      theDb.executeQuery(updateQuery);
    }
  }

  /**
   * Reads the current widgets into the result string of the prompt at Index; this string is what
   * ShowPrompt restores and what insertDataResposeTable converts. Multi-selection results are
   * built in the OK listener, and picture results are set by picturePrompt.
   */
  private void insertResultVal() {
    String result;
    if (promptItems.get(Index).getPromptType() == 1) {
      // Slider results are kept as offsets from RangeLoVal; with RangeLoVal -5 and the answer text
      // "3", the stored result is "8".
      promptItems.get(Index).setResultVal(String.valueOf(Integer.parseInt(rangeSliderAnswer.getText().toString())-promptItems.get(Index).getRangeLoVal()));
    } else if (promptItems.get(Index).getPromptType() == 2) {
      promptItems.get(Index).setResultVal(freeTextEdTxt.getText().toString());
    } else if (promptItems.get(Index).getPromptType() == 3) {
      result = numericEdTxt.getText().toString();
      promptItems.get(Index).setResultVal(result);
    } else if (promptItems.get(Index).getPromptType() == 4) {
      // resultPos stays -1 until a radio option is checked, so an untouched multiple-choice prompt
      // stores an empty result.
      if (resultPos == -1) {
        promptItems.get(Index).setResultVal("");
      } else {
        promptItems.get(Index).setResultVal(String.valueOf(pos));
      }
    } else if (promptItems.get(Index).getPromptType() == 6) {
      // Format is "month:day:year:hour:minute" with the month zero-based as DatePicker reports it;
      // timeOfDayPrompt splits it in the same order.
      result = timeDayDatePick.getMonth() + ":" + timeDayDatePick.getDayOfMonth()
          + ":" + timeDayDatePick.getYear();
      result = result + ":" + timeDayTimePic.getCurrentHour() + ":" + timeDayTimePic.getCurrentMinute();
      promptItems.get(Index).setResultVal(result);
    } else if (promptItems.get(Index).getPromptType() == 5) {
      int value = numberWheelPicker.getRealValue();
      promptItems.get(Index).setResultVal(String.valueOf(value));
    } else if (promptItems.get(Index).getPromptType() == 7) {
      result = amountTimePic.getCurrentHour() + ":" + amountTimePic.getCurrentMinute();
      promptItems.get(Index).setResultVal(result);
    } else if (promptItems.get(Index).getPromptType() == 8) {
      // The rating answer is matched back to an option index by comparing the shown caption with
      // each option caption.
      boolean isValueMatch = false;
      for (int index2 = 0; index2 < optionItems.size(); index2++) {
        if (ratingScaleAnswer.getText().toString().equals(optionItems.get(index2).getCaption())) {
          isValueMatch = true;
          promptItems.get(Index).setResultVal(String.valueOf(index2));
          break;
        }
      }

      // no caption matched: the stored index is one past the last option
      if (!isValueMatch) {
        promptItems.get(Index).setResultVal(String.valueOf(optionItems.size()));
      }
    } else if (promptItems.get(Index).getPromptType() == 9 || promptItems.get(Index).getPromptType() == 10) {
      // these prompt types keep their result value as it is
    } else if (promptItems.get(Index).getPromptType() == 12) {
      // Web page prompts store "1" when the page loaded while online, else "0".
      promptItems.get(Index).setResultVal(String.valueOf(isWebPagePromptLoad));
    } else if (promptItems.get(Index).getPromptType() == 14) {
      // Consent prompts store the typed participant name only when the consent asks for one.
      if (consentHashMap.get(promptItems.get(Index).getPromptID()).getRequestParticipantName() == 1) {
        promptItems.get(Index).setResultVal(consentEditText.getText().toString());
      } else {
        promptItems.get(Index).setResultVal("");
      }
    }
  }

  /**
   * True when at least one Start-Up consent response (type 14) exists for this pak and download.
   */
  private boolean isConsentAnswered() {
    String isConsentAnswered = " Where PromptType = " + 14 + " and "
        + "PakID = " + pakInfo.getPakID() + " and "
        + "DownloadNo = " + pakInfo.getDownloadNo() + " and "
        + "SessDefType = " + "'"
        + "Start-Up" + "'";
    int responseRowCount = theDb.getRowCount("Response", "count(ResponseID)", isConsentAnswered);
    if (responseRowCount > 0) {
      return true;
    } else {
      return false;
    }
  }

    /**
     * Wires every widget listener; onCreate calls it once, after the first prompt is shown.
     */
    private void listener() {

        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Blok progress is recorded for the current prompt before its answer is processed.
                updatePromptStatus(promptItems.get(Index), Index, promptItems.size() );

                //If Prompt is Consent Prompt then Upadte consent Flag
                if(promptItems.get(Index).getPromptType() == 14)
                {
                    ConsentItem consentItem = consentHashMap.get(promptItems.get(Index).getPromptID());
                    consentItem.setAgreed(true);
                    consentHashMap.put(promptItems.get(Index).getPromptID(), consentItem);
                }

                // For a multiple-choice answer, the previous result is read before insertResultVal
                // overwrites it, and branches are rebuilt only when the chosen index changed, so
                // pressing OK again on the same answer keeps the branch prompts already inserted.
                if (promptItems.get(Index).getPromptType() == 4) {

                    // Branch prompts are inserted starting right after the current prompt.
                    SequenceID = Index;

                    String currOpAsString = String.valueOf(pos);
                    String PreviousVal = promptItems.get(Index).getResultVal();

                    // update results table row with result val
                    insertResultVal();

                    if(!PreviousVal.equals(currOpAsString))
                    {
                        removeExtraPromptIfChangedOption(String.valueOf(promptItems.get(Index).getPromptID()));
                        InsertDataIntoTableForMultiChoice();
                    }
                }
                else if(promptItems.get(Index).getPromptType() == 8)
                {
                    // Rating scale answers follow the same rule, with pos set by the seek bar.
                    SequenceID = Index;
                    String currOpAsString = String.valueOf(pos);
                    String PreviousVal = promptItems.get(Index).getResultVal();

                    insertResultVal();
                    if(!PreviousVal.equals(currOpAsString)) {
                    removeExtraPromptIfChangedOption(String.valueOf(promptItems.get(Index).getPromptID()));
                    InsertDataIntoTableForMultiChoice();
                    }
                }
                else if(promptItems.get(Index).getPromptType() == 13)
                {
                    // Checked boxes give both the option IDs for branch lookup and a result such
                    // as "0,2," listing their indexes with a trailing comma; an unchanged
                    // selection keeps its branches.
                    SequenceID = Index;
                    int i=0;
                    ArrayList multiSelectionoptionIds = new ArrayList();
                    String resultValStr = "";
                    while(i < checkBoxes.length)
                    {
                        if(checkBoxes[i].isChecked())
                        {
                            multiSelectionoptionIds.add(optionItemsForMulSel.get(i).getOptionID());
                            resultValStr = resultValStr + i + ",";
                        }
                        i++;
                    }

                    String PreviousVal = promptItems.get(Index).getResultVal();
                    promptItems.get(Index).setResultVal(resultValStr);

                    if(!PreviousVal.equals(resultValStr)) {
                        removeExtraPromptIfChangedOption(String.valueOf(promptItems.get(Index).getPromptID()));
                        InsertDataIntoTableForMultiSelectionPrompt(multiSelectionoptionIds);
                    }
                }
                else
                    insertResultVal();

                // Branches are already inserted at this point, so the prompt shown next is the
                // first branch when there is one. SequenceID and Index advance together, and the
                // prompt just answered is saved with PromptOrder Index; picture prompts also save
                // their images.
                if(Index + 1 < promptItems.size()) {
                    SequenceID =++Index;
                    insertDataResposeTable(promptItems.get(Index - 1), false, Index-1);

                    if(promptItems.get(Index-1).getPromptType()== 15){
                        savePRPData(promptItems.get(Index-1));
                    }
                    ShowPrompt(promptItems.get(Index));
                }else{
                    // On the last prompt the answer is saved in the background task, which then
                    // shows the finish dialog.
                    new AsyncTaskForLastPromptDealy(false).execute();
                }

            }
        });

        skipB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Skipping is immediate when there is no answer or the prompt type needs none (9,
                // 10, 12); otherwise a dialog warns that the answer will be deleted.
                if( (promptItems.get(Index).getResultVal().isEmpty()) || (promptItems.get(Index).getPromptType() == 9) || (promptItems.get(Index).getPromptType() == 12)||(promptItems.get(Index).getPromptType() == 10)) {
                    actionSkipButton();
                }else{
                    showSkipButtonDialog(PromptViewActivity.this,"Caution",
                            "Using Skip will delete your response. To keep your response select Cancel and then OK.", false);
                }
            }
        });

        backB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // On a picture prompt whose slot paths differ from the stored ones, going back
                // asks first; the dialog's Back button calls actionBackButton.
                if(promptItems.get(Index).getPromptType()== 15 ){
                    if(isPRPPromptImageDataChanged(promptItems.get(Index))) {
                        showPromptBackButtonDialog(PromptViewActivity.this, "Caution",
                                "Going back will delete your response. To keep your response, select Cancel and then OK", false);
                    }else{
                        actionBackButton();
                    }

                }else{
                    actionBackButton();
                }
            }

        });

        freeTextEdTxt.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                String inputStr = s.toString();

                // Text made only of whitespace keeps OK disabled.
                if (inputStr != null && !inputStr.isEmpty() && !inputStr.trim().isEmpty()) {
                    enableOrDisable_Ok_Skip_B(1);
                } else {
                    enableOrDisable_Ok_Skip_B(0);
                }

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });

        optionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // pos becomes the index of the checked button among the group's children, and
                // resultPos 0 marks the prompt as answered.
                pos = optionGroup.indexOfChild(findViewById(checkedId));
                resultPos = 0;
                if(backDetection)
                    backDetection =false;
                enableOrDisable_Ok_Skip_B(1);
            }
        });


        // Range slider handler: touching shows the answer area and resets the maximum, moving
        // snaps the thumb to the interval and shows the real value, and releasing enables OK.
        rangeSliderSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            int progress = 1;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                enableOrDisable_Ok_Skip_B(1);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                rangeSliderYourAnswerLLayout.setVisibility(View.INVISIBLE);
                rangeSliderAnswerLLayout.setVisibility(View.VISIBLE);
                // The maximum becomes RangeHiVal - RangeLoVal, replacing the rounded-up maximum
                // rangeSliderPrompt uses for an unanswered prompt.
                rangeSliderSeekBar.setMax(promptItems.get(Index).getRangeHiVal() - promptItems.get(Index).getRangeLoVal());
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser)
            {
                // An interval of 0 would divide by zero below, so it is treated as 1.
                if(stepSizeRangeSlider == 0) {
                    stepSizeRangeSlider = 1;
                }
                progress = progressValue;
                // progress / stepSizeRangeSlider is integer division, so the value is floored to a
                // multiple of the step; with step 5, progress 13 gives 13 / 5 = 2, then 2 * 5 =
                // 10, and with RangeLoVal 1 the answer shows 11.
                progress = Math.round(progress/stepSizeRangeSlider);
                progress = progress*stepSizeRangeSlider;
                // The thumb is moved to the snapped position before the answer text is updated.
                seekBar.setProgress(progress);
                int progressValueRS = progress;

                progressValueRS = progressValueRS + promptItems.get(Index).getRangeLoVal();
                rangeSliderAnswer.setText(String.valueOf(progressValueRS));
            }
        });


        // Rating scale handler: the seek bar position is an index into optionItems, and the
        // matching caption is shown as the answer.
        ratingScaleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            int progress = 0;
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                enableOrDisable_Ok_Skip_B(1);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                ratingScaleYourAnswerLLayout.setVisibility(View.INVISIBLE);
                ratingScaleAnswerLLayout.setVisibility(View.VISIBLE);
                // The maximum becomes the last option index, replacing the maximum
                // ratingScalePrompt sets for an unanswered prompt.
                ratingScaleSeekBar.setMax(optionItems.size()-1);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser)
            {
                progress = progressValue;

                int length = optionItems.size();
                // ratingScalePrompt can set the maximum to the option count, one past the last
                // index; for 4 options the maximum is 4, and progress 4 is clamped to 3 here
                // before the caption lookup.
                if(progressValue >= length)
                {
                    progressValue = optionItems.size()-1;
                    progress = progressValue;

                }

                seekBar.setProgress(progressValue);
                progress = progressValue;
                // pos follows the thumb so the OK listener can compare it with the stored answer.
                pos = progressValue;

                ratingScaleAnswer.setTextSize(16f);

                ratingScaleAnswer.setText(optionItems.get(progressValue).getCaption().toString());
            }
        });

        // Shows the prompt's picture full screen: the displayed bitmap is compressed to JPEG at
        // quality 100 and handed over through the static
        // PopUpImageViewForPRPActivity.jpegByteArray field, not through the intent.
        picOptionalImButton.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View arg0) {
                enableOrDisable_Ok_Skip_B(1);
                Intent intent = new Intent(PromptViewActivity.this, PopUpImageViewForPRPActivity.class);
                intent.putExtra("PromptType", 10);
                byte[] jpegByteArray = new byte[0];
                Bitmap photoBitmap;

                photoBitmap = ((BitmapDrawable) (picOptionalImView.getDrawable())).getBitmap();
                if(photoBitmap != null){
                    ByteArrayOutputStream jpegByteArrayOutputStream = new ByteArrayOutputStream();
                    photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpegByteArrayOutputStream);
                    jpegByteArray = jpegByteArrayOutputStream.toByteArray();
                }

                PopUpImageViewForPRPActivity.jpegByteArray = jpegByteArray;
                startActivity(intent);
            }
        });


        // init is used here only to attach timeDayDateChangedListener while keeping the date
        // shown; timeOfDayPrompt passes the same listener each time it reinitialises the picker.
        timeDayDatePick.init(timeDayDatePick.getYear(), timeDayDatePick.getMonth(),
                timeDayDatePick.getDayOfMonth(), timeDayDateChangedListener);

        timeDayTimePic.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                enableOrDisable_Ok_Skip_B(1);
            }
        });


        amountTimePic.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                enableOrDisable_Ok_Skip_B(1);
            }
        });

        numberWheelPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                enableOrDisable_Ok_Skip_B(1);
            }
        });

        // Numeric input is checked against mPattern after each change; rejected text is replaced
        // by the text from before the change, and the cursor moves one place left of where it was.
        numericEdTxt.addTextChangedListener(new TextWatcher() {
            private String beforeValue = "";
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Captured before every change so the last valid text can be restored.
                beforeValue = numericEdTxt.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

                String editTextString = s.toString();
                int cursurPos = numericEdTxt.getSelectionEnd();
                try {
                    // With the integer-only pattern, typing "12." fails the match and the field
                    // goes back to "12"; that setText runs this watcher again with the valid text.
                    if (!isValid(editTextString))
                        throw new Exception();

                } catch (Exception e) {
                    numericEdTxt.setText(beforeValue);
                    try {
                        // A selection outside the text is ignored rather than stopping the
                        // restore.
                        numericEdTxt.setSelection(cursurPos - 1);
                    } catch (Exception exception) {
                    }
                }
                // OK follows whether the text seen by this call was empty.
                if (editTextString != null && !editTextString.isEmpty()) {
                    enableOrDisable_Ok_Skip_B(1);
                } else {
                    enableOrDisable_Ok_Skip_B(0);
                }
            }

            private boolean isValid(CharSequence s)
            {
                if (mPattern == null)
                    return true;

                if (mPattern.matcher(s).matches())
                {
                    return true;
                } else
                {
                    return false;
                }
            }
        });

        // Once either option list has been scrolled more than 5 pixels, its scroll-down hint is
        // hidden; nothing here shows it again.
        scrollViewForMultiChoice.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrolly = scrollViewForMultiChoice.getScrollY();
                if (scrolly > 5) {
                    if(scrollDownImgViewForMultiChoice.getVisibility() == View.VISIBLE){
                        scrollDownImgViewForMultiChoice.setVisibility(View.GONE);
                    }
                }
            }
        });

        scrollViewForMultiSelection.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrolly = scrollViewForMultiSelection.getScrollY();
                if (scrolly > 5) {
                    if(scrollDownImgViewForMultiSelection.getVisibility() == View.VISIBLE){
                        scrollDownImgViewForMultiSelection.setVisibility(View.GONE);
                    }
                }
            }
        });

        // OK is enabled only when the box is checked and either no name is requested or a
        // non-blank name has been typed.
        consentCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                ConsentItem consentItemTemp = consentHashMap.get(promptItems.get(Index).getPromptID());

                // All three conditions read the consent cached in consentHashMap for the prompt at
                // Index.
                if(isChecked && (consentHashMap.get(promptItems.get(Index).getPromptID()).getRequestParticipantName() == 1) && !consentEditText.getText().toString().trim().isEmpty())
                {
                    enableOrDisable_Ok_Skip_B(1);
                } else if(isChecked && (consentHashMap.get(promptItems.get(Index).getPromptID()).getRequestParticipantName() == 0))
                {
                    enableOrDisable_Ok_Skip_B(1);
                }else if(!isChecked)
                {
                    enableOrDisable_Ok_Skip_B(0);
                }
                else{
                    enableOrDisable_Ok_Skip_B(0);
                }
            }
        });

        consentEditText.addTextChangedListener(new TextWatcher() {
            private String beforeValue = "";
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                String editTextString = s.toString();
                // Typing in the name field applies the same rule, so clearing the name disables OK
                // again.
                if(consentCheckBox.isChecked() && (consentHashMap.get(promptItems.get(Index).getPromptID()).getRequestParticipantName() == 1) && editTextString != null && !editTextString.trim().isEmpty()) {
                    enableOrDisable_Ok_Skip_B(1);
                }else{
                    enableOrDisable_Ok_Skip_B(0);
                }
            }
        });

        // Each of the three picture slots gets two handlers; positionNo is copied into a final
        // local so every handler keeps its own slot number.
        for(int i=0; i<3;i++){
            final int positionNo = i;
            picResponseImageView[i].setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View arg0) {
                    // Tapping a slot opens the camera or gallery sheet for that slot.
                    openDialog(positionNo);
                }
            });

            zoomOverlayimageView[i].setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View arg0) {
                    Intent intent = new Intent(PromptViewActivity.this, PopUpImageViewForPRPActivity.class);
                    intent.putExtra("PromptType", 15);//for PRP
                    PopUpImageViewForPRPActivity.jpegByteArray = (byte[]) prpImageData.get(positionNo);
                    // The request code 2000 + slot returns to onActivityResult as case 2000 / 10 =
                    // 200 and slot 2000 % 10 = 0; slot 2 gives 2002, case 200, slot 2.
                    startActivityForResult(intent, positionNo + 2000);
                }
            });
        }

    }

    /**
     * RangeHiVal is the number of picture slots shown (at most 3) and RangeLoVal the least number
     * of pictures needed for OK. Each slot with a stored path is read from disk, decrypted, shown
     * and kept in prpImageData; empty slots show the photo button. The number of loaded pictures
     * becomes the prompt's result.
     */
    private void picturePrompt(PromptItem p) {

        /* Always intialize the single pic frame according to the prompt */
        for (int i = 0; i < 3; i++) {
            // Slots beyond RangeHiVal stay hidden through their frame, even though the next loop
            // makes their image views visible.
            if (i < p.getRangeHiVal()) {
                picResponseImageView[i].setVisibility(View.VISIBLE);
                zoomOverlayimageView[i].setVisibility(View.VISIBLE);
                prpFrameLayout[i].setVisibility(View.VISIBLE);
            } else {
                picResponseImageView[i].setVisibility(View.GONE);
                zoomOverlayimageView[i].setVisibility(View.GONE);
                prpFrameLayout[i].setVisibility(View.GONE);
            }
        }

        ArrayList<PromptItem> promptItemList = promptItems;
        // get prompt ID from the list
        prpModelData = (HashMap) prpAllModelData.get(promptItemList.get(Index).getPromptID());
        /* Work on a copy of the stored model data of this prompt, or start with an empty one */
        if (prpModelData != null) {
            // The copy is shallow: slots replaced by saveImageToPRPMap get new MediaData objects
            // and leave the stored map alone, but setters called on an existing MediaData also
            // change the stored one.
            prpModelData = (HashMap) prpModelData.clone();
        } else {
            prpModelData = new HashMap();
        }
        // set the counter of exiting data is zero to count the current number of pictures
        countExistingData = 0;
        // Slot keys are the Integers 0 to 2, matching the slot positions in the layout.
        for (int i = 0; i < 3; i++) {
            MediaData md = (MediaData) prpModelData.get(i);
            if (md == null || md.getMediaPath().isEmpty()) {
                /* if model dont have any photo then show the photo button */
                picResponseImageView[i].setVisibility(View.VISIBLE);
                zoomOverlayimageView[i].setVisibility(View.GONE);
                picResponseImageView[i].setImageResource(R.drawable.photo_button_812h);
            } else {
                /** if model have a photo then show full view */
                picResponseImageView[i].setVisibility(View.VISIBLE);
                zoomOverlayimageView[i].setVisibility(View.VISIBLE);
                /** According to the path bind the data of photo to the imageview or img button */

                // read the encrypted image from disk and decrypt it with openssl
                byte[] encryptedData = readByteFromJpegFile(md.getMediaPath());
                // Files on disk are encrypted; the decrypted bytes are decoded for display and
                // kept so savePRPData can encrypt them again.
                byte[] decryptedData = Utils.opensslDecryptData(encryptedData);

                //Bind the decrypted image to imageview
                Bitmap bitMap = BitmapFactory.decodeByteArray(decryptedData, 0, decryptedData.length);
                picResponseImageView[i].setImageBitmap(bitMap);
                //store the image data in prp model
                prpImageData.put(i, decryptedData);
                // Count each pictures
                countExistingData++;
            }
        }
        // save the existing data as result value of a prompt
        if (countExistingData > 0) {
            // With no pictures loaded, the result is left unchanged.
            promptItemList.get(Index).setResultVal(String.valueOf(countExistingData));
        }
        // if the existing data are greater than low range , then allow to save
        if (countExistingData >= p.getRangeLoVal()) {
            // With RangeLoVal 0, OK is enabled even before any picture is taken.
            okBtn.setEnabled(true);
        }
    }

    private byte[] removeLocationFromImage(byte[] data, String imagePath) {
        // When location is not disabled for the pak, clear the GPS attributes read from the data;
        // the returned bytes are the input bytes
        if (pakInfo.getDisableLocation() == 0) {
            try {
                ByteArrayInputStream in = new ByteArrayInputStream(data);
                ExifInterface exifInterface = new ExifInterface(in);
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "");
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "");
                in.close();
            } catch (Exception ex) {

            }
        }
        return data;
    }

    /**
     * Writes a blank MediaData row (empty path, name and source, dates 0, ServerResponseID -1) for
     * each slot up to RangeHiVal, keeping the slot's MediaID when it has one.
     */
    private void resetDataFromMediaTable(PromptItem p) {
        for (int i = 0; i < p.getRangeHiVal(); i++) {
            MediaData md = (MediaData) prpModelData.get(i);
            String val;

            // Including MediaID makes "insert or replace" overwrite that row instead of adding
            // one.
            if (md != null && md.getMediaID() != 0) {
                // if MediaID wanted to be specified, then add column MediaID and its value
                val = "insert or replace into MediaData (MediaID, MediaType, MediaPath, MediaName, MediaExtension, MediaCreateDate, MediaImportDate, MediaSource, MediaNo, ServerResponseID) values (" + md.getMediaID() + ", '" + "image" + "', '" + "" + "', '" + "" + "', '" + "jpeg" + "', 0, 0, '" + "" + "', " + md.getMediaNo() + ", -1)";
            } else {
                val = "insert or replace into MediaData ( MediaType, MediaPath, MediaName, MediaExtension, MediaCreateDate, MediaImportDate, MediaSource, MediaNo, ServerResponseID) values ('" + "image" + "', '" + "" + "', '" + "" + "', '" + "jpeg" + "', 0, 0, '" + "" + "', " + md.getMediaNo() + ", -1)";
            }
            theDb.executeQuery(val);
            // get the ID of this totally new media data and store it in the model
            if (md != null && md.getMediaID() == 0) {
                int max[] = new int[1];
                // A new row's ID is taken as MAX(MediaID) from the table and stored in the slot's
                // model.
                max[0] = Integer.parseInt((String) ((HashMap) theDb.selectColumns("MediaData", new String[]{"MAX(MediaID)"}, "", "", "").get(0)).get("MAX(MediaID)"));
                md.setMediaID(max[0]);
            }
        }
    }

    /**
     * Used when a picture prompt is skipped. Slots holding a photo give up their file and their
     * media ID and are blanked in memory; empty slots get a blank MediaData with MediaNo slot + 1.
     * Blank rows are then written and linked to the response, after which the rows with the
     * collected IDs are deleted from MediaData and ResponseMediaXRef, and a copy of the slot map
     * is stored for the prompt.
     */
    private void resetPRPData(PromptItem p) {
        boolean first = true;
        String ids = "";

        for (int i = 0; i < 3; i++) {
            if (prpModelData.get(i) != null) {
                if (!((MediaData) prpModelData.get(i)).getMediaPath().equals("")) {
                    // IDs are joined without a leading comma; photos in slots 0 and 2 with IDs 5
                    // and 8 give "5,8".
                    ids = ids + (first==true?((MediaData) prpModelData.get(i)).getMediaID()+"":(","+((MediaData) prpModelData.get(i)).getMediaID()));
                    first = false;

                    deleteImageFromFile(i); //Delete old file

                    // Each removed photo lowers the count that decides whether the upload dialog
                    // appears.
                    countMediaDataInThisSession--;
                    ((MediaData) prpModelData.get(i)).setMediaCreateDate(0);
                    ((MediaData) prpModelData.get(i)).setMediaImportDate(0);
                    ((MediaData) prpModelData.get(i)).setMediaName(""); ///??? NotNull constrain in table ???
                    ((MediaData) prpModelData.get(i)).setMediaPath("");  ///??? NotNull constrain in table ???
                    ((MediaData) prpModelData.get(i)).setMediaSource("");  ///??? NotNull constrain in table ???
                }
            } else {
                MediaData md = new MediaData("image", "", "", "jpeg", 0, 0, "", i + 1, -1);
                prpModelData.put(i, md);
            }
        }

        // Must run after the slots are blanked above, since it writes rows from the slot models.
        resetDataFromMediaTable(p);

        insertDataToResponseMediaXRefTable(p.getPromptID(), p.getRangeHiVal());

        // Runs after the rows were rewritten and linked, so the rows with these IDs end up
        // deleted.
        deleteMediaTableDataWithMediaIDs(ids);

        // new HashMap copies the slot map but not its MediaData objects.
        prpAllModelData.put(p.getPromptID(), new HashMap(prpModelData));
    }

    /**
     * Builds the MediaData for a newly taken or picked picture and keeps its JPEG bytes (quality
     * 80) in prpImageData; nothing is written to disk until savePRPData. pictureFile becomes the
     * MediaSource, and the callers pass "1" for camera and "2" for gallery.
     */
    private void saveImageToPRPMap(Bitmap pictureBitmap, String pictureFile, int mediaCreateDate, int mediaNo) {

        File imagePath = Utils.getSurveryImageUploadFolderPath();

        if (!imagePath.exists()) {
            imagePath.mkdir();
        }
        // The import time is in seconds and also ends the file name, so each new picture of a slot
        // gets a different name.
        int importTime = Utils.getCurrentTimestamp();

        // MediaNo is one-based, so slot 0 is media number 1.
        String imageFileName = generatePRPMediaNameForMediaNo(mediaNo + 1, importTime);
        String imagePathNameWithExtension = imagePath.getPath() + "/" + imageFileName + ".jpeg";

        MediaData md = new MediaData("image", imagePathNameWithExtension, imageFileName, "jpeg", mediaCreateDate, importTime, pictureFile, mediaNo + 1, -1);

        // keep the MediaID of the entry being replaced
        if (prpModelData.get(mediaNo) != null && ((MediaData) prpModelData.get(mediaNo)).getMediaID() != 0) {
            // Keeping the old MediaID makes the later insert replace that slot's row instead of
            // adding one.
            md.setMediaID(((MediaData) prpModelData.get(mediaNo)).getMediaID());
        }

        // Convert bitmap to byte array
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        pictureBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        byte[] bytes = stream.toByteArray();

        prpImageData.put(mediaNo, bytes);
        prpModelData.put(mediaNo, md);

        // Counted here; savePRPData and the popup's delete result lower the count again.
        countMediaDataInThisSession++;


    }

    /**
     * For each of the three slots: a model without image bytes (its photo was deleted) loses its
     * file and is blanked; a model with a path has the previous file of its slot deleted and its
     * bytes encrypted to disk under the media name; a slot without a model gets a blank one. The
     * first RangeHiVal slots are then written to MediaData, linked to the response, and a copy of
     * the map is stored for the prompt.
     */
    private void savePRPData(PromptItem p) {

        for (int i = 0; i < 3; i++) {
            if (prpModelData.get(i) != null) {
                // deleteImageFromFile(i) uses the path still held by the model, so it must run
                // before the path is blanked.
                if(prpImageData.get(i) == null){
                    deleteImageFromFile(i); //Delete old file
                    ((MediaData) prpModelData.get(i)).setMediaCreateDate(0);
                    ((MediaData) prpModelData.get(i)).setMediaImportDate(0);
                    ((MediaData) prpModelData.get(i)).setMediaName(""); ///??? NotNull constrain in table ???
                    ((MediaData) prpModelData.get(i)).setMediaPath("");  ///??? NotNull constrain in table ???
                    ((MediaData) prpModelData.get(i)).setMediaSource("");  ///??? NotNull constrain in table ???
                }else if (!((MediaData) prpModelData.get(i)).getMediaPath().equals("")) { //new data is here, I mean not deleted

                    // The earlier file of this slot has the same name prefix but a different time
                    // suffix, so it is found by prefix and deleted before the new file is written.
                    isOldFileExistThenDelete(p, ((MediaData) prpModelData.get(i)).getMediaNo());

                    // removeLocationFromImage is passed the image bytes before encryption.
                    byte[] ImageData = removeLocationFromImage((byte[]) prpImageData.get(i), ((MediaData) prpModelData.get(i)).getMediaName() + ".jpeg");

                    // The bytes are encrypted before they reach disk; picturePrompt decrypts them
                    // when loading.
                    byte[] encryptedData = Utils.opensslEncryptDataByte(ImageData);

                    // The file name is the media name plus ".jpeg", the same name stored in
                    // MediaPath.
                    saveToInternalStorage(encryptedData, ((MediaData) prpModelData.get(i)).getMediaName() + ".jpeg");
                }
            } else {
                // Slot numbers in blank entries are one-based (slot + 1), like saved ones.
                MediaData md = new MediaData("image", "", "", "jpeg", 0, 0, "", i + 1, -1);
                prpModelData.put(i, md);
            }
        }

        // Only the first RangeHiVal slots get rows and links, even though all three slots have
        // models.
        insertDataToModelDataTable(p.getRangeHiVal());
        insertDataToResponseMediaXRefTable(p.getPromptID(), p.getRangeHiVal());

        prpAllModelData.put(p.getPromptID(), new HashMap(prpModelData));


    }

    /**
     * Writes the bytes to a file in the survey image upload folder; errors are printed, not
     * thrown, and the folder's absolute path is returned, not the file's.
     */
    private String saveToInternalStorage(byte[] byteArray, String fileName) {

        File imagePath = Utils.getSurveryImageUploadFolderPath();

        File mypath = new File(imagePath, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            fos.write(byteArray);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return imagePath.getAbsolutePath();
    }

    private void loadImageFromStorage(String path) {

        try {
            File f = new File(path, "profile.jpg");
            BitmapFactory.decodeStream(new FileInputStream(f));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * The message/rfc822 type makes the send intent target email apps; a null cc leaves EXTRA_CC
     * null.
     */
    private Intent newEmailIntent(Context context, String address, String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[]{cc});
        intent.setType("message/rfc822");
        return intent;
    }

    /**
     * Closes the current SessionResponse row with the end time in milliseconds, ServerResponseID
     * -1 and IsComplete 0 or 1, then sends session responses in the background. A complete session
     * also raises the SessionDef's CompletedInstance, and for Notif-Init sessions the pak's
     * notification limits are rescheduled.
     */
    private void sessionEndCalculation(boolean isComplete) {

        ArrayList<PromptItem> promptItemList = promptItems;
        PromptItem p = promptItemList.get(Index);

        String colNames[] = {"ServerResponseID", "SessionInstanceEndTime", "IsComplete"};
        // IsComplete starts as "0" and is switched to "1" below only for a completed session.
        String colVals[] = {"-1", (Utils.getCurrentTimestampInMillis()) + "", "0"};

        if (isComplete) {
            colVals[2] = "1";
            theDb.executeQuery("update SessionDef set CompletedInstance = CompletedInstance + 1 where SessionDefID = " + p.getSessionDefID());
            checkUpdateLastPromptOnce = false;
            if (p.getSessDefType().equals("Notif-Init")) {
                notifManager.scheduleLimitToRangeOfResponseForPak(pakInfo);
            }
        }

        // The row is found by session definition, instance number and download number.
        String cond = " where " + "SessionDefID" + "=" + p.getSessionDefID() + " and " + "SessionInstanceNo" + "=" + sessionInstanceCount + " and DownloadNo = " + pakInfo.getDownloadNo();

        theDb.updateRecordIntoTable("SessionResponse", colNames, colVals, cond);

        sessionInstanceUpdateService.sendSessionResponseDataAsynchronously();


    }

    /**
     * Order: close the session row, send prompt responses, mark that the send came from this
     * screen, then schedule sessions triggered by responses. Finish passes true and the back
     * dialog passes false.
     */
    private void onSessionFinishedFromFinishDialogue(boolean isComplete) {
        sessionEndCalculation(isComplete);
        promptResponseDataService.sendPromptResponseDataAsynchronously();
        AppController.isResponseServiceCallFromPromptView = true;
        // Uses triggerPromptSessionMap filled while responses were saved.
        scheduleTriggerSessionsForPromptResponses(); //Schedule sessions which are prompt response type

    }

    /**
     * Shows a bottom sheet offering camera and/or gallery for one picture slot. RangeType 1 shows
     * only the camera, 2 only the gallery and 0 both. Request codes carry the source in the tens
     * digit and the slot in the last digit: camera 20 + slot, gallery 10 + slot.
     */
    private void openDialog(int positionNo) {
        @SuppressLint("InflateParams")
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_dialog_prp_prompt, null);
        bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(view);

        TextView cameraText = view.findViewById(R.id.camera);
        TextView galleryText = view.findViewById(R.id.gallery);
        TextView cancelText = view.findViewById(R.id.cancel);

        cameraText.setTypeface(rRFont);
        galleryText.setTypeface(rRFont);
        cancelText.setTypeface(rRFont);

        LinearLayout cameraLayout = view.findViewById(R.id.cameraLayout);
        LinearLayout galleryLayout = view.findViewById(R.id.galaryLayout);
        if (promptItems.get(Index).getRangeType() == 1) // Camera range Type
        {
            cameraLayout.setVisibility(View.VISIBLE);
            galleryLayout.setVisibility(View.GONE);
        } else if (promptItems.get(Index).getRangeType() == 2) // Gallery Range type
        {
            cameraLayout.setVisibility(View.GONE);
            galleryLayout.setVisibility(View.VISIBLE);
        } else if (promptItems.get(Index).getRangeType() == 0) //both range type
        {
            cameraLayout.setVisibility(View.VISIBLE);
            galleryLayout.setVisibility(View.VISIBLE);
        }

        cameraText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Slot 2 from the camera gives 22, which onActivityResult splits into case 22 / 10
                // = 2 and slot 22 % 10 = 2.
                int requestCode = 20 + positionNo;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) { // up to API 30 the storage permission is requested first
                    // On API 30 and below the photo is not taken here: onRequestPermissionsResult
                    // starts it with the same request code once the answer arrives, and an already
                    // granted permission is answered as granted without asking.
                    if (RunnTimePermissions.hasPermissions(PromptViewActivity.this, RunnTimePermissions.WRITE_EXTERNAL_PERMISSIONS)) {
                        ActivityCompat.requestPermissions(PromptViewActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                requestCode
                        );
                    } else if (RunnTimePermissions.neverAskAgainSelected(PromptViewActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // When the user chose never to be asked again, a dialog is shown instead
                        // and no photo is taken.
                        RunnTimePermissions.displayNeverAskAgainDialog(PromptViewActivity.this);
                    } else {
                        ActivityCompat.requestPermissions(PromptViewActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                requestCode
                        );
                    }
                } else {
                    // From API 31 the camera starts at once.
                    takePhotoFromCamera(requestCode);
                }
                bottomSheetDialog.dismiss();

            }
        });
        galleryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int requestCode = 10 + positionNo;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R){ // up to API 30 the storage permission is requested first
                    if (RunnTimePermissions.hasPermissions(PromptViewActivity.this, RunnTimePermissions.WRITE_EXTERNAL_PERMISSIONS)) {
                        ActivityCompat.requestPermissions(PromptViewActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                requestCode
                        );
                    } else if (RunnTimePermissions.neverAskAgainSelected(PromptViewActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        RunnTimePermissions.displayNeverAskAgainDialog(PromptViewActivity.this);
                    } else {
                        ActivityCompat.requestPermissions(PromptViewActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                requestCode
                        );
                    }
                }else {
                    takePhotoFromGallery(requestCode);
                }
                bottomSheetDialog.dismiss();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.show();
    }
    /**
     * A MediaStore row is inserted first and its URI given to the camera as the output target;
     * imageUri keeps it so onActivityResult can read the photo back, and it must stay set while
     * the camera runs.
     */
    private void takePhotoFromCamera(int requestCode) {

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "New Picture");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
        imageUri = getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        startActivityForResult(intent, requestCode);


    }

    /**
     * The picked image's URI comes back in onActivityResult's intent data under case 1.
     */
    private void takePhotoFromGallery(int requestCode) {

        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(intent, requestCode);

    }


    /**
     * Runs only once per activity because of isRegisteredBroadCast. The total starts as the count
     * of all pending media, the receiver listens for per-item results and for count refreshes, and
     * the dialog cannot be dismissed by tapping outside; only Close ends the activity.
     */
    private void showAlertDialogProgressBar() {

        if (!isRegisteredBroadCast) {

            isRegisteredBroadCast = true;

            countTotalRemainMedia = AppController.getMediaDataServiceInstance().getAllMediaDataFromDB().size();

            progressBarDialog = new ProgressDialog(this);

            successMediaIDIntentFilet.addAction("com.alrozo.reallife_exp.remainMediaDataCount");

            registerReceiver(mediaIDBroadcastReceiver, successMediaIDIntentFilet);

            progressBarDialog.setTitle("Upload Status");
            progressBarDialog.setMessage("Please give us some time to upload your photos.");
            progressBarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressBarDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
            // Close does not wait for the uploads; it clears Constants.isFinish and finishes the
            // activity.
            progressBarDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Close",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            progressBarDialog.dismiss();
                            Constants.isFinish = false;
                            finish();
                        }
                    });

            // Set Progress
            progressBarDialog.setProgress(0);

            // Set Maximum Progress
            progressBarDialog.setMax(countTotalRemainMedia);

            // Display Progress Bar
            progressBarDialog.show();


        }
    }

	/**
	 * Numbers this session instance, opens its SessionResponse row and starts the background
	 * sends. The lapse is the current time minus sessionScheduleTime, both in milliseconds.
	 */
	private void updateSessionInstanceCount() {
		long currentTime = Utils.getCurrentTimestampInMillis();
		long sessionResponseLapse = currentTime - sessionScheduleTime;
		
		String condition = " where SessionDefID="+promptItems.get(0).getSessionDefID()+" and DownloadNo = "+pakInfo.getDownloadNo() + " and UserID = " + pakInfo.getUserID();
		// Example: three stored rows for this session definition, download and user give instance
		// 4.
		sessionInstanceCount = theDb.getRowCount("SessionResponse", "count(SessionInstanceNo)", condition)+1;
		
		// Every run inserts a row except for a Start-Up session that already has one; with one
		// existing row the count is 2, so no row is added, and the count is then forced to 1
		// below.
		if(!promptItems.get(Index).getSessDefType().equals("Start-Up") || (promptItems.get(Index).getSessDefType().equals("Start-Up") && sessionInstanceCount == 1)) {
			//Insert the session instance count into the DB
			String columns[] = {"SessionDefID","SessDefType","SessionInstanceNo","SessionInstanceStartTime","ResponseLapse","DownloadNo","NISInstanceNo","UserID","AppVersion","OSVersion","GMTOffset"};
			String values = "("+String.valueOf(promptItems.get(0).getSessionDefID())+", '"+ promptItems.get(0).getSessDefType() + "', "+String.valueOf(sessionInstanceCount)+", "+String.valueOf(currentTime)+", "+String.valueOf(sessionResponseLapse)+", "+String.valueOf(pakInfo.getDownloadNo())+", "+String.valueOf(nisInstanceNo)+", "+pakInfo.getUserID()+", '"+ DeviceInfoUtils.getAppVersion(this) + "', '" +Utils.getOSVersion()+"', "+Utils.getGMTTime()+")";
			theDb.insertRecordIntoTable("SessionResponse", columns, values);
		}
		
		//If the session is Start-Up then the first response is recorded with the session instance no 1.
		if(promptItems.get(Index).getSessDefType().equals("Start-Up")) sessionInstanceCount = 1;
			
		// Session responses, NIS data and prompt responses are sent in the background as soon as
		// the instance is opened.
		sessionInstanceUpdateService.sendSessionResponseDataAsynchronously();
		AppController.getNotifManagerInstance().sendNISInfoToServer();
		promptResponseDataService.sendPromptResponseDataAsynchronously();
	}

	//Inserts the branch prompts of the selected option right after the current sequence position.
	public void InsertDataIntoTableForMultiChoice() {
		// Branch prompts of the option at pos are read from OptionBranch ordered by BranchSeq,
		// then BranchPromptID, and inserted one after another after SequenceID. Example: parent at
		// Index 3 with two branches puts them at 4 and 5, leaving SequenceID at 5.
		String[] columns = new String[DbConfig.PromptName.length];
		for (int loop = 0; loop < DbConfig.PromptName.length; loop++) {
			columns[loop] = "p." + DbConfig.PromptName[loop];
		}
		ArrayList branchPrompts = theDb.selectColumnsWithDiffColumnName("Prompt as p, OptionBranch as ob", columns, DbConfig.PromptName, " where OptionID = "+optionItems.get(pos).getOptionID()+" and p.PromptID = ob.BranchPromptID  ", "", " order by BranchSeq, BranchPromptID ");
		if (branchPrompts.size() > 0) {
			ArrayList branchPromptIDs = new ArrayList();
			List branchPromptList = Arrays.asList(gson.fromJson(gson.toJson(branchPrompts), PromptItem[].class));
			for (int i = 0; i < branchPrompts.size(); i++) {
				PromptItem branchPrompt = (PromptItem) branchPromptList.get(i);
				branchPromptIDs.add(String.valueOf(branchPrompt.getPromptID()));
				promptItems.add(++SequenceID, branchPrompt);
			}
			// The IDs are stored under the parent so removeExtraPromptIfChangedOption can remove
			// the same prompts if the answer changes; any earlier entry for the parent is
			// replaced.
			sequenceHelper.put(String.valueOf(promptItems.get(Index).getPromptID()), branchPromptIDs);
		}
	}

	//Inserts the branch prompts of all selected options right after the current sequence position.
	public void InsertDataIntoTableForMultiSelectionPrompt(ArrayList selectedOptionIDs) {
		// Branch prompts of all selected options are gathered in the order of the selected option
		// list, each option's own branches in BranchSeq order, and then inserted after SequenceID
		// as one run.
		ArrayList branchPrompts = new ArrayList();
		String[] columns = new String[DbConfig.PromptName.length];
		for (int loop = 0; loop < DbConfig.PromptName.length; loop++) {
			columns[loop] = "p." + DbConfig.PromptName[loop];
		}
		// selectedOptionIDs holds OptionIDs, not indexes, so they go straight into the query.
		for (int loop = 0; loop < selectedOptionIDs.size(); loop++) {
			branchPrompts.addAll(theDb.selectColumnsWithDiffColumnName("Prompt as p, OptionBranch as ob", columns, DbConfig.PromptName, " where OptionID = "+selectedOptionIDs.get(loop)+" and p.PromptID = ob.BranchPromptID  ", "", " order by BranchSeq, BranchPromptID "));
		}
		if (branchPrompts.size() > 0) {
			ArrayList branchPromptIDs = new ArrayList();
			List branchPromptList = Arrays.asList(gson.fromJson(gson.toJson(branchPrompts), PromptItem[].class));
			for (int i = 0; i < branchPrompts.size(); i++) {
				PromptItem branchPrompt = (PromptItem) branchPromptList.get(i);
				branchPromptIDs.add(String.valueOf(branchPrompt.getPromptID()));
				promptItems.add(++SequenceID, branchPrompt);
			}
			sequenceHelper.put(String.valueOf(promptItems.get(Index).getPromptID()), branchPromptIDs);
		}
	}

	/**
	 * Restores a stored "hour:minute" answer, or zero hours and minutes when there is none.
	 */
	public void amountOfTimePrompt(PromptItem promptItem) {
		// RangeLoVal 1 hides the hour and minute labels.
		if (promptItems.get(Index).getRangeLoVal() == 1) {
			amountOfTimeHourText.setVisibility(View.INVISIBLE);
			amountOfTimeMinuteText.setVisibility(View.INVISIBLE);
		} else {
			amountOfTimeHourText.setVisibility(View.VISIBLE);
			amountOfTimeMinuteText.setVisibility(View.VISIBLE);
		}
		String dataValue = promptItem.getResultVal();
		if (!dataValue.equals("")) {
			
			// The tokens come in the order insertResultVal writes them: hour first, then minute.
			StringTokenizer split = new StringTokenizer(dataValue, ":");
			amountTimePic.setCurrentHour(Integer.parseInt(split.nextToken()));
			amountTimePic.setCurrentMinute(Integer.parseInt(split.nextToken()));
		} else {
			amountTimePic.setCurrentHour(0);
			amountTimePic.setCurrentMinute(0);
		}
	}
	public String checkAndAddHTMLPrefix(String url) {
		String urlLowerCase = url.toLowerCase();
		if (!urlLowerCase.contains("http://") && !urlLowerCase.contains("https://")
				&& !urlLowerCase.contains("ftp://")
				&& !urlLowerCase.contains("news://"))
			return "http://" + url;
		return url;
	}
	
	/**
	 * Counts all descendants of promptID depth first and removes each visited entry from
	 * sequenceHelper. Example: A has branches [B, C] and B has [D], so checkHashMap("A") adds 3 to
	 * countBranchPrompt.
	 */
	public void checkHashMap(String promptID) {
		if(sequenceHelper.get(promptID)==null || ((ArrayList)sequenceHelper.get(promptID)).isEmpty()){
			return ;
		}else{
			ArrayList promptSequnceIDs = (ArrayList)sequenceHelper.get(promptID);
			
			if(promptSequnceIDs.size()>0){
				sequenceHelper.remove(promptID);
				for(int loop =0; loop<promptSequnceIDs.size(); loop++) {
					// Each listed branch counts once before its own branches are counted.
					countBranchPrompt++;
					checkHashMap((String) promptSequnceIDs.get(loop));

				}
			}
		}		
	}
	
	//This method checks whether the string is integer or not, if it is not integer it return 0 otherwise the integer value.
	public int checkInteger(String number){
		try{
			return Integer.parseInt(number);
		}catch(Exception e){
			return 0;
		}	
	}
	
	//this method clears all the data from the layout
	public void clearDataOfAllEntryOfLayout() {
		// Resets the text inputs, both answer labels and the dynamically built option lists; radio
		// buttons and checkboxes are rebuilt by their prompt methods.
		freeTextEdTxt.setText("");
		numericEdTxt.setText("");
		optionGroup.removeAllViews();
		ratingScaleAnswer.setText("Your Answer");
		rangeSliderAnswer.setText("Your Answer");
		multiSelectionLinearLayout.removeAllViews();
	}
	
	/**
	 * Loads the first Consent row for the prompt once and caches it, shows its body as the
	 * question, and sets the checkbox, name field and layout weights. The agreed flag kept in the
	 * cached item restores the checkbox when the participant returns to this prompt.
	 */
	public void consentPrompt(PromptItem promptItem){
		
		ConsentItem consentItem = consentHashMap.get(promptItem.getPromptID());
		if(consentItem == null){
			// Only the first row found is used, and the result is cached for later visits.
			ArrayList consents = theDb.selectColumns("Consent", DbConfig.ConsentName, " Where PromptID = "+promptItem.getPromptID(), "", "");
			List consentList = Arrays.asList(gson.fromJson(gson.toJson(consents), ConsentItem[].class));
			consentItem = (ConsentItem)consentList.get(0);
			consentHashMap.put(promptItem.getPromptID(), consentItem);
		}
		
		setPromptQuestion(consentItem.getConsentBody());
		consentCheckBox.setText(consentItem.getAcknowledgmentLabel());
		consentEditText.setText("");
		consentEditText.setHint(consentItem.getRequestParticipantNameLabel());
		float densityOffset;
		float questionWeight;
		float density = getResources().getDisplayMetrics().density;
		float screenDensity = density;
		// Screens denser than 3.0 get +0.05 on the question weight, those above 2.5 get -0.073,
		// and the rest get -0.09.
		if(screenDensity > 3.0)  densityOffset = 0.05f;
		else if(screenDensity <= 3.0 && screenDensity > 2.5) densityOffset = -0.073f;
		else densityOffset = -0.09f;
		
		// Example: density 2.0 with a name requested gives a question weight of 1.5 - 0.09 = 1.41,
		// leaving 2.0 - 1.41 = 0.59 for the answer area.
		if(consentItem.getRequestParticipantName() == 1) {consentEditText.setVisibility(View.VISIBLE); questionWeight = 1.5f;}
		else {consentEditText.setVisibility(View.GONE); questionWeight = 1.75f;}
		questionWeight = questionWeight + densityOffset;
		
		// A stored name is restored into the name field.
		if(promptItem.getResultVal()!=null && !promptItem.getResultVal().isEmpty()){
			consentEditText.setText(promptItem.getResultVal());
		}
		
		// The checkbox state decides OK at the end, since checking it also runs the consent
		// checkbox listener.
		if(consentItem.isAgreed()){
			if(consentItem.getRequestParticipantName() == 1) consentEditText.setText(promptItem.getResultVal());
			consentCheckBox.setChecked(true);
			enableOrDisable_Ok_Skip_B(1);
		}else{
			enableOrDisable_Ok_Skip_B(0);
			consentCheckBox.setChecked(false);
		}
		
		LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) relativeLayoutQuestion.getLayoutParams();
		parms.weight = questionWeight;
		relativeLayoutQuestion.setLayoutParams(parms);
		
		parms = (LinearLayout.LayoutParams) relativeLayoutAnswer.getLayoutParams();
		parms.weight = 2.0f - questionWeight;
		relativeLayoutAnswer.setLayoutParams(parms);
		
		freeTextTxt.setBackgroundColor(Color.parseColor("#ffffff"));
		relativeLayoutAnswer.setBackgroundColor(Color.parseColor("#ffffff"));
	}
	
	/**
	 * For sessions other than Start-Up, builds an update that sets each Blok's LastPromptID to the
	 * last prompt of that Blok in the list, and remembers the last prompt's ID as the point where
	 * it runs. Start-Up sessions leave updateBlokComplete false, so no query runs for them.
	 */
	public void createBlokPromptMapping(){
		startupComplete = false;
		updateBlokComplete = false;
		// The last prompt in the list decides whether the session is Start-Up and marks where the
		// update runs.
		PromptItem promptItem =  promptItems.get(promptItems.size()-1);
		if(promptItem.getSessDefType().equals("Start-Up")) return;
		
		updateBlokComplete =  true;
		lastParentPromptID = promptItem.getPromptID();
		String ids = "",statement="";
		boolean firstLoop = false;
		
		// Later prompts overwrite earlier ones, so each Blok maps to its last prompt; prompts
		// (Blok 1, 10), (Blok 1, 11), (Blok 2, 20) give 1 to 11 and 2 to 20.
		HashMap blokPromptMap = new HashMap();
		for(int i=0;i<promptItems.size();i++){
			PromptItem item = promptItems.get(i);
			blokPromptMap.put(item.getBlokID(),item.getPromptID());
		}
		
		// The iteration order of the HashMap only changes the order of the cases, not the result.
		Iterator it = blokPromptMap.keySet().iterator();
		while(it.hasNext()){
			if(firstLoop) {
    			ids += ", ";
    			statement += " ";
    		}else firstLoop = true;
			Integer blokID = (Integer)it.next();
			ids += blokID;
			statement += "when "+blokID+" then "+blokPromptMap.get(blokID);
		}
		// The example above gives "update Blok set LastPromptID = case BlokID when 1 then 11 when
		// 2 then 20 end where BlokID in (1, 2)".
		blokUpdateQuery = "update Blok set LastPromptID = case BlokID "+statement+" end where BlokID in ("+ids+")";
	}

	/**
	 * status 1 enables OK and 0 disables it. Skip is disabled whenever the prompt requires a
	 * response, and Back is disabled on the first prompt or when the prompt has BackDisabled 1.
	 */
	public void enableOrDisable_Ok_Skip_B(int status) {
		if(promptItems.get(Index).getRequireResponse() == 1)
			skipB.setEnabled(false);
		else
			skipB.setEnabled(true);

		if (Index != 0) {
			backB.setBackgroundResource(R.drawable.back_button_xml);
			if(status == 1)
				okBtn.setEnabled(true);
			else
				okBtn.setEnabled(false);
			if(promptItems.get(Index).getBackDisabled() != 1) 
				backB.setEnabled(true);
			else
				backB.setEnabled(false);
			
		} else {
			backB.setBackgroundResource(R.drawable.back_button_xml);			
			if(status == 1) 
				okBtn.setEnabled(true);
			else
				okBtn.setEnabled(false);
			backB.setEnabled(false);
		}

	}
	
	/**
	 * Joins nine numbers with underscores: client, pak, user (the anonymous user ID when it is not
	 * 0), download, session definition, session instance, prompt, media number and the given time.
	 * isOldFileExistThenDelete matches the first eight plus the underscore.
	 */
	public String generatePRPMediaNameForMediaNo(int mediaNo, long timeStampMS) {
		String theFileName = String.format("%d_%d_%d_%d_%d_%d_%d_%d_%d", pakInfo.getClientID(), pakInfo.getPakID(), (pakInfo.getAnonymousUserID() == 0 ? pakInfo.getUserID() : pakInfo.getAnonymousUserID()), pakInfo.getDownloadNo(), promptItems.get(Index).getSessionDefID(),sessionInstanceCount,promptItems.get(Index).getPromptID(), mediaNo, timeStampMS);
		return theFileName;
	}
	
	/**
	 * Returns the last known fix of the first enabled provider that has one, scanning the provider
	 * list from the end; it returns null when neither location permission is granted or no
	 * provider has a fix. No new location request is made.
	 */
	public Location getMyLocation() {
		// Get the location manager
		LocationManager locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
		Location location = null;
		List<String> matchingProviders = locationManager.getProviders(true);
		for (int i = matchingProviders.size() - 1; i >= 0; i--) {
			// The permission check runs before each provider lookup, and getLastKnownLocation is
			// reached only when fine or coarse location is granted.
			if ((ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
				return location;
			}

			location = locationManager.getLastKnownLocation(matchingProviders
					.get(i));
			if (location != null)
				break;
		}
		return location;
	}

	public void getOtherDBInformation(){
		PromptItem promptItem = promptItems.get(0);
		// The pak of the first prompt is loaded first, since the rest of the session uses pakInfo.
		ArrayList pakItems = theDb.selectColumns("Pak", DbConfig.PakName, " where PakID="+promptItem.getPakID(), "", "");
		List pakItemList = Arrays.asList(gson.fromJson(gson.toJson(pakItems), PakItem[].class));
		pakInfo = (PakItem) pakItemList.get(0);
		
		sessionScheduleTime = 0;
		nisInstanceNo = 0;
		// Notif-Init sessions take the latest NISInfo schedule time at or before now and its NIS
		// instance number; schedule times are in seconds and become milliseconds here.
		if(promptItem.getSessDefType().equals("Notif-Init")) {
			//Get the latest notification schedule time
			int currentTime = Utils.getCurrentTimestamp();
			String columns[] = {"max(ScheduleTime)","max(NISInstanceNo)"};
			String condition = " where n.PakID = p.PakID and n.PakID = "+promptItem.getPakID()+" and "+"n.SessionDefID = "+promptItem.getSessionDefID()+" and n.ScheduleTime <= "+currentTime+" and p.DownloadNo = "+
			"n.DownloadNo";
			ArrayList<HashMap<String, String>> sched = theDb.selectColumns(" NISInfo as n, Pak as p ", columns, condition, "", "");
			sessionScheduleTime = Utils.checkInteger(sched.get(0).get(columns[0]))*1000L;
			nisInstanceNo = Utils.checkInteger(sched.get(0).get(columns[1]));
		} else {
			// Other session types use the latest instance start time already stored, which is in
			// milliseconds.
			String columns[] = {"max(SessionInstanceStartTime)"};
			String condition = " Where SessionDefID = "+promptItem.getSessionDefID()+" and DownloadNo = "+pakInfo.getDownloadNo();
			ArrayList<HashMap<String, String>> sched = theDb.selectColumns("SessionResponse", columns, condition, "", "");
			if(sched.size()>0 && sched.get(0).get("max(SessionInstanceStartTime)") != null){
				sessionScheduleTime = Utils.checkLong(sched.get(0).get("max(SessionInstanceStartTime)"));
			}else{
				// Without a stored instance, User-Init sessions start at the SessionDef StartDate
				// but not before the pak's StartUpEndTime, and other types start at the pak
				// download time, both in seconds.
				int startTime = 0;
				if(promptItem.getSessDefType().equals("User-Init")) {
					String cols[] = {"StartDate"};
					String cond = " where SessionDefID="+promptItem.getSessionDefID();
					ArrayList info = theDb.selectColumns("SessionDef", cols,cond, "", "");
					startTime = Utils.checkInteger(((HashMap<String, String>)info.get(0)).get(cols[0]));
					if(startTime <= pakInfo.getStartUpEndTime()) startTime = pakInfo.getStartUpEndTime(); 
				} else startTime = pakInfo.getPakDownloadTime();
				sessionScheduleTime = startTime*1000L;
			}
		}
	}
	
	/**
	 * Returns the DATA column of the first row for the URI; the cursor comes from managedQuery, so
	 * its lifetime is tied to the activity.
	 */
	public String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
}
	
	/**
	 * The upload progress dialog appears only when this session added pictures and some media is
	 * still pending; otherwise the activity finishes with Constants.isFinish set to false.
	 */
	public void gotoFrontPage() {
		if (countMediaDataInThisSession > 0) {
			countTotalRemainMedia = AppController.getMediaDataServiceInstance().getAllMediaDataFromDB().size();
			if (countTotalRemainMedia > 0) {
				showAlertDialogProgressBar();
			} else {
				Constants.isFinish = false;
				finish();
			}
		} else {
			Constants.isFinish = false;
			finish();
		}
	}
	/**
	 * Builds the file name prefix without the time suffix and deletes the first file in the upload
	 * folder that starts with it; at most one file is deleted.
	 */
	public void isOldFileExistThenDelete(PromptItem prp, int mediaNo) {
		String theFileName = String.format("%d_%d_%d_%d_%d_%d_%d_%d_", pakInfo.getClientID(), pakInfo.getPakID(), (pakInfo.getAnonymousUserID() == 0 ? pakInfo.getUserID() : pakInfo.getAnonymousUserID()), pakInfo.getDownloadNo(), prp.getSessionDefID(),sessionInstanceCount,prp.getPromptID(), mediaNo);
		for (File file : Utils.getSurveryImageUploadFolderPath().listFiles()) {
			if (file.getName().startsWith(theFileName)) {
				file.delete();
				break;
			}
		}
	}
	/**
	 * Returns true when any of the first RangeHiVal slot paths differs from the stored media paths
	 * of this prompt and session instance, taken in MediaNo order. Example: one stored photo in
	 * slot 0 and a new photo in slot 1 compares a path with "" at position 1, giving true.
	 */
	public boolean isPRPPromptImageDataChanged(PromptItem prp) {
		String cond = " Where r.PromptID = "+prp.getPromptID()+" and r.SessionInstanceNo = "+sessionInstanceCount;
		String[] columns = new String[DbConfig.MediaDataName.length+1];
		String[] realColumns = new String[DbConfig.MediaDataName.length+1];
		for (int mediaDataIndex = 0; mediaDataIndex < DbConfig.MediaDataName.length; mediaDataIndex++) {
			columns[mediaDataIndex] = "m." + DbConfig.MediaDataName[mediaDataIndex];
			realColumns[mediaDataIndex] = DbConfig.MediaDataName[mediaDataIndex];
		}
		// Columns are prefixed with "m." but returned under their plain names so the rows convert
		// into MediaData.
		ArrayList mediaDataListFromDB = theDb.selectColumnsWithDiffColumnName("MediaData as m inner join ResponseMediaXRef as rm on (m.MediaID = rm.MediaID) inner join Response as r on (rm.ResponseID = r.ResponseID)", columns, realColumns, cond, "", " order by m.MediaNo ASC");
		List mediaDataListModelFromDB = Arrays.asList(gson.fromJson(gson.toJson(mediaDataListFromDB), MediaData[].class));
		if (mediaDataListModelFromDB == null)
			mediaDataListModelFromDB = new ArrayList();
		for(int i=0; i < prp.getRangeHiVal(); i++){
			MediaData md = (MediaData)prpModelData.get(i);
			String path = "";
			if(md != null)
				path = md.getMediaPath();
			String pathFromDB = "";
			if(i < mediaDataListModelFromDB.size())
				pathFromDB = ((MediaData)mediaDataListModelFromDB.get(i)).getMediaPath();
			// Slots are compared by position in the stored list, so stored rows must be ordered by
			// MediaNo to line up with slots.
			if(!path.equals(pathFromDB))
				return true;
		}
		return false;
	}

    // Shows the layout of the given prompt type (status 1) and hides all others, or hides it (status 0)
    public void layoutHideOrShow(int promptType, int status) {
        // Status 1 shows the layout of the given type and then calls itself with status 0 for
        // every other type in Constants.prompTypes, so exactly one prompt layout stays visible.
        // Status 0 makes a layout INVISIBLE, keeping its space, except types 9 and 12, which
        // become GONE. Unknown types return without changes.
        int layoutIdToHide = 0;
        if (promptType == 1) {
            layoutIdToHide = R.id.rangeSlideLayoutId;

            if (status == 1) {
                View v = findViewById(R.id.rangeSlideLayoutId);
                v.setVisibility(View.VISIBLE);

                for (int j = 0; j < Constants.prompTypes.length; j++) {
                    if (Constants.prompTypes[j] != promptType) {
                        layoutHideOrShow(Constants.prompTypes[j], 0);
                    }
                }
                return;
            }
        } else if (promptType == 2) {
            layoutIdToHide = R.id.freeETextLayoutId;

            if (status == 1) {
                View v = findViewById(R.id.freeETextLayoutId);
                v.setVisibility(View.VISIBLE);

                for (int j = 0; j < Constants.prompTypes.length; j++) {
                    if (Constants.prompTypes[j] != promptType) {
                        layoutHideOrShow(Constants.prompTypes[j], 0);
                    }
                }
                return;
            }
        } else if (promptType == 3) {
            layoutIdToHide = R.id.numeELayoutId;

            if (status == 1) {
                View v = findViewById(R.id.numeELayoutId);
                v.setVisibility(View.VISIBLE);

                for (int j = 0; j < Constants.prompTypes.length; j++) {
                    if (Constants.prompTypes[j] != promptType) {
                        layoutHideOrShow(Constants.prompTypes[j], 0);
                    }
                }
                return;
            }
        } else if (promptType == 4) {
            layoutIdToHide = R.id.multiChoiceLayoutId;

            if (status == 1) {
                View v = findViewById(R.id.multiChoiceLayoutId);
                v.setVisibility(View.VISIBLE);

                for (int j = 0; j < Constants.prompTypes.length; j++) {
                    if (Constants.prompTypes[j] != promptType) {
                        layoutHideOrShow(Constants.prompTypes[j], 0);
                    }
                }
                return;
            }
        } else if (promptType == 5) {
            layoutIdToHide = R.id.numberWheelayoutId;

            if (status == 1) {
                View v = findViewById(R.id.numberWheelayoutId);
                v.setVisibility(View.VISIBLE);

                for (int j = 0; j < Constants.prompTypes.length; j++) {
                    if (Constants.prompTypes[j] != promptType) {
                        layoutHideOrShow(Constants.prompTypes[j], 0);
                    }
                }
                return;
            }
        } else if (promptType == 6) {
            layoutIdToHide = R.id.timeOfDayLayoutId;

            if (status == 1) {
                View v = findViewById(R.id.timeOfDayLayoutId);
                v.setVisibility(View.VISIBLE);

                for (int j = 0; j < Constants.prompTypes.length; j++) {
                    if (Constants.prompTypes[j] != promptType) {
                        layoutHideOrShow(Constants.prompTypes[j], 0);
                    }
                }
                return;
            }
        } else if (promptType == 7) {
            layoutIdToHide = R.id.amountOfTimeLayoutId;

            if (status == 1) {
                View v = findViewById(R.id.amountOfTimeLayoutId);
                v.setVisibility(View.VISIBLE);

                for (int j = 0; j < Constants.prompTypes.length; j++) {
                    if (Constants.prompTypes[j] != promptType) {
                        layoutHideOrShow(Constants.prompTypes[j], 0);
                    }
                }
                return;
            }
        } else if (promptType == 8) {
            layoutIdToHide = R.id.ratingScaleLayoutId;

            if (status == 1) {
                View v = findViewById(R.id.ratingScaleLayoutId);
                v.setVisibility(View.VISIBLE);

                for (int j = 0; j < Constants.prompTypes.length; j++) {
                    if (Constants.prompTypes[j] != promptType) {
                        layoutHideOrShow(Constants.prompTypes[j], 0);
                    }
                }
                return;
            }
        } else if (promptType == 9) {
            layoutIdToHide = R.id.textNoResponseLayoutId;

            if (status == 1) {
                View v = findViewById(R.id.textNoResponseLayoutId);
                v.setVisibility(View.VISIBLE);

                for (int j = 0; j < Constants.prompTypes.length; j++) {
                    if (Constants.prompTypes[j] != promptType) {
                        layoutHideOrShow(Constants.prompTypes[j], 0);
                    }
                }
                return;
            }

            // Text-only and web page layouts are removed from the layout rather than just hidden.
            View v = findViewById(layoutIdToHide);
            v.setVisibility(View.GONE);
            return;
        } else if (promptType == 10) {
            layoutIdToHide = R.id.picOptionTxtLayoutId;

            if (status == 1) {
                View v = findViewById(R.id.picOptionTxtLayoutId);
                v.setVisibility(View.VISIBLE);

                for (int j = 0; j < Constants.prompTypes.length; j++) {
                    if (Constants.prompTypes[j] != promptType) {
                        layoutHideOrShow(Constants.prompTypes[j], 0);
                    }
                }
                return;
            }
        } else if (promptType == 12) {
            layoutIdToHide = R.id.webPageLayoutId;

            if (status == 1) {
                View v = findViewById(R.id.webPageLayoutId);
                v.setVisibility(View.VISIBLE);

                for (int j = 0; j < Constants.prompTypes.length; j++) {
                    if (Constants.prompTypes[j] != promptType) {
                        layoutHideOrShow(Constants.prompTypes[j], 0);
                    }
                }
                return;
            }

            View v = findViewById(layoutIdToHide);
            v.setVisibility(View.GONE);
            return;
        } else if (promptType == 13) {
            layoutIdToHide = R.id.multiSelectionLayoutId;

            if (status == 1) {
                View v = findViewById(R.id.multiSelectionLayoutId);
                v.setVisibility(View.VISIBLE);

                for (int j = 0; j < Constants.prompTypes.length; j++) {
                    if (Constants.prompTypes[j] != promptType) {
                        layoutHideOrShow(Constants.prompTypes[j], 0);
                    }
                }
                return;
            }
        } else if (promptType == 14) {
            layoutIdToHide = R.id.consentLayoutId;

            if (status == 1) {
                View v = findViewById(R.id.consentLayoutId);
                v.setVisibility(View.VISIBLE);

                for (int j = 0; j < Constants.prompTypes.length; j++) {
                    if (Constants.prompTypes[j] != promptType) {
                        layoutHideOrShow(Constants.prompTypes[j], 0);
                    }
                }
                return;
            }
        } else if (promptType == 15) {
            layoutIdToHide = R.id.picResPromptLayoutId;

            if (status == 1) {
                View v = findViewById(R.id.picResPromptLayoutId);
                v.setVisibility(View.VISIBLE);

                for (int j = 0; j < Constants.prompTypes.length; j++) {
                    if (Constants.prompTypes[j] != promptType) {
                        layoutHideOrShow(Constants.prompTypes[j], 0);
                    }
                }
                return;
            }
        } else {
            return;
        }

        // INVISIBLE keeps the hidden layout's space in the answer area.
        View v = findViewById(layoutIdToHide);
        v.setVisibility(View.INVISIBLE);
    }

    /**
     * Rebuilds one radio button per option in OptionSeq order and restores a stored answer.
     * Restoring checks the stored button, which runs the group listener and sets pos, resultPos 0
     * and OK. A prompt with no options records a non-fatal report in Firebase Crashlytics and
     * shows an empty group.
     */
    public void multiChoicePrompt(PromptItem promptItem) {
        scrollViewForMultiChoice.scrollTo(0, 0);
        resultPos = -1;

        optionItems.clear();

        // Options are ordered by OptionSeq, then OptionID, the order the stored indexes refer to.
        ArrayList optionList = theDb.selectColumns("Option", DbConfig.OptionName, "WHERE PromptID = " + promptItem.getPromptID() + "", "", " order by OptionSeq, OptionID");
        if (optionList.size() > 0) {
            OptionItem[] tempOptionItem = gson.fromJson(gson.toJson(optionList), OptionItem[].class);

            optionItems.addAll(Arrays.asList(tempOptionItem));
        } else {
            FirebaseCrashlytics.getInstance().recordException(new Exception("Generated: " + this.getClass().getName() + ":userID:" + Utils.getUserInfoItem(this).getUserID() + ", pakID:" +
                    pakInfo.getPakID() + ", sessionID:" +
                    sessionDefItem.getSessionDefID() + ", sessionInstanceCount: " + sessionInstanceCount +
                    ", (promptID, DBMapList, OptionList): " + promptItem.getPromptID() + ", " + optionList.size() + ", " + optionItems.size()));
        }

        // The button array matches optionItems index for index, which is what stored results rely
        // on.
        final RadioButton[] optionButton = new RadioButton[optionItems.size()];

        for (int i = 0; i < optionItems.size(); i++) {
            optionButton[i] = new RadioButton(this);
            if(pakInfo.getIsRTL() ==1) {
                optionButton[i].setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            optionGroup.addView(optionButton[i]);
            if(pakInfo.getIsRTL() ==1) {
                optionGroup.setGravity(Gravity.RIGHT);
            }
            optionButton[i].setText(optionItems.get(i).getCaption());
            optionButton[i].setTypeface(rRFont);
            optionButton[i].setTextSize(14);
            optionButton[i].setTextColor(Color.parseColor("#909090"));
        }

        if (!promptItem.getResultVal().equals("")) {
            // A result that is not a number is read as 0, selecting the first option.
            optionButton[checkInteger(promptItem.getResultVal())].setChecked(true);
            pos = checkInteger(promptItem.getResultVal());
        }


        // Posting waits until the group is laid out, so the scroll view's content height is
        // measured before the hint is shown or hidden.
        optionGroup.post(new Runnable() {
            @Override
            public void run() {
                // Show the scroll-down hint only while the options overflow the scroll view
                if((scrollViewForMultiChoice.getChildAt(scrollViewForMultiChoice.getChildCount() - 1).getBottom() - scrollViewForMultiChoice.getHeight()) <=2) {
                    if(scrollDownImgViewForMultiChoice.getVisibility() == View.VISIBLE) {
                        scrollDownImgViewForMultiChoice.setVisibility(View.GONE);
                    }
                } else {
                    if(scrollDownImgViewForMultiChoice.getVisibility() == View.GONE) {
                        scrollDownImgViewForMultiChoice.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds one checkbox per option and restores a stored selection. Each box's listener keeps
     * checkBoxCounter; OK needs at least one checked box and at least RangeLoVal of them. With a
     * ResponseOptionLimit above 0, a box that pushes the count over the limit is unchecked again
     * and an alert is shown.
     */
    public void multiSelectionPrompt(PromptItem promptItem) {
        scrollViewForMultiSelection.scrollTo(0, 0);

        // Reset before the boxes are built, because restoring the stored selection below runs each
        // box's listener.
        checkBoxCounter = 0;
        // The instruction line shows only when the prompt has one.
        if (promptItem.getPromptInstruction().equals("")) {
            promptInstructionTxt.setVisibility(View.GONE);
        } else {
            promptInstructionTxt.setVisibility(View.VISIBLE);
            promptInstructionTxt.setText(promptItem.getPromptInstruction());
        }

        optionItemsForMulSel.clear();

        ArrayList optionList = theDb.selectColumns("Option", DbConfig.OptionName, "WHERE PromptID = " + promptItem.getPromptID() + "", "", " order by OptionSeq, OptionID");
        if (optionList.size() > 0) {
            OptionItem[] tempOptionItem = gson.fromJson(gson.toJson(optionList), OptionItem[].class);

            optionItemsForMulSel.addAll(Arrays.asList(tempOptionItem));
        } else {
            FirebaseCrashlytics.getInstance().recordException(new Exception("Generated: " + this.getClass().getName() + ":userID:" + Utils.getUserInfoItem(this).getUserID() + ", pakID:" +
                    pakInfo.getPakID() + ", sessionID:" +
                    sessionDefItem.getSessionDefID() + ", sessionInstanceCount: " + sessionInstanceCount +
                    ", (promptID, DBMapList, OptionList): " + promptItem.getPromptID() + ", " + optionList.size() + ", " + optionItemsForMulSel.size()));
        }

        // checkBoxes matches optionItemsForMulSel index for index; the OK listener reads both by
        // the same index.
        checkBoxes = new CheckBox[optionItemsForMulSel.size()];

        for (int j = 0; j < optionItemsForMulSel.size(); j++) {
            // Boxes are created with the application context.
            checkBoxes[j] = new CheckBox(getApplicationContext());

            if(pakInfo.getIsRTL() ==1) {
                checkBoxes[j].setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                checkBoxes[j].setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                checkBoxes[j].setGravity(Gravity.RIGHT);
            }

            multiSelectionLinearLayout.addView(checkBoxes[j]);

            checkBoxes[j].setText(optionItemsForMulSel.get(j).getCaption());
            checkBoxes[j].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkBoxCounter++;
                    } else {
                        checkBoxCounter--;
                    }

                    // Example: RangeLoVal 2 with one box checked keeps OK disabled; checking a
                    // second enables it.
                    if (checkBoxCounter > 0 && checkBoxCounter >= promptItems.get(Index).getRangeLoVal()) {
                        enableOrDisable_Ok_Skip_B(1);
                    } else {
                        enableOrDisable_Ok_Skip_B(0);
                    }

                    if (promptItems.get(Index).getResponseOptionLimit() > 0) {
                        if (checkBoxCounter > promptItems.get(Index).getResponseOptionLimit()) {
                            ((CheckBox) buttonView).setChecked(false);
                            checkBoxCounter--;

                            AlertDialogForAnything.showAlertDialogWhenComplte(PromptViewActivity.this, "Selection Limit", "You cannot select more than " + promptItems.get(Index).getResponseOptionLimit() + " options.", false);
                        }
                    }
                }
            });

            checkBoxes[j].setTypeface(rRFont);
            checkBoxes[j].setTextSize(14);
            checkBoxes[j].setTextColor(Color.parseColor("#909090"));

            // The platform's holo light check drawable is looked up by name from the system
            // resources.
            int checkMarkDrawableId = Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android");

            checkBoxes[j].setButtonDrawable(checkMarkDrawableId);
        }

        // Stored result "0,2," checks boxes 0 and 2; split drops the trailing empty part, and each
        // check runs the box listener, rebuilding the count and the OK state.
        if (!promptItem.getResultVal().equals("")) {
            String[] temp;
            temp = promptItem.getResultVal().split(",");
            for (int k = 0; k < temp.length; k++) {
                checkBoxes[checkInteger(temp[k])].setChecked(true);
            }
            // The whole result, such as "0,2,", is not a single number, so pos becomes 0 unless
            // one box was stored without a comma.
            pos = checkInteger(promptItem.getResultVal());
        }
        // Posting waits for layout so the hint reflects the measured height.
        multiSelectionLinearLayout.post(new Runnable() {
            @Override
            public void run() {
                // Show the scroll-down hint only while the options overflow the scroll view
                if((scrollViewForMultiSelection.getChildAt(scrollViewForMultiSelection.getChildCount() - 1).getBottom() - scrollViewForMultiSelection.getHeight()) <=0) {
                    if(scrollDownImgViewForMultiSelection.getVisibility() == View.VISIBLE) {
                        scrollDownImgViewForMultiSelection.setVisibility(View.GONE);
                    }
                } else {
                    if(scrollDownImgViewForMultiSelection.getVisibility() == View.GONE) {
                        scrollDownImgViewForMultiSelection.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * The picker range is RangeLoVal to RangeHiVal, and the stored number is restored, or
     * RangeLoVal when there is none; insertResultVal reads the answer back through getRealValue.
     */
    public void numberWheelPrompt(PromptItem promptItem) {
        numberWheelPicker.reset();
        numberWheelPicker.setMinValue(promptItem.getRangeLoVal());
        numberWheelPicker.setMaxValue(promptItem.getRangeHiVal());
        String value = promptItem.getResultVal();
        if (value == null || value.equals("")) {
            numberWheelPicker.setValue(promptItem.getRangeLoVal());
        } else {
            numberWheelPicker.setValue(checkInteger(promptItem.getResultVal()));
        }
    }

    public void numericEntryPrompt(PromptItem promptItem) {
        // RangeLoVal 1 allows decimals: up to 12 digits with no leading zero (a lone "0" or
        // nothing is allowed), then optionally "." or "," and up to 4 digits, so "3,25" and ".5"
        // pass. Otherwise only the whole-number part is allowed, so "012" and "1.5" are rejected.
        mPattern = Pattern.compile(promptItems.get(Index).getRangeLoVal() == 1 ? "^(0{0,1}|[1-9][0-9]{0,11})((\\.|\\,)([0-9]{0,4})?)?$" : "^(0{0,1}|[1-9][0-9]{0,11})$");

        // The pattern is set first, so restoring the stored answer already passes through the new
        // pattern in the text watcher.
        numericEdTxt.setText(promptItem.getResultVal());
    }

	// The request code holds the request type in its tens and the image slot in its last digit
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery results (codes 10 to 12), camera results (20 to 22) and popup results (2000 to
		// 2002) share this method; -1 is RESULT_OK.
		super.onActivityResult(requestCode, resultCode, data);
		// The last digit is the picture slot; 21 gives case 2 and slot 1.
		int imageIndex = requestCode % 10;
		switch(requestCode / 10) {
		case 1:
			if (resultCode != -1) {
				return;
			}
			// The "_data" column gives the file path, used for EXIF rotation, as a decoding
			// fallback and for the creation date.
			Uri uri = data.getData();
			String[] projection = new String[]{"_data"};
			Cursor cursor = this.getContentResolver().query(uri, projection, (String)null, (String[])null, (String)null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(projection[0]);
			String filePath = cursor.getString(columnIndex);
			cursor.close();

			Bitmap bitmap;
			try {
				// The picture is decoded from the content stream first; if opening or reading it
				// throws, the file path is decoded instead.
				InputStream pickedStream = this.getContentResolver().openInputStream(data.getData());
				try {
					bitmap = BitmapFactory.decodeStream(pickedStream);
				} finally {
					if (pickedStream != null) {
						pickedStream.close();
					}
				}
			} catch (Exception e) {
				bitmap = BitmapFactory.decodeFile(filePath);
			}

			if (bitmap == null) {
				return;
			}

			File file = new File(filePath);
			// ExifUtil.rotateBitmap is given the file path together with the decoded bitmap.
			Bitmap bit = ExifUtil.rotateBitmap(filePath, bitmap);
			this.picResponseImageView[imageIndex].setImageBitmap(bit);
			this.zoomOverlayimageView[imageIndex].setVisibility(View.VISIBLE);
			// Gallery pictures get MediaSource "2" and the file's last-modified time in seconds as
			// creation date.
			this.saveImageToPRPMap(bit,"2", (int)(file.lastModified()/1000), imageIndex);
			++this.countExistingData;
			if (this.countExistingData >= this.promptItems.get(this.Index).getRangeLoVal()) {
				this.okBtn.setEnabled(true);
			} else {
				this.okBtn.setEnabled(false);
			}
			break;
		case 2:
			if (resultCode != -1) {
				return;
			}

			try {
				// The camera wrote to imageUri, set in takePhotoFromCamera; its file path is
				// resolved and decoded.
				String imagePath = this.getRealPathFromURI(this.imageUri);
				Bitmap decodedBitmap = BitmapFactory.decodeFile(imagePath);
				Bitmap rotatedBitmap = ExifUtil.rotateBitmap(imagePath, decodedBitmap);
				this.picResponseImageView[imageIndex].setImageBitmap(rotatedBitmap);
				this.zoomOverlayimageView[imageIndex].setVisibility(View.VISIBLE);
				// Camera pictures get MediaSource "1" and the current time as creation date.
				this.saveImageToPRPMap(rotatedBitmap,"1", Utils.getCurrentTimestamp(), imageIndex);
				++this.countExistingData;
				if (this.countExistingData >= this.promptItems.get(this.Index).getRangeLoVal()) {
					this.okBtn.setEnabled(true);
				} else {
					this.okBtn.setEnabled(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case 200:
			if (resultCode != RESULT_OK) {
				return;
			}

			// When the popup reports a deletion, only the slot's bytes are dropped; the model
			// stays, so savePRPData later sees a model without bytes, deletes its file and blanks
			// it.
			int deleted =data.getIntExtra("isDeleted",0);
			if(deleted == 1)
			{
				// The placeholder button returns and both picture counts go down by one.
				this.prpImageData.remove(imageIndex);
				this.zoomOverlayimageView[imageIndex].setVisibility(View.GONE);
				this.picResponseImageView[imageIndex].setVisibility(View.VISIBLE);
				this.picResponseImageView[imageIndex].setImageResource(R.drawable.photo_button_812h);
				countExistingData--;
				countMediaDataInThisSession--;
			}
			// OK is recomputed whether or not a picture was deleted.
			if (this.countExistingData >= this.promptItems.get(this.Index).getRangeLoVal()) {
				this.okBtn.setEnabled(true);
			} else {
				this.okBtn.setEnabled(false);
			}
			break;
		default:
		}
	}
	
	

	/**
	 * The system back key and the toolbar home button only open a warning; its OK ends the session
	 * as incomplete and leaves the screen.
	 */
	@Override
	public void onBackPressed()
	{
		String alertMessage = "Going back will end this session";
		// An unfinished Start-Up session gets a stronger message.
		if(promptItems.get(0).getSessDefType().equals("Start-Up") && !startupComplete)
			alertMessage = "By going back you will leave this session. You will need to complete this session to unlock the rest of the LifePak";
		showBackButtonDialog(this, "Warning", alertMessage, false);
	}

	/**
	 * Order matters: the services and Init must exist before the database reads, and pakInfo,
	 * nisInstanceNo and sessionScheduleTime from getOtherDBInformation are needed by
	 * updateSessionInstanceCount and by ShowPrompt.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prompt_view);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Utils.applyFontForToolbarTitle(PromptViewActivity.this,mToolbar);

		// Both services are created with this activity before any prompt is shown.
		promptResponseDataService = new PromptResponseDataService(PromptViewActivity.this);
		sessionInstanceUpdateService = new SessionInstanceUpdateService(PromptViewActivity.this);

		sessionDefId = getIntent().getIntExtra("SessionDefID", 0);
		fromPage = getIntent().getIntExtra("fromPage", -1);

		Init();

		// The SessionDef row for the intent's ID is read; its first row becomes sessionDefItem.
		ArrayList ddsessionDefItems = theDb.selectColumns("SessionDef", DbConfig.SessionDefName,
				"where SessionDef.SessionDefID = '"+sessionDefId+"'", "", "");
		SessionDefItem[] sessionDefItems = gson.fromJson(gson.toJson(ddsessionDefItems), SessionDefItem[].class);
		List sessionList = Arrays.asList(sessionDefItems);
		sessionDefItem = (SessionDefItem)sessionList.get(0);

		// This replaces the empty list created by Init with the prompts passed in the intent.
		this.promptItems = getIntent().getParcelableArrayListExtra("PromptItemList");
		if(promptItems.size() > 0)
		{
			getOtherDBInformation();
			createBlokPromptMapping();
			checkUpdateLastPromptOnce = true;
			// The session instance is opened and numbered before the first prompt can be saved.
			updateSessionInstanceCount();
			firstPrompt = 0;
			promptSequenceItems.add(promptItems.get(0));
			// Listeners are attached after the first prompt is filled.
			ShowPrompt(promptItems.get(0));
			listener();
		}
		else
		{
			// With no prompts, the activity leaves at once without opening a session instance.
			gotoFrontPage();
			return;
		}

		// RTL paks get a mirrored hint and right-aligned text; the same setting mirrors sliders
		// and option lists in their prompt methods.
		if(pakInfo.getIsRTL()==1)
		{
			freeTextEdTxt.setHint("...Write a message");
			freeTextEdTxt.setGravity(Gravity.RIGHT);
			consentCheckBox.setGravity(Gravity.RIGHT);
			consentEditText.setGravity(Gravity.RIGHT);
		}
		else
		{
			freeTextEdTxt.setHint("Write a message...");
			freeTextEdTxt.setGravity(Gravity.LEFT);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_reload, menu);
		MenuItem item = menu.findItem(R.id.action_reload);
		// The reload item is visible only on web page prompts; ShowPrompt calls
		// invalidateOptionsMenu so this runs again for each prompt.
		if(isWebView)
		{
			item.setVisible(true);
		}else
		{
			item.setVisible(false);
		}
		return true;
	}

	@Override
	public void onPause()
	{
		AppController.getInstance();
		AppController.promptActivityPaused();
		// Pairs with the registration in onResume, so the receiver is only active while the screen
		// is in front.
		unregisterReceiver(networkStateReceiver);
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		isPromptViewShowed = false;
		super.onDestroy();
		// The media receiver is registered only when the upload dialog was shown.
		if(mediaIDBroadcastReceiver != null && isRegisteredBroadCast == true)
		{
			unregisterReceiver(mediaIDBroadcastReceiver);
			isRegisteredBroadCast = false;
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id)
        {
	    	case R.id.action_reload:
	    		// Reload records Blok progress and shows the current prompt again, which reloads
	    		// the web page.
	    		updatePromptStatus(promptItems.get(Index), Index, promptItems.size());
	    		ShowPrompt(promptItems.get(Index));
	    		return true;
	    	// The toolbar home button goes through the same warning as the back key.
	    	case android.R.id.home:
	    		onBackPressed();
	    		return true;
        }

        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// The request code still carries the source in its tens digit and the slot in its last
		// digit, and it is passed on unchanged so onActivityResult can find the slot.
		switch (requestCode / 10)
		{
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// The gallery starts only once storage permission is granted.
					takePhotoFromGallery(requestCode);
				}
				else
				{
					// A denial is recorded through RunnTimePermissions so a later tap can show the
					// never-ask-again dialog.
					RunnTimePermissions.setShouldShowStatus(this, "android.permission.WRITE_EXTERNAL_STORAGE");
				}
				break;
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					takePhotoFromCamera(requestCode);
				}
				else
				{
					RunnTimePermissions.setShouldShowStatus(this, "android.permission.WRITE_EXTERNAL_STORAGE");
					Toast.makeText(this, "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	@Override
	public void onResume() {
		isPromptViewShowed = true;
		super.onResume();
		AppController.getInstance();
		AppController.promptActivityResumed();
		Utils.removeAllShownNotificationFromNotificationBar(PromptViewActivity.this);

		// Registered here and unregistered in onPause; the receiver warns only while a web page
		// prompt is showing.
		registerReceiver(networkStateReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * Rewrites the href attributes of the given HTML, leaving mailto: and tel: links untouched
	 */
	public String parseAndChangeHREFForHTMLString(String html)
	{
		// Matches href attributes with a double-quoted, single-quoted or bare value; for the
		// quoted forms group 1 holds both quotes.
		Matcher matcher = Pattern.compile("\\s*(?i)href\\s*=\\s*(\"([^\"]*\")|'[^']*'|([^'\">\\s]+))").matcher(html);
		ArrayList<String> originalLinks = new ArrayList<>();
		ArrayList<String> changedLinks = new ArrayList<>();
		while (matcher.find())
		{
			String link = matcher.group();
			// Links containing mailto: or tel: anywhere in the match are kept, so the
			// WebViewClient can still hand them to email or dialer apps.
			if (!link.toLowerCase().contains("mailto:") && !link.toLowerCase().contains("tel:"))
			{
				// The prefix goes inside the attribute value (after its opening quote), not before "href".
				String value = matcher.group(1);
				String quote = value.startsWith("\"") || value.startsWith("'") ? value.substring(0, 1) : "";
				originalLinks.add(link);
				changedLinks.add(link.replace(value, quote + checkAndAddHTMLPrefix(value.substring(quote.length()))));
			}
		}
		// Each original match is replaced with its changed form throughout the HTML.
		return stringByReplacingOccurrencesOfString(html, originalLinks, changedLinks);
	}

	public void picOptionalTxtPrompt(PromptItem item)
	{
		// The prompt image is looked up in the folder given by Utils.getImageFilePath with 0, then
		// -998, then -999; the first folder is read as bytes and the others are decoded from the
		// file.
		String imagePath = Utils.getImageFilePath(item.getPakID(), 0) + item.getPromptImage();
		Bitmap bitmap;
		if (new File(imagePath).exists())
		{
			byte[] bytes = readByteFromJpegFile(imagePath);
			if (bytes != null)
			{
				bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
			else
			{
				bitmap = null;
			}
		}
		else
		{
			// A file missing from all three folders decodes to null and clears the image.
			String fallbackPath = Utils.getImageFilePath(item.getPakID(), -998) + item.getPromptImage();
			if (new File(fallbackPath).exists())
			{
				bitmap = BitmapFactory.decodeFile(fallbackPath);
			}
			else
			{
				bitmap = BitmapFactory.decodeFile(Utils.getImageFilePath(item.getPakID(), -999) + item.getPromptImage());
			}
		}
		if (bitmap != null)
		{
			picOptionalImView.setImageBitmap(bitmap);
		}
		else
		{
			picOptionalImView.setImageBitmap(null);
		}
	}

	/**
	 * A skip removes any pending trigger rows for the prompt. Otherwise, only range slider,
	 * multiple-choice and rating prompts with TriggerSession 1 ask the trigger manager for rows
	 * matching the saved value, and the result replaces the prompt's earlier entry.
	 */
	public void populateTriggerSessions(PromptItem item, ResponseItem responseItem, int sessionInstanceID, boolean remove)
	{
		// When nothing is pending for a skipped prompt, the next condition also fails because
		// remove is true, so nothing changes.
		if (remove && triggerPromptSessionMap.get(item.getPromptID()) != null)
		{
			triggerPromptSessionMap.remove(Integer.valueOf(item.getPromptID()));
			return;
		}
		if (item.getTriggerSession() == 1 && !remove
				&& (item.getPromptType() == 1 || item.getPromptType() == 4 || item.getPromptType() == 8))
		{
			ArrayList<HashMap<String, String>> triggerList = AppController.getTriggerManager()
					.checkTriggerInformationWithPromptID(item.getPromptID(), 0, responseItem.getResponseValue(), sessionInstanceID,
					Utils.getGMTTime(), pakInfo, item.getSessionDefID(), 0);
			// The rows are scheduled only when the session ends, in
			// scheduleTriggerSessionsForPromptResponses.
			triggerPromptSessionMap.put(item.getPromptID(), triggerList);
		}
	}

	public void rangeSliderPrompt(PromptItem item)
	{
		// An empty result reads as 0, so the answer starts at RangeLoVal before the unanswered
		// case below replaces it.
		int answerValue = checkInteger(item.getResultVal()) + item.getRangeLoVal();
		// RTL paks mirror the seek bar and swap the end labels.
		if (pakInfo.getIsRTL() == 1)
		{
			rangeSliderSeekBar.setRotationY(180.0F);
			rangeSliderLowPrompt.setText(item.getRangeHiPrompt());
			rangeSliderHighPrompt.setText(item.getRangeLoPrompt());
		}
		else
		{
			rangeSliderHighPrompt.setText(item.getRangeHiPrompt());
			rangeSliderLowPrompt.setText(item.getRangeLoPrompt());
		}
		rangeSliderAnswer.setText(String.valueOf(answerValue));
		// The interval is used by the seek bar listener to snap the thumb.
		stepSizeRangeSlider = item.getRangeInterval();
		if (item.getShowNumericFeedback() == 1)
		{
			rangeSliderAnswer.setVisibility(View.VISIBLE);
			// RangeType 1 also shows the percent sign next to the number.
			if (item.getRangeType() == 1)
			{
				rangeSliderPer.setVisibility(View.VISIBLE);
			}
			else
			{
				rangeSliderPer.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			rangeSliderAnswer.setVisibility(View.INVISIBLE);
			rangeSliderPer.setVisibility(View.INVISIBLE);
		}
		// Unanswered: the maximum is rounded up by one interval when the range is odd, so the
		// thumb can start in the middle. Example: RangeLoVal 1, RangeHiVal 10, interval 1: the
		// range 9 becomes a maximum of 10, progress starts at 5, and the answer text is set to 11
		// / 2 = 5 by integer division.
		if (item.getResultVal().equals(""))
		{
			// Touching the bar later resets the maximum to RangeHiVal - RangeLoVal in
			// onStartTrackingTouch.
			int range = item.getRangeHiVal() - item.getRangeLoVal();
			if (range % 2 != 0)
			{
				range += item.getRangeInterval();
			}
			rangeSliderSeekBar.setMax(range);
			rangeSliderYourAnswerLLayout.setVisibility(View.VISIBLE);
			rangeSliderAnswerLLayout.setVisibility(View.INVISIBLE);
			rangeSliderAnswer.setText(String.valueOf(Math.round((item.getRangeHiVal() + item.getRangeLoVal()) / 2)));
			rangeSliderSeekBar.setProgress(range / 2);
		}
		else
		{
			// Answered: the stored result is already an offset from RangeLoVal, so it becomes the
			// progress directly.
			int range = item.getRangeHiVal() - item.getRangeLoVal();
			rangeSliderSeekBar.setMax(range);
			rangeSliderSeekBar.setProgress(checkInteger(item.getResultVal()));
			rangeSliderYourAnswerLLayout.setVisibility(View.INVISIBLE);
			rangeSliderAnswerLLayout.setVisibility(View.VISIBLE);
		}
	}

	public void ratingScalePrompt(PromptItem item)
	{
		// An empty result reads as 0, so the first caption is shown until the unanswered case
		// replaces it.
		int resultIndex = checkInteger(item.getResultVal());
		optionItems.clear();
		ArrayList options = theDb.selectColumns("Option", DbConfig.OptionName,
				"WHERE PromptID = '" + item.getPromptID() + "'", "", " order by OptionSeq, OptionID");
		if (options.size() > 0)
		{
			optionItems.addAll(Arrays.asList(gson.fromJson(gson.toJson(options), OptionItem[].class)));
			if (pakInfo.getIsRTL() == 1)
			{
				ratingScaleSeekBar.setRotationY(180.0F);
				ratingScaleLowPrompt.setText(optionItems.get(optionItems.size() - 1).getCaption().toString());
				ratingScaleHighPrompt.setText(optionItems.get(0).getCaption().toString());
			}
			else
			{
				ratingScaleLowPrompt.setText(optionItems.get(0).getCaption().toString());
				ratingScaleHighPrompt.setText(optionItems.get(optionItems.size() - 1).getCaption().toString());
			}
			ratingScaleAnswer.setTextSize(16.0F);
			ratingScaleAnswer.setText(optionItems.get(resultIndex).getCaption().toString());
			if (item.getResultVal().equals(""))
			{
				// Unanswered: the maximum is the last index when that index is even, otherwise the
				// option count. Example: 5 options give a maximum of 4 and progress 2; 4 options
				// give a maximum of 4 and progress 2, which the seek bar listener clamps to index
				// 3 if reached.
				int max = optionItems.size();
				if ((max - 1) % 2 == 0)
				{
					max = max - 1;
				}
				ratingScaleSeekBar.setMax(max);
				ratingScaleYourAnswerLLayout.setVisibility(View.VISIBLE);
				ratingScaleAnswerLLayout.setVisibility(View.INVISIBLE);
				// The caption shown first is the option at count / 2 by integer division, index 2
				// for both 4 and 5 options.
				ratingScaleAnswer.setText(optionItems.get(Math.round(optionItems.size() / 2))
						.getCaption().toString());
				ratingScaleSeekBar.setProgress(Math.round(max / 2));
			}
			else
			{
				// Answered: the maximum is the last option index, and pos is restored so the OK
				// listener can tell whether the answer changed.
				ratingScaleSeekBar.setMax(optionItems.size() - 1);
				ratingScaleSeekBar.setProgress(checkInteger(item.getResultVal()));
				ratingScaleYourAnswerLLayout.setVisibility(View.INVISIBLE);
				ratingScaleAnswerLLayout.setVisibility(View.VISIBLE);
				pos = checkInteger(item.getResultVal());
			}
		}
		else
		{
			// With no options, a non-fatal report is recorded in Firebase Crashlytics and the
			// widgets keep their previous state.
			FirebaseCrashlytics.getInstance()
					.recordException(new Exception("Generated: " + getClass().getName() + ":userID:"
					+ Utils.getUserInfoItem(this).getUserID() + ", pakID:" + pakInfo.getPakID() + ", sessionID:"
					+ sessionDefItem.getSessionDefID() + ", sessionInstanceCount: " + sessionInstanceCount
					+ ", (promptID, DBMapList, OptionList): " + item.getPromptID() + ", " + options.size() + ", "
					+ optionItems.size()));
		}
	}

	/**
	 * Reads a whole file into one array sized from the file's length with a single read call; a
	 * missing file gives length 0 and an empty array, and errors are printed rather than thrown.
	 */
	public byte[] readByteFromJpegFile(String filePath)
	{
		File file = new File(filePath);
		int size = (int) file.length();
		byte[] bytes = new byte[size];
		BufferedInputStream stream = null;
		try
		{
			stream = new BufferedInputStream(new FileInputStream(file));
			stream.read(bytes, 0, size);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (stream != null)
			{
				try
				{
					stream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return bytes;
	}

	/**
	 * Removes every descendant branch of promptId from the prompt list, its in-memory picture
	 * data, its image files and media rows, and its Response rows for this session instance. The
	 * removed prompts are the countBranchPrompt items directly after Index, which is where the
	 * insert methods placed them.
	 */
	public void removeExtraPromptIfChangedOption(String promptId) {

		// The counter is reset before checkHashMap adds to it.
		countBranchPrompt = 0;
		checkHashMap(promptId);
		String promptIdsToDelete = "";
		if (countBranchPrompt != 0) {
			// The same position Index + 1 is read each time because each removal shifts the next
			// branch into it. Example: 3 branches with IDs 21, 22 and 30 give "21,22,30".
			for (int i = 0; i < countBranchPrompt; i++) {
				if ((i + 1) == countBranchPrompt)
					promptIdsToDelete = promptIdsToDelete
							+ promptItems.get(Index + 1)
									.getPromptID();
				else
					promptIdsToDelete = promptIdsToDelete
							+ promptItems.get(Index + 1)
									.getPromptID() + ",";
				// Prompt type 15 holds PRP data
				if (promptItems.get(Index + 1).getPromptType() == 15) {
					prpAllModelData.remove(promptItems
							.get(Index + 1).getPromptID());
				}
				// Removing the branch here keeps it from being shown or scheduled later.
				promptItems.remove(Index + 1);
			}
			// Media must be deleted while the Response rows still exist, because the media lookup
			// joins through them.
			checkAndDeleteBranchMediaResponseWithPromptID(promptIdsToDelete);
			// Response rows are matched by session instance, download, NIS instance and user as
			// well as prompt ID.
			String query = "Delete from Response where PromptID in ("
					+ promptIdsToDelete + ") and SessionInstanceNo = "
					+ sessionInstanceCount + " and DownloadNo = "
					+ pakInfo.getDownloadNo() + " and NISInstanceNo = "
					+ nisInstanceNo + " and UserID = " + pakInfo.getUserID();
			theDb.executeQuery(query);
		}
	}

	/**
	 * For each prompt still in the list that has pending trigger rows, push data is inserted and
	 * each row gets its PushID; the enabled sessions are updated once, and then each list is
	 * scheduled. Branch prompts removed earlier are no longer in the list, so their rows are not
	 * scheduled.
	 */
	public void scheduleTriggerSessionsForPromptResponses() {
		ArrayList triggerSessionLists = new ArrayList();
		int currentTimestamp = Utils.getCurrentTimestamp();
		int gmtTime = Utils.getGMTTime();
		for (int i = 0; i < promptItems.size(); i++) {
			PromptItem promptItem = promptItems.get(i);
			ArrayList sessionList = (ArrayList) triggerPromptSessionMap
					.get(promptItem.getPromptID());
			if (sessionList != null) {
				// The returned map is keyed by each row's position as a string ("0", "1", ...),
				// which the loop below uses to copy PushIDs into the rows.
				HashMap pushIds = AppController.getTriggerManager()
						.insertPromptResponsesInPushData(sessionList,
								currentTimestamp, gmtTime);
				for (int k = 0; k < sessionList.size(); k++) {
					((HashMap) sessionList.get(k)).put("PushID",
							(String) pushIds.get("" + k));
				}
				triggerSessionLists.add(sessionList);
			}
		}
		// Session enablement is updated before any trigger list is scheduled.
		AppController.getTriggerManager().updateSessionEnableToDB();
		for (int i = 0; i < triggerSessionLists.size(); i++) {
			AppController.getTriggerManager().scheduleTriggerNIS(
					(ArrayList) triggerSessionLists.get(i));
		}
	}

	/**
	 * Saves the last prompt off the main thread behind a blocking "Processing" dialog, then shows
	 * the finish dialog. Index is not advanced, so choosing Go Back there leaves the last prompt
	 * on screen, and a later OK or Skip saves it again, replacing its row.
	 */
	public class AsyncTaskForLastPromptDealy extends
			AsyncTask<String, String, String> {

		public boolean isSkipped;
		public AsyncTaskForLastPromptDealy(boolean isSkipped) {
			super();
			this.isSkipped = isSkipped;
		}

		@Override
		public String doInBackground(String... params) {

			// The constructor argument decides whether the row is saved as answered or skipped.
			insertDataResposeTable(promptItems.get(Index), isSkipped, Index);

			// The lock is shared through AppController.nisAndPromptSyncLock with other code that
			// touches notification schedules.
			synchronized (AppController.nisAndPromptSyncLock) {
				if (sessionDefItem.getSessDefType().equals(
						"Start-Up")) {
					if (startupComplete) {
						notifManager.updateSessionDateForLimitOnDays(pakInfo);
						notifManager.checkNISForPak(pakInfo);
					}
				}

			}
			// Picture prompts save their images when answered and reset them when skipped, after
			// the Response row exists so the links can find it.
			if (promptItems.get(Index).getPromptType() == 15) {
				if (!isSkipped) {
					savePRPData(promptItems.get(Index));
				} else {
					resetPRPData(promptItems.get(Index));

				}
			}
			return null;
		}

		public ProgressDialog progress;

		/**
		 * Runs on the main thread after the save; the finish dialog is shown only after the
		 * progress dialog is closed.
		 */
		@Override
		public void onPostExecute(String result) {
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			showCompleteSessionDialog("That's all for now",
					"Finish this session or Go Back", false);
		}

		/**
		 * The progress dialog cannot be cancelled, so no prompt action can start while the save
		 * runs.
		 */
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(PromptViewActivity.this);
			progress.setIndeterminate(true);
			progress.setMessage("Processing");
			progress.setCancelable(false);
			progress.show();
		}

	}

	/**
	 * Renders prompt HTML in the question WebView: links get a scheme, the body gets a 14pt
	 * default size and right-to-left direction for RTL paks, and px font sizes become pt. Tapped
	 * links never navigate inside the WebView; mailto opens an email app, tel opens the dialer,
	 * and other URLs open in CustomBrowser.
	 */
	public void setPromptQuestion(String str) {
		int direction = pakInfo.getIsRTL();
		// Links are rewritten before wrapping, so only the prompt's own hrefs are changed.
		str = parseAndChangeHREFForHTMLString(str);
		String sentence = "<html><head><style>body * {    font-size: 14pt;}</style></head><body "
				+ (direction == 1 ? "dir=\"rtl\"" : "")
				+ "><div style=\"font: Roboto Slab regular, RobotoSlab-Regular;\">"
				+ str + "</div></body></html>";
		// Font sizes given in px are switched to pt
		Pattern p = Pattern.compile("font-size *: *\\d* *px");
		Matcher m = p.matcher(sentence);
		// Replacing "x" with "t" keeps the string length, so the matcher's positions, taken from
		// the original string, still line up; "font-size: 12px" becomes "font-size: 12pt".
		while (m.find()) {
			if (sentence.charAt(m.end() - 1) == 'x') {
				sentence = sentence.substring(0, m.end() - 1) + "t"
						+ sentence.substring(m.end());
			}
		}

		freeTextTxt.loadDataWithBaseURL(null, sentence, "text/html", "utf-8", null);

		// Setting a new WebViewClient replaces the one a web page prompt may have set.
		freeTextTxt.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The mailto address, subject, body and cc are copied into an email send intent.
				if (url.startsWith("mailto:")) {
					PromptViewActivity activity = PromptViewActivity.this;
					if (activity != null) {
						MailTo mt = MailTo.parse(url);
						Intent i = newEmailIntent(activity, mt.getTo(),
								mt.getSubject(), mt.getBody(), mt.getCc());
						try {
							activity.startActivity(i);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}

						return true;
					}
				} else if (url.startsWith("tel:")) {
					Uri num = Uri.parse(url);
					Intent i = new Intent(Intent.ACTION_DIAL, num);
					try {
						startActivity(i);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					// Any other URL opens in CustomBrowser, passed as the "url" extra.
					Intent intent;
					intent = new Intent(PromptViewActivity.this,
							CustomBrowser.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
				// Returning true keeps the question WebView on the question for every link.
				return true;
			}
		});
		freeTextTxt.getSettings();
		freeTextTxt.getSettings().setJavaScriptEnabled(true);
		freeTextTxt.getSettings().setDomStorageEnabled(true);
		freeTextTxt.setBackgroundColor(Color.parseColor("#E5E5E5"));
		// The loading spinner from a previous web page prompt is hidden.
		if (progressBar.getVisibility() == View.VISIBLE) {
			progressBar.setVisibility(View.GONE);
		}

	}

	/**
	 * Shows a message whose OK returns to the front page; nothing is shown while the activity is
	 * finishing.
	 */
	public void showAlertDialogWithoutTitle(Context context, String strMsg,
			Boolean isCancellable) {

		if (context != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(strMsg);
			builder.setCancelable(false);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								final int id) {

							dialog.cancel();
							gotoFrontPage();


						}
					});

			// The dialog's buttons can be styled only after show() has built them.
			if (!((Activity) context).isFinishing()) {

				// show dialog
				Dialog ad = builder.show();
				Typeface font = Typeface.createFromAsset(getAssets(),
						"Roboto Slab regular.ttf");
				TextView title = (TextView) ad
						.findViewById(android.R.id.message);
				TextView btnPositive = (TextView) ad
						.findViewById(android.R.id.button1);
				TextView btnNegative = (TextView) ad
						.findViewById(android.R.id.button2);
				title.setTypeface(font);
				btnPositive.setTypeface(font);
				btnNegative.setTypeface(font);
			}
		}
	}

	/**
	 * Finish marks Constants.isFinish, ends the session as complete, and for a Start-Up session
	 * with a stored consent tells how a copy can be obtained before leaving; Go Back only closes
	 * the dialog and keeps the last prompt.
	 */
	public void showCompleteSessionDialog(final String strTitle,
			final String strMsg, Boolean isCancellable) {
		if (!isFinishing()) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			Typeface externalFont = Typeface.createFromAsset(getAssets(),
					"Roboto Slab regular.ttf");
			SpannableStringBuilder str = new SpannableStringBuilder(strTitle);
			str.setSpan(new CustomTypefaceSpan("", externalFont), 0, strTitle
					.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setTitle(str);
			builder.setMessage(strMsg);
			builder.setPositiveButton("Finish",
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								final int id) {
							// The flag is set before the session ends and the screen closes.
							Constants.isFinish = true;

							onSessionFinishedFromFinishDialogue(true);

							// If consent is complete, tell how a copy is
							// sent, then go back to main page

							boolean isConsentCompleted = false;
							// The consent message is considered only for Start-Up sessions.
							if (sessionDefItem
									.getSessDefType()
									.equals("Start-Up")) {
								isConsentCompleted = isConsentAnswered();
							}

							if (isConsentCompleted) {

								UserItem userInfoItem = Utils
										.getUserInfoItem(PromptViewActivity.this);

								if (userInfoItem != null) {

									if (userInfoItem.getUserID() != 0) {

										String message = "";
										// Login type 1 is told a linked copy goes to the account
										// email; other login types are told to contact the study
										// administrator.
										if (userInfoItem.getLoginType() == Integer
												.parseInt("1")) {
											message = "If you are connected to the internet, we will now send a linked copy of this consent to the email associated with your account"
													+ " ("
													+ userInfoItem
															.getUserEmail()
													+ ")."
													+ " "
													+ "If you are not connected, we will send a copy once you reconnect.";
										} else {
											message = "If you want a copy of your consent, please contact the study administrator.";
										}
										showAlertDialogWithoutTitle(
												PromptViewActivity.this,
												message, false);
									} else {
										gotoFrontPage();
									}
								} else {
									gotoFrontPage();
								}
							} else {
								gotoFrontPage();
							}
						}
					});

			// Go Back does nothing else, so the session stays open on the last prompt.
			builder.setNegativeButton("Go Back", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();

				}
			});
			Dialog ad = builder.show();
			TextView messageText = (TextView) ad.findViewById(android.R.id.message);
			TextView btnPositive = (TextView) ad.findViewById(android.R.id.button1);

			TextView btnNegative = (TextView) ad.findViewById(android.R.id.button2);
			messageText.setTypeface(externalFont);
			btnPositive.setTypeface(externalFont);
			btnNegative.setTypeface(externalFont);
		}
	}

	/**
	 * OK ends the session as incomplete, which still closes the session row and sends responses,
	 * and then leaves the screen; Cancel keeps the session.
	 */
	public void showBackButtonDialog(Context context, String title, String msg,
			Boolean isCancellable) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		Typeface externalFont = Typeface.createFromAsset(getAssets(),
				"Roboto Slab regular.ttf");
		SpannableStringBuilder str = new SpannableStringBuilder(title);
		str.setSpan(new CustomTypefaceSpan("", externalFont), 0,
				title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		alertDialog.setTitle(str); // Setting Dialog Title
		alertDialog.setMessage(msg); // Setting Dialog Message
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The session is closed before leaving so its end time and state are
						// saved.
						onSessionFinishedFromFinishDialogue(false);

						
						gotoFrontPage();
						
					}
				});

		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int id) {
						dialog.cancel();
					}
				});
		// Showing Alert Message
		Dialog ad = alertDialog.show();
		TextView messageText = (TextView) ad.findViewById(android.R.id.message);
		TextView btnPositive = (TextView) ad.findViewById(android.R.id.button1);

		TextView btnNegative = (TextView) ad.findViewById(android.R.id.button2);
		messageText.setTypeface(externalFont);
		btnPositive.setTypeface(externalFont);
		btnNegative.setTypeface(externalFont);
	}

	/**
	 * The positive button is labelled "Cancel" and only closes; the negative button "Back" goes
	 * back, discarding the unsaved picture changes of the current prompt.
	 */
	public void showPromptBackButtonDialog(Context context, String title,
			String msg, Boolean isCancellable) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		Typeface externalFont = Typeface.createFromAsset(getAssets(),
				"Roboto Slab regular.ttf");
		SpannableStringBuilder str = new SpannableStringBuilder(title);
		str.setSpan(new CustomTypefaceSpan("", externalFont), 0,
				title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		alertDialog.setTitle(str); // Setting Dialog Title
		alertDialog.setMessage(msg); // Setting Dialog Message
		alertDialog.setPositiveButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		// actionBackButton does not save the current prompt, so changes on it are lost.
		alertDialog.setNegativeButton("Back",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int id) {
						actionBackButton();
					}
				});
		// Showing Alert Message
		Dialog ad = alertDialog.show();
		TextView messageText = (TextView) ad.findViewById(android.R.id.message);
		TextView btnPositive = (TextView) ad.findViewById(android.R.id.button1);

		TextView btnNegative = (TextView) ad.findViewById(android.R.id.button2);
		messageText.setTypeface(externalFont);
		btnPositive.setTypeface(externalFont);
		btnNegative.setTypeface(externalFont);
	}

	/**
	 * Skip runs actionSkipButton, which saves the prompt as skipped with an empty value; Cancel
	 * keeps the answer.
	 */
	public void showSkipButtonDialog(Context context, String title, String msg,
			Boolean isCancellable) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		Typeface externalFont = Typeface.createFromAsset(getAssets(),
				"Roboto Slab regular.ttf");
		SpannableStringBuilder str = new SpannableStringBuilder(title);
		str.setSpan(new CustomTypefaceSpan("", externalFont), 0,
				title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		alertDialog.setTitle(str); // Setting Dialog Title
		alertDialog.setMessage(msg); // Setting Dialog Message
		alertDialog.setPositiveButton("Skip",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						actionSkipButton();
					}
				});

		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int id) {
						dialog.cancel();
					}
				});
		// Showing Alert Message
		Dialog ad = alertDialog.show();
		TextView messageText = (TextView) ad.findViewById(android.R.id.message);
		TextView btnPositive = (TextView) ad.findViewById(android.R.id.button1);

		TextView btnNegative = (TextView) ad.findViewById(android.R.id.button2);
		messageText.setTypeface(externalFont);
		btnPositive.setTypeface(externalFont);
		btnNegative.setTypeface(externalFont);
	}

	/**
	 * Replaces each old string with its new string in list order, every occurrence at a time, so
	 * later replacements see the results of earlier ones.
	 */
	public String stringByReplacingOccurrencesOfString(String str,
			ArrayList<String> oldStr, ArrayList<String> newStr) {

		int index = 0;
		while (index < oldStr.size()) {
			str = str.replace(oldStr.get(index), newStr.get(index));
			index++;

		}
		return str;
	}

	public void textEntryPrompt(PromptItem promptItem) {
		freeTextEdTxt.setText(promptItem.getResultVal());
	}

	public void textNoResponsePrompt(PromptItem promptItem) {
	}

	/**
	 * Restores a stored "month:day:year:hour:minute" answer, or the current date and time when
	 * there is none; the same date listener is passed to init in both cases.
	 */
	public void timeOfDayPrompt(PromptItem promptItem) {
		String resultVal = promptItem.getResultVal();
		if (!resultVal.equals("")) {
			String[] temp;
			String delimiter = ":";
			// Token 2 is the year, 0 the zero-based month and 1 the day, matching the order
			// written by insertResultVal.
			temp = resultVal.split(delimiter);
			timeDayDatePick.init(Integer.parseInt(temp[2]),
					Integer.parseInt(temp[0]), Integer.parseInt(temp[1]), timeDayDateChangedListener);
			timeDayTimePic.setCurrentHour(Integer.parseInt(temp[3]));
			timeDayTimePic.setCurrentMinute(Integer.parseInt(temp[4]));
		} else {

			// Without a stored answer, the pickers start at the current date and time.
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);

			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int min = calendar.get(Calendar.MINUTE);

			timeDayDatePick.init(year, month, day, timeDayDateChangedListener);
			timeDayTimePic.setCurrentHour(hour);
			timeDayTimePic.setCurrentMinute(min);

		}
	}

	/**
	 * Start-Up sessions record Blok progress as prompts pass; on the last prompt of the current
	 * list, the Blok is marked done with LastPromptID -1, the pak is marked startup complete with
	 * its end time, and startupComplete is set. Other sessions run the prepared Blok update once,
	 * when the prompt with lastParentPromptID is reached.
	 */
	public void updatePromptStatus(PromptItem currentPrompt,
			int currentPromptIndex, int totalPromptCount) {

		if (sessionDefItem.getSessDefType().equals("Start-Up")) {

			// totalPromptCount is the current list size, so inserted branch prompts move the last
			// position.
			if (currentPromptIndex >= totalPromptCount - 1) {
				// Complete
				String[] colNames = new String[] { "LastPromptID" };
				String[] values = new String[] { "-1" };
				String whereCondition = "where BlokID = "
						+ currentPrompt.getBlokID();
				theDb.updateRecordIntoTable("Blok", colNames,
						values, whereCondition);
				String[] pakcolNames = new String[] { "StartupComplete",
						"StartUpEndTime" };

				String[] pakvalues = new String[] { "1",
						Utils.getCurrentTimestamp() + "" };
				theDb.updateRecordIntoTable("Pak", pakcolNames,
						pakvalues, "where PakID = " + currentPrompt.getPakID()
								+ "");
				startupComplete = true;
			} else {

				// Prompts that are some option's branch target are not recorded as a Blok's
				// LastPromptID; only prompts with no OptionBranch row are.
				int countCursor = theDb.getRowCount("OptionBranch",
						" count(*) ", " where BranchPromptId='"
								+ currentPrompt.getPromptID() + "'");

				if (countCursor == 0) {

					String[] blockcolNames = new String[] { "LastPromptID" };
					String[] blockvalues = new String[] { "" };
					blockvalues[0] = currentPrompt.getPromptID() + "";
					theDb.updateRecordIntoTable(
							"Blok",
							blockcolNames,
							blockvalues,
							" WHERE BlokID in (SELECT BlokId from Prompt where PromptID = "+currentPrompt.getPromptID()+")");
				}
			}

		} else {
			// updateBlokComplete is cleared before the query runs, so it runs at most once per
			// session.
			if (updateBlokComplete) {
				if (currentPrompt.getPromptID() == lastParentPromptID) {
					updateBlokComplete = false;

					theDb.executeQuery(blokUpdateQuery);

				}
			}
		}

	}

	/**
	 * Loads the prompt text as a URL in the question WebView. Loading about:blank first clears the
	 * previous page, and the spinner stays on until a real page finishes. All navigation stays
	 * inside the WebView, and the redirect and loadingFinished flags make only the final page load
	 * set isWebPagePromptLoad.
	 */
	public void webPagePrompt(PromptItem promptItem) {

		isWebPagePromptLoad = 0;
		loadingFinished = true;
		redirect = false;

		// The flags above are reset before the blank page loads, so each prompt starts with a
		// fresh load state.
		freeTextTxt.loadUrl("about:blank");
		if (progressBar.getVisibility() != View.VISIBLE) {
			progressBar.setVisibility(View.VISIBLE);
		}
		freeTextTxt.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {

				// A load that finishes while redirect is set is an intermediate page, so redirect
				// is cleared and the load state is left alone.
				if (!redirect) {
					loadingFinished = true;
				}

				// The final page counts as loaded only if a connection is present when it
				// finishes.
				if (loadingFinished && !redirect) {

					if (cd.isConnectingToInternet()) {
						isWebPagePromptLoad = 1;
					} else {
						isWebPagePromptLoad = 0;
					}

					try {
						if (!url.equals("about:blank")) {
							if (progressBar.getVisibility() == View.VISIBLE) {
								progressBar.setVisibility(View.GONE);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					redirect = false;
				}

			}

			@Override
			public void onLoadResource(WebView view, String url) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A new load while the previous one is still running is a redirect
				if (!loadingFinished) {
					redirect = true;
				}

				// Every navigation is loaded in this WebView and marked as still loading until
				// onPageFinished.
				loadingFinished = false;
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadingFinished = false;
			}
		});
		freeTextTxt.getSettings().setJavaScriptEnabled(true);
		freeTextTxt.getSettings().setDomStorageEnabled(true);
		freeTextTxt.getSettings();

		freeTextTxt.setBackgroundColor(Color.parseColor("#E5E5E5"));
		String url = promptItem.getPromptText();

		url = checkAndAddHTMLPrefix(url);

		// PDF URLs are wrapped in an online document viewer URL so the WebView can display them.
		if (url.endsWith(".pdf")) {
			url = "https://docs.google.com/gview?embedded=true&url=" + url;
		}

		freeTextTxt.loadUrl(url);

	}

}
