package scm.android.utilities;

import java.util.Comparator;

import scm.android.dto.AddSamplesDetails;
import scm.android.dto.SortColumn;

public class AddSamplesListsortComparator implements Comparator<AddSamplesDetails> {

	private SortColumn sortColumn;
	private Boolean isDescending;

	public AddSamplesListsortComparator(SortColumn pSortColumn,
			Boolean pIsDescending) {
		this.sortColumn = pSortColumn;
		this.isDescending = pIsDescending;
	}

	/**
	 * A null sortColumn or isDescending, or a null field value on either side, throws
	 * NullPointerException.
	 */
	private int getResult(AddSamplesDetails lhs, AddSamplesDetails rhs) {
		// Stays -1 if the column has no case below, so every such pair compares as "less than".
		int result = -1;
		switch (sortColumn) {
		case SUBMITTED_DATE:
			result = isDescending ? lhs.getSubmittedDate().compareTo(
					rhs.getSubmittedDate()) : rhs.getSubmittedDate()
					.compareTo(lhs.getSubmittedDate());
			break;

		case TEST_TYPE:
			result = isDescending ? lhs.getTestType().compareTo(
					rhs.getTestType()) : rhs.getTestType().compareTo(
					lhs.getTestType());
			break;

		case PRODUCT:
			result = isDescending ? lhs.getProduct().compareTo(
					rhs.getProduct()) : rhs.getProduct().compareTo(
					lhs.getProduct());
			break;

		case CUSTOMER:
			result = isDescending ? lhs.getCustomer().compareTo(
					rhs.getCustomer()) : rhs.getCustomer().compareTo(
					lhs.getCustomer());
			break;
			
		case BATCH_NO:
			result = isDescending ? lhs.getBatchId().compareTo(
					rhs.getBatchId())
					: rhs.getBatchId().compareTo(lhs.getBatchId());
			break;	
			
		case BATCH_STATUS:
			result = isDescending ? lhs.getBatchStatus().compareTo(
					rhs.getBatchStatus())
					: rhs.getBatchStatus().compareTo(lhs.getBatchStatus());
			break;	
			
		}
		
		return result;
	}

	@Override
	public int compare(AddSamplesDetails lhs, AddSamplesDetails rhs) {
		return getResult(lhs, rhs);
	}

}
