/*
 * Watches an EditText and marks it with an error when its number exceeds a fixed limit. Only
 * afterTextChanged does work: blank text is skipped, and text that does not parse as a double
 * throws inside the try and is left without an error. The comparison is strict, so a value equal
 * to the limit passes; with limit 90, "90.5" gets the 90 message. The error is only ever set here,
 * never cleared.
 */
package scm.android.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class GenericTextWatcher implements TextWatcher {
	EditText view;
	Context context;
	AlertDialog alertDialog;
	private double limitval;

	/**
	 * The limit is compared exactly against 180, 90 and 59 to choose the message.
	 */
	public GenericTextWatcher(Context context, double limit, EditText view) {
		super();
		this.context = context;
		this.view = view;
		this.limitval = limit;

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		try {
			String text = s.toString().trim();
			if (!text.equalsIgnoreCase("")) {
				if (Double.valueOf(text) > limitval) {
					// The message is picked by exact limit; any limit other than 180, 90 or 59 gets
					// the 59.99 text.
					if (limitval == 180.0) {
						view.setError("GPS field value should be not more than three caracters and greater than 180");
					} else if (limitval == 90.0) {
						view.setError("GPS field value should be not more than two caracters and greater than 90");
					} else if (limitval == 59.0) {
						view.setError("GPS field value should be not more than two caracters and greater than 59");
					} else {
						view.setError("GPS field value should be not more than two caracters and greater than 59.99");
					}
				}
			}
		} catch (Exception e) {
			
		}
	}
}
