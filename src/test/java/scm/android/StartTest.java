package scm.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import scm.android.activity.Login;
import scm.android.activity.R;
import scm.android.activity.Splash;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashHandsOverToLoginWithTheProfilePlaceholders() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertEquals(Login.class.getName(), next.getComponent().getClassName());

		Login login = Robolectric.buildActivity(Login.class, next).setup().get();
		Spinner profiles = (Spinner) login.findViewById(R.id.spnProfiles);
		assertEquals(2, profiles.getCount());
		assertEquals("Select Profile", profiles.getItemAtPosition(0).toString());
		assertEquals("New Profile", profiles.getItemAtPosition(1).toString());
	}
}
