/*
 * Lists SessionDefItem entries as single-line rows showing each session's name. getView inflates a
 * row only when no recycled view is offered, and at that point loads the light font and sets the
 * alignment from isRTL. It keeps the row's views in a PakHolder tag, and every bind sets the name
 * and a striped background. Multi-select positions live in a SparseBooleanArray changed through
 * selectView, toggleSelection and removeSelection, each redrawing the list.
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
import com.alrozo.reallife_exp.model.SessionDefItem;

import java.util.ArrayList;
import java.util.List;

public class SessionLlistAdapter extends BaseAdapter {
    public LayoutInflater mInflater;
    private Context context;
    private ArrayList<SessionDefItem> sessionDefItems;
    private SparseBooleanArray mSelectedItemsIds;
    /**
     * 1 aligns names right; any other value aligns them left.
     */
    private int isRTL;

    public SessionLlistAdapter(Context context,
                               ArrayList<SessionDefItem> sessionDefItems,int isRTL) {
        this.context = context;
        this.sessionDefItems = sessionDefItems;
        this.isRTL=isRTL;
        mSelectedItemsIds = new SparseBooleanArray();
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return sessionDefItems.size();
    }

    @Override
    public Object getItem(int position) {
        return sessionDefItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<SessionDefItem> getQuesSetItem() {
        return sessionDefItems;
    }

    /*
     * Get number of items selected
     */
    public int getSelectedCount() {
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
            v = mInflater.inflate(R.layout.adapter_session_list_item, null);
            holder = new PakHolder();
            holder.sessionDefItem = sessionDefItems.get(position);
            holder.fileNameTxt = (TextView) v.findViewById(R.id.sessionTitleTxt);

            Typeface font = Typeface.createFromAsset(context.getAssets(), "Roboto Slab light.ttf");
            holder.fileNameTxt.setTypeface(font);

            // Set only on new views; isRTL does not change after construction, so recycled rows
            // already carry the right gravity.
            if(isRTL==1)
                holder.fileNameTxt.setGravity(Gravity.RIGHT);
            else
                holder.fileNameTxt.setGravity(Gravity.LEFT);

            v.setTag(holder);
        } else {
            holder = (PakHolder) v.getTag();
        }
        holder.fileNameTxt.setText(sessionDefItems.get(position).getSessDefName());

        // Even positions are white and odd ones grey, e.g. the first row white, the second grey.
        if (position % 2 == 0)
            v.setBackgroundColor(Color.parseColor("#FFFFFF"));
        else
            v.setBackgroundColor(Color.parseColor("#f4f4f4"));


        return v;
    }

    public void remove(SessionDefItem paksetItem) {
        // Removes the first equal element from the caller's own list, so anyone else holding that
        // list sees the change.
        sessionDefItems.remove(paksetItem);
        notifyDataSetChanged();
    }

    /*
     * Remove selection after unchecked
     */
    public void removeSelection() {
        // A new array instead of clear(), so an array fetched earlier through getSelectedIds keeps
        // its old entries.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /*
     * Method to check selected items
     */
    public void selectView(int position, boolean value) {
        // Deselecting deletes the key instead of storing false, so getSelectedCount counts only
        // selected rows.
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
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public static class PakHolder {
        public SessionDefItem sessionDefItem;
        public TextView fileNameTxt;
    }
}
