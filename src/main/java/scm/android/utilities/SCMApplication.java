package scm.android.utilities;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import scm.android.dto.LocalSearchDTO;
import scm.android.webservice.IRefreshList;

/**
 * The app's Application: state shared by every screen, task and service of the process (the
 * session timer, the user's name, the list search states, the list to refresh after a background
 * send and the images of the preview).
 */
public class SCMApplication extends Application {

	private boolean isActive;
	private String userFullName;
	private SCMCountDownTimer countDownTimer;
	private ArrayList<LocalSearchDTO> localSearchList = new ArrayList<LocalSearchDTO>();
	private volatile boolean isWalledGarden;
	private volatile IRefreshList refreshList;
	private ArrayList<String> sampleImagesArrayList;
	private final Set<Activity> shownActivities = new HashSet<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Keeps the app's shown activities (from onResume to onStop): the app is in the foreground
		// while one is. A screen that is starting counts only once it resumes.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityStarted(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
				shownActivities.remove(activity);
			}

			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			public void onActivityResumed(Activity activity) {
				shownActivities.add(activity);
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	public String getUserFullName() {
		return userFullName;
	}

	public void setUserFullName(String userFullName) {
		this.userFullName = userFullName;
	}

	public SCMCountDownTimer getCountDownTimer() {
		return countDownTimer;
	}

	public void setCountDownTimer(SCMCountDownTimer countDownTimer) {
		this.countDownTimer = countDownTimer;
	}

	public ArrayList<LocalSearchDTO> getLocalSearchList() {
		return localSearchList;
	}

	public void setLocalSearchList(ArrayList<LocalSearchDTO> localSearchList) {
		this.localSearchList = localSearchList;
	}

	/**
	 * Whether a screen of the app is showing. In a screen's onStart it tells whether another one
	 * was showing before it, that is, whether the user moves inside the app rather than returns to it.
	 */
	public boolean isForeground() {
		return !shownActivities.isEmpty();
	}

	public boolean isWalledGarden() {
		return isWalledGarden;
	}

	public void setWalledGarden(boolean isWalledGarden) {
		this.isWalledGarden = isWalledGarden;
	}

	public IRefreshList getRefreshList() {
		return refreshList;
	}

	public void setRefreshList(IRefreshList refreshList) {
		this.refreshList = refreshList;
	}

	public ArrayList<String> getSampleImagesArrayList() {
		return sampleImagesArrayList;
	}

	public void setSampleImagesArrayList(ArrayList<String> sampleImagesArrayList) {
		this.sampleImagesArrayList = sampleImagesArrayList;
	}

	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
