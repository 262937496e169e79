/*
 * Connects the screen to the audio service. It stores the service, refreshes the playback
 * controls, blinks the time for a paused matching playlist, then reconciles playlists. After that,
 * a pending refresh starts playback from the first item. Disconnect only clears the bound flag.
 */
package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.os.IBinder;

final class AltServiceConnection
  implements android.content.ServiceConnection
{
  AltServiceConnection(Radio116602 radio116602) {
  	this.radio = radio116602;
  }
  
  public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
  {
    radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
    radio.serviceBound = true;
    radio.updatePlaybackUi();
    // Blinks the time only for a paused player that is already on this screen's playlist.
    if(radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused)
      radio.startTimeBlinking();
    if(radio.playlist != null && radio.audioService != null)
    {
      Playlist playlist = radio.audioService.getPlaylist();
      // An empty or missing service playlist receives this screen's playlist with repeat off.
      if(playlist == null || playlist.size() == 0)
      {
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.refreshPlaylist();
        radio.audioService.setRepeatMode(RepeatMode.OFF);
      } else
      if(radio.playlist.matches(playlist))
      {
        radio.playlist = playlist;
        radio.audioService.refreshPlaylist();
        radio.audioService.setRepeatMode(RepeatMode.OFF);
        PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
        if(playlistadapter != null)
          playlistadapter.setPlaylist(playlist);
      }
      // The flag is cleared after one use, so the first item plays once per request.
      if(radio.needsRefresh)
      {
        radio.playItemAt(0);
        radio.needsRefresh = false;
      }
    }
  }

  public final void onServiceDisconnected(ComponentName cn)
  {
  	radio.serviceBound = false;
  }
  
  final Radio116602 radio;
}
