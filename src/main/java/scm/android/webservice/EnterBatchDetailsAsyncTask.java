/*
 * Posts a batch-create request built from a CreateDetails to the CreateBatch endpoint, stores it
 * locally, and closes the calling activity with the tab to show next. doInBackground fills
 * response unless the walled-garden check blocks the call. onPostExecute saves the request with
 * status 3 on success and reports the tab index through the activity result.
 */
package scm.android.webservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import scm.android.database.CreateAdapter;
import scm.android.dto.CreateDetails;
import scm.android.utilities.Constants;
import scm.android.utilities.SCMApplication;

public class EnterBatchDetailsAsyncTask extends AsyncTask<Void, Void, Void> {

	ProgressBar progress;
	String response;
	Context context;
	Activity mActivity;
	CreateDetails autoCreateDetails;
	String autoCreateId;
	CreateAdapter createAdapter;
	SCMApplication mApplication;
	public EnterBatchDetailsAsyncTask(Activity activity, Context context, ProgressBar progress, String autoCreateId, CreateDetails autoCreateDetails) {
		this.progress = progress;
		this.context = context;
		this.mActivity = activity;
		this.autoCreateId = autoCreateId;
		this.autoCreateDetails = autoCreateDetails;
		// Created on the caller's thread but opened and closed only in onPostExecute.
		createAdapter = new CreateAdapter(context);
		mApplication = (SCMApplication) context.getApplicationContext();
	}

	@Override
	protected void onPreExecute() {
		progress.setVisibility(View.VISIBLE);
	}

	@Override
	protected Void doInBackground(Void... params) {
		// A failed walled-garden check clears the flag and lets the post run; a passing check
		// skips it, and onPostExecute then shows the walled-garden toast.
		if(mApplication.isWalledGarden()){
			boolean isValid = Constants.isWalledGardenConnection();
			if (!isValid) {
				mApplication.setWalledGarden(isValid);
				fn_EnterBatchDetailsservice();
			}				
		}
		else {
			fn_EnterBatchDetailsservice();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		boolean isWalledgarden = mApplication.isWalledGarden();
		if(isWalledgarden){
			Toast.makeText(context, "No Internet Connectivity Walled Garden Problem", Toast.LENGTH_SHORT).show();
		}
		else {

			// Any exception here is swallowed, so the activity then stays open and no toast is
			// shown.
			try {
				progress.setVisibility(View.GONE);
				createAdapter.open();
				// a failed service call leaves response null
				if (response != null && !response.equalsIgnoreCase(Constants.SERVICERESPONSE_FAILURE)) {
					// Only a successful call is stored; the failure branch writes no row.
					createAdapter.saveCreateRequest(Constants.SelectedProfile.getProfileId(), autoCreateId, autoCreateDetails, 3, response);
					createAdapter.setTransactionSuccessful();
					Toast.makeText(context, "Create request submitted successfully.", Toast.LENGTH_SHORT).show();
					Intent in = new Intent();
					// Tab 0 is returned on success and tab 1 on failure, both with RESULT_OK.
					in.putExtra("tabselect", 0);
					mActivity.setResult(Activity.RESULT_OK, in);
					mActivity.finish();
				} else {
					Toast.makeText(context, "Create request service call failed.",  Toast.LENGTH_SHORT).show();
					Intent in = new Intent();
					in.putExtra("tabselect", 1);
					mActivity.setResult(Activity.RESULT_OK, in);
					mActivity.finish();
				}
			} catch (Exception e) {
			} finally {
				createAdapter.close();
			}
		}
	}

	//service
	public void fn_EnterBatchDetailsservice() {

		WebServiceConnection httpConnection = new WebServiceConnection();
		try {
			String url = "https://ws.vendor.example/restapi/create.svc/CreateBatch";
			// Exceptions are swallowed, so a failed post reaches onPostExecute with response
			// unchanged.
			response = httpConnection.getJSONPostResponse(url, autoCreateDetails.getJsonObjectValue());
		} catch (Exception e) {
		}
	}
}
