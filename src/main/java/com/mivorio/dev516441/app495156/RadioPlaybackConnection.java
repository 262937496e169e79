package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and, once bound, makes the activity's playlist and
 * the service's playlist agree.
 */
final class RadioPlaybackConnection implements ServiceConnection {
    private final Radio116604 radio;

    RadioPlaybackConnection(Radio116604 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
        // The binder is cast to ServiceBinder, so this only works with a service whose onBind
        // returns one.
        radio.audioService = (AudioService) ((ServiceBinder) serviceBinder).getService();
        radio.serviceBound = true;

        Radio116604.refreshState();
        radio.updateNowPlaying();

        // Playback resumes only when the service is paused on this activity's playlist.
        if (radio.audioService != null
            && radio.isPlayingOurPlaylist()
            && radio.audioService.getState() == PlayerState.Paused) {
            Radio116604.resumePlayback(radio);
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // A missing or empty service playlist is filled from the activity's. When the two
            // differ, the service's list replaces the activity's and the adapter's.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.play();
                radio.audioService.setSelectedIndex(Radio116604.getSelectedIndex());
            } else if (radio.playlist.isDifferentFrom(servicePlaylist)) {
                radio.playlist = servicePlaylist;
                radio.audioService.play();
                radio.audioService.setSelectedIndex(Radio116604.getSelectedIndex());
                Radio116604.getSelectedIndex();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            Radio116604.getSelectedIndex();
            // Selection and scroll are restored only after the playlist above is settled, and only
            // when the flag is set.
            if (radio.restoreSelection) {
                Radio116604.restoreSelectionState(radio);
                Radio116604.restoreScrollPosition(radio);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        radio.serviceBound = false;
    }
}
