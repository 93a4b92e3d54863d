/*
 * Backs a searchable list of downloadable LifePaks. filter ranks matches from a master list into
 * the displayed list, and getView binds each row with a highlighted title, its download state and
 * its buttons. A Download tap runs a chain of checks in order before loadAllData sends the request
 * through LifePakDownloadUtils: prompt-type support and storage permission in downloadInitiated,
 * then login or terms acceptance in checkingIsLogingNeeded, then the active-pak warning in
 * isShowAlartOptionOrNot, then an optional secret code in attempToDownlodLifPak. Progress,
 * completion and errors come back through the listener callbacks, which update the lists and show
 * dialogs. The static LifePakDownloadUtils.isPakDownloading flag blocks new download taps while it
 * is 1, and the buttons of showAlertDialogWhenComplte reset it. positionClicked, holderClicked and
 * parentViewClicked remember the row to resume after a permission result or a retry.
 */
package com.alrozo.reallife_exp.view.adapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.alrozo.reallife_exp.LifePakListViewActivity;
import com.alrozo.reallife_exp.PakInfoActivity;
import com.alrozo.reallife_exp.R;
import com.alrozo.reallife_exp.alertbanner.AlertDialogForAnything;
import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.condetector.ConnectionDetector;
import com.alrozo.reallife_exp.constant.Constants;
import com.alrozo.reallife_exp.constant.UrlConstant;
import com.alrozo.reallife_exp.customview.CustomTypefaceSpan;
import com.alrozo.reallife_exp.model.DownloadStausNotifierListener;
import com.alrozo.reallife_exp.model.PakItem;
import com.alrozo.reallife_exp.sql.SqliteDb;
import com.alrozo.reallife_exp.utils.DeviceInfoUtils;
import com.alrozo.reallife_exp.utils.LifePakDownloadUtils;
import com.alrozo.reallife_exp.utils.RunnTimePermissions;
import com.alrozo.reallife_exp.utils.Utils;
import com.alrozo.reallife_exp.view.supportview.PrivacyPolicyView;
import com.alrozo.reallife_exp.view.supportview.TermAndServiceView;
import com.alrozo.reallife_exp.view.userview.LoginOrSignUpActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the list adapter and the download status listener, so the download callbacks below
 * change the same lists that the rows are built from.
 */
@SuppressLint("ResourceAsColor")
public class LifePakListAdapter extends BaseAdapter implements
    DownloadStausNotifierListener, ActivityCompat.OnRequestPermissionsResultCallback {
	private Context context;
	private Activity parentActivity;
	/**
	 * Copy of the list passed to the constructor or to setPakItems; the callbacks keep it in step,
	 * but rows are not built from it.
	 */
	private List<PakItem> pakItems2;//raw list
	/**
	 * Holds the CompareObject entries from the last filter run, in ranked order; getView
	 * highlights matching title text only while this list is non-empty.
	 */
	public ArrayList SuggestionListAfterFilter = new ArrayList<>();
	public ArrayList coloredItems = new ArrayList();
	/**
	 * Master list that filter searches and deletionFilter prunes; it is raw typed, so every read
	 * casts the element to PakItem.
	 */
	public ArrayList pakItems3 = new ArrayList<>();
	/**
	 * Rows actually displayed; getCount, getItem and every click handler index into this list, so
	 * a position only has meaning against its current contents.
	 */
	private ArrayList<PakItem> pakItems1 = null;
	public LayoutInflater mInflater;
	/**
	 * Selected row positions; only true entries are stored, so its size equals the number of
	 * selected rows.
	 */
	private SparseBooleanArray mSelectedItemsIds;
	public ConnectionDetector cd;
	public SqliteDb theDb;
	public LifePakDownloadUtils pakDownloadUtils;
	public Gson gson = new Gson();
	public boolean isDeepLinkPak;
	
	/**
	 * Row state saved before the login screen is launched, and read back in onActivityResult to
	 * continue the download.
	 */
	public PakHolder holder2 = null;
	public View parentView2 = null;
	
	/**
	 * Row remembered for resuming a download after a permission result or a retry from the error
	 * dialog; it stays -1 until a row is clicked or bound in deep-link mode.
	 */
	public int positionClicked = -1;
	public PakHolder holderClicked = null;
	public View parentViewClicked = null;
	/**
	 * Last secret code typed into the Semi-Priv prompt; downloads of other paks pass whatever
	 * value this holds.
	 */
	public String code = "";
	
	/**
	 * Copies the given items into the raw and master lists but leaves the displayed list empty, so
	 * no rows appear until filter is called with non-empty text. The shared database and download
	 * helper instances are fetched once here.
	 */
	public LifePakListAdapter(Context context, ArrayList<PakItem> pakItems,
        Activity parentActivity, boolean isDeepLinkPak) {
		this.context = context;
		this.parentActivity = parentActivity;
		this.isDeepLinkPak = isDeepLinkPak;
		pakItems1 = new ArrayList<PakItem>();
		pakItems2 = new ArrayList<PakItem>();
		pakItems2.addAll(pakItems);
		pakItems3.addAll(pakItems);
		mSelectedItemsIds = new SparseBooleanArray();
		mInflater = (LayoutInflater) context
		    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cd = new ConnectionDetector(context);
		theDb = AppController.getsqliteDbInstance();
		pakDownloadUtils = LifePakDownloadUtils.getInstance();
	}

	private void clickListener(final int position, final PakHolder holder,
        final View convertView) {
		// Listeners are attached again on every bind because a recycled row view may now show a
		// different position; each handler captures the position it was bound with.
		holder.downloadB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only one download may run at a time; the static flag is 1 while one is in
				// progress.
				if (LifePakDownloadUtils.isPakDownloading == 1) {
					AlertDialogForAnything
					    .showAlertDialogWhenComplte(
					        context,
					        "Please Wait",
					        "You can't download another Lifepak till your current download is finished.",
					        Boolean.FALSE);
				} else {
					downloadInitiated(position, holder, convertView);
				}
			}

		});
		
		holder.retryB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (LifePakDownloadUtils.isPakDownloading == 1) {
					AlertDialogForAnything
					    .showAlertDialogWhenComplte(
					        context,
					        "Please Wait",
					        "You can't download another Lifepak till your current download is finished.",
					        Boolean.FALSE);
				} else {
					// Retry sets the busy flag itself and passes the stored item straight to the
					// download helper, without repeating the checks that downloadInitiated runs.
					LifePakDownloadUtils.isPakDownloading = 1;
					pakDownloadUtils.dataDownloadComplete(pakItems1.get(position));
				}
			}
		});
		
		holder.showB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// NEW_TASK is added because the activity is started through the adapter's context,
				// which need not be an Activity.
				Intent i = new Intent(context, PakInfoActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("PakTitle", pakItems1.get(position)
				    .getPakTitle());
				i.putExtra("SubCategoryIDs", pakItems1.get(position)
				    .getSubCategoryIDs());
				i.putExtra("ClientName", pakItems1.get(position)
				    .getClientName());
				i.putExtra("Organization", pakItems1.get(
				    position).getOrganization());
				i.putExtra("Description",
				    pakItems1.get(position).getPakDescription());
				i.putExtra("IsRTL", pakItems1.get(position)
				    .getIsRTL());
				context.startActivity(i);
			}
		});
		
	}
	
	/**
	 * Builds the download URL from the user, device, pak, secret code and GMT time. The whole
	 * query string goes through Utils.opensslEncryptData before it is appended to the base URL.
	 */
	private void loadAllData(String pakID, String secretCode,
	    PakHolder holder, int clickedPosition, View convertView) {
		String mUrlPakDownload = UrlConstant.urlPakDownload()
		    + Utils.opensslEncryptData("UserID="
		        + Utils.getUserInfoItem(context).getUserID() + "&DeviceID="
		        + DeviceInfoUtils.getDeviceID(parentActivity) + "&PakID="
		        + pakID + "&SecretCode=" + secretCode
		        + "&TimeOffSet=" + Utils.getGMTTime(), 1);
		if (cd.isConnectingToInternet()) {
			// The running-download counter rises only when a request is actually sent; a tap while
			// offline leaves the counter and the row unchanged.
			Constants.countRunningDownFlag += 1;
			// The spinner replaces the Download button until the download helper reports back and
			// the row is bound again.
			holder.pDialog.setVisibility(View.VISIBLE);
			holder.downloadB.setVisibility(View.INVISIBLE);
			pakDownloadUtils.makeVolleyRequest(context, mUrlPakDownload,
			    holder, clickedPosition, convertView);
		} else {
			ConnectionDetector.showAlertDialogToNetworkConnection(parentActivity,
			    "No Internet Connection", "You don't have any internet connection. "
			        + "Please check your network connectivity and " + "try to download again.", Boolean.FALSE);
		}
	}
	
	/**
	 * Shown when a pak lists a prompt type that this app version does not know; Update opens the
	 * store listing for this app's own package.
	 */
	private void showAlertDoalogForInvalidPak() {
    if (parentActivity != null) {
      AlertDialog.Builder builder1 = new AlertDialog.Builder(parentActivity);
      Typeface roboto = Typeface.createFromAsset(
          parentActivity.getAssets(),
          "Roboto Slab regular.ttf");
      SpannableStringBuilder ssBuilder = new SpannableStringBuilder("LifePak Not Supported");
      CharacterStyle titleStyle = new CustomTypefaceSpan("", roboto);
      // The custom typeface span covers all 21 characters of the title.
      ssBuilder.setSpan(titleStyle, 0, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      builder1.setTitle(ssBuilder);
      
      builder1
          .setMessage("Your RealLife Exp app does not support some features of" +
              " this LifePak. Please update the app to download this LifePak.");
      builder1
          .setPositiveButton("Update", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
              final String appPackageName = parentActivity.getPackageName();
              // The market: scheme needs a store app; without one, ActivityNotFoundException is
              // thrown and the web store page opens instead.
              try {
                parentActivity.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + appPackageName)));
              } catch (ActivityNotFoundException anfe) {
                parentActivity.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                        + appPackageName)));
              }
            }
          });
      builder1.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface arg0, int arg1) {
          arg0.cancel();
        }
      });
      // The dialog is skipped while the activity is finishing. Typefaces are applied after show
      // because the message and button views exist only once the dialog is shown.
      if (!parentActivity.isFinishing()) {
        Dialog alert1 = builder1.show();
        
        TextView messageText = (TextView) alert1.findViewById(android.R.id.message);
        TextView txtContzPositive = (TextView) alert1.findViewById(android.R.id.button1);
        TextView txtContzNegative = (TextView) alert1.findViewById(android.R.id.button2);
        messageText.setTypeface(roboto);
        txtContzPositive.setTypeface(roboto);
        txtContzNegative.setTypeface(roboto);
      }
    }
  }
  /**
   * Last step before the request. Semi-Priv paks first ask for a secret code in a dialog that
   * cannot be cancelled by tapping outside it; all other paks go straight to loadAllData.
   */
  public void attempToDownlodLifPak(final PakHolder holder, final int position,
	    final View convertView) {
		if (holder.pakAvailability.equals("Semi-Priv")) {
			Typeface roboto = Typeface.createFromAsset(parentActivity.getAssets(),
			    "Roboto Slab regular.ttf");
			LayoutInflater li = LayoutInflater.from(context);
			View promptsView = li.inflate(R.layout.secret_code_pop_up, null);
			
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(parentActivity);
			alertDialogBuilder.setView(promptsView);
			final EditText userInput = (EditText) promptsView
			    .findViewById(R.id.editTextDialogUserInput);
			TextView textTheme = (TextView) promptsView.findViewById(R.id.secret_code_txt);
			alertDialogBuilder.setCancelable(false)
			    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int id) {
					    // The field is overwritten with the typed text and passed on; an empty
					    // entry is sent as an empty code.
					    code = "";
					    code = userInput.getText().toString();
					    loadAllData(
					        String.valueOf(pakItems1.get(position).getPakID()), code,
					        holder, position, convertView);
				    }
			    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface arg0, int arg1) {
					    arg0.cancel();
				    }
			    });
			
			// While the activity is finishing, neither the prompt nor the download happens.
			if (!parentActivity.isFinishing()) {
				Dialog alert11 = alertDialogBuilder.show();
				TextView txtContzPositive = (TextView) alert11.findViewById(android.R.id.button1);
				TextView txtContzNegative = (TextView) alert11.findViewById(android.R.id.button2);
				
				txtContzPositive.setTypeface(roboto);
				txtContzNegative.setTypeface(roboto);
				userInput.setTypeface(roboto);
				textTheme.setTypeface(roboto);
			}
		} else {
			
			loadAllData(String.valueOf(pakItems1.get(position).getPakID()), code,
			    holder, position, convertView);
		}
		
	}

  /**
   * Routes a download by login state and data collection type. No user info and user ID 0 both
   * count as signed out. Type 2 paks never need a login, so signed-out users only accept the
   * terms. For other types, signed-out users go to the login screen and signed-in users go to the
   * active-pak count check.
   */
  public void checkingIsLogingNeeded(final PakHolder holder,
      final int clickedPosition,
      final View convertView) {
    if (Utils.getUserInfoItem(context) == null
        || Utils.getUserInfoItem(context).getUserID() == 0) {
      
      if (pakItems1.get(clickedPosition).getDataCollectionType() != 2) {
        // Saved so onActivityResult can resume with this row; it checks request code 1 and the
        // position extra.
        this.holder2 = holder;
        this.parentView2 = convertView;
        Intent signInIntent = new Intent(context, LoginOrSignUpActivity.class);
        signInIntent.putExtra("position", clickedPosition);
        parentActivity.startActivityForResult(signInIntent, 1);
      } else {
        showTosAlertDialog(holder, clickedPosition, convertView);
      }
      
    } else {
      if (pakItems1.get(clickedPosition).getDataCollectionType() != 2) {
        isShowAlartOptionOrNot(holder, clickedPosition, convertView);
      } else {
        // Type 2 paks skip the active-pak warning, which matches getDownloadedPakCount not
        // counting them.
        attempToDownlodLifPak(holder, clickedPosition, convertView);
      }
    }
  }
  
  /**
   * Drops the given pak from the master list by ID, then rebuilds the displayed list by running
   * filter again with the activity's current search text. Example: master [A,B,C] with B deleted
   * becomes [A,C]; with empty search text the displayed list ends up empty.
   */
  public void deletionFilter(PakItem pakItem) {
    pakItems1.clear();
    SuggestionListAfterFilter.clear();
    for (int afterDeleteIndex = 0; afterDeleteIndex < pakItems3.size(); afterDeleteIndex++) {
      if (((PakItem) pakItems3.get(afterDeleteIndex)).getPakID() != pakItem.getPakID()) {
        pakItems1.add((PakItem) pakItems3.get(afterDeleteIndex));
      }
    }
    pakItems3.clear();
    pakItems3.addAll(pakItems1);
    this.notifyDataSetChanged();
    filter(LifePakListViewActivity.searchText);
  }
	
	/**
	 * Entry point of the download chain. Each comma-separated prompt type must parse as an
	 * integer, or parseInt throws NumberFormatException. Any type missing from
	 * Constants.promptTypesSet shows the unsupported dialog, and that check wins over the
	 * permission check. Otherwise, prompt type 10 or 15 on API level 30 or lower asks for storage
	 * permission first.
	 */
	public void downloadInitiated(final int position, final PakHolder holder,
	    final View convertView) {
		// Stored before any check so downloadStartForClickedPak can later run this chain again for
		// the same row.
		positionClicked = position;
		holderClicked = holder;
		parentViewClicked = convertView;
		
		String[] promptTypes = pakItems1.get(position).getPromptTypes()
		    .split(",");
		int isPromptTypeFound = 1;
		int isPermissionRequired = 0;
		for (int i = 0; i < promptTypes.length; i++) {
			int types = Integer.parseInt(promptTypes[i]);
			if (Build.VERSION.SDK_INT <= 30) {
				if (types == 10 || types == 15) {
					isPermissionRequired = 1;
				}
			}
			if (!Constants.promptTypesSet.contains(types)) {
				isPromptTypeFound = 0;
			}
		}
		
		if (isPromptTypeFound == 0) {
			showAlertDoalogForInvalidPak();
		} else if (isPermissionRequired == 1) {
			positionClicked = position;
			holderClicked = holder;
			parentViewClicked = convertView;
			
			// Dexter handles the runtime request. Only a grant continues the chain; a permanent
			// denial shows the never-ask-again dialog.
			Dexter.withActivity(parentActivity)
			    .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
			    .withListener(new PermissionListener() {
				    @Override
				    public void onPermissionGranted(PermissionGrantedResponse response) {
					    checkingIsLogingNeeded(holder, position, convertView);
				    }

				    @Override
				    public void onPermissionDenied(PermissionDeniedResponse response) {
					    // check for permanent denial of permission
					    if (response.isPermanentlyDenied()) {
						    RunnTimePermissions.displayNeverAskAgainDialog(context);
					    }
				    }

				    @Override
				    public void onPermissionRationaleShouldBeShown(
				        PermissionRequest permission, PermissionToken token) {
					    // The request continues without a rationale being shown first.
					    token.continuePermissionRequest();
				    }
			    }).check();
		} else {
			checkingIsLogingNeeded(holder, position, convertView);
		}
	}
	
  /**
   * Runs the whole chain again for the remembered row; the Retry button of the code 100 error
   * dialog uses it.
   */
  public void downloadStartForClickedPak() {
    downloadInitiated(positionClicked, holderClicked, parentViewClicked);
  }
	// called for filtering the list with textchange
	public void filter(String charText) {
		SuggestionListAfterFilter.clear();
		boolean isFound = false;
		// Matching is a case-insensitive substring test against the titles in the master list.
		// Empty text leaves the displayed list empty instead of showing every pak.
		charText = charText.toLowerCase(Locale.getDefault());
		pakItems1.clear();
		if (charText.length() == 0) {
			pakItems1.clear();
		} else {
			
			for (PakItem pakItem : (ArrayList<PakItem>) pakItems3) {
				String lowerCasePakTitle = pakItem.getPakTitle()
				    .toLowerCase(Locale.getDefault()).toLowerCase();
				if (lowerCasePakTitle.contains(charText)) {
					// Each match records its first index, every occurrence and the gap between the
					// first two. Example: text "ab" in title "abcab" gives start 0, occurrences
					// [0,3] and distance 3; a title with a single occurrence keeps distance 1000.
					int startIdx = lowerCasePakTitle.indexOf(charText);
					int nextStartIndex = lowerCasePakTitle.indexOf(charText,
					    startIdx + 1);
					int distance = 1000;
					if (nextStartIndex != -1) {
						distance = nextStartIndex - startIdx;
					}
					ArrayList<Integer> occurance = new ArrayList<Integer>();
					int indx = -1;
					// The search resumes one past the last hit, so overlapping matches count: "aa"
					// in "aaa" yields [0,1].
					do {
						indx = indx + 1;
						indx = lowerCasePakTitle.indexOf(charText, indx);
						if (indx != -1) {
							occurance.add(indx);
						}
					} while (indx != -1);
					SuggestionListAfterFilter.add(new CompareObject(pakItem,
					    startIdx, occurance, distance));
					isFound = true;
				}
			}
			
			if (isFound) {
				// Hits are ranked by CompareObject.myComparator2 and then unwrapped into the
				// displayed list in that order.
				Collections.sort(SuggestionListAfterFilter,
				    CompareObject.myComparator2);
				for (Object obj : SuggestionListAfterFilter) {
					Object ditem = (CompareObject) obj;
					pakItems1.add(((CompareObject) ditem).getPakitem());
				}
			}
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return pakItems1.size();
	}
	
	/**
	 * Counts this user's Pak rows whose EndDate is 0 or later than the current timestamp and whose
	 * data collection type is not 2. User info must be present, because getUserID is called on it
	 * directly.
	 */
	public int getDownloadedPakCount() {
		
		int count;
		int currentTime = Utils.getCurrentTimestamp();
		count = theDb.getRowCount(
		    "Pak",
		    "count(*)",
		    " Where (" + "EndDate" + " = 0 or "
		        + "EndDate" + " > " + currentTime + ") and " + "("
		        + "DataCollectionType" + " != 2 and " + "UserID"
		        + " = " + Utils.getUserInfoItem(context).getUserID() + ")");
		
		return count;
	}
	
	@Override
	public PakItem getItem(int position) {
		return pakItems1.get(position);
	}
	
	/**
	 * Row IDs are positions, so an ID changes when filtering reorders the rows.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Returns the live displayed list, not a copy.
	 */
	public List<PakItem> getQuesSetItem() {
		return pakItems1;
	}
	
	public int getSelectedCount() {
		return mSelectedItemsIds.size();
	}
	
	/**
	 * Returns the live array; removeSelection replaces it, so a caller holding the old array does
	 * not see later changes.
	 */
	public SparseBooleanArray getSelectedIds() {
		return mSelectedItemsIds;
	}
	
	/**
	 * Binds a row. It builds and caches a PakHolder on first use, highlights the search text in
	 * the title, sets the alignment, attaches the click handlers again and shows the download
	 * state reported by LifePakDownloadUtils.
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PakHolder holder;
		if (convertView == null) {
			Typeface roboto = Typeface.createFromAsset(context.getAssets(),
			    "Roboto Slab regular.ttf");
			View rowView;
			rowView = mInflater.inflate(R.layout.adapter_lifepak_item, null);
			// configure view holder
			holder = new PakHolder(rowView);
			holder.pakItem = pakItems1.get(position);
			holder.fileNameTxt = (TextView) rowView.findViewById(R.id.pakTitleTx);
			holder.fileNameTxt.setTypeface(roboto);
			holder.showB = (Button) rowView.findViewById(R.id.showInfoB);
			holder.downloadB = (Button) rowView.findViewById(R.id.downloadB);
			holder.retryB = (Button) rowView.findViewById(R.id.retryB);
			holder.pDialog = (ProgressBar) rowView.findViewById(R.id.smallProg);
			int color = Color.parseColor("#035c37");
			// MULTIPLY tints the spinner's indeterminate drawable with the given green.
			holder.pDialog.getIndeterminateDrawable().setColorFilter(color,
			    android.graphics.PorterDuff.Mode.MULTIPLY);
			holder.downloadProgressBar = (ProgressBar) rowView.findViewById(R.id.downloadProgressBar);
			// The holder is stored as the tag so recycled views skip the findViewById lookups.
			rowView.setTag(holder);
			convertView = rowView;
		} else {
			holder = (PakHolder) convertView.getTag();
		}

		CharSequence pakTitle;
		
		// Highlighting runs only after a filter produced matches. The pattern is LITERAL, so
		// search text that contains regex characters is matched as plain text.
		if (!SuggestionListAfterFilter.isEmpty()) {
			String itemTitle = pakItems1.get(position).getPakTitle();
			SpannableStringBuilder ssbPakTitle = new SpannableStringBuilder(
			    itemTitle);
			pakTitle = ssbPakTitle;
			String xyz = LifePakListViewActivity.searchText;
			if (xyz.length() > 0) {
				
			} else {
				xyz = "";
			}
			Pattern keywordPattern = Pattern.compile(xyz,
			    Pattern.CASE_INSENSITIVE | Pattern.LITERAL);
			Matcher matcher = keywordPattern.matcher(itemTitle);
			// highlight every match of the search text in the title
			while (matcher.find()) {
				ForegroundColorSpan cspan = new ForegroundColorSpan(Color.rgb(74,
				    67, 67));
				ssbPakTitle.setSpan(cspan, matcher.start(), matcher.end(),
				    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			holder.fileNameTxt.setText(pakTitle);
		} else {
			holder.fileNameTxt.setText(pakItems1.get(position).getPakTitle());
		}
		
		// Titles with IsRTL 1 get gravity value 5; all others are aligned left.
		if (pakItems1.get(position).getIsRTL() == 1) {
			holder.fileNameTxt.setGravity(5);
		} else {
			holder.fileNameTxt.setGravity(Gravity.LEFT);
		}
		// Copied onto the holder on every bind because attempToDownlodLifPak reads availability
		// from the holder, not from the item.
		holder.pakAvailability = pakItems1.get(position).getPakAvailability();
		clickListener(position, holder, convertView);
		
		// Progress and status are looked up by pak ID, so they stay with the pak even after
		// filtering changes its position.
		int progress = pakDownloadUtils.getProgressValue(pakItems1.get(position)
		    .getPakID());
		int status = pakDownloadUtils.getDownloadStatusForPak(pakItems1.get(
		    position).getPakID());
		
		// status 1: downloading, status 3: error
		if (progress > 0
		    && ((status == 1 || status == 3))) {
			// The green drawable is used while downloading and the blue one after an error. The
			// spinner shows only while downloading, and Retry only after an error.
			if (status == 1) {
				holder.downloadProgressBar
				    .setProgressDrawable(context
				        .getResources()
				        .getDrawable(
				            R.drawable.downlaod_green_progress_drawable));
			}
			if (status == 3) {
				holder.downloadProgressBar.setProgressDrawable(context.getResources()
				    .getDrawable(R.drawable.downlaod_blue_progress_drawable));
			}
			holder.downloadProgressBar.setProgress(progress);
			holder.downloadProgressBar.setVisibility(View.VISIBLE);
			holder.downloadB.setVisibility(View.GONE);
			holder.pDialog.setVisibility(status == 1 ? View.VISIBLE
			    : View.GONE);
			
			holder.retryB
			    .setVisibility(status == 3 ? View.VISIBLE : View.GONE);
		} else {
			
			// A deep-linked pak that is already downloading shows only the spinner, even before
			// any progress is reported.
			if (isDeepLinkPak == true && status == 1) {
				holder.pDialog.setVisibility(View.VISIBLE);
				holder.retryB.setVisibility(View.GONE);
				holder.downloadB.setVisibility(View.GONE);
			} else {
				holder.downloadProgressBar.setVisibility(View.GONE);
				holder.pDialog.setVisibility(View.GONE);
				holder.downloadB.setVisibility(View.VISIBLE);
				holder.retryB.setVisibility(View.GONE);
			}
		}
		
		String rowBackColor = "";
		
		// Even and odd rows get different gray backgrounds.
		if (position % 2 == 0) {
			rowBackColor = "#949599";
		} else {
			rowBackColor = "#ADADAD";
			
		}
		
		convertView.setBackgroundColor(Color.parseColor(rowBackColor));
		// In deep-link mode every bound row becomes the remembered row, so after a binding pass it
		// holds the last row bound.
		if (isDeepLinkPak) {
			positionClicked = position;
			holderClicked = holder;
			parentViewClicked = convertView;
		}
		return convertView;
	}
	
  /**
   * Warns when this user already has 4 or more active paks, as counted by getDownloadedPakCount.
   * Download in the warning continues to attempToDownlodLifPak, and Cancel ends the chain. Below 4
   * the chain continues without asking. Example: a count of 5 shows "You already have 5 active
   * LifePaks running."
   */
  public void isShowAlartOptionOrNot(final PakHolder holder, final int position,
      final View convertView) {
    
    final int pakCount = getDownloadedPakCount();
    if (pakCount >= 4) {
      
      if (parentActivity != null) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(parentActivity);
        Typeface roboto = Typeface.createFromAsset(
            parentActivity.getAssets(),
            "Roboto Slab regular.ttf");
        SpannableStringBuilder ssBuilder = new SpannableStringBuilder("Warning");
        CharacterStyle titleStyle = new CustomTypefaceSpan("", roboto);
        ssBuilder.setSpan(titleStyle, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder1.setTitle(ssBuilder);
        builder1
            .setMessage("You already have "
                + pakCount
                + " active LifePaks running. "
                + "For a better experience, it is recommended that you do not have more than 4 Lifepaks actively running at one time.");
        builder1.setPositiveButton("Download", new DialogInterface.OnClickListener() {
          
          @Override
          public void onClick(DialogInterface arg0, int arg1) {
            attempToDownlodLifPak(holder, position, convertView);
          }
          
        });
        builder1.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface arg0, int arg1) {
            arg0.cancel();
          }
        });
        if (!parentActivity.isFinishing()) {
          Dialog alert1 = builder1.show();
          TextView messageText = (TextView) alert1.findViewById(android.R.id.message);
          TextView txtContzPositive = (TextView) alert1.findViewById(android.R.id.button1);
          TextView txtContzNegative = (TextView) alert1.findViewById(android.R.id.button2);
          
          messageText.setTypeface(roboto);
          txtContzPositive.setTypeface(roboto);
          txtContzNegative.setTypeface(roboto);
        }
      }
    } else {
      attempToDownlodLifPak(holder, position, convertView);
    }
    
  }
  
  /**
   * Maps a server error reply to a dialog, storing the code in Constants.ERROR_DOWNLOAD_PAK first.
   * The checks run in order, so -1 forces an update even with an empty msg, and an empty msg shows
   * the generic failure even for codes 100 and 101. A missing msg or code key throws
   * JSONException, which is printed, and no dialog appears.
   */
  public void jsonErrorData(JSONObject jObj) {
    try {
      String msg = jObj.getString("msg");
      msg = jObj.getString("msg");
      final int code = jObj.getInt("code");
      Constants.ERROR_DOWNLOAD_PAK = code;
      if (code == -1) {
        AlertDialogForAnything.checkingForceUpdate(parentActivity, jObj);
      } else if (msg == null || msg.isEmpty()) {
        AlertDialogForAnything
            .showAlertDialogWhenComplte(
                parentActivity,
                "Fail",
                "Fail To download LifePak.There must be something wrong.",
                Boolean.FALSE);
      } else if (code == 101) {
        AlertDialogForAnything.showAlertDialogWhenComplte(
            parentActivity,
            "You Need Permission",
            msg,
            Boolean.FALSE);
      } else if (code == 100) {
        // Code 100 offers Retry, which showAlertDialogWhenComplte routes to
        // downloadStartForClickedPak.
        showAlertDialogWhenComplte(
            parentActivity,
            null,
            msg,
            "Retry", "Cancel", code);
        
      } else {
        AlertDialogForAnything.showAlertDialogWithoutTitle(
            parentActivity,
            msg,
            Boolean.FALSE);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
  
  /**
   * On completion the pak leaves all three lists, removing the first ID match in each. The list
   * refreshes, and a dialog with error code 0 appears whose OK button closes the activity through
   * onBackPressed.
   */
  @Override
	public void notifyCompleteStatus(PakItem pakItem) {
		for (int i = 0; i < pakItems1.size(); i++) {
			if (pakItems1.get(i).getPakID() == pakItem.getPakID()) {
				pakItems1.remove(i);
				break;
			}
		}
		
		for (int i = 0; i < pakItems2.size(); i++) {
			if (pakItems2.get(i).getPakID() == pakItem.getPakID()) {
				pakItems2.remove(i);
				break;
			}
		}
		
		for (int i = 0; i < pakItems3.size(); i++) {
			if (((PakItem) pakItems3.get(i)).getPakID() == pakItem.getPakID()) {
				pakItems3.remove(i);
				break;
			}
		}
		
		notifyDataSetChanged();
		
		showAlertDialogWhenComplte(parentActivity, "Download Completed", "You will find "
		    + pakItem.getPakTitle() + " in My LifePak Section. View your downloaded Pak.",
            "OK", null, 0);
		
	}
	
	@Override
	public void notifyDownloadStatus(PakItem pakItems) {
		notifyDataSetChanged();
	}
	
	/**
	 * Copies the pak's TotalImage value onto the matching entry in each list, refreshes the rows,
	 * then tells the user to try again later.
	 */
	@Override
	public void notifyErrorStatus(PakItem pakItem) {
		for (int i = 0; i < pakItems1.size(); i++) {
			if (pakItems1.get(i).getPakID() == pakItem.getPakID()) {
				pakItems1.get(i).setTotalImage(pakItem.getTotalImage());
				break;
			}
		}
		for (int i = 0; i < pakItems2.size(); i++) {
			if (pakItems2.get(i).getPakID() == pakItem.getPakID()) {
				pakItems2.get(i).setTotalImage(pakItem.getTotalImage());
				break;
			}
		}
		for (int i = 0; i < pakItems3.size(); i++) {
			if (((PakItem) pakItems3.get(i)).getPakID() == pakItem.getPakID()) {
				((PakItem) pakItems3.get(i)).setTotalImage(pakItem.getTotalImage());
				break;
			}
		}
		
		notifyDataSetChanged();
		AlertDialogForAnything
		    .showAlertDialogWithoutTitle(
		        parentActivity,
		        "This LifePak cannot be downloaded now. Please try again later."
		            + " If the problem persists, please contact the LifePak Creator.",
		        Boolean.FALSE);
		
	}
	
	@Override
	public void notifyPakDownloadErrorStatus(JSONObject jObj) {
		jsonErrorData(jObj);
	}
	
	/**
	 * Acts only on request code 1 with RESULT_OK, a position extra other than -1, and a saved row
	 * holder and view; otherwise nothing happens. The chain resumes at the active-pak check,
	 * because only types other than 2 are sent to login.
	 */
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				int position = data.getIntExtra("position", -1);
				
				if (position != -1 && holder2 != null && parentView2 != null) {
					isShowAlartOptionOrNot(holder2, position, parentView2);
				}
			}
		}
	}
	
	// request permission result will hit
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    // request code carries the row position in the thousands and the request id below
    int requestCid = requestCode % 1000;
    int position = requestCode / 1000;
    // Example: requestCode 3456 gives position 3 and id 456. Only id 456 is handled, and a grant
    // resumes the chain only when the position is the remembered row.
    if (456 == requestCid) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        if (position == positionClicked) {
          checkingIsLogingNeeded(holderClicked, positionClicked,
              parentViewClicked);
        }
      } else {
        // A denial records the storage permission's status through RunnTimePermissions.
        RunnTimePermissions.setShouldShowStatus(context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE);
      }
    }
  }
	
	/**
	 * Removes the item from the displayed list only; the master list keeps it, so a later filter
	 * can bring it back.
	 */
	public void remove(PakItem object) {
		pakItems1.remove(object);
		notifyDataSetChanged();
	}
	
	public void removeSelection() {
		mSelectedItemsIds = new SparseBooleanArray();
		notifyDataSetChanged();
	}
	
	/**
	 * Only true values are stored; false deletes the key, so getSelectedCount stays equal to the
	 * number of selected rows.
	 */
	public void selectView(int position, boolean value) {
		if (value)
			mSelectedItemsIds.put(position, value);
		else
			mSelectedItemsIds.delete(position);
		notifyDataSetChanged();
	}
	
	/**
	 * Replaces the raw list's contents and appends the items to the master list; the displayed
	 * list stays unchanged until filter runs.
	 */
	public void setPakItems(ArrayList<PakItem> pakItems2) {
		this.pakItems2.clear();
		this.pakItems2.addAll(pakItems2);
		this.pakItems3.addAll(pakItems2);
	}
	/**
	 * Shows a dialog, which cannot be cancelled by tapping outside it, only when the context is a
	 * non-finishing Activity; otherwise it clears the busy flag at once. Both buttons clear the
	 * flag after acting, so the next download tap is accepted. Error code 0 makes the positive
	 * button close the activity, and code 100 restarts the download for the remembered row. A null
	 * label leaves out that button, and a null title leaves out the title.
	 */
	public void showAlertDialogWhenComplte(final Context context, String title,
	    String msg, String positiveBtnLabel, String negativeBtnLabel,
	    final int errorCode) {
		if (context != null
		    && context instanceof Activity
		    && !((Activity) context).isFinishing()) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
			// The font is loaded from parentActivity's assets even when a different context is
			// passed in.
			Typeface roboto = Typeface.createFromAsset(parentActivity.getAssets(),
			    "Roboto Slab regular.ttf");
			if (title != null) {
				SpannableStringBuilder ssBuilder = new SpannableStringBuilder(title);
				CharacterStyle titleStyle = new CustomTypefaceSpan("", roboto);
				ssBuilder.setSpan(titleStyle, 0, title.length(),
				    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				alertDialog.setTitle(ssBuilder);
			}
			alertDialog.setCancelable(false);
			alertDialog.setMessage(msg);
			if (positiveBtnLabel != null) {
				alertDialog.setPositiveButton(positiveBtnLabel,
				    new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
						    dialog.dismiss();
						    if (errorCode == 0) {
							    if (parentActivity != null && !parentActivity.isFinishing()) {
								    parentActivity.onBackPressed();
							    }
						    } else if (errorCode == 100) {
                  downloadStartForClickedPak();
						    }
						    LifePakDownloadUtils.isPakDownloading = 0;
					    }
				    });
			}
			if (negativeBtnLabel != null) {
				alertDialog.setNegativeButton(negativeBtnLabel,
				    new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
						    dialog.dismiss();
						    LifePakDownloadUtils.isPakDownloading = 0;
					    }
				    });
			}
			
			Dialog dialog = alertDialog.show();
			TextView messageText = (TextView) dialog
			    .findViewById(android.R.id.message);
			TextView txtContzPositive = (TextView) dialog
			    .findViewById(android.R.id.button1);
			TextView txtContzNegative = (TextView) dialog
			    .findViewById(android.R.id.button2);
			messageText.setTypeface(roboto);
			txtContzPositive.setTypeface(roboto);
			txtContzNegative.setTypeface(roboto);
		} else {
			LifePakDownloadUtils.isPakDownloading = 0;
		}
	}

  /**
   * Terms dialog for signed-out users on type 2 paks; Agree skips login and goes to
   * attempToDownlodLifPak.
   */
  public void showTosAlertDialog(final PakHolder holder, final int position,
      final View convertView) {
    if (parentActivity != null) {
      ClickableSpan termsClick = new ClickableSpan() {
        
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(context, TermAndServiceView.class);
          context.startActivity(intent);
        }
      };
      
      ClickableSpan privacyClick = new ClickableSpan() {
        
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(context, PrivacyPolicyView.class);
          context.startActivity(intent);
        }
      };
      
      TextView textView = new TextView(context);
      
      SpannableString ss = new SpannableString(
          "By tapping the agree button below, you agree to Acmesoft's Terms of Use and Privacy Policy."
              + "\n\nTo learn more, see our Terms of Use and Privacy Policy. ");
      // Web URLs in the text are linked first, then the two clickable spans are placed at fixed
      // character offsets, so any change to the text needs new offsets.
      Linkify.addLinks(ss, Linkify.WEB_URLS);
      ss.setSpan(termsClick, 116, 129, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      ss.setSpan(privacyClick, 133, 147, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      textView.setText(ss);
      textView.setPadding(60, 60, 60, 60);
      // LinkMovementMethod is what makes the clickable spans respond to taps.
      textView.setMovementMethod(LinkMovementMethod.getInstance());
      
      AlertDialog.Builder builder1 = new AlertDialog.Builder(parentActivity);
      Typeface roboto = Typeface.createFromAsset(
          parentActivity.getAssets(),
          "Roboto Slab regular.ttf");
      SpannableStringBuilder ssBuilder = new SpannableStringBuilder("Privacy and Terms");
      CharacterStyle titleStyle = new CustomTypefaceSpan("", roboto);
      ssBuilder.setSpan(titleStyle, 0, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      builder1.setTitle(ssBuilder);
      
      builder1.setView(textView);
      builder1
          .setPositiveButton(
          "Agree",
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
              attempToDownlodLifPak(holder, position, convertView);
            }
          });
      
      builder1.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface arg0, int arg1) {
          arg0.cancel();
        }
      });
      if (!parentActivity.isFinishing()) {
        Dialog alert1 = builder1.show();
        TextView messageText = (TextView) alert1.findViewById(android.R.id.message);
        TextView txtContzPositive = (TextView) alert1.findViewById(android.R.id.button1);
        TextView txtContzNegative = (TextView) alert1.findViewById(android.R.id.button2);
        
        messageText.setTypeface(roboto);
        txtContzPositive.setTypeface(roboto);
        txtContzNegative.setTypeface(roboto);
      }
    }
  }
	
	/**
	 * Flips the stored selection; an absent position reads as false, so the first toggle selects
	 * the row.
	 */
	public void toggleSelection(int position) {
		selectView(position, !mSelectedItemsIds.get(position));
	}
	
	/**
	 * View holder for one row, kept as the row view's tag.
	 */
	public static class PakHolder {
		public View rowView;
		public PakItem pakItem;
		public TextView fileNameTxt;
		public Button showB;
		public Button downloadB;
		public Button retryB;
		public ProgressBar pDialog;
		public boolean isDownloading;
		public ProgressBar downloadProgressBar;
		public String pakAvailability;
		
		public PakHolder(View rowView) {
			this.rowView = rowView;
			this.isDownloading = false;
		}
		
		public boolean getIsDownloading() {
			return isDownloading;
		}
		
		public void setIsDownloading(boolean isDownloading) {
			this.isDownloading = isDownloading;
		}
	}
  
  /**
   * Search hit for one pak, holding the index of its first match, all match indices and the gap
   * between the first two; it is used only for ranking.
   */
  public static class CompareObject {
    /**
     * Orders hits by earliest first match, then by more occurrences first, then by smaller gap,
     * then by title in lowercase alphabetical order. Example: searching "lo", "Love" (first match
     * 0) sorts before "Hello" (first match 3).
     */
    public static Comparator<CompareObject> myComparator2 = new Comparator<CompareObject>() {
      @Override
      public int compare(CompareObject obj1,
          CompareObject obj2) {
        int i = 0;
        String name1 = obj1.pakitem.getPakTitle().toLowerCase(
            Locale.ENGLISH);
        String name2 = obj2.pakitem.getPakTitle().toLowerCase(
            Locale.ENGLISH);
        int subpos1 = obj1.getSub_pos();
        int subpos2 = obj2.getSub_pos();
        int occ1 = obj1.getSub_occurance().size();
        int occ2 = obj2.getSub_occurance().size();
        int dis1 = obj1.getSub_distance();
        int dis2 = obj2.getSub_distance();
        if ((subpos1 == subpos2) && (occ1 == occ2)
            && (dis1 == dis2)) {
          i = name1.compareTo(name2);
        } else if ((subpos1 == subpos2) && (occ1 == occ2)) {
          i = dis1 - dis2;
        } else if (subpos1 == subpos2) {
          i = occ2 - occ1;
        } else {
          i = subpos1 - subpos2;
        }
        return i;
      }
    };
    public int getSub_distance() {
			return sub_distance;
		}
		public void setSub_distance(int sub_distance) {
			this.sub_distance = sub_distance;
		}
	private PakItem pakitem;
	private int sub_pos;
	/**
	 * Set to 1000 by filter when the title has only one occurrence.
	 */
	private int sub_distance;
	private ArrayList<Integer> sub_occurance;
	
	public CompareObject(PakItem item, int p, ArrayList<Integer> o, int di) {
		pakitem = item;
		sub_pos = p;
		sub_occurance = o;
		this.sub_distance=di;
	}
	
	public PakItem getPakitem() {
		return pakitem;
	}
	public ArrayList<Integer> getSub_occurance() {
		return sub_occurance;
	}
	
	public int getSub_pos() {
		return sub_pos;
	}
	public void setPakitem(PakItem pakitem) {
		this.pakitem = pakitem;
	}
	public void setSub_occurance(ArrayList<Integer> sub_occurance) {
		this.sub_occurance = sub_occurance;
	}
	
	public void setSub_pos(int sub_pos) {
		this.sub_pos = sub_pos;
	}
	@Override
	public String toString() {
		return "CompareObject{" + "pakitem=" + pakitem + ", sub_pos=" + sub_pos
		    + ", sub_distance="+ sub_distance +", sub_occurance=" + sub_occurance + '}';
	}
  }
}
