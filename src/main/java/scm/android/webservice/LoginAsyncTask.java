/*
 * Validates the selected profile's credentials against the authentication service. When the login
 * is accepted, it stores access settings, starts the session timer and opens Home. doInBackground
 * first checks for a walled-garden connection and calls the service only when none is found; its
 * boolean result becomes the application's walled-garden flag. checkNetwork is set true in
 * onPreExecute and cleared if the request or parsing throws, and onPostExecute reports that case
 * as no network. Otherwise the response code from the parsed UserDetails selects either the login
 * path or a specific error toast.
 */
package scm.android.webservice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.net.URLEncoder;

import scm.android.activity.Home;
import scm.android.database.SettingsAdapter;
import scm.android.dto.UserDetails;
import scm.android.parser.Parser;
import scm.android.utilities.Constants;
import scm.android.utilities.Helper;
import scm.android.utilities.SCMApplication;
import scm.android.utilities.SCMCountDownTimer;

@SuppressLint("InflateParams") 
public class LoginAsyncTask extends AsyncTask<Void, Void, Boolean> 
{
	ProgressBar progress;
	Context context;
	/**
	 * Replaced by the parsed reply in doInBackground; it stays a default instance when the service
	 * is not called.
	 */
	UserDetails ldto = new UserDetails();
	SharedPreferences sharedpreferences;
	public static final String MyPREFERENCES = "SCMobilePref";
	String pwd;
	SCMApplication mApplication;
	boolean checkNetwork=false;

	public LoginAsyncTask(Context context,ProgressBar progress,String password) 
	{
		this.progress=progress;
		this.context=context;
		this.pwd=password;
		mApplication=(SCMApplication)context.getApplicationContext();
		sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		// Every login attempt overwrites the walled-garden flag that the result upload tasks check
		// later.
		mApplication.setWalledGarden(result);
		if(result.equals(true)){
			Toast.makeText(context, "No Internet Connectivity Walled Garden Problem", Toast.LENGTH_SHORT).show();
		}
		Helper.createFolder();
		Helper.SCMImages = Helper.SCMImagesMain;
		progress.setVisibility(View.GONE);
		SettingsAdapter settingsAdapter = null;
		try
		{
			settingsAdapter = new SettingsAdapter(context);
			settingsAdapter.open();
			if(checkNetwork)
			{
				// Code 0 is acceptance; codes 1, 2, 3 and 4 show error toasts, and any other code
				// shows nothing.
				if (ldto.getResponsecode()==0) 
				{
					settingsAdapter.updateAccessPermissionsSettings(ldto.getDefaultDataRole(),
							ldto.getJsonobjValue(),Integer.toString(Constants.SelectedProfile.getProfileId()),
							ldto.getSessiontimeout());

					SharedPreferences.Editor editor = sharedpreferences.edit();
					editor.putBoolean("isSessionTimeOut",true);
					// commit writes synchronously, so the flag is stored before Home starts.
					editor.commit();

					Helper.getProfileSettings(context);
					
					//Start session timer.
					if (Constants.sessionTimeOut > 0) {
						// Minutes are converted to milliseconds, ticking every second; for
						// example, 15 minutes gives 15*60*1000 = 900000 ms.
						mApplication.setCountDownTimer((SCMCountDownTimer) new SCMCountDownTimer(Constants.sessionTimeOut * 60 * 1000, 1000).start());
					}


					Intent i = new Intent(context, Home.class);
					//to get latest data from server
					Constants.isSyncAllRequired = true;
					i.addFlags(2048);
					context.startActivity(i);
				}
				else if (ldto.getResponsecode()==1) 
					Toast.makeText(context,"Please check Tenant Status", Toast.LENGTH_SHORT).show();
				else if (ldto.getResponsecode()==2) 
					Toast.makeText(context,"Mobile Access is Disabled", Toast.LENGTH_SHORT).show();
				else if (ldto.getResponsecode()==4) 
					Toast.makeText(context,"Your account has been locked due to multiple failed login attempts.  Please contact your site administrator.", Toast.LENGTH_SHORT).show();
				else if (ldto.getResponsecode()==3 && ldto.getRemainingAttempts()>0) 
					Toast.makeText(context,"Incorrect username/password combination. Your account will be disabled after "+ldto.getRemainingAttempts()+" more invalid login attempts.", Toast.LENGTH_SHORT).show();
				else if (ldto.getResponsecode()==3) 
					Toast.makeText(context,"Please check UserName and Password ", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(context,"No network available , Please try again later.",Toast.LENGTH_SHORT).show();
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			if(settingsAdapter != null)
			{
				settingsAdapter.close();
			}
		}
	}

	@Override
	protected void onPreExecute() 
	{			
		progress.setVisibility(View.VISIBLE);
		checkNetwork=true;
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		boolean isValid = scm.android.utilities.Constants.isWalledGardenConnection();

		if(!isValid){

			WebServiceConnection httpConnection=new WebServiceConnection();
			try {	

				String strUrl = "https://ws.service.example/restapi/Authentication.svc/validateuser/" +
						Constants.SelectedProfile.getTenantAlias() + "/" +
						Constants.SelectedProfile.getUserName().trim() + "/" + URLEncoder.encode(pwd, "UTF-8");
				String jResponse = httpConnection.getMyJsonResponse(strUrl);
				ldto = Parser.parseLoginNewStatus(jResponse);
			} 
			catch (Exception e) 
			{
				// Any failure, including a parse error, leads onPostExecute to show the no-network
				// toast.
				checkNetwork=false;
			}
		}

		// Returns the walled-garden check result, not whether the login succeeded.
		return isValid;
	}
}
