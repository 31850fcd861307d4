/*
 * Counts down and, when time runs out, calls the registered ILogout callback unless the timer is
 * flagged as backgrounded or logged out; then it cancels itself.
 */
package scm.android.utilities;

import android.os.CountDownTimer;

public class SCMCountDownTimer extends CountDownTimer {

	public boolean isLogout = false;
	public boolean isbackGround = false;

	ILogout logout;

	public SCMCountDownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	public boolean isLogout() {
		return isLogout;
	}

	public void setLogout(boolean isLogout) {
		this.isLogout = isLogout;
	}

	public void setIsbackGround(boolean isbackGround) {
		this.isbackGround = isbackGround;
	}

	public ILogout getLogout() {
		return logout;
	}

	public void setLogout(ILogout logout) {
		this.logout = logout;
	}

	@Override
	public void onFinish() {

		// When backgrounded or already logged out, the callback is skipped and only isLogout is
		// left true; otherwise both flags are cleared before onfinish runs, and nothing happens
		// when no callback is set.
		if (isbackGround || isLogout) {
			isbackGround = false;
			isLogout = true;
		} else {
			if (logout != null) {
				isbackGround = false;
				isLogout = false;
				logout.onfinish();
			}
		}

		cancel();
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}

	public interface ILogout {

		void onfinish();
	}
}
