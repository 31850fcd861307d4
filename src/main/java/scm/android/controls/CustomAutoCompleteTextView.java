package scm.android.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

/**
 * A drop-down text field: it shows its list without typing, and an enumerated one (a pick-only
 * list) always shows every choice, whatever its text. Callers record whether the list is open.
 */
public class CustomAutoCompleteTextView extends AutoCompleteTextView {

	private boolean isDropDownShowing;
	private boolean isEnumerated;

	public CustomAutoCompleteTextView(Context context) {
		super(context);
	}

	public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void set_isDropDownShowing(boolean isDropDownShowing) {
		this.isDropDownShowing = isDropDownShowing;
	}

	public void isEnumerated(boolean isEnumerated) {
		this.isEnumerated = isEnumerated;
	}

	@Override
	public boolean enoughToFilter() {
		return true;
	}

	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		super.performFiltering(isEnumerated ? "" : text, keyCode);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Back closes an open list first.
		if (keyCode == KeyEvent.KEYCODE_BACK && isDropDownShowing) {
			dismissDropDown();
			isDropDownShowing = false;
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
