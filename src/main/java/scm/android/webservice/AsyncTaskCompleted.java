/*
 * Callback that the sync tasks call from onPostExecute; they obtain it by casting their Context.
 */
package scm.android.webservice;

public interface AsyncTaskCompleted {

	void onTaskComplete();
}
