/*
 * Applies a changed sample time window: it re-syncs samples on a background thread, then saves
 * Constants.TimeWindow for the selected profile and shows a toast if saving fails.
 * Constants.TimeWindow must already hold the new value before execute, since that value, not the
 * integer argument, is what gets stored.
 */
package scm.android.webservice;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.Toast;

import scm.android.database.SettingsAdapter;
import scm.android.utilities.Common;
import scm.android.utilities.Constants;

public class TimeWindowChangeAsyncTask extends
		AsyncTask<Integer, Void, Void> {

	public enum DurationChangeType {
		DURATION_DECREASE, DURATION_INCREASE

	}
	private SettingsAdapter settingsAdapter;
	private ProgressBar progress;
	private DurationChangeType durationChangetype;
	private Context context;
	private boolean failed;
	public TimeWindowChangeAsyncTask(Context ctx, ProgressBar progress,
			DurationChangeType time) {
		this.progress = progress;
		this.durationChangetype = time;
		this.context = ctx;
		settingsAdapter = new SettingsAdapter(context);
	}

	

	@Override
	protected Void doInBackground(Integer... params) {
		syncDataBasedOnDuration(params[0]);

		try {
			settingsAdapter.open();
			settingsAdapter.updateTimeWindowSettings(Constants.TimeWindow,Integer.toString(Constants.SelectedProfile.getProfileId()));
		} catch (Exception e) {
			failed = true;
		}
		finally
		{
			
			settingsAdapter.close();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (failed) {
			Toast.makeText(context, "Time window not saved.", Toast.LENGTH_SHORT).show();
		}
	}

	public void syncDataBasedOnDuration(int time) {

		switch (durationChangetype) {
		case DURATION_DECREASE:
			// A decrease deletes all local samples before syncing, while an increase syncs on top
			// of the existing rows.
			Common.DeleteAllSamples(context);
			/**
			 * Offline and Online getting samples
			 */

			if (Constants.isConnected(context)) {
				if (Constants.isTasksAllowed) {
					Common.syncSamples(context,progress);
				}

				if (Constants.isJobsAllowed) {
					Common.SyncAddSamples(context,progress);
				}

			}
			break;
		case DURATION_INCREASE:
			if (Constants.isConnected(context)) {

				if (Constants.isTasksAllowed) {
					Common.syncSamples(context,progress);
				}

				if (Constants.isJobsAllowed) {
					Common.SyncAddSamples(context,progress);
				}

			}
			break;

		default:
			break;
		}

	}

}
