package scm.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

import scm.android.dto.ImagesUploadModel;
import scm.android.utilities.Constants;

/**
 * This class acts as a DAO to perform operations on SCM_Images table.
 */
public class SCMImagesAdapter extends DataBaseAdapter {
	/**
	 * Constructor
	 * 
	 * @param ctx
	 *            instance of the context
	 */
	public SCMImagesAdapter(Context ctx) {

		super(ctx);

	}

	/**
	 * This method used to insert images details
	 * 
	 * @param module
	 *            instance of module type
	 * @param primarykey
	 *            instance of primarykey
	 * @param analyteId
	 *            instance of analyte Id
	 * @param imageFlag
	 *            instance of image level
	 * @param imageId
	 *            instance of image number
	 * @param status
	 *            instance of status of image
	 */
	public void insertImages(String module, int primarykey, String analyteId,
			String imageFlag, String imageId, int status) {

		ContentValues values = new ContentValues();
		values.put("Module", module);
		values.put("Samplekey", primarykey);
		values.put("AnalyteId", analyteId);
		values.put("ImageLevel", imageFlag);
		values.put("ImageNo", imageId);
		values.put("Status", status);
		// Every row is tagged with the selected profile's id, so Constants.SelectedProfile must be
		// set before inserting.
		values.put("ProfileId", Constants.SelectedProfile.getProfileId());

		db.insert("SCM_Images", null, values);

	}

	/**
	 * This method used to get the upload images list
	 * 
	 * @return map instance
	 */
	public synchronized Map<String, ImagesUploadModel> getUploadImages() {
		// Pending images (Status 0) from all profiles are grouped by module and sample key. For
		// example, three images for TASKS sample 12 become one model keyed "TASKS-12". Columns are
		// read by position, with Module at index 1 and Samplekey at 2.
		Map<String, ImagesUploadModel> sampleResultMap = new HashMap<String, ImagesUploadModel>();
		Cursor cur = null;
		try {
			cur = db
					.query("SCM_Images", null,
							"Status = 0", null,
							null, null, null);

			// moveToNext starts before the first row, so an empty cursor simply yields an empty
			// map.
			while (cur.moveToNext()) {
				String key = cur.getString(1) + "-"
						+ cur.getInt(2);

				if (sampleResultMap.containsKey(key)) {
					ImagesUploadModel enteredModel = sampleResultMap.get(key);
					// Only the ImageLevel text "Analyte" maps to true. Any other level maps to
					// false, and a null level throws, which ends the scan with a partial map.
					enteredModel.setImages(
							cur.getInt(0),
							cur.getString(1),
							cur.getInt(2),
							cur.getString(3),
							cur.getString(4).equals("Analyte") ? true
									: false, cur.getInt(5));
					sampleResultMap.put(key, enteredModel);
				} else {
					ImagesUploadModel module = new ImagesUploadModel();
					module.setImages(
							cur.getInt(0),
							cur.getString(1),
							cur.getInt(2),
							cur.getString(3),
							cur.getString(4).equals("Analyte") ? true
									: false, cur.getInt(5));

					// The reference number is looked up once per group, on its first image.
					module.setRefNo(getRefJSON(cur.getString(1), cur.getInt(2)));

					module.setSampleKey(cur.getInt(2));

					sampleResultMap.put(key, module);

				}

			}

		} catch (Exception e) {

		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return sampleResultMap;
	}

	/**
	 * This method used to get the reference number
	 * 
	 * @param moduletype
	 *            instance of module type
	 * @param sampleKey
	 *            instance of sample key
	 * @return string of ref number
	 */
	public String getRefJSON(String moduletype, int sampleKey) {
		// TASKS and RETEST both read SCM_Samples. An unknown module leaves the cursor null, and a
		// missing row fails on read. Both cases are caught, and null is returned.
		String refNo = null;
		Cursor cur = null;
		try {
			if (moduletype.equals("TASKS")) {
				cur = db.query("SCM_Samples",
						new String[] { "ReferenceNumber" }, "Id"
								+ " = ?",
						new String[] { String.valueOf(sampleKey) }, null, null,
						null);
			} else if (moduletype.equals("FORMS")) {
				cur = db.query(
						"SCM_FormRequests",
						new String[] { "ReferenceNumber" },
						"Id" + " = ?",
						new String[] { String.valueOf(sampleKey) }, null, null,
						null);
			} else if (moduletype.equals("RETEST")) {
				cur = db.query("SCM_Samples",
						new String[] { "ReferenceNumber" }, "Id"
								+ " = ?",
						new String[] { String.valueOf(sampleKey) }, null, null,
						null);
			} else if (moduletype.equals("ADDSAMPLE")) {
				cur = db.query("SCM_AddSamplesRequests",
						new String[] { "ReferenceNumber" },
						"Id" + " = ?",
						new String[] { String.valueOf(sampleKey) }, null, null,
						null);
			}
			cur.moveToFirst();
			refNo = cur.getString(0);

		} catch (Exception e) {

		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return refNo;
	}

	/**
	 * This method used to update the status of images
	 * 
	 * @param moduletype
	 *            instance of module type
	 * @param sampleKey
	 *            instance of sample key
	 */
	public void updateStatus(String moduletype, int sampleKey) {
		ContentValues value = new ContentValues();
		// Status 3 goes on the parent sample or request row, not on the images. An unknown module
		// type updates nothing.
		value.put("Status", 3);
		if (moduletype.equals("TASKS")) {
			db.update("SCM_Samples", value, " "
					+ "Id" + " = ?",
					new String[] { String.valueOf(sampleKey) });
		} else if (moduletype.equals("FORMS")) {
			db.update("SCM_FormRequests", value, " "
					+ "Id" + " = ?",
					new String[] { String.valueOf(sampleKey) });
		} else if (moduletype.equals("RETEST")) {
			db.update("SCM_Samples", value, " "
					+ "Id" + " = ?",
					new String[] { String.valueOf(sampleKey) });
		} else if (moduletype.equals("ADDSAMPLE")) {
			db.update("SCM_AddSamplesRequests", value, " "
					+ "Id" + " = ?",
					new String[] { String.valueOf(sampleKey) });
		}
	}

	/**
	 * This method used to get the analyte Id
	 * 
	 * @param imageId
	 *            instance of image Id
	 * @return analyteId instance of analyte Id
	 */
	public String getAnalyteId(String imageId) {
		String analyteId = null;
		Cursor cur = null;
		try {

			// Only the first matching row is read. Null is returned when the image id is absent.
			cur = db.query("SCM_Images",
					new String[] { "AnalyteId" },
					"ImageId = ?", new String[] { imageId }, null, null, null);
			cur.moveToFirst();
			analyteId = cur.getString(0);

		} catch (Exception e) {

		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return analyteId;
	}

	/**
	 * This method used to update the status of image
	 * 
	 * @param imageId
	 *            instance of image Id
	 */
	public void updateImageStatus(String imageId) {
		ContentValues values = new ContentValues();
		// Setting Status to 1 takes the image out of the Status 0 set that getUploadImages
		// collects.
		values.put("Status", 1);
		db.update("SCM_Images", values, "ImageId = ?",
				new String[] { imageId });
	}

	
	public void deleteAllImages(int profileID){
		
		// This removes every image for the profile, whatever its status.
		db.delete("SCM_Images",
				"profileid = ? ", new String[]{Integer.toString(profileID)});
	}

	
	public int getimagesCount(int profileID, int status) {

		int NotificationCount = 0;
		Cursor cur =null;
		try {
			cur = db.query("SCM_Images", null,
					"ProfileId = ?  and Status = ?" , new String[] {Integer.toString(profileID), Integer.toString(status)},
					null, null, null);

			// Only the row count is used. The method returns 0 if the query fails.
			NotificationCount=cur.getCount();
		
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			
			if (cur != null) {
				cur.close();
			}
		}
		return NotificationCount;
	}
}
