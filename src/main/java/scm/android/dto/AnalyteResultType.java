/*
 * Declares six named constants, NSRV through ESRV, whose declaration order fixes each ordinal
 * value.
 */
package scm.android.dto;

public enum AnalyteResultType {
    NSRV, FT, DT, TM, DAT, ESRV;
}
