/*
 * Extends the list-row columns with sample, test, batch and type ids and the sample JSON stored as
 * text.
 */
package scm.android.dto;

import org.json.JSONObject;

public class SamplesDTO extends CommonListColumns {
	private int Id;
	private String sampleId, jsonObjectValue, TestID, BatchId, SamplesType;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getJsonObjectValue() {
		return jsonObjectValue;
	}

	/**
	 * Stores the JSON's string form, so later changes to the passed object are not seen; a null
	 * argument throws.
	 */
	public void setJsonObjectValue(JSONObject jsonObjectValue) {
		this.jsonObjectValue = jsonObjectValue.toString();
	}

	public String getSampleId() {
		return sampleId;
	}

	public void setSampleId(String sampleId) {
		this.sampleId = sampleId;
	}

	public String getTestID() {
		return TestID;
	}

	public void setTestID(String testID) {
		this.TestID = testID;
	}

	public String getBatchId() {
		return BatchId;
	}

	public void setBatchId(String batchId) {
		this.BatchId = batchId;
	}

	public String getSamplesType() {
		return SamplesType;
	}

	public void setSamplesType(String samplesType) {
		SamplesType = samplesType;
	}

	@Override
	public String toString() {
		// Delegates to the parent, so the sample-specific fields do not appear in the output.
		return super.toString();
	}

}
