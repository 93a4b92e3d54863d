/*
 * Backs a list view whose rows each pair an anonymous user ID with a pak title, taken from the
 * list passed to the constructor. The adapter keeps a reference to that list rather than a copy,
 * so getQuesSetItem and remove work on the caller's own list. remove calls notifyDataSetChanged
 * afterwards so the view redraws. getView stores a PakHolder as each row's tag, so inflation, view
 * lookups and font loading happen only for new rows, while the text is set on every call.
 */
package com.alrozo.reallife_exp.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrozo.reallife_exp.R;
import com.alrozo.reallife_exp.view.userview.AnonymousUserIDActivity.AnonymousUserIDForPakItem;

import java.util.ArrayList;
import java.util.List;

public class AnonymousUserIDListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<AnonymousUserIDForPakItem> anonymousUserIDForPakItems;

    public LayoutInflater mInflater;

    public AnonymousUserIDListAdapter(Context context, ArrayList<AnonymousUserIDForPakItem> anonymousUserIDForPakItems) {
        this.context = context;
        this.anonymousUserIDForPakItems = anonymousUserIDForPakItems;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return anonymousUserIDForPakItems.size();
    }

    @Override
    public Object getItem(int position) {
        return anonymousUserIDForPakItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so an item's ID shifts whenever remove takes out an
        // earlier item.
        return position;
    }

    public static class PakHolder {
        public AnonymousUserIDForPakItem anonymousUserIDForPakItem;
        public TextView userIDTxt, pakIDTxt;
    }

    public List<AnonymousUserIDForPakItem> getQuesSetItem() {
        return anonymousUserIDForPakItems;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final View rowView;

        PakHolder holder;
        if (convertView == null) {

            rowView = mInflater.inflate(R.layout.adapter_anonymous_user_id_listview_item, null);
            holder = new PakHolder();

            // Set only when a row is first inflated; a recycled row keeps the item it was built
            // for, so the text below reads from the list by position instead.
            holder.anonymousUserIDForPakItem = anonymousUserIDForPakItems.get(position);

            holder.userIDTxt = (TextView) rowView.findViewById(R.id.user_id_txt);
            holder.pakIDTxt = (TextView) rowView.findViewById(R.id.pak_txt);

            // The font is loaded from assets once per inflated row; recycled rows keep the
            // typeface already applied.
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "Roboto Slab regular.ttf");
            holder.userIDTxt.setTypeface(tf);
            holder.pakIDTxt.setTypeface(tf);


            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (PakHolder) rowView.getTag();
        }

        // Set on both paths so a recycled row shows the item at its new position, for example
        // "Anonymous User ID : " followed by that item's ID.
        holder.userIDTxt.setText("Anonymous User ID : " + anonymousUserIDForPakItems.get(position).getAnonymousUserID());
        holder.pakIDTxt.setText(anonymousUserIDForPakItems.get(position).getPakTitle());

        return rowView;
    }

    //Remove item
    public void remove(AnonymousUserIDForPakItem object) {
        // List.remove(Object) drops the first equal element or leaves the list as it is; the view
        // is redrawn either way.
        anonymousUserIDForPakItems.remove(object);
        notifyDataSetChanged();
    }

}
