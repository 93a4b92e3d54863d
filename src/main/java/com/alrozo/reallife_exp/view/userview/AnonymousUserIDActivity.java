/*
 * Builds a screen that lists each locally stored Pak whose DataCollectionType is 2, showing its
 * anonymous user ID, Pak ID and title. onCreate sets up the toolbar and the list, then calls
 * loadData, which reads rows from the local SQLite database through AppController into
 * AnonymousUserIDForPakItem objects. That list then goes to AnonymousUserIDListAdapter. The list
 * is read once per creation, and nothing here reloads it later. When no rows match, the list view
 * shows emptyView instead.
 */
package com.alrozo.reallife_exp.view.userview;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alrozo.reallife_exp.R;
import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.constant.DbConfig;
import com.alrozo.reallife_exp.utils.Utils;
import com.alrozo.reallife_exp.view.adapter.AnonymousUserIDListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class AnonymousUserIDActivity extends AppCompatActivity {

    public Toolbar mToolbar;
    public ListView listView;
    public TextView emptyView;


    public AnonymousUserIDListAdapter anonymousUserIDListAdapter;
    /**
     * Raw list of AnonymousUserIDForPakItem objects built by loadData. It must be filled before
     * the adapter is created, because the adapter receives this reference.
     */
    public ArrayList anonymousUserIDForPakItems;

    /**
     * Replaces the list with a fresh one on each call, then maps every returned row to an item.
     * The "AnonymousUserID" and "PakID" column strings go through Utils.checkInteger, while
     * "PakTitle" is kept as is and is null if the row lacks that key.
     */
    private void loadData() {
        anonymousUserIDForPakItems = new ArrayList();
        // The where clause is passed with its leading space and keyword. The two trailing empty
        // strings are further selectColumns arguments left blank.
        ArrayList<HashMap<String, String>> tempPakList = AppController.getsqliteDbInstance().selectColumns("Pak", DbConfig.PakName, " Where DataCollectionType = 2", "", "");
        for (int i = 0; i < tempPakList.size(); i++) {
            int anonymousID = Utils.checkInteger(tempPakList.get(i).get("AnonymousUserID"));
            int pakID = Utils.checkInteger(tempPakList.get(i).get("PakID"));
            String pakTitle = tempPakList.get(i).get("PakTitle");
            AnonymousUserIDForPakItem anonymousUserIDForPakItem = new AnonymousUserIDForPakItem(anonymousID, pakID, pakTitle);
            anonymousUserIDForPakItems.add(anonymousUserIDForPakItem);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anonymous_user_id);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utils.applyFontForToolbarTitle(this, mToolbar);

        Typeface fontRegular = Typeface.createFromAsset(this.getAssets(), "Roboto Slab regular.ttf");

        listView = (ListView) findViewById(R.id.anonymousListView);
        emptyView = (TextView) findViewById(R.id.emptyTextView);
        // Linking the empty view lets the ListView switch to emptyView by itself whenever the
        // adapter has no rows.
        listView.setEmptyView(emptyView);
        emptyView.setTypeface(fontRegular);

        // loadData must run before the adapter is built, or the adapter would receive a null list.
        loadData();
        anonymousUserIDListAdapter = new AnonymousUserIDListAdapter(this, anonymousUserIDForPakItems);

        listView.setAdapter(anonymousUserIDListAdapter);
    }


    /**
     * The toolbar Up arrow (android.R.id.home) acts like the back button, and every other item is
     * passed to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Plain holder for one list row. It is an inner, non-static class, so each instance keeps a
     * reference to the activity that created it.
     */
    public class AnonymousUserIDForPakItem {

        public int anonymousUserID, pakID;
        public String pakTitle;

        public AnonymousUserIDForPakItem(int anonymousUserID, int pakID, String pakTitle) {
            this.anonymousUserID = anonymousUserID;
            this.pakID = pakID;
            this.pakTitle = pakTitle;
        }

        public int getAnonymousUserID(){
            return anonymousUserID;
        }

        public int getPakID(){
            return pakID;
        }

        public String getPakTitle(){
            return pakTitle;
        }

        public void setAnonymousUserID(int anonymousUserID){
            this.anonymousUserID = anonymousUserID;
        }

        public void setPakID(int pakID){
            this.pakID = pakID;
        }

        public void setPakTitle(String pakTitle){
            this.pakTitle = pakTitle;
        }
    }
}
