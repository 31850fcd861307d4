/*
 * Shows a stored sample's load-result form with its images, and saves or submits the entered
 * results. onCreate wires the views and starts LoadResultDisplayAsyncTask, which reads the
 * sample's JSON details off the UI thread. Back on the UI thread it builds the FormsModel,
 * attaches the LoadResult fragment and sets the buttons by the intent's Status. Image callbacks
 * from LoadResult are all forwarded to one ImagesDisplayFragment, which holds the image path, the
 * image id and the pending camera file URI. The model is set only in onPostExecute, so the save,
 * submit and back paths expect that task to have finished.
 */
package scm.android.activity;

import android.app.ActionBar;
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

import org.json.JSONObject;

import scm.android.database.FormsAdapter;
import scm.android.database.SamplesAdapter;
import scm.android.dto.FormDetails;
import scm.android.fragments.ImagesDisplayFragment;
import scm.android.fragments.LoadResult;
import scm.android.fragments.SampleFragment;
import scm.android.libs.ImageHelper;
import scm.android.utilities.Constants;
import scm.android.utilities.Helper;
import scm.android.webservice.LoadResultsAsyncTask;

public class LoadResultActivity extends BaseActivity implements ImagesDisplayFragment.IImagesDispalyListener,LoadResult.IImagesLoad {

	Context context;
	ProgressBar progress;
	ActionBar actionBar;
	LoadResult formLoadResults;
	FormsAdapter formsAdapter;
	FormDetails formsDetails;
	Button saveForm,submitForm;
	TextView txtFormNo,txtProductHierarchy;
	ImageButton analyteLevelImage;
	ImagesDisplayFragment fragment;
	/**
	 * Holds the intent's "Id" extra, set in onPostExecute; it is passed to the images fragment as
	 * its image id before each capture.
	 */
	int imageId;
	LinearLayout sampleLevelImagesLinearLayout;
	ScrollView fragmentLayout;
	SamplesAdapter samplesAdapter;
	/**
	 * Built in onPostExecute from the intent extras and the loaded JSON, and null until then; its
	 * tab index is the intent's Status.
	 */
	FormsModel  model;
	/**
	 * Sample details read by the background task; they become the model's data source, which save
	 * and submit write back.
	 */
	JSONObject jsonObject, jsonObjOfSampleDetails;
	/**
	 * Request code that onActivityResult matches to handle camera results.
	 */
	private static final int TAKE_PHOTO_CAMERA_REQUEST = 1900;
	private static final String CAPTURED_PHOTO_URI_KEY = "mCapturedImageURI";
	/**
	 * Static roots for captured images; onCreate recomputes them so they follow Helper.SCMImages
	 * as it is then, not as it was when the class loaded.
	 */
	public static String SCMobileImagesPath = Helper.SCMImages + "/SamplesImages";
	public static String SCMobileImagesPathRetest = Helper.SCMImages + "/SamplesImagesRetest";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fragments are built anew from the stored form below, so a screen recreated after
		// its process ended restores none of them.
		super.onCreate(null);
		setContentView(R.layout.forms_activity);
		SCMobileImagesPath = Helper.SCMImages + "/SamplesImages";
		SCMobileImagesPathRetest = Helper.SCMImages + "/SamplesImagesRetest";
		context=this;
		// One images fragment per activity; every image callback in this class goes to it.
		fragment = new ImagesDisplayFragment(context);
		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(scmapplication.getUserFullName());
		actionBar.setDisplayHomeAsUpEnabled(true);

		progress = (ProgressBar) this.findViewById(R.id.progress);
		progress.setVisibility(ProgressBar.VISIBLE);
		analyteLevelImage = (ImageButton)this.findViewById(R.id.analyteLevelImage);
		txtFormNo = (TextView) this.findViewById(R.id.txtFormNo);
		txtProductHierarchy = (TextView) this.findViewById(R.id.txtProductHierarchy);
		fragmentLayout = (ScrollView) findViewById(R.id.fragmentLayout);
		formLoadResults = new LoadResult(progress,analyteLevelImage);
		samplesAdapter = new SamplesAdapter(this);
		saveForm = (Button) findViewById(R.id.saveForm);
		submitForm = (Button) findViewById(R.id.submitForm);
		sampleLevelImagesLinearLayout = (LinearLayout)this.findViewById(R.id.sampleLevelImagesLinearLayout);

		// The stored details are read in the background; the form is built only in onPostExecute.
		LoadResultDisplayAsyncTask disptask = new LoadResultDisplayAsyncTask(context, progress);
		disptask.execute();

		submitForm.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Both buttons are disabled first so one click cannot start two submits; they are
				// re-enabled only when LoadResult.submitForm() returns false.
				saveForm.setEnabled(false);
				submitForm.setEnabled(false);
				if(formLoadResults.submitForm()){
					if(Constants.isConnected(LoadResultActivity.this)){
						// Online submit hands the work to LoadResultsAsyncTask with status 4 when
						// images exist and 3 when none do, and passes this activity as both
						// context and listener.
						LoadResultsAsyncTask loadresultsAT = new LoadResultsAsyncTask(LoadResultActivity.this, LoadResultActivity.this, model.getAutoCreateId(),
								progress, model.getDataSource(), (hasImages() ? 4 : 3),model.getTabIndex());
						loadresultsAT.execute();
					}else{
						// Offline submit saves the images first, then stores the details locally
						// with status 6 when images exist and 5 when none do, and returns to the
						// caller.
						try{
							saveImages();
							samplesAdapter.open();
							// The InfoFiles entry is left out of the details written to the
							// database.
							model.getDataSource().remove("InfoFiles");
							samplesAdapter.updateSampleDetails(Constants.SelectedProfile.getProfileId(), model.getAutoCreateId(),
									model.getDataSource(), (hasImages() ? 6 : 5), null, model.getDataSource().getString("Customer"), model.getDataSource().getString("Product"), model.getDataSource().getString("TestTypeName"));
							LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
							View layout = inflater.inflate(R.layout.toast, (ViewGroup) findViewById(R.id.toast_layout_root));
							TextView text = (TextView) layout.findViewById(R.id.text);
							Helper.displayToast(getResources().getString(R.string.msg_saveLoadResults), text, layout, LoadResultActivity.this);
							Intent in = new Intent();
							// SUBMITTED_OPTION tells the caller the results were submitted offline;
							// the save path sends SAVED_OPTION.
							in.putExtra(SampleFragment.OPTION_KEY, SampleFragment.SUBMITTED_OPTION);
							in.putExtra("TabIndex", model.getTabIndex());
							setResult(RESULT_OK, in);
							finish();
						}catch(Exception e){

						}
						finally{
							// Runs on every path, so the adapter opened above is closed even when
							// the update throws.
							samplesAdapter.close();
						}
					}
				}else {
					saveForm.setEnabled(true);
					submitForm.setEnabled(true);

				}
			}
		});

		saveForm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				saveForm.setEnabled(false);
				submitForm.setEnabled(false);
				try{
					// When saveForm() returns false nothing is stored and both buttons come back;
					// otherwise the details are stored with status 2 and images are not saved on
					// this path.
					if(formLoadResults.saveForm()){
						samplesAdapter.open();
						model.getDataSource().remove("InfoFiles");
						samplesAdapter.updateSampleDetails(Constants.SelectedProfile.getProfileId(), model.getAutoCreateId(),
								model.getDataSource(),2, null, model.getDataSource().getString("Customer"), model.getDataSource().getString("Product"), model.getDataSource().getString("TestTypeName"));
						LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
						View layout = inflater.inflate(R.layout.toast, (ViewGroup) findViewById(R.id.toast_layout_root));
						TextView text = (TextView) layout.findViewById(R.id.text);
						Helper.displayToast(getResources().getString(R.string.msg_saveLoadResults), text, layout, LoadResultActivity.this);
						Intent in = new Intent();
						in.putExtra(SampleFragment.OPTION_KEY, SampleFragment.SAVED_OPTION);
						in.putExtra("TabIndex", model.getTabIndex());
						setResult(RESULT_OK, in);
						finish();
					}else {
						saveForm.setEnabled(true);
						submitForm.setEnabled(true);
					}
				}catch(Exception e){

				}
				finally{
					samplesAdapter.close();
				}
			}
		});
	}
	public void saveImages(){
		fragment.saveImages();
	}

	/**
	 * Sets the module type to TASKS when Constants.SamplesType is 1 and to RETEST otherwise, gives
	 * the fragment an empty argument bundle, and draws the sample-level images into their layout.
	 */
	private void selectItem(){


		if(Constants.SamplesType == 1)
			fragment.setModuleType("TASKS");
		else
			fragment.setModuleType("RETEST");
		Bundle args = new Bundle();

		fragment.setArguments(args);
		fragment.setType(ImagesDisplayFragment.IMAGE_TYPE.SAMPLE);	
		sampleLevelImagesLinearLayout.setVisibility(View.VISIBLE);
		fragment.fn_DisplayImages(sampleLevelImagesLinearLayout);
	}


	/**
	 * Statuses 3 to 6 mark the form as submitted and make both buttons invisible while they keep
	 * their space; status 7 removes only the save button; any other status leaves both buttons
	 * shown.
	 */
	private void showFormCreateAndLoad(){
		if(this.getIntent().getExtras().getInt("Status") == 3 || this.getIntent().getExtras().getInt("Status") == 4 || this.getIntent().getExtras().getInt("Status") == 5 || this.getIntent().getExtras().getInt("Status") == 6) {
			fragment.setSubmitted(true);
			saveForm.setVisibility(Button.INVISIBLE);
			submitForm.setVisibility(Button.INVISIBLE);

		}else if(this.getIntent().getExtras().getInt("Status") == 7){
			saveForm.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);

		// Items are addressed by position, so this depends on the item order in R.menu.menu; item
		// 6 is hidden for statuses 3 to 6.
		menu.getItem(5).setVisible(true);
		if(this.getIntent().getExtras().getInt("Status") == 3 || this.getIntent().getExtras().getInt("Status") == 4 || this.getIntent().getExtras().getInt("Status") == 5 || this.getIntent().getExtras().getInt("Status") == 6){
			menu.getItem(6).setVisible(false);
		}else{
			menu.getItem(6).setVisible(true);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The home button routes to onBackPressed; every other item goes to LoadResult, whose
		// result is returned.
		boolean retVal = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			retVal = formLoadResults.onOptionsItemSelected(item);
		}	
		return retVal;
	}

	@Override
	public void onBackPressed() {

		// The images fragment receives false only when the tab index (the Status extra) is 1, then
		// LoadResult handles the back press; super.onBackPressed is not called here.
		if(model.getTabIndex() == 1)
			fragment.onBackPressed(false);
		else
			fragment.onBackPressed(true);
		formLoadResults.onBackPressed();
	}
	@Override
	public void openImagesDisplay(boolean isAnalyteShow, String analyteId, String analyteName, ImagesDisplayFragment.IMAGE_TYPE type,
			final LinearLayout analyteLevelImagesLayout, final LinearLayout correctiveActionImagesLayout) {
		// The fragment is updated only when it exists: its type and analyte id are set first, then
		// the view is redrawn.
		if(fragment != null)
		{
			fragment.setType(type);
			fragment.setAnalyteId(analyteId);  
			fragment.invalidateView(isAnalyteShow, analyteName, analyteLevelImagesLayout, correctiveActionImagesLayout);
		}
	}




	@Override
	public void loadImages(String AnalyteID,boolean isAnalyte) {
		fragment.loadImages(AnalyteID,isAnalyte);
	}

	@Override
	public void cameraDisplay() {

		// A sample-level capture clears the analyte id, so onActivityResult copies a picked image
		// to the sample path rather than an analyte path.
		fragment.setAnalyteId(null);
		fragment.setType(ImagesDisplayFragment.IMAGE_TYPE.SAMPLE);
		fragment.setImageId(String.valueOf(imageId));
		fragment.cameraOpen(sampleLevelImagesLinearLayout);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The images fragment is created in onCreate, which runs before this method, so the camera
		// file URI can be put back on it and a capture that returns after recreation still finds
		// its file.
		if (savedInstanceState.containsKey(CAPTURED_PHOTO_URI_KEY)) {
			fragment.fileUri = Uri.parse(savedInstanceState.getString(CAPTURED_PHOTO_URI_KEY));
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		// Only a pending camera URI is kept; nothing else about the images is saved.
		if (fragment.fileUri != null) {
			bundle.putString(CAPTURED_PHOTO_URI_KEY, fragment.fileUri.toString());
		}
		super.onSaveInstanceState(bundle);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Camera results are handled only when no data intent comes back, that is when the photo
		// was written to the fragment's file URI; that URI is resolved to a file path for the
		// fragment.
		if (requestCode == TAKE_PHOTO_CAMERA_REQUEST) {
			if (resultCode == RESULT_OK) {
				if (data == null) {
					if (fragment.fileUri != null) {
                        File path = new File(ImageHelper.getRealPathFromURI(fragment.fileUri, this));
                        Log.i("SCM" , "Bitmap path::" + path);
                        fragment.getImages(path.toString());
					}

				}
			} else if (resultCode == RESULT_CANCELED) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.toast, (ViewGroup) findViewById(R.id.toast_layout_root));
				TextView text = (TextView) layout.findViewById(R.id.text);
				Helper.displayToast(getResources().getString(R.string.msg_imageCatpureFailed), text, layout, context);
			}
		}else if(requestCode == ImagesDisplayFragment.RESULT_LOAD_IMAGE){
			switch(resultCode){
			case RESULT_OK:{
				try{
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = this.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);
					cursor.close();
					File sourceFile = new File(picturePath);
					File destinationFile;
					if(fragment.getAnalyteId() == null){
						destinationFile = new File(fragment.mCameraOpen());
					}else{
						if(Constants.str_analyteFlag.equalsIgnoreCase("TRUE"))
							destinationFile = new File(fragment.mAnalyteCameraOpen(true));
						else
							destinationFile = new File(fragment.mAnalyteCameraOpen(false));
					}

					if (sourceFile != destinationFile) {
						ImageHelper.copyFile(sourceFile,destinationFile );
					}			

					fragment.getImages(destinationFile.toString());	

				}catch(Exception e){
					e.printStackTrace();
				}
			}
			break;
			case RESULT_CANCELED:{
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.toast, (ViewGroup) findViewById(R.id.toast_layout_root));
				TextView text = (TextView) layout.findViewById(R.id.text);
				Helper.displayToast(getResources().getString(R.string.msg_imageCatpureFailed), text, layout, context);
			}
			break;
			}
		}
	}


	@Override
	public boolean hasImages() {
		return fragment.hasImages();

	}

	@Override
	public void removeCorrectImages(String analyteId) {

		fragment.removeCorrectiveImages(analyteId);
	}
	@Override
	public void analyteCameraOpen(String analyteId, boolean isAnalyte, String analyteName, ImagesDisplayFragment.IMAGE_TYPE type,  LinearLayout analyteLevelImagesLayout,  LinearLayout correctiveActionImagesLayout) {
		fragment.setAnalyteId(analyteId);
		fragment.setType(type);
		fragment.setImageId(String.valueOf(imageId));
		fragment.invalidateView(isAnalyte, analyteName, analyteLevelImagesLayout, correctiveActionImagesLayout);

		// The capture path is handed to selectImage only when the fragment returned a non-empty
		// path.
		String imgpath =fragment.analyteCameraOpen(isAnalyte, analyteLevelImagesLayout, correctiveActionImagesLayout);
		if (!imgpath.equalsIgnoreCase("")) cameraSave(imgpath);
	}


	private void cameraSave(String path) {

		fragment.selectImage(path);
	}

	@Override
	public void loadSamplelevelImages() {

		selectItem();
	}

	/**
	 * Reads the current analyte selection from the Constants statics: flag "TRUE" opens an ANALYTE
	 * capture and any other value opens a CORRECTIVEACTION capture. Nothing happens if the flag or
	 * any of the four values is null.
	 */
	public void analyteLevelImageCapture(View v){
		if (Constants.str_analyteFlag != null){
			if (Constants.str_analyteFlag.equalsIgnoreCase("TRUE")){
				if (Constants.str_analyteId != null && Constants.str_analyteName != null && Constants.analyteLevelImageLayout != null && Constants.correctiveActionImageLayout != null){
					analyteCameraOpen(Constants.str_analyteId ,true, Constants.str_analyteName, ImagesDisplayFragment.IMAGE_TYPE.ANALYTE, Constants.analyteLevelImageLayout, Constants.correctiveActionImageLayout);
				}
			}else{
				if (Constants.str_analyteId != null && Constants.str_analyteName != null  && Constants.analyteLevelImageLayout != null && Constants.correctiveActionImageLayout != null){
					analyteCameraOpen(Constants.str_analyteId ,false, Constants.str_analyteName, ImagesDisplayFragment.IMAGE_TYPE.CORRECTIVEACTION, Constants.analyteLevelImageLayout, Constants.correctiveActionImageLayout);
				}
			}
		}
	}

	/**
	 * An inner class, so it reads and writes the activity's adapter, details and model fields
	 * directly.
	 */
	class LoadResultDisplayAsyncTask extends AsyncTask<Void, Void, Void> {

		ProgressBar progress;
		Context context;
		public LoadResultDisplayAsyncTask(Context context, ProgressBar progress){
			this.progress = progress;
			this.context = context;
		}
		@Override
		protected Void doInBackground(Void... params) {
			try{
				// The database is opened read-only and always closed in finally; any exception
				// leaves jsonObjOfSampleDetails unset for onPostExecute.
				samplesAdapter.openRead();
				jsonObjOfSampleDetails = samplesAdapter.getSampleDetails(getIntent().getExtras().getString("SampleID"),getIntent().getExtras().getString("SamplesType"));
			}catch(Exception e){

			}finally{
				samplesAdapter.close();
			}
			return null;
		}

		@Override
		protected void onPreExecute(){
			if(progress!=null)
			{
				progress.setVisibility(ProgressBar.VISIBLE);
				setProgressBarVisibility(true);
			}	
		}

		@Override
		protected void onPostExecute(Void result) {
			if(progress!=null)
			{
				progress.setVisibility(ProgressBar.VISIBLE);
				setProgressBarVisibility(true);
			}	
			try{

				model = new FormsModel();
				model.setAutoCreateId(getIntent().getExtras().getString("SampleID"));
				// The model id joins two extras with a dash: Id 12 and TestID "T3" give "12-T3".
				model.setId(getIntent().getExtras().getInt("Id")+ "-" +getIntent().getExtras().getString("TestID"));
				model.setSampleType(getIntent().getExtras().getString("SamplesType"));
				model.setTabIndex(getIntent().getExtras().getInt("Status"));
				// Images go under the tasks folder when Constants.SamplesType is 1 and under the
				// retest folder otherwise.
				if(Constants.SamplesType == 1)
					fragment.setImagePath(SCMobileImagesPath);
				else
					fragment.setImagePath(SCMobileImagesPathRetest);

				imageId = getIntent().getExtras().getInt("Id");	
				fragment.setImageId(String.valueOf(imageId));  
				model.setDataSource(jsonObjOfSampleDetails);
				model.setType(FormsModel.Result_Type.LOAD_RESULT);
				// IsALUpLoad from the details is given to both the form and the images fragment,
				// so they work from the same value.
				formLoadResults.setALUpload(jsonObjOfSampleDetails.getBoolean("IsALUpLoad"));
				fragment.setALUpload(jsonObjOfSampleDetails.getBoolean("IsALUpLoad"));
				formLoadResults.setFormDetails(model);
				txtFormNo.setText(jsonObjOfSampleDetails.getString("TestTypeName")+" : "+jsonObjOfSampleDetails.getString("Customer"));
				txtFormNo.setClickable(false);
				txtProductHierarchy.setText(jsonObjOfSampleDetails.getString("Product"));
				// Notes are shown only when the key exists and its text is neither empty nor the
				// word "null", ignoring case.
				if(jsonObjOfSampleDetails.has("ResultNotes") && !jsonObjOfSampleDetails.getString("ResultNotes").equalsIgnoreCase("null") && !jsonObjOfSampleDetails.getString("ResultNotes").equalsIgnoreCase("")){
					TextView resultNotes = (TextView)findViewById(R.id.txtResultNotes);
					resultNotes.setVisibility(View.VISIBLE);
					resultNotes.setText(jsonObjOfSampleDetails.getString("ResultNotes"));
				}

				fragmentLayout = (ScrollView) findViewById(R.id.fragmentLayout);
				LinearLayout layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.VERTICAL);
				// A fixed id lets the transaction name this layout as the fragment's container.
				layout.setId(12345);
				FragmentTransaction transaction = getFragmentManager().beginTransaction();

				// commit() only schedules the transaction, so the layout is added to the
				// ScrollView on the next line before the fragment manager looks for the container.
				transaction.add(layout.getId(), formLoadResults,"LoadResults").commit();
				fragmentLayout.addView(layout);

				showFormCreateAndLoad();
			}catch(Exception e){
				// No details were read (or a field is missing): the screen says so.
				progress.setVisibility(ProgressBar.GONE);
				Toast.makeText(context, R.string.msg_noDetailsFound, Toast.LENGTH_SHORT).show();
			}
			// The title was made non-clickable while the form was built; it becomes clickable
			// again whether loading succeeded or not.
			txtFormNo.setClickable(true);
		}

	}
}
