/*
 * Handles one item's track info result. It removes dialog 3, clears the pending item through
 * clearPendingItem, fills the trackInfo fields, resets the scroll, clears the info task and opens
 * dialog 2.
 */
package com.mivorio.dev516441.app495156;

final class Radio116613LoadCallback implements TrackInfoListener {
   final Radio116613 radio;
   final AudioItem item;

   Radio116613LoadCallback(Radio116613 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void onInfoResult(TrackInfo trackInfo) {
      radio.removeDialog(3);
      Radio116613.clearPendingItem(radio);
      radio.trackInfoTitle = item.getTitle();
      // A null result still opens dialog 2 with artist, album and year blank. The title and
      // description always come from the item, and shoutcast is always blank.
      if (trackInfo != null) {
         radio.trackInfoArtist = trackInfo.getArtist();
         radio.trackInfoAlbum = trackInfo.getAlbum();
         radio.trackInfoYear = trackInfo.getYear();
      } else {
         radio.trackInfoArtist = "";
         radio.trackInfoAlbum = "";
         radio.trackInfoYear = "";
      }

      radio.trackInfoShoutcast = "";
      radio.trackInfoDescription = item.getDescription();
      Radio116613.resetTrackInfoScroll(radio);
      radio.showingTrackInfo = true;
      Radio116613.clearInfoTask(radio);
      radio.showDialog(2);
   }
}
