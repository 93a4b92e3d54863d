package com.alrozo.reallife_exp;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.condetector.ConnectionDetector;
import com.alrozo.reallife_exp.custom_view.SignedNumberPicker;
import com.alrozo.reallife_exp.customview.FontFitTextView;
import com.alrozo.reallife_exp.customview.RealLifeExpActivity;
import com.alrozo.reallife_exp.manager.NotificationManager;
import com.alrozo.reallife_exp.model.MediaData;
import com.alrozo.reallife_exp.model.PakItem;
import com.alrozo.reallife_exp.model.PromptItem;
import com.alrozo.reallife_exp.model.SessionDefItem;
import com.alrozo.reallife_exp.services.PromptResponseDataService;
import com.alrozo.reallife_exp.services.SessionInstanceUpdateService;
import com.alrozo.reallife_exp.sql.SqliteDb;
import com.alrozo.reallife_exp.utils.CustonGson;
import com.alrozo.reallife_exp.utils.Utils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

// Activity that shows the prompts of a session one after another.
public class PromptViewActivity extends RealLifeExpActivity {

	public static final String KEY_URL = "url"; //for url
	public static final String MEDIA_IMAGE_EXTENSION = "jpeg";
	public static final String MEDIA_TYPE_IMAGE = "image";
	public static boolean isPromptViewShowed;
	private static boolean isWebView;

	public TextView amountOfTimeHourText;
	public TextView amountOfTimeMinuteText;
	public TimePicker amountTimePic;
	public Button backB;
	public boolean backDetection;
	public String blokUpdateQuery;
	public BottomSheetDialog bottomSheetDialog;
	public ConnectionDetector cd;
	public CheckBox[] checkBoxes;
	public boolean checkUpdateLastPromptOnce;
	public CheckBox consentCheckBox;
	public EditText consentEditText;
	public EditText freeTextEdTxt;
	public WebView freeTextTxt;
	public int fromPage;
	public Gson gson;
	public Uri imageUri;
	public int lastParentPromptID;
	public Toolbar mToolbar;
	public LinearLayout multiSelectionLinearLayout;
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
	public ArrayList promptItems;
	public ArrayList promptSequenceItems;
	public HashMap prpAllModelData;
	public HashMap prpImageData;
	public HashMap prpModelData;
	public Typeface rRFont;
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
	public HashMap sequenceHelper;
	public int sessionDefId;
	public SessionDefItem sessionDefItem;
	public int sessionInstanceCount;
	public long sessionScheduleTime;
	public Button skipB;
	public long startTime;
	public boolean startupComplete;
	public int stepSizeRangeSlider;
	public SqliteDb theDb;
	public DatePicker timeDayDatePick;
	public TimePicker timeDayTimePic;
	public boolean updateBlokComplete;

	public ImageView[] picResponseImageView = new ImageView[3];
	public ImageView[] zoomOverlayimageView = new ImageView[3];
	public FrameLayout[] prpFrameLayout = new FrameLayout[3];
	public int isWebPagePromptLoad = 0;
	public boolean loadingFinished = true;
	public boolean redirect = false;
	public int Index = 0;
	public int SequenceID = 0;
	public int pos = 0;
	public int resultPos = -1;
	public int firstPrompt = 0;
	public PromptResponseDataService promptResponseDataService = null;
	public SessionInstanceUpdateService sessionInstanceUpdateService = null;
	public HashMap triggerPromptSessionMap = new HashMap();
	public HashMap consentHashMap = new HashMap();
	public Pattern mPattern = null;
	public ArrayList optionItems = new ArrayList();
	public ArrayList optionItemsForMulSel = new ArrayList();
	public int checkBoxCounter = 0;

	// Shows an alert while a web page prompt is open and no network is connected
	private BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
				if (networkInfos != null) {
					// Any single network in the CONNECTED state is enough to return early, so the
					// alert appears only when no network is connected at all.
					for (int i = 0; i < networkInfos.length; i++) {
						if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
							return;
						}
					}
				}
			}
			// isWebView is static and is set by ShowPrompt, so the alert is raised only while the
			// current prompt is a web page prompt (type 12).
			if (isWebView) {
				ConnectionDetector.showAlertDialogToNetworkConnection(PromptViewActivity.this, "No Internet Connection",
						"You don't have internet connection.", false);
			}
		}
	};

	public int countBranchPrompt = 0;
	public int countExistingData = 0;
	public IntentFilter successMediaIDIntentFilet = new IntentFilter("com.alrozo.reallife_exp.media_id");
	public int countTotalRemainMedia = 0;
	public int countRemainMedia = 0;
	public boolean isRegisteredBroadCast = false;
	public int countMediaDataInThisSession = 0;

	// Updates the photo upload progress dialog
	private final BroadcastReceiver mediaIDBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("com.alrozo.reallife_exp.media_id")) {
				// A broadcast without a MediaID extra gets -999 and is counted as a failed upload.
				int mediaID = intent.getIntExtra("MediaID", -999);
				// -999 means the media could not be uploaded
				final boolean isDataRemained = mediaID == -999;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The counter is changed only inside runOnUiThread, so it is read and
						// written on the UI thread only.
						countRemainMedia++;
						String message;
						// The final message is chosen once the received count reaches the total.
						// The failure wording depends only on the last broadcast, not on earlier
						// ones.
						if (countTotalRemainMedia <= countRemainMedia) {
							message = isDataRemained ? "Some photos did not upload. We will keep trying."
									: "All photos uploaded successfully.";
						} else {
							// Share of uploads reported so far. For example, 2 of 5 gives 2 * 1.0
							// / 5 * 100 = 40, shown as "[40% Completed]". Multiplying by 1.0f
							// first avoids integer division to 0.
							float percent = countRemainMedia * 1.0f / countTotalRemainMedia * 100.0f;
							message = String.format("Photo upload in progress [%.0f", percent) + "% Completed].";
						}
						progressBarDialog.setMessage(message);
						progressBarDialog.setProgress(countRemainMedia);
					}
				});
			} else if (intent.getAction().equalsIgnoreCase("com.alrozo.reallife_exp.remainMediaDataCount")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (progressBarDialog != null && progressBarDialog.isShowing()) {
							ArrayList<MediaData> mediaDataFromDB = AppController.getMediaDataServiceInstance()
									.getMediaDataFromDB();
							// The total is taken from the media rows still in the database, and
							// only while the dialog is showing. Until then countTotalRemainMedia
							// keeps its previous value, starting at 0.
							countTotalRemainMedia = mediaDataFromDB.size();
							progressBarDialog.setMax(countTotalRemainMedia);
						}
					}
				});
			}
		}
	};


	private void Init()
	{
		Index = 0;
		SequenceID = 0;
		backDetection = false;

		gson = new CustonGson().create();
		theDb = AppController.getsqliteDbInstance();
		notifManager =AppController.getNotifManagerInstance();
		notifManager.setContext(this);
		cd = new ConnectionDetector(this);
		promptItems = new ArrayList();
		promptSequenceItems = new ArrayList();
		sequenceHelper = new HashMap();

		relativeLayoutQuestion = (RelativeLayout) findViewById(R.id.relativeLayout);
		relativeLayoutAnswer = (RelativeLayout) findViewById(R.id.relativeLayout2);

		okBtn = (Button) findViewById(R.id.nextQuestionB);
		skipB=(Button)findViewById(R.id.skipQuestionB);
		backB=(Button)findViewById(R.id.backQuestionB);
		rRFont= Typeface.createFromAsset(getAssets(), "Roboto regular.ttf");
		Typeface.createFromAsset(getAssets(), "Roboto Slab regular.ttf");
		Typeface rSlabLightFont = Typeface.createFromAsset(getAssets(), "Roboto Slab light.ttf");

		freeTextEdTxt = (EditText) findViewById(R.id.textEntryEdTxt);
		freeTextEdTxt.setTypeface(rSlabLightFont);
		freeTextEdTxt.setHint("Write a message...");
		// Setting the raw input type to plain text without the multi-line flag lets the keyboard
		// show the Done action while the field still wraps its text.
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

		WebSettings webSettings = freeTextTxt.getSettings();
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		freeTextTxt.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		// Web page prompts load without the cache, so each showing fetches the page again.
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
		// 24-hour mode lets the picker show hours 0 to 23 without an AM/PM field.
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
		// The 6 dp extra left padding is added to the existing padding. At density 1.5, 6 * 1.5 +
		// 0.5 = 9.5, which truncates to 9 px; the + 0.5 rounds to the nearest pixel.
		consentCheckBox.setPadding(lft+consentCheckBox.getPaddingLeft(),consentCheckBox.getPaddingTop(),
				consentCheckBox.getPaddingRight(),consentCheckBox.getPaddingBottom() );
		consentEditText = (EditText) findViewById(R.id.consentEditext);
		consentEditText.setTypeface(rSlabLightFont);

		// The three picture slots fill indexes 0 to 2 of the arrays sized 3 above. The image view,
		// zoom overlay and frame at the same index belong together.
		picResponseImageView[0] =(ImageView) findViewById(R.id.picResponseimageView1);
		picResponseImageView[1] =(ImageView) findViewById(R.id.picResponseimageView2);
		picResponseImageView[2] =(ImageView) findViewById(R.id.picResponseimageView3);
		zoomOverlayimageView[0] =(ImageView) findViewById(R.id.zoomOverlayView1);
		zoomOverlayimageView[1] =(ImageView) findViewById(R.id.zoomOverlayView2);
		zoomOverlayimageView[2] =(ImageView) findViewById(R.id.zoomOverlayView3);

		prpFrameLayout[0] =(FrameLayout) findViewById(R.id.picResFrame1);
		prpFrameLayout[1] =(FrameLayout) findViewById(R.id.picResFrame2);
		prpFrameLayout[2] =(FrameLayout) findViewById(R.id.picResFrame3);
		progressBar = (ProgressBar)findViewById(R.id.loadingProgHelp);

		prpImageData=new HashMap();
		prpModelData = new HashMap();
		prpAllModelData = new HashMap();
	}


	/**
	 * Resets the screen and shows one prompt. Ok and Skip start disabled. Only the types that need
	 * no answer (-1, 9, 10, 12), or a prompt that already holds a result, enable them again here.
	 */
	private void ShowPrompt(PromptItem promtItem) {
		enableOrDisable_Ok_Skip_B(0);
		clearDataOfAllEntryOfLayout();
		// The start time is taken on every showing, including a return through Back, so it
		// measures only the latest visit.
		startTime = Utils.getCurrentTimestampInMillis(); //captured start time
		//make working layout visible

		findViewById(R.id.mainPartID).setVisibility(View.VISIBLE);
		// 12 is the web page prompt, 9 the text prompt without response: question area takes the whole space
		if(promtItem.getPromptType() != 12 && promtItem.getPromptType() != 9) {
			LinearLayout.LayoutParams queParams = (LinearLayout.LayoutParams) relativeLayoutQuestion.getLayoutParams();
			// A question to answer height ratio of 0.8 : 1.2, that is 2 : 3, for prompts that take
			// an answer.
			queParams.weight = 0.8f;
			relativeLayoutQuestion.setLayoutParams(queParams);

			LinearLayout.LayoutParams ansParams = (LinearLayout.LayoutParams) relativeLayoutAnswer.getLayoutParams();
			ansParams.weight = 1.2f;
			relativeLayoutAnswer.setLayoutParams(ansParams);
		}else{
			LinearLayout.LayoutParams queParams = (LinearLayout.LayoutParams) relativeLayoutQuestion.getLayoutParams();
			queParams.weight = 2f;
			relativeLayoutQuestion.setLayoutParams(queParams);

			LinearLayout.LayoutParams ansParams = (LinearLayout.LayoutParams) relativeLayoutAnswer.getLayoutParams();
			// Types 9 and 12 have no answer area, so its weight is 0 and the question area gets
			// the space.
			ansParams.weight = 0f;
			relativeLayoutAnswer.setLayoutParams(ansParams);
		}

		if(promtItem.getPromptType() != 12) {
			isWebView = false;
			// isWebView has just changed, so the options menu is rebuilt to reflect it.
			invalidateOptionsMenu();
			// Web page prompts skip setPromptQuestion. Their content is loaded by webPagePrompt
			// instead.
			setPromptQuestion(promtItem.getPromptText());
		}else{
			isWebView = true;
			invalidateOptionsMenu();
		}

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
			// For an unknown prompt type every entry layout stays cleared, and Ok stays disabled
			// unless the check below finds a stored result.
			clearDataOfAllEntryOfLayout();
		}
		// A stored non-empty result, for example from going back to an answered prompt, enables Ok
		// whatever the type.
		if(promtItem.getResultVal()!=null  && !promtItem.getResultVal().equals("")){
			okBtn.setEnabled(true);
		}

	}


	private void actionBackButton(){
		// On the first prompt (Index 0) the result is -1, and Back leaves to the front page
		// instead of showing a prompt.
		int result = Index-1;
		if (result >-1) {
			Index = result;
			// Going back onto a type 4 or 8 prompt sets backDetection before ShowPrompt runs.
			if(((PromptItem) promptItems.get(Index)).getPromptType() == 4 ||((PromptItem) promptItems.get(Index)).getPromptType() == 8){
				backDetection=true;
			}
			if (Index >-1) {
				updatePromptStatus((PromptItem)promptItems.get(Index),Index, promptItems.size());
				ShowPrompt((PromptItem)promptItems.get(Index));
			}
		} else {
			//run Frontpage Activity
			gotoFrontPage();
		}

	}

	private void actionSkipButton(){

		// For types 4, 8 and 13 this runs before updatePromptStatus and the size check below. That
		// way promptItems.size() already reflects any change it makes to the list.
		if(((PromptItem)promptItems.get(Index)).getPromptType() == 4 || ((PromptItem)promptItems.get(Index)).getPromptType() == 8 || ((PromptItem)promptItems.get(Index)).getPromptType() == 13){
			removeExtraPromptIfChangedOption(String.valueOf(((PromptItem)promptItems.get(Index)).getPromptID()));
		}
		updatePromptStatus((PromptItem)promptItems.get(Index),Index, promptItems.size());

		if(Index +1 < promptItems.size()) {
			// Index moves forward first, so the skipped prompt is at Index - 1 from here on.
			Index++;
			((PromptItem)promptItems.get(Index-1)).setResultVal("");
			insertDataResposeTable((PromptItem)promptItems.get(Index-1), true,Index-1);
			// For a type 15 (picture) prompt, its picture data is reset only after its response
			// row has been written.
			if(((PromptItem)promptItems.get(Index-1)).getPromptType() == 15) {
				resetPRPData((PromptItem) promptItems.get(Index - 1));
			}
			ShowPrompt((PromptItem) promptItems.get(Index));

		} else {
			// Skipping the last prompt shows nothing further. It starts the task that ends the
			// session, with true passed in.
			new AsyncTaskForLastPromptDealy(true).execute();
		}
	}

}
