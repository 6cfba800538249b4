/*
 * Finishes an activity after five minutes with no reported activity. The constructor starts the
 * countdown, and each onActivity() call cancels the pending task and schedules a fresh
 * FinishListener on a single daemon thread. shutdown() cancels the pending task and stops the
 * executor.
 */
package ue.ykx.qrcodescan.decoding;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class InactivityTimer {

	/**
	 * 5 * 60 = 300 seconds.
	 */
	private static final long INACTIVITY_DELAY_SECONDS = 5 * 60;
	private final ScheduledExecutorService inactivityTimer;
	private final Activity activity;
	private ScheduledFuture<?> inactivityFuture = null;

	public InactivityTimer(Activity activity) {
		inactivityTimer = Executors
				.newSingleThreadScheduledExecutor(new DaemonThreadFactory());
		this.activity = activity;
		onActivity();
	}

	private void cancel() {
		if (inactivityFuture != null) {
			// Passing true interrupts the task if it has already started.
			inactivityFuture.cancel(true);
			inactivityFuture = null;
		}
	}

	public void onActivity() {
		// Cancelling first keeps at most one finish task pending, so each call restarts the full
		// five minutes.
		cancel();
		inactivityFuture = inactivityTimer.schedule(new FinishListener(
				activity), INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
	}

	public void shutdown() {
		cancel();
		inactivityTimer.shutdown();
	}

	// 创建守护线程的线程工厂
	private static final class DaemonThreadFactory implements ThreadFactory {
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable);
			// A daemon thread does not keep the JVM alive by itself.
			thread.setDaemon(true);
			return thread;
		}
	}
}
