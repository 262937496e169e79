/*
 * Receives the result of loading a track for one audio item. On success, it passes the item and
 * track to the activity to show. On error codes -1 and -3, it stores the URL on the activity.
 */
package com.mivorio.dev516441.app495156;

final class TrackLoadCallback implements TrackCallback {
   final AudioItem item;
   final Radio116609 activity;

   TrackLoadCallback(Radio116609 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onError(String url, int code) {
      // Code -2 and all other codes fall through to the empty default and do nothing.
      switch(code) {
      case -3:
      case -1:
         Radio116609 radio = this.activity;
         String message = "onError: " + code + " for: " + url;
         radio.lastErrorUrl = url;
         return;
      case -2:
      default:
      }
   }

   @Override
   public final void onTrackLoaded(LoadedTrack track) {
      Radio116609.showTrackInfo(this.activity, this.item, track);
   }
}
