/*
 * Orders AddSamplesDetails objects by a single column chosen at construction, ascending or
 * descending. compare delegates to getResult, which switches on the column and calls compareTo on
 * that column's values. Descending order swaps the operands instead of negating the result.
 */
package scm.android.utilities;

import java.util.Comparator;

import scm.android.dto.AddSamplesDetails;
import scm.android.dto.SortColumn;

public class AddSamplesListsortComparator implements Comparator<AddSamplesDetails> {

	private SortColumn sortColumn;
	/**
	 * This is unboxed in each ternary, so a null value throws a NullPointerException on the first
	 * comparison.
	 */
	private Boolean isDescending;

	public AddSamplesListsortComparator(SortColumn pSortColumn,
			Boolean pIsDescending) {
		this.sortColumn = pSortColumn;
		this.isDescending = pIsDescending;
	}

	private int getResult(AddSamplesDetails lhs, AddSamplesDetails rhs) {
		// Stays -1 when sortColumn matches none of the six cases below.
		int result = -1;
		// A null sortColumn makes this switch throw a NullPointerException.
		switch (sortColumn) {
		case SUBMITTED_DATE:
			// With values "A" and "B", ascending gives A.compareTo(B) < 0, so A sorts first.
			// Descending computes B.compareTo(A) > 0, so B sorts first. The column value on the
			// left-hand operand must not be null.
			result = isDescending ? rhs.getSubmittedDate().compareTo(
					lhs.getSubmittedDate()) : lhs.getSubmittedDate()
					.compareTo(rhs.getSubmittedDate());
			break;

		case TEST_TYPE:
			result = isDescending ? rhs.getTestType().compareTo(
					lhs.getTestType()) : lhs.getTestType().compareTo(
					rhs.getTestType());
			break;

		case PRODUCT:
			result = isDescending ? rhs.getProduct().compareTo(
					lhs.getProduct()) : lhs.getProduct().compareTo(
					rhs.getProduct());
			break;

		case CUSTOMER:
			result = isDescending ? rhs.getCustomer().compareTo(
					lhs.getCustomer()) : lhs.getCustomer().compareTo(
					rhs.getCustomer());
			break;
			
		case BATCH_NO:
			result = isDescending ? rhs.getBatchId().compareTo(
					lhs.getBatchId())
					: lhs.getBatchId().compareTo(rhs.getBatchId());
			break;	
			
		case BATCH_STATUS:
			result = isDescending ? rhs.getBatchStatus().compareTo(
					lhs.getBatchStatus())
					: lhs.getBatchStatus().compareTo(rhs.getBatchStatus());
			break;	
			
		}
		
		return result;
	}

	@Override
	public int compare(AddSamplesDetails lhs, AddSamplesDetails rhs) {
		return getResult(lhs, rhs);
	}

}
