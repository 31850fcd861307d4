/*
 * Shows the details of one sample, or of one job batch, in a dialog whose list always has exactly
 * one row. onCreateDialog reads the "Jobs" flag from the fragment arguments and loads a
 * JSONObject. Sample details come from SamplesAdapter by sample ID and type, and batch details
 * come from AddSamplesAdapter by batch ID. It then hands that object to DemoListAdapter. The
 * adapter's getView fills fixed label/value pairs from the object and calls
 * fn_DisplayCustomFields, which appends one table row per custom field of the batch and expands a
 * GPS field into five rows. The isjob and context fields are set in onCreateDialog and read later
 * by the adapter and fn_DisplayCustomFields, so the dialog must be created before the list draws
 * its row.
 */
package scm.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import scm.android.database.AddSamplesAdapter;
import scm.android.database.SamplesAdapter;
import scm.android.utilities.Common;
import scm.android.utilities.Helper;

@SuppressLint("InflateParams")
public class SampleDetails extends DialogFragment {

	/**
	 * Set from the "Jobs" argument in onCreateDialog; getView reads it to choose between the
	 * job-only and the sample (task) layout of the row.
	 */
	boolean isjob;
	/**
	 * The hosting activity, assigned in onCreateDialog. DemoListAdapter casts it to Activity to
	 * get an inflater, and fn_DisplayCustomFields builds its views and database adapter with it.
	 */
	Context context;
	TextView text;
	View layout;

	/**
	 * Builds a title-less Dialog from the sample_details layout, loads the details and binds them
	 * to the list. Any exception while loading is swallowed, so the dialog is still returned,
	 * possibly with an empty list.
	 */
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		JSONObject samplesdetails = null;

		Dialog sampledetailsdialog = new Dialog(getActivity());

		sampledetailsdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		sampledetailsdialog.setContentView(R.layout.sample_details);

		ListView list = (ListView) sampledetailsdialog.findViewById(R.id.listView1);

		// Requires arguments to be set before the dialog is created; if the "Jobs" key is absent,
		// Bundle.getBoolean yields false and the sample path is taken.
		isjob = this.getArguments().getBoolean("Jobs");

		context = this.getActivity();

		try {

			// Constructed on both paths but only opened in the job branch below.
			AddSamplesAdapter addSamplesAdapter = new AddSamplesAdapter(context);

			// Sample path looks details up by "SampleID" and "SamplesType"; job path looks them up
			// by "BatchId". Each adapter is opened for reading only around its single query and
			// closed right after.
			if (isjob != true) {

				SamplesAdapter samplesAdapter = new SamplesAdapter(context);
				samplesAdapter.openRead();
				samplesdetails = samplesAdapter.getSampleDetails(this.getArguments().getString("SampleID"), this.getArguments().getString("SamplesType"));
				samplesAdapter.close();

			} else {
				addSamplesAdapter.openRead();
				samplesdetails = addSamplesAdapter.getAddSamplesDialogDetails(this.getArguments().getString("BatchId"));
				addSamplesAdapter.close();

			}
			// With no details the list gets no adapter at all, so the dialog opens empty apart
			// from the toast.
			if (samplesdetails == null){
				Helper.displayToast(""+getResources().getString(R.string.msg_noDetailsFound),text,layout,context);
			}
			else {
				DemoListAdapter adapter = new DemoListAdapter(context,R.layout.sampledetails_listitem, samplesdetails);

				list.setTextFilterEnabled(true);
				list.setAdapter(adapter);

				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) { }
		return sampledetailsdialog;
	}

	@SuppressLint("InflateParams")
	public class DemoListAdapter extends BaseAdapter {
		Context context;
		int layoutResourceId;
		JSONObject samplesdetails;

		public DemoListAdapter(Context context, int layoutResourceId, JSONObject sampledetails) {

			this.context = context;
			this.layoutResourceId = layoutResourceId;
			this.samplesdetails = sampledetails;
		}

		/**
		 * Pairs a caption view with a value view for each displayed field; the edttxt views hold
		 * the values.
		 */
		private class ViewHolder {

			TextView txtSampleno, jobIddetails, jobHeading, taskHeading, 
			txtCustomer, txtCountry, txtProduct, txtUrn, txtTesttype,
			txtLaboratory, txtStatus, txtSampleCreated, txtComments;

			
			TextView edttxtjobIddetails, edttxtSampleno, edttxtCustomer, 
			 edttxtCouintry, edttxtProduct, edttxtUrn, edttxtTesttype, 
			 edttxtLaboratory, edttxtStatus, edttxtSampleCreated, edttxtComments;
			

		}

		@SuppressWarnings("unused")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;

			if (row == null) {

				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);

				ViewHolder holder = new ViewHolder();
				notifyDataSetChanged();

				holder.jobHeading = (TextView) row.findViewById(R.id.jobHeadingtxt);
				holder.taskHeading = (TextView) row.findViewById(R.id.taskHeadingtxt);
				
				holder.jobIddetails = (TextView) row.findViewById(R.id.Iddetailstxt);
				holder.edttxtjobIddetails = (TextView) row.findViewById(R.id.Iddetailsedttxt);

				holder.txtSampleno = (TextView) row.findViewById(R.id.sampleno);
				holder.edttxtSampleno = (TextView) row.findViewById(R.id.samplenotxt);

				holder.txtCustomer = (TextView) row.findViewById(R.id.customertxt);
				holder.edttxtCustomer = (TextView) row.findViewById(R.id.customeredttxt);

				holder.txtCountry = (TextView) row.findViewById(R.id.countrytxt);
				holder.edttxtCouintry = (TextView) row.findViewById(R.id.countryedttxt);

				holder.txtProduct = (TextView) row.findViewById(R.id.producttxt);
				holder.edttxtProduct = (TextView) row.findViewById(R.id.productedttxt);

				holder.txtUrn = (TextView) row.findViewById(R.id.urntxt);
				holder.edttxtUrn = (TextView) row.findViewById(R.id.urnedttxt);

				holder.txtTesttype = (TextView) row.findViewById(R.id.Testtypetxt);
				holder.edttxtTesttype = (TextView) row.findViewById(R.id.Testtypeedttxt);

				holder.txtLaboratory = (TextView) row.findViewById(R.id.laboratorytxt);
				holder.edttxtLaboratory = (TextView) row.findViewById(R.id.laboratoryedttxt);

				// These rows and the divider view are only touched in the sample branch below,
				// where they are made visible.
				TableRow tb9 = (TableRow) row.findViewById(R.id.tableRow9);

				View v = (View) row.findViewById(R.id.v2);

				TableRow tb10 = (TableRow) row.findViewById(R.id.tableRow10);

				holder.txtStatus = (TextView) row.findViewById(R.id.statustxt);
				holder.edttxtStatus = (TextView) row.findViewById(R.id.statusedttxt);

				TableRow tb11 = (TableRow) row.findViewById(R.id.tableRow11);

				holder.txtSampleCreated = (TextView) row.findViewById(R.id.samplecreatedtxt);
				holder.edttxtSampleCreated = (TextView) row.findViewById(R.id.samplecreatededttxt);

				TableRow tb12 = (TableRow) row.findViewById(R.id.tableRow12);

				holder.txtComments = (TextView) row.findViewById(R.id.commentstxt);
				holder.edttxtComments = (TextView) row.findViewById(R.id.commentsedttxt);

				// The holder is stored on the row so the recycled branch can fetch it again.
				row.setTag(holder);

				try {

					holder.jobHeading.setText("Job Details");
					holder.jobIddetails.setText("Job ID");
					// All getString calls throw JSONException if the key is absent, ending the
					// fill at that point.
					holder.edttxtjobIddetails.setText(samplesdetails.getString("IDDetails"));

					holder.txtProduct.setText("Resource");
					holder.edttxtProduct.setText(samplesdetails.getString("Product"));

					holder.txtCustomer.setText("Program");
					holder.edttxtCustomer.setText(samplesdetails.getString("Customer"));

					holder.txtCountry.setText("Country");
					holder.edttxtCouintry.setText(samplesdetails.getString("Country"));

					holder.txtUrn.setText("URN");
					holder.edttxtUrn.setText(samplesdetails.getString("Urn"));

					holder.txtComments.setText("Comments");
					// BatchComments may be absent or hold the text "null", which getString returns
					// for a JSON null; both show as an empty value.
					if(samplesdetails.has("BatchComments")==true && !samplesdetails.getString("BatchComments").equalsIgnoreCase("null")){
						holder.edttxtComments.setText(samplesdetails.getString("BatchComments"));
					}else{
						holder.edttxtComments.setText("");
					}

					holder.txtStatus.setText("Job Status");
					// Status text is a constant here, not read from the details object.
					holder.edttxtStatus.setText("In Process");

					holder.txtSampleCreated.setText("Created Date");
					holder.edttxtSampleCreated.setText(samplesdetails.getString("SampleCreatedDate"));

					TableLayout customFieldsTableLayout = (TableLayout) row.findViewById(R.id.customFieldsTableLayout);
					// Custom fields are added before the sample branch. fn_DisplayCustomFields
					// catches its own exceptions, so a failure there does not skip the lines after
					// it.
					fn_DisplayCustomFields(customFieldsTableLayout, samplesdetails);

					// Sample view: shows task rows and replaces the created date set above with
					// TestCreatedDate.
					if (isjob != true) {

						tb9.setVisibility(TableRow.VISIBLE);
						v.setVisibility(View.VISIBLE);
						tb10.setVisibility(TableRow.VISIBLE);
						tb11.setVisibility(TableRow.VISIBLE);
						tb12.setVisibility(TableRow.VISIBLE);

						holder.edttxtSampleCreated.setText(samplesdetails.getString("TestCreatedDate"));
						holder.taskHeading.setText("Task Details");
						holder.txtSampleno.setText("Task ID");
						holder.edttxtSampleno.setText(samplesdetails.getString("SampleNo"));
						
						holder.txtTesttype.setText("Form Name");
						holder.edttxtTesttype.setText(samplesdetails.getString("TestTypeName"));
						
						holder.txtLaboratory.setText("Lab");
						holder.edttxtLaboratory.setText(samplesdetails.getString("Laboratory"));
						
					}

				} catch (JSONException e) {

				}
			} else {
				ViewHolder holder = (ViewHolder) row.getTag();
			}
			return row;
		}

		@Override
		public int getCount() {
			// Always one row, matching the single details object.
			return 1;
		}

		@Override
		public Object getItem(int position) {
			// The item is just its position, and getItemId always returns 0; neither is used to
			// look up data.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

	}

	/**
	 * Only delegates to the framework; dialog setup happens in onCreateDialog.
	 */
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}
	
	// Adds a row per custom field of the sample's batch; GPS values are split into their parts
	public void fn_DisplayCustomFields(TableLayout tableLayout, JSONObject selectedSample) {

		// Any exception, from the database, JSON or GPS splitting, ends the whole loop; rows
		// already added to the table stay.
		try {

			AddSamplesAdapter samplesAdapter = new AddSamplesAdapter(context);
			samplesAdapter.openRead();
			// Both lookups are keyed by the sample's BatchId, and the adapter is closed before any
			// views are built.
			JSONObject buildConfigWizardJSON=new JSONObject(samplesAdapter.getConfigWizardFields(selectedSample.getString("BatchId")));
			JSONArray customFieldsJArr = samplesAdapter.getCustomFields(selectedSample.getString("BatchId"));

			samplesAdapter.close();
			JSONObject customFieldsJObj;
			for (int i = 0; i < customFieldsJArr.length(); i++) {

				customFieldsJObj = customFieldsJArr.getJSONObject(i);

				TableRow tableRow = new TableRow(context);

				TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
						TableRow.LayoutParams.WRAP_CONTENT);

				// Pixel margins for the caption column: left 10, top 6, right 50. The same params
				// object is reused for every caption view in this method.
				layoutParams.setMargins(10, 6, 50, 0);

				TextView leftSideText = new TextView(context);

				leftSideText.setText(customFieldsJObj.getString("Caption"));
				leftSideText.setTextColor(Color.rgb(4, 4, 4));
				leftSideText.setLayoutParams(layoutParams);
				leftSideText.setTextSize(15f);

				// The value column is a fixed 300 px wide, so long values wrap within it.
				TableRow.LayoutParams textViewLayoutParams = new TableRow.LayoutParams(300, TableRow.LayoutParams.WRAP_CONTENT);

				textViewLayoutParams.setMargins(0, 6, 60, 0);

				TextView rightSideText = new TextView(context);

				rightSideText.setLayoutParams(textViewLayoutParams);
				rightSideText.setTextColor(Color.rgb(4, 4, 4));
				rightSideText.setTextSize(15f);
				
				// Custom fields carry their own value; others are resolved from the config wizard fields
				String value="";
				// IsCustomField is compared as the string "true". A Value holding the text "null"
				// shows as a single space rather than the word null.
				if(customFieldsJObj.getString("IsCustomField").equals("true")){
					if(customFieldsJObj.getString("Value").equals("null")){
						value=" ";
					}else{
						value= customFieldsJObj.getString("Value");
					}
				}else{
					value = Common.getCustomFieldResultValue(buildConfigWizardJSON, customFieldsJObj.getString("EntityKey"));
				}
				// A caption equal to "GPS", ignoring case, is expanded into five rows; the
				// two-column tableRow built above is then never added.
				if (customFieldsJObj.getString("Caption").equalsIgnoreCase("GPS")) {

					// Expects at least ten '^'-separated parts: 0-3 latitude, 4-7 longitude, 8
					// altitude, 9 accuracy, where "*" marks an empty part. Fewer parts throw an
					// index exception, which the outer catch absorbs, stopping the loop.
					String values[] = Common.split(value, '^');

					TableRow TrGPS = new TableRow(context);
					TableRow TrLatitude = new TableRow(context);
					TableRow TrLongitude = new TableRow(context);
					TableRow TrAlltitude = new TableRow(context);
					TableRow TrAccuracy = new TableRow(context);

					TextView leftSideTextGPS = new TextView(context);
					leftSideTextGPS.setText("GPS");
					leftSideTextGPS.setTextColor(Color.rgb(4, 4, 4));
					leftSideTextGPS.setTextSize(15f);
					leftSideTextGPS.setLayoutParams(layoutParams);
					TrGPS.addView(leftSideTextGPS);

					TextView leftSideTextLatitude = new TextView(context);
					leftSideTextLatitude.setText("Latitude");
					leftSideTextLatitude.setTextColor(Color.rgb(4, 4, 4));
					leftSideTextLatitude.setTextSize(15f);
					leftSideTextLatitude.setLayoutParams(layoutParams);

					TextView rightSideTextLatitude = new TextView(context);

					StringBuilder latlongExtr = new StringBuilder();

					// Latitude text joins four parts with double tabs and adds degree, minute and
					// second marks. For parts N, 12, 30 and 15 it gives "N\t\t12°\t\t30'\t\t15''",
					// and a "*" part leaves only its tabs.
					latlongExtr.append(values[0].equals("*") ? "" : values[0]);
					latlongExtr.append("\t\t");
					latlongExtr.append(values[1].equals("*") ? "" : values[1] + '\u00B0');
					latlongExtr.append("\t\t");
					latlongExtr.append(values[2].equals("*") ? "" : values[2] + "'");
					latlongExtr.append("\t\t");
					latlongExtr.append(values[3].equals("*") ? "" : values[3] + "''");

					rightSideTextLatitude.setText(latlongExtr.toString());
					rightSideTextLatitude.setTextColor(Color.rgb(4, 4, 4));
					rightSideTextLatitude.setTextSize(15f);
					rightSideTextLatitude.setLayoutParams(textViewLayoutParams);

					TrLatitude.addView(leftSideTextLatitude);
					TrLatitude.addView(rightSideTextLatitude);

					TextView leftSideTextLongitude = new TextView(context);
					leftSideTextLongitude.setText("Longitude");
					leftSideTextLongitude.setTextColor(Color.rgb(4, 4, 4));
					leftSideTextLongitude.setTextSize(15f);
					leftSideTextLongitude.setLayoutParams(layoutParams);

					TextView rightSideTextLongitude = new TextView(context);

					StringBuilder latlongExtr1 = new StringBuilder();

					// Same formatting as latitude, applied to parts 4 to 7.
					latlongExtr1.append(values[4].equals("*") ? "" : values[4]);
					latlongExtr1.append("\t\t");
					latlongExtr1.append(values[5].equals("*") ? "" : values[5] + '\u00B0');
					latlongExtr1.append("\t\t");
					latlongExtr1.append(values[6].equals("*") ? "" : values[6] + "'");
					latlongExtr1.append("\t\t");
					latlongExtr1.append(values[7].equals("*") ? "" : values[7] + "''");

					rightSideTextLongitude.setText(latlongExtr1.toString());
					rightSideTextLongitude.setTextColor(Color.rgb(4, 4, 4));
					rightSideTextLongitude.setTextSize(15f);
					rightSideTextLongitude.setLayoutParams(textViewLayoutParams);

					TrLongitude.addView(leftSideTextLongitude);
					TrLongitude.addView(rightSideTextLongitude);

					TextView leftSideTextAlltitude = new TextView(context);
					leftSideTextAlltitude.setText("Altitude");
					leftSideTextAlltitude.setTextColor(Color.rgb(4, 4, 4));
					leftSideTextAlltitude.setTextSize(15f);
					leftSideTextAlltitude.setLayoutParams(layoutParams);

					TextView rightSideTextAlltitude = new TextView(context);

					// Altitude and accuracy are shown bare, without any unit or mark appended.
					rightSideTextAlltitude.setText(values[8].equals("*") ? "" : values[8]);
					rightSideTextAlltitude.setTextColor(Color.rgb(4, 4, 4));
					rightSideTextAlltitude.setTextSize(15f);
					rightSideTextAlltitude.setLayoutParams(textViewLayoutParams);

					TrAlltitude.addView(leftSideTextAlltitude);
					TrAlltitude.addView(rightSideTextAlltitude);

					TextView leftSideTextAccuracy = new TextView(context);
					leftSideTextAccuracy.setText("Accuracy");
					leftSideTextAccuracy.setTextColor(Color.rgb(4, 4, 4));
					leftSideTextAccuracy.setTextSize(15f);
					leftSideTextAccuracy.setLayoutParams(layoutParams);

					TextView rightSideTextAccuracy = new TextView(context);

					rightSideTextAccuracy.setText(values[9].equals("*") ? "" : values[9]);
					rightSideTextAccuracy.setTextColor(Color.rgb(4, 4, 4));
					rightSideTextAccuracy.setTextSize(15f);
					rightSideTextAccuracy.setLayoutParams(textViewLayoutParams);

					TrAccuracy.addView(leftSideTextAccuracy);
					TrAccuracy.addView(rightSideTextAccuracy);

					// The five GPS rows are appended in a fixed order: heading, latitude,
					// longitude, altitude, accuracy.
					tableLayout.addView(TrGPS);
					tableLayout.addView(TrLatitude);
					tableLayout.addView(TrLongitude);
					tableLayout.addView(TrAlltitude);
					tableLayout.addView(TrAccuracy);
				} else {

					// Non-GPS fields get a single caption/value row.
					rightSideText.setText(value);
					tableRow.addView(leftSideText);
					tableRow.addView(rightSideText);
					tableLayout.addView(tableRow);
				}
			}

		} catch (Exception ex) {

		}

	}
}
