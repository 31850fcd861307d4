package scm.android.dto;

/**
 * Element type of LoadResultsAsyncTask's result list, which nothing fills yet.
 */
public class LoadResultsInfo {
}
