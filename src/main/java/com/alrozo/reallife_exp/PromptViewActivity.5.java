package com.alrozo.reallife_exp;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import androidx.core.content.ContextCompat;
import com.google.gson.Gson;
import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.constant.Constants;
import com.alrozo.reallife_exp.constant.DbConfig;
import com.alrozo.reallife_exp.customview.FontFitTextView;
import com.alrozo.reallife_exp.customview.RealLifeExpActivity;
import com.alrozo.reallife_exp.model.ConsentItem;
import com.alrozo.reallife_exp.model.MediaData;
import com.alrozo.reallife_exp.model.OptionItem;
import com.alrozo.reallife_exp.model.PakItem;
import com.alrozo.reallife_exp.model.PromptItem;
import com.alrozo.reallife_exp.services.PromptResponseDataService;
import com.alrozo.reallife_exp.services.SessionInstanceUpdateService;
import com.alrozo.reallife_exp.sql.SqliteDb;
import com.alrozo.reallife_exp.utils.DeviceInfoUtils;
import com.alrozo.reallife_exp.utils.Utils;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class PromptViewActivity extends RealLifeExpActivity{

	public Button backB,okBtn,skipB;
	public ArrayList promptItems;

	public FontFitTextView ratingScaleAnswer;
	public RadioGroup optionGroup;
	public WebView freeTextTxt;
	public EditText numericEdTxt,freeTextEdTxt;
	public LinearLayout multiSelectionLinearLayout;
	public RelativeLayout relativeLayoutQuestion,relativeLayoutAnswer;
	public TextView rangeSliderAnswer;
	
	public TextView amountOfTimeHourText,amountOfTimeMinuteText;
	public TimePicker amountTimePic;
	
	public int Index = 0;
	public int SequenceID =0, pos = 0;
	public int sessionInstanceCount;
	public int nisInstanceNo,lastParentPromptID;
	
	public boolean startupComplete;
	public boolean updateBlokComplete;
	public HashMap prpModelData,sequenceHelper;
	public Gson gson;
	
	public SqliteDb theDb;
	public PakItem pakInfo;
	public PromptResponseDataService promptResponseDataService = null;
	public SessionInstanceUpdateService sessionInstanceUpdateService = null;
	public long sessionScheduleTime;
	public String blokUpdateQuery;
	
	public CheckBox consentCheckBox;
	public EditText consentEditText;
	public HashMap consentHashMap = new HashMap();
	
	public ArrayList optionItems = new ArrayList();
	
	public int countBranchPrompt = 0;
	public int countTotalRemainMedia = 0;
	public int countMediaDataInThisSession = 0;
		
	private void updateSessionInstanceCount() {
		long currentTime = Utils.getCurrentTimestampInMillis();
		long sessionResponseLapse = currentTime - sessionScheduleTime;
		
		String condition = " where SessionDefID="+((PromptItem)promptItems.get(0)).getSessionDefID()+" and DownloadNo = "+pakInfo.getDownloadNo() + " and UserID = " + pakInfo.getUserID();
		// The next instance number is the existing row count plus one; 3 earlier rows give
		// instance 4.
		sessionInstanceCount = theDb.getRowCount("SessionResponse", "count(SessionInstanceNo)", condition)+1;
		
		// A session that is not Start-Up always gets a new row. Start-Up gets one only when no row
		// exists yet for this session definition, download and user.
		if(!((PromptItem)promptItems.get(Index)).getSessDefType().equals("Start-Up") || (((PromptItem)promptItems.get(Index)).getSessDefType().equals("Start-Up") && sessionInstanceCount == 1)) {
			//Insert the session instance count into the DB
			String columns[] = {"SessionDefID","SessDefType","SessionInstanceNo","SessionInstanceStartTime","ResponseLapse","DownloadNo","NISInstanceNo","UserID","AppVersion","OSVersion","GMTOffset"};
			String values = "("+String.valueOf(((PromptItem)promptItems.get(0)).getSessionDefID())+", '"+ ((PromptItem)promptItems.get(0)).getSessDefType() + "', "+String.valueOf(sessionInstanceCount)+", "+String.valueOf(currentTime)+", "+String.valueOf(sessionResponseLapse)+", "+String.valueOf(pakInfo.getDownloadNo())+", "+String.valueOf(nisInstanceNo)+", "+pakInfo.getUserID()+", '"+ DeviceInfoUtils.getAppVersion(this) + "', '" +Utils.getOSVersion()+"', "+Utils.getGMTTime()+")";
			theDb.insertRecordIntoTable("SessionResponse", columns, values);
		}
		
		//If the session is Start-Up then the first response is recorded with the session instance no 1.
		if(((PromptItem)promptItems.get(Index)).getSessDefType().equals("Start-Up")) sessionInstanceCount = 1;
			
		sessionInstanceUpdateService.sendSessionResponseDataAsynchronously();
		AppController.getNotifManagerInstance().sendNISInfoToServer();
		promptResponseDataService.sendPromptResponseDataAsynchronously();
	}

	//Inserts the branch prompts of the selected option right after the current sequence position.
	public void InsertDataIntoTableForMultiChoice() {
		String[] columns = new String[DbConfig.PromptName.length];
		for (int loop = 0; loop < DbConfig.PromptName.length; loop++) {
			columns[loop] = "p." + DbConfig.PromptName[loop];
		}
		ArrayList branchPrompts = theDb.selectColumnsWithDiffColumnName("Prompt as p, OptionBranch as ob", columns, DbConfig.PromptName, " where OptionID = "+((OptionItem)optionItems.get(pos)).getOptionID()+" and p.PromptID = ob.BranchPromptID  ", "", " order by BranchSeq, BranchPromptID ");
		if (branchPrompts.size() > 0) {
			ArrayList branchPromptIDs = new ArrayList();
			// Turns the DB rows into PromptItem objects by a JSON round trip, so row keys must
			// match PromptItem field names.
			List branchPromptList = Arrays.asList((PromptItem[]) gson.fromJson(gson.toJson(branchPrompts), PromptItem[].class));
			for (int i = 0; i < branchPrompts.size(); i++) {
				PromptItem branchPrompt = (PromptItem) branchPromptList.get(i);
				branchPromptIDs.add(String.valueOf(branchPrompt.getPromptID()));
				// Branch prompts go right after position SequenceID, which advances with each
				// insert. For example, with SequenceID 4 and three branches they land at 5, 6 and
				// 7, and SequenceID ends at 7.
				promptItems.add(++SequenceID, branchPrompt);
			}
			// Keyed by the parent PromptID as a string; checkHashMap walks these lists to count
			// nested branches.
			sequenceHelper.put(String.valueOf(((PromptItem)promptItems.get(Index)).getPromptID()), branchPromptIDs);
		}
	}

	//Inserts the branch prompts of all selected options right after the current sequence position.
	public void InsertDataIntoTableForMultiSelectionPrompt(ArrayList selectedOptionIDs) {
		ArrayList branchPrompts = new ArrayList();
		String[] columns = new String[DbConfig.PromptName.length];
		for (int loop = 0; loop < DbConfig.PromptName.length; loop++) {
			columns[loop] = "p." + DbConfig.PromptName[loop];
		}
		for (int loop = 0; loop < selectedOptionIDs.size(); loop++) {
			// Branches for several options are added in the order of selectedOptionIDs, each
			// option's own branches sorted by BranchSeq, then BranchPromptID.
			branchPrompts.addAll(theDb.selectColumnsWithDiffColumnName("Prompt as p, OptionBranch as ob", columns, DbConfig.PromptName, " where OptionID = "+selectedOptionIDs.get(loop)+" and p.PromptID = ob.BranchPromptID  ", "", " order by BranchSeq, BranchPromptID "));
		}
		if (branchPrompts.size() > 0) {
			ArrayList branchPromptIDs = new ArrayList();
			List branchPromptList = Arrays.asList((PromptItem[]) gson.fromJson(gson.toJson(branchPrompts), PromptItem[].class));
			for (int i = 0; i < branchPrompts.size(); i++) {
				PromptItem branchPrompt = (PromptItem) branchPromptList.get(i);
				branchPromptIDs.add(String.valueOf(branchPrompt.getPromptID()));
				promptItems.add(++SequenceID, branchPrompt);
			}
			sequenceHelper.put(String.valueOf(((PromptItem)promptItems.get(Index)).getPromptID()), branchPromptIDs);
		}
	}

	public void amountOfTimePrompt(PromptItem promptItem) {
		// Label visibility follows the prompt at Index, not the promptItem argument.
		if (((PromptItem) promptItems.get(Index)).getRangeLoVal() == 1) {
			amountOfTimeHourText.setVisibility(View.INVISIBLE);
			amountOfTimeMinuteText.setVisibility(View.INVISIBLE);
		} else {
			amountOfTimeHourText.setVisibility(View.VISIBLE);
			amountOfTimeMinuteText.setVisibility(View.VISIBLE);
		}
		String dataValue = promptItem.getResultVal();
		// ResultVal is "hour:minute", so "2:30" sets 2 and 30. A non-empty value without a colon
		// throws when the second token is read.
		if (!dataValue.equals("")) {
			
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
	 * Counts every branch prompt below promptID, recursively. For example, A→[B,C] and B→[D] adds
	 * 3. Each entry is removed as it is visited, so a parent is counted only once.
	 * countBranchPrompt is not reset here.
	 */
	public void checkHashMap(String promptID) {
		if(sequenceHelper.get(promptID)==null || ((ArrayList)sequenceHelper.get(promptID)).isEmpty()){
			return ;
		}else{
			ArrayList promptSequnceIDs = (ArrayList)sequenceHelper.get(promptID);
			
			if(promptSequnceIDs.size()>0){
				sequenceHelper.remove(promptID);
				for(int loop =0; loop<promptSequnceIDs.size(); loop++) {
					countBranchPrompt++;
					checkHashMap((String) promptSequnceIDs.get(loop));

				}
			}
		}		
	}
	
	//This method checks whether the string is integer or not, if it is not integer it return 0 otherwise the integer value.
	public int checkInteger(String number){
		// Any parse failure, including null, yields 0.
		try{
			return Integer.parseInt(number);
		}catch(Exception e){
			return 0;
		}	
	}
	
	//this method clears all the data from the layout
	public void clearDataOfAllEntryOfLayout() {
		freeTextEdTxt.setText("");
		numericEdTxt.setText("");
		optionGroup.removeAllViews();
		ratingScaleAnswer.setText("Your Answer");
		rangeSliderAnswer.setText("Your Answer");
		multiSelectionLinearLayout.removeAllViews();
	}
	
	public void consentPrompt(PromptItem promptItem){
		
		// Consent items are cached per PromptID, so the agreed state survives revisits. The first
		// lookup needs at least one Consent row, or get(0) throws.
		ConsentItem consentItem = (ConsentItem)consentHashMap.get(promptItem.getPromptID());
		if(consentItem == null){
			ArrayList consents = theDb.selectColumns("Consent", DbConfig.ConsentName, " Where PromptID = "+promptItem.getPromptID(), "", "");
			List consentList = Arrays.asList((ConsentItem[]) gson.fromJson(gson.toJson(consents), ConsentItem[].class));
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
		// Density above 3.0 adds 0.05, above 2.5 up to 3.0 subtracts 0.073, and anything lower
		// subtracts 0.09.
		if(screenDensity > 3.0)  densityOffset = 0.05f;
		else if(screenDensity <= 3.0 && screenDensity > 2.5) densityOffset = -0.073f;
		else densityOffset = -0.09f;
		
		if(consentItem.getRequestParticipantName() == 1) {consentEditText.setVisibility(View.VISIBLE); questionWeight = 1.5f;}
		else {consentEditText.setVisibility(View.GONE); questionWeight = 1.75f;}
		// The question and answer weights always sum to 2.0. For example, with a name requested at
		// density 2.0 the question gets 1.5 - 0.09 = 1.41 and the answer gets 0.59.
		questionWeight = questionWeight + densityOffset;
		
		if(promptItem.getResultVal()!=null && !promptItem.getResultVal().isEmpty()){
			consentEditText.setText(promptItem.getResultVal());
		}
		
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
	
	public void createBlokPromptMapping(){
		startupComplete = false;
		updateBlokComplete = false;
		// Only the last prompt's session type decides. For Start-Up no query is built and
		// updateBlokComplete stays false.
		PromptItem promptItem =  (PromptItem) promptItems.get(promptItems.size()-1);
		if(promptItem.getSessDefType().equals("Start-Up")) return;
		
		updateBlokComplete =  true;
		lastParentPromptID = promptItem.getPromptID();
		String ids = "",statement="";
		boolean firstLoop = false;
		
		HashMap blokPromptMap = new HashMap();
		// When several prompts share a BlokID, the later prompt in the sequence wins because put
		// overwrites.
		for(int i=0;i<promptItems.size();i++){
			PromptItem item = (PromptItem) promptItems.get(i);
			blokPromptMap.put(item.getBlokID(),item.getPromptID());
		}
		
		// Both the CASE branches and the IN list come from the same iteration, so they hold the
		// same BlokIDs. For example, 3→12 and 5→20 give "case BlokID when 3 then 12 when 5 then 20
		// end where BlokID in (3, 5)".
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
		blokUpdateQuery = "update Blok set LastPromptID = case BlokID "+statement+" end where BlokID in ("+ids+")";
	}

	public void enableOrDisable_Ok_Skip_B(int status) {
		// Skip stays available unless the current prompt requires a response.
		if(((PromptItem) promptItems.get(Index)).getRequireResponse() == 1)
			skipB.setEnabled(false);
		else
			skipB.setEnabled(true);

		// Back is always disabled on the first prompt. Elsewhere it is disabled only when
		// BackDisabled is 1. OK is enabled only for status 1.
		if (Index != 0) {
			backB.setBackgroundResource(R.drawable.back_button_xml);
			if(status == 1)
				okBtn.setEnabled(true);
			else
				okBtn.setEnabled(false);
			if(((PromptItem) promptItems.get(Index)).getBackDisabled() != 1) 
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
	
	public String generatePRPMediaNameForMediaNo(int mediaNo, long timeStampMS) {
		// Nine underscore-joined numbers, with the anonymous user ID used when it is nonzero. For
		// example, 1, 2, 3, 4, 5, 6, 7, media 1, time 1000 gives "1_2_3_4_5_6_7_1_1000".
		String theFileName = String.format("%d_%d_%d_%d_%d_%d_%d_%d_%d", pakInfo.getClientID(), pakInfo.getPakID(), (pakInfo.getAnonymousUserID() == 0 ? pakInfo.getUserID() : pakInfo.getAnonymousUserID()), pakInfo.getDownloadNo(), ((PromptItem)promptItems.get(Index)).getSessionDefID(),sessionInstanceCount,((PromptItem)promptItems.get(Index)).getPromptID(), mediaNo, timeStampMS);
		return theFileName;
	}
	
	public Location getMyLocation() {
		// Get the location manager
		LocationManager locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
		Location location = null;
		List<String> matchingProviders = locationManager.getProviders(true);
		// Providers are tried from last to first, stopping at the first one with a last known fix.
		// The result is null when neither location permission is granted or no provider has a fix.
		for (int i = matchingProviders.size() - 1; i >= 0; i--) {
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
		PromptItem promptItem = (PromptItem)promptItems.get(0);
		ArrayList pakItems = theDb.selectColumns("Pak", DbConfig.PakName, " where PakID="+promptItem.getPakID(), "", "");
		List pakItemList = Arrays.asList((PakItem[]) gson.fromJson(gson.toJson(pakItems), PakItem[].class));
		pakInfo = (PakItem) pakItemList.get(0);
		
		sessionScheduleTime = 0;
		nisInstanceNo = 0;
		if(promptItem.getSessDefType().equals("Notif-Init")) {
			//Get the latest notification schedule time
			int currentTime = Utils.getCurrentTimestamp();
			String columns[] = {"max(ScheduleTime)","max(NISInstanceNo)"};
			String condition = " where n.PakID = p.PakID and n.PakID = "+promptItem.getPakID()+" and "+"n.SessionDefID = "+promptItem.getSessionDefID()+" and n.ScheduleTime <= "+currentTime+" and p.DownloadNo = "+
			"n.DownloadNo";
			ArrayList<HashMap<String, String>> sched = theDb.selectColumns(" NISInfo as n, Pak as p ", columns, condition, "", "");
			// The schedule time is scaled by 1000 to milliseconds, to compare with the millisecond
			// time used for ResponseLapse. With no matching NISInfo row, checkInteger yields 0.
			sessionScheduleTime = Utils.checkInteger(sched.get(0).get(columns[0]))*1000L;
			nisInstanceNo = Utils.checkInteger(sched.get(0).get(columns[1]));
		} else {
			String columns[] = {"max(SessionInstanceStartTime)"};
			String condition = " Where SessionDefID = "+promptItem.getSessionDefID()+" and DownloadNo = "+pakInfo.getDownloadNo();
			ArrayList<HashMap<String, String>> sched = theDb.selectColumns("SessionResponse", columns, condition, "", "");
			if(sched.size()>0 && sched.get(0).get("max(SessionInstanceStartTime)") != null){
				// SessionInstanceStartTime is stored from a millisecond clock, so it is not
				// scaled.
				sessionScheduleTime = Utils.checkLong(sched.get(0).get("max(SessionInstanceStartTime)"));
			}else{
				int startTime = 0;
				// User-Init starts from the SessionDef StartDate, but never before StartUpEndTime;
				// other types start at the pak download time.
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
	
	public String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
}
	
	public void gotoFrontPage() {
		// The upload progress dialog appears only when this session added media and some is still
		// pending; otherwise the activity finishes at once.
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
	public void isOldFileExistThenDelete(PromptItem prp, int mediaNo) {
		// The prefix stops after the media number with a trailing underscore, so media 1 does not
		// match files for media 10; the timestamp part is left open. Only the first matching file
		// is deleted. The IDs come from prp rather than the prompt at Index.
		String theFileName = String.format("%d_%d_%d_%d_%d_%d_%d_%d_", pakInfo.getClientID(), pakInfo.getPakID(), (pakInfo.getAnonymousUserID() == 0 ? pakInfo.getUserID() : pakInfo.getAnonymousUserID()), pakInfo.getDownloadNo(), prp.getSessionDefID(),sessionInstanceCount,prp.getPromptID(), mediaNo);
		for (File file : Utils.getSurveryImageUploadFolderPath().listFiles()) {
			if (file.getName().startsWith(theFileName)) {
				file.delete();
				break;
			}
		}
	}
	public boolean isPRPPromptImageDataChanged(PromptItem prp) {
		String cond = " Where r.PromptID = "+prp.getPromptID()+" and r.SessionInstanceNo = "+sessionInstanceCount;
		String[] columns = new String[DbConfig.MediaDataName.length+1];
		String[] realColumns = new String[DbConfig.MediaDataName.length+1];
		for (int mediaDataIndex = 0; mediaDataIndex < DbConfig.MediaDataName.length; mediaDataIndex++) {
			columns[mediaDataIndex] = "m." + DbConfig.MediaDataName[mediaDataIndex];
			realColumns[mediaDataIndex] = DbConfig.MediaDataName[mediaDataIndex];
		}
		// Ordering by MediaNo is what lines DB row i up with in-memory slot i.
		ArrayList mediaDataListFromDB = theDb.selectColumnsWithDiffColumnName("MediaData as m inner join ResponseMediaXRef as rm on (m.MediaID = rm.MediaID) inner join Response as r on (rm.ResponseID = r.ResponseID)", columns, realColumns, cond, "", " order by m.MediaNo ASC");
		List mediaDataListModelFromDB = Arrays.asList((MediaData[]) gson.fromJson(gson.toJson(mediaDataListFromDB), MediaData[].class));
		if (mediaDataListModelFromDB == null)
			mediaDataListModelFromDB = new ArrayList();
		// Compares the stored media paths slot by slot for RangeHiVal slots, where an empty slot
		// on either side counts as "". For example, with RangeHiVal 3 and paths at slots 0 and 1
		// in both memory and the DB, this returns false; a third path in either one makes it true.
		for(int i=0; i < prp.getRangeHiVal(); i++){
			MediaData md = (MediaData)prpModelData.get(i);
			String path = "";
			if(md != null)
				path = md.getMediaPath();
			String pathFromDB = "";
			if(i < mediaDataListModelFromDB.size())
				pathFromDB = ((MediaData)mediaDataListModelFromDB.get(i)).getMediaPath();
			if(!path.equals(pathFromDB))
				return true;
		}
		return false;
	}

}
