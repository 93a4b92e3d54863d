/*
 * List adapter that shows each downloaded pak item's title as one text row and keeps a
 * position-keyed selection set beside the data. The list is the caller's own, not a copy, so
 * remove here also changes the caller's list. Rows are inflated once with a custom font and then
 * reused through a holder kept in the view tag.
 */
package com.alrozo.reallife_exp.view.devactivity;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrozo.reallife_exp.R;
import com.alrozo.reallife_exp.model.PakItem;
import com.alrozo.reallife_exp.model.SessionDefItem;

import java.util.ArrayList;
import java.util.List;

public class DownloadedPakAdapter extends BaseAdapter {

    private ArrayList<PakItem> pakItems = new ArrayList<>();
    private SparseBooleanArray mSelectedItemsIds;
    private Context context;
    public LayoutInflater mInflater;

    public DownloadedPakAdapter(Context context, ArrayList<PakItem> pakItems) {
        // Keeps the caller's list reference instead of the empty list from the field initializer.
        this.pakItems = pakItems;
        this.context = context;
        mSelectedItemsIds = new SparseBooleanArray();
        mInflater= (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return pakItems.size();
    }

    @Override
    public Object getItem(int i) {
        return pakItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns the row position as the id.
        return i;
    }


    public void remove(SessionDefItem object) {
        pakItems.remove(object);
        notifyDataSetChanged();
    }

    public List<PakItem> getQuesSetItem() {
        return pakItems;
    }

    public void toggleSelection(int position) {
        // A position never stored reads as false, so the first toggle selects it.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void removeSelection() {
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void selectView(int position, boolean value) {
        // Unselecting deletes the key, so getSelectedCount counts only the selected rows.
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PakHolder holder;
        // Inflates the row and loads the font from assets only for new rows; recycled rows reuse
        // the holder from the tag.
        if (view == null) {
            view = mInflater.inflate(R.layout.adapter_donwloaded_pak_list_item, null);
            holder = new PakHolder();
            holder.pakItem = pakItems.get(i);
            holder.fileNameTxt = (TextView) view.findViewById(R.id.pakTitleTxt);
            Typeface tf= Typeface.createFromAsset(context.getAssets(), "Roboto Slab light.ttf");
            holder.fileNameTxt.setTypeface(tf);

            view.setTag(holder);
        } else {
            holder = (PakHolder) view.getTag();
        }
        // The title is set on every call, so a recycled row shows the item at its new position.
        holder.fileNameTxt.setText(pakItems.get(i).getPakTitle());

        return view;
    }

    public static class PakHolder {
        public TextView fileNameTxt;
        public PakItem pakItem;
    }
}
