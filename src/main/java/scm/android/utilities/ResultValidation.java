package scm.android.utilities;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.udojava.evalex.Expression;

import scm.android.activity.FormsModel;
import scm.android.activity.R;
import scm.android.controls.CustomAutoCompleteTextView;
import scm.android.database.CommonAdapter;
import scm.android.dto.ResultType;
import scm.android.fragments.ImagesDisplayFragment;
import scm.android.fragments.LoadResult;

/****************
 * Result
 * Validation
 * class
 ****************/
public class ResultValidation {
	JSONObject jsonObjOfSamples = null;
	Context context = null;
	LinearLayout analyteLinearLayout = null;
	CommonAdapter commonAdapter = null;
	ArrayList<String> listOfCAComments = null;
	FormsModel.Result_Type vType = null;
	JSONArray jsonArrayOfAnalytes = null;
	boolean isStoredSpecialValues;
	boolean isSubmitted;
	boolean isAlUpload;
	ImageButton analyteLevelImage = null;

	public ResultValidation(Context context, JSONObject jsonObjOfSamples,
			LinearLayout analyteLinearLayout, FormsModel.Result_Type type,
			JSONArray jsonArrayOfAnalytes, ImageButton analyteLevelImage,boolean isSubmitted,boolean isALUpload) {
		this.context = context;
		this.isStoredSpecialValues=type!= FormsModel.Result_Type.LOAD_RESULT;
		this.vType=type;
		this.jsonObjOfSamples = jsonObjOfSamples;
		this.analyteLinearLayout = analyteLinearLayout;
		this.jsonArrayOfAnalytes = jsonArrayOfAnalytes;
		commonAdapter = new CommonAdapter(context);
		this.analyteLevelImage = analyteLevelImage;
		this.isSubmitted=isSubmitted;
		this.isAlUpload=isALUpload;
	}

	/**
	 * Method to evaluate visibility of views for the trigger parent and
	 * TriggerCondition is either PASS or FAIL.
	 * @throws JSONException
	 */
	public void validateView(View v, LoadResult.TriggerCondition condition) throws JSONException {
		// In case of edit mode, we need to show or hide all dependent analytes
		// of parent Analyte when after displaying all
		// analytes and the parent result is changed dynamically
		// otherwise the analytes which are displayed at first are only visible
		
		int analyteIndex = (Integer) v.getTag();
		// The view's tag must be an Integer index into jsonArrayOfAnalytes. Child i of
		// analyteLinearLayout is assumed to be the row for analyte i.
		JSONObject parentJsonObject = jsonArrayOfAnalytes.getJSONObject(analyteIndex);

		int arrayLength = jsonArrayOfAnalytes.length();

		// Dependents must directly follow their parent. Scanning stops at the first analyte whose
		// TriggerAnalyte is the string "null" or names another parent, so a dependent placed after
		// an unrelated analyte is never toggled.
		for (int i = analyteIndex + 1; i <  arrayLength; i++){
			JSONObject jsonObject = jsonArrayOfAnalytes.getJSONObject(i);

			if (jsonObject.getString("TriggerAnalyte").equalsIgnoreCase("null") || !parentJsonObject.getString("AnalyteId").equalsIgnoreCase(jsonObject.getString("TriggerAnalyte"))){
				break;
			}

			View view = analyteLinearLayout.getChildAt(i);

			// A dependent stays visible only when its TriggerCondition matches the parent's
			// outcome; any other value hides it. A condition other than PASS or FAIL changes
			// nothing.
			if (condition == LoadResult.TriggerCondition.PASS) {
				if (jsonObject.getString("TriggerCondition").equalsIgnoreCase("PASS")) {
					view.setVisibility(View.VISIBLE);

				} else {
					view.setVisibility(View.GONE);

				}

			} else if (condition == LoadResult.TriggerCondition.FAIL) {
				if (jsonObject.getString("TriggerCondition").equalsIgnoreCase("FAIL")) {
					view.setVisibility(View.VISIBLE);

				} else {
					view.setVisibility(View.GONE);

				}
			}

		}
	}
	
	
	/**
	 * Method to evaluate the entered result i.e. Validating the Result and setting
	 * image to show the status
	 * 
	 * @param v
	 *            : layout of the analyte, holding the image and result
	 *            validation layout
	 * @param analyteIndex
	 *            : position of the analyte
	 * @param analyteResult
	 *            : entered result for a analyte
	 * @param customerAnalyteObj
	 *            : corresponding jsonObject storing details of a analyte
	 * @param analyteObj
	 *            : saved values of the analyte, if any
	 */
	public boolean fn_ValidateResult(View v, int analyteIndex, String analyteResult, JSONObject customerAnalyteObj, JSONObject analyteObj) {
		// Holds the last fn_SetResultImage return: true for PASS, BORDERLINE or NOVALIDATION,
		// false for FAIL. It stays false for blank input, when no rule matches, and when any
		// exception is swallowed below.
		boolean isNovalidation = false;
		
		try {
			// JSON nulls arrive as the text "null". Such a result, or a blank one, hides the
			// image, checkbox and comment layout and returns false.
			if (!analyteResult.equalsIgnoreCase("null") && !analyteResult.trim().equalsIgnoreCase("")) {
				
				if(customerAnalyteObj.getString("RDVId").equalsIgnoreCase("null") || customerAnalyteObj.getString("RDVId").equalsIgnoreCase("00000000-0000-0000-0000-000000000000")) {
					//Check if RDVId is NULL and display a PASS Image.
					isNovalidation = fn_SetResultImage(v, ResultType.PASS, analyteIndex, analyteObj, customerAnalyteObj);
				
				} else if (isNumeric(analyteResult)) {
					// Open the database and fetch required validation rules for
					// the entered result
					commonAdapter.open();
					// Rules are tried in the returned order, and the first whose expression
					// evaluates to 1 decides the image. An empty list, or no matching rule, leaves
					// the image untouched.
					JSONArray validationRulesDetails = commonAdapter.getValidationRulesList(Constants.SelectedProfile.getProfileId(), customerAnalyteObj.getString("RDVId"));

					// Iterating for fetched validation rules
					int validateLength = validationRulesDetails.length();
					for (int vrIndex = 0; vrIndex < validateLength; vrIndex++) {
						JSONObject jsonValidationRules = validationRulesDetails.getJSONObject(vrIndex);
						Expression vldResponse = null;
						// Checking from which filed the rule was formed and
						// evaluating the entered result
						String min = customerAnalyteObj.getString("Min");
						String max = customerAnalyteObj.getString("Max");
						// Any LogicalOperator other than "AND" (any case) is treated as OR.
						String logicalOperator = jsonValidationRules.getString("LogicalOperator").equalsIgnoreCase("AND") ? "&&" : "||";

						// If both Minimum and Maximum are not empty then the
						// formed rule
						// will be used and result is evaluated
						if (!min.equalsIgnoreCase("null") && !max.equalsIgnoreCase("null")) {
							// Min and Max come from the analyte, not the rule, so rules differ
							// only in their operators. For example, ">=" and "<=" joined by AND
							// give "(Result>=Min)&&(Result<=Max)", and with Min 2, Max 5 a result
							// of 3 evaluates to 1.
							vldResponse = new Expression("(Result" + jsonValidationRules.getString("MinRuleOperator") + "Min)" + logicalOperator + "(Result"
									+ jsonValidationRules.getString("MaxRuleOperator") + "Max)");
							vldResponse.setVariable("Result", analyteResult);
							vldResponse.setVariable("Min", min);
							vldResponse.setVariable("Max", max);
						}
						// If the Minimum is only entered then the formed
						// rule will be used and result is evaluated
						else if (!min.equalsIgnoreCase("null")) {
							vldResponse = new Expression("(Result" + jsonValidationRules.getString("MinRuleOperator") + "Min)");
							vldResponse.setVariable("Result", analyteResult);
							vldResponse.setVariable("Min", min);
						}
						// If the Maximum is only entered then the formed
						// rule will be used and result is evaluated
						else if (!max.equalsIgnoreCase("null")) {
							vldResponse = new Expression("(Result" + jsonValidationRules.getString("MaxRuleOperator") + "Max)");
							vldResponse.setVariable("Result", analyteResult);
							vldResponse.setVariable("Max", max);
						}

						// Both bounds "null" means no expression can be built, so NOVALIDATION is
						// shown and the remaining rules are skipped.
						if (vldResponse == null) {
							isNovalidation = fn_SetResultImage(v, ResultType.NOVALIDATION, analyteIndex, analyteObj, customerAnalyteObj);
							break;
						} else {
							// Getting evaluation response
							if (vldResponse.eval().intValue() == 1) {
								// The rule's ResultType name must match a ResultType constant once
								// upper-cased. An unknown name throws, and the catch below keeps
								// the earlier return value.
								isNovalidation = fn_SetResultImage(v, ResultType.valueOf(jsonValidationRules.getString("ResultType").toUpperCase(Locale.getDefault())), analyteIndex, analyteObj, customerAnalyteObj);
								break;
							}
						}
					}

				} else {
					// A non-numeric result can only pass as one of the special values defined for
					// this RDVId.
					String analyteRDVId = customerAnalyteObj.getString("RDVId");
					
					JSONArray jsonArrayOfSRVs = null;
					// Open the database and get Special values for the selected RDV.
					if (isStoredSpecialValues) {
						commonAdapter.open();
						jsonArrayOfSRVs = commonAdapter.getAnalyteSpecialValues(Constants.SelectedProfile.getProfileId(),customerAnalyteObj.getString("RDVId"));
					} else {
						// The sample stores its special values as a JSON array serialized into a
						// string, so it is parsed here.
						jsonArrayOfSRVs = new JSONArray(jsonObjOfSamples.getString("SpecialValues"));
					}

					int length = jsonArrayOfSRVs.length();
					boolean isSpecialValue = false;
					
					for (int srvIndex = 0; srvIndex < length; srvIndex++) {
						// comparing if redvSpecialValueDetails is equal to
						// special values array's rdv id
						// then show the corresponding result i.e pass
						// border-line, fail etc.
						JSONObject specialValue = jsonArrayOfSRVs.getJSONObject(srvIndex);
						
						// RDVId and name are both compared ignoring case, and the first match
						// wins.
						if (analyteRDVId.equalsIgnoreCase(specialValue.getString("RDVId")) && analyteResult.equalsIgnoreCase(specialValue.getString("SpecialValueName"))) {
							isNovalidation = fn_SetResultImage(v, ResultType.valueOf(specialValue.getString("ResultType").toUpperCase(Locale.getDefault())), analyteIndex, analyteObj, customerAnalyteObj);
							isSpecialValue = true;
							break;
						}
					}

					// a result matching no special value fails
					if (!isSpecialValue) {
						isNovalidation = fn_SetResultImage(v, ResultType.FAIL, analyteIndex, analyteObj, customerAnalyteObj);
					}
				}
			} else {
				ImageView validateImg = (ImageView) v.findViewById(R.id.validateImage);
				CheckBox chkResolved = (CheckBox) v.findViewById(R.id.chkResolved);
				LinearLayout etResultLayout = (LinearLayout) v.findViewById(R.id.edtResultValidationLayout);
				validateImg.setVisibility(View.GONE);
				chkResolved.setVisibility(View.GONE);
				etResultLayout.setVisibility(View.GONE);
			}
		} catch(Exception e) {
		}
		return isNovalidation;
		
	}

	/**
	 * Method to check whether entered keyboard input is numeric or not
	 * 
	 * @param str
	 *            : string to be matched
	 * @return : returns boolean type indicating whether the inputted string is
	 *         numeric or not
	 */
	public static boolean isNumeric(String str) {
		// Needs digits on both sides of any decimal point: "-3.5" and "12" match, but ".5", "5."
		// and "+5" do not.
		return str.matches("-?\\d+(\\.\\d+)?");
	}
	
	public static boolean isNumericValue(String str) {
		// Allows at most nine integer digits with a possessive quantifier, so "1234567890" fails,
		// while ".5" and "-.5" match. A trailing "5." fails.
		return str.matches("-?\\d{0,9}+(\\.\\d+)?");
	}
	
	public static boolean isResultValid(String str) {
		// Allows up to nine integer digits, an optional point and up to 13 fractional digits, so
		// partial input such as "12." passes here but not in isNumeric.
		return (str.matches("-?\\d{0,9}+\\.?(\\d{0,13}+)?"));
	}

	/**
	 * Method to set the result validation images as PASS, FAIL, Border-Line or
	 * no images icons depending upon either the entered result or special
	 * values
	 * 
	 * @param v
	 *            : layout of the analyte
	 * @param rType
	 *            : result type which is either PASS, FAIL, BORDERLINE,
	 *            NOVALIDATION
	 * @param analyteIndex
	 *            : position of the analyte
	 * @param analyteObj
	 *            : saved values of the analyte, if any
	 * @param customerAnalyteObj
	 *            : json object corresponding to a analyte
	 */
	@SuppressWarnings("deprecation")
	public boolean fn_SetResultImage(View v, ResultType rType, int analyteIndex, JSONObject analyteObj, final JSONObject customerAnalyteObj) {
		// Returns true for PASS, BORDERLINE and NOVALIDATION, and false for FAIL, for other types,
		// or when a view lookup or JSON read throws. In that last case the views may already be
		// partly updated.
		try {
			ImageView validateImg = (ImageView) v.findViewById(R.id.validateImage);
			CheckBox chkResolved = (CheckBox) v.findViewById(R.id.chkResolved);
			LinearLayout etResultLayout = (LinearLayout) v.findViewById(R.id.edtResultValidationLayout);
			final CustomAutoCompleteTextView etResult = (CustomAutoCompleteTextView) v.findViewById(R.id.edtResultValidation);
			LinearLayout correctiveActionImageLayout = (LinearLayout) v.findViewById(R.id.correctiveActionImagesLinearLayout);
			
			switch (rType) {
			case PASS:
				// case when the result is pass
				validateImg.setVisibility(View.VISIBLE);
				validateImg.setImageResource(R.drawable.icon_pass);
				chkResolved.setVisibility(View.GONE);
				etResultLayout.setVisibility(View.GONE);
				// The analyte-level image button shows only for an unsubmitted sample with
				// analyte-level upload enabled. Every branch applies this same rule.
				if(!isSubmitted&&isAlUpload)
					analyteLevelImage.setVisibility(View.VISIBLE);
				else
					analyteLevelImage.setVisibility(View.GONE);
				correctiveActionImageLayout.setVisibility(View.GONE);
				return true;
			case FAIL:
				// case when the result is fail
				validateImg.setVisibility(View.VISIBLE);
				validateImg.setImageResource(R.drawable.icon_fail);
				if(!isSubmitted&&isAlUpload)
					analyteLevelImage.setVisibility(View.VISIBLE);
				else
					analyteLevelImage.setVisibility(View.GONE);
				// show the corrective action input only when it is enabled for
				// both the sample and the analyte
				if (jsonObjOfSamples.has("IsALCA") && jsonObjOfSamples.getString("IsALCA").equalsIgnoreCase("true") && customerAnalyteObj.getString("IsALCA").equalsIgnoreCase("true")) {
					chkResolved.setVisibility(View.VISIBLE);
					etResultLayout.setVisibility(View.VISIBLE);

					// if the list of corrective action comments is not fetched
					// then fetch and fill the list
					if (listOfCAComments == null) {
						getCAComments();
					}
					
					// The flag is reset on each FAIL evaluation; the click and focus handlers set
					// it again after opening the list.
					etResult.set_isDropDownShowing(false);
					
					// The listeners are replaced on every evaluation, so repeated validation does
					// not stack handlers.
					etResult.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							etResult.showDropDown();
							etResult.set_isDropDownShowing(true);
						}
					});
					
					etResult.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View focusedView, boolean hasFocus) {
							if(hasFocus) {
								etResult.showDropDown();
								etResult.set_isDropDownShowing(true);
								
								try {
									if(!isSubmitted&&isAlUpload)
										analyteLevelImage.setVisibility(View.VISIBLE);
									else
										analyteLevelImage.setVisibility(View.GONE);
									// Records this analyte in shared static fields, so the most
									// recently focused FAIL analyte overwrites earlier ones. The
									// layouts are looked up from the analyte row v, not from the
									// focused text view.
									Constants.str_analyteFlag="FALSE";
									Constants.str_analyteId = customerAnalyteObj.getString("AnalyteId");
									Constants.str_analyteName = customerAnalyteObj.getString("AnalyteName");
									Constants.analyteLevelImageLayout = (LinearLayout) v.findViewById(R.id.analyteLevelImagesLinearLayout);
									Constants.correctiveActionImageLayout = (LinearLayout) v.findViewById(R.id.correctiveActionImagesLinearLayout);
								} catch (Exception e) {
								}
							}
						}});
					// adding array adapter to auto complete text view for
					// feeding the corrective actions comments
					ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
							context, R.layout.multiline_spinner_dropdown_item,
							android.R.id.text1, listOfCAComments);

					etResult.setAdapter(dataAdapter);
					// Suggestions appear after one typed character.
					etResult.setThreshold(1);

					// restore the saved values in edit mode
					if (analyteObj != null) {						
						// "1" ticks the box again; "0" unchecks it.
						chkResolved.setChecked(analyteObj.getString("IsResolvedCAC").equalsIgnoreCase("1"));

						if (analyteObj.getString("ALCAComments") != null) {
							etResult.setText(analyteObj.getString("ALCAComments"));
						} else {
							etResult.setError(null);
						}
					}
				}
				else {
					chkResolved.setVisibility(View.GONE);
					etResultLayout.setVisibility(View.GONE);
				}

				return false;
			case BORDERLINE:
				// case when the result is borderline
				validateImg.setVisibility(View.VISIBLE);
				validateImg.setImageResource(R.drawable.icon_pass);
				chkResolved.setVisibility(View.GONE);
				etResultLayout.setVisibility(View.GONE);
				if(!isSubmitted&&isAlUpload)
					analyteLevelImage.setVisibility(View.VISIBLE);
				else
					analyteLevelImage.setVisibility(View.GONE);
				correctiveActionImageLayout.setVisibility(View.GONE);
				return true;
			case NOVALIDATION:
				// if neither fail nor pass or border-line than no results are
				// displayed
				validateImg.setVisibility(View.GONE);
				chkResolved.setVisibility(View.GONE);
				etResultLayout.setVisibility(View.GONE);
				if(!isSubmitted&&isAlUpload)
					analyteLevelImage.setVisibility(View.VISIBLE);
				else
					analyteLevelImage.setVisibility(View.GONE);
				correctiveActionImageLayout.setVisibility(View.GONE);
				return true;
			default:
				break;
			}
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * Method to fetch corrective actions from the database or the sample data
	 */
	public void getCAComments() {
		try {
			// FORM_RESULT and ADD_SAMPLE read differently cased keys ("CustomerGroupID" vs
			// "CustomerGroupId"). Any other type leaves the list null, and a JSON error can leave
			// a LOAD_RESULT list partly filled.
			switch (vType) {
			case FORM_RESULT:
				listOfCAComments = commonAdapter.getCACommentsList(Constants.SelectedProfile.getProfileId(), jsonObjOfSamples.getString("CustomerGroupID"), jsonObjOfSamples.getString("TestTypeID"), 1);
				break;
			case LOAD_RESULT:
				listOfCAComments = new ArrayList<String>();
				JSONArray valCAComments = jsonObjOfSamples.getJSONArray("CAComments");
				int commentsLength = valCAComments.length();
				for (int i = 0; i < commentsLength; i++) {
					listOfCAComments.add(valCAComments.getJSONObject(i).getString("Comment"));
				}
				break;
			case ADD_SAMPLE:
				listOfCAComments = commonAdapter.getCACommentsList(Constants.SelectedProfile.getProfileId(), jsonObjOfSamples.getString("CustomerGroupId"), jsonObjOfSamples.getString("TestTypeId"), 2);
				break;
			}
		} catch (JSONException e) {}
		
	}

	/**
	 * Method to open the images display of the corresponding analyte, hiding
	 * the corrective action images when no corrective action is shown.
	 */
	public void fn_DisplayCorrectiveActionImages(ImagesDisplayFragment.IImagesDispalyListener imageDisplayListener, View view, JSONObject objAnalyte, ImagesDisplayFragment.IMAGE_TYPE iType, LinearLayout analyteLevelImagesLayout, LinearLayout correctiveActionImagesLayout) {
		try {
			if (imageDisplayListener != null) {
				LinearLayout etResultLayout = (LinearLayout) view.findViewById(R.id.edtResultValidationLayout);
				
				// A hidden comment layout means no corrective action is shown. In that case the
				// analyte-level button and corrective images layout are hidden, the display opens
				// with true, and this analyte's corrective images are removed.
				if (etResultLayout.getVisibility() == View.GONE) {
					analyteLevelImage.setVisibility(View.GONE);
					correctiveActionImagesLayout.setVisibility(View.GONE);
					imageDisplayListener.openImagesDisplay(true, objAnalyte.getString("AnalyteId"), objAnalyte.getString("AnalyteName"), iType, analyteLevelImagesLayout, correctiveActionImagesLayout);
					imageDisplayListener.removeCorrectImages(objAnalyte.getString("AnalyteId"));
				} else {
					imageDisplayListener.openImagesDisplay(false, objAnalyte.getString("AnalyteId"), objAnalyte.getString("AnalyteName"), iType, analyteLevelImagesLayout, correctiveActionImagesLayout);
				}
			} 
		} catch (JSONException e) {
		}
	}
}
