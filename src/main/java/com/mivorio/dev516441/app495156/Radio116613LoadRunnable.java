package com.mivorio.dev516441.app495156;

/**
 * Opens track info dialog 2 for the item with only its title and description. Artist, album, year and
 * shoutcast are blanked.
 */
final class Radio116613LoadRunnable implements Runnable {
   final Radio116613 radio;
   final AudioItem item;

   Radio116613LoadRunnable(Radio116613 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void run() {
      radio.removeDialog(3);
      Radio116613.clearPendingItem(radio);
      Radio116613.clearInfoTask(radio);
      radio.trackInfoTitle = item.getTitle();
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
      radio.trackInfoShoutcast = "";
      radio.trackInfoDescription = item.getDescription();
      Radio116613.resetTrackInfoScroll(radio);
      radio.showingTrackInfo = true;
      radio.showDialog(2);
   }
}
