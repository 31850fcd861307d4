/*
 * Holds the fields of one sample as a mutable bean: string identifiers, customer, product, test
 * and sample type names, two date strings, an int id and a raw JSONObject. Nothing is parsed or
 * validated. Each setter stores its argument as given and each getter returns it, so callers fill
 * the object piece by piece.
 */
package scm.android.dto;

import org.json.JSONObject;

public class SamplesInfo {

	private String SampleId;
	private String SampleNo;
	private String TestID;
	private String BatchId;
	private String Customer;
	private String Product;
	private int Id;
	private String TestTypeName;
	private String SamplesType;
	/**
	 * The setter and getter pass the same JSONObject reference through, so later changes to that
	 * object are visible here.
	 */
	private JSONObject jsonObjectValue;
	/**
	 * Both dates are kept as plain strings, and no format is imposed or checked.
	 */
	private String SubmittedDate;
	private String SampleCreatedDate;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	/**
	 * Leaves every String and the JSON value null, and Id at zero, until setters run.
	 */
	public SamplesInfo() {

	}

	/**
	 * Fills only four display fields. The ids, sample type, dates, JSON value and Id keep their
	 * defaults.
	 */
	public SamplesInfo(String sampleNo, String customer, String product,
			String testTypeName) {
		super();

		SampleNo = sampleNo;

		Customer = customer;
		Product = product;
		TestTypeName = testTypeName;
	}

	public JSONObject getJsonObjectValue() {
		return jsonObjectValue;
	}

	public void setJsonObjectValue(JSONObject jsonObjectValue) {
		this.jsonObjectValue = jsonObjectValue;
	}

	public String getSampleId() {
		return SampleId;
	}

	public void setSampleId(String sampleId) {
		SampleId = sampleId;
	}

	public String getSampleNo() {
		return SampleNo;
	}

	public void setSampleNo(String sampleNo) {
		SampleNo = sampleNo;
	}

	public String getTestID() {
		return TestID;
	}

	public void setTestID(String testID) {
		TestID = testID;
	}

	public String getBatchId() {
		return BatchId;
	}

	public void setBatchId(String batchId) {
		BatchId = batchId;
	}

	public String getCustomer() {
		return Customer;
	}

	public void setCustomer(String customer) {
		Customer = customer;
	}

	public String getProduct() {
		return Product;
	}

	public void setProduct(String product) {
		Product = product;
	}

	public String getTestTypeName() {
		return TestTypeName;
	}

	public void setTestTypeName(String testTypeName) {
		TestTypeName = testTypeName;
	}

	public String getSamplesType() {
		return SamplesType;
	}

	public void setSamplesType(String samplesType) {
		SamplesType = samplesType;
	}

	/**
	 * @return the sampleCreatedDate
	 */
	public String getSampleCreatedDate() {
		return SampleCreatedDate;
	}

	/**
	 * @param sampleCreatedDate
	 *            the sampleCreatedDate to set
	 */
	public void setSampleCreatedDate(String sampleCreatedDate) {
		SampleCreatedDate = sampleCreatedDate;
	}

	/**
	 * @return the submittedDate
	 */
	public String getSubmittedDate() {
		return SubmittedDate;
	}

	/**
	 * @param submittedDate
	 *            the submittedDate to set
	 */
	public void setSubmittedDate(String submittedDate) {
		SubmittedDate = submittedDate;
	}

}
