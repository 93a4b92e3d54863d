/*
 * Lists SessResponseRateItem entries as rows holding a session name and a response figure,
 * formatted according to the sessionType given at construction. getView reuses rows through a
 * PakHolder tag and loads the light font only on inflation. On every bind it sets the name, its
 * alignment from isRTL, the figure and a striped background. Selection state lives in a
 * SparseBooleanArray changed by selectView, toggleSelection and removeSelection, each followed by
 * notifyDataSetChanged.
 */
package com.alrozo.reallife_exp.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrozo.reallife_exp.R;
import com.alrozo.reallife_exp.model.SessResponseRateItem;
import com.alrozo.reallife_exp.model.SessionDefItem;

import java.util.ArrayList;
import java.util.List;

public class SessResponseRateListAdapter extends BaseAdapter {
    public LayoutInflater mInflater;
    private Context context;
    private ArrayList<SessResponseRateItem> sessResponseRateItems;
    private SparseBooleanArray mSelectedItemsIds;
    /**
     * Compared with equals in getView, so it must not be null; it picks between a percentage and a
     * plain count.
     */
    private String sessionType;
    /**
     * 1 means right-to-left, which aligns names right; any other value aligns them left.
     */
    private int isRTL;

    public SessResponseRateListAdapter(Context context,
                                       ArrayList<SessResponseRateItem> sessResponseRateItems,String sessionType,int isRTL) {
        this.context = context;
        this.sessResponseRateItems = sessResponseRateItems;
        mSelectedItemsIds = new SparseBooleanArray();
        this.sessionType = sessionType;
        this.isRTL=isRTL;

        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return sessResponseRateItems.size();
    }

    @Override
    public Object getItem(int position) {
        return sessResponseRateItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<SessResponseRateItem> getQuesSetItem() {
        return sessResponseRateItems;
    }

    /*
     * Get number of items selected
     */
    public int getSelectedCount() {
        // Only selected positions are stored, because deselecting deletes the key instead of
        // storing false.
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
            v = mInflater.inflate(R.layout.adapter_ses_reponse_rate_list_item, null);
            holder = new PakHolder();
            holder.sessResponseItem = sessResponseRateItems.get(position);
            holder.sessionNameTxt = (TextView) v.findViewById(R.id.sessionTitleTxt);
            holder.sessResponseRateTxt = (TextView) v.findViewById(R.id.responseRateTxt);

            Typeface font = Typeface.createFromAsset(context.getAssets(), "Roboto Slab light.ttf");
            holder.sessionNameTxt.setTypeface(font);

            v.setTag(holder);
        } else {
            holder = (PakHolder) v.getTag();
        }
        holder.sessionNameTxt.setText(sessResponseRateItems.get(position).getSessDefName());

        if(isRTL==1)
            holder.sessionNameTxt.setGravity(Gravity.RIGHT);
        else
            holder.sessionNameTxt.setGravity(Gravity.LEFT);


        // Notif-Init shows the count with a percent sign, e.g. 75 becomes "75%", and User-Init
        // shows the bare number; any other type leaves the text the row already held.
        if(sessionType.equals("Notif-Init")){
            holder.sessResponseRateTxt.setText(""+sessResponseRateItems.get(position).getCountNISInfoID()+"%");
        }else if(sessionType.equals("User-Init")){
            holder.sessResponseRateTxt.setText(""+sessResponseRateItems.get(position).getCountNISInfoID());
        }

        // Stripes start white at even positions and grey at odd ones.
        if (position % 2 == 0)
            v.setBackgroundColor(Color.parseColor("#FFFFFF"));
        else
            v.setBackgroundColor(Color.parseColor("#f4f4f4"));


        return v;
    }

    public void remove(SessionDefItem paksetItem) {
        sessResponseRateItems.remove(paksetItem);
        notifyDataSetChanged();
    }

    /*
     * Remove selection after unchecked
     */
    public void removeSelection() {
        // A new array instead of clear(), so an array returned earlier by getSelectedIds keeps its
        // old contents.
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
        // An unselected position reads as false, so toggling selects it.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public static class PakHolder {
        public SessResponseRateItem sessResponseItem;
        public TextView sessionNameTxt;
        public TextView sessResponseRateTxt;
    }
}
