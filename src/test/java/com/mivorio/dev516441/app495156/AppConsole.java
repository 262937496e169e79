/*
 * Console entry point that runs ConsoleSession through JUnit and passes its outcome to the process
 * exit code.
 */
package com.mivorio.dev516441.app495156;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs the app as its user would, without a device: starts ConsoleSession (a Robolectric sandbox)
 * and drives it from stdin. Not a test (its name matches no Surefire pattern).
 */
public class AppConsole {
	public static void main(String[] args) {
		// An optional first argument is set as the console.screen system property before the
		// session runs.
		if (args.length > 0) {
			System.setProperty("console.screen", args[0]);
		}
		// Runs ConsoleSession as a JUnit class. Failure traces go to stderr, and the exit code is
		// 0 on success and 1 otherwise.
		Result result = new JUnitCore().run(ConsoleSession.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
