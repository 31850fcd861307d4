/*
 * Builds an input form at run time from the CustomFields array of a form record and writes what
 * the user enters back into that record. onActivityCreated reads the TabIndex extra and calls
 * AddCustomControls, which adds a caption and then one control per field, choosing by the field's
 * Type among text, number, picker-backed date and time boxes, drop-down lists, From/To ranges and
 * GPS blocks. Simple controls take the field's array index as their view id, while range and GPS
 * blocks are found by tags built from that index, so the field order must be the same when the
 * form is built and when it is saved. fn_SaveFormRequest has fn_UpdateJsonObjectValues read every
 * control back into the JSON, checking required fields only on submit, and then calls the caller's
 * save or submit. The three pickers share the static CurrentFragmentControlId to know which field
 * receives the picked value.
 */
package scm.android.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

import scm.android.activity.FormsActivity;
import scm.android.activity.FormsModel;
import scm.android.activity.Home;
import scm.android.activity.R;
import scm.android.controls.CustomAutoCompleteTextView;
import scm.android.controls.GenericTextWatcher;
import scm.android.database.CommonAdapter;
import scm.android.database.FormsAdapter;
import scm.android.dto.ControlType;
import scm.android.dto.FormDetails;
import scm.android.utilities.Constants;
import scm.android.utilities.Helper;

@SuppressLint({"ClickableViewAccessibility", "InflateParams"})
public class FormsCustomDetails extends Fragment {
	// Form record whose CustomFields string drives the layout. It must be set through
	// setFormCustomDetails before onActivityCreated runs, and fn_UpdateJsonObjectValues later
	// writes the user name, data role and every field's Value back into it.
	public JSONObject jobj;
	// Made visible when building starts and hidden only after AddCustomControls finishes its loop
	// without an exception, so a build that fails part way leaves it showing.
	ProgressBar progress;
	// Host view that is hidden whenever a field gains focus or a picker opens; no code in this
	// class shows it again.
	ImageButton analyteLevelImage;
	// Created at the start of AddCustomControls and used both while building drop-down lists and
	// later by the Supplier text watcher to reload facility entries.
	CommonAdapter commonAdapter;
	int supplierFacilityId = 0;
	// Starts at -1 and becomes the Supplier field's index once that field is built, so a
	// SupplierFacility field only preloads its list when the Supplier field comes earlier in the
	// array.
	int supplierId = -1;
	// Container that receives every caption and control; the save path looks up range and GPS
	// blocks here by tag.
	LinearLayout formControlsLinearLayout;
	// View id of the field whose picker is open. It is static, so it is shared by every instance,
	// and the picker callbacks read it when a value is picked rather than capturing the field.
	public static int CurrentFragmentControlId = 0;
	// Kept so that id lookups in the save path and in the picker callbacks search only this
	// fragment's layout.
	public View mainView;
	Context context;
	// Value of the TabIndex extra; only when it is 1 are drop-down and GPS defaults filled into
	// empty fields.
	int tabIndex;

	// The framework makes a fragment again with this one when the screen is recreated.
	public FormsCustomDetails() {
	}

	// Constructor
	public FormsCustomDetails(ProgressBar progress,
			ImageButton analyteLevelImage) {
		// Both views belong to the host; this fragment only changes their visibility and never
		// adds them to its own layout.
		this.progress = progress;
		this.analyteLevelImage = analyteLevelImage;
	}

	// Stores the model's data source as jobj; this has to happen before onActivityCreated, because
	// AddCustomControls reads its CustomFields string.
	public void setFormCustomDetails(FormsModel formDetailsModel) {
		this.jobj = formDetailsModel.getDataSource();
	}

	// Inflates with attachToRoot false because the framework attaches the returned view itself;
	// the view is kept in mainView for later lookups.
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.forms_customdetails, container,
				false);
		return mainView;
	}

	// Runs once the host activity exists, so the intent extras and the activity context are
	// available here. TabIndex and context are set before AddCustomControls because the builder
	// uses context to create every view and tabIndex to choose defaults. Any exception is dropped
	// silently.
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.progress.setVisibility(View.VISIBLE);
		FormsAdapter formAdapter = null;
		boolean isOpen = false;
		try {
			Bundle bundle = this.getActivity().getIntent().getExtras();
			// Bundle.getInt returns 0 when the extra is missing, and 0 never enables defaults.
			tabIndex = bundle.getInt("TabIndex");

			context = this.getActivity();
			AddCustomControls();
		} catch (Exception ex) {
		} finally {
			if (isOpen)
				formAdapter.close();
		}
	}

	// Reads the form details from the local database, then walks the CustomFields array once,
	// adding a caption and a control for each entry and filling it from the entry's Value, or for
	// drop-downs and GPS directions from its DefaultValue. Any exception ends the loop early,
	// leaving the fields built so far on screen and the progress bar visible; the database adapter
	// is closed in finally either way.
	@SuppressLint("ClickableViewAccessibility")
	public void AddCustomControls() {
		FormsAdapter formAdapter = null;
		commonAdapter = new CommonAdapter(this.getActivity());
		try {

			// Opened for reading here and closed in the finally block whenever it was created,
			// including when building fails.
			formAdapter = new FormsAdapter(this.getActivity());
			formAdapter.openRead();
			// The FormDetails lookup uses the profile id, the AutoCreateId string extra, the tab
			// index and this Id int extra; its JSON object is only read by the Customer Subsidiary
			// and Supplier drop-downs below.
			int autoCreateId = this.getActivity().getIntent().getExtras()
					.getInt("Id");
			FormDetails frmDetails = formAdapter.getAutoCreateDetails(
					Constants.SelectedProfile.getProfileId(), this
							.getActivity().getIntent().getExtras()
							.getString("AutoCreateId"), this.tabIndex,
					autoCreateId);

			formControlsLinearLayout = (LinearLayout) mainView
					.findViewById(R.id.FormsControls);
			// One parameter object is shared by every caption (20 px top margin) and another by
			// every control (15 px), so a change to either affects all views that use it.
			LinearLayout.LayoutParams llpforcaption = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			llpforcaption.setMargins(0, 20, 0, 0);

			LinearLayout.LayoutParams llpforcontrols = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			llpforcontrols.setMargins(0, 15, 0, 0);

			// Parses a separate copy of CustomFields; changes made to this array are not stored in
			// jobj.
			JSONArray jArrayCustomFields = new JSONArray(
					this.jobj.getString("CustomFields"));

			for (int i = 0, length = jArrayCustomFields.length(); i < length; i++) {
				// This local jobj hides the field of the same name, so inside the loop jobj means
				// the current field description.
				JSONObject jobj = jArrayCustomFields.getJSONObject(i);
				final TextView caption = new TextView(this.context);
				caption.setText(jobj.getString("Caption"));
				caption.setBackgroundColor(getResources().getColor(
						R.color.bg_subHeader));
				caption.setPadding(5, 8, 5, 8);

				caption.setLayoutParams(llpforcaption);
				formControlsLinearLayout.addView(caption);
				// org.json returns the text "null" for a JSON null, which is why each branch below
				// treats both "null" and "" as no stored value.
				String value = jobj.getString("Value");

				String defValue;

				// Type is used as an index into ControlType's declaration order; a number outside
				// that range throws and ends the build through the outer catch.
				final ControlType controlType = ControlType.values()[jobj
						.getInt("Type")];

				switch (controlType) {
				case EDITTEXT: {
					final EditText et = new EditText(this.context);
					et.setHint("Enter Value");
					// The id equals the field's array index; fn_UpdateJsonObjectValues and the
					// picker callbacks find the box again by this number.
					et.setId(i);

					et.setLines(1);
					et.setLayoutParams(llpforcontrols);
					// Added to the main linear layout
					formControlsLinearLayout.addView(et);

					// With no stored value the box stays empty and shows its hint.
					if (!value.equalsIgnoreCase("null")
							&& !value.equalsIgnoreCase(""))
						et.setText(value, TextView.BufferType.EDITABLE);

					// Clears any validation error as soon as the text changes, so the message from
					// a failed submit disappears once the user edits.
					et.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {

						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable s) {
							et.setError(null);
						}
					});

					et.setOnFocusChangeListener(new OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								analyteLevelImage.setVisibility(View.GONE);
							}
						}
					});

				}
					break;
				case SPINNER: {
					final CustomAutoCompleteTextView ed = new CustomAutoCompleteTextView(
							this.getActivity());
					ed.setId(i);
					ed.setHint("Select Value");
					ed.setLayoutParams(llpforcontrols);
					// Turns off keyboard suggestions so that only this field's own entries are
					// offered.
					ed.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
					final ArrayList<String> dropDownEntries = new ArrayList<String>();
					// EntityKey chooses where the entries come from: three keys are read through
					// the database adapter, and any other key uses the fixed FieldValues array of
					// the field.
					final String keyName = jobj.getString("EntityKey");

					if (keyName.equals("Customer Subsidiary Details")) {
						commonAdapter.getCustomerSubsidary(
								Constants.SelectedProfile.getProfileId(),
								frmDetails.getJsonFormObject()
										.getString("CustomerGroupID"),
								dropDownEntries);
					} else if (keyName.equals("Supplier")) {
						supplierId = i;
						commonAdapter
								.getCustomerSubsidary(
										Constants.SelectedProfile.getProfileId(),
										frmDetails
												.getJsonFormObject().getString(
														"CountryId"),
										dropDownEntries);

					} else if (keyName.equals("SupplierFacility")) {
						// Remembers the index, and so the view id, of the SupplierFacility field
						// for the Supplier watcher, which fills its list when the Supplier text
						// changes. 0 also means no such field, so a SupplierFacility field at
						// index 0 is never refreshed. A reopened form lists the facilities of the
						// supplier already chosen.
						supplierFacilityId = i;
						if (supplierId >= 0)
							commonAdapter.getSupplierFacility(Constants.SelectedProfile.getProfileId(),
									((EditText) formControlsLinearLayout.findViewById(supplierId)).getText().toString(),
									dropDownEntries);
					} else {
						// Fixed choices stored with the field itself, copied in order into the
						// list that backs the drop-down.
						JSONArray jArray = jobj.getJSONArray("FieldValues");
						for (int j = 0, len = jArray.length(); j < len; j++) {
							dropDownEntries.add(jArray.getString(j));
						}
					}
					// A stored value wins. Otherwise DefaultValue is used only on tab 1 and only
					// when it is not "null". For example, Value "null" with DefaultValue "Red"
					// shows "Red" when tabIndex is 1 and an empty box when it is 2.
					defValue = jobj.getString("DefaultValue");
					if (!value.equals("") && !value.equals("null"))
						ed.setText(value, TextView.BufferType.EDITABLE);
					else if ((value.equals("") || value.equals("null"))) {
						if (tabIndex == 1) {
							if (!defValue.equalsIgnoreCase("null"))
								ed.setText(defValue,
										TextView.BufferType.EDITABLE);
						} else
							ed.setText("", TextView.BufferType.EDITABLE);
					}

					ed.set_isDropDownShowing(false);
					// Gaining focus opens the list and losing it closes it, and the flag on the
					// custom view is kept in step with the list's visibility.
					ed.setOnFocusChangeListener(new OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								analyteLevelImage.setVisibility(View.GONE);
								ed.showDropDown();
								ed.set_isDropDownShowing(true);
							} else {
								ed.dismissDropDown();
								ed.set_isDropDownShowing(false);
							}

						}
					});

					// A click on a field that already has focus fires no focus change, so this
					// listener is what reopens the list in that case.
					ed.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							ed.showDropDown();
							ed.set_isDropDownShowing(true);
						}
					});

					ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
							this.getActivity(),
							android.R.layout.simple_dropdown_item_1line,
							dropDownEntries);
					dataAdapter
							.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
					ed.setAdapter(dataAdapter);
					// Suggestions start after one typed character.
					ed.setThreshold(1);
					// A final alias of the adapter so the watcher below can check typed text
					// against the same entries.
					final ArrayAdapter<String> adapter = dataAdapter;

					ed.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {

						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							ed.setError(null);
							try {
								// Runs on every Supplier text change once a SupplierFacility field
								// exists. It loads facility entries for the typed text, replaces the
								// facility adapter's contents with them, then clears the field.
								// Failures are swallowed, so the validity check below still runs.
								if (keyName.equals("Supplier")
										&& supplierFacilityId != 0) {
									ArrayList<String> facilities = new ArrayList<String>();
									commonAdapter.getSupplierFacility(
											Constants.SelectedProfile
													.getProfileId(), s
													.toString(),
											facilities);
									// The facility field is looked up through the activity by its
									// index id, the same number stored in supplierFacilityId.
									CustomAutoCompleteTextView facilityField = (CustomAutoCompleteTextView) getActivity()
											.findViewById(supplierFacilityId);
									ArrayAdapter<String> spinnerArrayAdapter = (ArrayAdapter<String>) facilityField
											.getAdapter();
									spinnerArrayAdapter.clear();
									spinnerArrayAdapter
											.addAll(facilities);
									spinnerArrayAdapter.notifyDataSetChanged();
									facilityField.setText("",
											TextView.BufferType.EDITABLE);
								}
							} catch (Exception ex) {

							}
							// ArrayAdapter.getPosition uses equals, so matching is exact and
							// case-sensitive. With entries ["Red", "Blue"], "Red" passes, "red"
							// gets the error and empty text gets none.
							String str = s.toString();
							if (!(adapter.getPosition(str) > -1)
									&& !str.equalsIgnoreCase("")) {
								ed.setError("Please enter correct value");
							}
						}
					});

					// Added to the main linear layout
					formControlsLinearLayout.addView(ed);

				}
					break;
				case DATE: {
					final EditText etDate = new EditText(this.context);
					etDate.setHint("Enter Date");
					etDate.setId(i);
					etDate.setLayoutParams(llpforcontrols);
					// TYPE_NULL keeps the soft keyboard from opening, so the value can only come
					// from the date picker.
					etDate.setInputType(InputType.TYPE_NULL);
					// On the first touch the picker opens and true consumes the event; other touch
					// actions return false and pass on to normal handling.
					etDate.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								analyteLevelImage.setVisibility(View.GONE);
								ShowDate(v);
								return true;
							}
							return false;
						}
					});

					formControlsLinearLayout.addView(etDate);
					if (!value.equalsIgnoreCase("null")
							&& !value.equalsIgnoreCase(""))
						etDate.setText(value, TextView.BufferType.EDITABLE);

				}
					break;
				// Built like the date field, but a touch opens the time picker through ShowTime.
				case TIME: {
					final EditText etTime = new EditText(this.context);
					etTime.setHint("Enter Time");
					etTime.setId(i);
					etTime.setLayoutParams(llpforcontrols);
					etTime.setInputType(InputType.TYPE_NULL);
					etTime.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								analyteLevelImage.setVisibility(View.GONE);
								ShowTime(v);
								return true;
							}
							return false;
						}
					});
					formControlsLinearLayout.addView(etTime);
					if (!value.equalsIgnoreCase("null")
							&& !value.equalsIgnoreCase(""))
						etTime.setText(value, TextView.BufferType.EDITABLE);

				}
					break;
				// Built like the date field, but a touch opens the combined date-and-time picker
				// through ShowDateTime.
				case DATETIME: {
					final EditText etDateTime = new EditText(this.context);
					etDateTime.setId(i);
					etDateTime.setHint("Enter Value");
					etDateTime.setInputType(InputType.TYPE_NULL);
					etDateTime.setLayoutParams(llpforcontrols);
					etDateTime.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								analyteLevelImage.setVisibility(View.GONE);
								ShowDateTime(v);
								return true;
							}
							return false;
						}
					});
					formControlsLinearLayout.addView(etDateTime);
					if (!value.equalsIgnoreCase("null")
							&& !value.equalsIgnoreCase(""))
						etDateTime.setText(value, TextView.BufferType.EDITABLE);

				}
					break;
				// A GPS field is an inflated block of ten inputs: direction, degrees, minutes and
				// seconds for latitude and for longitude, then altitude and accuracy.
				case GPS: {
					// The parent layout inflater
					LayoutInflater inflater = (LayoutInflater) this
							.getActivity().getSystemService(
									Context.LAYOUT_INFLATER_SERVICE);
					// The child view to add to the parent layout
					View v = inflater.inflate(R.layout.gpscontrol, null);
					// Tagged by field index: the save path finds each GPS block by it.
					v.setTag("GPSTAG" + i);
					final CustomAutoCompleteTextView latSpinner = (CustomAutoCompleteTextView) v
							.findViewById(R.id.latSpinner);
					// With no key listener the direction cannot be typed; it can only be picked
					// from the list below.
					latSpinner.setKeyListener(null);
					latSpinner.isEnumerated(true);
					latSpinner.set_isDropDownShowing(false);

					latSpinner.setOnFocusChangeListener(new OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								analyteLevelImage.setVisibility(View.GONE);
								latSpinner.showDropDown();
								latSpinner.set_isDropDownShowing(true);
							} else {
								latSpinner.dismissDropDown();
								latSpinner.set_isDropDownShowing(false);
							}
						}
					});

					latSpinner.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							latSpinner.showDropDown();
							latSpinner.set_isDropDownShowing(true);
						}
					});

					// Hides the soft keyboard on every touch and returns false, so the event still
					// reaches the click and focus handlers.
					latSpinner.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							InputMethodManager inputManager = (InputMethodManager) getActivity()
									.getSystemService(
											Context.INPUT_METHOD_SERVICE);

							inputManager.hideSoftInputFromWindow(
									latSpinner.getWindowToken(), 0);
							return false;
						}
					});

					List<String> latlist = new ArrayList<String>();
					latlist.add("North");
					latlist.add("South");
					ArrayAdapter<String> latAdapter = new ArrayAdapter<String>(
							this.context,
							android.R.layout.simple_spinner_item, latlist);
					latAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					latSpinner.setAdapter(latAdapter);
					latSpinner.setThreshold(1);

					// When a stored value exists the direction is first emptied because the
					// tokenizer below fills every part; otherwise the default applies on tab 1
					// only, as for drop-downs.
					defValue = jobj.getString("DefaultValue");
					if (!value.equals("") && !value.equals("null")) {
						latSpinner.setText("", TextView.BufferType.EDITABLE);
						latSpinner.set_isDropDownShowing(false);
					} else if ((value.equals("") || value.equals("null"))) {
						if (tabIndex == 1) {
							if (!defValue.equalsIgnoreCase("null")) {

								latSpinner.setText(defValue,
										TextView.BufferType.EDITABLE);
								latSpinner.set_isDropDownShowing(false);
							}
						} else {
							latSpinner.setText("", TextView.BufferType.EDITABLE);
							latSpinner.set_isDropDownShowing(false);
						}
					}
					final EditText latEdit1 = (EditText) v
							.findViewById(R.id.latEdit1);
					latEdit1.setOnFocusChangeListener(new OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								analyteLevelImage.setVisibility(View.GONE);
							}
						}
					});

					final EditText latEdit2 = (EditText) v
							.findViewById(R.id.latEdit2);
					latEdit2.setOnFocusChangeListener(new OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								analyteLevelImage.setVisibility(View.GONE);
							}
						}
					});

					final EditText latEdit3 = (EditText) v
							.findViewById(R.id.latEdit3);
					latEdit3.setOnFocusChangeListener(new OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								analyteLevelImage.setVisibility(View.GONE);
							}
						}
					});

					final CustomAutoCompleteTextView longSpinner = (CustomAutoCompleteTextView) v
							.findViewById(R.id.longSpinner);
					longSpinner.setKeyListener(null);
					longSpinner.isEnumerated(true);
					longSpinner
							.setOnFocusChangeListener(new OnFocusChangeListener() {

								@Override
								public void onFocusChange(View v,
										boolean hasFocus) {
									if (hasFocus) {
										analyteLevelImage
												.setVisibility(View.GONE);
										longSpinner.showDropDown();
										longSpinner.set_isDropDownShowing(true);
									} else {
										longSpinner.dismissDropDown();
										longSpinner.set_isDropDownShowing(false);
									}
								}
							});
					longSpinner.set_isDropDownShowing(false);
					longSpinner.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							longSpinner.showDropDown();
							longSpinner.set_isDropDownShowing(true);
						}
					});

					longSpinner.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							InputMethodManager inputManager = (InputMethodManager) getActivity()
									.getSystemService(
											Context.INPUT_METHOD_SERVICE);

							inputManager.hideSoftInputFromWindow(
									latSpinner.getWindowToken(), 0);
							return false;
						}
					});

					List<String> longlist = new ArrayList<String>();
					longlist.add("East");
					longlist.add("West");
					ArrayAdapter<String> longAdapter = new ArrayAdapter<String>(
							this.context,
							android.R.layout.simple_spinner_item, longlist);
					longAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					longSpinner.setAdapter(longAdapter);
					longSpinner.setThreshold(1);
					// Here any value other than a filled one goes to the default branch, which
					// gives the same result as the two-way check used for latitude.
					if (!value.equals("") && !value.equals("null")) {
						longSpinner.setText("", TextView.BufferType.EDITABLE);
						longSpinner.set_isDropDownShowing(false);
					} else {
						if (tabIndex == 1) {
							if (!defValue.equalsIgnoreCase("null")) {
								longSpinner.setText(defValue,
										TextView.BufferType.EDITABLE);
								longSpinner.set_isDropDownShowing(false);
							}
						} else {
							longSpinner.setText("",
									TextView.BufferType.EDITABLE);
							longSpinner.set_isDropDownShowing(false);
						}
					}

					final EditText longEdit1 = (EditText) v
							.findViewById(R.id.longEdit1);
					longEdit1.setOnFocusChangeListener(new OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								analyteLevelImage.setVisibility(View.GONE);
							}
						}
					});

					final EditText longEdit2 = (EditText) v
							.findViewById(R.id.longEdit2);
					longEdit2.setOnFocusChangeListener(new OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								analyteLevelImage.setVisibility(View.GONE);
							}
						}
					});
					final EditText longEdit3 = (EditText) v
							.findViewById(R.id.longEdit3);
					longEdit3.setOnFocusChangeListener(new OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								analyteLevelImage.setVisibility(View.GONE);
							}
						}
					});
					final EditText altEdit = (EditText) v
							.findViewById(R.id.altEdit);
					altEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								analyteLevelImage.setVisibility(View.GONE);
							}
						}
					});

					final EditText accEdit = (EditText) v
							.findViewById(R.id.accEdit);
					accEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								analyteLevelImage.setVisibility(View.GONE);
							}
						}
					});

					// Added to the main linear layout
					formControlsLinearLayout.addView(v);
					// Each watcher is given the top of its coordinate part's range: 90 for
					// latitude degrees, 180 for longitude degrees, 59 for minutes and 59.99 for
					// seconds.
					latEdit1.addTextChangedListener(new GenericTextWatcher(
							this.context, 90.0, latEdit1));
					latEdit2.addTextChangedListener(new GenericTextWatcher(
							this.context, 59, latEdit2));
					latEdit3.addTextChangedListener(new GenericTextWatcher(
							this.context, 59.99, latEdit3));
					longEdit1.addTextChangedListener(new GenericTextWatcher(
							this.context, 180.00, longEdit1));
					longEdit2.addTextChangedListener(new GenericTextWatcher(
							this.context, 59, longEdit2));
					longEdit3.addTextChangedListener(new GenericTextWatcher(
							this.context, 59.99, longEdit3));

					if (!value.equalsIgnoreCase("null")
							&& !value.equalsIgnoreCase("")) {
						// The stored value holds ten '^'-separated tokens in screen order, with
						// '*' for an empty part. For example "North^12^30^15.5^East^77^5^*^900^10"
						// leaves only the longitude seconds empty.
						StringTokenizer st = new StringTokenizer(value, "^");
						// Each pass reads exactly ten tokens; a value with fewer throws
						// NoSuchElementException, and the outer catch then ends the build.
						while (st.hasMoreElements()) {
							String token = st.nextElement().toString();
							if (token.equals("*"))
								token = "";
							latSpinner.setText(token);
							token = st.nextElement().toString();
							if (token.equals("*"))
								token = "";
							latEdit1.setText(token);
							token = st.nextElement().toString();
							if (token.equals("*"))
								token = "";
							latEdit2.setText(token);
							token = st.nextElement().toString();
							if (token.equals("*"))
								token = "";
							latEdit3.setText(token);
							token = st.nextElement().toString();
							if (token.equals("*"))
								token = "";
							longSpinner.setText(token);
							token = st.nextElement().toString();
							if (token.equals("*"))
								token = "";
							longEdit1.setText(token);
							token = st.nextElement().toString();
							if (token.equals("*"))
								token = "";
							longEdit2.setText(token);
							token = st.nextElement().toString();
							if (token.equals("*"))
								token = "";
							longEdit3.setText(token);
							token = st.nextElement().toString();
							if (token.equals("*"))
								token = "";
							altEdit.setText(token);
							token = st.nextElement().toString();
							if (token.equals("*"))
								token = "";
							accEdit.setText(token);
						}
					}
				}
					break;
				case RANGE: {
					LinearLayout rangelayout = new LinearLayout(this.context);
					rangelayout.setOrientation(LinearLayout.HORIZONTAL);
					rangelayout.setLayoutParams(llpforcontrols);
					// This call replaces the margined parameters set just above, so the row fills
					// its parent in both directions with no top margin.
					rangelayout.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));
					TextView txtFrom = new TextView(this.context);
					txtFrom.setText("From : ");
					final EditText edFrom = new EditText(this.context);
					edFrom.setSingleLine();
					// Range boxes get no view id; the save path finds them by these tags, which
					// include the field index.
					edFrom.setTag("edFrom_" + i);
					// setWidth takes pixels, so each box is 250 px wide whatever the screen
					// density.
					edFrom.setWidth(250);
					edFrom.setOnFocusChangeListener(new OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								analyteLevelImage.setVisibility(View.GONE);
							}
						}
					});

					TextView txtTo = new TextView(this.context);
					txtTo.setText("To : ");
					final EditText edTo = new EditText(this.context);
					edTo.setSingleLine();
					edTo.setTag("edTo_" + i);
					edTo.setWidth(250);

					edTo.setOnFocusChangeListener(new OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								analyteLevelImage.setVisibility(View.GONE);
							}
						}
					});
					rangelayout.addView(txtFrom);
					rangelayout.addView(edFrom);
					rangelayout.addView(txtTo);
					rangelayout.addView(edTo);

					formControlsLinearLayout.addView(rangelayout);
					if (!value.equalsIgnoreCase("null")
							&& !value.equalsIgnoreCase("")) {

						// Stored range values are "from^to", and a '*' token reads as empty.
						StringTokenizer st = new StringTokenizer(value, "^");
						// StringTokenizer never returns empty tokens, so without '*' a value such
						// as "^5" would yield only "5", fill From with it and then throw when To
						// is read.
						while (st.hasMoreElements()) {
							String token = st.nextElement().toString();
							if (token.equals("*"))
								token = "";
							edFrom.setText(token);
							token = st.nextElement().toString();
							if (token.equals("*"))
								token = "";
							edTo.setText(token);
						}
					}

					// Both watchers clear the error that validation put on their box as soon as
					// its text changes.
					edTo.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {

						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable s) {
							edTo.setError(null);
						}
					});

					edFrom.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {

						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable s) {
							edFrom.setError(null);
						}
					});

				}
					break;
				case NUMERICTEXT: {
					final EditText numericText = new EditText(this.context);
					numericText.setId(i);
					numericText.setHint("Enter Value");
					numericText.setLines(1);
					numericText.setLayoutParams(llpforcontrols);
					// TYPE_CLASS_NUMBER gives a keyboard for digits only.
					numericText.setInputType(InputType.TYPE_CLASS_NUMBER);
					formControlsLinearLayout.addView(numericText);

					if (!value.equalsIgnoreCase("null")
							&& !value.equalsIgnoreCase(""))
						numericText
								.setText(value, TextView.BufferType.EDITABLE);

					numericText.setOnFocusChangeListener(new OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								analyteLevelImage.setVisibility(View.GONE);
							}
						}
					});

					jArrayCustomFields.getJSONObject(i).put("Value", value);

				}
					break;
				// Any other type becomes a plain single-line text box that is saved the same way
				// as EDITTEXT.
				default: {
					final EditText defaultText = new EditText(this.context);
					defaultText.setId(i);
					defaultText.setHint("Enter Value");
					defaultText.setLines(1);
					defaultText.setLayoutParams(llpforcontrols);
					formControlsLinearLayout.addView(defaultText);

					if (!value.equalsIgnoreCase("null")
							&& !value.equalsIgnoreCase(""))
						defaultText
								.setText(value, TextView.BufferType.EDITABLE);

					defaultText.setOnFocusChangeListener(new OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								analyteLevelImage.setVisibility(View.GONE);
							}
						}
					});

				}
					break;
				}
			}
			// Reached only when every field has been built.
			this.progress.setVisibility(View.GONE);
		} catch (Exception ex) {

		} finally {
			if (formAdapter != null)
				formAdapter.close();
		}

	}

	// Records the touched field's id in the shared static, opens the time picker with the field's
	// current text, and on a pick looks the field up again in mainView by that id, sets the time
	// and clears any error. Opening another picker before picking changes the id the callback
	// uses.
	public void ShowTime(View v) {
		analyteLevelImage.setVisibility(View.GONE);
		CurrentFragmentControlId = v.getId();
		EditText editText = (EditText) v;
		TimePickerFragment timeFragment = TimePickerFragment.newInstance(
				editText.getText().toString(), true);
		timeFragment
				.settListener(new TimePickerFragment.OnTimeSelectedListener() {
					public void onTimeSelected(String selectedTime) {
						EditText et = (EditText) mainView
								.findViewById(FormsCustomDetails.CurrentFragmentControlId);
						et.setText(selectedTime, TextView.BufferType.EDITABLE);
						et.setError(null);
					}
				});
		// Uses the activity's android.app FragmentManager, matching this class's
		// android.app.Fragment base.
		FragmentManager fm = this.getActivity().getFragmentManager();
		timeFragment.show(fm, "timePicker");
	}

	// Works like ShowTime, but with the date-and-time picker; the picked text is written to the
	// field named by CurrentFragmentControlId.
	public void ShowDateTime(View v) {
		analyteLevelImage.setVisibility(View.GONE);
		CurrentFragmentControlId = v.getId();
		EditText editText = (EditText) v;
		DateTimePickerFragment dateFragment = DateTimePickerFragment
				.getInstance(editText.getText().toString(), true);

		dateFragment
				.setListener(new DateTimePickerFragment.onDateTimeSelectedListener() {
					public void onDateTimeSelected(String selectedDate) {
						EditText et = (EditText) mainView
								.findViewById(FormsCustomDetails.CurrentFragmentControlId);
						et.setText(selectedDate, TextView.BufferType.EDITABLE);
						et.setError(null);
					}
				});
		FragmentManager fm = this.getActivity().getFragmentManager();
		dateFragment.show(fm, "DateTimePicker");
	}

	// Works like ShowTime, but with the date picker; the result goes to the field whose id was
	// stored just before the picker opened.
	public void ShowDate(View v) {
		analyteLevelImage.setVisibility(View.GONE);
		CurrentFragmentControlId = v.getId();
		EditText editText = (EditText) v;
		DatePickerFragment dateFragment = DatePickerFragment.newInstance(
				editText.getText().toString(), true);
		dateFragment
				.setdListener(new DatePickerFragment.OnDateSelectedListener() {
					public void onDateSelected(String selectedDate) {
						EditText et = (EditText) mainView
								.findViewById(FormsCustomDetails.CurrentFragmentControlId);
						et.setText(selectedDate, TextView.BufferType.EDITABLE);
						et.setError(null);
					}
				});
		FragmentManager fm = this.getActivity().getFragmentManager();
		dateFragment.show(fm, "DatePicker");
	}

	// Passes the menu to the host activity, which must be a FormsActivity or the cast throws.
	public boolean onCreateOptionsMenu(Menu menu) {
		FormsActivity formsActivityContext = (FormsActivity) getActivity();
		return formsActivityContext.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The Home button returns to Home with isSync false, and CLEAR_TOP removes the activities
		// stacked above an existing Home.
		case android.R.id.home:
			Intent homeintent = new Intent(this.context, Home.class);
			homeintent.putExtra("isSync", false);
			homeintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(homeintent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	// Shows a short toast with fixed text.
	public void displayToast() {
		Toast.makeText(this.getActivity(), "This is test", Toast.LENGTH_SHORT)
				.show();
	}

	// Saving reads the controls without required-field checks and then calls saveForm; submitting
	// checks them and calls submitForm only if all pass. The result is false when a check fails,
	// when the caller's method returns false or when anything throws.
	public boolean fn_SaveFormRequest(LoadResult activity, boolean isSave) {
		boolean isSubmitOrSave = false;
		try {

			if (isSave) {

				if (fn_UpdateJsonObjectValues(false)) {
					isSubmitOrSave = activity.saveForm();
				}
			} else {
				if (fn_UpdateJsonObjectValues(true)) {
					isSubmitOrSave = activity.submitForm();
				}
			}

		} catch (Exception ex) {

		}
		return isSubmitOrSave;
	}

	// Copies every control's text into the Value of its field, encoding ranges and GPS blocks as
	// '^'-joined strings. When checkValid is true, the first empty required field gets an error
	// and focus, and the method returns false at once; in that case the later fields are not read
	// and CustomFields in jobj is left unchanged. Drop-down text outside its list fails even when
	// checkValid is false.
	public boolean fn_UpdateJsonObjectValues(boolean checkValid) {

		try {
			jobj.put("UserName", Constants.SelectedProfile.getUserName()
					.toString().trim());
			jobj.put("ActiveDataRole", Constants.DefaultDataRole.toString()
					.trim());
			jobj.put("UserName", Constants.SelectedProfile.getUserName()
					.toString().trim());

			// The parsed copy is edited field by field and put back into jobj only at the end.
			JSONArray jArrayCustomFields = new JSONArray(
					jobj.getString("CustomFields"));

			// Walks the fields in the same order as AddCustomControls, so index i names the same
			// control here that it did when the form was built.
			for (int i = 0, length = jArrayCustomFields.length(); i < length; i++) {

				JSONObject jobjfield = jArrayCustomFields.getJSONObject(i);

				ControlType controlType = ControlType.values()[jobjfield
						.getInt("Type")];

				switch (controlType) {
				case EDITTEXT:
				case DATE:
				case TIME:
				case DATETIME:
					try {
						// Found by the index id that was set when the field was built.
						EditText et = (EditText) mainView.findViewById(i);
						// Hide soft keyboard, if visible
						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(
										Context.INPUT_METHOD_SERVICE);
						// Hides the keyboard for the fragment's whole window, so a focused field
						// of any kind loses it.
						imm.hideSoftInputFromWindow(mainView.getWindowToken(),
								0);
						// Optional fields are stored as typed, even when empty. A required field
						// is rejected only when it is empty on submit; when saving, an empty
						// required field is stored as "".
						if (jobjfield.getString("IsOptional")
								.equalsIgnoreCase("true")) {
							et.clearFocus();
							et.setError(null);
							jArrayCustomFields.getJSONObject(i).put("Value",
									et.getText().toString().trim());
							continue;
						} else if (et.getText().toString().trim()
								.equalsIgnoreCase("")
								&& checkValid) {
							et.clearFocus();
							et.requestFocus();
							et.setError("Please enter values for all input fields");
							return false;
						} else {
							et.clearFocus();
							et.setError(null);
							jArrayCustomFields.getJSONObject(i).put(
									"Value",
									et.getText().toString()
											.trim());
							continue;
						}
					} catch (Exception ex) {

					}
					// Reached only when the block above threw, for example because no view has id
					// i; the field's Value then stays as parsed.
					break;
				case SPINNER:
					try {
						CustomAutoCompleteTextView ed = (CustomAutoCompleteTextView) mainView
								.findViewById(i);
						ArrayAdapter<String> spinnerAdapter = (ArrayAdapter<String>) ed
								.getAdapter();
						// Optional drop-downs may be empty, which stores "", but any text they
						// hold must match a list entry exactly, on save as well as on submit.
						if (jobjfield.getString("IsOptional").equalsIgnoreCase(
								"true")) {
							ed.clearFocus();
							if (ed.getText().toString().equalsIgnoreCase("")) {
								jArrayCustomFields.getJSONObject(i).put("Value",
										"");
								continue;
							} else {
								String str = ed.getText().toString();
								if (spinnerAdapter.getPosition(str) > -1
										|| str.equalsIgnoreCase("")) {
									jArrayCustomFields.getJSONObject(i).put(
											"Value",
											ed.getText().toString()
													.trim());
									continue;
								} else {
									ed.setError(null);
									ed.setFocusable(true);
									ed.requestFocus(0);
									ed.setFocusableInTouchMode(true);
									ed.setError("Please enter correct value");
									return false;
								}
							}
						} else if (ed.getText().toString().trim()
								.equalsIgnoreCase("")
								&& checkValid) {
							// Required and empty on submit: the error is shown and focus is
							// requested, which also opens the list through its focus listener.
							ed.setError(null);
							ed.setFocusable(true);
							ed.requestFocus(0);
							ed.setFocusableInTouchMode(true);
							ed.setError("Please enter values for all input fields");
							return false;
						} else {
							// Reached for a required field when saving, or when it holds text.
							// Empty text is stored as "null", unlike the optional case's "", and
							// the builder reads both back as an empty field.
							if (ed.getText().toString().trim()
									.equalsIgnoreCase("")) {
								ed.clearFocus();
								jArrayCustomFields.getJSONObject(i).put("Value",
										"null");
								continue;
							} else {
								String str = ed.getText().toString();
								if (spinnerAdapter.getPosition(str) > -1
										|| str.equalsIgnoreCase("")) {
									ed.clearFocus();
									jArrayCustomFields.getJSONObject(i).put(
											"Value",
											ed.getText().toString()
													.trim());
									continue;
								} else {
									ed.setError(null);
									ed.setFocusable(true);
									ed.requestFocus(0);
									ed.setFocusableInTouchMode(true);
									ed.setError("Please enter correct value");
									return false;
								}

							}
						}
					} catch (Exception ex) {

					}
					break;
				case GPS:
					try {
						// GPS blocks have no view id; the tag "GPSTAG" plus the index finds the
						// block added for this field.
						View frmView = formControlsLinearLayout
								.findViewWithTag("GPSTAG" + i);

						CustomAutoCompleteTextView latSpinner = (CustomAutoCompleteTextView) frmView
								.findViewById(R.id.latSpinner);
						EditText latEdit1 = (EditText) frmView
								.findViewById(R.id.latEdit1);
						EditText latEdit2 = (EditText) frmView
								.findViewById(R.id.latEdit2);
						EditText latEdit3 = (EditText) frmView
								.findViewById(R.id.latEdit3);
						CustomAutoCompleteTextView longSpinner = (CustomAutoCompleteTextView) frmView
								.findViewById(R.id.longSpinner);
						EditText longEdit1 = (EditText) frmView
								.findViewById(R.id.longEdit1);
						EditText longEdit2 = (EditText) frmView
								.findViewById(R.id.longEdit2);
						EditText longEdit3 = (EditText) frmView
								.findViewById(R.id.longEdit3);
						EditText altEdit = (EditText) frmView
								.findViewById(R.id.altEdit);
						EditText accEdit = (EditText) frmView
								.findViewById(R.id.accEdit);

						// All ten parts are trimmed, so text made only of spaces counts as empty.
						String latDirection = latSpinner.getText().toString().trim();
						String latDegrees = latEdit1.getText().toString().trim();
						String latMinutes = latEdit2.getText().toString().trim();
						String latSeconds = latEdit3.getText().toString().trim();
						String longDirection = longSpinner.getText().toString().trim();
						String longDegrees = longEdit1.getText().toString().trim();
						String longMinutes = longEdit2.getText().toString().trim();
						String longSeconds = longEdit3.getText().toString().trim();
						String altitude = altEdit.getText().toString().trim();
						String accuracy = accEdit.getText().toString().trim();
						StringBuffer sb = new StringBuffer();
						// Optional GPS fields on submit are all-or-nothing: all ten parts filled,
						// or all empty. When saving, an optional field skips this branch, passes
						// every checkValid test below and is stored by the final else.
						if ((jobjfield.getString("IsOptional")
								.equalsIgnoreCase("true") & checkValid)) {

							if (checkValid) {
								if (!latDirection.equalsIgnoreCase("")
										&& !latDegrees.equalsIgnoreCase("")
										&& !latMinutes.equalsIgnoreCase("")
										&& !latSeconds.equalsIgnoreCase("")
										&& !longDirection.equalsIgnoreCase("")
										&& !longDegrees.equalsIgnoreCase("")
										&& !longMinutes.equalsIgnoreCase("")
										&& !longSeconds.equalsIgnoreCase("")
										&& !altitude.equalsIgnoreCase("")
										&& !accuracy.equalsIgnoreCase("")) {
									// For example North, 12, 30, 15.5, East, 77, 5, 10, 900, 3 is
									// stored as "North^12^30^15.5^East^77^5^10^900^3".
									sb.append(latDirection + "^" + latDegrees + "^" + latMinutes + "^"
											+ latSeconds + "^" + longDirection + "^" + longDegrees + "^"
											+ longMinutes + "^" + longSeconds + "^" + altitude + "^"
											+ accuracy);

								} else if (latDirection.equalsIgnoreCase("")
										&& latDegrees.equalsIgnoreCase("")
										&& latMinutes.equalsIgnoreCase("")
										&& latSeconds.equalsIgnoreCase("")
										&& longDirection.equalsIgnoreCase("")
										&& longDegrees.equalsIgnoreCase("")
										&& longMinutes.equalsIgnoreCase("")
										&& longSeconds.equalsIgnoreCase("")
										&& altitude.equalsIgnoreCase("")
										&& accuracy.equalsIgnoreCase("")) {
									// All ten empty stores an empty Value, which the builder reads
									// back as no stored value.
									sb.append("");
								} else {
									// A partly filled optional block shows the all-fields message
									// as a toast, because no single part is marked, and fails the
									// request.
									LayoutInflater inflater = getActivity()
											.getLayoutInflater();
									View layout = inflater.inflate(
											R.layout.toast,
											(ViewGroup) mainView
													.findViewById(R.id.toast_layout_root));

									TextView text = (TextView) layout
											.findViewById(R.id.text);
									Helper.displayToast(
											getResources()
													.getString(
															R.string.msg_inputAllFieldsCreateBatch),
											text, layout, context);

									return false;
								}
							} else {
								if (latDirection.equalsIgnoreCase("")) {
									sb.append('*');
								} else {
									sb.append(latDirection);
								}

								sb.append('^');
								if (latDegrees.equalsIgnoreCase("")) {
									sb.append('*');
								} else {
									sb.append(latDegrees);
								}
								sb.append('^');
								if (latMinutes.equalsIgnoreCase("")) {
									sb.append('*');
								} else {
									sb.append(latMinutes);
								}
								sb.append('^');
								if (latSeconds.equalsIgnoreCase("")) {
									sb.append('*');
								} else {
									sb.append(latSeconds);
								}
								sb.append('^');
								if (longDirection.equalsIgnoreCase("")) {
									sb.append('*');
								} else {
									sb.append(longDirection);
								}
								sb.append('^');
								if (longDegrees.equalsIgnoreCase("")) {
									sb.append('*');
								} else {
									sb.append(longDegrees);
								}
								sb.append('^');
								if (longMinutes.equalsIgnoreCase("")) {
									sb.append('*');
								} else {
									sb.append(longMinutes);
								}
								sb.append('^');
								if (longSeconds.equalsIgnoreCase("")) {
									sb.append('*');
								} else {
									sb.append(longSeconds);
								}
								sb.append('^');
								if (altitude.equalsIgnoreCase("")) {
									sb.append('*');
								} else {
									sb.append(altitude);
								}
								sb.append('^');
								if (accuracy.equalsIgnoreCase("")) {
									sb.append('*');
								} else {
									sb.append(accuracy);
								}
							}

							jArrayCustomFields.getJSONObject(i).put("Value",
									sb.toString());
							continue;
						} else if (latDirection.equalsIgnoreCase("") && checkValid) {
							// Required parts are checked in screen order and only the first empty
							// one is reported. For example, with both latitude direction and
							// degrees filled but minutes empty, latEdit2 gets the error.
							latSpinner.setFocusable(true);
							latSpinner.requestFocus(0);
							latSpinner.setFocusableInTouchMode(true);
							latSpinner
									.setError("Please enter values for all input fields.");
							return false;
						} else if (latDegrees.equalsIgnoreCase("") && checkValid) {
							// Each step also clears the error on the part checked just before it,
							// so a message left by an earlier submit moves to the part that is now
							// empty.
							latSpinner.clearFocus();
							latEdit1.requestFocus();
							latSpinner.setError(null);
							latEdit1.setError("Please enter values for all input fields.");
							return false;
						} else if (latMinutes.equalsIgnoreCase("") && checkValid) {
							latEdit1.clearFocus();
							latEdit2.requestFocus();
							latEdit1.setError(null);
							latEdit2.setError("Please enter values for all input fields.");
							return false;
						} else if (latSeconds.equalsIgnoreCase("") && checkValid) {
							latEdit2.clearFocus();
							latEdit3.requestFocus();
							latEdit2.setError(null);
							latEdit3.setError("Please enter values for all input fields.");
							return false;
						} else if (longDirection.equalsIgnoreCase("") && checkValid) {
							latEdit3.clearFocus();
							longSpinner.setFocusable(true);
							longSpinner.requestFocus(0);
							longSpinner.setFocusableInTouchMode(true);
							latEdit3.setError(null);
							longSpinner
									.setError("Please enter values for all input fields.");
							return false;
						} else if (longDegrees.equalsIgnoreCase("") && checkValid) {
							longSpinner.clearFocus();
							longEdit1.requestFocus();
							longSpinner.setError(null);
							longEdit1
									.setError("Please enter values for all input fields.");
							return false;
						} else if (longMinutes.equalsIgnoreCase("") && checkValid) {
							longEdit1.clearFocus();
							longEdit2.requestFocus();
							longEdit1.setError(null);
							longEdit2
									.setError("Please enter values for all input fields.");
							return false;
						} else if (longSeconds.equalsIgnoreCase("") && checkValid) {
							longEdit2.clearFocus();
							longEdit3.requestFocus();
							longEdit2.setError(null);
							longEdit3
									.setError("Please enter values for all input fields.");
							return false;
						} else if (altitude.equalsIgnoreCase("") && checkValid) {
							longEdit3.clearFocus();
							altEdit.requestFocus();
							longEdit3.setError(null);
							altEdit.setError("Please enter values for all input fields.");
							return false;
						} else if (accuracy.equalsIgnoreCase("") && checkValid) {
							altEdit.clearFocus();
							accEdit.requestFocus();
							altEdit.setError(null);
							accEdit.setError("Please enter values for all input fields.");
							return false;
						} else {
							// Reached when every required part is filled or when saving; empty
							// parts become '*' so the tokenizer keeps positions when the form is
							// reopened. Saving with only "North" entered stores
							// "North^*^*^*^*^*^*^*^*^*".
							if (latDirection.equalsIgnoreCase("")) {
								sb.append('*');
							} else {
								sb.append(latDirection);
							}

							sb.append('^');
							if (latDegrees.equalsIgnoreCase("")) {
								sb.append('*');
							} else {
								sb.append(latDegrees);
							}
							sb.append('^');
							if (latMinutes.equalsIgnoreCase("")) {
								sb.append('*');
							} else {
								sb.append(latMinutes);
							}
							sb.append('^');
							if (latSeconds.equalsIgnoreCase("")) {
								sb.append('*');
							} else {
								sb.append(latSeconds);
							}
							sb.append('^');
							if (longDirection.equalsIgnoreCase("")) {
								sb.append('*');
							} else {
								sb.append(longDirection);
							}
							sb.append('^');
							if (longDegrees.equalsIgnoreCase("")) {
								sb.append('*');
							} else {
								sb.append(longDegrees);
							}
							sb.append('^');
							if (longMinutes.equalsIgnoreCase("")) {
								sb.append('*');
							} else {
								sb.append(longMinutes);
							}
							sb.append('^');
							if (longSeconds.equalsIgnoreCase("")) {
								sb.append('*');
							} else {
								sb.append(longSeconds);
							}
							sb.append('^');
							if (altitude.equalsIgnoreCase("")) {
								sb.append('*');
							} else {
								sb.append(altitude);
							}
							sb.append('^');
							if (accuracy.equalsIgnoreCase("")) {
								sb.append('*');
							} else {
								sb.append(accuracy);
							}

							jArrayCustomFields.getJSONObject(i).put("Value",
									sb.toString());
							continue;
						}
					} catch (Exception ex) {

					}
					break;
				case RANGE:
					try {
						// Both boxes are found by the tags set when the range row was built.
						EditText edFrom = (EditText) formControlsLinearLayout
								.findViewWithTag("edFrom_" + i);
						EditText edTo = (EditText) formControlsLinearLayout
								.findViewWithTag("edTo_" + i);
						// Optional ranges are stored whatever they hold; with both boxes empty the
						// Value is "*^*", which reads back as two empty boxes.
						if (jobjfield.getString("IsOptional").equalsIgnoreCase(
								"true")) {
							edFrom.clearFocus();
							edTo.clearFocus();
							edFrom.setError(null);
							edTo.setError(null);
							// An empty side is stored as '*', which reads back as empty. For
							// example, "10^*" is stored when only From is filled.
							String value = (edFrom.getText().toString().trim()
									.equals("") ? "*"
									: edFrom.getText().toString().trim())
									+ "^"
									+ (edTo.getText().toString().trim()
											.equals("") ? "*"
											: edTo.getText().toString()
													.trim());
							jArrayCustomFields.getJSONObject(i).put("Value",
									value);
							continue;
						} else {
							// A required range on submit needs both ends, and From is checked
							// first. When saving, the else branch stores them with '*' for any
							// empty end.
							if (edFrom.getText().toString().trim()
									.equalsIgnoreCase("") && checkValid) {
								edFrom.requestFocus();
								edFrom.setError("Please enter values for all input fields.");
								return false;
							} else if (edTo.getText().toString().trim()
									.equalsIgnoreCase("") && checkValid) {
								edTo.requestFocus();
								edTo.setError("Please enter values for all input fields.");
								return false;
							} else {
								edFrom.setError(null);
								edTo.setError(null);
								// For example From "10" and an empty To give "10^*".
								String value = (edFrom.getText().toString()
										.trim().equals("") ? "*"
										: edFrom.getText().toString().trim())
										+ "^"
										+ (edTo.getText().toString()
												.trim().equals("") ? "*"
												: edTo.getText()
														.toString()
														.trim());
								jArrayCustomFields.getJSONObject(i).put(
										"Value", value);
								continue;
							}

						}
					} catch (Exception ex) {

					}
					break;
				case NUMERICTEXT:
					try {
						// Found by the index id that was set when the numeric field was built.
						EditText numericText = (EditText) mainView
								.findViewById(i);
						// Follows the EDITTEXT rules: optional text is stored as is, an empty
						// required field fails only on submit, and otherwise the trimmed text is
						// stored.
						if (jobjfield.getString("IsOptional").equalsIgnoreCase(
								"true")) {
							numericText.clearFocus();
							numericText.setError(null);
							jArrayCustomFields.getJSONObject(i).put(
									"Value",
									numericText.getText().toString().trim());
							continue;
						} else if (numericText.getText().toString().trim()
								.equalsIgnoreCase("")
								&& checkValid) {
							numericText.requestFocus();
							numericText
									.setError("Please enter values for all input fields.");
							return false;
						} else {
							numericText.clearFocus();
							numericText.setError(null);
							jArrayCustomFields.getJSONObject(i).put(
									"Value",
									numericText.getText().toString()
											.trim());
							continue;
						}
					} catch (Exception ex) {

					}
					break;
				default:
					try {
						// Any type without its own case is read back by its index id as a plain
						// text box and follows the same rules as EDITTEXT.
						EditText etDefault = (EditText) mainView
								.findViewById(i);
						if (jobjfield.getString("IsOptional").equalsIgnoreCase(
								"true")) {
							etDefault.clearFocus();
							etDefault.setError(null);
							jArrayCustomFields.getJSONObject(i).put(
									"Value",
									etDefault.getText().toString().trim());
							continue;
						} else if (etDefault.getText().toString().trim()
								.equalsIgnoreCase("")
								&& checkValid) {
							etDefault.requestFocus();
							etDefault
									.setError("Please enter values for all input fields.");
							return false;
						} else {
							etDefault.clearFocus();
							etDefault.setError(null);
							jArrayCustomFields.getJSONObject(i).put(
									"Value",
									etDefault.getText().toString()
											.trim());
							continue;
						}
					} catch (Exception ex) {

					}
					break;
				}

			}
			// Replaces CustomFields with the edited copy; this point is not reached when a check
			// returned false.
			jobj.put("CustomFields", jArrayCustomFields);
		} catch (Exception ex) {
		}

		// True unless a check returned false above. An exception outside the per-field blocks is
		// caught and true is still returned, and the fields after it keep their parsed values.
		return true;
	}



}
