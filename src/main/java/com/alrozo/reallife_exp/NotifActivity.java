/*
 * Shows a two-tab screen of notifications, with "Available" and "Expired" pages in a ViewPager
 * whose tabs come from the adapter's titles. onCreate sets the layout and then calls init, which
 * reads the launch extras, sets up the toolbar, builds the pager and links the TabLayout to it.
 * Only the Available fragment receives the fromPage and NISInfoID extras, through its arguments
 * bundle. Each time the screen resumes, any notifications already shown in the system bar are
 * cleared.
 */
package com.alrozo.reallife_exp;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.alrozo.reallife_exp.alertbanner.AlertDialogForAnything;
import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.customview.RealLifeExpActivity;
import com.alrozo.reallife_exp.sql.SqliteDb;
import com.alrozo.reallife_exp.utils.Utils;
import com.alrozo.reallife_exp.view.fragments.FragmentAvailableNotif;
import com.alrozo.reallife_exp.view.fragments.FragmentExpiredNotif;

import java.util.ArrayList;
import java.util.List;

public class NotifActivity extends RealLifeExpActivity{
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    public SqliteDb theDb;
    /**
     * Copied from the launching Intent in init; -1 means the extra was not supplied.
     */
    public int NISInfoID;
    public int fromPage;
    public boolean loadPromptFirst;
    public IntentFilter filter1;
    public FragmentAvailableNotif fragmentAvailableNotif;
    public FragmentExpiredNotif fragmentExpiredNotif;
    private void init(){
        filter1 = new IntentFilter("com.alrozo.reallife_exp.add_counter");
        theDb = AppController.getsqliteDbInstance();
        loadPromptFirst = true;
        // Both extras must be read before setupViewPager runs, because that method copies them
        // into the fragment arguments.
        fromPage =  getIntent().getIntExtra("fromPage", -1);
        NISInfoID = getIntent().getIntExtra("NISInfoID", -1);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utils.applyFontForToolbarTitle(this,toolbar);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter must be attached before setupWithViewPager so that the tabs are built from
        // the adapter's getPageTitle labels.
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_tabs);
        init();
    }
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // The same bundle carries fromPage and NISInfoID to the Available fragment, which can then
        // use the notification that launched this screen.
        Bundle b = new Bundle();
        b.putInt("fromPage",fromPage);
        b.putInt("NISInfoID",NISInfoID);
        fragmentAvailableNotif = new FragmentAvailableNotif();
        fragmentExpiredNotif = new FragmentExpiredNotif();
        fragmentAvailableNotif.setArguments(b);
        // The order of addFragment calls fixes the page order, so Available is position 0 and
        // Expired is position 1.
        adapter.addFragment(fragmentAvailableNotif, "Available");
        adapter.addFragment(fragmentExpiredNotif, "Expired");
        viewPager.setAdapter(adapter);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notfications_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case R.id.about_menu:
                AlertDialogForAnything.showAlertDialogWhenComplte(this, "About Notifications",
                        "Notifications are available for a limited time. " +
                                "Click on Available Notifications and respond before they expire. " +
                                "Select Expired Notifications to view details about those you missed.",
                        false);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
            return super.onOptionsItemSelected(item);
    }
    @Override
    public void onResume(){
        super.onResume();
        // Runs on every return to the screen, not only the first, so notifications posted while
        // the user was away are cleared as well.
        Utils.removeAllShownNotificationFromNotificationBar(this);
    }

    /**
     * Adapter for the viewpager using FragmentStatePagerAdapter
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The two lists run in parallel: index i of the titles belongs to index i of the
         * fragments, and addFragment keeps them the same length.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance added earlier rather than a new one, so both pages keep the
            // fields that the activity holds.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Adding a title without its fragment, or the reverse, would make getPageTitle and getItem
         * disagree on positions.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

    }

}
