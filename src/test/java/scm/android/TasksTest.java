/*
 * Runs the task list and results screens end to end against the web service the base class starts.
 * Each test logs in as jdoe, opens the tasks list and drives it through App helpers, handing
 * waitFor the condition to wait for. Static helpers find an analyte row on the results screen by
 * its index in AnalytesLinearLayout, type into its result field, read its pass or fail icon, and
 * read the app's own SQLite row for a sample. Tests change the server's store through tenant() and
 * samples() before a login or refresh to shape what the app receives. They then check the screen,
 * the app's stored data and what the server recorded.
 */
package scm.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.MotionEvent;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import scm.android.activity.Home;
import scm.android.activity.LoadResultActivity;
import scm.android.activity.R;
import scm.android.activity.SampleList;
import scm.android.controls.CustomSearchText;
import scm.android.database.SamplesAdapter;

public class TasksTest extends WithServer {


	static SampleList openTasks(Home home) throws Exception {
		return App.openList(home, R.id.tasksLayout, SampleList.class);
	}


	@Test
	public void tasksTabsListTheStoredTasksAndRefreshFollowsTheServer() throws Exception {
		final SampleList tasks = openTasks(App.loginToHome("jdoe", "secret1"));
		// Rows are compared as text such as "Water Quality | ... | ID : T-1001"; only the start
		// and the ending ID are checked.
		List<String> rows = App.rows(tasks, "tab1");
		assertEquals(2, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith("Water Quality | Surface Water | River Program | "));
		assertTrue(rows.get(0), rows.get(0).endsWith(" | ID : T-1001"));
		App.waitFor(() -> App.rows(tasks, "tab2").size() == 0
				&& "No Saved Tasks".equals(((TextView) App.view(tasks, "tab2", R.id.noDataDisplay)).getText().toString()));
		App.waitFor(() -> App.rows(tasks, "tab3").size() == 0
				&& "No Submitted Tasks".equals(((TextView) App.view(tasks, "tab3", R.id.noDataDisplay)).getText().toString()));

		// The server leaves a Resulted sample out of its answer. createdWithin compares AgeHours
		// with days * 24, so 1 hour fits any window of a day or more. The refresh therefore swaps
		// the ground sample for T-1003, and tab1 still has two rows.
		samples().getJSONObject(1).put("Resulted", true);
		samples().getJSONObject(2).put("AgeHours", 1);
		// The progress view is taken before the refresh, so the same view object is checked
		// afterwards.
		View progress = tasks.findViewById(R.id.progress);
		tasks.onOptionsItemSelected(shadowOf(tasks).getOptionsMenu().findItem(R.id.action_refresh));
		App.waitFor(() -> App.rows(tasks, "tab1").toString().contains("T-1003"));
		// The screen keeps its own progress bar after the refresh item showed one.
		assertTrue(progress.getParent() != null);
		rows = App.rows(tasks, "tab1");
		assertEquals(2, rows.size());
		assertTrue(rows.toString(), rows.get(0).endsWith("ID : T-1003") && rows.get(1).endsWith("ID : T-1001"));

		// A reply the app can't store says so and keeps the tasks it has.
		samples().getJSONObject(2).remove("TestID");
		// Earlier toasts are cleared so that the wait below sees only the toast this refresh
		// causes.
		ShadowToast.reset();
		shadowOf(tasks).clickMenuItem(R.id.action_refresh);
		App.waitFor(() -> "Service call failed.".equals(ShadowToast.getTextOfLatestToast()));
		// rows is reassigned above, so the lambda needs this final copy.
		final List<String> kept = rows;
		App.waitFor(() -> kept.equals(App.rows(tasks, "tab1")));
	}

	@Test
	public void aLaterAnalytesRulesAreStoredThoughItsIdIsPartOfAStoredOne() throws Exception {
		// The first sync stores Temperature's and Chlorine's rules under R-42; T-1003 comes later
		// with Moisture, whose rules are under R-4.
		for (String list : new String[] { "CustomerMRLs", "ValidationRules" }) {
			for (int i = 0; i < tenant().getJSONArray(list).length(); i++) {
				JSONObject row = tenant().getJSONArray(list).getJSONObject(i);
				if ("R-2".equals(row.optString("RDVId"))) {
					row.put("RDVId", "R-42");
				}
			}
		}
		final SampleList tasks = openTasks(App.loginToHome("jdoe", "secret1"));
		// AgeHours 1 brings T-1003 into the refresh window. TT-2 changes which MRL rows the
		// server's matching() sends with it.
		samples().getJSONObject(2).put("AgeHours", 1).put("TestTypeId", "TT-2");
		shadowOf(tasks).clickMenuItem(R.id.action_refresh);
		App.waitFor(() -> App.rows(tasks, "tab1").toString().contains("T-1003"));
		assertTrue(App.rows(tasks, "tab1").get(0).endsWith("ID : T-1003"));
		// Row 0 is T-1003, because the assertion above put it first in tab1.
		LoadResultActivity results = openRow(tasks, "tab1", 0);
		enter(results, 0, "20");
		assertEquals(R.drawable.icon_pass, icon(results, 0));
	}

	@Test
	public void aFormulaOverALongAnalyteCodeIsComputed() throws Exception {
		JSONObject temp = tenant().getJSONArray("CustomerMRLs").getJSONObject(TEMP);
		// The analyte's code and the formula that reads it are changed together, so the computed
		// row fills only if the whole long code is matched: 5 * 1.8 + 32 = 41.
		temp.put("AnalyteCode", "WATER_TEMPERATURE_C");
		tenant().getJSONArray("CustomerMRLs").getJSONObject(TEMPF).put("Expression", "WATER_TEMPERATURE_C*1.8+32");
		final LoadResultActivity results = openRow(openTasks(App.loginToHome("jdoe", "secret1")), "tab1", 0);
		enter(results, TEMP, "5");
		// The formula result is awaited only after focus has moved off the entered field.
		result(results, PH).requestFocus();
		App.waitFor(() -> "41".equals(result(results, TEMPF).getText().toString()));
	}

	@Test
	public void aTabIsFilteredBySearchTextAndColumnAndSortedByEachColumn() throws Exception {
		final SampleList tasks = openTasks(App.loginToHome("jdoe", "secret1"));
		CustomSearchText search = (CustomSearchText) App.view(tasks, "tab1", R.id.searchEdit);
		// Rows are counted straight after setText, with no wait. "ground" matches only T-1002.
		search.setText("ground");
		assertEquals(1, App.rows(tasks, "tab1").size());
		assertTrue(App.rows(tasks, "tab1").get(0).endsWith("T-1002"));

		Spinner column = (Spinner) App.view(tasks, "tab1", R.id.searchSpinner);
		// With the Task ID column chosen, "ground" matches nothing, and "1001" then matches T-1001
		// alone.
		column.setSelection(1); // Task ID
		App.idle();
		assertEquals(0, App.rows(tasks, "tab1").size());
		search.setText("1001");
		assertEquals(1, App.rows(tasks, "tab1").size());

		// A 400 by 50 layout gives the field a size, so the touch at x = 395, 5 px from its right
		// edge, hits the spot that empties the text; both rows then return.
		search.layout(0, 0, 400, 50);
		long now = android.os.SystemClock.uptimeMillis();
		search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 395, 25, 0));
		search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 395, 25, 0));
		assertEquals("", search.getText().toString());
		assertEquals(2, App.rows(tasks, "tab1").size());

		LinearLayout sortBar = (LinearLayout) App.view(tasks, "tab1", R.id.sortElements);
		assertEquals("Sort By : ", ((TextView) sortBar.getChildAt(0)).getText().toString());
		// The sort bar's children are: 0 the label, 1 the date item, 2 the Task ID item.
		View taskId = sortBar.getChildAt(2);
		assertEquals("Task ID", ((TextView) taskId.findViewById(101)).getText().toString());
		// The first click puts T-1001 first; the second click reverses the order, putting T-1002
		// first.
		taskId.performClick();
		assertTrue(App.rows(tasks, "tab1").get(0).endsWith("T-1001"));
		taskId.performClick();
		assertTrue(App.rows(tasks, "tab1").get(0).endsWith("T-1002"));
		View date = sortBar.getChildAt(1);
		date.performClick();
		String first = App.rows(tasks, "tab1").get(0);
		// For the date column only a change of order is checked, not its direction.
		date.performClick();
		assertTrue(!first.equals(App.rows(tasks, "tab1").get(0)));
	}

	@Test
	public void onlineSearchAddsTheTasksFoundAndSaysWhenThereAreNone() throws Exception {
		final SampleList tasks = openTasks(App.loginToHome("jdoe", "secret1"));
		SearchView search = (SearchView) shadowOf(tasks).getOptionsMenu().findItem(R.id.action_search).getActionView();
		// Passing true submits the query, so the server is asked. Tab1 then holds just the one
		// task found.
		search.setQuery("T-1003", true);
		App.waitFor(() -> App.rows(tasks, "tab1").size() == 1 && App.rows(tasks, "tab1").get(0).endsWith("T-1003"));
		((CustomSearchText) App.view(tasks, "tab1", R.id.searchEdit)).setText("t-100");
		// The local filter "t-100" in lower case still keeps the found task.
		assertEquals(1, App.rows(tasks, "tab1").size());

		ShadowToast.reset();
		search.setQuery("T-9", true);
		// The expected toast text ends with a space, which the equals check requires.
		App.waitFor(() -> "No Records Found ".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, App.rows(tasks, "tab1").size());
	}

	@Test
	public void longPressShowsTheTaskDetailsWithItsCustomFields() throws Exception {
		// Lab, Site and Supplier come from the server's CustomFields, which samplesAwaiting sends
		// only for the batches of the samples it returns.
		String shown = App.longPressDetails(openTasks(App.loginToHome("jdoe", "secret1")), "tab1");
		assertTrue(shown, shown.contains("Job ID | JOB-100"));
		assertTrue(shown, shown.contains("Task ID | T-1001"));
		assertTrue(shown, shown.contains("Lab | North Lab"));
		assertTrue(shown, shown.contains("Site | Bridge 4"));
		assertTrue(shown, shown.contains("Supplier | Acme Water"));
	}

	/** Taps a row of a tab and gives the results screen it opens. */
	static LoadResultActivity openRow(final SampleList tasks, final String tab, int row) throws Exception {
		// Waits until the tab holds more than row rows. The tab's fragment is then found by the
		// same tag string.
		App.waitFor(() -> App.rows(tasks, tab).size() > row);
		final LoadResultActivity results = App.open(tasks, tasks.getSupportFragmentManager().findFragmentByTag(tab), row, LoadResultActivity.class);
		// Returns only once the analyte container exists, so callers can index its rows straight
		// away.
		App.waitFor(() -> results.findViewById(R.id.AnalytesLinearLayout) != null);
		return results;
	}

	static View row(Activity results, int index) {
		// index counts every child of AnalytesLinearLayout, hidden ones included; for example,
		// RECHECK keeps index 5 while it is GONE.
		return ((ViewGroup) results.findViewById(R.id.AnalytesLinearLayout)).getChildAt(index);
	}

	static EditText result(Activity results, int index) {
		return (EditText) row(results, index).findViewById(R.id.edtAnalyteResult);
	}

	/** Types into a row's result field, as a user does after tapping it. */
	static void enter(Activity results, int index, String value) {
		// The field takes focus before the text changes, and App.idle then lets the main-thread
		// work that the change queued run.
		result(results, index).requestFocus();
		result(results, index).setText(value);
		App.idle();
	}

	static int icon(Activity results, int index) {
		ImageView icon = (ImageView) row(results, index).findViewById(R.id.validateImage);
		// Gives 0 when the icon is not shown. Otherwise it gives the drawable resource the icon
		// was made from, such as icon_pass or icon_fail.
		return icon.getVisibility() == View.VISIBLE ? shadowOf(icon.getDrawable()).getCreatedFromResId() : 0;
	}

	static int visibility(Activity results, int index, int id) {
		return row(results, index).findViewById(id).getVisibility();
	}

	/**
	 * These are the indices of T-1001's analyte rows in screen order. fill also writes row 9,
	 * which has no name here.
	 */
	static final int PH = 0, TEMP = 1, TEMPF = 2, APPEARANCE = 3, CHLORINE = 4, RECHECK = 5, SOLIDS = 6, SOLID_A = 7, SOLID_B = 8;

	/** The sample's row in the app's store: its status and its stored details. */
	static JSONObject stored(String sampleId) throws Exception {
		// Reads through the app's own SamplesAdapter, so the check sees what the app saved.
		SamplesAdapter samples = new SamplesAdapter(RuntimeEnvironment.getApplication());
		samples.openRead();
		return samples.getSampleDetails(sampleId, "1");
	}

	@Test
	public void resultsAreValidatedAndDependentsParentsAndFormulasFollow() throws Exception {
		final LoadResultActivity results = openRow(openTasks(App.loginToHome("jdoe", "secret1")), "tab1", 0);
		// Trace for pH: 7 passes. 9 fails and shows the resolved box and the corrective-action
		// field. "nd" passes and hides that field again. An empty value shows no icon, so the
		// result is 0.
		enter(results, PH, "7");
		assertEquals(R.drawable.icon_pass, icon(results, PH));
		enter(results, PH, "9");
		assertEquals(R.drawable.icon_fail, icon(results, PH));
		assertEquals(View.VISIBLE, visibility(results, PH, R.id.chkResolved));
		assertEquals(View.VISIBLE, visibility(results, PH, R.id.edtResultValidationLayout));
		enter(results, PH, "nd");
		assertEquals(R.drawable.icon_pass, icon(results, PH));
		assertEquals(View.GONE, visibility(results, PH, R.id.edtResultValidationLayout));
		enter(results, PH, "");
		assertEquals(0, icon(results, PH));

		((RadioButton) ((RadioGroup) row(results, APPEARANCE).findViewById(R.id.rgAnalyteSRVs)).getChildAt(1)).setChecked(true);
		App.idle();
		// The second special-value button wrote Cloudy into the result, and that value fails.
		assertEquals("Cloudy", result(results, APPEARANCE).getText().toString());
		assertEquals(R.drawable.icon_fail, icon(results, APPEARANCE));

		// 5 in Temperature gives 41 in row TEMPF, as 5 * 1.8 + 32 = 41, once focus moves on.
		enter(results, TEMP, "5");
		result(results, PH).requestFocus();
		App.waitFor(() -> "41".equals(result(results, TEMPF).getText().toString()));

		assertEquals(View.GONE, row(results, RECHECK).getVisibility());
		// Chlorine 9 shows the RECHECK row, and 4 hides it again.
		enter(results, CHLORINE, "9");
		assertEquals(View.VISIBLE, row(results, RECHECK).getVisibility());
		enter(results, CHLORINE, "4");
		assertEquals(View.GONE, row(results, RECHECK).getVisibility());

		// SOLIDS follows its two parts: 2 + 3.5 = 5.5.
		enter(results, SOLID_A, "2");
		enter(results, SOLID_B, "3.5");
		result(results, PH).requestFocus();
		App.waitFor(() -> "5.5".equals(result(results, SOLIDS).getText().toString()));

		// The edit item opens the comment dialog. The stored comment comes back without its outer
		// spaces.
		shadowOf(results).clickMenuItem(R.id.action_edit);
		Dialog comment = ShadowDialog.getLatestDialog();
		((EditText) comment.findViewById(R.id.commentsedttxt)).setText(" At the bridge ");
		comment.findViewById(R.id.dialogButtonOK).performClick();
		App.click(results, R.id.saveForm);
		assertEquals("At the bridge", stored("S-1001").getString("Comments"));
	}

	/** Fills every visible result of task T-1001 with passing values. */
	static void fill(final Activity results) throws Exception {
		// Enters pH 7, Temperature 5, the first special value and Chlorine 4 (so RECHECK stays
		// hidden), then solids 2 and 3. The computed rows wait for 41 and 2 + 3 = 5.
		enter(results, PH, "7");
		enter(results, TEMP, "5");
		((RadioButton) ((RadioGroup) row(results, APPEARANCE).findViewById(R.id.rgAnalyteSRVs)).getChildAt(0)).setChecked(true);
		enter(results, CHLORINE, "4");
		enter(results, SOLID_A, "2");
		enter(results, SOLID_B, "3");
		result(results, 9).setText("2026-12-17");
		result(results, PH).requestFocus();
		App.waitFor(() -> "41".equals(result(results, TEMPF).getText().toString()) && "5".equals(result(results, SOLIDS).getText().toString()));
	}

	@Test
	public void savedTaskMovesToSavedAndReopensAsEntered() throws Exception {
		final SampleList tasks = openTasks(App.loginToHome("jdoe", "secret1"));
		LoadResultActivity results = openRow(tasks, "tab1", 0);
		// The submit test rejects this value as out of range. Saving it still leaves the screen
		// open and the stored status at 1.
		enter(results, PH, "12345678901.5");
		App.click(results, R.id.saveForm);
		assertFalse(results.isFinishing());
		assertEquals(1, status("S-1001"));
		enter(results, PH, "9");
		enter(results, TEMP, "5");
		App.click(results, R.id.saveForm);
		// After the second save, the task appears in the saved tab and leaves tab1.
		App.returnTo(tasks, results);
		App.waitFor(() -> App.rows(tasks, "tab2").size() == 1);
		assertTrue(App.rows(tasks, "tab2").get(0).endsWith("T-1001"));
		App.waitFor(() -> App.rows(tasks, "tab1").size() == 1);

		results = openRow(tasks, "tab2", 0);
		// Reopened from tab2, the fields show the saved values, and pH 9 shows the fail icon
		// again.
		assertEquals("9", result(results, PH).getText().toString());
		assertEquals("5", result(results, TEMP).getText().toString());
		assertEquals(R.drawable.icon_fail, icon(results, PH));
	}

	@Test
	public void submitChecksThenTheServerRecordsTheResults() throws Exception {
		final SampleList tasks = openTasks(App.loginToHome("jdoe", "secret1"));
		final LoadResultActivity results = openRow(tasks, "tab1", 0);
		// Submit checks run in this order: empty result, then range, then a missing corrective
		// action for a failing value. The screen stays open until all of them pass.
		App.click(results, R.id.submitForm);
		assertEquals("Results should not be empty", result(results, PH).getError().toString());
		fill(results);
		enter(results, PH, "12345678901.5");
		App.click(results, R.id.submitForm);
		assertTrue(result(results, PH).getError().toString().startsWith("Please enter a valid range"));
		enter(results, PH, "9");
		App.click(results, R.id.submitForm);
		EditText correctiveAction = (EditText) row(results, PH).findViewById(R.id.edtResultValidation);
		assertEquals("Corrective Action should not be empty.", correctiveAction.getError().toString());
		assertFalse(results.isFinishing());

		correctiveAction.setText("Sample taken again");
		App.click(results, R.id.submitForm);
		App.waitFor(() -> results.isFinishing());
		App.returnTo(tasks, results);
		App.waitFor(() -> App.rows(tasks, "tab3").size() == 1);
		App.waitFor(() -> App.rows(tasks, "tab1").size() == 1);
		assertEquals(3, status("S-1001"));
		// The app's ReferenceNumber column holds JSON whose ReferenceNumber is the server's
		// reference. On this test's fresh server that is "T/1" when this is its first submission.
		JSONObject recorded = server.submission(new JSONObject(referenceOf("S-1001")).getString("ReferenceNumber"));
		assertEquals("9", recorded.getJSONArray("Analytes").getJSONObject(PH).getString("Result"));
		assertEquals("Sample taken again", recorded.getJSONArray("Analytes").getJSONObject(PH).getString("ALCAComments"));
		assertEquals(9, recorded.getJSONArray("Analytes").length());
		// The server marks an uploaded sample Resulted, so later refreshes leave it out.
		assertTrue(samples().getJSONObject(0).getBoolean("Resulted"));
	}

	/** Status and reference of the app's stored task. */
	static int status(String sampleId) {
		// The values these tests check are: 1 before an accepted submit, 3 after the server took
		// one, and 5 after an offline submit.
		return Integer.parseInt(column(sampleId, "Status"));
	}

	static String referenceOf(String sampleId) {
		return column(sampleId, "ReferenceNumber");
	}

	static String column(String sampleId, String column) {
		// Flag 0 is OPEN_READWRITE. The column name is pasted into the SQL, while the sample id is
		// bound. If no row matches, moveToFirst is false and getString throws.
		android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("SCMobile.db").getPath(), null, 0);
		try (android.database.Cursor cursor = db.rawQuery("select " + column + " from SCM_Samples where SampleId = ?", new String[] { sampleId })) {
			cursor.moveToFirst();
			return cursor.getString(0);
		}
	}

	@Test
	public void offlineSubmitIsStoredAsWaitingToBeSent() throws Exception {
		final SampleList tasks = openTasks(App.loginToHome("jdoe", "secret1"));
		LoadResultActivity results = openRow(tasks, "tab1", 0);
		fill(results);
		// From here on the app is offline: the submit is kept with status 5, and the task still
		// moves to the submitted tab.
		CoreTest.setOnline(false);
		App.click(results, R.id.submitForm);
		App.returnTo(tasks, results);
		assertEquals(5, status("S-1001"));
		App.waitFor(() -> App.rows(tasks, "tab3").size() == 1 && App.rows(tasks, "tab3").get(0).endsWith("T-1001"));
	}

	@Test
	public void aResultsScreenRecreatedAfterThePhoneEndedTheAppShowsTheTaskAgain() throws Exception {
		LoadResultActivity results = openRow(openTasks(App.loginToHome("jdoe", "secret1")), "tab1", 0);
		android.os.Bundle saved = new android.os.Bundle();
		// The last controller App recorded is the results screen. Saving its state, destroying it
		// and building a new screen from the same intent and bundle mimics the system ending and
		// restoring the screen.
		App.started.get(App.started.size() - 1).pause().saveInstanceState(saved).stop().destroy();
		final LoadResultActivity restored = org.robolectric.Robolectric.buildActivity(LoadResultActivity.class, results.getIntent()).setup(saved).get();
		App.waitFor(() -> restored.findViewById(R.id.AnalytesLinearLayout) != null);
		enter(restored, PH, "7");
		assertEquals(R.drawable.icon_pass, icon(restored, PH));
	}

	@Test
	public void leavingWithoutSavingStoresNothing() throws Exception {
		SampleList tasks = openTasks(App.loginToHome("jdoe", "secret1"));
		LoadResultActivity results = openRow(tasks, "tab1", 0);
		enter(results, PH, "7");
		// Back, and the Up item below, both leave without saving: the status stays 1 and pH has no
		// stored Result.
		results.onBackPressed();
		App.returnTo(tasks, results);
		assertEquals(1, status("S-1001"));
		assertFalse(stored("S-1001").getJSONArray("Analytes").getJSONObject(PH).has("Result"));

		results = openRow(tasks, "tab1", 0);
		enter(results, PH, "7");
		shadowOf(results).clickMenuItem(android.R.id.home);
		App.returnTo(tasks, results);
		assertEquals(1, status("S-1001"));
	}
}
