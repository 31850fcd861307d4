package scm.android.utilities;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;

import scm.android.dto.SamplesInfo;
import scm.android.dto.SortColumn;

@SuppressLint("SimpleDateFormat")
public class SamplesListSortComparator implements Comparator<SamplesInfo>
{
	private SortColumn sortColumn;
	private Boolean isDescending;
	/**
	 * Created dates are parsed with sdf and submitted dates with rdf. SimpleDateFormat is not
	 * thread-safe, so one comparator must not be used by concurrent sorts.
	 */
	SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"); 	
	SimpleDateFormat rdf =  new SimpleDateFormat("MM/dd/yyyy hh:mm a z");

	public SamplesListSortComparator (SortColumn pSortColumn, Boolean pIsDescending)
	{
		sortColumn = pSortColumn;
		isDescending = pIsDescending;
	}

	/** The date's time, or 0 when it is missing or fails to parse. */
	private long time(SimpleDateFormat format, String date)
	{
		try
		{
			return format.parse(date).getTime();
		}
		catch (ParseException | NullPointerException e)
		{
			return 0;
		}
	}

	/**
	 * Compares two samples by the selected sort column and sort order.
	 * @param lhs: first sample
	 * @param rhs: second sample
	 */
	private int getResult(SamplesInfo lhs, SamplesInfo rhs)
	{
		// -1 stays as the result for an unhandled column, so such pairs report lhs first.
		int result = -1;

		switch (sortColumn)
		{
		case SAMPLE_NO:
			if (isDescending)
				result = rhs.getSampleNo().compareTo(lhs.getSampleNo());
			else
				result = lhs.getSampleNo().compareTo(rhs.getSampleNo());
			break;
		case TEST_TYPE:
			if (isDescending)
				result = rhs.getTestTypeName().compareTo(lhs.getTestTypeName());
			else
				result = lhs.getTestTypeName().compareTo(rhs.getTestTypeName());
			break;
		case PRODUCT:
			if (isDescending)
				result = rhs.getProduct().compareTo(lhs.getProduct());
			else
				result = lhs.getProduct().compareTo(rhs.getProduct());
			break;
		case CUSTOMER:
			if (isDescending)
				result = rhs.getCustomer().compareTo(lhs.getCustomer());
			else
				result = lhs.getCustomer().compareTo(rhs.getCustomer());
			break;
		case SUBMITTED_DATE:
			// Equal timestamps compare as 0; a date that is missing or fails to parse counts as
			// the oldest, in either order.
			if (isDescending)
				result = Long.compare(time(rdf, rhs.getSubmittedDate()), time(rdf, lhs.getSubmittedDate()));
			else
				result = Long.compare(time(rdf, lhs.getSubmittedDate()), time(rdf, rhs.getSubmittedDate()));
			break;
		case CREATED_DATE:
			if (isDescending)
				result = Long.compare(time(sdf, rhs.getSampleCreatedDate()), time(sdf, lhs.getSampleCreatedDate()));
			else
				result = Long.compare(time(sdf, lhs.getSampleCreatedDate()), time(sdf, rhs.getSampleCreatedDate()));
			break;
		default:
			break;
		}

		return result;
	}

	@Override
	public int compare(SamplesInfo lhs, SamplesInfo rhs) {
		return getResult(lhs,rhs);
	}

}
