/*
 * Callback that ImagesUploadService calls after a sample's final image uploads, so a list can
 * reload.
 */
package scm.android.webservice;

public interface IRefreshList {
	public void refreshList();
}
