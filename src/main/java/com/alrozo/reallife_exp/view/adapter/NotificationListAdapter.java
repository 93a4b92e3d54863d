/*
 * Shows FireNotifItem entries as one formatted text row each, built from the item's schedule time,
 * session name and pak title. getView reuses convertView through a PakHolder kept as the view's
 * tag, so the view lookup and font load happen only when a row is first inflated. A
 * SparseBooleanArray tracks chosen positions for multi-select. selectView adds or drops a
 * position, toggleSelection flips one, and removeSelection clears them all, each followed by
 * notifyDataSetChanged. remove deletes an item from the list passed to the constructor and
 * refreshes the rows.
 */
package com.alrozo.reallife_exp.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrozo.reallife_exp.R;
import com.alrozo.reallife_exp.model.FireNotifItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NotificationListAdapter extends BaseAdapter {
    public LayoutInflater mInflater;
    private Context context;
    private ArrayList<FireNotifItem> fireNotiffItems;
    private List<FireNotifItem> fireNotiffItems2;
    private SparseBooleanArray mSelectedItemsIds;

    public NotificationListAdapter(Context context,
                                   ArrayList<FireNotifItem> quesSetList) {
        this.context = context;
        this.fireNotiffItems = quesSetList;
        this.fireNotiffItems2 = new ArrayList<FireNotifItem>();
        this.fireNotiffItems2.addAll(quesSetList);
        mSelectedItemsIds = new SparseBooleanArray();
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return fireNotiffItems.size();
    }

    @Override
    public Object getItem(int position) {
        return fireNotiffItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<FireNotifItem> getQuesSetItem() {
        return fireNotiffItems;
    }

    /*
     * Get number of items selected
     */
    public int getSelectedCount() {
        // selectView deletes a key instead of storing false, so size() equals the number of
        // selected rows.
        return mSelectedItemsIds.size();
    }

    /**
     * Get array where selected items are saved
     */
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        PakHolder holder;

        if (v == null) {
            v = mInflater.inflate(R.layout.adapter_notif_listview_item, null);
            holder = new PakHolder();
            holder.fireNotifItem = fireNotiffItems.get(position);
            holder.sessionDefName = (TextView) v.findViewById(R.id.sessionName);

            Typeface font = Typeface.createFromAsset(context.getAssets(), "Roboto Slab regular.ttf");
            holder.sessionDefName.setTypeface(font);


            v.setTag(holder);
        } else {
            holder = (PakHolder) v.getTag();
        }
        // The schedule time is taken as seconds and scaled to milliseconds, e.g. 1,500 becomes
        // 1,500,000; the 1000L literal makes the product a long.
        long schedule_time=fireNotiffItems.get(position).getScheduleTime()*1000L;
        DateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy hh:mm a");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(schedule_time);
        // fromHtml parses the string so the pak title inside the b tags shows in bold; the date is
        // formatted in the formatter's default time zone.
        holder.sessionDefName.setText(Html.fromHtml("Received: "+dateFormat.format(cal.getTime())+". Respond to "+fireNotiffItems.get(position).getSessDefName()+" from <b>"+fireNotiffItems.get(position).getPakTitle()+"</b>."));

        if (position % 2 == 0)
            v.setBackgroundColor(Color.parseColor("#f4f4f4"));
        else
            v.setBackgroundColor(Color.parseColor("#FFFFFF"));



        return v;
    }

    public void remove(FireNotifItem paksetItem) {
        fireNotiffItems.remove(paksetItem);
        notifyDataSetChanged();
    }

    /*
     * Remove selection after unchecked
     */
    public void removeSelection() {
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /*
     * Method to check selected items
     */
    public void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    /*
     * Method to toggle the selection of a list item
     */
    public void toggleSelection(int position) {
        // get returns false for a position never stored, so the first toggle selects it and the
        // second deletes it again.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public static class PakHolder {
        public FireNotifItem fireNotifItem;
        public TextView sessionDefName;
    }
}
