package scm.android.webservice;

import android.app.IntentService;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import scm.android.database.PendingSubmissionAdapter;
import scm.android.dto.PendingSubmissionModel;
import scm.android.utilities.Common;
import scm.android.utilities.Constants;
import scm.android.utilities.SCMApplication;

/**
 * Service to handle pending submissions
 * 
 */
public class PendingSubmissionService extends IntentService {
	WebServiceConnection httpConnection = new WebServiceConnection();
	PendingSubmissionAdapter submissionAdapter;
	SCMApplication mApplication;

	public PendingSubmissionService() {
		super("PendingSubmissionService");
		submissionAdapter=new PendingSubmissionAdapter(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		synchronized (Constants.lockObject) {
			mApplication = ((SCMApplication) getApplication());
			boolean bReturn = false;
			Map<String, ArrayList<PendingSubmissionModel>> pendingSubmission = submissionAdapter
					.getPendingSubmissions();

			try {

				Iterator itPending = pendingSubmission.entrySet().iterator();
				while (itPending.hasNext()) {

					@SuppressWarnings("rawtypes")
					Map.Entry pairs = (Map.Entry) itPending.next();
					@SuppressWarnings("unchecked")
					ArrayList<PendingSubmissionModel> submissionID = (ArrayList<PendingSubmissionModel>) pairs
							.getValue();
					
					for (PendingSubmissionModel pendingAnswers : submissionID) {
						String strReturn = getResponse(pairs.getKey()
								.toString(), pendingAnswers.getSampleJSONObject());

						if (strReturn == null) {// service response
												// failed
							bReturn = true;
							break;
						}
                         if(!(strReturn.equalsIgnoreCase(Constants.SERVICERESPONSE_FAILURE))){
							// SERVICERESPONSE_FAILURE Failure (not uploaded)
							updateResponse(pairs.getKey().toString(),pendingAnswers.getSampleKey(), strReturn, (pendingAnswers.getSampleStatus()==6)?4:3);
							
                  if(mApplication
						.getRefreshList()!=null)
				{
                	 mApplication
						.getRefreshList().refreshList();
				}
				}

					}
					if (bReturn) {
						break;
					}
				}

			} catch (Exception e) {
			} finally {
				Intent uploadService = new Intent(this,
						ImagesUploadService.class);
				this.startService(uploadService);
			}
		}
	}

	/**
	 * 
	 * call submission based on type (forms, tasks, add sample or create batch)
	 * 
	 * @param strRequestType
	 *            FORMS, TASKS, ADDSAMPLE or CREATEBATCH
	 * @param sample
	 *            Jsonobject
	 * @return the service response, or null if the call failed or the type
	 *         is unknown
	 */
	public String getResponse(String strRequestType, JSONObject sample) {

		String returnval = null;

		if (strRequestType.equals("FORMS")) {
			String strUrl = "https://ws.scmservice.example/restapi/create.svc/createbatchandloadresults";

			returnval = formsResponse(strUrl, sample);
		} else if (strRequestType.equals("TASKS")) {
			String strUrl = "https://ws.scmservice.example/restapi/test.svc/uploadresultsforsample";

			returnval = formsResponse(strUrl, sample);
		} else if (strRequestType.equals("ADDSAMPLE")) {
			String strUrl = "https://ws.scmservice.example/restapi/test.svc/AddSample";

			returnval = formsResponse(strUrl, sample);
		}
		else if (strRequestType.equals("CREATEBATCH")) {
			String strUrl = "https://ws.scmservice.example/restapi/create.svc/CreateBatch";

			returnval = formsResponse(strUrl, sample);
		}   
		return returnval;

	}

	/**
	 * Web service call to upload the results
	 * 
	 * @param strUrl
	 *            service url
	 * @param formsRequest
	 *            Jsonobect
	 * @return the service response, or null if the call failed
	 */
	public String formsResponse(String strUrl, JSONObject formsRequest) {

		String response = null;
		try {
			updateJsonVersionName(formsRequest);
			
			response = httpConnection.getJSONPostResponse(strUrl, formsRequest);

		} catch (Exception ex) {

		}
		return response;
	}

	/**
	 * To update the versionName for the submission
	 * @param jsonObj
	 * @throws JSONException
	 */
	public void updateJsonVersionName(JSONObject jsonObj) throws JSONException {
		JSONObject jObjDeviceDetails = new JSONObject();
		jObjDeviceDetails.put(
				"ModelNumber",
				android.os.Build.MODEL);
			jObjDeviceDetails.put(
					"OSVersion",
					"Android "
							+ android.os.Build.VERSION.RELEASE);
			jObjDeviceDetails.put(
					"KernelVersion",
					System.getProperty("os.version"));
			jObjDeviceDetails
					.put("BuildNumber",
							android.os.Build.DISPLAY);

			// MACDetails
			String macAddress = Common.getMACAddress(this);
			if (macAddress == null) {
				macAddress = "";
			}
			jObjDeviceDetails
					.put("MacId", macAddress);

			jObjDeviceDetails
					.put("AppVersion", mApplication.getVersionName());
			jsonObj.put("DeviceDetails",
					jObjDeviceDetails);
	}
	
	/**
	 * Stores the service response and new status for the submitted sample.
	 * 
	 * @param strRequestType
	 *            FORMS, TASKS, ADDSAMPLE or CREATEBATCH
	 * @param Id
	 *            key of the submitted sample
	 * @param Message
	 *            response message from the service
	 * @param intStatus
	 *            new status of the submission
	 */
	public void updateResponse(String strRequestType, int Id,
			String Message, int intStatus) {
		if (strRequestType.equals("FORMS")) {
		    submissionAdapter.updateForms(Id, Message, intStatus);
			
		} else if (strRequestType.equals("TASKS")) {
			submissionAdapter.updateTasks(Id,Message, intStatus);
		}  else if (strRequestType.equals("ADDSAMPLE")) {
			submissionAdapter.updateAddSample(Id, Message, intStatus);
		} else if (strRequestType.equals("CREATEBATCH")) {
			submissionAdapter.updateCreateBatch(Id, Message, intStatus);
		} 
	}
}
