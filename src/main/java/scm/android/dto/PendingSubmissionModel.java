/*
 * Pairs a sample key and status with the sample's JSONObject for a pending submission.
 */
package scm.android.dto;

import org.json.JSONObject;

public class PendingSubmissionModel {
    private int sampleKey;
    private JSONObject sampleJSONObject;
    /**
     * Stays 0 until setSampleStatus is called.
     */
    private int sampleStatus;
    public int getSampleKey() {
        return sampleKey;
    }

    public void setSampleKey(int sampleKey) {
        this.sampleKey = sampleKey;
    }

    public JSONObject getSampleJSONObject() {
        return sampleJSONObject;
    }

    public void setSampleJSONObject(JSONObject sampleJSONObject) {
        this.sampleJSONObject = sampleJSONObject;
    }

    public int getSampleStatus() {
        return sampleStatus;
    }

    public void setSampleStatus(int sampleStatus) {
        this.sampleStatus = sampleStatus;
    }

    @Override
    public String toString() {
        // Calls toString on the JSON object, so printing a model whose JSON was never set throws a
        // NullPointerException.
        return "SampleKey : "+sampleKey+", JSONObject : "+sampleJSONObject.toString()+", Status : "+sampleStatus;
    }
}
