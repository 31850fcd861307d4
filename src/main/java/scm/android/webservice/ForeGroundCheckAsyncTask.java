/*
 * Reports on a background thread whether this app's own process is in the foreground, taking the
 * Context as the single execute argument.
 */
package scm.android.webservice;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

public class ForeGroundCheckAsyncTask extends AsyncTask<Context, Void, Boolean> {

	@Override
	protected Boolean doInBackground(Context... params) {

		// execute must be given at least one Context; calling it with none throws
		// ArrayIndexOutOfBoundsException here.
		Context context = params[0];
		return isAppOnForeground(context);

	}

	private boolean isAppOnForeground(Context context) {
		boolean flag = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// A null process list is treated as not in the foreground.
		if (appProcesses == null) {
			return flag;
		}
		final String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The process name must equal the package name exactly, so a process named with a
			// suffix such as "pkg:remote" does not count.
			if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
				flag = true;
				break;
			}
		}
		return flag;

	}
}
