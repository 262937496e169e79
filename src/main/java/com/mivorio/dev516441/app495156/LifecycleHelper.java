/*
 * Gathers static hooks that screens call from their lifecycle methods. Every body is empty, so a
 * call has no effect, and the private constructor prevents instances.
 */
package com.mivorio.dev516441.app495156;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for an ad/analytics wrapper of the original app that the screens call in each
 * lifecycle method (onCreate gets the content layout a banner would go into). All hooks do nothing.
 */
final class LifecycleHelper {

	private LifecycleHelper() {
	}

	static void onCreate(Activity a, LinearLayout contentLayout) {
	}

	static void onStart(Activity a) {
	}

	static void onResume(Activity a) {
	}

	static void onPause(Activity a) {
	}

	static void onStop(Activity a) {
	}

	static void onDestroy(Activity a) {
	}

	static void onBackPressed(Activity a) {
	}

	static void onRestart() {
	}
}
