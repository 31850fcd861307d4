/*
 * Hosts a three-tab list screen (JOBS, SAVED, SUBMITTED) with a navigation drawer and keeps the
 * tabs current after syncs and edits. Each tab receives a status bundle; the first shows
 * JobsFragment and the other two show JobDetailsFragment. The refresh menu item starts
 * Common.SyncAddSamples, and onTaskComplete returns to the JOBS tab and reloads it. Results from
 * AddSamplesActivity switch to and reload the SAVED or SUBMITTED tab, and refreshList reloads
 * SUBMITTED through the handler. The fragment field holds the last fragment looked up, and
 * onBackPressed stops that fragment's task.
 */
package scm.android.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.NavUtils;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import scm.android.fragments.JobsFragment;
import scm.android.fragments.SampleFragment;
import scm.android.utilities.Common;
import scm.android.utilities.Constants;
import scm.android.utilities.Helper;
import scm.android.webservice.AsyncTaskCompleted;
import scm.android.webservice.IRefreshList;

/**
 * Activity holding the jobs, saved and submitted tabs.
 */
public class JobsListActivity extends BaseActivity implements
        AsyncTaskCompleted, TasksFragment.IDialogDisplay, IRefreshList {
    /**
     * Last fragment looked up by a tab change, an activity result or onTaskComplete; onBackPressed
     * stops its async task, and it may be null.
     */
    SampleFragment fragment;
    View layout;
    ProgressBar progress;
    /**
     * Sets the visibility of the second menu item in onCreateOptionsMenu; refreshMenu sets it back
     * to true.
     */
    boolean isMenuAvailable = true;
    private FragmentTabHost mTabHost;
    private MenuItem refreshMenuItem;
    /**
     * True only while a refresh started from the menu is running, so onTaskComplete restores the
     * menu item only when that item was turned into a progress bar.
     */
    boolean isrefresh = false;
    FragmentManager manager;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Built while the activity is constructed on the main thread, so a refresh requested through
     * refreshList runs there, whatever thread calls it.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Tag "tab3" is the SUBMITTED tab. The fragment is null until that tab has been
            // created. The shown tab stays the one that onBackPressed stops.
            SampleFragment submitted = (JobDetailsFragment) manager
                    .findFragmentByTag("tab3");
            if (submitted != null) {
                submitted.refreshList();
            }

        }

    };

    @Override
    protected void onResume() {
        // Set again on return: another module's screen may have changed it.
        Constants.SELECTED_MODULE = Constants.JOBS_MODULE;
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.SELECTED_MODULE = Constants.JOBS_MODULE;
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.samples_list);
        context = this;
        progress = (ProgressBar) findViewById(R.id.progress);
        progress.setVisibility(View.GONE);
        LayoutInflater inflater = getLayoutInflater();
        layout = inflater.inflate(R.layout.toast,
                (ViewGroup) findViewById(R.id.toast_layout_root));
        // Registers this activity with the application as its IRefreshList target.
        scmapplication.setRefreshList(this);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(scmapplication.getUserFullName());
        actionBar.setDisplayHomeAsUpEnabled(true);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        manager = getSupportFragmentManager();
        // The tab host must be set up with the fragment manager and content container before any
        // tab is added.
        mTabHost.setup(this, manager, R.id.tabcontent);
        Bundle bundle = new Bundle();
        // Each tab passes its status, and IS_FORMS as false, to its fragment through a bundle like
        // this one; the tags tab1 to tab3 are the ones looked up later with findFragmentByTag.
        bundle.putInt(Helper.STATUS_KEY, Helper.ALL_STATUS);
        bundle.putBoolean(Helper.IS_FORMS, false);
        mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator("JOBS"),
                JobsFragment.class, bundle);

        Bundle bundleSaved = new Bundle();
        bundleSaved.putInt(Helper.STATUS_KEY, Helper.SAVED_STATUS);
        bundleSaved.putBoolean(Helper.IS_FORMS, false);
        mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator("SAVED"),
                JobDetailsFragment.class, bundleSaved);

        Bundle bundleSubmitted = new Bundle();
        bundleSubmitted.putInt(Helper.STATUS_KEY, Helper.SUBMITTED_STATUS);
        bundleSubmitted.putBoolean(Helper.IS_FORMS, false);
        mTabHost.addTab(mTabHost.newTabSpec("tab3").setIndicator("SUBMITTED"),
                JobDetailsFragment.class, bundleSubmitted);

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // Keeps fragment pointing at the fragment of the tab just selected, so that a back
                // press stops that tab's task.
                fragment = (SampleFragment) manager
                        .findFragmentByTag(tabId);

            }
        });

        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
                GravityCompat.START);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.ic_navigation_drawer, R.string.drawer_open,
                R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu(); // creates call
                // onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu(); // creates call
                // onPrepareOptionsMenu()
            }

        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // JobDetailsFragment opens AddSamplesActivity with TAB_REFRESH_NEED.
        if (resultCode == RESULT_OK && requestCode == SampleFragment.TAB_REFRESH_NEED) {
            // The OPTION_KEY extra chooses the tab. A result without it gives -1 and falls to the
            // default branch, where no tab is switched or reloaded.
            switch (data.getIntExtra(SampleFragment.OPTION_KEY, -1)) {

                // SAVED_OPTION shows the SAVED tab and reloads it.
                case SampleFragment.SAVED_OPTION:
                    mTabHost.setCurrentTabByTag("tab2");
                    fragment = (JobDetailsFragment) manager
                            .findFragmentByTag("tab2");
                    if (fragment != null) {
                        fragment.refreshList();
                    }
                    break;
                case SampleFragment.SUBMITTED_OPTION:
                    // A TabIndex of 2, which JobDetailsFragment sends for statuses other than 0
                    // and -1, makes SAVED reload before SUBMITTED is shown and reloaded. Each
                    // lookup is null-checked because a tab has no fragment until it has been
                    // created.
                    if (data.getIntExtra("TabIndex", -1) == 2) {
                        fragment = (JobDetailsFragment) manager
                                .findFragmentByTag("tab2");
                        if (fragment != null) {
                            fragment.refreshList();
                        }
                    }
                    mTabHost.setCurrentTabByTag("tab3");
                    fragment = (JobDetailsFragment) manager
                            .findFragmentByTag("tab3");
                    if (fragment != null) {
                        fragment.refreshList();
                    }
                    break;

                default:
                    new IllegalArgumentException(
                            "The tab selection response is not valid");
                    break;
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The drawer toggle is told of configuration changes so that its indicator keeps step with
        // the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        // Item 1 is shown or hidden from isMenuAvailable each time the menu is built, so the menu
        // resource must have at least two items.
        menu.getItem(1).setVisible(isMenuAvailable);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean onOptionsItemSelected;
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                onOptionsItemSelected = true;
                break;

            case R.id.action_refresh:
                // The item is kept so that onTaskComplete can remove the progress bar from it
                // later.
                refreshMenuItem = item;
                if (Constants.isConnected(this)) {
                    if (Constants.isJobsAllowed) {
                        isrefresh = true;
                        // Sync runs only when jobs are allowed, and only then does the item
                        // show progress, with a progress bar of its own.
                        Common.SyncAddSamples(JobsListActivity.this, progress);
                        refreshMenuItem.setActionView(new ProgressBar(this));
                        refreshMenuItem.expandActionView();
                    }
                } else {
                    // Offline, a custom toast built from the layout inflated in onCreate shows the
                    // no-network message, and no sync starts.
                    Helper.displayToast(
                            getResources().getString(
                                    R.string.msg_noNetworkConnection),
                            (TextView) layout.findViewById(R.id.text), layout,
                            this);
                }
                onOptionsItemSelected = true;
                break;
            default:
                onOptionsItemSelected = super.onOptionsItemSelected(item);
                break;
        }
        return onOptionsItemSelected;
    }

    @Override
    public void onTaskComplete() {
        // Only a refresh started from the menu turns the item into a progress bar, so only then is
        // it collapsed and cleared. Every completion then shows the first tab and reloads its
        // JobsFragment with refreshListSync.
        if (isrefresh) {
            refreshMenuItem.collapseActionView();
            refreshMenuItem.setActionView(null);
            isrefresh = false;
        }
        mTabHost.setCurrentTab(0);
        fragment = (JobsFragment) manager.findFragmentByTag("tab1");
        if (fragment != null) {
            ((JobsFragment)fragment).refreshListSync();
        }


    }

    public void refreshMenu() {
        // Makes the second menu item visible again; invalidateOptionsMenu has onCreateOptionsMenu
        // run again and read the flag.
        isMenuAvailable = true;
        invalidateOptionsMenu();
    }

    @Override
    public void showDialog(DialogFragment fragment) {
        // Shown with the activity's support fragment manager under the tag sampleDetails.
        fragment.show(manager, "sampleDetails");

    }

    @Override
    public void refreshList() {
        // Posts to the handler instead of refreshing directly, so the SUBMITTED tab reloads on the
        // handler's thread.
        handler.sendEmptyMessage(0);

    }

    @Override
    public void onBackPressed() {

        // Stops the task of the fragment last stored in fragment, if there is one, before the
        // default back handling runs.
        if (fragment != null) {
            fragment.stopAsyncTask();
        }
        super.onBackPressed();
    }

}
