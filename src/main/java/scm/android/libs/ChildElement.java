/*
 * Plain holder pairing an input field with an averaging flag and the id of its parent, which stays
 * null until set.
 */
package scm.android.libs;

import android.widget.EditText;

class ChildElement
{
    private boolean isAvg;
    private EditText editText;
    private String parentId = null;

    public boolean isAvg()
    {
	return isAvg;
    }

    public void setAvg(boolean isAvg)
    {
	this.isAvg = isAvg;
    }

    public EditText getEditText()
    {
	return editText;
    }

    public void setEditText(EditText editText)
    {
	this.editText = editText;
    }

    public String getParentId()
    {
	return parentId;
    }

    public void setParentId(String parentId)
    {
	this.parentId = parentId;
    }
}
