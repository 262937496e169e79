/*
 * Works out which station screen is active and drives the action bar from that position. A
 * station's class name is STATION_PREFIX followed by FIRST_STATION plus its index. getThemeId
 * finds that index from the running activity, and applyTheme, updateTheme and getTitle take it as
 * input. applyTheme must run first, because it puts the bar in list mode with the station adapter
 * that updateTheme selects into. Entry p of station_titles always starts the activity named for
 * index p, so the array order and the class numbers go together.
 */
package com.mivorio.dev516441.app495156;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Station navigation on the action bar: the index of a screen in the station list (number order,
 * Radio116597 first), a navigation list of the station titles whose selection starts that station,
 * the station title, bar setup, and the default menu's settings item.
 */
final class ActionBarHelper {

	private static final String STATION_PREFIX = "com.mivorio.dev516441.app495156.Radio";
	private static final int FIRST_STATION = 116597;
	private static final int STATION_COUNT = 22;

	private ActionBarHelper() {
	}

	/**
	 * Index 0 gives ...Radio116597 and index 21 gives ...Radio116618. There is no range check, so
	 * callers pass 0 to STATION_COUNT - 1.
	 */
	private static String stationClassName(int idx) {
		return STATION_PREFIX + (FIRST_STATION + idx);
	}

	/** Index of the context's activity in the station list, -1 when it is not a station. */
	static int getThemeId(Context c) {
		for (int i = 0; i < STATION_COUNT; i++) {
			// Matches the exact runtime class name, so a subclass of a station activity is not
			// matched and gets -1.
			if (stationClassName(i).equals(c.getClass().getName())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * One flag switches both the title and the home-as-up arrow. A null style keeps the bar's
	 * current background.
	 */
	static void setupActionBar(ActionBar bar, boolean flag, Drawable style) {
		setDisplayOptions(bar, flag, flag);
		if (style != null) {
			bar.setBackgroundDrawable(style);
		}
	}

	/** Shows the station list in the bar with idx selected; choosing another station starts it. */
	static void applyTheme(final Activity a, ActionBar bar, final int idx) {
		// The adapter uses the bar's themed context, so the spinner rows follow the bar's theme
		// rather than the activity's.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(bar.getThemedContext(),
				R.array.station_titles, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		bar.setListNavigationCallbacks(adapter, new ActionBar.OnNavigationListener() {
			@Override
			public boolean onNavigationItemSelected(int position, long id) {
				// Selecting this screen's own entry starts nothing, including the selection made
				// by setSelectedNavigationItem below.
				if (position != idx) {
					// The target is built by name, so position 3 starts ...Radio116600. No intent
					// flags are set, so the new station stacks on top of this one.
					a.startActivity(new Intent().setClassName(a, stationClassName(position)));
				}
				// Every selection is reported as handled, including the ignored one for idx.
				return true;
			}
		});
		bar.setSelectedNavigationItem(idx);
	}

	/** Re-selects this screen's station, e.g. on return from another station. */
	static void updateTheme(ActionBar bar, int idx) {
		bar.setSelectedNavigationItem(idx);
	}

	/** The station's title, or the app name when idx is not a station. */
	static String getTitle(Context c, int idx) {
		String[] titles = c.getResources().getStringArray(R.array.station_titles);
		// An idx of -1 from getThemeId, or one at or past the array length, falls back to the app
		// name.
		return idx >= 0 && idx < titles.length ? titles[idx] : c.getString(R.string.app_name);
	}

	/** The settings item opens PodcastPreferences; other items are left to the caller. */
	static boolean handleOptionsItem(Activity a, MenuItem item) {
		if (item.getItemId() == R.id.settings) {
			a.startActivity(new Intent(a, PodcastPreferences.class));
			return true;
		}
		// Returning false lets the calling activity handle every other item.
		return false;
	}

	static void setDisplayOptions(ActionBar bar, boolean showTitle, boolean homeAsUp) {
		bar.setDisplayShowTitleEnabled(showTitle);
		bar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	static void setTitle(ActionBar bar, String title) {
		bar.setTitle(title);
	}
}
