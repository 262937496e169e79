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
    * Swaps dialog 3 for track info dialog 2, then passes the item's key to access$3900.
    */
   @Override
   public final void run() {
      radio.removeDialog(3);
      Radio116613.access$3000(radio, item, track);
      Radio116613.access$4400(radio);
      radio.showingTrackInfo = true;
      radio.showDialog(2);
      Radio116613.access$3900(radio, item.getKey());
   }
}
