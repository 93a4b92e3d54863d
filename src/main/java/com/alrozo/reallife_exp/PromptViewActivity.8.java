package com.alrozo.reallife_exp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.MailTo;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.condetector.ConnectionDetector;
import com.alrozo.reallife_exp.constant.Constants;
import com.alrozo.reallife_exp.customview.CustomTypefaceSpan;
import com.alrozo.reallife_exp.customview.RealLifeExpActivity;
import com.alrozo.reallife_exp.manager.NotificationManager;
import com.alrozo.reallife_exp.model.PakItem;
import com.alrozo.reallife_exp.model.PromptItem;
import com.alrozo.reallife_exp.model.SessionDefItem;
import com.alrozo.reallife_exp.model.UserItem;
import com.alrozo.reallife_exp.sql.SqliteDb;
import com.alrozo.reallife_exp.utils.Utils;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PromptViewActivity extends RealLifeExpActivity {

	public ConnectionDetector cd;

	public EditText freeTextEdTxt;
	public WebView freeTextTxt;
	public DatePicker timeDayDatePick;
	public TimePicker timeDayTimePic;
	public SessionDefItem sessionDefItem;
	public ArrayList promptItems;
	public int Index = 0;
	public NotificationManager notifManager;
	public PakItem pakInfo;
	public HashMap prpAllModelData;

	public int sessionInstanceCount;
	public int lastParentPromptID;
	public int nisInstanceNo;
	public int isWebPagePromptLoad = 0;
	public boolean loadingFinished = true;
	public boolean redirect = false;
	public boolean startupComplete;
	public SqliteDb theDb;

	public ProgressBar progressBar;
	public HashMap triggerPromptSessionMap = new HashMap();

	public boolean updateBlokComplete;
	public String blokUpdateQuery;

	/**
	 * Removes the countBranchPrompt prompts that follow Index, then deletes their media and
	 * Response rows for this user, download, session instance and NIS instance. Each remove shifts
	 * the next prompt into Index + 1, so reading Index + 1 on every pass walks them in order. For
	 * example, Index 2 with a count of 3 drops the prompts first found at 3, 4 and 5.
	 */
	public void removeExtraPromptIfChangedOption(String promptId) {

		// Reset before checkHashMap so a count from an earlier call is not reused; the loop reads
		// whatever value is left after that call.
		countBranchPrompt = 0;
		checkHashMap(promptId);
		String promptIdsToDelete = "";
		if (countBranchPrompt != 0) {
			for (int i = 0; i < countBranchPrompt; i++) {
				// The last id gets no trailing comma, so the list reads like "41,42,43" and fits
				// inside IN (...).
				if ((i + 1) == countBranchPrompt)
					promptIdsToDelete = promptIdsToDelete
							+ ((PromptItem) promptItems.get(Index + 1))
									.getPromptID();
				else
					promptIdsToDelete = promptIdsToDelete
							+ ((PromptItem) promptItems.get(Index + 1))
									.getPromptID() + ",";
				// Prompt type 15 holds PRP data
				if (((PromptItem) promptItems.get(Index + 1)).getPromptType() == 15) {
					// PRP data must be dropped before the item leaves the list, since after the
					// remove Index + 1 names the next prompt.
					prpAllModelData.remove(((PromptItem) promptItems
							.get(Index + 1)).getPromptID());
				}
				promptItems.remove(Index + 1);
			}
			// Media responses are handled with the same id list before the Response rows go.
			checkAndDeleteBranchMediaResponseWithPromptID(promptIdsToDelete);
			String query = "Delete from Response where PromptID in ("
					+ promptIdsToDelete + ") and SessionInstanceNo = "
					+ sessionInstanceCount + " and DownloadNo = "
					+ pakInfo.getDownloadNo() + " and NISInstanceNo = "
					+ nisInstanceNo + " and UserID = " + pakInfo.getUserID();
			theDb.executeQuery(query);
		}
	}

	public int countBranchPrompt = 0;

	/**
	 * Only prompts with an entry in triggerPromptSessionMap contribute. Push rows are inserted per
	 * prompt, session enable state is written once, and only then is each list scheduled.
	 */
	public void scheduleTriggerSessionsForPromptResponses() {
		ArrayList triggerSessionLists = new ArrayList();
		// Taken once so every push row written in this pass shares the same times.
		int currentTimestamp = Utils.getCurrentTimestamp();
		int gmtTime = Utils.getGMTTime();
		for (int i = 0; i < promptItems.size(); i++) {
			PromptItem promptItem = (PromptItem) promptItems.get(i);
			ArrayList sessionList = (ArrayList) triggerPromptSessionMap
					.get(promptItem.getPromptID());
			if (sessionList != null) {
				HashMap pushIds = AppController.getTriggerManager()
						.insertPromptResponsesInPushData(sessionList,
								currentTimestamp, gmtTime);
				// Push ids come back keyed by position as a string, "0", "1" and so on, matching
				// the order of sessionList.
				for (int k = 0; k < sessionList.size(); k++) {
					((HashMap) sessionList.get(k)).put("PushID",
							(String) pushIds.get("" + k));
				}
				triggerSessionLists.add(sessionList);
			}
		}
		AppController.getTriggerManager().updateSessionEnableToDB();
		for (int i = 0; i < triggerSessionLists.size(); i++) {
			AppController.getTriggerManager().scheduleTriggerNIS(
					(ArrayList) triggerSessionLists.get(i));
		}
	}

	/**
	 * Saves the current prompt's response off the UI thread, then offers the finish dialog. The
	 * progress dialog cannot be cancelled, so the user cannot act until the save ends.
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

			insertDataResposeTable((PromptItem) promptItems.get(Index), isSkipped, Index);

			// Startup follow-up runs under the lock shared with NIS and prompt handling.
			// startupComplete is set by updatePromptStatus once the last Start-Up prompt is
			// reached.
			synchronized (AppController.nisAndPromptSyncLock) {
				if (sessionDefItem.getSessDefType().equals(
						"Start-Up")) {
					if (startupComplete) {
						notifManager.updateSessionDateForLimitOnDays(pakInfo);
						notifManager.checkNISForPak(pakInfo);
					}
				}

			}
			// Type 15 PRP data is saved when answered and reset when skipped.
			if (((PromptItem) promptItems.get(Index)).getPromptType() == 15) {
				if (!isSkipped) {
					savePRPData((PromptItem) promptItems.get(Index));
				} else {
					resetPRPData((PromptItem) promptItems.get(Index));

				}
			}
			return null;
		}

		public ProgressDialog progress;

		@Override
		public void onPostExecute(String result) {
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			showCompleteSessionDialog("That's all for now",
					"Finish this session or Go Back", false);
		}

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

	public void setPromptQuestion(String str) {
		int direction = pakInfo.getIsRTL();
		str = parseAndChangeHREFForHTMLString(str);
		String sentence = "<html><head><style>body * {    font-size: 14pt;}</style></head><body "
				+ (direction == 1 ? "dir=\"rtl\"" : "")
				+ "><div style=\"font: Roboto Slab regular, RobotoSlab-Regular;\">"
				+ str + "</div></body></html>";
		// Font sizes given in px are switched to pt
		Pattern p = Pattern.compile("font-size *: *\\d* *px");
		Matcher m = p.matcher(sentence);
		while (m.find()) {
			if (sentence.charAt(m.end() - 1) == 'x') {
				sentence = sentence.substring(0, m.end() - 1) + "t"
						+ sentence.substring(m.end());
			}
		}

		freeTextTxt.loadDataWithBaseURL(null, sentence, "text/html", "utf-8", null);

		freeTextTxt.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links are never loaded inside the prompt view. Mail links open an email intent,
				// tel links open the dialer without placing a call, and every other URL goes to
				// CustomBrowser as the "url" extra.
				if (url.startsWith("mailto:")) {
					PromptViewActivity activity = PromptViewActivity.this;
					if (activity != null) {
						MailTo mt = MailTo.parse(url);
						Intent i = newEmailIntent(activity, mt.getTo(),
								mt.getSubject(), mt.getBody(), mt.getCc());
						activity.startActivity(i);

						return true;
					}
				} else if (url.startsWith("tel:")) {
					Uri num = Uri.parse(url);
					Intent i = new Intent(Intent.ACTION_DIAL, num);
					startActivity(i);
				} else {
					Intent intent;
					intent = new Intent(PromptViewActivity.this,
							CustomBrowser.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
				return true;
			}
		});
		freeTextTxt.getSettings();
		freeTextTxt.getSettings().setJavaScriptEnabled(true);
		freeTextTxt.getSettings().setDomStorageEnabled(true);
		freeTextTxt.setBackgroundColor(Color.parseColor("#E5E5E5"));
		if (progressBar.getVisibility() == View.VISIBLE) {
			progressBar.setVisibility(View.GONE);
		}

	}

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

			// The context is cast to Activity, so callers must pass one. A dialog is not shown on
			// a finishing activity.
			if (!((Activity) context).isFinishing()) {

				// show dialog
				Dialog ad = builder.show();
				// Fonts are set after show() because the message and button views are looked up on
				// the shown dialog.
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
							// The finish flag is set before the session-finished handling runs.
							Constants.isFinish = true;

							onSessionFinishedFromFinishDialogue(true);

							// If consent is complete, tell how a copy is
							// sent, then go back to main page

							boolean isConsentCompleted = false;
							// Consent is checked only for Start-Up sessions. Every path ends on
							// the front page, directly or through the OK button of the consent
							// message.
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
										// Login type 1 is told a copy goes to the account email;
										// other types are told to contact the administrator.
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
	 * Pairs are applied in order on the running result, so a later pair can match text produced by
	 * an earlier one. newStr needs at least as many entries as oldStr.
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
	 * A stored value is read as month:day:year:hour:minute. The month goes to DatePicker
	 * unchanged, so it is zero-based. An empty value shows the current date and time.
	 */
	public void timeOfDayPrompt(PromptItem promptItem) {
		String resultVal = promptItem.getResultVal();
		if (!resultVal.equals("")) {
			String[] temp;
			String delimiter = ":";
			temp = resultVal.split(delimiter);
			timeDayDatePick.init(Integer.parseInt(temp[2]),
					Integer.parseInt(temp[0]), Integer.parseInt(temp[1]), null);
			timeDayTimePic.setCurrentHour(Integer.parseInt(temp[3]));
			timeDayTimePic.setCurrentMinute(Integer.parseInt(temp[4]));
		} else {

			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);

			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int min = calendar.get(Calendar.MINUTE);

			timeDayDatePick.updateDate(year, month, day);
			timeDayTimePic.setCurrentHour(hour);
			timeDayTimePic.setCurrentMinute(min);

		}
	}

	/**
	 * For Start-Up sessions, reaching the last prompt sets Blok LastPromptID to -1 and marks the
	 * Pak startup complete with its end time. Earlier prompts are recorded as the Blok's
	 * LastPromptID only when they are not the target of an OptionBranch.
	 */
	public void updatePromptStatus(PromptItem currentPrompt,
			int currentPromptIndex, int totalPromptCount) {

		if (sessionDefItem.getSessDefType().equals("Start-Up")) {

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
			// For other sessions the pending Blok update runs once, at lastParentPromptID; the
			// flag is cleared first so it does not repeat.
			if (updateBlokComplete) {
				if (currentPrompt.getPromptID() == lastParentPromptID) {
					updateBlokComplete = false;

					theDb.executeQuery(blokUpdateQuery);

				}
			}
		}

	}

	/**
	 * Resets load state for a new page. The view is cleared with about:blank, and the progress bar
	 * stays up until a non-blank page finishes.
	 */
	public void webPagePrompt(PromptItem promptItem) {

		isWebPagePromptLoad = 0;
		loadingFinished = true;
		redirect = false;

		freeTextTxt.loadUrl("about:blank");
		if (progressBar.getVisibility() != View.VISIBLE) {
			progressBar.setVisibility(View.VISIBLE);
		}
		freeTextTxt.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {

				// A finish that follows a redirect only clears the redirect flag. The page counts
				// as done only on a finish with no redirect pending.
				if (!redirect) {
					loadingFinished = true;
				}

				if (loadingFinished && !redirect) {

					// isWebPagePromptLoad is 1 only when the page finished while a connection was
					// present.
					if (cd.isConnectingToInternet()) {
						isWebPagePromptLoad = 1;
					} else {
						isWebPagePromptLoad = 0;
					}

					try {
						// The finish of the about:blank clearing load must not hide the bar.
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

		// PDF links are opened through the Google Docs viewer, since the WebView does not render
		// PDFs itself.
		if (url.endsWith(".pdf")) {
			url = "https://docs.google.com/gview?embedded=true&url=" + url;
		}

		freeTextTxt.loadUrl(url);

	}
}
