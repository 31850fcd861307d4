/*
 * Holds one profile's id, name, tenant alias, default user name and default flag. The
 * four-argument constructor leaves the id at 0, so a real id arrives only through setProfileId.
 */
package scm.android.dto;

/**
 * A row of SCM_Profiles. toString gives the profile name, which the Login spinner shows and looks
 * the profile up by.
 */
public class ProfileDetails {
	private int profileId;
	private String profileName, tenantAlias, userName;
	/**
	 * Boxed, so setDefault can store null. It starts as FALSE, so a new object reports FALSE
	 * rather than null.
	 */
	private Boolean isDefault = Boolean.FALSE;

	public ProfileDetails() {
	}

	public ProfileDetails(String profileName, String tenantAlias, String userName, boolean isDefault) {
		this.profileName = profileName;
		this.tenantAlias = tenantAlias;
		this.userName = userName;
		// The primitive argument is autoboxed, so this path never stores null.
		this.isDefault = isDefault;
	}

	public int getProfileId() {
		return profileId;
	}

	public void setProfileId(int profileId) {
		this.profileId = profileId;
	}

	public String getProfileName() {
		return profileName;
	}

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

	public String getTenantAlias() {
		return tenantAlias;
	}

	public void setTenantAlias(String tenantAlias) {
		this.tenantAlias = tenantAlias;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Boolean isDefault() {
		return isDefault;
	}

	public void setDefault(Boolean isDefault) {
		this.isDefault = isDefault;
	}

	@Override
	public String toString() {
		// Returns null while no name has been set.
		return profileName;
	}
}
