/*
 * Stores and reads per-profile reference data in SQLite: customer MRL rows, validation rules,
 * special values, CA comments and customer subsidiary (dependent field) rows, all through the
 * inherited db handle. Each bulk insert compiles one INSERT, rebinds it for every JSON element and
 * stores the whole element as text beside a few key columns, while the readers parse that text
 * back into JSONObject values. Most queries and deletes also filter on the global
 * Constants.SELECTED_MODULE, and the inserts take the profile id from Constants.SelectedProfile,
 * so both must be set before these calls. getCustomerMRLList builds a quoted RDVId list that
 * getSpecialValuesList parses back with splitQuotedList. Only getCACommentsList,
 * getSupplierFacility and getCustomerSubsidary open or close the database themselves; the rest
 * expect db to be open already.
 */
package scm.android.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import scm.android.utilities.Constants;

public class CommonAdapter extends DataBaseAdapter {

	public CommonAdapter(Context _context) {
		super(_context);
	}

	// CustomerMRL Request
	public void deleteAllCustomerMRL(int profileId, int status) {
		try {
			// Removes only rows that match this profile, status and the current module; any error
			// from the delete is ignored and the call returns normally.
			db.delete("SCM_CustomerMRL", " profileid = ? and Status = ? and ModuleType=?",
					new String[] { Integer.toString(profileId),
							Integer.toString(status),Integer.toString(Constants.SELECTED_MODULE) });
		} catch (Exception e) {
		}
	}
	
	public void deleteAllDependentFileds(int profileId) {
		try {
			// Unlike the other deletes, this one filters on profile alone, with no status or
			// ModuleType condition, so every subsidiary row of the profile goes.
			db.delete("SCM_CustomerSubsidary", " profileid = ?", new String[] { Integer
					.toString(profileId) });
		} catch (Exception e) {
		}
	}

	 /**
	  * Profile id comes from Constants.SelectedProfile, not from a parameter. The whole JSON
	  * object is stored as the details. The first bad element or failing insert ends the loop and
	  * throws to the caller, whose transaction then drops the rows already inserted.
	  */
	 public void bulkInsertCustomerMRL(JSONArray customerMRLArray, int status) {
			String sql = "INSERT INTO SCM_CustomerMRL (ProfileId, CustomerGroupId, ProductId, TestTypeId, RDVId, CustomerMRLDetails, Status,ModuleType)" +
					" VALUES (?,?,?,?,?,?,?,?)";
			SQLiteStatement statement = db.compileStatement(sql);
			
			try {
				JSONObject jsonCustomerMRL;
				int length = customerMRLArray.length();
				for (int i = 0; i < length; i++) {
					jsonCustomerMRL = customerMRLArray.getJSONObject(i);
					statement.clearBindings();
					statement.bindLong(1, Constants.SelectedProfile.getProfileId());
					statement.bindString(2, jsonCustomerMRL.getString("CustomerGroupId"));
					statement.bindString(3, jsonCustomerMRL.getString("ProductId"));
					statement.bindString(4, jsonCustomerMRL.getString("TestTypeId"));
					statement.bindString(5, jsonCustomerMRL.getString("RDVId"));
					statement.bindString(6, jsonCustomerMRL.toString());
					statement.bindLong(7, status);
					// The module is bound as the decimal text of the int, the same form the
					// readers pass as their ModuleType argument.
					statement.bindString(8, Integer.toString(Constants.SELECTED_MODULE));
					statement.executeInsert();
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			} finally {
				statement.close();
			}
		}
	 
	// ValidationRules
		public JSONArray getValidationRulesList(int profileId, String sbValue) {

			// sbValue is compared by equality with a single RDVId, so it must hold one id and not
			// a list. Each stored details string is parsed back to a JSONObject; an exception
			// stops the loop and returns the rows parsed up to that point.
			JSONArray validationRulesList = new JSONArray();

			Cursor cursor = null;

			try {

				String strQuery = "Select ValidationRulesDetails FROM SCM_RDValidationRules WHERE ProfileId = ? and RDVId = ? and ModuleType=?";

				cursor = db.rawQuery(strQuery,
						new String[]{Integer.toString(profileId),sbValue,Integer.toString(Constants.SELECTED_MODULE)});

				if (cursor.moveToFirst()) {
					do {
						validationRulesList.put(new JSONObject(cursor.getString(0)));
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return validationRulesList;
		}
	 
	public void deleteAllSpecialValues(int profileId) {
		try {
			db.delete("SCM_RDSpecialValues", " profileid = ? and ModuleType=?",
					new String[] { Integer.toString(profileId),Integer.toString(Constants.SELECTED_MODULE) });
		} catch (Exception e) {
		}
	}
	
	public void bulkInsertSpecialValues(JSONArray specialValuesArray) {
		// Writes one row per element, keyed by its RDVId, with the full JSON text as the details;
		// any failure is rethrown as IllegalStateException after the statement is closed.
		String sql = "INSERT INTO SCM_RDSpecialValues (ProfileId, RDVId, SpecialValuesDetails,ModuleType)" +
				" VALUES (?,?,?,?)";
		SQLiteStatement statement = db.compileStatement(sql);
		
		try {
			JSONObject jsonSpecialValues;
			int length = specialValuesArray.length();
			for (int i = 0; i < length; i++) {
				jsonSpecialValues = specialValuesArray.getJSONObject(i);
				statement.clearBindings();
				statement.bindLong(1, Constants.SelectedProfile.getProfileId());
				statement.bindString(2, jsonSpecialValues.getString("RDVId"));
				statement.bindString(3, jsonSpecialValues.toString());
				statement.bindString(4, Integer.toString(Constants.SELECTED_MODULE));
				statement.executeInsert();
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			statement.close();
		}
	}
	
	/**
	 * Form Common method to Get special values by Analyte Ids
	 * @param profileId
	 * @param sbValue
	 * @return
	 */
	public JSONArray getSpecialValuesList(int profileId, String sbValue) {

		JSONArray specialValuesList = new JSONArray();
		Cursor cursor = null;
		String strQuery="";
		
		// sbValue is expected in the form built by getCustomerMRLList, e.g. "'A1','B''2'," splits
		// into A1 and B'2; null gives no ids.
		String[] rdvIds = splitQuotedList(sbValue);
		// Arguments are laid out as profile id, then one entry per id, then module; with two ids
		// args has length 4 and placeholders is "?,?", so the ids are bound and never joined into
		// the SQL text.
		String[] args = new String[rdvIds.length + 2];
		StringBuilder placeholders = new StringBuilder();
		args[0] = Integer.toString(profileId);
		for (int i = 0; i < rdvIds.length; i++) {
			if (i > 0)
				placeholders.append(',');
			placeholders.append('?');
			args[i + 1] = rdvIds[i];
		}
		args[args.length - 1] = Integer.toString(Constants.SELECTED_MODULE);
		
		strQuery = "Select SpecialValuesDetails FROM SCM_RDSpecialValues WHERE ProfileId = ?"
		+ " and RDVId In(" + placeholders + ") and ModuleType=?";
		
		try {
			cursor = db.rawQuery(strQuery, args);
			
			if (cursor.moveToFirst()) {
				do {
					specialValuesList.put(new JSONObject(cursor.getString(0)));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return specialValuesList;
	}
	
	/**
	 * Parses a comma list whose items may be single-quoted, with '' inside quotes meaning one
	 * quote. Example: "'A1', 'B''2',C 3,," gives A1, B'2 and C3.
	 */
	private static String[] splitQuotedList(String list) {
		ArrayList<String> values = new ArrayList<String>();
		if (list == null)
			return new String[0];
		StringBuilder current = new StringBuilder();
		boolean quoted = false;
		boolean hasValue = false;
		for (int i = 0; i < list.length(); i++) {
			char c = list.charAt(i);
			if (quoted) {
				if (c == '\'') {
					// A quote followed by another quote inside a quoted item is kept as one
					// literal quote and both characters are consumed; a lone quote ends the quoted
					// part.
					if (i + 1 < list.length() && list.charAt(i + 1) == '\'') {
						current.append('\'');
						i++;
					} else {
						quoted = false;
					}
				} else {
					current.append(c);
				}
			} else if (c == '\'') {
				quoted = true;
				// Setting hasValue at the opening quote means '' still yields an empty string
				// item.
				hasValue = true;
			} else if (c == ',') {
				// Empty unquoted entries, such as the one after a trailing comma, are not added.
				if (hasValue)
					values.add(current.toString());
				current.setLength(0);
				hasValue = false;
			} else if (!Character.isWhitespace(c)) {
				current.append(c);
				hasValue = true;
			}
		}
		if (hasValue)
			values.add(current.toString());
		return values.toArray(new String[values.size()]);
	}
	
	public void deleteAllValidationRules(int profileId) {
		try {
			db.delete("SCM_RDValidationRules", " profileid = ? and ModuleType=?",
					new String[] { Integer.toString(profileId),Integer.toString(Constants.SELECTED_MODULE) });
		} catch (Exception e) {
		}
	}
	
	public void bulkInsertValidationRules(JSONArray validationRulesArray) {
		String sql = "INSERT INTO SCM_RDValidationRules (ProfileId, RDVId, ValidationRulesDetails,ModuleType)" +
				" VALUES (?,?,?,?)";
		SQLiteStatement statement = db.compileStatement(sql);
		
		try {
			JSONObject jsonValidationRules;
			
			String vrRDVIds="";
			
			// The existing ids are read once before the loop, so ids inserted during this call are
			// not added to the list, and a repeated RDVId inside the array is inserted each time
			// it appears.
			vrRDVIds = getValidationRulesRDVIds(Constants.SelectedProfile.getProfileId());
			int length = validationRulesArray.length();
			
			for (int i = 0; i < length; i++) {
				jsonValidationRules = validationRulesArray.getJSONObject(i);
				
				// A row is skipped when its RDVId is one of the comma-ended ids from
				// getValidationRulesRDVIds.
				if(!("," + vrRDVIds).contains("," + jsonValidationRules.getString("RDVId") + ",")){
					statement.clearBindings();
					statement.bindLong(1, Constants.SelectedProfile.getProfileId());
					statement.bindString(2, jsonValidationRules.getString("RDVId"));
					statement.bindString(3, jsonValidationRules.toString());
					statement.bindString(4, Integer.toString(Constants.SELECTED_MODULE));
					statement.executeInsert();
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			statement.close();
		}
	}
	
	// CA Comments
	public void deleteAllCAComments(int profileId, int status) {
		try {
			// Clears the CA comments of one profile and status within the current module; errors
			// are ignored.
			db.delete("SCM_CAComments", " ProfileId = ? and Status = ? and ModuleType=?",
					new String[] { Integer.toString(profileId),Integer.toString(status),Integer.toString(Constants.SELECTED_MODULE) });
		} catch (Exception e) {
		}
	}

	 public void bulkInsertDependentFields(JSONArray dependentFields) {
			// Each row takes Id, Value and ParentId from the element, with Status always 0 and no
			// ModuleType column. getCustomerSubsidary later finds children of a parent through
			// parentId.
			String sql = "INSERT INTO SCM_CustomerSubsidary(ProfileId,Id,value,parentId,Status) VALUES (?,?,?,?,?);";
			SQLiteStatement statement = db.compileStatement(sql);
			try {

				JSONObject jsonDependentFields;
				int length = dependentFields.length();
				for (int i = 0; i < length; i++) {
					jsonDependentFields = dependentFields.getJSONObject(i);
					statement.clearBindings();
					statement.bindLong(1, Constants.SelectedProfile.getProfileId());
					statement.bindString(2, jsonDependentFields.getString("Id"));
					statement.bindString(3, jsonDependentFields.getString("Value"));
					statement.bindString(4, jsonDependentFields.getString("ParentId"));
					statement.bindLong(5, 0);
					statement.executeInsert();
				}

			} catch (Exception e) {
				throw new IllegalStateException(e);
			} finally {
				statement.close();
			}
		}

	public void bulkInsertCAComments(JSONArray cacommentsArray, int status) {
		// Same pattern as the other bulk inserts: the profile comes from
		// Constants.SelectedProfile, the whole element is stored as the details, and the first
		// failure ends the loop and is rethrown.
		String sql = "INSERT INTO SCM_CAComments (ProfileId, CustomerId, TestTypeId, CACommentsDetails, Status,ModuleType)" +
				" VALUES (?,?,?,?,?,?);";
		SQLiteStatement statement = db.compileStatement(sql);
		
		try {
			JSONObject jsonCAComments;
			int length = cacommentsArray.length();
			for (int i = 0; i < length; i++) {
				jsonCAComments = cacommentsArray.getJSONObject(i);
				statement.clearBindings();
				statement.bindLong(1, Constants.SelectedProfile.getProfileId());
				statement.bindString(2, jsonCAComments.getString("CustomerId"));
				statement.bindString(3, jsonCAComments.getString("TestTypeId"));
				statement.bindString(4, jsonCAComments.toString());
				statement.bindLong(5, status);
				statement.bindString(6, Integer.toString(Constants.SELECTED_MODULE));
				statement.executeInsert();
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			statement.close();
		}
	}

	/****
	 * Method for getting CA Comments
	 * 
	 * @param profileId
	 * @param customerId
	 * @param testtypeId
	 * @param status
	 * @return
	 */
	public ArrayList<String> getCACommentsList(int profileId, String customerId,
			String testtypeId, int status) {
		ArrayList<String> cacommentsList = new ArrayList<String>();
		// This method opens the database itself and closes it in the finally block. profileId,
		// status and module are joined into the SQL as numbers, while the two text ids are bound
		// as arguments.
		open();
		String strQuery = "Select CACommentsDetails FROM SCM_CAComments WHERE ProfileId = "
				+ profileId
				+ " and CustomerId = ?"
				+ " and TestTypeId = ?"
				+ " and Status = "
				+ status
				+ " and ModuleType="+ Integer.toString(Constants.SELECTED_MODULE);
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(strQuery, new String[] { customerId, testtypeId });
			if (cursor.moveToFirst()) {
				do {
					// Only the "Comment" field of each stored JSON is returned; a row whose text
					// has no such field or does not parse ends the loop, and the comments gathered
					// so far are returned.
					cacommentsList.add((new JSONObject(cursor.getString(0))
							.getString("Comment")));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null)
				cursor.close();
			close();
		}
		return cacommentsList;
	}
	
	/****
	 * Method for getting dependent fields
	 * 
	 * @param profileId
	 * @param value
	 * @param listValue
	 * 
	 */
	public void getSupplierFacility(int profileId, String value,ArrayList<String> listValue) {
		try {
			openRead();
			// Finds the Id of the row whose value equals the given value, then uses the first
			// match's Id as the parentId for getCustomerSubsidary, which fills listValue with that
			// row's children.
			Cursor cursor = db.query("SCM_CustomerSubsidary",new String[] { "Id" },"ProfileId = ? and value = ? ",
					new String[] { Integer.toString(profileId),value}, null,null, "value");
			if (cursor.moveToFirst()) {
				// getCustomerSubsidary closes the database when it finishes, so this cursor is
				// closed after the database has been closed.
				getCustomerSubsidary(profileId,cursor.getString(0),listValue);
			} else {
				// With no matching value the caller's list is emptied rather than left unchanged.
				listValue.clear();
			}
			cursor.close();
		} catch (Exception ex) {
		}
	}
	
	/****
	 * Method for getting dependent fields
	 * 
	 * @param profileId
	 * @param customerId
	 * @param listValue
	 * 
	 */
	public void getCustomerSubsidary(int profileId,String customerId, ArrayList<String> listValue) {
		// The list is cleared first, so on return it holds only the children of customerId, or
		// nothing if the query fails.
		listValue.clear();
		String strQuery = "";
		Cursor cursor = null;
		try {
			openRead();
			strQuery = "Select Value FROM SCM_CustomerSubsidary WHERE ProfileId = ? and parentId = ?";
			cursor = db.rawQuery(strQuery, new String[] { Integer.toString(profileId),customerId });
			if (cursor.moveToFirst()) {
				do {
					listValue.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null)
				cursor.close();
			close();
		}
	}
	
	/**
	 * Get CustomerMRL from DB based on Customer group Id
	 * 
	 * @param profileId
	 * @param customerGrpId
	 * @param productId
	 * @param testTypeId
	 * @param sbRDVIDs
	 * @param status
	 * @return
	 */
	public JSONArray getCustomerMRLList(int profileId, String customerGrpId,
			String productId, String testTypeId, StringBuilder sbRDVIDs, int status) {
		JSONArray customerMRLList = new JSONArray();
		Cursor cursor = null;
		try {
			cursor = db
					.rawQuery(
							"SELECT RDVId,CustomerMRLDetails FROM SCM_CustomerMRL where ProfileId = ? and CustomerGroupId = ? and ProductId = ? and TestTypeId = ? and Status = ? and ModuleType=?",
							new String[] { Integer.toString(profileId),
									customerGrpId, productId, testTypeId,
									Integer.toString(status),Integer.toString(Constants.SELECTED_MODULE) });
			if (cursor.moveToFirst()) {
				do {
					// Adds each RDVId as a quoted, comma-ended item with inner quotes doubled,
					// e.g. O'1 becomes 'O''1', which is the format splitQuotedList reads.
					sbRDVIDs.append("'" + cursor.getString(0).replace("'", "''") + "',");
					customerMRLList.put(new JSONObject(cursor.getString(1)));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return customerMRLList;
	}

	/**
	 * Get Count of CustomerMRL from DB based on Customer group Id
	 * 
	 * @param profileId
	 * @param customerGrpId
	 * @param productId
	 * @param testTypeId
	 * @param status
	 * @return count
	 */
	public int getCustomerMRLCount(int profileId, String customerGrpId,
			String productId, String testTypeId, int status) {

		int mrlValuesCount = 0;
		Cursor cursor = null;

		try {

			// The query fetches all columns just to count rows; the result is the cursor's row
			// count, and 0 if the query throws.
			cursor = db.query("SCM_CustomerMRL",
					null,
					"ProfileId = ? and CustomerGroupId = ? and ProductId = ? and TestTypeId = ? and Status = ? and ModuleType=?",
					new String[] { Integer.toString(profileId), customerGrpId,
							productId, testTypeId, Integer.toString(status),Integer.toString(Constants.SELECTED_MODULE) }, null,
					null, null);

			cursor.moveToFirst();
			mrlValuesCount = cursor.getCount();

		} catch (Exception e) {

		} finally {
			if (cursor != null)
				cursor.close();
		}
		return mrlValuesCount;
	}
	
	
	/**
	 * Form Common method to get Analyte special values based on Analyte Id
	 * @param profileId
	 * @param RdvId
	 * @return
	 */
	public JSONArray getAnalyteSpecialValues(int profileId, String RdvId) {

		JSONArray specialValuesList = new JSONArray();
		Cursor cursor = null;
		String strQuery="";
		
		try {
			strQuery = "Select SpecialValuesDetails FROM SCM_RDSpecialValues WHERE ProfileId = ? and RDVId = ? and ModuleType=?";
			// Exact match on one RdvId; getSpecialValuesList is the form that takes a list of ids.
			cursor = db.rawQuery(strQuery, new String[] { Integer.toString(profileId),RdvId,Integer.toString(Constants.SELECTED_MODULE) });
			
			if (cursor.moveToFirst()) {
				do {
					specialValuesList.put(new JSONObject(cursor.getString(0)));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return specialValuesList;
		}
	
	/**
	 * Form Common method to get Validation Rules Analyte Ids
	 * @param profileId
	 * @return
	 */
		public String getValidationRulesRDVIds(int profileId) {

			// Returns every RDVId for the profile and module, each followed by a comma, e.g.
			// "5,12,", or "" when there are none; bulkInsertValidationRules relies on that
			// trailing comma for its match.
			String validationRulesRDVIds = "";
			Cursor cursor = null;
			String strQuery = "";

			try {
				strQuery = "Select RDVId FROM SCM_RDValidationRules WHERE ProfileId = ? and ModuleType=?";
				cursor = db.rawQuery(strQuery, new String[] { Integer.toString(profileId),Integer.toString(Constants.SELECTED_MODULE) });
				
				if (cursor.moveToFirst()) {
					do {
						// Collects the RDVId of each row, each one followed by a comma.
						validationRulesRDVIds += cursor.getString(0) + ",";
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return validationRulesRDVIds;
			}
	
}
