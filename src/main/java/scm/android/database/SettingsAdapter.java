/*
 * Manages one settings row per profile in SCM_ProfileSettings through the inherited db handle.
 * insertSettings creates the row with default values, each update method changes one group of
 * columns for the row whose ProfileId equals the given string, and getProfileSettings returns the
 * stored values by column position. deleteDB removes the whole database file through the context,
 * not through db.
 */
package scm.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import scm.android.utilities.Constants;

/**
 *
 *         This class is used for settings related operations
 *
 */
public class SettingsAdapter extends DataBaseAdapter {

	public SettingsAdapter(Context _context) {
		super(_context);
	}

	/**
	 * Seeds defaults such as TimeWindow 1, BlueTherm off and ColumnsSum "0000"; DataRole and
	 * AccessPermissions are left for updateAccessPermissionsSettings.
	 */
	public void insertSettings(int profid) {
		ContentValues SettingsInitialValues = new ContentValues();
		SettingsInitialValues.put("ProfileId", profid);
		SettingsInitialValues.put("TimeWindow", 1);
		SettingsInitialValues.put("BlueThermEnable", 0);
		SettingsInitialValues.put("SRVsSelectionType", 1);
		SettingsInitialValues.put("ColumnsSum", "0000");
		SettingsInitialValues.put("SessionApplicabletime", 0);
		db.insert("SCM_ProfileSettings", null, SettingsInitialValues);
	}

	/**
	 * method to retrieve profile settings values
	 * 
	 * @param profileId
	 *            - specific profile id
	 * @return List<String> - setting values
	 */
	public List<String> getProfileSettings(int profileId) {
		List<String> listOfSettings = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = db.query("SCM_ProfileSettings", null,
					"ProfileId = ?",
					new String[] { Integer.toString(profileId) }, null, null,
					null);
			// Only the first matching row is read; when there is none, the first getString throws,
			// the exception is swallowed and an empty list is returned.
			cursor.moveToFirst();
			// Returns seven values taken from columns 2 to 8 by position, so callers rely on the
			// table's column order.
			listOfSettings.add(cursor.getString(2));
			listOfSettings.add(cursor.getString(3));
			listOfSettings.add(cursor.getString(4));
			listOfSettings.add(cursor.getString(5));
			listOfSettings.add(cursor.getString(6));
			listOfSettings.add(cursor.getString(7));
			listOfSettings.add(cursor.getString(8));
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return listOfSettings;
	}

	public void updateTimeWindowSettings(int timeWindowValue, String profileid) {
		ContentValues updatetimeWindowValue = new ContentValues();

		updatetimeWindowValue.put("TimeWindow", timeWindowValue);
		db.update("SCM_ProfileSettings", updatetimeWindowValue,
				"ProfileId=?", new String[] { profileid });

	}

	public void updateBlueThermSettings(Boolean blueThermValue, String profileid) {
		ContentValues updateBlueThermValue = new ContentValues();
		// Stored as 1 or 0; a null Boolean throws on unboxing here.
		updateBlueThermValue.put("BlueThermEnable", blueThermValue ? 1 : 0);
		db.update("SCM_ProfileSettings", updateBlueThermValue,
				"ProfileId=?", new String[] { profileid });

	}

	public void updateSRVsSelectionTypeSettings(int SRVsSelectionTypeValue,
			String profileid) {
		ContentValues updatetaskSelectionType = new ContentValues();
		updatetaskSelectionType
				.put("SRVsSelectionType", SRVsSelectionTypeValue);
		db.update("SCM_ProfileSettings", updatetaskSelectionType,
				"ProfileId=?", new String[] { profileid });

	}

	public void updateAccessPermissionsSettings(String dataroleValue,
			JSONObject actionpermissionsValue, String profileid,
			String sessiontimeout) {
		ContentValues updateAccessPermissionsValue = new ContentValues();
		updateAccessPermissionsValue.put("DataRole", dataroleValue);
		updateAccessPermissionsValue.put("AccessPermissions",
				actionpermissionsValue.toString());
		// The timeout is stored as the given string, although insertSettings first sets this
		// column to the integer 0.
		updateAccessPermissionsValue
				.put("SessionApplicabletime", sessiontimeout);
		db.update("SCM_ProfileSettings", updateAccessPermissionsValue,
				"ProfileId=?", new String[] { profileid });

	}

	public void updateColumnsSum(String ColumnsSumValue, String profileid) {
		ContentValues updateColumnsSumValue = new ContentValues();
		updateColumnsSumValue.put("ColumnsSum", ColumnsSumValue);
		db.update("SCM_ProfileSettings", updateColumnsSumValue,
				"ProfileId=?", new String[] { profileid });

	}

	public void deleteDB(Context context) {
		// Deletes the whole database file named in Constants, so every table goes, not only the
		// settings.
		context.deleteDatabase(Constants.DATABASE_NAME);

	}

	public void deleteProfileSettings(int profileId) {
		try {
			// Any failure of the delete is swallowed, so callers get no signal that it failed.
			db.delete("SCM_ProfileSettings", "profileid = ?",
					new String[] { Integer.toString(profileId) });
		} catch (Exception e) {
		}
	}

}
