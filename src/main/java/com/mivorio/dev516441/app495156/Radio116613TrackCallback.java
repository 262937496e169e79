/*
 * Receives the load outcome for one item. A loaded track goes with the item to deliverMetadata.
 * Error codes -3 and -1 store the source in lastHtml, and any other code changes nothing.
 */
package com.mivorio.dev516441.app495156;

final class Radio116613TrackCallback implements TrackCallback {
   final Radio116613 radio;
   final AudioItem item;

   Radio116613TrackCallback(Radio116613 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void onError(String source, int errorCode) {
      String message = "onError: " + errorCode + " for: " + source;
      switch (errorCode) {
      case -3:
      case -1:
         radio.lastHtml = source;
         break;
      default:
         break;
      }
   }

   @Override
   public final void onTrackLoaded(LoadedTrack track) {
      Radio116613.deliverMetadata(radio, item, track);
   }
}
