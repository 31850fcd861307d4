/*
 * Manages the image files attached to a sample, its analytes and their corrective actions, and
 * records them in the database. The imagesList field holds three slots: one ImageHelper for sample
 * images, then two maps of ImageHelpers keyed by analyte id. loadImages builds these slots through
 * initial() on first use, and most other methods read slots 0 to 2 directly, so setImagePath,
 * setImageId and a loadImages call must come first. cameraOpen or analyteCameraOpen remembers the
 * target layout and starts a camera or gallery request on the host activity. The host later passes
 * the chosen file to getImages, which adds it to the helper for the current type and redraws that
 * layout. saveImages writes one row per image, and onBackPressed and removeCorrectiveImages delete
 * images.
 */
package scm.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import scm.android.activity.R;
import scm.android.database.SCMImagesAdapter;
import scm.android.libs.ImageHelper;
import scm.android.utilities.Constants;

public class ImagesDisplayFragment extends Fragment {

	public static int RESULT_LOAD_IMAGE = 1;
	/**
	 * Request code for the camera intent. The host's onActivityResult tells it apart from a
	 * gallery pick, which uses RESULT_LOAD_IMAGE (1).
	 */
	private static final int TAKE_PHOTO_CAMERA_REQUEST = 1900;
	/**
	 * Root directory for all helpers. Sample images live under imagePath/imageId, and analyte and
	 * corrective images under the Analytes and CorrectiveAction subfolders of that path.
	 */
	public String imagePath = null;
	/**
	 * This value is copied into each analyte or corrective helper only when loadImages creates it.
	 * A later setSubmitted call does not reach helpers that already exist. fn_DisplayImages is the
	 * one place it is pushed again, and only to the sample helper.
	 */
	boolean isSubmitted = false;
	boolean isALUpload = true;
	/**
	 * Chooses which helper getImages fills and which map analyteCameraOpen uses; the default is
	 * SAMPLE.
	 */
	public IMAGE_TYPE type = IMAGE_TYPE.SAMPLE;
	// index 0: sample ImageHelper, 1: analyte ImageHelpers by analyte id,
	// 2: corrective action ImageHelpers by analyte id
	ArrayList imagesList = new ArrayList();
	/**
	 * Sample id, used as a folder name. It must hold a decimal integer when saveImages runs,
	 * because Integer.parseInt throws NumberFormatException there and that method does not catch
	 * it.
	 */
	public String imageId = null;
	public String analyteId = null;
	public String moduleType;
	public View mainView;
	public Uri fileUri;
	public IImagesDispalyListener imageDisplayListener;
	ProgressBar progress;
	ImageView sampleCamera;
	ImageView analyteCamera;
	ImageView correctCamera;
	LinearLayout analyteLay;
	LinearLayout CAlay;
	/**
	 * This field and the two below are remembered by cameraOpen and analyteCameraOpen, so that
	 * getImages can redraw the right layout once the camera or gallery result comes back.
	 */
	LinearLayout ImagesLinearLayout;
	LinearLayout analyteImagesLinearLayout;
	LinearLayout correctiveActionImagesLinearLayout;
	
	Context context;

/**
 * The context is used for helpers, the database adapter, dialogs and toasts. selectImage casts it
 * to Activity, so an Activity must be passed.
 */
public ImagesDisplayFragment(Context context) {
	this.context=context;
	}

	public void setALUpload(boolean isUpload)  {
		isALUpload = isUpload;
	}
	
	boolean isFirst;
public boolean isSubmitted() {
		return isSubmitted;
	}

	public void setSubmitted(boolean isSubmitted) {
		this.isSubmitted = isSubmitted;
	}

	
	

	/**
	 * Plain holder of image row fields; its toString joins module, sampleKey, imageLevel and
	 * imageNo with " - " and leaves out analyteId.
	 */
	public class ImageSaveModel {
		public String getModule() {
			return module;
		}

		public void setModule(String module) {
			this.module = module;
		}

		public int getSampleKey() {
			return sampleKey;
		}

		public void setSampleKey(int sampleKey) {
			this.sampleKey = sampleKey;
		}

		public String getAnalyteId() {
			return analyteId;
		}

		public void setAnalyteId(String analyteId) {
			this.analyteId = analyteId;
		}

		public String getImageLevel() {
			return imageLevel;
		}

		public void setImageLevel(String imageLevel) {
			this.imageLevel = imageLevel;
		}

		public int getImageNo() {
			return imageNo;
		}

		public void setImageNo(int imageNo) {
			this.imageNo = imageNo;
		}

		public String module;
		public int sampleKey;
		public String analyteId;
		public String imageLevel;
		public int imageNo;

		@Override
		public String toString() {
			return module + " - " + sampleKey + " - " + imageLevel + " - "
					+ imageNo;
		}
	}

	public enum IMAGE_TYPE {
		SAMPLE, ANALYTE, CORRECTIVEACTION
	}

	
	public String getModuleType() {
		return moduleType;
	}

	public void setModuleType(String moduleType) {
		this.moduleType = moduleType;
	}

	public IMAGE_TYPE getType() {
		return type;
	}

	public void setType(IMAGE_TYPE type) {
		this.type = type;
	}

	/**
	 * File.mkdir creates only the last path segment and its result is ignored, so the parent
	 * directory must already exist for the folder to be made.
	 */
	public void setImagePath(String imagePath) {
		File file = new File(imagePath);
		if (!file.exists()) {
			file.mkdir();
		}
		this.imagePath = imagePath;

	}

	public void setImageId(String sampleId) {
		this.imageId = sampleId;
	}

    public void setAnalyteId(String analyteParentId) {
		this.analyteId = analyteParentId;
	}

	public String getAnalyteId() {
		return analyteId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.loadresults_images_display, container,
				false);

		return mainView;
	}

	/**
	 * If the host does not implement IImagesDispalyListener, the fragment fails at attach time
	 * with a ClassCastException rather than later at a callback.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			imageDisplayListener = (IImagesDispalyListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	public interface IImagesDispalyListener {
		void analyteCameraOpen(String sampleId, boolean b, String analyteId,
                               IMAGE_TYPE correctiveaction, LinearLayout analyteLevelImagesLayout,
				LinearLayout correctiveActionImagesLayout);

		void cameraDisplay();

		void loadSamplelevelImages();

		void removeCorrectImages(String item);

		boolean hasImages();

		void openImagesDisplay(boolean isAccessed,String sampleId, String analyteId,
                               IMAGE_TYPE correctiveaction, LinearLayout analyteLevelImagesLayout,
                               LinearLayout correctiveActionImagesLayout);
	}

	/**
	 * For ANALYTE and CORRECTIVEACTION, the helper for analyteId must already exist in its map
	 * (loadImages creates it). Otherwise imageMap.get returns null and the call throws
	 * NullPointerException. The layout redrawn is whichever one cameraOpen or analyteCameraOpen
	 * last stored.
	 */
	public void getImages(String imageName) {
		switch (type) {
		case SAMPLE:
			ImageHelper sampleImages = (ImageHelper) imagesList.get(0);
			sampleImages.setImagePath(imageName);
			sampleImages.invalidate(ImagesLinearLayout);
			break;
		case ANALYTE:
			Map<String, ImageHelper> imageMap = (Map<String, ImageHelper>) imagesList.get(1);
			ImageHelper imageHelper = imageMap.get(analyteId);
			imageHelper.setImagePath(imageName);
			imageHelper.invalidate(analyteImagesLinearLayout);
			break;

		case CORRECTIVEACTION:
			Map<String, ImageHelper> correctmap = (Map<String, ImageHelper>) imagesList.get(2);
			ImageHelper correctImageHelper = correctmap.get(analyteId);
			correctImageHelper.setImagePath(imageName);
			correctImageHelper.invalidate(correctiveActionImagesLinearLayout);
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isFirst = true;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * In both branches both layouts are made visible. The else branch also refreshes the
	 * corrective images for analyteId; both refreshes run only when analyteId is set.
	 */
	public void invalidateView(boolean isShow, String title,
                               LinearLayout analyteLevelImagesLayout,
                               LinearLayout correctiveActionImagesLayout) {
		// loadImages with true creates the analyte helper for analyteId if it is absent. The
		// helper is then refilled from getImagePaths(analyteId) and drawn into the analyte layout.
		if(analyteId !=null){
			ImageHelper correctImages = loadImages(analyteId, true);
			ArrayList<String> strings = correctImages.getImagePaths(analyteId);
			correctImages.setImagePaths(strings);
			correctImages.invalidate(analyteLevelImagesLayout);
		}
		if (isShow) {
			correctiveActionImagesLayout.setVisibility(View.VISIBLE);
			analyteLevelImagesLayout.setVisibility(View.VISIBLE);
		} else {
			correctiveActionImagesLayout.setVisibility(View.VISIBLE);
			analyteLevelImagesLayout.setVisibility(View.VISIBLE);
			if (analyteId != null) {
				// false selects the corrective-action map, so this helper is separate from the
				// analyte one above even though both use the same key.
				ImageHelper correctImages = loadImages(analyteId, false);
				ArrayList<String> strings = correctImages.getImagePaths(analyteId);
				correctImages.setImagePaths(strings);
				correctImages.invalidate(correctiveActionImagesLayout);
			}
		}

	}

	/**
	 * Any exception is swallowed and the layout is left unchanged. This includes the
	 * IndexOutOfBoundsException thrown when initial() has not yet filled slot 0.
	 */
	public void fn_DisplayImages(LinearLayout sampleLayout) {

		try {

			ImageHelper sampleImages = (ImageHelper) imagesList.get(0);
			ArrayList<String> images = sampleImages.getImagePaths(imageId);
			sampleImages.setImagePaths(images);
			sampleImages.setSubmitted(isSubmitted);
			sampleImages.invalidate(sampleLayout);
		} catch (Exception e) {

		}

	}

	/**
	 * The order of the adds matters, because every reader indexes 0 (sample), 1 (analyte map) and
	 * 2 (corrective map). loadImages calls this only while the list is empty, so the slots are
	 * created once.
	 */
	public void initial() {
		ImageHelper sampleimages = new ImageHelper(context);
		sampleimages.setFilePath(imagePath + "/" + imageId);
		imagesList.add(sampleimages);

		Map<String, ImageHelper> analyteImages = new HashMap<String, ImageHelper>();
		imagesList.add(analyteImages);

		Map<String, ImageHelper> correctActionImages = new HashMap<String, ImageHelper>();
		imagesList.add(correctActionImages);
	}

	/**
	 * Returns null for a null key, and otherwise creates a helper for the key on first request.
	 * For example, with imagePath "/x" and imageId "42", a new analyte helper gets
	 * "/x/42/Analytes" and a corrective one "/x/42/CorrectiveAction". Every key in a map shares
	 * that one directory.
	 */
	public ImageHelper loadImages(String key, boolean isAnalyte) {

		if (imagesList.size() == 0) {
			initial();
		}
		ImageHelper analyteImages = null;
		if (key == null) {
			analyteImages = null;
		} else {
			if (isAnalyte) {
				@SuppressWarnings("unchecked")
				Map<String, ImageHelper> analyteMapImages = (Map<String, ImageHelper>) imagesList
						.get(1);
				if (!analyteMapImages.containsKey(key)) {
					analyteImages = new ImageHelper(context);
					analyteImages.setFilePath(imagePath + "/" + imageId
							+ "/Analytes");
					analyteImages.setSubmitted(isSubmitted);
					analyteMapImages.put(key, analyteImages);
				} else {
					analyteImages = analyteMapImages.get(key);
				}

			} else {

				@SuppressWarnings("unchecked")
				Map<String, ImageHelper> correctActionImages = (Map<String, ImageHelper>) imagesList
						.get(2);
				if (!correctActionImages.containsKey(key)) {
					ImageHelper correctimages = new ImageHelper(context);
					correctimages.setFilePath(imagePath + "/" + imageId
							+ "/CorrectiveAction");
					correctimages.setSubmitted(isSubmitted);
					correctActionImages.put(key, correctimages);
					analyteImages = correctimages;
				} else {
					analyteImages = correctActionImages.get(key);
				}

			}
		}

		return analyteImages;
	}

	/**
	 * Each image number is taken between the last '-' and the last '.': "IMG-3.jpg" gives "3". A
	 * name with no '-' starts at index 0. A name with no '.' makes substring throw
	 * StringIndexOutOfBoundsException, which is caught as an IndexOutOfBoundsException and ends
	 * the save without error. The adapter is still closed in finally.
	 */
	public void saveImages() {

		SCMImagesAdapter imagesAdapter = new SCMImagesAdapter(context);
		try {
			imagesAdapter.open();
			ImageHelper sampleImages = (ImageHelper) imagesList.get(0);

			ArrayList<String> images = sampleImages.getImagePaths();
			for (String file : images) {
				// image number is the part between the last '-' and the extension
				int i = file.lastIndexOf('-');
				int j = file.lastIndexOf('.');
				String imagesRef = file.substring(i + 1, j);

				// Sample rows pass the literal string "null" as the analyte id and "Sample" as the
				// level; analyte and corrective rows pass their map key instead.
				imagesAdapter.insertImages(moduleType,
						Integer.parseInt(imageId), "null", "Sample", imagesRef,
						0);

			}

			Map<String, ImageHelper> analyteImagesList = (Map<String, ImageHelper>) imagesList
					.get(1);
			Iterator<?> it = analyteImagesList.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, ImageHelper> pairs = (Map.Entry<String, ImageHelper>) it
						.next();
				// Inside each loop this local imagesList hides the field. Once the loop ends the
				// field is visible again, which is why imagesList.get(2) below still reads the
				// fragment's list.
				ImageHelper imagesList = pairs.getValue();
				ArrayList<String> files = imagesList.getImagePaths();
				for (String file : files) {
					int i = file.lastIndexOf('-');
					int j = file.lastIndexOf('.');
					String imagesRef = file.substring(i + 1, j);

					imagesAdapter.insertImages(moduleType,
							Integer.parseInt(imageId), pairs.getKey()
									.toString(), "Analyte", imagesRef, 0);

				}
			}

			Map<String, ImageHelper> correctActionImagesList = (Map<String, ImageHelper>) imagesList
					.get(2);
			it = correctActionImagesList.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, ImageHelper> pairs = (Map.Entry<String, ImageHelper>) it
						.next();
				ImageHelper imagesList = pairs.getValue();
				ArrayList<String> files = imagesList.getImagePaths();
				for (String file : files) {
					int i = file.lastIndexOf('-');
					int j = file.lastIndexOf('.');
					String imagesRef = file.substring(i + 1, j);

					imagesAdapter.insertImages(moduleType,
							Integer.parseInt(imageId), pairs.getKey()
									.toString(), "CorrectiveAction", imagesRef,
							0);

				}
			}

		} catch (IndexOutOfBoundsException e) {

		} finally {
			imagesAdapter.close();
		}
	}

	/**
	 * Returns true as soon as any helper holds a path, checking the sample first, then analytes,
	 * then corrective actions. It throws IndexOutOfBoundsException if initial() has not run.
	 */
	public boolean hasImages() {
		ImageHelper sampleImages = (ImageHelper) imagesList.get(0);

		ArrayList<String> images = sampleImages.getImagePaths();
		if (images.size() <= 0) {

			@SuppressWarnings("unchecked")
			Map<String, ImageHelper> analyteImages = (Map<String, ImageHelper>) imagesList
					.get(1);
			Iterator<?> it = analyteImages.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, ImageHelper> pairs = (Map.Entry<String, ImageHelper>) it
						.next();

				ImageHelper analyte = pairs.getValue();
				ArrayList<String> analyteImagePaths = analyte.getImagePaths();
				if (analyteImagePaths.size() > 0) {
					return true;
				}
			}

			@SuppressWarnings("unchecked")
			Map<String, ImageHelper> correctActionImages = (Map<String, ImageHelper>) imagesList
					.get(2);
			it = correctActionImages.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, ImageHelper> pairs = (Map.Entry<String, ImageHelper>) it
						.next();

				ImageHelper correct = pairs.getValue();
				ArrayList<String> correctImage = correct.getImagePaths();
				if (correctImage.size() > 0) {
					return true;
				}
			}

		} else {
			return true;
		}

		return false;

	}

	/**
	 * Under ANALYTE, a Constants.AnalyteImagesCount of 0 means no limit. Otherwise, when the
	 * helper already holds exactly that many paths, a toast is shown and "" is returned instead of
	 * a new path. Any other type uses the corrective map. A null analyteId makes loadImages return
	 * null, so the last line throws NullPointerException.
	 */
	public String analyteCameraOpen(boolean isAnalyte,
                                    LinearLayout analyteLevelImagesLayout,
                                    LinearLayout correctiveActionImagesLayout) {
		this.analyteImagesLinearLayout = analyteLevelImagesLayout;
		this.correctiveActionImagesLinearLayout = correctiveActionImagesLayout;
		ImageHelper analyte = null;
		if (type == IMAGE_TYPE.ANALYTE) {
			try {
				analyte = loadImages(analyteId, true);
				if (Constants.AnalyteImagesCount != 0) {
					if (analyte.getImagePaths().size() == Constants.AnalyteImagesCount) {
						Toast.makeText(context,
								"Maximum limit for analyte images reached.",
								Toast.LENGTH_SHORT).show();
						return "";

					}
				}
			} catch (IndexOutOfBoundsException e) {

			}
		} else {
			try {
				analyte = loadImages(analyteId, false);
			} catch (IndexOutOfBoundsException e) {

			}

		}
		return analyte.getImagePath(analyteId);

	}

	/**
	 * Remembers the sample layout for getImages, asks the sample helper for a new file path under
	 * imageId, and offers camera or gallery for it.
	 */
	public void cameraOpen(LinearLayout linearLayout) {

		this.ImagesLinearLayout = linearLayout;
		ImageHelper sampleImages = (ImageHelper) imagesList.get(0);

		String path = sampleImages.getImagePath(imageId);
	
	 selectImage(path);
		
		
	}
	/**
	 * Same path lookup as cameraOpen, but with no dialog and no stored layout, for callers that
	 * start the capture themselves.
	 */
	public  String mCameraOpen( ) {

		ImageHelper sampleImages = (ImageHelper) imagesList.get(0);

		return sampleImages.getImagePath(imageId);

	}
	/**
	 * Same limit and map choice as analyteCameraOpen, but the layouts are not stored. A later
	 * getImages redraws whichever layouts were set before, or none if they were never set.
	 */
	public  String mAnalyteCameraOpen(
			boolean isAnalyte) {
		
		
		ImageHelper analyte = null;
		if (type == IMAGE_TYPE.ANALYTE) {
			try {
				analyte = loadImages(analyteId, true);
				if (Constants.AnalyteImagesCount != 0) {
					if (analyte.getImagePaths().size() == Constants.AnalyteImagesCount) {
						Toast.makeText(context,
								"Maximum limit for analyte images reached.",
								Toast.LENGTH_SHORT).show();
						return "";

					}
				}
			} catch (IndexOutOfBoundsException e) {
				 e.printStackTrace();

			}
		} else {
			try {
				analyte = loadImages(analyteId, false);
			} catch (IndexOutOfBoundsException e) {
				 e.printStackTrace();

			}

		}
		return analyte.getImagePath(analyteId);

	}
 /**
  * context must be an Activity. Results go to that activity's onActivityResult with
  * TAKE_PHOTO_CAMERA_REQUEST for the camera and RESULT_LOAD_IMAGE for the gallery.
  */
 public void selectImage(final String path) {
		final CharSequence[] options = { "Take Photo", "Choose from Gallery",
				"Cancel" };
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Add Photo!");
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Choices are matched by their label text, so the options array and these
				// comparisons must be changed together.
				if (options[item].equals("Take Photo")) {
					Intent intent = new Intent(
							"android.media.action.IMAGE_CAPTURE");
					File f=new File(path);
					 fileUri = Uri.fromFile(f);
					// EXTRA_OUTPUT asks the camera app to write the photo to this file, so fileUri
					// is where the host finds the result.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

					((Activity) context).startActivityForResult(intent,
							TAKE_PHOTO_CAMERA_REQUEST);
				} else if (options[item].equals("Choose from Gallery")) {
					Intent intent = new Intent(
							Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					((Activity) context).startActivityForResult(intent,
							RESULT_LOAD_IMAGE);

				} else if (options[item].equals("Cancel")) {
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}

	/**
	 * true deletes the images through every sample, analyte and corrective helper. false deletes
	 * only the sample helper's directory. Every exception is swallowed, so calling this before
	 * initial() does nothing.
	 */
	public void onBackPressed(boolean values) {
	    try {
            ImageHelper sampleImages = (ImageHelper) imagesList.get(0);

	    if (values) {

			sampleImages.deleteImages();

			@SuppressWarnings("unchecked")
			Map<String, ImageHelper> analyteImages = (Map<String, ImageHelper>) imagesList
					.get(1);
			Iterator<?> it = analyteImages.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, ImageHelper> pairs = (Map.Entry<String, ImageHelper>) it
						.next();

				ImageHelper analyte = pairs.getValue();
				analyte.deleteImages();

			}

			@SuppressWarnings("unchecked")
			Map<String, ImageHelper> correctActionImages = (Map<String, ImageHelper>) imagesList
					.get(2);
			it = correctActionImages.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, ImageHelper> pairs = (Map.Entry<String, ImageHelper>) it
						.next();

				ImageHelper correct = pairs.getValue();
				correct.deleteImages();

			}

		} else {
			sampleImages.deleteDirectory(sampleImages.getImageFilePath());
		}

   }catch (Exception e){

       }
    }

	// Correct action method
	public void removeCorrectiveImages(String key) {
		// The helper deletes its images before its entry is dropped. remove is harmless when the
		// key is absent, but imagesList.get(2) throws if initial() has not run.
		Map<String, ImageHelper> correctActionImages = (Map<String, ImageHelper>) imagesList
				.get(2);
		ImageHelper removeImage = correctActionImages.get(key);
		if (removeImage != null) {
			removeImage.deleteAllImages();
		}
		correctActionImages.remove(key);
	}
}
