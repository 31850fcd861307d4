/*
 * Reads and writes mobile create data for a profile: configurations in SCM_Forms and user requests
 * in SCM_MobileCreateRequests, mapped to CreateDetails objects. A type argument of 2 selects the
 * requests table, and any other value selects the forms table. Many columns are read by position
 * (id at 0, create id at 2, JSON at 3 or 6, status at 4 or 7), so these readers depend on the
 * tables' column order. saveCreateRequest inserts a new request when the CreateDetails has auto id
 * 0 and otherwise updates the existing row.
 */
package scm.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import scm.android.dto.CreateDetails;

public class CreateAdapter extends DataBaseAdapter {

	public CreateAdapter(Context _context) {
		super(_context);
	}

	
	/**
	 * Get MobileCreate Config Ids from DB
	 * 
	 * @param profileId
	 * @return list of MobileCreate Config Ids
	 */
	public List<String> getMobileCreateConfigIDs(int profileId) {
		List<String> MobileCreateConfigIDs = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = db.query("SCM_Forms", null,
					"ProfileId = ?", new String[] { Integer.toString(profileId) },
					null, null, null);
			if (cursor.moveToFirst()) {
				do {
					// Column 2 of SCM_Forms is taken by position as the config id.
					MobileCreateConfigIDs.add(cursor.getString(2));
				} while (cursor.moveToNext());
			}
		} catch (Exception exception) {

		} finally {
			if (cursor != null)
				cursor.close();
		}
		return MobileCreateConfigIDs;
	}
	
	/**
	 * Returns null when no row matches. Only JSONException is caught, so a status column that is
	 * not an integer makes Integer.parseInt throw to the caller after the cursor is closed.
	 */
	public CreateDetails getAutoCreateDetails(int profileId, String autoCreateId, int type, int autoId) {

		CreateDetails autoCreateDetails = null;
		Cursor cursor = null;
		
		try {
			if (type == 2) {
				// Requests are matched on row id, profile and MobileCreateID together, so autoId
				// must be the id of a saved request.
				cursor = db.query("SCM_MobileCreateRequests", null,
						"Id = ? and ProfileId = ? and MobileCreateID = ? ",
						new String[] { Integer.toString(autoId), Integer.toString(profileId), autoCreateId},
						null, null, null);
				
				if (cursor.moveToFirst()) {
					autoCreateDetails = new CreateDetails();
					
					// Within this type-2 branch the test always passes, so the auto id is always
					// set from column 0.
					if (type != 1) {
						autoCreateDetails.setAutoId(cursor.getInt(0));
					}
					
					autoCreateDetails.setStatus(Integer.parseInt(cursor.getString(4)));
					autoCreateDetails.setCreateJson(new JSONObject(cursor.getString(3)));
				}
			} else {
				cursor = db.query("SCM_Forms", null,
						"ProfileId = ? and AutoCreateId = ? ",
						new String[] { Integer.toString(profileId), autoCreateId},
						null, null, null);
				
				if (cursor.moveToFirst()) {
					autoCreateDetails = new CreateDetails();
					
					// For forms, the auto id is set only when type is not 1 and otherwise keeps
					// its default.
					if (type != 1) {
						autoCreateDetails.setAutoId(cursor.getInt(0));
					}
					
					autoCreateDetails.setStatus(Integer.parseInt(cursor.getString(7)));
					autoCreateDetails.setCreateJson(new JSONObject(cursor.getString(6)));
				}
			}
		} catch (JSONException exception) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return autoCreateDetails;
	}

	/**
	 * Get MobileCreate list from requests/config DB
	 * 
	 * @param profileId
	 * @return list of MobileCreate list
	 */
	public List<CreateDetails> getCreateList(int profileId, int type) {
		List<CreateDetails> createList = new ArrayList<CreateDetails>();
		CreateDetails createDetails = null;
		Cursor cursor = null;
		
		try {
			if (type == 2) {
				cursor = db.query("SCM_MobileCreateRequests", null,
						"ProfileId = ? and Status in (2,3,4) order by MobileCreateID desc",
						new String[] { Integer.toString(profileId) }, null,
						null, null, null);
				if (cursor.moveToFirst()) {
					do {
						createDetails = new CreateDetails();
						createDetails.setAutoId(cursor.getInt(0));
						createDetails.setAutoCreateID(cursor.getString(2));
						// The display names are read by column name, while the id, create id and
						// status are read by position.
						createDetails.setConfigName(cursor.getString(cursor.getColumnIndex("ConfigName")));
						createDetails.setProductName(cursor.getString(cursor.getColumnIndex("ProductName")));
						createDetails.setCustomerName(cursor.getString(cursor.getColumnIndex("CustomerName")));
						createDetails.setTestTypeName(cursor.getString(cursor.getColumnIndex("TestTypeName")));
						createDetails.setStatus(Integer.parseInt(cursor.getString(4)));
						createList.add(createDetails);
					} while (cursor.moveToNext());
				}
			} else {
				cursor = db.query("SCM_Forms", null, "ProfileId = ? order by TestTypeId desc",
						new String[] { Integer.toString(profileId) }, null,
						null, null, null);
				if (cursor.moveToFirst()) {
					do {
						createDetails = new CreateDetails();
						createDetails.setAutoId(cursor.getInt(0));
						createDetails.setAutoCreateID(cursor.getString(2));
						createDetails.setConfigName(cursor.getString(cursor.getColumnIndex("ConfigName")));
						createDetails.setProductName(cursor.getString(cursor.getColumnIndex("ProductName")));
						createDetails.setCustomerName(cursor.getString(cursor.getColumnIndex("CustomerName")));
						createDetails.setTestTypeName(cursor.getString(cursor.getColumnIndex("TestTypeName")));
						// In SCM_Forms the status sits in column 7, not in column 4 as in the
						// requests table.
						createDetails.setStatus(Integer.parseInt(cursor.getString(7)));
						createList.add(createDetails);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null)
				cursor.close();
		}
		return createList;
	}
	
	/****
	 * Method for saving MobileCreate into DB
	 * 
	 * @param profileId
	 * @param autoCreateId
	 * @param createDetails
	 * @param status
	 * @param refNumber
	 */
	public void saveCreateRequest(int profileId, String autoCreateId,
			CreateDetails createDetails, int status, String refNumber) {
		ContentValues CreateDetailsValues = new ContentValues();
		CreateDetailsValues.put("RequestDetails", createDetails.getJsonObjectValue().toString());
		CreateDetailsValues.put("Status", status);
		CreateDetailsValues.put("ReferenceNumber", refNumber);
		// An auto id of 0 marks a request not yet stored: it gets an insert with profile, create
		// id and display names. Any other value updates that row, keyed on id and profile.
		if (createDetails.getAutoID() == 0) {
			CreateDetailsValues.put("ProfileId", profileId);
			CreateDetailsValues.put("MobileCreateID", autoCreateId);
			try {
				// A missing name key throws JSONException, which skips the remaining name columns,
				// but the insert still runs without them.
				CreateDetailsValues.put("ConfigName", createDetails.getJsonObjectValue().getString("ConfigName"));
				CreateDetailsValues.put("CustomerName", createDetails.getJsonObjectValue().getString("CustomerName"));
				CreateDetailsValues.put("ProductName", createDetails.getJsonObjectValue().getString("ProductName"));
				CreateDetailsValues.put("TestTypeName", createDetails.getJsonObjectValue().getString("TestTypeName"));
			} catch (Exception exception) {
				
			}
			db.insert("SCM_MobileCreateRequests", null, CreateDetailsValues);
		} else {
			// The update changes only RequestDetails, Status and ReferenceNumber; the names and
			// create id stay as they were first inserted.
			db.update("SCM_MobileCreateRequests", CreateDetailsValues, " Id = ? and ProfileId = ?",
					new String[] { Integer.toString(createDetails.getAutoID()), Integer.toString(profileId) });
		}
	}
	
	/****
	 * Method for deleting MobileCreate from DB for particular profile
	 * 
	 * @param profileId
	 */
	
	public void deleteAllCreateRequests(int profileId) {
		try {
			// Removes every request of the profile whatever its status; errors are ignored.
			db.delete("SCM_MobileCreateRequests", " profileid = ?",
					new String[] { Integer.toString(profileId) });
		} catch (Exception e) {
		}
	}
}
