/*
 * Inflates the help layout and fills its text view from the helpDocument string. The action bar
 * title is the user full name that scmapplication holds, and the Up arrow is switched on. Tapping
 * that arrow returns to this screen's parent in the same task.
 */
package scm.android.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * Help screen opened from the side menu: it shows the help text.
 */
public class Help extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(scmapplication.getUserFullName());

		((TextView) findViewById(R.id.helpText)).setText(R.string.helpDocument);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up arrow arrives as android.R.id.home. Every other item goes to the base class's
		// handling.
		if (item.getItemId() == android.R.id.home) {
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
