/*
 * Logs in through the Login screen against the data file's user and checks outcomes of the
 * server's validateUser: Home starts, a slash in the password's encoding still logs in, and a
 * wrong password reports the attempts left.
 */
package scm.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import scm.android.activity.Home;
import scm.android.activity.Login;

public class WebServiceTest extends WithServer {


	@Test
	public void loginWithTheDataFileUserReachesHome() throws Exception {
		final Login login = App.createProfile("Work", "demo", "jdoe", true);
		App.login(login, "secret1");
		final Intent[] home = new Intent[1];
		App.waitFor(() -> (home[0] = shadowOf(login).getNextStartedActivity()) != null);
		assertEquals(Home.class.getName(), home[0].getComponent().getClassName());
	}

	@Test
	public void aPasswordWhoseEncodingHasASlashLogsIn() throws Exception {
		// The server percent-decodes and Base64-decodes the password path segment before comparing
		// it with this plain value.
		tenant().getJSONArray("Users").getJSONObject(0).put("Password", "pa55word?");
		Login login = App.createProfile("Work", "demo", "jdoe", true);
		assertEquals(Home.class, App.loginToHome(login, "pa55word?").getClass());
	}

	@Test
	public void wrongPasswordTellsTheAttemptsLeft() throws Exception {
		Login login = App.createProfile("Work", "demo", "jdoe", true);
		App.login(login, "wrong");
		App.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The server takes this failure off MaxAttempts minus earlier failures. 2 left means a
		// limit of 3 with no earlier failures.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("after 2 more"));
	}
}
