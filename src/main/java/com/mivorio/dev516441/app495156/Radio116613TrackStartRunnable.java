/*
 * Carries one item and its loaded track to the UI thread. When run, it fills the track info
 * through applyTrackInfo, resets the scroll, marks the info as shown and opens dialog 2, with
 * checkNewHtml called last.
 */
package com.mivorio.dev516441.app495156;

final class Radio116613TrackStartRunnable implements Runnable {
   final Radio116613 radio;
   final AudioItem item;
   final LoadedTrack track;

   Radio116613TrackStartRunnable(Radio116613 radio, AudioItem item, LoadedTrack track) {
      this.radio = radio;
      this.item = item;
      this.track = track;
   }

   /**
    * Swaps dialog 3 for track info dialog 2, then checks the item's uri against lastHtml.
    */
   @Override
   public final void run() {
      radio.removeDialog(3);
      Radio116613.applyTrackInfo(radio, item, track);
      Radio116613.resetTrackInfoScroll(radio);
      radio.showingTrackInfo = true;
      radio.showDialog(2);
      Radio116613.checkNewHtml(radio, item.getUri());
   }
}
