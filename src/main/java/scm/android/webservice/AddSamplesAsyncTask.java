/*
 * Downloads the sample-batch data for the selected profile on a background thread and replaces the
 * stored copy in the local database, then tells the launching screen it has finished. onPreExecute
 * shows the progress bar and raises Constants.syncJobs. doInBackground holds Constants.lockObject,
 * which FormsAsyncTask's doInBackground also takes, so those two syncs never run at the same time.
 * fn_AddSamplesService fetches the JSON and, inside one outer transaction, runs
 * cleanAddSamplesDetails and then insertAddSamplesDetails. onPostExecute lowers the flag and
 * either shows a walled-garden toast or reports any failure and calls
 * AsyncTaskCompleted.onTaskComplete.
 */
package scm.android.webservice;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONObject;

import scm.android.database.AddSamplesAdapter;
import scm.android.database.CommonAdapter;
import scm.android.database.DataBaseAdapter;
import scm.android.utilities.Constants;
import scm.android.utilities.SCMApplication;

public class AddSamplesAsyncTask extends AsyncTask<Void, Void, Void> {
	
	Context context;
	ProgressBar progress;
	private AsyncTaskCompleted callback;
	SCMApplication mApplication;
	/**
	 * Set on the background thread when the fetch, parse or insert throws, and read in
	 * onPostExecute; errors inside cleanAddSamplesDetails are swallowed there and never set it.
	 */
	boolean failed;
	
	public AddSamplesAsyncTask(Context context, ProgressBar progress) {
		this.progress = progress;
		this.context = context;
		// The Context must implement AsyncTaskCompleted, or this cast throws ClassCastException
		// when the task is constructed.
		callback = (AsyncTaskCompleted) context;
		mApplication = (SCMApplication) context.getApplicationContext();
	}
	@Override
	protected void onPreExecute() {
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);
		}
		// Raised on the main thread before doInBackground starts, and cleared again only in
		// onPostExecute.
		Constants.syncJobs = true;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		if(progress != null) {
			progress.setVisibility(View.GONE);
		}
		System.gc();
		Constants.syncJobs = false;
		boolean isWalledgarden = mApplication.isWalledGarden();
		// The flag is still set only when doInBackground skipped the service call, so in that case
		// the callback is not invoked.
		if(isWalledgarden){
			Toast.makeText(context, "No Internet Connectivity Walled Garden Problem", Toast.LENGTH_SHORT).show();
		}
		else {
			if (failed) {
				Toast.makeText(context, "Service call failed.", Toast.LENGTH_SHORT).show();
			}
			callback.onTaskComplete();
		}
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		// A failed connection check clears the walled-garden flag and lets the fetch run; a
		// passing check leaves the flag set and fetches nothing.
		synchronized (Constants.lockObject) {if(mApplication.isWalledGarden()){
			Constants.SELECTED_MODULE = Constants.JOBS_MODULE;
			boolean isValid = Constants.isWalledGardenConnection();
			if (!isValid) {
				mApplication.setWalledGarden(isValid);
				fn_AddSamplesService();
			}				
		}
		else {
			Constants.SELECTED_MODULE = Constants.JOBS_MODULE;
        	fn_AddSamplesService();
		}
		return null;
		}
	}
	
	public void fn_AddSamplesService() {
		WebServiceConnection httpConnection = new WebServiceConnection();
		// The clean and the insert commit together, so a reply that can't be stored keeps the old data.
		DataBaseAdapter transaction = new DataBaseAdapter(context);
		try {
        	// URLEncoder uses form encoding, turning spaces into '+', so those are rewritten for
        	// the path: "Lab Manager" becomes "Lab+Manager" and then "Lab%20Manager".
        	String url="https://ws.vendor.example/restapi/test.svc/batchestoaddsample"+"/" + Constants.SelectedProfile.getTenantAlias()+"/"+ URLEncoder.encode (Constants.DefaultDataRole,"UTF-8").replace("+","%20")+"/"+Constants.TimeWindow;
            String response = httpConnection.getMyJsonResponse(url);
            // A reply that is not a JSON object throws here, before the transaction is opened, so
            // the stored rows are left as they were and failed is set.
            JSONObject jsonSamplesDetails = new JSONObject(response);
            transaction.open();
            transaction.beginTransaction();
            // Old rows for the profile are deleted before the new ones are inserted, so the insert
            // does not add to what was already stored.
            cleanAddSamplesDetails();
            if(jsonSamplesDetails != null) {
            	insertAddSamplesDetails(jsonSamplesDetails);
            }
            // Reached only if insertAddSamplesDetails did not throw; its wrapped
            // IllegalStateException jumps to the catch below instead.
            transaction.setTransactionSuccessful();
		} catch (Exception e) {
			failed = true;
		} finally {
			transaction.endTransaction();
		}
	}
	
	/**
	 * Deletes the profile's sample rows and custom fields through one adapter, then the shared
	 * comment, MRL, special-value and validation-rule rows through another, each in its own
	 * transaction; any exception is swallowed.
	 */
	private void cleanAddSamplesDetails() {
		AddSamplesAdapter addSamplesAdapter = null;
		CommonAdapter commonAdapter = null;
		try {
			addSamplesAdapter = new AddSamplesAdapter(context);
			commonAdapter = new CommonAdapter(context);
			addSamplesAdapter.openRead();
			addSamplesAdapter.beginTransaction();
			addSamplesAdapter.deleteAllAddSample(Constants.SelectedProfile.getProfileId());
			addSamplesAdapter.DeleteCustomFields(Constants.SelectedProfile.getProfileId());
			addSamplesAdapter.setTransactionSuccessful();
			// Ending and closing the first adapter here, then nulling it, stops the finally block
			// from ending and closing it a second time.
			if(addSamplesAdapter != null) {
				addSamplesAdapter.endTransaction();
				addSamplesAdapter.close();
				addSamplesAdapter = null;
			}
			
			commonAdapter.openRead();
			commonAdapter.beginTransaction();
			// The value 2 matches the one passed to the bulk inserts in insertAddSamplesDetails.
			commonAdapter.deleteAllCAComments(Constants.SelectedProfile.getProfileId(), 2);
			commonAdapter.deleteAllCustomerMRL(Constants.SelectedProfile.getProfileId(), 2);
			commonAdapter.deleteAllSpecialValues(Constants.SelectedProfile.getProfileId());
			commonAdapter.deleteAllValidationRules(Constants.SelectedProfile.getProfileId());
			commonAdapter.setTransactionSuccessful();
		} catch (Exception e) {
			
		} finally {
			if(addSamplesAdapter != null) {
				addSamplesAdapter.endTransaction();
				addSamplesAdapter.close();
			}
			if(commonAdapter != null) {
				commonAdapter.endTransaction();
				commonAdapter.close();
			}
		}
	}
	
	/**
	 * Each getJSONArray throws JSONException when its key is missing or not an array; that
	 * exception is wrapped in IllegalStateException and reaches fn_AddSamplesService's catch,
	 * which sets failed.
	 */
	private void insertAddSamplesDetails(JSONObject jsonSamplesDetails) {
		AddSamplesAdapter addSamplesAdapter = null;
		CommonAdapter commonAdapter = null;
		try {
			addSamplesAdapter = new AddSamplesAdapter(context);
			commonAdapter = new CommonAdapter(context);
			addSamplesAdapter.openRead();
			addSamplesAdapter.beginTransaction();
			// SamplesDetails, ConfigWizardFields and CustomFields are all required keys; a reply
			// missing any of them aborts the whole insert.
			addSamplesAdapter.bulkInsertSamplesDetails(jsonSamplesDetails.getJSONArray("SamplesDetails"));
			addSamplesAdapter.updateConfigWizardFields(jsonSamplesDetails.getJSONArray("ConfigWizardFields"));
			addSamplesAdapter.bulkInsertCustomFields(jsonSamplesDetails.getJSONArray("CustomFields"));
			addSamplesAdapter.setTransactionSuccessful();
			if(addSamplesAdapter != null) {
				addSamplesAdapter.endTransaction();
				addSamplesAdapter.close();
				addSamplesAdapter = null;
			}
			
			commonAdapter.openRead();
			commonAdapter.beginTransaction();
			// CAComments, CustomerMRLs, SpecialValues and ValidationRules are required as well,
			// written with the same value 2 that the clean step deletes.
			commonAdapter.bulkInsertCAComments(jsonSamplesDetails.getJSONArray("CAComments"), 2);
			commonAdapter.bulkInsertCustomerMRL(jsonSamplesDetails.getJSONArray("CustomerMRLs"), 2);
			commonAdapter.bulkInsertSpecialValues(jsonSamplesDetails.getJSONArray("SpecialValues"));
			commonAdapter.bulkInsertValidationRules(jsonSamplesDetails.getJSONArray("ValidationRules"));
			commonAdapter.setTransactionSuccessful();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			if(addSamplesAdapter != null) {
				addSamplesAdapter.endTransaction();
				addSamplesAdapter.close();
			}
			if(commonAdapter != null) {
				commonAdapter.endTransaction();
				commonAdapter.close();
			}
		}
	}
}
