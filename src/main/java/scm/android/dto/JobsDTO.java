package scm.android.dto;

/**
 * Extends the list-row columns with an integer id, test type and version ids, a sample count, and
 * the add-samples JSON kept as text; the inherited comparators sort these rows.
 */
public class JobsDTO extends CommonListColumns {

	private int Id;
	private String jsonObjOfAddSamples, PPDCVersionId,testTypeId;
	/**
	 * Stays 0 until setSampleCount is called.
	 */
	private int sampleCount;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getJsonObjOfAddSamples() {
		return jsonObjOfAddSamples;
	}

	public void setJsonObjOfAddSamples(String jsonObjOfAddSamples) {
		this.jsonObjOfAddSamples = jsonObjOfAddSamples;
	}

	public String getPPDCVersionId() {
		return PPDCVersionId;
	}

	public void setPPDCVersionId(String pPDCVersionId) {
		PPDCVersionId = pPDCVersionId;
	}

	public int getSampleCount() {
		return sampleCount;
	}

	public void setSampleCount(int sampleCount) {
		this.sampleCount = sampleCount;
	}

	public String getTestTypeId() {
		return testTypeId;
	}

	public void setTestTypeId(String testTypeId) {
		this.testTypeId = testTypeId;
	}
	

}
