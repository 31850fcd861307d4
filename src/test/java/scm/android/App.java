package scm.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import scm.android.activity.Home;
import scm.android.activity.Login;
import scm.android.activity.Profiles;
import scm.android.activity.R;
import scm.android.utilities.Constants;

/** Drives the app's own screens the way a user does. */
public class App {

	/** Runs the main looper until the condition holds (background tasks post their results there). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** The BlueTherm service's binder, where a test hands one over; the phone has none otherwise. */
	public static android.os.IBinder bluetherm;

	public static final ComponentName BLUETHERM = new ComponentName("uk.co.etiltd.bluetooth.service", "uk.co.etiltd.bluetooth.service.bluetherm");

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return controller(screen, intent).get();
	}

	/** Starts the screen and gives its controller, to pause and resume it. */
	public static <T extends Activity> ActivityController<T> controller(Class<T> screen, Intent intent) {
		// The phone's external storage, where the app keeps its photos, is mounted.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		if (bluetherm == null) {
			shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(BLUETHERM);
		} else {
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(BLUETHERM, bluetherm);
		}
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		started.add(controller);
		return controller;
	}

	/** The screens this test started, as the phone keeps them in the app's task. */
	public static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	/** Leaves the app for another, as the phone's Home key does: every screen that shows stops. */
	public static void toBackground() {
		for (ActivityController<?> controller : started) {
			if (controller.get().isResumed()) {
				controller.pause().stop();
			}
		}
	}

	/** Comes back to the app at the given screen, as picking it among the recent apps does. */
	public static void backToApp(Activity screen) {
		for (ActivityController<?> controller : started) {
			if (controller.get() == screen) {
				controller.restart().resume();
			}
		}
		idle();
	}

	/** The intent the host started for a result last; it leaves the list of started activities too. */
	public static Intent startedForResult(Activity host) {
		org.robolectric.shadows.ShadowActivity.IntentForResult next;
		do {
			next = shadowOf(host).getNextStartedActivityForResult();
		} while (next.requestCode < 0);
		Intent started;
		do {
			started = shadowOf(host).getNextStartedActivity();
		} while (started != null && !started.filterEquals(next.intent));
		return next.intent;
	}

	/** Taps a Home tile and gives the list screen it opens once its first tab has rows. */
	public static <T extends FragmentActivity> T openList(Home home, int tile, Class<T> screen) throws Exception {
		home.findViewById(tile).performClick();
		final T list = next(home, screen);
		waitFor(() -> rows(list, "tab1").size() > 0);
		return list;
	}

	/** Long-presses the first row of a tab and gives the texts of the details dialog it shows. */
	public static String longPressDetails(final FragmentActivity activity, String tab) throws Exception {
		ListView list = (ListView) view(activity, tab, R.id.tasksList);
		list.getChildAt(0).performLongClick();
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("sampleDetails") != null);
		android.support.v4.app.DialogFragment details = (android.support.v4.app.DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("sampleDetails");
		ListView detailList = (ListView) details.getDialog().findViewById(R.id.listView1);
		return texts(detailList.getAdapter().getView(0, null, detailList));
	}

	/** Taps a row of a list and starts the screen it opens for a result. */
	public static <T extends Activity> T open(Activity host, Fragment list, int row, Class<T> screen) {
		ListView view = (ListView) list.getView().findViewById(R.id.tasksList);
		idle();
		view.getChildAt(row).performClick();
		Intent started = startedForResult(host);
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return start(screen, started);
	}

	/**
	 * Hands a finished screen's result back to the one that started it, as the phone does: the
	 * host, paused while the other showed, takes the result and resumes.
	 */
	public static void returnTo(Activity host, Activity finished) {
		assertTrue(finished.isFinishing());
		ActivityController<?> shown = null;
		for (ActivityController<?> controller : started) {
			if (controller.get() == host && host.isResumed()) {
				shown = controller.pause();
			}
		}
		shadowOf(host).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		if (shown != null) {
			shown.resume();
		}
		idle();
	}

	/** Follows the activity the given one started, which must be of the given class. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return start(screen, intent);
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Creates a profile through Profiles (Save) and gives the Login screen it returns to. */
	public static Login createProfile(String name, String tenant, String user, boolean isDefault) {
		Profiles profiles = start(Profiles.class, null);
		type(profiles, R.id.txtProfileName, name);
		type(profiles, R.id.txtTenantName, tenant);
		type(profiles, R.id.txtDefaultUserName, user);
		if (isDefault) {
			click(profiles, R.id.chkIsDefault);
		}
		click(profiles, R.id.btnSave);
		return next(profiles, Login.class);
	}

	/** Logs in online from a new default profile and gives Home once its syncs are done. */
	public static Home loginToHome(String user, String password) throws Exception {
		return loginToHome(createProfile("Work", "demo", user, true), password);
	}

	/** Logs in online from Login's preselected profile and gives Home once its syncs are done. */
	public static Home loginToHome(final Login login, String password) throws Exception {
		login(login, password);
		final Intent[] home = new Intent[1];
		waitFor(() -> (home[0] = shadowOf(login).getNextStartedActivity()) != null);
		return startHome(home[0]);
	}

	public static Home startHome(Intent intent) throws Exception {
		Home home = start(Home.class, intent);
		waitFor(() -> !Constants.syncTasks && !Constants.syncJobs && !Constants.syncForms);
		return home;
	}

	/** Enters the password on Login and taps Login. */
	public static void login(Login login, String password) {
		type(login, R.id.txtPassword, password);
		click(login, R.id.btnLogin);
	}

	/** The rows a tab shows (it is selected first), each as its visible texts joined by " | ". */
	public static List<String> rows(FragmentActivity activity, String tab) {
		FragmentTabHost host = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
		if (!tab.equals(host.getCurrentTabTag())) {
			host.setCurrentTabByTag(tab);
			App.idle();
		}
		return rows(activity.getSupportFragmentManager().findFragmentByTag(tab));
	}

	/** The rows a list fragment shows on screen: the list's child views once it is laid out. */
	public static List<String> rows(Fragment fragment) {
		List<String> rows = new ArrayList<String>();
		if (fragment == null || fragment.getView() == null
				|| fragment.getView().findViewById(R.id.listDisplayLayout).getVisibility() != View.VISIBLE) {
			return rows;
		}
		ListView list = (ListView) fragment.getView().findViewById(R.id.tasksList);
		idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(texts(list.getChildAt(i)));
		}
		return rows;
	}

	public static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder joined = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = texts(((ViewGroup) view).getChildAt(i));
				if (text.length() > 0) {
					joined.append(joined.length() > 0 ? " | " : "").append(text);
				}
			}
		}
		return joined.toString();
	}

	/** Sorts a shown tab by a column both ways and gives how many of its rows have a colour each time. */
	public static List<Integer> colouredWhileSorted(FragmentActivity activity, String tab, String column) {
		ViewGroup sortBar = (ViewGroup) view(activity, tab, R.id.sortElements);
		List<Integer> coloured = new ArrayList<Integer>();
		for (int click = 0; click < 2; click++) {
			for (int i = 1; i < sortBar.getChildCount(); i++) {
				if (((TextView) sortBar.getChildAt(i).findViewById(101)).getText().toString().equals(column)) {
					sortBar.getChildAt(i).performClick();
				}
			}
			ViewGroup list = (ViewGroup) view(activity, tab, R.id.tasksList);
			idle();
			int count = 0;
			for (int i = 0; i < list.getChildCount(); i++) {
				count += list.getChildAt(i).getBackground() != null ? 1 : 0;
			}
			coloured.add(count);
		}
		return coloured;
	}

	public static View view(FragmentActivity activity, String tab, int id) {
		return activity.getSupportFragmentManager().findFragmentByTag(tab).getView().findViewById(id);
	}
}
