/*
 * Turns the splash screen right after setup, then waits up to 5 seconds for it to start Login. It
 * checks that no second start follows within another 1.6 s and that splash is finishing, then
 * builds Login from the captured intent to check its profile spinner.
 */
package scm.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import scm.android.activity.Login;
import scm.android.activity.R;
import scm.android.activity.Splash;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashHandsOverToLoginOnceEvenWhenTurnedAndEndsWithTheProfilePlaceholders() throws Exception {
		ActivityController<Splash> shown = Robolectric.buildActivity(Splash.class).setup();
		// This is a copy of the current configuration with only the orientation changed, so
		// configurationChange acts like turning the device.
		Configuration turned = new Configuration(shown.get().getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		Splash splash = shown.configurationChange(turned).get();
		Intent next = null;
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertEquals(Login.class.getName(), next.getComponent().getClassName());
		// A start during this extra wait would show up on the next line as a second intent.
		Thread.sleep(1600);
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertTrue(splash.isFinishing());

		Login login = Robolectric.buildActivity(Login.class, next).setup().get();
		Spinner profiles = (Spinner) login.findViewById(R.id.spnProfiles);
		assertEquals(2, profiles.getCount());
		assertEquals("Select Profile", profiles.getItemAtPosition(0).toString());
		assertEquals("New Profile", profiles.getItemAtPosition(1).toString());
	}
}
