/*
 * Renders and filters the rows of a jobs or task list for SampleFragment, and opens
 * AddSamplesActivity for a tapped row. filterData decides whether an item passes the search
 * spinner and text, and records the matched option in searchValue. populateListItems then builds
 * or reuses a row, colors it by sample status and calls displayText, which highlights the search
 * text only in the fields tied to that option. The inherited status value picks the empty-list
 * messages, the sort options, the slot of the application's local search list and the TabIndex
 * sent on a tap; -1 also swaps in the host activity's sort layout.
 */
package scm.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import scm.android.database.AddSamplesAdapter;
import scm.android.database.CommonAdapter;
import scm.android.dto.JobsDTO;
import scm.android.dto.LocalSearchDTO;
import scm.android.fragments.SampleFragment;
import scm.android.utilities.Constants;
import scm.android.utilities.Helper;

/**
 * This class represents all the samples that are being displayed in each tab.
 */
public class JobDetailsFragment extends
        SampleFragment<JobsDTO, AddSamplesAdapter> {
    public LinearLayout sortElements;
    /**
     * Created in setDataAdapter; the row click listener opens and closes it around its lookup, so
     * setDataAdapter has to have run before any row is tapped.
     */
    AddSamplesAdapter adapter;
    /**
     * Entry i is the empty-list heading used when status is i, so status must be 0, 1 or 2 when
     * setErrorObject runs; subError is indexed the same way.
     */
    private String[] mainError = { "No Jobs In Process", "No Saved Tasks",
            "No Submitted Tasks" };
    private String[] subError = { "There are no jobs running at this time.",
            "You do not have any in-process tasks saved to this device.",
            "You do not have any submitted tasks stored on this device." };
    /**
     * Search option that filterData last matched; displayText reads it to choose the highlighted
     * fields, and it starts as ALL so rows drawn before any match highlight all three fields.
     */
    private SEARCH_VALUE searchValue = SEARCH_VALUE.ALL;

    public void setSortElements(LinearLayout sortElements) {
        this.sortElements = sortElements;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // With status -1 the default sort view is hidden and the sort layout supplied by
        // JobDetailsActivity is used instead; if the host is another activity the cast fails, and
        // the exception is only printed after hideSortView has already run.
        if (status == -1) {
            hideSortView();
            try {
                setSortElementsToView(((JobDetailsActivity) getActivity())
                        .setSortLayout());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
    }

    /**
     * Each value names the row field that displayText highlights: Form the test type, Resources
     * the product, Program the customer, ALL all three.
     */
    enum SEARCH_VALUE {ALL, Form, Resources, Program}

    @Override
    public View populateListItems(final JobsDTO data, View convertView,
                                  ViewGroup parent, String filterText) {
        ViewHolder holder;
        // Rows are recycled: a new row is inflated and its views are cached in a ViewHolder kept
        // as the tag, while a reused row gets its holder back from the tag without searching the
        // view tree again.
        if (convertView == null) {
            LayoutInflater inflator = getActivity().getLayoutInflater();
            convertView = inflator.inflate(R.layout.tasks_list_item, parent,
                    false);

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
            holder.processStatus = (TextView) convertView
                    .findViewById(R.id.processStatus);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        // Both fields are hidden on every pass, for new and recycled rows alike. The background is
        // then cleared because a recycled row still carries the color of the status it showed
        // before.
        holder.taskID.setVisibility(View.GONE);
        holder.processStatus.setVisibility(View.GONE);
        // Only sample statuses 4 to 7 change the row. 5 and 6 get the pending-submission
        // background and 7 gets the failed-submission one; other statuses have none.
        convertView.setBackgroundResource(0);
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
            // For a failed submission the row's progress bar is hidden only while a network
            // connection is present; offline it keeps the visibility the layout gives it.
            if (Constants.isConnected(getActivity())) {
                ProgressBar pg = (ProgressBar) convertView
                        .findViewById(R.id.listProgress);
                pg.setVisibility(View.GONE);
            }

        }

        // Text is set for every status, after the background, using the option filterData last
        // recorded.
        displayText(status, holder, filterText, data);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The row stays disabled for the whole lookup and is enabled again once the
                // activity has been started or the toast shown.
                v.setEnabled(false);
                final CommonAdapter commonAdapter = new CommonAdapter(
                        getActivity());
                String customerID, productID;
                String categoryIDForMRLCust;
                JSONArray customerMRLDetails = null;
                StringBuilder sbRDVIds = new StringBuilder();
                try {
                    adapter.open();
                    commonAdapter.open();
                    // The sample's stored JSON supplies the customer group, product and test type
                    // ids that, with the selected profile, look up the customer MRL list. If
                    // parsing fails or a key is missing, getString throws JSONException, the list
                    // stays null and the toast below is shown instead.
                    JSONObject jsonObjOfAddSamples = new JSONObject(
                            data.getJsonObjOfAddSamples());
                    customerID = jsonObjOfAddSamples
                            .getString("CustomerGroupId");
                    productID = jsonObjOfAddSamples
                            .getString("ProductId");
                    categoryIDForMRLCust = jsonObjOfAddSamples
                            .getString("TestTypeId");
                    customerMRLDetails = commonAdapter.getCustomerMRLList(
                            Constants.SelectedProfile.getProfileId(),
                            customerID, productID, categoryIDForMRLCust,
                            sbRDVIds, 2);

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Both database adapters are closed in finally, so they are released whatever
                    // the outcome of the lookup.
                    adapter.close();
                    commonAdapter.close();
                }
                // Only a non-empty MRL list opens AddSamplesActivity; a null list or one of length
                // 0 shows the no-compliance toast.
                if (customerMRLDetails != null && customerMRLDetails.length() != 0) {
                    Intent gotoAddSamplesLoadResults = new Intent(
                            getActivity(), AddSamplesActivity.class);
                    gotoAddSamplesLoadResults.putExtra("BatchId",
                            data.getTaskId());
                    gotoAddSamplesLoadResults.putExtra("TestTypeId",
                            data.getTestTypeId());
                    gotoAddSamplesLoadResults.putExtra("Id",
                            data.getId());
                    gotoAddSamplesLoadResults.putExtra("Status",
                            data.getSampleStatus());
                    // TabIndex is 1 when status is 0 or -1 and 2 otherwise; for example, status 1
                    // gives 2. JobsListActivity also reloads the SAVED tab when a submit result
                    // comes back with TabIndex 2.
                    gotoAddSamplesLoadResults
                            .putExtra(
                                    "TabIndex",
                                    (status != 0 && status != -1) ? 2
                                            : 1);
                    // Started on the activity rather than the fragment, so the result reaches
                    // JobsListActivity.onActivityResult under TAB_REFRESH_NEED.
                    getActivity().startActivityForResult(
                            gotoAddSamplesLoadResults, SampleFragment.TAB_REFRESH_NEED);
                } else {
                    Toast.makeText(
                            getActivity(),
                            " There is no active customer compliance present for this sample.",
                            Toast.LENGTH_LONG).show();
                }
                v.setEnabled(true);

            }
        });

        return convertView;
    }

    /**
     * Fills the row texts. Each case passes true to Helper.highlight only for the fields that the
     * matched option searches, so the highlight follows the fields filterData compared. With
     * status -1 the date field shows the task count instead, so a count of 3 gives "No of Tasks :
     * 3"; otherwise it shows getSampleDate(status), which may leave the field with null text.
     */
    private void displayText(int status, ViewHolder holder, String search,
                             JobsDTO data) {
        switch (searchValue) {
            case ALL:
                holder.testType.setText(Helper.highlight(search,
                        data.getTestType(), true));
                holder.product.setText(Helper.highlight(search,
                        data.getProduct(), true));
                holder.customer.setText(Helper.highlight(search,
                        data.getCustomer(), true));
                if (status == -1) {
                    holder.createdDate.setText("No of Tasks : "
                            + data.getSampleCount());
                } else {
                    holder.createdDate
                            .setText(data.getSampleDate(status) != null ? data
                                    .getSampleDate(status) : null);
                }
                holder.processStatus.setText(data.getBatchStatus());
                break;
            case Form:
                holder.testType.setText(Helper.highlight(search,
                        data.getTestType(), true));
                holder.product.setText(Helper.highlight(search,
                        data.getProduct(), false));
                holder.customer.setText(Helper.highlight(search,
                        data.getCustomer(), false));
                if (status == -1) {
                    holder.createdDate.setText("No of Tasks : "
                            + data.getSampleCount());
                } else {
                    holder.createdDate
                            .setText(data.getSampleDate(status) != null ? data
                                    .getSampleDate(status) : null);
                }
                holder.processStatus.setText(data.getBatchStatus());
                break;
            case Resources:
                holder.testType.setText(Helper.highlight(search,
                        data.getTestType(), false));
                holder.product.setText(Helper.highlight(search,
                        data.getProduct(), true));
                holder.customer.setText(Helper.highlight(search,
                        data.getCustomer(), false));
                if (status == -1) {
                    holder.createdDate.setText("No of Tasks : "
                            + data.getSampleCount());
                } else {
                    holder.createdDate
                            .setText(data.getSampleDate(status) != null ? data
                                    .getSampleDate(status) : null);
                }
                holder.processStatus.setText(data.getBatchStatus());
                break;
            case Program:
                holder.testType.setText(Helper.highlight(search,
                        data.getTestType(), false));
                holder.product.setText(Helper.highlight(search,
                        data.getProduct(), false));
                holder.customer.setText(Helper.highlight(search,
                        data.getCustomer(), true));
                if (status == -1) {
                    holder.createdDate.setText("No of Tasks : "
                            + data.getSampleCount());
                } else {
                    holder.createdDate
                            .setText(data.getSampleDate(status) != null ? data
                                    .getSampleDate(status) : null);
                }
                holder.processStatus.setText(data.getBatchStatus());
                break;

        }
    }

    /**
     * Passes an item when searchText occurs in the fields named by the spinner: All checks test
     * type, product and customer, Resource the product, Form the test type and Program the
     * customer. Only the item fields are lowercased with the default locale, so searchText must
     * already be lowercase: "apple" matches the product "Green Apple" but "Apple" does not. Any
     * other spinner text, or no match, returns false and leaves searchValue unchanged.
     */
    @Override
    public boolean filterData(JobsDTO data, String searchText,
                              String searchSpinnerText) {

        if (searchSpinnerText.equals("All")) {
            if (data.getTestType().toLowerCase(Locale.getDefault())
                    .contains(searchText)
                    || data.getProduct().toLowerCase(Locale.getDefault())
                    .contains(searchText)
                    || data.getCustomer().toLowerCase(Locale.getDefault())
                    .contains(searchText)) {
                searchValue = SEARCH_VALUE.ALL;
                return true;
            }
        } else if (searchSpinnerText.equals("Resource")) {
            if (data.getProduct().toLowerCase(Locale.getDefault())
                    .contains(searchText)) {
                searchValue = SEARCH_VALUE.Resources;
                return true;
            }
        } else if (searchSpinnerText.equals("Form")) {
            if (data.getTestType().toLowerCase(Locale.getDefault())
                    .contains(searchText)) {
                searchValue = SEARCH_VALUE.Form;
                return true;
            }
        } else if (searchSpinnerText.equals("Program")) {
            if (data.getCustomer().toLowerCase(Locale.getDefault())
                    .contains(searchText)) {
                searchValue = SEARCH_VALUE.Program;
                return true;
            }
        }
        return false;
    }

    /**
     * Statuses 1, 2 and -1 offer sorting by Date and Form only; any other status adds Resource and
     * Program.
     */
    @Override
    public String[] setSortElements() {
        if (status == 1
                || status == 2
                || status == -1) {
            return new String[]{"Date", "Form"};
        }
        return new String[]{"Date", "Form", "Resource",
                "Program"};
    }

    /**
     * These labels must stay identical to the strings filterData compares against, or the option
     * that differs will never match.
     */
    @Override
    public String[] setSearchElements() {
        return new String[]{"All", "Form", "Resource",
                "Program"};
    }

    @Override
    public AddSamplesAdapter setDataAdapter() {
        adapter = new AddSamplesAdapter(getActivity());
        return adapter;
    }

    @Override
    public void setErrorObject(SampleFragment<JobsDTO, AddSamplesAdapter>.ErrorObject object) {
        // status indexes both arrays directly, so only 0, 1 and 2 have messages.
        object.setMainError(mainError[status]);
        object.setSubError(subError[status]);
    }

    /**
     * Resets the local search state and reloads the list. A new LocalSearchDTO replaces slot 0 of
     * the application's local search list when status is 0, and slot 3 otherwise. Removing and
     * then inserting at the same index keeps every other slot where setLocalSearch expects it.
     * isSync is set before super.refreshList() so the superclass sees it during the reload.
     */
    public void refreshListSync() {
        LocalSearchDTO localSearchDto = new LocalSearchDTO();
        // A spinner value of 1 becomes 0, the same adjustment setLocalSearch makes.
        if (localSearchDto.getSearchSpnVal() == 1) {
            localSearchDto.setSearchSpnVal(0);
        }
        if (status == 0) {
            mApplication.getLocalSearchList().remove(0);
            mApplication.getLocalSearchList().add(0, localSearchDto);
        } else {
            mApplication.getLocalSearchList().remove(3);
            mApplication.getLocalSearchList().add(3, localSearchDto);
        }
        if (status == -1) {
            hideSortView();
            try {
                setSortElementsToView(((JobDetailsActivity) getActivity())
                        .setSortLayout());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        isSync = true;
        super.refreshList();
    }

    @Override
    public LocalSearchDTO setLocalSearch() {
        // Reads the saved search from the same slot refreshListSync writes: 0 for status 0, 3
        // otherwise. A spinner value of 1 is changed to 0 on the stored object itself before that
        // object is returned.
        LocalSearchDTO localSearch;
        if (status == 0) {
            localSearch = (LocalSearchDTO) mApplication.getLocalSearchList().get(0);
        } else {
            localSearch = (LocalSearchDTO) mApplication.getLocalSearchList().get(3);
        }
        if (localSearch.getSearchSpnVal() == 1) {
            localSearch.setSearchSpnVal(0);
        }
        return localSearch;
    }

    /**
     * Holds a row's text views, found once when the row is inflated and kept as its tag.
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
