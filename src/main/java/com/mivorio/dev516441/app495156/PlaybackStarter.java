/*
 * Replaces dialog 3 with dialog 2 holding the given item and loaded track, with the scroll reset
 * to the top.
 */
package com.mivorio.dev516441.app495156;

final class PlaybackStarter
  implements Runnable
{
  PlaybackStarter(Radio116601 radio116601, AudioItem audioItem, LoadedTrack loadedTrack)
  {
    this.radio = radio116601;
    this.item = audioItem;
    this.result = loadedTrack;
  }

  public final void run()
  {
    radio.removeDialog(3);
    radio.setTrackInfo(item, result);
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.showDialog(2);
  }

  final Radio116601 radio;
  final AudioItem item;
  final LoadedTrack result;
}
