/*
 * Runs a caller's tick on the main looper every 500 ms. The wrapped Runnable calls the tick and
 * then reposts itself, so the cycle continues until stop removes the pending post.
 */
package com.mivorio.dev516441.app495156;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a tick (the time view's blink) every 500 ms on the main thread between start() and stop().
 */
final class ProgressController {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable repeat;

	ProgressController(final Runnable tick) {
		repeat = new Runnable() {
			@Override
			public void run() {
				tick.run();
				handler.postDelayed(this, 500);
			}
		};
	}

	void start() {
		// Removing any pending post first means repeated start calls never stack two cycles. Each
		// call restarts the wait at a full 500 ms.
		handler.removeCallbacks(repeat);
		handler.postDelayed(repeat, 500);
	}

	void stop() {
		handler.removeCallbacks(repeat);
	}
}
