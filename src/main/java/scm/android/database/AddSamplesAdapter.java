/*
 * Stores and reads sample-batch data in local SQLite tables for the selected profile. The bulk
 * methods turn server JSON arrays into rows of custom fields, samples and wizard settings. The
 * read methods turn rows back into JSON objects, AddSamplesDetails or JobsDTO lists. Submitted
 * requests sit in a separate requests table, with their status kept as a number. Most queries are
 * keyed on profile and batch, with the profile id often taken from Constants.SelectedProfile. Only
 * getCustomFields, getConfigWizardFields, getJobDetails, getData and getOffLineJobsCount call open
 * or openRead themselves, so the other methods need the database opened by their caller first.
 */
package scm.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import scm.android.dto.AddSamplesDetails;
import scm.android.dto.JobsDTO;
import scm.android.utilities.Constants;
import scm.android.utilities.Helper;

public class AddSamplesAdapter extends
		AbstractDataBaseHelper<JobsDTO> {

	/**
	 * Initialize the database adapter
	 * 
	 * @param _context
	 *            your context
	 */
	public AddSamplesAdapter(Context _context) {
		super(_context);
	}

	/**
	 * Compiles the insert once and rebinds it for each array element, so a large array does not
	 * recompile SQL per row. ModuleType is always stored as "2". getCustomFields filters on
	 * Constants.SELECTED_MODULE, so it finds these rows only when that value is 2. Any JSON or SQL
	 * error is rethrown as IllegalStateException, and the statement is closed in every case.
	 */
	public void bulkInsertCustomFields(JSONArray customFields) {

		String query = "INSERT INTO SCM_CustomFields (ProfileId,BatchId,FieldDetails,ModuleType) VALUES"
				+ " (?,?,?,?);";

		SQLiteStatement stmt = db.compileStatement(query);
		try {
			JSONObject jsonCreateConfig;
			for (int i = 0, len = customFields.length(); i < len; i++) {

				jsonCreateConfig = customFields.getJSONObject(i);

				// Clearing bindings stops a value from the previous element from leaking into this
				// row.
				stmt.clearBindings();

				stmt.bindLong(1, Constants.SelectedProfile.getProfileId());
				// The whole element is stored as FieldDetails, and getCustomFields parses it back.
				// A missing BatchId throws to the caller, whose transaction drops the rows before it.
				stmt.bindString(2, jsonCreateConfig.getString("BatchId"));
				stmt.bindString(3, jsonCreateConfig.toString());
				stmt.bindString(4, Integer.toString(2));
				stmt.executeInsert();

			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			stmt.close();
		}

	}

	/**
	 * Removes only this profile's custom fields with ModuleType 2, and swallows any error, so a
	 * failed delete is silent.
	 */
	public void DeleteCustomFields(int profileId) {
		try {

			db.delete("SCM_CustomFields", " profileid = ? and ModuleType=?",
					new String[] { Integer.toString(profileId),
							Integer.toString(2) });

		} catch (Exception e) {
		}
	}

	/**
	 * Each element becomes one row, with the whole element kept as SampleDetails for the readers,
	 * which parse position 4 back as JSON. Selected keys are copied into their own columns:
	 * Customer into CustomerName, Product into ProductName, and the element's Status into
	 * BatchStatus. Every key read here must be present, or getString throws and the insert stops
	 * with IllegalStateException.
	 */
	public void bulkInsertSamplesDetails(JSONArray addSamples) {

		String query = "INSERT INTO SCM_AddSamples (ProfileId, BatchId, TestTypeId, SampleDetails, Status, SampleCreatedDate, IDDetails, CustomerName, ProductName, TestTypeName, BatchStatus) "
				+ "VALUES (?,?,?,?,?,?,?,?,?,?,?)";

		SQLiteStatement stmt = db.compileStatement(query);
		try {
			JSONObject jsonObjOfAddSamples;
			for (int i = 0, len = addSamples.length(); i < len; i++) {

				jsonObjOfAddSamples = addSamples.getJSONObject(i);

				stmt.clearBindings();
				stmt.bindLong(1, Constants.SelectedProfile.getProfileId());
				stmt.bindString(2, jsonObjOfAddSamples.getString("BatchId"));
				stmt.bindString(3, jsonObjOfAddSamples.getString("TestTypeId"));
				stmt.bindString(4, jsonObjOfAddSamples.toString());
				// The Status column starts at 1 for every inserted sample, separate from the batch
				// status in column 11.
				stmt.bindLong(5, 1);
				stmt.bindString(6,
						jsonObjOfAddSamples.getString("SampleCreatedDate"));
				stmt.bindString(7, jsonObjOfAddSamples.getString("IDDetails"));
				stmt.bindString(8, jsonObjOfAddSamples.getString("Customer"));
				stmt.bindString(9, jsonObjOfAddSamples.getString("Product"));
				stmt.bindString(10, jsonObjOfAddSamples.getString("TestTypeName"));
				stmt.bindString(11, jsonObjOfAddSamples.getString("Status"));
				stmt.executeInsert();
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			stmt.close();
		}
	}

	/**
	 * Opens the database itself and closes it in finally, so it can be called without an open
	 * connection. If one stored row is not valid JSON, the swallowed exception ends the loop, and
	 * only the fields parsed before it are returned. No match gives an empty array.
	 */
	public JSONArray getCustomFields(String batchId) {
		JSONArray customFields = new JSONArray();

		Cursor fieldsList = null;
		try {
			open();
			fieldsList = db
					.rawQuery(
							"select FieldDetails from SCM_CustomFields where ProfileId=? and BatchId=? and ModuleType=?",
							new String[] {
									Integer.toString(Constants.SelectedProfile.getProfileId()),
									batchId, Integer.toString(Constants.SELECTED_MODULE) });
			while (fieldsList.moveToNext()) {
				customFields.put(new JSONObject(fieldsList.getString(0)));
			}
		} catch (Exception e) {

		} finally {

			if (fieldsList != null) {
				fieldsList.close();
			}
			close();
		}

		return customFields;

	}

	/**
	 * Returns the ConfigWizardFields text of the first matching row. It returns null when no row
	 * matches or the query fails.
	 */
	public String getConfigWizardFields(String batchId) {
		String configWizardFields = null;
		Cursor cursor = null;
		try {
			openRead();

			cursor = db.query("SCM_AddSamples",
					new String[] { "ConfigWizardFields" },
					"ProfileId = ? and BatchId = ?",
					new String[] {
							Integer.toString(Constants.SelectedProfile
									.getProfileId()), batchId }, null, null,
					null);

			if (cursor.moveToFirst()) {
				configWizardFields = cursor.getString(cursor
						.getColumnIndex("ConfigWizardFields"));

			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return configWizardFields;
	}

	/**
	 * Each element must carry a BatchId and overwrites ConfigWizardFields on every row of that
	 * batch for the current profile. When two elements share a BatchId, the later one wins. A
	 * failure throws IllegalStateException after the earlier elements have already been written.
	 */
	public void updateConfigWizardFields(JSONArray configWizardFields) {
		int count = configWizardFields.length();
		JSONObject jsonConfigWizardFields;
		String query = "update SCM_AddSamples set ConfigWizardFields=? where ProfileId=? and BatchId=?";
		SQLiteStatement stmt = db.compileStatement(query);

		try {
			for (int i = 0; i < count; i++) {
				jsonConfigWizardFields = configWizardFields.getJSONObject(i);
				stmt.clearBindings();
				stmt.bindString(1, jsonConfigWizardFields.toString());
				stmt.bindLong(2, Constants.SelectedProfile.getProfileId());
				stmt.bindString(3, jsonConfigWizardFields.getString("BatchId"));

				stmt.executeUpdateDelete();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		} finally {
			stmt.close();
		}

	}

	/**
	 * Clears only the SCM_AddSamples rows of the profile, unlike deleteAllAddSamples.
	 */
	public void deleteAllAddSample(int profileId) {
		try {
			db.delete("SCM_AddSamples", " profileid = ?",
					new String[] { Integer.toString(profileId) });

		} catch (Exception e) {
		}
	}

	/**
	 * Runs the deletes in order inside one try. If one fails, the error is swallowed and the
	 * remaining tables keep their rows. The later tables are cleared only for ModuleType 2, while
	 * the first two lose all rows of the profile.
	 */
	public void deleteAllAddSamples(int profileId) {
		try {
			db.delete("SCM_AddSamples", " profileid = ?",
					new String[] { Integer.toString(profileId) });
			db.delete("SCM_AddSamplesRequests", " profileid = ?",
					new String[] { Integer.toString(profileId) });

			db.delete("SCM_CustomerMRL",
					" profileid = ? and ModuleType=?",
					new String[] { Integer.toString(profileId),
							Integer.toString(2) });

			db.delete("SCM_RDSpecialValues",
					" profileid = ? and ModuleType=?",
					new String[] { Integer.toString(profileId),
							Integer.toString(2) });

			db.delete("SCM_RDValidationRules",
					" profileid = ? and ModuleType=?",
					new String[] { Integer.toString(profileId),
							Integer.toString(2) });

			db.delete("SCM_CustomFields",
					" profileid = ? and ModuleType=?",
					new String[] { Integer.toString(profileId),
							Integer.toString(2) });

			db.delete("SCM_CAComments",
					" ProfileId = ? and ModuleType=?",
					new String[] { Integer.toString(profileId),
							Integer.toString(2) });

		} catch (Exception e) {
		}
	}

	/**
	 * Counts batches, not rows; a batch with three test types counts once. It returns 0 if the
	 * query fails.
	 */
	public int getJobsSamplesCount(int profileId) {

		int count = 0;
		Cursor counts = null;
		try {

			String query = "SELECT count(Distinct BatchId) FROM SCM_AddSamples where ProfileId = ?";
			counts = db.rawQuery(query,
					new String[] { Integer.toString(profileId) });
			counts.moveToFirst();
			count = counts.getInt(0);

		} catch (Exception e) {
		} finally {
			if (counts != null)
				counts.close();
		}

		return count;
	}

	/**
	 * Fetches every matching row with all columns and uses the cursor's row count as the result.
	 * It returns 0 on error.
	 */
	public int getSamplesCount(int profileId, int status) {
		Cursor cursor = null;
		int samplesCount = 0;
		try {
			cursor = db.query("SCM_AddSamples", null,
					"ProfileId = ? and Status = ?",
					new String[] { Integer.toString(profileId),
							Integer.toString(status) }, null, null, null);
			samplesCount = cursor.getCount();
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return samplesCount;
	}

	/**
	 * Tab 2 lists submitted requests with status 2 to 7, newest Id first. Any other tab lists
	 * stored samples by IDDetails descending. The ORDER BY is written into the selection text, and
	 * orderBy is passed as null.
	 */
	public List<AddSamplesDetails> getAddSamplesList(int profileId, int tabIndex) {

		List<AddSamplesDetails> addSamplesDetailsList = new ArrayList<AddSamplesDetails>();
		Cursor cursor = null;
		try {

			if (tabIndex == 2) {
				cursor = db
						.query("SCM_AddSamplesRequests",
								null,
								"ProfileId = ? and Status in (2,3,4,5,6,7) order by Id desc",
								new String[] { Integer.toString(profileId) },
								null, null, null);
			} else {
				cursor = db.query("SCM_AddSamples", null,
						"ProfileId = ? order by IDDetails desc", new String[] { Integer
								.toString(profileId) }, null, null, null);
			}
			// Columns are read by position: 0 Id, 2 BatchId, 3 TestTypeId, 4 JSON details, 5
			// status. Both tables must keep that column order. A row with bad JSON or a missing
			// key ends the loop, and the rows read so far are returned.
			if (cursor.moveToFirst()) {
				do {
					AddSamplesDetails addSamplesDetails = new AddSamplesDetails();
					JSONObject tempJSON;
					addSamplesDetails.setId(cursor.getInt(0));
					addSamplesDetails.setBatchId(cursor.getString(2));
					addSamplesDetails.setTestTypeId(cursor.getString(3));
					tempJSON = new JSONObject(cursor.getString(4));
					addSamplesDetails.setIdDetails(tempJSON
							.getString("IDDetails"));
					addSamplesDetails.setCustomer(tempJSON
							.getString("Customer"));
					addSamplesDetails
							.setProduct(tempJSON.getString("Product"));
					addSamplesDetails.setTestType(tempJSON
							.getString("TestTypeName"));
					addSamplesDetails.setBatchStatus(tempJSON
							.getString("Status"));
					addSamplesDetails
							.setStatus(Integer.parseInt(cursor.getString(5)));
					if (tabIndex == 2) {
						// Position 7 is read only for the requests table.
						addSamplesDetails.setSubmittedDate(cursor.getString(7));
					}
					addSamplesDetailsList.add(addSamplesDetails);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return addSamplesDetailsList;
	}

	/**
	 * Returns the stored JSON details (position 4) of the first matching batch row, or null when
	 * none matches or parsing fails.
	 */
	public JSONObject getAddSamplesDialogDetails(String batchId) {
		Cursor addSamples = null;
		JSONObject addSamplesDetails = null;
		try {

			addSamples = db.query("SCM_AddSamples", null,
					"ProfileId = ? and BatchId = ?",
					new String[] {
							Integer.toString(Constants.SelectedProfile.getProfileId()),
							batchId }, null, null, null);
			if (addSamples.moveToFirst()) {
				addSamplesDetails = new JSONObject(addSamples.getString(4));

			}
		} catch (Exception e) {
		} finally {
			if (addSamples != null) {
				addSamples.close();
			}
		}
		return addSamplesDetails;
	}

	/**
	 * Looks up one row, in the requests table (matched also by Id) for tab 2, otherwise in
	 * SCM_AddSamples. It returns null if nothing matches or reading fails.
	 */
	public AddSamplesDetails getAddSamplesDetails(int profileId,
			String batchId, String testTypeId, int tabIndex, int id) {
		AddSamplesDetails addSamplesDetails = null;
		Cursor cursor = null;
		try {
			if (tabIndex == 2) {
				cursor = db.query("SCM_AddSamplesRequests", null,
						"Id = ? and ProfileId = ? and BatchId = ? and TestTypeId = ?",
						new String[] { Integer.toString(id),
								Integer.toString(profileId), batchId,
								testTypeId }, null, null, null);
			} else {
				cursor = db.query("SCM_AddSamples", null,
						"ProfileId = ? and BatchId = ? and TestTypeId = ? ",
						new String[] { Integer.toString(profileId), batchId,
								testTypeId }, null, null, null);
			}
			if (cursor.moveToFirst()) {
				addSamplesDetails = new AddSamplesDetails();
				// Tab 1 leaves the id unset; tabs 0 and 2 copy the row id.
				if (tabIndex != 1) {
					addSamplesDetails.setId(cursor.getInt(0));
				}
				addSamplesDetails.setBatchId(cursor.getString(2));
				addSamplesDetails.setTestTypeId(cursor.getString(3));
				addSamplesDetails.setJsonObjOfAddSamples(new JSONObject(cursor
						.getString(4)));
				addSamplesDetails.setStatus(Integer.parseInt(cursor
						.getString(5)));
			}

		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return addSamplesDetails;

	}

	/**
	 * Adds one request row stamped with the current time. When refNumber is null, ReferenceNumber
	 * is left out of the insert, so that column takes its table default.
	 */
	public void saveAddSamplesRequest(int profileId, String batchId,
			String testTypeId, String sampleDetails, int status,
			String refNumber, String IDDetails, String customerName,
			String productName, String testTypeName) {
		ContentValues addSamplesDetailsValues = new ContentValues();
		addSamplesDetailsValues.put("ProfileId", profileId);
		addSamplesDetailsValues.put("BatchId", batchId);
		addSamplesDetailsValues.put("TestTypeId", testTypeId);
		addSamplesDetailsValues.put("SampleRequests", sampleDetails);
		addSamplesDetailsValues.put("Status", status);
		if (refNumber != null) {
			addSamplesDetailsValues.put("ReferenceNumber", refNumber);
		}
		addSamplesDetailsValues.put("SubmittedDateTime",
				Helper.getCurrentDateTime());

		db.insert("SCM_AddSamplesRequests", null,
				addSamplesDetailsValues);
	}

	/**
	 * Returns the largest request Id, or 0 if the query fails.
	 */
	public int getMaxId() {
		Cursor c = null;
		int value = 0;
		try {
			c = db.rawQuery("select max(Id) from SCM_AddSamplesRequests", null);
			c.moveToFirst();
			value = c.getInt(0);
		} catch (Exception e) {
		} finally {
			if (c != null)
				c.close();
		}

		return value;

	}

	/**
	 * Scans SQLite's sqlite_sequence table, which holds the last value used by each AUTOINCREMENT
	 * table, for the row named tableName. For example, a table whose seq is 15 returns 15. A table
	 * with no entry returns 0. This method has no try block, so errors reach the caller.
	 */
	public int printAutoIncrements(String tableName) {
		int value = 0;
		String query = "SELECT * FROM SQLITE_SEQUENCE";
		Cursor c = db.rawQuery(query, null);

		if (c.moveToFirst()) {

			do {
				if (tableName.equals(c.getString(c.getColumnIndex("name")))) {
					value = Integer.parseInt(c.getString(c
							.getColumnIndex("seq")));
					break;
				}
			} while (c.moveToNext());

		}
		c.close();
		return value;
	}

	/**
	 * Updates the request with all four keys matching. It replaces its details and status,
	 * refreshes SubmittedDateTime each call, and changes ReferenceNumber only when one is given.
	 */
	public void updateAddSamplesRequest(int profileId, String batchId,
			String testTypeId, String sampleDetails, int status, int Id,
			String refNumber) {
		ContentValues sampleDetailsValues = new ContentValues();
		sampleDetailsValues.put("SampleRequests", sampleDetails);
		sampleDetailsValues.put("Status", status);

		if (refNumber != null) {
			sampleDetailsValues.put("ReferenceNumber", refNumber);
		}
		sampleDetailsValues.put("SubmittedDateTime",
				Helper.getCurrentDateTime());
		db.update("SCM_AddSamplesRequests", sampleDetailsValues,
				"Id = ? and ProfileId = ? and BatchId = ? and TestTypeId = ?",
				new String[] { Integer.toString(Id), Integer.toString(profileId),
						batchId, testTypeId });
	}

	/**
	 * status -1 reads the samples of one batch, 1 reads requests in status 2, and 2 reads requests
	 * in statuses 3 to 7. Any other status leaves the cursor null and returns an empty list. Opens
	 * for reading and closes in finally.
	 */
	public List<JobsDTO> getJobDetails(int status, int profileId,
			String batchId) {
		List<JobsDTO> addSamplesDetails = new ArrayList<JobsDTO>();
		Cursor addSamples = null;
		try {
			openRead();
			if (status == -1) {
				addSamples = db
						.query("SCM_AddSamples",
								null,
								"ProfileId = ? and BatchId = ?",
								new String[] { Integer.toString(profileId),
										batchId }, null, null, null);
			} else if (status == 1) {
				addSamples = db
						.query(true,
								"SCM_AddSamplesRequests",
								null,
								"ProfileId = ? and Status in (2) order by Id desc",
								new String[] { Integer.toString(profileId) },
								null, null, null, null);
			} else if (status == 2) {
				addSamples = db
						.query(true,
								"SCM_AddSamplesRequests",
								null,
								"ProfileId = ? and Status in (3,4,5,6,7)  order by Id desc",
								new String[] { Integer.toString(profileId) },
								null, null, null, null);
			}
			if (addSamples != null && addSamples.moveToFirst()) {
				do {

					JobsDTO addSample = new JobsDTO();

					addSample.setId(addSamples.getInt(0));
					addSample.setTaskId(addSamples.getString(2));
					addSample.setTestTypeId(addSamples.getString(3));

					// The same position-4 JSON is parsed for its fields and also kept whole as
					// text. It must contain SampleCount, or the row throws and ends the list.
					JSONObject tempJSON = new JSONObject(
							addSamples.getString(4));
					addSample.setJsonObjOfAddSamples(addSamples.getString(4));

					addSample.setIdDetails(tempJSON.getString("IDDetails"));
					addSample.setCustomer(tempJSON.getString("Customer"));
					addSample.setProduct(tempJSON.getString("Product"));
					addSample.setTestType(tempJSON.getString("TestTypeName"));
					addSample.setBatchStatus(tempJSON.getString("Status"));
					addSample.setSampleCount(tempJSON.getInt("SampleCount"));
					addSample.setSampleStatus(Integer.parseInt(addSamples
							.getString(5)));

					// Stored samples take their created date. Requests take SubmittedDateTime,
					// trimmed, and only when it is not empty.
					if (status == -1) {
						addSample.setSampleDate(addSamples.getString(addSamples
								.getColumnIndex("SampleCreatedDate")));
					} else {
						if (!TextUtils.isEmpty(addSamples.getString(addSamples
								.getColumnIndex("SubmittedDateTime")))) {
							addSample
									.setSubmittedDate(
											addSamples.getString(
													addSamples.getColumnIndex("SubmittedDateTime")).trim(),
											getContext());
						}
					}
					addSamplesDetails.add(addSample);
				} while (addSamples.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (addSamples != null) {
				addSamples.close();
			}
			close();
		}
		return addSamplesDetails;
	}

	/**
	 * status 0 returns one summary per distinct batch row, newest SampleCreatedDate first,
	 * compared as text. Any other status is handed to getJobDetails with the batch from
	 * getBatchId(). getJobDetails opens and closes on its own, and this finally then calls close()
	 * again.
	 */
	@Override
	public List<JobsDTO> getData(int status, int profileId, int sampleType) {
		List<JobsDTO> addSamplesDetails = new ArrayList<JobsDTO>();
		Cursor addSamples = null;
		try {
			openRead();
			if (status == 0) {
				String query = "select distinct BatchId,SampleCreatedDate,IDDetails,CustomerName,ProductName,BatchStatus from SCM_AddSamples "
						+ "where ProfileId = ?  order by SampleCreatedDate desc";
				addSamples = db.rawQuery(
						query,
						new String[] { Integer.toString(profileId) });

				if (addSamples != null && addSamples.moveToFirst()) {
					do {

						JobsDTO addSample = new JobsDTO();

						// Positions follow the select list: 0 BatchId, 1 SampleCreatedDate, 2
						// IDDetails, 3 CustomerName, 4 ProductName, 5 BatchStatus.
						addSample.setTaskId(addSamples.getString(0));
						addSample.setIdDetails(addSamples.getString(2));
						addSample.setCustomer(addSamples.getString(3));
						addSample.setProduct(addSamples.getString(4));
						addSample.setBatchStatus(addSamples.getString(5));
						addSample.setSampleDate(addSamples.getString(1));
						addSamplesDetails.add(addSample);

					} while (addSamples.moveToNext());
				}
			} else {

				addSamplesDetails = getJobDetails(status, profileId,
						getBatchId());

			}
		} catch (Exception e) {
		} finally {
			if (addSamples != null) {
				addSamples.close();
			}
			close();
		}
		return addSamplesDetails;

	}

	/**
	 * Counts requests in statuses 2 and 4 to 7, which leaves out status 3. It starts at -1, so a
	 * failed query returns -1 rather than a count of 0.
	 */
	public int getOffLineJobsCount(int profileId) {

		int jobOfflineCount = -1;
		Cursor addSamples = null;
		try {
			openRead();

			addSamples = db
					.query("SCM_AddSamplesRequests",
							null,
							"ProfileId = ? and Status in (2,4,5,6,7)  ",
							new String[] { Integer.toString(profileId) }, null,
							null, null);

			jobOfflineCount = addSamples.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (addSamples != null) {
				addSamples.close();
			}
		}
		return jobOfflineCount;

	}

}
