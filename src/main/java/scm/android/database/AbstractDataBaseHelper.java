package scm.android.database;

import android.content.Context;

import java.util.List;

import scm.android.dto.CommonListColumns;

/**
 * Base of the adapters whose rows fill a list tab: getData gives the rows of one tab.
 */
public abstract class AbstractDataBaseHelper<E extends CommonListColumns> extends DataBaseAdapter {

	private String batchId;

	public AbstractDataBaseHelper(Context context) {
		super(context);
	}

	public String getBatchId() {
		return batchId;
	}

	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}

	public abstract List<E> getData(int status, int profileId, int sampleType);
}
