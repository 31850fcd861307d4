/*
 * Shows a dashboard for the selected profile with counts of jobs, tasks awaiting results and
 * forms, plus a navigation drawer and a refresh action. Each section appears only when the
 * matching Constants flag allows it. A refresh, or a launch when a full sync is required and the
 * device is connected, starts Common.syncAllData. onTaskComplete is the callback that restores the
 * refresh item and recounts. showDashBoardValues reads the counts from three database adapters, on
 * every onResume and after each sync, and onStart makes sure the per-profile images folder exists.
 */
package scm.android.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import scm.android.database.AddSamplesAdapter;
import scm.android.database.FormsAdapter;
import scm.android.database.SamplesAdapter;
import scm.android.dto.LocalSearchDTO;
import scm.android.fragments.HomeNavigationBarFragment;
import scm.android.utilities.Common;
import scm.android.utilities.Constants;
import scm.android.utilities.Helper;
import scm.android.webservice.AsyncTaskCompleted;

public class Home extends BaseActivity implements AsyncTaskCompleted,
		View.OnClickListener {

	/**
	 * True only between choosing the refresh item and the next onTaskComplete; refreshMenuItem is
	 * null until that item is chosen.
	 */
	boolean isrefresh = false;
	boolean isMenuRefresh = false;
	private MenuItem refreshMenuItem;
	ProgressBar progress;
	ProgressBar jobsProgress;
	ProgressBar tasksProgress;
	ProgressBar formsProgress;
	RelativeLayout jobsLayout;
	RelativeLayout tasksLayout;
	RelativeLayout formsLayout;

	TextView tvTasksVal;
	TextView tvFormsVal;
	TextView tvJobsPendingVal;

	HomeNavigationBarFragment fragment;

	private ActionBarDrawerToggle mDrawerToggle;

	ArrayList<LocalSearchDTO> localSearchList = new ArrayList<LocalSearchDTO>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		context = this;

		jobsLayout = (RelativeLayout) findViewById(R.id.jobsLayout);
		jobsLayout.setOnClickListener(this);
		tasksLayout = (RelativeLayout) findViewById(R.id.tasksLayout);
		tasksLayout.setOnClickListener(this);
		formsLayout = (RelativeLayout) findViewById(R.id.formsLayout);
		formsLayout.setOnClickListener(this);

		jobsProgress = (ProgressBar) findViewById(R.id.progressBar1);
		tasksProgress = (ProgressBar) findViewById(R.id.progressBar2);
		formsProgress = (ProgressBar) findViewById(R.id.progressBar3);

		tvTasksVal = (TextView) findViewById(R.id.tasksVal);
		tvFormsVal = (TextView) findViewById(R.id.formsVal);
		tvJobsPendingVal = (TextView) findViewById(R.id.jobsPendingVal);

		fragment = ((HomeNavigationBarFragment) getSupportFragmentManager()
				.findFragmentById(R.id.left_drawer));

		// Stored on the application object, which then supplies the action bar title below.
		scmapplication.setUserFullName(Constants.userFullName);

		DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout
				.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the navigation drawer and the action bar app icon.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_navigation_drawer, R.string.drawer_open,
				R.string.drawer_close) {

			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				invalidateOptionsMenu(); // creates call to
											// onPrepareOptionsMenu()
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				invalidateOptionsMenu(); // creates call to
											// onPrepareOptionsMenu()
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Enable ActionBar app icon to behave as action to toggle nav drawer
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);

		getActionBar().setTitle(scmapplication.getUserFullName());

		progress = (ProgressBar) findViewById(R.id.progress);
		progress.setVisibility(View.GONE);

		// A launch-time sync passes a null progress bar; since isrefresh is still false,
		// onTaskComplete then only rebuilds the menu and recounts.
		if (getIntent() != null) {
			if (Constants.isSyncAllRequired && Constants.isConnected(this)) {
				Common.syncAllData(this, null);
			}
		}

		getOverflowMenu();

		// Seeds the search list only while the application object holds none, so returning to Home
		// does not append more entries.
		if (scmapplication.getLocalSearchList().size() == 0) {
			setLocalSearchList();
		}
	}

	public void setLocalSearchList() {
		// add(i, ...) on an empty list appends in order, giving four empty entries at indices 0 to
		// 3.
		for (int i = 0; i < 4; i++) {
			localSearchList.add(i, new LocalSearchDTO());
		}
		scmapplication.setLocalSearchList(localSearchList);
	}

	/*
	 * onClick method of all the buttons on Home page.
	 * 
	 * @param view View - Argument specifying the OnClick which is view on which
	 * click is invoked
	 * 
	 * @return void
	 */
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.jobsLayout:
			i = new Intent(Home.this, JobsListActivity.class);
			startActivity(i);
			break;
		case R.id.tasksLayout:
			i = new Intent(Home.this, SampleList.class);
			startActivity(i);
			break;
		case R.id.formsLayout:
			i = new Intent(Home.this, FormsList.class);
			startActivity(i);
			break;
		}
	}

	/***
	 * This method is used to show the MenuOptions if the device contains the
	 * physical Menu otherwise also display the Menu options
	 */
	private void getOverflowMenu() {

		// Clears ViewConfiguration's private sHasPermanentMenuKey flag through reflection so the
		// action bar shows an overflow button even on devices with a hardware menu key.
		// getDeclaredField throws rather than returning null when the field is absent; then the
		// catch prints the stack trace and the menu keeps its default behaviour.
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Creating Folder for storing Images
		Helper.SCMImages = new StringBuilder(
				String.valueOf(Helper.SCMImagesMain)).append("/")
				.append(Constants.SelectedProfile.getProfileId()).toString();
		File file = new File(Helper.SCMImages);
		// mkdir creates only the last directory and its result is ignored, so the folder appears
		// only if SCMImagesMain already exists.
		if (!file.exists())
			file.mkdir();

	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Helper.createFolder();
		// Recounting on every resume picks up database changes made while another screen was in
		// front.
		showDashBoardValues();
	}

	/*
	 * Shows the counts of jobs, tasks and forms on the dashboard.
	 * 
	 * @param none
	 * 
	 * @return void
	 */
	@SuppressWarnings("deprecation")
	private void showDashBoardValues() {
		// Each adapter is opened only if its section is allowed, but all three are closed in
		// finally. An exception in one section is printed and skips the sections after it, leaving
		// their labels as they were.
		AddSamplesAdapter jobsadapter = new AddSamplesAdapter(this);
		SamplesAdapter samplesAdapter = new SamplesAdapter(this);
		FormsAdapter formsAdapter = new FormsAdapter(this);
		int intFormsCount = 0, intTasksCount = 0, intJobs = 0;
		try {

			if (Constants.isJobsAllowed) {
				jobsadapter.openRead();
				// While that kind of sync is running the spinner shows but the count is still read
				// and displayed; the drawer grid item is refreshed only when no sync is running.
				if (Constants.syncJobs)
					jobsProgress.setVisibility(View.VISIBLE);
				else {
					jobsProgress.setVisibility(View.GONE);
					fragment.refreshGridItems("Jobs", true);
				}
				// Sections are only ever made visible here; a section that is not allowed keeps
				// its current visibility.
				jobsLayout.setVisibility(View.VISIBLE);
				intJobs = jobsadapter.getJobsSamplesCount(Constants.SelectedProfile
						.getProfileId());
				tvJobsPendingVal.setVisibility(View.VISIBLE);
				tvJobsPendingVal.setText(Integer.toString(intJobs) + " Total");
			} else {

				jobsProgress.setVisibility(View.GONE);
			}

			if (Constants.isTasksAllowed) {

				samplesAdapter.openRead();
				if (Constants.syncTasks)
					tasksProgress.setVisibility(View.VISIBLE);
				else {
					tasksProgress.setVisibility(View.GONE);
					fragment.refreshGridItems("Tasks", true);
				}
				tasksLayout.setVisibility(View.VISIBLE);
				intTasksCount = samplesAdapter.getSamplesCount(
						Constants.SelectedProfile.getProfileId(), 1, 1);

				tvTasksVal.setVisibility(View.VISIBLE);
				tvTasksVal
						.setText(Integer.toString(intTasksCount) + " Awaiting Results");
			} else {

				tasksProgress.setVisibility(View.GONE);
			}

			if (Constants.isFormsAllowed) {
				formsAdapter.openRead();
				if (Constants.syncForms)
					formsProgress.setVisibility(View.VISIBLE);
				else {
					formsProgress.setVisibility(View.GONE);
					fragment.refreshGridItems("Forms", true);
				}
				formsLayout.setVisibility(View.VISIBLE);
				intFormsCount = formsAdapter.getFormsCount(
						Constants.SelectedProfile.getProfileId(), 1);
				tvFormsVal.setVisibility(View.VISIBLE);
				tvFormsVal.setText(Integer.toString(intFormsCount) + " Total");
			} else {

				formsProgress.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			jobsadapter.close();
			samplesAdapter.close();
			formsAdapter.close();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer togges
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu, menu);

		// Index 1 is the second item of R.menu.menu, so that menu must hold at least two items or
		// getItem throws.
		MenuItem dynamic = menu.getItem(1);
		dynamic.setVisible(true);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The drawer toggle gets the first chance so a tap on the app icon opens or closes the
		// drawer instead of reaching the switch.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		// Handle your other action bar items...

		switch (item.getItemId()) {
		case R.id.action_refresh: {
			// Kept so onTaskComplete can collapse the refresh spinner; other items leave it be.
			refreshMenuItem = item;
			isrefresh = true;
			if (Constants.isConnected(this)) {
				// A progress bar of its own replaces the refresh icon until the sync reports
				// completion; the screen's one stays in its layout.
				refreshMenuItem.setActionView(new ProgressBar(this));
				refreshMenuItem.expandActionView();
				// The screen's own progress bar goes to the sync; onTaskComplete later removes the
				// spinner from the menu item.
				Common.syncAllData(this, progress);
			} else {
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.toast,
						(ViewGroup) findViewById(R.id.toast_layout_root));

				TextView text = (TextView) layout.findViewById(R.id.text);

				Helper.displayToast(
						getResources().getString(
								R.string.msg_noNetworkConnection), text,
						layout, this);
				return true;
			}
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	public void onTaskComplete() {

		isMenuRefresh = true;
		// Makes the framework call onCreateOptionsMenu again, rebuilding the menu once the sync
		// has finished.
		invalidateOptionsMenu();

		// refreshMenuItem is set only when the refresh item is picked. This flag keeps a launch-time sync
		// from touching it.
		if (isrefresh) {
			refreshMenuItem.collapseActionView();
			refreshMenuItem.setActionView(null);
			isrefresh = false;
		}
		// Recounts so the dashboard shows the synced rows and the spinners reflect the cleared
		// sync flags.
		showDashBoardValues();
	}
}
