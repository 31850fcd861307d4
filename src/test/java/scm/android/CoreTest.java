/*
 * Robolectric tests that drive the login, profile, home, drawer, settings, session-timeout and
 * exit flows through the App helpers. They run against the tenant JSON that tenant() gives. Each
 * test edits that JSON or the Constants fields in place before acting, so the step that follows
 * reads the edited state. Checks cover what screens show, which activity each step starts and what
 * the database holds. Small helpers here read fields, press dialog buttons and count stored
 * profiles and tasks.
 */
package scm.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.ListPreference;
import android.preference.SwitchPreference;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import scm.android.activity.About;
import scm.android.activity.FormsList;
import scm.android.activity.Help;
import scm.android.activity.Home;
import scm.android.activity.JobsListActivity;
import scm.android.activity.Login;
import scm.android.activity.Profiles;
import scm.android.activity.R;
import scm.android.activity.SampleList;
import scm.android.activity.Settings;
import scm.android.database.ProfilesAdapter;
import scm.android.database.SamplesAdapter;
import scm.android.utilities.Constants;

public class CoreTest extends WithServer {


	/**
	 * Casts to TextView, so it reads EditText and Button ids as well.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Null while the field shows no error.
	 */
	static CharSequence error(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getError();
	}

	/**
	 * The first user of the tenant's Users array. Tests edit it in place (Modules, SessionTimeout)
	 * before logging in, so the change applies to that login.
	 */
	JSONObject user() throws Exception {
		return tenant().getJSONArray("Users").getJSONObject(0);
	}

	/**
	 * Presses the positive button on the newest AlertDialog, whichever it is. It then runs the
	 * main looper so the button's handler and anything it posts finish before the next assertion.
	 */
	static void clickPositive() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	static void clickNegative() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Counts all stored profiles straight from the database, whatever screen is open. openRead
	 * gives the shared writable connection.
	 */
	static int profileCount() {
		ProfilesAdapter profiles = new ProfilesAdapter(RuntimeEnvironment.getApplication());
		profiles.openRead();
		return profiles.getAllProfiles().size();
	}

	@Test
	public void newProfileIsStoredListedAndPreselected() throws Exception {
		// Selecting position 1 of Login's profile spinner is what opens Profiles here.
		Login login = App.start(Login.class, null);
		((Spinner) login.findViewById(R.id.spnProfiles)).setSelection(1);
		ShadowLooper.idleMainLooper();
		Profiles profiles = App.next(login, Profiles.class);
		App.type(profiles, R.id.txtProfileName, "Field");
		App.type(profiles, R.id.txtTenantName, "Demo");
		App.type(profiles, R.id.txtDefaultUserName, "JDoe");
		App.click(profiles, R.id.chkIsDefault);
		App.click(profiles, R.id.btnSave);
		login = App.next(profiles, Login.class);

		Spinner spinner = (Spinner) login.findViewById(R.id.spnProfiles);
		// One saved profile gives three entries, so the spinner holds two entries besides
		// profiles. The new default profile is preselected at position 2.
		assertEquals(3, spinner.getCount());
		assertEquals(2, spinner.getSelectedItemPosition());
		assertEquals("Field", spinner.getSelectedItem().toString());
		// The default user name reaches Login's user field lower-cased: "JDoe" becomes "jdoe".
		assertEquals("jdoe", text(login, R.id.txtUserName));
	}

	@Test
	public void profileChecksRefuseBlankSpacesAndTakenNames() throws Exception {
		App.createProfile("Field", "demo", "jdoe", true);
		Profiles profiles = App.start(Profiles.class, null);
		// Saving with every field empty flags the profile name first.
		App.click(profiles, R.id.btnSave);
		assertNotNull(error(profiles, R.id.txtProfileName));

		App.type(profiles, R.id.txtProfileName, "Other");
		// Spaces inside the tenant or the user name are refused, each on its own field.
		App.type(profiles, R.id.txtTenantName, "de mo");
		App.click(profiles, R.id.btnSave);
		assertNotNull(error(profiles, R.id.txtTenantName));

		App.type(profiles, R.id.txtTenantName, "demo");
		App.type(profiles, R.id.txtDefaultUserName, "j doe");
		App.click(profiles, R.id.btnSave);
		assertNotNull(error(profiles, R.id.txtDefaultUserName));

		// Names are compared after trimming and without regard to case: " field " clashes with the
		// stored "Field".
		App.type(profiles, R.id.txtProfileName, " field ");
		App.type(profiles, R.id.txtDefaultUserName, "jdoe");
		App.click(profiles, R.id.btnSave);
		assertEquals("Profile name is already exists", error(profiles, R.id.txtProfileName).toString());
		// A refused save starts no screen and stores nothing, so the count stays at the one
		// profile made first.
		assertNull(shadowOf(profiles).getNextStartedActivity());
		assertEquals(1, profileCount());
	}

	@Test
	public void editingAProfileAsksWhenTheTenantChangesAndDeleteAsksWhenDataIsUnsent() throws Exception {
		Login login = App.createProfile("Field", "demo", "jdoe", true);
		App.click(login, R.id.btnManage);
		Profiles profiles = App.next(login, Profiles.class);
		// Reached through Manage, Profiles loads the selected profile for editing and shows
		// Update.
		assertEquals(View.VISIBLE, profiles.findViewById(R.id.btnUpdate).getVisibility());
		assertEquals("demo", text(profiles, R.id.txtTenantName));
		App.type(profiles, R.id.txtTenantName, "other");
		App.click(profiles, R.id.btnUpdate);
		// A changed tenant makes Update ask first, and nothing starts until the positive button is
		// pressed.
		assertNull(shadowOf(profiles).getNextStartedActivity());
		clickPositive();
		login = App.next(profiles, Login.class);
		// Confirming stores the new tenant in the selected profile.
		assertEquals("other", Constants.SelectedProfile.getTenantAlias());

		// A task saved but not sent makes Delete ask first.
		SamplesAdapter samples = new SamplesAdapter(login);
		// One task is inserted and then updated under the selected profile's id, so Delete finds
		// data of that profile.
		samples.open();
		samples.bulkInsertSamplesDetails(new org.json.JSONArray().put(new JSONObject().put("SampleId", "S-9").put("SampleType", 1)
				.put("SampleCreatedDate", "x").put("Customer", "c").put("Product", "p").put("TestTypeName", "t")
				.put("SampleNo", "9").put("TestID", "9")), false);
		samples.updateSampleDetails(Constants.SelectedProfile.getProfileId(), "S-9", new JSONObject(), 2, null, "c", "p", "t");
		App.click(login, R.id.btnManage);
		profiles = App.next(login, Profiles.class);
		App.click(profiles, R.id.btnDelete);
		assertNull(shadowOf(profiles).getNextStartedActivity());
		clickPositive();
		login = App.next(profiles, Login.class);
		// Confirming the delete removes the only profile, which leaves Login's two entries besides
		// profiles.
		assertEquals(0, profileCount());
		assertEquals(2, ((Spinner) login.findViewById(R.id.spnProfiles)).getCount());
	}

	@Test
	public void onlineLoginOpensHomeWithTheUsersNameAndPermittedModules() throws Exception {
		// Modules lists what the user may open. Tasks and Jobs keep their Home tiles, and Forms,
		// not listed, is gone.
		user().put("Modules", new org.json.JSONArray().put("Tasks").put("Jobs"));
		Home home = App.loginToHome("jdoe", "secret1");
		// The action bar title is the user's full name from the login.
		assertEquals("Jane Doe", home.getActionBar().getTitle());
		assertEquals(View.VISIBLE, home.findViewById(R.id.tasksLayout).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.jobsLayout).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.formsLayout).getVisibility());
	}

	String loginAnswer(Login login, String password) throws Exception {
		// Clearing old toasts first means the wait ends only on the toast this attempt shows. The
		// login answer arrives on the looper later, hence the waitFor.
		ShadowToast.reset();
		App.login(login, password);
		App.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void loginRefusalsSayWhy() throws Exception {
		Login login = App.start(Login.class, null);
		App.click(login, R.id.btnLogin);
		// With no profile chosen, the refusal toast's text is read from its view's R.id.text.
		assertEquals(login.getString(R.string.msg_selectProfile), ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());

		login = App.createProfile("Work", "demo", "jdoe", true);
		App.click(login, R.id.btnLogin);
		assertEquals("Please enter password", error(login, R.id.txtPassword).toString());

		// Each wrong password counts down the attempts left. The third one locks the account,
		// after which even the right password is refused.
		assertTrue(loginAnswer(login, "bad").contains("after 2 more"));
		assertTrue(loginAnswer(login, "bad").contains("after 1 more"));
		assertTrue(loginAnswer(login, "bad").contains("locked"));
		assertTrue(loginAnswer(login, "secret1").contains("locked"));

		// With both flags false, the tenant-status message is the one shown, so Active is checked
		// ahead of MobileAccess.
		tenant().put("MobileAccess", false);
		assertEquals("Mobile Access is Disabled", loginAnswer(login, "secret1"));
		tenant().put("Active", false);
		assertEquals("Please check Tenant Status", loginAnswer(login, "secret1"));
		// None of these refusals starts Home.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	static void setOnline(boolean online) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only going offline is handled. Clearing the active network makes the app see no
		// connection, and true leaves the shadow's default network as it is.
		if (!online) {
			shadowOf(manager).setActiveNetworkInfo(null);
		}
	}

	@Test
	public void offlineLoginAsksThenOpensHomeWithTheStoredSettings() throws Exception {
		App.loginToHome("jdoe", "secret1");
		// Cleared so the title must come from what the online login stored, not from the value
		// kept in memory.
		Constants.userFullName = null;
		setOnline(false);
		Login login = App.start(Login.class, null);
		App.click(login, R.id.btnLogin);
		// Offline, Login asks before it goes on, and nothing starts until the positive button is
		// pressed.
		assertNull(shadowOf(login).getNextStartedActivity());
		clickPositive();
		Home home = App.startHome(shadowOf(login).getNextStartedActivity());
		assertEquals("Jane Doe", home.getActionBar().getTitle());
		// The counts come from the tasks the earlier online sync stored.
		assertEquals("2 Awaiting Results", text(home, R.id.tasksVal));
	}

	@Test
	public void homeShowsTheStoredCountsAndRefreshFollowsTheServer() throws Exception {
		final Home home = App.loginToHome("jdoe", "secret1");
		assertEquals("2 Awaiting Results", text(home, R.id.tasksVal));
		assertEquals("3 Total", text(home, R.id.formsVal));
		assertEquals("1 Total", text(home, R.id.jobsPendingVal));

		// After this edit to the third sample, the refresh brings the Awaiting Results count from
		// 2 to 3.
		samples().getJSONObject(2).put("AgeHours", 1);
		// Another item picked while the sync runs leaves the refresh item's spinner to end with it.
		MenuItem refresh = shadowOf(home).getOptionsMenu().findItem(R.id.action_refresh);
		home.onOptionsItemSelected(refresh);
		// While the sync runs, the refresh item carries an action view in place of its icon.
		assertNotNull(refresh.getActionView());
		home.onOptionsItemSelected(shadowOf(home).getOptionsMenu().findItem(R.id.action_help));
		App.waitFor(() -> text(home, R.id.tasksVal).equals("3 Awaiting Results"));
		assertNull(refresh.getActionView());
		assertNotNull(home.findViewById(R.id.progress));

		// Each tile starts its own list screen.
		home.findViewById(R.id.tasksLayout).performClick();
		assertEquals(SampleList.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.formsLayout).performClick();
		assertEquals(FormsList.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.jobsLayout).performClick();
		assertEquals(JobsListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	org.json.JSONArray samples() throws Exception {
		return tenant().getJSONObject("Roles").getJSONObject("Lab Role").getJSONArray("Samples");
	}

	@Test
	public void drawerItemsGoWhereTheySay() throws Exception {
		Home home = App.loginToHome("jdoe", "secret1");
		ListView drawer = (ListView) home.findViewById(R.id.fragment_list);
		// The expected targets in drawer order. The length check ties the drawer's row count to
		// this array.
		Class<?>[] targets = { Home.class, JobsListActivity.class, SampleList.class, FormsList.class, Help.class, Settings.class, Login.class };
		assertEquals(targets.length, drawer.getCount());
		for (int i = 0; i < targets.length; i++) {
			// Passes the position as the id as well, which matches MenuListAdapter's ids.
			drawer.performItemClick(drawer.getChildAt(i), i, i);
			Intent intent = shadowOf(home).getNextStartedActivity();
			assertEquals(targets[i].getName(), intent.getComponent().getClassName());
		}
		// Opened directly, Help shows the helpDocument string.
		Help help = App.start(Help.class, null);
		assertEquals(help.getString(R.string.helpDocument), text(help, R.id.helpText));
	}

	@Test
	public void settingsAreStoredAndReadBackOnTheNextLogin() throws Exception {
		App.loginToHome("jdoe", "secret1");
		Settings settings = App.start(Settings.class, null);
		ListPreference timeWindow = (ListPreference) settings.findPreference("prefTimeWindow");
		// A fresh login starts with a time window of "1".
		assertEquals("1", timeWindow.getValue());
		choose(timeWindow, "7");
		// Widening the window to 7 makes the sync store three tasks instead of two.
		App.waitFor(() -> tasksStored() == 3);

		// Narrowing asks first. The negative button keeps 7, while the positive one takes 1 and
		// the stored tasks drop back to 2.
		choose(timeWindow, "3");
		clickNegative();
		assertEquals("7", timeWindow.getValue());
		choose(timeWindow, "1");
		clickPositive();
		App.waitFor(() -> tasksStored() == 2);

		choose((ListPreference) settings.findPreference("prefSRVsSelectionType"), "0");
		SwitchPreference blueTherm = (SwitchPreference) settings.findPreference("prefBlueThermEnable");
		// The change listener decides, as for a user's tap, and the switch is checked only if it
		// accepts.
		if (blueTherm.getOnPreferenceChangeListener().onPreferenceChange(blueTherm, true)) {
			blueTherm.setChecked(true);
		}

		// The constants are set to other values so the asserts below prove that the next login
		// reads the stored settings back.
		Constants.TimeWindow = 0;
		Constants.SRVsSeletionType = 1;
		Constants.BlueThermEnable = false;
		App.loginToHome(App.start(Login.class, null), "secret1");
		assertEquals(1, Constants.TimeWindow);
		assertEquals(0, Constants.SRVsSeletionType);
		assertTrue(Constants.BlueThermEnable);

		Intent aboutIntent = settings.findPreference("prefAbout").getIntent();
		assertEquals(About.class.getName(), aboutIntent.getComponent().getClassName());
		About about = App.start(About.class, aboutIntent);
		// About shows the app's version name.
		assertEquals("1.0", about.findPreference("AppVersionName").getSummary());
	}

	static void choose(ListPreference preference, String value) {
		// Mimics a user's pick: the listener may refuse, and then the value stays. The looper
		// afterwards runs whatever the listener posted.
		if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) {
			preference.setValue(value);
		}
		ShadowLooper.idleMainLooper();
	}

	static int tasksStored() {
		// Reads the count from the database for the selected profile, so it follows what the
		// background sync has written.
		SamplesAdapter samples = new SamplesAdapter(RuntimeEnvironment.getApplication());
		samples.openRead();
		return samples.getSamplesCount(Constants.SelectedProfile.getProfileId(), 1, 1);
	}

	@Test
	public void sessionLeftIdleReturnsToLoginWhichSaysSoOnce() throws Exception {
		// A SessionTimeout of "1" has run out after the 61 idle seconds below.
		user().put("SessionTimeout", "1");
		Home home = App.loginToHome("jdoe", "secret1");
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		// Home itself starts Login when the timer ends.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(Login.class.getName(), intent.getComponent().getClassName());
		ShadowToast.reset();
		App.start(Login.class, intent);
		assertEquals("Session TimeOut", ShadowToast.getTextOfLatestToast());
		// A second Login started from the same intent shows no toast, so the timeout message
		// appears only once.
		ShadowToast.reset();
		App.start(Login.class, intent);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sessionEndingInTheBackgroundGoesToLoginOnReturnAndMovesInTheAppDoNot() throws Exception {
		user().put("SessionTimeout", "1");
		SampleList tasks = App.openList(App.loginToHome("jdoe", "secret1"), R.id.tasksLayout, SampleList.class);
		assertNull(shadowOf(tasks).getNextStartedActivity());
		App.toBackground();
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		// Time running out while the app is in the background starts nothing. Login comes only
		// once the list screen resumes.
		assertNull(shadowOf(tasks).getNextStartedActivity());
		App.backToApp(tasks);
		Intent intent = shadowOf(tasks).getNextStartedActivity();
		assertEquals(Login.class.getName(), intent.getComponent().getClassName());
		ShadowToast.reset();
		App.start(Login.class, intent);
		assertEquals("Session TimeOut", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsKeepsTheSessionWhileUsedAndItAndAboutHandTheTimeoutBackWhenClosed() throws Exception {
		user().put("SessionTimeout", "1");
		Home home = App.loginToHome("jdoe", "secret1");
		ActivityController<Settings> settings = App.controller(Settings.class, null);
		// The interaction at 40 seconds restarts the count, so 80 seconds in all still leave the
		// session open.
		ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
		settings.get().onUserInteraction();
		ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
		assertNull(shadowOf(home).getNextStartedActivity());

		// Closing About and Settings hands the timer back. The 21 more seconds make 61 since the
		// interaction, and the session ends on Home.
		App.controller(About.class, settings.get().findPreference("prefAbout").getIntent()).pause().stop().destroy();
		settings.pause().stop().destroy();
		ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
		assertEquals(Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void exitLeavesFromTheButtonAndFromBackAfterItsQuestion() throws Exception {
		Login login = App.start(Login.class, null);
		App.click(login, R.id.btnExit);
		assertTrue(login.isFinishing());

		login = App.start(Login.class, null);
		// A full Back press, down and then up, only asks. The screen finishes after the positive
		// button.
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(login.isFinishing());
		clickPositive();
		assertTrue(login.isFinishing());
	}
}
