package scm.android.utilities;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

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
				try 
				{						
					Date d1=sdf.parse(lhs.getSubmittedDate());
					Date d2=sdf.parse(rhs.getSubmittedDate());	
					// Here isDescending true puts the later date first, the opposite of the text
					// columns. Equal times never give 0. An unparsable or null date leaves result
					// at -1.
					if(isDescending)
						result = d1.getTime()<=d2.getTime()?1:-1;
					else
						result = d1.getTime()<=d2.getTime()?-1:1;
				} 
				catch (ParseException e) 
				{
				} 
				catch (NullPointerException e) 
				{
				}
				break;
			}
			// other tabs fall through to sorting by test type
		
		case TEST_TYPE:
			result=isDescending?lhs.getTestTypeName().compareTo(rhs.getTestTypeName()):rhs.getTestTypeName().compareTo(lhs.getTestTypeName());
			break;
        case PRODUCT:
        	result=isDescending?lhs.getProductName().compareTo(rhs.getProductName()):rhs.getProductName().compareTo(lhs.getProductName());
            break;
        case CUSTOMER:
        	result=isDescending?lhs.getCustomerName().compareTo(rhs.getCustomerName()):rhs.getCustomerName().compareTo(lhs.getCustomerName());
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
