/*
 * Mutable holder for one user's values: a response code, a remaining-attempts count, a default
 * data role, session timeout text, raw JSON and a list of permissions. Each setter stores its
 * argument unchanged.
 */
package scm.android.dto;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserDetails {
	
	private int responsecode;
	private int remainingAttempts;
	
	private String defaultDataRole;
	/**
	 * The timeout is kept as text, and nothing here converts it to a number.
	 */
	private String sessiontimeout;
	private JSONObject jsonobjValue;

	/**
	 * Null until set. The setter keeps the caller's list itself, so later edits to that list show
	 * through the getter.
	 */
	private ArrayList<UserPermisssions> userPermisssion;

	public int getRemainingAttempts() {
		return remainingAttempts;
	}
	public void setRemainingAttempts(int remainingAttempts) {
		this.remainingAttempts = remainingAttempts;
	}
	public String getSessiontimeout() {
		return sessiontimeout;
	}
	public void setSessiontimeout(String sessiontimeout) {
		this.sessiontimeout = sessiontimeout;
	}
	public void setResponsecode(int responsecode) {
		this.responsecode = responsecode;
	}
	public int getResponsecode() {
		return responsecode;
	}
	public JSONObject getJsonobjValue() {
		return jsonobjValue;
	}
	public void setJsonobjValue(JSONObject jsonobjValue) {
		this.jsonobjValue = jsonobjValue;
	}
	public ArrayList<UserPermisssions> getUserPermisssion() {
		return userPermisssion;
	}
	public void setUserPermisssion(ArrayList<UserPermisssions> userPermisssion) {
		this.userPermisssion = userPermisssion;
	}
	public String getDefaultDataRole() {
		return defaultDataRole;
	}
	public void setDefaultDataRole(String defaultDataRole) {
		this.defaultDataRole = defaultDataRole;
	}
	
	
	
}
