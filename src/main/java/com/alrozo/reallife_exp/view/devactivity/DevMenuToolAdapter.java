/*
 * List adapter that shows each developer menu tool's name as one text row and keeps a
 * position-keyed selection set beside the data. It keeps the caller's list itself rather than a
 * copy, so items the caller adds appear once notifyDataSetChanged runs. Rows are inflated once
 * with a custom font and then reused through a holder kept in the view tag.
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
import com.alrozo.reallife_exp.model.MenuToolItem;
import com.alrozo.reallife_exp.model.SessionDefItem;

import java.util.ArrayList;
import java.util.List;

public class DevMenuToolAdapter extends BaseAdapter {

    private ArrayList<MenuToolItem> menuToolItems = new ArrayList<>();
    private SparseBooleanArray mSelectedItemsIds;
    private Context context;
    public LayoutInflater mInflater;

    public DevMenuToolAdapter(Context context, ArrayList<MenuToolItem> menuToolItems) {
        // Keeps the caller's list reference, so the empty list from the field initializer is
        // discarded.
        this.menuToolItems = menuToolItems;
        this.context = context;
        mSelectedItemsIds = new SparseBooleanArray();
        mInflater= (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return menuToolItems.size();
    }

    @Override
    public Object getItem(int i) {
        return menuToolItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns the row position as the id.
        return i;
    }


    /**
     * Removes from the shared list, so the caller's list changes too.
     */
    public void remove(SessionDefItem object) {
        menuToolItems.remove(object);
        notifyDataSetChanged();
    }

    public List<MenuToolItem> getQuesSetItem() {
        return menuToolItems;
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
        // Only true entries are stored; unselecting deletes the key so getSelectedCount matches
        // the selected rows.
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
        // Inflates the row and loads the font from assets only for new rows; recycled rows get
        // just their text updated below.
        if (view == null) {
            view = mInflater.inflate(R.layout.adapter_dev_menu_tool_list_item, null);
            holder = new PakHolder();
            holder.menuToolItem = menuToolItems.get(i);
            holder.fileNameTxt = (TextView) view.findViewById(R.id.toolNameTxt);
            Typeface tf= Typeface.createFromAsset(context.getAssets(), "Roboto Slab light.ttf");
            holder.fileNameTxt.setTypeface(tf);

            view.setTag(holder);
        } else {
            holder = (PakHolder) view.getTag();
        }
        holder.fileNameTxt.setText(menuToolItems.get(i).getToolName());

        return view;
    }

    public static class PakHolder {
        public TextView fileNameTxt;
        public MenuToolItem menuToolItem;
    }
}
