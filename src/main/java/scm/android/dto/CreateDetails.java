/*
 * Carries one created record: an integer auto id and status, text ids and names, and a JSONObject
 * body, all set and read through plain accessors with no checks.
 */
package scm.android.dto;

import org.json.JSONObject;

public class CreateDetails {


    /**
     * getAutoID and getAutoId both return this same AutoId value.
     */
    private int AutoId,status;
    private String ConfigName, AutoCreateID,CustomerName,ProductName,TestTypeName;
    /**
     * Holds the reference passed to setCreateJson, so later changes to that JSONObject show
     * through both getJsonObjectValue and getCreateJson.
     */
    private JSONObject createJson;

    public void setAutoId(int autoID) {
        this.AutoId = autoID;
    }
    public int getAutoID(){
        return AutoId;
    }
    public int getStatus() {
        return status;
    }
    public  void setStatus(int status){
        this.status=status;
    }

    /**
     * A null argument makes both JSON getters return null.
     */
    public void setCreateJson(JSONObject JsonObjectValue){
        createJson =JsonObjectValue;
    }

    public JSONObject getJsonObjectValue(){
        return createJson;
    }

    /**
     * @return the configName
     */
    public String getConfigName() {
        return ConfigName;
    }


    /**
     * @param configName the configName to set
     */
    public void setConfigName(String configName) {
        this.ConfigName = configName;
    }

    /**
     * @return the autoCreateID
     */
    public String getAutoCreateID() {
        return AutoCreateID;
    }

    /**
     * @param autoCreateID the autoCreateID to set
     */
    public void setAutoCreateID(String autoCreateID) {
        this.AutoCreateID = autoCreateID;
    }


    /**
     * @return the autoId
     */
    public int getAutoId() {
        return AutoId;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public void setCustomerName(String customerName) {
        CustomerName = customerName;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public String getTestTypeName() {
        return TestTypeName;
    }

    public void setTestTypeName(String testTypeName) {
        TestTypeName = testTypeName;
    }

    public JSONObject getCreateJson() {
        return createJson;
    }



}
