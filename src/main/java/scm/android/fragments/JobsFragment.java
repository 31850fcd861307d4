/*
 * Lists jobs in a SampleFragment. Each JobsDTO is bound to a recycled tasks_list_item row. Tapping
 * a row opens JobDetailsActivity for that job, and a long press hands a SampleDetails dialog to
 * the host activity. filterData records the search mode of its latest match in searchValue, and
 * displayText reads that mode to choose which fields to highlight, so filtering has to run before
 * rows are bound for the highlight to follow the search. refreshListSync resets slot 0 of the
 * application's local search list before reloading, and setLocalSearch reads that same slot.
 */
package scm.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

import scm.android.activity.JobDetailsActivity;
import scm.android.activity.R;
import scm.android.activity.SampleDetails;
import scm.android.activity.TasksFragment;
import scm.android.database.AddSamplesAdapter;
import scm.android.dto.JobsDTO;
import scm.android.dto.LocalSearchDTO;
import scm.android.utilities.Helper;

public class JobsFragment extends SampleFragment<JobsDTO, AddSamplesAdapter> {
    /**
     * Sent to SampleDetails under "Jobs" on a long press; nothing here changes it.
     */
    private boolean isJob = true;
    /**
     * These one-entry arrays are indexed by the inherited status in setErrorObject, so only status
     * 0 has a message.
     */
    private String[] mainError = {"No Jobs In Process"};
    private String[] subError = {"There are no jobs running at this time."};
    /**
     * Set in onAttach from the host activity and used by the long-press handler to show the
     * dialog.
     */
    private TasksFragment.IDialogDisplay dialogDisplay;
    /**
     * Shared by all rows and changed only on a match, so a bind uses the mode of the most recent
     * match, not necessarily that row's own.
     */
    private SEARCH_VALUE searchValue = SEARCH_VALUE.ALL;

    enum SEARCH_VALUE{
        ALL,
        JobID,
        Resources,
        Program
    }
    @Override
    public View populateListItems(final JobsDTO data, View convertView, ViewGroup parent, String filterText) {
        ViewHolder holder;
        // A new row is inflated and its views are looked up once; a recycled row reuses the holder
        // kept in its tag.
        if (convertView == null) {
            convertView = getActivity().getLayoutInflater().inflate(
                    R.layout.tasks_list_item, parent, false);
            holder = new ViewHolder();
            holder.testType = (TextView) convertView.findViewById(R.id.testType);
            holder.product = (TextView) convertView.findViewById(R.id.sampleProduct);
            holder.customer = (TextView) convertView.findViewById(R.id.sampleCustomer);
            holder.createdDate = (TextView) convertView.findViewById(R.id.dateField);
            holder.taskID = (TextView) convertView.findViewById(R.id.taskID);
            holder.processStatus = (TextView) convertView.findViewById(R.id.processStatus);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Visibility is set on every bind, not only at inflation, so a recycled row always hides
        // the task ID and shows the status.
        holder.taskID.setVisibility(View.GONE);
        holder.processStatus.setVisibility(View.VISIBLE);
        // A row disabled by its tap is tappable again once bound again.
        convertView.setEnabled(true);
        displayText(holder, filterText, data);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the row stops a second tap from starting a second details activity.
                v.setEnabled(false);
                Intent in = new Intent(getActivity(), JobDetailsActivity.class);
                // JobDetailsActivity gets the job id under JobID_key and the task id under
                // BatchID_key.
                in.putExtra("JobID_key", data.getIdDetails());
                in.putExtra("BatchID_key", data.getTaskId());
                // The request is started on the activity, so the result with TAB_REFRESH_NEED goes to
                // the activity's onActivityResult, not this fragment's.
                getActivity().startActivityForResult(in, TAB_REFRESH_NEED);
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SampleDetails dFragment = new SampleDetails();
                Bundle args = new Bundle();
                args.putBoolean("Jobs", isJob);
                args.putString("BatchId", data.getTaskId());
                dFragment.setArguments(args);
                dialogDisplay.showDialog(dFragment);

                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        return convertView;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement
        // TasksFragment.IDialogDisplay.
        dialogDisplay = (TasksFragment.IDialogDisplay) activity;

    }
    /**
     * Fields are lowercased with the default locale but searchText is used as given, so upper-case
     * letters in it never match. An unknown label returns false. For example, under "Job ID" with
     * searchText "12", a job id "J-120" matches and searchValue becomes JobID.
     */
    @Override
    public boolean filterData(JobsDTO data, String searchText, String searchSpinnerText) {
        boolean result = false;
        if (searchSpinnerText.equals("All")) {
            if (data.getIdDetails().toLowerCase(Locale.getDefault())
                    .contains(searchText) ||
                    data.getProduct().toLowerCase(Locale.getDefault())
                            .contains(searchText) ||
                        data.getCustomer().toLowerCase(Locale.getDefault())
                                .contains(searchText)) {
                result = true;
                // A miss leaves searchValue at the previous mode.
                searchValue = SEARCH_VALUE.ALL;
            } else {
                result = false;
            }
        } else if (searchSpinnerText.equals("Resource")) {
            if (data.getProduct().toLowerCase(Locale.getDefault()).contains(
                    searchText)) {
                result = true;
                searchValue = SEARCH_VALUE.Resources;
            } else {
                result = false;
            }
        } else if (searchSpinnerText.equals("Job ID")) {
            if (data.getIdDetails().toLowerCase(Locale.getDefault()).contains(
                    searchText)) {
                result = true;
                searchValue = SEARCH_VALUE.JobID;
            } else {
                result = false;
            }
        } else if (searchSpinnerText.equals("Program")) {
            if (data.getCustomer().toLowerCase(Locale.getDefault()).contains(
                    searchText)) {
                result = true;
                searchValue = SEARCH_VALUE.Program;
            } else {
                result = false;
            }
        }
        return result;
    }
    /**
     * The flag passed to Helper.highlight is true only for the fields the current mode searched:
     * id, product, customer and date under ALL; only the id under JobID; only the product under
     * Resources; only the customer under Program. Status text is never highlighted.
     */
    private void displayText(ViewHolder holder, String search, JobsDTO data)
    {
        switch (searchValue)
        {
            case ALL:
                holder.testType.setText(Helper.highlight(search, "Job ID:"+data.getIdDetails(), true, "Job ID:"));
                holder.product.setText(Helper.highlight(search, data.getProduct(), true));
                holder.customer.setText(Helper.highlight(search, data.getCustomer(), true));
                holder.createdDate.setText(Helper.highlight(search, data.getSampleDate(status).trim(), true));
                holder.processStatus.setText(data.getBatchStatus());
                break;
            case JobID:
                holder.testType.setText(Helper.highlight(search, "Job ID:"+data.getIdDetails(), true, "Job ID:"));
                holder.product.setText(Helper.highlight(search, data.getProduct(), false));
                holder.customer.setText(Helper.highlight(search, data.getCustomer(), false));
                holder.createdDate.setText(Helper.highlight(search, data.getSampleDate(status).trim(), false));
                holder.processStatus.setText(data.getBatchStatus());
                break;
            case Resources:
                // Here the "Job ID:" prefix is joined after highlighting, whereas ALL and JobID
                // pass the prefixed text and the prefix into highlight.
                holder.testType.setText("Job ID:"+Helper.highlight(search, data.getIdDetails(), false));
                holder.product.setText(Helper.highlight(search, data.getProduct(), true));
                holder.customer.setText(Helper.highlight(search, data.getCustomer(), false));
                holder.createdDate.setText(Helper.highlight(search, data.getSampleDate(status).trim(), false));
                holder.processStatus.setText(data.getBatchStatus());
                break;
            case Program:
                holder.testType.setText("Job ID:"+Helper.highlight(search, data.getIdDetails(), false));
                holder.product.setText(Helper.highlight(search, data.getProduct(), false));
                holder.customer.setText(Helper.highlight(search, data.getCustomer(), true));
                holder.createdDate.setText(Helper.highlight(search, data.getSampleDate(status).trim(), false));
                holder.processStatus.setText(data.getBatchStatus());
                break;
        }
    }
    @Override
    public String[] setSortElements() {
        // Nothing in this class interprets these sort labels.
        return new String[]{"Date", "Job ID", "Resource", "Program", "Status"};
    }

    @Override
    public String[] setSearchElements() {
        // These labels must equal the strings compared in filterData; "Resource" maps to
        // SEARCH_VALUE.Resources.
        return new String[]{"All", "Job ID", "Resource", "Program"};
    }

    @Override
    public AddSamplesAdapter setDataAdapter() {
        return new AddSamplesAdapter(getActivity());
    }

    @Override
    public void setErrorObject(ErrorObject object) {

        // status indexes both arrays, so any value other than 0 throws
        // ArrayIndexOutOfBoundsException.
        object.setMainError(mainError[status]);
        object.setSubError(subError[status]);
    }

    public void refreshListSync() {
        // A fresh LocalSearchDTO replaces slot 0, the slot setLocalSearch returns, so the reload
        // starts without the previous search; remove(0) needs a non-empty list.
        LocalSearchDTO localSearchDto = new LocalSearchDTO();
        mApplication.getLocalSearchList().remove(0);
        mApplication.getLocalSearchList().add(0, localSearchDto);
        // isSync is set before the inherited refreshList runs, so it is already true during that
        // refresh.
        this.isSync = true;
        super.refreshList();
    }
    @Override
    public LocalSearchDTO setLocalSearch() {
        // The cast relies on slot 0 holding a LocalSearchDTO, as refreshListSync puts there.
        return (LocalSearchDTO) mApplication.getLocalSearchList().get(0);
    }
    /**
     * Kept in a row's tag so that rebinding skips findViewById.
     */
    static class ViewHolder {
        TextView testType;
        TextView product;
        TextView customer;
        TextView createdDate;
        TextView taskID;
        TextView processStatus;
    }
}
