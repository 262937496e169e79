/*
 * Shows the podcast preference screen from an XML resource and keeps each list preference's
 * summary set to its chosen entry label. A static helper reads the stored default play mode for
 * other code. The summary is first set in onResume, which also registers this activity for
 * shared-preference changes so that later choices refresh their summaries.
 */
package com.mivorio.dev516441.app495156;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class PodcastPreferences extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private ListPreference playModePreference;
	
	/**
	 * Returns STREAM unless the default preferences hold a DEFAULT_PLAY_MODE string. A stored
	 * value must exactly match a PlayerType constant name, because valueOf throws
	 * IllegalArgumentException for any other string.
	 */
	public static PlayerType loadPlayMode(Context context)
	{
		PlayerType rtnValue = PlayerType.STREAM;
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		if (preferences != null)
		{
			String defaultPlayModeName = preferences.getString("DEFAULT_PLAY_MODE", PlayerType.STREAM.name());
			rtnValue = PlayerType.valueOf(defaultPlayModeName);
		}
		return rtnValue;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.podcast_prefs);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setDisplayOptions(actionBar, true, false);
			ActionBarHelper.setTitle(actionBar, this.getString(R.string.app_name));
			actionBar.setHomeButtonEnabled(false);
		}
		
		// Looked up after addPreferencesFromResource, since the preference exists only once the
		// XML has been inflated; onResume uses this field without a null check.
		playModePreference = (ListPreference)this.getPreferenceScreen().findPreference("DEFAULT_PLAY_MODE");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// summary for default play mode preference
		playModePreference.setSummary(playModePreference.getEntry().toString());
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		if (preferences != null)
		{
			preferences.registerOnSharedPreferenceChangeListener(this);
		}
	}

	/* (non-Javadoc)
	 * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(android.content.SharedPreferences, java.lang.String)
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only list preferences get their summary updated. The summary becomes the label of the
		// newly chosen entry rather than the stored value.
		Preference pref = findPreference(key);
		if (pref instanceof ListPreference)
		{
			pref.setSummary(((ListPreference)pref).getEntry());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		LifecycleHelper.onStop(this);
	}
}
