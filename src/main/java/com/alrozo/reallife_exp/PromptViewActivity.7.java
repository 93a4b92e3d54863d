package com.alrozo.reallife_exp;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.constant.DbConfig;
import com.alrozo.reallife_exp.customview.FontFitTextView;
import com.alrozo.reallife_exp.customview.RealLifeExpActivity;
import com.alrozo.reallife_exp.model.OptionItem;
import com.alrozo.reallife_exp.model.PakItem;
import com.alrozo.reallife_exp.model.PromptItem;
import com.alrozo.reallife_exp.model.ResponseItem;
import com.alrozo.reallife_exp.model.SessionDefItem;
import com.alrozo.reallife_exp.services.PromptResponseDataService;
import com.alrozo.reallife_exp.services.SessionInstanceUpdateService;
import com.alrozo.reallife_exp.sql.SqliteDb;
import com.alrozo.reallife_exp.utils.ExifUtil;
import com.alrozo.reallife_exp.utils.RunnTimePermissions;
import com.alrozo.reallife_exp.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PromptViewActivity extends RealLifeExpActivity
{
 
	/**
	 * Shared by all instances of this activity.
	 */
	private static boolean isWebView = false;
	public static boolean isPromptViewShowed = false;
	
	public ArrayList promptItems;
    public ArrayList promptSequenceItems;
    public HashMap triggerPromptSessionMap =new HashMap ();
	
	public int sessionDefId;
	public int fromPage;
	public int firstPrompt = 0;
	public SqliteDb theDb;
	public Gson gson;
	public int sessionInstanceCount;
	public PromptResponseDataService promptResponseDataService = null;
	public SessionInstanceUpdateService sessionInstanceUpdateService = null;
	public PakItem pakInfo;
	public SessionDefItem sessionDefItem;
	public boolean startupComplete;
	public Uri imageUri;
	public EditText freeTextEdTxt;
	public CheckBox consentCheckBox;
	public EditText consentEditText;
	public TextView rangeSliderPer;
	public TextView rangeSliderAnswer;
	public TextView rangeSliderHighPrompt;
	public TextView rangeSliderLowPrompt;
	public SeekBar rangeSliderSeekBar;
	public LinearLayout rangeSliderYourAnswerLLayout;
	public LinearLayout rangeSliderAnswerLLayout;
	public FontFitTextView ratingScaleAnswer;
	public SeekBar ratingScaleSeekBar;
	public Toolbar mToolbar;
	public TextView ratingScaleHighPrompt;
	public TextView ratingScaleLowPrompt;
	public LinearLayout ratingScaleAnswerLLayout;
	public LinearLayout ratingScaleYourAnswerLLayout;
	public ArrayList optionItems = new ArrayList();
	public Button okBtn;
	public HashMap prpImageData;
	public ImageView[] picResponseImageView = new ImageView[3];  // up to 3 images;
	public ImageView[] zoomOverlayimageView = new ImageView[3]; // Zoomable Overlay for the View Image Data
	public ImageView picOptionalImView;
	/**
	 * Position of the current prompt in promptItems.
	 */
	public int Index = 0;
	public int stepSizeRangeSlider;
	public int pos=0;
	
	/**
	 * Images filled for the current prompt, compared against its RangeLoVal to enable OK.
	 */
	public int countExistingData = 0;
	public boolean isRegisteredBroadCast = false;
	public int countMediaDataInThisSession = 0;
	public boolean checkUpdateLastPromptOnce;

	// The request code holds the request type in its tens and the image slot in its last digit
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A request code of 12 means request type 1 (gallery) for image slot 2. The slot must be 0
		// to 2, because the image view arrays hold three entries.
		int imageIndex = requestCode % 10;
		switch(requestCode / 10) {
		case 1:
			if (resultCode != -1) {
				return;
			}
			Uri uri = data.getData();
			String[] projection = new String[]{"_data"};
			Cursor cursor = this.getContentResolver().query(uri, projection, (String)null, (String[])null, (String)null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(projection[0]);
			String filePath = cursor.getString(columnIndex);
			cursor.close();

			Bitmap bitmap;
			try {
				// The content stream is tried first. The file path from the _data column is only a
				// fallback when opening the stream throws.
				bitmap = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(data.getData()));
			} catch (Exception e) {
				bitmap = BitmapFactory.decodeFile(filePath);
			}

			if (bitmap == null) {
				return;
			}

			File file = new File(filePath);
			Bitmap bit = ExifUtil.rotateBitmap(filePath, bitmap);
			this.picResponseImageView[imageIndex].setImageBitmap(bit);
			this.zoomOverlayimageView[imageIndex].setVisibility(View.VISIBLE);
			// Gallery images are stored with source "2" and the file's last-modified time in
			// seconds. Camera images use "1" and the current timestamp.
			this.saveImageToPRPMap(bit,"2", (int)(file.lastModified()/1000), imageIndex);
			++this.countExistingData;
			// RangeLoVal acts here as the minimum number of images. OK stays disabled until that
			// many slots are filled.
			if (this.countExistingData >= ((PromptItem)this.promptItems.get(this.Index)).getRangeLoVal()) {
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
				String imagePath = this.getRealPathFromURI(this.imageUri);
				Bitmap decodedBitmap = BitmapFactory.decodeFile(imagePath);
				Bitmap rotatedBitmap = ExifUtil.rotateBitmap(imagePath, decodedBitmap);
				this.picResponseImageView[imageIndex].setImageBitmap(rotatedBitmap);
				this.zoomOverlayimageView[imageIndex].setVisibility(View.VISIBLE);
				this.saveImageToPRPMap(rotatedBitmap,"1", Utils.getCurrentTimestamp(), imageIndex);
				++this.countExistingData;
				if (this.countExistingData >= ((PromptItem)this.promptItems.get(this.Index)).getRangeLoVal()) {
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

			int deleted =data.getIntExtra("isDeleted",0);
			if(deleted == 1)
			{
				// Cancelling the viewer returns early, so no counts change. A result with
				// isDeleted other than 1 still re-checks the OK button below without removing
				// anything.
				this.prpImageData.remove(imageIndex);
				this.zoomOverlayimageView[imageIndex].setVisibility(View.GONE);
				this.picResponseImageView[imageIndex].setVisibility(View.VISIBLE);
				this.picResponseImageView[imageIndex].setImageResource(R.drawable.photo_button_812h);
				countExistingData--;
				countMediaDataInThisSession--;
			}
			if (this.countExistingData >= ((PromptItem)this.promptItems.get(this.Index)).getRangeLoVal()) {
				this.okBtn.setEnabled(true);
			} else {
				this.okBtn.setEnabled(false);
			}
			break;
		default:
		}
	}
	
	

	@Override
	public void onBackPressed()
	{
		String alertMessage = "Going back will end this session";
		// Leaving an unfinished Start-Up session gets a stronger warning, because the rest of the
		// LifePak stays locked until it is completed.
		if(((PromptItem)promptItems.get(0)).getSessDefType().equals("Start-Up") && !startupComplete)
			alertMessage = "By going back you will leave this session. You will need to complete this session to unlock the rest of the LifePak";
		showBackButtonDialog(this, "Warning", alertMessage, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prompt_view);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Utils.applyFontForToolbarTitle(PromptViewActivity.this,mToolbar);

		promptResponseDataService = new PromptResponseDataService(PromptViewActivity.this);
		sessionInstanceUpdateService = new SessionInstanceUpdateService(PromptViewActivity.this);

		sessionDefId = getIntent().getIntExtra("SessionDefID", 0);
		fromPage = getIntent().getIntExtra("fromPage", -1);

		Init();

		ArrayList ddsessionDefItems = theDb.selectColumns("SessionDef", DbConfig.SessionDefName,
				"where SessionDef.SessionDefID = '"+sessionDefId+"'", "", "");
		SessionDefItem[] sessionDefItems = gson.fromJson(gson.toJson(ddsessionDefItems), SessionDefItem[].class);
		List sessionList = Arrays.asList(sessionDefItems);
		// Only the first matching SessionDef row is used.
		sessionDefItem = (SessionDefItem)sessionList.get(0);

		this.promptItems = getIntent().getParcelableArrayListExtra("PromptItemList");
		// An empty prompt list sends the user back to the front page instead of showing a prompt.
		if(promptItems.size() > 0)
		{
			getOtherDBInformation();
			createBlokPromptMapping();
			checkUpdateLastPromptOnce = true;
			updateSessionInstanceCount();
			firstPrompt = 0;
			// The first prompt is recorded in the sequence before it is shown.
			promptSequenceItems.add((PromptItem)promptItems.get(0));
			ShowPrompt((PromptItem)promptItems.get(0));
			listener();
		}
		else
		{
			gotoFrontPage();
		}

		// In right-to-left paks the hint places its ellipsis first and text aligns right. The
		// consent widgets are only realigned in this branch.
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
		// The reload action is only offered when isWebView is set. That flag is static, so every
		// instance shares it.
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
		// This must stay paired with the registration in onResume.
		unregisterReceiver(networkStateReceiver);
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		isPromptViewShowed = false;
		super.onDestroy();
		// The flag guards the media receiver, which is only unregistered if it was recorded as
		// registered.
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
	    		// Reload refreshes the prompt status and redraws the prompt at Index.
	    		updatePromptStatus((PromptItem) promptItems.get(Index), Index, promptItems.size());
	    		ShowPrompt((PromptItem)promptItems.get(Index));
	    		return true;
	    	case android.R.id.home:
	    		onBackPressed();
	    		return true;
        }

        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode / 10)
		{
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// The full request code is passed on so that the image slot in its last digit
					// survives the permission round trip.
					takePhotoFromGallery(requestCode);
				}
				else
				{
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

		// This registration is paired with the unregister in onPause. Android throws if a receiver
		// that is not registered is unregistered.
		registerReceiver(networkStateReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * Rewrites the href attributes of the given HTML, leaving mailto: and tel: links untouched
	 */
	public String parseAndChangeHREFForHTMLString(String html)
	{
		// The match covers any leading whitespace and the whole href attribute,
		// case-insensitively, so replacements swap complete attributes.
		Matcher matcher = Pattern.compile("\\s*(?i)href\\s*=\\s*(\"([^\"]*\")|'[^']*'|([^'\">\\s]+))").matcher(html);
		ArrayList<String> originalLinks = new ArrayList<>();
		ArrayList<String> changedLinks = new ArrayList<>();
		while (matcher.find())
		{
			String link = matcher.group();
			// The mailto: and tel: test runs on the whole matched attribute text.
			if (!link.toLowerCase().contains("mailto:") && !link.toLowerCase().contains("tel:"))
			{
				originalLinks.add(link);
				changedLinks.add(checkAndAddHTMLPrefix(link));
			}
		}
		return stringByReplacingOccurrencesOfString(html, originalLinks, changedLinks);
	}

	public void picOptionalTxtPrompt(PromptItem item)
	{
		// Image lookup tries the directory for 0 first, then -998, then -999. If none decodes, the
		// view is cleared.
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

	public void populateTriggerSessions(PromptItem item, ResponseItem responseItem, int sessionInstanceID, boolean remove)
	{
		// Removal is keyed by prompt id only and skips the trigger check.
		if (remove && triggerPromptSessionMap.get(item.getPromptID()) != null)
		{
			triggerPromptSessionMap.remove(Integer.valueOf(item.getPromptID()));
			return;
		}
		// Only prompt types 1, 4 and 8 with the trigger flag set are checked. A new check replaces
		// any earlier list stored for the same prompt.
		if (item.getTriggerSession() == 1 && !remove
				&& (item.getPromptType() == 1 || item.getPromptType() == 4 || item.getPromptType() == 8))
		{
			ArrayList<HashMap<String, String>> triggerList = AppController.getTriggerManager()
					.checkTriggerInformationWithPromptID(item.getPromptID(), 0, responseItem.getResponseValue(), sessionInstanceID,
					Utils.getGMTTime(), pakInfo, item.getSessionDefID(), 0);
			triggerPromptSessionMap.put(item.getPromptID(), triggerList);
		}
	}

	public void rangeSliderPrompt(PromptItem item)
	{
		// SeekBar progress is an offset from RangeLoVal. For example, a stored 3 with lo 1
		// displays 4.
		int answerValue = checkInteger(item.getResultVal()) + item.getRangeLoVal();
		if (pakInfo.getIsRTL() == 1)
		{
			// In right-to-left paks the bar is mirrored and the end labels are swapped, so each
			// label stays over its end of the bar.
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
		stepSizeRangeSlider = item.getRangeInterval();
		if (item.getShowNumericFeedback() == 1)
		{
			rangeSliderAnswer.setVisibility(View.VISIBLE);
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
		if (item.getResultVal().equals(""))
		{
			// An odd span is widened by one interval so the bar has an exact middle. For example,
			// lo 0 and hi 10 give max 10 with progress 5, while hi 9 with interval 1 also gives
			// max 10 and progress 5.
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
			int range = item.getRangeHiVal() - item.getRangeLoVal();
			rangeSliderSeekBar.setMax(range);
			// A stored answer is already an offset, so it is used as progress without adding
			// RangeLoVal.
			rangeSliderSeekBar.setProgress(checkInteger(item.getResultVal()));
			rangeSliderYourAnswerLLayout.setVisibility(View.INVISIBLE);
			rangeSliderAnswerLLayout.setVisibility(View.VISIBLE);
		}
	}

	public void ratingScalePrompt(PromptItem item)
	{
		int resultIndex = checkInteger(item.getResultVal());
		optionItems.clear();
		ArrayList options = theDb.selectColumns("Option", DbConfig.OptionName,
				"WHERE PromptID = '" + item.getPromptID() + "'", "", " order by OptionSeq, OptionID");
		if (options.size() > 0)
		{
			optionItems.addAll(Arrays.asList((OptionItem[]) gson.fromJson(gson.toJson(options), OptionItem[].class)));
			if (pakInfo.getIsRTL() == 1)
			{
				ratingScaleSeekBar.setRotationY(180.0F);
				ratingScaleLowPrompt.setText(((OptionItem) optionItems.get(optionItems.size() - 1)).getCaption().toString());
				ratingScaleHighPrompt.setText(((OptionItem) optionItems.get(0)).getCaption().toString());
			}
			else
			{
				ratingScaleLowPrompt.setText(((OptionItem) optionItems.get(0)).getCaption().toString());
				ratingScaleHighPrompt.setText(((OptionItem) optionItems.get(optionItems.size() - 1)).getCaption().toString());
			}
			ratingScaleAnswer.setTextSize(16.0F);
			ratingScaleAnswer.setText(((OptionItem) optionItems.get(resultIndex)).getCaption().toString());
			if (item.getResultVal().equals(""))
			{
				// A default max is chosen so that max / 2 lands on an option. For example, 5
				// options give max 4 and progress 2, and 4 options give max 4 and progress 2.
				int max = optionItems.size();
				if ((max - 1) % 2 == 0)
				{
					max = max - 1;
				}
				ratingScaleSeekBar.setMax(max);
				ratingScaleYourAnswerLLayout.setVisibility(View.VISIBLE);
				ratingScaleAnswerLLayout.setVisibility(View.INVISIBLE);
				ratingScaleAnswer.setText(((OptionItem) optionItems.get(Math.round(optionItems.size() / 2)))
						.getCaption().toString());
				ratingScaleSeekBar.setProgress(Math.round(max / 2));
			}
			else
			{
				// For a stored answer, progress is the index into optionItems. Options are loaded
				// ordered by OptionSeq, then OptionID.
				ratingScaleSeekBar.setMax(optionItems.size() - 1);
				ratingScaleSeekBar.setProgress(checkInteger(item.getResultVal()));
				ratingScaleYourAnswerLLayout.setVisibility(View.INVISIBLE);
				ratingScaleAnswerLLayout.setVisibility(View.VISIBLE);
				pos = checkInteger(item.getResultVal());
			}
		}
		else
		{
			// With no options nothing is drawn. The ids and both list sizes are reported to
			// Crashlytics instead.
			FirebaseCrashlytics.getInstance()
					.recordException(new Exception("Generated: " + getClass().getName() + ":userID:"
					+ Utils.getUserInfoItem(this).getUserID() + ", pakID:" + pakInfo.getPakID() + ", sessionID:"
					+ sessionDefItem.getSessionDefID() + ", sessionInstanceCount: " + sessionInstanceCount
					+ ", (promptID, DBMapList, OptionList): " + item.getPromptID() + ", " + options.size() + ", "
					+ optionItems.size()));
		}
	}

	public byte[] readByteFromJpegFile(String filePath)
	{
		File file = new File(filePath);
		// The buffer is sized to the file length. On an open or read failure the error is only
		// printed, and the zero-filled buffer is still returned.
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

}
