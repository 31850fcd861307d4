/*
 * Turns JSON response text into DTOs. A login reply becomes a UserDetails built from its
 * ValidateUserResult object, and a sample-list reply is kept whole inside a SamplesInfo. Both
 * methods swallow every exception and return whatever they had built by then, so callers must
 * handle a null or partly filled result.
 */
package scm.android.parser;

import org.json.JSONObject;

import scm.android.dto.SamplesInfo;
import scm.android.dto.UserDetails;

public class Parser {

	//Login Response Parser method
	public static UserDetails parseLoginNewStatus(String jsonStr) {
		UserDetails pUserDetails = null;
		int responseCode = 0;
		try {
			JSONObject response = new JSONObject(jsonStr);
			JSONObject jsonValidate=response.getJSONObject("ValidateUserResult");
			// The object is created only after ValidateUserResult is found, so a reply without
			// that key, or text that is not JSON, returns null.
			pUserDetails = new UserDetails();
			responseCode = jsonValidate.getInt("ResponseCode");
			pUserDetails.setResponsecode(responseCode);
			// Only a ResponseCode of 0 reads DefaultDataRole and keeps the whole result object for
			// later reads.
			if(pUserDetails.getResponsecode() == 0){

				pUserDetails.setDefaultDataRole(jsonValidate.getString("DefaultDataRole"));
				pUserDetails.setJsonobjValue(jsonValidate);
				
				if(jsonValidate.has("SessionTimeout"))
				{
					// Keeps the text before the first capital M, so "20Min" becomes "20".
					pUserDetails.setSessiontimeout(jsonValidate.getString("SessionTimeout").split("M")[0]);
				}

			}

			// This is read for every response code. If the key is absent, the exception leaves the
			// response code set but returns no attempt count.
			pUserDetails.setRemainingAttempts(jsonValidate.getInt("RemainingAttempts"));
		} catch (Exception error) {
		}
		return pUserDetails;
	}

	//Sample Lists response parser method
	public static SamplesInfo parseSampleListDetails(String jsonLResult) {
		SamplesInfo mpListDetails = null;
		try {
			// The SamplesInfo is created before parsing, so text that is not JSON yields an empty
			// SamplesInfo rather than null.
			mpListDetails = new SamplesInfo();
			JSONObject jsonSList = new JSONObject(jsonLResult);
			mpListDetails.setJsonObjectValue(jsonSList);
		} catch (Exception error) {
		}
		return mpListDetails;
	}	
}
