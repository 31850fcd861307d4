/*
 * Orders CreateDetails entries by one text column: compare hands both entries to getResult, which
 * switches on the column fixed at construction and compares the matching names as Strings.
 */
package scm.android.utilities;

import java.util.Comparator;

import scm.android.dto.CreateDetails;
import scm.android.dto.SortColumn;

/**
 * isDescending true compares rhs to lhs, the reverse of natural String order; false gives natural
 * order (A before B). A null flag or a null name throws NullPointerException.
 */
public class CreateBatchListsortComparator implements Comparator<CreateDetails> {

	private SortColumn sortColumn;
	private Boolean isDescending;

	public CreateBatchListsortComparator(SortColumn pSortColumn,
			Boolean pIsDescending) {
		this.sortColumn = pSortColumn;
		this.isDescending = pIsDescending;
	}

	private int getResult(CreateDetails lhs, CreateDetails rhs) {
		int result;
		// A null sortColumn throws NullPointerException here, since switching on a null enum
		// fails.
		switch (sortColumn) {

		case TEST_TYPE:
			result = isDescending ? rhs.getTestTypeName().compareTo(
					lhs.getTestTypeName()) : lhs.getTestTypeName().compareTo(
							rhs.getTestTypeName());
			break;
		case PRODUCT:
			// String compareTo is case-sensitive, so in ascending order "Zinc" sorts before
			// "apple" because uppercase letters have lower char values.
			result = isDescending ? rhs.getProductName().compareTo(
					lhs.getProductName()) : lhs.getProductName().compareTo(
							rhs.getProductName());
			break;
		case CUSTOMER:
			result = isDescending ? rhs.getCustomerName().compareTo(
					lhs.getCustomerName()) : lhs.getCustomerName().compareTo(
							rhs.getCustomerName());
			break;
		case CONFIG_NAME:
			result = isDescending ? rhs.getConfigName().compareTo(
					lhs.getConfigName()) : lhs.getConfigName().compareTo(
							rhs.getConfigName());
			break;
		// Any other SortColumn value gives -1 whatever the two entries hold.
		default:
			result = -1;

		}

		return result;
	}

	@Override
	public int compare(CreateDetails lhs, CreateDetails rhs) {
		return getResult(lhs, rhs);
	}

}
