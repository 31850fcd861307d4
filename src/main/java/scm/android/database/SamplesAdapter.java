/*
 * Caches samples per profile in SCM_Samples and custom-field definitions in SCM_CustomFields,
 * using the inherited db handle. bulkInsertSamplesDetails stores each server sample with Status 1
 * and, unless the search is online, prunes stale rows through deletePreviousValues using a quoted
 * id list it builds itself. updateSampleDetails later moves a sample to a working status, and the
 * list, count and getData queries split rows into tabs by Status: 1 for new, 2 and up for worked
 * rows. Most readers swallow exceptions and return an empty list, null or 0, while the bulk
 * inserts rethrow them as IllegalStateException.
 */
package scm.android.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import scm.android.dto.SamplesDTO;
import scm.android.dto.SamplesInfo;
import scm.android.utilities.Constants;
import scm.android.utilities.Helper;

/**
 * 
 * 
 *         This class is used for Samples Db operations.
 * 
 */
@SuppressLint("SimpleDateFormat")
public class SamplesAdapter extends AbstractDataBaseHelper<SamplesDTO> {

	public SamplesAdapter(Context _context) {
		super(_context);
	}


	/**
	 * method to insert samples
	 * 
	 * @param samplesDetailsArray
	 *            - samples received from the server
	 * @param isOnlineSearch
	 *            - when false, samples not in the array are removed
	 */
	public void bulkInsertSamplesDetails(JSONArray samplesDetailsArray, boolean isOnlineSearch) {
		// INSERT OR IGNORE skips a row that would break a table constraint, so a stored row that
		// collides keeps its status and details instead of being overwritten.
		String sql = "INSERT OR IGNORE INTO SCM_Samples (ProfileId, SampleId, SamplesType, SampleDetails, SampleCreatedDate, Status, CustomerName, ProductName, TestTypeName, SampleNo, TestID) VALUES (?,?,?,?,?,?,?,?,?,?,?);";
		JSONObject jsonSampleDetails;
		// Collects every received SampleId as a comma-separated, SQL-quoted list, for example ids
		// A and B become 'A','B', which deletePreviousValues pastes into its NOT IN clause.
		StringBuilder strBuilderTask = new StringBuilder("");
		SQLiteStatement statement = db.compileStatement(sql);
		try {
			int length = samplesDetailsArray.length();
			for (int i = 0; i < length; i++) {
				jsonSampleDetails = samplesDetailsArray.getJSONObject(i);
				// sqlEscapeString always wraps the id in quotes, so after the first id the builder
				// is never empty and each later id gets a leading comma.
				if (!strBuilderTask.toString().equals(""))
					strBuilderTask.append(',');
				strBuilderTask.append(DatabaseUtils.sqlEscapeString(jsonSampleDetails.getString("SampleId")));
				statement.clearBindings();
				statement.bindLong(1, Constants.SelectedProfile.getProfileId());
				statement.bindString(2, jsonSampleDetails.getString("SampleId"));
				statement.bindLong(3, jsonSampleDetails.getInt("SampleType"));
				// The whole JSON object is kept as text so getSampleDetails can rebuild it later.
				statement.bindString(4, jsonSampleDetails.toString());
				statement.bindString(5, jsonSampleDetails.getString("SampleCreatedDate"));
				// Every freshly downloaded sample starts at Status 1, the value the new-samples
				// tab queries for.
				statement.bindLong(6, 1);
				statement.bindString(7, jsonSampleDetails.getString("Customer"));
				statement.bindString(8, jsonSampleDetails.getString("Product"));
				statement.bindString(9, jsonSampleDetails.getString("TestTypeName"));
				statement.bindString(10, jsonSampleDetails.getString("SampleNo"));
				statement.bindString(11, jsonSampleDetails.getString("TestID"));
				statement.executeInsert();
			}
			// Pruning only touches SamplesType 1, whatever SampleType values were just inserted.
			// If any element fails to read, the catch below skips pruning and throws to the
			// caller, whose transaction drops the rows inserted before the failure.
			if (!isOnlineSearch)
				deletePreviousValues(strBuilderTask.toString(),"1");
		} catch (Exception e) {
			e.printStackTrace();
			// Wrapping in an unchecked exception lets the failure reach the caller, and the
			// finally block still closes the compiled statement.
			throw new IllegalStateException(e);
		} finally {
			statement.close();
		}
	}

	/**
	 * method to delete previous data from Db
	 * 
	 * @param str
	 *            String of tasks
	 */
	public void deletePreviousValues(String str, String samplesType) {
		// The id list is spliced into the SQL as is, so it must already be quoted and
		// comma-separated as bulkInsertSamplesDetails builds it; rows with Status 3 to 7 are kept
		// whatever the list holds, and only the currently selected profile is affected.
		db.delete("SCM_Samples", "SampleId NOT IN (" + str + ") and Status NOT IN (3,4,5,6,7) and ProfileId = ? and SamplesType = ?", new String[] { Integer.toString(Constants.SelectedProfile.getProfileId()), samplesType });
	}

	/**
	 * method to get details of samples
	 * 
	 * @param sampleid
	 *            - sample id
	 * @return JsonObject
	 */
	public JSONObject getSampleDetails(String sampleid, String samplesType) {
		// Stays null when no row matches the id, selected profile and type, or when the stored
		// text is not valid JSON.
		JSONObject sampledetDetails = null;
		Cursor cursor = null;
		try {
			cursor = db.query("SCM_Samples", new String[] { "SampleDetails" }, " SampleId = ? and ProfileId = ? and SamplesType = ?", new String[] { sampleid, Integer.toString(Constants.SelectedProfile.getProfileId()), samplesType }, null, null, null);
			if (cursor.moveToFirst()) {
				sampledetDetails = new JSONObject(cursor.getString(0));
			}
		}  catch (JSONException e) {
		}  finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return sampledetDetails;

	} 

	/**
	 * method to get sample status
	 * 
	 * @param sampleId
	 *            - sample Id
	 * @return int
	 */
	public int getSampleStatus(int porfileid, String sampleId, String samplesType) {
		// 0 doubles as the result for no matching row and for any failure, since every exception
		// below is swallowed.
		int status = 0;
		Cursor cursor = null;
		try {
			cursor = db.query("SCM_Samples", new String[] { "Status" }, " SampleId = ? and ProfileId = ? and SamplesType = ?", new String[] { sampleId, Integer.toString(porfileid), samplesType }, null, null, null);
			if (cursor.moveToFirst()) {
				status = Integer.parseInt(cursor.getString(0));
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return status;
	}

	/**
	 * method to get samples' list for particular profile
	 * 
	 * @param profileid
	 *            - Profile id
	 * @return List<SamplesInfo>
	 */
	public List<SamplesInfo> getSamplesList(int profileid, int samplestype, int sampletabstatus) {
		List<SamplesInfo> sampleslist = new ArrayList<SamplesInfo>();
		Cursor cursor = null;
		try {
			// Tab 1 shows only Status 1 rows, newest created first; any other tab value lists
			// Status 2 to 7 by descending Id.
			if (sampletabstatus == 1) {
				// The ORDER BY rides inside the selection text, which works because orderBy is
				// passed as null and the selection ends the WHERE clause.
				cursor = db.query("SCM_Samples", null, "ProfileId = ? and SamplesType = ? and Status = ? order by SampleCreatedDate desc", new String[] { Integer.toString(profileid), Integer.toString(samplestype), Integer.toString(sampletabstatus) }, null, null, null);
			} else {
				cursor = db.query("SCM_Samples", null, "ProfileId = ? and SamplesType = ? and Status in (2,3,4,5,6,7) order by Id desc", new String[] { Integer.toString(profileid), Integer.toString(samplestype) }, null, null, null);
			}
			if (cursor.moveToFirst()) {
				do {
					try {
						SamplesInfo sampleInfo = new SamplesInfo();
						sampleInfo.setId(cursor.getInt(cursor.getColumnIndex("Id")));
						sampleInfo.setSampleCreatedDate(cursor.getString(cursor.getColumnIndex("SampleCreatedDate")));
						sampleInfo.setSampleId(cursor.getString(cursor.getColumnIndex("SampleId")));
						sampleInfo.setSampleNo(cursor.getString(cursor.getColumnIndex("SampleNo")));
						sampleInfo.setProduct(cursor.getString(cursor.getColumnIndex("ProductName")));
						sampleInfo.setCustomer(cursor.getString(cursor.getColumnIndex("CustomerName")));
						sampleInfo.setTestTypeName(cursor.getString(cursor.getColumnIndex("TestTypeName")));
						sampleInfo.setTestID(cursor.getString(cursor.getColumnIndex("TestID")));
						sampleInfo.setSamplesType(cursor.getString(cursor.getColumnIndex("SamplesType")));
						// Column 8 is read by position as the submitted date, so this depends on
						// the table's column order.
						sampleInfo.setSubmittedDate(cursor.getString(8));
						sampleslist.add(sampleInfo);
					} catch (Exception e) {
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
		}  finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return sampleslist;
	}


	/**
	 * method to get samples' count for particular profile
	 * 
	 * @param profileid
	 *            - Profile id
	 * @return int
	 */
	public int getSamplesCount(int profileid, int samplestype, int sampletabstatus) {
		int samplesCount = 0;
		Cursor cursor = null;
		try {
			// Counts only an exact Status match, so for a tab value other than 1 this does not
			// match the Status 2 to 7 range that getSamplesList shows.
			cursor = db.rawQuery("SELECT count(*) FROM SCM_Samples WHERE ProfileId = ? and SamplesType = ?  and Status = ?", new String[] { Integer.toString(profileid), Integer.toString(samplestype), Integer.toString(sampletabstatus) });
			cursor.moveToFirst();
			samplesCount = cursor.getInt(0);
		} catch (Exception e) {
		}  finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return samplesCount;
	} 

	/**
	 * method to delete all samples of a profile
	 * 
	 * @param profileid
	 *            - Profile id
	 */
	public void deleteAllSamples(int profileid) {
		try {
			// Removes every sample of the profile regardless of type or status.
			db.delete("SCM_Samples", "profileid = ?", new String[] { Integer.toString(profileid) });
		} catch (Exception e) {
		}
	}

	/**
	 * method to delete the samples of a profile matching an extra selection
	 * 
	 * @param selectionQuery
	 *            - additional selection, may be null
	 * @param profileid
	 *            - Profile id
	 */
	public void deleteAllSamples(String selectionQuery, int profileid) {
		StringBuilder selectionStr = new StringBuilder();
		selectionStr.append("profileid = ? ");
		if (selectionQuery != null) {
			selectionStr.append("and ");
			// The extra clause is appended raw, for example "Status = 1" gives "profileid = ? and
			// Status = 1"; only the profile id is bound, so the clause must not contain
			// placeholders.
			selectionStr.append(selectionQuery);
		}

		try {

			db.delete("SCM_Samples", selectionStr.toString(), new String[] { Integer.toString(profileid) });
		} catch (Exception e) {
		} 
	}

	/**
	 * Update sample details while working
	 * 
	 * @param profileid
	 *            profile id
	 * @param sampleid
	 *            sample id
	 * @param samplesdetails
	 *            details of the sample
	 * @param sampleeStatus
	 *            sample status
	 * @param refNumber
	 *            reference number
	 * @param customer 
	 * @param product 
	 * @param testTypeName 
	 */
	public void updateSampleDetails(int profileid, String sampleid, JSONObject samplesdetails, int sampleeStatus, String refNumber, String customer, String product, String testTypeName) {
		ContentValues updateSampleValues = new ContentValues();
		updateSampleValues.put("SampleDetails", samplesdetails.toString());
		updateSampleValues.put("Status", sampleeStatus);
		updateSampleValues.put("CustomerName", customer);
		updateSampleValues.put("ProductName", product);
		updateSampleValues.put("TestTypeName", testTypeName);
		// A null reference number leaves the stored ReferenceNumber unchanged rather than clearing
		// it.
		if(refNumber!=null){
			updateSampleValues.put("ReferenceNumber", refNumber);
		}
		// The submitted time is restamped on every update, not only the first.
		updateSampleValues.put("SubmittedDateTime", Helper.getCurrentDateTime());
		// update the row with specific ID
		db.update("SCM_Samples", updateSampleValues, " SampleId = ? and ProfileId = ?", new String[] { sampleid, Integer.toString(profileid) });

	}


	public List<SamplesDTO> getSamples(String sampleNoPrefix, int samplesType, int profileId) {
		List<SamplesDTO> samplesdetails = new ArrayList<SamplesDTO>();
		Cursor cursor = null;
		try {
			// samples whose number starts with the given text
			cursor = db.query("SCM_Samples", null, "ProfileId = ? and SamplesType = ? and SampleNo like ?  order by SampleCreatedDate desc", new String[] { Integer.toString(profileId), Integer.toString(samplesType), sampleNoPrefix + "%" }, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					try {
						SamplesDTO  sampleInfo = new SamplesDTO();
						sampleInfo.setId(cursor.getInt(cursor.getColumnIndex("Id")));
						// Column 6 is read by position as the status and parsed to an int; a row
						// where this fails is logged and skipped.
						sampleInfo.setSampleStatus(Integer.parseInt(cursor.getString(6)));
						sampleInfo.setSampleDate(cursor.getString(cursor.getColumnIndex("SampleCreatedDate")));
						sampleInfo.setSampleId(cursor.getString(cursor.getColumnIndex("SampleId")));
						sampleInfo.setTaskId(cursor.getString(cursor.getColumnIndex("SampleNo")));
						sampleInfo.setProduct(cursor.getString(cursor.getColumnIndex("ProductName")));
						sampleInfo.setCustomer(cursor.getString(cursor.getColumnIndex("CustomerName")));
						sampleInfo.setTestType(cursor.getString(cursor.getColumnIndex("TestTypeName")));
						sampleInfo.setTestID(cursor.getString(cursor.getColumnIndex("TestID")));
						sampleInfo.setSamplesType(cursor.getString(cursor.getColumnIndex("SamplesType")));
						samplesdetails.add(sampleInfo);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return samplesdetails;
	}


	@Override
	public List<SamplesDTO> getData(int tasktabStatus, int profileId, int tasksType) {
		List<SamplesDTO> tasksdetails = new ArrayList<SamplesDTO>();
		Cursor cursor = null;
		try {
			// Unlike most methods here, this one opens the connection itself and closes it again
			// in the finally block.
			open();
			// Tab 0 is new samples (Status 1), tab 1 is Status 2 and tab 2 is Status 3 to 7; any
			// other value leaves cursor null, and the failed moveToFirst is caught so an empty
			// list is returned.
			if (tasktabStatus == 0) {
				cursor = db.query("SCM_Samples", null, "ProfileId = ? and SamplesType = ? and Status = 1 order by SampleCreatedDate desc", new String[] { Integer.toString(profileId), Integer.toString(tasksType) }, null, null, null);
			} else if (tasktabStatus == 1) {
				cursor = db.query("SCM_Samples", null, "ProfileId = ? and SamplesType = ? and Status in (2) order by Id desc", new String[] { Integer.toString(profileId), Integer.toString(tasksType) }, null, null, null);
			} else if (tasktabStatus == 2) {
				cursor = db.query("SCM_Samples", null, "ProfileId = ? and SamplesType = ? and Status in (3,4,5,6,7) order by Id desc", new String[] { Integer.toString(profileId), Integer.toString(tasksType) }, null, null, null);
			}
			if (cursor.moveToFirst()) {
				do {
					try {
						SamplesDTO  sampleInfo = new SamplesDTO();
						sampleInfo.setId(cursor.getInt(cursor.getColumnIndex("Id")));
						sampleInfo.setSampleStatus(Integer.parseInt(cursor.getString(6)));
						sampleInfo.setSampleDate(cursor.getString(cursor.getColumnIndex("SampleCreatedDate")));
						sampleInfo.setSampleId(cursor.getString(cursor.getColumnIndex("SampleId")));
						sampleInfo.setTaskId(cursor.getString(cursor.getColumnIndex("SampleNo")));
						sampleInfo.setProduct(cursor.getString(cursor.getColumnIndex("ProductName")));
						sampleInfo.setCustomer(cursor.getString(cursor.getColumnIndex("CustomerName")));
						sampleInfo.setTestType(cursor.getString(cursor.getColumnIndex("TestTypeName")));
						sampleInfo.setTestID(cursor.getString(cursor.getColumnIndex("TestID")));
						sampleInfo.setSamplesType(cursor.getString(cursor.getColumnIndex("SamplesType")));
						// The submitted date is set only when column 8 holds text, and it is
						// trimmed before being converted with the context.
						if(!TextUtils.isEmpty(cursor.getString(8)))
						    sampleInfo.setSubmittedDate(cursor.getString(8).trim(),getContext());
						tasksdetails.add(sampleInfo);
					} catch (Exception e) {
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			 close();
		}
		return tasksdetails;
	}
	
	/**
	 * method to store the custom fields of the samples module
	 * 
	 * @param customfieldsDetailsArray
	 *            - custom field definitions
	 */
	public void bulkInsertCustomFields(JSONArray  customfieldsDetailsArray) {
		// A plain INSERT, so repeated calls add duplicate definitions unless old ones are first
		// removed with DeleteCustomFields or deletePreviousValuesCusFields.
		String sql = "INSERT INTO SCM_CustomFields (ProfileId,BatchId,FieldDetails,ModuleType) VALUES (?,?,?,?);";
		SQLiteStatement statement = db.compileStatement(sql);
		try {
			JSONObject jsonCreateConfig;
		
			int length = customfieldsDetailsArray.length();
			for (int i = 0; i < length; i++) {
				jsonCreateConfig = customfieldsDetailsArray.getJSONObject(i);
				statement.clearBindings();
				statement.bindLong(1, Constants.SelectedProfile.getProfileId());
				statement.bindString(2, jsonCreateConfig.getString("BatchId"));
				statement.bindString(3, jsonCreateConfig.toString());
				// ModuleType 0 marks rows owned by the samples module; the delete methods below
				// filter on the same value.
				statement.bindString(4, Integer.toString(0));
				statement.executeInsert();
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			statement.close();
		}
	}
	/**
	 * method to delete previous samples customfields data from Db
	 * 
	 * @param str String of tasks
	 */
	public void deletePreviousValuesCusFields(String str) {
		// As in deletePreviousValues, the BatchId list is pasted raw and must already be quoted
		// and comma-separated.
		db.delete("SCM_CustomFields", "BatchId NOT IN (" + str + ") and ProfileId = ? and ModuleType = ?", new String[] { Integer.toString(Constants.SelectedProfile.getProfileId()), Integer.toString(0) });
	}
	
	public void DeleteCustomFields(int profileId) {
		try {
			// Only removes custom fields of module type 0 for the profile; other modules' rows
			// stay.
			db.delete("SCM_CustomFields", " profileid = ? and ModuleType=?", new String[] { Integer.toString(profileId),Integer.toString(0) });
		} catch (Exception e) {
		} 
	}
	
	public int getOffLineSamplesCount(int profileid) {
		int samplesCount = 0;
		Cursor cursor = null;
		try {
			openRead();
			// Counts rows of all sample types with Status 2, 4, 5, 6 or 7 and leaves out Status 1
			// and 3; on any failure the count stays 0.
			cursor = db.rawQuery("SELECT count(*) From SCM_Samples where ProfileId = ?  and Status in (2,4,5,6,7)", new String[] { Integer.toString(profileid) });
			cursor.moveToFirst();
			samplesCount = cursor.getInt(0);
		} catch (Exception e) {
			e.printStackTrace();
		}  finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return samplesCount;
	} 


}
