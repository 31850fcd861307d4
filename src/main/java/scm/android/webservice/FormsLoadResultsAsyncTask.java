/*
 * Posts a form's sample JSON to the create-batch-and-load-results web service off the UI thread,
 * then records the outcome in the local forms table. The constructor adds device details to the
 * JSON before the task runs, so the object that is sent is also the one that is stored.
 * doInBackground only fills the response field, and onPostExecute reads it on the UI thread. It
 * inserts a new form row when tabIndex is 1 and otherwise updates the row identified by autoId,
 * then returns a submitted result to the calling activity and finishes it. On success it also
 * saves images through the host FormsActivity and starts ImagesUploadService.
 */
package scm.android.webservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import scm.android.activity.FormsActivity;
import scm.android.database.FormsAdapter;
import scm.android.fragments.SampleFragment;
import scm.android.utilities.Common;
import scm.android.utilities.Constants;
import scm.android.utilities.SCMApplication;

public class FormsLoadResultsAsyncTask extends AsyncTask<Void, Void, Void> 
{
	ProgressBar progress;
	/**
	 * Set only by fn_FormsLoadResult on the background thread. It stays null if the call throws or
	 * is skipped, and onPostExecute treats null as a failed call.
	 */
	String response;
	Context context;
	JSONObject sampleObj;
	String autocreateId;
	FormsAdapter formsAdapter;
	/**
	 * A value of 1 makes onPostExecute insert a new row with saveFormRequest; any other value
	 * updates the existing row keyed by autoId.
	 */
	int tabIndex=0;
	Activity mActivity;
	int autoId;
	/**
	 * Written to the row only when the reply is not a failure; on failure a fixed 7 is stored
	 * instead.
	 */
	int status;
	SCMApplication mApplication;

	public FormsLoadResultsAsyncTask(Activity activity,Context context,
			String autocreateId,ProgressBar progress,JSONObject sampleObj,
			int tabIndex,int autoId, int status) 
	{
		this.context = context;
		this.autocreateId = autocreateId;
		this.progress = progress;
		this.mActivity = activity;
		this.sampleObj = sampleObj;
		try{
			// Runs inside the constructor so DeviceDetails is in sampleObj before doInBackground
			// posts it. mActivity must already be assigned, because updateJsonVersionName reads
			// the application from it. A JSONException is ignored, and the task then runs without
			// device details.
			updateJsonVersionName(this.sampleObj);
		}catch(JSONException e){}
		this.tabIndex = tabIndex;
		this.autoId = autoId;
		this.status = status;
		mApplication = (SCMApplication)context.getApplicationContext();
	}
	/**
	 *update device details json (ModelNumber, OSVersion, KernelVersion, BuildNumber, MacId, AppVersion) to unsubmitted sendresult object
	 * @param sampleObj
	 * @throws JSONException 
	 */
	public void updateJsonVersionName(JSONObject sampleObj) throws JSONException
	{
		SCMApplication mScmApplication=(SCMApplication)mActivity.getApplication();
		JSONObject deviceDetails=new JSONObject();
		deviceDetails.put("ModelNumber", android.os.Build.MODEL);
		deviceDetails.put("OSVersion", "Android " + android.os.Build.VERSION.RELEASE);
		deviceDetails.put("KernelVersion",System.getProperty("os.version"));
		deviceDetails.put("BuildNumber",android.os.Build.DISPLAY);
		String macId=Common.getMACAddress(context);
		// A null MAC address becomes an empty string, so the MacId key is always present.
		deviceDetails.put("MacId", macId==null?"":macId);
		deviceDetails.put("AppVersion", mScmApplication.getVersionName());
		// put replaces any DeviceDetails value already on the caller's object.
		sampleObj.put("DeviceDetails",deviceDetails);
	}

	@Override
	protected void onPostExecute(Void result)
	{
		// doInBackground may have cleared this flag. If it is still set, the service was never
		// called: nothing is saved, the progress bar stays visible and the activity stays open.
		boolean isWalledgarden=mApplication.isWalledGarden();
		if(isWalledgarden){
			Toast.makeText(context, "No Internet Connectivity Walled Garden Problem", 
					Toast.LENGTH_SHORT).show();
		}
		else{
			try
			{
				progress.setVisibility(View.GONE);
				formsAdapter = new FormsAdapter(context);
				formsAdapter.open();
				//notify user that service call is failed - start
				if(TextUtils.isEmpty(response) || 
						response.equalsIgnoreCase("null") || 
						response.equalsIgnoreCase(Constants.SERVICERESPONSE_FAILURE))
				{
					// A failed, empty or literal "null" reply is still stored, with status 7 and
					// the raw response, so the form is kept locally.
					if(tabIndex==1)
					{
						formsAdapter.saveFormRequest(Constants.SelectedProfile.getProfileId(), autocreateId, 
								sampleObj.getString("CustomerGroupID"), sampleObj.getString("ProductId"),
								sampleObj.getString("TestTypeID"), sampleObj.toString(), 7, 
								response,
								sampleObj.getString("CustomerName"),//add customer name
								sampleObj.getString("ProductName"),//add productname
								sampleObj.getString("TestTypeName")//add testtypename
								);
					}
					else
					{
						formsAdapter.updateFormRequest(Constants.SelectedProfile.getProfileId(), autocreateId, 
								sampleObj.toString(),
								7, autoId, response);//save response and status
					}
					Toast.makeText(context, "Service call failed.", Toast.LENGTH_SHORT).show();
					Intent in = new Intent();
					in.putExtra(SampleFragment.OPTION_KEY, SampleFragment.SUBMITTED_OPTION);
					in.putExtra("TabIndex", tabIndex);
					mActivity.setResult(Activity.RESULT_OK, in);
					mActivity.finish();
					// The early return skips the success path, but the finally block below still
					// closes the adapter.
					return;
				}//end - notify user that service call is failed
				if(tabIndex==1)
				{
					formsAdapter.saveFormRequest(Constants.SelectedProfile.getProfileId(), autocreateId, 
							sampleObj.getString("CustomerGroupID"), sampleObj.getString("ProductId"),
							sampleObj.getString("TestTypeID"), sampleObj.toString(), status, 
							response,
							sampleObj.getString("CustomerName"),//add customer name
							sampleObj.getString("ProductName"),//add productname
							sampleObj.getString("TestTypeName")//add testtypename
							);
				}
				else
				{
					formsAdapter.updateFormRequest(Constants.SelectedProfile.getProfileId(), autocreateId, 
							sampleObj.toString(),
							status, autoId, response);//save response and status
				}
				Toast.makeText(context, "Submitted successfully.", Toast.LENGTH_SHORT).show();
				//update image nos based on response and upload images - start
				((FormsActivity)mActivity).saveImages();	
				// Started after the host's saveImages call. The cast on the line above means a
				// host other than FormsActivity throws into the catch block.
				Intent sendImages = new Intent(context, ImagesUploadService.class);
				context.startService(sendImages);
				//upload images - end
				Intent in = new Intent();
				in.putExtra(SampleFragment.OPTION_KEY, SampleFragment.SUBMITTED_OPTION);
				in.putExtra("TabIndex", tabIndex);
				mActivity.setResult(Activity.RESULT_OK, in);
				mActivity.finish();
			}
			catch (Exception e)
			{
				// Any exception ends here, including a missing key in a getString call. The
				// activity is not finished, so the user stays on the form.
				Toast.makeText(context, "Result not saved.", Toast.LENGTH_SHORT).show();
			}
			finally
			{
				// Runs on the failure return as well as on the success path.
				formsAdapter.close();
			}
		}
	}

	@Override
	protected void onPreExecute() 
	{		
		progress.setVisibility(View.VISIBLE);
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		// When the app is flagged as walled garden, the connection is checked again. The request
		// is sent only if the check now reports no walled garden, and the flag is cleared first so
		// onPostExecute takes its save branch.
		if(mApplication.isWalledGarden())
		{
			boolean isValid = scm.android.utilities.Constants.isWalledGardenConnection();
			if(!isValid)
			{
				mApplication.setWalledGarden(isValid);
				fn_FormsLoadResult();
			}
		}
		else
			fn_FormsLoadResult();
		// The outcome reaches onPostExecute through the response field, not through this return
		// value.
		return null;
	}

	public void fn_FormsLoadResult()
	{
		WebServiceConnection httpConnection=new WebServiceConnection();
		try 
		{	
			String Url = "https://ws.service.example/restapi/create.svc/createbatchandloadresults";
			// If this throws, response keeps its prior value (null for a fresh task), which
			// onPostExecute handles as a failed call.
			response = httpConnection.getJSONPostResponse(Url,sampleObj);
		} 
		catch (Exception e) 
		{
		}
	}
}
