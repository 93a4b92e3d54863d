/*
 * Shows a list of strings as rows of one text view each, using a font loaded when a row is first
 * inflated and reusing the view lookup afterwards through a Holder tag.
 */
package com.alrozo.reallife_exp.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrozo.reallife_exp.R;

import java.util.ArrayList;

public class SettingListviewAdapter extends BaseAdapter {
    public LayoutInflater mInflater;
    /**
     * Overwritten by every getView call, so it holds the position drawn most recently, not any
     * position the user chose.
     */
    public int position;
    private Context context;
    private ArrayList<String> name;

    public SettingListviewAdapter(Context context, ArrayList<String> name) {
        this.context = context;
        this.name = name;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return name.size();
    }

    @Override
    public Object getItem(int i) {
        return name.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int pos, View v, ViewGroup viewGroup) {
        position = pos;
        Holder holder;

        if (v == null) {
            v = mInflater
                    .inflate(R.layout.adapter_setting_page_item, null);

            holder = new Holder();

            // The font is applied only to new views; recycled views keep it, and each bind just
            // replaces the text with the string at pos.
            holder.txtView = (TextView) v.findViewById(R.id.sample_name);
            Typeface font = Typeface.createFromAsset(context.getAssets(), "Roboto Slab regular.ttf");
            holder.txtView.setTypeface(font);

            v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();
        }

        holder.txtView.setText(name.get(pos));


        return v;
    }

    public static class Holder {
        public TextView txtView;
    }
}
