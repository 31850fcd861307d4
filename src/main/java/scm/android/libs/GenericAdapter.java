/*
 * Shows a list of rows that can be filtered by text and sorted by a named column. copyOfListData
 * holds every row, searchListData the rows of the last filter, and listData, the caller's own
 * list, is cleared and refilled from them, so the view always shows listData. Row views and the
 * match test come from the IPopulateListItems, which must be set before rows are drawn or
 * non-empty text is filtered. filter and sortColumns notify the view when done.
 */
package scm.android.libs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import scm.android.dto.CommonListColumns;
import scm.android.utilities.Helper;

public class GenericAdapter<E extends CommonListColumns> extends BaseAdapter {
    private String filterText;
    public List<E> listData;
    private IPopulateListItems<E> populateList;
    private List<E> copyOfListData;
    private List<E> searchListData;

    public IPopulateListItems<E> getPopulateList() {
        return populateList;
    }
    public void setPopulateList(IPopulateListItems<E> populateList) {
        this.populateList = populateList;
    }

    public GenericAdapter(List<E> listData) {
        this.listData = listData;
        copyOfListData = new ArrayList<E>();
        copyOfListData.addAll(listData);
        // Until a filter runs, the rows sortColumns reorders are all of them.
        searchListData = new ArrayList<E>(listData);
    }

    public void setListData(List<E> listData) {
        this.listData = listData;
        if (copyOfListData == null)
            copyOfListData = new ArrayList<E>();
        // The new list replaces the unfiltered source, and the rows sorted until the next filter.
        copyOfListData.clear();
        copyOfListData.addAll(listData);
        searchListData.clear();
        searchListData.addAll(listData);
    }

    public boolean isValid() {
        // True when there are any rows at all, whatever the current filter shows.
        return copyOfListData.size() > 0;
    }

    public int getCount() {
        return listData.size();
    }

    public Object getItem(int position) {
        return listData.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // With no IPopulateListItems set, no row view is made and null is returned.
        return populateList != null ? populateList.populateListItems(
                (E) getItem(position), convertView, parent, filterText) : null;
    }

    public void filter(String charSequence, String spinnerText) {

        // Empty text puts back every row. Other text keeps, in source order, each row that
        // filterData accepts. A null text throws here.
        listData.clear();
        if (charSequence.equals(""))
            listData.addAll(copyOfListData);
        else
            for (E data : copyOfListData) {
                if (populateList.filterData(data, charSequence, spinnerText))
                    listData.add(data);
            }
        searchListData.clear();
        searchListData.addAll(listData);
        // Kept so that later row views can use the current search text.
        filterText = charSequence;
        notifyDataSetChanged();
    }

    public void sortColumns(String sortString) {
        Comparator<CommonListColumns> comparator = (Comparator<CommonListColumns>) Helper
                .getProperty(CommonListColumns.class, sortString);
        // The source is sorted too, so the next filter returns rows in this order.
        Collections.sort(searchListData, comparator);
        Collections.sort(copyOfListData, comparator);
        listData.clear();
        listData.addAll(searchListData);
        notifyDataSetChanged();
    }

    public interface IPopulateListItems<E> {
        View populateListItems(E childClassItem, View convertView,
                               ViewGroup parent, String filterText);

        boolean filterData(E charSequence, String filterText, String spinnerText);

        void setAdapter(BaseAdapter adapter);

        void ifEmpty();
    }
}
