/*
 * A preference screen that edits three settings of the selected profile: time window, BlueTherm
 * switch and SRVs selection type, each kept in a static field of Constants. onCreate copies those
 * values into the preferences when a profile is selected, then sends every change to
 * onPreferenceChange. A time window change starts a TimeWindowChangeAsyncTask, after a YES/NO
 * dialog when the value gets smaller. The other two settings are also written to the database
 * through SettingsAdapter under the profile id. While open, the screen puts its own logout
 * callback on the shared inactivity timer and restarts the timer on each user interaction.
 */
package scm.android.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.support.v4.app.NavUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.Toast;

import scm.android.database.SettingsAdapter;
import scm.android.utilities.Constants;
import scm.android.utilities.SCMApplication;
import scm.android.utilities.SCMCountDownTimer;
import scm.android.webservice.AsyncTaskCompleted;
import scm.android.webservice.TimeWindowChangeAsyncTask;

/**
 * onTaskComplete from AsyncTaskCompleted is left empty, so a finished time-window task needs no
 * step here.
 */
public class Settings extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener, AsyncTaskCompleted {
	Context context;
	SCMApplication mApplication;
	SCMCountDownTimer countDownTimer;
	/**
	 * The timer's callback from before this screen replaced it; onDestroy puts it back.
	 */
	SCMCountDownTimer.ILogout previousLogout;
	ActionBar actionBar;

	/**
	 * TIME WINDOW
	 */

	public ListPreference timeWindow;

	/**
	 * PROFILE TABLE
	 */

	public SwitchPreference BlueThermEnable;
	public ListPreference srvsSelectionType;
	public Preference appVersion;

	/**
	 * DB ADAPTER FOR PREFERENCES
	 * */
	SettingsAdapter settingsAdapter;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.settings);
		context = this;
		mApplication = (SCMApplication) context.getApplicationContext();
		countDownTimer = mApplication.getCountDownTimer();
		// With no timer in the application, no callback is set and onUserInteraction does nothing
		// either.
		if (countDownTimer != null) {
			previousLogout = countDownTimer.getLogout();
			// to bind the interface to the timer.
			countDownTimer
					.setLogout(new SCMCountDownTimer.ILogout() {
						@Override
						public void onfinish() {

							// A session timeout logs out only while the application reports itself
							// inactive.
							if (!(mApplication.isActive())) {
								Toast.makeText(context, "Session Timeout",
										Toast.LENGTH_LONG).show();
								Logout logOut = new Logout();
								logOut.ClearStack();

							}
						}
					});
		}
		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(mApplication.getUserFullName());
		settingsAdapter = new SettingsAdapter(this);
		/** TIME WINDOW */
		timeWindow = (ListPreference) getPreferenceScreen().findPreference(
				"prefTimeWindow");

		/** BLUETHERM HARDWARE SETTINGS */
		BlueThermEnable = (SwitchPreference) getPreferenceScreen()
				.findPreference("prefBlueThermEnable");
		/** SRV's SELECTION TYPE */
		srvsSelectionType = (ListPreference) getPreferenceScreen()
				.findPreference("prefSRVsSelectionType");

		// Show the Set stored values
		if (Constants.SelectedProfile.getProfileName() != null) {
			// Stored values are loaded only when the selected profile has a name; otherwise the
			// preferences keep the values from the resource.
			if (timeWindow != null) {
				// ListPreference keeps values as strings. The summary shows the label of the
				// matching entry, and getEntry gives null when the value is not in the list.
				timeWindow.setValue(Integer.toString(Constants.TimeWindow));
				timeWindow.setSummary(timeWindow.getEntry());
			}

			if (srvsSelectionType != null) {
				srvsSelectionType.setValue(Integer
						.toString(Constants.SRVsSeletionType));
				srvsSelectionType.setSummary(srvsSelectionType.getEntry());
			}

			/** BLUETHERM HARDWARE SETTINGS */
			BlueThermEnable.setChecked(Constants.BlueThermEnable);
			// The summary shows the boolean as the text "true" or "false".
			BlueThermEnable.setSummary("" + Constants.BlueThermEnable);

		}

		// Set OnPreferenceChangeListener so we can get notified of changes
		timeWindow.setOnPreferenceChangeListener(this);
		BlueThermEnable.setOnPreferenceChangeListener(this);
		srvsSelectionType.setOnPreferenceChangeListener(this);
		

	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onUserInteraction()
	 */
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Cancelling and then starting again resets the countdown. start returns the timer, which
		// is stored in the application again.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			mApplication.setCountDownTimer((SCMCountDownTimer) countDownTimer
					.start());
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		try {
			// The profile id is turned into a string because the database updates take it in that
			// form.
			int profileId = Constants.SelectedProfile.getProfileId();
			String profileIdString = Integer.toString(profileId);
			// Handling of Time Window.
			if (preference.equals(timeWindow)) {
				final int selectedValue = Integer
						.parseInt(newValue.toString());
				// Only a smaller window asks first. For example, a current value of 30 and a
				// choice of 7 show the dialog: YES sets 7 and runs DURATION_DECREASE, NO sets the
				// preference back to "30". A choice of 30 or more runs DURATION_INCREASE at once.
				if (Constants.TimeWindow > selectedValue) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							this);
					alertDialogBuilder
							.setTitle(getResources().getString(R.string.app_name))
							.setMessage(
									getResources().getString(
											R.string.msg_changeTimeWindow))
							.setCancelable(false)
							.setPositiveButton("YES",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											// Constants.TimeWindow changes only after YES; until
											// then the old value stays in effect.
											Constants.TimeWindow = selectedValue;

											ProgressBar progress = (ProgressBar) findViewById(R.id.progress);
											new TimeWindowChangeAsyncTask(
													Settings.this,
													progress,
													TimeWindowChangeAsyncTask.DurationChangeType.DURATION_DECREASE)
													.execute(Constants.TimeWindow);

											// findIndexOfValue gives -1 for a value that is not an
											// entry value, and then the summary is left as it was.
											ListPreference listPreference = (ListPreference) preference;
											int index = listPreference
													.findIndexOfValue(newValue
															.toString());
											CharSequence[] entries = listPreference
													.getEntries();
											if (index >= 0) {
												timeWindow
														.setSummary(entries[index]);
											}

										}
									})
							.setNegativeButton("NO",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											// The method has already returned true, so the
											// preference holds the new value; this puts the old
											// one back.
											ListPreference listPreference = (ListPreference) preference;

											listPreference
													.setValue(Integer.toString(Constants.TimeWindow));

										}
									});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				} else {
					Constants.TimeWindow = selectedValue;

					// Calling the Async Task
					new TimeWindowChangeAsyncTask(
							this,
							(ProgressBar) findViewById(R.id.progress),
							TimeWindowChangeAsyncTask.DurationChangeType.DURATION_INCREASE)
							.execute(Constants.TimeWindow);
					ListPreference listPreference = (ListPreference) preference;
					int index = listPreference.findIndexOfValue(newValue
							.toString());
					CharSequence[] entries = listPreference.getEntries();
					if (index >= 0) {
						timeWindow.setSummary(entries[index]);
					}
				}
			} else if (preference.equals(srvsSelectionType)) {
				// Constants is updated before the write, so the new value is kept in memory even
				// if the database update fails.
				Constants.SRVsSeletionType = Integer.parseInt(newValue
						.toString());

				try {
					settingsAdapter.open();

					/** UPDATING SRV TYPE SETTING FOR SELECTED PROFILE */
					settingsAdapter.updateSRVsSelectionTypeSettings(
							Constants.SRVsSeletionType, profileIdString);
				} catch (Exception exception) {
				} finally {
					// Runs whether the update succeeds or throws, so each open gets a matching
					// close.
					settingsAdapter.close();
				}

				ListPreference listPreference = (ListPreference) preference;
				int index = listPreference.findIndexOfValue(newValue.toString());
				CharSequence[] entries = listPreference.getEntries();
				if (index >= 0) {
					srvsSelectionType.setSummary(entries[index]);
				}

			} else {
				if (preference.equals(BlueThermEnable)) {
					// SwitchPreference hands its new state in as a Boolean.
					Constants.BlueThermEnable = (Boolean) newValue;

					BlueThermEnable.setSummary("" + (Boolean) newValue);

					/** UPDATING BLUETHERM SETTING FOR SELECTED PROFILE */
					try {
						// Open DB
						settingsAdapter.open();

						settingsAdapter.updateBlueThermSettings(
								Constants.BlueThermEnable, profileIdString);
					} catch (Exception exc) {

					} finally {
						// Close DB
						settingsAdapter.close();
					}
				}
			}
		} catch (Exception e) {

		}
		// Returning true accepts every change, including a time window change that is still
		// awaiting the YES/NO dialog.
		return true;

	}

	/** CREATES ACTION MENU **/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/** HANDLES ACTION MENUS SELECTION **/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up navigation goes to the parent activity declared for this screen.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see scm.android.webservice.AsyncTaskCompleted#onTaskComplete()
	 */
	@Override
	public void onTaskComplete() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The shared timer goes back to the screen below, so it keeps no callback of this one.
		if (countDownTimer != null) {
			countDownTimer.setLogout(previousLogout);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back starts Home with FLAG_ACTIVITY_CLEAR_TOP, which clears the activities above an
		// existing Home in the task. The key event then still goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent navigateToHome = new Intent(this, Home.class);
			navigateToHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(navigateToHome);

		}
		return super.onKeyDown(keyCode, event);
	}

}
