/*
 * Binds a list of pak entries to swipeable list rows and routes each row's buttons to info,
 * start-up prompt, session and delete flows. getView reads each item's expiry and start-up flags
 * plus a start-up session query to choose which button group is visible. It uses the two
 * pak-ID-keyed session maps to enable the user-initiated and notification-initiated buttons and to
 * show their badges. Deletion goes through a confirmation dialog and then either runs inline or on
 * an AsyncTask that holds a shared app lock. A SparseBooleanArray tracks selected positions
 * separately from the item list.
 */
package com.alrozo.reallife_exp.view.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrozo.reallife_exp.PakInfoActivity;
import com.alrozo.reallife_exp.PromptViewActivity;
import com.alrozo.reallife_exp.R;
import com.alrozo.reallife_exp.SessionActivity;
import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.constant.DbConfig;
import com.alrozo.reallife_exp.customview.BadgeView;
import com.alrozo.reallife_exp.customview.CustomTypefaceSpan;
import com.alrozo.reallife_exp.manager.NotificationManager;
import com.alrozo.reallife_exp.model.CounterTypeItem;
import com.alrozo.reallife_exp.model.PromptItem;
import com.alrozo.reallife_exp.sql.SqliteDb;
import com.alrozo.reallife_exp.utils.PakDeleteUtils;
import com.alrozo.reallife_exp.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class MyPakListAdapter extends BaseAdapter
{
	/**
	 * Used for inflating, starting activities, building dialogs and loading font assets, so it
	 * must stay valid for as long as rows are shown.
	 */
	private Context context;
	/**
	 * Kept apart from context because the unread-count badge and the progress dialog are built
	 * from it.
	 */
	private Activity parentActivity;
	public LayoutInflater mInflater;
	/**
	 * Raw list, so every read casts to CounterTypeItem; it is swapped out by swapItems and shrunk
	 * by remove.
	 */
	public ArrayList counterTypeItems;
	public SqliteDb theDb;	
	/**
	 * Both maps are keyed by pak ID; a row's session button is enabled only when its pak has an
	 * entry with a value above zero.
	 */
	public HashMap uisSessionMap, nisSessionMap;	
	/**
	 * Holds only positions set to true, so its size is the selected count.
	 */
	private SparseBooleanArray mSelectedItemsIds;
	public NotificationManager notifManager;
	
	/**
	 * The item list and both maps are stored by reference, so later changes made by the caller
	 * show up on the next redraw.
	 */
	public MyPakListAdapter(Activity parentActivity, Context context, ArrayList<CounterTypeItem> counterTypeItems, HashMap<Integer, Integer> uisSessionMap, HashMap<Integer, Integer> nisSessionMap)
	{
		this.parentActivity   = parentActivity;
		this.context          = context;	 
		this.counterTypeItems = counterTypeItems;
		this.uisSessionMap    = uisSessionMap;
		this.nisSessionMap    = nisSessionMap;
		this.mSelectedItemsIds = new SparseBooleanArray(); 
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		theDb = AppController.getsqliteDbInstance();
	}	
	
	public int getCount() {
		return counterTypeItems.size();
	}

	public Object getItem(int position) {
		return counterTypeItems.get(position);
	}

	/**
	 * The position doubles as the ID, so IDs follow list order rather than the pak.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	public ArrayList<CounterTypeItem> getQuesSetItem()
	{
		return counterTypeItems;
	}
	
	/**
	 * Overwritten on every getView call, so it only points at the row bound most recently.
	 */
	public PakHolder holder;
	
	/**
	 * Records the position of the row bound most recently; the click listeners use the captured
	 * getView parameter instead.
	 */
	public int position;
	
	/**
	 * Caches a row's child views in the view tag so recycled rows skip findViewById.
	 */
	public static class PakHolder
	{
		public ImageView icon;
		public Button infoB, susB, uisB, nisB, expB, delB;
		public TextView pakTitleTxt;
		public RelativeLayout itemFrontRl;
		public LinearLayout itemBackRl, uisnislnl2, suslnl1, explnl2;
		public BadgeView nisCounter, uisCounter;		
	}

	public int getSelectedCount() {
	    return mSelectedItemsIds.size();
	}
	
	 public SparseBooleanArray getSelectedIds() {
		    return mSelectedItemsIds;
	 }
	 
	 /**
	  * Builds or recycles a row, picks its visible button group from the item state and a database
	  * query, then rebinds every listener so a recycled view acts on its current row.
	  */
	 @SuppressLint({ "ResourceAsColor", "NewApi" }) 
	 public View getView(int position, View convertView, ViewGroup parent)
	 {
		View vi = convertView;	
		if(vi ==  null)
		{
			// The font and both badges are created only here, when a new view is inflated;
			// recycled views keep them through the holder.
			vi = mInflater.inflate(R.layout.adapter_my_pak_item, null);
			vi.setSoundEffectsEnabled(false);
			holder = new PakHolder();
			
			Typeface tfr = Typeface.createFromAsset(context.getAssets(), "Roboto Slab regular.ttf"); 
			Typeface.createFromAsset(context.getAssets(), "Roboto Slab light.ttf");
			
			holder.icon = (ImageView)vi.findViewById(R.id.example_image);
			
			holder.pakTitleTxt = (TextView)vi.findViewById(R.id.pakTitleDownTxt);				
			holder.pakTitleTxt.setTypeface(tfr);
			
			holder.infoB = (Button)vi.findViewById(R.id.infB); 
			
			holder.delB = (Button)vi.findViewById(R.id.delB); 
			
			holder.susB = (Button)vi.findViewById(R.id.sisB); 
			
			holder.uisB = (Button)vi.findViewById(R.id.usiB);		
			
			// Starts disabled; the binding step below enables it only when the session map allows.
			holder.uisB.setEnabled(false);
			holder.uisCounter = new BadgeView(parentActivity, holder.uisB);
			holder.uisCounter.setBadgeBackgroundColor(Color.parseColor("#2c4258"));
			holder.uisCounter.setTextSize(11);
			holder.uisCounter.setTypeface(tfr); 
			
			holder.nisB = (Button)vi.findViewById(R.id.nisB); 
			
			holder.nisB.setEnabled(false);
			holder.nisCounter = new BadgeView(context, holder.nisB);
			holder.nisCounter.setBadgeBackgroundColor(Color.parseColor("#e62c17"));
			holder.nisCounter.setTextSize(11);
			holder.nisCounter.setTypeface(tfr); 
			
			holder.expB = (Button)vi.findViewById(R.id.expB); 		
			
			holder.suslnl1 = (LinearLayout)vi.findViewById(R.id.linear3);
			holder.uisnislnl2 = (LinearLayout)vi.findViewById(R.id.linear2);
			holder.explnl2 = (LinearLayout)vi.findViewById(R.id.linear4);
			
			holder.itemFrontRl = (RelativeLayout)vi.findViewById(R.id.front);
			holder.itemBackRl = (LinearLayout)vi.findViewById(R.id.back);
			
			vi.setTag(holder);
		}	
		else
		{
			holder = (PakHolder)vi.getTag();
		}
		
		// The expired flag takes precedence over the start-up flag, so an expired pak gets the
		// first of the three colors whatever its start-up state.
		holder.itemFrontRl.setBackgroundColor(Color.parseColor(((CounterTypeItem) counterTypeItems.get(position)).getIsExpired() == 1 ? "#949599" : (((CounterTypeItem) counterTypeItems.get(position)).getPakItem().getStartupComplete() == 1 ? "#25b56d" : "#7a94a5") ));
		
		// Runs one query per bind to find this pak's Start-Up session definitions; an empty result
		// sends the row to the session buttons even when start-up is incomplete.
		ArrayList<HashMap<String, String>> sisDefinitions =  theDb.selectColumns("SessionDef", DbConfig.SessionDefName, " Where SessDefType='Start-Up' and PakID='"+((CounterTypeItem) counterTypeItems.get(position)).getPakItem().getPakID()+"'", "", ""); 		
		
		// Only one of three groups is visible: the expired group, the start-up button (start-up
		// flag 0 with at least one definition) or the session buttons with their badges.
		if(((CounterTypeItem) counterTypeItems.get(position)).getIsExpired() == 1)
		{
			holder.suslnl1.setVisibility(View.GONE);
			holder.uisnislnl2.setVisibility(View.GONE);
			
			holder.explnl2.setVisibility(View.VISIBLE);
		}
		else if(((CounterTypeItem) counterTypeItems.get(position)).getPakItem().getStartupComplete() == 0 && sisDefinitions.size() > 0)
		{
			holder.suslnl1.setVisibility(View.VISIBLE);
			holder.uisnislnl2.setVisibility(View.GONE);
			
			holder.explnl2.setVisibility(View.GONE);
		}
		else
		{
			holder.suslnl1.setVisibility(View.GONE);
			holder.uisnislnl2.setVisibility(View.VISIBLE);
			
			holder.explnl2.setVisibility(View.GONE);
			
			//Show number of UIS session
			if(uisSessionMap!=null && counterTypeItems != null && uisSessionMap.containsKey(((CounterTypeItem) counterTypeItems.get(position)).getPakItem().getPakID()) && ((Integer)uisSessionMap.get(((CounterTypeItem) counterTypeItems.get(position)).getPakItem().getPakID())).intValue() > 0)
			{ 
				// The button follows the map value, while the badge follows the item's own count;
				// for example a map value of 2 with a count of 0 enables the button but hides the
				// badge.
				holder.uisB.setEnabled(true);
				
				if(((CounterTypeItem) counterTypeItems.get(position)).getUisCount() > 0)
				{
					holder.uisCounter.setText(String.valueOf(((CounterTypeItem) counterTypeItems.get(position)).getUisCount())); 
					holder.uisCounter.show();
				}
				else
				{
					holder.uisCounter.hide(); 
				}				
			}
			else
			{
				holder.uisCounter.hide();
				holder.uisB.setEnabled(false);
			}					
			
			if(nisSessionMap!=null && counterTypeItems != null && nisSessionMap.containsKey(((CounterTypeItem) counterTypeItems.get(position)).getPakItem().getPakID()) && ((Integer)nisSessionMap.get(((CounterTypeItem) counterTypeItems.get(position)).getPakItem().getPakID())).intValue() > 0)
			{
				// Same rule as the user-initiated button, but read from the notification map and
				// the item's notification count.
				holder.nisB.setEnabled(true);
				
				if(((CounterTypeItem) counterTypeItems.get(position)).getNisCount() > 0)
				{
					holder.nisCounter.setText(String.valueOf(((CounterTypeItem) counterTypeItems.get(position)).getNisCount()));				 
					holder.nisCounter.show();
				}
				else
				{
					holder.nisCounter.hide();
				}				
			}
			else
			{
				holder.nisCounter.hide();
				holder.nisB.setEnabled(false);
			}
		}	
		
		holder.icon.setImageResource(R.drawable.swipe_button);	
		holder.pakTitleTxt.setText(((CounterTypeItem) counterTypeItems.get(position)).getPakItem().getPakTitle());			
		
		// An IsRTL value of 1 right-aligns the title and any other value left-aligns it.
		if(((CounterTypeItem) counterTypeItems.get(position)).getPakItem().getIsRTL() == 1)
			holder.pakTitleTxt.setGravity(Gravity.RIGHT);
		else
			holder.pakTitleTxt.setGravity(Gravity.LEFT); 
		
		this.position = position; 
				
		// Each listener reads the item again at click time through the captured position, so the
		// row opens whatever item sits at that index when it is tapped.
		holder.infoB.setOnClickListener(
        	new View.OnClickListener()
	        {       		
				@Override
				public void onClick(View view) 
				{
					Intent myIntent = new Intent(context, PakInfoActivity.class);
					myIntent.putExtra("PakTitle", ((CounterTypeItem) counterTypeItems.get(position)).getPakItem().getPakTitle());
					myIntent.putExtra("SubCategoryIDs", ((CounterTypeItem) counterTypeItems.get(position)).getPakItem().getSubCategoryIDs());
					myIntent.putExtra("ClientName", ((CounterTypeItem) counterTypeItems.get(position)).getPakItem().getClientName());
					myIntent.putExtra("Organization", ((CounterTypeItem) counterTypeItems.get(position)).getPakItem().getOrganization());
					myIntent.putExtra("Description", ((CounterTypeItem) counterTypeItems.get(position)).getPakItem().getPakDescription());
					myIntent.putExtra("IsRTL", ((CounterTypeItem) counterTypeItems.get(position)).getPakItem().getIsRTL());
					context.startActivity(myIntent);
				}
	        }
	    ); 
		
		holder.delB.setOnClickListener(
        	new View.OnClickListener()
	        {       		
				@Override
				public void onClick(View view) 
				{ 
					// Confirms first; the actual delete runs on BackgroungTaskRunner only after
					// the positive button is pressed.
					showAlertDialogForForDeletion("Warning!", "Do you really want to delete the LifePak?", false, position);
				}
	        }
	    );
		
		holder.susB.setOnClickListener(
	    	new View.OnClickListener()
	        {       		
				@Override
				public void onClick(View view) 
				{  
					//Update the pak time.
					int pakID = ((CounterTypeItem) counterTypeItems.get(position)).getPakItem().getPakID();
					// Stamped before the query, so the pak's start time is recorded even when no
					// start-up prompts end up opening.
					setPakStartTime(pakID);
					
					ArrayList<HashMap<String, String>> sisDefinitions = theDb.selectColumns("SessionDef", DbConfig.SessionDefName, " Where SessDefType='Start-Up' and PakID='"+pakID+"'", "", ""); 			
					
					// Only the first start-up definition is used, and nothing opens when it has no
					// prompts.
					if(sisDefinitions.size() > 0)
					{ 	
						int sessionDefId = Integer.parseInt(sisDefinitions.get(0).get("SessionDefID")); 	
						
						ArrayList<PromptItem> promptItemList = AppController.getsqliteDbInstance().getPromptDataOfSessionDef(context, sessionDefId);	 
						if(promptItemList.size() > 0)
						{
							Intent myIntent = new Intent(context, PromptViewActivity.class);
							myIntent.putExtra("SessionDefID", sessionDefId);
				    		myIntent.putExtra("PromptItemList", promptItemList);
				    		context.startActivity(myIntent);
						} 
					}
				}
	        }
	    );
		
		holder.uisB.setOnClickListener(
			new View.OnClickListener()
	        {       		
				@Override
				public void onClick(View view) 
				{
					//Update the pak time.								
					setPakStartTime(((CounterTypeItem) counterTypeItems.get(position)).getPakItem().getPakID()); 
										
					// The SessDefType extra tells SessionActivity which kind of session to list,
					// here the user-initiated one.
					Intent myIntent = new Intent(context, SessionActivity.class); 
					myIntent.putExtra("PakID", ((CounterTypeItem) counterTypeItems.get(position)).getPakItem().getPakID()); 
					myIntent.putExtra("SessDefType", "User-Init"); 
					myIntent.putExtra("PakTitle", ((CounterTypeItem) counterTypeItems.get(position)).getPakItem().getPakTitle());
					myIntent.putExtra("ShowResponseRate", ((CounterTypeItem) counterTypeItems.get(position)).getPakItem().getShowUISResponseRate());
					myIntent.putExtra("DownloadNo", ((CounterTypeItem) counterTypeItems.get(position)).getPakItem().getDownloadNo()); 
					myIntent.putExtra("isRTL", ((CounterTypeItem) counterTypeItems.get(position)).getPakItem().getIsRTL());
					context.startActivity(myIntent);
				}
	        }
	    );
		 
		holder.nisB.setOnClickListener(
    		new View.OnClickListener()
            {       		
			    @Override
			    public void onClick(View view) 
				{
					//Update the pak time.								
					setPakStartTime(((CounterTypeItem) counterTypeItems.get(position)).getPakItem().getPakID());
										
					// Same launch as the user-initiated button, but with the
					// notification-initiated type and the notification response-rate setting.
					Intent myIntent = new Intent(context, SessionActivity.class); 
					myIntent.putExtra("PakID", ((CounterTypeItem) counterTypeItems.get(position)).getPakItem().getPakID()); 
					myIntent.putExtra("SessDefType", "Notif-Init"); 
					myIntent.putExtra("PakTitle", ((CounterTypeItem) counterTypeItems.get(position)).getPakItem().getPakTitle());
					myIntent.putExtra("ShowResponseRate", ((CounterTypeItem) counterTypeItems.get(position)).getPakItem().getShowNISResponseRate());
					myIntent.putExtra("DownloadNo", ((CounterTypeItem) counterTypeItems.get(position)).getPakItem().getDownloadNo()); 
					myIntent.putExtra("isRTL", ((CounterTypeItem) counterTypeItems.get(position)).getPakItem().getIsRTL());
					context.startActivity(myIntent);
				}
            }
	    );
      
		holder.expB.setOnClickListener(
  	    	new View.OnClickListener()
            {       		
				@Override
				public void onClick(View v) 
				{
					// Expired paks offer only deletion, through a dialog that deletes on the UI
					// thread.
					showAlertDialogForExpPak("Warning", "This LifePak is expired.", false, position); 
				}
            }
	    );
		 
		return vi;
	 }

	/**
	 * Removes by equality and refreshes the list; the removed object must come from the current
	 * list.
	 */
	public void remove(CounterTypeItem item)
	{
		counterTypeItems.remove(item);
		notifyDataSetChanged();
	}
	
	/**
	 * Swaps in new references for the list and both maps together so they stay consistent with
	 * each other.
	 */
	public void swapItems(ArrayList<CounterTypeItem> counterTypeItems, HashMap<Integer, Integer> uisSessionMap, HashMap<Integer, Integer> nisSessionMap)
	{
		this.counterTypeItems = counterTypeItems;
		this.uisSessionMap = uisSessionMap;
		this.nisSessionMap = nisSessionMap;
		notifyDataSetChanged();		
	}
	
	/**
	 * Despite the name it takes a pak ID; it updates the first item with that ID, and when none
	 * matches it changes nothing but still refreshes.
	 */
	public void setNisCounterAtPosition(int pakID, int count) 
	{
		for(int i=0; i<counterTypeItems.size(); i++)
		{
			if(((CounterTypeItem) counterTypeItems.get(i)).getPakItem().getPakID()==pakID)
			{
				((CounterTypeItem) counterTypeItems.get(i)).setNisCount(count);
				break;
			}
		}
		notifyDataSetChanged();		
	}
	
	/**
	 * The PakStartTime = -1 condition makes this write once: the first call stores the current
	 * timestamp and later calls match no row.
	 */
	public void setPakStartTime(int pakID)
	{
		 int curTimeStamp = Utils.getCurrentTimestamp();
		 theDb.updateRecordIntoTable("Pak", 
				 						  new String[]{"PakStartTime"},
				 						  new String[]{String.valueOf(curTimeStamp)},
				 						  " Where PakID = "+pakID+" and PakStartTime = -1");
	}
	  
	/**
	 * Same dialog layout as the deletion prompt, but the positive button calls deletePak directly
	 * on the UI thread and removes the row only when it reports success.
	 */
	public void showAlertDialogForExpPak(String title, String message, Boolean status, final int position) 
	{
		if(context != null)
	    {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context); 
			Typeface tfr = Typeface.createFromAsset(context.getAssets(), "Roboto Slab regular.ttf"); 
			
			CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan("", tfr);
			SpannableStringBuilder SS = new SpannableStringBuilder(title);
			SS.setSpan(typefaceSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);			
			alertDialog.setTitle(SS);
			
			alertDialog.setMessage(message);
			 
			alertDialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog,int which) {
					
					//Delete Pak
					PakDeleteUtils pakDelete = new PakDeleteUtils(context);					
					// The position is captured when the dialog is built, so it points at whichever
					// item sits there when Delete is pressed.
					boolean completedSuccessFully = pakDelete.deletePak(String.valueOf(((CounterTypeItem) counterTypeItems.get(position)).getPakItem().getPakID()));
					
					if(completedSuccessFully)
					{
						 remove((CounterTypeItem) counterTypeItems.get(position)); 
					}
				} 
			}); 
			
			alertDialog.setNegativeButton("Keep it", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			} 
			}); 
			
			// The dialog is shown only for a live Activity context; otherwise the builder is
			// dropped and nothing appears.
			if (context instanceof Activity && !((Activity) context).isFinishing()) 
			{
				Dialog dialog = alertDialog.show();
				
				// These child views exist only once the dialog is shown, which is why the font is
				// applied after show().
				TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
			    TextView buttonText1 = (TextView) dialog.findViewById(android.R.id.button1);
			    TextView buttonText2 = (TextView) dialog.findViewById(android.R.id.button2);
			    messageText.setTypeface(tfr); 
			    buttonText1.setTypeface(tfr);
			    buttonText2.setTypeface(tfr);
			} 	
	    }
	}
	
	/**
	 * Same dialog as showAlertDialogForExpPak, but Delete hands the work to BackgroungTaskRunner
	 * so the delete runs off the UI thread behind a progress dialog.
	 */
	public void showAlertDialogForForDeletion(String title, String message, Boolean status, final int pakPosition) 
	{
		if(context != null)
	    {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context); 
			Typeface tfr = Typeface.createFromAsset(context.getAssets(), "Roboto Slab regular.ttf"); 
			
			CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan("", tfr);
			SpannableStringBuilder SS = new SpannableStringBuilder(title);
			SS.setSpan(typefaceSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);			
			alertDialog.setTitle(SS);
			
			alertDialog.setMessage(message);
			 
			alertDialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog,int which) 
				{				
					//Delete Pak
					new BackgroungTaskRunner(pakPosition).execute();
				}
			});
			
			alertDialog.setNegativeButton("Keep it", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			} 
			}); 
			
			if (context instanceof Activity && !((Activity) context).isFinishing()) 
			{
				Dialog dialog = alertDialog.show();
				
				TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
			    TextView buttonText1 = (TextView) dialog.findViewById(android.R.id.button1);
			    TextView buttonText2 = (TextView) dialog.findViewById(android.R.id.button2);
			    messageText.setTypeface(tfr); 
			    buttonText1.setTypeface(tfr);
			    buttonText2.setTypeface(tfr);
			} 	
	    }
	}
	
	/* Use AsyncTask for deleting LifePak */
	public class BackgroungTaskRunner extends AsyncTask<String, String, String> 
	{
		/**
		 * Progress dialog that is shown before the background work starts and dismissed once it
		 * finishes.
		 */
		public ProgressDialog pDialog;
		public int pakPosition;
		
		public BackgroungTaskRunner(int pakPosition)
		{
			this.pakPosition = pakPosition;
		}
		
		/**
		 * Runs on the UI thread before doInBackground; the dialog cannot be cancelled, which keeps
		 * the user from touching the list while the delete is running.
		 */
		@Override
		public void onPreExecute() 
		{
			pDialog = new ProgressDialog(parentActivity);
            pDialog.setMessage("Processing");
            pDialog.setCancelable(false);
            pDialog.show();	
		}	
			
		@Override
		public void onPostExecute(String result) 
		{
			// Runs on the UI thread. The row is removed only when the delete succeeded, and the dialog is dismissed here.
			if(result != null)
				remove((CounterTypeItem) counterTypeItems.get(pakPosition));
			pDialog.dismiss();
		}
			
		@Override
		public String doInBackground(String... params) 
		{	
			//Delete Pak
			PakDeleteUtils pakDelete = new PakDeleteUtils(context);	
			
			//Synchronize with NIS download and NIS prompt capturing by locking the object. 
			synchronized (AppController.nisAndPromptSyncLock) 
			{
				// The item is looked up by position on the worker thread, so the list must not
				// change between the click and this read.
				boolean completedSuccessFully = pakDelete.deletePak(String.valueOf(((CounterTypeItem) counterTypeItems.get(pakPosition)).getPakItem().getPakID())); 
				
				if(completedSuccessFully)
				{   				
					// After a successful delete, notifications are checked again with the shared
					// manager, while the lock is still held.
					notifManager = AppController.getNotifManagerInstance();
					notifManager.setContext(context);
				
					notifManager.checkNISForAvailablilityAndFire(true);
					// The caller only checks for a non-null result; null means the delete failed
					// and the row stays.
					return "success";
				}				
			}
			
            return null;
		} 		
	}
	
	/**
	 * Swaps in a new empty array rather than clearing the old one, so a reference handed out
	 * earlier by getSelectedIds keeps its old contents.
	 */
	public void removeSelection() 
	{
	    mSelectedItemsIds = new SparseBooleanArray();
	    notifyDataSetChanged();
	}
	
	public void toggleSelection(int position) 
	{
	    // An absent position reads as false, so the first toggle selects it and the second removes
	    // it.
	    selectView(position, !mSelectedItemsIds.get(position));
	}
	
	/**
	 * Only true entries are kept; for example selecting positions 1 and 3 and then clearing 1
	 * leaves a size of 1.
	 */
	public void selectView(int position, boolean value) 
	{
	    if (value)
	        mSelectedItemsIds.put(position, value);
	    else
	        mSelectedItemsIds.delete(position);
	    notifyDataSetChanged();
	}
}
