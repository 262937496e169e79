/*
 * Robolectric tests of ActionBarHelper. They check the screen titles by index, the options-menu
 * handling, and that picking a station in the navigation list starts that station's screen.
 */
package com.mivorio.dev516441.app495156;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Robolectric runner provides the application, the activities and the shadow of the main
 * looper.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionBarHelperTest {

	/** Host with an ActionBarSherlock bar until the station screens compile. */
	public static class Host extends SherlockActivity {
	}

	/**
	 * Index 0 maps to 116597 and index 21 to 116618, one number per index. A plain Activity has no
	 * theme id (-1), and index -1 falls back to the app name.
	 */
	@Test
	public void stationIndexAndTitle() {
		Context app = RuntimeEnvironment.getApplication();
		assertEquals(-1, ActionBarHelper.getThemeId(Robolectric.buildActivity(Activity.class).get()));
		assertEquals("Radio 116597", ActionBarHelper.getTitle(app, 0));
		assertEquals("Radio 116618", ActionBarHelper.getTitle(app, 21));
		assertEquals(app.getString(R.string.app_name), ActionBarHelper.getTitle(app, -1));
	}

	/**
	 * The settings item is handled and opens PodcastPreferences. The stop item returns false and
	 * starts nothing.
	 */
	@Test
	public void settingsItemOpensPreferences() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(ActionBarHelper.handleOptionsItem(a, new ActionMenuItem(a, 0, R.id.settings, 0, 0, "")));
		assertEquals(PodcastPreferences.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertFalse(ActionBarHelper.handleOptionsItem(a, new ActionMenuItem(a, 0, R.id.stop, 0, 0, "")));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/**
	 * Applying the theme and idling must not start an activity by itself. Selecting item 5 then
	 * starts Radio116602 (116597 + 5).
	 */
	@Test
	public void selectingAnotherStationStartsIt() {
		Host a = Robolectric.buildActivity(Host.class).setup().get();
		ActionBar bar = a.getSupportActionBar();
		ActionBarHelper.applyTheme(a, bar, 2);
		// The looper is idled so that anything posted by applyTheme runs before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(a).getNextStartedActivity());

		bar.setSelectedNavigationItem(5);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getPackageName() + ".Radio116602",
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
