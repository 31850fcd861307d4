/*
 * Shows an About preference screen whose version entry summarizes the installed app's version
 * name, and hooks the screen into the application's shared session countdown timer. On creation it
 * saves the timer's current logout callback and installs its own, which shows a timeout toast and
 * clears the activity stack through Logout when the timer finishes while the application is not
 * active. Each user interaction cancels and restarts the timer and stores the restarted timer back
 * on the application. Destroying the screen puts the saved callback back.
 */
package scm.android.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import scm.android.utilities.SCMApplication;
import scm.android.utilities.SCMCountDownTimer;

public class About extends PreferenceActivity {
	
	Preference appVersionName;
	
	SCMCountDownTimer countDownTimer;
	SCMCountDownTimer.ILogout previousLogout;
	ActionBar actionBar;
	
	Context context;
	SCMApplication mApplication;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.about);
        /*initialize countdowntimer variable*/
        context = this;
	  	
	  	mApplication = (SCMApplication) context.getApplicationContext();
	  	
        // When the application holds no timer, no callback is swapped and user interactions
        // restart nothing.
        countDownTimer = mApplication.getCountDownTimer();
        if(countDownTimer != null)
        {
	        previousLogout = countDownTimer.getLogout();
	        countDownTimer.setLogout(new SCMCountDownTimer.ILogout(){
				
				@Override
				public void onfinish() {
					if(!mApplication.isActive()){
						Toast.makeText(context, "Session Timeout", Toast.LENGTH_LONG).show();
						Logout logOut = new Logout();
						logOut.ClearStack();
					}
				}
				
			});
        }
	        
        actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        actionBar.setTitle(mApplication.getUserFullName());
        
        appVersionName = (Preference) getPreferenceScreen().findPreference("AppVersionName");
        
        // This local shadows the context field, so the version lookup below uses the application
        // context.
        Context context = getApplicationContext();
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		// Keeps this fallback when the package lookup throws NameNotFoundException, because the
		// empty catch leaves it unchanged.
		String appVersionString = "not available";
		
		try {
			
			PackageInfo info = pm.getPackageInfo(packageName,0);
			appVersionString = info.versionName;
			
		} catch (PackageManager.NameNotFoundException e) {
		}

    	// A blank version name, such as "  ", also falls back to "not available".
    	if (appVersionString.trim().equals("")) {
    		appVersionName.setSummary("not available");
    	} else {
    		appVersionName.setSummary(appVersionString);
    	}
		
	}	

	
	
	@Override
	public void onUserInteraction(){
		
		super.onUserInteraction();
		if(countDownTimer != null)
		{
			countDownTimer.cancel();
			// Restart the session timer on user activity
			mApplication.setCountDownTimer((SCMCountDownTimer) countDownTimer.start());
		}
	}
	
	/** inflates the options menu */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	/** called on menu item selection to handle click event */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
	    switch (item.getItemId()) {
		    // Respond to the action bar's Up/Home button
		    case android.R.id.home:
		        // Returning true marks the Up press as handled, so the superclass does not receive
		        // it.
		        NavUtils.navigateUpFromSameTask(this);
		        return true;
		    }
	    return super.onOptionsItemSelected(item);
	}	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The shared timer goes back to the screen below, so it keeps no callback of this one.
		if (countDownTimer != null) {
			countDownTimer.setLogout(previousLogout);
		}
	}
}
