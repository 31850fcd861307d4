/*
 * Holds an empty ClearStack method that does nothing when called.
 */
package scm.android.activity;

public class Logout {

	public void ClearStack() {
	}

}
