/*
 * Sends a sample's load-results JSON to the upload-results web service off the UI thread and
 * writes the outcome back into the local sample record. The constructor adds device details to the
 * JSON. doInBackground fills the response field only when the connection is not flagged as walled
 * garden, and onPostExecute reads it on the UI thread. A failed or empty reply is stored with
 * status 7. Any other reply drops the InfoFiles key, stores the caller's status, saves images
 * through LoadResultActivity and starts ImagesUploadService. In both cases the calling activity
 * receives a submitted result and finishes.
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

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import scm.android.activity.LoadResultActivity;
import scm.android.database.SamplesAdapter;
import scm.android.dto.LoadResultsInfo;
import scm.android.fragments.SampleFragment;
import scm.android.utilities.Common;
import scm.android.utilities.Constants;
import scm.android.utilities.SCMApplication;

public class LoadResultsAsyncTask extends AsyncTask<Void, Void, Void> 
{
	ProgressBar progress;
	/**
	 * Stays null if the request throws or is skipped, and onPostExecute treats null as a failure.
	 */
	String response;
	Context context;
	JSONObject sampleObj;
	int tabIndex=0;
	String selectedSampleId;
	Activity mActivity;
	/**
	 * Stored only when the reply is not a failure; failures store 7.
	 */
	int status;
	ArrayList<LoadResultsInfo> loadresultList;
	SCMApplication mApplication;

	public LoadResultsAsyncTask(Activity activity,Context context,String selectedSampleId,
			ProgressBar progress,JSONObject sampleObj,int status,int tabIndex) 
	{
		this.context = context;
		this.selectedSampleId = selectedSampleId;
		this.progress = progress;
		this.sampleObj = sampleObj;
		this.tabIndex = tabIndex;
		this.mActivity = activity;
		//update json device details
		try{
			// mActivity is assigned above because updateJsonVersionName reads the application from
			// it. A JSONException is ignored.
			updateJsonVersionName(this.sampleObj);
		}catch(JSONException e){}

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
		deviceDetails.put("MacId", macId==null?"":macId);
		deviceDetails.put("AppVersion", mScmApplication.getVersionName());
		sampleObj.put("DeviceDetails",deviceDetails);
	}
	@Override
	protected void onPostExecute(Void result)
	{
		// If the flag is still set, no request was made: nothing is saved, the progress bar stays
		// visible and the activity stays open.
		boolean isWalledgarden=mApplication.isWalledGarden();
		if(isWalledgarden){
			Toast.makeText(context, "No Internet Connectivity Walled Garden Problem", 
					Toast.LENGTH_SHORT).show();
		}
		else{
			// Created before the try block so that finally can close it on every path.
			SamplesAdapter samplesAdapter = new SamplesAdapter(context);
			try
			{
				progress.setVisibility(View.GONE);
				samplesAdapter.open();
				if(TextUtils.isEmpty(response) || 
						response.equalsIgnoreCase("null") || 
						response.equalsIgnoreCase(Constants.SERVICERESPONSE_FAILURE))
				{
					//update status to unsubmitted to sendresult table and notify server response(error)
					samplesAdapter.updateSampleDetails(Constants.SelectedProfile.getProfileId(), selectedSampleId,
							sampleObj, 7, response,sampleObj.getString("Customer")
							,sampleObj.getString("Product"),sampleObj.getString("TestTypeName")); 
					Toast.makeText(context, "Service call failed.", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// InfoFiles is removed only on success, before saving, so the stored JSON
					// lacks it; the failure branch keeps it.
					sampleObj.remove("InfoFiles");
					//update status to submitted to sendresult table and notify server response(success)
					samplesAdapter.updateSampleDetails(Constants.SelectedProfile.getProfileId(), selectedSampleId,
							sampleObj, status, response,sampleObj.getString("Customer")
							,sampleObj.getString("Product"),sampleObj.getString("TestTypeName"));
					Toast.makeText(context, "Submitted successfully.", Toast.LENGTH_SHORT).show();

					//save images - start
					((LoadResultActivity)mActivity).saveImages();
					//end
					//upload images - start
					Intent sendImages = new Intent(context, ImagesUploadService.class);
					// Started after saveImages on the host, which must be a LoadResultActivity or
					// the cast throws into the catch block.
					context.startService(sendImages);
					//end
				}
				//set result info for parent activity (it will refresh related list)
				Intent in = new Intent();
				// Reached after both the failure and the success branch, so the parent receives a
				// submitted result either way.
				in.putExtra("TabIndex",tabIndex);
				in.putExtra(SampleFragment.OPTION_KEY, SampleFragment.SUBMITTED_OPTION);
				mActivity.setResult(Activity.RESULT_OK, in);
				mActivity.finish();
			}
			catch (Exception e)
			{
				// On any exception, the activity is not finished and the user stays on the screen.
				Toast.makeText(context, "Result not saved.", Toast.LENGTH_SHORT).show();
			}
			finally
			{
				samplesAdapter.close();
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
		// A flagged walled garden is checked again. The request is sent only if the connection now
		// passes, with the flag cleared first.
		if(mApplication.isWalledGarden())
		{
			boolean isValid = scm.android.utilities.Constants.isWalledGardenConnection();
			if(!isValid)
			{
				mApplication.setWalledGarden(isValid);
				fn_LoadResultService();
			}
		}
		else
			fn_LoadResultService();
		return null;
	}

	public void fn_LoadResultService()
	{
		WebServiceConnection httpConnection=new WebServiceConnection();
		try 
		{	
			String Url = "https://ws.service.example/restapi/test.svc/uploadresultsforsample";
			//send loadresult table to server and receive server response
			response = httpConnection.getJSONPostResponse(Url,sampleObj);
		} 
		catch (Exception e) 
		{
		}
	}
}
