/*
 * Downloads the samples awaiting results for the selected profile and time window, replaces the
 * local samples, custom fields and validation rules, then tells the calling screen and starts
 * PendingSubmissionService. Constants.syncTasks is true from onPreExecute until onPostExecute.
 * doInBackground holds Constants.lockObject, the same lock PendingSubmissionService takes, so a
 * download and a submission run never overlap. The context passed in must implement
 * AsyncTaskCompleted, since the constructor casts it.
 */
package scm.android.webservice;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import scm.android.database.CommonAdapter;
import scm.android.database.DataBaseAdapter;
import scm.android.database.SamplesAdapter;
import scm.android.utilities.Constants;
import scm.android.utilities.SCMApplication;

/**
 * Async Task to get Samples and to insert into db
 * 
 */

public class SampleListTask extends AsyncTask<Void, Void, Void> {
	JSONArray actionArray;
	ProgressBar progress;
	Context context;
	SCMApplication mApplication;
	/**
	 * Set by any exception in fn_SampleListService; it decides both the outer commit and the
	 * failure toast.
	 */
	boolean failed;

	// Call back interface
	private AsyncTaskCompleted callback;

	public SampleListTask(Context ctx, ProgressBar progressBar) {
		this.progress = progressBar;
		this.context = ctx;
		this.callback = (AsyncTaskCompleted) ctx;
		mApplication = (SCMApplication) context.getApplicationContext();
	}

	@Override
	protected void onPreExecute() {
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);
		}
		Constants.syncTasks = true;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		synchronized (Constants.lockObject) {
			Constants.SELECTED_MODULE = Constants.TASKS_MODULE;
			// When the walled-garden flag is set, the download runs only if
			// isWalledGardenConnection returns false, after clearing the flag; otherwise nothing
			// is fetched.
			if(mApplication.isWalledGarden())
			{
				boolean isConnected=Constants.isWalledGardenConnection();
				if(!isConnected){
					mApplication.setWalledGarden(isConnected);
					fn_SampleListService();
				}
			}else{
				fn_SampleListService();
			}	
			return null;
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		// The bar is hidden and syncTasks cleared before the walled-garden check, so both branches
		// end the sync state.
		if (progress != null) {
			progress.setVisibility(View.GONE);
		}
		Constants.syncTasks = false;
		boolean isWalledgarden=mApplication.isWalledGarden();
		if(isWalledgarden)
		{
			Toast.makeText(context, "No Internet Connectivity Walled Garden Problem", Toast.LENGTH_SHORT).show();
		}else{
		if (failed) {
			Toast.makeText(context, "Service call failed.", Toast.LENGTH_SHORT).show();
		}
		// The callback runs even after a failure, after the toast; pending uploads are started
		// only in this non-walled-garden branch.
		callback.onTaskComplete();
		System.gc();
		Intent pendingSubmissionService=new Intent(context,PendingSubmissionService.class);
		context.startService(pendingSubmissionService);
		
		}
	}

	public void fn_SampleListService() {
		WebServiceConnection httpConnection = new WebServiceConnection();
		String response;
		JSONObject jsonSamplesDetails;
		SamplesAdapter samplesAdapter = null;
		CommonAdapter commonAdapter = null;
		// The samples and their rules commit together, so a reply that can't be stored keeps the old data.
		DataBaseAdapter transaction = new DataBaseAdapter(context);
		try {
			Constants.SELECTED_MODULE = Constants.TASKS_MODULE;
			String strURL="https://ws.scmservice.example/restapi/test.svc/"+Constants.SAMPLESAWAITINGFORRESULTS+"/"+Constants.SelectedProfile.getTenantAlias()+"/"+URLEncoder.encode(Constants.DefaultDataRole,"UTF-8").replace("+", "%20")+"/"+Constants.TimeWindow;			
			response = httpConnection.getMyJsonResponse(strURL);
			jsonSamplesDetails = new JSONObject(response);
			// The outer transaction begins before either adapter starts its own and is ended last
			// in finally.
			transaction.open();
			transaction.beginTransaction();

			samplesAdapter = new SamplesAdapter(context);
			samplesAdapter.openRead();
			samplesAdapter.beginTransaction();
			samplesAdapter.bulkInsertSamplesDetails(
					jsonSamplesDetails.getJSONArray("SamplesDetails"), false);

			// delete the custom fields
			samplesAdapter.DeleteCustomFields(Constants.SelectedProfile.getProfileId());
			// insert the custom fields
			samplesAdapter.bulkInsertCustomFields(jsonSamplesDetails
					.getJSONArray("CustomFields"));

			samplesAdapter.setTransactionSuccessful();

			if (samplesAdapter != null) {
				samplesAdapter.endTransaction();
				samplesAdapter.close();
				// Nulling it keeps finally from ending this transaction a second time.
				samplesAdapter = null;
			}

			commonAdapter = new CommonAdapter(context);
			commonAdapter.openRead();
			commonAdapter.beginTransaction();
			// getJSONArray throws when ValidationRules is absent, which counts as a failure like
			// any other.
			commonAdapter.bulkInsertValidationRules(jsonSamplesDetails
					.getJSONArray("ValidationRules"));

			commonAdapter.setTransactionSuccessful();

		} catch (Exception e) {
			failed = true;
		} finally {
			if (samplesAdapter != null) {
				samplesAdapter.endTransaction();
				samplesAdapter.close();
			}

			if (commonAdapter != null) {
				commonAdapter.endTransaction();
				commonAdapter.close();
			}
			if (!failed) {
				transaction.setTransactionSuccessful();
			}
			transaction.endTransaction();
		}
	}

}
