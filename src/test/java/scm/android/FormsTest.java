/*
 * Drives the forms module end to end under Robolectric, through its screens. Each test logs in and
 * opens the forms list with openForms, then taps a row with openRow to reach a FormsActivity. It
 * fills the form through helpers that find custom-field controls by the index constants such as
 * SAMPLER and WEATHER. Server-side data is changed and read as JSON through role() and tenant().
 * Outcomes are checked on screen, in toasts, in the server's CreatedBatches and in the
 * SCM_FormRequests table, which requestStatus reads. ImagesTest calls several of these static
 * helpers to reach a form of its own.
 */
package scm.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import scm.android.activity.FormsActivity;
import scm.android.activity.FormsList;
import scm.android.activity.Home;
import scm.android.activity.R;
import scm.android.activity.SampleList;
import scm.android.controls.CustomSearchText;
import scm.android.database.CreateAdapter;
import scm.android.dto.CreateDetails;
import scm.android.utilities.Constants;
import scm.android.webservice.EnterBatchDetailsAsyncTask;

public class FormsTest extends WithServer {


	/**
	 * Every forms test starts here after loginToHome: the list opens from Home through the layout
	 * with id R.id.formsLayout and comes back as the FormsList activity.
	 */
	static FormsList openForms(Home home) throws Exception {
		return App.openList(home, R.id.formsLayout, FormsList.class);
	}

	/** Taps a row of a tab and gives the form it opens. */
	static FormsActivity openRow(final FormsList forms, final String tab, final int row) throws Exception {
		// The tab loads its rows asynchronously, so the wait needs more than row rows before
		// tapping index row; for row 0 at least one row must be present.
		App.waitFor(() -> App.rows(forms, tab).size() > row);
		// The tab's fragment is found by its tag ("tab1", "tab2" or "tab3"), and App.open taps
		// that row in it and hands back the FormsActivity it starts.
		final FormsActivity form = App.open(forms, forms.getSupportFragmentManager().findFragmentByTag(tab), row, FormsActivity.class);
		// Callers go straight to the custom fields and the analyte rows, so the form is returned
		// only once both containers exist.
		App.waitFor(() -> form.findViewById(R.id.AnalytesLinearLayout) != null && form.findViewById(R.id.FormsControls) != null);
		return form;
	}

	/** The custom field control of the given index. */
	static View field(Activity form, int index) {
		// Custom fields use their plain index (0 to 11, the constants below) as view id, so the
		// lookup is confined to the FormsControls container instead of the whole screen.
		return ((ViewGroup) form.findViewById(R.id.FormsControls)).findViewById(index);
	}

	static EditText text(Activity form, int index) {
		// Drop-down, date and time fields are read through this cast too, so each of those
		// controls must be an EditText or a subclass of it.
		return (EditText) field(form, index);
	}

	static List<String> choices(Activity form, int index) {
		// Drop-down fields are AutoCompleteTextViews, and their choices are the adapter's items as
		// strings, in adapter order; for WEATHER this gives [Dry, Rain, Snow].
		ArrayAdapter<?> adapter = (ArrayAdapter<?>) ((android.widget.AutoCompleteTextView) field(form, index)).getAdapter();
		List<String> choices = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			choices.add(adapter.getItem(i).toString());
		}
		return choices;
	}

	/**
	 * These indices are the custom fields of form AC-1, the "Water Quality" configuration, and
	 * each value is the view id that field() looks up. DEPTH is a from/to range, and SITE_GPS and
	 * OUTLET_GPS are GPS groups reached by tag, not by id.
	 */
	static final int SAMPLER = 0, WEATHER = 1, SAMPLED_ON = 2, SUBSIDIARY = 3, SUPPLIER = 4, FACILITY = 5, TIME = 6, SHIPPED = 7,
			SITE_GPS = 8, DEPTH = 9, BOTTLES = 10, OUTLET_GPS = 11;

	/**
	 * Tab1 lists the form configurations, while tab2 (saved) and tab3 (submitted) start empty.
	 * Rows read "test type | product | program".
	 */
	@Test
	public void formsTabsListTheConfigurationsAndRefreshFollowsTheServer() throws Exception {
		final FormsList forms = openForms(App.loginToHome("jdoe", "secret1"));
		List<String> rows = App.rows(forms, "tab1");
		assertEquals(3, rows.size());
		assertTrue(rows.toString(), rows.contains("Water Quality | Surface Water | River Program"));
		assertEquals(0, App.rows(forms, "tab2").size());
		assertEquals(0, App.rows(forms, "tab3").size());

		// Config 1 is copied by a JSON round trip, so the added entry does not share state with
		// the original, and then it gets its own AutoCreateID and test type. After refresh, tab1
		// must grow from 3 to 4 rows.
		role().getJSONArray("FormConfigs").put(new JSONObject(role().getJSONArray("FormConfigs").getJSONObject(1).toString())
				.put("AutoCreateID", "AC-4").put("TestTypeName", "Dust Check"));
		shadowOf(forms).clickMenuItem(R.id.action_refresh);
		App.waitFor(() -> App.rows(forms, "tab1").size() == 4);

		((CustomSearchText) App.view(forms, "tab1", R.id.searchEdit)).setText("dust");
		// The search "dust" must match "Dust Check" even though the letters differ in case,
		// leaving a single row. Clearing the search next brings all 4 rows back before sorting is
		// tested.
		assertEquals(1, App.rows(forms, "tab1").size());
		((CustomSearchText) App.view(forms, "tab1", R.id.searchEdit)).setText("");
		// Child 1 of the sort bar is the "Form" header, and its label is the child view with id
		// 101.
		View form = ((ViewGroup) App.view(forms, "tab1", R.id.sortElements)).getChildAt(1);
		assertEquals("Form", ((TextView) form.findViewById(101)).getText().toString());
		// Two clicks on the same header must put different rows first, so each click changes the
		// sort order on that column.
		form.performClick();
		String first = App.rows(forms, "tab1").get(0);
		form.performClick();
		assertFalse(first.equals(App.rows(forms, "tab1").get(0)));

		// A reply the app can't store says so and keeps the forms it has.
		role().getJSONArray("FormConfigs").getJSONObject(3).remove("ConfigName");
		// Config 3, the one added above, has lost its ConfigName. Toasts are reset first so an
		// older toast cannot satisfy the wait. The refresh must then report the failure and still
		// show the 4 rows it already had.
		ShadowToast.reset();
		shadowOf(forms).clickMenuItem(R.id.action_refresh);
		App.waitFor(() -> "Service call failed.".equals(ShadowToast.getTextOfLatestToast()));
		App.waitFor(() -> App.rows(forms, "tab1").size() == 4);
	}

	/** The row of the FORMS tab that shows the given form name. */
	static int rowOf(FormsList forms, String testType) {
		// Matching on "name |" as a prefix ties the name to the first column, so "Water Quality"
		// finds only rows whose test type is exactly that. A missing name fails the test with
		// every row in the message.
		List<String> rows = App.rows(forms, "tab1");
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).startsWith(testType + " |")) {
				return i;
			}
		}
		throw new AssertionError(testType + " not in " + rows);
	}

	/**
	 * The list is built directly here, not through openForms. Starting SampleList and then pausing
	 * and resuming the list replays a trip to another module and back, after which the rows must
	 * load again.
	 */
	@Test
	public void aFormWithoutComplianceIsRefusedAndOneWithItOpensWithItsHeader() throws Exception {
		App.loginToHome("jdoe", "secret1");
		ActivityController<FormsList> controller = Robolectric.buildActivity(FormsList.class).setup();
		// The drawer to Tasks and Back: the forms module applies again.
		App.start(SampleList.class, null);
		controller.pause().resume();
		final FormsList forms = controller.get();
		App.waitFor(() -> App.rows(forms, "tab1").size() > 0);
		ListView list = (ListView) App.view(forms, "tab1", R.id.tasksList);
		// "Air Check" has no active compliance: tapping its row gives the toast and starts no
		// activity.
		list.getAdapter().getView(rowOf(forms, "Air Check"), null, list).performClick();
		assertEquals(" There is no active customer compliance present for this Form.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(forms).getNextStartedActivity());

		// An accepted form shows its header: test type and program, product hierarchy, and the
		// result notes.
		FormsActivity form = openRow(forms, "tab1", rowOf(forms, "Water Quality"));
		assertEquals("Water Quality : River Program", ((TextView) form.findViewById(R.id.txtFormNo)).getText().toString());
		assertEquals("Surface Water", ((TextView) form.findViewById(R.id.txtProductHierarchy)).getText().toString());
		assertEquals("Fill in at the site", ((TextView) form.findViewById(R.id.txtResultNotes)).getText().toString());
	}

	static void touch(View view) {
		// The date and time fields open their picker on a touch-down, so a single ACTION_DOWN at
		// (1, 1) is dispatched. Idling the looper then lets the dialog fragment show before pick
		// looks it up.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		App.idle();
	}

	/** Taps a date, time or date-time field and sets its picker. */
	static void pick(FormsActivity form, int index, String tag, int year, int month, int day, int hour, int minute) {
		// The tag selects the picker kind ("DatePicker", "timePicker" or "DateTimePicker"), and
		// the arguments a kind does not use are ignored.
		pick(form, field(form, index), tag, year, month, day, hour, minute);
	}

	/** Taps the field and sets the picker it opens. */
	static void pick(Activity form, View field, String tag, int year, int month, int day, int hour, int minute) {
		// The dialog fragment is found on the activity's framework fragment manager by the tag the
		// field used when it showed the picker.
		touch(field);
		DialogFragment picker = (DialogFragment) form.getFragmentManager().findFragmentByTag(tag);
		DatePicker date = (DatePicker) picker.getDialog().findViewById(R.id.dateSelect);
		TimePicker time = (TimePicker) picker.getDialog().findViewById(R.id.timeSelect);
		// Every picker dialog has both a date and a time control, and only the visible ones are
		// set. The month argument is 1-based while DatePicker counts from 0, so month 12 is passed
		// as 11.
		if (date.getVisibility() == View.VISIBLE) {
			date.updateDate(year, month - 1, day);
		}
		if (time.getVisibility() == View.VISIBLE) {
			time.setCurrentHour(hour);
			time.setCurrentMinute(minute);
		}
		// The set button writes the choice back to the field. For example, SHIPPED with day 25,
		// hour 14 and minute 5 reads "yyyy-12-25 14:05" afterwards.
		picker.getDialog().findViewById(R.id.dateTimeSet).performClick();
		App.idle();
	}

	static View gps(Activity form, int index) {
		// Each GPS group is tagged "GPSTAG" plus its field index, for example "GPSTAG8" for
		// SITE_GPS.
		return form.findViewById(R.id.FormsControls).findViewWithTag("GPSTAG" + index);
	}

	static void gps(Activity form, int index, String... values) {
		// Values are applied in the order of these ten ids, so exactly ten must be given, or the
		// loop runs past the array. For example, "North", "53", "20", "1.5" fill latEdit's group,
		// "West", "6", "15", "2" the long group, and "40", "5" go to altEdit and accEdit.
		int[] ids = { R.id.latSpinner, R.id.latEdit1, R.id.latEdit2, R.id.latEdit3, R.id.longSpinner, R.id.longEdit1, R.id.longEdit2,
				R.id.longEdit3, R.id.altEdit, R.id.accEdit };
		for (int i = 0; i < ids.length; i++) {
			((EditText) gps(form, index).findViewById(ids[i])).setText(values[i]);
		}
	}

	static String gpsText(Activity form, int index) {
		// The joined text is checked by substring. An empty seconds entry leaves nothing between '
		// and ", as the OUTLET_GPS assertion shows.
		return App.texts(gps(form, index));
	}

	static EditText range(Activity form, String side) {
		// A range field is two EditTexts tagged "edFrom_9" and "edTo_9" for DEPTH.
		return (EditText) form.findViewById(R.id.FormsControls).findViewWithTag(side + "_" + DEPTH);
	}

	/** Fills every custom field of form AC-1 by its type. */
	static void fillFields(FormsActivity form) {
		// The supplier is set and the looper idled before the facility because FACILITY's choices
		// follow SUPPLIER (Lake Works gives Lake Plant).
		text(form, SAMPLER).setText("Ann");
		text(form, BOTTLES).setText("4");
		text(form, WEATHER).setText("Rain");
		text(form, SUBSIDIARY).setText("River North");
		text(form, SUPPLIER).setText("Lake Works");
		App.idle();
		text(form, FACILITY).setText("Lake Plant");
		// The picker kind must match the field kind: a date, a time and a date-time field.
		pick(form, SAMPLED_ON, "DatePicker", 2026, 12, 24, 0, 0);
		pick(form, TIME, "timePicker", 0, 0, 0, 9, 30);
		pick(form, SHIPPED, "DateTimePicker", 2026, 12, 25, 14, 5);
		gps(form, SITE_GPS, "North", "53", "20", "1.5", "West", "6", "15", "2", "40", "5");
		// OUTLET_GPS is left without seconds and without its last two entries. Saving accepts
		// this, but submit refuses it until all ten are entered, and only the "from" side of DEPTH
		// is filled.
		gps(form, OUTLET_GPS, "South", "10", "1", "", "East", "20", "2", "", "", "");
		range(form, "edFrom").setText("10");
		App.idle();
	}

	/**
	 * WEATHER defaults to "Dry". A value outside a drop-down's choices, such as "Hail", gets the
	 * error text. Picking supplier Acme Water narrows FACILITY to "Acme Plant 1"; fillFields then
	 * switches it to Lake Works and "Lake Plant".
	 */
	@Test
	public void customFieldsFillByTheirTypeAndADropDownRefusesOtherValues() throws Exception {
		FormsList forms = openForms(App.loginToHome("jdoe", "secret1"));
		final FormsActivity form = openRow(forms, "tab1", rowOf(forms, "Water Quality"));
		assertEquals("Dry", text(form, WEATHER).getText().toString());
		assertEquals(java.util.Arrays.asList("Dry", "Rain", "Snow"), choices(form, WEATHER));
		assertEquals(java.util.Arrays.asList("River North"), choices(form, SUBSIDIARY));
		assertEquals(java.util.Arrays.asList("Acme Water", "Lake Works"), choices(form, SUPPLIER));
		text(form, WEATHER).setText("Hail");
		assertEquals("Please enter correct value", text(form, WEATHER).getError().toString());

		text(form, SUPPLIER).setText("Acme Water");
		App.waitFor(() -> choices(form, FACILITY).equals(java.util.Arrays.asList("Acme Plant 1")));
		fillFields(form);
		App.waitFor(() -> choices(form, FACILITY).equals(java.util.Arrays.asList("Lake Plant")));
		assertNull(text(form, SUPPLIER).getError());
		assertNull(text(form, FACILITY).getError());
		assertEquals("2026-12-24", text(form, SAMPLED_ON).getText().toString());
		assertEquals("09:30", text(form, TIME).getText().toString());
		assertEquals("2026-12-25 14:05", text(form, SHIPPED).getText().toString());

		// Longitude degrees go to 180, latitude degrees to 90.
		gps(form, SITE_GPS, "North", "53", "20", "1.5", "West", "120", "15", "2", "40", "5");
		// A longitude degree of 120 is accepted, which shows the two coordinates get different
		// limits.
		assertNull(((EditText) gps(form, SITE_GPS).findViewById(R.id.longEdit1)).getError());
		gps(form, SITE_GPS, "North", "95", "20", "1.5", "West", "181", "15", "2", "40", "5");
		// Latitude 95 (over 90) and longitude 181 (over 180) each set the error on their own
		// degree field.
		assertEquals("GPS field value should be not more than two caracters and greater than 90",
				((EditText) gps(form, SITE_GPS).findViewById(R.id.latEdit1)).getError().toString());
		assertEquals("GPS field value should be not more than three caracters and greater than 180",
				((EditText) gps(form, SITE_GPS).findViewById(R.id.longEdit1)).getError().toString());
	}

	/**
	 * The form is filled and saved, then reopened from tab2. Every custom field, the pH result,
	 * its corrective action and the resolved box must come back, and saving again closes the
	 * screen.
	 */
	@Test
	public void savedFormAppearsInSavedAndReopensWithEveryFieldAndResult() throws Exception {
		final FormsList forms = openForms(App.loginToHome("jdoe", "secret1"));
		FormsActivity form = openRow(forms, "tab1", rowOf(forms, "Water Quality"));
		fillFields(form);
		TasksTest.enter(form, TasksTest.PH, "9");
		((EditText) TasksTest.row(form, TasksTest.PH).findViewById(R.id.edtResultValidation)).setText("Meter recalibrated");
		((CheckBox) TasksTest.row(form, TasksTest.PH).findViewById(R.id.chkResolved)).setChecked(true);
		App.click(form, R.id.saveForm);
		// App.returnTo brings the list back to the front so it reloads and tab2 picks up the saved
		// form.
		App.returnTo(forms, form);
		App.waitFor(() -> App.rows(forms, "tab2").size() == 1);

		form = openRow(forms, "tab2", 0);
		assertEquals("Ann", text(form, SAMPLER).getText().toString());
		assertEquals("4", text(form, BOTTLES).getText().toString());
		assertEquals("Rain", text(form, WEATHER).getText().toString());
		assertEquals("River North", text(form, SUBSIDIARY).getText().toString());
		assertEquals("Lake Works", text(form, SUPPLIER).getText().toString());
		assertEquals("Lake Plant", text(form, FACILITY).getText().toString());
		assertEquals(java.util.Arrays.asList("Lake Plant"), choices(form, FACILITY));
		assertEquals("2026-12-24", text(form, SAMPLED_ON).getText().toString());
		assertEquals("09:30", text(form, TIME).getText().toString());
		assertEquals("2026-12-25 14:05", text(form, SHIPPED).getText().toString());
		assertTrue(gpsText(form, SITE_GPS), gpsText(form, SITE_GPS).contains("North | 53 | ° | 20 | ' | 1.5 | \" | Longitude | : | West | 6"));
		assertTrue(gpsText(form, OUTLET_GPS), gpsText(form, OUTLET_GPS).contains("South | 10 | ° | 1 | ' | \" | Longitude | : | East | 20"));
		assertEquals("10", range(form, "edFrom").getText().toString());
		assertEquals("", range(form, "edTo").getText().toString());
		assertEquals("9", TasksTest.result(form, TasksTest.PH).getText().toString());
		assertEquals("Meter recalibrated", ((EditText) TasksTest.row(form, TasksTest.PH).findViewById(R.id.edtResultValidation)).getText().toString());
		assertTrue(((CheckBox) TasksTest.row(form, TasksTest.PH).findViewById(R.id.chkResolved)).isChecked());
		App.click(form, R.id.saveForm);
		assertTrue(form.isFinishing());
	}

	/**
	 * pH 7 passes and 9 fails. A failure shows the corrective-action field, with "Sample taken
	 * again" as its first suggestion. "ND" is accepted as passing, and a chlorine value of 9
	 * reveals the RECHECK row.
	 */
	@Test
	public void resultsAreValidatedByTheStoredRulesAndSpecialValues() throws Exception {
		FormsList forms = openForms(App.loginToHome("jdoe", "secret1"));
		FormsActivity form = openRow(forms, "tab1", rowOf(forms, "Water Quality"));
		TasksTest.enter(form, TasksTest.PH, "7");
		assertEquals(R.drawable.icon_pass, TasksTest.icon(form, TasksTest.PH));
		TasksTest.enter(form, TasksTest.PH, "9");
		assertEquals(R.drawable.icon_fail, TasksTest.icon(form, TasksTest.PH));
		android.widget.AutoCompleteTextView action = (android.widget.AutoCompleteTextView) TasksTest.row(form, TasksTest.PH)
				.findViewById(R.id.edtResultValidation);
		assertEquals(View.VISIBLE, TasksTest.visibility(form, TasksTest.PH, R.id.edtResultValidationLayout));
		assertEquals("Sample taken again", action.getAdapter().getItem(0).toString());
		TasksTest.enter(form, TasksTest.PH, "ND");
		assertEquals(R.drawable.icon_pass, TasksTest.icon(form, TasksTest.PH));
		TasksTest.enter(form, TasksTest.CHLORINE, "9");
		assertEquals(View.VISIBLE, TasksTest.row(form, TasksTest.RECHECK).getVisibility());
	}

	/** Fills every result of form AC-1 with passing values. */
	static void fillResults(FormsActivity form) throws Exception {
		// The results are filled by the same routine the task screen uses, which fills the analyte
		// rows with passing values.
		TasksTest.fill(form);
	}

	/**
	 * Submit checks in a fixed order: empty fields (error on SAMPLER), then the incomplete
	 * OUTLET_GPS (toast), then empty results (error on pH). Only after all three pass does the
	 * screen finish.
	 */
	@Test
	public void submitChecksThenTheServerMakesABatchAndOfflineItWaits() throws Exception {
		final FormsList forms = openForms(App.loginToHome("jdoe", "secret1"));
		final FormsActivity form = openRow(forms, "tab1", rowOf(forms, "Water Quality"));
		App.click(form, R.id.submitForm);
		assertEquals("Please enter values for all input fields", text(form, SAMPLER).getError().toString());
		fillFields(form);
		App.click(form, R.id.submitForm);
		assertEquals(form.getString(R.string.msg_inputAllFieldsCreateBatch), toast());
		gps(form, OUTLET_GPS, "South", "10", "1", "0", "East", "20", "2", "0", "3", "8");
		App.click(form, R.id.submitForm);
		assertEquals("Results should not be empty", TasksTest.result(form, TasksTest.PH).getError().toString());
		fillResults(form);
		App.click(form, R.id.submitForm);
		App.waitFor(() -> form.isFinishing());
		App.returnTo(forms, form);
		App.waitFor(() -> App.rows(forms, "tab3").size() == 1);
		// The server records one batch from AC-1, whose details carry the pH result "7" and the
		// SAMPLER value "Ann". Local request 1 ends with status 3.
		JSONObject batch = tenant().getJSONArray("CreatedBatches").getJSONObject(0);
		assertEquals("AC-1", batch.getString("From"));
		JSONObject sent = batch.getJSONObject("Details");
		assertEquals("7", sent.getJSONArray("Samples").getJSONObject(0).getJSONArray("Analytes").getJSONObject(TasksTest.PH).getString("Result"));
		assertEquals("Ann", sent.getJSONArray("CustomFields").getJSONObject(SAMPLER).getString("Value"));
		assertEquals(3, requestStatus(1));

		// With the network off, the same submit still finishes the screen, but request 2 is stored
		// with status 5 instead.
		CoreTest.setOnline(false);
		final FormsActivity offline = openRow(forms, "tab1", rowOf(forms, "Water Quality"));
		fillFields(offline);
		gps(offline, OUTLET_GPS, "South", "10", "1", "0", "East", "20", "2", "0", "3", "8");
		fillResults(offline);
		App.click(offline, R.id.submitForm);
		assertTrue(offline.isFinishing());
		assertEquals(5, requestStatus(2));

		// Sorting swaps the sent and the waiting form: only the waiting one is coloured.
		App.returnTo(forms, offline);
		App.waitFor(() -> App.rows(forms, "tab3").size() == 2);
		// Sorting tab3 by Date swaps the two rows, and in each order exactly one row, the waiting
		// one, is coloured.
		assertEquals(java.util.Arrays.asList(1, 1), App.colouredWhileSorted(forms, "tab3", "Date"));
	}

	/** The text of the app's own toast layout. */
	static String toast() {
		// Some messages use the app's own toast view, so the text is read from that view's
		// R.id.text.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}

	static int requestStatus(int id) {
		// The app database SCMobile.db is opened directly. The result is the Status of the
		// SCM_FormRequests row with that Id, or -1 when there is no such row.
		android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("SCMobile.db").getPath(), null, 0);
		try (android.database.Cursor cursor = db.rawQuery("select Status from SCM_FormRequests where Id = ?", new String[] { "" + id })) {
			return cursor.moveToFirst() ? cursor.getInt(0) : -1;
		}
	}

	/**
	 * The last started activity, the form, is paused, saves its state and is destroyed. A new
	 * FormsActivity built from the same intent and saved bundle must rebuild both containers and
	 * show WEATHER's default again.
	 */
	@Test
	public void aFormScreenRecreatedAfterThePhoneEndedTheAppShowsTheFormAgain() throws Exception {
		FormsList forms = openForms(App.loginToHome("jdoe", "secret1"));
		FormsActivity form = openRow(forms, "tab1", rowOf(forms, "Water Quality"));
		Bundle saved = new Bundle();
		App.started.get(App.started.size() - 1).pause().saveInstanceState(saved).stop().destroy();
		final FormsActivity restored = Robolectric.buildActivity(FormsActivity.class, form.getIntent()).setup(saved).get();
		App.waitFor(() -> restored.findViewById(R.id.AnalytesLinearLayout) != null && restored.findViewById(R.id.FormsControls) != null);
		assertEquals("Dry", text(restored, WEATHER).getText().toString());
	}

	/**
	 * Backing out of a filled form stores no request row 1 and adds nothing to tab2.
	 */
	@Test
	public void leavingAFormWithoutSavingStoresNothing() throws Exception {
		FormsList forms = openForms(App.loginToHome("jdoe", "secret1"));
		FormsActivity form = openRow(forms, "tab1", rowOf(forms, "Water Quality"));
		fillFields(form);
		form.onBackPressed();
		App.returnTo(forms, form);
		assertEquals(-1, requestStatus(1));
		assertEquals(0, App.rows(forms, "tab2").size());
	}

	@Test
	public void createBatchIsRecordedByTheServerAndStored() throws Exception {
		Home home = App.loginToHome("jdoe", "secret1");
		CreateAdapter creates = new CreateAdapter(home);
		creates.openRead();
		CreateDetails details = creates.getAutoCreateDetails(Constants.SelectedProfile.getProfileId(), "AC-2", 1, 0);
		Activity host = App.start(FormsList.class, null);
		new EnterBatchDetailsAsyncTask(host, host, new android.widget.ProgressBar(host), "AC-2", details).execute();
		// The host finishes when the task completes. The server then records a batch named "Soil
		// Form", and the local create list (second argument 2) holds one entry.
		App.waitFor(() -> host.isFinishing());
		assertEquals("Create request submitted successfully.", ShadowToast.getTextOfLatestToast());
		JSONObject batch = tenant().getJSONArray("CreatedBatches").getJSONObject(0);
		assertEquals("Soil Form", batch.getString("From"));
		assertEquals(1, creates.getCreateList(Constants.SelectedProfile.getProfileId(), 2).size());
	}
}
