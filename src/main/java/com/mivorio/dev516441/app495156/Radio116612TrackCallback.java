/*
 * Receives the load outcome for one item. A loaded track goes with the item to onTrackInfoReady.
 * Error codes -3 and -1 store the source in lastPageHtml, and other codes change nothing.
 */
package com.mivorio.dev516441.app495156;

final class Radio116612TrackCallback implements TrackCallback {
   final Radio116612 radio;
   final AudioItem item;

   Radio116612TrackCallback(Radio116612 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void onError(String source, int errorCode) {
      String message = "onError: " + errorCode + " for: " + source;
      switch (errorCode) {
      case -3:
      case -1:
         radio.lastPageHtml = source;
         break;
      default:
         break;
      }
   }

   @Override
   public final void onTrackLoaded(LoadedTrack track) {
      radio.onTrackInfoReady(item, track);
   }
}
