/*
 * Looks up one sample by its id on the web service in the background, stores any returned rows in
 * the samples table and hands the stored rows to a listener on the UI thread. onPreExecute shows
 * the progress bar, doInBackground runs fn_OnlineSearchService, and onPostExecute hides the bar
 * and passes the samples list to refreshList. An empty reply goes through publishProgress, so the
 * no-records toast is shown on the UI thread. setRefreshList must be called before execute for the
 * result to reach anyone.
 */
package scm.android.webservice;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import scm.android.database.SamplesAdapter;
import scm.android.dto.SamplesDTO;
import scm.android.utilities.Constants;
import scm.android.utilities.SCMApplication;

/**
 * Online search AsyncTask
 * 
 * 
 */
public class OnlineSearchAsyncTask extends AsyncTask<Void, Void, Void> {
	ProgressBar progress;
	public static final ListView ListView = null;
	/**
	 * Becomes true only after returned rows have been inserted.
	 */
	public boolean isRecordsExists = false;
	JSONArray samplesDetailsArray;
	JSONObject jsonSamplesDetails, samplesdetails;
	Context context;
	String selectedSampleId;
	SamplesAdapter samplesAdapter;
	/**
	 * Starts as an empty list, so the listener receives an empty list when the call fails or finds
	 * nothing.
	 */
	List<SamplesDTO> samples = new ArrayList<SamplesDTO>();
	public IOnlineSearchRefreshList refreshList;
	String response;
	SCMApplication mApplication;

	/**
	 * Online Search AsyncTask Extension
	 * 
	 * @param context
	 *            ,progressbar and sampleiD
	 */
	public OnlineSearchAsyncTask(Context ctx, ProgressBar progressbar,
			String selectedId) {
		this.context = ctx;
		this.selectedSampleId = selectedId;
		this.progress = progressbar;
		samplesAdapter = new SamplesAdapter(context);
		mApplication=(SCMApplication) context.getApplicationContext();
	}

	@Override
	protected void onPreExecute() {
		progress.setVisibility(View.VISIBLE);
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		// When the walled-garden flag is set, the service is called only if
		// isWalledGardenConnection returns false, and the flag is cleared first so onPostExecute
		// takes the normal branch; otherwise nothing is fetched and the walled-garden toast
		// appears.
		if(mApplication.isWalledGarden())
		{
			boolean isConnected=Constants.isWalledGardenConnection();
			if(!isConnected){
				mApplication.setWalledGarden(isConnected);
				fn_OnlineSearchService();
			}
		}else{
			fn_OnlineSearchService();
		}
	
		return null;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
		Toast.makeText(context, "No Records Found ", Toast.LENGTH_SHORT).show();

	}

	@Override
	protected void onPostExecute(Void result) {
		// In the walled-garden branch the progress bar is left visible and the listener is not
		// called.
		boolean isWalledgarden=mApplication.isWalledGarden();
		if(isWalledgarden)
		{
			Toast.makeText(context, "No Internet Connectivity Walled Garden Problem", Toast.LENGTH_SHORT).show();
		}else{
		try {
			progress.setVisibility(View.GONE);
			if (refreshList != null) {
				refreshList.notifyData(samples);
			}
		} catch (Exception ex) {

		}
		}
	}

	/**
	 * Online search refresh list interface
	 * 
	 * 
	 */
	public interface IOnlineSearchRefreshList {
		public void notifyData(List<SamplesDTO> samples);
	}

	/**
	 * @return the listener
	 */
	public IOnlineSearchRefreshList getRefreshList() {
		return refreshList;
	}

	/**
	 * @param refreshList
	 *            the listener to set
	 */
	public void setRefreshList(IOnlineSearchRefreshList refreshList) {
		this.refreshList = refreshList;
	}

	/**
	 * Web service call to get the samples details By passing SampleID
	 */
	public void fn_OnlineSearchService() {
		WebServiceConnection httpConnection = new WebServiceConnection();
		try {
			// URLEncoder writes a space as '+', which a path segment keeps literally, so it is
			// swapped for %20: a role of "Lab Manager" becomes "Lab%20Manager". The sample id is
			// trimmed before encoding.
			String strURL="https://ws.scmservice.example/restapi/test.svc/"+Constants.ONLINESEARCH+"/"+Constants.SelectedProfile.getTenantAlias()+"/"+URLEncoder.encode(Constants.DefaultDataRole,"UTF-8").replace("+", "%20")+"/"+Constants.SamplesType+ "/" + URLEncoder.encode(selectedSampleId.trim(),"UTF-8").replace("+", "%20");
			response = httpConnection.getMyJsonResponse(strURL);
			JSONObject jsonSamplesDetails = new JSONObject(response);
			this.samplesDetailsArray = jsonSamplesDetails
					.getJSONArray("SamplesDetails");// sampledetails json array

			if (samplesDetailsArray != null && samplesDetailsArray.length() > 0) {

				// to insert into samples table
				samplesAdapter.open();
				samplesAdapter.beginTransaction();
				samplesAdapter.bulkInsertSamplesDetails(samplesDetailsArray,
						true);
				samplesAdapter.setTransactionSuccessful();
				isRecordsExists = true;
				//to get the samples
				samples=samplesAdapter.getSamples(selectedSampleId.trim(),Constants.SamplesType,  Constants.SelectedProfile.getProfileId());
			} else {
				// Runs onProgressUpdate on the UI thread, which shows the no-records toast.
				publishProgress();
			}

		} catch (Exception e) {

		} finally {
			if (samplesAdapter != null) {
				samplesAdapter.endTransaction();
				samplesAdapter.close();
			}
		}
	}

}
