package com.mivorio.dev516441.app495156;

/**
 * Opens track info dialog 2 for the item with only its title and URL. Artist, album, year and
 * shoutcast are blanked.
 */
final class Radio116612LoadRunnable implements Runnable {
   final Radio116612 radio;
   final AudioItem item;

   Radio116612LoadRunnable(Radio116612 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void run() {
      radio.removeDialog(3);
      Radio116612.access$4800(radio);
      Radio116612.access$5200(radio);
      radio.trackInfoTitle = item.getTitle();
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
      radio.trackInfoShoutcast = "";
      radio.trackUrl = item.getUrl();
      Radio116612.access$4400(radio);
      radio.showingTrackInfo = true;
      radio.showDialog(2);
   }
}
