/*
 * Declares nine control kinds, DEFAULT first, whose declaration order sets their ordinal values.
 */
package scm.android.dto;

public enum ControlType {
	DEFAULT, EDITTEXT, SPINNER, DATE, TIME, DATETIME, GPS,RANGE, NUMERICTEXT;
}
