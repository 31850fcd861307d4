package scm.android;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.WebServiceStub;

/**
 * Tests that run the app against the stand-in web service, loaded with its data file. Text and
 * images are measured as on a phone, so lists lay out the rows that fit on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class WithServer {

	WebServiceStub server;

	@Before
	public void startServer() throws Exception {
		server = new WebServiceStub(WebServiceStub.dataFile()).start();
		App.started.clear();
		App.bluetherm = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	JSONObject tenant() throws Exception {
		return server.store().getJSONArray("Tenants").getJSONObject(0);
	}

	JSONObject role() throws Exception {
		return tenant().getJSONObject("Roles").getJSONObject("Lab Role");
	}

	JSONArray samples() throws Exception {
		return role().getJSONArray("Samples");
	}
}
