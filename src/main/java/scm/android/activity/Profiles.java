/*
 * Screen for creating, editing and deleting a login profile, which holds a profile name, tenant
 * alias, default user name and a default flag. If the launching intent carries extras, the form is
 * filled from the static Constants.SelectedProfile and Save is swapped for Update and Delete. The
 * public methods taking a View validate the input, write through the database adapters and then
 * start Login. Constants.SelectedProfile is the shared current profile that the edit, update and
 * delete paths all read, and a new save replaces it.
 */
package scm.android.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import scm.android.database.AddSamplesAdapter;
import scm.android.database.FormsAdapter;
import scm.android.database.ProfilesAdapter;
import scm.android.database.SCMImagesAdapter;
import scm.android.database.SamplesAdapter;
import scm.android.database.SettingsAdapter;
import scm.android.dto.ProfileDetails;
import scm.android.utilities.Common;
import scm.android.utilities.Constants;
import scm.android.utilities.Helper;
import scm.android.utilities.SCMApplication;

public class Profiles extends Activity {

	ProfilesAdapter profilesAdapter;
	SCMImagesAdapter imagesAdapter;
	SettingsAdapter settingsAdapter;
	SharedPreferences sharedpreferences;
	TextView text;
	View layout;
	Context context;
	CheckBox chkIsDefault;
	public static int profileId;
	Button btnSave, btnUpdate, btnDelete;
	EditText txtProfileName, txtTenantName, txtDefaultUserName;
	SCMApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);

		// This preferences file receives the "profileId" key that fn_Save writes after each
		// insert.
		sharedpreferences = getSharedPreferences(Constants.MyPREFERENCES,
				Context.MODE_PRIVATE);
		context = Profiles.this;

		LayoutInflater inflater = getLayoutInflater();
		// The toast view is inflated once here and reused by Helper.displayToast in fn_Save and
		// updateProfile.
		layout = inflater.inflate(R.layout.toast,
				(ViewGroup) findViewById(R.id.toast_layout_root));
		text = (TextView) layout.findViewById(R.id.text);

		mApplication = ((SCMApplication) this.getApplication());
		mApplication.setActive(false);

		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);

		try {
			txtProfileName = (EditText) findViewById(R.id.txtProfileName);
			txtTenantName = (EditText) findViewById(R.id.txtTenantName);
			txtDefaultUserName = (EditText) findViewById(R.id.txtDefaultUserName);
			chkIsDefault = (CheckBox) findViewById(R.id.chkIsDefault);
			btnSave = (Button) findViewById(R.id.btnSave);
			btnUpdate = (Button) findViewById(R.id.btnUpdate);
			btnDelete = (Button) findViewById(R.id.btnDelete);

			// Only the presence of extras is tested, and their contents are never read. Edit mode
			// therefore needs Constants.SelectedProfile to be set before this screen starts.
			if (getIntent().getExtras() != null) {
				showSelectedProfileValues();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The checkbox is only ever set, never cleared, so a profile whose flag is false leaves the
	 * box in its current state.
	 */
	private void showSelectedProfileValues() {
		txtProfileName.setText(Constants.SelectedProfile.getProfileName());
		txtTenantName.setText(Constants.SelectedProfile.getTenantAlias());
		txtDefaultUserName.setText(Constants.SelectedProfile.getUserName());
		if (Constants.SelectedProfile.isDefault() == true)
			chkIsDefault.setChecked(true);
		btnUpdate.setVisibility(View.VISIBLE);
		btnDelete.setVisibility(View.VISIBLE);
		// INVISIBLE hides Save but keeps its space in the layout.
		btnSave.setVisibility(View.INVISIBLE);
	}

	/**
	 * The new profile is saved only after validation passes. A settings row is then created for
	 * the new id, the profile becomes the selected profile, and Login is started.
	 */
	public void fn_Save(View v) {
		if (validateProfileValues(false)) {

			try {
				profilesAdapter = new ProfilesAdapter(Profiles.this);
				settingsAdapter = new SettingsAdapter(Profiles.this);
				profilesAdapter.open();
				settingsAdapter.open();

				// Calling updateDefaultProfile(false) before the insert means this reset cannot
				// touch the row about to be added, which carries its own flag.
				if (chkIsDefault.isChecked() == true) {
					profilesAdapter.updateDefaultProfile(false);
				}
				ProfileDetails profile = new ProfileDetails(txtProfileName.getText().toString().trim(),txtTenantName
										.getText().toString().trim(),txtDefaultUserName.getText().toString().trim(),chkIsDefault.isChecked());
				// This local profileId hides the static field of the same name. The long id
				// returned by the insert is narrowed to int for storage in the preferences.
				long profileId = profilesAdapter.insertProfile(profile);
				SharedPreferences.Editor editor = sharedpreferences.edit();
				editor.putInt("profileId", (int) profileId);
				editor.commit();

				// The value committed just above is read back, and -1 is the fallback for a
				// missing key.
				int sharedprofile = sharedpreferences.getInt("profileId", -1); // getting
																				// shared
																				// preference
																				// value

				if (sharedprofile != -1) {
					// Reloading from the database gives SelectedProfile the stored row, including
					// its new id, rather than the unsaved object built above.
					profile = profilesAdapter.getProfileValues(sharedprofile);
					settingsAdapter.insertSettings(sharedprofile);
				}
				
				Helper.displayToast(""+getResources().getString(R.string.msg_saveProfile),
						text, layout, context);
				Constants.SelectedProfile = profile;
				Intent navigateToLogin = new Intent(Profiles.this, Login.class);
				startActivity(navigateToLogin);

			} catch (Exception e) {
			} 
			finally {
				profilesAdapter.close();
				settingsAdapter.close();
			}
		}
	}

	/**
	 * Checks run in order and stop at the first failure, which clears that field and sets an error
	 * on it. For example, with a name of "  " the name check fails and the tenant is never
	 * checked. A tenant of "north site" still contains a space after trimming, so it fails. isEdit
	 * is passed to the duplicate check, which only runs once all fields are well formed.
	 */
	private Boolean validateProfileValues(Boolean isEdit) {
		Boolean validated = true;

		if (txtProfileName.getText().toString().trim().equals("")) {
			txtProfileName.setText("");
			txtProfileName.setError("Profile name cannot be blank.");
			validated = false;
		} else if (txtTenantName.getText().toString().trim().equals("")
				|| txtTenantName.getText().toString().trim().contains(" ")) {
			txtTenantName.setText("");
			txtTenantName
					.setError("Tenant name cannot be blank or should not contain whitespaces.");
			validated = false;
		} else if (txtDefaultUserName.getText().toString().trim().equals("")
				|| txtDefaultUserName.getText().toString().trim()
						.contains(" ")) {
			txtDefaultUserName.setText("");
			txtDefaultUserName
					.setError("Default user cannot be blank or should not contain whitespaces.");
			validated = false;
		}
		else if(isProfileNameAlreadyExists(isEdit)){
			txtProfileName.setText("");
			txtProfileName
					.setError("Profile name is already exists");
			validated = false;
		}
		return validated;
	}

	/**
	 * Each stored name is compared with the typed name, with both trimmed and matched
	 * case-insensitively. Any exception returns false, so a database error lets validation pass.
	 */
	private Boolean isProfileNameAlreadyExists(Boolean isEdit) {
		Boolean isAlreadyExists = false;
		List<ProfileDetails> listOfProfiles = new ArrayList<ProfileDetails>();
		try {
			profilesAdapter = new ProfilesAdapter(Profiles.this);
			profilesAdapter.openRead();
			listOfProfiles = profilesAdapter.getAllProfiles();
			if (listOfProfiles.size() > 0) {
				for (int i = 0, l = listOfProfiles.size(); i < l; i++) {
					// In edit mode, rows with the selected profile's id are skipped. For example,
					// when editing id 3 named "Main", typing "main" matches only row 3 and is
					// accepted. If row 5 is named "MAIN", the method returns true.
					if(isEdit)
					{
						// when editing, the selected profile itself does not count as a duplicate
						boolean nameMatches = listOfProfiles.get(i).getProfileName().trim().equalsIgnoreCase(txtProfileName.getText().toString().trim());
						// The single & evaluates both operands, but the result is the same as with
						// &&.
						if((listOfProfiles.get(i).getProfileId() != Constants.SelectedProfile.getProfileId()) & nameMatches)
						{
							isAlreadyExists = true;
							break;
						}
					}
					else
					{
						isAlreadyExists = listOfProfiles.get(i).getProfileName().trim().equalsIgnoreCase(txtProfileName.getText().toString().trim());
						if(isAlreadyExists)
						{
							isAlreadyExists = true;
							break;
						}
					}
						
				}
			}

		} catch (Exception e) {
			isAlreadyExists = false;
		} finally {
			profilesAdapter.close();
		}
		return isAlreadyExists;
	}

	/**
	 * If the user name and tenant match the selected profile (trimmed, case-insensitive), the
	 * update happens at once. Otherwise a dialog asks first. YES wipes all offline data before
	 * updating, and NO changes nothing and stays on this screen.
	 */
	public void fn_Update(View v) {
		if (validateProfileValues(true)) {
			//Update only profile name is changing
			if(Constants.SelectedProfile.getUserName().trim().equalsIgnoreCase(txtDefaultUserName.getText().toString().trim()) &&
					Constants.SelectedProfile.getTenantAlias().trim().equalsIgnoreCase(txtTenantName.getText().toString().trim()))
			{
				updateProfile();
				Intent navigateToLogin = new Intent(Profiles.this, Login.class);
				startActivity(navigateToLogin);
			}
			else
			{
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				// set title
				alertDialogBuilder.setTitle(getResources().getString(R.string.app_name));
				// set dialog message
				alertDialogBuilder
						.setMessage(getResources().getString(R.string.msg_changeDefaultUsernameTenantname))
						.setCancelable(false)
						.setPositiveButton("YES",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								// if this button is clicked, delete all offline data, update the profile and go to login
								Common.DeleteAllOfflineData(getBaseContext());
								updateProfile();
								Intent navigateToLogin = new Intent(Profiles.this, Login.class);
								startActivity(navigateToLogin);
							}
						})
						.setNegativeButton("NO",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								//If this button is clicked, just close this dialog box and continue the application.
							}
						});
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
				// show alert
				alertDialog.show();
			}


		}
	}

	/**
	 * The four stores are checked in order, and the || style chain stops at the first positive
	 * count. Any stored data leads to the confirmation dialog. Only when all counts are zero does
	 * deletion happen without asking.
	 */
	public void fn_Delete(View v) {

		if (ImagesCount()) {
			ProfileDataDialog();
		} else if (OfflineFormsCount()) {
			ProfileDataDialog();
		} else if (OfflineTasksCount()) {
			ProfileDataDialog();
		} else if (OfflineJobsCount()) {
			ProfileDataDialog();
		} else {
			deleteProfiles();
		}
	}

	/**
	 * The image count is read for the selected profile's id, and any count above zero returns
	 * true.
	 */
	public boolean ImagesCount() {
		imagesAdapter = new SCMImagesAdapter(context);
		imagesAdapter.open();
		int ImagesCount = imagesAdapter.getimagesCount(
				Constants.SelectedProfile.getProfileId(), 0);
		imagesAdapter.close();
		if (ImagesCount > 0)
			return true;
		else
			return false;
	}

	/**
	 * Returns true when the selected profile has at least one form counted by
	 * getOffLineFormsCount.
	 */
	public boolean OfflineFormsCount() {
		FormsAdapter formsAdapter = new FormsAdapter(context);
		formsAdapter.openRead();
		int FormsCount = formsAdapter.getOffLineFormsCount(Constants.
				SelectedProfile.getProfileId());
		formsAdapter.close();
		if (FormsCount > 0)
			return true;
		else
			return false;
	}

	/**
	 * Returns true when getOffLineSamplesCount reports at least one entry for the selected
	 * profile.
	 */
	public boolean OfflineTasksCount(){
		SamplesAdapter samplesAdapter = new SamplesAdapter(context);
		samplesAdapter.openRead();
		int TasksCount = samplesAdapter.getOffLineSamplesCount(
				Constants.SelectedProfile.getProfileId());
		samplesAdapter.close();
		if (TasksCount > 0)
			return true;
		else
			return false;
	}

	/**
	 * Returns true when getOffLineJobsCount reports at least one entry for the selected profile.
	 */
	public boolean OfflineJobsCount() {
		AddSamplesAdapter addSamplesAdapter = new AddSamplesAdapter(context);
		addSamplesAdapter.openRead();
		int JobsCount = addSamplesAdapter.getOffLineJobsCount(
				Constants.SelectedProfile.getProfileId());
		addSamplesAdapter.close();
		if (JobsCount > 0)
			return true;
		else
			return false;
	}

	/**
	 * setCancelable(false) stops the back key or an outside touch from dismissing the dialog, so
	 * the user must answer YES or NO.
	 */
	public void ProfileDataDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getResources().getString(R.string.app_name));
		// set dialog message
		alertDialogBuilder.setMessage(getResources().getString(R.string.msg_deleteProfile)).setCancelable(false)
				.setPositiveButton("YES",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				// if this button is clicked, delete the profile and its data
				deleteProfiles();
			}
		})
				.setNegativeButton("NO",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						// if this button is clicked, just close the dialog
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show alert
		alertDialog.show();
	}

	/*****************
	 * Deletes the selected profile, its offline data and its settings, then
	 * returns to the login screen.
	 ***************/
	public void deleteProfiles() {
		// The order is the profile row, then Common.DeleteAllOfflineData, then the settings for
		// the same id. DeleteAllOfflineData is given only a context, not a profile id.
		// SelectedProfile is still read after its row is gone and is not cleared here.
		profilesAdapter = new ProfilesAdapter(context);
		profilesAdapter.open();
		profilesAdapter.deleteProfile(Constants.SelectedProfile.getProfileId());
		profilesAdapter.close();
		
		
		
		Common.DeleteAllOfflineData(context);

		settingsAdapter = new SettingsAdapter(context);
		settingsAdapter.open();
		settingsAdapter.deleteProfileSettings(Constants.SelectedProfile
				.getProfileId());
		settingsAdapter.close();
		Intent navigateToLogin = new Intent(Profiles.this, Login.class);
		startActivity(navigateToLogin);
	}

	
	/**
	 * The default flag reset mirrors fn_Save, and the row is then updated by the selected
	 * profile's id. Constants.SelectedProfile is not refreshed with the new values. Any exception
	 * is swallowed and no toast is shown.
	 */
	public void updateProfile() {
		try {
			profilesAdapter = new ProfilesAdapter(Profiles.this);
			profilesAdapter.open();
			if (chkIsDefault.isChecked() == true) {
				profilesAdapter.updateDefaultProfile(false);
			}
			profilesAdapter.updateProfile(Constants.SelectedProfile.getProfileId(),txtProfileName
					.getText().toString().trim(), txtTenantName.getText()
					.toString().trim(), txtDefaultUserName.getText().toString()
					.trim(), chkIsDefault.isChecked());
			Helper.displayToast(""+getResources().getString(R.string.msg_profileUpdate),
					text, layout, context);
		} catch (Exception e) {
		} 
		finally {
			profilesAdapter.close();
		}

	}

	
	/**
	 * A fresh toast layout is inflated on each call and shown vertically centred for the long
	 * duration, separate from the layout cached in onCreate.
	 */
	public void displayToast(String msg) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast,
				(ViewGroup) findViewById(R.id.toast_layout_root));
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(msg);
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Login is started, and the event is still passed to super, whose default handling of back
		// finishes this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent navigateToLogin = new Intent(Profiles.this, Login.class);
			startActivity(navigateToLogin);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// NavUtils goes to the parent activity declared for this one in the manifest.
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
