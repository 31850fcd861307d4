package scm.android.utilities;

import java.util.Comparator;

import scm.android.dto.CreateDetails;
import scm.android.dto.SortColumn;

/**
 * isDescending true compares lhs to rhs, which is natural String order (A before B); false swaps
 * the operands for the reverse. A null flag or a null name throws NullPointerException.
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
		switch (sortColumn) {

		case TEST_TYPE:
			result = isDescending ? lhs.getTestTypeName().compareTo(
					rhs.getTestTypeName()) : rhs.getTestTypeName().compareTo(
							lhs.getTestTypeName());
			break;
		case PRODUCT:
			result = isDescending ? lhs.getProductName().compareTo(
					rhs.getProductName()) : rhs.getProductName().compareTo(
							lhs.getProductName());
			break;
		case CUSTOMER:
			result = isDescending ? lhs.getCustomerName().compareTo(
					rhs.getCustomerName()) : rhs.getCustomerName().compareTo(
							lhs.getCustomerName());
			break;
		case CONFIG_NAME:
			result = isDescending ? lhs.getConfigName().compareTo(
					rhs.getConfigName()) : rhs.getConfigName().compareTo(
							lhs.getConfigName());
			break;
		default:
			// Any other column answers -1 for every pair.
			result = -1;

		}

		return result;
	}

	@Override
	public int compare(CreateDetails lhs, CreateDetails rhs) {
		return getResult(lhs, rhs);
	}

}
