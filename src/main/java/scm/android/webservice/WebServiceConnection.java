/*
 * Wraps the two HTTP calls the web-service classes make: a GET that returns the body as one string
 * and a JSON POST that returns the body or a failure marker. Both read bodies through
 * getStringFromInputStream. Callers tell failures apart by the result: GET gives null on any
 * error, POST gives null on an exception and Constants.SERVICERESPONSE_FAILURE on a non-200 reply,
 * which PendingSubmissionService handles differently.
 */
package scm.android.webservice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import scm.android.utilities.Constants;

/**
 * To Connect web service
 * 
 */
public class WebServiceConnection {

	/**
	 * To get the response for AsyncTask
	 * 
	 * @param url
	 * @return the response body, or null on failure
	 */
	public String getMyJsonResponse(String url) {
		InputStream is = null;
		String myResponse = null;
		try {
			URL myUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myUrl.openConnection();
			// Redirects are not followed; the 180000 ms timeout is three minutes and covers
			// connecting only.
			conn.setInstanceFollowRedirects(false);
			conn.setAllowUserInteraction(false);
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(180000);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("aContentType",
					"application/x-www-form-urlencoded");
			is = conn.getInputStream();
			myResponse = getStringFromInputStream(is);
		} catch (Exception e) {
		}
		return myResponse;
	}

	/**
	 * Convert inputstream to string format
	 * 
	 * @param inputStream
	 * @return String data from input stream
	 */
	public String getStringFromInputStream(InputStream inputStream) {
		BufferedReader br = null;
		StringBuilder returnString = new StringBuilder();

		try {
			br = new BufferedReader(new InputStreamReader(inputStream));
			String nextLine = "";
			// readLine strips line breaks, so lines are joined with no separator: a body of "{"
			// newline "}" becomes "{}". A read error returns whatever was read so far.
			while ((nextLine = br.readLine()) != null)
				returnString.append(nextLine);
		} catch (Exception e) {
		} finally {
			if (br != null) {

				try {
					br.close();
				} catch (Exception ex) {

				}
			}
		}
		return returnString.toString();
	}

	/**
	 * To get the response for POST service AsyncTask
	 * 
	 * @param strUrl
	 *            full service url
	 * @param jsonParam
	 *            Jsonobject
	 * @return response
	 */
	public String getJSONPostResponse(String strUrl, JSONObject jsonParam) {

		String json = null;
		HttpEntity httpEntity = null;
		StatusLine statusLine = null;

		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
         
			HttpPost httpPost = new HttpPost(strUrl);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
			 
			StringEntity se = new StringEntity(jsonParam.toString(), "UTF-8");
			se.setContentType("application/json;charset=UTF-8");
			httpPost.setEntity(se);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			statusLine = httpResponse.getStatusLine();
			httpEntity = httpResponse.getEntity();
			json = getStringFromInputStream(httpEntity.getContent());
			if (statusLine.getStatusCode() == 200) {
				// A 200 body has escaped slashes undone, so "a\/b" becomes "a/b"; any other
				// status, such as 201 or 500, replaces the body with the failure marker.
				json = json.replace("\\/", "/");
			} else {
				json = Constants.SERVICERESPONSE_FAILURE;
			}
		} catch (UnsupportedEncodingException e) {
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} finally {
			// A new client is created for each call, and its connection manager is shut down even
			// after an exception.
			httpClient.getConnectionManager().shutdown();
		}

		return json;

	}

}
