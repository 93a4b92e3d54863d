/*
 * Backs the push-data list. It keeps a master copy and a visible copy of the records, narrows the
 * visible copy by exact PushInfoID in filter, and renders each visible record into a row of five
 * text views. getCount, getItem, getView and getFilteredData all read the visible copy, so a
 * filter changes both the rows shown and what the activity copies. With tooltype 4 a row shows
 * media upload fields stored in the record's push fields; otherwise it shows four formatted lines
 * of push data. A position-keyed selection set is kept alongside, but getView does not read it.
 */
package com.alrozo.reallife_exp.view.devactivity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrozo.reallife_exp.R;
import com.alrozo.reallife_exp.model.PushDataItem;
import com.alrozo.reallife_exp.model.SessionDefItem;
import com.alrozo.reallife_exp.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PushDataListAdapter extends BaseAdapter
{	
	/**
	 * Visible records; filter clears and rebuilds this list.
	 */
	private ArrayList<PushDataItem> allNotificationListItems = new ArrayList<PushDataItem>();
	/**
	 * Master copy, filled only in the constructor; filter always selects from it.
	 */
	private ArrayList<PushDataItem> allNotificationListItems2 = new ArrayList<PushDataItem>();
	private Context context;
	public int toolType;
	private SparseBooleanArray mSelectedItemsIds;
	public LayoutInflater mInflater;

	public PushDataListAdapter(Context context, ArrayList<PushDataItem> allNotificationListItems, int toolType)
	{
		this.context = context;
		// The elements are copied, so the caller's list and this adapter do not share storage.
		this.allNotificationListItems.addAll(allNotificationListItems);
		this.allNotificationListItems2.addAll(this.allNotificationListItems);
				
		mSelectedItemsIds = new SparseBooleanArray();
		this.toolType = toolType;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void filter(String searchString)
	{
		searchString = searchString.toLowerCase(Locale.getDefault());
		allNotificationListItems.clear();
		// An empty search restores every record from the master copy.
		if (searchString.length() == 0)
		{
			allNotificationListItems.addAll(allNotificationListItems2);
		}
		else
		{
			
			for (PushDataItem sessionDef: allNotificationListItems2)
			{
				String tempStr = sessionDef.getPushInformationID() + "";
				String filterText = tempStr.toLowerCase(Locale.getDefault()).toLowerCase();
				// Exact match, not substring: "12" keeps ID 12 but not 123 or 512.
				if (filterText.equals(searchString))
				{
					allNotificationListItems.add(sessionDef);
				}

			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return allNotificationListItems.size();
	}

	/**
	 * Returns the live visible list, not a copy, so a caller that changes it changes the rows.
	 */
	public ArrayList<PushDataItem> getFilteredData()
	{
		return allNotificationListItems;
	}

	
	@Override
	public Object getItem(int position)
	{
		return allNotificationListItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the row ID; IDs are not stable across filtering.
		return position;
	}
	
	public List<PushDataItem> getQuesSetItem()
	{
		return allNotificationListItems;
	}
	
	public int getSelectedCount()
	{
		return mSelectedItemsIds.size();
	}
	
	public SparseBooleanArray getSelectedIds()
	{
		return mSelectedItemsIds;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		PakHolder holder = null;
		// A new row is inflated, its views are looked up, and fonts are set once; the holder is
		// cached in the tag so recycled rows skip these steps.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.adapter_all_notification_list_item, null);
			holder = new PakHolder();
			holder.fileNameTxt = (TextView)convertView.findViewById(R.id.pakTitleTxt);
			
			Typeface roboto_regular = Typeface.createFromAsset(context.getAssets(), "Roboto Slab light.ttf");
			holder.fileNameTxt.setTypeface(roboto_regular);
			
			holder.nisInstanceNoTxt = (TextView)convertView.findViewById(R.id.nisInstanceNoTxt);
			holder.nisInstanceNoTxt.setTypeface(roboto_regular);
			
			
			holder.scheduleTimeTxt = (TextView)convertView.findViewById(R.id.scheduleTimeTxt);
			holder.scheduleTimeTxt.setTypeface(roboto_regular);
			
			holder.pakDownloadNoTxtTxt = (TextView)convertView.findViewById(R.id.pakDownloadNoTxtTxt);
			holder.pakDownloadNoTxtTxt.setTypeface(roboto_regular);
			
			holder.rowNumberTxt = (TextView)convertView.findViewById(R.id.rowNumber);
			holder.rowNumberTxt.setTypeface(roboto_regular);

			convertView.setTag(holder);
		}
		else
		{
			holder = (PakHolder) convertView.getTag();
		}
		// Recycled rows must show the item of the current position
		holder.allNotificationListItem = allNotificationListItems.get(position);

		if (toolType == 4)
		{
			holder.fileNameTxt.setText(holder.allNotificationListItem.getResponse());
			holder.rowNumberTxt.setText("Row No. " + (position+1));
			
			// Import time minus create time. For example, create 1000 and import 1060 shows
			// "TimeDiff: 60 sec".
			holder.nisInstanceNoTxt.setText("TimeDiff: " + (holder.allNotificationListItem.getReceiveTimeOffset() - holder.allNotificationListItem.getReceiveTime()) + " sec");
			
			// Shows the import value first, then the create value.
			holder.scheduleTimeTxt.setText(holder.allNotificationListItem.getReceiveTimeOffset() + " - " + holder.allNotificationListItem.getReceiveTime());
			holder.pakDownloadNoTxtTxt.setText(holder.allNotificationListItem.getIsPushReceived() + "");
		}
		else
		{
			PushDataItem pushDataItem = allNotificationListItems.get(position);
			String pakInfoStr = String.format("PushInfoID: %-8d UserID: %-7d PushReceived: %-1d", pushDataItem.getPushInformationID(), pushDataItem.getUserID(), pushDataItem.getIsPushReceived());
			String pushDataStr = String.format("PakID: %-7d SessionDefID: %-7d PromptID: %-8d Response: %s", pushDataItem.getPakID(), pushDataItem.getSessionDefID(), pushDataItem.getPromptID(), pushDataItem.getResponse());
			String responseTimeStr = String.format("Res.T: [%-6d] %s", pushDataItem.getResponseTimeOffset(), Utils.timeStampToDateFormat(pushDataItem.getResponseTime()));
			String insertTimeStr = String.format("Ins.T: [%-6d] %s", pushDataItem.getReceiveTimeOffset(), Utils.timeStampToDateFormat(pushDataItem.getReceiveTime()));
			
			holder.fileNameTxt.setText(pakInfoStr);
			holder.rowNumberTxt.setText("Row No. " + (position+1));	
			holder.nisInstanceNoTxt.setText(pushDataStr);
			
			holder.scheduleTimeTxt.setText(responseTimeStr);
			holder.pakDownloadNoTxtTxt.setText(insertTimeStr);
		}
		
		
		

		// Set on every call, because a recycled row may carry the other colour: position 0 is
		// white, position 1 light grey.
		if (position % 2 == 0)
			convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
		else
			convertView.setBackgroundColor(Color.parseColor("#f4f4f4"));

		return convertView;
	}
	
	public void remove(SessionDefItem object)
	{
		allNotificationListItems.remove(object);
		notifyDataSetChanged();
	}
	
	public void removeSelection()
	{
		mSelectedItemsIds = new SparseBooleanArray();
		notifyDataSetChanged();
	}

	public void selectView(int position, boolean value)
	{
		// A false value deletes the key, so getSelectedCount counts only selected positions.
		if (value)
			mSelectedItemsIds.put(position, value);
		else
			mSelectedItemsIds.delete(position);

		notifyDataSetChanged();
	}

	public void toggleSelection(int position)
	{
		// An absent key reads as false, so the first toggle of a position selects it.
		selectView(position, !mSelectedItemsIds.get(position));
	}

	/**
	 * Caches one row's views and the record it currently shows.
	 */
	public static class PakHolder
	{
		public TextView fileNameTxt;
		public TextView nisInstanceNoTxt;
		public TextView scheduleTimeTxt;
		public TextView pakDownloadNoTxtTxt;
		public TextView rowNumberTxt;
		public PushDataItem allNotificationListItem;
	};
}
