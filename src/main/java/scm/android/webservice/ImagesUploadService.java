/*
 * Uploads locally stored sample and analyte images one at a time to the upload web service on the
 * IntentService worker thread, holding Constants.lockObject for the whole run. For each database
 * entry that has a reference number, it finds each image file in its folder and Base64-encodes it.
 * It then merges the image into the entry's reference JSON, adds index and last-file flags, and
 * posts the result. A successful upload marks the image in the database, and the last image of an
 * entry also updates the entry status and calls the application's refresh listener. A null reply
 * stops the run, while a "Failed" reply records the module-sample key in failedList.
 */
package scm.android.webservice;

import android.app.IntentService;
import android.content.Intent;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import scm.android.database.SCMImagesAdapter;
import scm.android.dto.ImagesUploadModel;
import scm.android.utilities.Constants;
import scm.android.utilities.SCMApplication;

public class ImagesUploadService extends IntentService{

	/**
	 * Built when the field is initialized, with the service as its context. onHandleIntent opens
	 * it with openRead and closes it in finally.
	 */
	SCMImagesAdapter imagesAdapter = new SCMImagesAdapter(this);
	/**
	 * Holds keys of the form module-sampleKey whose upload replied "Failed". It is null until the
	 * first failure and lasts as long as this service instance.
	 */
	public ArrayList<String> failedList;
	SCMApplication mApplication;

	public ImagesUploadService()
	{
		super("ImagesUploadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		boolean isServerError = false;
		// Other code synchronizing on the same lock waits until all uploads and the adapter close
		// have finished.
		synchronized(Constants.lockObject)
		{
			mApplication = (SCMApplication) getApplication();
			imagesAdapter.openRead();
			try
			{
			Iterator<Map.Entry<String, ImagesUploadModel>> it = null;


			//Retrieve map entries from database, Get All Image Paths for each sample based on samplekey group. 
			it =  imagesAdapter.getUploadImages().entrySet().iterator();  
			while(it.hasNext())
			{
				Map.Entry<String, ImagesUploadModel> pairs = it.next();
				ImagesUploadModel model = pairs.getValue();
				// Entries without a reference number are skipped, because that string is parsed as
				// the base of every request body.
				if (model.getRefNo() != null){
					ArrayList<ImagesUploadModel.ImageModel> images = model.getImagesPath();
					int size = images.size();
					for (int index = 0; index < size; index ++)
					{
						ImagesUploadModel.ImageModel imageModel = images.get(index);
						String stream = "", response = null;
						boolean isLastImage;
						// Sample images are located by sample key; other types are located by the
						// analyte id looked up for the image id. Both use the image number as the
						// file index.
						if(imageModel.getImageType().equals("Sample")){
							stream = getImageStream(imageModel.getImagePath(), String.valueOf(model.getSampleKey()), String.valueOf(imageModel.getImageNo()));
						}else{
							stream = getImageStream(imageModel.getImagePath(), imagesAdapter.getAnalyteId(String.valueOf(imageModel.getImageId())), String.valueOf(imageModel.getImageNo()));
						}

						// Only the final image in the list can be flagged last, and only if its
						// key has not failed earlier. For example, with 3 images, indices 0 and 1
						// get false and index 2 checks failedList.
						isLastImage = size - 1 == index ? isLastImage(imageModel.getImageModule()+"-"+model.getSampleKey()) : false ;	
						try {
							// IsALCA receives true for every image type other than "Analyte".
							response = getResponse(getRequestFormat(isLastImage, stream, model.getRefNo(), String.valueOf(imageModel.getImageNo()), 
									imagesAdapter.getAnalyteId(String.valueOf(imageModel.getImageId())), 
									!imageModel.getImageType().equals("Analyte")));
						}catch (Exception e) {
						}

						// Breaks out of this entry's loop. The check after that loop then ends the
						// outer loop, so no later images are tried in this run.
						if (response == null){
							isServerError = true;
							break;
						}else{
							// A "Failed" reply records the key, so a later final image of the same
							// entry is sent with IsLastFile false and the entry status is left
							// unchanged.
							if (response.equalsIgnoreCase("Failed"))
							{
								addToFailedList(imageModel.getImageModule()+"-"+model.getSampleKey());
							}else{
								//update image upload status in imagenos table 
								imagesAdapter.updateImageStatus(String.valueOf(imageModel.getImageId()));
								
								if(isLastImage){
									// The entry status changes only when the final image is
									// flagged last and its upload succeeds.
									imagesAdapter.updateStatus(imageModel.getImageModule(), model.getSampleKey());
								
								// The listener is optional and is called on this worker thread.
								if(mApplication.getRefreshList() != null){

									mApplication.getRefreshList().refreshList();
								}
								}
							}
						}
					}

					if (isServerError){
						break;
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally{
			imagesAdapter.close();
		}
	}
	}
	/**
	 * Returns false only when keyValue is in failedList; while there have been no failures, every
	 * key counts as last.
	 */
	public boolean isLastImage(String keyValue)
	{
		if (failedList == null)
			return true;

		if (failedList.indexOf(keyValue) == -1) {
			return true;
		}
		return false;
	}

	/**
	 * Creates the list on first use and keeps its keys unique.
	 */
	private void addToFailedList(String key) 
	{
		if (failedList == null)
			failedList = new ArrayList<String>();

		if (failedList.indexOf(key) == -1) {
			failedList.add(key);
		}
	}

	/**
	 * Json is parsed as the base object, so it must be valid JSON, and imageNo must parse as an
	 * int. The text "null" for AnalyteID becomes a null value, which org.json's put handles by
	 * removing the key.
	 */
	public JSONObject getRequestFormat(boolean isLastImage,String base64, String Json, String imageNo, String AnalyteID, boolean isAnalyte) throws JSONException{
		JSONObject jobj = new JSONObject(Json);
		jobj.put("Stream", base64);
		jobj.put("IsLastFile", isLastImage);
		jobj.put("Index", Integer.parseInt(imageNo));
		jobj.put("IsALCA", isAnalyte);
		jobj.put("AnalyteId", AnalyteID.equals("null") ? null : AnalyteID);
		return jobj;
	}

	/***
	 * WebService Connection, calls service and post imagedata to the server
	 * @param args
	 * @return
	 * @throws Exception
	 */
	public String getResponse(JSONObject args) throws Exception{
		WebServiceConnection httpConnection = new WebServiceConnection();
		String uploadURL = "https://ws.service.example/restapi/test.svc/uploadfile";
		String response= "";
		// A null result here is what onHandleIntent treats as a server error.
		response = httpConnection.getJSONPostResponse(uploadURL, args);
		return response;
	}

	/**
	 * Gets the path of the image, read image from the path 
	 * @param filePath
	 * @return
	 */

	public String getImageStream(String filePath, String Id, String index){

		// A file matches when the text between the last slash and the last "__" equals Id, and the
		// text between the last dash and the last period equals index. For example,
		// "/imgs/42__x-3.jpg" matches Id 42 and index 3. Returns null when no file matches.
		File directory = new File(filePath);
		String selectedFile = null;
		for (File file : directory.listFiles()) 
		{
			String pathTemp = file.getAbsolutePath();

			//Validate image path by sampleId
			int lastSlash = pathTemp.lastIndexOf('/');
			int doubleUnderscore = pathTemp.lastIndexOf("__");
			if (doubleUnderscore != -1 && pathTemp.substring(lastSlash+1, doubleUnderscore).equals(Id)) 
			{
				int lastDash = pathTemp.lastIndexOf('-');
				int lastPeriod = pathTemp.lastIndexOf('.');
				if (pathTemp.substring(lastDash+1,lastPeriod).equals(index))
				{
					selectedFile = pathTemp;
					// The first matching file is used; listFiles does not define an order.
					byte[] byteArray = getBytesFromPath(selectedFile);
					return Base64.encodeToString(byteArray, Base64.NO_WRAP); 
				}

			}
		}
		return null;
	}

	private byte[] getBytesFromPath(String pathName) 
	{
		File file = new File(pathName);
		// Makes one read call into a buffer sized from the file length, and returns null if
		// opening or reading throws.
		byte[] b = new byte[(int) file.length()];
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(file);
			fileInputStream.read(b);
		} catch (Exception e) {
			try {
				fileInputStream.close();
			} catch (Exception e1) {
			} 
			return null;
		}finally{
			try {
				fileInputStream.close();
			} catch (Exception e1) {
			} 
		}
		return b;
	}
}
