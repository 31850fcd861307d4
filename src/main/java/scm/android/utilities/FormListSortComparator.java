package scm.android.utilities;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;

import scm.android.dto.FormDetails;
import scm.android.dto.SortColumn;

@SuppressLint("SimpleDateFormat")
public class FormListSortComparator implements Comparator<FormDetails> 
{
	/**
	 * Pattern is month/day/year, a 12-hour clock with an AM/PM marker, then a zone. It is read in
	 * the default locale.
	 */
	SimpleDateFormat sdf=new SimpleDateFormat("MM/dd/yyyy hh:mm a z");    
	
	private SortColumn sortColumn; 	
	private int tabIndex;
	private Boolean isDescending;
	public FormListSortComparator(SortColumn pSortColumn,Boolean pIsDescending,int pTabIndex)
	{
		this.sortColumn=pSortColumn;
		this.tabIndex=pTabIndex;
		this.isDescending=pIsDescending;
	}	
	/** The date's time, or 0 when it is missing or fails to parse. */
	private long time(String date)
	{
		try
		{
			return sdf.parse(date).getTime();
		}
		catch (ParseException | NullPointerException e)
		{
			return 0;
		}
	}

	private int getResult(FormDetails lhs, FormDetails rhs)
	{
		int result=-1;
		switch (sortColumn) 
        {		
		
			case SUBMITTED_DATE:
				// Dates are compared only on tab 2. On other tabs, the break inside this if is
				// skipped and the pair is sorted by test type.
				if(tabIndex==2)
				{
				// isDescending true puts the later date first, as in the text columns. Equal
				// times give 0; an unparsable or null date counts as the oldest.
				if(isDescending)
					result = Long.compare(time(rhs.getSubmittedDate()), time(lhs.getSubmittedDate()));
				else
					result = Long.compare(time(lhs.getSubmittedDate()), time(rhs.getSubmittedDate()));
				break;
			}
			// other tabs fall through to sorting by test type
		
		case TEST_TYPE:
			result=isDescending?rhs.getTestTypeName().compareTo(lhs.getTestTypeName()):lhs.getTestTypeName().compareTo(rhs.getTestTypeName());
			break;
        case PRODUCT:
        	result=isDescending?rhs.getProductName().compareTo(lhs.getProductName()):lhs.getProductName().compareTo(rhs.getProductName());
            break;
        case CUSTOMER:
        	result=isDescending?rhs.getCustomerName().compareTo(lhs.getCustomerName()):lhs.getCustomerName().compareTo(rhs.getCustomerName());
            break;
		
        }
		return result;
	}

	@Override
	public int compare(FormDetails lhs, FormDetails rhs) 
	{					
		return getResult(lhs, rhs);
	}

}
