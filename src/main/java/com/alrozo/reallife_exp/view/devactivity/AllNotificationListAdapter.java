/*
 * Backs a list view of notification schedule entries with a text filter that ranks its matches.
 * The constructor copies the given items into two lists, a fixed snapshot and the displayed list.
 * filter rebuilds the displayed list from the snapshot, and getCount, getItem and getView all read
 * the displayed list. Ranking wraps each match in a CompareObject that holds the first match
 * index, every match index and the gap to the second match, then sorts them with myComparator2. A
 * position-keyed selection set is kept beside the data, and each change to it calls
 * notifyDataSetChanged.
 */
package com.alrozo.reallife_exp.view.devactivity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrozo.reallife_exp.R;
import com.alrozo.reallife_exp.model.SessionDefItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class AllNotificationListAdapter extends BaseAdapter {

    /**
     * Rows currently shown; replaced on every filter call and shrunk by remove.
     */
    private ArrayList<AllNotificationListActivity.AllNotificationListItem> allNotificationListItems = new ArrayList<>();
    /**
     * Unfiltered snapshot taken in the constructor. filter always starts from it, so an item taken
     * out with remove comes back on the next filter call.
     */
    private ArrayList<AllNotificationListActivity.AllNotificationListItem> allNotificationListItems2 = new ArrayList<>();

    /**
     * Holds the CompareObject wrappers from the last non-empty filter; cleared at the start of
     * each call.
     */
    public ArrayList SuggestionListAfterFilter = new ArrayList();

    /**
     * Selected row positions. Only true entries are stored, so its size is the number of selected
     * rows.
     */
    private SparseBooleanArray mSelectedItemsIds;
    private Context context;
    public LayoutInflater mInflater;
    /**
     * Chooses which detail lines getView fills: 0, 1 or 2.
     */
    public int toolType;
    public AllNotificationListAdapter(Context context, ArrayList<AllNotificationListActivity.AllNotificationListItem> allNotificationListItems, int toolTyp) {
        this.context = context;
        this.allNotificationListItems.addAll(allNotificationListItems);
        // Copies from the local list rather than the argument, so both lists share the same item
        // references but are separate lists that later changes to the caller's list do not reach.
        this.allNotificationListItems2.addAll(this.allNotificationListItems);
        mSelectedItemsIds = new SparseBooleanArray();
        this.toolType = toolTyp;
        mInflater= (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    // Filters by session name and orders matches by position, count and spacing of the query
    public void filter(String charText)
    {
        SuggestionListAfterFilter.clear();
        // Lower-cases the query with the default locale; session names are lowered the same way
        // below, so matching ignores case.
        charText = charText.toLowerCase(Locale.getDefault());

        allNotificationListItems.clear();
        // An empty query restores every item in its original order, with no ranking.
        if (charText.length() == 0)
        {
           allNotificationListItems.addAll(allNotificationListItems2);

        }
        else
        {
            for (AllNotificationListActivity.AllNotificationListItem cs : allNotificationListItems2)
            {
                String name = cs.getSessionName().toLowerCase(Locale.getDefault()).toLowerCase();
                if (name.contains(charText))
                {

                    int posToInsert = name.indexOf(charText);
                    // Gap from the first match to the next one, searched from one past the first
                    // so overlapping matches count; for "ab" in "xabyab" the matches are at 1 and
                    // 4, giving 3.
                    int sub_distance = name.indexOf(charText, posToInsert+1);
                    if(sub_distance != -1)
                    {
                        sub_distance = sub_distance - posToInsert;
                    }
                    else {
                        // No second match, so 1000 stands in as a large gap. Distance is only
                        // compared between items with equal match counts, so a single-match item
                        // only meets another single-match item there and the two tie.
                        sub_distance = 1000;
                    }
                    ArrayList<Integer> occurancesArrayList = new ArrayList<>();

                    int lastIndex = -1;

                    // Collects every match index, overlapping ones included: "aa" in "aaa" yields
                    // 0 and 1.
                    do {
                        lastIndex = name.indexOf(charText,lastIndex + 1);

                        if(lastIndex != -1){
                            occurancesArrayList.add(lastIndex);
                        }
                    }while(lastIndex != -1);

                    CompareObject sc = new CompareObject(cs, posToInsert, occurancesArrayList, sub_distance);
                    SuggestionListAfterFilter.add(sc);
                }
            }
            // Orders by earliest match, then more matches, then a smaller gap, then name. With the
            // query "ab", "abxab" (position 0, 2 matches) comes before "abc" (position 0, 1
            // match), and both come before "xab" (position 1).
            Collections.sort(SuggestionListAfterFilter, CompareObject.myComparator2);
            for(Iterator<CompareObject> iterator = SuggestionListAfterFilter.iterator(); iterator.hasNext(); )
            {
                CompareObject cObj = iterator.next();
                allNotificationListItems.add(cObj.getAllNotificationListItem());
            }
        }


        // Makes the list view re-read getCount and getView after the displayed list was rebuilt.
        notifyDataSetChanged();
    }

    /**
     * Sort key for one matching item: its first match index, all match indices and the gap between
     * the first two matches.
     */
    public static class CompareObject {

        private AllNotificationListActivity.AllNotificationListItem allNotificationListItem;
        private int sub_pos;
        private int sub_distance;

        public AllNotificationListActivity.AllNotificationListItem getAllNotificationListItem() {
            return allNotificationListItem;
        }

        public int getSub_distance() {
            return sub_distance;
        }

        public ArrayList<Integer> getSub_occurance() {
            return sub_occurance;
        }

        public int getSub_pos() {
            return sub_pos;
        }

        private ArrayList<Integer> sub_occurance;


        public void setAllNotificationListItem(AllNotificationListActivity.AllNotificationListItem allNotificationListItem) {
            this.allNotificationListItem = allNotificationListItem;
        }

        public void setSub_distance(int sub_distance) {
            this.sub_distance = sub_distance;
        }

        public void setSub_occurance(ArrayList<Integer> sub_occurance) {
            this.sub_occurance = sub_occurance;
        }

        public void setSub_pos(int sub_pos) {
            this.sub_pos = sub_pos;
        }

        /**
         * Shared comparator used by filter. Ties fall through in order: position ascending, match
         * count descending, gap ascending, then the English-lowercased name. The numeric steps
         * subtract string indices or the 1000 gap.
         */
        public  static Comparator<CompareObject> myComparator2 = new Comparator<CompareObject>() {
            @Override
            public int compare(CompareObject s1, CompareObject s2) {
                String prodName1 = s1.getAllNotificationListItem().getSessionName().toLowerCase(Locale.ENGLISH);
                String prodName2 = s2.getAllNotificationListItem().getSessionName().toLowerCase(Locale.ENGLISH);

                int pos1 = s1.getSub_pos();
                int pos2 = s2.getSub_pos();

                int occu1 = s1.getSub_occurance().size();
                int occu2 = s2.getSub_occurance().size();

                int dist1 = s1.getSub_distance();
                int dist2 = s2.getSub_distance();

                if(pos1 == pos2 && occu1 == occu2 && dist1 == dist2)
                    return prodName1.compareTo(prodName2);
                else if(pos1 == pos2 && occu1 == occu2)
                    return dist1 - dist2;
                else if(pos1 == pos2)
                    return occu2 - occu1;
                else
                    return pos1 - pos2;
            }
        };

        public CompareObject(AllNotificationListActivity.AllNotificationListItem allNotificationListItem, int sub_pos, ArrayList<Integer> sub_occurance, int sub_distance) {
            this.allNotificationListItem = allNotificationListItem;
            this.sub_pos = sub_pos;
            this.sub_occurance = sub_occurance;
            this.sub_distance = sub_distance;
        }

        @Override
        public String toString() {
            return "CompareObject{" +
                    "pakitem=" + allNotificationListItem +
                    ", sub_pos=" + sub_pos +
                    ", sub_distance=" + sub_distance +
                    ", sub_occurance=" + sub_occurance +
                    '}';
        }
    }
    @Override
    public int getCount() {
        return allNotificationListItems.size();
    }

    public ArrayList<AllNotificationListActivity.AllNotificationListItem> getFilteredData(){
        return allNotificationListItems;
    }

    @Override
    public Object getItem(int i) {
        return allNotificationListItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns the row position as the id, so ids move when filtering reorders rows.
        return i;
    }


    public void remove(SessionDefItem object) {
        // Removes only from the displayed list; the snapshot keeps the item.
        allNotificationListItems.remove(object);
        notifyDataSetChanged();
    }

    public List<AllNotificationListActivity.AllNotificationListItem> getQuesSetItem() {
        return allNotificationListItems;
    }

    public void toggleSelection(int position) {
        // A position never stored reads as false, so the first toggle selects it.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void removeSelection() {
        // Clears the selection by replacing the array, so a reference obtained earlier from
        // getSelectedIds keeps the old contents.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void selectView(int position, boolean value) {
        // Unselecting deletes the key instead of storing false, which keeps the size equal to the
        // number of selected rows.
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
        // Child views and the typeface are set up only for newly inflated rows. Recycled rows
        // reuse the holder from their tag, so only the text and background below are reset per
        // position. The holder's item field is set only here and is not updated on reuse.
        if (view == null) {
            view = mInflater.inflate(R.layout.adapter_all_notification_list_item, null);
            holder = new PakHolder();
            holder.allNotificationListItem = allNotificationListItems.get(i);
            holder.fileNameTxt = (TextView) view.findViewById(R.id.pakTitleTxt);
            // Loads the font from assets once per inflated row.
            Typeface tf= Typeface.createFromAsset(context.getAssets(), "Roboto Slab light.ttf");
            holder.fileNameTxt.setTypeface(tf);

            holder.nisInstanceNoTxt = (TextView) view.findViewById(R.id.nisInstanceNoTxt);
            holder.nisInstanceNoTxt.setTypeface(tf);

            holder.scheduleTimeTxt = (TextView) view.findViewById(R.id.scheduleTimeTxt);
            holder.scheduleTimeTxt.setTypeface(tf);

            holder.pakDownloadNoTxtTxt = (TextView) view.findViewById(R.id.pakDownloadNoTxtTxt);
            holder.pakDownloadNoTxtTxt.setTypeface(tf);

            holder.rowNumberTxt = (TextView) view.findViewById(R.id.rowNumber);
            holder.rowNumberTxt.setTypeface(tf);

            view.setTag(holder);
        } else {
            holder = (PakHolder) view.getTag();
        }
        holder.fileNameTxt.setText(allNotificationListItems.get(i).getSessionName());
        // Row numbers are 1-based positions in the current filtered order.
        holder.rowNumberTxt.setText("Row No. "+(i+1));
        // toolType 0 shows the instance number, time and download number. Type 1 adds the reminder
        // instance and whether the reminder was tapped, and type 2 adds the reminder instance and
        // PakID. Any other value leaves these three fields as they were.
        if(this.toolType == 0)
        {
            holder.nisInstanceNoTxt.setText("NISInstance No: " + allNotificationListItems.get(i).getNisInstanceNo());
            holder.scheduleTimeTxt.setText( allNotificationListItems.get(i).getScheduleTimeInText());
            holder.pakDownloadNoTxtTxt.setText("Pak Download No: "+ allNotificationListItems.get(i).getDownloadNo());
        }
        else if(this.toolType == 1)
        {
            holder.nisInstanceNoTxt.setText("NISInstance No: " + allNotificationListItems.get(i).getNisInstanceNo()+"; ReminderInstance No: " + allNotificationListItems.get(i).getReminderInstanceNo());
            holder.scheduleTimeTxt.setText( allNotificationListItems.get(i).getScheduleTimeInText());

            // Any value other than 1 shows No.
            String isRespondedString = allNotificationListItems.get(i).getIsResponded() == 1 ? "Yes" : " No";
            holder.pakDownloadNoTxtTxt.setText("Pak Download No: "+ allNotificationListItems.get(i).getDownloadNo()+"; Reminder Tapped: "+isRespondedString);
        }
        else if(this.toolType == 2)
        {
            holder.nisInstanceNoTxt.setText("NISInstance No: " + allNotificationListItems.get(i).getNisInstanceNo()+"; ReminderInstance No: " + allNotificationListItems.get(i).getReminderInstanceNo());
            holder.scheduleTimeTxt.setText( allNotificationListItems.get(i).getScheduleTimeInText());
            holder.pakDownloadNoTxtTxt.setText("Pak Download No: "+ allNotificationListItems.get(i).getDownloadNo()+"; PakID: "+allNotificationListItems.get(i).getPakID());
        }

        // Alternates white and light grey by position, so the stripes follow the display order.
        if (i % 2 == 0) {
            view.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            view.setBackgroundColor(Color.parseColor("#f4f4f4"));
        }
        return view;
    }

    /**
     * Caches a row's text views in the view tag so reuse skips findViewById.
     */
    public static class PakHolder {
        public TextView fileNameTxt, nisInstanceNoTxt, scheduleTimeTxt, pakDownloadNoTxtTxt, rowNumberTxt;
        public AllNotificationListActivity.AllNotificationListItem allNotificationListItem;
    }
}
