package com.mivorio.dev516441.app495156;

/**
 * Opens track info dialog 2 for the item with only its title and description. Artist, album,
 * year and shoutcast are blanked.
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
      radio.pendingInfoItem = null;
      radio.infoTask = null;
      radio.trackInfoTitle = item.getTitle();
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
      radio.trackInfoShoutcast = "";
      radio.trackInfoDescription = item.getDescription();
      radio.trackInfoScrollY = 0;
      radio.showingTrackInfo = true;
      radio.showDialog(2);
   }
}
