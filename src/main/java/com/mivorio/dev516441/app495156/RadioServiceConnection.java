package com.mivorio.dev516441.app495156;

import android.content.ComponentName;
import android.os.IBinder;

final class RadioServiceConnection
  implements android.content.ServiceConnection
{
  RadioServiceConnection(Radio116601 radio116601) {
  	this.radio = radio116601;
  }
  
  public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
  {
    // The binder must be a ServiceBinder; any other binder throws ClassCastException here.
    radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
    radio.serviceBound = true;
    Radio116601.syncCacheState();
    radio.refreshPlaybackUi();
    // Resumes only a paused player that is already on this screen's playlist.
    if(radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused)
      Radio116601.resumePlayback(radio);
    if(radio.playlist != null && radio.audioService != null)
    {
      Playlist playlist = radio.audioService.getPlaylist();
      // An empty service takes this screen's playlist. A matching one is adopted, so both share
      // one instance. A different, non-empty playlist is left alone.
      if(playlist == null || playlist.size() == 0)
      {
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.prepare();
        radio.audioService.setPlaybackMode(Radio116601.getPlaybackMode());
      } else
      if(radio.playlist.matches(playlist))
      {
        radio.playlist = playlist;
        radio.audioService.prepare();
        radio.audioService.setPlaybackMode(Radio116601.getPlaybackMode());
        Radio116601.getPlaybackMode();
        PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
        if(playlistadapter != null)
          playlistadapter.setPlaylist(playlist);
      }
      Radio116601.getPlaybackMode();
      // A pending refresh is applied once and then cleared.
      if(radio.refreshPending)
      {
        Radio116601.applyPendingRefresh(radio);
        Radio116601.clearPendingRefresh(radio);
      }
    }
  }

  public final void onServiceDisconnected(ComponentName cn)
  {
  	// Only the flag is reset; audioService keeps its last reference.
  	radio.serviceBound = false;
  }
  
  final Radio116601 radio;
}
