/*
 * Shows one tab of forms as a searchable list, on top of the shared sample list fragment with
 * FormsDTO rows and a FormsAdapter data source, where `status` picks the tab and indexes the error
 * texts. filterData matches the search text against test type, product or customer, following the
 * search spinner item, and records in searchValue which mode matched; displayText then turns that
 * mode into per-field highlighting. Tapping a row runs a count lookup through CommonAdapter on the
 * form's stored JSON and opens FormsActivity only when the count is positive. The search text and
 * spinner position come from the host activity through SearchValueForms and are stored in slot 2
 * of the application's local search list, with one entry per tab status.
 */
package scm.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import scm.android.database.CommonAdapter;
import scm.android.database.FormsAdapter;
import scm.android.dto.FormsDTO;
import scm.android.dto.LocalSearchDTO;
import scm.android.fragments.SampleFragment;
import scm.android.utilities.Constants;
import scm.android.utilities.Helper;

public class FormsFragment extends SampleFragment<FormsDTO, FormsAdapter> {

    /**
     * Host activity, cast in onAttach; it stays null when the activity does not implement
     * SearchValueForms, and setLocalSearch reads from it.
     */
    SearchValueForms searchvalueForms;

    /**
     * Implemented by the host activity (FormsList here) so that all tabs share one search text and
     * one spinner position.
     */
    public interface SearchValueForms {
        void setSearchValue(String searchText, int searchSpnVal);

        String getSearchText();

        int getSearSpnVal();
    }

    /**
     * Which search mode produced the last match in filterData; displayText maps it to highlight
     * flags for each field.
     */
    enum SEARCH_VALUE {
        ALL, Form, Resources, Program
    }

    /**
     * Indexed by status in setErrorObject, so status must be 0, 1 or 2; each entry pairs with the
     * entry at the same index in subError.
     */
    private String[] mainError = new String[]{"No Forms Available", "No Saved Forms",
            "No Submitted Forms"};
    private String[] subError = new String[]{
            "You do not have access to any forms at this time.",
            "You do not have any in-process forms saved to this device.",
            "You do not have access to any submitted forms stored on this device."};

    /**
     * A single fragment-wide value, overwritten by each filterData match, so rows bound later all
     * use the mode of the most recent match rather than a mode of their own.
     */
    private SEARCH_VALUE searchValue = SEARCH_VALUE.ALL;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Registers an empty search entry for this tab's status under slot 2 of the application's
        // search list; setLocalSearch reuses that entry, or creates a new one if it is gone.
        mApplication.getLocalSearchList().get(2).addTabDto(status, new LocalSearchDTO());

    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A failed cast is swallowed, which leaves searchvalueForms null instead of stopping
            // the attach.
            searchvalueForms = (SearchValueForms) getActivity();
        } catch (ClassCastException e) {
        }
    }

    @Override
    public View populateListItems(FormsDTO data, View convertView, ViewGroup parent, String s) {
        // inflate layout
        ViewHolder holder;

        // Recycled-row pattern: a new row inflates tasks_list_item and caches its child views in a
        // ViewHolder stored as the tag, and a reused row reads that tag back instead of calling
        // findViewById again.
        if (convertView == null) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            convertView = inflater
                    .inflate(R.layout.tasks_list_item, parent, false);

            holder = new ViewHolder();
            // getting child from view holder
            holder.testType = (TextView) convertView.findViewById(R.id.testType);
            holder.product = (TextView) convertView.findViewById(R.id.sampleProduct);
            holder.customer = (TextView) convertView.findViewById(R.id.sampleCustomer);
            holder.createdDate = (TextView) convertView.findViewById(R.id.dateField);
            holder.taskID = (TextView) convertView.findViewById(R.id.taskID);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Row look by sample status: 5 and 6 share the pending colour; 7 gets the failed colour
        // and hides the row's progress bar only while online. Other statuses have no colour, and
        // a row is tappable again, whatever the reused view showed before.
        convertView.setBackgroundResource(0);
        convertView.setEnabled(true);
        if (data.getSampleStatus() == 4) {
            createView(convertView);
        } else if (data.getSampleStatus() == 5 || data.getSampleStatus() == 6) {
            convertView.setBackgroundColor(getResources().getColor(R.color.bg_pendingSubmission));
            createView(convertView);
        } else if (data.getSampleStatus() == 7) {
            convertView.setBackgroundColor(getResources().getColor(R.color.bg_failedSubmission));
            if (Constants.isConnected(getActivity())) {
                ProgressBar pg = (ProgressBar) convertView.findViewById(R.id.listProgress);
                pg.setVisibility(View.GONE);
            }
        }

        // The status 0 tab shows no date, and setSortElements matches this by offering no Date
        // sort there.
        if (status == 0) {
            View layout = convertView.findViewById(R.id.dateFieldLayout);
            layout.setVisibility(View.GONE);
            holder.createdDate.setVisibility(View.GONE);
        }
        // The task id view is bound to a holder but is hidden on every row.
        holder.taskID.setVisibility(View.GONE);

        // s is the current search text, passed to Helper.highlight for each field.
        displayText(holder, s, data);

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled so repeat taps do nothing while the lookup runs. It is enabled again
                // on the toast path; after opening FormsActivity it stays disabled until the row
                // is bound again.
                v.setEnabled(false);
                CommonAdapter adapter = new CommonAdapter(getActivity());
                adapter.openRead();
                // MRLCount stays 0 if parsing the JSON or the query throws, so any failure ends at
                // the toast below.
                int MRLCount = 0;
                JSONObject jobj = null;
                try {
                    // The row's stored JSON must hold CustomerGroupID, ProductId and TestTypeID; a
                    // missing key throws a JSONException, which the empty catch absorbs.
                    jobj = new JSONObject(data.getJsonFormObject());
                    MRLCount = adapter.getCustomerMRLCount(Constants.SelectedProfile
                                    .getProfileId(), jobj.getString("CustomerGroupID"),
                            jobj.getString("ProductId"), jobj.getString("TestTypeID"), 1
                    );
                } catch (Exception e) {
                } finally {
                    // Closes the adapter whether the lookup succeeded or failed.
                    if (adapter != null) {
                        adapter.close();
                    }
                }
                if (MRLCount > 0) {
                    Intent gotoFormsCustomDetails = new Intent(getActivity(), FormsActivity.class);
                    gotoFormsCustomDetails.putExtra("AutoCreateId", data.getTaskId());
                    gotoFormsCustomDetails.putExtra("Id", data.getId());
                    gotoFormsCustomDetails.putExtra("Status", data.getSampleStatus());
                    // Status 0 maps to 1 and every other tab status maps to 2.
                    gotoFormsCustomDetails.putExtra("TabIndex", status == 0 ? 1 : 2);
                    try {
                        // jobj is non-null here, because MRLCount can only exceed 0 after the
                        // JSONObject was built. A missing IsALUpLoad key just leaves the extra
                        // unset.
                        gotoFormsCustomDetails.putExtra("ISALUpload", jobj.getBoolean
                                ("IsALUpLoad"));
                    } catch (JSONException e) {
                    }
                    // FormsList.onActivityResult handles TAB_REFRESH_NEED; starting from the
                    // activity sends the result there.
                    getActivity().startActivityForResult(gotoFormsCustomDetails, SampleFragment.TAB_REFRESH_NEED);
                } else {
                    Toast.makeText(getActivity(), " There is no active customer compliance present for this Form.", Toast.LENGTH_LONG).show();
                    v.setEnabled(true);
                }

            }

        });

        return convertView;
    }

    private void displayText(ViewHolder holder, String s, FormsDTO data) {

        // A field is highlighted only when the matched mode covers it. ALL highlights test type,
        // product, customer and date; Form highlights only test type; Resources only product;
        // Program only customer. For example, spinner item "Resource" matching "milk" in the
        // product sets Resources, so only the product text is highlighted.
        switch (searchValue) {

            case ALL:
                holder.testType.setText(Helper.highlight(s, data.getTestType(), true));
                holder.product.setText(Helper.highlight(s, data.getProduct(), true));
                holder.customer.setText(Helper.highlight(s, data.getCustomer(), true));
                // Only the ALL mode passes the date without trimming it.
                holder.createdDate.setText(Helper
                        .highlight(s, data.getSampleDate(status) != null ?
                                data.getSampleDate(status) : null, true));
                break;

            case Form:
                holder.testType.setText(Helper.highlight(s, data.getTestType(), true));
                holder.product.setText(Helper.highlight(s, data.getProduct(), false));
                holder.customer.setText(Helper.highlight(s, data.getCustomer(), false));
                holder.createdDate.setText(Helper
                        .highlight(s, data.getSampleDate(status) != null ? data
                                .getSampleDate(status).trim() : null, false));
                break;

            case Resources:
                holder.testType.setText(Helper.highlight(s, data.getTestType(), false));
                holder.product.setText(Helper.highlight(s, data.getProduct(), true));
                holder.customer.setText(Helper.highlight(s, data.getCustomer(), false));
                holder.createdDate.setText(Helper
                        .highlight(s, data.getSampleDate(status) != null ? data
                                .getSampleDate(status).trim() : null, false));
                break;

            case Program:
                holder.testType.setText(Helper.highlight(s, data.getTestType(), false));
                holder.product.setText(Helper.highlight(s, data.getProduct(), false));
                holder.customer.setText(Helper.highlight(s, data.getCustomer(), true));
                holder.createdDate.setText(Helper
                        .highlight(s, data.getSampleDate(status) != null ? data
                                .getSampleDate(status).trim() : null, false));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean filterData(FormsDTO tasksCustomDetail, String constraint, String spinitem) {
        // Each field is lower-cased with the default locale and checked with contains, so the
        // constraint must already be lower case to match. spinitem must equal one of the
        // setSearchElements labels, and any other value returns false. Example: "All" with "milk"
        // against product "Milk Powder" checks the test type first, then matches the product and
        // sets ALL.
        if (spinitem.equals("All")) {
            if (tasksCustomDetail.getTestType().toLowerCase(Locale.getDefault())
                    .contains(constraint)) {
                searchValue = SEARCH_VALUE.ALL;
                return true;
            } else if (tasksCustomDetail.getProduct().toLowerCase(Locale.getDefault())
                    .contains(constraint)) {
                searchValue = SEARCH_VALUE.ALL;
                return true;
            } else if (tasksCustomDetail.getCustomer().toLowerCase(Locale.getDefault())
                    .contains(constraint)) {
                searchValue = SEARCH_VALUE.ALL;
                return true;
            }
        } else if (spinitem.equals("Resource")) {
            if (tasksCustomDetail.getProduct().toLowerCase(Locale.getDefault())
                    .contains(constraint)) {
                searchValue = SEARCH_VALUE.Resources;
                return true;
            }
        } else if (spinitem.equals("Form")) {
            if (tasksCustomDetail.getTestType().toLowerCase(Locale.getDefault())
                    .contains(constraint)) {
                searchValue = SEARCH_VALUE.Form;
                return true;
            }
        } else if (spinitem.equals("Program")) {
            if (tasksCustomDetail.getCustomer().toLowerCase(Locale.getDefault())
                    .contains(constraint)) {
                searchValue = SEARCH_VALUE.Program;
                return true;
            }
        }
        return false;
    }

    @Override
    public String[] setSortElements() {

        // Date is offered only on tabs whose status is not 0, the tabs that show the date column.
        return status == 0 ? new String[]{"Form", "Resource", "Program"} : new String[]{"Date",
                "Form", "Resource", "Program"};
    }

    @Override
    public String[] setSearchElements() {

        // These labels must match the strings filterData compares against.
        return new String[]{"All", "Form", "Resource", "Program"};
    }

    @Override
    public FormsAdapter setDataAdapter() {
        // Returns a new adapter on each call, bound to the current activity.
        return new FormsAdapter(getActivity());
    }

    @Override
    public void setErrorObject(ErrorObject object) {
        // status outside 0 to 2 would throw ArrayIndexOutOfBoundsException here.
        object.setMainError(mainError[status]);
        object.setSubError(subError[status]);
    }

    /**
     * Called after a sync. It swaps slot 2 for a fresh entry, which drops the shared search text
     * and every tab's entry, then re-registers only tab 0; the other tabs get theirs back from
     * setLocalSearch when it finds none. isSync is set before the base refreshList reloads.
     */
    public void refreshListSync() {
        LocalSearchDTO localSearchDto = new LocalSearchDTO();
        // Removing and re-inserting at index 2 keeps the list's size and the positions of the
        // other slots unchanged.
        mApplication.getLocalSearchList().remove(2);
        mApplication.getLocalSearchList().add(2, localSearchDto);
        LocalSearchDTO dto = new LocalSearchDTO();
        mApplication.getLocalSearchList().get(2).addTabDto(0, dto);
        isSync = true;
        super.refreshList();
    }

    /**
     * View holder pattern for the list view items
     */
    static class ViewHolder {
        TextView testType;
        TextView product;
        TextView customer;
        TextView createdDate;
        /**
         * Cached for each row but always set to GONE in populateListItems.
         */
        TextView taskID;
    }

    /**
     * Finds this tab's entry, creating it if it is missing, then copies the host's current search
     * text and spinner value into both the tab entry and the slot-2 parent. FormsList.onCreate
     * restores its search state from that parent. Needs searchvalueForms to be non-null.
     */
    public LocalSearchDTO setLocalSearch() {

        LocalSearchDTO dto;
        dto = mApplication.getLocalSearchList().get(2)
                .getLocalSearchDtoByTab(status);

        if (dto == null) {

            dto = new LocalSearchDTO();
            mApplication.getLocalSearchList().get(2)
                    .addTabDto(status, dto);
        }

        dto.setSearchText(searchvalueForms.getSearchText());
        dto.setSearchSpnVal(searchvalueForms.getSearSpnVal());

        LocalSearchDTO remoteDto = mApplication.getLocalSearchList()
                .get(2);
        remoteDto.setSearchText(searchvalueForms.getSearchText());
        remoteDto.setSearchSpnVal(searchvalueForms.getSearSpnVal());

        return dto;
    }

}
