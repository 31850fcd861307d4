/*
 * Gives every activity that extends it a shared session timeout. On creation it marks the
 * application active, reads the application's countdown timer and the private preferences, and
 * registers a logout callback on that timer. When the callback runs while a positive session
 * timeout is set, it stores the timeout flag, zeroes the timeout, cancels the timer and opens
 * Login if the app is in the foreground. Each user interaction cancels and restarts the timer, and
 * onStart sends the user to Login when the app is not in the foreground and the flag is set.
 */
package scm.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import scm.android.utilities.Constants;
import scm.android.utilities.SCMApplication;
import scm.android.utilities.SCMCountDownTimer;

public class BaseActivity extends FragmentActivity {
  Context context;

  public SCMApplication scmapplication;

  SharedPreferences sharedpreferences;

  SCMCountDownTimer countDownTimer;

  boolean isSharedPrefSessiontimeout;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    context = this;
    scmapplication = (SCMApplication) context.getApplicationContext();

    scmapplication.setActive(true);
    scmapplication.setUserFullName(Constants.userFullName);

    countDownTimer = scmapplication.getCountDownTimer();
    sharedpreferences = getSharedPreferences(Constants.MyPREFERENCES, Context.MODE_PRIVATE);

    if (countDownTimer != null) {
      countDownTimer.setLogout(new SCMCountDownTimer.ILogout() {

        @Override
        public void onfinish() {
          if (scmapplication.isActive()) {
            // Only a positive Constants.sessionTimeOut leads to logout, and it is set to 0 below,
            // so a later callback does nothing until it is set again.
            if (Constants.sessionTimeOut > 0) {
              SharedPreferences.Editor editor = sharedpreferences.edit();
              editor.putBoolean("isSessionTimeOut", true);
              editor.commit();
              isSharedPrefSessiontimeout = sharedpreferences.getBoolean("isSessionTimeOut", true);
              scmapplication.setActive(true);
              Constants.sessionTimeOut = 0;
              countDownTimer.cancel();
              if (scmapplication.isForeground()) {
                Intent loginIntent = new Intent(context, Login.class);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loginIntent);
              }
            }
          }
        }
      });
    }

  }

  @Override
  protected void onStart() {
    super.onStart();
    // The flag is read with a default of true, so a missing stored flag also counts as a timeout
    // here.
    if (!scmapplication.isForeground() && sharedpreferences.getBoolean("isSessionTimeOut", true)) {
      Intent loginIntent = new Intent(context, Login.class);
      loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(loginIntent);
    }
  }

  @Override
  public void onUserInteraction() {
    super.onUserInteraction();
    // restart the session timer on every interaction
    if (countDownTimer != null) {
      countDownTimer.cancel();
      scmapplication.setCountDownTimer((SCMCountDownTimer) countDownTimer.start());
    }
  }

}
