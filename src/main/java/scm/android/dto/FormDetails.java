package scm.android.dto;

import org.json.JSONObject;

/**
 * Form record holding its JSON as a JSONObject. FormsDTO holds the form as a String and adds the
 * inherited list sort fields. Id and status are 0 until set.
 */
public class FormDetails {
    private String SubmittedDate,autoCreateID,customerName,productName,testTypeName;
    private int status,Id;

    private JSONObject jsonFormObject;

    /**
     * @return the SubmittedDate
     */
    public String getSubmittedDate() {
        return SubmittedDate;
    }

    /**
     * @param submittedDate the SubmittedDate to set
     */
    public void setSubmittedDate(String submittedDate) {
        this.SubmittedDate = submittedDate;
    }

    /**
     * @return the Id
     */
    public int getId() {
        return Id;
    }

    /**
     * @param id the Id to set
     */
    public void setId(int id) {
        this.Id = id;
    }



    /**
     * @return the autoCreateID
     */
    public String getAutoCreateID() {
        return autoCreateID;
    }

    /**
     * @param autoCreateID the autoCreateID to set
     */
    public void setAutoCreateID(String autoCreateID) {
        this.autoCreateID = autoCreateID;
    }

    /**
     * @return the customerName
     */
    public String getCustomerName() {
        return customerName;
    }

    /**
     * @param customerName the customerName to set
     */
    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    /**
     * @return the ProductName
     */
    public String getProductName() {
        return productName;
    }

    /**
     * @param ProductName the ProductName to set
     */
    public void setProductName(String ProductName) {
        this.productName = ProductName;
    }

    /**
     * @return the testTypeName
     */
    public String getTestTypeName() {
        return testTypeName;
    }

    /**
     * @param TestTypeName the TestTypeName to set
     */
    public void setTestTypeName(String TestTypeName) {
        this.testTypeName = TestTypeName;
    }

    /**
     * @return the status
     */
    public int getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(int status) {
        this.status = status;
    }



    public JSONObject getJsonFormObject() {
        return jsonFormObject;
    }

    /**
     * Keeps the caller's object rather than a snapshot, so later edits to it show up through
     * getJsonFormObject().
     */
    public void setJsonFormObject(JSONObject jsonFormObject) {
        this.jsonFormObject = jsonFormObject;
    }
}
