/*
 * Builds a navigation menu in a ListView and starts the Intent of whichever row is tapped.
 * onCreate fetches the private preferences, and onCreateView finds the list. onActivityCreated
 * then fills models in a fixed order: Home, then Jobs, Tasks and Forms when their Constants flags
 * allow, then Help, Settings and Logout, each with an icon, enabled flag and Intent. It wraps the
 * list in a MenuListAdapter. refreshGridItems later flips an item's enabled flag by name and hands
 * the list back to the adapter.
 */
package scm.android.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import scm.android.activity.FormsList;
import scm.android.activity.Help;
import scm.android.activity.Home;
import scm.android.activity.JobsListActivity;
import scm.android.activity.Login;
import scm.android.activity.R;
import scm.android.activity.SampleList;
import scm.android.activity.Settings;
import scm.android.database.MenuListAdapter;
import scm.android.utilities.Constants;
import scm.android.utilities.Helper;

@SuppressLint("InflateParams")
public class HomeNavigationBarFragment extends Fragment {
	ListView listfragment;
	/**
	 * Row positions in the list view match indexes here, since the adapter is built from this same
	 * list.
	 */
	List<NavigationItemModel> models = new ArrayList<NavigationItemModel>();
	Context context;
	SharedPreferences sharedpreferences;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getActivity();

		sharedpreferences = context.getSharedPreferences(Constants.MyPREFERENCES,
				Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_layout, null);

		listfragment = (ListView) view.findViewById(R.id.fragment_list);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		NavigationItemModel homeModel = new NavigationItemModel("Home");
		homeModel.setIcons(R.drawable.icon_home);
		homeModel.setNavigationItemEnabled(true);
		Intent homeIntent = new Intent(getActivity(), Home.class);

		homeIntent.addFlags(2048);
		homeModel.setIntentClass(homeIntent);
		models.add(homeModel);

		if (Constants.isJobsAllowed) {
			NavigationItemModel jobsModel = new NavigationItemModel("Jobs");
			jobsModel.setIcons(R.drawable.icon_jobs);
			// Jobs, Tasks and Forms start disabled, and refreshGridItems can enable them by their
			// item names. The click handler below does not consult this flag.
			jobsModel.setNavigationItemEnabled(false);
			Intent jobsintent = new Intent(getActivity(),
					JobsListActivity.class);
			// Opens the jobs list with the all-status value and the forms flag off.
			Bundle bundle=new Bundle();
			bundle.putInt(Helper.STATUS_KEY, Helper.ALL_STATUS);
			bundle.putBoolean(Helper.IS_FORMS, false);
			jobsintent.putExtras(bundle);
			jobsModel.setIntentClass(jobsintent);
			models.add(jobsModel);

		}
		if (Constants.isTasksAllowed) {
			NavigationItemModel tasksModel = new NavigationItemModel("Tasks");
			tasksModel.setIcons(R.drawable.icon_tasks);
			tasksModel.setNavigationItemEnabled(false);
			Intent in = new Intent(getActivity(), SampleList.class);
			tasksModel.setIntentClass(in);
			models.add(tasksModel);

		}
		if (Constants.isFormsAllowed) {
			NavigationItemModel formsModel = new NavigationItemModel("Forms");
			formsModel.setIcons(R.drawable.icon_forms);
			formsModel.setNavigationItemEnabled(false);
			Intent formsintent = new Intent(getActivity(), FormsList.class);
			formsModel.setIntentClass(formsintent);
			models.add(formsModel);

		}
		
		NavigationItemModel helpModel = new NavigationItemModel("Help");
		helpModel.setIcons(R.drawable.icon_help);
		helpModel.setNavigationItemEnabled(true);
		Intent helpintent = new Intent(getActivity(), Help.class);
		helpModel.setIntentClass(helpintent);
		models.add(helpModel);

		NavigationItemModel settingsModel = new NavigationItemModel("Settings");
		settingsModel.setIcons(R.drawable.icon_settings);
		settingsModel.setNavigationItemEnabled(true);
		Intent settingsintent = new Intent(getActivity(), Settings.class);
		settingsModel.setIntentClass(settingsintent);
		models.add(settingsModel);

		
		
		NavigationItemModel logoutModel = new NavigationItemModel("Logout");
		logoutModel.setIcons(R.drawable.icon_logout);
		logoutModel.setNavigationItemEnabled(true);

		// The session-timeout flag is cleared synchronously when the menu is built, not when
		// Logout is tapped.
		SharedPreferences.Editor editor = sharedpreferences.edit();
		editor.putBoolean("isSessionTimeOut", false);
		editor.commit();
		Intent loginIntent=new Intent(getActivity(), Login.class);
		// If Login is already in the task, the activities above it are closed rather than stacked
		// over.
		loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		logoutModel.setIntentClass(loginIntent);
		models.add(logoutModel);
		
		MenuListAdapter mMenuAdapter = new MenuListAdapter(getActivity(),
				models);
		listfragment.setAdapter(mMenuAdapter);
		listfragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// Tapping row 2 starts models.get(2).getIntentClass(), whatever that item's
				// enabled flag.
				NavigationItemModel model = models.get(position);
				startActivity(model.getIntentClass());
			}
		});
	}

	/**
	 * Lookup works with a throwaway model because equals compares only item names. For example,
	 * refreshGridItems("Jobs", true) enables the Jobs row when jobs are allowed. When they are
	 * not, no entry matches and only the adapter refresh runs.
	 */
	public void refreshGridItems(String item, boolean isEnabled) {
		NavigationItemModel model = new NavigationItemModel(item);
		if (models.contains(model)) {
			NavigationItemModel changeModel = models
					.get(models.indexOf(model));
			changeModel.setNavigationItemEnabled(isEnabled);
		}
		// Before onCreateView has run, the list view is null, so only the model flag changes and
		// the adapter is not touched.
		if (listfragment != null) {
			((MenuListAdapter) listfragment.getAdapter())
					.setDataSource(models);
		}
	}

	/**
	 * A non-static inner class, so each instance keeps a reference to the enclosing fragment.
	 */
	public class NavigationItemModel {
		int icons;
		String itemname;
		boolean isNavigationItemEnabled;
		public Intent intent;

		public Intent getIntentClass() {
			return intent;
		}

		public void setIntentClass(Intent intent) {
			this.intent = intent;
		}

		public NavigationItemModel(String itemName) {
			this.itemname = itemName;
		}

		/**
		 * Equality is by item name alone; icon, flag and Intent are ignored.
		 */
		@Override
		public boolean equals(Object o) {
			return this.itemname.equals(((NavigationItemModel) o).itemname);
		}

		

		public int getIcons() {
			return icons;
		}

		public void setIcons(int icons) {
			this.icons = icons;
		}

		public boolean isNavigationItemEnabled() {
			return isNavigationItemEnabled;
		}

		public void setNavigationItemEnabled(boolean isNavigationItemEnabled) {
			this.isNavigationItemEnabled = isNavigationItemEnabled;
		}

		public String getItemname() {
			return itemname;
		}
	}

}
