package scm.android.utilities;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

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

	/**
	 * Compares two samples by the selected sort column and sort order.
	 * @param lhs: first sample
	 * @param rhs: second sample
	 */
	private int getResult(SamplesInfo lhs, SamplesInfo rhs)
	{
		// -1 stays as the result for an unhandled column or a date that fails to parse, so such
		// pairs report lhs first.
		int result = -1;

		switch (sortColumn)
		{
		case SAMPLE_NO:
			if (isDescending)
				result = lhs.getSampleNo().compareTo(rhs.getSampleNo());
			else
				result = rhs.getSampleNo().compareTo(lhs.getSampleNo());
			break;
		case TEST_TYPE:
			if (isDescending)
				result = lhs.getTestTypeName().compareTo(rhs.getTestTypeName());
			else
				result = rhs.getTestTypeName().compareTo(lhs.getTestTypeName());
			break;
		case PRODUCT:
			if (isDescending)
				result = lhs.getProduct().compareTo(rhs.getProduct());
			else
				result = rhs.getProduct().compareTo(lhs.getProduct());
			break;
		case CUSTOMER:
			if (isDescending)
				result = lhs.getCustomer().compareTo(rhs.getCustomer());
			else
				result = rhs.getCustomer().compareTo(lhs.getCustomer());
			break;
		case SUBMITTED_DATE:
			if (isDescending)
			{
				try 
				{									
					Date d3 = rdf.parse(lhs.getSubmittedDate());
					Date d4 = rdf.parse(rhs.getSubmittedDate());
					// Equal timestamps take the else branch, so date columns never compare as 0.
					if(d3.getTime() > d4.getTime())
						result = -1;
					else
						result = 1;

				} 
				catch (ParseException e) 
				{}
			}
			else
			{
				try 
				{									
					Date d3 = rdf.parse(lhs.getSubmittedDate());
					Date d4 = rdf.parse(rhs.getSubmittedDate());
					if(d3.getTime() > d4.getTime())
						result = 1;
					else
						result = -1;

				} 
				catch (ParseException e) 
				{}
			}
			break;
		case CREATED_DATE:
			if (isDescending)
			{
				try 
				{									
					// A missing created date is caught as NullPointerException and keeps the -1
					// fallback.
					Date d3 = sdf.parse(lhs.getSampleCreatedDate());
					Date d4 = sdf.parse(rhs.getSampleCreatedDate());
					if(d3.getTime() > d4.getTime())
						result = -1;
					else
						result = 1;

				} 
				catch (ParseException | NullPointerException e) 
				{}
			}
			else
			{
				try 
				{									
					Date d3 = sdf.parse(lhs.getSampleCreatedDate());
					Date d4 = sdf.parse(rhs.getSampleCreatedDate());
					if(d3.getTime() > d4.getTime())
						result = 1;
					else
						result = -1;

				} 
				catch (ParseException | NullPointerException e) 
				{}
			}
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
