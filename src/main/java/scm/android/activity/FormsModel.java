/*
 * Holds one form or sample record as a JSON data source plus a mode (Result_Type), and uses the
 * mode to decide how analyte results are read and written. getAnalyteArray and getSRVArray fetch
 * analytes and special values either from the local database through CommonAdapter or back out of
 * the data source. addAnalytes writes reshaped analytes, dates and the tenant alias into that same
 * data source, using AddAnalyteJson to copy each analyte into the saved shape. Callers must set
 * the type, context and data source first: a null type fails in every switch, and a null data
 * source fails on the first put or get.
 */
package scm.android.activity;

import android.content.Context;

import java.io.Serializable;
import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import scm.android.database.CommonAdapter;
import scm.android.utilities.Constants;
import scm.android.utilities.Helper;

public class FormsModel implements Serializable {

	/**
	 * Selects the branch taken in addAnalytes, getAnalyteArray and getSRVArray: FORM_RESULT nests
	 * analytes in a one-entry Samples array, LOAD_RESULT keeps them flat and reads saved values
	 * back from the data source, and ADD_SAMPLE keeps them flat but reshaped.
	 */
	public enum Result_Type {

		FORM_RESULT, LOAD_RESULT, ADD_SAMPLE
	}

	private Context context;
	private Result_Type type;
	private String autoCreateId;
	private String Id;
	private String testTypeId;
	private int status;
	/**
	 * Compared with 2 in getAnalyteArray; on that tab the analytes come from the data source
	 * instead of the database query.
	 */
	private int tabIndex;
	/**
	 * addAnalytes and AddSamplesJson write into the very object passed to setDataSource, so the
	 * caller holding that object sees the changes directly.
	 */
	private JSONObject dataSource;
	private static final long serialVersionUID = 1L;
	private String sampleType;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Result_Type getType() {
		return type;
	}

	public void setType(Result_Type type) {
		this.type = type;
	}

	public String getAutoCreateId() {
		return autoCreateId;
	}

	public void setAutoCreateId(String autoCreateId) {
		this.autoCreateId = autoCreateId;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getTestTypeId() {
		return testTypeId;
	}

	public void setTestTypeId(String testTypeId) {
		this.testTypeId = testTypeId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getTabIndex() {
		return tabIndex;
	}

	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}

	public JSONObject getDataSource() {
		return dataSource;
	}

	public boolean isForm() {
		return (type == Result_Type.FORM_RESULT);
	}

	/**
	 * Wraps the analytes as sample number "1" and stores it as the only element of a new Samples
	 * array, replacing any Samples already present. A JSONException is swallowed, so on failure
	 * Samples may be absent.
	 */
	public void AddSamplesJson(JSONArray analytesArray, boolean infoFiles) {
		JSONArray samplesArray = new JSONArray();

		try {
			JSONObject sample = new JSONObject();
			sample.put("SampleNo", "1");
			sample.put("Analytes", analytesArray);
			sample.put("TestDate", Helper.getCurrentDateTimeFormat());
			sample.put("SubmittedDate", Helper.getDateWithTimeZone());
			sample.put("HasFiles", infoFiles);

			samplesArray.put(sample);
			dataSource.put("Samples", samplesArray);

		} catch (JSONException ex) {
		}
	}

	/**
	 * Add the analytes to the data source
	 * 
	 * @param analytesArray
	 *            contains all result analytes
	 * @param infoFiles
	 *            true /false
	 * @throws JSONException
	 *             JSON Exception if any errors occur
	 */
	public void addAnalytes(JSONArray analytesArray, boolean infoFiles)
			throws JSONException {

		JSONObject customerAnalyte;
		JSONArray analytesToAddSampleArray;

		// Put Analytes array into DataSource
		int length = analytesArray.length();
		// Switching on a null enum throws NullPointerException, so setType must be called before
		// this.
		switch (type) {
		case FORM_RESULT:
			analytesToAddSampleArray = new JSONArray();
			// AddAnalyteJson leaves out any input analyte missing a required key, so the built
			// array can be shorter than the input.
			for (int i = 0; i < length; i++) {
				customerAnalyte = analytesArray.getJSONObject(i);
				AddAnalyteJson(customerAnalyte, analytesToAddSampleArray);
			}
			
			AddSamplesJson(analytesToAddSampleArray, infoFiles);
			dataSource.put("SubmittedDate", Helper.getDateWithTimeZone());
			dataSource.put("TenantAlias", Constants.SelectedProfile.getTenantAlias());
			break;
		case LOAD_RESULT:
			dataSource.put("TestDate", Helper.getCurrentDateTimeFormat());
			dataSource.put("SubmittedDate", Helper.getDateWithTimeZone());
			// Stored exactly as passed, without the AddAnalyteJson reshaping used by the other two
			// modes.
			dataSource.put("Analytes", analytesArray);
			dataSource.put("HasFiles", infoFiles);
			break;
		case ADD_SAMPLE:
			analytesToAddSampleArray = new JSONArray();
			for (int i = 0; i < length; i++) {
				customerAnalyte = analytesArray.getJSONObject(i);
				AddAnalyteJson(customerAnalyte, analytesToAddSampleArray);
			}
			dataSource.put("Analytes", analytesToAddSampleArray);
			dataSource.put("HasFiles", infoFiles);
			dataSource.put("TestDate", Helper.getCurrentDateTimeFormat());
			dataSource.put("SubmittedDate", Helper.getDateWithTimeZone());
			dataSource.put("TenantAlias", Constants.SelectedProfile.getTenantAlias());
			break;
		}
	}

	/**
	 * 
	 * @param sbRDVIds
	 *            used to pass RDVIds to get the Special Values
	 * @return analytesArray is used to get the Analytes
	 * @throws JSONException
	 */
	public JSONArray getAnalyteArray(StringBuilder sbRDVIds)
			throws JSONException {

		CommonAdapter commonAdapter;
		JSONArray analytesArray = new JSONArray();
		commonAdapter = new CommonAdapter(context);

		// FORM_RESULT and ADD_SAMPLE read CustomerGroupID/TestTypeID versus
		// CustomerGroupId/TestTypeId; JSON keys are case-sensitive, so the data source must use
		// the spelling of its mode.
		switch (type) {
		case FORM_RESULT:
			// Any failure, including a missing key, goes to the caller as a JSONException rather
			// than an empty array. The adapter is closed in every case.
			try {

				// Runs even on tab 2, where its result is replaced below; a failure here still
				// throws before that replacement.
				commonAdapter.openRead();
				// Get the Analytes
				analytesArray = commonAdapter.getCustomerMRLList(
						Constants.SelectedProfile.getProfileId(),
						dataSource.getString("CustomerGroupID"),
						dataSource.getString("ProductId"),
						dataSource.getString("TestTypeID"), sbRDVIds, 1);

			} catch (Exception e) {
				throw new JSONException(e.toString());
			} finally {
				commonAdapter.close();
			}
			// On the result tab the analytes are taken from the data source
			if (tabIndex == 2)
				analytesArray = dataSource.getJSONArray("Samples")
						.getJSONObject(0).getJSONArray("Analytes");
			break;
		case LOAD_RESULT:
			// Reads the Analytes value as text and parses it, so a malformed value throws
			// JSONException to the caller.
			analytesArray = new JSONArray(dataSource.getString("Analytes"));
			break;
		case ADD_SAMPLE:
			try {
				commonAdapter.open();
				analytesArray = commonAdapter.getCustomerMRLList(
						Constants.SelectedProfile.getProfileId(),
						dataSource.getString("CustomerGroupId"),
						dataSource.getString("ProductId"),
						dataSource.getString("TestTypeId"), sbRDVIds, 2);
			} catch (Exception e) {
				throw new JSONException(e.toString());
			} finally {
				commonAdapter.close();
			}
			// On the result tab the analytes are taken from the data source
			if (tabIndex == 2)
				analytesArray = dataSource.getJSONArray("Analytes");
			break;

		}

		return analytesArray;

	}

	/**
	 * Form the AnalyteArray from the given analyte
	 * 
	 * @param analyte
	 *            is passed to form the required JSON object to save the data
	 * @param analytesArray
	 *            is passed for analyte to add as JSONObject
	 * @throws NumberFormatException
	 *             Any Number format exception
	 * */
	public void AddAnalyteJson(JSONObject analyte, JSONArray analytesArray)
			throws NumberFormatException {
		// Copies a fixed set of keys into a new object and appends it to analytesArray only after
		// every copy succeeds. A missing required key raises JSONException, which is caught, so
		// that analyte is silently left out.
		JSONObject analyteJson = new JSONObject();
		try {
			analyteJson.put("ParentId", analyte.getString("ParentId"));
			analyteJson.put("AnalyteId", analyte.getString("AnalyteId"));
			analyteJson.put("AnalyteName", analyte.getString("AnalyteName"));
			analyteJson.put("IsDepAnalyte", analyte.getString("IsDepAnalyte"));
			analyteJson.put("TriggerAnalyte",
					analyte.getString("TriggerAnalyte"));
			analyteJson.put("TriggerCondition",
					analyte.getString("TriggerCondition"));
			analyteJson.put("ARP", analyte.getString("ARP"));
			analyteJson.put("SRP", analyte.getString("SRP"));
			analyteJson.put("RDVId", analyte.getString("RDVId"));
			// Putting a null value removes the key in org.json, so an input without Result gives
			// an output without Result rather than a JSON null; Comments and ALCAComments behave
			// the same way.
			if (analyte.has("Result"))
				analyteJson.put("Result", analyte.getString("Result"));
			else
				analyteJson.put("Result", null);
			analyteJson.put("Hint", analyte.getString("Hint"));
			analyteJson.put("HasHint", analyte.getString("HasHint"));
			analyteJson.put("Min", analyte.getString("Min"));
			// get keeps Max in its original JSON type, while the other fields are read as strings
			// with getString.
			analyteJson.put("Max", analyte.get("Max"));
			analyteJson.put("ResultType", analyte.getString("ResultType"));
			analyteJson.put("ResultUom", analyte.getString("ResultUom"));
			if (analyte.has("Comments"))
				analyteJson.put("Comments", analyte.getString("Comments"));
			else
				analyteJson.put("Comments", null);

			analyteJson.put("HasComments", analyte.getString("HasComments"));
			// NDV holding the text "null" is copied as is; anything else must parse as a decimal,
			// e.g. "2.500" becomes "2.5" and "100.00" becomes "100" (toPlainString avoids "1E+2").
			// A non-numeric NDV throws NumberFormatException, which the JSONException catch does
			// not stop.
			if (!analyte.getString("NDV").equalsIgnoreCase("null")) {
				BigDecimal bd = new BigDecimal(analyte.getString("NDV"));
				String value = bd.stripTrailingZeros().toPlainString();
				analyteJson.put("NDV", value);
			} else {
				analyteJson.put("NDV", analyte.getString("NDV"));
			}
			analyteJson.put("Expression", analyte.getString("Expression"));
			analyteJson.put("AnalyteCode", analyte.getString("AnalyteCode"));

			// These two keys are copied only when present and, unlike Result or Comments, get no
			// null entry otherwise.
			if (analyte.has("IsResolvedCAC"))
				analyteJson.put("IsResolvedCAC",
						analyte.getString("IsResolvedCAC"));
			if (analyte.has("IsALCA"))
				analyteJson.put("IsALCA", analyte.getString("IsALCA"));

			if (analyte.has("ALCAComments"))
				analyteJson
						.put("ALCAComments", analyte.getString("ALCAComments"));
			else
				analyteJson.put("ALCAComments", null);

			analytesArray.put(analyteJson);

		} catch (JSONException e) {
		}
	}

	/**
	 * 
	 * @param sbRDVIds
	 *            is used to pass RDVIds to get the Special Values
	 * @return jsonArrayOfSRVs returns the List of Special Values
	 * @throws JSONException
	 *             Json Exception if any errors occur
	 */
	public JSONArray getSRVArray(StringBuilder sbRDVIds) throws JSONException {

		CommonAdapter commonAdapter;
		JSONArray jsonArrayOfSRVs = new JSONArray();
		commonAdapter = new CommonAdapter(context);

		switch (type) {
		case FORM_RESULT:
			// The database branches drop the last character of sbRDVIds, e.g. "12,15," becomes
			// "12,15"; a null or empty builder passes null to the query. Any exception is
			// swallowed, so the empty array made above is returned.
			String strRDVIds = null;
			try {
				commonAdapter.openRead();
				if (sbRDVIds != null && !sbRDVIds.toString().equals(""))
					strRDVIds = sbRDVIds.toString().substring(0,
							sbRDVIds.toString().length() - 1);

				// Get the Special Values List
				jsonArrayOfSRVs = commonAdapter.getSpecialValuesList(
						Constants.SelectedProfile.getProfileId(), strRDVIds);

			} catch (Exception e) {
			} finally {
				commonAdapter.close();
			}
			break;
		case LOAD_RESULT:
			// Unlike the database branches, a missing or malformed SpecialValues value throws
			// JSONException to the caller.
			jsonArrayOfSRVs = new JSONArray(
					dataSource.getString("SpecialValues"));
			break;
		case ADD_SAMPLE:
			strRDVIds = null;
			try {
				commonAdapter.openRead();
				if (sbRDVIds != null && !sbRDVIds.toString().equals(""))
					strRDVIds = sbRDVIds.toString().substring(0,
							sbRDVIds.toString().length() - 1);

				// Get the Special Values List
				jsonArrayOfSRVs = commonAdapter.getSpecialValuesList(
						Constants.SelectedProfile.getProfileId(), strRDVIds);

			} catch (Exception e) {
			} finally {
				commonAdapter.close();
			}
			break;

		}

		return jsonArrayOfSRVs;

	}

	/**
	 * 
	 * @param dataSource
	 *            that include all datasource
	 */
	public void setDataSource(JSONObject dataSource) {
		this.dataSource = dataSource;
	}

	public String getSampleType() {
		return sampleType;
	}

	public void setSampleType(String sampleType) {
		this.sampleType = sampleType;
	}

}
