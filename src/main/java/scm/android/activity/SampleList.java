/*
 * Shows three tabs of TasksFragment, TASKS, SAVED and SUBMITTED, each created with a Bundle that
 * carries a status filter and reached later by its tab tag "tab1", "tab2" or "tab3". The field
 * fragment holds the TasksFragment found by the latest lookup, and each lookup site calls
 * refreshList, refreshFilterText or refreshListSync on it. The action bar has an online search
 * whose results go to the TASKS tab, and a sync action whose menu item shows a spinner until
 * onTaskComplete. Refresh requests from elsewhere come through refreshList, which posts to a
 * Handler that refreshes the SUBMITTED tab.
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
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.NavUtils;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import scm.android.dto.SamplesDTO;
import scm.android.fragments.SampleFragment;
import scm.android.utilities.Common;
import scm.android.utilities.Constants;
import scm.android.utilities.Helper;
import scm.android.webservice.AsyncTaskCompleted;
import scm.android.webservice.IRefreshList;
import scm.android.webservice.OnlineSearchAsyncTask;

/**
 * AsyncTaskCompleted receives the end of a sync, IDialogDisplay lets the tab fragments show
 * dialogs, and IRefreshList is registered with the application in onCreate.
 */
public class SampleList extends BaseActivity implements AsyncTaskCompleted, TasksFragment.IDialogDisplay, IRefreshList {

	/**
	 * The TasksFragment found by the latest lookup; it is null until a tab change or lookup finds
	 * one, and onBackPressed stops only this fragment's task.
	 */
	TasksFragment fragment;

	private FragmentTabHost mTabHost;

	private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * Set only when refresh is tapped; onTaskComplete touches it only while isrefresh is true.
	 */
	private MenuItem refreshMenuItem;

	ProgressBar progress;
	/**
	 * Decides whether the second menu item is visible when onCreateOptionsMenu runs; refreshMenu
	 * sets it back to true.
	 */
	boolean isMenuAvailable = true;

	/**
	 * True from a refresh tap made while connected until onTaskComplete, so that only a sync the
	 * user started collapses the spinner on the menu item.
	 */
	boolean isrefresh = false;

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onResume() {
		// Set again on return: another module's screen may have changed it.
		Constants.SELECTED_MODULE = Constants.TASKS_MODULE;
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.samples_list);
		Constants.SELECTED_MODULE = Constants.TASKS_MODULE;
		progress = (ProgressBar) findViewById(R.id.progress);
		// Hidden at first; the search and sync tasks receive this bar.
		progress.setVisibility(View.GONE);
		// Lets the application reach this screen through IRefreshList.refreshList.
		scmapplication.setRefreshList(this);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(scmapplication.getUserFullName());
		actionBar.setDisplayHomeAsUpEnabled(true);

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before addTab; each tab's fragment is placed in R.id.tabcontent.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.tabcontent);

		// All three tabs use the same fragment class with IS_FORMS false; only STATUS_KEY differs
		// (ALL, SAVED, SUBMITTED). The tab tags double as fragment tags for findFragmentByTag.
		Bundle bundleTasks = new Bundle();
		bundleTasks.putInt(Helper.STATUS_KEY, Helper.ALL_STATUS);
		bundleTasks.putBoolean(Helper.IS_FORMS, false);
		mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator("TASKS"),
				TasksFragment.class, bundleTasks);

		Bundle bundleSaved = new Bundle();
		bundleSaved.putInt(Helper.STATUS_KEY, Helper.SAVED_STATUS);
		bundleSaved.putBoolean(Helper.IS_FORMS, false);
		mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator("SAVED"),
				TasksFragment.class, bundleSaved);

		Bundle bundleSubmitted = new Bundle();
		bundleSubmitted.putInt(Helper.STATUS_KEY, Helper.SUBMITTED_STATUS);
		bundleSubmitted.putBoolean(Helper.IS_FORMS, false);
		mTabHost.addTab(
				mTabHost.newTabSpec("tab3").setIndicator("SUBMITTED"),
				TasksFragment.class, bundleSubmitted);

		// FragmentTabHost adds each tab's fragment under the tab's tag, so the tabId finds the
		// fragment of the tab now shown.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				fragment = (TasksFragment) getSupportFragmentManager()
						.findFragmentByTag(tabId);
			}
		});

		DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				Gravity.START);

		// The toggle must also get configuration changes, which onConfigurationChanged forwards.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_navigation_drawer, R.string.drawer_open,
				R.string.drawer_close) {

			/** Called when a drawer has settled in a completely closed state. */
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				invalidateOptionsMenu(); // creates call to
											// onPrepareOptionsMenu()
			}

			/** Called when a drawer has settled in a completely open state. */
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				invalidateOptionsMenu(); // creates call to
											// onPrepareOptionsMenu()
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentActivity#onActivityResult(int, int,
	 *      android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only TAB_REFRESH_NEED with RESULT_OK is handled, and data must carry OPTION_KEY.
		// SAVED_OPTION refreshes TASKS when the caller came from TabIndex 1, then shows and refreshes
		// SAVED. SUBMITTED_OPTION refreshes the source tab (1 or 2), then shows and refreshes SUBMITTED.
		if (resultCode == RESULT_OK && requestCode == SampleFragment.TAB_REFRESH_NEED) {
			// A missing OPTION_KEY gives -1 and falls to the default branch. For example,
			// SUBMITTED_OPTION with TabIndex 2 refreshes tab2, then switches to tab3 and refreshes
			// it.
			switch (data.getIntExtra(SampleFragment.OPTION_KEY, -1)) {
			case SampleFragment.SAVED_OPTION:
				if (data.getIntExtra("TabIndex", -1) == 1) {/*
															 * Refresh Tasks List
															 */
					fragment = (TasksFragment) getSupportFragmentManager()
							.findFragmentByTag("tab1");
					if (fragment != null)
						fragment.refreshList();
				}
				// The null checks skip the refresh when no fragment with that tag is found.
				mTabHost.setCurrentTabByTag("tab2");
				fragment = (TasksFragment) getSupportFragmentManager()
						.findFragmentByTag("tab2");
				if (fragment != null)
					fragment.refreshList();
				break;
			case SampleFragment.SUBMITTED_OPTION:
				if (data.getIntExtra("TabIndex", -1) == 1) {/*
															 * Refresh Tasks List
															 */
					fragment = (TasksFragment) getSupportFragmentManager()
							.findFragmentByTag("tab1");
					if (fragment != null)
						fragment.refreshList();
				} else if (data.getIntExtra("TabIndex", -1) == 2) {/*
																	 * Refresh
																	 * Saved List
																	 */
					fragment = (TasksFragment) getSupportFragmentManager()
							.findFragmentByTag("tab2");
					if (fragment != null)
						fragment.refreshList();
				}
				mTabHost.setCurrentTabByTag("tab3");
				fragment = (TasksFragment) getSupportFragmentManager()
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

	/**
	 * (non-Javadoc)
	 * 
	 * @see scm.android.activity.BaseActivity#onConfigurationChanged(android
	 *      .content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		// The first item of R.menu.menu is visible only while a network connection exists; the
		// indexes 0 and 1 depend on the item order in that resource.
		if (Constants.isConnected(this)) {
			menu.getItem(0).setVisible(true);
		} else {
			menu.getItem(0).setVisible(false);
		}
		final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);

		final SearchView searchView = (SearchView) MenuItemCompat
				.getActionView(myActionMenuItem);
		searchView.setQueryHint(getResources().getString(R.string.hintSearch));

		SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String newText) {

				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				try {
					// An empty query shows a hint toast and starts no search.
					if (!(query.equals("")) && !(query.equals(null))) {
						// The task shows the progress bar. Its callback switches to the TASKS tab
						// and passes the result list to that tab's fragment as a filter.
						OnlineSearchAsyncTask searchtask = new OnlineSearchAsyncTask(
								context, progress, query);
						// to bind the interface to the async task.
						searchtask
								.setRefreshList(new OnlineSearchAsyncTask.IOnlineSearchRefreshList() {
									@Override
									public void notifyData(List<SamplesDTO> list) {
										mTabHost.setCurrentTab(0);
										fragment = (TasksFragment) getSupportFragmentManager()
												.findFragmentByTag("tab1");
										if (fragment != null)
											fragment.refreshFilterText(list);
									}
								});
						searchtask.execute();

					} else {
						Toast.makeText(context,
								"Please enter FormId or BatchId",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return true;
			}
		};

		// Closing the search view returns to the TASKS tab and reloads its full list, so the
		// search filter is dropped.
		MenuItemCompat.setOnActionExpandListener(myActionMenuItem,
				new MenuItemCompat.OnActionExpandListener() {
					@Override
					public boolean onMenuItemActionCollapse(
							MenuItem menuItem) {
						mTabHost.setCurrentTab(0);
						fragment = (TasksFragment) getSupportFragmentManager()
								.findFragmentByTag("tab1");
						if (fragment != null)
							fragment.refreshList();

						return true;
					}

					@Override
					public boolean onMenuItemActionExpand(
							MenuItem menuItem) {
						return true;
					}
				});

		searchView.setOnQueryTextListener(textChangeListener);

		menu.getItem(1).setVisible(isMenuAvailable);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up navigation goes to the parent activity declared for this screen.
			NavUtils.navigateUpFromSameTask(this);
			return true;

		case R.id.action_refresh:
			// Kept so that onTaskComplete can later remove the spinner from this item.
			refreshMenuItem = item;
			if (Constants.isConnected(this)) {
				isrefresh = true;
				// The sync gets the screen's progress bar. The menu item also gets a spinner until
				// onTaskComplete runs with isrefresh set.
				Common.syncSamples(this, progress);
				// Set custom view on menu item: a progress bar of its own, as the screen's one
				// stays in its layout.
				refreshMenuItem.setActionView(new ProgressBar(this));
				refreshMenuItem.expandActionView();
			} else {
				// Offline: a custom toast layout is inflated and shows the no-network message.
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.toast,
						(ViewGroup) findViewById(R.id.toast_layout_root));
				TextView text = (TextView) layout.findViewById(R.id.text);
				Helper.displayToast(
						getResources().getString(R.string.msg_noNetworkConnection),
						text, layout, this);
			}
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onTaskComplete() {
		// onTaskComplete can run without a refresh tap, when refreshMenuItem may be null, so the
		// item is restored only after a tapped refresh.
		if (isrefresh) {

			refreshMenuItem.collapseActionView();
			refreshMenuItem.setActionView(null);
			isrefresh = false;
		}

		// After any completion, the TASKS tab is shown and reloaded through refreshListSync.
		mTabHost.setCurrentTab(0);
		fragment = (TasksFragment) getSupportFragmentManager()
				.findFragmentByTag("tab1");
		if (fragment != null)
			fragment.refreshListSync();
	}

	/**
	 * invalidateOptionsMenu makes onCreateOptionsMenu run again, which shows the second item and
	 * checks the connection again.
	 */
	public void refreshMenu() {
		isMenuAvailable = true;
		invalidateOptionsMenu();
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see scm.android.activity.TasksFragment.IDialogDisplay#showDialog(android.support
	 *      .v4.app.DialogFragment)
	 */
	@Override
	public void showDialog(DialogFragment fragment) {
		// Every dialog is shown under the fragment tag "sampleDetails".
		fragment.show(getSupportFragmentManager(), "sampleDetails");
	}

	/**
	 * Created while the activity is built, so handleMessage runs on that thread's looper, and
	 * refreshList may be called from other threads. The message content is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The shown tab stays the one that onBackPressed stops.
			TasksFragment submitted = (TasksFragment) getSupportFragmentManager()
					.findFragmentByTag("tab3");
			if (submitted != null)
				submitted.refreshList();
		}
	};

	/**
	 * (non-Javadoc)
	 * 
	 * @see scm.android.webservice.IRefreshList#refreshList()
	 */
	@Override
	public void refreshList() {
		// The message code 0 is not read; any message triggers the SUBMITTED refresh.
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onBackPressed() {
		// Only the fragment from the latest lookup has its task stopped; fragment is null if no
		// lookup has run yet.
		if(fragment != null)
		fragment.stopAsyncTask();
		super.onBackPressed();
	}

}
