/*
 * On each broadcast it receives, starts PendingSubmissionService, but only when
 * Constants.isConnected reports a connection; otherwise it does nothing.
 */
package scm.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import scm.android.utilities.Constants;
import scm.android.webservice.PendingSubmissionService;

public class NetworkChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {

		if (Constants.isConnected(context)) {
			Intent in = new Intent(context, PendingSubmissionService.class);
			context.startService(in);
		}
	}

}
