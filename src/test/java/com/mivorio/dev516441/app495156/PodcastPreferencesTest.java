/*
 * Drives PodcastPreferences through Robolectric. The stored play mode defaults to STREAM, the
 * DEFAULT_PLAY_MODE list shows the chosen entry as its summary, and a new value is read back by
 * loadPlayMode.
 */
package com.mivorio.dev516441.app495156;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PodcastPreferencesTest {

	@Test
	public void showsStoresAndLoadsThePlayMode() {
		assertEquals(PlayerType.STREAM, PodcastPreferences.loadPlayMode(RuntimeEnvironment.getApplication()));

		PodcastPreferences p = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
		ListPreference mode = (ListPreference) p.findPreference("DEFAULT_PLAY_MODE");
		assertEquals("Stream", mode.getSummary().toString());

		mode.setValue("DOWNLOAD");
		// Drains the main looper so any work queued by the value change has run before the summary
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Download first", mode.getSummary().toString());
		assertEquals(PlayerType.DOWNLOAD, PodcastPreferences.loadPlayMode(p));
	}
}
