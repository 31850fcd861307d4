/*
 * Hosts the forms screen: three tabs (FORMS, SAVED, SUBMITTED), each a FormsFragment built from
 * its own status bundle, plus a navigation drawer and an action-bar refresh. Refresh starts
 * Common.SyncForms when the device is online and puts a spinner in the menu item; onTaskComplete,
 * the AsyncTaskCompleted callback, removes it, selects the first tab and resyncs it. Results from
 * FormsActivity arrive in onActivityResult, which switches to and refreshes the SAVED or SUBMITTED
 * tab. As the SearchValueForms host it keeps the search text and spinner position shared by the
 * tabs and mirrors them into slot 2 of the application's search list.
 */
package scm.android.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.NavUtils;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import scm.android.dto.LocalSearchDTO;
import scm.android.fragments.SampleFragment;
import scm.android.utilities.Common;
import scm.android.utilities.Constants;
import scm.android.utilities.Helper;
import scm.android.webservice.AsyncTaskCompleted;
import scm.android.webservice.IRefreshList;

public class FormsList extends BaseActivity implements
        AsyncTaskCompleted, IRefreshList,
        FormsFragment.SearchValueForms {

    /**
     * Tabs are tagged tab1, tab2 and tab3, and fragments are fetched from the fragment manager by
     * those tags.
     */
    private FragmentTabHost mTabHost;

    // The Message is handled to refresh the list for the specified tab
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            // Always reloads the SUBMITTED tab, whatever tab is shown; the shown tab stays the
            // fragment that onBackPressed stops.
            FormsFragment submitted = (FormsFragment) getSupportFragmentManager()
                    .findFragmentByTag("tab3");
            // Null when the SUBMITTED tab has never been shown, because FragmentTabHost creates a
            // tab's fragment only when that tab is selected.
            if (submitted != null)
                submitted.refreshList();

        }
    };

    TextView text;

    View layout;

    Context context;

    ProgressBar progress;

    /**
     * Fragment of the most recent tab, set by the tab listener, onTaskComplete and
     * onActivityResult; onBackPressed stops its task, and it is null until one of those runs.
     */
    FormsFragment fragment;

    private MenuItem refreshMenuItem;
    /**
     * Controls whether menu item 1 is visible; refreshMenu sets it and rebuilds the menu.
     */
    boolean isMenuAvailable = true;

    /**
     * True only while a sync started from the refresh button is running, so onTaskComplete
     * restores the menu item only in that case.
     */
    boolean isrefresh = false;

    @Override
    protected void onResume() {
        // Set again on return: another module's screen may have changed it.
        Constants.SELECTED_MODULE = Constants.FORMS_MODULE;
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.samples_list);
        context = this;

        // assigning selected module
        Constants.SELECTED_MODULE = Constants.FORMS_MODULE;

        scmapplication.setRefreshList(this);

        // retrieve search value to populate if any
        searchText = scmapplication.getLocalSearchList().get(2)
                .getSearchText();
        searchSpnVal = scmapplication.getLocalSearchList().get(2)
                .getSearchSpnVal();

        progress = (ProgressBar) this.findViewById(R.id.progress);
        progress.setVisibility(View.GONE);

        LayoutInflater inflater = getLayoutInflater();
        // Inflated once and reused by Helper.displayToast for the offline message.
        layout = inflater.inflate(R.layout.toast, (ViewGroup) findViewById(R.id.toast_layout_root));

        text = (TextView) layout.findViewById(R.id.text);

        // Set action bar title and home symbol
        ActionBar actionBar = this.getActionBar();

        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(scmapplication.getUserFullName());
        actionBar.setDisplayHomeAsUpEnabled(true);

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.tabcontent);

        Bundle bundle = new Bundle();
        // Each tab gets its status key and IS_FORMS flag; FORMS passes false, while SAVED and
        // SUBMITTED pass true.
        bundle.putInt(Helper.STATUS_KEY, Helper.ALL_STATUS);
        bundle.putBoolean(Helper.IS_FORMS, false);
        mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator("FORMS"),
                FormsFragment.class, bundle);

        Bundle bundleSaved = new Bundle();
        bundleSaved.putInt(Helper.STATUS_KEY, Helper.SAVED_STATUS);
        bundleSaved.putBoolean(Helper.IS_FORMS, true);
        mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator("SAVED"),
                FormsFragment.class, bundleSaved);

        Bundle bundleSubmitted = new Bundle();
        bundleSubmitted.putInt(Helper.STATUS_KEY, Helper.SUBMITTED_STATUS);
        bundleSubmitted.putBoolean(Helper.IS_FORMS, true);
        mTabHost.addTab(mTabHost.newTabSpec("tab3").setIndicator("SUBMITTED"),
                FormsFragment.class, bundleSubmitted);

        // Keep track of the fragment of the selected tab
        mTabHost.setOnTabChangedListener(new FragmentTabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabTag) {

                fragment = (FormsFragment) getSupportFragmentManager()
                        .findFragmentByTag(tabTag);
            }
        });

        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
                Gravity.START);
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(
                this, mDrawerLayout,
                R.drawable.ic_navigation_drawer, R.string.drawer_open,
                R.string.drawer_close) {

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Rebuilding the options menu runs onCreateOptionsMenu again each time the drawer
                // closes or opens.
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);

        // hide or show menu icons
        MenuItem item = menu.getItem(1);
        item.setVisible(isMenuAvailable);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean isItemSelected = true;

        switch (item.getItemId()) {

            // respond to the action bar's Up/Home button
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;

            // syncs data with server
            case R.id.action_refresh:

                refreshMenuItem = item;
                // When offline only the toast is shown and isrefresh stays false, so the menu item
                // is left untouched.
                if (Constants.isConnected(context)) {
                    isrefresh = true;
                    System.gc();
                    // The screen's progress bar is passed to the sync, which receives this
                    // activity as its completion callback.
                    Common.SyncForms(this, progress);

                    // A progress bar of its own replaces the refresh icon until onTaskComplete
                    // collapses it; the screen's one stays in its layout.
                    refreshMenuItem.setActionView(new ProgressBar(this));
                    refreshMenuItem.expandActionView();

                } else {
                    Helper.displayToast(getResources().getString(
                            R.string.msg_noNetworkConnection), text, layout, context);
                }
                break;

            default:
                isItemSelected = super.onOptionsItemSelected(item);
                break;
        }
        return isItemSelected;

    }

    /**
     * Implemented interface method Refresh the list
     */
    public void onTaskComplete() {

        // Only a sync started from the refresh button restores the menu item; every call still
        // selects the first tab and resyncs it.
        if (isrefresh) {

            if (refreshMenuItem != null)
                refreshMenuItem.collapseActionView();
            // Removing the action view brings back the plain refresh icon.
            refreshMenuItem.setActionView(null);
            isrefresh = false;
        }

        // sets the first tab
        mTabHost.setCurrentTab(0);

        // Looked up right after selecting tab1; refreshListSync also clears the stored search for
        // every tab.
        fragment = (FormsFragment) getSupportFragmentManager()
                .findFragmentByTag("tab1");

        if (fragment != null)
            fragment.refreshListSync();
    }

    /**
     * Makes menu item 1 visible again by rebuilding the menu through onCreateOptionsMenu.
     */
    public void refreshMenu() {

        isMenuAvailable = true;
        invalidateOptionsMenu();

    }

    /**
     * Receive the Result from the Forms page. Check that the Request
     * Code matches with Current Request Code, if success then select Saved tab
     * or Submitted tab
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // See which child activity is calling us back.
        if (resultCode == RESULT_OK) {
            // FormsFragment uses this request code. SAVED_OPTION selects SAVED, SUBMITTED_OPTION
            // selects SUBMITTED, and a missing key reads as -1.
            if (requestCode == SampleFragment.TAB_REFRESH_NEED) {
                switch (data.getIntExtra(SampleFragment.OPTION_KEY, -1)) {
                    case SampleFragment.SAVED_OPTION:
                        // This is for Saved tab
                        mTabHost.setCurrentTabByTag("tab2");

                        fragment = (FormsFragment) getSupportFragmentManager()
                                .findFragmentByTag("tab2");

                        if (fragment != null)
                            fragment.refreshList();
                        break;

                    case SampleFragment.SUBMITTED_OPTION:
                        // Example: a submit started from a SAVED row, where FormsFragment passes
                        // TabIndex 2, also reloads SAVED, since the form may have left that list,
                        // before showing SUBMITTED.
                        if (data.getIntExtra("TabIndex", -1) == 2) {
                            fragment = (FormsFragment) getSupportFragmentManager()
                                    .findFragmentByTag("tab2");
                            if (fragment != null)
                                fragment.refreshList();
                        }
                        mTabHost.setCurrentTabByTag("tab3");

                        fragment = (FormsFragment) getSupportFragmentManager()
                                .findFragmentByTag("tab3");

                        if (fragment != null)
                            fragment.refreshList();
                        break;

                    default:
                        new IllegalArgumentException(
                                "The tab selection response is not valid");
                        break;
                }
            }
        }
    }

    /**
     * Interface method of IRefreshList interface
     */
    public void refreshList() {
        // The message content is ignored; any message reloads the SUBMITTED tab.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onBackPressed() {
        // Stops the current tab's running task before the activity finishes.
        if (fragment != null)
            fragment.stopAsyncTask();
        super.onBackPressed();
    }

    /**
     * Defaults used until onCreate restores the values from slot 2 of the application's search
     * list.
     */
    private String searchText = "";
    private int searchSpnVal = 0;

    @Override
    public void setSearchValue(String searchText, int searchSpnVal) {
        // Updates both the fields and slot 2, so the getters and a recreated activity both see the
        // latest search.
        this.searchText = searchText;
        this.searchSpnVal = searchSpnVal;

        scmapplication.getLocalSearchList().get(2)
                .setSearchText(searchText);
        scmapplication.getLocalSearchList().get(2)
                .setSearchSpnVal(searchSpnVal);
    }

    @Override
    public int getSearSpnVal() {
        // Returns the spinner position last set through setSearchValue or restored in onCreate.
        return this.searchSpnVal;
    }

    @Override
    public String getSearchText() {
        return this.searchText;
    }

}
