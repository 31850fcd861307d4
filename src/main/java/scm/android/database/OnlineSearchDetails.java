/*
 * Plain holder for three strings (default data role, tenant alias and samples type), each with a
 * getter and setter; nothing is checked, so any may be null.
 */
package scm.android.database;

public class OnlineSearchDetails {
	private String defaultDataRole, tenantAlias,SamplesType;

	public String getDefaultDataRole() {
		return defaultDataRole;
	}

	public void setDefaultDataRole(String defaultDataRole) {
		this.defaultDataRole = defaultDataRole;
	}

	public String getTenantAlias() {
		return tenantAlias;
	}

	public void setTenantAlias(String tenantAlias) {
		this.tenantAlias = tenantAlias;
	}

	public String getSamplesType() {
		return SamplesType;
	}

	public void setSamplesType(String samplesType) {
		this.SamplesType = samplesType;
	}

}
