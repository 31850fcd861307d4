/*
 * A plain holder filled through setters by whatever reads those tables. Only the batch id,
 * customer, product, test type, batch status, submitted date and the JSON object have getters. The
 * id, status, testTypeId and idDetails can be set but not read back through this class.
 */
package scm.android.dto;

import org.json.JSONObject;

/**
 * A batch's test type, or a sample request on it, as read from SCM_AddSamples or
 * SCM_AddSamplesRequests, with the details JSON kept as a JSONObject.
 */
public class AddSamplesDetails {
	/**
	 * Both ints stay 0 until they are set.
	 */
	private int id, status;
	/**
	 * Every string stays null until its setter runs.
	 */
	private String batchId, testTypeId, idDetails, customer, product, testType, batchStatus, submittedDate;
	/**
	 * The getter hands back this same instance, so edits made to it are seen by every other holder
	 * of this object.
	 */
	private JSONObject jsonObjOfAddSamples;

	public void setId(int id) {
		this.id = id;
	}

	public String getBatchId() {
		return batchId;
	}

	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}

	public void setTestTypeId(String testTypeId) {
		this.testTypeId = testTypeId;
	}

	public void setIdDetails(String idDetails) {
		this.idDetails = idDetails;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getTestType() {
		return testType;
	}

	public void setTestType(String testType) {
		this.testType = testType;
	}

	public String getBatchStatus() {
		return batchStatus;
	}

	public void setBatchStatus(String batchStatus) {
		this.batchStatus = batchStatus;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSubmittedDate() {
		return submittedDate;
	}

	public void setSubmittedDate(String submittedDate) {
		this.submittedDate = submittedDate;
	}

	public JSONObject getJsonObjOfAddSamples() {
		return jsonObjOfAddSamples;
	}

	public void setJsonObjOfAddSamples(JSONObject jsonObjOfAddSamples) {
		this.jsonObjOfAddSamples = jsonObjOfAddSamples;
	}
}
