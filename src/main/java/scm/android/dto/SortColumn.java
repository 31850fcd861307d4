/*
 * Fixed set of sort-column keys; carries no data or behaviour.
 */
package scm.android.dto;

public enum SortColumn {
	SUBMITTED_DATE, TEST_TYPE, PRODUCT, CUSTOMER, CREATED_DATE, BATCH_NO, BATCH_STATUS, SAMPLE_NO, CONFIG_NAME
}
