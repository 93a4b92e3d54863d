/*
 * Downloads a pak, stores its data in the local SQLite database, then fetches its prompt images
 * one at a time. makeVolleyRequest starts the chain. Its decrypted response goes through
 * parseJsonFeed and insertIntoSqliteDb, and storePakImageInfoFromPromptForPakID then builds the
 * image queue that dataDownloadComplete hands to checkImageDownload. checkImageDownload,
 * imageDownloader and onSingleImageDownload call each other through Volley callbacks until the
 * queue is empty, ending in onDownloadComplete or onDownloadError. Per-pak status, sizes and
 * queues live in a static DownloadedPakStatus behind the singleton, and status is mirrored to the
 * Pak table. setContext must run before a download starts.
 */
package com.alrozo.reallife_exp.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.alrozo.reallife_exp.alertbanner.AlertDialogForAnything;
import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.condetector.ConnectionDetector;
import com.alrozo.reallife_exp.constant.Constants;
import com.alrozo.reallife_exp.constant.DbConfig;
import com.alrozo.reallife_exp.constant.UrlConstant;
import com.alrozo.reallife_exp.manager.NotificationManager;
import com.alrozo.reallife_exp.model.BlokItem;
import com.alrozo.reallife_exp.model.ConsentItem;
import com.alrozo.reallife_exp.model.DownloadPakItem;
import com.alrozo.reallife_exp.model.DownloadStausNotifierListener;
import com.alrozo.reallife_exp.model.DownloadedPakStatus;
import com.alrozo.reallife_exp.model.NotifSchedFixedTimeItem;
import com.alrozo.reallife_exp.model.NotifSchedPatternItem;
import com.alrozo.reallife_exp.model.OptionBranchItem;
import com.alrozo.reallife_exp.model.OptionItem;
import com.alrozo.reallife_exp.model.PakItem;
import com.alrozo.reallife_exp.model.PromptItem;
import com.alrozo.reallife_exp.model.PromptTriggerConditionItem;
import com.alrozo.reallife_exp.model.PromptTriggerInformationItem;
import com.alrozo.reallife_exp.model.SessDefTimeWindowFixedItem;
import com.alrozo.reallife_exp.model.SessDefTimeWindowPatternItem;
import com.alrozo.reallife_exp.model.SessionDefBlokItem;
import com.alrozo.reallife_exp.model.SessionDefItem;
import com.alrozo.reallife_exp.model.TriggerTimedNISScheduleFixedItem;
import com.alrozo.reallife_exp.model.TriggerTimedNISScheduleRandomItem;
import com.alrozo.reallife_exp.sql.SqliteDb;
import com.alrozo.reallife_exp.view.adapter.LifePakListAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared downloader whose public fields are set by setContext and read by callbacks that
 * outlive the request that started them.
 */
public class LifePakDownloadUtils {

	/**
	 * Used by parseJsonFeed to look up the current user when the response carries no user IDs; set
	 * only through setContext.
	 */
	public Context context;
	/**
	 * Activity on which the server-error and no-connection alerts are shown; set by setContext.
	 */
	public Activity parentActivity;
	public NotificationManager	notifManager;
	/**
	 * Static flag set to 1 when makeVolleyRequest starts and back to 0 on each error path and,
	 * when no listener is set, on completion; shared across all instances.
	 */
	public static int isPakDownloading = 0;
	public SqliteDb theDb;
	/**
	 * Built in the constructor with a custom adapter for int fields, and used for every model list
	 * and for the prompt row round trip.
	 */
	public Gson gson;
	/**
	 * Created together with the singleton in getInstance; holds the per-pak status map, the image
	 * size map keyed "ORI_" or "LEFT_" plus pak ID, and the per-pak image lists.
	 */
	private static DownloadedPakStatus downloadedPakStatus;
	private static LifePakDownloadUtils lifePakDownloadUtils = null;
	/**
	 * Receives progress, completion and error callbacks; when null, onDownloadComplete resets
	 * isPakDownloading itself.
	 */
	public DownloadStausNotifierListener downloadStausNotifierListener = null;
	/**
	 * Queue of PromptItem objects still to download for the current pak; checkImageDownload always
	 * requests the element at index 0, and imageDownloader removes it once its file is written or
	 * its URL is empty.
	 */
	public ArrayList currentPakImageArray = new ArrayList();
	/**
	 * Last pak returned by parseJsonFeed inside makeVolleyRequest.
	 */
	public PakItem pakItemGlobal = null;

	/**
	 * Lazily creates the instance and the static DownloadedPakStatus on the first call; later
	 * calls return the same object, so status maps persist across screens.
	 */
	public static LifePakDownloadUtils getInstance() {
		if (lifePakDownloadUtils == null) {
			lifePakDownloadUtils = new LifePakDownloadUtils();
			downloadedPakStatus = new DownloadedPakStatus();
		}

		return lifePakDownloadUtils;
	}

	/**
	 * Pulls the shared database and notification manager from AppController, so AppController must
	 * be ready before the first getInstance call.
	 */
	public LifePakDownloadUtils() {
		/* ==== retrieve db instance ==== */
		theDb = AppController.getsqliteDbInstance();

		/* ==== retrieve notification manager instance ==== */
		notifManager = AppController.getNotifManagerInstance();

		GsonBuilder gsonBuilder = new GsonBuilder();
		// Replaces Gson's handling of int fields. JSON null becomes 0, and values are read through
		// nextString and parsed, so a field sent as "42" or as 42 gives 42 either way.
		gsonBuilder.registerTypeAdapter(int.class, new TypeAdapter<Integer>() {
			@Override
			public Integer read(JsonReader reader) throws IOException {
				if (reader.peek() == JsonToken.NULL) {
					reader.nextNull();
					return 0;
				}
				String stringValue = reader.nextString();
				try {
					Integer value = Integer.valueOf(stringValue);
					return value;
				} catch (NumberFormatException e) {
					return null;
				}
			}

			@Override
			public void write(JsonWriter writer, Integer value) throws IOException {
				// Writes null for a null boxed value instead of failing; otherwise the number is
				// written as is.
				if (value == null) {
					writer.nullValue();
					return;
				}
				writer.value(value);
			}
		});
		gson = gsonBuilder.create();
	}

	/**
	 * Writes the status to the Pak row first, then mirrors it in memory; status 2, which
	 * onDownloadComplete sets, removes the in-memory entry instead of storing it.
	 */
	public void setDownloadStatusForPak(int pakID, int status) {
		String[] cols = { "DownloadStatus" };
		String[] colValue = { String.valueOf(status) };
		theDb.updateRecordIntoTable("Pak", cols, colValue, " where PakID = " + pakID);

		if (status == 2) {
			downloadedPakStatus.getDownloadPakList().remove(pakID);
		} else{
			downloadedPakStatus.getDownloadPakList().put(pakID, status);
		}

	}

	public int getDownloadStatusForPak(int pakID) {

		// Reads only the in-memory map, so a pak set to 2 and a pak untouched since startup both
		// return 0 here, whatever the Pak table holds.
		if (downloadedPakStatus.getDownloadPakList().get(pakID) != null) {
			return downloadedPakStatus.getDownloadPakList().get(pakID);
		} else {
			return  0;
		}
	}

	/**
	 * Create Progress Value as per Pak Size
	 * 
	 * @param pakID
	 * @return downloaded percentage of the pak's images
	 */
	public int getProgressValue(int pakID) {
		// ORI holds the pak's total image size plus a 50000 margin, and LEFT holds the summed
		// sizes still to fetch, so their difference is the amount done. For example, ORI 150000
		// and LEFT 90000 give 60000 / 150000 * 100 = 40. Float arithmetic keeps the division from
		// truncating to 0 before the multiply.
		float progressValue;
		// Paks with no recorded image info, including those without images, report 0.
		if (downloadedPakStatus.getPakImageSizeDict().get("ORI_" + pakID) == null) {
			return 0;
		}

		int pakFullSize = downloadedPakStatus.getPakImageSizeDict().get("ORI_" + pakID);
		int leftSize = pakFullSize - downloadedPakStatus.getPakImageSizeDict().get("LEFT_" + pakID);

		progressValue = leftSize;
		progressValue = (progressValue / pakFullSize) * 100;
		return (int)progressValue;
	}

	/**
	 * Download Pak's URL while click on download button
	 * 
	 * @param context
	 * @param fullUrl
	 * @param newHolder
	 * @param position
	 * @param row
	 */
	public void makeVolleyRequest(final Context context, String fullUrl, final LifePakListAdapter.PakHolder newHolder, final int position, final View row) {
		
		// Marks the download as running before the request is queued, both in the static flag and
		// as status 1 for the pak.
		isPakDownloading = 1;
		setDownloadStatusForPak(newHolder.pakItem.getPakID(), 1);

		// Response flow is to decrypt the body, check the server's error object, and otherwise
		// parse and store the pak and move on to its images. Each failure path in the callbacks
		// below returns the row to its download button when the holder has a progress view.
		Request pakDownloadRequest = new GZipRequest(Request.Method.GET, fullUrl, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					// A response that arrives after the app stops running, or an empty body, falls
					// to the server-error branch below.
					if (Constants.IS_APP_RUNNING && response != null && !response.isEmpty()) {

						// The body is decrypted by Utils.opensslDecryptData before JSON parsing; a
						// result that is not JSON throws JSONException into the catch below.
						String jsonResponse = Utils.opensslDecryptData(response);
						JSONObject jObj = new JSONObject(jsonResponse);

						// An error object with a non-zero code aborts the download. The listener
						// gets the error, the row returns to its download button, the running
						// counter drops and the pak status returns to 0.
						if (!jObj.isNull("error") && jObj.getJSONObject("error").getInt("code") != 0) {
							JSONObject err = jObj.getJSONObject("error");
							if (downloadStausNotifierListener != null) {
								downloadStausNotifierListener.notifyPakDownloadErrorStatus(err);
							}

							if (newHolder.pDialog != null) {
								newHolder.pDialog.setVisibility(View.GONE);
								newHolder.retryB.setVisibility(View.GONE);// retry to download
								newHolder.downloadB.setVisibility(View.VISIBLE);
							}
							Constants.countRunningDownFlag--;
							isPakDownloading = 0;
							setDownloadStatusForPak(newHolder.pakItem.getPakID(), 0);
						} else {
							// Parsing json object response
							// response will be a json object
							PakItem pakItem = parseJsonFeed(jObj);
							// parseJsonFeed returns null when any part of parsing or storing
							// failed; throwing here sends that case through the same catch as
							// malformed JSON.
							if (pakItem == null) {
								throw new JSONException("Unable to store pak data.");
							}
							pakItemGlobal = pakItem;

							// Image info must be stored before dataDownloadComplete runs, because
							// that method reads the image list this call creates.
							storePakImageInfoFromPromptForPakID(pakItem);

							dataDownloadComplete(pakItem);
						}
					} else {
						// Shown on parentActivity, so setContext must have supplied an activity.
						AlertDialogForAnything.showAlertDialogWhenComplte(parentActivity, "Server Error.", "Unable to retrieve data.", false);
						Constants.countRunningDownFlag--;
						isPakDownloading = 0;
						setDownloadStatusForPak(newHolder.pakItem.getPakID(), 0);
					}

				} catch (JSONException e) {
					// The row colour, the counter and the status are restored here only when the
					// holder has a progress view; isPakDownloading is reset in every case.
					if (newHolder.pDialog != null) {
						newHolder.pDialog.setVisibility(View.GONE);
						newHolder.retryB.setVisibility(View.GONE);// retry to download
						newHolder.downloadB.setVisibility(View.VISIBLE);

						String colorBG;
						// Rows alternate between two background colours by position parity, so
						// even and odd rows return to their normal shade.
						if (position % 2 == 0) {
							colorBG = "#949599";
						} else {
							colorBG = "#ADADAD";
						}

						row.setBackgroundColor(Color.parseColor(colorBG));
						Constants.countRunningDownFlag--;
						setDownloadStatusForPak(newHolder.pakItem.getPakID(), 0);
					}

					isPakDownloading = 0;
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network or HTTP failure: the status is reset first, then the row is restored as
				// in the JSON failure path.
				setDownloadStatusForPak(newHolder.pakItem.getPakID(), 0);
				if (newHolder.pDialog != null) {
					newHolder.pDialog.setVisibility(View.GONE);
					newHolder.retryB.setVisibility(View.GONE);// retry to download
					newHolder.downloadB.setVisibility(View.VISIBLE);

					String colorBG;
					if (position % 2 == 0) {
						colorBG = "#949599";
					} else {
						colorBG = "#ADADAD";
					}
					row.setBackgroundColor(Color.parseColor(colorBG));
					Constants.countRunningDownFlag--;
				}

				isPakDownloading = 0;
			}
		}) {

		};

		// 20000 ms timeout per attempt, with Volley's default retry count and backoff multiplier.
		pakDownloadRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(pakDownloadRequest);
	}

	/**
	 * Turns the result object into a DownloadPakItem with one list per table, stores it via
	 * insertIntoSqliteDb and returns the first pak. Any exception is swallowed, whether from a
	 * missing array key, a Gson mismatch or a database failure. In that case isPakDownloading is
	 * reset and null is returned, since insertion is the last step of the try.
	 */
	public PakItem parseJsonFeed(JSONObject response) {
		String json = null;
		DownloadPakItem downloadPakItem = null;
		PakItem pakGSONItem = null;
		try {

			JSONObject resp = response.getJSONObject("result");

			downloadPakItem = new DownloadPakItem();

			// Each array is re-serialised to a string and read by Gson into a typed array, which
			// Arrays.asList wraps as a fixed-size list.
			json = resp.getJSONArray("PakVOs").toString();
			List<PakItem> pakItemList = Arrays.asList(gson.fromJson(json, PakItem[].class));

			if (pakItemList.size() > 0) {

				/* check Description */
				String pakDes = resp.getJSONArray("PakVOs").getJSONObject(0).getString("PakRichDescription");

				if (pakDes != null) {
					/* set back PakDescription */
					pakItemList.get(0).setPakDescription(pakDes);

					// When both IDs are present, each is read as an int, and an empty string gives
					// 0. Otherwise the current user's ID from Utils.getUserInfoItem is used and
					// the anonymous ID is set to 0, which needs the context from setContext.
					if (!resp.isNull("UserID") && !resp.isNull("AnonymousUserID")) {
						int userIDResponse = 0;
						if (!resp.getString("UserID").isEmpty()) {
							userIDResponse = resp.getInt("UserID");
						}
						int anonymousUserIDResponse = 0;
						if (!resp.getString("AnonymousUserID").isEmpty()) {
							anonymousUserIDResponse = resp.getInt("AnonymousUserID");
						}

						pakItemList.get(0).setUserID(userIDResponse);
						pakItemList.get(0).setAnonymousUserID(anonymousUserIDResponse);
					} else {
						pakItemList.get(0).setUserID(Utils.getUserInfoItem(context).getUserID());
						pakItemList.get(0).setAnonymousUserID(0);
					}
				}
			}
			downloadPakItem.setPakItems(pakItemList);

			// Each of these arrays is required; a missing key throws and aborts the parse.
			json = resp.getJSONArray("SessDefTimeWindowPatternVOs").toString();
			downloadPakItem.setSessDefTimeWindowPatternItems(Arrays.asList(gson.fromJson(json, SessDefTimeWindowPatternItem[].class)));

			json = resp.getJSONArray("SessDefTimeWindowFixedVOs").toString();
			downloadPakItem.setSessDefTimeWindowFixedItems(Arrays.asList(gson.fromJson(json, SessDefTimeWindowFixedItem[].class)));

			json = resp.getJSONArray("NotifSchedFixedTimeVOs").toString();
			downloadPakItem.setNotifSchedFixedTimeItems(Arrays.asList(gson.fromJson(json, NotifSchedFixedTimeItem[].class)));

			json = resp.getJSONArray("NotifSchedPatternVOs").toString();
			downloadPakItem.setNotifSchedPatternItems(Arrays.asList(gson.fromJson(json, NotifSchedPatternItem[].class)));

			json = resp.getJSONArray("SessionDefBlokVOs").toString();
			downloadPakItem.setSessionDefBlokItems(Arrays.asList(gson.fromJson(json, SessionDefBlokItem[].class)));

			json = resp.getJSONArray("SessionDefVOs").toString();
			downloadPakItem.setSessionDefItems(Arrays.asList(gson.fromJson(json, SessionDefItem[].class)));

			json = resp.getJSONArray("BlokVOs").toString();
			downloadPakItem.setBlokItems(Arrays.asList(gson.fromJson(json, BlokItem[].class)));

			json = resp.getJSONArray("PromptVOs").toString();
			downloadPakItem.setPromptItems(Arrays.asList(gson.fromJson(json, PromptItem[].class)));

			json = resp.getJSONArray("OptionVOs").toString();
			downloadPakItem.setOptionItems(Arrays.asList(gson.fromJson(json, OptionItem[].class)));

			json = resp.getJSONArray("OptionBranchVOs").toString();
			downloadPakItem.setOptionBranchItems(Arrays.asList(gson.fromJson(json, OptionBranchItem[].class)));

			json = resp.getJSONArray("PromptTriggerConditionVOs").toString();
			downloadPakItem.setPromptTriggerConditionItems(Arrays.asList(gson.fromJson(json, PromptTriggerConditionItem[].class)));

			json = resp.getJSONArray("PromptTriggerInformationVOs").toString();
			downloadPakItem.setPromptTriggerInformationItems(Arrays.asList(gson.fromJson(json, PromptTriggerInformationItem[].class)));

			json = resp.getJSONArray("TriggerTimedNISScheduleFixedVOs").toString();
			downloadPakItem.setTriggerTimedNISScheduleFixedItems(Arrays.asList(gson.fromJson(json, TriggerTimedNISScheduleFixedItem[].class)));

			json = resp.getJSONArray("TriggerTimedNISScheduleRandomVOs").toString();
			downloadPakItem.setTriggerTimedNISScheduleRandomItems(Arrays.asList(gson.fromJson(json, TriggerTimedNISScheduleRandomItem[].class)));

			// ConsentVOs is the only optional array; when it is absent or null, an empty list is
			// stored so that insertIntoSqliteDb can still call size on it.
			if ( !resp.isNull("ConsentVOs") ) {
				json = resp.getJSONArray("ConsentVOs").toString();
				downloadPakItem.setConsentItems(Arrays.asList(gson.fromJson(json, ConsentItem[].class)));
			} else {
				downloadPakItem.setConsentItems(new ArrayList<ConsentItem>());
			}

			pakGSONItem = insertIntoSqliteDb(downloadPakItem);

		} catch (Exception e) {
			isPakDownloading = 0;
			return pakGSONItem;
		}

		return pakGSONItem;
	}

	/**
	 * Writes every list to its table and returns the first pak. When the response held no pak it
	 * returns null and writes nothing. Order matters for Prompt, because its follow-up update
	 * joins SessionDefBlok and SessionDef rows that must already be stored.
	 */
	private PakItem insertIntoSqliteDb(DownloadPakItem downloadPakItem) {

		/* rows inserted per batch */
		int tblSplitBy = 400;
		List<PakItem> pakItemList = downloadPakItem.getPakItems();
		if (pakItemList.size() > 0) {
			/* ==== insert into Pak table ==== */
			theDb.insertRecordIntoTable("Pak", DbConfig.PakName, pakItemList.get(0).getBunchInsertionIntoTableValue(pakItemList));

			/* ==== insert into SessionDefBlok table ==== */
			List<SessionDefBlokItem> sessionDefBlokItemList = downloadPakItem.getSessionDefBlokItems();
			if (sessionDefBlokItemList.size() > 0) {
				int len = sessionDefBlokItemList.size();

				for (int i = 0; i < len; i = i + tblSplitBy) {

					if ((i + tblSplitBy) <= len) {
						List<SessionDefBlokItem> newList = sessionDefBlokItemList.subList(i, i + tblSplitBy);
						// The first element only supplies getBunchInsertionIntoTableValue; the
						// rows written are those in newList.
						theDb.insertRecordIntoTable("SessionDefBlok", DbConfig.SessionDefBlokName, sessionDefBlokItemList.get(0).getBunchInsertionIntoTableValue(newList));
					} else if (i < len) {
						List<SessionDefBlokItem> newList = sessionDefBlokItemList.subList(i, len);
						theDb.insertRecordIntoTable("SessionDefBlok", DbConfig.SessionDefBlokName, sessionDefBlokItemList.get(0).getBunchInsertionIntoTableValue(newList));
					}

				}

			}

			/* ==== insert into SessionDef table ==== */
			List<SessionDefItem> sessionDefItemList = downloadPakItem.getSessionDefItems();
			if (sessionDefItemList.size() > 0) {
				int len = sessionDefItemList.size();
				for (int i = 0; i < len; i = i + tblSplitBy) {

					if ((i + tblSplitBy) <= len) {
						List<SessionDefItem> newList = sessionDefItemList.subList(i, i + tblSplitBy);
						theDb.insertRecordIntoTable("SessionDef", DbConfig.SessionDefName, sessionDefItemList.get(0).getBunchInsertionIntoTableValue(newList));
					} else if (i < len) {
						List<SessionDefItem> newList = sessionDefItemList.subList(i, len);
						theDb.insertRecordIntoTable("SessionDef", DbConfig.SessionDefName, sessionDefItemList.get(0).getBunchInsertionIntoTableValue(newList));
					}
				}
			}

			/* ==== insert into Blok table ==== */
			List<BlokItem> blokItemList = downloadPakItem.getBlokItems();
			if (blokItemList.size() > 0) {
				int len = blokItemList.size();
				for (int i = 0; i < len; i = i + tblSplitBy) {

					if ((i + tblSplitBy) <= len) {
						List<BlokItem> newList = blokItemList.subList(i, i + tblSplitBy);
						theDb.insertRecordIntoTable("Blok", DbConfig.BlokName, blokItemList.get(0).getBunchInsertionIntoTableValue(newList));
					} else if (i < len) {
						List<BlokItem> newList = blokItemList.subList(i, len);
						theDb.insertRecordIntoTable("Blok", DbConfig.BlokName, blokItemList.get(0).getBunchInsertionIntoTableValue(newList));
					}
				}
			}

			/* ==== insert into Prompt table ==== */
			List promptItemList = downloadPakItem.getPromptItems();
			// The prompt list is a raw List, so elements are cast to PromptItem wherever their
			// methods are called.
			if (promptItemList.size() > 0) {
				int len = promptItemList.size();
				for (int i = 0; i < len; i = i + tblSplitBy) {

					if ((i + tblSplitBy) <= len) {
						List newList = promptItemList.subList(i, i + tblSplitBy);
						theDb.insertRecordIntoTable("Prompt", DbConfig.PromptName, ((PromptItem) promptItemList.get(0)).getBunchInsertionIntoTableValue(newList));
					} else if (i < len) {
						List newList = promptItemList.subList(i, len);
						theDb.insertRecordIntoTable("Prompt", DbConfig.PromptName, ((PromptItem) promptItemList.get(0)).getBunchInsertionIntoTableValue(newList));
					}
				}

				/* copy PakID, SessionDefID and SessDefType from the owning SessionDef into each prompt */
				String[] promptProperties = { "SessionDef.SessionDefID", "SessionDef.PakID", "SessionDef.SessDefType" };
				String[] promptToUpdate = { "PakID", "SessionDefID", "SessDefType" };
				String whereCond = "";
				// Runs one join query and one update per prompt. A prompt whose BlokID has no
				// matching SessionDefBlok and SessionDef rows yields an empty result, and get(0)
				// then throws, which parseJsonFeed turns into a null return.
				for (int i = 0; i < promptItemList.size(); i++) {
					String[] promptUpdateValues = new String[3];
					whereCond = " WHERE Prompt.PromptID ='" + ((PromptItem) promptItemList.get(i)).getPromptID() + "'";
					ArrayList<HashMap<String, String>> optionMapList = theDb.selectColumns("( Prompt join SessionDefBlok on Prompt.BlokID  =  SessionDefBlok.BlokID ) join SessionDef on SessionDef.SessionDefID = SessionDefBlok.SessionDefID", promptProperties, whereCond, "", "");
					// Values are placed to match the order of promptToUpdate (PakID, SessionDefID,
					// SessDefType), which differs from the order in promptProperties.
					promptUpdateValues[0] = optionMapList.get(0).get(promptProperties[1]).toString();
					promptUpdateValues[1] = optionMapList.get(0).get(promptProperties[0]).toString();
					promptUpdateValues[2] = optionMapList.get(0).get(promptProperties[2]).toString();
					theDb.updateRecordIntoTable("Prompt", promptToUpdate, promptUpdateValues, whereCond);
				}
			}

			/* ==== insert into Option table ==== */
			List<OptionItem> optionItemList = downloadPakItem.getOptionItems();
			if (optionItemList.size() > 0) {
				int len = optionItemList.size();
				for (int i = 0; i < len; i = i + tblSplitBy) {

					if ((i + tblSplitBy) <= len) {
						List<OptionItem> newList = optionItemList.subList(i, i + tblSplitBy);
						theDb.insertRecordIntoTable("Option", DbConfig.OptionName, optionItemList.get(0).getBunchInsertionIntoTableValue(newList));
					} else if (i < len) {
						List<OptionItem> newList = optionItemList.subList(i, len);
						theDb.insertRecordIntoTable("Option", DbConfig.OptionName, optionItemList.get(0).getBunchInsertionIntoTableValue(newList));
					}
				}
			}

			/* ==== insert into OptionBranch table ==== */
			List<OptionBranchItem> optionBranchItemList = downloadPakItem.getOptionBranchItems();
			if (optionBranchItemList.size() > 0) {
				int len = optionBranchItemList.size();
				for (int i = 0; i < len; i = i + tblSplitBy) {

					if ((i + tblSplitBy) <= len) {
						List<OptionBranchItem> newList = optionBranchItemList.subList(i, i + tblSplitBy);
						theDb.insertRecordIntoTable("OptionBranch", DbConfig.OptionBranchName, optionBranchItemList.get(0).getBunchInsertionIntoTableValue(newList));
					} else if (i < len) {
						List<OptionBranchItem> newList = optionBranchItemList.subList(i, len);
						theDb.insertRecordIntoTable("OptionBranch", DbConfig.OptionBranchName, optionBranchItemList.get(0).getBunchInsertionIntoTableValue(newList));
					}
				}
			}

			/* ==== insert into SessDefTimeWindowPattern table ==== */
			List<SessDefTimeWindowPatternItem> sessionTimeWindowPatternList = downloadPakItem.getSessDefTimeWindowPatternItems();
			if (sessionTimeWindowPatternList.size() > 0) {
				int len = sessionTimeWindowPatternList.size();
				for (int i = 0; i < len; i = i + tblSplitBy) {

					if ((i + tblSplitBy) <= len) {
						List<SessDefTimeWindowPatternItem> newList = sessionTimeWindowPatternList.subList(i, i + tblSplitBy);
						theDb.insertRecordIntoTable("SessDefTimeWindowPattern", DbConfig.SessDefTimeWindowPatternName, sessionTimeWindowPatternList.get(0).getBunchInsertionIntoTableValue(newList));
					} else if (i < len) {
						List<SessDefTimeWindowPatternItem> newList = sessionTimeWindowPatternList.subList(i, len);
						theDb.insertRecordIntoTable("SessDefTimeWindowPattern", DbConfig.SessDefTimeWindowPatternName, sessionTimeWindowPatternList.get(0).getBunchInsertionIntoTableValue(newList));
					}
				}
			}

			/* ==== insert into SessDefTimeWindowFixed table ==== */
			List<SessDefTimeWindowFixedItem> sessionTimeWindowFixedList = downloadPakItem.getSessDefTimeWindowFixedItems();
			if (sessionTimeWindowFixedList.size() > 0) {
				int len = sessionTimeWindowFixedList.size();
				for (int i = 0; i < len; i = i + tblSplitBy) {

					if ((i + tblSplitBy) <= len) {
						List<SessDefTimeWindowFixedItem> newList = sessionTimeWindowFixedList.subList(i, i + tblSplitBy);
						theDb.insertRecordIntoTable("SessDefTimeWindowFixed", DbConfig.SessDefTimeWindowFixedName, sessionTimeWindowFixedList.get(0).getBunchInsertionIntoTableValue(newList));
					} else if (i < len) {
						List<SessDefTimeWindowFixedItem> newList = sessionTimeWindowFixedList.subList(i, len);
						theDb.insertRecordIntoTable("SessDefTimeWindowFixed", DbConfig.SessDefTimeWindowFixedName, sessionTimeWindowFixedList.get(0).getBunchInsertionIntoTableValue(newList));
					}
				}
			}

			/* ==== insert into NotifSchedPattern table ==== */
			List<NotifSchedPatternItem> notifSchedPatternList = downloadPakItem.getNotifSchedPatternItems();
			if (notifSchedPatternList.size() > 0) {
				int len = notifSchedPatternList.size();
				for (int i = 0; i < len; i = i + tblSplitBy) {

					if ((i + tblSplitBy) <= len) {
						List<NotifSchedPatternItem> newList = notifSchedPatternList.subList(i, i + tblSplitBy);
						theDb.insertRecordIntoTable("NotifSchedPattern", DbConfig.NotifSchedPatternName, notifSchedPatternList.get(0).getBunchInsertionIntoTableValue(newList));
					} else if (i < len) {
						List<NotifSchedPatternItem> newList = notifSchedPatternList.subList(i, len);
						theDb.insertRecordIntoTable("NotifSchedPattern", DbConfig.NotifSchedPatternName, notifSchedPatternList.get(0).getBunchInsertionIntoTableValue(newList));
					}
				}
			}

			/* ==== insert into NotifSchedFixedTime table ==== */
			List<NotifSchedFixedTimeItem> notifSchedFixedTimeList = downloadPakItem.getNotifSchedFixedTimeItems();
			if (notifSchedFixedTimeList.size() > 0) {
				int len = notifSchedFixedTimeList.size();
				for (int i = 0; i < len; i = i + tblSplitBy) {

					if ((i + tblSplitBy) <= len) {
						List<NotifSchedFixedTimeItem> newList = notifSchedFixedTimeList.subList(i, i + tblSplitBy);
						theDb.insertRecordIntoTable("NotifSchedFixedTime", DbConfig.NotifSchedFixedTimeName, notifSchedFixedTimeList.get(0).getBunchInsertionIntoTableValue(newList));
					} else if (i < len) {
						List<NotifSchedFixedTimeItem> newList = notifSchedFixedTimeList.subList(i, len);
						theDb.insertRecordIntoTable("NotifSchedFixedTime", DbConfig.NotifSchedFixedTimeName, notifSchedFixedTimeList.get(0).getBunchInsertionIntoTableValue(newList));
					}
				}
			}

			/* ==== insert into PromptTriggerCondition table ==== */
			List<PromptTriggerConditionItem> promptTriggerConditionList = downloadPakItem.getPromptTriggerConditionItems();
			if (promptTriggerConditionList.size() > 0) {
				int len = promptTriggerConditionList.size();
				for (int i = 0; i < len; i = i + tblSplitBy) {

					if ((i + tblSplitBy) <= len) {
						List<PromptTriggerConditionItem> newList = promptTriggerConditionList.subList(i, i + tblSplitBy);
						theDb.insertRecordIntoTable("PromptTriggerCondition", DbConfig.PromptTriggerConditionName, promptTriggerConditionList.get(0).getBunchInsertionIntoTableValue(newList));
					} else if (i < len) {
						List<PromptTriggerConditionItem> newList = promptTriggerConditionList.subList(i, len);
						theDb.insertRecordIntoTable("PromptTriggerCondition", DbConfig.PromptTriggerConditionName, promptTriggerConditionList.get(0).getBunchInsertionIntoTableValue(newList));
					}
				}
			}

			/* ==== insert into PromptTriggerInformation table ==== */
			List<PromptTriggerInformationItem> triggerInformationItemList = downloadPakItem.getPromptTriggerInformationItems();
			if (triggerInformationItemList.size() > 0) {
				int len = triggerInformationItemList.size();
				for (int i = 0; i < len; i = i + tblSplitBy) {

					if ((i + tblSplitBy) <= len) {
						List<PromptTriggerInformationItem> newList = triggerInformationItemList.subList(i, i + tblSplitBy);
						theDb.insertRecordIntoTable("PromptTriggerInformation", DbConfig.PromptTriggerInformationName, triggerInformationItemList.get(0).getBunchInsertionIntoTableValue(newList));
					} else if (i < len) {
						List<PromptTriggerInformationItem> newList = triggerInformationItemList.subList(i, len);
						theDb.insertRecordIntoTable("PromptTriggerInformation", DbConfig.PromptTriggerInformationName, triggerInformationItemList.get(0).getBunchInsertionIntoTableValue(newList));
					}
				}
			}

			/* ==== insert into TriggerTimedNISScheduleFixed table ==== */
			List<TriggerTimedNISScheduleFixedItem> triggerTimedNISScheduleFixedItemList = downloadPakItem.getTriggerTimedNISScheduleFixedItems();
			if (triggerTimedNISScheduleFixedItemList.size() > 0) {
				int len = triggerTimedNISScheduleFixedItemList.size();
				for (int i = 0; i < len; i = i + tblSplitBy) {

					if ((i + tblSplitBy) <= len) {
						List<TriggerTimedNISScheduleFixedItem> newList = triggerTimedNISScheduleFixedItemList.subList(i, i + tblSplitBy);
						theDb.insertRecordIntoTable("TriggerTimedNISScheduleFixed", DbConfig.TriggerTimedNISScheduleFixedName, triggerTimedNISScheduleFixedItemList.get(0).getBunchInsertionIntoTableValue(newList));
					} else if (i < len) {
						List<TriggerTimedNISScheduleFixedItem> newList = triggerTimedNISScheduleFixedItemList.subList(i, len);
						theDb.insertRecordIntoTable("TriggerTimedNISScheduleFixed", DbConfig.TriggerTimedNISScheduleFixedName, triggerTimedNISScheduleFixedItemList.get(0).getBunchInsertionIntoTableValue(newList));
					}
				}
			}

			/* ==== insert into TriggerTimedNISScheduleRandom table ==== */
			List<TriggerTimedNISScheduleRandomItem> triggerTimedNISScheduleRandomItemList = downloadPakItem.getTriggerTimedNISScheduleRandomItems();
			if (triggerTimedNISScheduleRandomItemList.size() > 0) {
				int len = triggerTimedNISScheduleRandomItemList.size();
				for (int i = 0; i < len; i = i + tblSplitBy) {

					if ((i + tblSplitBy) <= len) {
						List<TriggerTimedNISScheduleRandomItem> newList = triggerTimedNISScheduleRandomItemList.subList(i, i + tblSplitBy);
						theDb.insertRecordIntoTable("TriggerTimedNISScheduleRandom", DbConfig.TriggerTimedNISScheduleRandomName, triggerTimedNISScheduleRandomItemList.get(0).getBunchInsertionIntoTableValue(newList));
					} else if (i < len) {
						List<TriggerTimedNISScheduleRandomItem> newList = triggerTimedNISScheduleRandomItemList.subList(i, len);
						theDb.insertRecordIntoTable("TriggerTimedNISScheduleRandom", DbConfig.TriggerTimedNISScheduleRandomName, triggerTimedNISScheduleRandomItemList.get(0).getBunchInsertionIntoTableValue(newList));
					}
				}
			}

			/* ==== insert into Consent table ==== */
			List<ConsentItem> consentItemList = downloadPakItem.getConsentItems();
			if (consentItemList.size() > 0) {
				int len = consentItemList.size();
				for (int i = 0; i < len; i = i + tblSplitBy) {

					if ((i + tblSplitBy) <= len) {
						List<ConsentItem> newList = consentItemList.subList(i, i + tblSplitBy);
						theDb.insertRecordIntoTable("Consent", DbConfig.ConsentName, consentItemList.get(0).getBunchInsertionIntoTableValue(newList));
					} else if (i < len) {
						List<ConsentItem> newList = consentItemList.subList(i, len);
						theDb.insertRecordIntoTable("Consent", DbConfig.ConsentName, consentItemList.get(0).getBunchInsertionIntoTableValue(newList));
					}
				}
			}

			// Only the first pak is returned, even though all pak rows were inserted.
			return pakItemList.get(0);
		}
		return  null;
	}

	/**
	 * 
	 * check if all images are downloaded successfully
	 * 
	 * @param pakItem
	 */
	public void checkImageDownload(PakItem pakItem) {
		// Connectivity is checked before every image, so losing the network partway through the
		// queue ends the download through onDownloadError.
		if (!AppController.getConnectionDetector().isConnectingToInternet()) {
			onDownloadError(pakItem);
			return;
		}
		// Takes the queue head without removing it, since imageDownloader removes it once the
		// image is handled; an empty queue finishes the pak.
		if (currentPakImageArray.size() > 0) {
			PromptItem promptItem = (PromptItem) currentPakImageArray.get(0);
			downloadPakImage(promptItem , pakItem);
		} else {

			onDownloadComplete(pakItem);

		}
	}

	/**
	 * Downloading Pak's image
	 * 
	 * @param promptItem
	 * @param pakItem
	 */
	public void downloadPakImage(PromptItem promptItem , PakItem pakItem) {

		// Thin wrapper: all request logic lives in imageDownloader.
		imageDownloader(promptItem, pakItem);

	}

	/**
	 * Store value of pak image and image size into hashmap
	 * 
	 * @param pakItem
	 */
	public void storePakImageInfoFromPromptForPakID(PakItem pakItem) {
		ArrayList<PromptItem> promptImageList = new ArrayList<PromptItem>();
		ArrayList promptImageMapList;
		String[] promptImageColms = DbConfig.PromptName;
		String whereCond = "";
		// Selects prompts of this pak with PromptType 10 whose image is set and whose RangeHiVal
		// is still 0. onSingleImageDownload sets RangeHiVal to 1 once an image is handled, so a
		// later run skips images already fetched.
		whereCond = " Where PakID = " + pakItem.getPakID()
				+ " and PromptType = 10 and RangeHiVal = 0 and PromptImage != ''";

		// Grouping by PromptImage keeps one row per distinct image, the one with the lowest
		// PromptID, so an image shared by several prompts is downloaded once.
		promptImageMapList = theDb.selectColumns("Prompt",
				promptImageColms, whereCond, "", " group by PromptImage HAVING PromptID = min(PromptID)");

		// With no pending images, all matching prompts are marked with RangeHiVal 1 and the status
		// is set to 2. No image info is stored, so dataDownloadComplete then finds no queue and
		// calls onDownloadComplete.
		if (promptImageMapList == null || promptImageMapList.size() == 0) {

			String[] cols = { "RangeHiVal" };
			String[] colValue = { "1" };
			whereCond = " Where PakID = " + pakItem.getPakID() + " and PromptType = 10 and RangeHiVal != 1";

			theDb.updateRecordIntoTable("Prompt", cols, colValue, whereCond);
			setDownloadStatusForPak(pakItem.getPakID(), 2);
			return;
		}

		/* total image size from server plus a fixed margin */
		int totalImageSize = pakItem.getTotalImageSize();
		// Adds a fixed 50000 to the server's total before it becomes the ORI size. Because LEFT is
		// summed from RangeLoVal alone, a server total of 100000 with prompt sizes also summing to
		// 100000 gives ORI 150000, LEFT 100000 and a starting progress of 33.
		totalImageSize = totalImageSize + 50000;

		int pakSize = 0;
		for (int i = 0; i < promptImageMapList.size(); i++) {
			// Each row map is converted to JSON and back into a PromptItem, so the selected column
			// names must match the names Gson uses for PromptItem fields.
			PromptItem of = gson.fromJson(gson.toJson(promptImageMapList.get(i)),
					PromptItem.class);
			
			promptImageList.add(of);
			// RangeLoVal is treated as the image's size, and the sum becomes the initial LEFT
			// value.
			pakSize = pakSize + of.getRangeLoVal();

		}

		if (promptImageList.size() > 0) {
			downloadedPakStatus.getPakImageInfoDict().put(pakItem.getPakID(), promptImageList);
			downloadedPakStatus.getPakImageSizeDict().put("ORI_" + pakItem.getPakID(), totalImageSize);
			downloadedPakStatus.getPakImageSizeDict().put("LEFT_" + pakItem.getPakID(), pakSize);
		}
	}

	/**
	 * Download Pak's Image Via Volley Method
	 * 
	 * @param promptItem
	 * @param pakItem
	 */
	public void imageDownloader(final PromptItem promptItem, final PakItem pakItem) {

		String photoURL = promptItem.getPromptImage();

		// A prompt with no usable image path is dropped from the queue and counted as downloaded,
		// so the chain continues without a request.
		if (photoURL.equals("") || photoURL.isEmpty() || photoURL.equals("null")) {
			if (currentPakImageArray != null && currentPakImageArray.size() > 0)
				currentPakImageArray.remove(0);
			onSingleImageDownload(promptItem, pakItem);
			return;
		}

		// A maximum width and height of 0 and a null decode config ask Volley for the image at
		// full size in its default format.
		ImageRequest request = new ImageRequest(
				UrlConstant.urlDownImage() + photoURL, new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap bitmap) {
						if (bitmap != null) {
							// A failed save stops the chain through onDownloadError and leaves
							// this prompt at the head of the queue.
							if (!saveEncryptImageToSD(bitmap,
									promptItem.getPromptImage(), pakItem)) {
								onDownloadError(pakItem);
								return;
							}

							if (currentPakImageArray != null
									&& currentPakImageArray.size() > 0)
								currentPakImageArray.remove(0);
						}

						// onSingleImageDownload in turn calls checkImageDownload, which requests
						// the next head, so images download strictly one after another.
						onSingleImageDownload(promptItem, pakItem);
					}

				}, 0, 0, null, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Any network error ends the whole pak download, not just this image.
						onDownloadError(pakItem);
					}
				});

		AppController.getInstance().addToRequestQueue(request);
	}

	/**
	 * Save the downloaded image into the pak's image directory
	 * 
	 * @param bitmap
	 * @param imageName
	 * @param pakItem
	 * @return true if the image was written
	 */
	private boolean saveEncryptImageToSD(Bitmap bitmap, String imageName,
			PakItem pakItem) {

		byte[] bitmapdata = null;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The format follows the file extension: names ending in png or PNG are re-encoded as PNG,
		// and all others as JPEG, both at quality 100.
		if (imageName.endsWith("png") || imageName.endsWith("PNG")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		} else {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		}
		bitmapdata = bytes.toByteArray();

		if (bitmapdata == null)
			return false;

		String destinationImagePath;
		// Image directory for the pak; mkdir creates only the last level, so its parent must
		// already exist.
		destinationImagePath = Utils.getImageFilePath(pakItem.getPakID(), 0);

		File dir = new File(destinationImagePath);
		if (!dir.exists())
			dir.mkdir();

		destinationImagePath = Utils.getImageFilePath(pakItem.getPakID(), 0);

		File file = new File(destinationImagePath + imageName);
		// Rejects an image name that resolves outside the pak directory, such as one containing
		// ../, before any file is created.
		if (!isInsideDirectory(dir, file))
			return false;
		try {
			// A createNewFile failure is only logged; the write below decides the result.
			file.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(bitmapdata);
		} catch (IOException io) {
			io.printStackTrace();
			return false;
		} catch (Exception e) {
			return false;
		} finally {
			// The stream is closed on every path; a close failure is logged and does not change
			// the result.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return true;
	}

	/**
	 * Compares canonical paths, which resolve .. and symbolic links. The trailing separator stops
	 * a sibling with a shared prefix from matching: with dir /data/p1, /data/p1x/a.png fails while
	 * /data/p1/a.png passes. Any IOException counts as outside.
	 */
	private static boolean isInsideDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Functionality after download Pak is completed
	 * 
	 * @param pakItem
	 */
	public void onDownloadComplete(PakItem pakItem) {
		// Drops the image list and sets LEFT to 0, so getProgressValue reports 100 from then on.
		downloadedPakStatus.getPakImageInfoDict().remove(pakItem.getPakID());
		downloadedPakStatus.getPakImageSizeDict().put("LEFT_" + pakItem.getPakID(), 0);
		// Pak properties are updated before the status becomes 2 and before the listener is told,
		// so a listener sees the final startup state.
		updateDownloadCompletedPakProperties(pakItem);
		setDownloadStatusForPak(pakItem.getPakID(), 2);
		if (downloadStausNotifierListener != null) {
			downloadStausNotifierListener.notifyCompleteStatus(pakItem);
		} else {
			// isPakDownloading is reset here only when no listener is set.
			isPakDownloading = 0;
		}
		
		setPakDownloadTime(pakItem.getPakID());
		Constants.countRunningDownFlag--;
	}

	/**
	 * After completion of download of any picture, update the left image
	 * size and mark the prompt image as downloaded.
	 * 
	 * @param promptItem
	 * @param pakItem
	 */
	public void onSingleImageDownload(PromptItem promptItem, PakItem pakItem) {

		// Subtracts this image's RangeLoVal from LEFT. For example, LEFT 90000 and RangeLoVal
		// 30000 leave 60000, and with ORI 150000 progress rises from 40 to 60.
		int pakSizeLeft = downloadedPakStatus
				.getPakImageSizeDict().get("LEFT_" + pakItem.getPakID());
		pakSizeLeft = pakSizeLeft - promptItem.getRangeLoVal();
		downloadedPakStatus.getPakImageSizeDict().put(
				"LEFT_" + pakItem.getPakID(), pakSizeLeft);

		String[] cols = { "RangeHiVal" };
		String[] colValue = { "1" };

		String whereCond = "";
		// Single quotes in the image name are doubled so the name stays one SQL string literal.
		// Matching by image name marks every prompt of the pak that shares this image, including
		// those the grouped query skipped.
		whereCond = "where PakID = " + pakItem.getPakID() + " and PromptImage = "
				+ "'" + String.valueOf(promptItem.getPromptImage()).replace("'", "''") + "'";

		theDb.updateRecordIntoTable("Prompt", cols, colValue, whereCond);

		if (downloadStausNotifierListener != null) {
			downloadStausNotifierListener.notifyDownloadStatus(pakItem);
		}
		// Continues the chain with the next queued image, or finishes the pak when the queue is
		// empty.
		checkImageDownload(pakItem);
	}

	/**
	 * After the pak's data is stored, start downloading its images or
	 * complete the download if there are none.
	 * 
	 * @param pakItem
	 */
	public void dataDownloadComplete(PakItem pakItem) {
		// Sets status 1 again, because storePakImageInfoFromPromptForPakID may already have set 2
		// for a pak with no pending images; onDownloadComplete then sets it back to 2.
		setDownloadStatusForPak(pakItem.getPakID(), 1);
		// Takes the pak's stored image list as the queue that checkImageDownload and
		// imageDownloader work through.
		currentPakImageArray = downloadedPakStatus
				.getPakImageInfoDict().get(pakItem.getPakID());

		// A zero image count from the server skips the image phase even when a queue exists.
		if (pakItem.getTotalImage() == 0 || currentPakImageArray == null || currentPakImageArray.size() == 0) {
			onDownloadComplete(pakItem);
		} else {
			checkImageDownload(pakItem);
		}
	}

	/**
	 * Functionality while any kind of error occurs while downloading pak's info
	 * and pak's image.
	 * 
	 * @param pakItem
	 */
	public void onDownloadError(PakItem pakItem) {
		// Status 3 is recorded only when some image progress was made; with 0 progress the status
		// keeps its current value.
		int progressvalue = getProgressValue(pakItem.getPakID());
		if (progressvalue > 0) {
			setDownloadStatusForPak(pakItem.getPakID(), 3);
		}

		if (downloadStausNotifierListener != null) {
			downloadStausNotifierListener.notifyErrorStatus(pakItem);
		}

		// The no-connection alert is shown on parentActivity only when the device is offline;
		// other errors reach the user only through the listener.
		if (!AppController.getConnectionDetector().isConnectingToInternet()) {
			AppController.getConnectionDetector();
			ConnectionDetector.showAlertDialogToNetworkConnection(parentActivity,
					"No Internet Connection",
					"You don't have any internet connection. Please check your network connectivity and try to download again.",
					false);
		}

		isPakDownloading = 0;
		Constants.countRunningDownFlag--;
	}

	/**
	 * Store the current time as the pak's download time.
	 * 
	 * @param pakID
	 */
	public void setPakDownloadTime(int pakID) {

		// Stores Utils.getCurrentTimestamp as text in PakDownloadTime; onDownloadComplete calls
		// this after the status and listener updates.
		int unixTime = Utils.getCurrentTimestamp();
		String[] newValue = new String[1];
		String[] cols = { "PakDownloadTime" };
		newValue[0] = unixTime + "";
		String whereCon = " where PakID = " + pakID;
		theDb.updateRecordIntoTable("Pak", cols, newValue, whereCon);

	}

	public void setContext(Context context , Activity parentActivity , DownloadStausNotifierListener downloadStausNotifierListener ) {
		// Also passes the context to the shared notification manager. Call this before
		// makeVolleyRequest, since parsing, alerts and callbacks read these fields.
		this.notifManager.setContext(context);
		this.context = context;
		this.parentActivity = parentActivity;
		this.downloadStausNotifierListener = downloadStausNotifierListener;
	}
	
	
	
	/**
	 * Update Pak properties after download of all data and images completes
	 * 
	 * @param pakItem
	 */
	public void updateDownloadCompletedPakProperties(PakItem pakItem) {
		int unixTime = 0;
		String[] cols;
		String[] newValue;
		String whereCon = "";
		// insertIntoSqliteDb copied SessDefType into each Prompt row, so this count finds the
		// pak's prompts that belong to Start-Up session definitions.
		whereCon = " Where SessDefType = 'Start-Up' and PakID = "
				+ pakItem.getPakID();
		int startUpSessionDefCount = theDb.getRowCount("Prompt", "count(PromptID)", whereCon);

		// The work runs under AppController.nisAndPromptSyncLock, so it does not interleave with
		// other code holding that lock.
		synchronized (AppController.nisAndPromptSyncLock) {
			// A pak with no Start-Up prompts finishes startup at once. StartupComplete is set to
			// 1, and PakStartTime and StartUpEndTime both get the same timestamp, in the table and
			// on the object.
			if (startUpSessionDefCount == 0) {
				unixTime = Utils.getCurrentTimestamp();
				cols = new String[3];
				newValue = new String[3];
				cols[0] = "StartupComplete";
				newValue[0] = "1";
				cols[1] = "PakStartTime";
				newValue[1] = unixTime + "";
				cols[2] = "StartUpEndTime";
				newValue[2] = unixTime + "";
				whereCon = " Where PakID = " + pakItem.getPakID();
				theDb.updateRecordIntoTable("Pak", cols, newValue, whereCon);
								
				// update object
				pakItem.setStartupComplete(1);
				pakItem.setPakStartTime(unixTime);
				pakItem.setStartUpEndTime(unixTime);
				
				
				// Receives the pak with its start time already updated.
				notifManager.updateSessionDateForLimitOnDays(pakItem);
			}

			cols = new String[1];
			newValue = new String[1];
			cols[0] = "IsSessionEnable";
			newValue[0] = "0";
			// Disables every Notif-Init session definition with NISType 2 for this pak, whatever
			// its startup state.
			whereCon = " where PakID = " + pakItem.getPakID()
					+ " and SessDefType = 'Notif-Init' and NISType = 2";
			theDb.updateRecordIntoTable("SessionDef", cols, newValue, whereCon);

			// NIS checks run only once startup is complete, whether it was set just above or
			// already recorded on the object passed in.
			if(pakItem.getStartupComplete() == 1){
				notifManager.checkNISForPak(pakItem);
			}

		}
		// Set after every completed pak, outside the lock.
		Constants.isGPSAlertShow = true;
	}
}
