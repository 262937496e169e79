/*
 * On connect it stores the service, marks it bound and refreshes the playback display. It restarts
 * the time blinking for a paused service, then reconciles the playlists. Disconnect only clears
 * the flag.
 */
package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio116608's connection to AudioService: keeps the activity's playlist and the service's in
 * line once the service binds.
 */
final class Radio116608AudioConnection implements ServiceConnection {
	private final Radio116608 activity;

	Radio116608AudioConnection(Radio116608 activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// The cast throws ClassCastException when the binder is not a ServiceBinder.
		ServiceBinder binder = (ServiceBinder) service;
		activity.audioService = (AudioService) binder.getService();
		// Set before refreshPlayback, so anything it reads from serviceBound already sees true.
		activity.serviceBound = true;

		activity.refreshPlayback();

		// The time blinks again only when the service is paused on this activity's playlist.
		if (activity.audioService != null && activity.isPlayingFromPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
			activity.startTimeBlinking();
		}

		if (activity.playlist != null && activity.audioService != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			// A missing or empty service playlist is replaced by ours; an equivalent one is
			// adopted by the activity.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refreshPlaylist();
				// The repeat mode here comes from Radio116608.getDefaultRepeatMode, the same value
				// that is used when the service's playlist is adopted below.
				activity.audioService.setRepeatMode(Radio116608.getDefaultRepeatMode());
			}
			else if (activity.playlist.matches(servicePlaylist)) {
				// Adopting the service's instance makes both sides share one Playlist object. The
				// adapter is repointed, so the list shows that object.
				activity.playlist = servicePlaylist;
				activity.audioService.refreshPlaylist();
				activity.audioService.setRepeatMode(Radio116608.getDefaultRepeatMode());
				PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}

			// restoreSelection is only checked when both a playlist and a service exist; it
			// triggers playIndex(0) once and is then cleared.
			if (activity.restoreSelection) {
				activity.playIndex(0);
				activity.restoreSelection = false;
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		// Only the flag changes; audioService keeps its last reference.
		activity.serviceBound = false;
	}
}
