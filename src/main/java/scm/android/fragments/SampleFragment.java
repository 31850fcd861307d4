/*
 * Provides the shared behaviour of a searchable, sortable list screen; subclasses supply the
 * database helper, the search and sort column names, the saved search state and the empty-list
 * messages. onCreate checks and stores those inputs. onCreateView inflates the list layout and
 * builds a row of tappable sort headers. onResume wires the search box and column spinner, then
 * either starts a SimpleGenericAsyncTask through refreshList or reuses the adapter it already
 * holds; the task reports back through setAdapter, refreshFilterText or ifEmpty, which switch
 * between the list and the no-data layout. The LocalSearchDTO from setLocalSearch is the shared
 * state: search text, spinner position, 1-based sort index and direction are written to it on each
 * change and read back to restore the screen.
 */
package scm.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import scm.android.activity.FormsFragment;
import scm.android.activity.R;
import scm.android.controls.CustomSearchText;
import scm.android.database.AbstractDataBaseHelper;
import scm.android.dto.CommonListColumns;
import scm.android.dto.LocalSearchDTO;
import scm.android.libs.GenericAdapter;
import scm.android.utilities.Constants;
import scm.android.utilities.Helper;
import scm.android.utilities.SCMApplication;
import scm.android.webservice.SimpleGenericAsyncTask;

/**
 * Base class fragment for list fragments. All implemented methods and stuff are added here under this fragment
 *
 * @param <E> DTO object class of this fragment
 * @param <T> Database Helper of this fragment
 */
public abstract class SampleFragment<E extends CommonListColumns, T extends AbstractDataBaseHelper<E>> extends Fragment implements GenericAdapter.IPopulateListItems<E> {

    public static final String OPTION_KEY = "option_key";
    public static final int SAVED_OPTION = 30;
    public static final int SUBMITTED_OPTION = 31;
    public static final int TAB_REFRESH_NEED = 100;
    public SCMApplication mApplication;
    /**
     * Read from the STATUS_KEY argument, -1 when absent. A value of -1 skips building the sort bar
     * in refreshList and re-sorting after a load, and makes setSortElementsToView re-read the
     * saved search state; the value also picks the Date sort key suffix, 0 giving Sample and
     * anything else Submitted.
     */
    public int status;
    /**
     * Cleared in onCreateView and tested in refreshList; refreshList builds and shows the sort bar
     * itself only while this and isViewCreated are both false.
     */
    public boolean isSync = false;
    /**
     * Set at the end of onCreateView and not reset anywhere here; it decides whether a saved
     * ascending direction is shown and whether building the bar toggles the selected direction.
     */
    public boolean isViewCreated = false;
    /**
     * True from the start of refreshList until the filter callback finishes; meanwhile
     * setSortElementsToView does not apply its normal sort string to the adapter.
     */
    public boolean isRefresh = false;
    /**
     * The list adapter delivered by the async task, cast to GenericAdapter wherever it is filtered
     * or sorted, and null until the first load reports back.
     */
    BaseAdapter adapter;
    SimpleGenericAsyncTask<E, T> async;
    /**
     * Saved search and sort state from setLocalSearch; it is re-fetched in onCreateView and
     * refreshList and changed by every search, spinner and sort action so the screen can be
     * restored.
     */
    LocalSearchDTO localSearchdto;
    T dataAdapter;
    ListView listView;
    View listDisplayLayout;
    View noDataDisplayLayout;
    CustomSearchText searchEdit;
    Spinner searchElementSpinner;
    ProgressBar progress;
    LinearLayout sortElements;
    View sortScroll;
    /**
     * searchElements feeds the spinner, and searchSpinnerText is the column currently searched,
     * always taken from that array by position.
     */
    String[] searchElements = null;
    String[] sortElementsArray = null;
    String searchSpinnerText = null;
    boolean isForm = false;
    /**
     * Host activity that receives the current search value, if it implements the interface
     */
    FormsFragment.SearchValueForms searchvalueForms;
    public String onlineFilterText = null;

    public String getOnlineFilterText() {
        return onlineFilterText;
    }

    /**
     * Method to set sorting online text to be display on fragment
     *
     * @param onlineFilterText filter text to be display on UI
     */
    public void setOnlineFilterText(String onlineFilterText) {
        this.onlineFilterText = onlineFilterText;
    }

    /**
     * Abstract method to set database adapter in order to work with database.
     *
     * @return Database Helper to work with
     */
    public abstract T setDataAdapter();

    /**
     * Abstract method to set Sort Elements to the fragment. Value returned from this method will be set to UI and used for sorting.
     * We should mention the elements in-order  as they should display on UI.
     *
     * @return Array of Sort elements
     */
    public abstract String[] setSortElements();

    /**
     * Method to set String array of elements on which search should be performed
     *
     * @return String[]
     */
    public abstract String[] setSearchElements();

    /**
     * Method to set memory of Fragment when user returned back to fragment
     *
     * @return search and sort state of this fragment
     */
    public abstract LocalSearchDTO setLocalSearch();

    /**
     * The getter is called twice, once for the null test and once to store; a null result stops
     * onCreate with a NullPointerException.
     */
    private void setSortElementsArray() {
        if (setSortElements() == null) throw new
                NullPointerException("Please set the sort Elements in the Fragment you are using");
        else sortElementsArray = setSortElements();
    }

    private void setSearchElement() {
        if (setSearchElements() == null) throw new
                NullPointerException("Please set the search Elements in the Fragment you are using");
        else searchElements = setSearchElements();
    }

    /**
     * A host activity that does not implement SearchValueForms leaves searchvalueForms null; every
     * later use checks for null, so search changes are then not reported.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            searchvalueForms = (FormsFragment.SearchValueForms) getActivity();
        } catch (java.lang.ClassCastException ignored) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here; absent keys default to -1 and false.
        status = getArguments().getInt(Helper.STATUS_KEY, -1);
        isForm = getArguments().getBoolean(Helper.IS_FORMS, false);
        mApplication = (SCMApplication) getActivity().getApplication();
        // The helper, search columns and sort columns are each checked for null, so a subclass
        // missing any of them fails here rather than later in onCreateView.
        if (setDataAdapter() == null)
            throw new NullPointerException("Please set the Adapter in the Fragment you are using");
        else
            dataAdapter = setDataAdapter();
        setSearchElement();
        setSortElementsArray();
    }

    /**
     * Refreshes the activity display by loading the data from server
     */
    public void refreshList() {

        // Each call creates a new task and replaces the previous reference, so stopAsyncTask
        // reaches only the newest one; the saved state is re-read so the filter callback restores
        // the latest search and sort.
        progress.setVisibility(View.VISIBLE);
        isRefresh = true;
        async = new SimpleGenericAsyncTask<E, T>(dataAdapter, this, status);
        localSearchdto = setLocalSearch();
        try {
            // Builds the bar only when a status is set and neither a sync nor onCreateView has
            // built it; build errors are printed and the load still runs.
            if (status != -1 && !isSync && !isViewCreated) {
                setSortElementsToView(sortElements);
                sortScroll.setVisibility(View.VISIBLE);
                sortElements.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The batch id comes from the BatchID_key argument and is null when absent.
        async.execute(getArguments().getString("BatchID_key"));

        // When the task calls filter(), the saved text is put back into the box, which fires the
        // text watcher and re-filters, then the saved sort is re-applied from the header child at
        // the saved 1-based index (child 0 is the Sort By label).
        async.setFilterListData(
                new SimpleGenericAsyncTask.IFilterListData() {

                    @Override
                    public void filter() {
                        searchEdit.setText(localSearchdto.getSearchText().trim());
                        try {
                            if (adapter != null && status != -1)
                                ((GenericAdapter) adapter).sortColumns(
                                        invalidateSortLayout((RelativeLayout) sortElements
                                                .getChildAt(localSearchdto.getSortTextIndex()), false));
                            // Cleared only if nothing above threw.
                            isRefresh = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The saved spinner position must index searchElements, otherwise
        // ArrayIndexOutOfBoundsException is thrown before any view exists.
        localSearchdto = setLocalSearch();
        searchSpinnerText = searchElements[localSearchdto.getSearchSpnVal()];
        View view = inflater.inflate(R.layout.tasks_fragment, container, false);
        progress = (ProgressBar) view.findViewById(R.id.progress);
        progress.setVisibility(View.GONE);
        listDisplayLayout = view.findViewById(R.id.listDisplayLayout);
        listView = (ListView) view.findViewById(R.id.tasksList);
        sortScroll = view.findViewById(R.id.sortScroll);
        sortElements = (LinearLayout) view.findViewById(R.id.sortElements);
        // Built here before isViewCreated is set, so the saved selection's direction is toggled
        // once by selectedSortLayout; errors are printed and the screen continues.
        try {
            setSortElementsToView(sortElements);
            isSync = false;

        } catch (Exception e) {
            e.printStackTrace();
        }
        noDataDisplayLayout = view.findViewById(R.id.noDataDisplayLayout);
        searchEdit = (CustomSearchText) view.findViewById(R.id.searchEdit);
        // The clear icon empties the box and the saved text; the change also fires the search
        // watcher while it is attached.
        searchEdit.setClickable(new CustomSearchText.onEditImageClick() {

            @Override
            public void onClick(View v) {
                ((EditText) v).setText("");
                localSearchdto.setSearchText("");
            }
        });
        searchElementSpinner = (Spinner) view.findViewById(R.id.searchSpinner);
        isViewCreated = true;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    // The search watcher of the current resume; onPause takes it off again.
    private TextWatcher searchWatcher;

    @Override
    public void onPause() {
        super.onPause();
        // Each resume adds a new watcher, so without this removal every keystroke would filter
        // once per watcher.
        searchEdit.removeTextChangedListener(searchWatcher);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attached before the spinner and text are restored below, so those restoring calls
        // already run a filter with the saved query.
        searchEdit.addTextChangedListener(searchWatcher = new TextWatcher() {

            // Search performed on text change
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // The query is lower-cased with the default locale and trimmed, saved, reported to
                // the host with the spinner position and passed to the adapter with the current
                // column; typing " ABC " stores and filters on "abc".
                String searchText = s.toString().toLowerCase(Locale.getDefault()).trim();
                localSearchdto.setSearchText(searchText);
                if (searchvalueForms != null && searchElementSpinner != null)
                    searchvalueForms.setSearchValue(searchText, searchElementSpinner.getSelectedItemPosition());
                if (adapter != null)
                    ((GenericAdapter) adapter).filter(searchText, searchSpinnerText);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A new spinner adapter and listener are installed on every resume, so spinner position i
        // always matches searchElements[i].
        ArrayAdapter<String> searchDataAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, searchElements);
        searchDataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        searchElementSpinner.setAdapter(searchDataAdapter);
        searchElementSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Setting the box text again, even to the same value, fires the text watcher so
                // the list is re-filtered on the newly chosen column.
                searchSpinnerText = searchElements[position];
                localSearchdto.setSearchSpnVal(position);
                // on spinner select search should be done
                if (!localSearchdto.getSearchText().equals(""))
                    searchEdit.setText(localSearchdto.getSearchText().trim());
                else
                    searchEdit.setText("");
                if (searchvalueForms != null && searchElementSpinner != null)
                    searchvalueForms.setSearchValue(searchEdit.getText().toString(), position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                searchSpinnerText = searchElements[localSearchdto.getSearchSpnVal()];
                if (searchvalueForms != null && searchElementSpinner != null)
                    searchvalueForms.setSearchValue(searchEdit.getText().toString(), localSearchdto.getSearchSpnVal());
            }
        });

        // No adapter means nothing was loaded yet, so a load starts; an existing adapter is
        // reattached if GenericAdapter reports it valid, otherwise the empty layout is shown.
        if (adapter == null) {
            refreshList();
        } else {
            if (((GenericAdapter) adapter).isValid())
                listView.setAdapter(adapter);
            else ifEmpty();
        }
        // Restoring position and text here fires both listeners, re-filtering with the saved query
        // and reporting the restored values to the host.
        searchElementSpinner.setSelection(localSearchdto.getSearchSpnVal());
        searchEdit.setText(localSearchdto.getSearchText());
        if (searchvalueForms != null && searchElementSpinner != null)
            searchvalueForms.setSearchValue(localSearchdto.getSearchText(), localSearchdto.getSearchSpnVal());
    }

    /**
     * Common method to initialize if table is empty. Hides the list and displays the main and sub
     * error messages set through {@link #setErrorObject(ErrorObject)}.
     */
    @Override
    public void ifEmpty() {
        // The task's adapter is kept even with nothing to show, so a later onResume does not start
        // another load; async must already exist here.
        adapter = async.getAdapter();
        progress.setVisibility(View.GONE);
        listDisplayLayout.setVisibility(View.GONE);
        noDataDisplayLayout.setVisibility(View.VISIBLE);
        // A new ErrorObject starts with empty strings; if the subclass throws, the exception is
        // printed and whatever it filled in so far is still shown.
        ErrorObject object = new ErrorObject();
        try {
            setErrorObject(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView noDataDisplay = (TextView) noDataDisplayLayout.findViewById(R.id.noDataDisplay);
        noDataDisplay.setText(object.getMainError());
        TextView noDataDisplaySub = (TextView) noDataDisplayLayout.findViewById(R.id.noDataDisplaySub);
        noDataDisplaySub.setText(object.getSubError());

    }

    /**
     * Holds the two empty-list messages, filled by setErrorObject and read by ifEmpty.
     */
    public class ErrorObject {

        public String mainError = "";

        public String getMainError() {
            return mainError;
        }

        public void setMainError(String mainError) {
            this.mainError = mainError;
        }

        public String getSubError() {
            return subError;
        }

        public void setSubError(String subError) {
            this.subError = subError;
        }

        public String subError = "";
    }

    /**
     * Used to change the error message. We can alter the message displayed to the user when the list is empty
     * by filling the main and sub error of the given object.
     */
    public abstract void setErrorObject(ErrorObject object);

    /**
     * Receives the adapter the task built, replaces any adapter held before and swaps the progress
     * and no-data views for the list.
     */
    @Override
    public void setAdapter(BaseAdapter adapter) {

        progress.setVisibility(View.GONE);
        listDisplayLayout.setVisibility(View.VISIBLE);
        noDataDisplayLayout.setVisibility(View.GONE);
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    /**
     * A non-empty list goes into the held adapter, or the task's adapter when none is held, which
     * is reattached to the ListView; null or empty input shows the empty layout.
     */
    public void refreshFilterText(List<E> samples) {
        if (samples != null && samples.size() > 0) {
            listDisplayLayout.setVisibility(View.VISIBLE);
            noDataDisplayLayout.setVisibility(View.GONE);
            if (adapter == null) {
                adapter = async.getAdapter();
            }
            ((GenericAdapter) adapter).setListData(samples);
            listView.setAdapter(adapter);
        } else {
            ifEmpty();
        }
    }

    /**
     * An empty sortElementsArray leaves the bar unchanged. Child 0 is a label whose tag records
     * the selected 1-based position, and child i+1 is the header for sortElementsArray[i] tagged
     * i+1, so tags equal child indexes.
     */
    public void setSortElementsToView(LinearLayout sortElements) throws Exception {
        if (sortElementsArray.length != 0) {
            if (status == -1)
                localSearchdto = setLocalSearch();
            sortElements.removeAllViews();
            // Sort indexes are 1-based, so an index equal to the length is still valid and only a
            // larger one falls back to the first column; with 3 columns a saved index of 4 becomes
            // 1.
            if (sortElementsArray.length < localSearchdto.getSortTextIndex())
                localSearchdto.setSortTextIndex(1);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            TextView sortText = new TextView(getActivity());
            sortText.setLayoutParams(params);
            sortText.setGravity(Gravity.CENTER);
            sortText.setTag(localSearchdto.getSortTextIndex());
            sortText.setText("Sort By : ");
            sortElements.addView(sortText);
            params.setMargins(10, 10, 10, 0);
            for (int i = 0, length = sortElementsArray.length; i < length; i++) {
                RelativeLayout sortElementLayout = new RelativeLayout(
                        getActivity());

                // This 1-based tag equals the header's child index because the label takes index
                // 0; invalidateSortLayout relies on that.
                sortElementLayout.setTag(i + 1);
                sortElementLayout.setLayoutParams(params);
                sortElementLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            if (adapter != null)
                                ((GenericAdapter) adapter).sortColumns(
                                        invalidateSortLayout((RelativeLayout) v, true));
                        } catch (Exception e) {

                        }
                    }
                });
                ImageView sortImage = new ImageView(getActivity());
                sortImage.setImageResource(R.drawable.icon_down);
                // Ids 100 and 101 place the text right of the arrow and the separator right of the
                // text; the arrow's tag "true" or "false" marks ascending or descending.
                sortImage.setId(100);
                sortImage.setTag("false");
                RelativeLayout.LayoutParams sortImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                sortImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                sortImage.setLayoutParams(sortImageParams);

                sortImage.setVisibility(View.INVISIBLE);
                sortElementLayout.addView(sortImage);
                TextView sortNameTxt = new TextView(getActivity());
                sortNameTxt.setText(sortElementsArray[i]);
                sortNameTxt.setId(101);
                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                relativeParams.addRule(RelativeLayout.RIGHT_OF, 100);
                relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                sortNameTxt.setLayoutParams(relativeParams);
                sortElementLayout.addView(sortNameTxt);

                View sortSeperator = new View(getActivity());

                RelativeLayout.LayoutParams seperatorParams = new RelativeLayout.LayoutParams(2, RelativeLayout.LayoutParams.MATCH_PARENT);
                seperatorParams.setMargins(10, 10, 10, 10);
                seperatorParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                seperatorParams.addRule(RelativeLayout.RIGHT_OF, 101);
                sortSeperator.setLayoutParams(seperatorParams);

                sortElementLayout.addView(sortSeperator);
                sortElements.addView(sortElementLayout);
                // For the saved selection the arrow starts ascending only if the state says so and
                // the view already existed, and selectedSortLayout toggles it when the view did
                // not exist yet; on the first build the tag is forced to "false", then toggled to
                // "true", showing the up arrow and storing ascending.
                if (i == localSearchdto.getSortTextIndex() - 1) {

                    if (localSearchdto.isAsc() && isViewCreated) {
                        sortImage.setTag("true");
                        sortImage.setImageResource(R.drawable.icon_up);
                    } else {
                        sortImage.setTag("false");
                        sortImage.setImageResource(R.drawable.icon_down);
                    }
                    sortElements.getChildAt(0).setTag(i + 1);
                    String sortString = selectedSortLayout(sortElementLayout, !isViewCreated);
                    // Applied only with an adapter and outside a refresh; during a refresh the
                    // filter callback sorts instead.
                    if (adapter != null && !isRefresh)

                        ((GenericAdapter) adapter).sortColumns(sortString);
                    // A column named Date on first display is toggled once more, the stored
                    // direction flag is then inverted, and the resulting key is applied whenever
                    // an adapter exists, even during a refresh.
                    if ((sortElementsArray[i]
                            .equalsIgnoreCase("Date")) && localSearchdto.isFirst()) {
                        String str = selectedSortLayout(sortElementLayout, true);
                        localSearchdto.setAsc(!localSearchdto.isAsc());
                        if (adapter != null)
                            ((GenericAdapter) adapter).sortColumns(str);
                    }
                }
            }
        }
    }

    /**
     * A tap ends the first-display state, moves the selection recorded in the label's tag and
     * returns the chosen header's sort key. With label tag 2 and a tap on header 3, header 2 is
     * reset, the tag becomes 3 and header 3 is highlighted; tapping header 3 again only flips its
     * direction.
     */
    private String invalidateSortLayout(RelativeLayout selectedView, boolean isClicked) throws Exception {
        if (isClicked)
            localSearchdto.setFirst(false);
        LinearLayout sortLayout = (LinearLayout) ((RelativeLayout) selectedView)
                .getParent();
        int selectedPosition = (Integer) selectedView.getTag();
        // the first child holds the position of the currently selected sort element
        int previousPosition = (Integer) sortLayout
                .getChildAt(0).getTag();
        localSearchdto.setSortTextIndex(selectedPosition);
        if (selectedPosition != previousPosition) {
            deSelectSortLayout((RelativeLayout) sortLayout
                    .getChildAt(previousPosition));
            sortLayout.getChildAt(0).setTag(selectedPosition);
        }
        return selectedSortLayout((RelativeLayout) sortLayout
                .getChildAt(selectedPosition), isClicked);
    }

    /**
     * The key is built from the children in order: "sort", then the arrow's direction (child 0),
     * then the text without spaces (child 1), plus Sample when status is 0 or Submitted otherwise
     * if the text contains Date; the separator adds nothing. "Due Date" clicked from descending
     * with status 0 gives "sortAscDueDateSample".
     */
    private String selectedSortLayout(RelativeLayout selectedView, boolean isClicked) {
        StringBuilder sortText = new StringBuilder("sort");
        for (int j = 0, viewLength = selectedView.getChildCount(); j < viewLength; j++) {
            View view = selectedView.getChildAt(j);
            if (view instanceof TextView) {

                ((TextView) view).setTextColor(getResources().getColor(
                        R.color.bg_actionBar));
                ((RelativeLayout) selectedView)
                        .setBackgroundResource(R.drawable.cab_background);
                sortText.append(((TextView) view).getText().toString().replace(
                        " ", ""));
                if (((TextView) view).getText().toString().contains("Date")) {
                    if (status == 0)
                        sortText.append("Sample");
                    else
                        sortText.append("Submitted");
                }
            } else if (view instanceof ImageView) {
                view.setVisibility(View.VISIBLE);
                sortText.append(changeImage((ImageView) view, isClicked));
            }
        }
        return sortText.toString();
    }

    /**
     * With isClicked false the current direction is only reported; with isClicked true the arrow,
     * its tag and the saved direction flip and the new direction is returned.
     */
    private String changeImage(ImageView view, boolean isClicked) {
        String s;
        if (view.getTag().toString().equals("true")) {
            if (isClicked) {
                view.setTag("false");
                view.setImageResource(R.drawable.icon_down);
                localSearchdto.setAsc(false);
                s = "Dsc";
            } else {
                s = "Asc";
            }
        } else {
            if (isClicked) {
                view.setImageResource(R.drawable.icon_up);
                view.setTag("true");
                localSearchdto.setAsc(true);
                s = "Asc";
            } else {
                s = "Dsc";
            }
        }

        return s;
    }

    /**
     * Back to black text, transparent background and a hidden down arrow tagged "false", so a
     * later tap on this header starts from descending and switches to ascending.
     */
    private void deSelectSortLayout(RelativeLayout deselectLayout) {

        for (int j = 0, viewLength = deselectLayout.getChildCount(); j < viewLength; j++) {
            View view = deselectLayout.getChildAt(j);
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(getResources().getColor(
                        android.R.color.black));
                deselectLayout.setBackgroundResource(android.R.color.transparent);

            } else if (view instanceof ImageView) {
                ((ImageView) view)
                        .setImageResource(R.drawable.icon_down);
                ((ImageView) view).setTag("false");
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void hideSortView() {
        sortScroll.setVisibility(View.GONE);
        sortElements.setVisibility(View.GONE);
    }

    /**
     * The row progress bar appears only when Constants reports a connection and the view is
     * non-null.
     */
    public void createView(View view) {
        if (Constants.isConnected(getActivity()) && view != null) {
            ProgressBar listProgress = (ProgressBar) view.findViewById(R.id.listProgress);
            listProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels with interruption allowed; only the task from the latest refreshList is reachable.
     */
    public void stopAsyncTask() {
        if (async != null) async.cancel(true);
    }

}
