/*
 * Turns a millisecond count into a clock-style string for the player.
 */
package com.mivorio.dev516441.app495156;

/**
 * Formats a position in milliseconds as m:ss, or h:mm:ss from one hour up; negative gives 0:00.
 */
final class TimeFormatter {

	private TimeFormatter() {
	}

	static String format(int ms) {
		// Example: 3723500 ms gives s=3723, h=1, m=62%60=2, s=3, so the result is "1:02:03". 65000
		// ms gives "1:05".
		int s = Math.max(ms, 0) / 1000;
		int h = s / 3600;
		int m = s / 60 % 60;
		s %= 60;
		return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%d:%02d", m, s);
	}
}
