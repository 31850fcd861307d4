/*
 * Loads list rows from a database helper on a background thread and wraps them in a GenericAdapter
 * on the UI thread. With rows, the adapter goes to populateList and then filterListData.filter()
 * runs; with none, populateList.ifEmpty() runs. getAdapter returns null until onPostExecute has
 * run.
 */
package scm.android.webservice;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

import java.util.List;

import scm.android.database.AbstractDataBaseHelper;
import scm.android.dto.CommonListColumns;
import scm.android.libs.GenericAdapter;
import scm.android.utilities.Constants;

/**
 * Simple AsyncTask to populate the list.
 */
public class SimpleGenericAsyncTask<E extends CommonListColumns, T extends AbstractDataBaseHelper<E>>
		extends AsyncTask<String, Void, List<E>> {

	GenericAdapter<E> adapter = null;
	private GenericAdapter.IPopulateListItems<E> populateList;
	private IFilterListData filterListData;
	/**
	 * Used only when execute is given a null batch id.
	 */
	int status = -1;
	private T listAdapter;

	public SimpleGenericAsyncTask(T listAdapter,

	GenericAdapter.IPopulateListItems<E> populateList, int status) {

		this.listAdapter = listAdapter;
		this.populateList = populateList;
		this.status = status;

	}

	/**
	 * @return the listener
	 */
	public IFilterListData getFilterListData() {
		return filterListData;
	}

	/**
	 * @param filterListData
	 *            the listener to set
	 */
	public void setFilterListData(IFilterListData filterListData) {
		this.filterListData = filterListData;
	}

	public BaseAdapter getAdapter() {
		return adapter;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected void onPostExecute(List<E> result) {
		super.onPostExecute(result);
		adapter = new GenericAdapter<E>(result);
		adapter.setPopulateList(populateList);

		// getData must return a list rather than null, and setFilterListData must be called before
		// execute whenever rows can come back.
		if (result.size() == 0) {
			populateList.ifEmpty();
		} else {
			populateList.setAdapter(adapter);
			filterListData.filter();
		}
	}

	@Override
	protected List<E> doInBackground(String... params) {
		List<E> entityList = null;
		// execute needs at least one argument; pass null to load by status. With a batch id, -1 is
		// passed as the status instead.
		if (params[0] != null) {
			listAdapter.setBatchId(params[0]);
			entityList = listAdapter.getData(-1,Constants.SelectedProfile.getProfileId(),Constants.SamplesType);
		} else {
			entityList = listAdapter.getData(status,Constants.SelectedProfile.getProfileId(),Constants.SamplesType);
		}
		return entityList;
	}

	/**
	 * Interface to filter the spinner result after populating the list
	 * 
	 * 
	 */
	public interface IFilterListData {
		public void filter();

	}

}
