package scm.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import scm.android.activity.ImagePreviewActivity;
import scm.android.activity.LoadResultActivity;
import scm.android.activity.R;
import scm.android.activity.SampleList;
import stubs.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest {

	WebServiceStub server;

	@Before
	public void startServer() throws Exception {
		server = new WebServiceStub(WebServiceStub.dataFile()).start();
		Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
	}

	@After
	public void stopServer() {
		server.stop();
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
			return files.get(Integer.parseInt(uri.getLastPathSegment()));
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, add(arg));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path(uri) });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			files.clear();
			return true;
		}

		@Override
		public String getType(Uri uri) {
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
		App.idle();
		Intent capture = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePhoto(new File(MediaStoreHost.path(output)), color);
		shadowOf(host).receiveResult(capture, Activity.RESULT_OK, null);
		App.idle();
	}

	static void writePhoto(File file, int color) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		photo.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** The thumbnails of a strip, each the ImageView tagged with its file path. */
	static List<ImageView> thumbnails(View strip) {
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
		SampleList tasks = TasksTest.openTasks(App.loginToHome("jdoe", "secret1"));
		return TasksTest.openRow(tasks, "tab1", 0);
	}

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
}
