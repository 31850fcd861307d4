/*
 * Downloads the create-and-load form configuration for the selected profile and replaces the local
 * copy, then notifies the launching screen. It follows the same flow as AddSamplesAsyncTask: a
 * progress bar and Constants.syncForms flag around the work, the shared Constants.lockObject
 * around doInBackground, and one outer transaction around a clean step followed by an insert step.
 * The parsed reply is kept in the jsonObject field, which insertCreateAndLoadDetails reads instead
 * of taking it as a parameter.
 */
package scm.android.webservice;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import org.json.JSONObject;

import scm.android.database.CommonAdapter;
import scm.android.database.DataBaseAdapter;
import scm.android.database.FormsAdapter;
import scm.android.utilities.Constants;
import scm.android.utilities.SCMApplication;

public class FormsAsyncTask extends AsyncTask<Void, Void, Void> {
	Context context;
	ProgressBar progress;
	private AsyncTaskCompleted callback;
	SCMApplication mApplication;
	String strValidationRulesRDVIDs;
	/**
	 * Written by fn_FormListService and read by insertCreateAndLoadDetails, so that method depends
	 * on the parse having run first.
	 */
	JSONObject jsonObject;
	boolean failed;
	public FormsAsyncTask(Context context, ProgressBar progress) {
		this.progress = progress;
		this.context = context;
		callback = (AsyncTaskCompleted) context;
		mApplication = (SCMApplication) context.getApplicationContext();
	}
	
	@Override
	protected void onPreExecute() {
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);
		}
		// Raised before the background work starts and cleared in onPostExecute.
		Constants.syncForms = true;		
	}
	
	@Override
	protected void onPostExecute(Void result) {
		if (progress != null) {
			progress.setVisibility(View.GONE);
		}
		Constants.syncForms = false;
		boolean isWalledgarden = mApplication.isWalledGarden();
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
		// The same lock as AddSamplesAsyncTask, so a forms sync waits for a running jobs sync to
		// finish, and the other way round.
		synchronized (Constants.lockObject) {
			if(mApplication.isWalledGarden()){
				Constants.SELECTED_MODULE = Constants.FORMS_MODULE;
				
				boolean isValid = Constants.isWalledGardenConnection();
				if (!isValid) {
					mApplication.setWalledGarden(isValid);
					fn_FormListService();
				}				
			}
			else {
				Constants.SELECTED_MODULE = Constants.FORMS_MODULE;
        		fn_FormListService();
			}
			return null;
		}
	}
	
	public void fn_FormListService() {
		WebServiceConnection httpConnection = new WebServiceConnection();
		// The clean and the insert commit together, so a reply that can't be stored keeps the old data.
		DataBaseAdapter transaction = new DataBaseAdapter(context);
		try {
			// Only spaces are escaped here: "Lab Manager" becomes "Lab%20Manager", and any other
			// character in the role is sent as it is.
			String url="https://ws.vendor.example/restapi/create.svc/getcreateandloaddetails" + "/"+ Constants.SelectedProfile.getTenantAlias()+ "/" + Constants.DefaultDataRole.replace(" ", "%20");
			String response = httpConnection.getMyJsonResponse(url);
			// A reply that is not a JSON object throws before the transaction is opened, setting
			// failed and leaving the stored forms unchanged.
			jsonObject = new JSONObject(response);
			transaction.open();
			transaction.beginTransaction();
			// The clean step swallows its own errors, so only a failure in the fetch, the parse or
			// the insert sets failed.
			cleanCreateAndLoadDetails();
			if(jsonObject != null) {
				insertCreateAndLoadDetails();
			}
			transaction.setTransactionSuccessful();
		} catch (Exception e) {
			failed = true;
		} finally {
			transaction.endTransaction();
		}
	}
	
	/**
	 * Deletes the profile's form configurations and custom fields, then the shared
	 * dependent-field, MRL, special-value, comment and validation-rule rows, each group in its own
	 * adapter transaction; exceptions are swallowed.
	 */
	private void cleanCreateAndLoadDetails() {
		FormsAdapter formsAdapter = null;
		CommonAdapter commonAdapter = null;
		try {
			formsAdapter = new FormsAdapter(context);
			commonAdapter = new CommonAdapter(context);
			formsAdapter.openRead();
			formsAdapter.beginTransaction();
			formsAdapter.deleteAllFormConfigurations(Constants.SelectedProfile.getProfileId());
			formsAdapter.DeleteCustomFields(Constants.SelectedProfile.getProfileId());
			formsAdapter.setTransactionSuccessful();
			// Nulling the adapter after closing it keeps the finally block from ending and closing
			// it again.
			if(formsAdapter != null) {
				formsAdapter.endTransaction();
				formsAdapter.close();
				formsAdapter = null;
			}

			commonAdapter.openRead();
			commonAdapter.beginTransaction();
			// Dependent fields are always deleted, even though the insert step adds them only when
			// the reply carries them.
			commonAdapter.deleteAllDependentFileds(Constants.SelectedProfile.getProfileId());
			// The value 1 matches the one used by the inserts in insertCreateAndLoadDetails.
			commonAdapter.deleteAllCustomerMRL(Constants.SelectedProfile.getProfileId(), 1);
			commonAdapter.deleteAllSpecialValues(Constants.SelectedProfile.getProfileId());
			commonAdapter.deleteAllCAComments(Constants.SelectedProfile.getProfileId(), 1);
			commonAdapter.deleteAllValidationRules(Constants.SelectedProfile.getProfileId());
			commonAdapter.setTransactionSuccessful();
		} catch (Exception e) {
			
		} finally {
			if(formsAdapter != null) {
				formsAdapter.endTransaction();
				formsAdapter.close();
			}
			if(commonAdapter != null) {
				commonAdapter.endTransaction();
				commonAdapter.close();
			}
		}
	}

	private void insertCreateAndLoadDetails() {
		FormsAdapter formsAdapter = null;
		CommonAdapter commonAdapter = null;
		try {
			formsAdapter = new FormsAdapter(context);
			commonAdapter = new CommonAdapter(context);
			formsAdapter.openRead();
			formsAdapter.beginTransaction();
			// CreateConfigList and CustomFields are required; a missing key throws, and the throw
			// is wrapped as an IllegalStateException.
			formsAdapter.bulkInsertFormConfigurations(jsonObject.getJSONArray("CreateConfigList"));
			formsAdapter.bulkInsertCustomFields(jsonObject.getJSONArray("CustomFields"));
			formsAdapter.setTransactionSuccessful();
			if(formsAdapter != null) {
				formsAdapter.endTransaction();
				formsAdapter.close();
				formsAdapter = null;
			}

			commonAdapter.openRead();
			commonAdapter.beginTransaction();
			// DependentFieldValues and CAComments are optional: an absent key or a JSON null skips
			// that insert instead of failing the sync.
			if(jsonObject.has("DependentFieldValues") && !jsonObject.isNull("DependentFieldValues")){
				commonAdapter.bulkInsertDependentFields(jsonObject.getJSONArray("DependentFieldValues"));	
			}
			if(jsonObject.has("CAComments") && !jsonObject.isNull("CAComments")){
				commonAdapter.bulkInsertCAComments(jsonObject.getJSONArray("CAComments"), 1);	
			}
			// CustomerMRLs, SpecialValues and ValidationRules remain required keys.
			commonAdapter.bulkInsertCustomerMRL(jsonObject.getJSONArray("CustomerMRLs"), 1);
			commonAdapter.bulkInsertSpecialValues(jsonObject.getJSONArray("SpecialValues"));
			commonAdapter.bulkInsertValidationRules(jsonObject.getJSONArray("ValidationRules"));
			commonAdapter.setTransactionSuccessful();

		} catch (Exception e) {
			// The wrap lets fn_FormListService's catch set failed, so setTransactionSuccessful on
			// the outer transaction is skipped.
			throw new IllegalStateException(e);
		} finally {
			if(formsAdapter != null) {
				formsAdapter.endTransaction();
				formsAdapter.close();
			}
			if(commonAdapter != null) {
				commonAdapter.endTransaction();
				commonAdapter.close();
			}			
		}
	}
	
}
