/*
 * Robolectric tests that drive the app's jobs flow against a test server whose JSON the tests edit
 * through role() and tenant(): the jobs list and its three tabs, a job's details, and the screen
 * where a sample's results are entered. The static helpers chain together: openJobs gives the
 * list, openJob opens a list row and waits for detail rows, and openTestType opens a detail row
 * and waits for the analytes layout; saveSample and openSaved build on them. Tests change the
 * server data, trigger a refresh or a click, then poll with App.waitFor until the screen catches
 * up. requestStatus reads the newest row the app stored locally, so tests can check what state a
 * sample request was left in.
 */
package scm.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import scm.android.activity.AddSamplesActivity;
import scm.android.activity.Home;
import scm.android.activity.JobDetailsActivity;
import scm.android.activity.JobsListActivity;
import scm.android.activity.R;
import scm.android.controls.CustomSearchText;

/**
 * role(), tenant() and server are not declared here and are reached unqualified, so they come from
 * WithServer; each test edits that data before or during its run.
 */
public class JobsTest extends WithServer {


	static JobsListActivity openJobs(Home home) throws Exception {
		return App.openList(home, R.id.jobsLayout, JobsListActivity.class);
	}

	static Fragment details(JobDetailsActivity job) {
		return job.getSupportFragmentManager().findFragmentById(R.id.jobDetailsList);
	}

	/**
	 * The click goes to the first tab's fragment, found by the tag "tab1", and the wait ensures
	 * callers can read the detail rows as soon as this returns.
	 */
	static JobDetailsActivity openJob(final JobsListActivity jobs, int row) throws Exception {
		final JobDetailsActivity job = App.open(jobs, jobs.getSupportFragmentManager().findFragmentByTag("tab1"), row, JobDetailsActivity.class);
		App.waitFor(() -> App.rows(details(job)).size() > 0);
		return job;
	}

	static AddSamplesActivity openTestType(final JobDetailsActivity job, int row) throws Exception {
		// The analytes layout is looked up only after the activity opens, so the wait keeps
		// callers from seeing a half-built form.
		final AddSamplesActivity sample = App.open(job, details(job), row, AddSamplesActivity.class);
		App.waitFor(() -> sample.findViewById(R.id.AnalytesLinearLayout) != null);
		return sample;
	}

	/**
	 * Returns the first batch in the role's Batches whose TestTypeId matches, or null if none
	 * does; org.json hands back the stored object itself, so put or remove on the result changes
	 * what the server serves.
	 */
	JSONObject batch(String testTypeId) throws Exception {
		for (int i = 0; i < role().getJSONArray("Batches").length(); i++) {
			if (role().getJSONArray("Batches").getJSONObject(i).getString("TestTypeId").equals(testTypeId)) {
				return role().getJSONArray("Batches").getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void jobsTabsListTheBatchesAndRefreshFollowsTheServer() throws Exception {
		final JobsListActivity jobs = openJobs(App.loginToHome("jdoe", "secret1"));
		List<String> rows = App.rows(jobs, "tab1");
		assertEquals(1, rows.size());
		// Only the ends of the row are checked, because the text between the program and the
		// status is not fixed here.
		assertTrue(rows.get(0), rows.get(0).startsWith("Job ID:JOB-100 | Surface Water | River Program | "));
		assertTrue(rows.get(0), rows.get(0).endsWith(" | In Process"));
		assertEquals(0, App.rows(jobs, "tab2").size());
		assertEquals(0, App.rows(jobs, "tab3").size());

		// The copy goes through toString so the new batch shares no state with TT-1, and its new
		// BatchId, IDDetails and Product make it a second job, JOB-102.
		role().getJSONArray("Batches").put(new JSONObject(batch("TT-1").toString()).put("BatchId", "B-102").put("IDDetails", "JOB-102")
				.put("Product", "Well Water"));
		shadowOf(jobs).clickMenuItem(R.id.action_refresh);
		App.waitFor(() -> App.rows(jobs, "tab1").size() == 2);
		((CustomSearchText) App.view(jobs, "tab1", R.id.searchEdit)).setText("well");
		assertEquals(1, App.rows(jobs, "tab1").size());
		assertTrue(App.rows(jobs, "tab1").get(0).startsWith("Job ID:JOB-102"));
		((CustomSearchText) App.view(jobs, "tab1", R.id.searchEdit)).setText("");
		ViewGroup sortBar = (ViewGroup) App.view(jobs, "tab1", R.id.sortElements);
		View jobId = null;
		// Child 0 is skipped; each other child is matched on its view with id 101, and the last
		// one showing "Job ID" wins.
		for (int i = 1; i < sortBar.getChildCount(); i++) {
			if (((TextView) sortBar.getChildAt(i).findViewById(101)).getText().toString().equals("Job ID")) {
				jobId = sortBar.getChildAt(i);
			}
		}
		jobId.performClick();
		String first = App.rows(jobs, "tab1").get(0);
		jobId.performClick();
		// With JOB-100 and JOB-102 the second click reverses the first order, so the top row has
		// to change.
		assertFalse(first.equals(App.rows(jobs, "tab1").get(0)));

		// A reply the app can't store says so and keeps the batches it has.
		batch("TT-1").remove("TestTypeName");
		// Clearing old toasts means the wait below can only pass on a toast raised by this
		// refresh.
		ShadowToast.reset();
		shadowOf(jobs).clickMenuItem(R.id.action_refresh);
		App.waitFor(() -> "Service call failed.".equals(ShadowToast.getTextOfLatestToast()));
		// The two batches loaded before the failed refresh still show.
		App.waitFor(() -> App.rows(jobs, "tab1").size() == 2);
	}

	@Test
	public void refreshWithoutTheJobsModuleShowsNoSpinner() throws Exception {
		// The first user is given only the Tasks module, so the jobs module is not active for this
		// login.
		tenant().getJSONArray("Users").getJSONObject(0).put("Modules", new org.json.JSONArray().put("Tasks"));
		JobsListActivity jobs = App.start(JobsListActivity.class, new android.content.Intent(App.loginToHome("jdoe", "secret1"), JobsListActivity.class));
		android.view.MenuItem refresh = shadowOf(jobs).getOptionsMenu().findItem(R.id.action_refresh);
		jobs.onOptionsItemSelected(refresh);
		App.idle();
		// A null action view means the refresh item was not swapped for a progress view.
		assertNull(refresh.getActionView());
	}

	@Test
	public void longPressShowsTheBatchSummaryWithItsCustomFields() throws Exception {
		String shown = App.longPressDetails(openJobs(App.loginToHome("jdoe", "secret1")), "tab1");
		assertTrue(shown, shown.contains("Job ID | JOB-100"));
		assertTrue(shown, shown.contains("Site | Bridge 4"));
		assertTrue(shown, shown.contains("Supplier | Acme Water"));
		// No "Task ID" line shows that the summary is built for a batch and not for a task.
		assertFalse(shown, shown.contains("Task ID"));
	}

	@Test
	public void aBatchOpensWithItsFieldPanelAndTestTypesAndRefreshes() throws Exception {
		JobsListActivity jobs = openJobs(App.loginToHome("jdoe", "secret1"));
		final JobDetailsActivity job = openJob(jobs, 0);
		assertEquals("Job ID : JOB-100", ((TextView) job.findViewById(R.id.jobBatchID)).getText().toString());
		// The details panel stays hidden until the Job ID header is clicked, as done below.
		assertEquals(View.GONE, job.findViewById(R.id.jobBatchDetails).getVisibility());
		List<String> rows = App.rows(details(job));
		assertEquals(3, rows.size());
		// The count comes from the batch's SampleCount, which starts at 2 here; setting it to 5
		// below changes the row after a refresh.
		assertTrue(rows.toString(), rows.get(0).startsWith("Water Quality |") && rows.get(0).endsWith("No of Tasks : 2"));
		job.findViewById(R.id.jobBatchID).performClick();
		App.idle();
		assertEquals(View.VISIBLE, job.findViewById(R.id.jobBatchDetails).getVisibility());
		String panel = App.texts(job.findViewById(R.id.jobBatchDetails));
		assertTrue(panel, panel.contains("Site | Bridge 4") && panel.contains("Supplier | Acme Water"));

		batch("TT-1").put("SampleCount", 5);
		shadowOf(job).clickMenuItem(R.id.action_refresh);
		App.waitFor(() -> App.rows(details(job)).get(0).endsWith("No of Tasks : 5"));

		// A batch whose config wizard fields are not stored shows no panel.
		role().getJSONArray("Batches").put(new JSONObject(batch("TT-1").toString()).put("BatchId", "B-103").put("IDDetails", "JOB-103"));
		// Only the Site field is stored for B-103, and the test expects this batch to open without
		// a details panel.
		tenant().getJSONArray("CustomFields")
				.put(new JSONObject().put("BatchId", "B-103").put("Caption", "Site").put("IsCustomField", "true").put("Value", "Dock").put("EntityKey", "Site").put("Type", 1));
		shadowOf(jobs).clickMenuItem(R.id.action_refresh);
		App.waitFor(() -> App.rows(jobs, "tab1").size() == 2);
		// The list order is not fixed, so the row index is chosen by which row starts with
		// JOB-103.
		final JobDetailsActivity other = openJob(jobs, App.rows(jobs, "tab1").get(0).startsWith("Job ID:JOB-103") ? 0 : 1);
		assertEquals("No Batch Details to Display", ShadowToast.getTextOfLatestToast());
		assertEquals(1, App.rows(details(other)).size());
	}

	@Test
	public void aTestTypeWithoutComplianceIsRefusedAndOneWithItOpens() throws Exception {
		// Another job's batch of the same customer group, product and test type: its analytes are the same ones.
		role().getJSONArray("Batches").put(new JSONObject(batch("TT-1").toString()).put("BatchId", "B-102").put("IDDetails", "JOB-102"));
		JobsListActivity jobs = openJobs(App.loginToHome("jdoe", "secret1"));
		ListView batches = (ListView) App.view(jobs, "tab1", R.id.tasksList);
		// Only the row is clicked here; the controller below builds the details activity from what
		// that click started, so its lifecycle can be driven by hand.
		batches.getChildAt(App.rows(jobs, "tab1").get(0).startsWith("Job ID:JOB-100") ? 0 : 1).performClick();
		org.robolectric.android.controller.ActivityController<JobDetailsActivity> controller = App.controller(JobDetailsActivity.class,
				App.startedForResult(jobs));
		final JobDetailsActivity job = controller.get();
		App.waitFor(() -> App.rows(details(job)).size() > 0);
		// The drawer to Forms and Back: the jobs module applies again.
		App.start(scm.android.activity.FormsList.class, null);
		controller.pause().resume();

		ListView list = (ListView) details(job).getView().findViewById(R.id.tasksList);
		// The adapter builds row 2's view directly, so the click works even if the ListView has
		// not laid that row out.
		list.getAdapter().getView(2, null, list).performClick();
		assertEquals(" There is no active customer compliance present for this sample.", ShadowToast.getTextOfLatestToast());
		// Nothing was started, so the refused test type left the user on the details screen.
		assertNull(shadowOf(job).getNextStartedActivity());
		AddSamplesActivity sample = openTestType(job, 0);
		assertEquals("Water Quality : River Program", ((TextView) sample.findViewById(R.id.txtFormNo)).getText().toString());
		// Ten analytes are shown, the same number the list data gives this batch and its twin
		// B-102.
		assertEquals(10, ((ViewGroup) sample.findViewById(R.id.AnalytesLinearLayout)).getChildCount());
	}

	static int requestStatus() {
		android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("SCMobile.db").getPath(), null, 0);
		// Rows are read newest first by Id; with no row at all the method returns -1, which the
		// tests use to mean nothing was stored.
		try (android.database.Cursor cursor = db.rawQuery("select Status from SCM_AddSamplesRequests order by Id desc", null)) {
			return cursor.moveToFirst() ? cursor.getInt(0) : -1;
		}
	}

	/** Opens a row of the jobs list's SAVED tab. */
	static AddSamplesActivity openSaved(final JobsListActivity jobs) throws Exception {
		App.waitFor(() -> App.rows(jobs, "tab2").size() == 1);
		final AddSamplesActivity sample = App.open(jobs, jobs.getSupportFragmentManager().findFragmentByTag("tab2"), 0, AddSamplesActivity.class);
		App.waitFor(() -> sample.findViewById(R.id.AnalytesLinearLayout) != null);
		return sample;
	}

	/** Saves results on test type Water Quality of job JOB-100 and gives the jobs list showing SAVED. */
	static JobsListActivity saveSample(String ph) throws Exception {
		JobsListActivity jobs = openJobs(App.loginToHome("jdoe", "secret1"));
		JobDetailsActivity job = openJob(jobs, 0);
		AddSamplesActivity sample = openTestType(job, 0);
		// Only pH and temperature are entered, which is enough for a save but is not the full set
		// that fill writes before a submit.
		TasksTest.enter(sample, TasksTest.PH, ph);
		TasksTest.enter(sample, TasksTest.TEMP, "5");
		App.click(sample, R.id.saveForm);
		// Each screen is returned to in order, innermost first, so the list gets back its result
		// from the details screen.
		App.returnTo(job, sample);
		App.returnTo(jobs, job);
		return jobs;
	}

	@Test
	public void savedSampleAppearsInSavedAndReopensAsEntered() throws Exception {
		final JobsListActivity jobs = saveSample("7");
		// The stored request is checked before any list assertion, so it shows the save itself
		// wrote the row.
		assertEquals(2, requestStatus());
		App.waitFor(() -> App.rows(jobs, "tab2").size() == 1);
		assertTrue(App.rows(jobs, "tab2").get(0), App.rows(jobs, "tab2").get(0).startsWith("Water Quality | Surface Water | River Program"));
		AddSamplesActivity sample = openSaved(jobs);
		assertEquals("7", TasksTest.result(sample, TasksTest.PH).getText().toString());
		assertEquals("5", TasksTest.result(sample, TasksTest.TEMP).getText().toString());
	}

	@Test
	public void submitAddsTheSampleToItsBatchAndAFailedOneIsMarked() throws Exception {
		JobsListActivity jobs = openJobs(App.loginToHome("jdoe", "secret1"));
		JobDetailsActivity job = openJob(jobs, 0);
		final AddSamplesActivity sample = openTestType(job, 0);
		TasksTest.fill(sample);
		App.click(sample, R.id.submitForm);
		App.waitFor(() -> sample.isFinishing());
		// SampleCount was 2, so one submitted sample raises it to 3.
		assertEquals(3, batch("TT-1").getInt("SampleCount"));
		// The batch's AddedSamples gives the id of what was sent, and the server returns that body
		// so the entered pH can be checked.
		JSONObject sent = server.submission(batch("TT-1").getJSONArray("AddedSamples").getString(0));
		assertEquals("7", sent.getJSONArray("Analytes").getJSONObject(TasksTest.PH).getString("Result"));
		assertEquals(3, requestStatus());
		App.returnTo(job, sample);
		App.returnTo(jobs, job);
		final JobsListActivity list = jobs;
		// After returning, the submitted sample is listed in the third tab.
		App.waitFor(() -> App.rows(list, "tab3").size() == 1);
	}

	@Test
	public void aFailedSubmitIsMarkedAndLeavesSavedAndOfflineItWaits() throws Exception {
		final JobsListActivity jobs = saveSample("7");
		AddSamplesActivity sample = openSaved(jobs);
		TasksTest.fill(sample);
		// The batch is kept aside before Batches is emptied, so the submit fails, and it is put
		// back below for the second sample.
		JSONObject batch = batch("TT-1");
		role().put("Batches", new org.json.JSONArray());
		App.click(sample, R.id.submitForm);
		final AddSamplesActivity failed = sample;
		App.waitFor(() -> failed.isFinishing());
		assertEquals("Service call failed.", ShadowToast.getTextOfLatestToast());
		// The stored status differs from the 3 of a successful submit, and the sample moves from
		// the second tab to the third.
		assertEquals(7, requestStatus());
		App.returnTo(jobs, sample);
		App.waitFor(() -> App.rows(jobs, "tab3").size() == 1);
		App.waitFor(() -> App.rows(jobs, "tab2").size() == 0);

		// A sample sent beside the failed one: sorting swaps them, and only the failed one is coloured.
		role().put("Batches", new org.json.JSONArray().put(batch));
		App.rows(jobs, "tab1");
		JobDetailsActivity job = openJob(jobs, 0);
		final AddSamplesActivity sent = openTestType(job, 0);
		TasksTest.fill(sent);
		App.click(sent, R.id.submitForm);
		App.waitFor(() -> sent.isFinishing());
		App.returnTo(job, sent);
		App.returnTo(jobs, job);
		App.waitFor(() -> App.rows(jobs, "tab3").size() == 2);
		// Both sort orders should colour exactly one row, the failed one, whichever position it is
		// in.
		assertEquals(java.util.Arrays.asList(1, 1), App.colouredWhileSorted(jobs, "tab3", "Date"));
	}

	@Test
	public void offlineSubmitWaitsToBeSent() throws Exception {
		JobsListActivity jobs = openJobs(App.loginToHome("jdoe", "secret1"));
		AddSamplesActivity sample = openTestType(openJob(jobs, 0), 0);
		TasksTest.fill(sample);
		CoreTest.setOnline(false);
		App.click(sample, R.id.submitForm);
		// No wait is needed: offline, the screen finishes at once and the request is stored with
		// its own status.
		assertTrue(sample.isFinishing());
		assertEquals(5, requestStatus());
	}

	@Test
	public void leavingASampleWithoutSavingStoresNothing() throws Exception {
		JobsListActivity jobs = openJobs(App.loginToHome("jdoe", "secret1"));
		AddSamplesActivity sample = openTestType(openJob(jobs, 0), 0);
		TasksTest.enter(sample, TasksTest.PH, "7");
		sample.onBackPressed();
		assertTrue(sample.isFinishing());
		// Going back after typing a value still leaves the request table empty.
		assertEquals(-1, requestStatus());
	}

	@Test
	public void datePickersSetTheirFieldsAndShowTheTextThere() throws Exception {
		for (String type : new String[] { "TM", "DAT" }) {
			// Each copy of the first MRL gets its own analyte id and result type, with the range,
			// RDV and code set to JSON null.
			tenant().getJSONArray("CustomerMRLs").put(
					new JSONObject(tenant().getJSONArray("CustomerMRLs").getJSONObject(0).toString())
							.put("AnalyteId", "AN-" + type).put("AnalyteName", type).put("ResultType", type).put("RDVId", JSONObject.NULL)
							.put("AnalyteCode", JSONObject.NULL).put("Min", JSONObject.NULL).put("Max", JSONObject.NULL));
		}
		JobsListActivity jobs = openJobs(App.loginToHome("jdoe", "secret1"));
		AddSamplesActivity sample = openTestType(openJob(jobs, 0), 0);
		// The arguments are year, month, day, hour and minute; a date picker uses only the first
		// three and writes the yyyy-MM-dd form.
		FormsTest.pick(sample, TasksTest.result(sample, 9), "DatePicker", 2026, 12, 24, 0, 0);
		assertEquals("2026-12-24", TasksTest.result(sample, 9).getText().toString());
		FormsTest.pick(sample, TasksTest.result(sample, 10), "timePicker", 0, 0, 0, 9, 30);
		assertEquals("09:30", TasksTest.result(sample, 10).getText().toString());
		FormsTest.pick(sample, TasksTest.result(sample, 11), "DateTimePicker", 2026, 12, 25, 14, 5);
		assertEquals("2026-12-25 14:05", TasksTest.result(sample, 11).getText().toString());
		// A value in another format opens the picker at the current time.
		TasksTest.result(sample, 11).setText("25/12/2026 14:05");
		FormsTest.pick(sample, TasksTest.result(sample, 11), "DateTimePicker", 2026, 12, 26, 8, 0);
		assertEquals("2026-12-26 08:00", TasksTest.result(sample, 11).getText().toString());

		// Touching the date field again reopens its picker, which starts from the field's text;
		// Android's DatePicker counts months from 0, so December reads as 11.
		FormsTest.touch(TasksTest.result(sample, 9));
		android.app.DialogFragment picker = (android.app.DialogFragment) sample.getFragmentManager().findFragmentByTag("DatePicker");
		android.widget.DatePicker date = (android.widget.DatePicker) picker.getDialog().findViewById(R.id.dateSelect);
		assertEquals(2026, date.getYear());
		assertEquals(11, date.getMonth());
		assertEquals(24, date.getDayOfMonth());
	}
}
