/*
 * Shows one job's details: a header with the job ID, a collapsible panel of the batch's read-only
 * custom fields, a list fragment below it, a navigation drawer and a refresh action that syncs
 * with the server. onCreate reads JOB_ID_KEY only for the header text and JOB_BATCH_ID for all
 * data. In one transaction it adds MyFragment to the panel container and JobDetailsFragment to the
 * list container. MyFragment loads the stored config wizard JSON and custom fields in onCreate,
 * then builds one disabled control per field in onCreateView. onTaskComplete, the
 * AsyncTaskCompleted callback, restores the refresh icon and reloads the list.
 */
package scm.android.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import scm.android.controls.CustomAutoCompleteTextView;
import scm.android.database.AddSamplesAdapter;
import scm.android.dto.ControlType;
import scm.android.fragments.HomeNavigationBarFragment;
import scm.android.fragments.SampleFragment;
import scm.android.utilities.Common;
import scm.android.utilities.Constants;
import scm.android.utilities.Helper;
import scm.android.webservice.AsyncTaskCompleted;

/**
 * The activity displays details of job.
 *
 */
@SuppressLint("InflateParams")
public class JobDetailsActivity extends BaseActivity implements AsyncTaskCompleted {
	/**
	 * Two different intent extras: JOB_ID_KEY is only shown in the header, while JOB_BATCH_ID is
	 * the id used for every data lookup and is reused as the argument key in both fragments'
	 * bundles.
	 */
	public static final String JOB_ID_KEY = "JobID_key";
	public static final String JOB_BATCH_ID = "BatchID_key";
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	AddSamplesAdapter addSamplesAdapter;
	/**
	 * Kept from the refresh tap so onTaskComplete can collapse the progress view put on it; it is
	 * only read while isrefresh is true.
	 */
	private MenuItem refreshMenuItem;
	
	private String jobId;
	
	ProgressBar progress ;
	/**
	 * True means the next header tap shows the panel; each tap flips it after committing, so taps
	 * alternate show and hide.
	 */
	boolean isShow = true;
	TextView jobBatchID;
	View jobDetails;
	Context context;
	LinearLayout sortElements;
	View layout;
	HomeNavigationBarFragment navigationBarFragment;
	ActionBar actionBar;
	boolean isMenuAvailable = true;
	TextView text;
	/**
	 * Set only when a menu refresh starts a sync, so onTaskComplete touches refreshMenuItem only
	 * in that case and never while it is still null.
	 */
	boolean isrefresh = false;
	MyFragment fragment;
	JobDetailsFragment jobDetailsFragment;
	
	@Override
	protected void onResume() {
		// Set again on return: another module's screen may have changed it.
		Constants.SELECTED_MODULE = Constants.JOBS_MODULE;
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.job_details_activity);
		context = this;
		
		progress = (ProgressBar)findViewById(R.id.progress);
		progress.setVisibility(View.GONE);
		LayoutInflater inflater = getLayoutInflater();
		// Inflated once here; layout and its text view are handed to Helper.displayToast for the
		// no-network message.
		layout = inflater.inflate(R.layout.toast, (ViewGroup) findViewById(R.id.toast_layout_root));
		text = (TextView) layout.findViewById(R.id.text);
		sortElements=(LinearLayout)this.findViewById(R.id.sortElements);
		navigationBarFragment = (HomeNavigationBarFragment)getSupportFragmentManager().findFragmentById(R.id.left_drawer);
		
		scmapplication.setUserFullName(Constants.userFullName);
		addSamplesAdapter = new AddSamplesAdapter(this);
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		// Both drawer callbacks invalidate the options menu so onCreateOptionsMenu runs again
		// after the drawer opens or closes.
		mDrawerToggle = new ActionBarDrawerToggle(
				this,                  /* host Activity */
				mDrawerLayout,         /* DrawerLayout object */
				R.drawable.ic_navigation_drawer, /* nav drawer image */
				R.string.drawer_open,  /* "open drawer" description for accessibility */
				R.string.drawer_close )  /* "close drawer" description for accessibility */
		{
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				invalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				invalidateOptionsMenu();
			}
		};
		
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		actionBar= getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		
		actionBar.setTitle(scmapplication.getUserFullName());
		
		jobBatchID = (TextView)findViewById(R.id.jobBatchID);
		jobBatchID.setText("Job ID : " + getIntent().getStringExtra(JOB_ID_KEY));
		jobId = getIntent().getStringExtra(JOB_BATCH_ID);
		jobDetails = findViewById(R.id.jobBatchDetails);

		FragmentManager manager = getSupportFragmentManager();
		// This transaction carries both fragment adds and is committed only at the end of
		// onCreate; the header listener opens its own transaction per tap.
		FragmentTransaction ft = manager.beginTransaction();
		fragment = new MyFragment();
		Bundle detailsBundle = new Bundle();
		detailsBundle.putString(JOB_BATCH_ID, jobId);
		fragment.setArguments(detailsBundle);

		ft.add(R.id.jobBatchDetails,fragment);
		// The listener reads the fragment field at tap time, so it always acts on the MyFragment
		// added above.
		jobBatchID.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager manager = getSupportFragmentManager();
				FragmentTransaction ft = manager.beginTransaction();
				// Example: the first tap, with isShow true, makes the container visible, shows the
				// fragment and sets the collapse icon; the second tap hides both and sets the
				// expand icon.
				if(isShow) {
					jobDetails.setVisibility(View.VISIBLE);
					ft.show(fragment);
					jobBatchID.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_collapse, 0);
				}
				else {
					jobDetails.setVisibility(View.GONE);
					ft.hide(fragment);
					jobBatchID.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_expand, 0);
				}
				ft.commit();
				isShow = !isShow;
			}
		});
		
		// The same adapter query MyFragment makes for the batch; here it only decides whether the
		// header may toggle at all.
		JSONArray customFields = addSamplesAdapter.getCustomFields(jobId);
		
		// Without custom fields there is nothing to expand
		if(customFields == null || customFields.length() == 0) {
			jobBatchID.setOnClickListener(null);
			// The transparent drawable takes the place of the expand icon, so an untoggleable
			// header shows no arrow.
			jobBatchID.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.color.transparent, 0);
		}
		
		jobDetailsFragment = new JobDetailsFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(Helper.STATUS_KEY, -1);
		bundle.putBoolean(Helper.IS_FORMS, false);
		// Read again from the intent, giving the same batch id that jobId holds.
		bundle.putString(JOB_BATCH_ID, getIntent().getStringExtra(JOB_BATCH_ID));
		jobDetailsFragment.setArguments(bundle);
		
		ft.add(R.id.jobDetailsList, jobDetailsFragment);
		ft.commit();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only SAVED_OPTION or SUBMITTED_OPTION from TAB_REFRESH_NEED is passed back to this
		// activity's caller, under the same OPTION_KEY. Other selections leave this activity open.
		if(resultCode == Activity.RESULT_OK && requestCode == SampleFragment.TAB_REFRESH_NEED) {
			// A missing option extra gives -1, which falls to the default case, and the activity
			// stays open.
			int selectedIndex = data.getIntExtra(SampleFragment.OPTION_KEY, -1);
			switch (selectedIndex) {
			case SampleFragment.SAVED_OPTION:
				// The reply carries only the option, so the caller sees exactly what this screen
				// received.
				Intent in = new Intent();
				in.putExtra(SampleFragment.OPTION_KEY, SampleFragment.SAVED_OPTION);
				setResult(Activity.RESULT_OK, in);
				finish();
				break;

			case SampleFragment.SUBMITTED_OPTION:
				Intent submitIn = new Intent();
				submitIn.putExtra(SampleFragment.OPTION_KEY, SampleFragment.SUBMITTED_OPTION);
				setResult(Activity.RESULT_OK, submitIn);
				finish();
				break;	
				
			default:
				new IllegalArgumentException("The tab selection response is not valid");
				break;
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggle
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		boolean boolStatus = true;
		
		// Depends on the order of items in R.menu.menu: index 1 is made visible on every menu
		// rebuild, including those the drawer toggle triggers.
		menu.getItem(1).setVisible(boolStatus);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isConsumed = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Respond to the action bar's Up/Home button
			NavUtils.navigateUpFromSameTask(this);
			break;
		case R.id.action_refresh :
			refreshMenuItem=item;
			// With no connection only the toast appears; with a connection but isJobsAllowed false
			// the tap does nothing and gives no feedback.
			if (Constants.isConnected(this)) {
			// Sync with server when Refresh button selected; only then does a progress bar of
			// its own replace the refresh icon, until onTaskComplete collapses it again.
			if (Constants.isJobsAllowed) {
				isrefresh = true;
				Common.SyncAddSamples(this, progress);
				// The layout's progress bar goes to the sync call, while this new ProgressBar sits
				// in the menu item until the sync completes.
				refreshMenuItem.setActionView(new ProgressBar(this));
				refreshMenuItem.expandActionView();
			}
			} else {
				Helper.displayToast(getResources().getString(R.string.msg_noNetworkConnection), text, layout, this);
			}
		break;
		
		default:
			// Any other item, such as those BaseActivity handles, is passed up and its result
			// returned.
			isConsumed=super.onOptionsItemSelected(item);
		break;
		}
		return isConsumed;
	}
	
	@Override
	public void onTaskComplete() {
		// The icon is restored only for a sync started from the menu, and the flag is cleared so a
		// later completion cannot collapse it again.
		if (isrefresh) {
			refreshMenuItem.collapseActionView();
			refreshMenuItem.setActionView(null);
			isrefresh = false;
		}
		// The list reloads after every completion, whether or not the sync came from the menu.
		if(jobDetailsFragment != null)
			jobDetailsFragment.refreshListSync();
	}
	
	/**
	 * Rebuilds the options menu through onCreateOptionsMenu.
	 */
	public void refreshMenu() {
		isMenuAvailable = true;
		invalidateOptionsMenu();
	}
	
	/**
	 * Hands callers the sortElements container found in onCreate; nothing is changed.
	 */
	public LinearLayout setSortLayout()
	 {
	 return sortElements;
	 }
	
	@Override
	public void onBackPressed() {
		// Stops the list fragment's running task before the default back handling finishes the
		// activity.
		if(jobDetailsFragment != null)
			jobDetailsFragment.stopAsyncTask();
		super.onBackPressed();
	}
	
	/**
	 * A public static nested class with the default constructor, so the framework can recreate it;
	 * it depends only on its arguments bundle and the adapter.
	 */
	public static class MyFragment extends Fragment {
		
		AddSamplesAdapter adapter;
		LinearLayout createControlsLinearLayout;
		private Context context;
		String batchId;
		JSONObject configWizardJSON = null;
		JSONArray customFields = null;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// If the batch id is missing nothing is set up, createControlsLinearLayout stays null
			// and onCreateView returns an empty ScrollView.
			batchId = getArguments().getString(JOB_BATCH_ID);
			if(batchId != null) {
				adapter = new AddSamplesAdapter(getActivity());
				// On any failure onCreate returns before building the layout, so a null
				// createControlsLinearLayout marks a failed load for createCustomFields and
				// onCreateView.
				try {
					initial();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "No Batch Details to Display", Toast.LENGTH_LONG).show();
					return ;
				} catch (IllegalArgumentException | NullPointerException e) {
					// NullPointerException: no config wizard fields are stored for the batch.
					Toast.makeText(getActivity(), "No Batch Details to Display", Toast.LENGTH_LONG).show();
					return ;
				}
				
				createControlsLinearLayout = new LinearLayout(getActivity());
				LinearLayout.LayoutParams llpforcaption = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				createControlsLinearLayout.setOrientation(LinearLayout.VERTICAL);
				createControlsLinearLayout.setLayoutParams(llpforcaption);
				// Set last; createCustomFields builds all its views with this context.
				context = getActivity();
			}
		}
		
		private void initial() throws JSONException, IllegalArgumentException {
			// An unparsable stored string throws JSONException here, which onCreate turns into the
			// no-details toast.
			configWizardJSON = new JSONObject(adapter.getConfigWizardFields(batchId));
			if(configWizardJSON == null) throw new IllegalArgumentException();
			// May be null; createCustomFields then fails at its first use and shows the
			// incomplete-details toast, since the layout exists.
			customFields = adapter.getCustomFields(batchId);
		}
		
		/**
		 * Adds a grey caption and then one disabled control per field to the given layout, in
		 * array order; any exception ends the loop and keeps the views already added.
		 */
		public void createCustomFields(LinearLayout createControlsLinearLayout) {
			try {
				LinearLayout.LayoutParams llpforcaption = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				LinearLayout.LayoutParams  llpforcontrols = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				
				// A field missing Caption, IsCustomField, Type, or the Value or EntityKey it needs
				// throws JSONException and stops the loop at that field.
				int length = customFields.length();
				for (int fieldCount = 0; fieldCount < length; fieldCount++) {
					JSONObject customField = customFields.getJSONObject(fieldCount);
					TextView fieldLabel = new TextView(context);
					fieldLabel.setText(customField.getString("Caption"));
					fieldLabel.setBackgroundColor(getResources().getColor(R.color.bg_grey));
					fieldLabel.setPadding(5, 8, 5, 8);
					fieldLabel.setLayoutParams(llpforcaption);
					createControlsLinearLayout.addView(fieldLabel);
					String fieldValue;
					// getString turns JSON true and null into the strings "true" and "null".
					// Example: {"IsCustomField":true,"Value":null} shows a single space, while a
					// non-custom field takes its value from configWizardJSON under its EntityKey.
					if(customField.getString("IsCustomField").equals("true")) {
						if(customField.getString("Value").equals("null")) fieldValue = " ";
						else fieldValue = customField.getString("Value");
					} else 
					fieldValue = Common.getCustomFieldResultValue(configWizardJSON , customField.getString("EntityKey"));
					// "Type" is used as an ordinal into ControlType, so the stored numbers must
					// follow the enum's declaration order. A value outside the enum throws, and
					// the catch below then skips every remaining field while keeping the ones
					// already added, and says the details are incomplete.
					ControlType controlType = ControlType.values()[customField.getInt("Type")];
					switch (controlType) {
					case EDITTEXT:
						EditText fieldText = new EditText(context);;
						fieldText.setHint("Enter Value");
						// Control ids are the field's position, 0 to length-1; caption labels get
						// no id.
						fieldText.setId(fieldCount);
						fieldText.setLines(1);
						fieldText.setLayoutParams(llpforcontrols);
						createControlsLinearLayout.addView(fieldText);
						fieldText.setEnabled(false);
						fieldText.setText(fieldValue);
						break;
					case SPINNER:			
						CustomAutoCompleteTextView dropDown =  new CustomAutoCompleteTextView(getActivity());
						dropDown.setHint("Select a value");
						dropDown.setId(fieldCount);
						dropDown.setEnabled(false);
						dropDown.setLayoutParams(llpforcontrols);
						dropDown.setText(fieldValue);
						createControlsLinearLayout.addView(dropDown);
						break;
					case DATE:
						EditText fieldDate = new EditText(context);;
						fieldDate.setId(fieldCount);
						fieldDate.setHint("Enter Value");
						fieldDate.setEnabled(false);
						fieldDate.setInputType(InputType.TYPE_NULL);
						fieldDate.setLayoutParams(llpforcontrols);
						createControlsLinearLayout.addView(fieldDate);
						fieldDate.setText(fieldValue);
						break;
					case TIME:
						EditText fieldTime = new EditText(context);;
						fieldTime.setId(fieldCount);
						fieldTime.setHint("Enter Value");
						fieldTime.setEnabled(false);
						fieldTime.setInputType(InputType.TYPE_NULL);
						fieldTime.setLayoutParams(llpforcontrols);
						createControlsLinearLayout.addView(fieldTime);
						fieldTime.setText(fieldValue);
						break;
					case DATETIME:
						EditText fieldDateTime = new EditText(context);
						fieldDateTime.setId(fieldCount);
						fieldDateTime.setHint("Enter Value");
						fieldDateTime.setInputType(InputType.TYPE_NULL);
						fieldDateTime.setEnabled(false);
						fieldDateTime.setLayoutParams(llpforcontrols);
						fieldDateTime.setText(fieldValue);
						createControlsLinearLayout.addView(fieldDateTime);
						break;
					case GPS:
						LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View gpsView = inflater.inflate(R.layout.gpscontrol, null);
						// The tag lets the whole GPS block be found later as one view.
						gpsView.setTag("GPSTAG");
						 // This part contains the latitude controls
						final CustomAutoCompleteTextView latSpinner=(CustomAutoCompleteTextView) gpsView.findViewById(R.id.latSpinner);
						// With no key listener the spinners cannot be typed into.
						latSpinner.setKeyListener(null);
						latSpinner.isEnumerated(true);
						latSpinner.set_isDropDownShowing(false);
						final EditText latEdit1 = (EditText) gpsView.findViewById(R.id.latEdit1);
						final EditText latEdit2 = (EditText) gpsView.findViewById(R.id.latEdit2);
						final EditText latEdit3 = (EditText) gpsView.findViewById(R.id.latEdit3);
	
						final CustomAutoCompleteTextView longSpinner =
						(CustomAutoCompleteTextView) gpsView.findViewById(R.id.longSpinner);
						longSpinner.setKeyListener(null);
						longSpinner.isEnumerated(true);
						final EditText longEdit1 =(EditText) gpsView.findViewById(R.id.longEdit1);
						final EditText longEdit2 = (EditText) gpsView.findViewById(R.id.longEdit2);
						final EditText longEdit3 =(EditText) gpsView.findViewById(R.id.longEdit3);
	
						final EditText altEdit =(EditText) gpsView.findViewById(R.id.altEdit);
						final EditText accEdit =(EditText) gpsView.findViewById(R.id.accEdit);
						
						latSpinner.setEnabled(false);
						latEdit1.setEnabled(false);
						latEdit2.setEnabled(false);
						latEdit3.setEnabled(false);
						
						longSpinner.setEnabled(false);
						longEdit1.setEnabled(false);
						longEdit2.setEnabled(false);
						longEdit3.setEnabled(false);
						
						altEdit.setEnabled(false);
						accEdit.setEnabled(false);
						
						createControlsLinearLayout.addView(gpsView);
						
						// The value holds ten "^"-separated parts, "*" marks an empty part
						if(!fieldValue.equalsIgnoreCase("null") && !fieldValue.equalsIgnoreCase("")){
							// Because StringTokenizer skips empty tokens, an empty part written as
							// nothing would shift every later part; "*" keeps its position.
							// Example: "a^1^2^3^b^4^5^6^*^7" fills latitude a,1,2,3, longitude
							// b,4,5,6, an empty altitude and accuracy 7.
							StringTokenizer stToken = null;
							String text = "";
							stToken = new StringTokenizer(fieldValue,"^");
							
							// Exactly ten parts run the loop once. Fewer make nextElement throw
							// part way, which the outer catch handles by skipping all later
							// fields; more start a second pass that overwrites the controls.
							while (stToken.hasMoreElements()) {
								text = stToken.nextElement().toString();
								if(text.equals("*")) text = "";
								latSpinner.setText(text);
	
								text = stToken.nextElement().toString();
								if(text.equals("*")) text = "";
								latEdit1.setText(text);
	
								text = stToken.nextElement().toString();
								if(text.equals("*")) text = "";
								latEdit2.setText(text);
	
								text = stToken.nextElement().toString();
								if(text.equals("*")) text = "";
								latEdit3.setText(text);
	
								text = stToken.nextElement().toString();
								if(text.equals("*")) text = "";
								longSpinner.setText(text);
	
								text = stToken.nextElement().toString();
								if(text.equals("*")) text = "";
								longEdit1.setText(text);
	
								text = stToken.nextElement().toString();
								if(text.equals("*")) text = "";
								longEdit2.setText(text);
	
								text = stToken.nextElement().toString();
								if(text.equals("*")) text = "";
								longEdit3.setText(text);
	
								text = stToken.nextElement().toString();
								if(text.equals("*")) text = "";
								altEdit.setText(text);
	
								text = stToken.nextElement().toString();
								if(text.equals("*")) text = "";
								accEdit.setText(text);
							}
						}
						break;
					case RANGE:
						LinearLayout rangelayout = new LinearLayout(context);
						rangelayout.setOrientation(LinearLayout.HORIZONTAL);
						rangelayout.setLayoutParams(llpforcontrols);
						// This call replaces the one above, so the row fills its parent in both
						// directions.
						rangelayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
												android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
												android.widget.LinearLayout.LayoutParams.MATCH_PARENT));
	
						TextView txtFrom = new TextView(context);
						txtFrom.setText("From : ");
	
						EditText edtFrom = new EditText(context);
						edtFrom.setSingleLine();
						edtFrom.setTag("edFrom_" + fieldCount);
						edtFrom.setWidth(250);
						edtFrom.setEnabled(false);
						// Range fields ignore fieldValue: both ends come from configWizardJSON
						// under UnitRangeFrom and UnitRangeTo, and each box is tagged with the
						// field index, such as edFrom_3.
						edtFrom.setText(Common.getCustomFieldResultValue(configWizardJSON , "UnitRangeFrom"));
	
						TextView txtTo = new TextView(context);
						txtTo.setText("To : ");
	
						EditText edtTo = new EditText(context);
						edtTo.setSingleLine();
						edtTo.setTag("edTo_" + fieldCount);
						edtTo.setWidth(250);
						edtTo.setEnabled(false);
						edtTo.setText(Common.getCustomFieldResultValue(configWizardJSON , "UnitRangeTo"));
	
						rangelayout.addView(txtFrom);
						rangelayout.addView(edtFrom);				
						rangelayout.addView(txtTo);
						rangelayout.addView(edtTo);				
						createControlsLinearLayout.addView(rangelayout);
						break;					
					case NUMERICTEXT:
						EditText numericText = new EditText(context);
						numericText.setId(fieldCount);
						numericText.setHint("Enter Value");
						numericText.setLines(1);
						numericText.setLayoutParams(llpforcontrols);
						numericText.setInputType(InputType.TYPE_CLASS_NUMBER);
						createControlsLinearLayout.addView(numericText);
						numericText.setEnabled(false);
						numericText.setText(fieldValue);
						break;
						
					// Any other control type gets a plain disabled single-line box with no hint.
					default:
						EditText defaultText = new EditText(context);;
						defaultText.setId(fieldCount);
						defaultText.setLines(1);
						defaultText.setLayoutParams(llpforcontrols);
						createControlsLinearLayout.addView(defaultText);
						defaultText.setEnabled(false);
						defaultText.setText(fieldValue);
						break;
					}
				}
			} catch (Exception e) {
				// Without a layout there are no details at all, which onCreate has already said.
				if (createControlsLinearLayout != null)
					Toast.makeText(context, "Batch details incomplete.", Toast.LENGTH_SHORT).show();
			}
		}	
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			ScrollView scrollView = new ScrollView(getActivity());
			LinearLayout.LayoutParams llpforcaption = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			scrollView.setLayoutParams(llpforcaption);
			// Fills the layout built in onCreate; when that layout is null the method still runs
			// and stops at its first failing step without a toast.
			createCustomFields(createControlsLinearLayout);
			// Null only when onCreate failed or had no batch id; an empty ScrollView is then
			// returned.
			if(createControlsLinearLayout != null)
				scrollView.addView(createControlsLinearLayout);
			return scrollView;
		}
	}
	
}
