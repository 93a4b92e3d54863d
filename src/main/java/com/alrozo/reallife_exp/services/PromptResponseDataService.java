/*
 * Uploads locally stored prompt responses and their media records to the server, then marks the
 * responses the server accepted as sent. Pending rows are those with ServerResponseID -1.
 * getResponseDataFromDB and getMediaDataFromDB load them, the prepare methods flatten them into
 * tagged text, and sentPromptResponseWithUserID posts both strings in one encrypted request. On
 * success the returned response IDs get ServerResponseID 0, which also drops their media from the
 * next join, and a media file upload starts if none is running. The last loaded maps stay in
 * responseResult and mediaDataResult, and an optional ManualDataUpdateActivity is told each result
 * with code 3.
 */
package com.alrozo.reallife_exp.services;

import android.content.Context;
import android.content.Intent;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.alrozo.reallife_exp.alertbanner.AlertDialogForAnything;
import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.condetector.ConnectionDetector;
import com.alrozo.reallife_exp.constant.Constants;
import com.alrozo.reallife_exp.constant.DbConfig;
import com.alrozo.reallife_exp.constant.UrlConstant;
import com.alrozo.reallife_exp.model.MediaData;
import com.alrozo.reallife_exp.model.ResponseItem;
import com.alrozo.reallife_exp.sql.SqliteDb;
import com.alrozo.reallife_exp.utils.DeviceInfoUtils;
import com.alrozo.reallife_exp.utils.GZipRequest;
import com.alrozo.reallife_exp.utils.Utils;
import com.alrozo.reallife_exp.view.userview.ManualDataUpdateActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PromptResponseDataService {

	/**
	 * Appended to UrlConstant.urlBase(); the trailing "?" lets the encrypted user-info string
	 * follow directly as the query.
	 */
	public final String SEND_RESPONSE_DATA = "index.php/LifePakService/setResponse?";
	public final String RESPONSE_MAIN_TAG = "responseSets";
	/**
	 * Each record string starts with its sub tag, and records are joined with no other separator,
	 * so the tag marks where each record begins.
	 */
	public final String RESPONSE_SUB_TAG = "responseSet=";
	public final String MEDIA_DATA_MAIN_TAG = "mediaDataSets";
	public final String MEDIA_DATA_SUB_TAG = "mediaDataSet=";

	public final String SEND_SESSION_RESPONSE_DATA = "index.php/LifePakService/updatesSessionInstanceStatus?";

	public Context context = null;
	public ConnectionDetector cd;
	public SqliteDb theDb;

	/**
	 * Set by sendPromptResponseDataAsynchronously to the last batch loaded; null when nothing was
	 * pending.
	 */
	public HashMap responseResult = null;
	public HashMap mediaDataResult = null;
	public Gson gson;

	/**
	 * When non-null it receives every result callback, and its presence stops the automatic media
	 * upload after a successful send.
	 */
	public ManualDataUpdateActivity manualDataUpdateActivity = null;

	public PromptResponseDataService(Context context) {

		this.context = context;
		theDb = AppController.getsqliteDbInstance();
		gson = new Gson();
		cd = new ConnectionDetector(context);

	}

	/**
	 * Same setup as the one-argument constructor, plus the activity that gets result callbacks
	 * with code 3.
	 */
	public PromptResponseDataService(Context context,
			ManualDataUpdateActivity manualDataUpdateActivity) {

		this.context = context;
		theDb = AppController.getsqliteDbInstance();
		gson = new Gson();
		cd = new ConnectionDetector(context);
		this.manualDataUpdateActivity = manualDataUpdateActivity;

	}

	private void updateHashMapWithServerResponse(String responseIDs) {

		String[] str = responseIDs.split(",");
		if (responseResult != null && responseResult.size() != 0) {

			for (int i = 0; i < str.length; i++) {

				int key = Integer.parseInt(str[i].trim());
				responseResult.remove(key);
			}
		}

	}

	public HashMap<Integer, MediaData> getMediaDataFromDB() {

		// column and columnAlias are parallel arrays. Each MediaData column is selected as
		// "m.<name>" and returned under its bare name, and one extra slot holds r.ResponseID so
		// every row also carries its response. With N names both arrays hold N+1 entries.
		int length = DbConfig.MediaDataName.length;
		String[] column = new String[length + 1];
		String[] columnAlias = new String[length + 1];

		for (int i = 0; i < length; i++) {

			column[i] = "m." + DbConfig.MediaDataName[i];
			columnAlias[i] = DbConfig.MediaDataName[i];

		}
		column[length] = "r.ResponseID";
		columnAlias[length] = "ResponseID";

		// Joins media to responses through ResponseMediaXRef and keeps only media whose response
		// is still at ServerResponseID -1; once a response is set to 0, its media leave this
		// result.
		ArrayList mList = theDb.selectColumnsWithDiffColumnName(
				"MediaData as m inner join ResponseMediaXRef as rm on (m.MediaID = rm.MediaID)"
						+ " inner join Response as r on (rm.ResponseID = r.ResponseID)",
				column,
				columnAlias,
				" Where r.ServerResponseID = -1",
				"", "");

		// Returns null rather than an empty map when nothing is pending, so callers must check for
		// null.
		if (mList.size() <= 0)
			return null;
		else {
			// Rows become MediaData by a Gson round trip: the row list is written as JSON and read
			// back as an array, so row keys must match MediaData's field names.
			String jaStr = gson.toJson(mList);
			MediaData[] mediaData = gson.fromJson(jaStr, MediaData[].class);

			List mItemList = Arrays.asList(mediaData);
			// Keyed by row position (0, 1, 2, ...) rather than ResponseID, because the join can
			// return several media rows for one response and a ResponseID key would keep only the
			// last.
			HashMap<Integer, MediaData> mapRes = new HashMap<Integer, MediaData>();
			for (int i = 0; i < mItemList.size(); i++) {
				mapRes.put(i, (MediaData) mItemList.get(i));
			}

			return mapRes;

		}
	}

	public HashMap<Integer, ResponseItem> getResponseDataFromDB() {

		ArrayList mList = theDb.selectColumns("Response",
				DbConfig.ResponseName,
				" Where ServerResponseID = -1", "", "");

		if (mList.size() <= 0)
			return null;
		else {

			String jaStr = gson.toJson(mList);
			ResponseItem[] responseData = gson.fromJson(jaStr,
					ResponseItem[].class);
			List mList_pakItem = Arrays.asList(responseData);
			// Keyed by ResponseID; if two rows shared an ID, the later row would replace the
			// earlier one.
			HashMap<Integer, ResponseItem> mapRes = new HashMap<Integer, ResponseItem>();
			for (int i = 0; i < mList_pakItem.size(); i++) {
				mapRes.put(((ResponseItem) mList_pakItem.get(i))
						.getResponseID(), ((ResponseItem) mList_pakItem.get(i)));
			}
			return mapRes;

		}
	}

	public String prepareMediaDataToSend(HashMap<Integer, MediaData> mapRes) {

		// Output order follows HashMap iteration. Two records give
		// "mediaDataSet=ResponseID=5,...mediaDataSet=ResponseID=7,..." and an empty map gives "".
		Iterator<Integer> itr = mapRes.keySet().iterator();
		String data = "";
		while (itr.hasNext()) {
			Integer responseID = itr.next();
			MediaData mediaData = mapRes.get(responseID);
			String str = prepareSingleMediaData(mediaData);
			data = data + str;

		}
		return data;

	}

	public String prepareResponseDataToSend(
			HashMap<Integer, ResponseItem> mapRes) {

		Iterator<Integer> itr = mapRes.keySet().iterator();
		String data = "";
		while (itr.hasNext()) {
			Integer responseID = itr.next();
			ResponseItem responseItem = mapRes.get(responseID);
			String str = prepareSingleResponseData(responseItem);
			data = data + str;

		}
		return data;

	}

	/**
	 * Emits records in responseIDList order. Each listed ID must be a key of mapRes, since a
	 * missing key passes null to prepareSingleResponseData.
	 */
	public String prepareResponseDataToSend(
			HashMap<Integer, ResponseItem> mapRes, List<Integer> responseIDList) {

		Iterator<Integer> itr = responseIDList.iterator();
		String data = "";
		while (itr.hasNext()) {
			Integer responseID = itr.next();
			ResponseItem responseItem = mapRes.get(responseID);
			String str = prepareSingleResponseData(responseItem);
			data = data + str;

		}
		return data;

	}

	public String prepareSingleMediaData(MediaData mediaData) {

		// Each %d argument must be an integer type, or String.format throws
		// IllegalFormatConversionException.
		String str = String
				.format("%sResponseID=%d,MediaID=%d,MediaType=%s,MediaPath=%s,MediaName=%s,MediaExtension=%s,MediaCreateDate=%d,MediaImportDate=%d,MediaSource=%s,MediaNo=%d",
						MEDIA_DATA_SUB_TAG,
						mediaData.getResponseID(),
						mediaData.getMediaID(),
						mediaData.getMediaType(),
						mediaData.getMediaPath(),
						mediaData.getMediaName(),
						mediaData.getMediaExtension(),
						mediaData.getMediaCreateDate(),
						mediaData.getMediaImportDate(),
						mediaData.getMediaSource(), mediaData.getMediaNo());

		return str;

	}

	public String prepareSingleResponseData(ResponseItem responseItem) {
		// "%s0" on the GPS fields writes the value followed by a literal 0, so a latitude of
		// "12.5" is sent as "12.50".
		String str = String
				.format("%sResponseID=%d,PakID=%d,PromptID=%d,PromptType=%s,SessionDefID=%d,SessDefType=%s,SessionInstanceNo=%d,ResponseValue=%s,TimeStamp=%d,ResponseLapse=%d,GPSLatitude=%s0,GPSLongitude=%s0,IsSkipped=%d,DownloadNo=%d,PromptOrder=%d,NISInstanceNo=%d,UserID=%d,AppVersion=%s,OSVersion=%s,GMTOffset=%d",
						RESPONSE_SUB_TAG, responseItem.getResponseID(),
						responseItem.getPakID(), responseItem.getPromptID(),
						responseItem.getPromptType(),
						responseItem.getSessionDefID(),
						responseItem.getSessDefType(),
						responseItem.getSessionInstanceNo(),
						responseItem.getResponseValue(),
						responseItem.getTimeStamp(),
						responseItem.getResponseLapse(),
						responseItem.getGPSLatitude(),
						responseItem.getGPSLongitude(),
						responseItem.getIsSkipped(),
						responseItem.getDownloadNo(),
						responseItem.getPromptOrder(),
						responseItem.getNISInstanceNo(),
						responseItem.getUserID(), responseItem.getAppVersion(),
						responseItem.getOSVersion(),
						responseItem.getGMTOffset());

		return str;

	}

	public void sendBroadCast() {

		// Sent just before an automatic media upload starts after a successful response upload.
		Intent intent = new Intent("com.alrozo.reallife_exp.remainMediaDataCount");
		context.sendBroadcast(intent);

	}

	/**
	 * Does nothing when offline. Both batches are loaded even if one is empty; the request goes
	 * out when at least one is non-empty, and an empty batch is sent as "".
	 */
	public void sendPromptResponseDataAsynchronously() {
		if (cd.isConnectingToInternet()) {

			responseResult = getResponseDataFromDB();
			String dataToSent = "";
			if (responseResult != null && responseResult.size() > 0) {

				dataToSent = prepareResponseDataToSend(responseResult);

			}
			String mediaDataToSent = "";
			mediaDataResult = getMediaDataFromDB();
			if (mediaDataResult != null && mediaDataResult.size() > 0) {

				mediaDataToSent = prepareMediaDataToSend(mediaDataResult);

			}
			if ((responseResult != null && responseResult.size() != 0)
					|| (mediaDataResult != null && mediaDataResult.size() != 0)) {
				sentPromptResponseWithUserID(dataToSent, mediaDataToSent);
			}

		}

	}

	/**
	 * Rechecks connectivity itself, so it can be called with strings that were prepared earlier.
	 */
	public void sentPromptResponseWithUserID(final String dataToSent,
			final String mediaDataToSent) {

		if (cd.isConnectingToInternet()) {
		
			String urlBase = UrlConstant.urlBase();

			String url = String.format("%s%s", urlBase, SEND_RESPONSE_DATA);
			String userInfo = "UserID="
					+ Utils.getUserInfoItem(context).getUserID() + "&DeviceID="
					+ DeviceInfoUtils.getDeviceID(context) + "&TimeOffSet="
					+ Utils.getGMTTime();

			// The user ID, device ID and GMT offset are encrypted with mode 1 and placed after the
			// "?"; the record data goes in the POST body.
			String tmpResponseUrl = url
					+ Utils.opensslEncryptData(userInfo, 1);

			GZipRequest stringRequest = new GZipRequest(
				Request.Method.POST,
				tmpResponseUrl,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// A reply that arrives while Constants.IS_APP_RUNNING is false is
							// ignored entirely: no rows are marked and no callback fires, so the
							// same rows stay at -1 and are sent again on the next call.
							if (Constants.IS_APP_RUNNING) {

								// Stays 0 unless updateDBWithServerResponse returns 1. A parse
								// error, a server error or an update that does not return 1
								// therefore all lead to the empty callback below.
								int isSuccess = 0;
								response = Utils.opensslDecryptData(response);

								if (response != null && response.length() > 0) {

									try {
										JSONObject errorObj = null;
										JSONObject jsoResponse = new JSONObject(
												response);
										// Success means the "error" field is absent or null, or
										// the error object's code is 0.
										if (jsoResponse.isNull("error")
												|| jsoResponse
														.getJSONObject("error")
														.getInt("code") == 0) {

											String returnResponseIDs = jsoResponse
													.getString("responseIDs");
											// responseIDs is a comma-separated list of the local
											// ResponseIDs the server accepted; only those rows are
											// marked as sent.
											isSuccess = updateDBWithServerResponse(returnResponseIDs);
											if (manualDataUpdateActivity == null) {

												// Automatic runs only: the media upload starts when
												// MediaDataService's current uploading ID equals
												// INVALID, so a second upload is not started over a
												// running one.
												if (AppController
														.getCurrentUploadingMediaID() == MediaDataService.INVALID) {
													// no one is uploading
													// media data . need to
													// start
													sendBroadCast();
													AppController
															.getMediaDataServiceInstance()
															.prepareAllMediaRawDataToSendAsynchronously(
																	true);
												}

											}

											if (manualDataUpdateActivity != null
													&& isSuccess == 1) {
												manualDataUpdateActivity
														.response(
																returnResponseIDs,
																3);
											}

										} else {
											errorObj = jsoResponse
													.getJSONObject("error");
											int errorCode = errorObj
													.getInt("code");
											String msg = errorObj
													.getString("msg");
											// Code -1 is handled as a force-update request; other
											// non-zero codes end in the empty callback. Each
											// getString here throws JSONException if its key is
											// missing, which skips the dialog.
											if (errorCode == -1) {
												String titleText = errorObj
														.getString("titleText");
												String buttonText = errorObj
														.getString("buttonText");
												String appURL = errorObj
														.getString("appURL");
												if (PromptResponseDataService.this.context != null) {
													AlertDialogForAnything
															.checkingForceUpdate(
																	PromptResponseDataService.this.context,
																	errorObj);
												} else {
													// With no context, the error object is stored on
													// AppController and the flag is set instead of
													// showing a dialog.
													AppController.forceUpdateErrorJsonObject = errorObj;
													AppController.isForceUpDateDialogShow = true;
												}

											}

										}

									} catch (JSONException e) {
										// A malformed body or a missing "responseIDs" key ends
										// here with isSuccess still 0.
										e.printStackTrace();
									}

								}
								if (manualDataUpdateActivity != null
										&& isSuccess == 0) {

									manualDataUpdateActivity.response("", 3);

								}

							}

						}

					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {

							// Network failures, timeouts and HTTP errors arrive here after the
							// retries; only the manual activity is told, and the rows stay
							// pending.
							if (manualDataUpdateActivity != null) {

								manualDataUpdateActivity.response("", 3);

							}

						}

					}) {

				@Override
				public Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					// The single "responseSets" value carries both payloads: the encrypted
					// response string, then the literal "mediaDataSets=", then the encrypted media
					// string.
					params.put("responseSets", Utils.opensslEncryptData(dataToSent,0)+MEDIA_DATA_MAIN_TAG+"="+Utils.opensslEncryptData(mediaDataToSent, 0));
					return params;

				}

			};
			// 20-second timeout with Volley's default retry count and backoff multiplier.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			AppController.getInstance().addToRequestQueue(stringRequest);

		} else {
			// Offline: the manual activity gets the empty result before the alert is shown.
			if (manualDataUpdateActivity != null) {

				manualDataUpdateActivity.response("", 3);

			}
			ConnectionDetector.showAlertDialogToNetworkConnection(context,
					"No Internet Connection",
					"You don't have internet connection.", false);
		}

	}

	/**
	 * Sets ServerResponseID to 0, which removes the rows from both pending queries. Returns
	 * updateRecordIntoTable's result, or 0 when the input is empty or holds no numeric ID.
	 * Example: "12, 15,abc" becomes "12,15" and the clause "ResponseID IN (12,15)".
	 */
	public int updateDBWithServerResponse(String responseIDs) {
		int isSuccess = 0;
		if (responseIDs.length() > 0) {
			String idList = toNumericIdList(responseIDs);
			if (idList.length() > 0) {
				String whereClause = " Where ResponseID IN (" + idList + ")";
				String[] updateColumn = { "ServerResponseID" };
				String[] updateValue = { "0" };
				isSuccess = theDb.updateRecordIntoTable(
						"Response", updateColumn, updateValue,
						whereClause);
			}
		}
		return isSuccess;
	}

	/**
	 * Rebuilds the list from parsed longs, so only numbers reach the SQL text. Blank or
	 * non-numeric parts are skipped, and commas go only between kept values: " 3,x,,4" gives
	 * "3,4", and input with no numbers gives "".
	 */
	private static String toNumericIdList(String ids) {
		StringBuilder sb = new StringBuilder();
		for (String part : ids.split(",")) {
			long value;
			try {
				value = Long.parseLong(part.trim());
			} catch (NumberFormatException e) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(value);
		}
		return sb.toString();
	}

}
