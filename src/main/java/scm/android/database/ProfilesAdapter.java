/*
 * Stores and reads user profiles in the SCM_Profiles table through the inherited db handle. Writes
 * lowercase the tenant alias and user name with the default locale, and store the default flag as
 * its text form. Reads map columns by position (0 id, 1 name, 2 alias, 3 user name, 4 flag) and
 * parse the flag back with Boolean.valueOf. Read methods swallow exceptions, so a failed or empty
 * query returns an empty or partly filled result instead of throwing.
 */
package scm.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import scm.android.dto.ProfileDetails;
import scm.android.utilities.Constants;

public class ProfilesAdapter extends DataBaseAdapter {

	public ProfilesAdapter(Context context) {
		super(context);
	}

	public long insertProfile(ProfileDetails ProfileValues) {
		ContentValues newValues = new ContentValues();
	
		// Stored as text so the reads can parse it back with Boolean.valueOf, where only "true" in
		// any letter case reads back as true.
		String isDefaultProfile = ProfileValues.isDefault().toString();
		
		newValues.put("ProfileName", ProfileValues.getProfileName());
		newValues.put("TenantAlias", ProfileValues.getTenantAlias().toLowerCase(Locale.getDefault()));
		newValues.put("UserName",ProfileValues.getUserName().toLowerCase(Locale.getDefault()));
		newValues.put("IsDefault", isDefaultProfile);
		
		return db.insert("SCM_Profiles", null, newValues);
	}
	
	
	public void updateProfile(Integer profileId,String profileName,String alias,
									String userName, Boolean isDefaultProfile) {
		ContentValues newValues = new ContentValues();

		newValues.put("ProfileName", profileName);
		newValues.put("TenantAlias", alias.toLowerCase(Locale.getDefault()));
		newValues.put("UserName",userName.toLowerCase(Locale.getDefault()));
		newValues.put("IsDefault", isDefaultProfile.toString());
		// Matches one row by ProfileId and overwrites all four columns, lowercasing alias and user
		// name the same way insertProfile does.
		db.update("SCM_Profiles", newValues, "ProfileId=?",
				new String[] { profileId.toString() });
	}
	
	
	public void updateDefaultProfile(Boolean isDefaultProfile) {
		ContentValues newValues = new ContentValues();

		newValues.put("IsDefault", isDefaultProfile.toString());
		
	 	// A null where clause updates every row, so passing false clears the flag on all profiles,
	 	// and passing true marks them all as default.
	 	db.update("SCM_Profiles", newValues, null, null);
	}
	

	
	public List<ProfileDetails> getAllProfiles() {
		List<ProfileDetails> profilesvalues = new ArrayList<ProfileDetails>();
		Cursor cur=null;
		try {
			 cur = db.query("SCM_Profiles", null, null, null, null,
					null, "ProfileName asc");
			// On an empty table moveToFirst returns false and the empty list is returned.
			if (cur.moveToFirst()) {
				do {
					ProfileDetails profiledetails = new ProfileDetails();
					profiledetails.setProfileId(cur.getInt(0));
					profiledetails.setProfileName(cur.getString(1));
					profiledetails.setTenantAlias(cur.getString(2));
					profiledetails.setUserName(cur.getString(3));
					profiledetails.setDefault(Boolean
							.valueOf(cur.getString(4)));
					profilesvalues.add(profiledetails);

				} while (cur.moveToNext());

			}
		
		} catch (Exception e) {

		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return profilesvalues;
	}


	
	public ProfileDetails getProfile(String profileName) {
		ProfileDetails profiledetails =new ProfileDetails();
		Cursor cur = null;
		try {
			cur = db
					.query("SCM_Profiles", null, "ProfileName = ? " ,
							 new String[] {profileName},   null, null, null);

			// The result is ignored: with no match, getInt below throws, the exception is caught,
			// and an unfilled ProfileDetails is returned. With duplicate names, the first row the
			// cursor returns is used.
			cur.moveToFirst();

			profiledetails.setProfileId(cur.getInt(0));
			profiledetails.setProfileName(cur.getString(1));
			profiledetails.setTenantAlias(cur.getString(2));
			profiledetails.setUserName(cur.getString(3));
			profiledetails.setDefault(Boolean
					.valueOf(cur.getString(4)));

		} catch (Exception e) {

		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return profiledetails;
	}
	
	
	
	
	public ProfileDetails getProfileValues(Integer ProfileId) {
		
		ProfileDetails profiledetails = new ProfileDetails();
		Cursor cur = null;
		try {
			cur = db.query("SCM_Profiles", null, "ProfileId = ?",
					new String[] { ProfileId.toString() }, null, null, null);

			// Same no-match behaviour as getProfile: an unfilled ProfileDetails comes back.
			cur.moveToFirst();

			profiledetails.setProfileId(cur.getInt(0));
			profiledetails.setProfileName(cur.getString(1));
			profiledetails.setTenantAlias(cur.getString(2));
			profiledetails.setUserName(cur.getString(3));
			profiledetails.setDefault(Boolean.valueOf(cur.getString(4)));
			

		} catch (Exception e) {
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return profiledetails;
	}
	
	
	public void upDateUserFullName(Integer profileID, String fullName){
		
		ContentValues newValues = new ContentValues();
		// ProfileName is taken from Constants.SelectedProfile, not from the row being updated, so
		// SelectedProfile must be set before this call.
		newValues.put("ProfileName",Constants.SelectedProfile.getProfileName());
		newValues.put("UserFullName", fullName);
		
		db.update("SCM_Profiles", newValues, "ProfileId=?",new String[] { profileID.toString() });
}

	public void deleteProfile(int profileID){
		try {
			// The lowercase column name still matches, because SQLite compares column names
			// without regard to case.
			db.delete("SCM_Profiles", "profileid = ?", new String[] { Integer.toString(profileID) });
			}
			catch (Exception e) {
				
			}
	 }
	
	
}
