/*
 * Shows one tab of task rows, where the inherited status picks the tab and its empty-list texts (0
 * assigned, 1 saved, 2 submitted). The base SampleFragment calls filterData for each row, which
 * records in searchValue the spinner choice that matched. populateListItems then reads that field
 * through displayText to decide which columns to highlight, so filtering has to run before
 * binding. Tapping a row opens LoadResultActivity, and a long press hands a SampleDetails dialog
 * to the host activity through IDialogDisplay. Slot 1 of the application's shared local search
 * list holds this tab's search state.
 */
package scm.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

import scm.android.database.SamplesAdapter;
import scm.android.dto.LocalSearchDTO;
import scm.android.dto.SamplesDTO;
import scm.android.fragments.SampleFragment;
import scm.android.utilities.Constants;
import scm.android.utilities.Helper;

public class TasksFragment extends SampleFragment<SamplesDTO, SamplesAdapter> {

	/**
	 * Indexed by the inherited status in setErrorObject, so status must be 0, 1 or 2; the same
	 * index picks the matching line of subError.
	 */
	private String[] mainError = { "No Assigned Tasks", "No Saved Tasks",
			"No Submitted Tasks" };
	private String[] subError = {
			"You do not have any tasks assigned at this time.",
			"You do not have any in-process tasks saved to this device.",
			"You do not have any submitted tasks stored on this device." };

	private IDialogDisplay dialogDisplay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement IDialogDisplay or this cast throws ClassCastException;
		// the stored reference is what long presses use to show the details dialog.
		dialogDisplay = (IDialogDisplay) activity;
	}

	@Override
	public String[] setSearchElements() {
		// These labels must match, character for character, the strings tested in filterData, or
		// that choice never matches any row.
		return new String[] { "All", "Task ID", "Form", "Resource", "Program" };
	}

	@Override
	public View populateListItems(final SamplesDTO data, View convertView,
			ViewGroup parent, String filterText) {
		ViewHolder holder;
		// The layout is inflated and the five TextViews are looked up only for a new row; a
		// recycled row reuses the holder stored in its tag.
		if (convertView == null) {
			convertView = getActivity().getLayoutInflater().inflate(
					R.layout.tasks_list_item, parent, false);
			holder = new ViewHolder();
			holder.testType = (TextView) convertView
					.findViewById(R.id.testType);
			holder.product = (TextView) convertView
					.findViewById(R.id.sampleProduct);
			holder.customer = (TextView) convertView
					.findViewById(R.id.sampleCustomer);
			holder.createdDate = (TextView) convertView
					.findViewById(R.id.dateField);
			holder.taskID = (TextView) convertView.findViewById(R.id.taskID);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Statuses 4 to 7 set the row's look: 5 and 6 get the pending background, 7 the failed
		// one. For 7 the progress bar is hidden only while connected. Other statuses have no
		// colour, and a row is tappable again, whatever the reused view showed before.
		convertView.setBackgroundResource(0);
		convertView.setEnabled(true);
		if (data.getSampleStatus() == 4) {
			createView(convertView);
		} else if (data.getSampleStatus() == 5
				|| data.getSampleStatus() == 6) {
			convertView.setBackgroundColor(getResources().getColor(
					R.color.bg_pendingSubmission));
			createView(convertView);
		} else if (data.getSampleStatus() == 7) {
			convertView.setBackgroundColor(getResources().getColor(
					R.color.bg_failedSubmission));
			if (Constants.isConnected(getActivity())) {
				ProgressBar progressBar = (ProgressBar) convertView
						.findViewById(R.id.listProgress);
				progressBar.setVisibility(ProgressBar.GONE);
			}
		}

		displayText(holder, filterText, data);

		// Returning true consumes the long press, so the click listener below does not also start
		// LoadResultActivity for the same gesture.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				SampleDetails dFragment = new SampleDetails();
				Bundle args = new Bundle();
				args.putString("SampleID", data.getSampleId());
				args.putString("TestID", data.getTestID());
				args.putString("SamplesType", data.getSamplesType());
				dFragment.setArguments(args);
				// Show DialogFragment
				dialogDisplay.showDialog(dFragment);
				return true;
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled so a second tap cannot start the activity twice; binding the row again
				// re-enables it.
				v.setEnabled(false);
				Intent navigateToLoadResults = new Intent(getActivity(),
						LoadResultActivity.class);
				// isViewing is true only on the status 0 tab, the assigned tasks list.
				navigateToLoadResults.putExtra("isViewing", status == 0);
				navigateToLoadResults.putExtra("SampleID", data.getSampleId());
				navigateToLoadResults.putExtra("Id", data.getId());
				navigateToLoadResults.putExtra("TestID", data.getTestID());
				navigateToLoadResults.putExtra("SamplesType",
						data.getSamplesType());
				navigateToLoadResults.putExtra("Status", data.getSampleStatus());
				navigateToLoadResults.putExtra("isForms", false);
				// This starts through the activity, so the result with TAB_REFRESH_NEED goes to
				// the host activity's onActivityResult, not to this fragment.
				getActivity().startActivityForResult(navigateToLoadResults, SampleFragment.TAB_REFRESH_NEED);
			}
		});
		return convertView;
	}

	@Override
	public SamplesAdapter setDataAdapter() {
		return new SamplesAdapter(getActivity());
	}

	@Override
	public void setErrorObject(SampleFragment<SamplesDTO, SamplesAdapter>.ErrorObject object) {
		object.setMainError(mainError[status]);
		object.setSubError(subError[status]);
	}

	@Override
	public String[] setSortElements() {
		return new String[] { "Date", "Task ID", "Form", "Resource", "Program" };
	}

	private void displayText(ViewHolder holder, String search, SamplesDTO data) {
		// searchValue is whatever the last successful filterData call set, or ALL before any
		// match; each case passes true only for the columns that choice searched, e.g. Resources
		// highlights just the product. The date is highlighted only under ALL, although filterData
		// never searches it.
		switch (searchValue) {
		case ALL:
			holder.testType.setText(Helper.highlight(search,
					data.getTestType(), true));
			holder.product.setText(Helper.highlight(search, data.getProduct(),
					true));
			holder.customer.setText(Helper.highlight(search,
					data.getCustomer(), true));
			holder.createdDate.setText(Helper.highlight(search, data
					.getSampleDate(status).trim(), true));
			holder.taskID.setText(Helper.highlight(search, "ID : " + data.getTaskId(),
					true, "ID : "));
			break;
		case TaskID:
			holder.testType.setText(Helper.highlight(search,
					data.getTestType(), false));
			holder.product.setText(Helper.highlight(search, data.getProduct(),
					false));
			holder.customer.setText(Helper.highlight(search,
					data.getCustomer(), false));
			holder.createdDate.setText(Helper.highlight(search, data
					.getSampleDate(status).trim(), false));
			holder.taskID.setText(Helper.highlight(search, "ID :" + data.getTaskId(),
					true, "ID :"));
			break;
		case Form:
			holder.testType.setText(Helper.highlight(search,
					data.getTestType(), true));
			holder.product.setText(Helper.highlight(search, data.getProduct(),
					false));
			holder.customer.setText(Helper.highlight(search,
					data.getCustomer(), false));
			holder.createdDate.setText(Helper.highlight(search, data
					.getSampleDate(status).trim(), false));
			holder.taskID.setText(Helper.highlight(search, "ID :" + data.getTaskId(),
					false));
			break;
		case Resources:
			holder.testType.setText(Helper.highlight(search,
					data.getTestType(), false));
			holder.product.setText(Helper.highlight(search, data.getProduct(),
					true));
			holder.customer.setText(Helper.highlight(search,
					data.getCustomer(), false));
			holder.createdDate.setText(Helper.highlight(search, data
					.getSampleDate(status).trim(), false));
			holder.taskID.setText(Helper.highlight(search, "ID :" + data.getTaskId(),
					false));
			break;
		case Program:
			holder.testType.setText(Helper.highlight(search,
					data.getTestType(), false));
			holder.product.setText(Helper.highlight(search, data.getProduct(),
					false));
			holder.customer.setText(Helper.highlight(search,
					data.getCustomer(), true));
			holder.createdDate.setText(Helper.highlight(search, data
					.getSampleDate(status).trim(), false));
			holder.taskID.setText((Helper.highlight(search, "ID :" + data.getTaskId(),
					false)));
			break;
		default:
			break;
		}
	}

	@Override
	public boolean filterData(SamplesDTO data, String searchText,
			String searchSpinnerText) {
		// searchText is compared with lower-cased fields, so matching ignores case only if the
		// caller passes it already lower-cased. Form maps to the test type, Resource to the
		// product and Program to the customer; All tries the task ID and those three fields.
		if (searchSpinnerText.equals("All")) {
			if (data.getTaskId().toLowerCase(Locale.getDefault()).contains(searchText)
					|| data.getTestType().toLowerCase(Locale.getDefault())
							.contains(searchText)
					|| data.getProduct().toLowerCase(Locale.getDefault())
							.contains(searchText)
					|| data.getCustomer().toLowerCase(Locale.getDefault())
							.contains(searchText)) {
				// Setting searchValue here is a side effect that displayText reads later; a row
				// that does not match leaves the previous value in place.
				searchValue = SEARCH_VALUE.ALL;
				return true;
			}
		} else if (searchSpinnerText.equals("Task ID")) {
			if (data.getTaskId().toLowerCase(Locale.getDefault()).contains(searchText)) {
				searchValue = SEARCH_VALUE.TaskID;
				return true;
			}
		} else if (searchSpinnerText.equals("Resource")) {
			if (data.getProduct().toLowerCase(Locale.getDefault()).contains(searchText)) {
				searchValue = SEARCH_VALUE.Resources;
				return true;
			}
		} else if (searchSpinnerText.equals("Form")) {
			if (data.getTestType().toLowerCase(Locale.getDefault()).contains(searchText)) {
				searchValue = SEARCH_VALUE.Form;
				return true;
			}
		} else if (searchSpinnerText.equals("Program")) {
			if (data.getCustomer().toLowerCase(Locale.getDefault()).contains(searchText)) {
				searchValue = SEARCH_VALUE.Program;
				return true;
			}
		}

		// Also reached for any spinner text not listed above, so such a choice hides every row.
		return false;
	}

	enum SEARCH_VALUE {
		ALL, TaskID, Form, Resources, Program
	}

	/**
	 * Starts as ALL, so rows bound before any match highlight every column.
	 */
	private SEARCH_VALUE searchValue = SEARCH_VALUE.ALL;

	public interface IDialogDisplay {
		void showDialog(DialogFragment dFragment);
	}

	static class ViewHolder {
		TextView testType;
		TextView product;
		TextView customer;
		TextView createdDate;
		TextView taskID;
	}

	public void refreshListSync() {
		LocalSearchDTO localSearchDto = new LocalSearchDTO();
		// Removing and re-adding at index 1 keeps the list size and the other slots' positions;
		// the list needs at least two entries. Replacing slot 1 before refreshList runs means the
		// refresh starts from an empty search.
		mApplication.getLocalSearchList().remove(1);
		mApplication.getLocalSearchList().add(1, localSearchDto);
		isSync = true;
		super.refreshList();
	}

	@Override
	public LocalSearchDTO setLocalSearch() {
		// Uses the same index 1 that refreshListSync resets.
		return mApplication.getLocalSearchList().get(1);
	}

}
