/*
 * Polls the launcher screen until it starts another activity, then builds that activity from the
 * same intent and shows it. Each of up to 50 passes sleeps 100 ms and runs the main looper's
 * queued work before it asks Robolectric for the next started intent. show draws the decor view
 * into an ARGB bitmap and writes it as a PNG, then hands the decor view to printTexts, which walks
 * the view tree depth first.
 */
package scm.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import scm.android.activity.Splash;
import stubs.WebServiceStub;

/**
 * Starts the stand-in web service with stubs/server/data.json, then the app from its launcher
 * activity in Robolectric; follows it to the screen it reaches,
 * saves a picture of that screen as target/screen.png and prints the texts on it.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		WebServiceStub server = new WebServiceStub(WebServiceStub.dataFile()).start();
		Activity activity = Robolectric.buildActivity(Splash.class).setup().get();
		Intent next = null;
		// This waits about 5 seconds in all. If nothing has started by then, next stays null and
		// reading its component below throws.
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
			next = shadowOf(activity).getNextStartedActivity();
		}
		Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		// visible() attaches the window, so the decor view is laid out and gets the nonzero width
		// and height that createBitmap needs.
		activity = Robolectric.buildActivity(screen, next).setup().visible().get();
		ShadowLooper.idleMainLooper();
		show(activity);
		server.stop();
	}

	static void show(Activity activity) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + activity.getClass().getSimpleName() + ", title: " + activity.getActionBar().getTitle() + ", picture: " + file.getAbsolutePath());
		printTexts(decor);
	}

	static void printTexts(View view) {
		// A hidden or gone view is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Non-empty text is printed as it is; otherwise the hint is printed with a prefix, and
			// nothing is printed when the hint is null too.
			String shown = text.getText().length() > 0 ? text.getText().toString() : "(hint) " + text.getHint();
			if (text.getText().length() > 0 || text.getHint() != null) {
				System.out.println("  " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
