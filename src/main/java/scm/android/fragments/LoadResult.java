/*
 * Builds one editable row per analyte of a sample form from the model's JSON, validates what the
 * user enters, and writes the values back into the model on save or submit. onCreate reads the
 * launching intent's Status to set isSubmitted and creates the two expression helpers and the
 * Bluetooth connection. onActivityCreated then calls showAnalytesAndResults, which picks a widget
 * per ResultType and wires listeners that feed chemicalCodes and srvWeights into
 * evaluateExpression and parentExpression, so calculated rows recompute as fields lose focus.
 * saveForm and submitForm recompute and then call fill_JSONSampleRequest, which copies widget text
 * into the analyte array, with status 2 enforcing required fields. Focus and touch listeners
 * publish the active row into static Constants fields that the host's camera button reads.
 */
package scm.android.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import scm.android.activity.FormsModel;
import scm.android.activity.Home;
import scm.android.activity.R;
import scm.android.controls.CustomAutoCompleteTextView;
import scm.android.dto.AnalyteResultType;
import scm.android.dto.ResultType;
import scm.android.fragments.DatePickerFragment.OnDateSelectedListener;
import scm.android.fragments.DateTimePickerFragment.OnCameraClickListener;
import scm.android.fragments.DateTimePickerFragment.onDateTimeSelectedListener;
import scm.android.fragments.ImagesDisplayFragment.IImagesDispalyListener;
import scm.android.fragments.ImagesDisplayFragment.IMAGE_TYPE;
import scm.android.fragments.TimePickerFragment.OnTimeSelectedListener;
import scm.android.libs.BlueToothConnection;
import scm.android.libs.BlueToothConnection.IEnableBlueTooth;
import scm.android.libs.EvaluateExpression;
import scm.android.libs.ParentExpression;
import scm.android.utilities.Common;
import scm.android.utilities.Constants;
import scm.android.utilities.ResultValidation;

@SuppressLint({ "CutPasteId", "ClickableViewAccessibility","InflateParams" })
public class LoadResult extends Fragment implements  IEnableBlueTooth {

	// Set in onCreateView to the host activity; the text watchers compare it with getActivity()
	// and skip validation when the fragment is no longer attached to that same activity.
	public Context context;
	// True while showAnalytesAndResults builds the rows, then set false at its end; the radio
	// listeners check it so that checking defaults during the build does not rerun
	// parentExpression once per row.
	boolean isFirst = true;
	// Sample-level comment: seeded from the data source's "Comments" unless that holds the literal
	// string "null", edited through the comment dialog, and written back to the data source by
	// fill_JSONSampleRequest.
	private String customComments = "";
	LinearLayout analytesLinearLayout;
	ProgressBar progress;
	ImageButton analyteLevelImage;
	// True when the intent's Status extra is 3, 4, 5 or 6; it keeps the camera button hidden and
	// is handed to ResultValidation.
	public boolean isSubmitted;
	private BlueToothConnection mBluetoothConnection;
	public void setCustomComments(String customComments) {
		this.customComments = customComments;
	}

	public String getCustomComments() {
		return customComments;
	}

	// Outcome of validating the most recent trigger analyte. A later row whose TriggerAnalyte
	// names that analyte is shown only when this value matches the row's own "TriggerCondition"
	// string; NONE leaves such rows hidden.
	public enum TriggerCondition {
		NONE, PASS, FAIL
	}

	private EvaluateExpression evaluateExpression;
	// Shared across rows: the afterTextChanged watchers of several row types write it, and the
	// NSRV radio listener reads it, so it holds the text of whichever row changed last, not
	// necessarily the row being checked.
	private String strValue;
	// Set when any row receives an initial value; once all rows exist, a true value runs one
	// loadResult on both helpers so calculated fields show values without user input.
	boolean isCalculate = false;
	// Must be set before onActivityCreated, since the row build reads it; only when it is true and
	// the sample is not submitted do focused rows show the camera button.
	public boolean isALUpload = false;

	public void setALUpload(boolean isALUpload) {
		this.isALUpload = isALUpload;
	}

	// Id of the latest analyte whose TriggerAnalyte is the string "null". Rows are compared
	// against it in array order, so a dependent row is linked only to a trigger that appears
	// before it.
	String triggerAnalyteId = "";
	// Rebuilt on every call to showAnalytesAndResults; rows are addressed in it by their index in
	// the analyte array.
	ResultValidation rvObj = null;
	public TriggerCondition triggerCondition = TriggerCondition.NONE;
	// Edit text that the currently open date or time picker writes into; each picker opening
	// replaces it.
	EditText cedtAnalyteResult;
	// Once set true it stays true for every later picker opened by this fragment; it is passed to
	// the picker factories together with the current text.
	boolean imageFlag = false;

	// Keeps the host's progress bar and camera button; onCreate shows the progress bar, and
	// building the rows hides it again.
	// The framework makes a fragment again with this one when the screen is recreated.
	public LoadResult() {
	}

	// Both views must be non-null: onCreate and the row build call them without checks.
	public LoadResult(ProgressBar progressbar,ImageButton ibcamera) {
		progress = progressbar;
		analyteLevelImage=ibcamera;
	}

	public View mainView;
	FormsModel model;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Captured here so the watchers can later tell whether they still belong to the activity
		// that created this view.
		context = getActivity();
		// attachToRoot is false because the framework adds the returned view to the container
		// itself.
		mainView = inflater.inflate(R.layout.loadresults, container, false);

		return mainView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement both listener interfaces; the casts run before any
			// images are requested.
			imageDisplayListener = (IImagesDispalyListener) activity;
			imageLoad = (IImagesLoad) activity;
			// Asks for images with no analyte id and the analyte-level flag, then for sample-level
			// images, before any analyte row exists.
			imageLoad.loadImages(null, true);
			imageDisplayListener.loadSamplelevelImages();
		} catch (ClassCastException exception) {
			// Rethrown with the activity's description so the crash names the host that lacks the
			// interfaces.
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shown while rows are built; showAnalytesAndResults hides it again even when the build
		// fails.
		progress.setVisibility(View.VISIBLE);
		// Bundle.getInt returns 0 when the key is absent, so a missing Status counts as not
		// submitted; e.g. Status 2 leaves the form editable, Status 4 locks image capture. The
		// extras bundle itself must exist.
		isSubmitted = getActivity().getIntent().getExtras().getInt("Status") == 3
				|| getActivity().getIntent().getExtras().getInt("Status") == 4
				|| getActivity().getIntent().getExtras().getInt("Status") == 5
				|| getActivity().getIntent().getExtras().getInt("Status") == 6;

		// Both helpers must exist before onActivityCreated, because the row build registers
		// widgets with them.
		evaluateExpression = new EvaluateExpression(getActivity());
		parentExpression = new ParentExpression(getActivity());

		// This fragment is the connection's IEnableBlueTooth callback, so it receives
		// enableBlueTooth and calculateReading; the binding is released in onDestroy.
		mBluetoothConnection = new BlueToothConnection(getActivity());
		mBluetoothConnection.setmIEnableBlueTooth(this);
		mBluetoothConnection.doBind();
	}

	// Must be called before onActivityCreated, which dereferences model without a null check.
	public void setFormDetails(FormsModel model) {
		this.model = model;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Gives the model the current activity before its data source and arrays are read.
		model.setContext(getActivity());
		JSONObject jsonObjOfSampleDetails = model.getDataSource();

		// One builder is handed to both model calls, the analyte array being requested first.
		StringBuilder sbRDVIds = new StringBuilder();
		try {
			// The JSON may carry the literal string "null" here; it is filtered out so the comment
			// dialog does not start with that text.
			if(jsonObjOfSampleDetails.has("Comments") && !jsonObjOfSampleDetails.getString("Comments").equals("null")){
				setCustomComments(jsonObjOfSampleDetails
						.getString("Comments"));
				}
			// Errors inside a row are swallowed by showAnalytesAndResults; this catch covers
			// reading the comment and the model arrays.
			showAnalytesAndResults(model.getAnalyteArray(sbRDVIds), model.getSRVArray(sbRDVIds), jsonObjOfSampleDetails);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Analyte code to current value, with SRV names replaced by their weight; handed to
	// evaluateExpression.
	// The evaluator reads it on its pool threads while this screen writes it, so every access is
	// synchronized.
	public Map<String, String> chemicalCodes = Collections.synchronizedMap(new HashMap<String, String>());
	// Maps a special result value's name to its weight. Case-insensitive ordering means "Absent"
	// and "absent" share one entry; putSRVValues trims names and stores "NA" for an empty or
	// "null" weight.
	public Map<String, String> srvWeights = new TreeMap<String, String>(
			String.CASE_INSENSITIVE_ORDER);
	private ParentExpression parentExpression;
	// Adds one row per analyte at index j, so child i of the layout always pairs with element i of
	// the array, which setAnalyteNames, calculateFields and fill_JSONSampleRequest rely on. Each
	// row is filled from its JSON, given a widget by ResultType, seeded with its default or saved
	// result, validated, and linked into the expression helpers. An exception inside a type's case
	// ends that row's setup but the row is still added; an exception outside the switch stops the
	// loop and later rows are not added.
	private void showAnalytesAndResults(JSONArray jsonArrayOfAnalytes,
			JSONArray jsonArrayOfSRVs, JSONObject jsonObjOfSampleDetails) {
		try {
			analytesLinearLayout = (LinearLayout) mainView
					.findViewById(R.id.AnalytesLinearLayout);

			// The validator receives the layout and the full analyte array; later calls identify a
			// row by its index ain.
			rvObj = new ResultValidation(getActivity(), jsonObjOfSampleDetails,
					analytesLinearLayout, model.getType(),
					jsonArrayOfAnalytes,analyteLevelImage,isSubmitted,isALUpload);

			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int length = jsonArrayOfAnalytes.length();

			// The camera button starts hidden unless uploads are allowed and the sample is not yet
			// submitted; focus listeners toggle it per row afterwards.
			if(!isALUpload || isSubmitted)
			{
				analyteLevelImage.setVisibility(View.GONE);
			}
			for (int j = 0; j < length; j++) {
				boolean isTriggerAnalyte=false;
				// A null parent means the row root's own layout parameters are not applied at
				// inflation; addView supplies defaults later.
				View view = inflater.inflate(R.layout.analyte_loadresults, null);
				// Copy of the loop index that the anonymous listeners capture to identify this row
				// to the validator.
				int ain=j;
				JSONObject objAnalyte = jsonArrayOfAnalytes.getJSONObject(j);
				view.setTag(j);

				String analyteName = objAnalyte.getString("AnalyteName");
				String analyteId = objAnalyte.getString("AnalyteId");
				String min = objAnalyte.getString("Min");
				String max = objAnalyte.getString("Max");
				// Stays null when the key is absent; every later use first tests has("Result") so
				// the null is never dereferenced on those paths.
				String result = null;
				if(objAnalyte.has("Result"))
					result = objAnalyte.getString("Result");

				TextView txtAnalyteName = (TextView) view
						.findViewById(R.id.lblAnalyteName);

				LinearLayout analyteLevelImagesLayout = (LinearLayout) view
						.findViewById(R.id.analyteLevelImagesLinearLayout);

				LinearLayout correctiveActionImageLayout = (LinearLayout) view
						.findViewById(R.id.correctiveActionImagesLinearLayout);

				if (imageDisplayListener != null) {
					LinearLayout etResultLayout = (LinearLayout) view
							.findViewById(R.id.edtResultValidationLayout);
					
					// The validation layout's visibility comes from the inflated row's default
					// state; when it is gone, corrective-action images are hidden and removed for
					// this analyte, and images open in the first mode.
					if (etResultLayout.getVisibility() == View.GONE)
					{
						analyteLevelImage.setVisibility(View.GONE);
						correctiveActionImageLayout.setVisibility(View.GONE);
						imageDisplayListener.openImagesDisplay(true, analyteId,
								analyteName, IMAGE_TYPE.ANALYTE,
								analyteLevelImagesLayout,
								correctiveActionImageLayout);
						imageDisplayListener.removeCorrectImages(analyteId);
					}
					else
					{
						imageDisplayListener.openImagesDisplay(false, analyteId,
								analyteName, IMAGE_TYPE.ANALYTE,
								analyteLevelImagesLayout,
								correctiveActionImageLayout);
					}
				}

				txtAnalyteName.setText(analyteName);
				TextView txtResultUOM = (TextView) view
						.findViewById(R.id.lblResultUOM);
				String hint = objAnalyte.getString("Hint");
				// A hint is shown only when HasHint is "true" and the text is neither empty nor
				// the literal "null".
				if (objAnalyte.getString("HasHint").equalsIgnoreCase("true")
						&& !hint.equalsIgnoreCase("null")
						&& !TextUtils.isEmpty(hint)) {
					TextView txtHint = (TextView) view
							.findViewById(R.id.lblAnalyteHint);
					txtHint.setVisibility(View.VISIBLE);
					txtHint.setText(hint);
				}

				// A literal "null" TriggerAnalyte marks this row as a trigger. triggerCondition is
				// reset to NONE so an earlier trigger's outcome does not leak into rows that
				// depend on this one.
				if (objAnalyte.getString("TriggerAnalyte").equalsIgnoreCase(
						"null")) {
					triggerAnalyteId = analyteId;
					triggerCondition = TriggerCondition.NONE;
					isTriggerAnalyte=true;
				}

				// valueOf throws on an unknown or misspelled type; that escapes the switch and
				// stops the whole build.
				AnalyteResultType analyteResultType = AnalyteResultType
						.valueOf(objAnalyte.getString("ResultType").trim());
				switch (analyteResultType) {
				case NSRV:
					try {

						TextView txtMinMaxValue = (TextView) view
								.findViewById(R.id.lblMinMaxValues);

						// stripTrailingZeros plus toPlainString turns "10.500" into "10.5" and
						// "100.00" into "100" rather than "1E+2". A bound that is not numeric
						// throws and ends this row's setup in the case's catch.
						if (!min.equalsIgnoreCase("null")
								&& !max.equalsIgnoreCase("null"))
							txtMinMaxValue.setText("Min: "
									+ new BigDecimal(min).stripTrailingZeros()
											.toPlainString() + " | Max: "
									+ new BigDecimal(max).stripTrailingZeros()
											.toPlainString());

						else if (!min.equalsIgnoreCase("null"))
							txtMinMaxValue.setText("Min: "
									+ new BigDecimal(min).stripTrailingZeros()
											.toPlainString());

						else if (!max.equalsIgnoreCase("null"))
							txtMinMaxValue.setText("Max: "
									+ new BigDecimal(max).stripTrailingZeros()
											.toPlainString());
						
						// -1 means no option is preselected.
						int defaultIndex = -1;
						// position within this analyte's own special result values
						int analyteSrvIndex = 0;
						List<String> specialResultValuesOfAnalyte = new ArrayList<String>();
						int srvLength = jsonArrayOfSRVs.length();
						// Every SRV of the form is registered in srvWeights, not only this
						// analyte's, so any row can map any SRV name to its weight. The last
						// matching SRV that is either default or equal to the saved result wins:
						// options [X default, Y] with saved result "Y" give index 0, then 1.
						for (int srvIndex = 0; srvIndex < srvLength; srvIndex++) {
							JSONObject specialResultValue = jsonArrayOfSRVs
									.getJSONObject(srvIndex);
							putSRVValues(
									specialResultValue
											.getString("SpecialValueName"),
									specialResultValue.getString("Weight"));
							if (objAnalyte.getString("RDVId")
									.equalsIgnoreCase(
											specialResultValue
													.getString("RDVId"))) {
								specialResultValuesOfAnalyte
										.add(specialResultValue
												.getString("SpecialValueName"));
								if (specialResultValue.getString("IsDefault")
										.equalsIgnoreCase("true")
										|| (objAnalyte.has("Result") && !result.equalsIgnoreCase("null") && specialResultValue
												.getString(
														"SpecialValueName")
												.equalsIgnoreCase(result)))
									defaultIndex = analyteSrvIndex;
								analyteSrvIndex++;
							}
						}
						// The normal default value is appended as the last option. It becomes the
						// selection when there is no usable saved result or the saved result
						// equals the raw NDV string; with two SRVs and NDV "5.00" the list gains
						// "5" and defaultIndex becomes 2.
						if (!objAnalyte.getString("NDV").equalsIgnoreCase(
								"null")) {
							if (!objAnalyte.has("Result") || result.equalsIgnoreCase("null") || result.equalsIgnoreCase(objAnalyte.getString("NDV")))
								defaultIndex = specialResultValuesOfAnalyte
										.size();
							specialResultValuesOfAnalyte.add(new BigDecimal(
									objAnalyte.getString("NDV"))
									.stripTrailingZeros().toPlainString());
						}

						// Type 0 shows an autocomplete list, type 1 an edit text plus radio
						// buttons; for any other value no input widget is made visible.
						if (Constants.SRVsSeletionType == 0) {
							final CustomAutoCompleteTextView actvSRVs = (CustomAutoCompleteTextView) view
									.findViewById(R.id.edtCustomAutoComplete);
							actvSRVs.setVisibility(View.VISIBLE);

							// A plain substring search of the serialized SRV array; when the
							// analyte's RDVId does not occur there the field offers only a
							// phone-style digit keypad.
							if (!jsonArrayOfSRVs.toString().contains(
									objAnalyte.getString("RDVId")))
								actvSRVs.setInputType(InputType.TYPE_CLASS_PHONE);
							// The tag holds the analyte code, which is the key used for this row
							// in chemicalCodes.
							if (!objAnalyte.getString("AnalyteCode").equals(
									"null")
									&& !TextUtils.isEmpty(objAnalyte
											.getString("AnalyteCode")))
								actvSRVs.setTag(objAnalyte
										.getString("AnalyteCode"));

							// Rows whose ParentId equals this fixed string register their widget
							// under their own analyteId. Then at most one branch applies: ARP
							// first, then SRP, each linking the widget as a child of its ParentId
							// with flag true or false, else a non-empty Expression turns the
							// widget into a disabled calculated field.
							if (objAnalyte.getString("ParentId").equals(
									"00000000-0000-0000-0000-000000000000")) {
								parentExpression.putValue(analyteId, actvSRVs,
										false);
							}
							if (!objAnalyte.getString("ARP").equals("null")
									&& objAnalyte.getString("ARP").equals(
											"True")) {
								parentExpression.addChildElements(objAnalyte
										.getString("ParentId"), actvSRVs, true);
							} else if (!objAnalyte.getString("SRP").equals(
									"null")
									&& objAnalyte.getString("SRP").equals(
											"True")) {
								parentExpression.addChildElements(objAnalyte
										.getString("ParentId"), actvSRVs, false);
							} else if (!objAnalyte.getString("Expression")
									.equals("null")
									&& !TextUtils.isEmpty(objAnalyte
											.getString("Expression"))) {
								actvSRVs.setHint("Calculated Field");

								evaluateExpression.setExpression(actvSRVs,
										objAnalyte.getString("Expression"));
								actvSRVs.setFocusable(false);
								actvSRVs.setEnabled(false);
								actvSRVs.set_isDropDownShowing(false);
							}
							actvSRVs.set_isDropDownShowing(false);
							// A tap on a field that already has focus raises no focus change, so
							// clicks open the list as well.
							actvSRVs.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									actvSRVs.showDropDown();
									actvSRVs.set_isDropDownShowing(true);
								}
							});
							ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
									getActivity(),
									R.layout.multiline_spinner_dropdown_item,
									android.R.id.text1,
									specialResultValuesOfAnalyte);
							actvSRVs.setAdapter(dataAdapter);
							// Suggestions start filtering after a single typed character.
							actvSRVs.setThreshold(1);

							// The default is written first and a saved result, if any, overwrites
							// it, so the field ends with the saved value and a trigger row ends
							// with the saved value's PASS or FAIL. Listeners are attached only
							// afterwards, so these setText calls trigger no watcher.
							if (defaultIndex != -1) {
								isCalculate = true;
								actvSRVs.setText(specialResultValuesOfAnalyte
										.get(defaultIndex));
								if(validResult(objAnalyte,result))
								{
									if(isTriggerAnalyte){
										// fn_ValidateResult returns a boolean that is folded into
										// PASS or FAIL for the dependent rows checked at the end
										// of this iteration.
										triggerCondition = rvObj
												.fn_ValidateResult(
														view,
														ain,
														specialResultValuesOfAnalyte
																.get(defaultIndex),
														objAnalyte,null)==true?TriggerCondition.PASS:TriggerCondition.FAIL;
									}
									else{
									rvObj.fn_ValidateResult(view, ain,
											specialResultValuesOfAnalyte.get(defaultIndex), objAnalyte, null);
									}
								}
							}
							if (objAnalyte.has("Result") && !result.equalsIgnoreCase("null")) {
								isCalculate = true;
								actvSRVs.setText(result);
								if(validResult(objAnalyte,result))
								{
									if(isTriggerAnalyte){
										triggerCondition = rvObj.fn_ValidateResult(view, ain, result,
												objAnalyte, objAnalyte)==true?TriggerCondition.PASS:TriggerCondition.FAIL;
									}
									else
									{
										rvObj.fn_ValidateResult(view, ain, result,
												objAnalyte, objAnalyte);
									}
								}
							}
							// Seeds this row's code with the weight when the text names an SRV,
							// e.g. "Absent" with weight "0" stores "0"; otherwise the raw text,
							// and an empty text becomes "NA".
							String value = actvSRVs.getText().toString();
							if (srvWeights.containsKey(value)) {
								value = srvWeights.get(value);
							}
							putChemicalValues((String) actvSRVs.getTag(), value);
							evaluateExpression.setChemicalCodes(chemicalCodes);
							if (objAnalyte.has("ResultUom")
									&& !objAnalyte.getString("ResultUom")
											.equalsIgnoreCase("null")) {
								txtResultUOM.setVisibility(View.VISIBLE);
								txtResultUOM.setText(objAnalyte
										.getString("ResultUom"));
							}
							// On any focus change a text starting with '.' that isNumeric rejects
							// but isResultValid accepts is prefixed, ".5" becoming "0.5". Gaining
							// focus opens the list and publishes the row; losing it recomputes
							// parents, refreshes this code and reevaluates, then sets error
							// messages.
							actvSRVs.setOnFocusChangeListener(new OnFocusChangeListener() {

								@Override
								public void onFocusChange(View v, boolean hasFocus) {

									String strValue = actvSRVs.getText().toString();

									if (!ResultValidation.isNumeric(strValue)
											&& ResultValidation
													.isResultValid(strValue)) {
										if (strValue.indexOf('.') == 0) {
											StringBuffer sb = new StringBuffer();
											sb.append('0').append(strValue);
											strValue = sb.toString();
											actvSRVs.setText(strValue);
										}
									}
									if (hasFocus) {
										actvSRVs.showDropDown();
										actvSRVs.set_isDropDownShowing(true);

										try {
											if (isALUpload && !isSubmitted) {
												analyteLevelImage
														.setVisibility(View.VISIBLE);
												// These static Constants fields are overwritten by
												// whichever row last gained focus, so the host's
												// camera action always targets that row.
												Constants.str_analyteFlag="TRUE";
											}
											else{
												analyteLevelImage
														.setVisibility(View.GONE);
												Constants.str_analyteFlag="FALSE";
											}
											Constants.str_analyteId=analyteId;
											Constants.str_analyteName=analyteName;
											Constants.analyteLevelImageLayout=(LinearLayout) view.findViewById(R.id.analyteLevelImagesLinearLayout);
											Constants.correctiveActionImageLayout=(LinearLayout) view
													.findViewById(R.id.correctiveActionImagesLinearLayout);
										} catch (Exception e) {
										}
									} else {
										actvSRVs.dismissDropDown();
										actvSRVs.set_isDropDownShowing(false);
										parentExpression.loadResult();
										if (actvSRVs.getTag() != null) {
											String value = actvSRVs.getText()
													.toString();
											if (srvWeights.containsKey(value)) {
												value = srvWeights
														.get(value);
											}
											putChemicalValues(
													(String) actvSRVs.getTag(),
													value);
											evaluateExpression
													.setChemicalCodes(chemicalCodes);
											evaluateExpression.loadResult();
										}

										// A numeric text outside the allowed range gets the range
										// message; a non-empty text that is neither an SRV name
										// nor numeric gets the numeric-or-SRV message.
										if (ResultValidation.isNumeric(strValue)
												&& !ResultValidation
														.isNumericValue(strValue)) {
											actvSRVs.setError("Please enter a valid range from -999999999.9999999999999 to 999999999.9999999999999");
										} else {
											if (!ResultValidation
													.isResultValid(strValue)
													&& ResultValidation
															.isNumericValue(strValue)) {
												actvSRVs.setError("Please enter a valid range from -999999999.9999999999999 to 999999999.9999999999999");
											}
											if (!strValue
													.equalsIgnoreCase("")
													&& !srvWeights
															.containsKey(strValue)
													&& !ResultValidation
															.isNumeric(strValue)) {
												actvSRVs.setError("Please enter a numeric value or select SRV.");
											}
										}

									}
								}

							});

							
							// A text that parses as a date is replaced by "N/A". That setText
							// reenters this watcher once; the second pass sees "N/A", which the
							// equality test excludes, so it does not loop.
							actvSRVs.addTextChangedListener(new TextWatcher() {

								@Override
								public void onTextChanged(CharSequence arg0,
										int arg1, int arg2, int arg3) {

								}

								@Override
								public void beforeTextChanged(
										CharSequence arg0, int arg1,
										int arg2, int arg3) {

								}

								@Override
								public void afterTextChanged(Editable arg0) {

									strValue = actvSRVs.getText().toString();
									if (Common.isDateValid(arg0.toString())
											&& !arg0.toString()
													.equalsIgnoreCase("N/A"))
										actvSRVs.setText("N/A");
									if (ResultValidation.isResultValid(actvSRVs
											.getText().toString())) {
										// The '0' prefix is applied only to the value sent to the
										// validator; the field's visible text keeps its leading
										// dot.
										if (strValue.indexOf('.') == 0) {
											StringBuffer sb = new StringBuffer();
											sb.append('0').append(strValue);
											strValue = sb.toString();
										}
									}
									String value = actvSRVs.getText()
											.toString();
									// Validation runs only while the fragment still belongs to the
									// activity that built the row.
									if(context!=null&&context==getActivity()){
										try {
											if (validResult(objAnalyte, value)) {
												try {
													// validateView receives this row's PASS or FAIL from
													// fn_ValidateResult; after it the error and
													// background are reset, while a rejected "N/A" on a
													// calculated row shows the no-validation image
													// instead.
													rvObj.validateView(
															view,
															rvObj.fn_ValidateResult(
																	view,
																	ain,
																	strValue,
																	objAnalyte,null)==true?TriggerCondition.PASS:TriggerCondition.FAIL);
												} catch (JSONException e) {
													e.printStackTrace();
												}
												actvSRVs.setError(null);
												actvSRVs.setBackgroundDrawable(getResources()
														.getDrawable(R.drawable.focus_disable));
											} else {
												rvObj.fn_SetResultImage(view,
														ResultType.NOVALIDATION,
														0, null, null);
											}
										} catch (Exception e) {

										}
									}
								}
							});
						}
						else if (Constants.SRVsSeletionType == 1) {
							// Type 1: a free edit text for numbers with one radio button per
							// allowed special value.
							EditText etResult = (EditText) view
									.findViewById(R.id.edtAnalyteResult);
							etResult.setVisibility(View.VISIBLE);
							if (!jsonArrayOfSRVs.toString().contains(
									objAnalyte.getString("RDVId")))
								etResult.setInputType(InputType.TYPE_CLASS_PHONE);
							if (objAnalyte.has("AnalyteCode") && !objAnalyte.getString("AnalyteCode").equals(
									"null")
									&& !TextUtils.isEmpty(objAnalyte
											.getString("AnalyteCode")))
								etResult.setTag(objAnalyte
										.getString("AnalyteCode"));

							// The default is written before the radio buttons and watcher exist,
							// so this initial text fires no listener.
							if (defaultIndex != -1) {
								isCalculate = true;
								etResult.setText(specialResultValuesOfAnalyte
										.get(defaultIndex));
								if(validResult(objAnalyte,specialResultValuesOfAnalyte
										.get(defaultIndex)))
								{
									if(isTriggerAnalyte){
										triggerCondition = rvObj
												.fn_ValidateResult(
														view,
														ain,
														specialResultValuesOfAnalyte
																.get(defaultIndex),
														objAnalyte,null)==true?TriggerCondition.PASS:TriggerCondition.FAIL;
									}
									else{
									rvObj.fn_ValidateResult(view, ain,
											specialResultValuesOfAnalyte
													.get(defaultIndex),
											objAnalyte,null);
									}
								}
							}
							final RadioGroup rgSRVs = (RadioGroup) view
									.findViewById(R.id.rgAnalyteSRVs);
							rgSRVs.setVisibility(View.VISIBLE);

							if (objAnalyte.getString("ParentId").equals(
									"00000000-0000-0000-0000-000000000000")) {
								parentExpression.putValue(analyteId, etResult,
										false);
							}
							if (!objAnalyte.getString("ARP").equals("null")
									&& objAnalyte.getString("ARP").equals(
											"True")) {
								parentExpression.addChildElements(objAnalyte
										.getString("ParentId"), etResult, true);
							} else if (!objAnalyte.getString("SRP").equals(
									"null")
									&& objAnalyte.getString("SRP").equals(
											"True")) {
								parentExpression.addChildElements(objAnalyte
										.getString("ParentId"), etResult, false);
							} else if (!objAnalyte.getString("Expression")
									.equals("null")
									&& !TextUtils.isEmpty(objAnalyte
											.getString("Expression"))) {
								etResult.setHint("Calculated Field");
								evaluateExpression.setExpression(etResult,
										objAnalyte.getString("Expression"));
								etResult.setEnabled(false);
								rgSRVs.setVisibility(View.GONE);
								etResult.setFocusable(false);
							}
							// Buttons are added in list order, so child k of the group shows
							// option k; the later defaultIndex check depends on that.
							final int spcLength = specialResultValuesOfAnalyte
									.size();
							for (int k = 0; k < spcLength; k++) {

								final RadioButton rbSRVs = new RadioButton(
										getActivity());
								rbSRVs.setText(specialResultValuesOfAnalyte
										.get(k));
								// On check, publishes the row, copies the button's text into the
								// field, recomputes parents unless the build is still running,
								// refreshes this row's code and reevaluates expressions, then sets
								// range errors.
								rbSRVs.setOnCheckedChangeListener(new OnCheckedChangeListener() {

									@Override
									public void onCheckedChanged(
											CompoundButton buttonView,
											boolean isChecked) {
										// Read before the field is overwritten, so it holds the
										// previous text.
										String value1 = etResult.getText()
												.toString().trim();
										if (isChecked) {

											try {
												if (isALUpload && !isSubmitted) {
													analyteLevelImage
															.setVisibility(View.VISIBLE);
													Constants.str_analyteFlag="TRUE";
												}
												else{
													analyteLevelImage
															.setVisibility(View.GONE);
													Constants.str_analyteFlag="FALSE";
												}
												Constants.str_analyteId=analyteId;
												Constants.str_analyteName=analyteName;
												Constants.analyteLevelImageLayout=(LinearLayout) view.findViewById(R.id.analyteLevelImagesLinearLayout);
												Constants.correctiveActionImageLayout=(LinearLayout) view
														.findViewById(R.id.correctiveActionImagesLinearLayout);
											} catch (Exception e) {

											}
											etResult.setText(buttonView
													.getText());
											// During the build the final recompute at the end of
											// showAnalytesAndResults covers all rows at once.
											if (!isFirst) {
												parentExpression.loadResult();
											}
											if (etResult.getTag() != null) {
												String value = etResult
														.getText()
														.toString();
												if (srvWeights
														.containsKey(value)) {
													value = srvWeights
															.get(value);
												}
												putChemicalValues(
														(String) etResult
																.getTag(),
														value);
												evaluateExpression
														.setChemicalCodes(chemicalCodes);
												evaluateExpression
														.loadResult();
											}
											if (!ResultValidation
													.isResultValid(value1)
													&& ResultValidation
															.isNumericValue(value1)) {
												etResult.setError("Please enter a valid range from -999999999.9999999999999 to 999999999.9999999999999");
											}

											// strValue here is the shared field, last written by
											// whichever row's watcher ran most recently.
											if (strValue != null
													&& !strValue
															.equalsIgnoreCase("")
													&& ResultValidation
															.isNumeric(strValue)) {
												if (!ResultValidation
														.isNumericValue(strValue)
														|| !ResultValidation
																.isResultValid(strValue)) {
													etResult.setError("Please enter a valid range from -999999999.9999999999999 to 999999999.9999999999999");
												}
											} else if (!isChecked
													&& !srvWeights
															.containsKey(value1)
													&& !ResultValidation
															.isNumeric(value1)) {
												etResult.setError("Please enter a numeric value or select SRV.");
											}
										}
									}
								});
								rgSRVs.addView(rbSRVs);
							}
							
							// A saved result replaces the default text, so the radio selection
							// below follows the saved value.
							if (objAnalyte.has("Result") && !result.equalsIgnoreCase("null")) {
								isCalculate = true;
								etResult.setText(result);
								if(validResult(objAnalyte,result))
								{
									if(isTriggerAnalyte){
										triggerCondition = rvObj.fn_ValidateResult(view, ain, result,
												objAnalyte, objAnalyte)==true?TriggerCondition.PASS:TriggerCondition.FAIL;
									}
									else
									{
										rvObj.fn_ValidateResult(view, ain, result,
												objAnalyte, objAnalyte);
									}
								}
							}
							
							
							// Checks the default button only when its label matches the final
							// text; a saved result that differs leaves the default unchecked.
							if (defaultIndex != -1) {
								
								if (((RadioButton) rgSRVs
										.getChildAt(defaultIndex)).getText()
										.toString()
										.equals(etResult.getText().toString()))
									((RadioButton) rgSRVs
											.getChildAt(defaultIndex))
											.setChecked(true);
							}

							// Checks the first button whose label equals the field's text exactly;
							// the group allows only one checked button.
							if (etResult.getText().toString() != null) {
								int radioChild = rgSRVs.getChildCount();
								for (int k = 0; k < radioChild; k++) {
									if (((RadioButton) rgSRVs.getChildAt(k))
											.getText().toString()
											.equals(etResult.getText()
													.toString())) {
										((RadioButton) rgSRVs.getChildAt(k))
												.setChecked(true);
										break;
									}
								}
							}
							if (objAnalyte.has("ResultUom")
									&& !objAnalyte.getString("ResultUom")
											.equalsIgnoreCase("null")) {
								txtResultUOM.setVisibility(View.VISIBLE);
								txtResultUOM.setText(objAnalyte
										.getString("ResultUom"));
							}
							// Same focus behaviour as the autocomplete row: publish on gain;
							// recompute, refresh the code and set errors on loss, with the
							// leading-dot prefix applied first.
							etResult.setOnFocusChangeListener(new OnFocusChangeListener() {

								@Override
								public void onFocusChange(View v,
										boolean hasFocus) {

									String strvalue = etResult.getText()
											.toString().trim();
									if (!ResultValidation.isNumeric(strvalue)
											&& ResultValidation
													.isResultValid(strvalue)) {
										if (strvalue.indexOf('.') == 0) {
											StringBuffer sb = new StringBuffer();
											sb.append('0').append(strvalue);
											strvalue = sb.toString();
											etResult.setText(strvalue);
										}
									}
									if (hasFocus) {

										try {
											if (isALUpload && !isSubmitted) {
												analyteLevelImage
														.setVisibility(View.VISIBLE);
												Constants.str_analyteFlag="TRUE";
											}
											else{
												analyteLevelImage
														.setVisibility(View.GONE);
												Constants.str_analyteFlag="FALSE";
											}
											Constants.str_analyteId=analyteId;
											Constants.str_analyteName=analyteName;
											Constants.analyteLevelImageLayout=(LinearLayout) view.findViewById(R.id.analyteLevelImagesLinearLayout);
											Constants.correctiveActionImageLayout=(LinearLayout) view
													.findViewById(R.id.correctiveActionImagesLinearLayout);
										} catch (Exception e) {

										}

									} else {
										parentExpression.loadResult();
										if (etResult.getTag() != null) {
											String value = etResult.getText()
													.toString();
											if (srvWeights
													.containsKey(value)) {
												value = srvWeights
														.get(value);
											}
											putChemicalValues(
													(String) etResult.getTag(),
													value);
											evaluateExpression
													.setChemicalCodes(chemicalCodes);
											evaluateExpression.loadResult();
										}
									}

									if (strvalue != null
											&& !strvalue
													.equalsIgnoreCase("")
											&& ResultValidation
													.isNumeric(strvalue)
											&& !ResultValidation
													.isNumericValue(strvalue)) {
										etResult.setError("Please enter a valid range from -999999999.9999999999999 to 999999999.9999999999999");
									} else {
										if (!ResultValidation
												.isResultValid(strvalue)
												&& ResultValidation
														.isNumericValue(strvalue)) {
											etResult.setError("Please enter a valid range from -999999999.9999999999999 to 999999999.9999999999999");
										}
										if (!strvalue.equalsIgnoreCase("")
												&& !srvWeights
														.containsKey(strvalue)
												&& !ResultValidation
														.isNumeric(strvalue)) {
											etResult.setError("Please enter a numeric value or select SRV.");
										}
									}
								}
							});
							// Seeds this row's code once the saved or default text is final,
							// mapping an SRV name to its weight.
							String value = etResult.getText()
									.toString();
							if (srvWeights.containsKey(value)) {
								value = srvWeights.get(value);
							}
							putChemicalValues(
									(String) etResult.getTag(),
									value);
							evaluateExpression
									.setChemicalCodes(chemicalCodes);
							// Keeps the radio group in step with typed text. When this watcher
							// checks a button, that button's listener writes the same text back
							// and the watcher runs again, finds the button already checked, and
							// stops.
							etResult.addTextChangedListener(new TextWatcher() {

								@Override
								public void onTextChanged(CharSequence arg0,
										int arg1, int arg2, int arg3) {

								}

								@Override
								public void beforeTextChanged(
										CharSequence arg0, int arg1,
										int arg2, int arg3) {

								}

								@Override
								public void afterTextChanged(Editable arg0) {
									// The row's own text: checking a radio below changes other
									// rows, whose watchers set the shared strValue.
									String strValue = etResult.getText()
											.toString();

									if (Common.isDateValid(arg0.toString())
											&& !arg0.toString()
													.equalsIgnoreCase("N/A"))
										etResult.setText("N/A");
									if (!strValue.equalsIgnoreCase("")
											&& !srvWeights
													.containsKey(strValue)) {
										// A non-empty text that is not an SRV name, such as a
										// typed number, leaves no button checked.
										rgSRVs.clearCheck();
									} else {
										int radioChild = rgSRVs
												.getChildCount();
										// Empty text or an SRV name: a button whose label matches
										// ignoring case gets checked.
										for (int i = 0; i < radioChild; i++) {
											RadioButton rb = (RadioButton) rgSRVs
													.getChildAt(i);
											if (rb.getText()
													.toString()
													.equalsIgnoreCase(
															strValue)) {
												rb.setChecked(true);
											}
										}
									}
									if (ResultValidation.isResultValid(etResult
											.getText().toString())) {
										if (strValue.indexOf('.') == 0) {
											StringBuffer sb = new StringBuffer();
											sb.append('0').append(strValue);
											strValue = sb.toString();
										}
									}
									String value = etResult.getText()
											.toString();
									if (validResult(objAnalyte, value)) {
										if(context!=null&&context==getActivity()){
										try {
											rvObj.validateView(
													view,
													rvObj.fn_ValidateResult(
															view,
															ain,
															strValue,
															objAnalyte, null)==true?TriggerCondition.PASS:TriggerCondition.FAIL);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										etResult.setError(null);
										etResult.setBackgroundDrawable(getResources()
												.getDrawable(R.drawable.focus_disable));
									}} else {
										rvObj.fn_SetResultImage(
												view,
												ResultType.NOVALIDATION, 0,
												null, null);
									}
								}
							});
						}
						
					} catch (Exception exp) {
					}
					break;
				// Free text rows allow multi-line input and are registered with the expression
				// helpers like SRV rows, but their code always stores the raw text, never an SRV
				// weight.
				case FT:
					try {
						EditText etvAnalyteResult = (EditText) view.findViewById(R.id.edtAnalyteResult);
						etvAnalyteResult
								.setInputType(InputType.TYPE_CLASS_TEXT
										| InputType.TYPE_TEXT_FLAG_MULTI_LINE);
						etvAnalyteResult.setVisibility(View.VISIBLE);

						if (!objAnalyte.getString("AnalyteCode").equals(
								"null")
								&& !TextUtils.isEmpty(objAnalyte
										.getString("AnalyteCode")))
							etvAnalyteResult.setTag(objAnalyte
									.getString("AnalyteCode"));
						if (objAnalyte.getString("ParentId").equals(
								"00000000-0000-0000-0000-000000000000")) {
							parentExpression.putValue(analyteId,
									etvAnalyteResult, false);
						}
						if (!objAnalyte.getString("ARP").equals("null")
								&& objAnalyte.getString("ARP").equals(
										"True")) {
							parentExpression
									.addChildElements(objAnalyte
											.getString("ParentId"),
											etvAnalyteResult, true);
						} else if (!objAnalyte.getString("SRP").equals(
								"null")
								&& objAnalyte.getString("SRP").equals(
										"True")) {
							parentExpression
									.addChildElements(objAnalyte
											.getString("ParentId"),
											etvAnalyteResult, false);
						} else if (!objAnalyte.getString("Expression")
								.equals("null")
								&& !TextUtils
										.isEmpty(objAnalyte
												.getString("Expression"))) {
							etvAnalyteResult.setHint("Calculated Field");

							evaluateExpression
									.setExpression(
											etvAnalyteResult,
											objAnalyte
													.getString("Expression"));
							etvAnalyteResult.setEnabled(false);
							etvAnalyteResult.setFocusable(false);
						}
						// Only a non-empty saved result is written, so an empty stored value
						// leaves the hint visible.
						if (objAnalyte.has("Result") && !result.equalsIgnoreCase("null") && !result.equalsIgnoreCase("")) {
							isCalculate = true;
							etvAnalyteResult.setText(result);
							if(validResult(objAnalyte,result))
							{
								if(isTriggerAnalyte){
									triggerCondition = rvObj.fn_ValidateResult(view, ain, result,
											objAnalyte, objAnalyte)==true?TriggerCondition.PASS:TriggerCondition.FAIL;
								}
								else
								{
									rvObj.fn_ValidateResult(view, ain, result,
											objAnalyte, objAnalyte);
								}
							}
						}

						etvAnalyteResult
								.setOnFocusChangeListener(new OnFocusChangeListener() {

									@Override
									public void onFocusChange(View v,
											boolean hasFocus) {

										if (hasFocus) {

											try {
												if (isALUpload && !isSubmitted) {
													analyteLevelImage
															.setVisibility(View.VISIBLE);
													Constants.str_analyteFlag="TRUE";
												}
												else{
													analyteLevelImage
															.setVisibility(View.GONE);
													Constants.str_analyteFlag="FALSE";
												}
												Constants.str_analyteId=analyteId;
												Constants.str_analyteName=analyteName;
												Constants.analyteLevelImageLayout=(LinearLayout) view.findViewById(R.id.analyteLevelImagesLinearLayout);
												Constants.correctiveActionImageLayout=(LinearLayout) view
														.findViewById(R.id.correctiveActionImagesLinearLayout);
											} catch (Exception e) {
											}

										} else {

											// On focus loss parent rows recompute first, then this
											// row's code is refreshed and expressions reevaluated.
											parentExpression.loadResult();
											if (etvAnalyteResult.getTag() != null) {
												putChemicalValues(
														(String) etvAnalyteResult
																.getTag(),
														etvAnalyteResult
																.getText()
																.toString());
												evaluateExpression
														.setChemicalCodes(chemicalCodes);
												evaluateExpression
														.loadResult();
											}
										}
									}

								});
						// Rows without an analyte code are never entered in chemicalCodes.
						if (etvAnalyteResult.getTag() != null) {
							putChemicalValues(
									(String) etvAnalyteResult.getTag(),
									etvAnalyteResult.getText()
											.toString());
							evaluateExpression
									.setChemicalCodes(chemicalCodes);
						}
						etvAnalyteResult.addTextChangedListener(new TextWatcher() {

							@Override
							public void onTextChanged(CharSequence cs,
									int arg1, int arg2, int arg3) {

							}

							@Override
							public void beforeTextChanged(
									CharSequence arg0, int arg1, int arg2,
									int arg3) {

							}

							@Override
							public void afterTextChanged(Editable arg0) {
								// Text that parses as a date is replaced by "N/A"; the second pass
								// through the watcher stops on that value.
								if (Common.isDateValid(arg0.toString())
										&& !arg0.toString()
												.equalsIgnoreCase("N/A"))
									etvAnalyteResult
											.setText("N/A");

								if (validResult(objAnalyte, etvAnalyteResult
										.getText().toString())) {
									if(context!=null&&context==getActivity()){
									try {
										rvObj.validateView(
												view,
												rvObj.fn_ValidateResult(
														view,
														ain,
														etvAnalyteResult
																.getText()
																.toString(),
														objAnalyte, null)==true?TriggerCondition.PASS:TriggerCondition.FAIL);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									etvAnalyteResult.setError(null);
									etvAnalyteResult.setBackgroundDrawable(getResources()
											.getDrawable(R.drawable.focus_disable));
									}
								} 
							}
						});
						// With the thermometer enabled, tapping the probe icon hands this field to
						// the Bluetooth connection for a reading.
						if (Constants.BlueThermEnable) {
							ImageView ibtAnalyteResult = (ImageView) view
									.findViewById(R.id.thermoProbeImage);
							ibtAnalyteResult.setVisibility(View.VISIBLE);
							ibtAnalyteResult
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											mBluetoothConnection.setBlueThermValue(etvAnalyteResult);
										}
									});
						}
					} catch (Exception e) {
					}
					break;
				// Date rows take no keyboard input; a touch opens a date picker and the watcher
				// replaces any text that is not a valid date with "N/A", the reverse of the other
				// types' rule.
				case DT:
					try {

						final EditText dtAnalyteResult = (EditText) view
								.findViewById(R.id.edtAnalyteResult);

						dtAnalyteResult.setVisibility(View.VISIBLE);
						dtAnalyteResult.setInputType(InputType.TYPE_NULL);
						if (!objAnalyte.getString("AnalyteCode").equals(
								"null")
								&& !TextUtils.isEmpty(objAnalyte
										.getString("AnalyteCode")))
							dtAnalyteResult.setTag(objAnalyte
									.getString("AnalyteCode"));

						if (objAnalyte.has("Result") && !result.equalsIgnoreCase("null") && !result.equalsIgnoreCase("")) {
							isCalculate = true;
							dtAnalyteResult.setText(result);
							if(validResult(objAnalyte,result))
							{
								if(isTriggerAnalyte){
									triggerCondition = rvObj.fn_ValidateResult(view, ain, result,
											objAnalyte, objAnalyte)==true?TriggerCondition.PASS:TriggerCondition.FAIL;
								}
								else
								{
									rvObj.fn_ValidateResult(view, ain, result,
											objAnalyte, objAnalyte);
								}
							}
						}
						if (!objAnalyte.getString("Expression").equals(
								"null")
								&& !TextUtils.isEmpty(objAnalyte
										.getString("Expression"))) {
							dtAnalyteResult.setHint("Calculated Field");
							evaluateExpression.setExpression(
									dtAnalyteResult,
									objAnalyte.getString("Expression"));
							dtAnalyteResult.setEnabled(false);
							dtAnalyteResult.setFocusable(false);
						}
						// Seeded even when the field is empty, in which case putChemicalValues
						// stores "NA".
						putChemicalValues(
								(String) dtAnalyteResult.getTag(),
								dtAnalyteResult.getText().toString());
						evaluateExpression.setChemicalCodes(chemicalCodes);

						dtAnalyteResult.setOnTouchListener(new OnTouchListener() {
									@Override
									public boolean onTouch(View v,
											MotionEvent event) {

										try {
											if (isALUpload && !isSubmitted) {
												analyteLevelImage
														.setVisibility(View.VISIBLE);
												Constants.str_analyteFlag="TRUE";
											}
											else{
												analyteLevelImage
														.setVisibility(View.GONE);
												Constants.str_analyteFlag="FALSE";
											}
											Constants.str_analyteId=analyteId;
											Constants.str_analyteName=analyteName;
											Constants.analyteLevelImageLayout=(LinearLayout) view.findViewById(R.id.analyteLevelImagesLinearLayout);
											Constants.correctiveActionImageLayout=(LinearLayout) view
													.findViewById(R.id.correctiveActionImagesLinearLayout);
										} catch (Exception e) {

										}

										// Only the down event opens the picker and is consumed;
										// other touch events return false and reach the field
										// normally.
										if (event.getAction() == MotionEvent.ACTION_DOWN) {

											analyteLevelImage.setVisibility(View.GONE);
											ShowDate(v,objAnalyte,analyteLevelImagesLayout,correctiveActionImageLayout);
											return true;
										}
										return false;
									}

								});
						dtAnalyteResult.addTextChangedListener(new TextWatcher() {

							@Override
							public void onTextChanged(CharSequence s,
									int start, int before, int count) {

							}

							@Override
							public void beforeTextChanged(
									CharSequence s, int start,
									int count, int after) {

							}

							@Override
							public void afterTextChanged(Editable s) {
								if (!Common.isDateValid(s.toString())
										&& !s.toString()
												.equalsIgnoreCase("N/A"))
									dtAnalyteResult
											.setText("N/A");

								analyteLevelImage.setVisibility(View.GONE);
							}
						});
					} catch (Exception e) {
					}
					break;
				// Time rows set no chemical code, register with no expression helper and leave
				// isCalculate unchanged.
				case TM:
					try {

						EditText tmAnalyteResult = (EditText) view
								.findViewById(R.id.edtAnalyteResult);

						tmAnalyteResult.setVisibility(View.VISIBLE);
						tmAnalyteResult.setInputType(InputType.TYPE_NULL);
						if (!objAnalyte.getString("AnalyteCode").equals(
								"null")
								&& !TextUtils.isEmpty(objAnalyte
										.getString("AnalyteCode")))
							tmAnalyteResult.setTag(objAnalyte
									.getString("AnalyteCode"));

						if (objAnalyte.has("Result") && !result.equalsIgnoreCase("null") && !result.equalsIgnoreCase("")) {
							tmAnalyteResult.setText(result);
							if(validResult(objAnalyte,result))
							{
								if(isTriggerAnalyte){
									triggerCondition = rvObj.fn_ValidateResult(view, ain, result,
											objAnalyte, objAnalyte)==true?TriggerCondition.PASS:TriggerCondition.FAIL;
								}
								else
								{
									rvObj.fn_ValidateResult(view, ain, result,
											objAnalyte, objAnalyte);
								}
							}
						}
						tmAnalyteResult
								.setOnTouchListener(new OnTouchListener() {
									@Override
									public boolean onTouch(View v,
											MotionEvent event) {

										try {
											if (isALUpload && !isSubmitted) {
												analyteLevelImage
														.setVisibility(View.VISIBLE);
												Constants.str_analyteFlag="TRUE";
											}
											else{
												analyteLevelImage
														.setVisibility(View.GONE);
												Constants.str_analyteFlag="FALSE";
											}
											Constants.str_analyteId=analyteId;
											Constants.str_analyteName=analyteName;
											Constants.analyteLevelImageLayout=(LinearLayout) view.findViewById(R.id.analyteLevelImagesLinearLayout);
											Constants.correctiveActionImageLayout=(LinearLayout) view
													.findViewById(R.id.correctiveActionImagesLinearLayout);
										} catch (Exception e) {

										}

										// The camera button is hidden while the time picker is
										// open; the picker offers its own camera action.
										if (event.getAction() == MotionEvent.ACTION_DOWN) {
											analyteLevelImage.setVisibility(View.GONE);
											ShowTime(v,objAnalyte,analyteLevelImagesLayout,correctiveActionImageLayout);
											return true;
										}
										return false;
									}

								});
					} catch (Exception e) {
					}
					break;
				// Date-time rows follow the time rows: saved value, publish on touch, picker on
				// the down event, no chemical code.
				case DAT:
					try {

						EditText datAnalyteResult = (EditText) view
								.findViewById(R.id.edtAnalyteResult);
						datAnalyteResult.setVisibility(View.VISIBLE);
						datAnalyteResult.setInputType(InputType.TYPE_NULL);
						if (!objAnalyte.getString("AnalyteCode").equals(
								"null")
								&& !TextUtils.isEmpty(objAnalyte
										.getString("AnalyteCode")))
							datAnalyteResult.setTag(objAnalyte
									.getString("AnalyteCode"));

						if (objAnalyte.has("Result") && !result.equalsIgnoreCase("null") && !result.equalsIgnoreCase("")) {
							datAnalyteResult.setText(result);
							if(validResult(objAnalyte,result))
							{
								if(isTriggerAnalyte){
									triggerCondition = rvObj.fn_ValidateResult(view, ain, result,
											objAnalyte, objAnalyte)==true?TriggerCondition.PASS:TriggerCondition.FAIL;
								}
								else
								{
									rvObj.fn_ValidateResult(view, ain, result,
											objAnalyte, objAnalyte);
								}
							}
						}
						datAnalyteResult
								.setOnTouchListener(new OnTouchListener() {
									@Override
									public boolean onTouch(View v,
											MotionEvent event) {

										try {
											if (isALUpload && !isSubmitted) {
												analyteLevelImage
														.setVisibility(View.VISIBLE);
												Constants.str_analyteFlag="TRUE";
											}
											else{
												analyteLevelImage
														.setVisibility(View.GONE);
												Constants.str_analyteFlag="FALSE";
											}
											Constants.str_analyteId=analyteId;
											Constants.str_analyteName=analyteName;
											Constants.analyteLevelImageLayout=(LinearLayout) view.findViewById(R.id.analyteLevelImagesLinearLayout);
											Constants.correctiveActionImageLayout=(LinearLayout) view
													.findViewById(R.id.correctiveActionImagesLinearLayout);
										} catch (Exception e) {

										}

										if (event.getAction() == MotionEvent.ACTION_DOWN) {
											analyteLevelImage.setVisibility(View.GONE);
											ShowDateTime(v,objAnalyte,analyteLevelImagesLayout,correctiveActionImageLayout);
											return true;
										}
										return false;
									}

								});
					} catch (Exception e) {
					}
					break;
				// When the RDVId occurs in the serialized SRV array the row is a closed list;
				// otherwise it becomes a read-only field that may carry the normal default value.
				case ESRV:
					try {
						if (jsonArrayOfSRVs.toString().contains(
								objAnalyte.getString("RDVId"))) {
							int defaultIndex = -1;
							int srvIndex = 0;
							List<String> specialResultValuesOfAnalyte = new ArrayList<String>();
							int srvLength = jsonArrayOfSRVs.length();
							for (int s = 0; s < srvLength; s++) {
								JSONObject specialResultValue = jsonArrayOfSRVs
										.getJSONObject(s);
								putSRVValues(
										specialResultValue
												.getString("SpecialValueName"),
										specialResultValue.getString("Weight"));
								if (objAnalyte.has("RDVId") && objAnalyte.getString("RDVId")
										.equalsIgnoreCase(
												specialResultValue
														.getString("RDVId"))) {
									specialResultValuesOfAnalyte
											.add(specialResultValue
													.getString("SpecialValueName"));
									// IsDefault wins over a matching saved result for the same
									// SRV; across SRVs the last match wins. Unlike NSRV, no normal
									// default value is appended here.
									if (specialResultValue.getString(
											"IsDefault").equalsIgnoreCase(
											"true"))
										defaultIndex = srvIndex;
									else if (objAnalyte.has("Result") && !result
											.equalsIgnoreCase("null")
											&& specialResultValue
													.getString(
															"SpecialValueName")
													.equalsIgnoreCase(result))
										defaultIndex = srvIndex;
									srvIndex++;
								}
							}
							if (Constants.SRVsSeletionType == 0) {
								final CustomAutoCompleteTextView actvSRVs = (CustomAutoCompleteTextView) view
										.findViewById(R.id.edtCustomAutoComplete);
								actvSRVs.setVisibility(View.VISIBLE);
								// Removing the key listener stops typing, so only list choices can
								// be entered; isEnumerated marks the field as list-only.
								actvSRVs.setKeyListener(null);
								actvSRVs.isEnumerated(true);

								if (!objAnalyte.getString("AnalyteCode")
										.equals("null")
										&& !TextUtils.isEmpty(objAnalyte
												.getString("AnalyteCode")))
									actvSRVs.setTag(objAnalyte
											.getString("AnalyteCode"));
								if (objAnalyte.getString("ParentId").equals(
										"00000000-0000-0000-0000-000000000000")) {
									parentExpression.putValue(analyteId,
											actvSRVs, false);
								}
								if (!objAnalyte.getString("ARP").equals("null")
										&& objAnalyte.getString("ARP").equals(
												"True")) {
									parentExpression.addChildElements(
											objAnalyte.getString("ParentId"),
											actvSRVs, true);
								} else if (!objAnalyte.getString("SRP").equals(
										"null")
										&& objAnalyte.getString("SRP").equals(
												"True")) {
									parentExpression.addChildElements(
											objAnalyte.getString("ParentId"),
											actvSRVs, false);
								} else if (!objAnalyte.getString("Expression")
										.equals("null")
										&& !TextUtils.isEmpty(objAnalyte
												.getString("Expression"))) {
									actvSRVs.setHint("Calculated Field");

									evaluateExpression.setExpression(actvSRVs,
											objAnalyte.getString("Expression"));
									actvSRVs.setFocusable(false);
									actvSRVs.setEnabled(false);
									actvSRVs.set_isDropDownShowing(false);
								}
								actvSRVs.set_isDropDownShowing(false);
								actvSRVs.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										actvSRVs.showDropDown();
										actvSRVs.set_isDropDownShowing(true);
									}
								});
								ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
										getActivity(),
										R.layout.multiline_spinner_dropdown_item,
										android.R.id.text1,
										specialResultValuesOfAnalyte);
								actvSRVs.setAdapter(dataAdapter);
								actvSRVs.setThreshold(1);

								if (defaultIndex != -1) {
									isCalculate = true;
									actvSRVs.setText(specialResultValuesOfAnalyte
											.get(defaultIndex));
									if(validResult(objAnalyte,specialResultValuesOfAnalyte
											.get(defaultIndex)))
									{
										if(isTriggerAnalyte){
											triggerCondition = rvObj
													.fn_ValidateResult(
															view,
															ain,
															specialResultValuesOfAnalyte
																	.get(defaultIndex),
															objAnalyte,null)==true?TriggerCondition.PASS:TriggerCondition.FAIL;
										}
										else{
										rvObj.fn_ValidateResult(view, ain,
												specialResultValuesOfAnalyte.get(defaultIndex), objAnalyte, null);
										}
									}
								}
								// A saved result overwrites the default, as in the NSRV rows.
								if (objAnalyte.has("Result") && !result.equalsIgnoreCase("null") && !result.equalsIgnoreCase("")) {
									isCalculate = true;
									actvSRVs.setText(result);
									if(validResult(objAnalyte,result))
									{
										if(isTriggerAnalyte){
											triggerCondition = rvObj.fn_ValidateResult(view, ain, result,
													objAnalyte, objAnalyte)==true?TriggerCondition.PASS:TriggerCondition.FAIL;
										}
										else
										{
											rvObj.fn_ValidateResult(view, ain, result,
													objAnalyte, objAnalyte);
										}
									}
								}
								String value = actvSRVs.getText().toString();
								if (srvWeights.containsKey(value)) {
									value = srvWeights.get(value);
								}
								putChemicalValues((String) actvSRVs.getTag(),
										value);
								evaluateExpression.setChemicalCodes(chemicalCodes);
								if (objAnalyte.has("ResultUom")
										&& !objAnalyte.getString("ResultUom")
												.equalsIgnoreCase("null")) {
									txtResultUOM.setVisibility(View.VISIBLE);
									txtResultUOM.setText(objAnalyte
											.getString("ResultUom"));
								}
								// Unlike the NSRV row, this listener recomputes on gaining focus
								// as well as on losing it, before reopening the list.
								actvSRVs.setOnFocusChangeListener(new OnFocusChangeListener() {

									@Override
									public void onFocusChange(View v,
											boolean hasFocus) {
										actvSRVs.dismissDropDown();
										actvSRVs.set_isDropDownShowing(false);
										parentExpression.loadResult();
										if (actvSRVs.getTag() != null) {
											String value = actvSRVs.getText()
													.toString();
											if (srvWeights.containsKey(value)) {
												value = srvWeights
														.get(value);
											}
											putChemicalValues(
													(String) actvSRVs.getTag(),
													value);
											evaluateExpression
													.setChemicalCodes(chemicalCodes);
											evaluateExpression.loadResult();
										}
										if (hasFocus) {
											actvSRVs.showDropDown();
											actvSRVs.set_isDropDownShowing(true);

											try {
												if (isALUpload && !isSubmitted) {
													analyteLevelImage
															.setVisibility(View.VISIBLE);
													Constants.str_analyteFlag="TRUE";
												}
												else{
													analyteLevelImage
															.setVisibility(View.GONE);
													Constants.str_analyteFlag="FALSE";
												}
												Constants.str_analyteId=analyteId;
												Constants.str_analyteName=analyteName;
												Constants.analyteLevelImageLayout=(LinearLayout) view.findViewById(R.id.analyteLevelImagesLinearLayout);
												Constants.correctiveActionImageLayout=(LinearLayout) view
														.findViewById(R.id.correctiveActionImagesLinearLayout);
											} catch (Exception e) {

											}

										}
									}
								});
								actvSRVs.addTextChangedListener(new TextWatcher() {

									@Override
									public void onTextChanged(CharSequence arg0,
											int arg1, int arg2, int arg3) {

									}

									@Override
									public void beforeTextChanged(CharSequence arg0,
											int arg1, int arg2, int arg3) {

									}

									@Override
									public void afterTextChanged(Editable arg0) {
										// Writes the shared strValue, which other rows' radio
										// listeners may later read.
										strValue = actvSRVs.getText().toString();
										if (Common.isDateValid(arg0.toString())
												&& !arg0.toString().equalsIgnoreCase(
														"N/A"))
											actvSRVs.setText("N/A");
										if (validResult(objAnalyte, strValue)) {
											if(context!=null&&context==getActivity()){
										try {
											rvObj.validateView(
													view,
													rvObj.fn_ValidateResult(
															view, ain,
															strValue, objAnalyte,null)==true?TriggerCondition.PASS:TriggerCondition.FAIL);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										actvSRVs.setError(null);
										actvSRVs.setBackgroundDrawable(getResources()
 												.getDrawable(R.drawable.focus_disable));
										}
								  }else {
									rvObj
											.fn_SetResultImage(
													view,
													ResultType.NOVALIDATION,
													0, null,null);
								  }
								}
								});
							} else if (Constants.SRVsSeletionType == 1) {
								final EditText etResult = (EditText) view
										.findViewById(R.id.edtAnalyteResult);
								etResult.setVisibility(View.VISIBLE);
								// Input type NULL together with the key listener removal on each
								// focus change keeps the keyboard away; values come only from the
								// radio buttons.
								etResult.setInputType(InputType.TYPE_NULL);

								if (!objAnalyte.getString("AnalyteCode")
										.equals("null")
										&& !TextUtils.isEmpty(objAnalyte
												.getString("AnalyteCode")))
									etResult.setTag(objAnalyte
											.getString("AnalyteCode"));

								if (defaultIndex != -1) {
									isCalculate = true;
									etResult.setText(specialResultValuesOfAnalyte
											.get(defaultIndex));
									if(validResult(objAnalyte,specialResultValuesOfAnalyte
											.get(defaultIndex)))
									{
										if(isTriggerAnalyte){
											triggerCondition = rvObj
													.fn_ValidateResult(
															view,
															ain,
															specialResultValuesOfAnalyte
																	.get(defaultIndex),
															objAnalyte,null)==true?TriggerCondition.PASS:TriggerCondition.FAIL;
										}
										else{
										rvObj.fn_ValidateResult(view, ain,
												specialResultValuesOfAnalyte.get(defaultIndex), objAnalyte, null);
										}
								    }
								}
								final RadioGroup rgSRVs = (RadioGroup) view
										.findViewById(R.id.rgAnalyteSRVs);
								rgSRVs.setVisibility(View.VISIBLE);

								if (objAnalyte.getString("ParentId").equals(
										"00000000-0000-0000-0000-000000000000")) {
									parentExpression.putValue(analyteId,
											etResult, false);
								}
								if (!objAnalyte.getString("ARP").equals("null")
										&& objAnalyte.getString("ARP").equals(
												"True")) {
									parentExpression.addChildElements(
											objAnalyte.getString("ParentId"),
											etResult, true);
								} else if (!objAnalyte.getString("SRP").equals(
										"null")
										&& objAnalyte.getString("SRP").equals(
												"True")) {
									parentExpression.addChildElements(
											objAnalyte.getString("ParentId"),
											etResult, false);
								} else if (!objAnalyte.getString("Expression")
										.equals("null")
										&& !TextUtils.isEmpty(objAnalyte
												.getString("Expression"))) {
									etResult.setHint("Calculated Field");
									evaluateExpression.setExpression(etResult,
											objAnalyte.getString("Expression"));
									rgSRVs.setVisibility(View.GONE);
									etResult.setEnabled(false);
									etResult.setFocusable(false);

								}
								final int spcLength = specialResultValuesOfAnalyte
										.size();
								for (int k = 0; k < spcLength; k++) {

									final RadioButton rbSRVs = new RadioButton(
											getActivity());
									rbSRVs.setText(specialResultValuesOfAnalyte
											.get(k));
									// The button is added before its listener is set; nothing
									// checks it in between, so no event is missed.
									rgSRVs.addView(rbSRVs);
									rbSRVs.setOnCheckedChangeListener(new OnCheckedChangeListener() {

										@Override
										public void onCheckedChanged(
												CompoundButton buttonView,
												boolean isChecked) {
											if (isChecked) {

												try {
													if (isALUpload && !isSubmitted) {
														analyteLevelImage
																.setVisibility(View.VISIBLE);
														Constants.str_analyteFlag="TRUE";
													}
													else{
														analyteLevelImage
																.setVisibility(View.GONE);
														Constants.str_analyteFlag="FALSE";
													}
													Constants.str_analyteId=analyteId;
													Constants.str_analyteName=analyteName;
													Constants.analyteLevelImageLayout=(LinearLayout) view.findViewById(R.id.analyteLevelImagesLinearLayout);
													Constants.correctiveActionImageLayout=(LinearLayout) view
															.findViewById(R.id.correctiveActionImagesLinearLayout);
												} catch (Exception e) {

												}
												etResult.setText(buttonView
														.getText());
												// Skipped during the build, as in the NSRV radio
												// listener.
												if (!isFirst) {
													parentExpression
															.loadResult();
												}
												if (etResult.getTag() != null) {
													String value = etResult
															.getText()
															.toString();
													if (srvWeights
															.containsKey(value)) {
														value = srvWeights
																.get(value);
													}
													putChemicalValues(
															(String) etResult
																	.getTag(),
															value);
													evaluateExpression
															.setChemicalCodes(chemicalCodes);
													evaluateExpression
															.loadResult();
												}
											}
										}
									});
								}
								if (objAnalyte.has("Result") && !result.equalsIgnoreCase("null") && !result.equalsIgnoreCase("")) {
									isCalculate = true;
									etResult.setText(result);
									if(validResult(objAnalyte,result))
									{
										if(isTriggerAnalyte){
											triggerCondition = rvObj.fn_ValidateResult(view, ain, result,
													objAnalyte, objAnalyte)==true?TriggerCondition.PASS:TriggerCondition.FAIL;
										}
										else
										{
											rvObj.fn_ValidateResult(view, ain, result,
													objAnalyte, objAnalyte);
										}
									}
								}
								// The default button is checked only if its label matches the
								// final text, which a saved result may have changed.
								if (defaultIndex != -1) {
									if (((RadioButton) rgSRVs
											.getChildAt(defaultIndex))
											.getText()
											.toString()
											.equals(etResult.getText()
													.toString()))
										((RadioButton) rgSRVs
												.getChildAt(defaultIndex))
												.setChecked(true);
								}

								if (etResult.getText().toString() != null) {
									int radioChild = rgSRVs.getChildCount();
									for (int k = 0; k < radioChild; k++) {
										if (((RadioButton) rgSRVs.getChildAt(k))
												.getText()
												.toString()
												.equals(etResult.getText()
														.toString())) {
											((RadioButton) rgSRVs.getChildAt(k))
													.setChecked(true);
											break;
										}
									}

								}

								if (!objAnalyte.getString("ResultUom")
										.equalsIgnoreCase("null")) {
									txtResultUOM.setVisibility(View.VISIBLE);
									txtResultUOM.setText(objAnalyte
											.getString("ResultUom"));
								}

								etResult.setOnFocusChangeListener(new OnFocusChangeListener() {

									@Override
									public void onFocusChange(View v,
											boolean hasFocus) {
										// Runs on every focus change, hiding any soft keyboard
										// opened for this field.
										etResult.setKeyListener(null);
										InputMethodManager imm = (InputMethodManager) getActivity()
												.getSystemService(
														Activity.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(
												etResult.getWindowToken(), 0);
										if (hasFocus) {

											try {
												if (isALUpload && !isSubmitted) {
													analyteLevelImage
															.setVisibility(View.VISIBLE);
													Constants.str_analyteFlag="TRUE";
												}
												else{
													analyteLevelImage
															.setVisibility(View.GONE);
													Constants.str_analyteFlag="FALSE";
												}
												Constants.str_analyteId=analyteId;
												Constants.str_analyteName=analyteName;
												Constants.analyteLevelImageLayout=(LinearLayout) view.findViewById(R.id.analyteLevelImagesLinearLayout);
												Constants.correctiveActionImageLayout=(LinearLayout) view
														.findViewById(R.id.correctiveActionImagesLinearLayout);
											} catch (Exception e) {

											}
										} else {
											// On focus loss the code is refreshed and expressions
											// reevaluated before parents recompute, the reverse of
											// the NSRV order.
											if (etResult.getTag() != null) {
												String value = etResult.getText()
														.toString();
												if (srvWeights
														.containsKey(value)) {
													value = srvWeights
															.get(value);
												}
												putChemicalValues(
														(String) etResult
																.getTag(),
														value);
												evaluateExpression
														.setChemicalCodes(chemicalCodes);
												evaluateExpression.loadResult();
											}
											parentExpression.loadResult();
										}
									}
								});

								String value = etResult
										.getText().toString();
								if (srvWeights.containsKey(value)) {
									value = srvWeights.get(value);
								}
								putChemicalValues(
										(String) etResult.getTag(),
										value);
								evaluateExpression
										.setChemicalCodes(chemicalCodes);
								etResult.addTextChangedListener(new TextWatcher() {

									@Override
									public void onTextChanged(CharSequence arg0,
											int arg1, int arg2, int arg3) {

									}

									@Override
									public void beforeTextChanged(
											CharSequence arg0, int arg1,
											int arg2, int arg3) {

									}

									@Override
									public void afterTextChanged(Editable arg0) {
										strValue = etResult.getText().toString();

										if (Common.isDateValid(arg0.toString())
												&& !arg0.toString()
														.equalsIgnoreCase("N/A"))
											etResult.setText("N/A");
										if (validResult(objAnalyte, strValue)) {
											if(context!=null&&context==getActivity()){
										try {
											rvObj.validateView(
													view,
													rvObj.fn_ValidateResult(
															view,
															ain,
															strValue,
															objAnalyte,null)==true?TriggerCondition.PASS:TriggerCondition.FAIL);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										etResult.setError(null);
										etResult.setBackgroundDrawable(getResources()
												.getDrawable(R.drawable.focus_disable));
										}
										} else {
											rvObj.fn_SetResultImage(
													view,
													ResultType.NOVALIDATION,
													0, null,null);
										}
									}
								});
							}
						} else {
							// No SRVs exist for this analyte's RDVId: the field is shown without a
							// key listener and takes its value from a saved result, the normal
							// default, or the thermometer.
							final EditText etvAnalyteResult = (EditText) view
									.findViewById(R.id.edtAnalyteResult);
							etvAnalyteResult.setVisibility(View.VISIBLE);
							etvAnalyteResult.setKeyListener(null);
							if (!objAnalyte.getString("AnalyteCode").equals(
									"null")
									&& !TextUtils.isEmpty(objAnalyte
											.getString("AnalyteCode")))
								etvAnalyteResult.setTag(objAnalyte
										.getString("AnalyteCode"));
							if (objAnalyte.getString("ParentId").equals(
									"00000000-0000-0000-0000-000000000000")) {
								parentExpression.putValue(analyteId,
										etvAnalyteResult, false);
							}
							if (!objAnalyte.getString("ARP").equals("null")
									&& objAnalyte.getString("ARP").equals(
											"True")) {
								parentExpression.addChildElements(
										objAnalyte.getString("ParentId"),
										etvAnalyteResult, true);
							} else if (!objAnalyte.getString("SRP").equals(
									"null")
									&& objAnalyte.getString("SRP").equals(
											"True")) {
								parentExpression.addChildElements(
										objAnalyte.getString("ParentId"),
										etvAnalyteResult, false);
							} else if (!objAnalyte.getString("Expression")
									.equals("null")
									&& !TextUtils.isEmpty(objAnalyte
											.getString("Expression"))) {
								etvAnalyteResult.setHint("Calculated Field");
								evaluateExpression.setExpression(
										etvAnalyteResult,
										objAnalyte.getString("Expression"));
								etvAnalyteResult.setEnabled(false);
								etvAnalyteResult.setFocusable(false);
							}
							if (objAnalyte.has("Result") && !result.equalsIgnoreCase("null") && !result.equalsIgnoreCase("")) {
								isCalculate = true;
								etvAnalyteResult.setText(result);
								if(validResult(objAnalyte,result))
								{
									if(isTriggerAnalyte){
										triggerCondition = rvObj.fn_ValidateResult(view, ain, result,
												objAnalyte, objAnalyte)==true?TriggerCondition.PASS:TriggerCondition.FAIL;
									}
									else
									{
										rvObj.fn_ValidateResult(view, ain, result,
												objAnalyte, objAnalyte);
									}
								}
							}
							else if (objAnalyte.has("NDV")
									&& !objAnalyte.getString("NDV")
											.equalsIgnoreCase("null") &&
									!Constants.BlueThermEnable) {
								isCalculate = true;
								// e.g. "12.50" becomes "12.5"; the same formatted text is passed
								// to the validator.
								etvAnalyteResult.setText(new BigDecimal(
										objAnalyte.getString("NDV"))
										.stripTrailingZeros().toPlainString());
								if(validResult(objAnalyte,objAnalyte.getString("NDV")))
								{
									if(isTriggerAnalyte){
										triggerCondition = rvObj
												.fn_ValidateResult(view, ain,
																new BigDecimal(objAnalyte
																	.getString("NDV"))
																	.stripTrailingZeros()
																	.toPlainString(),
														objAnalyte,null)==true?TriggerCondition.PASS:TriggerCondition.FAIL;
									}
									else{
									rvObj.fn_ValidateResult(view, ain,
											new BigDecimal(objAnalyte.getString("NDV"))
											.stripTrailingZeros()
											.toPlainString(), objAnalyte, null);
									}
								}
							}
							if (!objAnalyte.getString("ResultUom")
									.equalsIgnoreCase("null")) {
								txtResultUOM.setVisibility(View.VISIBLE);
								txtResultUOM.setText(objAnalyte
										.getString("ResultUom"));
							}
							// Recomputes on both gain and loss of focus, and refreshes this code
							// only when the field carries an analyte code.
							etvAnalyteResult
									.setOnFocusChangeListener(new OnFocusChangeListener() {

										@Override
										public void onFocusChange(View v,
												boolean hasFocus) {
											if (hasFocus) {

												try {
													if (isALUpload && !isSubmitted) {
														analyteLevelImage
																.setVisibility(View.VISIBLE);
														Constants.str_analyteFlag="TRUE";
													}
													else{
														analyteLevelImage
																.setVisibility(View.GONE);
														Constants.str_analyteFlag="FALSE";
													}
													Constants.str_analyteId=analyteId;
													Constants.str_analyteName=analyteName;
													Constants.analyteLevelImageLayout=(LinearLayout) view.findViewById(R.id.analyteLevelImagesLinearLayout);
													Constants.correctiveActionImageLayout=(LinearLayout) view
															.findViewById(R.id.correctiveActionImagesLinearLayout);
												} catch (Exception e) {

												}

											}

											parentExpression.loadResult();
											if (etvAnalyteResult.getTag() != null) {
												putChemicalValues(
														(String) etvAnalyteResult
																.getTag(),
														etvAnalyteResult
																.getText()
																.toString());
												evaluateExpression
														.setChemicalCodes(chemicalCodes);
												evaluateExpression.loadResult();

											}
								
										}
									});
							if (etvAnalyteResult.getTag() != null) {
								putChemicalValues(
										(String) etvAnalyteResult.getTag(),
										etvAnalyteResult.getText().toString());
								evaluateExpression
										.setChemicalCodes(chemicalCodes);
							}
							etvAnalyteResult.addTextChangedListener(new TextWatcher() {

								@Override
								public void onTextChanged(CharSequence cs,
										int arg1, int arg2, int arg3) {

								}

								@Override
								public void beforeTextChanged(CharSequence arg0,
										int arg1, int arg2, int arg3) {

								}

								@Override
								public void afterTextChanged(Editable arg0) {
									strValue = etvAnalyteResult.getText()
											.toString();
									if (Common.isDateValid(arg0.toString())
											&& !arg0.toString()
													.equalsIgnoreCase("N/A"))
										etvAnalyteResult
												.setText("N/A");
									if (validResult(objAnalyte, strValue)) {
										if(context!=null&&context==getActivity()){
									try {
										rvObj.validateView(
												view,
												rvObj.fn_ValidateResult(
														view,
														ain,
														strValue,
														objAnalyte,null)==true?TriggerCondition.PASS:TriggerCondition.FAIL);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									etvAnalyteResult.setError(null);
									etvAnalyteResult.setBackgroundDrawable(getResources()
											.getDrawable(R.drawable.focus_disable));
									}
									} else {
										rvObj.fn_SetResultImage(view,
												ResultType.NOVALIDATION, 0,null,
												null);
									}
								}
							});

							// The probe icon is offered only on this non-list branch of ESRV rows
							// and on free text rows.
							if (Constants.BlueThermEnable) {
								ImageView ibtAnalyteResult = (ImageView) view
										.findViewById(R.id.thermoProbeImage);
								ibtAnalyteResult.setVisibility(View.VISIBLE);
								ibtAnalyteResult
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												mBluetoothConnection.setBlueThermValue(etvAnalyteResult);
											}
										});
							}
						}
					} catch (Exception e) {
					}
					break;
				}

				// The comments box is shown only when HasComments is "true"; stored text is
				// restored unless it is empty or the literal "null".
				if (objAnalyte.getString("HasComments").equalsIgnoreCase(
						"true")) {
					EditText etComments = (EditText) view
							.findViewById(R.id.edtAnalyteComments);
					etComments.setVisibility(View.VISIBLE);
					if(objAnalyte.has("Comments") && !objAnalyte.getString("Comments").equalsIgnoreCase("null") && !objAnalyte.getString("Comments").equalsIgnoreCase(""))
						etComments.setText(objAnalyte
							.getString("Comments"));
					etComments
							.setOnFocusChangeListener(new OnFocusChangeListener() {

								@Override
								public void onFocusChange(View v,
										boolean hasFocus) {
									// Comments have no images, so focusing the box hides the
									// camera button.
									if (hasFocus) {
										try {
											analyteLevelImage
													.setVisibility(View.GONE);
										} catch (Exception e) {

										}

									}
								}
							});

				}

				// A dependent row starts hidden and is shown only when its TriggerCondition
				// matches the trigger's outcome: outcome FAIL with condition "FAIL" shows it,
				// "PASS" keeps it hidden, and NONE keeps every dependent hidden.
				if (!triggerAnalyteId.equalsIgnoreCase("")
						&& triggerAnalyteId.equalsIgnoreCase(objAnalyte
								.getString("TriggerAnalyte"))) {
					view.setVisibility(View.GONE);
					if (triggerCondition == TriggerCondition.PASS) {
						if (objAnalyte.getString("TriggerCondition")
								.equalsIgnoreCase("PASS"))
							view.setVisibility(View.VISIBLE);
					} else if (triggerCondition == TriggerCondition.FAIL) {
						if (objAnalyte.getString("TriggerCondition")
								.equalsIgnoreCase("FAIL"))
							view.setVisibility(View.VISIBLE);
					}
				}
				// Runs for every row, including hidden ones, with this row's two image layouts.
				rvObj.fn_DisplayCorrectiveActionImages(imageDisplayListener,
						view, objAnalyte, IMAGE_TYPE.CORRECTIVEACTION,
						analyteLevelImagesLayout, correctiveActionImageLayout);

				// Inserting at j keeps child index equal to array index for every later lookup by
				// position.
				view.setTag(j);
				analytesLinearLayout.addView(view, j);
			}
			// Hands the complete weight map over once all SRVs of every row have been registered.
			parentExpression.setSrvWeights(srvWeights);
			parentExpression.clean();

			// Runs after the loop, when every child row has been linked, so isParentAnalyte sees
			// the full set of links.
			setAnalyteNames(jsonArrayOfAnalytes);
			// One combined recompute replaces the per-row recomputes skipped while isFirst was
			// true.
			if(isCalculate){
				parentExpression.loadResult();
				evaluateExpression.loadResult();	
			}
			
		}

		catch (Exception e) {
			e.printStackTrace();
		}

		// Outside the try, so the progress bar is hidden and radio listeners are enabled even
		// after a failed build.
		progress.setVisibility(View.GONE);
		isFirst = false;
	}

	// Turns every parent analyte's row into a read-only calculated field, locating rows by child
	// index i; the first exception ends the pass for the remaining rows.
	public void setAnalyteNames(JSONArray analytesArray) {
		try {
			int length = analytesArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject customerAnalyte = analytesArray.getJSONObject(i);
				View view = analytesLinearLayout.getChildAt(i);
				if (parentExpression.isParentAnalyte(customerAnalyte
						.getString("AnalyteId"))) {
					// Both widget kinds are locked according to the active selection type; radio
					// buttons are hidden so the value cannot be picked by hand.
					if (Constants.SRVsSeletionType == 1) {
						RadioGroup rgSRVs = (RadioGroup) view
								.findViewById(R.id.rgAnalyteSRVs);
						rgSRVs.setVisibility(View.GONE);
						EditText etResult = (EditText) view
								.findViewById(R.id.edtAnalyteResult);
						etResult.setHint("Calculated Field");
						etResult.setFocusable(false);
						etResult.setEnabled(false);
					}
					if (Constants.SRVsSeletionType == 0) {
						CustomAutoCompleteTextView actvSRVs = (CustomAutoCompleteTextView) view
								.findViewById(R.id.edtCustomAutoComplete);
						actvSRVs.setFocusable(false);
						actvSRVs.setHint("Calculated Field");
						actvSRVs.set_isDropDownShowing(false);
						actvSRVs.setEnabled(false);
					}

				
					// A calculated parent row gets no thermometer reading, so a visible probe icon
					// is hidden.
					ImageView ibtAnalyteResult = (ImageView) view
							.findViewById(R.id.thermoProbeImage);
					if (ibtAnalyteResult.getVisibility() == View.VISIBLE)
						ibtAnalyteResult.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
		}
	}

	// Empty values become "NA" before storing; e.g. key "CL" with "" stores "NA", and a later
	// value for the same key replaces the earlier one.
	public void putChemicalValues(String key, String value) {
		if (value.equals("")) {
			value = "NA";
		}
		chemicalCodes.put(key, value);
	}

	// Names are trimmed and an empty or "null" weight becomes "NA"; a duplicate name overwrites
	// the earlier weight, ignoring case. The map is resent to parentExpression on every call.
	public void putSRVValues(String key, String value) {
		if (value.equals("") || value.equals("null")) {
			value = "NA";
		}
		srvWeights.put(key.trim(), value);
		parentExpression.setSrvWeights(srvWeights);
	}

	// The touched view is the date field itself; findViewById returns the view when its own id
	// matches, so cedtAnalyteResult is that same field. The picker starts from its current text;
	// picking a date writes it back, clears the error and reevaluates expressions for coded
	// fields, and its camera action opens analyte images and closes the picker.
	public void ShowDate(View view, JSONObject objAnalyte, LinearLayout analyteLevelImagesLayout, LinearLayout correctiveActionImagesLayout) {
		cedtAnalyteResult = (EditText) view.findViewById(R.id.edtAnalyteResult);
		String date =((EditText) view).getText().toString();

		// Uploads disallowed or the sample submitted: imageFlag is set before the picker is
		// created.
		if (!isALUpload || isSubmitted)
			imageFlag = true;
		final DatePickerFragment dateFragment = DatePickerFragment.newInstance(
				date, imageFlag);
		dateFragment.setClickListener(new OnCameraClickListener() {
			@Override
			public void onClick(View view) {
				try {
					imageDisplayListener.analyteCameraOpen(
							objAnalyte.getString("AnalyteId"), true,
							objAnalyte.getString("AnalyteName"),
							IMAGE_TYPE.ANALYTE, analyteLevelImagesLayout,
							correctiveActionImagesLayout);
					dateFragment.dismiss();
					analyteLevelImage.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
		dateFragment.setdListener(new OnDateSelectedListener() {

			@Override
			public void onDateSelected(String selectedDate) {

				// Writing the text also fires the row's date watcher, which keeps a valid date
				// unchanged.
				cedtAnalyteResult.setText(selectedDate);
				cedtAnalyteResult.setError(null);
				cedtAnalyteResult.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.focus_disable));

				if (((EditText) view).getTag() != null) {
					putChemicalValues((String) ((EditText) view).getTag(),
							((EditText) view).getText().toString());
					evaluateExpression.setChemicalCodes(chemicalCodes);
					evaluateExpression.loadResult();
				}
			}

		});
		analyteLevelImage.setVisibility(View.GONE);

		// Shown through this fragment's manager under the tag "DatePicker".
		FragmentManager manager = getFragmentManager();
		dateFragment.show(manager, "DatePicker");
	}

	// Same flow as ShowDate, but a chosen time only updates the field and hides the camera button;
	// no chemical code is refreshed.
	public void ShowTime(View view, JSONObject objAnalyte, LinearLayout analyteLevelImagesLayout, LinearLayout correctiveActionImagesLayout) {
		cedtAnalyteResult = (EditText) view.findViewById(R.id.edtAnalyteResult);
		String time =((EditText) view).getText().toString();

		if (!isALUpload || isSubmitted)
			imageFlag = true;
		final TimePickerFragment timeFragment = TimePickerFragment
				.newInstance(time, imageFlag);
		timeFragment.setClickListener(new OnCameraClickListener() {
			@Override
			public void onClick(View view) {
				try {
					imageDisplayListener.analyteCameraOpen(
							objAnalyte.getString("AnalyteId"), true,
							objAnalyte.getString("AnalyteName"),
							IMAGE_TYPE.ANALYTE, analyteLevelImagesLayout,
							correctiveActionImagesLayout);
					timeFragment.dismiss();
					analyteLevelImage.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
		timeFragment.settListener(new OnTimeSelectedListener() {

			@Override
			public void onTimeSelected(String selectedTime) {

				cedtAnalyteResult.setText(selectedTime);
				cedtAnalyteResult.setError(null);
				cedtAnalyteResult.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.focus_disable));
				analyteLevelImage.setVisibility(View.GONE);
			}

		});
		analyteLevelImage.setVisibility(View.GONE);
		FragmentManager manager = getFragmentManager();
		timeFragment.show(manager, "timePicker");
	}

	// Same flow as ShowTime for combined date and time values.
	public void ShowDateTime(View view, JSONObject objAnalyte, LinearLayout analyteLevelImagesLayout, LinearLayout correctiveActionImagesLayout) {
		cedtAnalyteResult = (EditText) view.findViewById(R.id.edtAnalyteResult);
		String dateTime =((EditText) view).getText().toString();

		if (!isALUpload || isSubmitted)
			imageFlag = true;
		final DateTimePickerFragment fragment = DateTimePickerFragment.getInstance(
				dateTime, imageFlag);
		fragment.setClickListener(new OnCameraClickListener() {
			@Override
			public void onClick(View view) {
				try {
					imageDisplayListener.analyteCameraOpen(
							objAnalyte.getString("AnalyteId"), true,
							objAnalyte.getString("AnalyteName"),
							IMAGE_TYPE.ANALYTE, analyteLevelImagesLayout,
							correctiveActionImagesLayout);
					fragment.dismiss();
					analyteLevelImage.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
		fragment.setListener(new onDateTimeSelectedListener() {

			@Override
			public void onDateTimeSelected(String selectDateAndTime) {

				cedtAnalyteResult.setText(selectDateAndTime);
				cedtAnalyteResult.setError(null);
				cedtAnalyteResult.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.focus_disable));
				analyteLevelImage.setVisibility(View.GONE);
			}

		});
		analyteLevelImage.setVisibility(View.GONE);
		FragmentManager manager = getFragmentManager();
		fragment.show(manager, "DateTimePicker");
	}
	
	// Home returns to the Home activity with isSync false, clearing activities above it and
	// finishing this one; the edit action opens the comment dialog and the camera action goes to
	// the image listener.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId())
		{
		case android.R.id.home:
			{
				Intent homeintent = new Intent(getActivity(),Home.class);
				homeintent.putExtra("isSync", false);
				homeintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(homeintent);
				getActivity().finish();
				return true;
			}
		case R.id.action_edit:
				showDialog();
			  return true;
		case R.id.action_camera:
			imageDisplayListener.cameraDisplay();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
			
	}

		// The dialog starts from the stored comment; OK stores the trimmed text, Cancel discards
		// edits. The stored value reaches the model only when fill_JSONSampleRequest runs.
		private void showDialog() {
			Button okbtn,cancelbtn;
			final Dialog dialog = new Dialog(getActivity());
			dialog.setContentView(R.layout.comments_dialog);
			dialog.setTitle("Comment");
			final EditText edttxt=(EditText)dialog.findViewById(R.id.commentsedttxt);
			edttxt.setText(getCustomComments());
			okbtn=(Button)dialog.findViewById(R.id.dialogButtonOK);
			cancelbtn=(Button)dialog.findViewById(R.id.dialogButtonCancel);
		okbtn.setOnClickListener(new OnClickListener() {
				
			@Override
			public void onClick(View v) {
				setCustomComments(edttxt.getText().toString().trim());
				dialog.dismiss();
			}
		});
		cancelbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
			dialog.show();
		}
	// Releases the binding and receiver set up in onCreate.
	@Override
	public void onDestroy() {
		super.onDestroy();
		mBluetoothConnection.doUnBind();
		mBluetoothConnection.unregisterReceiver();
	}

	public IImagesDispalyListener imageDisplayListener;

	// Implemented by the host activity; onAttach calls it once with no analyte id to load
	// analyte-level images.
	public interface IImagesLoad {
		public void loadImages(String analyteId, boolean isAnalyteLevel);
	}

	public IImagesLoad imageLoad;

	// Not a Fragment callback: the host must call it. It reports RESULT_CANCELED with an empty
	// intent and finishes the activity.
	public void onBackPressed()
	{
		Intent in = new Intent();
		getActivity().setResult(Activity.RESULT_CANCELED, in);
		getActivity().finish();
	}
	// Refreshes only codes already present in chemicalCodes, reading the autocomplete when it is
	// visible and the edit text otherwise, then reloads values and recomputes parents; any
	// exception ends the pass silently.
	public void calculateFields(){
		try{

			int length = analytesLinearLayout.getChildCount();
			for(int i=0; i<length; i++){
				View view = analytesLinearLayout.getChildAt(i);
				if (Constants.SRVsSeletionType == 0 && view.findViewById(R.id.edtCustomAutoComplete).getVisibility() == View.VISIBLE) {
					CustomAutoCompleteTextView actvSRVs = (CustomAutoCompleteTextView) view
							.findViewById(R.id.edtCustomAutoComplete);
						if (chemicalCodes.containsKey(actvSRVs.getTag())) {
							String value = actvSRVs.getText()
									.toString();
							if (srvWeights.containsKey(value)) {
								value = srvWeights.get(value);
							}
							putChemicalValues((String) actvSRVs.getTag(), value);
						}
					
				}
				else{
					EditText etResult = (EditText) view
							.findViewById(R.id.edtAnalyteResult);
					if (chemicalCodes.containsKey(etResult.getTag())) {
						String value = etResult.getText()
								.toString();
						if (srvWeights.containsKey(value)) {
							value = srvWeights.get(value);
						}
						putChemicalValues((String) etResult.getTag(), value);
					}
				}
			}
			evaluateExpression.loadValues();
			parentExpression.loadResult();
		}
		catch (Exception e) {
		}
	}
	
	// Status 1 saves every row; status 2 submits, requiring a result in each visible row, a
	// corrective action where that box is visible, and passing on only visible rows. Rows pair
	// with widgets by index. Range, SRV and corrective-action errors focus the field and return
	// false at once, after earlier rows already received their Result.
	public boolean fill_JSONSampleRequest(int status,
			JSONArray jsonArrayOfAnalytes) {
		boolean rvalue=false;
		try {

			EditText refControl = null;
			EditText etResult;
			JSONArray newJsonArrayOfAnalytes=new JSONArray();
			int length = jsonArrayOfAnalytes.length();
			for (int i = 0; i < length; i++) {
				View view = analytesLinearLayout.getChildAt(i);
				JSONObject objAnalyte = jsonArrayOfAnalytes.getJSONObject(i);
				String resultValue = "";

				AnalyteResultType analyteResultType = AnalyteResultType
						.valueOf(objAnalyte.getString("ResultType").trim());
				switch (analyteResultType) {
				case ESRV:		
				case NSRV:
					
					if (Constants.SRVsSeletionType == 0 && view.findViewById(R.id.edtCustomAutoComplete).getVisibility() == View.VISIBLE) {
						etResult = (EditText) view
								.findViewById(R.id.edtCustomAutoComplete);
						resultValue = etResult.getText().toString().trim();
					} else {
						etResult = (EditText) view
								.findViewById(R.id.edtAnalyteResult);
						resultValue = etResult.getText().toString().trim();
					}

					// An empty visible row on submit is remembered, if it is the first one, and
					// skipped; the loop goes on so later rows can still raise field errors first.
					if (status == 2 && resultValue.equalsIgnoreCase("") && view.getVisibility() == View.VISIBLE)
						{
						if(!rvalue)
							{refControl = etResult;
							rvalue=true;
							}
						continue;
						}
					// Here the '0' prefix is written back into the field, so the saved value is
					// ".5" made into "0.5".
					if (!ResultValidation.isNumeric(resultValue)) {

						if (resultValue.indexOf('.') == 0) {
							StringBuffer sb = new StringBuffer();
							sb.append('0').append(resultValue);
							resultValue = sb.toString();
							etResult.setText(resultValue);
						}
					}
					// Applies to both save and submit: an out-of-range number blocks the whole
					// operation.
					if (!ResultValidation.isResultValid(resultValue)
							&& ResultValidation.isNumeric(resultValue)) {
						etResult.requestFocus();
						etResult.setError("Please enter a valid range from -999999999.9999999999999 to 999999999.9999999999999");
						return false;
					}
					// Submit only: a visible row whose text is neither an SRV name nor numeric is
					// refused.
					if (validResult(objAnalyte, resultValue) && status == 2) {
						if(!srvWeights.containsKey(resultValue) && !ResultValidation.isNumeric(resultValue) && view.getVisibility() == View.VISIBLE)
						{
							etResult.requestFocus();
							etResult.setError("Please enter a numeric value or select SRV");
							return false;
						}
					}
					break;

				case FT:
				case DT:
				case TM:
				case DAT:
					etResult = (EditText) view
							.findViewById(R.id.edtAnalyteResult);
					resultValue = etResult.getText().toString().trim();
					if (status == 2 && resultValue.equalsIgnoreCase("") && view.getVisibility() == View.VISIBLE)
						{
						if(!rvalue)
							{refControl = etResult;
							rvalue=true;
							}
						continue;
						}
					break;
				}
				// Hidden, empty rows on submit also reach this point, since the empty check
				// applies only to visible rows.
				jsonArrayOfAnalytes.getJSONObject(i).put("Result", resultValue);
				
				CheckBox chkResolved = (CheckBox) view.findViewById(R.id.chkResolved);
				// The resolved box becomes 1 or 0 in IsResolvedCAC.
				if(chkResolved.isChecked()){
					jsonArrayOfAnalytes.getJSONObject(i).put("IsResolvedCAC", 1);
				}
				else{
					jsonArrayOfAnalytes.getJSONObject(i).put("IsResolvedCAC", 0);
				}
				LinearLayout etResultLayout = (LinearLayout) view
						.findViewById(R.id.edtResultValidationLayout);

				EditText etResult1 = (EditText) etResultLayout
						.findViewById(R.id.edtResultValidation);
				// A hidden corrective-action box means its images are removed for this analyte.
				if (etResultLayout.getVisibility() == View.GONE)
					imageDisplayListener
							.removeCorrectImages(jsonArrayOfAnalytes.getJSONObject(i)
									.getString("AnalyteId"));
				String correctiveActionResult = etResult1.getText().toString()
						.trim();
				if (status == 2 && etResultLayout.getVisibility() == View.VISIBLE && view.getVisibility() == View.VISIBLE &&
						correctiveActionResult.equalsIgnoreCase("")) {
					etResult1.requestFocus();
					etResult1
							.setError("Corrective Action should not be empty.");
					return false;
				}
				etResult1.setError(null);
				etResult1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.focus_disable));
				jsonArrayOfAnalytes.getJSONObject(i).put("ALCAComments",
						correctiveActionResult);
				EditText etComments = (EditText) view
						.findViewById(R.id.edtAnalyteComments);
				if (etComments != null)
					jsonArrayOfAnalytes.getJSONObject(i).put("Comments", etComments
							.getText().toString().trim());
				
				if (status == 2 && view.getVisibility() == View.VISIBLE)				
					newJsonArrayOfAnalytes.put(jsonArrayOfAnalytes.get(i));
			}
			// With rows [ "5", "", "" ] all visible on submit, the second row receives the
			// empty-result error and the third only counts.
			if(rvalue)
			{
				refControl.requestFocus();
				refControl.setError("Results should not be empty");
				refControl.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.focus_enable));
				return false;
			}
			// Submit passes only the visible rows collected above; save passes the full array.
			if(status==2)
				model.addAnalytes(newJsonArrayOfAnalytes,imageDisplayListener.hasImages());
			else
				model.addAnalytes(jsonArrayOfAnalytes,imageDisplayListener.hasImages());
			model.getDataSource().put("UserName",
					Constants.SelectedProfile.getUserName());
			model.getDataSource().put("Comments", getCustomComments());
		} catch (Exception e) {
			// A row that can't be read leaves the model unfilled: no success to report.
			return false;
		}
		return true;
	}

	// Recomputes before reading the widgets; false when the fill refused a value or the analyte
	// array cannot be read.
	public boolean saveForm() {
		// Refreshes codes and parents before the widgets are read, so calculated fields hold
		// current values.
		calculateFields();
		parentExpression.loadResult();
		try {
			// A fresh analyte array is read from the model and matched to the rows by index.
			return fill_JSONSampleRequest(1, model.getAnalyteArray(new StringBuilder()));
		} catch (JSONException e) {
		}
		return false;
	}
	
	public boolean submitForm() {
		// Same recompute as saveForm, with status 2.
		calculateFields();
		parentExpression.loadResult();
		// Stays false when the model cannot supply the analyte array.
		boolean isSubmit = false;
		try {
			isSubmit = fill_JSONSampleRequest(2,model.getAnalyteArray(new StringBuilder()));
		} catch (JSONException e) {
		}
		return isSubmit;
	}
	
	// Returns false only when the text is "N/A" and the analyte is a parent or has an Expression,
	// e.g. "N/A" on a calculated row gives false while "N/A" on a plain row gives true. Any
	// exception, such as a missing key, yields true.
	public boolean validResult(JSONObject objAnalyte, String result) {
		try {
			if (parentExpression.isParentAnalyte(objAnalyte
					.getString("AnalyteId"))
					|| (!objAnalyte.getString("Expression").equals(
							"null") && !TextUtils.isEmpty(objAnalyte
							.getString("Expression")))) {
				if (result.equals("N/A"))
					return false;
			}
		} catch (Exception e) {
			
		}
		return true;
		
	}

	@Override
	public void enableBlueTooth(){
		// Asks the system to enable Bluetooth, using request code 1.
		Intent in= new  Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		startActivityForResult(in,1);
	}
	
	@Override
	public void calculateReading(String reading,Object tag){
		// A reading with a tag updates that code and reevaluates expressions; parents recompute in
		// either case.
		if(tag!=null){
			putChemicalValues((String) tag, reading);
			evaluateExpression.setChemicalCodes(chemicalCodes);
			evaluateExpression.loadResult();
		}
		parentExpression.loadResult();
	}
}
