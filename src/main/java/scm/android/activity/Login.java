/*
 * Login screen that fills a profile spinner from the profiles database, preselects the stored
 * default profile and validates the chosen profile and password. It then either starts
 * LoginAsyncTask with the Base64-encoded password or, with no network, offers to open Home
 * directly. The spinner list always puts two fixed entries at positions 0 ("Select Profile") and 1
 * ("New Profile") before the stored profiles, so every position check treats indexes below 2 as
 * non-profiles. The chosen profile lives in the shared Constants.SelectedProfile, which selection,
 * validation and the Manage button all read.
 */
package scm.android.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import scm.android.database.MySpinnerAdapter;
import scm.android.database.ProfilesAdapter;
import scm.android.dto.ProfileDetails;
import scm.android.utilities.Constants;
import scm.android.utilities.Helper;
import scm.android.utilities.SCMApplication;
import scm.android.utilities.SCMCountDownTimer;
import scm.android.webservice.LoginAsyncTask;

/**
 * Listens to its own profile spinner, so selection changes drive the username field and
 * Constants.SelectedProfile.
 */
public class Login extends Activity implements AdapterView.OnItemSelectedListener {

	EditText etUserName, etPassword;
	Button btnLogin, btnExit, btnManage;
	ProgressBar progress;
	View layout;
	TextView text;
	private Spinner spinnerProfiles;
	/**
	 * Spinner data: the two fixed entries followed by the profiles read from the database.
	 */
	List<ProfileDetails> listOfProfiles;
	ProfilesAdapter profilesAdapter;
	ArrayList<ProfileDetails> listofUsers;
	/**
	 * Holds profileId and the isSessionTimeOut flag that onResume reports and clears.
	 */
	SharedPreferences sharedpreferences;
	SCMApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		sharedpreferences = getSharedPreferences(Constants.MyPREFERENCES,
				MODE_PRIVATE);
		LayoutInflater inflater = getLayoutInflater();
		layout = inflater.inflate(R.layout.toast,
				(ViewGroup) findViewById(R.id.toast_layout_root));

		text = (TextView) layout.findViewById(R.id.text);
		mApplication = (SCMApplication) getApplication();
		mApplication.setActive(false);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		// Reset to zero, so the offline path starts a timer only if a later settings load sets a
		// positive value.
		Constants.sessionTimeOut = 0;

		try {
			spinnerProfiles = (Spinner) findViewById(R.id.spnProfiles);
			btnManage = (Button) findViewById(R.id.btnManage);
			btnLogin = (Button) findViewById(R.id.btnLogin);
			btnExit = (Button) findViewById(R.id.btnExit);
			etUserName = (EditText) findViewById(R.id.txtUserName);
			etPassword = (EditText) findViewById(R.id.txtPassword);
			progress = (ProgressBar) findViewById(R.id.progress);
			progress.setVisibility(View.GONE);
			// getProfiles must run first, because showDefaultProfileAsSelected scans the list it
			// builds.
			getProfiles();
			showDefaultProfileAsSelected();
			spinnerProfiles.setOnItemSelectedListener(this);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any running session timer is cancelled and dropped whenever Login returns to the
		// foreground.
		stopTimer();
		etPassword.setText("");
		if(mApplication.getLocalSearchList().size() > 0)
		 mApplication.getLocalSearchList().clear();
		// The flag is shown once as a toast and then reset, so the message does not repeat on the
		// next resume.
		boolean isSessiontimeout = sharedpreferences.getBoolean(
				"isSessionTimeOut", false);
		if (isSessiontimeout) {
			Toast.makeText(this, "Session TimeOut", Toast.LENGTH_LONG).show();
			SharedPreferences.Editor editor = sharedpreferences.edit();
			editor.putBoolean("isSessionTimeOut", false);
			editor.commit();
		}
	}

	public void getProfiles() {
		profilesAdapter = new ProfilesAdapter(this);
		profilesAdapter.openRead();
		try {
			listOfProfiles = new ArrayList<ProfileDetails>();
			// The database list replaces the empty list just created. The fixed entries are then
			// inserted at the front, shifting stored profiles to index 2 onward.
			listOfProfiles = profilesAdapter.getAllProfiles();
			ProfileDetails profile = new ProfileDetails();
			profile.setProfileName("Select Profile");
			profile.setTenantAlias("SelectTenant");
			profile.setUserName("SelectUser");
			// Marked default, but showDefaultProfileAsSelected starts its scan at index 2, so this
			// entry is never picked there.
			profile.setDefault(true);
			listOfProfiles.add(0, profile);

			ProfileDetails newProfile = new ProfileDetails();
			newProfile.setProfileName("New Profile");
			newProfile.setTenantAlias("NewTenant");
			newProfile.setUserName("NewUser");
			newProfile.setDefault(false);
			listOfProfiles.add(1, newProfile);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			profilesAdapter.close();
		}

		MySpinnerAdapter dataAdapter = new MySpinnerAdapter(this,
				listOfProfiles);

		dataAdapter
				.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);

		spinnerProfiles.setAdapter(dataAdapter);

		// -1 means no profile id was saved. Otherwise the saved profile becomes the selected one,
		// which showDefaultProfileAsSelected may replace.
		int sharedprofile = sharedpreferences.getInt("profileId", -1);
		if (sharedprofile != -1) {
			ProfileDetails profile = profilesAdapter
					.getProfileValues(sharedprofile);
			Constants.SelectedProfile = profile;

		}

	}

	public void showDefaultProfileAsSelected() {
		// Runs only when at least one stored profile exists. Example: [Select Profile, New
		// Profile, A, B] with B default gives position 3, so the spinner shows B and the username
		// field gets B's user name. With no default, the position stays 0 and nothing changes.
		if (listOfProfiles.size() > 2) {
			int profilePosition = 0;
			int profileLength = listOfProfiles.size();
			for (int i = 2; i < profileLength; i++) {
				if (listOfProfiles.get(i).isDefault()) {
					Constants.SelectedProfile = listOfProfiles.get(i);
					profilePosition = i;
					break;
				}
			}
			if (profilePosition > 0) {
				spinnerProfiles.setSelection(profilePosition);
				etUserName.setText(Constants.SelectedProfile.getUserName());
			}

		}

	}

	// Exit Button Click event Handle
	public void fn_Exit(View view) {
		// Sends the task to the background, clears the password and closes the activity; the Back
		// dialog's YES does the same.
		moveTaskToBack(true);
		etPassword.setText("");
		finish();
	}

	// Manage Button Click to enter into Profiles Screen
	public void fn_Manage(View view) {
		int pos = spinnerProfiles.getSelectedItemPosition();
		// Only a stored profile (position 2 or higher) can be managed; the Profiles screen
		// receives its name as the ProfileName extra.
		if (pos > 1) {
			Intent navigateToProfiles = new Intent(this, Profiles.class);
			navigateToProfiles.putExtra("ProfileName",Constants.SelectedProfile.getProfileName());
			startActivity(navigateToProfiles);
		}
	}

	public void fn_Login(View view) {

		if (validateLoginValues()) {
			if (Constants.isConnected(this)) {
				// The password is trimmed and Base64-encoded before being handed to LoginAsyncTask
				// together with the progress bar.
				String password = Base64.encodeToString(etPassword.getText()
						.toString().trim().getBytes(), Base64.DEFAULT);
				LoginAsyncTask ltask = new LoginAsyncTask(this, progress,
						password);
				ltask.execute();
			} else {
				// Offline, YES opens Home without the web service login, after clearing the
				// timeout flag and loading profile settings; NO just closes the dialog.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						this);
				// set dialog message
				alertDialogBuilder
						.setMessage(getResources().getString(R.string.msg_netConnectivity))
						.setTitle(getResources().getString(R.string.app_name))
						.setCancelable(false)
						.setNegativeButton("NO",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.cancel();
									}
								})
						.setPositiveButton("YES",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {

										SharedPreferences.Editor editor = sharedpreferences
												.edit();
										editor.putBoolean("isSessionTimeOut",
												false);
										editor.commit();
										Helper.getProfileSettings(getBaseContext());
										// The timeout is in minutes: for example, 15 gives
										// 15*60*1000 = 900000 ms, ticking once per second.
										if (Constants.sessionTimeOut > 0) {
											
											mApplication.setCountDownTimer((SCMCountDownTimer) new SCMCountDownTimer(
													Constants.sessionTimeOut * 60 * 1000, 1000L).start());
										}
										Intent i1 = new Intent(getBaseContext(),
												Home.class);
										startActivity(i1);
									}
								});
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
				// show it
				alertDialog.show();
			}

		}
	}

	
	 /**
	  * Nulling the timer after cancelling lets later code test for null to see that no session
	  * timer is running.
	  */
	 private void stopTimer() { if (mApplication.getCountDownTimer() != null) {
	  mApplication.getCountDownTimer().cancel();
	  mApplication.setCountDownTimer(null); } }
	 
	/**
	 * Checks run in order and stop at the first failure. A stored profile must be chosen, that
	 * profile (not the text field) must carry a non-empty user name, and when online the trimmed
	 * password must be non-empty. Offline, an empty password passes.
	 */
	public Boolean validateLoginValues() {

		// If no profile is selected Ask for profile selection
		Boolean isValid = true;

		if (spinnerProfiles.getSelectedItemPosition() < 2) {
			Helper.displayToast(
					getResources().getString(R.string.msg_selectProfile), text,
					layout, getBaseContext());
			isValid = false;
		} else if ((Constants.SelectedProfile.getUserName() == null || Constants.SelectedProfile
				.getUserName().equalsIgnoreCase(""))) {
			etUserName.setText("");
			etUserName.setError("Please enter username");
			isValid = false;
		} else if (Constants.isConnected(this)
				&& (etPassword.getText() == null || etPassword.getText()
						.toString().trim().equalsIgnoreCase(""))) {
			etPassword.setText("");
			etPassword.setError("Please enter password");
			isValid = false;
		}
		return isValid;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks first; the key stops here, so Login stays until the question is answered.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

			alertbox.setIcon(R.drawable.alert);
			alertbox.setTitle(getResources().getString(R.string.app_name));
			alertbox.setMessage(getResources().getString(R.string.msg_exitApplication));
			alertbox.setPositiveButton("YES",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {

							moveTaskToBack(true);
							etPassword.setText("");
							finish();

						}
					});

			alertbox.setNegativeButton("NO",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							return;

						}
					});

			alertbox.show();
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {

		// Position 0 clears the fields and the selection. Position 1 does the same and opens the
		// Profiles screen. Any other position loads the profile named by the spinner item's text.
		if (pos == 0) {
			etUserName.setText("");
			etPassword.setText("");
			Constants.SelectedProfile = null;

		} else if (pos == 1) {
			etUserName.setText("");
			etPassword.setText("");
			Constants.SelectedProfile = null;
			Intent navigateToProfiles = new Intent(this, Profiles.class);
			startActivity(navigateToProfiles);
		} else {
			try {

				// The adapter is reopened for each lookup and closed in finally, even when the
				// lookup throws.
				profilesAdapter.openRead();
				Constants.SelectedProfile = profilesAdapter
						.getProfile((spinnerProfiles.getSelectedItem()
								.toString()));
				etUserName.setText(Constants.SelectedProfile.getUserName());
				etPassword.setText("");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				profilesAdapter.close();
			}
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

}
