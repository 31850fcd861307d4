/*
 * Collects input fields into separate sum and average lists and tracks whether averaging applies;
 * the getters return the live lists.
 */
package scm.android.libs;

import android.widget.EditText;

import java.util.ArrayList;

class Elements
{
    private boolean isAvg = false;
    private ArrayList<EditText> analytesSumEdits = new ArrayList<EditText>();
    private ArrayList<EditText> analytesAvgEdits = new ArrayList<EditText>();

    /**
     * The flag only ever turns on: passing false leaves an earlier true in place.
     */
    public void setIsAvg(boolean isAvg)
    {
	if(isAvg)
	{
	    this.isAvg = isAvg;
	}
    }

    public boolean getIsAvg()
    {
	return isAvg;
    }

    public void setSumEdits(EditText editText)
    {
	this.analytesSumEdits.add(editText);
    }

    public void setAvgEdits(EditText editText)
    {
	this.analytesAvgEdits.add(editText);
    }

    public ArrayList<EditText> getSumEdits()
    {
	return analytesSumEdits;
    }

    public ArrayList<EditText> getAvgEdits()
    {
	return analytesAvgEdits;
    }

}
