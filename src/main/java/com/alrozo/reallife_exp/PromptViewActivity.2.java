package com.alrozo.reallife_exp;

import android.location.Location;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import com.google.gson.Gson;
import com.alrozo.reallife_exp.constant.DbConfig;
import com.alrozo.reallife_exp.custom_view.SignedNumberPicker;
import com.alrozo.reallife_exp.customview.FontFitTextView;
import com.alrozo.reallife_exp.customview.RealLifeExpActivity;
import com.alrozo.reallife_exp.model.ConsentItem;
import com.alrozo.reallife_exp.model.MediaData;
import com.alrozo.reallife_exp.model.OptionItem;
import com.alrozo.reallife_exp.model.PakItem;
import com.alrozo.reallife_exp.model.PromptItem;
import com.alrozo.reallife_exp.model.ResponseItem;
import com.alrozo.reallife_exp.sql.SqliteDb;
import com.alrozo.reallife_exp.utils.DeviceInfoUtils;
import com.alrozo.reallife_exp.utils.Utils;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

// Shows the prompts of a session and stores the participant's responses and attached media.
public class PromptViewActivity extends RealLifeExpActivity {

  // UI
  public EditText freeTextEdTxt;
  public EditText numericEdTxt;
  public SignedNumberPicker numberWheelPicker;
  public TextView rangeSliderAnswer;
  public FontFitTextView ratingScaleAnswer;
  public DatePicker timeDayDatePick;
  public TimePicker amountTimePic;
  public TimePicker timeDayTimePic;
  public EditText consentEditText;

  // Helpers
  public Gson gson;

  public ArrayList<PromptItem> promptItems;
  public HashMap prpModelData;
  public int sessionInstanceCount;

  public int nisInstanceNo;
  public PakItem pakInfo;
  public long startTime;

  public int Index = 0;
  public int pos = 0;
  public int resultPos = -1;
  public SqliteDb theDb;

  public HashMap<Integer, ConsentItem> consentHashMap = new HashMap<>();
  public ArrayList<OptionItem> optionItems = new ArrayList<>();

  public ArrayList<OptionItem> optionItemsForMulSel = new ArrayList<>();

  public int isWebPagePromptLoad = 0;

  private void checkAndDeleteBranchMediaResponseWithPromptID(String promptIDs) {
    // Columns are qualified with the MediaData alias because the join spans three tables.
    String[] MediaDataColumns = new String[DbConfig.MediaDataName.length];
    for (int i = 0; i < MediaDataColumns.length; i++) {
      MediaDataColumns[i] = "M." + DbConfig.MediaDataName[i];
    }
    // promptIDs is inserted as given, so it must be a comma-separated list of numbers. Only rows
    // of prompt type 15 for this session, download, NIS instance and user match.
    String whereStr = "WHERE R.PromptID in (" + promptIDs + ") AND R.PromptType = "
        + 15 + " and R.SessionInstanceNo = " + sessionInstanceCount + " and R.DownloadNo = " + pakInfo.getDownloadNo() + " and R.NISInstanceNo = " + nisInstanceNo + " and R.UserID = " + pakInfo.getUserID();
    ArrayList<HashMap<String, String>> mediaDataList = theDb.selectColumnsWithDiffColumnName("Response as R INNER JOIN ResponseMediaXRef as RMX on (R.ResponseID = RMX.ResponseID) INNER JOIN MediaData as M on (RMX.MediaID = M.MediaID)", MediaDataColumns, DbConfig.MediaDataName, whereStr, "", "");

    if (mediaDataList.size() > 0) {
      String mediaIDs = "";
      // The JSON round trip turns each row map into a MediaData, so the map keys must match
      // MediaData's field names.
      MediaData[] mediaData = gson.fromJson(gson.toJson(mediaDataList), MediaData[].class);
      List<MediaData> mediaDataListConverted = Arrays.asList(mediaData);
      boolean first = true;
      for (int index = 0; index < mediaDataListConverted.size(); index++) {
        MediaData data = mediaDataListConverted.get(index);
        if (first) {
          mediaIDs += data.getMediaID() + "";
          first = false;
        } else {
          mediaIDs += "," + data.getMediaID();
        }
        // Each media file is removed from storage before its rows are deleted.
        deleteImageFromFile(data.getMediaPath());
      }
      deleteMediaTableDataWithMediaIDs(mediaIDs);
    }
  }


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
    // An empty list is skipped so that no "in ()" statement is sent.
    if (mediaIDs != null && !mediaIDs.isEmpty()) {
      // Cross-reference rows are removed before the media rows they point to.
      theDb.deleteRecordFromTable("ResponseMediaXRef", " WHERE MediaID in (" + mediaIDs + ")");
      theDb.deleteRecordFromTable("MediaData", " WHERE MediaID in (" + mediaIDs + ")");
    }
  }

  private void insertDataResposeTable(PromptItem promptItem, boolean isSkipped, int index) {
    String[] responseTableColumns = new String[DbConfig.ResponseName.length - 1];
    int tableIndex = 0;
    for (int i = tableIndex; i < responseTableColumns.length; i++) {
      responseTableColumns[i] = DbConfig.ResponseName[i + 1];
    }
    String GPSLatitude = "";
    String GPSLongitude = "";

    Location currentLocation = getMyLocation();
    // Coordinates are recorded only when location is enabled for the pak and a fix is available;
    // otherwise they stay empty strings.
    if (pakInfo.getDisableLocation() == 0 && currentLocation != null) {
      GPSLatitude = String.valueOf(currentLocation.getLatitude());
      GPSLongitude = String.valueOf(currentLocation.getLongitude());
    }

    ResponseItem ri = new ResponseItem();
    ri.setPromptID(promptItem.getPromptID());

    if (promptItem.getPromptType() == 6) {
      //timeDayDatePick
      Calendar calendar = Calendar.getInstance();
      calendar.set(timeDayDatePick.getYear(), timeDayDatePick.getMonth(),
          timeDayDatePick.getDayOfMonth(), timeDayTimePic.getCurrentHour(),
          timeDayTimePic.getCurrentMinute());
      // Stored as whole seconds since the epoch. Calendar.set leaves the current second and
      // millisecond in place, and dividing by 1000 drops the milliseconds.
      ri.setResponseValue(String.valueOf(calendar.getTimeInMillis() / 1000L));
    } else if (promptItem.getPromptType() == 7) {
      //amountTimePic
      int hourToSeconds = amountTimePic.getCurrentHour() * 60 * 60;
      int minuteToSeconds = amountTimePic.getCurrentMinute() * 60;
      int seconds = hourToSeconds + minuteToSeconds;
      ri.setResponseValue(String.valueOf(seconds));
    }
    else if (promptItem.getPromptType() == 4) {
      if (promptItem.getResultVal().equals("")) {
        ri.setResponseValue("");
      } else {
        // ResultVal holds an index into optionItems, but the stored value is that option's
        // OptionID. An empty ResultVal means nothing was selected.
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

      if (promptItem.getResultVal().equals("")) {
        ri.setResponseValue("");
      } else {
        // Range answers are held as an offset from RangeLoVal, and the offset is added back here.
        // With a low value of 1 and a held value of "4", the stored value is 5.
        ri.setResponseValue(String.valueOf(Integer.parseInt(promptItem.getResultVal())+promptItem.getRangeLoVal()));
      }
    } else if (promptItem.getPromptType() == 13) {

      if (promptItem.getResultVal().equals("")) {
        ri.setResponseValue("");
      } else {
        // ResultVal is a comma-separated list of indexes into optionItemsForMulSel. For example,
        // "0,2" becomes the IDs of the first and third options joined by a comma, with no trailing
        // comma.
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
      ri.setResponseValue(promptItem.getResultVal());
    }

    String selectColumns[] = {"ResponseLapse as PreviousResponseLapse"};
    String wherePreviousLapseClause = String.format(" Where PromptID = " + "%d" + " and SessionInstanceNo = " + "%d" + " and DownloadNo = " + "%d"
        + " and NISInstanceNo = " + "%d" + " and UserID = " + "%d",
        promptItems.get(Index).getPromptID(), sessionInstanceCount, pakInfo.getDownloadNo(),
        nisInstanceNo, pakInfo.getUserID());
    ArrayList<HashMap<String, String>> previousResponseItemList = theDb.selectColumns("Response", selectColumns, wherePreviousLapseClause, "", "");

    // Stays 0 when there is no earlier row or its lapse is null, so a first answer records only
    // this visit's time.
    long previousResponceLapse = 0;
    if (previousResponseItemList.size() > 0) {
      if (previousResponseItemList.get(0).get("ResponseLapse as PreviousResponseLapse") != null) {
        previousResponceLapse = Integer.parseInt(previousResponseItemList.get(0).get("ResponseLapse as PreviousResponseLapse"));
      }
    }

    // Lapse accumulates across visits: the stored lapse plus the time since startTime. For
    // example, 4000 stored plus 2500 elapsed is saved as 6500.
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
    // A skip overrides any value computed above with an empty value and sets the skip flag.
    if (isSkipped) {
      ri.setResponseValue("");
      ri.setIsSkipped(1);
    }
    ri.setUserID(pakInfo.getUserID());
    ri.setAppVersion(DeviceInfoUtils.getAppVersion(PromptViewActivity.this));
    ri.setOSVersion(Utils.getOSVersion());
    ri.setGMTOffset(Utils.getGMTTime());
    ri.setTimeStamp(Utils.getCurrentTimestampInMillis());

    String replacedString = ri.getResponseValue();
    // Single quotes are doubled because the value is written inside a quoted SQL literal.
    replacedString = replacedString.replaceAll("'", "''");

    // numeric answers are stored with a dot as decimal separator
    if (Utils.checkInteger(ri.getPromptType()) == 3) {
      String restrainText = replacedString;
      replacedString = restrainText.replaceAll(",", ".");
    }

    // The subselect returns the ResponseID of an existing row for this prompt, session, download,
    // NIS instance and user, so "insert or replace" overwrites that row instead of adding a second
    // answer. When no such row exists, it yields NULL.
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

    // The trigger timestamp is passed in seconds.
    populateTriggerSessions(promptItem, ri, (int) (ri.getTimeStamp() / 1000), isSkipped);
  }

  private void insertDataToModelDataTable(int count) {
    for (int i = 0; i < count; i++) {
      MediaData mediaData = (MediaData) prpModelData.get(i);
      String query = "insert or replace into MediaData ";
      // A known MediaID is written so the existing row is replaced. When the ID is 0, the column
      // is left out and the database assigns a new one.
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
      // The highest MediaID is read back as the ID of the row just inserted, so later links use
      // it.
      if (mediaData != null && mediaData.getMediaID() == 0) {
        String[] selectColumns = new String[1];
        selectColumns[0] = "MAX(MediaID)";
        ArrayList<HashMap<String, String>> selectData = theDb.selectColumns("MediaData", selectColumns, "", "", "");
        String MAX_RESPONSE_ID_COLUMN = selectData.get(0).get("MAX(MediaID)");

        mediaData.setMediaID(Integer.parseInt(MAX_RESPONSE_ID_COLUMN));
      }
    }
  }

  private static String sqlText(Object value) {
    // Quotes are doubled for a quoted SQL literal, and a null value is written as the text "null".
    return String.valueOf(value).replace("'", "''");
  }

  /**
   * Every one of the first count media items is linked to the highest ResponseID stored for this
   * prompt.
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

    // Nothing is linked when no response was found or no media is held.
    if (MAX_RESPONSE_ID > -1 && prpModelData.size() > 0) {
      String query = "";
      //(ResponseID, MediaID)
      for (int i = 0; i < count; i++) {
        // Builds a multi-row values list such as "(12, 3), (12, 4)".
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

  private void insertResultVal() {
    String result;
    if (promptItems.get(Index).getPromptType() == 1) {
      // Inverse of the range conversion in insertDataResposeTable: the slider shows 5 and the low
      // value is 1, so "4" is kept.
      promptItems.get(Index).setResultVal(String.valueOf(Integer.parseInt(rangeSliderAnswer.getText().toString())-promptItems.get(Index).getRangeLoVal()));
    } else if (promptItems.get(Index).getPromptType() == 2) {
      promptItems.get(Index).setResultVal(freeTextEdTxt.getText().toString());
    } else if (promptItems.get(Index).getPromptType() == 3) {
      result = numericEdTxt.getText().toString();
      promptItems.get(Index).setResultVal(result);
    } else if (promptItems.get(Index).getPromptType() == 4) {
      // resultPos of -1 means no option was chosen, so the result is left empty.
      if (resultPos == -1) {
        promptItems.get(Index).setResultVal("");
      } else {
        promptItems.get(Index).setResultVal(String.valueOf(pos));
      }
    } else if (promptItems.get(Index).getPromptType() == 6) {
      // Kept as month:day:year:hour:minute. The DatePicker month is zero-based, so January is 0.
      result = timeDayDatePick.getMonth() + ":" + timeDayDatePick.getDayOfMonth()
          + ":" + timeDayDatePick.getYear();
      result = result + ":" + timeDayTimePic.getCurrentHour() + ":" + timeDayTimePic.getCurrentMinute();
      promptItems.get(Index).setResultVal(result);
    } else if (promptItems.get(Index).getPromptType() == 5) {
      int value = numberWheelPicker.getRealValue();
      promptItems.get(Index).setResultVal(String.valueOf(value));
    } else if (promptItems.get(Index).getPromptType() == 7) {
      // Kept as hour:minute and converted to seconds when saved.
      result = amountTimePic.getCurrentHour() + ":" + amountTimePic.getCurrentMinute();
      promptItems.get(Index).setResultVal(result);
    } else if (promptItems.get(Index).getPromptType() == 8) {
      boolean isValueMatch = false;
      for (int index2 = 0; index2 < optionItems.size(); index2++) {
        // The result is the index of the option whose caption equals the shown text.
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
      // A web page prompt stores only the load flag.
      promptItems.get(Index).setResultVal(String.valueOf(isWebPagePromptLoad));
    } else if (promptItems.get(Index).getPromptType() == 14) {
      // The participant name is kept only when the consent item asks for it
      // (RequestParticipantName == 1).
      if (consentHashMap.get(promptItems.get(Index).getPromptID()).getRequestParticipantName() == 1) {
        promptItems.get(Index).setResultVal(consentEditText.getText().toString());
      } else {
        promptItems.get(Index).setResultVal("");
      }
    }
  }

  private boolean isConsentAnswered() {
    // Counts consent responses for this pak and download made in the Start-Up session, in any
    // session instance.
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
}
