/*
 * Declares four outcome constants, PASS through NOVALIDATION, in ordinal order.
 */
package scm.android.dto;

public enum ResultType {

    PASS, FAIL, BORDERLINE, NOVALIDATION;

}
