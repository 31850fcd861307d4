/*
 * Covers photos and related device input under Robolectric: camera and gallery hand-overs,
 * preview, deletion, background upload, offline submissions, the in-app camera screen and
 * thermometer probe readings. MediaStoreHost is registered before each test as the media store and
 * maps content URIs to file paths. takePhoto and chooseFromGallery act as the outside apps: they
 * write a JPEG with writePhoto and return it to the activity that asked. Background services are
 * run by hand with runService, and results are checked in the views found by thumbnails, the app
 * database read by count, and the files the server received.
 */
package scm.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.preference.ListPreference;
import android.preference.SwitchPreference;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import scm.android.activity.CameraActivity;
import scm.android.activity.Home;
import scm.android.activity.ImagePreviewActivity;
import scm.android.activity.Settings;
import scm.android.activity.LoadResultActivity;
import scm.android.activity.R;
import scm.android.activity.SampleList;
import uk.co.etiltd.bluetooth.service.bluetherm;

public class ImagesTest extends WithServer {

	@Before
	public void mediaStore() {
		// The provider is registered under the media store authority before each test, so the
		// app's media queries and calls reach MediaStoreHost.
		Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
	}

	/**
	 * The phone's media store, as far as the camera hand-over and the gallery use it: a file handed
	 * to the camera is scanned into a content URI, and a picked image's URI gives its file path.
	 */
	public static class MediaStoreHost extends ContentProvider {
		static final List<String> files = new ArrayList<String>();

		static Uri add(String path) {
			files.add(path);
			return Uri.parse("content://media/external/images/media/" + (files.size() - 1));
		}

		static String path(Uri uri) {
			// The last path segment must be a number that an earlier add returned, or parsing or
			// the list lookup throws.
			return files.get(Integer.parseInt(uri.getLastPathSegment()));
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Any method name is handled alike: the argument is registered as a file path and its
			// new URI comes back under EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, add(arg));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Projection, selection and order are ignored, and the single-row cursor gives the
			// file path in the DATA column. This is how a gallery pick's URI turns back into a
			// path.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path(uri) });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// The list is static and would otherwise keep earlier tests' paths, shifting the
			// numbers that new URIs get.
			files.clear();
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is reported as a JPEG image.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** Plays the camera app: writes a photo to the file the app asked for and returns. */
	static void takePhoto(Activity host, int color) throws Exception {
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		// Item 0 of the source chooser is the camera. The capture intent's output URI must come
		// from MediaStoreHost, since it is resolved back to a file path here. The photo is written
		// to that path before RESULT_OK is delivered, so the app finds the file when it handles
		// the result.
		App.idle();
		Intent capture = App.startedForResult(host);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePhoto(new File(MediaStoreHost.path(output)), color);
		shadowOf(host).receiveResult(capture, Activity.RESULT_OK, null);
		App.idle();
	}

	static void writePhoto(File file, int color) throws Exception {
		// Parent folders are created first so the stream can open. The photo is a plain 64x48
		// image in one colour, saved as JPEG at quality 90.
		file.getParentFile().mkdirs();
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		photo.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** The thumbnails of a strip, each the ImageView tagged with its file path. */
	static List<ImageView> thumbnails(View strip) {
		// The search walks the view tree depth first, keeping only ImageViews whose tag is set, so
		// the thumbnails come back in on-screen order. The tag holds the photo's file path, which
		// callers read as a String.
		List<ImageView> found = new ArrayList<ImageView>();
		if (strip instanceof ImageView && strip.getTag() != null) {
			found.add((ImageView) strip);
		} else if (strip instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) strip).getChildCount(); i++) {
				found.addAll(thumbnails(((ViewGroup) strip).getChildAt(i)));
			}
		}
		return found;
	}

	static LoadResultActivity openTask() throws Exception {
		// Opens the first row of the tasks list's first tab.
		SampleList tasks = TasksTest.openTasks(App.loginToHome("jdoe", "secret1"));
		return TasksTest.openRow(tasks, "tab1", 0);
	}

	/**
	 * Three photos give three thumbnails. Tapping the second opens the preview pager at index 1 of
	 * 3. A long press and the positive button remove its thumbnail and its file. The next photo
	 * must take a number, the part after the last '-' in its path, that neither remaining photo
	 * has.
	 */
	@Test
	public void photosAreAddedPreviewedAndDeleted() throws Exception {
		LoadResultActivity results = openTask();
		View strip = results.findViewById(R.id.sampleLevelImagesLinearLayout);
		for (int color : new int[] { Color.RED, Color.GREEN, Color.BLUE }) {
			shadowOf(results).clickMenuItem(R.id.action_camera);
			takePhoto(results, color);
		}
		List<ImageView> shown = thumbnails(strip);
		assertEquals(3, shown.size());
		assertTrue(shown.get(0).getDrawable() != null);

		shown.get(1).performClick();
		Intent preview = shadowOf(results).getNextStartedActivity();
		ImagePreviewActivity pager = App.start(ImagePreviewActivity.class, preview);
		android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) pager.findViewById(R.id.myfivepanelpager);
		assertEquals(3, pages.getAdapter().getCount());
		assertEquals(1, pages.getCurrentItem());

		String deleted = (String) shown.get(1).getTag();
		shown.get(1).performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.idle();
		assertEquals(2, thumbnails(strip).size());
		assertTrue(!new File(deleted).exists());

		// The next photo takes a number that no photo on disk has.
		shadowOf(results).clickMenuItem(R.id.action_camera);
		takePhoto(results, Color.BLACK);
		List<String> numbers = new ArrayList<String>();
		for (ImageView thumbnail : thumbnails(strip)) {
			String path = (String) thumbnail.getTag();
			numbers.add(path.substring(path.lastIndexOf('-') + 1));
		}
		assertEquals(3, new java.util.HashSet<String>(numbers).size());
	}

	/** Plays the gallery app: the user picks a photo already in the phone's media store. */
	static void chooseFromGallery(Activity host, int color) throws Exception {
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		// Item 1 of the source chooser is the gallery. The picked file is registered with
		// MediaStoreHost so the returned data URI resolves to its path.
		App.idle();
		Intent pick = App.startedForResult(host);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = new File(host.getExternalFilesDir(null), "gallery-" + color + ".jpg");
		writePhoto(photo, color);
		shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(MediaStoreHost.add(photo.getPath())));
		App.idle();
	}

	@Test
	public void photosGoToAnAnalyteAndItsCorrectiveActionAndComeFromTheGallery() throws Exception {
		LoadResultActivity results = openTask();
		View ph = TasksTest.row(results, TasksTest.PH);
		TasksTest.result(results, TasksTest.PH).requestFocus();
		assertEquals(View.VISIBLE, results.findViewById(R.id.analyteLevelImage).getVisibility());
		App.click(results, R.id.analyteLevelImage);
		takePhoto(results, Color.RED);
		assertEquals(1, thumbnails(ph.findViewById(R.id.analyteLevelImagesLinearLayout)).size());

		TasksTest.enter(results, TasksTest.PH, "9");
		ph.findViewById(R.id.edtResultValidation).requestFocus();
		App.click(results, R.id.analyteLevelImage);
		chooseFromGallery(results, Color.GREEN);
		assertEquals(1, thumbnails(ph.findViewById(R.id.correctiveActionImagesLinearLayout)).size());
		assertEquals(1, thumbnails(ph.findViewById(R.id.analyteLevelImagesLinearLayout)).size());

		shadowOf(results).clickMenuItem(R.id.action_camera);
		chooseFromGallery(results, Color.BLUE);
		assertEquals(1, thumbnails(results.findViewById(R.id.sampleLevelImagesLinearLayout)).size());
	}

	@Test
	public void photosGoToAFormAndAJobSample() throws Exception {
		scm.android.activity.Home home = App.loginToHome("jdoe", "secret1");
		scm.android.activity.FormsList forms = FormsTest.openForms(home);
		scm.android.activity.FormsActivity form = FormsTest.openRow(forms, "tab1", FormsTest.rowOf(forms, "Water Quality"));
		shadowOf(form).clickMenuItem(R.id.action_camera);
		takePhoto(form, Color.RED);
		assertEquals(1, thumbnails(form.findViewById(R.id.sampleLevelImagesLinearLayout)).size());

		scm.android.activity.AddSamplesActivity sample = JobsTest.openTestType(JobsTest.openJob(JobsTest.openJobs(home), 0), 0);
		shadowOf(sample).clickMenuItem(R.id.action_camera);
		takePhoto(sample, Color.BLUE);
		assertEquals(1, thumbnails(sample.findViewById(R.id.sampleLevelImagesLinearLayout)).size());
	}

	/** Runs the service the app started last, as the phone does. */
	static void runService(Class<? extends android.app.IntentService> service) {
		// Started services are taken off the queue until one of the wanted class appears, and any
		// others are dropped. If none was started, the queue runs out, getNextStartedService gives
		// null and the loop throws. The service then handles the intent on this thread.
		Intent intent;
		do {
			intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!intent.getComponent().getClassName().equals(service.getName()));
		Robolectric.buildIntentService(service, intent).create().handleIntent();
		App.idle();
	}

	static int pendingImages() {
		// Rows with Status 0 are the photos the tests expect to drop to zero after the upload
		// service runs.
		return count("select count(*) from SCM_Images where Status = 0");
	}

	static int count(String sql) {
		android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
				org.robolectric.RuntimeEnvironment.getApplication().getDatabasePath("SCMobile.db").getPath(), null, 0);
		// The query must return at least one row, since the first column of the first row is read
		// without checking.
		try (Cursor cursor = db.rawQuery(sql, null)) {
			cursor.moveToFirst();
			return cursor.getInt(0);
		}
	}

	/**
	 * A sample photo and an analyte photo are submitted. The task sits at status 4 with two images
	 * pending. After the upload service runs, nothing is pending, the task reaches 3, and the
	 * server holds two non-empty files under the task's reference number.
	 */
	@Test
	public void submittedPhotosAreUploadedAndTheTaskEndsSubmitted() throws Exception {
		final LoadResultActivity results = openTask();
		shadowOf(results).clickMenuItem(R.id.action_camera);
		takePhoto(results, Color.RED);
		TasksTest.result(results, TasksTest.PH).requestFocus();
		App.click(results, R.id.analyteLevelImage);
		takePhoto(results, Color.GREEN);
		TasksTest.fill(results);
		App.click(results, R.id.submitForm);
		App.waitFor(() -> results.isFinishing());
		assertEquals(4, TasksTest.status("S-1001"));
		assertEquals(2, pendingImages());

		runService(scm.android.webservice.ImagesUploadService.class);
		assertEquals(0, pendingImages());
		assertEquals(3, TasksTest.status("S-1001"));
		String reference = new JSONObject(TasksTest.referenceOf("S-1001")).getString("ReferenceNumber");
		assertEquals(2, server.files(reference).size());
		assertTrue(server.files(reference).get(0).getInt("Size") > 0);
	}

	@Test
	public void offlineSubmissionsAreSentWhenTheNetworkComesBack() throws Exception {
		scm.android.activity.Home home = App.loginToHome("jdoe", "secret1");
		CoreTest.setOnline(false);
		LoadResultActivity results = TasksTest.openRow(TasksTest.openTasks(home), "tab1", 0);
		shadowOf(results).clickMenuItem(R.id.action_camera);
		takePhoto(results, Color.RED);
		TasksTest.fill(results);
		App.click(results, R.id.submitForm);
		assertEquals(6, TasksTest.status("S-1001"));

		scm.android.activity.FormsList forms = FormsTest.openForms(home);
		scm.android.activity.FormsActivity form = FormsTest.openRow(forms, "tab1", FormsTest.rowOf(forms, "Water Quality"));
		FormsTest.fillFields(form);
		FormsTest.gps(form, FormsTest.OUTLET_GPS, "South", "10", "1", "0", "East", "20", "2", "0", "3", "8");
		TasksTest.fill(form);
		App.click(form, R.id.submitForm);
		scm.android.activity.AddSamplesActivity sample = JobsTest.openTestType(JobsTest.openJob(JobsTest.openJobs(home), 0), 0);
		TasksTest.fill(sample);
		App.click(sample, R.id.submitForm);
		scm.android.database.CreateAdapter creates = new scm.android.database.CreateAdapter(home);
		creates.open();
		creates.saveCreateRequest(scm.android.utilities.Constants.SelectedProfile.getProfileId(), "AC-2",
				creates.getAutoCreateDetails(scm.android.utilities.Constants.SelectedProfile.getProfileId(), "AC-2", 1, 0), 4, null);
		assertEquals(1, count("select count(*) from SCM_FormRequests where Status = 5"));
		assertEquals(1, count("select count(*) from SCM_AddSamplesRequests where Status = 5"));

		android.net.ConnectivityManager manager = (android.net.ConnectivityManager) home.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
		home.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		App.idle();
		runService(scm.android.webservice.PendingSubmissionService.class);
		assertEquals(4, TasksTest.status("S-1001"));
		assertEquals(1, count("select count(*) from SCM_FormRequests where Status = 3"));
		assertEquals(1, count("select count(*) from SCM_AddSamplesRequests where Status = 3"));
		assertEquals(1, count("select count(*) from SCM_MobileCreateRequests where Status = 3"));
		assertTrue(tenant().getJSONArray("CreatedBatches").length() == 2);

		runService(scm.android.webservice.ImagesUploadService.class);
		assertEquals(3, TasksTest.status("S-1001"));
		assertEquals(0, pendingImages());
	}

	/** The phone's camera: a picture taken is a real JPEG. */
	@Implements(Camera.class)
	public static class CameraHost extends ShadowCamera {
		/**
		 * Robolectric fills this with the Camera being shadowed, and it is passed back to the JPEG
		 * callback.
		 */
		@RealObject
		Camera camera;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// Only the JPEG callback is called; shutter and raw are ignored. Its bytes are an
			// 80x60 yellow image compressed to JPEG, so the activity receives decodable data.
			Bitmap picture = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
			picture.eraseColor(Color.YELLOW);
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			picture.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
			jpeg.onPictureTaken(bytes.toByteArray(), camera);
		}
	}

	/**
	 * The shadow applies to this test only. The preview surface's callbacks are fired by hand so
	 * the activity starts previewing, and its mCamera field is read by reflection to reach the
	 * shadow.
	 */
	@Test
	@Config(shadows = CameraHost.class)
	public void inAppCameraPreviewsCapturesDiscardsSendsAndPicksFromTheGallery() throws Exception {
		Home home = App.loginToHome("jdoe", "secret1");
		File target = new File(home.getExternalFilesDir(null), "shots/one.png");
		target.getParentFile().mkdirs();
		Intent intent = new Intent(home, CameraActivity.class).putExtra("imagePath", target.getPath());
		CameraActivity camera = App.start(CameraActivity.class, intent);
		SurfaceView preview = (SurfaceView) ((ViewGroup) camera.findViewById(R.id.camera_preview)).getChildAt(0);
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		ShadowCamera device = shadowOf((Camera) org.robolectric.util.ReflectionHelpers.getField(camera, "mCamera"));
		assertTrue(device.isPreviewing());

		// Capture shows the still and stops the preview. Discard restarts the preview and enables
		// capture again.
		camera.findViewById(R.id.button_capture).performClick();
		assertEquals(View.VISIBLE, camera.findViewById(R.id.imagePreviewLayout).getVisibility());
		assertTrue(((ImageView) camera.findViewById(R.id.imageView)).getDrawable() != null);
		assertTrue(!device.isPreviewing());
		camera.findViewById(R.id.button_discard).performClick();
		assertTrue(device.isPreviewing());
		assertTrue(camera.findViewById(R.id.button_capture).isEnabled());

		camera.findViewById(R.id.button_capture).performClick();
		// Send finishes with the target path in "savedImagePath" and a decodable image written
		// there.
		camera.findViewById(R.id.button_send).performClick();
		assertTrue(camera.isFinishing());
		assertEquals(target.getPath(), shadowOf(camera).getResultIntent().getStringExtra("savedImagePath"));
		assertTrue(android.graphics.BitmapFactory.decodeFile(target.getPath()).getWidth() > 0);

		File second = new File(target.getParentFile(), "two.png");
		camera = App.start(CameraActivity.class, new Intent(home, CameraActivity.class).putExtra("imagePath", second.getPath()));
		// A gallery pick finishes the screen at once, with the picked file copied to the requested
		// path, which is why the lengths match.
		camera.findViewById(R.id.captureFromGallery).performClick();
		Intent pick = App.startedForResult(camera);
		File photo = new File(home.getExternalFilesDir(null), "gallery.jpg");
		writePhoto(photo, Color.CYAN);
		shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(MediaStoreHost.add(photo.getPath())));
		assertTrue(camera.isFinishing());
		assertEquals(photo.length(), second.length());

		// The gallery shows and is left unpicked: the camera works again on return. A photo that
		// can't be written to its folder comes back canceled.
		File unwritable = new File(target.getParentFile(), "missing/folder/three.png");
		// The last case is built through a controller so the activity can be taken through stop
		// and restart while the gallery is open.
		ActivityController<CameraActivity> shown = App.controller(CameraActivity.class, new Intent(home, CameraActivity.class).putExtra("imagePath", unwritable.getPath()));
		camera = shown.get();
		camera.findViewById(R.id.captureFromGallery).performClick();
		pick = App.startedForResult(camera);
		shown.pause().stop();
		shown.restart();
		// A canceled pick leaves the screen open with its camera not released. A capture and send
		// to a path whose folders do not exist end with RESULT_CANCELED.
		shadowOf(camera).receiveResult(pick, Activity.RESULT_CANCELED, null);
		shown.resume();
		assertFalse(camera.isFinishing());
		assertFalse(shadowOf((Camera) org.robolectric.util.ReflectionHelpers.getField(camera, "mCamera")).isReleased());
		camera.findViewById(R.id.button_capture).performClick();
		assertEquals(View.VISIBLE, camera.findViewById(R.id.imagePreviewLayout).getVisibility());
		camera.findViewById(R.id.button_send).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
	}

	/**
	 * Opens the first task with a probe analyte (row 10, in °F) and its Celsius formula (row 11),
	 * the BlueTherm switched on and the stand-in service bound; a probe is paired or not.
	 */
	LoadResultActivity openTaskWithProbe(boolean paired) throws Exception {
		// Two analytes are appended to the customer's list: "WT", a probe result in F with no
		// limits, and "WTC", a computed result given by "(WT-32)/1.8". The doc comment above gives
		// their rows as 10 and 11.
		JSONArray mrls = tenant().getJSONArray("CustomerMRLs");
		JSONObject probe = new JSONObject(mrls.getJSONObject(0).toString()).put("AnalyteId", "AN-WT").put("AnalyteName", "Water temp")
				.put("ResultType", "ESRV").put("RDVId", JSONObject.NULL).put("ResultUom", "F").put("AnalyteCode", "WT")
				.put("Min", JSONObject.NULL).put("Max", JSONObject.NULL).put("IsALCA", "false");
		mrls.put(probe);
		mrls.put(new JSONObject(probe.toString()).put("AnalyteId", "AN-WTC").put("AnalyteName", "Water temp (C)").put("ResultType", "NSRV")
				.put("AnalyteCode", "WTC").put("Expression", "(WT-32)/1.8"));
		// The probe service is created, given a reading, and its binder handed to App before
		// login, so the result screen can reach it.
		bluetherm service = Robolectric.buildService(bluetherm.class).create().get();
		bluetherm.setProbeReading(19.5f, 0.5f);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// Only the paired case adds a bonded device, and without one the probe tap ends in the
		// connection-failed toast.
		if (paired) {
			BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
			shadowOf(device).setName("BlueTherm One");
			shadowOf(adapter).setBondedDevices(new java.util.HashSet<BluetoothDevice>(java.util.Arrays.asList(device)));
		}
		App.bluetherm = service.onBind(new Intent());
		Home home = App.loginToHome("jdoe", "secret1");
		Settings settings = App.start(Settings.class, null);
		SwitchPreference blueTherm = (SwitchPreference) settings.findPreference("prefBlueThermEnable");
		// The switch's listener is called directly, enabling the thermometer as a change in
		// settings would.
		blueTherm.getOnPreferenceChangeListener().onPreferenceChange(blueTherm, true);
		CoreTest.choose((ListPreference) settings.findPreference("prefSRVsSelectionType"), "0");
		LoadResultActivity results = TasksTest.openRow(TasksTest.openTasks(home), "tab1", 0);
		View row = TasksTest.row(results, 10);
		// Row 10 must show the probe icon; tapping it takes a reading into that row.
		assertEquals(View.VISIBLE, row.findViewById(R.id.thermoProbeImage).getVisibility());
		row.findViewById(R.id.thermoProbeImage).performClick();
		App.idle();
		return results;
	}

	@Test
	public void thermometerReadingIsWrittenInFahrenheitAndFormulasFollow() throws Exception {
		final LoadResultActivity results = openTaskWithProbe(true);
		// The probe writes 68 in row 10, and the formula then gives row 11 (68 - 32) / 1.8 = 20.
		// That update is awaited because it does not appear at once.
		assertEquals("68", TasksTest.result(results, 10).getText().toString());
		App.waitFor(() -> "20".equals(((EditText) TasksTest.row(results, 11).findViewById(R.id.edtCustomAutoComplete)).getText().toString()));

		App.click(results, R.id.saveForm);
		// Saving stores the probe value "68" as analyte 10's result.
		assertEquals("68", TasksTest.stored("S-1001").getJSONArray("Analytes").getJSONObject(10).getString("Result"));
	}

	@Test
	public void thermometerWithoutAPairedProbeSaysTheConnectionFailedAndWritesNothing() throws Exception {
		LoadResultActivity results = openTaskWithProbe(false);
		// With the adapter on but no bonded device, the tap shows the connection-failed message
		// and leaves the result empty.
		assertEquals(results.getString(R.string.msg_bluetherm_connection_failed),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
		assertEquals("", TasksTest.result(results, 10).getText().toString());
	}
}
