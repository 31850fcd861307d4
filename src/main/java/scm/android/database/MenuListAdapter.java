/*
 * Feeds a ListView from a list of NavigationItemModel rows and reuses recycled row views. Each
 * row's icon, name and enabled state are filled from its model on every bind. setDataSource swaps
 * in a whole new list and tells the list to redraw.
 */
package scm.android.database;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import scm.android.activity.R;
import scm.android.fragments.HomeNavigationBarFragment.NavigationItemModel;

/**
 * Rows of the side menu, in the order of the models: icon and name, greyed and not clickable while
 * an item is disabled.
 */
public class MenuListAdapter extends BaseAdapter {

	Context context;
	List<NavigationItemModel> models;

	public MenuListAdapter(Context context, List<NavigationItemModel> models) {
		this.context = context;
		this.models = models;
	}

	/**
	 * The list is kept as given. Changes made to it later show only after the next notify.
	 */
	public void setDataSource(List<NavigationItemModel> models) {
		this.models = models;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public Object getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so an id names whatever item sits at that position after a swap.
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes ListView ask isEnabled for each row before it acts on a tap.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return models.get(position).isNavigationItemEnabled();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// Passing the parent with attachToRoot false keeps the row layout's parameters while
			// letting the ListView add the row itself.
			row = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);
		}
		NavigationItemModel model = models.get(position);
		((ImageView) row.findViewById(R.id.icon)).setImageResource(model.getIcons());
		TextView title = (TextView) row.findViewById(R.id.title);
		title.setText(model.getItemname());
		// This is set on every bind because a recycled row may still carry another item's enabled
		// state.
		title.setEnabled(model.isNavigationItemEnabled());
		return row;
	}
}
