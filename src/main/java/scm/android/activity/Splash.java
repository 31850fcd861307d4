package scm.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.Animation;

public class Splash extends Activity {

	Animation scale;
	volatile boolean destroyed;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The splash waits 1500 ms on a background thread in 100 ms steps. The finally block opens
		// Login even if the wait is interrupted, and ends the splash; a splash destroyed meanwhile
		// (rotated or left) opens nothing.
		final int m_splashTime = 1500;

		// thread for displaying the SplashScreen
		Thread splashThread = new Thread() {
			@Override
			public void run() {
				try {
					int waited = 0;
					while (waited < m_splashTime) {
						sleep(100);
						waited += 100;
					}
				} catch (InterruptedException e) {
					// do nothing
				} finally {
					if (!destroyed) {
						Intent i = new Intent(Splash.this, Login.class);
						startActivity(i);
						finish();
					}
				}
			}
		};
		splashThread.start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}

}
