/*
 * Pins TimeFormatter.format's rules: negatives show 0:00, partial seconds are dropped (59999 ms
 * gives 0:59), and an hour field appears from 3600000 ms on.
 */
package com.mivorio.dev516441.app495156;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatterTest {

	@Test
	public void formatsMinutesUnderAnHourAndHoursFromOne() {
		assertEquals("0:00", TimeFormatter.format(0));
		assertEquals("0:00", TimeFormatter.format(-1));
		assertEquals("0:59", TimeFormatter.format(59999));
		assertEquals("1:00", TimeFormatter.format(60000));
		assertEquals("59:59", TimeFormatter.format(3599999));
		assertEquals("1:00:00", TimeFormatter.format(3600000));
	}
}
