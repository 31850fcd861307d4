/*
 * Posts one sample-result JSON to the AddSample endpoint and records the outcome in the local
 * add-samples table, then closes the calling screen. The constructor attaches a DeviceDetails
 * object to sampleObj. doInBackground sends it and keeps the raw reply in response. onPostExecute
 * judges success from that reply, saves or updates the request row, and on success saves images
 * and starts ImagesUploadService. The activity passed in must be an AddSamplesActivity, because
 * the success path casts it to one.
 */
package scm.android.webservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import scm.android.activity.AddSamplesActivity;
import scm.android.database.AddSamplesAdapter;
import scm.android.fragments.SampleFragment;
import scm.android.utilities.Common;
import scm.android.utilities.Constants;
import scm.android.utilities.SCMApplication;

public class AddSamplesLoadResultsAsyncTask extends AsyncTask<Void, Void, Void> {

	Context context;
	String batchId;
	String testTypeId;
	ProgressBar progress;
	Activity mActivity;
	JSONObject sampleObj;
	String response;
	AddSamplesAdapter addSamplesAdapter;
	int tabIndex;
	/**
	 * Used only when tabIndex is not 1, to pick the existing row to update.
	 */
	int autoId;
	/**
	 * Stored with the request only when the call succeeds; the failure path stores 7 instead.
	 */
	int status;
	SCMApplication mApplication;
	public AddSamplesLoadResultsAsyncTask(Activity activity, Context context, String batchId, String testTypeId, ProgressBar progress, JSONObject sampleObj, int tabIndex, int autoId, int status) {

		this.context = context;
		this.batchId = batchId;
		this.testTypeId = testTypeId;
		this.progress = progress;
		// This must be assigned before updateJsonVersionName runs, because that method reads the
		// application object from mActivity.
		this.mActivity = activity;
		this.sampleObj = sampleObj;
		try {
			// DeviceDetails is added to sampleObj last, so if building it throws, the request is
			// sent without that entry.
			updateJsonVersionName(this.sampleObj);
		} catch (JSONException e) {
		}

		this.tabIndex = tabIndex;
		this.autoId = autoId;
		this.status = status;
		mApplication = (SCMApplication) context.getApplicationContext();
	}

	public void updateJsonVersionName(JSONObject sampleObj) throws JSONException {

		SCMApplication mScmApplication = (SCMApplication) mActivity.getApplication();
		JSONObject deviceDetails = new JSONObject();

		deviceDetails.put("ModelNumber", Build.MODEL);
		deviceDetails.put("OSVersion", "Android " + Build.VERSION.RELEASE);
		deviceDetails.put("KernelVersion", System.getProperty("os.version"));
		deviceDetails.put("BuildNumber", android.os.Build.DISPLAY);
		String macAddress = Common.getMACAddress(context);
		// org.json removes a key whose value is null, so an empty string keeps MacId present in
		// the payload.
		if (macAddress == null) {
			macAddress = "";
		}
		deviceDetails.put("MacId", macAddress);
		deviceDetails.put("AppVersion", mScmApplication.getVersionName());

		sampleObj.put("DeviceDetails", deviceDetails);

	}

	@Override
	protected void onPostExecute(Void result) {
		boolean isWalledgarden = mApplication.isWalledGarden();
		// Here the service was not called, so no request row is written, the progress bar stays
		// visible and the activity stays open.
		if(isWalledgarden){
			Toast.makeText(context, "No Internet Connectivity Walled Garden Problem", Toast.LENGTH_SHORT).show();
		}
		else {

			try {
				progress.setVisibility(View.GONE);
				addSamplesAdapter = new AddSamplesAdapter(context);
				addSamplesAdapter.open();
				// A null, empty or literal "null" reply, or one that equals the failure constant,
				// takes the failure branch; a reply of "OK" takes the success branch.
				if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase("null") && !response.equalsIgnoreCase(Constants.SERVICERESPONSE_FAILURE)) {
					// Tab 1 inserts a new request row from the sample's fields; any other tab
					// updates the row identified by autoId.
					if (tabIndex == 1) {
						// getString throws when sampleObj lacks any of these keys, which lands in
						// the catch: the toast reads "Result not saved." and the activity is not
						// finished.
						addSamplesAdapter.saveAddSamplesRequest(Constants.SelectedProfile.getProfileId(), batchId, testTypeId, sampleObj.toString(), status, response, sampleObj.getString("IDDetails"),
								sampleObj.getString("Customer"), sampleObj.getString("Product"), sampleObj.getString("TestTypeName"));
					} else {
						addSamplesAdapter.updateAddSamplesRequest(Constants.SelectedProfile.getProfileId(), batchId, testTypeId, sampleObj.toString(), status, autoId, response);
					}
					Toast.makeText(context, "Submitted successfully.", Toast.LENGTH_SHORT).show();
					((AddSamplesActivity) mActivity).saveImages();
					// The upload service is started only after saveImages has run, on the success
					// path.
					Intent sendImages = new Intent(context, ImagesUploadService.class);
					context.startService(sendImages);
					Intent in = new Intent();
					in.putExtra(SampleFragment.OPTION_KEY, SampleFragment.SUBMITTED_OPTION);
					in.putExtra("TabIndex", tabIndex);
					mActivity.setResult(Activity.RESULT_OK, in);
					mActivity.finish();
				} else {
					if (tabIndex == 1) {
						// A failed call is still recorded, with status 7 and whatever reply came
						// back.
						addSamplesAdapter.saveAddSamplesRequest(Constants.SelectedProfile.getProfileId(), batchId, testTypeId, sampleObj.toString(), 7, response, sampleObj.getString("IDDetails"),
								sampleObj.getString("Customer"), sampleObj.getString("Product"), sampleObj.getString("TestTypeName"));
					} else {
						addSamplesAdapter.updateAddSamplesRequest(Constants.SelectedProfile.getProfileId(), batchId, testTypeId, sampleObj.toString(), 7, autoId, response);
					}

					Toast.makeText(context, "Service call failed.",  Toast.LENGTH_SHORT).show();
					Intent in = new Intent();
					in.putExtra(SampleFragment.OPTION_KEY, SampleFragment.SUBMITTED_OPTION);
					in.putExtra("TabIndex", tabIndex);
					// The failure path returns RESULT_OK with the same extras as success, so the
					// activity result alone does not tell the two apart.
					mActivity.setResult(Activity.RESULT_OK, in);
					mActivity.finish();
				}
			} catch (Exception e) {
				Toast.makeText(context, "Result not saved.", Toast.LENGTH_SHORT).show();
			} finally {
				addSamplesAdapter.close();
			}
		}
	}

	@Override
	protected void onPreExecute() {
		progress.setVisibility(View.VISIBLE);
	}

	@Override
	protected Void doInBackground(Void... params) {
		// As in the other tasks, a failed walled-garden check clears the flag and allows the post;
		// a passing check skips it.
		if(mApplication.isWalledGarden()){
			boolean isValid = Constants.isWalledGardenConnection();
			if (!isValid) {
				mApplication.setWalledGarden(isValid);
				fn_AddSamplesLoadResultSerive();
			}				
		}
		else {
			fn_AddSamplesLoadResultSerive();
		}
		return null;
	}

	public void fn_AddSamplesLoadResultSerive() {
		WebServiceConnection httpConnection = new WebServiceConnection();
		try {
			String url = "https://ws.vendor.example/restapi/test.svc/AddSample";
			// Any exception is swallowed and leaves response null, which onPostExecute treats as a
			// failure.
			response = httpConnection.getJSONPostResponse(url, sampleObj);
		} catch (Exception e) {
		}
	}

}
