/*
 * Binds NavDrawerItem entries to a RecyclerView drawer, one drawer_list_item row per item with no
 * header row. onCreateViewHolder inflates the layout, and MyViewHolder looks up the title, icon
 * and counter once and records the title's starting text size. onBindViewHolder then restyles
 * those views for each position. Holders are reused, so every property it changes must be set
 * again on every bind. delete removes one item and signals just that removal, while selectItem
 * stores a position and redraws everything.
 */
package com.alrozo.reallife_exp.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.reallife_exp.R;
import com.alrozo.reallife_exp.model.NavDrawerItem;

import java.util.Collections;
import java.util.List;

public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.MyViewHolder> {
    /**
     * A raw List, so each read is cast to NavDrawerItem; the constructor swaps the empty default
     * for the caller's list, which delete then changes in place.
     */
    public List navDrawerItems = Collections.emptyList();
    public Typeface rSRFont = null;
    public Typeface regfont = null;
    public Typeface font = null;
    private Context context;
    private LayoutInflater inflater;
    private int selectedItem;

    public NavigationDrawerAdapter(Context context, List<NavDrawerItem> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.navDrawerItems = data;
        if (this.rSRFont == null) {
            this.rSRFont = Typeface.createFromAsset(context.getAssets(), "Roboto Slab regular.ttf");
            this.regfont = Typeface.createFromAsset(context.getAssets(), "Roboto Slab regular.ttf");
            this.font = Typeface.createFromAsset(context.getAssets(), "Roboto-Slab-light.ttf");
        }
    }

    public void delete(int position) {
        // The int argument selects the by-index overload; a position outside 0 to size-1 throws
        // before notifyItemRemoved runs.
        navDrawerItems.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return navDrawerItems.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        NavDrawerItem current = (NavDrawerItem) navDrawerItems.get(position);

        TextView txtCount = holder.txtCount;
        txtCount.setTextColor(Color.parseColor("#ffffff"));
        txtCount.setTextSize(14);
        txtCount.setTypeface(rSRFont);


        TextView txtTitle = holder.txtTitle;
        // Restores the size captured when the holder was built, since a holder that last showed
        // position 1 still carries its 16sp title.
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultTitleSize);
        if (position == 0) {
            txtTitle.setTypeface(regfont);
        } else {
            txtTitle.setTypeface(font);
            if (position == 1) {
                holder.txtTitle.setTextSize(16);
            }
        }

        holder.imgIcon.setImageResource(((NavDrawerItem) navDrawerItems.get(position)).getIcon());

        holder.txtTitle.setText(((NavDrawerItem) navDrawerItems.get(position)).getTitle());

        if (((NavDrawerItem) navDrawerItems.get(position)).getCounterVisibility()) {
            holder.txtCount.setVisibility(View.VISIBLE);


            holder.txtCount.setText(((NavDrawerItem) navDrawerItems.get(position)).getCount());
        } else {
            // hide the counter view
            holder.txtCount.setVisibility(View.INVISIBLE);
        }


        // Rows are light grey at positions 0, 2, 4 and so on, and white at odd positions.
        if (position % 2 == 0)
            holder.convertView.setBackgroundColor(Color.parseColor("#f4f4f4"));
        else
            holder.convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the view to parent itself.
        View view = inflater.inflate(R.layout.drawer_list_item, parent, false);

        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    public void selectItem(int position) {
        selectedItem = position;
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View convertView;
        public TextView txtTitle;
        public ImageView imgIcon;
        public TextView txtCount;
        public float defaultTitleSize;

        public MyViewHolder(View itemView) {
            super(itemView);
            convertView = itemView;

            txtTitle = (TextView) convertView.findViewById(R.id.title);
            // getTextSize reports pixels, which matches the COMPLEX_UNIT_PX unit used when
            // onBindViewHolder restores it.
            defaultTitleSize = txtTitle.getTextSize();
            imgIcon = (ImageView) convertView.findViewById(R.id.icon);
            txtCount = (TextView) convertView.findViewById(R.id.counter);
        }
    }

}
