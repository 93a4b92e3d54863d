/*
 * Feeds a ListView navigation drawer in which row 0 is a header and every later row shows one
 * NavDrawerItem, so items sit one row below their index. getView picks the row kind by position.
 * getItemViewType and getViewTypeCount keep recycled header views and item views apart. Each item
 * row gets an icon, a title whose font and size depend on its index, an optional white counter and
 * a striped background. selectItem and setNotificationView change state and then call
 * notifyDataSetChanged so the visible rows are rebuilt.
 */
package com.alrozo.reallife_exp.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrozo.reallife_exp.R;
import com.alrozo.reallife_exp.model.NavDrawerItem;

import java.util.ArrayList;

public class NavDrawerListAdapter extends BaseAdapter {
    /**
     * Loaded once in the constructor and shared by every row: rSRFont styles the counter, regfont
     * the first item's title, and font all other titles.
     */
    public Typeface rSRFont = null;
    public Typeface regfont = null;
    public Typeface font = null;
    private Context context;
    private ArrayList<NavDrawerItem> navDrawerItems;
    public LayoutInflater mInflater;
    private int selectedItem;

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (this.rSRFont == null) {
            this.rSRFont = Typeface.createFromAsset(context.getAssets(), "Roboto Slab regular.ttf");
            this.regfont = Typeface.createFromAsset(context.getAssets(), "Roboto Slab regular.ttf");
            this.font = Typeface.createFromAsset(context.getAssets(), "Roboto-Slab-light.ttf");
        }
    }

    @Override
    public int getCount() {
        // The extra row is the header at position 0, so an empty item list still reports a count
        // of 1.
        return navDrawerItems.size() + 1;
    }

    public View getHeaderMenu(View v, ViewGroup parent) {
        // A recycled header view is returned untouched; a new one is inflated with parent for
        // layout params but not attached, since the list adds it.
        if (v == null)
            v = mInflater.inflate(R.layout.nav_drawer_menu_item, parent, false);

        return v;
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    public View getListItem(int position, View v, ViewGroup parent) {
        // position 0 is the header, so list items start one position later
        int pos = position - 1;
        NavDrawerItem navDrawerItem = navDrawerItems.get(pos);
        TextView txtCount;
        if (v == null)
            v = mInflater.inflate(R.layout.drawer_list_item, null);

        ImageView imgIcon;
        imgIcon = (ImageView) v
                .findViewById(R.id.icon);
        TextView txtTitle;
        txtTitle = (TextView) v.findViewById(R.id.title);
        // The tag keeps the title's first-seen size in pixels, and it is restored on each bind, so
        // a view that showed item 1 at 16sp gets its normal size back when reused.
        if (txtTitle.getTag() == null)
            txtTitle.setTag(txtTitle.getTextSize());
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) txtTitle.getTag());
        txtCount = (TextView) v.findViewById(R.id.counter);
        txtCount.setTextColor(Color.parseColor("#ffffff"));
        txtCount.setTextSize(14);
        txtCount.setTypeface(rSRFont);
        if (pos == 0) {
            txtTitle.setTypeface(regfont);
        } else {
            txtTitle.setTypeface(font);
            // Only item 1, at row 2, gets a fixed 16sp title; setTextSize(float) measures in sp.
            if (pos == 1) {
                txtTitle.setTextSize(16);
            }
        }
        imgIcon
                .setImageResource(navDrawerItems.get(pos).getIcon());
        txtTitle.setText(navDrawerItems.get(pos).getTitle());
        // displaying count
        // check whether it set visible or not
        if (navDrawerItems.get(pos).getCounterVisibility()) {
            txtCount.setVisibility(View.VISIBLE);
            txtCount.setText(navDrawerItems.get(pos).getCount());
        } else {
            // hide the counter view
            txtCount.setVisibility(View.INVISIBLE);
        }


        // Stripes follow the item index, not the row, so item 0 at row 1 is light grey and item 1
        // is white.
        if (pos % 2 == 0)
            v.setBackgroundColor(Color.parseColor("#f4f4f4"));
        else
            v.setBackgroundColor(Color.parseColor("#FFFFFF"));

        return v;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        View view = null;
        if (position == 0)
            view = getHeaderMenu(v, parent);
        else
            view = getListItem(position, v, parent);

        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public void selectItem(int position) {
        selectedItem = position;
        notifyDataSetChanged();
    }

    /**
     * Shows or hides the counter of the third drawer item
     */
    public void setNotificationView(boolean visible) {
        // Index 2 is the third item, shown at row 3; a list with fewer than three items makes get
        // throw IndexOutOfBoundsException.
        navDrawerItems.get(2).setCounterVisibility(visible);
        notifyDataSetChanged();
    }

}
