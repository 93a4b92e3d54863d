/*
 * Backs a list view of expired notifications, one row per item saying when it was received and
 * when it expired, with the pak title in bold. For each row, getView formats the item's schedule
 * time, given in seconds. It then derives an expiry time from the next session's schedule time,
 * corrected for GMT and daylight-saving offset changes, the response window and the session end
 * date, using Utils for the current time and offsets. Rows are recycled through a PakHolder tag
 * and get alternating backgrounds. A SparseBooleanArray of selected positions is kept by
 * toggleSelection, selectView and removeSelection, each of which calls notifyDataSetChanged, and
 * callers read it through getSelectedCount and getSelectedIds.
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
import com.alrozo.reallife_exp.model.ExpiredNotification;
import com.alrozo.reallife_exp.model.FireNotifItem;
import com.alrozo.reallife_exp.utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ExpiredNotificationListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ExpiredNotification> expiredNotifications;
    private List<ExpiredNotification> expiredNotifications2;

    /**
     * Keys are row positions and only selected ones are stored, each with true, so size() equals
     * the selection count.
     */
    private SparseBooleanArray mSelectedItemsIds;


    public LayoutInflater mInflater;

    public ExpiredNotificationListAdapter(Context context, ArrayList<ExpiredNotification> expiredNotifications) {
        this.context = context;
        this.expiredNotifications = expiredNotifications;
        // A separate list holding the elements as they were at construction; removals from
        // expiredNotifications do not reach it.
        expiredNotifications2 = new ArrayList<ExpiredNotification>();
        expiredNotifications2.addAll(expiredNotifications);
        mSelectedItemsIds = new SparseBooleanArray();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return expiredNotifications.size();
    }

    @Override
    public Object getItem(int position) {
        return expiredNotifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class PakHolder {
        public ExpiredNotification expiredNotifItem;
        public TextView sessionDefName;
    }

    public List<ExpiredNotification> getQuesSetItem() {
        return expiredNotifications;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final View rowView;
        PakHolder holder;
        if (convertView == null) {

            rowView = mInflater.inflate(R.layout.adapter_notif_listview_item, null);
            holder = new PakHolder();

            holder.expiredNotifItem = expiredNotifications.get(position);
            holder.sessionDefName = (TextView) rowView.findViewById(R.id.sessionName);

            Typeface tf = Typeface.createFromAsset(context.getAssets(), "Roboto Slab regular.ttf");
            holder.sessionDefName.setTypeface(tf);

            // Hidden once at inflation; a recycled row keeps it hidden.
            View imageView = rowView.findViewById(R.id.imageView1);
            imageView.setVisibility(View.GONE);

            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (PakHolder) rowView.getTag();
        }

        //scheduleTime
        int scheduleTime = expiredNotifications.get(position).getScheduleTime();
        // A 12-hour clock with an AM/PM marker, in the default locale and time zone.
        DateFormat formatter = new SimpleDateFormat("MMM dd, yyyy, hh:mm a");
        Calendar calendar = Calendar.getInstance();
        // Multiplying by 1000L turns the seconds into long milliseconds; an int product would
        // overflow for any current timestamp.
        calendar.setTimeInMillis(scheduleTime * 1000L);
        String notifReceivedTimeStr = formatter.format(calendar.getTime());

        int curUTCTime = Utils.getCurrentTimestamp();
        //current gmt offset
        int gmtTime = Utils.getGMTTime();
        //current dst offset
        int dstCurTime = Utils.getTimeDSTOffsetInSec(Utils.getCurrentTimestamp());
        expiredNotifications.get(position).getPakEndDate();
        int prevSessionEndDate = expiredNotifications.get(position).getSessionEndDate();
        int responseWindow = expiredNotifications.get(position).getNotifResponseWin();
        int sessionExpiryTime = 0;
        //calculate next session schedule time
        int nextSessScheTime = expiredNotifications.get(position).getNextScheduleTime();

        // A next session exists, so its time is shifted in two steps: first by the GMT offset
        // difference, then by the daylight-saving difference.
        if (nextSessScheTime != 0) {
            //next day light
            int nextDSTTime = expiredNotifications.get(position).getNextDayLightOffset();
            //match with next gmt offset
            int nextGMTtime = expiredNotifications.get(position).getNextGMTOffset();
            if (nextGMTtime != gmtTime) {
                // For example, nextGMTtime 3600 against gmtTime 0 moves the next session 3600
                // seconds later.
                nextSessScheTime = nextSessScheTime + nextGMTtime - gmtTime;
            }

            //match with present day light offset
            int nextSessScheDSTTime = Utils.getTimeDSTOffsetInSec(nextSessScheTime);
            if (nextSessScheDSTTime != dstCurTime) {
                // Swaps the next session's saved daylight offset for the current one: with
                // dstCurTime 3600 and nextDSTTime 0, time T becomes T + 3600.
                nextSessScheTime = dstCurTime - nextDSTTime + nextSessScheTime;
            }
        } else if (responseWindow != 0) {
            // The response window is in minutes, so a window of 30 gives an expiry 1800 seconds
            // after scheduleTime; this is reached only when there is no next session.
            sessionExpiryTime = scheduleTime + (responseWindow * 60);
        }

        int expirationTime = 0;
        // With both present, the earlier one wins: schedule 1000 and window 10 give 1600, and a
        // next session at 1500 makes the expiry 1500.
        if (nextSessScheTime != 0 && responseWindow != 0) {
            int notificationExpireTime = scheduleTime + (responseWindow * 60);
            expirationTime = nextSessScheTime < notificationExpireTime ? nextSessScheTime : notificationExpireTime;
        } else if (nextSessScheTime != 0) {
            expirationTime = nextSessScheTime;
        } else {
            // An end date of 0 (unset) or one still in the future falls back to the
            // response-window expiry, which stays 0 when there is no window; an end date already
            // past is used as is.
            if (prevSessionEndDate == 0 || prevSessionEndDate >= curUTCTime) {
                expirationTime = sessionExpiryTime;
            } else {
                expirationTime = prevSessionEndDate;
            }
        }

        // An expiration time of 0 means none could be derived, so the row shows "Invalid".
        String sessionExpiredDate = "Invalid";
        if (expirationTime != 0) {
            calendar.setTimeInMillis(expirationTime * 1000L);
            sessionExpiredDate = formatter.format(calendar.getTime());
        }

        // Built as HTML so that Html.fromHtml renders the pak title in bold.
        String html = "Received " + notifReceivedTimeStr
                + "; Expired " + sessionExpiredDate + ". " + expiredNotifications.get(position).getSessDefName()
                + " from <b>" + expiredNotifications.get(position).getPakTitle() + "</b>.";

        holder.sessionDefName.setText(Html.fromHtml(html));
        // Even positions get light grey and odd ones white; this is set on every call because rows
        // are recycled.
        rowView.setBackgroundColor(Color.parseColor(position % 2 == 0 ? "#f4f4f4" : "#FFFFFF"));

        return rowView;
    }


    public void toggleSelection(int position) {
        // SparseBooleanArray.get returns false for a missing key, so toggling an unselected
        // position selects it.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    //Remove selection after unchecked
    public void removeSelection() {
        // Replaces the map rather than clearing it, so any reference taken earlier from
        // getSelectedIds keeps the old selection.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    //Item checked on selection
    public void selectView(int position, boolean value) {
        // False deletes the key instead of storing it, which keeps size() equal to the number
        // selected.
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    //Get number of selected selection
    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        // Returns the live map, not a copy.
        return mSelectedItemsIds;
    }

    //Remove item
    public void remove(FireNotifItem object) {
        // List.remove(Object) drops the first equal element or changes nothing; the view is
        // redrawn either way.
        expiredNotifications.remove(object);
        notifyDataSetChanged();
    }

}
