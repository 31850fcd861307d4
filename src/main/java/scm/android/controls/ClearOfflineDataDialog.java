/*
 * Preference entry that shows a confirmation dialog and deletes all offline data when the positive
 * button is pressed. onClick runs the deletion before passing the click to DialogPreference, and
 * onDialogClosed then stores whether the dialog ended positively as the preference's boolean
 * value. Only the two-argument constructor sets the dialog title.
 */
package scm.android.controls;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

import scm.android.activity.R;
import scm.android.utilities.Common;

/**
 * 
 * This class is dialog preference which is show a confirmation dialog that
 * clears offline data
 */
public class ClearOfflineDataDialog extends DialogPreference {
	public DialogPreference dialogPref;
	private View view;
	public Dialog dialog;

	@Override
	protected View onCreateDialogView() {
		view = super.onCreateDialogView();
		return view;
	}

	public ClearOfflineDataDialog(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		super.setDialogLayoutResource(R.layout.dialog_layout);
	}

	public ClearOfflineDataDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setDialogLayoutResource(R.layout.dialog_layout);
		this.setDialogTitle("SC Mobile");
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// Deletion happens synchronously inside the click, before the base class handles the
			// button.
			Common.DeleteAllOfflineData(getContext());
			break;
		default:
			break;
		}
		super.onClick(dialog, which);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			// Each close overwrites the stored value, so it records only the latest choice, not
			// whether data was ever cleared.
			persistBoolean(true);
		} else {
			persistBoolean(false);
		}
	}
}
