/*
 * Pairs a form element identifier with a permission string. Both start null, and their setters
 * store them unchecked.
 */
package scm.android.dto;

public class UserPermisssions {

	private String formElementID;
	private String userPermisssion;
	

	public String getFormElementID() {
		return formElementID;
	}
	public void setFormElementID(String formElementID) {
		this.formElementID = formElementID;
	}
	public String getUserPermisssion() {
		return userPermisssion;
	}
	public void setUserPermisssion(String userPermisssion) {
		this.userPermisssion = userPermisssion;
	}
	
	
	
}
