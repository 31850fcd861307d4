/*
 * Screen for entering an add-samples result form. On create, a background task reads the stored
 * request for the intent's profile, batch, test type, tab and id through AddSamplesAdapter, fills
 * a FormsModel and hands it to a LoadResult fragment; onPostExecute then fills the header and
 * attaches that fragment inside a scroll view. An ImagesDisplayFragment, used only through direct
 * calls here, owns sample, analyte and corrective-action images, and the activity forwards
 * LoadResult's image callbacks to it. Save stores the form locally with status 2. Submit either
 * starts an upload task when connected or stores it locally. Camera and gallery results come back
 * through onActivityResult.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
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

import scm.android.database.AddSamplesAdapter;
import scm.android.dto.AddSamplesDetails;
import scm.android.fragments.ImagesDisplayFragment;
import scm.android.fragments.LoadResult;
import scm.android.fragments.SampleFragment;
import scm.android.libs.ImageHelper;
import scm.android.utilities.Constants;
import scm.android.utilities.Helper;
import scm.android.webservice.AddSamplesLoadResultsAsyncTask;

public class AddSamplesActivity extends BaseActivity implements ImagesDisplayFragment.IImagesDispalyListener,LoadResult.IImagesLoad {

	/**
	 * Request code that onActivityResult matches to treat a result as a camera capture.
	 */
	private static final int TAKE_PHOTO_CAMERA_REQUEST = 1900;
	/**
	 * Bundle key for fragment.fileUri, so the target file of a photo in progress survives the
	 * activity being recreated while the camera is open.
	 */
	private static final String CAPTURED_PHOTO_URI_KEY = "mCapturedImageURI";
	/**
	 * Folder handed to the images fragment as its image path; reassigned in onCreate.
	 */
	public static String SCMobileImagesPath = Helper.SCMImages + "/AddTestToBatchImages";
	LoadResult formLoadResults;
	/**
	 * Id the images are filed under: the record id for an existing request, or one past the
	 * adapter's auto-increment value for a new one (tab index 1).
	 */
	int imageId;
	TextView txtProductHierarchy;
	TextView txtFormNo;
	ProgressBar progress;
	LinearLayout sampleLevelImagesLinearLayout;
	ImagesDisplayFragment fragment;
	FormsModel model;
	Button saveForm;
	Button submitForm;
	ImageButton analyteLevelImage;
	ScrollView fragmentLayout;
	JSONObject jsonObjOfAddSamples;
	/**
	 * Form data read in the background task and then used by onPostExecute for the header fields.
	 */
	JSONObject jsonObject;
	AddSamplesDetails addSamplesDetails;
	AddSamplesAdapter addSamplesAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fragments are built anew from the stored form below, so a screen recreated after
		// its process ended restores none of them.
		super.onCreate(null);
		setContentView(R.layout.forms_activity);
		// Recomputed on every creation so it uses Helper.SCMImages as it stands at that moment.
		SCMobileImagesPath = Helper.SCMImages + "/AddTestToBatchImages";
		context= this;
		// Built directly and never added through a fragment transaction here; the activity drives
		// it by method calls.
		fragment = new ImagesDisplayFragment(context);

		ActionBar actionBar = getActionBar();

		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(scmapplication.getUserFullName());
		actionBar.setDisplayHomeAsUpEnabled(true);

		addSamplesAdapter = new AddSamplesAdapter(this);
		progress = (ProgressBar) findViewById(R.id.progress);
		progress.setVisibility(View.VISIBLE);
		analyteLevelImage = (ImageButton) findViewById(R.id.analyteLevelImage);

		// The form fragment gets the shared progress bar and the analyte image button.
		formLoadResults = new LoadResult(progress, analyteLevelImage);
		saveForm = (Button) findViewById(R.id.saveForm);
		submitForm = (Button) findViewById(R.id.submitForm);
		txtFormNo = (TextView) findViewById(R.id.txtFormNo);  
		txtProductHierarchy = (TextView) findViewById(R.id.txtProductHierarchy);
		fragmentLayout = (ScrollView) findViewById(R.id.fragmentLayout);
		sampleLevelImagesLinearLayout = (LinearLayout) findViewById(R.id.sampleLevelImagesLinearLayout);

		model = new FormsModel();

		// Loading runs off the main thread; onPostExecute attaches the form fragment and applies
		// the status rules, so the buttons react only after the model is filled.
		if (getIntent() != null) {
			AddSampleDisplayAsyncTask disptask = new AddSampleDisplayAsyncTask(context,progress);
			disptask.execute();
		}

		submitForm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both buttons are disabled against repeated taps; each path that does not close
				// the screen enables them again.
				saveForm.setEnabled(false);
				submitForm.setEnabled(false);
				// A false return means the form refused to submit; only the buttons are restored.
				if (formLoadResults.submitForm()) {
					if (Constants.isConnected(AddSamplesActivity.this)) {
						// Last argument is the status to send: 4 when images exist, otherwise 3.
						// The id string came from an int extra, so parseInt gets a valid number
						// back.
						AddSamplesLoadResultsAsyncTask addSamplesLoadResultsAT = new AddSamplesLoadResultsAsyncTask(AddSamplesActivity.this,AddSamplesActivity.this, model.getAutoCreateId(), model.getTestTypeId(), progress, model.getDataSource(), model.getTabIndex(), Integer.parseInt(model.getId()), hasImages() ? 4 : 3);
						addSamplesLoadResultsAT.execute();
					}else{
						// Offline path: images are written first, then the request is stored
						// locally with status 6 (with images) or 5 (without). The screen closes
						// only once it is stored.
						boolean stored = false;
						try {
							addSamplesAdapter.open();
							saveImages();
							// Tab 1 inserts a new row and also stores the header fields taken from
							// the form data; other tabs update the row with the model's id.
							if (model.getTabIndex() == 1) {
								// A missing key makes getString throw a JSONException, which the
								// catch below handles like any other storage failure.
								addSamplesAdapter.saveAddSamplesRequest(Constants.SelectedProfile.getProfileId(), model.getAutoCreateId(), model.getTestTypeId(), model.getDataSource().toString(), hasImages() ? 6 : 5, null,
										model.getDataSource().getString("IDDetails"), model.getDataSource().getString("Customer"), model.getDataSource().getString("Product"), model.getDataSource().getString("TestTypeName"));
							}
							else{
								addSamplesAdapter.updateAddSamplesRequest(Constants.SelectedProfile.getProfileId(), model.getAutoCreateId(), model.getTestTypeId(), model.getDataSource().toString(), hasImages() ? 6 : 5, Integer.parseInt(model.getId()), null);
							}
							LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
							View layout = inflater.inflate(R.layout.toast, (ViewGroup) findViewById(R.id.toast_layout_root));

							TextView text = (TextView) layout.findViewById(R.id.text);
							Helper.displayToast(getResources().getString(R.string.msg_saveLoadResults), text, layout, AddSamplesActivity.this);
							stored = true;
						} catch (Exception ex) {
							ex.printStackTrace();
							saveForm.setEnabled(true);
							submitForm.setEnabled(true);
							Toast.makeText(AddSamplesActivity.this, "Result not saved.", Toast.LENGTH_SHORT).show();
						} finally{
							addSamplesAdapter.close();
							// The caller gets the submitted option plus the tab index the request
							// came from.
							if (stored) {
								Intent in = new Intent();
								in.putExtra(SampleFragment.OPTION_KEY, SampleFragment.SUBMITTED_OPTION);
								in.putExtra("TabIndex", model.getTabIndex());
								AddSamplesActivity.this.setResult(RESULT_OK, in);
								AddSamplesActivity.this.finish();
							}
						}
					}
				} else {
					saveForm.setEnabled(true);
					submitForm.setEnabled(true);
				}
			}

		});

		saveForm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveForm.setEnabled(false);
				submitForm.setEnabled(false);
				// Save does not depend on connectivity; it always writes the form locally with
				// status 2.
				if (formLoadResults.saveForm()) {
						boolean saved = false;
						try {
								addSamplesAdapter.open();
								if (model.getTabIndex() == 1) {
									addSamplesAdapter.saveAddSamplesRequest(Constants.SelectedProfile.getProfileId(), model.getAutoCreateId(), model.getTestTypeId(), model.getDataSource().toString(),2, null,
											model.getDataSource().getString("IDDetails"), model.getDataSource().getString("Customer"), model.getDataSource().getString("Product"), model.getDataSource().getString("TestTypeName"));
								}
								else{
									addSamplesAdapter.updateAddSamplesRequest(Constants.SelectedProfile.getProfileId(), model.getAutoCreateId(), model.getTestTypeId(), model.getDataSource().toString(), 2, Integer.parseInt(model.getId()), null);
								}
								LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
								View layout = inflater.inflate(R.layout.toast, (ViewGroup) findViewById(R.id.toast_layout_root));

								TextView text = (TextView) layout.findViewById(R.id.text);
								Helper.displayToast(getResources().getString(R.string.msg_saveLoadResults), text, layout, AddSamplesActivity.this);
								saved = true;

						} catch (Exception ex) {
							// Nothing was saved: the screen stays, its buttons take taps again
							// and it says so.
							saveForm.setEnabled(true);
							submitForm.setEnabled(true);
							Toast.makeText(AddSamplesActivity.this, "Result not saved.", Toast.LENGTH_SHORT).show();
							// The finally block still runs after this return, closing the adapter;
							// saved is false, so the screen stays open.
							return;
						} finally{
							addSamplesAdapter.close();
							if (saved) {
								Intent in = new Intent();
								// Unlike submit, the saved result carries no tab index.
								in.putExtra(SampleFragment.OPTION_KEY, SampleFragment.SAVED_OPTION);
								AddSamplesActivity.this.setResult(RESULT_OK, in);
								AddSamplesActivity.this.finish();
							}
						}
					
				} else {
					saveForm.setEnabled(true);
					submitForm.setEnabled(true);
				}
			}

		});

	}

	/**
	 * Points the images fragment at sample-level images for module "ADDSAMPLE", with empty
	 * arguments, and draws them into the sample images layout, which is made visible first.
	 */
	private void selectItem() {
		fragment.setModuleType("ADDSAMPLE");
		Bundle args = new Bundle();
		fragment.setArguments(args);
		fragment.setType(ImagesDisplayFragment.IMAGE_TYPE.SAMPLE);
		sampleLevelImagesLinearLayout.setVisibility(View.VISIBLE);
		fragment.fn_DisplayImages(sampleLevelImagesLinearLayout);
	}

	/**
	 * Statuses 3 to 6, the values written by the submit paths, make the form read-only: the
	 * fragment is marked submitted and both buttons are hidden. Status 7 hides only Save, leaving
	 * Submit available.
	 */
	private void showFormCreateAndLoad() {

		if (getIntent().getExtras().getInt("Status") == 3 || getIntent().getExtras().getInt("Status") == 4 || getIntent().getExtras().getInt("Status") == 5 || getIntent().getExtras().getInt("Status") == 6) {
			fragment.setSubmitted(true);
			saveForm.setVisibility(View.INVISIBLE);
			submitForm.setVisibility(View.INVISIBLE);
		} else if (getIntent().getExtras().getInt("Status") == 7) {
			saveForm.setVisibility(View.GONE);
		}

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		// Menu items are addressed by position in R.menu.menu. Item 6 is hidden for the same
		// statuses 3 to 6 that hide the buttons.
		menu.getItem(5).setVisible(true);
		if (getIntent().getExtras().getInt("Status") == 3 || getIntent().getExtras().getInt("Status") == 4 || getIntent().getExtras().getInt("Status") == 5 || getIntent().getExtras().getInt("Status") == 6) {
			menu.getItem(6).setVisible(false);
		}else
			menu.getItem(6).setVisible(true);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Home goes through this activity's back handling; every other item is left to the form
	 * fragment.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			AddSamplesActivity.this.onBackPressed();
			result = true;
			break;
		default:
			result = formLoadResults.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * The images fragment is told false for tab 1 and true otherwise. super.onBackPressed is not
	 * called, so leaving the screen is up to these two calls.
	 */
	public void onBackPressed() {
		if(model.getTabIndex()==1)
			fragment.onBackPressed(false);
		else
			fragment.onBackPressed(true);

		formLoadResults.onBackPressed();
	}
	@Override
	public void openImagesDisplay(boolean isAnalyteShow, String analyteId, String analyteName, ImagesDisplayFragment.IMAGE_TYPE type, LinearLayout analyteLevelImagesLayout, LinearLayout correctiveActionImagesLayout) {
		// Retargets the images fragment to the given type and analyte, then redraws its layouts.
		if (fragment != null) {
			fragment.setType(type);
			fragment.setAnalyteId(analyteId);
			fragment.invalidateView(isAnalyteShow, analyteName, analyteLevelImagesLayout, correctiveActionImagesLayout);

		}

	}

	/**
	 * Reads the stored request and fills the model on a worker thread; views are touched only in
	 * onPostExecute.
	 */
	public class AddSampleDisplayAsyncTask extends AsyncTask<Void, Void, Void> {
		ProgressBar progress;
		Context context;

		public AddSampleDisplayAsyncTask(Context context,ProgressBar progress) {
			this.progress = progress;
			this.context = context;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				addSamplesAdapter.open();
				// Details are looked up by profile, batch id, test type id, tab index and record
				// id, all taken from the intent.
				addSamplesDetails = addSamplesAdapter.getAddSamplesDetails(Constants.SelectedProfile.getProfileId(), getIntent().getExtras().getString("BatchId"), getIntent().getExtras().getString("TestTypeId"), getIntent().getExtras().getInt("TabIndex"), getIntent().getExtras().getInt("Id"));
				// Parses the text form of the stored details into the JSONObject used from here
				// on.
				jsonObject = new JSONObject(addSamplesDetails.getJsonObjOfAddSamples().toString());
			} catch (JSONException e) {

			} finally {
				addSamplesAdapter.close();
			}
			model.setDataSource(jsonObject);
			model.setAutoCreateId(getIntent().getExtras().getString("BatchId"));
			model.setTestTypeId(getIntent().getExtras().getString("TestTypeId"));
			// The int Id extra is kept as text; the submit and save paths parse it back.
			model.setId(String.valueOf(getIntent().getExtras().getInt("Id")));
			model.setTabIndex(getIntent().getExtras().getInt("TabIndex"));
			// Example: an existing request with Id 42 files images under "42". A new request whose
			// reported auto-increment is 17 uses 18. If the lookup throws, imageId keeps its
			// previous value.
			if(model.getTabIndex()!=1){
				imageId=Integer.parseInt(model.getId());
			}
			else{
				// new requests take the next row id of the requests table as their image id
				try {
					addSamplesAdapter.open();
					imageId = addSamplesAdapter.printAutoIncrements("SCM_AddSamplesRequests")+1;
				} catch (Exception ex) {
				} finally {
					addSamplesAdapter.close();
				}
			}

			// Path and id must be on the fragment before it lists, captures or saves images.
			fragment.setImagePath(SCMobileImagesPath);
			fragment.setImageId(String.valueOf(imageId));
			model.setType(FormsModel.Result_Type.ADD_SAMPLE);
			model.setContext(AddSamplesActivity.this);
			try {

				// The IsALUpLoad flag goes to both fragments. If the key is missing, neither is
				// set, but setFormDetails below still runs.
				formLoadResults.setALUpload(jsonObject.getBoolean("IsALUpLoad"));
				fragment.setALUpload(jsonObject.getBoolean("IsALUpLoad"));
			} catch (JSONException e) {
			
			}
			// Runs last, so the form fragment receives a fully populated model.
			formLoadResults.setFormDetails(model);
			return null;

		}

		@Override
		protected void onPreExecute() {
			if (progress != null) {
				progress.setVisibility(View.VISIBLE);
				AddSamplesActivity.this.setProgressBarVisibility(true);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			// The progress bar is left visible here as well.
			if (progress != null) {
				progress.setVisibility(View.VISIBLE);
				AddSamplesActivity.this.setProgressBarVisibility(true);
			}



			try {


				txtFormNo.setText(jsonObject.getString("TestTypeName")+" : "+jsonObject.getString("Customer"));
				txtFormNo.setClickable(false);
				txtProductHierarchy.setText(jsonObject.getString("Product"));
				// Notes are shown only when the value is neither the literal text "null" nor
				// empty; otherwise the notes view keeps its layout default.
				if(!jsonObject.getString("ResultNotes").equalsIgnoreCase("null")&&!jsonObject.getString("ResultNotes").equalsIgnoreCase("")){
				TextView resultNotes=(TextView) AddSamplesActivity.this.findViewById(R.id.txtResultNotes);
				resultNotes.setVisibility(View.VISIBLE);
				resultNotes.setText(jsonObject.getString("ResultNotes"));
				}
			} catch (JSONException e) {

			}

			fragmentLayout = (ScrollView) AddSamplesActivity.this.findViewById(R.id.fragmentLayout);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			// A fixed id lets the transaction find the container. commit only schedules the add,
			// so adding the container to the scroll view right after still comes first.
			layout.setId(12345);
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();

			transaction.add(layout.getId(),
					formLoadResults, "AddSampleResults").commit();
			fragmentLayout.addView(layout);
			// Applied after the form is attached, so statuses 3 to 7 hide buttons on the loaded
			// screen.
			showFormCreateAndLoad();
		}

	}

	@Override
	public void loadImages(String AnalyteID,boolean isAnalyte) {

		// Forwards the form's image request to the images fragment.
		fragment.loadImages(AnalyteID,isAnalyte);
	}
	@Override
	public boolean hasImages() {

		return fragment.hasImages();
	}
	@Override
	public void cameraDisplay() {
		// A null analyte id marks the next capture as sample-level. The image id is set again in
		// case an analyte capture changed the fragment's state.
		fragment.setAnalyteId(null);
		fragment.setType(ImagesDisplayFragment.IMAGE_TYPE.SAMPLE);
		fragment.setImageId(String.valueOf(imageId));
		fragment.cameraOpen(sampleLevelImagesLinearLayout);

	}

	@Override
	public void removeCorrectImages(String analyteId) {

		// Forwards removal of corrective-action images for one analyte.
		fragment.removeCorrectiveImages(analyteId);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		// Counterpart of onSaveInstanceState: puts back the file URI the camera was writing to.
		if (savedInstanceState.containsKey(CAPTURED_PHOTO_URI_KEY)) {
			fragment.fileUri = Uri.parse(savedInstanceState
					.getString(CAPTURED_PHOTO_URI_KEY));
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		if (fragment.fileUri != null) {
			bundle.putString(CAPTURED_PHOTO_URI_KEY,
					fragment.fileUri.toString());
		}
		super.onSaveInstanceState(bundle);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// With a camera result and no data, the photo was written to fragment.fileUri; its file
		// path is resolved and given to the fragment. A result that carries data is ignored here.
		if (requestCode == TAKE_PHOTO_CAMERA_REQUEST) {

			switch (resultCode){
			case Activity.RESULT_OK:
				if (data == null) {
					if (fragment.fileUri != null) {

						File path = new File(ImageHelper.getRealPathFromURI(
								fragment.fileUri, context));
						Log.i("SCM", "Bitmap path::" + path);
						fragment.getImages(path.toString());

					}
				} 
				break;
			// A cancelled capture only shows the capture-failed message.
			case Activity.RESULT_CANCELED:
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.toast, (ViewGroup)findViewById(R.id.toast_layout_root));

				TextView text = (TextView) layout.findViewById(R.id.text);
				Helper.displayToast(getResources().getString(R.string.msg_imageCatpureFailed), text, layout, context);
				break;
			}
		} else if (requestCode == ImagesDisplayFragment.RESULT_LOAD_IMAGE) {
			switch (resultCode){
			case Activity.RESULT_OK: 
				try{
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
					if (fragment.getAnalyteId() == null) {
						destinationFile = new File(fragment.mCameraOpen());
					}else{
						if(Constants.str_analyteFlag.equalsIgnoreCase("TRUE")){
							destinationFile = new File(
									fragment.mAnalyteCameraOpen(true));
						}else{
							destinationFile = new File(
									fragment.mAnalyteCameraOpen(false));
						}

					}
					if(sourceFile!=destinationFile)
						ImageHelper.copyFile(sourceFile, destinationFile);
					fragment.getImages(destinationFile.toString());
				}catch(Exception ex){
					ex.printStackTrace();
				}
				break;
			case Activity.RESULT_CANCELED:
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.toast, (ViewGroup)findViewById(R.id.toast_layout_root));

				TextView text = (TextView) layout.findViewById(R.id.text);
				Helper.displayToast(getResources().getString(R.string.msg_imageCatpureFailed), text, layout, context);
			}
		}
	}
	/**
	 * Writes pending images through the fragment; the offline submit calls it before storing the
	 * request.
	 */
	public void saveImages() {

		fragment.saveImages();
	}
	/**
	 * Retargets the fragment, then opens the camera. A non-empty returned path is passed on for
	 * selection; an empty one ends the call.
	 */
	@Override
	public void analyteCameraOpen(String analyteId, boolean isAnalyte,
			String analyteName, ImagesDisplayFragment.IMAGE_TYPE type,
			LinearLayout analyteLevelImagesLayout,
			LinearLayout correctiveActionImagesLayout) {
		fragment.setAnalyteId(analyteId);
		fragment.setType(type);
		fragment.setImageId(String.valueOf(imageId));
		fragment.invalidateView(isAnalyte, analyteName, analyteLevelImagesLayout, correctiveActionImagesLayout);
		String imgpath = fragment.analyteCameraOpen(isAnalyte,analyteLevelImagesLayout, correctiveActionImagesLayout);
		if(!imgpath.equalsIgnoreCase("")){
			cameraSave(imgpath);
		}

	}
	/**
	 * Selects the image at the given path in the images fragment.
	 */
	private void cameraSave(String path) {

		fragment.selectImage(path);

	}
	@Override
	public void loadSamplelevelImages() {

		// Callback from the form fragment to show the sample-level images.
		selectItem();
	}
	/**
	 * Has the View-argument shape of a layout click handler. It reads the analyte currently
	 * selected in Constants: flag "TRUE" captures an analyte image, any other non-null flag a
	 * corrective-action image. Nothing happens unless the id, the name and both layouts are set.
	 */
	public void analyteLevelImageCapture(View v){
		if (Constants.str_analyteFlag != null) {
			if (Constants.str_analyteFlag.equalsIgnoreCase("TRUE")) {
				if (Constants.str_analyteId != null && Constants.str_analyteName != null && Constants.analyteLevelImageLayout != null
						&& Constants.correctiveActionImageLayout != null) {
					analyteCameraOpen(Constants.str_analyteId, true, Constants.str_analyteName, ImagesDisplayFragment.IMAGE_TYPE.ANALYTE, Constants.analyteLevelImageLayout,
							Constants.correctiveActionImageLayout);
				}

			} else {
				if (Constants.str_analyteId != null && Constants.str_analyteName != null && Constants.analyteLevelImageLayout != null
						&& Constants.correctiveActionImageLayout != null) {
					analyteCameraOpen(Constants.str_analyteId, false, Constants.str_analyteName, ImagesDisplayFragment.IMAGE_TYPE.CORRECTIVEACTION, Constants.analyteLevelImageLayout,
							Constants.correctiveActionImageLayout);
				}
			}
		}
	}
}
