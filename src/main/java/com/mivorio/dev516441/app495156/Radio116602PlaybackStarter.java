/*
 * Runnable that hands an AudioItem and its LoadedTrack to Radio116602's setTrackInfo. It then
 * swaps dialog 3 for dialog 2, with the scroll reset and showingTrackInfo raised.
 */
package com.mivorio.dev516441.app495156;

final class Radio116602PlaybackStarter
  implements Runnable
{
  Radio116602PlaybackStarter(Radio116602 radio116602, AudioItem audioItem, LoadedTrack loadedTrack)
  {
    this.radio = radio116602;
    this.item = audioItem;
    this.result = loadedTrack;
  }

  public final void run()
  {
    // Dialog 3 is removed first, and the track info and view are ready before dialog 2 opens.
    radio.removeDialog(3);
    radio.setTrackInfo(item, result);
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.showDialog(2);
  }

  final Radio116602 radio;
  final AudioItem item;
  final LoadedTrack result;
}
