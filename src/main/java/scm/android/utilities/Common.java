/*
 * Static helpers for offline data, sync, dates, bitmaps and JSON and string parsing.
 * DeleteAllOfflineData clears every local table and the image folder for Constants.SelectedProfile
 * and sets Constants.isSyncAllRequired. syncAllData clears that flag after starting the background
 * tasks that the Constants permission flags allow. Bitmap decoding runs two passes: it first reads
 * only the image bounds, then calculateInSampleSize picks a power-of-two reduction, then it
 * decodes the pixels. File-based decoding also rotates the result by its EXIF orientation.
 */
package scm.android.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import scm.android.database.AddSamplesAdapter;
import scm.android.database.CreateAdapter;
import scm.android.database.FormsAdapter;
import scm.android.database.SCMImagesAdapter;
import scm.android.database.SamplesAdapter;
import scm.android.webservice.AddSamplesAsyncTask;
import scm.android.webservice.FormsAsyncTask;
import scm.android.webservice.SampleListTask;

public class Common {
	
	/**
	 * Each profile's images live in a subfolder named by its profile id, which
	 * DeleteAllOfflineData removes.
	 */
	public static final String SCMImagesPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/SCMobileImages/";



	
	//Offline data deletion method
	public static void DeleteAllOfflineData(Context context){
		SamplesAdapter mpSamplesAdapter = new SamplesAdapter(context);
		CreateAdapter mpCreateAdapter = new CreateAdapter(context);
		FormsAdapter mpFormsAdapter = new FormsAdapter(context);
		AddSamplesAdapter mpaddSamplesAdapter = new AddSamplesAdapter(context);
		SCMImagesAdapter mpSCMImagesAdapter = new SCMImagesAdapter(context);

		// Each adapter is opened just before its delete. An exception skips the remaining deletes,
		// but the finally block still closes all five adapters.
		try{
			mpSamplesAdapter.open();
			mpSamplesAdapter.deleteAllSamples(null,Constants.SelectedProfile.getProfileId());
			mpFormsAdapter.open();
			mpFormsAdapter.deleteAllFormsConfigurations(Constants.SelectedProfile.getProfileId());
			mpCreateAdapter.open();
			mpCreateAdapter.deleteAllCreateRequests(Constants.SelectedProfile.getProfileId());
			mpaddSamplesAdapter.open();
			mpaddSamplesAdapter.deleteAllAddSamples(Constants.SelectedProfile.getProfileId());
			mpSCMImagesAdapter.open();
			mpSCMImagesAdapter.deleteAllImages(Constants.SelectedProfile.getProfileId());
			deleteDirectory(new File(SCMImagesPath+Constants.SelectedProfile.getProfileId()));
		}catch(Exception error){
		}finally{
			mpCreateAdapter.close();
			mpSamplesAdapter.close();
			mpFormsAdapter.close();
			mpaddSamplesAdapter.close();
			mpSCMImagesAdapter.close();
			// This is set in finally, so a full sync is requested even when deletion stops
			// partway.
			Constants.isSyncAllRequired = true;
		}
	}
	
	
	//Folder deletion method
	public static boolean deleteDirectory(File path) {
		// Deletes depth-first, because File.delete fails on a non-empty directory. Any exception
		// while listing is swallowed, and the result reflects only the delete of this top path.
		try{
		    if( path.isDirectory() )
		    {
		        for(String child : path.list()) 
		        {
		            deleteDirectory(new File(path, child));
		        }
		    }
		}catch(Exception error){
		}
		// Delete the directory itself
		return path.delete();
	}

	public static void DeleteAllSamples(Context context){
		SamplesAdapter mpSamplesAdapter = new SamplesAdapter(context);
		try{
			mpSamplesAdapter.open();
			mpSamplesAdapter.deleteAllSamples(Constants.SelectedProfile.getProfileId());

		}catch(Exception error){
		}finally{
			mpSamplesAdapter.close();
		}
	}
	
	
	//AutoSynchronisation method
		public static  void syncAllData(Context context,ProgressBar bar){
			// Each task is started only when its matching permission flag is set.
			if(Constants.isTasksAllowed) {
				Common.syncSamples(context,bar);
			}
			if(Constants.isJobsAllowed) {
				Common.SyncAddSamples(context,bar);
			}
			if(Constants.isFormsAllowed) {
				Common.SyncForms(context,bar);
			}

			// The tasks run asynchronously, so this flag is cleared once they are launched, not
			// when they finish.
			Constants.isSyncAllRequired = false;
		}

		//samples Synchronisation Method
		public static  void syncSamples(Context context,ProgressBar mProgressBar){
			SampleListTask mpSampleListTask = new SampleListTask(context,mProgressBar);
			mpSampleListTask.execute();
		}

		//Forms Synchronisation method
		public static  void SyncForms(Context context,ProgressBar mProgressBar) {

			FormsAsyncTask mpFormsAsyncTask = new FormsAsyncTask(context,mProgressBar);
			if (mpFormsAsyncTask.getStatus() == AsyncTask.Status.FINISHED ||
					mpFormsAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
				mpFormsAsyncTask.execute();
			} else {
				Toast
				.makeText(
						context,
						"Please Wait...",
						Toast.LENGTH_SHORT).show();
			}
		}

		//AddSamples Synchronisation method
		public static  void SyncAddSamples(Context context,ProgressBar bar) {

			AddSamplesAsyncTask mpAddSamplesAsyncTask = new AddSamplesAsyncTask(context,bar);
			mpAddSamplesAsyncTask.execute();
		}

		//Trailing zero stripping method
		public static String getValues(String value) {
			// Removes trailing zeros: "12.500" gives "12.5", and "100.00" gives "100" because
			// toPlainString avoids "1E+2". Text that is not numeric throws NumberFormatException.
			BigDecimal roundFigure = new BigDecimal(value); 
			BigDecimal strippedValue = roundFigure.stripTrailingZeros();
			return strippedValue.toPlainString();
		}

		//Date Validation Method
		public static boolean isDateValid(String dateToValidate){

			// parse(String) reads from the start of the text, and SimpleDateFormat is lenient by
			// default, so only text that cannot begin as yyyy-MM-dd returns false. A null argument
			// throws rather than returning false.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			try {

				//if not valid, it will throw ParseException
				sdf.parse(dateToValidate);

			} catch (ParseException e) {
				return false;
			}

			return true;
		}

		//Date addition method
		public static String addDate(Date date, int days){
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// A negative days value moves backwards. Calendar rolls over month and year, so the
			// 30th of a 31-day month plus 3 days gives the 2nd of the next month.
			calendar.add(Calendar.DATE, days);
			return formatter.format(calendar.getTime());
		}
		
		//Date Difference Method
		public static long diffDate(Date dateFrom, Date dateTo){
			long diffDays;
			// Takes the absolute difference, so the argument order does not matter.
			long diff = dateFrom.getTime()-dateTo.getTime();
			if (Math.signum(diff)==-1.00){
				diff *=-1;
			}
			// Integer division by 86,400,000 ms drops partial days: 36 hours gives 1.
			diffDays = diff / (1000 * 60 * 60 * 24);
			return diffDays;
		}

		//Wifi MacAddress getting Method
		public static String getMACAddress(Context context)
		{
			// Reads the address from the Wi-Fi service's current connection info.
			WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = manager.getConnectionInfo();
			return info.getMacAddress();

		}
		
		
		/**
		 * Formats the given date as yyyy-MM-dd in the device's default locale.
		 */
		public static String getDate(Date dateTo){
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dateTo);
			return formatter.format(calendar.getTime());
		}
		
		/**
		 * Reads the EXIF orientation from the file at fileName. For 90, 180 or 270 degrees it
		 * returns a new rotated bitmap; otherwise it returns the input bitmap unchanged.
		 */
		public static Bitmap getRotatedBitmap(Bitmap bitmap,String fileName) throws IOException{

			ExifInterface exif = new ExifInterface(fileName);
			// Defaults to normal when the tag is absent. Mirrored orientations fall through
			// and are returned unrotated.
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			Bitmap profile;

			Log.e("ExifInteface .........", "rotation =" + orientation);

			Log.e("orientation", "" + orientation);
			Matrix m = new Matrix();
			if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				m.postRotate(180);
				Log.e("in orientation", "" + orientation);

				// Passing true for filter smooths the resampled pixels. For 90 and 270 degrees the
				// result's width and height are swapped relative to the input.
				profile = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), m, true);

				return profile;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				m.postRotate(90);
				Log.e("in orientation", "" + orientation);

				profile = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), m, true);
				return profile;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				m.postRotate(270);
				Log.e("in orientation", "" + orientation);


				profile = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), m, true);
				return profile;
			}

			return bitmap;

		}
		
		public static Bitmap decodeSampledBitmapFromResource(String fileName, int reqWidth, int reqHeight) throws IOException
		{
			BitmapFactory.Options options = new BitmapFactory.Options();

			// With this flag set, decodeFile only fills outWidth and outHeight and allocates no
			// pixels.
			options.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(fileName,options);

			options.inSampleSize = Common.calculateInSampleSize(options, reqWidth, reqHeight);

			// Must be reset before the second pass, or decodeFile would again return no bitmap.
			options.inJustDecodeBounds = false;

			Bitmap bitmap = BitmapFactory.decodeFile(fileName,options);
			
			return Common.getRotatedBitmap(bitmap,fileName);      

		}
		
		/**
		 * Doubles the sample size while both half-dimensions, divided by it, still exceed the
		 * request. For a 4000x3000 image with a request of 800x600, the halves are 2000x1500.
		 * 2000>800 and 1500>600 gives 2; 1000>800 and 750>600 gives 4; 500>800 fails, so the
		 * result is 4 and the decode is 1000x750. Images no larger than the request get 1.
		 */
		public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) 
		{
			int inSampleSize = 1;
			final int height = options.outHeight;
			final int width = options.outWidth;
			if (height > reqHeight || width > reqWidth)
			{
				final int halfHeight = height/2;
				final int halfWidth = width/2;

				while ((halfHeight/inSampleSize)>reqHeight 
						&& (halfWidth/inSampleSize)>reqWidth) 
				{
					inSampleSize *=2;
				}
			}
			return inSampleSize;

		}
		
		/**
		 * Uses the same two-pass decode as the file version but with no EXIF rotation, because
		 * there is no file to read orientation from.
		 */
		public static Bitmap decodeBitmapBytes(byte[] imageBytes,int reqWidth, int reqHeight){
			 final BitmapFactory.Options options = new BitmapFactory.Options();

			  options.inJustDecodeBounds = true;

			    BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length,options);


			    options.inSampleSize = Common.calculateInSampleSize(options, reqWidth, reqHeight);

			    options.inJustDecodeBounds = false;

			    return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length,options);
		}
		
		/**
		 * Returns the value for key if present. For six display keys that are absent, it reads a
		 * differently named field instead, such as Supplier from SupplierName. A missing field, an
		 * unrecognised key, or text equal to "null" gives a single space.
		 */
		public static String getCustomFieldResultValue(JSONObject object,String key) throws JSONException{
			String defaultValue = " ";
			if(object.has(key)){
				if(object.getString(key).equals("null")){
					defaultValue = " ";
				}else{
					defaultValue = object.getString(key);
				}
			}else if(key.equals("Customer Subsidiary Details")){
				if(object.has("CustomerSubsidiary")){
					if(object.getString("CustomerSubsidiary").equals("null")){
						defaultValue = " ";
					}else{
						defaultValue = object.getString("CustomerSubsidiary");

					}
				}else{
					defaultValue = " ";
				}
			}
			else if(key.equals("Supplier")){
				if(object.has("SupplierName")){
					if(object.getString("SupplierName").equals("null")){
						defaultValue = " ";
					}else{
						defaultValue = object.getString("SupplierName");
					}
				}else{
					defaultValue = " ";
				}
			}
			else if(key.equals("LotNo")){
				if(object.has("Lot")){
					if(object.getString("Lot").equals("null")){
						defaultValue = " ";
					}else{
						defaultValue = object.getString("Lot");
					}
				}else{
					defaultValue = " ";
				}
			}
			else if(key.equals("Department")){
				if(object.has("DepartmentName")){
					if(object.getString("DepartmentName").equals("null")){
						defaultValue = " ";
					}else{
						defaultValue = object.getString("DepartmentName");
					}
				}else{
					defaultValue = " ";
				}
			}
			else if(key.equals("SupplierDepartment")){
				if(object.has("SupplierDeptName")){
					if(object.getString("SupplierDeptName").equals("null")){
						defaultValue = " ";
					}else{
						defaultValue = object.getString("SupplierDeptName");
					}
				}else{
					defaultValue = " ";
				}
			}
			else if(key.equals("GPS")){
				if(object.has("GPSValue")){
					if(object.getString("GPSValue").equals("null")){
						defaultValue = " ";
					}else{
						defaultValue = object.getString("GPSValue");
					}
				}else{
					defaultValue = " ";
				}
			}

			return defaultValue;
		}
		
		/**
		 * Splits str on chDelimiter, trims each piece and skips empty pieces. For example, ",,a,
		 * b,,c" becomes "a", "b" and "c". A chunk of only spaces is kept as an empty string.
		 */
		public static String[] split(String str, char chDelimiter) 
		{

			String chunk, sChar;
			int ix, iy;
			chunk = "";
			Vector<String> v = new Vector<String>();

			// This check and the next together strip at most two leading delimiters. An empty
			// string, or one made only of these delimiters, throws StringIndexOutOfBoundsException
			// at the next charAt.
			if(str.startsWith(String.valueOf(chDelimiter))){
				str = str.substring(1);
			}

			if(str.charAt(0) == chDelimiter){
				str = str.substring(1, str.length());
			}

			iy = str.length();

			// A closing delimiter is appended so the loop flushes the last chunk.
			if(str.charAt(iy - 1) != chDelimiter){ 
				str = str + chDelimiter;

				iy++;
			}


			for (ix = 0; ix < iy; ix++) 
			{
				sChar = str.charAt(ix) + "";

				if (str.charAt(ix) == chDelimiter) 
				{

					// Empty chunks come from consecutive delimiters and are dropped.
					if(chunk.length()!=0){

						v.addElement(chunk.trim());

					}
					chunk = "";
				}

				else 
				{ chunk = chunk + sChar ; }
			}

			String[] retVal = new String[v.size()];

			for (ix = 0; ix < v.size(); ix++) 
			{ retVal[ix] = v.elementAt(ix); }

			return retVal;		
		}
		
}
