/*
 * Loads one stored form request from the local database on a background thread and builds the
 * editing screen. It picks the row from the intent extras AutoCreateId, TabIndex and Id, then
 * places a FormsCustomDetails and a LoadResult fragment into the scroll view. Save writes the form
 * JSON with status 2. Submit either hands off to FormsLoadResultsAsyncTask when connected, or
 * stores the form locally with status 5 or 6. One ImagesDisplayFragment instance takes every image
 * callback, including camera and gallery results arriving in onActivityResult. The fields
 * formsAdapter, jsonObject, model and imageId are filled by FormsDisplayAsyncTask, and the button
 * handlers and image callbacks read them afterwards.
 */
package scm.android.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import scm.android.database.FormsAdapter;
import scm.android.dto.FormDetails;
import scm.android.fragments.FormsCustomDetails;
import scm.android.fragments.ImagesDisplayFragment;
import scm.android.fragments.LoadResult;
import scm.android.fragments.SampleFragment;
import scm.android.libs.ImageHelper;
import scm.android.utilities.Constants;
import scm.android.utilities.Helper;
import scm.android.webservice.FormsLoadResultsAsyncTask;

public class FormsActivity extends BaseActivity implements
		ImagesDisplayFragment.IImagesDispalyListener, LoadResult.IImagesLoad {
	/**
	 * Bundle key for the fragment's pending capture URI; onSaveInstanceState writes it and
	 * onRestoreInstanceState reads it back.
	 */
	private static final String CAPTURED_PHOTO_URI_KEY = "mCapturedImageURI";
	/**
	 * Results arriving with this request code are handled as camera captures; gallery picks are
	 * matched against ImagesDisplayFragment.RESULT_LOAD_IMAGE instead.
	 */
	private static final int TAKE_PHOTO_CAMERA_REQUEST = 1900;
	ImageButton analyteLevelImage;
	FormsAdapter formsAdapter;
	FormsCustomDetails formsCustomDetails;
	/**
	 * Gets the model in onPostExecute and receives every menu item other than home.
	 */
	LoadResult formLoadResults;
	/**
	 * Filled in onPostExecute from the intent extras and jsonObject; its tab index decides between
	 * inserting a new row and updating the existing one.
	 */
	FormsModel model;
	/**
	 * Form JSON read in the background; save and submit persist its toString() and read the
	 * customer, product and test-type keys from it.
	 */
	JSONObject jsonObject;
	ProgressBar progress;
	LinearLayout sampleLevelImagesLinearLayout;
	/**
	 * The single image fragment shared by all image callbacks; it is configured here and is never
	 * added through a fragment transaction.
	 */
	ImagesDisplayFragment fragment;
	public static String SCMobileImagesPath = Helper.SCMImages
			+ "/FormsImages";
	/**
	 * Id that names this form's images: the form's Id on tabs other than 1, or the table's next
	 * auto-increment value on tab 1.
	 */
	int imageId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fragments are built anew from the stored form below, so a screen recreated after
		// its process ended restores none of them.
		super.onCreate(null);
		setContentView(R.layout.forms_activity);
		context = this;
		
		 // Reassigned on every creation, so the path follows the current Helper.SCMImages value
		 // and not only the value at class load.
		 SCMobileImagesPath = Helper.SCMImages
		+ "/FormsImages";
		
		// Created before the load task starts, so onPostExecute and the image callbacks can
		// configure it.
		fragment = new ImagesDisplayFragment(context);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(scmapplication.getUserFullName());
		actionBar.setDisplayHomeAsUpEnabled(true);

		progress = (ProgressBar) findViewById(R.id.progress);
		progress.setVisibility(View.VISIBLE);
		analyteLevelImage = (ImageButton) findViewById(R.id.analyteLevelImage);
		// Both fragments share the progress bar and the analyte image button.
		formsCustomDetails = new FormsCustomDetails(progress,
				analyteLevelImage);
		formLoadResults = new LoadResult(progress, analyteLevelImage);
		final Button saveForm = (Button) findViewById(R.id.saveForm);
		final Button submitForm = (Button) findViewById(R.id.submitForm);
		model = new FormsModel();
		sampleLevelImagesLinearLayout = (LinearLayout) findViewById(R.id.sampleLevelImagesLinearLayout);

		// The load task reads its row keys from this intent's extras.
		if (getIntent() != null) {
			FormsDisplayAsyncTask disptask = new FormsDisplayAsyncTask(context,
					progress);
			disptask.execute();
		}
		saveForm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons are disabled to block repeat taps while the form is handled. They
				// are re-enabled when fn_SaveFormRequest rejects the form or the save fails.
				saveForm.setEnabled(false);
				submitForm.setEnabled(false);

				// Called with true here and with false in the submit handler; when it returns
				// false nothing is stored.
				if (formsCustomDetails.fn_SaveFormRequest(formLoadResults, true)) {
					try {
						formsAdapter.open();
						// Tab 1 inserts a new row carrying customer, product and test-type
						// columns; other tabs update the row with the numeric Id. Status 2 is
						// outside the 3 to 6 range, so the form stays editable when reopened.
						if (model.getTabIndex() == 1) {
							formsAdapter.saveFormRequest(
									Constants.SelectedProfile.getProfileId(),
									model.getAutoCreateId(),
									jsonObject.getString("CustomerGroupID"),
									jsonObject.getString("ProductId"),
									jsonObject.getString("TestTypeID"),
									jsonObject.toString(), 2, null,
									jsonObject.getString("CustomerName"),
									jsonObject.getString("ProductName"),
									jsonObject.getString("TestTypeName"));
						} else {
							formsAdapter.updateFormRequest(
									Constants.SelectedProfile.getProfileId(),
									model.getAutoCreateId(),
									jsonObject.toString(), 2,
									Integer.parseInt(model.getId()), null);
						}
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View layout = inflater.inflate(R.layout.toast,
								(ViewGroup) findViewById(R.id.toast_layout_root));
						TextView text = (TextView) layout.findViewById(R.id.text);
						Helper.displayToast(getResources().getString(
								R.string.msg_saveLoadResults), text, layout,
								FormsActivity.this);
						Intent in = new Intent();
						in.putExtra(SampleFragment.OPTION_KEY, SampleFragment.SAVED_OPTION);
						// The caller can tell a save (SAVED_OPTION) from an offline submit
						// (SUBMITTED_OPTION) by the extra.
						setResult(RESULT_OK, in);
						finish();
					} catch (Exception e) {
						// Nothing was saved: the buttons take taps again.
						saveForm.setEnabled(true);
						submitForm.setEnabled(true);
						Toast.makeText(FormsActivity.this, "Result not saved.", Toast.LENGTH_SHORT).show();
						return;
					} finally {
						// Runs after finish() and also after the early return in the catch, so the
						// adapter is closed on every path.
						formsAdapter.close();
					}
				} else {
					saveForm.setEnabled(true);
					submitForm.setEnabled(true);
				}
			}
		});
		submitForm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveForm.setEnabled(false);
				submitForm.setEnabled(false);
				if (formsCustomDetails.fn_SaveFormRequest(formLoadResults, false)) {
					// When online, the async task takes over with status 4 if images exist,
					// otherwise 3. The activity does not finish here.
					if (Constants.isConnected(FormsActivity.this)) {
						FormsLoadResultsAsyncTask formloadresultsAT = new FormsLoadResultsAsyncTask(
								FormsActivity.this, FormsActivity.this,
								model.getAutoCreateId(), progress,
								model.getDataSource(), model.getTabIndex(),
								Integer.parseInt(model.getId()),hasImages() ? 4:3);

						formloadresultsAT.execute();
						
					} else {
						try {
							formsAdapter.open();
							// Images are written before the row. If saving them throws, no row is
							// written and the catch re-enables the buttons.
							saveImages();
							// Status 6 with images, otherwise 5. Both fall in the 3 to 6 range, so
							// reopening the form shows it read-only.
							if (model.getTabIndex() == 1) {
								formsAdapter.saveFormRequest(
										Constants.SelectedProfile.getProfileId(),
										model.getAutoCreateId(),
										jsonObject.getString("CustomerGroupID"),
										jsonObject.getString("ProductId"),
										jsonObject.getString("TestTypeID"),
										jsonObject.toString(), hasImages()?6:5, null,
										jsonObject.getString("CustomerName"),
										jsonObject.getString("ProductName"),
										jsonObject.getString("TestTypeName"));
							} else {
								formsAdapter.updateFormRequest(
										Constants.SelectedProfile.getProfileId(),
										model.getAutoCreateId(),
										jsonObject.toString(),hasImages()?6: 5,
										Integer.parseInt(model.getId()), null);
							}
							LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View layout = inflater.inflate(R.layout.toast,
									(ViewGroup) findViewById(R.id.toast_layout_root));
							TextView text = (TextView) layout.findViewById(R.id.text);
							Helper.displayToast(getResources().getString(
									R.string.msg_saveLoadResults), text, layout,
									FormsActivity.this);
							Intent in = new Intent();
							in.putExtra(SampleFragment.OPTION_KEY, SampleFragment.SUBMITTED_OPTION);
							// Tells the caller which tab the submitted form belongs to.
							in.putExtra("TabIndex", model.getTabIndex());
							setResult(RESULT_OK, in);
							finish();

						} catch (Exception e) {
							// Nothing was stored: the buttons take taps again.
							saveForm.setEnabled(true);
							submitForm.setEnabled(true);
							Toast.makeText(FormsActivity.this, "Result not saved.", Toast.LENGTH_SHORT).show();
							return;
						} finally {
							formsAdapter.close();
						}
					}
				} else {
					saveForm.setEnabled(true);
					submitForm.setEnabled(true);
				}
			}
		});
		progress.setVisibility(View.GONE);
		// Forms with status 3 to 6 are already submitted and cannot be edited
		if(getIntent().getExtras().getInt("Status")==3 || getIntent().getExtras().getInt("Status")==4 ||  getIntent().getExtras().getInt("Status")==5 ||  getIntent().getExtras().getInt("Status")==6){
			fragment.setSubmitted(true);
			saveForm.setVisibility(View.GONE);
			submitForm.setVisibility(View.GONE);
		}else if(getIntent().getExtras().getInt("Status")==7){
			saveForm.setVisibility(View.GONE);
		}
	}

	/**
	 * Public entry point to the image fragment's save, used by the offline submit before the row
	 * is written.
	 */
	public void saveImages() {
		fragment.saveImages();
	}

	/**
	 * Reads the row in doInBackground and writes the outer fields formsAdapter and jsonObject.
	 * onPostExecute then runs on the UI thread to fill the header, set up the model and add the
	 * fragments.
	 */
	class FormsDisplayAsyncTask extends AsyncTask<Void, Void, Void> {
		ProgressBar progress;
		Context context;

		public FormsDisplayAsyncTask(Context context, ProgressBar progress) {
			this.progress = progress;
			this.context = context;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// The only assignment of formsAdapter, so the click handlers and onPostExecute all
				// reuse this instance.
				formsAdapter = new FormsAdapter(context);
				formsAdapter.openRead();
				FormDetails formsDetails = formsAdapter.getAutoCreateDetails(
						Constants.SelectedProfile.getProfileId(),
						getIntent().getExtras().getString("AutoCreateId"),
						getIntent().getExtras().getInt("TabIndex"), getIntent()
								.getExtras().getInt("Id"));
				jsonObject = formsDetails.getJsonFormObject();
				// Only new requests (tab 1) get CustomFields, looked up by the form's customer
				// group and product.
				if (getIntent().getExtras().getInt("TabIndex") == 1) {
					jsonObject.put(
							"CustomFields",
							formsAdapter.getCustomFields(
									Constants.SelectedProfile.getProfileId(),
									jsonObject.getString("CustomerGroupID"),
									jsonObject.getString("ProductId")));
				}

			} catch (JSONException e) {
				// On a JSON error the task still ends normally, and the finally block still closes
				// the adapter.
				return null;
			} finally {
				formsAdapter.close();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			if (progress != null) {
				progress.setVisibility(View.VISIBLE);
				setProgressBarVisibility(true);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			if (progress != null) {
				progress.setVisibility(View.VISIBLE);
				setProgressBarVisibility(true);
			}
			try {
				TextView txtFormNo = (TextView) findViewById(R.id.txtFormNo);
				TextView txtProductHierarchy = (TextView) findViewById(R.id.txtProductHierarchy);
				txtFormNo.setText(jsonObject.getString("TestTypeName") + " : "
						+ jsonObject.getString("CustomerName"));
				txtFormNo.setClickable(false);
				txtProductHierarchy.setText(jsonObject
						.getString("ProductName"));

				// Notes show only when they are neither empty nor the text "null"; org.json's
				// getString renders a JSON null as "null". Both comparisons ignore case.
				if (!jsonObject.getString("ResultNotes").equalsIgnoreCase(
						"null")
						&& !jsonObject.getString("ResultNotes")
								.equalsIgnoreCase("")) {
					TextView resultNotes = (TextView) findViewById(R.id.txtResultNotes);
					resultNotes.setVisibility(View.VISIBLE);
					resultNotes.setText(jsonObject.getString("ResultNotes"));
				}
				model.setAutoCreateId(getIntent().getExtras().getString(
						"AutoCreateId"));
				model.setId(String.valueOf(getIntent().getExtras()
						.getInt("Id")));
				model.setTabIndex(getIntent().getExtras().getInt("TabIndex"));

				if (model.getTabIndex() != 1) {
					imageId = Integer.parseInt(model.getId());
				} else {
					// New requests take the next auto-increment id of the table
					try {
						formsAdapter.open();
						// The lookup result plus one is used: if it returns 41, the new form's
						// images use id 42. If the lookup throws, imageId keeps its earlier value.
						imageId = formsAdapter
								.printAutoIncrements("SCM_FormRequests") + 1;
					} catch (Exception e) {
						
					} finally {
						formsAdapter.close();
					}
				}
				// The image fragment gets its folder and id before the model is handed to the form
				// fragments.
				fragment.setImagePath(SCMobileImagesPath);
				fragment.setImageId(String.valueOf(imageId));
				model.setType(FormsModel.Result_Type.FORM_RESULT);
				model.setContext(FormsActivity.this);
				model.setDataSource(jsonObject);

			} catch (JSONException e) {
			}
			// Runs even when the JSON reads above failed, because that catch ignores the error.
			formsCustomDetails.setFormCustomDetails(model);
			try {
				// The same IsALUpLoad flag goes to both the results fragment and the image
				// fragment.
				formLoadResults.setALUpload(jsonObject.getBoolean("IsALUpLoad"));
				fragment.setALUpload(jsonObject.getBoolean("IsALUpLoad"));
			} catch (JSONException e) {
			}
			formLoadResults.setFormDetails(model);
			// A container with the fixed id 1234 is the target of both adds. commit() runs later,
			// after the container has joined the scroll view.
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);

			layout.setId(1234);
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			transaction.add(layout.getId(), formsCustomDetails,
					"FormCustomDetails");
			transaction.add(layout.getId(), formLoadResults, "FormsLoadResults");
			transaction.commit();

			ScrollView fragmentLayout = (ScrollView) findViewById(R.id.fragmentLayout);
			fragmentLayout.addView(layout);
		}
	}

	/**
	 * Configures the image fragment for sample-level FORMS images and shows them in the sample
	 * layout; reached through loadSamplelevelImages.
	 */
	private void selectItem() {
		fragment.setModuleType("FORMS");
		fragment.setType(ImagesDisplayFragment.IMAGE_TYPE.SAMPLE);
		sampleLevelImagesLinearLayout.setVisibility(View.VISIBLE);
		fragment.fn_DisplayImages(sampleLevelImagesLinearLayout);
		Bundle args = new Bundle();
		fragment.setArguments(args);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		// The menu indices refer to the order of items in R.menu.menu. Item 6 is hidden for
		// statuses 3 to 6, matching the button hiding in onCreate.
		menu.getItem(5).setVisible(true);

		if(getIntent().getExtras().getInt("Status")==3 || getIntent().getExtras().getInt("Status")==4 ||  getIntent().getExtras().getInt("Status")==5 ||  getIntent().getExtras().getInt("Status")==6){
			menu.getItem(6).setVisible(false);
		}else{

			menu.getItem(6).setVisible(true);
		}
		
		

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Tab 1 passes false and other tabs pass true, the same choice onBackPressed makes.
			if (this.model.getTabIndex() == 1) {
				fragment.onBackPressed(false);
			} else {
				fragment.onBackPressed(true);
			}

			NavUtils.navigateUpFromSameTask(this);
			retValue = true;
			break;

		default:
			// Every item other than home is left to the results fragment, whose return value is
			// passed on.
			retValue = formLoadResults.onOptionsItemSelected(item);
			break;
		}

		return retValue;
	}

	@Override
	public void onBackPressed() {
		if (this.model.getTabIndex() == 1) {
			fragment.onBackPressed(false);
		} else {
			fragment.onBackPressed(true);
		}
		formLoadResults.onBackPressed();

	}

	@Override
	public void openImagesDisplay(boolean isAnalyteShow, String analyteId, String analyteName,
			ImagesDisplayFragment.IMAGE_TYPE type, LinearLayout analyteLevelImagesLayout,
			LinearLayout correctiveActionImagesLayout) {
		// fragment is assigned in onCreate, so this check only guards calls made before then.
		if (fragment != null) {
			fragment.setType(type);
			fragment.setAnalyteId(analyteId);
			fragment.invalidateView(isAnalyteShow, analyteName, analyteLevelImagesLayout,
					correctiveActionImagesLayout);
		}

	}

	@Override
	public void loadImages(String analyteId, boolean isAnalyte) {
		fragment.loadImages(analyteId,isAnalyte);
		
	}

	/**
	 * Drives the status choice in submit: 4 or 3 online, 6 or 5 offline.
	 */
	@Override
	public boolean hasImages() {
		
		return fragment.hasImages();
	}

	@Override
	public void cameraDisplay() {
		// A null analyte id makes a later gallery pick go to the sample-level path from
		// mCameraOpen.
		fragment.setAnalyteId(null);
		fragment.setType(ImagesDisplayFragment.IMAGE_TYPE.SAMPLE);
		fragment.setImageId(String.valueOf(imageId));
		fragment.cameraOpen(sampleLevelImagesLinearLayout);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		// onCreate has already recreated fragment by the time this runs, so the restored URI lands
		// on the new instance.
		if (savedInstanceState
				.containsKey(CAPTURED_PHOTO_URI_KEY)) {
			fragment.fileUri = Uri
					.parse(savedInstanceState
							.getString(CAPTURED_PHOTO_URI_KEY));
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		// The key is written only when a capture is pending; onRestoreInstanceState checks for it
		// before reading.
		if (fragment.fileUri != null) {
			bundle.putString(CAPTURED_PHOTO_URI_KEY,
					fragment.fileUri.toString());
		}
		super.onSaveInstanceState(bundle);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == TAKE_PHOTO_CAMERA_REQUEST) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				// Only a result with null data is handled; the photo is then read from the
				// fragment's pending fileUri, and a non-null data result is ignored.
				if (data == null) {
					if (fragment.fileUri != null) {
						File path = new File(ImageHelper.getRealPathFromURI(
								fragment.fileUri, context));
						Log.i("SCM", "Bitmap path::" + path);
						fragment.getImages(path.toString());
					}
				}
				break;
			// A cancelled capture shows the capture-failed toast and adds no image.
			case Activity.RESULT_CANCELED:
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.toast,
						(ViewGroup) findViewById(R.id.toast_layout_root));
				TextView text = (TextView) layout.findViewById(R.id.text);
				Helper.displayToast(
						getResources().getString(R.string.msg_imageCatpureFailed), text,
						layout, context);
				break;
			default:
				break;
			}

		} else if (requestCode == ImagesDisplayFragment.RESULT_LOAD_IMAGE) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				try {
					// The picked image's file path comes from the MediaStore DATA column of the
					// first cursor row.
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);
					cursor.close();
					File sourceFile = new File(picturePath);

					File destinationFile;
					// Sample-level picks use mCameraOpen. Analyte picks use mAnalyteCameraOpen,
					// with true when Constants.str_analyteFlag is "TRUE" and false otherwise.
					if (fragment.getAnalyteId() == null) {
						destinationFile = new File(fragment.mCameraOpen());
					} else {
						if (Constants.str_analyteFlag.equalsIgnoreCase("TRUE")) {
							destinationFile = new File(
									fragment.mAnalyteCameraOpen(true));
						} else {
							destinationFile = new File(
									fragment.mAnalyteCameraOpen(false));
						}
					}

					if (sourceFile != destinationFile) {
						ImageHelper.copyFile(sourceFile, destinationFile);
					}
					// The fragment is given the copied file's path.
					fragment.getImages(destinationFile.toString());
				} catch (Exception e) {
					// Any failure here, including null data or a null cursor, is only logged.
					e.printStackTrace();
				}
				break;
			case Activity.RESULT_CANCELED:
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.toast,
						(ViewGroup) findViewById(R.id.toast_layout_root));
				TextView text = (TextView) layout.findViewById(R.id.text);
				Helper.displayToast(
						getResources().getString(R.string.msg_imageCatpureFailed), text,
						layout, context);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void removeCorrectImages(String analyteId) {
		fragment.removeCorrectiveImages(analyteId);
	}

	@Override
	public void analyteCameraOpen(String analyteID, boolean isAnalyte,
			String analyteName, ImagesDisplayFragment.IMAGE_TYPE type,
			LinearLayout analyteLevelImagesLayout,
			LinearLayout correctiveActionImagesLayout) {
		fragment.setAnalyteId(analyteID);
		fragment.setType(type);
		fragment.setImageId(String.valueOf(imageId));
		fragment.invalidateView(isAnalyte, analyteName, analyteLevelImagesLayout,
				correctiveActionImagesLayout);
		String imgpath = fragment.analyteCameraOpen(isAnalyte, analyteLevelImagesLayout,
				correctiveActionImagesLayout);
		// An empty path from the fragment skips cameraSave.
		if (!imgpath.equalsIgnoreCase("")) {
			cameraSave(imgpath);
		}

	}

	/**
	 * Hands the captured path to the fragment's selectImage.
	 */
	private void cameraSave(String path) {
		fragment.selectImage(path);
	}

	@Override
	public void loadSamplelevelImages() {
		selectItem();

	}

	public void analyteLevelImageCapture(View v) {
		// Uses analyte id, name and both layouts stored in Constants. A flag of "TRUE" opens the
		// analyte type; any other non-null flag opens the corrective-action type. Nothing happens
		// if the flag or any of the four values is null.
		if (Constants.str_analyteFlag != null) {
			if (Constants.str_analyteFlag.equalsIgnoreCase("TRUE")) {
				if (Constants.str_analyteId != null && Constants.str_analyteName != null
						&& Constants.analyteLevelImageLayout != null
						&& Constants.correctiveActionImageLayout != null) {
					analyteCameraOpen(Constants.str_analyteId, true, Constants.str_analyteName,
							ImagesDisplayFragment.IMAGE_TYPE.ANALYTE,
							Constants.analyteLevelImageLayout,
							Constants.correctiveActionImageLayout);
				}
			} else {
				if (Constants.str_analyteId != null && Constants.str_analyteName != null
						&& Constants.analyteLevelImageLayout != null
						&& Constants.correctiveActionImageLayout != null) {
					analyteCameraOpen(Constants.str_analyteId, false, Constants.str_analyteName,
							ImagesDisplayFragment.IMAGE_TYPE.CORRECTIVEACTION,
							Constants.analyteLevelImageLayout,
							Constants.correctiveActionImageLayout);
				}
			}
		}

	}
}
